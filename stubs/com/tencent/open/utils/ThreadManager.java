// Stand-in for the Tencent QQ open SDK: a share answers done, or cancelled when the run sets -Dstubs.share.result=cancel.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
