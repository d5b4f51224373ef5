package sylavia.babycabs.core.ui.splashlogin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sylavia.babycabs.core.R;

/**
 * The launcher: the splash logo above the login form of {@link LoginFragment}.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, new LoginFragment()).commit();
        }
    }
}
