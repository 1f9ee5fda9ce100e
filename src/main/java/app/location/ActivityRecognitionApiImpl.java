package app.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionApi;

import api.ApiClient;
import api.PendingOutcome;

public final class ActivityRecognitionApiImpl implements ActivityRecognitionApi {
    @Override
    public final PendingOutcome<Status> removeActivityUpdates(ApiClient apiClient, PendingIntent pendingIntent) {
        RemoveActivityUpdatesCall call = new RemoveActivityUpdatesCall(apiClient, pendingIntent);
        apiClient.execute(call);
        return call;
    }

    @Override
    public final PendingOutcome<Status> requestActivityUpdates(ApiClient apiClient, long intervalMillis, PendingIntent pendingIntent) {
        RequestActivityUpdatesCall call = new RequestActivityUpdatesCall(apiClient, intervalMillis, pendingIntent);
        apiClient.execute(call);
        return call;
    }
}
