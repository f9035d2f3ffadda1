/*
 * Plain Serializable holder for one vote task's details, stored as public strings with no logic.
 * The fixed serialVersionUID keeps instances readable after recompiling with the same fields.
 */
package com.ralnoto.wisdomtree.vote;

import java.io.Serializable;

public class VoteMess implements Serializable {
	private static final long serialVersionUID = 1L;
	public String recruitId;
	public String systemTime;
	public String startTime;
	public String endTime;
	public String isVote;
	public String teemClassId;
	public String className;
	public String classSize;
	public String userid;
	public String stuOrTea;
	public String taskName;
	public String teachSurveyid;
	public String taskType;
	public String taskId;
	public String type;
	public String name;
}
