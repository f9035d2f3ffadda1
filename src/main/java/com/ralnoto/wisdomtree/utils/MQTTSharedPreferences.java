package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnoto.wisdomtree.base.AbleApplication;

/**
 * 按功能名（"message"、"bbs"…）记录MQTT推来的未读消息数
 */
public class MQTTSharedPreferences {

    private static MQTTSharedPreferences instance;

    private SharedPreferences sp;

    private MQTTSharedPreferences(Context context) {
        sp = context.getSharedPreferences("mqtt_unread", Context.MODE_PRIVATE);
    }

    public static synchronized MQTTSharedPreferences getInstance() {
        if (instance == null)
            instance = new MQTTSharedPreferences(AbleApplication.getInstance());
        return instance;
    }

    private String key(String functionName) {
        return AbleApplication.userId + "_" + functionName;
    }

    /**
     * 未读数加一
     */
    public synchronized void setUnreadMsgCount(String functionName) {
        sp.edit().putInt(key(functionName), getUnreadMsgCount(functionName) + 1).commit();
    }

    public int getUnreadMsgCount(String functionName) {
        return sp.getInt(key(functionName), 0);
    }

    public void clearUnreadMsgCount(String functionName) {
        sp.edit().remove(key(functionName)).commit();
    }
}
