/*
 * Holds one integer notify setting given at construction. The getter returns that raw int and the
 * setter replaces it.
 */
package com.selvodor.carpin.circle.model;

public class SettingsUpdating {
    private int willNotify;

    public SettingsUpdating(int willNotify) {
        this.willNotify = willNotify;
    }

    public int isWillNotify() {
        return willNotify;
    }

    public void setWillNotify(int willNotify) {
        this.willNotify = willNotify;
    }
}
