/*
 * Base class for tile stores. It declares the table and column names shared with the schema and
 * the operations a concrete store implements, and on construction settles where the tile cache
 * lives. The cache location is kept in private preferences as 0 for internal or 1 for external. On
 * the first start that value is missing, so sizes are worked out from free space and the choice is
 * stored; later starts rebuild the directory path from the stored value. Sizes are in megabytes
 * and are assigned only during that first-start setup, staying 0 on later starts.
 */
package com.telrivik.mappingmodule.providers.tilestorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telrivik.corelibrary.utilities.StorageUtils;

import java.io.File;
import java.util.List;

public abstract class MappingStoreHandler {

    private final static  String LOG_TAG = "MappingStoreHandler";

    /**
     * These names must match the tables and columns created in MappingStoreDBHelper's schema.
     */
    public final static String FAVOURITES_TABLE = "favourites";
    public final static String SAVED_TILES_TABLE = "saved_tiles";
    public final static String FAVOURITE_TILES_TABLE = "favourite_tiles";
    public final static String TILE_CACHE_TABLE = "tile_cache";

    public final static String NAME_FIELD = "name";
    public final static String SIZE_FIELD = "size";
    public final static String PROVIDER_FIELD = "provider";
    public final static String Z_FIELD = "z";
    public final static String X_FIELD = "x";
    public final static String Y_FIELD = "y";
    public final static String USE_COUNT_FIELD = "use_count";
    public final static String FAVOURITE_FIELD = "favourite";
    public final static String TILE_FIELD = "tile";
    public final static String LAST_USED_FIELD = "last_used";
    public final static String REFERENCE_COUNT_FIELD = "reference_count";

    public abstract boolean isTileCached(String provider,int z,int x,int y);

    public abstract void removeCachedTile(String provider,int z,int x,int y);

    public abstract void cacheTile(String tile_provider,int z,int x,int y, long size);

    public abstract boolean isTileFavourite(String provider,int z,int x,int y);

    public abstract void newFavourite(ContentValues favourite, List<ContentValues> tiles);

    public abstract List<ContentValues> getFavourites();

    public abstract List<ContentValues> removeFavourite(ContentValues favourite);



    /**
     * Values stored under the CACHE_DIRECTORY_PATH preference.
     */
    private static final int INTERNAL = 0;
    private static final int EXTERNAL = 1;

    /**
     * Limits in megabytes, compared against a 5% share of free space.
     */
    private static final long MIN_CACHE_SIZE = 20l;
    private static final long MAX_CACHE_SIZE = 100l;
    private static final long MIN_FAVOURITES_SIZE = 10l;
    private static final long MAX_FAVOURITES_SIZE = 50l;

    private static final String CACHE_PARENT_DIRECTORY = "cached_map_tiles";
    private static final String FAVOURITES_PARENT_DIRECTORY = "favourite_map_tiles";

    /**
     * Preference keys in the private_mapping_preferences file, the same file
     * setupStorageSizesAndLocations writes to.
     */
    private static final String CACHE_DIRECTORY_PATH = "com.telrivik.mappingmodule.CACHE_DIRECTORY_PATH";
    private static final String FAVOURITES_DIRECTORY_PATH = "com.telrivik.mappingmodule.FAVOURITES_DIRECTORY_PATH";

    private long mCacheSize;
    private long mFavouritesSize;

    private File mCacheDirectory;
    private String mFavouriteDirectoryFilePath;

    public MappingStoreHandler(Context ctxt){
        SharedPreferences prefs = ctxt.getSharedPreferences("private_mapping_preferences",Context.MODE_PRIVATE);

        // -1 marks a first start, when no location has been stored yet.
        int cache_dir_int = prefs.getInt(CACHE_DIRECTORY_PATH,-1);
        prefs.getInt(FAVOURITES_DIRECTORY_PATH,-1);

        if(cache_dir_int == -1) {
            setupStorageSizesAndLocations(ctxt);
        } else if(cache_dir_int == INTERNAL || ctxt.getExternalCacheDir() != null) {

            // getExternalCacheDir returns null when external storage is not there, and the cache
            // directory then stays null.
            File cache = new File((cache_dir_int == INTERNAL) ? ctxt.getCacheDir().getPath() + File.separator + CACHE_PARENT_DIRECTORY : ctxt.getExternalCacheDir().getPath() + File.separator + CACHE_PARENT_DIRECTORY);
            // The directory must already exist; otherwise mCacheDirectory stays null.
            if(cache.isDirectory()){
                mCacheDirectory = cache;
            }
        }
    }

