/*
 * Client builder registered for SignIn.INTERNAL_API in SignInApis. After passing the options to
 * D_2.a and reading G0.a_2.M, it ends in throw null, which raises a NullPointerException.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.D_2;

final class SignInFallbackFactory extends p0.a_2.a_3 {
    SignInFallbackFactory() {
    }

    // This builder never creates a client; it always throws.
    @Override
    public final p0.a_2.f_2 a(Context context, Looper looper, r0.d_2 settings, Object object,
            p0.f_2.a_2 connectionCallbacks, p0.f_2.b_2 failedListener) {
        D_2.a(object);
        int clientConstant = G0.a_2.M;
        throw null;
    }
}
