package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String topic;
	public ArrayList<Integer> answersIdList;
	public int answersCount;// 回答数量
	public int approveCount;// 赞成数量
	public int opposeCount;// 反对数量
	public String createTimeStr;// 创建时间
	public String isSelected;// 是否点过赞反对 1:是 0：否
	/**
	 * 0 (oppose) is also the int default, so read this only when isSelected is "1".
	 */
	public int approveAndOppose;// 是否点过赞反对 0：反对 1：赞

	public User userAskedBy;

	/**
	 * Non-static, so instances need an enclosing QueInfo.
	 */
	public class User implements Serializable {
		private static final long serialVersionUID = 1L;
		public String spaceUserId;
		public String headPic;
		public String name;
	}
	
	/** 老师回答了吗？ true 是  false 不是 */
	public Boolean teacherAnswer = false;
}
