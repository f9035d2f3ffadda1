package com.ralnoto.wisdomtree.study;

import java.io.Serializable;

public class CourseEntity implements Serializable{

	/**
	 * The fixed serialVersionUID lets serialized instances still deserialize after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String courseId;
	
	public int classId;
	
	public String examEndTime;
	
	public String examStartTime;
	
	public String schoolName;
	
	public String courseImg;
	
	public int courseState;
	
	public String recruitId;
	
	public String schoolId;
	
	/**
	 * The boxed Integer fields may be null, unlike the int fields.
	 */
	public Integer courseType;
	
	public String className;
	
	public String startTime;
	
	public String onlineProcess;
	
	public int turnType;
	
	public String endTime;
	
	public String planProgress;
	
	public String courseName;
	
	public double totalScore;
	
	public Integer isJumpChapter;
	
	public String isHasCert;
	
	public Integer linkCourseId;
}
