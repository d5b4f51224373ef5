// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_YELLOW = 60f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_BLUE = 240f;

    private BitmapDescriptorFactory() {}
    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId, Float.NaN); }

    /** The default (red) marker. */
    public static BitmapDescriptor defaultMarker() { return new BitmapDescriptor(0, HUE_RED); }
    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(0, hue); }
}
