package us.zoom.sdk;
public interface MeetingServiceListener {}
