/*
 * Defines the shared names that clients and HeuroCopProvider use to reach the database: the
 * authority and base URI, one path per table, and column-name interfaces that MyDatabase also uses
 * to build its tables. Each nested class ties a table's columns to its CONTENT_URI. Its buildUri
 * and getId are inverses: buildUri appends a key as the second path segment, and getId reads that
 * segment back, which is how the provider resolves row URIs. Some classes also hold sort orders
 * and column arrays to pass as query projections.
 */
package sylavia.babycabs.core.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract class for interacting with {@link HeuroCopProvider}.
 */
public class HpContract {

    public HpContract() {

    }

    /**
     * The provider's UriMatcher registers its paths under this same authority, so a URI built with
     * a different authority never matches.
     */
    public static final String CONTENT_AUTHORITY = "com.babycabs.provider.babycabs";
    public static final Uri    BASE_CONTENT_URI  = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Must equal the literal paths registered in HeuroCopProvider.buildUriMatcher, because URIs
     * are built from these constants and matched against those literals; they are also spelled
     * like the table names in MyDatabase.Tables.
     */
    public static final String PATH_VEHICLE        = "vehicles";
    public static final String PATH_GCM_HISTORY    = "gcm_history";
    public static final String PATH_GEOFENCE       = "geofence";
    public static final String PATH_VEHICLE_ALERTS = "vehicle_alerts";
    public static final String PATH_DETAIL_REPORT  = "detail_report";
    public static final String PATH_CONTACT  = "contact";

    /**
     * Column names for the vehicles table. Through BaseColumns, each interface here also has _ID
     * ("_id") and _COUNT.
     */
    public interface VehicleColumn extends BaseColumns {

        String NAME                = "name";
        /**
         * Row key for vehicle URIs: vehicles/<emei> is filtered on this column, and the column is
         * NOT NULL in the table.
         */
        String DEVICE_EMEI         = "emei";
        String DESCRIPTION         = "description";
        String DEVICE_TYPE         = "device_type";
        String DEVICE_SIM_PHONE_NUM = "device_sim_phone_num";
        String ADDRESS             = "address";
        String LATITUDE            = "latitude";
        String LONGITUDE           = "longitude";
        String STATUS              = "status";
        String SPEED               = "speed";
        String IDLE_TIME           = "idle_time";
        String IGNITION            = "ignition";
        String CHARGING            = "charging";
        String FUEL                = "fuel";
        String STOP_TIME           = "stop_time";
        String DISTANCE_TRAVEL     = "distance_travel";
        String AC                  = "ac";
        String HC1                 = "hc1";
        String HC2                 = "hc2";
        String HC3                 = "hc3";
        String HC4                 = "hc4";
        String HC5                 = "hc5";
        String HC6                 = "hc6";
        String HC7                 = "hc7";
        String HC8                 = "hc8";
        String HC9                 = "hc9";
        String HC10                = "hc10";
        String LAST_DATE                = "last_date";
    }

    /**
     * Column names for gcm_history; created_date is an INTEGER column, and vehicle_emei is plain
     * TEXT with no link enforced to the vehicles table.
     */
    public interface GcmHistoryColumn extends BaseColumns {
        String MESSAGE              = "message";
        String VEHICLE_EMEI         = "vehicle_emei";
        String DATE                 = "created_date";
        String VEHICLE_NO         = "vehicle_no";
        String MESSAGE_TYPE         = "message_type";
    }

    public interface ContactColumn extends BaseColumns {
        String CONTACT_TYPE                = "contacttype";
        String CONTACT_ID         = "contactid";
    }

    /**
     * Extending AlertsColumn gives the geofence table the alert-flag and delivery column names
     * that MyDatabase adds to it, such as AlertAtGeofenceIn, by_email and alert_vehicle_id.
     */
    public interface HGeofenceColumn extends BaseColumns,AlertsColumn {



        String NAME                = "name";
        String GOOGLE_ADDRESS      = "google_address";
        String GOOGLE_NAME         = "google_name";
        String GOOGLE_PLACE_ID     = "google_place_id";
        /**
         * Declaring GEOFENCE_ID here hides AlertsColumn.GEOFENCE_ID, so through this interface and
         * HGeofence the name means "geofence_id", the key for geofence/<id> URIs. In the alerts
         * table, AlertsColumn.GEOFENCE_ID stays "GeofenceId".
         */
        String GEOFENCE_ID         = "geofence_id";
        String LATITUDE            = "latitude";
        String LONGITUDE           = "longitude";
        String RADIUS              = "radius";
        String TRANSITION_TYPE     = "transition_type";
        String EXPIRATION_DATE     = "expiration_date";
        String CREATED_DATE        = "created_date";
    }

