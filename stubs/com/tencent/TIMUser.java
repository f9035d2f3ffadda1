package com.tencent;
public class TIMUser {}
