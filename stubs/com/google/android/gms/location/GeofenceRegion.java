// Part of the Play services location stand-in (not a public class): the Geofence that
// Geofence.Builder and GeofencingEvent produce.
package com.google.android.gms.location;

/**
 * Keeps a circular fence's values exactly as given; the expiration duration has no getter here and
 * shows up only in toString.
 */
final class GeofenceRegion implements Geofence {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    private final long expirationDuration;

    GeofenceRegion(String requestId, double latitude, double longitude, float radius,
                   int transitionTypes, long expirationDuration) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public float getRadius() {
        return radius;
    }

    @Override
    public int getTransitionTypes() {
        return transitionTypes;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " CIRCLE " + latitude + ", " + longitude + " " + radius
                + "m transitions:" + transitionTypes + " expires:" + expirationDuration + "]";
    }
}
