/*
 * Drives the home screen: six buttons each open one feature screen and close this one, and the
 * logout menu action tears down the session. Logout captures the account fields, runs
 * GcmDeleteTask through DeleteGcm and waits for it, then wipes preferences and restores only the
 * saved login if the user chose to be remembered. It then restarts the login screen in a fresh
 * task, deletes the cached vehicle rows and the database, and ends the process. Fragments can also
 * be swapped into the content frame through the back-stack listener methods.
 */
package sylavia.babycabs.core.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.adpater.CursorVehicleAdapter;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.listener.AddFragmentToBackStackListener;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.MyDatabase;
import sylavia.babycabs.core.ui.base.BaseActivity;
import sylavia.babycabs.core.ui.settings.SettingSelectActivity;
import sylavia.babycabs.core.ui.splashlogin.LoginActivity;
import sylavia.babycabs.core.utils.HUtils;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NewHomeActivity extends BaseActivity implements AddFragmentToBackStackListener {


    private Button list,map,live,history,alert,report;
    /**
     * Built at field initialisation with this activity as context; it is closed during logout just
     * before the database file is deleted.
     */
    private MyDatabase mOpenHelper = new MyDatabase(this);
    /**
     * Filled during logout from preferences. GcmDeleteTask reads these fields rather than
     * preferences, so they must be set before DeleteGcm runs and must still hold their values
     * after the preferences are cleared.
     */
    String mAccId, mUsrId, mApi, mPartner, mPass = null, mGcm;
    /**
     * Stays false unless the stored login flag is true at logout. It decides whether the account,
     * user and password are written back after the preference wipe.
     */
    boolean saveId = false;
    CursorVehicleAdapter mVehicleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        list = (Button) findViewById(R.id.btnList);
        map = (Button) findViewById(R.id.btnMap);
        live = (Button) findViewById(R.id.btnLive);
        history = (Button) findViewById(R.id.btnHistory);
        alert = (Button) findViewById(R.id.btnAlert);
        report = (Button) findViewById(R.id.btnReport);

        // Each button starts its target screen and finishes home, so Back from that screen does
        // not return here.
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this,ListActivity.class));
                finish();
            }
        });
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this,MapActivity.class));
                finish();
            }
        });
        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this,LiveSingleActivity.class));
                finish();
            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this,HistorySingleActivity.class));
                finish();
            }
        });
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this,SettingSelectActivity.class));
                finish();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHomeActivity.this,ReportActivity.class));
                finish();
            }
        });


        refreshData();


    }


    @Override
    protected boolean isShowLogoutMenuItem() {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean isHandle;

        // Order matters: read the values, delete the server token, clear the preferences, restore
        // the remembered login, start the login screen, then drop the local data and exit.
        if (R.id.logout_menu_action1 == item.getItemId()) {

            mAccId = SharedPrefUtil.getAccountId(this);
            mUsrId = SharedPrefUtil.getUserId(this);
            mPartner = SharedPrefUtil.getPartnerId(this);
            mGcm = SharedPrefUtil.getGcmId(this);
            mApi = SharedPrefUtil.getApiId(this);

            Uri CONTENT_URI = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("vehicles").build();

            // When the remember-login flag is set, the account, user and password are read again
            // so they survive the clear below. The partner, push and API ids are not kept.
            if(SharedPrefUtil.getLogin(this)){
                saveId = SharedPrefUtil.getLogin(this);
                mAccId = SharedPrefUtil.getAccountId(this);
                mUsrId = SharedPrefUtil.getUserId(this);
                mPass = SharedPrefUtil.getPasswordId(this);
            }

            // Blocks until the delete request finishes, so the fields above are sent before
            // anything is cleared.
            DeleteGcm();
            // Removes every preference, including the stored-on-server flag that the task just
            // wrote.
            SharedPrefUtil.getAppPreference(this).edit().clear().commit();
            if(saveId){

                SharedPrefUtil.saveLogin(this,true);
                SharedPrefUtil.saveAccountId(this, mAccId);
                SharedPrefUtil.saveUserId(this, mUsrId);
                SharedPrefUtil.savePasswordId(this, mPass);
            }else{
                SharedPrefUtil.saveLogin(this,false);
            }


            // CLEAR_TASK together with NEW_TASK makes the login screen the only activity in a new
            // task, so Back cannot reach the signed-out screens.
            Intent in = new Intent(this, LoginActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            finish();
            // Deletes the vehicle rows through the content resolver first, then closes the helper
            // and removes the database file before System.exit ends the process.
            getContentResolver().delete(CONTENT_URI, null, null);
            mOpenHelper.close();
            MyDatabase.deleteDatabase(this);
            System.exit(0);
            isHandle = true;
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }

        return isHandle;
    }


    @Override
    public void addFragmentToBackStack(Fragment fragment) {
        // Replaces whatever is in the content frame. addToBackStack lets Back undo the replacement
        // and show the previous fragment again.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentframe, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void popBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }


    /**
     * Sends the delete-push-token SOAP request and returns a status string. Any result other than
     * "SUCCESS" is shown as a toast.
     */
    private class GcmDeleteTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // With no connection no request is made, and the returned text becomes the toast.
            if (!HUtils.isConnectedToInternet(getApplication())) {
                return "No Internet Please try again.";
            } else {
                SoapObject soapObj = SoapPacketBuilder.WS_DeleteGcmSoapMsg(mAccId, mUsrId, mPartner, mGcm, mApi);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet switches the ksoap2 envelope to the encoding that ASMX services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObj);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracking-service.example/HMOBService.asmx");
                try {
                    // call for web method
                    androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    JSONObject jsonObj = new JSONObject(response.toString());

                    // The reply is a JSON string in the SOAP body. On both "success" and any other
                    // value the stored-on-server flag is set to false, but only the non-success
                    // path reports a failure.
                    if (!jsonObj.isNull("m_s_result")) {
                        if (jsonObj.getString("m_s_result").equals("success")) {
                            SharedPrefUtil.setGcmIdStoredOnServer(NewHomeActivity.this, false);
                        }else {
                            jsonObj.getString("m_s_errorMessage");
                            SharedPrefUtil.setGcmIdStoredOnServer(NewHomeActivity.this, false);
                            return "GCM Delete FAILED!!";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPrefUtil.setGcmIdStoredOnServer(NewHomeActivity.this, false);
                    return "GCM Delete FAILED!!";
                }
                // Also reached when the reply has no m_s_result at all, so a reply without that
                // key counts as success.
                return "SUCCESS";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A successful delete stays silent. Only the failure and no-connection messages are
            // shown.
            if (!result.equals("SUCCESS")) {
                Toast.makeText(NewHomeActivity.this, result, Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Kept so that a delete already in progress is reused instead of starting a second one.
     */
    GcmDeleteTask gcmTask;

    /**
     * Starts a new task only when none exists or the last one has finished; otherwise it waits on
     * the running one.
     */
    public void DeleteGcm() {
        if (gcmTask == null || gcmTask.getStatus() == AsyncTask.Status.FINISHED) {
            gcmTask = new GcmDeleteTask();
            // From Honeycomb on, the thread-pool executor is chosen explicitly so that this task
            // does not queue behind other serial AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                gcmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                gcmTask.execute();
        }
        // Logout ends the process next, so the server's copy of the token is deleted first.
        try {
            // get() waits on the calling thread for doInBackground to return. An exception is
            // printed and logout carries on.
            gcmTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
