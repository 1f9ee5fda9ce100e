/*
 * Binder interface for receiving a location settings result; LocationSettingsResultStub unpacks it
 * from transaction code 1.
 */
package app.location;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsResult;

public interface ISettingsResultCallback extends IInterface {
    public abstract void onResult(LocationSettingsResult locationSettingsResult) throws RemoteException;
}
