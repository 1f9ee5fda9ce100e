/*
 * Call that stops activity updates for a pending intent on the recognition client, bound to the
 * ActivityRecognition API through variant 2. It checks that the intent is non-null, asks the bound
 * LocationService to remove updates, and then reports success.
 */
package app.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import api.ApiClient;
import common.BaseClient;
import common.Checks;

public final class RemoveActivityUpdatesCall extends SettingsResultCall {
    public final PendingIntent pendingIntent;

    public RemoveActivityUpdatesCall(GoogleApiClient apiClient, PendingIntent pendingIntent) {
        super(apiClient, 2);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        BaseClient client = (RecognitionClient) anyClient;
        PendingIntent pendingIntent = this.pendingIntent;
        Checks.checkNotNull(pendingIntent);
        ((LocationService) client.getService()).removeActivityUpdates(pendingIntent);
        // Reached only if the service call returned without throwing.
        setResult(Status.RESULT_SUCCESS);
    }
}
