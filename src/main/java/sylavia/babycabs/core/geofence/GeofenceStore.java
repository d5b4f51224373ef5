/*
 * Saves HeuroGeofence objects through the content provider's geofence table and rebuilds them from
 * cursor rows. Writes use the object's toContentValues, while single and bulk reads both go
 * through buildObjectByCursor. New ids come from nextGeofenceId as random UUID strings, so no
 * counter has to be stored.
 */
package sylavia.babycabs.core.geofence;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import sylavia.babycabs.core.provider.HpContract;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GeofenceStore {
    private static final String LAST_GEOFENCE_ID = "last_geofence_id";

    public static boolean saveGeofence(Context context, HeuroGeofence geofence) {
        context.getContentResolver().insert(HpContract.HGeofence.CONTENT_URI, geofence.toContentValues());
        return true;
    }

    public static int updateGeofence(Context context, HeuroGeofence geofence) {
        // The target row is addressed by the geofence id in its Uri; the result is the count of
        // rows changed, which is 0 when no row has that id.
        return context.getContentResolver().update(HpContract.HGeofence.buildUri(geofence.getId()), geofence.toContentValues(), null, null);
    }

    public static HeuroGeofence getGeofenceById(Context context, String geofenceId) {
        HeuroGeofence geofence = null;
        // A null or empty id returns null without querying.
        if (!TextUtils.isEmpty(geofenceId)) {
            Cursor cursor = context.getContentResolver().query(HpContract.HGeofence.buildUri(geofenceId), null, null, null, null);
            // moveToFirst is false on an empty cursor, so null is returned when no row matches.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                geofence = buildObjectByCursor(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return geofence;
    }

    public static String nextGeofenceId(Context context) {
        // A random version-4 UUID makes ids distinct without reading existing rows.
        return UUID.randomUUID().toString();
    }

    public static List<HeuroGeofence> fetchAllGeofence(Context context) {
        List<HeuroGeofence> geofenceList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(HpContract.HGeofence.CONTENT_URI, null, null, null, null);
        // A null or empty cursor yields an empty list, never null; the do-while reads the first
        // row before calling moveToNext.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do{
                geofenceList.add(buildObjectByCursor(cursor));
            }while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return geofenceList;
    }

    /**
     * The cursor must already be on a row and must contain these column names; getColumnIndex
     * returns -1 for a missing column.
     */
    public static HeuroGeofence buildObjectByCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("geofence_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        float radius = cursor.getFloat(cursor.getColumnIndex("radius"));
        long endTime = cursor.getLong(cursor.getColumnIndex("expiration_date"));
        int transitionType = cursor.getInt(cursor.getColumnIndex("transition_type"));

        HeuroGeofence geofence = new HeuroGeofence(id, name, latitude, longitude, radius, endTime, transitionType);
        // The place fields and the vehicle id are set after construction because the constructor
        // does not take them.
        geofence.setGoogleName(cursor.getString(cursor.getColumnIndex("google_name")));
        geofence.setGoogleAddress(cursor.getString(cursor.getColumnIndex("google_address")));
        geofence.setGooglePlaceId(cursor.getString(cursor.getColumnIndex("google_place_id")));
        geofence.setVehicleId(cursor.getString(cursor.getColumnIndex("alert_vehicle_id")));
        return geofence;
    }
}
