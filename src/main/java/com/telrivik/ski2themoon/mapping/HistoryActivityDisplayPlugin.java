/*
 * Draws a stored activity's GPS track on a Google map when the plugin is activated, using the
 * Activity that MapManager holds as its current focus. setActive hands that activity to an
 * AsyncTask. The task's background step loads the GPS records and builds one red polyline, start
 * and finish markers and the track's bounding box. onPostExecute passes these to
 * processingCompleted on the UI thread, which adds the line and markers through the base Plugin
 * and moves the camera to fit the bounds.
 */
package com.telrivik.ski2themoon.mapping;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.GPSRecord;
import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.corelibrary.utilities.UnitConversionUtils;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.plugins.Plugin;
import com.telrivik.mappingmodule.plugins.PluginProcessingTaskListener;
import com.telrivik.ski2themoon.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivityDisplayPlugin extends Plugin implements PluginProcessingTaskListener {
    private static final String ENABLED_KEY = "com.telrivik.ski2themoon.mapping.historyactivitydisplay";
    private final static int POLYLINE_COLOR = Color.RED;

    // Polyline format information
    private final static float POLYLINE_WIDTH_DP = 3;

    public HistoryActivityDisplayPlugin(Context ctxt, boolean defaultEnabled) {
        super(ctxt, null, false, true, ENABLED_KEY);
    }

    @Override
    public void removeReceivers() {
        // There are no receivers to remove for this class
    }

    @Override
    public void registerReceivers() {
        // There are no receivers to register for this class
    }

    @Override
    public void setActive(boolean active, Context ctxt, GoogleMap map) {
        // The base call comes before the early return, so deactivation still reaches Plugin; only
        // activation starts a rebuild.
        super.setActive(active, ctxt, map);

        // Do not process if the plugin is being deactivated
        if (!active) {
            return;
        }

        // The focus must already be set to an Activity before activation; a focus of any other
        // type would throw ClassCastException at this cast.
        Activity activity = (Activity)MapManager.getInstance().getCurrentFocus();
        if (activity == null) {
            Log.e("HistoryActivityDisplayPlugin", "Track to display must be set as the map manager's current focus");
        } else {

            // Start the asynchronous task of extracting the GPS records and its associated object list
            HistoryActivityDisplayPluginTask task = new HistoryActivityDisplayPluginTask(ctxt, this);

            // The records are read off the UI thread, and the finished list comes back through
            // onPostExecute to processingCompleted.
            task.execute(activity);
        }
    }

    /**
     * Task to recreate the track the camera and any other objects upon request
     */
    private class HistoryActivityDisplayPluginTask extends AsyncTask<Activity, Void, List<Object>> {
        private Context mCtxt;
        private PluginProcessingTaskListener mListener;

        public HistoryActivityDisplayPluginTask(Context ctxt, PluginProcessingTaskListener listener) {
            mCtxt = ctxt;
            mListener = listener;
        }

        @Override
        protected List<Object> doInBackground(Activity... params) {
            // Get currently selected track
            Activity activity = params[0];

            // Retrieve the GPS records for the track
            List<GPSRecord> records = ActivityManager.getInstance().gpsRecordsForActivity(activity);

            // No records yields a null result, which processingCompleted ignores, so nothing is
            // drawn and the camera stays where it is.
            if (records.size() == 0) {
                return null;
            }

            List<PolylineOptions> optionsList = new ArrayList<>();
            List<MarkerOptions> markerList = new ArrayList<>();

            PolylineOptions options = new PolylineOptions();
            List<LatLng> pts = new ArrayList<LatLng>();

            // The starting maximums are -Double.MAX_VALUE rather than Double.MIN_VALUE, because
            // MIN_VALUE is the smallest positive double and would never be beaten by southern
            // latitudes or western longitudes.
            double minLat = Double.MAX_VALUE;
            double maxLat = -Double.MAX_VALUE;

            double minLng = Double.MAX_VALUE;
            double maxLng = -Double.MAX_VALUE;

            for(GPSRecord record : records) {
                LatLng pt = new LatLng(record.mLatitude, record.mLongitude);

                // pts grows by one at the end of each pass, so its size is the index of the
                // current record. With three records, index 0 gets the start marker and index 2
                // the finish marker. With a single record the first test wins, so only a start
                // marker is made.
                if (pts.size() == 0) {
                    MarkerOptions markerOptions = new MarkerOptions().position(pt).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_marker)).draggable(false);
                    markerList.add(markerOptions);

                } else if (pts.size() == records.size() - 1) {
                    MarkerOptions markerOptions = new MarkerOptions().position(pt).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_finish_marker)).draggable(false);
                    markerList.add(markerOptions);

                }

                if (pt.latitude < minLat) {
                    minLat = pt.latitude;
                }
                if (pt.latitude > maxLat) {
                    maxLat = pt.latitude;
                }
                if (pt.longitude < minLng) {
                    minLng = pt.longitude;
                }
                if (pt.longitude > maxLng) {
                    maxLng = pt.longitude;
                }

                pts.add(pt);
            }

            Log.d("HistoryActivityDisplayPlugin", "Bounds South: " + minLat + " West: " + minLng + " North: " + maxLat + " East: " + maxLng);

            // The southwest corner is the smallest latitude and longitude seen, and the northeast
            // corner is the largest; a one-point track gives a box of zero size.
            LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

            options.addAll(pts);
            options.color(POLYLINE_COLOR);
            options.width(UnitConversionUtils.dipToPixels(mCtxt, POLYLINE_WIDTH_DP));
            optionsList.add(options);
            pts.clear();
            List<Object> list = new ArrayList<>();

            // Empty lists are passed on to the listener as null
            if (optionsList.size() == 0) {
                optionsList = null;
            }
            if (markerList.size() == 0) {
                markerList = null;
            }

            // On this path the polyline list always holds one entry and the marker list at least
            // the start marker, so neither was set to null above. The order is fixed at polylines
            // (index 0), markers (1) and bounds (2), as processingCompleted reads them.
            list.add(optionsList);
            list.add(markerList);
            list.add(bounds);

            return list;
        }

        @Override
        protected void onPostExecute(List<Object> s) {
            super.onPostExecute(s);

            // The listener is this plugin, passed in by setActive.
            if (mListener != null) {
                mListener.processingCompleted(s);
            }
        }
    }

    @Override
    public void processingCompleted(Object object) {
        // A null input means the activity had no GPS records; otherwise the list holds the three
        // entries built by the task.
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

            // Bounds are not null-checked here because the task only returns a list after building
            // them from at least one record. The 100 is the padding in pixels kept between the
            // track and the map edges.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds((LatLngBounds) input.get(2), 100));
        }
    }
}
