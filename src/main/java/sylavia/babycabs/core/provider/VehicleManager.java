/*
 * Keeps a local content-provider copy of tracked vehicles, their reports and their alert settings
 * in step with a SOAP web service whose replies carry JSON text. Each network method builds a
 * request through SoapPacketBuilder, sends it with ksoap2, and checks the reply's m_s_result
 * field. It then hands each JSON record in m_o_dataForClient to a writer method. Every writer
 * follows the same upsert pattern: it copies the JSON fields that are present into ContentValues,
 * runs an update keyed on one column, and inserts only when no row matched. Shared state lives in
 * static fields: the coordinates from the last location fetch and the current window of a
 * detail-report download.
 */
package sylavia.babycabs.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import sylavia.babycabs.core.http.SoapPacketBuilder;
import sylavia.babycabs.core.preferences.SharedPrefUtil;
import sylavia.babycabs.core.utils.HUtils;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * All methods are static and the constructor does nothing, so creating an instance gives nothing
 * beyond calling the static methods directly.
 */
public class VehicleManager {

    Context mContext;

    public static List<Double> myListLat;
    public static List<Double> myListLon;

    public static List<LatLng> record;

    /**
     * Set by loadLocationFromServer from the server reply before the database write. A call that
     * fails before that point leaves the previous values in place.
     */
    public static double lat, lon;

    /**
     * The current window of DetailReportStreming as yyyy-MM-dd HH:mm:ss text. Both are rewritten
     * on every loop pass, so after the call they hold the last window.
     */
    public static String  strFromDate , strToDate;
    /**
     * Length in minutes of each detail-report window. It is static and not final, so changing it
     * affects every later DetailReportStreming call from any caller.
     */
    public static int sampleTime = 10 ;
    /**
     * Calendar and Date forms of the same window bounds. calToDate is advanced in place on each
     * pass, and calFromDate is then pointed at that same Calendar object.
     */
    public static Calendar calFromDate, calToDate;
    public static Date    dateFromDate, dateToDate;

    public VehicleManager() {

    }

    /**
     * Upserts a vehicle row that holds only its device id, stored in column emei. The update
     * rewrites emei with the same value, so it changes nothing visible, but its count shows
     * whether a row exists. A count of 0 leads to the insert. It throws IllegalArgumentException
     * when m_s_deviceId is missing or null, before the database is touched.
     */
    public static void ParseLogin(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_deviceId")) {
            values.put("emei", jsonVObj.getString("m_s_deviceId"));
        }
        else {
            throw new IllegalArgumentException("Device ID does not exist!");
        }
        // First we update -if that fails then insert
        int count = context.getContentResolver().update(
                HpContract.Vehicle.CONTENT_URI,
                values,
                "emei = ?",
                new String[]{values.getAsString("emei")});

        // A count of 0 means no row with this emei exists yet.
        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.Vehicle.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Upserts a vehicle's summary, keyed on m_s_deviceId in the same way as ParseLogin. Only keys
     * that are present and non-null are copied, so an update leaves the columns for absent keys
     * untouched. The one exception is device_sim_phone_num, which is always written, as an empty
     * string when simPhoneNumber is absent.
     */
    public static void updateOrInsertFromHome(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_deviceId")) {
            values.put("emei", jsonVObj.getString("m_s_deviceId"));
        } else {
            throw new IllegalArgumentException("Device ID does not exist!");
        }
        // m_s_vehicleNumber fills both the name and description columns.
        if (!jsonVObj.isNull("m_s_vehicleNumber")) {
            values.put("name", jsonVObj.isNull("m_s_vehicleNumber") ? "" : jsonVObj.getString("m_s_vehicleNumber"));
        }
        if (!jsonVObj.isNull("m_s_vehicleNumber")) {
            values.put("description", jsonVObj.isNull("m_s_vehicleNumber") ? "" : jsonVObj.getString("m_s_vehicleNumber"));
        }
        // Latitude and longitude are stored as their JSON text here, whereas updateFromMap stores
        // them as doubles.
        if (!jsonVObj.isNull("m_s_latitude")) {
            values.put("latitude", jsonVObj.isNull("m_s_latitude") ? "" : jsonVObj.getString("m_s_latitude"));
        }
        if (!jsonVObj.isNull("m_s_longitude")) {
            values.put("longitude", jsonVObj.isNull("m_s_longitude") ? "" : jsonVObj.getString("m_s_longitude"));
        }

