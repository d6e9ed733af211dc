/*
 * Holds a database row as a map from column name to value, together with its table name and the
 * table's create statement. Values are set one at a time or in bulk, and either kind of write can
 * stamp the modification property with the current time in seconds. toContentValues turns the map
 * into ContentValues for DBHelper's insert and update calls.
 */
package com.telrivik.corelibrary.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DBObject {
    public static final String ID_KEY = "_id";
    public static final String MODIFICATION_KEY = "modification";
    public static final String TIMESTAMP_KEY = "timestamp";
    private String mTableName;
    private String mCreateSQL;
    /**
     * Created lazily on the first write, so until then it is null and every getProperty returns
     * null.
     */
    private Map<String, Object> mProperties;


    public DBObject(String tablename, String createsql) {
        mTableName = tablename;
        mCreateSQL = createsql;
    }

    /**
     * Both ID and modification are unboxed here, so neither may be null.
     */
    public DBObject(Long ID, Double modification, String tablename, String createsql) {
        mTableName = tablename;
        mCreateSQL = createsql;
        setID(ID.longValue());
        setModification(modification.doubleValue());
    }

    public String getTableName() {
        return mTableName;
    }

    public String getCreateSQL() {
        return mCreateSQL;
    }

    /**
     * The time stamp is written before key, so a call whose key is MODIFICATION_KEY keeps the
     * given value rather than the current time.
     */
    public void setProperty(String key, Object value, boolean setModification) {
        if (mProperties == null)
        {
            mProperties = new HashMap<String, Object>();
        }

        if (setModification)
        {
            // Seconds since the epoch, with milliseconds kept as a fraction: 1500 ms gives 1.5.
            setModification(System.currentTimeMillis() / 1000.0);
        }

        mProperties.put(key, value);
    }

    public Object getProperty(String key) {
        return mProperties != null ? mProperties.get(key) : null;
    }

    /**
     * The cast works only when the id was stored as a Long, as setID does; the result is null when
     * no id is set.
     */
    public Long getID() {
        return (Long) this.getProperty(ID_KEY);
    }

    public void setID(long ID) {
        this.setProperty(ID_KEY, ID, false);
    }

    public void setModification(double modification) {
        this.setProperty(MODIFICATION_KEY, modification, false);
    }

    /**
     * Unboxing throws a NullPointerException when no modification has been set.
     */
    public double getModification() {
        return (double) this.getProperty(MODIFICATION_KEY);
    }

    /**
     * Copies the given entries into the map, overwriting keys already present. The time stamp is
     * written after the copy, so when setModification is true it replaces any MODIFICATION_KEY in
     * properties.
     */
    public void setMultipleProperties(Map<String, Object> properties, boolean setModification) {
        if (mProperties == null)
        {
            mProperties = new HashMap<String, Object>(properties);

            if (setModification)
            {
                setModification(System.currentTimeMillis() / 1000.0);
            }
        }
        else
        {
            mProperties.putAll(properties);

            if (setModification)
            {
                setModification(System.currentTimeMillis() / 1000.0);
            }

        }
    }

    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();

        if (mProperties != null)
        {
            for (Map.Entry<String, Object> entry : mProperties.entrySet()) {
                Object value = entry.getValue();

                if (value == null)
                {
                    // A null value becomes an SQL NULL for that column rather than being skipped.
                    values.putNull(entry.getKey());
                }
                else
                {
                    // Types are matched by exact class; a value of any other class, such as a
                    // Character or a Date, is logged and left out of the result.
                    if (value.getClass().equals(Double.class))
                    {
                        values.put(entry.getKey(), (Double) value);
                    }
                    else if (value.getClass().equals(Float.class))
                    {
                        values.put(entry.getKey(), (Float) value);
                    }
                    else if (value.getClass().equals(Integer.class))
                    {
                        values.put(entry.getKey(), (Integer) value);
                    }
                    else if (value.getClass().equals(Boolean.class))
                    {
                        values.put(entry.getKey(), (Boolean) value);
                    }
                    else if (value.getClass().equals(Long.class))
                    {
                        values.put(entry.getKey(), (Long) value);
                    }
                    else if (value.getClass().equals(Short.class))
                    {
                        values.put(entry.getKey(), (Short) value);
                    }
                    else if (value.getClass().equals(String.class))
                    {
                        values.put(entry.getKey(), (String) value);
                    }
                    else if (value.getClass().equals(Byte.class))
                    {
                        values.put(entry.getKey(), (Byte) value);
                    }
                    else if (value.getClass().equals(byte[].class))
                    {
                        values.put(entry.getKey(), (byte[]) value);
                    }
                    else
                    {
                        Log.e("DBObject", "Could not create content value of property with key: " + entry.getKey() + " value:" + value.toString());
                    }
                }
            }
        }

        return values;
    }

}
