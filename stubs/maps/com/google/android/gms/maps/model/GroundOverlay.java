/*
 * Stand-in for the Google Play services maps GroundOverlay class, not the real library: it sits in its
 * map's list until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> mMapList;

    public GroundOverlay(List<GroundOverlay> mapList) {
        mMapList = mapList;
        mapList.add(this);
    }

    public void remove() {
        mMapList.remove(this);
    }
}
