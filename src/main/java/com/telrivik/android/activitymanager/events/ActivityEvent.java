package com.telrivik.android.activitymanager.events;

import android.content.ContentValues;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.telrivik.android.activitymanager.IDObject;
import com.telrivik.corelibrary.utilities.DateTimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A timed event inside an activity, optionally with a position, stored in a row or Parcel.
 */
public class ActivityEvent extends IDObject {
	
	public long mActivityID;
	public ActivityEventType mType;
	public String mTimestamp;
	public String mComment;
	public Location mLocation;
	public DateTime mDate;
	
	/**
	 * Provides the mutator for assigning this object's timestamp.
	 * 
	 * @param iso8601
	 * Provides the timestamp as a string.
	 */
	public void setTimestamp(String iso8601) {
		// Null or empty clears mDate but leaves mTimestamp untouched, so the old string is still
		// what gets written out.
		if(iso8601 == null || iso8601.isEmpty()) {
			mDate = null;
		}
		else {
			mTimestamp = iso8601;
			mDate = DateTimeUtils.dateFromISO8601(iso8601);
		}
	}
	
	/**
	 * Provides the default initializer for an ActivityEvent object.
	 * 
	 * @param type
	 * Provides the event type.
	 * @param comment
	 * Provides a comment for this event.
	 * @param location
	 * Provides location information for this event, or null if none is provided.
	 */
	public ActivityEvent(ActivityEventType type, String comment, Location location) {
		mType = type;
		// New events are stamped with the current time at creation.
		mDate = DateTime.now();
		mTimestamp = mDate.toString();
		mComment = comment;
		mLocation = location;
	}
	
	/**
	 * Instantiates a new ActivityEvent object with the given values.
	 * 
	 * @param type
	 * Provides the event type.
	 * @param comment
	 * Provides a comment for this event.
	 * @param location
	 * Provides location information for this event, or null if none is provided.
	 * @return
	 * Returns the initialized ActivityEvent object.
	 */
	public static ActivityEvent newInstance(ActivityEventType type, String comment, Location location) {
		return new ActivityEvent(type, comment, location);
	}
	
	public ActivityEvent(ContentValues row) {
		super(row);
		// Unboxing throws NullPointerException if the activity or type column is missing.
		mActivityID = row.getAsLong("activity");
		mType = ActivityEventType.fromInt(row.getAsInteger("type"));
		setTimestamp(row.getAsString("timestamp"));
		mComment = row.getAsString("comment");
		
		// Abort location if no lat, long and altitude
		Double lat = row.getAsDouble("latitude");
		// Only latitude is checked; a row with latitude but no longitude or altitude throws on
		// unboxing.
		if(lat != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(row.getAsDouble("longitude"));
			location.setAltitude(row.getAsDouble("altitude"));
			// Needs mDate, so a location with no timestamp throws here.
			location.setTime(mDate.toDateTime(DateTimeZone.UTC).getMillis());
			mLocation = location;
		}
	}
	
	public static ActivityEvent usingDatabaseRow(ContentValues row) {
		return new ActivityEvent(row);
	}
	
	@Override
	public ContentValues databaseRow() {
		ContentValues row = super.databaseRow();
		row.put("activity", mActivityID);
		row.put("timestamp", mTimestamp);
		row.put("type", mType.getValue());
		row.put("comment", mComment);
		if(mLocation != null) {
			row.put("latitude", mLocation.getLatitude());
			row.put("longitude", mLocation.getLongitude());
			row.put("altitude", mLocation.getAltitude());
		}
		return row;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parent class
		super.writeToParcel(out, flags);
		
		// Child class
		out.writeLong(mActivityID);
		out.writeString(mTimestamp);
		// Written as a number and rebuilt by fromInt, so an unknown value reads back as PHOTO.
		out.writeInt(mType.getValue());
		out.writeString(mComment);
		
		// Location, preceded by a presence marker
		out.writeInt(mLocation != null ? 1 : 0);
		if(mLocation != null) {
			out.writeDouble(mLocation.getLatitude());
			out.writeDouble(mLocation.getLongitude());
			out.writeDouble(mLocation.getAltitude());
		}
	}
	
	public ActivityEvent(Parcel in) {
		super(in);
		mActivityID = in.readLong();
		setTimestamp(in.readString());
		mType = ActivityEventType.fromInt(in.readInt());
		mComment = in.readString();
		
		// Abort location if none was written
		if(in.readInt() != 0) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(in.readDouble());
			location.setLongitude(in.readDouble());
			location.setAltitude(in.readDouble());
			// Location time comes from the event date, not from the Parcel; it needs a non-empty
			// timestamp.
			location.setTime(mDate.toDateTime(DateTimeZone.UTC).getMillis());
			mLocation = location;
		}
	}
	
	public static final Parcelable.Creator<ActivityEvent> CREATOR = new Parcelable.Creator<ActivityEvent>() {
		@Override
		public ActivityEvent createFromParcel(Parcel in) {
			return new ActivityEvent(in);
		}

		@Override
		public ActivityEvent[] newArray(int size) {
			return new ActivityEvent[size];
		}
	};
}
