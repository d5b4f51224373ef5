// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

/** Remembers the drawable resource id (0 for none) or the default marker's hue (NaN for none). */
public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public int getResourceId() { return resourceId; }
    public float getHue() { return hue; }
}
