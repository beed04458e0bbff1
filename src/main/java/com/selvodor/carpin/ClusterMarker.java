/*
 * Adapts a MapUser to the clustering library's ClusterItem. Position and title are read from the
 * user on every call, so later changes to the user show up.
 */
package com.selvodor.carpin;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterMarker implements ClusterItem {

    private MapUser user;
    

    public ClusterMarker(MapUser user) {
        this.user = user;
    }

    public String getAvatarUrl() {
        return user.getAvatarUrl();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(user.getLat(), user.getLng());
    }

    @Override
    public String getTitle() {
        return user.getName();
    }

    @Override
    public String getSnippet() {
        // The snippet is always null, whatever the user's own snippet holds.
        return null;
    }
}
