/*
 * Shows the live state of the recording held by the ActivityRecorder singleton: track name, resort
 * type, start time, distance, vertical, speeds and duration, plus a goal banner driven by flags on
 * the Ski2TheMoon singleton. While the recorder is RECORDING, updateRunnable re-reads it once a
 * second through updateUIForRecording, which feeds updateUIWithSkiInformation and then
 * updateDuration. TrackingReceiver starts and stops that loop on recording-state broadcasts. The
 * goal banner can start a Facebook share of the fundraising page, which may detour through login
 * or a publish-permission request and resume when the session token updates, with
 * mPendingPageShare carrying that intent across fragment recreation.
 */
package com.telrivik.ski2themoon.tracking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.geomanager.GEOPlace;
import com.telrivik.android.resortmanager.SkiResort;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.telrivik.mappingmodule.MapFragment;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.plugins.Plugin;
import com.telrivik.ski2themoon.CharacterAlertDialog;
import com.telrivik.ski2themoon.Constants;
import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.Ski2TheMoon;
import com.telrivik.ski2themoon.mygoal.CreateGoalActivity;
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

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A fragment for displaying and managing a track while it records.
 *
 * Allows user to see information while recording including the map
 * over which the track is being recorded, ski relevant data in real
 * time, and also the type of resort in which they are recording.
 *
 * The fragment registers a receiver for the recording-state-changed
 * broadcast so keeps itself updated with what the recorder is doing.
 */
public class TrackingFragment extends Fragment implements SharingHelper.SharingHelperListener {
    public static final String FRAG_TAG = TrackingFragment.class.getName();
    /**
     * Preference keys marking the one-time intro alert and the challenge-start-day alert as shown;
     * both are read and written only in onActivityCreated.
     */
    private static final String TRACKING_FIRST_LOAD_SHOWN = "tracking-first-time-load-shown";
    private static final String GAME_DAY_ALERT_SHOWN = "gamedayalertshown";

    public static TrackingFragment newInstance() {
        return new TrackingFragment();
    }


    @InjectView(R.id.tv_td_name) TextView mTVName;
    @InjectView(R.id.tv_td_resort) TextView mTVResort;
    @InjectView(R.id.tv_td_goal_title) TextView mTVGoalTitle;
    @InjectView(R.id.btn_td_goal) Button mBtnGoal;
    @InjectView(R.id.rl_td_goal) RelativeLayout mRLGoal;
    @InjectView(R.id.tv_td_distance_value) TextView mTVDistance;
    @InjectView(R.id.tv_td_vertical_value) TextView mTVVertical;
    @InjectView(R.id.tv_td_maxspeed_value) TextView mTVMaxSpeed;
    @InjectView(R.id.tv_td_avgspeed_value) TextView mTVAvgSpeed;
    @InjectView(R.id.tv_td_duration_value) TextView mTVDuration;
    @InjectView(R.id.tv_td_start_value) TextView mTVStartDate;
    @InjectView(R.id.rl_td_recordprompt) RelativeLayout mRLRecordPrompt;

    private MapFragment mMapFragment;
    private TrackingReceiver mTrackingReceiver;
    private ProgressDialog mShareProgressDialog;

    /**
     * True while a fundraising share waits on publish permission; it is saved in
     * onSaveInstanceState and restored in onCreate so tokenUpdated can still finish the share
     * after the fragment is recreated.
     */
    private boolean mPendingPageShare;
    private boolean mRecordingTrack;

