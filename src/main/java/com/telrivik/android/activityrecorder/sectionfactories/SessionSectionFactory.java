/*
 * Keeps one SESSION section across all samples since the last reset and updates it from each
 * sample. It is persisted per sample only while the recorder is RECORDING, and finish stores it
 * regardless of state.
 */
package com.telrivik.android.activityrecorder.sectionfactories;

import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.activityrecorder.LocationAnalysis;

public class SessionSectionFactory extends ActivitySectionFactory
{
    public ActivitySection mSessionSection;
    public void processWithActivityUsingLocationAnalysis(Activity activity, LocationAnalysis analysis)
    {
        if (mSessionSection == null)
        {
            mSessionSection = ActivitySection.section(ActivitySectionType.SESSION, analysis.iso8601, "Session");
        }
        updateSectionForActivityUsingLocationAnalysis(mSessionSection, activity, analysis);

        // If recording is not active - don't save this.
        if (ActivityRecorder.getInstance().mRecordingState == ActivityRecorder.RecordingState.RECORDING)
        {
            storeSectionForActivity(mSessionSection, activity);
        }
    }
    public void finish(Activity activity)
    {
        super.finish(activity);
        // Storing on finish saves the final totals even if recording was no longer active.
        ActivitySectionFactory.storeSectionForActivity(mSessionSection, activity);
    }

    public void reset()
    {
        super.reset();
        // The next sample then starts a new session section.
        mSessionSection = null;
    }
}
