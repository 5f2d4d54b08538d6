/*
 * Wraps a binder with no local implementation, under the same descriptor string Stub.asInterface
 * queries.
 */
package miroto;

import android.os.IBinder;

public final class ObjectWrapperProxy extends B0.a_2 implements IObjectWrapper {
    ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