    /**
     * Columns of vehicle_alerts; there, the pair VEHICLE_ID and ALERT_VEHICLE_KEY is unique and a
     * conflicting insert replaces the old row.
     */
    public interface AlertsColumn  extends BaseColumns {
        String ALERT_VEHICLE_KEY        = "vehicle_key";
        String ALERT_AT_AC_OFF          = "AlertAtAcOff";
        String ALERT_AT_AC_ON           = "AlertAtAcOn";
        String ALERT_AT_GEOFENCE_IN     = "AlertAtGeofenceIn";
        String ALERT_AT_GEOFENCE_OUT    = "AlertAtGeofenceOut";
        String ALERT_AT_IGNITION_ON     = "AlertAtIgnitionOn";
        String ALERT_AT_IGNITION_OFF    = "AlertAtIgnitionOff";
        String ALERT_ON_FUEL_REFILLING  = "AlertOnFuelRefilling";
        String ALERT_ON_FUEL_WITHDRAW   = "AlertOnFuelWithdraw";
        String ALERT_AT_OVERSPEED       = "AlertAtOverSpeed";
        String ALERT_AT_SOS             = "AlertAtSos";
        String OVERSPEED_VALUE          = "OverSpeedValue";
        String GEOFENCE_ID              = "GeofenceId";
        String BY_EMAIL                 = "by_email";
        String BY_GCM                   = "by_gcm";
        String BY_SMS                   = "by_sms";
        String EMAIL_ID                 = "emailid";
        String SMS_NUMBER               = "sms_numbers";
        String VEHICLE_ID               = "alert_vehicle_id";

    }

    public interface DetailReportColumn  extends BaseColumns {
        String STARTTIME    = "starttime";
        String ENDTIME      = "endtime";
        String STATUS       = "status";
        String SPEED        = "speed";
        String ADDRESS      = "address";
        String DISTANCE     = "distance";

    }


    /**
     * Its CONTENT_URI ends in vehicles, and its row URIs carry the emei rather than _id.
     */
    public static final class Vehicle implements VehicleColumn {

        public static final String DATE_SORT_ORDER = VehicleColumn.LAST_DATE + " DESC";
        public static final String ID_SORT_ORDER = VehicleColumn._ID + " DESC";
        public static final Uri    CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_VEHICLE).build();

        public static final int Vehicle     = 1;

        /**
         * Short projection with emei first. Like the arrays below, it is static and not final, so
         * writing into an element changes every later query that passes the array.
         */
        public static String[] homeProject = {
                VehicleColumn.DEVICE_EMEI,
                VehicleColumn._ID,
                VehicleColumn.NAME,
                VehicleColumn.LAST_DATE,
                VehicleColumn.DESCRIPTION,
                VehicleColumn.ADDRESS,
                VehicleColumn.STATUS
        };
        /**
         * Holds the same columns in the same order as mapProjectionSec: identity, location, status
         * and speed plus hc1 to hc10, without the idle, ignition, fuel, ac and distance columns.
         */
        public static String[] homeProjectTemp = {
                VehicleColumn._ID,
                VehicleColumn.NAME,
                VehicleColumn.LAST_DATE,
                VehicleColumn.DESCRIPTION,
                VehicleColumn.ADDRESS,
                VehicleColumn.DEVICE_SIM_PHONE_NUM,
                VehicleColumn.DEVICE_EMEI,
                VehicleColumn.DEVICE_TYPE,
                VehicleColumn.LATITUDE,
                VehicleColumn.LONGITUDE,
                VehicleColumn.STATUS,
                VehicleColumn.SPEED,
                VehicleColumn.HC1,
                VehicleColumn.HC2,
                VehicleColumn.HC3,
                VehicleColumn.HC4,
                VehicleColumn.HC5,
                VehicleColumn.HC6,
                VehicleColumn.HC7,
                VehicleColumn.HC8,
                VehicleColumn.HC9,
                VehicleColumn.HC10
        };

