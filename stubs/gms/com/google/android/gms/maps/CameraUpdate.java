// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** What a camera move asks for: a target or a box to centre on, and/or a zoom (NaN keeps the zoom). */
public final class CameraUpdate {
    private final LatLng target;
    private final LatLngBounds bounds;
    private final float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition now) {
        LatLng to = bounds != null ? bounds.getCenter() : target != null ? target : now.target;
        return new CameraPosition(to, Float.isNaN(zoom) ? now.zoom : zoom);
    }
}
