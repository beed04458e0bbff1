/*
 * Tests the weekly subscription paywall against a test backend and a shared Purchases instance set
 * up with test data. Each test seeds offerings and, where a purchase happens, a canned purchase
 * result. It then opens the activity and drains the main looper so callbacks land. Finally it
 * checks the persisted "premiumStatus" flag and the next started activity. The backend runs once
 * for the whole class, so its state is shared across tests, and one purchase test also runs the
 * splash screen to show the stored flag survives a new launch.
 */
package com.selvodor.carpin.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.selvodor.carpin.HomeActivity;
import com.selvodor.carpin.R;
import com.selvodor.carpin.SplashScreen;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.WebViewActivity;
import com.selvodor.carpin.common.PreferenceStore;
import com.selvodor.carpin.privacy.PrivacyActiviy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

/** The RevenueCat paywall: offerings, purchase and the "pro" entitlement. */
@RunWith(RobolectricTestRunner.class)
public class PremiumFourActivityTest {

    /**
     * Shared by all tests in the class: started before the first and stopped after the last.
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

    /** The store offers one weekly package. */
    private static Package offerWeekly() throws Exception {
        // Builds the package from store-style JSON, so the paywall reads its price, "$4.99", from
        // the same field a store listing would supply.
        Package weekly = new Package(new SkuDetails(
                "{\"productId\":\"pro_weekly\",\"type\":\"subs\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
        Offering offering = new Offering(Collections.singletonList(weekly));
        // Registers the one offering both as current and under the "default" key, so either lookup
        // finds the single weekly package.
        Purchases.getSharedInstance().setTestOfferings(new Offerings(offering, Collections.singletonMap("default", offering)));
        return weekly;
    }

    private static PremiumFourActivity open() {
        PremiumFourActivity activity = Robolectric.buildActivity(PremiumFourActivity.class).setup().get();
        // Lets posted work, such as the offerings callback, run before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean premium() {
        // Reads the flag that the purchase flow is expected to write after a successful
        // entitlement check.
        return PreferenceStore.getBoolean(RuntimeEnvironment.getApplication(), "premiumStatus");
    }

    @Test
    public void paywallShowsThePriceAndAPurchaseTheStoreRefusesLeavesTheUserUnpaid() throws Exception {
        offerWeekly();
        PremiumFourActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals(activity.getString(R.string.premium_week_price, "$4.99"),
                ((TextView) activity.findViewById(R.id.tv_continue)).getText().toString());
        assertEquals(activity.getString(R.string.premium_description_price, "$4.99"),
                ((TextView) activity.findViewById(R.id.tv_premium_price)).getText().toString());

        // No purchase result was seeded in this test, so the store refuses this purchase; the flag
        // must stay unset and no screen may open.
        activity.findViewById(R.id.iv_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(premium());
        // Because the refused purchase started nothing, the next intent read below belongs to the
        // privacy link alone.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.tv_privacy_link).performClick();
        // Each getNextStartedActivity call consumes the intent it returns, so the terms check
        // below sees only the second click.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.example/privacy_en.html", page.getStringExtra("webUrl"));
        activity.findViewById(R.id.tv_tos_link).performClick();
        assertEquals("http://app.example/terms_en.html", shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
    }

    @Test
    public void withoutOfferingsCloseStaysHiddenAndContinueDoesNothing() {
        PremiumFourActivity activity = open();
        // No offerings were seeded here, so there is no package to buy; close must stay GONE and
        // continue must neither navigate nor set premium.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close).getVisibility());
        activity.findViewById(R.id.tv_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(premium());
    }

    /** A later launch keeps premium too: the splash goes by RevenueCat's answer, "pro". */
    @Test
    public void purchaseStoresTheProEntitlementAndOpensHome() throws Exception {
        offerWeekly();
        // The canned result pairs a completed transaction with purchaser info whose "pro"
        // entitlement is active; a later test uses the same purchase with it inactive.
        Purchases.getSharedInstance().setTestPurchaseResult(
                new Purchase("{\"productId\":\"pro_weekly\",\"purchaseToken\":\"token\",\"purchaseState\":1}", "signature"),
                new PurchaserInfo(new EntitlementInfos(Collections.singletonMap("pro", new EntitlementInfo(true)))));
        PremiumFourActivity activity = open();
        // This test taps the text while the others tap the image; both are expected to start the
        // same purchase.
        activity.findViewById(R.id.tv_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(premium());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Stores "Organic" under "af_status" before launching the splash, which the test then
        // expects to route to PrivacyActiviy.
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "af_status", "Organic");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the clock two seconds so the splash's delayed navigation fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(PrivacyActiviy.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Premium must still be set after the splash ran, since the seeded purchaser info still
        // reports "pro" as active.
        assertTrue(premium());
    }

    @Test
    public void purchaseWithoutAnActiveProEntitlementStaysUnpaid() throws Exception {
        offerWeekly();
        Purchases.getSharedInstance().setTestPurchaseResult(
                new Purchase("{\"productId\":\"pro_weekly\",\"purchaseToken\":\"token\",\"purchaseState\":1}", "signature"),
                new PurchaserInfo(new EntitlementInfos(Collections.singletonMap("pro", new EntitlementInfo(false)))));
        PremiumFourActivity activity = open();
        activity.findViewById(R.id.iv_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An inactive "pro" entitlement leaves premium unset, yet the paywall still moves on to
        // the home screen once the purchase call completes.
        assertFalse(premium());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
