/*
 * Shows a share dialog with buttons for WeChat friends, WeChat Moments, Weibo and, optionally, QQ,
 * and builds and sends share requests through each platform's SDK. The constructor runs init,
 * which inflates the view, wires the buttons and creates the three SDK clients; showShareView
 * builds the dialog around that view on first use. A button tap only dismisses the dialog, shows a
 * wait toast and reports the chosen platform to the ShareListener, whose code supplies the content
 * by calling shareToWeChat, shareToSina or shareToQQ. All toast calls share one Toast field, which
 * cancelToast recreates so that each new message replaces the one on screen.
 */
package com.ralnoto.wisdomtree.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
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
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareUtils implements View.OnClickListener {
    private Context ctx;
    private View view;
    /**
     * Null until the first showShareView call creates it, then reused for every later show.
     */
    private Dialog shareDialog;
    private ShareListener shareListener; //分享的回调
    private IWXAPI wechatApi;
    private IWeiboShareAPI sinaApi;
    private Tencent tencent;
    /**
     * A single toast shared by showToast and cancelToast, so a new message replaces the current
     * one instead of queuing behind it.
     */
    private Toast toast;

    private String APP_ID_QQ = "YOUR_QQ_APP_ID";
    /**
     * When false, init hides the QQ button instead of giving it a click handler, so onShareToQQ
     * cannot fire from the dialog.
     */
    private boolean isShareToQQ;

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Passed with APP_KEY into the AuthInfo that shareToSina hands to sendRequest.
     */
    private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * 初始化
     */
    public ShareUtils(Context ctx, ShareListener shareListener, boolean isShareToQQ) {
        this.ctx = ctx;
        this.shareListener = shareListener;
        this.isShareToQQ = isShareToQQ;
        // init must run here because onClick, showShareView and the share methods all rely on the
        // view and the SDK clients it creates.
        init();
    }

    private void init() {
        view = View.inflate(ctx, R.layout.view_share, null);
        // Tapping the outer area of the share view closes the dialog (see onClick).
        view.findViewById(R.id.share_window).setOnClickListener(this);
        view.findViewById(R.id.popmenu_btn2).setOnClickListener(this);
        view.findViewById(R.id.share_wes).setOnClickListener(this);
        view.findViewById(R.id.share_pys).setOnClickListener(this);
        view.findViewById(R.id.share_wbs).setOnClickListener(this);
        if (isShareToQQ) {
            view.findViewById(R.id.share_qqs).setOnClickListener(this);
        } else {
            view.findViewById(R.id.share_qqs).setVisibility(View.GONE);
        }

        // The three SDK clients are created once here. Each share method rebuilds its client only
        // if the field is null.
        wechatApi = WXAPIFactory.createWXAPI(ctx, APP_ID, false);
        wechatApi.registerApp(APP_ID);
        sinaApi = WeiboShareSDK.createWeiboAPI(ctx, APP_KEY);
        sinaApi.registerApp();
        tencent = Tencent.createInstance(APP_ID_QQ, ctx);

        //吐司
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        // The text is parsed as HTML, so markup such as <b> is rendered, and angle brackets in a
        // plain message are read as tags.
        toast.setText(Html.fromHtml(text));
        toast.show();
    }

    /**
     * 取消Toast
     */
    @SuppressLint("ShowToast")
    public void cancelToast(int webGravity) {
        if (toast != null) {
            toast.cancel();
        }
        // The new toast is the one the next showToast fills in. A webGravity of -1 keeps the
        // default position; any other value is applied as the gravity with no offset.
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        if (webGravity != -1) {
            toast.setGravity(webGravity, 0, 0);
        }
    }

    /**
     * 显示分享
     */
    public void showShareView() {
        if (shareDialog == null) {
            // Built only on first use. Its width comes from AbleApplication.sWidth and its height
            // fills the parent.
            shareDialog = new Dialog(ctx, R.style.dialogStyle);
            shareDialog.setContentView(view, new ViewGroup.LayoutParams(
                    AbleApplication.sWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        shareDialog.show();
    }

    /**
     * 分享到微信(可以是朋友圈或者好友/是否分享图片/description/title/url)
     */
    public void shareToWeChat(boolean isPic, Bitmap bmp, boolean isFriends, String description, String title, String url) throws Exception {
        if (wechatApi == null) {
            wechatApi = WXAPIFactory.createWXAPI(ctx, APP_ID, false);
            wechatApi.registerApp(APP_ID);
        }
        boolean installFlag = false;
        // Needs both an installed WeChat app and support for the SDK API. Otherwise only a toast
        // is shown and nothing is sent.
        if (wechatApi.isWXAppInstalled() && wechatApi.isWXAppSupportAPI()) {
            installFlag = true;
        }
        if (!installFlag) {
            cancelToast(-1);
            showToast("微信客户端未安装");
        } else {
            // Without a caller bitmap, the bundled share_pic drawable serves as both the image and
            // the thumbnail.
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_pic);
            }
            WXMediaMessage msg = null;
            // When isPic is true, the bitmap itself is sent as an image message. Otherwise a web
            // page card pointing at url is sent, and the bitmap only supplies the thumbnail.
            if (isPic) {
                WXImageObject imgObject = new WXImageObject(bmp);
                msg = new WXMediaMessage();
                msg.mediaObject = imgObject;
            } else {
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = url;
                msg = new WXMediaMessage(webPage);
            }
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_pic);
            }
            // The thumbnail is always 150 by 150 pixels. A 600 by 400 image, for example, is
            // squeezed to that size rather than cropped.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            // The source bitmap is recycled once the thumbnail exists, including a bitmap the
            // caller passed in, so callers must not reuse it after this call.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            msg.description = description;
            msg.title = title;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag is "img" followed by the current milliseconds, e.g.
            // img1234567890123, which gives each request its own id.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            // When isFriends is true, the message is posted to Moments (the timeline). When false,
            // it goes to a single chat (a session).
            if (isFriends) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            wechatApi.sendReq(req);
        }
    }

    /**
     * 分享到微博(是否分享图片/图片/url/description)
     */
    public void shareToSina(boolean isPic, Bitmap bmp, String url, String description) throws Exception {
        if (sinaApi == null) {
            sinaApi = WeiboShareSDK.createWeiboAPI(ctx, APP_KEY);
            sinaApi.registerApp();
        }
        AuthInfo authInfo = new AuthInfo(ctx, APP_KEY, REDIRECT_URL, "");
        // The token stays empty when AccessTokenKeeper returns null. Both the token and the
        // AuthInfo go to sendRequest below.
        String token = "";
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(ctx);
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        Bitmap bm = bmp;
        if (bm == null) {
            bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_pic);
        }
        TextObject textObject = new TextObject();
        // The text is description followed directly by url with no separator. For example, "Read "
        // and "u1" give "Read u1". Only when the two together are empty is the fixed app name 学习助手
        // used.
        if (TextUtils.isEmpty(description + url)) {
            textObject.text = "学习助手";
        } else {
            textObject.text = description + url;
        }
        weiboMessage.textObject = textObject;
        // The image is attached only when isPic is true. The text object is sent in every case.
        if (isPic) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bm);
            weiboMessage.imageObject = imageObject;
        }
        // Only the caller's bitmap is recycled here, after it has been attached; a share_pic
        // fallback decoded into bm is left alone. Callers must not reuse the bitmap they pass.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // ctx must be an Activity, or this cast throws ClassCastException. Both shareToQQ methods
        // make the same cast.
        sinaApi.sendRequest((Activity) ctx, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                cancelToast(-1);
                showToast("分享失败");
            }

            @Override
            public void onComplete(Bundle bundle) {
                // On completion the bundle's authorization data is parsed and saved through
                // AccessTokenKeeper, the same helper the token is read from above.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(ctx, newToken);
            }

            @Override
            public void onCancel() {
                cancelToast(-1);
                showToast("取消分享");
            }
        });
    }

    /**
     * 分享到QQ(title/summary/目标Url/图片地址)
     */
    public void shareToQQ(String title, String summary, String targetUrl, String imageUrl) throws Exception {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID_QQ, ctx);
        }
        final Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        // A null or empty imageUrl falls back to the fixed default image address.
        if (TextUtils.isEmpty(imageUrl)) {
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://images.cdn.example/share/default.png");
        } else {
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        }
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "学习助手");
        //在主线程中发起分享
        ThreadManager.getMainHandler().post(new Runnable() {

            // The bundle is final so that this Runnable can capture it. tencent is read again when
            // the post runs on the main thread.
            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ((Activity) ctx, bundle, new BaseUiListener());
                }
            }
        });
    }

    /**
     * Listener handed to every QQ share. All three callbacks are empty, so QQ results reach
     * neither shareListener nor the toast.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 分享本地图片到QQ
     */
    public void shareToQQ(String path) {
        // Shares a local image file only, with no title, summary or target URL.
        // SHARE_TO_QQ_TYPE_IMAGE makes path the picture. This overload has no null fallback for
        // tencent, so it does nothing when that field is null.
        final Bundle bundle = new Bundle();
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, path);
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "学习助手");
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);

        //在主线程中发起分享
        ThreadManager.getMainHandler().post(new Runnable() {

            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ((Activity) ctx, bundle, new BaseUiListener());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The outer area closes the dialog only when the dialog exists and is showing. The other
        // buttons dismiss it directly, relying on showShareView having created it before the view
        // can be tapped.
        if (v.getId() == R.id.share_window) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        } else if (v.getId() == R.id.popmenu_btn2) {
            shareDialog.dismiss();
        } else if (v.getId() == R.id.share_wes) {
            // Each platform button follows the same order: replace any toast, show the wait
            // message, close the dialog, then tell the listener which platform was picked.
            cancelToast(-1);
            showToast("请稍等，正在进入分享...");
            shareDialog.dismiss();
            if (shareListener != null) {
                shareListener.onShareToWeChatFriend();
            }
        } else if (v.getId() == R.id.share_pys) {
            cancelToast(-1);
            showToast("请稍等，正在进入分享...");
            shareDialog.dismiss();
            if (shareListener != null) {
                shareListener.onShareToWeChatFriends();
            }
        } else if (v.getId() == R.id.share_wbs) {
            cancelToast(-1);
            showToast("请稍等，正在进入分享...");
            shareDialog.dismiss();
            if (shareListener != null) {
                shareListener.onShareToSina();
            }
        } else if (v.getId() == R.id.share_qqs) {
            cancelToast(-1);
            showToast("请稍等，正在进入分享...");
            shareDialog.dismiss();
            if (shareListener != null) {
                shareListener.onShareToQQ();
            }
        }
    }

    /**
     * Callbacks for the four platform buttons, each called once per tap after the dialog closes.
     * onShareToQQ is called only when isShareToQQ was true.
     */
    public interface ShareListener {
        /**
         * 分享到微信好友
         */
        void onShareToWeChatFriend();

        /**
         * 分享到微信朋友圈
         */
        void onShareToWeChatFriends();

        /**
         * 分享到新浪
         */
        void onShareToSina();

        /**
         * 分享到QQ
         */
        void onShareToQQ();
    }
}
