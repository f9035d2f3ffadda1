package com.letv.universal.iplay;
public interface OnPlayStateListener {}
