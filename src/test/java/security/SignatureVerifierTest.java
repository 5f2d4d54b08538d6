/*
 * A single test signs a purchase JSON as SHA1withRSA with a fresh RSA key pair. It checks that
 * SignatureVerifier.verifyPurchase accepts the Base64 public key, the JSON and the signature, and
 * that the same signature fails once the JSON changes.
 */
package security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check is a real RSA/SHA1 check: it takes what the key signed and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    @Test
    public void acceptsOnlyWhatTheKeySigned() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"orderId\":\"GPA.1\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 text free of line breaks, and the key is the public key's
        // standard X.509 encoding.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verifyPurchase(key, json, signature));
        // Changing one character of orderId must make the signature fail.
        assertFalse(SignatureVerifier.verifyPurchase(key, json.replace("GPA.1", "GPA.2"), signature));
    }
}
