/*
 * Lets the user pick vehicles, geofences, alert triggers (enter, exit, overstay) and delivery
 * channels (push, email, SMS), then sends those choices to a SOAP web service. onCreate starts a
 * background fetch of the geofence list, fills the vehicle picker from the local Vehicle provider,
 * and wires switches that copy their state into boolean fields. The save button turns the pickers'
 * selections into comma-separated strings held in fields, and SaveSettingTask reads those fields
 * on a worker thread to build the request. Both background tasks parse a JSON body carried inside
 * the SOAP response and report the outcome with a toast.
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
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GeofenceAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
    public static final String LOG_TAG = SosAlertActivity.class.getSimpleName();

    private Button btnSave;
    private Switch mSwitchGeofenceIn,mSwitchGeofenceOut,mSwitchGcm,mSwitchEmail,mSwitchSms,mSwitchGeoOverStay;
    private MultiSelectionSpinner mSpinner,mSpinnerEmail,mSpinnerSms,mSpinnerGeo;
    private Spinner mSpinnerOverstay;

    /**
     * Moving a cursor to -1 places it before its first row, so each moveToNext loop starts at row
     * 0 even when the cursor has been scanned before, as the switch listeners do on every
     * switch-on.
     */
    private static final int NONE = -1;
    private String mQuery = null;

    /**
     * adapter and emeiList are filled in the same loop, so item k of the vehicle spinner matches
     * entry k of emeiList; getEmeiList depends on that alignment.
     */
    ArrayList<String> adapter = new ArrayList<>();
    ArrayList<String> emeiList = new ArrayList<>();
    /**
     * geoNameList and geoIdList are appended in pairs by GetGeofenceTask, keeping the names shown
     * in mSpinnerGeo aligned with the IDs that getGeoIdList returns.
     */
    ArrayList<String> geoNameList = new ArrayList<>();
    ArrayList<String> geoIdList = new ArrayList<>();

    /**
     * Mirror the switch states; only the switch listeners write them, and the save handler and
     * SaveSettingTask read them.
     */
    private boolean geofenceIn,geofenceOut,byGcm,byEmail,bySms,geoOverStay;
    /**
     * Filled by the save click handler just before SaveSetting; the background task reads these
     * fields, so they must be set before the task starts.
     */
    private String vehicleString,emeiString,emailString,smsString,geoNameString,geoIdString,geoOverstayString;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Held so SaveSetting and getGeofence can tell whether a request of the same kind is still
     * pending or running.
     */
    private SaveSettingTask synchTask;
    private GetGeofenceTask geoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencesetting);

        // onPostExecute of this task runs on the main thread, so it cannot run before onCreate
        // returns; by then mSpinnerGeo, assigned further down, is set.
        getGeofence();

        // Loader ID 0 with no arguments; onCreateLoader builds a vehicle query, but onLoadFinished
        // does nothing with the cursor, so the vehicle spinner is filled by the direct query below
        // instead.
        getSupportLoaderManager().initLoader(0, null, this);

        // Synchronous query: each row adds its "name" to adapter and its "emei" to emeiList, in
        // provider order.
        final Cursor cursor = getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null);
        cursor.moveToPosition(NONE);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String id = cursor.getString(cursor.getColumnIndex("emei"));
            adapter.add(name);
            emeiList.add(id);
        }
        cursor.close();
        mSpinner = (MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        mSpinner.setItems(adapter);

        mSwitchGeofenceIn = (Switch) findViewById(R.id.switchGeofenceIn);
        mSwitchGeofenceIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                geofenceIn = isChecked;
            }
        });

        mSwitchGeofenceOut = (Switch) findViewById(R.id.switchGeofenceOut);
        mSwitchGeofenceOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                geofenceOut = isChecked;
            }
        });

        mSwitchGcm = (Switch) findViewById(R.id.switchGcm);
        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                byGcm = isChecked;
            }
        });

        mSwitchEmail = (Switch) findViewById(R.id.switchEmail);
        // Queried once and kept open for the listener, which rescans the same cursor each time the
        // switch is turned on.
        final Cursor cursorEmail = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                byEmail = isChecked;
                // Each switch-on rebuilds the list from rows whose contacttype is exactly "EMAIL",
                // using contactid as the item; if none match, the spinner keeps its visibility and
                // a toast asks the user to add an address.
                if (isChecked) {
                    ArrayList<String> adapterEmail = new ArrayList<>();
                    cursorEmail.moveToPosition(NONE);
                    while (cursorEmail.moveToNext()) {
                        String contact_type = cursorEmail.getString(cursorEmail.getColumnIndex("contacttype"));
                        if (contact_type.equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }
                    mSpinnerEmail = (MultiSelectionSpinner) findViewById(R.id.alertEmail);
                    if(!adapterEmail.isEmpty()){
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);
                    }else{
                        Toast.makeText(GeofenceAlertActivity.this,"No Email ID saved, Go back to Setting page and add email ID and press SAVE !!",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Turning the switch off only hides the spinner; its items and selection
                    // remain, but byEmail is now false so the save handler ignores them.
                    mSpinnerEmail.setVisibility(View.GONE);
                }
            }
        });

        // SMS alert setting
        mSwitchSms = (Switch) findViewById(R.id.switchSms);
        // Same pattern as the email switch, but rows are kept only when contacttype is "MOBILE".
        final Cursor cursorSms = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                bySms = isChecked;
                if (isChecked) {
                    ArrayList<String> adapterSms = new ArrayList<>();
                    cursorSms.moveToPosition(NONE);
                    while (cursorSms.moveToNext()) {
                        String contact_type = cursorSms.getString(cursorSms.getColumnIndex("contacttype"));
                        if (contact_type.equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }
                    mSpinnerSms = (MultiSelectionSpinner) findViewById(R.id.alertSms);
                    if(!adapterSms.isEmpty()){
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    }else{
                        Toast.makeText(GeofenceAlertActivity.this,"No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!",Toast.LENGTH_LONG).show();
                    }
                } else {
                    mSpinnerSms.setVisibility(View.GONE);
                }
            }
        });

        // Its items arrive later, from GetGeofenceTask.onPostExecute, once the service returns the
        // geofence list.
        mSpinnerGeo = (MultiSelectionSpinner) findViewById(R.id.geofence_list);

        mSwitchGeoOverStay = (Switch) findViewById(R.id.overStay);
        mSwitchGeoOverStay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                geoOverStay = isChecked;
            }
        });

        mSpinnerOverstay = (Spinner) findViewById(R.id.overStayValue);
        // Selection events reach this activity's onItemSelected, which does nothing; the chosen
        // value is read directly with getSelectedItem at save time.
        mSpinnerOverstay.setOnItemSelectedListener(this);



        btnSave = (Button) findViewById(R.id.saveSetting);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one trigger (enter, exit or overstay) must be on; otherwise nothing is
                // sent.
                if ((geofenceIn)||(geofenceOut)||(geoOverStay)) {

                    vehicleString = mSpinner.getSelectedItemsAsString();
                    // Selected positions are mapped through emeiList; for example, indices [0, 2]
                    // with emeiList [a, b, c] give "a,c".
                    emeiString = getEmeiList(mSpinner.getSelectedIndices());
                    geoNameString = mSpinnerGeo.getSelectedItemsAsString();
                    geoIdString = getGeoIdList(mSpinnerGeo.getSelectedIndices());
                    geoOverstayString = String.valueOf(mSpinnerOverstay.getSelectedItem());

                    // Email or SMS qualifies only when its switch is on and its spinner has a
                    // selection; if neither does, push (byGcm) alone is enough, and in that branch
                    // emailString and smsString keep whatever value they last held, null at first.
                    if (((byEmail) && !(mSpinnerEmail.getSelectedItemsAsString().isEmpty()))||
                            ((bySms) && !(mSpinnerSms.getSelectedItemsAsString().isEmpty()))) {
                        // a spinner is only set up once its switch has been turned on
                        emailString = mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : null;
                        smsString = mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : null;
                        SaveSetting();
                    } else if (byGcm) {
                        SaveSetting();
                    } else {
                        Toast.makeText(GeofenceAlertActivity.this,"Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(GeofenceAlertActivity.this,"Please Enabled any Alert before SAVING !!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Joins the emeiList entries at the given positions with commas and no trailing comma; an
     * empty index list yields "", and indices [1, 3] yield "e1,e3" for entries e0 to e3.
     */
    private String getEmeiList(final List<Integer> index) {
        StringBuilder sb = new StringBuilder();
        for (int i= 0; i<index.size(); i++){
            sb.append(emeiList.get(index.get(i)));
            if(i < index.size() - 1) sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Same join over geoIdList; the positions come from mSpinnerGeo, whose items are geoNameList,
     * so each position picks the ID paired with the chosen name.
     */
    private String getGeoIdList(final List<Integer> index) {
        StringBuilder sb = new StringBuilder();
        for (int i= 0; i<index.size(); i++){
            sb.append(geoIdList.get(index.get(i)));
            if(i < index.size() - 1) sb.append(",");
        }
        return sb.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        CursorLoader loader;
        // With no search text every vehicle is loaded, newest last_date first; with text, only
        // names containing it anywhere, through a LIKE pattern wrapped in % on both sides.
        if (TextUtils.isEmpty(mQuery)) {

            new CursorLoader(this, HpContract.Contact.CONTENT_URI, null, null, null, null);
            loader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, "last_date DESC");
        } else {
            loader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, "name LIKE ? ", new String[]{"%" + mQuery + "%"},  "last_date DESC");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * A new task starts only when none exists or the previous one has finished; a click while one
     * is pending or running is ignored, with no message.
     */
    public void SaveSetting() {
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SaveSettingTask();
            synchTask.execute();
        }
    }

    private class SaveSettingTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(Void... arg0) {
            String result = "";
            // Every value is sent as a string: booleans become "true" or "false" through
            // String.valueOf, and account, partner and API IDs come from SharedPrefUtil.
            SoapObject soap_obj = SoapPacketBuilder.WS_InsertGeofenceAlertsSoapMsg(SharedPrefUtil.getAccountId(GeofenceAlertActivity.this),
                    SharedPrefUtil.getPartnerId(GeofenceAlertActivity.this),
                    String.valueOf(byEmail),
                    String.valueOf(bySms),
                    String.valueOf(byGcm),
                    emeiString,
                    vehicleString,
                    emailString,
                    smsString,
                    String.valueOf(geofenceIn),
                    String.valueOf(geofenceOut),
                    geoNameString,
                    geoIdString,
                    geoOverstayString,
                    String.valueOf(geoOverStay),
                    SharedPrefUtil.getApiId(GeofenceAlertActivity.this));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 formats the request the way ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soap_obj);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/MobService.asmx");
            try {
                // The SOAP action is the namespace followed by the method name carried by the
                // request object.
                androidHttpTransport.call("http://tempuri.org/" + soap_obj.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String responseText = response.toString();

                // The SOAP result is itself a JSON string. A missing or null m_s_result is treated
                // as success; any other value than "success" makes m_s_errorMessage the result;
                // any exception (network, cast, JSON) becomes "FAIL: ..." instead.
                JSONObject jsonObj = new JSONObject(responseText);
                if (!jsonObj.isNull("m_s_result")) {
                    boolean status = (jsonObj.getString("m_s_result").equals("success"));
                    if (status) {
                        result = "success";
                    } else {
                        result = jsonObj.getString("m_s_errorMessage");
                    }
                }else {
                    result = "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "FAIL: "+ e.getLocalizedMessage();
            }

            return  result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only an exact "success" counts; a server error message and a "FAIL:" string both
            // show the same retry toast.
            if(result.equals("success")){
                Toast.makeText(GeofenceAlertActivity.this,"Setting Saved",Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(GeofenceAlertActivity.this,"Setting NOT Saved, Try again !!",Toast.LENGTH_LONG).show();
            }
        }
    }

    public void getGeofence() {
        // Same guard as SaveSetting: no second fetch while one is pending or running.
        if (geoTask == null || geoTask.getStatus() == AsyncTask.Status.FINISHED) {
            geoTask = new GetGeofenceTask();
            geoTask.execute();
        }
    }

    private class GetGeofenceTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = "";
            SoapObject soap_obj = SoapPacketBuilder.WS_GetGeofenceListSoapMsg(SharedPrefUtil.getAccountId(GeofenceAlertActivity.this),
                    SharedPrefUtil.getUserId(GeofenceAlertActivity.this),
                    SharedPrefUtil.getPartnerId(GeofenceAlertActivity.this),
                    SharedPrefUtil.getApiId(GeofenceAlertActivity.this));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soap_obj);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/MobService.asmx");
            try {
                androidHttpTransport.call("http://tempuri.org/" + soap_obj.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String responseText = response.toString();

                JSONObject jsonObj = new JSONObject(responseText);
                if (!jsonObj.isNull("m_s_result")) {
                    boolean status = (jsonObj.getString("m_s_result").equals("success"));
                    if (status) {
                        result = "success";
                        // m_o_dataForClient holds the array as an encoded string, so it is read
                        // with getString and parsed a second time. Each element's ID and place are
                        // appended in the same order, keeping the two lists aligned.
                        JSONArray jsonArr = new JSONArray(jsonObj.getString("m_o_dataForClient"));

                        // parse the geofence data
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonVObj = jsonArr.getJSONObject(i);
                            geoIdList.add(jsonVObj.getString("ID"));
                            geoNameList.add(jsonVObj.getString("place"));
                        }

                    } else {
                        result = jsonObj.getString("m_s_errorMessage");
                    }
                } else {
                    // With no m_s_result there is no data to parse, so the spinner is later given
                    // the lists as they stand.
                    result = "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "FAIL: "+ e.getLocalizedMessage();
            }

            return  result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("success")) {
                // Runs on the main thread, so updating the spinner here is allowed, and
                // mSpinnerGeo has been assigned by the end of onCreate.
                mSpinnerGeo.setItems(geoNameList);
            } else {
                Toast.makeText(GeofenceAlertActivity.this, "GeoFence List Not retrive, Try again !!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(this,SettingSelectActivity.class);
        // Only the first press of back, not auto-repeats, navigates: it starts
        // SettingSelectActivity, sets RESULT_OK, and finishes this screen. Every other key returns
        // false, so this activity reports it as unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(RESULT_OK,intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
