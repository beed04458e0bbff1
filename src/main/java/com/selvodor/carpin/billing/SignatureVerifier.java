/*
 * Checks purchase data with static methods that keep no state. verify first rejects empty input
 * and then has generatePublicKey turn the base64 key into an RSA PublicKey. It then decodes the
 * base64 signature and runs a SHA1withRSA check over the data's UTF-8 bytes. Input faults end as
 * false or IOException, and a missing algorithm ends as RuntimeException.
 */
package com.selvodor.carpin.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's data against its signature with the app's base64-encoded RSA public key.
 */
public class SignatureVerifier {

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the key.
     * Empty arguments or an undecodable signature give false; a key that cannot be read throws.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // This check runs before any parsing, so an empty key gives false rather than an
        // IOException.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // The key is parsed before the signature is decoded, so a bad key throws even when the
        // signature is also unreadable.
        PublicKey key = generatePublicKey(base64PublicKey);
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed bytes are the UTF-8 encoding. Another charset would change non-ASCII
            // text, and the check would then fail.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is a platform fault, not bad input, so it is rethrown unchecked
            // rather than reported as false.
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // Bad base64 and a key that is not an X.509 RSA key both end here, and the cause is
            // kept.
            throw new IOException("Invalid public key: " + e.getMessage(), e);
        }
    }
}
