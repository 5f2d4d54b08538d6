/*
 * Holds the sign-in API descriptors, built once when the class loads. "SignIn.API" and
 * "SignIn.INTERNAL_API" each pair their own key with their own client builder, and the class also
 * provides the "profile" and "email" scopes. The keys and builders are created first because the
 * descriptor constructors take them as arguments. The internal descriptor uses
 * SignInFallbackFactory, whose builder always throws.
 */
package signin;

import com.google.android.gms.common.api.Scope;

public abstract class SignInApis {
    public static final p0.a_2 SIGN_IN_API;
    public static final p0.a_2.g_2 CLIENT_KEY;
    public static final p0.a_2.g_2 INTERNAL_CLIENT_KEY;
    public static final p0.a_2.a_3 CLIENT_BUILDER;
    public static final Scope EMAIL_SCOPE;
    public static final p0.a_2 INTERNAL_SIGN_IN_API;
    public static final Scope PROFILE_SCOPE;
    static final p0.a_2.a_3 INTERNAL_CLIENT_BUILDER;

    static {
        CLIENT_KEY = new p0.a_2.g_2();
        INTERNAL_CLIENT_KEY = new p0.a_2.g_2();
        CLIENT_BUILDER = new SignInClientFactory();
        INTERNAL_CLIENT_BUILDER = new SignInFallbackFactory();
        PROFILE_SCOPE = new Scope("profile");
        EMAIL_SCOPE = new Scope("email");
        SIGN_IN_API = new p0.a_2("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
        INTERNAL_SIGN_IN_API = new p0.a_2("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
    }
}
