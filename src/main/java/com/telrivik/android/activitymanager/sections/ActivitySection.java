/*
 * Models one section of a recorded activity, such as a lap, ski run or transport leg, with its
 * totals, peaks and altitude range, and moves it between three forms: objects in memory, database
 * rows and Parcels. Rows are read by the ContentValues constructor, which ActivitySectionFactory
 * and usingDatabaseRow both reach, and written by databaseRow under the same column names. The
 * Parcel constructor and writeToParcel must stay in step field for field. addSection folds another
 * section into this one, so a parent section can be built by adding its parts in order: its start
 * altitude comes from the first valid part and its finish altitude from the last one added.
 * Altitude fields use INVALID_ALTITUDE to mean "not set yet".
 */
package com.telrivik.android.activitymanager.sections;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telrivik.android.activitymanager.IDObject;
import com.telrivik.corelibrary.model.ObjectFactory;
import com.telrivik.corelibrary.model.StandardObjectFactory;
import com.telrivik.corelibrary.utilities.MathUtils;

import org.joda.time.DateTime;

/**
 * Extends IDObject, whose row and parcel handling runs first in every constructor and writer
 * below, so the base fields always come before this class's own.
 */
public class ActivitySection extends IDObject {
    public long mActivityID;                                                // the ID for Activity that the section belongs to

    public double mDuration;                                               // Duration of this section
    public ActivitySectionType mType;                                       // see ActivitySectionType definitions
    public double mDistance;                                               // distance covered in this section
    public String mName;                                                    // section name
    public String mComment;                                                 // editor's comment
    public String mTimestamp;                                               // When the section was started (if null, it will be set from the constituent sections)
    public double mVelocity;                                               // Average section velocity
    public double mVelocityMax;                                           // Calculated maximum velocity in this section
    public double mEleGain;                                                // Calculated elevation gain in this section
    public double mEleLoss;                                                // Calculated elevation loss in this section
    public double mSlopeAscent;                                           // Calculated maximum ascent slope in this section
    public double mSlopeDescent;                                          // Calculated maximum descent slope in this section
    public double mPauseDuration;                                         // The length of time spent stationary in this section
    public double mCalories;                                              // Accumulated calories used for section

    public double mAltitudeStart;                                         // Altitude at start of section (INVALID_ALTITUDE if not applied yet/invalid)
    public double mAltitudeFinish;                                        // Altitude at end of section (INVALID_ALTITUDE if not applied yet/invalid)
    public double mAltitudeMin;                                           // Altitude minimum for section (INVALID_ALTITUDE if not applied yet/invalid)
    public double mAltitudeMax;                                           // Altitude maximum for section (INVALID_ALTITUDE if not applied yet/invalid)
    /**
     * Sentinel tested with == in addSection, so a real altitude of exactly -9999.0 would be taken
     * as "not set".
     */
    public static final double INVALID_ALTITUDE = -9999.0;

    // --------------------------------------------------------------------------------------------
    // MARK: - Constructors / Factory
    // --------------------------------------------------------------------------------------------

    public ActivitySection() {
        super();
        // Stamps the current time as Joda's ISO-8601 string, so a section built this way never has
        // its timestamp filled by addSection.
        mTimestamp = DateTime.now().toString();
        mDuration = 0.0;
        mName = "";
        mComment = "";
        mVelocity = 0.0;
        mDistance = 0;
        mType = ActivitySectionType.ACTIVITY;
        mAltitudeStart = INVALID_ALTITUDE;
        mAltitudeFinish = INVALID_ALTITUDE;
        mAltitudeMin = INVALID_ALTITUDE;
        mAltitudeMax = INVALID_ALTITUDE;
    }

