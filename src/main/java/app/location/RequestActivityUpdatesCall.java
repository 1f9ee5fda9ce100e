/*
 * Call that starts activity updates for a pending intent at a detection interval, bound to the
 * ActivityRecognition API through variant 2. It validates both inputs, forwards them to the bound
 * LocationService, and reports success once that call returns.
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

public final class RequestActivityUpdatesCall extends SettingsResultCall {
    public final long detectionIntervalMillis;
    public final PendingIntent pendingIntent;

    public RequestActivityUpdatesCall(GoogleApiClient apiClient, long intervalMillis, PendingIntent pendingIntent) {
        super(apiClient, 2);
        this.detectionIntervalMillis = intervalMillis;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        BaseClient client = (RecognitionClient) anyClient;
        PendingIntent pendingIntent = this.pendingIntent;
        Checks.checkNotNull(pendingIntent);
        long intervalMillis = this.detectionIntervalMillis;
        // Zero is accepted; only a negative interval is rejected, and before the service is
        // contacted.
        Checks.checkArgument(intervalMillis >= 0, "detectionIntervalMillis must be >= 0");
        ((LocationService) client.getService()).requestActivityUpdates(intervalMillis, pendingIntent);
        // If the service throws RemoteException, this line is skipped and no success is set here.
        setResult(Status.RESULT_SUCCESS);
    }
}
