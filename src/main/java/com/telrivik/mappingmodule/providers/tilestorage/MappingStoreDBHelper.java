/*
 * Defines the mapping_store database schema and hands it, with name and version, to DBHelper,
 * shared through one lazily built instance. The statements drop and recreate four tables and add
 * three triggers that keep counts without caller code. Linking a tile to a favourite raises its
 * reference_count. Deleting a favourite lowers the counts of its tiles and removes its links.
 * Updating a cached tile's last_used raises its use_count.
 */
package com.telrivik.mappingmodule.providers.tilestorage;

import android.content.Context;
import android.util.Log;

import com.telrivik.corelibrary.model.DBHelper;

import java.util.ArrayList;

public class MappingStoreDBHelper extends DBHelper {

    private static MappingStoreDBHelper singleton;

    private final static String DATABASE_NAME = "mapping_store";
    private final static int DATABASE_VERSION = 1;

    /**
     * Not synchronized; the first context passed is kept and later calls ignore theirs.
     */
    public static MappingStoreDBHelper getInstance(Context ctxt) {
        if(singleton == null){
            ArrayList<String> creates = new ArrayList<String>();

            // Each table is dropped if present before being created, so running the list again
            // yields empty tables.
            creates.add("DROP TABLE IF EXISTS 'favourite_tiles';");
            creates.add("CREATE TABLE 'favourite_tiles' ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'favourite' integer NOT NULL,'tile' integer not null, CONSTRAINT 'fk_favourite' FOREIGN KEY ('favourite') REFERENCES 'favourites' ('_id'), CONSTRAINT 'fk_tiles' FOREIGN KEY ('tile') REFERENCES 'saved_tiles' ('_id'));");
            creates.add("DROP TABLE IF EXISTS 'favourites';");
            creates.add("CREATE TABLE 'favourites' ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'name' text,'size' integer);");
            creates.add("DROP TABLE IF EXISTS 'saved_tiles';");
            creates.add("CREATE TABLE 'saved_tiles' ('_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'provider' text NOT NULL,'z' integer NOT NULL,'x' integer NOT NULL,'y' integer NOT NULL,'size' integer NOT NULL,'reference_count' integer NOT NULL DEFAULT 0);");
            creates.add("DROP TABLE IF EXISTS 'tile_cache';");
            creates.add("CREATE TABLE 'tile_cache' ('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,'provider' text NOT NULL,'z' integer NOT NULL,'x' integer NOT NULL,'y' integer NOT NULL,'size' integer NOT NULL,'use_count' integer NOT NULL DEFAULT 1,'last_used' real NOT NULL);");
            // Runs before the link row is inserted, matching saved_tiles by the new row's tile id.
            creates.add("CREATE TRIGGER 'increment_tile_reference'  BEFORE INSERT ON favourite_tiles FOR EACH ROW BEGIN UPDATE saved_tiles SET reference_count = reference_count + 1 WHERE _id = NEW.tile;END;");
            // Runs before the favourite row is deleted, while its link rows still name the tiles
            // whose counts must drop.
            creates.add("CREATE TRIGGER 'saved_tiles_reference'  BEFORE DELETE ON favourites FOR EACH ROW BEGIN UPDATE saved_tiles SET reference_count = reference_count - 1 WHERE _id IN (SELECT tile FROM favourite_tiles WHERE favourite = OLD._id);DELETE FROM favourite_tiles WHERE favourite = OLD._id;END;");
            // Fires only when last_used is in an UPDATE's column list; its own update sets
            // use_count only, so it never fires itself again.
            creates.add("CREATE TRIGGER 'increment_cache_tile_use_count'  AFTER UPDATE OF last_used ON tile_cache FOR EACH ROW BEGIN UPDATE 'tile_cache' SET use_count = use_count + 1 WHERE id = NEW.id;END;");
            final String[] createSQL = creates.toArray(new String[creates.size()]);
            Log.d("DBHelperExtension","Create SQL: "+createSQL.toString());

            singleton = new MappingStoreDBHelper(ctxt,DATABASE_NAME,DATABASE_VERSION,createSQL);
        }
        return singleton;
    }

    protected MappingStoreDBHelper(Context context, String database_name, int database_version, final String[] createSQL) {
        super(context, database_name, database_version, createSQL);
    }
}
