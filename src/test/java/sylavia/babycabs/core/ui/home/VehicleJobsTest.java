/*
 * Checks the vehicle list, vehicle map and live tracking screens, each reached from Home after
 * login, against the stub server's seed. Each screen test compares a device's shown name, time,
 * position, status or icon with the seed's last point for that device at the server's clock. It
 * also reads the vehicle table through the content resolver to check what syncs store. Two tests
 * call VehicleManager and the vehicle adapter directly with hand-built JSON. IMEIS and NAMES are
 * indexed together, so a name maps back to its device by position.
 */
package sylavia.babycabs.core.ui.home;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.TrackingServer;
import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.adpater.CursorVehicleAdapter;
import sylavia.babycabs.core.provider.HpContract.Vehicle;
import sylavia.babycabs.core.provider.VehicleManager;
import sylavia.babycabs.core.ui.settings.AlertListActivity;
import sylavia.babycabs.core.ui.settings.SettingActivity;
import sylavia.babycabs.core.ui.vehicledetail.VehicleDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.select;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.until;

/** Issue 5: the vehicle list, the vehicle map and live tracking, each opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    @After
    public void settle() {
        // Runs AppDriver.settle after each test, whether it passed or failed.
        AppDriver.settle();
    }
    /**
     * Parallel to NAMES: NAMES[i] is the vehicle of IMEIS[i], in the order the list is expected to
     * show them.
     */
    private static final String[] IMEIS = {"356938035643809", "356938035643810", "356938035643811", "356938035643812"};
    private static final String[] NAMES = {"KA01AB1234", "KA02CD5678", "KA03EF9012", "KA04GH3456"};

    /** Opens the screen behind one of Home's buttons, as a user does. */
    private static <T extends Activity> T fromHome(Intent home, int button, Class<T> screen) {
        // Home is started and the button clicked; the screen is then started from the recorded
        // intent, so it receives whatever extras Home put in.
        click(start(home), button);
        return start(nextStarted(screen));
    }

    private static TrackingServer.Point last(String imei) {
        TrackingServer server = StubServer.get();
        // Expected values come from the device's last point up to the server's own clock, so they
        // match what the server answers.
        return server.device(imei).last(server.now());
    }

    private static ListView list(ListActivity activity) {
        return activity.findViewById(R.id.listview_forecast);
    }

    private static void untilSynced(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // A sync counts as finished once the swipe layout stops showing its refresh spinner.
        until("sync finished", () -> !swipe.isRefreshing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Robolectric's shadow gives the resource id the drawable was created from, so icons are
        // compared as ids.
        return shadowOf(((ImageView) row.findViewById(R.id.car_imag_view)).getDrawable()).getCreatedFromResId();
    }

    private static void search(ListActivity activity, String query) {
        // The search item exists only once the toolbar menu is inflated, so the lookup waits for
        // it first.
        until("search box", () -> activity.getActionBarToolbar().getMenu().findItem(R.id.action_search) != null);
        SearchView box = (SearchView) activity.getActionBarToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // With submit false, the query filters as the text changes, with no submit step.
        box.setQuery(query, false);
    }

    private static int vehicleRows(String imei) {
        // try-with-resources closes the cursor even if counting throws.
        try (Cursor c = app().getContentResolver().query(Vehicle.buildUri(imei), null, null, null, null)) {
            return c.getCount();
        }
    }

    private static List<String> row(String imei) {
        try (Cursor c = app().getContentResolver().query(Vehicle.buildUri(imei), null, null, null, null)) {
            // A missing row fails here rather than as a cursor error on the reads below.
            assertTrue(c.moveToFirst());
            return List.of(c.getString(c.getColumnIndex("description")), c.getString(c.getColumnIndex("last_date")),
                    c.getString(c.getColumnIndex("status")));
        }
    }

    @Test
    public void listShowsEachVehicleFiltersByNameAndOpensItsDetail() {
        ListActivity activity = fromHome(login(), R.id.btnList, ListActivity.class);
        ListView list = list(activity);
        // The list fills from the sync, so its count is awaited before any row is read.
        until("four vehicles", () -> list.getAdapter().getCount() == 4);
        int[] icons = {R.drawable.ic_green, R.drawable.ic_yellow, R.drawable.ic_blue, R.drawable.ic_blue};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(NAMES[i], text(row, R.id.vehicle_name_txtview));
            assertEquals(IMEIS[i], text(row, R.id.vehicleid));
            assertEquals(last(IMEIS[i]).ts(), text(row, R.id.date_time_view));
            assertFalse(text(row, R.id.address_view).isEmpty());
            // The vehicle name is the assertion message, so a failure says which row had the wrong
            // icon.
            assertEquals(NAMES[i], icons[i], icon(row));
        }

        // CD56 occurs only in KA02CD5678, leaving one row; the empty query below restores all
        // four.
        search(activity, "CD56");
        until("one match", () -> list.getAdapter().getCount() == 1);
        assertEquals("KA02CD5678", text(list.getAdapter().getView(0, null, list), R.id.vehicle_name_txtview));
        search(activity, "no such car");
        until("no match", () -> list.getAdapter().getCount() == 0);
        search(activity, "");
        until("all again", () -> list.getAdapter().getCount() == 4);

        // Clicking position 1 must start the detail screen with that vehicle's id under the extra
        // key emei, its name and its last status.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent detail = nextStarted(VehicleDetailActivity.class);
        assertEquals(IMEIS[1], detail.getStringExtra("emei"));
        assertEquals("KA02CD5678", detail.getStringExtra("name"));
        assertEquals(last(IMEIS[1]).status(), detail.getStringExtra("status"));
    }

    @Test
    public void listSyncsAgainOnRefreshAndOnTheAutoRefreshLoginSwitchedOn() {
        ListActivity activity = fromHome(login(), R.id.btnList, ListActivity.class);
        ListAdapter rows = list(activity).getAdapter();
        // The first sync must finish before the delete, or its rows could arrive afterwards and
        // refill the table.
        untilSynced(activity);
        until("four rows", () -> rows.getCount() == 4);

        // Deleting every vehicle row empties the list, showing the adapter follows the provider,
        // so only a new sync can refill it.
        app().getContentResolver().delete(Vehicle.CONTENT_URI, null, null);
        until("list emptied", () -> rows.getCount() == 0);
        // Advancing the main looper by 25 seconds lets a timed refresh fire without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        until("auto refresh synced", () -> rows.getCount() == 4);
        // Letting this sync end keeps it from refilling the table after the next delete, which
        // would let the manual refresh check pass on its own.
        untilSynced(activity);

        app().getContentResolver().delete(Vehicle.CONTENT_URI, null, null);
        until("list emptied", () -> rows.getCount() == 0);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        until("refresh synced", () -> rows.getCount() == 4);
    }

    @Test
    public void mapShowsAColouredMarkerPerVehicleSwitchesTypeAndOpensDetail() {
        MapActivity activity = fromHome(login(), R.id.btnMap, MapActivity.class);
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MAPTAG")).getMap();
        until("four markers", () -> map.getMarkers().size() == 4);
        // Expected marker hue for each status: 120 for In_Motion, 60 for Dormant and 0 for Stop.
        Map<String, Float> hues = Map.of("In_Motion", 120f, "Dormant", 60f, "Stop", 0f);
        Marker dormant = null;
        for (Marker m : map.getMarkers()) {
            // Marker titles are vehicle names, and a name's index in NAMES gives its device id.
            String imei = IMEIS[List.of(NAMES).indexOf(m.getTitle())];
            TrackingServer.Point p = last(imei);
            assertEquals(p.lat(), m.getPosition().latitude, 1e-6);
            assertEquals(p.lng(), m.getPosition().longitude, 1e-6);
            assertEquals(m.getTitle(), hues.get(p.status()), m.getIcon().getHue(), 0f);
            // KA02's marker is kept for the info window click below, where its status is checked
            // as Dormant.
            if (imei.equals(IMEIS[1])) {
                dormant = m;
            }
        }

        int[] items = {R.id.actionbar_mapSatellite, R.id.actionbar_mapTerrain, R.id.actionbar_mapHybrid, R.id.actionbar_mapNormal};
        int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL};
        // Each map type item is clicked in turn and the type checked after it, ending on normal.
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(types[i], map.getMapType());
        }

        map.clickInfoWindow(dormant);
        Intent detail = nextStarted(VehicleDetailActivity.class);
        assertEquals(IMEIS[1], detail.getStringExtra("emei"));
        assertEquals("KA02CD5678", detail.getStringExtra("name"));
        assertEquals("Dormant", detail.getStringExtra("status"));
    }

    @Test
    public void liveTracksThePickedVehicleStoresItsLastLocationAndAsksAgainOnRefresh() {
        Intent home = login();
        ListActivity listed = fromHome(home, R.id.btnList, ListActivity.class);
        // Syncing the list first stores the vehicles that the live screen's spinner reads.
        untilSynced(listed);
        // Back returns to Home, whose next started intent then opens the live screen.
        listed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LiveSingleActivity live = fromHome(nextStarted(NewHomeActivity.class), R.id.btnLive, LiveSingleActivity.class);
        Spinner vehicles = live.findViewById(R.id.vehicle_list_live_track);
        until("vehicles to pick", () -> vehicles.getCount() == 4);
        // Index 1 picks KA02CD5678, the second stored vehicle.
        vehicles.setSelection(1);
        click(live, R.id.start_live_tracking);
        Intent track = nextStarted(VehicleDetailActivity.class);
        assertEquals(IMEIS[1], track.getStringExtra("emei"));
        assertEquals("KA02CD5678", track.getStringExtra("name"));

        VehicleDetailActivity detail = start(track);
        GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        until("marker", () -> map.getMarkers().size() == 1);
        TrackingServer.Point p = last(IMEIS[1]);
        Marker marker = map.getMarkers().get(0);
        assertEquals("KA02CD5678", marker.getTitle());
        assertEquals(p.lat(), marker.getPosition().latitude, 1e-6);
        assertEquals(p.lng(), marker.getPosition().longitude, 1e-6);
        assertEquals(R.drawable.ic_map_pin_orange, marker.getIcon().getResourceId());
        // Description, last date and status the live fetch is expected to store for this vehicle.
        String[] stored = {"Innova Crysta", p.ts(), p.status()};
        assertEquals(List.of(stored), row(IMEIS[1]));

        // The stored description is overwritten and the map cleared, so only a new fetch can
        // restore them.
        ContentValues stale = new ContentValues();
        stale.put("description", "stale");
        app().getContentResolver().update(Vehicle.buildUri(IMEIS[1]), stale, null, null);
        map.clear();
        shadowOf(detail).clickMenuItem(R.id.action_refresh);
        until("marker again", () -> map.getMarkers().size() == 1);
        // Refresh rewrites the row from the server, and a count of 1 shows it updated the row
        // instead of adding another.
        assertEquals(List.of(stored), row(IMEIS[1]));
        assertEquals(1, vehicleRows(IMEIS[1]));
    }

    /** Before any vehicle is stored, each screen's vehicle spinner has no choice and its button does nothing. */
    @Test
    public void buttonsNeedingAVehicleDoNothingWhileNoneIsStored() {
        // Login alone stores no vehicles, since no list sync runs.
        login();
        click(start(LiveSingleActivity.class), R.id.start_live_tracking);
        HistorySingleActivity history = start(HistorySingleActivity.class);
        select(history, R.id.alertduration, "LAST 3 HOURS");
        click(history, R.id.start_history_tracking);
        ReportActivity report = start(ReportActivity.class);
        select(report, R.id.alertduration, "LAST 3 HOURS");
        click(report, R.id.start_report);
        click(start(SettingActivity.class), R.id.settings_fuel_text_view);
        AlertListActivity alerts = start(AlertListActivity.class);
        // The looper is drained so the alert screen finishes loading before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(alerts, R.id.start_history_tracking);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A reused row shows again what a row without a report time hid; a stored location keeps its vehicle. */
    @Test
    public void reusedRowsShowAgainAndVehicleManagerKeepsAddressAndTrail() throws Exception {
        // The login parse stores device 5 with no vehicle details; the home update stores device 7
        // with a number, place, status and timestamp.
        VehicleManager.ParseLogin(app(), new JSONObject("{m_s_deviceId:'5'}"));
        VehicleManager.updateOrInsertFromHome(app(), new JSONObject("{m_s_deviceId:'7',m_s_vehicleNumber:'KA07',"
                + "m_s_latitude:'12.9',m_s_longitude:'77.6',m_s_address:'MG Road',m_s_status:'Stop',m_s_timestamp:'2024-01-01 10:00:00'}"));
        CursorVehicleAdapter adapter = new CursorVehicleAdapter(app(), null);
        try (Cursor c = app().getContentResolver().query(Vehicle.CONTENT_URI, Vehicle.homeProject, null, null, "last_date")) {
            assertTrue(c.moveToFirst());
            // Ordered by last_date, the test expects device 5's row first, with its name view
            // hidden.
            View row = adapter.newView(app(), c, null);
            adapter.bindView(row, app(), c);
            assertEquals(View.GONE, row.findViewById(R.id.vehicle_name_txtview).getVisibility());
            assertTrue(c.moveToNext());
            // Binding the same view to device 7's row must make all four views visible again, not
            // leave them as the previous bind set them.
            adapter.bindView(row, app(), c);
            for (int id : new int[]{R.id.car_imag_view, R.id.vehicle_name_txtview, R.id.date_time_view, R.id.address_view}) {
                assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
            }
            assertEquals("MG Road", text(row, R.id.address_view));
        }

        JSONObject loc = new JSONObject("{m_s_latitude:'12.91',m_s_longitude:'77.61',m_s_status:'In_Motion',"
                + "m_s_timestamp:'2024-01-01 10:05:00',Address:'Church St'}");
        try (Cursor vehicle = app().getContentResolver().query(Vehicle.buildUri("7"), null, null, null, null)) {
            assertTrue(vehicle.moveToFirst());
            // Applying the same location twice leaves two rows under device 7's uri, while the
            // home projection over all vehicles still counts two rows.
            VehicleManager.updateFromMap(app(), loc, vehicle);
            VehicleManager.updateFromMap(app(), loc, vehicle);
        }
        assertEquals(2, vehicleRows("7"));
        try (Cursor list = app().getContentResolver().query(Vehicle.CONTENT_URI, Vehicle.homeProject, null, null, null)) {
            assertEquals(2, list.getCount());
        }
    }
}
