/*
 * Two contracts of the fused location code. One removes a registered listener or callback by its
 * slot key and reports through a TaskSource. The other owns a single ListenerSlot that can be
 * read, replaced or released.
 */
package app.location;

import android.os.RemoteException;

import connection.ListenerSlot;
import tasks.TaskSource;

/** Removes a listener or callback from the fused client. */
interface ListenerUnregisterCall {
    void unregister(FusedClient client, ListenerSlot.Key key, boolean flag, TaskSource taskSource) throws RemoteException;
}

/** Gives out, replaces and releases a listener slot. */
interface HolderSource {
    ListenerSlot get();

    void release();

    void set(ListenerSlot slot);
}
