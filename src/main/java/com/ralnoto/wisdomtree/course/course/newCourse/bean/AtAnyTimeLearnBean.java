/*
 * Card data for an at-any-time learning item; its String id hides the int id inherited from
 * Entity.
 */
package com.ralnoto.wisdomtree.course.course.newCourse.bean;

import com.ralnoto.wisdomtree.course.course.newCourse.base.Entity;

public class AtAnyTimeLearnBean extends Entity{
	
	/**时间*/
	public String time;
	
	/**主题*/
	public String content;
	
	public String imageUrl;
	
	public String id;
	
}
