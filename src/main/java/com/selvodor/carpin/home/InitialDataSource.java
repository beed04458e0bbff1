/*
 * Wraps two asynchronous lookups as RxJava Observables: the purchase history from BillingManager
 * and the attribution network name from the Adjust instance. Neither Observable calls onComplete,
 * and the purchase one emits only on a successful, non-null reply, so a zip over both waits until
 * each has emitted.
 */
package com.selvodor.carpin.home;

import android.content.Context;

import com.adjust.sdk.AdjustInstance;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.selvodor.carpin.billing.BillingManager;

import io.reactivex.Observable;

import java.util.List;

public class InitialDataSource {
    public InitialDataSource(Context context) {
    }

    public Observable<List<PurchaseHistoryRecord>> fetchPurchases(BillingManager billingManager){
        return Observable.create(emitter -> {
            billingManager.queryPurchaseHistory((billingResult, purchases) -> {
                // Response code 0 is the billing library's OK code; any other code or a null list
                // emits nothing and no error.
                if(billingResult.getResponseCode() == 0 && purchases != null){
                    emitter.onNext(purchases);
                }
            });
        });
    }

    public Observable<String> fetchAttributionNetwork(AdjustInstance adjustInstance){
        return Observable.create(emitter -> {
            // The network is read once, at subscription time. An exception thrown here reaches the
            // emitter as onError, which lets a retrying subscriber read it again.
            String attributionNetwork = adjustInstance.getAttribution().network;
            emitter.onNext(attributionNetwork);
            String m = "attribution network: " + adjustInstance.getAttribution().network;
        });
    }
}
