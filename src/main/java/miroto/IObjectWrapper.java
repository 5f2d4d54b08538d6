/*
 * Binder interface whose Stub.asInterface turns an IBinder into an IObjectWrapper under a fixed
 * descriptor string.
 */
package miroto;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {

    public static abstract class Stub extends B0.b_2 implements IObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) return null;
            // A same-process binder returns its own implementation directly, any other binder is
            // wrapped in an ObjectWrapperProxy, and a null binder yields null.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (local instanceof IObjectWrapper) return (IObjectWrapper) local;
            return new ObjectWrapperProxy(binder);
        }
    }
}
