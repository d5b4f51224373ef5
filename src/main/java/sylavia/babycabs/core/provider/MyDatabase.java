/*
 * Creates and versions the SQLite file behind HeuroCopProvider, which holds six tables whose
 * column names come from HpContract. SQLiteOpenHelper calls onCreate when the database is first
 * created and calls onUpgrade when the stored version is lower than CUR_DATABASE_VERSION. The
 * upgrade drops every table and runs onCreate again, so all stored rows are lost. deleteDatabase
 * removes the whole file, while deleteAll empties the tables through this helper and then closes
 * its connection.
 */
package sylavia.babycabs.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 *
 */

public class MyDatabase extends SQLiteOpenHelper {
    private static final String TAG = MyDatabase.class.getSimpleName();

    /**
     * Passed both to SQLiteOpenHelper and to Context.deleteDatabase, so both act on the same file.
     */
    private static final String DATABASE_NAME = "dynamex.db";
    /**
     * Raising this number makes the next open call onUpgrade, which here wipes and rebuilds every
     * table.
     */
    private static final int CUR_DATABASE_VERSION = 24;

    private final Context mContext;

    private interface Triggers {
    }

    /**
     * Table names used by the CREATE and DROP statements here and by the provider's switches; they
     * are spelled the same as HpContract's path constants.
     */
    interface Tables {
        String VEHICLES = "vehicles";
        String GCM_HISTORY = "gcm_history";
        String GEOFENCE = "geofence";
        String VEHICLE_ALERTS = "vehicle_alerts";
        String DETAIL_REPORT = "detail_report";
        String CONTACT = "contact";
    }

