/*
 * Stand-in for the Google Play services maps Circle class, not the real library: it sits in its
 * map's list until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> mMapList;

    public Circle(List<Circle> mapList) {
        mMapList = mapList;
        mapList.add(this);
    }

    public void remove() {
        mMapList.remove(this);
    }
}
