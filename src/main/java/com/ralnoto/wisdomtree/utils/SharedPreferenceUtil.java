/*
 * Reads and writes app settings in SharedPreferences. An instance holds one file chosen at
 * construction and stores JSON strings under keys hashed with the current user id. The put and get
 * helpers always open the private "config" file: Long keys there are prefixed with the user id,
 * while Boolean, String and Int keys are shared by every user. Every write uses commit, which
 * blocks until the file is written.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnoto.wisdomtree.base.AbleApplication;

public class SharedPreferenceUtil {
    //缓存文件
    private SharedPreferences sp;
    /**
     * The mode passed to getSharedPreferences, e.g. Context.MODE_PRIVATE. It must be set before
     * getSp runs in the constructor.
     */
    private int mode;

    public SharedPreferenceUtil(Context ctx, String configFile, int mode) {
        this.mode = mode;
        this.sp = getSp(ctx, configFile);
    }

    private SharedPreferences getSp(Context ctx, String configFile) {
        return ctx.getSharedPreferences(configFile, mode);
    }

    /**
     * 保存Json内容
     */
    public void setJsonContent(String key, String jsonString) {
        // Nothing is saved without a user id, so stored JSON is always tied to a user.
        if (AbleApplication.userId == null || key == null || jsonString == null) {
            return;
        }
        // The stored key is the decimal hashCode of userId, a colon and the key. For example, user
        // "7" with key "news" is stored under the hash of "7:news".
        key = String.valueOf((AbleApplication.userId + ":" + key).hashCode());
        sp.edit().putString(key, jsonString).commit();
    }

    /**
     * 取出Json内容
     */
    public String getJsonContent(String key, String jsonString) {
        // Returns jsonString as the default when nothing is stored, and null for a null key. A
        // null userId builds the key from "null:", so reads before a user id is set look in a
        // separate slot.
        if (key != null) {
            key = String.valueOf((AbleApplication.userId + ":" + key).hashCode());
            return sp.getString(key, jsonString);
        }
        return null;
    }

    /**
     * 写入Long对象，通过键值对的形式来存储
     */
    public static void putLong(String key, Long value, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The user id is joined directly to the key with no separator, e.g. "7" and "count" give
        // "7count".
        sp.edit().putLong(AbleApplication.userId + key, value).commit();
    }

    /**
     * 读取Long对象，通过键来读取
     */
    public static Long getLong(String key, Long defValue, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getLong(AbleApplication.userId + key, defValue);
    }

    /**
     * 写入布尔对象，通过键值对的形式来存储
     */
    public static void putBoolean(String key, boolean value, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 读取布尔对象，通过键来读取
     */
    public static boolean getBoolean(String key, boolean defValue, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 写入String对象，通过键值对的形式来存储
     */
    public static void putString(String key, String value, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * 读取String对象，通过键来读取
     */
    public static String getString(String key, String defValue, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 写入Int对象，通过键值对的形式来存储
     */
    public void putInt(String key, int value, Context ctx) {
        // Although these are instance methods, they ignore sp and always use the "config" file.
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 读取Int对象，通过键来读取
     */
    public int getInt(String key, int defValue, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }
}
