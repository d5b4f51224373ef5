/*
 * Hosts the vehicle's geofence screen, choosing on first creation between GeofenceListFragments,
 * when the intent has the SHOW_LIST extra, and the GeoFenceFragment map, and passing the intent's
 * extras to it as fragment arguments. The base class's search menu is turned on, and its submit
 * and change events are forwarded to the hosted fragment when it implements
 * SearchView.OnQueryTextListener, as GeoFenceFragment does.
 */
package sylavia.babycabs.core.ui.geofence;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.utils.UIUtils;

public class GeofenceActivity extends BaseVehicleDetail {

    /**
     * Found in onPostCreate by container id, so it also points at a fragment restored after
     * recreation.
     */
    BaseFragment geoFenceFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
        // Only the first creation adds a fragment; later ones keep the one the fragment manager
        // restores.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BaseFragment fragment;
            if (getIntent().hasExtra(SHOW_LIST))
                fragment = new GeofenceListFragments();
            else
                fragment = new GeoFenceFragment();
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            fragmentManager.beginTransaction()
                    .replace(R.id.geofence_fragment, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mDisplayName + "- Geofence");
        updateSwipeRefreshProgressBarTop(UIUtils.calculateActionBarSize(this));
        geoFenceFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentById(R.id.geofence_fragment);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected boolean isShowSearchMenu() {
        return true;
    }

    @Override
    protected void onSearchQuery(String query) {
        // Forwarding happens before the base handling; geoFenceFragment stays null until
        // onPostCreate has run.
        if (geoFenceFragment != null && geoFenceFragment instanceof SearchView.OnQueryTextListener)
            ((SearchView.OnQueryTextListener) geoFenceFragment).onQueryTextSubmit(query);
        super.onSearchQuery(query);
    }

    @Override
    protected void onSearchQueryChange(String query) {
        if (geoFenceFragment != null && geoFenceFragment instanceof SearchView.OnQueryTextListener)
            ((SearchView.OnQueryTextListener) geoFenceFragment).onQueryTextChange(query);
        super.onSearchQueryChange(query);
    }

    /**
     * Only the extra's presence is checked, so any value selects the list.
     */
    public static final String SHOW_LIST = "show_list";
}
