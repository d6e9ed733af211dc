/*
 * Splits a ski day into lift rides and other activity by how steady the heading and velocity are
 * over recent samples. A three-state machine routes each sample to a temporary, activity or lift
 * section. A steady heading opens a candidate SkiLift whose end points stretch as samples arrive,
 * and once SkiLift.isValid accepts it the ride goes into a lift section. When steadiness ends, a
 * valid lift is named and handed to ResortManager, and the machine returns to UNKNOWN.
 */
package com.telrivik.android.activityrecorder.sectionfactories;

import android.util.Log;

import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.DataSeries;
import com.telrivik.android.activityrecorder.LocationAnalysis;
import com.telrivik.android.resortmanager.ResortManager;
import com.telrivik.android.resortmanager.SkiLift;
import com.telrivik.corelibrary.utilities.MathUtils;

public class SkiLiftAndActivitySectionFactory extends ActivitySectionFactory
{
    /**
     * Compared with the standard deviation of the unwrapped headings; below it the path counts as
     * straight.
     */
    public final static double DEFAULT_HEADING_LIFT_TOLERANCE = 10.0; // How much variation in degrees the heading can vary by before it gets noisy

    public enum SkiLiftSectionFactoryState
    {
        UNKNOWN(1), ACTIVITY(2), ON_LIFT(3);

        private int value;
        SkiLiftSectionFactoryState(int state)
        {
            value = state;
        }
    };
    public ActivitySection mUnknownSection;
    public ActivitySection mActivitySection;
    public ActivitySection mSkiLiftSection;
    public SkiLiftSectionFactoryState mState;
    /**
     * Candidate lift being measured; null when no straight run is tracked.
     */
    public SkiLift mSkiLift;
    public DataSeries mVelocitySeries;
    public DataSeries mHeadingSeries;
    /**
     * Not cleared by reset, so lift numbering continues across resets.
     */
    private int mLiftCount; // Used for naming of ski lifts

    /**
     * Starts with fresh series of size 10 and no sections or candidate. mState is set before
     * unknownState, which reads it.
     */
    public void reset()
    {
        mHeadingSeries = DataSeries.newInstance(10);
        mVelocitySeries = DataSeries.newInstance(10);
        mSkiLiftSection = null;
        mActivitySection = null;
        mUnknownSection = null;
        mSkiLift = null;
        mState = SkiLiftSectionFactoryState.UNKNOWN;
        unknownState(null);
    }
    public SkiLiftAndActivitySectionFactory()
    {
        reset();
    }

    public void unknownState(String iso8601)
    {
        if (mState == SkiLiftSectionFactoryState.ON_LIFT)
        {
        }
        mUnknownSection = ActivitySection.section(ActivitySectionType.ACTIVITY, iso8601, "temporary");
        mState = SkiLiftSectionFactoryState.UNKNOWN;
    }
    /**
     * From UNKNOWN, an existing activity section is reused and the temporary samples are merged in
     * if they have duration, so a straight stretch that was not a lift stays in the activity. From
     * ON_LIFT, a new activity section is always started.
     */
    public void onActivity(String iso8601)
    {
        if (mState == SkiLiftSectionFactoryState.UNKNOWN)
        {
            if (mActivitySection == null)
            {
                mActivitySection = ActivitySection.section(ActivitySectionType.ACTIVITY, iso8601, "activity");
            }
            if (mUnknownSection != null && mUnknownSection.mDuration > 0)
            {
                mActivitySection.addSection(mUnknownSection);
                mUnknownSection = null;
            }

            mState = SkiLiftSectionFactoryState.ACTIVITY;

        } else if (mState == SkiLiftSectionFactoryState.ON_LIFT)
        {
            mActivitySection = ActivitySection.section(ActivitySectionType.ACTIVITY, iso8601, "activity");
            mState = SkiLiftSectionFactoryState.ACTIVITY;
        }
    }

    /**
     * From UNKNOWN, a lift section is created only if the temporary section has duration, and
     * those straight-run samples become its first content. The activity reference is dropped so
     * later activity starts a new section. From ACTIVITY, the new lift section starts empty.
     */
    public void onLift(String iso8601)
    {
        if (mState == SkiLiftSectionFactoryState.UNKNOWN)
        {
            if (mUnknownSection != null && mUnknownSection.mDuration > 0)
            {
                mSkiLiftSection = ActivitySection.section(ActivitySectionType.TRANSPORT_SKILIFT, iso8601, "skilift");
                mSkiLiftSection.addSection(mUnknownSection);
                mActivitySection = null;
                mUnknownSection = null;
            }
            mState = SkiLiftSectionFactoryState.ON_LIFT;
        } else if (mState == SkiLiftSectionFactoryState.ACTIVITY)
        {
            mActivitySection = null;
            mSkiLiftSection = ActivitySection.section(ActivitySectionType.TRANSPORT_SKILIFT, iso8601, "skilift");
            mState = SkiLiftSectionFactoryState.ON_LIFT;
        }
    }

    /**
     * A sample above the finish elevation moves the top point, one below the start elevation moves
     * the bottom point, and every sample adds its duration. A candidate at start = finish = 1500
     * fed 1520 gets finish 1520 and keeps its start.
     */
    public static void processSkiLiftWithLocationAnalysis(SkiLift skilift, LocationAnalysis analysis)
    {
        // Elevation
        if (analysis.mAltitude > skilift.mFinishElevation)
        {
            skilift.mFinishLatitude = analysis.mLatitude;
            skilift.mFinishLongitude = analysis.mLongitude;
            skilift.mFinishElevation = analysis.mAltitude;
        }
        else if (analysis.mAltitude < skilift.mStartElevation)
        {
            skilift.mStartLatitude = analysis.mLatitude;
            skilift.mStartLongitude = analysis.mLongitude;
            skilift.mStartElevation = analysis.mAltitude;
        }

        // Duration
        skilift.mDuration += analysis.mDuration;
    }

