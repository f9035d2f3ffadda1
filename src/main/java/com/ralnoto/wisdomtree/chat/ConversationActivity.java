/*
 * Builds its layout in code: a title bar, a message list that stays at the newest entry, and an
 * input row. onCreate reads the chat parameters, opens the conversation for toChatUsername and
 * clears its unread count. Each change (a send, its outcome, an incoming message, a resume)
 * rebuilds the shown list from the conversation through refreshMessages. activityInstance points
 * at this screen only between onResume and onPause.
 */
package com.ralnoto.wisdomtree.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：单聊（chatType 1，会话为对方的聊天账号 userId）或班级群聊（chatType 2，会话为 groupId）。
 * Shows the conversation's messages and sends text. Every message sent carries the class and both
 * parties' names, pictures, ids and types as attributes, which the conversation list and the
 * notifications read back. The screen always returns result 100, which tells the screens that
 * opened it to go back to the conversation list.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {

	/** The screen in the foreground, which receives new messages instead of a notification. */
	public static ConversationActivity activityInstance;

	private int chatType;
	/**
	 * Conversation key: the group id for group chat, otherwise the partner's chat account. It is
	 * used to load the conversation, to address sent messages and to match incoming ones.
	 */
	private String toChatUsername;
	private String className, classId, classPic, classNumber;
	private String toRealName, toPic, toUserId;
	/**
	 * Set only for single chat; group chat leaves both at 0 and never sends them.
	 */
	private int toUserType, userType;

	private EMConversation conversation;
	/**
	 * A snapshot copied from the conversation by refreshMessages; the adapter reads only this
	 * list, so the screen changes only when it is refilled.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any value other than CHATTYPE_GROUP is handled as single chat, including a missing
		// extra, which defaults to CHATTYPE_SINGLE.
		chatType = intent.getIntExtra("chatType", ChatParameter.CHATTYPE_SINGLE);
		className = intent.getStringExtra(ChatParameter.GROUP_CLASS_NAME);
		classId = intent.getStringExtra(ChatParameter.GROUP_CLASS_ID);
		classPic = intent.getStringExtra(ChatParameter.GROUP_CLASS_PIC);
		// Sent as a String by most callers and as the number 0 by one.
		Object number = intent.getExtras() == null ? null : intent.getExtras().get(ChatParameter.GROUP_CLASS_NUMBER);
		// String.valueOf turns the number 0 into "0", which the title then hides just like an
		// empty value.
		classNumber = number == null ? null : String.valueOf(number);
		if (chatType == ChatParameter.CHATTYPE_GROUP) {
			toChatUsername = intent.getStringExtra(ChatParameter.GROUP_CLASS_GROUP_ID);
		} else {
			toChatUsername = intent.getStringExtra("userId");
			toRealName = intent.getStringExtra(ChatParameter.TO_REAL_NAME);
			toPic = intent.getStringExtra(ChatParameter.TO_HEAD_PIC);
			toUserId = intent.getStringExtra(ChatParameter.TO_USER_ID);
			toUserType = intent.getIntExtra(ChatParameter.TO_USER_TYPE, 0);
			userType = intent.getIntExtra(ChatParameter.USER_TYPE, 0);
		}
		// Set up front so that every way of leaving, the back key included, returns 100.
		setResult(100);
		setContentView(createContentView());

		// Must run after setContentView, because refreshMessages uses the adapter and list view
		// that createContentView creates.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		refreshMessages();
	}

	private View createContentView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xfff2f2f2);

		PageTop pt = new PageTop(this);
		pt.isHtml(false);
		if (chatType == ChatParameter.CHATTYPE_GROUP) {
			String title = className == null ? "" : className;
			// The class number is appended only when it is non-empty and not "0": className "Math"
			// with number 35 gives the title "Math(35)", and with 0 just "Math".
			if (!TextUtils.isEmpty(classNumber) && !"0".equals(classNumber)) {
				title += "(" + classNumber + ")";
			}
			pt.setText(title);
		} else {
			pt.setText(toRealName == null ? "" : toRealName);
		}
		root.addView(pt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(this);
		listView.setDivider(null);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// A height of 0 with weight 1 gives the list whatever height the title bar and input row
		// leave.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setBackgroundColor(Color.WHITE);
		int padding = dp(6);
		bottom.setPadding(padding, padding, padding, padding);
		editText = new EditText(this);
		editText.setHint("请输入内容");
		bottom.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(this);
		bottom.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume so the screen that is showing is the one published; the refresh picks
		// up messages that arrived while it was paused.
		activityInstance = this;
		refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Compared with this so that a screen pausing after another one has resumed does not clear
		// the newer screen's reference.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	/**
	 * 新消息：属于本会话时刷新列表并清掉未读数；别的会话的消息照常发通知。
	 */
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		final EMMessage message = (EMMessage) event.getData();
		// Group messages are matched by their recipient, the group id, and single-chat messages by
		// their sender; messages of other chats go to HXNotifier.
		String from = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		if (TextUtils.equals(from, toChatUsername)) {
			// The adapter and list may only change on the UI thread, so the unread reset and the
			// refresh are posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					conversation.resetUnreadMsgCount();
					refreshMessages();
				}
			});
		} else {
			HXNotifier.getInstance().onNewMsg(message);
		}
	}

	@Override
	public void onClick(View v) {
		// The text is checked after trimming but sent untrimmed, so "  hi " goes out with its
		// spaces while "   " is rejected.
		String content = editText.getText().toString();
		if (TextUtils.isEmpty(content.trim())) {
			showToast("输入内容不能为空");
			return;
		}
		sendText(content);
		editText.setText("");
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == ChatParameter.CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		setAttribute(message, ChatParameter.GROUP_CLASS_NAME, className);
		setAttribute(message, ChatParameter.GROUP_CLASS_ID, classId);
		setAttribute(message, ChatParameter.GROUP_CLASS_PIC, classPic);
		setAttribute(message, ChatParameter.GROUP_CLASS_NUMBER, classNumber);
		setAttribute(message, ChatParameter.FROM_REAL_NAME, AbleApplication.config.getUser("realName"));
		setAttribute(message, ChatParameter.FROM_HEAD_PIC, AbleApplication.config.getUser("headPic"));
		setAttribute(message, ChatParameter.FROM_USER_ID, AbleApplication.userId);
		if (chatType != ChatParameter.CHATTYPE_GROUP) {
			setAttribute(message, ChatParameter.TO_REAL_NAME, toRealName);
			setAttribute(message, ChatParameter.TO_HEAD_PIC, toPic);
			setAttribute(message, ChatParameter.TO_USER_ID, toUserId);
			// The two type ints are always set in single chat, so readers get 0 rather than a
			// missing attribute when the extras were absent.
			message.setAttribute(ChatParameter.TO_USER_TYPE, toUserType);
			message.setAttribute(ChatParameter.FROM_USER_TYPE, userType);
		}
		// Adding the message to the conversation before sending shows it at once; the callbacks
		// refresh again afterwards.
		conversation.addMessage(message);
		refreshMessages();
		// Both callbacks move to the UI thread before touching views; on failure the message stays
		// in the conversation and only a toast is added.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("发送失败");
						refreshMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Attributes are only set when there is a value, so readers get their defaults otherwise. */
	private void setAttribute(EMMessage message, String key, String value) {
		if (value != null) {
			message.setAttribute(key, value);
		}
	}

	private void refreshMessages() {
		if (conversation == null) {
			return;
		}
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Selecting the last index scrolls to the newest message; this is skipped for an empty
		// list, where the index would be -1.
		if (messages.size() > 0) {
			listView.setSelection(messages.size() - 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	private int dp(float value) {
		// Converts dp to pixels for this device's density, truncating: dp(6) at density 2.0 gives
		// 12.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * One row per message: the sender's name and time above the text, on the right for messages
	 * the user sent and on the left for received ones.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			TextView info, content;
			// Rows are built in code, and recycled rows are read back by child index, 0 for the
			// header and 1 for the text, so the order of addView must match.
			if (convertView == null) {
				row = new LinearLayout(ConversationActivity.this);
				row.setOrientation(LinearLayout.VERTICAL);
				int padding = dp(8);
				row.setPadding(padding, padding, padding, padding);
				info = new TextView(ConversationActivity.this);
				info.setTextColor(0xff999999);
				info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				row.addView(info);
				content = new TextView(ConversationActivity.this);
				content.setTextColor(0xff262626);
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				content.setBackgroundColor(Color.WHITE);
				content.setPadding(padding, padding, padding, padding);
				row.addView(content);
				convertView = row;
			} else {
				row = (LinearLayout) convertView;
				info = (TextView) row.getChildAt(0);
				content = (TextView) row.getChildAt(1);
			}
			EMMessage message = messages.get(position);
			boolean isSend = message.direct == EMMessage.Direct.SEND;
			// Received messages use the sender's fromRealName attribute and fall back to the
			// sender account when it is absent.
			String name = isSend ? "我" : message.getStringAttribute(ChatParameter.FROM_REAL_NAME, message.getFrom());
			info.setText(name + "  " + DateFormat.format("MM-dd kk:mm", message.getMsgTime()));
			content.setText(ConversationListAdapter.getMessageDigest(message));
			// Gravity on the vertical row moves both texts to the right for sent messages; it is
			// set on every call because rows are recycled.
			row.setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
