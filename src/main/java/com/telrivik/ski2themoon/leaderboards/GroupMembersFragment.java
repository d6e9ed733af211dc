/*
 * Shows the leaderboard for one group: the group total, the signed-in user's own row and a list of
 * all members, ranked by distance or by fundraising. The group's uuid and starting totals come
 * from the arguments bundle built by newInstance, and onCreateView binds the views and starts in
 * distance mode before onActivityCreated loads members, from LeaderboardsManager when online or
 * from its cache file when offline. Each successful or offline load ends in setupForUsers, which
 * sorts the list in place, finds the signed-in user by uuid, toggles the join and leave menu items
 * and rebuilds the rows. Join and leave adjust the locally held totals by that user's figures and
 * then reload, while the sort buttons re-render the last list kept in mUsers.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.MathUtils;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.corelibrary.utilities.ViewUtils;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class GroupMembersFragment extends Fragment {
    public static final String FRAG_TAG = GroupMembersFragment.class.getName();

    /**
     * These keys are written by newInstance and read back in onCreate, so the two sides must use
     * the same constants.
     */
    private static final String GROUP_UUID_KEY = "group-uuid-key";
    private static final String GROUP_TOTAL_DISTANCE_KEY = "group-totaldistance-key";
    private static final String GROUP_FUNDRAISING_KEY = "group-fundaising-key";

    /**
     * Holds the views of one leaderboard row; it is used only for the fixed "my position" row,
     * while list rows are filled through findViewById.
     */
    class LeaderboardUserView {
        @InjectView(R.id.tv_ol_position)    TextView mTVPosition;
        @InjectView(R.id.iv_ol_profile)     ImageView mIVProfile;
        @InjectView(R.id.tv_ol_nickname)    TextView mTVNickname;
        @InjectView(R.id.tv_ol_value)       TextView mTVValue;

        public LeaderboardUserView(View base) {
            ButterKnife.inject(this, base);
        }
    }

    /**
     * These fields are bound in onCreateView and nulled in onDestroyView, so they are null
     * whenever no view exists.
     */
    @InjectView(R.id.btn_gm_distance)       Button  mBtnDistance;
    @InjectView(R.id.btn_gm_fundraising)    Button  mBtnFundraising;
    @InjectView(R.id.tv_gm_group_total)     TextView mTVValue;
    @InjectView(R.id.ll_gm_allusers)        LinearLayout mLLAllUsers;

    private String mUUID;
    /**
     * Group totals start from the arguments and are then changed only locally, by join and leave,
     * and are not fetched again with the member list.
     */
    private float mTotalDistance;
    private float mFundraising;
    /**
     * Set when a join succeeds and cleared by setupForUsers once the new member's figures have
     * been added to the totals.
     */
    private boolean mJustJoined;
    /**
     * True ranks and displays by distance, false by fundraising; onCreateView sets it to true and
     * setSorting changes it.
     */
    private boolean mDistanceMode;
    private LeaderboardUserView mLUMyPosition;
    /**
     * Null until onCreateOptionsMenu runs, so every method that touches menu items checks it
     * first.
     */
    private Menu optionsMenu;
    /**
     * The list from the last successful network load, which setSorting re-sorts and renders again.
     */
    private List<LeaderboardUser> mUsers;
    /**
     * The signed-in user's entry in the last rendered list, or null when they are not a member; it
     * decides whether join or leave is shown.
     */
    private LeaderboardUser mCurrentUser;


    public GroupMembersFragment() {
    }

    /**
     * Puts the group's uuid and its two totals into the arguments bundle, which onCreate reads
     * back.
     */
    public static GroupMembersFragment newInstance(LeaderboardGroup group) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        Bundle args = new Bundle();
        args.putString(GROUP_UUID_KEY, group.uuid);
        args.putFloat(GROUP_TOTAL_DISTANCE_KEY, group.mTotalDistance);
        args.putFloat(GROUP_FUNDRAISING_KEY, group.mFundraising);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be called.
        this.setHasOptionsMenu(true);

        // Without arguments the uuid stays null and both totals stay 0.
        if (getArguments() != null) {
            mUUID = getArguments().getString(GROUP_UUID_KEY);
            mTotalDistance = getArguments().getFloat(GROUP_TOTAL_DISTANCE_KEY);
            mFundraising = getArguments().getFloat(GROUP_FUNDRAISING_KEY);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept so that setupForUsers and setRefreshActionButtonState can change its
        // items later; before the first load mCurrentUser is null, so join is the item shown.
        optionsMenu = menu;
        if (mCurrentUser==null) {
            optionsMenu.findItem(R.id.action_join).setVisible(true);;
        } else {
            optionsMenu.findItem(R.id.action_leave).setVisible(true);
        }
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.action_refresh) {
            // A manual refresh forces an update and shows a dialog if it fails.
            getGroupMembers(true, true);
        } else if (item.getItemId()==R.id.action_join) {
            if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
                LeaderboardsService.joinGroup(getActivity(), mUUID, new AsyncHttpResponseHandler() {
                    @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The flag is set before the reload so that setupForUsers adds this user's
                        // figures to the totals once they appear in the list.
                        mJustJoined = true;
                        getGroupMembers(true, true);
                    }

                    @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Joining Group Failed");
                        // A forbidden status gets a sign-in hint, and any other code is shown to
                        // the user in the message.
                        if (statusCode==HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {
                            alertDialog.setMessage("Please try logging out and back into your account in the Profile section");
                        } else {
                            alertDialog.setMessage("Failed with error code "+statusCode+". Please try again later. If the problem persists please report a bug.");
                        }
                        alertDialog.setPositiveButton("OK", null);
                        alertDialog.create().show();
                    }
                });
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("No Internet").setMessage("Joining a group requires an internet connection. Please try again later.");
                alertDialog.setPositiveButton("OK", null).create().show();
            }
        } else if (item.getItemId()==R.id.action_leave) {
            if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
                // The progress view is cleared later, by setupForUsers after the reload or by
                // onFailure.
                setRefreshActionButtonState(true);
                LeaderboardsService.leaveGroup(getActivity(), mUUID, new AsyncHttpResponseHandler() {
                    @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The totals are not fetched again, so the leaving user's figures are
                        // subtracted here; for example, a total of 5000 with the user holding 1200
                        // leaves 3800.
                        mTotalDistance = mTotalDistance - mCurrentUser.mDistance;
                        mFundraising = mFundraising - mCurrentUser.mFundraising;
                        getGroupMembers(true,true);
                    }

                    @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Leaving Group Failed");
                        if (statusCode==HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {
                            alertDialog.setMessage("Please try logging out and back into your account in the Profile section");
                        } else {
                            alertDialog.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                        }
                        alertDialog.setPositiveButton("OK", null);
                        alertDialog.create().show();
                        setRefreshActionButtonState(false);
                    }
                });
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("No Internet").setMessage("Joining a group requires an internet connection. Please try again later.");
                alertDialog.setPositiveButton("OK", null).create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load shows no dialogs and does not force an update.
        getGroupMembers(false, false);
    }

    @Override public void onPause() {
        super.onPause();
        // Pending requests are cancelled when the fragment pauses; the callbacks in this class use
        // getActivity() and the bound views.
        LeaderboardsManager.getInstance().cancelAllRequests();
    }

    /**
     * showPrompts decides whether failures and offline loads show a dialog, and forceUpdate is
     * passed through to the manager; the refresh indicator turned on here is turned off by
     * setupForUsers or onFailure.
     */
    public void getGroupMembers(final boolean showPrompts, boolean forceUpdate) {
        setRefreshActionButtonState(true);
        if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
            LeaderboardsManager.getInstance().leaderboardUsersForGroup(getActivity(), mUUID, forceUpdate, new LeaderboardUserResponseHandler() {
                @Override public void onSuccess(List<LeaderboardUser> users) {
                    super.onSuccess(users);
                    // The list is stored before rendering so that a later change of sort mode can
                    // render it again.
                    mUsers = users;
                    setupForUsers(users);
                }

                @Override public void onFailure(int statusCode) {
                    super.onFailure(statusCode);
                    Log.e("OverallLeaderboards", "ERROR: Status Code:"+statusCode);
                    if (showPrompts) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Update Failed");
                        if (statusCode==HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {
                            alertDialog.setMessage("Please try logging out and back into your account in the Profile section");
                        } else {
                            alertDialog.setMessage("Failed with error code "+statusCode+". Please try again later. If the problem persists please report a bug.");
                        }
                        alertDialog.setPositiveButton("OK", null);
                        alertDialog.create().show();
                    }
                    // On failure the rows already shown stay as they are, and only the progress
                    // view is cleared.
                    setRefreshActionButtonState(false);
                }
            });
        } else {
            // Look for cached data
            List<LeaderboardUser> users;
            LeaderboardsManager manager = LeaderboardsManager.getInstance();
            // The offline path renders whatever the manager reads from the group's cache file;
            // setupForUsers accepts a null list and then only clears the refresh indicator.
            users = manager.leaderboardsUsersFromFile(manager.leaderboardUsersCacheForGroup(getActivity(), mUUID));
            setupForUsers(users);
            if (showPrompts) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("No Internet").setMessage("Updating the leaderboard requires an internet connection");
                alertDialog.setPositiveButton("OK", null).create().show();
            }
        }
    }

    /**
     * Renders a member list: it sorts the list, locates the signed-in user, updates the menu and
     * totals, then fills the own-position row and rebuilds every list row.
     */
    public void setupForUsers(List<LeaderboardUser> listUsers) {
        if (listUsers!=null) {
            final String myUUID = UserSession.getUserUUID(getActivity());
            // This is the same list object that was passed in, not a copy, so the sort below also
            // reorders mUsers in place.
            List<LeaderboardUser> users = listUsers;
            LeaderboardUser currentUser = null;

            // Sort
            if (mDistanceMode) {
                // Comparing user2 before user gives descending order; distances of 100, 300 and
                // 200 become 300, 200, 100, and ties keep their previous order because
                // Collections.sort is stable.
                Collections.sort(users, new Comparator<LeaderboardUser>() {
                    @Override public int compare(LeaderboardUser user, LeaderboardUser user2) {
                        return Float.compare(user2.mDistance, user.mDistance);
                    }
                });
            } else {
                Collections.sort(users, new Comparator<LeaderboardUser>() {
                    @Override public int compare(LeaderboardUser user, LeaderboardUser user2) {
                        return Float.compare(user2.mFundraising, user.mFundraising);
                    }
                });
            }

            // Get current user
            int i=1;
            // i counts 1-based ranks and myIndex stays 0 when the user is not found; a signed-in
            // user in third place gives myIndex 3.
            int myIndex = 0;
            for (LeaderboardUser user : users) {
                if (user.uuid.equals(myUUID)) {
                    currentUser = user;
                    myIndex = i;
                    break;
                } else {
                    i++;
                }
            }
            // mCurrentUser is reset to null whenever the user is absent, for example after leaving
            // the group.
            mCurrentUser = currentUser;

            // Both items are set here, one shown and the other hidden, because onCreateOptionsMenu
            // only ever shows an item.
            if (optionsMenu!=null) {
                if (mCurrentUser==null) {
                    optionsMenu.findItem(R.id.action_join).setVisible(true);
                    optionsMenu.findItem(R.id.action_leave).setVisible(false);
                } else {
                    optionsMenu.findItem(R.id.action_join).setVisible(false);
                    optionsMenu.findItem(R.id.action_leave).setVisible(true);
                }
            }

            // After a join the new member's figures are added to the totals once, when a list first
            // holds them, then the flag is cleared so a later refresh does not add them again.
            if (mJustJoined && mCurrentUser != null) {
                mTotalDistance = mTotalDistance + mCurrentUser.mDistance;
                mFundraising = mFundraising + mCurrentUser.mFundraising;
                mJustJoined = false;
            }

            // Populate values
            if (mDistanceMode) {
                // The total is printed rounded to whole miles after MathUtils.m2mi; the
                // fundraising total below is rounded to whole pounds.
                mTVValue.setText(String.format("Group Total Distance: %.0f mi", MathUtils.m2mi(mTotalDistance)));
            } else {
                mTVValue.setText(String.format("Group Total Fundraising: £%.0f", mFundraising));
            }
            // A myIndex of 0 means the user is not in the list, so placeholders are shown in their
            // row.
            if (myIndex==0) {
                mLUMyPosition.mTVNickname.setText("Not Placed");
                mLUMyPosition.mTVPosition.setText("-");
                mLUMyPosition.mTVValue.setText("-");
            } else {
                // currentUser is non-null here, because myIndex becomes non-zero only when a match
                // was found.
                mLUMyPosition.mTVNickname.setText(currentUser.mNickname);
                if (mDistanceMode) {
                    float distance = currentUser.mDistance;
                    mLUMyPosition.mTVValue.setText(String.format("%.2f mi", MathUtils.m2mi(distance)));
                    // A rank is shown only when the value is positive; a user listed fourth with 0
                    // distance shows "-" instead of 4.
                    if (distance > 0) {
                        mLUMyPosition.mTVPosition.setText(Integer.valueOf(myIndex).toString());
                    } else {
                        mLUMyPosition.mTVPosition.setText("-");
                    }
                } else {
                    float fundraising = currentUser.mFundraising;
                    mLUMyPosition.mTVValue.setText(String.format("£%.2f", fundraising));
                    if (fundraising > 0) {
                        mLUMyPosition.mTVPosition.setText(Integer.valueOf(myIndex).toString());
                    } else {
                        mLUMyPosition.mTVPosition.setText("-");
                    }
                }
            }
            // Ranks are counted again from 1 for the list rows; zero values sort to the end of the
            // list, so the positive rows keep consecutive ranks.
            i = 1;
            // Old rows are removed first, so repeated renders do not add duplicate rows.
            mLLAllUsers.removeAllViews();
            for (LeaderboardUser user : users) {
                View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.cell_leaderboard_user, null, false);
                ((TextView) inflatedLayout.findViewById(R.id.tv_ol_nickname)).setText(user.mNickname);
                if (mDistanceMode) {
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
                // Each row is added in sorted order, and i advances for every row, including rows
                // that show "-".
                mLLAllUsers.addView(inflatedLayout);
                i++;
            }
        }
        // This runs for a null list as well, so every load path clears the refresh indicator.
        setRefreshActionButtonState(false);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_group_members, container, false);
        ButterKnife.inject(this, v);
        // Wraps the included own-position row so setupForUsers can fill its views through the
        // bound fields.
        mLUMyPosition = new LeaderboardUserView(v.findViewById(R.id.lu_gm_myposition));
        // Each new view starts in distance mode, with the same button styling that
        // setSorting(true) applies.
        mDistanceMode = true;
        mBtnDistance.setSelected(true);
        // The active mode's button is disabled so it cannot be pressed again, and the other button
        // is dimmed to an alpha of 0.2.
        mBtnDistance.setEnabled(false);
        mBtnDistance.setTextColor(getResources().getColor(R.color.snowcamp_dark_blue));
        ViewUtils.setAlpha(mBtnFundraising, 0.2f);
        ViewUtils.setAlpha(mBtnDistance, 1.0f);
        mBtnFundraising.setSelected(false);
        mBtnFundraising.setEnabled(true);
        mBtnFundraising.setTextColor(getResources().getColor(R.color.snowcamp_light_blue));
        // The total from the arguments is shown straight away, before any members have loaded.
        mTVValue.setText(String.format("Group Total Distance: %.0f mi", MathUtils.m2mi(mTotalDistance)));
        return v;
    }

    @OnClick(R.id.btn_gm_distance)
    public void distanceBtnPressed() {
        setSorting(true);
    }

    @OnClick(R.id.btn_gm_fundraising)
    public void fundraisingBtnPressed() {
        setSorting(false);
    }

    /**
     * Sets the mode, restyles the two buttons so the chosen one is disabled and fully opaque, then
     * renders mUsers again in the new order.
     */
    public void setSorting(boolean distance) {
        mDistanceMode = distance;
        if (distance) {
            mBtnDistance.setSelected(true);
            mBtnDistance.setEnabled(false);
            mBtnDistance.setTextColor(getResources().getColor(R.color.snowcamp_dark_blue));
            ViewUtils.setAlpha(mBtnFundraising, 0.2f);
            ViewUtils.setAlpha(mBtnDistance, 1.0f);
            mBtnFundraising.setSelected(false);
            mBtnFundraising.setEnabled(true);
            mBtnFundraising.setTextColor(getResources().getColor(R.color.snowcamp_light_blue));
        } else {
            mBtnDistance.setSelected(false);
            mBtnDistance.setEnabled(true);
            mBtnDistance.setTextColor(getResources().getColor(R.color.snowcamp_light_blue));
            ViewUtils.setAlpha(mBtnDistance, 0.2f);
            ViewUtils.setAlpha(mBtnFundraising, 1.0f);
            mBtnFundraising.setSelected(true);
            mBtnFundraising.setEnabled(false);
            mBtnFundraising.setTextColor(getResources().getColor(R.color.snowcamp_dark_blue));
        }
        setupForUsers(mUsers);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, so the fragment does not keep the destroyed view's widgets.
        butterknife.ButterKnife.reset(this);
    }

    /**
     * Swaps the refresh item's action view for a progress layout while a request runs, and does
     * nothing when the menu or the item is absent.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }
}
