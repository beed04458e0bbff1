// Stand-in for Google Maps Android API (play-services-maps): UiSettings, the map's UI switches.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
