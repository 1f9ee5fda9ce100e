/*
 * Holds one listener slot under the holder's lock; release does nothing.
 */
package app.location;

import androidx.annotation.GuardedBy;

import connection.ListenerSlot;

public final class ResultHolder implements HolderSource {
    @GuardedBy("this")
    public ListenerSlot result;

    public ResultHolder(ListenerSlot slot) {
        this.result = slot;
    }

    @Override
    public final synchronized ListenerSlot get() {
        return this.result;
    }

    @Override
    public final void release() {
    }

    @Override
    public final synchronized void set(ListenerSlot slot) {
        // Replacing it with a different slot clears the old one first; setting the same slot again
        // changes nothing.
        if (this.result != slot) {
            this.result.clear();
            this.result = slot;
        }
    }
}
