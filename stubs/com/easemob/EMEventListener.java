package com.easemob;
public interface EMEventListener {}
