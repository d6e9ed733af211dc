/*
 * Robolectric tests for the leaderboards and groups screens against a backend that Servers starts
 * fresh for each test. boards() signs in through MainActivity and opens LeaderboardsActivity; the
 * tests then press its option buttons, which push list fragments, and pop them again with back().
 * rows and groups wait for Servers.settle and then flatten a list into one line per row, so the
 * results can be compared as strings. fix feeds a GPS fix to the location manager for the
 * nearby-groups list, and the BackendJobsTest helpers sign in, upload tracks, raise funds and work
 * the dialogs.
 */
package com.telrivik.ski2themoon;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telrivik.ski2themoon.leaderboards.GroupListFragment;
import com.telrivik.ski2themoon.leaderboards.GroupMembersFragment;
import com.telrivik.ski2themoon.leaderboards.LeaderboardsActivity;
import com.telrivik.ski2themoon.leaderboards.LeaderboardsPlaceholderFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.telrivik.ski2themoon.BackendJobsTest.clickPositive;
import static com.telrivik.ski2themoon.BackendJobsTest.dialog;
import static com.telrivik.ski2themoon.BackendJobsTest.message;
import static com.telrivik.ski2themoon.BackendJobsTest.signIn;
import static com.telrivik.ski2themoon.BackendJobsTest.text;
import static com.telrivik.ski2themoon.BackendJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34-J39: the leaderboards and groups against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

	/**
	 * Set by boards() so tests can upload tracks and switch users on the same main activity.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Servers.start();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	/** Signed in, on the leaderboards' options screen. */
	private LeaderboardsActivity boards() throws Exception {
		main = AppStartTest.start();
		signIn(main);
		// Built directly rather than started from main; the sign-in done on main is what it uses.
		return Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
	}

	private static void click(LeaderboardsActivity boards, int id) {
		boards.findViewById(id).performClick();
		// The idle commits the fragment shown by the button before anything looks it up by tag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(LeaderboardsActivity boards) {
		// Pops synchronously, so the options screen's buttons can be clicked right away.
		boards.getSupportFragmentManager().popBackStackImmediate();
	}

	/** The GPS fix the system last had. */
	private static void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Stamped with the current time so the fix counts as recent.
		location.setTime(System.currentTimeMillis());
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Makes this location the one the location manager reports next.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private static void nameGroup(LeaderboardsActivity boards, String name) {
		click(boards, R.id.btn_lo_create_group);
		((EditText) shadowOf(dialog()).getView()).setText(name);
		clickPositive();
	}

	private static void createGroup(LeaderboardsActivity boards, String name) throws Exception {
		nameGroup(boards, name);
		Servers.until(() -> "Group created successfully".equals(title()));
	}

	/** Creates the group, opens it from "My groups" and finds its creator its only member. */
	private static void openMyNewGroup(LeaderboardsActivity boards, String name) throws Exception {
		createGroup(boards, name);
		click(boards, R.id.btn_lo_my_groups);
		groups(boards);
		((ListFragment) boards.getSupportFragmentManager().findFragmentByTag(GroupListFragment.FRAG_TAG)).getListView().performItemClick(null, 0, 0);
		assertEquals("-|Sam Skier|-\n", rows(boards, R.id.ll_gm_allusers));
	}

	/** The rows the board's list shows, one line each. */
	private static String rows(LeaderboardsActivity boards, int list) throws Exception {
		// Waits for pending requests to finish so the list shows the server's answer before it is
		// read.
		Servers.settle();
		ViewGroup users = (ViewGroup) boards.findViewById(list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < users.getChildCount(); i++)
			out.append(text(users.getChildAt(i))).append('\n');
		return out.toString();
	}

	private static String groups(LeaderboardsActivity boards) throws Exception {
		Servers.settle();
		ListFragment list = (ListFragment) boards.getSupportFragmentManager().findFragmentByTag(GroupListFragment.FRAG_TAG);
		ListAdapter adapter = list.getListAdapter();
		StringBuilder out = new StringBuilder();
		// A list with no adapter yet gives an empty string instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			out.append(text(adapter.getView(i, null, list.getListView()))).append('\n');
		return out.toString();
	}

	@Test
	public void placeholderSignInReturnsToTheLeaderboards() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		AppStartTest.drawerSelect(main, 4);
		AppStartTest.visible(main, LeaderboardsPlaceholderFragment.FRAG_TAG);

		main.findViewById(R.id.btn_lp_sign_in).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(43, login.requestCode);
		// Pausing before delivering the result and resuming afterwards follows the lifecycle a
		// real return would go through, and the resume is when the leaderboards start.
		controller.pause();
		shadowOf(main).receiveResult(login.intent, signIn(login.intent), null);
		controller.resume();

		assertEquals(LeaderboardsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void overallBoardsRankWhatWasUploadedAndRaised() throws Exception {
		LeaderboardsActivity boards = boards();
		BackendJobsTest.upload(main, BackendJobsTest.savedTrack(3219));  // 2 miles
		BackendJobsTest.raise(40);

		click(boards, R.id.btn_lo_overall_distance);
		// The track counts as 2.00 miles, formatted with two decimals.
		assertEquals("1|Sam Skier|2.00 mi\n", rows(boards, R.id.ll_ol_allusers));
		assertEquals("1|Sam Skier|2.00 mi", text(boards.findViewById(R.id.lu_ol_myposition)));
		back(boards);
		click(boards, R.id.btn_lo_overall_fundraising);
		assertEquals("1|Sam Skier|£40.00\n", rows(boards, R.id.ll_ol_allusers));
	}

	@Test
	public void groupListsShowMineAllNearAndSearched() throws Exception {
		LeaderboardsActivity boards = boards();
		// The fix is set before creating the group so the group is stored with this location.
		fix(45.4486, 6.9806);
		createGroup(boards, "Tignes Tigers");
		click(boards, R.id.btn_lo_my_groups);
		assertEquals("1|Tignes Tigers|Distance: 0mi Fundraising: £0\n", groups(boards));
		back(boards);
		// Switches to a second user so the next group has a different creator, which keeps "My
		// groups" to one row each.
		BackendJobsTest.signInAs(main, "100000000000002", "Alex Alps");
		fix(45.9237, 6.8694);
		createGroup(boards, "Chamonix Crew");
		fix(45.93, 6.87);  // a new fix, near Chamonix

		click(boards, R.id.btn_lo_my_groups);
		assertEquals("1|Chamonix Crew|Distance: 0mi Fundraising: £0\n", groups(boards));
		back(boards);
		click(boards, R.id.btn_lo_all_groups);
		// All groups lists both users' groups.
		assertEquals(2, groups(boards).split("\n").length);
		back(boards);
		click(boards, R.id.btn_lo_near_groups);
		// Nearby groups are ordered by distance from the latest fix, nearest first, each with its
		// distance in miles.
		assertEquals("Chamonix Crew|0.4 mi\nTignes Tigers|33.7 mi\n", groups(boards));
		back(boards);
		click(boards, R.id.btn_lo_search_groups);
		shadowOf(boards).clickMenuItem(R.id.action_search);
		((EditText) shadowOf(dialog()).getView()).setText("tig");
		clickPositive();
		// The lower-case "tig" still finds the group.
		assertTrue(groups(boards).startsWith("1|Tignes Tigers|"));
	}

	@Test
	public void groupMembersShowTheirTotals() throws Exception {
		LeaderboardsActivity boards = boards();
		BackendJobsTest.upload(main, BackendJobsTest.savedTrack(3219));
		BackendJobsTest.raise(40);
		createGroup(boards, "Chamonix Crew");

		click(boards, R.id.btn_lo_all_groups);
		groups(boards);
		ListFragment list = (ListFragment) boards.getSupportFragmentManager().findFragmentByTag(GroupListFragment.FRAG_TAG);
		list.getListView().performItemClick(null, 0, 0);
		// The idle commits the members fragment opened by the item click.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1|Sam Skier|2.00 mi\n", rows(boards, R.id.ll_gm_allusers));
		assertEquals("Group Total Distance: 2 mi", ((TextView) boards.findViewById(R.id.tv_gm_group_total)).getText().toString());
		click(boards, R.id.btn_gm_fundraising);
		// Switching to fundraising replaces the distance total and re-ranks members by money
		// raised.
		assertEquals("Group Total Fundraising: £40", ((TextView) boards.findViewById(R.id.tv_gm_group_total)).getText().toString());
		assertEquals("1|Sam Skier|£40.00\n", rows(boards, R.id.ll_gm_allusers));
	}

	@Test
	public void leavingAndJoiningAGroup() throws Exception {
		LeaderboardsActivity boards = boards();
		openMyNewGroup(boards, "Chamonix Crew");

		shadowOf(boards).clickMenuItem(R.id.action_leave);
		assertEquals("", rows(boards, R.id.ll_gm_allusers));
		// After leaving, the member list is empty and the user's own position reads "Not Placed".
		assertEquals("-|Not Placed|-", text(boards.findViewById(R.id.lu_gm_myposition)));
		shadowOf(boards).clickMenuItem(R.id.action_join);
		assertEquals("-|Sam Skier|-\n", rows(boards, R.id.ll_gm_allusers));
		shadowOf(boards).clickMenuItem(R.id.action_leave);
		Servers.settle();
		back(boards);
		// After back, the group list is fetched again, and the user now has no groups.
		assertEquals("", groups(boards));  // my groups, as the server has them now
	}

	@Test
	public void createGroupNeedsFourLetters() throws Exception {
		LeaderboardsActivity boards = boards();
		nameGroup(boards, "Cha");
		// A three-letter name is refused with a dialog, and no group is created.
		assertEquals("Name too short", title());

		createGroup(boards, "Chamonix Crew");
		click(boards, R.id.btn_lo_my_groups);
		assertTrue(groups(boards).startsWith("1|Chamonix Crew|"));
	}

	@Test
	public void refreshReportsARejectedSessionAndAFailedRequest() throws Exception {
		LeaderboardsActivity boards = boards();
		click(boards, R.id.btn_lo_overall_distance);
		assertEquals("-|Sam Skier|-\n", rows(boards, R.id.ll_ol_allusers));
		Servers.stop();
		// The restarted backend does not know the session stored at sign-in, so the next refresh
		// is rejected.
		Servers.start();  // a new backend: the stored session is no longer known

		shadowOf(boards).clickMenuItem(R.id.action_refresh);
		Servers.until(() -> "Update Failed".equals(title()));
		assertTrue(message().startsWith("Please try logging out and back into your account"));
		// A null action view means the refresh item no longer shows its progress spinner.
		assertNull(((Toolbar) boards.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_refresh).getActionView());  // spinner stopped

		Servers.stop();
		shadowOf(boards).clickMenuItem(R.id.action_refresh);
		// With no backend at all, the request fails without an HTTP status and reports error code
		// 0.
		Servers.until(() -> message().startsWith("Failed with error code 0."));
	}

	@Test
	public void searchingAgainOfflineKeepsTheShownGroupsOpenable() throws Exception {
		LeaderboardsActivity boards = boards();
		createGroup(boards, "Tignes Tigers");
		click(boards, R.id.btn_lo_search_groups);
		for (int i = 0; i < 2; i++) {
			shadowOf(boards).clickMenuItem(R.id.action_search);
			((EditText) shadowOf(dialog()).getView()).setText("tig");
			clickPositive();
			assertTrue(groups(boards).startsWith("1|Tignes Tigers|"));
			// Goes offline after the first search, so the second one fails while the groups found
			// the first time stay on screen.
			Servers.offline();  // the second search has no connection
		}
		((ListFragment) boards.getSupportFragmentManager().findFragmentByTag(GroupListFragment.FRAG_TAG)).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The group shown from the earlier search still opens its members screen.
		assertNotNull(boards.getSupportFragmentManager().findFragmentByTag(GroupMembersFragment.FRAG_TAG));
	}

	@Test
	public void joinAnsweredWhenTheConnectionHasDroppedShowsTheCachedMembers() throws Exception {
		LeaderboardsActivity boards = boards();
		openMyNewGroup(boards, "Chamonix Crew");
		shadowOf(boards).clickMenuItem(R.id.action_leave);
		assertEquals("", rows(boards, R.id.ll_gm_allusers));

		shadowOf(boards).clickMenuItem(R.id.action_join);
		// The connection drops before the join is answered, so the list keeps what it held before
		// the join and a "No Internet" dialog appears.
		Servers.offline();
		assertEquals("", rows(boards, R.id.ll_gm_allusers));  // the list cached before the join
		assertEquals("No Internet", title());
	}
}
