/*
 * Shows a live course's planned start time, title, presenter, cover image with a blurred copy, and
 * an introduction that can be expanded. onCreate reads the launch intent and sends a background
 * request for the introduction and a share flag. The reply reaches handleMessage, which fills in
 * the text and decides whether the share button is shown. The share button opens a popup whose
 * icons pass control to WeChat chat, WeChat Moments, Weibo or QQ. Each share builds a link that
 * carries liveId, a millisecond timestamp and a SHA-1 signature computed from shareSecret. The
 * expand and collapse controls, and the key handler, animate the height of the top area between 0
 * and 355dp.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.score.Util;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotlivingActivity extends BaseActivity implements OnClickListener {

    private TextView nolivingTime;
    private RelativeLayout top;
    private RelativeLayout down;
    private TextView liveName;
    private ImageView liveUpPic;
    private ImageView liveDownPic;
    private TextView teacherName;
    private TextView liveIntroduce;
    private TextView live_introduce_all_tv;
    private RelativeLayout all;
    private RelativeLayout shrink;
    private String teachername;
    private String planStartTime;
    private String livepic;
    private ScrollView liveIntroduceAll;
    private LinearLayout liveInfo;
    /**
     * Endpoint queried by getSatisfactInfo. Its reply supplies the introduction text and the
     * isShare flag.
     */
    private String getSatisfactUrl = IP.HXAPP + "/appstudent/student/live/findUserSatisfactByIds";
    private String liveId;
    /**
     * Value 1 passed with the request. handleMessage tests msg.what against the same literal 1.
     */
    private final int code1 = 1;
    private GlideUtils.BlurTransformation btf;
    private RelativeLayout layout;
    private ImageView backBtn;
    private ImageView shareBtn;
    public PopupWindow shareWindow = null;
    private ImageView wes;
    private ImageView pys;
    private ImageView wbs;
    private ImageView qqs;
    private TextView btn2;
    private RelativeLayout newpopwindow;

    private String livename;
    /**
     * Registration values passed to the SDKs: APP_ID to WeChat, APP_KEY and REDIRECT_URL to Weibo
     * auth, APP_ID_QQ to QQ.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private String path;
    private String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private String APP_ID_QQ = "YOUR_QQ_APP_ID";

    private IWXAPI wechatApi;// 微信
    private IWeiboShareAPI sinaApi;// 新浪
    private Tencent tencent;// qq

    /**
     * Base share link. Each share appends liveId, then an &times part and, when signing succeeds,
     * an &secret part.
     */
    private String shareUrl = "http://lc.coursehost.example/h5live/weixin/index.html?courseId=";
    /**
     * Set afresh before each share. The same value goes into both the link and the signed map, so
     * the two match.
     */
    private long shareTime;
    /**
     * Copied from the server reply. Only the value 1 makes the share button visible.
     */
    private int isShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notliving);
        // initData must run first because initView reads planStartTime, livename, teachername and
        // livepic, which initData fills.
        initData();
        initView();
    }

    @SuppressWarnings("deprecation")
	private void initData() {
        // Blur transform applied to the lower background picture in initView.
        btf = new GlideUtils().new BlurTransformation(this);
        Intent intent = getIntent();
        livename = intent.getStringExtra("livename");
        teachername = intent.getStringExtra("teachername");
        planStartTime = intent.getStringExtra("planStartTime");
        livepic = intent.getStringExtra("livepic");
        liveId = intent.getStringExtra("liveId");
        // handleMessage uses views bound in initView, so the reply has to be processed after
        // onCreate has returned.
        getSatisfactInfo();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        shareBtn = (ImageView) findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);
        nolivingTime = (TextView) findViewById(R.id.noliving_time);
        top = (RelativeLayout) findViewById(R.id.top);
        down = (RelativeLayout) findViewById(R.id.down);
        liveIntroduceAll = (ScrollView) findViewById(R.id.live_introduce_all);
        live_introduce_all_tv = (TextView) findViewById(R.id.live_introduce_all_tv);
        all = (RelativeLayout) findViewById(R.id.all);
        all.setOnClickListener(this);
        // Both toggles start hidden: all appears only once the introduction reaches three lines,
        // and shrink only while the introduction is expanded.
        all.setVisibility(View.GONE);
        shrink = (RelativeLayout) findViewById(R.id.shrink);
        shrink.setVisibility(View.GONE);
        shrink.setOnClickListener(this);
        layout = (RelativeLayout) findViewById(R.id.layout);
        // For "yyyy-MM-dd HH:mm…", substring(5,10) gives "MM-dd", which becomes "MM月dd"; then "日"
        // and substring(10,16), " HH:mm", are appended.
        if (planStartTime.length() >= 16) {
            nolivingTime.setText(planStartTime.substring(5, 10).replace("-", "月")
                    + "日" + planStartTime.substring(10, 16));
        } else {
            // Any string shorter than 16 characters, including an empty one, shows no time.
            nolivingTime.setText("");
        }
        liveName = (TextView) findViewById(R.id.live_name);
        liveName.setText(livename);
        teacherName = (TextView) findViewById(R.id.teacher_name);
        teacherName.setText("主讲人：" + teachername);
        liveIntroduce = (TextView) findViewById(R.id.live_introduce);
        liveUpPic = (ImageView) findViewById(R.id.live_up_pic);
        // The upper picture loads through the application's shared image loader. Without a URL it
        // uses the bundled background drawable.
        if (!TextUtils.isEmpty(livepic)) {
            AbleApplication.iLoader.displayImage(livepic, liveUpPic);
        } else {
            liveUpPic.setImageResource(R.drawable.live_back_background);
        }
        liveDownPic = (ImageView) findViewById(R.id.live_down_pic);
        // The lower picture uses the same source, centre-cropped and blurred, so the background
        // matches the cover. It falls back to the same drawable.
        if (!TextUtils.isEmpty(livepic)) {
            Glide.with(this)
                    .load(livepic)
                    .asBitmap()
                    .centerCrop()
                    .transform(btf)
                    .into(liveDownPic);
        } else {
            Glide.with(this)
                    .load(R.drawable.live_back_background)
                    .asBitmap()
                    .centerCrop()
                    .transform(btf)
                    .into(liveDownPic);
        }
        liveInfo = (LinearLayout) findViewById(R.id.live_info);
    }

    @Override
    protected void onRestart() {
        // Restores visibility when the user returns from another activity, such as a share app.
        // share_btn hid liveInfo before the popup opened.
        if (shareBtn != null)
            shareBtn.setVisibility(View.VISIBLE);
        if (backBtn != null)
            backBtn.setVisibility(View.VISIBLE);
        if (liveInfo != null)
            liveInfo.setVisibility(View.VISIBLE);
        super.onRestart();
    }

    private void getSatisfactInfo() {
        // hashMap is inherited and shared, so clearing it drops parameters left over from any
        // earlier request.
        hashMap.clear();
        hashMap.put("liveId", liveId);
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, getSatisfactUrl, hashMap, 1, code1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // arg1 is overwritten so that the arg1 == 1 branch below does not wipe out the text
            // just set for this reply.
            msg.arg1 = -1;
            // Gson fills the fields by name from the JSON keys. A missing isShare stays null.
            InvestigateJson investigate = gson.fromJson(msg.obj.toString(), InvestigateJson.class);
            if (investigate != null) {
                // A null isShare, a null reply, or any value other than 1 all hide the share
                // button.
                if (investigate.isShare != null) {
                    isShare = investigate.isShare;
                    if (isShare == 1) {
                        shareBtn.setVisibility(View.VISIBLE);
                    } else {
                        shareBtn.setVisibility(View.GONE);
                    }
                } else {
                    shareBtn.setVisibility(View.GONE);
                }
                liveIntroduce.setText(investigate.introduce);
                live_introduce_all_tv.setText(investigate.introduce);
            } else {
                shareBtn.setVisibility(View.GONE);
                liveIntroduce.setText("");
                live_introduce_all_tv.setText("");
            }

            // Three or more rendered lines show the all toggle, which opens the full-screen
            // introduction.
            if (liveIntroduce.getLineCount() >= 3) {
                all.setVisibility(View.VISIBLE);
            } else {
                all.setVisibility(View.GONE);
            }
        }

        // Reached only by messages whose what is not 1 but whose arg1 is 1. It clears the text and
        // hides both share and all.
        if (msg.arg1 == 1) {
            liveIntroduce.setText("");
            live_introduce_all_tv.setText("");
            shareBtn.setVisibility(View.GONE);
            all.setVisibility(View.GONE);
        }

        // Lets BaseActivity process the message as well.
        return super.handleMessage(msg);
    }

    /**
     * Popup layout, inflated once on the first showWindow and reused on later calls.
     */
    private View view = null;

    /**
     * Shape of the server reply that Gson parses in handleMessage.
     */
    private class InvestigateJson {
        private Integer rt;
        private String introduce;
        private Integer isShare;
    }

    public void showWindow() {
        if (view == null) {
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = factory.inflate(R.layout.notliving_window, null);
        }
        // The child views and their listeners are looked up again on every call, but they come
        // from the same reused layout.
        newpopwindow = (RelativeLayout) view.findViewById(R.id.share_window);
        btn2 = (TextView) view.findViewById(R.id.popmenu_btn2);
        wes = (ImageView) view.findViewById(R.id.share_wes);
        pys = (ImageView) view.findViewById(R.id.share_pys);
        wbs = (ImageView) view.findViewById(R.id.share_wbs);
        qqs = (ImageView) view.findViewById(R.id.share_qqs);

        // The do-nothing listener makes the panel clickable, so taps on it are absorbed by the
        // panel itself.
        newpopwindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The cancel text restores the info block and closes the popup.
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveInfo.setVisibility(View.VISIBLE);
                shareWindow.dismiss();
            }
        });
        // Each icon closes the popup before handing off. Exceptions from the share routine are
        // caught and logged here, so a failed share does not end the click. false selects WeChat
        // chat.
        wes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    initWeChat(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // true selects WeChat Moments through WXSceneTimeline.
        pys.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    initWeChat(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        wbs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    initSina();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        qqs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cancelToast(-1);
                    showToast("请稍等，正在进入分享...");
                    shareWindow.dismiss();
                    qqTencentShare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A new full-screen, focusable PopupWindow is made on each call. Setting a background
        // drawable lets the back key dismiss it.
        shareWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setAnimationStyle(R.style.dialog_animation);
        shareWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);
        // However the popup closes, the info block that share_btn hid is shown again.
        shareWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                liveInfo.setVisibility(View.VISIBLE);
            }
        });

    }

    // 微信分享
    private void initWeChat(boolean shareTimeLine) throws FileNotFoundException {
        // 创建微信API实例，第二个参数为向微信注册的APPID
        wechatApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // 将APP_ID注册到微信
        wechatApi.registerApp(APP_ID);
        // 校验是否安装了微信且支持分享
        boolean bWxInstalled = wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI();
        // 如果安装了微信则进行微信分享，如果没有安装则提示

        if (!bWxInstalled) {
            // Shown when WeChat is not installed or does not support the API.
            cancelToast(-1);
            showToast("微信客户端未安装");
        } else {
            // 按缩略图尺寸采样解码分享图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions without allocating pixels. The second
            // pass decodes with the computed sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.share_pic, options);
            // Target of 75×32. For a 300×128 image, both ratios are 4, so the decode is at a
            // quarter size.
            options.inSampleSize = calculateInSampleSize(options,
                    75, 32);
            options.inJustDecodeBounds = false;
            Bitmap drawableBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.share_pic, options);

            // 创建分享网页对象
            WXWebpageObject webpage = new WXWebpageObject();
            // A fresh timestamp is used for both &times and the signature.
            shareTime = System.currentTimeMillis();
            try {
                webpage.webpageUrl = shareUrl +liveId+ "&times="+ shareTime + "&secret="
                        + SHA1(shareSecret(shareTime));
            } catch (DigestException e) {
                e.printStackTrace();
                webpage.webpageUrl = shareUrl +liveId+ "&times="+ shareTime;
            }
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = livename;
            // The description carries only the base share link, without the course parameters.
            msg.description = shareUrl;
            // 设置缩略图
            msg.thumbData = Util.bmpToByteArray(drawableBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Prefixing the millisecond time gives each request its own transaction string.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = shareTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wechatApi.sendReq(req);
        }
    }

    /**
     * Returns the smaller of the rounded height and width ratios, so the decoded image stays at
     * least close to the requested size. For example, 300×64 against 75×32 gives ratios of 2 and
     * 4, so the result is 2. An image already within both bounds keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            // 取较小的比例，保证解码后不小于所需尺寸
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    // 新浪分享
    private void initSina() throws FileNotFoundException {
        // The Weibo API is created and registered again on each share.
        sinaApi = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
        sinaApi.registerApp();
        AuthInfo authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, "");
        // Reuses a saved token if one exists. Otherwise an empty token is passed and the SDK
        // handles authorisation through authInfo.
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(this);
        String token = "";
        if (mAccessToken != null) {
            token = mAccessToken.getToken();
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        shareTime = System.currentTimeMillis();
        try {
            // The post text joins the course name directly to the link, with no separator.
            textObject.text = livename + shareUrl +liveId+ "&times="
                    + shareTime + "&secret=" + SHA1(shareSecret(shareTime));
        } catch (DigestException e) {
            e.printStackTrace();
            textObject.text = livename + shareUrl +liveId+ "&times="
                    + shareTime;
        }
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        // The Weibo image is decoded at full size, without sampling.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.weibo_share_pic);
        imageObject.setImageObject(bm);
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // Errors and cancels show a toast. A successful authorisation saves the returned token, so
        // the next share can reuse it.
        sinaApi.sendRequest(this, request, authInfo, token,
                new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException e) {
                        cancelToast(-1);
                        showToast("分享失败：");
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken
                                .parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(
                                NotlivingActivity.this, newToken);
                    }

                    @Override
                    public void onCancel() {
                        cancelToast(-1);
                        showToast("取消分享");
                    }
                });
    }

    // qq分享
    private void qqTencentShare() throws Exception {
        // Timestamp shared by targetUrl and its signature.
        shareTime = System.currentTimeMillis();
        // The Tencent instance is created once and reused across QQ shares.
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID_QQ,getApplicationContext());
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", livename);
        params.putString("summary", livename);
        // Unlike the WeChat and Weibo paths, there is no fallback here. A DigestException
        // propagates up to the qqs click handler, which catches it.
        params.putString("targetUrl", shareUrl +liveId+ "&times=" + shareTime
                + "&secret=" + SHA1(shareSecret(shareTime)));
        params.putString("imageUrl", "http://image.coursehost.example/demo/share_icon.png");
        params.putString("appName", "智慧树");
        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        // Posting to the QQ SDK's main-thread handler makes shareToQQ run on the UI thread.
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ(NotlivingActivity.this, params,new BaseUiListener());
                }
            }
        });
    }

    /**
     * Receives the QQ share result and ignores every outcome.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.share_btn:
                // The info block stays hidden while the popup is open. The dismiss listener or the
                // cancel text restores it.
                liveInfo.setVisibility(View.GONE);
                showWindow();
                break;
            case R.id.shrink:
                liveIntroduceAll.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                // Grows top from 0 back to 355dp. At density 2.0 that is 710px.
                hideOrShowListViewAnimator(0, dip2px(355));
                shrink.setVisibility(View.GONE);
                break;
            case R.id.all:
                layout.setVisibility(View.GONE);
                // Collapses top to 0 so the full introduction can take the screen.
                hideOrShowListViewAnimator(dip2px(355), 0);
                liveIntroduceAll.setVisibility(View.VISIBLE);
                shrink.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // While the introduction is expanded, any key collapses it instead of getting default
        // handling, and the method returns false.
        if (liveIntroduceAll.getVisibility() == View.VISIBLE) {
            liveIntroduceAll.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            hideOrShowListViewAnimator(0, dip2px(355));
            shrink.setVisibility(View.GONE);
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 获取secret
     */
    private Map<String, Object> shareSecret(long times) {
        // The three entries to be signed. The signer sorts the keys, so the order they are put in
        // does not matter.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("courseId", liveId);
        map.put("times", times);
        map.put("secret", "YOUR_SHARE_SECRET");
        return map;
    }

    /**
     * SHA-1签名
     */
    private String SHA1(Map<String, Object> maps) throws DigestException {
        // The sorted keys give "courseId" + liveId + "secret" + secret + "times" + times. For
        // liveId 42 and times 1000, that is "courseId42secret…times1000".
        String params = getOrderByLexicographic(maps);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(params.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The & 0xFF turns a signed byte into 0–255. A single digit such as "a" for 0x0A
                // is padded to "0a".
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            // Twenty digest bytes produce 40 uppercase hex characters.
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Rethrown as DigestException so that callers' catch blocks can send the link
            // unsigned.
            throw new DigestException("签名错误！");
        }
    }

    private String getOrderByLexicographic(Map<String, Object> maps) {
        // Sorts the parameter names, then concatenates each name followed by its value, with no
        // delimiters.
        return splitParams(lexicographicOrder(getParamsName(maps)), maps);
    }

    private List<String> getParamsName(Map<String, Object> maps) {
        List<String> paramNames = new ArrayList<String>();
        Iterator<Map.Entry<String, Object>> it = maps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            paramNames.add(entry.getKey());
        }
        return paramNames;
    }

    private List<String> lexicographicOrder(List<String> paramNames) {
        // Sorts the list in place and returns the same list object.
        Collections.sort(paramNames);
        return paramNames;
    }

    private String splitParams(List<String> paramNames, Map<String, Object> maps) {
        StringBuilder paramStr = new StringBuilder();
        for (String name : paramNames) {
            paramStr.append(name);
            // Scans the whole map for each name. Map keys are unique, so exactly one value is
            // appended per name.
            Iterator<Map.Entry<String, Object>> it = maps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                if (name.equals(entry.getKey())) {
                    // String.valueOf writes the Long timestamp as plain decimal digits.
                    String value = String.valueOf(entry.getValue());
                    paramStr.append(value);
                }
            }
        }
        return paramStr.toString();
    }

    @SuppressLint("NewApi")
    public void hideOrShowListViewAnimator(final int start, final int end) {
        // 在start与end之间线性改变top的高度
        ValueAnimator mAnimator = ValueAnimator.ofInt(0, 100);
        mAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            @SuppressLint("NewApi")
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatorValue = (Integer) animation.getAnimatedValue();
                float fraction = animatorValue / 100f;
                IntEvaluator mEvaluator = new IntEvaluator();
                top.getLayoutParams().height = mEvaluator.evaluate(fraction,
                        start, end);
                // Needed so that the changed layout height takes effect on screen.
                top.requestLayout();
            }
        });
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(200);
        mAnimator.setTarget(top);
        mAnimator.start();
    }

    public int dip2px(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 355dp at density
        // 1.5 gives 532.5 + 0.5, which becomes 533.
        return (int) (dpValue * scale + 0.5f);
    }
}
