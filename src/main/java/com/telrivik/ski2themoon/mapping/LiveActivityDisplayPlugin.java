/*
 * Shows the activity currently being recorded on a Google map, both from its stored GPS records
 * and as new locations arrive. When activated while ActivityRecorder holds an activity, an
 * AsyncTask loads that activity's records in the background and builds one red polyline, a start
 * marker and a bounding box. processingCompleted adds these to the map and fits the camera to
 * them. A local broadcast receiver then extends the newest polyline with each location received
 * during recording, or starts a new line and start marker when none exists. It calls reset when
 * recording stops.
 */
package com.telrivik.ski2themoon.mapping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.corelibrary.utilities.UnitConversionUtils;
import com.telrivik.mappingmodule.plugins.Plugin;
import com.telrivik.mappingmodule.plugins.PluginProcessingTaskListener;
import com.telrivik.ski2themoon.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class LiveActivityDisplayPlugin extends Plugin implements PluginProcessingTaskListener {

    private static final String ENABLED_KEY = "com.telrivik.ski2themoon.livetrackdisplayplugin";

    // Polyline format information
    private final static int POLYLINE_COLOR = Color.RED;
    private final static float POLYLINE_WIDTH_DP = 3;

    /**
     * A single receiver instance serves both broadcast actions, so one unregister call removes it
     * for both.
     */
    private LiveActivityStatePluginReceiver mReceiver = new LiveActivityStatePluginReceiver();

    public LiveActivityDisplayPlugin(Context ctxt, boolean defaultEnabled) {
        super(ctxt, null, false, defaultEnabled, ENABLED_KEY);
    }

    @Override
    public void removeReceivers() {
        LocalBroadcastManager.getInstance(mCtxt).unregisterReceiver(mReceiver);
    }

    @Override
    public void registerReceivers() {
        // Both filters register the same receiver; onReceive tells the two actions apart by the
        // intent's action string.
        LocalBroadcastManager.getInstance(mCtxt).registerReceiver(mReceiver, new IntentFilter("recording-state-changed"));
        LocalBroadcastManager.getInstance(mCtxt).registerReceiver(mReceiver, new IntentFilter("gpssensor_location_received_notification"));
    }

    @Override
    public void setActive(boolean active, Context ctxt, GoogleMap map) {
        super.setActive(active, ctxt, map);

        // If there is a current activity occurring start the task to populate the objects
        if (active && ActivityRecorder.getInstance().mActivity != null) {
            // Nothing is rebuilt on deactivation or when no activity is being recorded. In the
            // latter case, the receiver begins the line when the first location arrives.
            LiveActivityDisplayMapPluginTask task = new LiveActivityDisplayMapPluginTask(mCtxt, this);
            task.execute(ActivityRecorder.getInstance().mActivity);
        }
    }

    @Override
    public void processingCompleted(Object object) {
        // The task always returns a list, but any of its three entries can be null when there were
        // no usable records.
        List<Object> input = (List<Object>)object;
        if (input != null) {
            // Add tracks and markers to the map
            List<PolylineOptions> options = (List<PolylineOptions>) input.get(0);
            if (options != null) {
                for (PolylineOptions option : options) {
                    addPolyline(option);
                }
            }

            List<MarkerOptions> markers = (List<MarkerOptions>) input.get(1);
            if (markers != null) {
                for (MarkerOptions marker : markers) {
                    addMarker(marker);
                }
            }

            // Bounds are null when the activity had no records or no date, so the camera only
            // moves when a track was built. The 100 is the padding in pixels.
            if (input.get(2) != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds((LatLngBounds) input.get(2), 100));
            }
        }
    }

    /**
     * Task to recreate the track, markers, and bounds upon request
     */
    private class LiveActivityDisplayMapPluginTask extends AsyncTask<Activity, Void, List<Object>> {
        private Context mCtxt;
        private PluginProcessingTaskListener mListener;

        public LiveActivityDisplayMapPluginTask(Context ctxt, PluginProcessingTaskListener listener) {
            mCtxt = ctxt;
            mListener = listener;
        }

        /**
         * Unlike the history task, this one never returns null; with no usable records it returns
         * a list of three nulls.
         */
        @Override
        protected List<Object> doInBackground(Activity... params) {
            List<PolylineOptions> polylineOptions = new ArrayList<>();
            List<MarkerOptions> markerOptions = new ArrayList<>();
            LatLngBounds bounds = null;

            // Get currently selected track
            Activity activity = params[0];

            // An activity without mDate is treated like one without records, leaving every result
            // empty.
            if (activity != null && activity.mDate != null) {
                // Retrieve the GPS records for the current activity
                List<GPSRecord> gpsRecords = ActivityManager.getInstance().gpsRecordsForActivity(activity);

                if (gpsRecords != null && gpsRecords.size() > 0) {
                    PolylineOptions po = new PolylineOptions();
                    List<LatLng> latLngs = new ArrayList<LatLng>();

                    // Only the first record gets a marker, the start one; this path adds no finish
                    // marker.
                    boolean firstLocation = true;

                    // These are sentinels that any real coordinate replaces, since the first
                    // record sets all four. -Double.MAX_VALUE is used because Double.MIN_VALUE is
                    // positive.
                    double minLat = Double.MAX_VALUE;
                    double maxLat = -Double.MAX_VALUE;

                    double minLng = Double.MAX_VALUE;
                    double maxLng = -Double.MAX_VALUE;

                    for (GPSRecord gpsRecord: gpsRecords) {
                        // Use a LatLng object for generating the polyline
                        LatLng latLng = new LatLng(gpsRecord.mLatitude, gpsRecord.mLongitude);

                        // Create a marker for the activity's starting location
                        if (firstLocation) {
                            MarkerOptions startMarkerOptions = new MarkerOptions().position(new LatLng(gpsRecord.mLatitude, gpsRecord.mLongitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_marker)).draggable(false);
                            markerOptions.add(startMarkerOptions);

                            firstLocation = false;
                        }

                        // Keep track of the bounds of the activity
                        if (latLng.latitude < minLat) {
                            minLat = latLng.latitude;
                        }
                        if (latLng.latitude > maxLat) {
                            maxLat = latLng.latitude;
                        }
                        if (latLng.longitude < minLng) {
                            minLng = latLng.longitude;
                        }
                        if (latLng.longitude > maxLng) {
                            maxLng = latLng.longitude;
                        }

                        latLngs.add(latLng);
                    }

                    // The southwest corner comes from the smallest latitude and longitude, and the
                    // northeast from the largest. For example, points (45.1, 6.2) and (45.3, 6.0)
                    // give southwest (45.1, 6.0) and northeast (45.3, 6.2).
                    bounds =new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

                    po.addAll(latLngs);
                    po.color(POLYLINE_COLOR);
                    po.width(UnitConversionUtils.dipToPixels(mCtxt, POLYLINE_WIDTH_DP));
                    polylineOptions.add(po);

                    latLngs.clear();

                }
            }

            List<Object> list = new ArrayList<>();

            // Empty lists are passed on to the listener as null
            if (polylineOptions.size() == 0) {
                polylineOptions = null;
            }
            if (markerOptions.size() == 0) {
                markerOptions = null;
            }

            list.add(polylineOptions);
            list.add(markerOptions);
            // The order is fixed at polylines, markers, bounds, matching the indices read in
            // processingCompleted; bounds stays null if no records were processed.
            list.add(bounds);

            return list;
        }

        @Override
        protected void onPostExecute(List<Object> s) {
            super.onPostExecute(s);

            // The listener is this plugin, so results reach processingCompleted on the UI thread.
            if (mListener != null) {
                mListener.processingCompleted(s);
            }
        }
    }

    /**
     * Receives the two local broadcasts registered in registerReceivers and updates the map while
     * a recording is in progress.
     */
    public class  LiveActivityStatePluginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("recording-state-changed")) {
                ActivityRecorder.RecordingState state = (ActivityRecorder.RecordingState)intent.getSerializableExtra("recording-state");

                // Only a STOPPED state triggers reset; any other recording state received here is
                // ignored.
                if (state == ActivityRecorder.RecordingState.STOPPED) {
                    reset();
                }

            } else if (intent.getAction().equals("gpssensor_location_received_notification")) {
                // Locations that arrive in any other recorder state are not drawn.
                if (ActivityRecorder.getInstance().mRecordingState == ActivityRecorder.RecordingState.RECORDING) {
                    Location record = intent.getParcelableExtra("location");
                    // A null list from getPolylines is taken to mean no line has been drawn yet,
                    // which sends the first location to the else branch.
                    List<Polyline> polylines = getPolylines();
                    if (polylines != null) {
                        // Get the most recent polyline for this activity
                        Polyline polyline = polylines.get(polylines.size() - 1);

                        // The point list is read, extended and written back with setPoints so that
                        // the drawn line takes the new point.
                        List<LatLng> points = polyline.getPoints();
                        LatLng point = new LatLng(record.getLatitude(), record.getLongitude());
                        points.add(point);
                        polyline.setPoints(points);

                    } else {
                        // On the first location of a live recording, the camera animates to it at
                        // zoom level 12. A one-point polyline and a start marker are added, and
                        // later locations extend them through the branch above.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(record.getLatitude(), record.getLongitude()), 12));

                        addPolyline(new PolylineOptions().color(POLYLINE_COLOR).width(UnitConversionUtils.dipToPixels(mCtxt, POLYLINE_WIDTH_DP)).add(new LatLng(record.getLatitude(), record.getLongitude())));
                        addMarker(new MarkerOptions().position(new LatLng(record.getLatitude(), record.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_marker)));
                    }
                }
            }
        }
    }
    
}
