/*
 * Builds the request parameters for a live course's question list, for adding, deleting and
 * pushing questions, and for banning or unbanning a user from talking. It hands each request to
 * ThreadPoolUtils.execute together with the handler and an integer code that identifies the
 * request. Every request method clears the one shared hashMap and refills it, so no key from an
 * earlier request is sent again. askClick sends nothing: it only reads and checks the typed text.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;

public class AskView {
	protected Gson gson;
	public HashMap<String,String> hashMap;
	public MyProgressDialog pd;
	/**
	 * Must be a BaseActivity, because askClick casts it both to show a toast and to reach the
	 * input method service.
	 */
	private Context context;
	/**
	 * getHistoryAsk and getAskList both post to this endpoint; only getAskList also sends a type.
	 */
	private String getAskListUrl= IP.HXAPP+ "/appstudent/student/live/getQuestionsById";
	 public Handler handler;
	private String addQuestionUrl = IP.HXAPP + "/appstudent/student/live/addQuestion";
	private String delQuestionUrl = IP.HXAPP + "/appstudent/student/live/delQuestion";
	private String banTalkUrl = IP.HXAPP + "/appstudent/student/live/banTalk";
	private String pushQuestionUrl = IP.HXAPP + "/appstudent/student/live/pushQuestion";
	// Reply codes of the older player LiveSystemVideoPlayerActivity (a LiveInfo), which reads them
	// under these numbers.
	public static final int M_ASKLIST = 2;
	public static final int M_PUSHLIST = 3;
	public static final int M_DELETE = 12;
	public static final int M_ADD = 13;
	public static final int M_BAN = 14;
	public static final int M_PUSH = 15;
	public AskView(Context context, Handler h, HashMap<String,String> hashMap, MyProgressDialog pd) {
		this.context = context;
		this.handler = h;
		this.hashMap = hashMap;
		this.pd = pd;
	}
	/**
	 * Returns the text as typed, or null when it is empty, in which case a toast is shown instead;
	 * for non-empty text it also hides the soft keyboard for the field's window.
	 */
	public String askClick(EditText et_ask) {
		String ask = null;
		String content = et_ask.getText().toString();
		if(TextUtils.isEmpty(content)){
			((BaseActivity)context).showToast("没有内容");
		}else{
			ask = content;
			InputMethodManager imm = (InputMethodManager) ((BaseActivity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_ask.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return ask;
	}
	/**
	 * Sends only liveId, and the caller's code is passed as both int arguments to execute.
	 */
	public void getHistoryAsk(String liveId, int m_HISTORYASK){
		hashMap.clear();
		hashMap.put("liveId", liveId);
		ThreadPoolUtils.execute(handler, getAskListUrl, hashMap, m_HISTORYASK,m_HISTORYASK);
	}
	
	
	/**
	 * type "0" 提问列表, "1" 推送列表
	 */
	public void getAskList(String type, LiveInfo liveinfo) {
		hashMap.clear();
		hashMap.put("liveId", String.valueOf(liveinfo.liveId));
		hashMap.put("type", type);
		// Any type other than "1" selects M_ASKLIST, including "0" and null, since
		// "1".equals(null) is false. For example, "1" gives 3 and "0" gives 2.
		int code = "1".equals(type) ? M_PUSHLIST : M_ASKLIST;
		ThreadPoolUtils.execute(handler, getAskListUrl, hashMap, code, code);
	}

	public void addQuestion(String content, LiveInfo liveinfo) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("liveId", String.valueOf(liveinfo.liveId));
		hashMap.put("content", content);
		ThreadPoolUtils.execute(handler, addQuestionUrl, hashMap, M_ADD);
	}

	/**
	 * checkedId (the tab shown) comes back as arg1, so the reply removes the item from that list.
	 */
	public void delTalk(String questionId, int checkedId, LiveInfo liveinfo) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("liveId", String.valueOf(liveinfo.liveId));
		hashMap.put("questionId", questionId);
		ThreadPoolUtils.execute(handler, delQuestionUrl, hashMap, M_DELETE, checkedId);
	}

	/**
	 * ban 1 禁言, 0 解禁
	 */
	public void banTalk(TalkUtils talk, int ban, int checkedId, LiveInfo liveinfo) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("liveId", String.valueOf(liveinfo.liveId));
		hashMap.put("targetUserId", talk.userId);
		// ban is sent as text, so 1 becomes "1" and 0 becomes "0"; checkedId travels with M_BAN
		// the same way it does in delTalk.
		hashMap.put("type", String.valueOf(ban));
		ThreadPoolUtils.execute(handler, banTalkUrl, hashMap, M_BAN, checkedId);
	}

	public void pushTalk(TalkUtils talk, LiveInfo liveinfo) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("liveId", String.valueOf(liveinfo.liveId));
		// The questionId value is read from talk.score.
		hashMap.put("questionId", talk.score);
		ThreadPoolUtils.execute(handler, pushQuestionUrl, hashMap, M_PUSH);
	}
}
