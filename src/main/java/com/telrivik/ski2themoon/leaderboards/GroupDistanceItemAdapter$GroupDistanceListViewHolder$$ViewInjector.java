/*
 * Binds the two text views of a group-distance list cell to a holder: inject looks each one up by
 * its resource id in the source and casts it to TextView, and reset sets both fields back to null
 * so the holder no longer refers to that cell's views.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

public class GroupDistanceItemAdapter$GroupDistanceListViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupDistanceItemAdapter.GroupDistanceListViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_gd_name, "field 'mTVName'");
    target.mTVName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_gd_distance, "field 'mTVDistance'");
    target.mTVDistance = (TextView) view;
  }

  public static void reset(GroupDistanceItemAdapter.GroupDistanceListViewHolder target) {
    target.mTVName = null;
    target.mTVDistance = null;
  }
}
