package com.tencent;
public class TIMGroupManager {}
