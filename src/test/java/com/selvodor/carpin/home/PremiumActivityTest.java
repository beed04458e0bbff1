/*
 * Robolectric tests for PremiumActivity, the paged paywall screen. Each test builds a fresh
 * activity, drives its views, and checks header colours, started intents, the stored premiumStatus
 * flag and what was recorded. When a test needs plans from the store, it uses reflection to swap
 * the activity's private billingManager field for a BillingManager subclass. That subclass answers
 * SKU queries at once and captures the SkuDetails handed to launchBillingFlow. The test then calls
 * the private querySkuDetails method itself. The helpers read a pager page's text, fire a link
 * span and count work tagged with SuccessBillingWorker's class name.
 */
package com.selvodor.carpin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvodor.carpin.R;
import com.selvodor.carpin.TestBackend;
import com.selvodor.carpin.billing.BillingManager;
import com.selvodor.carpin.billing.SuccessBillingWorker;
import com.selvodor.carpin.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The activity, its fragments and the main looper all run inside the JVM under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /** Description pages, the retention dialog over them, no store: unpaid, plans locked. */
    @Test
    public void threePlanPaywallWithoutStore() {
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // the retention dialog exist before the checks.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        TestBackend.await(() -> true);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The adapter reports three description pages; only the first two are read here.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.premium_description_one), pageText(activity, 0));
        // Page 1 is selected first so that its fragment is laid out when pageText reads its view.
        pager.setCurrentItem(1);
        TestBackend.await(() -> true);
        assertEquals(activity.getString(R.string.premium_description_two), pageText(activity, 1));

        // The scan keeps the last RetentionDialogFragment it finds; if there is none, retention
        // stays null and the isShowing check below throws.
        RetentionDialogFragment retention = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RetentionDialogFragment) retention = (RetentionDialogFragment) f;
        }
        assertTrue(retention.getDialog().isShowing());
        // A dialog that is not cancelable is not dismissed by back presses or outside taps.
        assertFalse(retention.isCancelable());

        // BILLING_UNAVAILABLE: the button stays disabled and plan taps change nothing.
        TextView button = activity.findViewById(R.id.btn_premium);
        assertFalse(button.isEnabled());
        assertEquals("Continue", button.getText().toString());
        // Without billing, a plan tap leaves the month header in the passive colour: the selection
        // does not move.
        activity.findViewById(R.id.view_premium_month).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.colorPremiumHeaderPassive),
                ((TextView) activity.findViewById(R.id.tv_month_header)).getCurrentTextColor());
        // Back does not close the paywall; only the close icon does, as the last step shows.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceStore.getBoolean(activity, "premiumStatus"));

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyLinksOpenTheirUrls() {
        Activity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Each link's text holds a ClickableSpan. tapLink fires it and returns the data of the
        // ACTION_VIEW intent it started.
        assertEquals("http://app.example/privacy_en.html", tapLink(activity, R.id.tv_privacy_link));
        assertEquals("http://app.example/terms_en.html", tapLink(activity, R.id.tv_tos_link));
    }

    /** With the store's SKU details, a plan tap selects that plan and the button buys it. */
    @Test
    public void loadedPlansSelectAndLaunchTheTappedPlan() throws Exception {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Holds the SkuDetails that the button would buy, so the purchase target can be checked
        // with no store present.
        AtomicReference<SkuDetails> launched = new AtomicReference<>();
        // The field is set after setup() and before the reflective querySkuDetails call, so that
        // call reaches this subclass.
        Field field = PremiumActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        field.set(activity, new BillingManager(activity, new NoSetupListener()) {
            @Override
            public void querySkuDetails(List<String> skuList, SkuDetailsResponseListener listener) {
                List<SkuDetails> details = new ArrayList<>();
                try {
                    for (String sku : skuList) {
                        // Each requested SKU becomes a subscription priced $1.99, built from the
                        // JSON that SkuDetails parses; a parse failure surfaces as an
                        // AssertionError.
                        details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"$1.99\"}"));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Response code 0 is Play Billing's OK. The listener is called synchronously, so
                // the plans are loaded before invoke returns.
                listener.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), details);
            }

            @Override
            public void launchBillingFlow(SkuDetails skuDetails) {
                launched.set(skuDetails);
            }
        });
        // Calls the private querySkuDetails method through reflection, which sends the SKU request
        // to the manager set above.
        Method setupFinished = PremiumActivity.class.getDeclaredMethod("querySkuDetails");
        setupFinished.setAccessible(true);
        setupFinished.invoke(activity);

        assertTrue(activity.findViewById(R.id.btn_premium).isEnabled());
        // With no plan tapped yet, the button buys the weekly SKU, so weekly is the starting
        // selection.
        activity.findViewById(R.id.btn_premium).performClick();
        assertEquals("com.selvodor.carpin.subs_week", launched.get().getSku());

        // Tapping the year plan turns its header to the active colour and the week header back to
        // passive; the button then launches the annual SKU.
        activity.findViewById(R.id.view_premium_year).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.colorPremiumHeaderActive),
                ((TextView) activity.findViewById(R.id.tv_year_header)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPremiumHeaderPassive),
                ((TextView) activity.findViewById(R.id.tv_week_header)).getCurrentTextColor());
        activity.findViewById(R.id.btn_premium).performClick();
        assertEquals("com.selvodor.carpin.subs_annual", launched.get().getSku());
        // Starting a billing flow alone does not set premiumStatus.
        assertFalse(PreferenceStore.getBoolean(activity, "premiumStatus"));
    }

    /** The store's purchase broadcast with a signature that the app's key does not verify. */
    @Test
    public void purchaseWithBadSignatureStoresNothingAndRecordsNothing() throws Exception {
        TestBackend.startProviders();
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // A device id is stored first, so the outcome below does not hinge on its absence.
        PreferenceStore.putString(activity, "oneSignalId", "device-1");
        // The intent carries the PURCHASES_UPDATED action, response code 0, one purchase as JSON,
        // and a signature that the app's key does not verify.
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"com.selvodor.carpin.subs_week\","
                        + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Confirms a receiver is registered for this action, so the broadcast below is delivered
        // and not silently dropped.
        assertFalse(shadowOf(activity.getApplication()).getReceiversForIntent(update).isEmpty());
        // The number of recording jobs before the broadcast, compared with the number after it.
        int records = recordWorks(activity);
        activity.sendBroadcast(update);
        TestBackend.await(() -> true);

        assertFalse(activity.isFinishing());
        assertFalse(PreferenceStore.getBoolean(activity, "premiumStatus"));
        assertEquals(records, recordWorks(activity));
        AtomicReference<DataSnapshot> record = new AtomicReference<>();
        // Reads the whole android node once. onCancelled is empty, so a cancelled read leaves
        // record null and the wait below keeps polling.
        FirebaseDatabase.getInstance().getReference("android").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                record.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestBackend.await(() -> record.get() != null);
        // A null value means the node holds no data, so no purchase was written to the database.
        assertNull(record.get().getValue());
    }

    private static int recordWorks(Activity activity) throws Exception {
        // Blocks on the future of work infos tagged with SuccessBillingWorker's class name and
        // returns how many exist in any state.
        return WorkManager.getInstance(activity).getWorkInfosByTag(SuccessBillingWorker.class.getName()).get().size();
    }

    private static String pageText(PremiumActivity activity, int page) {
        // Casts the pager's adapter to FragmentPagerAdapter and reads tv_description from the
        // page's fragment; getView() is null if that fragment has not been laid out.
        Fragment fragment = ((androidx.fragment.app.FragmentPagerAdapter)
                ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(page);
        return ((TextView) fragment.getView().findViewById(R.id.tv_description)).getText().toString();
    }

    private static String tapLink(Activity activity, int id) {
        TextView link = activity.findViewById(id);
        Spanned text = (Spanned) link.getText();
        // Fires the first ClickableSpan directly, as a tap would. getNextStartedActivity consumes
        // the intent, so a second call sees only the next tap's intent.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    /**
     * Ignores both callbacks, so nothing the manager reports about setup reaches the activity;
     * SKUs arrive only when the test calls querySkuDetails.
     */
    private static class NoSetupListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    }
}
