/*
 * Lazily created singleton that wraps the Zoom SDK. initSDK stores the caller's listener and
 * registers this object as Zoom's initialize listener, so the Zoom result is passed on unchanged
 * to that listener. isInitialized asks Zoom directly, and getMeetingService builds a single
 * ZmMeetingServiceImpl bound to this object on first use.
 */
package com.android.zhumu;

import android.content.Context;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

//瞩目SDK入口：初始化并提供会议服务，会议本身由 Zoom SDK 完成
public class ZmSDK implements ZoomSDKInitializeListener {

    private static ZmSDK instance;

    private ZmSDKInitializeListener initializeListener;
    private ZmMeetingService meetingService;

    private ZmSDK() {
    }

    public static synchronized ZmSDK getInstance() {
        if (instance == null) {
            instance = new ZmSDK();
        }
        return instance;
    }

    //初始化，结果通过 listener 返回
    public void initSDK(Context context, String appKey, String appSecret, String webDomain,
                        ZmSDKInitializeListener listener) {
        // Only the latest listener is kept; a second initSDK before the first result replaces it,
        // and the earlier caller gets no callback.
        initializeListener = listener;
        ZoomSDK.getInstance().initialize(context, appKey, appSecret, webDomain, this);
    }

    public boolean isInitialized() {
        return ZoomSDK.getInstance().isInitialized();
    }

    public ZmMeetingService getMeetingService() {
        if (meetingService == null) {
            meetingService = new ZmMeetingServiceImpl(this);
        }
        return meetingService;
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        if (initializeListener != null) {
            initializeListener.onZmSDKInitializeResult(errorCode, internalErrorCode);
        }
    }
}
