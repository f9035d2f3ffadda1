/*
 * Stores strings and serialized objects in one file per key under an "ACache" folder in the cache
 * or files directory. Each file is a text line with the expiry time in milliseconds, then the
 * payload; read checks that line and deletes an expired file. get hands out one instance per
 * folder, so the synchronized read and write of that instance order access to its files.
 */
package com.ralnoto.wisdomtree.scan;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 简单的文件缓存：每个键一个文件，可设保存秒数，过期后读出为null
 */
public class ACache {

    /**
     * Keyed by the folder's absolute path and guarded by the synchronized get.
     */
    private static final HashMap<String, ACache> instances = new HashMap<String, ACache>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * inCacheDir为true时放在应用的缓存目录（系统可清理），否则放在应用的文件目录
     */
    public static synchronized ACache get(Context ctx, boolean inCacheDir) {
        File dir = new File(inCacheDir ? ctx.getCacheDir() : ctx.getFilesDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The name is the key's hashCode in decimal, e.g. "a" becomes file "97"; keys with equal
        // hashes share a file.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * saveTime is in seconds, zero or below meaning no expiry; failures, a null value included,
     * are only logged.
     */
    public void put(String key, String value, int saveTime) {
        try {
            write(key, value.getBytes("UTF-8"), saveTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            // Serializing fully in memory first means a value that fails leaves the existing entry
            // untouched.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            oos.close();
            write(key, baos.toByteArray(), saveTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件头一行是到期时间（毫秒，-1为不过期）
     */
    private synchronized void write(String key, byte[] data, int saveTime) throws Exception {
        // For example 60 seconds at time T stores T + 60000; 1000L keeps the product in long.
        long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : -1;
        // Opening truncates any earlier entry in the same file.
        FileOutputStream fos = new FileOutputStream(file(key));
        try {
            fos.write((deadline + "\n").getBytes("UTF-8"));
            fos.write(data);
        } finally {
            fos.close();
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists())
            return null;
        try {
            FileInputStream fis = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                byte[] b = new byte[4096];
                int n;
                while ((n = fis.read(b)) != -1)
                    baos.write(b, 0, n);
            } finally {
                fis.close();
            }
            byte[] all = baos.toByteArray();
            int nl = 0;
            // Only the first newline splits deadline from payload, so the payload may hold
            // newlines.
            while (nl < all.length && all[nl] != '\n')
                nl++;
            long deadline = Long.parseLong(new String(all, 0, nl, "UTF-8"));
            if (deadline != -1 && System.currentTimeMillis() > deadline) {
                f.delete();
                return null;
            }
            // A file with no newline makes this length negative, and the thrown exception becomes
            // null.
            byte[] data = new byte[all.length - nl - 1];
            System.arraycopy(all, nl + 1, data, 0, data.length);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null)
            return null;
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the entry is missing, expired or fails to deserialize.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null)
            return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        // False when no file existed.
        return file(key).delete();
    }
}
