package com.easemob.chat;
public class EMContactManager {}
