package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class CalendarInfo implements Serializable {

	/**
	 * 日程
	 */
	private static final long serialVersionUID = -8118591524200556950L;
	public String id;
	public String calendarDate;
	public String content;
	public int isTimeLimit;//是否限时 1：限时 0 ：不限时
	public int repeatType;//:重复类型（1：每天 2：每周 3：每月 4：每年）
	/**
	 * taskType is a String, so compare it against "0" to "3", not ints.
	 */
	public String taskType;// 0：任务1：待办2：作业3：纪念日
	public int isImportant;//是否重要：0：否 1：是	
}