    /**
     * Duration, pause, calories and the peak fields stay at 0.0; a null timestamp here is allowed
     * and is later filled from the first section added.
     */
    public ActivitySection(ActivitySectionType type, String timestamp, String name) {
        super();
        mTimestamp = timestamp;
        mName = name;
        mType = type;
        mComment = "";
        mVelocity = 0.0;
        mDistance = 0;
        mAltitudeStart = INVALID_ALTITUDE;
        mAltitudeFinish = INVALID_ALTITUDE;
        mAltitudeMin = INVALID_ALTITUDE;
        mAltitudeMax = INVALID_ALTITUDE;
    }

    /**
     * Static factory that only forwards to the three-argument constructor.
     */
    public static ActivitySection section(ActivitySectionType type, String timestamp, String name) {
        return new ActivitySection(type, timestamp, name);
    }

    // --------------------------------------------------------------------------------------------
    // MARK: - Database stuff
    // --------------------------------------------------------------------------------------------

    public static class ActivitySectionFactory implements ObjectFactory {

        /**
         * Turns the cursor's current row into ContentValues through StandardObjectFactory and
         * wraps it as an ActivitySection; when no row is produced it returns null.
         */
        public Object build(Cursor cursor) {
            ContentValues ret = (ContentValues)(new StandardObjectFactory().build(cursor));
            if (ret != null && ret instanceof ContentValues) {
                return ActivitySection.usingDatabaseRow(ret);
            }

            return null;
        }
    }

    /**
     * Builds a section from a stored row; most numeric columns are optional, and a missing key
     * leaves that field at its Java default because each value is null-checked before assignment.
     */
    public ActivitySection(ContentValues row) {
        super(row);

        Long activityID = row.getAsLong("activity");
        if (activityID != null) {
            this.mActivityID = activityID;
        }
        // ContentValues.getAsString returns null for a missing key, which leaves the timestamp
        // null so addSection can fill it.
        this.mTimestamp = row.getAsString("timestamp");

        Double duration = row.getAsDouble("duration");
        if (duration != null) {
            this.mDuration = duration;
        }

        Integer type = row.getAsInteger("type");
        if (type != null) {
            // An integer that fromInt does not know becomes UNKNOWN rather than failing, e.g. 7
            // maps to UNKNOWN.
            this.mType = ActivitySectionType.fromInt(type);
        }

        this.mDistance = row.getAsDouble("distance");
        this.mName = row.getAsString("name");
        this.mComment = row.getAsString("comment");

        Double velocity = row.getAsDouble("velocity");
        if (velocity != null) {
            this.mVelocity = velocity;
        }

        Double velocityMax = row.getAsDouble("velocity_max");
        if (velocityMax != null) {
            this.mVelocityMax = velocityMax;
        }

        Double ele_loss = row.getAsDouble("ele_loss");
        if (ele_loss != null) {
            this.mEleLoss = ele_loss;
        }

        Double ele_gain = row.getAsDouble("ele_gain");
        if (ele_gain != null) {
            this.mEleGain = ele_gain;
        }

        Double slopeAscent = row.getAsDouble("slope_ascent");
        if (slopeAscent != null) {
            this.mSlopeAscent = slopeAscent;
        }

        Double slopeDescent = row.getAsDouble("slope_descent");
        if (slopeDescent != null) {
            this.mSlopeDescent = slopeDescent;
        }

        Double altitudeStart = row.getAsDouble("altitude_start");
        if (altitudeStart != null) {
            this.mAltitudeStart = altitudeStart;
        }

        Double altitudeFinish = row.getAsDouble("altitude_finish");
        if (altitudeFinish != null) {
            this.mAltitudeFinish = altitudeFinish;
        }

        Double altitudeMin = row.getAsDouble("altitude_min");
        if (altitudeMin != null) {
            this.mAltitudeMin = altitudeMin;
        }

        Double altitudeMax = row.getAsDouble("altitude_max");
        if (altitudeMax != null) {
            this.mAltitudeMax = altitudeMax;
        }

        Double pauseDuration = row.getAsDouble("pause_duration");
        if (pauseDuration != null) {
            this.mPauseDuration = pauseDuration;
        }

        Double calories = row.getAsDouble("calories");
        if (calories != null) {
            this.mCalories = calories;
        }
    }

