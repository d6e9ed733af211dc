/*
 * Shows one recorded activity in detail: its name, start time, distance, vertical, maximum and
 * average speed and duration, with a map area set inside a scroll view. newInstance puts the track
 * id into the arguments. onCreate looks the activity up by that id, points the shared map at it
 * and swaps which of the first two default map plugins is enabled. onCreateView inflates and binds
 * the layout, then fills the text from the activity and its ski results. The rename dialog writes
 * the new name back through ActivityManager. onDestroy clears the map focus that onCreate set.
 */
package com.telrivik.ski2themoon.history;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.plugins.Plugin;
import com.telrivik.ski2themoon.R;

import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryDisplayFragment extends Fragment {

    private static final String LOG_TAG = "HistoryDisplayFrag";

    /**
     * Argument key for the track id, written by newInstance and read in onCreate.
     */
    private static final String PARAM_TRACK_ID = "history_track_id";

    public static final String FRAG_TAG = HistoryDisplayFragment.class.getName();

    @InjectView(R.id.rl_td_goal) RelativeLayout mRLGoalLayout;

    @InjectView(R.id.tv_td_name) TextView mTVName;
    @InjectView(R.id.tv_td_start_value) TextView mTVStartDate;

    @InjectView(R.id.tv_td_distance_value) TextView mTVDistance;
    @InjectView(R.id.tv_td_vertical_value) TextView mTVVertical;
    @InjectView(R.id.tv_td_maxspeed_value) TextView mTVMaxSpeed;
    @InjectView(R.id.tv_td_avgspeed_value) TextView mTVAvgSpeed;

    @InjectView(R.id.tv_td_duration_value) TextView mTVDuration;

    /**
     * Set in onCreate only when arguments exist. onCreateView and the rename dialog dereference it
     * with no null check, so the fragment must be built through newInstance.
     */
    private Activity mHistoryActivity;

    // newInstance constructor for creating fragment with arguments
    public static HistoryDisplayFragment newInstance( long trackID ) {
        HistoryDisplayFragment frag = new HistoryDisplayFragment();
        Bundle args = new Bundle();
        args.putLong(PARAM_TRACK_ID, trackID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // getLong yields 0 when the key is missing, and that id is then looked up as is.
            long trackID = args.getLong(PARAM_TRACK_ID);
            mHistoryActivity = ActivityManager.getInstance().activityWithID(trackID);

            // set map focus to the displayed activity
            MapManager.getInstance().setCurrentFocus(mHistoryActivity);
            // Disables index 0 and enables index 1, so the default plugin list must hold at least
            // two entries or get throws IndexOutOfBoundsException.
            List<Plugin> plugins = MapManager.getInstance().getPluginHandler().getDefaultPlugins();
            plugins.get(0).setEnabled(false, getActivity());
            plugins.get(1).setEnabled(true, getActivity());

        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {

        View v = inflater.inflate(R.layout.fragment_track_display, container, false);

        ButterKnife.inject(this, v);

        final ScrollView mainScroll = (ScrollView) v.findViewById(R.id.sv_td_main);

        ImageView transparentMap = (ImageView) v.findViewById(R.id.iv_td_transparent_map_overlay);
        // While a finger is down or moving on the overlay, the scroll view is told not to
        // intercept, and returning false lets the event reach the views beneath. Dragging there
        // therefore moves what lies under the overlay instead of scrolling the page. On lift,
        // interception is restored and the event is consumed. Other actions such as cancel return
        // true and leave the disallow flag as it was.
        transparentMap.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                boolean isEventConsumed = true;

                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        isEventConsumed = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScroll.requestDisallowInterceptTouchEvent(false);
                        isEventConsumed = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        isEventConsumed = false;
                        break;

                }
                return isEventConsumed;
            }

        });

        // STEALTH MODE :)
        mRLGoalLayout.setVisibility(View.GONE);

        // HEADER
        mTVName.setText(mHistoryActivity.mName);
        // Prints a 24-hour time, then the two-digit day, the short month name and the four-digit
        // year.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm dd MMM yyyy");
        mTVStartDate.setText(fmt.print(mHistoryActivity.mDate));

        ButterKnife.findById(v, R.id.tv_td_resort).setVisibility(View.GONE);

        // TOTAL STATS
        ContentValues skiInfo = ActivityManager.getInstance().skiResultsForActivity(mHistoryActivity);
        // Two decimals for distance, for example 3.456 becomes "3.46 miles". Vertical and max
        // speed are rounded to whole numbers.
        mTVDistance.setText(String.format("%.2f miles", skiInfo.getAsFloat("distance_mi")));
        mTVVertical.setText(String.format("%.0f ft", skiInfo.getAsFloat("vertical_ft")));
        mTVMaxSpeed.setText(String.format("%.0f mph", skiInfo.getAsFloat("max_velocity_mph")));
        // The value is read with get, not getAsFloat, and passed straight to %.0f, so the stored
        // object must be a floating-point type for the format to succeed.
        mTVAvgSpeed.setText(String.format("%.0f mph", skiInfo.get("velocity_mph")));

        // durations
        Period period = new Period(Double.valueOf(mHistoryActivity.mDuration * 1000).longValue());
        // The ×1000 treats mDuration as seconds. Period(long) fills only time fields, so hours can
        // pass 24. For example, 5025.7 s becomes 5025700 ms and shows as "1 hr 23 min 45 sec",
        // with the milliseconds dropped.
        mTVDuration.setText(String.format("%d hr %d min %d sec", period.getHours(), period.getMinutes(), period.getSeconds()));

        v.findViewById(R.id.rl_td_recordprompt).setVisibility(View.GONE);

        return v;
    }

    @OnClick (R.id.iv_td_skiclub)
    public void sponsorSkiClubPressed() {
        Intent skiClubIntent = new Intent(Intent.ACTION_VIEW);
        skiClubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        skiClubIntent.setType("text/plain");
        // The target address comes from a string resource. FLAG_ACTIVITY_NEW_DOCUMENT opens the
        // viewer as its own entry in recents.
        skiClubIntent.setData(Uri.parse(getString(R.string.url_sponsor_skiclubgb)));

        startActivity(skiClubIntent);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        return super.onOptionsItemSelected(item);
    }

    @OnClick ( R.id.ib_td_edit_name )
    public void editTrackNamePressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText etMessage = new EditText(getActivity());
        etMessage.setText(mHistoryActivity.mName);
        alert.setView(etMessage).setMessage("Edit your activity title");

        alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton ) {
                // Renames only when the text is non-empty and differs from the current name. An
                // empty entry keeps the old name, and an unchanged one skips the update call. The
                // model is changed first, then saved through updateActivity, then shown in the
                // header.
                if (!etMessage.getText().toString().equals("") && !etMessage.getText().toString().equals(mHistoryActivity.mName)) {
                    mHistoryActivity.mName = etMessage.getText().toString();
                    ActivityManager.getInstance().updateActivity(mHistoryActivity);
                    mTVName.setText(mHistoryActivity.mName);
                }
            }
        });

        // A null listener means Cancel just dismisses the dialog.
        alert.setNegativeButton("Cancel", null);

        alert.create().show();
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu(menu, inflater);

        // The edit and share items must already be in the menu, because findItem returns null for
        // a missing id.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the map focus set in onCreate so the map no longer follows this activity.
        MapManager.getInstance().setCurrentFocus(null);
    }

}
