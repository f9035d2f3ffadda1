/*
 * Estimates server time from one server timestamp plus the device's monotonic clock. It also
 * offers static helpers that format or parse date strings. An instance stores the server time and
 * SystemClock.elapsedRealtime at construction, and getCurrentTime adds the time elapsed since
 * then; timeTo and isTimeTo build on it. The static methods share no state and make a new
 * SimpleDateFormat on each call.
 */
package com.ralnoto.wisdomtree.utils;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
    private long baseServerTime = -1; //基础服务器时间
    private long baseCurrentTime = -1; // 基础手机时间

    public TimeHelper(long baseServerTime) {
        this.baseServerTime = baseServerTime;
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // estimate holds when the user changes the device time.
        this.baseCurrentTime = SystemClock.elapsedRealtime();
    }

    // 获取当前服务器时间
    public long getCurrentTime() {
        // With base 1000 taken at elapsed 500, a call at elapsed 800 returns 1300.
        return baseServerTime + (SystemClock.elapsedRealtime() - baseCurrentTime);
    }

    // 返回时间差
    public long timeTo(long time) {
        return getCurrentTime() - time;
    }

    // 当前时间是否已到达参数时间点
    public boolean isTimeTo(long time) {
        return timeTo(time) >= 0;
    }

    // 时间字符串转换为时间段
    public static String timeString(String startTime, String endTime) {
        StringBuffer sb = new StringBuffer();
        String end = "";
        String start = "";
        String endh = "";
        String starth = "";
        if (!TextUtils.isEmpty(startTime)) {
            // Input shaped like yyyy-MM-dd HH:mm gives the date with slashes from the first ten
            // characters and HH:mm from characters 11 to 16. Shorter strings give no time part.
            if (startTime.length() > 10) {
                start = startTime.substring(0, 10).replace("-", "/");
            } else {
                start = startTime.replace("-", "/");
            }
            if (startTime.length() >= 16) {
                starth = startTime.substring(11, 16);
            }
        }
        if (!TextUtils.isEmpty(endTime)) {
            if (endTime.length() > 10) {
                end = endTime.substring(0, 10).replace("-", "/");
            } else {
                end = endTime.replace("-", "/");
            }
            if (endTime.length() >= 16) {
                endh = endTime.substring(11, 16);
            }
        }
        // When both dates match, the result is the date, two tabs, then the start and end hours.
        // Otherwise only the two dates are joined. Two empty inputs yield just the tabs and the
        // dash.
        if (end.equals(start)) {
            sb.append(start + "\t\t" + starth + " - " + endh);
        } else {
            sb.append(start + " - " + end);
        }

        return sb.toString();

    }

    // 当前系统时间
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
        return formatDay.format(new Date(System.currentTimeMillis()));
    }

    // 时间字符串转换格式
    public static String dataString(String endTime) {
        SimpleDateFormat imageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
        long time = 0;
        if (!TextUtils.isEmpty(endTime)) {
            try {
                // 进行解析
                time = imageFormat.parse(endTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return sdf.format(new Date(time));

    }
    // 转换时间戳
    public static long getTimeOfLong(String key) {
        SimpleDateFormat imageFormat = new SimpleDateFormat("yyyy-MM-dd");
        long time = 0;
        if (!TextUtils.isEmpty(key)) {
            try {
                // 进行解析
                time = imageFormat.parse(key).getTime();
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }
        return time;
    }
 // 获取当前年份
    public static String getStringTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
