/*
 * Shows the vehicles from HpContract.Vehicle in a ListView through a CursorVehicleAdapter, and
 * opens VehicleDetailActivity with a tapped row's emei and name. Loader 0 produces the cursor.
 * Search text from onQueryTextSubmit or onQueryTextChange is stored in mQuery and restarts that
 * loader, so onCreateLoader rebuilds the query with a name filter. Becoming visible to the user
 * also restarts it, so the list is reloaded each time the page is shown.
 */
package sylavia.babycabs.core.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.adpater.CursorVehicleAdapter;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.vehicledetail.VehicleDetailActivity;

public class HomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    CursorVehicleAdapter mAdapter;
    ListView vehicleListView = null;
    private String device_name,device_id;

    ProgressDialog progressDialog;

    public HomeFragment() {
        setHasOptionsMenu(false);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Deleting device...");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.vehicle_fragment, container, false);

        vehicleListView = (ListView) view.findViewById(R.id.vehicle_list_view);

        vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's item at a position is its cursor moved to that row, so the columns
                // read next belong to the tapped vehicle.
                Cursor cursor = (Cursor) mAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);

                intent.putExtra("emei",cursor.getString(cursor.getColumnIndex("emei")));
                intent.putExtra("name",cursor.getString(cursor.getColumnIndex("name")));

                startActivity(intent);
            }
        });

        // Started after vehicleListView is assigned, since onLoadFinished sets the adapter on it.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default handling of the submit in place.
        mQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mQuery = newText;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloading on each show picks up rows written while the page was hidden, such as those
        // stored by a background sync.
        if( isVisibleToUser ){
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private String mQuery = null;
    private boolean deleted = false;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // A null or empty query loads all vehicles. Otherwise LIKE with % on both sides matches
        // any name containing the text, so "bus" matches "School bus 2". Either way rows are
        // ordered newest last_date first.
        if (TextUtils.isEmpty(mQuery)) {
            loader = new CursorLoader(getActivity(), HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject,
                    null, null, "last_date DESC");
        } else {
            loader = new CursorLoader(this.getActivity(), HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject,
                    "name LIKE ? "  , new String[] {"%"+mQuery+"%"}, "last_date DESC");
        }
        return loader;
    }

    /**
     * NOTE: we don't own this reference, we're just borrowing it for a little while.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is created on the first load and reused afterwards; setting it on the list
        // each time attaches it to a ListView recreated by a later onCreateView.
        if(mAdapter == null) {
            mAdapter = new CursorVehicleAdapter(getActivity(),data);
        }else{
            mAdapter.swapCursor(data);
        }

        vehicleListView.setAdapter(mAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
