// Stand-in for the Zoom meeting SDK: no meeting server; the meeting service keeps the meeting the app starts or joins and reports the meeting events to its listeners.
package us.zoom.sdk;

public class MeetingOptions {
    public boolean no_driving_mode;
    public boolean no_invite;
    public boolean no_meeting_end_message;
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_dial_in_via_phone;
    public boolean no_dial_out_to_phone;
    public boolean no_disconnect_audio;
    public int invite_options;
    public int meeting_views_options;
}
