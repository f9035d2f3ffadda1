/*
 * Serializable set of text fields describing one stream and client for reporting; queueName starts
 * as "app", and every other field stays null until a caller sets it.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import java.io.Serializable;

public class ReportedData implements Serializable{
	private static final long serialVersionUID = 1L;
	public String queueName="app";// app
	public String clientType;// 2(教师) 1(学生) 
	public String clientId;
	public String clientIp;//手机ip地址
	public String streamUrl;
	public String streamName;// 直播间号
	public String messageMode;// 直播app类型
	public String livecourseId;// 直播课id
	public String streamType;// 必须为有个值
}
