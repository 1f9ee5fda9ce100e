/*
 * Activity recognition requests become call objects that run against a recognition client. Each
 * method builds a call, submits it through the client's execute, and returns that same call as the
 * pending result. The caller therefore waits on the object that later receives the status.
 */
package app.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionApi;

import api.ApiClient;
import api.PendingOutcome;

public final class ActivityRecognitionApiImpl implements ActivityRecognitionApi {
    @Override
    public final PendingResult<Status> removeActivityUpdates(GoogleApiClient apiClient, PendingIntent pendingIntent) {
        RemoveActivityUpdatesCall call = new RemoveActivityUpdatesCall(apiClient, pendingIntent);
        apiClient.execute(call);
        return call;
    }

    @Override
    public final PendingResult<Status> requestActivityUpdates(GoogleApiClient apiClient, long intervalMillis, PendingIntent pendingIntent) {
        RequestActivityUpdatesCall call = new RequestActivityUpdatesCall(apiClient, intervalMillis, pendingIntent);
        apiClient.execute(call);
        return call;
    }
}
