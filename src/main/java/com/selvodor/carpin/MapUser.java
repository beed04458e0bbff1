/*
 * Holds a user's map data: identity, name, snippet, avatar URL, position, battery level and an
 * addedAt value, all mutable through setters. @Keep stops code shrinking from renaming or
 * stripping the members. ClusterMarker reads the position, name and avatar from it.
 */
package com.selvodor.carpin;

import androidx.annotation.Keep;

@Keep
public class MapUser {

    private String uuid;
    private String name;
    private String snippet;
    private String avatarUrl;
    private double lat;
    private double lng;
    private double batteryLevel;
    /**
     * No constructor sets this field, so it stays 0.0 until setAddedAt is called.
     */
    private double addedAt;

    /**
     * Leaves lat, lng and batteryLevel at 0.0, so a ClusterMarker for such a user sits at latitude
     * 0, longitude 0 until setLat and setLng are called.
     */
    public MapUser(String uuid, String name, String snippet, String avatarUrl) {
        this.uuid = uuid;
        this.name = name;
        this.snippet = snippet;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Sets every field except addedAt.
     */
    public MapUser(String uuid, String name, String snippet, String avatarUrl, double lat, double lng, double batteryLevel) {
        this.uuid = uuid;
        this.name = name;
        this.snippet = snippet;
        this.avatarUrl = avatarUrl;
        this.lat = lat;
        this.lng = lng;
        this.batteryLevel = batteryLevel;
    }

    public double getAddedAt() {
        return addedAt;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAddedAt(double addedAt) {
        this.addedAt = addedAt;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
