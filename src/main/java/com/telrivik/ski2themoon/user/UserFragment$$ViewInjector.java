/*
 * Binds the nine view fields of UserFragment to views in an inflated layout, and unbinds them
 * again. inject looks up each id through the finder and casts the view to the field's declared
 * type. reset sets the same fields to null. UserFragment reaches these through ButterKnife.inject
 * in onCreateView and ButterKnife.reset in onDestroyView, so the fields are non-null only between
 * those calls.
 */
package com.telrivik.ski2themoon.user;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telrivik.ski2themoon.R;
import com.facebook.widget.LoginButton;
import com.makeramen.RoundedImageView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class UserFragment$$ViewInjector {
  /**
   * The text passed with each lookup names the field in the error raised when the id is absent
   * from source. A view of the wrong type fails at the cast with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final UserFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_ud_profile, "field 'mRIVProfile'");
    target.mRIVProfile = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tv_ud_name, "field 'mTVName'");
    target.mTVName = (TextView) view;
    view = finder.findRequiredView(source, R.id.lb_ud_authButton, "field 'mAuthButton'");
    target.mAuthButton = (LoginButton) view;
    view = finder.findRequiredView(source, R.id.pb_ud_profile_pic, "field 'mPBProfile'");
    target.mPBProfile = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.btn_ud_skiing, "field 'mBtnSkiing'");
    target.mBtnSkiing = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_ud_snowboarding, "field 'mBtnSnowboarding'");
    target.mBtnSnowboarding = (Button) view;
    view = finder.findRequiredView(source, R.id.iv_ud_tortoiseactivity, "field 'mIVSkiing'");
    target.mIVSkiing = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_ud_hareactivity, "field 'mIVSnowboarding'");
    target.mIVSnowboarding = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_ud_justgiving, "field 'mBtnJustGiving'");
    target.mBtnJustGiving = (Button) view;
  }

  /**
   * Leaves the views themselves untouched and only drops the fragment's references to them.
   */
  public static void reset(UserFragment target) {
    target.mRIVProfile = null;
    target.mTVName = null;
    target.mAuthButton = null;
    target.mPBProfile = null;
    target.mBtnSkiing = null;
    target.mBtnSnowboarding = null;
    target.mIVSkiing = null;
    target.mIVSnowboarding = null;
    target.mBtnJustGiving = null;
  }
}
