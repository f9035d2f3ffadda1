/*
 * Robolectric tests of the in-app article page (OverseasActivity) and the older
 * OverseasOtherActivity page, driving each through its views and checking what it shows. A stub
 * server, started once for the class, answers the pages' requests. StubServer.last returns the
 * parameters of the latest request to a path, so a test can check both the screen and what was
 * sent. Toasts are read through ShadowToast and share windows through the application shadow's
 * latest popup. Some steps pass a value through a system property to the stubs and clear it again
 * in a finally block.
 */
package com.ralnoto.wisdomtree.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.maincourse.CourseUi;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static server.StubServer.last;

/** The in-app web page with like and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class WebPageTest {

    /**
     * Runs once before any test so every page in this class talks to the stub server from its
     * first request.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** As the forum's daily-article list starts it. */
    private static Activity openArticle() throws Exception {
        // The article JSON sets likeCount 4 and isDailyArticleLike false, which is why the like
        // tests start from "4" and expect one successful like.
        NewForumFragment.ArticleDailyDto article = new com.google.gson.Gson().fromJson(
                "{\"id\":88,\"title\":\"每日新鲜事\",\"content\":\"期末复习的五个方法\",\"articleLink\":\"https://daily.example/88.html\",\"likeCount\":4,\"isDailyArticleLike\":false}",
                NewForumFragment.ArticleDailyDto.class);
        // The intent carries the parsed article and also its articleLink under a separate key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseasActivity.class)
                .putExtra("from", "4").putExtra("articleDailyDto", article).putExtra("xinxianshiUrl", article.articleLink);
        // setup() takes the activity through create, start and resume; the pump then lets queued
        // work run before the page is returned.
        Activity page = Robolectric.buildActivity(OverseasActivity.class, intent).setup().get();
        AppRun.pump(1000);
        return page;
    }

    @Test
    public void articlePageLikesOnceAndShares() throws Exception {
        CourseUi.logIn();
        Activity page = openArticle();
        AppRun.show(page, "article");
        assertEquals("https://daily.example/88.html", shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        TextView zan = (TextView) page.findViewById(R.id.zan_btn);
        assertEquals("4", zan.getText().toString());
        zan.performClick();
        // Waits for both the label's "5" and result code 1000, so neither is asserted before the
        // like reply has been handled.
        assertTrue(AppRun.until(() -> "5".equals(zan.getText().toString()) && shadowOf(page).getResultCode() == 1000));
        assertEquals("5", zan.getText().toString());
        assertEquals("88", last("/appstudent/student/bbs/saveDailyArticleLike").get("articleId"));
        assertEquals(1000, shadowOf(page).getResultCode());
        // A second tap on the same page is refused with a toast, and this step sends no new like.
        zan.performClick();
        AppRun.pump(300);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        // Share to WeChat: the share window opens; with no WeChat on the device, the page says so.
        page.findViewById(R.id.share).performClick();
        AppRun.pump(300);
        // The share window is a PopupWindow, so it is found through the application shadow rather
        // than the activity's views.
        android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_wes).performClick();
        AppRun.pump(300);
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeNeedsALogIn() throws Exception {
        AppRun.launch(10000);
        // With no user id the page refuses the like, and the count stays at the JSON's 4.
        AbleApplication.userId = null;
        Activity page = openArticle();
        page.findViewById(R.id.zan_btn).performClick();
        AppRun.pump(300);
        assertEquals("您还没有登录哦", ShadowToast.getTextOfLatestToast());
        assertEquals("4", ((TextView) page.findViewById(R.id.zan_btn)).getText().toString());
    }

    /** The older web page: nothing in the app starts it; started with the one extra its code reads. */
    @Test
    public void olderPageLoadsSharesToWeiboAndClosesFromThePage() throws Exception {
        AppRun.launch(10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.OverseasOtherActivity.class)
                .putExtra("overseasUrl", "https://daily.example/abroad.html");
        Activity page = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.OverseasOtherActivity.class, intent).setup().get();
        AppRun.pump(500);
        assertEquals("https://daily.example/abroad.html", shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        // Weibo: the user cancels on the share page; the page says so.
        System.setProperty("stubs.share.result", "cancel");
        try {
            page.findViewById(R.id.share).performClick();
            android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(share.isShowing());
            share.getContentView().findViewById(R.id.share_wbs).performClick();
            AppRun.pump(300);
            assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
            assertTrue(!share.isShowing());
        } finally {
            System.clearProperty("stubs.share.result");
        }

        // The page's own close button (JS bridge "appWebView").
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_webview)).getJavascriptInterface("appWebView");
        bridge.getClass().getMethod("closeAppWebView", int.class).invoke(bridge, 0);
        assertTrue(page.isFinishing());
    }
}
