/*
 * Shows a customer-service chat page in a web view and closes the screen in step with that page.
 * init builds the chat URL, appending the user id and name (or guest values when nobody is logged
 * in) as one URL-encoded info parameter, and exposes a JavaScript bridge object. Back and the
 * title's left button ask the page to close the chat; the activity finishes at once only when the
 * page has reported no status or status "E", and otherwise waits for the page to call
 * changeEvalStatus or backPage with "2".
 */
package com.ralnoto.wisdomtree.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OnlineServiceActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	/**
	 * Last status the page reported; written on the bridge thread and read by exit on the UI
	 * thread.
	 */
	private String chatStatus;
	private String serviceUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineservice);
		init();
	}
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		PageTop title = (PageTop) findViewById(R.id.title);
		title.setText("在线客服");
		title.getLeftBtn().setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Scripts in the loaded page call the @JavascriptInterface methods of this object by that
		// name to report chat status.
		webView.addJavascriptInterface(new Live800PageConnector(), "Live800PageConnector");
		webView.setWebViewClient(new WebViewClient());
		serviceUrl = "https://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID"
				+ "&jid=YOUR_JID&enterurl=APP咨询&info=";
		try {
			if(AbleApplication.userId==null){
				//用户没有登录
				serviceUrl += URLEncoder.encode("userId=-1&name=游客&memo=未开发其它信息","UTF-8");
			}else{
				//用户已经登录
				serviceUrl += URLEncoder.encode("userId="
						+AbleApplication.userId+"&name="
						+ AbleApplication.config.getUser("realName") 
						+ "&memo=未开发其它信息", "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the URL is loaded with an empty info value.
			e.printStackTrace();
		}
		webView.loadUrl(serviceUrl);
	}
	public void exit() {
		webView.loadUrl("javascript:Live800AppConnector.closeChat()");
		if(TextUtils.isEmpty(chatStatus) || "E".equals(chatStatus)){
			finish();
		}
	}
	public class Live800PageConnector {
		@JavascriptInterface
		public void changeChatStatus(String status) {
			chatStatus = status;
		}
		public void newMsg(String status) {
		}
		public void closeChat(String status) {
		}
		@JavascriptInterface
		public void changeEvalStatus(String status) {
			// The page calls this on the bridge thread; the web view takes calls on the UI thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:Live800AppConnector.closeChat()");
					finish();
				}
			});
		}
		@JavascriptInterface
		public void backPage(String status) {
			// Only status "2" closes the screen; any other value is ignored.
			if("2".equals(status)){
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			exit();
		}
	}
	@Override
	public void onBackPressed() {
		exit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page-visit statistics need a matching resume and pause call for each activity.
		StatService.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Releases the web view once the activity is gone, since nothing else holds it.
			webView.destroy();
		}
	}
}
