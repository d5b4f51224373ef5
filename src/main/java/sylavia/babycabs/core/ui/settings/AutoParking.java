/*
 * Lets the user choose an auto-parking interval for one device and send it to a SOAP web service.
 * onCreate reads the device id from the launching intent and wires the back, save and radio
 * controls. Checking a radio button opens a confirmation dialog, and its Yes stores 5, 10, 15, 20
 * or 25 in time. Tapping save runs the autopark task, which reads device_id and time on a
 * background thread and shows a toast on success. Choosing and sending are separate steps, so a
 * value must be confirmed before save for it to be the one sent.
 */
package sylavia.babycabs.core.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.HttpResponce;
import sylavia.babycabs.core.http.OldSoapPacketBuilder;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.utils.HUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class AutoParking extends Activity {

	private ProgressDialog mProgressDialog = null;
	private Cursor cursor = null;
	private Cursor mSelectedCursor = null;
	private Button mParkingBtn = null;
	private GoogleMap googleMap = null;
	TextView detailTextView = null;
	private boolean shouldZoom = true;
	ImageView back, save;
	String device_id;
	RadioGroup rg;
	RadioButton rb1, rb2, rb3, rb4, rb5;
	Button submit;
	CheckedTextView ck1, ck2, ck3, ck4, ck5;
	private int i = 0, c = 0;
	/**
	 * Set only on the background thread when the service reply counts as success, then read in
	 * onPostExecute on the UI thread, which AsyncTask runs after doInBackground has finished.
	 */
	private boolean autoParkEnabled = false;
	public static Circle circle;
	public static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Holds the confirmed interval; it stays 0 until some Yes is pressed, and in that case "0" is
	 * what the request carries.
	 */
	int time;
	private double lat;
	private double longt;
	private LatLng temp1;
	private static double firstlat;
	private static double firstlon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_auto_parking);
		Intent i = getIntent();
		// getStringExtra gives null when the intent lacks this extra, and the value goes into the
		// SOAP request as it is.
		device_id = i.getStringExtra("device_id");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is created on each tap because an AsyncTask instance can be executed
				// only once.
				new autopark().execute();
			}
		});

		rg = (RadioGroup) findViewById(R.id.rg1);
		rb1 = (RadioButton) findViewById(R.id.radioButton1);
		rb2 = (RadioButton) findViewById(R.id.radioButton2);
		rb3 = (RadioButton) findViewById(R.id.radioButton3);
		rb4 = (RadioButton) findViewById(R.id.radioButton4);
		rb5 = (RadioButton) findViewById(R.id.radioButton5);
		// Each change of selection goes through confirm, so time changes only after the user
		// agrees in the dialog.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int selectedId) {
				confirm(selectedId);
			}
		});
	}

	/**
	 * Maps the checked button to a value from 5 to 25 in steps of 5 but writes it to time only
	 * when Yes is tapped. No, or dismissing the dialog, leaves time as it was, e.g. picking rb3
	 * and then tapping No keeps an earlier 10. An id that matches none of the five buttons does
	 * nothing.
	 */
	private void confirm(int selectedId) {
		if (selectedId == rb1.getId()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Auto Parking");
			builder1.setMessage("Are you sure want to switch on Auto Parking Mode");
			builder1.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							time = 5;
						}
					});
			builder1.setNegativeButton("No", null);
			builder1.show();
		} else if (selectedId == rb2.getId()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Auto Parking");
			builder1.setMessage("Are you sure want to switch on Auto Parking Mode");
			builder1.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							time = 10;
						}
					});
			builder1.setNegativeButton("No", null);
			builder1.show();
		} else if (selectedId == rb3.getId()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Auto Parking");
			builder1.setMessage("Are you sure want to switch on Auto Parking Mode");
			builder1.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							time = 15;
						}
					});
			builder1.setNegativeButton("No", null);
			builder1.show();
		} else if (selectedId == rb4.getId()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Auto Parking");
			builder1.setMessage("Are you sure want to switch on Auto Parking Mode");
			builder1.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							time = 20;
						}
					});
			builder1.setNegativeButton("No", null);
			builder1.show();
		} else if (selectedId == rb5.getId()) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Auto Parking");
			builder1.setMessage("Are you sure want to switch on Auto Parking Mode");
			builder1.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							time = 25;
						}
					});
			builder1.setNegativeButton("No", null);
			builder1.show();
		}



	}

	/**
	 * Sends the stored interval to the service off the UI thread and flags success for
	 * onPostExecute.
	 */
	private class autopark extends AsyncTask<Boolean, Void, String> {

		@Override
		protected String doInBackground(Boolean... params) {

			// The request carries the phone identifier from HUtils, the device id and the interval
			// as text, e.g. time 15 becomes "15".
			SoapObject request = OldSoapPacketBuilder.setAutoParking(HUtils.getEMEINumber(AutoParking.this), device_id, String.valueOf(time));
			String res = null;

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 serialize the envelope in the form an ASP.NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			Element[] header = new Element[1];
			header[0] = SoapPacketBuilder.buildAuthHeader();
			// Every call carries the authentication header built by SoapPacketBuilder.
			envelope.headerOut = header;

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					"https://mobile-service.example/MobileService.asmx");
			try {

				// The SOAP action is the namespace followed by the operation name taken from the
				// request object.
				androidHttpTransport.call(NAMESPACE + request.getName(),
						envelope);

				// The cast expects a simple value; any other response type throws and is handled
				// by the catch below.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

				res = response.toString();

				// Only a reply that HttpResponce.hasSuccess accepts sets the flag; other replies
				// are still returned as they came.
				if (HttpResponce.hasSuccess(res)) {

					autoParkEnabled = true;

				}
			} catch (Exception e) {
				// Network, parsing and cast failures all replace the result with this message and
				// leave the flag as it was.
				res = "Auto parking mode isn't activated please try again after sometime";

				e.printStackTrace();
			}

			return res;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * The toast depends only on the flag, so the returned string itself is not displayed.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (autoParkEnabled == true)
				Toast.makeText(getApplicationContext(), "You set auto parking ",
						Toast.LENGTH_LONG).show();
		}
	}
}
