/*
 * Holds one shared store for activities, their sections and GPS records, kept in an SQLite
 * database whose schema comes from an SQL asset. Callers get the instance from getInstance and
 * must call init with a Context once before using any other method, since init creates the
 * database helper and keeps the Context used for broadcasts. Write methods store rows through the
 * helper and copy the new row ids back into the objects. Activity changes and new GPS records are
 * announced with LocalBroadcastManager intents that carry the object. Query methods return either
 * ContentValues rows with unit-converted figures or objects built by factory classes.
 */
package com.telrivik.android.activitymanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telrivik.android.activitymanager.activities.Activity;
import com.telrivik.android.activitymanager.sections.ActivitySection;
import com.telrivik.android.activitymanager.sections.ActivitySectionType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

    private static final String LOG_TAG = "ActivityManager";

    /**
     * Created lazily by getInstance and only assigned while still null, so it is never replaced.
     */
    private static ActivityManager mSingleton;
    private Context mCtxt;
    private ActivityManagerDBHelper mDatabase;
    boolean mSectionNeedsUpdating;

    /**
     * The first call creates the instance and returns it even though init has not run yet. Any
     * later call returns null until init has been called on that instance. So getInstance()
     * followed by init(ctxt) at startup gives a working object, while a second getInstance()
     * before init gives null. The method is synchronized so two threads cannot create two
     * instances.
     */
    public static synchronized ActivityManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new ActivityManager();
        } else if (mSingleton.mCtxt == null) {
            Log.e(LOG_TAG, "ERROR: Must call init(Context) the first time before you can use. Maybe extend Application?");
            return null;
        }

        return mSingleton;
    }

    /**
     * Actions for local broadcasts. The activity actions carry the Activity under the extra
     * "activity", and the GPS action also adds "gps_record". No method in this class sends the
     * section actions.
     */
    public static final String ACTIVITY_MANAGER_NEW_ACTIVITY_NOTIFICATION = "activity_manager_new_activity_notification";
    public static final String ACTIVITY_MANAGER_UPDATED_ACTIVITY_NOTIFICATION = "activity_manager_updated_activity_notification";
    public static final String ACTIVITY_MANAGER_DELETED_ACTIVITY_NOTIFICATION = "activity_manager_deleted_activity_notification";

    public static final String ACTIVITY_MANAGER_NEW_SECTION_NOTIFICATION = "activity_manager_new_section_notification";
    public static final String ACTIVITY_MANAGER_UPDATED_SECTION_NOTIFICATION = "activity_manager_updated_section_notification";
    public static final String ACTIVITY_MANAGER_DELETED_SECTIONS_NOTIFICATION = "activity_manager_deleted_sections_notification";
    public static final String ACTIVITY_MANAGER_DELETED_ALL_SECTIONS_NOTIFICATION = "activity_manager_all_sections_deleted_notification";

    public static final String ACTIVITY_MANAGER_NEW_GPS_RECORD_NOTIFICATION = "activity_manager_new_gps_record_notification";

    private ActivityManager() {
    }

    /**
     * Opens the schema file from assets and passes it to the helper as version 1. The Context is
     * kept for later broadcasts. If the asset cannot be opened, the error is logged and mDatabase
     * is left unassigned, so every database method depends on this step succeeding.
     */
    public void init(Context ctxt) {
        mCtxt = ctxt;
        try {
            InputStream raw = ctxt.getAssets().open("activity_db_v1.sql");
            mDatabase = new ActivityManagerDBHelper(ctxt, 1, raw);
        } catch (IOException io) {
            io.printStackTrace();
            Log.e(LOG_TAG, "Unable to open the sql file in assets");
        }
    }

    public String getDatabaseName() {
        return ActivityManagerDBHelper.DATABASE_NAME;
    }

    /**
     * These three wrap SQLite's transaction calls on the writable database and must be used in
     * order: beginUpdates, the writes, setUpdatesSuccessful, then endUpdates. endUpdates must also
     * run when a write fails. Without setUpdatesSuccessful, endUpdates rolls the writes back.
     */
    public void beginUpdates() {
        mDatabase.getWritableDatabase().beginTransaction();
    }
    public void setUpdatesSuccessful() {
        mDatabase.getWritableDatabase().setTransactionSuccessful();
    }
    public void endUpdates() {
        mDatabase.getWritableDatabase().endTransaction();
    }

    public List<Object> historyWithoutActivity(Activity recording) {
        // Joins each activity to its session section, newest first, leaving out the activity being
        // recorded. Velocities are multiplied by 3.6 and 2.23693629 to turn metres per second into
        // km/h and mph, so a stored 10 gives 36 and about 22.37. Distance in metres is divided by
        // 1000 and 1609.344, and ele_loss is multiplied by 3.2808 to give feet.
        String sql = "select " +
                "activities.id as id, " +
                "activities.uuid as uuid, " +
                "activities.type as activity, " +
                "activities.timestamp, " +
                "activities.name, " +
                "activities.description, " +
                "activities.duration, " +
                "activity_sections.velocity*3.6 as velocity_kmh, " +
                "activity_sections.velocity*2.23693629 as velocity_mph, " +
                "activity_sections.velocity_max*3.6 as max_velocity_kmh, " +
                "activity_sections.distance/1000.0 as distance_km, " +
                "activity_sections.velocity_max*2.23693629 as max_velocity_mph, " +
                "activity_sections.distance/1609.344 as distance_mi, " +
                "activity_sections.ele_loss as vertical_m, " +
                "activity_sections.ele_loss*3.280839895013123 as vertical_ft, " +
                "activity_sections.calories as calories " +
                "from activity_sections,activities " +
                "where activity_sections.activity = activities.id and activity_sections.type = ? and activities.id != ? " +
                "order by activities.timestamp desc";
        // When recording is null the bound id is "0", which is the mID of an object never
        // inserted, so normally no stored activity is left out.
        return mDatabase.selectWithSQL(sql, new String[] { ((Integer) ActivitySectionType.SESSION.getValue()).toString(),
                recording != null ? ((Long) recording.mID)
                        .toString() : "0" });
    }

    public ContentValues historyTotals() {

        // Sums the same converted columns over the sections of type 8 and takes the highest top
        // speed. The 8 is a literal here, not bound from ActivitySectionType. An aggregate query
        // with no GROUP BY yields one row, with NULL sums when nothing matches, so the single-row
        // check below normally passes.
        String sqlString = "select " +
                "sum(activities.duration) as duration, " +
                "max(activity_sections.velocity_max*3.6) as max_kmh, " +
                "max(activity_sections.velocity_max*2.23693629) as max_mph, " +
                "sum(activity_sections.distance/1000.0) as distance_km, " +
                "sum(activity_sections.distance/1609.344) as distance_mi, " +
                "sum(activity_sections.ele_loss) as vertical_m, " +
                "sum(activity_sections.ele_loss*3.280839895013123) as vertical_ft, " +
                "sum(activity_sections.calories) as calories " +
                "from activity_sections,activities " +
                "where activity_sections.activity = activities.id and activity_sections.type = 8;";
        List<Object> objects = mDatabase.selectWithSQL(sqlString, null);
        if (objects != null && objects.size() == 1) {
            return (ContentValues) objects.get(0);
        }
        return null;
    }

    /*
     * Activity
     */
    public List<Object> activities() {
        return mDatabase.selectWithSQLandObjectFactory("select * from activities", null, new Activity.ActivityFactory());
    }

    public Activity activityWithID(long ID) {
        // Returns null when no row has this id and also when the query result is null.
        List<Object> activities = mDatabase.selectWithSQLandObjectFactory("select * from activities where id = ?", new String[] { ((Long) ID)
                .toString() }, new Activity.ActivityFactory());
        if (activities != null && activities.size() == 1) {
            return (Activity) activities.get(0);
        } else {
            return null;
        }
    }

    public boolean addActivity(Activity activity) {
        boolean rc = false;
        try {
            // The row id from insert is stored in mID before the broadcast, so receivers see the
            // saved id. If insert throws SQLiteException, no broadcast is sent and false is
            // returned.
            activity.mID = mDatabase.insert("activities", null, activity.databaseRow());

            Intent intent = new Intent(ACTIVITY_MANAGER_NEW_ACTIVITY_NOTIFICATION);
            intent.putExtra("activity", activity);
            LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);
            rc = true;
        } catch (SQLiteException exception) {
            Log.e(LOG_TAG, "Exception whilst adding activity to database: " + exception.getLocalizedMessage());
            exception.printStackTrace();
        }
        return rc;
    }

    public boolean updateActivity(Activity activity) {
        // Always broadcasts and returns true, however many rows the update changed.
        mDatabase.updateWithID("activities", activity.databaseRow(), activity.mID);

        Intent intent = new Intent(ACTIVITY_MANAGER_UPDATED_ACTIVITY_NOTIFICATION);
        intent.putExtra("activity", activity);
        LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);

        return true;
    }

    public boolean deleteActivity(Activity activity) {
        long rc = mDatabase.deleteWithID("activities", activity.mID);
        // Only a delete of exactly one row counts. A count of 0, for an unknown id, returns false
        // and sends no broadcast.
        if (rc == 1) {
            Intent intent = new Intent(ACTIVITY_MANAGER_DELETED_ACTIVITY_NOTIFICATION);
            intent.putExtra("activity", activity);
            LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);
            return true;
        } else {
            return false;
        }
    }

    /*
     * Session Activity Sections
     */
    public ContentValues skiResultsForActivity(Activity activity) {

        // Gives one activity's session section in imperial units only. Returns null unless exactly
        // one such section exists.
        String sqlString = "SELECT " +
                "duration as duration, " +
                "velocity*2.23693629 velocity_mph, " +
                "velocity_max*2.23693629 as max_velocity_mph, " +
                "distance/1609.344 as distance_mi, " +
                "ele_loss*3.280839895013123 as vertical_ft " +
                "FROM activity_sections " +
                "WHERE activity = ? and type = ?";
        List<Object> objects = mDatabase.selectWithSQL(sqlString, new String[] { ((Long) activity.mID).toString(), ((Integer) ActivitySectionType.SESSION.getValue()).toString() });
        if (objects != null && objects.size() == 1) {
            return (ContentValues) objects.get(0);
        } else {
            return null;
        }
    }

    public List<Object> sectionsForActivity(Activity activity) {
        String sqlString = "select * from activity_sections where activity = ? order by timestamp desc";
        return mDatabase.selectWithSQLandObjectFactory(sqlString, new String[] { ((Long) activity.mID).toString() }, new ActivitySection.ActivitySectionFactory());
    }

    /**
     * Every section maps to the same table, and the parameter is not read.
     */
    public static String tableFromSection(ActivitySection section) {
        return "activity_sections";
    }

    public boolean addSectionToActivity(ActivitySection section, Activity activity) {
        boolean rc = false;
        String table = tableFromSection(section);
        // Copies the activity's row id into the section before its row is built. An activity that
        // has not been added yet still has mID 0.
        section.mActivityID = activity.mID;

        try {
            // No broadcast is sent for sections, unlike for activities.
            section.mID = mDatabase.insert(table, null, section.databaseRow());
            rc = true;
        } catch (SQLiteException sql) {
            sql.printStackTrace();
            Log.e(LOG_TAG, "ERROR: Adding section to activity: " + sql.getLocalizedMessage());
        }

        return rc;
    }

    public boolean updateSection(ActivitySection section) {
        boolean rc = true;
        String table = ActivityManager.tableFromSection(section);
        // Returns true whatever the update result.
        mDatabase.updateWithID(table, section.databaseRow(), section.mID);
        return rc;
    }

    public boolean deleteSection(ActivitySection section) {
        boolean rc = false;
        String table = ActivityManager.tableFromSection(section);
        // An mID of 0 is the IDObject default, meaning the section was never inserted, so nothing
        // is deleted in that case.
        if (section.mID == 0) {
            Log.e(LOG_TAG, "Section " + section + " has not been added to the database yet");
        } else {
            mDatabase.deleteWithID(table, section.mID);
            rc = true;
        }
        return rc;
    }

    public boolean removeAllSections() {
        boolean success = false;
        // A null where clause deletes every section of every activity. Success is reported without
        // checking the count.
        mDatabase.delete("activity_sections", null, null);
        success = true;
        return success;
    }

    public boolean removeAllSectionsForActivity(Activity activity) {
        boolean success = false;
        mDatabase.delete("activity_sections", "activity = ?", new String[] { ((Long) activity.mID).toString() });
        success = true;
        return success;
    }

    /*
     * GPS Records
     */
    public List<GPSRecord> gpsRecordsForActivity(Activity activity) {
        // There is no ORDER BY, so records come back in whatever order SQLite gives them.
        List<Object> gpsRecordObjects = mDatabase.selectWithSQLandObjectFactory("select * from gps_records where activity = ?", new String[] { ((Long) activity.mID)
                .toString() }, new GPSRecord.GPSRecordFactory());

        List<GPSRecord> gpsRecords = new ArrayList<GPSRecord>();
        // Keeps only GPSRecord instances and drops anything else, such as the nulls
        // GPSRecordFactory returns for rows it could not build.
        for (Object gpsRecordObject : gpsRecordObjects)
            if (gpsRecordObject instanceof GPSRecord)
                gpsRecords.add((GPSRecord) gpsRecordObject);

        return gpsRecords;
    }

    public boolean addGPSRecordToActivity(GPSRecord gpsRecord, Activity activity) {
        boolean rc = false;
        gpsRecord.mActivityID = activity.mID;

        try {
            gpsRecord.mID = mDatabase.insert("gps_records", null, gpsRecord.databaseRow());

            // Each stored record is broadcast together with the activity it belongs to.
            Intent intent = new Intent(ACTIVITY_MANAGER_NEW_GPS_RECORD_NOTIFICATION);
            intent.putExtra("gps_record", gpsRecord);
            intent.putExtra("activity", activity);
            LocalBroadcastManager.getInstance(mCtxt).sendBroadcast(intent);

            rc = true;
        } catch (SQLiteException sql) {
            sql.printStackTrace();
            Log.e(LOG_TAG, "ERROR: Adding gps record to activity: " + sql.getLocalizedMessage());
        }

        return rc;
    }

    /**
     * Inserts records one at a time and keeps going after a failure, sending one broadcast per
     * stored record. Returns true for an empty list and false if any insert failed. Unless the
     * caller has opened beginUpdates, each insert is a separate write.
     */
    public boolean addGPSRecordsToActivity(List<GPSRecord> gpsRecords, Activity activity) {
        boolean finalSuccess = true;
        for (GPSRecord gpsRecord : gpsRecords) {
            boolean success = addGPSRecordToActivity(gpsRecord, activity);
            if (success == false)
                finalSuccess = false;
        }
        return finalSuccess;
    }

    public boolean updateGPSRecord(GPSRecord gpsRecord) {
        boolean rc = true;
        mDatabase.updateWithID("gps_records", gpsRecord.databaseRow(), gpsRecord.mID);
        return rc;
    }

    public boolean deleteGPSRecord(GPSRecord gpsRecord) {
        boolean rc = true;
        mDatabase.deleteWithID("gps_records", gpsRecord.mID);
        return rc;
    }

}
