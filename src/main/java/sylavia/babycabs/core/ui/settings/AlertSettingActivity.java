/*
 * Lists the stored vehicles in a ListView from a content-provider loader. Tapping a vehicle opens
 * an alert-detail screen for that vehicle's "emei" and "name", and starts a background SOAP
 * request for ignition alert settings. The reply is a JSON string, and each entry of its data
 * array is written locally through VehicleManager.updateAlertSetting. getSettingdata keeps at most
 * one request pending or running at a time, and any result other than "SUCCESS" is shown as a
 * toast.
 */
package sylavia.babycabs.core.ui.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.ui.home.AlertDetailActivity;
import sylavia.babycabs.core.ui.home.HistorySingleActivity;
import sylavia.babycabs.core.ui.home.NewHomeActivity;
import sylavia.babycabs.core.utils.HUtils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlertSettingActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener
{
    private static final int NONE = -1;
    public static final String LOG_TAG = HistorySingleActivity.class.getSimpleName();
    private View mView;
    private SimpleCursorAdapter sAdapter;
    private ListView listView;
    private Cursor mCursor;
    private Button btnSubmit;
    private String mQuery = null;
    /**
     * Holds the last request so getSettingdata can tell whether one is still pending or running.
     */
    private SettingSynchTask synchTask = null;
    static final int START_DATE_DIALOG_ID = 0;
    static final int END_DATE_DIALOG_ID = 0;
    public static String mStartDate;
    public static String mEndDate;
    private TextView endDate;
    private TextView startDate;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_setting);

        getSupportLoaderManager().initLoader(0, null, this);

        // Uses the spinner dropdown row layout for list rows and binds only the "name" column.
        sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, new String[]{"name"
        }, new int[]{android.R.id.text1}, 0);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        listView = (ListView) findViewById(R.id.listview_forecast);
        listView.setAdapter(sAdapter);
        // Opens the alert details of the tapped vehicle and refreshes the alert settings
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long rowId) {

                // The adapter returns its cursor moved to the tapped row, so the two reads below
                // must happen before anything else moves it.
                Cursor cur = (Cursor) sAdapter.getItem(position);



                Intent intent = new Intent(AlertSettingActivity.this, AlertDetailActivity.class);
                intent.putExtra("emei", cur.getString(cur.getColumnIndex("emei")));
                intent.putExtra("name", cur.getString(cur.getColumnIndex("name")));
                startActivity(intent);
                // The request starts after the detail screen is launched, so it runs while that
                // screen is in front, and any failure toast is raised with this activity as the
                // context.
                getSettingdata();



            }
        });


    }


    /**
     * The query rules match the vehicle spinner's loader: every row ordered by last_date
     * descending, or a name substring match when mQuery is set.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String selection = "name LIKE ? ";
        final String sortBy = "last_date DESC";
        if (TextUtils.isEmpty(mQuery)) {
            return new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, sortBy);
        } else {
            return new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, selection, new String[]{"%" + mQuery + "%"}, sortBy);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        sAdapter.swapCursor(cursor);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        sAdapter.swapCursor(null);
    }

    /**
     * Scrolls the list to the reported position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id ) {
        listView.setSelection(pos);
        parent.getItemAtPosition(pos).toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Another interface callback

    }


    /**
     * An AsyncTask can run only once, so a new one is created, and only when there is none or the
     * last one has FINISHED. Calls made while a request is pending or running are ignored.
     */
    public void getSettingdata() {
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SettingSynchTask();
            synchTask.execute();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent i = new Intent(AlertSettingActivity.this, NewHomeActivity.class);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK, i);
            startActivity(new Intent(this, NewHomeActivity.class));
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    /**
     * The returned string is either "SUCCESS", the server's error message, a "FAIL: " message or
     * the no-internet text, and onPostExecute toasts everything except "SUCCESS".
     */
    private class SettingSynchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result_msg = "";

            // Returns the no-internet text without sending anything when there is no connection.
            if (!HUtils.isConnectedToInternet(getApplication())) {
                result_msg = "No Internet Please try again.";
            } else {

                // Create SOAP Request Envelope
                SoapObject request = SoapPacketBuilder.WS_GetIgnitionAlertsSoapMsg(SharedPrefUtil.getAccountId(AlertSettingActivity.this),
                        SharedPrefUtil.getUserId(AlertSettingActivity.this),
                        SharedPrefUtil.getPartnerId(AlertSettingActivity.this),
                        SharedPrefUtil.getApiId(AlertSettingActivity.this));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // ksoap2's dotNet flag formats the envelope for a .NET ASMX service, which is the
                // endpoint type used here.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service-host.example/HMOBService.asmx");
                try {
                    // The SOAPAction is the namespace followed by the request's method name.
                    androidHttpTransport.call("http://tempuri.org/" + request.getName(), envelope);
                    // The reply is a single primitive whose text is parsed as a JSON object.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    String strResp = response.toString();
                    JSONObject json = new JSONObject(strResp);

                    // If m_s_result is missing or null, nothing is updated and the task still
                    // reports "SUCCESS".
                    if (!json.isNull("m_s_result")) {
                        String result = json.getString("m_s_result");
                        // Any value other than "success" returns the server's m_s_errorMessage and
                        // skips every update.
                        if (!result.equals("success")) {
                            return json.getString("m_s_errorMessage");
                        }
                        // m_o_dataForClient holds a JSON array encoded as a string, so it is
                        // parsed a second time. An empty array updates nothing.
                        JSONArray alertSettings = new JSONArray(json.getString("m_o_dataForClient"));
                        for (int i = 0; i < alertSettings.length(); i++) {
                            JSONObject json_v = alertSettings.getJSONObject(i);
                            VehicleManager.updateAlertSetting(AlertSettingActivity.this, json_v);
                        }
                    }
                    result_msg = "SUCCESS";
                } catch (Exception e) {
                    e.printStackTrace();
                    result_msg = "FAIL: " + e.getLocalizedMessage();
                }
            }
            return result_msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("SUCCESS")) {
                Toast.makeText(AlertSettingActivity.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
