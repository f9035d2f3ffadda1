package com.ralnoto.wisdomtree.livecourse.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.score.Util;
import com.ralnoto.wisdomtree.signin.EventBusBean;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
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

import java.io.FileNotFoundException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直播课系统直播视频页面
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {
	private VlcMediaPlayerView mediaPlayerView;
	private RelativeLayout layout_top;
	private RelativeLayout bottomLayout;
	public int isAttendance;
	private RadioGroup radiogroup;
	private ImageView no_danmu_list;

	private int w, h;
	private ImageView barrageImg;

	private boolean stopThread;
	private boolean isShared;

	private boolean isOpenDanmu;

	private ImageView no_quest_list;
	// popedialog
	public PopupWindow shareWindow;

	private View barrageEdit;
	private boolean clickQQShare;
	private String APP_ID_QQ;
	private Tencent tencent;
	public static String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	private LinearLayout barrageLayout;

	private String shareUrl;

	private IWXAPI wechatApi;
	private IWeiboShareAPI sinaApi;
	private String APP_KEY;
	private String REDIRECT_URL;
	private Dialog surveyDialog;
	private View surveyView;

	private LiveCourseSystemTalkAdapter talkAdapter;
	private LiveCourseSystemTalkAdapter danmuAdapter;
	private ArrayList<TalkUtils> talks;
	private ArrayList<TalkUtils> danmus;
	private ArrayList<Line> lines;
	private LinearLayout llCurrentStream;
	private LinearLayout llUnderLineNotice;
	private LinearLayout signedLl;
	private LinearLayout svStreamUrl;
	private int newLauncher;

	// All callbacks are empty, so the result of a QQ share changes no state here.
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object arg0) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError arg0) {
		}

	}

	private long shareTime;

	private void initWeChat(boolean isFriend) throws FileNotFoundException {
		wechatApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		wechatApi.registerApp(APP_ID);
		boolean isInstall = false;
		if (wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI()) {
			isInstall = true;
		}
		if (!isInstall) {
			cancelToast(-1);
			showToast("微信客户端未安装");
		} else {
			// 缩略图
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass: this reads only outWidth and outHeight and allocates no pixels. The flag
			// has to be reset before the second decode, or that decode returns no bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.share_pic, opts);
			// 计算图片缩放比例
			opts.inSampleSize = calculateInSampleSize(opts, 75, 32);
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.share_pic, opts);
			WXWebpageObject webpage = new WXWebpageObject();
			// One timestamp is used for both the URL and the signature. It is also kept in
			// shareTime.
			long sharetime = System.currentTimeMillis();
			shareTime = sharetime;
			try {
				webpage.webpageUrl = shareUrl + liveinfo.liveId + "&times="
						+ sharetime + "&secret=" + SHA1(shareSecret(sharetime));
			} catch (DigestException e)

			{
				e.printStackTrace();
				webpage.webpageUrl = shareUrl + liveinfo.liveId + "&times="
						+ sharetime;
			}
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = liveinfo.liveName;
			msg.description = shareUrl;
			msg.thumbData = Util.bmpToByteArray(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			// true posts to the timeline scene; false sends to a chat session.
			req.scene = isFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			// Set before sending so that a share callback can tell a share was in progress and
			// resume playback once.
			isShared = true;
			wechatApi.sendReq(req);
		}
	}

	// Returns the smaller of the two rounded source/target ratios, or 1 when the image already
	// fits. Example: a 300x128 source with target 75x32 gives round(128/32)=4 and round(300/75)=4,
	// so 4. A 200x40 source gives min(1, 3)=1. BitmapFactory rounds the value down to a power of
	// two when decoding.
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 取两个缩放比例中的较小值作为inSampleSize的值，
			// 保证缩放后的图片宽高不小于目标尺寸宽高
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private void initSina() throws FileNotFoundException {
		sinaApi = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		sinaApi.registerApp();
		AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, "");
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(this);
		// With no stored token an empty string is passed, and the SDK handles authorization
		// itself.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		long sharetime = System.currentTimeMillis();
		shareTime = sharetime;
		try {
			textObject.text = liveinfo.liveName + shareUrl + liveinfo.liveId
					+ "&times=" + sharetime + "&secret="
					+ SHA1(shareSecret(sharetime));
		} catch (DigestException e)

		{
			e.printStackTrace();
			textObject.text = liveinfo.liveName + shareUrl + liveinfo.liveId
					+ "&times=" + sharetime;
		}
		weiboMessage.textObject = textObject;
		ImageObject imageObject = new ImageObject();

		final Bitmap bm = BitmapFactory.decodeResource(
				LiveSystemVideoPlayerActivityOld.this.getResources(),
				R.drawable.weibo_share_pic);
		imageObject.setImageObject(bm);
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		isShared = true;
		sinaApi.sendRequest(LiveSystemVideoPlayerActivityOld.this, request,
				authInfo, token, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						cancelToast(-1);
						showToast("分享失败：");
						// Each callback clears isShared before replaying, so playback restarts at
						// most once per share. isflag blocks the restart.
						if (isShared && !isflag) {
							isShared = false;
							if (urlVideo != null && mediaPlayerView != null && !isflag) {
								mediaPlayerView.playByUrl(urlVideo, true);
							}
						}
					}

					@Override
					public void onComplete(Bundle bundle) {
						if (isShared) {
							isShared = false;
							if (urlVideo != null && mediaPlayerView != null && !isflag) {
								mediaPlayerView.playByUrl(urlVideo, true);
							}
						}
						// The token returned by the authorization is stored, and initSina reads it
						// on the next share.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								LiveSystemVideoPlayerActivityOld.this, newToken);
					}

					@Override
					public void onCancel() {
						cancelToast(-1);
						showToast("取消分享");
						if (isShared) {
							isShared = false;
							if (urlVideo != null && mediaPlayerView != null && !isflag) {
								mediaPlayerView.playByUrl(urlVideo, true);
							}
						}
					}
				});
	}

	private void qqTencentShare() throws Exception {
		long sharetime = System.currentTimeMillis();
		shareTime = sharetime;
		// Created once and reused for later QQ shares.
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID_QQ,
					this.getApplicationContext());
		}
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		// 分享的标题
		String title = liveinfo.liveName;
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		// 分享的消息摘要
		String summary = liveinfo.liveName;
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		String defualt_targeturl = "";
		String middle_targeturl;
		// 这条分享消息被好友点击后的跳转URL
		defualt_targeturl = shareUrl + liveinfo.liveId + "&times=" + sharetime
				+ "&secret=" + SHA1(shareSecret(sharetime));
		middle_targeturl = defualt_targeturl;
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, middle_targeturl);
		String defaultImage = "http://images.example/share/icon.png";
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, defaultImage);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "学习助手");
		doShareToQQ(params);
	}

	private void doShareToQQ(final Bundle params) {
		clickQQShare = true;
		isShared = true;
		// The share call is posted to the main thread. It is skipped if tencent is null when the
		// post runs.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ(LiveSystemVideoPlayerActivityOld.this, params, new BaseUiListener());
				}
			}
		});
	}

	// times must be the same millisecond value that goes into the URL's times parameter, or the
	// signature will not match it.
	private Map<String, Object> shareSecret(long sharetime) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("courseId", liveinfo.liveId);
		maps.put("times", sharetime);
		maps.put("secret", "SHARE_SECRET_PLACEHOLDER");
		return maps;
	}

	// Builds the share signature: the keys are sorted, each key is followed by its value with no
	// separators, and the SHA-1 of that string is returned as 40 upper-case hex characters. The
	// server side has to build the same string, so key names, their order and the value formatting
	// must not change.
	private String SHA1(Map<String, Object> maps) throws DigestException {
		String decrypt = getOrderByLexicographic(maps);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// getBytes() uses the platform default charset, so a non-ASCII value in the map
			// changes the digest with that charset.
			digest.update(decrypt.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				// toHexString drops leading zeros, so a byte 0x0A gives "a". Padding makes it
				// "0a", which becomes "0A", so every byte is exactly two characters.
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when SHA-1 is unavailable. The WeChat and Weibo paths catch this and share
		// the URL without the secret parameter. The QQ path lets it propagate.
		throw new DigestException("签名错误！");
	}

	// Example with the map from shareSecret: the keys sort as courseId, secret, times, giving
	// "courseId<liveId>secret<secret>times<ms>".
	private String getOrderByLexicographic(Map<String, Object> maps) {
		List<String> lists = getParamsName(maps);
		return splitParams(lexicographicOrder(lists), maps);
	}

	private List<String> getParamsName(Map<String, Object> maps) {
		List<String> paramsNames = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : maps.entrySet()) {
			paramsNames.add(entry.getKey());
		}
		return paramsNames;
	}

	// The keys come from a HashMap, whose iteration order is unspecified. Sorting is what makes
	// the signed string repeatable.
	private List<String> lexicographicOrder(List<String> params) {
		// 在Java中String的“>”不能进行大小的比较，所以要对字符串的大小进行比较需要用到compareTo()方法,该方法是对字符串的字典顺序进行比较
		Collections.sort(params);

		return params;
	}

	private String splitParams(List<String> params, Map<String, Object> maps) {
		StringBuilder paramsStr = new StringBuilder();
		for (String str : params) {
			paramsStr.append(str);
			// The map keys are unique, so each sorted name adds exactly one value. A null value is
			// appended as the text "null".
			for (Map.Entry<String, Object> entry : maps.entrySet()) {
				if (str.equals(entry.getKey())) {
					paramsStr.append(String.valueOf(entry.getValue()));
				}
			}
		}
		return paramsStr.toString();
	}

	private int oldLauncher;

	// Popups and the keyboard are closed only when newLauncher differs from the last value seen,
	// so repeated calls for the same value leave them alone. The survey dialog is resized on every
	// call, with the two screen dimensions passed in swapped order in landscape.
	private void disMissDialog() {
		if (oldLauncher != newLauncher) {
			oldLauncher = newLauncher;
			if (shareWindow != null && shareWindow.isShowing()) {
				shareWindow.dismiss();
			}
			if (svStreamUrl != null && svStreamUrl.getVisibility() == View.VISIBLE) {
				svStreamUrl.setVisibility(View.GONE);
			}
			hideSoftKeyBoard();
		}
		if (surveyDialog != null && surveyDialog.isShowing()) {
			if (surveyView != null) {
				if (!isLandscape) {
					surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(
							AbleApplication.sWidth,
							AbleApplication.sHeight));
				} else {
					surveyDialog.setContentView(surveyView, new ViewGroup.LayoutParams(
							AbleApplication.sHeight,
							AbleApplication.sWidth));
				}
			}
		}
	}

	// 直播课旋转屏幕
	private boolean isLandscape;
	private RelativeLayout rl_bottom;
	private TextView tvStream;
	// from 2 switches between a portrait layout (player height h/3, bottom panel and scale button
	// shown) and a full-screen layout (player height w). Any other value of from always gets the
	// full-screen layout.
	private void changeLauncherAuto(int orientation) {
		disMissDialog();
		android.view.WindowManager.LayoutParams params;
		params = getWindow().getAttributes();
		if (from == 2) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setGifViewLayout(10, 10, 58);
				if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
					talkAdapter.setData(talks, 1);
					if (talks != null && talks.size() > 0) {
						no_quest_list.setVisibility(View.INVISIBLE);
					} else {
						no_quest_list.setVisibility(View.VISIBLE);
					}
				} else
					if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
					danmuAdapter.setData(danmus, 3);
					if (danmus != null && danmus.size() > 0) {
						no_danmu_list.setVisibility(View.INVISIBLE);
					} else {
						no_danmu_list.setVisibility(View.VISIBLE);
					}
				}
				// The barrage state is held in the view tag as the strings "true" and "false".
				barrageImg.setTag("false");
				if (from != 3) {
					setShowBarrageLayout(View.INVISIBLE);
					barrageEdit.setVisibility(View.GONE);
					barrageEdit.setTag("false");
					barrageLayout.setVisibility(View.GONE);
				}
				barrageImg.setImageResource(R.drawable.video_barrage_off);
				if (layout_top.getVisibility() == View.VISIBLE) {
					rl_bottom.setVisibility(View.VISIBLE);
				} else {
					rl_bottom.setVisibility(View.GONE);
				}
				setTopBarrageVisibility(RelativeLayout.GONE);
				// Plain assignment replaces every flag in the window attributes, not only the
				// full-screen one.
				params.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;// 非全屏显示
				getWindow().setAttributes(params);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (lines != null && lines.size() > 0) {
					tvStream.setVisibility(View.GONE);
				}
				tvProgressTop.setVisibility(View.GONE);
				llCurrentStream.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				barrageEdit.setVisibility(View.GONE);
				setButLayoutParams(w, h / 3);
				scaleBtn.setBackgroundResource(R.drawable.landscape);
				scaleBtn.setVisibility(View.VISIBLE);
			} else {
				setGifViewLayout(15, 15, 80);
				params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(params);
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientation == Configuration.ORIENTATION_SQUARE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				// In attendance mode, the top progress text is hidden only for a student who is
				// not watching online, has leave approved and has already done attendance.
				if (isAttendance == 1) {
					if (liveinfo != null && liveinfo.studentInfo != null && liveinfo.studentInfo.isWatchOnline == 0
							&& liveinfo.studentInfo.isAgreeLeave == 1 && liveinfo.studentInfo.isDoAttendance == 1) {
						tvProgressTop.setVisibility(View.GONE);
					}else {
						tvProgressTop.setVisibility(View.VISIBLE);
					}
				} else {
					tvProgressTop.setVisibility(View.GONE);
				}
				tvStream.setVisibility(View.VISIBLE);
				if (lines != null && lines.size() > 0) {
					llCurrentStream.setVisibility(View.VISIBLE);
				}
				if (isOpenDanmu) {
					if (layout_top.getVisibility() == View.VISIBLE) {
						barrageEdit.setVisibility(View.VISIBLE);
					} else {
						barrageEdit.setVisibility(View.GONE);
					}
					if (from != 3) {
						setShowBarrageLayout(RelativeLayout.VISIBLE);
					}
					barrageImg.setTag("true");
					barrageImg.setImageResource(R.drawable.video_barrage_on);
				}
				setTopBarrageVisibility(RelativeLayout.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
				scaleBtn.setBackgroundResource(R.drawable.portrait);
				scaleBtn.setVisibility(View.GONE);
			}
		} else if (from == 1) {
			setGifViewLayout(15, 15, 80);
			params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_SQUARE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			setTopBarrageVisibility(RelativeLayout.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
			scaleBtn.setBackgroundResource(R.drawable.portrait);
			scaleBtn.setVisibility(View.GONE);
		} else {
			setGifViewLayout(15, 15, 80);
			bottomLayout.setVisibility(View.GONE);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == Configuration.ORIENTATION_SQUARE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			setButLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
			scaleBtn.setBackgroundResource(R.drawable.portrait);
			scaleBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 签到状态栏收起动画 **/
	private void performAnim2() {
		// Collapses from the current laid-out height to 0 over 500 ms. If the bar has not been
		// laid out yet, getHeight() is 0 and nothing visible happens.
		final ValueAnimator va = ValueAnimator.ofInt(rl_sign_stutas.getHeight(), 0);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// 获得当前动画的进度值,整型,height-0
				int currentValue = (Integer) valueAnimator.getAnimatedValue();

				rl_sign_stutas.getLayoutParams().height = currentValue;
				rl_sign_stutas.requestLayout();
			}
		});
		va.setDuration(500);
		va.start();
	}

	@Subscribe
	public void onEventMainThread(EventBusBean eventBusBean) {
		final String type = eventBusBean.type;
		// Every event resumes playback off the main thread unless stopThread is set, and clears
		// isflag so that share callbacks can restart the player again.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				if (!stopThread) {
					if (mediaPlayerView != null) {
						mediaPlayerView.videoPlay();
					}
					isflag = false;
				}
			}
		});

		if ("live".equals(type)) {
			llUnderLineNotice.setVisibility(View.GONE);
			signedLl.setVisibility(View.VISIBLE);
			// The signed bar stays visible for 2050 ms before it collapses.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					performAnim2();
				}
			}, 2050);
		}
	}

	private LiveReplayInfo liveinfo;
	private TextView tvProgressTop;
	private String type;
	private int from;
	private String urlVideo;
	private Button scaleBtn;
	private boolean isflag;
	private LinearLayout rl_sign_stutas;
}
