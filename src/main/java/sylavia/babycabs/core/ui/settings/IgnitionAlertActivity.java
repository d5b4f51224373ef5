/*
 * Lets the user pick vehicles, ignition-on and ignition-off alert triggers and delivery channels
 * (push, email, SMS), then sends those choices to a SOAP web service. onCreate reads vehicle names
 * and their emei values from the content provider into two parallel lists, fills the vehicle
 * spinner, and wires switches that only record booleans in fields. The email and SMS switches fill
 * their recipient spinners from contact rows when turned on. The save button checks those fields,
 * copies the selections into string fields and calls SaveSetting. SaveSetting runs
 * SaveSettingTask, whose background call reads the fields set earlier, so they must be filled
 * before it starts; its result string picks the toast shown afterwards.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IgnitionAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>
        , AdapterView.OnItemSelectedListener {

    /**
     * Cursor position before the first row; moving there first lets each moveToNext loop start at
     * row 0, even when the same cursor was scanned before.
     */
    private static final int NONE = -1;
    private String mQuery = null;
    private MultiSelectionSpinner mSpinner;
    /**
     * Vehicle names in cursor order, shown by the vehicle spinner; index i here and index i in
     * emeiList describe the same row.
     */
    ArrayList<String> adapter = new ArrayList<String>();
    /**
     * emei value of each vehicle, kept parallel to adapter so getEmeiList can turn selected
     * spinner positions into emei values.
     */
    ArrayList<String> emeiList = new ArrayList<String>();

    private MultiSelectionSpinner mSpinnerEmail;
    private MultiSelectionSpinner mSpinnerSms;

    private Switch mSwitchIgnitionOn;
    private Switch mSwitchIgnitionOff;

    private Switch mSwitchGcm;
    private Switch mSwitchEmail;
    private Switch mSwitchSms;

    /**
     * The string fields are the form as captured at save time; doInBackground reads them on the
     * worker thread instead of reading the views.
     */
    private String vehicleString;
    /**
     * Each flag mirrors its switch; the listeners overwrite it on every toggle, and all start
     * false.
     */
    private boolean byGcm;
    private boolean byEmail;
    private boolean bySms;

    private boolean ignitionOn;
    private boolean ignitionOff;

    private String emailString;
    private String smsString;
    private String emeiString;

    private Button btnSave;

    public static final String LOG_TAG = SosAlertActivity.class.getSimpleName();

    /**
     * Last save task started, kept so SaveSetting can refuse to start another while one is pending
     * or running.
     */
    private SaveSettingTask synchTask;

    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignitionsetting);

        // Starts loader 0 with this activity as callbacks; onCreateLoader decides which query it
        // runs.
        getSupportLoaderManager().initLoader(0, null, this);

        // Every vehicle row is read on the main thread here to build the spinner items before the
        // layout is wired.
        Cursor cur = getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null);

        cur.moveToPosition(NONE);
        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex("name"));
            String emei = cur.getString(cur.getColumnIndex("emei"));
            adapter.add(name);
            emeiList.add(emei);
        }
        cur.close();


        mSpinner = (MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        mSpinner.setItems(adapter);

        mSwitchIgnitionOn = (Switch) findViewById(R.id.switchIgnitionOn);
        mSwitchIgnitionOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ignitionOn = isChecked;
            }
        });

        mSwitchIgnitionOff=(Switch) findViewById(R.id.switchIgnitionOff);
        mSwitchIgnitionOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ignitionOff = isChecked;
            }
        });
        mSwitchGcm = (Switch) findViewById(R.id.switchGcm);
        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byGcm = isChecked;
            }
        });
        mSwitchEmail = (Switch) findViewById(R.id.switchEmail);

        // Contact rows are queried once and kept open for the listener; each time the switch is
        // turned on, the same cursor is rescanned from the start.
        final Cursor cursorEmail = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);

        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byEmail = isChecked;
                if (isChecked) {

                    ArrayList<String> adapterEmail = new ArrayList<String>();
                    cursorEmail.moveToPosition(NONE);
                    while (cursorEmail.moveToNext()) {
                        String contactType = cursorEmail.getString(cursorEmail.getColumnIndex("contacttype"));
                        // Only rows whose contacttype is exactly EMAIL are offered, and contactid
                        // supplies the text shown for each.
                        if (contactType.equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }
                    mSpinnerEmail = (MultiSelectionSpinner) findViewById(R.id.alertEmail);
                    // With no EMAIL rows the spinner is not filled or shown; a toast tells the
                    // user to add an address first.
                    if (!adapterEmail.isEmpty()) {
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);
                    } else {
                        Toast.makeText(IgnitionAlertActivity.this, "No Email ID saved, Go back to Setting page and add email ID and press SAVE !!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Turning the switch off hides the spinner but keeps its previous selection.
                    mSpinnerEmail.setVisibility(View.GONE);
                }
            }
        });
        mSwitchSms = (Switch) findViewById(R.id.switchSms);

        // Separate contact query for the SMS switch, scanned the same way but keeping rows whose
        // contacttype is MOBILE.
        final Cursor cursorSms = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);

        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bySms = isChecked;
                if (isChecked) {

                    ArrayList<String> adapterSms = new ArrayList<String>();
                    cursorSms.moveToPosition(NONE);
                    while (cursorSms.moveToNext()) {
                        String contactType = cursorSms.getString(cursorSms.getColumnIndex("contacttype"));
                        if (contactType.equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }

                    mSpinnerSms = (MultiSelectionSpinner) findViewById(R.id.alertSms);
                    if (!adapterSms.isEmpty()) {
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    } else {
                        Toast.makeText(IgnitionAlertActivity.this, "No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    mSpinnerSms.setVisibility(View.GONE);
                }
            }
        });
        btnSave = (Button) findViewById(R.id.saveSetting);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one trigger must be on; otherwise nothing is captured or sent.
                if(ignitionOn==false && ignitionOff==false) {
                    Toast.makeText(IgnitionAlertActivity.this,"Please Enabled any Alert before SAVING !!",Toast.LENGTH_LONG).show();
                }else {
                    // Names and emei values come from the same selected indices, so both strings
                    // list vehicles in the same order.
                    vehicleString = mSpinner.getSelectedItemsAsString();
                    emeiString = getEmeiList(mSpinner.getSelectedIndices());

                    // A channel with a chosen recipient is enough to save. Otherwise push alone is
                    // enough, and emailString and smsString then keep their earlier values, null
                    // if never set. With neither, the save is refused.
                    if ((byEmail == true && !mSpinnerEmail.getSelectedItemsAsString().isEmpty())
                        || (bySms == true && !mSpinnerSms.getSelectedItemsAsString().isEmpty())) {
                    // a spinner only exists once its switch has been turned on
                    emailString = mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : "";
                    smsString = mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : "";
                    SaveSetting();
                    } else if (byGcm == true) {
                    SaveSetting();
                    } else {
                    Toast.makeText(IgnitionAlertActivity.this, "Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }
        /**
         * Joins the emei values at the given positions with commas and no trailing comma; an empty
         * list gives an empty string. Example: emeiList [x, y, z] and indices [2, 0] give "z,x".
         */
        private String getEmeiList (List < Integer > index){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < index.size(); i++) {
                sb.append(emeiList.get(index.get(i)));
                if (i < index.size() - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> cursorLoader = null;
            if (!TextUtils.isEmpty(mQuery)) {
                cursorLoader = new CursorLoader(this,
                        HpContract.Vehicle.CONTENT_URI,
                        HpContract.Vehicle.homeProject,
                        "name LIKE ? ",
                        new String[]{"%" + mQuery + "%"},
                        "last_date DESC");
            } else {
                cursorLoader = new CursorLoader(this,
                        HpContract.Contact.CONTENT_URI,
                        null
                        , null, null, null);
                cursorLoader = new CursorLoader(this,
                        HpContract.Vehicle.CONTENT_URI,
                        HpContract.Vehicle.homeProject,
                        null, null,
                        "last_date DESC");
            }
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }


        public void SaveSetting() {
            // A new task starts only when none exists or the last one has finished; a tap while a
            // save is pending or running is ignored without a message.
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
            protected String doInBackground(Void... params) {
                // Request mixes account, partner and API ids from shared preferences with the
                // captured form; each boolean is sent as the string "true" or "false".
                SoapObject request = SoapPacketBuilder.WS_InsertIgnitionAlertsSoapMsg(SharedPrefUtil.getAccountId(IgnitionAlertActivity.this),
                        SharedPrefUtil.getPartnerId(IgnitionAlertActivity.this),
                        String.valueOf(byEmail), String.valueOf(bySms),
                        String.valueOf(byGcm), emeiString,
                        vehicleString,
                        emailString, smsString,String.valueOf(ignitionOn),String.valueOf(ignitionOff),
                        SharedPrefUtil.getApiId(IgnitionAlertActivity.this));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Tells ksoap2 to serialize in the style .NET ASMX services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                String result;
                // Timeout is given in milliseconds: 150000 means 150 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/HMOBService.asmx", 150000);
                try {
                    Log.d("Action:", "http://tempuri.org/" + request);
                    // SOAPAction header is the namespace prefix followed by the request's method
                    // name.
                    androidHttpTransport.call("http://tempuri.org/" + request.getName(), envelope);
                    // The reply must be a single primitive holding JSON text; any other type
                    // throws a ClassCastException, which the catch below turns into a failure.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                    String responseText = response.toString();
                    Log.d("repsnce", "" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);

                    // A missing or null m_s_result counts as success; any value other than success
                    // returns the server's m_s_errorMessage. Example:
                    // {"m_s_result":"fail","m_s_errorMessage":"x"} returns "x".
                    if (!jsonObj.isNull("m_s_result")) {
                        if ((jsonObj.getString("m_s_result")).equals("success")) {
                            result = "success";
                        } else {
                            result = jsonObj.getString("m_s_errorMessage");
                        }
                    } else {
                        result = "success";
                        }


                } catch (Exception e) {
                    e.printStackTrace();
                    // Network, timeout, cast and JSON errors all end here as a string starting
                    // with "FAIL: ", which onPostExecute treats as not saved.
                    result = "FAIL: " + e.getLocalizedMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only the exact string success counts; server messages and FAIL strings both lead
                // to the same retry toast, so their text is not shown.
                if (result.equals("success")) {
                    Toast.makeText(IgnitionAlertActivity.this, "Setting Saved", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(IgnitionAlertActivity.this, "Setting NOT Saved, Try again !!", Toast.LENGTH_LONG).show();

                }
            }
        }


        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // On the first Back press (not a key repeat), opens SettingSelectActivity, finishes
            // this screen and returns what super reports. Every other key returns false without
            // calling super.
            boolean isEventConsumed = false;
            Intent intent = new Intent(this, SettingSelectActivity.class);
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                setResult(RESULT_OK, intent);
                startActivity(intent);
                finish();
                isEventConsumed = super.onKeyDown(keyCode, event);
            }
            return isEventConsumed;
        }

    }
