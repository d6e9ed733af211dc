/*
 * Robolectric tests that run the app against the servers that Servers starts before each test and
 * stops after it. The static helpers hold the steps the tests share: signing in through
 * UserActivity, saving tracks into ActivityManager, uploading them, posting a fundraising amount,
 * reading the latest dialog, and asking the backend directly over HTTP for totals. Work that ends
 * off the main thread is waited for by giving Servers.until the condition that marks its end.
 * Tests call Servers.stop or Servers.offline partway through to reach the failure paths.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.clientservices.UserSession;
import com.telrivik.corelibrary.utilities.StreamUtils;
import com.telrivik.ski2themoon.user.UserActivity;
import com.telrivik.ski2themoon.user.UserFragment;
import com.loopj.android.http.PersistentCookieStore;
import com.telrivik.stubs.backend.BackendServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21, J26, J31, J41-J43, J55: the app against the backend replacement, signed in through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

	/**
	 * Key in the user account prefs that the profile picture check writes when it ends; several
	 * tests wait on it as the sign that sign-in work has finished.
	 */
	static final String PICTURE_CHECKED = "facebookprofilepicturelastchecked";
	/**
	 * Base for the tests' own HTTP requests to the backend, which go around the app.
	 */
	static final String BACKEND = "http://127.0.0.1:8765/";

	@Before
	public void setUp() throws Exception {
		Servers.start();
	}

	@After
	public void tearDown() {
		Servers.stop();
	}

	/** The Facebook login screen a screen starts: its button, then it closes with its result. */
	static int signIn(Intent login) throws Exception {
		// setup shows the login screen; clicking the auth button starts the Facebook sign-in,
		// which is followed by the backend login.
		ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class, login).setup();
		user.get().findViewById(R.id.lb_ud_authButton).performClick();
		SharedPreferences prefs = user.get().getSharedPreferences(UserActivity.USER_ACCOUNT_PREFS, 0);
		// the picture check started with the login reports to the screen, so it must end first
		Servers.until(() -> user.get().isFinishing() && prefs.contains(PICTURE_CHECKED));
		user.pause().stop().destroy();
		// Returns the result code the screen set, so a caller can pass it to onActivityResult, as
		// historyUploadSignsInThenSendsEachTrackOnce does.
		return shadowOf(user.get()).getResultCode();
	}

	static void signIn(android.app.Activity from) throws Exception {
		signIn(UserActivity.getFacebookLoginIntent(from));
	}

	/** Another Facebook user on this device: the stand-in reset and the stored sign-in dropped. */
	static void signInAs(android.app.Activity from, String id, String name) throws Exception {
		// Clears the open Facebook session, the stored account prefs and the backend session
		// cookies, then sets the id and name that Request reports for the next sign-in.
		Session.setActiveSession(null);
		from.getSharedPreferences(UserActivity.USER_ACCOUNT_PREFS, 0).edit().clear().commit();
		UserSession.clearSessionCookies(from);
		Request.setMeUser(id, name);
		signIn(from);
	}

	/** A saved track in the app's activity store, with one session section of the given length. */
	static Activity savedTrack(double metres) {
		Activity track = new Activity(RuntimeEnvironment.getApplication(), ActivityType.SKIING, "Morning run", "");
		// The section below takes its timestamp from the track, so the track's time must be set
		// first.
		track.setDateTimeFromTimestamp("2015-01-10T09:30:00.000Z");
		ActivityManager.getInstance().addActivity(track);
		ActivitySection session = new ActivitySection(ActivitySectionType.SESSION, track.timestamp(), "Session");
		// Distance in metres is set directly on the section; the rocket totals the tests expect
		// are the sums of these values.
		session.mDistance = metres;
		ActivityManager.getInstance().addSectionToActivity(session, track);
		return track;
	}

	@SuppressWarnings("unchecked")
	static void upload(android.app.Activity caller, Activity... tracks) throws Exception {
		// The varargs become the single List that execute is given.
		new ActivityUploaderTask1(caller).execute(Arrays.asList(tracks));
		// The success dialog's message is the end signal; message() returns null while no alert
		// has been shown.
		Servers.until(() -> "Activities uploaded successfully".equals(message()));
	}

	static void raise(double amount) throws Exception {
		Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
		// The flag is raised before the post, and the wait below ends only once it has been
		// cleared again.
		s2tm.mNeedsFundraisingUpdate = true;
		s2tm.postFundraisingUpdate(amount);
		Servers.until(() -> !s2tm.mNeedsFundraisingUpdate);
	}

	static AlertDialog dialog() {
		// Robolectric keeps the most recently created alert dialog, so these helpers read
		// whichever alert the app made last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	static String message() {
		// Returns null rather than throwing when no dialog exists yet, so Servers.until can poll
		// it from the start.
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	static void clickPositive() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted before the test looks at the next
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a row's text views, joined by "|". */
	static String text(View v) {
		// Example: a row holding text views "1", "" and "Sam Skier" gives "1|Sam Skier". Empty
		// texts add no separator, and views that are neither text views nor groups add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String child = text(((ViewGroup) v).getChildAt(i));
			out.append(out.length() > 0 && !child.isEmpty() ? "|" : "").append(child);
		}
		return out.toString();
	}

	static double rocketMetres() throws Exception {
		try (InputStream in = new URL(BACKEND + "s2tm-leaderboards/rocket").openStream()) {
			// The backend's rocket total in metres, fetched without any session cookie.
			return new JSONObject(StreamUtils.readIt(in)).getDouble("rocket_m");
		}
	}

	static UserActivity profile(MainActivity main) {
		AppStartTest.drawerSelect(main, 6);
		// Row 6 starts UserActivity without a login type; the screen is built from that captured
		// intent.
		return Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void profileFacebookButtonSignsInToTheBackend() throws Exception {
		UserActivity user = profile(AppStartTest.start());

		user.findViewById(R.id.lb_ud_authButton).performClick();
		// The uuid appears once the backend login has answered. The assertions then check the
		// Facebook session, the name from the profile and the backend cookie.
		Servers.until(() -> UserSession.getUserUUID(user) != null);
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals("Sam Skier", ((TextView) user.findViewById(R.id.tv_ud_name)).getText().toString());
		assertTrue(UserSession.isValidSessionCookie(user));
	}

	@Test
	public void signingOutLogsOutOfTheBackendAndSigningInFindsTheSameUser() throws Exception {
		MainActivity main = AppStartTest.start();
		signIn(main);
		String uuid = UserSession.getUserUUID(main);
		// The session cookie's value is kept so it can be sent by hand after logout.
		String session = new PersistentCookieStore(main).getCookies().get(0).getValue();

		UserActivity user = profile(main);
		user.findViewById(R.id.lb_ud_authButton).performClick();  // "Log out"
		Servers.until(() -> !UserSession.isValidSessionCookie(main));
		assertNull(UserSession.getUserUUID(main));
		HttpURLConnection groups = (HttpURLConnection) new URL(BACKEND + "groups").openConnection();
		groups.setRequestProperty("Cookie", "s2tm_session=" + session);
		// A 403 for the old cookie shows the backend itself ended the session, not only the app's
		// copy.
		assertEquals(403, groups.getResponseCode());

		user.findViewById(R.id.lb_ud_authButton).performClick();
		Servers.until(() -> UserSession.getUserUUID(main) != null);
		// Signing in again with the same Facebook identity gives back the same backend user.
		assertEquals(uuid, UserSession.getUserUUID(main));
	}

	@Test
	public void profilePictureCheckStopsAtFacebooksHost() throws Exception {
		UserActivity user = profile(AppStartTest.start());
		user.findViewById(R.id.lb_ud_authButton).performClick();
		SharedPreferences prefs = user.getSharedPreferences(UserActivity.USER_ACCOUNT_PREFS, 0);
		Servers.until(() -> prefs.contains(PICTURE_CHECKED));
		String firstCheck = prefs.getString(PICTURE_CHECKED, null);

		// graph.facebook.com can't be reached: the check counts as "unchanged", nothing is fetched
		assertFalse(prefs.contains("facebookprofilepictureetag"));
		assertFalse(UserFragment.getProfilePictureFileFromStorage(user).exists());
		assertEquals(View.INVISIBLE, user.findViewById(R.id.pb_ud_profile_pic).getVisibility());

		Thread.sleep(5);  // the check time is kept to the millisecond
		user.findViewById(R.id.fl_ud_profile_pic).performClick();
		shadowOf(dialog()).clickOnItem(0);  // Update
		// The second check shows up as a changed time; the sleep above makes sure the time can
		// differ.
		Servers.until(() -> !firstCheck.equals(prefs.getString(PICTURE_CHECKED, null)));
	}

	@Test
	public void historyUploadSignsInThenSendsEachTrackOnce() throws Exception {
		Activity track = savedTrack(20000);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		AppStartTest.drawerSelect(main, 3);
		// Opening History with a track that was never uploaded, and with no session, offers the
		// upload at once, with Login as the positive button.
		assertEquals("Upload 1 Activity", title());

		clickPositive();  // Login
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		// Pause, deliver the result, then resume, which is the order an activity goes through when
		// a screen it started returns; after that the same upload offer is shown again.
		controller.pause();
		shadowOf(main).receiveResult(login.intent, signIn(login.intent), null);
		controller.resume();
		assertEquals("Upload 1 Activity", title());
		clickPositive();  // Upload
		Servers.until(() -> "Activities uploaded successfully".equals(message()));

		assertNotNull(ActivityManager.getInstance().activityWithID(track.mID).uuid);
		// One track of 20000 m, so the rocket total is exactly that.
		assertEquals(20000, rocketMetres(), 0.001);
		shadowOf(main).clickMenuItem(R.id.action_upload);
		// The uploaded track now has a uuid, so the upload action finds nothing left to send.
		assertEquals("Nothing to Upload", title());
	}

	@Test
	public void moonScreenShowsTheServersRocketTotal() throws Exception {
		MainActivity first = AppStartTest.start();
		signIn(first);
		// 48281 m is 30 miles at 1609.344 m per mile (30 × 1609.344 = 48280.3).
		upload(first, savedTrack(48281));  // 30 miles

		// A second MainActivity start makes the moon screen ask the server for the total again.
		MainActivity main = AppStartTest.start();
		Servers.until(() -> main.findViewById(R.id.tv_m_total_miles_value).getVisibility() == View.VISIBLE);
		assertEquals(48281, Ski2TheMoon.getInstance().mLastMoonAltitude);
		// Three seconds of main-looper time let the shown figure settle before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals("30", ((TextView) main.findViewById(R.id.tv_m_total_miles_value)).getText().toString());

		// With the servers offline, the moon screen is reached again through another section, so
		// it redraws from the last kept total.
		Servers.offline();
		AppStartTest.drawerSelect(main, 2);
		AppStartTest.drawerSelect(main, 0);  // the moon again, offline: the last total stays
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals("30", ((TextView) main.findViewById(R.id.tv_m_total_miles_value)).getText().toString());
	}

	@Test
	public void fundraisingTotalIsPostedToTheBackend() throws Exception {
		signIn(AppStartTest.start());
		raise(125.5);

		HttpURLConnection board = (HttpURLConnection) new URL(BACKEND + "s2tm-leaderboards/fundraising").openConnection();
		// Asks with the app's own session cookie from the persistent cookie store; this is the
		// only user, so the first row is theirs.
		board.setRequestProperty("Cookie", "s2tm_session=" + new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().get(0).getValue());
		assertEquals(125.5, new org.json.JSONArray(StreamUtils.readIt(board.getInputStream())).getJSONObject(0).getDouble("fundraising"), 0.001);
	}

	@Test
	public void oneShotUploaderGivesEachActivityItsUuid() throws Exception {
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 1, 15, 12, 0).getMillis());  // while the event runs
		try {
			MainActivity main = AppStartTest.start();
			signIn(main);
			Activity first = savedTrack(1000), second = savedTrack(2500);
			upload(main, first, second);

			assertNotNull(ActivityManager.getInstance().activityWithID(first.mID).uuid);
			assertNotNull(ActivityManager.getInstance().activityWithID(second.mID).uuid);
			// 1000 + 2500 = 3500 m, so each of the two tracks was counted once.
			assertEquals(3500, rocketMetres(), 0.001);
		} finally {
			// Restores the real clock for the following tests even if an assertion fails.
			DateTimeUtils.setCurrentMillisSystem();
		}
	}

	@Test
	public void loginFailureIsReported() throws Exception {
		UserActivity user = profile(AppStartTest.start());
		Servers.stop();

		user.findViewById(R.id.lb_ud_authButton).performClick();
		Servers.until(() -> "Failed login".equals(title()));
		// Status 0 is what the handler gets when no response came back at all.
		assertTrue(message().endsWith("(error status 0)"));
		assertNull(UserSession.getUserUUID(user));
		assertFalse(UserSession.isValidSessionCookie(user));

		Servers.backend = BackendServer.start(BackendServer.DEFAULT_PORT);  // Facebook stays open, no backend session:
		UserActivity again = Robolectric.buildActivity(UserActivity.class, UserActivity.getFacebookLoginIntent(user)).setup().get();  // the leaderboards' sign-in
		// The login screen finishes by itself once the backend login succeeds, with no click.
		Servers.until(() -> again.isFinishing() && UserSession.getUserUUID(again) != null);
	}

	@Test
	public void uploadRejectedByTheBackendStopsWithTheError() throws Exception {
		MainActivity main = AppStartTest.start();
		signIn(main);
		Activity track = savedTrack(5000);
		Servers.stop();
		// The restarted backend never issued the stored cookie, but the app still offers Upload,
		// so the request goes out and is refused.
		Servers.start();  // a new backend: the stored session is no longer known

		AppStartTest.drawerSelect(main, 3);
		clickPositive();  // Upload
		Servers.until(() -> "Upload Error".equals(title()));
		// The refused track keeps no uuid, so it stays among the tracks still to upload.
		assertTrue(message().startsWith("Upload failed with error code: 403."));
		assertNull(ActivityManager.getInstance().activityWithID(track.mID).uuid);
	}

	@Test
	public void moonTotalIsEstimatedWhenTheServerFails() throws Exception {
		Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
		// Example: last checked 100 s ago at 16094 m while rising at 10 m/s gives an estimate of
		// 16094 + 100 × 10 = 17094 m. The 10 m tolerance allows for about one more second passing
		// during start-up.
		s2tm.setLastCheckedMoonTotals(DateTime.now().minusSeconds(100));
		s2tm.setLastMoonAltitude(16094);
		s2tm.setLastMoonVelocity(10);
		Servers.stop();

		MainActivity main = AppStartTest.start();
		Servers.until(() -> main.findViewById(R.id.tv_m_total_miles_value).getVisibility() == View.VISIBLE);
		assertEquals(16094 + 100 * 10, s2tm.mVelocityMoonAltitude, 10);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void oneShotUploaderReportsATrackTheBackendRefused() throws Exception {
		MainActivity main = AppStartTest.start();  // not signed in: the backend answers 403
		new ActivityUploaderTask1(main).execute(Arrays.asList(savedTrack(1000)));
		// The refused track is named by its place in the batch, 1 of 1.
		Servers.until(() -> "Failed to upload activity 1 of 1".equals(message()));
	}

	@Test
	public void moonTotalAnsweredAfterTheAppClosedIsDropped() throws Exception {
		// Stopping Servers frees the backend port for the local server made below.
		Servers.stop();
		for (int status : new int[] { 500, 200 }) {  // a failure, then a reply without the total
			java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
			// Each reply is held back until the latch opens, so the answer arrives only after the
			// activity is destroyed.
			com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", BackendServer.DEFAULT_PORT), 0);
			server.createContext("/", ex -> {
				try { closed.await(); } catch (InterruptedException e) { }
				// A content length of 2 matches the two bytes of "{}".
				ex.sendResponseHeaders(status, 2);
				ex.getResponseBody().write("{}".getBytes());
				ex.close();
			});
			server.start();
			try {
				Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
				closed.countDown();
				// The test passes if nothing throws while the late answer is handled.
				Servers.settle();
			} finally {
				// Counting down again has no further effect when the latch is already open. If the
				// activity steps above threw, it releases the waiting handler so the request is
				// not left blocked.
				closed.countDown();
				server.stop(0);
			}
		}
	}

	@Test
	public void profileClosedWhileThePictureCheckRuns() throws Exception {
		MainActivity main = AppStartTest.start();
		signIn(main);
		SharedPreferences prefs = main.getSharedPreferences(UserActivity.USER_ACCOUNT_PREFS, 0);
		// The check time from the sign-in, compared at the end to show that the update cut short
		// by closing the screen wrote nothing.
		String checked = prefs.getString(PICTURE_CHECKED, null);
		AppStartTest.drawerSelect(main, 6);
		ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		user.get().findViewById(R.id.fl_ud_profile_pic).performClick();
		shadowOf(dialog()).clickOnItem(0);  // Update
		user.pause().stop().destroy();  // Back at once

		boolean[] after = {false};
		new AsyncTask<Void, Void, Void>() {  // tasks run one at a time, so this ends after the check
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				after[0] = true;
			}
		}.execute();
		Servers.until(() -> after[0]);
		assertEquals(checked, prefs.getString(PICTURE_CHECKED, null));  // left for the next visit
	}

	@Test
	public void signInAndOutAnsweredAfterTheScreenClosedStillCount() throws Exception {
		MainActivity main = AppStartTest.start();
		ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class, UserActivity.getFacebookLoginIntent(main)).setup();
		user.get().findViewById(R.id.lb_ud_authButton).performClick();
		closeOnceTheBackendIsAsked(user, "Logging in...");
		// The login still completes after its screen has been destroyed.
		Servers.until(() -> UserSession.getUserUUID(main) != null);

		AppStartTest.drawerSelect(main, 6);
		user = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		user.get().findViewById(R.id.lb_ud_authButton).performClick();  // "Log out"
		closeOnceTheBackendIsAsked(user, "Logging out...");
		// Likewise, the logout clears the uuid and the session cookie with its screen gone.
		Servers.until(() -> UserSession.getUserUUID(main) == null && !UserSession.isValidSessionCookie(main));
	}

	/** Runs the main looper a task at a time until the screen's spinner shows, then closes the screen. */
	private static void closeOnceTheBackendIsAsked(ActivityController<UserActivity> user, String spinner) {
		// Each pass runs a single main-looper task, so the screen is closed at the first moment
		// the spinner with the given message is showing.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
				&& spinner.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())))
			shadowOf(Looper.getMainLooper()).runOneTask();
		user.pause().stop().destroy();
	}
}
