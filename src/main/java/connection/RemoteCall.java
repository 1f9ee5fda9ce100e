/*
 * Both arguments are typed as Object, so implementations must cast them.
 */
package connection;

import android.os.RemoteException;

/** A call run against a connected client, completing the given task source. */
public interface RemoteCall {
    void execute(Object client, Object taskSource) throws RemoteException;
}
