/*
 * Holds a circle name, which is set only through the constructor.
 */
package com.selvodor.carpin.circle.model;

public class CircleUpdating {
    private String name;

    public CircleUpdating(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
