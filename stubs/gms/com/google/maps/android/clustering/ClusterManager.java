// Stand-in for the maps utility library over Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps items and, on cluster(), shows each one as its own marker on the map (the stand-in does
 * no grouping), built by the renderer. Info-window clicks on those markers reach the item listener.
 */
public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> { void onClusterItemInfoWindowClick(T item); }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, T> shown = new IdentityHashMap<>();
    private ClusterRenderer<T> renderer;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) { this.renderer = renderer; }
    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) { itemInfoWindowClickListener = listener; }
    public void addItem(T item) { items.add(item); }

    /** Forgets the items; their markers stay until the next cluster(). */
    public void clearItems() { items.clear(); }

    /** Replaces the markers this manager showed with one marker per current item. */
    public void cluster() {
        for (Marker m : shown.keySet()) m.remove();
        shown.clear();
        for (T item : items) shown.put(map.addMarker(renderer.markerOptionsFor(item)), item);
    }

    /** No grouping, so a new zoom changes nothing. */
    @Override public void onCameraChange(CameraPosition position) {}
    @Override public boolean onMarkerClick(Marker marker) { return false; }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = shown.get(marker);
        if (item != null && itemInfoWindowClickListener != null) itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
    }
}
