/*
 * Login screen. The sign-in button stores the entered account, user and password in shared
 * preferences, then runs VehicleSynchTask. That task builds a SOAP login message from the stored
 * values, calls the web service with up to three tries and parses the JSON reply. A currentStatus
 * of "1" saves the partner id and starts GcmIntentService, after which onPostExecute opens
 * NewHomeActivity; other results show a toast. Separately, three seconds after each start a
 * runnable calls login(), which either refills the fields from preferences or prompts for the
 * first empty one.
 */
package sylavia.babycabs.core.ui.splashlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.gcm.GcmIntentService;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.io.SoapResponse;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.MyDatabase;
import sylavia.babycabs.core.ui.home.NewHomeActivity;
import sylavia.babycabs.core.utils.HProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginFragment extends Fragment implements
        Response.Listener<SoapResponse>, Response.ErrorListener  {

    /**
     * Delay in milliseconds before mRunnable runs after onStart.
     */
    private static final int DURATION = 3000;
    private Handler mHandler;
    private Activity mActivity;
    private EditText mAccountId, mUserId, mPassword;
    /**
     * Kept so that refreshData does not start a second task while one is still pending or running.
     */
    private VehicleSynchTask synchTask = null;
    private Boolean saveLogin;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private CheckBox saveLoginCheckBox;
    public MyDatabase myDatabase;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // This uses mActivity, which onAttach sets before onCreateView runs.
        SharedPrefUtil.enableAutoRefreshData(mActivity, true);
        SharedPrefUtil.saveAutoRefreshDataSecond(mActivity, 25);

        mAccountId = (EditText) rootView.findViewById(R.id.account_id_edit_text);
        mUserId = (EditText) rootView.findViewById(R.id.user_id_edit_text);
        mPassword = (EditText) rootView.findViewById(R.id.password_edit_text);
        saveLoginCheckBox=(CheckBox) rootView.findViewById(R.id.saveLoginCheckBox);

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action id reported for the Enter key, so pressing Enter in the
                // password field calls login().
                if (actionId == R.id.account_id_edit_text || actionId == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });
        Button signInButton = (Button) rootView.findViewById(R.id.login_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The credentials are saved before the request because VehicleSynchTask reads them
                // back from preferences, not from the fields.
                SharedPrefUtil.saveAccountId(mActivity, mAccountId.getText().toString());
                SharedPrefUtil.saveUserId(mActivity, mUserId.getText().toString());
                SharedPrefUtil.savePasswordId(mActivity, mPassword.getText().toString());

                // This flag decides whether login() later refills the fields from preferences.
                if (saveLoginCheckBox.isChecked()) {
                    SharedPrefUtil.saveLogin(mActivity, true);
                } else {
                    SharedPrefUtil.saveLogin(mActivity, false);
                }

                HProgressDialog.show(mActivity, "logging in....");
                refreshData();
            }
        });

              // The handler has to exist before onStart posts to it. It binds to the main looper
              // because onCreateView runs on the main thread.
              mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with removeCallbacks in onStop, so stopping within three seconds cancels
        // the pending login(). Each restart schedules it again.
        mHandler.postDelayed(mRunnable, DURATION);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    private void login() {
        // When the saved-login flag is set, the stored values are put back into the fields and
        // nothing is validated or sent. Otherwise only the first empty field gets a prompt,
        // checked in the order account, user, password.
        if (SharedPrefUtil.getLogin(mActivity)) {
            mAccountId.setText(SharedPrefUtil.getAccountId(mActivity));
            mUserId.setText(SharedPrefUtil.getUserId(mActivity));
            mPassword.setText(SharedPrefUtil.getPasswordId(mActivity));
            saveLoginCheckBox.setChecked(true);
        }
        else {
            if (TextUtils.isEmpty(mAccountId.getText().toString())) {
                Toast.makeText(mActivity, "Enter Account Id", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(mUserId.getText().toString())) {
                Toast.makeText(mActivity, "Enter User Id", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
                Toast.makeText(mActivity, "Enter Password", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HProgressDialog.conceal();
        Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(SoapResponse response) {
        // On a Volley success it stores the current field values, opens the home screen and
        // finishes this activity, so Back does not return here.
        SharedPrefUtil.saveAccountId(mActivity, mAccountId.getText().toString());
        SharedPrefUtil.saveUserId(mActivity, mUserId.getText().toString());
        SharedPrefUtil.savePasswordId(mActivity, mPassword.getText().toString());

        startActivity(new Intent(mActivity, NewHomeActivity.class));
        mActivity.finish();
    }

    private class VehicleSynchTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // count tracks failures. The loop ends either by returning a status string or by the
            // break that follows a currentStatus of "1".
            int count = 0;
            int maxTries = 3;
            Log.v("LoginSync", "doInBackground");
            SoapObject soapObj = SoapPacketBuilder.WS_LoginSoapMsg(SharedPrefUtil.getAccountId(mActivity),
                    SharedPrefUtil.getUserId(mActivity), SharedPrefUtil.getPasswordId(mActivity), SharedPrefUtil.getApiId(mActivity));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            // The dotNet flag makes ksoap2 format the body the way ASP.NET web services expect.
            envelope.dotNet = true;
  /*
  * Set output SOAP object
  */
            envelope.setOutputSoapObject(soapObj);
  /*
  * Create HTTP call object
  */
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracking-service.example/MobileService.asmx");
            // Retry the call until it succeeds or maxTries failures occurred
            while (true) {
                try {

    /* Invoke web service */
                    androidHttpTransport.call(
                            "http://tempuri.org/" + soapObj.getName(), envelope);
                    // The reply body is read as a single primitive holding a JSON string, for
                    // example
                    // {"m_s_result":"success","m_o_dataForClient":{"currentStatus":"1","partnerID":...}}.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    final String responseText = response.toString();
                    JSONObject jsonObj = new JSONObject(responseText);
                    if (!jsonObj.isNull("m_s_result") && jsonObj.getString("m_s_result").equals("success")) {
                        JSONObject jsonVObj = jsonObj.getJSONObject("m_o_dataForClient");
                        // Only "1" reaches the break and so yields "SUCCESS". "99" and "0" are
                        // returned as they are and turned into messages in onPostExecute, and any
                        // other status is returned with a "FAIL: " prefix.
                        if (jsonVObj.getString("currentStatus").equals("1")) {
                            String partnerID = jsonVObj.getString("partnerID");
                            Log.d("PARTNER ID", partnerID);
                            SharedPrefUtil.savePartnerId(mActivity, partnerID);

                            Intent intent = new Intent(mActivity, GcmIntentService.class);
                            // The service starts here, as soon as the partner id is stored and
                            // before onPostExecute runs.
                            mActivity.startService(intent);
                        }
                        else if (jsonVObj.getString("currentStatus").equals("99")){
                            return "99";
                        }
                        else if (jsonVObj.getString("currentStatus").equals("0")){
                            return "0";
                        }
                        else {
                            return "FAIL: " + jsonVObj.getString("currentStatus");
                        }
                    }
                    else {
                        return "FAIL: " + jsonObj.optString("m_s_errorMessage");
                    }

                    break;
                } catch (IOException e) {
                    // Every failure increments count, including JSON and cast errors, which land
                    // in the general catch. For example, failures one and two repeat the whole
                    // call, and the third returns "FAIL: " plus its message.
                    if (++count == maxTries) {
                        e.printStackTrace();
                        return "FAIL: " + e.getLocalizedMessage();
                    }
                } catch (Exception e) {
                    if (++count == maxTries) {
                        e.printStackTrace();
                        return "FAIL: " + e.getLocalizedMessage();
                    }
                }
            }
            return "SUCCESS";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HProgressDialog.conceal();
            // onPostExecute runs on the main thread, which is why the toasts and the activity
            // start happen here.
            if (result.equals("99")) {
                Toast.makeText(mActivity, "Invalid Credential LOGIN again", Toast.LENGTH_LONG).show();
                return;
            }
            else if(result.equals("0")) {
                Toast.makeText(mActivity, "Not allowed !! Contact support", Toast.LENGTH_LONG).show();
                return;
            }
            else if (!result.equals("SUCCESS")) {
                Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
                 return;
            }
            // Even after "SUCCESS", the home screen opens only if a partner id is stored.
            if(!TextUtils.isEmpty(SharedPrefUtil.getPartnerId(mActivity))) {
                startActivity(new Intent(mActivity, NewHomeActivity.class));
                mActivity.finish();
            }
        }
    }

    protected void refreshData() {

        // An AsyncTask instance runs only once, so a new one is made when none exists or the last
        // one has finished. A click while a task is pending or running only shows the progress
        // dialog.
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new VehicleSynchTask();
            Log.v("LoginSync", "RefreshData");
            {
                // From Honeycomb on, execute() runs tasks one at a time on a serial executor. The
                // thread pool is used instead so this call does not wait behind other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    synchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    synchTask.execute();
                }
            }

        }

    }
}
