package com.telrivik.mappingmodule.plugins;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract class representing a plugin which can add information to a map
 */
public abstract class Plugin {

    /** Key for the selected plugin */
    public static final String MAP_PLUGIN_SELECTED = "com.telrivik.mappingmodule.mapplugin.MapPlugin.pluginselected";
    /** Key for the group number of a selected plugin */
    public static final String MAP_PLUGIN_SELECTED_GROUP = "com.telrivik.mappingmodule.mapplugin.MapPlugin.groupnumber";
    /** Key for the index of a selected plugin within its group */
    public static final String MAP_PLUGIN_SELECTED_INDEX = "com.telrivik.mappingmodule.mapplugin.MapPlugin.pluginindex";

    private Map<PolylineOptions, Polyline> mPolylines;
    private Map<MarkerOptions, Marker> mMarkers;
    private Map<PolygonOptions, Polygon> mPolygons;
    private Map<CircleOptions, Circle> mCircles;
    private Map<GroundOverlayOptions, GroundOverlay> mGroundOverlays;

    private MapPluginListener mListener;

    private boolean mEnabled;
    private boolean mUserTogglable;
    private boolean mActive;

    private String mEnabledKey;

    protected Context mCtxt;
    protected GoogleMap mMap;

    public PluginIcon mIcon;

    public Plugin(Context ctxt, PluginIcon icon, boolean userTogglable, boolean enabled, String enabledKey) {
        mIcon = icon;
        mUserTogglable = userTogglable;
        mEnabledKey = enabledKey;
        // The stored preference wins over the constructor flag, which only applies when nothing
        // has been saved under mEnabledKey; both this and setEnabled use the same preferences
        // file, so the value survives restarts.
        mEnabled = ctxt.getSharedPreferences("private_mapping_preferences", Context.MODE_PRIVATE).getBoolean(mEnabledKey, enabled);
    }

    /**
     * Sets the listener which is informed when the plugin is enabled
     * @param listener The listener
     */
    public void setListener(MapPluginListener listener) {
        mListener = listener;
    }

    /**
     * Adds a polyline to the map
     * @param options The polyline options to use
     * @return The polyline added to the map
     */
    protected Polyline addPolyline(PolylineOptions options) {
        // Returns null when the plugin is not active, because no map is attached.
        Polyline ret = null;
        if (mMap != null) {
            if (mPolylines == null) {
                mPolylines = new HashMap<>();
            }
            ret = mMap.addPolyline(options);
            // Options are the map key, so adding the same options object twice replaces the stored
            // shape while the earlier one stays on the map and is no longer removed by reset.
            mPolylines.put(options, ret);
        }
        return ret;
    }

    /**
     * Gets the currently displayed polylines
     * @return List of currently displayed polylines
     */
    protected List<Polyline> getPolylines() {
        // Null rather than an empty list when nothing has been added since the last reset; the
        // list is a snapshot, so later additions do not appear in it.
        return mPolylines == null ? null : new ArrayList<>(mPolylines.values());
    }

    /**
     * Adds a marker to the map
     * @param options The marker options to use
     */
    protected void addMarker(MarkerOptions options) {
        // Calls made while inactive are dropped rather than queued.
        if (mMap != null) {
            if (mMarkers == null) {
                mMarkers = new HashMap<>();
            }
            mMarkers.put(options, mMap.addMarker(options));
        }
    }

    /**
     * Adds a polygon to the map
     * @param options The polygon options to use
     */
    protected void addPolygon(PolygonOptions options) {
        if (mMap != null) {
            if (mPolygons == null) {
                mPolygons = new HashMap<>();
            }
            mPolygons.put(options, mMap.addPolygon(options));
        }
    }

    /**
     * Adds a circle to the map
     * @param options The circle options to use
     */
    protected void addCircle(CircleOptions options) {
        if (mMap != null) {
            if (mCircles == null) {
                mCircles = new HashMap<>();
            }
            mCircles.put(options, mMap.addCircle(options));
        }
    }

