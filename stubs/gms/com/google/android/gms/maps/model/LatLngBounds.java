// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

/** A latitude/longitude box; when west > east it crosses the 180th meridian. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Google Play services rejects a southwest latitude above the northeast one with
     * IllegalArgumentException, but this stub keeps any pair as given.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double west = southwest.longitude, east = northeast.longitude;
        if (west > east) east += 360.0;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, (west + east) / 2.0);
    }

    public boolean contains(LatLng p) {
        return southwest.latitude <= p.latitude && p.latitude <= northeast.latitude
                && inLongitude(southwest.longitude, northeast.longitude, p.longitude);
    }

    static boolean inLongitude(double west, double east, double lng) { return west <= east ? west <= lng && lng <= east : lng >= west || lng <= east; }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN, east = Double.NaN;

        public Builder include(LatLng p) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            double lng = p.longitude;
            if (Double.isNaN(west)) {
                west = east = lng;
            } else if (!inLongitude(west, east, lng)) {
                // widen on the side that adds less longitude
                double eastward = ((lng - east) % 360.0 + 360.0) % 360.0;
                double westward = ((west - lng) % 360.0 + 360.0) % 360.0;
                if (westward < eastward) west = lng; else east = lng;
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
