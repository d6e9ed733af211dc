package com.telrivik.android.activityrecorder.sectionfactories;

import android.util.Log;

import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.LocationAnalysis;
import com.telrivik.corelibrary.utilities.DateTimeUtils;

/**
 * Cuts an activity into LAP_TIME sections of a fixed duration, carrying any overflow into the next
 * lap.
 */
public class TimeLapActivitySectionFactory extends  ActivitySectionFactory {

    public ActivitySection mLapSection;
    public double          mLapDuration;

    // ActivitySectionFactory

    public void reset(){
        mLapSection = null;
    }

    // Initialization

    public TimeLapActivitySectionFactory(double lapDuration){
        this.mLapDuration = lapDuration;
        this.reset();
    }

    public TimeLapActivitySectionFactory(){
        this.mLapDuration = DEFAULT_LAP_DURATION;
        this.reset();
    }


    /**
     * Given in seconds, to match the mDuration values it is compared against.
     */
    public static final double DEFAULT_LAP_DURATION = 60 * 60; // one hour

    public static TimeLapActivitySectionFactory newInstance(double lapDuration){
        return new TimeLapActivitySectionFactory(lapDuration);
    }

    // Processing

    public void processWithActivityUsingLocationAnalysis(Activity activity, LocationAnalysis analysis){
        // The first analysis after reset opens a lap stamped with that analysis' time.
        if(mLapSection == null){
            mLapSection = ActivitySection.section(ActivitySectionType.LAP_TIME, analysis.iso8601, "LapTime");
        }

        // When the incoming analysis would push the lap past mLapDuration, it is split in
        // proportion to time. Example: lap at 3590 s, analysis 20 s and 50 m, limit 3600 s, so
        // over is 10 s and position is 0.5.
        if(mLapSection.mDuration + analysis.mDuration > mLapDuration) {
            // Split the current section (this analysis) into two chunks
            // 1. Finish the existing lap section
            // 2. Create a new section for the leftover analysis

            double over_duration = mLapSection.mDuration + analysis.mDuration - mLapDuration; // Amount of this time over the leg duration
            // Distance is split linearly, so this assumes even speed across the analysis. In the
            // example, 25 m closes the lap and 25 m starts the next one.
            double position      = over_duration / analysis.mDuration; // Fraction of this analysis that falls after the lap end
            double under_distance = (1.0 - position) * analysis.mDistance;   // Distance travelled before the lap finished
            double over_distance = analysis.mDistance - under_distance;

            // The finished lap is clamped to exactly mLapDuration, however long the incoming
            // analysis was.
            mLapSection.mDuration = mLapDuration;
            mLapSection.mDistance += under_distance; // Set the distance to finish the leg

            // Add the leg section we just finished
            storeSectionForActivity(mLapSection, activity);

            // Start a new leg with the extra duration (over)
            String newISO8601 = DateTimeUtils.dateFromISO8601(analysis.iso8601).plusSeconds(new Double(-over_duration).intValue()).toString();

            Log.d("TimeLapActivitySectionFactory", "Old ISO8601: " + analysis.iso8601 + " New ISO8601: " + newISO8601);

            // The new lap keeps the overflow time and distance and takes the velocity of the split
            // analysis.
            mLapSection = ActivitySection.section(ActivitySectionType.LAP_TIME, newISO8601, "LapTime");
            mLapSection.mDuration = over_duration;
            mLapSection.mDistance = over_distance;
            mLapSection.mVelocity = analysis.mVelocity;
        }
        else {
            updateSectionForActivityUsingLocationAnalysis(mLapSection, activity, analysis);
            // When noUpdateOnlyAdd is false, the lap is stored again after each update, not only
            // when it closes.
            if(!noUpdateOnlyAdd){
                storeSectionForActivity(mLapSection,activity);
            }
        }
    }
}
