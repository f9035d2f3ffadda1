package com.lecloud.skin.vod;
public class VODPlayCenter {}
