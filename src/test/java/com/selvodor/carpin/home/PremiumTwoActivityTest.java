/*
 * Robolectric tests for PremiumTwoActivity, the single weekly-plan paywall, run against a backend
 * server started once for the class. Most tests go through answerFromStore. It builds the
 * activity, swaps its private billingManager for StoreBillingManager, and invokes the private
 * querySkuDetails method. That manager answers synchronously with one weekly SKU at $1.99 and
 * whatever purchase history the test supplies. The tests then read the continue and price texts
 * and the close icon's visibility, and check whether the screen finishes and what premiumStatus
 * holds. One test writes the Adjust SDK's preferences before starting it, to play a non-organic
 * install.
 */
package com.selvodor.carpin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.billing.BillingManager;
import com.selvodor.carpin.common.PreferenceStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTwoActivityTest {
    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** No store here (BILLING_UNAVAILABLE), so the paywall stays as laid out and unpaid. */
    @Test
    public void paywallWithoutStoreStaysUnpaidAndClosesByIcon() {
        Activity activity = Robolectric.buildActivity(PremiumTwoActivity.class).setup().get();
        TestBackend.await(() -> true);

        TextView continueText = activity.findViewById(R.id.tv_continue);
        assertEquals("Continue", continueText.getText().toString());
        // The privacy view shows the policy URL itself as its text.
        assertEquals("http://app.example/privacy_en.html",
                ((TextView) activity.findViewById(R.id.tv_privacy_link)).getText().toString());
        // Taps on both continue views, with no store present, must neither finish the screen nor
        // set premiumStatus.
        continueText.performClick();
        activity.findViewById(R.id.iv_continue).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceStore.getBoolean(activity, "premiumStatus"));

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void organicInstallSeesWeeklyPriceAndCloseIcon() throws Exception {
        // An empty history means no past purchase, so the screen shows the price and keeps its
        // close icon.
        Activity activity = answerFromStore(Collections.emptyList());
        // Waits until the weekly price from the SKU detail has been merged into the continue text.
        TestBackend.await(() -> ((TextView) activity.findViewById(R.id.tv_continue)).getText().toString()
                .equals("Continue for $1.99 a week"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals("$1.99 a week, cancel any time",
                ((TextView) activity.findViewById(R.id.tv_premium_price)).getText().toString());
        // A tap starts the store's flow, which has no store here: nothing becomes premium.
        activity.findViewById(R.id.tv_continue).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceStore.getBoolean(activity, "premiumStatus"));
    }

    @Test
    public void nonOrganicInstallHasNoCloseIcon() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the values synchronously, so they are stored before Adjust.onCreate runs
        // on the next line.
        app.getSharedPreferences("adjust", Context.MODE_PRIVATE).edit().putString("adid", "campaign-install")
                .putString("trackerName", "Campaign").putString("network", "Campaign Network").commit();
        Adjust.onCreate(new AdjustConfig(app, "test", AdjustConfig.ENVIRONMENT_PRODUCTION));

        Activity activity = answerFromStore(Collections.emptyList());
        // The wait ends once the close icon is GONE; the continue text then stays without a price.
        TestBackend.await(() -> activity.findViewById(R.id.iv_close).getVisibility() == View.GONE);
        assertEquals("Continue", ((TextView) activity.findViewById(R.id.tv_continue)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activeWeeklyPurchaseClosesAtOnceExpiredOneDoesNot() throws Exception {
        // 30L keeps the product in long arithmetic. 30 * 24 * 3600 * 1000 = 2,592,000,000, which
        // would overflow int.
        long now = System.currentTimeMillis();
        // A purchase made 30 days ago is past its weekly period, so the screen stays open and
        // shows the price.
        Activity expired = answerFromStore(Collections.singletonList(record(now - 30L * 24 * 3600 * 1000)));
        TestBackend.await(() -> ((TextView) expired.findViewById(R.id.tv_continue)).getText().toString()
                .startsWith("Continue for"));
        assertFalse(expired.isFinishing());
        assertFalse(PreferenceStore.getBoolean(expired, "premiumStatus"));

        // A purchase made one hour ago (3,600,000 ms) is within the week, so the screen finishes
        // on its own and stores premiumStatus true.
        Activity active = answerFromStore(Collections.singletonList(record(now - 3600 * 1000)));
        TestBackend.await(active::isFinishing);
        assertTrue(PreferenceStore.getBoolean(active, "premiumStatus"));
    }

    private static PurchaseHistoryRecord record(long purchaseTime) throws Exception {
        // The record uses the weekly product id, with purchaseTime in epoch milliseconds.
        return new PurchaseHistoryRecord("{\"productId\":\"com.mono.carpin.subs_week\",\"purchaseTime\":"
                + purchaseTime + ",\"purchaseToken\":\"token\"}", "signature");
    }

    /**
     * The store's part, which Play Billing cannot play here: the screen's billing manager answers
     * the weekly SKU and the given purchase history, and the screen gets its setup-OK step.
     */
    private static Activity answerFromStore(List<PurchaseHistoryRecord> history) throws Exception {
        // setup() runs the whole lifecycle first; the field swap and the reflective call then
        // route the SKU and history answers through the manager set here.
        ActivityController<PremiumTwoActivity> controller = Robolectric.buildActivity(PremiumTwoActivity.class).setup();
        PremiumTwoActivity activity = controller.get();
        Field field = PremiumTwoActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        field.set(activity, new StoreBillingManager(activity, history));
        Method setupFinished = PremiumTwoActivity.class.getDeclaredMethod("querySkuDetails");
        setupFinished.setAccessible(true);
        setupFinished.invoke(activity);
        return activity;
    }

    private static class StoreBillingManager extends BillingManager {
        /**
         * Response code 0 is Play Billing's OK. The one shared instance is returned for both
         * queries.
         */
        private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();
        private final List<PurchaseHistoryRecord> history;

        StoreBillingManager(Activity activity, List<PurchaseHistoryRecord> history) {
            // Both setup callbacks are empty, so the manager's own setup reports nothing back to
            // the screen.
            super(activity, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
            this.history = history;
        }

        @Override
        public void querySkuDetails(List<String> skuList, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                details.add(new SkuDetails("{\"productId\":\"com.mono.carpin.subs_week\",\"type\":\"subs\","
                        + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            listener.onSkuDetailsResponse(OK, details);
        }

        @Override
        public void queryPurchaseHistory(PurchaseHistoryResponseListener listener) {
            // Passes the list unchanged; an empty list means no purchases.
            listener.onPurchaseHistoryResponse(OK, history);
        }
    }
}
