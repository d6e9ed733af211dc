/*
 * Shows the user's personal goal screen: start and finish dates, a countdown prompt, two animated
 * progress tracks (distance and fundraising) and four rows of bronze, silver and gold badges, with
 * ways to share the goal, the fundraising page or an earned badge on Facebook. Goal figures come
 * from the Ski2TheMoon and Achievements singletons. updateGoal refreshes text, badges and the
 * distance track, then checkForFundraisingUpdate fetches fresh totals from JustGiving and animates
 * or queues the fundraising track. The first refresh waits for a global layout pass because track
 * positions depend on measured view widths, and mLoadedOnce gates later refreshes from onResume
 * and onHiddenChanged. Sharing tries the native Facebook dialog first and falls back to a Graph
 * API post, keeping pending share state across permission requests and instance-state saves so
 * tokenUpdated can replay it once the session token changes.
 */
package com.telrivik.ski2themoon.mygoal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.corelibrary.utilities.MathUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.corelibrary.utilities.ViewUtils;
import com.telrivik.ski2themoon.Achievements;
import com.telrivik.ski2themoon.CharacterAlertDialog;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.MainActivity;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.Ski2TheMoon;
import com.telrivik.ski2themoon.justgiving.JustGivingRestClient;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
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
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SharingHelper.SharingHelperListener so Graph API post results and unhandled Facebook
 * errors come back through onFacebookPostActionResponse and unhandledFacebookError.
 */
public class MyGoalFragment extends Fragment implements SharingHelper.SharingHelperListener {

    public static final String FRAG_TAG = MyGoalFragment.class.getName();
    private static final String LOG_TAG = "MyGoalFrag";

    /**
     * Argument key for a connectivity snapshot taken in newInstance; it reflects the network state
     * when the fragment was built, not the state at any later time.
     */
    private static final String DEVICE_HAS_CONNECTION = "telrivik.com.ski2themoon.DEVICE_HAS_CONNECTION";
    private boolean mDeviceHasInternet;

    /**
     * Saved-instance-state keys for pending shares. onSaveInstanceState writes them and onCreate
     * reads them back, so a share interrupted by a Facebook permission request can still be
     * replayed by tokenUpdated after the fragment is recreated.
     */
    private static final String PENDING_PAGE_SHARE_KEY = "pendingPageShareKey";

    private static final String PENDING_ACHIEVEMENT_SHARE_KEY = "pendingAchievementShareKey";
    private static final String PENDING_ACHIEVEMENT_TYPE_KEY = "pendingAchievementType";
    private static final String PENDING_ACHIEVEMENT_STAGE_KEY = "pendingAchievementStage";
    private static final String PENDING_ACHIEVEMENT_TITLE_KEY = "pendingAchievementTitle";
    private static final String PENDING_ACHIEVEMENT_VALUE_KEY = "pendingAchievementValue";

    /**
     * Pending share state. tokenUpdated checks mPendingPageShare before mPendingAchievementShare,
     * and the achievement fields hold the exact arguments that are passed back to
     * publishAchievementToFacebook.
     */
    private boolean mPendingPageShare;
    private boolean mPendingAchievementShare;
    private AchievementType mPendingAchievementType;
    private int mPendingAchievementStage;
    private String mPendingAchievementTitle;
    private String mPendingAchievementValue;
    /**
     * Non-cancelable spinner shown while a Graph API post is in flight;
     * onFacebookPostActionResponse dismisses it and sets this back to null.
     */
    private ProgressDialog mShareProgressDialog;

    // Constants
    // ==========
    private static final String PENDING_ACHIEVEMENT_SHARE_FROM_SAVE_KEY = "pending-achievement-share-from-save-key";
    /**
     * Selects the badge row and the threshold list for an achievement; it is also stored as a
     * Serializable in the arguments and in the instance state.
     */
    public enum AchievementType { DAY_DISTANCE, DAY_VERTICAL, GOAL_DISTANCE, FUNDRAISING_PROGRESS}
    /**
     * Read from the arguments in onCreate and set back to null in onActivityCreated.
     */
    private AchievementType mAchievementAfterSave;

    /**
     * Forwards lifecycle and activity-result events to the Facebook SDK. It is created in onCreate
     * with the session callback, so every lifecycle override below must call the matching uiHelper
     * method after it exists.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Each track bundles the views looked up in onCreateView. mCPVFundraising is also compared by
     * identity in the animation-end listeners to decide whether queued fundraising progress should
     * be replayed.
     */
    private CharacterProgressView mCPVDistance;
    private CharacterProgressView mCPVFundraising;

    /**
     * Set by the first global layout pass. Before that pass views have no measured width, so
     * onResume and onHiddenChanged skip refreshing until it is true.
     */
    private boolean mLoadedOnce;

    /**
     * Last values each track was animated to, used as the start of the next animation.
     * mPreviousGoalFundraisingProgress is also the value a fetched total is compared with to
     * decide whether it is new.
     */
    private int mPreviousGoalDistanceProgress;
    private int mPreviousGoalFundraisingProgress;

    /**
     * Fundraising progress that arrived while the fundraising track was still animating; it is
     * replayed and cleared in onAnimationEnd. Only the latest pair is kept, so two updates during
     * one animation collapse into the last one.
     */
    private Integer mPendingPreviousGoalFundraisingProgress;
    private Integer mPendingCurrentGoalFundraisingProgress;

    /**
     * One Achievement per badge view. Within each row, bronze, silver and gold map to threshold
     * indexes 0, 1 and 2 in the update methods below.
     */
    private Achievement mBronzeDayDist;
    private Achievement mSilverDayDist;
    private Achievement mGoldDayDist;

    private Achievement mBronzeDayVert;
    private Achievement mSilverDayVert;
    private Achievement mGoldDayVert;

    private Achievement mBronzeGoalDist;
    private Achievement mSilverGoalDist;
    private Achievement mGoldGoalDist;

    private Achievement mBronzeFunds;
    private Achievement mSilverFunds;
    private Achievement mGoldFunds;

    @InjectView(R.id.tv_mg_countdown) TextView mTimePrompt;
    @InjectView(R.id.btn_mg_user_prompt) Button mBtnUserPrompt;

    @InjectView(R.id.tv_mg_targetdistance) TextView mTVTargetDistance;
    @InjectView(R.id.tv_mg_fundraisingtarget) TextView mTVTargetFundraising;

    @InjectView(R.id.tv_mg_startdate) TextView mTVStart;
    @InjectView(R.id.tv_mg_finishdate) TextView mTVFinish;

    @InjectView(R.id.pb_lfp_fundraising_updating) ProgressBar mPBFundraisingUpdating;

    @InjectView(R.id.ll_mg_fundraising) LinearLayout mLLFundraisingAchievements;
    @InjectView(R.id.ll_mg_fundraising_actions) LinearLayout mLLFundraisingActions;
    @InjectView(R.id.ll_mg_countdown) LinearLayout mLLCountdown;

    @InjectView(R.id.rl_lfp_container) RelativeLayout mRLFundraisingSliderContainer;

