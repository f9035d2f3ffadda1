// Stand-in for the Sina Weibo SDK: a share answers done (handing back the token it was given), or cancelled when the run sets -Dstubs.share.result=cancel.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            /** Answers the listener on the main thread, as the Weibo share page does once the user has finished. */
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       final String token, final WeiboAuthListener listener) {
                final boolean cancelled = "cancel".equals(System.getProperty("stubs.share.result"));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (cancelled) {
                            listener.onCancel();
                        } else {
                            Bundle values = new Bundle();
                            // without a token the share page authorises first and hands a new one back
                            boolean fresh = token == null || token.length() == 0;
                            values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, fresh ? "weibo-" + System.currentTimeMillis() : token);
                            if (fresh) {
                                values.putString(Oauth2AccessToken.KEY_UID, "weibo-user");
                                values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, "86400");
                            }
                            listener.onComplete(values);
                        }
                    }
                });
                return true;
            }
        };
    }
}
