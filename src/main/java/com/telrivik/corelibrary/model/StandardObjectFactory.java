/*
 * Turns the cursor's current row into a ContentValues that maps each column name to its value,
 * read with the getter that fits the column's storage type. The caller moves the cursor, and build
 * reads only the row the cursor is on. Before Honeycomb, where Cursor.getType does not exist, the
 * type is read from the cursor's window instead.
 */
package com.telrivik.corelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;
import android.util.Log;

/*
 Default ObjectFactory to map cursor to a ContentValues object
 */

public class StandardObjectFactory implements ObjectFactory {

    public static final String LOG_TAG = "StandardObjectFactory";

    @Override
    public Object build(Cursor c) {
        ContentValues values = null;

        // A null or closed cursor yields null, not an empty ContentValues.
        if (c != null && !c.isClosed()) {
            values = new ContentValues();
            int columnCount = c.getColumnCount();

            for (int i = 0; i < columnCount; ++i) {

                // 0 equals Cursor.FIELD_TYPE_NULL, so a column whose type lookup throws is stored
                // as null.
                int colType = 0;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        colType = getTypePreHoneycomb(c, i);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "Error getting column type in pre-honeycomb");
                    }
                }
                else {
                    colType = c.getType(i);
                }

                // A type code outside these five cases, such as -1 from getTypePreHoneycomb,
                // matches nothing, and the column is left out. Columns with the same name
                // overwrite each other, and the last one wins.
                switch (colType) {
                case Cursor.FIELD_TYPE_NULL:
                    // The String cast only picks a put overload; the column is stored as null.
                    values.put(c.getColumnName(i), (String) null);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    // Read as a long, so values beyond 32 bits stay whole.
                    values.put(c.getColumnName(i), c.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    // Read as a double, so stored doubles keep their precision.
                    values.put(c.getColumnName(i), c.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(c.getColumnName(i), c.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(c.getColumnName(i), c.getBlob(i));
                    break;
                }
            }
        }

        return values;
    }

    /**
     * Needs an SQLiteCursor, otherwise the cast throws and build logs the error. The checks run in
     * order and the first that holds gives the type, with -1 when none does.
     */
    private int getTypePreHoneycomb(Cursor cursor, int col) throws Exception {
        int result = -1;

        SQLiteCursor sqlightCursor = (SQLiteCursor) cursor;

        CursorWindow ws = sqlightCursor.getWindow();

        int pos = cursor.getPosition();

        if (ws.isNull(pos, col)) {
            result = Cursor.FIELD_TYPE_NULL;
        } else if (ws.isLong(pos, col)) {
            result = Cursor.FIELD_TYPE_INTEGER;
        } else if (ws.isFloat(pos, col)) {
            result = Cursor.FIELD_TYPE_FLOAT;
        } else if (ws.isString(pos, col)) {
            result = Cursor.FIELD_TYPE_STRING;
        } else if (ws.isBlob(pos, col)) {
            result = Cursor.FIELD_TYPE_BLOB;
        }
        return result;
    }

}
