/*
 * Drives the app's goal, achievement, moon and Facebook sharing screens through Robolectric. Each
 * test runs with the Joda clock fixed and the local servers started, and both are undone
 * afterwards. The static helpers store state the way the app does: goal() writes the goal and,
 * when given a fundraising target, the JustGiving page details, while track() adds an activity
 * with its session section, so a screen opened afterwards reads them back. UI steps go through
 * click, positive and pickDate, which all idle the main looper so queued handlers run before the
 * next assertion. Sharing tests read posts back from Request.POSTS by index, counting them
 * cumulatively across one test.
 */
package com.telrivik.ski2themoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.model.GraphObject;
import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.clientservices.UserSession;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.telrivik.ski2themoon.moongoal.MoonFragment;
import com.telrivik.ski2themoon.mygoal.CreateGoalActivity;
import com.telrivik.ski2themoon.mygoal.MyGoalFragment;
import com.telrivik.ski2themoon.user.UserActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22, J24-J25, J27-J30, J32-J33: goals, achievements, the moon screen and Facebook sharing. */
@RunWith(RobolectricTestRunner.class)
public class GoalsMoonSharingTest {

	/**
	 * The fixed instant lies inside the goal window that goal() sets, so such a goal reads as
	 * running; tests needing another moment reset the clock themselves.
	 */
	@Before
	public void runningEvent() throws Exception {
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 1, 20, 12, 0, DateTimeZone.UTC).getMillis());
		Servers.start();
	}

	/**
	 * Puts the system clock back so an instant fixed here or by a test does not leak into later
	 * tests.
	 */
	@After
	public void realClock() {
		Servers.stop();
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Runs the tasks due on the paused main looper, so dialogs, toasts and fragment changes exist
	 * before the next check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickDate(int year, int month, int day) {
		// Takes the newest dialog, so the date button must have been clicked just before; the cast
		// fails if another kind of dialog is on top.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so callers pass calendar months and 1 becomes 0 here.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A goal of 10 Jan - 10 Mar 2015 as the goal screen stores it, with a JustGiving page when target > 0. */
	static void goal(int miles, int target, int raised) {
		// Writes to the shared Ski2TheMoon instance; the window covers whole days, from just after
		// the start day's midnight to the last second of the finish day.
		Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
		s2tm.setGoalStartDate(new DateTime(2015, 1, 10, 0, 0, 0, 1, DateTimeZone.UTC));
		s2tm.setGoalFinishDate(new DateTime(2015, 3, 10, 23, 59, 59, DateTimeZone.UTC));
		s2tm.setGoalDistanceTarget(miles);
		s2tm.setGoalCreated(true);
		// A target of 0 leaves no fundraising page, so the goal screen and share menu behave as
		// for a goal without one.
		if (target > 0) {
			Context ctxt = RuntimeEnvironment.getApplication();
			JustGivingUtils.storePageShortName(ctxt, "sam-skier");
			JustGivingUtils.storeFundraisingPageSMSCode(ctxt, "MOON07");
			JustGivingUtils.getJustGivingSharedPreferences(ctxt).edit()
					.putString(JustGivingUtils.FUNDRAISING_PAGE_URI, "http://127.0.0.1:8766/sam-skier").commit();
			s2tm.setFundraisingPageCreated(true);
			s2tm.setGoalFundraisingTarget(target);
			s2tm.setGoalFundraisingProgress(raised);
		}
	}

	/** A saved track, stored as the recorder stores one: the activity, then its session section. */
	static void track(String timestamp, double miles, double verticalFeet) {
		com.telrivik.android.activitymanager.activities.Activity activity =
				new com.telrivik.android.activitymanager.activities.Activity(RuntimeEnvironment.getApplication(), ActivityType.SKIING, "Track", "");
		// The timestamp decides which day the track counts towards and whether it falls inside the
		// goal window.
		activity.setDateTimeFromTimestamp(timestamp);
		ActivityManager.getInstance().addActivity(activity);
		ActivitySection session = ActivitySection.section(ActivitySectionType.SESSION, timestamp, "Session");
		// Miles to metres at 1609.344 per mile, so 10 miles is stored as 16093.44.
		session.mDistance = miles * 1609.344;
		// Feet to metres by dividing by feet per metre, so 800 ft becomes about 243.84; this drop
		// is the only vertical figure set, and the vertical badges follow it.
		session.mEleLoss = verticalFeet / 3.280839895013123;
		ActivityManager.getInstance().addSectionToActivity(session, activity);
	}

	/**
	 * Drawer item 1 opens My Goal only when a goal exists and starts goal creation otherwise, so
	 * callers set up the goal first.
	 */
	static MainActivity myGoal() {
		MainActivity main = AppStartTest.start();
		AppStartTest.drawerSelect(main, 1);
		return main;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a view and lets the main looper run (ButterKnife's click handlers re-enable themselves there). */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Presses OK on the newest AlertDialog, so the step before must have opened the intended one.
	 */
	static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Signs in on the Facebook screen the app opened, and hands its result back to the app. */
	static void signIn(ActivityController<MainActivity> main) throws Exception {
		// The sign-in screen was started for a result; pausing and resuming around receiveResult
		// matches how Android delivers a returning screen, and BackendJobsTest.signIn's return
		// value is passed as the result code.
		ShadowActivity.IntentForResult login = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause();
		shadowOf(main.get()).receiveResult(login.intent, BackendJobsTest.signIn(login.intent), null);
		main.resume();
		idle();
	}

	/** Enters a status in the app's status dialog and shares it, then waits for the posts. */
	static void postStatus(String status, final int posts) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(status);
		positive();
		// posts is the running total in Request.POSTS for this test, not the number this share
		// adds; each share adds two, so successive shares wait for 2, 4 and 6.
		Servers.until(() -> Request.POSTS.size() == posts && "Post successful".equals(ShadowToast.getTextOfLatestToast()));
	}

	static Object posted(int index, String property) {
		// Posts are GraphObjects, and nested properties such as image or data come back as
		// GraphObjects too.
		return Request.POSTS.get(index).asMap().get(property);
	}

	static String characterMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView left = (TextView) dialog.findViewById(R.id.tv_dcl_content);
		// The character dialog puts its text in one of two layouts, so the right-hand view is used
		// when the left one is absent.
		return (left != null ? left : (TextView) dialog.findViewById(R.id.tv_dcr_content)).getText().toString();
	}

	static float alpha(Activity activity, int id) {
		// In the badge tests an earned badge has alpha 1 and one not yet earned has 0.1.
		return activity.findViewById(id).getAlpha();
	}

	@Test
	public void createsAGoalThatMyGoalShows() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppStartTest.drawerSelect(main.get(), 1);
		// Without a goal the drawer starts goal creation with request code 1; that intent is
		// replayed into a separately built CreateGoalActivity.
		ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);

		CreateGoalActivity create = Robolectric.buildActivity(CreateGoalActivity.class, request.intent).setup().get();
		click(create, R.id.btn_cgi_create);  // the incentive screen, then the goal
		((EditText) create.findViewById(R.id.et_cg_distance)).setText("100");
		click(create, R.id.btn_cg_set_start_date);
		pickDate(2015, 1, 20);
		click(create, R.id.btn_cg_set_finish_date);
		pickDate(2015, 3, 10);
		click(create, R.id.btn_cg_create_goal);
		assertTrue(create.isFinishing());
		// The creation screen's RESULT_OK does not reach MainActivity by itself, so it is
		// delivered by hand below.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		main.pause();
		shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
		main.resume();
		idle();
		AppStartTest.visible(main.get(), MyGoalFragment.FRAG_TAG);
		assertEquals("Start: 20 Jan 2015", text(main.get(), R.id.tv_mg_startdate));
		assertEquals("Finish: 10 Mar 2015", text(main.get(), R.id.tv_mg_finishdate));
		// No tracks exist, so progress starts at 0.0 of 100.
		assertEquals("Target Distance: 0.0 / 100 miles", text(main.get(), R.id.tv_mg_targetdistance));
	}

	@Test
	public void myGoalShowsDatesProgressFromHistoryAndCountdown() {
		goal(100, 500, 0);
		track("2015-01-15T09:00:00.000Z", 10, 800);
		track("2015-01-15T14:00:00.000Z", 8.5, 650);
		track("2015-01-16T10:00:00.000Z", 7, 300);
		track("2015-01-05T10:00:00.000Z", 50, 3000);  // before the goal: not counted

		MainActivity main = myGoal();
		AppStartTest.visible(main, MyGoalFragment.FRAG_TAG);
		assertEquals("Start: 10 Jan 2015", text(main, R.id.tv_mg_startdate));
		assertEquals("Finish: 10 Mar 2015", text(main, R.id.tv_mg_finishdate));
		// 10 + 8.5 + 7 = 25.5 miles from the three tracks inside the window; the 50-mile track
		// before the start is left out.
		assertEquals("Target Distance: 25.5 / 100 miles", text(main, R.id.tv_mg_targetdistance));
		// The clock is inside the window and a page exists, so the countdown and prompt speak of
		// fundraising.
		assertEquals("Boost Your Fundraising", text(main, R.id.tv_mg_countdown));
		assertEquals("SHARE YOUR FUNDRAISING PAGE", text(main, R.id.btn_mg_user_prompt));
	}

	@Test
	public void badgesFollowBestDayGoalAndFundraising() {
		goal(100, 500, 130);
		track("2015-01-15T09:00:00.000Z", 10, 800);
		track("2015-01-15T14:00:00.000Z", 8.5, 650);
		track("2015-01-16T10:00:00.000Z", 7, 300);

		MainActivity main = myGoal();
		// best day 18.5 mi of 16/31/62, 1450 ft of 650/1300/2550; 25.5 of 25/50/100 mi; £130 of £125/250/500
		assertEquals("16 31 62", text(main, R.id.tv_mg_maxdist_bronze_value) + " " + text(main, R.id.tv_mg_maxdist_silver_value) + " " + text(main, R.id.tv_mg_maxdist_gold_value));
		// Both earlier tracks fall on one day, so 18.5 miles passes 16 but not 31, and 800 + 650 =
		// 1450 ft lights silver but not gold.
		assertEquals(1f, alpha(main, R.id.iv_mg_maxdist_bronze), 0);
		assertEquals(0.1f, alpha(main, R.id.iv_mg_maxdist_silver), 0);
		assertEquals("650 1300 2550", text(main, R.id.tv_mg_maxvert_bronze_value) + " " + text(main, R.id.tv_mg_maxvert_silver_value) + " " + text(main, R.id.tv_mg_maxvert_gold_value));
		assertEquals(1f, alpha(main, R.id.iv_mg_maxvert_silver), 0);
		assertEquals(0.1f, alpha(main, R.id.iv_mg_maxvert_gold), 0);
		assertEquals(1f, alpha(main, R.id.iv_mg_distcompletion_bronze), 0);
		assertEquals(0.1f, alpha(main, R.id.iv_mg_distcompletion_silver), 0);
		assertEquals("£125", text(main, R.id.tv_mg_funds_bronze_value));
		assertEquals(1f, alpha(main, R.id.iv_mg_funds_bronze), 0);
		assertEquals(0.1f, alpha(main, R.id.iv_mg_funds_silver), 0);
	}

	@Test
	public void textGivingCodeAndVisitPage() {
		goal(100, 500, 0);
		MainActivity main = myGoal();

		click(main, R.id.btn_mg_textgiving);
		ShadowAlertDialog code = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The code shown is the SMS code goal() stored.
		assertEquals("Your text giving code: MOON07", code.getTitle().toString());
		assertTrue(code.getMessage().toString().contains("text \"MOON07 £5\" to 70070"));

		click(main, R.id.btn_mg_visitpage);
		// Visiting the page sends a VIEW intent for the stored page URI rather than opening an app
		// screen.
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1:8766/sam-skier", browse.getDataString());
	}

	@Test
	public void deletingTheGoalGoesBackToTheMoon() {
		goal(100, 500, 0);
		MainActivity main = myGoal();

		click(main, R.id.btn_mg_delete_my_goal);
		positive();  // "Are you sure?"
		// Confirming clears the goal flag and the stored page URL and puts the moon in place of My
		// Goal.
		AppStartTest.visible(main, MoonFragment.FRAG_TAG);
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(MyGoalFragment.FRAG_TAG));
		assertFalse(Ski2TheMoon.getInstance().mGoalCreated);
		assertEquals(null, JustGivingUtils.getFundraisingPageUrlString(main));
		AppStartTest.drawerSelect(main, 1);  // no goal now: goal creation opens
		assertEquals(CreateGoalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharesGoalPageAndAchievementToFacebook() throws Exception {
		goal(100, 500, 130);
		// A single 18.5-mile day earns the bronze day-distance badge tapped below.
		track("2015-01-15T09:00:00.000Z", 18.5, 800);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppStartTest.drawerSelect(main.get(), 1);

		click(main.get(), R.id.iv_mg_maxdist_bronze);  // an achieved badge
		positive();  // "Congratulations": signs in first, then asks for the publish permission
		ShadowActivity.IntentForResult login = shadowOf(main.get()).getNextStartedActivityForResult();
		// Cancelling sign-in drops the badge share; the check after the moon share confirms no
		// status dialog is left for it.
		shadowOf(main.get()).receiveResult(login.intent, Activity.RESULT_CANCELED, null);  // left with Back
		AppStartTest.drawerSelect(main.get(), 0);
		shadowOf(main.get()).clickMenuItem(R.id.action_share);  // the moon's share signs in and asks for the permission
		positive();
		signIn(main);
		postStatus("", 2);
		// The moon share from a page-backed goal screen still posted the event object first.
		assertEquals("skitwothemoon:global_event", posted(0, "type"));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()  // none for the dropped badge
				&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("Enter a status")));
		AppStartTest.drawerSelect(main.get(), 6);  // signs out on the profile
		ActivityController<UserActivity> profile = Robolectric.buildActivity(UserActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		click(profile.get(), R.id.lb_ud_authButton);
		// The wait ends only once the user UUID is null, so the next share must sign in again.
		Servers.until(() -> UserSession.getUserUUID(main.get()) == null);
		profile.pause().stop().destroy();  // Back to the app

		AppStartTest.drawerSelect(main.get(), 1);
		click(main.get(), R.id.iv_mg_maxdist_bronze);
		positive();  // signed out again: this sign-in goes on to the badge
		signIn(main);
		postStatus("", 4);
		// Posts 2 and 3 belong to the badge: the achievement object, then the earn action pointing
		// at it by id.
		assertEquals("Bronze award achieved for skiing 16 miles in one day", posted(2, "title"));
		assertEquals("https://www.example.org/images/achievements/bronze_daydist_16.png", ((GraphObject) posted(2, "image")).asMap().get("url"));
		assertEquals("skitwothemoon:earn", posted(3, "type"));
		assertEquals(posted(2, "id"), posted(3, "achievement"));

		shadowOf(main.get()).clickMenuItem(R.id.action_share);
		positive();  // "Share on Facebook": signed in with permission, so the status comes next
		postStatus("Sponsor me!", 6);
		// The page share adds two more, a total of 6: the fundraising object with the page URI,
		// then the launch action linked to it and carrying the status text.
		assertEquals("skitwothemoon:jg_fundraising", posted(4, "type"));
		assertEquals("http://127.0.0.1:8766/sam-skier", posted(4, "url"));
		assertEquals("skiing", ((GraphObject) posted(4, "data")).asMap().get("activity"));
		assertEquals("skitwothemoon:launch", posted(5, "type"));
		assertEquals(posted(4, "id"), posted(5, "jg_fundraising"));
		assertEquals("Sponsor me!", posted(5, "message"));
	}

	@Test
	public void moonShowsMyMilesFromHistory() {
		track("2015-01-15T09:00:00.000Z", 10, 800);
		track("2015-01-16T09:00:00.000Z", 8.5, 650);

		MainActivity main = AppStartTest.start();
		// 10 + 8.5 = 18.5 miles; the moon counts history with no goal set.
		assertEquals("18.5", text(main, R.id.tv_m_mymiles_value));
	}

	@Test
	public void rocketDemoAndEventInfo() throws Exception {
		MainActivity main = AppStartTest.start();
		// The total only becomes visible after the server replies, even when it is 0, and the
		// spinner is then hidden.
		Servers.until(() -> main.findViewById(R.id.tv_m_total_miles_value).getVisibility() == View.VISIBLE);  // a total of 0 shows too
		assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_m_total_miles).getVisibility());
		final View rocket = main.findViewById(R.id.iv_m_rocket);
		// The rocket's height is its bottom margin, recorded before the demo for comparison.
		final int start = ((RelativeLayout.LayoutParams) rocket.getLayoutParams()).bottomMargin;

		click(main, R.id.iv_m_s2tm_logo);
		// Three seconds of looper time let the demo run; the rocket must climb more than 100 px.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(((RelativeLayout.LayoutParams) rocket.getLayoutParams()).bottomMargin > start + 100);
		click(main, R.id.iv_m_s2tm_logo);  // back to the real total (none uploaded)
		// No totals were uploaded, so the rocket must settle back at its starting margin.
		Servers.until(() -> ((RelativeLayout.LayoutParams) rocket.getLayoutParams()).bottomMargin == start);

		shadowOf(main).clickMenuItem(R.id.action_info);
		assertTrue(characterMessage().contains("Please create a personal goal and help support Snow-Camp"));
	}

	@Test
	public void sharesTheEventFromTheMoonScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

		// With no goal the share covers the event: a global_event object, then a support action
		// linked to it by id.
		shadowOf(main.get()).clickMenuItem(R.id.action_share);
		positive();
		signIn(main);
		postStatus("", 2);
		assertEquals("skitwothemoon:global_event", posted(0, "type"));
		assertEquals("skitwothemoon:support", posted(1, "type"));
		assertEquals(posted(0, "id"), posted(1, "global_event"));
	}

	// The rules these jobs rest on
	// ============================

	@Test
	public void achievementStagesScaleWithTheGoalAndOnlyRise() {
		goal(100, 0, 0);  // 60 days
		Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
		// 100 miles over 60 days gives day stages 16, 31 and 62, and goal stages of a quarter, a
		// half and the whole target.
		assertEquals(Arrays.asList(16f, 31f, 62f), s2tm.dayDistanceAchievements());  // 100/60 + 60 days a day
		assertEquals(Arrays.asList(650f, 1300f, 2550f), s2tm.dayVerticalAchievements());
		assertEquals(Arrays.asList(25f, 50f, 100f), s2tm.goalDistanceAchievements());
		s2tm.setGoalDistanceTarget(1);
		// For a 1-mile target the goal stages still rise, 1, 2 and 3, and the day stages become 1,
		// 2 and 4.
		assertEquals(Arrays.asList(1f, 2f, 3f), s2tm.goalDistanceAchievements());  // kept apart for tiny goals
		assertEquals(Arrays.asList(1f, 2f, 4f), s2tm.dayDistanceAchievements());  // at least 4 miles a day

		List<Float> funds = Arrays.asList(125f, 250f, 500f);
		// isNewAchievement gives the highest stage newly passed: 100 to 150 passes 125, so BRONZE;
		// 150 to 520 with BRONZE held passes 250 and 500, so GOLD at once; no change, or nothing
		// above GOLD, gives NONE.
		assertEquals(Achievements.AchievementAward.BRONZE, Ski2TheMoon.isNewAchievement(150, 100, Achievements.AchievementAward.NONE, funds));
		assertEquals(Achievements.AchievementAward.GOLD, Ski2TheMoon.isNewAchievement(520, 150, Achievements.AchievementAward.BRONZE, funds));
		assertEquals(Achievements.AchievementAward.NONE, Ski2TheMoon.isNewAchievement(150, 150, Achievements.AchievementAward.NONE, funds));
		assertEquals(Achievements.AchievementAward.NONE, Ski2TheMoon.isNewAchievement(900, 520, Achievements.AchievementAward.GOLD, funds));
	}

	@Test
	public void countdownFollowsTheGoalDates() {
		goal(100, 500, 0);  // 10 Jan - 10 Mar 2015
		MainActivity main = myGoal();
		// Four and a half days before the start reads 4 days, five and a half before the finish
		// reads 5, half a day before it reads 1, and after it the prompt changes.
		String[][] expected = {
				{"2014-12-20T12:00Z", "Your challenge starts on 10 Jan 2015", "SHARE YOUR FUNDRAISING PAGE"},
				{"2015-01-05T12:00Z", "Your challenge starts in 4 days", "SHARE YOUR FUNDRAISING PAGE"},
				{"2015-03-05T12:00Z", "5 days to complete your challenge", "SHARE YOUR FUNDRAISING PAGE"},
				{"2015-03-10T12:00Z", "1 day to complete your challenge", "SHARE YOUR FUNDRAISING PAGE"},
				{"2015-03-11T12:00Z", "Your goal is finished", "Why not make another?"}};
		for (String[] at : expected) {
			DateTimeUtils.setCurrentMillisFixed(new DateTime(at[0]).getMillis());
			// Leaving and re-entering My Goal makes it read the clock just set.
			AppStartTest.drawerSelect(main, 0);
			AppStartTest.drawerSelect(main, 1);
			assertEquals(at[1], text(main, R.id.tv_mg_countdown));
			assertEquals(at[2], text(main, R.id.btn_mg_user_prompt));
		}
		// On a finished goal the prompt leads to the delete confirmation instead of page sharing.
		click(main, R.id.btn_mg_user_prompt);  // a finished goal offers to delete it
		assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void goalDatesAndDistanceAreCheckedBeforeTheGoalIsKept() {
		// The clock moves to before the event launches, so today is the earliest start the date
		// checks accept.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2014, 12, 1, 12, 0, DateTimeZone.UTC).getMillis());
		MainActivity main = AppStartTest.start();
		AppStartTest.drawerSelect(main, 1);
		CreateGoalActivity create = Robolectric.buildActivity(CreateGoalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(create, R.id.btn_cgi_create);

		// Creating with no distance is refused first, by toast.
		click(create, R.id.btn_cg_create_goal);
		assertEquals("You must enter a target distance", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_cg_distance)).setText("50");
		click(create, R.id.btn_cg_set_start_date);
		pickDate(2014, 11, 30);  // before today
		assertEquals("You must choose a date on or after 1/12/2014", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissing the message brings the date picker back, which the next pickDate uses.
		positive();  // "Try again"
		pickDate(2014, 12, 10);
		click(create, R.id.btn_cg_set_finish_date);
		pickDate(2014, 12, 5);  // before the start
		// The finish's earliest allowed date is the chosen start, not today.
		assertEquals("You must choose a date on or after 10/12/2014", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		positive();
		pickDate(2015, 1, 10);
		assertEquals("10/12/2014 - 10/01/2015", text(create, R.id.tv_cg_start_date) + " - " + text(create, R.id.tv_cg_finish_date));

		click(create, R.id.btn_cg_create_goal);  // the event starts on 20 Dec 2014
		// The dates pass the picker checks, but a goal starting before the event launches is
		// refused by toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The Ski 2 The Moon event launches on 20 Dec 2014."));
		click(create, R.id.btn_cg_set_start_date);
		pickDate(2015, 1, 20);  // after the finish: the finish is cleared
		// Moving the start past the finish empties the finish, so creating then fails on the
		// missing finish date.
		assertEquals("", text(create, R.id.tv_cg_finish_date));
		click(create, R.id.btn_cg_create_goal);
		assertEquals("You must specify a finish date", ShadowToast.getTextOfLatestToast());
		// None of the refusals finished the screen or stored a goal.
		assertFalse(create.isFinishing());
		assertFalse(Ski2TheMoon.getInstance().mGoalCreated);
	}

	@Test
	public void refusedPostsShowTheErrorAndAMissingPermissionIsAskedAgain() throws Exception {
		// Without a page, sharing from My Goal posts the goal itself.
		goal(100, 0, 0);  // a goal without a page shares the goal
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppStartTest.drawerSelect(main.get(), 1);
		shadowOf(main.get()).clickMenuItem(R.id.action_share);
		positive();
		signIn(main);

		// POST_ERROR makes the next posts fail with that category; a server error yields a
		// try-later message.
		Request.POST_ERROR = FacebookRequestError.Category.SERVER;
		positive();  // the status
		Servers.until(() -> "Facebook is busy at the moment. Please try again later.".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		positive();

		Request.POST_ERROR = FacebookRequestError.Category.PERMISSION;
		shadowOf(main.get()).clickMenuItem(R.id.action_share);
		positive();
		positive();
		Servers.until(() -> "Ski 2 The Moon needs permission to post to Facebook for you.".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Cleared before the positive press so the retried posts succeed.
		Request.POST_ERROR = null;
		positive();  // asks for the permission again, then for the status
		// The refused attempts left nothing in Request.POSTS, so the goal object and its linked
		// action are posts 0 and 1.
		postStatus("", 2);
		assertEquals("skitwothemoon:goal", posted(0, "type"));
		assertEquals(posted(0, "id"), posted(1, "goal"));
	}

	@Test
	public void launchCountdownCountsEveryDayToLaunch() {
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2014, 11, 10, 12, 0, DateTimeZone.UTC).getMillis());
		MainActivity main = AppStartTest.start();
		// At noon, 39 and a half days before launch, the countdown shows days, hours, minutes and
		// seconds as 39 : 12 : 00 : 00.
		assertEquals("39 : 12 : 00 : 00", text(main, R.id.tv_m_launch_countdown));  // launch 20 Dec 2014
	}

	@Test
	public void aGoalDistanceInPartMilesIsRefused() {
		MainActivity main = AppStartTest.start();
		AppStartTest.drawerSelect(main, 1);
		CreateGoalActivity create = Robolectric.buildActivity(CreateGoalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(create, R.id.btn_cgi_create);
		((EditText) create.findViewById(R.id.et_cg_distance)).setText("12.5");
		click(create, R.id.btn_cg_create_goal);
		assertEquals("You must enter the target distance in whole miles", ShadowToast.getTextOfLatestToast());
	}
}
