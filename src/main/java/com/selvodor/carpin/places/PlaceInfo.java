package com.selvodor.carpin.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * One place as drawn on a map: its centre, marker title and snippet, and the icon resource the
 * marker shows. PlaceClusterItem reads it.
 */
public class PlaceInfo {

    private LatLng position;
    private String title;
    private String snippet;
    private int iconResId;

    public PlaceInfo(LatLng position, String title, String snippet, int iconResId) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }
}
