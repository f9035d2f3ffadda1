// Small working replacement for xUtils3's LogUtil: logs only when x.Ext.setDebug(true).
package org.xutils.common.util;

import android.util.Log;

import org.xutils.x;

public class LogUtil {

    private static final String TAG = "xUtils";

    public static void e(String content, Throwable tr) {
        if (!x.isDebug()) return;
        Log.e(TAG, content, tr);
    }
}
