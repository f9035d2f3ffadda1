/*
 * Adapts the ZmMeetingService interface onto the singleton ZoomSDK meeting service. Each call
 * fetches that service fresh. If the SDK is not initialized, it returns a fixed fallback instead
 * of calling through. Zm option objects are copied flag by flag into the SDK's own option classes.
 * The instance also registers itself as the SDK's MeetingServiceListener, so SDK events arrive at
 * onMeetingEvent, are logged, and are forwarded to the one ZmMeetingServiceListener stored by
 * addListener. Calls can come in any order, but events only flow after addListener has run while
 * the SDK was initialized.
 */
package com.android.zhumu;

import android.content.Context;
import android.util.Log;

import us.zoom.sdk.InstantMeetingOptions;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.ZoomSDK;

//加入、开始会议
public class ZmMeetingServiceImpl implements ZmMeetingService, MeetingServiceListener {

    /**
     * Log tag, built from the fully qualified class name.
     */
    private static final String TAG = ZmMeetingServiceImpl.class.getName();

    ZmSDK mZmSDK = null;
    /**
     * Only one app listener is held; addListener replaces any earlier one.
     */
    ZmMeetingServiceListener zmMeetingServiceListener;
    ZmDialOutStatusListener zmDialOutStatusListener;

    public ZmMeetingServiceImpl(ZmSDK zmSDK) {
        mZmSDK = zmSDK;
    }

    /**
     * Returns null whenever ZoomSDK reports it is not initialized. Every public method checks for
     * this null and falls back to -1, 0, null or false, so no call reaches the SDK before
     * initialization.
     */
    private MeetingService getMeetingService() {
        MeetingService meetingService = null;

        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            meetingService = zoomSDK.getMeetingService();
        }

