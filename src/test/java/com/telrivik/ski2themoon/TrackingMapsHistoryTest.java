/*
 * Drives the app under Robolectric through its tracking screen, map module and history screens.
 * Before each test, newProcess empties the app's static singletons by reflection and runs the
 * application's onCreate again, so every test begins from a fresh app state. The helpers are meant
 * to be called in order: open tracking, record (which starts the GPS service), feed locations,
 * save, then open history. Each feed step moves the main looper clock forward, so the recorder
 * sees timed samples. A loopback HttpServer serves tiles to a CustomTileProvider; tearDown stops
 * it and restores the Play services status that one test changes.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.sun.net.httpserver.HttpServer;
import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.activityrecorder.GPSSensorService;
import com.telrivik.mappingmodule.MapFragment;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.MapTileProvider;
import com.telrivik.mappingmodule.plugins.Plugin;
import com.telrivik.mappingmodule.plugins.PluginDrawerFragment;
import com.telrivik.mappingmodule.plugins.PluginIcon;
import com.telrivik.mappingmodule.providers.CustomTileProvider;
import com.telrivik.mappingmodule.providers.Provider;
import com.telrivik.mappingmodule.providers.tilestorage.DBMappingStoreHandler;
import com.telrivik.mappingmodule.providers.tilestorage.MappingStoreDBHelper;
import com.telrivik.mappingmodule.providers.tilestorage.MappingStoreHandler;
import com.telrivik.ski2themoon.history.HistoryActivity;
import com.telrivik.ski2themoon.history.HistoryDisplayFragment;
import com.telrivik.ski2themoon.history.HistoryItemListFragment;
import com.telrivik.ski2themoon.mygoal.CreateGoalActivity;
import com.telrivik.ski2themoon.tracking.TrackingFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11-J20: the tracking screen and its map, the map module, and the history screens. */
@RunWith(RobolectricTestRunner.class)
public class TrackingMapsHistoryTest {

	/**
	 * Body the tile server sends back. Tests compare getTile data with it byte for byte, and
	 * compare cached file lengths (11 bytes) with its length, so its contents only need to stay
	 * fixed.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };

	/**
	 * Robolectric's application, set afresh in newProcess before the singletons are rebuilt.
	 */
	private Context app;
	/**
	 * Server for the current test, or null. tileServer(byte[]) overwrites it, so only the last one
	 * started is stopped in tearDown.
	 */
	private HttpServer tileServer;

