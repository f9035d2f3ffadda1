/*
 * Serializable holder of a recruit's name, type, id, start and end times, and a checked flag.
 */
package com.ralnoto.wisdomtree.signin;

import java.io.Serializable;

public class RecruitInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String type;
	public String id;
	public String startTime;
	public String endTime;
	public boolean isChecked;
	
}
