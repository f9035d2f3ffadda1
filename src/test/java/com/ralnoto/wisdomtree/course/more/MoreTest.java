/*
 * Robolectric tests that drive the course "more" tools: the grid's row 2 opens the badges, row 0
 * the course manager and its drop-course screen, and row 1 the change-class screens, while the
 * teacher-notice page is hosted in a bare FragmentActivity. One StubServer serves the whole class,
 * and each test first logs the seed user in and replaces AbleApplication.ciList with the server's
 * "noteCourses" data. Screens are chained by clicking a view, taking the intent it started with
 * CourseRun.next and building it with CourseRun.open. Results are checked through toasts and
 * through the forms StubServer recorded, reading the newest entry of each list.
 */
package com.ralnoto.wisdomtree.course.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.more.activity.CourseBadgeActivity;
import com.ralnoto.wisdomtree.course.more.activity.CourseManagerActivity;
import com.ralnoto.wisdomtree.course.more.activity.CourseManagerDetailActivity;
import com.ralnoto.wisdomtree.course.more.activity.CourseManagerDetailExitCourseActivity;
import com.ralnoto.wisdomtree.course.more.activity.MoreActivity;
import com.ralnoto.wisdomtree.course.note.CourseRun;
import com.ralnoto.wisdomtree.entity.MyCourse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static server.StubServer.last;

