/*
 * Binds MyGoalFragment's @InjectView fields and @OnClick handlers to views in an inflated layout,
 * and clears them again. inject looks up each id with findRequiredView, which fails with the given
 * field or method description if the id is missing. It casts each view to its field's type and
 * attaches DebouncingOnClickListener instances that forward to the fragment's handler methods.
 * reset nulls the same fields, and the fragment's onDestroyView depends on that.
 */
package com.telrivik.ski2themoon.mygoal;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.ski2themoon.R;

public class MyGoalFragment$$ViewInjector {
  /**
   * source is the inflated root passed through ButterKnife.inject(this, v) in onCreateView. Target
   * fields are assigned directly, so they must stay non-private.
   */
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.mygoal.MyGoalFragment target, Object source) {
    View view;
    // Each lookup is cast to its field's declared type, so a layout view of another type makes the
    // cast fail here.
    view = finder.findRequiredView(source, R.id.tv_mg_countdown, "field 'mTimePrompt'");
    target.mTimePrompt = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_mg_user_prompt, "field 'mBtnUserPrompt'");
    target.mBtnUserPrompt = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_mg_targetdistance, "field 'mTVTargetDistance'");
    target.mTVTargetDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mg_fundraisingtarget, "field 'mTVTargetFundraising'");
    target.mTVTargetFundraising = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mg_startdate, "field 'mTVStart'");
    target.mTVStart = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_mg_finishdate, "field 'mTVFinish'");
    target.mTVFinish = (TextView) view;
    view = finder.findRequiredView(source, R.id.pb_lfp_fundraising_updating, "field 'mPBFundraisingUpdating'");
    target.mPBFundraisingUpdating = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.ll_mg_fundraising, "field 'mLLFundraisingAchievements'");
    target.mLLFundraisingAchievements = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_mg_fundraising_actions, "field 'mLLFundraisingActions'");
    target.mLLFundraisingActions = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_mg_countdown, "field 'mLLCountdown'");
    target.mLLCountdown = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rl_lfp_container, "field 'mRLFundraisingSliderContainer'");
    target.mRLFundraisingSliderContainer = (RelativeLayout) view;
    // Click bindings: DebouncingOnClickListener drops repeat clicks delivered in quick succession,
    // so a double tap runs the handler once.
    view = finder.findRequiredView(source, R.id.btn_mg_textgiving, "method 'textGivingPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.textGivingPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_mg_bss, "method 'sponsorBSSPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sponsorBSSPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_mg_delancey, "method 'sponsorDelanceyPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sponsorDelanceyPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_mg_inthesnow, "method 'sponsorInTheSnowPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sponsorInTheSnowPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_mg_basi, "method 'sponsorBasiPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sponsorBasiPressed();
        }
      });
    // The delete button opens the same confirmation dialog that the finished-goal prompt uses.
    view = finder.findRequiredView(source, R.id.btn_mg_delete_my_goal, "method 'deleteMyGoalPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.deleteMyGoalPressed();
        }
      });
  }
  /**
   * Clears only the eleven view fields; the click listeners set in inject stay on the views
   * themselves.
   */
  public static void reset(com.telrivik.ski2themoon.mygoal.MyGoalFragment target) {
    // After this, fragment code that runs late must null-check these fields, as the network
    // callbacks do.
    target.mTimePrompt = null;
    target.mBtnUserPrompt = null;
    target.mTVTargetDistance = null;
    target.mTVTargetFundraising = null;
    target.mTVStart = null;
    target.mTVFinish = null;
    target.mPBFundraisingUpdating = null;
    target.mLLFundraisingAchievements = null;
    target.mLLFundraisingActions = null;
    target.mLLCountdown = null;
    target.mRLFundraisingSliderContainer = null;
  }
}
