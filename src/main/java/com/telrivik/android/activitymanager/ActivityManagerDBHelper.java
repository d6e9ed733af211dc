/*
 * Opens the activity database under a fixed name through the shared DBHelper, passing it the
 * schema stream and version.
 */
package com.telrivik.android.activitymanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telrivik.corelibrary.model.DBHelper;

import java.io.InputStream;

public class ActivityManagerDBHelper extends DBHelper {

    public static final String DATABASE_NAME = "activity_db_v1";

    public ActivityManagerDBHelper(Context ctxt, int assetsDatabaseVersion, InputStream sqlFileInputStream) {
        super(ctxt, DATABASE_NAME, assetsDatabaseVersion, sqlFileInputStream);
    }

    /**
     * Does nothing, so raising the version changes no existing schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        return;
    }

}
