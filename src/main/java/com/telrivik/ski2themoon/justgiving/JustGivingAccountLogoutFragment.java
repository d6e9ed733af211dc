/*
 * Shows the signed-in user's full name with a logout button. newInstance checks the stored
 * preferences and builds the fragment only when an authentication entry exists, passing the first
 * and last names through the arguments bundle. onCreate copies them into fields, and onCreateView
 * formats them into the name label. Logging out clears the preference file, sets result 2 on the
 * host activity and finishes it.
 */
package com.telrivik.ski2themoon.justgiving;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrivik.ski2themoon.R;

public class JustGivingAccountLogoutFragment extends Fragment {
    public static final String FRAG_TAG = JustGivingAccountLogoutFragment.class.getName();

    private static final String FIRST_NAME_KEY = "user_first_name";
    private static final String LAST_NAME_KEY = "user_last_name";

    private String mFirstName;
    private String mLastName;

    public JustGivingAccountLogoutFragment() {
        // Required empty public constructor
    }

    public static JustGivingAccountLogoutFragment newInstance(Context ctxt) {
        // check if the user is registered by looking in the internal shared preferences
        SharedPreferences prefs = ctxt.getSharedPreferences("com.telrivik.ski2themoon.justgiving.preferences",
                Context.MODE_PRIVATE);
        // Only the key's presence is tested, not its value; when it is absent the method returns
        // null, so callers must check before adding the fragment.
        if (prefs.contains("com.telrivik.ski2themoon.justgiving.userauthentication")) {
            // user is registered
            JustGivingAccountLogoutFragment fragment = new JustGivingAccountLogoutFragment();
            Bundle args = new Bundle();
            // Either name is null here if it was never saved, even though the authentication key
            // exists.
            args.putString(FIRST_NAME_KEY, prefs.getString("firstName", null));
            args.putString(LAST_NAME_KEY, prefs.getString("lastName", null));
            // Keeping the names in the arguments rather than in fields lets them survive
            // recreation, since onCreate reads them back.
            fragment.setArguments(args);
            return fragment;

        } else {
            // user is not registered, abort launch and return null
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A fragment made with the bare constructor has no arguments, so both names stay null.
        if (arguments != null) {
            mFirstName = arguments.getString(FIRST_NAME_KEY);
            mLastName = arguments.getString(LAST_NAME_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_just_giving_account_logout, container, false);

        v.findViewById(R.id.btn_jgal_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete the shared prefs
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "com.telrivik.ski2themoon.justgiving.preferences", Context.MODE_PRIVATE);
                // clear() removes every key in this file, including the authentication entry;
                // commit() writes synchronously on the UI thread.
                prefs.edit().clear().commit();

                // finish the activity with result code 2, logged out
                getActivity().setResult(2);
                // The result is set before finish so the calling activity receives code 2.
                getActivity().finish();
            }
        });

        ((TextView) v.findViewById(R.id.tv_jgal_full_name)).setText(
                String.format(getString(R.string.full_name_format), mFirstName, mLastName));

        return v;
    }
}
