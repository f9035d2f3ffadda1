/*
 * Single callback that ZmSDK invokes with the two initialization error codes.
 */
package com.android.zhumu;

//初始化结果，errorCode 为 0 表示成功
public interface ZmSDKInitializeListener {
    void onZmSDKInitializeResult(int errorCode, int internalErrorCode);
}