    /**
     * Returns null when no goal has been created, so callers must check the result before adding
     * it. Otherwise the connectivity state is stored and, when given, the achievement type to
     * share after a save.
     */
    public static MyGoalFragment newInstance(Context ctxt, AchievementType pendingShareType) {

        MyGoalFragment fragment;

        if (!Ski2TheMoon.getInstance().mGoalCreated) {
            fragment = null;
        } else {
            // Set the parameters into the fragments arguments Bundle
            fragment = new MyGoalFragment();
            Bundle args = new Bundle();
            if (NetworkUtils.getConnectivityStatus(ctxt) != NetworkUtils.NetworkType.NOT_CONNECTED) {
                args.putBoolean(DEVICE_HAS_CONNECTION, true);
            } else {
                args.putBoolean(DEVICE_HAS_CONNECTION, false);
            }
            if (pendingShareType != null) {
                args.putSerializable(PENDING_ACHIEVEMENT_SHARE_FROM_SAVE_KEY, pendingShareType);
            }
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment and hand it the saved
     * arguments.
     */
    public MyGoalFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to menu callbacks so onCreateOptionsMenu can remove items and
        // onOptionsItemSelected can handle share.
        setHasOptionsMenu(true);

        // Arguments are null when the fragment was built without newInstance; the fields then keep
        // their defaults of false and null.
        Bundle args = getArguments();
        if (args != null) {
            mDeviceHasInternet = args.getBoolean(DEVICE_HAS_CONNECTION);
            mAchievementAfterSave = (AchievementType)args.getSerializable(PENDING_ACHIEVEMENT_SHARE_FROM_SAVE_KEY);
        }

        // The session callback is a field initialised at construction, so it already exists here.
        // The helper gets savedInstanceState alongside the fragment's own fields.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // Present only on recreation. The restored pending share lets tokenUpdated finish a share
        // that was waiting for permission; the stage defaults to 0 if the key is absent.
        if (savedInstanceState != null) {
            mPendingPageShare = savedInstanceState.getBoolean(PENDING_PAGE_SHARE_KEY, false);

            mPendingAchievementShare = savedInstanceState.getBoolean(PENDING_ACHIEVEMENT_SHARE_KEY, false);
            mPendingAchievementType = (AchievementType)savedInstanceState.getSerializable(PENDING_ACHIEVEMENT_TYPE_KEY);
            mPendingAchievementStage = savedInstanceState.getInt(PENDING_ACHIEVEMENT_STAGE_KEY);
            mPendingAchievementTitle = savedInstanceState.getString(PENDING_ACHIEVEMENT_TITLE_KEY);
            mPendingAchievementValue = savedInstanceState.getString(PENDING_ACHIEVEMENT_VALUE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_goal, container, false);

        // Fills the @InjectView fields and wires the @OnClick handlers. These fields become null
        // again after onDestroyView calls ButterKnife.reset.
        ButterKnife.inject(this, v);

        final Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

        // Opens the fundraising page URL in whatever app handles ACTION_VIEW for it.
        View btnVisitPage = v.findViewById(R.id.btn_mg_visitpage);
        btnVisitPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(JustGivingUtils.getFundraisingPageUrlString(getActivity())));
                startActivity(intent);
            }
        });

        // Prints a two-digit day, a short month name and the year, and is used for both the start
        // and finish labels.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMM YYYY");

        mTVStart.setText(Html.fromHtml(String.format("Start: <b>%s</b>",formatter.print(s2tm.mGoalStartDate))));
        mTVFinish.setText(Html.fromHtml(String.format("Finish: <b>%s</b>", formatter.print(s2tm.mGoalFinishDate))));

        // Every Achievement starts dimmed through setAchieved(false). populateAchievements later
        // applies the thresholds and fills the value text views.
        mBronzeDayDist = new Achievement(AchievementType.DAY_DISTANCE,
                (ImageView) v.findViewById(R.id.iv_mg_maxdist_bronze),
                (TextView) v.findViewById(R.id.tv_mg_maxdist_bronze_value), Achievements.AchievementAward.BRONZE);
        mSilverDayDist = new Achievement(AchievementType.DAY_DISTANCE,
                (ImageView) v.findViewById(R.id.iv_mg_maxdist_silver),
                (TextView) v.findViewById(R.id.tv_mg_maxdist_silver_value), Achievements.AchievementAward.SILVER);
        mGoldDayDist = new Achievement(AchievementType.DAY_DISTANCE,
                (ImageView) v.findViewById(R.id.iv_mg_maxdist_gold),
                (TextView)v.findViewById(R.id.tv_mg_maxdist_gold_value), Achievements.AchievementAward.GOLD);

        mBronzeDayVert = new Achievement(AchievementType.DAY_VERTICAL,
                (ImageView) v.findViewById(R.id.iv_mg_maxvert_bronze),
                (TextView) v.findViewById(R.id.tv_mg_maxvert_bronze_value), Achievements.AchievementAward.BRONZE);
        mSilverDayVert = new Achievement(AchievementType.DAY_VERTICAL,
                (ImageView) v.findViewById(R.id.iv_mg_maxvert_silver),
                (TextView) v.findViewById(R.id.tv_mg_maxvert_silver_value), Achievements.AchievementAward.SILVER);
        mGoldDayVert = new Achievement(AchievementType.DAY_VERTICAL,
                (ImageView) v.findViewById(R.id.iv_mg_maxvert_gold),
                (TextView) v.findViewById(R.id.tv_mg_maxvert_gold_value), Achievements.AchievementAward.GOLD);

        mBronzeGoalDist = new Achievement(AchievementType.GOAL_DISTANCE,
                (ImageView)v.findViewById(R.id.iv_mg_distcompletion_bronze),
                (TextView)v.findViewById(R.id.tv_mg_distcompletion_bronze_value), Achievements.AchievementAward.BRONZE);
        mSilverGoalDist = new Achievement(AchievementType.GOAL_DISTANCE,
                (ImageView)v.findViewById(R.id.iv_mg_distcompletion_silver),
                (TextView)v.findViewById(R.id.tv_mg_distcompletion_silver_value), Achievements.AchievementAward.SILVER);
        mGoldGoalDist = new Achievement(AchievementType.GOAL_DISTANCE,
                (ImageView)v.findViewById(R.id.iv_mg_distcompletion_gold),
                (TextView)v.findViewById(R.id.tv_mg_distcompletion_gold_value), Achievements.AchievementAward.GOLD);

        mBronzeFunds = new Achievement(AchievementType.FUNDRAISING_PROGRESS,
                (ImageView)v.findViewById(R.id.iv_mg_funds_bronze),
                (TextView)v.findViewById(R.id.tv_mg_funds_bronze_value), Achievements.AchievementAward.BRONZE);
        mSilverFunds = new Achievement(AchievementType.FUNDRAISING_PROGRESS,
                (ImageView)v.findViewById(R.id.iv_mg_funds_silver),
                (TextView)v.findViewById(R.id.tv_mg_funds_silver_value), Achievements.AchievementAward.SILVER);
        mGoldFunds = new Achievement(AchievementType.FUNDRAISING_PROGRESS,
                (ImageView)v.findViewById(R.id.iv_mg_funds_gold),
                (TextView)v.findViewById(R.id.tv_mg_funds_gold_value), Achievements.AchievementAward.GOLD);

        // Collects the distance track's views. The current-value label is rotated through
        // ViewUtils.rotateView so it sits tilted above the character.
        mCPVDistance = new CharacterProgressView();
        mCPVDistance.mProgressBar = (ProgressBar)ButterKnife.findById(v, R.id.pb_ldp_distance);
        mCPVDistance.mIVStart = (ImageView)ButterKnife.findById(v, R.id.iv_ldp_start_flag);
        mCPVDistance.mIVFinish = (ImageView)ButterKnife.findById(v, R.id.iv_ldp_finish_flag);
        mCPVDistance.mTVCurrentValue = (TextView)ButterKnife.findById(v, R.id.tv_ldp_char_dist_value);
        ViewUtils.rotateView(mCPVDistance.mTVCurrentValue, 0, -5, 0L);
        mCPVDistance.mIVCharacter = (ImageView)ButterKnife.findById(v, R.id.iv_ldp_char_distance);
        mCPVDistance.mTVFinishValue = (TextView)ButterKnife.findById(v, R.id.tv_ldp_finish_distance);
        mCPVDistance.mRLCharContainer = (RelativeLayout)ButterKnife.findById(v, R.id.rl_ldp_char_holder);

        // Same view bundle for the fundraising track, with its own label rotation.
        mCPVFundraising = new CharacterProgressView();
        mCPVFundraising.mProgressBar = (ProgressBar)ButterKnife.findById(v, R.id.pb_lfp_fundraising);
        mCPVFundraising.mIVStart = (ImageView)ButterKnife.findById(v, R.id.iv_lfp_start_pound);
        mCPVFundraising.mIVFinish = (ImageView)ButterKnife.findById(v, R.id.iv_lfp_finish_pound);
        mCPVFundraising.mTVCurrentValue = (TextView)ButterKnife.findById(v, R.id.tv_lfp_char_fund_value);
        ViewUtils.rotateView(mCPVFundraising.mTVCurrentValue, 0, -25, 0L);
        mCPVFundraising.mIVCharacter = (ImageView)ButterKnife.findById(v, R.id.iv_lfp_char_fundraising);
        mCPVFundraising.mTVFinishValue = (TextView)ButterKnife.findById(v, R.id.tv_lfp_finish_amount);
        mCPVFundraising.mRLCharContainer = (RelativeLayout)ButterKnife.findById(v, R.id.rl_lfp_char_holder);
        // Waits for the first layout pass because setCurrentProgressTowardsGoal positions the
        // character from getWidth() and getLeft(), which are 0 before measurement. Both tracks
        // start from 0 here, so the first display animates from the start flag up to the current
        // progress.
        mCPVFundraising.mRLCharContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLoadedOnce = true;
                mPreviousGoalDistanceProgress = 0;
                mPreviousGoalFundraisingProgress = 0;

                Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

                // Uses the stored s2tm.mGoalDistanceProgress; updateGoal below runs the distance
                // track again from the Achievements totals.
                setCurrentProgressTowardsGoal(mCPVDistance, mPreviousGoalDistanceProgress,  s2tm.mGoalDistanceProgress, s2tm.mGoalDistanceTarget, true);

                // Records the value just animated to, so the next update starts from here rather
                // than from 0.
                mPreviousGoalDistanceProgress = s2tm.mGoalDistanceProgress;

                setCurrentProgressTowardsGoal(mCPVFundraising, mPreviousGoalFundraisingProgress, s2tm.mGoalFundraisingProgress, s2tm.mGoalFundraisingTarget, true);

                mPreviousGoalFundraisingProgress = s2tm.mGoalFundraisingProgress;

                // Example: progress 57 and target 500 render "Fundraising Target: £57 / £500".
                mTVTargetFundraising.setText(Html.fromHtml(String.format(
                        "Fundraising Target: <b>£%d / £%d</b> ",
                        s2tm.mGoalFundraisingProgress, s2tm.mGoalFundraisingTarget)));
                
                // Refreshes text, badges and the distance track, then starts the network
                // fundraising check.
                updateGoal();

                // Removed after the first run so later layout passes do not restart the
                // animations.
                ViewUtils.removeOnGlobalLayoutListener(mCPVFundraising.mRLCharContainer, this);
            }
        });

        // Fundraising widgets are shown only once a fundraising page exists; updateGoal repeats
        // the same switch on every refresh.
        if (s2tm.mFundraisingPageCreated) {
            mLLFundraisingActions.setVisibility(View.VISIBLE);
            mLLFundraisingAchievements.setVisibility(View.VISIBLE);
            mRLFundraisingSliderContainer.setVisibility(View.VISIBLE);
            mTVTargetFundraising.setVisibility(View.VISIBLE);
        } else {
            mLLFundraisingActions.setVisibility(View.GONE);
            mLLFundraisingAchievements.setVisibility(View.GONE);
            mRLFundraisingSliderContainer.setVisibility(View.GONE);
            mTVTargetFundraising.setVisibility(View.GONE);
        }

        mTimePrompt = (TextView)v.findViewById(R.id.tv_mg_countdown);

        // Fills the countdown text and sets the prompt button's label and click action from the
        // goal state.
        updateTimePrompt();

        return v;
    }


    // Updating Progress
    // ==================

    public void updateGoal() {
        // Refreshes everything from the singletons. It runs after the first layout, whenever the
        // fragment becomes visible again, and after a fundraising target is created.
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

        updateTimePrompt();
        if (s2tm.mFundraisingPageCreated) {
            mRLFundraisingSliderContainer.setVisibility(View.VISIBLE);
            mLLFundraisingAchievements.setVisibility(View.VISIBLE);
            mLLFundraisingActions.setVisibility(View.VISIBLE);
            mTVTargetFundraising.setVisibility(View.VISIBLE);
        } else {
            mRLFundraisingSliderContainer.setVisibility(View.GONE);
            mLLFundraisingAchievements.setVisibility(View.GONE);
            mLLFundraisingActions.setVisibility(View.GONE);
            mTVTargetFundraising.setVisibility(View.GONE);
        }

        Achievements achievements = Achievements.getInstance();

        // The goal dates are set before updateAchievementTotals so the totals are computed with
        // the current goal period.
        achievements.setStartDate(s2tm.mGoalStartDate);
        achievements.setFinishDate(s2tm.mGoalFinishDate);

        achievements.updateAchievementTotals();

        // Example: total 12.34 with target 100 renders "Target Distance: 12.3 / 100 miles".
        mTVTargetDistance.setText(Html.fromHtml(String.format("Target Distance: <b> %.1f / %d miles</b>",
                achievements.getTotalDistance(), s2tm.mGoalDistanceTarget)));

        // Distance is rounded to whole miles before animating, so 12.6 becomes 13; the animation
        // starts from mPreviousGoalDistanceProgress, which then records the value animated to.
        setCurrentProgressTowardsGoal(mCPVDistance, mPreviousGoalDistanceProgress, (int)Math.round(achievements.getTotalDistance()), s2tm.mGoalDistanceTarget, true);
        mPreviousGoalDistanceProgress = (int)Math.round(achievements.getTotalDistance());

        // Badges are applied first, then the asynchronous fundraising fetch runs; it may later
        // show an achievement dialog and animate the fundraising track.
        populateAchievements();
        checkForFundraisingUpdate();
    }

    /**
     * Moves a track's character, bar and label from previousProgress to currentProgress over 2000
     * ms. The bar and character are clamped to goal while the label uses the unclamped value, so
     * 120 of 100 fills the bar but counts the label up to 120. Zero or negative progress snaps the
     * character to the start. Previous progress at or past the goal only counts the label.
     * Anything else slides the character and bar. Animated runs set cpv.isAnimating, and on the
     * fundraising track they replay any progress queued meanwhile.
     */
    private void setCurrentProgressTowardsGoal(final CharacterProgressView cpv, final int previousProgress, final int currentProgress, final int goal, boolean animated) {
        // Do not allow progress to go beyond finish. This could have undesired affects on the animation.
        final int actualCurrentProgress = currentProgress;
        int clampedProgress = currentProgress;
        if (clampedProgress > goal) {
            clampedProgress = goal;
        }
        // The bar range is 0 to goal and the finish label shows the goal. With a goal of 0,
        // progress is clamped to 0 and always takes the start branch.
        cpv.mProgressBar.setMax(goal);
        cpv.mTVFinishValue.setText(Integer.valueOf(goal).toString());
        // Clamped value held as a float so the interpolation below stays in floating point.
        final float finalCurrentProgress = clampedProgress;

        Log.d(LOG_TAG, "Settings Progress View. Current Progress:" + finalCurrentProgress + " Goal:" + goal);

        // X position of left progress bar edge plus (start icon width - relative layout width (currently starts at left side of icon) / 2) + (progress bar edge - icon width)
        int charStartPosition = cpv.mIVStart.getWidth() - cpv.mRLCharContainer.getWidth() / 2 -
                Float.valueOf(getResources().getDimension(R.dimen.ui_component_spacing)).intValue();

        // charStartPosition divides first, then subtracts left to right: icon 40 px, container 60
        // px and spacing 8 px give 40 - 30 - 8 = 2 px. These params are the live object mutated
        // below, and setLayoutParams is what applies the change.
        RelativeLayout.LayoutParams charStartParams = (RelativeLayout.LayoutParams)cpv.mRLCharContainer.getLayoutParams();

        // With no progress the character is parked at the computed start. Once a track has moved
        // before (previousProgress > 0), its current margin is used as the start instead, so the
        // next animation continues from where the character stands rather than jumping back.
        if (clampedProgress <= 0) {
            charStartParams.leftMargin = charStartPosition;
            cpv.mRLCharContainer.setLayoutParams(charStartParams);
        } else if (previousProgress > 0) {
            // Make sure we use the same start position if we have already
            // used it previously
            charStartPosition = charStartParams.leftMargin;
        }

        // Zero progress is shown without animation: label 0, empty bar, character at the start.
        if (clampedProgress <= 0) {
            Log.d(LOG_TAG, "Setting progress to 0");
            cpv.mTVCurrentValue.setText(Integer.valueOf(0).toString());
            cpv.mProgressBar.setProgress(0);
            RelativeLayout.LayoutParams charParams = (RelativeLayout.LayoutParams)cpv.mRLCharContainer.getLayoutParams();
            charParams.leftMargin = charStartPosition;
            cpv.mRLCharContainer.setLayoutParams(charParams);
        } else if (previousProgress >= goal) {
            Animation progressAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    cpv.mTVCurrentValue.setText(String.format("%.0f",
                            previousProgress + (actualCurrentProgress - previousProgress) * interpolatedTime));
                }
            };
            // Same 2000 ms duration as the sliding animation below.
            progressAnimation.setDuration(2000);
            progressAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // While isAnimating is true, checkForFundraisingUpdate queues new values
                    // instead of starting a second animation on the same track.
                    cpv.isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cpv.isAnimating = false;
                    // Replays the latest fundraising update that arrived during this animation,
                    // then clears the queue so it runs only once.
                    if (cpv.equals(mCPVFundraising) && mPendingCurrentGoalFundraisingProgress != null) {
                        setCurrentProgressTowardsGoal(mCPVFundraising, mPendingPreviousGoalFundraisingProgress,
                                mPendingCurrentGoalFundraisingProgress, Ski2TheMoon.getInstance().mGoalFundraisingTarget, true);

                        mPendingCurrentGoalFundraisingProgress = null;
                        mPendingPreviousGoalFundraisingProgress = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Started on the label because nothing else moves in this case.
            cpv.mTVCurrentValue.startAnimation(progressAnimation);
        } else {
            // Target margin from MathUtils.lfi. Its upper bound is the finish flag's left edge
            // minus half the container width and the spacing, mirroring the start formula on the
            // other side.
            double leftMargin = MathUtils.lfi(clampedProgress, previousProgress, goal, charStartPosition,
                    cpv.mIVFinish.getLeft() - cpv.mRLCharContainer.getWidth() / 2 - getResources().getDimension(R.dimen.ui_component_spacing));

            // Truncated toward zero, so 117.8 becomes 117.
            final int charLeftMargin = Double.valueOf(leftMargin).intValue();

            if (animated) {
                // Copied into a final local so the anonymous Animation can read it.
                final int finalCharStartPosition = charStartPosition;

                // Each frame interpolates linearly: start 2 and target 202 give a margin of 102
                // halfway through. The bar follows the clamped value and the label the unclamped
                // one.
                Animation progressAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        RelativeLayout.LayoutParams charParams = (RelativeLayout.LayoutParams)cpv.mRLCharContainer.getLayoutParams();
                        charParams.leftMargin = (int)(finalCharStartPosition + (charLeftMargin - finalCharStartPosition ) * interpolatedTime);
                        cpv.mRLCharContainer.setLayoutParams(charParams);
                        cpv.mProgressBar.setProgress((int)(previousProgress + (finalCurrentProgress - previousProgress) * interpolatedTime));
                        cpv.mTVCurrentValue.setText(String.format("%.0f",previousProgress + (actualCurrentProgress - previousProgress) * interpolatedTime));
                    }
                };
                progressAnimation.setDuration(2000);
                progressAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                        cpv.isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cpv.isAnimating = false;
                        if (cpv.equals(mCPVFundraising) && mPendingCurrentGoalFundraisingProgress != null) {
                            setCurrentProgressTowardsGoal(mCPVFundraising, mPendingPreviousGoalFundraisingProgress,
                                    mPendingCurrentGoalFundraisingProgress, Ski2TheMoon.getInstance().mGoalFundraisingTarget, true);

                            mPendingCurrentGoalFundraisingProgress = null;
                            mPendingPreviousGoalFundraisingProgress = null;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Runs on the character container. applyTransformation sets the margins and bar
                // progress itself and leaves the Transformation argument untouched.
                cpv.mRLCharContainer.startAnimation(progressAnimation);
            } else {
                // Jumps straight to the end position and bar value; the label is not changed on
                // this path.
                RelativeLayout.LayoutParams charParams = (RelativeLayout.LayoutParams)cpv.mRLCharContainer.getLayoutParams();
                charParams.leftMargin = charLeftMargin;
                cpv.mRLCharContainer.setLayoutParams(charParams);
                cpv.mProgressBar.setProgress(Float.valueOf(finalCurrentProgress).intValue());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the after-save share type that onCreate read from the arguments.
        mAchievementAfterSave = null;
    }

    @OnClick(R.id.btn_mg_textgiving)
    public void textGivingPressed() {
        // Shows the SMS donation code from JustGivingUtils with usage instructions; OK only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String smsCode = JustGivingUtils.getFundraisingPageSMSCode(getActivity());

        builder.setTitle("Your text giving code: " + smsCode);
        builder.setMessage("This code allows people to donate directly to your fundraising page via text. " +
                "As an example, to donate £5, your supporters would text \"" + smsCode + " £5\" to " +
                getString(R.string.jg_text_number) + ". They can donate £1, £2, £3, £4, £5, £10.");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    @OnClick(R.id.iv_mg_bss)
    public void sponsorBSSPressed() {
        // Opens a sponsor URL held in string resources; the three handlers below do the same with
        // their own URLs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_sponsor_bss)));
        startActivity(intent);
    }

    @OnClick(R.id.iv_mg_delancey)
    public void sponsorDelanceyPressed() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_sponsor_delancey)));
        startActivity(intent);
    }

    @OnClick(R.id.iv_mg_inthesnow)
    public void sponsorInTheSnowPressed() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_sponsor_inthesnow)));
        startActivity(intent);
    }

    @OnClick(R.id.iv_mg_basi)
    public void sponsorBasiPressed() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_sponsor_basi)));
        startActivity(intent);
    }

    /**
     * Chooses the countdown text and the prompt button's label and action from the goal state and
     * the current time.
     */
    private void updateTimePrompt() {
        if (!Ski2TheMoon.getInstance().mFundraisingPageCreated) {
            // Without a fundraising page and once the event has finished, the countdown section is
            // hidden and the button is left unchanged.
            if (Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.FINISHED) {
                mLLCountdown.setVisibility(View.GONE);
            } else {
                mTimePrompt.setText("Add a fundraising target to your goal and raise money for Snow-Camp!");
                mBtnUserPrompt.setText("Create Fundraising Target");
                mBtnUserPrompt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 627 is matched in onActivityResult, which refreshes the
                        // fundraising widgets when creation succeeds.
                        startActivityForResult(new Intent(getActivity(), CreateGoalActivity.class).
                                putExtra("com.telrivik.sk2themoon.mygoal.fundraising_page_creation", true),
                                CreateGoalFragment.CREATE_FUNDRAISING_PAGE_REQUEST_CODE);
                    }
                });
            }
        } else {
            DateTime startTime = Ski2TheMoon.getInstance().mGoalStartDate;
            DateTime finishTime = Ski2TheMoon.getInstance().mGoalFinishDate;
            DateTime now = DateTime.now();

            // Defaults apply when no branch below matches, for example when now equals finishTime
            // exactly.
            String timeString = "Not set";
            String buttonString = "SHARE YOUR FUNDRAISING PAGE";

            // Sharing the fundraising page is the default action; the finished-goal branch
            // replaces it.
            mBtnUserPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fundraisingPageShare();
                }
            });

            if (startTime.isAfter(now)) {
                // daysBetween counts whole days, so a start 30 hours ahead gives 1 and 5 hours
                // ahead gives 0, which is shown as 1.
                int days = Days.daysBetween(now, startTime).getDays();
                if (days <= 7) {
                    days = days == 0 ? 1 : days;
                    timeString = "Your challenge starts in " + days + " days";
                } else {
                    // Starts more than seven days away show the date instead of a count.
                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd MMM YYYY");
                    timeString = "Your challenge starts on " + dateTimeFormatter.print(startTime);
                }
            } else if (finishTime.isAfter(now)) {
                int days = Days.daysBetween(now, finishTime).getDays();
                if (days <= 7) {
                    // In the last week, days 5 shows "5 days to complete your challenge", while
                    // days 1 or 0 both show "1 day".
                    timeString = Math.max(days, 1) + (days > 1 ? " days" : " day") + " to complete your challenge";
                } else {
                    // Earlier in the goal period the prompt encourages fundraising instead of
                    // showing a countdown.
                    timeString = "Boost Your Fundraising";
                }
            } else if (now.isAfter(finishTime)) {
                timeString = "Your goal is finished";
                buttonString = "Why not make another?";
                // A finished goal offers deletion through the same confirmation dialog as the
                // delete button.
                mBtnUserPrompt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteMyGoalPressed();
                    }
                });
            }

            mTimePrompt.setText(timeString);
            mBtnUserPrompt.setText(buttonString);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "Request Code: " + requestCode + " Result: " + resultCode);
        // Every result is offered to the Facebook SDK first so native share dialogs are resolved;
        // its callbacks here only log.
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

        // Request code 2 is the Facebook login started by both publish methods; a successful login
        // continues with the pending achievement, or else with publishFundraisingToFacebook. A
        // cancelled login drops the pending achievement.
        if (requestCode == Constants.LOG_IN_USER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPendingAchievementShare) {
                    publishAchievementToFacebook(mPendingAchievementType, mPendingAchievementStage,
                            mPendingAchievementTitle, mPendingAchievementValue);
                } else {
                    publishFundraisingToFacebook();
                }
            } else {
                mPendingAchievementShare = false;
            }
        } else if (requestCode == CreateGoalFragment.CREATE_FUNDRAISING_PAGE_REQUEST_CODE) {
            // Request 627 comes from the create-fundraising-target button, and the widgets refresh
            // only if a page now exists.
            if (resultCode == Activity.RESULT_OK && Ski2TheMoon.getInstance().mFundraisingPageCreated) {
                if (mTVTargetFundraising != null) {
                    mTVTargetFundraising.setText(Html.fromHtml(String.format("Fundraising Target: <b>£%d / £%d</b>",
                            Ski2TheMoon.getInstance().mGoalFundraisingProgress,
                            Ski2TheMoon.getInstance().mGoalFundraisingTarget)));
                }
                updateGoal();
                // Puts the fundraising track at its start with previous and current both 0,
                // without animation.
                setCurrentProgressTowardsGoal(mCPVFundraising, 0, 0, Ski2TheMoon.getInstance().mGoalFundraisingTarget, false);
            }
        } else {
            // Other request codes fall through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();

        // Skipped until the first layout pass has run, because that pass already performs the
        // first refresh.
        if (mLoadedOnce) {
            handleNowVisible();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending share state is written here and read back in onCreate.
        outState.putBoolean(PENDING_PAGE_SHARE_KEY, mPendingPageShare);
        outState.putBoolean(PENDING_ACHIEVEMENT_SHARE_KEY, mPendingAchievementShare);
        outState.putSerializable(PENDING_ACHIEVEMENT_TYPE_KEY, mPendingAchievementType);
        outState.putInt(PENDING_ACHIEVEMENT_STAGE_KEY, mPendingAchievementStage);
        outState.putString(PENDING_ACHIEVEMENT_TITLE_KEY, mPendingAchievementTitle);
        outState.putString(PENDING_ACHIEVEMENT_VALUE_KEY, mPendingAchievementValue);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls all injected views. Callbacks that can run later, such as network responses,
        // null-check these fields for this reason.
        ButterKnife.reset(this);
    }

    // Menu Items
    // ==============
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes these three items from the menu this fragment receives; share is handled in
        // onOptionsItemSelected.
        menu.removeItem(R.id.action_info);
        menu.removeItem(R.id.action_edit);
        menu.removeItem(R.id.action_upload);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        switch (item.getItemId()) {
            // Menu share opens the same confirmation dialog as the prompt button.
            case R.id.action_share:
                fundraisingPageShare();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    public void handleNowVisible() {
        // Visibility refresh is a full updateGoal, including a new network check.
        updateGoal();
    }

    /**
     * Does nothing; onHiddenChanged calls it when hidden or when shown before the first layout.
     */
    public void handleNowGone() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when shown after the first layout; every other case, including being
        // shown before layout, goes to handleNowGone.
        if (!hidden && mLoadedOnce) {
            handleNowVisible();
        } else {
            handleNowGone();
        }
    }

    /**
     * Applies each threshold list to its badge row. Day distance and vertical use the best single
     * day, goal distance uses the goal total, and fundraising uses the stored progress.
     */
    public void populateAchievements() {
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
        Achievements achievements = Achievements.getInstance();

        updateMaxDayDistanceAchievements(s2tm.dayDistanceAchievements(), achievements.getMaxDistanceInOneDay());
        updateMaxDayVerticalAchievements(s2tm.dayVerticalAchievements(), achievements.getMaxVerticalInOneDay());
        updateGoalDistanceAchievements(s2tm.goalDistanceAchievements(), achievements.getTotalDistance());
        updateFundraisingAchievements(s2tm.fundraisingAchievements(), s2tm.mGoalFundraisingProgress);
    }

    /**
     * Each list must hold at least three thresholds in bronze, silver, gold order. A badge lights
     * when progress is at least its threshold, so a best day of 25 with thresholds 10, 20 and 30
     * lights bronze and silver. %.0f rounds the label half up, so 12.5 prints 13.
     */
    private void updateMaxDayDistanceAchievements(List<Float> maxDayDistanceAchievements, double currentProgress) {
        mBronzeDayDist.setAchieved(currentProgress >= maxDayDistanceAchievements.get(0));
        mBronzeDayDist.tvValue.setText(String.format("%.0f", maxDayDistanceAchievements.get(0)));
        mSilverDayDist.setAchieved(currentProgress >= maxDayDistanceAchievements.get(1));
        mSilverDayDist.tvValue.setText(String.format("%.0f", maxDayDistanceAchievements.get(1)));
        mGoldDayDist.setAchieved(currentProgress >= maxDayDistanceAchievements.get(2));
        mGoldDayDist.tvValue.setText(String.format("%.0f", maxDayDistanceAchievements.get(2)));
    }

    /**
     * Same scheme for the best single-day vertical.
     */
    private void updateMaxDayVerticalAchievements(List<Float> maxDayVerticalAchievements, double currentProgress) {
        mBronzeDayVert.setAchieved(currentProgress >= maxDayVerticalAchievements.get(0));
        mBronzeDayVert.tvValue.setText(String.format("%.0f", maxDayVerticalAchievements.get(0)));
        mSilverDayVert.setAchieved(currentProgress >= maxDayVerticalAchievements.get(1));
        mSilverDayVert.tvValue.setText(String.format("%.0f", maxDayVerticalAchievements.get(1)));
        mGoldDayVert.setAchieved(currentProgress >= maxDayVerticalAchievements.get(2));
        mGoldDayVert.tvValue.setText(String.format("%.0f", maxDayVerticalAchievements.get(2)));
    }

    /**
     * Same scheme for total goal distance from Achievements.
     */
    private void updateGoalDistanceAchievements(List<Float> goalDistanceAchievements, double currentProgress) {
        mBronzeGoalDist.setAchieved(currentProgress >= goalDistanceAchievements.get(0));
        mBronzeGoalDist.tvValue.setText(String.format("%.0f", goalDistanceAchievements.get(0)));
        mSilverGoalDist.setAchieved(currentProgress >= goalDistanceAchievements.get(1));
        mSilverGoalDist.tvValue.setText(String.format("%.0f", goalDistanceAchievements.get(1)));
        mGoldGoalDist.setAchieved(currentProgress >= goalDistanceAchievements.get(2));
        mGoldGoalDist.tvValue.setText(String.format("%.0f", goalDistanceAchievements.get(2)));
    }

    /**
     * Same scheme with a pound sign on each label; the integer progress is widened to a float for
     * the comparison.
     */
    private void updateFundraisingAchievements(List<Float> fundraisingAchievements, float currentProgress) {
        mBronzeFunds.setAchieved(currentProgress >= fundraisingAchievements.get(0));
        mBronzeFunds.tvValue.setText(String.format("£%.0f", fundraisingAchievements.get(0)));
        mSilverFunds.setAchieved(currentProgress >= fundraisingAchievements.get(1));
        mSilverFunds.tvValue.setText(String.format("£%.0f", fundraisingAchievements.get(1)));
        mGoldFunds.setAchieved(currentProgress >= fundraisingAchievements.get(2));
        mGoldFunds.tvValue.setText(String.format("£%.0f", fundraisingAchievements.get(2)));
    }

    /**
     * Shown when a share with the prompt enabled is asked for an award whose value is 0.
     */
    private void showNoAchievementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Nothing to share").setMessage("Get out on the slopes to unlock these achievements!");
        builder.setPositiveButton("OK!", null).create().show();
    }

    /**
     * Fetches page totals from JustGiving only when a page exists and the device is online, then
     * compares the combined total with the last animated value. A changed total is posted through
     * postFundraisingUpdate, stored, checked for a new award stage, shown in the target text and
     * animated or queued. An unchanged total is posted again only while mNeedsFundraisingUpdate is
     * still set. The small spinner is hidden on JSON-object success, on a parse failure and in
     * every failure callback.
     */
    public void checkForFundraisingUpdate() {
        if (!Ski2TheMoon.getInstance().mFundraisingPageCreated || NetworkUtils.getConnectivityStatus(getActivity()) == NetworkUtils.NetworkType.NOT_CONNECTED) {
            return;
        }

        // Small spinner next to the fundraising track while the request runs.
        mPBFundraisingUpdating.setVisibility(View.VISIBLE);

        JustGivingRestClient.retrieveFundraisingPageDetails(getActivity(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // The response can arrive after onDestroyView has nulled injected views, so
                    // each injected view is null-checked here.
                    if (mPBFundraisingUpdating != null) {
                        mPBFundraisingUpdating.setVisibility(View.GONE);
                    }

                    Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

                    double raisedOffline = response.getDouble("totalRaisedOffline");
                    double raisedOnline = response.getDouble("totalRaisedOnline");
                    double raisedSMS = response.getDouble("totalRaisedSms");

                    // Example: 10.0 offline, 42.75 online and 5.0 by SMS give 57.75, which is
                    // compared and stored as 57 after truncation.
                    double newProgress = raisedOffline + raisedOnline + raisedSMS;

                    if (Double.valueOf(newProgress).intValue() != mPreviousGoalFundraisingProgress) {
                        // Keep updating the new value to JustGiving until it succeeds.
                        s2tm.mNeedsFundraisingUpdate = true;
                        s2tm.postFundraisingUpdate(newProgress);

                        // Evaluated before setGoalFundraisingProgress, so it still receives the
                        // previously stored progress alongside the new total.
                        final Achievements.AchievementAward newFundraisingStage = Ski2TheMoon.isNewAchievement(Double.valueOf(newProgress).floatValue(),
                                s2tm.mGoalFundraisingProgress,
                                s2tm.mGoalFundraisingProgressAchievementReached,
                                s2tm.fundraisingAchievements());

                        s2tm.setGoalFundraisingProgress(Double.valueOf(newProgress).intValue());

                        // Only an award stage strictly higher than the one already reached opens
                        // the dialog. The new stage is saved first, so the next fetch compares
                        // against it.
                        if (newFundraisingStage.getValue() > s2tm.mGoalFundraisingProgressAchievementReached.getValue()) {
                            s2tm.setGoalFundraisingAchievementReached(newFundraisingStage);
                            populateAchievements();

                            AlertDialog.Builder builder = CharacterAlertDialog.newInstance(getActivity(),
                                    "Congratulations!",
                                    "You've just earned an achievement for fundraising! Tell your friends about it!",
                                    CharacterAlertDialog.CharacterPose.TROPHY);

                            builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // showSharePrompt is false because this dialog already asked,
                                    // so sharing starts right away.
                                    shareAchievement(AchievementType.FUNDRAISING_PROGRESS, newFundraisingStage, false);
                                }
                            });

                            builder.setNegativeButton("Later", null);

                            builder.create().show();
                        }

                        if (mTVTargetFundraising != null) {
                            mTVTargetFundraising.setText(Html.fromHtml(String.format("Fundraising Target: <b>£%d / £%d</b>",
                                            s2tm.mGoalFundraisingProgress,
                                            s2tm.mGoalFundraisingTarget)));
                        }

                        // A track that is still animating gets the values queued instead;
                        // onAnimationEnd picks them up.
                        if (mCPVFundraising != null && !mCPVFundraising.isAnimating) {
                            setCurrentProgressTowardsGoal(mCPVFundraising, mPreviousGoalFundraisingProgress,
                                    s2tm.mGoalFundraisingProgress, s2tm.mGoalFundraisingTarget, true);
                        } else {
                            mPendingPreviousGoalFundraisingProgress = mPreviousGoalFundraisingProgress;
                            mPendingCurrentGoalFundraisingProgress = s2tm.mGoalFundraisingProgress;
                        }

                        // Prevents us from accidentally posting the same value more than once.
                        mPreviousGoalFundraisingProgress = s2tm.mGoalFundraisingProgress;
                    } else if (s2tm.mNeedsFundraisingUpdate){
                        // Same total as last time, but the flag shows an earlier post is still
                        // outstanding, so it is sent again.
                        s2tm.postFundraisingUpdate(newProgress);
                    }
                } catch (JSONException je) {
                    // A missing total field ends the update here, leaving the stored progress
                    // unchanged.
                    je.printStackTrace();
                    if (mPBFundraisingUpdating != null) {
                        mPBFundraisingUpdating.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // All three failure overloads only log and hide the spinner, leaving the stored
                // progress as it was.
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.d(LOG_TAG, "Error response string: " + responseString);

                if (mPBFundraisingUpdating != null) {
                    mPBFundraisingUpdating.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(LOG_TAG, "Error response JSONObject: " + errorResponse);

                if (mPBFundraisingUpdating != null) {
                    mPBFundraisingUpdating.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(LOG_TAG, "Error response:" + statusCode + " JSONArray: " + errorResponse);

                if (mPBFundraisingUpdating != null) {
                    mPBFundraisingUpdating.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Array and string successes are only logged, and only while the spinner field is
                // still set.
                super.onSuccess(statusCode, headers, response);
                if (mPBFundraisingUpdating != null) {
                    Log.d(LOG_TAG, "Success JSON Array:" + response);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (mPBFundraisingUpdating != null) {
                    Log.d(LOG_TAG, "Success String:" + responseString);
                }
            }
        }
        );
    }

    // Achievement Sharing
    // ====================

    private class Achievement {
        /**
         * Pairs one badge image with its threshold label. Tapping an achieved badge shares it
         * behind a confirmation prompt; tapping one that is not achieved does nothing.
         */
        public AchievementType type;
        public ImageView ivBadge;
        public TextView tvValue;
        private Achievements.AchievementAward awardLevel;
        private boolean isAchieved;

        public Achievement(AchievementType type, ImageView badgeView, TextView valueView, Achievements.AchievementAward awardLevel) {
            this.type = type;
            this.ivBadge = badgeView;
            this.tvValue = valueView;
            this.awardLevel = awardLevel;

            // Every badge starts dimmed until populateAchievements runs.
            setAchieved(false);

            ivBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAchieved) {
                        // Shares with this badge's own row type and award level.
                        shareAchievement(type, awardLevel, true);
                    }
                }
            });
        }

        @TargetApi(11)
        public void setAchieved(boolean ach) {
            // Achieved badges show at full alpha and the rest at 0.1, so the thresholds stay
            // visible but faint.
            isAchieved = ach;

            if (ach) {
                ViewUtils.setAlpha(ivBadge, 1f);
                ViewUtils.setAlpha(tvValue, 1f);
            } else {
                ViewUtils.setAlpha(ivBadge, 0.1f);
                ViewUtils.setAlpha(tvValue, 0.1f);
            }
        }

        public boolean isAchieved() {
            return isAchieved;
        }
    }

    /**
     * Builds the post title and threshold value for an award, then either asks first
     * (showSharePrompt) or publishes at once. The threshold is read at index award.getValue() - 1,
     * so an award whose getValue() is 2 uses element 1, printed as a whole number. An award value
     * of 0 shows the nothing-to-share dialog when prompting and does nothing otherwise.
     */
    public void shareAchievement(final AchievementType achievementType, Achievements.AchievementAward award, final boolean showSharePrompt) {
        String title = null;
        String value = null;

        // Gold unless the award is silver or bronze. A NONE award also gets Gold here, but its
        // title stays null and it is never published.
        String badgeColour = "Gold";

        if (award == Achievements.AchievementAward.SILVER) {
            badgeColour = "Silver";
        } else if (award == Achievements.AchievementAward.BRONZE) {
            badgeColour = "Bronze";
        }

        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
        // The recorder's default activity picks the wording: SKIING reads "skiing" and every other
        // type reads "snowboarding".
        ActivityType defaultActivity = ActivityRecorder.getInstance().mDefaultActivityType;

        if (achievementType == AchievementType.DAY_DISTANCE) {
            List<Float> dayDistTargets = Ski2TheMoon.getInstance().dayDistanceAchievements();
            if (award != Achievements.AchievementAward.NONE) {
                // Example: a 25.0 threshold prints "25", giving a title such as "Silver award
                // achieved for skiing 25 miles in one day".
                value = String.format("%d", dayDistTargets.get(award.getValue() - 1).intValue());
                title = badgeColour + " award achieved for " +
                        ((defaultActivity == ActivityType.SKIING) ? "skiing " : "snowboarding ") +
                        value + " miles in one day";
            }
        } else if (achievementType == AchievementType.DAY_VERTICAL) {
            List<Float> vertTargets = s2tm.dayVerticalAchievements();
            if (award != Achievements.AchievementAward.NONE) {
                value = String.format("%d", vertTargets.get(award.getValue() - 1).intValue());
                title = badgeColour + " award achieved for " +
                        ((defaultActivity == ActivityType.SKIING) ? "skiing " : "snowboarding ") +
                        value + " vertical feet in one day";
            }
        } else if (achievementType == AchievementType.GOAL_DISTANCE) {
            List<Float> goalTargets = s2tm.goalDistanceAchievements();
            if (award != Achievements.AchievementAward.NONE) {
                value = String.format("%d", goalTargets.get(award.getValue() - 1).intValue());
                title = badgeColour + " award achieved for reaching my " +
                        value + " mile goal";
            }
        } else if (achievementType == AchievementType.FUNDRAISING_PROGRESS) {
            List<Float> fundraisingTargets = s2tm.fundraisingAchievements();
            if (award != Achievements.AchievementAward.NONE) {
                value = String.format("%d", fundraisingTargets.get(award.getValue() - 1).intValue());
                title = badgeColour + " award for fundraising achieved";
            }
        }

        // Only positive award values are published; 0 without a prompt falls through silently.
        if (award.getValue() == 0 && showSharePrompt) {
            showNoAchievementDialog();
        } else if (award.getValue() > 0){
            final String titleMessage = title;
            final int finalStage = award.getValue();
            final String finalValue = value;

            if (showSharePrompt) {
                AlertDialog.Builder builder = CharacterAlertDialog.newInstance(getActivity(),
                        "Congratulations",
                        "Tell your friends about the achievement you've earned",
                        CharacterAlertDialog.CharacterPose.PODIUM);

                builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(LOG_TAG, "Handle Facebook share");
                        publishAchievementToFacebook(achievementType, finalStage, titleMessage, finalValue);
                    }
                });
                builder.setNegativeButton("Later", null);
                builder.create().show();
            } else {
                publishAchievementToFacebook(achievementType, finalStage, titleMessage, finalValue);
            }
        }
    }

    /**
     * Posts an "earn" Open Graph action whose achievement object links to the fundraising page.
     * The native share dialog is used if available. Otherwise, with no open session, Facebook
     * login starts under request code 2. An open session without publish_actions stores the
     * arguments and requests permission, to be replayed by tokenUpdated. With permission, the user
     * may add a status before a Graph API post.
     */
    public void publishAchievementToFacebook(AchievementType type, int stage, String title, String value) {
        // Cleared on entry, so a replay from tokenUpdated sets it again only if permission is
        // still missing.
        mPendingAchievementShare = false;

        final OpenGraphObject graphObject = OpenGraphObject.Factory.createForPost("skitwothemoon:achievement");

        graphObject.setTitle(title);
        graphObject.setUrl(JustGivingUtils.getFundraisingPageUrlString(getActivity()));
        graphObject.setDescription(SharingHelper.createSponsorMeMessageForObject(getActivity()));

        GraphObject image = GraphObject.Factory.create();
        // The image URL fills a string-resource template with the stage name, badge type and
        // value; the declared size is 1200 by 630.
        image.setProperty("url", String.format(getString(R.string.url_image_s2tm_achievement_share),
                SharingHelper.stageToString(stage), SharingHelper.badgeTypeForAchievementType(type), value));
        image.setProperty("type", "image/png");
        image.setProperty("width", "1200");
        image.setProperty("height", "630");

        graphObject.setProperty("image", image);

        final OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
        action.setType("skitwothemoon:earn");
        action.setProperty("achievement", graphObject);

        if (FacebookDialog.canPresentOpenGraphActionDialog(getActivity(),
                FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
            // "achievement" names the action property the object was attached under, so the dialog
            // previews that object.
            FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(getActivity(),
                    action,
                    "achievement").build();
            // Tracked so uiHelper can match the dialog's result when it arrives in
            // onActivityResult.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            Session session = Session.getActiveSession();
            if (session == null || !session.isOpened() ) {
                // Kept so that onActivityResult publishes this achievement after the login.
                mPendingAchievementShare = true;
                mPendingAchievementType = type;
                mPendingAchievementStage = stage;
                mPendingAchievementTitle = title;
                mPendingAchievementValue = value;
                startActivityForResult(UserActivity.getFacebookLoginIntent(getActivity()),
                        Constants.LOG_IN_USER_REQUEST_CODE);
            } else {
                if (!session.isPermissionGranted("publish_actions")) {
                    mPendingAchievementShare = true;
                    mPendingAchievementType = type;
                    mPendingAchievementStage = stage;
                    mPendingAchievementTitle = title;
                    mPendingAchievementValue = value;
                    SharingHelper.requestPublishPermissions(session, MyGoalFragment.this);
                } else {
                    // The action is marked explicitly shared only on the Graph API path.
                    action.setExplicitlyShared(true);

                    AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
                    final EditText etMessage = new EditText(getActivity());
                    messageBuilder.setView(etMessage).setMessage("Enter a status to get your friends to help out!");
                    messageBuilder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty status leaves the action without a message, and "No Thanks"
                            // posts the same action without one.
                            if (!etMessage.getText().toString().equals("")) {
                                action.setMessage(etMessage.getText().toString());
                            }
                            // Stays up until onFacebookPostActionResponse dismisses it.
                            mShareProgressDialog = ProgressDialog.show(getActivity(),
                                    "",
                                    "Sharing your achievement to Facebook...",
                                    true, false);
                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(MyGoalFragment.this,
                                    action, null, graphObject, null, "achievement");
                        }
                    });
                    messageBuilder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mShareProgressDialog = ProgressDialog.show(getActivity(),
                                    "",
                                    "Sharing your achievement to Facebook...",
                                    true, false);
                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(MyGoalFragment.this,
                                    action, null, graphObject, null, "achievement");
                        }
                    });
                    messageBuilder.create().show();
                }
            }
        }
    }

    // Facebook Page Sharing
    // =========================

    public void fundraisingPageShare() {
        // Confirmation before publishing, with wording that depends on whether a fundraising page
        // exists.
        AlertDialog.Builder builder =
                CharacterAlertDialog.newInstance(getActivity(),
                        "Share on Facebook",
                        Ski2TheMoon.getInstance().mFundraisingPageCreated ?
                                "Let your friends know how to sponsor you and what you're aiming to do by sharing your fundraising page on Facebook." :
                                "Let your friends know what you're aiming to do by sharing your goal to Facebook" ,
                        CharacterAlertDialog.CharacterPose.TROPHY);

        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(LOG_TAG, "Handle Facebook share");
                publishFundraisingToFacebook();
            }
        });
        builder.setNegativeButton("Later", null);
        builder.create().show();
    }

    @Override
    public void unhandledFacebookError(FacebookRequestError error) {
        // Only permission errors are handled: the page share is marked pending and permissions are
        // requested, so tokenUpdated publishes the page once the token changes, whichever share
        // caused the error.
        if (error.getCategory() == FacebookRequestError.Category.PERMISSION) {
            mPendingPageShare = true;
            SharingHelper.requestPublishPermissions(Session.getActiveSession(), MyGoalFragment.this);
        }
    }

    @Override
    public void onFacebookPostActionResponse(Response response) {
        // The spinner is dismissed whatever the outcome.
        if (mShareProgressDialog != null) {
            mShareProgressDialog.dismiss();
            mShareProgressDialog = null;
        }

        // Without an attached activity no toast or error dialog can be shown, so the response is
        // dropped.
        if (getActivity() != null) {
            SharingHelper.PostResponse postResponse = response.getGraphObjectAs(SharingHelper.PostResponse.class);
            // A response with a post id counts as success; anything else goes to
            // SharingHelper.handleError with this fragment as listener.
            if (postResponse != null && postResponse.getId() != null) {
                Toast.makeText(getActivity(), "Post successful", Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG, "Facebook Post successful: " + postResponse.getId());
            } else {
                SharingHelper.handleError(getActivity(), this, response.getError());
            }
        }
    }

    /**
     * Follows the same flow as publishAchievementToFacebook with a "launch" action. The object is
     * the fundraising page when one exists, otherwise the goal, and the same key ("jg_fundraising"
     * or "goal") names the action property, the dialog's preview property and the Graph API post.
     */
    public void publishFundraisingToFacebook() {
        // Cleared on entry, so a replay from tokenUpdated does not repeat unless permission is
        // still missing.
        mPendingPageShare = false;

        final Ski2TheMoon s2tm = Ski2TheMoon.getInstance();

        final OpenGraphObject graphObject = s2tm.mFundraisingPageCreated ?
                SharingHelper.createFundraisingPageGraphObject(getActivity()) :
                SharingHelper.createGoalGraphObject(getActivity());

        final OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
            action.setType("skitwothemoon:launch");
        action.setProperty(s2tm.mFundraisingPageCreated ? "jg_fundraising" : "goal", graphObject);

        if (FacebookDialog.canPresentOpenGraphActionDialog(getActivity(),
                FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
            FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(getActivity(),
                    action,
                    s2tm.mFundraisingPageCreated ? "jg_fundraising" : "goal").build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            Session session = Session.getActiveSession();
            if (session == null || !session.isOpened() ) {
                // Login under request code 2; on success onActivityResult calls this method again.
                mPendingAchievementShare = false;
                startActivityForResult(UserActivity.getFacebookLoginIntent(getActivity()),
                        Constants.LOG_IN_USER_REQUEST_CODE);
            } else {
                if (!session.isPermissionGranted("publish_actions")) {
                    // Marked pending so tokenUpdated publishes the page once publish permission is
                    // granted.
                    mPendingPageShare = true;
                    SharingHelper.requestPublishPermissions(session, MyGoalFragment.this);
                } else {
                    AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
                    final EditText etMessage = new EditText(getActivity());
                    messageBuilder.setView(etMessage).setMessage("Enter a status to get your friends to help out!");
                    messageBuilder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!etMessage.getText().toString().equals("")) {
                                action.setMessage(etMessage.getText().toString());
                            }
                            mShareProgressDialog = ProgressDialog.show(getActivity(),
                                    "",
                                    s2tm.mFundraisingPageCreated ?
                                        "Sharing your fundraising page to Facebook..." :
                                        "Sharing your goal to Facebook...",
                                    true, false);
                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(MyGoalFragment.this,
                                    action, null, graphObject, null, s2tm.mFundraisingPageCreated ? "jg_fundraising" : "goal");
                        }
                    });
                    messageBuilder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mShareProgressDialog = ProgressDialog.show(getActivity(),
                                    "",
                                    s2tm.mFundraisingPageCreated ?
                                            "Sharing your fundraising page to Facebook..." :
                                            "Sharing your goal to Facebook...",
                                    true, false);
                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(MyGoalFragment.this,
                                    action, null, graphObject, null, s2tm.mFundraisingPageCreated ? "jg_fundraising" : "goal");
                        }
                    });
                    messageBuilder.create().show();
                }
            }
        }
    }

    // Facebook handling
    // ==================

    private Session.StatusCallback callback = new Session.StatusCallback() {
        // Session status changes delivered by UiLifecycleHelper are routed to
        // onSessionStateChange.
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Reports a completed native share. A "cancel" completion gesture shows "Post cancelled", any
     * other shows success and logs the post id; errors show an alert with the exception's message.
     */
    private FacebookDialog.Callback nativeDialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            if (FacebookDialog.getNativeDialogDidComplete(data)) {
                String action = FacebookDialog.getNativeDialogCompletionGesture(data);
                if ("cancel".equals(action)) {
                    Toast.makeText(getActivity(), "Post cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(LOG_TAG, "Facebook post successful: " + FacebookDialog.getNativeDialogPostId(data));
                    Toast.makeText(getActivity(), "Post successful", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.error_dialog_button_text, null)
                    .setTitle(R.string.error_dialog_title)
                    .setMessage(error.getLocalizedMessage())
                    .show();
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only a token update on an open session triggers a replay, which is the state an open
        // session enters when its permissions change.
        if (session != null && session.isOpened() && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            tokenUpdated();
        }
    }

    private void tokenUpdated() {
        // Check for any pending share
        if (mPendingPageShare) {
            publishFundraisingToFacebook();
        } else if (mPendingAchievementShare) {
            publishAchievementToFacebook(mPendingAchievementType, mPendingAchievementStage,
                    mPendingAchievementTitle, mPendingAchievementValue);
        }
    }

    private class CharacterProgressView {
        /**
         * Plain holder for one track's views plus its animation flag, filled in onCreateView; the
         * animations move mRLCharContainer, not mIVCharacter.
         */
        public ProgressBar mProgressBar;
        public ImageView mIVStart;
        public ImageView mIVFinish;
        public TextView mTVCurrentValue;
        public ImageView mIVCharacter;
        public TextView mTVFinishValue;
        public RelativeLayout mRLCharContainer;
        /**
         * True from onAnimationStart until onAnimationEnd of a track animation;
         * checkForFundraisingUpdate reads it to decide whether to queue.
         */
        public boolean isAnimating;
    }

    @OnClick(R.id.btn_mg_delete_my_goal)
    public void deleteMyGoalPressed() {
        // Asks for confirmation first; the warning adds a note about the fundraising page only
        // when one exists.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Are you sure?").
                setMessage("This means you will lose all of your achievements and goal stats. You will not be able to get these back. "
                        + (Ski2TheMoon.getInstance().mFundraisingPageCreated ? "This does not delete your fundraising page which can still be accessed by logging in on the JustGiving website." : ""));
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resets the stored goal, then notifies the host. The cast requires the host
                // activity to be MainActivity.
                Ski2TheMoon.getInstance().resetPersonalGoal();

                ((MainActivity) getActivity()).myGoalDeleted();
            }
        });

        builder.create().show();
    }
}