        return meetingService;
    }

    /**
     * Builds a fresh SDK options object on every call. A null argument leaves it at the SDK
     * defaults; otherwise all twelve flags are copied across.
     */
    private StartMeetingOptions getStartMeetingOpts(ZmStartMeetingOptions ops) {
        StartMeetingOptions options = new StartMeetingOptions();
        if (ops != null) {
            options.no_driving_mode = ops.no_driving_mode;
            options.no_invite = ops.no_invite;
            options.no_meeting_end_message = ops.no_meeting_end_message;
            options.no_titlebar = ops.no_titlebar;
            options.no_bottom_toolbar = ops.no_bottom_toolbar;
            options.no_dial_in_via_phone = ops.no_dial_in_via_phone;
            options.no_dial_out_to_phone = ops.no_dial_out_to_phone;
            options.no_disconnect_audio = ops.no_disconnect_audio;
            options.invite_options = ops.invite_options;
            options.meeting_views_options = ops.meeting_views_options;
            options.no_audio = ops.no_audio;
            options.no_video = ops.no_video;
        }
        return options;
    }

    /**
     * Same approach as getStartMeetingOpts, but eleven fields are copied: the list has no no_audio
     * line.
     */
    private InstantMeetingOptions getInstantMeetingOpts(ZmInstantMeetingOptions ops) {
        InstantMeetingOptions options = new InstantMeetingOptions();
        if (ops != null) {
            options.no_driving_mode = ops.no_driving_mode;
            options.no_invite = ops.no_invite;
            options.no_meeting_end_message = ops.no_meeting_end_message;
            options.no_titlebar = ops.no_titlebar;
            options.no_bottom_toolbar = ops.no_bottom_toolbar;
            options.no_dial_in_via_phone = ops.no_dial_in_via_phone;
            options.no_dial_out_to_phone = ops.no_dial_out_to_phone;
            options.no_disconnect_audio = ops.no_disconnect_audio;
            options.invite_options = ops.invite_options;
            options.meeting_views_options = ops.meeting_views_options;
            options.no_video = ops.no_video;
        }
        return options;
    }

    /**
     * Copies the same twelve fields as getStartMeetingOpts into a JoinMeetingOptions; a null
     * argument yields defaults.
     */
    private JoinMeetingOptions getJoinMeetingOptions(ZmJoinMeetingOptions ops) {
        JoinMeetingOptions options = new JoinMeetingOptions();
        if (ops != null) {
            options.no_driving_mode = ops.no_driving_mode;
            options.no_invite = ops.no_invite;
            options.no_meeting_end_message = ops.no_meeting_end_message;
            options.no_titlebar = ops.no_titlebar;
            options.no_bottom_toolbar = ops.no_bottom_toolbar;
            options.no_dial_in_via_phone = ops.no_dial_in_via_phone;
            options.no_dial_out_to_phone = ops.no_dial_out_to_phone;
            options.no_disconnect_audio = ops.no_disconnect_audio;
            options.invite_options = ops.invite_options;
            options.meeting_views_options = ops.meeting_views_options;
            options.no_audio = ops.no_audio;
            options.no_video = ops.no_video;
        }
        return options;
    }

    @Override
    public void addListener(ZmMeetingServiceListener listener) {
        // The listener is stored before the SDK check. If the SDK is not initialized yet, it is
        // kept but this adapter is not registered, so no events arrive until addListener is called
        // again after initialization.
        zmMeetingServiceListener = listener;
        MeetingService meetingService = this.getMeetingService();
        if (null != meetingService) {
            meetingService.addListener(this);
        }
    }

    @Override
    public void removeListener(ZmMeetingServiceListener listener) {
        // The argument is ignored: whatever listener is stored is cleared, and this adapter is
        // unregistered from the SDK when it is available.
        zmMeetingServiceListener = null;
        MeetingService meetingService = this.getMeetingService();
        if (null != meetingService) {
            meetingService.removeListener(this);
        }
    }

    @Override
    public int startMeeting(Context context, String meetingNo) {
        MeetingService meetingService = this.getMeetingService();
        // -1 is returned only when the SDK is not initialized; otherwise the SDK's own result code
        // is returned unchanged.
        int ret = -1;
        if (null != meetingService) {
            return meetingService.startMeeting(context, meetingNo);
        }
        return ret;
    }

    @Override
    public int startMeeting(Context context, String meetingNo, ZmStartMeetingOptions options) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // The options are converted into a fresh StartMeetingOptions, so later changes to the
            // caller's object do not affect this call.
            return meetingService.startMeeting(context, meetingNo, getStartMeetingOpts(options));
        }
        return ret;
    }

    @Override
    public int startMeeting(Context context, String userId, String zoomToken, int userType,
                            String meetingNo, String displayName) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // The login details and userType, such as USER_TYPE_API_USER, are passed through
            // unchecked.
            return meetingService.startMeeting(context, userId, zoomToken, userType,
                    meetingNo, displayName);
        }
        return ret;
    }

    @Override
    public int startMeeting(Context context, String userId, String zoomToken, int userType,
                            String meetingNo, String displayName, ZmStartMeetingOptions options) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            return meetingService.startMeeting(context, userId, zoomToken, userType,
                    meetingNo, displayName, getStartMeetingOpts(options));
        }
        return ret;
    }

    @Override
    public int startInstantMeeting(Context context) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // Starts an instant meeting with no options object, unlike the overload below.
            return meetingService.startInstantMeeting(context);
        }
        return ret;
    }

    @Override
    public int startInstantMeeting(Context context, ZmInstantMeetingOptions options) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            return meetingService.startInstantMeeting(context, getInstantMeetingOpts(options));
        }
        return ret;
    }

    @Override
    public int startInstantMeeting(Context context, String userId, String zoomToken,
                                   int userType, String displayName) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // Same -1 fallback as the other start methods; the userType value is forwarded as
            // given.
            return meetingService.startInstantMeeting(context, userId, zoomToken,
                    userType, displayName);
        }
        return ret;
    }

    @Override
    public int startInstantMeeting(Context context, String userId, String zoomToken,
                                   int userType, String displayName, ZmInstantMeetingOptions options) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            return meetingService.startInstantMeeting(context, userId, zoomToken,
                    userType, displayName, getInstantMeetingOpts(options));
        }
        return ret;
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // Joins with no password and no options; the SDK decides what happens if the meeting
            // needs a password.
            return meetingService.joinMeeting(context, meetingNo, displayName);
        }
        return ret;
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName, String password) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            return meetingService.joinMeeting(context, meetingNo, displayName, password);
        }
        return ret;
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName,
                           ZmJoinMeetingOptions ops) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // A null ops becomes a default JoinMeetingOptions rather than a null argument to the
            // SDK.
            return meetingService.joinMeeting(context, meetingNo, displayName,
                    getJoinMeetingOptions(ops));
        }
        return ret;
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName,
                           String password, ZmJoinMeetingOptions ops) {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            return meetingService.joinMeeting(context, meetingNo, displayName, password,
                    getJoinMeetingOptions(ops));
        }
        return ret;
    }

    @Override
    public int getMeetingStatus() {
        MeetingService meetingService = this.getMeetingService();

        int ret = -1;
        if (null != meetingService) {
            // The status code comes straight from the SDK; -1 above means only that the SDK is not
            // initialized.
            return meetingService.getMeetingStatus();
        }
        return ret;
    }

    @Override
    public void leaveCurrentMeeting(boolean endIfPossible) {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            // When the SDK is not initialized the request is silently dropped, and the caller gets
            // no signal.
            meetingService.leaveCurrentMeeting(endIfPossible);
        }
    }

    @Override
    public void pauseCurrentMeeting() {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            // Silently does nothing when the SDK is not initialized.
            meetingService.pauseCurrentMeeting();
        }
    }

    @Override
    public void resumeCurrentMeeting() {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            meetingService.resumeCurrentMeeting();
        }
    }

    @Override
    public void returnToMeeting(Context context) {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            // The context is handed to the SDK unchanged; nothing happens when the SDK is not
            // initialized.
            meetingService.returnToMeeting(context);
        }
    }

    @Override
    public long getCurrentMeetingID() {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            return meetingService.getCurrentMeetingID();
        }
        // 0 stands in for the meeting ID when the SDK is not initialized.
        return 0;
    }

    @Override
    public String getCurrentMeetingUrl() {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            return meetingService.getCurrentMeetingUrl();
        }
        // Callers must handle null, returned when the SDK is not initialized.
        return null;
    }

    @Override
    public boolean isCurrentMeetingLocked() {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            return meetingService.isCurrentMeetingLocked();
        }
        // Reports unlocked when the SDK is not initialized.
        return false;
    }

    @Override
    public boolean dialOutUser(String number, String userName, boolean isCallMe) {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            // The SDK's boolean is returned as is; false can mean either an SDK refusal or an
            // uninitialized SDK.
            return meetingService.dialOutUser(number, userName, isCallMe);
        }
        return false;
    }

    @Override
    public boolean cancelDialOut(boolean isCallMe) {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            // As with dialOutUser, false is returned when the SDK is not initialized.
            return meetingService.cancelDialOut(isCallMe);
        }
        return false;
    }

    @Override
    public boolean isDialOutInProgress() {
        MeetingService meetingService = this.getMeetingService();

        if (null != meetingService) {
            // Reports no dial-out in progress when the SDK is not initialized.
            return meetingService.isDialOutInProgress();
        }
        return false;
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
        // Every SDK event is logged, even when no app listener is stored.
        Log.i(TAG, "onMeetingEvent, meetingEvent=" + meetingEvent
                + ", errorCode=" + errorCode
                + ", internalErrorCode=" + internalErrorCode);


        // Events are dropped after removeListener until a new listener is added.
        if (zmMeetingServiceListener != null) {
            zmMeetingServiceListener.onMeetingEvent(meetingEvent, errorCode, internalErrorCode);
        }
    }
}
