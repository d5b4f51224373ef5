/*
 * Hosts AddGeoFenceDialogFragment for one vehicle, handing it the launching intent's extras as
 * fragment arguments so it sees "emei" and, when editing, "geofence_id".
 */
package sylavia.babycabs.core.ui.geofence;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.utils.UIUtils;

public class AddGeofenceActivity extends BaseVehicleDetail {

    public static final String TAG = "AddGeofenceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_geofence);
        FragmentManager fragmentManager = getSupportFragmentManager();
        AddGeoFenceDialogFragment addGeoFenceDialogFragment = new AddGeoFenceDialogFragment();
        addGeoFenceDialogFragment.setArguments(intentToFragmentArguments(getIntent()));
        // After recreation the restored fragment, with what the user entered, stays.
        if (savedInstanceState == null)
            fragmentManager.beginTransaction().replace(R.id.add_geofence_fragment, addGeoFenceDialogFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is the base class's display name followed by "-Add Geofence".
        actionBar.setTitle(mDisplayName + "-Add Geofence");
        // Moves the swipe-refresh indicator below the action bar by its computed height.
        updateSwipeRefreshProgressBarTop(UIUtils.calculateActionBarSize(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes rather than building a parent screen, so the user returns to whichever screen
        // started this one.
        finish();
        return super.onSupportNavigateUp();
    }
}
