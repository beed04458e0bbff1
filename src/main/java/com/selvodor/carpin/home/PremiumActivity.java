/*
 * Paywall screen offering weekly, monthly and annual subscriptions. onCreate builds the
 * description pager, starts billing and wires the plan columns, purchase button, close icon and
 * policy links. A successful billing setup triggers querySkuDetails, which fills skuMap,
 * preselects the weekly plan and enables the purchase button. Until then, column taps do nothing;
 * afterwards each tap sets selectedSku and restyles all three columns, and the purchase button
 * passes selectedSku to BillingManager. A verified purchase or the close icon finishes the
 * activity, back presses are ignored, and a non-cancelable retention dialog is shown on creation.
 */
package com.selvodor.carpin.home;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.button.MaterialButton;
import com.selvodor.carpin.R;
import com.selvodor.carpin.billing.BillingManager;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class PremiumActivity extends AppCompatActivity implements View.OnClickListener,
        BillingManager.PurchaseListener {
    private List<SkuDetails> skuDetailsList;
    /**
     * Maps each SKU id to its details once billing answers; column taps look plans up here and get
     * null for any id the store did not return.
     */
    private HashMap<String, SkuDetails> skuMap = new HashMap<>();
    /**
     * The plan the purchase button buys; set to the weekly SKU when details first arrive.
     */
    private SkuDetails selectedSku;

    private View weekView;
    private View monthView;
    private View yearView;

    private MaterialButton purchaseButton;

    private ImageView closeButton;

    private TextView weekHeader;
    private TextView monthHeader;
    private TextView yearHeader;

    private TextView weekDescription;
    private TextView monthDescription;
    private TextView yearDescription;

    private TextView yearPriceDiscount;

    private TextView tosLink;
    private TextView privacyLink;

    /**
     * Chooses the purchase button label in the set*Active methods: false shows the plain continue
     * text, true shows a label specific to the plan.
     */
    private boolean trialAvailable;

    private BillingManager billingManager;

    private RetentionDialogFragment discountDialog;

    private ObjectAnimator animator;


    /**
     * Highlights the weekly column and relabels the button; onClick pairs it with the other two
     * inactive setters so exactly one column looks selected.
     */
    private void setWeekActive() {
        weekView.setBackgroundResource(R.drawable.bg_premium_column_white);
        weekHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumHeaderActive));
        weekDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionActive));
        if (!trialAvailable) {
            purchaseButton.setText(getString(R.string.text_continue));
        } else {
            purchaseButton.setText(getString(R.string.try_trial));
        }
    }

    private void setWeekInactive() {
        weekView.setBackgroundResource(R.drawable.bg_premium_column_dark);
        weekHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumHeaderPassive));
        weekDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionPassive));
    }

    private void setMonthActive() {
        monthView.setBackgroundResource(R.drawable.bg_premium_column_white);
        monthHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumHeaderActive));
        monthDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionActive));
        if (!trialAvailable) {
            purchaseButton.setText(getString(R.string.text_continue));
        } else {
            purchaseButton.setText(getString(R.string.buy_monthly));
        }
    }

    private void setMonthInactive() {
        monthView.setBackgroundResource(R.drawable.bg_premium_column_dark);
        monthHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumHeaderPassive));
        monthDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionPassive));
    }

    private void setYearActive() {
        yearView.setBackgroundResource(R.drawable.bg_premium_column_white);
        yearHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumHeaderActive));
        yearDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionActive));
        yearPriceDiscount.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionActive));
        if (!trialAvailable) {
            purchaseButton.setText(getString(R.string.text_continue));
        } else {
            purchaseButton.setText(getString(R.string.buy_annual));
        }
    }

    /**
     * Unlike the other inactive setters, this also gives the discount label its own discount
     * color.
     */
    private void setYearInactive() {
        yearView.setBackgroundResource(R.drawable.bg_premium_column_dark);
        yearHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumHeaderPassive));
        yearDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumDescriptionPassive));
        yearPriceDiscount.setTextColor(ContextCompat.getColor(this, R.color.colorPremiumPriceDiscount));
    }

    /**
     * On an OK response with a list, every SKU is indexed by id, the weekly plan is preselected
     * and the button enabled, which unlocks the column selection in onClick. On failure the button
     * only changes its label to a retry text.
     */
    private void querySkuDetails() {
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    PremiumActivity.this.skuDetailsList = skuDetailsList;

                    String skuListInfo = "billing skuDetailsList size: " + skuDetailsList.size();
                    for (SkuDetails sku : skuDetailsList) {
                        String skuInfo = "billing Got a SKU: " + sku;
                        String skuName = "billing getSku: " + sku.getSku();
                        skuMap.put(sku.getSku(), sku);
                    }

                    selectedSku = skuMap.get("com.selvodor.carpin.subs_week");


                    setPurchaseEnabled(true);
                } else {
                    String errorMessage = "prepare billing failed: " + billingResult.getResponseCode();
                    purchaseButton.setText(getString(R.string.try_again));
                }
            }
        };

        billingManager.querySkuDetails(skuIds, listener);
    }

    /**
     * The button's enabled state doubles as the sign that SKU details have loaded.
     */
    private boolean isPurchaseEnabled() {
        return purchaseButton.isEnabled();
    }

    private void setPurchaseEnabled(boolean enabled) {
        purchaseButton.setEnabled(enabled);
    }


    /* Immersive mode: lays the content out behind the system bars
     * and hides the navigation bar. */
    private void enableFullscreen() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations; the IMMERSIVE
        // flag keeps bars that a swipe reveals until they are hidden again.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(uiOptions);

    }

    /**
     * Product ids for the details query; onCreate fills them before setupBilling, so all three are
     * present by the time setup can succeed.
     */
    private List<String> skuIds = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Three fixed description pages in a ViewPager, with the dot indicator sized from the adapter
     * and kept on the selected page.
     */
    private void setupPager() {
        ViewPager viewPager = findViewById(R.id.view_pager);

        PremiumDescriptionFragment descriptionOneFragment = PremiumDescriptionFragment.newInstance(R.string.premium_description_one);
        PremiumDescriptionFragment descriptionTwoFragment = PremiumDescriptionFragment.newInstance(R.string.premium_description_two);
        PremiumDescriptionFragment descriptionThreeFragment = PremiumDescriptionFragment.newInstance(R.string.premium_description_three);

        PremiumPagerAdapter adapter = new PremiumPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(descriptionOneFragment);
        adapter.addFragment(descriptionTwoFragment);
        adapter.addFragment(descriptionThreeFragment);
        viewPager.setAdapter(adapter);

        final PageIndicatorView indicator = findViewById(R.id.vp_indicator);
        indicator.setCount(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                indicator.setSelection(i);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Only an OK setup result leads on to querySkuDetails; other codes and a disconnect change
     * nothing on screen.
     */
    private void setupBilling() {
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    String message = "onBillingSetupFinished with success responseCode: " + billingResult.getResponseCode();

                    querySkuDetails();


                } else {
                    String errorMessage = "onBillingSetupFinished with error responseCode: " + billingResult.getResponseCode();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        };

        billingManager = new BillingManager(this, listener);
        // Registers this activity for purchase callbacks such as onPurchaseVerified.
        billingManager.setListener(this);
    }


    /**
     * Billing manager's listener.
     */
    @Override
    public void onPurchaseVerified() {

        finish();
    }

    /**
     * Column taps are ignored until SKU details load; each chosen column sets selectedSku, then
     * styles itself active and the other two inactive.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.view_premium_week:
                if (isPurchaseEnabled()) {
                    selectedSku = skuMap.get("com.selvodor.carpin.subs_week");
                    setWeekActive();
                    setMonthInactive();
                    setYearInactive();
                }
                break;

            case R.id.view_premium_month:
                if (isPurchaseEnabled()) {
                    selectedSku = skuMap.get("com.selvodor.carpin.subs_month");
                    setMonthActive();
                    setWeekInactive();
                    setYearInactive();
                }
                break;

            case R.id.view_premium_year:
                if (isPurchaseEnabled()) {
                    selectedSku = skuMap.get("com.selvodor.carpin.subs_annual");
                    setYearActive();
                    setWeekInactive();
                    setMonthInactive();
                }
                break;

            case R.id.btn_premium:
                // Starts the store purchase for whichever plan selectedSku holds.
                billingManager.launchBillingFlow(selectedSku);
                break;

            case R.id.iv_close:
                finish();
                break;
        }
    }

    /**
     * Serves a fixed fragment list; the fragments are added before setAdapter, since getCount
     * reads the list size.
     */
    private class PremiumPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public PremiumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first because enableFullscreen, setupPager and the view lookups below
        // depend on it.
        setContentView(R.layout.activity_premium);

        enableFullscreen();

        setupPager();

        skuIds.add("com.selvodor.carpin.subs_week");
        skuIds.add("com.selvodor.carpin.subs_month");
        skuIds.add("com.selvodor.carpin.subs_annual");

        setupBilling();

        weekView = findViewById(R.id.view_premium_week);
        monthView = findViewById(R.id.view_premium_month);
        yearView = findViewById(R.id.view_premium_year);
        purchaseButton = findViewById(R.id.btn_premium);
        closeButton = findViewById(R.id.iv_close);

        weekHeader = findViewById(R.id.tv_week_header);
        monthHeader = findViewById(R.id.tv_month_header);
        yearHeader = findViewById(R.id.tv_year_header);

        weekDescription = findViewById(R.id.tv_week_description);
        monthDescription = findViewById(R.id.tv_month_description);
        yearDescription = findViewById(R.id.tv_year_description);

        TextView monthPrice = findViewById(R.id.tv_month_price);
        TextView yearPrice = findViewById(R.id.tv_year_price);

        yearPriceDiscount = findViewById(R.id.tv_year_price_discount);


        weekView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        yearView.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        privacyLink = findViewById(R.id.tv_privacy_link);
        tosLink = findViewById(R.id.tv_tos_link);

        Spannable spannablePrivacyLink = new SpannableString(getString(R.string.privacy_url));

        // The span covers the whole URL text and opens it in a Custom Tab; updateDrawState drops
        // the underline and applies the hyperlink color.
        spannablePrivacyLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = getString(R.string.privacy_url);

                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(PremiumActivity.this, Uri.parse(url));

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorHyperlink));
            }
        }, 0, spannablePrivacyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyLink.setText(spannablePrivacyLink);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the text would not
        // react.
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Transparent, so tapping the link shows no highlight.
        privacyLink.setHighlightColor(Color.TRANSPARENT);

        Spannable spannableToS = new SpannableString(getString(R.string.tos_url));

        spannableToS.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = getString(R.string.tos_url);
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(PremiumActivity.this, Uri.parse(url));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorHyperlink));
            }
        }, 0, spannableToS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tosLink.setText(spannableToS);
        tosLink.setMovementMethod(LinkMovementMethod.getInstance());
        tosLink.setHighlightColor(Color.TRANSPARENT);

        // Shown over the paywall each time the activity is created; with cancelable false, back
        // and outside taps do not dismiss it.
        discountDialog = new RetentionDialogFragment();
        discountDialog.setCancelable(false);
        discountDialog.show(getSupportFragmentManager(), discountDialog.getTag());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the billing connection opened in setupBilling, then clears subscriptions and pauses
        // the animator if one is running.
        if (billingManager != null) {
            billingManager.endConnection();
        }

        disposables.clear();

        if (animator != null && animator.isRunning()) {
            animator.pause();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Back presses are swallowed because super is not called, so the user leaves only through the
     * close icon or a verified purchase.
     */
    @Override
    public void onBackPressed() {

    }
}
