package com.letv.universal.widget;
public class ReSurfaceView {}
