/*
 * Sets up the app process. onCreate records the instance, starts OneSignal with handlers for
 * received and opened notifications and starts an analytics timer. It then configures RevenueCat
 * and Adjust, and Adjust's attribution callback stores the network in preferences, logs elapsed
 * time and forwards the attribution to RevenueCat. Static accessors read preference flags through
 * the stored instance, and organic and conversionReady are static, so a setter called on any
 * object changes what every object sees.
 */
package com.selvodor.carpin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.selvodor.carpin.chat.ChatActivity;
import com.selvodor.carpin.common.AnalyticsLogger;
import com.selvodor.carpin.common.ChatNotificationHelper;
import com.selvodor.carpin.common.PreferenceStore;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpinApplication extends MultiDexApplication {


    /**
     * Created in onCreate before initAdjust, because the attribution listener calls logDuration on
     * it, measured from the startTimer call made there.
     */
    private AnalyticsLogger analytics;

    // Static, so every CarpinApplication object (SplashScreen sets them on new ones) shares them.
    private static CarpinApplication instance;
    private static boolean organic;
    private static boolean conversionReady;

    /**
     * True once the install's attribution is known ("af_status", stored by the attribution
     * listener), so the splash need not wait for it.
     */
    public static boolean isSplashSeen() {
        // Returns false until onCreate sets instance, which the preference read uses as its
        // context.
        return instance != null && PreferenceStore.getString(instance, "af_status") != null;
    }

    /** The "premiumStatus" a purchase stores. */
    public static boolean isPremiumEnabled() {
        return instance != null && PreferenceStore.getBoolean(instance, "premiumStatus");
    }

    public boolean isOrganic() {
        return organic;
    }

    public void setOrganic(boolean organic) {
        CarpinApplication.organic = organic;
    }

    public boolean isConversionReady() {
        return conversionReady;
    }

    public void setConversionReady(boolean conversionReady) {
        CarpinApplication.conversionReady = conversionReady;
    }

    private class IncomingNotificationHandler implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification osNotification) {
            // getString throws JSONException when notifyType or fromId is missing. The exception
            // is only logged, fromId stays null, and the steps below still run.
            OSNotificationPayload notification = osNotification.payload;
            JSONObject data = notification.additionalData;
            String body = notification.body;

            String fromId = null;

            if (data != null) {
                try {
                    String notifyType = data.getString("notifyType");
                    if (notifyType != null) {

                        fromId = data.getString("fromId");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // shown is false when OneSignal did not display the notification itself, which
            // inFocusDisplaying None makes the case while the app is in focus. A local
            // notification is then built only if the isChatActivityForeground preference is false.
            if (!osNotification.shown) {

                boolean isAppInForeground = PreferenceStore.getBoolean(
                        getApplicationContext(),
                        "isChatActivityForeground"
                );

                if (!isAppInForeground) {
                    ChatNotificationHelper notificationHelper = new ChatNotificationHelper(getApplicationContext(), fromId);
                    notificationHelper.showChatNotification(body);
                }

            }



        }
    }

    private class OpenedNotificationHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult openResult) {
            // A "chat" type opens ChatActivity for the sender, passed as selectedUserId, and any
            // other type opens MainActivity. A payload without notifyType throws JSONException,
            // and nothing opens.
            OSNotificationPayload notification = openResult.notification.payload;
            JSONObject data = notification.additionalData;

            if (data != null) {
                try {
                    String notificationType = data.getString("notifyType");

                    if (notificationType.equals("chat")) {

                        String fromId = data.getString("fromId");

                        Intent intentNotification = new Intent(getApplicationContext(), ChatActivity.class);
                        // NEW_TASK is required to start an activity from the application context.
                        // REORDER_TO_FRONT brings an existing instance forward instead of stacking
                        // another.
                        intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intentNotification.putExtra("selectedUserId", fromId);
                        startActivity(intentNotification);

                    } else {

                        Intent intentNotification = new Intent(getApplicationContext(), MainActivity.class);
                        intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intentNotification);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Forwards every activity resume and pause to Adjust so it can track sessions.
     */
    private static final class AdjustActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        // don't need these callbacks
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }


    private void initRevenueCat() {
        // Runs before initAdjust, so Purchases is configured before the attribution listener
        // passes data to it.
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY");
    }


    private void initAdjust() {
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {

            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {

                // Logged under android_adjust, timed from the startTimer call in onCreate.
                analytics.logDuration("android_adjust");

                // SplashScreen waits for this value on a first launch.
                PreferenceStore.putString(getApplicationContext(), "af_status", attribution.network);

                // Any network other than exactly "Organic" sets isUserFromFacebook, whatever that
                // network is. An Organic result leaves any earlier value unchanged.
                if (!attribution.network.equals("Organic")) {

                    PreferenceStore.putBoolean(getApplicationContext(),
                            "isUserFromFacebook",
                            true);

                }

                // Every attribution field goes to RevenueCat in one map, and Adjust's own adid is
                // passed as the third argument.
                Map<String, String> attributionData = new HashMap<String, String>();
                attributionData.put("trackerToken", attribution.trackerToken);
                attributionData.put("trackerName", attribution.trackerName);
                attributionData.put("network", attribution.network);
                attributionData.put("campaign", attribution.campaign);
                attributionData.put("adgroup", attribution.adgroup);
                attributionData.put("creative", attribution.creative);
                attributionData.put("clickLabel", attribution.clickLabel);
                attributionData.put("adid", attribution.adid);
                Purchases.addAttributionData(attributionData, Purchases.AttributionNetwork.ADJUST, Adjust.getDefaultInstance().getAdid());


            }

        });

        Adjust.onCreate(config);

        // Registered after Adjust.onCreate, so resume and pause calls reach an initialised Adjust.
        this.registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static preference accessors work from here on.
        instance = this;

        // OneSignal Initialization
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationReceivedHandler(new IncomingNotificationHandler());
        builder.setNotificationOpenedHandler(new OpenedNotificationHandler());

        // With None, OneSignal shows nothing while the app is in focus, which leaves
        // IncomingNotificationHandler to decide whether to build a chat notification.
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);

        builder.unsubscribeWhenNotificationsAreDisabled(true);

        builder.init();

        analytics = new AnalyticsLogger(this);
        analytics.startTimer();




        initRevenueCat();
        initAdjust();


    }

}
