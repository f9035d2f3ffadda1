package com.ralnoto.wisdomtree.livecourse.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 直播时间判断
 */
public class TimeUtils {

    private static TimeUtils instance;

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private TimeUtils() {
    }

    public static synchronized TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    /**
     * 是否已到可进入直播的时间：当前时间不早于开始时间减去提前加入的秒数。
     * An empty advanceJoinTime counts as 0; an unparsable start time gives false.
     */
    public synchronized boolean timeToThisTime(String planStartTime, String advanceJoinTime) {
        if (TextUtils.isEmpty(planStartTime)) {
            return false;
        }
        try {
            long advance = TextUtils.isEmpty(advanceJoinTime) ? 0 : Long.parseLong(advanceJoinTime.trim()) * 1000L;
            return System.currentTimeMillis() >= mFormat.parse(planStartTime).getTime() - advance;
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }
}
