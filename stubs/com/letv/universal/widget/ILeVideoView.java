package com.letv.universal.widget;
public interface ILeVideoView {}
