/*
 * Runs once a day, while a user id is set, a background check that requests the user's info by
 * account and handles the reply on the main thread. When the handler receives what -2, it wipes
 * the local login state and relaunches the app. onCreate starts a loop on a pool thread that
 * sleeps one period between passes. The loop and handleMessage share the "check_time" preferences:
 * the loop writes the first time stamp, and handleMessage commits checkStartTime on success.
 * onDestroy stops the loop and clears that file.
 */
package com.ralnoto.wisdomtree.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.chat.HXChatHelper;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

public class CheckAccountService extends Service implements Handler.Callback {

	private String userInfoUrl = IP.USER + "/openapi/userinfo.do";
	private Handler handler;
	private final String FILE_NAME = "check_time";
	private final String KEY = "last_check_time";
	/**
	 * 1000*60*60*24 = 86,400,000 ms, one day; it fits in an int and serves as both the sleep
	 * length and the due threshold.
	 */
	private final int CHECK_PERIOD = 1000 * 60 * 60 * 24;
	private SharedPreferences share;
	/**
	 * Volatile because it is written on the main thread in onCreate/onDestroy and read by the pool
	 * thread's loop.
	 */
	private volatile boolean isCheck = false;
	/**
	 * Recorded by run so onDestroy can interrupt the thread while it sleeps.
	 */
	private volatile Thread checkThread;
	private volatile long checkStartTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isCheck = true;
		handler = new Handler(this);
		share = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		ThreadPoolUtils.execute(new MyRunnable());
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing launcher instance,
	 * so the user lands back at the entry screen.
	 */
	private void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void doLogin() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("account", AbleApplication.config.getAccount());
		ThreadPoolUtils.execute(handler, userInfoUrl, paras, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCheck = false;
		// Copying the volatile field to a local makes the null test and the interrupt act on the
		// same reference.
		Thread thread = checkThread;
		if (thread != null) {
			thread.interrupt();
		}
		// With the stored time gone, the next run reads 0 and sets a fresh baseline.
		share.edit().clear().commit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Clears config, user id, cached courses and course state, and logs out of chat before the
		// relaunch, so the app restarts logged out.
		case -2:
			Log.d("CheckAccountService", "检测账号失败，强制退出重启");
			AbleApplication.config.clear();
			AbleApplication.userId = null;
			MyCourseUtils.clearAll(this);
			AbleApplication.courseState = -1;
			HXChatHelper.getInstance().loginOutSyn();
			restartApplication();
			break;
		case 1:
			Log.d("CheckAccountService", "检测账号成功");
			// A success resets the timer to when the check began, so the next check comes a full day after it.
			share.edit().putLong(KEY, checkStartTime).commit();
			break;
		}
		return false;
	}

	private class MyRunnable implements Runnable {
		@Override
		public void run() {
			checkThread = Thread.currentThread();
			// isCheck is cleared in onDestroy, which also interrupts the current sleep so the
			// loop ends promptly.
			while (isCheck) {
				if (AbleApplication.userId != null) {
					long lastTime = share.getLong(KEY, 0);
					long nowTime = System.currentTimeMillis();
					// Storing now as the baseline puts the first check a full day after the first
					// pass, not immediately.
					if (lastTime == 0) {// 初始化时间
						share.edit().putLong(KEY, nowTime).commit();
						lastTime = nowTime;
					}
					// Example: lastTime 1,000 and now 86,401,000 gives a difference equal to the
					// period, so a check runs; a negative difference, with the clock set back,
					// also forces one.
					if (nowTime - lastTime >= CHECK_PERIOD || nowTime - lastTime < 0) {
						Log.d("CheckAccountService", "开始检测账号");
						checkStartTime = nowTime;
						doLogin();
					}
				}
				try {
					Thread.sleep(CHECK_PERIOD);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
