package com.lecloud.skin;
public interface PlayerStateCallback {}
