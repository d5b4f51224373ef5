/*
 * Offers one button per alert kind and opens the matching alert activity. It finishes itself each
 * time so it is not kept underneath, and OverspeedAlertActivity's back key starts it again. The
 * options menu opens the alert history in the same open-and-finish way. It also implements the
 * fragment listener, swapping fragments in the content frame with back-stack entries, and its back
 * key returns to NewHomeActivity.
 */
package sylavia.babycabs.core.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.listener.AddFragmentToBackStackListener;
import sylavia.babycabs.core.ui.base.BaseActivity;
import sylavia.babycabs.core.ui.home.NewHomeActivity;
import sylavia.babycabs.core.ui.splashlogin.MessageHistoryActivity;

public class SettingSelectActivity extends BaseActivity implements AddFragmentToBackStackListener {

    private Button sos;
    private Button overspeed;
    private Button geofence;
    private Button ignition;
    private Button ac;
    private Button contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingtype);

        sos = (Button) findViewById(R.id.btnSos);
        overspeed = (Button) findViewById(R.id.btnOverspeed);
        geofence = (Button) findViewById(R.id.btnGeo);
        ignition = (Button) findViewById(R.id.btnIgnition);
        ac = (Button) findViewById(R.id.btnAc);
        contact = (Button) findViewById(R.id.btnContact);

        // Each button listener starts one alert screen and finishes this one, so this screen is
        // not kept underneath the alert screen.
        sos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingSelectActivity.this.startActivity(new Intent(SettingSelectActivity.this, SosAlertActivity.class));
                SettingSelectActivity.this.finish();
            }
        });

        overspeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingSelectActivity.this.startActivity(new Intent(SettingSelectActivity.this, OverspeedAlertActivity.class));
                SettingSelectActivity.this.finish();
            }
        });

        ignition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingSelectActivity.this.startActivity(new Intent(SettingSelectActivity.this, IgnitionAlertActivity.class));
                SettingSelectActivity.this.finish();
            }
        });

        geofence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingSelectActivity.this.startActivity(new Intent(SettingSelectActivity.this, GeofenceAlertActivity.class));
                SettingSelectActivity.this.finish();
            }
        });

        ac.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingSelectActivity.this.startActivity(new Intent(SettingSelectActivity.this, AcAlertActivity.class));
                SettingSelectActivity.this.finish();
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingSelectActivity.this.startActivity(new Intent(SettingSelectActivity.this, ContactAlertActivity.class));
                SettingSelectActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        switch (item.getItemId()) {
            // Alert history opens the same way, replacing this screen.
            case R.id.action_alert_history:
                startActivity(new Intent(this, MessageHistoryActivity.class));
                finish();
                response = true;
                break;

            default:
                // Other items fall through to BaseActivity's handling.
                response = super.onOptionsItemSelected(item);
                break;
        }
        return response;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates alertsetting, which supplies the action_alert_history item handled above.
        inflater.inflate(R.menu.alertsetting, menu);
        return true;
    }

    @Override
    public void addFragmentToBackStack(Fragment fragment) {
        // Replaces whatever sits in contentframe and records the change, so back or popBackStack
        // restores the previous fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentframe, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void popBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent i = new Intent(SettingSelectActivity.this, NewHomeActivity.class);

        // A back press that is not a repeat starts NewHomeActivity and finishes this screen; other
        // keys return false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK, i);
            startActivity(i);
            finish();
            return super.onKeyDown(keyCode, event);
        } else
            return false;

    }
}
