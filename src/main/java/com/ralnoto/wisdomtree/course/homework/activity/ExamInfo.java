/*
 * Serializable per-exam record. type and pontType are boxed, so comparing them with an int literal
 * unboxes them and throws NullPointerException when they are absent.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;

public class ExamInfo implements Serializable{

	private static final long serialVersionUID = -2855360819636578578L;

	public Long examId;
	public String name;
	public int isObject;
	public String explain;
	public String totalScore;
	public Long limitTime;
	public Integer type;
	public Integer pontType;
}
