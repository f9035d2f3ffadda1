/*
 * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp string into "MM-dd  HH:mm" for display.
 */
package com.ralnoto.wisdomtree.newforum.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {


    /**
     * 日期格式化
     */
    public static String formatTime(String date) {
        String format = null;
        // Empty or null input, and any parse failure, leave the result null.
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd  HH:mm", Locale.CHINA);

                format = sdf2.format(sdf.parse(date));
            } catch (Exception e) {
            }
        }

        return format;
    }

}
