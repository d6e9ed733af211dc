/*
 * Opens an SQLite database through SQLiteOpenHelper and builds its schema on first creation, from
 * either a semicolon-separated SQL script stream or an array of statements. It also offers query,
 * insert, update and delete helpers. Queries turn each cursor row into an object through an
 * ObjectFactory, by default StandardObjectFactory, which yields ContentValues. The inner AsyncTask
 * classes run insert, update and delete off the main thread and pass the result, tagged with a
 * caller-chosen key, to a listener on the main thread.
 */
package com.telrivik.corelibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/*
 DBHelper class for working with a database
 -- use subclass in app's model package for customizing
 */

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Used as the lock in onCreate, so schema creations that share this Context run one at a time.
     */
    final Context mCtxt;
    private InputStream mSQLInputStream;
    private String[] mCreateSQL;

    private static final String LOG_TAG = "DBHelper";

    /**
     * The schema comes from createSQL, run in array order; no stream is set, so onCreate takes the
     * array branch.
     */
    protected DBHelper(Context ctxt, String name, int version, String[] createSQL) {
        super(ctxt, name, null, version);
        mCtxt = ctxt;
        mCreateSQL = createSQL;
    }

    /**
     * The stream is read in onCreate, which SQLiteOpenHelper calls only when the database does not
     * exist yet. A stream takes priority over a create SQL array.
     */
    public DBHelper(Context ctxt, String name, int version, InputStream input) {
        super(ctxt, name, null, version);
        mSQLInputStream = input;
        mCtxt = ctxt;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mCtxt) {
            String lastQueryString = null;
            // True between the script's BEGIN and COMMIT, so a failure there can end that
            // transaction.
            boolean inScriptTransaction = false;

            try {
                if (mSQLInputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mSQLInputStream));
                    Scanner s = new Scanner(reader);
                    // Splits the script at every semicolon, with no regard for quoting, so each
                    // chunk is the text up to the next semicolon.
                    s.useDelimiter(";");

                    while (s.hasNext()) {
                        String queryString = s.next();

                        // A chunk counts as a transaction marker when BEGIN or COMMIT appears
                        // anywhere in its text. Such chunks are not passed to execSQL, and the
                        // statements between them run inside one transaction.
                        if (queryString.contains("BEGIN")) {
                            db.beginTransaction();
                            inScriptTransaction = true;
                        } else if (queryString.contains("COMMIT")) {
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            inScriptTransaction = false;
                        } else {
                            // Newlines and tabs are removed before execution, and lastQueryString
                            // keeps the cleaned text so the error log shows the statement that
                            // failed.
                            queryString = queryString.replace("\n", "");
                            queryString = queryString.replace("\n\t", "");
                            queryString = queryString.replace("\t", "");
                            lastQueryString = queryString;
                            db.execSQL(queryString);
                        }
                    }

                } else if (mCreateSQL != null) {
                    // Statements run in array order and stop at the first one that throws.
                    for (String query : mCreateSQL) {
                        lastQueryString = query;
                        db.execSQL(query);
                    }
                } else {
                    Log.e(LOG_TAG, "No create SQL code found");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "ERROR: SQL statement invalid: " + lastQueryString.replace("\n", "") + "\n" + e.getLocalizedMessage());
                // Ending without setTransactionSuccessful rolls back everything run since the
                // script's BEGIN.
                if (inScriptTransaction) {
                    db.endTransaction();
                }
                // Rethrown so the open fails and rolls back instead of marking the database
                // created with tables missing.
                throw e;
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite leaves foreign key enforcement off by default, and the setting lasts only for one
        // connection, so it is switched on at every open.
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    /**
     * Does nothing, so raising the version number leaves existing tables and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<Object> selectWithSQL(String query, String[] selectionArgs) {
        return selectWithSQLandObjectFactory(query, selectionArgs, new StandardObjectFactory());
    }

    /**
     * Runs the raw query on the readable database and calls factory.build once per row, in cursor
     * order. The cursor is closed in finally even if build throws, and a query with no rows
     * returns an empty list, never null.
     */
    public List<Object> selectWithSQLandObjectFactory(String query, String[] selectionArgs, ObjectFactory factory) {
        List<Object> objects = new ArrayList<Object>();

        Cursor c = getReadableDatabase().rawQuery(query, selectionArgs);

        try {
            while (c.moveToNext()) {
                objects.add(factory.build(c));
            }
        } finally {
            c.close();
        }

        return objects;
    }

    public interface DBInsertTaskListener {
        public void objectInserted(String insertKey, long id);
    }

    /**
     * Inserts the first ContentValues passed to execute() off the main thread and reports the new
     * row id to the listener, or -1 when the insert fails.
     */
    public class DBInsertTask extends AsyncTask<ContentValues, Void, Long> {

        private String tableName;
        private String nullColumn;
        private DBInsertTaskListener listener;
        private String insertKey;
        private Exception exception;

        public DBInsertTask(String table, String nullCol, DBInsertTaskListener listener, String key, Exception exception) {
            this.tableName = table;
            this.nullColumn = nullCol;
            this.listener = listener;
            this.insertKey = key;
        }

        /**
         * Only values[0] is inserted, so execute() needs at least one ContentValues; with none,
         * values[0] throws. A SQLiteException, such as a constraint violation, reaches the
         * listener as -1.
         */
        @Override
        protected Long doInBackground(ContentValues... values) {
            try {
                return insert(tableName, nullColumn, values[0]);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return -1L;
            }
        }

        /**
         * Runs on the main thread after doInBackground; insertKey lets one listener tell several
         * pending inserts apart.
         */
        @Override
        public void onPostExecute(Long ID) {
            listener.objectInserted(insertKey, ID);
        }
    }

    /**
     * Unlike SQLiteDatabase.insert, insertOrThrow throws on failure instead of returning -1; on
     * success it returns the new row id.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) throws SQLiteException  {
        return getWritableDatabase().insertOrThrow(table, nullColumnHack, values);
    }

    public interface DBUpdateTaskListener {
        public void objectUpdated(String updateKey, int numRowsUpdated);
    }

    public class DBUpdateTask extends AsyncTask<ContentValues, Void, Integer> {

        private String tableName;
        private String whereClause;
        private String[] whereArgs;
        private DBUpdateTaskListener listener;
        private String updateKey;

        public DBUpdateTask(String table, String whereClause, String[] args, DBUpdateTaskListener listener, String key) {
            this.tableName = table;
            this.whereClause = whereClause;
            this.whereArgs = args;
            this.listener = listener;
            this.updateKey = key;
        }

        @Override
        protected Integer doInBackground(ContentValues... values) {
            // Only values[0] is applied, to every row matching whereClause and whereArgs.
            return update(tableName, values[0], whereClause, whereArgs);
        }

        @Override
        public void onPostExecute(Integer numRowsUpdated) {
            if (listener != null) {
                listener.objectUpdated(updateKey, numRowsUpdated);
            }
        }
    }

    /**
     * Returns the number of rows changed; a null whereClause updates every row in the table.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Matches the column named id and binds the number as text, so ID 42 becomes whereArgs {"42"}
     * for "id = ?".
     */
    public int updateWithID(String table, ContentValues values, long ID) {
        return getWritableDatabase().update(table, values, "id = ?", new String[] { Long.valueOf(ID).toString() });
    }

    /*
     Delete objects with a DBDeleteTask
     */

    public interface DBDeleteTaskListener {
        public void objectDeleted(String deleteKey, int nrDeleted);
    }

    /**
     * Takes no execute() parameters, because what to delete is fixed by the constructor arguments.
     */
    public class DBDeleteTask extends AsyncTask<Void, Void, Integer> {

        private String tableName;
        private String whereClause;
        private String[] whereArgs;
        private DBDeleteTaskListener listener;
        private String deleteKey;

        public DBDeleteTask(String table, String whereClause, String[] args, DBDeleteTaskListener listener, String key) {
            this.tableName = table;
            this.whereClause = whereClause;
            this.whereArgs = args;
            this.listener = listener;
            this.deleteKey = key;
        }

        @Override
        protected Integer doInBackground(Void... v) {
            return delete(tableName, whereClause, whereArgs);
        }

        @Override
        public void onPostExecute(Integer nrDeleted) {
            if (listener != null) {
                listener.objectDeleted(deleteKey, nrDeleted);
            }
        }
    }

    /**
     * Returns the number of rows removed; a null whereClause deletes every row.
     */
    public int delete(String table, String whereClause, String[] args) {
        return getWritableDatabase().delete(table, whereClause, args);
    }

    public int deleteWithID(String table, long ID) {
        return getWritableDatabase().delete(table, "id = ?", new String[] { Long.valueOf(ID).toString() });
    }

}
