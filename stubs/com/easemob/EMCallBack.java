package com.easemob;
public interface EMCallBack {}
