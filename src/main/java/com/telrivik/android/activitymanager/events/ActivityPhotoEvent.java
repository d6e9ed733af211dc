package com.telrivik.android.activitymanager.events;

import android.content.ContentValues;
import android.location.Location;
import android.os.Parcel;

/**
 * A PHOTO event that also carries the asset UUID and its own uuid.
 */
public class ActivityPhotoEvent extends ActivityEvent {
	
	public String asset_uuid;
	public String uuid;
	
	/**
	 * Provides the default initializer for an ActivityPhotoEvent object.
	 * 
	 * @param comment
	 * Provides a comment for this photo.
	 * @param location
	 * Provides location information for this photo, or null if none is provided.
	 * @param asset_uuid
	 * Provides the asset UUID for this photo.
	 */
	public ActivityPhotoEvent(String comment, Location location, String asset_uuid) {
		// The type is always PHOTO; the timestamp is the creation time.
		super(ActivityEventType.PHOTO, comment, location);
		// uuid is not set here and stays null until read from a row or Parcel.
		this.asset_uuid = asset_uuid;
	}
	
	/**
	 * Instantiates a new ActivityPhotoEvent object with the given values.
	 * 
	 * @param comment
	 * Provides a comment for this photo.
	 * @param location
	 * Provides location information for this photo, or null if none is provided.
	 * @param asset_uuid
	 * Provides the asset UUID for this photo.
	 * @return
	 * Returns the initialized ActivityPhotoEvent object.
	 */
	public static ActivityPhotoEvent newInstance(String comment, Location location, String asset_uuid) {
		return new ActivityPhotoEvent(comment, location, asset_uuid);
	}
	
	@Override
	public ContentValues databaseRow() {
		ContentValues row = super.databaseRow();
		row.put("asset_uuid", asset_uuid);
		row.put("uuid", uuid);
		return row;
	}
	
	public ActivityPhotoEvent(ContentValues row) {
		super(row);
		asset_uuid = row.getAsString("asset_uuid");
		uuid = row.getAsString("uuid");
	}
	
	public static ActivityPhotoEvent usingDatabaseRow(ContentValues row) {
		return new ActivityPhotoEvent(row);
	}
	
	public ActivityPhotoEvent(Parcel in) {
		// The two strings follow all parent fields, matching the order writeToParcel uses.
		super(in);
		asset_uuid = in.readString();
		uuid = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parent class
		super.writeToParcel(out, flags);
		
		// Child class
		out.writeString(asset_uuid);
		// Must stay after asset_uuid, the order the Parcel constructor reads them in.
		out.writeString(uuid);
	}
}
