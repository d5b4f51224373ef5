/*
 * Receives downstream GCM messages and keeps only those whose sender equals the configured sender
 * id. For each kept message, the message, type, vehicle id and vehicle number are written as one
 * history row through the content provider. It then posts a notification that opens the message
 * history screen with its parent activities behind it.
 */
package sylavia.babycabs.core.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.provider.HpContract;
import sylavia.babycabs.core.ui.splashlogin.MessageHistoryActivity;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmMessageHandler extends GcmListenerService {

    public static final int MESSAGE_NOTIFICATION_ID = 435345;
    TaskStackBuilder stackBuilder;
    /**
     * In an Android vibration pattern the first value is a delay, so this waits 500 ms and then
     * vibrates for 500 ms.
     */
    long[] pattern = { 500, 500 };

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Log.v("Manas", from);
        Log.v("Manas", bundle.toString());
        String senderId = getResources().getString(R.string.gcm_defaultSenderId);
        // Messages from any other sender are dropped, with no history row and no notification.
        if (senderId.equals(from)) {
            String message = bundle.getString("message");
            String msgType = bundle.getString("messageType");
            String vehicleId = bundle.getString("VehicleId");
            String vehicleNum = bundle.getString("vehicleNo");
            ContentValues values = new ContentValues();
            // created_date is the device receive time in epoch milliseconds, not a payload value;
            // any bundle key that is missing is stored as null.
            values.put("created_date", System.currentTimeMillis());
            values.put("vehicle_emei", vehicleId);
            values.put("message_type", msgType);
            values.put("message", message);
            values.put("vehicle_no", vehicleNum);
            getContentResolver().insert(HpContract.GcmHistory.CONTENT_URI, values);
            createNotification(from, message);
        }
    }

    private void createNotification(String title, String body) {
        Context context = getBaseContext();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.hc_logo)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setColor(1)
                .setContentText(body);
        mBuilder.setVibrate(pattern);

        Intent resultIntent = new Intent(this, MessageHistoryActivity.class);
        stackBuilder = TaskStackBuilder.create(this);
        // addParentStack adds the parent activities declared for MessageHistoryActivity, so Back
        // from the history screen goes to them instead of leaving the app.
        stackBuilder.addParentStack(MessageHistoryActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // UPDATE_CURRENT reuses any pending intent with request code 0 and replaces its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes a newer message replace the notification for the older one.
        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());
    }
}
