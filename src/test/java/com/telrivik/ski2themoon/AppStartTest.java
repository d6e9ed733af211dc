/*
 * Robolectric tests that start MainActivity and check what it shows: the first section and the
 * drawer, each section reached through the drawer, and the help menu item. start, visible and
 * drawerSelect are package-level helpers that BackendJobsTest also uses to drive the same screens.
 */
package com.telrivik.ski2themoon;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.telrivik.ski2themoon.about.AboutFragment;
import com.telrivik.ski2themoon.history.HistoryItemListFragment;
import com.telrivik.ski2themoon.leaderboards.LeaderboardsPlaceholderFragment;
import com.telrivik.ski2themoon.moongoal.MoonFragment;
import com.telrivik.ski2themoon.mygoal.CreateGoalActivity;
import com.telrivik.ski2themoon.tracking.TrackingFragment;
import com.telrivik.mappingmodule.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J3: the app's start, the drawer's sections and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static MainActivity start() {
		// setup takes the activity through create, start, postCreate, resume and visible, so the
		// first fragment transaction has run by the time this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Fragment visible(MainActivity activity, String tag) {
		// Looks the fragment up by the tag the host gave it. The assertion messages carry the tag,
		// so a failure names the missing section.
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		assertTrue(tag + " visible", f.isVisible());
		return f;
	}

	static void drawerSelect(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
		// The row view, position and id all use the position. Idling the main looper then runs the
		// work the click posted before the caller checks the result.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startsOnTheMoonScreenWithTheDrawer() {
		MainActivity activity = start();

		assertTrue(RuntimeEnvironment.getApplication() instanceof S2TMApplication);
		visible(activity, MoonFragment.FRAG_TAG);
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// Eight rows: the six sections plus Profile and Settings.
		assertEquals(8, drawer.getAdapter().getCount());
		assertEquals("Ski 2 The Moon", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void drawerShowsEachSection() {
		MainActivity activity = start();

		// With no goal, position 1 starts CreateGoalActivity instead of showing a fragment.
		// Building that activity from the captured intent checks that the goal screen itself
		// starts.
		drawerSelect(activity, 1);  // no goal yet: goal creation opens
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateGoalActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(CreateGoalActivity.class, next).setup();

		drawerSelect(activity, 2);
		TrackingFragment tracking = (TrackingFragment) visible(activity, TrackingFragment.FRAG_TAG);
		// The map sits in the tracking fragment's own child fragment manager, so the activity's
		// manager would not find it.
		MapFragment map = (MapFragment) tracking.getChildFragmentManager().findFragmentById(R.id.mf_td_map);
		assertNotNull(map.getView().findViewById(com.telrivik.mappingmodule.R.id.map_view));

		drawerSelect(activity, 3);
		visible(activity, HistoryItemListFragment.FRAG_TAG);
		drawerSelect(activity, 4);  // signed out: the sign-in placeholder
		visible(activity, LeaderboardsPlaceholderFragment.FRAG_TAG);
		drawerSelect(activity, 5);
		visible(activity, AboutFragment.FRAG_TAG);
		drawerSelect(activity, 0);
		visible(activity, MoonFragment.FRAG_TAG);
	}

	@Test
	public void helpItemOpensHelpAndFeedback() {
		MainActivity activity = start();

		// The shadow clicks the help item without opening any menu. The started activity is then
		// built to check that its layout inflates.
		shadowOf(activity).clickMenuItem(R.id.action_help);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpAndFeedbackActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(HelpAndFeedbackActivity.class, next).setup().get().findViewById(android.R.id.content));
	}
}
