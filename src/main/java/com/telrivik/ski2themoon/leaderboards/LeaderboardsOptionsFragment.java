/*
 * Shows a menu of leaderboard choices and opens the chosen list. Each button handler, bound by the
 * generated injector when the view is created, passes a type to one of two helpers. The helpers
 * replace the activity's container with an overall or a group list fragment and put that change on
 * the back stack. The create-group button checks connectivity, asks for a name in a dialog, and
 * posts the name with the last GPS fix through LeaderboardsService, reporting the result in
 * another dialog. On pause it calls cancelAllRequests on LeaderboardsManager.
 */
package com.telrivik.ski2themoon.leaderboards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.ski2themoon.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class LeaderboardsOptionsFragment extends Fragment {

    /**
     * The fully qualified class name, used as a lookup tag for this fragment.
     */
    public static final String FRAG_TAG = LeaderboardsOptionsFragment.class.getName();

    private OverallLeaderboardsFragment mOverallLeaderboardFragment;

    public static LeaderboardsOptionsFragment newInstance() {
        return new LeaderboardsOptionsFragment();
    }

    public LeaderboardsOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.fragment_leaderboards_options, container, false);
        // Must run after inflation, since the injector looks up each button inside v and throws if
        // one is missing.
        ButterKnife.inject(this, v);

        return v;
    }

    @OnClick(R.id.btn_lo_overall_distance)
    public void overallDistanceBtnPressed() {
        showOverallForType(OverallLeaderboardsFragment.OverallLeaderboardType.DISTANCE);
    }

    @OnClick(R.id.btn_lo_overall_fundraising)
    public void overallFundraisingPressed() {
        showOverallForType(OverallLeaderboardsFragment.OverallLeaderboardType.FUNDRAISING);
    }

    /**
     * Builds an overall leaderboard fragment for type and swaps it into R.id.container. The first
     * two animations play on the forward move, and the last two play when Back reverses it.
     */
    private void showOverallForType(OverallLeaderboardsFragment.OverallLeaderboardType type) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        OverallLeaderboardsFragment overallFrag = OverallLeaderboardsFragment.newInstance(type);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.animator.frag_slide_in_left, R.animator.frag_slide_out_left,
                R.animator.frag_slide_in_right, R.animator.frag_slide_out_right);
        // A null back stack name still records the transaction, so Back undoes the replace and
        // returns to this menu.
        ft.addToBackStack(null);
        ft.replace(R.id.container, overallFrag, OverallLeaderboardsFragment.FRAG_TAG);
        // commit is asynchronous: the swap runs later on the main thread, not before this method
        // returns.
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This also runs when a list fragment replaces this one, because the replaced fragment is
        // paused.
        LeaderboardsManager.getInstance().cancelAllRequests();
    }

    @OnClick(R.id.btn_lo_my_groups)
    public void myGroupsPressed() {
        showGroupsForType(GroupListFragment.GroupType.MY_GROUPS);
    }

    @OnClick(R.id.btn_lo_near_groups)
    public void nearGroupsPressed() {
        showGroupsForType(GroupListFragment.GroupType.NEAR_GROUPS);
    }

    @OnClick(R.id.btn_lo_search_groups)
    public void searchGroupsPressed() {
        showGroupsForType(GroupListFragment.GroupType.SEARCH_GROUPS);
    }

    @OnClick(R.id.btn_lo_all_groups)
    public void allGroupsPressed() {
        showGroupsForType(GroupListFragment.GroupType.ALL_GROUPS);
    }

    /**
     * Same transaction shape as showOverallForType, but it builds a GroupListFragment for the
     * chosen group type and uses that fragment's tag.
     */
    private void showGroupsForType(GroupListFragment.GroupType type) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        GroupListFragment groupFrag = GroupListFragment.newInstance(type);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.animator.frag_slide_in_left, R.animator.frag_slide_out_left,
                R.animator.frag_slide_in_right, R.animator.frag_slide_out_right);
        ft.addToBackStack(null);
        ft.replace(R.id.container, groupFrag, GroupListFragment.FRAG_TAG);
        ft.commit();
    }

    @OnClick(R.id.btn_lo_create_group)
    public void createGroupBtnPressed() {

        // Any connectivity state other than NOT_CONNECTED counts as online and opens the name
        // prompt; otherwise the No Internet alert is shown instead.
        if (NetworkUtils.getConnectivityStatus(getActivity()) != NetworkUtils.NetworkType.NOT_CONNECTED) {
            AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
            // The EditText is the prompt's only input; it is final so that the Create listener can
            // read it after the dialog closes.
            final EditText etMessage = new EditText(getActivity());
            messageBuilder.setView(etMessage).setMessage("Enter a group name");

            messageBuilder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The name is not trimmed and needs 4 or more characters. For example, "abc"
                    // (3) leads to the Name too short alert, while "ski4" (4) is sent. An empty
                    // name also fails the length test.
                    if (!etMessage.getText().toString().equals("") && etMessage.getText().toString().length() >= 4) {
                        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        // getLastKnownLocation returns null when the GPS provider has no fix;
                        // newGroup then sends the name without lat and lon.
                        LeaderboardsService.newGroup(getActivity(), etMessage.getText().toString(), manager.getLastKnownLocation(LocationManager.GPS_PROVIDER), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Group created successfully");
                                builder.setPositiveButton("OK", null)
                                        .create().show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Error")
                                        .setMessage("Failed with error code: " + statusCode + ". Please try again later or if the problem persists, report a bug.");
                                builder.setPositiveButton("OK", null)
                                        .create().show();
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Name too short")
                                .setMessage("You must enter a name with at least 4 characters");
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                    }
                }
            });
            // A null listener just dismisses the prompt without sending anything.
            messageBuilder.setNegativeButton("Cancel", null);
            messageBuilder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Internet")
                    .setMessage("Creating a new group requires an internet connection");
            builder.setPositiveButton("OK", null);
            builder.create().show();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injection made in onCreateView once the view is torn down.
        ButterKnife.reset(this);
    }
}
