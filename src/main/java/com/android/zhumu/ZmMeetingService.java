/*
 * Declares meeting operations: start an existing meeting, start an instant meeting, join a
 * meeting, query or change the current meeting, watch meeting events and manage phone dial-out.
 * Each group of overloads adds, in steps, an options object, a password, or a set of login details
 * (userId, zoomToken, userType) with a display name. The int results are result codes. In the
 * shown implementation they are passed straight through from the underlying SDK, or are -1 when
 * that SDK is not initialized.
 */
package com.android.zhumu;

import android.content.Context;

public interface ZmMeetingService {

    /**
     * Values for the userType argument of the credentialed startMeeting and startInstantMeeting
     * overloads.
     */
    static final int USER_TYPE_API_USER = 99;
    static final int USER_TYPE_ZOOM = 100;
    static final int USER_TYPE_SSO = 101;

    //开始已存在的会议
    int startMeeting(Context context, String meetingNo);

    int startMeeting(Context context, String meetingNo, ZmStartMeetingOptions options);

    /**
     * Starts the meeting with explicit login details instead of relying on an already signed-in
     * user.
     */
    int startMeeting(Context context, String userId, String zoomToken, int userType,
                     String meetingNo, String displayName);

    int startMeeting(Context context, String userId, String zoomToken, int userType,
                     String meetingNo, String displayName, ZmStartMeetingOptions opts);

    //开始即时会议
    int startInstantMeeting(Context context);

    int startInstantMeeting(Context context, ZmInstantMeetingOptions options);

    int startInstantMeeting(Context context, String userId, String zoomToken, int userType,
                            String displayName);

    int startInstantMeeting(Context context, String userId, String zoomToken, int userType,
                            String displayName, ZmInstantMeetingOptions options);

    //加入会议
    int joinMeeting(Context context, String meetingNo, String displayName);

    int joinMeeting(Context context, String meetingNo, String displayName, String password);

    int joinMeeting(Context context, String meetingNo, String displayName,
                    ZmJoinMeetingOptions options);

    /**
     * Combines the password and the options variants; a null options object gives default options
     * in the shown implementation.
     */
    int joinMeeting(Context context, String meetingNo, String displayName, String password,
                    ZmJoinMeetingOptions options);


    //获取状态
    int getMeetingStatus();

    //离开当前会议
    void leaveCurrentMeeting(boolean endIfPossible);

    //暂停会议
    void pauseCurrentMeeting();

    //恢复会议
    void resumeCurrentMeeting();

    //返回会议
    void returnToMeeting(Context context);

    //通过回调监听会议
    void addListener(ZmMeetingServiceListener listener);

    void removeListener(ZmMeetingServiceListener listener);

    //获取会议id
    long getCurrentMeetingID();

    //获取会议url
    String getCurrentMeetingUrl();

    //是否锁住会议
    boolean isCurrentMeetingLocked();

    //呼叫号码
    boolean dialOutUser(String number, String userName, boolean isCallMe);

    //取消呼出
    boolean cancelDialOut(boolean isCallMe);

    //是否正在拨出呼叫
    boolean isDialOutInProgress();
}
