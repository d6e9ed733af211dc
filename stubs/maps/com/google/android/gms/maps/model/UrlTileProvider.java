/*
 * Stand-in for the Google Play services maps UrlTileProvider class, not the real library: getTile
 * reads the bytes at the subclass's tile URL.
 */
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int mWidth;
    private final int mHeight;

    public UrlTileProvider(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    /** NO_TILE when there is no URL for the tile, null when it cannot be read. */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new Tile(mWidth, mHeight, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
