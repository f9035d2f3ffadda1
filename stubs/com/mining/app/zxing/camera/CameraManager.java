package com.mining.app.zxing.camera;
public class CameraManager {}
