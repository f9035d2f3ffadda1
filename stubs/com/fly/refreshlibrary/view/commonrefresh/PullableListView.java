package com.fly.refreshlibrary.view.commonrefresh;
public class PullableListView {}
