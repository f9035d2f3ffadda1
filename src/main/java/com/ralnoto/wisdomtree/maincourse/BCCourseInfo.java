/*
 * A serializable set of public course fields, so that CourseTypeActivity can pass a whole course
 * to the next screen as one Intent extra.
 */
package com.ralnoto.wisdomtree.maincourse;

import java.io.Serializable;

public class BCCourseInfo implements Serializable {
 
	public Integer id;
	public String schoolAbbr;
	public String name;
	public String indexImage;
	public String brief;
	public Integer type;
    public String detailImage;
    public String targetScope;
    public Integer studentCount;
    public String url;

}
