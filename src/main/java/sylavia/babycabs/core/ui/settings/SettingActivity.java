/*
 * Shows the stored vehicles in a spinner and opens a settings screen for whichever vehicle is
 * selected. A loader queries the vehicle provider, and onLoadFinished swaps the cursor into a
 * SimpleCursorAdapter that displays the name column. Tapping one of six labels builds an intent
 * that carries a numeric message_type plus the emei and name of the current spinner row.
 * SettingDetailActivity uses that type to pick its fragment, while the geofence label goes to
 * GeofenceActivity instead.
 */
package sylavia.babycabs.core.ui.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.ui.geofence.GeofenceActivity;

public class SettingActivity extends BaseVehicleDetail
        implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {

    /**
     * Emei of the vehicle most recently sent by onClick.
     */
    String device_id;

    private SimpleCursorAdapter sAdapter;
    private String mQuery = null;
    private Spinner mSpinner;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportLoaderManager().initLoader(0, null, this);

        // Created without a cursor; rows appear once onLoadFinished swaps the loader's cursor in.
        sAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[]{"name"},
                new int[]{android.R.id.text1},
                0);

        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.vehicle_list_live_track);
        mSpinner.setAdapter(sAdapter);
        mSpinner.setOnItemSelectedListener(this);

        findViewById(R.id.settings_ignition_text_view).setOnClickListener(this);
        findViewById(R.id.settings_overspeed_text_view).setOnClickListener(this);
        findViewById(R.id.settings_geofence_text_view).setOnClickListener(this);
        findViewById(R.id.settings_ac_text_view).setOnClickListener(this);
        findViewById(R.id.settings_sos_text_view).setOnClickListener(this);
        findViewById(R.id.settings_fuel_text_view).setOnClickListener(this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads all vehicles with the newest last_date first, or only names matching "%query%"
        // when mQuery is non-empty.
        return (TextUtils.isEmpty(mQuery)) ?
                new CursorLoader(this, HpContract.Vehicle.CONTENT_URI,
                        HpContract.Vehicle.homeProject, null, null,
                        "last_date DESC")
                : new CursorLoader(this, HpContract.Vehicle.CONTENT_URI,
                HpContract.Vehicle.homeProject,
                "name LIKE ? ",
                new String[]{"%" + mQuery + "%"},
                "last_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it, so the spinner never reads a
        // closed cursor.
        sAdapter.swapCursor(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Reapplies the position the user just chose.
        mSpinner.setSelection(pos);
        parent.getItemAtPosition(pos).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, although no items are added to it.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shows the up arrow, which onSupportNavigateUp answers by finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {

        // Obtained through the base class for SettingDetailActivity; each branch adds the type
        // that screen turns into a fragment: 1 ignition, 2 overspeed, 3 geofence, 4 AC, 5 SOS, 6
        // fuel.
        Intent intent = getIntent(SettingDetailActivity.class);

        if (v.getId() == R.id.settings_ignition_text_view) {

            intent.putExtra("message_type", 1);

        } else if (v.getId() == R.id.settings_overspeed_text_view) {

            intent.putExtra("message_type", 2);

        } else if (v.getId() == R.id.settings_geofence_text_view) {

            intent.putExtra("message_type", 3);
            intent.putExtra("show_list", true);
            // setClass retargets the same intent, so the geofence screen still receives
            // message_type, show_list, emei and name.
            intent.setClass(this, GeofenceActivity.class);

        } else if (v.getId() == R.id.settings_ac_text_view) {

            intent.putExtra("message_type", 4);

        } else if (v.getId() == R.id.settings_sos_text_view) {

            intent.putExtra("message_type", 5);

        } else if (v.getId() == R.id.settings_fuel_text_view) {

            intent.putExtra("message_type", 6);

        }

        mCursor = (Cursor) mSpinner.getSelectedItem();
        // With no vehicle loaded the spinner has no selected row, so no screen opens.
        if (mCursor == null) return;

        // The selected item is the adapter's cursor already moved to that row, so columns are read
        // straight from it.
        device_id = mCursor.getString(mCursor.getColumnIndex("emei"));

        intent.putExtra("emei", device_id);
        intent.putExtra("name", mCursor.getString(mCursor.getColumnIndex("name")));

        startActivity(intent);
    }
}
