/*
 * One location sample with its position, movement, battery and accuracy readings. It is built
 * either empty and then filled through setters, or all at once through the thirteen-argument
 * constructor. Only battery level, id, latitude, longitude and speed can change after
 * construction. altitudeChange, reportingFlow and touchingState have no getter, so only
 * field-based serialization such as Gson's carries them.
 */
package com.selvodor.carpin.home.model;

import androidx.annotation.Keep;

/**
 * One location fix. Gson carries it to the worker and the realtime database stores it through its
 * getters, which is why it has a no-argument constructor and a getter and setter for each field.
 */
@Keep
public class LocationModel {

    /**
     * Stored as a double. Only the constructor sets it; no setter changes it afterwards.
     */
    private double timeStamp;
    private double altitude;
    private double altitudeChange;
    private double bearing;
    private double batteryLevel;
    /**
     * reportingFlow and touchingState have neither getter nor setter, so a reader that goes
     * through getters never sees them.
     */
    private int reportingFlow;
    private int touchingState;
    private double accuracy;
    private double latitude;
    private double longitude;
    private double speed;
    private String id;
    private double verticalAccuracyMeters;

    /**
     * Leaves every number at 0 and id null, so a serializer can create the object before it fills
     * the fields.
     */
    public LocationModel() {
    }

    /**
     * The arguments follow the field order. Many neighbouring ones are doubles, so swapping two of
     * them, latitude and longitude for example, still compiles and silently stores wrong values.
     */
    public LocationModel(double timeStamp, double altitude, double altitudeChange, double bearing,
                         double batteryLevel, int reportingFlow, int touchingState, double accuracy,
                         double latitude, double longitude, double speed, String id,
                         double verticalAccuracyMeters) {
        this.timeStamp = timeStamp;
        this.altitude = altitude;
        this.altitudeChange = altitudeChange;
        this.bearing = bearing;
        this.batteryLevel = batteryLevel;
        this.reportingFlow = reportingFlow;
        this.touchingState = touchingState;
        this.accuracy = accuracy;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.id = id;
        this.verticalAccuracyMeters = verticalAccuracyMeters;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    public double getBearing() {
        return bearing;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getTimeStamp() {
        return timeStamp;
    }

    public double getVerticalAccuracyMeters() {
        return verticalAccuracyMeters;
    }

    public void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

}
