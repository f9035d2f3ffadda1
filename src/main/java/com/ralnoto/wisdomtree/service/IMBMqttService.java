/*
 * Keeps an MQTT connection open for the logged-in user, turns JSON messages on the user's topic
 * into app broadcasts and notifications, and downloads and installs app updates. onCreate
 * registers MqttBroadcastReceiver for MQTT_RECE commands and, once a userId exists, loginSuccess
 * builds the client and starts Checker, which reconnects and resubscribes every two minutes.
 * Arriving messages flow from CallBack into handleMessage(String, MqttMessage). An update order
 * starts downApkRunnable, which resumes into a temp file and reports through the Handler.
 * handleMessage(Message) then applies the patch through updateRunnable or installs the APK, and
 * falls back to a full APK download when patching fails. The receivers, worker threads and Handler
 * share urlPath, tempName, patchName, apkName, isDownLoad, isUpdate and isPatchUpdate.
 */
package com.ralnoto.wisdomtree.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.message.MessageActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.signin.MeetSignActivity;
import com.ralnoto.wisdomtree.utils.ApkUtils;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.MQTTSharedPreferences;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.cundong.utils.PatchUtils;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttPersistenceException;
import com.ibm.micro.client.mqttv3.MqttSecurityException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ibm.micro.client.mqttv3.internal.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler made in onCreate routes download results, patch
 * results and the delayed code 6 into handleMessage(Message).
 */
public class IMBMqttService extends Service implements Handler.Callback{
	private final String TAG = "MQTT_SERVICE";
	
	private MqttClient client;
	private MqttConnectOptions options;
	private MqttBroadcastReceiver receiver;
	
