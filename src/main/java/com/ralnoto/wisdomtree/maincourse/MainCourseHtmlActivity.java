/*
 * Shows a course's web page in a WebView and lets the user enroll in, share, or jump from the page
 * into a live or recorded lesson. onCreate reads the BCCourseInfo and course type from the Intent,
 * sets up the WebView and, for most course types, asks MainCourseUtil whether the user is
 * enrolled. That reply comes back through handleMessage as code1 and an enrollment request's reply
 * as code2; each toggles the join button and the enrolled badge. Page script calls
 * AppLiveCourseWebView, which builds the Intent for the right player screen. onPageStarted keeps
 * onCoursePage current, so the bridge acts only while a page from the course's own host is loaded.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivityOld;
import com.ralnoto.wisdomtree.livecourse.activity.NotlivingActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.utils.ShareUtils;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MainCourseHtmlActivity extends BaseActivity implements
		View.OnClickListener, ShareUtils.ShareListener {
	private WebView mWebView;
	private BCCourseInfo mBCCourseInfo;
	private ShareUtils shareUtils;
	private String courseType;
	private TextView joinView;
	private ImageView goEnrollSuccess;
	/**
	 * Codes echoed back as msg.what in handleMessage: code1 marks an enrollment-status reply,
	 * code2 the reply to an enrollment request.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	/**
	 * Parses the bridge's planStartTime; kk is the 1-24 hour field, and a string not matching this
	 * pattern makes parse throw ParseException.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat(
			"yyyy-MM-dd kk:mm:ss", Locale.CHINA);
	private TimeHelper tHelper; 
	/**
	 * 直播开始前可提前进入的秒数
	 */
	private int advanceJoinTime = 60 * 120;
	/**
	 * Result of the last join-time check. It starts true, and a planStartTime that fails to parse
	 * leaves the previous value in place. advanceJoinTime above is 60 * 120 = 7200 seconds, two
	 * hours.
	 */
	private boolean advanceJoin = true;
	/** The bridge answers only while the course's own page is shown. */
	private volatile boolean onCoursePage = true;
	
	/**
	 * initDate must run before initView, because initView loads mBCCourseInfo.url and isCourseHost
	 * compares against it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_course_html);
		initDate();
		initView();

		// courseType "1" also skips the enrollment-status query.
		if ("1".equals(courseType)) {
			/*	指定课程不显示加入课程选项和已报名*/
			goEnrollSuccess.setVisibility(View.GONE);
			joinView.setVisibility(View.GONE);
		} else {
			/*	没有登陆的时候只现实可以报名*/
			if (AbleApplication.userId == null) {
				joinView.setVisibility(View.VISIBLE);
			}

			// The reply arrives in handleMessage as code1. MainCourseUtil.isPlacardRegist sends
			// nothing without a userId, so a logged-out user keeps the join button shown above.
			if (mBCCourseInfo != null && mBCCourseInfo.id != null) {
				MainCourseUtil.isPlacardRegist(handler, hashMap, ""
						+ mBCCourseInfo.id, code1);
			}
		}
	}

	/**
	 * Clears cookies before any page loads, then configures the WebView, installs the bridge and
	 * both clients, and only then loads the course URL, so bridge and host tracking are ready for
	 * the first page.
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.mWebView);
		findViewById(R.id.shareView).setOnClickListener(this);
		findViewById(R.id.finishHtml).setOnClickListener(this);
		joinView = (TextView) findViewById(R.id.joinView);
		goEnrollSuccess = (ImageView) findViewById(R.id.goEnrollSuccess);

		joinView.setOnClickListener(this);
		goEnrollSuccess.setOnClickListener(this);

		removeAllCookie();

		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true); // 支持js
		mWebView.getSettings().setDefaultTextEncodingName("utf-8"); // 设置文本编码

		// On API 21 and later mixed content is blocked by default; compatibility mode lets an
		// https page load some http content.
		if (Build.VERSION.SDK_INT >= 21) {
			mWebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true); // 自动加载图片
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setDomStorageEnabled(true); // 启用DOM存储
		mWebView.getSettings().setAllowFileAccess(true);

		// Exposed to page script as window.appLiveCourseWebView; its methods run on a WebView
		// background thread, not the UI thread.
		mWebView.addJavascriptInterface(new AppLiveCourseWebView(),
				"appLiveCourseWebView");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer through ACTION_VIEW and return true so the WebView
				// skips them; a missing handler is only logged. Every other URL loads in this same
				// WebView.
				boolean returnVule = false;
				if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					returnVule = true;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					view.loadUrl(url);
				}
				return returnVule;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs on each navigation, so onCoursePage turns false as soon as a page from
				// another host starts loading.
				onCoursePage = isCourseHost(url);
				super.onPageStarted(view, url, favicon);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Returning true means this code owns the JsResult; the page's script waits until
			// confirm is called, and the dialog is not cancelable, so its one button is the only
			// way out.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new MyAlertDialog.Builder(
						MainCourseHtmlActivity.this).setMessage(message)
						.setPositiveButton(R.string.check,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}

			// The two buttons call confirm or cancel, which the page's confirm() sees as true or
			// false.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				new MyAlertDialog.Builder(
						MainCourseHtmlActivity.this)
						.setMessage(message)
						.setPositiveButton(R.string.check,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});

		if (mBCCourseInfo != null && mBCCourseInfo.url != null) {
			mWebView.loadUrl(mBCCourseInfo.url);
		}

	}

	/**
	 * Either extra may be absent, which the null checks on mBCCourseInfo elsewhere allow for.
	 */
	private void initDate() {
		mBCCourseInfo = (BCCourseInfo) getIntent().getSerializableExtra(
				"mBCCourseInfo");
		courseType = getIntent().getStringExtra("courseType");
		shareUtils = new ShareUtils(this, MainCourseHtmlActivity.this, true);
	}

	/**
	 * Each msg.obj is parsed as JSON into IntegerResponse, where rt == 1 means yes. Every message,
	 * handled here or not, is passed on to BaseActivity.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case code1:
			IntegerResponse json = gson.fromJson(msg.obj.toString(),
					IntegerResponse.class);
			if (json != null) {
				msg.arg1 = -1;
				// Already enrolled: the badge replaces the join button; any other rt shows the
				// join button.
				if (json.rt == 1) {
					joinView.setVisibility(View.GONE);
					goEnrollSuccess.setVisibility(View.VISIBLE);
				} else {
					joinView.setVisibility(View.VISIBLE);
					goEnrollSuccess.setVisibility(View.GONE);
				}
			}
			break;
		case code2:
			IntegerResponse json2 = gson.fromJson(msg.obj.toString(),
					IntegerResponse.class);
			if (json2 != null) {
				msg.arg1 = -1;
				// Enrollment succeeded: result code 101 goes back to the caller, the success
				// screen opens and the badge replaces the join button. Any other rt leaves the
				// views unchanged.
				if (json2.rt == 1) {
					setResult(101);
					cancelToast(-1);
					goEnrollSuccess();
					goEnrollSuccess.setVisibility(View.VISIBLE);
					joinView.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Gson target for both replies; only rt is read.
	 */
	public class IntegerResponse {
		public int rt;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finishHtml:
			// The close button walks back through page history first and finishes only when there
			// is none, as the back key does.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.joinView:
			// Logged-out users go to LoginActivity with request code 99; onActivityResult
			// re-queries the status only when that screen also returns 99.
			if (mBCCourseInfo != null && mBCCourseInfo.id != null) {
				if (AbleApplication.userId == null) {
					Intent it = new Intent();
					it.setClass(MainCourseHtmlActivity.this, LoginActivity.class);
					startActivityForResult(it, 99);
				} else {
					// A dialog cannot be shown on a finishing activity. The registration reply
					// arrives in handleMessage as code2.
					if (!isFinishing()) {
						pd.show();
					}
					MainCourseUtil.placardRegist(handler, hashMap, ""
							+ mBCCourseInfo.id, code2);
				}
			}
			break;
		case R.id.shareView:
			if (mBCCourseInfo != null && shareUtils != null) {
				shareUtils.showShareView();
			}
			break;
		case R.id.goEnrollSuccess:
			goEnrollSuccess();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens EnrollSuccessActivity with the course name and brief; reached from the badge and after
	 * a successful enrollment.
	 */
	private void goEnrollSuccess() {
		if (mBCCourseInfo != null) {
			Intent intent = new Intent(MainCourseHtmlActivity.this,
					EnrollSuccessActivity.class);
			intent.putExtra("courseName", mBCCourseInfo.name);
			intent.putExtra("brief", mBCCourseInfo.brief);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 99 && resultCode == 99) {
			if (mBCCourseInfo != null && mBCCourseInfo.id != null) {
				MainCourseUtil.isPlacardRegist(handler, hashMap, ""
						+ mBCCourseInfo.id, code1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes every WebView cookie, session or not, each time this screen opens, while keeping
	 * cookie acceptance on. createInstance must precede sync, which flushes the change on older
	 * releases.
	 */
	@SuppressWarnings("deprecation")
	private void removeAllCookie() {
		CookieSyncManager cm = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cm.sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Compares hosts ignoring case, so the course host in upper case still matches. A null course
	 * URL or host gives false, which blocks the bridge.
	 */
	private boolean isCourseHost(String url) {
		if (mBCCourseInfo == null || mBCCourseInfo.url == null) {
			return false;
		}
		String host = Uri.parse(mBCCourseInfo.url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/**
	 * Adds share=1 with the right separator: /c?id=5 becomes /c?id=5&share=1, and /c becomes
	 * /c?share=1.
	 */
	private String shareUrl() {
		return mBCCourseInfo.url + (mBCCourseInfo.url.contains("?") ? "&" : "?") + "share=1";
	}

	/**
	 * Any exception here, including one from a null course, is only logged.
	 */
	@Override
	public void onShareToQQ() {
		try {
			try {
				shareUtils.shareToQQ(mBCCourseInfo.name, mBCCourseInfo.brief,
						shareUrl(), mBCCourseInfo.indexImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {

		}
	}

	@Override
	public void onShareToSina() {
		try {
			try {
				shareUtils.shareToSina(false, null, shareUrl(),
						mBCCourseInfo.brief + " ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {

		}
	}

	@Override
	public void onShareToWeChatFriend() {
		try {
			try {
				// The third argument is the only difference from onShareToWeChatFriends: false
				// here, true there.
				shareUtils.shareToWeChat(false, null, false,
						mBCCourseInfo.brief, mBCCourseInfo.name,
						shareUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {

		}
	}

	@Override
	public void onShareToWeChatFriends() {
		try {
			try {
				shareUtils.shareToWeChat(false, null, true,
						mBCCourseInfo.brief, mBCCourseInfo.name,
						shareUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {

		}

	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * onCoursePage is written on the WebView's thread and read here on the bridge thread, which is
	 * why it is volatile.
	 */
	@SuppressWarnings("unused")
	public class AppLiveCourseWebView {

		/**
		 * videoId 0 means a live lesson, checked against its start time; any other videoId plays
		 * that recording in RePlayNewActivity. Logged-out users only get a toast.
		 */
		@JavascriptInterface
		public void jumpToLiveCourseWithLiveDic(int liveId, String liveName,
				String planStartTime, String planEndTime, String logoPic,
				String speakerName, int duration, int videoId) {
			if (!onCoursePage) {
				return;
			}
			if (AbleApplication.userId == null) {
				cancelToast(-1);
				showToast("请先去登录哦");
			} else {
				Intent intent = new Intent();
				if (videoId == 0) {// 直播

					/* 判断上课时间是否到了*/
					long joinTime;
					try {
						// The join window opens two hours early: a planStartTime of 14:00:00 gives
						// a joinTime of 12:00:00, as epoch milliseconds.
						joinTime = mFormat.parse(planStartTime).getTime() - advanceJoinTime * 1000L;
						tHelper = new TimeHelper(System.currentTimeMillis());
						// If TimeHelper, built from the current time, reports joinTime reached,
						// the live player opens; otherwise the waiting screen NotlivingActivity
						// does.
						if (tHelper.isTimeTo(joinTime)) {	
							advanceJoin = true;
						} else {
							advanceJoin = false;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (!advanceJoin) {
						intent.setClass(MainCourseHtmlActivity.this, NotlivingActivity.class);
						intent.putExtra("livename", liveName); // 设置直播名称
						intent.putExtra("teachername", speakerName); // 设置老师的名字
						intent.putExtra("planStartTime", planStartTime); // 设置开始直播的时间
						intent.putExtra("livepic", logoPic);
						intent.putExtra("liveId", String.valueOf(liveId));
					} else {
						LiveReplayInfo liveReplayInfo = new LiveReplayInfo();
						liveReplayInfo.isStudent = 0;
						liveReplayInfo.studentInfo = null;
						liveReplayInfo.liveId = liveId;
						liveReplayInfo.liveName = liveName;
						liveReplayInfo.planStartTime = planStartTime;
						liveReplayInfo.planEndTime = planEndTime;
						liveReplayInfo.logoPic = logoPic;
						liveReplayInfo.speakerName = speakerName;
						liveReplayInfo.liveBear = 1;
						intent.setClass(MainCourseHtmlActivity.this, LiveSystemVideoPlayerActivityOld.class);
						intent.putExtra("liveInfo", liveReplayInfo);
						intent.putExtra("isTestAccount", 0);
						intent.putExtra("from", 2);
						intent.putExtra("size", 0);
					}
				} else {
					// The recording is wrapped as a LiveSystemInfo holding one BackVideo with the
					// given id and duration and watchTime 0, with index2 set to 0.
					LiveSystemInfo liveSystemInfo = new LiveSystemInfo();
					liveSystemInfo.isStudent = 0;
					liveSystemInfo.studentInfo = null;
					liveSystemInfo.liveId = liveId;
					liveSystemInfo.liveName = liveName;

					LiveSystemInfo.BackVideo backVideo = new LiveSystemInfo.BackVideo();
					ArrayList<LiveSystemInfo.BackVideo> backVideos = new ArrayList<LiveSystemInfo.BackVideo>();
					backVideos.add(backVideo);
					backVideo.duration = duration;
					backVideo.id = videoId;
					backVideo.watchTime = 0;
					liveSystemInfo.backVideos = backVideos;

					intent.putExtra("liveReplayInfo", liveSystemInfo);
					intent.putExtra("index2", 0);
					intent.putExtra("hasVideoSize", 0);
					intent.putExtra("hasWatchTimes", 1);
					intent.setClass(MainCourseHtmlActivity.this,
							RePlayNewActivity.class);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Holds the same fields as the bridge arguments, minus duration.
	 */
	public class NSDictionary {
		public int liveId;
		public String liveName;
		public String planStartTime;
		public String planEndTime;
		public String logoPic;
		public String speakerName;
		public int videoId;

	}
}
