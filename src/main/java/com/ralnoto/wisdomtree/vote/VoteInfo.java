/*
 * Vote record that Gson fills from the vote-list reply and that is passed between screens as the
 * Serializable "VoteInfo" extra. status, isVote and roleflag are string codes compared by the list
 * screen and its adapter. The nested Time splits a date into string fields plus a long time value.
 */
package com.ralnoto.wisdomtree.vote;

import java.io.Serializable;

public class VoteInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String recruitName;
	public String className;
	public String recruitId;
	public String voteName;
	public String startTimeStr;
	public String createTimeStr;
	public String status;//未开始、进行中、已结束
	public String isVote;//是否已投票
	public String isMultiple;//单双选
	public String id;
	public String userId;
	public String classSize;
	public String roleflag;//角色标记
	
	public int optionNumber;//选项个数
	public int maxOption;//投多少个
	public Time createTime;
	public Time endTime;
	public Time startTime;
	public class Time implements Serializable{
		private static final long serialVersionUID = 1L;
		public String minutes;
		public String seconds;
		public String timezoneOffset;
		public String hours;
		public String month;
		public String year;
		public String date;
		public String day;
		public long time;
	}
}
