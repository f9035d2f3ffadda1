/*
 * Builds and posts a system notification for an incoming chat message; tapping it opens
 * ConversationActivity with the extras needed to resume that conversation. getInstance returns one
 * shared object. init must run before onNewMsg: it stores the application context and, on Android
 * O and later, registers the notification channel. onNewMsg reads the message's chat type and
 * custom attributes, fills the Intent, and posts under an id derived from the conversation id.
 * readIntAttribute supplies the user-type extras for one-to-one chats.
 */
package com.ralnoto.wisdomtree.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.easemob.chat.EMMessage;

/**
 * 聊天新消息通知：聊天页面没打开时，每条新消息发一条通知，点开进入对应的会话。
 * Nothing is posted while the user has do-not-disturb on (state 2 under "USER_HX_STATE", the
 * value the chat settings write).
 */
public class HXNotifier {

	/**
	 * Channel id given both to the channel created in init and to every
	 * NotificationCompat.Builder; on Android O and later, a notification naming an unregistered
	 * channel is not shown.
	 */
	private static final String CHANNEL_ID = "chat";
	/** One notification per conversation: a newer message replaces the older one. */
	private static final int NOTIFY_ID_BASE = 1000;

	private static HXNotifier instance;

	private Context appContext;
	private NotificationManager notificationManager;

	private HXNotifier() {
	}

	public static HXNotifier getInstance() {
		if (instance == null) {
			instance = new HXNotifier();
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating one again with the same id keeps the user's
		// settings for it, so calling init more than once does no harm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * Posts the notification for message. Does nothing before init or in do-not-disturb mode.
	 */
	public void onNewMsg(EMMessage message) {
		// Without init there is no context or manager to post with.
		if (appContext == null || message == null) {
			return;
		}
		if (AbleApplication.config.getUserHXS(ChatParameter.USER_HX_STATE) == 2) {
			return;
		}
		Intent intent = new Intent(appContext, ConversationActivity.class);
		// The PendingIntent starts the activity from outside any existing activity, which requires
		// a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title;
		String conversationId;
		// Group messages are keyed by the group id in the "to" field, one-to-one messages by the
		// sender.
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			conversationId = message.getTo();
			// The title falls back to a fixed group label when the sender set no class name.
			title = message.getStringAttribute(ChatParameter.GROUP_CLASS_NAME, "班级群聊");
			intent.putExtra("chatType", ChatParameter.CHATTYPE_GROUP);
			intent.putExtra(ChatParameter.GROUP_CLASS_GROUP_ID, conversationId);
			intent.putExtra(ChatParameter.GROUP_CLASS_NUMBER, message.getStringAttribute(ChatParameter.GROUP_CLASS_NUMBER, ""));
			intent.putExtra(ChatParameter.GROUP_CLASS_PIC, message.getStringAttribute(ChatParameter.GROUP_CLASS_PIC, ""));
		} else {
			// The message comes from the partner, so its "from" attributes describe the partner
			// and its "to" attributes the current user.
			conversationId = message.getFrom();
			// The title is the sender's real name or, if that is absent, the sender's id.
			title = message.getStringAttribute(ChatParameter.FROM_REAL_NAME, conversationId);
			intent.putExtra("chatType", ChatParameter.CHATTYPE_SINGLE);
			intent.putExtra("userId", conversationId);
			intent.putExtra(ChatParameter.TO_REAL_NAME, title);
			intent.putExtra(ChatParameter.TO_HEAD_PIC, message.getStringAttribute(ChatParameter.FROM_HEAD_PIC, null));
			intent.putExtra(ChatParameter.TO_USER_ID, message.getStringAttribute(ChatParameter.FROM_USER_ID, null));
			intent.putExtra(ChatParameter.TO_USER_TYPE, readIntAttribute(message, ChatParameter.FROM_USER_TYPE));
			intent.putExtra(ChatParameter.USER_TYPE, readIntAttribute(message, ChatParameter.TO_USER_TYPE));
		}
		// Class attributes are passed for both chat types, as empty strings when missing.
		intent.putExtra(ChatParameter.GROUP_CLASS_NAME, message.getStringAttribute(ChatParameter.GROUP_CLASS_NAME, ""));
		intent.putExtra(ChatParameter.GROUP_CLASS_ID, message.getStringAttribute(ChatParameter.GROUP_CLASS_ID, ""));

		// Java's % keeps the sign of hashCode, so the remainder lies in -999..999 and the id in
		// 1..1999; for example, hashCode -2500 gives 1000 + (-500) = 500.
		int notifyId = NOTIFY_ID_BASE + conversationId.hashCode() % NOTIFY_ID_BASE;
		// The request code equals the notification id because intents that differ only in extras
		// would otherwise share one PendingIntent. FLAG_UPDATE_CURRENT then swaps in this
		// message's extras for the same conversation.
		PendingIntent pi = PendingIntent.getActivity(appContext, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(title)
				.setContentText(ConversationListAdapter.getMessageDigest(message))
				.setTicker("新消息")
				.setWhen(message.getMsgTime())
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_SOUND)
				.setContentIntent(pi);
		notificationManager.notify(notifyId, builder.build());
	}

	/**
	 * The user type attributes are stored as an int by some senders and as a string by others.
	 */
	private int readIntAttribute(EMMessage message, String key) {
		try {
			// If the int read throws, the string form is parsed instead; an unparseable string
			// gives 0.
			return message.getIntAttribute(key, 0);
		} catch (Exception e) {
			try {
				return Integer.parseInt(message.getStringAttribute(key, "0"));
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}
}
