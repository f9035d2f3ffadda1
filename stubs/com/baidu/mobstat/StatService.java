// Stand-in for the Baidu Mobstat SDK: analytics calls do nothing here.
package com.baidu.mobstat;

import android.content.Context;

/**
 * Page names, fragments and the session timeout are all ignored.
 */
public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(android.support.v4.app.Fragment fragment) {
    }

    public static void onPause(android.support.v4.app.Fragment fragment) {
    }

    public static void onResume(android.app.Fragment fragment) {
    }

    public static void onPause(android.app.Fragment fragment) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void setSessionTimeOut(int seconds) {
    }
}