    /**
     * Adds a ground overlay to the map
     * @param options The ground overlay options to use
     */
    protected void addGroundOverlay(GroundOverlayOptions options) {
        if (mMap != null) {
            if (mGroundOverlays == null) {
                mGroundOverlays = new HashMap<>();
            }
            mGroundOverlays.put(options, mMap.addGroundOverlay(options));
        }
    }

    /**
     * Is the plugin enabled
     * @return True if enabled, otherwise false
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets whether the plugin is enabled
     * @param enabled Enabled flag
     * @param ctxt The current context
     */
    public void setEnabled(boolean enabled, Context ctxt) {
        mEnabled = enabled;
        ctxt.getSharedPreferences("private_mapping_preferences", Context.MODE_PRIVATE).edit().putBoolean(mEnabledKey, enabled).commit();
        if (enabled) {
            // Throws NullPointerException if setListener has not been called before the plugin is
            // enabled.
            mListener.pluginEnabled(this, ctxt);
        } else {
            // Disabling also deactivates, so receivers are removed and every shape this plugin
            // drew is taken off the map.
            setActive(false, ctxt, null);
        }
    }

    /**
     * Sets whether the plugin is active
     * @param active Active flag
     * @param ctxt Current context
     * @param map The map
     */
    public void setActive(boolean active, Context ctxt, GoogleMap map) {
        if (active && mActive) {
            // Made active again, on a new screen's map: the earlier map is let go first
            removeReceivers();
            reset();
        }
        mActive = active;
        if (active) {
            // Context and map are stored before registerReceivers so that broadcasts arriving
            // straight away can draw on the map.
            mCtxt = ctxt;
            mMap = map;
            registerReceivers();
        } else {
            removeReceivers();
            // reset runs while mMap is still set and before the context is cleared, so subclasses
            // overriding reset can still reach both.
            reset();
            // After this, mCtxt and mMap are null, and every add method silently does nothing
            // until the plugin is made active again.
            mCtxt = null;
            mMap = null;
        }
    }

    /**
     * Whether the plugin is active
     * @return True if active, otherwise false
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Whether the plugin is user-togglable
     * @return True if user-togglable, otherwise false
     */
    public boolean isUserTogglable() {
        return mUserTogglable;
    }

    /**
     * Remove any information added by the plugin
     */
    protected void reset() {
        // Each collection is nulled after clearing, so the next add recreates it lazily and
        // getPolylines returns null again.
        if (mPolylines != null) {
            for (Map.Entry<PolylineOptions, Polyline> entry : mPolylines.entrySet()) {
                entry.getValue().remove();
            }
            mPolylines = null;
        }
        if (mMarkers != null) {
            for (Map.Entry<MarkerOptions, Marker> entry : mMarkers.entrySet()) {
                entry.getValue().remove();
            }
            mMarkers = null;
        }
        if (mPolygons != null) {
            for (Map.Entry<PolygonOptions, Polygon> entry : mPolygons.entrySet()) {
                entry.getValue().remove();
            }
            mPolygons = null;
        }
        if (mCircles != null) {
            for (Map.Entry<CircleOptions, Circle> entry : mCircles.entrySet()) {
                entry.getValue().remove();
            }
            mCircles = null;
        }
        if (mGroundOverlays != null) {
            for (Map.Entry<GroundOverlayOptions, GroundOverlay> entry : mGroundOverlays.entrySet()) {
                entry.getValue().remove();
            }
            mGroundOverlays = null;
        }
    }

    /**
     * This method is called when the plugin is made active. If the plugin
     * needs to access any broadcasts then it should be registered here
     */
    public abstract void registerReceivers();

    /**
     * This method is called when the plugin is made inactive. If the plugin
     * has registered for any broadcasts then it should unregister it here
     */
    public abstract void removeReceivers();

    /**
     * Listener used to inform when a plugin is enabled
     */
    interface MapPluginListener {
        /**
         * Called when the plugin is enabled
         * @param plugin The plugin which has been enabled
         * @param ctxt The current context
         */
        void pluginEnabled(Plugin plugin, Context ctxt);
    }
}
