/*
 * Robolectric tests of recording. They start it through the action bar and resort dialog, run the
 * GPSSensorService the app asked for from its queued intent, and feed fixes through the shadow
 * LocationManager. They then check stored fixes, sections, history rows, dialog and notification
 * states, and sections rebuilt by the factories. The test clock is the Joda time source fixed at
 * T0 + t seconds. fixes() moves t, north, east and alt forward, so positions and times add up
 * across calls within a test. restart() clears the singletons by reflection and inits them again
 * over the same database to mimic a new process. A few tests call LocationAnalysis, the section
 * factories, DataSeries or parcelling directly.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.activityrecorder.ActivityRecorder.RecordingState;
import com.telrivik.android.activityrecorder.DataSeries;
import com.telrivik.android.activityrecorder.GPSSensorService;
import com.telrivik.android.activityrecorder.LocationAnalysis;
import com.telrivik.android.activityrecorder.sectionfactories.ActivitySectionFactory;
import com.telrivik.android.activityrecorder.sectionfactories.AscentDescentActivitySectionFactory;
import com.telrivik.android.activityrecorder.sectionfactories.DistanceLapActivitySectionFactory;
import com.telrivik.android.activityrecorder.sectionfactories.SessionSectionFactory;
import com.telrivik.android.activityrecorder.sectionfactories.SkiLiftAndActivitySectionFactory;
import com.telrivik.android.activityrecorder.sectionfactories.TimeLapActivitySectionFactory;
import com.telrivik.android.resortmanager.ResortManager;
import com.telrivik.android.resortmanager.SkiResort;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4-J10: recording from the action bar with fixes from the GPS provider, the stop dialog, the notification, restart, rebuild, factories and replay. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	static final long T0 = 1424000000000L;  // 2015-02-15, as the replay asset

	private Application app;
	private MainActivity activity;
	/**
	 * Null when no service runs; stopDialog and restart destroy it and reset it to null.
	 */
	private ServiceController<GPSSensorService> service;
	/**
	 * Changed only by fixes() (2 s per fix) and by tests that skip ahead; every time-stamp in the
	 * tests is derived from it.
	 */
	private int t;  // seconds since T0
	/**
	 * North and east offsets from the point 46° N, 7° E; fixes() converts them to degrees.
	 */
	private double north, east, alt = 2000;  // metres
	private float accuracy = 5;  // metres
	/**
	 * The last start intent, kept so a test can redeliver it to a new service after restart().
	 */
	private Intent serviceIntent;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		restart();  // fresh recorder singletons: Robolectric keeps statics between tests
	}

	@After
	public void tearDown() {
		// Later code must not see the fixed Joda clock, so it is reset to system time.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** A new process over the same database and preferences: the singletons made again as S2TMApplication.onCreate makes them. */
	private void restart() throws Exception {
		// The old service goes first so it does not keep listening across the simulated restart.
		if (service != null)
			service.destroy();
		service = null;
		for (Class<?> c : new Class<?>[] { ActivityManager.class, ActivityRecorder.class, LocalBroadcastManager.class }) {
			// LocalBroadcastManager keeps its instance in mInstance; the two app singletons use
			// mSingleton.
			Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "mSingleton");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The clock is fixed before init, so anything the restored recorder time-stamps uses test
		// time.
		DateTimeUtils.setCurrentMillisFixed(T0 + t * 1000L);
		ActivityManager.getInstance().init(app);
		ActivityRecorder.getInstance().init(app, new S2TMNotificationBuilder());
		// MainActivity starts after the recorder is ready, so its title reflects the restored
		// state.
		activity = AppStartTest.start();
	}

	private static ActivityRecorder recorder() {
		return ActivityRecorder.getInstance();
	}

	private static ActivityManager store() {
		return ActivityManager.getInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the GPS service as Android would for the start the app asked for. */
	private void serviceStarted() {
		// The intent is also kept in serviceIntent for a later redelivery.
		Intent intent = serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(GPSSensorService.class.getName(), intent.getComponent().getClassName());
		// A running service gets the new intent through the same controller, as Android sends a
		// second start to the existing instance.
		service = service == null ? Robolectric.buildService(GPSSensorService.class, intent).create() : service.withIntent(intent);
		service.startCommand(0, 1);
	}

	/** Record item, then the resort type dialog's item (0 Mountain, 1 Dry Slope). */
	private void startRecording(int resortType) {
		// Fixing the clock here gives the new activity the start time T0 + t.
		DateTimeUtils.setCurrentMillisFixed(T0 + t * 1000L);
		shadowOf(activity).clickMenuItem(R.id.action_trackstate);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(resortType);
		// Idling lets the dialog's choice run and queue the service start.
		idle();
		serviceStarted();
	}

	/** Pause item (stop item when paused), then a button of the stop dialog. */
	private void stopDialog(int button) {
		// While recording, the track-state item pauses; when paused, the stop item opens the
		// dialog.
		shadowOf(activity).clickMenuItem(recorder().mRecordingState == RecordingState.RECORDING ? R.id.action_trackstate : R.id.action_track_stop);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
		if (shadowOf(app).getNextStoppedService() != null) {  // saved or cleared: the service ends
			service.destroy();
			service = null;
		}
	}

	/** n fixes from the GPS provider 2 s apart, each step dNorth, dEast metres across and dAlt metres up. */
	private void fixes(int n, double dNorth, double dEast, double dAlt) {
		for (int i = 0; i < n; i++) {
			// t moves first, so fix n of a test is at 2n seconds. For example, from t = 0,
			// fixes(1, 12, 0, -5) gives t = 2, latitude 46.000108 and altitude 1995.
			t += 2;
			DateTimeUtils.setCurrentMillisFixed(T0 + t * 1000L);
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setTime(T0 + t * 1000L);
			l.setElapsedRealtimeNanos(t * 1000000000L);
			// 0.000009° of latitude is about 1 m; 0.000013° of longitude is about 1 m at 46° N.
			l.setLatitude(46.0 + (north += dNorth) * 0.000009);
			l.setLongitude(7.0 + (east += dEast) * 0.000013);
			l.setAltitude(alt += dAlt);
			l.setAccuracy(accuracy);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the service's notification refresh runs
		}
	}

	private static ActivitySection session(Activity a) {
		ActivitySection session = null;
		// Exactly one SESSION section is allowed; null comes back when there is none.
		for (Object o : store().sectionsForActivity(a))
			if (((ActivitySection) o).mType == ActivitySectionType.SESSION) {
				assertNull("one session", session);
				session = (ActivitySection) o;
			}
		return session;
	}

	private static ContentValues history(long id) {
		// History excludes the recorder's current activity, so a paused or unsaved track gives
		// null here.
		for (Object o : store().historyWithoutActivity(recorder().mActivity))
			if (((ContentValues) o).getAsLong("id") == id)
				return (ContentValues) o;
		return null;
	}

	/** The downhill run of 12 fixes 12 m apart and 5 m lower each 2 s (13 m on the slope, 6.5 m/s): the smoothed track runs from the first fix to midway between the 10th and 11th. */
	private static void assertDownhillRun(ActivitySection s) {
		// 9.5 steps of 13 m (the hypotenuse of 12 across and 5 down) is about 123.5 m; the
		// duration of 19 s is the same 9.5 steps at 2 s each.
		assertEquals(9.5 * 13, s.mDistance, 1.0);
		assertEquals(6.5, s.mVelocityMax, 0.01);
		assertEquals(6.5, s.mVelocity, 0.01);
		assertEquals(19, s.mDuration, 0.1);
		assertEquals(38, s.mEleLoss, 1.0);
		assertEquals(0, s.mEleGain, 0);
	}

	@Test
	public void j4RecordItemRecordsFixesIntoTheSession() {
		startRecording(0);
		assertEquals("Recording", activity.getSupportActionBar().getTitle());
		accuracy = 100;
		// At 100 m accuracy the first fix is held back, so 12 of the 13 fixes are stored.
		fixes(1, 12, 0, -5);  // no accurate fix yet: the service keeps it back
		accuracy = 5;
		fixes(12, 12, 0, -5);

		Activity a = recorder().mActivity;
		assertEquals(12, store().gpsRecordsForActivity(a).size());
		assertDownhillRun(session(a));
		// 6.5 m/s times 2.23693629 is about 14.54 mph.
		assertEquals(6.5 * 2.23693629, store().skiResultsForActivity(a).getAsDouble("max_velocity_mph"), 0.05);
	}

	@Test
	public void j5StopDialogPausesSavesAndClears() {
		startRecording(0);
		fixes(8, 12, 0, -5);
		stopDialog(AlertDialog.BUTTON_NEGATIVE);  // Pause
		Activity kept = recorder().mActivity;
		assertEquals(RecordingState.PAUSED, recorder().mRecordingState);
		assertEquals("Paused", activity.getSupportActionBar().getTitle());
		// A paused track is not yet in history.
		assertNull(history(kept.mID));

		stopDialog(AlertDialog.BUTTON_POSITIVE);  // Save
		assertEquals(RecordingState.STOPPED, recorder().mRecordingState);
		ContentValues row = history(kept.mID);
		// 8 fixes at 2 s each from t = 0 make 16 s.
		assertEquals(16, row.getAsDouble("duration"), 0.01);
		// The row stores the session's metres as miles: metres / 1609.344.
		assertEquals(session(kept).mDistance / 1609.344, row.getAsDouble("distance_mi"), 1e-6);

		startRecording(0);
		fixes(8, 12, 0, -5);
		Activity cleared = recorder().mActivity;
		stopDialog(AlertDialog.BUTTON_NEUTRAL);  // Clear
		assertNull(store().activityWithID(cleared.mID));
		assertEquals(0, store().sectionsForActivity(cleared).size());
		assertEquals(0, store().gpsRecordsForActivity(cleared).size());
		// Clearing the second track must leave the saved first one in place.
		assertNotNull(history(kept.mID));
	}

	@Test
	public void j6NotificationPausesAndResumes() throws Exception {
		startRecording(0);
		fixes(6, 12, 0, -5);
		notificationAction("Pause");
		assertEquals(RecordingState.PAUSED, recorder().mRecordingState);
		// These 2 fixes arrive while paused and must not be stored.
		fixes(2, 12, 0, -5);  // the service no longer listens

		notificationAction("Resume");
		serviceStarted();
		assertEquals(RecordingState.RECORDING, recorder().mRecordingState);
		fixes(4, 12, 0, -5);
		// 6 before the pause plus 4 after the resume make 10.
		assertEquals(10, store().gpsRecordsForActivity(recorder().mActivity).size());
	}

	private void notificationAction(String title) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is found by the builder's ID; its first action reads Pause or Resume
		// according to the state.
		Notification n = shadowOf(nm).getNotification(recorder().mNotificationBuilder.getID());
		assertEquals(title, n.actions[0].title.toString());
		// Sending the action's PendingIntent acts like a tap; the idle lets it run.
		n.actions[0].actionIntent.send();
		idle();
	}

	@Test
	public void j7InterruptedRecordingComesBackPausedAndCarriesOn() throws Exception {
		startRecording(0);
		fixes(8, 12, 0, -5);
		Activity a = recorder().mActivity;
		ActivitySection before = session(a);

		restart();
		assertEquals(RecordingState.PAUSED, recorder().mRecordingState);
		assertEquals(a.mID, recorder().mActivity.mID);
		// The duration restored from the database is 8 fixes × 2 s.
		assertEquals(16, recorder().recordingDuration(), 0.01);
		assertEquals("Paused", activity.getSupportActionBar().getTitle());

		shadowOf(activity).clickMenuItem(R.id.action_trackstate);  // resume
		serviceStarted();
		fixes(8, 12, 0, -5);
		stopDialog(AlertDialog.BUTTON_POSITIVE);
		ActivitySection after = session(a);
		assertEquals(before.mID, after.mID);  // the session carries on; the resumed leg adds what the first gave
		// The second leg repeats the same 8 steps, so the session's distance doubles.
		assertEquals(2 * before.mDistance, after.mDistance, 0.01);
		// 16 s before the restart plus 16 s after.
		assertEquals(32, history(a.mID).getAsDouble("duration"), 0.01);
	}

	@Test
	public void j8SectionsRebuiltFromStoredFixesMatchTheLiveOnes() {
		startRecording(0);
		fixes(8, 12, 0, -5);
		stopDialog(AlertDialog.BUTTON_POSITIVE);
		// A 10-minute gap and 800 m further north keep the second track apart from the first.
		t += 600;
		north += 800;
		startRecording(0);  // a second track, elsewhere
		fixes(12, 10, 6, -4);
		Activity a = recorder().mActivity;
		// Index 11 is the 12th and last fix; its timestamp is in seconds.
		GPSRecord last = store().gpsRecordsForActivity(a).get(11);
		assertEquals(T0 / 1000.0 + t, last.mTimestamp, 1e-6);
		assertEquals(46.0 + north * 0.000009, last.mLatitude, 1e-12);
		assertEquals(7.0 + east * 0.000013, last.mLongitude, 1e-12);
		stopDialog(AlertDialog.BUTTON_POSITIVE);
		ActivitySection live = session(a);

		// Recomputes the sections from the stored fixes and writes them back, so session(a) reads
		// the rebuilt one.
		ActivityRecorder.updateSectionsForActivity(store().activityWithID(a.mID));
		ActivitySection rebuilt = session(a);
		assertEquals(live.mDistance, rebuilt.mDistance, 1e-3);
		assertEquals(live.mDuration, rebuilt.mDuration, 1e-3);
		assertEquals(live.mEleLoss, rebuilt.mEleLoss, 1e-3);
		assertEquals(live.mVelocity, rebuilt.mVelocity, 1e-4);
		assertEquals(live.mVelocityMax, rebuilt.mVelocityMax, 1e-4);
		assertEquals(live.mPauseDuration, rebuilt.mPauseDuration, 1e-3);
	}

	@Test
	public void j9FactoriesStoreLapLiftAscentAndDescentSections() {
		startRecording(1);  // Dry Slope: uphill steps count as distance too
		for (int i = 0; i < 8; i++)
			fixes(4, 10, i % 2 == 0 ? 8 : -8, -6);  // turns down the slope
		// 60 fixes of 6 m north and 4 m up make 120 s of steady climbing.
		fixes(60, 6, 0, 4);  // a lift: steady heading and speed
		Activity a = recorder().mActivity;
		stopDialog(AlertDialog.BUTTON_POSITIVE);

		List<ActivitySectionFactory> factories = Arrays.asList(new SessionSectionFactory(), new TimeLapActivitySectionFactory(60),
				new DistanceLapActivitySectionFactory(200), new AscentDescentActivitySectionFactory(), new SkiLiftAndActivitySectionFactory());
		// Rebuilds the sections with all five factories.
		ActivityRecorder.updateSectionsForActivityWithSectionFactories(a, factories);
		List<ActivitySectionType> types = new ArrayList<ActivitySectionType>();
		double laps = 0;
		for (Object o : store().sectionsForActivity(a)) {
			types.add(((ActivitySection) o).mType);
			if (((ActivitySection) o).mType == ActivitySectionType.LAP_DISTANCE)
				laps += ((ActivitySection) o).mDistance;
		}
		assertEquals(session(a).mDistance, laps, 1e-3);  // the laps add up to the session
		for (ActivitySectionType type : new ActivitySectionType[] { ActivitySectionType.SESSION, ActivitySectionType.LAP_TIME, ActivitySectionType.LAP_DISTANCE,
				ActivitySectionType.DESCENT, ActivitySectionType.ASCENT, ActivitySectionType.TRANSPORT_SKILIFT, ActivitySectionType.ACTIVITY })
			assertTrue(type.toString(), types.contains(type));
	}

	@Test
	public void j10ReplaysTheAssetThroughTheRecorder() throws Exception {
		// Replays the asset at 4 times its pace instead of the GPS.
		recorder().setTest("gps_replay.csv", 4);
		startRecording(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));  // 22 s of fixes at 4 times the pace

		List<GPSRecord> stored = store().gpsRecordsForActivity(recorder().mActivity);
		BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("gps_replay.csv")));
		int i = 0;
		// Each CSV row holds the timestamp, latitude and longitude of one stored fix, in order.
		for (String line; (line = in.readLine()) != null; i++) {
			String[] v = line.split(",");
			assertEquals(Double.valueOf(v[0]), stored.get(i).mTimestamp, 1e-6);
			assertEquals(Double.valueOf(v[1]), stored.get(i).mLatitude, 1e-12);
			assertEquals(Double.valueOf(v[2]), stored.get(i).mLongitude, 1e-12);
		}
		assertEquals(12, stored.size());
		assertDownhillRun(session(recorder().mActivity));
	}

	@Test
	public void accuracyGateHoldsBackOnlyTheFirstFixes() {
		startRecording(0);
		accuracy = 100;
		fixes(2, 12, 0, -5);
		accuracy = 5;
		fixes(3, 12, 0, -5);
		accuracy = 100;
		// 2 held back, 3 stored, then the 2 less accurate fixes also stored: 5 in total.
		fixes(2, 12, 0, -5);  // once a fix was good, the service passes every fix
		assertEquals(5, store().gpsRecordsForActivity(recorder().mActivity).size());
	}

	@Test
	public void restartKeepsPlaceAndDurationDropsFixesWhilePausedAndClears() throws Exception {
		startRecording(1);
		fixes(6, 12, 0, -5);
		Activity a = recorder().mActivity;
		restart();
		// Dry Slope is restored as ARTIFICIAL_SNOW.
		assertEquals(SkiResort.SkiResortType.ARTIFICIAL_SNOW, ((SkiResort) recorder().mPlace).mResortType);
		// 6 fixes × 2 s.
		assertEquals(12, recorder().recordingDuration(), 0.01);
		service = Robolectric.buildService(GPSSensorService.class, serviceIntent).create();  // the system redelivers the service's intent
		// The redelivered intent gets start id 2.
		service.startCommand(0, 2);
		fixes(3, 12, 0, -5);
		// The 3 fixes reach a paused recorder, so the count stays at 6.
		assertEquals(6, store().gpsRecordsForActivity(a).size());  // paused: not stored

		stopDialog(AlertDialog.BUTTON_NEUTRAL);  // Clear, before any resume
		assertEquals(RecordingState.STOPPED, recorder().mRecordingState);
		assertNull(store().activityWithID(a.mID));
		assertEquals(0, store().gpsRecordsForActivity(a).size());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing also removes the recording notification.
		assertNull(shadowOf(nm).getNotification(recorder().mNotificationBuilder.getID()));
	}

	@Test
	public void sectionRulesOnKnownFixes() {
		Activity a = new Activity(app, ActivityType.SKIING, "Untitled Track", null);
		a.mDate = new DateTime(T0);
		ActivitySection mountain = ActivitySection.section(ActivitySectionType.SESSION, null, "Session");
		ActivitySection drySlope = ActivitySection.section(ActivitySectionType.SESSION, null, "Session");
		ActivitySection fast = ActivitySection.section(ActivitySectionType.SESSION, null, "Session");
		LocationAnalysis up = new LocationAnalysis(), quick = new LocationAnalysis();
		List<SkiResort> resorts = ResortManager.getInstance().skiResorts();
		double firstStep = -1;
		for (int i = 0; i < 12; i++) {
			// up: 6 m north and 4 m up every 2 s at the same accuracy. Only fixes the analysis
			// accepts update the sections.
			if (up.processGPSRecordWithActivity(new GPSRecord(T0 / 1000.0 + 2 * i, 46 + i * 6 * 0.000009, 7, 2000 + 4 * i, 5, 0, 0, 0), a, false)) {
				// firstStep holds the distance after the first accepted fix.
				if (firstStep < 0)
					firstStep = up.mDistance;
				// The section update reads recorder().mPlace, so the place is swapped before each
				// call. Index 1 feeds the mountain section and index 0 the dry-slope one.
				recorder().mPlace = resorts.get(1);
				ActivitySectionFactory.updateSectionForActivityUsingLocationAnalysis(mountain, a, up);
				recorder().mPlace = resorts.get(0);
				ActivitySectionFactory.updateSectionForActivityUsingLocationAnalysis(drySlope, a, up);
			}
			// quick: 30 m north every 2 s at a constant altitude.
			if (quick.processGPSRecordWithActivity(new GPSRecord(T0 / 1000.0 + 2 * i, 46 + i * 30 * 0.000009, 7, 2000, 5, 0, 0, 0), a, false))
				ActivitySectionFactory.updateSectionForActivityUsingLocationAnalysis(fast, a, quick);
		}
		// skiing uphill on a mountain is the lift: the climb counts, its distance does not (but for the first step,
		// before a climb is known); on a dry slope it does
		assertEquals(firstStep, mountain.mDistance, 1e-9);
		assertEquals(drySlope.mEleGain, mountain.mEleGain, 0);
		// 12 fixes at 4 m up give at most 44 m raw.
		assertTrue(mountain.mEleGain > 20);
		assertTrue(drySlope.mDistance > 40);
		// 30 m steps: past the analysis' 20 m limit, so no speed and all the time counts as pause
		assertTrue(fast.mDistance > 200);
		assertEquals(0, fast.mVelocityMax, 0);
		assertEquals(fast.mDuration, fast.mPauseDuration, 1e-9);
	}

	@Test
	public void activitySectionAndFixComeBackFromAParcel() {
		startRecording(0);
		fixes(8, 12, 0, -5);
		Activity a = recorder().mActivity;
		// Items are read back in the order they were written.
		Parcel p = Parcel.obtain();
		p.writeParcelable(a, 0);
		p.writeParcelable(session(a), 0);
		p.writeParcelable(store().gpsRecordsForActivity(a).get(7), 0);
		// Reading starts from the front of the parcel.
		p.setDataPosition(0);
		Activity a2 = p.readParcelable(getClass().getClassLoader());
		ActivitySection s = p.readParcelable(getClass().getClassLoader());
		GPSRecord g = p.readParcelable(getClass().getClassLoader());
		assertEquals(a.mID, a2.mID);
		assertEquals(a.mType, a2.mType);
		assertEquals(T0, a2.mDate.getMillis());
		assertEquals(ActivitySectionType.SESSION, s.mType);
		assertEquals(session(a).mEleLoss, s.mEleLoss, 0);
		assertEquals(session(a).mVelocityMax, s.mVelocityMax, 0);
		// The 8th fix's latitude matches the final north offset.
		assertEquals(46.0 + north * 0.000009, g.mLatitude, 1e-12);
	}

	@Test
	public void replayOfAMissingAssetRecordsNothing() {
		recorder().setTest("missing.csv", 4);
		startRecording(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(RecordingState.RECORDING, recorder().mRecordingState);
		// A missing asset leaves the recorder recording with no fixes.
		assertEquals(0, store().gpsRecordsForActivity(recorder().mActivity).size());
	}

	@Test
	public void endedServiceNoLongerListens() throws Exception {
		startRecording(0);
		fixes(2, 12, 0, -5);
		stopDialog(AlertDialog.BUTTON_POSITIVE);  // Save: the service ends
		// mActions is private, so reflection reads the receiver table.
		Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		// No receiver may be left registered for STOP_MONITORING_LOCATIONS once the service has
		// ended.
		assertNull(((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(app))).get(GPSSensorService.STOP_MONITORING_LOCATIONS));
	}

	@Test
	public void liftRunningDueNorthIsFound() {
		startRecording(1);  // Dry Slope: fixes 3 m apart reach the app
		accuracy = 50;  // a less sure fix: each heading is blended with the one before
		for (int i = 0; i < 30; i++)
			fixes(2, 6, i % 2 == 0 ? 0.5 : -0.5, 4);  // swaying either side of north
		Activity a = recorder().mActivity;
		stopDialog(AlertDialog.BUTTON_POSITIVE);
		// Only the lift factory runs, so any TRANSPORT_SKILIFT section comes from it.
		ActivityRecorder.updateSectionsForActivityWithSectionFactories(a, Arrays.<ActivitySectionFactory> asList(new SkiLiftAndActivitySectionFactory()));
		List<ActivitySectionType> types = new ArrayList<ActivitySectionType>();
		for (Object o : store().sectionsForActivity(a))
			types.add(((ActivitySection) o).mType);
		assertTrue(types.toString(), types.contains(ActivitySectionType.TRANSPORT_SKILIFT));
	}

	/** A noisy heading resets the lift windows to the newest reading. */
	@Test
	public void seriesResetKeepsTheNewestValue() {
		// A series that holds 5 values receives 1, 2 and 3.
		DataSeries series = DataSeries.newInstance(5);
		for (int v = 1; v <= 3; v++)
			series.addSeriesDataValue(v);
		// Keeping one value leaves only the newest, 3, so the average is 3.
		series.clearAllValuesLeaving(1);
		assertEquals(1, series.count());
		assertEquals(3, series.average(), 0);
	}

	@Test
	public void distanceLapsAtASteadyPaceTakeEqualTimes() {
		startRecording(0);
		fixes(12, 12, 0, -5);
		Activity a = recorder().mActivity;
		stopDialog(AlertDialog.BUTTON_POSITIVE);
		// Laps of 30 m.
		ActivityRecorder.updateSectionsForActivityWithSectionFactories(a, Arrays.<ActivitySectionFactory> asList(new DistanceLapActivitySectionFactory(30)));
		List<Object> laps = store().sectionsForActivity(a);
		// 123.5 m of run gives at least three laps.
		assertTrue(laps.size() > 2);
		for (Object o : laps.subList(1, laps.size()))  // newest first: the open lap is left out
			assertEquals(30 / 6.5, ((ActivitySection) o).mDuration, 0.05);  // 30 m at 6.5 m/s
	}

	/** Standing still, the fixes creep a centimetre apart; the run that follows counts in full. */
	@Test
	public void standingStillThenARunCountsTheRun() {
		Activity a = new Activity(app, ActivityType.SKIING, "Untitled Track", null);
		a.mDate = new DateTime(T0);
		ActivitySection session = ActivitySection.section(ActivitySectionType.SESSION, null, "Session");
		LocationAnalysis analysis = new LocationAnalysis();
		// The first 12 fixes stay in place and creep east; after that, run counts the steps.
		for (int i = 0; i < 24; i++) {
			int run = Math.max(0, i - 11);  // 12 m north and 5 m down each fix after the 12th
			if (analysis.processGPSRecordWithActivity(new GPSRecord(T0 / 1000.0 + 2 * i, 46.000432 + run * 12 * 0.000009, 7 + Math.min(i, 11) * 0.0000001,
					2000 - run * 5, 5, 0, 0, 0), a, false))
				ActivitySectionFactory.updateSectionForActivityUsingLocationAnalysis(session, a, analysis);
		}
		assertTrue(session.mDistance > 10 * 13);  // 12 steps of 13 m on the slope, less the smoothing's lag
	}

	/** Stored fixes keep the altitude the GPS gave to the centimetre and beyond. */
	@Test
	public void storedFixesKeepTheirAltitude() {
		startRecording(0);
		// After 3 fixes alt is 2000.3 - 15 = 1985.3.
		alt = 2000.3;
		fixes(3, 12, 0, -5);
		List<GPSRecord> stored = store().gpsRecordsForActivity(recorder().mActivity);
		// The last stored fix must keep this altitude within 1e-9, so no rounding may happen on
		// storing.
		assertEquals(alt, stored.get(stored.size() - 1).mAltitude, 1e-9);
	}
}
