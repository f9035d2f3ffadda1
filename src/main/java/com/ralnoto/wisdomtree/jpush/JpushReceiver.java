/*
 * Turns JPush custom messages into in-app broadcasts or a system notification. onReceive accepts
 * only message-received intents that carry a non-empty payload while a user is logged in.
 * handleMessage then parses the JSON and branches on its functionName field: live comments are
 * rebroadcast to in-app listeners, and site messages become a notification that opens
 * MainGroupActivity. The notification manager, the last notification and the time of the last
 * audible alert are kept in fields of the receiver instance.
 */
package com.ralnoto.wisdomtree.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.service.DownLoadService;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	/**
	 * Time in milliseconds of the last notification that got sound or vibration defaults; it
	 * starts at 0, so the first notification from this instance passes the 2000 ms check.
	 */
	private long lastNotifiyTime;
	public static final String MSG_TOPIC = "MSG_TOPIC";
	public static final String MSG_CONTENT = "MSG_CONTENT";
	public static final String JPUSH_SEND = "JPUSH_SEND";
	public static final int TAG_MESSAGE = 0x01;
	public static final String MESSAGE = "message";//消息
	public static final String LIVE_COMMENT = "live_comment";//直播评论
	private NotificationManager manager;
	private Notification noti;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (!JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())
				&& JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			if (bundle != null) {
				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

				// Registration and other JPush actions never reach this point, and without a
				// logged-in userId nothing is shown.
				if (!TextUtils.isEmpty(message) && AbleApplication.userId != null) {
					handleMessage(message, context);
				}
			}
		}
	}

	private void handleMessage(String message, Context context) {
		JSONObject obj = null;
		String functionName = null, content = null;
		try {
			// A payload that is not JSON or lacks functionName leaves functionName null, so the
			// method ends without any broadcast or notification.
			obj = new JSONObject(message);
			functionName = obj.getString("functionName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(functionName)) {
			if (functionName.equals(LIVE_COMMENT)) {
				// Listeners must register for the action JPUSH_SEND plus the topic, e.g.
				// JPUSH_SENDlive_comment; MSG_CONTENT carries the whole raw JSON, not only a
				// content field.
				sendBroadcast(context, functionName, message);
			} else if (MESSAGE.equals(functionName)) {
				Intent intent = new Intent();
				try {
					// A missing content field leaves content null, and the notification is still
					// posted with empty text.
					if (obj != null)
						content = obj.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(context, MainGroupActivity.class);
				// The fixed id TAG_MESSAGE means each new site message replaces the previous one
				// in the status bar instead of stacking.
				sendNotification(context, TAG_MESSAGE, "站内信", content, 0x66, intent);
			}
		}
	}

	private void sendBroadcast(Context context, String topicName, String message) {
		Intent intent = new Intent(JPUSH_SEND + topicName);
		intent.putExtra(MSG_TOPIC, topicName);
		intent.putExtra(MSG_CONTENT, message);
		context.sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(Context context, int notifyId, String notifyName, String msg, int requestCode,
			Intent intent) {
		if (noti == null) {
			noti = new Notification();
		}
		noti.icon = R.drawable.logo;
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
		// intent, replacing its extras.
		PendingIntent updatePendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// setLatestEventInfo is gone since API 23: the builder sets the same title, text and intent
		noti = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setContentTitle("智慧树-" + notifyName)
				.setContentText(msg).setContentIntent(updatePendingIntent).build();
		// This assignment replaces any flags the builder set; auto-cancel removes the notification
		// once it is tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are applied at most once per 2000 ms. A message 1500 ms after an
		// alerted one is posted silently, while one 2500 ms after is alerted and resets the clock.
		// With neither setting on, defaults stay unset.
		if (System.currentTimeMillis() - lastNotifiyTime > 2000) {
			lastNotifiyTime = System.currentTimeMillis();
			if (DownLoadService.isVoice && DownLoadService.isVibrate) {
				noti.defaults = Notification.DEFAULT_ALL;
			} else if (DownLoadService.isVoice) {
				noti.defaults = Notification.DEFAULT_SOUND;
			} else if (DownLoadService.isVibrate) {
				noti.defaults = Notification.DEFAULT_VIBRATE;
			}
		}

		if (manager == null)
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, noti);
	}
}
