/*
 * Holds five public string constants for chat: two item ids, the voice and video call message
 * attribute names, and an account-removed value.
 */
package com.ralnoto.wisdomtree.chat;

public class Constant {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	//账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	

}
