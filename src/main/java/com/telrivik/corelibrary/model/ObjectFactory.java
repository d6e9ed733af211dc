package com.telrivik.corelibrary.model;

import android.database.Cursor;

/*
 Interface for an Object factory to build an object out of a Cursor
 */
public interface ObjectFactory {
    /**
     * Builds one object from the row the cursor currently points at; implementations must not move
     * the cursor.
     */
    public Object build(Cursor c);
}
