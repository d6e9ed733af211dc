package com.telrivik.corelibrary.utilities;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes are in bytes. The int block counts are used because the long ones need API 18.
 */
@SuppressWarnings("deprecation")
public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * Returns -1 when there is no mounted external storage.
     */
    public static long getAvailablePrimaryExternalMemorySize() {
        if (!isExternalStorageAvailable())
            return -1;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Returns -1 when there is no mounted external storage.
     */
    public static long getTotalPrimaryExternalMemorySize() {
        if (!isExternalStorageAvailable())
            return -1;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public static long BytesToMB(long bytes) {
        return bytes / (1024 * 1024);
    }
}