    /**
     * Static factory used by ActivitySectionFactory; the same as calling the row constructor.
     */
    public static ActivitySection usingDatabaseRow(ContentValues row) {
        return new ActivitySection(row);
    }

    /**
     * Column names here must match the keys read by the row constructor, or a saved value would
     * not come back on load.
     */
    public ContentValues databaseRow() {
        ContentValues row = super.databaseRow();
        row.put("activity", this.mActivityID);
        row.put("timestamp", this.mTimestamp);
        row.put("duration", this.mDuration);
        // The type is stored as its integer code and read back with ActivitySectionType.fromInt,
        // so the codes in that enum must not change once rows exist.
        row.put("type", this.mType.getValue());
        row.put("name", this.mName);
        row.put("comment", this.mComment);
        row.put("velocity", this.mVelocity);
        row.put("velocity_max", this.mVelocityMax);
        row.put("distance", this.mDistance);
        row.put("ele_gain", this.mEleGain);
        row.put("ele_loss", this.mEleLoss);
        row.put("slope_ascent", this.mSlopeAscent);
        row.put("slope_descent", this.mSlopeDescent);
        row.put("altitude_start", this.mAltitudeStart);
        row.put("altitude_finish", this.mAltitudeFinish);
        row.put("altitude_min", this.mAltitudeMin);
        row.put("altitude_max", this.mAltitudeMax);
        row.put("pause_duration", this.mPauseDuration);
        row.put("calories", this.mCalories);

        return row;
    }

    // --------------------------------------------------------------------------------------------
    // MARK: - Parcelable init
    // --------------------------------------------------------------------------------------------

    public ActivitySection(Parcel in) {
        // The base class reads its own fields first, matching the super.writeToParcel call at the
        // top of writeToParcel.
        super(in);

        // Reads must match writeToParcel field for field and in the same order.
        mActivityID = in.readLong();
        mTimestamp = in.readString();
        mDuration = in.readDouble();
        mName = in.readString();
        mComment = in.readString();
        mVelocity = in.readDouble();
        mDistance = in.readDouble();
        mAltitudeStart = in.readDouble();
        mAltitudeFinish = in.readDouble();
        mAltitudeMin = in.readDouble();
        mAltitudeMax = in.readDouble();
        // Read back with readSerializable to match writeSerializable in writeToParcel; changing
        // one without the other misreads every field after it.
        mType = (ActivitySectionType) in.readSerializable();
        mVelocityMax = in.readDouble();
        mEleGain = in.readDouble();
        mEleLoss = in.readDouble();
        mSlopeAscent = in.readDouble();
        mSlopeDescent = in.readDouble();
        mPauseDuration = in.readDouble();
        mCalories = in.readDouble();
    }

