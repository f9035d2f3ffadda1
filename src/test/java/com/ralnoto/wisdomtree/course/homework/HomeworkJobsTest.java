package com.ralnoto.wisdomtree.course.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.homework.activity.ExamActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkMakeActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkVideoplayActivity;
import com.ralnoto.wisdomtree.course.homework.activity.TransactionHandlerActivity;
import com.ralnoto.wisdomtree.study.PartC;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Keys;
import server.StubServer;

/** Homework and exams of a course, reached from a course card of the study tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void login() {
        PartC.login();
    }

    /** What the course card sends (StudyFragment, R.id.examLayout). */
    private static Activity examList(String recruitId) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExamActivity.class);
        intent.putExtra("recruitId", recruitId);
        intent.putExtra("courseId", "801");
        intent.putExtra("courseState", 2);
        intent.putExtra("courseType", 1);
        Activity exams = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        AppRun.pump(2000);
        return exams;
    }

    @Test
    public void cardListsPendingAndSubmittedWork() throws Exception {
        Activity main = AppRun.launch(8000);
        PartC.view(main, R.id.examLayout).performClick();
        Activity exams = AppRun.follow(main, 2000);
        assertEquals(ExamActivity.class, exams.getClass());
        List<String> texts = AppRun.texts(exams);
        AppRun.show(exams, "exam-list");
        assertTrue(texts.contains("第一章 单元作业"));
        assertTrue(texts.contains("期末考试"));
        assertTrue(!texts.contains("第二章 心得体会"));
        Map<String, String> asked = PartC.last(server, "/appstudent/appserver/exam/findAllExamInfo");
        assertEquals("2001", asked.get("recruitId"));

        exams.findViewById(R.id.submitedBtn).performClick();
        AppRun.pump(2000);
        texts = AppRun.texts(exams);
        assertTrue(texts.contains("第二章 心得体会"));
        assertTrue(texts.contains("申请重做"));
    }

    @Test
    public void doSaveSubmitAndReviewHomework() throws Exception {
        Activity exams = examList("2011");
        ListView pending = (ListView) exams.findViewById(R.id.unsubmitListView);
        pending.performItemClick(null, 1, 1);
        AppRun.pump(300);
        assertTrue(PartC.dialogTexts().contains("温馨提示"));
        AppRun.pump(6000);
        PartC.dialogView(R.id.positiveButton).performClick();
        Activity make = AppRun.follow(exams, 2000);
        assertEquals(HomeworkMakeActivity.class, make.getClass());
        AppRun.show(make, "homework-make");
        assertTrue(AppRun.texts(make).contains("规律运动"));

        // choose an option, go on to question 2: the choice is saved, signed
        for (View option : PartC.views(make.getWindow().getDecorView(), R.id.optionLayout))
            if (AppRun.texts(make).contains("规律运动") && ((android.widget.TextView) option.findViewById(R.id.optionContent)).getText().toString().equals("规律运动"))
                option.performClick();
        PartC.views(make.getWindow().getDecorView(), R.id.nubmer).get(1).performClick();
        AppRun.pump(1500);
        Map<String, String> saved = PartC.last(server, "/appstudent/student/exam/saveExamAnswer");
        assertTrue(saved.get("jsonStr").contains("\"answerIds\":[\"91013\"]"));
        assertEquals(saved.get("jsonStr"), Keys.open(saved.get("secretStr")));
        assertTrue(PartC.shows(AppRun.texts(make), "听完录音，写下你的感受。"));

        // a text answer, then hand in
        ((EditText) PartC.view(make, R.id.queInput)).setText("先听再写，心情平静。");
        make.findViewById(R.id.commitExam).performClick();
        AppRun.pump(7000);
        PartC.dialogView(R.id.sure).performClick();
        AppRun.pump(2000);
        Map<String, String> submitted = PartC.last(server, "/appstudent/student/exam/submitExamInfo");
        assertTrue(submitted.get("jsonStr").contains("\"stuExamId\":\"50011\""));
        assertEquals(submitted.get("jsonStr"), Keys.open(submitted.get("secretStr")));
        assertTrue(PartC.last(server, "/appstudent/student/exam/saveExamAnswer").get("jsonStr").contains("先听再写"));

        // back on the list the homework is handed in
        assertTrue(make.isFinishing());
        shadowOf(exams).receiveResult(new Intent(exams, HomeworkMakeActivity.class), 4, null);
        exams.findViewById(R.id.submitedBtn).performClick();
        AppRun.pump(2000);
        assertTrue(AppRun.texts(exams).contains("第一章 单元作业"));

        // review it: the saved answers come back, and a redo is offered
        ((ListView) exams.findViewById(R.id.submitedListView)).performItemClick(null, 1, 1);
        Activity review = AppRun.follow(exams, 2000);
        assertEquals(HomeworkMakeActivity.class, review.getClass());
        assertTrue(review.getIntent().getBooleanExtra("isShow", false));
        AppRun.show(review, "homework-review");
        assertEquals("申请重做", ((android.widget.TextView) review.findViewById(R.id.commitExam)).getText().toString());
        assertTrue(PartC.shows(AppRun.texts(review), "规律运动"));
    }

    @Test
    public void applyForRedo() throws Exception {
        Activity exams = examList("2012");
        exams.findViewById(R.id.submitedBtn).performClick();
        AppRun.pump(2000);
        PartC.views(exams.getWindow().getDecorView(), R.id.btn).get(0).performClick();
        Activity apply = AppRun.follow(exams, 500);
        assertEquals(TransactionHandlerActivity.class, apply.getClass());

        int asked = server.posted("/appstudent/student/exam/appleyRedo").size();
        apply.findViewById(R.id.rightText).performClick();
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        AppRun.pump(500);
        assertEquals(asked, server.posted("/appstudent/student/exam/appleyRedo").size());

        ((EditText) apply.findViewById(R.id.resonEditText)).setText("第二题理解有误，想重新作答");
        apply.findViewById(R.id.rightText).performClick();
        AppRun.pump(1500);
        Map<String, String> sent = PartC.last(server, "/appstudent/student/exam/appleyRedo");
        assertEquals("50012", sent.get("stuExamId"));
        assertEquals("12", sent.get("courseTranType"));
        assertTrue(apply.isFinishing());
        assertEquals(3, shadowOf(apply).getResultCode());

        shadowOf(exams).receiveResult(new Intent(exams, TransactionHandlerActivity.class), 3, null);
        AppRun.pump(2000);
        assertTrue(PartC.dialogTexts().contains("申请待审核"));
        assertTrue(PartC.shows(AppRun.texts(exams), "重做申请中"));
    }

    /** What ExamActivity.gotoNext sends for a pending homework or exam row. */
    private static Intent make(String examId, String stuExamId, String name, boolean isExam) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeworkMakeActivity.class);
        intent.putExtra("isCheckAnswer", 0);
        intent.putExtra("examName", name);
        intent.putExtra("examId", examId);
        intent.putExtra("studentExamId", stuExamId);
        intent.putExtra("recruitId", "2011");
        intent.putExtra("courseId", "801");
        intent.putExtra("isShow", false);
        intent.putExtra("isExam", isExam);
        intent.putExtra("courseState", 2);
        intent.putExtra("isApplyReDo", false);
        intent.putExtra("isShowCorrentAnswer", false);
        intent.putExtra("isObject", 1);
        intent.putExtra("redoCount", 2);
        return intent;
    }

    @Test
    public void playListeningAttachment() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity make = Robolectric.buildActivity(HomeworkMakeActivity.class,
                make("3001", "50011", "第一章 单元作业", false)).setup().get();
        AppRun.pump(2000);
        PartC.views(make.getWindow().getDecorView(), R.id.nubmer).get(1).performClick();
        AppRun.pump(1000);
        PartC.view(make, R.id.addImg).performClick();
        Activity player = AppRun.follow(make, 2000);
        assertEquals(HomeworkVideoplayActivity.class, player.getClass());
        assertEquals("http://image.portal.example/homework/listen.mp3", player.getIntent().getStringExtra("videopath"));
        Map<String, String> asked = PartC.last(server, "/appstudent/student/live/getLineList");
        assertEquals("7701", asked.get("videoId"));
        AppRun.show(player, "homework-play");
        assertTrue(AppRun.texts(player).contains("线路一"));
    }

    @Test
    public void takeTimedExam() throws Exception {
        Activity exams = examList("2013");
        ((ListView) exams.findViewById(R.id.unsubmitListView)).performItemClick(null, 1, 1);
        AppRun.pump(1000);
        assertEquals("100001", PartC.last(server, "/appstudent/student/exam/canIntoExam").get("userId"));
        assertTrue(PartC.shows(PartC.dialogTexts(), "60分钟"));
        AppRun.pump(11000);
        PartC.dialogView(R.id.positiveButton).performClick();
        Activity make = AppRun.follow(exams, 2500);
        assertEquals(HomeworkMakeActivity.class, make.getClass());
        assertTrue(make.getIntent().getBooleanExtra("isExam", false));
        assertEquals("50013", PartC.last(server, "/appstudent/student/exam/examUpdateTime").get("stuExamId"));
        String clock = ((android.widget.TextView) make.findViewById(R.id.examTime)).getText().toString();
        assertTrue(clock, clock.matches("00:(59:\\d\\d|60:00)|01:00:00"));
        assertEquals("交试卷", ((android.widget.TextView) make.findViewById(R.id.commitExam)).getText().toString());

        make.findViewById(R.id.commitExam).performClick();
        assertTrue(PartC.shows(PartC.dialogTexts(), "还有 1 题未做"));
        AppRun.pump(7000);
        PartC.dialogView(R.id.sure).performClick();
        AppRun.pump(1500);
        Map<String, String> submitted = PartC.last(server, "/appstudent/student/exam/submitExamInfo");
        assertEquals("2", submitted.get("type"));
        assertTrue(submitted.get("jsonStr").contains("\"stuExamId\":\"50013\""));
    }

    @Test
    public void listRefreshIsRateLimited() throws Exception {
        Activity exams = examList("2001");
        int asked = server.posted("/appstudent/appserver/exam/findAllExamInfo").size();
        ((com.ralnoto.wisdomtree.widget.MyListView) exams.findViewById(R.id.unsubmitListView)).doRefresh();
        AppRun.pump(500);
        // the wait is 300 s from the first load, shown in whole minutes rounded up
        assertTrue(ShadowToast.getTextOfLatestToast().matches("您刷新过于频繁，请过[56]分钟后再试"));
        assertEquals(asked, server.posted("/appstudent/appserver/exam/findAllExamInfo").size());
    }

    @Test
    public void examNotOpenYetAndRefusalsShowTheirMessage() throws Exception {
        Activity exams = examList("2001");
        int asked = server.posted("/appstudent/student/exam/canIntoExam").size();
        ((ListView) exams.findViewById(R.id.unsubmitListView)).performItemClick(null, 3, 3);
        AppRun.pump(500);
        assertTrue(PartC.shows(PartC.dialogTexts(), "别急，考试将于"));
        assertEquals(asked, server.posted("/appstudent/student/exam/canIntoExam").size());

        examList("2099");
        assertEquals("没有找到该课程", ShadowToast.getTextOfLatestToast());
    }
}
