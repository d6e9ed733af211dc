/*
 * Turns a stream of GPSRecords, timestamped in seconds, into a smoothed track, one point per call.
 * Each record after the first goes through the JAVLin filter, which returns an averaged record
 * only once it holds four records. Several factors scoring the time gap, the change in gap, the
 * horizontal accuracy, the heading change and the jerk are reduced to one weight k. That weight
 * blends the filtered point into the running position. The public fields then hold that position
 * and the step's distance, duration, velocity, heading, slope, acceleration, jerk and ISO 8601
 * time, and they are fresh only after a call returns true.
 */
package com.telrivik.android.activityrecorder;

import android.util.Log;

import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.corelibrary.utilities.MathUtils;

import org.joda.time.DateTime;

public class LocationAnalysis {

    /**
     * When true, each processed point builds and logs one line. Slope, path velocity, turning
     * radius and the vertical values are computed only for that line and never reach the public
     * fields.
     */
    private static boolean DEBUGGING = true;
    public double mLatitude;
    public double mLongitude;
    public double mAltitude;
    public double mDistance;
    public double mVelocity;
    public double mDuration; //in seconds
    public double mHeading;
    public double mSlope;
    public double mAcceleration;
    public double mJerk;
    public double mTimestamp;
    public String iso8601;
    /**
     * A -1 course marks that no previous step bearing exists yet.
     */
    public double INVALID_COURSE = -1.0;
    private double mPrev_horizontal_distance;
    private double mPrev_course = INVALID_COURSE;
    private GPSRecord mPrev_record;
    private double mPrev_dt;  //previous dt
    private double mTotal_duration;
    private JAVLin mJerkAccelerationFilter = new JAVLin();


    public LocationAnalysis() {

    }

