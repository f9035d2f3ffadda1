/*
 * Single callback that receives a meeting event code with two error codes.
 */
package com.android.zhumu;

//会议事件回调
public interface ZmMeetingServiceListener {
    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
