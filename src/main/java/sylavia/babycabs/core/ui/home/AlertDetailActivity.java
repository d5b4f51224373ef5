/*
 * Shows and edits the alert settings of one vehicle, identified by the "emei" extra. On start,
 * SettingSynchTask fetches the settings from a SOAP service, writes each returned entry to the
 * local alert table and saves its AlertID to preferences. A CursorLoader over that table binds the
 * first matching row into the single view made by CursorAlertAdapter. The save button runs
 * SettingSaveTask, which copies the check boxes and text fields into the String fields on the UI
 * thread, sends them from a worker thread and reports the outcome by toast.
 */
package sylavia.babycabs.core.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.adpater.CursorAlertAdapter;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.utils.HUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlertDetailActivity extends  AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    Spinner mSpinner;
    Button btnReport;
    /**
     * Hold "true" or "false" text, filled from the check boxes in SettingSaveTask.onPreExecute
     * just before sending.
     */
    String alertIgnitionOnValue,alertIgnitionOffValue,alertOverspeedValue,alertSosValue,alertFuelRefillValue,alertFuelwithdrawValue;
    String alertAcOnValue,alertAcOffValue,alertGeofenceInValue,alertGeofenceOutValue;
    String byEmailValue,bySmsValue,byGcmValue;
    String overspeedLimitValue,emailIdsValue,smsNumbersValue;
    String vehiclename = null;
    String deviceid = null;
    VehicleAlertHolder holder;
    View settingView;
    CursorAlertAdapter alertAdapter;
    /**
     * Kept so that a new task starts only when none exists or the previous one has finished.
     */
    SettingSaveTask synchTask;
    SettingSynchTask getsynchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertAdapter = new CursorAlertAdapter(this, null);
        // The adapter's item view serves as the whole screen, so bindView in onLoadFinished fills
        // the same views that findViewById finds below.
        settingView = alertAdapter.newView(this, null, null);
        setContentView(settingView);
        Intent retrieve = getIntent();
        vehiclename = retrieve.getStringExtra("name");
        deviceid = retrieve.getStringExtra("emei");
        // The loader query uses deviceid, so deviceid must be read from the intent before this
        // call.
        getSupportLoaderManager().initLoader(0, null, this);
        TextView heading = (TextView) findViewById(R.id.alert_heading);
        heading.setText(vehiclename + " Alert Settings");

        mSpinner = (Spinner) findViewById(R.id.overspeed_limit);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.overspeed_limit, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        // Keeps overspeedLimitValue in step with the spinner; onPreExecute also
                        // reads the selection directly before a save.
                        Object item = parent.getItemAtPosition(pos);
                        overspeedLimitValue = item.toString();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                }
        );
        holder = new VehicleAlertHolder();

        holder.alertIgnitionOn = (CheckBox) findViewById(R.id.ignition_on);
        holder.alertIgnitionOff = (CheckBox) findViewById(R.id.ignition_off);
        holder.alertGeofenceIn = (CheckBox) findViewById(R.id.geofene_in);
        holder.alertGeofenceOut= (CheckBox) findViewById(R.id.geofence_out);
        holder.alertAcOn = (CheckBox) findViewById(R.id.ac_on);
        holder.alertAcOff = (CheckBox) findViewById(R.id.ac_off);
        holder.alertFuelRefill = (CheckBox) findViewById(R.id.fuel_topoff);
        holder.alertFuelwithdraw = (CheckBox) findViewById(R.id.fuel_theft);
        holder.alertSos = (CheckBox) findViewById(R.id.sos_on);
        holder.alertOverspeed = (CheckBox) findViewById(R.id.overspeed_on);
        holder.byEmail = (CheckBox) findViewById(R.id.by_email);
        holder.bySms = (CheckBox) findViewById(R.id.by_sms);
        holder.byGcm = (CheckBox) findViewById(R.id.by_gcm);
        holder.emailIds = (EditText) findViewById(R.id.email_id_edit_text);
        holder.smsNumbers = (EditText)findViewById(R.id.sms_id_edit_text);

        addReportButton();
        getSettingdata();

    }
    public void addReportButton(){

        btnReport= (Button) findViewById(R.id.save_alert_setting);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveAlertSetting();

            }
        });
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the alert rows whose alert_vehicle_id equals this device's id.
        return new CursorLoader(this, HpContract.VehicleAlerts.CONTENT_URI, null, "alert_vehicle_id = ?", new String[]{deviceid}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (alertAdapter == null) {
            alertAdapter = new CursorAlertAdapter(this, data);
        } else {
            alertAdapter.swapCursor(data);
        }
        // changeCursor also closes the cursor it replaces.
        alertAdapter.changeCursor(data);
        // Only the first row is bound; with no rows the views keep their current state.
        if (data.moveToFirst()) {
            alertAdapter.bindView(settingView, this, data);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor drops the adapter's reference without closing the old cursor, which the
        // loader owns.
        alertAdapter.swapCursor(null);
    }
    public void saveAlertSetting() {
        // A click while a save is pending or running is ignored rather than queued.
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SettingSaveTask();
            synchTask.execute();
        }
    }

    public void getSettingdata(){
        if (getsynchTask== null || getsynchTask.getStatus() == AsyncTask.Status.FINISHED) {
            getsynchTask= new SettingSynchTask();
            getsynchTask.execute();
        }
    }


    /**
     * Groups the input views found in onCreate so the save task can read them in one place.
     */
    public static class VehicleAlertHolder {

        CheckBox alertIgnitionOn;
        CheckBox alertIgnitionOff;
        CheckBox alertGeofenceIn;
        CheckBox alertGeofenceOut;
        CheckBox alertAcOn;
        CheckBox alertAcOff;
        CheckBox alertFuelRefill;
        CheckBox alertFuelwithdraw;
        CheckBox alertSos;
        CheckBox alertOverspeed;
        CheckBox byEmail;
        CheckBox bySms;
        CheckBox byGcm;
        Spinner overspeedLimit;
        EditText emailIds;
        EditText smsNumbers;

    }
    private class SettingSaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the views are read here, before doInBackground runs on a
            // worker thread.
            alertAcOnValue = String.valueOf(holder.alertAcOn.isChecked());
            alertAcOffValue = String.valueOf(holder.alertAcOff.isChecked());
            alertIgnitionOnValue = String.valueOf(holder.alertIgnitionOn.isChecked());
            alertIgnitionOffValue = String.valueOf(holder.alertIgnitionOff.isChecked());
            alertFuelRefillValue = String.valueOf(holder.alertFuelRefill.isChecked());
            alertFuelwithdrawValue= String.valueOf(holder.alertFuelwithdraw.isChecked());
            alertGeofenceInValue= String.valueOf(holder.alertGeofenceIn.isChecked());
            alertGeofenceOutValue= String.valueOf(holder.alertGeofenceOut.isChecked());
            alertSosValue= String.valueOf(holder.alertSos.isChecked());
            alertOverspeedValue= String.valueOf(holder.alertOverspeed.isChecked());
            // Reading the spinner at save time captures the current selection even if no selection
            // event fired.
            overspeedLimitValue = mSpinner.getSelectedItem().toString();
            byEmailValue= String.valueOf(holder.byEmail.isChecked());
            bySmsValue= String.valueOf(holder.bySms.isChecked());
            byGcmValue= String.valueOf(holder.byGcm.isChecked());
            // Both text fields are trimmed, so surrounding spaces are not sent; an empty field is
            // sent as an empty string.
            emailIdsValue= holder.emailIds.getText().toString().trim();
            smsNumbersValue = holder.smsNumbers.getText().toString().trim();

        }

        @Override
        protected String doInBackground(Void... params) {
            String status = null;

            // Without a connection no request is sent, and onPostExecute shows the message.
            if (!HUtils.isConnectedToInternet(AlertDetailActivity.this.getApplication())) {
                status = "No Internet Please try again.";
            } else {
                // The request carries the account and partner ids, the email and SMS flags and
                // addresses, the two ignition flags, the alert id saved by the last fetch, and the
                // API id.
                SoapObject soapObj =SoapPacketBuilder.WS_UpdateIgnitionAlertsSoapMsg(SharedPrefUtil.getAccountId(AlertDetailActivity.this),SharedPrefUtil.getPartnerId(AlertDetailActivity.this),byEmailValue,bySmsValue,emailIdsValue,smsNumbersValue,alertIgnitionOnValue,alertIgnitionOffValue,SharedPrefUtil.getAlertId(AlertDetailActivity.this),SharedPrefUtil.getApiId(AlertDetailActivity.this));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 encode the body in the form that .NET web services expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(soapObj);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://mobapp.example/HMOBService.asmx");
                try {
                    // The SOAPAction header is the tempuri.org namespace followed by the operation
                    // name of the built object.
                    androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                    // The service returns a single string, which is parsed here as a JSON object.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    JSONObject jsonObj =new JSONObject(response.toString());
                    // A missing or null m_s_result counts as success.
                    if (!jsonObj.isNull("m_s_result")) {
                        if (!jsonObj.getString("m_s_result").equals("success")) {
                            // toasts must be shown on the UI thread
                            AlertDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AlertDetailActivity.this, "Not Saved at SERVER, Try Again", Toast.LENGTH_LONG).show();
                                }
                            });
                            // The server's error text becomes the result, which onPostExecute
                            // shows as a second toast.
                            status = jsonObj.getString("m_s_errorMessage");
                        } else {
                            AlertDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AlertDetailActivity.this,"SAVED ..", Toast.LENGTH_LONG).show();
                                }
                            });
                            status = "SUCCESS";
                        }
                    }else{
                        status = "SUCCESS";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any transport, cast or JSON error ends here and is reported as "FAIL: "
                    // followed by the exception message.
                    return "FAIL: " + e.getLocalizedMessage();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Every result other than "SUCCESS" is shown to the user, including the offline
            // message.
            if (!result.equals("SUCCESS")) {
                Toast.makeText(AlertDetailActivity.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }
    private class SettingSynchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(Void... params) {
            String status = null;

            if (!HUtils.isConnectedToInternet(AlertDetailActivity.this.getApplication())) {
                status = "No Internet Please try again.";
            } else {
                // Asks for this device's alerts using the stored account, user, partner and API
                // ids.
                SoapObject soapObj =SoapPacketBuilder.WS_GetAlertsDeviceWiseSoapMsg(SharedPrefUtil.getAccountId(AlertDetailActivity.this),deviceid,SharedPrefUtil.getUserId(AlertDetailActivity.this),SharedPrefUtil.getPartnerId(AlertDetailActivity.this),SharedPrefUtil.getApiId(AlertDetailActivity.this));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;

                envelope.setOutputSoapObject(soapObj);

                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://mobapp.example/HMOBService.asmx");
                try {
                    androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    JSONObject jsonObj =new JSONObject(response.toString());
                    // As in the save call, a missing or null m_s_result is treated as success
                    // without reading any data.
                    if (!jsonObj.isNull("m_s_result")) {
                        if (!jsonObj.getString("m_s_result").equals("success")) {
                            status = jsonObj.getString("m_s_errorMessage");
                        } else {

                            // m_o_dataForClient holds a JSON array encoded as a string, so it is
                            // parsed a second time.
                            JSONArray jsonArr= new JSONArray(jsonObj.getString("m_o_dataForClient"));
                            for (int i=0; i<jsonArr.length(); i++) {
                                JSONObject jsonVObj = jsonArr.getJSONObject(i);
                                // Each entry updates the local alert store. The saved alert id is
                                // overwritten on each pass, so the last entry's AlertID is the one
                                // a later save sends; with two entries, the second one's id
                                // remains.
                                VehicleManager.updateAlertSetting(AlertDetailActivity.this, jsonVObj);
                                SharedPrefUtil.saveAlertId(AlertDetailActivity.this, jsonVObj.getString("AlertID"));
                            }
                            // An empty array still yields SUCCESS and changes nothing.
                            status = "SUCCESS";
                        }
                    }else{
                        status = "SUCCESS";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "FAIL: " + e.getLocalizedMessage();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Reports the same way as the save task: only failures and the offline message are
            // shown.
            if (!result.equals("SUCCESS")) {
                Toast.makeText(AlertDetailActivity.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
