package com.ralnoto.wisdomtree.utils;

import android.content.Context;

/**
 * dp/px/sp conversions. The static form takes a Context; an instance keeps the display's scales,
 * for AbleApplication.disUtil.
 */
public class DisplayUtil {

    private float density;
    private float scaledDensity;

    public DisplayUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int dip2px(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * px转sp
     */
    public int px2sp(float pxValue) {
        return (int) (pxValue / scaledDensity + 0.5f);
    }
}
