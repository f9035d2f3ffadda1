package us.zoom.sdk;
public class ZoomSDK {}
