// Stand-in for the maps utility library over Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** A group of items shown as one marker. The stand-in ClusterManager never groups, so none is made. */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();
    Collection<T> getItems();
    int getSize();
}
