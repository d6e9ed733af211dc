/*
 * Holds one GPS fix tied to an activity row and converts it between an Android Location, a Parcel
 * and a database row. The Parcel and row conversions let IDObject handle the id first, then read
 * or write the other fields, in a fixed order for a Parcel or by column name for a row.
 * GPSRecordFactory turns query cursors into records by the row path.
 */
package com.telrivik.android.activitymanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.telrivik.corelibrary.model.ObjectFactory;
import com.telrivik.corelibrary.model.StandardObjectFactory;

public class GPSRecord extends IDObject {

	// reference to activity
	public long mActivityID;

	/**
	 * Timestamp in sec since 1970.
	 */
	public double mTimestamp;

	// actual location
	public double mLatitude;
	public double mLongitude;
	public double mAltitude;

	// accuracy
	public double mGPShAccuracy;
	public double mGPSvAccuracy;

	/**
	 * In the Location constructor these are filled from getSpeed and getBearing.
	 */
	public double mGPSSpeed;
	public double mGPSHeading;

	public GPSRecord() {
	};

	public GPSRecord(double timestamp, double latitude, double longitude, double altitude, double gpsHAccuracy, double gpsVAccuracy, double gpsSpeed, double gpsHeading) {
		mTimestamp = timestamp;
		mLatitude = latitude;
		mLongitude = longitude;
		mAltitude = altitude;
		mGPShAccuracy = gpsHAccuracy;
		mGPSvAccuracy = gpsVAccuracy;
		mGPSSpeed = gpsSpeed;
		mGPSHeading = gpsHeading;
	}

	public static GPSRecord newInstance(double timestamp, double latitude, double longitude, double altitude, double gpsHAccuracy, double gpsVAccuracy, double gpsSpeed,
			double gpsHeading) {
		return new GPSRecord(timestamp, latitude, longitude, altitude, gpsHAccuracy, gpsVAccuracy, gpsSpeed, gpsHeading);
	}

	public GPSRecord(Location loc) {
		// Location time is in milliseconds, and dividing by 1000 gives seconds, so 1500 ms becomes
		// 1.5. This constructor sets neither vertical accuracy nor the activity id, so both stay
		// 0.
		mTimestamp = (Long.valueOf(loc.getTime())).doubleValue() / 1000.0;
		mLatitude = loc.getLatitude();
		mLongitude = loc.getLongitude();
		mAltitude = loc.getAltitude();
		mGPShAccuracy = loc.getAccuracy();
		mGPSSpeed = loc.getSpeed();
		mGPSHeading = loc.getBearing();
	}

	public static GPSRecord newInstance(Location loc) {
		return new GPSRecord(loc);
	}

	/*
	 * Parcelable Implementation
	 */
	public GPSRecord(Parcel in) {
		// Reads must follow exactly the order writeToParcel writes, with the id first through
		// super.
		super(in);
		mActivityID = in.readLong();
		mTimestamp = in.readDouble();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mAltitude = in.readDouble();
		mGPShAccuracy = in.readDouble();
		mGPSvAccuracy = in.readDouble();
		mGPSSpeed = in.readDouble();
		mGPSHeading = in.readDouble();
	}

	public static final Parcelable.Creator<GPSRecord> CREATOR = new Parcelable.Creator<GPSRecord>() {
		@Override
		public GPSRecord createFromParcel(Parcel in) {
			return new GPSRecord(in);
		}

		@Override
		public GPSRecord[] newArray(int size) {
			return new GPSRecord[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here must match the Parcel constructor field for field.
		super.writeToParcel(out, flags);
		out.writeLong(mActivityID);
		out.writeDouble(mTimestamp);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeDouble(mAltitude);
		out.writeDouble(mGPShAccuracy);
		out.writeDouble(mGPSvAccuracy);
		out.writeDouble(mGPSSpeed);
		out.writeDouble(mGPSHeading);
	}

	/*
	 * Database Implementation
	 */
	public GPSRecord(ContentValues row) {
		super(row);
		// Every column must be present and non-null, because the getAs calls return boxed values
		// and unboxing a null throws NullPointerException.
		mActivityID = row.getAsLong("activity");
		mTimestamp = row.getAsDouble("timestamp");
		mLatitude = row.getAsDouble("latitude");
		mLongitude = row.getAsDouble("longitude");
		mAltitude = row.getAsDouble("altitude");
		mGPShAccuracy = row.getAsDouble("gps_h_acc");
		mGPSvAccuracy = row.getAsDouble("gps_v_acc");
		mGPSSpeed = row.getAsDouble("gps_speed");
		mGPSHeading = row.getAsDouble("gps_heading");
	}

	public static GPSRecord usingDatabaseRow(ContentValues row) {
		return new GPSRecord(row);
	}

	@Override
	public ContentValues databaseRow() {
		// IDObject's row is empty, so no id column is written and the row id is kept only in mID.
		ContentValues row = super.databaseRow();
		row.put("activity", mActivityID);
		row.put("timestamp", mTimestamp);
		row.put("latitude", mLatitude);
		row.put("longitude", mLongitude);
		row.put("altitude", mAltitude);
		row.put("gps_h_acc", mGPShAccuracy);
		row.put("gps_v_acc", mGPSvAccuracy);
		row.put("gps_speed", mGPSSpeed);
		row.put("gps_heading", mGPSHeading);
		return row;
	}

    public static class GPSRecordFactory implements ObjectFactory {

        @Override
        public Object build(Cursor cursor) {
            // Builds the row with StandardObjectFactory and wraps it as a GPSRecord. Returns null
            // when that factory does not give ContentValues, and gpsRecordsForActivity then skips
            // the null.
            StandardObjectFactory fac = new StandardObjectFactory();
            Object row = fac.build(cursor);

            if (row != null && row instanceof ContentValues)
                return GPSRecord.usingDatabaseRow((ContentValues) row);

            return null;
        }

    }

}
