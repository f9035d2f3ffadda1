package com.baidu.mapapi.model;
public class LatLng {}
