/*
 * Lets the user pick vehicles, turn on fuel filling, withdraw and low alerts with a level for
 * each, and choose delivery by email, SMS or GCM, then sends these choices to a SOAP web service.
 * onCreate loads the vehicle rows into two parallel lists and wires switches that set boolean
 * fields. The save button copies the spinner selections into string fields and starts
 * SaveSettingTask. That task reads the same fields on a background thread to build the request,
 * reduces the JSON reply to "success" or a message, and shows the outcome in a toast. The back key
 * returns to SettingSelectActivity.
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

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Receives loader callbacks for its own loader and item-selection callbacks from the three level
 * spinners. All the state lives in fields shared between the UI listeners and SaveSettingTask.
 */
public class FuelAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
    public static final String LOG_TAG = SosAlertActivity.class.getSimpleName();
    /**
     * Passed to moveToPosition so that the next moveToNext lands on the first row, which lets a
     * cursor be scanned again from the start.
     */
    private static final int NONE = -1;

    private Switch mSwitchFuelFilling;
    private Switch mSwitchFuelWithdraw;
    private Switch mSwitchFuelLow;
    private Switch mSwitchEmail;
    private Switch mSwitchSms;
    private Switch mSwitchGcm;

    private Spinner mSpinnerFuellow;
    private Spinner mSpinnerFuelWithdraw;
    private Spinner mSpinnerFuelFilling;
    private Button btnSave;

    private MultiSelectionSpinner mSpinner;
    private MultiSelectionSpinner mSpinnerEmail;
    private MultiSelectionSpinner mSpinnerSms;

    /**
     * Each flag mirrors one switch and is updated only by that switch's listener. The save handler
     * checks them, and doInBackground sends them as strings.
     */
    private boolean fuelFilling, fuelWithdraw, fuelLow, byEmail, bySms, byGcm;

    /**
     * These four strings are filled when save is clicked and read later by doInBackground.
     * emailString and smsString are assigned only in the contact branch of the save handler, so a
     * GCM-only save keeps whatever values they already held.
     */
    private String vehicleString = null;
    private String emeiString = null;
    private String emailString = null;
    private String smsString = null;

    private String fuelFillingString = null;
    private String fuelWithdrawString = null;
    private String fuelLowString = null;

    private String mQuery = null;

    /**
     * Parallel lists: entry i of adapter, the vehicle names shown in mSpinner, belongs with entry
     * i of emeiList. getEmeiList relies on this matching order.
     */
    ArrayList<String> adapter = new ArrayList<String>();
    ArrayList<String> emeiList = new ArrayList<String>();

    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SaveSettingTask synchTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuelsetting);

        getSupportLoaderManager().initLoader(0, null, this);

        // The vehicle table is read synchronously here, and for each row the name and emei columns
        // are added to the two lists in the same step so their indices stay aligned.
        Cursor cursor = getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null);
        cursor.moveToPosition(NONE);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String emei = cursor.getString(cursor.getColumnIndex("emei"));
            adapter.add(name);
            emeiList.add(emei);
        }
        cursor.close();

        mSpinner = (MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        mSpinner.setItems(adapter);

        //Fuel Filling
        mSwitchFuelFilling = (Switch) findViewById(R.id.switchFuelFilling);
        mSwitchFuelFilling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fuelFilling = isChecked;
            }
        });

        //Fuel Withdraw
        mSwitchFuelWithdraw = (Switch) findViewById(R.id.switchFuelWithdraw);
        mSwitchFuelWithdraw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fuelWithdraw = isChecked;
            }
        });

        //Fuel Low
        mSwitchFuelLow = (Switch) findViewById(R.id.switchFuelLow);
        mSwitchFuelLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fuelLow = isChecked;
            }
        });

        //Send by GCM
        mSwitchGcm = (Switch) findViewById(R.id.switchGcm);
        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byGcm = isChecked;
            }
        });

        //Setting Level Spinner
        mSpinnerFuelFilling = (Spinner) findViewById(R.id.fuelFillingValue);
        mSpinnerFuelFilling.setOnItemSelectedListener(this);

        mSpinnerFuelWithdraw = (Spinner) findViewById(R.id.fuelWithdrawValue);
        mSpinnerFuelWithdraw.setOnItemSelectedListener(this);

        mSpinnerFuellow = (Spinner) findViewById(R.id.fuelLowValue);
        mSpinnerFuellow.setOnItemSelectedListener(this);

        //Send by Email
        mSwitchEmail = (Switch) findViewById(R.id.switchEmail);
        // This cursor stays open for as long as the listener exists. Each time the switch is
        // turned on it is rewound with NONE, so the email list is rebuilt from the first row on
        // every toggle.
        final Cursor cursorEmail = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byEmail = isChecked;
                if (isChecked) {
                    ArrayList<String> adapterEmail = new ArrayList<String>();
                    cursorEmail.moveToPosition(NONE);
                    while (cursorEmail.moveToNext()) {
                        String type = cursorEmail.getString(cursorEmail.getColumnIndex("contacttype"));
                        // Only rows whose contacttype is exactly "EMAIL" are kept, and their
                        // contactid is what the user chooses from.
                        if (type.equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }
                    mSpinnerEmail = (MultiSelectionSpinner) findViewById(R.id.alertEmail);
                    // With no email contacts the spinner is not filled or shown; only a toast
                    // appears, while byEmail still stays true.
                    if (!adapterEmail.isEmpty()) {
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);
                    } else
                        Toast.makeText(FuelAlertActivity.this, "No Email ID saved, Go back to Setting page and add email ID and press SAVE !!", Toast.LENGTH_LONG).show();
                } else mSpinnerEmail.setVisibility(View.GONE);
            }
        });


        //Send by SMS
        mSwitchSms = (Switch) findViewById(R.id.switchSms);
        // A separate cursor over the same contact table, rewound and filtered the same way but for
        // type "MOBILE".
        final Cursor cursorSms = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bySms = isChecked;
                if (isChecked) {
                    ArrayList<String> adapterSms = new ArrayList<String>();
                    cursorSms.moveToPosition(NONE);
                    while (cursorSms.moveToNext()) {
                        String type = cursorSms.getString(cursorSms.getColumnIndex("contacttype"));
                        if (type.equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }
                    mSpinnerSms = (MultiSelectionSpinner) findViewById(R.id.alertSms);
                    if (!adapterSms.isEmpty()) {
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    } else
                        Toast.makeText(FuelAlertActivity.this, "No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!", Toast.LENGTH_LONG).show();
                } else mSpinnerSms.setVisibility(View.GONE);
            }
        });

        btnSave = (Button) findViewById(R.id.saveSetting);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At least one of the three alert types must be switched on before anything is
                // gathered or sent.
                if (fuelFilling || fuelWithdraw || fuelLow) {

                    vehicleString = mSpinner.getSelectedItemsAsString();
                    // The selected positions in the vehicle spinner are used as indices into
                    // emeiList. For example, choosing the first and third vehicles gives
                    // "emei0,emei2".
                    emeiString= getEmeiList(mSpinner.getSelectedIndices());
                    // String.valueOf turns a null selection into the text "null" instead of
                    // throwing.
                    fuelFillingString = String.valueOf(mSpinnerFuelFilling.getSelectedItem());
                    fuelWithdrawString = String.valueOf(mSpinnerFuelWithdraw.getSelectedItem());
                    fuelLowString = String.valueOf(mSpinnerFuellow.getSelectedItem());

                    // A contact channel qualifies only when its switch is on and at least one
                    // contact is selected. Because of short-circuiting, a channel's spinner is
                    // only read when its flag is true.
                    if((byEmail && !mSpinnerEmail.getSelectedItemsAsString().isEmpty()) || (bySms && !mSpinnerSms.getSelectedItemsAsString().isEmpty())){
                        // Only one of the two channels may have been set up
                        emailString = mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : null;
                        smsString = mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : null;
                        SaveSetting();
                    }else if(byGcm){
                        SaveSetting();
                    }else Toast.makeText(FuelAlertActivity.this, "Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!", Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(FuelAlertActivity.this, "Please Enabled any Alert before SAVING !!", Toast.LENGTH_LONG).show();
            }
        });


    }

    //convert to Comma separated string
    private String getEmeiList(List<Integer> index) {
        // Builds a comma-separated string with a comma only between items. For indices [0,2] over
        // ["A","B","C"] the result is "A,C"; with no indices it is "".
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<index.size();i++) {
            sb.append(emeiList.get(index.get(i)));
            if(i < index.size()-1) sb.append(",");
        }
        return sb.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;

        // With an empty query the returned loader lists vehicles with the newest last_date first.
        // Otherwise the name is matched as a substring.
        if (TextUtils.isEmpty(mQuery)) {
            cursorLoader = new CursorLoader(this, HpContract.Contact.CONTENT_URI,
                    null, null, null,null);

            cursorLoader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject, null, null,
                    "last_date DESC");
        } else {
            cursorLoader = new CursorLoader(this,
                    HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    "name LIKE ? ",
                    new String[]{"%" + mQuery + "%"},
                    "last_date DESC");
        }

        return cursorLoader;
    }

    //Setting Level Spinner
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    //Save setting in Server Mode by Asynch Call
    public void SaveSetting() {

        // Only one save runs at a time. A click while a task is pending or running is ignored, and
        // a finished task is replaced because an AsyncTask can execute only once.
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SaveSettingTask();
            synchTask.execute();
        }
    }

    //Call back AsynchTask
    private class SaveSettingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String resultStr = null;

            // The argument order must match SoapPacketBuilder's parameters. The flags go over the
            // wire as "true" or "false" strings, and the account, partner and API ids come from
            // shared preferences.
            SoapObject soapObj = SoapPacketBuilder.WS_InsertFuelAlertsSoapMsg(SharedPrefUtil.getAccountId(FuelAlertActivity.this),
                    SharedPrefUtil.getPartnerId(FuelAlertActivity.this), String.valueOf(byEmail), String.valueOf(bySms),
                    String.valueOf(byGcm), emeiString, vehicleString, emailString, smsString,String.valueOf(fuelWithdraw), String.valueOf(fuelFilling),String.valueOf(fuelLow),
                    fuelWithdrawString, fuelFillingString,fuelLowString, SharedPrefUtil.getApiId(FuelAlertActivity.this));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Sets the ksoap2 envelope for .NET-style encoding, matching the asmx endpoint, with
            // SOAP 1.1.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://service.example/MobileService.asmx");

            try {
                // The SOAPAction is built from the namespace plus the request's method name, so it
                // follows whatever SoapPacketBuilder names the object.
                androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

                String responseText = response.toString();
                JSONObject jsonObj = new JSONObject(responseText);
                // A missing or null m_s_result counts as success. Otherwise only the exact value
                // "success" succeeds and anything else yields m_s_errorMessage. If that key is
                // absent, getString throws and the catch below turns it into a "FAIL: " string.
                if (!jsonObj.isNull("m_s_result")) {
                    String status = jsonObj.getString("m_s_result");

                    if (status.equals("success")) resultStr = "success";
                    else resultStr = jsonObj.getString("m_s_errorMessage");
                }else resultStr = "success";

                return resultStr;
            }  catch (Exception e) {
                e.printStackTrace();
                return "FAIL: " + e.getLocalizedMessage();
            }


        }
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Runs on the UI thread. Only the exact "success" counts as saved; server messages and
            // FAIL strings get the same generic toast, so their detail is not shown.
            if(result.equals("success"))
                Toast.makeText(FuelAlertActivity.this, "Setting Saved", Toast.LENGTH_LONG).show();
            else Toast.makeText(FuelAlertActivity.this, "Setting NOT Saved, Try again !!", Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(this, SettingSelectActivity.class);
        // Only the first back press, with a repeat count of 0, opens SettingSelectActivity and
        // finishes this screen. Other keys and repeated back events return false and so are not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();

            return super.onKeyDown(keyCode, event);
        }

        return false;
    }
}
