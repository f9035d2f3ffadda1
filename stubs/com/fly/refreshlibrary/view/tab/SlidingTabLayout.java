package com.fly.refreshlibrary.view.tab;
public class SlidingTabLayout {}
