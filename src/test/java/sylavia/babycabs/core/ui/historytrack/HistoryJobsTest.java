/*
 * Drives the history screens against the track StubServer holds for each device. These are the
 * replay screen AsyncHistoryMaps reached from Home's History form, the form's check on a custom
 * period, HistoryMaps with its pin info windows, and HistoryTrackActivity with heading-rotated
 * markers. Expected points come straight from the server's device track for the same window, so
 * drawn lines, markers and text can be compared with them. Replay is timed by advancing the main
 * looper's clock, so pace, pause and speed changes show up as counts of drawn lines.
 */
package sylavia.babycabs.core.ui.historytrack;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.TrackingServer;
import stubserver.TrackingServer.Point;
import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.ui.home.HistorySingleActivity;
import sylavia.babycabs.core.utils.HUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.awaitTasks;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.loginWithVehicles;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.pick;
import static sylavia.babycabs.core.AppDriver.select;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.until;
import static sylavia.babycabs.core.AppDriver.untilToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    @After
    public void settle() {
        AppDriver.settle();
    }
    /**
     * The vehicle KA01AB1234 is registered under this EMEI, which the replay intent carries as
     * "deviceid".
     */
    private static final String CAR = "356938035643809";

    /** Home's History button, a vehicle and a preset, HISTORY: returns the replay screen's intent. */
    private static Intent askReplay(String vehicle, String period) {
        // loginWithVehicles gives the home intent, and the History button on it starts the form.
        click(start(loginWithVehicles()), R.id.btnHistory);
        HistorySingleActivity form = start(nextStarted(HistorySingleActivity.class));
        select(form, R.id.vehicle_list, vehicle);
        select(form, R.id.alertduration, period);
        click(form, R.id.start_history_tracking);
        // The form passes the period to the replay screen as "from" and "to" extras, next to
        // "deviceid" and "title".
        return nextStarted(AsyncHistoryMaps.class);
    }

    private static GoogleMap map(android.support.v4.app.FragmentActivity a) {
        // The map fragment sits in the layout under R.id.map.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Where each drawn line ends, in drawing order: the replay's path after its first point. */
    private static List<LatLng> reached(GoogleMap map) {
        return map.getPolylines().stream().map(l -> l.getPoints().get(l.getPoints().size() - 1)).collect(Collectors.toList());
    }

    private static List<LatLng> positions(List<Point> ps) {
        return ps.stream().map(p -> new LatLng(p.lat(), p.lng())).collect(Collectors.toList());
    }

    private static Marker pin(GoogleMap map, int icon) {
        // Finds the first marker drawn with this icon resource, or returns null while there is
        // none.
        return map.getMarkers().stream().filter(m -> m.getIcon().getResourceId() == icon).findFirst().orElse(null);
    }

    private static void tick(long ms) {
        // Advances the main looper's clock by ms, running the timers that fall due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void replayDrawsTheTrackFetchedSliceBySliceAndPlayPauseForwardRewindMoveAlongIt() {
        Intent intent = askReplay("KA01AB1234", "LAST 3 HOURS");
        assertEquals(CAR, intent.getStringExtra("deviceid"));
        assertEquals("KA01AB1234", intent.getStringExtra("title"));
        // What the service holds for each 60-minute slice the screen asks for, in order.
        LocalDateTime from = LocalDateTime.parse(intent.getStringExtra("from"), TrackingServer.TS);
        LocalDateTime to = LocalDateTime.parse(intent.getStringExtra("to"), TrackingServer.TS);
        // "LAST 3 HOURS" gives a window of 180 minutes.
        assertEquals(180, Duration.between(from, to).toMinutes());
        List<Point> track = new ArrayList<>();
        // Builds the expected track from three 60-minute slices, starting at from, from + 60 and
        // from + 120 minutes, joined in order.
        for (LocalDateTime t = from; t.isBefore(to); t = t.plusMinutes(60)) {
            track.addAll(StubServer.get().device(CAR).between(t, t.plusMinutes(60)));
        }
        List<LatLng> path = positions(track);

        // awaitTasks waits for the background work the screen starts on launch.
        AsyncHistoryMaps replay = awaitTasks(() -> start(intent));
        // The loading dialog is closed, and nothing is drawn until play is pressed.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        GoogleMap map = map(replay);
        assertTrue(map.getMarkers().isEmpty());

        click(replay, R.id.button_play);
        tick(3000);
        int played = reached(map).size();
        // Three seconds of play draw between 5 and 8 lines, which bounds the replay's pace.
        assertTrue("played " + played, played >= 5 && played <= 8);
        // Each line ends at the next track point, so the drawn ends equal path[1..played].
        assertEquals(path.subList(1, played + 1), reached(map));
        assertEquals(path.get(0), pin(map, R.drawable.ic_map_pin_start).getPosition());
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        // Every segment is red and 15 wide.
        assertTrue(map.getPolylines().stream().allMatch(l -> l.getColor() == android.graphics.Color.RED && l.getWidth() == 15));

        click(replay, R.id.button_play); // pause
        tick(60000);
        int paused = reached(map).size();
        tick(60000);
        assertEquals(paused, reached(map).size());
        // A pause may still let one queued step run, hence played + 1; after that, two minutes add
        // nothing.
        assertTrue(paused <= played + 1);

        click(replay, R.id.button_play); // play on
        // One forward press: the next four seconds must draw at least 9 lines, above the normal
        // pace of 5 to 8 in three seconds.
        click(replay, R.id.button_farword);
        tick(4000);
        int faster = reached(map).size() - paused;
        click(replay, R.id.button_rewind);
        click(replay, R.id.button_rewind);
        tick(4000);
        // Two rewinds then cut the pace to at most 6 lines in four seconds.
        int slower = reached(map).size() - paused - faster;
        assertTrue("faster " + faster + ", slower " + slower, faster >= 9 && slower <= 6);
        // Speed changes skip no point: the drawn ends still follow the path without a gap.
        assertEquals(path.subList(1, reached(map).size() + 1), reached(map));

        // Steps 800 ms at a time until the end pin shows; the track size bounds the loop, so a
        // replay that never ends fails instead of hanging.
        for (int i = 0; i < track.size() && pin(map, R.drawable.ic_map_pin_end) == null; i++) {
            tick(800);
        }
        assertEquals(path.subList(1, path.size()), reached(map));
        assertEquals(path.get(path.size() - 1), pin(map, R.drawable.ic_map_pin_end).getPosition());
        for (Marker m : map.getMarkers()) {
            int icon = m.getIcon().getResourceId();
            // Apart from the start and end pins, each marker sits on a track point, and its colour
            // follows that point's status: green for "In_Motion", yellow for "Dormant", red
            // otherwise.
            assertTrue(m.toString(), icon == R.drawable.ic_map_pin_start || icon == R.drawable.ic_map_pin_end
                    || track.stream().anyMatch(p -> new LatLng(p.lat(), p.lng()).equals(m.getPosition()) && icon == (
                    p.status().equals("In_Motion") ? R.drawable.ic_map_pin_green
                            : p.status().equals("Dormant") ? R.drawable.ic_map_pin_yellow : R.drawable.ic_map_pin_red)));
        }
        // The history button closes the replay screen.
        click(replay, R.id.button_history);
        assertTrue(replay.isFinishing());

        AsyncHistoryMaps again = awaitTasks(() -> start(intent));
        click(again, R.id.button_play);
        tick(3000);
        assertFalse(reached(map(again)).isEmpty());

        click(again, R.id.button_play); // pause and play at once: one tick goes on, at its pace
        click(again, R.id.button_play);
        // This count is the base: six seconds at normal pace must add at most 14 lines, so the
        // double press left a single running timer.
        int resumed = reached(map(again)).size();
        tick(6000);
        assertTrue("resumed " + (reached(map(again)).size() - resumed), reached(map(again)).size() - resumed <= 14);

        // chunkIndex is static; this waits, up to 200 steps of 600 ms, for the replay to move past
        // its first slice.
        for (int i = 0; i < 200 && AsyncHistoryMaps.chunkIndex == 0; i++) {
            tick(600);
        }
        assertTrue(AsyncHistoryMaps.chunkIndex > 0); // left mid-track without the back button: a new screen starts over
        click(again, R.id.button_play);
        tick(1000);
        // The new screen must restart at the track's first point even though the static index was
        // left above zero.
        AsyncHistoryMaps next = awaitTasks(() -> start(intent));
        click(next, R.id.button_play);
        tick(3000);
        assertEquals(path.get(0), pin(map(next), R.drawable.ic_map_pin_start).getPosition());
    }

    @Test
    public void replayOfAVehicleWithNoPointsInThePeriodSaysNoDataReceived() {
        // For KA04GH3456 over the last hour, the replay toasts "No Data Received", and play then
        // draws nothing.
        AsyncHistoryMaps replay = start(askReplay("KA04GH3456", "LAST ONE HOUR"));
        untilToast("No Data Received");
        click(replay, R.id.button_play);
        tick(5000);
        assertTrue(map(replay).getMarkers().isEmpty());
        assertTrue(map(replay).getPolylines().isEmpty());
    }

    @Test
    public void customPeriodEndingBeforeItStartsIsRefused() {
        click(start(loginWithVehicles()), R.id.btnHistory);
        HistorySingleActivity form = start(nextStarted(HistorySingleActivity.class));
        // Choosing "CUSTOM INPUT" shows the from and to pickers.
        select(form, R.id.alertduration, "CUSTOM INPUT");
        assertTrue(form.findViewById(R.id.from).isShown());
        LocalDateTime yesterday = LocalDateTime.now().minusDays(1).withHour(10).withMinute(0);
        pick(form, R.id.from, yesterday);
        // An end one hour before the start is refused with a toast, and no screen is started.
        pick(form, R.id.to, yesterday.minusHours(1));
        click(form, R.id.start_history_tracking);
        untilToast("Wrong input TO DATE should less than FROM DATE");
        assertNull(shadowOf(form.getApplication()).getNextStartedActivity());
    }

    /** A device whose geocoder has no service, so addresses come from the tracking service's reverse geocoding. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            // Every reverse-geocoding call fails, as it would with no geocoder service on the
            // device.
            throw new IOException("no geocoder service");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void historyMapPinsShowTheirOwnPointInTheirInfoWindow() {
        login();
        // A one-hour window ending now, with nanoseconds dropped before the times are formatted
        // into the extras.
        LocalDateTime to = LocalDateTime.now().withNano(0), from = to.minusHours(1);
        List<Point> track = StubServer.get().device(CAR).between(from, to);
        Intent intent = new Intent(app(), HistoryMaps.class).putExtra("deviceid", CAR).putExtra("title", "KA01AB1234")
                .putExtra("from", from.format(TrackingServer.TS)).putExtra("to", to.format(TrackingServer.TS));
        HistoryMaps history = start(intent);
        // The progress bar is hidden once the track has been fetched.
        until("track fetched", () -> !history.findViewById(R.id.progressBar).isShown());
        click(history, R.id.button_play);
        // Twelve seconds of play drop enough pins to check at least 5 of them.
        tick(12000);
        GoogleMap map = map(history);
        int checked = 0;
        for (Marker m : map.getMarkers()) {
            View window = map.getInfoWindowAdapter().getInfoContents(m);
            String text = ((TextView) window.findViewById(R.id.info)).getText().toString();
            int icon = m.getIcon().getResourceId();
            // The start and end pins stand for the first and last track points; any other pin is
            // matched to a point by the "Date: " line in its window text.
            Point p = icon == R.drawable.ic_map_pin_start ? track.get(0) : icon == R.drawable.ic_map_pin_end
                    ? track.get(track.size() - 1) : track.stream().filter(q -> text.contains("Date: " + q.ts() + "\n")).findFirst().get();
            assertEquals(new LatLng(p.lat(), p.lng()), m.getPosition());
            // The window text has four fixed lines plus the address, with the speed cut to a whole
            // number by the long cast; the address is whatever HUtils.getAddress gives for that
            // point.
            assertEquals("Vehicle Num: KA01AB1234\nDate: " + p.ts() + "\nStatus: " + p.status() + "\nSpeed: " + (long) p.speed()
                    + "\nAddress: " + HUtils.getAddress(app(), p.lat(), p.lng()), text);
            checked++;
        }
        assertTrue("pins " + checked, checked >= 5);

        HistoryMaps again = start(intent);
        until("track fetched again", () -> !again.findViewById(R.id.progressBar).isShown());
        click(again, R.id.button_play);
        tick(3000);
        assertFalse(map(again).getMarkers().isEmpty());
        click(again, R.id.button_play); // pause and play at once: one tick goes on, the pins stay single
        click(again, R.id.button_play);
        int lines = map(again).getPolylines().size();
        tick(5000);
        // Five seconds after a pause followed at once by play add at most 6 lines, so only one
        // timer drives the replay.
        assertTrue("lines " + (map(again).getPolylines().size() - lines), map(again).getPolylines().size() - lines <= 6);
        // The start pin is still drawn only once.
        assertEquals(1, map(again).getMarkers().stream().filter(m -> m.getIcon().getResourceId() == R.drawable.ic_map_pin_start).count());

        // The same intent now names KA04GH3456, for which the screen toasts "No History Found",
        // and play adds no markers.
        intent.putExtra("deviceid", "356938035643812").putExtra("title", "KA04GH3456");
        HistoryMaps none = start(intent);
        untilToast("No History Found");
        click(none, R.id.button_play);
        assertTrue(map(none).getMarkers().isEmpty());
    }

    @Test
    public void historyTrackDrawsTheChosenPeriodWithHeadingMarkers() {
        login();
        // A 90-minute window ending at the current minute.
        LocalDateTime to = LocalDateTime.now().withSecond(0).withNano(0), from = to.minusMinutes(90);
        Intent intent = new Intent(app(), HistoryTrackActivity.class).putExtra("emei", CAR).putExtra("name", "KA01AB1234");
        HistoryTrackActivity screen = start(intent);
        assertEquals("KA01AB1234- History", screen.getSupportActionBar().getTitle());
        pick(screen, R.id.from_date_btn, from);
        pick(screen, R.id.to_date_btn, to);
        // The to button shows its label with the chosen time in the server's timestamp format.
        assertEquals("To Date \n" + to.format(TrackingServer.TS), ((TextView) screen.findViewById(R.id.to_date_btn)).getText());
        // The chosen end is kept in shared preferences; a refused pick must leave it unchanged.
        long chosen = SharedPrefUtil.getToDate(app());
        // An end two hours in the future is refused with a toast.
        pick(screen, R.id.to_date_btn, to.plusHours(2));
        untilToast("wrong input future date not allowed");
        assertEquals(chosen, (long) SharedPrefUtil.getToDate(app()));
        // The refresh menu item fetches and draws the chosen window.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        List<Point> track = StubServer.get().device(CAR).between(from, to);
        GoogleMap map = map(screen);
        // One marker is drawn per track point.
        until("track drawn", () -> map.getMarkers().size() == track.size());
        List<Polyline> lines = map.getPolylines();
        // The last polyline runs through every track point in order.
        assertEquals(positions(track), lines.get(lines.size() - 1).getPoints());
        for (int i = 0; i < track.size(); i++) {
            Marker m = map.getMarkers().get(i);
            assertEquals(new LatLng(track.get(i).lat(), track.get(i).lng()), m.getPosition());
            assertEquals("KA01AB1234, Speed:" + track.get(i).speed(), m.getTitle());
            assertEquals(R.drawable.ic_unnamed, m.getIcon().getResourceId());
            // The first marker is not rotated; each other marker turns to the heading in degrees
            // from the previous marker to it, as SphericalUtil.computeHeading gives it.
            assertEquals(i == 0 ? 0f : (float) SphericalUtil.computeHeading(
                    map.getMarkers().get(i - 1).getPosition(), m.getPosition()), m.getRotation(), 0f);
        }

        HistoryTrackActivity none = start(intent.putExtra("emei", "356938035643812").putExtra("name", "KA04GH3456"));
        pick(none, R.id.from_date_btn, from);
        pick(none, R.id.to_date_btn, to);
        // For the other device, a polyline appears once both dates are picked, before any refresh.
        until("sample line drawn", () -> !map(none).getPolylines().isEmpty());
        shadowOf(none).clickMenuItem(R.id.action_refresh);
        // Refreshing leaves the map with no lines and no markers.
        until("map cleared", () -> map(none).getPolylines().isEmpty());
        assertTrue(map(none).getMarkers().isEmpty());
    }
}
