/*
 * Draws a vehicle's history track on the map it hosts, as a red line with one marker per point.
 * The map and the data arrive independently, through onMapReady and onReloadData. Whichever comes
 * second triggers showTrackOnMap, so drawing never starts before both exist. Each redraw clears
 * the map first, so a new response replaces the old track.
 */
package sylavia.babycabs.core.ui.historytrack;

import android.graphics.Color;
import android.os.Bundle;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.io.HistoryTrack;
import sylavia.babycabs.core.io.SoapResponse;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

public class HistoryTrackFragment extends SupportMapFragment implements com.google.android.gms.maps.OnMapReadyCallback {


    GoogleMap googleMap;
    SoapResponse soapResponse;
    private String displayName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
        // The arguments must be set before this runs; the activity supplies them from its intent.
        displayName = getArguments().getString("name");
    }

    public void onReloadData(SoapResponse soapResponse) {
        this.soapResponse = soapResponse;
        if (googleMap != null) {
            showTrackOnMap();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (soapResponse != null) {
            showTrackOnMap();
        }
    }

    /**
     * Nothing is drawn when the response or its point array is null.
     */
    private void showTrackOnMap() {
        if (soapResponse == null || soapResponse.vehicleInfo == null)
            return;

        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.RED);
        LatLng prev = null;
        for (HistoryTrack info : soapResponse.vehicleInfo) {
            LatLng latLng = new LatLng(info.Latitude, info.Longitude);
            polylineOptions.add(latLng);
            builder.include(latLng);
            googleMap.addPolyline(polylineOptions);

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_unnamed);
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(displayName + ", Speed:" + info.Speed);
            markerOptions.position(latLng);
            if (prev != null) {
                // The heading from the previous point to this one, in degrees clockwise from north
                // between -180 and 180, turns the icon to face the direction of travel; the first
                // point has no predecessor and keeps rotation 0.
                float angle = (float) SphericalUtil.computeHeading(prev, latLng);
                markerOptions.rotation(angle);
            }
            markerOptions.icon(icon);
            googleMap.addMarker(markerOptions);

            prev = latLng;
        }

        // LatLngBounds.Builder.build throws when no point was included, so the camera is moved
        // only for a non-empty track.
        if (soapResponse.vehicleInfo.length > 0) {
            googleMap.addPolyline(polylineOptions);

            LatLngBounds bounds = builder.build();
            int padding = 50; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.animateCamera(cu);
        }
    }
}
