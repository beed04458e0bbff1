/*
 * Request body for creating a place. The circle id, type, name, address, centre and radius are
 * given once to the constructor, and no setter changes them later. circleId has no getter, so only
 * field-based serialization sends it.
 */
package com.selvodor.carpin.places.model;

/**
 * placeType is the server's image type: 1 house, 2 work, 3 other, 4 school.
 */
public class PlaceCreation {
    private String circleId;
    /**
     * An int outside 1 to 4 is passed on unchanged; nothing here checks the range.
     */
    private int placeType;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * All fields are primitives or Strings set in the constructor. A radius of 0 is sent as 0 and
     * is not treated as missing.
     */
    private double radiusInMeters;

    public PlaceCreation(String circleId, int placeType, String name, String address, double latitude,
                         double longitude, double radiusInMeters) {
        this.circleId = circleId;
        this.placeType = placeType;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radiusInMeters = radiusInMeters;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getPlaceType() {
        return placeType;
    }

    public double getRadiusInMeters() {
        return radiusInMeters;
    }
}
