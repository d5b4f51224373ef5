/*
 * Robolectric tests of push messaging. Logging in makes GcmIntentService register the instance-ID
 * token with the stub server. GcmMessageHandler stores pushes from the sender ID and posts a
 * notification for them. MessageHistoryActivity lists the stored messages newest first and filters
 * them by type. push() simulates delivery by running the handler service directly with a push's
 * extras.
 */
package sylavia.babycabs.core.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.settings.SettingSelectActivity;
import sylavia.babycabs.core.ui.splashlogin.MessageHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.runNextService;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.until;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void settle() {
        AppDriver.settle();
    }

    /**
     * The vehicle extras are fixed, so tests can check that they are copied into the stored row.
     */
    public static void push(String from, String type, String message) {
        Intent intent = new Intent(app(), GcmMessageHandler.class).putExtra("from", from)
                .putExtra("message", message).putExtra("messageType", type)
                .putExtra("VehicleId", "356938035643809").putExtra("vehicleNo", "KA01AB1234");
        Robolectric.buildService(GcmMessageHandler.class, intent).create().startCommand(0, 1);
    }

    /**
     * Asks for a token for the same sender ID whose pushes the handler accepts. The first test
     * expects a different token after deleteInstanceID.
     */
    private static String token() throws Exception {
        return InstanceID.getInstance(app()).getToken("100000000001", "GCM");
    }

    @Test
    public void loginRegistersThePushTokenAndANewTokenReplacesIt() throws Exception {
        // Login only records the start of GcmIntentService, so runNextService runs it. Storing the
        // token finishes later, hence the wait.
        login();
        final String first = token();
        runNextService(GcmIntentService.class);
        until("token stored", () -> first.equals(SharedPrefUtil.getGcmId(app())));
        assertTrue(SharedPrefUtil.isGcmIdStoredOnServer(app()));
        assertTrue(StubServer.get().gcmTokens("babycabs", "admin", "P100").contains(first));

        // With a new token, the second login must replace the old one on the server, not add
        // beside it; the final assertion checks that the first token is gone.
        InstanceID.getInstance(app()).deleteInstanceID();
        final String second = token();
        login();
        runNextService(GcmIntentService.class);
        until("token replaced", () -> second.equals(SharedPrefUtil.getGcmId(app())));
        assertTrue(StubServer.get().gcmTokens("babycabs", "admin", "P100").contains(second));
        assertFalse(StubServer.get().gcmTokens("babycabs", "admin", "P100").contains(first));
    }

    @Test
    public void pushFromTheSenderIsKeptAndNotifiedWithTheMessageAsBigText() {
        // The push from sender "999" is expected to be dropped. The count of 1 below shows that
        // only the sender's message was kept.
        push("999", "IGNITION", "from someone else");
        push("100000000001", "IGNITION", "KA01AB1234 ignition is ON");
        try (Cursor c = app().getContentResolver().query(HpContract.GcmHistory.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("KA01AB1234 ignition is ON", c.getString(c.getColumnIndex("message")));
            assertEquals("IGNITION", c.getString(c.getColumnIndex("message_type")));
            assertEquals("356938035643809", c.getString(c.getColumnIndex("vehicle_emei")));
            assertEquals("KA01AB1234", c.getString(c.getColumnIndex("vehicle_no")));
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the handler's fixed ID. The test expects the full
        // message as big text and a tap that opens MessageHistoryActivity.
        Notification n = shadowOf(nm).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
        assertEquals(app().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("KA01AB1234 ignition is ON", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(MessageHistoryActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alertHistoryListsMessagesNewestFirstAndFiltersByType() throws Exception {
        push("100000000001", "IGNITION", "ignition ON");
        // The pause makes the second push strictly later, so the newest-first order checked below
        // cannot be a tie.
        Thread.sleep(5);
        push("100000000001", "OVERSPEED", "speed 80 km/h");
        SettingSelectActivity settings = start(SettingSelectActivity.class);
        // Opens the history through the settings menu, as a user would.
        shadowOf(settings).clickMenuItem(R.id.action_alert_history);
        MessageHistoryActivity history = start(nextStarted(MessageHistoryActivity.class));
        final ListView list = history.findViewById(R.id.history_list_view);
        // The list's adapter is set and filled only after the screen's background load, so the
        // test waits for both rows.
        until("two rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("speed 80 km/h", row(list, 0));
        assertEquals("ignition ON", row(list, 1));

        ((Spinner) history.findViewById(R.id.actionbar_spinner)).setSelection(1);
        until("ignition only", () -> list.getAdapter().getCount() == 1);
        assertEquals("ignition ON", row(list, 0));
    }

    /**
     * Builds a fresh row view for the position, requires its date text to be non-empty, and
     * returns the message text.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(((TextView) row.findViewById(R.id.date_text_view)).getText().length() > 0);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
