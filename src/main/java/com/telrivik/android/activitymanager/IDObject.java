package com.telrivik.android.activitymanager;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base for stored objects: mID is the database row id, and 0 means the object is not yet stored.
 */
public class IDObject implements Parcelable {

	public long mID;

	public IDObject() {
		mID = 0;
	}

	/*
	 * Parcelable Implementation
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mID);
	}

	public IDObject(Parcel in) {
		mID = in.readLong();
	}

	/**
	 * This creator builds only plain IDObjects; each subclass has its own CREATOR that reads its
	 * fields.
	 */
	public static final Parcelable.Creator<IDObject> CREATOR = new Parcelable.Creator<IDObject>() {
		@Override
		public IDObject createFromParcel(Parcel in) {
			return new IDObject(in);
		}

		@Override
		public IDObject[] newArray(int size) {
			return new IDObject[size];
		}
	};

	/*
	 * Database Implementation
	 */
	public IDObject(ContentValues row) {
		// A row without an id column leaves the object marked as unstored (0).
		Long rowid = row.getAsLong("id");
		if (rowid == null) {
			mID = 0;
		} else {
			mID = rowid;
		}
	}

	public static IDObject usingDatabaseRow(ContentValues row) {
		return new IDObject(row);
	}

	/** Row of values that represents this class in the database */
	public ContentValues databaseRow() {
		return new ContentValues();
	}

}
