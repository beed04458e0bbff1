package com.selvodor.carpin.home;

import android.content.Context;

import com.adjust.sdk.AdjustInstance;
import com.android.billingclient.api.k;
import com.selvodor.carpin.billing.BillingManager;

import d.a.g_2;

import java.util.List;

/**
 * Supplies the two sources combined in PremiumTwoActivity.loadInitialData.
 */
public class InitialDataSource {
    public InitialDataSource(Context context) {
    }

    public g_2<List<k>> fetchPurchases(BillingManager billingManager){
        return g_2.c(emitter -> {
            billingManager.queryPurchases((billingResult, purchases) -> {
                // Only code 0 with a non-null list is passed on; any other result passes nothing.
                if(billingResult.getResponseCode() == 0 && purchases != null){
                    emitter.b(purchases);
                }
            });
        });
    }

    public g_2<String> fetchAttributionNetwork(AdjustInstance adjustInstance){
        return g_2.c(emitter -> {
            // Attribution is read once, at subscription time.
            String attributionNetwork = adjustInstance.getAttribution().network;
            emitter.b(attributionNetwork);
            String m = "attribution network: " + adjustInstance.getAttribution().network;
        });
    }
}
