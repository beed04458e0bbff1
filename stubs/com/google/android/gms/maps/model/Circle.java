// Stand-in for Google Maps Android API (play-services-maps): model.Circle, a circle on a
// GoogleMap (made by GoogleMap.addCircle).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<Circle> map;
    private final LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;

    /** A circle drawn from the options on a map that keeps its circles in the given collection. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("center must not be null.");
        }
        if (options.getRadius() < 0) {
            throw new IllegalArgumentException("radius must not be negative.");
        }
        this.map = map;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius must not be negative.");
        }
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
