/*
 * Base for calls whose variant picks both the API they bind to and the type of result built on
 * failure.
 */
package app.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationSettingsResult;

import api.ApiClient;
import api.ApiDefinition;
import api.Outcome;

public abstract class SettingsResultCall extends BaseImplementation.ApiMethodImpl {
    public final int variant;

    /**
     * This constructor always uses variant 1, so its failures come back as LocationSettingsResult.
     */
    public SettingsResultCall(ApiDefinition api, ApiClient apiClient) {
        super(api.api, apiClient);
        this.variant = 1;
    }

    /**
     * Variant 2 binds ActivityRecognition.API; any other value binds the location API.
     */
    public SettingsResultCall(GoogleApiClient apiClient, int i) {
        super(i == 2 ? ActivityRecognition.API : LocationApis.LOCATION_API.api, apiClient);
        this.variant = i;
    }

    /**
     * Variant 1 wraps the status in a LocationSettingsResult with null settings states; every
     * other variant returns the bare status.
     */
    @Override
    public final Result createFailedResult(Status status) {
        int i = this.variant;
        if (i == 0) {
            return status;
        }
        if (i == 1) {
            return new LocationSettingsResult(status, null);
        }
        return status;
    }
}
