/*
 * Record of one ski lift running from a start point to a finish point, with elevations, duration
 * in seconds, speed in m/s and length in meters, plus a type, a name and a uuid. course gives the
 * start-to-finish bearing from MathUtils, and isValid decides whether the lift's measurements are
 * plausible. The two shorter constructors leave every coordinate, elevation and measurement at 0,
 * and none of the constructors sets mDistance.
 */
package com.telrivik.android.resortmanager;

import com.telrivik.corelibrary.utilities.MathUtils;

public class SkiLift {

    public enum SkiLiftType {

        // No lifts by default
        UNKNOWN(0);

        private int value;

        private SkiLiftType(int value){
            this.value = value;
        }
    }


    public SkiLiftType mLiftType;
    public double mStartLatitude;
    public double mStartLongitude;
    public double mFinishLatitude;
    public double mFinishLongitude;
    public double mStartElevation;
    public double mFinishElevation;
    public double mDuration; // s
    public double mVelocity; // m/s
    public double mDistance; // meters
    public String mName;
    public String uuid;

    /**
     * This is the only constructor that supplies a default name and the UNKNOWN type; the
     * two-argument form takes both from the caller.
     */
    public SkiLift(){
        this.mName = "lift";
        this.mLiftType = SkiLiftType.UNKNOWN;
    }


    public SkiLift(SkiLiftType type, String name){
        this.mLiftType = type;
        this.mName     = name;
    }

    public static SkiLift newInstance(SkiLiftType type, String name){
        return new SkiLift(type, name);
    }

    public SkiLift(SkiLiftType type, String name, double duration, double velocity, double startElevation, double finishElevation, double startLatitude, double startLongitude, double finishLatitude, double finishLongitude){
        this.mLiftType         = type;
        this.mName             = name;
        this.mDuration         = duration;
        this.mVelocity         = velocity;
        this.mStartElevation   = startElevation;
        this.mFinishElevation  = finishElevation;
        this.mStartLatitude    = startLatitude;
        this.mStartLongitude   = startLongitude;
        this.mFinishLatitude   = finishLatitude;
        this.mFinishLongitude  = finishLongitude;
    }

    public static SkiLift newInstance(SkiLiftType type, String name, double duration, double velocity, double startElevation, double finishElevation, double startLatitude, double startLongitude, double finishLatitude, double finishLongitude){
        return new SkiLift(type, name, duration, velocity, startElevation, finishElevation, startLatitude, startLongitude, finishLatitude, finishLongitude);
    }

    // Analysis

    public double course(){
        // Uses only the start and finish coordinates; elevations play no part.
        return MathUtils.bearingFromLatLon(this.mStartLatitude, this.mStartLongitude, this.mFinishLatitude, this.mFinishLongitude);
    }

    // Validation

    public boolean isValid(){
        boolean valid = true;
        // A lift that already has a uuid passes without checks, and only lifts without one are
        // measured.
        if(this.uuid == null){
            double distance = MathUtils.distanceFromLatLon(this.mStartLatitude, this.mStartLongitude, this.mFinishLatitude, this.mFinishLongitude);
            // The lift needs a distance over 100, a duration over 60 s and an average speed over 1
            // per second. For example, 500 over 300 s gives about 1.67 and passes, while 500 over
            // 600 s gives about 0.83 and fails. The duration test runs before the division, so a
            // zero duration never reaches it.
            valid = distance > 100 && this.mDuration > 60 && distance/this.mDuration > 1;
        }
        return valid;
    }
}
