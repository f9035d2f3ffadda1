package com.ralnoto.wisdomtree.liveChannels.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 直播频道的SharedPreferences，应用启动时用getInstance指定文件
 */
public class SharedPreferencesUtils {

    private static SharedPreferencesUtils instance;

    private static SharedPreferences sp;

    private SharedPreferencesUtils(String fileName, Context context) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(String fileName, Context context) {
        if (instance == null)
            instance = new SharedPreferencesUtils(fileName, context);
        return instance;
    }

    public static long getSharePrefLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static void putSharePrefLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    /**
     * 字符串列表：key_size存个数，key_0、key_1…存各项
     */
    public static void putStrListValue(String key, List<String> list) {
        SharedPreferences.Editor editor = sp.edit();
        int old = sp.getInt(key + "_size", 0);
        for (int i = 0; i < old; i++)
            editor.remove(key + "_" + i);
        int size = list == null ? 0 : list.size();
        editor.putInt(key + "_size", size);
        for (int i = 0; i < size; i++)
            editor.putString(key + "_" + i, list.get(i));
        editor.commit();
    }
}
