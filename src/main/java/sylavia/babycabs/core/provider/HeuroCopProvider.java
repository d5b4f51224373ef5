/*
 * Exposes six SQLite tables through a ContentProvider and routes each content URI to a table and,
 * optionally, a row filter. A static UriMatcher turns the path into an integer code, where x00
 * means a whole table and x01 means one row. Insert, delete, query and update each switch on that
 * code. Query and update turn the code into a SelectionBuilder that carries the table and any id
 * clause before the caller's selection is added. onCreate must run before any other call, because
 * it creates the MyDatabase helper that every operation opens. Writes call notifyChange on the
 * request URI (delete only when it removed rows), and query registers that URI on the cursor, so
 * cursors on the same URI are told to reload.
 */
package sylavia.babycabs.core.provider;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import sylavia.babycabs.core.utils.SelectionBuilder;

/**
 * Default content provider implementation.
 * <p/>
 * This provider can take a contract defined by {@link HpContract} and
 * expose it to a {@link android.content.ContentResolver}.
 */
public class HeuroCopProvider extends ContentProvider {
    public HeuroCopProvider() {
    }

    private static final String TAG = HeuroCopProvider.class.getSimpleName();

    /**
     * Match codes: the hundreds digit picks the table, and a final 1 means the URI carries a row
     * key in its second path segment. The values must stay distinct, because every switch below
     * depends on them.
     */
    private static final int VEHICLES = 100;
    private static final int VEHICLES_ID = 101;

    private static final int GCM_HISTORY = 200;
    private static final int GCM_HISTORY_ID = 201;

    private static final int GEO_FENCE = 300;
    private static final int GEO_FENCE_ID = 301;

    private static final int VEHICLE_ALERTS = 400;
    private static final int VEHICLE_ALERTS_ID = 401;

    private static final int VEHICLE_REPORT = 500;
    private static final int VEHICLE_REPORT_ID = 501;

    private static final int CONTACT = 600;
    private static final int CONTACT_ID = 601;

