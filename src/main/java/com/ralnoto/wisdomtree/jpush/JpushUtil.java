/*
 * Registers the logged-in user's JPush alias or tags, posting each request through a Handler so
 * that the JPush call runs in handleMessage. addTagsAndAlias validates input, saves the full tag
 * string in the per-user config and queues a message. handleMessage calls JPush with the stored
 * context and one of two callbacks; on a timeout code, a callback requeues the same request after
 * 60 s if a network is active. getInstance hands out one shared instance, so the context field
 * holds whichever context was passed last.
 */
package com.ralnoto.wisdomtree.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralnoto.wisdomtree.base.AbleApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JpushUtil implements Handler.Callback {
	private Context context;
	private static final int MSG_SET_ALIAS = 1001;// 设置别名
	private static final int MSG_SET_TAGS = 1002;// 设置标签
	private static final int MSG_SET_TAGS_ALIAS = 1003;// 设置别名和标签
	private static JpushUtil jpushUtil = null;
	/**
	 * Created in the private constructor with the calling thread's Looper, so the first
	 * getInstance call must come from a thread that has one.
	 */
	private static Handler mHandler;
	private final String TAG = "JPUSHUTIL";

	private JpushUtil() {
		mHandler = new Handler(this);
	}

	public static JpushUtil getInstance() {
		if (jpushUtil == null) {
			jpushUtil = new JpushUtil();
		}
		return jpushUtil;
	}

	public void addTagsAndAlias(Context context, String newTagsOrAlias, String tagsOrAlias,
			int tagOrAlias) {
		this.context = context;
		// tagOrAlias selects the operation: 1 sets newTagsOrAlias as the alias, 2 replaces the
		// tags with those parsed from tagsOrAlias, and other values do nothing.
		if (tagOrAlias == 1) {
			// 表示设置别名
			if (newTagsOrAlias != null && isValidTagAndAlias(newTagsOrAlias)) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, newTagsOrAlias));
			}
		} else if (tagOrAlias == 2) {
			// 表示设置标签
			Set<String> tagsSet = new HashSet<>();
			if (!TextUtils.isEmpty(tagsOrAlias)) {
				// 操作保存全部的标签
				AbleApplication.config.setUser(AbleApplication.userId + "JPUSH_TAGS", tagsOrAlias);
				// Only a string ending in ';' is split: "a;b;" gives {a, b}, with pieces failing
				// the pattern dropped. "a;b" or "a" is added whole without the pattern check.
				if (tagsOrAlias.contains(";") && tagsOrAlias.endsWith(";")) {
					// 用“;”分开多个标签
					String[] s = tagsOrAlias.split(";");
					if (s != null && s.length > 0) {
						for (String string : s) {
							if (!TextUtils.isEmpty(string) && isValidTagAndAlias(string)) {
								tagsSet.add(string);
							}
						}
					}
				} else {
					tagsSet.add(tagsOrAlias);
				}
			} else {
				// 操作保存全部的标签
				AbleApplication.config.setUser(AbleApplication.userId + "JPUSH_TAGS", null);
			}
			// For an empty tagsOrAlias this sends an empty set after the saved string is set to
			// null.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagsSet));
		}
	}

	// 按类型向以“;”分隔的标签串中添加（1）或移除（2）一项
	public static String getJpushString(String tagsOrAlias, String tagOrAlias, int aferType) {
		if (tagsOrAlias != null) {
			if (tagsOrAlias.endsWith(";")) {
				// 当存在多个时
				if (!(";" + tagsOrAlias).contains(";" + tagOrAlias + ";") && aferType == 1) {
					tagsOrAlias += tagOrAlias + ";";
				} else if ((";" + tagsOrAlias).contains(";" + tagOrAlias + ";") && aferType == 2) {
					tagsOrAlias = (";" + tagsOrAlias).replace(";" + tagOrAlias + ";", ";").substring(1);
				}
			} else {
				// A string without a trailing ';' gets one first: adding b to "a" returns "a;b;",
				// while removing a returns an empty string.
				tagsOrAlias = tagsOrAlias + ";";
				if (!(";" + tagsOrAlias).contains(";" + tagOrAlias + ";") && aferType == 1) {
					tagsOrAlias = tagsOrAlias + tagOrAlias + ";";
				} else if ((";" + tagsOrAlias).contains(";" + tagOrAlias + ";") && aferType == 2) {
					tagsOrAlias = (";" + tagsOrAlias).replace(";" + tagOrAlias + ";", ";").substring(1);
				}
			}
		} else {
			// With no existing string, the item plus ';' is returned whatever aferType is, even
			// for a removal.
			tagsOrAlias = tagOrAlias + ";";
		}
		return tagsOrAlias;
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(TAG, "Set tag and alias success");
				break;

			case 6002:
				Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
				if (isConnected(context)) {
					// 6002 is handled as a timeout: the alias is retried after 60 s only when a
					// network is active, and each further timeout schedules another retry.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;

			default:
				Log.e(TAG, "Failed with errorCode = " + code);
			}
		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(TAG, "Set tag and alias success");
				break;

			case 6002:
				Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
				if (isConnected(context)) {
					// The retry resends the tag set that the callback reports, through the same
					// handler path as the first request.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				Log.e(TAG, "Failed with errorCode = " + code);
			}
		}
	};

	// 检验网络
	private boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		return (info != null && info.isConnected());
	}

	// 检验标签和别名
	private boolean isValidTagAndAlias(String s) {
		// Allows CJK ideographs, ASCII digits and letters, '_' and '-'; {0,} lets the empty string
		// pass.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SET_ALIAS:
			Log.d(TAG, "Set alias in handler.");
			JPushInterface.setAlias(context, (String) msg.obj, mAliasCallback);
			break;

		case MSG_SET_TAGS:
			Log.d(TAG, "Set tags in handler.");
			JPushInterface.setTags(context, (Set<String>) msg.obj, mTagsCallback);
			break;

		default:
			break;
		}
		// Returning false lets Handler also run its own handleMessage, which does nothing here
		// because Handler is not subclassed.
		return false;
	}
}
