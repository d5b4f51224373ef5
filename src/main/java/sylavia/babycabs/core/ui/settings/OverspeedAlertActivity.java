/*
 * Lets the user turn on overspeed alerts for chosen vehicles and sends those settings to a SOAP
 * web service. onCreate reads every vehicle row once into two parallel lists: names for the
 * multi-select spinner, and emei values at the same index. It wires switches whose listeners copy
 * their state into boolean fields. The email and SMS switches fill their recipient spinners from
 * contact cursors that onCreate opens and keeps open for those listeners. Pressing save checks the
 * booleans, copies the selections into string fields and starts SaveSettingTask, which reads those
 * fields on a background thread and reports the outcome in a toast.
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
 * Implements loader and item-selection callbacks, but their bodies here do no work; the vehicle
 * list comes from the direct query in onCreate.
 */
public class OverspeedAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {

    public static final String LOG_TAG = SosAlertActivity.class.getSimpleName();
    /**
     * Each switch listener only writes its boolean below; the save handler reads the booleans,
     * never the switches themselves.
     */
    private Switch mSwitchOverspeed, mSwitchGcm, mSwitchEmail, mSwitchSms;
    private Spinner mSpinnerOverspeed;
    /**
     * mSpinner lists vehicle names; mSpinnerEmail and mSpinnerSms stay null until their switch is
     * first turned on.
     */
    private MultiSelectionSpinner mSpinner, mSpinnerEmail, mSpinnerSms;
    private Button btnSave;

    /**
     * Mirror the four switches and all start false, so save refuses to send anything until the
     * overspeed switch has been turned on.
     */
    private boolean overspeed, byGcm, byEmail, bySms;
    /**
     * Filled by the save handler just before SaveSetting and read later by the background task, so
     * they hold the values from the last accepted press.
     */
    private String vehicleString, overspeedString, emailString, smsString, emeiString;
    /**
     * Kept so SaveSetting can tell whether a save is still running.
     */
    private SaveSettingTask synchTask;

    private String mQuery = null;

