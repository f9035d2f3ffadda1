// Stand-in for the Tencent QQ open SDK: a share answers done, or cancelled when the run sets -Dstubs.share.result=cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Answers the listener on the main thread, as QQ does once the user has finished. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean cancelled = "cancel".equals(System.getProperty("stubs.share.result"));
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (cancelled) {
                    listener.onCancel();
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    // cannot happen for a plain int
                }
                listener.onComplete(response);
            }
        });
    }
}
