/*
 * Mutable holder with no value-taking constructor, so each field keeps its default (null for the
 * strings, 0.0 for the coordinates) until a setter fills it.
 */
package com.selvodor.carpin.home.model;

/**
 * One arrival ("place_visit", with startedAt) or departure ("leave_place", with finishedAt). The
 * time not set stays null and is left out of the JSON.
 */
public class CirclePlaceHistory {
    private String type;
    private String startedAt;
    private String finishedAt;
    /**
     * Primitive double, so latitude and longitude can never be null; a value that is never set
     * reads as 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * Kept as a String, unlike the coordinates, so the caller's text passes through unparsed and
     * may be null.
     */
    private String highestSpeed;

    public String getFinishedAt() {
        return finishedAt;
    }

    public String getHighestSpeed() {
        return highestSpeed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getType() {
        return type;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public void setHighestSpeed(String highestSpeed) {
        this.highestSpeed = highestSpeed;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public void setType(String type) {
        this.type = type;
    }
}
