/*
 * Robolectric tests that drive the app from a started MainActivity through drawer and menu items,
 * then build each launched screen from the intent it queued. They cover the profile's sport choice
 * reaching new recordings, the e-mail login and register forms, the settings list, app sharing,
 * the About links, the help screen's database export and the file logger. The export tests change
 * the static Android data directory through reflection. The old value is kept in hostData by
 * help() and put back after each test by restoreDataDirectory.
 */
package com.telrivik.ski2themoon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.ski2themoon.about.AboutFragment;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.telrivik.ski2themoon.settings.AllPreferencesFragment;
import com.telrivik.ski2themoon.settings.SettingsActivity;
import com.telrivik.ski2themoon.user.EmailLoginFragment;
import com.telrivik.ski2themoon.user.RegisterFragment;
import com.telrivik.ski2themoon.user.UserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import temporary.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40, J44, J50-J54: profile, e-mail forms, settings, app sharing, about links, database export, file logger. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsToolsTest {

	/**
	 * Each call removes the oldest queued start from the shadow, so two calls in a row return two
	 * different intents, and null once none is left.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void profileFromDrawerSetsTheSportOfNewTracks() {
		MainActivity main = AppStartTest.start();
		// Drawer position 6 must start UserActivity; the next line checks it.
		AppStartTest.drawerSelect(main, 6);
		Intent profile = next(main);
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		// No LOGIN_TYPE extra means the plain profile screen rather than an account login.
		assertFalse(profile.hasExtra(UserActivity.LOGIN_TYPE));
		UserActivity user = Robolectric.buildActivity(UserActivity.class, profile).setup().get();

		user.findViewById(R.id.btn_ud_snowboarding).performClick();
		// The chosen sport's button turns disabled, which shows the choice took effect.
		assertFalse(user.findViewById(R.id.btn_ud_snowboarding).isEnabled());

		shadowOf(main).clickMenuItem(R.id.action_trackstate);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);  // Mountain
		ActivityRecorder recorder = ActivityRecorder.getInstance();
		// The type is read back through ActivityManager from the recorder's current activity id,
		// so it shows what was stored, not only what is held in memory.
		ActivityType stored = ActivityManager.getInstance().activityWithID(recorder.mActivity.mID).mType;
		// The recorder is a singleton, so it is stopped and cleared before the assertion; a
		// failing check then still leaves no recording behind.
		recorder.stop();
		recorder.clear();
		assertEquals(ActivityType.SNOWBOARDING, stored);
	}

	/** Nothing in the app shows the e-mail forms; they finish the login screen that hosts them (UserActivity, ACCOUNT type). */
	private static UserActivity hostInAccountLogin(Fragment form) {
		// The intent only needs a Context, so a bare Activity is built without running its
		// lifecycle.
		Intent login = UserActivity.getAccountLoginIntent(Robolectric.buildActivity(Activity.class).get());
		UserActivity user = Robolectric.buildActivity(UserActivity.class, login).setup().get();
		// commitNow swaps the form in synchronously, so its view exists before submit() looks up
		// its fields.
		user.getSupportFragmentManager().beginTransaction().replace(R.id.container, form).commitNow();
		return user;
	}

	private static void submit(Fragment form, String email, String password) {
		// Any form that is not EmailLoginFragment is treated as RegisterFragment and uses its ids.
		boolean login = form instanceof EmailLoginFragment;
		// getView() needs the form attached to a host, so hostInAccountLogin must run first.
		View v = form.getView();
		((EditText) v.findViewById(login ? R.id.et_el_email : R.id.et_r_email)).setText(email);
		((EditText) v.findViewById(login ? R.id.et_el_password : R.id.et_r_password)).setText(password);
		v.findViewById(login ? R.id.btn_el_login : R.id.btn_r_register).performClick();
	}

	@Test
	public void emailLoginAndRegisterFormsCloseWithOk() {
		// Both forms share the same rules, so one loop checks each of them in its own new host.
		for (Fragment form : new Fragment[] {EmailLoginFragment.newInstance(), RegisterFragment.newInstance()}) {
			UserActivity user = hostInAccountLogin(form);
			submit(form, "skier@example.org", "secret");
			assertTrue(user.isFinishing());
			// A valid submission both finishes the host and sets RESULT_OK for its caller.
			assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
		}
	}

	@Test
	public void emailFormsStayOpenUntilEmailAndPasswordAreValid() {
		for (Fragment form : new Fragment[] {EmailLoginFragment.newInstance(), RegisterFragment.newInstance()}) {
			UserActivity user = hostInAccountLogin(form);
			// The address has no '@', so the first toast rejects the e-mail.
			submit(form, "skier.example.org", "secret");
			assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
			// A single space counts as no password.
			submit(form, "skier@example.org", " ");
			assertEquals("Enter a valid password", ShadowToast.getTextOfLatestToast());
			// Neither bad attempt may close the screen.
			assertFalse(user.isFinishing());
		}
	}

	private static ActivityController<SettingsActivity> settings() {
		MainActivity main = AppStartTest.start();
		// Drawer position 7 must start SettingsActivity; the assertion checks the intent.
		AppStartTest.drawerSelect(main, 7);
		Intent settings = next(main);
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// The controller is returned after setup so tests can run further lifecycle steps on it.
		return Robolectric.buildActivity(SettingsActivity.class, settings).setup();
	}

	private static PreferenceFragment preferences(Activity settings) {
		// The list is a framework PreferenceFragment, so it is found in getFragmentManager() by
		// its tag, not in the support manager.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(AllPreferencesFragment.FRAG_TAG);
	}

	@Test
	public void settingsFromDrawerShowTheJustGivingAccountState() {
		ActivityController<SettingsActivity> settings = settings();
		assertEquals("Not logged in", preferences(settings.get()).findPreference("justgiving_useraccount_key").getSummary());

		// The screen is stopped but not rebuilt while the credentials are stored.
		settings.pause().stop();  // logged in on another screen, then back
		JustGivingUtils.storeEmailAndPassword(settings.get(), "skier@example.org", "secret");
		// After restart, start and resume on the same instance, the summary must show the new
		// state, so it has to be refreshed on return and not only when the fragment is created.
		settings.restart().start().resume();
		assertEquals("Logged in", preferences(settings.get()).findPreference("justgiving_useraccount_key").getSummary());
	}

	@Test
	public void settingsTurnedKeepOneList() {
		ActivityController<SettingsActivity> settings = settings();
		settings.recreate();  // e.g. a rotation
		// After recreate, exactly one fragment must exist, so a second list must not be added on
		// top of the restored one.
		assertEquals(1, settings.get().getFragmentManager().getFragments().size());
	}

	@Test
	public void tellYourFriendsSharesTheApp() {
		SettingsActivity settings = settings().get();
		PreferenceFragment prefs = preferences(settings);
		// This preference click API takes the enclosing PreferenceScreen.
		prefs.findPreference("tell_your_friends").performClick(prefs.getPreferenceScreen());
		Intent chooser = next(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
		// The reminder toast shows only after a delay, so the main looper's clock is moved on by
		// three seconds first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Don't forget to tag your friends!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each row pairs a clickable view id with the string resource of the address it must open.
	 * Facebook and Twitter use their scheme variants here.
	 */
	private static final int[][] ABOUT_LINKS = {
			{R.id.btn_a_video, R.string.url_youtube_video}, {R.id.ll_a_partner_snowcamp, R.string.url_snowcamp_about},
			{R.id.ll_a_partner_ski2themoon, R.string.url_ski2themoon_about}, {R.id.ll_a_partner_skitracks, R.string.url_partner_skitracks},
			{R.id.ll_a_partner_gompels, R.string.url_partner_gompels}, {R.id.iv_a_facebook, R.string.url_social_facebook_scheme},
			{R.id.iv_a_instagram, R.string.url_social_instagram_http}, {R.id.iv_a_twitter, R.string.url_social_twitter_scheme},
			{R.id.iv_a_sponsor_skiclub, R.string.url_sponsor_skiclubgb}, {R.id.iv_a_sponsor_delancey, R.string.url_sponsor_delancey},
			{R.id.iv_a_sponsor_inthesnow, R.string.url_sponsor_inthesnow}, {R.id.iv_a_sponsor_warren_smith, R.string.url_sponsor_warrensmith},
			{R.id.iv_a_sponsor_skiworld, R.string.url_sponsor_skiworld}, {R.id.iv_a_sponsor_basi, R.string.url_sponsor_basi},
			{R.id.iv_a_sponsor_ellisbrigham, R.string.url_sponsor_ellisbrigham}, {R.id.iv_a_sponsor_bss, R.string.url_sponsor_bss},
			{R.id.iv_a_sponsor_sse, R.string.url_sponsor_sse}, {R.id.iv_a_sponsor_sss, R.string.url_sponsor_sss},
			{R.id.iv_a_sponsor_ssw, R.string.url_sponsor_ssw}, {R.id.iv_a_sponsor_skiweekends, R.string.url_sponsor_skiweekends},
			{R.id.iv_a_sponsor_ernalow, R.string.url_sponsor_ernalow}, {R.id.iv_a_sponsor_interski, R.string.url_sponsor_interski},
			{R.id.iv_a_sponsor_basecamp, R.string.url_sponsor_basecamp}, {R.id.iv_a_sponsor_sigb, R.string.url_sponsor_sigb},
			{R.id.iv_a_sponsor_source, R.string.url_sponsor_source}, {R.id.iv_a_sponsor_snowbizz, R.string.url_sponsor_snowbizz},
			{R.id.iv_a_sponsor_mint, R.string.url_sponsor_mint}, {R.id.iv_a_sponsor_absolutelysnow, R.string.url_sponsor_absolutelysnow},
			{R.id.iv_a_sponsor_scuk, R.string.url_sponsor_scuk}, {R.id.iv_a_sponsor_skisafari, R.string.url_sponsor_skisafair},
			{R.id.iv_a_sponsor_skiplex, R.string.url_sponsor_skiplex}, {R.id.iv_a_sponsor_offthepiste, R.string.url_sponsor_offthepiste},
			{R.id.iv_a_sponsor_snowchateaux, R.string.url_sponsor_snowchateaux}, {R.id.iv_a_sponsor_purepowder, R.string.url_sponsor_purepowder},
			{R.id.iv_a_sponsor_planetski, R.string.url_sponsor_planetski}, {R.id.iv_a_sponsor_j2ski, R.string.url_sponsor_j2ski},
			{R.id.iv_a_sponsor_chaletfinder, R.string.url_sponsor_chaletfinder}, {R.id.iv_a_sponsor_snowcentre, R.string.url_sponsor_snowcentre},
			{R.id.iv_a_sponsor_skipedia, R.string.url_sponsor_skipedia}, {R.id.iv_a_sponsor_heavenpublicity, R.string.url_sponsor_heavenpublicity},
			{R.id.iv_a_sponsor_skierstrust, R.string.url_sponsor_skierstrust}};

	private static View about() {
		MainActivity main = AppStartTest.start();
		AppStartTest.drawerSelect(main, 5);
		// Drawer position 5 shows AboutFragment; visible() finds it by tag.
		return AppStartTest.visible(main, AboutFragment.FRAG_TAG).getView();
	}

	@Test
	public void everyAboutLinkOpensItsUrl() {
		View about = about();
		for (int[] link : ABOUT_LINKS) {  // Facebook and Twitter: their apps take the scheme links
			about.findViewById(link[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();  // ButterKnife takes one click per frame
			// The About view's context is the hosting activity, which queues the started intent.
			Intent view = next((Activity) about.getContext());
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The data string must equal the resource text exactly.
			assertEquals(about.getContext().getString(link[1]), view.getDataString());
		}
	}

	@Test
	public void facebookAndTwitterFallBackToTheWebWithoutTheirApps() {
		View about = about();
		Activity main = (Activity) about.getContext();
		// With activity checking on, a start that no installed activity handles fails, so the app
		// must fall back.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // only installed apps open
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		// A fake browser that accepts only https VIEW intents lets the web links resolve while the
		// scheme links do not.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
		// Each row pairs the social view with the https address it must fall back to.
		for (int[] link : new int[][] {{R.id.iv_a_facebook, R.string.url_social_facebook_http}, {R.id.iv_a_twitter, R.string.url_social_twitter_http}}) {
			about.findViewById(link[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(main.getString(link[1]), next(main).getDataString());
		}
	}

	/**
	 * Holds the real data directory that help() saved; it stays null in tests that never call
	 * help(), and then nothing is restored.
	 */
	private File hostData;

	/**
	 * The help screen, reached from the app. The export reads Environment.getDataDirectory() +
	 * "/data/com.telrivik.ski2themoon/databases/", the app's data directory on a device; under Robolectric that is
	 * the host's /data, so the tests set the data directory to one of their own.
	 */
	private HelpAndFeedbackActivity help(File dataRoot) {
		MainActivity main = AppStartTest.start();
		shadowOf(main).clickMenuItem(R.id.action_help);
		// The current value is saved before it is overwritten, so restoreDataDirectory can put
		// back the original.
		hostData = Environment.getDataDirectory();
		// Environment keeps the data directory in a static field, so reflection redirects it to
		// the test's own root.
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataRoot);
		// The help screen is built from the intent the help menu item queued.
		return Robolectric.buildActivity(HelpAndFeedbackActivity.class, next(main)).setup().get();
	}

	@After
	public void restoreDataDirectory() {
		// Statics outlive a test, so without this restore later tests would read the temporary
		// directory.
		if (hostData != null)
			ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", hostData);
	}

	@Test
	public void databaseExportFromHelpMailsTheDatabase() throws Exception {
		// The temporary root takes the place of the device's data directory.
		File dataRoot = Files.createTempDirectory("data").toFile();
		new File(dataRoot, "data").mkdir();
		Context app = RuntimeEnvironment.getApplication();
		// as on a device, data/<package> is the app's data directory
		Files.createSymbolicLink(new File(dataRoot, "data/" + app.getPackageName()).toPath(), new File(app.getApplicationInfo().dataDir).toPath());
		HelpAndFeedbackActivity help = help(dataRoot);
		// The export checks external storage, so it is marked as mounted before the click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		help.findViewById(R.id.btn_hf_recovery_tool).performClick();
		// The mail intent appears only after the export finishes, so the test polls for it instead
		// of reading it at once.
		Servers.until(() -> shadowOf(help).peekNextStartedActivity() != null);

		Intent mail = next(help);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(help.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The attachment's Uri path gives the exported file.
		File export = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Ski2TheMoon"), export.getParentFile());
		// The exported file must match the app's database byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(help.getDatabasePath("activity_db_v1").toPath()), Files.readAllBytes(export.toPath())));
		assertEquals("Export successful", ShadowToast.getTextOfLatestToast());
	}

	/** Without the database file, or without external storage, the tool says why and exports nothing. */
	@Test
	public void databaseExportNeedsTheDatabaseAndExternalStorage() throws Exception {
		File dataRoot = Files.createTempDirectory("data").toFile();
		// This root is empty and has no symlink, so the export finds no database.
		HelpAndFeedbackActivity help = help(dataRoot);
		help.findViewById(R.id.btn_hf_recovery_tool).performClick();
		assertEquals("You have nothing to send", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The database is now copied to the redirected path, so only the storage check can fail.
		File databases = new File(dataRoot, "data/" + help.getPackageName() + "/databases");
		databases.mkdirs();
		Files.copy(help.getDatabasePath("activity_db_v1").toPath(), new File(databases, "activity_db_v1").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		help.findViewById(R.id.btn_hf_recovery_tool).performClick();
		assertEquals("No External Storage Access", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With no external storage, no mail intent may be queued.
		assertNull(next(help));
	}

	@Test
	public void fileLoggerWritesAndRotates() throws Exception {
		Context ctxt = RuntimeEnvironment.getApplication();
		// The first write creates log1.txt in the app's external files directory.
		Logger.logToFile(ctxt, Logger.LogType.INFO, "upload", "started");
		File dir = ctxt.getExternalFilesDir(null);
		// The line ends with the level, tag and message, separated by spaces and followed by a
		// newline.
		assertTrue(new String(Files.readAllBytes(new File(dir, "log1.txt").toPath())).endsWith(" INFO upload started\n"));

		// a full log moves on to the next number; at ten logs the oldest goes
		for (int i = 1; i <= 10; i++) {
			// A 102401-byte file is padded beyond the size the logger accepts, so each write moves
			// on to the next number. For example, at i = 10 log10 is full, so log11 is written;
			// log2 to log11 then make ten logs, and log1 is removed.
			Files.write(new File(dir, "log" + i + ".txt").toPath(), new byte[102401]);
			Logger.logExceptionToFile(ctxt, Logger.LogType.ERROR, "login", "jg", new java.io.IOException("refused"));
		}
		assertFalse(new File(dir, "log1.txt").exists());
		assertTrue(new File(dir, "log2.txt").exists());
		// An exception line carries its class name followed by " : ".
		assertTrue(new String(Files.readAllBytes(new File(dir, "log11.txt").toPath())).contains(" ERROR login jg java.io.IOException : "));
	}

	/** Another file whose name holds "log" neither stops the rotation nor counts as a log. */
	@Test
	public void fileLoggerRotatesBesideOtherFiles() throws Exception {
		Context ctxt = RuntimeEnvironment.getApplication();
		File dir = ctxt.getExternalFilesDir(null);
		// catalog.json contains "log" in its name and must be neither counted nor deleted.
		Files.write(new File(dir, "catalog.json").toPath(), new byte[1]);
		for (int i = 1; i <= 10; i++) {
			Files.write(new File(dir, "log" + i + ".txt").toPath(), new byte[102401]);
			Logger.logToFile(ctxt, Logger.LogType.INFO, "upload", "started");
		}
		// The same trace as fileLoggerWritesAndRotates: ten full files push writing on to log11
		// and drop log1.
		assertFalse(new File(dir, "log1.txt").exists());
		assertTrue(new File(dir, "log2.txt").exists());
		assertTrue(new File(dir, "log11.txt").exists());
		assertTrue(new File(dir, "catalog.json").exists());
	}
}
