/*
 * Cuts an activity into laps of fixed distance, 5000 by default. Samples are added to the current
 * lap until one would pass mLapDistance. That sample is split in proportion to distance, closing
 * the lap at exactly mLapDistance and opening the next lap with the remainder.
 */
package com.telrivik.android.activityrecorder.sectionfactories;

import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.LocationAnalysis;
import com.telrivik.corelibrary.utilities.DateTimeUtils;

public class DistanceLapActivitySectionFactory extends ActivitySectionFactory
{
    public static final double DEFAULT_LAP_DISTANCE = 5000;

    public ActivitySection mLapSection;
    public double mLapDistance;

    /**
     * Only drops the current lap; mLapDistance is kept and the next sample opens a new lap.
     */
    public void reset()
    {
        mLapSection = null;
    }
    public DistanceLapActivitySectionFactory()
    {
        mLapDistance = DEFAULT_LAP_DISTANCE;
    }

    public DistanceLapActivitySectionFactory(double distance)
    {
        mLapDistance = distance;
    }

    public static DistanceLapActivitySectionFactory newInstance(double distance)
    {
        return new DistanceLapActivitySectionFactory(distance);
    }

    public void processWithActivityUsingLocationAnalysis(Activity activity, LocationAnalysis analysis)
    {
        if (mLapSection == null)
        {
            mLapSection = ActivitySection.section(ActivitySectionType.LAP_DISTANCE, analysis.iso8601, "LapDistance");
        }

        if (mLapSection.mDistance + analysis.mDistance > mLapDistance)
        {
            // Duration is split by the same fraction as distance. With a lap at 4900, a sample of
            // 300 over 60 and a lap distance of 5000: over_distance is 200, position 0.667,
            // under_duration 20 and over_duration 40. The lap closes at 5000, and the new one
            // starts with 200 and 40.
            double over_distance = (mLapSection.mDistance + analysis.mDistance) - mLapDistance;
            double position = over_distance/analysis.mDistance;
            double under_duration = (1 - position)*analysis.mDuration;
            double over_duration = analysis.mDuration - under_duration;

            mLapSection.mDistance = mLapDistance;
            mLapSection.mDuration += under_duration;

            storeSectionForActivity(mLapSection, activity);

            // The new lap starts at the sample's time moved back by over_duration seconds,
            // converted to milliseconds, which is where the boundary was crossed.
            String newISO8601 = DateTimeUtils.dateFromISO8601(analysis.iso8601).plusMillis(Double.valueOf(-over_duration * 1000).intValue()).toString();

            mLapSection = ActivitySection.section(ActivitySectionType.LAP_DISTANCE, newISO8601, "LapDistance");
            mLapSection.mDistance = over_distance;
            mLapSection.mDuration = over_duration;
            mLapSection.mVelocity = analysis.mVelocity;
        }
        else
        {
            updateSectionForActivityUsingLocationAnalysis(mLapSection, activity, analysis);
        }
        // Stores in both cases; after a split this persists the newly opened lap.
        storeSectionForActivity(mLapSection, activity);
    }
}
