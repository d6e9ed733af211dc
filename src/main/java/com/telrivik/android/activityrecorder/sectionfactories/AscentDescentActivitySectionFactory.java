/*
 * Splits an activity into alternating ascent and descent sections with a three-state machine fed
 * one sample at a time. Samples that continue the current direction extend the current section.
 * Samples that go against it collect in a temporary section, which flips the state once it covers
 * more than DEFAULT_DISTANCE_TRIGGER and changes elevation by at least DEFAULT_ELEVATION_TRIGGER.
 * If the direction resumes first, the temporary samples are merged back into the current section.
 */
package com.telrivik.android.activityrecorder.sectionfactories;

import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.LocationAnalysis;

public class AscentDescentActivitySectionFactory extends ActivitySectionFactory
{
    /**
     * A reversal needs more than 100 of distance and an elevation change of at least 100.
     */
    public static final double DEFAULT_ELEVATION_TRIGGER = 100;
    public static final double DEFAULT_DISTANCE_TRIGGER = 100;

    public enum AscentDescentActivitySectionFactoryState
    {
        UNKNOWN(1), DESCENDING(2), ASCENDING(3);

        private int value;
        AscentDescentActivitySectionFactoryState(int state)
        {
            value = state;
        }
    };
    /**
     * Samples whose direction is undecided; null once merged into an ascent or descent.
     */
    public ActivitySection mUnknownSection;
    public ActivitySection mAscentSection;
    public ActivitySection mDescentSection;
    public AscentDescentActivitySectionFactoryState mState;
    /**
     * Clears both sections and returns to UNKNOWN with a fresh temporary section, which the
     * UNKNOWN branch below needs to be non-null.
     */
    public void reset()
    {
        mAscentSection = null;
        mDescentSection = null;
        mUnknownSection = null;

        unknownState(null);
    }
    public AscentDescentActivitySectionFactory()
    {
        reset();
    }

    public void unknownState(String iso8601)
    {
        mUnknownSection = ActivitySection.section(ActivitySectionType.ACTIVITY, iso8601, "temporary");
        mState = AscentDescentActivitySectionFactoryState.UNKNOWN;
    }
    /**
     * Reuses an existing ascent section and folds the pending temporary samples into it. When
     * coming from DESCENDING, the descent reference is dropped so the next descent starts a new
     * section.
     */
    public void ascending(String iso8601)
    {
        if (mAscentSection == null)
        {
            mAscentSection = ActivitySection.section(ActivitySectionType.ASCENT, iso8601, "Ascending");
        }
        if (mUnknownSection != null)
        {
            mAscentSection.addSection(mUnknownSection);
        }
        mUnknownSection = null;

        // Don't just reuse the mDescentSection. Create a new one if required.
        if (mState == AscentDescentActivitySectionFactoryState.DESCENDING)
        {
            mDescentSection = null;
        }
        mState = AscentDescentActivitySectionFactoryState.ASCENDING;
    }
    /**
     * Mirror of ascending for descents; coming from ASCENDING drops the ascent reference.
     */
    public void descending(String iso8601)
    {
        if (mDescentSection == null)
        {
            mDescentSection = ActivitySection.section(ActivitySectionType.DESCENT, iso8601, "Descending");
        }
        if (mUnknownSection != null)
        {
            mDescentSection.addSection(mUnknownSection);
        }
        mUnknownSection = null;

        // Don't just reuse the mAscentSection. Create a new one if required.
        if (mState == AscentDescentActivitySectionFactoryState.ASCENDING)
        {
            mAscentSection = null;
        }
        mState = AscentDescentActivitySectionFactoryState.DESCENDING;
    }
    public void processWithActivityUsingLocationAnalysis(Activity activity, LocationAnalysis analysis)
    {
        double elevation_diff;
        switch (mState)
        {
            case DESCENDING:
                // A sample at or below the descent's last altitude continues the descent, and
                // pending temporary samples are merged first so they count toward it.
                // mDescentSection is non-null here because descending creates it before setting
                // this state.
                if (analysis.mAltitude <= mDescentSection.mAltitudeFinish)
                {
                    if (mUnknownSection != null)
                    {
                        mDescentSection.addSection(mUnknownSection);
                        mUnknownSection = null;
                    }
                    updateSectionForActivityUsingLocationAnalysis(mDescentSection, activity, analysis);
                    storeSectionForActivity(mDescentSection, activity);
                }
                else
                {
                    // An upward sample starts or extends the temporary section, whose
                    // elevation_diff is measured from its own first altitude. Starting at 1510 and
                    // reaching 1615 after 120 of distance gives 105, which meets both triggers and
                    // switches to ascending.
                    if (mUnknownSection == null)
                    {
                        mUnknownSection = ActivitySection.section(ActivitySectionType.ACTIVITY, analysis.iso8601, "temporary");
                    }
                    updateSectionForActivityUsingLocationAnalysis(mUnknownSection, activity, analysis);

                    elevation_diff = mUnknownSection.mAltitudeFinish - mUnknownSection.mAltitudeStart;
                    if (mUnknownSection.mDistance > DEFAULT_DISTANCE_TRIGGER && elevation_diff >= DEFAULT_ELEVATION_TRIGGER)
                    {
                        ascending(analysis.iso8601);
                        storeSectionForActivity(mAscentSection, activity);
                    }
                }
                break;
            case ASCENDING:
                // A sample at or above the ascent's last altitude extends the ascent in the same
                // way.
                if (analysis.mAltitude >= mAscentSection.mAltitudeFinish)
                {
                    if (mUnknownSection != null)
                    {
                        mAscentSection.addSection(mUnknownSection);
                        mUnknownSection = null;
                    }
                    updateSectionForActivityUsingLocationAnalysis(mAscentSection, activity, analysis);
                    storeSectionForActivity(mAscentSection, activity);
                }
                else
                {
                    if (mUnknownSection == null)
                    {
                        mUnknownSection = ActivitySection.section(ActivitySectionType.ACTIVITY, analysis.iso8601, "temporary");
                    }
                    updateSectionForActivityUsingLocationAnalysis(mUnknownSection, activity, analysis);

                    elevation_diff = mUnknownSection.mAltitudeFinish - mUnknownSection.mAltitudeStart;
                    // A drop of 100 or more over more than 100 of distance turns the ascent into a
                    // descent.
                    if (mUnknownSection.mDistance > DEFAULT_DISTANCE_TRIGGER && elevation_diff <= -DEFAULT_ELEVATION_TRIGGER)
                    {
                        descending(analysis.iso8601);
                        storeSectionForActivity(mDescentSection, activity);
                    }


                }
                break;
            case UNKNOWN:
                // With no direction yet, every sample goes into the temporary section. After the
                // distance trigger is passed, net elevation picks the direction, and a change
                // under 100 either way keeps waiting.
                updateSectionForActivityUsingLocationAnalysis(mUnknownSection, activity, analysis);

                if (mUnknownSection.mDistance > DEFAULT_DISTANCE_TRIGGER)
                {
                    elevation_diff = mUnknownSection.mAltitudeFinish - mUnknownSection.mAltitudeStart;
                    if (elevation_diff <= -DEFAULT_ELEVATION_TRIGGER)
                    {
                        descending(analysis.iso8601);
                        storeSectionForActivity(mDescentSection, activity);
                    }
                    else if (elevation_diff >= DEFAULT_ELEVATION_TRIGGER)
                    {
                        ascending(analysis.iso8601);
                        storeSectionForActivity(mAscentSection, activity);

                    }
                }
                break;
        }
    }
}
