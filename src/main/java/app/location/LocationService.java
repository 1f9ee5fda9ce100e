/*
 * Binder contract of the location service. Settings requests and checks answer through
 * TaskStatusCallback and TaskResultCallback, not through return values, and activity updates are
 * started and stopped by PendingIntent. Every method declares RemoteException because binder calls
 * can fail.
 */
package app.location;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsRequest;

/** The Play services location service the copied clients talk to. */
public interface LocationService extends IInterface {
    void requestSettings(TaskStatusCallback callback) throws RemoteException;

    Object queryForPackage(String packageName) throws RemoteException;

    void checkSettings(LocationSettingsRequest request, TaskResultCallback callback) throws RemoteException;

    void removeActivityUpdates(PendingIntent pendingIntent) throws RemoteException;

    void requestActivityUpdates(long intervalMillis, PendingIntent pendingIntent) throws RemoteException;
}
