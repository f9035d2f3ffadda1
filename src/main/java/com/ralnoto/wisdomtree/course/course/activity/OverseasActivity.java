/*
 * Shows a web page in a WebView and lets the user share it to WeChat chats, WeChat Moments, Weibo
 * or QQ, with an extra like button for daily articles. The intent extra "from" selects the page
 * URL, share text, title bar look and share wording. onCreate, init, onPageFinished, initSina and
 * qqTencentShare all branch on the same codes "2", "3" and "4", with everything else as the
 * default, so they must stay in step. The page title stored in courseName by onPageFinished is
 * read later by the share methods. A like request goes out through ThreadPoolUtils and its reply
 * reaches handleMessage, which updates the button state held in mIsZan and mArticleDailyDto.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

public class OverseasActivity extends BaseActivity {
	/**
	 * Points to the newest instance; set in onCreate and cleared in onDestroy only while it still
	 * refers to that same instance, so an older instance being destroyed does not wipe a newer
	 * one.
	 */
	public static  OverseasActivity overseasActivity;
	// 微信分享
	public static String APP_ID = "WECHAT_APP_ID";
	//QQ分享 
	private String APP_ID_QQ = "QQ_APP_ID";
	// 新浪微博分享
	private String shareContent ="";
	/**
	 * Always equal to serviceUrl after onCreate; the "2" page loads with "?from=app" appended, but
	 * that suffix is not part of what is shared.
	 */
	private String shareUrl ="";
	private String text = "大家快来围观~~~O(∩_∩)O";
	private String APP_KEY = "WEIBO_APP_KEY";
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	//分享控件
	private LinearLayout shareAll;
	public PopupWindow window = null;
	private IWeiboShareAPI sinaApi;
	private IWXAPI wechatApi;
	private Tencent tencent;// qq分享
	private Intent it;
	private String path;
	private Bitmap shareBitmap;
	private String from;
	private RelativeLayout background;
	private TextView title;
	private String courseName;
	private NewForumFragment.ArticleDailyDto mArticleDailyDto;
	private TextView mZanButton;
	/**
	 * True once the article reports an existing like or a like request has been sent. It is set
	 * before the server replies so repeated taps are refused, and handleMessage clears it again
	 * when a reply carries arg1 == 1.
	 */
	private boolean mIsZan;
	/**
	 * Message "what" code for the like request, passed to ThreadPoolUtils and matched in
	 * handleMessage.
	 */
	private final int code1 = 1;
	private Drawable mDrawableTopZan;
	private Drawable mDrawableTopNoZan;
	/**
	 * Like endpoint; receives userId and articleId as form parameters from the like button's click
	 * handler.
	 */
	private final String xinXianShiZanUrl = IP.HXAPP + "/appstudent/student/bbs/saveDailyArticleLike";

	private  WebView webView;
	private String serviceUrl;
	private InputMethodManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail_vp);
		overseasActivity=this;
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		it = getIntent();
		from = it.getStringExtra("from");
		// Each branch fixes the page address and the text used as the share description; the "2"
		// page has a fixed address and promotional text, while the others read their URL from a
		// different intent extra.
		if("2".equals(from))
		{
			serviceUrl = "https://www.learning.example/columnsapp/student/howlearn.html";
			shareContent = "下载知学园APP，学习、作业、考试就在弹指间";
		}else if("3".equals(from)){
			serviceUrl = it.getStringExtra("serviceUrl");
			shareContent = serviceUrl;
		}else if("4".equals(from)){
			serviceUrl = it.getStringExtra("xinxianshiUrl");
			// For "4" the articleDailyDto extra must be present. An empty article body falls back
			// to the URL, and initSina detects this case by comparing shareContent with
			// serviceUrl.
			shareContent = ((NewForumFragment.ArticleDailyDto)getIntent().getSerializableExtra("articleDailyDto")).content;
			if(TextUtils.isEmpty(shareContent)){
				shareContent = serviceUrl;
			}
		}else{
			serviceUrl = it.getStringExtra("overseasUrl");
			shareContent = serviceUrl;
		}
		shareUrl = serviceUrl;
		init();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		shareAll = (LinearLayout) findViewById(R.id.layout);
		webView = (WebView) findViewById(R.id.wv_webview);
		background = (RelativeLayout) findViewById(R.id.title_background);
		title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back_Btn);
		ImageView share = (ImageView) findViewById(R.id.share);

		// The title bar colours and icons follow the same "from" codes as onCreate; only the
		// article page ("4") switches to a white bar with dark icons.
		if("2".equals(from))
		{
			background.setBackgroundColor(getResources().getColor(R.color.invite_students_color));
			title.setText("如何学习");
		}else if("3".equals(from)){
			background.setBackgroundColor(getResources().getColor(R.color.black));
			title.setText("详情页");
		}else if("4".equals(from)){
			background.setBackgroundColor(getResources().getColor(R.color.white));
			title.setText("每日新鲜事");
			title.setTextColor(Color.BLACK);
			back.setImageResource(R.drawable.chat_btn_back);
			share.setImageResource(R.drawable.icon_share);
		}else{
			background.setBackgroundColor(getResources().getColor(R.color.black));
			title.setText("知学园");
		}

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow();
			}
		});

		// Cookies are cleared before any page loads, so each visit starts without cookies left by
		// earlier WebView sessions.
		removeAllCookie();

		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		//下面代码可切换HTTPS和HTTP内容
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			// Lets pages served over HTTPS load HTTP resources; the setting exists only from
			// Lollipop on, hence the version check.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//SDK5.0以上允许
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			webView.getSettings().setLoadsImagesAutomatically(true);//SDK4.4
		}else{
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		//js调取app方法，JSbridge
		webView.addJavascriptInterface(new AppWebView(), "appWebView");
		//在当前webview点击链接不跳转至其他Activity类，并兼容拨打电话
		webView.setWebViewClient(new WebViewClient() {
			// Registered alongside the "appWebView" JavaScript bridge above. "tel:" links are
			// handed to the system dialer and reported as handled (true); every other URL is
			// loaded into this same WebView and false is returned.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag=false;
				if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					flag=true;
				}else{
					view.loadUrl(url);
				}
				return flag;
			}
			//网页加载完成后，获取网页title
			@Override
			public void onPageFinished(WebView view, String url) {
				// Article pages take their share title from the article itself. mArticleDailyDto
				// is assigned later in init, after loadUrl, which works because this callback
				// fires only after init has returned. Other pages keep the last non-empty document
				// title.
				if("4".equals(from)){
					courseName = mArticleDailyDto.title;
				}else if(!TextUtils.isEmpty(view.getTitle())){
					courseName=view.getTitle().toString();
				}
			}
		});
		//支持JS弹框
		webView.setWebChromeClient(new WebChromeClient() {
			// JavaScript alert() and confirm() are shown as app dialogs that cannot be cancelled.
			// The page stays blocked until the JsResult is confirmed or cancelled, which is why
			// both callbacks return true.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				new MyAlertDialog.Builder(OverseasActivity.this).setMessage(message).setPositiveButton(R.string.check,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
				return true;
			};
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
				new MyAlertDialog.Builder(OverseasActivity.this).setMessage(message).setPositiveButton(R.string.check,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(false).create().show();
				return true;
			};
		});
		// Only the "2" page gets the "?from=app" query appended.
		if("2".equals(from)) {
			//如何学习
			webView.loadUrl(serviceUrl + "?from=app");
		}else{
			webView.loadUrl(serviceUrl);
		}

		//新鲜事
		if("4".equals(from)){
			// The like button is shown only for daily articles; its starting count and highlight
			// come from the serialized article.
			mZanButton = (TextView)findViewById(R.id.zan_btn);
			mZanButton.setVisibility(View.VISIBLE);
			mDrawableTopZan = getResources().getDrawable(R.drawable.icon_zan_big1);
			mDrawableTopNoZan = getResources().getDrawable(R.drawable.icon_zan_big);
			mArticleDailyDto = (NewForumFragment.ArticleDailyDto)getIntent().getSerializableExtra("articleDailyDto");
			mIsZan = mArticleDailyDto.isDailyArticleLike;
			// A zero count shows the word label rather than "0".
			if(mArticleDailyDto.likeCount == 0){
				mZanButton.setText("赞");
			}else{
				mZanButton.setText(mArticleDailyDto.likeCount + "");
			}
			// 使用代码设置drawableTop.
			if (mIsZan) {
				mZanButton.setTextColor(getResources().getColor(R.color.common));
				mZanButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawableTopZan, null, null);
			} else {
				mZanButton.setTextColor(Color.parseColor("#999999"));
				mZanButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawableTopNoZan, null, null);
			}
			mZanButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null AbleApplication.userId is treated as not logged in, and no request is
					// sent.
					if(AbleApplication.userId == null){
						showToast("您还没有登录哦");
					}else{
						if(!mIsZan) {
							hashMap.clear();
							hashMap.put("userId", AbleApplication.userId);
							hashMap.put("articleId", mArticleDailyDto.id+"");
							ThreadPoolUtils.execute(handler, xinXianShiZanUrl, hashMap, 1, code1);
							// Marked as liked before the reply arrives, so a second tap during the
							// request gets the "already liked" toast instead of a duplicate
							// request.
							mIsZan = true;
						}else{
							showToast("您已经赞过了");
						}
					}
				}
			});
		}
	}

	/*
	 * 获取分享时所需的小图片
	 */

	private void getShareBitmap(final String imageAddress){
		// Runs on the pool because Glide's get() blocks until the image is loaded. The result is a
		// 75x32 center-cropped bitmap stored in shareBitmap; an interrupt or load failure only
		// prints the stack trace and leaves shareBitmap unchanged.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					shareBitmap = Glide.with(OverseasActivity.this).load(imageAddress).asBitmap().centerCrop().into(75, 32).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics need onResume and onPause paired per activity so page time is recorded.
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
		// The popup is dismissed before the activity goes away, and the WebView is destroyed to
		// release its resources.
		if(window != null){
			window.dismiss();
			window = null;
		}
		if (webView != null) {
			webView.destroy();
		}
		if (overseasActivity == this) {
			overseasActivity = null;
		}
	}

	/**
	 * 清除所有cookie
	 */
	private void removeAllCookie(){
		// Removes both session and persistent cookies, then sync() pushes the change through
		// CookieSyncManager.
		CookieSyncManager cookieSyncManager=CookieSyncManager.createInstance(this);
		CookieManager cookieManager=CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();

		cookieSyncManager.sync();
	}

	/**
	 * Object exposed to page scripts as "appWebView". closeAppWebView ignores its argument, hides
	 * the soft keyboard and finishes the activity.
	 */
	public class AppWebView{
		@JavascriptInterface
		public void closeAppWebView(int result) {
			hideKeyboard();
			finish();
		}
	}

	/**
	 * Hides the keyboard only when some view has focus and is attached to a window, because
	 * hideSoftInputFromWindow needs a window token.
	 */
	private void hideKeyboard() {
		if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On the "2" page Back finishes at once and still passes the event to super. On other
		// pages a first (non-repeated) Back press walks back through WebView history, finishes
		// only when no history is left, and consumes the event.
		if("2".equals(from) && keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				hideKeyboard();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 显示分享的窗口
	 */

	public void showWindow(){
		// 加载popup窗体布局样式
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.share_window, null);
		// The layout is inflated again on every call. Tapping its root area dismisses the popup
		// and nulls window, so the next call builds a fresh PopupWindow around the new view.
		LinearLayout newpopwindow = (LinearLayout) view
				.findViewById(R.id.share_window);
		newpopwindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window != null) {
					if (window.isShowing()) {
						window.dismiss();
						window = null;
					}
				}
			}
		});
		// 获取关闭按钮
		TextView btn2 = (TextView) view.findViewById(R.id.popmenu_btn2);
		// 获取微信分享图标
		ImageView wes = (ImageView) view.findViewById(R.id.share_wes);
		// 获取朋友圈分享图标
		ImageView pys = (ImageView) view.findViewById(R.id.share_pys);
		// 获取新浪微博分享图标
		ImageView wbs = (ImageView) view.findViewById(R.id.share_wbs);

		//获取qq分享图标
		ImageView qqs = (ImageView) view.findViewById(R.id.share_qqs);


		// 关闭分享窗口
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the popup without clearing window, so a later showWindow call shows
				// that same PopupWindow again.
				window.dismiss();
			}
		});

		// 微信分享
		wes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target follows the same steps: replace any showing toast, show a wait
				// message, close the popup and start the share. Exceptions are only printed.
				try {
					cancelToast(-1);
					showToast("请稍等，正在进入分享...");

					window.dismiss();
					initWeChat(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 朋友圈分享
		pys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					cancelToast(-1);
					showToast("请稍等，正在进入分享...");
					window.dismiss();
					initWeChat(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 新浪微博分享
		wbs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					cancelToast(-1);
					showToast("请稍等，正在进入分享...");
					window.dismiss();
					initSina();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// qq分享
		qqs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					cancelToast(-1);
					showToast("请稍等，正在进入分享...");
					window.dismiss();
					qqTencentShare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// A new focusable full-screen popup is created only when none is kept. It is anchored at
		// the bottom of the shareAll layout.
		if (window == null) {
			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		window.showAtLocation(shareAll, Gravity.BOTTOM, 0, 0);
	}

	// 微信分享
	private void initWeChat(boolean isFriend) throws FileNotFoundException {
		// The WeChat API is created and registered on every share. Sharing stops with a toast when
		// WeChat is missing or does not support this API.
		wechatApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wechatApi.registerApp(APP_ID);
		// 检测是否安装微信，或者是否支持分享到朋友圈
		boolean isInstall = wechatApi.isWXAppInstalled()
				&& wechatApi.isWXAppSupportAPI();
		if (!isInstall) {
			cancelToast(-1);
			showToast("微信客户端未安装");
		} else{
			final boolean isFriends = isFriend;
			// 初始化一个WXWebpageObject，填写url
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Two-pass decode: the first pass with inJustDecodeBounds reads only the image size,
			// the sample size is derived from it, and the second pass decodes a downscaled
			// thumbnail.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.share_pic, options);
			options.inSampleSize = calculateInSampleSize(options, 75, 32);
			options.inJustDecodeBounds = false;
			final Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.share_pic,options);
			WXWebpageObject webpage = new WXWebpageObject();
			// Shares a web page link: the URL is shareUrl, the title is courseName as last stored
			// by onPageFinished, and the description is shareContent.
			webpage.webpageUrl = shareUrl; // //对应分享URL
			//分享到朋友圈的对象
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = courseName;
			msg.description = shareContent;
			msg.thumbData = com.ralnoto.wisdomtree.score.Util.bmpToByteArray(
					icon, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A timestamp makes the transaction tag differ between requests.
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			// isFriend true posts to Moments (timeline); false sends to a chat session.
			req.scene = isFriends ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wechatApi.sendReq(req);
		}
	}
	/**
	 * Returns the power-free downscale factor for BitmapFactory: 1 when the image already fits
	 * within reqWidth x reqHeight, otherwise the smaller of the rounded height and width ratios.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			// Example with a 75x32 target: a 200x50 image gives heightRatio round(1.5625)=2 and
			// widthRatio round(2.667)=3, so inSampleSize is 2; a 300x128 image gives 4 and 4, so
			// 4.
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	// 新浪微博分享
	private void initSina() throws FileNotFoundException {
		// 创建微博 SDK 接口实例
		sinaApi = WeiboShareSDK
				.createWeiboAPI(this, APP_KEY);
		// 注册第三方应用到微博客户端中
		sinaApi.registerApp();
		// A stored Weibo token is reused when AccessTokenKeeper has one; otherwise an empty token
		// is passed and the SDK goes through authorization with authInfo before sharing.
		AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, "");
		// 进行授权和分享
		String token = "";
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		if (accessToken != null) {
			token = accessToken.getToken();
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// Example: an article with body "X" shares "X" followed by the URL; an article with an
		// empty body already has shareContent equal to serviceUrl, so the URL is sent once. Codes
		// "3" and "1" send shareContent alone, and the default appends the URL.
		if("4".equals(from)){  //新鲜事内容为空时只分享链接
			if(shareContent.equals(serviceUrl)){
				textObject.text = shareContent;
			}else{
				textObject.text = shareContent + shareUrl;
			}
		}else if("3".equals(from) || "1".equals(from)){
			textObject.text = shareContent;
		}else{
			textObject.text = shareContent + shareUrl;
		}
		weiboMessage.textObject = textObject;
		final ImageObject imageObject = new ImageObject();

		// The Weibo post always carries the bundled weibo_share_pic image, whatever page is being
		// shared.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.weibo_share_pic);
		imageObject.setImageObject(bm);
		weiboMessage.imageObject = imageObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// A successful authorization stores the returned token so the next share can reuse it;
		// errors and cancels only show a toast.
		sinaApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException arg0) {
						cancelToast(-1);
						showToast("分享失败：");
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(OverseasActivity.this,
								newToken);
					}

					@Override
					public void onCancel() {
						cancelToast(-1);
						showToast("取消分享");
					}
				});

	}

	// QQ分享
	private void qqTencentShare() throws Exception {

		// The Tencent instance is created lazily on the first QQ share and reused afterwards.
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
		}
		final Bundle params = new Bundle();

		params.putInt("req_type", 1);
		// When no page title was captured, the share text also serves as the QQ title; this
		// overwrites courseName for later shares too.
		if(TextUtils.isEmpty(courseName)){
			courseName=shareContent;
		}
		params.putString("title",courseName);
		params.putString("summary", shareContent);
		params.putString("targetUrl", shareUrl);
		/**
		 *NewForumFragment跳转到webview页面时候，需要分享的图片和它是保持一致的*/
		if("4".equals(from)){
			// Article shares use the article's own image; every other page uses a fixed image URL.
			params.putString("imageUrl", mArticleDailyDto.imageAddress);
		}else{
			params.putString("imageUrl", "http://image.learning.example/commons/demo/201610/ac3a9f079bef4beeb51ce0b3fbe8c2f8.png");
		}
		params.putString("appName", "知学园");
		doShareToQQ(params);
	}

	/**
	 * The share call is posted to the QQ SDK's main-thread handler and skipped if tencent is null.
	 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		com.tencent.open.utils.ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != tencent) {
					tencent.shareToQQ(OverseasActivity.this, params, new BaseUiListener());
				}

			}
		});

	}

	/**
	 * QQ share callbacks whose completion, cancel and error are all ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	}
	/**
	 * Handles replies to the like request. On a success reply the count is incremented, the button
	 * is highlighted and result code 1000 is set for the calling screen.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case code1:
				// Success is detected by searching the reply text for a fixed success phrase; a
				// null reply counts as failure.
				if(msg.obj != null && ((String)msg.obj).contains("请求成功")) {
					mArticleDailyDto.likeCount = mArticleDailyDto.likeCount + 1;
					mZanButton.setText(mArticleDailyDto.likeCount + "");
					mZanButton.setCompoundDrawablesWithIntrinsicBounds(null, mDrawableTopZan, null, null);
					mZanButton.setTextColor(getResources().getColor(R.color.common));
					setResult(1000);
					return false;
				}
			// A failed like reply falls through from the case above. If arg1 is 1, mIsZan is reset
			// so the user can tap like again, and the message is then passed on to BaseActivity.
			default:
				if(msg.arg1 == 1){
					mIsZan = false;
				}
				return super.handleMessage(msg);
		}
	}

}
