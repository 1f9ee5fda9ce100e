/*
 * Remote call that registers location updates on the fused client for a stored holder and request.
 * Type 0 registers the holder as a listener, and any other type registers it as a callback. Both
 * complete through the task source supplied at execute time.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;

import api.ApiDefinition;
import connection.RemoteCall;
import tasks.TaskSource;

public final class LocationRequestOperation implements RemoteCall {
    public final int type;
    /**
     * Holds the listener holder that gets registered; the fused client itself arrives only when
     * execute runs.
     */
    public final UpdateListenerHolder client;
    public final LocationRequest request;

    public LocationRequestOperation(UpdateListenerHolder listenerHolder, LocationRequest locationRequest, int op) {
        this.type = op;
        this.client = listenerHolder;
        this.request = locationRequest;
    }

    @Override // RemoteCall
    public final void execute(Object fusedClientObject, Object taskSource) throws RemoteException {
        LocationRequest locationRequest = this.request;
        UpdateListenerHolder listenerHolder = this.client;
        switch (this.type) {
            case 0:
                FusedClient fusedClient = (FusedClient) fusedClientObject;
                TaskSource source = (TaskSource) taskSource;
                ApiDefinition api = LocationApis.LOCATION_API;
                fusedClient.registerListener(listenerHolder, locationRequest, source);
                return;
            default:
                FusedClient fusedClient2 = (FusedClient) fusedClientObject;
                TaskSource source2 = (TaskSource) taskSource;
                ApiDefinition api2 = LocationApis.LOCATION_API;
                fusedClient2.registerCallback(listenerHolder, locationRequest, source2);
        }
    }
}
