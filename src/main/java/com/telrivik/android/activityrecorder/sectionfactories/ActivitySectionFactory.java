/*
 * Folds LocationAnalysis samples into ActivitySection totals and persists sections through the
 * ActivityManager singleton. Subclasses override processWithActivityUsingLocationAnalysis to
 * choose which section each sample belongs to, then call
 * updateSectionForActivityUsingLocationAnalysis and storeSectionForActivity. The lifecycle hooks
 * start, finish, lap and reset do nothing here.
 */
package com.telrivik.android.activityrecorder.sectionfactories;

import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.activityrecorder.LocationAnalysis;
import com.telrivik.android.geomanager.GEOPlace;
import com.telrivik.android.resortmanager.SkiResort;
import com.telrivik.corelibrary.utilities.MathUtils;

public class ActivitySectionFactory
{
    boolean ignoreElevationInVelocity;
    boolean noUpdateOnlyAdd = false;

    /**
     * A section whose mID is still 0 is treated as not yet stored, so it is added to the activity;
     * any other id means it is updated in place, so callers can store after every sample.
     */
    public static void storeSectionForActivity(ActivitySection section, Activity activity)
    {
        if (section.mID == 0)
        {
            ActivityManager.getInstance().addSectionToActivity(section, activity);
        } else
        {
            ActivityManager.getInstance().updateSection(section);
        }
    }

    public static void updateSectionForActivityUsingLocationAnalysis(ActivitySection section, Activity activity, LocationAnalysis analysis)
    {
        // Check data is valid
        if (section == null || analysis == null)
        {
            Log.e("ActivitySectionFactory", "ERROR: Section or analysis cannot be null");
            return;
        }

        // Elevation
        if (section.mAltitudeMin == ActivitySection.INVALID_ALTITUDE || section.mAltitudeMax == ActivitySection.INVALID_ALTITUDE || section.mAltitudeStart == ActivitySection.INVALID_ALTITUDE || section.mAltitudeFinish == ActivitySection.INVALID_ALTITUDE)
        {
            // If any of the four altitude fields is still INVALID_ALTITUDE, all four are seeded
            // from this sample, which also makes delta_alt below zero for it.
            section.mAltitudeMax = analysis.mAltitude;
            section.mAltitudeMin = analysis.mAltitude;
            section.mAltitudeStart = analysis.mAltitude;
            section.mAltitudeFinish = analysis.mAltitude;
        }
        else
        {
            if (analysis.mAltitude > section.mAltitudeMax)
            {
                section.mAltitudeMax = analysis.mAltitude;
            } else if (analysis.mAltitude < section.mAltitudeMin)
            {
                section.mAltitudeMin = analysis.mAltitude;
            }
        }

        // Check Timestamp
        if (section.mTimestamp == null)
        {
            section.mTimestamp = analysis.iso8601;
        }

        // Velocity Max
        section.mVelocityMax = Math.max(section.mVelocityMax, analysis.mVelocity);

        // Ele Gain or Loss
        double delta_alt = analysis.mAltitude - section.mAltitudeFinish;
        // delta_alt is taken before mAltitudeFinish moves to this sample, so it is the change
        // since the previous sample: finish 1200 and altitude 1195 give -5, adding 5 to mEleLoss.
        if (delta_alt < 0)
        {
            section.mEleLoss -= delta_alt;
        }
        else
        {
            section.mEleGain += delta_alt;
        }

        // Slope
        if (analysis.mSlope < 0)
        {
            // Negative slopes are kept by magnitude, so mSlopeDescent holds the steepest descent
            // as a positive number; a zero slope goes to the ascent branch.
            section.mSlopeDescent = Math.max(section.mSlopeDescent, Math.abs(analysis.mSlope));
        }
        else
        {
            section.mSlopeAscent = Math.max(section.mSlopeAscent, analysis.mSlope);
        }

        // Velocity and Pause Duration
        if (analysis.mVelocity <= 0.5)
        {
            // A velocity at or below 0.5 counts as a pause: its duration goes to mPauseDuration
            // and the average velocity is left unchanged.
            section.mPauseDuration += analysis.mDuration;
        }
        else
        {
            // Runs before mDuration grows, so the first argument is the moving time up to the
            // previous sample, which is combined with this sample's duration and velocity.
            section.mVelocity = MathUtils.runningaverage(section.mDuration - section.mPauseDuration, section.mVelocity, analysis.mDuration, analysis.mVelocity);
        }

        // Duration & AltitudeFinish
        section.mAltitudeFinish = analysis.mAltitude;
        section.mDuration += analysis.mDuration;

        // Calories
        boolean activity_uses_ski_lift = false;

        // Calories are recomputed from the section totals, not accumulated, and mDistance still
        // excludes this sample. Skiing with mDistance 10000 and mDuration 3600 gives 200 + 100 =
        // 300. Types in the default branch leave mCalories as it is.
        switch (activity.mType)
        {
            case SKIING:
            case SNOWBOARDING:
            case TELEMARK:
            case MONOSKI:
            case SITSKI:
            case SNOWBIKE:
                section.mCalories = 200 * section.mDistance / 10000 + 100 * section.mDuration / 3600;
                activity_uses_ski_lift = true;
                break;

            case SNOWKITING:
                section.mCalories = 200 * section.mDistance / 10000 + 100 * section.mDuration / 3600;
                break;

            case SNOWMOBILE:
                section.mCalories = 50 * section.mDistance / 10000 + 100 * section.mDuration / 3600;
                break;

            case SLEDDING:
                section.mCalories = 100 * section.mDistance / 10000 + 100 * section.mDuration / 3600;
                activity_uses_ski_lift = true;
                break;

            case DOGSLEDDING:
                section.mCalories = 100 * section.mDistance / 10000 + 100 * section.mDuration / 3600;
                break;

            case SNOWSHOE:
            case SNOWHIKING:
            case CROSS_COUNTRY_SKIING:
                section.mCalories = section.mEleGain/2 + 100 * section.mDistance / 1500 + 150 * section.mDuration / 3600;
                break;

            default:
                break;
        }

        // Distance
        GEOPlace place = ActivityRecorder.getInstance().mPlace;
        // At a SkiResort of type ARTIFICIAL_SNOW the lift flag is cleared, so all distance counts
        // there.
        if (place instanceof SkiResort &&
            activity_uses_ski_lift)
        {
            if (((SkiResort)place).mResortType == SkiResort.SkiResortType.ARTIFICIAL_SNOW)
            {
                activity_uses_ski_lift = false;
            }
        }

        if (activity_uses_ski_lift)
        {
            // For lift-using types, distance is added only when the sample climbed by 0.01 or
            // less.
            if (delta_alt <= 0.01)
            {
                section.mDistance += analysis.mDistance;
            }
        }
        else
        {
            section.mDistance += analysis.mDistance;
        }
    }

    /**
     * The base class has no rule for assigning samples, so this only logs an error.
     */
    public void processWithActivityUsingLocationAnalysis(Activity activity, LocationAnalysis analysis)
    {
        Log.e("ActivitySectionFactory", "ERROR: Can't process with base class ActivitySectionFactory");
    }
    public void start() {}
    public void finish(Activity activity) {}
    public void lap() {}
    public void reset()
    {
    }
}
