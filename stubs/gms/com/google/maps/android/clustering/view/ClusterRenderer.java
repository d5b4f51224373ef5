// Stand-in for the maps utility library over Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

/** What ClusterManager asks of a renderer in the stand-in: how to draw one item as a marker. */
public interface ClusterRenderer<T extends ClusterItem> {
    MarkerOptions markerOptionsFor(T item);
}
