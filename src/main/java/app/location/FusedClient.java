/*
 * A location client for the location API. Call objects such as CheckSettingsCall reach the service
 * through getService and cast it to LocationService, and here getService returns null. The request
 * methods take a TaskSource for their answer, but none of them touches it.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import api.ApiDefinition;
import common.BaseClient;
import common.ClientSettings;
import connection.ConnectedCallbacks;
import connection.FailureListener;
import connection.ListenerSlot;
import tasks.TaskSource;

/**
 * The fused location client of the copied Play services code. Play services is not on these
 * machines, so it is bound to no service and its requests are dropped.
 */
public class FusedClient extends BaseClient implements ApiDefinition.Client {
    /**
     * Only the context reaches BaseClient. The looper, settings, callbacks and failure listener
     * are not kept.
     */
    public FusedClient(Context context, Looper looper, ClientSettings settings, ConnectedCallbacks callbacks, FailureListener failureListener) {
        super(context);
    }

    @Override
    public IInterface getService() {
        return null;
    }

    /**
     * No method in this class completes its TaskSource, so a caller waiting on one gets no result
     * from here.
     */
    public void setMockMode(TaskSource source, boolean mockMode) {
    }

    public void setMockLocation(Location location, TaskSource source) {
    }

    public void registerListener(UpdateListenerHolder holder, LocationRequest request, TaskSource source) {
    }

    public void registerCallback(UpdateListenerHolder holder, LocationRequest request, TaskSource source) {
    }

    public void removeListener(ListenerSlot.Key key, boolean flag, TaskSource source) {
    }

    public void removeCallback(ListenerSlot.Key key, boolean flag, TaskSource source) {
    }

    public void removeRequests(List requests, TaskSource source) {
    }

    public void getLastLocation(LastLocationRequest request, TaskSource source) {
    }
}
