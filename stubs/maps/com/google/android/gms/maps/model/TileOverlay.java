/*
 * Stand-in for the Google Play services maps TileOverlay class, not the real library: it sits in
 * its map's overlay list until removed; no tile is fetched or drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> mMapOverlays;
    private final TileProvider mTileProvider;

    public TileOverlay(List<TileOverlay> mapOverlays, TileProvider tileProvider) {
        mMapOverlays = mapOverlays;
        mTileProvider = tileProvider;
        mapOverlays.add(this);
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public void remove() {
        mMapOverlays.remove(this);
    }
}
