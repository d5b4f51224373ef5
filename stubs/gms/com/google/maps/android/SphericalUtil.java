// Stand-in for the maps utility library over Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalUtil {
    private SphericalUtil() {}

    /** Initial great-circle bearing from one point to another, in degrees east of north, in [-180, 180). */
    public static double computeHeading(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double heading = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return ((heading + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
