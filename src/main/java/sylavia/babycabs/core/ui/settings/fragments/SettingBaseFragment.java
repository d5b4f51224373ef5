/*
 * Base for the per-alert settings screens, driven by a numeric message type from 1 to 6. It picks
 * the subclass and title for a type, binds the check views and relabels them per type, and fills
 * them from a cursor. On the save menu action it sends a SOAP setting request through the shared
 * Volley queue. The order is fixed: onCreate reads the type, onViewCreated binds and configures
 * the views, the menu click builds and queues the request, and onResponse collects the flags,
 * calls the subclass's saveData and finishes the activity.
 */
package sylavia.babycabs.core.ui.settings.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.io.SoapResponse;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.utils.HProgressDialog;
import sylavia.babycabs.core.utils.UIUtils;
import sylavia.babycabs.core.volleyhook.MySingletonQueue;
import sylavia.babycabs.core.volleyhook.SoapGsonRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.ksoap2.serialization.SoapObject;

public class SettingBaseFragment extends BaseFragment implements
        View.OnClickListener, Response.Listener<SoapResponse>, Response.ErrorListener {

    protected TextView titleTextView;
    protected CheckedTextView mIsByEmail, mIsBySms, mIsByGcm, mOn, mOff;
    protected EditText overspeedEditText;
    /**
     * Set from the "message_type" argument in onCreate. Every type branch below tests it, and the
     * default 0 matches none of them.
     */
    protected int messageType = 0;

    /**
     * Only type 3 gets a GeofenceFragment. Every other value, including unknown ones, gets an
     * IgnitionFragment, so that class also serves types 1, 2, 4, 5 and 6.
     */
    public static SettingBaseFragment getFragmentByType(int msgType) {
        switch (msgType){
            case 3:
                return new GeofenceFragment();
            default:
                return new IgnitionFragment();
        }

    }

    /**
     * Returns a string resource id for types 1 to 6 and 0 for anything else. 0 is not a valid
     * resource id, so a caller has to handle it before using the result as one.
     */
    public static int screenTitle(int msgType) {
        switch (msgType){
            case 1:
                return R.string.settings_ignition_text;
            case 2:
                return R.string.settings_overspeed_text;
            case 3:
                return R.string.settings_geofence_text;
            case 4:
                return R.string.settings_ac_text;
            case 5:
                return R.string.settings_sos_text;
            case 6:
                return R.string.settings_fuel_text;
            default:
                return 0;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle must be present. Subclasses and the save path also read "emei",
        // "name" and "geofence_id" from it.
        messageType = getArguments().getInt("message_type");
        // Without this call onCreateOptionsMenu is not invoked and the save action never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mIsByEmail = (CheckedTextView) view.findViewById(R.id.by_email);
        mIsBySms = (CheckedTextView) view.findViewById(R.id.by_sms);
        mIsByGcm = (CheckedTextView) view.findViewById(R.id.by_gcm);
        mOn = (CheckedTextView) view.findViewById(R.id.on_check_text_view);
        mOff = (CheckedTextView) view.findViewById(R.id.off_check_text_view);
        overspeedEditText = (EditText) view.findViewById(R.id.over_speed_edit_text);

        mIsByEmail.setOnClickListener(this);
        mIsBySms.setOnClickListener(this);
        mIsByGcm.setOnClickListener(this);
        mOn.setOnClickListener(this);
        mOff.setOnClickListener(this);

        // This has to run after every findViewById above, because it relabels and hides those
        // views by type.
        configViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_geofence, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings go to the server first. Nothing is written locally until the Volley
        // callback reaches onResponse.
        if (item.getItemId() == R.id.save_menu_action) {
            HProgressDialog.show(getActivity(), "Please wait....");
            SoapObject request = SoapPacketBuilder.getSetting(getActivity(), messageType);
            SoapPacketBuilder.addVehicleValues(request,
                    getArguments().getString("emei"),
                    getArguments().getString("name"));
            // Each type adds its own fields. Type 2 sends the on flag plus the speed text, type 5
            // sends only the on flag, and a type outside 1 to 6 sends just the vehicle and
            // alert-by values.
            if(messageType == 1) {
                SoapPacketBuilder.addIgnitionValues(request, mOn.isChecked(), mOff.isChecked());
            } else if(messageType == 2){
                SoapPacketBuilder.addOverSpeedValues(request, mOn.isChecked(),
                        overspeedEditText.getText().toString());
            } else if(messageType == 3){
                SoapPacketBuilder.addGefenceValues(request, mOn.isChecked(), mOff.isChecked(),
                        getArguments().getString("geofence_id"),
                        getArguments().getString("name"));
            } else if(messageType == 4){
                SoapPacketBuilder.addAcValues(request, mOn.isChecked(), mOff.isChecked());
            } else if(messageType == 5){
                SoapPacketBuilder.addSosValues(request, mOn.isChecked());
            } else if(messageType == 6){
                SoapPacketBuilder.addFuelValues(request, mOn.isChecked(), mOff.isChecked());
            }
            // The last argument is fixed at true, whatever the state of the mIsByGcm view.
            SoapPacketBuilder.alertBy(request, mIsByEmail.isChecked(), mIsBySms.isChecked(), true);
            SoapGsonRequest<SoapResponse> soapGsonRequest = new SoapGsonRequest<>("https://tracking-service.example/MobileService.asmx",
                    SoapPacketBuilder.buildHeader(), request,
                    this, this);

            // This fragment acts as both listeners, so the reply lands in onResponse or
            // onErrorResponse.
            MySingletonQueue.getInstance(getActivity()).
                    addToRequestQueue(soapGsonRequest);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook called from onResponse with the common flags and vehicle id already filled in. It is
     * empty here, so subclasses add their key columns and choose between insert and update.
     */
    protected void saveData(ContentValues values) {
    }

    /**
     * Types 2 and 5 hide the off option and show the edit text, and type 5 also gets a different
     * hint. The other types keep both options and leave the edit text as the layout defines it.
     */
    private void configViews() {
        if (messageType == 1) {
            titleTextView.setText(R.string.ignition_title_text);
            mOn.setText(R.string.ignition_on);
            mOff.setText(R.string.ignition_off);
        } else if (messageType == 2) {
            titleTextView.setText(R.string.overspeed_title_text);
            mOn.setText(R.string.overspeed_text);
            mOff.setVisibility(View.GONE);
            overspeedEditText.setVisibility(View.VISIBLE);
        } else if (messageType == 3) {
            titleTextView.setText(R.string.geofence_title_text);
            mOn.setText(R.string.geofence_in);
            mOff.setText(R.string.geofence_out);
        } else if (messageType == 4) {
            titleTextView.setText(R.string.ac_title_text);
            mOn.setText(R.string.ac_on);
            mOff.setText(R.string.ac_off);
        } else if (messageType == 5) {
            titleTextView.setText(R.string.sos_title_text);
            mOn.setText(R.string.sos_alert_text);
            mOff.setVisibility(View.GONE);
            overspeedEditText.setVisibility(View.VISIBLE);
            overspeedEditText.setHint(R.string.auto_parking_text_hint_text);
        } else if (messageType == 6) {
            titleTextView.setText(R.string.fuel_title_text);
            mOn.setText(R.string.fuel_refilling);
            mOff.setText(R.string.fuel_withdraw);
        }
    }

    @Override
    public void onClick(View v) {
        // Every check view here has this listener, so any click first flips that view's checked
        // state.
        if(v instanceof CheckedTextView)
            ((CheckedTextView)v).setChecked(!((CheckedTextView)v).isChecked());

        // For overspeed, the speed field follows the on option: checking it shows the field and
        // unchecking it hides the field.
        if(messageType == 2 && v.getId() == R.id.on_check_text_view) {
            overspeedEditText.setVisibility(((CheckedTextView)v).isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    protected void setValues(Cursor data) {
        // Only the first row is used, and a null or empty cursor leaves the views untouched. A
        // column value above 0 counts as checked: for example, by_sms 1 checks the SMS view and 0
        // unchecks it.
        if(data != null && data.moveToFirst()){
            mIsByEmail.setChecked(data.getInt(data.getColumnIndex("by_email")) > 0);
            mIsBySms.setChecked(data.getInt(data.getColumnIndex("by_sms")) > 0);
            mIsByGcm.setChecked(data.getInt(data.getColumnIndex("by_gcm")) > 0);
            if(messageType != 3) {

            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley error gets the same message, and nothing is saved locally.
        HProgressDialog.conceal();
        UIUtils.showToast(getActivity(), "No Internet. Please try again");
    }

    @Override
    public void onResponse(SoapResponse response) {
        HProgressDialog.conceal();
        // The local row is built from the current view states only after the server replied. The
        // booleans go in through ContentValues' Boolean put.
        ContentValues values = new ContentValues();
        values.put("by_email", mIsByEmail.isChecked());
        values.put("by_sms", mIsBySms.isChecked());
        values.put("by_gcm", mIsByGcm.isChecked());
        values.put("alert_vehicle_id", getArguments().getString("emei"));
        saveData(values);
        UIUtils.showToast(getActivity(), "Save Successfully");
        getActivity().finish();
    }
}
