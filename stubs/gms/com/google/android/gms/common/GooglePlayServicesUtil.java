// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Answers as a device without the Google Play services app does. */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}
    public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SERVICE_MISSING; }

    /** Missing, outdated, disabled or broken services: a user fixes them by installing. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Google Play services is missing on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
