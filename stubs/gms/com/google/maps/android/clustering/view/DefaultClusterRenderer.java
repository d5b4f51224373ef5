// Stand-in for the maps utility library over Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/** Draws each item as a default marker at its position; subclasses dress it in onBeforeClusterItemRendered. */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {}

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {}

    @Override
    public MarkerOptions markerOptionsFor(T item) {
        MarkerOptions options = new MarkerOptions().position(item.getPosition());
        onBeforeClusterItemRendered(item, options);
        return options;
    }
}
