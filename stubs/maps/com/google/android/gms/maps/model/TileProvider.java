/*
 * Stand-in for the Google Play services maps TileProvider interface, not the real library.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Answer for a place that has no tile. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
