package sylavia.babycabs.core.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * A screen about one vehicle: it is started with the extras "emei" and "name", and hands them on
 * to the screens it opens.
 */
public class BaseVehicleDetail extends BaseActivity {

    public static final String EXTRA_EMEI = "emei";
    public static final String EXTRA_NAME = "name";

    protected String mDisplayName;
    protected String mEmei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayName = getIntent().getStringExtra(EXTRA_NAME);
        mEmei = getIntent().getStringExtra(EXTRA_EMEI);
    }

    /**
     * An intent for cls carrying this screen's extras.
     */
    protected Intent getIntent(Class<?> cls) {
        return fragmentArgumentsToIntent(intentToFragmentArguments(getIntent())).setClass(this, cls);
    }
}
