// Stand-in for the Sina Weibo SDK: a share answers done (handing back the token it was given), or cancelled when the run sets -Dstubs.share.result=cancel.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