    /**
     * Android uses this CREATOR to rebuild sections, or arrays of them, from a Parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ActivitySection> CREATOR = new Parcelable.Creator<ActivitySection>() {
        public ActivitySection createFromParcel(Parcel in) {
            return new ActivitySection(in);
        }

        public ActivitySection[] newArray(int size) {
            return new ActivitySection[size];
        }
    };

    /**
     * Field order here sets the format the Parcel constructor reads, so a new field must be added
     * at the same position in both.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeLong(mActivityID);
        out.writeString(mTimestamp);
        out.writeDouble(mDuration);
        out.writeString(mName);
        out.writeString(mComment);
        out.writeDouble(mVelocity);
        out.writeDouble(mDistance);
        out.writeDouble(mAltitudeStart);
        out.writeDouble(mAltitudeFinish);
        out.writeDouble(mAltitudeMin);
        out.writeDouble(mAltitudeMax);
        out.writeSerializable(mType);
        out.writeDouble(mVelocityMax);
        out.writeDouble(mEleGain);
        out.writeDouble(mEleLoss);
        out.writeDouble(mSlopeAscent);
        out.writeDouble(mSlopeDescent);
        out.writeDouble(mPauseDuration);
        out.writeDouble(mCalories);
    }

    // --------------------------------------------------------------------------------------------
    // MARK: - Other Methods
    // --------------------------------------------------------------------------------------------

    public void addSection(ActivitySection section) {

        // Validate the section passed to ensure it has data to be added
        if (section.mDuration == 0
                || section.mAltitudeMin == ActivitySection.INVALID_ALTITUDE
                || section.mAltitudeMax == ActivitySection.INVALID_ALTITUDE
                || section.mAltitudeStart == ActivitySection.INVALID_ALTITUDE
                || section.mAltitudeFinish == ActivitySection.INVALID_ALTITUDE) {
            // A section with zero duration or any altitude still at the sentinel is logged and
            // ignored, and this section keeps all its values.
            Log.e("ActivitySection", "WARNING: Invalid section tried to be applied to another section|" +
                    " duration:" + section.mDuration + " altMin:" + section.mAltitudeMin +
                    " altMax:" + section.mAltitudeMax + " altStart:" + section.mAltitudeStart +
                    " altFinish:" + section.mAltitudeFinish);

            return;
        }

        // Only a section whose timestamp is still null takes the first added section's timestamp;
        // later additions never replace it.
        if (mTimestamp == null) {
            mTimestamp = section.mTimestamp;
        }

        // Gain data from the passed section
        mVelocity = MathUtils.runningaverage(mDuration, mVelocity, section.mDuration, section.mVelocity);
        // Peaks keep the larger value, while gains, losses and distance add up across the sections
        // folded in.
        mVelocityMax = Math.max(mVelocityMax, section.mVelocityMax);
        mEleGain += section.mEleGain;
        mEleLoss += section.mEleLoss;
        mSlopeAscent = Math.max(mSlopeAscent, section.mSlopeAscent);
        mSlopeDescent = Math.max(mSlopeDescent, section.mSlopeDescent);
        mDistance += section.mDistance;

        // Cherry pick the altitude data from the section
        if (mAltitudeStart == ActivitySection.INVALID_ALTITUDE) {
            // Start altitude is taken only once, from the first valid section added, e.g. parts
            // starting at 1000 then 1100 give a start of 1000.
            mAltitudeStart = section.mAltitudeStart;
        }
        if (mAltitudeMin == ActivitySection.INVALID_ALTITUDE) {
            mAltitudeMin = section.mAltitudeMin;
        } else {
            // With a known minimum of 1200 and an added minimum of 1150, the result is 1150; the
            // sentinel branch above stops -9999.0 from winning this min.
            mAltitudeMin = Math.min(mAltitudeMin, section.mAltitudeMin);
        }
        if (mAltitudeMax == ActivitySection.INVALID_ALTITUDE) {
            // On the first addition the sentinel is replaced outright, since -9999.0 would
            // otherwise win no max but might win a later min.
            mAltitudeMax = section.mAltitudeMax;
        } else {
            mAltitudeMax = Math.max(mAltitudeMax, section.mAltitudeMax);
        }

        // The finish is taken from the latest section
        mAltitudeFinish = section.mAltitudeFinish;

        // Add length counters
        mDuration += section.mDuration;
        // Duration is increased only after the velocity average above has used the old total, so
        // moving these sums earlier would change the average.
        mPauseDuration += section.mPauseDuration;
        // Calories and pause time add up the same way as duration, e.g. 120 then 80 calories give
        // 200.
        mCalories += section.mCalories;
    }
    
    /**
     * Gives the lowercase name of the section type, such as "skirun" for SKI_RUN or "unknown" for
     * UNKNOWN.
     */
    public String sectionTypeName() {
        return mType.getName();
    }
}
