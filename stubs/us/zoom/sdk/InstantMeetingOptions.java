package us.zoom.sdk;
public class InstantMeetingOptions {}
