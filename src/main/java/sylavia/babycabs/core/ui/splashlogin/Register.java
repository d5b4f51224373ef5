/*
 * Collects registration details for a device from a form and sends them to the SOAP service. The
 * register button copies every field into the *_1 strings. Only when the email matches the pattern
 * does it start the Registration task. That task builds the request from those strings, adds an
 * auth header, and sets addedd when the reply counts as a success. On success the form is emptied
 * and the home screen opens; otherwise a toast is shown and the strings are read again from the
 * fields.
 */
package sylavia.babycabs.core.ui.splashlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.HttpResponce;
import sylavia.babycabs.core.http.OldSoapPacketBuilder;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.ui.home.NewHomeActivity;
import sylavia.babycabs.core.utils.HUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class Register extends Activity
{
     /**
      * Written by the background task and read in onPostExecute. onPreExecute resets it to false
      * so an earlier success does not carry over.
      */
     private boolean addedd = false;
     EditText name, user, mobnum, email, imei, imei2, dev_imei, devmod, pnum;
     JSONObject jsonObj;
     String name_1;
     String user_1;
     String mobnum_1;
     String email_1;
     String imei_1;
     String imei2_1;
     String dev_imei_1;
     String devmod_1;
     String pnum_1;
     TextView imeitext;
     private CheckBox ck1;
     private Button btn;
     /**
      * Sent to the service as its string form, for example "0".
      */
     int flag = 0;
     ImageView back;
     EditText valid;
     /**
      * Passed as the last argument of getRegister.
      */
     String valid_1 = "1";

     public static String NAMESPACE = "http://tempuri.org/";

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_register);
         imeitext = (TextView) findViewById(R.id.tvimei);
         name = (EditText) findViewById(R.id.edit_name);
         user = (EditText) findViewById(R.id.edit_sub_username);
         mobnum = (EditText) findViewById(R.id.mobnum);
         email = (EditText) findViewById(R.id.email);
         imei = (EditText) findViewById(R.id.imei);

         // Prefills the IMEI field with the device's own number; the field stays editable, and the
         // click handler reads whatever it then holds.
         imei_1 = HUtils.getEMEINumber(this);
         imei.setText(imei_1);

         imei2 = (EditText) findViewById(R.id.imei2);
         dev_imei = (EditText) findViewById(R.id.devimei);
         devmod = (EditText) findViewById(R.id.devmod);
         pnum = (EditText) findViewById(R.id.pnum);
         back = (ImageView) findViewById(R.id.button_history);
         ck1 = (CheckBox) findViewById(R.id.ck1);
         // Shows or hides the second IMEI field together with its label.
         ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // the second IMEI field is shown only while the box is checked
                 if (isChecked) {
                     imei2.setVisibility(View.VISIBLE);
                     imeitext.setVisibility(View.VISIBLE);
                 }
                 if (!isChecked) {
                     imei2.setVisibility(View.GONE);
                     imeitext.setVisibility(View.GONE);
                 }
             }
         });

         btn = (Button) findViewById(R.id.insert);
         back.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();

             }
         });
         btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Copies the fields into strings before the task starts, because doInBackground
                 // runs off the UI thread and uses only these copies.
                 name_1 = name.getText().toString();
                 user_1 = user.getText().toString();
                 mobnum_1 = mobnum.getText().toString();
                 email_1 = email.getText().toString();
                 imei_1 = imei.getText().toString();
                 imei2_1 = imei2.getText().toString();
                 dev_imei_1 = dev_imei.getText().toString();
                 devmod_1 = devmod.getText().toString();
                 pnum_1 = pnum.getText().toString();
                 // An invalid email marks the field with an error and focuses it. The second check
                 // below then skips sending, so no request is made.
                 if (!isEmailValid(email.getText().toString())) {
                     email.setError("Invalid Email Id");
                     email.requestFocus();
                 }


                 if (isEmailValid(email_1))
                 {
                     new Registration().execute();
                 }

             }

         });

     }

    private boolean isNameValid(String name_1) {
   	    return name_1.length() >= 1 && name_1.length() <= 32;
        }

     private boolean isEmailValid(String email) {
         // A local part of letters, digits, _, - or + is allowed, with further dot-separated
         // parts, then @ and a domain whose last label is two or more letters. For example, "a@b"
         // fails because it lacks a dotted last label.
         String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                 + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
         Pattern pattern = Pattern.compile(EMAIL_PATTERN);
         Matcher matcher = pattern.matcher(email);
         return matcher.matches();
     }

   	private boolean isTelephoneValid(String mobnum_1) {
   	    return mobnum_1.length() >= 10 && mobnum_1.length() <= 32;
   	}

     private boolean isIMEIValid(String aReference) {
         return aReference.length() == 15;
     }

     private boolean isPasswordValid(String password) {
         return password.length() >= 4 && password.length() <= 20;
     }

     private class Registration extends AsyncTask<Boolean, Void, String> {

         @Override
         protected void onPreExecute() {
             super.onPreExecute();
             addedd = false;
         }

         @Override
         protected String doInBackground(Boolean... params) {
             String resultString;
             SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
             envelope.dotNet=true;
             SoapObject request = OldSoapPacketBuilder.getRegister(name_1, user_1, mobnum_1, email_1, imei_1, imei2_1,
                     dev_imei_1, devmod_1, pnum_1, String.valueOf(flag), valid_1);
             envelope.setOutputSoapObject(request);

             Element[] header = new Element[1];
             // The request body comes from OldSoapPacketBuilder, and the auth header comes from
             // SoapPacketBuilder.
             header[0] = SoapPacketBuilder.buildAuthHeader();
             envelope.headerOut = header;
             HttpTransportSE httpTransport = new HttpTransportSE("https://service.example/HMOBService.asmx");
             try {
                 httpTransport.call(NAMESPACE + request.getName(), envelope);
                 SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                 resultString = response.toString();
                 // addedd is set only when HttpResponce.hasSuccess accepts the reply. Any
                 // exception leaves it false and returns a fixed message instead of the reply.
                 if (HttpResponce.hasSuccess(resultString))
                     addedd = true;

             } catch (Exception e) {
                 resultString = "Addtion of device isn't done";
                 e.printStackTrace();
             }
             return resultString;
         }

         @Override
         protected void onPostExecute(String result) {
             super.onPostExecute(result);
             // The result shown depends on addedd, not on the returned string.
             if (addedd) {
                 Toast.makeText(getApplicationContext(), "Device successfully added", Toast.LENGTH_LONG).show();
                 name.setText("");
                 user.setText("");
                 mobnum.setText("");
                 email.setText("");
                 imei.setText("");
                 imei2.setText("");
                 dev_imei.setText("");
                 devmod.setText("");
                 pnum.setText("");
                 // The form is cleared before the home screen opens; this activity is not
                 // finished, so it stays behind the home screen.
                 Intent i = new Intent(Register.this, NewHomeActivity.class);
                 startActivity(i);

             } else {
                 Toast.makeText(getApplicationContext(), "Incorrect Credentials", Toast.LENGTH_LONG).show();
                 // Reads the fields again so the strings match what the form now shows.
                 name_1 = name.getText().toString();
                 user_1 = user.getText().toString();
                 mobnum_1 = mobnum.getText().toString();
                 email_1 = email.getText().toString();
                 imei_1 = imei.getText().toString();
                 imei2_1 = imei2.getText().toString();
                 dev_imei_1 = dev_imei.getText().toString();
                 devmod_1 = devmod.getText().toString();
                 pnum_1 = pnum.getText().toString();
             }
         }
     }
 }
