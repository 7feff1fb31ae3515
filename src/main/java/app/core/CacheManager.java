/*
 * Measures and deletes the app's internal cache directory, and also its external cache directory
 * when external storage is mounted. getTotalCacheSize sums file lengths through a recursive walk
 * and formats the total as a short size string. clearCache deletes through a second recursive
 * walk.
 */
package app.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存管理器
 */
public class CacheManager {

    public static CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** 获取缓存大小 */
    public String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }

    /**
     * 清除缓存
     */
    public void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes children depth-first and then the path itself; the first child that fails to delete
     * stops the walk and returns false, leaving the remaining entries in place.
     */
    private boolean deleteRecursively(File dir) {
        boolean success = false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursively(new File(dir, children[i]))) {
                    return success;
                }
            }
        }
        success = dir.delete();
        return success;
    }

    /** 获取文件大小 */
    public long getFileSize(File file) throws Exception {
        long size = 0;
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getFileSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 step by step and rounds half-up to two places at the first unit below 1024.
     * For example, 512 bytes gives "0K", 1536 gives "1.50K" and 3 145 728 gives "3.00M"; larger
     * totals use "GB" or "TB".
     */
    public String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        } else {

            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                } else {
                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    }
                    return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                }
            }
        }
    }
}
