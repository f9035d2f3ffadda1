package com.ralnoto.wisdomtree.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.CourseRun;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** Notices: the list with its cached first page, a notice's detail, deleting my notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() throws Exception {
        CourseRun.login();
    }

    /** The list (first page cached), a notice's detail, delete my own notice; it stays gone. */
    @Test
    public void noticesListDetailAndDelete() throws Exception {
        NewTeachNoticeActivity list = CourseRun.start(NewTeachNoticeActivity.class, null);
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(list).contains("期中考试安排") && CourseRun.texts(list).contains("学习小组分组")
                && (int) org.robolectric.util.ReflectionHelpers.getField(list, "pageNum") >= 0));    // the server's page, not only the cached one
        assertTrue(CourseRun.texts(list).toString(), CourseRun.texts(list).contains("期中考试安排") && CourseRun.texts(list).contains("学习小组分组"));
        assertTrue(AbleApplication.config.getNoticeInfo("cache_noticeInfo", "").contains("期中考试安排"));

        ListView lv = (ListView) list.findViewById(R.id.listView);
        CourseRun.clickRow(lv, CourseRun.row(lv, "期中考试安排"));
        NoticeCommentActivity other = (NoticeCommentActivity) CourseRun.open(CourseRun.next(list));
        // the notice in the window under its one title bar, and no reply bar
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> com.ralnoto.wisdomtree.AppRun.texts(other).contains("期中考试定于第十周周三上午进行。")));
        com.ralnoto.wisdomtree.AppRun.show(other, "notice-detail");
        assertTrue(com.ralnoto.wisdomtree.AppRun.texts(other).toString(), com.ralnoto.wisdomtree.AppRun.texts(other).contains("期中考试定于第十周周三上午进行。"));
        assertTrue(other.findViewById(R.id.title).isShown() && !other.findViewById(R.id.top).isShown() && !other.findViewById(R.id.rl).isShown());
        assertTrue(CourseRun.texts(other).contains("期中考试定于第十周周三上午进行。"));

        CourseRun.clickRow(lv, CourseRun.row(lv, "学习小组分组"));
        Intent it = CourseRun.next(list);
        NoticeCommentActivity mine = (NoticeCommentActivity) CourseRun.open(it);
        mine.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        CourseRun.clickDialog("确定");
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> shadowOf(mine).getResultCode() == 2002));
        assertEquals("8802", StubServer.last("/onlineSchool/app/deleteNotice").get("noticeShareDto.id"));
        assertEquals(2002, shadowOf(mine).getResultCode());
        shadowOf(list).receiveResult(it, 2002, shadowOf(mine).getResultIntent());
        assertFalse(CourseRun.texts(list).contains("学习小组分组"));
        NewTeachNoticeActivity again = CourseRun.start(NewTeachNoticeActivity.class, null);
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(again).contains("期中考试安排")
                && (int) org.robolectric.util.ReflectionHelpers.getField(again, "pageNum") >= 0));    // the server's page, not only the cached one
        assertFalse(CourseRun.texts(again).contains("学习小组分组"));
    }

    /** A teacher notice of the course tools: two comments on it (an empty comment is refused); the tab opened again counts them. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void commentATeacherNotice() throws Exception {
        // from its only caller, the notice tab (login.TeachNoticeFragment, which nothing hosts), on a screen of its own
        android.support.v4.app.FragmentActivity host = noticeTab();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(host).contains("期中考试安排")));
        ListView tab = (ListView) host.findViewById(R.id.mlv);
        CourseRun.clickRow(tab, CourseRun.row(tab, "期中考试安排"));
        Intent it = CourseRun.next(host);
        com.ralnoto.wisdomtree.course.more.activity.NoticeCommentActivity notice = (com.ralnoto.wisdomtree.course.more.activity.NoticeCommentActivity) CourseRun.open(it);
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> com.ralnoto.wisdomtree.AppRun.texts(notice).contains("期中考试安排")));
        com.ralnoto.wisdomtree.AppRun.show(notice, "notice-comments");
        // one title bar (通知回复), the list right under it
        assertTrue(!notice.findViewById(R.id.title).isShown() && notice.findViewById(R.id.top).getBottom() == notice.findViewById(R.id.mlv).getTop());
        assertTrue(CourseRun.texts(notice).toString(), CourseRun.texts(notice).contains("期中考试安排"));
        notice.findViewById(R.id.btn).performClick();
        assertEquals("请输入回复内容", CourseRun.toast());
        ((android.widget.EditText) notice.findViewById(R.id.et)).setText("收到");
        notice.findViewById(R.id.btn).performClick();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> shadowOf(notice).getResultCode() == 2001 && CourseRun.texts(notice).contains("1条评论")));
        assertEquals(2001, shadowOf(notice).getResultCode());
        assertTrue(CourseRun.texts(notice).toString(), CourseRun.texts(notice).contains("收到") && CourseRun.texts(notice).contains("1条评论"));
        ((android.widget.EditText) notice.findViewById(R.id.et)).setText("明白了");
        notice.findViewById(R.id.btn).performClick();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(notice).contains("明白了") && CourseRun.texts(notice).contains("2条评论")));
        notice.finish();
        // back, and the tab opened again: its notice and 通知回复 count both comments
        android.support.v4.app.FragmentActivity tabAgain = noticeTab();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> com.ralnoto.wisdomtree.AppRun.texts(tabAgain).contains("2条评论")));
        com.ralnoto.wisdomtree.AppRun.show(tabAgain, "notice-tab-comments-counted");
        ListView rows = (ListView) tabAgain.findViewById(R.id.mlv);
        CourseRun.clickRow(rows, CourseRun.row(rows, "期中考试安排"));
        android.app.Activity again = CourseRun.open(CourseRun.next(tabAgain));
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> com.ralnoto.wisdomtree.AppRun.texts(again).containsAll(java.util.Arrays.asList("2条评论", "收到", "明白了"))));
        com.ralnoto.wisdomtree.AppRun.show(again, "notice-comments-counted");
    }

    /**
     * 王老师, logged in at the older home, sends two notices from the course tools' notice page to his class 71 and deletes
     * the first from his notice list: his notice tab then lists the other above 大学物理's, and not the deleted one. The other
     * reaches 陈雨 (class 71) in the notice tab and her notice list (its row with its course), where she reads none of
     * 大学物理's notices nor the deleted one, and not 林晓 (大学物理's class).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aNoticeReachesTheClassesItWasSentTo() throws Exception {
        android.support.v4.app.FragmentActivity host = com.ralnoto.wisdomtree.login.AccountJobsTest.olderHomeLogIn("13900000001").getActivity();
        com.ralnoto.wisdomtree.course.more.activity.TeachNoticeFragment page = new com.ralnoto.wisdomtree.course.more.activity.TeachNoticeFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.parent, page).commitNow();
        for (String[] notice : new String[][]{{"下周二团体辅导分组", "请周一前报名。"}, {"心理健康周活动", "本周五下午在心理中心集合。"}}) {
            page.getView().findViewById(R.id.rightBtn1).performClick();
            android.app.Activity form = CourseRun.open(shadowOf(host).getNextStartedActivityForResult().intent);
            form.findViewById(R.id.recruit).performClick();
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            form.findViewById(R.id.classes).performClick();
            android.app.AlertDialog classes = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(classes).clickOnItem(0);
            classes.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ((android.widget.EditText) form.findViewById(R.id.tag)).setText(notice[0]);
            ((android.widget.EditText) form.findViewById(R.id.content)).setText(notice[1]);
            com.ralnoto.wisdomtree.AppRun.show(form, "notice-new-class-71");
            form.findViewById(R.id.rightBtn1).performClick();
            com.ralnoto.wisdomtree.AppRun.pump(300);
            CourseRun.clickDialog("确定");
            assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> "发布成功".equals(CourseRun.toast()) && form.isFinishing()));
        }
        assertEquals("71", StubServer.last("/onlineSchool/app/saveNotice").get("noticeShareDto.classIds"));
        // he opens the first from his notice list and deletes it (删除 → 确定)
        NewTeachNoticeActivity sent = CourseRun.start(NewTeachNoticeActivity.class, null);
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(sent).contains("下周二团体辅导分组")
                && (int) org.robolectric.util.ReflectionHelpers.getField(sent, "pageNum") >= 0));
        ListView sentRows = (ListView) sent.findViewById(R.id.listView);
        CourseRun.clickRow(sentRows, CourseRun.row(sentRows, "下周二团体辅导分组"));
        NoticeCommentActivity opened = (NoticeCommentActivity) CourseRun.open(CourseRun.next(sent));
        android.view.View delete = opened.findViewById(R.id.title).findViewById(R.id.rightBtn1);
        assertTrue(com.ralnoto.wisdomtree.AppRun.onScreen(delete));
        delete.performClick();
        CourseRun.clickDialog("确定");
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> opened.isFinishing()));
        // his notice tab's next read: the kept notice above 大学物理's (刚刚 over 2天前), the deleted one gone
        android.support.v4.app.FragmentActivity his = noticeTab();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> com.ralnoto.wisdomtree.AppRun.texts(his).contains("心理健康周活动")));
        com.ralnoto.wisdomtree.AppRun.show(his, "notice-tab-teacher-kept-first");
        java.util.List<String> tab = com.ralnoto.wisdomtree.AppRun.texts(his);
        assertTrue(tab.toString(), !tab.contains("下周二团体辅导分组") && tab.contains("期中考试安排") && tab.indexOf("心理健康周活动") < tab.indexOf("期中考试安排"));

        // the app started again, 陈雨 logs in from 我的
        com.ralnoto.wisdomtree.AppRun.launch(3000);
        com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003");
        android.support.v4.app.FragmentActivity hers = noticeTab();
        // her tab's own read (the tab shows the page read before until then): her class's notice, not 大学物理's
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(hers).contains("心理健康周活动") && !CourseRun.texts(hers).contains("期中考试安排")));
        com.ralnoto.wisdomtree.AppRun.show(hers, "notice-tab-class-71");
        assertFalse(CourseRun.texts(hers).toString(), CourseRun.texts(hers).contains("期中考试安排") || CourseRun.texts(hers).contains("下周二团体辅导分组"));
        NewTeachNoticeActivity list = CourseRun.start(NewTeachNoticeActivity.class, null);
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> (int) org.robolectric.util.ReflectionHelpers.getField(list, "pageNum") >= 0));
        com.ralnoto.wisdomtree.AppRun.show(list, "notice-list-class-71");
        // her notice list holds the notice sent to her class, as the tab does, its row with its course
        assertTrue(CourseRun.texts(list).toString(), CourseRun.texts(list).contains("心理健康周活动") && CourseRun.texts(list).contains("大学生心理健康"));
        assertFalse(CourseRun.texts(list).toString(), CourseRun.texts(list).contains("期中考试安排"));

        com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000001");
        android.support.v4.app.FragmentActivity other = noticeTab();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(other).contains("期中考试安排")));
        assertFalse(CourseRun.texts(other).toString(), CourseRun.texts(other).contains("心理健康周活动"));
    }

    /** The notice tab (login.TeachNoticeFragment) on a screen of its own. */
    public static android.support.v4.app.FragmentActivity noticeTab() {
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.ralnoto.wisdomtree.login.TeachNoticeFragment()).commitNow();
        return host;
    }
}
