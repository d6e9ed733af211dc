/*
 * Stand-in for the Google Play services maps Polygon class, not the real library: it sits in its
 * map's list until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final List<Polygon> mMapList;

    public Polygon(List<Polygon> mapList) {
        mMapList = mapList;
        mapList.add(this);
    }

    public void remove() {
        mMapList.remove(this);
    }
}
