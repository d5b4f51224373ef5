/*
 * Wraps Android SharedPreferences as static helpers, keyed by string constants for account,
 * device, alert, date-range, login and auto-refresh settings. Most values go to one file named by
 * APP_PREF, through getAppPreference and the putString, putLong and putBoolean helpers. Each
 * helper opens a fresh editor and finishes with apply(), so a value is readable at once and
 * written to disk in the background. Per-vehicle coordinates live in a second file, reached
 * through getAppPreferences, and are stored as strings under keys built from the vehicle id.
 * Getters return a fixed default of null, false, 0 or 10 when a key has never been written.
 */
package sylavia.babycabs.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil
{

    /**
     * Name of the main preferences file; every method except saveLatLon, getLat and getLon reads
     * and writes it.
     */
    private final static String APP_PREF = "com.babycabs.huristics.pref";

    private final static String ACCOUNT_ID = "a_s_accountId";

    private final static String PARTNER_ID = "a_s_partnerId";

    private final static String OLD_GCM_ID = "a_s_oldGcm";

    private final static String NEW_GCM_ID = "a_s_newGcm";

    private final static String DEVICE_ID = "a_s_deviceId";

    private final static String USER_ID = "a_s_userId";

    private final static String ALERT_ID = "a_s_alertId";

    private final static String VEHICLE_ID = "a_s_vehicle";

    private final static String FROM_DATE = "a_s_fromDateTime";

    private final static String TO_DATE = "a_s_toDateTime";

    private final static String ALERT_TYPE = "a_s_alertType";

    private final static String ALERT_AT_IGNITION_ON = "a_b_alertAtIgnitionOn";

    private final static String ALERT_AT_IGNITION_OFF = "a_b_alertAtIgnitionOff";

    private final static String ALERT_AT_GEO_IN = "a_b_alertAtGeofenceIn";

    private final static String ALERT_AT_GEO_OUT = "a_b_alertAtGeofenceOut";

    private final static String ALERT_AT_AC_ON = "a_b_alertAtAcOn";

    private final static String ALERT_AT_AC_OFF = "a_b_alertAtAcOff";

    private final static String EMAIL_ID = "a_s_emailId";

    private final static String ALERT_BY_EMAIL = "a_b_alertByEmail";

    private final static String ALERT_BY_SMS = "a_b_alertBySms";

    private final static String MOBILE_NUMBER = "a_s_mobileNumber";

    private final static String OVERSPEED_LIMIT = "a_s_overSpeedLimit";

    private final static String GEOFENCE_NAME = "a_s_geofenceName";

    private final static String GEOFENCE_ID = "a_s_geofenceId";

    private final static String APIKEY_ID = "a_s_apiKeyId";

    private final static String REPORT_TYPE = "report_type";

    private final static String SAVE_LOGIN = "save_login";

    private final static String PASSWORD = "a_s_password";

    private static final String GCM_ID = "a_s_gcm";


    private static final String IS_GCM_ID_STORED_ON_SERVER = "IS_GCM_ID_STORED_ON_SERVER";

    /**
     * Opens the named file with MODE_MULTI_PROCESS, so a load can pick up changes another process
     * wrote to the same file.
     */
    private static SharedPreferences getPreferenceByName(Context context, String pref_name)
    {
        return context.getSharedPreferences(pref_name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * These literal strings are the keys actually used for the saved date range, including the
     * lowercase "todate"; renaming them would leave values already stored under the old keys
     * unread.
     */
    private final static String fromDate = "fromDate";

    private final static String toDate = "todate";

    /**
     * Public keys for the auto-refresh settings, stored in the APP_PREF file like the other
     * values.
     */
    public static final String AUTO_REFRESH_ENABLED = "auto_refresh_enabled";

    public static final String AUTO_REFRESH_SECOND = "auto_refresh_second";


    public static void saveAutoRefreshDataSecond(Context context, int second)
    {
        SharedPreferences pref = getPreferenceByName(context, APP_PREF);
        pref.edit().putInt(AUTO_REFRESH_SECOND, second).apply();
    }

    /**
     * Returns the saved refresh interval, or 10 when saveAutoRefreshDataSecond has never been
     * called.
     */
    public static int getAutoRefreshSecond(Context context)
    {
        SharedPreferences pref = getPreferenceByName(context, APP_PREF);
        return pref.getInt(AUTO_REFRESH_SECOND, 10);
    }

    public static void enableAutoRefreshData(Context context, boolean enable)
    {
        SharedPreferences pref = getPreferenceByName(context, APP_PREF);
        pref.edit().putBoolean(AUTO_REFRESH_ENABLED, enable).apply();
    }

    /**
     * Auto-refresh counts as off until enableAutoRefreshData stores true.
     */
    public static boolean isAutoRefreshEnabled(Context context)
    {
        SharedPreferences pref = getPreferenceByName(context, APP_PREF);
        return pref.getBoolean(AUTO_REFRESH_ENABLED, false);
    }

    /**
     * Returns the main preferences file; the string, long and boolean helpers below all write
     * through it.
     */
    public static SharedPreferences getAppPreference(Context context)
    {
        return getPreferenceByName(context, APP_PREF);
    }

    /**
     * Opens its own editor and ends with apply(), so a later getter sees the value at once while
     * the disk write happens in the background and its outcome is not reported.
     */
    public static void putString(Context context, String key, String val)
    {

        SharedPreferences preferences = getAppPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * val is a boxed Long, so passing null throws NullPointerException when it is unboxed for
     * Editor.putLong.
     */
    public static void putLong(Context context, String key, Long val)
    {
        SharedPreferences preferences = getAppPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean val)
    {
        SharedPreferences preferences = getAppPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static void saveAccountId(Context context, String accntId)
    {
        putString(context, ACCOUNT_ID, accntId);
    }

    /**
     * Returns null until saveAccountId has stored a value; the other String getters here also
     * return null for an unset key.
     */
    public static String getAccountId(Context context)
    {
        return getAppPreference(context).getString(ACCOUNT_ID, null);
    }

    public static void savePartnerId(Context context, String ptnrId)
    {

        putString(context, PARTNER_ID, ptnrId);
    }

    public static void saveGcmId(Context context, String gcmId)
    {
        putString(context, GCM_ID, gcmId);
    }

    public static String getGcmId(Context context)
    {
        return getAppPreference(context).getString(GCM_ID, null);
    }

    public static void saveReportType(Context context, String reportType)
    {
        putString(context, REPORT_TYPE, reportType);
    }

    public static String getReportType(Context context)
    {
        return getAppPreference(context).getString(REPORT_TYPE, null);
    }

    public static String getPartnerId(Context context)
    {
        return getAppPreference(context).getString(PARTNER_ID, null);
    }

    public static void saveUserId(Context context, String userId)
    {
        putString(context, USER_ID, userId);
    }

    public static void saveDeviceId(Context context, String deviceId)
    {
        putString(context, DEVICE_ID, deviceId);
    }

    public static String getDeviceId(Context context)
    {
        return getAppPreference(context).getString(DEVICE_ID, null);

    }

    public static void saveApiId(Context context, String apiId)
    {
        putString(context, APIKEY_ID, apiId);

    }

    public static String getApiId(Context context)
    {
        return getAppPreference(context).getString(APIKEY_ID, null);

    }

    public static String getUserId(Context context)
    {
        return getAppPreference(context).getString(USER_ID, null);
    }

    public static void saveAlertId(Context context, String alertId)
    {
        putString(context, ALERT_ID, alertId);
    }

    public static String getAlertId(Context context)
    {
        return getAppPreference(context).getString(ALERT_ID, null);
    }


    //from date
    public static void saveFromDate(Context context, Long dateMillis)
    {
        // Stored under the "fromDate" key rather than FROM_DATE; getFromDate reads the same key.
        putLong(context, fromDate, dateMillis);
    }

    //login
    public static void saveLogin(Context context, boolean isChecked)
    {
        // getLogin returns false until this has stored a value.
        putBoolean(context, SAVE_LOGIN, isChecked);
    }

    public static boolean getLogin(Context context)
    {
        return getAppPreference(context).getBoolean(SAVE_LOGIN, false);
    }

    public static Long getFromDate(Context context)
    {
        // Returns 0 when no from-date has been saved, so 0 means unset; the primitive long is
        // boxed into Long on return.
        return getAppPreference(context).getLong(fromDate, 0);
    }

    public static void saveToDate(Context context, Long dateMillis)
    {
        putLong(context, toDate, dateMillis);
    }

    public static Long getToDate(Context context)
    {
        // Same rule as getFromDate: 0 means no to-date has been saved under the "todate" key.
        return getAppPreference(context).getLong(toDate, 0);
    }

    //save password id
    public static void savePasswordId(Context context, String password)
    {
        putString(context, PASSWORD, password);
    }

    public static String getPasswordId(Context context)
    {
        return getAppPreference(context).getString(PASSWORD, null);
    }

    public static void setGcmIdStoredOnServer(Context context, boolean val)
    {
        // Flag read back by isGcmIdStoredOnServer, which defaults to false.
        putBoolean(context, IS_GCM_ID_STORED_ON_SERVER, val);
    }

    public static boolean isGcmIdStoredOnServer(Context context)
    {
        return getAppPreference(context).getBoolean(IS_GCM_ID_STORED_ON_SERVER, false);
    }

    /**
     * Suffixes appended to a vehicle id to form the per-vehicle coordinate keys.
     */
    public static final String LAT = "lat";
    public static final String LON = "lon";

    public static SharedPreferences getAppPreferences(Context context)
    {
        // Opens a second, separate preferences file that holds only per-vehicle coordinates; its
        // values cannot be read through getAppPreference, and the reverse also holds.
        return context.getSharedPreferences("heuristicpref", Context.MODE_MULTI_PROCESS);
    }

    public static void saveLatLon(Context context, String vehicleId, double lat, double lon)
    {
        SharedPreferences preferences = SharedPrefUtil.getAppPreferences(context);

        SharedPreferences.Editor edit = preferences.edit();
        // Both coordinates go through one editor and one apply(), so they are committed together;
        // each double is stored as text by String.valueOf, so 12.5 becomes "12.5".
        edit.putString(getLatKey(vehicleId), String.valueOf(lat))
            .putString(getLonKey(vehicleId), String.valueOf(lon))
            .apply();
    }

    private static String getLonKey(String vehicleId)
    {
        // Concatenates id and suffix, so vehicle id "V7" gives key "V7lon"; a null id gives
        // "nulllon".
        return vehicleId + LON;
    }

    private static String getLatKey(String vehicleId)
    {
        return vehicleId + LAT;
    }

    public static double getLat(Context context, String vehicleId)
    {
        SharedPreferences preferences = SharedPrefUtil.getAppPreferences(context);

        // A missing key yields "0", which parses to 0.0; stored text that is not a number makes
        // Double.valueOf throw NumberFormatException.
        String str = preferences.getString(getLatKey(vehicleId), "0");
        return Double.valueOf(str);
    }

    public static double getLon(Context context, String vehicleId)
    {
        SharedPreferences preferences = SharedPrefUtil.getAppPreferences(context);

        String str = preferences.getString(getLonKey(vehicleId), "0");

        return Double.valueOf(str);
    }
}
