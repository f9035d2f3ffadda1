/*
 * Names the broadcast actions the app uses and wraps registerReceiver and sendBroadcast for them,
 * so the sending and receiving sides share one action string. Login status, course list refresh
 * and class addition each get a register and a send helper. The MQTT helpers are not a pair: one
 * sends on "MQTT_RECE" while the other listens on "MQTT_SEND". No helper here unregisters, so
 * callers must unregister each receiver on the same Context.
 */
package com.ralnoto.wisdomtree.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Action {
	public static final String LOGIN_STATUS_CHANGE = "login_status_change";
	
	// 注册 登录状态改变广播
	public static void setLoginStatusChangeReceiver(Context mContext, BroadcastReceiver mLoginStatusChangeReceiver) {
		// The receiver gets every broadcast with this action, including ones sent by
		// sendLoginStatusChangeBroadcast from any context.
		mContext.registerReceiver(mLoginStatusChangeReceiver, new IntentFilter(LOGIN_STATUS_CHANGE));
	}
	// 发送 登录状态改变广播
	public static void sendLoginStatusChangeBroadcast(Context mContext) {
		mContext.sendBroadcast(new Intent(LOGIN_STATUS_CHANGE));
	}
	
	/** 课程数据 改变 action **/ 
	public static final String COURSE_LIST_REFRESH_SUCCESS_ACTION = "COURSE_LIST_REFRESH_SUCCESS_ACTION";
	
	// 注册 课程数据改变广播
	public static void setOnCourseRefreshSuccessReceiver(Context mContext, BroadcastReceiver mCourseRefreshSuccessActionReceive) {
		mContext.registerReceiver(mCourseRefreshSuccessActionReceive, new IntentFilter(COURSE_LIST_REFRESH_SUCCESS_ACTION));
	}
	// 发送 课程数据改变广播
	public static void sendCourseRefreshSuccessBroadcast(Context mContext) {
		mContext.sendBroadcast(new Intent(COURSE_LIST_REFRESH_SUCCESS_ACTION));
	}

	// 发送 订阅或解除订阅广播
	public static void changeSubscribeBroadcast(Context mContext, String[] topics, int type) {
		Intent intent = new Intent("MQTT_RECE");
		// ORDER_CODE is always 2 here; topics and type are passed on unchanged as the TOPICS and
		// TYPE extras.
		intent.putExtra("ORDER_CODE", 2);
		intent.putExtra("TOPICS", topics);
		intent.putExtra("TYPE", type);
		mContext.sendBroadcast(intent);
	}
	
	// 注册 mqtt 消息广播
	public static void setOnMqttMessageReceiver(Context mContext, BroadcastReceiver mqttMessageReceiver) {
		// Listens on a different action from the one changeSubscribeBroadcast sends.
		mContext.registerReceiver(mqttMessageReceiver, new IntentFilter("MQTT_SEND"));
	}
	
	/* 新增班级 */
	public static final String COURSE_ADD_SUCCESS_ACTION = "COURSE_ADD_SUCCESS_ACTION";
	// 注册 新增班级广播
	public static void setOnCourseAddSuccess(Context c, BroadcastReceiver onCourseAddSuccess) {
		c.registerReceiver(onCourseAddSuccess, new IntentFilter(COURSE_ADD_SUCCESS_ACTION));
	}
	// 发送 新增班级广播
	public static void sendCourseAddSuccessBroadcast(Context mContext) {
		mContext.sendBroadcast(new Intent(COURSE_ADD_SUCCESS_ACTION));
	}
	


	
}
