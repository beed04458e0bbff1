/*
 * Mutable pair of a name and a radius in meters; the radius is a primitive double, so unlike the
 * String radius in the response models it is never null.
 */
package com.selvodor.carpin.places.model;

public class PlaceDetailAttribute {
    private String name;
    private double radiusInMeters;

    public PlaceDetailAttribute(String name, double radiusInMeters) {
        this.name = name;
        this.radiusInMeters = radiusInMeters;
    }

    public String getName() {
        return name;
    }

    public double getRadiusInMeters() {
        return radiusInMeters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadiusInMeters(double radiusInMeters) {
        this.radiusInMeters = radiusInMeters;
    }
}
