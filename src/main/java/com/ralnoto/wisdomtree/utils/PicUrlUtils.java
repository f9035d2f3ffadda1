package com.ralnoto.wisdomtree.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子图片地址：上传的图片有大、中、小三种尺寸，文件名分别以"_b"、"_m"、"_s"结尾（扩展名前）；
 * 文件名中的"_宽x高"给出原图尺寸。
 */
public class PicUrlUtils {

    public enum PicSize {
        LARGE("_b"), MIDDLE("_m"), SMALL("_s");

        private final String suffix;

        PicSize(String suffix) {
            this.suffix = suffix;
        }
    }

    private static final Pattern SIZE_SUFFIX = Pattern.compile("(_[bms])(\\.[A-Za-z0-9]+)$");
    private static final Pattern DIMENSION = Pattern.compile("_(\\d+)x(\\d+)");

    /**
     * 换成指定尺寸的地址；地址不带尺寸后缀时原样返回
     */
    public static String getPicUrl(String url, PicSize size) {
        if (url == null)
            return null;
        Matcher m = SIZE_SUFFIX.matcher(url);
        if (m.find())
            return url.substring(0, m.start()) + size.suffix + m.group(2);
        return url;
    }

    /**
     * 地址中给出的图片宽高，没有时为null
     */
    public static int[] getPicSize(String url) {
        if (url == null)
            return null;
        String name = url.substring(url.lastIndexOf('/') + 1);
        Matcher m = DIMENSION.matcher(name);
        int[] size = null;
        while (m.find()) {
            try {
                size = new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            } catch (NumberFormatException e) {
                size = null;
            }
        }
        return size;
    }
}
