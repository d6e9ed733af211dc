/*
 * Binds the four child views of one leaderboard row onto a LeaderboardUserView: inject finds each
 * id in the source view and casts it into its field, and reset sets all four back to null.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

public class OverallLeaderboardsFragment$LeaderboardUserView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.leaderboards.OverallLeaderboardsFragment.LeaderboardUserView target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field in the error ButterKnife raises
    // when the id is absent.
    view = finder.findRequiredView(source, R.id.tv_ol_position, "field 'mTVPosition'");
    target.mTVPosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_ol_profile, "field 'mIVProfile'");
    target.mIVProfile = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_ol_nickname, "field 'mTVNickname'");
    target.mTVNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_ol_value, "field 'mTVValue'");
    target.mTVValue = (TextView) view;
  }

  public static void reset(com.telrivik.ski2themoon.leaderboards.OverallLeaderboardsFragment.LeaderboardUserView target) {
    target.mTVPosition = null;
    target.mIVProfile = null;
    target.mTVNickname = null;
    target.mTVValue = null;
  }
}
