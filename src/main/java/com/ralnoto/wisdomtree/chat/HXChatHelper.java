/*
 * Wraps the chat SDK in a lazily created singleton. `init` stores the Application, then
 * `initHXChat` sets up the SDK, the notifier and the event and connection listeners, but only in
 * the process whose name equals the package. A successful login starts loading conversations and
 * pushes the stored real name as the nickname before it reports success to the caller. Logout
 * either runs on the caller's thread and also deletes all conversations, or goes through the
 * thread pool with a callback. New-message and disconnect events refresh the unread count on
 * `MainGroupActivity` whenever that instance exists.
 */
package com.ralnoto.wisdomtree.chat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import java.util.Iterator;
import java.util.List;

/***
 * 环信相关操作的工具类
 *
 */
public class HXChatHelper {

	/**
	 * Single instance handed out by `getInstance`; `init` reaches `initHXChat` through this field,
	 * which is the same object once `getInstance` has created it.
	 */
	private static HXChatHelper helper;

	private Application appContext;

	private final String TAG = "HXChatHelper";

	/**
	 * Compared case-insensitively with the current process name, so SDK setup runs only in the
	 * process named after the package.
	 */
	private final String PACKAGE_NAME = "com.ralnoto.wisdomtree";

	/**
	 * Chooses what `loadHX` fetches on the pool; `ALL` loads groups first, then conversations.
	 */
	public enum LoadType {
		ALL_GOROUP,// 加载群组
		ALL_CONVERSATIONS,// 加载会话
		ALL
		// 加载群组和会话
	}

	private HXChatHelper() {
	}

	/**
	 * 初始化环信
	 */
	public void init(Application appContext) {
		// Must be set before `initHXChat` runs, because `getAppName` needs a Context to reach
		// ActivityManager.
		this.appContext = appContext;
		helper.initHXChat();
	}

	public static HXChatHelper getInstance() {
		if (helper == null) {
			helper = new HXChatHelper();
		}
		return helper;
	}

