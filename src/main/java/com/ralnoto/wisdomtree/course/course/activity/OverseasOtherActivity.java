/*
 * Hosts a full-screen WebView that opens the URL passed in the overseasUrl extra, and lets the
 * user share it to WeChat, Weibo or QQ through their SDKs. onCreate reads the URL and calls init.
 * init wires the title-bar buttons, clears cookies, configures the WebView and its clients, then
 * loads the page. onPageFinished keeps nowUrl and the page title, which the back handling and the
 * share builders read later. The share icon opens a popup whose buttons dismiss it and call one of
 * the three share methods, and page scripts can close the screen through the appWebView bridge.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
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
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.score.Util;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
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
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.FileNotFoundException;

/**
 * 留学（View-更多）
 *
 */
public class OverseasOtherActivity extends BaseActivity {

	/**
	 * Set to this instance in onCreate, so other code can reach the running activity through a
	 * static field.
	 */
	public static OverseasOtherActivity overseasActivity;
	/** 微信 **/
	/** 微信开放平台申请应用的AppID **/
	public static  String APP_ID = "YOUR_WECHAT_APP_ID";
	/** 微博、QQ（腾讯） **/
	private IWeiboShareAPI sinaApi;
	/**
	 * Created on the first QQ share and reused by later ones.
	 */
	private Tencent tencent;
	/** QQ开放平台申请应用的AppID **/
	private String APP_ID_QQ = "YOUR_QQ_APP_ID";
	/** 数据 **/
	private RelativeLayout shareAll;
	private RelativeLayout background;
	private String serviceUrl, path;
	/**
	 * Both are set to the entry URL in onCreate, so every share carries that address rather than
	 * the page currently shown.
	 */
	private String shareContent = "", shareUrl = "";
	/**
	 * Last URL reported by onPageFinished. It is null until the first page finishes, and both back
	 * handlers compare it with the fixed start page.
	 */
	private String nowUrl;
	/**
	 * Title of the last finished page, used as the share title. A page with no title leaves it
	 * unchanged, and the QQ share fills it with shareContent while it is still empty.
	 */
	private String courseName;
	private Drawable mDrawableTopZan;
	private Drawable mDrawableTopNoZan;
	private final int code1 = 1;
	private String text = "大家快来围观~~~O(∩_∩)O";
	private NewForumFragment.ArticleDailyDto mArticleDailyDto;
	private boolean mIsZan;
	private final String xinXianShiZanUrl = IP.HXAPP + "/appstudent/student/bbs/saveDailyArticleLike";
	/** 控件 **/
	private TextView title;
	private WebView webView;
	private Intent it;
	/**
	 * Share popup. Null means showWindow must build a new one; the outside-tap handler and
	 * onDestroy reset it to null.
	 */
	public PopupWindow window = null;
	/** 输入法管理 **/
	private InputMethodManager manager;

