/*
 * Shows one overall leaderboard, ranked either by distance or by fundraising, as a row for the
 * signed-in user above a row for every listed user. The board type travels as 0 or 1 in the
 * arguments set by newInstance and is read back in onCreate. onActivityCreated and the refresh
 * menu item both call getLeaderboards. That method fetches through LeaderboardsManager when
 * connected, or reads that manager's cache file otherwise, and both paths hand the users to
 * setupForUsers. The refresh item's action view acts as a spinner: getLeaderboards starts it, and
 * setupForUsers or a failure callback stops it.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.MathUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.R;

import java.util.List;

public class OverallLeaderboardsFragment extends Fragment {

    public static final String FRAG_TAG = OverallLeaderboardsFragment.class.getName();

    /**
     * Selects which per-user value is shown and ranked; only its 0/1 code is stored in the
     * arguments, never the enum itself.
     */
    public enum OverallLeaderboardType {
        DISTANCE, FUNDRAISING
    }
    private static final String LEADERBOARD_TYPE_KEY = "overall-leaderoard-type";

    @InjectView(R.id.ll_ol_allusers)
    LinearLayout mLLAllUsers;

    /**
     * Wraps the lu_ol_myposition row for the signed-in user; it is created in onCreateView, so it
     * stays null until the view exists.
     */
    private LeaderboardUserView mLUMyPosition;

    /**
     * Set only in onCreate, and only when arguments exist; every check in this class tests for
     * DISTANCE and treats anything else, including null, as fundraising.
     */
    private OverallLeaderboardType mType;

    /**
     * Null until onCreateOptionsMenu runs, and setRefreshActionButtonState does nothing while it
     * is null.
     */
    private Menu optionsMenu; // collected to update the refresh actionbarbutton

    /**
     * Setup the fragment
     */
    public static OverallLeaderboardsFragment newInstance(OverallLeaderboardType leaderboard) {
        OverallLeaderboardsFragment fragment = new OverallLeaderboardsFragment();
        Bundle args = new Bundle();
        // DISTANCE is written as 0 and FUNDRAISING as 1; onCreate maps 1 to FUNDRAISING and any
        // other value, including the default 0 for a missing key, to DISTANCE.
        args.putInt(LEADERBOARD_TYPE_KEY, (leaderboard == OverallLeaderboardType.DISTANCE ? 0 : 1));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make sure the overflow options menu is displayed
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // what leaderboard
            int type = getArguments().getInt(LEADERBOARD_TYPE_KEY, 0);
            if (type == 1) {
                mType = OverallLeaderboardType.FUNDRAISING;
            } else {
                mType = OverallLeaderboardType.DISTANCE;
            }
        }
    }

    // store the options menu so we can access the refresh button later
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        optionsMenu = menu;
        // findItem's result is used without a null check, so the menu must already contain
        // action_refresh when this runs.
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    // refresh action selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh asks for prompts and a forced update, unlike the silent, non-forced load in
        // onActivityCreated; other items go to the superclass, whose answer is returned.
        boolean handled = true;
        if (item.getItemId() == R.id.action_refresh) {
            // refresh leaderboard
            getLeaderboards(true, true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overall_leaderboards, container, false);
        ButterKnife.inject(this, view);

        // The own-position row is found by id and wrapped so its four children get bound;
        // setupForUsers needs both this and mLLAllUsers, so it must run between onCreateView and
        // onDestroyView.
        mLUMyPosition = new LeaderboardUserView(view.findViewById(R.id.lu_ol_myposition));

        return view;
    }

    /**
     * Setup the leaderboard users into the view
     */
    public void setupForUsers(List<LeaderboardUser> users) {
        // A null list leaves both the own row and the list untouched but still stops the spinner;
        // an empty list clears the rows and marks the user as Not Placed.
        if (users != null) {

            String userUUID = UserSession.getUserUUID(getActivity());

            // i is the 1-based rank of each user in the order the list arrives; the list is not
            // re-sorted here.
            int i = 1;
            LeaderboardUser currentUser = null;
            int currentUserPosition = 0;

            // find the current user
            for (LeaderboardUser user : users) {
                // see if the current user
                if (user.uuid.equals(userUUID)) {
                    // Stops at the first uuid match, so a duplicate later in the list does not
                    // change the position.
                    currentUser = user;
                    currentUserPosition = i;
                    break;
                }
                i++;
            }

            // set up for current user
            if (currentUserPosition == 0) {
                // no position found
                mLUMyPosition.mTVNickname.setText("Not Placed");
                mLUMyPosition.mTVPosition.setText("-");
                mLUMyPosition.mTVValue.setText("-");

            } else {
                // found the current user
                mLUMyPosition.mTVNickname.setText(currentUser.mNickname);
                // On the user's own row the value is always shown, even at zero (0.00 mi or
                // £0.00), but the rank only when the value is above zero; list rows below show -
                // for both instead.
                if (mType == OverallLeaderboardType.DISTANCE) {
                    float distance = currentUser.mDistance;
                    // The distance is passed through MathUtils.m2mi and printed with two decimals,
                    // so a converted 3.456 reads 3.46 mi.
                    mLUMyPosition.mTVValue.setText(String.format("%.2f mi", MathUtils.m2mi(distance)));
                    if (distance > 0) {
                        mLUMyPosition.mTVPosition.setText(Integer.valueOf(currentUserPosition).toString());
                    } else {
                        mLUMyPosition.mTVPosition.setText("-");
                    }
                } else {
                    float fundraising = currentUser.mFundraising;
                    // Fundraising is printed in pounds with two decimals, so 12.5 reads £12.50.
                    mLUMyPosition.mTVValue.setText(String.format("£%.2f", fundraising));
                    if (fundraising > 0) {
                        mLUMyPosition.mTVPosition.setText(Integer.valueOf(currentUserPosition).toString());
                    } else {
                        mLUMyPosition.mTVPosition.setText("-");
                    }
                }
            }

            // set up for all users listed
            i = 1;

            // Old rows are removed first, so a refresh replaces the list rather than appending to
            // it.
            mLLAllUsers.removeAllViews();

            // Every user gets a row and uses up a rank number even with a zero value: for values
            // 500, 0 and 200 the ranks read 1, -, 3.
            for (LeaderboardUser user : users) {

                // add a row for the user
                View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.cell_leaderboard_user, null, false);

                ((TextView) inflatedLayout.findViewById(R.id.tv_ol_nickname)).setText(user.mNickname);

                if (mType == OverallLeaderboardType.DISTANCE) {
                    float distance = user.mDistance;
                    if (distance > 0) {
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_value)).setText(String.format("%.2f mi", MathUtils.m2mi(distance)));
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_position)).setText(Integer.valueOf(i).toString());
                    } else {
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_value)).setText("-");
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_position)).setText("-");
                    }
                } else {
                    float fundraising = user.mFundraising;
                    if (fundraising > 0) {
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_value)).setText(String.format("£%.2f", fundraising));
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_position)).setText(Integer.valueOf(i).toString());
                    } else {
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_value)).setText("-");
                        ((TextView) inflatedLayout.findViewById(R.id.tv_ol_position)).setText("-");
                    }
                }

                // The row was inflated with no parent, so the LinearLayout's default layout params
                // apply when it is added here.
                mLLAllUsers.addView(inflatedLayout);

                i++;
            }
        }
        // Runs whether or not users was null, and on the offline path this is what ends the
        // spinner.
        setRefreshActionButtonState(false); // stop updating animation
    }

    /**
     * Fetch the leaderboard, from the network when connected, otherwise from the cache
     */
    public void getLeaderboards(boolean showPrompts, boolean forceUpdate) {
        // The spinner is stopped by setupForUsers, or by the failure callbacks below.
        setRefreshActionButtonState(true); // start updating animation

        // Any connection type other than NOT_CONNECTED counts as online; that path hands its
        // outcome to a handler, while the offline path fills the view before returning.
        if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
            if (mType == OverallLeaderboardType.DISTANCE) {
                // forceUpdate is passed straight to LeaderboardsManager; when online, this class
                // does not itself choose between a cached and a fresh copy.
                LeaderboardsManager.getInstance().distanceLeaderboard(getActivity(), forceUpdate, new LeaderboardUserResponseHandler() {
                    @Override
                    public void onSuccess(List<LeaderboardUser> users) {
                        super.onSuccess(users);

                        setupForUsers(users);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);

                        Log.e("OverallLeaderboards", "ERROR: Status Code:" + statusCode);

                        // showPrompts is false for the automatic load, so only a user-started
                        // refresh shows this dialog; a forbidden status gets a sign-in hint, and
                        // any other code is quoted in the message.
                        if (showPrompts) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Update Failed");
                            if (statusCode == HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {
                                builder.setMessage("Please try logging out and back into your account in the Profile section");
                            } else  {
                                builder.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                            }
                            builder.setPositiveButton("OK", null).create().show();
                        }
                        // Runs whether or not a dialog was shown, so a failed request ends the
                        // spinner.
                        setRefreshActionButtonState(false);
                    }
                });
            } else {
                // Same flow as the distance branch, differing only in the LeaderboardsManager
                // call.
                LeaderboardsManager.getInstance().fundraisingLeaderboard(getActivity(), forceUpdate, new LeaderboardUserResponseHandler() {
                    @Override
                    public void onSuccess(List<LeaderboardUser> users) {
                        super.onSuccess(users);

                        setupForUsers(users);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);

                        Log.e("OverallLeaderboards", "ERROR: Status Code:" + statusCode);

                        if (showPrompts) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Update Failed");
                            if (statusCode == HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {
                                builder.setMessage("Please try logging out and back into your account in the Profile section");
                            } else  {
                                builder.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                            }
                            builder.setPositiveButton("OK", null).create().show();
                        }
                        setRefreshActionButtonState(false);
                    }
                });
            }
        } else {
            // Offline, the cache file for the board's type is read and shown; forceUpdate plays no
            // part, and if the read yields null the existing rows stay in place.
            List<LeaderboardUser> users;
            if (mType == OverallLeaderboardType.DISTANCE) {
                users = LeaderboardsManager.getInstance().leaderboardsUsersFromFile(LeaderboardsManager.getInstance().distanceLeaderboardsCache(getActivity()));
            } else {
                users = LeaderboardsManager.getInstance().leaderboardsUsersFromFile(LeaderboardsManager.getInstance().fundraisingLeaderboardsCache(getActivity()));
            }
            setupForUsers(users);

            // The dialog follows the cached display, so the notice appears over the cached rows.
            if (showPrompts) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("No Internet").setMessage("Updating the leaderboard requires an internet connection");
                builder.setPositiveButton("OK", null).create().show();
            }
        }
    }

    /**
     * Animate the refresh button
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        // Does nothing until onCreateOptionsMenu has stored the menu, so a load started before
        // then runs with no spinner.
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(com.telrivik.ski2themoon.R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // Swapping in the progress layout as the item's action view shows the spinner;
                    // passing null removes it again.
                    refreshItem.setActionView(com.telrivik.ski2themoon.R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Asks LeaderboardsManager to cancel its outstanding requests when the fragment leaves the
        // foreground.
        LeaderboardsManager.getInstance().cancelAllRequests();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads once the activity exists, because the session lookup, the connectivity check and
        // the cache all use getActivity; this load shows no prompts and does not force an update.
        getLeaderboards(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // The reset below sets mLLAllUsers to null, so setupForUsers must not run after this.
        super.onDestroyView();

        // Reset Butterknife bindings
        ButterKnife.reset(this);
    }


    /**
     * Holds the four views of one leaderboard row; only the signed-in user's row uses it, while
     * list rows are filled through findViewById.
     */
    class LeaderboardUserView {
        @InjectView(R.id.tv_ol_position) TextView mTVPosition;
        @InjectView(R.id.iv_ol_profile) ImageView mIVProfile;
        @InjectView(R.id.tv_ol_nickname) TextView mTVNickname;
        @InjectView(R.id.tv_ol_value) TextView mTVValue;

        public LeaderboardUserView(View base) {
            // base must contain all four ids, since each binding is required.
            ButterKnife.inject(this, base);

        }
    }

}
