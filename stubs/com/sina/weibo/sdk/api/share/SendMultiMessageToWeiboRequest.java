// Stand-in for the Sina Weibo SDK: a share answers done (handing back the token it was given), or cancelled when the run sets -Dstubs.share.result=cancel.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
