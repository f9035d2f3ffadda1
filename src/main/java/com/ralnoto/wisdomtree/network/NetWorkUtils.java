package com.ralnoto.wisdomtree.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的ConnectivityManager.TYPE_*（1 wifi，0 移动），无网络时为-1
     */
    public static int getNetworkInfoType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected())
            return -1;
        return info.getType();
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
