/*
 * Holds a course's ids, names, recruit fields and start and end times, all as strings.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class NoCourse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String courseId, courseName, recruitId, recruitStatus, recruitType,
			recruitFor, recruitName, courseStartTime, courseEndTime;

}
