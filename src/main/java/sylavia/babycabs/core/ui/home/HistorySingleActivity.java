/*
 * Lets the user pick a vehicle and a time window, checks the window, and opens AsyncHistoryMaps
 * with the vehicle's emei and name and the window's two formatted times. A CursorLoader over
 * HpContract.Vehicle fills the vehicle spinner. The duration spinner either fills the window from
 * a preset or reveals two text fields whose taps open SlideDateTimePicker dialogs. Each window is
 * kept in two forms: formatted strings in the static mStartDate and mEndDate, which go into the
 * intent, and epoch millis saved through SharedPrefUtil, which validate_date reads. Every path
 * that sets the window writes both forms together.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.historytrack.AsyncHistoryMaps;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimeListener;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistorySingleActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
												AdapterView.OnItemSelectedListener {

    public static final String LOG_TAG = HistorySingleActivity.class.getSimpleName();

    private View mView;
    private Spinner durationSpinner;
    private String mQuery = null;
    private Cursor mCursor;

    private SimpleCursorAdapter sAdapter;

    private Button btnSubmit;
    private Spinner mSpinner;
    private TextView startDate,endDate;
    /**
     * The picker listeners format with this pattern, and the preset branches in onItemSelected
     * build their own formatter with the same pattern, so both paths produce strings laid out as a
     * four-digit year, month, day, then 24-hour time to the second.
     */
    private SimpleDateFormat     mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static final int START_DATE_DIALOG_ID = 0;
    static final int END_DATE_DIALOG_ID = 0;
    private static final int NONE                   = -1;
    /**
     * Static, so the last chosen window outlives this instance and is visible to other classes;
     * written by the picker listeners and the preset branches, read when the HISTORY button builds
     * the intent.
     */
    public static String mStartDate;
    public static String mEndDate;
    /**
     * Receives the from-date picker's result: it shows the chosen time, puts it in the from field
     * and the static string, and stores its epoch millis as the from-date that validate_date
     * compares.
     */
    private SlideDateTimeListener startDateListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date)
        {
            Toast.makeText(HistorySingleActivity.this,
                    mFormatter.format(date), Toast.LENGTH_SHORT).show();
            startDate.setText(mFormatter.format(date));
            mStartDate = mFormatter.format(date);
            SharedPrefUtil.saveFromDate(HistorySingleActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel()
        {
            Toast.makeText(HistorySingleActivity.this,
                    "From Date Canceled",
                    Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * End-time counterpart of startDateListener, writing the to-date field and the stored to-time.
     */
    private SlideDateTimeListener endDateListener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date)
        {
            Toast.makeText(HistorySingleActivity.this,
                    mFormatter.format(date), Toast.LENGTH_SHORT).show();
            endDate.setText(mFormatter.format(date));
            mEndDate = mFormatter.format(date);
            SharedPrefUtil.saveToDate(HistorySingleActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel()
        {
            Toast.makeText(HistorySingleActivity.this,
                    "To Date Canceled",
                    Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_history);

        getSupportLoaderManager().initLoader(0, null, this);

        // Starts with no cursor and binds the name column to each row's text; onLoadFinished swaps
        // the vehicle cursor in, so the spinner stays empty until the first load completes.
        sAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner = (Spinner) findViewById(R.id.vehicle_list);
        mSpinner.setAdapter(sAdapter);
        // This activity listens to both spinners, so choosing a vehicle also runs onItemSelected.
        mSpinner.setOnItemSelectedListener(this);

        durationSpinner = (Spinner) findViewById(R.id.alertduration);
        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(this,
                R.array.alertdateinput, android.R.layout.simple_spinner_item);
        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(durationAdapter);
        durationSpinner.setOnItemSelectedListener(this);

        // The date fields stay hidden until CUSTOM INPUT is chosen in onItemSelected, which shows
        // them and binds their pickers.
        findViewById(R.id.from).setVisibility(View.GONE);
        findViewById(R.id.to).setVisibility(View.GONE);
        addHistoryButton();
    }
    /**
     * Scans positions for the first item whose toString equals value and yields NONE (-1) when no
     * position matches.
     */
    private int indexOf(Spinner spinner, Object value) {
        Cursor cSpin = (Cursor) mSpinner.getSelectedItem();
        for (int i = 0, n = cSpin.getCount(); i < n; i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value))
                return i;
        }
        return NONE;
    }
    public void addStartButton() {

        startDate = (TextView) findViewById(R.id.from);

        startDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap builds a fresh picker opened at the current time rather than at any
                // earlier choice; the result arrives in startDateListener.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(startDateListener)
                        .setInitialDate(new Date())
                        .build()
                        .show();
            }
        });
    }

    public void addEndButton() {
        endDate = (TextView) findViewById(R.id.to);

        endDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as the from-date picker, but the result goes to endDateListener.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(endDateListener)
                        .setInitialDate(new Date())
                        .build()
                        .show();
            }
        });
    }

    public void addHistoryButton() {

        btnSubmit = (Button) findViewById(R.id.start_history_tracking);
         btnSubmit.setText("HISTORY");
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate_date shows a toast for most failures, but when either stored date is
                // zero it returns false without one, so the tap then does nothing visible.
                if(true == validate_date()) {
                    // The selected item of a SimpleCursorAdapter is its cursor moved to the
                    // selected row, so the emei and name columns read below belong to the chosen
                    // vehicle; it is null when nothing is selected.
                    mCursor = (Cursor) mSpinner.getSelectedItem();
                    if (mCursor == null) return;
                    /* Calling the intent and passing the parameters */
                    Intent intent = new Intent(HistorySingleActivity.this, AsyncHistoryMaps.class);
                    intent.putExtra("deviceid", mCursor.getString(mCursor.getColumnIndex("emei")));
                    intent.putExtra("title", mCursor.getString(mCursor.getColumnIndex("name")));
                    // The intent carries the formatted strings, while validation used the stored
                    // millis.
                    intent.putExtra("from", mStartDate);
                    intent.putExtra("to", mEndDate);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Accepts the stored window only when both ends are non-zero, from is strictly before to, the
     * span is at most 86400000 ms (24 hours) and to is not later than now. For example, from 09:00
     * to 10:30 gives 5400000 ms and passes once 10:30 has passed; from 09:00 to 09:00 the next day
     * gives exactly 86400000 ms and still passes, but one more millisecond fails.
     */
    private boolean validate_date() {
        Long fromDate = SharedPrefUtil.getFromDate(HistorySingleActivity.this);
        Long toDate = SharedPrefUtil.getToDate(HistorySingleActivity.this);
        boolean returnValue = false;
        if ((0 != fromDate) && (0 != toDate)) {
            if (fromDate < toDate) {
                if ((toDate - fromDate) <= 86400000) {
                    Calendar c = Calendar.getInstance();
                    long currentMilliSeconds = c.getTimeInMillis();
                    // The clock is read at click time, so a preset saved earlier still passes
                    // because its to-time has already gone by.
                    if (toDate <= currentMilliSeconds) {
                        returnValue = true;
                    } else {
                        Toast.makeText(getApplicationContext(), "wrong input future date not allowed", Toast.LENGTH_LONG).show();
                        returnValue = false;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", Toast.LENGTH_LONG).show();
                    returnValue = false;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Loads vehicle rows with the homeProject columns, newest last_date first. A non-empty mQuery
     * restricts the rows to names containing it, passing the text as a selection argument.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (TextUtils.isEmpty(mQuery)) {
            loader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject,
                    null, null, "last_date DESC");
        } else {
            loader = new CursorLoader(this, HpContract.Vehicle.CONTENT_URI, HpContract.Vehicle.homeProject,
                    "name LIKE ? "  , new String[] {"%"+mQuery+"%"}, "last_date DESC");
        }
        return loader;
    }
    /**
     * Both spinners share this listener, and it always reads the duration spinner's current
     * choice, so reselecting a vehicle recomputes a preset window from the current time.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected.
        String selectDate = String.valueOf(durationSpinner.getSelectedItem());
        // Custom input swaps the preset spinner for the two date fields and binds their pickers.
        // startDate and endDate, which startDateListener and endDateListener write to, are only
        // assigned by these calls.
        if (selectDate.contentEquals("CUSTOM INPUT")) {
            findViewById(R.id.alertduration).setVisibility(View.GONE);
            findViewById(R.id.from).setVisibility(View.VISIBLE);
            findViewById(R.id.to).setVisibility(View.VISIBLE);

            addStartButton();
            addEndButton();
        }
        else if (selectDate.contentEquals("LAST ONE HOUR")) {
            // Each preset saves the to-time before shifting the calendar back, because the same
            // Calendar object then becomes the from-time; for example, at 15:20:05 LAST ONE HOUR
            // yields 14:20:05 to 15:20:05.
            SimpleDateFormat    curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(HistorySingleActivity.this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -1);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(HistorySingleActivity.this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("LAST 3 HOURS")) {
            SimpleDateFormat    curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(HistorySingleActivity.this, date.getTimeInMillis());
            date.add(Calendar.HOUR_OF_DAY, -3);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(HistorySingleActivity.this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("LAST 24 HOURS")) {
            SimpleDateFormat	curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(HistorySingleActivity.this, date.getTimeInMillis());
            // Going 24 hours back gives a span of exactly 86400000 ms, the largest that
            // validate_date accepts.
            date.add(Calendar.HOUR_OF_DAY, -24);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(HistorySingleActivity.this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("TODAY")) {
            SimpleDateFormat    curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(HistorySingleActivity.this, date.getTimeInMillis());
            // Zeroing seconds, minutes and hour moves the from-time to local midnight today.
            // MILLISECOND is not reset, so the stored millis keep the sub-second part of now while
            // the string shows 00:00:00.
            date.set(Calendar.SECOND, 00);
            date.set(Calendar.MINUTE, 00);
            date.set(Calendar.HOUR_OF_DAY, 00);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(HistorySingleActivity.this, date.getTimeInMillis());
        } else if (selectDate.contentEquals("YESTERDAY")) {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();

            // Yesterday ends at today's midnight and starts 24 hours before it; here the to-time
            // is taken after zeroing, unlike TODAY, where it is now.
            date.set(Calendar.SECOND, 00);
            date.set(Calendar.MINUTE, 00);
            date.set(Calendar.HOUR_OF_DAY, 00);
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(HistorySingleActivity.this, date.getTimeInMillis());

            date.add(Calendar.HOUR_OF_DAY, -24);
            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(HistorySingleActivity.this, date.getTimeInMillis());

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * NOTE: we don't own this reference, we're just borrowing it for a little
     * while.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor returns the old cursor without closing it, which leaves closing to the
        // loader.
        sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the cursor.
        sAdapter.swapCursor(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(HistorySingleActivity.this, NewHomeActivity.class);
        // Only the first back press is handled, ignoring key repeats; it opens NewHomeActivity and
        // finishes this screen. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            setResult(RESULT_OK, intent);
            startActivity(intent);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
