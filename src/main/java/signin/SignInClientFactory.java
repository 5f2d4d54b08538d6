/*
 * Client builder for SignIn.API. Its factory method casts the options object to SignInOptions,
 * which throws ClassCastException for any other non-null type. It then builds a G0.a_2 from the
 * context, looper, settings, a value derived from the settings and the two callbacks.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientFactory extends p0.a_2.a_3 {
    SignInClientFactory() {
    }

    @Override
    public final p0.a_2.f_2 a(Context context, Looper looper, r0.d_2 settings, Object object,
            p0.f_2.a_2 connectionCallbacks, p0.f_2.b_2 failedListener) {
        SignInOptions signInOptions = (SignInOptions) object;
        return new G0.a_2(context, looper, true, settings, G0.a_2.l0(settings), connectionCallbacks, failedListener);
    }
}
