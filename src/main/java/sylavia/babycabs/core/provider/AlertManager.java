/*
 * Copies vehicle data from server JSON into a ContentProvider and fetches a vehicle's last
 * location over SOAP. updateOrInsertFromHome and updateFromMap each build a ContentValues row, try
 * an update keyed on the device id, and insert only when no row matched. loadLocationFromServer
 * builds a request from ids held in SharedPrefUtil and calls the web service. It then parses the
 * JSON text inside the SOAP reply, stores the coordinates in the static lat and lon fields, and
 * hands the location object and the caller's cursor to VehicleManager.updateFromMap. updateFromMap
 * and loadLocationFromServer are static synchronized, so they share the class lock.
 */
package sylavia.babycabs.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.utils.HUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlertManager
{


    public static List<Double> myListLat;

    public static List<Double> myListLon;
    Context mContext;


    static public List<LatLng> record;
    /**
     * Hold the coordinates from the most recent SUCCESS reply in loadLocationFromServer; they keep
     * their earlier values when a reply reports anything else.
     */
    public static   double lat;
    public static   double lon;


    /**
     * Upserts one vehicle's alert settings into the VehicleAlerts table, keyed by DeviceID. Only
     * keys that are present and non-null in the JSON are copied, so an update leaves the columns
     * of absent keys unchanged. Throws IllegalArgumentException when DeviceID is missing or null.
     */
    public static void updateOrInsertFromHome(Context context, JSONObject jsonVObj) throws Exception
    {
        ContentValues cv = new ContentValues();

        if (jsonVObj.isNull("DeviceID"))
        {
            throw new IllegalArgumentException("Device ID does not exist!");
        }

        cv.put("alert_vehicle_id", jsonVObj.getString("DeviceID"));

        // Each optional key is copied only when present and non-null; getString turns booleans and
        // numbers into text, so true is stored as "true" and 80 as "80".
        if (!jsonVObj.isNull("EmailID"))
        {
            cv.put("emailid", jsonVObj.isNull("EmailID") ? "" : jsonVObj.getString("EmailID"));
        }

        if (!jsonVObj.isNull("MobileNumbers"))
        {
            cv.put("sms_numbers", jsonVObj.isNull("MobileNumbers") ? "" : jsonVObj.getString("MobileNumbers"));
        }

        if (!jsonVObj.isNull("AlertBySMS"))
        {
            cv.put("by_sms", jsonVObj.isNull("AlertBySMS") ? "" : jsonVObj.getString("AlertBySMS"));
        }

        if (!jsonVObj.isNull("AlertByEmail"))
        {
            cv.put("by_email", jsonVObj.isNull("AlertByEmail") ? "" : jsonVObj.getString("AlertByEmail"));
        }

        if (!jsonVObj.isNull("AlertByGcm"))
        {
            cv.put("by_gcm", jsonVObj.isNull("AlertByGcm") ? "" : jsonVObj.getString("AlertByGcm"));
        }

        if (!jsonVObj.isNull("AlertAtAcOff"))
        {
            cv.put("AlertAtAcOff", jsonVObj.isNull("AlertAtAcOff") ? "" : jsonVObj.getString("AlertAtAcOff"));
        }

        if (!jsonVObj.isNull("AlertAtGeofenceIn"))
        {
            cv.put("AlertAtGeofenceIn", jsonVObj.isNull("AlertAtGeofenceIn") ? "" : jsonVObj.getString("AlertAtGeofenceIn"));
        }

        if (!jsonVObj.isNull("AlertAtGeofenceOut"))
        {
            cv.put("AlertAtGeofenceOut", jsonVObj.isNull("AlertAtGeofenceOut") ? "" : jsonVObj.getString("AlertAtGeofenceOut"));
        }

        if (!jsonVObj.isNull("AlertAtIgnitionOn"))
        {
            cv.put("AlertAtIgnitionOn", jsonVObj.isNull("AlertAtIgnitionOn") ? "" : jsonVObj.getString("AlertAtIgnitionOn"));
        }

        if (!jsonVObj.isNull("AlertAtIgnitionOff"))
        {
            cv.put("AlertAtIgnitionOff", jsonVObj.isNull("AlertAtIgnitionOff") ? "" : jsonVObj.getString("AlertAtIgnitionOff"));
        }

        if (!jsonVObj.isNull("AlertOnFuelRefilling"))
        {
            cv.put("AlertOnFuelRefilling", jsonVObj.isNull("AlertOnFuelRefilling") ? "" : jsonVObj.getString("AlertOnFuelRefilling"));
        }

        if (!jsonVObj.isNull("AlertOnFuelWithdraw"))
        {
            cv.put("AlertOnFuelWithdraw", jsonVObj.isNull("AlertOnFuelWithdraw") ? "" : jsonVObj.getString("AlertOnFuelWithdraw"));
        }


        if (!jsonVObj.isNull("AlertAtOverSpeed"))
        {
            cv.put("AlertAtOverSpeed", jsonVObj.isNull("AlertAtOverSpeed") ? "" : jsonVObj.getString("AlertAtOverSpeed"));
        }

        if (!jsonVObj.isNull("AlertAtSos"))
        {
            cv.put("AlertAtSos", jsonVObj.isNull("AlertAtSos") ? "" : jsonVObj.getString("AlertAtSos"));
        }

        if (!jsonVObj.isNull("OverSpeedValue"))
        {
            cv.put("OverSpeedValue", jsonVObj.isNull("OverSpeedValue") ? "" : jsonVObj.getString("OverSpeedValue"));
        }

        if (!jsonVObj.isNull("GeofenceId"))
        {
            cv.put("GeofenceId", jsonVObj.isNull("GeofenceId") ? "" : jsonVObj.getString("GeofenceId"));
        }

        // Tries an update first; the selection matches rows whose alert_vehicle_id equals the
        // DeviceID already placed in cv.
        int update = context.getContentResolver().update(
                HpContract.VehicleAlerts.CONTENT_URI,
                cv,
                "alert_vehicle_id = ?",
                new String[]{cv.getAsString("alert_vehicle_id")}
        );

        // Zero updated rows means the vehicle has no alert row yet, so the same values are
        // inserted; the new row holds only the columns whose keys appeared in the JSON.
        if (update == 0)
        {
            context.getContentResolver().insert(HpContract.VehicleAlerts.CONTENT_URI, cv);
        }
    }


    /**
     * Upserts a vehicle's live status into the Vehicle table from a location JSON object. The
     * cursor supplies name, emei, device_type and device_sim_phone_num for a new row, so it must
     * already point at a valid row. Throws IllegalArgumentException when deviceID is missing.
     */
    public static synchronized void updateFromMap(Context context, JSONObject jsonVObj, Cursor cursor) throws Exception
    {



        // Missing coordinates become 0, and an exact 0 in either one skips the address lookup and
        // leaves address empty.
        double latitude = jsonVObj.isNull("latitude") ? 0D : jsonVObj.getDouble("latitude");
        double longitude = jsonVObj.isNull("longitude") ? 0D : jsonVObj.getDouble("longitude");
        String address = "";
        if (latitude != 0D && longitude != 0D)
        {
            // The address from HUtils.getAddress is preferred; the server's Address field is used
            // only when that result is null or empty.
            String addressText = HUtils.getAddress(context, latitude, longitude);

            if (!TextUtils.isEmpty(addressText))
            {
                address = addressText;
            } else if (!jsonVObj.isNull("Address"))
            {
                // Fall back to the address sent by the server
                address = jsonVObj.getString("Address");
            }
        }
        ContentValues cv = new ContentValues();
        if (jsonVObj.isNull("deviceID"))
        {
            throw new IllegalArgumentException("Device IMEI does not exist!");
        }

        cv.put("emei", jsonVObj.isNull("deviceID") ? "" : jsonVObj.getString("deviceID"));
        // last_date falls back to the current time in milliseconds when dateTime is absent;
        // otherwise HUtils.convertDate turns the server string into the stored value.
        cv.put("last_date", jsonVObj.isNull("dateTime") ? System.currentTimeMillis() : HUtils.convertDate(jsonVObj.getString("dateTime")));
        cv.put("latitude", jsonVObj.isNull("latitude") ? 0D : jsonVObj.getDouble("latitude"));
        cv.put("longitude", jsonVObj.isNull("longitude") ? 0D : jsonVObj.getDouble("longitude"));
        cv.put("status", jsonVObj.isNull("status") ? "" : jsonVObj.getString("status"));
        cv.put("speed", jsonVObj.isNull("speed") ? 0D : jsonVObj.getDouble("speed"));
        cv.put("address", address);
        cv.put("description", jsonVObj.isNull("description") ? "" : jsonVObj.getString("description"));
        // optString gives "" for a missing key, and optDouble gives NaN when distanceTravel is
        // missing or not numeric.
        cv.put("idle_time", jsonVObj.optString("IdlingTime"));
        cv.put("ignition", jsonVObj.optString("Ignition"));
        cv.put("charging", jsonVObj.optString("charging"));
        cv.put("distance_travel", jsonVObj.optDouble("distanceTravel"));


        // Matches only a row with this emei whose last_date equals the new one or is 0. For
        // example, a stored last_date of 0 is overwritten by the first fix, while a stored 1000
        // against a new 2000 matches nothing and leads to an insert below.
        int update = context.getContentResolver().update(
                HpContract.Vehicle.CONTENT_URI,
                cv,
                "emei = ? AND ( " +
                        "last_date = ? OR last_date is 0 )",
                new String[]{
                        cv.getAsString("emei"),
                        cv.getAsString("last_date")
                }
        );


        // When no row matched, the identity columns come from the cursor, and its emei replaces
        // the JSON deviceID before the new row is inserted.
        if (update == 0)
        {

            cv.put("name", cursor.getString(cursor.getColumnIndex("name")));
            cv.put("emei", cursor.getString(cursor.getColumnIndex("emei")));
            cv.put("device_type", cursor.getString(cursor.getColumnIndex("device_type")));
            cv.put("device_sim_phone_num", cursor.getString(cursor.getColumnIndex("device_sim_phone_num")));
            context.getContentResolver().insert(HpContract.Vehicle.CONTENT_URI, cv);
        }
    }


    /**
     * Deletes every Vehicle row whose emei differs from the given value; SQL IS NOT also matches
     * rows whose emei is NULL, so those are deleted too.
     */
    public static void deleteNotIn(Context context, String emei)
    {

        context.getContentResolver().delete(
                HpContract.Vehicle.CONTENT_URI,
                "emei IS NOT ?",
                new String[]{emei}
        );
    }

    /**
     * Returns "SUCCESS" after a fetch and store, the server's errorMessage when result holds any
     * other value, and "FAIL" on any exception, such as a network, cast or JSON error. The cursor
     * is passed unchanged to VehicleManager.updateFromMap.
     */
    public static synchronized String loadLocationFromServer(Context context, Cursor cursor)
    {

        String status = "FAIL";
        cursor.getString(cursor.getColumnIndex("emei"));
        SoapObject requestObj = SoapPacketBuilder.WS_GetLastLocationSoapMsg(
                SharedPrefUtil.getAccountId(context),
                SharedPrefUtil.getDeviceId(context),
                SharedPrefUtil.getPartnerId(context),
                SharedPrefUtil.getApiId(context)
        );
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet mode makes ksoap2 format the request in the way ASP.NET .asmx services read it.
        env.dotNet = true;
        env.setOutputSoapObject(requestObj);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracking.example/MobileService.asmx");
        try
        {
            Log.d("Action:", "http://tempuri.org/" + requestObj.getName());
            // The SOAPAction is the tempuri.org namespace followed by the operation name taken
            // from requestObj.
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), env);
            // The reply body is a single primitive whose text is itself JSON with result,
            // errorMessage and location keys; a reply that is not a primitive fails the cast and
            // goes to the catch block.
            SoapPrimitive response = (SoapPrimitive) env.getResponse();
            String responseText = response.toString();
            Log.d("repsnce", "" + responseText);
            JSONObject jsonResponse = new JSONObject(responseText);
            // A reply without a result key skips this block and still reports SUCCESS below.
            if (!jsonResponse.isNull("result"))
            {
                status = jsonResponse.getString("result");
                if (status.equals("SUCCESS"))
                {
                    JSONObject jsonObject = jsonResponse.getJSONObject("location");
                     // Written to the shared static fields before the Vehicle table is updated, so
                     // they change even if the later update throws.
                     lat = jsonObject.getDouble("latitude");
                     lon = jsonObject.getDouble("longitude");
                    jsonObject.getString("dateTime");
                    jsonObject.getString("DisplayName");
                    VehicleManager.updateFromMap(context, jsonObject, cursor);
                } else
                {
                    return jsonResponse.getString("errorMessage");
                }
            }
            // Reached only when result was missing or equal to SUCCESS, because any other value
            // has already returned the error message.
            status = "SUCCESS";

        } catch (Exception e)
        {
            status = "FAIL";
            e.printStackTrace();
        }
        return status;
    }
}
