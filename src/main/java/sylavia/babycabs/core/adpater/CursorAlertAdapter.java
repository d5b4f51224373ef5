/*
 * Fills a settings form with one row of alert settings from a cursor. newView inflates the form
 * once and keeps its sixteen widgets in a holder stored as the view's tag. bindView reads that
 * holder back and copies each column into its widget. Flag columns are stored as text and tick a
 * checkbox only when they equal "true". The over-speed value becomes the spinner's prompt, and the
 * email and SMS columns fill two text fields.
 */
package sylavia.babycabs.core.adpater;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import sylavia.babycabs.core.R;

public class CursorAlertAdapter extends CursorAdapter {
    private String device_name, device_id;
    ProgressDialog progressDialog;
    Boolean deleted = false;
    Context con;

    /**
     * Passing true as the third argument turns on auto-requery, so the adapter re-runs the
     * cursor's query when its content changes.
     */
    public CursorAlertAdapter(Context context, Cursor c) {
        super(context, c, true);
        this.con = context;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The cast relies on newView having stored a VehicleAlertHolder as the tag, so every view
        // passed here must come from newView.
        VehicleAlertHolder layoutholder = (VehicleAlertHolder) view.getTag();


        // Columns are looked up by name on every bind, so the cursor's projection must include
        // each of these names.
        String value = cursor.getString(cursor.getColumnIndex("AlertAtAcOn"));

        // Only the exact text "true" ticks the box; "TRUE", "1" or "false" all leave it unticked.
        layoutholder.alertAcOn.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtAcOff"));

        layoutholder.alertAcOff.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtGeofenceIn"));
        layoutholder.alertGeofenceIn.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtGeofenceOut"));
        layoutholder.alertGeofenceOut.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtIgnitionOn"));
        layoutholder.alertIgnitionOn.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtIgnitionOff"));
        layoutholder.alertIgnitionOff.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertOnFuelRefilling"));
        layoutholder.alertFuelRefill.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertOnFuelWithdraw"));
        layoutholder.alertFuelwithdraw.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtSos"));
        layoutholder.alertSos.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("AlertAtOverSpeed"));
        layoutholder.alertOverspeed.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("OverSpeedValue"));
        // setPrompt changes the spinner's dialog title, not its selected entry, so the stored
        // limit is shown without choosing an item.
        layoutholder.overspeedLimit.setPrompt(value);

        value = cursor.getString(cursor.getColumnIndex("by_email"));
        layoutholder.byEmail.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("by_sms"));
        layoutholder.bySms.setChecked(value.equals("true"));
        value = cursor.getString(cursor.getColumnIndex("by_gcm"));
        layoutholder.byGcm.setChecked(value.equals("true"));

        value = cursor.getString(cursor.getColumnIndex("emailid"));
        // The column text goes into the field as it is, with no splitting or checks on the
        // addresses.
        layoutholder.emailIds.setText(value);
        value = cursor.getString(cursor.getColumnIndex("sms_numbers"));
        layoutholder.smsNumbers.setText(value);

    }

    @Override
    public View newView(Context context, Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with false takes layout parameters from the list without attaching
        // the view; the adapter attaches it itself.
        View v = inflater.inflate(R.layout.activity_setting, parent, false);

        VehicleAlertHolder layoutholder = new VehicleAlertHolder();
        layoutholder.alertIgnitionOn = (CheckBox) v.findViewById(R.id.ignition_on);
        layoutholder.alertIgnitionOff = (CheckBox) v.findViewById(R.id.ignition_off);
        layoutholder.alertGeofenceIn = (CheckBox) v.findViewById(R.id.geofene_in);
        layoutholder.alertGeofenceOut = (CheckBox) v.findViewById(R.id.geofence_out);
        layoutholder.alertAcOn = (CheckBox) v.findViewById(R.id.ac_on);
        layoutholder.alertAcOff = (CheckBox) v.findViewById(R.id.ac_off);
        layoutholder.alertFuelRefill = (CheckBox) v.findViewById(R.id.fuel_topoff);
        layoutholder.alertFuelwithdraw = (CheckBox) v.findViewById(R.id.fuel_theft);
        layoutholder.alertSos = (CheckBox) v.findViewById(R.id.sos_on);
        layoutholder.alertOverspeed = (CheckBox) v.findViewById(R.id.overspeed_on);
        layoutholder.overspeedLimit = (Spinner) v.findViewById(R.id.overspeed_limit);
        layoutholder.byEmail = (CheckBox) v.findViewById(R.id.by_email);
        layoutholder.bySms = (CheckBox) v.findViewById(R.id.by_sms);
        layoutholder.byGcm = (CheckBox) v.findViewById(R.id.by_gcm);
        layoutholder.emailIds = (EditText) v.findViewById(R.id.email_id_edit_text);
        layoutholder.smsNumbers = (EditText) v.findViewById(R.id.sms_id_edit_text);

        // bindView reads this tag back, so views it binds later need no fresh findViewById
        // lookups.
        v.setTag(layoutholder);

        return v;
    }

    /**
     * Caches the form's widgets once per inflated view; its package-private fields are filled by
     * newView and read only by bindView.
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
        Spinner overspeedLimit;
        CheckBox byEmail;
        CheckBox bySms;
        CheckBox byGcm;
        EditText emailIds;
        EditText smsNumbers;


    }

}
