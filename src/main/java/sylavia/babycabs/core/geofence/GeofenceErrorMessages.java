/*
 * Turns a geofencing status code from Play services into a localized message from app resources.
 * Three specific codes get their own strings, and any other code gets a generic unknown-error
 * string.
 */
package sylavia.babycabs.core.geofence;

import android.content.Context;
import android.content.res.Resources;

import sylavia.babycabs.core.R;

import com.google.android.gms.location.GeofenceStatusCodes;

public class GeofenceErrorMessages {
    /**
     * The private constructor keeps the class usable only through its static method.
     */
    private GeofenceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        Resources resources = context.getResources();

        String errorString = "";
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                errorString = resources.getString(R.string.geofence_not_available);
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                errorString = resources.getString(R.string.geofence_too_many_geofences);
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                errorString = resources.getString(R.string.geofence_too_many_pending_intents);
                break;
            // Every code not listed above lands here, including the success code.
            default:
                errorString = resources.getString(R.string.unknown_geofence_error);
        }

        return errorString;
    }
}
