/*
 * Shows leaderboard groups in one of four modes: the user's groups, nearby groups, search results
 * or all groups. The mode is fixed when the fragment is built. newInstance writes the mode into
 * the arguments as an int, and onCreate reads it back. onActivityCreated does a first silent load,
 * while the refresh and search menu items load again with prompts. getGroups then either asks
 * LeaderboardsManager for the mode's list, or, when offline, reads that mode's cache. For nearby
 * groups, it may first upload the last GPS fix. Each result passes through setupForGroups, which
 * picks the adapter and stops the refresh spinner. The same list is kept in mGroups so that a tap
 * can open that group's members.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.HttpStatus;
import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListFragment extends ListFragment {

    public static final String FRAG_TAG = GroupListFragment.class.getName();

    /**
     * Each value is carried through the arguments Bundle as a fixed int from 0 to 3. newInstance
     * and onCreate must keep that mapping in step with each other.
     */
    public enum GroupType {
        MY_GROUPS,
        NEAR_GROUPS,
        SEARCH_GROUPS,
        ALL_GROUPS
    }

    private static final String LOG_TAG = "GroupListFrag";

    // Keys for Bundle
    private static final String GROUP_TYPE_KEY = "group-type-key";
    // Keys for saved Preferences
    private static final String GROUP_SEARCH_PREFS = "group-search-preferences";
    /**
     * Holds the timestamp of the last GPS fix sent to the server, not the time it was sent.
     */
    private static final String LAST_LOC_UPDATE_TIME = "group-search-loc-update-time-key";

    // Variables
    private GroupType mType;
    /**
     * The list most recently shown. onListItemClick indexes into it by row position, so every path
     * that calls setupForGroups with a list sets this field first.
     */
    private List<LeaderboardGroup> mGroups;
    /**
     * Set only when a search dialog entry is accepted. It stays null until then, and the search
     * request sends whatever value it holds.
     */
    private String mSearchString;

    /**
     * Captured in onCreateOptionsMenu. Until the menu exists, setRefreshActionButtonState does
     * nothing.
     */
    private Menu optionsMenu;

    /**
     * Static constructor
     */
    public static GroupListFragment newInstance(GroupType type) {

        GroupListFragment fragment = new GroupListFragment();

        // Pass data through bundle
        Bundle args = new Bundle();
        // These int codes must match the cases in onCreate. For example, SEARCH_GROUPS is stored
        // as 2 and read back as SEARCH_GROUPS.
        switch (type) {
            case MY_GROUPS: {
                args.putInt(GROUP_TYPE_KEY, 0);
                break;
            }
            case NEAR_GROUPS: {
                args.putInt(GROUP_TYPE_KEY, 1);
                break;
            }
            case SEARCH_GROUPS: {
                args.putInt(GROUP_TYPE_KEY, 2);
                break;
            }
            case ALL_GROUPS: {
                args.putInt(GROUP_TYPE_KEY, 3);
                break;
            }
        }
        fragment.setArguments(args);

        return fragment;
    }

    // SHARED PREFERENCES (ONLY FOR LOCATION)
    public void storeLocationUpdateTime(Location location) {
        // Records the fix's own timestamp, so a later call with the same last-known fix compares
        // equal and is not sent again. commit writes the value before returning.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(GROUP_SEARCH_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_LOC_UPDATE_TIME, location.getTime());
        editor.commit();
    }

    public long getLastUpdateLocationTime() {
        SharedPreferences settings = getActivity().getSharedPreferences(GROUP_SEARCH_PREFS, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored yet. Any fix with a non-zero time then counts as
        // new, so the first fix found is always sent.
        return settings.getLong(LAST_LOC_UPDATE_TIME, 0);
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not invoked for this fragment, and the refresh
        // and search items never appear.
        setHasOptionsMenu(true);

        // Pass any View arguments through now
        if (getArguments() != null) {
            // A missing key reads as 0, and any unknown code also falls to MY_GROUPS. If there are
            // no arguments at all, mType stays null.
            switch (getArguments().getInt(GROUP_TYPE_KEY, 0)) {
                case 0: {
                    mType = GroupType.MY_GROUPS;
                    break;
                }
                case 1: {
                    mType = GroupType.NEAR_GROUPS;
                    break;
                }
                case 2: {
                    mType = GroupType.SEARCH_GROUPS;
                    break;
                }
                case 3: {
                    mType = GroupType.ALL_GROUPS;
                    break;
                }
                default: {
                    mType = GroupType.MY_GROUPS;
                    break;
                }
            }
        }
    }

    /**
     * Create the Menu Buttons
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        optionsMenu = menu;

        // Only one item is made visible per mode. Search lists get the search item, and every
        // other mode gets refresh.
        if (mType != GroupType.SEARCH_GROUPS) {
            menu.findItem(R.id.action_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.action_search).setVisible(true);
        }
    }

    /**
     * Checks for button selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A user-started refresh shows error prompts and passes true for forceUpdate.
        if (item.getItemId() == R.id.action_refresh) {
            getGroups(true, true);
        } else if (item.getItemId() == R.id.action_search) {

            AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
            final EditText etMessage = new EditText(getActivity());
            messageBuilder
                    .setView(etMessage)
                    .setMessage("Enter the group name you want to search for");
            messageBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The trimmed text is not checked, so "a" is rejected with the "Search too
                    // short" dialog, while "ab" or even two spaces is accepted and searched.
                    if (etMessage.getText().toString().equals("") || (etMessage.getText().toString().length() < 2)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Search too short")
                                .setMessage("You must enter at least 2 characters");
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                    } else {
                        // The string must be stored before getGroups runs, because the search
                        // branch reads mSearchString rather than taking it as an argument.
                        mSearchString = etMessage.getText().toString();
                        getGroups(true, true);
                    }
                }
            });
            messageBuilder.setNegativeButton("Cancel", null);
            messageBuilder.create().show();
        }

        // The selection is passed on to the superclass rather than reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the fragment to represent the new data
     */
    public void setupForGroups(List<LeaderboardGroup> groups) {
        // A null list removes the adapter, which empties the rows. The failure callbacks use this
        // path.
        if (groups == null) {
            setListAdapter(null);
        } else {
            // NEAR_GROUPS rows show only distance and use GroupDistanceItemAdapter, while every
            // other mode uses the full-statistics rows. Since mType never changes after onCreate,
            // the cast to the existing adapter's type matches the adapter created on the first
            // call.
            if (mType != GroupType.NEAR_GROUPS) {
                if (getListAdapter() == null) {
                    setListAdapter(new GroupFullStatItemAdapter(getActivity(), groups));
                } else {
                    ((GroupFullStatItemAdapter) getListAdapter()).mGroups = groups;
                    ((GroupFullStatItemAdapter) getListAdapter()).notifyDataSetChanged();
                }
            } else {
                if (getListAdapter() == null) {
                    setListAdapter(new GroupDistanceItemAdapter(getActivity(), groups));
                } else {
                    ((GroupDistanceItemAdapter) getListAdapter()).mGroups = groups;
                    ((GroupDistanceItemAdapter) getListAdapter()).notifyDataSetChanged();
                }
            }
        }
        // Stops the spinner that getGroups started. Search mode never starts it, so it is skipped
        // there.
        if (mType != GroupType.SEARCH_GROUPS) {
            setRefreshActionButtonState(false);
        }
    }

    /**
     * onActivityCreated
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load passes false for both flags, so no dialogs appear while the screen opens.
        // Search mode has no query yet, so it starts with an empty list instead.
        if (mType != GroupType.SEARCH_GROUPS) {
            getGroups(false, false);
        } else {
            setListAdapter(null);
        }
    }


    /** GET GROUPS **/

    // get boolean to prompt alert if fails
    private void getGroups(final boolean showPrompts, boolean forceUpdate) {
        // Puts the progress view on the refresh item until setupForGroups clears it.
        if (mType != GroupType.SEARCH_GROUPS) {
            setRefreshActionButtonState(true);
        }

        // Any connection type other than NOT_CONNECTED takes the network path, and everything else
        // reads the cached lists in the else branch.
        if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {

            if (mType == GroupType.MY_GROUPS) {

                LeaderboardsManager.getInstance().myGroups(getActivity(), forceUpdate, new LeaderboardGroupResponseHandler() {

                    @Override
                    public void onSuccess(List<LeaderboardGroup> groups) {
                        super.onSuccess(groups);

                        // The field is updated before the rows, so a tap on a new row indexes the
                        // same list the adapter shows.
                        mGroups = groups;
                        setupForGroups(groups);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        Log.e(LOG_TAG, "ERROR: Status Code:" + statusCode);

                        // A failed load clears the rows, and the dialog appears only for
                        // user-started refreshes. HTTP 403 gets the log-out-and-back-in advice,
                        // and any other code is shown in the message, for example "Failed with
                        // error code 500".
                        setupForGroups(null);
                        if (showPrompts) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Update Failed");
                            if (statusCode == HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {  // TODO: Check what this status code *really* means
                                builder.setMessage("Please try logging out and back into your account in the Profile section");
                            } else {
                                builder.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                            }
                            builder.setPositiveButton("OK", null).create().show();
                        }
                    }
                });
            } else if (mType == GroupType.ALL_GROUPS) {

                // Same flow as MY_GROUPS, but against the allGroups request.
                LeaderboardsManager.getInstance().allGroups(getActivity(), forceUpdate, new LeaderboardGroupResponseHandler() {

                    @Override
                    public void onSuccess(List<LeaderboardGroup> groups) {
                        super.onSuccess(groups);

                        mGroups = groups;
                        setupForGroups(groups);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        Log.e(LOG_TAG, "ERROR: Status Code:" + statusCode);

                        setupForGroups(null);
                        if (showPrompts) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Update Failed");
                            if (statusCode == HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {  // TODO: Check what this status code *really* means
                                builder.setMessage("Please try logging out and back into your account in the Profile section");
                            } else {
                                builder.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                            }
                            builder.setPositiveButton("OK", null).create().show();
                        }
                    }
                });
            } else if (mType == GroupType.NEAR_GROUPS) {

                // Must update location to server first
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // The last known GPS fix can be null, for example when no fix has been taken yet.
                // In that case the upload is skipped and nearby groups are requested straight
                // away.
                final Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                long lastUpdateTime = getLastUpdateLocationTime();
                // The location is sent only when the fix has changed since the last one sent.
                if (location != null && (lastUpdateTime != location.getTime())) {
                    // The fix time is saved before the upload finishes. If the upload fails, the
                    // same fix is therefore not sent again on the next refresh.
                    storeLocationUpdateTime(location);
                    // The upload is treated as best effort. Each of the six success and failure
                    // callbacks below only logs the result and then goes on to getNearGroups, so
                    // the nearby list is always requested once the upload ends.
                    UserSession.updateUserLocation(getActivity(), location, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.d(LOG_TAG, "Location update JSONObject success: " + statusCode);

                            getNearGroups(showPrompts, forceUpdate);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.d(LOG_TAG, "Location update JSONArray success: " + statusCode);

                            getNearGroups(showPrompts, forceUpdate);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d(LOG_TAG, "Location update JSONObject failure: " + statusCode);

                            getNearGroups(showPrompts, forceUpdate);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Log.d(LOG_TAG, "Location update JSONArray failure: " + statusCode);

                            getNearGroups(showPrompts, forceUpdate);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Log.d(LOG_TAG, "Location update String failure: " + statusCode + " String: " + responseString);

                            getNearGroups(showPrompts, forceUpdate);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            Log.d(LOG_TAG, "Location update String success: " + statusCode + " String: " + responseString);

                            getNearGroups(showPrompts, forceUpdate);
                        }
                    });

                } else {
                    getNearGroups(showPrompts, forceUpdate);
                }

            } else {

                // The search request takes no forceUpdate flag.
                LeaderboardsManager.getInstance().searchGroups(getActivity(), mSearchString, new LeaderboardGroupResponseHandler() {

                    @Override
                    public void onSuccess(List<LeaderboardGroup> groups) {
                        super.onSuccess(groups);

                        mGroups = groups;
                        setupForGroups(groups);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);

                        // Unlike the other modes, a failed search does not call
                        // setupForGroups(null), so earlier results and the refresh state are left
                        // as they were.
                        if (showPrompts) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Update Failed");
                            if (statusCode == HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {  // TODO: Check what this status code *really* means
                                builder.setMessage("Please try logging out and back into your account in the Profile section");
                            } else {
                                builder.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                            }
                            builder.setPositiveButton("OK", null).create().show();
                        }
                    }
                });
            }


        } else {

            // Offline, each mode reads its own cache file through LeaderboardsManager. Search has
            // no cache, so groups stays null for it.
            List<LeaderboardGroup> groups = null;
            if (mType == GroupType.MY_GROUPS) {
                groups = LeaderboardsManager.getInstance().leaderboardsGroupsFromFile(LeaderboardsManager.getInstance().myGroupsCache(getActivity()));
            } else if (mType == GroupType.ALL_GROUPS) {
                groups = LeaderboardsManager.getInstance().leaderboardsGroupsFromFile(LeaderboardsManager.getInstance().allGroupsCache(getActivity()));
            } else if (mType == GroupType.NEAR_GROUPS) {
                groups = LeaderboardsManager.getInstance().leaderboardsGroupsFromFile(LeaderboardsManager.getInstance().nearGroupsCache(getActivity()));
            }

            // For search lists nothing new is shown and no prompt is given when offline, so the rows
            // and mGroups keep the last results.
            if (mType != GroupType.SEARCH_GROUPS) {
                mGroups = groups;
                setupForGroups(groups);
                // The no-internet dialog appears only for user-started loads, so the first silent
                // load falls back to the cache without a prompt.
                if (showPrompts) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("No Internet").setMessage("Updating the groups requires an internet connection");
                    builder.setPositiveButton("OK", null).create().show();
                }
            }
        }
    }

    /**
     * Called directly for nearby groups, or after the location upload ends, so the server sees the
     * newest fix before it answers. Success and failure are handled the same way as in the
     * MY_GROUPS branch.
     */
    public void getNearGroups(final boolean showPrompts, boolean forceUpdate) {
        LeaderboardsManager.getInstance().nearGroups(getActivity(), forceUpdate, new LeaderboardGroupResponseHandler() {

            @Override
            public void onSuccess(List<LeaderboardGroup> groups) {
                super.onSuccess(groups);

                mGroups = groups;
                setupForGroups(groups);
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                Log.e(LOG_TAG, "ERROR: Status Code:" + statusCode);

                // Clears the rows and, through setupForGroups, stops the refresh spinner.
                setupForGroups(null);
                if (showPrompts) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Update Failed");
                    if (statusCode == HttpStatus.HTTP_STATUS_FORBIDDEN.getValue()) {  // TODO: Check what this status code *really* means
                        builder.setMessage("Please try logging out and back into your account in the Profile section");
                    } else {
                        builder.setMessage("Failed with error code " + statusCode + ". Please try again later. If the problem persists please report a bug.");
                    }
                    builder.setPositiveButton("OK", null).create().show();
                }
            }
        });
    }

    /**
     * Refresh button for Action Bar
     * @param refreshing boolean to determine whether the refresh button should be turned as an animated view
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        // Does nothing before the menu is created, or if the menu has no refresh item.
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // Replaces the refresh icon with the progress layout. Setting the action view
                    // back to null restores the plain icon.
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * onListItemClick
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The tapped row's position indexes mGroups, which always holds the list last passed to
        // the adapter.
        GroupMembersFragment membersFrag = GroupMembersFragment.newInstance(mGroups.get(position));

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.animator.frag_slide_in_left, R.animator.frag_slide_out_left, R.animator.frag_slide_in_right, R.animator.frag_slide_out_right);
        // Adding the transaction to the back stack lets Back return to this list. The last two
        // animations play when that happens.
        ft.addToBackStack(null);
        ft.replace(R.id.container, membersFrag, GroupMembersFragment.FRAG_TAG);
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every LeaderboardsManager request once the fragment leaves the foreground, so
        // their callbacks, which call getActivity(), do not run against a paused screen. The
        // location upload is not made through LeaderboardsManager.
        LeaderboardsManager.getInstance().cancelAllRequests();
    }

}
