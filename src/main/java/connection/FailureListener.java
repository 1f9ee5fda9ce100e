/*
 * Callback receiving the ConnectionResult of a failed connection.
 */
package connection;

import com.google.android.gms.common.ConnectionResult;

public interface FailureListener {
    void onConnectionFailed(ConnectionResult result);
}
