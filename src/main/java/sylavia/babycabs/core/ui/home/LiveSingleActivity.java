/*
 * Lets the user pick one vehicle from a spinner and open its live detail screen. Loader 0 queries
 * the vehicle provider, and its cursor feeds a SimpleCursorAdapter that shows the name column. The
 * TRACK button reads the spinner's selected row and starts VehicleDetailActivity with that row's
 * emei and name. The back key sends the user to NewHomeActivity.
 */
package sylavia.babycabs.core.ui.home;

import android.content.Intent;
import android.database.Cursor;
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
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.vehicledetail.VehicleDetailActivity;

public class LiveSingleActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {

    private String mQuery = null;
    public static final String LOG_TAG = LiveSingleActivity.class.getSimpleName();
    private Spinner mSpinner;
    private Cursor mCursor;
    private Button btnSubmit;

    private SimpleCursorAdapter sAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_vehicle);
        getSupportLoaderManager().initLoader(0, null, this);
        // Maps the name column onto the single text view of the platform spinner row layout; flag
        // 0 turns off auto-requery, because the loader supplies each new cursor.
        String[] fromColumns = {
                "name"
        };
        int[] toFields = {
                android.R.id.text1
        };
        sAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                null,
                fromColumns,
                toFields,
                0
        );

        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.vehicle_list_live_track);
        mSpinner.setAdapter(sAdapter);
        mSpinner.setOnItemSelectedListener(this);

        addListenerOnButton();
    }

    public void addListenerOnButton() {
        btnSubmit = (Button) findViewById(R.id.start_live_tracking);
        btnSubmit.setText("TRACK");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cursor adapter's selected item is its cursor moved to the chosen row. It is
                // null when the spinner has no rows, for example before the first load or when no
                // vehicles are stored.
                mCursor = (Cursor) mSpinner.getSelectedItem();
                if (mCursor == null) return;
                Intent intent = new Intent(LiveSingleActivity.this, VehicleDetailActivity.class);
                // Only emei and name are passed; unlike the home list, no status extra is sent
                // from here.
                intent.putExtra("emei", mCursor.getString(mCursor.getColumnIndex("emei")));
                intent.putExtra("name", mCursor.getString(mCursor.getColumnIndex("name")));
                startActivity(intent);
            }});
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // mQuery stays null in this class, so every vehicle is listed, newest last_date first; a
        // non-empty value would keep only names containing it.
        return TextUtils.isEmpty(mQuery)
                ? new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, "last_date DESC")
                : new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, "name LIKE ? ", new String[]{"%" + mQuery + "%"}, "last_date DESC");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        mSpinner.setSelection(pos);
        // Reads the selected item
        String selection = parent.getItemAtPosition(pos).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Swapping rather than changing the cursor leaves closing the old cursor to the loader,
        // which owns it.
        sAdapter.swapCursor(cursor);
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.  The application should at this point
     * remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        sAdapter.swapCursor(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(this, NewHomeActivity.class);
        // Only the first back press of a hold starts NewHomeActivity and finishes this screen;
        // every other key, and any repeat, returns false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            setResult(RESULT_OK, intent);
            startActivity(new Intent(this, NewHomeActivity.class));
            finish();

            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

}
