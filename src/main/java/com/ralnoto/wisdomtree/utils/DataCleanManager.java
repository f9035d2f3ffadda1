/*
 * Measures and empties the app's internal cache directory, plus its external one when external
 * storage is mounted. getFolderSize and deleteDir walk each tree recursively, and getFormatSize
 * turns the byte total into text.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部缓存目录和外部缓存目录）的大小与清除
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            cacheSize += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(cacheSize);
    }

    /**
     * self is false, so the cache directories themselves survive and only their contents are
     * removed.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir(), false);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            deleteDir(context.getExternalCacheDir(), false);
    }

    /**
     * 删除目录中的内容；self为true时连目录本身一起删
     */
    private static boolean deleteDir(File dir, boolean self) {
        if (dir == null)
            return true;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null on an I/O error, and the loop treats that as a directory with no
            // children.
            for (int i = 0; children != null && i < children.length; i++) {
                // Children are removed first because File.delete fails on a non-empty directory.
                // The first failure stops the walk and returns false up the chain.
                if (!deleteDir(new File(dir, children[i]), true))
                    return false;
            }
        }
        // With self false this returns true once the contents are gone, without deleting dir
        // itself.
        return !self || dir.delete();
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists())
            return 0;
        // A plain file contributes its length; a missing file or a null argument contributes 0.
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; fileList != null && i < fileList.length; i++)
            size += getFolderSize(fileList[i]);
        return size;
    }

    /**
     * 字节数转成"0.0KB"、"12.34MB"等
     */
    public static String getFormatSize(double size) {
        // Example: 1536 bytes is 1.5 KB and prints as "1.50KB". Anything under 1024 bytes prints
        // as "0.0KB". Each larger unit rounds half-up to two places.
        double kiloByte = size / 1024;
        if (kiloByte < 1)
            return "0.0KB";
        double megaByte = kiloByte / 1024;
        if (megaByte < 1)
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1)
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1)
            return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