    /**
     * Every lifecycle callback below forwards to this helper, which tracks the Facebook session
     * and the results of native share dialogs.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Routes every session change to onSessionStateChange, which reacts only to a token update on
     * an open session.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The same key is written in onSaveInstanceState, so a share waiting on permission
            // survives rotation.
            mPendingPageShare = savedInstanceState.getBoolean("com.telrivik.ski2themoon.tracking.pendingpageshare");
        }

        setHasOptionsMenu(true);
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // The first default map plugin is switched on and the second off, which needs the plugin
        // handler to supply at least two defaults.
        List<Plugin> plugins = MapManager.getInstance().getPluginHandler().getDefaultPlugins();
        plugins.get(0).setEnabled(true, getActivity());
        plugins.get(1).setEnabled(false, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_track_display, container, false);

        // Must run before any @InjectView field is used; onDestroyView undoes it with
        // ButterKnife.reset.
        ButterKnife.inject(this, rootView);

        // The map is a child fragment declared in the layout; its location broadcast action is set
        // later in onActivityCreated, after this lookup has run.
        mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mf_td_map);
        final ScrollView mainScroll = (ScrollView) rootView.findViewById(R.id.sv_td_main);
        ImageView transparentMap = (ImageView) rootView.findViewById(R.id.iv_td_transparent_map_overlay);
        // Keep the scroll view from stealing touches while the map is being dragged
        transparentMap.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retVal = false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        mainScroll.requestDisallowInterceptTouchEvent(false);
                        retVal = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        retVal = true;
                        break;
                }

                return retVal;
            }
        });

        // These look up the same ids that ButterKnife.inject already bound above.
        mTVGoalTitle = (TextView) rootView.findViewById(R.id.tv_td_goal_title);
        mBtnGoal = (Button) rootView.findViewById(R.id.btn_td_goal);
        mRLGoal = (RelativeLayout) rootView.findViewById(R.id.rl_td_goal);

        updateTimePrompt();

        SharedPreferences prefs = getActivity().getSharedPreferences("com.telrivik.ski2themoon.prefs", Context.MODE_PRIVATE);
        // Once the user has ever begun recording, the record prompt stays hidden; otherwise a
        // RECORDING broadcast hides it later.
        boolean userHasRecordingBegan = prefs.getBoolean("com.telrivik.ski2themoon.USER_BEGAN_RECORDING", false);
        if (userHasRecordingBegan) {
            mRLRecordPrompt.setVisibility(View.GONE);
        }

        updateUIForRecording();

        return rootView;
    }

    /**
     * Picks one of three banner states: goal and fundraising page both exist gives a countdown and
     * a share button, no goal gives a Create button, and a goal without a page hides the banner.
     */
    public void updateTimePrompt() {
        Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
        if (s2tm.mGoalCreated
                && s2tm.mFundraisingPageCreated) {

            DateTime startTime = Ski2TheMoon.getInstance().mGoalStartDate;
            DateTime finishTime = Ski2TheMoon.getInstance().mGoalFinishDate;

            DateTime now = DateTime.now();

            String timeString = "Not set";
            String buttonString = "SHARE YOUR FUNDRAISING PAGE";

            // Set before the time checks so every state shares the page, except a finished
            // challenge, which clears the listener below.
            mBtnGoal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishFundraisingToFacebook();
                }
            });

            if (startTime.isAfter(now)) {
                // Days.daysBetween counts whole days, so a start 3 days 5 hours away gives 3, and
                // one 10 hours away gives 0, which is then shown as 1.
                int days = Days.daysBetween(now, startTime).getDays();
                if (days <= 7) {
                    days = (days == 0) ? 1 : days;
                    timeString = "Your challenge starts in " + days + " days";
                } else {
                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd MMM YYYY");
                    timeString = "Your challenge starts on " + dateTimeFormatter.print(startTime);
                }
            } else if (finishTime.isAfter(now)) {
                int days = Days.daysBetween(now, finishTime).getDays();

                if (days <= 7) {
                    timeString = Integer.toString(Math.max(days, 1));
                    timeString += ((days > 1) ? " days" : " day");
                    timeString += " to complete your challenge";
                } else {
                    timeString = "Boost your fundraising";
                }
            } else if (now.isAfter(finishTime)) {
                timeString = "Continue to support Snow-Camp's work";
                buttonString = "Coming soon";

                mBtnGoal.setOnClickListener(null);
            }

            mTVGoalTitle.setText(timeString);
            mBtnGoal.setText(buttonString);

            mRLGoal.setVisibility(View.VISIBLE);

        } else if (!s2tm.mGoalCreated) {
            mTVGoalTitle.setText("You haven't created a personal goal");
            mBtnGoal.setText("Create");
            mBtnGoal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent createGoalIntent = new Intent(getActivity(), CreateGoalActivity.class);
                    // Request code 1 is matched in onActivityResult, which redraws this banner
                    // when the goal was created.
                    startActivityForResult(createGoalIntent, Constants.CREATE_GOAL_REQUEST_CODE);
                }
            });

            mRLGoal.setVisibility(View.VISIBLE);
        } else {
            mRLGoal.setVisibility(View.GONE);
        }


    }

    /**
     * Fills in the start date and resort once per recording, then refreshes the statistics; with
     * no active recording the statistics show zeros.
     */
    public void updateUIForRecording() {
        Activity recordingActivity = ActivityRecorder.getInstance().mActivity;
        if (recordingActivity != null && recordingActivity.mDate != null) {

            // "Not set" acts as a sentinel: the start date is written only once, and the STOPPED
            // broadcast puts the sentinel back for the next recording.
            if (mTVStartDate.getText().toString().equals("Not set")) {
                DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm dd MMM yyyy");
                mTVStartDate.setText(formatter.print(ActivityRecorder.getInstance().mActivity.mDate));
            }

            // The resort label is filled only while hidden and only when the recorder's place is a
            // SkiResort; MOUNTAIN reads "Mountain" and any other type reads "Artificial Slope".
            if (mTVResort.getVisibility() == View.GONE) {
                GEOPlace place = ActivityRecorder.getInstance().mPlace;
                if (place != null && place instanceof SkiResort) {
                    SkiResort resort = (SkiResort) place;

                    if (resort.mResortType == SkiResort.SkiResortType.MOUNTAIN) {
                        mTVResort.setText("Mountain");
                    } else  {
                        mTVResort.setText("Artificial Slope");
                    }
                    mTVResort.setVisibility(View.VISIBLE);
                }
            }

            // Results are recomputed from the activity on every tick rather than cached here.
            ContentValues skiInfo = ActivityManager.getInstance().skiResultsForActivity(recordingActivity);
            updateUIWithSkiInformation(skiInfo);

        } else {
            updateUIWithSkiInformation(null);
        }

        mTVName.setText(recordingActivity.mName);
    }

    /**
     * A null map shows zeros; otherwise distance keeps two decimals (3.456 shows as "3.46 miles")
     * and vertical and speeds are rounded to whole numbers. Duration is refreshed in both cases.
     */
    public void updateUIWithSkiInformation(ContentValues skiInfo) {
        if (skiInfo == null) {
            mTVDistance.setText(String.format("%.2f miles", 0f));
            mTVVertical.setText(String.format("%.0f ft", 0f));
            mTVMaxSpeed.setText(String.format("%.0f mph", 0f));
            mTVAvgSpeed.setText(String.format("%.0f mph", 0f));
        } else {
            // Reads the keys distance_mi, vertical_ft, max_velocity_mph and velocity_mph from the
            // results map.
            mTVDistance.setText(String.format("%.2f miles", skiInfo.getAsFloat("distance_mi")));
            mTVVertical.setText(String.format("%.0f ft", skiInfo.getAsFloat("vertical_ft")));
            mTVMaxSpeed.setText(String.format("%.0f mph", skiInfo.getAsFloat("max_velocity_mph")));
            mTVAvgSpeed.setText(String.format("%.0f mph", skiInfo.get("velocity_mph")));
        }

        updateDuration();

    }

    public void updateDuration() {
        //update the elapsed time
        long millisElapsed = Double.valueOf(ActivityRecorder.getInstance().recordingDuration()*1000.0).longValue();
        // Built from milliseconds alone, the period fills only hours, minutes and seconds, so
        // hours keep counting past 24 instead of rolling into days.
        Period period = new Period(millisElapsed);

        mTVDuration.setText(String.format("%d hr %d min %d sec",
                period.getHours(),
                period.getMinutes(),
                period.getSeconds()));
    }

    /**
     * Together with the runnable below, this forms a once-a-second refresh loop: each run redraws
     * and reposts itself 1000 ms later until removeCallbacks runs in onPause or on a PAUSED or
     * STOPPED broadcast.
     */
    Handler updateHandler = new Handler();
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateUIForRecording();

            updateHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();

        // The loop only restarts on resume if recording is already under way; otherwise a
        // RECORDING broadcast starts it.
        if (ActivityRecorder.getInstance().mRecordingState == ActivityRecorder.RecordingState.RECORDING) {
            updateHandler.post(updateRunnable);
        }


        // Reuses the receiver made in onActivityCreated on first resume, or makes a new one after
        // onPause cleared it.
        if (mTrackingReceiver == null) {
            mTrackingReceiver = new TrackingReceiver();
        }

        // The same receiver instance is registered for both actions, so one unregister call in
        // onPause removes both.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mTrackingReceiver, new IntentFilter("activity-recorder-results-updated"));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mTrackingReceiver, new IntentFilter("recording-state-changed"));

        // A past track's screen switches the shared default plugins to itself; coming back, they
        // are switched again and the live track goes back on this map.
        List<Plugin> plugins = MapManager.getInstance().getPluginHandler().getDefaultPlugins();
        if (!plugins.get(0).isEnabled()) {
            plugins.get(0).setEnabled(true, getActivity());
            plugins.get(1).setEnabled(false, getActivity());
            GoogleMap map = ((MapView) mMapFragment.getView().findViewById(com.telrivik.mappingmodule.R.id.map_view)).getMap();
            if (map != null) {
                plugins.get(0).setActive(true, getActivity(), map);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();

        // Stops ticking while hidden, and no broadcasts arrive until onResume registers again.
        updateHandler.removeCallbacks(updateRunnable);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTrackingReceiver);
        mTrackingReceiver = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the goal screen, is handled here; other results go to uiHelper.
        if (requestCode == Constants.CREATE_GOAL_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            updateTimePrompt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.telrivik.ski2themoon.tracking.pendingpageshare", mPendingPageShare);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    /**
     * Reacts to recording-state changes and shows the recorder's results as each fix updates them.
     */
    public class TrackingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("activity-recorder-results-updated")) {
                updateUIForRecording();

            } else if (intent.getAction().equals("recording-state-changed")) {
                // The new state arrives as a serializable extra under "recording-state".
                ActivityRecorder.RecordingState newState = (ActivityRecorder.RecordingState)intent.getSerializableExtra("recording-state");

                // On stop the loop ends, the view is refreshed once and the resort, start date and
                // duration labels are reset for the next recording.
                if (newState == ActivityRecorder.RecordingState.STOPPED) {
                    updateHandler.removeCallbacks(updateRunnable);
                    updateUIForRecording();
                    mTVResort.setVisibility(View.GONE);
                    mTVStartDate.setText("Not set");
                    mTVDuration.setText("0 hr 0 min 0 sec");
                } else if (newState == ActivityRecorder.RecordingState.PAUSED) {
                    updateHandler.removeCallbacks(updateRunnable);
                } else if (newState == ActivityRecorder.RecordingState.RECORDING) {
                    if (mRLRecordPrompt.getVisibility() == View.VISIBLE) {
                        mRLRecordPrompt.setVisibility(View.GONE);
                    }

                    if (mTVStartDate.getText().toString().equals("Not set")) {
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm dd MMM yyyy");
                        mTVStartDate.setText(formatter.print(ActivityRecorder.getInstance().mActivity.mDate));
                    }

                    updateHandler.post(updateRunnable);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map follows the location action the GPS service broadcasts.
        mMapFragment.setLocationBroadcastAction("gpssensor_location_received_notification");


        SharedPreferences prefs = Ski2TheMoon.getInstance().getPreferences();
        // The challenge-start-day alert takes priority; because of the else-if, the intro alert is
        // skipped on any load where a goal exists and the day alert has not been shown.
        if (!prefs.getBoolean(GAME_DAY_ALERT_SHOWN, false) && Ski2TheMoon.getInstance().mGoalCreated) {
            //check if alert should be shown
            DateTime now = DateTime.now();
            DateTime startDate = Ski2TheMoon.getInstance().mGoalStartDate;

            // Compares only day, month and year, so the alert fires at any time on the start day
            // itself.
            if ( now.getDayOfMonth() == startDate.getDayOfMonth()
                    && now.getMonthOfYear() == startDate.getMonthOfYear()
                    && now.getYear() == startDate.getYear()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Good Luck!");
                builder.setMessage("Today is the first day of your challenge! Just press " +
                        "\"Play\" in the top bar when you are about to set off - and have fun!!");
                builder.setPositiveButton("OK!", null);
                builder.create().show();

                // commit writes the flag at once so the alert is shown at most once.
                prefs.edit().putBoolean(GAME_DAY_ALERT_SHOWN, true).commit();
            }
        } else if (prefs.getBoolean(TRACKING_FIRST_LOAD_SHOWN, false) == false) {
            prefs.edit().putBoolean(TRACKING_FIRST_LOAD_SHOWN, true).commit();
            AlertDialog.Builder builder = CharacterAlertDialog.newInstance(getActivity(), "Let's Ski 2 The Moon!","Just press the play icon in the top bar to begin tracking your day. Help us ski and snowboard 238,855 miles!", CharacterAlertDialog.CharacterPose.THUMBS);
            builder.setPositiveButton("OK", null);
            builder.create().show();
        }

        // onResume reuses this instance because it checks for null first.
        mTrackingReceiver = new TrackingReceiver();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //Remove the share, info and upload buttons
        menu.removeItem(R.id.action_share);
        menu.removeItem(R.id.action_info);
        menu.removeItem(R.id.action_upload);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every item for the host activity to handle.
        super.onOptionsItemSelected(item);
        //Leave the item for the activity to handle

        return false;
    }

    /**
     * Bound by TrackingFragment$$ViewInjector to the edit-name button; it opens a dialog prefilled
     * with the current activity name.
     */
    @OnClick(R.id.ib_td_edit_name)
    public void editTrackNamePressed() {

        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
        final EditText etMessage = new EditText(getActivity());


        final ActivityRecorder recorder = ActivityRecorder.getInstance();
        final Activity recordingActivity = recorder.mActivity;

        etMessage.setText(recordingActivity.mName);

        messageBuilder.setView(etMessage)
                .setMessage("Edit your activity title");

        messageBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //rename the activity
                if (!etMessage.getText().toString().equals("") && !etMessage.getText().toString().equals(recordingActivity.mName)) {
                    recordingActivity.mName = etMessage.getText().toString();
                    ActivityManager.getInstance().updateActivity(recordingActivity);
                    mTVName.setText(recordingActivity.mName);
                }
            }

        });
        messageBuilder.setNegativeButton("Cancel", null);

        messageBuilder.create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }

    /**
     * Bound to the sponsor image; it opens the URL from the sponsor string resource in a separate
     * document task.
     */
    @OnClick(R.id.iv_td_skiclub)
    public void sponsorSkiClubPressed() {
        //open the sponsor's page
        final Intent intent = new Intent(Intent.ACTION_VIEW) ;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("text/plain");
        intent.setData(Uri.parse(getString(R.string.url_sponsor_skiclubgb)));
        startActivity(intent) ;
    }



    /**
     * Shares the fundraising page as an Open Graph action, using the native dialog when it is
     * available, otherwise posting through the Graph API from an open session, and falling back to
     * permission or login requests.
     */
    public void publishFundraisingToFacebook() {
        // Cleared first, so a call from tokenUpdated runs once; it is set again only if permission
        // still has to be requested.
        mPendingPageShare = false;

        final OpenGraphObject graphObject = SharingHelper.createFundraisingPageGraphObject(getActivity());

        // The action type "skitwothemoon:launch" carries the page object under the property
        // "jg_fundraising", the same name passed to the dialog and the Graph API call.
        final OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
        action.setType("skitwothemoon:launch");
        action.setProperty("jg_fundraising", graphObject);

        if (FacebookDialog.canPresentOpenGraphActionDialog(getActivity(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
            FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(getActivity(),
                    action, "jg_fundraising").build();
            // The helper tracks the pending call so the dialog's result reaches it through
            // onActivityResult.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
                // Without publish_actions the share waits; onSessionStateChange calls tokenUpdated
                // once permission updates the token, which re-runs this method.
                if (session.isPermissionGranted("publish_actions") == false) {
                    mPendingPageShare = true;
                    SharingHelper.requestPublishPermissions(session, this);
                } else {
                    final AlertDialog.Builder input = new AlertDialog.Builder(getActivity());
                    final EditText etMessage = new EditText(getActivity());
                    input.setView(etMessage);
                    input.setMessage("Enter a status to get your friends to help out!");

                    // Share attaches the typed status only when it is not empty; both buttons then
                    // post the same action.
                    input.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (!etMessage.getText().toString().equals("")) {
                                action.setMessage(etMessage.getText().toString());
                            }

                            // The progress dialog is indeterminate and not cancelable, and it
                            // closes in onFacebookPostActionResponse.
                            mShareProgressDialog = ProgressDialog.show(getActivity(), "",
                                    "Sharing your fundraising page to Facebook...", true, false);

                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(TrackingFragment.this, action, null, graphObject, null, "jg_fundraising");

                        }
                    });
                    // "No Thanks" still posts the page, only without a status message.
                    input.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mShareProgressDialog = ProgressDialog.show(getActivity(), "",
                                    "Sharing your fundraising page to Facebook...", true, false);

                            SharingHelper.publishBasicActionWithObjectUsingGraphAPI(TrackingFragment.this, action, null, graphObject, null, "jg_fundraising");

                        }
                    });

                    input.create().show();
                }
            } else {
                // With no open session the user is sent to login with request code 2, which
                // onActivityResult passes only to uiHelper.
                startActivityForResult(UserActivity.getFacebookLoginIntent(getActivity()), Constants.LOG_IN_USER_REQUEST_CODE);
            }
        }
    }

    /**
     * Only a token update on an open session counts here, which is what a granted permission
     * request produces.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (session != null && session.isOpened()) {
            if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                tokenUpdated();
            }
        }
    }
    /**
     * Resumes a share only if one was waiting for permission.
     */
    private void tokenUpdated() {
        if (mPendingPageShare) {
            publishFundraisingToFacebook();
        }
    }

    /**
     * Only permission errors are retried, by flagging a pending share and asking for publish
     * permission again; other categories are not handled here.
     */
    @Override
    public void unhandledFacebookError(FacebookRequestError error) {
        if (error.getCategory() == FacebookRequestError.Category.PERMISSION) {
            mPendingPageShare = true;
            SharingHelper.requestPublishPermissions(Session.getActiveSession(), this);
        }
    }

    @Override
    public void onFacebookPostActionResponse(Response response) {

        // The progress dialog closes first, even if the fragment has since left its activity.
        if (mShareProgressDialog != null) {
            mShareProgressDialog.dismiss();
            mShareProgressDialog = null;
        }

        // Toasts and error dialogs need an activity, so a detached fragment stops here.
        if (getActivity() == null) {
            return;
        }

        SharingHelper.PostResponse postResponse = response.getGraphObjectAs(SharingHelper.PostResponse.class);

        // A response with a post id counts as success; anything else goes to
        // SharingHelper.handleError, which may report back through unhandledFacebookError.
        if (postResponse != null && postResponse.getId() != null) {
            Toast.makeText(getActivity(), "Post successful", Toast.LENGTH_SHORT).show();
            Log.d("TrackingFragment", "Facebook Post successfull: " + postResponse.getId());

        }  else {
            SharingHelper.handleError(this.getActivity(), this, response.getError());
        }

    }
}
