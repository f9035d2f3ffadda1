/*
 * Serializable shared post with publisher, counts, text, and imgs stored as one String rather than
 * an array. commentDtos lists commenters, each with a photo, a name and a nested Comment.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These inner classes implement Serializable too; since they are non-static, serializing one
	 * also writes its enclosing ShareInfo.
	 */
	public class Comment implements Serializable {
		private static final long serialVersionUID = 1L;
		public String comment;
	}

	public class CommentDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public String photoUrl;
		public String commentRealName;
		public Comment comment;
	}

	public String publisherName;
	public int commentCount;
	public ArrayList<CommentDto> commentDtos;
	public int praiseCount;
	public String userImage;
	public String sourceName;
	public String  id ;
	public String  userId ;
	public String  sourceType ;
	public String  createTime ;
	public String  content;
	public String  imgs ;
	
	
	
}
