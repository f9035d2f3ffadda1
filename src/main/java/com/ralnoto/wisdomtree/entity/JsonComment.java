/*
 * Models a comment list response: rt holds CommentDto entries, and each entry pairs a Comment's
 * text and time with the commenter's name and photo.
 */
package com.ralnoto.wisdomtree.entity;

import java.util.ArrayList;

/**
 * 评论列表信息
 */
public class JsonComment {
	public Rt rt;

	public class Rt {
		public ArrayList<CommentDto> commentDtos;
	}

	public class CommentDto{
		public Comment comment;
		public String commentRealName;
		public String photoUrl;
	}
	
	public class Comment {
		public String createTimeStr;
		public String comment;
	}
}
