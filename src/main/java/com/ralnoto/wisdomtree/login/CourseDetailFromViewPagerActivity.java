/*
 * Shows a banner item's HTML5 page in a WebView, lets the user share that page to WeChat chats,
 * WeChat Moments, Weibo or QQ, and serves the page's image-upload requests from the gallery or
 * camera. onCreate reads the banner from the "vpInfo" extra, initView wires the back and share
 * buttons, and initData loads the banner's htmlFive URL, which also becomes shareUrl and
 * shareContent; each finished page load stores its title in courseName for the share messages. A
 * file-chooser request from the page is stored in mUploadMessage or mValueCallback, a popup offers
 * gallery or camera, and onActivityResult routes the picked image through uploadImgFromSysPhotos,
 * which compresses it and hands its Uri back to the page. The shared isChoose flag tells the
 * popup's dismiss listener whether a picker was launched; if none was, the pending callback is
 * answered empty. Compressed temporary files collect in fileToDeleteList and are deleted in
 * onDestroy.
 */
package com.ralnoto.wisdomtree.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.newforum.multi_image_selector.utils.FileUtils;
import com.ralnoto.wisdomtree.newforum.utils.CompressPicUtil2;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.score.Util;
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
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CourseDetailFromViewPagerActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	private static final int REQUEST_CODE_CAMERA = 100;
	private static final int FILECHOOSER_RESULTCODE = 101;
	public static String APP_ID = "YOUR_WECHAT_APP_ID";// 微信appkey
	/**
	 * Set in onCreate; onDestroy clears it only while it still points to the instance being
	 * destroyed, so an older instance's teardown leaves a newer one in place.
	 */
	public static CourseDetailFromViewPagerActivity activity;
	/**
	 * Camera output file created by doTakePhoto; onActivityResult hands its Uri to the page on
	 * success and deletes it on cancel.
	 */
	private File mTempFile;
	private Tencent tencent;
	private String APP_ID_QQ = "YOUR_QQ_APP_ID";
	/**
	 * Stays null until a page finishes loading with a title; WeChat and QQ shares use it as the
	 * title.
	 */
	private String courseName;// 课程名称

	/**
	 * shareContent and shareUrl stay empty when the banner has no htmlFive URL, so shares then
	 * carry empty text.
	 */
	private String shareContent = "";
	private String shareUrl = "";
	private LinearLayout  shareAll;
	private MainCourseInfoJson.Banner liveInfo;
	/**
	 * mUploadMessage receives a single Uri from the openFileChooser path; mValueCallback receives
	 * a Uri array from onShowFileChooser, and an empty array means nothing was chosen.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mValueCallback;
	private String url;
	private String text = "大家快来围观~~~O(∩_∩)O";
	private String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private IWeiboShareAPI sinaApi; // 新浪
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail_vp);
		activity = this;
		// initView reads liveInfo.title right away, so the activity relies on the starter always
		// putting a banner under "vpInfo".
		liveInfo = (MainCourseInfoJson.Banner) getIntent().getSerializableExtra("vpInfo");
		// initView must run first, because initData configures wv4Course, which is found only in
		// initView.
		initView();
		initData();

	}

	private WebView wv4Course;
	private void initView() {
		shareAll = (LinearLayout)findViewById(R.id.layout);
		wv4Course = (WebView) findViewById(R.id.wv_webview);
		ImageView back = (ImageView) findViewById(R.id.back_Btn);
		ImageView share = (ImageView) findViewById(R.id.share);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(liveInfo.title);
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

	}

	/**
	 * Expects options already filled by a decode with inJustDecodeBounds. With a 300x128 image and
	 * a 75x32 target, both ratios round to 4, so the result is 4; with 150x96 the ratios are 2 and
	 * 3 and the smaller, 2, wins.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;
		// When neither dimension is larger than the target, the result stays 1 and the image
		// decodes at full size.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽高
			// 一定会大于等于目标的宽高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;

	}

	private IWXAPI wechatApi;

	/**
	 * isFriend true posts to Moments (timeline), false to a chat session; the API object is
	 * created and registered again on every call.
	 */
	private void initWeChat(boolean isFriend) throws FileNotFoundException {
		wechatApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wechatApi.registerApp(APP_ID);
		boolean isInstall = wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI();
		if (!isInstall) {
			cancelToast(-1);
			showToast("微信客户端未安装");
		} else {
			// 压缩图片用来分享
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight; no bitmap is allocated until
			// inJustDecodeBounds is cleared below.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.share_pic, options);
			// 调用上面定义的方法计算inSampleSize值
			options.inSampleSize = calculateInSampleSize(options, 75, 32);
			// 使用获取到的inSampleSize值再次解析图片
			options.inJustDecodeBounds = false;
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.share_pic, options);

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = courseName;// 课程标题
			msg.description = shareContent;// 页面地址
			msg.thumbData = Util.bmpToByteArray(icon, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The millisecond timestamp makes each request's transaction string distinct.
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wechatApi.sendReq(req);

		}
	}

	// 分享到新浪

	private void initSina() throws FileNotFoundException {
		// 初始化新浪客户端
		sinaApi = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		sinaApi.registerApp();
		AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, "");
		// When no token is stored, an empty token is passed, and onComplete below saves whatever
		// token the authorization returns.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// The Weibo post carries only the page URL as text plus a fixed image resource, not the
		// course title.
		textObject.text = shareUrl;
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.weibo_share_pic);
		imageObject.setImageObject(bm);
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		sinaApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException exception) {
				cancelToast(-1);
				showToast("分享失败：");
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				// Stored so the next Weibo share finds a token through readAccessToken.
				AccessTokenKeeper.writeAccessToken(CourseDetailFromViewPagerActivity.this, newToken);
			}

			@Override
			public void onCancel() {
				cancelToast(-1);
				showToast("取消分享");
			}
		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {

		WebSettings settings = wv4Course.getSettings();

		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);// 允许脚本
		settings.setAllowFileAccess(true);// 允许访问文件
		settings.setDomStorageEnabled(true);

		if (liveInfo.htmlFive != null){
			url = liveInfo.htmlFive;
			wv4Course.loadUrl(liveInfo.htmlFive);
			shareUrl = url;
			shareContent = url;
		}

		wv4Course.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading dialog shows at each page start and is dismissed in onPageFinished;
				// the isFinishing checks keep both calls away from a closing activity.
				if (!isFinishing()) {
					pd.show();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 电话链接交给系统处理
				if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, so shares use the title of the last page shown, not
				// the first.
				if (view.getTitle() != null) {
					courseName = view.getTitle().toString();
				}
				super.onPageFinished(view, url);

				if (!isFinishing()) {
					pd.dismiss();
				}
			}
		});
		wv4Course.setWebChromeClient(new MyWebViewChromeClient());
	}

	@Override
	protected void onDestroy() {
		// Teardown dismisses the share popup, deletes the compressed temp files, and finally
		// destroys the WebView.
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
		if (window != null) {
			window.dismiss();
			window = null;
		}
		try {
			for (File file : fileToDeleteList) {
				if (file.exists()) {
					file.delete();// 删除压缩生成的临时图片
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(wv4Course !=null){
			wv4Course.destroy();
		}
	}

	// 分享弹出
	public PopupWindow window = null;

	/**
	 * Each share button shows a toast, dismisses the popup and then starts its share; exceptions
	 * from the share methods are printed, not shown to the user.
	 */
	public void showWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.share_window, null);
		LinearLayout newpopwindow = (LinearLayout) view.findViewById(R.id.share_window);
		// Tapping the backdrop dismisses the popup and clears window, so the next showWindow
		// builds a new popup from a freshly inflated view.
		newpopwindow.setOnClickListener(new OnClickListener() {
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

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// 微信分享给好友
		wes.setOnClickListener(new OnClickListener() {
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
		// 微信分享到朋友圈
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
		
		//分享到微博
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
		// 分享到QQ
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

		if (window == null) {
			// The popup is full-screen and focusable; it is created only when window is null,
			// otherwise the existing one is shown again.
			window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		window.showAtLocation(shareAll, Gravity.BOTTOM, 0, 0);
	}

	// 分享到QQ
	private void qqTencentShare() throws Exception {
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID_QQ, this.getApplicationContext());
		}
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, courseName);// 课程标题
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);// 页面地址
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		String qqImg =  "http://image.example/share/logo.png";
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,qqImg );// 分享图标
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例课堂");
		doShareToQQ(params);// QQ分享组件
	}

	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(CourseDetailFromViewPagerActivity.this, params, new BaseUiListener());
				}
			}
		});
	}

	/**
	 * All QQ share outcomes (complete, cancel, error) are ignored.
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

	// H5唤起拍照和相册实现
	class MyWebViewChromeClient extends WebChromeClient {
		/**
		 * Created on the first chooser request and reused afterwards; its dismiss listener is the
		 * single place where an unused callback gets answered.
		 */
		public PopupWindow windowPic = null;

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			mValueCallback = filePathCallback;
			showOutMenu();
			return true;
		}

		/**
		 * The three openFileChooser overloads are not overrides; all funnel into this one-argument
		 * form, which keeps the callback and opens the same menu.
		 */
		public void openFileChooser(ValueCallback uploadMsg) {
			mUploadMessage = uploadMsg;
			showOutMenu();
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		/**
		 * 弹出选择拍照或相册的菜单
		 *
		 */
		private void showOutMenu() {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.newpopmenu, null);
			LinearLayout newpopwindow = (LinearLayout) view.findViewById(R.id.newpopwindow);
			// A backdrop tap dismisses without setting isChoose, so the dismiss listener answers
			// the pending callback empty.
			newpopwindow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (windowPic != null && windowPic.isShowing()) {
						windowPic.dismiss();
						windowPic = null;
					}
				}
			});
			Button btn1 = (Button) view.findViewById(R.id.popmenu_btn1);
			Button btn2 = (Button) view.findViewById(R.id.popmenu_btn2);
			Button btn3 = (Button) view.findViewById(R.id.popmenu_btn3);
			btn1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The gallery needs only storage permission. isChoose is set before dismiss so
					// the dismiss listener leaves the pending callback for onActivityResult to
					// answer.
					if (ActivityCompat.checkSelfPermission(CourseDetailFromViewPagerActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
						cancelToast(-1);
						showToast("请开启存储权限");
					} else {
						doChoosePhoto();
						isChoose = true;
						windowPic.dismiss();
					}
				}
			});
			btn2.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The camera needs both camera and storage permission; a missing one only
					// shows a toast and leaves the menu open.
					if (ActivityCompat.checkSelfPermission(CourseDetailFromViewPagerActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
						cancelToast(-1);
						showToast("请开启拍照权限");
					} else if (ActivityCompat.checkSelfPermission(CourseDetailFromViewPagerActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
						cancelToast(-1);
						showToast("请开启存储权限");
					} else {
						try {
							// doTakePhoto sets the flag only after the camera has launched. If no
							// camera exists or it throws, the flag stays false and the dismiss
							// below cancels the callback.
							doTakePhoto();
						} catch (Exception e) {
							e.printStackTrace();
						}
						windowPic.dismiss();
					}
				}
			});
			btn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel dismisses with isChoose still false, so the page receives an empty
					// answer.
					windowPic.dismiss();
				}
			});
			if (windowPic == null) {
				windowPic = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
				windowPic.setBackgroundDrawable(new BitmapDrawable());
				// Attached once, when the popup is created; it answers null on the single-Uri path
				// and an empty array on the array path, then resets isChoose for the next request.
				windowPic.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (!isChoose) {
							if (mUploadMessage != null) {
								mUploadMessage.onReceiveValue(null);
							}
							if (mValueCallback != null) {
								mValueCallback.onReceiveValue(new Uri[0]);
							}
						}
						isChoose = false;
					}
				});
			}
			windowPic.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}

		private void doTakePhoto() {
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takeIntent.resolveActivity(getPackageManager()) == null) {
				showToast("没有系统相机");
			} else {
				// EXTRA_OUTPUT makes the camera write the full-size photo into this temp file,
				// which onActivityResult reads back by Uri.
				mTempFile = FileUtils.createTmpFile(CourseDetailFromViewPagerActivity.this);
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
				startActivityForResult(takeIntent, REQUEST_CODE_CAMERA);
				isChoose = true;
			}
		}

		private void doChoosePhoto() {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// Results come back under FILECHOOSER_RESULTCODE and go straight to
				// uploadImgFromSysPhotos.
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private boolean isChoose = false;// 是否已点击相机/相册

	/**
	 * CompressPicUtil2 is handed this list together with each picked image; every file in it that
	 * still exists is deleted in onDestroy.
	 */
	private ArrayList<File> fileToDeleteList = new ArrayList<File>();
	// 压缩选中的图片后回传给网页
	private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
		try {
			if (mUploadMessage != null) {
				Uri result = null;
				if (intent != null && resultCode == RESULT_OK) {
					Uri selectedImage = intent.getData();
					result = selectedImage; // 返回结果
				}
				// If scalUriPicture yields null, the uncompressed Uri is delivered instead, which
				// is null when nothing was picked.
				Uri result2 = CompressPicUtil2.scalUriPicture(CourseDetailFromViewPagerActivity.this, result, fileToDeleteList);
				if(result2 ==null) {
					result2=result;
				}
				mUploadMessage.onReceiveValue(result2); // 通过Uri返回结果
				mUploadMessage = null;
			} else if (mValueCallback != null) {
				Uri[] array = new Uri[1];
				Uri result = null;
				if (intent != null && resultCode == RESULT_OK) {
					result = intent.getData(); // 返回结果
				}
				array[0] = result;
				// A picked image is sent as a one-element array holding the compressed Uri, or the
				// original when compression gives null; no data gives an empty array.
				if (array[0] != null) {
					Uri result2 = CompressPicUtil2.scalUriPicture(CourseDetailFromViewPagerActivity.this, result, fileToDeleteList);
					if(result2 !=null) {
						array[0]=result2;// 返回结果
					}

					mValueCallback.onReceiveValue(array); // 通过Uri返回结果
				} else {
					mValueCallback.onReceiveValue(new Uri[0]);
				}
				mValueCallback = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Gallery results go straight to uploadImgFromSysPhotos; camera results are turned into
		// the same form first.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			uploadImgFromSysPhotos(resultCode, intent);
		} else if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The media scanner broadcast makes the new photo visible in the device gallery.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTempFile)));

				// Wraps the temp file's Uri in an Intent so the photo follows the same
				// compress-and-return path as a gallery pick.
				Intent intent2 = new Intent();
				intent2.setData(Uri.fromFile(mTempFile));// 返回结果
				uploadImgFromSysPhotos(resultCode, intent2);
			} else {
				// On a cancelled or failed capture, the empty temp file is deleted and the page
				// gets a null or empty answer.
				if (mTempFile != null && mTempFile.exists()) {
					mTempFile.delete();
				}
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				if (mValueCallback != null) {
					mValueCallback.onReceiveValue(new Uri[0]);
				}
			}
		}
	}
}
