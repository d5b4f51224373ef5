/*
 * Shows a vehicle's recorded track on a map for a time window the user picks. Two buttons open a
 * date-time dialog. The chosen instants are formatted into fromDate and toDate, and also stored in
 * shared preferences, where validate_date checks the range. A refresh sends a SOAP request through
 * a shared Volley queue, built from these dates, the stored account ids and the inherited device
 * id mEmei. onResponse hands the result to the HistoryTrackFragment placed in the map container,
 * which draws it.
 */
package sylavia.babycabs.core.ui.historytrack;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.io.SoapResponse;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.ui.widgets.DateChooserDialog;
import sylavia.babycabs.core.utils.UIUtils;
import sylavia.babycabs.core.volleyhook.MySingletonQueue;
import sylavia.babycabs.core.volleyhook.SoapGsonRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryTrackActivity extends BaseVehicleDetail implements  View.OnClickListener, OnMapReadyCallback, DateChooserDialog.OnDateTimeListener, Response.Listener<SoapResponse>, Response.ErrorListener {

    private Button fromButton;
    private Button toButton;

    private String fromDate;
    private String toDate;
    private String accId;
    private String usrId;
    /**
     * Formats instants as year-month-day and 24-hour time to the second, in the device's default
     * time zone; the date strings sent in the request come from it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The history request in flight, kept so that the next refresh can cancel it.
     */
    private SoapGsonRequest request;

    HistoryTrackFragment historyTrackFragment = null;

    String vehiclename =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_track);

        final HistoryTrackFragment fragment = new HistoryTrackFragment();
        // The fragment reads the vehicle name from these arguments under the key "name".
        fragment.setArguments(intentToFragmentArguments(getIntent()));
        // commitNow attaches the fragment at once, so the findFragmentById lookup of the same
        // container below can already see it.
        getSupportFragmentManager().beginTransaction().add(R.id.map, fragment).commitNow();
        historyTrackFragment = fragment;
        // The account id is read once here, while the user, partner and API ids are read fresh on
        // each refresh.
        accId = SharedPrefUtil.getAccountId(this);

        fromButton = (Button) findViewById(R.id.from_date_btn);
        toButton = (Button) findViewById(R.id.to_date_btn);
        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show; nothing is inflated here.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // mDisplayName comes from the base class and supplies the vehicle name in the title.
        actionBar.setTitle(mDisplayName + "- History");
        // Moves the refresh indicator below the action bar, then starts with it hidden.
        updateSwipeRefreshProgressBarTop(UIUtils.calculateActionBarSize(this));
        onRefreshingStateChanged(false);
    }
   @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected boolean isShowRefreshMenuItem() {
        return true;
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        // Once a request is cancelled, Volley does not deliver its response, so only the latest
        // range's result reaches onResponse.
        if (request != null) {
            request.cancel();
        }
        onRefreshingStateChanged(true);
        // fromDate and toDate are sent as last accepted; each stays null until its button has
        // produced a date.
        request = new SoapGsonRequest("https://mobapp.example/HMOBService.asmx", SoapPacketBuilder.buildHeader(), SoapPacketBuilder.WS_GetHistoryTrackDataSoapMsg(accId,SharedPrefUtil.getUserId(HistoryTrackActivity.this),SharedPrefUtil.getPartnerId(HistoryTrackActivity.this),mEmei,fromDate,toDate,SharedPrefUtil.getApiId(HistoryTrackActivity.this)), this, this);
        System.out.println("from date"+fromDate+"to dtae "+toDate);
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onClick(View view) {

        // The selected state records which button opened the dialog; onDateTimeChoose reads it to
        // decide which end of the range the chosen time fills.
        fromButton.setSelected(false);
        toButton.setSelected(false);
        view.setSelected(true);

        if (view.getId() == R.id.from_date_btn) {
            showDateTime();
        } else if (R.id.to_date_btn == view.getId()) {
            showDateTime();
        }
    }

    private void showDateTime() {
        final DateChooserDialog newFragment = new DateChooserDialog();
        newFragment.setDateTimeListener(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateTimeChoose(long dateTime) throws ParseException {

        // A start date is stored without any check; only an end date is validated, against
        // whatever start is stored.
        if (fromButton.isSelected()) {
            fromDate = dateFormat.format(new Date(dateTime));
            fromButton.setText("From Date\n" + fromDate);
            SharedPrefUtil.saveFromDate(HistoryTrackActivity.this, dateTime);
        } else if (toButton.isSelected()) {
            String lastToDate = toDate;
            Long lastToPref = SharedPrefUtil.getToDate(HistoryTrackActivity.this);
            toDate = dateFormat.format(new Date(dateTime));
            // The new end is written to preferences before validation because validate_date reads
            // both ends from there, not from the String fields.
            SharedPrefUtil.saveToDate(HistoryTrackActivity.this, dateTime);
            // A rejected end date leaves the range as it was.
            if (!validate_date()) {
                toDate = lastToDate;
                SharedPrefUtil.saveToDate(HistoryTrackActivity.this, lastToPref);
            }
        }
    }

    /**
     * Returns true when either stored end is still zero, skipping all checks and leaving the label
     * unchanged. Otherwise the start must be strictly earlier than the end, the span at most
     * 86,400,000 ms (24 hours), and the end no later than now; only then is the to-button label
     * updated. For example, a start at 10:00 and an end at 09:00 the next day give 82,800,000 ms
     * and pass, while an end at 10:30 gives 88,200,000 ms and is rejected with a toast.
     */
    private boolean validate_date() {

        Long fromDatePref = SharedPrefUtil.getFromDate(HistoryTrackActivity.this);
        Long toDatePref = SharedPrefUtil.getToDate(HistoryTrackActivity.this);
        if (fromDatePref != 0 && toDatePref != 0) {
            if (fromDatePref < toDatePref) {
                // the selected range may span at most one day
                if (toDatePref - fromDatePref <= 86400000L) {
                        final Calendar c = Calendar.getInstance();
                        // The current time in milliseconds since the epoch, the same scale as the
                        // stored values.
                        long curr = c.getTimeInMillis();
                        if (toDatePref <= curr) {
                            toButton.setText("To Date \n" + toDate);
                            return true;
                        } else
                            Toast.makeText(getApplicationContext(), "wrong input future date not allowed", Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", Toast.LENGTH_LONG).show();


            } else
                Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Stops the refresh indicator so the user can start another refresh after a failure.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        onRefreshingStateChanged(false);
        UIUtils.showToast(getApplicationContext(), "Refresh Again");
    }

    @Override
    public void onResponse(SoapResponse response) {
        onRefreshingStateChanged(false);
        // The fragment keeps the response and draws it as soon as its own map is ready.
        if (historyTrackFragment != null) {
            historyTrackFragment.onReloadData(response);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Centers on a fixed point at zoom level 2, a world-scale view, then draws a geodesic line
        // through four fixed points; geodesic segments follow the shortest path over the Earth's
        // surface rather than straight lines on screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-18.142, 178.431), 2));

        map.addPolyline(new PolylineOptions().geodesic(true)
                .add(new LatLng(-33.866, 151.195))  // Sydney
                .add(new LatLng(-18.142, 178.431))  // Fiji
                .add(new LatLng(21.291, -157.821))  // Hawaii
                .add(new LatLng(37.423, -122.091))  // Mountain View
        );

    }
}
