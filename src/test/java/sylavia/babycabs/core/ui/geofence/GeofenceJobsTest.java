/*
 * Drives a vehicle's geofence screens against the stub TrackingServer and the app's content
 * provider. Geofences are seeded directly through GeofenceStore, and screens are started with the
 * vehicle's "emei" and "name" extras. Results are read back from the server's geofence map, the
 * provider's HGeofence rows, and the map, list and toasts the screens show. The jobs cover the
 * list, search and map of a vehicle's geofences; adding from the place autocomplete; editing with
 * and without an expiry; form validation and a server refusal; and the place picker's search, long
 * press, drag and empty results.
 */
package sylavia.babycabs.core.ui.geofence;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Calendar;

import stubserver.TrackingServer;
import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.geofence.GeofenceStore;
import sylavia.babycabs.core.geofence.HeuroGeofence;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.base.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.type;
import static sylavia.babycabs.core.AppDriver.until;
import static sylavia.babycabs.core.AppDriver.untilToast;

/** Issue 9: a vehicle's geofences, adding and editing one, picking a place. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

    @After
    public void settle() {
        AppDriver.settle();
    }
    /**
     * EMEI is the vehicle the screens are opened for; geofences stored under any other EMEI must
     * not show up for it.
     */
    private static final String EMEI = "356938035643809", NAME = "KA01AB1234";
    private TrackingServer server;

    @Before
    public void setUp() {
        // The server's geofence map is read before and after a save to count what was sent.
        server = StubServer.get();
        // Fine location is granted for each test; one test denies it again to open the map screens
        // without it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The intent a vehicle screen opens cls with ("emei", "name"). */
    private static Intent vehicle(Class<?> cls) {
        return new Intent(app(), cls).putExtra("emei", EMEI).putExtra("name", NAME);
    }

    private static String keep(String name, double lat, double lng, float radius, String emei) {
        // Saves directly through GeofenceStore under an id from nextGeofenceId, without the add
        // screen or the server; every seeded geofence gets the same trailing arguments 0 and 4.
        HeuroGeofence g = new HeuroGeofence(GeofenceStore.nextGeofenceId(app()), name, lat, lng, radius, 0, 4);
        g.setVehicleId(emei);
        GeofenceStore.saveGeofence(app(), g);
        return g.getId();
    }

    private static void search(BaseActivity activity, String text) {
        // The action bar menu is built after the screen starts, so the search item is waited for
        // before it is used.
        until("search menu", () -> activity.getActionBarToolbar().getMenu().findItem(R.id.action_search) != null);
        SearchView view = (SearchView) MenuItemCompat.getActionView(activity.getActionBarToolbar().getMenu().findItem(R.id.action_search));
        // Passing true submits the query as the keyboard's search key would, rather than only
        // filling in the field.
        view.setQuery(text, true);
    }

    /** Taps the action-bar item with this title, as a user would. */
    private static void tap(BaseActivity activity, String title) {
        Menu menu = activity.getActionBarToolbar().getMenu();
        // Titles are compared by their characters, so a title held as a styled CharSequence still
        // matches.
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        // Failing here keeps a missing or renamed menu item from passing silently.
        throw new AssertionError("no menu item " + title);
    }

    private static Cursor row(String id) {
        Cursor c = app().getContentResolver().query(HpContract.HGeofence.buildUri(id), null, null, null, null);
        // Asserts that the geofence row exists before any column is read; the cursor is left
        // positioned on that row.
        assertTrue(c.moveToFirst());
        return c;
    }

    private static String col(Cursor c, String name) {
        // Throws on an unknown column name instead of returning -1, so a renamed column fails at
        // once.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    private static void save(Activity activity) {
        // Clears earlier toasts so a later toast check can't be satisfied by one shown before this
        // save.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.save_menu_action);
    }

    @Test
    public void job1_listSearchAndMapOfAVehiclesGeofences() {
        // Two geofences are stored for this vehicle and one for another device; only the first two
        // may appear.
        keep("Home", 12.9352, 77.6245, 200, EMEI);
        String office = keep("Office", 12.9756, 77.6066, 150, EMEI);
        keep("Depot", 12.9299, 77.5823, 250, "356938035643810");

        GeofenceActivity list = start(vehicle(GeofenceActivity.class).putExtra(GeofenceActivity.SHOW_LIST, true));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Rows bind asynchronously, so the count is polled; their order follows the order the
        // geofences were stored.
        until("two rows", () -> rows.getChildCount() == 2);
        assertEquals("Home", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Office", ((TextView) rows.getChildAt(1)).getText().toString());
        // "ffi" lies inside "Office", so the filter matches by substring, not by prefix.
        search(list, "ffi");
        until("one row", () -> rows.getChildCount() == 1 && ((TextView) rows.getChildAt(0)).getText().toString().equals("Office"));

        // Without SHOW_LIST, the same activity shows the map instead of the list.
        GeofenceActivity mapScreen = start(vehicle(GeofenceActivity.class));
        assertEquals(NAME + "- Geofence", mapScreen.getSupportActionBar().getTitle());
        Fragment fragment = mapScreen.getSupportFragmentManager().findFragmentById(R.id.geofence_fragment);
        // The map fragment is a child of the geofence fragment, held under the tag "FRAGMENT_TAG".
        GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG")).getMap();
        // Two markers again leave out the other vehicle's geofence.
        until("two markers", () -> map.getMarkers().size() == 2);
        Marker officeMarker = map.getMarkers().get(1);
        assertEquals("Office", officeMarker.getTitle());
        // The first circle belongs to Home, the first geofence stored, with its radius of 200 and
        // a red stroke.
        Circle circle = map.getCircles().get(0);
        assertEquals(200, circle.getRadius(), 0.01);
        assertEquals(Color.RED, circle.getStrokeColor());
        assertEquals(new LatLng(12.9352, 77.6245), circle.getCenter());
        // The camera centres on the midpoint of the two geofences: latitude (12.9352 + 12.9756) /
        // 2 = 12.9554 and longitude (77.6245 + 77.6066) / 2 = 77.61555.
        LatLng camera = map.getCameraPosition().target;
        assertEquals((12.9352 + 12.9756) / 2, camera.latitude, 1e-6);
        assertEquals((77.6245 + 77.6066) / 2, camera.longitude, 1e-6);

        // The add button opens the add screen for this vehicle with no geofence id, that is, for a
        // new geofence.
        click(mapScreen, R.id.add_new_geofence);
        Intent add = nextStarted(AddGeofenceActivity.class);
        assertEquals(EMEI, add.getStringExtra("emei"));
        assertFalse(add.hasExtra("geofence_id"));
        // Tapping a marker's info window opens the same screen with that geofence's id, so the
        // screen edits instead of adding.
        map.clickInfoWindow(officeMarker);
        assertEquals(office, nextStarted(AddGeofenceActivity.class).getStringExtra("geofence_id"));
    }

    @Test
    public void job2_addFromTheAutocompleteThenEditWithAnExpiry() {
        // Counted first so the save can be shown to add exactly one geofence on the server.
        int before = server.geofences().size();
        // Visible and focused, as the system makes a window the user types in (the suggestions pop up only then).
        AddGeofenceActivity add = Robolectric.buildActivity(AddGeofenceActivity.class, vehicle(AddGeofenceActivity.class))
                .setup().windowFocusChanged(true).get();
        // Calls the view root's dispatchAppVisibility through reflection, the second half of
        // making the window count as visible.
        ReflectionHelpers.callInstanceMethod(add.getWindow().getDecorView().getParent(), "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        type(add, R.id.name_edit_text, "Gym");
        type(add, R.id.radius_edit_text, "250.5");
        // This radio choice is stored as transition_type 1, checked below.
        click(add, R.id.radio_ninjas);
        AutoCompleteTextView place = add.findViewById(R.id.autocomplete_places);
        place.requestFocus();
        place.setText("Indira");
        // The suggestion popup appears only after the text change is handled, so it is polled for.
        until("suggestions", place::isPopupShowing);
        // Picking the first suggestion fills in its full address and, as the checks below show,
        // its coordinates.
        shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).performItemClick(0);
        assertTrue(place.getText().toString().startsWith("Indiranagar, Bengaluru"));
        save(add);
        // The server and provider checks that follow rely on the screen having closed after the
        // save.
        until("add screen closes", add::isFinishing);

        assertEquals(before + 1, server.geofences().size());
        // Takes the last entry in the map's iteration order as the geofence just sent.
        TrackingServer.Geofence sent = server.geofences().values().stream().reduce((a, b) -> b).get();
        assertEquals(EMEI, sent.device());
        assertEquals(12.9784, sent.lat(), 1e-6);
        assertTrue(sent.address().startsWith("Indiranagar"));
        // There must be exactly one local row for this vehicle; its id is kept to open the edit
        // screen.
        Cursor c = app().getContentResolver().query(HpContract.HGeofence.CONTENT_URI, null, "alert_vehicle_id = ?", new String[]{EMEI}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String id = col(c, "geofence_id");
        assertEquals("Gym", col(c, "name"));
        assertEquals(77.6408, c.getDouble(c.getColumnIndex("longitude")), 1e-6);
        // The typed decimal radius, 250.5, is stored as typed and not rounded.
        assertEquals(250.5, c.getFloat(c.getColumnIndex("radius")), 0.01);
        assertEquals(1, c.getInt(c.getColumnIndex("transition_type")));
        // No expiry was chosen, and that is stored as 0.
        assertEquals(0, c.getLong(c.getColumnIndex("expiration_date")));

        // Opening with "geofence_id" loads the stored geofence into the form, which is filled
        // asynchronously.
        AddGeofenceActivity edit = start(vehicle(AddGeofenceActivity.class).putExtra("geofence_id", id));
        until("form filled", () -> "Gym".contentEquals(((TextView) edit.findViewById(R.id.name_edit_text)).getText()));
        type(edit, R.id.radius_edit_text, "300");
        // Clicking the expiry box here opens a date chooser dialog.
        click(edit, R.id.infinite_expiry_check_box);
        until("date chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) chooser.findViewById(R.id.date_picker)).updateDate(2031, Calendar.MARCH, 15);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's button handler finish on the main looper before the save.
        shadowOf(Looper.getMainLooper()).idle();
        save(edit);
        until("edit screen closes", edit::isFinishing);

        // Cursor e keeps the expiry stored by this edit; it is compared with the row after the
        // next save.
        Cursor e = row(id);
        assertEquals(300, e.getFloat(e.getColumnIndex("radius")), 0.01);
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(e.getLong(e.getColumnIndex("expiration_date")));
        assertEquals(2031, expiry.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, expiry.get(Calendar.MONTH));
        // The server entry keeps its id, device and coordinates after the edit, and the count
        // stays one above the start, so editing updates rather than adds.
        assertEquals(EMEI, server.geofences().get(id).device());
        assertEquals(77.6408, server.geofences().get(id).lng(), 1e-6);
        assertEquals(before + 1, server.geofences().size());

        AddGeofenceActivity again = start(vehicle(AddGeofenceActivity.class).putExtra("geofence_id", id));
        until("form filled again", () -> "Gym".contentEquals(((TextView) again.findViewById(R.id.name_edit_text)).getText()));
        type(again, R.id.radius_edit_text, "350"); // no new date: the expiry stays
        save(again);
        until("second edit closes", again::isFinishing);
        // The same column index works in both cursors because both come from the same item URI
        // query.
        assertEquals(e.getLong(e.getColumnIndex("expiration_date")), row(id).getLong(e.getColumnIndex("expiration_date")));

        AddGeofenceActivity third = start(vehicle(AddGeofenceActivity.class).putExtra("geofence_id", id));
        until("form filled a third time", () -> "Gym".contentEquals(((TextView) third.findViewById(R.id.name_edit_text)).getText()));
        click(third, R.id.infinite_expiry_check_box); // infinite: the expiry goes
        save(third);
        until("third edit closes", third::isFinishing);
        // 0 is the same value the first save stored when no expiry was set.
        assertEquals(0, row(id).getLong(e.getColumnIndex("expiration_date")));
    }

    @Test
    public void formKeepsWhatWasTypedWhenRecreatedAndMapsOpenWithoutTheLocationPermission() {
        // setup() takes the activity through creation to resumed, so the typed text can be
        // compared after recreate().
        ActivityController<AddGeofenceActivity> add = Robolectric.buildActivity(AddGeofenceActivity.class, vehicle(AddGeofenceActivity.class)).setup();
        type(add.get(), R.id.name_edit_text, "Gym");
        // recreate() destroys and rebuilds the activity, which keeps only what it saves in its
        // instance state.
        add.recreate();
        assertEquals("Gym", ((TextView) add.get().findViewById(R.id.name_edit_text)).getText().toString());

        // With fine location denied, both map screens must still open; the picker's hint toast
        // shows it got past its start.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(vehicle(GeofenceActivity.class));
        start(vehicle(PlacePickerActivity.class));
        untilToast("Long press for dragging Place");
    }

    @Test
    public void job3_pickAPlaceBySearchLongPressAndDrag() {
        // The flow starts from the add screen so the picked place can be handed back to it.
        AddGeofenceActivity add = start(vehicle(AddGeofenceActivity.class));
        click(add, R.id.pick_place_button);
        Intent pick = nextStarted(PlacePickerActivity.class);
        assertEquals(EMEI, pick.getStringExtra("emei"));
        PlacePickerActivity picker = start(pick);
        untilToast("Long press for dragging Place");
        // The picker holds its map fragment under the tag "place_picker".
        GoogleMap map = ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentByTag("place_picker")).getMap();
        ListView results = picker.findViewById(R.id.address_list_view);

        search(picker, "whitefield");
        // Moves the clock past the typing pause the search waits for before it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until("search results", () -> results.getAdapter().getCount() == 1);
        // Choosing a result moves the marker to it and zooms the camera to 16.
        shadowOf(results).performItemClick(0);
        assertEquals(new LatLng(12.9698, 77.75), map.getMarkers().get(0).getPosition());
        assertEquals(16, map.getCameraPosition().zoom, 0.01);

        // A long press moves the marker and runs a reverse lookup for that point, which lists
        // several addresses.
        map.longClick(new LatLng(12.95, 77.70));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until("reverse lookup", () -> results.getAdapter().getCount() > 1
                && results.getAdapter().getItem(0).toString().startsWith("Marathahalli"));
        // dragMarker returns true when the marker moved; the drop runs another lookup.
        assertTrue(map.dragMarker(map.getMarkers().get(0), new LatLng(12.98, 77.64)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        until("lookup after drag", () -> results.getAdapter().getItem(0).toString().startsWith("Indiranagar"));
        // The first address after the drag is chosen, and Done returns it.
        shadowOf(results).performItemClick(0);
        tap(picker, "Done");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        // The returned coordinates belong to the chosen address, 12.9784 and 77.6408, not to the
        // drop point 12.98 and 77.64.
        assertEquals(12.9784, chosen.getDoubleExtra("LATITUDE", 0), 1e-6);
        assertEquals(77.6408, chosen.getDoubleExtra("LONGITUDE", 0), 1e-6);
        assertTrue(chosen.getStringExtra("ADDRESS").startsWith("Indiranagar"));
        // Feeds the picker's result back to the add screen as the system would, which fills the
        // place field with the address.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals(chosen.getStringExtra("ADDRESS"), ((TextView) add.findViewById(R.id.autocomplete_places)).getText().toString());
    }

    @Test
    public void saveRefusesAnIncompleteFormAndKeepsNothingTheServerRefuses() {
        int before = server.geofences().size();
        // The server doesn't know the device "999999999999999", so the final save is refused.
        AddGeofenceActivity add = start(new Intent(app(), AddGeofenceActivity.class)
                .putExtra("emei", "999999999999999").putExtra("name", "Gone"));
        // Each save with a field missing shows its own toast, in the order name, radius, place.
        save(add);
        untilToast("Please enter name!");
        type(add, R.id.name_edit_text, "Gym");
        save(add);
        untilToast("Please enter Radius!");
        type(add, R.id.radius_edit_text, "250");
        save(add);
        untilToast("Please choose a place");

        click(add, R.id.pick_place_button);
        Intent pick = nextStarted(PlacePickerActivity.class);
        // The result is handed over directly instead of going through the picker screen.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("LATITUDE", 12.9784).putExtra("LONGITUDE", 77.6408).putExtra("ADDRESS", "Indiranagar"));
        save(add);
        // The server's refusal names the device; the toast is polled because the reply arrives
        // after the save.
        until("the server's refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Unknown device 999999999999999"));
        assertFalse(add.isFinishing());
        assertEquals(before, server.geofences().size());
        // The provider holds no geofence at all, so the refused save stored nothing locally.
        assertEquals(0, app().getContentResolver().query(HpContract.HGeofence.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void pickerWithNothingFoundOrChosen() {
        PlacePickerActivity picker = start(vehicle(PlacePickerActivity.class));
        // Done with no place chosen shows a toast and leaves the picker open.
        tap(picker, "Done");
        untilToast("Please Choose a location");
        assertFalse(picker.isFinishing());

        search(picker, "Atlantis");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the typing pause that starts the search
        SwipeRefreshLayout progress = picker.findViewById(R.id.swipe_refresh_layout);
        // The swipe-refresh spinner runs during the search; when it stops, the list for a name the
        // lookup doesn't find is empty.
        until("search done", () -> !progress.isRefreshing());
        assertEquals(0, ((ListView) picker.findViewById(R.id.address_list_view)).getAdapter().getCount());
    }
}
