/*
 * Drives the report screen end to end on Robolectric. Each test logs in with vehicles, opens the
 * report form from Home, and picks a vehicle, a type and a period. It then presses START REPORT
 * and compares what the list shows with rows computed from the stub server's seed. The helpers run
 * in a fixed order: form or choose, then run, which returns the seed points between the header's
 * from and to times, then table, which reads the header row and each list row once the list has
 * the expected count. expected and runs build the same labels-then-rows shape, so assertEquals
 * compares whole tables.
 */
package sylavia.babycabs.core.ui.home;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.TrackingServer;
import stubserver.TrackingServer.EmailedReport;
import stubserver.TrackingServer.Point;
import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.adpater.CursorReportAdapter;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.utils.HUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.awaitTasks;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.loginWithVehicles;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.pick;
import static sylavia.babycabs.core.AppDriver.select;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.until;
import static sylavia.babycabs.core.AppDriver.untilToast;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Runs AppDriver.settle after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        AppDriver.settle();
    }
    /**
     * Device ids looked up on the stub server: the tests pair CAR with vehicle KA01AB1234 and
     * IDLE_CAR with KA04GH3456, whose overspeed window in the recreate test holds no points.
     */
    private static final String CAR = "356938035643809", IDLE_CAR = "356938035643812";

    /** Home's Report button, then a vehicle, a report type and a period picked on the form. */
    private static ReportActivity form(String vehicle, String type, String period) {
        // Logging in with vehicles comes first so the form's vehicle spinner has entries to
        // select; the form is then started from the intent the Report button launched.
        click(start(loginWithVehicles()), R.id.btnReport);
        ReportActivity form = start(nextStarted(ReportActivity.class));
        choose(form, vehicle, type, period);
        return form;
    }

    private static void choose(ReportActivity form, String vehicle, String type, String period) {
        select(form, R.id.vehicle_list, vehicle);
        select(form, R.id.type, type);
        select(form, R.id.alertduration, period);
    }

    /**
     * START REPORT; returns the seed's points of the vehicle in the period the report's header shows.
     * The service answers once the new report list has read the table, so the rows the task stores
     * reach the list as changes rather than racing its first read.
     */
    private static List<Point> run(ReportActivity form, String imei) {
        // The list on screen before the click; the wait below accepts only a different ListView,
        // so a list left from an earlier report cannot satisfy it.
        ListView before = form.findViewById(R.id.report_list);
        TrackingServer server = StubServer.get();
        awaitTasks(() -> {
            // The click and the wait both happen while this thread holds the server's monitor, so
            // the server's answer cannot slip in between them and land before the new list exists.
            synchronized (server) {
                click(form, R.id.start_report);
                until("the new report list's first read", () -> {
                    ListView list = form.findViewById(R.id.report_list);
                    // A non-null cursor on the new list's adapter marks its first read of the
                    // table.
                    return list != null && list != before && ((CursorReportAdapter) list.getAdapter()).getCursor() != null;
                });
            }
            return null;
        });
        // Points are fetched after the wait and bounded by the from and to values the header
        // shows, so the expected rows cover the same window the app asked for.
        return StubServer.get().device(imei).between(time(form, R.id.from_date_val), time(form, R.id.to_date_val));
    }

    private static LocalDateTime time(ReportActivity form, int id) {
        // Header text is parsed with the server's TS formatter, so the header and the seed must
        // use the same pattern; any other text throws DateTimeParseException.
        return LocalDateTime.parse(((TextView) form.findViewById(id)).getText(), TrackingServer.TS);
    }

    /** The visible columns of a row (row1..row4 of the view). */
    private static List<String> cells(View row) {
        List<String> out = new ArrayList<>();
        for (int id : new int[] {R.id.row1, R.id.row2, R.id.row3, R.id.row4}) {
            TextView cell = row.findViewById(id);
            // Hidden cells are skipped rather than recorded as empty, so a type with fewer columns
            // yields a shorter list; a visible but empty cell still adds an empty string.
            if (cell.getVisibility() == View.VISIBLE) out.add(cell.getText().toString());
        }
        return out;
    }

    /** What the screen shows: the column labels, then each listed row, once the list has as many rows as expected. */
    private static List<List<String>> table(ReportActivity form, int rows) {
        ListView list = form.findViewById(R.id.report_list);
        // The list is fetched once before the wait, so it must already be the report's list;
        // waiting on the count keeps the read from seeing a half-filled list.
        until(rows + " report rows", () -> list.getAdapter().getCount() == rows);
        List<List<String>> out = new ArrayList<>();
        // The first entry is the column labels from the report_details header view, which is why
        // callers pass one less than their expected table size.
        out.add(cells(form.findViewById(R.id.report_details)));
        // Each row is inflated with a null convertView, so no recycled view state carries from one
        // row to the next.
        for (int i = 0; i < rows; i++) out.add(cells(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /**
     * Builds the expected table: labels first, then one row per point that passes kept, in the
     * points' own order.
     */
    private static List<List<String>> expected(List<String> labels, List<Point> ps, Predicate<Point> kept, Function<Point, List<String>> row) {
        List<List<String>> out = new ArrayList<>();
        out.add(labels);
        for (Point p : ps) if (kept.test(p)) out.add(row.apply(p));
        return out;
    }

    /** A number as the report list shows it (the provider keeps it as a number: 42.0 shows as 42). */
    private static String num(double v) {
        // rint equals the value only when it has no fraction, so 42.0 is cast to long and gives
        // "42", while 42.5 stays "42.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String address(Point p) {
        // Uses the app's own address lookup for the point's coordinates, so the expected text is
        // whatever that lookup returns during the test.
        return HUtils.getAddress(app(), p.lat(), p.lng());
    }

    /** The maximal runs of points with this status: start, end, duration between them, place of the start. */
    private static List<List<String>> runs(List<Point> ps, String status) {
        List<List<String>> out = new ArrayList<>();
        out.add(Arrays.asList("Start Time", "End Time", "Duration", "Address"));
        for (int i = 0; i < ps.size(); i++) {
            if (!ps.get(i).status().equals(status)) continue;
            // j walks forward over the following points with the same status, and i then jumps to
            // j so no run is counted twice. Example: statuses Stop, Stop, Dormant, Stop give two
            // runs, points 0 to 1 and point 3 alone with duration 00:00:00.
            int j = i;
            while (j + 1 < ps.size() && ps.get(j + 1).status().equals(status)) j++;
            // Whole seconds between the run's first and last point, printed as hours, minutes and
            // seconds: 3725 s gives 01:02:05; hours are not wrapped at 24.
            long s = Duration.between(ps.get(i).time(), ps.get(j).time()).getSeconds();
            out.add(Arrays.asList(ps.get(i).ts(), ps.get(j).ts(),
                    String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60), address(ps.get(i))));
            i = j;
        }
        return out;
    }

    @Test
    public void detailReportListsEveryPointOfTheLastHour() {
        ReportActivity form = form("KA01AB1234", "DETAIL REPORT", "LAST ONE HOUR");
        List<Point> ps = run(form, CAR);
        assertEquals("DETAIL REPORT", ((TextView) form.findViewById(R.id.report_value)).getText());
        assertEquals("KA01AB1234", ((TextView) form.findViewById(R.id.vehicle_no)).getText());
        // LAST ONE HOUR must put exactly sixty minutes between the header's from and to times.
        assertEquals(60, Duration.between(time(form, R.id.from_date_val), time(form, R.id.to_date_val)).toMinutes());
        // Requiring at least 25 points keeps an empty window from passing the table comparison
        // with labels alone.
        assertTrue(ps.size() >= 25);
        // Every point is kept, and speed goes through num so whole speeds match the list's format.
        assertEquals(expected(Arrays.asList("Time Stamp", "Status", "Speed", "Address"), ps, p -> true,
                p -> Arrays.asList(p.ts(), p.status(), num(p.speed()), address(p))), table(form, ps.size()));
    }

    @Test
    public void distanceReportGivesTheKilometresCoveredInThePeriod() {
        ReportActivity form = form("KA01AB1234", "DISTANCE REPORT", "LAST 3 HOURS");
        List<Point> ps = run(form, CAR);
        // One data row: the first and last point timestamps and the seed's distance over them to
        // two decimals, with Locale.ROOT keeping a dot as the decimal separator.
        assertEquals(Arrays.asList(Arrays.asList("Start Time", "End Time", "Distance"), Arrays.asList(ps.get(0).ts(),
                ps.get(ps.size() - 1).ts(), String.format(Locale.ROOT, "%.2f", TrackingServer.km(ps)))), table(form, 1));
        // More than 5 km is required so a window with no movement cannot pass.
        assertTrue(TrackingServer.km(ps) > 5);
    }

    @Test
    public void idlingReportListsTheRunsOfDormantPoints() {
        ReportActivity form = form("KA01AB1234", "IDLING REPORT", "LAST 3 HOURS");
        List<List<String>> runs = runs(run(form, CAR), "Dormant");
        // Three or more entries means the labels plus at least two Dormant runs, so the run
        // splitting is exercised.
        assertTrue(runs.size() >= 3);
        // runs already holds the labels, so the list must show one row fewer than its size.
        assertEquals(runs, table(form, runs.size() - 1));
    }

    @Test
    public void overspeedReportListsExactlyThePointsAboveTheLimit() {
        ReportActivity form = form("KA01AB1234", "OVERSPEED REPORT", "LAST 3 HOURS");
        List<Point> ps = run(form, CAR);
        // Only points faster than 45 are expected, in order; this type's label row reads Speed KHM
        // rather than Speed.
        List<List<String>> fast = expected(Arrays.asList("Time Stamp", "Status", "Speed KHM", "Address"), ps,
                p -> p.speed() > 45, p -> Arrays.asList(p.ts(), p.status(), num(p.speed()), address(p)));
        assertTrue(fast.size() >= 3);
        assertEquals(fast, table(form, fast.size() - 1));
    }

    @Test
    public void stoppageReportListsTheRunsOfStoppedPointsAndIsMailedWhenAsked() {
        ReportActivity form = form("KA01AB1234", "STOPPAGE REPORT", "LAST 3 HOURS");
        // SEND OPTIONS is set before the report runs, so the mail choice applies to the next START
        // REPORT.
        click(form, R.id.start_history_tracking); // SEND OPTIONS
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1); // Report In Mail Box
        // Ticking the mail item opens a second dialog, now the latest one, whose view is the
        // EditText for the address.
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(mail).getView()).setText("fleet@babycabs.example");
        // The address dialog is confirmed and the main looper drained before the options dialog is
        // confirmed, following how the dialogs are stacked.
        mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // At least two entries means the labels plus one Stop run.
        List<List<String>> runs = runs(run(form, CAR), "Stop");
        assertTrue(runs.size() >= 2);
        assertEquals(runs, table(form, runs.size() - 1));
        // The last mail the server recorded must carry the stoppage web method, the typed address,
        // this device and as many rows as the list shows.
        EmailedReport sent = StubServer.get().emailedReports().get(StubServer.get().emailedReports().size() - 1);
        assertEquals(Arrays.asList("WS_GetStoppageReport", "fleet@babycabs.example", CAR, runs.size() - 1),
                Arrays.asList(sent.method(), sent.email(), sent.imei(), sent.rows()));

        // options taken again with mail left unticked: the next report is not mailed
        click(form, R.id.start_history_tracking);
        // Confirming at once leaves the mail item unticked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The count is taken before the run, so any mail sent by the second report would show as
        // an increase.
        int mailed = StubServer.get().emailedReports().size();
        run(form, CAR);
        assertEquals(mailed, StubServer.get().emailedReports().size());
    }

    @Test
    public void fuelReportListsTheFuelLevelOfEachPoint() {
        ReportActivity form = form("KA01AB1234", "FUEL REPORT", "LAST 3 HOURS");
        List<Point> ps = run(form, CAR);
        // The label row has two visible cells, but each data row has four, the last two empty,
        // because cells keeps visible cells even when they are empty.
        assertEquals(expected(Arrays.asList("Time", "Fuel in ltr"), ps, p -> true,
                p -> Arrays.asList(p.ts(), num(p.fuel()), "", "")), table(form, ps.size()));
    }

    @Test
    public void periodLongerThan24HoursIsRefused() {
        ReportActivity form = form("KA01AB1234", "DISTANCE REPORT", "CUSTOM INPUT");
        // Two days back at 10:00, then 25 hours later, ends yesterday at 11:00: one hour over the
        // limit and still in the past.
        LocalDateTime from = LocalDateTime.now().minusDays(2).withHour(10).withMinute(0);
        pick(form, R.id.from, from);
        pick(form, R.id.to, from.plusHours(25));
        click(form, R.id.start_report);
        untilToast("Wrong input give less than 24hr");
        // The refusal keeps the options form shown and adds no fragment, so no report was started.
        assertTrue(form.findViewById(R.id.history_option_frame).isShown());
        assertTrue(form.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void reportRunAgainAfterTheScreenIsRecreatedReplacesTheListShown() {
        click(start(loginWithVehicles()), R.id.btnReport);
        // An ActivityController is used instead of start so the screen can be recreated below, as
        // on a configuration change.
        ActivityController<ReportActivity> screen = Robolectric.buildActivity(ReportActivity.class,
                nextStarted(ReportActivity.class)).setup();
        choose(screen.get(), "KA01AB1234", "DISTANCE REPORT", "LAST 3 HOURS");
        run(screen.get(), CAR);
        // Waiting for the single distance row puts the first report on screen before recreation.
        table(screen.get(), 1);

        ReportActivity again = screen.recreate().get();
        // After recreation the options form shows, not the previous report.
        assertTrue(again.findViewById(R.id.history_option_frame).isShown());
        choose(again, "KA04GH3456", "OVERSPEED REPORT", "LAST 3 HOURS");
        // IDLE_CAR has no points in the window, so the list must show only the overspeed labels.
        assertTrue(run(again, IDLE_CAR).isEmpty());
        assertEquals(Arrays.asList(Arrays.asList("Time Stamp", "Status", "Speed KHM", "Address")), table(again, 0));
        // Exactly one ReportFragment means the new run replaced the earlier report's fragment
        // instead of stacking a second one.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ReportFragment).count());
    }

    @Test
    public void reportRowReusedForAnotherReportShowsAllItsColumnsAgain() {
        // A row is inserted straight into the provider, bypassing the server, so only the
        // adapter's binding is under test.
        ContentValues values = new ContentValues();
        values.put("starttime", "2026-01-01 10:00:00");
        values.put("endtime", "2026-01-01 10:20:00");
        values.put("distance", "00:20:00");
        values.put("address", "Hebbal");
        app().getContentResolver().insert(HpContract.DetailReport.CONTENT_URI, values);
        Cursor rows = app().getContentResolver().query(HpContract.DetailReport.CONTENT_URI, null, null, null, null);
        CursorReportAdapter adapter = new CursorReportAdapter(app(), rows);
        ListView list = new ListView(app());
        // The adapter reads the report type from shared preferences at getView time, so saving a
        // new type between calls changes how the same cursor row is laid out.
        SharedPrefUtil.saveReportType(app(), "DISTANCE REPORT");
        // With a null convertView a new row is built; for DISTANCE REPORT the address cell is
        // hidden, leaving three cells.
        View row = adapter.getView(0, null, list);
        assertEquals(Arrays.asList("2026-01-01 10:00:00", "2026-01-01 10:20:00", "00:20:00"), cells(row));
        SharedPrefUtil.saveReportType(app(), "IDLING REPORT");
        // The IDLING binding sets row3's width to 80 on the reused row, which the STOPPAGE binding
        // must undo.
        assertEquals(80, adapter.getView(0, row, list).findViewById(R.id.row3).getLayoutParams().width);
        SharedPrefUtil.saveReportType(app(), "STOPPAGE REPORT");
        // The passed row comes back as the same View, so the checks below read the reused row.
        assertEquals(row, adapter.getView(0, row, list));
        assertEquals(Arrays.asList("2026-01-01 10:00:00", "2026-01-01 10:20:00", "00:20:00", "Hebbal"), cells(row));
        // Width back at 0 and the address visible again: binding must reset what the previous type
        // changed, not only set what it needs.
        assertEquals(0, row.findViewById(R.id.row3).getLayoutParams().width);
    }
}
