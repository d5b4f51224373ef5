// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int strokeColor;

    public Circle(CircleOptions o) {
        center = o.center;
        radius = o.radius;
        strokeColor = o.strokeColor;
    }

    public LatLng getCenter() { return center; }
    /** Radius in metres. */
    public double getRadius() { return radius; }
    public int getStrokeColor() { return strokeColor; }
}
