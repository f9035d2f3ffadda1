/*
 * Holds the server base URLs as mutable static strings that other classes read directly. initURL
 * chooses one of four environments by overwriting some of those URLs, and leaves any field a case
 * does not assign at its previous value. After that, the system properties wisdomtree.server and
 * wisdomtree.mqtt can override every server URL and the broker. Because callers such as
 * BBsReportActivity build request URLs when they are constructed, initURL has to run before they
 * are created, or they keep the defaults.
 */
package com.ralnoto.wisdomtree.network;

public class IP {

	// 环境类型
	public static final int PREPARE = 1;// 预生产环境
	/**
	 * These type codes are the only values initURL acts on. Any other value leaves all the URLs
	 * unchanged.
	 */
	public static final int INSIDE = 2;// 内部测试
	public static final int APPLINE = 3;// 线上环境
	public static final int APPSINGLE = 4;// 独立环境

	// 用户服务接口 user
	public static String USER = "http://user.portal.example";
	// 用户资料服务器接口 online
	public static String ONLINE = "http://online.portal.example";
	public static String MYUNI = "http://myuni.portal.example";
	public static String BARRAGE="http://barrage.base1.portal.example";
	// 图片服务器接口
	public static String BASE_IMG = "http://image.portal.example/";
	// 和声接口
	public static String HXAPP = "https://appstudentapi.portal.example";
	public static String HXAPP_LOGIN = "https://appstudentapi.portal.example";
	
	public static String APPSTUDENT = "https://appstudent.portal.example";

	public static String CLUB ="http://club.portal.example";
	public static String ADMIN = "http://admin.portal.example";
	public static String APP = "http://app.portal.example";
	public static String BASE1 = "http://base1.portal.example";
	public static String EXAM = "http://exam.portal.example";
	public static String HOME = "http://home.portal.example";
	public static String LIVE = "http://live.portal.example";
	public static String OTHER = "http://other.portal.example";
	public static String HEARTBEAT = "http://heartbeat.example", MONITOR = "http://monitor.example";
	public static String MQTT_HOST = "tcp://mqtt.portal.example:1883";
	public static String MQTT_USER_NAME = "YOUR_MQTT_USER_NAME";
	public static String MQTT_PASSWORD = "YOUR_MQTT_PASSWORD";
	/**
	 * The switch only touches USER, ONLINE, MYUNI, BARRAGE, HXAPP, HXAPP_LOGIN, APPSTUDENT, CLUB
	 * and, in two cases, BASE_IMG. ADMIN, APP, BASE1, EXAM, HOME, LIVE, OTHER, HEARTBEAT, MONITOR
	 * and the MQTT fields change only through the properties below.
	 */
	public static void initURL(int type) {
		switch (type) {
		case PREPARE:
			USER = "http://203.0.113.1";
			ONLINE = "http://203.0.113.2";
			MYUNI = "http://203.0.113.3";
			BARRAGE="http://203.0.113.4";
			// 和声
			HXAPP = "http://203.0.113.5";
			HXAPP_LOGIN = "http://203.0.113.6";
			APPSTUDENT="http://203.0.113.5";
			CLUB ="http://203.0.113.7";
			break;
		case INSIDE:
			USER = "http://192.168.9.222:9080";
			ONLINE = "http://192.168.9.234";
			MYUNI = "http://192.168.9.204:9000";
			BARRAGE="http://192.168.9.211";
			// 和声
			HXAPP = "http://192.168.9.130";
			HXAPP_LOGIN = "http://192.168.9.130";
			APPSTUDENT = "http://192.168.9.140:9090";
			CLUB ="http://192.168.9.250";

			break;
		case APPLINE:
			USER = "http://user.app.portal.example";
			ONLINE = "https://online.portal.example";
			MYUNI = "http://myuni.app.portal.example";
			BARRAGE="http://barrage.base1.portal.example";
			BASE_IMG = "http://image.portal.example/";
			// 和声
			APPSTUDENT = "https://appstudent.portal.example";
			HXAPP = "https://appstudent.portal.example";
			HXAPP_LOGIN = "https://appstudentapi.portal.example";
			CLUB ="http://club.portal.example";
			break;
		// CLUB is not assigned in this case, so it keeps whatever value it had before the call.
		case APPSINGLE:
			USER = "http://user.app.portal.example";
			 ONLINE = "http://203.0.113.8";
			MYUNI = "http://myuni.app.portal.example";
			BARRAGE="http://barrage.base1.portal.example";
			BASE_IMG = "http://image.portal.example/";
			// 和声
			HXAPP = "http://203.0.113.9";
			HXAPP_LOGIN = "https://appstudentapi.portal.example";
			APPSTUDENT = "http://203.0.113.9";
			break;

		default:
			break;
		}
		// The setting "wisdomtree.server" (a base URL) points every server at one host.
		String server = System.getProperty("wisdomtree.server");
		// The property is applied after the switch, so it takes precedence over any environment
		// type that was passed.
		if (server != null) {
			USER = ONLINE = MYUNI = BARRAGE = HXAPP = HXAPP_LOGIN = APPSTUDENT = CLUB = server;
			ADMIN = APP = BASE1 = EXAM = HOME = LIVE = OTHER = HEARTBEAT = MONITOR = server;
			BASE_IMG = server + "/";
		}
		// The setting "wisdomtree.mqtt" (tcp://host:port) points the message broker, with its user and password settings.
		String mqtt = System.getProperty("wisdomtree.mqtt");
		if (mqtt != null) {
			MQTT_HOST = mqtt;
			// The user and password properties are read only when wisdomtree.mqtt is set. When a
			// property is absent, the current value is kept.
			MQTT_USER_NAME = System.getProperty("wisdomtree.mqtt.user", MQTT_USER_NAME);
			MQTT_PASSWORD = System.getProperty("wisdomtree.mqtt.password", MQTT_PASSWORD);
		}
	}

}
