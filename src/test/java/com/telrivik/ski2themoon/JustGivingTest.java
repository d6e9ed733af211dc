/*
 * Robolectric tests that drive the JustGiving account screens and request task against local HTTP
 * servers: the hub opened from the profile, settings and page creation, login, registration,
 * logout, fundraising page creation and the page totals on the dashboard. Each test starts the
 * servers in startServers and stops them in stopServers. call and account seed accounts and pages
 * over plain HTTP before the app touches them. The UI helpers click through activities with
 * Robolectric shadows, and Servers.until waits for the answers of asynchronous requests. run wraps
 * JustGivingRequestTask and copies its callback into the static status and response fields so the
 * tests can assert on each request type directly.
 */
package com.telrivik.ski2themoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrivik.ski2themoon.justgiving.JustGivingAccountLoginFragment;
import com.telrivik.ski2themoon.justgiving.JustGivingAccountLogoutFragment;
import com.telrivik.ski2themoon.justgiving.JustGivingAccountOptionsFragment;
import com.telrivik.ski2themoon.justgiving.JustGivingActivity;
import com.telrivik.ski2themoon.justgiving.JustGivingRequestTask;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils.JustGivingRequestType;
import com.telrivik.ski2themoon.justgiving.JustGivingUtils.JustGivingResponseStatus;
import com.telrivik.ski2themoon.mygoal.CreateGoalActivity;
import com.telrivik.ski2themoon.mygoal.MyGoalFragment;
import com.telrivik.ski2themoon.settings.AllPreferencesFragment;
import com.telrivik.ski2themoon.settings.SettingsActivity;
import com.telrivik.ski2themoon.user.UserActivity;
import com.telrivik.stubs.justgiving.JustGivingServer;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23, J26, J45-J49: JustGiving account hub, login, registration, logout, page creation, totals, request task. */
@RunWith(RobolectricTestRunner.class)
public class JustGivingTest {

	@Before
	public void startServers() throws Exception {
		// Every test talks to the servers started here; stopServers tears them down after each
		// test, passed or failed.
		Servers.start();
	}

