// Stand-in for the Google Places SDK: model.RectangularBounds, an area results are biased to.
// The Geocoder that the stand-in hands on to takes no bias, so the corners are not kept.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {

    private RectangularBounds() {
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds();
    }
}
