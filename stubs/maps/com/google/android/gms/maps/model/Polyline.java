/*
 * Stand-in for the Google Play services maps Polyline class, not the real library: it sits in its
 * map's polyline list until removed, and getPoints gives a copy as the real one does.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mMapPolylines;
    private List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        mMapPolylines = mapPolylines;
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
        mapPolylines.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public void remove() {
        mMapPolylines.remove(this);
    }
}
