/*
 * Serializable notice with author, course and content fields, an imgs string array, and comments,
 * whose list holds the individual CList entries. The list field has the same name as its element
 * type CList.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TeachNoticeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public class Comment implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<CList> CList;
	}
	public String recruitId;
	public String title;
	public String days;
	public String courseName;
	public String photoUrl;
	public String realName;
	public String userId;
	public String id;//寄语编号
	public String userType;
	public String content;
	public String text;
	public int commentCount;
	public String[] imgs;
	public Comment comments;
}
