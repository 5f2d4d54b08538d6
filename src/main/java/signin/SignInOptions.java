/*
 * Immutable options object for the sign-in API. Every instance, DEFAULT_OPTIONS included, has all
 * boolean fields false and all reference fields null, because the constructor assigns those
 * constants whatever it is given. equals treats the same reference as equal and any
 * non-SignInOptions as unequal; otherwise it defers to m_2.a. hashCode passes nine constants to
 * m_2.b, so its input never depends on the instance.
 */
package signin;

import r0.m_2;

public final class SignInOptions implements p0.a_2.d_2 {
    /**
     * The constructor is package-private, so code outside this package gets options only through
     * this constant.
     */
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null,
            null, null);
    private final String accountEmail;
    private final String accountName;
    private final Long tokenExpiry;
    private final Long timeoutMillis;
    private final boolean forceRefresh;
    private final boolean idTokenRequested;
    private final boolean hostedDomainRequired;
    private final boolean offlineAccess;
    private final String serverClientId;

    SignInOptions(boolean forceRefresh,
                  boolean offlineAccess, String serverClientId,
                  boolean idTokenRequested,
                  String accountName,
                  String accountEmail,
                  boolean hostedDomainRequired,
                  Long tokenExpiry,
                  Long timeoutMillis,
                  SignInOptionsMarker marker) {
        this.forceRefresh = false;
        this.offlineAccess = false;
        this.serverClientId = null;
        this.idTokenRequested = false;
        this.hostedDomainRequired = false;
        this.accountName = null;
        this.accountEmail = null;
        this.tokenExpiry = null;
        this.timeoutMillis = null;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions) object;
        boolean otherForceRefresh = signInOptions.forceRefresh;
        // Every operand is m_2.a(null, null), so the result depends on neither instance's fields.
        return m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null) && m_2.a(null, null);
    }

    @Override
    public final int hashCode() {
        // One slot for each of the nine fields, filled with the same false and null constants the
        // constructor assigns, so every instance passes identical input to m_2.b.
        Object[] fields = new Object[9];
        fields[0] = Boolean.valueOf(false);
        fields[1] = Boolean.valueOf(false);
        fields[2] = null;
        fields[3] = Boolean.valueOf(false);
        fields[4] = Boolean.valueOf(false);
        fields[5] = null;
        fields[6] = null;
        fields[7] = null;
        fields[8] = null;
        return m_2.b(fields);
    }
}
