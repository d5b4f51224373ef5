/*
 * Loads a vehicle's recorded track for a time window and replays it on a map one segment at a
 * time. onCreate reads the vehicle title, device id and from/to strings from the starting intent,
 * then runs HistoryRecords. HistoryRecords calls a SOAP service in the background, fills parallel
 * lists of latitude, longitude, status, timestamp and speed, and sets the start and end fields.
 * When points came back, its onPostExecute wires the play button. The first play places the end
 * pins through plotmarker, and each play starts animateMarker, which draws one segment per tick on
 * the main thread. The lists, pointIndex, lapse and the markers map are shared fields, and
 * choosing a new to-date in onDateTimeChoose clears them and fetches again.
 */
package sylavia.babycabs.core.ui.historytrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.ui.widgets.DateChooserDialog;
import sylavia.babycabs.core.utils.HUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryMaps extends FragmentActivity implements OnMapReadyCallback, DateChooserDialog.OnDateTimeListener {

    /**
     * Static and shared, and SimpleDateFormat is not thread-safe, so calls to it must not overlap;
     * it turns a chosen time into the second-precision from/to strings the service receives.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public String usrId;
    public String fromDate, toDate;
    public String mFromDate, mEndDate;
    public String accId;
    public Handler handler1;
    long StartDate, EndDate;
    int prog;
    int a;
    int day, month, year;
    Boolean flags = false;
    ImageView back, play, rewind, forward;
    Button pause;
    SeekBar speed;
    ProgressBar mProgressBar;
    String deviceid;
    TextView detailTextView;
    Polyline line;
    ProgressDialog dialog;
    PolylineOptions lineOptions = new PolylineOptions();
    /**
     * Delay in ms between ticks of animateMarker. Forward lowers it by 200 only while it is above
     * 200 (1000, 800, 600, 400, 200, then no change). Rewind adds 200 with no ceiling, play resets
     * it to 1000 and pause sets it to 1000000.
     */
    int lapse = 1000;    // used for time lapse
    Activity activity;
    String startTime, endTime;
    String startStatus, endStatus;
    String startSpeed, endSpeed;
    Handler m_handler;
    Runnable m_handlerTask;
    /**
     * latiitudes, longitudes, statusArray, timeStampArray and speedArray are parallel: index i in
     * each describes the same reported point, in the order the service returned them.
     */
    ArrayList<Double> longitudes;
    ArrayList<Double> latiitudes;
    LatLng LOC;
    Marker[] tem;
    Marker marker;
    Marker mrk;
    Marker tempmarker1, tempmarker2;
    int t = 0;
    double longitaude;
    private double latitude;
    LatLng temp1, temp2;
    MarkerOptions markerOptions;
    PolylineOptions options;

    ArrayList<String> speedArray;
    ArrayList<String> statusArray;
    ArrayList<String> timeStampArray;

    double lon, lat;
    GoogleMap maps;
    LatLngBounds.Builder builder;
    private String vehiclename;
    private Button fromButton, toButton;
    private HistoryRecords history;
    private LatLng LOC1;
    private boolean historyFound = false;
    private PolylineOptions polylineOptions;
    private int count = 1;
    /**
     * Start index of the next segment to draw; a tick draws pointIndex to pointIndex + 1 and then
     * increments it.
     */
    private int pointIndex = 0;
    private int j = 0;
    private int cameraZoomCount = 0;
    private int initialZoomApplied = 0;
    private ArrayList<LatLng> points;
    LatLng endPoint;
    LatLng startPoint;
    // The point each pin on the map stands for: start pin 0, end pin the last, inner pins theirs.
    private final java.util.HashMap<Marker, Integer> markers = new java.util.HashMap<Marker, Integer>();
    /**
     * True while playback runs; static, so it is shared by every instance, and onCreate resets it
     * to false.
     */
    public static boolean playPause;
    double lats, lngs, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_maps);
        playPause = false;
        history = new HistoryRecords();
        // The "from" and "to" extras are sent to the service as given, with no parsing here.
        Intent retrieve = getIntent();
        vehiclename = retrieve.getStringExtra("title");
        deviceid = retrieve.getStringExtra("deviceid");
        fromDate = retrieve.getStringExtra("from");
        toDate = retrieve.getStringExtra("to");
        back = (ImageView) findViewById(R.id.button_history);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        play = (ImageView) findViewById(R.id.button_play);

        options = new PolylineOptions();
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // An AsyncTask instance can run only once, so onDateTimeChoose builds a new HistoryRecords
        // for each refetch instead of reusing this one.
        history.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so the menu it allows to show is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Places the start pin and, when there is more than one point, the end pin. It needs
     * historyFound set and the points loaded by HistoryRecords.
     */
    private void plotmarker() {

        markerOptions = new MarkerOptions();
        // Fetches the map straight from the fragment and stores it in maps, which animateMarker
        // and onDateTimeChoose also draw on.
        maps = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        if (historyFound && latiitudes.size() != 0) {

            // markerOptions is one shared, mutable object: the end pin and animateMarker's inner
            // pins later overwrite its icon and position.
            marker = maps.addMarker(markerOptions
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_map_pin_start))
                    .position(startPoint));
            markers.put(marker, 0);
            maps.moveCamera(CameraUpdateFactory.newLatLng(startPoint));

            // A map keeps a single info window adapter, and each later setInfoWindowAdapter call
            // replaces this one.
            maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                View v = null;

                @Override
                public View getInfoWindow(Marker arg0) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // The view is inflated once and reused for every window this adapter fills.
                    if (v == null) {
                        v = getLayoutInflater().inflate(R.layout.vehicle_map, null);
                    }
                    TextView info = ((TextView) v.findViewById(R.id.info));
                    // The address is looked up each time the window opens, since getInfoContents
                    // is called per opening.
                    String address = HUtils.getAddress(HistoryMaps.this, startPoint.latitude, startPoint.longitude);
                    info.setText("Vehicle Num: " + vehiclename + "\nDate: " + startTime + "\nStatus: " + startStatus + "\nSpeed: " + startSpeed + "\nAddress: " + address);
                    return v;
                }
            });

            // initialZoomApplied is never reset, so the zoom to 15 happens only on the first call
            // in this activity's lifetime.
            if (initialZoomApplied < 1) {
                initialZoomApplied++;
                maps.animateCamera(CameraUpdateFactory.zoomTo(15));
            }
            // With a single point the start and end describe the same spot, so only the start pin
            // is placed.
            if (latiitudes.size() > 1) {
                marker = maps.addMarker(markerOptions.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_map_pin_end))
                        .position(endPoint));
                markers.put(marker, latiitudes.size() - 1);

                maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    View v = null;

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        if (v == null) {
                            v = getLayoutInflater().inflate(R.layout.vehicle_map, null);
                        }

                        String address = HUtils.getAddress(HistoryMaps.this, endPoint.latitude, endPoint.longitude);

                        TextView info = ((TextView) v.findViewById(R.id.info));
                        info.setText("Vehicle Num: " + vehiclename + "\nDate: " + endTime + "\nStatus: " + endStatus + "\nSpeed: " + endSpeed + "\nAddress: " + address);
                        return v;
                    }
                });
            }
        }

        else {
            // Reached when historyFound is false or no points were loaded.
            Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        maps = googleMap;
    }

    @Override
    public void onDateTimeChoose(long dateTimeMillis) throws ParseException {
        // Which button is selected decides which bound the chosen time sets. Setting the from-date
        // only stores it; setting the to-date also clears the map and triggers a new fetch.
        if (fromButton.isSelected()) {
            fromDate = dateFormat.format(new Date(dateTimeMillis));
            fromButton.setText(fromDate);
            SharedPrefUtil.saveFromDate(this, dateTimeMillis);
        }

        else if (toButton.isSelected()) {
            toDate = dateFormat.format(new Date(dateTimeMillis));
            SharedPrefUtil.saveToDate(this, dateTimeMillis);

            // validate_date only shows toasts and returns nothing, so the steps below run whatever
            // it finds.
            validate_date();
            historyFound = false;
            // Removes the drawn polylines and pins before the lists are replaced, so the old track
            // does not stay on screen during the reload.
            maps.clear();
            latiitudes = new ArrayList<>();
            polylineOptions = new PolylineOptions();
            longitudes = new ArrayList<>();
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);

            new HistoryRecords().execute();

        }
    }

    private void validate_date() {
        Long fromDatePref = SharedPrefUtil.getFromDate(this);
        Long toDatePref = SharedPrefUtil.getToDate(this);

        // A stored value of 0 is treated as not set, and then no check runs.
        if (fromDatePref != 0 && toDatePref != 0) {

            if (fromDatePref < toDatePref) {

                long diff = toDatePref - fromDatePref;
                // The window may span at most 86,400,000 ms. From 08:00 to 08:00 the next day
                // passes exactly; one minute more shows the 24-hour toast.
                if (diff <= 24 * 60 * 60 * 1000) {
                    Calendar c = Calendar.getInstance();
                    long current = c.getTimeInMillis();
                    // The future check runs only when the range is ordered and within 24 hours.
                    if (toDatePref > current) {
                        Toast.makeText(getApplicationContext(), "Wrong input future date not allowed", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Wrong input give less than 24hr", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Wrong input TO DATE should less than FROM DATE", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Plays the track one segment per tick. The field pointIndex is not reset here, so resuming
     * continues from the last drawn segment.
     */
    public void animateMarker(final Marker marker, boolean hideMarker) {
        // A play after a pause replaces the paused tick instead of running beside it.
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
        // The Handler binds to the calling thread's looper, here the main thread, so every tick
        // runs where map calls are allowed.
        final Handler handler = m_handler = new Handler();

        // The runnable always reposts itself after lapse ms, even after the last point. The check
        // on pointIndex stops any further drawing once it reaches size - 1.
        handler.post(m_handlerTask = new Runnable() {
            @Override
            public void run() {
                // With n points there are n - 1 segments. For 3 points, ticks draw 0→1 and 1→2,
                // pointIndex reaches 2, and later ticks draw nothing.
                if (pointIndex < latiitudes.size() - 1) {
                    lats = latiitudes.get(pointIndex);
                    lngs = longitudes.get(pointIndex);
                    lat = latiitudes.get(pointIndex + 1);
                    lng = longitudes.get(pointIndex + 1);
                    // The camera follows each segment's end, except when that end matches the last
                    // point's coordinates.
                    if (!(lat == latiitudes.get(latiitudes.size() - 1) && lng == longitudes.get(longitudes.size() - 1))) {
                        maps.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                        // cameraZoomCount is never reset, so the zoom to 15 happens only on the
                        // first tick in this activity's lifetime.
                        if (cameraZoomCount < 1) {
                            cameraZoomCount++;
                            maps.animateCamera(CameraUpdateFactory.zoomTo(15));
                        }
                    }
                    LatLng segmentStart = new LatLng(lats, lngs);
                    // Coordinates are compared, not indices, so a segment start sharing a latitude
                    // or a longitude with the first or last point gets no inner pin. The first
                    // segment always starts at point 0, so it never gets one.
                    if (segmentStart.latitude != latiitudes.get(0) && segmentStart.longitude != longitudes.get(0)
                            && segmentStart.latitude != latiitudes.get(latiitudes.size() - 1)
                            && segmentStart.longitude != longitudes.get(longitudes.size() - 1)) {
                        // Red is the default for any status other than the three named ones;
                        // "Stop" also maps to red.
                        int resourceId = R.drawable.ic_map_pin_red;
                        if (statusArray.get(pointIndex).equals("In_Motion")) {
                            resourceId = R.drawable.ic_map_pin_green;
                        } else if (statusArray.get(pointIndex).equals("Dormant")) {
                            resourceId = R.drawable.ic_map_pin_yellow;
                        } else if (statusArray.get(pointIndex).equals("Stop")) {
                            resourceId = R.drawable.ic_map_pin_red;
                        }

                        // Reuses the markerOptions that plotmarker created; the play handler runs
                        // plotmarker first, so it is set by the first tick.
                        Marker marker = maps.addMarker(markerOptions
                                .position(segmentStart)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(resourceId)));
                        // Every addMarker call in this class puts its pin in markers, so the
                        // lookup in getInfoContents finds an index for any pin.
                        markers.put(marker, pointIndex);

                        // This adapter replaces the earlier ones and looks up each marker's own
                        // index, so it serves the start, end and inner pins alike.
                        maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            View v = null;

                            @Override
                            public View getInfoWindow(Marker arg0) {
                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {

                                int i = markers.get(marker);
                                if (v == null) {
                                    v = getLayoutInflater().inflate(
                                            R.layout.vehicle_map, null);
                                }
                                String address=HUtils.getAddress(HistoryMaps.this,marker.getPosition().latitude,marker.getPosition().longitude);
                                TextView info = ((TextView) v
                                        .findViewById(R.id.info));
                                info.setText("Vehicle Num: " + vehiclename
                                        + "\nDate: " + timeStampArray.get(i)
                                        + "\nStatus: " + statusArray.get(i)
                                        + "\nSpeed: " + speedArray.get(i)
                                        + "\nAddress: " + address);

                                return v;
                            }
                        });
                    }

                    // polylineOptions accumulates every pair added so far (p0, p1, p1, p2, ...),
                    // and each tick adds a new Polyline holding the whole path up to the new
                    // point.
                    maps.addPolyline(polylineOptions
                            .add(new LatLng(lats, lngs), new LatLng(lat, lng))
                            .width(15).color(Color.RED));

                    pointIndex++;

                }

                // The listeners are set again on every tick, each replacing the previous one; a
                // change to lapse takes effect at the next postDelayed.
                forward = (ImageView) findViewById(R.id.button_farword);
                forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The floor keeps lapse positive: starting from 1000 in steps of 200, it
                        // stops at 200.
                        if (lapse >200) {
                            lapse = lapse-200;
                        }
                    }
                });
                rewind = (ImageView) findViewById(R.id.button_rewind);
                rewind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lapse = lapse + 200;
                    }
                });

                // lapse is read anew on each repost. After pause, the tick already posted still
                // runs and draws one more segment. Only the following wait uses 1,000,000 ms,
                // until play replaces the task.
                handler.postDelayed(this, lapse);
            }

        });

    }

    /**
     * Starts a background thread that sleeps 3000 ms and touches no state.
     */
    private void loading() {

        new Thread() {
            public void run() {
                try {
                    sleep(3000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick. The runnable reposts itself without end, and it would
        // otherwise keep running and drawing on this activity's map after destruction.
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    /**
     * Does no work: each step only calls super or returns null.
     */
    private class Animate extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * The background step does nothing; afterwards it toasts when historyFound is false.
     */
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!historyFound) {
                Toast.makeText(getApplicationContext(), "No History Found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The GoogleMap result is always null. onPostExecute reads historyFound and the shared fields
     * instead, which AsyncTask makes visible to the main thread once doInBackground returns.
     */
    private class HistoryRecords extends AsyncTask<Void, String, GoogleMap> {

        String res;

        @Override
        protected GoogleMap doInBackground(Void... urls) {

            // Fresh lists for each fetch, so points from an earlier run are not mixed in.
            latiitudes = new ArrayList<>();
            polylineOptions = new PolylineOptions();
            longitudes = new ArrayList<>();
            timeStampArray = new ArrayList<>();
            statusArray = new ArrayList<>();
            speedArray = new ArrayList<>();

            accId = SharedPrefUtil.getAccountId(HistoryMaps.this);

            // The request carries the stored account, user, partner and API ids plus this
            // vehicle's device id and the from/to strings.
            final SoapObject request = SoapPacketBuilder.WS_GetHistoryTrackDataSoapMsg(SharedPrefUtil.getAccountId(HistoryMaps.this), SharedPrefUtil.getUserId(HistoryMaps.this), SharedPrefUtil.getPartnerId(HistoryMaps.this), deviceid, fromDate, toDate, SharedPrefUtil.getApiId(HistoryMaps.this));

            // dotNet switches the serializer to the form that ASMX services expect.
            final SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            env.dotNet = true;
            env.setOutputSoapObject(request);

            final HttpTransportSE transport = new HttpTransportSE("https://tracking.example/MobileService.asmx");
            try {
                // Blocks this worker thread until the service replies or the transport throws.
                transport.call("http://tempuri.org/WS_GetHistoryTrackData", env);

                // The reply is read as a SoapPrimitive whose text is a JSON object with m_s_result
                // and m_o_dataForClient.
                SoapPrimitive response = (SoapPrimitive) env.getResponse();
                res = response.toString();
                JSONObject jsonObj = new JSONObject(res);
                // Points are read only when m_s_result is "success"; any other value clears
                // historyFound, so onPostExecute reports no history.
                if(!jsonObj.isNull("m_s_result")) {
                    String mResult = jsonObj.getString("m_s_result");

                    // When m_s_result is missing or null, neither branch runs and historyFound
                    // keeps whatever value it had.
                    if (mResult.equals("success")) {
                        JSONArray location = jsonObj.getJSONArray("m_o_dataForClient");
                        for (int i = 0; i < location.length(); i++) {

                            JSONObject locate = location.getJSONObject(i);

                            // Each entry adds one value to each of the five lists, which keeps
                            // them the same length and index-aligned.
                            if (locate != null) {

                                latiitudes.add(locate.getDouble("m_s_latitude"));
                                longitudes.add(locate.getDouble("m_s_longitude"));
                                statusArray.add(locate.getString("m_s_status"));
                                timeStampArray.add(locate.getString("m_s_timestamp"));
                                speedArray.add(locate.getString("m_s_speed"));

                                // After the loop, lat and lon hold the last point. animateMarker
                                // later overwrites lat with each segment's end.
                                lat = locate.getDouble("m_s_latitude");
                                lon = locate.getDouble("m_s_longitude");
                            }
                        }

                        // startPoint and the start fields describe the first point and feed the
                        // start pin. endPoint and the end fields describe the last point and feed
                        // the end pin. With a single point, both describe that point.
                        if (latiitudes.isEmpty()) {
                            historyFound = false;
                        } else {
                            // temp1 holds the same first point as startPoint.
                            temp1 = new LatLng(latiitudes.get(0), longitudes.get(0));
                            startPoint = new LatLng(latiitudes.get(0), longitudes.get(0));
                            startSpeed = speedArray.get(0);
                            startStatus = statusArray.get(0);
                            startTime = timeStampArray.get(0);
                            endPoint = new LatLng(latiitudes.get(latiitudes.size() - 1), longitudes.get(longitudes.size() - 1));
                            endSpeed = speedArray.get(speedArray.size() - 1);
                            endStatus = statusArray.get(statusArray.size() - 1);
                            endTime = timeStampArray.get(timeStampArray.size() - 1);

                            historyFound = true;
                        }

                    } else {
                        historyFound = false;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
            } catch (HttpResponseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request starts, and hidden again in
            // onPostExecute.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(GoogleMap googleMap) {

            mProgressBar.setVisibility(View.GONE);

            // The play listener is attached only when points were found; otherwise a press on play
            // does nothing.
            if (!historyFound) {
                Toast.makeText(getBaseContext(), "No History Found", Toast.LENGTH_LONG).show();
            }

            else{
                // Play and pause share this one button, toggled through playPause and its image.
                play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Pausing does not cancel the animation loop. A lapse of 1,000,000 ms
                        // (about 16.7 minutes) just delays its next tick.
                        if (playPause) {
                            lapse = 1000000;
                            playPause = false;
                            play.setImageResource(R.drawable.ic_media_play);

                        } else {
                            // plotmarker must run on the first play: it sets the map, markerOptions
                            // and marker, and animateMarker and marker.isVisible() both use them.
                            // Later plays keep the pins it placed.
                            if (marker == null) {
                                plotmarker();
                            }
                            animateMarker(marker, marker.isVisible());
                            // animateMarker posts its first tick at once, so resetting lapse here
                            // sets the delay before the second tick to 1000 ms.
                            lapse = 1000;
                            playPause = true;
                            play.setImageResource(R.drawable.ic_media_pause);

                        }
                    }

                });
            }

        }

    }

}
