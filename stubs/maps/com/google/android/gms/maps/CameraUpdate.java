/*
 * Stand-in for the Google Play services maps CameraUpdate class, not the real library: a target to
 * show and a zoom (null keeps the current zoom).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
