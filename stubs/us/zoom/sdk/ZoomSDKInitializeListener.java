// Stand-in for the Zoom meeting SDK: no meeting server; the meeting service keeps the meeting the app starts or joins and reports the meeting events to its listeners.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
