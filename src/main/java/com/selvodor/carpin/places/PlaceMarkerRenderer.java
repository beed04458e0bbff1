/*
 * Draws each place on the map as a custom icon instead of the default pin. The constructor builds
 * one layout view and one IconGenerator, and every item shares them: before an item's marker is
 * created, that item's icon resource is put into the view and the view is snapshotted to a bitmap.
 * Each marker therefore gets its own image even though all items share one view. Clustering
 * decisions are left to the library defaults.
 */
package com.selvodor.carpin.places;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.selvodor.carpin.R;

public class PlaceMarkerRenderer extends DefaultClusterRenderer<PlaceClusterItem> {

    private ImageView iconView;
    private IconGenerator iconGenerator;

    public PlaceMarkerRenderer(Context context, GoogleMap map, ClusterManager<PlaceClusterItem> clusterManager) {
        super(context, map, clusterManager);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_place_marker, null);

        iconView = view.findViewById(R.id.iv_profile);

        iconGenerator = new IconGenerator(context);
        // A transparent background leaves only the inflated layout in the bitmap, without the
        // generator's default bubble frame.
        iconGenerator.setBackground(new ColorDrawable(Color.TRANSPARENT));
        iconGenerator.setContentView(view);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<PlaceClusterItem> cluster) {
        return super.shouldRenderAsCluster(cluster);
    }

    @Override
    protected void onBeforeClusterItemRendered(PlaceClusterItem item, MarkerOptions markerOptions) {

        iconView.setImageResource(item.getIconResId());

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        markerOptions.title(item.getTitle());
        // Centers the icon on the place's coordinates instead of the default bottom-center anchor.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.zIndex(1.0f);
    }
}
