package com.tencent;
public class TIMMessage {}
