/*
 * Models a stored location as a DBObject whose properties hold timestamp, coordinates, altitude,
 * velocity, bearing and accuracy as doubles, read and written through typed getters and setters.
 * Every setter stamps the modification time, while the constructor for rows already in the
 * database keeps the time it is given. Two static methods copy an android.location.Location into a
 * Bundle and back, using the same key constants.
 */
package com.telrivik.corelibrary.model;

import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Model class for a location
 */
public class Location extends DBObject {
    /**
     * These keys name properties in the map and also Bundle entries; time, provider and
     * real_time_nanos are used only by the Bundle conversion.
     */
    public static final String LOCATION_LATITUDE = "latitude";
    public static final String LOCATION_LONGITUDE = "longitude";
    public static final String LOCATION_ALTITUDE = "altitude";
    public static final String LOCATION_TIME = "time";
    public static final String LOCATION_PROVIDER = "provider";
    public static final String LOCATION_ACCURACY = "accuracy";
    public static final String LOCATION_VELOCITY = "velocity";
    public static final String LOCATION_BEARING = "bearing";
    public static final String LOCATION_REAL_TIME_NANOS = "real_time_nanos";
    public static final String LOCATION = "location";

    /**
     * For a new location. No ID is set, so getID returns null until one is stored, and
     * modification is set to the current time.
     */
    protected Location(String tableName, String createSQL, double timestamp, double latitude, double longitude, double altitude, double velocity, double bearing, double accuracy) {
        super(tableName, createSQL);

        Map<String, Object> props = new HashMap<>();

        props.put(TIMESTAMP_KEY, timestamp);
        props.put(LOCATION_LATITUDE, latitude);
        props.put(LOCATION_LONGITUDE, longitude);
        props.put(LOCATION_ALTITUDE, altitude);
        props.put(LOCATION_VELOCITY, velocity);
        props.put(LOCATION_BEARING, bearing);
        props.put(LOCATION_ACCURACY, accuracy);

        setMultipleProperties(props, true);
    }

    /**
     * For a row read back from the database. Every Double is unboxed, so none may be null, and
     * modification keeps the passed value because setMultipleProperties gets false.
     */
    protected Location(Long ID, Double modification, String tableName, String createSQL, Double timestamp, Double latitude, Double longitude, Double altitude, Double velocity, Double bearing, Double accuracy) {
        super(ID, modification, tableName, createSQL);

        Map<String, Object> props = new HashMap<>();

        props.put(TIMESTAMP_KEY, timestamp.doubleValue());
        props.put(LOCATION_LATITUDE, latitude.doubleValue());
        props.put(LOCATION_LONGITUDE, longitude.doubleValue());
        props.put(LOCATION_ALTITUDE, altitude.doubleValue());
        props.put(LOCATION_VELOCITY, velocity.doubleValue());
        props.put(LOCATION_BEARING, bearing.doubleValue());
        props.put(LOCATION_ACCURACY, accuracy.doubleValue());

        setMultipleProperties(props, false);
    }

    public double getTimestamp() {
        // Casting the stored Object to double unboxes a Double; a value of another type throws
        // ClassCastException, and a missing one throws NullPointerException. Every getter here
        // works this way.
        return (double) getProperty(TIMESTAMP_KEY);
    }

    public void setTimestamp(double timestamp) {
        // Like every setter here, this also resets modification to the current time.
        setProperty(TIMESTAMP_KEY, timestamp, true);
    }

    public double getLatitude() {
        return (double) getProperty(LOCATION_LATITUDE);
    }

    public void setLatitude(double latitude) {
        setProperty(LOCATION_LATITUDE, latitude, true);
    }

    public double getLongitude() {
        return (double) getProperty(LOCATION_LONGITUDE);
    }

    public void setLongitude(double longitude) {
        setProperty(LOCATION_LONGITUDE, longitude, true);
    }

    public double getAltitude() {
        return (double) getProperty(LOCATION_ALTITUDE);
    }

    public void setAltitude(double altitude) {
        setProperty(LOCATION_ALTITUDE, altitude, true);
    }

    public double getVelocity() {
        return (double) getProperty(LOCATION_VELOCITY);
    }

    public void setVelocity(double velocity) {
        setProperty(LOCATION_VELOCITY, velocity, true);
    }

    public double getBearing() {
        return (double) getProperty(LOCATION_BEARING);
    }

    public void setBearing(double bearing) {
        setProperty(LOCATION_BEARING, bearing, true);
    }

    public double getAccuracy() {
        return (double) getProperty(LOCATION_ACCURACY);
    }

    public void setAccuracy(double accuracy) {
        setProperty(LOCATION_ACCURACY, accuracy, true);
    }

    /**
     * Converts a Location object to a Bundle
     *
     * @param location the Location object
     * @return a Bundle with the corresponding location info
     */
    public static Bundle locationToBundle(android.location.Location location) {
        Bundle locationBundle = new Bundle();

        locationBundle.putDouble(LOCATION_LATITUDE, location.getLatitude());
        locationBundle.putDouble(LOCATION_LONGITUDE, location.getLongitude());
        locationBundle.putDouble(LOCATION_ALTITUDE, location.getAltitude());
        locationBundle.putLong(LOCATION_TIME, location.getTime());
        locationBundle.putString(LOCATION_PROVIDER, location.getProvider());
        locationBundle.putFloat(LOCATION_ACCURACY, location.getAccuracy());
        locationBundle.putFloat(LOCATION_BEARING, location.getBearing());
        // Accuracy, bearing and speed are floats in android.location.Location and go into the
        // Bundle as floats, with speed under the velocity key.
        locationBundle.putFloat(LOCATION_VELOCITY, location.getSpeed());

        // getElapsedRealtimeNanos exists from API 17 (JELLY_BEAN_MR1) on; on older devices the key
        // is left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            locationBundle.putLong(LOCATION_REAL_TIME_NANOS, location.getElapsedRealtimeNanos());

        return locationBundle;
    }

    /**
     * convert a Bundle to a Location Object
     *
     * @param locationBundle the Bundle
     * @return the Location object
     */
    public static android.location.Location bundleToLocation(Bundle locationBundle) {
        // Missing keys read as Bundle defaults: null for the provider, 0.0 for doubles, and 0 for
        // longs and floats.
        android.location.Location location = new android.location.Location(locationBundle.getString(LOCATION_PROVIDER));
        location.setLatitude(locationBundle.getDouble(LOCATION_LATITUDE));
        location.setLongitude(locationBundle.getDouble(LOCATION_LONGITUDE));
        location.setAltitude(locationBundle.getDouble(LOCATION_ALTITUDE));
        location.setTime(locationBundle.getLong(LOCATION_TIME));
        location.setProvider(locationBundle.getString(LOCATION_PROVIDER));
        location.setAccuracy(locationBundle.getFloat(LOCATION_ACCURACY));
        location.setBearing(locationBundle.getFloat(LOCATION_BEARING));
        location.setSpeed(locationBundle.getFloat(LOCATION_VELOCITY));

        // On API 17 and later, a Bundle without real_time_nanos gives 0 here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            location.setElapsedRealtimeNanos(locationBundle.getLong(LOCATION_REAL_TIME_NANOS));

        return location;
    }
}
