/*
 * Callback for a made connection, given a hint bundle.
 */
package connection;

import android.os.Bundle;

public interface ConnectedCallbacks {
    void onConnected(Bundle connectionHint);
}
