package com.ralnoto.wisdomtree.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.PageTop;

/**
 * 选课：学校的共享学分课或校内课程，由选课系统的网页完成，凭token（或uuid）进入。
 * type 3 is shared courses and type 2 in-school courses; with type 1 (both) position 0 is the
 * shared card and any other position the in-school one. Once a course was chosen the screen
 * returns 99, which the callers take as "my courses changed".
 */
public class CreditCourseActivity extends BaseActivity {

	private final String courseUrl = IP.MYUNI + "/app/chooseCourse";

	private WebView webView;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineservice);
		String token = getIntent().getStringExtra("token");
		String uuid = getIntent().getStringExtra("uuid");
		int type = getIntent().getIntExtra("type", 0);
		int position = getIntent().getIntExtra("position", 0);
		boolean isShare = type == 3 || (type == 1 && position == 0);

		PageTop title = (PageTop) findViewById(R.id.title);
		title.setText(isShare ? "学分课" : "校内课程");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.addJavascriptInterface(new ChooseCourseConnector(), "chooseCourseAppWebView");
		webView.setWebViewClient(new WebViewClient() {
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
		});
		// Exactly one of token or uuid comes in; an empty uuid means the token path.
		String url = courseUrl + "?userId=" + AbleApplication.userId + "&courseType=" + (isShare ? "1" : "2");
		if (TextUtils.isEmpty(uuid)) {
			url += "&token=" + token;
		} else {
			url += "&uuid=" + uuid;
		}
		webView.loadUrl(url);
	}

	public class ChooseCourseConnector {
		/**
		 * 网页选课成功
		 */
		@JavascriptInterface
		public void chooseSuccess() {
			setResult(99);
		}

		/**
		 * 关闭选课页面
		 */
		@JavascriptInterface
		public void closeView() {
			if (!isFinishing()) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps back through the pages first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
