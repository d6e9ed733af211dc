/*
 * Binds a GroupMembersFragment's layout views to its fields and wires the distance and fundraising
 * buttons to its handlers; reset clears the same fields. Every lookup is required, so a layout
 * without one of these ids fails inside inject.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

// Generated code from Butter Knife. Do not modify!
public class GroupMembersFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.leaderboards.GroupMembersFragment target, Object source) {
    View view;
    // The description string names the field and method bound to this view, so a failed lookup
    // reports which binding could not be made.
    view = finder.findRequiredView(source, R.id.btn_gm_distance, "field 'mBtnDistance' and method 'distanceBtnPressed'");
    target.mBtnDistance = (android.widget.Button) view;
    // Each button gets a debouncing listener, so rapid repeated taps trigger the fragment's
    // handler once rather than several times.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.distanceBtnPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_gm_fundraising, "field 'mBtnFundraising' and method 'fundraisingBtnPressed'");
    target.mBtnFundraising = (android.widget.Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.fundraisingBtnPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_gm_group_total, "field 'mTVValue'");
    target.mTVValue = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ll_gm_allusers, "field 'mLLAllUsers'");
    target.mLLAllUsers = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls every field that inject set, so after this runs the fragment holds none of the bound
   * views.
   */
  public static void reset(com.telrivik.ski2themoon.leaderboards.GroupMembersFragment target) {
    target.mBtnDistance = null;
    target.mBtnFundraising = null;
    target.mTVValue = null;
    target.mLLAllUsers = null;
  }
}
