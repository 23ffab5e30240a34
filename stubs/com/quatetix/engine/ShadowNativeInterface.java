// Stand-in for the whitebox native library "sdk" (libsdk.so, loaded by SignUtil): a Robolectric
// shadow of the natives of com.quatetix.engine.whiteboxsdk.NativeInterface that request signing
// reaches (setPath, setupWhiteboxString, sign, base64_encode). Installing a whitebox string for an
// alias does not read the string (no hidden string is decoded, no key is made from it): the
// stand-in generates its own RSA-2048 key pair for the alias, kept for the rest of the process as
// the device keeps an installed whitebox. sign() gives a real SHA256withRSA signature of the
// message with that key (arguments as RSAAPI.sign passes them: alias, device id, message, output
// buffer) and returns its length; an alias never installed gives an error code above 0x1000000.
// publicKey(alias) lets a checker verify what the app signed.
package com.quatetix.engine;

import com.quatetix.engine.whiteboxsdk.NativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@Implements(NativeInterface.class)
public class ShadowNativeInterface {

    /** Error code of the native layer: no whitebox installed under the alias. */
    private static final int ERR_NO_WHITEBOX = 0x1000001;
    /** Error code of the native layer: the signature did not fit or signing failed. */
    private static final int ERR_SIGN = 0x1000002;

    private static final Map<String, KeyPair> sKeys = new HashMap<>();

    /** The public key of the whitebox installed under alias, or null. */
    public static synchronized PublicKey publicKey(String alias) {
        KeyPair pair = sKeys.get(alias);
        return pair == null ? null : pair.getPublic();
    }

    @Implementation
    protected int setPath(String path) {
        // The installed whiteboxes are kept in memory, not under path.
        return 0;
    }

    @Implementation
    protected int setupWhiteboxString(String alias, String keyStr, String pin) {
        synchronized (ShadowNativeInterface.class) {
            if (sKeys.containsKey(alias)) {
                return 0;
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                sKeys.put(alias, generator.generateKeyPair());
                return 0;
            } catch (GeneralSecurityException e) {
                return ERR_SIGN;
            }
        }
    }

    @Implementation
    protected int sign(String alias, byte[] deviceId, byte[] msg, byte[] out) {
        KeyPair pair;
        synchronized (ShadowNativeInterface.class) {
            pair = sKeys.get(alias);
        }
        if (pair == null) {
            return ERR_NO_WHITEBOX;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(pair.getPrivate());
            signature.update(msg);
            byte[] sig = signature.sign();
            if (sig.length > out.length) {
                return ERR_SIGN;
            }
            System.arraycopy(sig, 0, out, 0, sig.length);
            return sig.length;
        } catch (GeneralSecurityException e) {
            return ERR_SIGN;
        }
    }

    @Implementation
    protected String base64_encode(byte[] input) {
        return Base64.getEncoder().encodeToString(input);
    }
}
