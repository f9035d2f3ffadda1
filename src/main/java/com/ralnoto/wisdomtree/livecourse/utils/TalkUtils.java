/*
 * Serializable entry for one question or talk in a live course, holding the asker, the text and
 * status flags; the two flags start as "0" and teaRealName as an empty string rather than null.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import java.io.Serializable;

public class TalkUtils implements Serializable{
	private static final long serialVersionUID = 1L;
	public String userId;
	public String className;
	public String schoolName;
	public String realName;
	public String fullHeadPicPath;
	public String content;
	public String contentTmp;
	public String score;
	public String createTime;
	public String isShutupTmp="0";//0未被禁言   1被禁言
	public String isQuality="0";// 0 不是优秀 1是优秀问答
	public String teaRealName="";// 回复老师姓名
}
