package sylavia.babycabs.core.ui.vehicledetail;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.utils.HUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Live position of one vehicle (extras "emei", "name", optional "status"). Each refresh asks the
 * server for the vehicle's last location through VehicleManager, which stores it as a row of the
 * vehicle, and pins it on the map; the next refresh follows on the auto-refresh period.
 */
public class VehicleDetailActivity extends BaseVehicleDetail implements OnMapReadyCallback {

    private GoogleMap mMap;
    private LocationTask mTask;
    private LatLng mPosition;
    private String mStatus;
    private String mSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        mStatus = getIntent().getStringExtra("status");
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mDisplayName);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected boolean isShowRefreshMenuItem() {
        return true;
    }

    /**
     * On each return to the screen, since onPause drops the pending auto refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // One request at a time; a refresh asked for meanwhile is dropped.
        if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mTask = new LocationTask();
            mTask.execute();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        showPosition();
    }

    private void showPosition() {
        if (mMap == null || mPosition == null) {
            return;
        }
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(mPosition).title(mDisplayName).snippet(mStatus)
                .icon(BitmapDescriptorFactory.fromResource(HUtils.getDrawableForMarker(mStatus, mSpeed))));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 15));
    }

    private class LocationTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            onRefreshingStateChanged(true);
        }

        /**
         * VehicleManager reads the emei and name from the vehicle's row and leaves the position
         * in its static lat/lon; status and speed come from the newest stored row.
         */
        @Override
        protected String doInBackground(Void... params) {
            Cursor c = vehicleRows();
            String result = c != null && c.moveToFirst()
                    ? VehicleManager.loadLocationFromServer(VehicleDetailActivity.this, c) : "Vehicle not found";
            if (c != null) {
                c.close();
            }
            if ("success".equals(result) && (c = vehicleRows()) != null) {
                if (c.moveToFirst()) {
                    mStatus = c.getString(c.getColumnIndex(HpContract.Vehicle.STATUS));
                    mSpeed = c.getString(c.getColumnIndex(HpContract.Vehicle.SPEED));
                }
                c.close();
            }
            return result;
        }

        /** The vehicle's rows, newest report first. */
        private Cursor vehicleRows() {
            return getContentResolver().query(HpContract.Vehicle.buildUri(mEmei),
                    HpContract.Vehicle.homeProjectTemp, null, null, HpContract.Vehicle.DATE_SORT_ORDER);
        }

        @Override
        protected void onPostExecute(String result) {
            if ("success".equals(result)) {
                mPosition = new LatLng(VehicleManager.lat, VehicleManager.lon);
                showPosition();
            } else {
                Toast.makeText(VehicleDetailActivity.this, result, Toast.LENGTH_LONG).show();
            }
            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }
}
