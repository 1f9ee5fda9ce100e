/*
 * When executed against a connected client, this call checks that the request is present and then
 * hands it to the location service with a result callback of kind 1. The service is reached by
 * casting the client to BaseClient and its getService result to LocationService.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationSettingsRequest;

import common.BaseClient;
import common.Checks;

/** Asks the location service whether the device settings satisfy a request. */
final class CheckSettingsCall extends SettingsResultCall {
    final LocationSettingsRequest request;

    CheckSettingsCall(GoogleApiClient apiClient, LocationSettingsRequest request) {
        // Variant 1: the location API, failing with an empty LocationSettingsResult.
        super(apiClient, 1);
        this.request = request;
    }

    @Override
    public void doExecute(Api.AnyClient anyClient) throws RemoteException {
        // A null request fails here, before the service is reached.
        Checks.checkArgument(request != null, "locationSettingsRequest can't be null");
        ((LocationService) ((BaseClient) anyClient).getService()).checkSettings(request, new TaskResultCallback(null, 1));
    }
}
