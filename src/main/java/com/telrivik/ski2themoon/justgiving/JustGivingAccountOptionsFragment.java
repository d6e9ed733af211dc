package com.telrivik.ski2themoon.justgiving;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrivik.ski2themoon.R;

/**
 * A simple {@link Fragment} subclass. Used to decide whether the user should be logging in or about to register.
 *
 * Use the {@link JustGivingAccountOptionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JustGivingAccountOptionsFragment extends Fragment {
    /**
     * The class name is used as the fragment manager tag so this fragment can be found again.
     */
    public static final String FRAG_TAG = JustGivingAccountOptionsFragment.class.getName();

    private static final String LOG_TAG = "JustGivingLoginOptionsFragment";

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment JustGivingAccountOptionsFragment.
     */
    public static JustGivingAccountOptionsFragment newInstance() {
        return new JustGivingAccountOptionsFragment();
    }

    public JustGivingAccountOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_just_giving_account_options, container, false);

        // set up the buttons with their respective fragment launchers
        v.findViewById(R.id.btn_jgo_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get a reference to the fragment manager
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // check to see if the fragment to be launched exists in the fragment manager
                JustGivingAccountLoginFragment loginFrag =
                        (JustGivingAccountLoginFragment) manager.findFragmentByTag(JustGivingAccountLoginFragment.FRAG_TAG);
                // The lookup by tag stops a second login fragment from being stacked when the
                // button is pressed repeatedly. If one already exists, the click does nothing.
                if (loginFrag == null) {
                    // if the fragment doesn't exist, we need to create it
                    loginFrag = new JustGivingAccountLoginFragment();
                    // begin the fragment transaction
                    FragmentTransaction ft = manager.beginTransaction();
                    // Adding to the back stack lets the back button return to these options
                    // instead of leaving the activity.
                    ft.addToBackStack(null);
                    // change the animations depending on if the fragment is being added or popped
                    ft.setCustomAnimations(R.animator.frag_slide_in_left, R.animator.frag_slide_out_left,
                            R.animator.frag_slide_in_right, R.animator.frag_slide_out_right);
                    // replace the associated container in the current view hierarchy with the specified fragment
                    // and assign it a tag
                    ft.replace(R.id.container, loginFrag, JustGivingAccountLoginFragment.FRAG_TAG);
                    // schedule this transaction for commit
                    ft.commit();
                }
            }
        });

        v.findViewById(R.id.btn_jgo_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                JustGivingAccountCreationFragment createFrag =
                        (JustGivingAccountCreationFragment) manager.findFragmentByTag(JustGivingAccountCreationFragment.FRAG_TAG);
                // The same guard as login: a creation fragment is only added when none is
                // registered under its tag.
                if (createFrag == null) {
                    createFrag = new JustGivingAccountCreationFragment();
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.addToBackStack(null);
                    // The first pair runs when the fragment is added and the second pair when it
                    // is popped from the back stack. The order of the four arguments matters.
                    ft.setCustomAnimations(R.animator.frag_slide_in_left, R.animator.frag_slide_out_left,
                            R.animator.frag_slide_in_right, R.animator.frag_slide_out_right);
                    // Using replace removes this options fragment from the container. It is
                    // restored when the back stack is popped.
                    ft.replace(R.id.container, createFrag, JustGivingAccountCreationFragment.FRAG_TAG);
                    ft.commit();
                }
            }
        });

        return v;
    }
}
