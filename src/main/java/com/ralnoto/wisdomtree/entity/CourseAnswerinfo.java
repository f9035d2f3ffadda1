/*
 * Holds one answer, its author as a nested UserAnswered, vote counts, and the current user's vote
 * state coded 0, 1 or 2. approve is a boxed Boolean and may be null, unlike the primitive
 * teacherAnswer and accept.
 */
package com.ralnoto.wisdomtree.entity;

public class CourseAnswerinfo {

	/**
	 * A non-static inner class, so every instance keeps a reference to an enclosing
	 * CourseAnswerinfo.
	 */
	public class UserAnswered {
		public String accountName;
		public String headPic;
		public int id;
		public String name;
		public String email;
		public int spaceUserId;
	}
	public String answerContent;
	public String createTimeSth;
	public UserAnswered userAnswered;
	public int approveCount;
	public int opposeCount;
	// 0未点赞 1赞 2踩
	public int approveAndOppose;
	public int totalCount;
	public int commentCount;
	public String isSelected;
	public int id;

	public int questionId;
	public Boolean approve;
	public boolean teacherAnswer;

	public boolean accept;
}
