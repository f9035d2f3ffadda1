package com.easemob.chat;
public class EMChat {}
