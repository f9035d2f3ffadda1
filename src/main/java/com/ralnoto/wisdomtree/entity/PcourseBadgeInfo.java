/*
 * Serializable badge record that links a course id and name to a badge id, badge URL and creation
 * time; every field starts as an empty string.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class PcourseBadgeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String courseId = "";
	public String courseName = "";
	public String badgeId = "";
	public String badgeUrl = "";
	public String createTime = "";
}