    /**
     * Vehicle names and emei values are added in the same loop, so position i in one list matches
     * position i in the other; getEmeiList depends on this pairing.
     */
    ArrayList<String> adapter = new ArrayList<String>();
    ArrayList<String> emeiList = new ArrayList<String>();

    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overspeedsetting);

        // Starts loader 0, whose results go unused because onLoadFinished is empty.
        getSupportLoaderManager().initLoader(0, null, this);

        Cursor cursor = getContentResolver().query(HpContract.Vehicle.CONTENT_URI,
                null, null, null, null);

        // Rewinds before the loop so the first moveToNext lands on the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String emei = cursor.getString(cursor.getColumnIndex("emei"));
            adapter.add(name);
            emeiList.add(emei);
        }
        cursor.close();

        mSpinner = (MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        // The spinner keeps adapter order, so a selected index also indexes emeiList.
        mSpinner.setItems(adapter);

        mSwitchOverspeed = (Switch) findViewById(R.id.switchOverspeedOn);
        mSwitchOverspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                overspeed = isChecked;
            }
        });

        mSpinnerOverspeed = (Spinner) findViewById(R.id.overspeedValue);

        mSpinnerOverspeed.setOnItemSelectedListener(this);

        mSwitchGcm = (Switch) findViewById(R.id.switchGcm);
        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byGcm = isChecked;
            }
        });

        // Stays open after onCreate because the email listener rereads it every time the switch
        // turns on.
        final Cursor cursorEmail = getContentResolver().query(HpContract.Contact.CONTENT_URI,
                null, null, null, null);

        mSwitchEmail = (Switch) findViewById(R.id.switchEmail);
        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byEmail = isChecked;
                if (isChecked) {

                    ArrayList<String> adapterEmail = new ArrayList<String>();
                    // Rewound so each turn-on rebuilds the list from the first row instead of
                    // continuing past the end.
                    cursorEmail.moveToPosition(-1);
                    while (cursorEmail.moveToNext()) {
                        String type = cursorEmail.getString(cursorEmail.getColumnIndex("contacttype"));
                        // Only rows whose contacttype is exactly "EMAIL" are offered, and the
                        // spinner shows their contactid.
                        if (type.equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }

                    mSpinnerEmail = (MultiSelectionSpinner) findViewById(R.id.alertEmail);
                    // With no email contacts the spinner is not filled or shown and only a toast
                    // explains why, although byEmail has already been set to true.
                    if (!adapterEmail.isEmpty()) {
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);
                    } else {
                        Toast toast = Toast
                                .makeText(OverspeedAlertActivity.this,
                                        "No Email ID saved, Go back to Setting page and add email ID and press SAVE !!",
                                        Toast.LENGTH_LONG);
                        toast.show();
                    }

                } else {
                    // Turning the switch off hides the spinner; byEmail is already false, so the
                    // save handler no longer reads it.
                    mSpinnerEmail.setVisibility(View.GONE);
                }

            }
        });

        // A second cursor on the same contact table serves the SMS listener the way cursorEmail
        // serves the email one.
        final Cursor cursorSms = getContentResolver().query(HpContract.Contact.CONTENT_URI,
                null, null, null, null);

        mSwitchSms = (Switch) findViewById(R.id.switchSms);
        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bySms = isChecked;
                if (isChecked) {

                    ArrayList<String> adapterSms = new ArrayList<String>();
                    cursorSms.moveToPosition(-1);
                    while (cursorSms.moveToNext()) {
                        String type = cursorSms.getString(cursorSms.getColumnIndex("contacttype"));
                        // SMS recipients are the contacts whose contacttype is exactly "MOBILE".
                        if (type.equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }

                    mSpinnerSms = (MultiSelectionSpinner) findViewById(R.id.alertSms);
                    if (!adapterSms.isEmpty()) {
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    } else {
                        Toast toast = Toast
                                .makeText(OverspeedAlertActivity.this,
                                        "No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!",
                                        Toast.LENGTH_LONG);
                        toast.show();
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
                // Overspeed must be on before anything is sent; otherwise a toast asks the user to
                // enable an alert.
                if (overspeed) {
                    vehicleString = mSpinner.getSelectedItemsAsString();
                    // Turns the chosen spinner positions into emei values; with emeiList
                    // ["111","222","333"], selected positions [0, 2] give "111,333".
                    emeiString = getEmeiList(mSpinner.getSelectedIndices());
                    // String.valueOf turns a missing selection into the text "null" instead of
                    // throwing.
                    overspeedString = String.valueOf(mSpinnerOverspeed.getSelectedItem());
                    // The || short-circuits, so a recipient spinner is read only when its switch
                    // is on; one channel with a non-empty selection is enough.
                    if ((byEmail && !mSpinnerEmail.getSelectedItemsAsString().isEmpty()) || (bySms && !mSpinnerSms.getSelectedItemsAsString().isEmpty())) {
                        // Either spinner is only created once its switch has been turned on
                        emailString = mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : null;
                        smsString = mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : null;
                        SaveSetting();
                    } else if (byGcm) {
                        SaveSetting();
                    } else {
                        Toast toast = Toast
                                .makeText(OverspeedAlertActivity.this,
                                        "Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!",
                                        Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast
                            .makeText(OverspeedAlertActivity.this,
                                    "Please Enabled any Alert before SAVING !!",
                                    Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

    }



    /**
     * Joins the emei values at the given spinner indices with commas, in the order given; an empty
     * index list gives "", and an index beyond emeiList throws IndexOutOfBoundsException.
     */
    private String getEmeiList(List<Integer> index) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < index.size(); i++) {
            sb.append(emeiList.get(index.get(i)));
            if (i < (index.size() - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // With mQuery empty, all vehicles load with the newest last_date first; otherwise only
        // names containing mQuery match, e.g. "ab" becomes the pattern "%ab%".
        if (TextUtils.isEmpty(mQuery)) {

            cursorLoader = new CursorLoader(this, HpContract.Contact.CONTENT_URI,
                    null, null, null, null);

            cursorLoader = new CursorLoader(
                    this,
                    HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    null,
                    null,
                    "last_date DESC");
        } else {
            cursorLoader = new CursorLoader(
                    this,
                    HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    "name LIKE ? ",
                    new String[]{"%" + mQuery + "%"},
                    "last_date DESC");
        }
        return cursorLoader;
    }

    /**
     * Choosing an overspeed value needs no handling here; the save handler reads the spinner's
     * current item directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Loader results are not used; the vehicle list was already read synchronously in onCreate.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Starts a new task only if none exists or the previous one has finished, so a press while a
     * save runs is dropped. A fresh instance is needed because an AsyncTask can be executed only
     * once.
     */
    public void SaveSetting() {
        if (synchTask == null ||
                synchTask.getStatus() == AsyncTask.Status.FINISHED) {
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
            // Packs the account, partner and API ids from SharedPrefUtil together with the channel
            // flags as "true"/"false" text and the strings the save handler prepared.
            SoapObject soapObj = SoapPacketBuilder.WS_InsertOverSpeedAlertsSoapMsg(
                    SharedPrefUtil.getAccountId(OverspeedAlertActivity.this),
                    SharedPrefUtil.getPartnerId(OverspeedAlertActivity.this),
                    String.valueOf(byEmail),
                    String.valueOf(bySms),
                    String.valueOf(byGcm),
                    emeiString,
                    vehicleString,
                    emailString,
                    smsString,
                    overspeedString,
                    SharedPrefUtil.getApiId(OverspeedAlertActivity.this)
            );
            SoapSerializationEnvelope envolope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 encode the request in the form ASP.NET .asmx services
            // expect.
            envolope.dotNet = true;
            envolope.setOutputSoapObject(soapObj);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    "https://mobile-service.example/MobileService.asmx");

            String result = null;
            try {
                // The SOAPAction is the tempuri.org namespace followed by the operation name,
                // taken from the built SoapObject so the two stay in step.
                androidHttpTransport.call("http://tempuri.org/"
                        + soapObj.getName(), envolope);
                // The service returns one string holding JSON; a response of any other type fails
                // this cast and ends in the catch block.
                SoapPrimitive response = (SoapPrimitive) envolope.getResponse();

                String responseText = response.toString();

                JSONObject jObj = new JSONObject(responseText);

                // A response without a result field counts as success
                if (jObj.isNull("m_s_result")) {
                    result = "success";
                } else if (jObj.getString("m_s_result")
                        .equals("success")) {
                    result = "success";
                } else {
                    // Any m_s_result value other than "success" yields the server's
                    // m_s_errorMessage, which onPostExecute treats as a failure.
                    result = jObj.getString("m_s_errorMessage");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network, SOAP and JSON errors all end here, so each path returns a non-null
                // string, beginning with "FAIL: " on error.
                result = "FAIL: " + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only the exact text "success" counts; server error messages and FAIL strings all
            // show the same retry toast, so the server's message is never displayed.
            if (result.equals("success")) {
                Toast toast = Toast
                        .makeText(OverspeedAlertActivity.this,
                                "Setting Saved",
                                Toast.LENGTH_LONG);
                toast.show();
            } else {
                Toast toast = Toast
                        .makeText(OverspeedAlertActivity.this,
                                "Setting NOT Saved, Try again !!",
                                Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent i = new Intent(OverspeedAlertActivity.this, SettingSelectActivity.class);

        // A back press that is not a repeat opens SettingSelectActivity and finishes this screen.
        // Any other key, or the repeats of a held back key, returns false without reaching the
        // superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK, i);
            startActivity(i);
            finish();
            return super.onKeyDown(keyCode, event);
        } else
            return false;

    }
}
