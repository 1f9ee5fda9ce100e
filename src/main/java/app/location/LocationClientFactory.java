/*
 * Builds the fused location client for an API definition, passing the context, looper, client
 * settings, connection callbacks and failure listener to the FusedClient constructor.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import api.ApiDefinition;
import common.ClientSettings;
import connection.ConnectedCallbacks;
import connection.FailureListener;

public final class LocationClientFactory extends ApiDefinition.ClientBuilder {
    @Override
    public final ApiDefinition.Client createClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectedCallbacks callbacks, FailureListener failureListener) {
        return new FusedClient(context, looper, settings, callbacks, failureListener);
    }
}
