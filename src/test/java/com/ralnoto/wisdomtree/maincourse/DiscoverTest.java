/*
 * Exercises the Discover tab under Robolectric against the stub server: layout on two screen
 * sizes, the banner carousel, the section links, featured micro-courses and topic pages. Each test
 * launches the app, waits with AppRun.until for the expected texts, clicks through with CourseUi,
 * and opens each started screen with AppRun.follow. Server-side effects are checked in two ways:
 * by counting the requests recorded for a path before and after an action, or by reading fields of
 * the last request sent to a path. The user id is cleared before each test, so a test is logged
 * out unless it logs in itself.
 */
package com.ralnoto.wisdomtree.maincourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static server.StubServer.last;

/** The Discover tab and the screens it opens: topic lists, featured micro-courses, the topic page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class DiscoverTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedOut() {
        // Clearing the static user id makes each test start logged out. The two topic-page tests
        // rely on this to tell the logged-in path from the logged-out one.
        AbleApplication.userId = null;
    }

    /**
     * Returns the requests the server recorded for a path, one field map per request, oldest first
     * as the count checks assume.
     */
    private static List<Map<String, String>> posted(String path) throws Exception {
        return StubServer.start().posted(path);
    }

    @Test
    public void startShowsTheDiscoverTab() throws Exception {
        Activity front = AppRun.launch(10000);
        assertEquals(MainGroupActivity.class, front.getClass());
        // Waits for section titles, a course name, a price and a learner count together, so the
        // checks below see a fully loaded tab.
        assertTrue(AppRun.until(() -> AppRun.texts(front).containsAll(java.util.Arrays.asList("海外学历", "全球管理硕士", "精选微课", "大学生心理健康", "限时免费", "￥ 99.0", "职场直通车", "532人在学习"))));
        AppRun.show(front, "discover");
        List<String> texts = AppRun.texts(front);
        for (String t : new String[]{"海外学历", "全球管理硕士", "精选微课", "大学生心理健康", "限时免费", "￥ 99.0", "职场直通车", "532人在学习"})
            assertTrue(t + " in " + texts, texts.contains(t));
    }

    /** On a phone the tab frame takes the screen above the tab bar: the banner and the first two sections show. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void discoverTabFillsAPhoneScreen() throws Exception {
        // Runs on the smaller phone qualifier set on this method, overriding the class's tall
        // screen.
        Activity front = AppRun.launch(10000);
        assertTrue(AppRun.until(() -> AppRun.texts(front).containsAll(java.util.Arrays.asList("海外学历", "全球管理硕士", "在线攻读海外硕士学位", "精选微课"))));
        AppRun.show(front, "discover-phone");
        List<String> texts = AppRun.texts(front);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("海外学历", "全球管理硕士", "在线攻读海外硕士学位", "精选微课")));
        assertTrue(texts.toString(), !texts.contains("打开"));
    }

    /** The carousel's page that fills it now, or null while it scrolls. */
    private static android.view.View shownPage(android.support.v4.view.ViewPager pager) {
        // A child counts as shown when its left edge equals the pager's scroll offset, so it fills
        // the viewport exactly. Untagged children are skipped. While a scroll is in progress no
        // child aligns, and null is returned. For example, with 360-px pages and scrollX 360, the
        // child whose left edge is 360 is the one shown.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getTag() != null)
                return pager.getChildAt(i);
        return null;
    }

    /** 钱多 sees Discover's banner, swipes to the web-page banner and taps it: the page opens, its share shows the panel, its back leaves. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bannerOpensItsPageThatSharesAndGoesBack() throws Exception {
        // Logs in with another seeded account, then clicks child 2 of the bottom bar to open
        // Discover.
        MainGroupActivity main = com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000013", "abc12345");
        main.bottom.parent.getChildAt(2).performClick();            // 发现
        android.view.View carousel = main.findViewById(R.id.pvp_listview_heard);
        android.support.v4.view.ViewPager pager = carousel.findViewById(R.id.vp);
        // The tap below needs a drawn page, so this waits until the carousel is on screen, a page
        // fills it, and that page's image is set.
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("精选微课") && AppRun.onScreen(pager) && shownPage(pager) != null
                && AppRun.onScreen(shownPage(pager)) && ((android.widget.ImageView) shownPage(pager)).getDrawable() != null));
        assertTrue("pager " + pager.getWidth() + "x" + pager.getHeight(), AppRun.onScreen(pager) && pager.getHeight() > 0);
        // Two indicator dots means the carousel holds two banners.
        assertEquals(2, ((android.view.ViewGroup) carousel.findViewById(R.id.point)).getChildCount());
        AppRun.show(main, "discover-banner");
        // swipe on until the second banner (the web page) fills the carousel
        assertTrue(AppRun.until(() -> {
            // A page's tag holds its banner index, so 1 is the second banner. Otherwise the pager
            // steps one item without animation and the poll repeats.
            if (shownPage(pager) != null && (int) shownPage(pager).getTag() == 1)
                return true;
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            return false;
        }));
        android.view.View page = shownPage(pager);
        // The tap goes to the page's centre. A down at 0 ms and an up at 50 ms in the same spot
        // reads as a click rather than a swipe.
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        carousel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        carousel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Activity web = AppRun.follow(main, 500);
        assertEquals(com.ralnoto.wisdomtree.login.CourseDetailFromViewPagerActivity.class, web.getClass());
        // The banner page loads the second banner's HTML from the stub server's own base URL.
        assertEquals(StubServer.start().url() + "/banner/2.html", shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        android.view.View share = web.findViewById(R.id.share), back = web.findViewById(R.id.back_Btn);
        assertTrue(AppRun.until(() -> AppRun.texts(web).contains("开学季活动") && AppRun.onScreen(share) && AppRun.onScreen(back)));
        AppRun.show(web, "banner-page");
        assertTrue("share " + share.getWidth() + "x" + share.getHeight(), AppRun.onScreen(share));
        assertTrue("back " + back.getWidth() + "x" + back.getHeight(), AppRun.onScreen(back));
        share.performClick();
        // Share opens a PopupWindow, found through the application's latest popup. It must hold
        // the share_wes entry, and popmenu_btn2 dismisses it.
        assertTrue(AppRun.until(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        android.widget.PopupWindow panel = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.getContentView().findViewById(R.id.share_wes) != null);
        panel.getContentView().findViewById(R.id.popmenu_btn2).performClick();
        assertTrue(!panel.isShowing());
        back.performClick();
        // Back finishes the web screen.
        assertTrue(web.isFinishing());
    }

    @Test
    public void moreOpensTheTopicLists() throws Exception {
        Activity main = AppRun.launch(10000);
        // find counts matching visible texts in tree order, so skip 2 is the third 更多. Sections
        // load asynchronously, so this waits for that third one before any click.
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "更多", 2) != null));
        CourseUi.click(main, "更多", 0);                  // 海外学历
        Activity travel = AppRun.follow(main, 2000);
        assertEquals(TravelActivity.class, travel.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(travel).containsAll(java.util.Arrays.asList("全球管理硕士", "国际会计本科", "里昂商学院"))));
        List<String> texts = AppRun.texts(travel);
        assertTrue(texts.toString(), texts.contains("全球管理硕士") && texts.contains("国际会计本科") && texts.contains("里昂商学院"));
        // The list request for the first section is sent with type 1.
        assertEquals("1", last("/appstudent/student/home/findPlacard").get("type"));

        CourseUi.click(main, "更多", 2);                  // 职场直通车
        Activity type = AppRun.follow(main, 2000);
        assertEquals(CourseTypeActivity.class, type.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(type).containsAll(java.util.Arrays.asList("职场直通车", "简历写作与面试", "职场沟通技巧"))));
        texts = AppRun.texts(type);
        assertTrue(texts.toString(), texts.contains("职场直通车") && texts.contains("简历写作与面试") && texts.contains("职场沟通技巧"));
        // A course name from outside this section must not be listed.
        assertTrue(!texts.contains("雅思备考指南"));
    }

    @Test
    public void featuredMicroCoursesOpenACourse() throws Exception {
        Activity main = AppRun.launch(10000);
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "更多", 1) != null));
        CourseUi.click(main, "更多", 1);                  // 精选微课
        Activity fine = AppRun.follow(main, 2000);
        assertEquals(FineCourseActivity.class, fine.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(fine).containsAll(java.util.Arrays.asList("大学生心理健康", "数据分析入门", "中国传统文化"))));
        List<String> texts = AppRun.texts(fine);
        assertTrue(texts.toString(), texts.contains("大学生心理健康") && texts.contains("数据分析入门") && texts.contains("中国传统文化"));
        CourseUi.click(fine, "中国传统文化");
        Activity detail = AppRun.follow(fine, 3000);
        assertEquals("com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity", detail.getClass().getName());
        // Opening the tapped course posts a home-info request. Polling its recruitId shows the
        // detail screen asked for that course, 6003, and not another.
        assertTrue(AppRun.until(() -> "6003".equals(last("/appstudent/student/home/getCourseHomeInfo").get("recruitId"))));
        assertEquals("6003", last("/appstudent/student/home/getCourseHomeInfo").get("recruitId"));
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("赵云")));
        AppRun.show(detail, "featured-detail");
        texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("赵云") && !texts.contains("课程不存在"));
        // Switches the detail screen to its chapter tab, and the pump gives the chapters time to
        // load.
        detail.findViewById(R.id.rb_chapter_section).performClick();
        AppRun.pump(2000);
        // the chapters read (anywhere in the laid-out pager: it scrolls to their page as the picture draws it)
        assertTrue(AppRun.until(() -> AppRun.texts(detail) != null
                && com.ralnoto.wisdomtree.course.note.CourseRun.texts(detail.getWindow().getDecorView()).toString().contains("唐诗的气象")));
        AppRun.show(detail, "featured-chapters");
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).toString().contains("唐诗的气象"));
    }

    @Test
    public void topicPageEnrolsSharesAndOpensLiveScreens() throws Exception {
        // CourseUi.logIn logs in the seed user and leaves main on the Discover tab.
        Activity main = CourseUi.logIn();
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "简历写作与面试", 0) != null));
        // Status requests are counted before the page opens, so exactly one more afterwards shows
        // that a logged-in user's page asks once.
        int asked = posted("/appstudent/student/home/isPlacardRegist").size();
        CourseUi.click(main, "简历写作与面试");
        Activity page = AppRun.follow(main, 2000);
        assertEquals(MainCourseHtmlActivity.class, page.getClass());
        assertEquals("https://placard.example/7101.html", shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        StubServer server = StubServer.start();
        assertTrue(AppRun.until(() -> server.posted("/appstudent/student/home/isPlacardRegist").size() > asked));
        assertEquals(asked + 1, posted("/appstudent/student/home/isPlacardRegist").size());
        // Waits for the join view to be shown before clicking it.
        assertTrue(AppRun.until(() -> page.findViewById(R.id.joinView).isShown()));

        page.findViewById(R.id.joinView).performClick();
        // Polls until a screen is queued, then opens it as the enrolment success screen.
        assertTrue(AppRun.until(() -> shadowOf(page).peekNextStartedActivity() != null));
        Activity done = AppRun.follow(page, 2000);
        assertEquals(EnrollSuccessActivity.class, done.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(done).contains("简历写作与面试")));
        // The enrol request carries the topic's id. Afterwards the page shows its go-to-success
        // view in place of the join view.
        assertEquals("7101", last("/appstudent/student/home/placardRegist").get("placardId"));
        assertTrue(AppRun.until(() -> page.findViewById(R.id.goEnrollSuccess).isShown()));

        // Share to WeChat friends: with no WeChat on the device, the page says so.
        page.findViewById(R.id.shareView).performClick();
        AppRun.pump(300);
        // Here the share panel is a Dialog, unlike the popup window on the banner page.
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_wes).performClick();
        AppRun.pump(300);
        assertEquals("微信客户端未安装", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The page's script opens a replay through the bridge.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("appLiveCourseWebView");
        ((MainCourseHtmlActivity.AppLiveCourseWebView) bridge).jumpToLiveCourseWithLiveDic(31, "求职直播", "2026-12-01 19:00:00",
                "2026-12-01 20:00:00", "", "王老师", 3600, 77);
        AppRun.pump(200);
        assertEquals(RePlayNewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topicPageAsksALoggedOutUserToLogIn() throws Exception {
        Activity main = AppRun.launch(10000);
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "简历写作与面试", 0) != null));
        int asked = posted("/appstudent/student/home/isPlacardRegist").size();
        int enrolled = posted("/appstudent/student/home/placardRegist").size();
        CourseUi.click(main, "简历写作与面试");
        Activity page = AppRun.follow(main, 2000);
        // With no user logged in, opening the page sends no status request.
        assertEquals(asked, posted("/appstudent/student/home/isPlacardRegist").size());
        page.findViewById(R.id.joinView).performClick();
        AppRun.pump(300);
        // Join sends a logged-out user to LoginActivity instead of enrolling, and the enrol count
        // stays unchanged.
        assertEquals(com.ralnoto.wisdomtree.login.LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(enrolled, posted("/appstudent/student/home/placardRegist").size());
    }

    @Test
    public void topicPageOpensAHotelLinkInItsOwnView() throws Exception {
        Activity main = AppRun.launch(10000);
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "简历写作与面试", 0) != null));
        CourseUi.click(main, "简历写作与面试");
        Activity page = AppRun.follow(main, 2000);
        WebView web = (WebView) page.findViewById(R.id.mWebView);
        // Calls the WebViewClient's override hook directly. The page loads this link in its own
        // WebView and starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://placard.example/hotel.html");
        assertEquals("https://placard.example/hotel.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
