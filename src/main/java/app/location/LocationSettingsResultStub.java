/*
 * Binder stub for settings results. Transaction code 1 carries a parcelled LocationSettingsResult,
 * which is read, checked for full consumption and passed to onResult.
 */
package app.location;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsResult;

public abstract class LocationSettingsResultStub extends BinderStub implements ISettingsResultCallback {
    public LocationSettingsResultStub(String descriptor) {
        super(descriptor);
    }

    @Override // app.location.BinderStub
    public final boolean dispatch(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Other codes return false, reporting the transaction as unhandled.
        if (code != 1) {
            return false;
        }
        LocationSettingsResult locationSettingsResult = (LocationSettingsResult) ParcelUtils.readParcelable(data, LocationSettingsResult.CREATOR);
        ParcelUtils.checkConsumed(data);
        onResult(locationSettingsResult);
        return true;
    }
}