	/** 微信、微博 **/
	private IWXAPI wechatApi;
	/** 微博申请的App Key **/
	private String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/** 微博应用回调页 **/
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overseas_other);
		overseasActivity = this;
		manager = (InputMethodManager) OverseasOtherActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		it = getIntent();
		serviceUrl = it.getStringExtra("overseasUrl");
		shareContent = serviceUrl;
		shareUrl = serviceUrl;
		// init loads serviceUrl, so it must run after the extras are read.
		init();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		shareAll = (RelativeLayout) findViewById(R.id.layout);
		webView = (WebView) findViewById(R.id.wv_webview);
		background = (RelativeLayout) findViewById(R.id.title_background);
		title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back_Btn);
		ImageView share = (ImageView) findViewById(R.id.share);
		title.setText("学堂");
		title.setVisibility(View.GONE);
		// Title-bar back button: on the fixed start page it finishes the activity, otherwise it
		// steps back in the WebView history without first checking canGoBack.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("http://www.campus-portal.example/international/m/internationalRecruit.html"
						.equals(nowUrl)) {
					finish();
				} else {
					webView.goBack();
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWindow();
			}
		});
		// Removes session and persistent cookies before the first load, so each opening of this
		// screen starts without earlier WebView cookies.
		removeAllCookie();
		/** 不显示缩放控件 **/
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Mixed content mode exists only from API 21, hence the version guard.
		if (Build.VERSION.SDK_INT >= 21) {
			/** Android 5.0接口混合内容处理 **/
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// Images load automatically from KitKat on; on older releases automatic image loading
		// starts switched off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDomStorageEnabled(true);
		/** 允许访问文件 **/
		webView.getSettings().setAllowFileAccess(true);
		/** 为JavaScript添加java函数，该类的方法或函数可以在JavaScript中通过 appWebView 点出来 **/
		webView.addJavascriptInterface(new AppWebView(), "appWebView");
		// shouldOverrideUrlLoading loads each followed link in this same WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A blank title keeps the previous courseName, so the share title can belong to an
				// earlier page.
				if (!TextUtils.isEmpty(view.getTitle())) {
					courseName = view.getTitle().toString();
				}
				nowUrl = url;
			}
		});
		// JavaScript alert and confirm boxes appear as app dialogs. Returning true tells the
		// WebView the dialog is handled here, and because the dialogs are not cancelable the
		// page's JsResult is settled by a button press.
		webView.setWebChromeClient(new WebChromeClient() {

			/** 点击网页上的确定按钮 **/
			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, final JsResult result) {
				new MyAlertDialog.Builder(OverseasOtherActivity.this)
						.setMessage(message)
						.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false)
						.create().show();
				return true;
			}
			/** 点击网页上的确定、取消按钮 **/
			@Override
			public boolean onJsConfirm(WebView view, String url,
									   String message, final JsResult result) {
				new MyAlertDialog.Builder(OverseasOtherActivity.this)
						.setMessage(message)
						.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).setCancelable(false)
						.create().show();
				return true;
			}
		});
		// Loaded last, after the settings and clients are in place, so the first page already uses
		// them.
		webView.loadUrl(serviceUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking for the statistics SDK; the onResume and onPause calls must stay paired.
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
		// Dismissing here keeps the popup from outliving the activity's window.
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}

	/** 清除所用Cookie **/
	private void removeAllCookie() {
		// createInstance must run before sync. setAcceptCookie(true) keeps new cookies accepted
		// after the wipe.
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(OverseasOtherActivity.this);
		CookieManager cookieManager = CookieManager
				.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
	}

	/** 隐藏键盘 **/
	private void hideKeyboard() {
		// hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			//关闭键盘
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 物理按键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; repeats from holding the key fall through to
		// the default handling. On the fixed start page finish() is called, and the history check
		// below still runs: it goes back in the WebView when possible, otherwise hides the
		// keyboard and finishes. Returning true consumes the event in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if ("http://www.campus-portal.example/international/m/internationalRecruit.html"
					.equals(nowUrl)) {
				finish();
			}
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				/**关闭键盘**/
				hideKeyboard();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 打开分享窗口 **/
	public void showWindow() {
		// A fresh view with fresh listeners is inflated on each call, but the PopupWindow wrapping
		// it is created only when window is null.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.share_window, null);
		LinearLayout newpopwindow = (LinearLayout) view.findViewById(R.id.share_window);
		// Tapping the outer layout dismisses the popup and nulls window, so the next call builds a
		// new popup around a new view.
		newpopwindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (window != null && window.isShowing()) {
					window.dismiss();
					window = null;
				}
			}
		});
		TextView btn2 = (TextView) view.findViewById(R.id.popmenu_btn2);
		ImageView wes = (ImageView) view.findViewById(R.id.share_wes);
		ImageView pys = (ImageView) view.findViewById(R.id.share_pys);
		ImageView wbs = (ImageView) view.findViewById(R.id.share_wbs);
		ImageView qqs = (ImageView) view.findViewById(R.id.share_qqs);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel button: it only dismisses, and window keeps its instance.
				window.dismiss();
			}
		});
		// Each share button cancels any pending toast, shows a wait message, closes the popup and
		// starts its share. Exceptions, including FileNotFoundException from the share methods,
		// are printed and swallowed.
		wes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		pys.setOnClickListener(new View.OnClickListener() {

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
		wbs.setOnClickListener(new View.OnClickListener() {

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
		qqs.setOnClickListener(new View.OnClickListener() {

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
		if (window == null) {
			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		// The popup is match_parent in both directions and anchored at the bottom of the root
		// layout, so it covers the whole screen.
		window.showAtLocation(shareAll, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 微信分享到朋友圈与微信好友
	 *
	 * @param isFriend {@code true}:朋友圈 - {@code false}:好友.
	 */
	private void initWeChat(boolean isFriend) throws FileNotFoundException {
		/** 通过WXAPIFactory工厂，获取IWXAPI的实例 **/
		wechatApi = WXAPIFactory.createWXAPI(OverseasOtherActivity.this,APP_ID,false);
		/** 将应用的appId注册到微信 **/
		wechatApi.registerApp(APP_ID);
		// The client must be both installed and able to support the API; otherwise a toast is
		// shown and nothing is sent.
		boolean isInstall = wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI();
		if(!isInstall){
			cancelToast(-1);
			showToast("微信客户端未安装");
			return;
		}
		/** 按缩略图尺寸解码分享图片 **/
		BitmapFactory.Options options = new BitmapFactory.Options();
		/** 设置为true,decodeFile先不创建内存只获取一些解码边界信息即图片大小信息  **/
		options.inJustDecodeBounds = true;
		/** 由于此时options赋值已经赋值了，所以将不会创建bitmap对象了 **/
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic, options);
		/** 设置为false后，将真正加载bitmap对象  **/
		options.inSampleSize = calculateInSampleSize(options, 75, 32);
		// The first decode, with inJustDecodeBounds set, returns no bitmap and only fills outWidth
		// and outHeight. With inSampleSize set, this second pass decodes a reduced bitmap for the
		// thumbnail.
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic, options);
		/** 初始化一个WXWebpageObject，填写url **/
		WXWebpageObject webpage = new WXWebpageObject();
		// The link and the description are both the entry URL. The title is the last page title
		// and can be null before any page finishes.
		webpage.webpageUrl = shareUrl;
		/** 用WXWebpageObject对象初始化一个WXMediaMessage对象 **/
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = courseName;
		msg.description = shareContent;
		Bitmap bmp = bitmap;
		msg.thumbData = Util.bmpToByteArray(bmp, true);
		/** 构造一个Req **/
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		/** transaction字段用于唯一标识一个请求 **/
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		/**
		 * 表示发送到朋友圈 WXSceneTimeline 表示发送给朋友 WXSceneSession 默认发送到朋友
		 */
		req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// sendReq hands the request to the installed client; its result is not read here.
		wechatApi.sendReq(req);
	}

	/**
	 * 计算图片的缩放值
	 *
	 * @param options   One instance of the bitmap attribute value class.
	 * @param reqWidth  width
	 * @param reqHeight height
	 * @return int sampleSize
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		/** 原始图片的宽高  **/
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Returns 1 when the image already fits within reqWidth by reqHeight. Otherwise it takes
		// the smaller of the rounded height and width ratios. For a 300x160 image and a 75x32
		// target, heightRatio = round(5.0) = 5 and widthRatio = round(4.0) = 4, so inSampleSize is
		// 4.
		if (height > reqHeight || width > reqWidth) {
			/** 计算实际宽高和目标宽高的比率  **/
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			/** 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			 * 一定都会大于等于目标的宽和高。  **/
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/** 分享到微博 **/
	private void initSina() throws FileNotFoundException {
		// The Weibo API object is recreated and registered on every share.
		sinaApi = WeiboShareSDK.createWeiboAPI(
				OverseasOtherActivity.this, APP_KEY);
		/** 将应用注册到微博客户端 **/
		sinaApi.registerApp();
		/** 微博授权信息 **/
		AuthInfo authInfo = new AuthInfo(OverseasOtherActivity.this,
				APP_KEY, REDIRECT_URL, "");
		/** 从 SharedPreferences 中读取上次已保存好的 AccessToken 等信息。 **/
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(OverseasOtherActivity.this);
		// Stays empty when no token has been saved. onComplete below stores the token from a new
		// authorization for later shares.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareContent;
		weiboMessage.textObject = textObject;
		// 设置分享图片
		ImageObject imageObject = new ImageObject();
		// This share sends the full-size weibo_share_pic, not the sampled thumbnail used for
		// WeChat.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.weibo_share_pic);
		imageObject.setImageObject(bm);
		weiboMessage.imageObject = imageObject;
		/** 发送请求 **/
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		sinaApi.sendRequest(OverseasOtherActivity.this,request, authInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException exception) {
						cancelToast(-1);
						showToast("分享失败：");
					}
					/** 授权 **/
					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								OverseasOtherActivity.this, newToken);
					}

					@Override
					public void onCancel() {
						cancelToast(-1);
						showToast("取消分享");
					}
				});

	}

	/** 调用qq分享sdk **/
	private void qqTencentShare() throws Exception {
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID_QQ,
					OverseasOtherActivity.this.getApplicationContext());
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// Falls back to shareContent when no page title has been seen, and writes that fallback
		// into courseName itself.
		if (TextUtils.isEmpty(courseName)) {
			courseName = shareContent;
		}
		params.putString("title", courseName);
		params.putString("summary", shareContent);
		params.putString("targetUrl", shareUrl);
		// The QQ share image is a fixed remote URL, not a bundled drawable.
		params.putString("imageUrl",
				"http://image.campus-portal.example/commons/demo/201610/ac3a9f079bef4beeb51ce0b3fbe8c2f8.png");
		params.putString("appName", "学堂");
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		// shareToQQ is posted to the SDK's main-thread handler. The null check guards the call,
		// although qqTencentShare creates tencent before reaching here.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != tencent) {
					tencent.shareToQQ(OverseasOtherActivity.this, params, new BaseUiListener());
				}
			}
		});
	}

	/** 与前端交互 **/
	public class AppWebView {
		/** 关闭当前页面 **/
		@JavascriptInterface
		public void closeAppWebView(final int result) {
			/**关闭键盘**/
			hideKeyboard();
			// Page script calls this as appWebView.closeAppWebView. The result argument is not
			// used; the screen just hides the keyboard and closes.
			finish();
		}
	}


	/**腾讯分享**/
	private class BaseUiListener implements IUiListener {
		/**
		 * All three callbacks are empty, so the QQ share outcome is never reported to the user.
		 */
		@Override
		public void onComplete(Object o) {
		}
		@Override
		public void onError(UiError uiError) {
		}
		@Override
		public void onCancel() {
		}
	}
}
