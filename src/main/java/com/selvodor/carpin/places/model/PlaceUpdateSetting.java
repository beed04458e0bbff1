package com.selvodor.carpin.places.model;

/**
 * Takes leave first, then arrival; each is 1 for on and 0 for off.
 */
public class PlaceUpdateSetting {
    private int notifyOnLeave;
    private int notifyOnArrival;

    public PlaceUpdateSetting(int notifyOnLeave, int notifyOnArrival) {
        this.notifyOnLeave = notifyOnLeave;
        this.notifyOnArrival = notifyOnArrival;
    }

    public int getNotifyOnArrival() {
        return notifyOnArrival;
    }

    public int getNotifyOnLeave() {
        return notifyOnLeave;
    }
}
