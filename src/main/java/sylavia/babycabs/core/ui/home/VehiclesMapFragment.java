/*
 * Shows the vehicles stored in the local provider as clustered Google Map markers, coloured by
 * status, and opens a detail screen when a marker's info window is tapped. A CursorLoader queries
 * the vehicle table, filtered by the search text when there is any. Each finished load is kept for
 * the tap lookup and rebuilds the cluster items. The refresh action restarts the loader and runs
 * LocationLoadTask, which fetches the latest status of each device by SOAP and writes it into the
 * provider through VehicleManager. The map object is held in a static field so that the static
 * map-type setters can reach it.
 */
package sylavia.babycabs.core.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.historytrack.MyClusterRenderer;
import sylavia.babycabs.core.ui.historytrack.MyItem;
import sylavia.babycabs.core.ui.vehicledetail.VehicleDetailActivity;
import sylavia.babycabs.core.utils.HUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as the map, the loader callback and the SearchView query listener at once. All three paths
 * end in restarting loader 0.
 */
public class VehiclesMapFragment extends SupportMapFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    /**
     * Static, so it is shared by every instance and holds the map of whichever instance was
     * attached or created last. The four map-type setters act on it.
     */
    protected static GoogleMap mGoogleMap;
    private Activity mActivity;
    private Cursor mCursor;
    private String mQuery = null;
    private LocationLoadTask locTask;
    private SharedPreferences settings;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private ClusterManager<MyItem> mClusterManager;
    private int markerCounter = 0;
    private MyItem clickedClusterItem;
    private Cluster<MyItem> clickedCluster;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The cluster manager takes camera, marker-click and info-window events from the map, so
        // marker grouping and taps go through it. mActivity is already set because onAttach runs
        // before onCreateView.
        mGoogleMap = getMap();
        mClusterManager = new ClusterManager<>(mActivity, mGoogleMap);
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setRenderer(new MyClusterRenderer(mActivity, mGoogleMap, mClusterManager));
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MyItem>() {
            @Override
            public void onClusterItemInfoWindowClick(final MyItem myItem) {
                // Scans the current cursor from the start and matches the tapped item by name. The
                // first row with that name wins, and if no row matches, nothing opens.
                for (mCursor.moveToPosition(-1); mCursor.moveToNext(); ) {
                    if (TextUtils.equals(myItem.getName(), mCursor.getString(mCursor.getColumnIndex("name")))) {
                        Intent intent = new Intent(mActivity, VehicleDetailActivity.class);
                        intent.putExtra("emei", mCursor.getString(mCursor.getColumnIndex("emei")));
                        intent.putExtra("name", mCursor.getString(mCursor.getColumnIndex("name")));
                        intent.putExtra("status", mCursor.getString(mCursor.getColumnIndex("status")));
                        startActivity(intent);
                        return;
                    }
                }
            }
        });
        return v;
    }

    public static void setMapSatellite() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public static void setMapNormal() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void setMapTerrain() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
    }

    public static void setMapHybrid() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader so the query is rebuilt with the current mQuery.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        // Reloads the local rows at once and starts the network fetch. The fetched rows are
        // written to the provider afterwards.
        if (id == R.id.action_refresh) {
            reloadData();
            refreshData();
        } else {
            ret = super.onOptionsItemSelected(item);

        }
        return ret;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mGoogleMap = getMap();

        // If containing activity is listener..
        if (mActivity instanceof BaseFragment.Listener) {
            ((BaseFragment.Listener)mActivity).onFragmentAttached(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // If containing activity is listener..
        if (mActivity instanceof BaseFragment.Listener) {
            ((BaseFragment.Listener) mActivity).onFragmentDetached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses the existing loader and its last result when one exists, rather than
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query;
        reloadData();

        // Returning false lets the SearchView run its default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mQuery = newText;
        reloadData();

        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Requeries when the fragment becomes visible, for example when its page is selected.
        if (isVisibleToUser)
            reloadData();
    }

    private void reloadData() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Rebuilds all cluster items from the cursor. A null cursor only clears the items, and nothing
     * happens before the cluster manager exists.
     */
    private void showMarkerOnMap (Cursor c) {

        if (mClusterManager != null) {
            mClusterManager.clearItems();
            if (c != null) {

                final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                boolean boundsReady = false;

                // The cursor is shared with the info-window handler, which moves it, so it is
                // rewound before each pass.
                c.moveToPosition(-1);
                while (c.moveToNext()) {

                    double lat = c.getDouble(c.getColumnIndex("latitude"));
                    double lon = c.getDouble(c.getColumnIndex("longitude"));

                    float hue = statusToHue(c.getString(c.getColumnIndex("status")));

                    String title = c.getString(c.getColumnIndex("name"));
                    String address = c.getString(c.getColumnIndex("address"));

                    String lastDate = c.getString(c.getColumnIndex("last_date"));

                    LatLng position = new LatLng(lat, lon);
                    bounds.include(position);
                    boundsReady = true;
                    MyItem item = new MyItem(position, hue, title, address, lastDate);
                    mClusterManager.addItem(item);

                }
                // LatLngBounds.Builder.build throws when no point was added, so the camera fit is
                // set up only after at least one row.
                if (boundsReady) {
                    // Fit all markers once the map has a size, then hand camera events back to the cluster manager
                    mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            // 150 is the padding in pixels kept between the fitted markers and the
                            // map edge. Restoring the cluster manager afterwards makes this fit
                            // run only once.
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
                            mGoogleMap.setOnCameraChangeListener(mClusterManager);
                        }
                    });
                }
                // Regroups the new items for the current zoom and redraws the markers.
                mClusterManager.cluster();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = null;
        String selectionArgs[] = null;

        // A non-empty query matches anywhere in the name. For example, "cab" becomes "%cab%" and
        // matches "Baby Cab 2", since SQLite LIKE ignores ASCII case. A null or empty query loads
        // every vehicle.
        if (!TextUtils.isEmpty(mQuery)) {
            selection = "name LIKE ? ";
            selectionArgs = new String[]{"%" + mQuery + "%"};
        }

        return new CursorLoader(mActivity,
                HpContract.Vehicle.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Kept so that the info-window tap can look up the full row for the tapped marker.
        mCursor = data;
        showMarkerOnMap(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // The loader's cursor is going away, so the markers built from it are removed.
        showMarkerOnMap(null);
    }

    protected void refreshData() {
        // Only one fetch runs at a time. Taps while a fetch is running are ignored.
        if (locTask == null ||  locTask.getStatus() == AsyncTask.Status.FINISHED) {
            locTask = new LocationLoadTask();
            locTask.execute();
        }
    }

    private class LocationLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            if (!HUtils.isConnectedToInternet(mActivity)) {
                return "No Internet Please try again.";
            } else {
                // Builds the device-details request from the account, user, partner and API ids
                // stored in preferences.
                SoapObject soapObj = SoapPacketBuilder.WS_GetDeviceDetailsSoapMsg(SharedPrefUtil.getAccountId(mActivity), SharedPrefUtil.getUserId(mActivity), SharedPrefUtil.getPartnerId(mActivity), SharedPrefUtil.getApiId(mActivity));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObj);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracking-service.example/HMOBService.asmx");
                try {
                    // call for web method
                    androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    JSONObject jsonObj = new JSONObject(response.toString());

                    // On "success", each entry of m_arr_lastDpStatusOfVehicles inside the
                    // m_o_dataForClient JSON string is inserted or updated by VehicleManager. On
                    // any other result, the server's error message is returned.
                    if (!jsonObj.isNull("m_s_result")) {
                        if (jsonObj.getString("m_s_result").equals("success")) {

                            JSONObject innerJsonObj = new JSONObject(jsonObj.getString("m_o_dataForClient"));
                            JSONArray jsonArr = innerJsonObj.getJSONArray("m_arr_lastDpStatusOfVehicles");
                            for (int i = 0; i < jsonArr.length(); i++){
                                JSONObject jsonVObj = jsonArr.getJSONObject(i);
                                VehicleManager.updateOrInsertFromHome(mActivity, jsonVObj);
                            }

                        }else {
                            return jsonObj.getString("m_s_errorMessage");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or parsing errors become a "FAIL: " string. The rows written before
                    // the error stay in the provider.
                    return "FAIL: " + e.getLocalizedMessage();
                }
                return "SUCCESS";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A cancelled task shows nothing. Otherwise any non-success result, whatever its
            // cause, shows the same no-internet toast.
            if (!isCancelled()) {
                if (!result.equals("SUCCESS")){
                    Toast.makeText(mActivity, "No Internet. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Maps a status to a marker hue in degrees: In_Motion is 120 (green), Dormant is 60 (yellow),
     * Stop is 0 (red), and any other status is 240 (blue).
     */
    private static float statusToHue(String status) {
        return status.equals("In_Motion") ? 120f : status.equals("Dormant") ? 60f : status.equals("Stop") ? 0f : 240f;
    }

}
