// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A polyline as added: a copy of its options at the time (callers keep adding to one PolylineOptions). */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean geodesic;

    public Polyline(PolylineOptions o) {
        points = Collections.unmodifiableList(new ArrayList<>(o.points));
        color = o.color;
        width = o.width;
        geodesic = o.geodesic;
    }

    public List<LatLng> getPoints() { return points; }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public boolean isGeodesic() { return geodesic; }
}