        values.put("device_sim_phone_num", jsonVObj.isNull("simPhoneNumber") ? "" : jsonVObj.getString("simPhoneNumber"));
        // The address is only touched when the reply has m_s_address and both coordinates are
        // nonzero. The geocoded text from HUtils.getAddress is put first, and the reply's own
        // m_s_address then replaces it under the same key, so the stored value is the server's
        // address. With either coordinate at 0, no address is written at all.
        if (!jsonVObj.isNull("m_s_address")) {
            // A missing coordinate counts as 0, which the check below treats as having no
            // position.
            double latitude = (jsonVObj.isNull("m_s_latitude")) ? 0  : jsonVObj.getDouble("m_s_latitude");
            double longitude = (jsonVObj.isNull("m_s_longitude")) ? 0 : jsonVObj.getDouble("m_s_longitude");
            if (latitude != 0 && longitude != 0) {
                String addressTxt = HUtils.getAddress(context,latitude, longitude);
                if (!addressTxt.equals("")) {
                    values.put("address", addressTxt);
                }
                if (!jsonVObj.isNull("m_s_address")) {
                    values.put("address", jsonVObj.isNull("m_s_address") ? "" : jsonVObj.getString("m_s_address"));
                }
            }

        }
        if (!jsonVObj.isNull("m_s_status")) {
            values.put("status", jsonVObj.isNull("m_s_status") ? "" : jsonVObj.getString("m_s_status"));
        }
        // m_s_timestamp goes into last_date, the column that updateFromMap later matches on.
        if (!jsonVObj.isNull("m_s_timestamp")) {
            values.put("last_date", jsonVObj.isNull("m_s_timestamp") ? "" : jsonVObj.getString("m_s_timestamp"));
        }
        // First we update -if that fails then insert
        int count = context.getContentResolver().update(
                HpContract.Vehicle.CONTENT_URI,
                values,
                "emei = ?",
                new String[]{values.getAsString("emei")});

