/*
 * Static helpers that check whether external storage is mounted and writable, build its path with
 * a trailing slash, and measure its free space.
 */
package com.misavik.nianhua.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

/**
 * External storage detection utils
 */
public class StorageUtil {

    /**
     * Check whether external storage is avaliable
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState());
    }

    /**
     * Get the path of external storage
     *
     * @return the mounted storage path, or "/sdcard/" when not mounted
     */
    @SuppressLint("SdCardPath")
    public static String getExternalStoragePath() {
        // Both branches end with a slash, so callers can append a file name directly.
        return isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/" : "/sdcard/";
    }

    private static boolean canWriteExternalStorage() {
        return Environment.getExternalStorageDirectory().canWrite();
    }

    public static boolean isExternalStorageAvailable() {
        // Both conditions must hold: a mounted volume this process can't write to doesn't count as
        // available.
        return isExternalStorageMounted() && canWriteExternalStorage();
    }


    public long getAvailableStorageSize() {
        if (isExternalStorageAvailable()) {
            String path = getExternalStoragePath();
            if (path != null) {
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Both factors are longs before the multiplication, so large volumes don't
                // overflow int. For example, 1,000,000 free blocks of 4,096 bytes give
                // 4,096,000,000 bytes.
                return availableBlocks * blockSize;
            }
        }
        // Zero also covers a volume that is mounted but not writable.
        return 0;
    }
}
