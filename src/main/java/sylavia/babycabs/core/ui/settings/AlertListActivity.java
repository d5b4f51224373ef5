/*
 * Lets the user pick a vehicle and a time window, then opens a history map for that vehicle over
 * that window. Vehicle rows come from a content provider through a CursorLoader into a
 * SimpleCursorAdapter on a spinner. A duration spinner either computes a preset window or reveals
 * From/To fields that open date-time pickers. Every path writes the window twice: as formatted
 * strings in the static mStartDate/mEndDate, and as epoch millis through SharedPrefUtil. The SHOW
 * button checks the stored millis and, if they pass, sends the selected row's "emei" and "name"
 * plus the two strings to HistoryMaps.
 */
package sylavia.babycabs.core.ui.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.historytrack.HistoryMaps;
import sylavia.babycabs.core.ui.home.HistorySingleActivity;
import sylavia.babycabs.core.ui.home.NewHomeActivity;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimeListener;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class  AlertListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener
{
    private static final int NONE = -1;
    public static final String LOG_TAG = HistorySingleActivity.class.getSimpleName();
    private Spinner alertTypeSpinner;
    private Spinner durationSpinner;
    private View mView;
    private SimpleCursorAdapter sAdapter;
    private Spinner mSpinner;
    private Cursor mCursor;
    private Button btnSubmit;
    private String mQuery = null;
    static final int START_DATE_DIALOG_ID = 0;
    static final int END_DATE_DIALOG_ID = 0;
    /**
     * Static, so the value outlives this instance. It is written by the From picker and by the
     * presets, and read by the SHOW handler as the "from" extra.
     */
    public static String mStartDate;
    public static String mEndDate;
    private TextView endDate;
    private TextView startDate;
    /**
     * One pattern serves both the text shown in the From/To fields and the strings sent to the
     * map, and it uses the device's default time zone.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * When a date is chosen, it is shown in a toast, in the From field and in mStartDate, and its
     * millis are stored as the from-date preference that validate_date reads. startDate must
     * already be bound by addStartButton, which holds because only that method's click handler
     * opens this picker.
     */
    private SlideDateTimeListener fromDateListener = new SlideDateTimeListener()
    {

        @Override
        public void onDateTimeSet(Date date)
        {
            Toast.makeText(AlertListActivity.this, mFormatter.format(date), Toast.LENGTH_SHORT).show();
            startDate.setText(mFormatter.format(date));
            mStartDate = mFormatter.format(date);
            SharedPrefUtil.saveFromDate(AlertListActivity.this, date.getTime());
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel()
        {
            Toast.makeText(AlertListActivity.this, "From Date Canceled", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Mirror of fromDateListener for the To side: it fills the To field and mEndDate, and stores
     * the millis as the to-date preference.
     */
    private SlideDateTimeListener toDateListener = new SlideDateTimeListener()
    {

        @Override
        public void onDateTimeSet(Date date)
        {
            Toast.makeText(AlertListActivity.this, mFormatter.format(date), Toast.LENGTH_SHORT).show();
            endDate.setText(mFormatter.format(date));
            mEndDate = mFormatter.format(date);
            SharedPrefUtil.saveToDate(AlertListActivity.this, date.getTime());
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel()
        {
            Toast.makeText(AlertListActivity.this, "To Date Canceled", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * The setup order matters: the layout must be inflated before any findViewById, and the three
     * spinners all report selections to this activity's single onItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alertlist);

        // Spinner element
        alertTypeSpinner = (Spinner) findViewById(R.id.type);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.alerttypes_ids, android.R.layout.simple_spinner_item); // create the adapter from a StringArray
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // set the view for the Drop down list
        alertTypeSpinner.setPrompt("Select Alert Type..");
        alertTypeSpinner.setAdapter(adapter); // set the ArrayAdapter to the spinner
        alertTypeSpinner.setOnItemSelectedListener(this);

        // Spinner element
        durationSpinner = (Spinner) findViewById(R.id.alertduration);

        // Creating adapter for spinner
        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(this, R.array.alertdateinput, android.R.layout.simple_spinner_item);
        // Drop down layout style - list view with radio button
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        durationSpinner.setAdapter(durationAdapter);
        durationSpinner.setOnItemSelectedListener(this);

        // Loader id 0 with no arguments; its cursor arrives later in onLoadFinished, which swaps
        // it into sAdapter created just below.
        getSupportLoaderManager().initLoader(0, null, this);

        // Binds only the "name" column into text1, and starts with no cursor until the loader
        // delivers.
        sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner = (Spinner) findViewById(R.id.vehicle_list);
        mSpinner.setAdapter(sAdapter);
        mSpinner.setOnItemSelectedListener(this);
        // The From/To fields stay hidden until the duration spinner reports "CUSTOM INPUT".
        findViewById(R.id.from).setVisibility(View.GONE);
        findViewById(R.id.to).setVisibility(View.GONE);
        addHistoryButton();
    }

    /**
     * Binds the From field and makes a tap open a picker that starts at the current moment. It is
     * called each time "CUSTOM INPUT" is selected, which re-attaches the same click handler.
     */
    public void addStartButton() {
        startDate = (TextView) findViewById(R.id.from);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(new Date())
                        .build()
                        .show();
            }
        });
    }

    /**
     * Same as addStartButton for the To field, with toDateListener receiving the result.
     */
    public void addEndButton(){
        endDate = (TextView)findViewById(R.id.to);

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(new Date())

                        .build()
                        .show();
            }
        });

    }

    /**
     * SHOW opens the map only when validate_date passes and a vehicle row is selected. The window
     * comes from the static strings, while the check uses the stored millis.
     */
    public void addHistoryButton(){
        btnSubmit =(Button)findViewById(R.id.start_history_tracking);
        btnSubmit.setText("SHOW");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(true == validate_date() ) {
                    // For a cursor-backed spinner, the selected item is the adapter's Cursor moved
                    // to the selected row. It is null when no rows have loaded, and in that case
                    // the tap does nothing.
                    mCursor = (Cursor) mSpinner.getSelectedItem();
                    if (mCursor == null) return;
                    Intent i = new Intent(AlertListActivity.this, HistoryMaps.class);
                    i.putExtra("deviceid", mCursor.getString(mCursor.getColumnIndex("emei")));
                    i.putExtra("title", mCursor.getString(mCursor.getColumnIndex("name")));
                    i.putExtra("from", mStartDate);
                    i.putExtra("to", mEndDate);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Returns true only if both stored millis are nonzero, from is before to, the span is at most
     * 86,400,000 ms (24 h) and to is not later than now. If either value is zero it returns false
     * with no toast; every other failure shows a toast. Example: "LAST 3 HOURS" gives a span of
     * 10,800,000 ms and a to-time taken when the preset was chosen, which is earlier than now, so
     * it passes.
     */
    private boolean validate_date() {

            boolean returnValue = false;
        Long fromDatePref = SharedPrefUtil.getFromDate(this);
        Long toDatePref = SharedPrefUtil.getToDate(this);

        if(fromDatePref != 0 && toDatePref != 0) {
            if(fromDatePref < toDatePref ) {

                // 24*60*60*1000 = 86,400,000, which fits in an int. Because the test is <=, an
                // exact 24-hour span such as "LAST 24 HOURS" or "YESTERDAY" still passes.
                if((toDatePref - fromDatePref) <= (24 * 60 * 60 * 1000)) {
                    Calendar c = Calendar.getInstance();
                    long current = c.getTimeInMillis();
                    // The limit is the moment SHOW is pressed, so a picked To time even one second
                    // ahead is refused.
                    if(toDatePref > current) {
                        Toast.makeText(getApplicationContext(), "wrong input future date not allowed", Toast.LENGTH_LONG).show();

                    }
                    else
                    {
                        returnValue = true;

                    }



                }
                else {
                    Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", Toast.LENGTH_LONG).show();



                }


            }
            else
            {
                Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();



            }
        }
        return returnValue;
    }

    /**
     * With no query, all vehicle rows are loaded using the homeProject projection, newest
     * last_date first. With a query, rows are filtered by a name substring match, for example
     * query "bus" is bound as "%bus%".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String selection = "name LIKE ? ";
        final String sortBy = "last_date DESC";
        if (TextUtils.isEmpty(mQuery)) {
            return new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, null, null, sortBy);
        } else {
            return new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject, selection, new String[]{"%" + mQuery + "%"}, sortBy);
        }
    }

    /**
     * Shared by all three spinners, and it recomputes the window from both the alert-type and
     * duration spinners whatever fired it. This includes the initial selection Android reports
     * after layout, so the first duration entry is applied without any user action.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id ) {

        String selectAlert = String.valueOf(alertTypeSpinner.getSelectedItem());

        String selectDate = String.valueOf(durationSpinner.getSelectedItem());
        if (selectAlert.contentEquals("AC")) {

        }


        // The custom path hides the duration spinner, so a preset can't be picked again on this
        // screen. Until the user picks dates, the preferences keep whatever window was stored
        // earlier.
        if (selectDate.contentEquals("CUSTOM INPUT")) {
            findViewById(R.id.alertduration).setVisibility(View.GONE);
            findViewById(R.id.from).setVisibility(View.VISIBLE);
            findViewById(R.id.to).setVisibility(View.VISIBLE);
            addStartButton();
            addEndButton();
        }
        else if(selectDate.contentEquals("LAST ONE HOUR")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(AlertListActivity.this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -1);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(AlertListActivity.this, date.getTimeInMillis());
        }
        else if(selectDate.contentEquals("LAST 3 HOURS")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(AlertListActivity.this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -3);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(AlertListActivity.this, date.getTimeInMillis());


        }else if(selectDate.contentEquals("LAST 24 HOURS")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(AlertListActivity.this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -24);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(AlertListActivity.this, date.getTimeInMillis());



        } else if(selectDate.contentEquals("TODAY")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(AlertListActivity.this, date.getTimeInMillis());
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.HOUR_OF_DAY, 0);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(AlertListActivity.this, date.getTimeInMillis());

        } else if(selectDate.contentEquals("YESTERDAY")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.HOUR_OF_DAY, 0);
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(AlertListActivity.this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -24);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(AlertListActivity.this, date.getTimeInMillis());


        }
        if (parent == durationSpinner) durationSpinner.setSelection(pos);
        parent.getItemAtPosition(pos).toString();



    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Another interface callback
    }

    /**
     * The loader owns the cursor; swapCursor hands it to the spinner adapter without closing the
     * previous one.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        sAdapter.swapCursor(cursor);


    }

    /**
     * Drops the adapter's reference before the loader closes the cursor, so the spinner never
     * reads a closed cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        sAdapter.swapCursor(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    /**
     * Only the settings item is handled here, by opening SettingActivity; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Intent i = new Intent(AlertListActivity.this, SettingActivity.class);
            startActivity(i);


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The first Back press, not a key repeat, explicitly starts NewHomeActivity and finishes this
     * screen. Other keys return false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent i = new Intent(AlertListActivity.this, NewHomeActivity.class);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK, i);
            startActivity(new Intent(this, NewHomeActivity.class));
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