	/** Robolectric keeps statics between tests: the app's singletons are made again, as in a new process. */
	@Before
	public void newProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each named static is set to null so the next getInstance builds a new object. The
		// clearing must come before onCreate, or onCreate would set up objects that are then
		// thrown away.
		clear(ActivityManager.class, "mSingleton");
		clear(ActivityRecorder.class, "mSingleton");
		clear(LocalBroadcastManager.class, "mInstance");
		clear(MapManager.class, "singleton");
		clear(MappingStoreDBHelper.class, "singleton");
		clear(DBMappingStoreHandler.class, "singleton");
		((S2TMApplication) app).onCreate();
	}

	/**
	 * Works only for static fields, because set(null, null) has no instance. A wrong name throws
	 * NoSuchFieldException, which fails setup rather than leaving stale state behind.
	 */
	static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void tearDown() {
		// Statics outlive a test, so a status set to SERVICE_MISSING would otherwise reach later
		// tests.
		GooglePlayServicesUtil.setStatus(ConnectionResult.SUCCESS);
		// Null when the test never asked for a tile server. stop(0) closes it at once.
		if (tileServer != null)
			tileServer.stop(0);
	}

	static void idle() {
		// Runs every main-looper task that is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity tracking() {
		MainActivity activity = AppStartTest.start();
		// Row 2 of the drawer is the one every test here uses to reach the tracking screen.
		AppStartTest.drawerSelect(activity, 2);
		return activity;
	}

	static TrackingFragment trackingFragment(MainActivity activity) {
		// Null if the fragment is not added, which would fail later with a NullPointerException
		// rather than a clear assertion.
		return (TrackingFragment) activity.getSupportFragmentManager().findFragmentByTag(TrackingFragment.FRAG_TAG);
	}

	static MapFragment mapFragment(Fragment host) {
		// Works for any host with mf_td_map in its child fragments: both the tracking fragment and
		// the history detail fragment are passed here.
		return (MapFragment) host.getChildFragmentManager().findFragmentById(R.id.mf_td_map);
	}

	static GoogleMap map(Fragment host) {
		// Can return null when the MapView's map is not ready, the case
		// trackingOpensWhileTheMapIsNotReadyYet forces.
		return ((MapView) mapFragment(host).getView().findViewById(com.telrivik.mappingmodule.R.id.map_view)).getMap();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Presses record, picks Mountain and runs the GPS service the recorder started. */
	void record(MainActivity activity) {
		// The record item opens a list dialog, and item 0 is the choice later shown as "Mountain"
		// in tv_td_resort.
		shadowOf(activity).clickMenuItem(R.id.action_trackstate);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Robolectric only records started services. This pops the intent the recorder started and
		// runs the service's create and startCommand with it, so its location listening is live
		// before any location is fed in.
		Robolectric.buildService(GPSSensorService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** GPS fixes down a slope, ten seconds and about 110 m apart; the last one has just come in. */
	void fixes(int count) {
		// Location number i has latitude 45.0 + i × 0.001 and altitude 2000 − 20i. Six of them run
		// from 45.000 to 45.005 and from 2000 m down to 1900 m.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < count; i++) {
			// The looper clock moves forward 10 s before each location, so uptime, the time stamp
			// and the elapsed nanos all grow by 10 s per sample.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(45.0 + i * 0.001);
			l.setLongitude(6.0);
			l.setAltitude(2000 - i * 20);
			l.setAccuracy(5);
			// A fixed base plus uptime, so the stamps rise by 10000 ms from one location to the
			// next.
			l.setTime(1420000000000L + SystemClock.uptimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			// Lets the listener's posted work run, so the screen and the database reflect this
			// location before the next one arrives.
			idle();
		}
	}

	/** Records a track of six fixes from the moon screen and saves it. */
	Activity savedTrack(MainActivity activity) {
		record(activity);
		fixes(6);
		// Read before save, so the caller holds the recorded activity and can look up its results
		// and date.
		Activity track = ActivityRecorder.getInstance().mActivity;
		ActivityRecorder.getInstance().save();
		idle();
		return track;
	}

	/** Types a name into the open rename dialog and presses Done. */
	static void rename(String name) {
		// The latest dialog is the one the edit-name button just opened. Its view is expected to
		// be the EditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted by the Done handler, so the name is stored and shown before the test
		// reads it.
		idle();
	}

	/** Opens the first row of the history list the way a tap does. */
	static HistoryActivity openFirstHistoryRow(MainActivity activity) {
		// Row 3 of the drawer shows the history list. Its first child is the most recently saved
		// track in every test that uses this helper.
		AppStartTest.drawerSelect(activity, 3);
		ListView list = ((HistoryItemListFragment) AppStartTest.visible(activity, HistoryItemListFragment.FRAG_TAG)).getListView();
		// Passes the adapter's id for position 0, as a real tap would, so the list's click handler
		// receives the same id.
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
		// The popped intent is handed to the new HistoryActivity, so it gets the extras naming the
		// track. setup runs it up to resumed.
		return Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
	}

	static HistoryDisplayFragment detail(HistoryActivity history) {
		return (HistoryDisplayFragment) history.getSupportFragmentManager().findFragmentByTag(HistoryDisplayFragment.FRAG_TAG);
	}

	/** A tile server on loopback answering every path with PNG, or 404 when png is null. */
	int tileServer(final byte[] png) throws Exception {
		// Port 0 lets the system choose a free port, and that port is returned below.
		tileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tileServer.createContext("/", ex -> {
			// A length of -1 tells HttpServer there is no body, so a 404 is sent with nothing
			// after it.
			ex.sendResponseHeaders(png != null ? 200 : 404, png != null ? png.length : -1);
			if (png != null)
				ex.getResponseBody().write(png);
			ex.close();
		});
		tileServer.start();
		return tileServer.getAddress().getPort();
	}

	/** A caller's tile source: CustomTileProvider over a URL provider on the loopback server. */
	static CustomTileProvider pisteTiles(Context ctxt, final int port) {
		// The name "piste" is also the provider key used in store lookups and in the
		// map_tiles/piste/z/x/y.png cache paths that the tests check.
		return new CustomTileProvider("piste", ctxt, new MapTileProvider("piste", 256, 256) {
			@Override
			public URL getTileUrl(int x, int y, int z) {
				try {
					// For example, tile x 2048, y 1360, zoom 12 becomes /12/2048/1360.png on the
					// chosen loopback port.
					return new URL("http://127.0.0.1:" + port + "/" + z + "/" + x + "/" + y + ".png");
				} catch (java.net.MalformedURLException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** A caller's user-togglable layer that draws one line while active. */
	static class PisteLayer extends Plugin {
		PisteLayer(Context ctxt) {
			super(ctxt, new PluginIcon(R.drawable.mm_ic_map_google_map_terrain, R.drawable.mm_ic_map_google_maps_standard), true, false, "test.pistelayer");
		}

		@Override
		public void setActive(boolean active, Context ctxt, GoogleMap map) {
			// super runs first so the base class records the new state. Activation then adds one
			// empty polyline, which pluginDrawerTogglesARegisteredLayer counts as 1 and then,
			// after deactivation, as 0.
			super.setActive(active, ctxt, map);
			if (active)
				addPolyline(new PolylineOptions());
		}

		/**
		 * The layer listens for nothing, so there is nothing to register or remove.
		 */
		@Override
		public void registerReceivers() {
		}

		@Override
		public void removeReceivers() {
		}
	}

	@Test
	public void trackingScreenShowsLiveFigures() {
		MainActivity activity = tracking();
		record(activity);
		fixes(6);

		// The figures follow the recorder's results as each fix lands, not only on the next tick
		ContentValues results = ActivityManager.getInstance().skiResultsForActivity(ActivityRecorder.getInstance().mActivity);
		TrackingFragment tracking = trackingFragment(activity);
		assertTrue(results.getAsFloat("distance_mi") > 0);
		// String.format uses the default locale, as the screen's text is expected to.
		assertEquals(String.format("%.2f miles", results.getAsFloat("distance_mi")), text(tracking, R.id.tv_td_distance_value));
		assertEquals(String.format("%.0f ft", results.getAsFloat("vertical_ft")), text(tracking, R.id.tv_td_vertical_value));
		assertEquals("Mountain", text(tracking, R.id.tv_td_resort));
	}

	@Test
	public void renamesTheCurrentAndAPastTrack() {
		MainActivity activity = tracking();
		record(activity);
		TrackingFragment tracking = trackingFragment(activity);
		tracking.getView().findViewById(R.id.ib_td_edit_name).performClick();
		rename("Morning laps");
		// The id read during recording must still name the same record after save, since the
		// past-track rename below looks it up again.
		long id = ActivityRecorder.getInstance().mActivity.mID;
		assertEquals("Morning laps", ActivityManager.getInstance().activityWithID(id).mName);
		assertEquals("Morning laps", text(tracking, R.id.tv_td_name));
		fixes(6);
		ActivityRecorder.getInstance().save();
		idle();

		// The only saved track is this one, so row 0 is the track just renamed.
		HistoryDisplayFragment detail = detail(openFirstHistoryRow(activity));
		detail.getView().findViewById(R.id.ib_td_edit_name).performClick();
		rename("Black run");
		assertEquals("Black run", ActivityManager.getInstance().activityWithID(id).mName);
		assertEquals("Black run", text(detail, R.id.tv_td_name));
	}

	@Test
	public void goalBannerStartsGoalCreation() {
		MainActivity activity = tracking();
		Fragment tracking = trackingFragment(activity);
		// Text the banner shows when no goal exists. Pressing its button must start goal creation.
		assertEquals("You haven't created a personal goal", text(tracking, R.id.tv_td_goal_title));

		tracking.getView().findViewById(R.id.btn_td_goal).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateGoalActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void liveTrackIsDrawnOnTheTrackingMap() {
		MainActivity activity = tracking();
		record(activity);
		fixes(4);

		GoogleMap map = map(trackingFragment(activity));
		// Four locations give one polyline of four points and a single marker at the first
		// location, latitude 45.0.
		assertEquals(1, map.getPolylines().size());
		assertEquals(4, map.getPolylines().get(0).getPoints().size());
		assertEquals(1, map.getMarkers().size());
		assertEquals(45.0, map.getMarkers().get(0).getPosition().latitude, 1e-9);

		ActivityRecorder.getInstance().save();  // a saved track leaves the live map
		idle();
		assertTrue(map.getPolylines().isEmpty() && map.getMarkers().isEmpty());
	}

	@Test
	public void liveTrackComesBackAfterAPastTrackWasOpened() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Saved from the first screen, before the tracking map is ever shown, so history has one
		// row to open.
		savedTrack(activity);
		AppStartTest.drawerSelect(activity, 2);
		record(activity);
		fixes(2);

		openFirstHistoryRow(activity);  // its map takes the shared plugins
		controller.pause().resume();  // back from the past track
		AppStartTest.drawerSelect(activity, 2);
		// Two points before and two after make four. A count of 2 would mean the live track was
		// not redrawn in full after the history map had the shared plugins.
		fixes(2);
		GoogleMap map = map(trackingFragment(activity));
		assertEquals(1, map.getPolylines().size());
		assertEquals(4, map.getPolylines().get(0).getPoints().size());
	}

	@Test
	public void liveTrackIsDrawnOnceAfterTheAppIsOpenedAgain() {
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		AppStartTest.drawerSelect(closed.get(), 2);
		record(closed.get());
		fixes(3);
		// Destroys only the activity; the recorder and its service keep running with three stored
		// points.
		closed.pause().stop().destroy();  // Back, while the recording goes on

		MainActivity activity = AppStartTest.start();
		AppStartTest.drawerSelect(activity, 2);
		fixes(3);
		GoogleMap map = map(trackingFragment(activity));
		assertEquals(1, map.getPolylines().size());
		List<GPSRecord> stored = ActivityManager.getInstance().gpsRecordsForActivity(ActivityRecorder.getInstance().mActivity);
		List<LatLng> drawn = map.getPolylines().get(0).getPoints();
		// Three points before and three after the reopen are stored. Drawing the same six, in the
		// same order, shows the restored points were not added twice.
		assertEquals(6, stored.size());
		assertEquals(stored.size(), drawn.size());
		for (int i = 0; i < drawn.size(); i++)
			assertEquals(stored.get(i).mLatitude, drawn.get(i).latitude, 1e-9);
	}

	@Test
	public void mapTypeDialogSwitchesAndRemembersTheProvider() {
		MainActivity activity = tracking();
		Fragment tracking = trackingFragment(activity);
		mapFragment(tracking).getView().findViewById(com.telrivik.mappingmodule.R.id.mf_btn_provider_selection).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists four providers, with Satellite at index 1.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		assertEquals("Satellite", ((Provider) dialog.getListView().getAdapter().getItem(1)).getName());
		shadowOf(dialog).clickOnItem(1);
		// A second tracking() call builds a new activity, so the type below must come from the
		// remembered choice rather than from the map just changed.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(tracking).getMapType());

		// The map opens with the chosen type next time
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(trackingFragment(tracking())).getMapType());
	}

	@Test
	public void availabilityPanelShowsWhenPlayServicesAreMissing() {
		// Reset in tearDown, since the status is static and would otherwise reach later tests.
		GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_MISSING);
		View map = mapFragment(trackingFragment(tracking())).getView();

		assertEquals(View.VISIBLE, map.findViewById(com.telrivik.mappingmodule.R.id.ll_mf_gmerror).getVisibility());
		assertEquals(View.GONE, map.findViewById(com.telrivik.mappingmodule.R.id.mf_btn_provider_selection).getVisibility());
		assertEquals("Install/Update Google Play Services", ((TextView) map.findViewById(com.telrivik.mappingmodule.R.id.btn_mf_gmaction)).getText());
	}

	@Test
	public void pluginDrawerTogglesARegisteredLayer() {
		PisteLayer layer = new PisteLayer(app);
		// Registered before the tracking screen is built, so the drawer lists the layer as the
		// first child of group_one.
		MapManager.getInstance().getPluginHandler().addGroupOneTogglablePlugin(layer);
		Fragment tracking = trackingFragment(tracking());
		PluginDrawerFragment drawer = (PluginDrawerFragment) mapFragment(tracking).getChildFragmentManager().findFragmentByTag(PluginDrawerFragment.FRAG_TAG);
		View button = ((ViewGroup) drawer.getView().findViewById(com.telrivik.mappingmodule.R.id.group_one)).getChildAt(0);

		button.performClick();
		idle();
		assertTrue(layer.isEnabled() && layer.isActive() && button.isSelected());
		assertEquals(1, map(tracking).getPolylines().size());

		button.performClick();
		idle();
		assertFalse(layer.isEnabled() || layer.isActive() || button.isSelected());
		assertEquals(0, map(tracking).getPolylines().size());
	}

	@Test
	public void tileCacheAndFavouriteAreasServeTilesOffline() throws Exception {
		AppStartTest.start();
		MappingStoreHandler store = DBMappingStoreHandler.getInstance(app);
		// The store handler is set before caching is turned on.
		// tileDownloadFailuresGiveNoTileAndCacheNothing shows that turning it on without a handler
		// is refused.
		MapManager.getInstance().setMappingStoreHandler(store);
		MapManager.getInstance().setTileCachingEnabled(true);
		MapManager.getInstance().setFavouriteMapsEnabled(true);
		CustomTileProvider tiles = pisteTiles(app, tileServer(PNG));
		ContentValues favourite = new ContentValues();
		favourite.put("name", "Val Thorens");
		favourite.put("size", 1);
		ContentValues favouriteTile = new ContentValues();
		// Marks x 2049, y 1360, zoom 12 as part of the favourite. Its size of 11 matches the PNG
		// length.
		for (String[] kv : new String[][] { { "provider", "piste" }, { "z", "12" }, { "x", "2049" }, { "y", "1360" }, { "size", "11" } })
			favouriteTile.put(kv[0], kv[1]);
		store.newFavourite(favourite, Arrays.asList(favouriteTile));

		// First sight: downloaded, then kept under map_tiles/ (cache dir, or files dir for a favourite area)
		assertArrayEquals(PNG, tiles.getTile(2048, 1360, 12).data);
		assertArrayEquals(PNG, tiles.getTile(2049, 1360, 12).data);
		final File cached = new File(app.getCacheDir(), "map_tiles/piste/12/2048/1360.png");
		final File saved = new File(app.getExternalFilesDir(null), "map_tiles/piste/12/2049/1360.png");
		// The files are written in the background, so this polls the looper for up to ten seconds.
		// The favourite tile goes to the files directory and is not counted as cached.
		Servers.until(() -> cached.length() == PNG.length && saved.length() == PNG.length && store.isTileCached("piste", 12, 2048, 1360));
		assertFalse(store.isTileCached("piste", 12, 2049, 1360));

		// With the server gone, both tiles must still come from the files on disk.
		tileServer.stop(0);
		assertArrayEquals(PNG, tiles.getTile(2048, 1360, 12).data);
		assertArrayEquals(PNG, tiles.getTile(2049, 1360, 12).data);
		assertEquals("Val Thorens", store.getFavourites().get(0).getAsString("name"));
		// removeFavourite returns the favourite's tile records, here the one with x 2049.
		// Afterwards getFavourites gives null, not an empty list.
		assertEquals(Long.valueOf(2049), store.removeFavourite(store.getFavourites().get(0)).get(0).getAsLong("x"));
		assertNull(store.getFavourites());
	}

	@Test
	public void pastTrackIsDrawnOnTheHistoryMap() throws Exception {
		MainActivity activity = AppStartTest.start();
		savedTrack(activity);

		// Opened without the tracking map ever shown: the live track plugin was never active
		final GoogleMap map = map(detail(openFirstHistoryRow(activity)));
		// The history map draws its track in the background, so this polls until the line appears.
		Servers.until(() -> map.getPolylines().size() == 1);
		assertEquals(6, map.getPolylines().get(0).getPoints().size());
		// Two markers, for the start and the end. The end is the sixth location, i = 5, at
		// latitude 45.005.
		assertEquals(2, map.getMarkers().size());
		assertEquals(45.005, map.getMarkers().get(1).getPosition().latitude, 1e-9);
	}

	@Test
	public void historyListsTheSavedTracks() {
		MainActivity activity = AppStartTest.start();
		Activity track = savedTrack(activity);

		AppStartTest.drawerSelect(activity, 3);
		ListView list = ((HistoryItemListFragment) AppStartTest.visible(activity, HistoryItemListFragment.FRAG_TAG)).getListView();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// A track that was never renamed shows "Untitled Track". Distance here uses one decimal,
		// not the two used on the tracking screen.
		assertEquals("Untitled Track", ((TextView) row.findViewById(R.id.tv_hc_title)).getText());
		ContentValues results = ActivityManager.getInstance().skiResultsForActivity(track);
		assertEquals(String.format("%.1f mi", results.getAsFloat("distance_mi")), ((TextView) row.findViewById(R.id.tv_hc_distance)).getText());
		assertEquals(track.mDate.toString("dd MMM yy"), ((TextView) row.findViewById(R.id.tv_hc_date)).getText());
		// Checks which drawable resource the row's activity icon was created from.
		assertEquals(R.drawable.tortoise_history_action, shadowOf(((ImageView) row.findViewById(R.id.iv_hc_activity)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingAPastTrackOpensItsDetail() {
		MainActivity activity = AppStartTest.start();
		Activity track = savedTrack(activity);

		HistoryActivity history = openFirstHistoryRow(activity);
		HistoryDisplayFragment detail = detail(history);
		ContentValues results = ActivityManager.getInstance().skiResultsForActivity(track);
		assertEquals("Untitled Track", text(detail, R.id.tv_td_name));
		assertEquals(track.mDate.toString("HH:mm dd MMM yyyy"), text(detail, R.id.tv_td_start_value));
		assertEquals(String.format("%.2f miles", results.getAsFloat("distance_mi")), text(detail, R.id.tv_td_distance_value));
		// The activity's edit and share items are there, hidden by the detail screen
		RoboMenu menu = new RoboMenu(history);
		history.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertFalse(menu.findItem(R.id.action_edit).isVisible());
		assertFalse(menu.findItem(R.id.action_share).isVisible());
	}

	@Test
	public void tileDownloadFailuresGiveNoTileAndCacheNothing() throws Exception {
		MappingStoreHandler store = DBMappingStoreHandler.getInstance(app);
		// Caching is refused here because no store handler is set yet. The handler is set on the
		// next lines.
		MapManager.getInstance().setTileCachingEnabled(true);  // refused: no store handler yet
		assertFalse(MapManager.getInstance().isTileCachingEnabled());
		MapManager.getInstance().setMappingStoreHandler(store);
		CustomTileProvider tiles = pisteTiles(app, tileServer(null));

		assertSame(TileProvider.NO_TILE, tiles.getTile(1, 1, 3));  // the server answers 404
		// The tile server is replaced with one that would answer PNG. NO_TILE then shows that no
		// request was made while offline.
		Servers.offline();
		tileServer.stop(0);
		tileServer(PNG);
		assertSame(TileProvider.NO_TILE, tiles.getTile(1, 1, 3));  // offline: not even asked
		// Gives any background write a second to run before checking that nothing was stored.
		Servers.settle();
		assertFalse(store.isTileCached("piste", 3, 1, 1));
		assertFalse(new File(app.getCacheDir(), "map_tiles/piste/3/1/1.png").exists());
	}

	@Test
	public void trackingOpensWhileTheMapIsNotReadyYet() {
		MainActivity activity = AppStartTest.start();
		// The true argument also reports fragments nested in child managers, which is where
		// MapFragment lives.
		activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
				if (f instanceof MapFragment)  // Play services still loading: getMap() gives null
					try {
						Field map = MapView.class.getDeclaredField("mMap");
						map.setAccessible(true);
						// Nulls the MapView's map before the tracking fragment reaches it. The
						// recording and screen updates must still work, and the resort text below
						// checks that they do.
						map.set(v.findViewById(com.telrivik.mappingmodule.R.id.map_view), null);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
			}
		}, true);
		AppStartTest.drawerSelect(activity, 2);
		record(activity);
		fixes(2);
		assertEquals("Mountain", text(trackingFragment(activity), R.id.tv_td_resort));
	}

	@Test
	public void tileStoreKeepsTheCacheLocationItChoseOnTheFirstRun() {
		// Building the handler stores 0 under the cache-location preference and creates
		// cached_map_tiles in the internal cache directory.
		new DBMappingStoreHandler(app);
		SharedPreferences prefs = app.getSharedPreferences(MapFragment.MAPPING_PREFERENCES, Context.MODE_PRIVATE);
		assertEquals(0, prefs.getInt("com.telrivik.mappingmodule.CACHE_DIRECTORY_PATH", -1));  // internal
		assertTrue(new File(app.getCacheDir(), "cached_map_tiles").isDirectory());
	}

	@Test
	public void favouriteLookupForADrawnTileClosesItsCursor() {
		DBMappingStoreHandler.getInstance(app).isTileFavourite("piste", 12, 2048, 1360);
		// Fails only when an open-resource report mentions a Cursor and has isTileFavourite among
		// the frames where it was opened.
		for (Throwable open : ShadowCloseGuard.getErrors())  // what is still open, with where it was opened
			for (StackTraceElement at : open.getStackTrace())
				assertFalse(open.getMessage(), open.getMessage().contains("Cursor") && at.getMethodName().equals("isTileFavourite"));
	}
}
