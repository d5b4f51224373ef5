/*
 * Hosts the vehicle map, keeps vehicle data in step with a SOAP service, and passes search text on
 * to visible fragments. On first creation it adds VehiclesMapFragment, and fragments report attach
 * and detach through BaseFragment.Listener into mFragments. Search callbacks from SearchActivity
 * forward each query to the tracked fragments that are visible and accept query text. Every resume
 * calls refreshData, which starts VehicleSynchTask unless one is still running. The task stores
 * each vehicle's latest status through VehicleManager, shows a toast for any non-success outcome,
 * schedules the next auto refresh and ends the refreshing state. Back returns to NewHomeActivity.
 */
package sylavia.babycabs.core.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.listener.AddFragmentToBackStackListener;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.ui.base.SearchActivity;
import sylavia.babycabs.core.utils.HUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;


public class MapActivity extends SearchActivity implements AddFragmentToBackStackListener, BaseFragment.Listener {
    private final String LOG_TAG = MapActivity.class.getSimpleName();
    private final String MAPFRAGMENT_TAG = "MAPTAG";
    private String mLocation;
    private Activity mActivity;
    /**
     * Allows one sync at a time: refreshData replaces this task only when it is null or finished,
     * and onDestroy cancels one that has not finished.
     */
    private VehicleSynchTask synchTask = null;
    /**
     * The fragments currently attached, kept up to date by onFragmentAttached and
     * onFragmentDetached; as a HashSet it ignores duplicate adds and gives no fixed order for
     * delivering queries.
     */
    private Set<Fragment> mFragments = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // After recreation the fragment manager restores the map fragment by itself, so adding it
        // again here would stack a second copy under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new VehiclesMapFragment(), MAPFRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        mFragments.remove(fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("IntentMessage")) {
        }
    }

    /**
     * Each of these four overrides returns true for a menu option that SearchActivity queries.
     */
    @Override
    protected boolean isShowRefreshMenuItem() {
        return true;
    }

    @Override
    protected boolean isShowAutoRefreshMenuItem() {
        return true;
    }

    @Override
    protected boolean isShowSearchMenu() {
        return true;
    }

    @Override
    protected boolean isMapMenuItem() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        // The map type items call static setters on VehiclesMapFragment, so they need no reference
        // to the fragment instance; every other item goes to SearchActivity.
        if (R.id.actionbar_mapSatellite == item.getItemId()) {
            VehiclesMapFragment.setMapSatellite();
        } else if (R.id.actionbar_mapTerrain == item.getItemId()) {
            VehiclesMapFragment.setMapTerrain();
        } else if (R.id.actionbar_mapHybrid == item.getItemId()) {
            VehiclesMapFragment.setMapHybrid();
        } else if (R.id.actionbar_mapNormal == item.getItemId()) {
            VehiclesMapFragment.setMapNormal();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // A sync is requested each time the activity returns to the foreground, before the
        // superclass resumes.
        refreshData();
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void addFragmentToBackStack(Fragment frag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in content_frame and records the step, so a back press or
        // popBackStack brings back the previous fragment.
        ft.replace(R.id.content_frame, frag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void popBackStack(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops the topmost back-stack entry, whatever fragment is passed in.
        fm.popBackStack();
    }

    @Override
    protected void refreshData() {
        // A task that is pending or running is not finished, so repeated resumes or refreshes
        // during a sync start nothing new; the superclass refresh still runs every time.
        if(synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED){
            synchTask = new VehicleSynchTask();
            synchTask.execute();
        }
        super.refreshData();
    }

    @Override
    protected void onSearchQueryChange(String newText) {
        super.onSearchQueryChange(newText);
        onQueryChange(newText);
    }

    @Override
    protected void onSearchQuery(String query) {
        super.onSearchQuery(query);
        onQueryChange(query);
    }

    /**
     * Delivers the query through onQueryTextChange to each tracked fragment that is visible and
     * implements OnQueryTextListener, so a submit and a change look the same to fragments. Below
     * API 15 the visibility test is skipped, and every tracked listener receives the query.
     */
    private void onQueryChange(String query) {
        for (Fragment fragment : mFragments) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || fragment.getUserVisibleHint()) {
                if (fragment instanceof SearchView.OnQueryTextListener) {
                    ((SearchView.OnQueryTextListener) fragment).onQueryTextChange(query);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the worker thread; a cancelled task gets onCancelled instead
        // of onPostExecute, so no toast or reschedule follows after destruction.
        if(synchTask != null && synchTask.getStatus() != AsyncTask.Status.FINISHED){
            synchTask.cancel(true);}
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(this, NewHomeActivity.class);
        // Only the first back press of a hold opens NewHomeActivity and finishes this screen;
        // other keys and repeats return false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private class VehicleSynchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;

            // When offline, the task skips the call and returns a message, which onPostExecute
            // shows because it is not SUCCESS.
            if(!HUtils.isConnectedToInternet(MapActivity.this.getApplication())){
                result = "No Internet Please try again.";
            } else {

                SoapObject request = SoapPacketBuilder.WS_GetDeviceDetailsSoapMsg(
                        SharedPrefUtil.getAccountId(MapActivity.this),
                        SharedPrefUtil.getUserId(MapActivity.this),
                        SharedPrefUtil.getPartnerId(MapActivity.this),
                        SharedPrefUtil.getApiId(MapActivity.this));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet is true only for .NET web services
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/HMOBService.asmx");

                try {
                    // The SOAP action is the namespace prefix followed by the request's name, and
                    // the reply is a single JSON string.
                    androidHttpTransport.call("http://tempuri.org/" + request.getName(), envelope);

                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    JSONObject jsonObj = new JSONObject(response.toString());
                    // This marker is uppercase, unlike the service's lowercase success. It stays
                    // SUCCESS when m_s_result is missing or null, in which case nothing is stored.
                    result = "SUCCESS";
                    if (!jsonObj.isNull("m_s_result")) {
                        if (jsonObj.getString("m_s_result").equals("success")) {
                            JSONObject clientObj = new JSONObject(jsonObj.getString("m_o_dataForClient"));
                            JSONArray jsonArr = clientObj.getJSONArray("m_arr_lastDpStatusOfVehicles");

                            for (int i = 0; i < jsonArr.length(); i++) {
                                // Each vehicle entry is written through VehicleManager in array
                                // order; an empty array still counts as SUCCESS.
                                JSONObject jsonVObj = jsonArr.getJSONObject(i);
                                VehicleManager.updateOrInsertFromHome(MapActivity.this, jsonVObj);
                            }
                        } else {
                            result = jsonObj.getString("m_s_errorMessage");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether network, cast or JSON, becomes FAIL: followed by its
                    // message, and rows written before it stay in place.
                    result = "FAIL: " + e.getLocalizedMessage();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any other result, whether the offline text, the service's error message or a FAIL
            // string, is shown as a long toast; the auto refresh is scheduled and the refreshing
            // state cleared whatever the outcome.
            if (!result.equals("SUCCESS")) {
                Toast.makeText(MapActivity.this, result, Toast.LENGTH_LONG).show();
            }
            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }

}
