package api;

import com.google.android.gms.common.api.GoogleApiClient;

/** A client of Google Play services APIs, as the location copies name it. */
public abstract class ApiClient extends GoogleApiClient {
}