    /**
     * Returns false, with the public fields unchanged, for the first record, for a record with the
     * previous record's timestamp, while the filter lacks four records, and for a zero-length
     * step. Because the first record is never given to the filter, the fifth record is the
     * earliest that can return true.
     */
    public boolean processGPSRecordWithActivity(GPSRecord this_record, Activity activity, boolean ignoreElevation) {
        boolean processed = false;

        //prime the values with the first point
        if (mPrev_record == null) {
            mLatitude = this_record.mLatitude;
            mLongitude = this_record.mLongitude;
            mAltitude = this_record.mAltitude;
            mTimestamp = this_record.mTimestamp;

            mPrev_record = this_record;
            return false;
        }

        StringBuilder output = null;
        if (DEBUGGING) {
            output = new StringBuilder();
        }

        //no point doing any processing with the same timestamp
        double this_dt = this_record.mTimestamp - mPrev_record.mTimestamp;

        // A duplicate timestamp replaces the previous record and is not given to the filter.
        if (this_dt == 0.0) {
            mPrev_record = this_record;
            return false;
        }

        //use the JAVLin filter to calculate a smoothed record
        GPSRecord calculate_record = mJerkAccelerationFilter.addLocation(this_record);

        if (calculate_record == null) {
            return false;
        } else {
            // The filtered record is stamped at the midpoint between its second and third inputs,
            // so the step time is measured from there to the previous record, not from the raw
            // record.
            this_dt = calculate_record.mTimestamp - mPrev_record.mTimestamp;
        }

        if (DEBUGGING) {
            output.append(String.format("%s: t=%11.3f lat=%9.5f lon=%10.5f alt=%5.1f velocity=%6.2f heading=%3.0f h_acc=%3.0f v_acc=%3.0f ------- ",
                    new DateTime(Double.valueOf(calculate_record.mTimestamp * 1000.0).longValue(), activity.mDate.getZone()).toString(), calculate_record.mTimestamp, calculate_record.mLatitude, calculate_record.mLongitude,
                    calculate_record.mAltitude, calculate_record.mGPSSpeed, calculate_record.mGPSHeading, calculate_record.mGPShAccuracy, calculate_record.mGPSvAccuracy));
        }


        //weirdness factors
        mTotal_duration += this_dt;
        double kt = 0, kdt = 0, kh = 0, khead = 0, kjerk = 0;

        //totalTime
        kt = MathUtils.lfi_limit(this_dt, 0.5, 60.0, 1.0, 0.0);  //limit linear falloff between 0.5 and 60.0
        //dt vs. previous dt
        kdt = MathUtils.lfi_limit(Math.abs(this_dt - mPrev_dt), 0.0, 20.0, 1.0, 0.0); //limit linear falloff between 0.0 and 20.0
        //horizontal error
        kh = MathUtils.lfi_limit(calculate_record.mGPShAccuracy, 3.0, 100.0, 1.0, 0.10);

        //vertical error
        if (DEBUGGING) {
            MathUtils.lfi_limit(calculate_record.mGPSvAccuracy, 3.0, 200.0, 1.0, 0.10);
        }


        double horizontal_distance = MathUtils.distanceFromLatLon(calculate_record.mLatitude, calculate_record.mLongitude, mPrev_record.mLatitude, mPrev_record.mLongitude);

        // The filter has already taken the record by this point, but the previous record and
        // course stay as they were.
        if (this_dt == 0 || horizontal_distance == 0) {
            return false;
        }

        double vertical_distance = calculate_record.mAltitude - mPrev_record.mAltitude;
        double new_course = MathUtils.bearingFromLatLon(mPrev_record.mLatitude, mPrev_record.mLongitude, calculate_record.mLatitude, calculate_record.mLongitude);


        double slope = 0, slope_dist = 0, vertical_velocity = 0, path_velocity = 0;
        if (DEBUGGING) {
            slope_dist = MathUtils.slopelength(horizontal_distance, vertical_distance);
            slope = MathUtils.slopeangle(horizontal_distance, vertical_distance);
            vertical_velocity = vertical_distance / this_dt;
            path_velocity = slope_dist / this_dt;
        }

        //heading
        if (mPrev_course == INVALID_COURSE) {
            mPrev_course = new_course;
        }

        //change in heading
        double change_in_heading = MathUtils.anglediff(mPrev_course, new_course);
        khead = MathUtils.lfi_limit(Math.abs(change_in_heading), 0.0, 90.0, 1.0, 0.0);

        //change in heading velocity and turning radius
        double radius = 0, circumference = 0, heading_velocity = 0, vertical_acceleration = 0, vertical_jerk = 0;
        if (DEBUGGING) {
            heading_velocity = change_in_heading / this_dt;
            //turning radius = circumference / 2*Pi
            //circumference = (distance after change) * 360 / angle change
            circumference = -1.0;  //invalid - no turning radius
            if (change_in_heading != 0) {
                // Two steps' distance over the turn angle. For example, 20 m in all with a 30°
                // turn gives 20*360/30 = 240 m of circumference, about a 38.2 m radius.
                circumference = (mPrev_horizontal_distance + horizontal_distance) * 360.0 / Math.abs(change_in_heading);
            }

            radius = circumference / (2.0 * Math.PI);
            vertical_acceleration = mJerkAccelerationFilter.verticalAcceleration();
            vertical_jerk = mJerkAccelerationFilter.VJ;

            MathUtils.lfi_limit(Math.abs(vertical_jerk), 0.0, 9.81, 1.0, 0.0);
        }
        // Read from the filter state left by this call's addLocation.
        mAcceleration = mJerkAccelerationFilter.acceleration();
        mJerk = mJerkAccelerationFilter.J;
        kjerk = MathUtils.lfi_limit(Math.abs(mJerk), 0.0, 9.81, 1.0, 0.0);

        //set the prevs
        mPrev_dt = this_dt;
        mPrev_course = new_course;
        mPrev_horizontal_distance = horizontal_distance;


        if (DEBUGGING) {
            output.append(String.format("t=%7.2f d=%6.1f vel=%6.2f heading=%3.0f slope=%5.1f\u00B0 dvert=%6.1f / acc=%6.2f jerk=%6.2f \u25B5heading=%6.1f rotv=%8.1f trad=%8.1f vvol=%6.2f vacc=%6.2f vjerk=%6.2f",
                    this_dt, slope_dist, path_velocity, new_course, slope, vertical_distance, mAcceleration, mJerk,
                    change_in_heading, heading_velocity, radius, vertical_velocity, vertical_acceleration, vertical_jerk));
        }

        //OK - we should now have a weirdness factor.  For the current values, the weirdness is:
        double k = Math.min(kt, kdt);
        k = Math.min(k, khead);
        k = Math.min(k, (kjerk + kh) / 2.0);

        if (DEBUGGING) {
            output.append(String.format("-- k=%3.0f%% kt=%3.0f%% kdt=%3.0f%% khead=%3.0f%% kj=%3.0f%% kh=%3.0f%%",
                    100.0 * k, 100.0 * kt, 100.0 * kdt, 100.0 * khead, 100.0 * kjerk, 100.0 * kh));
        }

        //Now to apply the weirdness factor to the previous average.  New value = 100% of new value * k + elocation * (1.0 - k)
        double new_lat = calculate_record.mLatitude * k + mLatitude * (1.0 - k);
        double new_lon = calculate_record.mLongitude * k + mLongitude * (1.0 - k);
        double new_alt = calculate_record.mAltitude * k + mAltitude * (1.0 - k);
        double new_timestamp = calculate_record.mTimestamp * k + mTimestamp * (1.0 - k);

        //Now generate all of the data
        horizontal_distance = MathUtils.distanceFromLatLon(mLatitude, mLongitude, new_lat, new_lon);
        vertical_distance = new_alt - mAltitude;

        if (ignoreElevation) {
            mDistance = horizontal_distance;
        } else {
            mDistance = MathUtils.slopelength(horizontal_distance, vertical_distance);
        }
        mDuration = new_timestamp - mTimestamp;
        // Velocity is set only for a duration over 0.01 s and a distance between 3 and 20 m. A 2 m
        // or 25 m step reports 0, while mDistance still holds the distance.
        if (mDuration > 0.01 && mDistance > 3.0 && mDistance < 20.0) {
            mVelocity = mDistance / mDuration;
        } else {
            mVelocity = 0.0;
        }

        //use lfi to generate the heading, slope
        // The heading moves towards the new bearing the short way round, across north, and stays
        // within 0-360: 350 and 10 blend towards 0, not 180.
        mHeading = MathUtils.angleadd(mHeading, MathUtils.anglediff(mHeading, MathUtils.bearingFromLatLon(mLatitude, mLongitude, new_lat, new_lon)) * k);
        // Unlike the heading, the slope is not blended with its previous value; it is the new
        // step's slope angle scaled by k.
        mSlope = MathUtils.slopeangle(horizontal_distance, vertical_distance) * k;

        //set mLatitude, mLongitude, mAltitude, mTimestamp
        mLatitude = new_lat;
        mLongitude = new_lon;
        mAltitude = new_alt;
        mTimestamp = new_timestamp;

        //format the new timestamp as ISO 8601
        iso8601 = new DateTime(Double.valueOf(mTimestamp * 1000.0).longValue(), activity.mDate.getZone()).toString();

        if (DEBUGGING) {
            Log.d("LocationAnalysis", output.toString());
        }
        // The next step's time and distance are measured from this filtered record.
        mPrev_record = calculate_record;

        return true;
    }
}
