/*
 * Keeps one token for reporting course progress, cached both in static fields and as a JSON string
 * in the private SharedPreferences file update_progress. getToakenByNet sends the user id and the
 * device IMEI to the token endpoint through ThreadPoolUtils, with the caller's handler and code.
 * setToaken decrypts an encrypted token, gives it a 48-hour lifetime and saves it together with
 * the IMEI and user id it belongs to. getLocalToaken returns the in-memory token if it exists and
 * has not expired; otherwise it reloads the token from storage, but only when the stored IMEI and
 * user id match the current ones. clearToaken resets both copies.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

/**
 * 获取上报双课学习进度时要使用的token
 */
public class UpdateProgressHelper {

    /**
     * Decrypted token shared by all callers. overTime is its expiry in epoch milliseconds, and is
     * -1 after clearToaken.
     */
    public static String toaken;
    public static long overTime;
    private static final String SP_NAME = "update_progress";


    private static final String URL = IP.HXAPP + "/appstudent/student/tutorial/getSaveLearningRecordToken";

    /**
     * Token lifetime in hours.
     */
    private static final int RANGE = 48;


    @Nullable
    public static String getLocalToaken(Context context) {
        String toaken;
        try {
            // Storage is read only when memory holds no token. A token in memory that has expired
            // yields null, with no fallback to storage.
            if (TextUtils.isEmpty(UpdateProgressHelper.toaken)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                String json = sharedPreferences.getString("toaken", "");
                if (TextUtils.isEmpty(json)) {
                    toaken = null;
                } else {
                    HashMap<String, Object> hashMap = GsonUtil.parseJsonToMap(json);
                    String imei = (String) hashMap.get("IMEI");
                    String userId = (String) hashMap.get("userId");
                    // An entry saved for another device or user is ignored but left in storage.
                    if (TextUtils.equals(imei, AbleApplication.IMEI) && TextUtils.equals(userId, AbleApplication.userId)) {
                        String overTimeStr = (String) hashMap.get("overTime");
                        // A missing or non-numeric overTime throws and lands in the catch, which
                        // returns null.
                        long overTime = Long.parseLong(overTimeStr);
                        // Only an unexpired stored token is copied into the static fields, so
                        // later calls skip storage.
                        if (overTime > System.currentTimeMillis() ) {
                            toaken = (String) hashMap.get("toaken");
                            UpdateProgressHelper.toaken = toaken;
                            UpdateProgressHelper.overTime = overTime;
                        } else {
                            toaken = null;
                        }
                    } else {
                        toaken = null;
                    }
                }
            } else if (System.currentTimeMillis() > UpdateProgressHelper.overTime) {
                toaken = null;
            } else {
                toaken = UpdateProgressHelper.toaken;
            }
        } catch (Exception e) {
            e.printStackTrace();
            toaken = null;
        }
        return toaken;
    }

    public static void getToakenByNet(Handler handler, int code) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("deviceId", AbleApplication.IMEI);
        // versionKey is fixed at 1. This method stores nothing; decrypting and saving a returned
        // token is done by setToaken.
        hashMap.put("versionKey", "1");
        ThreadPoolUtils.execute(handler, URL, hashMap, code, code);
    }

    public static void setToaken(Context context, String encrypt) {
        try {
            UpdateProgressHelper.toaken = LocalRSAHelper.decrypt(encrypt);
            // 1000 * 60 * 60 * 48 = 172,800,000 ms, which still fits in an int before it is added
            // to the long timestamp.
            overTime = System.currentTimeMillis() + 1000 * 60 * 60 * RANGE;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("overTime", overTime + "");
            hashMap.put("toaken", UpdateProgressHelper.toaken);
            hashMap.put("IMEI", AbleApplication.IMEI);
            hashMap.put("userId", AbleApplication.userId);
            String json = GsonUtil.parseMapToJson(hashMap);
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // An empty JSON string clears the file rather than saving a blank entry.
            if (!TextUtils.isEmpty(json)) {
                sharedPreferences.edit().putString("toaken", json).apply();
            } else {
                sharedPreferences.edit().clear().apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as decryption throwing, leaves no token in memory or in storage.
            clearToaken(context);
        }
    }

    public static void clearToaken(Context context) {
        UpdateProgressHelper.toaken = null;
        UpdateProgressHelper.overTime = -1;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }


    /**
     * Public fields rt, status, currentTime and msg, for deserializing a server reply.
     */
    public static class Json {
        public String rt;
        public String status;
        public long currentTime;
        public String msg;
    }

}
