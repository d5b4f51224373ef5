/*
 * Lets a signed-in user change the stored password and, if one is entered, the saved email.
 * onCreate binds the four text fields and two buttons. The activity handles the save click itself,
 * and the back button only finishes. onClick runs its checks in order, stops at the first failure
 * with a toast, and writes data only once every check passes.
 */
package sylavia.babycabs.core.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.ui.base.BaseActivity;
import sylavia.babycabs.core.utils.HUtils;
import sylavia.babycabs.core.utils.PreferenceUtil;

public class EditPassActivity extends BaseActivity implements View.OnClickListener{

	EditText oldPassEditText = null;
	EditText passWordEditText = null;
	EditText reEnterPassword = null;
	Button saveButtun = null;
	Button backButton = null;
	EditText emailEditText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pass);
		oldPassEditText = (EditText) findViewById(R.id.old_pass_edt_text);
		emailEditText = (EditText) findViewById(R.id.edit_email_edit_text);
		passWordEditText = (EditText) findViewById(R.id.password_edit_text);
		reEnterPassword = (EditText) findViewById(R.id.re_enter_password_edit_text);
		saveButtun = (Button)findViewById(R.id.save_button);
		saveButtun.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.back_button_map);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	/**
	 * The checks run in order: the old password must equal the stored one, the new password must
	 * be non-empty, the re-entry must match it, and then a given email must be valid. Any failure
	 * returns before anything is written.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences  pref = PreferenceUtil
				.getPreference(getApplicationContext());
		
		if(!(oldPassEditText.getText().toString().equals(SharedPrefUtil.getPasswordId(getApplicationContext())))){
			
			Toast.makeText(getApplicationContext(), "Old Passord not match.",Toast.LENGTH_LONG).show();
			return;
		}
		if(passWordEditText.getText().toString().length() ==0){
			Toast.makeText(getApplicationContext(), "Please enter password.",Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!(passWordEditText.getText().toString().equals(reEnterPassword.getText().toString()))) {

			Toast.makeText(getApplicationContext(), "password not match",
					Toast.LENGTH_LONG).show();
			return;

		}
		// The email change is only staged here and reaches storage at commit, so an invalid email
		// aborts without saving it.
		SharedPreferences.Editor edit = pref.edit();
		// An empty email field skips validation and leaves the stored email unchanged.
		if (emailEditText.getText().toString().length() > 0){
			if (HUtils.isValidEmail(emailEditText.getText()
					.toString())) {

				edit.putString("email", emailEditText.getText().toString());
				
			} else {
				Toast.makeText(getApplicationContext(),
						"Please enter valid email.", Toast.LENGTH_LONG).show();
				return;
			}
			
		}
		// The password is saved through SharedPrefUtil, separately from the staged email edit, and
		// before that edit is committed.
		SharedPrefUtil.savePasswordId(getApplicationContext(), passWordEditText.getText().toString());
		edit.commit();
		finish();
		
		
	}

}
