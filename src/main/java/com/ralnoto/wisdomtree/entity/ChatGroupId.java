/*
 * Serializable holder that pairs a chat group's string id with its class name, int classId and int
 * member count.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class ChatGroupId implements Serializable {

	private static final long serialVersionUID = 1L;
	public String groupId;// 群id
	public String className;// 群名
	public int classId;
	public int count;// 人数
}
