/*
 * Holds the board-list reply that NewBBSTalkPlateActivity parses with Gson: three optional fixed
 * groups, which are the course intro, the online service group and the teaching-teacher group,
 * plus the page of ordinary boards. Each fixed group and board carries an id, a name, a topic
 * count and a class id, which the activity copies into intents as strings. User describes a board
 * or group creator, and the activity compares its id with the logged-in user before offering a
 * delete.
 */
package com.ralnoto.wisdomtree.course.forum;

import java.io.Serializable;
import java.util.ArrayList;

public class Plate implements Serializable {

	private static final long serialVersionUID = 1L;

	public RecruitGroup recruitGroup;

	public OnlineServiceGroup onlineServiceGroup;

	public ChapterGroup chapterGroup;

	public String name;
	public String description;

	public ArrayList<BbsGroupDtoApp> bbsGroupDtoApps;

	public User userDtoApp;

	public class User implements Serializable {

		private static final long serialVersionUID = 1L;

		public String introduction;
		public String EMail;
		public String state;
		public String isDeleted;
		public String realName;
		public String sex;
		public String idCardsNumber;
		public String headPicUrl;
		public String qq;
		public String id;
		public String msn;
		public String smallPicUrl;
		public String username;
		public int hometownId;
		public String openId;
		public String nickName;
		public String phoneNumber;
		public int subscribe;
		public String password;
		public String randomNum;
		public int bingType;
		public int locationId;
		// 公司
		public String companyName;
		public int companyNameAuthority;
		public int EMailAuthorityType;
		public int EMailValidator;
		// 手机标签
		public int phoneNumberAuthorityType;
		public String source;

		public int isauth;
	}

	public class RecruitGroup implements Serializable {

		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		public String schoolName;
		public String description;
		public User userDtoApp;
		public int type;
		public int count;

		public int classId;
		public int refined;
		public long createTimeLong;
		public int schoolId;
		public String className;

	}

	public class OnlineServiceGroup implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A boxed Integer, unlike the int ids of the other groups, so it can be null; string
		 * concatenation then gives "null".
		 */
		public Integer id;
		public String name;
		public String schoolName;
		public String description;
		public User userDtoApp;
		public int type;
		public int count;

		public int classId;
		public int refined;
		public long createTimeLong;
		public int schoolId;
		public String className;
	}

	/**
	 * Each instance is one row after the fixed groups; the activity decrements count when a topic
	 * leaves it and treats user, or userDtoApp when user is null, as the creator.
	 */
	public class BbsGroupDtoApp implements Serializable {

		private static final long serialVersionUID = 1L;
		public int classId;
		public int refined;
		public long createTimeLong;
		public String description;
		public int id;
		public String name;
		public String schoolName;
		public int count;
		public int type;
		public User user;
		public User userDtoApp;
		public int schoolId;
		public String className;

	}

	public class ChapterGroup implements Serializable {

		private static final long serialVersionUID = 1L;

		public int id;
		public String name;
		public String schoolName;
		public String description;
		public User userDtoApp;
		public int type;
		public int count;
		public int classId;
		public int refined;
		public long createTimeLong;
		public int schoolId;
		public String className;

	}

}
