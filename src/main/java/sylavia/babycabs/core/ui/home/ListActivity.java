/*
 * Hosts the vehicle list screen. On first creation it adds a ListFragment to the container, and on
 * every resume or refresh-menu tap it starts a background sync that fetches each vehicle's latest
 * status over SOAP and writes it through VehicleManager. Fragments register through
 * onFragmentAttached and onFragmentDetached, and search text from the base SearchActivity goes to
 * each registered, visible fragment that listens for query text. Only one sync runs at a time, a
 * running one is cancelled in onDestroy, and back opens NewHomeActivity.
 */
package sylavia.babycabs.core.ui.home;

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

public class ListActivity extends SearchActivity implements AddFragmentToBackStackListener, BaseFragment.Listener{

    private final String LOG_TAG = ListActivity.class.getSimpleName();
    private final String LISTFRAGMENT_TAG = "LISTTAG";
    private String mLocation;
    private VehicleSynchTask synchTask = null;
    /**
     * Filled by the BaseFragment.Listener callbacks; only fragments in this set receive search
     * text.
     */
    private Set<Fragment>       mFragments          = new HashSet<Fragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Skipped on recreation, because the fragment manager restores the tagged fragment itself.
        if( savedInstanceState == null ) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ListFragment(), LISTFRAGMENT_TAG)
                    .commit();
        }


    }

    @Override
    public void onFragmentAttached(Fragment f) {
        mFragments.add(f);
    }

    @Override
    public void onFragmentDetached(Fragment f) {
        mFragments.remove(f);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("IntentMessage")) {
        }
    }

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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Called before super.onResume, so a sync starts every time the screen returns to the
        // foreground.
        refreshData();
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void addFragmentToBackStack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replaces the current fragment and records the swap on the back stack, so popBackStack
        // restores the previous one.
        ft.replace(R.id.container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void popBackStack(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();

    }

    @Override
    public void refreshData() {
        // An AsyncTask can execute only once, so a new task is created when none exists or the
        // last one has finished; a call during a running sync starts nothing new but still calls
        // super.
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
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

    private void onQueryChange(String query) {
        for (Fragment fragment : mFragments) {
            // Visibility is checked only from API 15 up; on older versions every registered
            // fragment gets the text.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (!fragment.getUserVisibleHint()) {
                    continue;
                }
            }
            // Both submitted and changed text arrive as onQueryTextChange; HomeFragment, for
            // example, stores the text and restarts its loader.
            if (fragment instanceof SearchView.OnQueryTextListener) {
                ((SearchView.OnQueryTextListener) fragment)
                        .onQueryTextChange(query);
            }
        }
    }

    @Override
    public void onDestroy() {

        // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so the refresh
        // state and auto refresh are not touched after destroy.
        if(null != synchTask && synchTask.getStatus() != AsyncTask.Status.FINISHED){
            synchTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(ListActivity.this, NewHomeActivity.class);
        // Same back handling as HistorySingleActivity: the first back press opens NewHomeActivity
        // and finishes, and other keys return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }



    private class VehicleSynchTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the screen as refreshing on the UI thread; onPostExecute clears the mark.
            onRefreshingStateChanged(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String status = "";
            // Without a connection the message is returned as the status, and onPostExecute shows
            // it because it is not SUCCESS.
            if( !HUtils.isConnectedToInternet(getApplication()) ){
                return("No Internet Please try again.");
            }

            // Builds the device-details request from the account, user, partner and api ids kept
            // in SharedPrefUtil.
            SoapObject soapObj=SoapPacketBuilder.WS_GetDeviceDetailsSoapMsg(SharedPrefUtil.getAccountId(ListActivity.this),
                    SharedPrefUtil.getUserId(ListActivity.this),SharedPrefUtil.getPartnerId(ListActivity.this),
                    SharedPrefUtil.getApiId(ListActivity.this));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the envelope in the .NET-compatible form.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            // The timeout is 100000 ms, that is 100 seconds.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracking-service.example/MobileService.asmx", 100000);

            try {
                // The SOAP action is a namespace followed by the request's name.
                androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);

                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The response is one string holding JSON, and m_s_result decides the outcome. If
                // it is absent or null, no rows are written but SUCCESS is still reported. Any
                // value other than success returns m_s_errorMessage. For success, the code walks
                // m_arr_lastDpStatusOfVehicles inside the nested m_o_dataForClient string.
                JSONObject jsonObj = new JSONObject(response.toString());
                if(!jsonObj.isNull("m_s_result")){
                    if(!jsonObj.getString("m_s_result").equals("success")){
                        return(jsonObj.getString("m_s_errorMessage"));
                    }

                    JSONObject clientObj = new JSONObject(jsonObj.getString("m_o_dataForClient"));
                    JSONArray jsonArr = clientObj.getJSONArray("m_arr_lastDpStatusOfVehicles");
                    for( int i=0; i<jsonArr.length(); i++){

                        JSONObject jsonVObj = jsonArr.getJSONObject(i);
                        // Each vehicle object is written through VehicleManager on this background
                        // thread, one entry at a time.
                        VehicleManager.updateOrInsertFromHome(ListActivity.this, jsonVObj);
                    }
                }
                status = "SUCCESS";
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether network, cast or JSON, becomes a "FAIL: " status with the
                // exception's message; rows written before the failure stay written.
                status = "FAIL: "+e.getLocalizedMessage();
            }

            return(status);
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            // Only non-SUCCESS results are toasted, while auto refresh is scheduled and the
            // refreshing state cleared after every completed run, successful or not.
            if(!status.equals("SUCCESS")){
                Toast.makeText(ListActivity.this, status, Toast.LENGTH_LONG).show();
            }

            scheduleAutoRefresh();
            onRefreshingStateChanged(false);
        }
    }
}
