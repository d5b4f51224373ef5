// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker as added: a copy of its options at the time (callers reuse one MarkerOptions). */
public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float rotation;
    private final boolean draggable;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; owner is the map's marker list, which remove() leaves. */
    public Marker(MarkerOptions o, List<Marker> owner) {
        this.owner = owner;
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
        rotation = o.rotation;
        draggable = o.draggable;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }

    /** Stand-in read-back (null for the default marker). */
    public BitmapDescriptor getIcon() { return icon; }
    public float getRotation() { return rotation; }
    public boolean isDraggable() { return draggable; }
    public boolean isVisible() { return true; }
    public void showInfoWindow() { infoWindowShown = true; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void remove() { owner.remove(this); }
    @Override public String toString() { return "Marker{" + position + ", " + title + ", " + snippet + ", " + icon + "}"; }
}
