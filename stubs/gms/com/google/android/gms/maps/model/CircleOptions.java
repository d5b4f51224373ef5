// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int strokeColor = 0xff000000;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    /** Radius in metres. */
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions strokeColor(int color) { this.strokeColor = color; return this; }
}
