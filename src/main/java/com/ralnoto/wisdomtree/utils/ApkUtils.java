/*
 * Finds where an installed package's APK file sits and computes a file's MD5 as lowercase hex.
 * Both methods catch every error, print the stack trace and return null, so callers must check for
 * null.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 安装包：已安装包的路径、文件的MD5（增量升级用）
 */
public class ApkUtils {

    /**
     * 已安装的packageName的安装包路径，没有时为null
     */
    public static String getSourceApkPath(Context context, String packageName) {
        try {
            // A package that isn't installed throws NameNotFoundException, which the catch turns
            // into null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return appInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件的MD5（小写十六进制），读不了时为null
     */
    public static String md5sum(String filename) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(filename);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads the file in 8 KB blocks, so a large package never has to fit in memory at
            // once.
            while ((n = fis.read(buffer)) > 0)
                md5.update(buffer, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest())
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