        // No row has this emei, so a new one is created with whatever fields were collected above.
        if (count == 0) {
            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.Vehicle.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Writes one location record for the vehicle under dbCur, which must be positioned on a row
     * with emei and name columns. The method is synchronized on the class, so it never runs
     * alongside loadLocationFromServer, which calls it while already holding that same lock.
     * Example: if the stored row has last_date T1, a reply with timestamp T1 updates that row in
     * place. A reply with timestamp T2 matches nothing, so a new row is inserted, building up a
     * history of positions.
     */
    public static synchronized void updateFromMap(Context context, JSONObject vehicleLoc,Cursor dbCur) throws Exception {
        double latitude = (vehicleLoc.isNull("m_s_latitude")) ? 0  : vehicleLoc.getDouble("m_s_latitude");
        double longitude = (vehicleLoc.isNull("m_s_longitude")) ? 0 : vehicleLoc.getDouble("m_s_longitude");
        String  strAddress = "";
        // The address lookup runs only when both coordinates are nonzero. Otherwise strAddress
        // stays empty, and the put below overwrites any stored address with it.
        if (latitude != 0 && longitude != 0 ) {
            String result = HUtils.getAddress(context,latitude,longitude);
            // A geocoded result wins. The reply's Address key is only a fallback when geocoding
            // yields null or an empty string, both of which TextUtils.isEmpty catches.
            if (!TextUtils.isEmpty(result)) {
                strAddress = result;
            }
            else if (!vehicleLoc.isNull("Address")) {
                strAddress = vehicleLoc.getString("Address");
            }
        }

        ContentValues values = new ContentValues();
        // emei comes from the cursor, not from the reply, so the JSON need not carry the device
        // id.
        values.put("emei", dbCur.getString(dbCur.getColumnIndex("emei")));
        // last_date is only set when the reply has a timestamp. It is also the second selection
        // argument of the update below.
        if (!vehicleLoc.isNull("m_s_timestamp")) {
            values.put("last_date",
                    vehicleLoc.isNull("m_s_timestamp") ? "" : vehicleLoc.getString("m_s_timestamp")
            );
        }
        // Missing coordinates and speed are stored as 0, the same value the address step treats as
        // no position.
        values.put("latitude",
                (vehicleLoc.isNull("m_s_latitude")) ? 0 : vehicleLoc.getDouble("m_s_latitude")
        );
        values.put("longitude",
                (vehicleLoc.isNull("m_s_longitude")) ? 0 : vehicleLoc.getDouble("m_s_longitude")
        );
        values.put("status",
                (vehicleLoc.isNull("m_s_status")) ? "" : vehicleLoc.getString("m_s_status")
        );
        values.put("speed",
                (vehicleLoc.isNull("m_s_speed")) ? 0 : vehicleLoc.getDouble("m_s_speed")
        );
        // Always written, so a position without a resolvable address clears any previous address
        // to an empty string.
        values.put("address", strAddress);

        // description takes m_s_displayName here, while updateOrInsertFromHome fills it from
        // m_s_vehicleNumber; whichever runs last wins.
        values.put("description",
                (vehicleLoc.isNull("m_s_displayName")) ? "" : vehicleLoc.getString("m_s_displayName")
        );

        values.put("ac",
                (vehicleLoc.isNull("m_s_ac")) ? "" : vehicleLoc.getString("m_s_ac")
        );
        values.put("idle_time",
                (vehicleLoc.isNull("m_s_totalIdling")) ? "" : vehicleLoc.getString("m_s_totalIdling")
        );

        values.put("stop_time",
                (vehicleLoc.isNull("m_s_totalStop")) ? "" : vehicleLoc.getString("m_s_totalStop")
        );
        values.put("ignition",
                (vehicleLoc.isNull("m_s_ignition")) ? "" : vehicleLoc.getString("m_s_ignition")
        );

        values.put("fuel",
                (vehicleLoc.isNull("m_s_fuel")) ? "" : vehicleLoc.getString("m_s_fuel")
        );

        values.put("distance_travel",
                (vehicleLoc.isNull("m_s_totalDistance")) ? "" : vehicleLoc.getString("m_s_totalDistance")
        );

        // First we update -if that fails then insert location data
        int count = context.getContentResolver().update(
                HpContract.Vehicle.CONTENT_URI,
                values,
                "emei = ? AND ( last_date = ? OR last_date is 0 )",
                new String[]{values.getAsString("emei"), values.getAsString("last_date")});

        // No row with this emei had the same last_date or a last_date of 0, so this record is
        // added as a new row. name is copied from the cursor so the new row carries the vehicle's
        // label.
        if (count == 0) {
            // this is history record for single vehicle, make sure we insert the vehicle name and emei
            values.put("name",
                    dbCur.getString(dbCur.getColumnIndex("name"))
            );
            values.put("emei",
                    dbCur.getString(dbCur.getColumnIndex("emei"))
            );
            // Finally, insert location data into the database.
            context.getContentResolver().insert(
                    HpContract.Vehicle.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Deletes every vehicle row whose emei differs from the given one, leaving only the rows for
     * that device.
     */
    public static void deleteNotIn(Context context, String emei) {
        context.getContentResolver().delete(
                HpContract.Vehicle.CONTENT_URI,
                "emei IS NOT ?",
                new String[]{emei});
    }
    /**
     * Fetches the last known position of the vehicle under dbCur and stores it through
     * updateFromMap. It returns "success" when the call goes through, including when the reply has
     * no m_s_result, in which case nothing is stored. It returns the server's m_s_errorMessage
     * when m_s_result is anything other than success. It returns "FAIL" when any step throws,
     * including a network error, a non-JSON reply or a failed database write. The account, partner
     * and API ids are read from SharedPrefUtil for the given context.
     */
    public static synchronized String loadLocationFromServer(Context ctx, Cursor dbCur) {
        String emei = dbCur.getString(dbCur.getColumnIndex("emei"));
        String res;
        SoapObject requestObj = SoapPacketBuilder.WS_GetLastLocationSoapMsg(
                SharedPrefUtil.getAccountId(ctx),
                emei,
                SharedPrefUtil.getPartnerId(ctx),
                SharedPrefUtil.getApiId(ctx)
        );

        // SOAP 1.1 envelope with the dotNet flag set, which makes ksoap2 use the encoding that
        // .NET web services expect. The report methods set up their envelopes the same way.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(requestObj);

        // A new transport is created for each call; nothing is reused between requests.
        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

        try
        {
            //this is the actual part that will call the webservice
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            // The SOAP result is a primitive whose text is a JSON object. A reply of any other
            // type fails the cast and ends in FAIL.
            String responseText = response.toString();

            JSONObject jsonObj = new JSONObject(responseText);
            if (!jsonObj.isNull("m_s_result")) {
                // Any value other than exactly success returns the server's error text to the
                // caller. If m_s_errorMessage is missing, getString throws, the catch runs, and
                // the method returns FAIL.
                if (!jsonObj.getString("m_s_result").equals("success")) {
                    return jsonObj.getString("m_s_errorMessage");
                }

                JSONObject vehicleLoc = jsonObj.getJSONObject("m_o_dataForClient");
                // The static lat and lon are set before the database write, so they reflect this
                // reply even if updateFromMap then throws.
                lat = vehicleLoc.getDouble("m_s_latitude");
                lon = vehicleLoc.getDouble("m_s_longitude");

                VehicleManager.updateFromMap(ctx, vehicleLoc, dbCur);
            }
            // Also reached when the reply lacks m_s_result, which skips the database write
            // entirely.
            res = "success";
        } catch (Exception e) {
            e.printStackTrace();
            res = "FAIL";
        }
        return res;
    }

    /**
     * Downloads the detailed report between strStart and strEnd in consecutive windows of
     * sampleTime minutes and stores each returned row with updateDetailReportDatabase. Both
     * strings must match yyyy-MM-dd HH:mm:ss, or parse throws before any request is sent. Example
     * with sampleTime 10 and a 25-minute span: the windows are 0–10, 10–20 and 20–30, so the last
     * request reaches 5 minutes past strEnd. If strStart is equal to or after strEnd, no request
     * is sent.
     */
    public static void DetailReportStreming(Context context, String AccountID, String DeviceID,
                                            String PartnerID, String strStart, String strEnd,
                                            boolean showOnLocal, boolean showOnEmail, String emailId,
                                            String apikey) throws Exception {
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date endDate=  curFormater.parse(strEnd);

        // The window start and end both begin at strStart. Each pass then moves the end forward by
        // sampleTime before building the request.
        strFromDate = strStart;
        dateFromDate  = curFormater.parse(strFromDate);
        calFromDate  = Calendar.getInstance();
        calFromDate.setTime(dateFromDate);
        strToDate = strStart;
        dateToDate  = curFormater.parse(strToDate);
        calToDate  = Calendar.getInstance();
        calToDate.setTime(dateToDate);


        // Request the report in windows of sampleTime minutes
        while (dateFromDate.before(endDate)) {

            // calToDate is advanced in place, so after the first pass calFromDate refers to this
            // same Calendar. Only the Date and String copies keep the old start.
            calToDate.add(Calendar.MINUTE, sampleTime);
            dateToDate = calToDate.getTime();
            strToDate = curFormater.format(dateToDate);

            SoapObject requestObj =  SoapPacketBuilder.WS_GetDetailedReportSoapMsg(
                    AccountID,
                    DeviceID,
                    PartnerID,
                    strFromDate,
                    strToDate
            );

            // reportBy receives the showOnLocal, showOnEmail, emailId and apikey arguments, and
            // the object it returns replaces the request that is sent.
            requestObj = SoapPacketBuilder.reportBy(requestObj, showOnLocal, showOnEmail, emailId, apikey);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Allows up to MAX_TRY attempts per window. Only an exception leads to another
            // attempt.
            int tryCount = 0;
            int MAX_TRY = 3;

            envelope.setOutputSoapObject(requestObj);

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

            // Each pass sends the same envelope again. A reply without m_s_result, or with a
            // non-success result, ends the loop without retrying. The success path falls through
            // to the final break.
            while (true) {
                try {
                    //this is the actual part that will call the webservice
                    androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

                    // Get the SoapResult from the envelope body.
                    SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                    String responseText = response.toString();
                    JSONObject jsonObj = new JSONObject(responseText);
                    // Stops trying this window, but the outer loop still advances to the next one.
                    if (jsonObj.isNull("m_s_result")) {
                        break;
                    }
                    if (!jsonObj.getString("m_s_result").equals("success")) {
                        // A failed window is reported with a toast but not retried. The download
                        // moves on to the next window, so the stored report can have gaps.
                        Toast.makeText(context, "Some missing data due to Server issue", Toast.LENGTH_LONG).show();
                    } else {
                        // m_o_dataForClient holds the rows as a JSON array encoded inside a
                        // string, hence getString followed by a new JSONArray. An empty array
                        // stores nothing.
                        JSONArray reportRows = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                        for (int ik = 0; ik < reportRows.length(); ++ik) {
                            JSONObject jsonVObj = reportRows.getJSONObject(ik);
                            updateDetailReportDatabase(context, jsonVObj);
                        }
                    }
                } catch (Exception e) {
                    // Example: two exceptions followed by a success give tryCount 1, then 2, and
                    // the rows are stored. Three exceptions print the last stack trace and leave
                    // this window empty without throwing.
                    tryCount++;
                    if (tryCount == MAX_TRY) {
                        e.printStackTrace();
                        break;
                    }
                    // Sends the same request again.
                    continue;
                }
                break;
            }
            // The next window starts where this one ended, so consecutive requests share a
            // boundary timestamp. A row returned for both windows ends up stored once, because the
            // writer upserts on starttime.
            strFromDate = strToDate;
            dateFromDate = dateToDate;
            calFromDate = calToDate;
        }
    }

    /**
     * Requests the distance report for the whole span in one call and stores each row with
     * updateDistanceReportDatabase. A reply without m_s_result returns quietly, and a non-success
     * result only shows a toast. Every exception inside the try, including network and JSON
     * errors, is printed and swallowed. Only failures while building the request can reach the
     * caller through the declared throws.
     */
    public static void DistanceReportStreming(Context context, String AccountID, String DeviceID,
                                         String PartnerID, String strStart, String strEnd,
                                        boolean showOnLocal, boolean showOnEmail, String emailId,
                                        String apikey) throws Exception{
        SoapObject requestObj =  SoapPacketBuilder.WS_GetDistanceReportSoapMsg(
                AccountID,
                DeviceID,
                PartnerID,
                strStart,
                strEnd
        );

        requestObj = SoapPacketBuilder.reportBy(requestObj,showOnLocal,showOnEmail,emailId,apikey);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(requestObj);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

        try
        {
            //this is the actual part that will call the webservice
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            String responseText = response.toString();

            JSONObject jsonObj = new JSONObject(responseText);
            if (jsonObj.isNull("m_s_result")) {
                return;
            }
            if (!jsonObj.getString("m_s_result").equals("success")) {
                Toast.makeText(context,"No data due to Server issue, Try again",Toast.LENGTH_LONG).show();
            }
            else {
                // As in the detail report, the rows arrive as a JSON array inside a string.
                JSONArray reportRows = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                for (int ik = 0; ik < reportRows.length(); ++ik) {
                    JSONObject jsonVObj = reportRows.getJSONObject(ik);
                    updateDistanceReportDatabase(context, jsonVObj);
                }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request, reply and error handling as DistanceReportStreming, but for idling periods,
     * stored with updateIdlingReportDatabase. It also logs the SOAP action before sending.
     */
    public static void IdlingReportStreming(Context context, String AccountID, String DeviceID,
                                              String PartnerID, String strStart, String strEnd,
                                              boolean showOnLocal, boolean showOnEmail, String emailId,
                                              String apikey) throws Exception{
        SoapObject requestObj =  SoapPacketBuilder.WS_GetIdlingReportSoapMsg(
                AccountID,
                DeviceID,
                PartnerID,
                strStart,
                strEnd
        );

        requestObj = SoapPacketBuilder.reportBy(requestObj,showOnLocal,showOnEmail,emailId,apikey);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(requestObj);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

        try
        {
            // The logged action is the same string passed to call: the service namespace followed
            // by the request element's name.
            Log.d("Action:", "http://tempuri.org/" + requestObj.getName());
            //this is the actual part that will call the webservice
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            String responseText = response.toString();

            JSONObject jsonObj = new JSONObject(responseText);
            if (jsonObj.isNull("m_s_result")) {
                return;
            }
            if (!jsonObj.getString("m_s_result").equals("success")) {
                Toast.makeText(context,"No data due to Server issue, Try again",Toast.LENGTH_LONG).show();
            }
            else {
                JSONArray reportRows = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                for (int ik = 0; ik < reportRows.length(); ++ik) {
                    JSONObject jsonVObj = reportRows.getJSONObject(ik);
                    updateIdlingReportDatabase(context, jsonVObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overspeed variant of the same single-request flow. It builds its options with OSreportBy,
     * which takes an extra fixed argument of "45" besides the shared options, and stores rows with
     * updateOverspeedReportDatabase.
     */
    public static void OverspeedReportStreming(Context context, String AccountID, String DeviceID,
                                        String PartnerID, String strStart, String strEnd,
                                        boolean showOnLocal, boolean showOnEmail, String emailId,
                                        String apikey) throws Exception{
        SoapObject requestObj =  SoapPacketBuilder.WS_GetOverSpeedReportSoapMsg(
                AccountID,
                DeviceID,
                PartnerID,
                strStart,
                strEnd
        );

        requestObj = SoapPacketBuilder.OSreportBy(requestObj,showOnLocal,showOnEmail,emailId,"45",apikey);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(requestObj);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

        try
        {
            Log.d("Action:", "http://tempuri.org/" + requestObj.getName());

            //this is the actual part that will call the webservice
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            String responseText = response.toString();

            JSONObject jsonObj = new JSONObject(responseText);
            if (jsonObj.isNull("m_s_result")) {
                return;
            }
            if (!jsonObj.getString("m_s_result").equals("success")) {
                Toast.makeText(context,"No data due to Server issue, Try again",Toast.LENGTH_LONG).show();
            }
            else {
                JSONArray reportRows = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                for (int ik = 0; ik < reportRows.length(); ++ik) {
                    JSONObject jsonVObj = reportRows.getJSONObject(ik);
                    updateOverspeedReportDatabase(context, jsonVObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fuel variant of the single-request flow; each returned row goes to updateFuelReportDatabase.
     */
    public static void FuelReportStreming(Context context, String AccountID, String DeviceID,
                                               String PartnerID, String strStart, String strEnd,
                                               boolean showOnLocal, boolean showOnEmail, String emailId,
                                               String apikey) throws Exception{
        SoapObject requestObj =  SoapPacketBuilder.WS_GetFuelReportSoapMsg(
                AccountID,
                DeviceID,
                PartnerID,
                strStart,
                strEnd
        );

        requestObj = SoapPacketBuilder.reportBy(requestObj,showOnLocal,showOnEmail,emailId,apikey);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(requestObj);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

        try
        {
            Log.d("Action:", "http://tempuri.org/" + requestObj.getName());

            //this is the actual part that will call the webservice
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            String responseText = response.toString();

            JSONObject jsonObj = new JSONObject(responseText);
            if (jsonObj.isNull("m_s_result")) {
                return;
            }
            if (!jsonObj.getString("m_s_result").equals("success")) {
                Toast.makeText(context,"No data due to Server issue, Try again",Toast.LENGTH_LONG).show();
            }
            else {
                JSONArray reportRows = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                for (int ik = 0; ik < reportRows.length(); ++ik) {
                    JSONObject jsonVObj = reportRows.getJSONObject(ik);
                    updateFuelReportDatabase(context, jsonVObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stoppage variant of the single-request flow; each returned row goes to
     * updateStoppageReportDatabase.
     */
    public static void StoppageReportStreming(Context context, String AccountID, String DeviceID,
                                          String PartnerID, String strStart, String strEnd,
                                          boolean showOnLocal, boolean showOnEmail, String emailId,
                                          String apikey) throws Exception{
        SoapObject requestObj =  SoapPacketBuilder.WS_GetStoppageReportSoapMsg(
                AccountID,
                DeviceID,
                PartnerID,
                strStart,
                strEnd
        );

        requestObj = SoapPacketBuilder.reportBy(requestObj,showOnLocal,showOnEmail,emailId,apikey);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(requestObj);

        HttpTransportSE androidHttpTransport = new HttpTransportSE("https://tracker-service.example/MobileService.asmx");

        try
        {
            Log.d("Action:", "http://tempuri.org/" + requestObj.getName());

            //this is the actual part that will call the webservice
            androidHttpTransport.call("http://tempuri.org/" + requestObj.getName(), envelope);

            // Get the SoapResult from the envelope body.
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();

            String responseText = response.toString();

            JSONObject jsonObj = new JSONObject(responseText);
            if (jsonObj.isNull("m_s_result")) {
                return;
            }
            if (!jsonObj.getString("m_s_result").equals("success")) {
                Toast.makeText(context,"No data due to Server issue, Try again",Toast.LENGTH_LONG).show();
            }
            else {
                JSONArray reportRows = new JSONArray(jsonObj.getString("m_o_dataForClient"));
                for (int ik = 0; ik < reportRows.length(); ++ik) {
                    JSONObject jsonVObj = reportRows.getJSONObject(ik);
                    updateStoppageReportDatabase(context, jsonVObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one detail-report point into the DetailReport table, keyed on starttime taken from
     * m_s_timestamp. Speed and status are stored as their JSON text. When both coordinates are
     * nonzero, the geocoded address is stored as returned, even if empty; otherwise no address is
     * written.
     */
    private static void updateDetailReportDatabase(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_speed")) {
            values.put("speed", jsonVObj.isNull("m_s_speed") ? "" : jsonVObj.getString("m_s_speed"));
        }
        if (!jsonVObj.isNull("m_s_timestamp")) {
            values.put("starttime", jsonVObj.isNull("m_s_timestamp") ? "" : jsonVObj.getString("m_s_timestamp"));
        }
        if (!jsonVObj.isNull("m_s_status")) {
            values.put("status", jsonVObj.isNull("m_s_status") ? "" : jsonVObj.getString("m_s_status"));
        }

        // Missing coordinates count as 0 and skip the address lookup.
        double latitude = (jsonVObj.isNull("m_s_latitude")) ? 0  : jsonVObj.getDouble("m_s_latitude");
        double longitude = (jsonVObj.isNull("m_s_longitude")) ? 0 : jsonVObj.getDouble("m_s_longitude");
        if (latitude != 0 && longitude != 0) {
            String addressText = HUtils.getAddress(context,latitude, longitude);
            values.put("address", addressText);
        }

        // Any DetailReport row with the same starttime is overwritten here instead of gaining a
        // second row, whichever report wrote it.
        int count = context.getContentResolver().update(
                HpContract.DetailReport.CONTENT_URI,
                values,
                "starttime = ?",
                new String[]{values.getAsString("starttime")});

        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.DetailReport.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Distance rows go to the same DetailReport table: m_s_distanceInKm into distance, and the
     * start and end timestamps into starttime and endtime. No location or address is stored.
     */
    private static void updateDistanceReportDatabase(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_distanceInKm")) {
            values.put("distance", jsonVObj.getString("m_s_distanceInKm"));
        }
        if (!jsonVObj.isNull("m_s_startTimeStamp")) {
            values.put("starttime", jsonVObj.isNull("m_s_startTimeStamp") ? "" : jsonVObj.getString("m_s_startTimeStamp"));
        }
        if (!jsonVObj.isNull("m_s_endTimeStamp")) {
            values.put("endtime", jsonVObj.isNull("m_s_endTimeStamp") ? "" : jsonVObj.getString("m_s_endTimeStamp"));
        }

        int count = context.getContentResolver().update(
                HpContract.DetailReport.CONTENT_URI,
                values,
                "starttime = ?",
                new String[]{values.getAsString("starttime")});

        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.DetailReport.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Overspeed rows reuse the detail-report layout: speed, status, starttime from m_s_timestamp,
     * and a geocoded address when both coordinates are nonzero.
     */
    private static void updateOverspeedReportDatabase(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_speed")) {
            values.put("speed", jsonVObj.getString("m_s_speed"));
        }
        if (!jsonVObj.isNull("m_s_status")) {
            values.put("status", jsonVObj.getString("m_s_status"));
        }
        if (!jsonVObj.isNull("m_s_timestamp")) {
            values.put("starttime", jsonVObj.isNull("m_s_timestamp") ? "" : jsonVObj.getString("m_s_timestamp"));
        }

        double latitude = (jsonVObj.isNull("m_s_latitude")) ? 0  : jsonVObj.getDouble("m_s_latitude");
        double longitude = (jsonVObj.isNull("m_s_longitude")) ? 0 : jsonVObj.getDouble("m_s_longitude");
        if (latitude != 0 && longitude != 0) {
            String addressText = HUtils.getAddress(context,latitude, longitude);
            values.put("address", addressText);
        }

        int count = context.getContentResolver().update(
                HpContract.DetailReport.CONTENT_URI,
                values,
                "starttime = ?",
                new String[]{values.getAsString("starttime")});

        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.DetailReport.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Stoppage rows store the stop duration in the distance column, so readers of this table must
     * know which report filled it. The stop start and end times go into starttime and endtime.
     */
    private static void updateStoppageReportDatabase(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_stoppageDuration")) {
            values.put("distance", jsonVObj.getString("m_s_stoppageDuration"));
        }
        if (!jsonVObj.isNull("m_s_stopStartTime")) {
            values.put("starttime", jsonVObj.isNull("m_s_stopStartTime") ? "" : jsonVObj.getString("m_s_stopStartTime"));
        }
        if (!jsonVObj.isNull("m_s_stopEndTime")) {
            values.put("endtime", jsonVObj.isNull("m_s_stopEndTime") ? "" : jsonVObj.getString("m_s_stopEndTime"));
        }

        double latitude = (jsonVObj.isNull("m_s_latitude")) ? 0  : jsonVObj.getDouble("m_s_latitude");
        double longitude = (jsonVObj.isNull("m_s_longitude")) ? 0 : jsonVObj.getDouble("m_s_longitude");
        if (latitude != 0 && longitude != 0) {
            String addressText = HUtils.getAddress(context,latitude, longitude);
            values.put("address", addressText);
        }

        int count = context.getContentResolver().update(
                HpContract.DetailReport.CONTENT_URI,
                values,
                "starttime = ?",
                new String[]{values.getAsString("starttime")});

        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.DetailReport.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Idling rows follow the stoppage layout: the idling duration in distance, the idling start
     * and end in starttime and endtime, and a geocoded address when both coordinates are nonzero.
     */
    private static void updateIdlingReportDatabase(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_idlingDuration")) {
            values.put("distance", jsonVObj.getString("m_s_idlingDuration"));
        }
        if (!jsonVObj.isNull("m_s_idlingStartTime")) {
            values.put("starttime", jsonVObj.isNull("m_s_idlingStartTime") ? "" : jsonVObj.getString("m_s_idlingStartTime"));
        }
        if (!jsonVObj.isNull("m_s_idlingEndTime")) {
            values.put("endtime", jsonVObj.isNull("m_s_idlingEndTime") ? "" : jsonVObj.getString("m_s_idlingEndTime"));
        }

        double latitude = (jsonVObj.isNull("m_s_latitude")) ? 0  : jsonVObj.getDouble("m_s_latitude");
        double longitude = (jsonVObj.isNull("m_s_longitude")) ? 0 : jsonVObj.getDouble("m_s_longitude");
        if (latitude != 0 && longitude != 0) {
            String addressText = HUtils.getAddress(context,latitude, longitude);
            values.put("address", addressText);
        }

        int count = context.getContentResolver().update(
                HpContract.DetailReport.CONTENT_URI,
                values,
                "starttime = ?",
                new String[]{values.getAsString("starttime")});

        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.DetailReport.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Fuel rows store litres from m_s_fuelInLtrs in the speed column and the reading time in
     * starttime. No address is looked up.
     */
    private static void updateFuelReportDatabase(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("m_s_fuelInLtrs")) {
            values.put("speed", jsonVObj.isNull("m_s_fuelInLtrs") ? "" : jsonVObj.getString("m_s_fuelInLtrs"));
        }
        if (!jsonVObj.isNull("m_s_timestamp")) {
            values.put("starttime", jsonVObj.isNull("m_s_timestamp") ? "" : jsonVObj.getString("m_s_timestamp"));
        }

        int count = context.getContentResolver().update(
                HpContract.DetailReport.CONTENT_URI,
                values,
                "starttime = ?",
                new String[]{values.getAsString("starttime")});

        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.DetailReport.CONTENT_URI,
                    values
            );
        }
    }

    /**
     * Upserts one vehicle's alert settings into VehicleAlerts, keyed on alert_vehicle_id taken
     * from DeviceID. Each present, non-null key is copied as text, mostly under its own name. The
     * AlertBy keys map to by_email, by_sms and by_gcm. AlertAtSpeedMoreThan maps to
     * AlertAtOverSpeed, MobileNumbers to sms_numbers, EmailID to emailid, and OverspeedLimit to
     * OverSpeedValue. Absent keys leave their stored columns unchanged on update.
     */
    public static void updateAlertSetting(Context context, JSONObject jsonVObj) throws Exception {
        ContentValues values = new ContentValues();
        if (!jsonVObj.isNull("DeviceID")) {
            values.put("alert_vehicle_id", jsonVObj.getString("DeviceID"));
        }
        if (!jsonVObj.isNull("AlertAtAcOff")) {
            values.put("AlertAtAcOff", jsonVObj.getString("AlertAtAcOff"));
        }
        if (!jsonVObj.isNull("AlertAtAcOn")) {
            values.put("AlertAtAcOn", jsonVObj.getString("AlertAtAcOn"));
        }
        if (!jsonVObj.isNull("AlertAtGeofenceIn")) {
            values.put("AlertAtGeofenceIn", jsonVObj.getString("AlertAtGeofenceIn"));
        }
        if (!jsonVObj.isNull("AlertAtGeofenceOut")) {
            values.put("AlertAtGeofenceOut", jsonVObj.getString("AlertAtGeofenceOut"));
        }
        if (!jsonVObj.isNull("AlertAtIgnitionOff")) {
            values.put("AlertAtIgnitionOff", jsonVObj.getString("AlertAtIgnitionOff"));
        }
        if (!jsonVObj.isNull("AlertAtIgnitionOn")) {
            values.put("AlertAtIgnitionOn", jsonVObj.getString("AlertAtIgnitionOn"));
        }
        if (!jsonVObj.isNull("AlertByEmail")) {
            values.put("by_email", jsonVObj.getString("AlertByEmail"));
        }
        if (!jsonVObj.isNull("AlertBySMS")) {
            values.put("by_sms", jsonVObj.getString("AlertBySMS"));
        }
        if (!jsonVObj.isNull("AlertByGcm")) {
            values.put("by_gcm", jsonVObj.getString("AlertByGcm"));
        }
        if (!jsonVObj.isNull("AlertAtSos")) {
            values.put("AlertAtSos", jsonVObj.getString("AlertAtSos"));
        }
        if (!jsonVObj.isNull("AlertOnFuelRefilling")) {
            values.put("AlertOnFuelRefilling", jsonVObj.getString("AlertOnFuelRefilling"));
        }
        if (!jsonVObj.isNull("AlertOnFuelWithdraw")) {
            values.put("AlertOnFuelWithdraw", jsonVObj.getString("AlertOnFuelWithdraw"));
        }
        if (!jsonVObj.isNull("AlertAtSpeedMoreThan")) {
            values.put("AlertAtOverSpeed", jsonVObj.getString("AlertAtSpeedMoreThan"));
        }

        if (!jsonVObj.isNull("MobileNumbers")) {
            values.put("sms_numbers", jsonVObj.getString("MobileNumbers"));
        }

        if (!jsonVObj.isNull("EmailID")) {
            values.put("emailid", jsonVObj.getString("EmailID"));
        }

        if (!jsonVObj.isNull("OverspeedLimit")) {
            values.put("OverSpeedValue", jsonVObj.getString("OverspeedLimit"));
        }

        int count = context.getContentResolver().update(
                HpContract.VehicleAlerts.CONTENT_URI,
                values,
                "alert_vehicle_id = ?",
                new String[]{values.getAsString("alert_vehicle_id")});

        // This vehicle has no settings row yet, so one is inserted with only the fields present in
        // this reply.
        if (count == 0) {

            // Nothing was updated, so insert a new row.
            context.getContentResolver().insert(
                    HpContract.VehicleAlerts.CONTENT_URI,
                    values
            );
        }
    }
}