	/**
	 * MQTT_RECE is the action the service listens on for commands; MQTT_SEND is the action it uses
	 * to rebroadcast every arriving message.
	 */
	public static final String MQTT_RECE = "MQTT_RECE";
	public static final String MQTT_SEND = "MQTT_SEND";
	public static final String MSG_TOPIC = "MSG_TOPIC";
	public static final String MSG_CONTENT = "MSG_CONTENT";
	public static final String ORDER_CODE = "ORDER_CODE";		//广播命令
	/**
	 * Result codes posted by updateRunnable; all three negative codes lead to the same full-APK
	 * fallback download.
	 */
	private static final int WHAT_FAIL_SING = -1;
	private static final int WHAT_FAIL_ERROR = -2;
	private static final int WHAT_FAIL_GET_SOURCE = -3;
	private static final int WHAT_SUCCESS = 1;
	/**
	 * These command codes are also reused as Handler what values: PATCH_UPDATE means the final
	 * file is already on disk, and OTHER_DOWNLOAD carries a progress percentage.
	 */
	public static final int ORDER_SEND_MSG = 1;			//广播命令，发送消息
	public static final int CHANGE_TOPICS = 2;			//广播命令，改变订阅主题
	public static final int PATCH_UPDATE = 3;			//广播命令，差分包更新
	public static final int OTHER_DOWNLOAD = 4;			//广播命令，切换下载
	/**
	 * Number of bytes already in the temp file; this is the resume offset sent in the Range
	 * header.
	 */
	public  long cache;							//下载缓存
	private final String name = filePath + "WisdomTree Version_";
	/**
	 * 120000 ms, the pause between Checker passes.
	 */
	private final int MSEC = 2 * 60 * 1000;
	private final String tempSuffix = ".temp";			//下载临时文件后缀名
	private final String patchSuffix = ".patch";		//差分包后缀名
	private final String apkSuffix = ".apk";
	/**
	 * Clearing this while a download runs makes the read loop stop at its next chunk.
	 */
	private boolean isDownLoad = false;					//false：取消下载  true：下载
	private boolean isPatchUpdate = true;				//false：下载新的apk包   true：下载差分包
	public static boolean isVoice;
	public static boolean isVibrate;					//用于控制通知声音和震动
	/**
	 * Stops loginSuccess from running a second time when onStart follows onCreate.
	 */
	private boolean isStart = false;					//true：已登录
	private boolean isUpdate = false;					//true：apk有新版本
	private Handler handler;
	private Notification updateNotification;			//下载的通知
	private NotificationManager manager;
	private NetWorkStatusChangeReceiver netReceiver;	//网络状态发生变化的广播接收器
	private String tempName;							//下载文件的临时名称
	public static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomTree/Download/";
	private String urlPath;
	private String patchName;
    private String apkName;
	/**
	 * Taken from the HEAD request's Content-Length and used as the divisor for every progress
	 * percentage.
	 */
	private long length;								//下载的文件总长度
	/**
	 * downApkRunnable can be started from the command receiver, the Handler and the network
	 * receiver; the lock runs them one at a time, and each run re-checks isDownLoad and the final
	 * file.
	 */
	private final ReentrantLock downloadLock = new ReentrantLock();
	
	
	private Runnable downApkRunnable = new Runnable(){
		@Override
		public void run(){
			downloadLock.lock();
			InputStream is = null;
			RandomAccessFile tempFile = null;
			try{
				if(!isDownLoad){
					return;
				}
				// A zero length means there is nothing to download and no way to compute a
				// percentage, so the run ends here. It also ends when external storage is not
				// mounted.
				length = getRemoteFileSize();
				if(length == 0|| !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					return;
				}
				File file = new File(filePath);
				if(!file.exists()){
					file.mkdirs();
				}
				// Picks the final file, either the patch or the full APK. If it already exists,
				// PATCH_UPDATE is posted so the download is skipped.
				File f = null;
				if(isUpdate){
					if(isPatchUpdate){
						f = new File(patchName);
					}else {
						f = new File(apkName);
					}
				}
				if (f.exists()) {
					handler.sendEmptyMessage(PATCH_UPDATE);
					return;
				}
				// Opening in "rw" keeps any earlier partial data. For example, 300 KB already
				// saved of a 1000 KB file shows 30% at once.
				tempFile = new RandomAccessFile(tempName,"rw");
				cache = tempFile.length();
				sendNotification((int)((cache/(float)length)*100));
				HttpURLConnection conn = getConnection();
				conn.setRequestProperty("User-Agent", "NetFox");
				// Asks the server to send only the bytes from the resume offset onward.
				conn.setRequestProperty("RANGE", "bytes=" + cache + "-");
				is = conn.getInputStream();  
				// When resuming, any answer other than 206 means the server is sending the whole
				// file, so the temp file is emptied and counting restarts at zero.
				if (cache > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					tempFile.setLength(0);
					cache = 0;
				}
				byte[] buffer = new byte[1024];
				// i counts the 5% steps already reported. Resuming at 30% gives i = 6.
				int read = 0, i = (int)((cache/(float)length)*100) / 5;
				// Seeks to the end so that new bytes are appended after the data already saved.
				tempFile.seek(tempFile.length());
				while ((read = is.read(buffer,0,buffer.length)) != -1) {
					// Breaking here keeps the bytes written so far in the temp file, and a later
					// run resumes from them.
					if(!isDownLoad){
						break;
					}
					tempFile.write(buffer,0,read);
					cache += read;
					int nowProgress = (int)((cache/(float)length)*100);
					// 进度每增加5%更新一次通知
					if(i == 0 || nowProgress - 5 > i*5){
						i++;
						Message msg = handler.obtainMessage();
						msg.what = OTHER_DOWNLOAD;
						msg.arg1 = i*5;
						handler.sendMessage(msg);
					}
					
				}
				// One more read returns a negative value only at the end of the stream, so the
				// rename and code 2 follow a complete transfer rather than a cancel.
				int status = is.read(buffer);
				if(status < 0){
					if(isUpdate){
						File tempF = new File(tempName);
						if(isPatchUpdate){
							tempF.renameTo(new File(patchName));
						}else {
							tempF.renameTo(new File(apkName));
						}
						// Clearing the flag stops the network receiver from restarting a finished
						// download.
						isDownLoad = false;
					}
					// Code 2 means the download finished; code 5 below means an IO failure.
					handler.sendEmptyMessage(2);
				}
			}catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(5);
			}finally{
				try {
					if (tempFile != null) {
						tempFile.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Unlocking in finally lets a waiting download thread go ahead even after an
				// exception or an early return.
				downloadLock.unlock();
			}
		}
	};
	
	/**
	 * Runs on its own thread. It combines the installed APK's source path with the downloaded
	 * patch into apkName. Only a result of 0 together with an MD5 equal to version.apkMD5 gives
	 * WHAT_SUCCESS. An MD5 mismatch posts WHAT_FAIL_SING, a non-zero result posts WHAT_FAIL_ERROR,
	 * and a missing source path posts WHAT_FAIL_GET_SOURCE.
	 */
	private Runnable updateRunnable = new Runnable(){
		@Override
		public void run() {
			String oldApkSourcePath = ApkUtils.getSourceApkPath(IMBMqttService.this,  getPackageName());
			if (!TextUtils.isEmpty(oldApkSourcePath)) {
				int result = PatchUtils.patch(oldApkSourcePath, apkName, patchName);
				if (result == 0) {
					String md5 = ApkUtils.md5sum(apkName);
					if (!TextUtils.isEmpty(md5) && StartActivity.version.apkMD5 != null && md5.equalsIgnoreCase(StartActivity.version.apkMD5)) {  
						handler.sendEmptyMessage(WHAT_SUCCESS);
					}else{
						handler.sendEmptyMessage(WHAT_FAIL_SING);
					}
				} else {
					handler.sendEmptyMessage(WHAT_FAIL_ERROR);
				}
			} else {
				handler.sendEmptyMessage(WHAT_FAIL_GET_SOURCE);
			}
		}
	};
	
	/**
	 * Opens a new connection on each call, so urlPath must be set before the call.
	 */
	private HttpURLConnection getConnection() throws MalformedURLException, IOException {
		URL url = new URL(urlPath);
		return (HttpURLConnection) url.openConnection();
	}
	
	/**
	 * Sends a HEAD request so only headers are fetched. A missing or empty Content-Length becomes
	 * 0.
	 */
	private long getRemoteFileSize() throws IOException {
		HttpURLConnection conn = getConnection();
		conn.setRequestMethod("HEAD");
		String sLength = conn.getHeaderField("Content-Length");
		if (sLength == null || "".equals(sLength)) {
			sLength = "0";
		}
		return Long.parseLong(sLength);
	}
	
	/**
	 * Builds the download notification with id 4 and keeps it in updateNotification, so later
	 * progress and completion messages change this same object.
	 */
	private void sendNotification(int progress){
		updateNotification = new Notification();
		updateNotification.icon = R.drawable.logo;
		Intent updateIntent = new Intent();
		PendingIntent updatePendingIntent = PendingIntent.getActivity(
					this, 0, updateIntent, 0);
		updateNotification.contentView = new RemoteViews(
					getPackageName(), R.layout.notify_download);
		updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
		updateNotification.contentIntent = updatePendingIntent;
		manager.notify(4, updateNotification);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// A thread is created for every message, but only the fallback cases start it.
		Thread thread = new Thread(downApkRunnable);
		switch (msg.what) {
		// Patch failure: the target is switched to the full APK at apkUrl, with names based on
		// verName, and the download is run again.
		case WHAT_FAIL_SING:
			urlPath = StartActivity.version.apkUrl;
			apkName = name + StartActivity.version.verName + apkSuffix;
			tempName = name + StartActivity.version.verName + tempSuffix;
			isPatchUpdate = false;
			isDownLoad = true;
			thread.start();
			break;
		case WHAT_FAIL_ERROR:
			urlPath = StartActivity.version.apkUrl;
			apkName = name + StartActivity.version.verName + apkSuffix;
			tempName = name + StartActivity.version.verName + tempSuffix;
			isPatchUpdate = false;
			isDownLoad = true;
			thread.start();
			break;
		case WHAT_FAIL_GET_SOURCE:
			urlPath = StartActivity.version.apkUrl;
			apkName = name + StartActivity.version.verName + apkSuffix;
			tempName = name + StartActivity.version.verName + tempSuffix;
			isPatchUpdate = false;
			isDownLoad = true;
			thread.start();
			break;
		case WHAT_SUCCESS:
			manager.cancel(4);
			installApk();
			break;
		// Posted when the final file already exists, so it goes straight to patching or
		// installing.
		case PATCH_UPDATE:
			if (isUpdate) {
				isDownLoad = false;
				if (isPatchUpdate) {
					Thread patchThread = new Thread(updateRunnable);
					patchThread.start();
				} else {
					manager.cancel(4);
					installApk();
				}
			}
			break;
		// Updates the bar and the "downloading n%" text from arg1.
		case OTHER_DOWNLOAD:
			updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, msg.arg1, false);
			updateNotification.contentView.setTextViewText(R.id.content_view_text1, "下载中" + msg.arg1  + "%");
			manager.notify(4, updateNotification);
			break;
		// Download complete. A patch goes on to updateRunnable, a full APK is installed, and a
		// non-update download only clears the notification.
		case 2:
			updateNotification.defaults = Notification.DEFAULT_SOUND;
			updateNotification.contentView.setTextViewText(R.id.content_view_text1, "下载成功。");
			updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
			manager.notify(4, updateNotification);
			if (isUpdate) {
				if (isPatchUpdate) {
					Thread patchThread = new Thread(updateRunnable);
					patchThread.start();
				} else {
					manager.cancel(4);
					installApk();
				}
			} else {
				manager.cancel(4);
			}
			break;
		case 5:
			manager.cancel(4);
			break;
		// Posted 2000 ms after onCreate; registers the connectivity receiver.
		case 6:
			netReceiver = new NetWorkStatusChangeReceiver();
			registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			break;
		}
		// Returning false lets the Handler also call its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}
	
	/**
	 * Starts the installer only when the file exists and its MD5 equals version.apkMD5; otherwise
	 * it returns without any sign. NEW_TASK is needed to start an activity from a Service, and the
	 * read grant lets the installer open the URI.
	 */
	private void installApk() {
		File file = new File(apkName);
		if(file.exists()){
			String md5 = ApkUtils.md5sum(apkName);
			if (StartActivity.version == null || TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(StartActivity.version.apkMD5)) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileUtil.getInstallUri(this, file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The sound and vibration switches are static, read from config, and default to true.
		isVoice = AbleApplication.config.getNotice("voice", true);
		isVibrate = AbleApplication.config.getNotice("vibrate", true);
		manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		receiver = new MqttBroadcastReceiver();
		registerReceiver(receiver, new IntentFilter(MQTT_RECE));
		if (AbleApplication.userId != null) {
			isStart = true;
			loginSuccess();
		}
		handler = new Handler(this);
		// Code 6 delays registering the network receiver by two seconds.
		handler.sendEmptyMessageDelayed(6, 2000);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (AbleApplication.userId != null) {
			if (!isStart) {
				isStart = true;
				loginSuccess();
			}
		}
	}
	
	private void loginSuccess(){
		initMqttConnectOptions();
		//根据userID，AndroidID组成clientId
		String clientId = AbleApplication.userId + "_" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		// MQTT 3.1 limits client ids to 23 characters. With a 10-character userId, the "_" leaves
		// room for 12 characters of ANDROID_ID.
		if (clientId.length() > 23) {
			clientId = clientId.substring(0, 23);
		}
		try {
			client = new MqttClient(IP.MQTT_HOST, clientId, new MemoryPersistence());
			CallBack callback = new CallBack();
			// The callback is set before Checker first connects, so no message arrives without a
			// handler.
			client.setCallback(callback);
			ThreadPoolUtils.execute(new Checker());
		} catch(Exception e) {
			Log.v(TAG, "初始化失败!");
			e.printStackTrace();
		}
	}
	
	/**
	 * onDestroy clears checking; Checker notices only after its current sleep of up to two
	 * minutes.
	 */
	private boolean checking = true;
	private boolean isSubscribed = false;			//用于确保订阅
	/**
	 * Each pass has three cases. With no network it just waits. When connected, it subscribes if
	 * that hasn't succeeded yet. Otherwise it tries to connect and then subscribes; after a failed
	 * connect, subscribe only logs that there is no connection.
	 */
	private class Checker implements Runnable {
		@Override
		public void run() {
			while (checking) {
				Log.v(TAG, "检测连接!\n" + "clientId:" + client.getClientId());
				if (!AbleApplication.netWorkFlag) {
					Log.v(TAG, "没有网络");
					sleep();
					continue;
				}
				if (client.isConnected()) {
					Log.v(TAG, "已有连接");
					if (!isSubscribed) {
						Log.v(TAG, "没有订阅，重新订阅");
						subscribe();
					} else {
						Log.v(TAG, "已有订阅：topics:" + "user_" + AbleApplication.userId);
					}
					sleep();
					continue;
				}
				Log.v(TAG, "没有连接，正在接连");
				try {
					client.connect(options);
					Log.v(TAG, "连接成功");
				} catch (Exception e) {
					Log.v(TAG, "连接发生异常");
					e.printStackTrace();
				}
				subscribe();
				sleep();
			}
		}
	}
	
	/**
	 * An interrupt is swallowed, so it cannot end the Checker loop early.
	 */
	private void sleep() {
		try {
			Thread.sleep(MSEC);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so Checker calls do not overlap. isSubscribed is set false before the QoS 1
	 * subscribe to "user_" + userId and true only after it returns, so any failure leaves it false
	 * for the next pass.
	 */
	private synchronized void subscribe() {
		if (client == null) {
			Log.v(TAG, "client对象初始化失败");
		} else if (!client.isConnected()) {
			Log.v(TAG, "没有连接");
		} else {
			try {
				Log.v(TAG, "正在订阅");
				isSubscribed = false;
				client.subscribe("user_" + AbleApplication.userId, 1);
				Log.v(TAG, "订阅成功：" + "topics：" + "user_" + AbleApplication.userId);
				isSubscribed = true;
			} catch (MqttSecurityException e) {
				e.printStackTrace();
				isSubscribed = false;
				Log.v(TAG, "订阅失败");
			} catch (MqttException e) {
				e.printStackTrace();
				isSubscribed = false;
				Log.v(TAG, "订阅失败");
			}
		}
	}
	
	/**
	 * Rebroadcasts the raw message text with its topic under MQTT_SEND for app screens to pick up.
	 */
	private void sendBroadcast(String topicName, String message) {
		Intent intent = new Intent(MQTT_SEND);
		intent.putExtra(MSG_TOPIC, topicName);
		intent.putExtra(MSG_CONTENT, message);
		sendBroadcast(intent);
	}
	
	private void sendNotification(int notifyId, String notifyName, String msg, int requestCode, Intent intent) {
		Notification noti = new Notification(R.drawable.logo, "智慧树消息", System.currentTimeMillis());
		PendingIntent pi = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.setLatestEventInfo(this, "智慧树-" + notifyName, msg, pi);
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are added only when more than 2000 ms have passed since the last
		// alert. Messages at t = 0 and t = 1500 ms give one alert and one silent notification.
		// Each kind uses a fixed id, so a new one replaces the older one of the same kind.
		if (System.currentTimeMillis() - lastNotifiyTime > 2000) {
			lastNotifiyTime = System.currentTimeMillis();
			if (isVoice && isVibrate) {
				noti.defaults = Notification.DEFAULT_ALL;
			} else if (isVoice) {
				noti.defaults = Notification.DEFAULT_SOUND;
			} else if (isVibrate) {
				noti.defaults = Notification.DEFAULT_VIBRATE;
			}
		}
		manager.notify(notifyId, noti);
	}
	
	/**
	 * Starts at 0, so the first notification always alerts.
	 */
	private long lastNotifiyTime;
	
	/**
	 * If the payload is not JSON or has no functionName, functionName stays null and the message
	 * is dropped without a broadcast. The live_comment and changePaper names are broadcast but not
	 * passed to setUnreadMsgCount.
	 */
	private void handleMessage(String topicName, MqttMessage message) {
		String msgStr = message.toString();
		Log.v(TAG, topicName);
		Log.v(TAG, msgStr);
		String functionName = null;
		try {
			JSONObject jsonObject = new JSONObject(msgStr);
			functionName = jsonObject.getString("functionName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(functionName)) {
			if (!(functionName.equals(LIVE_COMMENT) || functionName.equals(CHANGE_PAGER))) {
				MQTTSharedPreferences.getInstance().setUnreadMsgCount(functionName);
			}
			sendBroadcast(topicName, msgStr);
			// Each kind has its own notification id (0 to 3) and request code (100 to 103), so
			// FLAG_UPDATE_CURRENT does not make one kind's PendingIntent overwrite another's.
			if (AbleApplication.sendNotify) {
				Intent intent = new Intent();
				if (VOTE.equals(functionName)) {
					sendNotification(0,"投票","你有新的直播投票，请进入直播中查看！", 100, new Intent());
				}
				if (SIGN.equals(functionName)) {
					intent.setClass(this, MeetSignActivity.class);
					sendNotification(1, "签到", "你有新的签到任务！", 101, intent);
				}
				if (MESSAGE.equals(functionName)) {
					intent.setClass(this, MessageActivity.class);
					sendNotification(2, "站内信", "你有新的站内信！", 102, intent);
				}
				if (NOTIFY.equals(functionName)) {
					sendNotification(3, "通知", "你有新的通知，请进入通知中查看！", 103, new Intent());
				}
			}
		}
	}
	
	/**
	 * connectionLost only logs; Checker's next pass sees isConnected false, reconnects and
	 * subscribes again.
	 */
	private class CallBack implements MqttCallback{

		@Override
		public void connectionLost(Throwable cause) {
			Log.e(TAG, "connectionLost");
			cause.printStackTrace();
		}

		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
			Log.e(TAG, "deliveryComplete");
			Log.v(TAG, "消息发送" + (token.isComplete() ? "完成" : "未完成"));
		}

		@Override
		public void messageArrived(MqttTopic topic, MqttMessage message) {
			Log.e(TAG, "messageArrived");
			handleMessage(topic.getName(), message);
		}
	}

	/**
	 * Does nothing while disconnected, so adding topics before the first connect has no effect.
	 */
	private void addTopics(String[] topics) throws MqttSecurityException, MqttException {
		if (client.isConnected()) {
			client.subscribe(topics);
			String str = "";
			for (String temp : topics) {
				str += temp + ",";
			}
			Log.v(TAG, "增加订阅成功：" + "topics：" + str);
		}
	}
	
	private void subTopics(String[] topics) throws MqttSecurityException, MqttException {
		if (client.isConnected()) {
			client.unsubscribe(topics);
			String str = "";
			for (String temp : topics) {
				str += temp + ",";
			}
			Log.v(TAG, "减少订阅成功：" + "topics：" + str);
		}
	}
	
	/**
	 * TYPE 1 adds the TOPICS extra and TYPE 2 removes it; any other value, including a missing one
	 * (0), is ignored.
	 */
	private void changeTopics(Intent intent) throws MqttSecurityException, MqttException {
		String[] topics = intent.getStringArrayExtra("TOPICS");
		int type = intent.getIntExtra("TYPE", 0);
		if (type == 1) {
			addTopics(topics);
		} else if (type == 2) {
			subTopics(topics);
		}
	}
	
	/**
	 * Publishes UTF-8 bytes at QoS 0 without retain, and only when the client exists and both
	 * topic and content are non-empty.
	 */
	private void sendMessage(Intent intent) {
		String topic = intent.getStringExtra(MSG_TOPIC);
		String msg = intent.getStringExtra(MSG_CONTENT);
		if (client != null && !TextUtils.isEmpty(topic) && !TextUtils.isEmpty(msg)) {
			try {
				client.getTopic(topic).publish(msg.getBytes("utf-8"), 0, false);
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dispatches on ORDER_CODE; a missing code (-1) falls to default and does nothing.
	 */
	private class MqttBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int orderCode = intent.getIntExtra(ORDER_CODE, -1);
			switch (orderCode) {
			case ORDER_SEND_MSG:
				sendMessage(intent);
				break;
			case CHANGE_TOPICS:
				try {
					changeTopics(intent);
				} catch (MqttSecurityException e) {
					e.printStackTrace();
				} catch (MqttException e) {
					e.printStackTrace();
				}
				break;
			case PATCH_UPDATE:
				// The flags are set even when no version is known, and then no download starts.
				isUpdate = true;
				isDownLoad = true;
				if (StartActivity.version != null) {
					if (StartActivity.version.patchUrl != null) {
						urlPath = StartActivity.version.patchUrl;
						// A patch is named after the installed and target version codes. For
						// example, 12 to 15 gives diff12-15.patch, diff12-15.temp and "WisdomTree
						// Version_12-15.apk".
						String nameTemp = filePath + "diff" + AbleApplication.versionCode + "-" + StartActivity.version.verCode;
						apkName = name + AbleApplication.versionCode + "-" + StartActivity.version.verCode + apkSuffix;
						patchName = nameTemp + patchSuffix;
						tempName = nameTemp + tempSuffix;
						isPatchUpdate = true;
					} else {
						urlPath = StartActivity.version.apkUrl;
						apkName = name + StartActivity.version.verName + apkSuffix;
						tempName = name + StartActivity.version.verName + tempSuffix;
						isPatchUpdate = false;
					}
					Thread thread = new Thread(downApkRunnable);
					thread.start();
				}
				break;
			case OTHER_DOWNLOAD:
				// Only sets the flags; it does not start a thread.
				isUpdate = false;
				isDownLoad = true;
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing code 6 keeps the network receiver from being registered after destroy.
		// netReceiver is still null if code 6 never ran.
		handler.removeMessages(6);
		unregisterReceiver(receiver);
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		checking = false;
		if (client != null && client.isConnected()) {
			try {
				client.disconnect();
				Log.v(TAG, "断开连接成功");
			} catch (MqttException e) {
				Log.v(TAG, "断开连接异常");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Options are built once. cleanSession false asks the broker to keep this client id's
	 * subscriptions and QoS 1 messages across reconnects. Connect timeout is 10 s and keep-alive
	 * is 20 s.
	 */
	private void initMqttConnectOptions() {
		if (options == null) {
			options = new MqttConnectOptions();
			options.setCleanSession(false);
			options.setUserName(IP.MQTT_USER_NAME);
			options.setPassword(IP.MQTT_PASSWORD.toCharArray());
			options.setConnectionTimeout(10);
			options.setKeepAliveInterval(20);
		}
	}
	
	/**
	 * When connectivity returns while an update download is still pending (isUpdate and isDownLoad
	 * both true), it restarts downApkRunnable, which resumes from the temp file.
	 */
	public class NetWorkStatusChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(NetWorkUtils.isNetworkAvailable(context)){
				if(isUpdate){
					if(isDownLoad){
						Thread thread = new Thread(downApkRunnable);
						thread.start();
					}
				}
			}
		}
	 }
	
	/**
	 * Values of the payload's functionName field that handleMessage(String, MqttMessage) checks.
	 */
	public static final String LIVE = "live";
	public static final String NOTIFY = "notify"; //通知
	public static final String CALENDAR = "calendar";
	public static final String BBS = "bbs";
	public static final String MESSAGE = "message"; //站内信
	public static final String VOTE = "vote";
	public static final String CHANGE_PAGER = "changePaper"; // 改变试卷 
	public static final String SIGN = "sign";
	public static final String LIVE_COMMENT = "live_comment";
	public static final String SEND_NOTIFY = "SEND_NOTIFY";
}