/** Course tools: the "more" grid, badges, course management and dropping a course. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {

    /**
     * Runs once for the class; later calls to StubServer.start() in the tests are how they reach
     * its data, recorded posts and replies.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() throws Exception {
        // Login comes first because it also keeps the main screen that CourseRun.fromStart
        // returns; ciList is then built as a new list each time, so courses a test adds to it do
        // not reach the next test.
        CourseRun.login();
        // Still planted: the user's courses as the older screens' own course request (findCourseByUserId,
        // CommonWisdom.getList) keeps them; no screen reached from the start makes that request, and the
        // stand-in hands out no note course there.
        AbleApplication.ciList = new ArrayList<>(Arrays.asList(new Gson().fromJson(StubServer.start().data("noteCourses"), MyCourse[].class)));
    }

    /** The grid; my badges; a course's management page; dropping it needs a reason. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void moreGridBadgesAndDroppingACourse() throws Exception {
        // A null intent is turned into an empty one by CourseRun.start, which also pumps the
        // looper before returning.
        MoreActivity more = CourseRun.start(MoreActivity.class, null);
        // The assertion message is the screen's texts, so a failure shows everything the grid laid
        // out.
        assertTrue(CourseRun.texts(more).toString(), CourseRun.texts(more).containsAll(Arrays.asList("更多", "课程管理", "申请换班", "我的徽章")));
        GridView grid = (GridView) more.findViewById(R.id.course_e_gridview);
        // Row 2 must be the badges tool; the class assertion two lines down is what catches a
        // reordered grid.
        CourseRun.clickRow(grid, 2);
        Activity badges = CourseRun.open(CourseRun.next(more));
        assertEquals(CourseBadgeActivity.class, badges.getClass());
        // The badge rows are checked through AppRun.until first and then repeated as a plain
        // assert whose message lists the screen's texts.
        assertTrue(AppRun.until(() -> CourseRun.texts(badges).containsAll(Arrays.asList("大学物理", "2026-11-20", "中国近代史纲要"))));
        assertTrue(CourseRun.texts(badges).toString(), CourseRun.texts(badges).containsAll(Arrays.asList("大学物理", "2026-11-20", "中国近代史纲要")));

        // The same grid is clicked again; the badges screen built by open does not replace the
        // "more" activity, so its views are still usable.
        CourseRun.clickRow(grid, 0);
        Activity manager = CourseRun.open(CourseRun.next(more));
        assertEquals(CourseManagerActivity.class, manager.getClass());
        ListView lv = (ListView) manager.findViewById(R.id.listView);
        // The row is found by its recruit name rather than by a fixed position, so the list's
        // order does not matter.
        CourseRun.clickRow(lv, CourseRun.row(lv, "大学物理（2026秋）"));
        Activity detail = CourseRun.open(CourseRun.next(manager));
        assertEquals(CourseManagerDetailActivity.class, detail.getClass());
        detail.findViewById(R.id.courseExit).performClick();
        Activity exit = CourseRun.open(CourseRun.next(detail));
        assertEquals(CourseManagerDetailExitCourseActivity.class, exit.getClass());
        // The submit button is the rightBtn1 inside the title bar, looked up under R.id.title
        // rather than from the whole screen.
        exit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        // With no reason chosen, submit stops at this toast and nothing is posted.
        assertEquals("请选择退订原因", CourseRun.toast());
        // Choosing img6 alone is not enough, because its reason must be typed into reason6;
        // submitting with that field empty gives the second toast.
        exit.findViewById(R.id.img6).performClick();
        exit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertEquals("请填写退订原因", CourseRun.toast());
        ((EditText) exit.findViewById(R.id.reason6)).setText("时间冲突");
        exit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        // Success shows the toast and finishes the screen, and both must hold before the posted
        // form is read.
        assertTrue(AppRun.until(() -> "退课申请成功".equals(CourseRun.toast()) && exit.isFinishing()));
        assertEquals("退课申请成功", CourseRun.toast());
        // The form of the drop request is the last one posted to this path; "reson" carries the
        // typed text as the field is spelled, and targetId is the recruit id of the row clicked.
        List<Map<String, String>> sent = StubServer.start().posted("/onlineSchool/app/doEduHandlingForNet");
        assertEquals("时间冲突", sent.get(sent.size() - 1).get("reson"));
        assertEquals("3001", sent.get(sent.size() - 1).get("targetId"));
        assertTrue(exit.isFinishing());
        // the drop is kept: the user's courses read again (我的笔记, from 我的) leave the course out
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(CourseRun.fromStart(), "我的笔记", 0);
        Activity mine = AppRun.follow(CourseRun.fromStart(), 1500);
        // This waits for a course that should remain, so the absence check below cannot pass
        // merely because the list has not loaded yet.
        assertTrue(AppRun.until(() -> CourseRun.texts(mine).contains("中国近代史纲要")));
        AppRun.show(mine, "courses-after-drop");
        assertTrue(CourseRun.texts(mine).toString(), !CourseRun.texts(mine).contains("大学物理"));

        // a preset reason, picked, is the reason sent
        detail.findViewById(R.id.courseExit).performClick();
        Activity again = CourseRun.open(CourseRun.next(detail));
        AppRun.show(again, "course-drop");
        // A preset reason is chosen by clicking its text, with nothing typed.
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(again, "课程内容与预期不符");
        again.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        // This waits until the last recorded form carries the preset text as its reason.
        assertTrue(AppRun.until(() -> "课程内容与预期不符".equals(last("/onlineSchool/app/doEduHandlingForNet").get("reson"))));
        sent = StubServer.start().posted("/onlineSchool/app/doEduHandlingForNet");
        assertEquals("课程内容与预期不符", sent.get(sent.size() - 1).get("reson"));
        // The screen is only finished once the reply arrives, so waiting here keeps that reply
        // from landing during the next test.
        assertTrue(AppRun.until(() -> again.isFinishing()));     // its reply closes the screen before the next test
    }

    /** 陈雨, logged in from the start, opens the tool of row i of the "more" grid. */
    private static Activity herTool(int i) throws Exception {
        // Logs in a second seed account on top of the @Before login, so the grid and its tool read
        // her data; i is the grid row, as in the main test.
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000003", "abc12345");
        MoreActivity more = CourseRun.start(MoreActivity.class, null);
        CourseRun.clickRow((GridView) more.findViewById(R.id.course_e_gridview), i);
        return CourseRun.open(CourseRun.next(more));
    }

    /** My badges are my own: 陈雨 reads hers, none of 林晓's. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void badgesOfAnotherUser() throws Exception {
        // Row 2 of the grid is the badges tool for this user as well.
        Activity badges = herTool(2);
        assertTrue(AppRun.until(() -> CourseRun.texts(badges).containsAll(Arrays.asList("大学生心理健康", "2026-12-10"))));
        AppRun.show(badges, "badges-other-user");
        assertTrue(CourseRun.texts(badges).toString(), CourseRun.texts(badges).containsAll(Arrays.asList("大学生心理健康", "2026-12-10")));
        // This absence check comes only after her own badge has appeared, so an empty screen
        // cannot pass it.
        assertTrue(CourseRun.texts(badges).toString(), !CourseRun.texts(badges).contains("大学物理"));
    }

    /** A course's teaching plan (课程管理, the course, 时间) has its recruit's dates, those of its card on the study tab. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void teachingPlanOfARecruit() throws Exception {
        // This login, unlike the one in herTool, goes through the older home, whose course list
        // the manager screen shows.
        com.ralnoto.wisdomtree.login.AccountJobsTest.olderHomeLogIn("13800000003");   // the older home reads her courses
        MoreActivity more = CourseRun.start(MoreActivity.class, null);
        CourseRun.clickRow((GridView) more.findViewById(R.id.course_e_gridview), 0);
        Activity manager = CourseRun.open(CourseRun.next(more));
        ListView lv = (ListView) manager.findViewById(R.id.listView);
        CourseRun.clickRow(lv, CourseRun.row(lv, "大学生心理健康"));
        Activity detail = CourseRun.open(CourseRun.next(manager));
        detail.findViewById(R.id.courseTime).performClick();
        Activity plan = CourseRun.open(CourseRun.next(detail));
        com.google.gson.JsonObject card = null;
        for (com.google.gson.JsonElement c : StubServer.start().reply("/appstudent/student/tutorial/getStudyingCourseList",
                java.util.Collections.singletonMap("userId", "100003")).getAsJsonArray("rt"))
            if ("3201".equals(c.getAsJsonObject().get("recruitId").getAsString()))
                card = c.getAsJsonObject();
        // substring(2, 10) keeps characters 2 to 9: a "yyyy-MM-dd hh:mm" time gives "yy-MM-dd",
        // which is then followed by a tab and the start or end label.
        List<String> dates = Arrays.asList(card.get("startTime").getAsString().substring(2, 10) + "\t开始学习",
                card.get("endTime").getAsString().substring(2, 10) + "\t结束学习");
        assertTrue(AppRun.until(() -> CourseRun.texts(plan).containsAll(dates)));
        AppRun.show(plan, "teaching-plan");
        assertTrue(CourseRun.texts(plan).toString(), CourseRun.texts(plan).containsAll(dates));
    }

    /** Apply to change class: my running classes, the other classes of the course, pick one with a reason. */
    @Test
    public void applyToChangeClass() throws Exception {
        // This test runs as the @Before user, with no second login.
        MoreActivity more = CourseRun.start(MoreActivity.class, null);
        CourseRun.clickRow((GridView) more.findViewById(R.id.course_e_gridview), 1);
        Activity mine = CourseRun.open(CourseRun.next(more));
        assertTrue(AppRun.until(() -> CourseRun.texts(mine).containsAll(Arrays.asList("已加入1个正在运行的班级", "大学物理", "班级名：物理1班"))));
        assertTrue(CourseRun.texts(mine).toString(), CourseRun.texts(mine).containsAll(Arrays.asList("已加入1个正在运行的班级", "大学物理", "班级名：物理1班")));
        ListView lv = (ListView) mine.findViewById(R.id.xListView);
        // Clicking her running class opens the screen that lists the classes she can move to.
        CourseRun.clickRow(lv, CourseRun.row(lv, "班级名：物理1班"));
        Activity change = CourseRun.open(CourseRun.next(mine));
        assertTrue(AppRun.until(() -> CourseRun.texts(change).containsAll(Arrays.asList("有 1个班级可以更换，请选择", "物理3班"))));
        assertTrue(CourseRun.texts(change).toString(), CourseRun.texts(change).containsAll(Arrays.asList("有 1个班级可以更换，请选择", "物理3班")));
        // Submitting before a class is picked gives the "choose a class" toast.
        change.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertEquals("请选择班级", CourseRun.toast());
        // CourseRun.field reads a private field declared on the change screen's own class, because
        // getDeclaredField does not look in superclasses.
        ListView classes = CourseRun.field(change, "listView");
        int row = CourseRun.row(classes, "物理3班");
        // the class's details: teacher, size and schedule
        classes.getChildAt(row - classes.getFirstVisiblePosition()).findViewById(R.id.refresh).performClick();
        Activity info = CourseRun.open(CourseRun.next(change));
        assertTrue(AppRun.until(() -> CourseRun.texts(info).containsAll(Arrays.asList("物理3班", "课程：大学物理",
                "教师：李老师", "人数：38", "周二第3-4节", "理科楼301", "物理实验室2"))));
        assertTrue(CourseRun.texts(info).toString(), CourseRun.texts(info).containsAll(Arrays.asList("物理3班", "课程：大学物理",
                "教师：李老师", "人数：38", "周二第3-4节", "理科楼301", "物理实验室2")));
        // The img view of the same row selects the class; after that, only the missing reason
        // blocks submit.
        classes.getChildAt(row - classes.getFirstVisiblePosition()).findViewById(R.id.img).performClick();
        change.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertEquals("请填写换班原因", CourseRun.toast());
        ((EditText) change.findViewById(R.id.course_apply_exchange_class_detailEditText)).setText("上课时间冲突");
        change.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "换班申请成功".equals(CourseRun.toast())));
        assertEquals("换班申请成功", CourseRun.toast());
        // Change-class requests go to the same path as drops, so the last form is read; tagerName
        // is spelled as the form sends it, and typeId 5 is what this request sends, unlike the
        // drop test, which does not check typeId.
        List<Map<String, String>> sent = StubServer.start().posted("/onlineSchool/app/doEduHandlingForNet");
        Map<String, String> last = sent.get(sent.size() - 1);
        assertEquals("803", last.get("targetId"));
        assertEquals("5", last.get("typeId"));
        assertEquals("物理3班", last.get("tagerName"));
        assertEquals("上课时间冲突", last.get("reson"));
    }

    /** Apply to change class from the classes the user joined: 陈雨's class of 大学生心理健康, not 林晓's. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void applyToChangeClassOfAnotherUser() throws Exception {
        Activity mine = herTool(1);
        List<String> hers = Arrays.asList("已加入1个正在运行的班级", "大学生心理健康", "班级名：心理健康一班");
        assertTrue(AppRun.until(() -> CourseRun.texts(mine).containsAll(hers)));
        AppRun.show(mine, "change-class-other-user");
        assertTrue(CourseRun.texts(mine).toString(), CourseRun.texts(mine).containsAll(hers));
        assertTrue(CourseRun.texts(mine).toString(), !CourseRun.texts(mine).contains("班级名：物理1班"));
    }

    /**
     * Teacher notices: the list of the course tools (TeachNoticeFragment, hosted as a page is);
     * a teacher publishes one (recruit, class and content required), it heads the list; opened, it is
     * deleted and leaves the list.
     */
    @Test
    public void teacherNoticesPublishAndDelete() throws Exception {
        // a course I teach, as the course list keeps it: recruit running, one class
        MyCourse teach = new MyCourse();
        teach.courseId = "2001";
        teach.recruitId = "3001";
        teach.recruitName = "大学物理（2026秋）";
        teach.isvisit = "0";
        teach.roleFlag = 2;
        teach.courseState = 2;
        MyCourse.MyClass cla = new MyCourse.MyClass();
        cla.classId = "801";
        cla.className = "物理1班";
        teach.classes = new ArrayList<>(Arrays.asList(cla));
        AbleApplication.ciList.add(teach);

        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric
                .buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.ralnoto.wisdomtree.course.more.activity.TeachNoticeFragment page = new com.ralnoto.wisdomtree.course.more.activity.TeachNoticeFragment();
        // commitNow attaches the page synchronously, so its views and first load exist before the
        // wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(AppRun.until(() -> CourseRun.texts(host).contains("期中考试安排")));
        List<String> texts = CourseRun.texts(host);
        assertTrue(texts.toString(), texts.contains("通知") && texts.contains("期中考试安排"));

        host.findViewById(R.id.rightBtn1).performClick();
        // The add button starts the form for a result, which is why
        // getNextStartedActivityForResult is used and the intent is kept for receiveResult later.
        Intent write = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        com.ralnoto.wisdomtree.course.more.activity.NewNoticeActivity form =
                (com.ralnoto.wisdomtree.course.more.activity.NewNoticeActivity) CourseRun.open(write);
        // Submit checks the fields in order (recruit, then class, then content), and each check is
        // met in turn before the next toast is expected.
        form.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请选择招生！", CourseRun.toast());
        form.findViewById(R.id.recruit).performClick();
        // The recruit picker is the latest AlertDialog, and its item 0 is chosen.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请选择班级！", CourseRun.toast());
        form.findViewById(R.id.classes).performClick();
        android.app.AlertDialog classes = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(classes).clickOnItem(0);
        // The class dialog needs its positive button after the item is checked; the pump then lets
        // the chosen class name show on the form.
        classes.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.pump(300);
        assertTrue(CourseRun.texts(form).toString(), CourseRun.texts(form).contains("物理1班"));
        form.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请填写通知内容！", CourseRun.toast());
        ((EditText) form.findViewById(R.id.tag)).setText("实验课调课");
        ((EditText) form.findViewById(R.id.content)).setText("本周四实验课改到周五下午。");
        form.findViewById(R.id.rightBtn1).performClick();
        AppRun.pump(300);
        // Submitting a complete form asks for confirmation first, and "确定" is the button that
        // sends it.
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> "发布成功".equals(CourseRun.toast())));
        // The saved notice carries the planted class and recruit ids.
        Map<String, String> sent = last("/onlineSchool/app/saveNotice");
        assertEquals("801", sent.get("noticeShareDto.classIds"));
        assertEquals("3001", sent.get("noticeShareCourseDto.recruitId"));
        // Robolectric does not send a finished activity's result back by itself, so the form's
        // result code and intent are handed to the host here.
        org.robolectric.Shadows.shadowOf(host).receiveResult(write, org.robolectric.Shadows.shadowOf(form).getResultCode(),
                org.robolectric.Shadows.shadowOf(form).getResultIntent());
        assertTrue(AppRun.until(() -> CourseRun.row((ListView) host.findViewById(R.id.mlv), "实验课调课") >= 0));
        ListView lv = (ListView) host.findViewById(R.id.mlv);
        // The new notice sits one row above the existing one, so it heads the list.
        assertEquals(CourseRun.row(lv, "期中考试安排") - 1, CourseRun.row(lv, "实验课调课"));
        // the next read (the page opened again) names who posted it
        android.support.v4.app.FragmentActivity again = org.robolectric.Robolectric
                .buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        again.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.ralnoto.wisdomtree.course.more.activity.TeachNoticeFragment()).commitNow();
        assertTrue(AppRun.until(() -> CourseRun.row((ListView) again.findViewById(R.id.mlv), "实验课调课") >= 0));
        ListView read = (ListView) again.findViewById(R.id.mlv);
        // Inside the new notice's row, the text containing "来自" must end with the name of the
        // logged-in seed teacher.
        String from = CourseRun.texts(read.getChildAt(CourseRun.row(read, "实验课调课") - read.getFirstVisiblePosition())).stream()
                .filter(t -> t.contains("来自")).findFirst().get();
        assertTrue(from, from.endsWith("林晓"));

        // open my notice and delete it
        CourseRun.clickRow(lv, CourseRun.row(lv, "实验课调课"));
        Intent open = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        Activity notice = CourseRun.open(open);
        // The delete button also asks for confirmation, and the screen finishes once the delete is
        // done.
        notice.findViewById(R.id.rightBtn1).performClick();
        AppRun.pump(300);
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> notice.isFinishing()));
        // The id sent to deleteNotice must equal the id of the TeachNoticeInfo that the list put
        // in the opening intent.
        assertEquals(((com.ralnoto.wisdomtree.entity.TeachNoticeInfo) open.getSerializableExtra("TeachNoticeInfo")).id,
                last("/onlineSchool/app/deleteNotice").get("noticeShareDto.id"));
        // As with the form, the notice screen's result is delivered to the host by hand, and the
        // host then drops the row.
        org.robolectric.Shadows.shadowOf(host).receiveResult(open, org.robolectric.Shadows.shadowOf(notice).getResultCode(),
                org.robolectric.Shadows.shadowOf(notice).getResultIntent());
        assertTrue(AppRun.until(() -> !CourseRun.texts(host).contains("实验课调课")));
        assertTrue(!CourseRun.texts(host).contains("实验课调课"));
    }

    /** Back on a notice being written asks first; the text is not thrown away at once. */
    @Test
    public void backAsksBeforeLeavingANoticeBeingWritten() throws Exception {
        // the seed teacher logs in from the start (the older home reads his courses: the add button is a teacher's);
        // the notice page of the course tools (nothing in the app hosts it), hosted as a page is; its add button opens the form
        com.ralnoto.wisdomtree.login.AccountJobsTest.olderHomeLogIn("13900000001");
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric
                .buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.ralnoto.wisdomtree.course.more.activity.TeachNoticeFragment()).commitNow();
        host.findViewById(R.id.rightBtn1).performClick();
        Activity form = CourseRun.open(org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent);
        ((EditText) form.findViewById(R.id.content)).setText("本周四实验课改到周五下午。");
        // A full back press is sent as a key down followed by a key up.
        form.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // With text in the form, back does not finish it; instead a dialog that mentions giving up
        // the edit is showing.
        assertTrue(!form.isFinishing());
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing() && org.robolectric.Shadows.shadowOf(ask).getMessage().toString().contains("放弃编辑"));
    }
}
