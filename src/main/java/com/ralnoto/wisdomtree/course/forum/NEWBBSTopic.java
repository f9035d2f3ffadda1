/*
 * Holds one forum topic, with public fields for its board, author, counters, flags and latest
 * reply, together with nested types for those parts. Everything implements Serializable, so a
 * topic can be passed whole through Java serialization (for example as an Intent extra). The
 * nested classes are non-static inner classes, so each instance is tied to an enclosing
 * NEWBBSTopic. Date-like values exist in two forms: as strings and longs on the topic and its
 * reply, and as field-by-field objects on User.
 */
package com.ralnoto.wisdomtree.course.forum;

import com.ralnoto.wisdomtree.course.note.activity.DTO;

import java.io.Serializable;
import java.util.ArrayList;

public class NEWBBSTopic implements Serializable{
	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * previously serialized topics fail to load.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public String title;
	public String content;
	public BBSGroup bbsGroup;
	public int praiseState;
	public int praiseCount;
	public String createTime;
	public String stuSchoolName;
	public String stuClassName;
	public int replayCount;
	public ArrayList<DTO> bbsDataApps;
	/**
	 * The topic has two author fields, user and userDtoApp, of the same type; the shown code does
	 * not say which one is filled.
	 */
	public User user;
	public String bbsClassId;
	public String recruitId;
	public LastReply lastReply;
	public int isCollection;
	public int score;
	public int isShare;
	public int isTop;
	public int isRefined;//是否精华帖  1 是 0不是
	public long createTimeLong;
	public int browseCount;
	public User userDtoApp;
	public int isdeleted;
	public int isTeacher;
	/**
	 * Because this is an inner class, creating it outside a NEWBBSTopic needs an outer instance,
	 * and serializing it also writes the enclosing topic.
	 */
	public class LastReply implements Serializable{
		private static final long serialVersionUID = 1L;
		public int id;
		public int praise;
		public String content;
		public int praiseState;
		public int praiseCount;
		public String createTime;
		public String stuSchoolName;
		public String stuClassName;
		public int replyCount;
		public User user;
		public int browseCount;
		public int isRefined;
		public long createTimeLong;
	}
	public class BBSGroup implements Serializable{
		public String name;
		/**
		 * The board id is a String here, while the topic's own id is an int.
		 */
		public String id;
		public int type;
		private static final long serialVersionUID = 1L;
	}
	public class User implements Serializable{
		private static final long serialVersionUID = 1L;
		public int isauth;
		public String headPicUrl;
		public String EMailValidator;
		public String sex;
		public Birthday birthday;
		public String idCardsNumber;
		public String locationId;
		public String introduction;
		public String smallPicUrl;
		public String password;
		public String openId;
		public int bingType;
		public String id;
		public String username;
		public String EMail;
		public String phoneNumber;
		public String qq;
		public CreateTime createTime;
		public String nickName;
		public String msn;
		public String source;
		public String realName;
		public int hometownId;
		public String isDeleted;
		public int subscribe;
		public String companyName;
		public int companyNameAuthority;
		public int phoneNumberAuthorityType;
		public String state;
		public int EMailAuthorityType;
		public String randomNum;
		public UpdateTime updateTime;
	}
	/**
	 * Birthday, CreateTime and UpdateTime share the same field set, which matches the bean
	 * properties of java.util.Date (year, month, date, day, hours, minutes, seconds, time,
	 * timezoneOffset).
	 */
	public class Birthday implements Serializable{
		private static final long serialVersionUID = 1L;
		public int hours;
		public int seconds;
		public int month;
		public int timezoneOffset;
		public int year;
		public int date;
		public long time;
		public int minutes;
		public int day;
	}
	public class CreateTime implements Serializable{
		private static final long serialVersionUID = 1L;
		public int hours;
		public int seconds;
		public int month;
		public int timezoneOffset;
		public int year;
		public int date;
		public long time;
		public int minutes;
		public int day;
	}
	public class UpdateTime implements Serializable{
		private static final long serialVersionUID = 1L;
		public int hours;
		public int seconds;
		public int month;
		public int timezoneOffset;
		public int year;
		public int date;
		public long time;
		public int minutes;
		public int day;
	}

}
