/*
 * Stand-in for the Google Play services maps TileOverlayOptions class, not the real library.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider mTileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
