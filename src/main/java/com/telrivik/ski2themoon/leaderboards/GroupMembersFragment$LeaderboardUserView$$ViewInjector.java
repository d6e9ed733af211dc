/*
 * Binds the four views of one leaderboard row to a LeaderboardUserView's fields, and reset nulls
 * them again. Only fields are bound here and no click handlers are set.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

// Generated code from Butter Knife. Do not modify!
public class GroupMembersFragment$LeaderboardUserView$$ViewInjector {
  /**
   * The source is the row's root view, as passed to the LeaderboardUserView constructor; each id
   * must exist under it.
   */
  public static void inject(ButterKnife.Finder finder, final com.telrivik.ski2themoon.leaderboards.GroupMembersFragment.LeaderboardUserView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ol_position, "field 'mTVPosition'");
    target.mTVPosition = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_ol_profile, "field 'mIVProfile'");
    target.mIVProfile = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_ol_nickname, "field 'mTVNickname'");
    target.mTVNickname = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_ol_value, "field 'mTVValue'");
    target.mTVValue = (android.widget.TextView) view;
  }

  /**
   * Clears the four row fields that inject set.
   */
  public static void reset(com.telrivik.ski2themoon.leaderboards.GroupMembersFragment.LeaderboardUserView target) {
    target.mTVPosition = null;
    target.mIVProfile = null;
    target.mTVNickname = null;
    target.mTVValue = null;
  }
}
