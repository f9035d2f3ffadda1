package com.ralnoto.wisdomtree.liveChannels.utils;

import android.util.Log;

/**
 * 调试日志，isDebug为false时不输出
 */
public class LogUtil {

    public static boolean isDebug = true;

    private static final String TAG = "LogUtil";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, String.valueOf(msg));
    }
}
