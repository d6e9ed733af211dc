/*
 * Singleton recorder that drives one GPS-tracked activity through stopped, recording and paused
 * states. It keeps the in-progress activity ID, default activity type, place kind and running
 * duration in a private SharedPreferences file so that init can resume an interrupted recording
 * after a restart. Location fixes arrive as local broadcasts at LocationReceiver, which turns each
 * one into a GPSRecord for processGPSRecord. While recording, that method stores the record
 * through ActivityManager, runs it through LocationAnalysis and, when altitude is reported, passes
 * it to every section factory before broadcasting that results changed. init must run before
 * start, stop, save, clear or destroy, since each uses the stored context; start launches
 * GPSSensorService, stop pauses and saves the duration, and save or clear end the activity and
 * reset state.
 */
package com.telrivik.android.activityrecorder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;
import com.telrivik.android.activityrecorder.sectionfactories.ActivitySectionFactory;
import com.telrivik.android.activityrecorder.sectionfactories.SessionSectionFactory;
import com.telrivik.android.geomanager.GEOPlace;
import com.telrivik.android.resortmanager.SkiResort;
import com.telrivik.android.resortmanager.SkiResort.SkiResortType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ActivityRecorder {
	/**
	 * Each state carries an integer code, and fromInt maps a code back to its state.
	 */
	public enum RecordingState {
		STOPPED(0), RECORDING(1), PAUSED(2);
		private int value;
		private RecordingState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static RecordingState fromInt(int i) {
        	RecordingState state;
            switch(i) {
            	case 0:
            		state = STOPPED;
            		break;
            	case 1:
            		state = RECORDING;
            		break;
            	case 2:
            		state = PAUSED;
            		break;
            	// Any code other than 0, 1 or 2, such as 5 or -1, falls back to STOPPED rather
            	// than failing.
            	default:
            		state = STOPPED;
            		break;
            }
            return state;
        }
	};
	
	/**
	 * Action of the local broadcast sent by setRecordingState; its RECORDING_STATE_KEY extra holds
	 * the new RecordingState as a Serializable enum.
	 */
	public static final String RECORDING_STATE_CHANGED = "recording-state-changed";
	public static final String RECORDING_STATE_KEY = "recording-state";
	/**
	 * Action broadcast with no extras after each GPS record that is handled while recording.
	 */
	public static final String ACTIVITY_RECORDER_RESULTS_UPDATED = "activity-recorder-results-updated";
	
	/**
	 * Null until init sets it to PAUSED or STOPPED; setRecordingState changes it afterwards.
	 */
	public RecordingState mRecordingState;
	
	/**
	 * Moment the current run began; start sets it and stop clears it, so recordingDuration counts
	 * live time only while this is set.
	 */
	public DateTime mRecordingStarted;
	/**
	 * Seconds from completed runs; recordingDuration adds the live run on top of this value.
	 */
	public double mRecordingDuration;
	public Activity mActivity;
	public GEOPlace mPlace;
	
	/**
	 * Factories that build sections for mActivity; they are created in startFactories, or in init
	 * when a recording is recovered.
	 */
	public List<ActivitySectionFactory> mSectionFactories;
	public ActivityRecorderNotificationBuilder mNotificationBuilder;
	
	public ActivityType mDefaultActivityType;
	
	/**
	 * Analysis state for live records; reset swaps in a new instance so that earlier records don't
	 * carry into the next activity.
	 */
	public LocationAnalysis mLocationAnalysis = new LocationAnalysis();
	
	private static ActivityRecorder mSingleton;
	
	private Context mCtxt;
	/**
	 * Last total handed to setSaveRecordingDuration, matching the float kept in preferences.
	 */
	private double mSaveRecordingDuration;
	
	private LocationReceiver mLocationReceiver;
	/**
	 * When non-null, start passes this value and mTestSpeed to GPSSensorService as the
	 * test-file-name and test-speed extras.
	 */
	private String mTestFileName;
	private int mTestSpeed;
	
	private static final String ACTIVITY_RECORDER_SHARED_PREFERENCES = "activity-recorder-shared-preferences";
	public static final String RECORDING_ACTIVITY_PREFERENCE = "recording-activity-preference";
	public static final String RECORDING_ACTIVITY_TYPE_PREFERENCE = "recording-activity-type-preference";
	public static final String RECORDING_ACTIVITY_PLACE_DEFAULT = "recording-activity-place-preference";
	public static final String RECORDING_DURATION_DEFAULT = "recording-duration-default";
	private static final String LOG_TAG = "ActivityRecorder";
	
	/**
	 * Set by defaultActivity when a reloaded activity has a SESSION section;
	 * defaultSectionFactories takes it once and then clears it.
	 */
	private SessionSectionFactory mRecoveredSessionSectionFactory;
	
	/**
	 * The first call creates the instance and returns it even though no context is set yet. Later
	 * calls log an error and return null until init has stored a context, so init must be called
	 * on that first instance.
	 */
	public static synchronized ActivityRecorder getInstance() {
		if (mSingleton == null) {
			mSingleton = new ActivityRecorder();
		} else if (mSingleton.mCtxt == null) {
			Log.e(LOG_TAG, "ERROR: Must call init(Context) the first time before you can use. Maybe extend Application?"); 
			return null;
		}
		return mSingleton;
	}
	
	public void setTest(String fileName, int speed) {
		mTestFileName = fileName;
		mTestSpeed = speed;
	}
	
	/**
	 * While recording with a start time, it returns stored seconds plus the time elapsed since
	 * mRecordingStarted and also persists that total; for example, 120 stored seconds and 4500 ms
	 * elapsed give 124.5. Otherwise it returns mRecordingDuration unchanged.
	 */
	public double recordingDuration() {
		if (mRecordingState == RecordingState.RECORDING && mRecordingStarted != null) {
			// timing
			setSaveRecordingDuration(mRecordingDuration + ((float)(DateTime.now().getMillis() - 
					mRecordingStarted.getMillis()) / 1000.f));
			return mRecordingDuration + ((float)(DateTime.now().getMillis() - 
					mRecordingStarted.getMillis()) / 1000.f);
		}
		return mRecordingDuration;
	}
	
	/**
	 * Needs mCtxt, so this only works after init.
	 */
	public void setRecordingState(RecordingState state) {		
		mRecordingState = state;
		
		// now notify the new state
		Intent intent = new Intent(RECORDING_STATE_CHANGED);
		intent.putExtra(RECORDING_STATE_KEY, state);
		LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);
	}
	
	public void init(Context ctxt) {
		// Holding the application context keeps the long-lived singleton from holding onto a
		// shorter-lived Activity or Service context.
		mCtxt = ctxt.getApplicationContext();
		
		// Setup some default intial values
		mDefaultActivityType = ActivityType.fromInt(mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
			    Context.MODE_PRIVATE).getInt(RECORDING_ACTIVITY_TYPE_PREFERENCE, ActivityType.SKIING.getValue()));
		
		// start dates an activity before storing it and saving its ID, so a recovered activity
		// with mDate set resumes here as PAUSED, with its place, duration and factories restored.
		mActivity = defaultActivity();
		
		if (mActivity.mDate != null) {
			mRecordingState = RecordingState.PAUSED;
			
			// Defaults to MOUNTAIN; only MOUNTAIN and ARTIFICIAL_SNOW build a place here, and any
			// other kind leaves mPlace as it was.
			SkiResortType defaultSkiResortType = SkiResortType.fromInt(
					mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
				    Context.MODE_PRIVATE).getInt(RECORDING_ACTIVITY_PLACE_DEFAULT, SkiResortType.MOUNTAIN.getValue()));
			
			if (defaultSkiResortType == SkiResortType.MOUNTAIN) {
				mPlace = SkiResort.newInstance(SkiResortType.MOUNTAIN, "Alpine Ski Resort", "Select this resort if you are skiing on snow on a mountain", 
					0.0, 0.0, 
					0.0, 0.0, 2000.0);
			} else if (defaultSkiResortType == SkiResortType.ARTIFICIAL_SNOW) {
				mPlace = SkiResort.newInstance(SkiResortType.ARTIFICIAL_SNOW, "Artificial Snow", "Select this resort if you are using on a dry slope", 
					0.0, 0.0, 
					0.0, 0.0, 100.0);
			}
			
			// The duration is stored as float seconds and widened back to double, with 0 if
			// nothing was saved; both the live copy and the saved copy start from it.
			double savedDuration = Float.valueOf(mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
				    Context.MODE_PRIVATE).getFloat(RECORDING_DURATION_DEFAULT, 0.f)).doubleValue();
			
			mSaveRecordingDuration = savedDuration;
			mRecordingDuration = savedDuration;
			// Runs after defaultActivity, so a recovered SESSION factory is reused instead of a
			// fresh one.
			mSectionFactories = defaultSectionFactories();
		} else {
			mRecordingState = RecordingState.STOPPED;
		}
		
		// Each init registers a receiver on the local broadcast manager; records it delivers are
		// acted on only while RECORDING.
		mLocationReceiver = new LocationReceiver();
	    LocalBroadcastManager.getInstance(mCtxt).registerReceiver(mLocationReceiver,
	    		new IntentFilter("gpssensor_location_received_notification"));
	}
	
	/**
	 * Also stores the builder that start, stop, save, clear and destroy use to post or cancel the
	 * status bar notification.
	 */
	public void init(Context ctxt, ActivityRecorderNotificationBuilder notificationBuilder) {
		init(ctxt);
		mNotificationBuilder = notificationBuilder;
	}
	
	/**
	 * Only the resort kind is persisted, so place must be a SkiResort or the cast throws
	 * ClassCastException; init later rebuilds a generic place of that kind.
	 */
	public void setPlace(GEOPlace place) {
		mPlace = place;
		
		mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
		    Context.MODE_PRIVATE).edit().putInt(RECORDING_ACTIVITY_PLACE_DEFAULT, ((SkiResort)place).mResortType.getValue()).commit();
	}
	
	/**
	 * Stored as a float; commit writes synchronously, so the value is on disk before this returns.
	 */
	public void setSaveRecordingDuration(double saveRecordingDuration) {
		mSaveRecordingDuration = saveRecordingDuration;
		mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
			    Context.MODE_PRIVATE).edit().putFloat(RECORDING_DURATION_DEFAULT, Double.valueOf(saveRecordingDuration).floatValue()).commit();
	}
	
	/**
	 * Only when no activity is loaded and a nonzero ID was saved does it reload that activity; if
	 * the activity has several SESSION sections, the last one becomes the recovered factory. In
	 * every other case it returns a new Untitled Track of the default type.
	 */
	public Activity defaultActivity() {
		if (mActivity == null) {
			long activityID = mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
				    Context.MODE_PRIVATE).getLong(RECORDING_ACTIVITY_PREFERENCE, 0);
			
			if (activityID != 0) {
				// Recover the activity that was being recorded
				Activity activity = ActivityManager.getInstance().activityWithID(activityID);
				List<Object> sections = ActivityManager.getInstance().sectionsForActivity(activity);
				
				// attempt to recover any section factories
				for (Object sectionObject : sections) {
					ActivitySection section = (ActivitySection)sectionObject;
					if (section.mType == ActivitySectionType.SESSION) {
						mRecoveredSessionSectionFactory = new SessionSectionFactory();
						mRecoveredSessionSectionFactory.mSessionSection = section;
					}
				}
				
				return activity;
				
			}
		}
		return new Activity(mCtxt, mDefaultActivityType, "Untitled Track", null);
	}
	
	public void setDefaultActivityType(ActivityType type) {
		mDefaultActivityType = type;
		mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
			    Context.MODE_PRIVATE).edit().putInt(RECORDING_ACTIVITY_TYPE_PREFERENCE, type.getValue()).commit();
	}
	
	/*
	 * Default section factories for an activity
	 * 
	 */
	public List<ActivitySectionFactory> defaultSectionsFactoriesForActivity(Activity activity) {
		List<ActivitySectionFactory> factories = new ArrayList<ActivitySectionFactory>();
		factories.add(new SessionSectionFactory());
		return factories;
	}
	
	public List<ActivitySectionFactory> defaultSectionFactories() {
		List<ActivitySectionFactory> factories = new ArrayList<ActivitySectionFactory>();
		
		// The recovered factory is handed over once and then dropped, so a later call builds a new
		// one.
		if (mRecoveredSessionSectionFactory != null) {
			factories.add(mRecoveredSessionSectionFactory);
			mRecoveredSessionSectionFactory = null;
		} else {
			factories.add(new SessionSectionFactory());
		}
		return factories;
	}
	
	public void resetFactories() {
		// mSectionFactories is created in startFactories or when init recovers a recording, so this
		// throws if neither has run.
		for (ActivitySectionFactory factory : mSectionFactories) {
			factory.reset();
		}
	}
	
	public void finishFactories(Activity activity) {
		for (ActivitySectionFactory factory : mSectionFactories) {
			factory.finish(activity);
		}
	}
	
	public void startFactories() {
		// Created lazily so that a set already recovered by init is kept; each factory is then
		// started.
		if (mSectionFactories==null) mSectionFactories = defaultSectionFactories();
		for (ActivitySectionFactory factory : mSectionFactories) {
			factory.start();
		}
	}
	
	/**
	 * Forgets the saved activity ID and place kind but keeps the default type. Because mActivity
	 * is still set, defaultActivity returns a fresh untitled activity rather than reloading the
	 * old one. Durations are also zeroed, the factories are reset and the analysis is replaced.
	 */
	public void reset() {		
		SharedPreferences sharedPreferences = mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
			    Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.remove(RECORDING_ACTIVITY_PREFERENCE);
	    editor.remove(RECORDING_ACTIVITY_PLACE_DEFAULT);
	    editor.commit();
		
		mActivity = defaultActivity();
		
		mRecordingDuration = 0;
		setSaveRecordingDuration(0);
		
		resetFactories();
		mLocationAnalysis = new LocationAnalysis();
	}
	
	/**
	 * Deletes and rebuilds the sections of activity from its stored GPS records inside one
	 * ActivityManager update batch. setUpdatesSuccessful is reached only if every step completes,
	 * endUpdates runs in finally either way, and the method returns true whenever it doesn't
	 * throw.
	 */
	public static boolean updateSectionsForActivityWithSectionFactories(Activity activity, List<ActivitySectionFactory> factories) {
		ActivityManager activityManager = ActivityManager.getInstance();
		activityManager.beginUpdates();
		
		try {
			// for every gps record
			//   process it through location analysis
			//   for every factory process the location analytics and create sections accordingly
			LocationAnalysis locAnalysis = new LocationAnalysis();
			activityManager.removeAllSectionsForActivity(activity);
			
			List<GPSRecord> gps_records = activityManager.gpsRecordsForActivity(activity);
			
			for (GPSRecord gps_record : gps_records) {
				
				boolean hasAltitude = locAnalysis.processGPSRecordWithActivity(gps_record, activity, false);
				
				// Records without altitude are not passed to the factories, the same rule that
				// processGPSRecord applies.
				if (!hasAltitude) continue;
			
				for (ActivitySectionFactory factory : factories) {
					factory.processWithActivityUsingLocationAnalysis(activity, locAnalysis);
				}
			}
			
			// Finish the sections
			for (ActivitySectionFactory factory : factories) {
				factory.finish(activity);
			}
			
			activityManager.setUpdatesSuccessful();
		} finally {
			activityManager.endUpdates();
		}
		
		return true;
		
	}
	
	public static boolean updateSectionsForActivity(Activity activity) {
		List<ActivitySectionFactory> factories = ActivityRecorder.getInstance().defaultSectionsFactoriesForActivity(activity);
		return updateSectionsForActivityWithSectionFactories(activity, factories);
	}
	
	/**
	 * Ignored unless RECORDING. The record is stored and analysed, and it reaches the factories
	 * only when the analysis reports altitude. mActivity.mDuration receives mRecordingDuration,
	 * which leaves out the elapsed time of the current run.
	 */
	public void processGPSRecord(GPSRecord gps_record) {
		if (mRecordingState != RecordingState.RECORDING) return;
		ActivityManager.getInstance().addGPSRecordToActivity(gps_record, mActivity);
		
		boolean hasAltitude = mLocationAnalysis.processGPSRecordWithActivity(gps_record, mActivity, false);
		
		if (hasAltitude) {
			for (ActivitySectionFactory factory : mSectionFactories) {
				factory.processWithActivityUsingLocationAnalysis(mActivity, mLocationAnalysis);
			}
		}

		mActivity.mDuration = mRecordingDuration;
		
		// Now update the user interface with the new data
		Intent intent = new Intent(ACTIVITY_RECORDER_RESULTS_UPDATED);
		LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);
	}
	
	/**
	 * The factories are started and a new activity is typed, dated, stored and its ID saved so
	 * init can recover it. The service is then started, and only after that is the start time
	 * stamped and RECORDING broadcast. Without a notification builder the service isn't started
	 * here, but the state still becomes RECORDING.
	 */
	public void start()		{			
		if (mRecordingState == RecordingState.RECORDING) {
			Log.e(LOG_TAG, "ERROR: Start called when already started");
			return;
		}
		
		startFactories();
		
		if (mActivity == null) {
			mActivity = defaultActivity();
		}
		
		// Only a not-yet-saved activity takes the default type, is dated, inserted and its ID
		// persisted for recovery; a resumed one keeps its original type and date.
		if (mActivity.mID == 0) {
			mActivity.mType = mDefaultActivityType;
			DateTime now = DateTime.now();
			mActivity.mDate = now;
		
			ActivityManager.getInstance().addActivity(mActivity);
			
			SharedPreferences sharedPreferences = mCtxt.getSharedPreferences(ACTIVITY_RECORDER_SHARED_PREFERENCES,
				    Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(RECORDING_ACTIVITY_PREFERENCE, mActivity.mID);
			editor.commit();
		}
		
		// Now start the GPS service
		Intent gpsSensorServiceIntent = new Intent(mCtxt, GPSSensorService.class);
		
		// Artificial snow resorts use finer location update settings
		if (mPlace != null && mPlace.mType == GEOPlace.GEOPlaceType.SKI_RESORT && mPlace.getClass() == SkiResort.class) {
			SkiResort skiResort = (SkiResort)mPlace;
			if (skiResort.mResortType == SkiResortType.ARTIFICIAL_SNOW) {
				gpsSensorServiceIntent.putExtra("minimum-distance-for-location-updates", 3.0f);
				gpsSensorServiceIntent.putExtra("minimum-time-for-location-updates", 1000L);
			}
		}
		
		if (mTestFileName != null) {
			gpsSensorServiceIntent.putExtra("test-file-name", mTestFileName);
			gpsSensorServiceIntent.putExtra("test-speed", mTestSpeed);
		}
		
		if (mNotificationBuilder != null) {
			NotificationManager mNotificationManager =
				    (NotificationManager) mCtxt.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(mNotificationBuilder.getID(), mNotificationBuilder.buildRecording(mCtxt));
		
			mCtxt.startService(gpsSensorServiceIntent);
		} else {
			Log.e(LOG_TAG, "Cannot start the GPSSensor service. No notification has been setup");
		}
		
		// Stamped after all setup, so the run's time counts from this point.
		mRecordingStarted = DateTime.now();

		setRecordingState(RecordingState.RECORDING);
	}
	
	/**
	 * Only acts while RECORDING. It tells the sensor through a local broadcast to stop location
	 * updates, then shows the paused notification. stopService isn't called here; save, clear and
	 * destroy do that.
	 */
	public void stop() {
		if (mRecordingState != RecordingState.RECORDING) return;
		
		// Stop monitoring location updates
		Intent intent = new Intent("gps_sensor_stop_monitoring_locations");
		LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);
		
		// Now appropriately change a Status Bar Notification stating the service has stopped
		
		// Get a reference to the NotificationManager
		NotificationManager mNotificationManager =
			    (NotificationManager) mCtxt.getSystemService(Context.NOTIFICATION_SERVICE);

		// mNotificationBuilder comes from init(Context, builder).
		mNotificationManager.notify(mNotificationBuilder.getID(), mNotificationBuilder.buildPaused(mCtxt));
		
		// update the statistics
		mRecordingDuration = recordingDuration();
		mActivity.mDuration = mRecordingDuration;
		setSaveRecordingDuration(mRecordingDuration);
		
		ActivityManager.getInstance().updateActivity(mActivity);
		
		// stop timing
		mRecordingStarted = null;
		
		setRecordingState(RecordingState.PAUSED);
	}
	
	/**
	 * Pauses if recording, stops the service, deletes the activity, resets the saved state,
	 * broadcasts STOPPED and removes the notification.
	 */
	public void clear() {
		stop();
		
		mCtxt.stopService(new Intent(mCtxt, GPSSensorService.class));
		
		mActivity.mDuration = mRecordingDuration;
		ActivityManager.getInstance().deleteActivity(mActivity);
		
		reset();
		
		setRecordingState(RecordingState.STOPPED);
		
		// Get a reference to the NotificationManager
		NotificationManager mNotificationManager =
			    (NotificationManager) mCtxt.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(mNotificationBuilder.getID());
	}
	
	/**
	 * Takes the same path as clear but keeps the activity, updating it with the final duration
	 * instead of deleting it.
	 */
	public void save() {
		stop();
		
		mCtxt.stopService(new Intent(mCtxt, GPSSensorService.class));
		
		// Save the current duration to the db
		mActivity.mDuration = mRecordingDuration;
		ActivityManager.getInstance().updateActivity(mActivity);
		
		reset();
		
		setRecordingState(RecordingState.STOPPED);
		
		// Get a reference to the NotificationManager
		NotificationManager mNotificationManager =
			    (NotificationManager) mCtxt.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(mNotificationBuilder.getID());
	}
	
	/**
	 * Stops the service and removes the notification but leaves the state, duration and saved
	 * activity ID alone, so a later init can resume the recording.
	 */
	public void destroy() {
		mCtxt.stopService(new Intent(mCtxt, GPSSensorService.class));
		
		if (mNotificationBuilder != null) {
			NotificationManager mNotificationManager =
		    	(NotificationManager) mCtxt.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(mNotificationBuilder.getID());
		}
	}

	/*
	 * Location receivers get the latest location results from the instance of the location services
	 */
	public class LocationReceiver extends BroadcastReceiver {
		
	    /**
	     * Turns the Location extra into a GPSRecord and passes it to processGPSRecord, which drops
	     * it unless the recorder is recording.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {

	        // see if the action is correct?
	    	if (intent.getAction().equals("gpssensor_location_received_notification")) {
	    		Location received = intent.getParcelableExtra("location");
	    		
	    		GPSRecord record = GPSRecord.newInstance(received);
	    		processGPSRecord(record);
	    	}	   
	    }
	}
}
