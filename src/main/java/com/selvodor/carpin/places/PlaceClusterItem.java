/*
 * Wraps a PlaceInfo as a map ClusterItem, passing its position, title and snippet through
 * unchanged and adding the icon resource id that PlaceMarkerRenderer draws.
 */
package com.selvodor.carpin.places;

import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

public class PlaceClusterItem implements ClusterItem {

    /**
     * Every getter reads from this object when called.
     */
    private PlaceInfo info;

    public PlaceClusterItem(PlaceInfo content) {
        this.info = content;
    }

    public int getIconResId() {
        return info.getIconResId();
    }

    @Override
    public LatLng getPosition() {
        return info.getPosition();
    }

    @Override
    public String getSnippet() {
        return info.getSnippet();
    }

    @Override
    public String getTitle() {
        return info.getTitle();
    }
}
