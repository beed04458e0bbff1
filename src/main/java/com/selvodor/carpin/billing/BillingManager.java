/*
 * Wraps the Play Billing client for subscription purchases. The constructor builds the client with
 * pending purchases enabled, registers this object as its purchase listener and starts the
 * connection, passing only an OK setup result (and every disconnect) to the caller. The caller
 * then uses querySkuDetails, queryPurchaseHistory and launchBillingFlow, all limited to the SUBS
 * type. Finished purchases arrive in onPurchasesUpdated and go to handlePurchase. There each one
 * is signature-checked, sets the stored premium flag, is queued for upload by
 * SuccessBillingWorker, and is reported to the optional PurchaseListener.
 */
package com.selvodor.carpin.billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.selvodor.carpin.common.PreferenceStore;

import java.io.IOException;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private Activity activity;

    private PurchaseListener listener;

    public BillingManager(Activity activity, BillingClientStateListener setupListener) {
        this.activity = activity;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // The billing library requires pending purchases to be enabled before build() is called.
        builder.enablePendingPurchases();
        // Routes purchase results from the billing flow to onPurchasesUpdated below.
        builder.setListener(this);
        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup result other than OK is not passed on, so setupListener hears nothing in
                // that case.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setupListener.onBillingSetupFinished(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                setupListener.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * premiumStatus is set, and SuccessBillingWorker records the purchase, only when the signature
     * over originalJson verifies. A denied purchase stores nothing.
     */
    private void handlePurchase(Purchase purchase) {
        // The check covers the raw originalJson text exactly as the store returned it, not a
        // re-serialized form.
        boolean verified = verifySignature(purchase.getOriginalJson(), purchase.getSignature());
        if (verified) {
            String logStr = "purchase verified: " + purchase;
            logStr = "purchase verified originalJson: " + purchase.getOriginalJson();
            // The premium flag is written before the upload is queued, so it holds even if the
            // upload later fails.
            PreferenceStore.putBoolean(activity, "premiumStatus", true);
            // The whole Purchase object is serialized with Gson. SuccessBillingWorker deserializes
            // it and reads getOriginalJson from the result.
            Data purchaseData = new Data.Builder()
                    .putString("purchaseJson", new Gson().toJson(purchase))
                    .putString("signature", purchase.getSignature())
                    .build();
            WorkManager.getInstance(activity).enqueue(new OneTimeWorkRequest.Builder(SuccessBillingWorker.class)
                    .setInputData(purchaseData).build());

            // The listener is optional and set through setListener, so a purchase completed before
            // it is set is stored but not reported.
            if (listener != null) {
                listener.onPurchaseVerified();
            }
        } else {
            String logStr = "purchase denied: " + purchase;
        }
    }

    private void processSkuDetails(List<SkuDetails> skuDetailsList) {
        // A null or empty list is ignored. Only the entry with the weekly subscription SKU is
        // examined.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails sd : skuDetailsList) {
                if (sd.getSku().equals("com.mono.carpin.subs_week")) {
                    sd.getPriceAmountMicros();
                    sd.getPriceCurrencyCode();
                }
            }
        }
    }

    /**
     * Uses the embedded public key to check the signature. An IOException from the check is logged
     * and treated as a failed check, so the purchase is denied.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsIlDfJuh7LIzW1F7hp7IpAdYvBN2wmt/vDVSdXGU42y9RC2x9FieiAxUzlmg/27a3xouQwhja0SbFRiN0CE1kX1JmTDg548JmjIC0KkRdqujTCc8eqrAADVpIEsxjUZn+eiqO9rlqdVS2foPxUcQc/ZTdLUFS9nUwCDF4lponfu7efmQe7IssrsXr739FnNMWQB8UncqZJoYrPBSC1MBl2M/Q933gta20DNlykKpldcVxkbFkm6ufHnxwqxeQuii3LaSVpafMHq8ZYX5ryBHd5JLDYHDWFbe+1uJUKrmpMGvgQVELfryT9WXUuO4bkVtqho28p+tHn5c5YDOCThRyQIDAQAB";
            return SignatureVerifier.verify(base64Key, signedData, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public void endConnection() {
        // Only a ready client is closed and cleared. After that, billingClient is null, so the
        // query and launch methods must not be called again.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void queryPurchaseHistory(PurchaseHistoryResponseListener historyListener) {
        // The history is limited to subscriptions, and the result is passed through unchanged.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                historyListener.onPurchaseHistoryResponse(billingResult, list);
            }
        });
    }

    public void querySkuDetails(List<String> skuList, SkuDetailsResponseListener skuDetailsListener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // The caller's listener receives the details before processSkuDetails reads them.
                skuDetailsListener.onSkuDetailsResponse(billingResult, list);
                processSkuDetails(list);
            }
        });
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);

        BillingFlowParams flowPrams = builder.build();

        // The purchase outcome does not come from this call's return value. It arrives later in
        // onPurchasesUpdated.
        BillingResult code = billingClient.launchBillingFlow(activity, flowPrams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        String logStr = "onPurchasesUpdated: " + billingResult.getResponseCode();
        // Purchases are handled only when the response is OK and the list is not null. Each
        // purchase in the list is verified and stored on its own.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                //purchase successful
                handlePurchase(purchase);
                logStr = "purchase originalJson: " + purchase.getOriginalJson();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            logStr = "onPurchasesUpdated user cancelled code: " + billingResult.getResponseCode();
        } else {
            logStr = "onPurchasesUpdate unknown code: " + billingResult.getResponseCode();
        }
    }

    /**
     * Called once for each purchase that passes signature verification.
     */
    public interface PurchaseListener {
        public void onPurchaseVerified();
    }
}
