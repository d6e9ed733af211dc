/*
 * Keeps tile bookkeeping in the mapping_store SQLite database through the shared
 * MappingStoreDBHelper. Cached tiles live in tile_cache. Each favourite is a favourites row linked
 * to its own saved_tiles rows through favourite_tiles. Triggers defined with the schema maintain
 * the saved tiles' reference counts, so newFavourite and removeFavourite only insert and delete
 * rows and read the counts the triggers leave. Each favourite change runs in one transaction, so a
 * thrown SQLiteException undoes the whole change.
 */
package com.telrivik.mappingmodule.providers.tilestorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBMappingStoreHandler extends MappingStoreHandler{

    /**
     * Context used on every call to fetch the database helper singleton.
     */
    private Context mCtxt;
    private static DBMappingStoreHandler singleton;

    /**
     * Lazily builds one shared instance; the first context passed is kept and later calls ignore
     * theirs.
     */
    public static synchronized DBMappingStoreHandler getInstance(Context ctxt){
        if(singleton == null){
            singleton = new DBMappingStoreHandler(ctxt);
        }
        return singleton;
    }

    public DBMappingStoreHandler(Context ctxt){
        super(ctxt);
        mCtxt = ctxt;
    }

    @Override
    public boolean isTileCached(String provider, int z, int x, int y) {
        // Touching last_used doubles as the lookup: the update matches rows by provider and
        // coordinates, and a non-zero row count means the tile is cached. The value is seconds
        // since the epoch as a float, and the tile_cache trigger raises use_count by one on each
        // such update.
        ContentValues values = new ContentValues();
        values.put(LAST_USED_FIELD,(System.currentTimeMillis()/1000.0f));
        int count = MappingStoreDBHelper.getInstance(mCtxt).update(TILE_CACHE_TABLE,
                values,
                PROVIDER_FIELD+" = ? AND "+Z_FIELD+" = ? AND "+X_FIELD+" = ? AND "+Y_FIELD+" = ?",
                new String[]{provider,Integer.valueOf(z).toString(),Integer.valueOf(x).toString(),Integer.valueOf(y).toString()});
        return count > 0;
    }

    @Override
    public void removeCachedTile(String provider, int z, int x, int y) {
        MappingStoreDBHelper.getInstance(mCtxt).delete(TILE_CACHE_TABLE,
                PROVIDER_FIELD+" = ? AND "+Z_FIELD+" = ? AND "+X_FIELD+" = ? AND "+Y_FIELD+" = ?",
                new String[]{provider,Integer.valueOf(z).toString(),Integer.valueOf(x).toString(),Integer.valueOf(y).toString()});
    }

    @Override
    public void cacheTile(String provider, int z, int x, int y, long size) {
        // No check is made for an existing row. tile_cache has no unique key on provider and
        // coordinates, so caching a tile twice stores two rows, and isTileCached then touches both
        // and returns true. use_count starts at the column default of 1.
        ContentValues values = new ContentValues();
        values.put(PROVIDER_FIELD,provider);
        values.put(Z_FIELD,z);
        values.put(X_FIELD,x);
        values.put(Y_FIELD,y);
        values.put(SIZE_FIELD,size);
        values.put(LAST_USED_FIELD,(System.currentTimeMillis()/1000.0f));

        MappingStoreDBHelper.getInstance(mCtxt).insert(TILE_CACHE_TABLE,
                null,
                values);
    }


    @Override
    public boolean isTileFavourite(String provider, int z, int x, int y) {
        SQLiteDatabase db = MappingStoreDBHelper.getInstance(mCtxt).getReadableDatabase();

        // Any matching saved tile counts, whichever favourite owns it. The cursor is checked for
        // null before moveToFirst and close.
        Cursor cursor = db.query(true, SAVED_TILES_TABLE, new String[]{"_id"},
                PROVIDER_FIELD+" = ? AND "+Z_FIELD+" = ? AND "+X_FIELD+" = ? AND "+Y_FIELD+" = ?",
                new String[]{provider,Integer.valueOf(z).toString(),Integer.valueOf(x).toString(),Integer.valueOf(y).toString()},
                null, null, null, null);

        boolean favourite = (cursor != null && cursor.moveToFirst());
        if(cursor != null){
            cursor.close();
        }
        return favourite;
    }

    @Override
    public void newFavourite(ContentValues favourite, List<ContentValues> tiles) {
        SQLiteDatabase db = MappingStoreDBHelper.getInstance(mCtxt).getWritableDatabase();
        try {
            db.beginTransaction();

            // insertOrThrow raises SQLiteException on failure, which is caught below, so
            // endTransaction runs without setTransactionSuccessful and rolls back.
            long favourite_id = db.insertOrThrow(FAVOURITES_TABLE,null,favourite);

            long[] tile_ids = new long[tiles.size()];
            int i = 0;
            // Every tile gets a new saved_tiles row even when another favourite already saved the
            // same coordinates, so each row belongs to one favourite. Unlike insertOrThrow, insert
            // returns -1 on failure instead of throwing.
            for (ContentValues tile : tiles){
                tile_ids[i] = db.insert(SAVED_TILES_TABLE,null,tile);
                i++;
            }

            // One ContentValues is reused: favourite stays fixed and each put of TILE_FIELD
            // replaces the previous id. Each link insert fires the trigger that adds one to that
            // tile's reference_count, so a favourite with 3 tiles gives 1 favourites row, 3
            // saved_tiles rows and 3 links, each count going from 0 to 1.
            ContentValues values = new ContentValues();
            values.put(FAVOURITE_FIELD,favourite_id);
            for (i = 0; i < tile_ids.length; i++) {
                values.put(TILE_FIELD,tile_ids[i]);
                db.insertOrThrow(FAVOURITE_TILES_TABLE,null,values);
            }

            db.setTransactionSuccessful();
        } catch ( SQLiteException e) {
            Log.e("DBMappingStoreHandler","Error inserting new favourite.");
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise every insert
            // above is undone.
            db.endTransaction();
        }
    }

    @Override
    public List<ContentValues> getFavourites() {
        SQLiteDatabase db = MappingStoreDBHelper.getInstance(mCtxt).getReadableDatabase();

        // Distinct rows of _id, name and size for every favourite, read below by column positions
        // 0 to 2.
        Cursor cursor = db.query(true, FAVOURITES_TABLE, new String[]{"_id",NAME_FIELD,SIZE_FIELD},
                null, null, null, null, null, null);

        // Stays null when there are no favourites, so callers get null rather than an empty list.
        List<ContentValues> favouritesList = null;
        while(cursor.moveToNext()){
            if(favouritesList == null){
                favouritesList = new ArrayList<ContentValues>();
            }
            ContentValues value = new ContentValues();
            value.put("_id",cursor.getLong(0));
            value.put(NAME_FIELD,cursor.getString(1));
            value.put(SIZE_FIELD,cursor.getLong(2));
            favouritesList.add(value);
        }
        cursor.close();

        return favouritesList;
    }

    /**
     * Returns the provider, z, x and y of saved tiles no longer used by any favourite, or null if
     * none or if the removal failed, so the caller can delete their files.
     */
    @Override
    public List<ContentValues> removeFavourite(ContentValues favourite) {
        List<ContentValues> deletedTiles = null;
        SQLiteDatabase db = MappingStoreDBHelper.getInstance(mCtxt).getWritableDatabase();
        Cursor cursor = null;

        try {
            db.beginTransaction();

            // The favourite must carry an _id, as maps from getFavourites do. Deleting it fires
            // the trigger that lowers reference_count on each linked saved tile and removes the
            // link rows before the favourite row goes.
            db.delete(FAVOURITES_TABLE, "_id = ?", new String[]{favourite.getAsLong("_id").toString()});

            // Reads every saved tile left at zero references, not only this favourite's. The read
            // comes before the delete below, so the coordinates can still be returned.
            cursor = db.query(true, SAVED_TILES_TABLE, new String[]{PROVIDER_FIELD,Z_FIELD,X_FIELD,Y_FIELD},
                    REFERENCE_COUNT_FIELD+" = ?", new String[]{Integer.valueOf(0).toString()}, null, null, null, null);

            while (cursor.moveToNext()){
                if (deletedTiles == null){
                    deletedTiles = new ArrayList<ContentValues>();
                }
                ContentValues item = new ContentValues();
                item.put(PROVIDER_FIELD,cursor.getString(0));
                item.put(Z_FIELD,cursor.getLong(1));
                item.put(X_FIELD,cursor.getLong(2));
                item.put(Y_FIELD,cursor.getLong(3));

                deletedTiles.add(item);
            }

            // Removes the same zero-count rows just read, inside the same transaction.
            db.delete(SAVED_TILES_TABLE, REFERENCE_COUNT_FIELD+" = ?", new String[]{Integer.valueOf(0).toString()});

            db.setTransactionSuccessful();
        } catch ( SQLiteException e) {
            Log.e("DBMappingStoreHandler","Error deleting favourite.");
            e.printStackTrace();
            // The transaction is rolled back and every tile stays saved, so none is reported.
            deletedTiles = null;
        } finally {
            if (cursor != null){
                cursor.close();
            }
            db.endTransaction();
        }

        return deletedTiles;
    }
}
