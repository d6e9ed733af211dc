/*
 * Binds the MoonFragment's layout views to its fields and wires two click handlers, then clears
 * those fields again. inject looks up each view in source by resource id, casts it to the field's
 * widget type and assigns it to target, so it must run after the layout is inflated and before any
 * field is read; MoonFragment calls it through ButterKnife.inject in onCreateView. reset runs
 * through ButterKnife.reset in onDestroyView and nulls the same fields so the fragment stops
 * holding the destroyed views.
 */
package com.telrivik.ski2themoon.moongoal;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.ski2themoon.R;

public class MoonFragment$$ViewInjector {
  /**
   * The single view variable is reused for every lookup. Each cast fails with a ClassCastException
   * if the layout gives that id a different widget type. The description string names the field or
   * method the view serves, so a lookup failure can say what needed it.
   */
  public static void inject(ButterKnife.Finder finder, final MoonFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_m_gauge_container, "field 'mFLGaugeContainer'");
    target.mFLGaugeContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.tv_m_moon_distance_miles, "field 'mTVMoonDistanceMiles'");
    target.mTVMoonDistanceMiles = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_m_zero_distance_miles, "field 'mTVZeroDistanceMiles'");
    target.mTVZeroDistanceMiles = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_m_moon, "field 'mIVMoon'");
    target.mIVMoon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_m_earth, "field 'mIVEarth'");
    target.mIVEarth = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_m_rocket, "field 'mIVRocket'");
    target.mIVRocket = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_m_flame, "field 'mIVFlame'");
    target.mIVFlame = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_m_total_miles_value, "field 'mTVTotalMiles'");
    target.mTVTotalMiles = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_m_mymiles_value, "field 'mTVMyMiles'");
    target.mTVMyMiles = (TextView) view;
    // The logo view serves both a field and a click method, which is why its description names
    // both.
    view = finder.findRequiredView(source, R.id.iv_m_s2tm_logo, "field 'mIVS2TMLogo' and method 's2tmClicked'");
    target.mIVS2TMLogo = (ImageView) view;
    // The debouncing listener filters rapid repeat taps and forwards the clicked view to
    // s2tmClicked, which toggles demo mode on the fragment.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.s2tmClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_m_total_miles, "field 'mTotalMilesContainer'");
    target.mTotalMilesContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_m_mymiles, "field 'mMyMilesContainer'");
    target.mMyMilesContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_m_launching_container, "field 'mLaunchContainer'");
    target.mLaunchContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_m_launch_countdown, "field 'mLaunchCountdown'");
    target.mLaunchCountdown = (TextView) view;
    view = finder.findRequiredView(source, R.id.pb_m_total_miles, "field 'mPBTotalMiles'");
    target.mPBTotalMiles = (ProgressBar) view;
    // The snowcamp view only gets a listener and is never stored, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.iv_m_snowcamp, "method 'snowcampPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // snowcampPressed takes no arguments, so the clicked view is dropped here.
          target.snowcampPressed();
        }
      });
  }

  /**
   * This nulls only the fifteen fields that inject assigned; the click listeners stay attached to
   * their views.
   */
  public static void reset(MoonFragment target) {
    target.mFLGaugeContainer = null;
    target.mTVMoonDistanceMiles = null;
    target.mTVZeroDistanceMiles = null;
    target.mIVMoon = null;
    target.mIVEarth = null;
    target.mIVRocket = null;
    target.mIVFlame = null;
    target.mTVTotalMiles = null;
    target.mTVMyMiles = null;
    target.mIVS2TMLogo = null;
    target.mTotalMilesContainer = null;
    target.mMyMilesContainer = null;
    target.mLaunchContainer = null;
    target.mLaunchCountdown = null;
    target.mPBTotalMiles = null;
  }
}
