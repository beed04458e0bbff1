// Stand-in for the OneSignal SDK (3.x API, class OneSignal): init builder, push handlers and the
// subscription observer. init() subscribes the device with a generated id (kept in the app's
// preferences); observers hear each subscription change once. There is no push service here:
// receiveNotification/openNotification deliver a push to the handlers the way the service would.
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneSignal {

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** What happens to a push that arrives while the app is in focus. */
    public enum OSInFocusDisplayOption { None, Notification }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;
        private OSInFocusDisplayOption inFocusDisplay = OSInFocusDisplayOption.Notification;
        private boolean unsubscribeWhenDisabled;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplay = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static final String PREFS = "OneSignal";
    private static Builder settings;
    private static int resumedActivities;
    private static OSSubscriptionState current = new OSSubscriptionState(false, null);
    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static void init(Builder builder) {
        boolean newProcess = settings == null || settings.context != builder.context;
        settings = builder;
        if (newProcess) {
            // A new application (a new process, or a new test) starts from nothing.
            observers.clear();
            resumedActivities = 0;
            current = new OSSubscriptionState(false, null);
            if (builder.context instanceof Application) {
                ((Application) builder.context).registerActivityLifecycleCallbacks(new FocusTracker());
            }
        }
        new Handler(Looper.getMainLooper()).post(OneSignal::subscribe);
    }

    /** Gives the device its id (the same on every start) and subscribes it. */
    private static void subscribe() {
        SharedPreferences prefs = prefs();
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        NotificationManager manager = settings.context.getSystemService(NotificationManager.class);
        boolean allowed = !settings.unsubscribeWhenDisabled || manager == null || manager.areNotificationsEnabled();
        current = new OSSubscriptionState(allowed, userId);
        fireSubscriptionChange();
    }

    /** A new observer also hears a change that no observer has heard yet. */
    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.add(observer);
        new Handler(Looper.getMainLooper()).post(OneSignal::fireSubscriptionChange);
    }

    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
        observers.remove(observer);
    }

    private static void fireSubscriptionChange() {
        if (settings == null || observers.isEmpty()) return;
        SharedPreferences prefs = prefs();
        OSSubscriptionState last = new OSSubscriptionState(
                prefs.getBoolean("lastSubscribed", false), prefs.getString("lastUserId", null));
        if (last.getSubscribed() == current.getSubscribed()
                && String.valueOf(last.getUserId()).equals(String.valueOf(current.getUserId()))) {
            return;
        }
        prefs.edit().putBoolean("lastSubscribed", current.getSubscribed())
                .putString("lastUserId", current.getUserId()).apply();
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(last, current);
        for (OSSubscriptionObserver observer : new ArrayList<>(observers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }

    /**
     * Delivers a push as the push service would: it goes to the notification shade unless the app
     * is in focus with OSInFocusDisplayOption.None, and then to the received handler. For tests.
     */
    public static OSNotification receiveNotification(JSONObject additionalData, String body) {
        requireInit();
        OSNotification notification = new OSNotification();
        notification.payload = payload(additionalData, body);
        boolean inFocus = resumedActivities > 0;
        notification.shown = !inFocus || settings.inFocusDisplay != OSInFocusDisplayOption.None;
        if (notification.shown) {
            showInShade(body);
        }
        if (settings.receivedHandler != null) {
            settings.receivedHandler.notificationReceived(notification);
        }
        return notification;
    }

    /** Delivers the user's tap on a shown push to the opened handler. For tests. */
    public static void openNotification(JSONObject additionalData, String body) {
        requireInit();
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload(additionalData, body);
        result.notification.shown = true;
        if (settings.openedHandler != null) {
            settings.openedHandler.notificationOpened(result);
        }
    }

    private static void requireInit() {
        if (settings == null) {
            throw new IllegalStateException("OneSignal.startInit(context)...init() has not run");
        }
    }

    private static OSNotificationPayload payload(JSONObject additionalData, String body) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        payload.body = body;
        try {
            JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString());
            if (additionalData != null) custom.put("a", additionalData);
            payload.rawPayload = new JSONObject().put("alert", body).put("custom", custom.toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return payload;
    }

    @SuppressWarnings("deprecation") // Notification.Builder(Context) serves SDKs before 26
    private static void showInShade(String body) {
        Context context = settings.context;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        int icon = context.getApplicationInfo().icon != 0
                ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(
                    PREFS, "Push notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, PREFS);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(body)
                .setAutoCancel(true);
        manager.notify((int) (System.currentTimeMillis() & 0x7fffffff), builder.build());
    }

    private static SharedPreferences prefs() {
        return settings.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts resumed activities: the app is in focus while one is resumed. */
    private static final class FocusTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) { resumedActivities++; }
        @Override public void onActivityPaused(Activity activity) { resumedActivities = Math.max(0, resumedActivities - 1); }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
