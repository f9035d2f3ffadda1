/*
 * Plain set of flags and two int option values for starting an instant meeting, with no audio
 * flag; a fresh instance has every flag false and both ints 0.
 */
package com.android.zhumu;

//即时会议选项，由 ZmMeetingServiceImpl 转成 Zoom 的 InstantMeetingOptions
public class ZmInstantMeetingOptions {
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
    public boolean no_video;
}
