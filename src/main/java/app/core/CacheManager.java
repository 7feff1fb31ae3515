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

    private boolean deleteRecursively(File dir) {
        boolean success = false;
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success1 = deleteRecursively(new File(dir, children[i]));
                if (!success1) {
                    return success;
                }
            }
        }
        success = dir.delete();
        return success;
    }

    /** 获取文件大小 */
    public long getFileSize(java.io.File file) throws Exception {
        long size = 0;
        try {
            java.io.File flist[] = file.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        } else {

            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
                return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
                    return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                } else {
                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
                        return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    }
                    BigDecimal result4 = new BigDecimal(teraBytes);
                    return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                }
            }
        }
    }
}
