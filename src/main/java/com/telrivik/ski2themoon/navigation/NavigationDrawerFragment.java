/*
 * Builds the drawer's list of eight rows and turns each click into selectItem. selectItem reports
 * a section to the host activity or starts a screen for the last two rows, then keeps the checked
 * row and closes the drawer. The host must implement NavigationDrawerCallbacks and must call setUp
 * with the drawer's container id and layout before the drawer can open or close; until then
 * selectItem only reports. The chosen section survives recreation through the saved state bundle.
 */
package com.telrivik.ski2themoon.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.settings.SettingsActivity;
import com.telrivik.ski2themoon.user.UserActivity;

import java.util.Arrays;

/**
 * Navigation drawer: rows 0-5 are the host's sections and are passed to NavigationDrawerCallbacks;
 * the profile and settings rows open their own screens and leave the selected section unchanged.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	private static final int PROFILE_POSITION = 6;
	private static final int SETTINGS_POSITION = 7;

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	/**
	 * Only ever holds a section position from 0 to 5, because selectItem never stores 6 or 7; so
	 * the saved and restored value is always a section.
	 */
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with a ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			// onAttach has already set mCallbacks, so the selectItem call below reaches the host
			// even though the list and the drawer don't exist yet. With no saved state the Moon
			// section (0) is chosen.
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
		// The host never selects a section itself on creation, so the first or saved one is shown here.
		selectItem(mCurrentSelectedPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		// Row order is the position contract with the host's sections and with PROFILE_POSITION
		// (6) and SETTINGS_POSITION (7); moving a row means changing those.
		mDrawerListView.setAdapter(new NavigationDrawerListAdapter(getActivity(), Arrays.asList(
				new NavigationItem("Moon", R.drawable.nav_moon),
				new NavigationItem("My Goal", R.drawable.nav_my_goal),
				new NavigationItem("Tracking", R.drawable.nav_tracking),
				new NavigationItem("History", R.drawable.nav_history),
				new NavigationItem("Leaderboards", R.drawable.nav_leaderboards),
				new NavigationItem("About", R.drawable.nav_about),
				new NavigationItem("Profile", R.drawable.nav_profile),
				new NavigationItem("Settings", R.drawable.nav_settings))));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// Restores the highlight for the section chosen in onCreate, which ran before this list
		// existed.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return mDrawerListView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// 0: no open/close descriptions, the action bar keeps its default home description.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, 0, 0) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// the host leaves out its menu while the drawer is open (isDrawerOpen)
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Posted rather than called at once, so the toggle's icon is synced after the drawer
		// layout has restored its own open or closed state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	public void selectItem(int position) {
		// Example: with Moon (0) shown, tapping Settings (7) starts SettingsActivity and
		// mCurrentSelectedPosition stays 0, so the check below moves the highlight back to row 0
		// instead of leaving it on Settings.
		if (position == PROFILE_POSITION || position == SETTINGS_POSITION) {
			// UserActivity without a login type is the profile screen
			startActivity(new Intent(getActivity(), position == PROFILE_POSITION ? UserActivity.class : SettingsActivity.class));
		} else {
			mCurrentSelectedPosition = position;
			if (mCallbacks != null) {
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		}
		// Null only before onCreateView, as in the call from onCreate.
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		}
		if (mDrawerLayout != null) {
			// Null until setUp runs; after that every selection, section or not, closes the
			// drawer.
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	public boolean isDrawerOpen() {
		// False before setUp, so until then the host treats the drawer as closed.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Depends on setUp having created the toggle; the same holds for onOptionsItemSelected
		// below.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button press to open or close the drawer; any other item goes
		// to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
