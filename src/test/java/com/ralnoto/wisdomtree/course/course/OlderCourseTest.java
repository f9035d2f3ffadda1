/*
 * Robolectric tests that drive the app's older course screens end to end against StubServer, an
 * HTTP server started once for the whole class. Each test builds a screen from the intent extras
 * its caller would send, polls with AppRun.until until the server's replies have rendered, and
 * then checks three things: the visible texts, the intents the screen started, and the parameters
 * StubServer recorded as the last request to an endpoint. The only state the tests share is the
 * running server and AbleApplication's static fields, so each test sets up its own login. Private
 * helpers give tests a common starting screen, read a canvas's drawn text, parse a recruit row's
 * counters and find a dialog's edit field.
 */
package com.ralnoto.wisdomtree.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseChooseActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.login.CreditCourseActivity;
import com.ralnoto.wisdomtree.maincourse.CourseUi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static server.StubServer.last;

/** Course-type cards, the barrage overlay, and the older course screens nothing in the app starts any more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class OlderCourseTest {

    /**
     * Runs once before any test, so every test talks to the same server. Later tests call
     * StubServer.start() again only to get that server object, for its url(), its data() and its
     * posted() request lists.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedOut() {
        // Clears the logged-in user before each test, so a login from an earlier test cannot carry
        // over. Tests that need a user log in again through CourseUi.logIn or ForumRun.
        AbleApplication.userId = null;
    }

    @Test
    public void courseTypeCardsOpenTheSelectionWithAToken() throws Exception {
        // The token request below is asserted to carry the id of the user logged in here, so this
        // login must come before the card is tapped.
        CourseUi.logIn();
        // As AuthenticateActivity starts it when the school has both shared and in-class courses.
        MainCourseInfoJson.Share share = new MainCourseInfoJson.Share();
        // The share card shows count as "12门". Its date range is shown day-only, with slashes, and
        // limitCount 3 fills in the per-term limit sentence asserted below.
        share.count = "12";
        share.selectStart = "2026-09-01 08:00:00";
        share.selectEnd = "2026-09-15 20:00:00";
        share.limitCount = "3";
        MainCourseInfoJson.Inner inner = new MainCourseInfoJson.Inner();
        inner.count = "4";
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", share);
        bundle.putSerializable("inner", inner);
        // The share and inner objects go in one Bundle as Serializable extras, next to the integer
        // type 1 and the string from "-1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseChooseActivity.class)
                .putExtra("type", 1).putExtra("from", "-1").putExtras(bundle);
        // setup() runs the create, start and resume steps, so the screen is live and has asked for
        // its data before the polling starts.
        Activity cards = Robolectric.buildActivity(CourseChooseActivity.class, intent).setup().get();
        // Waits until the share count has rendered, because the card texts are filled after setup
        // returns.
        assertTrue(AppRun.until(() -> AppRun.texts(cards).contains("12门")));
        AppRun.show(cards, "course-choose");
        List<String> texts = AppRun.texts(cards);
        assertTrue(texts.toString(), texts.contains("12门") && texts.contains("选课起止时间    2026/09/01-2026/09/15")
                && texts.contains("选课限制    每人每学期最多选择3门课程"));

        // Tapping the share card's background first asks the server for a token, and only then
        // starts the credit-course screen for a result.
        cards.findViewById(R.id.background).performClick();
        // peek leaves the started intent queued, so the getNextStartedActivityForResult two lines
        // down still returns the same intent.
        assertTrue(AppRun.until(() -> CreditCourseActivity.class.getName().equals(shadowOf(cards).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
        assertEquals("100001", last("/zhsuser/restapi/authorize/token").get("userId"));
        Intent next = shadowOf(cards).getNextStartedActivityForResult().intent;
        assertEquals(CreditCourseActivity.class.getName(), next.getComponent().getClassName());
        // Position 0 tells the credit-course screen that the share card (the first one) was
        // tapped.
        assertEquals(0, next.getIntExtra("position", -1));
        assertTrue(next.getStringExtra("token").length() > 0);
        // Builds the started screen from exactly that intent, to show that the extras are enough
        // for it to open.
        Activity choose = Robolectric.buildActivity(CreditCourseActivity.class, next).setup().get();
        assertTrue(AppRun.texts(choose).toString(), AppRun.texts(choose).contains("学分课"));

        // A course chosen there (99) and back: the cards close with 100 for the screen that came from authentication.
        shadowOf(cards).receiveResult(next, 99, null);
        // The back tap comes after receiveResult, so the cards screen has already seen the 99
        // result when it decides to finish with 100.
        cards.findViewById(R.id.back).performClick();
        assertEquals(100, shadowOf(cards).getResultCode());
        assertTrue(cards.isFinishing());
    }

    /** What a canvas is asked to write. */
    private static List<String> drawn(android.view.View v) {
        // Each string given to drawText is added to this list in drawing order.
        final List<String> out = new ArrayList<>();
        // Math.max(1, ...) keeps the bitmap at least 1x1, because Bitmap.createBitmap throws for a
        // zero width or height. A view that has not been laid out yet would otherwise give 0x0.
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // other overloads never reaches the list.
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
                // Still calls the real drawText so the canvas renders normally under the NATIVE
                // graphics mode; recording is a side effect only.
                super.drawText(text, x, y, paint);
            }
        };
        // draw walks the whole view hierarchy into the recording canvas, so text from children is
        // captured too.
        v.draw(c);
        return out;
    }

    @Test
    public void barrageShowsAVideosCommentsAtTheirTimesAndOnesSent() throws Exception {
        // A plain Activity is enough to host the barrage view, because the test feeds the barrage
        // its comments directly and needs no network.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDirectoryBarrage barrage = new CourseDirectoryBarrage(host);
        // The explicit 400x300 size gives the view a real width and height, so the drawn helper
        // gets a non-empty canvas and the text has room to scroll.
        host.setContentView(barrage.getView(), new android.view.ViewGroup.LayoutParams(400, 300));
        // Lets layout run before the comments are loaded.
        AppRun.pump(200);
        ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> infos = new ArrayList<>();
        // Each row is {second of the video, comment text, user name}. The third row has an empty
        // comment, which the assertions below never expect to see drawn.
        String[][] rows = {{"1", "老师讲得真清楚", "小王"}, {"8", "第八秒打卡", "小李"}, {"2", "", "空评论"}};
        for (String[] r : rows) {
            CourseDirectoryVideoActivityNew.BarrageInfo b = new CourseDirectoryVideoActivityNew.BarrageInfo();
            // vIDEOSIZE holds the second at which the comment should appear, for example 8 for the
            // second row.
            b.vIDEOSIZE = Integer.parseInt(r[0]);
            b.cOMMENT = r[1];
            b.uSERNAME = r[2];
            infos.add(b);
        }
        // Loads the comments under video id 9001.
        barrage.initBarrageInfo(infos, 9001);
        // hasLocal returns the stored text for a loaded id and null for an id that was never
        // loaded, such as 9002.
        assertTrue(barrage.hasLocal(9001).contains("老师讲得真清楚") && barrage.hasLocal(9002) == null);
        // Starts playback of video 9001's comments from position 0.
        barrage.prepareBarrage(9001, 0);
        // After 2000 ms of pumped time, the 1-second comment has appeared and the 8-second one has
        // not.
        AppRun.pump(2000);
        List<String> seen = drawn(barrage.getView());
        assertTrue(seen.toString(), seen.contains("老师讲得真清楚") && !seen.contains("第八秒打卡"));
        // A comment sent by the user is drawn without waiting for its time in the video.
        barrage.addMyBarrage("我也来一条");
        AppRun.pump(1500);
        assertTrue(drawn(barrage.getView()).contains("我也来一条"));
        // The pumped time now totals 2000 + 1500 + 6000 = 9500 ms. That is past 8 s, so the
        // 8-second comment is on screen and the 1-second one has scrolled off.
        AppRun.pump(6000);
        seen = drawn(barrage.getView());
        assertTrue(seen.toString(), seen.contains("第八秒打卡") && !seen.contains("老师讲得真清楚"));
        // Pause and then destroy, in the order an activity would call them. After onDestroy,
        // getView returns null.
        barrage.onPause();
        barrage.onDestroy();
        assertEquals(null, barrage.getView());
    }

    @Test
    public void hotWordSearchOpensTheOlderCourseIntroAndJoins() throws Exception {
        CourseUi.logIn();
        // Nothing in the app starts the hot-word search; it needs no extras.
        Activity search = Robolectric.buildActivity(
                com.ralnoto.wisdomtree.course.course.activity.introfragment.SearchProgressActivity.class).setup().get();
        // Waits for the hot-word list from the server before interacting with it.
        assertTrue(AppRun.until(() -> AppRun.texts(search).contains("数据分析")));
        AppRun.show(search, "hot-words");
        assertTrue(AppRun.texts(search).toString(), AppRun.texts(search).contains("数据分析"));
        // An empty search only says so.
        ((android.widget.EditText) search.findViewById(R.id.et_serachContent)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("您没有输入", ShadowToast.getTextOfLatestToast());
        // Tapping a hot word sends it as the keywords parameter of wordsSearch.
        CourseUi.click(search, "心理健康");
        // The wait has two conditions: the request must be the one for this word, and its result
        // must be on screen. Otherwise an earlier request could satisfy the check.
        assertTrue(AppRun.until(() -> "心理健康".equals(last("/app-web-service/appserver/student/wordsSearch").get("keywords")) && AppRun.texts(search).contains("大学生心理健康")));
        AppRun.show(search, "hot-word-results");
        List<String> texts = AppRun.texts(search);
        assertEquals("心理健康", last("/app-web-service/appserver/student/wordsSearch").get("keywords"));
        // The result list holds only matches for the word, so a course from the hot-word page must
        // be gone.
        assertTrue(texts.toString(), texts.contains("大学生心理健康") && !texts.contains("数据分析入门"));

        CourseUi.click(search, "大学生心理健康");
        // AppRun.follow is given the screen the tap started, and the next line checks that it is
        // the older course intro.
        Activity intro = AppRun.follow(search, 3000);
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseIntroActivity.class, intro.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(intro).contains("王明")));
        AppRun.show(intro, "course-intro-old");
        texts = AppRun.texts(intro);
        assertTrue(texts.toString(), texts.contains("王明"));
        // Joining from the intro opens the free-order screen.
        intro.findViewById(R.id.tv_join_course).performClick();
        Activity order = AppRun.follow(intro, 1000);
        assertEquals(com.ralnoto.wisdomtree.pay.activity.FreeChargeOrderActivity.class, order.getClass());

        // Words typed search the courses Discover offers: 传统 finds 中国传统文化, which opens.
        android.widget.EditText box = search.findViewById(R.id.et_serachContent);
        // Typed text goes through the same wordsSearch request as a tapped hot word, using the
        // field's contents as the keywords.
        box.setText("传统");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.until(() -> "传统".equals(last("/app-web-service/appserver/student/wordsSearch").get("keywords")) && AppRun.texts(search).contains("中国传统文化")));
        AppRun.show(search, "typed-search-results");
        CourseUi.click(search, "中国传统文化");
        Activity found = AppRun.follow(search, 1000);
        assertTrue(AppRun.until(() -> AppRun.texts(found).contains("赵云")));
        // Opening a typed result asks for that course's home info under recruit 6003.
        assertEquals("6003", last("/appstudent/student/home/getCourseHomeInfo").get("recruitId"));
        AppRun.show(found, "typed-search-course");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aHotWordSearchThatFindsNothingSaysSo() throws Exception {
        CourseUi.logIn();
        Activity search = Robolectric.buildActivity(
                com.ralnoto.wisdomtree.course.course.activity.introfragment.SearchProgressActivity.class).setup().get();
        // Waits for the hot-search heading, so the "nothing found" check that follows runs against
        // a loaded page rather than an empty one.
        assertTrue(AppRun.until(() -> AppRun.texts(search).contains("热门搜索")));
        assertTrue(AppRun.texts(search).toString(), !AppRun.texts(search).contains("没有相关课程"));
        android.widget.EditText box = search.findViewById(R.id.et_serachContent);
        // A keyword with no matching course.
        box.setText("航天器");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The "no related course" message appears only after the reply to this exact keyword.
        assertTrue(AppRun.until(() -> "航天器".equals(last("/app-web-service/appserver/student/wordsSearch").get("keywords")) && AppRun.texts(search).contains("没有相关课程")));
        AppRun.show(search, "search-finds-nothing");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderCourseDetailShowsTheCourseAndJoins() throws Exception {
        Activity main = CourseUi.logIn();
        // The extras the Discover tab sends (login.CourseFragment, not built, sent the same to this screen).
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "数据分析入门", 0) != null));
        CourseUi.click(main, "数据分析入门");
        // Takes the intent that Discover really started, so the older detail screen gets exactly
        // the same extras.
        Intent sent = shadowOf(main).getNextStartedActivity();
        // new Intent(sent) copies the extras and action; setClass then points the copy at the
        // older detail screen.
        Intent intent = new Intent(sent).setClass(RuntimeEnvironment.getApplication(),
                com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoActivity.class);
        Activity detail = Robolectric.buildActivity(
                com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoActivity.class, intent).setup().get();
        // The description text ends with a newline, so the assertion matches it with the newline
        // included.
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("李华") && AppRun.texts(detail).contains("用表格和图表读懂数据，掌握数据分析的基本方法。\n")));
        AppRun.show(detail, "course-info-old");
        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("李华") && texts.contains("用表格和图表读懂数据，掌握数据分析的基本方法。\n"));
        // Opens the chapter tab before joining, then gives it a second of pumped time to load.
        detail.findViewById(R.id.rb_chapter_section).performClick();
        AppRun.pump(1000);
        // For a paid course, joining leads to the order-confirmation screen showing the price.
        detail.findViewById(R.id.tv_join_course).performClick();
        Activity confirm = AppRun.follow(detail, 1000);
        assertEquals(com.ralnoto.wisdomtree.pay.activity.ConfirmOrderActivity.class, confirm.getClass());
        assertTrue(AppRun.texts(confirm).contains("课程价格：99.0"));
    }

    @Test
    public void catalogueBrowsesLabelsAndSchoolsDownToCourses() throws Exception {
        // Starts the app and waits up to 10000 for it, before the catalogue screen is built on its
        // own.
        AppRun.launch(10000);
        // As the older home tab's search button starts it: no extras.
        Activity top = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.search.activity.CourseTypeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.search.activity.CourseTypeListActivity.class)).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(top).contains("心理学") && AppRun.texts(top).contains("东西部高校联盟(WEMOOC)")));
        AppRun.show(top, "catalogue");
        List<String> texts = AppRun.texts(top);
        // The top level lists both the course labels and the school groups.
        assertTrue(texts.toString(), texts.contains("所有课程") && texts.contains("心理学") && texts.contains("大学课程")
                && texts.contains("东西部高校联盟(WEMOOC)"));

        // A label: its sub-labels, then the courses under one.
        CourseUi.click(top, "心理学");
        // CourseUi.next is given the screen the label tap started.
        Activity sub = CourseUi.next(top);
        assertTrue(AppRun.until(() -> AppRun.texts(sub).contains("健康心理")));
        // The sub-label page lists only that label's children; the top-level group entry must not
        // appear there.
        assertTrue(AppRun.texts(sub).toString(), AppRun.texts(sub).contains("健康心理") && !AppRun.texts(sub).contains("大学课程"));
        CourseUi.click(sub, "健康心理");
        Activity byLabel = CourseUi.next(sub);
        // Choosing a sub-label queries courses by its lableId, 111. The wait checks both the
        // parameter and the rendered result.
        assertTrue(AppRun.until(() -> "111".equals(last("/CreateCourse/app/queryCourseByNameOrLableId").get("lableId")) && AppRun.texts(byLabel).contains("大学生心理健康")));
        assertEquals("111", last("/CreateCourse/app/queryCourseByNameOrLableId").get("lableId"));
        texts = AppRun.texts(byLabel);
        // The label's course list shows a free course and leaves out a course that has a different
        // label.
        assertTrue(texts.toString(), texts.contains("大学生心理健康") && texts.contains("免费") && !texts.contains("数据分析入门"));

        // The universities (those with courses, by letter), then one school's courses.
        CourseUi.click(top, "大学课程");
        Activity schools = CourseUi.next(top);
        assertTrue(AppRun.until(() -> AppRun.texts(schools).contains("东山大学") && AppRun.texts(schools).contains("西岭学院")));
        AppRun.show(schools, "catalogue-schools");
        texts = AppRun.texts(schools);
        // The indexOf comparison checks the order (one school listed before the other), and the
        // last condition checks that a school without courses is left out.
        assertTrue(texts.toString(), texts.indexOf("东山大学") >= 0 && texts.indexOf("东山大学") < texts.indexOf("西岭学院") && !texts.contains("北岭学院"));
        CourseUi.click(schools, "西岭学院");
        Activity bySchool = CourseUi.next(schools);
        // A school's courses are queried by schoolId, here 3002.
        assertTrue(AppRun.until(() -> "3002".equals(last("/CreateCourse/app/querySchoolAllCourseBySidOrSNameOrCName").get("schoolId")) && AppRun.texts(bySchool).contains("数据分析入门")));
        assertEquals("3002", last("/CreateCourse/app/querySchoolAllCourseBySidOrSNameOrCName").get("schoolId"));
        texts = AppRun.texts(bySchool);
        assertTrue(texts.toString(), texts.contains("数据分析入门") && texts.contains("99") && !texts.contains("大学生心理健康"));
        CourseUi.click(bySchool, "数据分析入门");
        // Tapping a course in the school list opens the course detail directly, with courseId 5002
        // in its intent.
        Intent detail = shadowOf(bySchool).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.login.CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("courseId"));
    }

    @Test
    public void knowledgeCardsOfALesson() throws Exception {
        CourseUi.logIn();
        // The lesson list needs courseId, recruitId and courseName extras; the name appears as the
        // screen's title text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.CourseKnowlageActivity.class)
                .putExtra("courseId", "5001").putExtra("recruitId", "6001").putExtra("courseName", "大学生心理健康");
        Activity lessons = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseKnowlageActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(lessons).contains("2.1 倾听与表达")));
        List<String> texts = AppRun.texts(lessons);
        assertTrue(texts.toString(), texts.contains("大学生心理健康") && texts.contains("1.1 什么是心理健康") && texts.contains("2.1 倾听与表达"));
        CourseUi.click(lessons, "1.2 情绪与压力");
        // A lesson with no knowledge cards only shows a toast and starts nothing.
        assertTrue(AppRun.until(() -> "此节知识卡没有内容".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("此节知识卡没有内容", ShadowToast.getTextOfLatestToast());
        CourseUi.click(lessons, "1.1 什么是心理健康");
        // Waits until the tap on a lesson that has cards starts a screen, before CourseUi.next is
        // called.
        assertTrue(AppRun.until(() -> shadowOf(lessons).peekNextStartedActivity() != null));
        Activity cards = CourseUi.next(lessons);
        AppRun.show(cards, "knowledge-cards");
        texts = AppRun.texts(cards);
        // The cards keep the server's order: the course guide comes before the standards card.
        assertTrue(texts.toString(), texts.contains("知识卡") && texts.indexOf("课程导读") >= 0 && texts.indexOf("课程导读") < texts.indexOf("心理健康的标准"));
    }

    @Test
    public void categoryCourseListOpensTheEnrolmentScreen() throws Exception {
        AppRun.launch(10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.CourseMainShowAllActivity.class)
                .putExtra("categoryId", "21").putExtra("categoryName", "热门课程");
        Activity list = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseMainShowAllActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("大学生心理健康") && AppRun.texts(list).contains("数据分析入门")));
        AppRun.show(list, "category-courses");
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("热门课程") && texts.contains("大学生心理健康") && texts.contains("数据分析入门"));
        CourseUi.click(list, "数据分析入门");
        Intent next = shadowOf(list).getNextStartedActivity();
        // EnrollGroupFragment is started as an activity despite its name, and it receives the
        // tapped course's id, 5002.
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.EnrollGroupFragment.class.getName(), next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("courseId"));
    }

    /** As the category course list starts it. */
    private static Activity openEnrolScreen() throws Exception {
        // The extras are fixed for course 5001, with from "1", so every test that calls this
        // helper starts on the same course.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.EnrollGroupFragment.class)
                .putExtra("courseId", "5001").putExtra("courseName", "大学生心理健康").putExtra("from", "1");
        Activity group = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.EnrollGroupFragment.class, intent).setup().get();
        // Pumps before polling so the detail request has time to go out.
        AppRun.pump(1500);
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("报名（免费）")));   // the course's detail has come
        return group;
    }

    @Test
    public void olderIntroTabShowsTheCourseItsPagesAndComments() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        // Logs out first, so the enrolment state checked below belongs to the user logged in on
        // the next line.
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        CourseUi.logIn();
        // Opens the enrolment screen, already loaded, for course 5001.
        Activity group = openEnrolScreen();
        AppRun.show(group, "enrol-intro");
        List<String> texts = AppRun.texts(group);
        // The header lines join a label with its value, such as the teacher, the period in days
        // and a path of two category levels.
        assertTrue(texts.toString(), texts.contains("大学生心理健康") && texts.contains("主讲：王明") && texts.contains("周期：120天")
                && texts.contains("分类：心理学 / 健康心理") && texts.contains("报名（免费）"));

        // The overview page.
        group.findViewById(R.id.click2).performClick();
        Activity overview = CourseUi.next(group);
        // The introduction is loaded through loadDataWithBaseURL, so the test reads the HTML from
        // the WebView shadow rather than from the visible text.
        assertTrue(AppRun.until(() -> "5001".equals(last("/CreateCourse/app/findCourseIntroduction").get("courseId"))
                && shadowOf((android.webkit.WebView) overview.findViewById(R.id.txt_ci_content)).getLastLoadDataWithBaseURL().data.contains("共三章")));
        assertEquals("5001", last("/CreateCourse/app/findCourseIntroduction").get("courseId"));
        assertTrue(AppRun.texts(overview).contains("概览"));
        assertTrue(shadowOf((android.webkit.WebView) overview.findViewById(R.id.txt_ci_content)).getLastLoadDataWithBaseURL().data.contains("共三章"));

        // The teaching plan: chapter by chapter.
        group.findViewById(R.id.click4).performClick();
        Activity plan = CourseUi.next(group);
        assertTrue(AppRun.until(() -> AppRun.texts(plan).contains("1.2:情绪与压力\t\t00:07:00")));
        AppRun.show(plan, "teach-plan");
        texts = AppRun.texts(plan);
        assertTrue(texts.toString(), texts.contains("第1章\t认识心理健康(最低学时1h)") && texts.contains("1.2:情绪与压力\t\t00:07:00"));

        // The comments: listed; a user not in the course may not comment.
        group.findViewById(R.id.click6).performClick();
        Activity comments = CourseUi.next(group);
        assertTrue(AppRun.until(() -> AppRun.texts(comments).contains("老师讲得很清楚，受益匪浅")));
        texts = AppRun.texts(comments);
        assertTrue(texts.toString(), texts.contains("老师讲得很清楚，受益匪浅") && texts.contains("陈晨"));
        ((android.widget.EditText) comments.findViewById(R.id.et)).setText("想报名");
        comments.findViewById(R.id.btn).performClick();
        assertEquals("请先报名再发表评论", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enrolInARecruitWithItsCodeThenComment() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        CourseUi.logIn();
        Activity group = openEnrolScreen();
        CourseUi.click(group, "报名（免费）");
        Activity recruits = CourseUi.next(group);
        // Waits for the fourth recruit's entry, which means the list has filled.
        assertTrue(AppRun.until(() -> AppRun.texts(recruits).contains("招生<4>")));
        AppRun.show(recruits, "recruits");
        List<String> texts = AppRun.texts(recruits);
        // Recruits 1 to 5 are listed and a sixth is not, matching what the server returns for this
        // course.
        assertTrue(texts.toString(), texts.contains("招生<1>") && texts.contains("招生<5>") && !texts.contains("招生<6>"));

        // An ended recruit.
        CourseUi.click(recruits, "报名", 2);
        assertEquals("招生任务已终止！", ShadowToast.getTextOfLatestToast());

        // The recruit with a code: a wrong code, then the right one.
        int enrolled = count(recruits, 1, "已录："), applied = count(recruits, 1, "报名：");
        CourseUi.click(recruits, "报名", 1);
        // The started intent is kept so the same request can be answered at the end with
        // receiveResult.
        Intent asked = shadowOf(recruits).peekNextStartedActivityForResult().intent;
        Activity code = CourseUi.next(recruits);
        ((android.widget.EditText) code.findViewById(R.id.editText)).setText("1234");
        code.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请输入正确的验证码!", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) code.findViewById(R.id.editText)).setText("2026");
        code.findViewById(R.id.rightBtn1).performClick();
        // After a good code, the code screen sets result 1 and shows the success toast. The wait
        // checks both, because the request is asynchronous.
        assertTrue(AppRun.until(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()) && shadowOf(code).getResultCode() == 1));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6005", last("/CreateCourse/app/applyRecruitForAuthCode").get("recruitId"));
        assertEquals(1, shadowOf(code).getResultCode());
        // The start-study button opens the older study screen for recruit 6005.
        code.findViewById(R.id.startStudy).performClick();
        Intent study = shadowOf(code).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity.class.getName(), study.getComponent().getClassName());
        assertEquals("6005", study.getStringExtra("recruitId"));
        // The controller is kept, not just the activity, because the helper changes the
        // configuration through it.
        org.robolectric.android.controller.ActivityController<? extends Activity> host = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity.class, study).setup();
        olderStudyControlsHideAndTheLessonsOpen(host);
        // Its note page's 保存 opens the new-note screen; the note saved there comes back to the note page's own list.
        Activity older = host.get();
        // Waits until the note button is on screen before tapping it, because a tap on a view that
        // is not shown could miss.
        assertTrue(AppRun.until(() -> AppRun.onScreen(older.findViewById(R.id.noteBtn))));
        older.findViewById(R.id.noteBtn).performClick();
        assertTrue(AppRun.until(() -> {
            drawn(older.getWindow().getDecorView());   // a frame: the pages scroll on
            return AppRun.onScreen(older.findViewById(R.id.save_and_close));
        }));
        // Clears the starts recorded so far, so the intent read after the save tap is the one that
        // tap started and not an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        older.findViewById(R.id.save_and_close).performClick();
        Intent write = shadowOf(older).getNextStartedActivity();
        // String.valueOf keeps a missing start readable in the failure message: a null intent
        // gives the text "null" instead of a NullPointerException.
        assertEquals(com.ralnoto.wisdomtree.course.note.activity.NoteNewActivity2.class.getName(), String.valueOf(write == null ? null : write.getComponent().getClassName()));
        Activity edit = com.ralnoto.wisdomtree.course.note.CourseRun.open(write);
        ((android.widget.EditText) edit.findViewById(R.id.noteContent)).setText("接纳情绪而不是压抑它");
        assertTrue(AppRun.onScreen(edit.findViewById(R.id.title).findViewById(R.id.rightBtn1)));
        // The save button sits inside the title bar, so it is looked up under R.id.title.
        edit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(edit::isFinishing));
        // The saved note's text is sent as the content parameter of saveNoteContent.
        assertEquals("接纳情绪而不是压抑它", last("/onlineSchool/app/noteApp/saveNoteContent").get("content"));
        // Hands the note screen's own result code and data back to the study screen, as the system
        // would when the note screen finishes.
        shadowOf(older).receiveResult(write, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(AppRun.until(() -> {
            drawn(older.getWindow().getDecorView());
            // The saved note must appear as a row in the study screen's note list, and must be on
            // screen rather than only present.
            android.view.View row = com.ralnoto.wisdomtree.course.note.CourseRun.find(older.findViewById(R.id.noteList), "接纳情绪而不是压抑它");
            return row != null && AppRun.onScreen(row);
        }));
        AppRun.show(older, "study-old-note-after");

        // Back on the list, the user's courses are read again: the recruit now says "去学习".
        shadowOf(recruits).receiveResult(asked, 1, null);
        assertTrue(AppRun.until(() -> AppRun.texts(recruits).contains("去学习")));
        texts = AppRun.texts(recruits);
        assertTrue(texts.toString(), texts.contains("去学习"));
        // The course read again counts the enrolment among the recruit's 已录 and 报名.
        Activity reread = openEnrolScreen();
        CourseUi.click(reread, "报名（免费）");
        Activity counted = CourseUi.next(reread);
        // The counts of row 1 must each be one higher than before, for example 3 enrolled before
        // becomes 4 now.
        assertTrue(AppRun.until(() -> count(counted, 1, "已录：") == enrolled + 1 && count(counted, 1, "报名：") == applied + 1));
        AppRun.show(counted, "recruits-counted");
        // It opens the course group on its directory tab.
        CourseUi.click(recruits, "去学习");
        Activity studyGroup = CourseUi.next(recruits);
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment.class, studyGroup.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(studyGroup).contains("1.1 什么是心理健康")));
        AppRun.show(studyGroup, "course-group");
        texts = AppRun.texts(studyGroup);
        assertTrue(texts.toString(), texts.contains("1.1 什么是心理健康"));

        // Now in the course, a comment is posted and shows first.
        group.findViewById(R.id.click6).performClick();
        Activity comments = CourseUi.next(group);
        AppRun.pump(1000);
        assertTrue(AppRun.until(() -> AppRun.texts(comments).contains("老师讲得很清楚，受益匪浅")));   // the list has come
        ((android.widget.EditText) comments.findViewById(R.id.et)).setText("验证码报名成功，开始学习");
        // before and after bracket the posting, so the time shown later must fall between them.
        String before = now();
        comments.findViewById(R.id.btn).performClick();
        assertTrue(AppRun.until(() -> "发表评论成功！".equals(ShadowToast.getTextOfLatestToast()) && AppRun.texts(comments).contains("验证码报名成功，开始学习")));
        String after = now();
        assertEquals("发表评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("验证码报名成功，开始学习", last("/CreateCourse/app/saveComment").get("commentContent"));
        texts = AppRun.texts(comments);
        // The new comment is listed above the older one, shown by the smaller index.
        assertTrue(texts.toString(), texts.indexOf("验证码报名成功，开始学习") >= 0 && texts.indexOf("验证码报名成功，开始学习") < texts.indexOf("老师讲得很清楚，受益匪浅"));
        // 陈雨 reads the comments: the new one names its author, 林晓
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003");
        Activity hers = openEnrolScreen();
        hers.findViewById(R.id.click6).performClick();
        Activity read = CourseUi.next(hers);
        assertTrue(AppRun.until(() -> AppRun.texts(read).contains("验证码报名成功，开始学习")));
        AppRun.show(read, "course-comment-author");
        texts = AppRun.texts(read);
        // The author is shown by name and not by the numeric user id.
        assertTrue(texts.toString(), texts.contains("林晓") && !texts.contains("100001"));
        // Later (the clock past the posting's second) she reads it again on the course page from Discover, to the
        // second: it reads the time it was posted.
        assertTrue(AppRun.until(() -> now().compareTo(after) > 0));
        // The third child of the bottom bar is the Discover tab.
        main.bottom.parent.getChildAt(2).performClick();
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "大学生心理健康", 0) != null));
        CourseUi.click(main, "大学生心理健康");
        Activity page = AppRun.follow(main, 3000);
        page.findViewById(R.id.rb_comment).performClick();
        assertTrue(AppRun.until(() -> CourseUi.find(page.getWindow().getDecorView(), "验证码报名成功，开始学习", 0) != null));
        android.view.View row = CourseUi.find(page.getWindow().getDecorView(), "验证码报名成功，开始学习", 0);
        // Climbs the parent chain from the comment text until it reaches the row that contains the
        // time view. The loop depends on the row existing somewhere above the text.
        while (row.findViewById(R.id.tv_create_time_str) == null)
            row = (android.view.View) row.getParent();
        String shown = ((android.widget.TextView) row.findViewById(R.id.tv_create_time_str)).getText().toString();
        AppRun.show(page, "course-comment-time");
        // Because of the fixed-width format, string comparison orders the times correctly. The
        // message prints all three times if the check fails.
        assertTrue(before + " <= " + shown + " <= " + after, shown.compareTo(before) >= 0 && shown.compareTo(after) <= 0);
    }

    /** The wall clock as the comments read their times, to the second. */
    private static String now() {
        // SimpleDateFormat uses the default time zone, and the fixed-width pattern keeps the
        // string order the same as the time order.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A count (label 已录： or 报名：) that a row of the recruit list shows. */
    private static int count(Activity recruits, int row, String label) {
        // getChildAt counts the ListView's visible children, not adapter positions. Row 1 is the
        // second row on screen.
        android.view.View v = ((android.widget.ListView) recruits.findViewById(R.id.lv)).getChildAt(row);
        // The counts can sit in either side's text, so both are joined before the search.
        String shown = ((android.widget.TextView) v.findViewById(R.id.infoLeft)).getText() + "" + ((android.widget.TextView) v.findViewById(R.id.infoRight)).getText();
        // Searches the label, then digits, then 人. For example, "已录：12人" gives 12.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(label + "(\\d+)人").matcher(shown);
        // Fails with the row's text as the message when the label is not there.
        assertTrue(shown, m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * The older study screen, as 开始学习 opens it: a tap on the playing video hides the seek bar, times, play, size and
     * send controls together and the next shows them; turned to landscape, the lesson list opens on the lesson's name
     * and back closes it.
     */
    private static void olderStudyControlsHideAndTheLessonsOpen(org.robolectric.android.controller.ActivityController<? extends Activity> host) throws Exception {
        Activity study = host.get();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("1.1 什么是心理健康")));
        // The first child of videoLayout is the player's view, which receives the show and hide
        // taps.
        android.view.View video = ((android.view.ViewGroup) study.findViewById(R.id.videoLayout)).getChildAt(0);
        // These controls all hide and show as one group.
        int[] controls = {R.id.seekBar, R.id.curTime, R.id.totalTime, R.id.playBtn, R.id.scaleView, R.id.sendContent, R.id.sendBtn, R.id.barrageBtn};
        CourseUi.click(study, "1.1 什么是心理健康");
        // Waits for both the send button and the lesson's length, 00:05:00, read from the
        // directory.
        assertTrue(AppRun.until(() -> study.findViewById(R.id.sendBtn).isShown() && AppRun.texts(study).contains("00:05:00")));
        AppRun.show(study, "study-old-controls");
        // The first tap hides every control in the group.
        video.performClick();
        for (int id : controls)
            assertTrue(study.getResources().getResourceEntryName(id), !study.findViewById(id).isShown());
        AppRun.show(study, "study-old-controls-hidden");
        // The second tap brings all of them back.
        video.performClick();
        for (int id : controls)
            assertTrue(study.getResources().getResourceEntryName(id), study.findViewById(id).isShown());
        // Left alone while it plays, they hide by themselves; the player's view fills the black video area, and a
        // touch on it brings them back.
        assertTrue(AppRun.until(() -> java.util.Arrays.stream(controls).noneMatch(id -> study.findViewById(id).isShown())));
        android.view.View area = study.findViewById(R.id.topLayout);
        // Two arrays, so the video and the area around it can be compared position by position.
        int[] at = new int[2], areaAt = new int[2];
        video.getLocationOnScreen(at);
        area.getLocationOnScreen(areaAt);
        // The player view must match topLayout exactly in screen position and in size. The message
        // prints the size and top position if it does not.
        assertTrue(video.getWidth() + "x" + video.getHeight() + " at " + at[1], video.isShown() && video.getHeight() > 0
                && java.util.Arrays.equals(at, areaAt) && video.getWidth() == area.getWidth() && video.getHeight() == area.getHeight());
        // The touch events go through the decor view, so coordinates in the window are used rather
        // than screen coordinates.
        video.getLocationInWindow(at);
        float x = at[0] + video.getWidth() / 2f, y = at[1] + video.getHeight() / 2f;
        // A DOWN at time 0 and an UP at 50 ms make a short tap at the centre of the video.
        study.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        study.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(AppRun.until(() -> java.util.Arrays.stream(controls).allMatch(id -> study.findViewById(id).isShown())));
        // No three-icon bar here (it has no 笔记/资料/见面课 to open); the play button pauses, plays and pauses again:
        // the time holds while paused (the clock runs on 10 s) and runs while playing.
        assertTrue(!study.findViewById(R.id.note_icon).isShown());
        android.widget.TextView time = study.findViewById(R.id.curTime);
        // Round 0 pauses, checks the time holds, then plays and checks it moves on. Round 1 pauses
        // again, so the player ends paused.
        for (int round = 0; round < 2; round++) {
            assertTrue(AppRun.until(() -> AppRun.onScreen(study.findViewById(R.id.playBtn))));
            study.findViewById(R.id.playBtn).performClick();
            // The time shown at the moment of pausing, compared again after 10 s.
            String held = time.getText().toString();
            long pausedAt = android.os.SystemClock.uptimeMillis();
            assertTrue(AppRun.until(() -> android.os.SystemClock.uptimeMillis() > pausedAt + 10000));
            assertEquals(held, time.getText().toString());
            if (round == 0) {
                assertTrue(AppRun.until(() -> AppRun.onScreen(study.findViewById(R.id.playBtn))));
                study.findViewById(R.id.playBtn).performClick();
                // "HH:MM:SS" strings have a fixed width, so a later time compares greater, for
                // example "00:00:12" against "00:00:02".
                assertTrue(held, AppRun.until(() -> time.getText().toString().compareTo(held) > 0));
            }
        }

        // The size button turns the phone: the landscape bars, hidden and shown by a tap as one.
        study.findViewById(R.id.scaleView).performClick();
        // The qualifier change and configurationChange stand in for the turn the size button asks
        // for.
        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange();
        // The same activity instance remains after the change, so the screen handles the rotation
        // itself rather than being recreated.
        assertSame(study, host.get());
        // The landscape copies of the controls, hidden and shown by the same taps.
        int[] bars = {R.id.nameL, R.id.curNameL, R.id.seekBarL, R.id.curTimeL, R.id.totalTimeL, R.id.playBtnL, R.id.sendContentL, R.id.sendBtnL};
        // In landscape the lesson's name is shown in short form, "1.1节".
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("1.1节")));
        AppRun.show(study, "study-old-land");
        video.performClick();
        for (int id : bars)
            assertTrue(study.getResources().getResourceEntryName(id), !study.findViewById(id).isShown());
        video.performClick();
        for (int id : bars)
            assertTrue(study.getResources().getResourceEntryName(id), study.findViewById(id).isShown());
        // The lesson list: closed until the lesson's name is tapped; back closes it and keeps the landscape bars.
        assertTrue(AppRun.texts(study).toString(), !AppRun.texts(study).contains("1.2"));
        CourseUi.click(study, "1.1节");
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("1.2") && AppRun.texts(study).contains("2.1")));
        AppRun.show(study, "study-old-land-lessons");
        // The first back closes the lesson list but leaves the landscape screen, still showing the
        // course name.
        study.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), !texts.contains("1.2") && texts.contains("大学生心理健康"));
        study.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Turns back to portrait so the directory can be checked again at the end.
        RuntimeEnvironment.setQualifiers("+port");
        host.configurationChange();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("2.1 倾听与表达")));
    }

    @Test
    public void enrolInARecruitByItsForm() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        CourseUi.logIn();
        Activity group = openEnrolScreen();
        CourseUi.click(group, "报名（免费）");
        Activity recruits = CourseUi.next(group);
        // Waits for the fourth enrol button, index 3, which belongs to the recruit that enrols
        // through a form.
        assertTrue(AppRun.until(() -> CourseUi.find(recruits.getWindow().getDecorView(), "报名", 3) != null));
        CourseUi.click(recruits, "报名", 3);
        Activity form = CourseUi.next(recruits);
        assertEquals(com.ralnoto.wisdomtree.course.enroll.CourseDetailFormActivity.class, form.getClass());
        AppRun.show(form, "enrol-form");
        assertTrue(AppRun.texts(form).toString(), AppRun.texts(form).contains("林晓"));   // the name stored at log-in
        form.findViewById(R.id.enroll).performClick();
        // Enrolling without an email is refused with a toast.
        assertEquals("请填写好邮箱", ShadowToast.getTextOfLatestToast());
        // The email row opens a dialog whose edit field firstEdit finds.
        form.findViewById(R.id.layoutEmail).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        firstEdit(ask.getWindow().getDecorView()).setText("linxiao@example.com");
        // Confirming the dialog puts the typed email onto the form.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pump(200);
        assertTrue(AppRun.texts(form).toString(), AppRun.texts(form).contains("linxiao@example.com"));
        form.findViewById(R.id.enroll).performClick();
        // The sign-up reply sets result 1 and shows the success toast.
        assertTrue(AppRun.until(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()) && shadowOf(form).getResultCode() == 1));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = last("/CreateCourse/app/applyRecruitForSignUp");
        // The form sends the recruit id 6007 and the email entered in the dialog.
        assertEquals("6007", sent.get("recruitId"));
        assertEquals("linxiao@example.com", sent.get("email"));
        assertEquals(1, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void enrolFromTheRecruitPicker() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        CourseUi.logIn();
        // The course detail (login.CourseDetailActivity) sends its loaded CourseInfo.
        com.ralnoto.wisdomtree.entity.CourseInfo info = new com.google.gson.Gson().fromJson(
                StubServer.start().data("pcourseDetails").getAsJsonObject().getAsJsonObject("5001").get("rt"),
                com.ralnoto.wisdomtree.entity.CourseInfo.class);
        // Sets courseId 5001 on the parsed object before it is sent.
        info.courseId = 5001;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.enroll.CourseRecruitList1Activity.class)
                .putExtra("CourseInfo", info);
        Activity picker = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.enroll.CourseRecruitList1Activity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(picker).contains("申请即可加入")));
        AppRun.show(picker, "recruit-picker");
        List<String> texts = AppRun.texts(picker);
        // The first recruit's texts appear before any choice is made: its join condition, capacity
        // and price, and the confirm button.
        assertTrue(texts.toString(), texts.contains("申请即可加入") && texts.contains("200人") && texts.contains("免费") && texts.contains("确定"));

        // The ended recruit cannot be taken.
        picker.findViewById(R.id.recruitLayout).performClick();
        AppRun.pump(200);
        CourseUi.clickDialog("招生" + com.ralnoto.wisdomtree.utils.FileUtil.getText4Num(2));
        AppRun.pump(200);
        // Picking the ended recruit changes the button's text and disables it.
        assertEquals("招生任务已终止", ((android.widget.TextView) picker.findViewById(R.id.surePay)).getText().toString());
        assertTrue(!picker.findViewById(R.id.surePay).isEnabled());

        // The first: confirmed, enrolled, the study entry opens, and the picker then says "去学习".
        picker.findViewById(R.id.recruitLayout).performClick();
        AppRun.pump(200);
        CourseUi.clickDialog("招生" + com.ralnoto.wisdomtree.utils.FileUtil.getText4Num(0));
        AppRun.pump(200);
        // Confirming a free recruit asks again in a dialog before sending applyRecruitForNothing.
        picker.findViewById(R.id.surePay).performClick();
        AppRun.pump(200);
        CourseUi.clickDialog("确定");
        // The request for recruit 6001 and result code 1 together show that the enrolment
        // succeeded.
        assertTrue(AppRun.until(() -> "6001".equals(last("/CreateCourse/app/applyRecruitForNothing").get("recruitId")) && shadowOf(picker).getResultCode() == 1));
        assertEquals("6001", last("/CreateCourse/app/applyRecruitForNothing").get("recruitId"));
        Intent next = shadowOf(picker).getNextStartedActivity();
        // After enrolling, the picker starts the study entry screen.
        assertEquals(com.ralnoto.wisdomtree.course.enroll.CourseDetailEnrollActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, shadowOf(picker).getResultCode());
        // The user's courses were read again (their reply sets courseState 0): picked anew, the first recruit says "去学习".
        assertTrue(AppRun.until(() -> AbleApplication.courseState == 0));
        // Picks another recruit and then the first again, so the first recruit's button text is
        // set by a new pick made after the courses were re-read.
        for (int i : new int[]{1, 0}) {
            picker.findViewById(R.id.recruitLayout).performClick();
            AppRun.pump(200);
            CourseUi.clickDialog("招生" + com.ralnoto.wisdomtree.utils.FileUtil.getText4Num(i));
            AppRun.pump(200);
        }
        assertEquals("去学习", ((android.widget.TextView) picker.findViewById(R.id.surePay)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderHomeCourseOpensItsDetailAndDirectory() throws Exception {
        // The launched activity is cast to the main screen, so its fragment manager and tab frame
        // can be used.
        com.ralnoto.wisdomtree.login.MainGroupActivity host = (com.ralnoto.wisdomtree.login.MainGroupActivity) AppRun.launch(10000);
        // The older home tab, in the main screen's tab frame as it once was (no tab holds it now).
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.parent, new com.ralnoto.wisdomtree.login.MainFragment(), "OldHome").commitNow();
        assertTrue(AppRun.until(() -> CourseUi.find(host.getWindow().getDecorView(), "唐诗宋词鉴赏", 0) != null));
        CourseUi.click(host, "唐诗宋词鉴赏");
        Activity detail = AppRun.follow(host, 2000);
        assertEquals(com.ralnoto.wisdomtree.login.CourseDetailActivity.class, detail.getClass());
        // The detail asks for course 7101 and shows both its intro text and its first lesson.
        assertTrue(AppRun.until(() -> "7101".equals(last("/CreateCourse/app/findPCourseDetail").get("courseId"))
                && AppRun.texts(detail).contains("在诗词里遇见古人的喜怒哀乐") && AppRun.texts(detail).contains("1.1 李白与杜甫")));
        AppRun.show(detail, "older-home-detail");
        assertEquals("7101", last("/CreateCourse/app/findPCourseDetail").get("courseId"));
        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("在诗词里遇见古人的喜怒哀乐") && texts.contains("1.1 李白与杜甫"));
    }

    /** Logged in, the older study player as the enrolment screen's "去学习" opens it. */
    private static Activity olderStudyPlayer() throws Exception {
        CourseUi.logIn();
        // The extras the enrolment screen's "去学习" sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity.class)
                .putExtra("courseImg", "").putExtra("courseId", "5001").putExtra("courseName", "大学生心理健康")
                .putExtra("recruitType", "1").putExtra("recruitId", "6005");
        Activity study = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity.class, intent).setup().get();
        // Pumps before polling so the directory request has time to go out.
        AppRun.pump(2000);
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("1.1 什么是心理健康") && AppRun.texts(study).contains("2.1 倾听与表达")));
        return study;
    }

    @Test
    public void olderStudyPlayerListsTheDirectory() throws Exception {
        Activity study = olderStudyPlayer();
        AppRun.show(study, "study-old");
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("1.1 什么是心理健康") && texts.contains("2.1 倾听与表达"));
        CourseUi.click(study, "1.1 什么是心理健康");
        // Playing a lesson fetches the video by id and then its barrage comments under the same
        // id, 9001, used as postId.
        assertTrue(AppRun.until(() -> "9001".equals(last("/able-barrage/app/getAppVideoComments").get("postId")) && AppRun.texts(study).contains("00:05:00")));
        AppRun.show(study, "study-old-play");
        assertEquals("9001", last("/app-web-service/appserver/base/findVideoById").get("videoId"));
        assertEquals("9001", last("/able-barrage/app/getAppVideoComments").get("postId"));
        assertTrue(AppRun.texts(study).contains("00:05:00"));          // the lesson's length, from the directory

        // Barrage on; an empty one is refused, a typed one is sent and scrolls over the video.
        study.findViewById(R.id.barrageBtn).performClick();
        android.widget.EditText say = (android.widget.EditText) study.findViewById(R.id.sendContent);
        // Text made only of spaces counts as empty and is refused.
        say.setText("  ");
        study.findViewById(R.id.sendBtn).performClick();
        assertEquals("请输入冒泡信息！", ShadowToast.getTextOfLatestToast());
        say.setText("好课打卡");
        study.findViewById(R.id.sendBtn).performClick();
        // The sent comment must be acknowledged by a toast and also drawn by the barrage view, the
        // first child of barrageLayout.
        assertTrue(AppRun.until(() -> "冒泡成功！！！".equals(ShadowToast.getTextOfLatestToast())
                && drawn(((android.view.ViewGroup) study.findViewById(R.id.barrageLayout)).getChildAt(0)).contains("好课打卡")));
        assertEquals("冒泡成功！！！", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = last("/able-barrage/app/saveAppVideoComment");
        assertEquals("好课打卡", sent.get("comment"));
        assertEquals("9001", sent.get("postId"));
        android.view.View danmaku = ((android.view.ViewGroup) study.findViewById(R.id.barrageLayout)).getChildAt(0);
        assertTrue(danmaku.isShown());
        assertTrue(drawn(danmaku).contains("好课打卡"));

        // Half the lesson played, then back and 确定: the record sent on leaving carries the time played.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(150));
        android.widget.TextView time = study.findViewById(R.id.curTime);
        // 150 s is 2 min 30 s, so the shown time starts with "00:02:".
        assertTrue(time.getText().toString(), AppRun.until(() -> time.getText().toString().startsWith("00:02:")));
        StubServer server = StubServer.start();
        // Counts the records sent so far, so the wait below can spot the one sent on leaving.
        int records = server.posted("/CreateCourse/app/saveLearningRecord").size();
        study.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        CourseUi.clickDialog("确定");
        assertTrue(AppRun.until(() -> server.posted("/CreateCourse/app/saveLearningRecord").size() > records));
        Map<String, String> record = last("/CreateCourse/app/saveLearningRecord");
        // The record carries the time played, lesson 8001 and the video's length in seconds: 300,
        // which is 00:05:00.
        assertTrue(record.get("videoTime"), record.get("videoTime").startsWith("00:02:"));
        assertEquals("8001", record.get("lessonId"));
        assertEquals("300", record.get("videoSize"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderStudyPlayerSwitchesToTheLocalPlayer() throws Exception {
        Activity study = olderStudyPlayer();
        CourseUi.click(study, "1.1 什么是心理健康");
        assertTrue(AppRun.until(() -> "9001".equals(last("/able-barrage/app/getAppVideoComments").get("postId")) && AppRun.texts(study).contains("00:05:00")));
        // Gives the player three more seconds, after which the switch button is checked for.
        AppRun.pump(3000);
        // "切换播放器", shown as the started version allows, confirmed: the local player opens on the same course and reads its directory.
        AppRun.show(study, "study-old-switch");
        assertTrue(AppRun.onScreen(study.findViewById(R.id.videoChange)));
        study.findViewById(R.id.videoChange).performClick();
        // The prompt's text stands on an opaque light panel, not on the dimmed directory beneath (the window is transparent).
        android.graphics.drawable.Drawable panel = ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).getBackground();
        assertTrue(String.valueOf(panel), panel instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) panel).getColor() == android.graphics.Color.WHITE);
        CourseUi.clickDialog("切换播放器");
        // Confirming the switch starts the local player for a result.
        Intent sent = shadowOf(study).getNextStartedActivityForResult().intent;
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryLocalActivity.class.getName(), sent.getComponent().getClassName());
        Activity local = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryLocalActivity.class, sent).setup().get();
        // The local player asks for the course info of course 5001 and recruit 6005, and then
        // shows the continue-learning line.
        assertTrue(AppRun.until(() -> "6005".equals(last("/app-web-service/appserver/student/getCourseInfo").get("recruitId")) && AppRun.texts(local).contains("继续学习 第一章 第1节")));
        AppRun.show(local, "study-old-local");
        Map<String, String> asked = last("/app-web-service/appserver/student/getCourseInfo");
        assertEquals("5001", asked.get("courseId"));
        assertEquals("6005", asked.get("recruitId"));
        List<String> texts = AppRun.texts(local);
        assertTrue(texts.toString(), texts.contains("继续学习 第一章 第1节") && texts.contains("1.1 什么是心理健康") && texts.contains("2.1 倾听与表达"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void courseDetailPlaysALessonInTheDirectoryPlayer() throws Exception {
        CourseUi.logIn();
        String server = StubServer.start().url();
        // Registers a 300000-ms (5-min) duration with no preparation delay for the lesson's video
        // URL, so ShadowMediaPlayer can prepare it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(server + "/video/9001.mp4")),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300000, 0));
        // As the catalogue opens the course detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.login.CourseDetailActivity.class)
                .putExtra("courseId", "5001").putExtra("courseName", "大学生心理健康").putExtra("img", "");
        Activity detail = Robolectric.buildActivity(com.ralnoto.wisdomtree.login.CourseDetailActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("2.1 倾听与表达")));
        AppRun.show(detail, "course-detail-login");
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("2.1 倾听与表达"));
        // From Android 5 on (FileUtil.versionCode) a lesson of the directory opens this player.
        CourseUi.click(detail, "1.1 什么是心理健康");
        // Tapping a lesson in the course detail starts CourseDirectoryVideoNewActivity.
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoNewActivity.class.getName(), sent.getComponent().getClassName());
        Activity play = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoNewActivity.class, sent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(play).contains("1.1 什么是心理健康")));
        AppRun.show(play, "study-video-dir");
        // The player gets the directory the detail built (its MyCourseInfo entries) and shows the lesson tapped.
        List<String> texts = AppRun.texts(play);
        // Only the tapped lesson's title is shown; the next lesson's title is absent.
        assertTrue(texts.toString(), texts.contains("1.1 什么是心理健康") && !texts.contains("1.2 情绪与压力"));
    }

    @Test
    public void olderStudyScreenOfAnEnrolledCourse() throws Exception {
        CourseUi.logIn();
        // As the older course intro's "去学习" and the hot-word search send it: the user's course.
        com.ralnoto.wisdomtree.entity.MyCourse mine = CourseUi.enrolledCourse();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity.class)
                .putExtra("MyCourse", mine);
        // The controller is kept so the screen can be paused, stopped and resumed later.
        org.robolectric.android.controller.ActivityController<com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity> screen =
                Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity.class, intent).setup();
        Activity study = screen.get();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("1.1 什么是心理健康") && AppRun.texts(study).contains("2.1 倾听与表达")));
        AppRun.show(study, "study-older");
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("1.1 什么是心理健康") && texts.contains("2.1 倾听与表达"));
        CourseUi.click(study, "1.2 情绪与压力");
        // Pumps five seconds so the lesson's video and comments load.
        AppRun.pump(5000);
        // Lesson 1.2 lasts 7 minutes and its comments use video id 9002.
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("00:07:00") && "9002".equals(last("/able-barrage/app/getAppVideoComments").get("postId"))));
        AppRun.show(study, "study-older-play");
        assertTrue(AppRun.texts(study).contains("00:07:00"));
        assertEquals("9002", last("/able-barrage/app/getAppVideoComments").get("postId"));
        // Four of the lesson's seven minutes played; leaving the screen saves the learning record of the lesson, signed,
        // with the time played, whose share (over half) marks the lesson learnt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(4));
        android.widget.TextView time = study.findViewById(R.id.curTime);
        assertTrue(time.getText().toString(), AppRun.until(() -> time.getText().toString().startsWith("00:04:")));
        // Pausing and stopping the screen is what sends the learning record.
        screen.pause().stop();
        List<Map<String, String>> records = StubServer.start().posted("/app-web-service/student/tutorial/saveLearningRecord");
        // The record's JSON holds lesson 8002 with a learn time starting at 00:04:, and the record
        // also carries a secretStr.
        assertTrue(records.toString(), AppRun.until(() -> records.stream().anyMatch(record ->
                record.get("jsonStr").contains("\"lessonId\":8002,\"learnTime\":\"00:04:") && record.get("secretStr") != null)));
        // Once the record is saved, the lesson's status icon turns to the learned drawable.
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.videocache.OfflineVideoTest.status(study, "1.2 情绪与压力") == R.drawable.course_directory_learned));

        // Back on the screen, the next chapter waits until this one is learnt.
        screen.start().resume();
        CourseUi.click(study, "2.1 倾听与表达");
        AppRun.pump(500);
        // The next chapter is locked while a lesson of the current chapter is not yet learned.
        assertEquals("请先完成上一章的学习", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderVideoStudyScreenPlaysALesson() throws Exception {
        CourseUi.logIn();
        String server = StubServer.start().url();
        // Registers a 5-minute duration for video 9001's URL so the media player can prepare it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(server + "/video/9001.mp4")),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300000, 0));
        // As the older course detail's "去学习" sends it for a course of the user's.
        com.ralnoto.wisdomtree.entity.MainCourseInfoJson.CourseList course = new com.ralnoto.wisdomtree.entity.MainCourseInfoJson.CourseList();
        // The fields mark course 5001, recruit 6001 as the user's own course (isMy 1) with
        // courseState 2.
        course.courseId = 5001;
        course.recruitId = 6001;
        course.courseName = "大学生心理健康";
        course.coursePicUrl = "";
        course.isMy = 1;
        course.courseState = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivity.class)
                .putExtra("courseList", course);
        Activity study = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("1.1 什么是心理健康") && AppRun.texts(study).contains("2.1 倾听与表达")));
        AppRun.show(study, "study-video-old");
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("1.1 什么是心理健康") && texts.contains("2.1 倾听与表达"));
        CourseUi.click(study, "1.1 什么是心理健康");
        // The lesson shows its length as "05:00" and requests subtitles for video 9001.
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("05:00") && AppRun.texts(study).contains("什么是心理健康") && "9001".equals(last("/appstudent/common/videorelevant/listVideoSubtitleInfos").get("videoId"))));
        AppRun.show(study, "study-video-old-play");
        texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("什么是心理健康") && texts.contains("05:00"));
        assertEquals("9001", last("/appstudent/common/videorelevant/listVideoSubtitleInfos").get("videoId"));
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null when the
     * tree has none.
     */
    private static android.widget.EditText firstEdit(android.view.View v) {
        if (v instanceof android.widget.EditText)
            return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }
}
