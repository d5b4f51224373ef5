/*
 * Shows a form for an email address, a password and its confirmation, and checks them when the
 * register button is tapped. newInstance stores one string argument that onCreate copies into
 * mParam1, and onCreateView binds the three fields and the button. onClick checks, in order, a
 * valid email, a non-empty password and a matching confirmation. Each failure is spoken with
 * speakOut and shown as a toast, and passing all three only speaks "Save".
 */
package sylavia.babycabs.core.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.ui.base.BaseFragment;
import sylavia.babycabs.core.utils.HUtils;

/**
 * A fragment for entering an email and a new password.
 * Use the {@link NewUserChangePasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewUserChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    EditText emailEditText = null;
    EditText passWordEditText = null;
    EditText reEnterPassword = null;
    Button saveButtun = null;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;

    public static NewUserChangePasswordFragment newInstance(String param1) {
        NewUserChangePasswordFragment fragment = new NewUserChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Passing the value through the arguments Bundle lets it be read again when the framework
        // re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_user_change_password, container, false);
        emailEditText = (EditText) view.findViewById(R.id.email_edt_text);
        passWordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        reEnterPassword = (EditText) view.findViewById(R.id.re_enter_password_edit_text);
        saveButtun = (Button) view.findViewById(R.id.register_user);
        saveButtun.setOnClickListener(this);
        return view;
    }


    /**
     * Checks stop at the first failure, so each tap gives one message; an empty email fails before
     * isValidEmail is consulted.
     */
    @Override
    public void onClick(View v) {
        if (emailEditText.getText().toString().length() == 0 || !HUtils.isValidEmail(emailEditText.getText().toString())) {
            speakOut("Please enter a valid email.");
            Toast.makeText(getActivity(), "Please enter a valid email.", Toast.LENGTH_LONG).show();

        } else if (passWordEditText.getText().toString().length() == 0) {
            speakOut("Please enter password.");
            Toast.makeText(getActivity(), "Please enter password.", Toast.LENGTH_LONG).show();

        } else if (!passWordEditText.getText().toString().equals(reEnterPassword.getText().toString())) {
            speakOut("Password is not confirmed");
            Toast.makeText(getActivity(), "Password is not confirmed", Toast.LENGTH_LONG).show();

        } else {

            // All three checks passed; the only action taken here is speaking "Save".
            speakOut("Save");

        }
    }
}
