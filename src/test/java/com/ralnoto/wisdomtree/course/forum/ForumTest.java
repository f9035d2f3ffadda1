package com.ralnoto.wisdomtree.course.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.CourseRun;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static server.StubServer.last;

/** The course forum's topic detail as the course forum list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() throws Exception {
        CourseRun.login();
    }

    /** The extras newforum.NewForumCourseActivity sends with a topic of the list. */
    static Intent open(int id) throws Exception {
        NEWBBSTopic topic = null;
        for (com.google.gson.JsonElement e : StubServer.start().data("bbsTopics").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == id)
                topic = new Gson().fromJson(e, NEWBBSTopic.class);
        return new Intent().putExtra("classId", "801").putExtra("isTeacher", "1").putExtra("NEWBBSTopic", topic)
                .putExtra("assType", "4").putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("bbsId", topic.id + "");
    }

    /** Read a topic with its replies, reply (an empty reply is refused), praise; the reply reads back. */
    @Test
    public void job8_readReplyAndPraiseATopic() throws Exception {
        NEWBBSInfoActivity info = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        // its replies, and the browse count's reply (which sets a result of its own, 109) before the reply's
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("非惯性系要加惯性力") && shadowOf(info).getResultCode() == 109));
        List<String> texts = CourseRun.texts(info);
        assertTrue(texts.toString(), texts.contains("帖子正文") && texts.contains("非惯性系要加惯性力"));
        info.findViewById(R.id.btn).performClick();
        assertEquals("请输入回复内容", CourseRun.toast());
        EditText et = (EditText) info.findViewById(R.id.et_reply);
        CourseRun.focus(info, et);
        et.setText("谢谢老师");
        info.findViewById(R.id.btn).performClick();
        assertTrue(AppRun.until(() -> shadowOf(info).getResultCode() == 101 && CourseRun.texts(info).contains("谢谢老师")));
        assertEquals(101, shadowOf(info).getResultCode());
        assertEquals("谢谢老师", last("/onlineSchool/app/saveBBSReply").get("bbsDto.content"));
        assertTrue(CourseRun.texts(info).contains("谢谢老师"));
        info.findViewById(R.id.praise).performClick();
        assertTrue(AppRun.until(() -> "100001".equals(last("/onlineSchool/app/setOrCancelPraise").get("bbsPraise.userId"))));
        assertEquals("100001", last("/onlineSchool/app/setOrCancelPraise").get("bbsPraise.userId"));
        NEWBBSInfoActivity again = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        assertTrue(AppRun.until(() -> CourseRun.texts(again).contains("谢谢老师")));
        assertTrue(CourseRun.texts(again).contains("谢谢老师"));
    }

    /**
     * From the start: two replies to a post of the study tab's course forum; the board, read again, counts them;
     * one deleted from its 回复详情 leaves the topic page, also opened again, and the board's count.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_repliesCountOnTheBoard() throws Exception {
        Activity forum = courseForum(CourseRun.fromStart());
        android.widget.AbsListView lv = (android.widget.AbsListView) forum.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> topicRow(lv, "第三章的习题怎么做？") >= 0));
        int before = replies(forum, "第三章的习题怎么做？");
        NEWBBSInfoActivity info = topic(forum);
        for (String reply : new String[] {"先列出已知条件", "再画受力图"}) {
            info.findViewById(R.id.rl).performClick();     // the 回复 bar opens the editor
            EditText et = (EditText) info.findViewById(R.id.et_reply);
            assertTrue(et.isShown());
            CourseRun.focus(info, et);
            et.setText(reply);
            info.findViewById(R.id.btn).performClick();
            assertTrue(AppRun.until(() -> CourseRun.texts(info).contains(reply) && !et.isShown()));     // sent, the editor closed
        }
        Activity again = CourseRun.open(forum.getIntent());
        assertTrue(AppRun.until(() -> replies(again, "第三章的习题怎么做？") == before + 2));
        AppRun.show(again, "course-forum-replies-counted");
        NEWBBSInfoActivity topic = topic(again);
        android.widget.ListView rows = (android.widget.ListView) topic.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> CourseRun.row(rows, "再画受力图") >= 0));     // the topic's replies read
        CourseRun.clickRow(rows, CourseRun.row(rows, "再画受力图"));
        Intent detail = CourseRun.next(topic);
        Activity second = CourseRun.open(detail);
        assertTrue(AppRun.texts(second).toString(), AppRun.texts(second).contains("再画受力图") && !AppRun.texts(second).contains("加精"));
        AppRun.show(second, "reply-detail-student");
        second.findViewById(R.id.pt).findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> CourseRun.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除此回复？") != null));
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> second.isFinishing() && shadowOf(second).getResultCode() == 100));
        shadowOf(topic).receiveResult(detail, 100, shadowOf(second).getResultIntent());
        assertTrue(AppRun.until(() -> CourseRun.texts(topic).contains("先列出已知条件") && !CourseRun.texts(topic).contains("再画受力图")));
        topic.findViewById(R.id.pt).findViewById(R.id.leftBtn).performClick();     // ← with nothing focused
        assertTrue(topic.isFinishing());
        Activity board = CourseRun.open(forum.getIntent());
        assertTrue(AppRun.until(() -> replies(board, "第三章的习题怎么做？") == before + 1));
        NEWBBSInfoActivity reopened = topic(board);
        assertTrue(AppRun.until(() -> AppRun.texts(reopened).contains("先列出已知条件") && !AppRun.texts(reopened).contains("再画受力图")));
        AppRun.show(reopened, "topic-after-reply-deleted");
        // a reply's 回复详情, read and left by ←; then the topic page, read and left by ←
        android.widget.ListView remaining = (android.widget.ListView) reopened.findViewById(R.id.mlv);
        CourseRun.clickRow(remaining, CourseRun.row(remaining, "先列出已知条件"));
        Activity read = CourseRun.open(CourseRun.next(reopened));
        assertTrue(AppRun.until(() -> CourseRun.texts(read).contains("先列出已知条件")));
        read.findViewById(R.id.rl).performClick();
        read.findViewById(R.id.shouqi).performClick();     // 收起 closes the editor
        assertTrue(!read.findViewById(R.id.et_reply).isShown() && read.findViewById(R.id.rl).isShown());
        read.findViewById(R.id.pt).findViewById(R.id.leftBtn).performClick();
        assertTrue(read.isFinishing());
        reopened.findViewById(R.id.rl).performClick();
        reopened.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(!reopened.findViewById(R.id.et_reply).isShown() && !reopened.isFinishing());     // back first closes the editor
        reopened.findViewById(R.id.pt).findViewById(R.id.leftBtn).performClick();
        assertTrue(reopened.isFinishing());
    }

    /** The topic 第三章的习题怎么做？ opened from the course forum's row, its replies read. */
    static NEWBBSInfoActivity topic(Activity forum) throws Exception {
        android.widget.AbsListView lv = (android.widget.AbsListView) forum.findViewById(R.id.list_view);
        CourseRun.clickRow(lv, topicRow(lv, "第三章的习题怎么做？"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(CourseRun.next(forum));
        assertTrue(AppRun.until(() -> shadowOf(info).getResultCode() == 109));     // its replies and browse count read
        return info;
    }

    /** The reply count a row of the course forum (newforum.NewForumCourseActivity) shows for a topic: 评论 for none. */
    static int replies(Activity forum, String title) {
        android.widget.AbsListView lv = (android.widget.AbsListView) forum.findViewById(R.id.list_view);
        android.view.View row = lv.getChildAt(topicRow(lv, title) - lv.getFirstVisiblePosition());
        String shown = ((android.widget.TextView) row.findViewById(R.id.comment)).getText().toString();
        return "评论".equals(shown) ? 0 : Integer.parseInt(shown);
    }

    /** The board's copy of the topic screen (newforum; nothing starts it, it reads the topic and class): replies load, and a refresh reloads them. */
    @Test
    public void coursePostCopyLoadsAndRefreshesReplies() throws Exception {
        Activity copy = CourseRun.start(com.ralnoto.wisdomtree.newforum.NewForumCourseContentActivity.class, open(9001));
        assertTrue(AppRun.until(() -> CourseRun.texts(copy).contains("非惯性系要加惯性力") && CourseRun.texts(copy).contains("王老师")));
        AppRun.show(copy, "course-post-replies");
        List<String> texts = CourseRun.texts(copy);
        assertTrue(texts.toString(), texts.contains("牛顿第二定律的适用条件") && texts.contains("非惯性系要加惯性力") && texts.contains("王老师"));
        assertEquals("9001", last("/onlineSchool/app/findBBSReplyList").get("bbsDto.id"));

        // a reply written meanwhile on the topic screen shows after a refresh, the old one once
        NEWBBSInfoActivity info = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("非惯性系要加惯性力")));     // its replies read before mine is added
        EditText et = (EditText) info.findViewById(R.id.et_reply);
        CourseRun.focus(info, et);
        et.setText("刷新后可见");
        info.findViewById(R.id.btn).performClick();
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("刷新后可见")));
        ((com.ralnoto.wisdomtree.widget.MyListView) copy.findViewById(R.id.list_view)).doRefresh();
        assertTrue(AppRun.until(() -> CourseRun.texts(copy).contains("刷新后可见")));
        texts = CourseRun.texts(copy);
        assertTrue(texts.toString(), texts.contains("刷新后可见"));
        assertEquals(1, java.util.Collections.frequency(texts, "非惯性系要加惯性力"));
    }

    /** My own topic offers delete; confirming deletes it and closes the screen. */
    @Test
    public void job8_deleteMyTopic() throws Exception {
        NEWBBSInfoActivity info = CourseRun.start(NEWBBSInfoActivity.class, open(9002));
        // the check's reply (删除), and the browse count's reply (which sets a result of its own, 109) before the delete's
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("删除") && shadowOf(info).getResultCode() == 109));
        assertTrue(CourseRun.texts(info).toString(), CourseRun.texts(info).contains("删除"));
        info.findViewById(R.id.rightText).performClick();
        AppRun.pump(500);
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> info.isFinishing()));
        assertEquals("9002", last("/onlineSchool/app/deleteBBSOrReply2").get("bbsDto.id"));
        assertTrue(info.isFinishing());
        assertEquals(100, shadowOf(info).getResultCode());
        // a message about it opens it later: the topic says it was deleted and closes
        NEWBBSInfoActivity later = CourseRun.start(NEWBBSInfoActivity.class, new Intent().putExtra("message", "message")
                .putExtra("bbsId", "9002").putExtra("courseId", "2001").putExtra("recruitId", "3001"));
        assertTrue(AppRun.until(() -> CourseRun.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "帖子已删除") != null));
        assertTrue(CourseRun.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "帖子已删除") != null);
        CourseRun.clickDialog("确定");
        assertTrue(later.isFinishing());
        assertEquals(100, shadowOf(later).getResultCode());
        // opened so once more: back puts the notice away, and back again leaves the screen
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        NEWBBSInfoActivity left = CourseRun.start(NEWBBSInfoActivity.class, later.getIntent());
        assertTrue(AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != notice
                && CourseRun.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "帖子已删除") != null));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        left.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
    }

    /** From the start: 陈雨 posts on her course's forum and deletes the post; 广场's badge for the course, read again, counts it no more. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_aDeletedTopicLeavesTheSquaresBadge() throws Exception {
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003");
        String before = badge("大学生心理健康");
        Activity forum = courseForum(main);
        forum.findViewById(R.id.sendTZ).performClick();
        ((EditText) forum.findViewById(R.id.writeTZ).findViewById(R.id.title)).setText("发错了的帖子");
        ((EditText) forum.findViewById(R.id.tzContent)).setText("马上删掉");
        forum.findViewById(R.id.send).performClick();
        android.widget.AbsListView lv = (android.widget.AbsListView) forum.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> topicRow(lv, "发错了的帖子") >= 0));
        CourseRun.clickRow(lv, topicRow(lv, "发错了的帖子"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(CourseRun.next(forum));
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("删除") && shadowOf(info).getResultCode() == 109));
        info.findViewById(R.id.rightText).performClick();
        assertTrue(AppRun.until(() -> CourseRun.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null));
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> info.isFinishing()));
        AppRun.launch(3000);     // the app opened again
        assertEquals(before, badge("大学生心理健康"));
        AppRun.show(com.ralnoto.wisdomtree.login.MainGroupActivity.activityInstance, "square-badge-after-delete");
    }

    /** From the start: 陈雨's course forum, 本校: the topics of her school's classes, her class 71's among them. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_theSchoolTabOfHerCourse() throws Exception {
        Activity forum = courseForum(com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003"));
        android.widget.AbsListView list = filtered(forum, R.id.myschool_topic);
        assertTrue(AppRun.until(() -> topicRow(list, "情绪日记怎么写？") >= 0 && topicRow(list, "心得体会交到哪里？") >= 0));
        AppRun.show(forum, "course-forum-school-tab");
    }

    /** The new-topics badge on a course's row of 广场 (the main screen's square tab), once the square has read the courses. */
    static String badge(String course) throws Exception {
        Activity main = com.ralnoto.wisdomtree.newforum.CommunityTest.square();
        android.view.View square = ((com.ralnoto.wisdomtree.login.MainGroupActivity) main).getSupportFragmentManager()
                .findFragmentByTag("ForumFragment").getView();
        assertTrue(AppRun.until(() -> CourseRun.find(square, course) != null));
        android.view.View row = CourseRun.find(square, course);
        while (row.findViewById(R.id.new_msg) == null)
            row = (android.view.View) row.getParent();
        return ((android.widget.TextView) row.findViewById(R.id.new_msg)).getText().toString();
    }

    /** A reply opens its second-level thread; a reply there reads back in that thread only. */
    @Test
    public void job8_secondLevelThread() throws Exception {
        NEWBBSInfoActivity info = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        android.widget.ListView lv = (android.widget.ListView) info.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> CourseRun.row(lv, "非惯性系要加惯性力") >= 0));
        CourseRun.clickRow(lv, CourseRun.row(lv, "非惯性系要加惯性力"));
        Intent it = CourseRun.next(info);
        assertEquals(NEWBBSInfoReplySecondActivity.class.getName(), it.getComponent().getClassName());
        NEWBBSInfoReplySecondActivity second = (NEWBBSInfoReplySecondActivity) CourseRun.open(it);
        assertTrue(CourseRun.texts(second).toString(), CourseRun.texts(second).contains("回复详情")
                && CourseRun.texts(second).contains("非惯性系要加惯性力"));
        EditText et = (EditText) second.findViewById(R.id.et_reply);
        CourseRun.focus(second, et);
        et.setText("离心力就是一种惯性力");
        second.findViewById(R.id.btn).performClick();
        assertTrue(AppRun.until(() -> "9101".equals(last("/onlineSchool/app/saveBBSReply").get("bbsDto.parentId"))));
        assertEquals("9101", last("/onlineSchool/app/saveBBSReply").get("bbsDto.parentId"));
        NEWBBSInfoReplySecondActivity again = (NEWBBSInfoReplySecondActivity) CourseRun.open(it);
        assertTrue(AppRun.until(() -> CourseRun.texts(again).contains("离心力就是一种惯性力")));
        assertTrue(CourseRun.texts(again).contains("离心力就是一种惯性力"));
        NEWBBSInfoActivity first = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        assertTrue(AppRun.until(() -> CourseRun.texts(first).contains("非惯性系要加惯性力")));     // its replies read
        assertTrue(!CourseRun.texts(first).contains("离心力就是一种惯性力"));
    }

    /**
     * A teacher of the topic's class, coming from a board's topic list (the classes the boards
     * screen hands on): the menu pins, marks essence, grades (a score is required) and collects.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_teacherPinsMarksGradesAndCollects() throws Exception {
        com.ralnoto.wisdomtree.entity.MyClass mine = new com.ralnoto.wisdomtree.entity.MyClass();
        mine.classId = "801";
        mine.className = "物理1班";
        java.util.ArrayList<com.ralnoto.wisdomtree.entity.MyClass> classes = new java.util.ArrayList<>();
        classes.add(mine);
        TopicSelectActivity topics = CourseRun.start(TopicSelectActivity.class, new Intent().putExtra("recruitId", "3001")
                .putExtra("isTeacher", "2").putExtra("courseId", "2001").putExtra("bbsClassIds", "801")
                .putExtra("classes", classes).putExtra("assType", "4").putExtra("from", "main")
                .putExtra("bbsGroupId", "61").putExtra("name", "力学讨论"));
        android.widget.ListView lv = (android.widget.ListView) topics.findViewById(R.id.mlv_allforum);
        assertTrue(AppRun.until(() -> topicRow(lv, "牛顿第二定律的适用条件") >= 0));
        CourseRun.clickRow(lv, topicRow(lv, "牛顿第二定律的适用条件"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(CourseRun.next(topics));
        info.findViewById(R.id.rightBtn1).performClick();
        android.view.View menu = ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView();
        assertEquals("[置顶, 加精, 删除, 评分, 收藏]", CourseRun.texts(menu).toString());    // each entry its own word
        com.ralnoto.wisdomtree.livecourse.LiveRun.click(menu, "置顶");
        assertTrue(AppRun.until(() -> "置顶成功！".equals(CourseRun.toast())));
        assertEquals("置顶成功！", CourseRun.toast());
        assertEquals("1", last("/onlineSchool/app/setTopOrRefined2").get("bbsDto.isTop"));
        info.findViewById(R.id.rightBtn1).performClick();
        menu = ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView();
        assertEquals("取消置顶", ((android.widget.TextView) menu.findViewById(R.id.btn_bbs_more_jack_tv)).getText().toString());
        com.ralnoto.wisdomtree.livecourse.LiveRun.click(menu, "加精");
        assertTrue(AppRun.until(() -> "设为精华成功！".equals(CourseRun.toast())));
        assertEquals("设为精华成功！", CourseRun.toast());
        assertEquals("1", last("/onlineSchool/app/setTopOrRefined2").get("bbsDto.isRefined"));
        // grade: an empty score is refused, then 5 points
        info.findViewById(R.id.rightBtn1).performClick();
        ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView().findViewById(R.id.btn_bbs_more_score).performClick();
        AppRun.pump(500);
        CourseRun.clickDialog("确定");
        assertEquals("请输入分值", CourseRun.toast());
        info.findViewById(R.id.rightBtn1).performClick();
        ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView().findViewById(R.id.btn_bbs_more_score).performClick();
        AppRun.pump(500);
        editText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("5");
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> "打分成功".equals(CourseRun.toast())));
        assertEquals("5", last("/onlineSchool/app/grade").get("bbsDto.score"));
        // collect
        info.findViewById(R.id.rightBtn1).performClick();
        menu = ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView();
        assertEquals("收藏", ((android.widget.TextView) menu.findViewById(R.id.collection_tv)).getText().toString());
        menu.findViewById(R.id.btn_bbs_more_collection).performClick();
        assertTrue(AppRun.until(() -> "收藏成功".equals(CourseRun.toast())));
        assertEquals("收藏成功", CourseRun.toast());
        assertEquals("9001", last("/onlineSchool/app/bbsApp/bbsCollection").get("bbsId"));
        info.findViewById(R.id.rightBtn1).performClick();
        menu = ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView();
        assertEquals("取消收藏", ((android.widget.TextView) menu.findViewById(R.id.collection_tv)).getText().toString());
        ((android.widget.PopupWindow) CourseRun.field(info, "popup")).dismiss();
        // a reply's thread, as the teacher: mark the reply essence; praise it
        android.widget.ListView replies = (android.widget.ListView) info.findViewById(R.id.mlv);
        CourseRun.clickRow(replies, CourseRun.row(replies, "非惯性系要加惯性力"));
        NEWBBSInfoReplySecondActivity second = (NEWBBSInfoReplySecondActivity) CourseRun.open(CourseRun.next(info));
        second.findViewById(R.id.rightBtn1).performClick();
        assertTrue(second.findViewById(R.id.btn_bbs_more_essence).isShown());
        AppRun.show(second, "reply-detail-teacher-menu");
        second.findViewById(R.id.btn_bbs_more_essence).performClick();
        assertTrue(!second.findViewById(R.id.btn_bbs_more_essence).isShown());     // the menu closed with it
        assertTrue(AppRun.until(() -> "设为精华成功！".equals(CourseRun.toast()) && "9101".equals(last("/onlineSchool/app/setTopOrRefined2").get("bbsDto.id"))));
        assertEquals("设为精华成功！", CourseRun.toast());
        assertEquals("9101", last("/onlineSchool/app/setTopOrRefined2").get("bbsDto.id"));
        second.findViewById(R.id.praise_second).performClick();
        assertTrue(AppRun.until(() -> "9101".equals(last("/onlineSchool/app/setOrCancelPraise").get("bbsPraise.bbs.id")) && shadowOf(second).getResultCode() == 101));
        assertEquals("9101", last("/onlineSchool/app/setOrCancelPraise").get("bbsPraise.bbs.id"));
        assertEquals(101, shadowOf(second).getResultCode());
        // the next read: the board's list shows the topic pinned and essence (an icon each before its title) and hands on its score
        TopicSelectActivity board = CourseRun.start(TopicSelectActivity.class, topics.getIntent());
        assertTrue(AppRun.until(() -> topicRow((android.widget.ListView) board.findViewById(R.id.mlv_allforum), "牛顿第二定律的适用条件") >= 0));
        AppRun.show(board, "board-topic-pinned");
        Intent read = pinnedAndEssence(board, "牛顿第二定律的适用条件");
        assertEquals(5, ((NEWBBSTopic) read.getSerializableExtra("NEWBBSTopic")).score);
        NEWBBSInfoActivity detail = (NEWBBSInfoActivity) CourseRun.open(read);
        AppRun.show(detail, "topic-detail-pinned");
        detail.findViewById(R.id.rightBtn1).performClick();
        menu = ((android.widget.PopupWindow) CourseRun.field(detail, "popup")).getContentView();
        assertEquals("取消置顶", ((android.widget.TextView) menu.findViewById(R.id.btn_bbs_more_jack_tv)).getText().toString());
        // a student (the course forum's own list sends no classes) gets no menu
        NEWBBSInfoActivity student = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        assertTrue(student.findViewById(R.id.rightBtn1).getVisibility() != android.view.View.VISIBLE
                || !student.findViewById(R.id.rightBtn1).hasOnClickListeners());
    }

    /** From the start: 王老师's 收藏 in the workspace's forum lists nothing until he collects a post, then that post alone. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_theCollectionListsWhatTheUserCollected() throws Exception {
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        Activity teach = com.ralnoto.wisdomtree.login.AccountJobsTest.teacherWorkspace();
        assertTrue(collected(teach).isEmpty());
        com.ralnoto.wisdomtree.study.StudyRun.view(teach, R.id.rb1).performClick();
        android.widget.ListView lv = (android.widget.ListView) teach.findViewById(R.id.mlv_allforum);
        assertTrue(AppRun.until(() -> topicRow(lv, "情绪日记怎么写？") >= 0 && topicRow(lv, "心得体会交到哪里？") >= 0));
        CourseRun.clickRow(lv, topicRow(lv, "情绪日记怎么写？"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(CourseRun.next(teach));
        menu(info).findViewById(R.id.btn_bbs_more_collection).performClick();
        assertTrue(AppRun.until(() -> "收藏成功".equals(CourseRun.toast())));
        Activity again = CourseRun.open(teach.getIntent());
        List<String> rows = collected(again);
        AppRun.show(again, "workspace-collected");
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("情绪日记怎么写？"));
    }

    /** The workspace forum's 收藏 tab, tapped: the texts of each row it lists, once its reply is in. */
    static List<String> collected(Activity teach) {
        com.ralnoto.wisdomtree.study.StudyRun.view(teach, R.id.rb5).performClick();
        android.widget.ListView coll = (android.widget.ListView) teach.findViewById(R.id.mlv_mycollforum);
        assertTrue(AppRun.until(() -> "已全部加载".equals(((android.widget.TextView) CourseRun.field(coll, "footText")).getText().toString())));
        CourseRun.layout(coll.getRootView());
        List<String> rows = new java.util.ArrayList<>();
        for (int i = coll.getHeaderViewsCount(); i < coll.getCount() - coll.getFooterViewsCount(); i++)
            rows.add(String.join(" ", CourseRun.texts(coll.getChildAt(i - coll.getFirstVisiblePosition()))));
        return rows;
    }

    /**
     * From the start: the teacher (王老师) reaches a student's post on the board of the recruit he teaches from
     * the workspace's forum tab; his menu pins it, marks it essence and grades it, and the board read again keeps each.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_teacherPinsMarksAndGradesABoardPostFromTheWorkspace() throws Exception {
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        Activity teach = com.ralnoto.wisdomtree.login.AccountJobsTest.teacherWorkspace();
        android.widget.ListView lv = (android.widget.ListView) teach.findViewById(R.id.mlv_allforum);
        assertTrue(AppRun.until(() -> topicRow(lv, "情绪日记怎么写？") >= 0 && topicRow(lv, "心得体会交到哪里？") >= 0));
        assertTrue(topicRow(lv, "心得体会交到哪里？") < topicRow(lv, "情绪日记怎么写？"));     // the newer post first
        CourseRun.clickRow(lv, topicRow(lv, "情绪日记怎么写？"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(CourseRun.next(teach));
        AppRun.show(info, "board-post-teacher");
        assertEquals("置顶", ((android.widget.TextView) menu(info).findViewById(R.id.btn_bbs_more_jack_tv)).getText().toString());
        menu(info).findViewById(R.id.btn_bbs_more_jack).performClick();
        assertTrue(AppRun.until(() -> "置顶成功！".equals(CourseRun.toast())));
        menu(info).findViewById(R.id.btn_bbs_more_essence).performClick();
        assertTrue(AppRun.until(() -> "设为精华成功！".equals(CourseRun.toast())));
        menu(info).findViewById(R.id.btn_bbs_more_score).performClick();
        assertTrue(AppRun.until(() -> editText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null));
        editText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("4");
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> "打分成功".equals(CourseRun.toast())));
        assertEquals("605", last("/onlineSchool/app/grade").get("bbsDto.id"));

        // the workspace opened again: the post is pinned and essence (an icon each before its title), listed first, with
        // its score, and its menu offers to take both back
        Activity again = CourseRun.open(teach.getIntent());
        android.widget.ListView rows = (android.widget.ListView) again.findViewById(R.id.mlv_allforum);
        assertTrue(AppRun.until(() -> CourseRun.texts(rows).stream().anyMatch(t -> t.endsWith("情绪日记怎么写？"))
                && topicRow(rows, "心得体会交到哪里？") >= 0));
        AppRun.show(again, "board-post-kept");
        assertTrue(topicRow(rows, "情绪日记怎么写？") < topicRow(rows, "心得体会交到哪里？"));
        Intent read = pinnedAndEssence(again, "情绪日记怎么写？");
        assertEquals(4, ((NEWBBSTopic) read.getSerializableExtra("NEWBBSTopic")).score);
        NEWBBSInfoActivity reopened = (NEWBBSInfoActivity) CourseRun.open(read);
        android.view.View menu = menu(reopened);
        assertEquals("取消置顶", ((android.widget.TextView) menu.findViewById(R.id.btn_bbs_more_jack_tv)).getText().toString());
        assertEquals("取消加精", ((android.widget.TextView) menu.findViewById(R.id.btn_bbs_more_essence_tv)).getText().toString());
    }

    /** A topic row of a board list (mlv_allforum) that shows the pin and essence icons before its title, tapped: what it opens. */
    static Intent pinnedAndEssence(Activity list, String title) {
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.mlv_allforum);
        int at = topicRow(rows, title);
        android.widget.TextView shown = (android.widget.TextView) rows.getChildAt(at - rows.getFirstVisiblePosition()).findViewById(R.id.title_bbs);
        assertEquals(2, ((android.text.Spanned) shown.getText()).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
        CourseRun.clickRow(rows, at);
        return CourseRun.next(list);
    }

    /** The teacher's menu of a topic screen, opened from its top bar. */
    static android.view.View menu(NEWBBSInfoActivity info) {
        info.findViewById(R.id.rightBtn1).performClick();
        return ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView();
    }

    /** A voice reply: hold the button, speak, release; the recording is uploaded and the reply carries it. */
    @Test
    public void job8_voiceReply() throws Exception {
        java.io.File heard = java.io.File.createTempFile("voice", ".mp3");
        java.nio.file.Files.write(heard.toPath(), new byte[] {'I', 'D', '3', 0, 1, 2, 3});
        System.setProperty("stubs.microphone.file", heard.getPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        NEWBBSInfoActivity info = CourseRun.start(NEWBBSInfoActivity.class, open(9001));
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("非惯性系要加惯性力")));     // its replies read
        int mine = java.util.Collections.frequency(CourseRun.texts(info), "林晓");
        info.findViewById(R.id.rl).performClick();
        info.findViewById(R.id.mediaOrText).performClick();
        android.view.View hold = info.findViewById(R.id.recordAdioBt);
        assertTrue(hold.isShown());
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("松开，发送", ((android.widget.TextView) hold).getText().toString());
        Thread.sleep(1200);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1200, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(AppRun.until(() -> last("/onlineSchool/app/saveBBSReply").get("jsonData").contains("\"suffix\":\"mp3\"")
                && java.util.Collections.frequency(CourseRun.texts(info), "林晓") == mine + 1));
        System.clearProperty("stubs.microphone.file");
        Map<String, String> sent = last("/onlineSchool/app/saveBBSReply");
        assertEquals("9001", sent.get("bbsDto.postId"));
        assertTrue(sent.get("jsonData"), sent.get("jsonData").contains("\"suffix\":\"mp3\"") && sent.get("jsonData").contains("/upload/"));
        assertEquals("3", last("/onlineSchool/app/addOnlineData").get("dataType"));
        // the list reloads with my voice reply in it
        assertEquals(mine + 1, java.util.Collections.frequency(CourseRun.texts(info), "林晓"));
    }

    /** The list position of the row whose title ends with the text (a pinned or essence topic's title starts with icons). */
    static int topicRow(android.widget.AbsListView lv, String title) {
        CourseRun.layout(lv.getRootView());
        for (int i = 0; i < lv.getChildCount(); i++)
            for (String t : CourseRun.texts(lv.getChildAt(i)))
                if (t.endsWith(title))
                    return lv.getFirstVisiblePosition() + i;
        throw new AssertionError("no topic " + title);
    }

    /** From the start: the study tab's course forum; a praise of a post counts for me once, and the next read shows it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job8_praiseAPostFromTheStart() throws Exception {
        Activity forum = courseForum(CourseRun.fromStart());
        android.widget.AbsListView lv = (android.widget.AbsListView) forum.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> topicRow((android.widget.AbsListView) forum.findViewById(R.id.list_view), "第三章的习题怎么做？") >= 0));
        android.view.View post = lv.getChildAt(topicRow(lv, "第三章的习题怎么做？") - lv.getFirstVisiblePosition());
        String before = ((android.widget.TextView) post.findViewById(R.id.zan)).getText().toString();
        post.findViewById(R.id.zan_layout).performClick();
        assertTrue(AppRun.until(() -> "点赞成功".equals(CourseRun.toast())));
        assertEquals("点赞成功", CourseRun.toast());
        Activity again = CourseRun.open(forum.getIntent());
        assertTrue(AppRun.until(() -> topicRow((android.widget.AbsListView) again.findViewById(R.id.list_view), "第三章的习题怎么做？") >= 0));
        AppRun.show(again, "course-forum-praised");
        lv = (android.widget.AbsListView) again.findViewById(R.id.list_view);
        post = lv.getChildAt(topicRow(lv, "第三章的习题怎么做？") - lv.getFirstVisiblePosition());
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(((android.widget.TextView) post.findViewById(R.id.zan)).getText().toString()));
    }

    /** From the start: the course board's 写帖, opened and closed without typing by 收起, ← and back, leaves the board open; ← then leaves it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job9_writeClosedWithoutTyping() throws Exception {
        Activity forum = courseForum(CourseRun.fromStart());
        android.view.View write = forum.findViewById(R.id.writeTZ), back = forum.findViewById(R.id.new_forum_top).findViewById(R.id.leftBtn);
        forum.findViewById(R.id.sendTZ).performClick();
        forum.findViewById(R.id.bt_shouqi).performClick();
        assertTrue(!write.isShown() && forum.findViewById(R.id.sendTZ).isShown());
        forum.findViewById(R.id.sendTZ).performClick();
        back.performClick();
        assertTrue(!write.isShown() && !forum.isFinishing());
        forum.findViewById(R.id.sendTZ).performClick();
        forum.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(!write.isShown() && !forum.isFinishing());
        AppRun.show(forum, "course-forum-write-closed");
        back.performClick();
        assertTrue(forum.isFinishing());
    }

    /** From the start: 王芳, banned in her course (3201) for seven days two days ago, taps 写帖: told the days left, no editor. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job9_writeRefusedWhileBanned() throws Exception {
        Activity forum = courseForum(com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000021"));
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.newforum.NewForumCourseActivity.banTalking > 0));
        forum.findViewById(R.id.sendTZ).performClick();
        android.view.View shown = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(CourseRun.find(shown, "你已经被老师禁言了,还有5天才能发言,忍忍吧") != null);
        assertTrue(!forum.findViewById(R.id.writeTZ).isShown());
        AppRun.show(forum, "course-forum-banned");
        com.ralnoto.wisdomtree.newforum.NewForumCourseActivity.banTalking = 0;   // her session ends: the next user's forum reads its own ban
    }

    /** The course forum's list filtered by the top bar's choice (本班 myclass_topic, 本校 myschool_topic), once its loading closed. */
    static android.widget.AbsListView filtered(Activity forum, int choice) {
        forum.findViewById(R.id.new_forum_top).findViewById(R.id.rightBtn).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        assertTrue(AppRun.until(() -> !((android.app.Dialog) CourseRun.field(forum, "mDialog")).isShowing()));
        return (android.widget.AbsListView) forum.findViewById(R.id.list_view);
    }

    /** From the main screen, the study tab's first course card, its forum (newforum.NewForumCourseActivity). */
    static Activity courseForum(com.ralnoto.wisdomtree.login.MainGroupActivity main) throws Exception {
        main.bottom.parent.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.study.StudyRun.view(main, R.id.forumLayout) != null));
        com.ralnoto.wisdomtree.study.StudyRun.view(main, R.id.forumLayout).performClick();
        Activity forum = AppRun.follow(main, 2000);
        assertEquals(com.ralnoto.wisdomtree.newforum.NewForumCourseActivity.class, forum.getClass());
        return forum;
    }

    static EditText editText(android.view.View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /** The course forum list, the "论坛" tab of a course's study pages as course management opens them. */
    @Test
    public void job9_courseForumList() throws Exception {
        com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment study = CourseRun.start(
                com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment.class, new Intent()
                        .putExtra("courseId", "2001").putExtra("courseName", "大学物理").putExtra("recruitId", "3001"));
        study.setChecked(1);
        assertTrue(AppRun.until(() -> ((android.widget.ListView) study.findViewById(R.id.mlv_allforum)).getCount() > 0));
        // the list laid out tall enough for all its rows
        android.widget.ListView lv = (android.widget.ListView) study.findViewById(R.id.mlv_allforum);
        assertTrue(AppRun.until(() -> topicRow(lv, "牛顿第二定律的适用条件") >= 0 && topicRow(lv, "惯性系之外还能用吗？") >= 0));
        CourseRun.layout(study.getWindow().getDecorView());
        CourseRun.layout(lv);
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("话题广场") && texts.stream().anyMatch(t -> t.endsWith("牛顿第二定律的适用条件")) && texts.contains("惯性系之外还能用吗？"));
        assertEquals("3001", last("/onlineSchool/app/findBBSList2").get("bbsDto.bbsShare.recruit.id"));
        int row = topicRow(lv, "牛顿第二定律的适用条件");
        // the topic's two pictures: its first, tapped once the list has laid its rows out again, opens the first of the two
        ((android.view.ViewGroup) lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(R.id.pictureView)).getChildAt(0).findViewById(R.id.image).performClick();
        Intent browse = CourseRun.next(study);
        assertEquals(2, browse.getStringArrayExtra("urls").length);
        assertEquals(0, browse.getIntExtra("index", -1));
        int views = views(lv, "牛顿第二定律的适用条件");
        CourseRun.clickRow(lv, row);
        Intent it = CourseRun.next(study);
        assertEquals(NEWBBSInfoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("9001", it.getStringExtra("bbsId"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(it);
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("非惯性系要加惯性力")));
        assertTrue(CourseRun.texts(info).toString(), CourseRun.texts(info).contains("帖子正文") && CourseRun.texts(info).contains("非惯性系要加惯性力"));
        // the view is kept: the list, read again, counts it
        assertTrue(AppRun.until(() -> shadowOf(info).getResultCode() == 109));
        com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment again = CourseRun.start(
                com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment.class, study.getIntent());
        again.setChecked(1);
        assertTrue(AppRun.until(() -> views((android.widget.ListView) again.findViewById(R.id.mlv_allforum), "牛顿第二定律的适用条件") == views + 1));
        AppRun.show(again, "course-forum-views");
        // its top bar: a new topic, and the boards
        study.findViewById(R.id.top).findViewById(R.id.rightBtn1).performClick();
        assertEquals(NewBBSTopicActivity.class.getName(), CourseRun.next(study).getComponent().getClassName());
        study.findViewById(R.id.top).findViewById(R.id.rightBtn2).performClick();
        Intent boards = CourseRun.next(study);
        assertEquals(NewBBSTalkPlateActivity.class.getName(), boards.getComponent().getClassName());
        assertEquals("3001", boards.getStringExtra("recruitId"));
    }

    /** The view count a row of the course forum list (ForumAdapter) shows for a topic. */
    static int views(android.widget.AbsListView lv, String title) {
        android.view.View row = lv.getChildAt(topicRow(lv, title) - lv.getFirstVisiblePosition());
        return Integer.parseInt(((android.widget.TextView) row.findViewById(R.id.browse_count)).getText().toString());
    }

    /**
     * A teacher comes to a topic from the teacher pages as the course's recruit list opens them
     * (its classes and isTeacher): the topic's menu is there.
     */
    @Test
    public void job8_teacherReachesTheMenuFromTheTeacherPages() throws Exception {
        com.ralnoto.wisdomtree.entity.MyCourse.MyClass mine = new com.ralnoto.wisdomtree.entity.MyCourse.MyClass();
        mine.classId = "801";
        mine.className = "物理1班";
        java.util.ArrayList<com.ralnoto.wisdomtree.entity.MyCourse.MyClass> classes = new java.util.ArrayList<>();
        classes.add(mine);
        Activity teach = CourseRun.start(com.ralnoto.wisdomtree.teacher.TeacherGroupFragment.class, new Intent()
                .putExtra("courseId", "2001").putExtra("courseName", "大学物理").putExtra("classes", classes)
                .putExtra("isTeacher", true).putExtra("recruitId", "3001"));
        android.widget.ListView lv = (android.widget.ListView) teach.findViewById(R.id.mlv_allforum);
        CourseRun.layout(teach.getWindow().getDecorView());
        CourseRun.layout(lv);
        assertTrue(AppRun.until(() -> topicRow(lv, "牛顿第二定律的适用条件") >= 0));
        int row = topicRow(lv, "牛顿第二定律的适用条件");
        CourseRun.clickRow(lv, row);
        Intent it = CourseRun.next(teach);
        assertEquals("2", it.getStringExtra("isTeacher"));
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(it);
        info.findViewById(R.id.rightBtn1).performClick();
        android.view.View menu = ((android.widget.PopupWindow) CourseRun.field(info, "popup")).getContentView();
        assertTrue(menu.findViewById(R.id.btn_bbs_more_jack).isShown() && menu.findViewById(R.id.btn_bbs_more_score).isShown());
    }

    /** Post a topic to a board (title and content required); it reads back by id. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job9_postATopic() throws Exception {
        // as the course forum list opens it (no board chosen yet)
        Intent it = new Intent().putExtra("isTeacher", "1").putExtra("stuClassId", "801").putExtra("courseId", "2001")
                .putExtra("recruitId", "3001").putExtra("bbsClassIds", "801").putExtra("from", "new");
        NewBBSTopicActivity post = CourseRun.start(NewBBSTopicActivity.class, it);
        AppRun.show(post, "new-topic");
        post.findViewById(R.id.mediaOrImg).performClick();     // from pictures to voice
        assertTrue(post.findViewById(R.id.recordAdioBtn).isShown() && !post.findViewById(R.id.cameraBtn).isShown());
        ((EditText) post.findViewById(R.id.title_topic)).setText("动量守恒的条件");
        post.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请填写完整！", CourseRun.toast());
        ((EditText) post.findViewById(R.id.content_topic)).setText("系统所受合外力为零时动量守恒吗？");
        post.findViewById(R.id.rightBtn1).performClick();
        AppRun.pump(500);
        // a board must be picked first: the boards open for picking
        assertEquals("请先选择板块！", CourseRun.toast());
        Intent pick = CourseRun.next(post);
        NewBBSTalkPlateActivity boards = (NewBBSTalkPlateActivity) CourseRun.open(pick);
        android.widget.ListView lv = (android.widget.ListView) boards.findViewById(R.id.lv_talk_plate);
        assertTrue(AppRun.until(() -> CourseRun.row(lv, "力学讨论(1)") >= 0));
        CourseRun.clickRow(lv, CourseRun.row(lv, "力学讨论(1)"));
        assertEquals(300, shadowOf(boards).getResultCode());
        shadowOf(post).receiveResult(pick, 300, shadowOf(boards).getResultIntent());
        assertTrue(CourseRun.texts(post).toString(), CourseRun.texts(post).contains("力学讨论"));
        post.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "创建成功！".equals(CourseRun.toast()) && shadowOf(post).getResultCode() == 600));
        assertEquals("创建成功！", CourseRun.toast());
        assertEquals(600, shadowOf(post).getResultCode());
        NEWBBSTopic topic = (NEWBBSTopic) shadowOf(post).getResultIntent().getSerializableExtra("Topic");
        assertEquals("61", last("/onlineSchool/app/saveOrUpdateBBS2").get("bbsDto.bbsShare.bbsGroup.id"));
        // read back: the topic opened by its id, as a message opens it
        NEWBBSInfoActivity info = CourseRun.start(NEWBBSInfoActivity.class, new Intent().putExtra("message", "message")
                .putExtra("bbsId", topic.id + "").putExtra("courseId", "2001").putExtra("recruitId", "3001"));
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("动量守恒的条件")));
        assertTrue(CourseRun.texts(info).toString(), CourseRun.texts(info).contains("动量守恒的条件"));
    }

    /** From the start: 王老师's 写帖 in his course (3201) offers that course's boards; his topic reaches his class, 陈雨's 本班,
     *  and his board's count in 写帖's picker. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job9_teacherPostsOnHisCoursesBoard() throws Exception {
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        Activity teach = com.ralnoto.wisdomtree.login.AccountJobsTest.teacherWorkspace();
        teach.findViewById(R.id.top).findViewById(R.id.rightBtn1).performClick();
        NewBBSTopicActivity post = (NewBBSTopicActivity) CourseRun.open(CourseRun.next(teach));
        ((EditText) post.findViewById(R.id.title_topic)).setText("心得体会的字数要求");
        ((EditText) post.findViewById(R.id.content_topic)).setText("不少于八百字");
        post.findViewById(R.id.rightBtn1).performClick();
        AppRun.pump(500);
        Intent pick = CourseRun.next(post);
        NewBBSTalkPlateActivity boards = (NewBBSTalkPlateActivity) CourseRun.open(pick);
        android.widget.ListView lv = (android.widget.ListView) boards.findViewById(R.id.lv_talk_plate);
        assertTrue(AppRun.until(() -> CourseRun.row(lv, "课程讨论(2)") >= 0));
        AppRun.show(boards, "boards-of-his-course");
        assertTrue(CourseRun.texts(boards).toString(), CourseRun.texts(boards).stream().noneMatch(t -> t.startsWith("力学讨论")));
        CourseRun.clickRow(lv, CourseRun.row(lv, "课程讨论(2)"));
        shadowOf(post).receiveResult(pick, 300, shadowOf(boards).getResultIntent());
        post.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "创建成功！".equals(CourseRun.toast())));
        // 写帖 again: the board's count takes in the new topic
        teach.findViewById(R.id.top).findViewById(R.id.rightBtn1).performClick();
        NewBBSTopicActivity again = (NewBBSTopicActivity) CourseRun.open(CourseRun.next(teach));
        again.findViewById(R.id.select_plate).performClick();
        NewBBSTalkPlateActivity counted = (NewBBSTalkPlateActivity) CourseRun.open(CourseRun.next(again));
        android.widget.ListView board = (android.widget.ListView) counted.findViewById(R.id.lv_talk_plate);
        assertTrue(CourseRun.texts(counted).toString(), AppRun.until(() -> CourseRun.row(board, "课程讨论(3)") >= 0));
        AppRun.show(counted, "boards-count-the-new-topic");
        AppRun.launch(3000);     // the app opened again
        Activity forum = courseForum(com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003"));
        android.widget.AbsListView list = filtered(forum, R.id.myclass_topic);
        assertTrue(AppRun.until(() -> topicRow(list, "心得体会的字数要求") >= 0));
    }

    /** From the start: 王老师 posts to his course's 在线客服 (写帖 → 版块 → 在线客服 → 发布): 写帖's picker, opened
     *  again, counts the topic there, and once he deletes it counts it no more. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job9_theOnlineServiceBoardCountsItsTopics() throws Exception {
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        Activity teach = com.ralnoto.wisdomtree.login.AccountJobsTest.teacherWorkspace();
        NewBBSTopicActivity post = write(teach);
        ((EditText) post.findViewById(R.id.title_topic)).setText("结课证书在哪里领取");
        ((EditText) post.findViewById(R.id.content_topic)).setText("考试通过以后去哪里下载？");
        window(post);
        AppRun.show(post, "online-service-new-topic");
        Intent pick = plates(post);
        NewBBSTalkPlateActivity boards = (NewBBSTalkPlateActivity) CourseRun.open(pick);
        assertTrue(AppRun.until(() -> answered(boards)));
        AppRun.show(boards, "online-service-before");
        tapRow(boards, (android.widget.ListView) boards.findViewById(R.id.lv_talk_plate), "在线客服(0)");
        assertEquals(300, shadowOf(boards).getResultCode());
        shadowOf(post).receiveResult(pick, 300, shadowOf(boards).getResultIntent());
        window(post);
        AppRun.show(post, "online-service-picked");
        tap(post, post.findViewById(R.id.rightBtn1));
        assertTrue(AppRun.until(() -> "创建成功！".equals(CourseRun.toast())));
        assertEquals("65", last("/onlineSchool/app/saveOrUpdateBBS2").get("bbsDto.bbsShare.bbsGroup.id"));
        // 写帖's picker, opened again, counts it
        Activity counted = CourseRun.open(plates(write(teach)));
        assertTrue(CourseRun.texts(counted).toString(), AppRun.until(() -> CourseRun.texts(counted).contains("在线客服(1)")));
        window(counted);
        AppRun.show(counted, "online-service-counted");
        // he deletes it from his workspace's forum; 写帖's picker counts it no more
        Activity again = CourseRun.open(teach.getIntent());
        android.widget.ListView rows = (android.widget.ListView) again.findViewById(R.id.mlv_allforum);
        NEWBBSInfoActivity info = (NEWBBSInfoActivity) CourseRun.open(tapRow(again, rows, "结课证书在哪里领取"));
        assertTrue(AppRun.until(() -> CourseRun.texts(info).contains("删除")));
        tap(info, info.findViewById(R.id.rightText));
        assertTrue(AppRun.until(() -> CourseRun.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null));
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> info.isFinishing()));
        Activity lowered = CourseRun.open(plates(write(teach)));
        assertTrue(AppRun.until(() -> answered(lowered)));
        assertTrue(CourseRun.texts(lowered).toString(), CourseRun.texts(lowered).contains("在线客服(0)"));
    }

    /** Whether the picker shows the boards' reply: its class board, which no row shows before it (the fixed rows do). */
    static boolean answered(Activity boards) {
        return CourseRun.texts(boards).stream().anyMatch(t -> t.startsWith("课程讨论("));
    }

    /** 写帖 from the workspace's top bar: the new topic screen. */
    static NewBBSTopicActivity write(Activity teach) {
        tap(teach, teach.findViewById(R.id.top).findViewById(R.id.rightBtn1));
        return (NewBBSTopicActivity) CourseRun.open(CourseRun.next(teach));
    }

    /** 版块 of a new topic: what it starts (the board picker). */
    static Intent plates(NewBBSTopicActivity post) {
        tap(post, post.findViewById(R.id.select_plate));
        return CourseRun.next(post);
    }

    /** A user's tap: the control lies within the window (phone size) with a size, then takes the click. */
    static void tap(Activity a, android.view.View v) {
        assertTrue(v + " off screen", seen(a, v));
        v.performClick();
    }

    /** A user's tap on the list row that shows the text, once it lies within the window: what the tap started. */
    static Intent tapRow(Activity a, android.widget.ListView lv, String text) {
        assertTrue(CourseRun.texts(a).toString(), AppRun.until(() -> CourseRun.texts(lv).contains(text)));
        window(a);
        for (int i = 0; i < lv.getChildCount(); i++)
            if (CourseRun.find(lv.getChildAt(i), text) != null) {
                assertTrue(text + " off screen", seen(a, lv.getChildAt(i)));
                lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, lv.getItemIdAtPosition(lv.getFirstVisiblePosition() + i));
                return CourseRun.next(a);
            }
        throw new AssertionError("no row " + text + " in the window");
    }

    /** Whether the view shows, the screen laid out in the phone's window, within it and with a width and height. */
    static boolean seen(Activity a, android.view.View v) {
        window(a);
        return AppRun.onScreen(v);
    }

    /** Lays the screen out in the phone's window, as the next frame does: its size. */
    static android.util.DisplayMetrics window(Activity a) {
        android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
        android.view.View decor = a.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(m.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(m.heightPixels, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, m.widthPixels, m.heightPixels);
        return m;
    }

    /** The boards of the class; create one (name and description required); the list shows it. */
    @Test
    public void job9_boardsListAndCreate() throws Exception {
        Intent it = new Intent().putExtra("from", "main").putExtra("recruitId", "3001").putExtra("courseId", "2001")
                .putExtra("isTeacher", "1").putExtra("assType", "4").putExtra("bbsClassIds", "801");
        NewBBSTalkPlateActivity boards = CourseRun.start(NewBBSTalkPlateActivity.class, it);
        assertTrue(AppRun.until(() -> CourseRun.texts(boards).stream().anyMatch(t -> t.startsWith("力学讨论("))));   // the reply shown
        // 力学讨论 with its count: its seed topic and those this class's tests posted to it
        String mech = CourseRun.texts(boards).stream().filter(t -> t.startsWith("力学讨论(")).findFirst().orElse("no 力学讨论");
        assertTrue(CourseRun.texts(boards).toString(), CourseRun.texts(boards).contains(mech) && CourseRun.texts(boards).contains("章节讨论(0)"));
        boards.findViewById(R.id.rightBtn1).performClick();
        Intent create = CourseRun.next(boards);
        NEWBBSCreateTalkPlateActivity make = (NEWBBSCreateTalkPlateActivity) CourseRun.open(create);
        make.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请填写完整！", CourseRun.toast());
        ((EditText) make.findViewById(R.id.title_topic)).setText("光学讨论");
        ((EditText) make.findViewById(R.id.content_topic)).setText("几何光学与波动光学");
        make.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "创建成功！".equals(CourseRun.toast()) && "801".equals(last("/onlineSchool/app/saveOrUpdateBBSGroup").get("bbsGroupDto.classes.id"))));
        assertEquals("创建成功！", CourseRun.toast());
        assertEquals("801", last("/onlineSchool/app/saveOrUpdateBBSGroup").get("bbsGroupDto.classes.id"));
        shadowOf(boards).receiveResult(create, 500, shadowOf(make).getResultIntent());
        assertTrue(AppRun.until(() -> CourseRun.texts(boards).contains("光学讨论(0)")));
        assertTrue(CourseRun.texts(boards).toString(), CourseRun.texts(boards).contains("光学讨论(0)"));
        // a board's topics
        android.widget.ListView lv = (android.widget.ListView) boards.findViewById(R.id.lv_talk_plate);
        CourseRun.clickRow(lv, CourseRun.row(lv, mech));
        Intent topicsIntent = CourseRun.next(boards);
        assertEquals("61", topicsIntent.getStringExtra("bbsGroupId"));
        TopicSelectActivity topics = (TopicSelectActivity) CourseRun.open(topicsIntent);
        assertTrue(AppRun.until(() -> CourseRun.texts(topics).toString().contains("牛顿第二定律的适用条件")));
        assertTrue(CourseRun.texts(topics).toString(), CourseRun.texts(topics).toString().contains("牛顿第二定律的适用条件"));
        // the chapter boards
        CourseRun.clickRow(lv, CourseRun.row(lv, "章节讨论(0)"));
        Intent chaptersIntent = CourseRun.next(boards);
        Activity chapters = CourseRun.open(chaptersIntent);
        assertEquals(NewBBSChapterGroupActivity.class, chapters.getClass());
        assertTrue(AppRun.until(() -> CourseRun.texts(chapters).containsAll(java.util.Arrays.asList("第一章(2)", "第二章(0)"))));
        assertTrue(CourseRun.texts(chapters).toString(), CourseRun.texts(chapters).containsAll(java.util.Arrays.asList("第一章(2)", "第二章(0)")));
        // delete my new board (a long press); a fixed group cannot be deleted
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        assertEquals("此板块不能删除！", CourseRun.toast());
        CourseRun.layout(boards.getWindow().getDecorView());
        int mine = CourseRun.row(lv, "光学讨论(0)");
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(mine - lv.getFirstVisiblePosition()), mine, mine);
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> "删除成功".equals(CourseRun.toast()) && !CourseRun.texts(boards).contains("光学讨论(0)")));
        assertEquals("删除成功", CourseRun.toast());
        assertTrue(CourseRun.texts(boards).toString(), !CourseRun.texts(boards).contains("光学讨论(0)"));
        NewBBSTalkPlateActivity read = CourseRun.start(NewBBSTalkPlateActivity.class, it);
        assertTrue(AppRun.until(() -> CourseRun.texts(read).contains(mech)));     // its boards read
        assertTrue(!CourseRun.texts(read).contains("光学讨论(0)"));
    }

    /** The class filter tree: my classes first, then the other schools' classes; the ticked ones go back. */
    @Test
    public void job9_classFilterTree() throws Exception {
        com.ralnoto.wisdomtree.entity.MyCourse.MyClass mine = new com.ralnoto.wisdomtree.entity.MyCourse.MyClass();
        mine.classId = "801";
        mine.className = "物理1班";
        java.util.ArrayList<com.ralnoto.wisdomtree.entity.MyCourse.MyClass> list = new java.util.ArrayList<>();
        list.add(mine);
        NEWBBSSelectActivity select = CourseRun.start(NEWBBSSelectActivity.class,
                new Intent().putExtra("recruitId", "3001").putExtra("list", list));
        assertTrue(AppRun.until(() -> CourseRun.texts(select).containsAll(java.util.Arrays.asList("我的班级", "物理1班", "东山大学", "物理3班", "西湖学院", "应用物理1班"))));
        List<String> texts = CourseRun.texts(select);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("我的班级", "物理1班", "东山大学", "物理3班", "西湖学院", "应用物理1班")));
        assertEquals(1, java.util.Collections.frequency(texts, "物理1班"));
        android.widget.ListView lv = (android.widget.ListView) select.findViewById(R.id.listView_select);
        int row = CourseRun.row(lv, "应用物理1班");
        lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(R.id.select_check).performClick();
        select.findViewById(R.id.top_select).findViewById(R.id.rightBtn1).performClick();
        assertEquals("901", shadowOf(select).getResultIntent().getStringExtra("bbsClassIds"));
    }
}
