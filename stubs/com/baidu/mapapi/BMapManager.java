package com.baidu.mapapi;
public class BMapManager {}
