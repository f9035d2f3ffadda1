// Stand-in for the Tencent QQ open SDK: a share answers done, or cancelled when the run sets -Dstubs.share.result=cancel.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
