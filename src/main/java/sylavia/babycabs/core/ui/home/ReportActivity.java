/*
 * Lets the user pick a report type, a time window and a vehicle, then fetches that report in the
 * background and shows it in a fragment. All three spinners share one selection callback. It reads
 * the report type and the window choice, builds the window as formatted strings, and stores it as
 * milliseconds in SharedPrefUtil. validate_date checks those stored milliseconds. The report
 * button then reads the selected vehicle row, clears the detail_report table, starts
 * ReportSyncTask and swaps in ReportFragment. The send-options dialog sets the local and email
 * flags and the email text, which go along with every VehicleManager call.
 */
package sylavia.babycabs.core.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.utils.HUtils;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimeListener;
import sylavia.babycabs.core.utils.slidedatetimepicker.SlideDateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the loader callback for the vehicle list and as the selection listener for the report
 * type, duration and vehicle spinners alike.
 */
public class ReportActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener{
    private final String LOG_TAG = ReportActivity.class.getSimpleName();
    private final String REPORTFRAGMENT_TAG = "REPORTTAG";
    /**
     * When empty, onCreateLoader loads every vehicle; otherwise it keeps only names containing
     * this text.
     */
    private String mQuery = null;
    private Button btnReport;
    /**
     * Defaults mean the report is shown locally and not mailed until the send-options dialog is
     * confirmed; both flags are passed to every report request.
     */
    public boolean mShowLocal = true;
    public boolean mShowEmail = false;
    /**
     * Stays null until the email prompt is confirmed with Ok.
     */
    public String mEmailIds;
    private Button btnSubmit;
    private TextView startDate;
    private TextView endDate;
    /**
     * Both are read from the selected vehicle row when the report button is clicked, device_id
     * from its "emei" column; the background task then reads them.
     */
    public String device_id;
    public String device_name;
    private Cursor mCursor;
    /**
     * Static window bounds in yyyy-MM-dd HH:mm:ss form, set by the duration presets or the date
     * pickers, sent to the report request and shown in the report header.
     */
    public static String mStartDate;
    public static String mEndDate;
    private SimpleCursorAdapter sAdapter;
    private Spinner mSpinner;
    /**
     * Filled by addShowButton; index 0 means local display and index 1 means email, and the dialog
     * listeners test those indexes.
     */
    List<CharSequence> sendOptions = new ArrayList<CharSequence>();
    /**
     * Kept so getReport can refuse to start a second run while one is still going.
     */
    private ReportSyncTask synchTask = null;
    /**
     * Uses the same pattern as the preset formatters, so custom and preset dates reach the request
     * in one format.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Report type label, compared by exact string in the task to pick headers and the
     * VehicleManager call.
     */
    public String selectAlert;
    private Spinner reportTypeSpinner;
    private Spinner durationSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertlist);

        // Create an ArrayAdapter using the string array and a default spinner layout
        reportTypeSpinner = (Spinner) findViewById(R.id.type);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.report_ids, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        reportTypeSpinner.setPrompt("Select Report Type..");
        // Apply the adapter to the spinner
        reportTypeSpinner.setAdapter(adapter);
        reportTypeSpinner.setOnItemSelectedListener(this);

        durationSpinner = (Spinner) findViewById(R.id.alertduration);

        ArrayAdapter<CharSequence> durationAdapter = ArrayAdapter.createFromResource(this,
                R.array.alertdateinput, android.R.layout.simple_spinner_item);

        durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        durationSpinner.setAdapter(durationAdapter);

        durationSpinner.setOnItemSelectedListener(this);

        // Loader id 0 loads the vehicle list; results reach the spinner through onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        // Starts with no cursor and shows the "name" column of each vehicle row once a cursor is
        // swapped in.
        sAdapter = new SimpleCursorAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[]{"name"},
                new int[]{android.R.id.text1},
                0);
        sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.vehicle_list);
        mSpinner.setAdapter(sAdapter);
        mSpinner.setOnItemSelectedListener(this);

        // The custom date fields stay hidden until "CUSTOM INPUT" is chosen in the duration
        // spinner.
        findViewById(R.id.from).setVisibility(View.GONE);
        findViewById(R.id.to).setVisibility(View.GONE);

        // Each call appends two entries to sendOptions, so this must run once per activity or the
        // dialog would list duplicates.
        addShowButton();
        addReportButton();
    }


    /**
     * Called each time "CUSTOM INPUT" is selected; looking up the view again and setting a new
     * listener replaces the previous one.
     */
    public void addStartButton() {
        startDate = (TextView) findViewById(R.id.from);
        startDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        endDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(endDateListener)
                        .setInitialDate(new Date())
                        .build()
                        .show();
            }
        });
    }

    public void addReportButton() {
        btnReport = (Button) findViewById(R.id.start_report);
        btnReport.setText("START REPORT");

        btnReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The check uses the millisecond bounds stored in SharedPrefUtil, not the text in
                // the date fields.
                if (true == validate_date()) {

                    // For a cursor-backed spinner, the selected item is the shared cursor moved to
                    // that row; it is null when no vehicle is listed.
                    mCursor = (Cursor) mSpinner.getSelectedItem();
                    if (mCursor == null) return;
                    device_id = mCursor.getString(mCursor.getColumnIndex("emei"));
                    device_name = mCursor.getString(mCursor.getColumnIndex("name"));
                    // Removes every row left from a previous report before the new fetch starts.
                    Uri CONTENT_URI = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("detail_report").build();
                    ReportActivity.this.getContentResolver().delete(CONTENT_URI, null, null);

                    // Runs asynchronously, and the fragment below is put in place at once without
                    // waiting. If a task is still running, no new one starts, yet the table was
                    // already cleared above.
                    getReport();

                    getSupportFragmentManager().beginTransaction().replace(R.id.live_track_frame,
                            new ReportFragment(), REPORTFRAGMENT_TAG).commit();

                }
            }

        });
    }

    public void addShowButton() {
        btnSubmit = (Button) findViewById(R.id.start_history_tracking);
        btnSubmit.setText("SEND OPTIONS");
        sendOptions.add("Report Display Here");
        sendOptions.add("Report In Mail Box");

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Rebuilt on each click, so the dialog always lists the current sendOptions.
                CharSequence[] dialogList = sendOptions.toArray(new CharSequence[sendOptions.size()]);
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(ReportActivity.this);
                builderDialog.setTitle("Select Report Send Options");
                int count = dialogList.length;
                boolean[] is_checked = new boolean[count];

                // Each opening shows only the first option checked, whatever the flags were left
                // at last time.
                is_checked[0] = true;

                builderDialog.setMultiChoiceItems(dialogList, is_checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                        //show the input box
                        if (whichButton == 1 && isChecked == true) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ReportActivity.this);

                            final EditText input = new EditText(ReportActivity.this);
                            alert.setTitle("Provide Email for Report");

                            alert.setView(input);

                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Stored after trimming surrounding spaces, with no other
                                    // checking; an empty field gives an empty string.
                                    mEmailIds = input.getText().toString().trim();
                                    Toast.makeText(getApplicationContext(), mEmailIds, Toast.LENGTH_SHORT).show();
                                }
                            });

                            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancelling leaves mEmailIds as it was.
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }
                    }
                });

                builderDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Checked states are read from the dialog's own list when OK is pressed,
                        // not tracked through the click listener above.
                        ListView listView = ((AlertDialog) dialog).getListView();
                        StringBuilder stringBuilder = new StringBuilder();
                        boolean checked;
                        mShowLocal = false;
                        mShowEmail = false;

                        // Example: with only index 1 checked, mShowLocal ends false, mShowEmail
                        // true, and values is "Report In Mail Box".
                        for (int i = 0; i < listView.getCount(); i++) {
                            checked = listView.isItemChecked(i);
                            if (checked) {
                                if (stringBuilder.length() > 0)
                                    stringBuilder.append(",");
                                stringBuilder.append(listView.getItemAtPosition(i));

                                // Both flags were cleared above, so they follow this choice.
                                if (i == 0)
                                    mShowLocal = true;
                                if (i == 1)
                                    mShowEmail = true;
                            }
                        }
                        String values = stringBuilder.toString();// getting values.
                        if (values.trim().equals("")) {
                            btnSubmit.setText("SEND OPTIONS");
                            stringBuilder.setLength(0);
                        } else {
                            btnSubmit.setText("SEND OPTIONS");
                            // If value in String.
                        }
                    }

                });

                builderDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnSubmit.setText("SEND OPTIONS");
                    }
                });
                AlertDialog alert = builderDialog.create();
                alert.show();
            }
        });

    }

    /**
     * Stores the picked start both as a string, for the request, and as milliseconds, for
     * validate_date; both must be updated together.
     */
    private SlideDateTimeListener startDateListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(ReportActivity.this, mFormatter.format(date), Toast.LENGTH_SHORT).show();
            startDate.setText(mFormatter.format(date));
            mStartDate = mFormatter.format(date);
            SharedPrefUtil.saveFromDate(ReportActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(ReportActivity.this, "From Date Canceled", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Mirrors the start listener for the end of the window.
     */
    private SlideDateTimeListener endDateListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            Toast.makeText(ReportActivity.this, mFormatter.format(date), Toast.LENGTH_SHORT).show();
            endDate.setText(mFormatter.format(date));
            mEndDate = mFormatter.format(date);
            SharedPrefUtil.saveToDate(ReportActivity.this, date.getTime());
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(ReportActivity.this, "To Date Canceled", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Returns true only when both stored bounds are non-zero, the start is before the end, they
     * are at most 86,400,000 ms (24 hours) apart, and the end is not after now. If either bound is
     * zero it returns false with no message. Example: "LAST 24 HOURS" stores a gap of exactly
     * 86,400,000 ms, which passes, and its end is already in the past by the time the button is
     * pressed.
     */
    private boolean validate_date() {

        Long fromDatePref = SharedPrefUtil.getFromDate(ReportActivity.this);
        Long toDatePref = SharedPrefUtil.getToDate(ReportActivity.this);
        boolean returnValue = false;

        // check date range: both set, ordered, at most 24h apart, not in the future
        if (fromDatePref != 0 && toDatePref != 0) {
            if (fromDatePref < toDatePref) {
                if ((toDatePref - fromDatePref) <= 86400000) {

                    Calendar c = Calendar.getInstance();
                    long current = c.getTimeInMillis();
                    if (toDatePref <= current)
                        returnValue = true;
                    else {
                        returnValue = false;
                        Toast.makeText(getApplicationContext(), "wrong input future date not allowed", Toast.LENGTH_LONG).show();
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


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both branches use the same projection and put the most recently active vehicles first
        // ("last_date DESC"); the filter wraps the query in % so it matches anywhere in the name.
        return TextUtils.isEmpty(mQuery) ?
                new CursorLoader(
                        this,
                        HpContract.Vehicle.CONTENT_URI,
                        HpContract.Vehicle.homeProject,
                        null,
                        null,
                        "last_date DESC") :
                new CursorLoader(this, HpContract.Vehicle.CONTENT_URI,
                        HpContract.Vehicle.homeProject,
                        "name LIKE ? ",
                        new String[]{"%" + mQuery + "%"},
                        "last_date DESC");
    }


    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
        // Runs for whichever spinner changed, but always re-reads both the type and the duration.
        // So picking a vehicle while a preset is selected recomputes that window relative to the
        // current time.
        selectAlert = String.valueOf(reportTypeSpinner.getSelectedItem());
        String selectDate = String.valueOf(durationSpinner.getSelectedItem());

        // Once the duration spinner is hidden it is not shown again in this activity, and the
        // stored bounds keep their earlier values until a picker sets new ones.
        if (selectDate.contentEquals("CUSTOM INPUT")) {

            findViewById(R.id.alertduration).setVisibility(View.GONE);
            findViewById(R.id.from).setVisibility(View.VISIBLE);
            findViewById(R.id.to).setVisibility(View.VISIBLE);
            addStartButton();
            addEndButton();
        }
        else if(selectDate.contentEquals("LAST ONE HOUR")){

            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();

            // The end is taken from the current time before the same Calendar is moved back, so
            // this order matters. Example: at 14:20:05, "LAST ONE HOUR" gives end 14:20:05 and
            // start 13:20:05.
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());

            date.add(Calendar.HOUR_OF_DAY,-1);

            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());

        }
        else if(selectDate.contentEquals("LAST 3 HOURS")){

            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();

            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());

            // Example: at 14:20:05 the start becomes 11:20:05 on the same day.
            date.add(Calendar.HOUR_OF_DAY,-3);

            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        }
        else if(selectDate.contentEquals("LAST 24 HOURS")){

            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();

            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());

            // Adding -24 hours moves the instant back exactly 86,400,000 ms, the largest gap
            // validate_date accepts.
            date.add(Calendar.HOUR_OF_DAY,-24);

            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        }

        else if(selectDate.contentEquals("TODAY")){

            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();

            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());

            // Zeroing seconds, minutes and hours gives the start of today while the end stays at
            // now; at 14:20 the start becomes 00:00:00.
            date.set(Calendar.SECOND,0);
            date.set(Calendar.MINUTE,0);
            date.set(Calendar.HOUR_OF_DAY,0);

            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        }

        else if(selectDate.contentEquals("YESTERDAY")){

            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = Calendar.getInstance();

            // The end here is today's midnight rather than now, and the start is 24 hours before
            // it.
            date.set(Calendar.SECOND,0);
            date.set(Calendar.MINUTE,0);
            date.set(Calendar.HOUR_OF_DAY,0);
            mEndDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveToDate(this, date.getTimeInMillis());

            date.add(Calendar.HOUR_OF_DAY,-24);

            mStartDate = curFormater.format(date.getTime());
            SharedPrefUtil.saveFromDate(this, date.getTimeInMillis());
        }



    }


    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * The adapter shows the new vehicle cursor; the loader keeps ownership of the old one.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        sAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the spinner no longer reads it once the loader drops it.
        sAdapter.swapCursor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getReport() {

        // A new task is created only when none exists or the last one has finished, because an
        // AsyncTask instance can run only once.
        if (synchTask == null || synchTask.getStatus() == AsyncTask.Status.FINISHED) {
            synchTask = new ReportSyncTask();
            // The report type travels as params[0], and doInBackground uses it to choose the
            // request.
            synchTask.execute(new String[]{
                    selectAlert});
        }
    }

    private class ReportSyncTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch. It replaces the options panel with a header
            // showing the type, vehicle name and window, then relabels the column headers for that
            // type.
            findViewById(R.id.history_option_frame).setVisibility(View.GONE);
            findViewById(R.id.report_header).setVisibility(View.VISIBLE);
            findViewById(R.id.report_details).setVisibility(View.VISIBLE);
            TextView report = (TextView) findViewById(R.id.report_value);
            report.setText(selectAlert);

            TextView vehicle_no = (TextView) findViewById(R.id.vehicle_no);
            vehicle_no.setText(device_name);

            TextView from_tv = (TextView) findViewById(R.id.from_date_val);
            from_tv.setText(mStartDate);

            TextView to_tv = (TextView) findViewById(R.id.to_date_val);
            to_tv.setText(mEndDate);

            // A type that matches none of these labels leaves the column headers as they were.
            if (selectAlert.equals("DISTANCE REPORT")) {
                TextView rows = (TextView) findViewById(R.id.row1);
                rows.setText("Start Time");
                rows = (TextView) findViewById(R.id.row2);
                rows.setText("End Time");
                rows = (TextView) findViewById(R.id.row3);
                rows.setText("Distance");
                rows = (TextView) findViewById(R.id.row4);
                rows.setVisibility(View.GONE);
            }

            if (selectAlert.equals("DETAIL REPORT")) {
                TextView rows = (TextView) findViewById(R.id.row1);
                rows.setText("Time Stamp");
                rows = (TextView) findViewById(R.id.row2);
                rows.setText("Status");
                rows = (TextView) findViewById(R.id.row3);
                rows.setText("Speed");
                rows = (TextView) findViewById(R.id.row4);
                rows.setText("Address");
            }

            if (selectAlert.equals("IDLING REPORT")) {
                TextView rows = (TextView) findViewById(R.id.row1);
                rows.setText("Start Time");
                rows = (TextView) findViewById(R.id.row2);
                rows.setText("End Time");
                rows = (TextView) findViewById(R.id.row3);
                rows.setText("Duration");
                rows = (TextView) findViewById(R.id.row4);
                rows.setText("Address");
            }

            if (selectAlert.equals("OVERSPEED REPORT")) {
                TextView rows = (TextView) findViewById(R.id.row1);
                rows.setText("Time Stamp");
                rows = (TextView) findViewById(R.id.row2);
                rows.setText("Status");
                rows = (TextView) findViewById(R.id.row3);
                rows.setText("Speed KHM");
                rows = (TextView) findViewById(R.id.row4);
                rows.setText("Address");
            }
            if (selectAlert.equals("STOPPAGE REPORT")) {
                TextView rows = (TextView) findViewById(R.id.row1);
                rows.setText("Start Time");
                rows = (TextView) findViewById(R.id.row2);
                rows.setText("End Time");
                rows = (TextView) findViewById(R.id.row3);
                rows.setText("Duration");
                rows = (TextView) findViewById(R.id.row4);
                rows.setText("Address");
            }

            if (selectAlert.equals("FUEL REPORT")) {
                TextView rows = (TextView) findViewById(R.id.row2);
                rows.setText("Fuel in ltr");
                rows = (TextView) findViewById(R.id.row1);
                rows.setText("Time");
                rows = (TextView) findViewById(R.id.row3);
                rows.setVisibility(View.GONE);
                rows = (TextView) findViewById(R.id.row4);
                rows.setVisibility(View.GONE);
            }

        }


        @Override
        protected String doInBackground(String... params) {
            String ret = null;
            // The type is saved before the connectivity check, so it is stored even when no
            // request is sent.
            SharedPrefUtil.saveReportType(ReportActivity.this, params[0]);
            // Offline, no request is made and the returned text is shown later as a toast.
            if (!HUtils.isConnectedToInternet(ReportActivity.this.getApplication())) {

                ret = "No Internet Please try again.";
            } else {
                try {
                    // Each check is independent, but the labels differ, so at most one request
                    // runs. An unknown type sends nothing and still reports "success".
                    if (params[0].equals("DETAIL REPORT"))
                        VehicleManager.DetailReportStreming(ReportActivity.this, SharedPrefUtil.getAccountId(ReportActivity.this),
                                device_id, SharedPrefUtil.getPartnerId(ReportActivity.this),
                                mStartDate, mEndDate, mShowLocal, mShowEmail, mEmailIds, SharedPrefUtil.getApiId(ReportActivity.this));

                    if (params[0].equals("DISTANCE REPORT"))
                        VehicleManager.DistanceReportStreming(ReportActivity.this, SharedPrefUtil.getAccountId(ReportActivity.this),
                                device_id, SharedPrefUtil.getPartnerId(ReportActivity.this),
                                mStartDate, mEndDate, mShowLocal, mShowEmail, mEmailIds, SharedPrefUtil.getApiId(ReportActivity.this));

                    if (params[0].equals("IDLING REPORT"))
                        VehicleManager.IdlingReportStreming(ReportActivity.this, SharedPrefUtil.getAccountId(ReportActivity.this),
                                device_id, SharedPrefUtil.getPartnerId(ReportActivity.this),
                                mStartDate, mEndDate, mShowLocal, mShowEmail, mEmailIds, SharedPrefUtil.getApiId(ReportActivity.this));

                    if (params[0].equals("OVERSPEED REPORT"))
                        VehicleManager.OverspeedReportStreming(ReportActivity.this, SharedPrefUtil.getAccountId(ReportActivity.this),
                                device_id, SharedPrefUtil.getPartnerId(ReportActivity.this),
                                mStartDate, mEndDate, mShowLocal, mShowEmail, mEmailIds, SharedPrefUtil.getApiId(ReportActivity.this));

                    if (params[0].equals("STOPPAGE REPORT"))
                        VehicleManager.StoppageReportStreming(ReportActivity.this, SharedPrefUtil.getAccountId(ReportActivity.this),
                                device_id, SharedPrefUtil.getPartnerId(ReportActivity.this),
                                mStartDate, mEndDate, mShowLocal, mShowEmail, mEmailIds, SharedPrefUtil.getApiId(ReportActivity.this));

                    if (params[0].equals("FUEL REPORT"))
                        VehicleManager.FuelReportStreming(ReportActivity.this, SharedPrefUtil.getAccountId(ReportActivity.this),
                                device_id, SharedPrefUtil.getPartnerId(ReportActivity.this),
                                mStartDate, mEndDate, mShowLocal, mShowEmail, mEmailIds, SharedPrefUtil.getApiId(ReportActivity.this));



                    ret = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from a request becomes "FAIL: " plus its message, which may
                    // read "FAIL: null" when the exception has no message.
                    ret = "FAIL: " + e.getLocalizedMessage();
                }
            }
            return ret;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Every path in doInBackground sets a value, so result is never null here; only
            // failures and the offline message produce a toast.
            if (!result.equals("success"))
                Toast.makeText(ReportActivity.this, result, Toast.LENGTH_LONG).show();


        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Used only as the result data; a separate intent actually opens the home screen.
        Intent intent = new Intent(this, NewHomeActivity.class);

        // Only the first back event, not auto-repeats, goes home, clears the detail_report table
        // and finishes the activity. Every other key returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            setResult(RESULT_OK, intent);
            startActivity(new Intent(this, NewHomeActivity.class));
            Uri CONTENT_URI = HpContract.BASE_CONTENT_URI.buildUpon().appendPath("detail_report").build();
            ReportActivity.this.getContentResolver().delete(CONTENT_URI, null, null);
            finish();
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }


}
