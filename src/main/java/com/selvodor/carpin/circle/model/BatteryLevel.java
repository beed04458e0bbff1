/*
 * Holds one battery level as a primitive int, so it can never be null.
 */
package com.selvodor.carpin.circle.model;

public class BatteryLevel {
    private int batteryLevel;

    public BatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
