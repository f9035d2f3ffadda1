package us.zoom.sdk;
public class MeetingOptions {}
