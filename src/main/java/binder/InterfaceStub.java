/*
 * Service-side base for a Binder interface. The constructor attaches itself under the descriptor
 * so that local lookups return this object directly. For transaction codes up to 16777215, the top
 * of the user range, onTransact enforces the interface token before calling handleTransact, which
 * subclasses override. Higher codes go to Binder's built-in handling first.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {

    protected InterfaceStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code <= (16777215)) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }

        return handleTransact(code, data, reply, flags);
    }
}
