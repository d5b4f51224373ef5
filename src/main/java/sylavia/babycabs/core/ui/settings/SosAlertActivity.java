/*
 * Builds an SOS alert settings form and sends the chosen settings to a SOAP web service. onCreate
 * reads vehicle names and their emei values from the Vehicle provider into two parallel lists, and
 * wires switches that set the sos, byGcm, byEmail and bySms flags. The email and SMS switches also
 * fill their contact spinners from the Contact provider when turned on. The save button checks the
 * flags and selections and copies the chosen values into string fields. SaveSetting then starts a
 * SaveSettingTask that reads those fields on a background thread, posts them and reports the
 * outcome in a toast.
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
 * Class to set up sos alerts for vehicles and the contacts they are sent to.
 * all data entered will be saved on the server only and not on the local phone.
 */
public class SosAlertActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemSelectedListener {

    public static final String LOG_TAG = SosAlertActivity.class.getSimpleName();
    private MultiSelectionSpinner mSpinner;
    private MultiSelectionSpinner mSpinnerEmail;
    private MultiSelectionSpinner mSpinnerSms;
    private Switch mSwitchsos;
    private Switch mSwitchGcm;
    private Switch mSwitchEmail;
    private Switch mSwitchSms;
    private Button btnSave;
    private boolean bySms;
    private boolean byEmail;
    private boolean byGcm;
    private boolean sos;
    private SaveSettingTask synchTask;
    /**
     * Parallel lists: the spinner item at index i is adapter.get(i), and its emei is
     * emeiList.get(i), so both must be filled in the same loop and in the same order.
     */
    ArrayList<String> adapter = new ArrayList<>();
    ArrayList<String> emeiList = new ArrayList<>();
    private String mQuery = null;
    /**
     * Set on the UI thread by the save button and read later in SaveSettingTask.doInBackground, so
     * they must be assigned before SaveSetting is called.
     */
    private String vehicleString,emeiString,emailString,smsString;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sossetting);

        getSupportLoaderManager().initLoader(0, null, this);

        Cursor cursor = getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null);
        // Rewinds to before the first row so the moveToNext loop also reads row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String emei = cursor.getString(cursor.getColumnIndex("emei"));

            adapter.add(name);
            emeiList.add(emei);
        }
        cursor.close();

        mSpinner = (MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        mSpinner.setItems(adapter);

        mSwitchsos = (Switch) findViewById(R.id.switchSos);
        mSwitchsos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sos = isChecked;
            }
        });
        mSwitchGcm = (Switch) findViewById(R.id.switchGcm);
        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byGcm = isChecked;
            }
        });

        mSwitchEmail = findViewById(R.id.switchEmail);
        // This cursor stays open for the listener's lifetime and is rewound on every toggle, so
        // each switch-on rebuilds the list from the same query result.
        final Cursor cursorEmail = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                byEmail = isChecked;
                if (isChecked) {
                    ArrayList<String> adapterEmail = new ArrayList<>();
                    cursorEmail.moveToPosition(-1);
                    while (cursorEmail.moveToNext()) {
                        String alertTypes = cursorEmail.getString(cursorEmail.getColumnIndex("contacttype"));
                        // Only contacts whose contacttype is exactly "EMAIL" are offered, and the
                        // contactid column is the value shown and later sent.
                        if (alertTypes.equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }
                    mSpinnerEmail = (MultiSelectionSpinner) findViewById(R.id.alertEmail);
                    // With no email contacts the spinner keeps its current visibility and only a
                    // toast is shown, while byEmail stays true, so the save button then finds an
                    // empty selection for this channel.
                    if (!adapterEmail.isEmpty()) {
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);
                    }else {
                        Toast.makeText(SosAlertActivity.this, "No Email ID saved, Go back to Setting page and add email ID and press SAVE !!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // mSpinnerEmail is only assigned in the checked branch, so this relies on the
                    // switch having been turned on before it is turned off.
                    mSpinnerEmail.setVisibility(View.GONE);
                }
            }
        });

        mSwitchSms = findViewById(R.id.switchSms);
        final Cursor cursorSms = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bySms = isChecked;
                if (isChecked) {
                    ArrayList<String> adapterSms = new ArrayList<>();
                    cursorSms.moveToPosition(-1);
                    while (cursorSms.moveToNext()) {
                        String alertTypes = cursorSms.getString(cursorSms.getColumnIndex("contacttype"));
                        // Same scan as the email switch, but it keeps only rows whose contacttype
                        // is "MOBILE".
                        if (alertTypes.equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }
                    mSpinnerSms = (MultiSelectionSpinner) findViewById(R.id.alertSms);
                    if (!adapterSms.isEmpty()) {
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    } else {
                        Toast.makeText(SosAlertActivity.this, "No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!", Toast.LENGTH_LONG).show();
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
                // Checks run in this order: sos must be on, then email or SMS with a non-empty
                // selection, then GCM alone. For example, with sos and GCM on and email on but
                // nothing picked, the GCM branch saves, and emailString and smsString keep
                // whatever they last held (null before any save through the first branch).
                if (sos) {
                    vehicleString = mSpinner.getSelectedItemsAsString();
                    emeiString = getEmeiList(mSpinner.getSelectedIndices());
                    // The && short-circuit keeps a spinner that was never created from being read
                    // when its flag is false.
                    if ((byEmail && !mSpinnerEmail.getSelectedItemsAsString().isEmpty()) ||
                            (bySms && !mSpinnerSms.getSelectedItemsAsString().isEmpty())) {
                        // only one of the two channels may have been switched on
                        emailString = mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : "";
                        smsString = mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : "";
                        SaveSetting();
                    } else if (byGcm) {
                        SaveSetting();
                    } else {
                        Toast.makeText(SosAlertActivity.this, "Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SosAlertActivity.this, "Please Enabled any Alert before SAVING !!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Maps the selected spinner positions to their emei values and joins them with commas, with no
     * trailing comma. For example, indices [0, 2] over emeiList [a, b, c] gives "a,c", and an
     * empty selection gives "".
     */
    private String getEmeiList(List<Integer> list) {

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            str.append(emeiList.get(list.get(i)));
            if (i < list.size() - 1) {
                str.append(",");
            }
        }

        return str.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        // An empty or null mQuery loads every vehicle with the homeProject columns, newest
        // last_date first. Otherwise only rows whose name contains mQuery as a substring are
        // loaded, through the LIKE "%query%" argument.
        if (TextUtils.isEmpty(mQuery)) {
            cursorLoader = new CursorLoader(this, HpContract.Contact.CONTENT_URI, null, null, null, null);
            cursorLoader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject,
                    null, null, "last_date DESC");
        } else {
            cursorLoader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject,
                    "name LIKE ? ", new String[]{"%" + mQuery + "%"}, "last_date DESC");
        }
        return cursorLoader;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void SaveSetting() {
        // Allows only one save request at a time: taps while a task is pending or running are
        // ignored without feedback, and a finished task is replaced by a new one, because an
        // AsyncTask can run only once.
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
        protected String doInBackground(final Void... params) {
            // Account, partner and api ids come from SharedPrefUtil. The three channel flags are
            // sent as the strings "true" or "false", together with the emei, vehicle, email and
            // SMS strings set by the save button.
            SoapObject soapObj = SoapPacketBuilder.WS_InsertSosAlertsSoapMsg(SharedPrefUtil.getAccountId(SosAlertActivity.this), SharedPrefUtil.getPartnerId(SosAlertActivity.this),
                    String.valueOf(byEmail), String.valueOf(bySms), String.valueOf(byGcm), emeiString, vehicleString, emailString, smsString, SharedPrefUtil.getApiId(SosAlertActivity.this));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Uses SOAP 1.1 with .NET-style encoding, and the SOAP action is the fixed namespace
            // followed by the packet's method name.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.example/Service.asmx");
            String result = null;

            try {
                androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
                // The reply is expected to be a primitive whose text is a JSON object. A different
                // response type, bad JSON or a network error ends in the catch block.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String responseText = response.toString();
                JSONObject jsonObj = new JSONObject(responseText);
                // A missing or null m_s_result counts as success. Otherwise "success" passes and
                // any other value returns the server's m_s_errorMessage text.
                if (jsonObj.isNull("m_s_result")) {
                    result = "success";
                    return result;
                }
                if (jsonObj.getString("m_s_result").equals("success")) {
                    result = "success";
                } else {
                    result = jsonObj.getString("m_s_errorMessage");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The "FAIL: " prefix keeps this result from equaling "success", so onPostExecute
                // reports failure.
                result = "FAIL: " + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the exact string "success" counts as saved. Server error messages and exception
            // text are not shown; every other result gets the same retry toast.
            if (result.equals("success")) {
                Toast.makeText(SosAlertActivity.this, "Setting Saved", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SosAlertActivity.this, "Setting NOT Saved, Try again !!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(this, SettingSelectActivity.class);

        // Only the first back-key event is handled: it sets RESULT_OK, opens SettingSelectActivity
        // and finishes this screen. Repeated back events and all other keys return false, so they
        // are reported as not handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
