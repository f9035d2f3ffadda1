/*
 * Response wrapper with status and msg strings and rt, a list of MainCourseJson.CourseDet entries.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HotCourseJson implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<MainCourseJson.CourseDet> rt;// 根据type值判断是否插播
	public String status;
	public String msg;
}
