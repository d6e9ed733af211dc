/*
 * Stand-in for the Google Play services maps BitmapDescriptor class, not the real library: it keeps
 * the drawable resource id it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    public BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
