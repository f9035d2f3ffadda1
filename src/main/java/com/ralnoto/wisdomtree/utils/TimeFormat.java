/*
 * Formats a second count as zero-padded minutes and seconds, with hours added in front once the
 * count reaches an hour; negative input is shown as zero.
 */
package com.ralnoto.wisdomtree.utils;

import java.util.Locale;

/**
 * 播放时间文字
 */
public class TimeFormat {

    /**
     * 秒数转成"分:秒"，满一小时为"时:分:秒"
     */
    public static String getTime(long seconds) {
        if (seconds < 0)
            seconds = 0;
        // Example: 3725 gives h=1, m=2, s=5, printed as 01:02:05, while 125 gives 02:05.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0)
            return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