    public void processWithActivityUsingLocationAnalysis(Activity activity, LocationAnalysis analysis)
    {
        // Each heading is taken within 180 of the one before, so a lift running north across
        // 0/360 (359, 1, 358) keeps a small spread (359, 361, 358).
        double heading = analysis.mHeading;
        if (mHeadingSeries.count() > 0)
        {
            double last = mHeadingSeries.mSeries.get(mHeadingSeries.count() - 1).doubleValue();
            heading = last + MathUtils.anglediff(last, heading);
        }
        mHeadingSeries.addSeriesDataValue(heading);
        mVelocitySeries.addSeriesDataValue(analysis.mVelocity);

        // Both spreads already include this sample.
        double SDH = mHeadingSeries.standardDeviation();
        double SDV = mVelocitySeries.standardDeviation();

        switch (mState)
        {
            case UNKNOWN:
                updateSectionForActivityUsingLocationAnalysis(mUnknownSection, activity, analysis);
                if (mSkiLift != null)
                {
                    // The candidate is fed while the heading is steady and either velocity spread
                    // is under 1.0 or the sample is not below its highest point. When isValid
                    // first accepts it, the open activity is stored and the state moves to
                    // ON_LIFT.
                    if (SDH < DEFAULT_HEADING_LIFT_TOLERANCE && (SDV < 1.0 || mSkiLift.mFinishElevation <= analysis.mAltitude))
                    {
                        SkiLiftAndActivitySectionFactory.processSkiLiftWithLocationAnalysis(mSkiLift, analysis);
                        if (mSkiLift.isValid())
                        {
                            if (mActivitySection != null)
                            {
                                storeSectionForActivity(mActivitySection, activity);
                            }
                            onLift(analysis.iso8601);
                            storeSectionForActivity(mSkiLiftSection, activity);
                        }
                    }
                    else
                    {
                        // When the run stops looking like a lift, the candidate is dropped, any
                        // pending lift section is stored and the samples rejoin the activity.
                        mSkiLift = null;
                        if (mSkiLiftSection != null)
                        {
                            storeSectionForActivity(mSkiLiftSection, activity);
                        }
                        onActivity(analysis.iso8601);
                        storeSectionForActivity(mActivitySection, activity);
                    }

                } else if (SDH < DEFAULT_HEADING_LIFT_TOLERANCE)
                {
                    // Create a ski lift entry in case satisfied criteria to be a actual lift
                    mSkiLift = SkiLift.newInstance(SkiLift.SkiLiftType.UNKNOWN, "Lift - Unknown", 0, 0,
                            analysis.mAltitude, analysis.mAltitude,
                            analysis.mLatitude, analysis.mLongitude, analysis.mLatitude, analysis.mLongitude);
                } else
                {
                    // Without a steady heading, the histories are cut back so a later candidate is
                    // judged on samples from here on.
                    mHeadingSeries.clearAllValuesLeaving(1);
                    mVelocitySeries.clearAllValuesLeaving(1);
                    if (mSkiLiftSection != null)
                    {
                        storeSectionForActivity(mSkiLiftSection, activity);
                    }
                    onActivity(analysis.iso8601);
                    storeSectionForActivity(mActivitySection, activity);
                }
                break;
            case ACTIVITY:
                if (SDH < DEFAULT_HEADING_LIFT_TOLERANCE)
                {
                    // A steady heading during activity starts an UNKNOWN period holding this
                    // sample, while mActivitySection is kept so onActivity can resume it.
                    unknownState(analysis.iso8601);
                    updateSectionForActivityUsingLocationAnalysis(mUnknownSection, activity, analysis);
                }
                else
                {
                    mHeadingSeries.clearAllValuesLeaving(1);
                    mVelocitySeries.clearAllValuesLeaving(1);
                    updateSectionForActivityUsingLocationAnalysis(mActivitySection, activity, analysis);
                    storeSectionForActivity(mActivitySection, activity);
                }
                break;
            case ON_LIFT:
                if (SDH < DEFAULT_HEADING_LIFT_TOLERANCE && (SDV < 1.0 || mSkiLift.mFinishElevation <= analysis.mAltitude))
                {
                    // While lift conditions hold, the sample extends both the lift section and the
                    // lift's measured end points.
                    updateSectionForActivityUsingLocationAnalysis(mSkiLiftSection, activity, analysis);
                    storeSectionForActivity(mSkiLiftSection, activity);
                    SkiLiftAndActivitySectionFactory.processSkiLiftWithLocationAnalysis(mSkiLift, analysis);
                }
                else
                {
                    // A valid lift is named from the running counter, added to the resort with a
                    // null second argument and cleared. An invalid one keeps mSkiLift and
                    // mSkiLiftSection, so UNKNOWN goes on testing the same candidate.
                    if (mSkiLift.isValid())
                    {
                        mSkiLiftSection = null;
                        mSkiLift.mName = String.format("Lift %d", ++mLiftCount);
                        Log.d("SkiLiftAndActivitySectionFactory", "Created Lift " + mSkiLift);
                        ResortManager.getInstance().addSkiLiftToResort(mSkiLift, null);
                        mSkiLift = null;
                        unknownState(analysis.iso8601);
                    }
                    else
                    {
                        unknownState(analysis.iso8601);
                    }
                }
                break;
        }
    }
}
