/*
 * Checks the launcher entry and the home screen's navigation using the AppDriver helpers. The
 * package's launch intent must resolve to the login screen, with its account field and login
 * button shown. After login, each home button must start its own screen and finish home.
 * AppDriver.settle runs after every test.
 */
package sylavia.babycabs.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.AppDriver;
import sylavia.babycabs.core.ui.home.HistorySingleActivity;
import sylavia.babycabs.core.ui.home.ListActivity;
import sylavia.babycabs.core.ui.home.LiveSingleActivity;
import sylavia.babycabs.core.ui.home.MapActivity;
import sylavia.babycabs.core.ui.home.NewHomeActivity;
import sylavia.babycabs.core.ui.home.ReportActivity;
import sylavia.babycabs.core.ui.settings.SettingSelectActivity;
import sylavia.babycabs.core.ui.splashlogin.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sylavia.babycabs.core.AppDriver.app;
import static sylavia.babycabs.core.AppDriver.click;
import static sylavia.babycabs.core.AppDriver.login;
import static sylavia.babycabs.core.AppDriver.nextStarted;
import static sylavia.babycabs.core.AppDriver.start;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void settle() {
        AppDriver.settle();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        // This is the intent the system launches the app with, so the check pins LoginActivity as
        // the launcher.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = start(launch);
        assertTrue(login.findViewById(R.id.account_id_edit_text).isShown());
        assertTrue(login.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void loginReachesHomeWhoseButtonsOpenTheirScreens() {
        Intent home = login();
        // The two arrays are paired by index; for example the Alert button is expected to open
        // SettingSelectActivity.
        int[] buttons = {R.id.btnList, R.id.btnMap, R.id.btnLive, R.id.btnHistory, R.id.btnAlert, R.id.btnReport};
        Class<?>[] screens = {ListActivity.class, MapActivity.class, LiveSingleActivity.class,
                HistorySingleActivity.class, SettingSelectActivity.class, ReportActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new home screen is started for each button because each click finishes the one
            // before it.
            NewHomeActivity activity = start(home);
            click(activity, buttons[i]);
            @SuppressWarnings("unchecked")
            Intent screen = nextStarted((Class<? extends Activity>) screens[i]);
            assertTrue(activity.isFinishing());
            Activity opened = start(screen);
            View content = opened.findViewById(android.R.id.content);
            // Starting that intent and finding its content view shown proves the target screen
            // lays out; the class's simple name labels a failure.
            assertTrue(screens[i].getSimpleName(), content.isShown());
        }
    }
}
