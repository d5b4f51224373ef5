/*
 * Robolectric tests drive login, remembered login, push token registration, logout by menu and by
 * timed broadcast, and registration against the TrackingServer that StubServer provides. Login
 * helpers fill the three fields and press login; loggedInWithToken then runs the queued
 * GcmIntentService and waits until the token is in preferences and on the server. The logout tests
 * hold the server's monitor from another thread and run the logout inside expectExit, which turns
 * System.exit into a SecurityException, so token deletion, the database wipe and preference
 * changes can be checked after the app exits.
 */
package sylavia.babycabs.core.ui.splashlogin;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.time.Duration;

import stubserver.TrackingServer;
import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.gcm.GcmIntentService;
import sylavia.babycabs.core.gcm.PushTest;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.home.NewHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.phoneImei;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.runNextService;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.type;
import static sylavia.babycabs.core.AppDriver.until;
import static sylavia.babycabs.core.AppDriver.untilToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @After
    public void settle() {
        AppDriver.settle();
    }

    private static String text(LoginActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static LoginActivity loginScreen() {
        StubServer.get();
        return start(LoginActivity.class);
    }

    private static void submit(LoginActivity a, String account, String user, String password) {
        type(a, R.id.account_id_edit_text, account);
        type(a, R.id.user_id_edit_text, user);
        type(a, R.id.password_edit_text, password);
        click(a, R.id.login_button);
    }

    @Test
    public void emptyFormAndRejectedLoginsShowTheirMessages() {
        LoginActivity a = loginScreen();
        // Idling three seconds lets the screen's delayed start-up run; with the form empty, that
        // produces the Enter Account Id toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        untilToast("Enter Account Id");
        submit(a, "babycabs", "admin", "wrong");
        untilToast("Invalid Credential LOGIN again");
        // driver is a known user that is refused access; none of these attempts starts an
        // activity.
        submit(a, "babycabs", "driver", "driver123");
        untilToast("Not allowed !! Contact support");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // a failed reply, with a partner id left from an earlier session, is shown and opens nothing
        SharedPrefUtil.savePartnerId(app(), "P100");
        // With this partner id and API key saved, the server answers with a failure whose text is
        // shown as the toast.
        SharedPrefUtil.saveApiId(app(), "stale-key");
        submit(a, "babycabs", "admin", "admin123");
        untilToast("FAIL: Invalid API key");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginFillsTheFormOnTheNextStart() {
        LoginActivity a = loginScreen();
        ((CheckBox) a.findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        submit(a, "babycabs", "admin", "admin123");
        nextStarted(NewHomeActivity.class);
        LoginActivity next = start(LoginActivity.class);
        // Same three-second idle as the empty form, so the remembered values are filled in before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("babycabs", text(next, R.id.account_id_edit_text));
        assertEquals("admin", text(next, R.id.user_id_edit_text));
        assertEquals("admin123", text(next, R.id.password_edit_text));
        assertTrue(((CheckBox) next.findViewById(R.id.saveLoginCheckBox)).isChecked());
    }

    /** Logs in (remembering the login or not), registers the push token, returns it. */
    private static String loggedInWithToken(boolean remember) {
        LoginActivity a = loginScreen();
        ((CheckBox) a.findViewById(R.id.saveLoginCheckBox)).setChecked(remember);
        submit(a, "babycabs", "admin", "admin123");
        nextStarted(NewHomeActivity.class);
        // Running the queued token service registers the token on the server under the account,
        // user and partner P100.
        runNextService(GcmIntentService.class);
        until("token stored", () -> SharedPrefUtil.getGcmId(app()) != null);
        String token = SharedPrefUtil.getGcmId(app());
        assertTrue(StubServer.get().gcmTokens("babycabs", "admin", "P100").contains(token));
        return token;
    }

    /** Keeps the stand-in busy for a second from another thread: a call the app makes now is answered after that. */
    private static void serverBusyForASecond() {
        TrackingServer server = StubServer.get();
        // The latch is counted down only once the thread holds the server's monitor, so when await
        // returns, the app's next synchronized call on the server waits out the rest of the sleep.
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        try {
            held.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the action, which must end with the app's own System.exit(0); the JVM is kept alive. */
    private static void expectExit(Runnable action) {
        // The previous manager is restored in finally, whatever the action does.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object c) { }
            // checkExit throws with the status in the message, while the two empty checkPermission
            // overrides let every other check pass.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            // AssertionError is not a SecurityException, so an action that returns without exiting
            // fails the test instead of being caught.
            throw new AssertionError("System.exit was not called");
        } catch (SecurityException e) {
            // Any status but 0 fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void logoutDeletesTheTokenAndDataAndKeepsTheRememberedLogin() {
        String token = loggedInWithToken(true);
        ContentValues v = new ContentValues();
        v.put("emei", "356938035643809");
        v.put("name", "KA01AB1234");
        // Inserting a vehicle row makes dynamex.db exist on disk, which logout must then delete.
        app().getContentResolver().insert(HpContract.BASE_CONTENT_URI.buildUpon().appendPath("vehicles").build(), v);
        assertTrue(app().getDatabasePath("dynamex.db").exists());
        NewHomeActivity home = start(NewHomeActivity.class);
        // With the server held busy, the token delete is still waiting when logout begins; the
        // assert after the exit shows it finished before the app exited.
        serverBusyForASecond();
        expectExit(() -> shadowOf(home).clickMenuItem(R.id.logout_menu_action1));
        assertFalse(StubServer.get().gcmTokens("babycabs", "admin", "P100").contains(token)); // deleted before the exit
        Intent next = nextStarted(LoginActivity.class);
        // CLEAR_TASK on the login intent removes the old screens from the task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(app().getDatabasePath("dynamex.db").exists());
        assertNull(SharedPrefUtil.getPartnerId(app()));
        // A remembered login survives: the login flag and password stay while the partner id is
        // cleared.
        assertTrue(SharedPrefUtil.getLogin(app()));
        assertEquals("admin123", SharedPrefUtil.getPasswordId(app()));
    }

    @Test
    public void timedLogoutBroadcastLogsOutAndWipesTheData() {
        String token = loggedInWithToken(false);
        // The push adds a GcmHistory row, which the timed logout must wipe.
        PushTest.push("100000000001", "SOS", "SOS pressed");
        serverBusyForASecond();
        expectExit(() -> {
            app().sendBroadcast(new Intent(app(), LogoutAfterTimer.class));
            // The receiver runs on the main looper, so idling it inside expectExit is what
            // delivers the broadcast and triggers the exit.
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertFalse(StubServer.get().gcmTokens("babycabs", "admin", "P100").contains(token)); // deleted before the exit
        nextStarted(LoginActivity.class);
        try (Cursor c = app().getContentResolver().query(HpContract.GcmHistory.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // Without remember, the account id is cleared and the login flag is false.
        assertNull(SharedPrefUtil.getAccountId(app()));
        assertFalse(SharedPrefUtil.getLogin(app()));
    }

    private static void fillRegistration(Register r, String user, String email) {
        type(r, R.id.edit_name, "Ravi Kumar");
        type(r, R.id.edit_sub_username, user);
        type(r, R.id.mobnum, "9845012345");
        type(r, R.id.email, email);
        type(r, R.id.devimei, "356938035649999");
        type(r, R.id.devmod, "KA05MN7777");
        type(r, R.id.pnum, "9845099999");
    }

    @Test
    public void registerAddsUserAndDeviceOnTheServerAndOpensHomeAndReportsALaterRefusal() {
        phoneImei("358240051111110");
        StubServer.get();
        Register r = start(Register.class);
        // The handset IMEI set by phoneImei is prefilled in the imei field.
        assertEquals("358240051111110", ((EditText) r.findViewById(R.id.imei)).getText().toString());
        fillRegistration(r, "ravi", "ravi@example");
        click(r, R.id.insert);
        // An email without a domain suffix is rejected with a field error on the email input.
        assertEquals("Invalid Email Id", ((EditText) r.findViewById(R.id.email)).getError().toString());

        type(r, R.id.email, "ravi@example.com");
        click(r, R.id.insert);
        untilToast("Device successfully added");
        nextStarted(NewHomeActivity.class);
        TrackingServer s = StubServer.get();
        // The last registration is compared as a whole record, so every field the screen sends,
        // including the prefilled handset IMEI, is checked at once.
        assertEquals(new TrackingServer.Registration("Ravi Kumar", "ravi", "9845012345", "ravi@example.com",
                "358240051111110", null, "356938035649999", "KA05MN7777", "9845099999", "0", "1"), s.registrations().get(s.registrations().size() - 1));
        assertEquals("KA05MN7777", s.device("356938035649999").name());
        // The new user is created under the SELF account.
        assertTrue(s.users().stream().anyMatch(u -> u.id().equals("ravi") && u.account().equals("SELF")));

        // A second registration with a new user name but the same device IMEI is refused; the
        // refusal is shown as a toast and no activity opens.
        fillRegistration(r, "ravi2", "ravi@example.com");
        click(r, R.id.insert);
        untilToast("Incorrect Credentials");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
