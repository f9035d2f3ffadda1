/*
 * Serializable sign-in record: code, scene address and photos, recruit, task, course and class
 * ids, an int signId, and gpsJd and gpsWd kept as strings.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

/**
 * 签到
 */
public class SignInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String regCode;// 签到码
	// 学校
	public String sceneAddress;
	// 图片
	public String scenePhotos;
	// 招生id
	public String recruitId;
	public String taskId;
	public String courseId;// 课程数
	public String courseName;
	public int signId;
	public String classId;
	public String gpsJd;
	public String gpsWd;
}
