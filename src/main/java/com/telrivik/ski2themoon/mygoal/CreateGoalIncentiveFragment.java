/*
 * Shows the first screen of the goal flow when no extra skips it, and its create button slides the
 * goal form in over it. The transaction hides this fragment rather than removing it and is
 * recorded on the back stack. Popping it (back, or Up in CreateGoalActivity) therefore removes the
 * form and shows this screen again.
 */
package com.telrivik.ski2themoon.mygoal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrivik.ski2themoon.R;

public class CreateGoalIncentiveFragment extends Fragment {
	public static final String FRAG_TAG = CreateGoalIncentiveFragment.class.getName();
	
	public static CreateGoalIncentiveFragment newInstance() {
		return new CreateGoalIncentiveFragment();
	}
	
	public CreateGoalIncentiveFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_goal_incentive, container, false);
		
		v.findViewById(R.id.btn_cgi_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// An existing form is looked up by tag before a new one is made with false, unlike
				// the fundraising path in CreateGoalActivity, which passes true.
				CreateGoalFragment createFrag = (CreateGoalFragment)fragmentManager.findFragmentByTag(CreateGoalFragment.FRAG_TAG);
				if (createFrag == null) {
					createFrag = CreateGoalFragment.newInstance(false);
				} 
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// The first pair animates the forward step; the second pair runs when this
				// transaction is popped from the back stack.
				ft.setCustomAnimations(R.animator.frag_slide_in_left, R.animator.frag_slide_out_left, R.animator.frag_slide_in_right, R.animator.frag_slide_out_right);
				ft.addToBackStack(null);
				ft.add(R.id.container, createFrag, CreateGoalFragment.FRAG_TAG);
				ft.hide(CreateGoalIncentiveFragment.this);
				ft.commit();
			}
		});
		
		return v;
	}
}
