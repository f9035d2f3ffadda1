package com.fly.refreshlibrary.view.scrollview;
public class BounceGridView {}
