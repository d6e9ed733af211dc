/*
 * Stand-in for the Google Play services maps Marker class, not the real library: it sits in its
 * map's marker list until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMapMarkers;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mapMarkers.add(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