    /**
     * Set in onCreate and shared by insert, query, update, delete and shutdown.
     */
    private MyDatabase mOpenHelper;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = HpContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "vehicles", VEHICLES);
        matcher.addURI(authority, "vehicles/*", VEHICLES_ID);

        matcher.addURI(authority, "gcm_history", GCM_HISTORY);
        matcher.addURI(authority, "gcm_history/*", GCM_HISTORY_ID);

        matcher.addURI(authority, "geofence", GEO_FENCE);
        matcher.addURI(authority, "geofence/*", GEO_FENCE_ID);

        matcher.addURI(authority, "vehicle_alerts", VEHICLE_ALERTS);
        matcher.addURI(authority, "vehicle_alerts/*", VEHICLE_ALERTS_ID);

        matcher.addURI(authority, "detail_report", VEHICLE_REPORT);
        matcher.addURI(authority, "detail_report/*", VEHICLE_REPORT_ID);

        matcher.addURI(authority, "contact", CONTACT);
        matcher.addURI(authority, "contact/*", CONTACT_ID);

        return matcher;
    }

    /**
     * Returns null for every URI, so callers get no MIME type from this provider.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only whole-table URIs are accepted; a row URI such as vehicles/42 falls to the default case
     * and throws. insertOrThrow raises SQLException when SQLite rejects the row, for example a
     * vehicle without an emei, so no notification is sent. The returned URI is built from a key
     * read back out of the supplied ContentValues, not from the row id that insertOrThrow returns,
     * so it names the new row only if the caller supplied that key.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        switch (match) {
            case VEHICLES: {
                db.insertOrThrow(MyDatabase.Tables.VEHICLES, null, values);
                notifyChange(uri);
                // Vehicle URIs are keyed by emei, which matches the emei filter that VEHICLES_ID
                // applies when reading.
                returnUri = HpContract.Vehicle.buildUri(values.getAsString(HpContract.VehicleColumn.DEVICE_EMEI));
                break;
            }
            case GCM_HISTORY: {
                db.insertOrThrow(MyDatabase.Tables.GCM_HISTORY, null, values);
                notifyChange(uri);
                returnUri = HpContract.GcmHistory.buildUri(values.getAsString(HpContract.GcmHistoryColumn._ID));
                break;
            }
            case GEO_FENCE: {
                db.insertOrThrow(MyDatabase.Tables.GEOFENCE, null, values);
                notifyChange(uri);
                returnUri = HpContract.HGeofence.buildUri(values.getAsString(HpContract.HGeofenceColumn.GEOFENCE_ID));
                break;
            }
            case VEHICLE_ALERTS: {
                // The vehicle_alerts table replaces a row on a duplicate (alert_vehicle_id,
                // vehicle_key) pair, so this insert can overwrite rather than add: inserting
                // vehicle 5 with key A twice leaves one row.
                db.insertOrThrow(MyDatabase.Tables.VEHICLE_ALERTS, null, values);
                notifyChange(uri);
                returnUri = HpContract.VehicleAlerts.buildUri(values.getAsString(HpContract.AlertsColumn._ID));
                break;
            }
            case VEHICLE_REPORT: {
                db.insertOrThrow(MyDatabase.Tables.DETAIL_REPORT, null, values);
                notifyChange(uri);
                returnUri = HpContract.DetailReport.buildUri(values.getAsString(HpContract.DetailReportColumn._ID));
                break;
            }
            case CONTACT: {
                db.insertOrThrow(MyDatabase.Tables.CONTACT, null, values);
                notifyChange(uri);
                returnUri = HpContract.Contact.buildUri(values.getAsString(HpContract.ContactColumn._ID));
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
        return returnUri;
    }

    /**
     * Tells observers of the URI, including cursors registered in query, that its data changed.
     * The null observer means no observer is excluded.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Only builds the helper; the database file is opened or created lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new MyDatabase(getContext());
        return true;
    }

    /**
     * The table and any URI id clause come from buildExpandedSelection; then the caller's
     * selection and args are added, and projection and sortOrder are passed through. An unmatched
     * URI throws after the database is opened but before any query runs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        final SelectionBuilder builder = buildExpandedSelection(uri, match);
        // For the whole vehicles table, rows are grouped by emei, so each device yields one row.
        // Paired with Vehicle.mapProjection, whose max(_id) aggregate makes SQLite take the other
        // columns from each device's newest row: ids 3 and 7 for one emei return row 7.
        if (match == HeuroCopProvider.VEHICLES)
            builder.groupBy(HpContract.VehicleColumn.DEVICE_EMEI);
        Cursor c = builder
                .where(selection, selectionArgs)
                .query(db, false, projection, sortOrder, null);
        // The context can be null here, in which case the cursor is returned without a
        // notification URI and will not refresh on notifyChange.
        Context context = getContext();
        if(null != context)
            c.setNotificationUri(context.getContentResolver(), uri);

        return c;
    }

    /**
     * Handles both whole-table and single-row URIs, because buildSimpleSelection adds the id
     * filter for row URIs and throws on unknown ones. Returns the number of rows changed, and
     * observers are notified even when that number is zero.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return retVal;
    }

    /**
     * Only whole-table URIs are handled; row URIs such as contact/3 reach the default case and
     * throw, so a single row must be chosen through selection.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        // A where clause of "1" matches every row and makes SQLiteDatabase.delete report how many
        // rows it removed. A null selection therefore empties the table and still returns a real
        // count.
        if (selection == null) {
            selection = "1";
        }
        int rowsDeleted;
        switch (match) {
            case VEHICLES:
                rowsDeleted = db.delete(MyDatabase.Tables.VEHICLES,
                        selection, selectionArgs);
                break;
            case GCM_HISTORY:
                rowsDeleted = db.delete(MyDatabase.Tables.GCM_HISTORY,
                        selection, selectionArgs);
                break;
            case GEO_FENCE:
                rowsDeleted = db.delete(MyDatabase.Tables.GEOFENCE,
                        selection, selectionArgs);
                break;

            case VEHICLE_ALERTS:
                rowsDeleted = db.delete(MyDatabase.Tables.VEHICLE_ALERTS,
                        selection, selectionArgs);
                break;

            case VEHICLE_REPORT:
                rowsDeleted = db.delete(MyDatabase.Tables.DETAIL_REPORT,
                        selection, selectionArgs);
                break;
            case CONTACT:
                rowsDeleted = db.delete(MyDatabase.Tables.CONTACT,
                        selection, selectionArgs);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notify any registered observers that the row(s) has been deleted:
        if (0 != rowsDeleted) {

            notifyChange(uri);
        }
        return rowsDeleted;
    }

    /**
     * Maps a URI to a table and, for row URIs, to an equality filter on that table's key column.
     * The id is read from the second path segment and passed as a ? argument. Vehicles are keyed
     * by emei, geofences by geofence_id, and the other tables by _id.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case VEHICLES: {
                return builder.table(MyDatabase.Tables.VEHICLES);
            }
            case VEHICLES_ID: {
                final String id = HpContract.Vehicle.getId(uri);
                return builder.table(MyDatabase.Tables.VEHICLES)
                        .where(HpContract.VehicleColumn.DEVICE_EMEI + "=?", id);
            }
            case GCM_HISTORY: {
                return builder.table(MyDatabase.Tables.GCM_HISTORY);
            }
            case GCM_HISTORY_ID: {
                final String id = HpContract.GcmHistory.getId(uri);
                return builder.table(MyDatabase.Tables.GCM_HISTORY)
                        .where(HpContract.GcmHistoryColumn._ID + "=?", id);
            }
            case GEO_FENCE: {
                return builder.table(MyDatabase.Tables.GEOFENCE);
            }
            case GEO_FENCE_ID: {
                final String id = HpContract.HGeofence.getId(uri);
                return builder.table(MyDatabase.Tables.GEOFENCE)
                        .where(HpContract.HGeofenceColumn.GEOFENCE_ID + "=?", id);
            }
            case VEHICLE_ALERTS: {
                return builder.table(MyDatabase.Tables.VEHICLE_ALERTS);
            }
            case VEHICLE_ALERTS_ID: {
                final String id = HpContract.HGeofence.getId(uri);
                return builder.table(MyDatabase.Tables.VEHICLE_ALERTS)
                        .where(HpContract.AlertsColumn._ID + "=?", id);
            }
            case VEHICLE_REPORT: {
                return builder.table(MyDatabase.Tables.DETAIL_REPORT);
            }
            case VEHICLE_REPORT_ID: {
                final String id = HpContract.DetailReport.getId(uri);
                return builder.table(MyDatabase.Tables.DETAIL_REPORT)
                        .where(HpContract.DetailReportColumn._ID + "=?", id);
            }
            case CONTACT: {
                return builder.table(MyDatabase.Tables.CONTACT);
            }
            case CONTACT_ID: {
                final String id = HpContract.DetailReport.getId(uri);
                return builder.table(MyDatabase.Tables.CONTACT)
                        .where(HpContract.ContactColumn._ID + "=?", id);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * When overriding this method, you must still call the overridden
     * implementation to ensure the database is closed.
     */
    @TargetApi(11)
    @Override
    public void shutdown() {
        mOpenHelper.close();
        super.shutdown();
    }


    /**
     * Uses the same table and key mapping as buildSimpleSelection, but takes the match code that
     * query already computed. The two switches must be kept in step, or query and update would
     * address different rows for the same URI.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case VEHICLES: {
                return builder.table(MyDatabase.Tables.VEHICLES);
            }
            case VEHICLES_ID: {
                final String id = HpContract.Vehicle.getId(uri);
                return builder.table(MyDatabase.Tables.VEHICLES)
                        .where(HpContract.VehicleColumn.DEVICE_EMEI + "=?", id);
            }
            case GCM_HISTORY: {
                return builder.table(MyDatabase.Tables.GCM_HISTORY);
            }
            case GCM_HISTORY_ID: {
                final String id = HpContract.GcmHistory.getId(uri);
                return builder.table(MyDatabase.Tables.GCM_HISTORY)
                        .where(HpContract.GcmHistoryColumn._ID + "=?", id);
            }
            case GEO_FENCE: {
                return builder.table(MyDatabase.Tables.GEOFENCE);
            }
            case GEO_FENCE_ID: {
                final String id = HpContract.HGeofence.getId(uri);
                return builder.table(MyDatabase.Tables.GEOFENCE)
                        .where(HpContract.HGeofenceColumn.GEOFENCE_ID + "=?", id);
            }
            case VEHICLE_ALERTS: {
                return builder.table(MyDatabase.Tables.VEHICLE_ALERTS);
            }
            case VEHICLE_ALERTS_ID: {
                final String id = HpContract.HGeofence.getId(uri);
                return builder.table(MyDatabase.Tables.VEHICLE_ALERTS)
                        .where(HpContract.AlertsColumn._ID + "=?", id);
            }
            case VEHICLE_REPORT: {
                return builder.table(MyDatabase.Tables.DETAIL_REPORT);
            }
            case VEHICLE_REPORT_ID: {
                final String id = HpContract.DetailReport.getId(uri);
                return builder.table(MyDatabase.Tables.DETAIL_REPORT)
                        .where(HpContract.DetailReportColumn._ID + "=?", id);
            }
            case CONTACT: {
                return builder.table(MyDatabase.Tables.CONTACT);
            }
            case CONTACT_ID: {
                final String id = HpContract.DetailReport.getId(uri);
                return builder.table(MyDatabase.Tables.CONTACT)
                        .where(HpContract.ContactColumn._ID + "=?", id);
            }
        }
        // Reached only when no case returned, that is for NO_MATCH or any code without a table.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

}
