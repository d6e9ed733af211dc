/*
 * Binds the three text views of a full-statistics group cell to a holder: inject finds each view
 * by its resource id in the source, casts it to TextView and stores it in the matching field, and
 * reset nulls all three fields again.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

public class GroupFullStatItemAdapter$GroupFullStatListViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupFullStatItemAdapter.GroupFullStatListViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_gfs_position, "field 'mTVPosition'");
    target.mTVPosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_gfs_name, "field 'mTVName'");
    target.mTVName = (TextView) view;
    // The tv_gfs_values view fills the field named mTVValue, which is the one the adapter writes
    // the combined distance and fundraising text into.
    view = finder.findRequiredView(source, R.id.tv_gfs_values, "field 'mTVValue'");
    target.mTVValue = (TextView) view;
  }

  public static void reset(GroupFullStatItemAdapter.GroupFullStatListViewHolder target) {
    target.mTVPosition = null;
    target.mTVName = null;
    target.mTVValue = null;
  }
}
