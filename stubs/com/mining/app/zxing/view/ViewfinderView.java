package com.mining.app.zxing.view;
public class ViewfinderView {}
