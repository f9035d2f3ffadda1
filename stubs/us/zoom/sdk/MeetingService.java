package us.zoom.sdk;
public class MeetingService {}
