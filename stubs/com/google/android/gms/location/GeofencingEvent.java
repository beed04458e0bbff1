// Stand-in for Play services location: GeofencingEvent, read from the intent the device sends to
// the PendingIntent of a fence when a transition happens. The EXTRA_ constants name what that
// intent carries, so a test can build one.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    /** int: an error code; absent (or -1) when the event is a transition. */
    public static final String EXTRA_ERROR_CODE = "gms_error_code";
    /** int: Geofence.GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT. */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    /** ArrayList&lt;String&gt;: the request ids of the fences that triggered. */
    public static final String EXTRA_TRIGGERING_GEOFENCE_IDS =
            "com.google.android.location.intent.extra.triggering_geofence_ids";
    /** Location: where the device was when the fences triggered. */
    public static final String EXTRA_TRIGGERING_LOCATION =
            "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences,
                            Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /**
     * Returns null for a null intent. The triggering fences carry their request id and the
     * event's transition; the intent does not carry their regions, which read as NaN.
     */
    @SuppressWarnings("deprecation")
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_TRIGGERING_GEOFENCE_IDS);
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) {
                geofences.add(new GeofenceRegion(id, Double.NaN, Double.NaN, Float.NaN, transition,
                        Geofence.NEVER_EXPIRE));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), transition, geofences,
                location);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** -1 when the intent carried no transition. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** Null when the intent carried no fences. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
