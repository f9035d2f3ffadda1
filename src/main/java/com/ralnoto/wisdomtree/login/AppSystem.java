/*
 * Central logout and post-login bookkeeping, both static and driven by the given Context. Logout
 * clears the user state kept in AbleApplication, stops DownLoadService, cancels notifications and
 * broadcasts the status change. Login success stores the credentials, starts DownLoadService and
 * broadcasts the status change.
 */
package com.ralnoto.wisdomtree.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.UpdateProgressHelper;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.service.DownLoadService;
import com.ralnoto.wisdomtree.utils.FileUtil;

public class AppSystem {
	
	
	/**
	 * @Title: loginOut
	 * @Description: 统一处理退出操作
	 * return void 返回类型
	 */
	public static void loginOut(Context ctx) {
		
		AbleApplication.config.clear();
		AbleApplication.userId = null;
		AbleApplication.ciList = null;
		// Assumes MainGroupActivity.activityInstance is set; if it is null this line throws, and
		// the remaining cleanup, broadcasts and toast are skipped.
		MainGroupActivity.activityInstance.setLiveRemind(View.GONE);
		UpdateProgressHelper.clearToaken(ctx);
		MyCourseUtils.clearAll(ctx);
		AbleApplication.isLogin = false;
		ctx.stopService(new Intent(ctx, DownLoadService.class));
		
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		
		Action.sendLoginStatusChangeBroadcast(ctx);
		Action.sendOutLoginBroadcast(ctx);
		
		 Toast.makeText(ctx, "退出成功", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * @Title: loginSuccess
	 * @Description: 设置登录的时候应该设置的东西
	 * @param account 传入原始账号
	 * @param passWord 传入原始密码
	 * return void 返回类型
	 */
	public static void loginSuccess(Context ctx, String json, String account, String passWord) {

		// Passwords of 1 to 16 characters are hashed with FileUtil.getMD5 before storing. A value
		// of 17 or more characters, such as a 32-character hex digest, is stored unchanged. If
		// hashing throws, the plain text is kept.
		if (!TextUtils.isEmpty(passWord) && passWord.length() < 17) {
			try {
				passWord = FileUtil.getMD5(passWord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		AbleApplication.config.setPassword("password", passWord);


		AbleApplication.config.setAccount(account);
		AbleApplication.config.setUser("account", account);


		ctx.startService(new Intent(ctx, DownLoadService.class));

		Action.sendLoginStatusChangeBroadcast(ctx);
	}

}
