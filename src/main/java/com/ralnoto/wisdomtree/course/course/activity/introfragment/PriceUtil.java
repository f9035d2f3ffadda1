/*
 * Treats a price string as free when it is null, empty, "0", "0.0", "0.00" or the free label; any
 * other value counts as priced.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.text.TextUtils;

public class PriceUtil {

    public static boolean noPrice(String courseCharge) {
        return TextUtils.isEmpty(courseCharge) || "0".equals(courseCharge)
                || "免费".equals(courseCharge) || "0.0".equals(courseCharge)
                || "0.00".equals(courseCharge);
    }
}
