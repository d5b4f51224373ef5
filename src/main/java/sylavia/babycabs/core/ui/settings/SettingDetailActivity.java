/*
 * Hosts the settings fragment for one alert type. onCreate reads message_type from the launching
 * intent and throws a RuntimeException when it is absent or 0. Otherwise it places the fragment
 * that SettingBaseFragment chooses for that type into the detail container, and onPostCreate sets
 * the title from the same type.
 */
package sylavia.babycabs.core.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.ui.base.BaseVehicleDetail;
import sylavia.babycabs.core.ui.settings.fragments.SettingBaseFragment;

public class SettingDetailActivity extends BaseVehicleDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_detail);

        int type = getIntent().getIntExtra("message_type", 0);

        if (type == 0) {
            throw new RuntimeException("Not valid");
        }

        SettingBaseFragment fragment = SettingBaseFragment.getFragmentByType(type);

        // The launching intent, converted by the base class, becomes the fragment's arguments.
        fragment.setArguments(intentToFragmentArguments(getIntent()));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.replace(R.id.setting_detail_fragment, fragment).commit();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        // screenTitle maps the type to a string resource id; onCreate has already rejected a type
        // of 0.
        actionBar.setTitle(getResources()
                .getString(SettingBaseFragment.
                        screenTitle
                                (getIntent().
                                        getIntExtra("message_type", 0))));

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Finishes first, then still returns the superclass result.
        return super.onSupportNavigateUp();
    }
}
