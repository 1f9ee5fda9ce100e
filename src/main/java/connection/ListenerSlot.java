/*
 * Holds one listener reference; clear drops it so the slot no longer keeps the listener reachable.
 */
package connection;

/** Holds a listener until it is cleared; its key names it when unregistering. */
public class ListenerSlot {
    private Object listener;

    public ListenerSlot(Object listener) {
        this.listener = listener;
    }

    public void clear() {
        listener = null;
    }

    public static final class Key {
    }
}
