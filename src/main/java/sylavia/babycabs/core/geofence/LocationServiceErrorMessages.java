/*
 * Turns a Google Play services ConnectionResult code into a localized message from app resources.
 * Eleven codes each map to their own string, and every other code maps to a generic
 * unknown-connection string. The class has only this static method and cannot be instantiated.
 */
package sylavia.babycabs.core.geofence;

import android.content.Context;
import android.content.res.Resources;

import sylavia.babycabs.core.R;

import com.google.android.gms.common.ConnectionResult;

public class LocationServiceErrorMessages {
    private LocationServiceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        Resources resources = context.getResources();

        // The initial value is always replaced, because every branch, including the default,
        // assigns one.
        String errorString = "";
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                errorString = resources.getString(R.string.connection_error_missing);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = resources.getString(R.string.connection_error_outdated);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                errorString = resources.getString(R.string.connection_error_disabled);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                errorString = resources.getString(R.string.connection_error_sign_in_required);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                errorString = resources.getString(R.string.connection_error_invalid_account);
                break;
            // Only a message is produced for this code; starting the resolution is left to the
            // caller.
            case ConnectionResult.RESOLUTION_REQUIRED:
                errorString = resources.getString(R.string.connection_error_needs_resolution);
                break;
            case ConnectionResult.NETWORK_ERROR:
                errorString = resources.getString(R.string.connection_error_network);
                break;
            case ConnectionResult.INTERNAL_ERROR:
                errorString = resources.getString(R.string.connection_error_internal);
                break;
            case ConnectionResult.SERVICE_INVALID:
                errorString = resources.getString(R.string.connection_error_invalid);
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = resources.getString(R.string.connection_error_misconfigured);
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                errorString = resources.getString(R.string.connection_error_license_check_failed);
                break;
            // Any other code, including success, falls through to the generic string.
            default:
                errorString = resources.getString(R.string.connection_error_unknown);
        }
        return errorString;
    }
}
