/*
 * Hosts the current user's "more activities" web list in a WebView and lets its pages upload a
 * photo from the device. onCreate fills the list URL with the user and school ids, then initView
 * sets up the WebView with a JavaScript bridge, a page client that records mCurrentUrl, and a
 * chrome client that answers file inputs. A file request from a page stores its callback and opens
 * the system image picker. onActivityResult then hands the picked image, scaled by
 * CompressPicUtil2, back to that callback. Back presses walk the WebView history, and onDestroy
 * destroys the WebView and deletes the files gathered in fileToDeleteList.
 */
package com.ralnoto.wisdomtree.newforum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.utils.CompressPicUtil2;

import java.io.File;
import java.util.ArrayList;

public class TreeDownMoreActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * Request code that links the picker started in goToPhotos to the check in onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 101;
    /**
     * Template with two %s slots, filled in order with the user id and the school id in onCreate.
     */
    private String MORE_ACTIVITY_URL = IP.CLUB + "/club/student/activity/toActivityList?userId=%s&schoolId=%s&userType=5";
    /**
     * Uri-array callback set by onShowFileChooser; it is answered once and then cleared.
     */
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Single-Uri callback set by the openFileChooser overloads; uploadImgFromSysPhotos checks it
     * before mValueCallback.
     */
    private ValueCallback<Uri> mUploadMessage;
    private String mLoadUrl;
    /**
     * Updated by onPageStarted; onKeyDown reads it to choose between closing the screen and going
     * back.
     */
    private String mCurrentUrl;
    private View mLoadFailLayout;
    /**
     * Passed to CompressPicUtil2.scalUriPicture; onDestroy deletes each file in it that still
     * exists.
     */
    private ArrayList<File> fileToDeleteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_down_more);
        // Example: userId 42 of school 134 gives "…/toActivityList?userId=42&schoolId=134&userType=5".
        mLoadUrl = String.format(MORE_ACTIVITY_URL, AbleApplication.userId, AbleApplication.config.getUser("schoolId"));
        initView();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            // An https page may load http resources; the setter exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setDisplayZoomControls(true);
        webSettings.setBlockNetworkImage(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString());
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);

        mWebView.addJavascriptInterface(new WbJsInterfaceImpl(), "cardOrActiveAppWebView");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pd.show();
                mCurrentUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pd.dismiss();
            }
        });
        // This chrome client is what routes the page's file inputs to goToPhotos.
        mWebView.setWebChromeClient(new MyWebViewChromeClient());
        mWebView.loadUrl(mLoadUrl);
        mLoadFailLayout = findViewById(R.id.loadfail);
        mLoadFailLayout.findViewById(R.id.refresh_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(mLoadUrl);
                isShowLoadFailLayout(false);
            }
        });
    }

    private void isShowLoadFailLayout(boolean isShow) {
        if (isShow) {
            mWebView.setVisibility(View.GONE);
            mLoadFailLayout.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mLoadFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here only while the failure layout is hidden and the WebView has
        // history; in every other case BaseActivity's handling runs.
        if (mLoadFailLayout.getVisibility() == View.GONE && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && mWebView.canGoBack()) {
            // On a page whose URL contains "showMyActivityList", back closes the screen:
            // "…/showMyActivityList?x=1" calls finish(), while "…/toActivityList?…" calls
            // goBack().
            if (!TextUtils.isEmpty(mCurrentUrl) && mCurrentUrl.contains("showMyActivityList")) {
                finish();
            } else {
                mWebView.goBack();
            }
            // Returning true consumes the event, so the default back handling does not also close
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            if (mWebView != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }
            // Files are deleted after the WebView is gone; the surrounding try lets
            // super.onDestroy() run even if a step throws.
            for (File file : fileToDeleteList) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // resultCode is passed on unchanged, so a cancelled pick still reaches the waiting
            // callback and clears it.
            uploadImgFromSysPhotos(resultCode, intent);
        }
    }

    /**
     * 将系统相册选中的图片(压缩后)回传给网页
     */
    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        try {
            // Each pick answers one callback, and the single-Uri callback wins when both are set.
            if (mUploadMessage != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                /***** 压缩图片Uri *****/
                Uri temp = CompressPicUtil2.scalUriPicture(TreeDownMoreActivity.this, result, fileToDeleteList);
                // When the scaling helper returns null, the unscaled result is sent instead.
                if (temp != null) {
                    result = temp;
                }
                mUploadMessage.onReceiveValue(result);
                // Clearing the callback after delivery ties each one to a single answer.
                mUploadMessage = null;
            } else if (mValueCallback != null) {
                Uri[] results = new Uri[1];
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    results[0] = intent.getData();
                }
                // A cancelled or empty pick is answered with an empty array instead of an array
                // that holds null.
                if (results[0] != null) {
                    /***** 压缩图片Uri *****/
                    Uri temp = CompressPicUtil2.scalUriPicture(TreeDownMoreActivity.this, results[0], fileToDeleteList);
                    if (temp != null) {
                        results[0] = temp;
                    }
                    mValueCallback.onReceiveValue(results);
                } else {
                    mValueCallback.onReceiveValue(new Uri[]{});
                }
                mValueCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * 选择相册的Chrome
     */
    class MyWebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true keeps the request open until onActivityResult answers
            // filePathCallback.
            mValueCallback = filePathCallback;
            goToPhotos();
            return true;
        }

        /**
         * None of the openFileChooser overloads overrides a declared method; the two longer ones
         * ignore acceptType and capture and delegate here.
         */
        public void openFileChooser(ValueCallback uploadMsg) {
            mUploadMessage = uploadMsg;
            goToPhotos();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType,
                                    String capture) {
            openFileChooser(uploadMsg);
        }

        private void goToPhotos() {
            try {
                // Without write-storage permission, a toast asks for it and a runtime request is
                // made from API 23 on; the picker is opened either way.
                if (ActivityCompat.checkSelfPermission(TreeDownMoreActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TreeDownMoreActivity.this, "请开启存储权限", Toast.LENGTH_LONG).show();
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(TreeDownMoreActivity.this,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 100);
                    }
                }
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // Only images are offered, and the chooser wrapper lets the user pick which app
                // supplies the file.
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        TreeDownMoreActivity.FILECHOOSER_RESULTCODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
