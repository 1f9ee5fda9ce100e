/*
 * Remote call whose payload type depends on a numeric type. Type 0 sets a mock location, 1 fetches
 * the last location for the given request, and 2 removes the requests listed in the payload. Any
 * other type runs a settings check on the location service. The class also acts as a cancel
 * listener, and then the payload must be a cancel token.
 */
package app.location;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.List;

import api.ApiDefinition;
import common.BaseClient;
import common.CancelToken;
import common.Checks;
import connection.RemoteCall;
import tasks.CancelListener;
import tasks.TaskSource;

public final class LocationTaskOperation implements RemoteCall, CancelListener {
    public final int type;
    public final Object payload;

    public LocationTaskOperation(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override // RemoteCall
    public final void execute(Object client, Object taskSource) throws RemoteException {
        Object payload = this.payload;
        switch (this.type) {
            case 0:
                FusedClient fusedClient = (FusedClient) client;
                TaskSource source = (TaskSource) taskSource;
                ApiDefinition api = LocationApis.LOCATION_API;
                fusedClient.setMockLocation((Location) payload, source);
                return;
            case 1:
                FusedClient fusedClient2 = (FusedClient) client;
                TaskSource source2 = (TaskSource) taskSource;
                ApiDefinition api2 = LocationApis.LOCATION_API;
                fusedClient2.getLastLocation((LastLocationRequest) payload, source2);
                return;
            case 2:
                FusedClient fusedClient3 = (FusedClient) client;
                TaskSource source3 = (TaskSource) taskSource;
                fusedClient3.removeRequests((List) payload, source3);
                return;
            default:
                BaseClient baseClient = (FusedClient) client;
                TaskSource source4 = (TaskSource) taskSource;
                LocationSettingsRequest locationSettingsRequest = (LocationSettingsRequest) payload;
                // The null check runs before the service call, so a missing request fails here and
                // never reaches the service.
                Checks.checkArgument(locationSettingsRequest != null, "locationSettingsRequest can't be null");
                ((LocationService) baseClient.getService()).checkSettings(locationSettingsRequest, new TaskResultCallback(source4, 0));
        }
    }

    @Override // CancelListener
    public final void onCancel() {
        // The cast throws ClassCastException if this instance was built with a payload that is not
        // a token.
        CancelToken cancelToken = (CancelToken) this.payload;
        try {
            cancelToken.cancel();
        } catch (RemoteException unused) {
        }
    }
}
