// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.*;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps what it is given for a run to read back and offers a user's
 * gestures. Camera moves apply at once; as on the real map, the camera-change event is delivered
 * later through the main looper, to the listener set by then.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Context context;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChange;
    private OnMarkerClickListener onMarkerClick;
    private OnInfoWindowClickListener onInfoWindowClick;
    private OnMarkerDragListener onMarkerDrag;
    private OnMapLongClickListener onMapLongClick;

    GoogleMap() {}
    void attach(Context context) { this.context = context; }
    void post(Runnable r) { mainHandler.post(r); }

    public Marker addMarker(MarkerOptions options) { return add(markers, new Marker(options, markers)); }
    public Polyline addPolyline(PolylineOptions options) { return add(polylines, new Polyline(options)); }
    public Circle addCircle(CircleOptions options) { return add(circles, new Circle(options)); }
    private static <T> T add(List<T> list, T item) { list.add(item); return item; }

    public void clear() { markers.clear(); polylines.clear(); circles.clear(); }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    void cameraChanged() {
        final CameraPosition now = camera;
        post(() -> { if (onCameraChange != null) onCameraChange.onCameraChange(now); });
    }

    public CameraPosition getCameraPosition() { return camera; }
    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setPadding(int left, int top, int right, int bottom) { padding = new int[] {left, top, right, bottom}; }
    /** Stand-in read-back: {left, top, right, bottom}. */
    public int[] getPadding() { return padding.clone(); }

    /** As on the real map, enabling it without a location permission throws SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context != null
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { onCameraChange = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClick = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClick = listener; }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { onMarkerDrag = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { onMapLongClick = listener; }

    // ---- stand-in read-back ----

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Circle> getCircles() { return new ArrayList<>(circles); }

    // ---- stand-in user gestures ----

    /** A tap; unless the listener takes it (returns true), the map centres on the marker and opens its info window. */
    public boolean clickMarker(Marker marker) {
        boolean taken = onMarkerClick != null && onMarkerClick.onMarkerClick(marker);
        if (!taken) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
        return taken;
    }

    public void clickInfoWindow(Marker marker) { if (onInfoWindowClick != null) onInfoWindowClick.onInfoWindowClick(marker); }
    public void longClick(LatLng point) { if (onMapLongClick != null) onMapLongClick.onMapLongClick(point); }

    /** Drags a draggable marker to a new place; false (nothing moves) if it is not draggable. */
    public boolean dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable()) return false;
        if (onMarkerDrag != null) onMarkerDrag.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (onMarkerDrag != null) {
            onMarkerDrag.onMarkerDrag(marker);
            onMarkerDrag.onMarkerDragEnd(marker);
        }
        return true;
    }
}
