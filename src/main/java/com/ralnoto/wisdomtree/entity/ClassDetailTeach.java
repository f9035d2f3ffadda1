/*
 * Room, day and time strings start empty, with an int type set to 0, for one teaching slot.
 */
package com.ralnoto.wisdomtree.entity;

public class ClassDetailTeach {

	public String classRoom="";
	public String day = "";
	public String teachTime="";
	public int type = 0;
}
