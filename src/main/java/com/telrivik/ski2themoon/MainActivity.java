/*
 * Hosts a navigation drawer whose six positions (0 moon, 1 goal, 2 tracking, 3 history, 4
 * leaderboards, 5 about) select sections that share one container, and switches between them by
 * hiding and showing fragments that stay added, so each keeps its state. A drawer selection
 * arrives in onNavigationDrawerItemSelected, which builds one transaction; results from goal
 * creation and leaderboards login only set static flags, and onResumeFragments acts on those flags
 * by selecting a drawer item. The action bar mirrors the shared ActivityRecorder state: it is
 * rebuilt whenever the menu is invalidated, which happens on resume, on a local
 * "recording-state-changed" broadcast, and after a track is saved or cleared. The visible section
 * is saved to the instance bundle and restored in onCreate.
 */
package com.telrivik.ski2themoon;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.android.clientservices.UserSession;
import com.telrivik.android.resortmanager.ResortManager;
import com.telrivik.android.resortmanager.SkiResort;
import com.telrivik.ski2themoon.about.AboutFragment;
import com.telrivik.ski2themoon.history.HistoryItemListFragment;
import com.telrivik.ski2themoon.leaderboards.LeaderboardsActivity;
import com.telrivik.ski2themoon.leaderboards.LeaderboardsPlaceholderFragment;
import com.telrivik.ski2themoon.moongoal.MoonFragment;
import com.telrivik.ski2themoon.mygoal.CreateGoalActivity;
import com.telrivik.ski2themoon.mygoal.MyGoalFragment;
import com.telrivik.ski2themoon.navigation.NavigationDrawerFragment;
import com.telrivik.ski2themoon.tracking.TrackingFragment;
import com.facebook.AppEventsLogger;

