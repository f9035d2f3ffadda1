/*
 * Shows one activity's detail page in a WebView, for the record passed in the launching intent.
 * onCreate runs initData before initView because the URL must exist before the first load. The
 * page client shows pd when each page starts and dismisses it when the page finishes. Page scripts
 * can close the screen through a JavaScript bridge. The refresh button reloads the same URL and
 * brings the WebView back into view, and onDestroy detaches and destroys the WebView.
 */
package com.ralnoto.wisdomtree.newforum;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;

public class TreeDownDetialActivity extends BaseActivity {

    private WebView mWebView;
    private View mLoadFailLayout;
    private NewForumFragment.TreeDownDto mTreeDownDto;
    /**
     * Built once in initData and reused by both the first load and the refresh button.
     */
    private String ActivityDetialUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_down_detial);
        initData();
        initView();
    }

    private void initData() {
        // Precondition: the launching intent carries a NewForumFragment.TreeDownDto under the key
        // "treedownDto".
        mTreeDownDto = (NewForumFragment.TreeDownDto) getIntent().getSerializableExtra("treedownDto");
        // Parameters are joined with "&", so activityDetailedUrl must already hold a query; e.g.
        // "…?id=7" becomes "…?id=7&userId=42&schoolId=134&from=treeSpace".
        ActivityDetialUrl = mTreeDownDto.activityDetailedUrl + "&userId=" + AbleApplication.userId + "&schoolId=" + AbleApplication.config.getUser("schoolId") + "&from=treeSpace";
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page scripts reach WbJsInterfaceImpl as the global object cardOrActiveAppWebView, the
        // same name TreeDownMoreActivity registers.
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
        });
        mWebView.loadUrl(ActivityDetialUrl);

        mLoadFailLayout = findViewById(R.id.loadfail);
        mLoadFailLayout.findViewById(R.id.refresh_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading before the WebView is shown again means it reappears while the new
                // load is already under way.
                mWebView.loadUrl(ActivityDetialUrl);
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
            // The isFinishing check makes a repeated call from page script do nothing once the
            // activity is already closing.
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
