// Stand-in for android-maps-utils: clustering.view.ClusterRenderer, which puts clusters on the map.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /** Replaces what the renderer has drawn with the given clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** Takes everything the renderer has drawn off the map. */
    void onRemove();
}
