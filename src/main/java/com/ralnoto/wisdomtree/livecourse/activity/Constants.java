/*
 * Zoom SDK settings shared as interface constants. HuDongActivity implements this interface,
 * passes the domain, key and secret to SDK initialization, and passes the user id and token when
 * starting a meeting.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

public interface Constants {

	// 关于功能使用：
	// WEB_DOMAIN、APP_KEY和APP_SECRET三项为初始化SDK使用


	/**
	 * ZOOM云服务的域名
	 */
	public static final String WEB_DOMAIN = "www.zoomus.cn";

	/**
	 * SDK标识，即APPKey
	 */
	public static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * SDK密钥，即APPSecret
	 */
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * ZOOM的USER_ID
	 */
	public static final String USER_ID = "YOUR_USER_ID";

	/**
	 * ZOOM的token（使用开始会议需要）
	 */
	public static final String ZOOM_TOKEN = "YOUR_ZOOM_TOKEN";

}
