/*
 * Gets a GCM registration token for the sender id kept in app resources and registers it with a
 * SOAP web service. Each handled intent runs onHandleIntent on the IntentService worker thread,
 * which fetches the token and passes it to sendRegistrationToServer. That method reads a
 * stored-on-server flag and the saved token from shared preferences: with no flag it sends an
 * insert, and with the flag set it sends an update only when the token has changed. On a success
 * reply it saves the flag and the token, so the next run can tell whether anything changed.
 */
package sylavia.babycabs.core.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.ui.home.NewHomeActivity;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GcmIntentService extends IntentService {
	private static final String TAG = "GcmIntentService";
	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static String NAMESPACE = "http://tempuri.org/";
	private static final int NOTIFICATION_ID = 1;
	public static boolean removecircle = false;
	private static final String MESSAGE = "pushData";

	/**
	 * Integer codes for alert categories, numbered one to six; as interface fields they are
	 * implicitly public, static and final.
	 */
	public interface MessageType {
		int IGNITION = 1;
		int OVERSPEED = 2;
		int GEOFENCE = 3;
		int AC = 4;
		int SOS = 5;
		int FUEL = 6;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, startId, startId);
		// START_STICKY asks the system to recreate the service if its process is killed;
		// onHandleIntent never reads its intent, so a restart with a null intent still fetches a
		// token.
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This runs on the IntentService background thread, which is what allows the blocking
		// network call in getToken here.
		InstanceID instanceID = InstanceID.getInstance(this);
		String senderId = getResources().getString(R.string.gcm_defaultSenderId);
		String token;
		try {
			// The token is requested for the configured sender id with scope "GCM"; an IOException
			// skips registration for this run and nothing here retries it.
			token = instanceID.getToken(senderId, "GCM");
			Log.v(TAG, "GCM Registration Token: " + token);
			sendRegistrationToServer(token);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendRegistrationToServer(String token) {
		// Without the stored flag the service sends an insert; with it, it compares tokens. For
		// example, saved "A" and new "A" sends nothing, while saved "A" and new "B" sends an
		// update that carries both.
		if (!SharedPrefUtil.isGcmIdStoredOnServer(this)) {
			SoapObject soapObj = SoapPacketBuilder.WS_insertGcmSoapMsg(
					SharedPrefUtil.getAccountId(this),
					SharedPrefUtil.getUserId(this), SharedPrefUtil.getPartnerId(this),
					token, SharedPrefUtil.getApiId(this));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			// Setting dotNet makes ksoap2 build the request in the form that .NET ASMX services
			// expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObj);
			HttpTransportSE androidHttpTransport = new HttpTransportSE("https://mobservice.example/HMOBService.asmx");
			try {
				// The SOAPAction is the namespace plus the SoapObject's name, so it follows
				// whatever method name the packet builder chose.
				androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
				// The service answers with a primitive that holds JSON text; any other response
				// type fails the cast and is handled by the catch below.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				String responseText = response.toString();
				JSONObject jsonObj = new JSONObject(responseText);
				// Only an "m_s_result" equal to "success" saves state. If the key is absent or
				// null, nothing is saved and no message is shown, so the next run tries the insert
				// again.
				if (!jsonObj.isNull("m_s_result")) {
					if (jsonObj.getString("m_s_result").equals("success")) {
						// The flag and the token are saved together; the update branch depends on
						// the saved token to detect a change.
						SharedPrefUtil.setGcmIdStoredOnServer(this, true);
						SharedPrefUtil.saveGcmId(this, token);
					}
					else {
						jsonObj.getString("m_s_errorMessage");
						Toast.makeText(this, "GCM Registration FAILED!! Please Login Again", Toast.LENGTH_LONG).show();
					}
				}

			} catch (Exception e) {
				// Network, cast and JSON errors all end here with the same message, and the flag
				// stays unset.
				e.printStackTrace();
				Toast.makeText(this, "GCM Registration FAILED!! Please Login Again", Toast.LENGTH_LONG).show();
			}
		}
		else {
			String oldGcmId = SharedPrefUtil.getGcmId(this);
			if (!oldGcmId.equals(token)) {
				// The update message carries both the old and the new id so the server can match
				// the old one.
				SoapObject soapObj = SoapPacketBuilder.WS_UpdateGcmSoapMsg(
						SharedPrefUtil.getAccountId(this),
						SharedPrefUtil.getUserId(this), SharedPrefUtil.getPartnerId(this),
						oldGcmId, token, SharedPrefUtil.getApiId(this));

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObj);
				HttpTransportSE androidHttpTransport = new HttpTransportSE("https://mobservice.example/HMOBService.asmx");
				try {
					androidHttpTransport.call("http://tempuri.org/" + soapObj.getName(), envelope);
					SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
					String responseText = response.toString();
					JSONObject jsonObj = new JSONObject(responseText);
					if (!jsonObj.isNull("m_s_result")) {
						if (jsonObj.getString("m_s_result").equals("success")) {
							// Saving the new token makes it the value that the next run compares
							// against.
							SharedPrefUtil.setGcmIdStoredOnServer(this, true);
							SharedPrefUtil.saveGcmId(this, token);
						} else {
							jsonObj.getString("m_s_errorMessage");
							Toast.makeText(this, "GCM Registration FAILED!! Please Login Again", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "GCM Registration FAILED!! Please Login Again", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void sendNotification(String msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(this, NewHomeActivity.class);
		resultIntent.putExtra("IntentMessage", "message");

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// SINGLE_TOP with CLEAR_TOP reuses an existing home activity and removes the activities
		// above it rather than stacking a new copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		stackBuilder.addNextIntent(resultIntent);
		// CANCEL_CURRENT drops any earlier pending intent with request code 0 before a new one is
		// made.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.hc_logo)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setColor(Color.TRANSPARENT)
						.setContentText(msg);
		mBuilder.setVibrate(new long[]{500, 500});
		// Text containing "moved" plays the bundled siren through MediaPlayer; all other text uses
		// the default notification sound instead.
		if (msg.contains("moved")) {
			MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.siren);
			mMediaPlayer.start();
			mMediaPlayer.setVolume(100, 100);
		} else {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
		}
		mBuilder.setAutoCancel(true);
		mBuilder.setLights(Color.RED, 500, 500);
		mBuilder.setContentIntent(resultPendingIntent);
		// The fixed id 1 makes each new notification replace the previous one.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


	}
}
