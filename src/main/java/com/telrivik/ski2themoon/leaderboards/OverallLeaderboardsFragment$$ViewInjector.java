/*
 * Looks up R.id.ll_ol_allusers in the source and stores it as a LinearLayout in the fragment's
 * mLLAllUsers. reset nulls that field again.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

public class OverallLeaderboardsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.leaderboards.OverallLeaderboardsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_ol_allusers, "field 'mLLAllUsers'");
    target.mLLAllUsers = (LinearLayout) view;
  }

  public static void reset(com.telrivik.ski2themoon.leaderboards.OverallLeaderboardsFragment target) {
    target.mLLAllUsers = null;
  }
}
