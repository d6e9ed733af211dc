package com.telrivik.ski2themoon.moongoal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.utilities.MathUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.corelibrary.utilities.ViewUtils;
import com.telrivik.ski2themoon.CharacterAlertDialog;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.Ski2TheMoon;
import com.telrivik.ski2themoon.sharing.SharingHelper;
import com.telrivik.ski2themoon.user.UserActivity;
import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.text.NumberFormat;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Seconds;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * MoonFragment
 *   - The main landing page of S2TM, which contains the live moon visualisation, and
 *     a live update of the total miles. Also shows the miles contributed by the user
 */

public class MoonFragment extends Fragment implements SharingHelper.SharingHelperListener {

    // CONSTANTS
    private static final String LOG_TAG = "MoonFragment";
    /**
     * Used as the tag when this fragment is added to or found in a FragmentManager; it is the
     * fully qualified class name, so it is unique per class.
     */
    public static final String FRAG_TAG = MoonFragment.class.getName();
    /**
     * Preference key set to true once the welcome dialog has been shown, so it appears only on the
     * first load.
     */
    private static final String MOON_FIRST_TIME_LOAD_SHOWN = "moon-first-time-load-shown";
    /**
     * Bundle key under which a pending Facebook share is written in onSaveInstanceState.
     */
    private static final String PENDING_CHALLENGE_KEY = "pendingChallengeShare";

    // COMPONENTS
    @InjectView(R.id.fl_m_gauge_container) FrameLayout mFLGaugeContainer;
    @InjectView(R.id.tv_m_moon_distance_miles) TextView mTVMoonDistanceMiles;
    @InjectView(R.id.tv_m_zero_distance_miles) TextView mTVZeroDistanceMiles;
    @InjectView(R.id.iv_m_moon) ImageView mIVMoon;
    @InjectView(R.id.iv_m_earth) ImageView mIVEarth;
    @InjectView(R.id.iv_m_rocket) ImageView mIVRocket;
    @InjectView(R.id.iv_m_flame) ImageView mIVFlame;
    @InjectView(R.id.tv_m_total_miles_value) TextView mTVTotalMiles;
    @InjectView(R.id.tv_m_mymiles_value) TextView mTVMyMiles;
    @InjectView(R.id.iv_m_s2tm_logo) ImageView mIVS2TMLogo;
    @InjectView(R.id.ll_m_total_miles) LinearLayout mTotalMilesContainer;
    @InjectView(R.id.ll_m_mymiles) LinearLayout mMyMilesContainer;
    @InjectView(R.id.ll_m_launching_container) LinearLayout mLaunchContainer;
    @InjectView(R.id.tv_m_launch_countdown) TextView mLaunchCountdown;
    @InjectView(R.id.pb_m_total_miles) ProgressBar mPBTotalMiles;
    /**
     * mCountdownHandler runs only before launch; mTotalMilesHandler ticks the total upward after
     * the count-up animation. Both are set to null in handleNowGone, and a null handler means
     * nothing is scheduled.
     */
    private Handler mCountdownHandler, mTotalMilesHandler;
    /**
     * Last real total in miles. It is left unchanged while in demo mode, so leaving demo can
     * restore it, and mTotalMilesRunnable adds one to it per tick.
     */
    private int mTotalDistance;
    private boolean mDemoMode;
    /**
     * True while a share is waiting on a login or on publish permission. It is checked in
     * tokenUpdated and cleared at the start of every publish attempt.
     */
    private boolean mPendingGlobalEventShare;
    private UiLifecycleHelper uiHelper;
    /**
     * Becomes true after the first layout pass. View sizes are zero before then, so visibility
     * handlers must not position views until it is set.
     */
    private boolean mLoadedOnce;
    private AlertDialog mGlobalEventShareDialog;

    // FACTORY
    public static MoonFragment newInstance() {
        return new MoonFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The helper has to be created here because every later lifecycle method forwards to it.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_moon, container, false);
        ButterKnife.inject(this, v);

