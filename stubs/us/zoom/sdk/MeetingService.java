// Stand-in for the Zoom meeting SDK: no meeting server; the meeting service keeps the meeting the app starts or joins and reports the meeting events to its listeners.
package us.zoom.sdk;

import android.content.Context;

public interface MeetingService {

    int startMeeting(Context context, String meetingNo);

    int startMeeting(Context context, String meetingNo, MeetingOptions options);

    int startMeeting(Context context, String userId, String zoomToken, int userType, String meetingNo, String displayName);

    int startMeeting(Context context, String userId, String zoomToken, int userType, String meetingNo, String displayName,
                     MeetingOptions options);

    int startInstantMeeting(Context context);

    int startInstantMeeting(Context context, MeetingOptions options);

    int startInstantMeeting(Context context, String userId, String zoomToken, int userType, String displayName);

    int startInstantMeeting(Context context, String userId, String zoomToken, int userType, String displayName,
                            MeetingOptions options);

    int joinMeeting(Context context, String meetingNo, String displayName);

    int joinMeeting(Context context, String meetingNo, String displayName, String password);

    int joinMeeting(Context context, String meetingNo, String displayName, MeetingOptions options);

    int joinMeeting(Context context, String meetingNo, String displayName, String password, MeetingOptions options);

    int getMeetingStatus();

    void leaveCurrentMeeting(boolean endIfPossible);

    void pauseCurrentMeeting();

    void resumeCurrentMeeting();

    void returnToMeeting(Context context);

    void addListener(MeetingServiceListener listener);

    void removeListener(MeetingServiceListener listener);

    long getCurrentMeetingID();

    String getCurrentMeetingUrl();

    boolean isCurrentMeetingLocked();

    boolean dialOutUser(String number, String userName, boolean isCallMe);

    boolean cancelDialOut(boolean isCallMe);

    boolean isDialOutInProgress();
}
