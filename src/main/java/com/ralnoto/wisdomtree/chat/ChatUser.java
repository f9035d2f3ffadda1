/*
 * Chat contact with extra profile fields; equality and hashing go by username alone, so two
 * instances with the same username count as one.
 */
package com.ralnoto.wisdomtree.chat;

import com.easemob.chat.EMContact;

public class ChatUser extends EMContact {

	public String userId; // 用户Id
	public int status; // 用户状态
	public String headPicUrl; // 头像地址

	public int type; //会话類型 1 单聊 2 群聊
	/** 班级ID */
	public String classid;
	
	@Override
	public int hashCode() {
		// Both this and equals call methods on getUsername(), so a username must be set first.
		return 17 * getUsername().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof ChatUser ? getUsername().equals(((ChatUser) o).getUsername()) : false;
	}

	@Override
	public String toString() {
		return nick == null ? username : nick;
	}

}
