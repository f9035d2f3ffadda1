/*
 * Mirrors a comment-list response: status and msg strings, and rt holding a countRecord and a list
 * of CommentDtos. Each CommentDtos carries the commenter's display data, a listC of ListC entries
 * and the Comment behind it, whose CreateTime splits a timestamp into integer parts. Every nested
 * class is a non-static inner class, and none of them implements Serializable, unlike the outer
 * type.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseCommentInfo implements Serializable  {

	private static final long serialVersionUID = 1L;

	public class ListC{
		public String unknown;
		
	}
	public class Comment{
		public class CreateTime{
			/**
			 * Boxed Integers stay null when a part is absent, and unboxing one of them then throws
			 * NullPointerException.
			 */
			public Integer date;
			public Integer year;
			public Integer day;
			public Integer hours;
			public Integer minutes;
			public Integer month;
			public Integer nanos;
			public Integer time;
			public Integer timezoneOffset;
			public Integer seconds;
		}
		public Integer commentUserId;
		public String postsType;
		public Integer id;
		public Integer optCounter;
		public Integer isDeleted;
		public Integer postsUserId;
		public Integer updateTime;
		public Integer postsId;
		public CreateTime createTime;
		public String createTimeStr;
		public String comment;
		public String commentType;
		public String dateDiff;
		public Integer targetUserId;
	}
	public class Rt{
		public class CommentDtos{
			public Integer cacheExpiry;
			public String errorCode;
			public String errorMessage;
			public String commentRealName;
			public String photoUrl;
			public Integer id;
			public Integer dayInterval;
			public Integer optCounter;
			public Integer userId;
			public String diffDateTime;
			/**
			 * mine is a primitive boolean, so it reads false when not set.
			 */
			public boolean mine;
			public String schoolName;
			public ArrayList<ListC> listC;
			public Comment comment;
			
		}
		public ArrayList<CommentDtos> commentDtos;
		public Integer countRecord;
		
	}
	public String status;
	public String msg;
	public Rt rt ;
}
