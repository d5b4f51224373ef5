/*
 * Gathers static helpers for device identity, date text, input checks, SMS, address lookup and map
 * styling. Dates are read and written with the shared "yyyy-MM-dd HH:mm:ss" formats, so
 * getDisplayDate and convertDate round-trip to the second. Address lookup runs in stages:
 * getAddress uses the platform geocoder and falls back on I/O failure to getAddressLocal, a SOAP
 * call to ApiEndPoint. getAddressFromLatLon and getNewAddressFromLatLon return empty text unless
 * isUse is set, and then use the geocoder and a Google search. The status strings from HConstants
 * pick marker hues, pins and drawables.
 */
package sylavia.babycabs.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import sylavia.babycabs.core.R;
import sylavia.babycabs.core.googlesearch.GeocodeResponse;
import sylavia.babycabs.core.googlesearch.GoogleSearchAsync;
import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HUtils {
    /**
     * Set once in the static block with the same pattern as dateFormat, and used only by
     * createdDateStringToSave and dateObjFromString.
     */
    private static SimpleDateFormat fileCreatedDateShowFormator = null;
   static boolean isUse = false;// When true, addresses are looked up with the geocoder and Google search
    public static final int MAX_HISTORY_COUNT = 20;

    /**
     * Shared by convertDate, getDisplayDate and getStatusDrawable; it uses the default locale and
     * time zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        fileCreatedDateShowFormator = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns whatever TelephonyManager.getDeviceId gives, with no handling for a null result.
     */
    public static String getEMEINumber(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getDeviceId();
    }

    /**
     * Builds a UUID from three device values: the Android ID hash fills the high 64 bits, and the
     * low 64 bits combine the device-id hash shifted into the top half with the SIM-serial hash.
     */
    public static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing with an empty string turns a null value into the text "null", so hashCode
        // below never meets null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(
                androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }


    /**
     * Returns getLine1Number as is, which can be null or empty when the SIM does not store a
     * number.
     */
    public static String getSimPhoneNumber(Context ctx) {

        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = telephonyManager.getSimSerialNumber();
        if (simSerialNumber != null && simSerialNumber.equals("")) {

        }
        return telephonyManager.getLine1Number();

    }

    /**
     * Formats with the shared formatter; any exception is printed and the empty string is returned
     * in its place.
     */
    public static String createdDateStringToSave(Date creationDate) {

        String fileCreatedDateSaveString = "";

        try {
            fileCreatedDateSaveString = fileCreatedDateShowFormator
                    .format(creationDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileCreatedDateSaveString;
    }

    /**
     * Returns null when the text cannot be parsed, so callers must check. DateFormat.parse(String)
     * may stop before the end of the text, so trailing characters after a valid prefix are
     * ignored.
     */
    public static Date dateObjFromString(String dateString) {

        Date creationDate = null;

        try {
            creationDate = fileCreatedDateShowFormator.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return creationDate;

    }

    /**
     * Sends one plain SMS with no sent or delivery intents, so the caller learns nothing about
     * success.
     */
    public static void sendSMS(String number, String msg) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(number, null, msg, null, null);
    }

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        return pattern.matcher(email).matches();

    }

    /**
     * Rejects text made only of letters and otherwise accepts any 6 to 13 characters. For example,
     * "98765" fails as five long, "abcdefg" fails as all letters, "12-34a" passes, and the empty
     * string fails on length.
     */
    public static boolean isValidMobile(String phone) {
        boolean check;
        if (!Pattern.matches("[a-zA-Z]+", phone)) {
            if (phone.length() < 6 || phone.length() > 13) {
                check = false;

            } else {
                check = true;
            }
        } else {
            check = false;
        }
        return check;
    }

    public static String getAddress(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String address = "";
        try {
            // Only one result is requested; an empty list leaves the address empty.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses.size() != 0) {
                Address obj = addresses.get(0);

                for (int i = 0; i < 4; i++) {
                    if (obj.getAddressLine(i) != null) {
                        address = address + obj.getAddressLine(i);
                        if (i != 3)
                            address = address + ", ";
                    }
                }
            }
        } catch (IOException e) {
            // Only an IOException falls back to the SOAP lookup; other exceptions, such as invalid
            // coordinates, propagate to the caller.
            address = getAddressLocal(context, lat, lng);
        }


        return address;
    }

    public static JSONObject getLocationInfo(double lat, double lng) {

        // A blocking HTTP request, so this must be called off the main thread.
        HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // Protocol and I/O errors are swallowed, leaving whatever was read so far in the
            // builder.
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
            stream.close();
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Reached on every path, because the read errors are caught above.
        client.getConnectionManager().shutdown();

        // An empty or non-JSON body prints the parse error and returns an empty JSONObject instead
        // of null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * @param message String to log.
     */
    public static void log(final String message) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches Log.d.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.d("Heurocop", message);
    }

    /**
     * Does nothing.
     *
     * @param message ignored.
     */
    public static void logD(final String message) {
    }

    /**
     * Method to check internet connection.
     *
     * @param context
     * @return true if connected else false.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; having no active network gives
        // false.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    public static String getAddressFromLatLon(Context context, double lat, double lon) {
        // Returns empty text when the flag is off; otherwise it may return null when both lookups
        // find nothing.
        if(!isUse){
            return "";
        }
        String addressText = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(lat, lon, 1);
        } catch (IOException ioException) {
            //catch network or other I/O problems
            Log.e("Heurcop", "IO Exception in getFromLocation()");
            ioException.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
            // catch invalid latitude / longitude values
            Log.e("Heorcop", "" + illegalArgumentException.getLocalizedMessage());
            illegalArgumentException.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            //get first address
            Address address = addresses.get(0);
            //format the first line of address
            addressText =
                    String.format("%s, %s, %s", address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "", address.getLocality(), address.getCountryName());
        }

        // The format above always yields at least ", , ", so the search fallback runs only when
        // the geocoder produced no address or threw.
        if (TextUtils.isEmpty(addressText)) {
            GoogleSearchAsync search = new GoogleSearchAsync(null);
            GeocodeResponse geocodeResponse = search.searchByLatLng(lat + "," + lon);

            // The first formatted address is taken only when the response reports success and
            // holds at least one result.
            if (geocodeResponse.isSuccess() && geocodeResponse.getResults().size() > 0) {
                addressText = geocodeResponse.getResults().get(0).getFormattedAddress();
            }
        }
        return addressText;
    }

    /**
     * Maps status to a marker hue: empty gives blue, in motion green, dormant yellow, and stop or
     * any unknown value red; matching ignores case.
     */
    public static float getDrawableForDefaultMarker(String status) {
        float markerRes = 0.0f;
        if (TextUtils.isEmpty(status)) {
            markerRes = BitmapDescriptorFactory.HUE_BLUE;
        } else if (status.equalsIgnoreCase(HConstants.IN_MOTION)) {
            markerRes = BitmapDescriptorFactory.HUE_GREEN;
        } else if (status.equalsIgnoreCase(HConstants.DORMANT)) {
            markerRes = BitmapDescriptorFactory.HUE_YELLOW;
        } else if (status.equalsIgnoreCase(HConstants.STOP)) {
            markerRes = BitmapDescriptorFactory.HUE_RED;
        } else {
            markerRes = BitmapDescriptorFactory.HUE_RED;
        }
        return markerRes;
    }

    /**
     * Skips the platform geocoder and goes straight to the Google search by "lat,lon". It returns
     * empty text when the flag is off and null when the search finds nothing.
     */
    public static String getNewAddressFromLatLon(Context context, double lat, double lon) {
        if(!isUse){
            return "";
        }
        String addressText = null;


        GoogleSearchAsync search = new GoogleSearchAsync(null);
        GeocodeResponse geocodeResponse = search.searchByLatLng(lat + "," + lon);

        if (geocodeResponse.isSuccess() && geocodeResponse.getResults().size() > 0) {
            addressText = geocodeResponse.getResults().get(0).getFormattedAddress();
        }

        return addressText;
    }


    public static Drawable getStatusDrawable(Context context, String status, String locationTime) {
        Date date=null;
        try {
            // A null or unparseable time leaves date null, which skips the age check and goes
            // straight to the status colours.
            date = dateFormat.parse(locationTime);
        } catch (Exception e) {
        }
        if (date != null) {

        Date now = new Date();

        // Get msec from each, and subtract.
        long diff = now.getTime() - date.getTime();
        // toHours truncates, so a fix 59 minutes old gives 0 and keeps its status colour, while 60
        // minutes gives 1 and shows blue. A future time gives a negative difference and also keeps
        // the status colour.
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            if (diffHours >= 1) {
                return context.getResources().getDrawable(R.drawable.ic_blue);
            }
        }

            // Among recent or undated fixes, in motion is green, dormant yellow, stop red, and
            // empty or unknown status blue.
            if (TextUtils.isEmpty(status)) {
                return context.getResources().getDrawable(R.drawable.ic_blue);
            } else if (status.equalsIgnoreCase(HConstants.IN_MOTION)) {
                return context.getResources().getDrawable(R.drawable.ic_green);
            } else if (status.equalsIgnoreCase(HConstants.DORMANT)) {
                return context.getResources().getDrawable(R.drawable.ic_yellow);
            } else if (status.equalsIgnoreCase(HConstants.STOP)) {
                return context.getResources().getDrawable(R.drawable.ic_red);
            } else {
                return context.getResources().getDrawable(R.drawable.ic_blue);
            }

    }

    public static int getDrawableForMarker(String status, String speed) {
        int markerRes;
        // Empty, stop and unknown statuses give the red pin, and dormant gives orange.
        if (TextUtils.isEmpty(status)) {
            markerRes = R.drawable.ic_map_pin_red;
        } else if (status.equalsIgnoreCase(HConstants.IN_MOTION)) {

            try {
                // Speeds above 1 up to 10 give pink, and above 10 up to 30 give yellow. For
                // example, 10 is pink and 10.5 yellow, while 1, values above 30, and null or
                // unparseable speed fall through to green.
                float speedValue = Float.valueOf(speed);
                if (1 < speedValue && speedValue <= 10) {
                    return R.drawable.ic_map_pin_pink;
                } else if (10 < speedValue && speedValue <= 30) {
                    return R.drawable.ic_map_pin_yellow;
                }
            } catch (Exception e) {
            }
            markerRes = R.drawable.ic_map_pin_green;

        } else if (status.equalsIgnoreCase(HConstants.DORMANT)) {
            markerRes = R.drawable.ic_map_pin_orange;
        } else if (status.equalsIgnoreCase(HConstants.STOP)) {
            markerRes = R.drawable.ic_map_pin_red;
        } else {
            markerRes = R.drawable.ic_map_pin_red;
        }
        return markerRes;
    }


    /**
     * Returns true only when Play Services are available. Otherwise it shows the recoverable-error
     * dialog with request code 9000 or logs that the device is unsupported, and returns false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            } else {
                LogUtil.e("HeuroCop", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Returns epoch milliseconds, or 0 for null or unparseable text, so 0 also serves as the
     * failure value.
     */
    public static long convertDate(String strdate) {
        Date date = null;
        long time = 0;
        try {
            date = dateFormat.parse(strdate);
            time = date.getTime();
        } catch (ParseException exception) {
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Formats in the default time zone and drops milliseconds, so convertDate of the result gives
     * the input truncated to the whole second.
     */
    public static String getDisplayDate(long value) {
        Date date = new Date(value);
        return dateFormat.format(date);
    }
    /**
     * Matches alertType exactly and case-sensitively against AC, SOS, OVERSPEED, FUEL, IGNITION
     * and GEOFENCE; the result depends only on that type. Unknown types give null, and a null type
     * throws.
     */
    public static Drawable getAlertDrawable(Context context, String alertType,boolean isAlert) {
        Drawable drawable = null;
        if (alertType.contentEquals("AC")) {
            if (isAlert) {
                drawable = context.getResources().getDrawable(R.drawable.ac);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ac);
            }
        }

        if (alertType.contentEquals("SOS")) {
            if (isAlert) {
                drawable = context.getResources().getDrawable(R.drawable.sos);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.sos);
            }
        }
        if (alertType.contentEquals("OVERSPEED")) {
            if (isAlert) {
                drawable = context.getResources().getDrawable(R.drawable.overspeed);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.overspeed);
            }
        }
        if (alertType.contentEquals("FUEL")) {
            if (isAlert) {
                drawable = context.getResources().getDrawable(R.drawable.fuel);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.fuel);
            }
        }
        if (alertType.contentEquals("IGNITION")) {
            if (isAlert) {
                drawable = context.getResources().getDrawable(R.drawable.ignition);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.ignition);
            }
        }

        if (alertType.contentEquals("GEOFENCE")) {
            if (isAlert) {
                drawable = context.getResources().getDrawable(R.drawable.geo);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.geo);
            }
        }

        return drawable;
    }

    public static boolean getAnyAlertMode(int email, int sms, int gcm) {
        // Only the value 1 counts as on, so a flag of 2 is treated the same as 0.
        return (email==1 || sms==1 || gcm==1);
    }

    public static boolean getAnyAlertStatus(int in, int out) {
        // True when either the in flag or the out flag equals exactly 1.
        return (in==1 || out==1);
    }


    /*** Fetch Address from the reverse geocoding web service ***/
    public static String getAddressLocal(Context context, double lat, double lon) {

        // The result is one of five things: a fixed no-internet message, the server's address when
        // m_s_result is "success", null when m_s_result has any other value, the server's error
        // text when m_s_result is null or absent, or "FAIL: " plus the exception message.
        String address = null;
            if (!isConnectedToInternet(context)) {
                address = "No Internet Please try again.";
            } else {
                // The request carries the coordinates as decimal strings and the API id read from
                // shared preferences.
                SoapObject request = SoapPacketBuilder.WS_ReverseGeocodingSoapMsg(String.valueOf(lat), String.valueOf(lon), SharedPrefUtil.getApiId(context));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 serialise the request in the form ASP.NET services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(ApiEndPoint.URL_HURO);
                try {
                    // The SOAP action is the namespace followed by the request's method name; the
                    // call blocks until the server replies.
                    androidHttpTransport.call(ApiEndPoint.NAMESPACE + request.getName(), envelope);
                    // A response that is not a primitive fails the cast and ends in the catch
                    // below, as does invalid JSON text.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    String responseText = response.toString();
                    JSONObject jsonObj = new JSONObject(responseText);
                    if (!jsonObj.isNull("m_s_result")) {
                        String result = jsonObj.getString("m_s_result");
                        if (result.equals("success"))
                        {
                            address = jsonObj.getString("m_o_dataForClient");
                        }
                    }
                    else{
                        address = jsonObj.getString("m_s_errorMessage");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    address = "FAIL: " + e.getLocalizedMessage();
                }
            }
        return address;
    }

}
