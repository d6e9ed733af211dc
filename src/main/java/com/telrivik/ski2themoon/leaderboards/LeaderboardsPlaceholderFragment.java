package com.telrivik.ski2themoon.leaderboards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.user.UserActivity;

/**
 * The leaderboards section of the drawer while there is no valid session: a prompt to sign in
 * with Facebook. MainActivity opens the leaderboards once the login returns RESULT_OK.
 */
public class LeaderboardsPlaceholderFragment extends Fragment {

    public static final String FRAG_TAG = LeaderboardsPlaceholderFragment.class.getName();

    /**
     * MainActivity checks this request code in onActivityResult.
     */
    public static final int LEADERBOARDS_LOGIN_REQUEST = 43;

    public LeaderboardsPlaceholderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leaderboards_placeholder, container, false);

        v.findViewById(R.id.btn_lp_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, not the fragment: the support library would change
                // the request code of a fragment's request, and MainActivity would not see 43.
                getActivity().startActivityForResult(UserActivity.getFacebookLoginIntent(getActivity()),
                        LEADERBOARDS_LOGIN_REQUEST);
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same as the about page: the main menu's page actions do nothing here.
        menu.removeItem(R.id.action_share);
        menu.removeItem(R.id.action_info);
        menu.removeItem(R.id.action_edit);
        menu.removeItem(R.id.action_upload);
    }
}
