package com.easemob.chat;
public class EMChatManager {}
