package sylavia.babycabs.core;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.home.ListActivity;
import sylavia.babycabs.core.ui.splashlogin.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: starts screens from intents, lets the
 * background work (AsyncTasks, Volley, loaders) and the main looper finish, and logs in.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until a toast with this text has been shown. */
    public static void untilToast(final String text) {
        until("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Starts, resumes and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(app(), cls));
    }

    /** Waits for the next activity the app starts, checks its class, and returns its intent. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        until("start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Runs the next service the app started (Robolectric only records startService) and returns it. */
    public static <T extends Service> T runNextService(Class<T> expected) {
        Intent next = shadowOf(app()).getNextStartedService();
        assertNotNull("no started service", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildService(expected, next).create().startCommand(0, 1).get();
    }

    /** Gives the phone this IMEI and lets the app read it (HUtils.getEMEINumber). */
    public static void phoneImei(String imei) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Logs in from the launcher screen and returns the home screen's intent. */
    public static Intent login(String account, String user, String password) {
        StubServer.get();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_id_edit_text, account);
        type(login, R.id.user_id_edit_text, user);
        type(login, R.id.password_edit_text, password);
        click(login, R.id.login_button);
        return nextStarted(sylavia.babycabs.core.ui.home.NewHomeActivity.class);
    }

    public static Intent login() {
        return login("babycabs", "admin", "admin123");
    }

    /** Logs in and opens the vehicle list once, whose sync stores the account's vehicles; returns home's intent. */
    public static Intent loginWithVehicles() {
        Intent home = login();
        click(start(home), R.id.btnList);
        start(nextStarted(ListActivity.class));
        until("vehicles stored", () -> {
            try (android.database.Cursor c = app().getContentResolver().query(HpContract.Vehicle.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == StubServer.get().devicesOf("babycabs").size();
            }
        });
        return home;
    }

    /** Picks the spinner entry that shows this text, as a user's tap would, and lets the screen react. */
    public static void select(Activity activity, int spinnerId, String text) {
        Spinner spinner = activity.findViewById(spinnerId);
        final int[] at = {-1};
        until("spinner entry " + text, () -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                View row = spinner.getAdapter().getView(i, null, spinner);
                if (text.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) at[0] = i;
            }
            return at[0] >= 0;
        });
        spinner.setSelection(at[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Once no AsyncTask runs, does what starts the screen's background work (a click, a screen's
     * start), then waits until the AsyncTasks it started are done and their results delivered.
     */
    public static <T> T awaitTasks(java.util.function.Supplier<T> action) {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        until("no background work", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        long done = pool.getCompletedTaskCount();
        T result = action.get();
        until("background work", () -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Waits until no AsyncTask or loader a test's screens started still runs. Run after each test:
     * one still running would otherwise reach the next test's app and its database.
     */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        java.util.concurrent.ThreadPoolExecutor loads;
        try {
            java.lang.reflect.Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            loads = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final int[] quiet = {0}; // idle on three checks in a row, so a task just handed on is not missed
        until("background work done", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && loads.getActiveCount() == 0 && loads.getQueue().isEmpty() ? ++quiet[0] >= 3 : (quiet[0] = 0) > 0);
    }

    /** Opens a date field's picker (SlideDateTimePicker), sets the day and time in it and presses OK. */
    public static void pick(Activity screen, int field, java.time.LocalDateTime t) {
        click(screen, field);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
        android.widget.TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setCurrentHour(t.getHour());
        time.setCurrentMinute(t.getMinute());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
