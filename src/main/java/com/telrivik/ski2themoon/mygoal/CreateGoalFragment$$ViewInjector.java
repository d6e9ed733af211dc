/*
 * Binds each of the eleven view fields of CreateGoalFragment to a view in an inflated layout, and
 * later clears them again. inject looks up each view by resource id through the ButterKnife finder
 * and casts it to the field's widget type. The quoted field name goes into the error message
 * raised when a required view is missing. reset sets the same fields back to null, so the fragment
 * holds no views once its view is gone.
 */
package com.telrivik.ski2themoon.mygoal;

import android.view.View;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

public class CreateGoalFragment$$ViewInjector {
  /**
   * Reached through ButterKnife.inject in onCreateView, with the inflated root as source. Each
   * cast assumes the layout holds a widget of the matching type under that id; otherwise a
   * ClassCastException stops injection part way, leaving later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.mygoal.CreateGoalFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_cg_distance, "field 'mETTargetDistance'");
    target.mETTargetDistance = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.et_cg_amount, "field 'mETTargetAmount'");
    target.mETTargetAmount = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.tv_cg_start_date, "field 'mTVStartDate'");
    target.mTVStartDate = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cg_finish_date, "field 'mTVFinishDate'");
    target.mTVFinishDate = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.btn_cg_set_finish_date, "field 'mBtnFinishDate'");
    target.mBtnFinishDate = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.cb_cg_snowcamp, "field 'mCBSnowCamp'");
    target.mCBSnowCamp = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.cb_cg_justgiving, "field 'mCBJustGiving'");
    target.mCBJustGiving = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.ll_cg_distance_target, "field 'mLLDistanceTarget'");
    target.mLLDistanceTarget = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_cg_fundraising_target, "field 'mLLFundraisingTarget'");
    target.mLLFundraisingTarget = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_cg_dates, "field 'mLLDates'");
    target.mLLDates = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_cg_checkboxes, "field 'mLLCheckboxes'");
    target.mLLCheckboxes = (android.widget.LinearLayout) view;
  }

  /**
   * Reached through ButterKnife.reset in onDestroyView. After it runs, any use of these fields
   * before the next inject throws NullPointerException.
   */
  public static void reset(com.telrivik.ski2themoon.mygoal.CreateGoalFragment target) {
    target.mETTargetDistance = null;
    target.mETTargetAmount = null;
    target.mTVStartDate = null;
    target.mTVFinishDate = null;
    target.mBtnFinishDate = null;
    target.mCBSnowCamp = null;
    target.mCBJustGiving = null;
    target.mLLDistanceTarget = null;
    target.mLLFundraisingTarget = null;
    target.mLLDates = null;
    target.mLLCheckboxes = null;
  }
}
