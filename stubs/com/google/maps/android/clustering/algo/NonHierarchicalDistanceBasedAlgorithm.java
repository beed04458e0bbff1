// Stand-in for android-maps-utils: clustering.algo.NonHierarchicalDistanceBasedAlgorithm. Each
// item not yet taken starts a cluster at its own position and takes every free item that lies,
// on the screen at the given zoom, within a square of MAX_DISTANCE_AT_ZOOM dp around it.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    /** Side of the square, in dp at the current zoom, within which items join one cluster. */
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    private final Set<T> items = new LinkedHashSet<>();

    @Override
    public synchronized boolean addItem(T item) {
        return items.add(item);
    }

    @Override
    public synchronized void clearItems() {
        items.clear();
    }

    @Override
    public synchronized Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(float zoom) {
        // World is 256 dp wide at zoom 0 and doubles with each zoom level; points below are in
        // world widths, so the square's half side is:
        double halfSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256.0 / 2.0;
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        Set<T> taken = new HashSet<>();
        for (T candidate : items) {
            if (taken.contains(candidate)) {
                continue;
            }
            double[] centre = toWorldPoint(candidate.getPosition());
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            for (T item : items) {
                if (taken.contains(item)) {
                    continue;
                }
                double[] point = toWorldPoint(item.getPosition());
                if (Math.abs(point[0] - centre[0]) <= halfSpan
                        && Math.abs(point[1] - centre[1]) <= halfSpan) {
                    cluster.add(item);
                    taken.add(item);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    /** Spherical Mercator projection onto a world of width 1. */
    private static double[] toWorldPoint(LatLng latLng) {
        double x = latLng.longitude / 360.0 + 0.5;
        double sinY = Math.sin(Math.toRadians(latLng.latitude));
        sinY = Math.max(-0.9999, Math.min(0.9999, sinY));
        double y = 0.5 - Math.log((1 + sinY) / (1 - sinY)) / (4 * Math.PI);
        return new double[] {x, y};
    }
}
