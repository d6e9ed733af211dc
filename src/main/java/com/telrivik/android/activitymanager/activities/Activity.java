package com.telrivik.android.activitymanager.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.IDObject;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.corelibrary.model.ObjectFactory;
import com.telrivik.corelibrary.model.StandardObjectFactory;
import com.telrivik.corelibrary.utilities.DateTimeUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored activity row plus its device description, flags and season setting, readable from a
 * database row or a Parcel and written back to either.
 */
public class Activity extends IDObject {
	
	/**
	 * Bit masks over mFlags; each bit is set and cleared alone, so other bits held in mFlags keep
	 * their value.
	 */
	private static final int ACTIVITY_HIDDEN = 0x8000;
	private static final int ACTIVITY_RECORDING = 2;
	
	// Columns
	public ActivityType mType;
	public String mName;
	public String mComment;
	public DateTime mDate;
	public double mDuration;
	public String mDevice;
	public String uuid;
	public int mFlags;
	public int mRating;
	public boolean mIncludeInSeason;
	
	/**
	 * Provides the default initializer for an Activity object.
	 * 
	 * @param ctxt
	 * Provides the context for this object, which contains information about this device and the application version.
	 * @param type
	 * Provides the type of the activity.
	 * @param name
	 * Provides the name of the activity.
	 * @param comment
	 * Provides the comment of the activity.
	 */
	public Activity(Context ctxt, ActivityType type, String name, String comment) {
		mType = type;
		mName = name;
		mComment = comment;
		mDate = null;
		mDuration = 0;
		uuid = null;
		mFlags = 0;
		mIncludeInSeason = true;
		
		// Stays "ERROR" in the device JSON if the package cannot be looked up; construction still
		// succeeds.
		String version = "ERROR";
		try {
			PackageManager packageManager =  ctxt.getPackageManager();
			String packageName = ctxt.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		
		// Values are inserted without JSON escaping, so a model or release string holding a quote
		// would give malformed JSON.
		mDevice = String.format("{\"hw\":\"%s\",\"platform\":\"android\",\"os\":\"%s\",\"sw\":\"ski2themoon\",\"ver\":\"%s\"}", Build.MODEL, Build.VERSION.RELEASE, version);
	}
	
	/**
	 * Instantiates a new Activity object with the given values.
	 * 
	 * @param ctxt
	 * Provides the context for this object, which contains information about this device and the application version.
	 * @param type
	 * Provides the type of the activity.
	 * @param name
	 * Provides the name of the activity.
	 * @param comment
	 * Provides the description of the activity.
	 * @return
	 * Returns the initialized Activity object.
	 */
	public static Activity newInstance(Context ctxt, ActivityType type, String name, String comment) {
		return new Activity(ctxt, type, name, comment);
	}
	
	/**
	 * Provides the extended initializer for an Activity object.
	 * 
	 * @param ctxt
	 * Provides the context for this object, which contains information about this device and the application version.
	 * @param type
	 * Provides the type of the activity.
	 * @param name
	 * Provides the name of the activity.
	 * @param comment
	 * Provides the description of the activity.
	 * @param timestamp
	 * Provides the activity's date.
	 * @param duration
	 * Provides the activity's duration.
	 * @param device
	 * Provides the activity's device in JSON format.
	 * @param rating
	 * Provides the activity's rating.
	 * @param include_in_season
	 * Provides whether the activity should be included in the season.
	 */
	public Activity(Context ctxt, ActivityType type, String name, String comment, String timestamp, double duration, String device, int rating, boolean include_in_season) {
		// Runs the short constructor first, so the device string it builds is replaced by the
		// given device, and the date is parsed last.
		this(ctxt, type, name, comment);
		mDuration = duration;
		mDevice = device;
		mRating = rating;
		mIncludeInSeason = include_in_season;
		// Throws NullPointerException if timestamp is null; pass "" for no date.
		setDateTimeFromTimestamp(timestamp);
	}
	
	/**
	 * Instantiates a new Activity object with the given values.
	 * 
	 * @param ctxt
	 * Provides the context for this object, which contains information about this device and the application version.
	 * @param type
	 * Provides the type of the activity.
	 * @param name
	 * Provides the name of the activity.
	 * @param comment
	 * Provides the description of the activity.
	 * @param timestamp
	 * Provides the activity's date.
	 * @param duration
	 * Provides the activity's duration.
	 * @param device
	 * Provides the activity's device in JSON format.
	 * @param rating
	 * Provides the activity's rating.
	 * @param include_in_season
	 * Provides whether the activity should be included in the season.
	 * @return
	 * Returns the initialized Activity object.
	 */
	public static Activity activity(Context ctxt, ActivityType type, String name, String comment, String timestamp, double duration, String device, int rating, boolean include_in_season) {
		return new Activity(ctxt, type, name, comment, timestamp, duration, device, rating, include_in_season);
	}
	
	/**
	 * Provides the timestamp representing this object's mDate member.
	 * 
	 * @return String representation of timestamp, or empty string if mDate is null.
	 */
	public String timestamp() {
		// An empty string stands for "no date" and round-trips through setDateTimeFromTimestamp,
		// which clears mDate on "".
		return (mDate != null ? mDate.toString() : "");
	}
	
	/**
	 * Provides the mutator for setting a DateTime member based on an ISO8601 timestamp string.
	 * An empty string clears the date.
	 * 
	 * @param iso8601
	 * Provides the input string.
	 */
	public void setDateTimeFromTimestamp(String iso8601) {
		if (iso8601.isEmpty()) mDate = null;
		else mDate = DateTimeUtils.dateFromISO8601(iso8601);
	}
	
	/**
	 * Sets the date, converted to the given time zone.
	 * @param date
	 * Provides the date to set.
	 * @param timezone
	 * Provides the time zone to convert the date to.
	 */
	public void setDateWithTimeZone(DateTime date, DateTimeZone timezone) {
		// Keeps the same instant and only changes the zone it is shown in; a null date throws.
		mDate = date.withZone(timezone);
	}
	
	/**
	 * Absent columns keep the constructor defaults: duration 0, flags 0 and include-in-season
	 * false, since the field is only set when present.
	 */
	public Activity(ContentValues row) {
		super(row);
		Integer mtype = row.getAsInteger("type");
		if(mtype == null)
			mType = null;
		else
			mType = ActivityType.fromInt(mtype);
		mName = row.getAsString("name");
		mComment = row.getAsString("description");
		Double mduration = row.getAsDouble("duration");
		if(mduration != null)
			mDuration = mduration;
		uuid = row.getAsString("uuid");
		// A missing timestamp column gives null here and throws in setDateTimeFromTimestamp, so
		// rows need at least an empty timestamp.
		setDateTimeFromTimestamp(row.getAsString("timestamp"));
		mDevice = row.getAsString("device");
		Integer mrating = row.getAsInteger("rating");
		if(mrating != null)
			mRating = mrating;
		else
			mRating = 0;
		Integer mInclude = row.getAsInteger("include_in_season");
		if(mInclude != null)
			mIncludeInSeason = (mInclude == 1 ? true : false);
		Integer mflags = row.getAsInteger("flags");
		if(mflags != null) {
			mFlags = mflags;
		}
	}
	
	public static Activity usingDatabaseRow(ContentValues row) {
		return new Activity(row);
	}
	
	@Override
	public ContentValues databaseRow() {
		ContentValues row = super.databaseRow();
		
		// Populate with new values
		row.put("type", mType.getValue());
		row.put("name", mName);
		row.put("description", mComment);
		row.put("duration", mDuration);
		row.put("uuid", uuid);
		row.put("timestamp", timestamp());
		row.put("device", mDevice);
		row.put("rating", mRating);
		// Stored as a boolean, read back by the row constructor as an integer compared with 1.
		row.put("include_in_season", mIncludeInSeason);
		row.put("flags", mFlags);
		
		return row;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Parent class
		super.writeToParcel(out, flags);
		
		// Child class
		out.writeSerializable(mType);
		out.writeString(mName);
		out.writeString(mComment);
		out.writeDouble(mDuration);
		out.writeString(uuid);
		// The date goes through its string form, so it comes back via setDateTimeFromTimestamp.
		out.writeString(timestamp());
		out.writeString(mDevice);
		out.writeInt(mRating);
		out.writeInt(mIncludeInSeason ? 1 : 0);
		out.writeInt(mFlags);
	}
	
	/**
	 * Reads fields in the same order writeToParcel wrote them.
	 */
	public Activity(Parcel in) {
		super(in);
		mType = (ActivityType)in.readSerializable();
		mName = in.readString();
		mComment = in.readString();
		mDuration = in.readDouble();
		uuid = in.readString();
		setDateTimeFromTimestamp(in.readString());
		mDevice = in.readString();
		mRating = in.readInt();
		mIncludeInSeason = in.readInt() == 0 ? false : true;
		mFlags = in.readInt();
	}
	
	public static final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {
		@Override
		public Activity createFromParcel(Parcel in) {
			return new Activity(in);
		}

		@Override
		public Activity[] newArray(int size) {
			return new Activity[size];
		}
	};
	
	public boolean isHidden() {
		// For example with mFlags 0x8002, both isHidden and isRecording return true.
		return ((mFlags & ACTIVITY_HIDDEN) == ACTIVITY_HIDDEN);
	}
	
	public void setHidden(boolean hide) {
		mFlags = (hide ? mFlags | ACTIVITY_HIDDEN : mFlags & ~ACTIVITY_HIDDEN);
	}
	
	public boolean isRecording() {
		return ((mFlags & ACTIVITY_RECORDING) == ACTIVITY_RECORDING);
	}
	
	public void setRecording(boolean recording) {
		mFlags = (recording ? mFlags | ACTIVITY_RECORDING : mFlags & ~ACTIVITY_RECORDING);
	}
	
	/**
	 * Helper method to convert an Activity object, with its session sections and GPS records, to JSON format.
	 * @param activity
	 * The Activity object to convert.
	 * @return
	 * A JSONObject with the specified values, or null on error.
	 */
	public static JSONObject activityToJSON(Activity activity) {
		JSONObject activity_keys = null;
		try {
			// Needed for other queries
			ActivityManager am = ActivityManager.getInstance();
			
			// Activity
			activity_keys = new JSONObject();
			activity_keys.put("name", activity.mName);
			activity_keys.put("description", activity.mComment);
			activity_keys.put("duration", activity.mDuration);
			activity_keys.put("uuid", activity.uuid);
			activity_keys.put("timestamp", activity.timestamp());
			activity_keys.put("device",activity.mDevice);
			activity_keys.put("rating", activity.mRating);
			activity_keys.put("include_in_season", activity.mIncludeInSeason);
			activity_keys.put("flags", activity.mFlags);
			// The type is exported by name such as "Skiing", while the database stores the number.
			activity_keys.put("type", activity.mType.getName());
			
			// Sections
			List<Object> sections = am.sectionsForActivity(activity);
			
			// The "sections" key is still written when there are sections but none is a session,
			// giving an empty array.
			if (sections.size() > 0) {
				JSONArray output = new JSONArray();
				for(Object obj : sections) {
					// The cast throws ClassCastException if the manager returns anything other
					// than ActivitySection; only JSONException is caught here.
					ActivitySection section = (ActivitySection)obj;
					
					// Only session sections are exported
					if(section.mType == ActivitySectionType.SESSION) {
						JSONObject child = new JSONObject();
						
						// Activity Section type
						child.put("type", section.sectionTypeName());
						
						// Section values
						child.put("activity", section.mActivityID);
						child.put("timestamp", section.mTimestamp);
						child.put("duration", section.mDuration);
						child.put("name", section.mName);
						child.put("comment", section.mComment);
						child.put("velocity", section.mVelocity);
						child.put("velocity_max", section.mVelocityMax);
						child.put("distance", section.mDistance);
						child.put("ele_gain", section.mEleGain);
						child.put("ele_loss", section.mEleLoss);
						child.put("slope_ascent", section.mSlopeAscent);
						child.put("slope_descent", section.mSlopeDescent);
						child.put("altitude_start", section.mAltitudeStart);
						child.put("altitude_finish", section.mAltitudeFinish);
						child.put("altitude_min", section.mAltitudeMin);
						child.put("altitude_max", section.mAltitudeMax);
						child.put("pause_duration", section.mPauseDuration);
						child.put("calories", section.mCalories);
						
						// Add to the output array
						output.put(child);
					}
				}
				activity_keys.put("sections", output);
			}
			
			// GPS Records
			List<GPSRecord> records = am.gpsRecordsForActivity(activity);
			
			if (records.size() > 0) {
				JSONArray output = new JSONArray();
				for(GPSRecord record : records) {
					// Each record is a positional array: timestamp, latitude, longitude, altitude,
					// speed, heading, horizontal then vertical accuracy; readers depend on this
					// order.
					JSONArray current = new JSONArray();

					current.put(record.mTimestamp);
					current.put(record.mLatitude);
					current.put(record.mLongitude);
					current.put(record.mAltitude);
					current.put(record.mGPSSpeed);
					current.put(record.mGPSHeading);
					current.put(record.mGPShAccuracy);
					current.put(record.mGPSvAccuracy);
					
					output.put(current);
				}
				activity_keys.put("gps_records", output);
			}
			
			Log.d("Activity", activity_keys.toString());
			
		} catch (JSONException je) {
			je.printStackTrace();
			// Any JSON error discards the partial object so callers see null, never a half-filled
			// result.
			activity_keys = null;
		}
		return activity_keys;
	}
	
	public static class ActivityFactory implements ObjectFactory {
		@Override
		public Activity build(Cursor cursor) {
			// Returns null when the cursor does not build a ContentValues row.
			Object row = new StandardObjectFactory().build(cursor);
			if(row != null && row instanceof ContentValues) {
				return Activity.usingDatabaseRow((ContentValues)row);
			}
			return null;
		}
	}
}
