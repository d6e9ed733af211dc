/*
 * Serves map tiles for one named provider. It reads a stored PNG from disk when the MapManager's
 * mapping store marks the tile as a favourite or as cached, and otherwise fetches it from the
 * wrapped online UrlTileProvider. A fetched tile is returned at once while a new thread writes its
 * bytes to a file, and only tiles fetched for the cache path are then recorded in the store with
 * their file size. With no network connection, a tile that is not on disk comes back as NO_TILE.
 * Store lookups go through the MapManager singleton, so it must hold a mapping store handler
 * before tiles are requested.
 */
package com.telrivik.mappingmodule.providers;

import android.content.Context;
import android.util.Log;

import com.telrivik.corelibrary.utilities.NetworkUtils;
import com.telrivik.mappingmodule.MapManager;
import com.telrivik.mappingmodule.providers.tilestorage.MappingStoreHandler;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomTileProvider implements TileProvider{

    private static final String LOG_TAG = "CachableTileProvider";
    /**
     * Folder under both the external files directory and the cache directory, beneath which each
     * tile sits at provider/zoom/x/y.png.
     */
    private static final String PARENT_DIRECTORY = "map_tiles";
    /**
     * Keys both the mapping store entries and this provider's tile folder, so providers given the
     * same name share files and records.
     */
    private String mProviderName;
    private Context mCtxt;
    private UrlTileProvider mOnlineTileProvider;

    public CustomTileProvider(String providerName, Context ctxt, UrlTileProvider onlineTileProvider){
        mCtxt = ctxt;
        mOnlineTileProvider = onlineTileProvider;
        mProviderName = providerName;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {

        // The favourite check runs first, so a tile that is both a favourite and cached is read
        // from external storage.
        MappingStoreHandler mappingStore = MapManager.getInstance().getMappingStoreHandler();
        String filePath = null;
        File tileFile = null;

        if(mappingStore.isTileFavourite(mProviderName, zoom, x, y) && mCtxt.getExternalFilesDir(null) != null){

            // Favourites live under external files storage, separate from the cache directory,
            // because the cache directory may be cleared by the system. getExternalFilesDir
            // returns null when storage is unavailable, and the tile is then treated as any other.
            // Example path:
            // .../map_tiles/<provider>/12/2048/1360.png.
            filePath = mCtxt.getExternalFilesDir(null).getAbsolutePath() +
                    File.separator + PARENT_DIRECTORY +
                    File.separator + mProviderName +
                    File.separator + Integer.valueOf(zoom).toString() +
                    File.separator + Integer.valueOf(x).toString() +
                    File.separator + Integer.valueOf(y).toString() + ".png";
        }
        else if(mappingStore.isTileCached(mProviderName, zoom, x, y)) {

            // Same layout as the favourite path, but rooted at the app's cache directory.
            filePath = mCtxt.getCacheDir().getAbsolutePath() +
                    File.separator + PARENT_DIRECTORY +
                    File.separator + mProviderName +
                    File.separator + Integer.valueOf(zoom).toString() +
                    File.separator + Integer.valueOf(x).toString() +
                    File.separator + Integer.valueOf(y).toString() + ".png";
        }

        Tile tile = null;

        if(filePath != null){
            tileFile = new File(filePath);
            // If the store lists the tile but its file is gone, the tile is fetched again into the
            // same file; insertCache is false here, so the store is not given a second record.
            if(tileFile.isFile()){

                // The array is sized from the file length so the whole PNG is read into it; the
                // two 256 values are the tile's width and height in pixels.
                byte[] tileArr = new byte[(int)tileFile.length()];

                BufferedInputStream buf = null;
                try {
                    buf = new BufferedInputStream(new FileInputStream(tileFile));
                    buf.read(tileArr, 0, tileArr.length);
                    buf.close();
                    tile = new Tile(256, 256, tileArr);

                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "Unable to open an input stream for the file stored in the cache.");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Unable to get byte array from input stream.");
                    e.printStackTrace();
                    if(buf != null){
                        try {
                            buf.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }

            }
            else{

                tile = downloadAndStoreTile(zoom, x, y, tileFile, false);
            }

        }
        else{
            // A new tile goes to the cache path that the cached branch above reads.
            tileFile = new File(mCtxt.getCacheDir(), PARENT_DIRECTORY + File.separator + mProviderName + File.separator + zoom + File.separator + x + File.separator + y + ".png");
            // A tile the store does not know is fetched and, once written, recorded as cached.
            tile = downloadAndStoreTile(zoom, x, y, tileFile, true);
        }

        return tile;
    }

    /**
     * Returns the online tile, or NO_TILE when offline or when the online provider gives null. The
     * file write and any store update happen later on a separate thread, so the caller never waits
     * for them.
     */
    private Tile downloadAndStoreTile(final int zoom, final int x, final int y,final File toStore, final boolean insertCache){

        Tile tile = null;

        // Offline requests skip the online provider entirely and write nothing.
        if(NetworkUtils.getConnectivityStatus(mCtxt) == NetworkUtils.NetworkType.NOT_CONNECTED){
            tile = TileProvider.NO_TILE;
        }
        else {
            // UrlTileProvider takes x, y, zoom, unlike this method's zoom, x, y order.
            tile = mOnlineTileProvider.getTile(x, y, zoom);
            if (tile == null) {
                tile = TileProvider.NO_TILE;
            } else {
                final Tile fetchedTile = tile;
                Runnable backgroundFileCreation = new Runnable() {
                    @Override
                    public void run() {
                        // Ensure the parent folders exist.
                        toStore.getParentFile().mkdirs();
                        BufferedOutputStream buf;
                        try {
                            // Create the buffered output stream from an output stream, which stems from a file...
                            buf = new BufferedOutputStream(new FileOutputStream(toStore));
                            buf.write(fetchedTile.data);
                            buf.flush();
                            buf.close();

                            if(insertCache){
                                // The recorded size comes from the written file, so it matches
                                // what is on disk.
                                MapManager.getInstance().getMappingStoreHandler().cacheTile(mProviderName, zoom, x, y, toStore.length());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                // Write errors are only printed, so a failed write leaves the tile served but not
                // stored.
                Thread background = new Thread(backgroundFileCreation);
                background.start();
            }
        }
        return tile;
    }

}
