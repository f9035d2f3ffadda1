/*
 * Serializable forum post data: post text, counters, flags and author, with attachments held as a
 * list of DTO items. Two author fields, user and userDtoApp, share the nested User type.
 */
package com.ralnoto.wisdomtree.course.forum;

import com.ralnoto.wisdomtree.course.note.activity.DTO;

import java.io.Serializable;
import java.util.ArrayList;

public class BBSComment implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * User is a non-static inner class, so each instance holds a reference to its enclosing
	 * BBSComment, and Java serialization writes that enclosing object out along with it.
	 */
	public class User implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		public int subscribe;
		public int isauth;
		public String source;
		public String sex;
		public String randomNum;
		public String realName;
		public String password;
		public String phoneNumber;
		public String openId;
		public String nickName;
		public String msn;
		public String qq;
		public String introduction;
		public String isDeleted;
		public String idCardsNumber;
		public int hometownId;
		public int locationId;
		public String headPicUrl;
		public String smallPicUrl;
		public int bingType;
		public String companyName;
		public String EMail;
		public int companyNameAuthority;
		public int phoneNumberAuthorityType;
		public int EMailAuthorityType;
		public int EMailValidator;
	}
	public int score;
	public String stuSchoolName;//在班级名称赋值
	public String stuClassName;//在正在听课名称赋值
	public long createTimeLong;
	public User user;
	public int isRefined;

	public int id;
	public String title;
	public String content;
	public User userDtoApp;
	public ArrayList<DTO> bbsDataApps;
	public int browseCount;
	public int praiseCount;
	public int replayCount;
	public String createTime;
	public int praiseState;
	public int isTeacher;
	public int postId;
	public int isShare;
	public int bbsClassId;
	public int isTop;
	public int isdeleted;
}
