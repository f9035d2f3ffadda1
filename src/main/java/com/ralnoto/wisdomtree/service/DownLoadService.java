/*
 * Downloads the new version on a background thread into a temp file, resuming from the file's
 * current length with an HTTP range request, then renames the file to the patch or apk name. The
 * worker thread only posts messages. handleMessage, on the main thread, updates the notification
 * and rebroadcasts progress. After a patch download it starts the merge thread, and it falls back
 * to a full download when merging or the MD5 check fails. It ends by broadcasting the apk path.
 * The static isDownLoad flag blocks a second start and also stops the download loop when the
 * service is destroyed.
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
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.utils.ApkUtils;
import com.cundong.utils.PatchUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包的服务
 * Started at launch and on login, stopped on logout. A "DOWNLOAD_RECE" broadcast with ORDER_CODE 3
 * downloads the new version (the patch when the version has one, else the whole apk) and reports
 * on "com.wisdomtree.updatereceiver": "progress" (percent) and "length" while loading, then
 * "apkName" with the path of the apk to install.
 */
public class DownLoadService extends Service implements Handler.Callback {

	public static final String DOWNLOAD_RECE = "DOWNLOAD_RECE";
	public static final String UPDATE_FILTER = "com.wisdomtree.updatereceiver";
	public static final String ORDER_CODE = "ORDER_CODE";		//广播命令
	public static final int PATCH_UPDATE = 3;					//广播命令，下载更新
	private static final int WHAT_PROGRESS = 1;
	private static final int WHAT_LOADED = 2;
	private static final int WHAT_INSTALL = 3;
	private static final int WHAT_FAIL = 4;
	private static final int WHAT_PATCH_FAIL = 5;
	/**
	 * Static and volatile because the worker thread checks it on every buffer, while the main
	 * thread clears it in onDestroy and on finish or failure; the receiver checks it to ignore a
	 * second request.
	 */
	public static volatile boolean isDownLoad;							//true：正在下载
	/**
	 * Refreshed from the saved notice settings each time the service is created.
	 */
	public static boolean isVoice;
	public static boolean isVibrate;							//用于控制通知声音和震动
	/**
	 * Shared by every download; the worker creates this directory before it opens the temp file.
	 */
	public static final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WisdomTree/Download/";
	private final String name = filePath + "WisdomTree Version_";
	private final String tempSuffix = ".temp";			//下载临时文件后缀名
	private final String patchSuffix = ".patch";		//差分包后缀名
	private final String apkSuffix = ".apk";
	private boolean isPatchUpdate;						//false：下载新的apk包   true：下载差分包
	private Handler handler;
	private Notification updateNotification;			//下载的通知
	private NotificationManager manager;
	private DownloadReceiver receiver;
	private String urlPath;
	private String tempName;							//下载文件的临时名称
	private String patchName;
	private String apkName;
	/**
	 * Written by the worker thread as the bytes already on disk plus the server's content length,
	 * and read on the main thread for the broadcasts.
	 */
	private long length;								//下载的文件总长度