	// 连接监听
	private void registerConnectionListener() {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {

			/**
			 * 当连接到服务器
			 */
			@Override
			public void onConnected() {

			}

			/***
			 * 断开服务器
			 */
			@Override
			public void onDisconnected(int error) {
				// Both codes record a flag in config, but only the second also logs out
				// synchronously and deletes local conversations. The badge refresh below runs in
				// every disconnect case, after that logout.
				if (error == -1023) {
					// 显示帐号已经被移除
					AbleApplication.config.setHXLoginInfo("USER_REMOVED");
				} else if (error == -1014) {
					// 显示帐号在其他设备登录
					AbleApplication.config.setHXLoginInfo("CONNECTION_CONFLICT");
					HXChatHelper.getInstance().loginOutSyn();
				}
				if (MainGroupActivity.activityInstance != null) {
					MainGroupActivity.activityInstance.refreshUI(getUnreadMsgCount());
				}
			}
		});
	}

	// 广播事件(新消息)
	private void registerEventListener() {
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {

			@Override
			public void onEvent(EMNotifierEvent event) {
				// Only new-message events are acted on; every other event type reaches `default`
				// and is ignored.
				switch (event.getEvent()) {
				case EventNewMessage:
					Log.e(TAG, "接收到了消息");
					EMMessage message = (EMMessage) event.getData();
					// 刷新首页的UI
					if (MainGroupActivity.activityInstance != null) {
						MainGroupActivity.activityInstance.refreshUI(getUnreadMsgCount());
					}
					// When a conversation screen is open, the event is forwarded to it and
					// `return` skips `HXNotifier`, so no notification is raised. The badge refresh
					// above still happens in both cases.
					if (ConversationActivity.activityInstance != null) {
						ConversationActivity.activityInstance.onEvent(event);
						return;
					}
					// 发出通知
					HXNotifier.getInstance().onNewMsg(message);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 获取所有未读消息数
	 */
	public int getUnreadMsgCount() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 更新当前用户昵称
	 */
	public boolean updateCurrentUserNick(final String nickname) {
		return EMChatManager.getInstance().updateCurrentUserNick(nickname);
	}

	public interface LoginCallback {
		void onSuccess();

		void onError(int code, String message);
	}

	public interface LogoutCallback {
		void onSuccess();

		void onError(int code, String message);
	}

	/**
	 * 登陆环信服务器
	 */
	public void loginHX(String userName, String pwd, final LoginCallback callback) {
		// On success, loading conversations is queued first and the nickname is updated only for a
		// non-empty realName; then the caller is told. Errors pass code and message through
		// unchanged, so `callback` must not be null.
		EMCallBack loginCallBack = new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "登陆聊天服务器成功！");
				// 加载会话
				loadHX(HXChatHelper.LoadType.ALL_CONVERSATIONS);

				String realName = AbleApplication.config.getUser("realName");
				if (!TextUtils.isEmpty(realName))
					updateCurrentUserNick(realName);

				callback.onSuccess();
			}

			@Override
			public void onProgress(int i, String s) {
			}

			@Override
			public void onError(int i, String s) {
				Log.d(TAG, "登陆聊天服务器失败!--" + s);
				callback.onError(i, s);
			}
		};

		// If login throws synchronously, the failure is stored as `HXLOGIN_FAIL` and the badge
		// refreshed, but the caller's callback is not invoked.
		try {
			EMChatManager.getInstance().login(userName, pwd, loginCallBack);
		} catch (Exception e) {
			AbleApplication.config.setHXLoginInfo("HXLOGIN_FAIL");
			if (MainGroupActivity.activityInstance != null) {
				MainGroupActivity.activityInstance.refreshUI(getUnreadMsgCount());
			}
		}

	}

	/**
	 * 判断环信是否登陆
	 */
	public boolean isLogined() {
		// Any exception from the SDK check is swallowed and reported as not logged in.
		boolean isLoggedIn = false;
		try {
			isLoggedIn = EMChat.getInstance().isLoggedIn();
		} catch (Exception e) {
		}
		return isLoggedIn;
	}

	/**
	 * 同步登出环信
	 */
	public void loginOutSyn() {
		// Blocks the caller's thread; unlike `loginOutNonsyn`, it also removes every local
		// conversation.
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().deleteAllConversation();
	}

	/**
	 * 异步登出环信
	 */
	public void loginOutNonsyn(final LogoutCallback callback) {
		final EMCallBack logoutCallback = new EMCallBack() {
			@Override
			public void onSuccess() {
				callback.onSuccess();
			}

			@Override
			public void onProgress(int i, String s) {
			}

			@Override
			public void onError(int i, String s) {
				callback.onError(i, s);
			}
		};

		// Only the SDK logout call is moved onto the pool; success or failure reaches the caller
		// through `logoutCallback`.
		Runnable logoutHXRunnable = new Runnable() {
			@Override
			public void run() {
				EMChatManager.getInstance().logout(logoutCallback);
			}
		};
		ThreadPoolUtils.execute(logoutHXRunnable);
	}

	/**
	 * 加载环信相关信息：
	 * 
	 * 比如会话、群组
	 */
	public void loadHX(final HXChatHelper.LoadType loadType) {
		// The login check runs on the caller's thread; when it fails, nothing is queued and no
		// data is loaded.
		if (EMChat.getInstance().isLoggedIn()) {
			Runnable loadHX = new Runnable() {
				@Override
				public void run() {
					switch (loadType) {
					case ALL_GOROUP:
						/*
						 * 加载群组
						 */
						EMGroupManager.getInstance().loadAllGroups();
						break;
					case ALL_CONVERSATIONS:
						/*
						 * 加载会话
						 */
						EMChatManager.getInstance().loadAllConversations();
						break;
					case ALL:
						/*
						 * 加载群组
						 */
						EMGroupManager.getInstance().loadAllGroups();
						/*
						 * 加载会话
						 */
						EMChatManager.getInstance().loadAllConversations();
						break;
					default:
						break;
					}
				}
			};
			ThreadPoolUtils.execute(loadHX);
		}
	}

	/**
	 * 根据进程ID获取进程名称
	 * 
	 * @param context
	 * @param pID
	 * @return
	 */
	private String getAppName(Context context, int pID) {
		// Linear scan of running processes; returns null when no entry has this pid, which then
		// fails the package-name comparison in `initHXChat`.
		String processName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				Log.d(TAG, "Error>> :" + e.toString());
			}
		}
		return processName;
	}

	/**
	 * 初始化环信
	 */
	public void initHXChat() {
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(appContext, pid);
		// 如果app启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
		// name就不初始化
		if (PACKAGE_NAME.equalsIgnoreCase(processAppName)) {
			// Listeners are registered after the SDK and notifier are initialized, and
			// `setAppInited` is called only once all of them are in place.
			EMChat.getInstance().init(appContext);
			// 初始化通知
			HXNotifier.getInstance().init(appContext);
			// 初始化广播事件
			registerEventListener();
			// 注册连接监听
			registerConnectionListener();
			// 进行相关初始化
			EMChat.getInstance().setAppInited();
			Log.e(TAG, "初始化成功！");
			EMChat.getInstance().setDebugMode(true);// 在做打包混淆时，关闭debug模式，避免消耗不必要的资源
		}
	}
}
