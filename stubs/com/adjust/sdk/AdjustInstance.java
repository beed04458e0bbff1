// Stand-in for the Adjust SDK's AdjustInstance. No attribution server is reachable and no install
// referrer is read, so an install carries no campaign and is attributed as organic (network
// "Organic"). The device id and attribution are kept in the app's preferences; the listener hears
// the attribution once, when it is first made, on the main looper.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class AdjustInstance {
    private static final String TAG = "Adjust";

    private AdjustAttribution attribution;

    AdjustInstance() {
    }

    public void onCreate(AdjustConfig config) {
        SharedPreferences prefs = config.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        String adid = prefs.getString("adid", null);
        if (adid != null) {
            attribution = new AdjustAttribution();
            attribution.adid = adid;
            attribution.trackerName = prefs.getString("trackerName", null);
            attribution.network = prefs.getString("network", null);
            return;
        }
        // First start of this install: no campaign, so organic.
        attribution = new AdjustAttribution();
        attribution.adid = UUID.randomUUID().toString().replace("-", "");
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        prefs.edit().putString("adid", attribution.adid)
                .putString("trackerName", attribution.trackerName)
                .putString("network", attribution.network).apply();
        Log.i(TAG, "App " + config.appToken + " (" + config.environment + "): install attributed "
                + attribution.network);
        OnAttributionChangedListener listener = config.onAttributionChangedListener;
        if (listener != null) {
            AdjustAttribution made = attribution;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionChanged(made));
        }
    }

    /** Session tracking has no server to go to: the app's foreground time is only logged. */
    public void onResume() {
        Log.d(TAG, "Session resumed");
    }

    public void onPause() {
        Log.d(TAG, "Session paused");
    }

    /** The device id; null before onCreate. */
    public String getAdid() {
        return attribution == null ? null : attribution.adid;
    }

    /** The install's attribution; null before onCreate. */
    public AdjustAttribution getAttribution() {
        return attribution;
    }
}
