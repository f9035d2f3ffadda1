package com.tencent;
public interface TIMCallBack {}
