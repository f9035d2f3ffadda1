package com.ralnoto.wisdomtree.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;

/**
 * The school's own pages: with from "1" its activities (树下活动), with from "2" the card wallet
 * (卡包). Both are web pages of the club site, which close themselves through the page bridge.
 */
public class ExclusiveActivity extends BaseActivity {

	/**
	 * The placeholders are filled in order: userId first, then schoolId.
	 */
	private static final String ACTIVITY_URL = IP.CLUB + "/club/student/activity/toActivityList?userId=%s&schoolId=%s&userType=5";
	private static final String CARD_URL = IP.CLUB + "/club/student/card/toCardList?userId=%s&schoolId=%s&userType=5";

	private WebView mWebView;
	private View mLoadFailLayout;
	private String mLoadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_down_more);
		String from = getIntent().getStringExtra("from");
		if (!"2".equals(from)) {
			// The caller hides the new-activity dot on this result once the activities were seen.
			setResult(1001);
		}
		mLoadUrl = String.format("2".equals(from) ? CARD_URL : ACTIVITY_URL, AbleApplication.userId,
				AbleApplication.config.getUser("schoolId"));
		initView();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new WbJsInterfaceImpl(), "cardOrActiveAppWebView");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pd.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pd.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isShowLoadFailLayout(true);
			}
		});
		mWebView.loadUrl(mLoadUrl);
		mLoadFailLayout = findViewById(R.id.loadfail);
		mLoadFailLayout.findViewById(R.id.refresh_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowLoadFailLayout(false);
				mWebView.loadUrl(mLoadUrl);
			}
		});
	}

	private void isShowLoadFailLayout(boolean isShow) {
		mWebView.setVisibility(isShow ? View.GONE : View.VISIBLE);
		mLoadFailLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps back through the pages first, then closes the screen.
		if (mLoadFailLayout.getVisibility() == View.GONE && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	class WbJsInterfaceImpl {
		/**
		 * 关闭h5界面
		 */
		@JavascriptInterface
		public void closeCardOrActiveView() {
			if (!isFinishing()) {
				finish();
			}
		}
	}
}
