package com.telrivik.android.activityrecorder;

import android.util.Log;

import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.corelibrary.utilities.MathUtils;

/**
 * Four-point sliding window over GPSRecords that estimates horizontal and vertical acceleration
 * and jerk, and yields a smoothed record centred between the middle two points.
 */
public class JAVLin {

    private double firstAcceleration;
    private double secondAcceleration;
    public double J;
    private double verticalAcceleration1;
    private double verticalAcceleration2;
    public double VJ;
    private GPSRecord location1;
    private GPSRecord location2;
    private GPSRecord location3;
    private GPSRecord location4;
    private double time1;  //between location 1 and location 2
    private double time2;  //between location 2 and location 3
    private double time3;
    private double velocity1;
    private double velocity2;
    private double velocity3;

    private double verticalVelocity1;
    private double verticalVelocity2;
    private double verticalVelocity3;

    /**
     * A Jerk/Acceleration filter looks at three pairs.  Location1 is older than Location 2, which is older than Location 3, etc.
     * The filter takes the time stamps to determine a velocity.  It uses two invervals to determine a first acceleration.
     * And it uses three intervals to determine a jerk.  It returns the GPSRecord for the average point.
     */
    public GPSRecord addLocation(GPSRecord location) {
        //return the average location if there's enough data, otherwise null.
        //first condense the list

        if (location1 == null)
            location1 = location;
        else if (location2 == null)
            location2 = location;
        else if (location3 == null)
            location3 = location;
        else if (location4 == null)
            location4 = location;
        else {
            //shift them down
            location1 = location2;
            location2 = location3;
            location3 = location4;
            location4 = location;
        }

        GPSRecord average_record = null;
        if (location4 != null) {
            double time_interval1 = location2.mTimestamp - location1.mTimestamp;
            double time_interval2 = location3.mTimestamp - location2.mTimestamp;
            double time_interval3 = location4.mTimestamp - location3.mTimestamp;

            // Duplicate timestamps would divide by zero below, so the window is kept but no record
            // is produced.
            if (time_interval1 == 0 || time_interval2 == 0 || time_interval3 == 0) {
                Log.e("JAVLin", "ERROR: A time difference between locations is 0");
                return null;
            }

            // Midpoints of each interval: velocity over an interval is taken to hold at its
            // midpoint, so acceleration uses midpoint gaps. For times 0, 2, 4, 6 this gives 1, 3,
            // 5.
            time1 = location1.mTimestamp + (time_interval1 / 2.0);
            time2 = location2.mTimestamp + (time_interval2 / 2.0);
            time3 = location3.mTimestamp + (time_interval3 / 2.0);

            velocity1 = MathUtils.distanceFromLatLon(location2.mLatitude, location2.mLongitude, location1.mLatitude, location1.mLongitude) / time_interval1;
            velocity2 = MathUtils.distanceFromLatLon(location3.mLatitude, location3.mLongitude, location2.mLatitude, location2.mLongitude) / time_interval2;
            velocity3 = MathUtils.distanceFromLatLon(location4.mLatitude, location4.mLongitude, location3.mLatitude, location3.mLongitude) / time_interval3;


            verticalVelocity1 = (location2.mAltitude - location1.mAltitude) / time_interval1;
            verticalVelocity2 = (location3.mAltitude - location2.mAltitude) / time_interval2;
            verticalVelocity3 = (location4.mAltitude - location3.mAltitude) / time_interval3;


            //vertical
            verticalAcceleration1 = (verticalVelocity2 - verticalVelocity1) / (time2 - time1);
            verticalAcceleration2 = (verticalVelocity3 - verticalVelocity2) / (time3 - time2);

            // Jerk divides by the middle interval, not the gap between acceleration midpoints.
            VJ = (verticalAcceleration2 - verticalAcceleration1) / time_interval2;

            //horizontal
            firstAcceleration = (velocity2 - velocity1) / (time2 - time1);
            secondAcceleration = (velocity3 - velocity2) / (time3 - time2);

            J = (secondAcceleration - firstAcceleration) / time_interval2;

            //create the average
            average_record = new GPSRecord();
            // time2 is the midpoint of location2 and location3, so the record sits between the two
            // points that are averaged for position.
            average_record.mTimestamp = time2;  //set the time stamp to the middle of the second reading
            average_record.mLatitude = (location2.mLatitude + location3.mLatitude) / 2.0;
            average_record.mLongitude = (location2.mLongitude + location3.mLongitude) / 2.0;
            // Altitude uses all four points for more smoothing than position, which uses only the
            // middle two.
            average_record.mAltitude = (location1.mAltitude + location2.mAltitude + location3.mAltitude + location4.mAltitude) / 4.0;
            average_record.mGPShAccuracy = (location2.mGPShAccuracy + location3.mGPShAccuracy) / 2.0;
            average_record.mGPSvAccuracy = (location2.mGPSvAccuracy + location3.mGPSvAccuracy) / 2.0;
            // The mean of the headings taken the short way round, so 350 and 10 average to 0, not 180.
            average_record.mGPSHeading = MathUtils.angleadd(location2.mGPSHeading, MathUtils.anglediff(location2.mGPSHeading, location3.mGPSHeading) / 2.0);
            average_record.mGPSSpeed = (location2.mGPSSpeed + location3.mGPSSpeed) / 2.0;
        }

        return average_record;
    }

    public double verticalAcceleration() {
        double value = 0;
        if (location4 != null) {
            // Before four points arrive no accelerations have been computed, so both branches
            // return the defaults of 0 until the window is full.
            value = (verticalAcceleration2 + verticalAcceleration1) / 2.0;
        } else if (location3 != null) {
            value = verticalAcceleration1;
        }
        return value;
    }

    public double acceleration() {
        double value = 0;
        if (location4 != null) {
            value = (firstAcceleration + secondAcceleration) / 2.0;
        } else if (location3 != null) {
            value = firstAcceleration;
        }
        return value;
    }
}
