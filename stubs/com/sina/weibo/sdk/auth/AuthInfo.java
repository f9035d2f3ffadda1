// Stand-in for the Sina Weibo SDK: a share answers done (handing back the token it was given), or cancelled when the run sets -Dstubs.share.result=cancel.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /** The app key, redirect page and scope only matter to Weibo's own sign-in page, which is not here. */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
