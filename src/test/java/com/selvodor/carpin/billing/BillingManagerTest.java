/*
 * Exercises the purchase check from two sides: BillingManager.onPurchasesUpdated with purchases
 * whose signatures must not verify, and SignatureVerifier.verify directly against a freshly
 * generated RSA key pair. The first test expects neither the listener call nor the premiumStatus
 * preference when verification fails; the second pins down the true, false and exception outcomes
 * of verify.
 */
package com.selvodor.carpin.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.selvodor.carpin.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyStoresNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The state listener does nothing, since the test feeds purchases straight into
        // onPurchasesUpdated.
        BillingManager billingManager = new BillingManager(activity, new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // A one-element array lets the lambda record whether the listener fired.
        boolean[] verified = {false};
        billingManager.setListener(() -> verified[0] = true);

        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"com.mono.carpin.subs_week\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token\"}";
        // Response code 0 is BillingResponseCode.OK, so the list is handled as a successful
        // update; its three signatures are 256 zero bytes in Base64 (the length of a 2048-bit RSA
        // signature), text that is not Base64, and an empty string, and none may count as
        // verified.
        billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Arrays.asList(
                new Purchase(json, Base64.getEncoder().encodeToString(new byte[256])),
                new Purchase(json, "not base64 !"),
                new Purchase(json, "")));

        assertFalse(verified[0]);
        assertFalse(PreferenceStore.getBoolean(activity, "premiumStatus"));
    }

    @Test
    public void signatureVerifierAcceptsOnlyTheKeysSignatureOverTheData() throws Exception {
        // A new 2048-bit key pair on each run means the signature below can only have come from
        // this test's private key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String data = "{\"productId\":\"com.mono.carpin.subs_week\"}";
        // Signs the UTF-8 bytes of data with SHA1withRSA; verify must accept this signature
        // together with the matching public key.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(SignatureVerifier.verify(publicKey, data, signature));
        // Replacing "week" with "year" changes the signed bytes, so the same signature must now be
        // rejected.
        assertFalse(SignatureVerifier.verify(publicKey, data.replace("week", "year"), signature));
        // An unusable key string is expected to make verify throw IOException instead of returning
        // false.
        assertThrows(IOException.class, () -> SignatureVerifier.verify("bm90IGEga2V5", data, signature));
    }
}
