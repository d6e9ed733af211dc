/*
 * Binds the four views of a history list row to the fields of its view holder. inject finds each
 * required view by id and casts it to the field's type, and reset nulls the same four fields.
 */
package com.telrivik.ski2themoon.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;

public class HistoryListItemAdapter$HistoryListViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HistoryListItemAdapter.HistoryListViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_hc_title, "field 'mTVTitle'");
    target.mTVTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_hc_distance, "field 'mTVDistance'");
    target.mTVDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_hc_date, "field 'mTVDate'");
    target.mTVDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_hc_activity, "field 'mIVActivity'");
    target.mIVActivity = (ImageView) view;
  }

  /**
   * Clears all four bindings so the holder keeps no reference to the row's views.
   */
  public static void reset(HistoryListItemAdapter.HistoryListViewHolder target) {
    target.mTVTitle = null;
    target.mTVDistance = null;
    target.mTVDate = null;
    target.mIVActivity = null;
  }
}
