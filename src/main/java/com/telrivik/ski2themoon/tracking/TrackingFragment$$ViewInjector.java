/*
 * Binds TrackingFragment's annotated views and click methods to the inflated layout and clears
 * them again. inject looks up each required id in the source, casts it to the field's type and
 * stores it on the target, then attaches debounced click listeners that call editTrackNamePressed
 * and sponsorSkiClubPressed. reset nulls only the view fields.
 */
package com.telrivik.ski2themoon.tracking;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.ski2themoon.R;

/**
 * Called by ButterKnife.inject and ButterKnife.reset in TrackingFragment, which pair these calls
 * in onCreateView and onDestroyView.
 */
public class TrackingFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final TrackingFragment target, Object source) {
        View view;
        // Each lookup requires the view to exist; the quoted text names the field or method it
        // belongs to.
        view = finder.findRequiredView(source, R.id.tv_td_name, "field 'mTVName'");
        target.mTVName = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_resort, "field 'mTVResort'");
        target.mTVResort = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_goal_title, "field 'mTVGoalTitle'");
        target.mTVGoalTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.btn_td_goal, "field 'mBtnGoal'");
        target.mBtnGoal = (Button) view;
        view = finder.findRequiredView(source, R.id.rl_td_goal, "field 'mRLGoal'");
        target.mRLGoal = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.tv_td_distance_value, "field 'mTVDistance'");
        target.mTVDistance = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_vertical_value, "field 'mTVVertical'");
        target.mTVVertical = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_maxspeed_value, "field 'mTVMaxSpeed'");
        target.mTVMaxSpeed = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_avgspeed_value, "field 'mTVAvgSpeed'");
        target.mTVAvgSpeed = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_duration_value, "field 'mTVDuration'");
        target.mTVDuration = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_td_start_value, "field 'mTVStartDate'");
        target.mTVStartDate = (TextView) view;
        view = finder.findRequiredView(source, R.id.rl_td_recordprompt, "field 'mRLRecordPrompt'");
        target.mRLRecordPrompt = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ib_td_edit_name, "method 'editTrackNamePressed'");
        // The debouncing listener routes taps to the target's edit-name method, so quick repeated
        // taps do not open several rename dialogs.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                android.view.View p0
              ) {
                target.editTrackNamePressed();
              }
            });
        view = finder.findRequiredView(source, R.id.iv_td_skiclub, "method 'sponsorSkiClubPressed'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(
                android.view.View p0
              ) {
                target.sponsorSkiClubPressed();
              }
            });
    }

    /**
     * Only the view fields are nulled; the click listeners stay on the views, which are released
     * along with the fragment's view.
     */
    public static void reset(TrackingFragment target) {
        target.mTVName = null;
        target.mTVResort = null;
        target.mTVGoalTitle = null;
        target.mBtnGoal = null;
        target.mRLGoal = null;
        target.mTVDistance = null;
        target.mTVVertical = null;
        target.mTVMaxSpeed = null;
        target.mTVAvgSpeed = null;
        target.mTVDuration = null;
        target.mTVStartDate = null;
        target.mRLRecordPrompt = null;
    }
}
