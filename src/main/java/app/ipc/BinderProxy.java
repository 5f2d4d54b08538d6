/*
 * Base class for client-side Binder proxies. A subclass gets a request parcel already stamped with
 * the interface descriptor, writes its arguments, then sends it either two-way or one-way. Both
 * send paths recycle the request parcel, so it must not be used after sending.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {

    private final IBinder inv;
    private final String token;

    protected BinderProxy(IBinder remote, String descriptor) {
        inv = remote;
        token = descriptor;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel body = Parcel.obtain();
        body.writeInterfaceToken(token);
        return body;
    }

    @Override
    public final IBinder asBinder() {
        return inv;
    }

    protected final void transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel body = Parcel.obtain();
        try {
            inv.transact(code, data, body, 0);
            // readException rethrows any exception the remote side wrote into the reply; the reply
            // is then discarded, so this path only suits calls with no result.
            body.readException();
        } finally {
            data.recycle();
            body.recycle();
        }
    }

    protected final void transactOneWay(int code, Parcel data) {
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not
            // wait for the remote side.
            inv.transact(code, data, (Parcel) null, 1);
        } catch (RemoteException e) {
            // sneakyThrow never returns normally; it lets the RemoteException escape unchecked.
            throw sneakyThrow(e);
        } finally {
            data.recycle();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
