/*
 * Holds one recruit entry as strings: class, recruit and school ids, a code, the course name and
 * image, and run and exam times.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class RecruitList implements Serializable{

	private static final long serialVersionUID = 1L;
	public String classId;
	public String recruitId;
	public String code;
	public String courseName;
	public String courseImg;
	public String startRunTime;
	public String endRunTime;
	public String examStartTime;
	public String schoolId;
	public String schoolNameForStudent;

}
