// Stand-in for Google Play services (a host app not on these machines); keeps what the app gives it.
package com.google.android.gms.location;

/** Geofencing error codes; compile-time constants with the real values (the app switches on them). */
public final class GeofenceStatusCodes {
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {}
}
