/*
 * Runs a full-screen subscription screen that plays a splash video, links to the privacy policy
 * and terms, and starts the purchase flow. onCreate connects BillingManager. A successful setup
 * triggers querySkuDetails, which shows the price and then calls loadInitialData. That zips the
 * purchase history with the Adjust network into a UserStatus, and applyUserStatus uses it to
 * change the buttons or close the screen. Purchase taps do nothing until both a SKU and a status
 * exist. Player setup and release depend on the API level, in either the start/stop or the
 * resume/pause callbacks.
 */
package com.selvodor.carpin.home;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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

import androidx.appcompat.app.AppCompatActivity;

import androidx.browser.customtabs.CustomTabsIntent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.selvodor.carpin.R;
import com.selvodor.carpin.billing.BillingManager;
import com.selvodor.carpin.common.AnalyticsLogger;
import com.selvodor.carpin.common.PreferenceStore;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PremiumTwoActivity extends AppCompatActivity implements BillingManager.PurchaseListener {
    /**
     * This stays null until a SKU details reply succeeds and holds at least one entry. Until then
     * both purchase taps do nothing and ORGANIC_FREE leaves the button label unchanged.
     */
    private SkuDetails selectedSku;
    private BillingManager billingManager;
    private List<String> skuIds = new ArrayList<>();
    /**
     * The status stream retries without end, so onDestroy must dispose it to stop further
     * applyUserStatus calls.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Each tracker keeps its own timer. stayTracker measures time on screen, splashTracker
     * measures time until the status is computed, and purchaseTracker measures time from a
     * purchase tap to a verified purchase.
     */
    private AnalyticsLogger clickTracker;
    private AnalyticsLogger stayTracker;
    private AnalyticsLogger purchaseTracker;
    private AnalyticsLogger splashTracker;
    private PlayerView playerView;
    private TextView privacyLinkView;
    private TextView tosLinkView;
    private TextView continueText;
    private TextView priceText;
    private ImageView continueImage;
    private ImageView closeImage;
    private SimpleExoPlayer player;
    private Player.DefaultEventListener playerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);
            if(playbackState == Player.STATE_ENDED){
                // Once the clip ends, the view is hidden and the player freed. A later onResume
                // sees player as null, shows the view again and plays the clip again.
                playerView.setVisibility(View.GONE);
                releasePlayer();
            }
        }
    };
    /**
     * Set on the first applyUserStatus call, and gates the purchase clicks together with
     * selectedSku.
     */
    private boolean statusLoaded = false;

    @Override
    public void onPurchaseVerified() {
        // Logs the time since purchaseTracker.startTimer() in the click handlers, then closes the
        // screen.
        purchaseTracker.logDuration("android_premium_purchase");
        finish();
    }

    /**
     * The empty body consumes back presses. The screen closes through the close icon, a premium
     * status or a verified purchase.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_two);
        hideSystemUi();

        // This one id is the whole request list sent by querySkuDetails.
        skuIds.add("com.mono.carpin.subs_week");
        setupBilling();

        clickTracker = new AnalyticsLogger(this);
        stayTracker = new AnalyticsLogger(this);
        purchaseTracker = new AnalyticsLogger(this);
        splashTracker = new AnalyticsLogger(this);

        // Timers start at creation, so durations count from onCreate.
        clickTracker.logPremiumPageView();
        stayTracker.startTimer();
        splashTracker.startTimer();

        playerView = findViewById(R.id.player_view);
        privacyLinkView = findViewById(R.id.tv_privacy_link);
        tosLinkView = findViewById(R.id.tv_tos_link);
        continueText = findViewById(R.id.tv_continue);
        priceText = findViewById(R.id.tv_premium_price);
        continueImage = findViewById(R.id.iv_continue);
        closeImage = findViewById(R.id.iv_close);
        closeImage.setOnClickListener(v -> finish());

        setupPurchaseClicks();

        // The visible link text is the URL string itself, made clickable over its whole length and
        // opened in a Custom Tab when tapped.
        SpannableString spannablePrivacyLink = new SpannableString(getString(R.string.privacy_url));
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = getString(R.string.privacy_url);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PremiumTwoActivity.this, Uri.parse(url));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link without an underline and in the hyperlink color instead of the
                // default link style.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorHyperlink));
            }
        };
        spannablePrivacyLink.setSpan(privacySpan, 0, spannablePrivacyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyLinkView.setText(spannablePrivacyLink);
        // LinkMovementMethod routes touches to the ClickableSpan, and the transparent highlight
        // hides the pressed-state background.
        privacyLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyLinkView.setHighlightColor(Color.TRANSPARENT);


        // Uses the same link setup as the privacy text, but for the terms URL.
        SpannableString spannableToS = new SpannableString(getString(R.string.tos_url));
        ClickableSpan tosSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = getString(R.string.tos_url);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(PremiumTwoActivity.this, Uri.parse(url));
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.colorHyperlink));
            }
        };
        spannableToS.setSpan(tosSpan, 0, spannableToS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tosLinkView.setText(spannableToS);
        tosLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        tosLinkView.setHighlightColor(Color.TRANSPARENT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the total time since onCreate.
        stayTracker.logDuration("android_premium_stay");
        if(billingManager != null){
            billingManager.endConnection();
        }
        // Disposing cancels a pending retry or debounce so that no status reaches a destroyed
        // activity.
        disposables.dispose();
        releasePlayer();
    }

    private void setupBilling() {
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Code 0 is the OK code. On any other code nothing more happens, so no price is
                // shown and the buttons stay inert.
                if(billingResult.getResponseCode() == 0){
                    String m = "onBillingSetupFinished with success responseCode: " + billingResult.getResponseCode();
                    querySkuDetails();
                }else{
                    String m = "onBillingSetupFinished with error responseCode: " + billingResult.getResponseCode();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        };

        // Registering this activity as listener is what routes a verified purchase to
        // onPurchaseVerified.
        billingManager = new BillingManager(this, billingClientStateListener);
        billingManager.setListener(this);
    }

    private void querySkuDetails() {
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    String m = "billing skuDetailsList size: " + skuDetailsList.size();
                    // With several entries the last one wins for both the price label and the
                    // purchase. With the single requested id, it is that one.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String detail = "billing Got a SKU: " + skuDetails;
                        detail = "billing getSku: " + skuDetails.getSku();
                        // The localized price from the SKU fills the placeholder of the price
                        // format string.
                        priceText.setText(String.format(getString(R.string.premium_description_price), skuDetails.getPrice()));
                        selectedSku = skuDetails;
                    }
                    // Status loading starts only after the SKU reply, so ORGANIC_FREE can already
                    // find selectedSku when it sets the price label.
                    loadInitialData();
                } else {
                    String m = "prepare billing failed: " + billingResult.getResponseCode();
                    // The label reads try-again, but tapping it does nothing, because selectedSku
                    // is still null and nothing queries again.
                    continueText.setText(getString(R.string.try_again));
                }
            }
        };

        billingManager.querySkuDetails(skuIds, skuDetailsResponseListener);
    }

    private void applyUserStatus(UserStatus userStatus){
        String m = "userStatusSource: " + userStatus;
        statusLoaded = true;
        // A non-organic free user gets no close icon and the plain continue label. An organic free
        // user keeps the close icon and sees the weekly price. Either premium status closes the
        // screen.
        if(userStatus == UserStatus.NON_ORGANIC_FREE){
            closeImage.setVisibility(View.GONE);
            continueText.setText(R.string.text_continue);
        }else if(userStatus == UserStatus.ORGANIC_FREE){
            closeImage.setVisibility(View.VISIBLE);
            if(selectedSku != null){
                continueText.setText(String.format(getString(R.string.premium_week_price), selectedSku.getPrice()));
            }
        }else if(userStatus == UserStatus.NON_ORGANIC_PREMIUM){
            finish();
        }else if(userStatus == UserStatus.ORGANIC_PREMIUM){
            finish();
        }else{
            // UNKNOWN falls here. loadInitialData never produces it, and this branch changes
            // nothing.
            String unexpected = "should not happen. userStatusSource: " + userStatus;
        }
    }

    /**
     * Combines the latest purchase with the install source into one UserStatus and delivers it on
     * the main thread.
     */
    private void loadInitialData() {
        InitialDataSource initialDataSource = new InitialDataSource(this);
        AdjustInstance adjustInstance = Adjust.getDefaultInstance();
        // zip fires once both sources have emitted, so a failed history query leaves the screen
        // without a status. Any error, such as one from reading the attribution, is followed one
        // second later by a new subscription to both sources, with no limit. debounce holds each
        // result for one second before it is delivered.
        disposables.add(Observable.zip(initialDataSource.fetchPurchases(billingManager),
                initialDataSource.fetchAttributionNetwork(adjustInstance),
                (sourcePurchases, sourceUserSource) -> {
                    String m = "adjust initialData purchase size:: " + sourcePurchases.size();
                    String source = "adjust initialData userSource: " + sourceUserSource;
                    // Logged on every computed result, so a retry that later succeeds logs the
                    // longer delay.
                    splashTracker.logDuration("android_splash");
                    if(sourcePurchases.size() > 0) {
                        // Only the last history record is checked, and it is treated as the
                        // current subscription.
                        boolean premiumActive = isPremiumActive(sourcePurchases.get(sourcePurchases.size()-1));
                        // Any network name other than "Organic" counts as non-organic. An empty
                        // history with "Organic" yields ORGANIC_FREE, and with any other name it
                        // yields NON_ORGANIC_FREE.
                        if(!sourceUserSource.equals("Organic")){
                            return premiumActive ? UserStatus.NON_ORGANIC_PREMIUM : UserStatus.NON_ORGANIC_FREE;
                        }else{
                            return premiumActive ? UserStatus.ORGANIC_PREMIUM : UserStatus.ORGANIC_FREE;
                        }
                    }else{
                        return !sourceUserSource.equals("Organic") ? UserStatus.NON_ORGANIC_FREE : UserStatus.ORGANIC_FREE;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .debounce(1000, TimeUnit.MILLISECONDS)
                .retryWhen(error -> error.delay(1000, TimeUnit.MILLISECONDS))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyUserStatus,
                error ->{
                    String s = "initialData error: " + error.getMessage();
        })
        );
    }

    private void startPlayer(){
        // The player is built only when absent. A new player is tied to the view, shown, set to
        // autoplay and set to play the clip once.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(new com.google.android.exoplayer2.DefaultRenderersFactory(this),
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(), new com.google.android.exoplayer2.DefaultLoadControl());
            playerView.setPlayer(player);
            playerView.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            // The listener hides the view and frees the player when playback ends.
            player.addListener(playerListener);
        }

        com.google.android.exoplayer2.source.MediaSource mediaSource = buildMediaSource(RawResourceDataSource.buildRawResourceUri(R.raw.carpin_splash_white));
        // Prepared on every call with resetPosition true, so the splash clip restarts from the
        // beginning even on an existing player.
        player.prepare(mediaSource, true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From API 24 an activity can stay visible while paused in multi-window mode, so the
        // player is freed on pause only at API 23 and below and on stop above that.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // At API 23 and below this always restarts the clip. Above that, onStart has normally
        // created the player already, so this path runs only after the clip ended and released it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            startPlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            startPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * This decides whether a record's subscription window is still open. The weekly ids allow
     * 907777 seconds (about 10.5 days), the monthly id 2629743 seconds (about 30.4 days) and the
     * annual id 31556926 seconds (about 365.2 days). Each known id also stores the outcome under
     * "premiumStatus", while an unknown id returns false without storing anything.
     */
    private boolean isPremiumActive(PurchaseHistoryRecord purchase) {
        // Both times are cut to whole seconds before the comparison.
        long purchaseTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(purchase.getPurchaseTime());
        long nowTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        // Only the first SKU of the record is looked at.
        if(purchase.getSkus().get(0).equals("com.selvodor.carpin.subs_week") || purchase.getSkus().get(0).equals("com.mono.carpin.subs_week")){
            // For example, a weekly purchase made 10 days ago gives 864000 seconds, which is not
            // past 907777, so it counts as active.
            if(nowTimeSeconds > purchaseTimeSeconds + 907777L){
                PreferenceStore.putBoolean(this, "premiumStatus", false);
                return false;
            }else{
                PreferenceStore.putBoolean(this, "premiumStatus", true);
                return true;
            }
        }else if(purchase.getSkus().get(0).equals("com.selvodor.carpin.subs_month")){
            if(nowTimeSeconds > purchaseTimeSeconds + 2629743L){
                PreferenceStore.putBoolean(this, "premiumStatus", false);
                return false;
            }else{
                PreferenceStore.putBoolean(this, "premiumStatus", true);
                return true;
            }
        }else if(purchase.getSkus().get(0).equals("com.selvodor.carpin.subs_annual")){
            if(nowTimeSeconds > purchaseTimeSeconds + 31556926L){
                PreferenceStore.putBoolean(this, "premiumStatus", false);
                return false;
            }else{
                PreferenceStore.putBoolean(this, "premiumStatus", true);
                return true;
            }
        }else{
            return false;
        }
    }

    private void hideSystemUi() {
        Window window = getWindow();
        // The layout extends under the system bars and the navigation bar is hidden. IMMERSIVE
        // keeps it hidden until the user swipes from the edge.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri) {
        // The user-agent argument only affects HTTP sources, and a raw resource URI is read from
        // the app package.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                "ua");
        return new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Both the text and the image start the same purchase flow, and both need a loaded status and
     * a SKU. A tap also starts the timer that onPurchaseVerified logs.
     */
    private void setupPurchaseClicks() {
        continueText.setOnClickListener(v -> {
            if(statusLoaded && selectedSku != null){
                if(selectedSku != null){
                    String m = "currentSKu: " + selectedSku.toString();
                    clickTracker.logPremiumButtonPressed();
                    purchaseTracker.startTimer();
                    billingManager.launchBillingFlow(selectedSku);
                }
            }
        });

        continueImage.setOnClickListener(v -> {
            if(statusLoaded && selectedSku != null){
                if(selectedSku != null){
                    clickTracker.logPremiumButtonPressed();
                    purchaseTracker.startTimer();
                    billingManager.launchBillingFlow(selectedSku);
                }
            }
        });


    }

    /**
     * The null check makes this safe to call from onPause, onStop, onDestroy and the
     * end-of-playback listener in any order. Setting player to null is what lets onResume and
     * startPlayer build a new player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }
}
