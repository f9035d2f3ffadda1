package com.easemob.chat;
public class EMContact {}
