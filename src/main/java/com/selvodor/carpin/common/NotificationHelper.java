package com.selvodor.carpin.common;

import android.content.Context;
import android.location.Location;

import com.selvodor.carpin.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Texts of the location service's notification (LocationUpdatesService). Chat notifications are
 * ChatNotificationHelper's.
 */
public class NotificationHelper {

    /**
     * The fix as "(latitude, longitude)", or a fixed text while there is none yet.
     */
    public static String getLocationText(Location location) {
        if (location == null) {
            return "Unknown location";
        }
        return "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    /**
     * "Location updated: " and the current date and time.
     */
    public static String getLocationTitle(Context context) {
        return context.getString(R.string.location_updated, DateFormat.getDateTimeInstance().format(new Date()));
    }
}
