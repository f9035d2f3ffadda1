// Stand-in for the Zoom meeting SDK: no meeting server; the meeting service keeps the meeting the app starts or joins and reports the meeting events to its listeners.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ZoomSDK {
    /** ZoomError */
    private static final int ZOOM_ERROR_SUCCESS = 0;
    private static final int ZOOM_ERROR_INVALID_ARGUMENTS = 1;

    private static final ZoomSDK instance = new ZoomSDK();

    private MeetingService meetingService;

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return instance;
    }

    /** Succeeds with an app key, secret and web domain; the answer comes on the main thread. */
    public void initialize(Context context, String appKey, String appSecret, final String webDomain,
                           final ZoomSDKInitializeListener listener) {
        final boolean valid = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(webDomain);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid && meetingService == null) {
                    meetingService = new MeetingServiceImpl(webDomain);
                }
                if (listener != null) {
                    listener.onZoomSDKInitializeResult(valid ? ZOOM_ERROR_SUCCESS : ZOOM_ERROR_INVALID_ARGUMENTS, 0);
                }
            }
        });
    }

    public boolean isInitialized() {
        return meetingService != null;
    }

    /** Null until initialize has succeeded. */
    public MeetingService getMeetingService() {
        return meetingService;
    }
}
