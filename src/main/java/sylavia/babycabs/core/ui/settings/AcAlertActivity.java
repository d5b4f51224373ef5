/*
 * Lets the user choose vehicles and delivery channels for AC on/off alerts, then sends the choice
 * to a SOAP web service. onCreate reads vehicle names and emei values from the content provider
 * into two parallel lists and wires each switch to a boolean field. Turning the email or SMS
 * switch on fills that channel's multi-select spinner from a contact cursor. The save button
 * checks that an alert and a channel are chosen, then SaveSetting runs a background task. That
 * task reads the same fields, posts them, and turns the JSON reply into a toast.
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

public class AcAlertActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
    public static final String LOG_TAG = SosAlertActivity.class.getSimpleName();
    /**
     * Moving a cursor to position -1 puts it before the first row, so the following moveToNext
     * loop starts at row 0 even when a cursor is reused.
     */
    private static final int NONE = -1;
    private String mQuery = null;
    private Switch mSwitchAcOn,mSwitchAcOff,mSwitchGcm, mSwitchSms,mSwitchEmail;
    private MultiSelectionSpinner mSpinnerEmail,mSpinnerSms,mSpinner;
    private Button btnSave;
    /**
     * adapter and emeiList are filled row by row together, so index i in both refers to the same
     * vehicle; getEmeiList depends on this pairing.
     */
    ArrayList<String> adapter=new ArrayList<>();
    ArrayList<String> emeiList=new ArrayList<>();
    /**
     * These flags mirror the switch states and are read later by the save click and by
     * doInBackground on a worker thread.
     */
    private boolean acOn,acOff,byGcm,byEmail,bySms;
    /**
     * Comma-joined strings built when save is clicked and sent as request parameters; email and
     * SMS keep their earlier values, null at first, when only the GCM branch saves.
     */
    private String vehicleString,emailString,smsString,emeiString;
    private SaveSettingTask synchTask;
    private SimpleDateFormat mFormatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsetting);
        // Loader id 0 makes the LoaderManager call onCreateLoader below.
        getSupportLoaderManager().initLoader(0, null, this);
        Cursor cursor =  getContentResolver().query(HpContract.Vehicle.CONTENT_URI,
                null, null, null, null);
        cursor.moveToPosition(NONE);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String id = cursor.getString(cursor.getColumnIndex("emei"));
            adapter.add(name);
            emeiList.add(id);
        }
        cursor.close();
        mSpinner =(MultiSelectionSpinner) findViewById(R.id.vehicle_list);
        mSpinner.setItems(adapter);
        mSwitchAcOn =(Switch)findViewById(R.id.switchAcOn);
        mSwitchAcOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acOn = isChecked;
            }
        });
        mSwitchAcOff =(Switch)findViewById(R.id.switchAcOff);
        mSwitchAcOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                acOff = isChecked;
            }
        });
        mSwitchGcm =(Switch)findViewById(R.id.switchGcm);
        mSwitchGcm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byGcm = isChecked;
            }
        });
        mSwitchEmail =(Switch)findViewById(R.id.switchEmail);
        // Kept open for the listener's lifetime and rescanned from the start on every switch-on,
        // so each toggle rebuilds the list from the current rows.
        final Cursor cursorEmail = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byEmail = isChecked;
                // Only rows whose contacttype is exactly "EMAIL" are offered, and their contactid
                // is shown; with no such rows the spinner stays hidden and a toast appears, while
                // byEmail stays true.
                if(isChecked){
                    ArrayList<String> adapterEmail=new ArrayList<>();
                    cursorEmail.moveToPosition(NONE);
                    while(cursorEmail.moveToNext()){
                        String type = cursorEmail.getString(cursorEmail.getColumnIndex("contacttype"));
                        if(type.equals("EMAIL")) {
                            String name = cursorEmail.getString(cursorEmail.getColumnIndex("contactid"));
                            adapterEmail.add(name);
                        }
                    }
                    // The spinner field stays null until this first switch-on, which is why the
                    // save handler checks it for null.
                    mSpinnerEmail=(MultiSelectionSpinner)findViewById(R.id.alertEmail);
                    if(!adapterEmail.isEmpty()) {
                        mSpinnerEmail.setVisibility(View.VISIBLE);
                        mSpinnerEmail.setItems(adapterEmail);
                    }else
                        Toast.makeText(AcAlertActivity.this, "No Email ID saved, Go back to Setting page and add email ID and press SAVE !!", Toast.LENGTH_LONG).show();
                }else
                    mSpinnerEmail.setVisibility(View.GONE);
            }
        });
        mSwitchSms =(Switch)findViewById(R.id.switchSms);
        final Cursor cursorSms = getContentResolver().query(HpContract.Contact.CONTENT_URI, null, null, null, null);
        mSwitchSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bySms = isChecked;
                // Same scheme as email, but filtered on contacttype "MOBILE".
                if(isChecked){
                    ArrayList<String> adapterSms=new ArrayList<>();
                    cursorSms.moveToPosition(NONE);
                    while(cursorSms.moveToNext()){
                        String type = cursorSms.getString(cursorSms.getColumnIndex("contacttype"));
                        if(type.equals("MOBILE")) {
                            String name = cursorSms.getString(cursorSms.getColumnIndex("contactid"));
                            adapterSms.add(name);
                        }
                    }
                    mSpinnerSms=(MultiSelectionSpinner)findViewById(R.id.alertSms);
                    if(!adapterSms.isEmpty()) {
                        mSpinnerSms.setVisibility(View.VISIBLE);
                        mSpinnerSms.setItems(adapterSms);
                    }else
                        Toast.makeText(AcAlertActivity.this, "No SMS Num saved, Go back to Setting page and add Phone no for SMS and press SAVE !!", Toast.LENGTH_LONG).show();
                }else
                    mSpinnerSms.setVisibility(View.GONE);
            }
        });
        btnSave=(Button)findViewById(R.id.saveSetting);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one of the AC-on or AC-off alerts must be enabled before anything is
                // sent.
                if(acOn || acOff) {
                    vehicleString=mSpinner.getSelectedItemsAsString();
                    List<Integer>index =mSpinner.getSelectedIndices();
                    emeiString = getEmeiList(index);
                    // A channel counts only if its switch is on and its spinner has a selection;
                    // for example, email on with nothing picked and SMS off falls through to the
                    // GCM check.
                    if ((byEmail && !mSpinnerEmail.getSelectedItemsAsString().isEmpty()) || (bySms && !mSpinnerSms.getSelectedItemsAsString().isEmpty())) {
                        // a spinner is only looked up once its switch has been turned on
                        emailString = mSpinnerEmail != null ? mSpinnerEmail.getSelectedItemsAsString() : null;
                        smsString = mSpinnerSms != null ? mSpinnerSms.getSelectedItemsAsString() : null;
                        SaveSetting();
                    }else if(byGcm){
                        SaveSetting();
                    }else
                        Toast.makeText(AcAlertActivity.this, "Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(AcAlertActivity.this, "Please Enabled any Alert before SAVING !!", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Maps selected spinner positions to emei values. For example, indices [0, 2] with emeiList
     * ["111", "222", "333"] give "111,333", and an empty selection gives "".
     */
    private String getEmeiList(List<Integer> index){
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<index.size();i++){
            int pos =index.get(i);
            sb.append(emeiList.get(pos));
            if(i<index.size()-1)
                sb.append(",");
        }
        return sb.toString();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        // A null or empty query loads every vehicle; otherwise only names containing the query as
        // a substring, through LIKE "%q%". Both sort by last_date, newest first.
        if (TextUtils.isEmpty(mQuery)) {
            new CursorLoader(this, HpContract.Contact.CONTENT_URI, null, null, null,null);
            cursorLoader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    null /*selection*/,
                    null /*selectionArgs*/,
                    "last_date DESC");
        } else {
            cursorLoader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI,
                    HpContract.Vehicle.homeProject,
                    "name LIKE ? " /*selection*/,
                    new String[]{"%" + mQuery + "%"},
                    "last_date DESC");
        }
        return cursorLoader;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void SaveSetting(){
        // A new task starts only when none exists yet or the last one has finished, so a save
        // click while a request is running is silently ignored.
        if(synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new SaveSettingTask();
            synchTask.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(this, SettingSelectActivity.class);
        // On the first back press, sets the result, opens SettingSelectActivity and closes this
        // screen; auto-repeat back events and other keys return false without further handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    private class SaveSettingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Boolean settings go to the service as the strings "true" or "false", along with the
            // stored account, partner and API ids.
            SoapObject soapObj= SoapPacketBuilder.WS_InsertAcAlertsSoapMsg(
                    SharedPrefUtil.getAccountId(AcAlertActivity.this),SharedPrefUtil.getPartnerId(AcAlertActivity.this),
                    String.valueOf(byEmail),String.valueOf(bySms),String.valueOf(byGcm),emeiString,vehicleString,emailString,smsString
                    ,String.valueOf(acOn),String.valueOf(acOff),SharedPrefUtil.getApiId(AcAlertActivity.this));
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //set output SOAP object
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            HttpTransportSE androidHttpTransport =
                    new HttpTransportSE("https://service.example/HMOBService.asmx");
            try {
                //Invoke web service
                androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(),
                        envelope);
                //Get the response
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String respm=""+response.toString();
                Log.d("repsnce",""+respm);
                JSONObject jsonObj= new JSONObject(respm);
                String resultMsg = "";
                // A missing or null m_s_result is treated as success. Any other value than
                // "success" returns m_s_errorMessage, so
                // {"m_s_result":"fail","m_s_errorMessage":"x"} yields "x".
                if (!jsonObj.isNull("m_s_result")) {
                    if (!jsonObj.getString("m_s_result").equals("success")) {
                        resultMsg = jsonObj.getString("m_s_errorMessage");
                    } else
                        resultMsg = "success";
                } else {
                    resultMsg = "success";
                }
                return resultMsg;
            } catch (Exception e) {
                e.printStackTrace();
                return "FAIL: " + e.getLocalizedMessage();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the exact string "success" counts as saved; server error messages and failure
            // text are not shown to the user.
            if(result.equals("success")){
                Toast.makeText(AcAlertActivity.this, "Setting Saved", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(AcAlertActivity.this, "Setting NOT Saved, Try again !!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
