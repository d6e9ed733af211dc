/*
 * Stand-in for the Google Play services maps BitmapDescriptorFactory class, not the real library.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
