/*
 * Defines the broadcast action names the app uses, with static helpers that register a receiver
 * for an action or send that action. Each send helper sets the app's own package on the Intent, so
 * only this app's components receive it. Public constants are used as the action string exactly as
 * written. Private ones are appended to context.getPackageName() in both the send and the register
 * helper, so a sender and its receiver only match when both go through this prefixing. Receivers
 * registered here stay registered until the caller unregisters them with the same Context.
 */
package com.ralnoto.wisdomtree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 发送广播的Action
 */
public class Action {
	
	/**
	 * These public actions carry no package prefix, so code elsewhere can build an IntentFilter
	 * from the constant directly.
	 */
	public static final String LOGIN_STATUS_CHANGE = "login_status_change"; // 登录状态发生改变
	public static final String OUT_LOGIN_SUCCESS = "OUT_LOGIN_SUCCESS"; // 退出登录成功
	public static final String COURSE_LIST_REFRESH_SUCCESS_ACTION = "COURSE_LIST_REFRESH_SUCCESS_ACTION"; // 完成刷新课程信息的动作
	public static final String COURSE_ADD_SUCCESS_ACTION = "COURSE_ADD_SUCCESS_ACTION"; // 本地课程添加成功的动作
	public static final String STUDENT_AUTHENTICATE_SUCCESS = "STUDENT_AUTHENTICATE_SUCCESS"; // 学生认证成功的动作

	/**
	 * These are suffixes only: the real action is getPackageName() followed directly by the
	 * suffix, with no separator, e.g. package "pkg" gives "pkgtree_down_dot".
	 */
	private static final String TREE_DOWN_SEND = "tree_down_dot"; // 给树更新点点Action
	private static final String NONE_CHECK_COURSE = "none_check_course"; // 发送给树，显示待办课程
	private static final String UPDATE_USER_INFO = "update_user_info"; // 更新用户信息
	private static final String CHANGE_MY_UI = "change_my_ui"; // 改变我的UI，根据登录情况
	private static final String HX_LOGIN_SUCCESS = "hx_login_success"; // 环信登录成功

	// 设置监听登录状态改变的广播接收器
	public static void setLoginStatusChangeReceiver(Context context,
			BroadcastReceiver loginStatusChangeReceiver) {
		// The receiver gets every LOGIN_STATUS_CHANGE broadcast until it is unregistered, so an
		// Activity that calls this must unregister it before it is destroyed.
		context.registerReceiver(loginStatusChangeReceiver, new IntentFilter(LOGIN_STATUS_CHANGE));
	}

	// 发送登录状态改变的广播
	public static void sendLoginStatusChangeBroadcast(Context context) {
		// setPackage limits delivery to receivers inside this app, including those registered
		// through the set helpers here.
		context.sendBroadcast(new Intent(LOGIN_STATUS_CHANGE).setPackage(context.getPackageName()));
	}

	// 设置退出登录的广播接收器
	public static void setOutLoginReceiver(Context context,
			BroadcastReceiver outLoginReceiver) {
		context.registerReceiver(outLoginReceiver, new IntentFilter(OUT_LOGIN_SUCCESS));
	}

	// 发送退出登录的广播
	public static void sendOutLoginBroadcast(Context context) {
		context.sendBroadcast(new Intent(OUT_LOGIN_SUCCESS).setPackage(context.getPackageName()));
	}

	// 设置完成刷新课程信息的动作接收器
	public static void setOnCourseRefreshSuccessReceiver(Context context,
			BroadcastReceiver mCourseRefreshSuccessReceiver) {
		// The filter matches the unprefixed COURSE_LIST_REFRESH_SUCCESS_ACTION string, so a sender
		// must use that constant as it stands.
		context.registerReceiver(mCourseRefreshSuccessReceiver, new IntentFilter(COURSE_LIST_REFRESH_SUCCESS_ACTION));
	}

	// 设置添加课程成功的广播接收器
	public static void setOnCourseAddSuccess(Context context,
			BroadcastReceiver mCourseAddSuccessReceiver) {
		context.registerReceiver(mCourseAddSuccessReceiver, new IntentFilter(COURSE_ADD_SUCCESS_ACTION));
	}

	// 发送完成添加课程的广播
	public static void sendCourseAddSuccessBroadcast(Context context) {
		context.sendBroadcast(new Intent(COURSE_ADD_SUCCESS_ACTION).setPackage(context.getPackageName()));
	}
	
	// 发送学生认证成功的广播
	public static void sendAuthenticateSuccess(Context context) {
		// A receiver for this action filters on the public STUDENT_AUTHENTICATE_SUCCESS constant,
		// which has no package prefix.
		context.sendBroadcast(new Intent(STUDENT_AUTHENTICATE_SUCCESS).setPackage(context.getPackageName()));
	}

	// 给树点点的Action
	public static void sendTreeDownUpdataBroadcast(Context context) {
		// Builds the action the same way as setTreeDownUpdataReciver, so this broadcast and that
		// filter line up.
		context.sendBroadcast(new Intent(context.getPackageName()+TREE_DOWN_SEND).setPackage(context.getPackageName()));
	}

	/**
	 * Registers for the package-prefixed tree action that sendTreeDownUpdataBroadcast sends.
	 */
	public static void setTreeDownUpdataReciver(Context context,
			BroadcastReceiver mTreeReceiver) {
		context.registerReceiver(mTreeReceiver, new IntentFilter(context.getPackageName()+TREE_DOWN_SEND));
	}

	// 发送给树，显示待办课程的广播
	public static void sendNoneCheckCourseBroadcast(Context mContext) {
		// The prefixed action matches only filters built by setNoneCheckCourseReciver, or any
		// filter that uses the same concatenation.
		mContext.sendBroadcast(new Intent(mContext.getPackageName()+NONE_CHECK_COURSE).setPackage(mContext.getPackageName()));
	}
	
	// 设置显示待办课程的广播接受者
	public static void setNoneCheckCourseReciver(Context mContext,
			BroadcastReceiver courseReciver) {
		mContext.registerReceiver(courseReciver, new IntentFilter(mContext.getPackageName()+NONE_CHECK_COURSE));
	}

	// 更新用户信息的广播
	public static void updateUserInfoBroadcast(Context mContext) {
		mContext.sendBroadcast(new Intent(mContext.getPackageName()+UPDATE_USER_INFO).setPackage(mContext.getPackageName()));
	}

	// 更新用户信息的广播接收者
	public static void updateUserInfoReciver(Context mContext,
			BroadcastReceiver updateUserInfoReciver) {
		mContext.registerReceiver(updateUserInfoReciver, new IntentFilter(mContext.getPackageName()+UPDATE_USER_INFO));
	}

	// 发送更新我的界面的广播
	public static void changeMyUiBroadcast(Context mContext) {
		mContext.sendBroadcast(new Intent(mContext.getPackageName()+CHANGE_MY_UI).setPackage(mContext.getPackageName()));
	}

	// 设置更新我的界面的广播接收者
	public static void changeMyUiReciver(Context mContext,
			BroadcastReceiver changeMyUiReceiver) {
		mContext.registerReceiver(changeMyUiReceiver, new IntentFilter(mContext.getPackageName()+CHANGE_MY_UI));
	}

	// 发送环信登录成功的广播
	public static void sendHxLoginSuccess(Context mContext) {
		// HX_LOGIN_SUCCESS is private, so a receiver must build its filter as getPackageName() +
		// "hx_login_success" to match this broadcast.
		mContext.sendBroadcast(new Intent(mContext.getPackageName()+HX_LOGIN_SUCCESS).setPackage(mContext.getPackageName()));
	}

}