    /**
     * Only records the settings; the file is opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Each table uses INTEGER PRIMARY KEY AUTOINCREMENT for _id, so SQLite never hands out an id
     * lower than or equal to one it already used, even after rows are deleted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
//        VEHICLES Table
        String CREATE_VEHICLES_TABLE = "CREATE TABLE " + Tables.VEHICLES + " ("
                + HpContract.VehicleColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HpContract.VehicleColumn.NAME + " TEXT,"
                + HpContract.VehicleColumn.DEVICE_EMEI + " TEXT NOT NULL,"
                + HpContract.VehicleColumn.DESCRIPTION + " TEXT,"
                + HpContract.VehicleColumn.DEVICE_TYPE + " TEXT,"
                + HpContract.VehicleColumn.DEVICE_SIM_PHONE_NUM + " TEXT,"
                + HpContract.VehicleColumn.ADDRESS + " TEXT,"
                + HpContract.VehicleColumn.LATITUDE + " REAL,"
                + HpContract.VehicleColumn.LONGITUDE + " REAL,"
                + HpContract.VehicleColumn.STATUS + " TEXT,"
                + HpContract.VehicleColumn.SPEED + " TEXT,"
                + HpContract.VehicleColumn.IDLE_TIME + " TEXT,"
                + HpContract.VehicleColumn.IGNITION + " TEXT,"
                + HpContract.VehicleColumn.CHARGING + " TEXT,"
                + HpContract.VehicleColumn.FUEL + " TEXT,"
                + HpContract.VehicleColumn.STOP_TIME + " TEXT,"
                + HpContract.VehicleColumn.DISTANCE_TRAVEL + " REAL,"
                + HpContract.VehicleColumn.AC + " TEXT,"
                + HpContract.VehicleColumn.HC1 + " TEXT,"
                + HpContract.VehicleColumn.HC2 + " TEXT,"
                + HpContract.VehicleColumn.HC3 + " TEXT,"
                + HpContract.VehicleColumn.HC4 + " TEXT,"
                + HpContract.VehicleColumn.HC5 + " TEXT,"
                + HpContract.VehicleColumn.HC6 + " TEXT,"
                + HpContract.VehicleColumn.HC7 + " TEXT,"
                + HpContract.VehicleColumn.HC8 + " TEXT,"
                + HpContract.VehicleColumn.HC9 + " TEXT,"
                + HpContract.VehicleColumn.HC10 + " TEXT,"
                + HpContract.VehicleColumn.LAST_DATE + " INTEGER "
                + ")";
        // The emei column is NOT NULL, so an insert without it fails. latitude, longitude and
        // distance_travel are REAL, while most status fields are TEXT.
        db.execSQL(CREATE_VEHICLES_TABLE);

//        GCM_HISTORY Table
        String CREATE_GCM_HISTORY_TABLE = "CREATE TABLE " + Tables.GCM_HISTORY + " ("
                + HpContract.GcmHistoryColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HpContract.GcmHistoryColumn.MESSAGE + " TEXT ,"
                + HpContract.GcmHistoryColumn.VEHICLE_EMEI + " TEXT ,"
                + HpContract.GcmHistoryColumn.DATE + " INTEGER ,"
                + HpContract.GcmHistoryColumn.VEHICLE_NO + " TEXT ,"
                + HpContract.GcmHistoryColumn.MESSAGE_TYPE + " TEXT "
                + ")";
        db.execSQL(CREATE_GCM_HISTORY_TABLE);

        //GEO_FENCE table
        String CREATE_GEO_FENCE_TABLE = "CREATE TABLE " + Tables.GEOFENCE + " ("
                + HpContract.HGeofenceColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HpContract.HGeofenceColumn.GOOGLE_ADDRESS + " TEXT ,"
                + HpContract.HGeofenceColumn.GOOGLE_NAME + " TEXT ,"
                + HpContract.HGeofenceColumn.GOOGLE_PLACE_ID + " TEXT ,"
                + HpContract.HGeofenceColumn.GEOFENCE_ID + " TEXT ,"
                + HpContract.HGeofenceColumn.VEHICLE_ID + " TEXT NOT NULL,"
                + HpContract.HGeofenceColumn.NAME + " TEXT NOT NULL,"
                + HpContract.HGeofenceColumn.LATITUDE + " REAL ,"
                + HpContract.HGeofenceColumn.LONGITUDE + " REAL ,"
                + HpContract.HGeofenceColumn.RADIUS + " REAL ,"
                + HpContract.HGeofenceColumn.TRANSITION_TYPE + " INTEGER ,"
                + HpContract.HGeofenceColumn.EXPIRATION_DATE + " INTEGER ,"
                + HpContract.HGeofenceColumn.CREATED_DATE + " INTEGER ,"
                + HpContract.HGeofenceColumn.ALERT_AT_GEOFENCE_IN + " INTEGER ,"
                + HpContract.HGeofenceColumn.ALERT_AT_GEOFENCE_OUT + " INTEGER ,"
                + HpContract.HGeofenceColumn.BY_EMAIL + " INTEGER ,"
                + HpContract.HGeofenceColumn.BY_GCM + " INTEGER ,"
                + HpContract.HGeofenceColumn.BY_SMS + " INTEGER "
                + ")";
        // Geofence rows need both alert_vehicle_id and name. They reuse the alert column names
        // from AlertsColumn for the in and out flags and the delivery channels.
        db.execSQL(CREATE_GEO_FENCE_TABLE);

        //Vehicle Alerts table
        String CREATE_VEHICLE_ALERTS_TABLE = "CREATE TABLE " + Tables.VEHICLE_ALERTS + " ("
                + HpContract.AlertsColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HpContract.AlertsColumn.VEHICLE_ID + " INTEGER NOT NULL, "
                + HpContract.AlertsColumn.ALERT_VEHICLE_KEY + " TEXT, "
                + HpContract.AlertsColumn.ALERT_AT_AC_OFF + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_AC_ON + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_GEOFENCE_IN + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_GEOFENCE_OUT + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_IGNITION_ON + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_IGNITION_OFF + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_ON_FUEL_REFILLING + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_ON_FUEL_WITHDRAW + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_OVERSPEED + " INTEGER, "
                + HpContract.AlertsColumn.ALERT_AT_SOS + " INTEGER, "
                + HpContract.AlertsColumn.OVERSPEED_VALUE + " INTEGER, "
                + HpContract.AlertsColumn.GEOFENCE_ID + " INTEGER, "
                + HpContract.AlertsColumn.BY_EMAIL + " INTEGER, "
                + HpContract.AlertsColumn.BY_GCM + " INTEGER, "
                + HpContract.AlertsColumn.BY_SMS + " INTEGER, "
                + HpContract.AlertsColumn.EMAIL_ID + " TEXT, "
                + HpContract.AlertsColumn.SMS_NUMBER + " TEXT, "
                + "UNIQUE ( " + HpContract.AlertsColumn.VEHICLE_ID + "," + HpContract.AlertsColumn.ALERT_VEHICLE_KEY + ") ON CONFLICT REPLACE"
                + ")";
        db.execSQL(CREATE_VEHICLE_ALERTS_TABLE);

        String CREATE_DETAIL_REPORT_TABLE = "CREATE TABLE " + Tables.DETAIL_REPORT + " ("
                + HpContract.DetailReportColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HpContract.DetailReportColumn.ADDRESS + " TEXT ,"
                + HpContract.DetailReportColumn.STARTTIME + " TEXT ,"
                + HpContract.DetailReportColumn.ENDTIME + " TEXT ,"
                + HpContract.DetailReportColumn.STATUS + " TEXT ,"
                + HpContract.DetailReportColumn.SPEED + " INTEGER ,"
                + HpContract.DetailReportColumn.DISTANCE + " INTEGER "
                + ")";
        db.execSQL(CREATE_DETAIL_REPORT_TABLE);

        String CREATE_CONTACT_TABLE = "CREATE TABLE " + Tables.CONTACT + " ("
                + HpContract.ContactColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + HpContract.ContactColumn.CONTACT_ID + " TEXT ,"
                + HpContract.ContactColumn.CONTACT_TYPE + " TEXT "
                + ")";
        db.execSQL(CREATE_CONTACT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when oldVersion is below newVersion, which is
        // CUR_DATABASE_VERSION here, so this test always holds during an upgrade. A file at
        // version 23, for example, loses all its rows and gets fresh tables.
        if (oldVersion != CUR_DATABASE_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GEOFENCE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GCM_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.VEHICLE_ALERTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.DETAIL_REPORT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CONTACT);
            // Recreating the tables after the drops leaves the schema the same as on a fresh
            // install.
            onCreate(db);
        }
    }

    /**
     * Delete this db file.
     * @param context
     */
    public static void deleteDatabase(Context context) {
        // Removes the file through the Context instead of an open helper, so onCreate builds the
        // tables again on the next open.
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Delete all the data from every table of the db
     */
    public void deleteAll(){
        // These deletes remove rows but leave the AUTOINCREMENT counters in sqlite_sequence, so
        // new rows continue from the old highest ids. They also bypass the provider, so no
        // notifyChange is sent and open cursors are not told.
        final SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from "+ Tables.VEHICLES);
        db.execSQL("delete from "+ Tables.GEOFENCE);
        db.execSQL("delete from "+ Tables.GCM_HISTORY);
        db.execSQL("delete from "+ Tables.VEHICLE_ALERTS);
        db.execSQL("delete from "+ Tables.DETAIL_REPORT);
        db.execSQL("delete from "+ Tables.CONTACT);
        // Ends the helper's connection; the next getWritableDatabase or getReadableDatabase call,
        // including one from the provider, reopens it.
        db.close();
    }
}