        // Gauge positions and the rocket animation read view heights and tops, which are only
        // known after layout. This listener runs once and then removes itself.
        mIVFlame.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    updateGaugeValues();
                    mLoadedOnce = true;
                    // Called here instead of in onResume for the first display, because onResume
                    // runs before layout and mLoadedOnce is still false at that point.
                    handleNowVisible();
                    ViewUtils.removeOnGlobalLayoutListener(mIVFlame, this);
                }
            });
        mDemoMode = false;

        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

        // Before launch only the countdown is visible. During or after the event the totals are
        // visible instead. Any other status leaves the layout defaults unchanged.
        if (s2tm.eventStatus() == Ski2TheMoon.EventStatus.NOT_STARTED) {
            mCountdownHandler = new Handler();
            mCountdownHandler.post(mCountdownRunnable);
            mLaunchContainer.setVisibility(View.VISIBLE);
            mMyMilesContainer.setVisibility(View.GONE);
            mTotalMilesContainer.setVisibility(View.GONE);
        }
        else if (s2tm.eventStatus() == Ski2TheMoon.EventStatus.RUNNING
            || s2tm.eventStatus() == Ski2TheMoon.EventStatus.FINISHED) {
            mMyMilesContainer.setVisibility(View.VISIBLE);
            mTotalMilesContainer.setVisibility(View.VISIBLE);
            mLaunchContainer.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean firstTimeLoadShown = Ski2TheMoon.getInstance().getPreferences().getBoolean(MOON_FIRST_TIME_LOAD_SHOWN, false);
        if (!firstTimeLoadShown) {
            // The flag is written before the dialog is shown, so the dialog is not repeated even
            // if it is dismissed early or the process dies.
            Ski2TheMoon.getInstance().getPreferences().edit().putBoolean(MOON_FIRST_TIME_LOAD_SHOWN, true).commit();
            AlertDialog.Builder builder = CharacterAlertDialog.newInstance(getActivity(), "Thanks for joining!",
                    "You are now part of the biggest snowsports event in the solar system! " +
                    "Get started by creating your personal goal, then track all your miles wherever you are skiing or snowboarding!",
                    CharacterAlertDialog.CharacterPose.THUMBS);
            builder.setPositiveButton("OK", null);
            builder.create().show();
        }
    }

    // Adding the text markers of the moon fly-by distance
    // adjust the height of the gauge container to reflect the moon distance and rocket as well as the earth
    private void updateGaugeValues() {

        // Updating the height of the gauge container to align with top of moon and bottom of top of rocket
        RelativeLayout.LayoutParams gaugeParams = (RelativeLayout.LayoutParams) mFLGaugeContainer.getLayoutParams();
        gaugeParams.topMargin = mIVMoon.getHeight();                                                   // align top with bottom of moon
        // Subtracting the zero-distance label height lets the bottom of the gauge overlap that
        // label, so the label sits level with the rocket top.
        gaugeParams.bottomMargin = mIVEarth.getHeight() + mIVRocket.getHeight() - mTVZeroDistanceMiles.getHeight();     // align bottom with top of rocket
        mFLGaugeContainer.setLayoutParams(gaugeParams);

        // Free vertical span between the bottom of the moon and the top of the rocket. The rocket
        // travel in updateTotalMiles uses the same span, so markers and rocket line up.
        int newGaugeHeight = mIVEarth.getTop() - mIVRocket.getHeight() - mIVMoon.getHeight();

        // Loop through values for the distance gauge markers
        for (int value : new int[] {50000, 100000, 150000, 200000}) {
            // Create text marker for the gauge
            TextView view = new TextView(getActivity());
            view.setText(NumberFormat.getIntegerInstance().format(value));
            view.setTextSize(24);
            view.setTextColor(getResources().getColor(R.color.white));

            // Setting the position of the gauge markers based on the new gauge height
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Adjust for new gauge size
            textParams.bottomMargin = Double.valueOf(MathUtils.lfi(value, 0, Ski2TheMoon.MOON_DISTANCE_MILES, 0, newGaugeHeight)).intValue();
            textParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            view.setLayoutParams(textParams);
            mFLGaugeContainer.addView(view);
        }
    }

    @OnClick(R.id.iv_m_s2tm_logo)
    public void s2tmClicked (View view) {
        // When we click on the rocket launch the rocket and set the totals as demo so we don't record
        // current totals and keep updating to reflect the rockets movement
        if(mDemoMode) {
            mDemoMode = false;
            setMoonTotalToCurrentValue();
        }
        else {
            mDemoMode = true;
            updateTotalMiles(200000);
        }
    }

    private void setMyMiles(double myMiles) {
        // Always shows one decimal place, for example 12.345 is shown as "12.5" or "12.3"
        // depending on rounding, and 0 is shown as "0.0".
        mTVMyMiles.setText(String.format("%.1f", myMiles));
    }

    private void setMoonTotalToCurrentValue() {
        // update the total value based on the last checked moon totals
        // if we haven't checked the moon totals before, then we should go get the latest totals from the server to display
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

        if (s2tm.eventStatus() == Ski2TheMoon.EventStatus.RUNNING || s2tm.eventStatus() == Ski2TheMoon.EventStatus.FINISHED) {
            // The spinner stays visible until updateTotalMiles is called, which hides it again.
            mTVTotalMiles.setVisibility(View.INVISIBLE);
            mPBTotalMiles.setVisibility(View.VISIBLE);
            if (s2tm.mLastCheckedMoonTotals != null) {
                getLatestTotalsFromServer();
            } else {
                getLatestTotalsFromServer();
            }
        }
        else if (s2tm.eventStatus() == Ski2TheMoon.EventStatus.NOT_STARTED) {
            updateTotalMiles(0);
        }
    }

    public void getLatestTotalsFromServer() {
        // go get latest totals from the server to display
        if (NetworkUtils.getConnectivityStatus(getActivity()) == NetworkUtils.NetworkType.NOT_CONNECTED) {
            // When offline, the last extrapolated altitude is converted with m2mi and shown, so no
            // request is made.
            updateTotalMiles(Double.valueOf(MathUtils.m2mi(Ski2TheMoon.getInstance().mVelocityMoonAltitude)).intValue());
        }
        else {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setCookieStore(new PersistentCookieStore(getActivity()));
            // The URL is formed by appending the path to the url_service string, so that resource
            // must end in a slash.
            httpClient.get(String.format("%ss2tm-leaderboards/rocket", getString(R.string.url_service)), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d(LOG_TAG, "Retrieved new moon totals from server: " + response);

                    Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
                    try {
                        // update the last total moon altitude with the value from the server
                        double rocketMetres = response.getDouble("rocket_m");
                        // The previous check time is read before it is overwritten, so that the
                        // elapsed time can be measured. On the first call there is no previous
                        // check, and the launch date is used instead.
                        DateTime previousLastChecked = s2tm.mLastCheckedMoonTotals;
                        if (previousLastChecked == null) {
                            previousLastChecked = s2tm.launchDate();
                        }
                        s2tm.setLastCheckedMoonTotals(DateTime.now(DateTimeZone.UTC));
                        // The time between the last check and now is used to derive the rocket
                        // speed.
                        Seconds seconds = Seconds.secondsBetween(previousLastChecked, s2tm.mLastCheckedMoonTotals);
                        // Set the speed if we have a valid time difference
                        if (seconds.getSeconds() > 0) {
                            // Speed is the change in the server value divided by the elapsed
                            // seconds, truncated to int. For example, 36000 gained over 3600 s
                            // gives 10 per second. Here the old altitude is still the previous
                            // value because it is updated only on the next line.
                            s2tm.setLastMoonVelocity((int) ((rocketMetres - s2tm.mLastMoonAltitude) / seconds.getSeconds()));
                        }
                        else {
                            // Zero or negative elapsed time would give a meaningless rate, so the
                            // speed is set to zero instead.
                            s2tm.setLastMoonVelocity(0);
                        }
                        s2tm.setLastMoonAltitude(Double.valueOf(rocketMetres).intValue());
                        // The extrapolated altitude restarts from the server value, which just
                        // replaced it, so an offline refresh shows this total.
                        s2tm.mVelocityMoonAltitude = s2tm.mLastMoonAltitude;
                        // The response can arrive after the fragment is detached, and the view
                        // work in updateTotalMiles needs getResources() and the views.
                        if (isAdded()) {    // make sure we're still on the tab
                            updateTotalMiles(Double.valueOf(MathUtils.m2mi(s2tm.mLastMoonAltitude)).intValue());
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        if (s2tm.mLastCheckedMoonTotals != null) {
                            // When the response is unreadable, the altitude is estimated as the
                            // last altitude plus elapsed seconds times the last speed. For
                            // example, 1000 + 60 × 10 = 1600.
                            s2tm.mVelocityMoonAltitude = s2tm.mLastMoonAltitude + Seconds.secondsBetween(s2tm.mLastCheckedMoonTotals,
                                    DateTime.now()).getSeconds() * s2tm.mLastMoonVelocity;
                        }
                        if (isAdded()) {
                            updateTotalMiles(Double.valueOf(MathUtils.m2mi(s2tm.mVelocityMoonAltitude)).intValue());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
                    if (s2tm.mLastCheckedMoonTotals != null) {
                        // Same estimate as in the JSON error path. If no check has happened yet,
                        // the previous extrapolated value is shown unchanged.
                        s2tm.mVelocityMoonAltitude = s2tm.mLastMoonAltitude + Seconds.secondsBetween(s2tm.mLastCheckedMoonTotals,
                                DateTime.now()).getSeconds() * s2tm.mLastMoonVelocity;
                    }
                    if (isAdded()) {
                        updateTotalMiles(Double.valueOf(MathUtils.m2mi(s2tm.mVelocityMoonAltitude)).intValue());
                    }
                }
            });
        }
    }

    /**
     * Positions rocket, moon, earth and flame for the given mile total. A value of zero or less
     * snaps everything to the start position without animation. A positive value animates from the
     * start position over 2.5 s.
     */
    private void updateTotalMiles (final int currentTotalMiles) {

        // if we're not demoing, set the totalDist so it can be updated in the runnable (used to update the moon displays and totals)
        if (!mDemoMode) {
            // In demo mode the real total is kept, so that leaving demo mode and the count-up can
            // resume from it.
            mTotalDistance = currentTotalMiles;
        }

        // Define variables for rocket start and max
        final int rocketStartBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66,
                getResources().getDisplayMetrics())).intValue();
        final int rocketFinishBottom;
        final int moonStartTop = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -60,
                getResources().getDisplayMetrics())).intValue();
        final int moonFinishTop;
        final long animationDuration = 2500;

        // Update immediately on the back of the server returning the data
        mPBTotalMiles.setVisibility(View.INVISIBLE);
        mTVTotalMiles.setVisibility(View.VISIBLE);

        // if currentTotalMiles is back at the beginning, then reset some of the animation props
        if (currentTotalMiles <= 0) {

            RelativeLayout.LayoutParams rocketParams = (RelativeLayout.LayoutParams) mIVRocket.getLayoutParams();
            rocketParams.bottomMargin = rocketStartBottom;
            mIVRocket.setLayoutParams(rocketParams);

            // A zero-duration scale to 0 hides the flame instantly and also overrides any
            // fill-after scale left by an earlier run.
            Animation flameScale = new ScaleAnimation(0f, 0f, 0f, 0f, mIVFlame.getWidth() / 2, 0f);
            flameScale.setDuration(0);
            mIVFlame.setVisibility(View.INVISIBLE);
            mIVFlame.startAnimation(flameScale);

            RelativeLayout.LayoutParams moonParams = (RelativeLayout.LayoutParams) mIVMoon.getLayoutParams();
            moonParams.topMargin = moonStartTop;
            mIVMoon.setLayoutParams(moonParams);

            RelativeLayout.LayoutParams earthParams = (RelativeLayout.LayoutParams) mIVEarth.getLayoutParams();
            earthParams.bottomMargin = 0;
            mIVEarth.setLayoutParams(earthParams);

            mTVTotalMiles.setText(NumberFormat.getIntegerInstance().format(0));
        }
        // if currentTotalMiles > 0
        else {

            // Linear interpolation from 0 miles to 238,855 miles (the distance to the moon)
            // over the space available between the earth and the moon
            rocketFinishBottom = Double.valueOf(MathUtils.lfi(currentTotalMiles, 0, Ski2TheMoon.MOON_DISTANCE_MILES, 0, mIVEarth.getTop() - mIVMoon.getHeight() - mIVRocket.getHeight())
                            + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())).intValue();

            // Animate the rocket going up
            Animation rocketAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams rocketParams = (RelativeLayout.LayoutParams) mIVRocket.getLayoutParams();
                    // The margin grows from the start offset. rocketFinishBottom is a distance
                    // added to the start, not an absolute margin.
                    rocketParams.bottomMargin = rocketStartBottom + (int) (rocketFinishBottom * interpolatedTime);
                    mIVRocket.setLayoutParams(rocketParams);
                }
            };
            rocketAnimation.setDuration(animationDuration);        // in ms
            rocketAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // This blocks demo-mode toggling until the flight ends, so animations do not
                    // overlap.
                    mIVS2TMLogo.setEnabled(false);      // Don't allow interaction while the rocket is animating
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mIVS2TMLogo.setEnabled(true);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            mIVRocket.startAnimation(rocketAnimation);

            // if we're not in demo mode, then update the totals during the animation
            if (!mDemoMode) {
                // Animate the total miles
                Animation totalMilesAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // update the total miles displayed
                        mTVTotalMiles.setText(NumberFormat.getIntegerInstance().format(
                                currentTotalMiles * interpolatedTime));
                    }
                };
                totalMilesAnimation.setDuration(animationDuration);        // in ms

                totalMilesAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Remove interim animation update and keep track with a Handler
                        if (mTotalMilesHandler != null) {
                            mTotalMilesHandler.removeCallbacks(mTotalMilesRunnable);
                        }
                        mTotalMilesHandler = null;
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Start animating the total miles up to mimic the rocket speed
                        mTotalMilesHandler = new Handler();
                        // The delay is the number of ms to cover one mile (1609.344 m) at the last
                        // speed. At 100 per second this gives about 16093 ms.
                        mTotalMilesHandler.postDelayed(mTotalMilesRunnable,
                                Float.valueOf((MathUtils.METRES_IN_MILE / Ski2TheMoon.getInstance().mLastMoonVelocity) * 1000).intValue());
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mTVTotalMiles.startAnimation(totalMilesAnimation);
            }

            // Calculate new top value of moon - at the full distance the moon's top margin reaches 0
            moonFinishTop = Double.valueOf(MathUtils.lfi(currentTotalMiles, 0, Ski2TheMoon.MOON_DISTANCE_MILES, 0, -moonStartTop)).intValue();

            // Animate the moon going outwards from earth
            Animation moveMoonAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams moonParams = (RelativeLayout.LayoutParams) mIVMoon.getLayoutParams();
                    moonParams.topMargin = moonStartTop + (int) (moonFinishTop * interpolatedTime);
                    mIVMoon.setLayoutParams(moonParams);
                }
            };
            moveMoonAnimation.setDuration(animationDuration);        // in ms

            mIVMoon.startAnimation(moveMoonAnimation);


            // Calculate new finish value of earth bottom margin - moves down to at most -70dp
            final int earthFinishBottom = Double.valueOf(MathUtils.lfi(currentTotalMiles, 0, Ski2TheMoon.MOON_DISTANCE_MILES, 0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -70,
                    getResources().getDisplayMetrics())).intValue())).intValue();

            // Animate the earth moving out of view
            Animation moveEarthAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams earthParams = (RelativeLayout.LayoutParams) mIVEarth.getLayoutParams();
                    earthParams.bottomMargin = (int) (earthFinishBottom * interpolatedTime);
                    mIVEarth.setLayoutParams(earthParams);
                }
            };
            moveEarthAnimation.setDuration(animationDuration);        // in ms

            mIVEarth.startAnimation(moveEarthAnimation);

            // Control the flame that is shown between the rocket and the earth so that if the
            // rocket is close to the Earth, the flame is smaller and hidden from view
            // If the rocket is far away, then show most of the flame.
            float gapForFlame = (rocketStartBottom + rocketFinishBottom) - (mIVEarth.getHeight() + earthFinishBottom);
            if (gapForFlame > mIVFlame.getHeight()) {
                Animation flameScale = new ScaleAnimation( 0f, 1f, 0f, 1f, mIVFlame.getWidth()/2, 0f );
                flameScale.setDuration( 1500 );
                mIVFlame.setVisibility( View.VISIBLE );
                mIVFlame.startAnimation(flameScale);
            }
            else {
                // For example, a 40 px gap with an 80 px flame gives a scale of 0.5. A negative
                // gap gives a negative scale.
                float scale = gapForFlame / Integer.valueOf(mIVFlame.getHeight()).floatValue();
                Animation flameScale = new ScaleAnimation( 0f, scale, 0f, scale, mIVFlame.getWidth()/2, 0f );
                flameScale.setDuration( 2500 );
                // Fill-after keeps the partial scale once the animation ends. Without it the flame
                // would spring back to full size.
                flameScale.setFillAfter(true);
                mIVFlame.setVisibility( View.VISIBLE );
                mIVFlame.startAnimation(flameScale);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Remove the Edit and upload icons
        menu.removeItem(R.id.action_edit);
        menu.removeItem(R.id.action_upload);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_share: {

                String message = "Let your friends know how to get involved in the biggest snowsports event in the solar system!";
                AlertDialog.Builder builder = CharacterAlertDialog.newInstance(getActivity(), "Share on Facebook",
                        message, CharacterAlertDialog.CharacterPose.THUMBS);
                builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(LOG_TAG, "Handle Facebook share");
                        publishGlobalEventToFacebook();
                    }
                });
                builder.setNegativeButton("Later", null);
                builder.create().show();
                ret = true;
                break;
            }
            case R.id.action_info:
                snowcampPressed();
                ret = true;
                break;
            default: ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @OnClick(R.id.iv_m_snowcamp)
    public void snowcampPressed() {
        String infoMessage = null;

        if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.RUNNING || Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.FINISHED) {
            if (UserSession.isValidSessionCookie(getActivity())) {
                if (Ski2TheMoon.getInstance().mGoalCreated) {
                    infoMessage = "You are part of the biggest, ski/snowboard event in the solar system! Your miles are only " +
                            "added when you upload your activities from the History";
                } else {
                    infoMessage = "You are part of the biggest, ski/snowboard event in the solar system! " +
                            "Please create a personal goal and help support Snow-Camp. Your miles are only " +
                            "added when you upload your activities from the History";
                }
            } else {
                infoMessage = "You are part of the biggest, ski/snowboard event in the solar system! " +
                        "Please create a personal goal and help support Snow-Camp. Your miles are only " +
                        "added when you upload your activities from the History";
            }
        }
        else if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.NOT_STARTED) {
            // Pre-launch text. Statuses other than the three handled here leave infoMessage null.
            infoMessage = "The Ski 2 The Moon Event starts on 20th December 2014 \u2013 all miles skied or snowboarded " +
                          "will start to count towards the moon from this date. Before then, please set your personal goal, " +
                          "test out the tracking and features and prepare for launch!";
        }
        AlertDialog.Builder infoBuilder = CharacterAlertDialog.newInstance(getActivity(), "Ski 2 The Moon",
                infoMessage, CharacterAlertDialog.CharacterPose.THUMBS);
        infoBuilder.setPositiveButton("OK", null);
        infoBuilder.create().show();
    }

    // Runnable to update countdown until launch
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            DateTime launchDate = Ski2TheMoon.getInstance().launchDate();
            DateTime now = DateTime.now();
            Period period = new Period(now, launchDate, PeriodType.dayTime());

            // The day-time period keeps months and weeks out, so all whole days are in getDays().
            // For example, 1 month and 3 days shows as 34 in a 31-day month.
            mLaunchCountdown.setText(String.format("%02d : %02d : %02d : %02d", period.getDays(), period.getHours(),
                                                    period.getMinutes(), period.getSeconds()));
            // Run again for updating the countdown
            mCountdownHandler.postDelayed(this, 1000);
        }
    };

    // Linear increase so long as running
    // One mile (1609.344 m) per step, delayed by the time the rocket takes to cover it, in ms
    private Runnable mTotalMilesRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds one mile and re-schedules using the current speed, so a later speed
            // update changes the pace without needing a restart.
            mTotalDistance += 1;
            mTVTotalMiles.setText(NumberFormat.getIntegerInstance().format(mTotalDistance));
            mTotalMilesHandler.postDelayed(this, Float.valueOf((MathUtils.METRES_IN_MILE / Ski2TheMoon.getInstance().mLastMoonVelocity) * 1000).intValue());
        }
    };

    // FACEBOOK & SOCIAL - CALLBACK FOR SESSION STATE CHANGES
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only a token refresh on an open session resumes a pending share. Other state changes are
        // ignored.
        if (session != null && session.isOpened() && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            tokenUpdated();
        }
    }

    // FACEBOOK & SOCIAL - HANDLE THE FACEBOOK LOGIN RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one used for the Facebook login started in
        // publishGlobalEventToFacebook. A successful login retries the share.
        if (requestCode == Constants.LOG_IN_USER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            publishGlobalEventToFacebook();
        }
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e(LOG_TAG, String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i(LOG_TAG, "Success!");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // On the first resume the views are not laid out yet. The layout listener makes the first
        // call instead.
        if (mLoadedOnce) {
            handleNowVisible();
        }
    }

    public void handleNowVisible() {
        if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.NOT_STARTED) {
            if (mCountdownHandler == null) {
                mCountdownHandler = new Handler();
                mCountdownHandler.post(mCountdownRunnable);
            }
            // Resets the scene to the start position before the pre-launch total is applied.
            updateTotalMiles(0);
            setMoonTotalToCurrentValue();
        }
        else if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.RUNNING || Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.FINISHED) {
            // refresh history totals shown so it's possible to update and show new miles added
            setMoonTotalToCurrentValue();
            // determine user contribution based on the history totals
            ContentValues historyStats = ActivityManager.getInstance().historyTotals();
            Log.d(LOG_TAG, "History totals: " + historyStats);
            if (historyStats != null) {
                Object distance = historyStats.get("distance_mi");
                // A missing distance counts as zero; historyTotals stores it as a Double.
                if (distance == null) { distance = 0f; }
                Ski2TheMoon.getInstance().setMoonContribution(((Number) distance).floatValue());
            }
            setMyMiles(Ski2TheMoon.getInstance().mMoonContribution);
        }
    }

    public void handleNowGone() {
        // Stops both repeating runnables, so nothing updates views while the fragment is hidden or
        // paused. Demo mode is dropped, so the next show displays real totals.
        mDemoMode = false;
        if (mCountdownHandler != null) { mCountdownHandler.removeCallbacks(mCountdownRunnable); }
        mCountdownHandler = null;
        if (mTotalMilesHandler != null) { mTotalMilesHandler.removeCallbacks(mTotalMilesRunnable); }
        mTotalMilesHandler = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Being shown before the first layout is handled as gone. The layout listener makes the
        // first visible call.
        if (!hidden && mLoadedOnce) {
            handleNowVisible();
        } else {
            handleNowGone();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        handleNowGone();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_CHALLENGE_KEY, mPendingGlobalEventShare);
        uiHelper.onSaveInstanceState(outState);
    }

    private void tokenUpdated() {
        if (mPendingGlobalEventShare) {
            publishGlobalEventToFacebook();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    // FACEBOOK & SOCIAL - ALL CODE FOR POSTING & SOCIAL
    public void publishGlobalEventToFacebook() {

        // The flag is cleared first. Each branch that needs to wait for a login or a permission
        // sets it again.
        mPendingGlobalEventShare = false;

        // publish using the Facebook SDK which will present the SDK dialog or the OS dialog
        final OpenGraphObject graphObject = createMoonChallengeGraphObject(getActivity());
        final OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);

        // if the moon event is running and we have changed the moon contribution then say we're contributing, if not, just generically
        // support the moon mission
        if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.RUNNING && !(Ski2TheMoon.getInstance().mMoonContribution <= 0)) {
            action.setType("skitwothemoon:contribute");
        }
        else {
            action.setType("skitwothemoon:support");
        }
        action.setProperty("global_event", graphObject);
        // The native share dialog is preferred. Posting through the Graph API is used only when
        // that dialog cannot be shown.
        if (FacebookDialog.canPresentOpenGraphActionDialog(getActivity(),
                FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
            final FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(getActivity(), action, "global_event").build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            // Get the existing session for request based posting
            final Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                // check for the correct permission/role for posting
                if (session.isPermissionGranted("publish_actions")) {
                    AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
                    final EditText etMessage = new EditText(getActivity());
                    messageBuilder.setView(etMessage).setMessage("Enter a status to get your friends to help out!");
                    messageBuilder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty status leaves the action without a message, rather than
                            // setting an empty one.
                            if (!etMessage.getText().toString().equals("")) {
                                action.setMessage(etMessage.getText().toString());
                            }
                            // This progress dialog cannot be cancelled. It is closed in
                            // onFacebookPostActionResponse.
                            mGlobalEventShareDialog = ProgressDialog.show(getActivity(), "", "Sharing to Facebook...", true, false);
                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(MoonFragment.this, action, null, graphObject, null, "global_event");
                        }
                    });
                    messageBuilder.setNegativeButton("Later", null);
                    messageBuilder.create().show();
                } else {
                    // If we don't have the correct permission go and request it from the user
                    mPendingGlobalEventShare = true;
                    SharingHelper.requestPublishPermissions(session, MoonFragment.this);
                }
            } else {
                // No session was found for request based posting so we open a dialog to login and authenticate
                mPendingGlobalEventShare = true;
                startActivityForResult(UserActivity.getFacebookLoginIntent(getActivity()), Constants.LOG_IN_USER_REQUEST_CODE);
            }
        }
    }

    // Load a new OG object for 'global_event'
    private static OpenGraphObject createMoonChallengeGraphObject(Context ctxt) {
        // Create an Open Graph object
        final OpenGraphObject graphObject = OpenGraphObject.Factory.createForPost("skitwothemoon:global_event");

        // Here you can set the properties of the object you're creating based
        // on the Open Graph tags properties used in your application.
        graphObject.setTitle("The \"Ski 2 The Moon Challenge\" for Snow-Camp!");
        graphObject.setUrl(ctxt.getString(R.string.url_ski2themoon_about));
        graphObject.setDescription("This winter season, skiers and boarders are joining together to Ski 2 The Moon to " +
                "raise funds for youth charity Snow-Camp. Why not get involved - download the free app here.");

        // Image properties follow the Open Graph image structure: url, MIME type and pixel size.
        final GraphObject image = GraphObject.Factory.create();
        image.setProperty("url", ctxt.getString(R.string.url_image_s2tm_fundraising_share));
        image.setProperty("type", "image/png");
        image.setProperty("width", "1200");
        image.setProperty("height", "630");
        graphObject.setProperty("image", image);
        return graphObject;
    }

    @Override
    public void onFacebookPostActionResponse(Response response) {
        // Dismissed before the activity check, so the dialog never stays open after the response
        // arrives.
        if (mGlobalEventShareDialog != null) {
            mGlobalEventShareDialog.dismiss();
            mGlobalEventShareDialog = null;
        }
        if (getActivity() != null) {
            SharingHelper.PostResponse postResponse = response.getGraphObjectAs(SharingHelper.PostResponse.class);
            if (postResponse != null && postResponse.getId() != null) {
                Toast.makeText(getActivity(), "Post successful", Toast.LENGTH_SHORT).show();
            } else {
                SharingHelper.handleError(getActivity(), this, response.getError());
            }
        }
    }

    @Override
    public void unhandledFacebookError(FacebookRequestError error) {
        // A permission error re-requests publish rights and marks the share as pending, so
        // tokenUpdated retries it.
        if (error.getCategory() == FacebookRequestError.Category.PERMISSION) {
            mPendingGlobalEventShare = true;
            SharingHelper.requestPublishPermissions(Session.getActiveSession(), MoonFragment.this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields, so the destroyed view hierarchy is not kept alive by
        // this fragment.
        ButterKnife.reset(this);
    }
}
