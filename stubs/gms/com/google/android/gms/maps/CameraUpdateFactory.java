// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Centres on the box; the stand-in has no screen size to fit a zoom to, so the zoom stays. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingPx) { return new CameraUpdate(null, bounds, Float.NaN); }
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(target, null, zoom); }
    public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(target, null, Float.NaN); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, null, zoom); }
}
