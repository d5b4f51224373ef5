/*
 * Shows one vehicle's geofences on a map: each row becomes a marker with a red circle of its
 * radius, and the camera zooms to fit them all. A child SupportMapFragment is created in onCreate;
 * when its map is ready the cursor loader starts, querying geofences whose alert_vehicle_id equals
 * the "emei" argument, narrowed by name when a search query is set. The markers list is filled in
 * cursor order, so a marker's index is its row, which onInfoWindowClick uses to open
 * AddGeofenceActivity on that geofence. Search callbacks store the query and restart the same
 * loader, which redraws the map.
 */
package sylavia.babycabs.core.ui.geofence;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.utils.UIUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GeoFenceFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OnMapReadyCallback, SearchView.OnQueryTextListener, View.OnClickListener, GoogleMap.OnInfoWindowClickListener {
    /**
     * Tag of the child map fragment placed in geo_fence_map_frame.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    private GoogleMap googleMap = null;
    /**
     * The loader's latest cursor, kept so onInfoWindowClick can look up the tapped marker's row.
     */
    private Cursor mCursor;
    /**
     * Search text; null or empty means all geofences of the vehicle.
     */
    private String mQuery;
    /**
     * Top map padding in pixels, taken from the action bar size in onCreate.
     */
    private int mActionBarHeight = 0;
    /**
     * Markers in the order of the cursor rows that made them; cleared on each reload.
     */
    private ArrayList<Marker> markers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager childFm = getChildFragmentManager();
        final SupportMapFragment supMap = SupportMapFragment.newInstance();
	// Map callbacks go to onMapReady, which is where loading starts.
	supMap.getMapAsync(this);
        FragmentTransaction ft = childFm.beginTransaction();
        ft.replace(R.id.geo_fence_map_frame, supMap, FRAGMENT_TAG);
        ft.addToBackStack(null);
        ft.commit();
        mActionBarHeight = UIUtils.calculateActionBarSize(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_geo_fence, container, false);
        rootView.findViewById(R.id.add_new_geofence).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            this.googleMap.setOnInfoWindowClickListener(this);
            // The padding shifts the map's controls and camera centre down by the action bar
            // height.
            googleMap.setPadding(0, mActionBarHeight, 0, 0);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // The my-location layer needs the location permission; without it the map shows none.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                googleMap.setMyLocationEnabled(true);
            // The loader starts only once the map exists, so onLoadFinished has a map to draw on.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_new_geofence) {
            // Opening without "geofence_id" makes the add screen create a new geofence; the name
            // and "emei" arguments pass through.
            Intent intent = new Intent(getActivity(), AddGeofenceActivity.class);
            intent.putExtra("name", getArguments().getString("name"));
            intent.putExtra("emei", getArguments().getString("emei"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both search callbacks re-run the query; returning false lets the SearchView carry on
        // with its own handling.
        mQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        mQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // indexOf gives the marker's row in mCursor; a marker not in the list gives -1,
        // moveToPosition fails and nothing opens.
        if (mCursor.moveToPosition(markers.indexOf(marker))) {
            Intent intent = new Intent(getActivity(), AddGeofenceActivity.class);
            intent.putExtra("name", getArguments().getString("name"));
            intent.putExtra("emei", getArguments().getString("emei"));
            // The row's geofence_id puts AddGeofenceActivity in edit mode.
            intent.putExtra("geofence_id", mCursor.getString(mCursor.getColumnIndex("geofence_id")));
            startActivity(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        String[] selectionArgs;
        // The search text is wrapped for a substring match, so "home" becomes "%home%"; both
        // branches limit rows to the vehicle in the "emei" argument.
        if (!TextUtils.isEmpty(mQuery)) {
            selection = "name LIKE ? AND alert_vehicle_id = ?";
            selectionArgs = new String[]{"%" + mQuery + "%", getArguments().getString("emei")};
        } else {
            selection = "alert_vehicle_id = ?";
            selectionArgs = new String[]{getArguments().getString("emei")};
        }
        return new CursorLoader(getActivity(), HpContract.HGeofence.CONTENT_URI, null, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result arriving without a map is ignored; otherwise old markers and circles are wiped
        // so each load redraws from scratch.
        if (data != null && googleMap != null) {
            googleMap.clear();
            markers.clear();
            mCursor = data;
            // This guard keeps an empty result from reaching builder.build(), which needs at least
            // one point; an empty result leaves the map cleared and the camera where it was.
            if (data.moveToFirst()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int i = 0;
                while (i < data.getCount()) {
                    data.moveToPosition(i);
                    MarkerOptions markerOptions = new MarkerOptions();
                    String title = data.getString(data.getColumnIndex("name"));
                    // Unnamed geofences are titled by their address.
                    if (TextUtils.isEmpty(title))
                        title = data.getString(data.getColumnIndex("google_address"));
                    markerOptions.title(title);
                    markerOptions.position(new LatLng(data.getDouble(data.getColumnIndex("latitude")), data.getDouble(data.getColumnIndex("longitude"))));
                    final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_session);
                    markerOptions.icon(icon);
                    Marker addedMarker = googleMap.addMarker(markerOptions);
                    markers.add(addedMarker);
                    // The circle radius comes from the row's radius column, in metres as the map
                    // library takes it.
                    googleMap.addCircle(new CircleOptions()
                            .center(addedMarker.getPosition())
                            .radius(data.getFloat(data.getColumnIndex("radius")))
                            .strokeColor(Color.RED));
                    // Every marker joins the bounds, so the camera fits all of them.
                    builder.include(addedMarker.getPosition());
                    i++;
                }
                LatLngBounds bounds = builder.build();
                int padding = 50; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.animateCamera(cu);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
