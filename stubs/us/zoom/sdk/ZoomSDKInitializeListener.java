package us.zoom.sdk;
public interface ZoomSDKInitializeListener {}
