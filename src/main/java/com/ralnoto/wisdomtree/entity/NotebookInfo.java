package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class NotebookInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;// 笔记本ID
	public String name;// 笔记本名字
	public String userName;// 用户姓名
	public String userId;// 用户ID
	public String recruitId;// 行课ID
	public String courceName;// 课程名
	public String coverURL;// 笔记本封面图
	public String courseId;// 课程ID
	public String createTime;// 课程创建时间
	public int myNote;// 课程笔记数
	/**
	 * Only 1 and 2 are defined sources.
	 */
	public int source;// 课程来源（1：APP 2:PC_WEB）

	/**
	 * Only 0 (no) is documented, here and for isCollect.
	 */
	public int isShare;// 笔记本是否共享（0：否 ）
	public int collectCount;// 笔记本收藏量
	public int browseCount;// 笔记本浏览量
	public int isCollect;// 笔记本是否收藏（0：否）

}
