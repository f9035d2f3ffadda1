package com.mining.app.zxing.decoding;
public class CaptureActivityHandler {}
