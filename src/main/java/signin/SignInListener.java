/*
 * Client contract that extends p0.a_2.f_2 with disconnect and a way to hand a G0.f_2 result to the
 * client.
 */
package signin;

public interface SignInListener extends p0.a_2.f_2 {
    void disconnect();

    void setSignInResult(G0.f_2 result);
}
