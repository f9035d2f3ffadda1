package us.zoom.sdk;
public class StartMeetingOptions {}