        /**
         * Under the GROUP BY emei that query adds for the whole vehicles URI, max(_id) picks each
         * device's highest id, and aliasing it back to _id keeps that column name readable from
         * the cursor. SQLite fills the bare columns from the row holding that maximum, giving each
         * device's latest record.
         */
        public static String[] mapProjection = {
                "max(" + VehicleColumn._ID + ") as " +VehicleColumn._ID,
                VehicleColumn.NAME,
                VehicleColumn.LAST_DATE,
                VehicleColumn.DESCRIPTION,
                VehicleColumn.ADDRESS,
                VehicleColumn.DEVICE_SIM_PHONE_NUM,
                VehicleColumn.DEVICE_EMEI,
                VehicleColumn.DEVICE_TYPE,
                VehicleColumn.LATITUDE,
                VehicleColumn.LONGITUDE,
                VehicleColumn.STATUS,
                VehicleColumn.SPEED,
                VehicleColumn.IDLE_TIME,
                VehicleColumn.IGNITION,
                VehicleColumn.STOP_TIME,
                VehicleColumn.CHARGING,
                VehicleColumn.FUEL,
                VehicleColumn.AC,
                VehicleColumn.DISTANCE_TRAVEL,
                VehicleColumn.HC1,
                VehicleColumn.HC2,
                VehicleColumn.HC3,
                VehicleColumn.HC4,
                VehicleColumn.HC5,
                VehicleColumn.HC6,
                VehicleColumn.HC7,
                VehicleColumn.HC8,
                VehicleColumn.HC9,
                VehicleColumn.HC10
        };
        public static String[] mapProjectionSec = {
                VehicleColumn._ID,
                VehicleColumn.NAME,
                VehicleColumn.LAST_DATE,
                VehicleColumn.DESCRIPTION,
                VehicleColumn.ADDRESS,
                VehicleColumn.DEVICE_SIM_PHONE_NUM,
                VehicleColumn.DEVICE_EMEI,
                VehicleColumn.DEVICE_TYPE,
                VehicleColumn.LATITUDE,
                VehicleColumn.LONGITUDE,
                VehicleColumn.STATUS,
                VehicleColumn.SPEED,
                VehicleColumn.HC1,
                VehicleColumn.HC2,
                VehicleColumn.HC3,
                VehicleColumn.HC4,
                VehicleColumn.HC5,
                VehicleColumn.HC6,
                VehicleColumn.HC7,
                VehicleColumn.HC8,
                VehicleColumn.HC9,
                VehicleColumn.HC10
        };

        public static Uri buildUri(String uniqueId) {
            return CONTENT_URI.buildUpon().appendPath(uniqueId).build();
        }

        /**
         * The path segments of that URI are [vehicles, 42], so index 1 returns "42". A URI with
         * only one segment makes get(1) throw IndexOutOfBoundsException.
         */
        public static String getId(Uri uri)         { return uri.getPathSegments().get(1); }
    }

    public static class GcmHistory implements GcmHistoryColumn {
        /**
         * Lists the largest created_date first; the column is INTEGER, so the order is numeric.
         */
        public static final String DATE_SORT_ORDER = DATE + " DESC";
        public static final Uri    CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_GCM_HISTORY).build();

        public static Uri buildUri(String uniqueId) {
            return CONTENT_URI.buildUpon().appendPath(uniqueId).build();
        }

        public static String getId(Uri uri)         { return uri.getPathSegments().get(1); }
    }

    /**
     * Contact rows are keyed by _id, and this class adds no sort order or projection.
     */
    public static class Contact implements ContactColumn {
        public static final Uri    CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_CONTACT).build();

        public static Uri buildUri(String uniqueId) {
            return CONTENT_URI.buildUpon().appendPath(uniqueId).build();
        }

        public static String getId(Uri uri)         { return uri.getPathSegments().get(1); }
    }

    /**
     * Geofence row URIs carry geofence_id rather than _id, matching the filter the provider
     * applies to geofence/<id>.
     */
    public static class HGeofence implements HGeofenceColumn {
        public static final Uri    CONTENT_URI     = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_GEOFENCE).build();

        public static Uri buildUri(String uniqueId) {
            return CONTENT_URI.buildUpon().appendPath(uniqueId).build();
        }

        public static String getId(Uri uri)         { return uri.getPathSegments().get(1); }
    }

    /**
     * Alert row URIs carry _id and follow the same two-segment layout as the other classes.
     */
    public static class VehicleAlerts implements AlertsColumn {
        public static final Uri    CONTENT_URI =  BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_VEHICLE_ALERTS).build();

        public static Uri buildUri(String uniqueId) {
            return CONTENT_URI.buildUpon().appendPath(uniqueId).build();
        }

        public static String getId(Uri uri)         { return uri.getPathSegments().get(1); }

    }

    public static class DetailReport implements DetailReportColumn {
        public static final Uri    CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_DETAIL_REPORT).build();

        /**
         * Orders reports by starttime descending. Because that column is TEXT in the table, the
         * order comes from string comparison.
         */
        public static final String DATE_SORT_ORDER = STARTTIME + " DESC";

        public static Uri buildUri(String uniqueId) {
            return CONTENT_URI.buildUpon().appendPath(uniqueId).build();
        }

        public static String getId(Uri uri)         { return uri.getPathSegments().get(1); }

        /**
         * Report projection with starttime first, leaving out endtime and distance.
         */
        public static String[] reportProject = {
                DetailReportColumn.STARTTIME,
                DetailReportColumn._ID,
                DetailReportColumn.STATUS,
                DetailReportColumn.SPEED,
                DetailReportColumn.ADDRESS
        };
    }

}
