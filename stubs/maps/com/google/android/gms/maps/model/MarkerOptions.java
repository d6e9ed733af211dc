/*
 * Stand-in for the Google Play services maps MarkerOptions class, not the real library.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only position, icon and draggable; the real class adds title, snippet and anchor.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private boolean mDraggable;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }
}
