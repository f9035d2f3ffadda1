package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业
 */
public class HomeworkResult implements Serializable {

	/**
	 * Serializable list of exam entries together with a count.
	 */
	private static final long serialVersionUID = 1L;

	public ArrayList<ExamInfo> examList;

	public String examCount;

	/**
	 * This is a non-static inner class, so each entry holds a reference to its enclosing
	 * HomeworkResult, and serializing an entry also serializes that outer object. Every field is
	 * kept as a String, so numeric fields must be parsed by the reader.
	 */
	public class ExamInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String examType;
		public String name;
		public String beginTime;
		public String courseType;
		public String courseName;
		public String endTime;
		public String exam;
		public String isRecruit;
		public String courseId;
		public String remainingTime;
		public String explain;
		public String count;
		public String examId;
		public String score;
		public String recruitId;
		public String parentId;
		public String make;
		public String limitTime;
		public String nowTime;
		public String state;
		public String type;
		public String achieve;
		public String lateScore;
		public String lateState;
		public String lateSetting;

	}

}