	@After
	public void stopServers() {
		Servers.stop();
		// Puts Joda's clock back on system time, because j23 pins the current time with
		// setCurrentMillisFixed; without this reset the pinned time would carry into later tests.
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Sends one call to the JustGiving replacement with the app's key and, if given, Basic credentials. */
	private static int call(String method, String path, JSONObject body, String user) throws Exception {
		// The path is appended as given, so callers pass it with its leading slash, for example
		// "/v1/account".
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8766" + path).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("x-api-key", "s2tm-local-app-id");
		// The Basic password is always "secret", the same password account() registers. A null
		// user sends no Authorization header, which is how the account PUT itself is sent.
		if (user != null)
			conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8)));
		// Output is switched on only when there is a body, because HttpURLConnection turns a GET
		// into a POST once setDoOutput(true) is set.
		if (body != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request and blocks until the status line arrives;
		// the body is not read.
		return conn.getResponseCode();
	}

	/** An account with password "secret" and a page on it, as JustGiving already holds them. */
	private static void account(String email, String first, String last, String page) throws Exception {
		// The account PUT must answer 200 and the page PUT 201. The page is created with the new
		// account's own credentials, so it belongs to that e-mail.
		assertEquals(200, call("PUT", "/v1/account", new JSONObject().put("email", email).put("password", "secret")
				.put("firstName", first).put("lastName", last), null));
		if (page != null)
			assertEquals(201, call("PUT", "/v1/fundraising/pages", new JSONObject().put("pageShortName", page).put("targetAmount", 100), email));
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" rather than null when no dialog is showing, so polling lambdas can call
		// length() or equals() on it directly.
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	private static void positive() {
		// Expects a dialog to exist. The idle afterwards runs whatever the click posted to the
		// main looper, such as starting the next activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Peeks first so a wrong class fails the assertion without consuming the intent;
		// getNextStartedActivity then consumes it, so the next call to next() sees the following
		// start.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The activity is built from the very intent that was started, so its extras reach it, and
		// setup() takes it through create, start and resume.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** The profile screen from the drawer (row 6). */
	private static UserActivity profile() {
		MainActivity main = AppStartTest.start();
		AppStartTest.drawerSelect(main, 6);
		return next(main, UserActivity.class);
	}

	/** Logs in on the hub's login form and waits for the hub to close. */
	private static void logIn(JustGivingActivity hub, String password) throws Exception {
		// The idle lets the fragment transaction commit; before that, findFragmentByTag would
		// return null.
		hub.findViewById(R.id.btn_jgo_login).performClick();
		idle();
		JustGivingAccountLoginFragment login = (JustGivingAccountLoginFragment) hub.getSupportFragmentManager()
				.findFragmentByTag(JustGivingAccountLoginFragment.FRAG_TAG);
		login.mETEmail.setText("ann@example.org");
		login.mETPassword.setText(password);
		login.getView().findViewById(R.id.btn_jgl_login).performClick();
		// Stops on either outcome: the hub finishing after a good login, or a dialog with a title
		// after a rejected one.
		Servers.until(() -> hub.isFinishing() || dialogTitle().length() > 0);
	}

	/** Profile → JustGiving button → hub → login; the result goes back to the profile screen. */
	private static UserActivity loggedInProfile() throws Exception {
		UserActivity user = profile();
		user.findViewById(R.id.btn_ud_justgiving).performClick();
		// The hub intent is peeked before next() consumes it, because receiveResult needs the
		// original intent to pair the result with the request.
		Intent hubIntent = shadowOf(user).peekNextStartedActivity();
		JustGivingActivity hub = next(user, JustGivingActivity.class);
		logIn(hub, "secret");
		assertTrue(hub.isFinishing());
		// Passes the hub's result code back to the profile screen, as the system would on finish;
		// the profile's button label depends on that result.
		shadowOf(user).receiveResult(hubIntent, shadowOf(hub).getResultCode(), null);
		return user;
	}

	/**
	 * Sets up a goal that runs two months from the given start, with a distance target of 100, and
	 * marks it created.
	 */
	private static void goal(DateTime start) {
		Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
		s2tm.setGoalStartDate(start);
		s2tm.setGoalFinishDate(start.plusMonths(2));
		s2tm.setGoalDistanceTarget(100);
		s2tm.setGoalCreated(true);
	}

	@Test
	public void j45_hubOpensFromProfileAndFromPageCreation() {
		UserActivity user = profile();
		user.findViewById(R.id.btn_ud_justgiving).performClick();
		JustGivingActivity hub = next(user, JustGivingActivity.class);
		assertTrue(hub.getSupportFragmentManager().findFragmentByTag(JustGivingAccountOptionsFragment.class.getName()).isVisible());

		// Starting CreateGoalActivity with FUNDRAISING_PAGE_CREATION makes its create button lead
		// to the "Nearly There" dialog and then to the hub.
		CreateGoalActivity create = Robolectric.buildActivity(CreateGoalActivity.class,
				new Intent(user, CreateGoalActivity.class).putExtra(CreateGoalActivity.FUNDRAISING_PAGE_CREATION, true)).setup().get();
		((EditText) create.findViewById(R.id.et_cg_amount)).setText("100");
		create.findViewById(R.id.btn_cg_create_goal).performClick();
		assertEquals("Nearly There", dialogTitle());
		positive();
		hub = next(create, JustGivingActivity.class);
		assertNotNull(hub.getSupportFragmentManager().findFragmentByTag(JustGivingAccountOptionsFragment.class.getName()));
	}

	@Test
	public void j46_loginRejectsAWrongPasswordThenLogsIn() throws Exception {
		account("ann@example.org", "Ann", "Lee", null);
		UserActivity user = profile();
		user.findViewById(R.id.btn_ud_justgiving).performClick();
		JustGivingActivity hub = next(user, JustGivingActivity.class);
		logIn(hub, "wrong");
		// A rejected login only shows the dialog and stores nothing, so loggedIn stays false.
		assertEquals("Invalid email or password", dialogTitle());
		assertFalse(JustGivingUtils.loggedIn(hub));

		// Reuses the same account, this time through a fresh profile screen with the right
		// password.
		user = loggedInProfile();
		assertEquals("Logout", ((Button) user.findViewById(R.id.btn_ud_justgiving)).getText().toString());
		assertEquals("Ann Lee", JustGivingUtils.getFullName(user));
	}

	@Test
	public void j47_registrationSaysAnEmailInUseThenCreatesTheAccount() throws Exception {
		account("ann@example.org", "Ann", "Lee", null);
		UserActivity user = profile();
		user.findViewById(R.id.btn_ud_justgiving).performClick();
		JustGivingActivity hub = next(user, JustGivingActivity.class);
		// The e-mail already belongs to the account seeded above, so the server refuses the
		// registration.
		register(hub, "ann@example.org");
		Servers.until(() -> dialogTitle().equals("Email already in use"));

		((EditText) hub.findViewById(R.id.et_jgca_email)).setText("bea@example.org");
		((EditText) hub.findViewById(R.id.et_jgca_confirmemail)).setText("bea@example.org");
		hub.findViewById(R.id.btn_jgca_create).performClick();
		// On success the hub finishes with RESULT_OK and keeps the names typed into the form, so
		// getFullName reads them back.
		Servers.until(hub::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		assertEquals("Bea Kim", JustGivingUtils.getFullName(hub));
		// Confirms the server now knows the new account by authenticating as it.
		assertEquals(200, call("GET", "/v1/account", null, "bea@example.org"));
	}

	@Test
	public void j48_logoutFromProfileAndFromTheHub() throws Exception {
		account("ann@example.org", "Ann", "Lee", null);
		UserActivity user = loggedInProfile();
		user.findViewById(R.id.btn_ud_justgiving).performClick();
		// When logged in, the profile button asks for confirmation instead of opening the hub.
		assertEquals("Are you sure?", dialogTitle());
		positive();
		assertEquals("Login/Register", ((Button) user.findViewById(R.id.btn_ud_justgiving)).getText().toString());
		assertFalse(JustGivingUtils.loggedIn(user));
		// Per this assertion, the logout fragment's factory gives null when no one is logged in.
		assertEquals(null, JustGivingAccountLogoutFragment.newInstance(user));

		loggedInProfile();
		MainActivity main = AppStartTest.start();
		// Drawer row 7 opens settings; its JustGiving preference opens the hub, which shows the
		// logout screen because the login above was stored.
		AppStartTest.drawerSelect(main, 7);
		SettingsActivity settings = next(main, SettingsActivity.class);
		PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(AllPreferencesFragment.FRAG_TAG);
		prefs.findPreference("justgiving_useraccount_key").performClick(prefs.getPreferenceScreen());
		JustGivingActivity hub = next(settings, JustGivingActivity.class);
		assertEquals("Ann Lee", ((TextView) hub.findViewById(R.id.tv_jgal_full_name)).getText().toString());
		hub.findViewById(R.id.btn_jgal_logout).performClick();
		assertTrue(hub.isFinishing());
		assertEquals(2, shadowOf(hub).getResultCode());
		// Logging out from the hub clears every entry in the JustGiving shared preferences, not
		// just the credentials.
		assertTrue(JustGivingUtils.getJustGivingSharedPreferences(hub).getAll().isEmpty());
	}

	@Test
	public void j23_pageFromMyGoalLogsInAndPicksASuggestedName() throws Exception {
		// Pins "now" nine days after the goal start set below, inside its two-month window, so the
		// goal is under way when My Goal reads the time.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 1, 10, 12, 0).getMillis());
		// The other account already owns the page name the logged-in user's name suggests, so the
		// app has to offer alternatives.
		account("bob@example.org", "Bob", "Ray", "Ann-Lee");
		account("ann@example.org", "Ann", "Lee", null);
		MainActivity main = AppStartTest.start();
		goal(new DateTime(2015, 1, 1, 0, 0));
		AppStartTest.drawerSelect(main, 1);
		MyGoalFragment myGoal = (MyGoalFragment) AppStartTest.visible(main, MyGoalFragment.FRAG_TAG);
		Button prompt = (Button) myGoal.getView().findViewById(R.id.btn_mg_user_prompt);
		assertEquals("Create Fundraising Target", prompt.getText().toString());
		prompt.performClick();
		Intent createIntent = shadowOf(main).peekNextStartedActivity();
		CreateGoalActivity create = next(main, CreateGoalActivity.class);

		((EditText) create.findViewById(R.id.et_cg_amount)).setText("200");
		create.findViewById(R.id.btn_cg_create_goal).performClick();
		positive();
		Intent hubIntent = shadowOf(create).peekNextStartedActivity();
		JustGivingActivity hub = next(create, JustGivingActivity.class);
		logIn(hub, "secret");
		// RESULT_OK from the hub tells the create screen that login succeeded, so it goes on to
		// create the page.
		shadowOf(create).receiveResult(hubIntent, Activity.RESULT_OK, null);
		Servers.until(() -> dialogTitle().equals("Choose a page name"));  // "Ann-Lee" is Bob's
		// Picks the first suggestion, which the later assertion shows is "Ann-Lee-1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Servers.until(create::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals("Ann-Lee-1", JustGivingUtils.getUserFundraisingPageShortname(create));
		assertEquals("MOON02", JustGivingUtils.getFundraisingPageSMSCode(create));
		shadowOf(main).receiveResult(createIntent, Activity.RESULT_OK, null);
		// Nothing is donated yet, so the raised amount is 0 and the target is the 200 typed above.
		assertEquals("Fundraising Target: £0 / £200",
				((TextView) myGoal.getView().findViewById(R.id.tv_mg_fundraisingtarget)).getText().toString());
	}

	@Test
	public void j26_dashboardShowsTheTotalsRaisedOnThePage() throws Exception {
		account("ann@example.org", "Ann", "Lee", "Ann-Lee");
		// The two donations add up to 30.5, which the dashboard shows as £30.
		JustGivingServer.donate("Ann-Lee", 25, "online");
		JustGivingServer.donate("Ann-Lee", 5.5, "sms");
		MainActivity main = AppStartTest.start();
		goal(new DateTime(2015, 1, 1, 0, 0));
		// Stores the page name and sets the flags directly, so the dashboard treats the page as
		// created without going through the creation flow.
		JustGivingUtils.storePageShortName(main, "Ann-Lee");
		Ski2TheMoon.getInstance().setFundraisingPageCreated(true);
		Ski2TheMoon.getInstance().setGoalFundraisingTarget(100);

		AppStartTest.drawerSelect(main, 1);
		TextView target = (TextView) AppStartTest.visible(main, MyGoalFragment.FRAG_TAG).getView().findViewById(R.id.tv_mg_fundraisingtarget);
		Servers.until(() -> target.getText().toString().equals("Fundraising Target: £30 / £100"));

		// This raises the total to 50.5; switching to row 0 and back to row 1 makes My Goal fetch
		// the totals again, and the label then shows £50.
		JustGivingServer.donate("Ann-Lee", 20, "offline");
		AppStartTest.drawerSelect(main, 0);
		AppStartTest.drawerSelect(main, 1);
		Servers.until(() -> target.getText().toString().equals("Fundraising Target: £50 / £100"));
	}

	@Test
	public void pageCreationExplainsACancelledLoginChecksTheAmountAndRejectsStaleCredentials() throws Exception {
		MainActivity main = AppStartTest.start();
		CreateGoalActivity create = Robolectric.buildActivity(CreateGoalActivity.class,
				new Intent(main, CreateGoalActivity.class).putExtra(CreateGoalActivity.FUNDRAISING_PAGE_CREATION, true)).setup().get();
		EditText amount = (EditText) create.findViewById(R.id.et_cg_amount);
		amount.setText("50");
		create.findViewById(R.id.btn_cg_create_goal).performClick();
		positive();  // "Nearly There"
		// Consumes the hub start and answers it with RESULT_CANCELED, which makes the create
		// screen explain that an account is needed.
		Intent hubIntent = shadowOf(create).getNextStartedActivity();
		shadowOf(create).receiveResult(hubIntent, Activity.RESULT_CANCELED, null);
		assertEquals("You must have an account with JustGiving before being able to create a goal.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The dialog's positive button starts the hub again, as the next assertion checks.
		positive();  // "Try Again"
		assertEquals(JustGivingActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		// Credentials the replacement does not know (e.g. the account was closed since).
		JustGivingUtils.storeEmailAndPassword(create, "gone@example.org", "secret");
		JustGivingUtils.getJustGivingSharedPreferences(create).edit().putString("firstName", "Gil").putString("lastName", "Gone").commit();
		// An amount of 3 is under the £5 minimum, so it is rejected with a toast before any
		// request is sent.
		amount.setText("3");
		create.findViewById(R.id.btn_cg_create_goal).performClick();
		assertEquals("You must enter a target fundraising amount of at least £5", ShadowToast.getTextOfLatestToast());
		amount.setText("50");
		create.findViewById(R.id.btn_cg_create_goal).performClick();
		// With a valid amount, the stored credentials are sent and refused, and the create screen
		// stays open to show the dialog.
		Servers.until(() -> dialogTitle().equals("Incorrect Login Details"));
		assertFalse(create.isFinishing());
	}

	@Test
	public void loginAndRegistrationFormsCheckTheirInput() {
		JustGivingActivity hub = Robolectric.buildActivity(JustGivingActivity.class).setup().get();
		hub.findViewById(R.id.btn_jgo_login).performClick();
		idle();
		((EditText) hub.findViewById(R.id.et_jgl_email)).setText("ann.example.org");
		hub.findViewById(R.id.btn_jgl_login).performClick();
		assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
		((EditText) hub.findViewById(R.id.et_jgl_email)).setText("ann@example.org");
		hub.findViewById(R.id.btn_jgl_login).performClick();
		assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());

		hub = Robolectric.buildActivity(JustGivingActivity.class).setup().get();
		hub.findViewById(R.id.btn_jgo_register).performClick();
		idle();
		// On an empty registration form the title check fails first, with a toast and no dialog.
		hub.findViewById(R.id.btn_jgca_create).performClick();
		assertEquals("Select a title from the dropdown", ShadowToast.getTextOfLatestToast());
		assertEquals("", dialogTitle());
	}

	/**
	 * Written by run's callback. run sets status to null before each request so the wait sees only
	 * the new answer; response is not cleared and keeps the last answer until overwritten.
	 */
	private static JustGivingResponseStatus status;
	private static Object response;

	private static JustGivingResponseStatus run(Context caller, JustGivingRequestType type, JSONObject body) throws Exception {
		status = null;
		// The callback stores response before status, so once the wait sees a status the matching
		// response is already in place.
		JustGivingRequestTask task = new JustGivingRequestTask(caller, (t, s, obj, error) -> {
			response = obj;
			status = s;
		}, type, false);
		// Request types that take no body are executed with no arguments.
		if (body == null)
			task.execute();
		else
			task.execute(body);
		Servers.until(() -> status != null);
		return status;
	}

	@Test
	public void j49_requestTaskServesEachRequestType() throws Exception {
		Context caller = RuntimeEnvironment.getApplication();
		JSONObject ann = new JSONObject().put("email", "ann@example.org").put("password", "secret").put("firstName", "Ann").put("lastName", "Lee");
		assertEquals(JustGivingResponseStatus.SUCCESSFUL, run(caller, JustGivingRequestType.REGISTER, ann));
		// The same body a second time hits the account just created, so the server answers that
		// the e-mail is in use.
		assertEquals(JustGivingResponseStatus.EMAIL_ALREADY_IN_USE, run(caller, JustGivingRequestType.REGISTER, ann));
		assertEquals(JustGivingResponseStatus.SUCCESSFUL, run(caller, JustGivingRequestType.VALIDATION, ann));
		// The copy is built through toString so that changing its password leaves ann itself
		// unchanged.
		assertEquals(JustGivingResponseStatus.INVALID_LOGIN, run(caller, JustGivingRequestType.VALIDATION, new JSONObject(ann.toString()).put("password", "x")));
		// ACCOUNT_RETRIEVAL is sent without a body and relies on the credentials stored here.
		JustGivingUtils.storeEmailAndPassword(caller, "ann@example.org", "secret");  // as the login stores them
		assertEquals(JustGivingResponseStatus.SUCCESSFUL, run(caller, JustGivingRequestType.ACCOUNT_RETRIEVAL, null));
		assertEquals("Lee", ((JSONObject) response).getString("lastName"));

		JSONObject page = new JSONObject().put("pageShortName", "Ann-Lee").put("targetAmount", 100);
		assertEquals(JustGivingResponseStatus.SUCCESSFUL, run(caller, JustGivingRequestType.FUNDRAISING_PAGE_CREATION, page));
		// Sending the same short name a second time conflicts with the page just created.
		assertEquals(JustGivingResponseStatus.FAILED_PAGE_SHORT_NAME_CONFLICT, run(caller, JustGivingRequestType.FUNDRAISING_PAGE_CREATION, page));
		// PAGE_SHORT_NAMES is sent without a body and uses these stored values; "Ann-Lee" is
		// already taken, so the first suggestion is "Ann-Lee-1".
		JustGivingUtils.getJustGivingSharedPreferences(caller).edit().putString("firstName", "Ann").putString("lastName", "Lee")
				.putString(JustGivingUtils.PAGE_SHORT_NAME_KEY, "Ann-Lee").commit();
		assertEquals(JustGivingResponseStatus.SUCCESSFUL, run(caller, JustGivingRequestType.PAGE_SHORT_NAMES, null));
		assertEquals("Ann-Lee-1", ((JSONObject) response).getJSONArray("Names").getString(0));
		JustGivingServer.donate("Ann-Lee", 12, "online");
		assertEquals(JustGivingResponseStatus.SUCCESSFUL, run(caller, JustGivingRequestType.FUNDRAISING_PAGE_DETAILS_RETRIEVAL, null));
		// Only the 12 donated online shows up in totalRaisedOnline, compared with a delta of 0.
		assertEquals(12, ((JSONObject) response).getDouble("totalRaisedOnline"), 0);
	}

	@Test
	public void errorsWithAnEmptyOrAnObjectBodyAreReported() throws Exception {
		JustGivingServer.stop();  // a JustGiving in maintenance: 503 with an object to a PUT, else an empty 503 or 404
		// Binds a new server on the port JustGivingServer used, which answers every path like a
		// service under maintenance.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", JustGivingServer.DEFAULT_PORT), 0);
		down.createContext("/", ex -> {
			String method = ex.getRequestMethod();
			// GET gets 404 and every other method gets 503; only PUT gets a JSON object as its
			// body, and the others get an empty one.
			ex.sendResponseHeaders(method.equals("GET") ? 404 : 503, 0);
			ex.getResponseBody().write(method.equals("PUT") ? "{\"id\":\"Maintenance\"}".getBytes(StandardCharsets.UTF_8) : new byte[0]);
			ex.close();
		});
		down.start();
		try {
			Context caller = RuntimeEnvironment.getApplication();
			// VALIDATION gets the empty 503 and reports FAILED_SERVER_ERROR; ACCOUNT_RETRIEVAL
			// gets the 404 and reports FAILED_CLIENT_ERROR.
			assertEquals(JustGivingResponseStatus.FAILED_SERVER_ERROR, run(caller, JustGivingRequestType.VALIDATION, new JSONObject().put("email", "ann@example.org")));
			assertEquals(JustGivingResponseStatus.FAILED_CLIENT_ERROR, run(caller, JustGivingRequestType.ACCOUNT_RETRIEVAL, null));

			JustGivingActivity hub = Robolectric.buildActivity(JustGivingActivity.class).setup().get();
			// Registration is sent as a PUT, so it gets the object body, and the app turns that
			// into the maintenance dialog.
			register(hub, "bea@example.org");
			Servers.until(() -> dialogTitle().equals("Service in maintenance mode or being updated"));
		} finally {
			// Runs in finally so the port is released even when an assertion fails.
			down.stop(0);
		}
	}

	@Test
	public void registrationAnsweredAfterARotationStillLogsIn() throws Exception {
		ActivityController<JustGivingActivity> hub = Robolectric.buildActivity(JustGivingActivity.class).setup();
		register(hub.get(), "bea@example.org");
		// The activity is recreated while the registration is still in flight; the answer must
		// still reach the new instance and store the login.
		hub.recreate();  // turned before the answer came
		Servers.until(() -> JustGivingUtils.loggedIn(hub.get()));
		assertEquals("Bea Kim", JustGivingUtils.getFullName(hub.get()));
	}

	/** Fills the hub's registration form for Bea Kim with the given e-mail and sends it. */
	private static void register(JustGivingActivity hub, String email) {
		hub.findViewById(R.id.btn_jgo_register).performClick();
		idle();
		((Spinner) hub.findViewById(R.id.sp_jgca_title)).setSelection(1);
		// fields and values are paired by index, so both arrays must keep the same order and
		// length.
		int[] fields = {R.id.et_jgca_firstname, R.id.et_jgca_lastname, R.id.et_jgca_firstaddress, R.id.et_jgca_towncity,
				R.id.et_jgca_email, R.id.et_jgca_confirmemail, R.id.et_jgca_password, R.id.et_jgca_confirmpassword};
		String[] values = {"Bea", "Kim", "1 High Street", "Leeds", email, email, "secret", "secret"};
		for (int i = 0; i < fields.length; i++)
			((EditText) hub.findViewById(fields[i])).setText(values[i]);
		// The terms checkbox is ticked by clicking it, before the create button is pressed.
		hub.findViewById(R.id.cb_jgca_accepttandc).performClick();
		hub.findViewById(R.id.btn_jgca_create).performClick();
	}
}
