/*
 * Binds the seven leaderboard option buttons in a fragment's view to that fragment's click
 * handlers. inject looks up each button by id through the finder and attaches a listener that
 * calls one handler method with no arguments. reset has nothing to undo, because inject stores no
 * view references on the target; it only sets listeners on the views.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.ski2themoon.R;

public class LeaderboardsOptionsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.leaderboards.LeaderboardsOptionsFragment target, Object source) {
    View view;
    // findRequiredView throws if source has no view with this id. The quoted text names the bound
    // method so that the error message can point to it. Every button below follows the same
    // pattern.
    view = finder.findRequiredView(source, R.id.btn_lo_overall_distance, "method 'overallDistanceBtnPressed'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on one button calls
    // the handler once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.overallDistanceBtnPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lo_overall_fundraising, "method 'overallFundraisingPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.overallFundraisingPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lo_my_groups, "method 'myGroupsPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.myGroupsPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lo_near_groups, "method 'nearGroupsPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.nearGroupsPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lo_search_groups, "method 'searchGroupsPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.searchGroupsPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lo_all_groups, "method 'allGroupsPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.allGroupsPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lo_create_group, "method 'createGroupBtnPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.createGroupBtnPressed();
        }
      });
  }

  /**
   * Empty because inject assigns no fields on target, so there is nothing to clear.
   */
  public static void reset(com.telrivik.ski2themoon.leaderboards.LeaderboardsOptionsFragment target) {
  }
}
