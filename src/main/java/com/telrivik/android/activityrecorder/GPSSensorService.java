/*
 * A started and bound foreground service that passes device locations to the rest of the app as
 * local broadcasts with the GPSSENSOR_LOCATION_RECEIVED_BROADCAST action and a "location" extra.
 * onCreate registers the stop receiver and enters the foreground using the shared notification
 * builder. Each onStartCommand restarts a once-per-second notification refresh. It then either
 * replays locations parsed from a CSV asset on a Handler, or asks LocationManager for GPS updates.
 * GPS updates start at 10 m / 1000 ms and switch to the caller's settings only after a reading
 * with accuracy under 70 arrives, and nothing is broadcast before that reading. The stop broadcast
 * and onDestroy both cancel the handler loops and remove location updates.
 */
package com.telrivik.android.activityrecorder;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class GPSSensorService extends Service implements LocationListener {

    /**
     * Action of the local broadcast handled by GPSSensorServiceReceiver; it halts replay,
     * notification refresh and GPS updates but leaves the service running and the receiver
     * registered.
     */
    public static final String STOP_MONITORING_LOCATIONS = "gps_sensor_stop_monitoring_locations";
    public static final String GPSSENSOR_LOCATION_RECEIVED_BROADCAST = "gpssensor_location_received_notification";
    public static final String GPSSENSOR_ERROR_BROADCAST = "gpssensor_error_notification";
    public static final int NOTIFICATION_ID = 234978;
    private static final String LOG_TAG = "gps_sensor_service";
    /**
     * Intent extra keys read in onStartCommand; when absent, the distance defaults to 10.0f and
     * the time to 1000 ms.
     */
    public static final String MIN_UPDATE_DISTANCE = "minimum-distance-for-location-updates";
    public static final String MIN_UPDATE_TIME = "minimum-time-for-location-updates";

    /**
     * The Current pair is what is registered with LocationManager right now; the Desired pair is
     * what the starting intent asked for. The two differ until the first accurate fix or a later
     * start command with a new distance.
     */
    float mCurrentMinUpdateDistance;
    float mDesiredMinUpdateDistance;
    long mCurrentMinUpdateTime;
    long mDesiredMinUpdateTime;

    private ActivityRecorderNotificationBuilder mNotificationBuilder;
    Handler notificationHandler;
    private LocationManager mLocationManager;
    private LocationBinder mLocationBinder = new LocationBinder();
    private GPSSensorServiceReceiver mReceiver = new GPSSensorServiceReceiver();

    /**
     * Once set true by a reading with accuracy under 70, nothing in this class sets it back to
     * false.
     */
    private boolean mLocationFix;  // Did we get a fix yet
    private Location mLastLocation;

    //to handle test locations
    private List<Location> mTestLocations;
    /**
     * Divisor applied to the recorded gap between consecutive test locations, so 2 replays the
     * track at double speed; taken from the "test-speed" extra with a default of 1 (real time).
     */
    private int testSpeed;
    Handler testHandler = new Handler();
    Runnable testRunnable = new Runnable() {

        // Broadcasts the head of the list, removes it, then reschedules itself after the gap to
        // the new head. For example, with stamps of 1000 and 3000 ms and testSpeed 2, the next run
        // is posted 1000 ms later.
        @Override
        public void run() {
            //send an Intent out
            Location prevLocation = mTestLocations.get(0);
            Intent locationIntent = new Intent(GPSSensorService.GPSSENSOR_LOCATION_RECEIVED_BROADCAST);
            locationIntent.putExtra("location", prevLocation);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(locationIntent);

            //get the next location
            mTestLocations.remove(0);
            if (mTestLocations.size() > 0) {
                long millisecondsBetween = mTestLocations.get(0).getTime() - prevLocation.getTime();
                // Long divided by int, so the fraction of a millisecond is dropped: a 1501 ms gap
                // at speed 2 waits 750 ms.
                testHandler.postDelayed(this, millisecondsBetween / testSpeed);
            } else {
                testHandler.removeCallbacks(this);
            }
        }
    };

    //to update the notification
    Runnable notificationRunnable = new Runnable() {
        @Override
        public void run() {

            //post notification every 1 second
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(GPSSensorService.NOTIFICATION_SERVICE);
            // Uses the same id that was passed to startForeground, so each rebuild replaces the
            // foreground notification instead of adding a new one.
            mNotificationManager.notify(mNotificationBuilder.getID(), mNotificationBuilder.buildRecording(GPSSensorService.this));
            // The loop keeps itself going; it ends only when removeCallbacks is called on this
            // handler.
            notificationHandler.postDelayed(this, 1000);
        }
    };


    public enum SensorState {
        STOPPED(0), RUNNING(1);

        private int value;

        SensorState(int sensorState) {
            value = sensorState;
        }
    }

    //Binder class
    public class LocationBinder extends Binder {
        public GPSSensorService getService() {
            return GPSSensorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        //return an IBinder object that references the service
        Log.d(LOG_TAG, "onBind called.");
        // Every bind gets the same binder, whose getService hands the client this service
        // instance.
        return mLocationBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //start the notification poster
        Log.d(LOG_TAG, "onStartCommand called.");
        // Cancels any earlier refresh loop before creating a new Handler, so repeated start
        // commands do not stack several once-per-second loops.
        if (notificationHandler != null) {
            notificationHandler.removeCallbacks(notificationRunnable);
            notificationHandler = null;
        }
        notificationHandler = new Handler();
        notificationHandler.post(notificationRunnable);

        if (intent.hasExtra("test-file-name")) //using a file of locations to simulate the sensor
        {
            testSpeed = intent.getIntExtra("test-speed", 1);
            mTestLocations = new ArrayList<>();

            try {
                // The asset is split on "\n" only, so each line is one record. A bad number or a
                // short line throws out of this method, because only IOException is caught.
                Scanner scanner = new Scanner(new BufferedInputStream(getAssets().open(intent.getStringExtra("test-file-name"))));
                scanner.useDelimiter("\n");
                String csv[];

                while (scanner.hasNext()) {
                    //parse the csv and create a Location object with it
                    csv = scanner.next().split(",");
                    Location location = new Location("gps");
                    location.setLatitude(Double.valueOf(csv[1]));
                    location.setLongitude(Double.valueOf(csv[2]));
                    location.setAltitude(Float.valueOf(csv[3]));
                    double milliseconds = Double.valueOf(csv[0]) * 1000.0;
                    location.setTime(Double.valueOf(milliseconds).longValue());
                    location.setBearing(Float.valueOf(csv[4]));
                    location.setSpeed(Float.valueOf(csv[5]));
                    location.setAccuracy(Float.valueOf(csv[6]));
                    mTestLocations.add(location);
                }
                scanner.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Posted even if reading failed partway, so it replays whatever lines were parsed; with
            // none (a missing or empty asset) there is nothing to replay.
            if (!mTestLocations.isEmpty()) {
                testHandler.post(testRunnable);
            }

        } else {
            //start the LocationManager to listen to GPS signals
            if (mLocationManager == null) {
                mDesiredMinUpdateDistance = intent.getFloatExtra(MIN_UPDATE_DISTANCE, 10.0f);
                mDesiredMinUpdateTime = intent.getLongExtra(MIN_UPDATE_TIME, 1000);
                mCurrentMinUpdateDistance = 10.0f;
                mCurrentMinUpdateTime = 1000;

                mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mCurrentMinUpdateTime, mCurrentMinUpdateDistance, this);
            } else {
                // Later commands re-register only when the distance extra is present and differs;
                // a new time with the same distance is ignored. When they do re-register, they
                // apply the new values at once, without waiting for a fix.
                if (intent.hasExtra(MIN_UPDATE_DISTANCE) && mDesiredMinUpdateDistance != intent.getFloatExtra(MIN_UPDATE_DISTANCE, 10.0f)) {
                    //remove the current location manager and start a new one
                    mLocationManager.removeUpdates(this);
                    mDesiredMinUpdateDistance = intent.getFloatExtra(MIN_UPDATE_DISTANCE, 10.0f);
                    mDesiredMinUpdateTime = intent.getLongExtra(MIN_UPDATE_TIME, 1000);
                    mCurrentMinUpdateDistance = mDesiredMinUpdateDistance;
                    mCurrentMinUpdateTime = mDesiredMinUpdateTime;
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mDesiredMinUpdateTime, mDesiredMinUpdateDistance, this);
                }
            }
        }

        return START_REDELIVER_INTENT;  //service will be restarted if it gets killed.
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Service onCreate called.");

        // Registered here and unregistered in onDestroy, so the stop action works for the whole
        // life of the service, including after an earlier stop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(STOP_MONITORING_LOCATIONS));

        //become a foreground service
        mNotificationBuilder = ActivityRecorder.getInstance().mNotificationBuilder;
        // onCreate runs before onStartCommand, so mNotificationBuilder is set before
        // notificationRunnable first reads it. ActivityRecorder's instance must already hold a
        // builder.
        startForeground(mNotificationBuilder.getID(), mNotificationBuilder.buildRecording(GPSSensorService.this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "Service onDestroy called.");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        //stop the notifications
        if (notificationHandler != null) {
            notificationHandler.removeCallbacks(notificationRunnable);
            notificationHandler = null;
        }

        //stop the location manager
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }

        //stop handlers etc if necessary.
        if (testHandler != null) {
            testHandler.removeCallbacks(testRunnable);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        //make sure that you get a low horizontal error before actually starting
        if (!mLocationFix) {
            // Accuracy from Location is in metres. A reading of 85 is dropped and the 10 m / 1 s
            // registration stays; a reading of 12 sets the fix.
            mLocationFix = (location.getAccuracy() < 70);

            // Only the distance is compared, so if the desired distance is also 10 a different
            // desired time is never applied.
            if (mLocationFix && mCurrentMinUpdateDistance != mDesiredMinUpdateDistance) {
                //getting the first point.  Change the settings
                mCurrentMinUpdateDistance = mDesiredMinUpdateDistance;
                mCurrentMinUpdateTime = mDesiredMinUpdateTime;
                mLocationManager.removeUpdates(this);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mDesiredMinUpdateTime, mDesiredMinUpdateDistance, this);
            }
        }

        //send out a broadcast to anything else that needs to know about this.
        mLastLocation = location;
        // Readings before the first accurate fix are stored in mLastLocation but not broadcast.
        if (mLocationFix) {
            Intent intent = new Intent(GPSSensorService.GPSSENSOR_LOCATION_RECEIVED_BROADCAST);
            intent.putExtra("location", location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("GPSSesorService", "Status Changed");
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Mirrors the cleanup in onDestroy. Because the fields are nulled, a later start command
     * creates a new notification handler and registers for GPS updates again.
     */
    public class GPSSensorServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(GPSSensorService.STOP_MONITORING_LOCATIONS)) {

                if (testHandler != null) {
                    testHandler.removeCallbacks(testRunnable);
                }

                if (notificationHandler != null) {
                    notificationHandler.removeCallbacks(notificationRunnable);
                    notificationHandler = null;
                }

                if (mLocationManager != null) {
                    mLocationManager.removeUpdates(GPSSensorService.this);
                    mLocationManager = null;
                }
            }
        }
    }
}