import java.util.List;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
	private static final String LOG_TAG = "MainActivity";
	/**
	 * Bundle key under which onSaveInstanceState stores mCurrentSection and onCreate and
	 * onRestoreInstanceState read it back.
	 */
	private static final String CURRENT_SECTION_KEY = "telrivik.com.ski2themoon.CURRENT_SECTION";


	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;
	/**
	 * Set by onActivityResult and cleared once acted on. Being static, they are shared by every
	 * instance of this activity and survive its recreation within the same process.
	 */
	private static boolean MY_GOAL_JUST_CREATED = false;
	private static boolean USER_JUST_LOGGED_IN_LEADERBOARDS = false;
	/**
	 * Created once per activity; it is registered in onResume and unregistered in onPause, so it
	 * only hears broadcasts while the activity is in front.
	 */
	private RecordingStatusReceiver mRecordingStatusReceiver = new RecordingStatusReceiver();
	/**
	 * Passed to MyGoalFragment.newInstance when the goal fragment is built, and reset to null
	 * after every selection of position 1, so it is handed over at most once.
	 */
	private MyGoalFragment.AchievementType mMyGoalPendingAchievementShare;

	/* Track fragment references so we know if they have been created */
	private MoonFragment mMoonFrag;
	/**
	 * Each field stays null until its fragment is found by tag or created. A fragment is added
	 * with its FRAG_TAG so that these lookups can recover it after recreation.
	 */
	private MyGoalFragment mGoalFrag;
	private TrackingFragment mTrackingFrag;
	private HistoryItemListFragment mHistoryListFrag;
	private LeaderboardsPlaceholderFragment mLeaderboardsPlaceholderFrag;
	private AboutFragment mAboutFrag;

	/* Track the currently selected section so it can be restored after a rotation */
	private NavigationSection mCurrentSection;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// After recreation the fragment manager has already re-added the fragments. Each one is
		// looked up by tag, and any visible fragment that is not the saved section is hidden. If
		// no section was saved (null), every visible fragment is hidden.
		if(savedInstanceState != null)
		{
			mCurrentSection = (NavigationSection) savedInstanceState.getSerializable(CURRENT_SECTION_KEY);

			mMoonFrag = (MoonFragment) getSupportFragmentManager().findFragmentByTag(MoonFragment.FRAG_TAG);
			mGoalFrag = (MyGoalFragment) getSupportFragmentManager().findFragmentByTag(MyGoalFragment.FRAG_TAG);
			mTrackingFrag = (TrackingFragment) getSupportFragmentManager().findFragmentByTag(TrackingFragment.FRAG_TAG);
			mHistoryListFrag = (HistoryItemListFragment) getSupportFragmentManager().findFragmentByTag(HistoryItemListFragment.FRAG_TAG);
			mLeaderboardsPlaceholderFrag = (LeaderboardsPlaceholderFragment) getSupportFragmentManager().findFragmentByTag(LeaderboardsPlaceholderFragment.FRAG_TAG);
			mAboutFrag = (AboutFragment) getSupportFragmentManager().findFragmentByTag(AboutFragment.FRAG_TAG);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if(mCurrentSection != NavigationSection.MOON && mMoonFrag != null && mMoonFrag.isVisible())
				ft.hide(mMoonFrag);

			if(mCurrentSection != NavigationSection.MY_GOAL && mGoalFrag != null && mGoalFrag.isVisible())
				ft.hide(mGoalFrag);

			if(mCurrentSection != NavigationSection.TRACKING && mTrackingFrag != null && mTrackingFrag.isVisible())
				ft.hide(mTrackingFrag);

			if(mCurrentSection != NavigationSection.HISTORY && mHistoryListFrag != null && mHistoryListFrag.isVisible())
				ft.hide(mHistoryListFrag);

			if(mCurrentSection != NavigationSection.LEADERBOARDS && mLeaderboardsPlaceholderFrag != null && mLeaderboardsPlaceholderFrag.isVisible())
				ft.hide(mLeaderboardsPlaceholderFrag);

			if(mCurrentSection != NavigationSection.ABOUT && mAboutFrag != null && mAboutFrag.isVisible())
				ft.hide(mAboutFrag);

			ft.commit();
		}

		// The drawer fragment comes from the layout, so it is found by id. It must be set up here
		// because later code calls selectItem on it.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		mMyGoalPendingAchievementShare = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Facebook SDK metrics
		AppEventsLogger.activateApp(this, getString(R.string.app_id));

		// Recording state may have changed while the receiver was unregistered, so the menu is
		// rebuilt on every resume instead of relying on broadcasts alone.
		supportInvalidateOptionsMenu();

		LocalBroadcastManager.getInstance(this).registerReceiver(
			mRecordingStatusReceiver, new IntentFilter("recording-state-changed")
		);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRecordingStatusReceiver);
	}

	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();

		// Fragment transactions requested from onActivityResult are carried out here

		if(MY_GOAL_JUST_CREATED)
		{
			Log.d(LOG_TAG, "MyGoal just created. Lets show that view");
			mNavigationDrawerFragment.selectItem(1);
			MY_GOAL_JUST_CREATED = false;
		}
		else if(MainActivity.USER_JUST_LOGGED_IN_LEADERBOARDS)
		{
			mNavigationDrawerFragment.selectItem(4);  // Launch the leaderboards view now they're back
			MainActivity.USER_JUST_LOGGED_IN_LEADERBOARDS = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.d(LOG_TAG, "onSaveInstanceState Called");
		outState.putSerializable(CURRENT_SECTION_KEY, mCurrentSection);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		Log.d(LOG_TAG, "onRestoreInstanceState Called");
		// Runs after onCreate, which already read this key. The goal flag is cleared here, but the
		// leaderboards flag is not, so clearing it is left to onResumeFragments or to the position
		// 4 branch.
		mCurrentSection = (NavigationSection) savedInstanceState.getSerializable(CURRENT_SECTION_KEY);

		if(MY_GOAL_JUST_CREATED)
		{
			mNavigationDrawerFragment.selectItem(1);
			MY_GOAL_JUST_CREATED = false;
		}
		else if(USER_JUST_LOGGED_IN_LEADERBOARDS)
		{
			mNavigationDrawerFragment.selectItem(4);
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position)
	{
		// update the main content by showing/hiding fragments
		onSectionAttached(position);

		// References can be null even when the fragment exists, for example when an earlier
		// instance added it. The tag lookup recovers them before deciding whether to add or show.
		if(mMoonFrag == null)
			mMoonFrag = (MoonFragment) getSupportFragmentManager().findFragmentByTag(MoonFragment.FRAG_TAG);

		if(mGoalFrag == null)
			mGoalFrag = (MyGoalFragment) getSupportFragmentManager().findFragmentByTag(MyGoalFragment.FRAG_TAG);

		if(mTrackingFrag == null)
			mTrackingFrag = (TrackingFragment) getSupportFragmentManager().findFragmentByTag(TrackingFragment.FRAG_TAG);

		if(mHistoryListFrag == null)
			mHistoryListFrag = (HistoryItemListFragment) getSupportFragmentManager().findFragmentByTag(HistoryItemListFragment.FRAG_TAG);

		if(mLeaderboardsPlaceholderFrag == null)
			mLeaderboardsPlaceholderFrag = (LeaderboardsPlaceholderFragment) getSupportFragmentManager().findFragmentByTag(LeaderboardsPlaceholderFragment.FRAG_TAG);

		if(mAboutFrag == null)
			mAboutFrag = (AboutFragment) getSupportFragmentManager().findFragmentByTag(AboutFragment.FRAG_TAG);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// With a valid session, position 4 opens LeaderboardsActivity instead of a fragment, so
		// nothing is hidden and the current section stays visible underneath. Otherwise every
		// visible fragment except the chosen one is hidden; for example, position 2 hides moon,
		// goal, history, placeholder and about, and leaves tracking alone.
		if(!(position == 4 && UserSession.isValidSessionCookie(this)))
		{
			if(mMoonFrag != null && mMoonFrag.isVisible() && position != 0)
				ft.hide(mMoonFrag);

			if(mGoalFrag != null && mGoalFrag.isVisible() && position != 1)
			{
				// With no goal, the goal fragment is removed and its field nulled rather than
				// hidden, so the next selection of position 1 builds a fresh one through
				// newInstance.
				if(!Ski2TheMoon.getInstance().mGoalCreated)
				{
					// Remove from the fragment manager so we're not trying to update this twice
					ft.remove(mGoalFrag);
					mGoalFrag = null;
				}
				else
				{
					ft.hide(mGoalFrag);
				}
			}

			if(mTrackingFrag != null && mTrackingFrag.isVisible() && position != 2)
				ft.hide(mTrackingFrag);

			if(mHistoryListFrag != null && mHistoryListFrag.isVisible() && position != 3)
				ft.hide(mHistoryListFrag);

			if(mLeaderboardsPlaceholderFrag != null && mLeaderboardsPlaceholderFrag.isVisible() && position != 4)
				ft.hide(mLeaderboardsPlaceholderFrag);

			if(mAboutFrag != null && mAboutFrag.isVisible() && position != 5)
				ft.hide(mAboutFrag);
		}

		// Every section uses the same pattern: a fragment not yet added is added under its tag,
		// and one that is added but hidden is shown. A fragment that is already visible needs no
		// step.
		if(position == 0)
		{
			if (mMoonFrag == null)
				mMoonFrag = MoonFragment.newInstance();

			if(!mMoonFrag.isAdded())
				ft.add(R.id.main_container, mMoonFrag, MoonFragment.FRAG_TAG);
			else if(mMoonFrag.isHidden())
				ft.show(mMoonFrag);

			mCurrentSection = NavigationSection.MOON;
		}
		else if(position == 1)
		{
			// The goal fragment is added or shown only if a goal was created or the event is
			// finished. Otherwise CreateGoalActivity is started for a result, and its RESULT_OK
			// leads back here through MY_GOAL_JUST_CREATED.
			if (mGoalFrag == null)
				mGoalFrag = MyGoalFragment.newInstance(this, mMyGoalPendingAchievementShare);

			// Show the goal view if a goal exists or the event has finished
			if (mGoalFrag != null && (mGoalFrag == null || Ski2TheMoon.getInstance().mGoalCreated || Ski2TheMoon.getInstance().eventStatus() == Ski2TheMoon.EventStatus.FINISHED))
			{
				if(!mGoalFrag.isAdded())
					ft.add(R.id.main_container, mGoalFrag, MyGoalFragment.FRAG_TAG);
				else if(mGoalFrag.isHidden())
					ft.show(mGoalFrag);

				mCurrentSection = NavigationSection.MY_GOAL;
			}
			else
			{
				// Dropping the transaction also discards the hides queued above, so the previous
				// section stays on screen while the create goal screen is open.
				ft = null;  // No transaction; the create goal screen is shown instead
				Intent createGoalIntent = new Intent(this, CreateGoalActivity.class);
				startActivityForResult(createGoalIntent, Constants.CREATE_GOAL_REQUEST_CODE);
			}

			mMyGoalPendingAchievementShare = null;
		}
		else if(position == 2)
		{
			if(mTrackingFrag == null)
				mTrackingFrag = TrackingFragment.newInstance();

			if(!mTrackingFrag.isAdded())
				ft.add(R.id.main_container, mTrackingFrag, TrackingFragment.FRAG_TAG);
			else if(mTrackingFrag.isHidden())
			{
				ft.show(mTrackingFrag);

				// refresh the time of next event prompt
				mTrackingFrag.updateTimePrompt();
			}

			mCurrentSection = NavigationSection.TRACKING;
		}
		else if(position == 3)
		{
			if(mHistoryListFrag == null)
				mHistoryListFrag = new HistoryItemListFragment();

			if(!mHistoryListFrag.isAdded())
				ft.add(R.id.main_container, mHistoryListFrag, HistoryItemListFragment.FRAG_TAG);
			else if(mHistoryListFrag.isHidden())
				ft.show(mHistoryListFrag);

			mCurrentSection = NavigationSection.HISTORY;
		}
		else if(position == 4)
		{
			// mCurrentSection is left unchanged here, because no fragment in this activity is
			// shown for this case.
			if(UserSession.isValidSessionCookie(this))
			{
				Intent leaderboardsIntent = new Intent(this, LeaderboardsActivity.class);
				startActivity(leaderboardsIntent);

				// The flag means the user arrived here right after a successful login. The drawer
				// selection moves to the moon section so that section is showing when
				// LeaderboardsActivity is closed.
				if(MainActivity.USER_JUST_LOGGED_IN_LEADERBOARDS)
				{
					// We've just launched the leaderboards activity. Lets default back to the moon view.
					// This way we'll be on the moon screen when the Leaderboards activity is closed :)
					mNavigationDrawerFragment.selectItem(0);
					MainActivity.USER_JUST_LOGGED_IN_LEADERBOARDS = false;
				}
			}
			else
			{
				// Without a session a placeholder is shown instead. Its class supplies
				// LEADERBOARDS_LOGIN_REQUEST, the request code that onActivityResult checks.
				if(mLeaderboardsPlaceholderFrag == null)
					mLeaderboardsPlaceholderFrag = new LeaderboardsPlaceholderFragment();

				if(!mLeaderboardsPlaceholderFrag.isAdded())
					ft.add(R.id.main_container, mLeaderboardsPlaceholderFrag, LeaderboardsPlaceholderFragment.FRAG_TAG);
				else if(mLeaderboardsPlaceholderFrag.isHidden())
					ft.show(mLeaderboardsPlaceholderFrag);

				mCurrentSection = NavigationSection.LEADERBOARDS;
			}
		}
		else if(position == 5)
		{
			if(mAboutFrag == null)
				mAboutFrag = AboutFragment.newInstance();

			if(!mAboutFrag.isAdded())
				ft.add(R.id.main_container, mAboutFrag, AboutFragment.FRAG_TAG);
			else if(mAboutFrag.isHidden())
				ft.show(mAboutFrag);

			mCurrentSection = NavigationSection.ABOUT;
		}

		// ft is null only on the create goal path.
		if(ft != null)
			ft.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(LOG_TAG, String.format("Request Code: %d Result: %d ", requestCode, resultCode));

		// Only RESULT_OK sets a flag, so a cancelled goal creation or login leaves the current
		// section unchanged. The flags are acted on in onResumeFragments.
		if(requestCode == Constants.CREATE_GOAL_REQUEST_CODE)	// Goal Created
		{
			if(resultCode == RESULT_OK)
			{
				Log.d(LOG_TAG, "Goal Created");
				Toast.makeText(this, "Goal created successfully", Toast.LENGTH_SHORT).show();
				MY_GOAL_JUST_CREATED = true;
			}
		}
		else if(requestCode == LeaderboardsPlaceholderFragment.LEADERBOARDS_LOGIN_REQUEST)	// Leaderboards login
		{
			if(resultCode == RESULT_OK)
				MainActivity.USER_JUST_LOGGED_IN_LEADERBOARDS = true;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onSectionAttached(int number)
	{
		mTitle = "Paused";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// While the drawer is open the recording menu is not inflated, and super decides what the
		// action bar shows.
		if (!mNavigationDrawerFragment.isDrawerOpen())
		{
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);

			ActionBar actionBar = getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);

			ActivityRecorder recorder = ActivityRecorder.getInstance();

			// RECORDING gives a pause icon, hides stop and shows the title "Recording". PAUSED
			// gives a play icon and shows stop. Any other state gives a play icon, hides stop and
			// shows the app name.
			if (recorder.mRecordingState == ActivityRecorder.RecordingState.RECORDING)
			{
				actionBar.setTitle("Recording");
				menu.findItem(R.id.action_trackstate).setIcon(getResources().getDrawable(R.drawable.ic_action_pause));
				menu.findItem(R.id.action_track_stop).setVisible(false);
			}
			else if (recorder.mRecordingState == ActivityRecorder.RecordingState.PAUSED)
			{
				menu.findItem(R.id.action_trackstate).setIcon(getResources().getDrawable(R.drawable.ic_action_play));
				menu.findItem(R.id.action_track_stop).setVisible(true);
				actionBar.setTitle("Paused");
			}
			else
			{
				menu.findItem(R.id.action_trackstate).setIcon(getResources().getDrawable(R.drawable.ic_action_play));
				menu.findItem(R.id.action_track_stop).setVisible(false);
				actionBar.setTitle("Ski 2 The Moon");
			}

			return true;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		if (item.getItemId() == R.id.action_trackstate)
		{
			final ActivityRecorder recorder = ActivityRecorder.getInstance();

			// While recording, the play/pause item stops the recorder and opens the
			// save/clear/pause dialog. In any other state it starts recording.
			if (recorder.mRecordingState == ActivityRecorder.RecordingState.RECORDING)
			{
				recorder.stop();
				showTrackStopActions();
				Log.d(LOG_TAG, "Stopping recording");
			}
			else
			{
				// When the recorder already holds an activity with a date, recording resumes
				// directly. Otherwise this is a new track: a flag is stored in preferences and the
				// user picks a resort type before recording starts.
				if (recorder.mActivity != null && recorder.mActivity.mDate != null)
				{
					Log.d(LOG_TAG, "Beginning recording");
					recorder.start();
				}
				else
				{
					// Remember that the user has started recording
					SharedPreferences prefs = getSharedPreferences("com.telrivik.ski2themoon.prefs", Context.MODE_PRIVATE);
					prefs.edit().putBoolean("com.telrivik.ski2themoon.USER_BEGAN_RECORDING", true).commit();

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Pick a resort type:");
					// The dialog cannot be cancelled, because recording starts only from the item
					// click below.
					builder.setCancelable(false);

					final String[] items = {"Mountain", "Dry Slope"};

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// Resorts are searched within 10000 metres of the last GPS fix, so a
							// resort is set only if one of the chosen type lies within that
							// distance of the user.
							LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

							SkiResort.SkiResortType resortType = SkiResort.SkiResortType.MOUNTAIN;

							// Item 0 ("Mountain") keeps MOUNTAIN and item 1 ("Dry Slope") maps to
							// ARTIFICIAL_SNOW.
							if (item == 1)
								resortType = SkiResort.SkiResortType.ARTIFICIAL_SNOW;

							List<SkiResort> ressies = ResortManager.getInstance().skiResortsWithingMetersOfLocationOfType(10000, location, resortType);
							// Only the first matching resort becomes the place. With no match,
							// recording still starts with no place set.
							if (ressies.size() > 0)
								recorder.setPlace(ressies.get(0));

							recorder.start();
						}
					});

					builder.create().show();
				}
			}
		}
		else if (item.getItemId() == R.id.action_track_stop)
		{
			Log.d(LOG_TAG, "Stop pressed!");
			showTrackStopActions();
		}
		else if (item.getItemId() == R.id.action_help)
		{
			startActivity(HelpAndFeedbackActivity.getLaunchIntent(this));
		}

		// Returns super's result for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	public void showTrackStopActions()
	{
		// No dialog is built once the activity is finishing.
		if(!isFinishing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Stopping Track")
				   .setMessage("What would you like to do with this track?");

			builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// After saving, a user with no goal is offered a shortcut to position 1. With
					// no goal created, that position opens CreateGoalActivity.
					ActivityRecorder.getInstance().save();

					Ski2TheMoon s2tm = Ski2TheMoon.getInstance();
					if(!s2tm.mGoalCreated)
					{
						// Nudge the user to create a personal goal
						AlertDialog.Builder builder = CharacterAlertDialog.newInstance(MainActivity.this, "Please create a goal", "Ski 2 The Moon is a charity event. Please help support youth charity Snow-Camp's work by creating your personal Ski 2 The Moon goal and fundraising page. It only takes 2 minutes.\nAlternatively, you can text MOON20 \u00a35 to 70070 to donate \u00a35 to support Snow-Camp's work. (You can also donate \u00a32, \u00a33 or \u00a310 if you prefer - and every donation helps.) Thank you.", CharacterAlertDialog.CharacterPose.THUMBS);
						builder.setNegativeButton("Later", null);

						builder.setPositiveButton("Create a Goal", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								mNavigationDrawerFragment.selectItem(1);
							}
						});

						builder.create().show();
					}

					// refresh the action bar icons
					supportInvalidateOptionsMenu();
					Toast.makeText(MainActivity.this, "Track saved to History", Toast.LENGTH_LONG).show();
				}
			});

			builder.setNeutralButton("Clear", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ActivityRecorder.getInstance().clear();

					// refresh the action bar icons
					supportInvalidateOptionsMenu();
					Toast.makeText(MainActivity.this, "Track deleted", Toast.LENGTH_LONG).show();
				}
			});

			// "Pause" has no listener. It only dismisses the dialog and leaves the recorder as
			// stop() left it.
			builder.setNegativeButton("Pause", null);
			builder.create().show();
		}
	}

	//== HELPER OBJECTS ============================================================================

	private enum NavigationSection
	{
		/**
		 * The declaration order differs from the drawer positions (position 3 is HISTORY, 4 is
		 * LEADERBOARDS). The code only compares these values and serializes them by name, so the
		 * order has no effect.
		 */
		MOON, MY_GOAL, TRACKING, LEADERBOARDS, HISTORY, ABOUT
	}

	public class RecordingStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Rebuilding the menu reruns onCreateOptionsMenu, which reads the recorder's current
			// state.
			if(intent.getAction().equals("recording-state-changed"))
			{
				Log.d(LOG_TAG, "Recording status changed received");
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Moves the selection to the moon section and refreshes the tracking time prompt if the
	 * tracking fragment has been created.
	 */
	public void myGoalDeleted()
	{
		// Set to 0 as this is always displayed in this scenario
		mNavigationDrawerFragment.selectItem(0);

		if(mTrackingFrag != null)
			mTrackingFrag.updateTimePrompt();
	}
}
