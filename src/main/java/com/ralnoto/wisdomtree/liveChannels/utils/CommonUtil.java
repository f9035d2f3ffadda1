/*
 * Collects static helpers for the live channel screens: a login check against
 * AbleApplication.userId, text forms of counts, durations and dates, Glide image loading,
 * stripping punctuation, and hiding the soft keyboard. The date helpers share parse, which accepts
 * epoch milliseconds or two text patterns, and they return an empty string when it gives null.
 */
package com.ralnoto.wisdomtree.liveChannels.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralnoto.wisdomtree.base.AbleApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 直播频道的通用方法
 */
public class CommonUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 是否需要登录：未登录时为true。如其他页面一样以userId判断（AbleApplication.isLogin只是发现页登录后的一次性标志）
     */
    public static boolean isLogin() {
        return TextUtils.isEmpty(AbleApplication.userId);
    }

    /**
     * 人数文字：一万以上显示为"1.2万"
     */
    public static String getStringNum(String count) {
        if (TextUtils.isEmpty(count))
            return "0";
        try {
            // Example: "12345" gives 1.2345, shown as "1.2万"; "9999" stays "9999"; text that isn't
            // a whole number is returned unchanged.
            long n = Long.parseLong(count.trim());
            if (n >= 10000)
                return new DecimalFormat("0.#").format(n / 10000.0) + "万";
            return String.valueOf(n);
        } catch (NumberFormatException e) {
            return count;
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 毫秒转成时长文字。isWhole为true时总显示小时，isFormat为true时各段补足两位
     */
    public static String millisToStringShort(long l, boolean isWhole, boolean isFormat) {
        // Example: 3,725,000 ms is 3725 s, so h=1, m=2, s=5, giving "01:02:05" when formatted and
        // "1:2:5" when not; hours keep counting past 24.
        long secs = l / 1000;
        long h = secs / 3600;
        long m = secs % 3600 / 60;
        long s = secs % 60;
        String hs = isFormat ? String.format(Locale.CHINA, "%02d", h) : String.valueOf(h);
        String ms = isFormat ? String.format(Locale.CHINA, "%02d", m) : String.valueOf(m);
        String ss = isFormat ? String.format(Locale.CHINA, "%02d", s) : String.valueOf(s);
        if (isWhole || h > 0)
            return hs + ":" + ms + ":" + ss;
        // Under an hour without isWhole, 65,000 ms gives "01:05", or "1:5" unformatted.
        return ms + ":" + ss;
    }

    /**
     * 千位分隔：12345 为 "12,345"
     */
    public static String numberWithDelimiter(long n) {
        return new DecimalFormat("#,###").format(n);
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time))
            return null;
        try {
            // Ten or more digits are read as milliseconds since the epoch.
            if (time.matches("\\d{10,}"))
                return new Date(Long.parseLong(time));
            // Each call builds its own SimpleDateFormat, so no formatter is shared between
            // threads. A date-only string fails this pattern and is read at midnight by the
            // fallback.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(time);
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
            } catch (Exception e1) {
                // Null means the text matched neither pattern.
                return null;
            }
        }
    }

    private static String format(String time, String pattern) {
        Date d = parse(time);
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    /**
     * 日期：今天、明天，其它为"MM月dd日"
     */
    public static String formatDateTime(String time) {
        Date d = parse(time);
        if (d == null)
            return "";
        Calendar c = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTime(d);
        if (c.get(Calendar.YEAR) == t.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR))
            return "今天";
        // Moving to tomorrow can cross into the next year, which is why the year is compared as
        // well as the day of year.
        c.add(Calendar.DAY_OF_YEAR, 1);
        if (c.get(Calendar.YEAR) == t.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR))
            return "明天";
        // Other days, past or future, show month and day without the year.
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(d);
    }

    /**
     * 开播时间："MM-dd HH:mm"
     */
    public static String formatDateTime1(String time) {
        return format(time, "MM-dd HH:mm");
    }

    /**
     * 时刻："HH:mm"
     */
    public static String formatDateTime2(String time) {
        return format(time, "HH:mm");
    }

    /**
     * 日期："yyyy-MM-dd"
     */
    public static String formatDateTime3(String time) {
        return format(time, "yyyy-MM-dd");
    }

    public static long currentTime1() {
        return System.currentTimeMillis();
    }

    /**
     * 去掉文字、数字以外的字符（标点、空白、符号）
     */
    public static String clearStringNum1(String str) {
        if (str == null)
            return "";
        // Keeps ASCII letters, digits and the common CJK ideograph block: "a b,中!1" becomes
        // "ab中1".
        return str.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window the EditText is attached to.
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
