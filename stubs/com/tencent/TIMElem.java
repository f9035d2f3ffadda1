package com.tencent;
public class TIMElem {}