	/**
	 * Posts WHAT_PROGRESS while reading, then WHAT_LOADED on success or WHAT_FAIL on any
	 * IOException, including a failed rename.
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			RandomAccessFile tempFile = null;
			try {
				new File(filePath).mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
				tempFile = new RandomAccessFile(tempName, "rw");
				// Bytes left by an earlier, interrupted attempt are the point to resume from.
				long cache = tempFile.length();
				// 断点续传
				conn.setRequestProperty("RANGE", "bytes=" + cache + "-");
				// A server that ignores the range answers with something other than 206 and sends
				// the whole file, so the temp file is emptied and counting restarts at zero; on
				// 206 the new bytes go after the cached ones.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					cache = 0;
					tempFile.setLength(0);
				}
				// On a 206 the content length covers only the remaining bytes, so the cached part
				// is added to get the full size.
				length = cache + conn.getContentLength();
				is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int read, step = -1;
				tempFile.seek(cache);
				while ((read = is.read(buffer, 0, buffer.length)) != -1) {
					// Returning here leaves the partial temp file for the next resume, and the
					// finally block still closes both streams.
					if (!isDownLoad) {
						return;
					}
					tempFile.write(buffer, 0, read);
					cache += read;
					// Example: length 2000 and cache 1000 give 50%, so step becomes 10 and 50 is
					// posted; the next post waits for 55%. When length is not positive only a
					// single 0% is posted, since step starts at -1.
					int nowProgress = length > 0 ? (int) ((cache / (float) length) * 100) : 0;
					// 进度每增加5%更新一次
					if (nowProgress / 5 > step) {
						step = nowProgress / 5;
						handler.obtainMessage(WHAT_PROGRESS, step * 5, 0).sendToTarget();
					}
				}
				// Releases the file handle before the rename; nulling it keeps the finally block
				// from closing it a second time.
				tempFile.close();
				tempFile = null;
				File loaded = new File(isPatchUpdate ? patchName : apkName);
				// How File.renameTo handles an existing target depends on the platform, so any
				// older file under the final name is removed first.
				loaded.delete();
				if (!new File(tempName).renameTo(loaded)) {
					throw new IOException("rename failed: " + tempName);
				}
				handler.sendEmptyMessage(WHAT_LOADED);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(WHAT_FAIL);
			} finally {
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
			}
		}
	};

	/**
	 * Runs on its own thread after a patch download. It builds apkName from the installed apk and
	 * the patch, and accepts the result only if its MD5 equals the version's apkMD5. A missing
	 * source path, a patch result other than 0, or an empty or different MD5 posts
	 * WHAT_PATCH_FAIL.
	 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// 用差分包和已安装的apk合成新apk，并校验MD5
			String oldApkSourcePath = ApkUtils.getSourceApkPath(DownLoadService.this, getPackageName());
			if (!TextUtils.isEmpty(oldApkSourcePath) && PatchUtils.patch(oldApkSourcePath, apkName, patchName) == 0) {
				String md5 = ApkUtils.md5sum(apkName);
				if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(StartActivity.version.apkMD5)) {
					handler.sendEmptyMessage(WHAT_INSTALL);
					return;
				}
			}
			handler.sendEmptyMessage(WHAT_PATCH_FAIL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isVoice = AbleApplication.config.getNotice("voice", true);
		isVibrate = AbleApplication.config.getNotice("vibrate", true);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		handler = new Handler(this);
		receiver = new DownloadReceiver();
		// Unregistered in onDestroy, so requests are heard only while the service lives.
		registerReceiver(receiver, new IntentFilter(DOWNLOAD_RECE));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// 停止下载，已下载的部分留在临时文件里
		isDownLoad = false;
		// Drops queued progress and result messages so they do not touch the notification after
		// the service is gone.
		handler.removeCallbacksAndMessages(null);
		// Id 4 is used by every notify and cancel in this class.
		manager.cancel(4);
	}

	/**
	 * 有差分包时下载差分包，否则下载完整的apk
	 */
	private void startDownload(boolean patch) {
		// Also called with false from WHAT_PATCH_FAIL. Example for a patch from versionCode 12 to
		// verCode 13: the worker writes diff12-13.temp, renames it to diff12-13.patch, and the
		// merge writes "WisdomTree Version_12-13.apk".
		isPatchUpdate = patch;
		if (patch) {
			urlPath = StartActivity.version.patchUrl;
			String nameTemp = filePath + "diff" + AbleApplication.versionCode + "-" + StartActivity.version.verCode;
			apkName = name + AbleApplication.versionCode + "-" + StartActivity.version.verCode + apkSuffix;
			patchName = nameTemp + patchSuffix;
			tempName = nameTemp + tempSuffix;
		} else {
			urlPath = StartActivity.version.apkUrl;
			// A full download leaves patchName as it was; the worker reads patchName only when
			// isPatchUpdate is set.
			apkName = name + StartActivity.version.verName + apkSuffix;
			tempName = name + StartActivity.version.verName + tempSuffix;
		}
		isDownLoad = true;
		// Builds updateNotification before the thread starts, so WHAT_PROGRESS and WHAT_FAIL find
		// it set.
		sendNotification(0);
		new Thread(downApkRunnable).start();
	}

	private void sendNotification(int progress) {
		// A fresh Notification each time; the progress and fail cases edit this object's
		// contentView and post it again under id 4.
		updateNotification = new Notification();
		updateNotification.icon = R.drawable.logo;
		PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.notify_download);
		updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
		updateNotification.contentIntent = updatePendingIntent;
		manager.notify(4, updateNotification);
	}

	private void sendProgress(int progress) {
		Intent intent = new Intent(UPDATE_FILTER);
		intent.putExtra("progress", progress);
		intent.putExtra("length", length);
		sendBroadcast(intent);
	}

	/**
	 * The handler was created in onCreate, so this runs on the main thread.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_PROGRESS:
			updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, msg.arg1, false);
			updateNotification.contentView.setTextViewText(R.id.content_view_text1, "下载中" + msg.arg1 + "%");
			manager.notify(4, updateNotification);
			sendProgress(msg.arg1);
			break;
		case WHAT_LOADED:
			// A patch still has to be merged on a separate thread; a full apk goes straight to the
			// install broadcast.
			if (isPatchUpdate) {
				new Thread(updateRunnable).start();
			} else {
				handler.sendEmptyMessage(WHAT_INSTALL);
			}
			break;
		case WHAT_PATCH_FAIL:
			// 合成失败时改为下载完整的apk
			startDownload(false);
			break;
		case WHAT_INSTALL:
			// Clearing the flag lets a later request start a new download.
			isDownLoad = false;
			manager.cancel(4);
			sendBroadcast(new Intent(UPDATE_FILTER).putExtra("apkName", apkName).putExtra("length", length));
			break;
		case WHAT_FAIL:
			// The notification stays up with the failure text, and the partial temp file remains
			// for a later resume.
			isDownLoad = false;
			updateNotification.contentView.setTextViewText(R.id.content_view_text1, "下载失败");
			manager.notify(4, updateNotification);
			break;
		}
		return false;
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ORDER_CODE defaults to -1, so intents without it are ignored; an empty patchUrl
			// means the whole apk is fetched.
			if (intent.getIntExtra(ORDER_CODE, -1) == PATCH_UPDATE && !isDownLoad && StartActivity.version != null) {
				startDownload(!TextUtils.isEmpty(StartActivity.version.patchUrl));
			}
		}
	}
}