    private void setupStorageSizesAndLocations(Context ctxt){
        // Internal figures are in megabytes. External figures are -1 when there is no primary
        // external storage and are converted only otherwise.
        long available_int = StorageUtils.BytesToMB(StorageUtils.getAvailableInternalMemorySize());
        long total_int = StorageUtils.BytesToMB(StorageUtils.getTotalInternalMemorySize());
        long available_ext = StorageUtils.getAvailablePrimaryExternalMemorySize();
        available_ext = (available_ext > -1) ? StorageUtils.BytesToMB(available_ext) : available_ext;
        long total_ext = StorageUtils.getTotalPrimaryExternalMemorySize();
        total_ext = (total_ext > -1) ? StorageUtils.BytesToMB(total_ext) : total_ext;

        // Integer division drops the remainder first, so 999 MB free gives 9 * 5 = 45 MB.
        long max_allocation = (available_int / 100l) * 5; //5% of available Storage
        boolean cache = false;
        boolean favourites = false;

        Log.d(LOG_TAG," AvailableInternal: "+available_int+"MB TotalInternal: "+total_int+"MB AvailableExternal: "+(available_ext > -1 ? available_ext+"MB" : "NO_EXTERNAL")+" TotalExternal:"+(total_ext > -1 ? total_ext+"MB" : "NO_EXTERNAL"));
        //Default to internal storage
        if(max_allocation > MIN_CACHE_SIZE+MIN_FAVOURITES_SIZE){
            // More than 30 MB funds both stores internally. Above 150 MB they are capped at 100
            // and 50; otherwise the share is split two thirds and one third, so 45 MB gives a
            // cache of 30 and favourites of 15.
            cache = true;
            favourites = true;
            if(max_allocation > MAX_CACHE_SIZE+MAX_FAVOURITES_SIZE) {
                mCacheSize = MAX_CACHE_SIZE;
                mFavouritesSize = MAX_FAVOURITES_SIZE;
            } else {
                mCacheSize = (max_allocation / 3) * 2;
                mFavouritesSize = (max_allocation / 3) * 1;
            }

        } else if(max_allocation >= MIN_CACHE_SIZE && max_allocation <= MIN_CACHE_SIZE+MIN_FAVOURITES_SIZE){
            // From 20 to 30 MB only the cache is funded, with the whole share, and favourites stay
            // 0.
            cache = true;
            if(max_allocation > MAX_CACHE_SIZE) {
                mCacheSize = MAX_CACHE_SIZE;
            } else {
                mCacheSize = max_allocation;
            }
        }

        // External storage is tried only when present and when internal space left one or both
        // stores unfunded. Below 20 MB internally, neither store was funded.
        if(available_ext > -1 && (!cache || !favourites)) {
            max_allocation = (available_ext / 100l) * 5; //5% of available Storage

            if(cache) {
                // The cache is internal here, so external space funds only favourites: above 10
                // MB, capped at 50.
                if(max_allocation > MIN_FAVOURITES_SIZE){
                    if(max_allocation > MAX_FAVOURITES_SIZE){
                        mFavouritesSize = MAX_FAVOURITES_SIZE;
                    } else {
                        mFavouritesSize = max_allocation;
                    }
                }
            } else {
                // Neither store was funded internally, so the same split runs on the external
                // share. For example, 1000 MB free gives 50 MB, and 50 / 3 = 16, so the cache gets
                // 32 and favourites 16.
                if(max_allocation > MIN_CACHE_SIZE+MIN_FAVOURITES_SIZE){
                    if(max_allocation > MAX_CACHE_SIZE+MAX_FAVOURITES_SIZE){
                        mCacheSize = MAX_CACHE_SIZE;
                        mFavouritesSize = MAX_FAVOURITES_SIZE;
                    } else {
                        mCacheSize = ((max_allocation / 3) * 2);
                        mFavouritesSize = ((max_allocation / 3) * 1);
                    }
                } else if(max_allocation > MIN_CACHE_SIZE && max_allocation <= MIN_CACHE_SIZE+MIN_FAVOURITES_SIZE){
                    if(max_allocation > MAX_CACHE_SIZE) {
                        mCacheSize = MAX_CACHE_SIZE;
                    } else {
                        mCacheSize = max_allocation;
                    }
                }
            }

        }

        // The chosen cache location is stored and its directory made, so later starts read them
        // back; it is external only when the external share sized the cache.
        int cache_dir_int = (!cache && mCacheSize > 0) ? EXTERNAL : INTERNAL;
        // commit writes synchronously, so the choice is saved before the directory is made.
        ctxt.getSharedPreferences("private_mapping_preferences",Context.MODE_PRIVATE).edit().putInt(CACHE_DIRECTORY_PATH, cache_dir_int).commit();
        File cache_dir = (cache_dir_int == INTERNAL) ? ctxt.getCacheDir() : ctxt.getExternalCacheDir();
        // getExternalCacheDir can return null, which leaves mCacheDirectory null.
        if(cache_dir != null){
            mCacheDirectory = new File(cache_dir.getPath() + File.separator + CACHE_PARENT_DIRECTORY);
            // Later starts accept the stored location only if this directory exists, so it is
            // created now.
            mCacheDirectory.mkdirs();
        }
    }




}
