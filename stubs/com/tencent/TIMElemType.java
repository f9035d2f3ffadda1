package com.tencent;
public class TIMElemType {}
