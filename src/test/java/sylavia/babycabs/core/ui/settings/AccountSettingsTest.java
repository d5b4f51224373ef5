/*
 * Robolectric tests drive the password change screen, the auto parking screen and the new user
 * form, then check what each leaves behind: the stored login password, toasts, confirmation
 * dialogs, spoken text and the parking minutes the StubServer records per vehicle. Screens are
 * started and filled through AppDriver helpers, and AppDriver.settle runs after every test.
 */
package sylavia.babycabs.core.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.StubServer;
import sylavia.babycabs.core.preferences.SharedPrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.phoneImei;
import static sylavia.babycabs.core.AppDriver.start;
import static sylavia.babycabs.core.AppDriver.type;
import static sylavia.babycabs.core.AppDriver.untilToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @After
    public void settle() {
        AppDriver.settle();
    }

    /**
     * Starts a fresh EditPassActivity, fills the old, new and repeated password fields, taps save
     * and returns the activity so the caller can check whether it finished, which is how success
     * shows.
     */
    private static EditPassActivity changePassword(String old, String password, String again) {
        EditPassActivity a = start(EditPassActivity.class);
        type(a, R.id.old_pass_edt_text, old);
        type(a, R.id.password_edit_text, password);
        type(a, R.id.re_enter_password_edit_text, again);
        click(a, R.id.save_button);
        return a;
    }

    @Test
    public void changePasswordReplacesTheLoginPasswordOnlyWhenTheOldOneMatches() {
        login();
        // The first change succeeds because admin123 is the password login() leaves stored, so the
        // screen finishes and the stored password becomes newpass1.
        assertTrue(changePassword("admin123", "newpass1", "newpass1").isFinishing());
        assertEquals("newpass1", SharedPrefUtil.getPasswordId(app()));

        // The second attempt still gives admin123, which no longer matches after the first change,
        // so the screen stays open, shows its mismatch toast and the stored password stays
        // newpass1.
        EditPassActivity again = changePassword("admin123", "other22", "other22");
        assertTrue(ShadowToast.showedToast("Old Passord not match."));
        assertFalse(again.isFinishing());
        assertEquals("newpass1", SharedPrefUtil.getPasswordId(app()));
    }

    @Test
    public void autoParkingSendsTheChosenDurationForTheVehicle() {
        // The handset IMEI and the StubServer are prepared before the screen starts; the vehicle
        // itself arrives only as the device_id extra.
        phoneImei("358240051111110");
        StubServer.get();
        AutoParking a = start(new Intent(app(), AutoParking.class).putExtra("device_id", "356938035643809"));
        // No dialog exists before a duration is picked, so the latest dialog read after the click
        // must be the one that click opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(a, R.id.radioButton3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to switch on Auto Parking Mode", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirmation queued before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.save);
        untilToast("You set auto parking ");
        // The third radio button ends up on the server as 15 minutes, keyed by the device_id extra
        // rather than the handset IMEI.
        assertEquals(Integer.valueOf(15), StubServer.get().parkingMinutes().get("356938035643809"));
    }

    @Test
    public void newUserFormSpeaksAndToastsWhatIsWrong() {
        // A bare FragmentActivity hosts the fragment, and commitNow attaches it synchronously so
        // getView returns the view straight away.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewUserChangePasswordFragment f = NewUserChangePasswordFragment.newInstance("new user");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        View v = f.getView();
        ((EditText) v.findViewById(R.id.email_edt_text)).setText("not-an-email");
        v.findViewById(R.id.register_user).performClick();
        assertTrue(ShadowToast.showedToast("Please enter a valid email."));
        // The fragment's TextToSpeech is taken from its shadow and its init listener is fired with
        // SUCCESS by hand; after that the last spoken text matches the toast.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Please enter a valid email.", tts.getLastSpokenText());

        ((EditText) v.findViewById(R.id.email_edt_text)).setText("new.user@example.com");
        ((EditText) v.findViewById(R.id.password_edit_text)).setText("abc123");
        ((EditText) v.findViewById(R.id.re_enter_password_edit_text)).setText("abc124");
        // With a valid email, the mismatched passwords abc123 and abc124 are the next check to
        // fail, and the same speech instance speaks that message too.
        v.findViewById(R.id.register_user).performClick();
        assertTrue(ShadowToast.showedToast("Password is not confirmed"));
        assertEquals("Password is not confirmed", tts.getLastSpokenText());
    }
}
