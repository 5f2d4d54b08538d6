/*
 * Client-side base for a Binder interface. obtainRequest returns a Parcel that begins with the
 * interface token, and the subclass then writes its arguments into it. transact sends the call
 * synchronously, rethrows any exception written by the remote side, and returns the reply, which
 * the caller must recycle.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected InterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final Parcel transact(int code, Parcel dataMsg) throws RemoteException {

        Parcel replyMsg = Parcel.obtain();
        try {
            remote.transact(code, dataMsg, replyMsg, 0);
            replyMsg.readException();
        } catch (RemoteException | RuntimeException ex) {
            replyMsg.recycle();
            throw ex;
        } finally {
            // The request Parcel is recycled on every path, so callers must not use it after
            // transact.
            dataMsg.recycle();
        }
        return replyMsg;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
