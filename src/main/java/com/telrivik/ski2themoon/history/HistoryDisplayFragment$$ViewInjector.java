/*
 * Binds the views of the history detail layout to the fields of a HistoryDisplayFragment and
 * attaches two click handlers to it. inject looks up each required view in the source by resource
 * id, casts it to the field's widget type and stores it on the target. The quoted string names the
 * field or method in the error raised when that id is absent. reset nulls only the eight view
 * fields, and the listeners stay on their views.
 */
package com.telrivik.ski2themoon.history;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.ski2themoon.R;

// Generated code from Butter Knife. Do not modify!
public class HistoryDisplayFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HistoryDisplayFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_td_goal, "field 'mRLGoalLayout'");
    target.mRLGoalLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_td_name, "field 'mTVName'");
    target.mTVName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_td_start_value, "field 'mTVStartDate'");
    target.mTVStartDate = (TextView) view;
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
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // main-thread pass, so a quick double tap calls the handler once.
    view = finder.findRequiredView(source, R.id.iv_td_skiclub, "method 'sponsorSkiClubPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiClubPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.ib_td_edit_name, "method 'editTrackNamePressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.editTrackNamePressed();
        }
      });
  }

  /**
   * Nulling the fields lets the fragment drop its destroyed view hierarchy. The click listeners
   * need no clearing because they belong to those views.
   */
  public static void reset(HistoryDisplayFragment target) {
    target.mRLGoalLayout = null;
    target.mTVName = null;
    target.mTVStartDate = null;
    target.mTVDistance = null;
    target.mTVVertical = null;
    target.mTVMaxSpeed = null;
    target.mTVAvgSpeed = null;
    target.mTVDuration = null;
  }
}
