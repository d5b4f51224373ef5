/*
 * Robolectric tests cover the alert settings screens: contacts, the per-kind alert screens reached
 * from the settings hub, the alert list that opens the history map, the account's per-vehicle
 * alert settings and the per-vehicle setting detail. Before each test a login is made and one
 * Vehicle row is inserted for each device the server holds for the account, so the screens list
 * the same four vehicles in the order the I809 to I812 constants name. Helpers tick
 * MultiSelectionSpinner dialogs, press save and wait for its toast, and read back what the
 * TrackingServer holds per IMEI and alert type; that readback is how each test checks what a
 * screen sent.
 */
package sylavia.babycabs.core.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;

import stubserver.TrackingServer;
import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.geofence.GeofenceStore;
import sylavia.babycabs.core.geofence.HeuroGeofence;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.geofence.GeofenceActivity;
import sylavia.babycabs.core.ui.historytrack.HistoryMaps;
import sylavia.babycabs.core.ui.home.AlertDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.type;
import static sylavia.babycabs.core.AppDriver.until;
import static sylavia.babycabs.core.AppDriver.untilToast;

/** Issue 8: contacts, the alert screens, the alert list, the account's alert settings, per-vehicle settings. */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {

    @After
    public void settle() {
        AppDriver.settle();
    }
    // babycabs' devices in seed order; the screens list them in this order (rowid, or newest last_date first)
    private static final String I809 = "356938035643809", I810 = "356938035643810", I811 = "356938035643811", I812 = "356938035643812";
    /**
     * Set in the Before hook; held and the tests read it to see what each save stored.
     */
    private TrackingServer server;

    @Before
    public void loggedInWithVehicles() {
        login();
        server = StubServer.get();
        LocalDateTime now = server.now();
        // Inserting the rows directly gives the screens their vehicles without running the home
        // screen's sync.
        for (TrackingServer.Device d : server.devicesOf("babycabs")) { // the rows the home screen's sync leaves
            ContentValues v = new ContentValues();
            v.put("emei", d.imei());
            v.put("name", d.name());
            // last_date is each device's last fix relative to the server's clock, which decides
            // the order on screens that sort newest first.
            v.put("last_date", d.last(now).ts());
            app().getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, v);
        }
    }

    /**
     * Starts the settings hub, clicks the given button and then starts the screen of the given
     * class that the click asked for, returning it.
     */
    private static <T extends Activity> T fromHub(int button, Class<T> screen) {
        click(start(SettingSelectActivity.class), button);
        return start(nextStarted(screen));
    }

    /** Opens a MultiSelectionSpinner's dialog, ticks the rows and returns the items it offered. */
    private static String tick(Activity a, int id, int... rows) {
        a.findViewById(id).performClick();
        // The latest AlertDialog after the click is taken as the spinner's own dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int row : rows) {
            shadowOf(dialog).clickOnItem(row);
        }
        // Rows are ticked before the positive button so the selection is applied when the dialog
        // closes; the offered items are read afterwards, e.g. the vehicle picker gives the four
        // plates in seed order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Arrays.toString(shadowOf(dialog).getItems());
    }

    /**
     * Sets the chosen rows directly without opening the dialog, for tests that only need the
     * selection and not the offered items.
     */
    private static void choose(Activity a, int id, int... rows) {
        ((MultiSelectionSpinner) a.findViewById(id)).setSelection(rows);
    }

    /** Clicks Save and returns the toast it ends with. */
    private static String save(Activity a) {
        // The toast count before the click is the baseline; waiting for it to grow catches the
        // save's toast even when its text matches an earlier one.
        int shown = ShadowToast.shownToastCount();
        click(a, R.id.saveSetting);
        until("save toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Field map of what the server holds for this IMEI and alert type; use it only for a pair a
     * save has written, since server.alert returns null for an AC alert never saved.
     */
    private Map<String, String> held(String imei, String type) {
        return server.alert(imei, type).f();
    }

    /**
     * Stores one EMAIL contact so alert screens have a recipient to offer under alertEmail, where
     * it appears as row 0.
     */
    private static void storeEmailContact() {
        ContentValues contact = new ContentValues();
        contact.put("contacttype", "EMAIL");
        contact.put("contactid", "ops@babycabs.example");
        app().getContentResolver().insert(HpContract.Contact.CONTENT_URI, contact);
    }

    /** Waits until the geofence screen has fetched the geofences it offers. */
    private static void geofencesOffered(GeofenceAlertActivity geofence) {
        // Each poll opens the geofence picker, dismisses it and retries until it offers at least
        // one item, so tick later opens a fresh dialog that already holds the list.
        until("geofence list", () -> {
            geofence.findViewById(R.id.geofence_list).performClick();
            AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
            offered.dismiss();
            return shadowOf(offered).getItems().length > 0;
        });
    }

    /** Chooses the second vehicle on an alert screen, then taps these switches in turn. */
    private static void switchOnVehicle2(Activity a, int... switches) {
        // Row 1 of vehicle_list is I810, so every value checked after this helper is read under
        // I810; a switch listed twice is tapped twice and ends off.
        choose(a, R.id.vehicle_list, 1);
        for (int id : switches) {
            click(a, id);
        }
    }

    private static int rows(ListView list) {
        // A ListView without an adapter counts as empty, so until can poll before the screen has
        // loaded its list.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void contactsAreKeptListedAndOfferedAsRecipients() {
        ContactAlertActivity contacts = fromHub(R.id.btnContact, ContactAlertActivity.class);
        type(contacts, R.id.contact_email_edit_text, "fleet@babycabs.example");
        click(contacts, R.id.save_email_button);
        untilToast("Saved");
        // The mobile number is saved without waiting for a toast; the wait for two rows below
        // covers both saves.
        type(contacts, R.id.contact_mobile_edit_text, "9845000011");
        click(contacts, R.id.save_mobile_button);
        ListView list = contacts.findViewById(R.id.contact_list);
        until("two contacts listed", () -> rows(list) == 2);
        // The email saved first is shown in the first row.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("fleet@babycabs.example", first.getText().toString());

        AcAlertActivity ac = fromHub(R.id.btnAc, AcAlertActivity.class);
        // With SMS switched on, the alertSms picker offers only the mobile contact, not the email.
        click(ac, R.id.switchSms);
        assertEquals("[9845000011]", tick(ac, R.id.alertSms));
    }

    @Test
    public void ignitionAlertIsSavedForEachChosenVehicle() {
        storeEmailContact();
        IgnitionAlertActivity screen = fromHub(R.id.btnIgnition, IgnitionAlertActivity.class);
        // Rows 1 and 2 are I810 and I811; the save must write one IGNITION alert for each of them.
        assertEquals("[KA01AB1234, KA02CD5678, KA03EF9012, KA04GH3456]", tick(screen, R.id.vehicle_list, 1, 2));
        click(screen, R.id.switchIgnitionOn);
        click(screen, R.id.switchEmail);
        // Row 0 of alertEmail is the contact storeEmailContact added.
        tick(screen, R.id.alertEmail, 0);
        assertEquals("Setting Saved", save(screen));
        for (String imei : new String[]{I810, I811}) {
            Map<String, String> f = held(imei, "IGNITION");
            assertEquals("true", f.get("AlertAtIgnitionOn"));
            assertEquals("false", f.get("AlertAtIgnitionOff"));
            assertEquals("true", f.get("AlertByEmail"));
            assertEquals("ops@babycabs.example", f.get("EmailID"));
        }
        // I809 was not chosen, so its IGNITION alert keeps the id 3805 the server was seeded with.
        assertEquals("3805", server.alert(I809, "IGNITION").id());
    }

    @Test
    public void overspeedFuelAndGeofenceScreensHandOnTheirValues() {
        OverspeedAlertActivity overspeed = fromHub(R.id.btnOverspeed, OverspeedAlertActivity.class);
        // Row 3 is I812, the vehicle every value in this test is read under.
        choose(overspeed, R.id.vehicle_list, 3);
        click(overspeed, R.id.switchOverspeedOn);
        click(overspeed, R.id.switchGcm);
        ((Spinner) overspeed.findViewById(R.id.overspeedValue)).setSelection(2);
        assertEquals("Setting Saved", save(overspeed));
        assertEquals("80", held(I812, "OVERSPEED").get("OverspeedLimit"));

        // The fuel screen is started directly, not through the hub.
        FuelAlertActivity fuel = start(new Intent(app(), FuelAlertActivity.class));
        choose(fuel, R.id.vehicle_list, 3);
        click(fuel, R.id.switchFuelWithdraw);
        click(fuel, R.id.switchGcm);
        ((Spinner) fuel.findViewById(R.id.fuelWithdrawValue)).setSelection(1);
        ((Spinner) fuel.findViewById(R.id.fuelFillingValue)).setSelection(2);
        ((Spinner) fuel.findViewById(R.id.fuelLowValue)).setSelection(3);
        assertEquals("Setting Saved", save(fuel));
        Map<String, String> limits = held(I812, "FUEL");
        // Indexes 1, 2 and 3 of the withdraw, refilling and low fuel spinners are sent as 10, 20
        // and 30.
        assertEquals("10 20 30", limits.get("FuelWithdrawLimit") + " " + limits.get("FuelRefillingLimit") + " " + limits.get("LowFuelLimit"));

        GeofenceAlertActivity geofence = fromHub(R.id.btnGeo, GeofenceAlertActivity.class);
        // The geofence list must be fetched before tick, or the picker would offer nothing to
        // tick.
        geofencesOffered(geofence);
        assertEquals("[Home, Office, Warehouse]", tick(geofence, R.id.geofence_list, 0, 1));
        choose(geofence, R.id.vehicle_list, 3);
        click(geofence, R.id.switchGeofenceIn);
        click(geofence, R.id.switchGcm);
        assertEquals("Setting Saved", save(geofence));
        // Ticking rows 0 and 1 sends their ids as 1,2 and their names comma-joined in the same
        // order.
        assertEquals("1,2", held(I812, "GEOFENCE").get("GeofenceId"));
        assertEquals("Home,Office", held(I812, "GEOFENCE").get("GeofenceName"));
    }

    @Test
    public void switchesTurnedOnAndOffAgainAreSavedOff() {
        storeEmailContact();
        IgnitionAlertActivity ignition = fromHub(R.id.btnIgnition, IgnitionAlertActivity.class);
        // Ignition on, off twice, GCM, then email twice: only ignition on and GCM stay on, so off
        // and email are saved false even though an email contact is stored.
        switchOnVehicle2(ignition, R.id.switchIgnitionOn, R.id.switchIgnitionOff, R.id.switchIgnitionOff, R.id.switchGcm, R.id.switchEmail, R.id.switchEmail);
        assertEquals("Setting Saved", save(ignition));
        assertEquals("true false false", held(I810, "IGNITION").get("AlertAtIgnitionOn") + " "
                + held(I810, "IGNITION").get("AlertAtIgnitionOff") + " " + held(I810, "IGNITION").get("AlertByEmail"));

        AcAlertActivity ac = fromHub(R.id.btnAc, AcAlertActivity.class);
        switchOnVehicle2(ac, R.id.switchAcOn, R.id.switchAcOff, R.id.switchAcOff, R.id.switchGcm, R.id.switchEmail, R.id.switchEmail);
        assertEquals("Setting Saved", save(ac));
        assertEquals("true false false", held(I810, "AC").get("AlertAtAcOn") + " "
                + held(I810, "AC").get("AlertAtAcOff") + " " + held(I810, "AC").get("AlertByEmail"));

        FuelAlertActivity fuel = start(new Intent(app(), FuelAlertActivity.class));
        switchOnVehicle2(fuel, R.id.switchFuelWithdraw, R.id.switchFuelLow, R.id.switchFuelLow, R.id.switchGcm, R.id.switchEmail, R.id.switchEmail);
        assertEquals("Setting Saved", save(fuel));
        assertEquals("true false false", held(I810, "FUEL").get("AlertOnFuelWithdraw") + " "
                + held(I810, "FUEL").get("AlertOnLowFuel") + " " + held(I810, "FUEL").get("AlertByEmail"));

        OverspeedAlertActivity overspeed = fromHub(R.id.btnOverspeed, OverspeedAlertActivity.class);
        // Overspeed has a single alert switch, so GCM alone is the channel that lets this save
        // pass.
        switchOnVehicle2(overspeed, R.id.switchOverspeedOn, R.id.switchGcm, R.id.switchEmail, R.id.switchEmail);
        assertEquals("Setting Saved", save(overspeed));
        assertEquals("false", held(I810, "OVERSPEED").get("AlertByEmail"));
        // Turning that only alert switch off again leaves no alert on, and the same screen then
        // refuses to save.
        click(overspeed, R.id.switchOverspeedOn);
        click(overspeed, R.id.saveSetting);
        assertTrue(ShadowToast.showedToast("Please Enabled any Alert before SAVING !!"));

        SosAlertActivity sos = fromHub(R.id.btnSos, SosAlertActivity.class);
        switchOnVehicle2(sos, R.id.switchSos, R.id.switchGcm, R.id.switchEmail, R.id.switchEmail);
        assertEquals("Setting Saved", save(sos));
        assertEquals("false", held(I810, "SOS").get("AlertByEmail"));

        GeofenceAlertActivity geofence = fromHub(R.id.btnGeo, GeofenceAlertActivity.class);
        geofencesOffered(geofence);
        tick(geofence, R.id.geofence_list, 0);
        // One geofence is ticked so the save has a geofence to send; in then out twice leaves only
        // in on.
        switchOnVehicle2(geofence, R.id.switchGeofenceIn, R.id.switchGeofenceOut, R.id.switchGeofenceOut, R.id.switchGcm);
        assertEquals("Setting Saved", save(geofence));
        assertEquals("true false", held(I810, "GEOFENCE").get("AlertAtGeofenceIn") + " " + held(I810, "GEOFENCE").get("AlertAtGeofenceOut"));
    }

    @Test
    public void saveNeedsAnAlertSwitchedOnAndAChannel() {
        AcAlertActivity ac = fromHub(R.id.btnAc, AcAlertActivity.class);
        // With only the GCM channel and no alert switched on, save stops at the first check.
        choose(ac, R.id.vehicle_list, 0);
        click(ac, R.id.switchGcm);
        click(ac, R.id.saveSetting);
        assertTrue(ShadowToast.showedToast("Please Enabled any Alert before SAVING !!"));
        // A fresh screen with an alert on but no channel stops at the second check; neither
        // attempt writes an AC alert for I809.
        ac = fromHub(R.id.btnAc, AcAlertActivity.class);
        choose(ac, R.id.vehicle_list, 0);
        click(ac, R.id.switchAcOn);
        click(ac, R.id.saveSetting);
        assertTrue(ShadowToast.showedToast("Sending Details MISSING, Go back to Setting page and add Sending Details and press SAVE !!"));
        assertNull(server.alert(I809, "AC"));
    }

    @Test
    public void alertListShowsTheChosenVehiclesPeriodOnTheMap() {
        AlertListActivity screen = start(new Intent(app(), AlertListActivity.class));
        Spinner vehicles = screen.findViewById(R.id.vehicle_list);
        // The spinner fills after the screen starts; four entries means every vehicle is in.
        until("vehicles", () -> vehicles.getCount() == 4);
        vehicles.setSelection(2);
        until("vehicle chosen", () -> vehicles.getSelectedItemPosition() == 2);
        Spinner period = screen.findViewById(R.id.alertduration);
        // The period starts at index 0 before it is changed.
        assertEquals(0, period.getSelectedItemPosition());
        period.setSelection(1); // LAST 3 HOURS
        until("period chosen", () -> "LAST 3 HOURS".equals(period.getSelectedItem()));
        click(screen, R.id.start_history_tracking);
        Intent map = nextStarted(HistoryMaps.class);
        assertEquals(I811, map.getStringExtra("deviceid"));
        assertEquals("KA03EF9012", map.getStringExtra("title"));
        // Both extras use TrackingServer.TS; only their difference is checked, three hours for
        // LAST 3 HOURS, so the test does not depend on the clock.
        LocalDateTime from = LocalDateTime.parse(map.getStringExtra("from"), TrackingServer.TS);
        assertEquals(from.plusHours(3), LocalDateTime.parse(map.getStringExtra("to"), TrackingServer.TS));
    }

    @Test
    public void accountAlertSettingsAreStoredShownAndSavedToTheVehiclesAlert() {
        // The asserts after saving read this same map, so the test expects the server's Alert to
        // be updated in place through it.
        Map<String, String> held = new java.util.LinkedHashMap<>(Map.of("AlertAtIgnitionOn", "true", "AlertAtIgnitionOff", "false",
                "AlertByEmail", "true", "AlertBySMS", "true", "AlertByGcm", "false", "EmailID", "me@fleet.example", "MobileNumbers", "9845000011"));
        server.alerts().put(I811 + "|IGNITION", new TrackingServer.Alert("5101", I811, "IGNITION", held));
        // A copy of alert 3805's fields taken before the save, to show that saving I811's settings
        // leaves I809's alert as it was.
        Map<String, String> seeded = new java.util.HashMap<>(server.alertById("3805").f());
        AlertSettingActivity list = start(new Intent(app(), AlertSettingActivity.class));
        ListView vehicles = list.findViewById(R.id.listview_forecast);
        until("vehicles listed", () -> rows(vehicles) == 4);
        // Row 2 of the list is I811, as the emei extra confirms.
        shadowOf(vehicles).performItemClick(2);
        Intent detail = nextStarted(AlertDetailActivity.class);
        assertEquals(I811, detail.getStringExtra("emei"));
        // Clicking a vehicle stores the alert settings locally; the detail screen is opened only
        // after all four VehicleAlerts rows exist.
        until("settings stored", () -> {
            try (Cursor c = app().getContentResolver().query(HpContract.VehicleAlerts.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 4;
            }
        });

        AlertDetailActivity screen = start(detail);
        assertEquals("KA03EF9012 Alert Settings", ((TextView) screen.findViewById(R.id.alert_heading)).getText().toString());
        CheckBox on = screen.findViewById(R.id.ignition_on), off = screen.findViewById(R.id.ignition_off);
        // The stored values reach the checkboxes after start, so the test polls until ignition on
        // and SMS show checked.
        until("stored values shown", () -> on.isChecked() && ((CheckBox) screen.findViewById(R.id.by_sms)).isChecked());
        assertFalse(off.isChecked());
        assertEquals("me@fleet.example", ((TextView) screen.findViewById(R.id.email_id_edit_text)).getText().toString());
        // ignition_off goes from unchecked to checked and the email is replaced; both must reach
        // the server's record.
        off.performClick();
        type(screen, R.id.email_id_edit_text, "night@fleet.example");
        click(screen, R.id.save_alert_setting);
        untilToast("SAVED ..");
        assertEquals("true", held.get("AlertAtIgnitionOn"));
        assertEquals("true", held.get("AlertAtIgnitionOff"));
        assertEquals("true", held.get("AlertBySMS"));
        assertEquals("night@fleet.example", held.get("EmailID"));
        assertEquals(seeded, server.alertById("3805").f());
    }

    @Test
    public void perVehicleSettingIsSavedAndRestored() {
        // A locally saved geofence tied to I812 gives the geofence list exactly one entry later in
        // the test.
        HeuroGeofence gym = new HeuroGeofence("local-gym", "Gym", 12.9784, 77.6408, 250, 0, 4);
        gym.setVehicleId(I812);
        GeofenceStore.saveGeofence(app(), gym);
        AlertListActivity alertList = start(new Intent(app(), AlertListActivity.class));
        // The per-vehicle settings screen is reached through the alert list's menu.
        shadowOf(alertList).clickMenuItem(R.id.action_settings);
        SettingActivity settings = start(nextStarted(SettingActivity.class));
        Spinner vehicles = settings.findViewById(R.id.vehicle_list_live_track);
        until("vehicles", () -> vehicles.getCount() == 4);
        // Index 3 is I812, which the detail extras pair with KA04GH3456.
        vehicles.setSelection(3);
        click(settings, R.id.settings_fuel_text_view);
        Intent detail = nextStarted(SettingDetailActivity.class);
        assertEquals(I812 + " KA04GH3456", detail.getStringExtra("emei") + " " + detail.getStringExtra("name"));

        SettingDetailActivity screen = start(detail);
        // The form is built after start, so the test polls until its views exist.
        until("form", () -> screen.findViewById(R.id.on_check_text_view) != null);
        assertEquals("Fuel refilling / Fuel withdrawal", ((TextView) screen.findViewById(R.id.on_check_text_view)).getText()
                + " / " + ((TextView) screen.findViewById(R.id.off_check_text_view)).getText());
        // Clicking the off item and by_email turns on withdrawal and email while refilling and SMS
        // stay off, giving false true true false.
        click(screen, R.id.off_check_text_view);
        click(screen, R.id.by_email);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save_menu_action));
        untilToast("Save Successfully");
        assertTrue(screen.isFinishing());
        Map<String, String> f = held(I812, "FUEL");
        assertEquals("false true true false", f.get("AlertOnFuelRefilling") + " " + f.get("AlertOnFuelWithdraw") + " "
                + f.get("AlertByEmail") + " " + f.get("AlertBySMS"));

        // Reopening with the same intent shows by_email checked again, read back from what the
        // save stored.
        SettingDetailActivity again = start(detail);
        until("by email restored", () -> {
            CheckedTextView byEmail = again.findViewById(R.id.by_email);
            return byEmail != null && byEmail.isChecked();
        });

        // The settings activity is still usable, so its geofence entry can be clicked after the
        // detail screens.
        click(settings, R.id.settings_geofence_text_view);
        RecyclerView geofences = start(nextStarted(GeofenceActivity.class)).findViewById(R.id.recycler_view);
        until("geofence listed", () -> geofences.getChildCount() == 1);
        geofences.getChildAt(0).performClick();
        SettingDetailActivity alert = start(nextStarted(SettingDetailActivity.class));
        until("geofence form", () -> alert.findViewById(R.id.on_check_text_view) != null);
        click(alert, R.id.on_check_text_view);
        click(alert, R.id.by_gcm);
        // Resetting toasts makes the wait below see this save's toast rather than the earlier one
        // with the same text.
        ShadowToast.reset();
        assertTrue(shadowOf(alert).clickMenuItem(R.id.save_menu_action));
        untilToast("Save Successfully");
        // GeofenceId holds the local geofence's string id as given to HeuroGeofence.
        assertEquals("true local-gym", held(I812, "GEOFENCE").get("AlertAtGeofenceIn") + " " + held(I812, "GEOFENCE").get("GeofenceId"));
        // Saving the alert also updates the single local geofence row, setting by_gcm to 1.
        try (Cursor c = app().getContentResolver().query(HpContract.HGeofence.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1 Gym 1", c.getCount() + " " + c.getString(c.getColumnIndex("name")) + " " + c.getInt(c.getColumnIndex("by_gcm")));
        }
    }
}
