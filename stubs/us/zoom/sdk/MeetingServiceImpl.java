// Stand-in for the Zoom meeting SDK: no meeting server; the meeting service keeps the meeting the app starts or joins and reports the meeting events to its listeners.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class MeetingServiceImpl implements MeetingService {
    /** MeetingError */
    static final int MEETING_ERROR_SUCCESS = 0;
    static final int MEETING_ERROR_INVALID_ARGUMENTS = 99;
    static final int MEETING_ERROR_MEETING_NOT_EXIST = 9;
    /** MeetingEvent */
    static final int MEETING_CONNECTED = 0;
    static final int MEETING_DISCONNECTED = 1;
    /** MeetingStatus */
    static final int MEETING_STATUS_IDLE = 0;
    static final int MEETING_STATUS_INMEETING = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<MeetingServiceListener> listeners = new ArrayList<MeetingServiceListener>();
    private final String webDomain;
    private int status = MEETING_STATUS_IDLE;
    private long meetingId;

    MeetingServiceImpl(String webDomain) {
        this.webDomain = webDomain;
    }

    private int enter(String meetingNo) {
        long id;
        try {
            id = Long.parseLong(meetingNo.replace("-", "").replace(" ", ""));
        } catch (RuntimeException e) {
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        meetingId = id;
        status = MEETING_STATUS_INMEETING;
        event(MEETING_CONNECTED, MEETING_ERROR_SUCCESS);
        return MEETING_ERROR_SUCCESS;
    }

    private int enterInstant() {
        return enter(String.valueOf(1000000000L + new Random().nextInt(900000000)));
    }

    @Override
    public int startMeeting(Context context, String meetingNo) {
        return meetingNo == null ? MEETING_ERROR_INVALID_ARGUMENTS : enter(meetingNo);
    }

    @Override
    public int startMeeting(Context context, String meetingNo, MeetingOptions options) {
        // The options are ignored in this stub, unlike the Zoom SDK, which applies them to the
        // meeting it starts, for example starting without video when no_video is set.
        return startMeeting(context, meetingNo);
    }

    @Override
    public int startMeeting(Context context, String userId, String zoomToken, int userType, String meetingNo,
                            String displayName) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(zoomToken) || meetingNo == null) {
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enter(meetingNo);
    }

    @Override
    public int startMeeting(Context context, String userId, String zoomToken, int userType, String meetingNo,
                            String displayName, MeetingOptions options) {
        return startMeeting(context, userId, zoomToken, userType, meetingNo, displayName);
    }

    @Override
    public int startInstantMeeting(Context context) {
        return enterInstant();
    }

    @Override
    public int startInstantMeeting(Context context, MeetingOptions options) {
        return enterInstant();
    }

    @Override
    public int startInstantMeeting(Context context, String userId, String zoomToken, int userType, String displayName) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(zoomToken)) {
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enterInstant();
    }

    @Override
    public int startInstantMeeting(Context context, String userId, String zoomToken, int userType, String displayName,
                                   MeetingOptions options) {
        return startInstantMeeting(context, userId, zoomToken, userType, displayName);
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName) {
        if (TextUtils.isEmpty(meetingNo) || TextUtils.isEmpty(displayName)) {
            return MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return enter(meetingNo);
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName, String password) {
        // The password is ignored in this stub, unlike the Zoom SDK, which uses it to join a
        // meeting that has one.
        return joinMeeting(context, meetingNo, displayName);
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName, MeetingOptions options) {
        return joinMeeting(context, meetingNo, displayName);
    }

    @Override
    public int joinMeeting(Context context, String meetingNo, String displayName, String password,
                           MeetingOptions options) {
        return joinMeeting(context, meetingNo, displayName);
    }

    @Override
    public int getMeetingStatus() {
        return status;
    }

    @Override
    public void leaveCurrentMeeting(boolean endIfPossible) {
        // endIfPossible is ignored in this stub, unlike the Zoom SDK, where a host passing true
        // ends the meeting for everyone rather than only leaving it.
        if (status == MEETING_STATUS_INMEETING) {
            status = MEETING_STATUS_IDLE;
            meetingId = 0;
            event(MEETING_DISCONNECTED, MEETING_ERROR_SUCCESS);
        }
    }

    /** Pausing and resuming hide and show Zoom's meeting screen, which is not here. */
    @Override
    public void pauseCurrentMeeting() {
    }

    @Override
    public void resumeCurrentMeeting() {
    }

    /** The meeting screen is Zoom's own; there is none to return to here. */
    @Override
    public void returnToMeeting(Context context) {
    }

    @Override
    public synchronized void addListener(MeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public long getCurrentMeetingID() {
        return meetingId;
    }

    @Override
    public String getCurrentMeetingUrl() {
        return status == MEETING_STATUS_INMEETING && webDomain != null ? "https://" + webDomain + "/j/" + meetingId : null;
    }

    @Override
    public boolean isCurrentMeetingLocked() {
        // This stub always gives false, unlike the Zoom SDK, which reports whether the host has
        // locked the current meeting.
        return false;
    }

    /** Calling out to a phone needs Zoom's telephony, which is not here. */
    @Override
    public boolean dialOutUser(String number, String userName, boolean isCallMe) {
        return false;
    }

    @Override
    public boolean cancelDialOut(boolean isCallMe) {
        return false;
    }

    @Override
    public boolean isDialOutInProgress() {
        return false;
    }

    private void event(final int meetingEvent, final int errorCode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<MeetingServiceListener> copy;
                synchronized (MeetingServiceImpl.this) {
                    copy = new ArrayList<MeetingServiceListener>(listeners);
                }
                for (MeetingServiceListener listener : copy) {
                    listener.onMeetingEvent(meetingEvent, errorCode, 0);
                }
            }
        });
    }
}
