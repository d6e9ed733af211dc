/*
 * Stand-in for the Google Play services GoogleMap class, not the real library: nothing is drawn;
 * the map keeps its type, camera, location settings and the shapes added to it. The get*s() lists
 * hold the shapes still on the map (remove() takes a shape out), for tests to read.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a map's state in fields instead of drawing it: moveCamera and animateCamera replace the
 * camera at once and keep the old zoom when an update carries none. The location source is active
 * only while the my-location layer is on, and its fixes are what getMyLocation returns. Each add
 * call hands the new shape the list kept for its kind.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private int mMapType = MAP_TYPE_NORMAL;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings mUiSettings = new UiSettings();

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
        }
    };

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    // The source feeds the my-location layer while that layer is on.
    public void setLocationSource(LocationSource source) {
        if (mLocationSource != null && mMyLocationEnabled) {
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        if (mLocationSource != null && mMyLocationEnabled) {
            mLocationSource.activate(mLocationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (mLocationSource != null && enabled != mMyLocationEnabled) {
            if (enabled) {
                mLocationSource.activate(mLocationListener);
            } else {
                mLocationSource.deactivate();
            }
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The last fix the location source gave, or null. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.mTarget, update.mZoom != null ? update.mZoom : mCamera.zoom);
    }

    /** Nothing is animated: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(mMarkers, options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(mPolylines, options);
    }

    /**
     * The options are dropped in this stub, so the polygon carries none of their points or
     * styling, unlike the library, which builds the shape from them.
     */
    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(mPolygons);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(mCircles);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(mGroundOverlays);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(mTileOverlays, options.getTileProvider());
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public List<Polygon> getPolygons() {
        return mPolygons;
    }

    public List<Circle> getCircles() {
        return mCircles;
    }

    public List<GroundOverlay> getGroundOverlays() {
        return mGroundOverlays;
    }

    public List<TileOverlay> getTileOverlays() {
        return mTileOverlays;
    }
}
