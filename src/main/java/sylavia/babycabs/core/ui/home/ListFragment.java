/*
 * Shows the stored vehicles in a swipe-to-refresh list. The list is backed by a CursorLoader over
 * the vehicle content URI and can be filtered by a name search held in mQuery. Search callbacks
 * and the fragment becoming visible restart loader 0, and the new cursor is swapped into the
 * adapter. Tapping a row opens the detail screen with that row's emei, name and status. A swipe or
 * the refresh menu item runs VehicleSynchTask, which fetches every vehicle's latest status from a
 * SOAP service, writes each one into the provider through VehicleManager, and then hides the
 * refresh indicator.
 */
package sylavia.babycabs.core.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.adpater.CursorVehicleAdapter;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.vehicledetail.VehicleDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fetches the vehicles and displays them as a {@link android.widget.ListView} layout.
 */
public class ListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private CursorVehicleAdapter mVehicleAdapter;
    private ListView mListView;
    private int mPosition = ListView.INVALID_POSITION;
    private boolean deleted = false;
    /**
     * Current name filter; null or empty means no filter. Only onCreateLoader reads it, so a new
     * value takes effect only after loader 0 is restarted.
     */
    private String mQuery = null;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    public static final String LOG_TAG = ListFragment.class.getSimpleName();
    private static final String SELECTED_KEY = "selected_position";
    /**
     * Set in onAttach and used as the Context for the adapter, loaders, intents and preference
     * reads, including reads from the background task.
     */
    private Activity mActivity;
    private String device_name, device_id;
    private boolean mUseTodayLayout;

    public ListFragment() {
        setHasOptionsMenu(false);
    }

    public static ListFragment newInstance() {
        return new ListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to menu callbacks so onOptionsItemSelected receives the refresh item; this
        // overrides the false set in the constructor.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // A swipe gesture shows the indicator by itself, but a menu refresh does not, so the
        // indicator is turned on here; the task's onPostExecute turns it off.
        if (id == R.id.action_refresh) {
            initiateRefresh();
            if(!mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(true);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter will take data from a source and
        // use it to populate the ListView it's attached to.
        mVehicleAdapter = new CursorVehicleAdapter(mActivity, null);

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        // Get a reference to the ListView, and attach this adapter to it.
        mListView = (ListView) rootView.findViewById(R.id.listview_forecast);
        mListView.setAdapter(mVehicleAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The CursorAdapter will give us a cursor positioned at the row the user clicked
                // But remember to cast it to the proper type first!
                Cursor cursor = (Cursor) mVehicleAdapter.getItem(position);
                Intent intent = new Intent(mActivity, VehicleDetailActivity.class);
                // Each extra is read by column name from the clicked row of the homeProject
                // projection and passed to VehicleDetailActivity under the same key.
                intent.putExtra("emei", cursor.getString(cursor.getColumnIndex("emei")));
                intent.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
                intent.putExtra("status", cursor.getString(cursor.getColumnIndex("status")));
                startActivity(intent);
            }
        });

        // Loader 0 is the one id used by every init and restart in this class; initLoader here and
        // in onActivityCreated reuses the existing loader if one with this id already exists,
        // rather than creating a second.
        getLoaderManager().initLoader(0, null, this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on onCreateView having set mSwipeRefreshLayout, which the framework calls before
        // onViewCreated; the gesture already shows the indicator, so only the sync is started
        // here.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                        initiateRefresh();
                    }
                }
        );
    }

    private void initiateRefresh() {
        Log.i(LOG_TAG, "initiateRefresh");
        // The task does its work off the main thread and reports back on the main thread in
        // onPostExecute.
        new VehicleSynchTask().execute();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query;
        getLoaderManager().restartLoader(0, null, this);
        // Returning false leaves the SearchView to carry out its default handling; the restart
        // makes onCreateLoader build a fresh query from mQuery.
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
        // Reloading when the fragment becomes visible makes the list reflect the provider's
        // current rows and the current mQuery.
        if (isVisibleToUser) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Loads all vehicles, or those whose name contains the query, ordered by "last_date DESC".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // TextUtils.isEmpty is true for both null and an empty string, so either case lists every
        // vehicle. A query such as bus becomes the bound argument %bus%, which matches any name
        // containing bus, such as School bus 2.
        return TextUtils.isEmpty(mQuery)
                ? new CursorLoader(mActivity, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, "last_date DESC")
                : new CursorLoader(mActivity, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, "name LIKE ? ", new String[]{"%" + mQuery + "%"}, "last_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter is normally created in onCreateView; this null branch covers a load that
        // finishes before that has happened.
        if (mVehicleAdapter == null) {
            mVehicleAdapter = new CursorVehicleAdapter(mActivity, data);
        } else {
            mVehicleAdapter.swapCursor(data);
        }
        mVehicleAdapter.changeCursor(data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor before the loader releases it.
        mVehicleAdapter.swapCursor(null);
    }

    /**
     * Callback interface for item selections.
     */
    public interface Callback {
        /**
         * Called when an item has been selected.
         */
        void onItemSelected(Uri dateUri);
    }


    /**
     * Background sync that returns either "success" or an error text; onPostExecute clears the
     * refresh indicator whatever the text is.
     */
    private class VehicleSynchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result;
            // Builds the request from the account, user, partner and API ids stored in shared
            // preferences, read here on the background thread.
            SoapObject request = SoapPacketBuilder.WS_GetDeviceDetailsSoapMsg(
                    SharedPrefUtil.getAccountId(mActivity),
                    SharedPrefUtil.getUserId(mActivity),
                    SharedPrefUtil.getPartnerId(mActivity),
                    SharedPrefUtil.getApiId(mActivity));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialise the envelope in the form ASP.NET services expect; the
            // SOAP action is the namespace prefix followed by the request's name.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/HMOBService.asmx");
            try {
                androidHttpTransport.call("http://tempuri.org/" + request.getName(), envelope);
                // The service returns a single string that is itself JSON; a response that is not
                // a primitive fails the cast and ends in the catch below.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                JSONObject jsonObj = new JSONObject(response.toString());
                // The result stays "success" when m_s_result is missing or null, so such a reply
                // counts as a success with nothing stored.
                result = "success";
                if (!jsonObj.isNull("m_s_result")) {
                    // On success, m_o_dataForClient is a JSON string holding
                    // m_arr_lastDpStatusOfVehicles, and each element is passed to VehicleManager
                    // to update or insert that vehicle's row. Three entries give three calls; an
                    // empty array stores nothing and still returns success.
                    if (jsonObj.getString("m_s_result").equals("success")) {
                        JSONObject clientObj = new JSONObject(jsonObj.getString("m_o_dataForClient"));
                        ArrayList<String> deviceIds = new ArrayList<String>();
                        JSONArray jsonArr = clientObj.getJSONArray("m_arr_lastDpStatusOfVehicles");

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonVObj = jsonArr.getJSONObject(i);
                            VehicleManager.updateOrInsertFromHome(mActivity, jsonVObj);
                            deviceIds.add(jsonVObj.getString("m_s_deviceId"));
                        }
                    } else {
                        // The service's own error text becomes the result.
                        result = jsonObj.getString("m_s_errorMessage");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether network, cast or JSON, becomes FAIL: followed by its
                // message; rows written before the failure stay written.
                result = "FAIL: " + e.getLocalizedMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("success")) {

            }
            // Runs on the main thread for every outcome, so the indicator shown by a swipe or the
            // menu is cleared.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
