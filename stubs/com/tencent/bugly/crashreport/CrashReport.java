// Stand-in for the Tencent Bugly crash report SDK: nothing is reported, crashes reach the platform as usual.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String userId) {
    }
}
