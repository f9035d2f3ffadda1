package com.ralnoto.wisdomtree.livecourse.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;

public class AskView {
	protected Gson gson;
	public HashMap<String,String> hashMap;
	public MyProgressDialog pd;
	private Context context;
	private String getAskListUrl= IP.HXAPP+ "/appstudent/student/live/getQuestionsById";
	 public Handler handler;
	public AskView(Context context, Handler h, HashMap<String,String> hashMap, MyProgressDialog pd) {
		this.context = context;
		this.handler = h;
		this.hashMap = hashMap;
		this.pd = pd;
	}
	/**
	 * Returns the entered text, or null after a toast when the field is empty. The keyboard is
	 * hidden only on success. context must be a BaseActivity, or the casts throw.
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
	public void getHistoryAsk(String liveId, int m_HISTORYASK){
		// The map is shared with other requests, so clearing it first keeps their keys out of this
		// one.
		hashMap.clear();
		hashMap.put("liveId", liveId);
		ThreadPoolUtils.execute(handler, getAskListUrl, hashMap, m_HISTORYASK,m_HISTORYASK);
	}
	
	
}
