/*
 * Pairs a Play services Api handle with the factory that makes its clients. createClient is given
 * the context, looper, settings, options and both connection listeners, and returns a Client.
 */
package api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import common.ClientSettings;
import connection.ConnectedCallbacks;
import connection.FailureListener;

/** A Play services API: its real definition and the builder of its clients. */
public final class ApiDefinition {
    /**
     * May be null; LOCATION_API is built without an Api object.
     */
    public final Api<?> api;
    public final ClientBuilder builder;

    public ApiDefinition(Api<?> api, ClientBuilder builder) {
        this.api = api;
        this.builder = builder;
    }

    public interface AnyClient {
    }

    public interface Client extends AnyClient {
    }

    public abstract static class ClientBuilder {
        public abstract Client createClient(Context context, Looper looper, ClientSettings settings, Object options, ConnectedCallbacks callbacks, FailureListener failureListener);
    }
}
