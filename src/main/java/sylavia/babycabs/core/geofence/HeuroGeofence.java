/*
 * Holds one geofence as a mutable value object and flattens it into ContentValues keyed by
 * HpContract.HGeofenceColumn for the local geofence table. The constructor fills the id, position,
 * radius, expiration and transition type. The place name, address, place id and vehicle id start
 * null and get values only through their setters. toContentValues reads all eleven fields as they
 * are at call time, so those setters must run before it for their values to be written.
 */
package sylavia.babycabs.core.geofence;

import android.content.ContentValues;

import sylavia.babycabs.core.provider.HpContract;

/**
 * One row of the local geofence table. The expiration is an absolute time in millis; 0 means it
 * never expires.
 */
public class HeuroGeofence {
    /**
     * The row key is final and has no setter, so it stays fixed for the object's life and is
     * always written as the GEOFENCE_ID column.
     */
    private final String id;
    private String name;
    private double latitude;
    private double longitude;
    private float radius;
    private long expirationDate;
    private int transitionType;
    /**
     * These four fields and vehicleId have no constructor parameter, so they hold null until their
     * setters run.
     */
    private String googleName;
    private String googleAddress;
    private String googlePlaceId;
    private String vehicleId;

    /**
     * The expiration argument is stored in expirationDate unchanged. No argument is checked, so a
     * null id is kept and later written as it is.
     */
    public HeuroGeofence(String id, String name, double latitude, double longitude, float radius,
                         long expiration, int transitionType) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDate = expiration;
        this.transitionType = transitionType;
    }

    /**
     * The same columns GeofenceStore.buildObjectByCursor reads back.
     */
    public ContentValues toContentValues() {
        // A new map is built on each call, so later setter calls do not change values already
        // returned to a caller.
        ContentValues values = new ContentValues();
        values.put(HpContract.HGeofenceColumn.GEOFENCE_ID, id);
        values.put(HpContract.HGeofenceColumn.NAME, name);
        values.put(HpContract.HGeofenceColumn.LATITUDE, latitude);
        values.put(HpContract.HGeofenceColumn.LONGITUDE, longitude);
        values.put(HpContract.HGeofenceColumn.RADIUS, radius);
        values.put(HpContract.HGeofenceColumn.EXPIRATION_DATE, expirationDate);
        values.put(HpContract.HGeofenceColumn.TRANSITION_TYPE, transitionType);
        // Putting a null value still adds the key with a null entry, so these columns are always
        // present in the map, holding null until their setters are called.
        values.put(HpContract.HGeofenceColumn.GOOGLE_NAME, googleName);
        values.put(HpContract.HGeofenceColumn.GOOGLE_ADDRESS, googleAddress);
        values.put(HpContract.HGeofenceColumn.GOOGLE_PLACE_ID, googlePlaceId);
        values.put(HpContract.HGeofenceColumn.VEHICLE_ID, vehicleId);
        return values;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public String getGoogleAddress() {
        return googleAddress;
    }

    public void setGoogleAddress(String googleAddress) {
        this.googleAddress = googleAddress;
    }

    public void setGoogleName(String googleName) {
        this.googleName = googleName;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
