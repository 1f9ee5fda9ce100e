/*
 * Binder base that attaches itself for an interface descriptor and routes transactions to an
 * overridable dispatch, checking the interface token on user-range codes.
 */
package app.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    public BinderStub(String interfaceDescriptor) {
        this.attachInterface(this, interfaceDescriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Higher codes are system transactions, so Binder's own handler gets them first.
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatch(code, data, reply, flags);
    }

    /**
     * Subclasses override this; the base throws NullPointerException.
     */
    public boolean dispatch(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
