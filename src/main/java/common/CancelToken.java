/*
 * A single-method hook whose cancel may fail with a RemoteException.
 */
package common;

import android.os.RemoteException;

/** Cancels a request made to a service. */
public interface CancelToken {
    void cancel() throws RemoteException;
}
