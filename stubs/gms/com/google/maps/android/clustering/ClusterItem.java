// Stand-in for the maps utility library over Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
