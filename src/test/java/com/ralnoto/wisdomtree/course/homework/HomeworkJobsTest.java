/*
 * Robolectric tests for the homework and exam screens of a course. One stub server is started for
 * the whole class, and a student is logged in before each test. Each test opens a screen, either
 * by tapping through the app or by building an activity from an intent shaped like the one the app
 * sends. It then lets the main looper run through `AppRun` and checks two things: the texts on
 * screen, and the fields of the requests the server recorded for an endpoint. The server's record
 * is shared across tests and keeps growing, so a test that counts requests takes a count first and
 * compares against it. The helper methods each cover one step: building intents, reading list
 * rows, finding option rows, counting loaded pictures and parsing clocks.
 */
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
import android.widget.GridView;
import android.widget.ListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment;
import com.ralnoto.wisdomtree.course.homework.activity.ExamActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkApplyRedoActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkGradeActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkGradeDetailActivity;
import com.ralnoto.wisdomtree.course.homework.activity.MakeCardActivity;
import com.ralnoto.wisdomtree.course.homework.activity.MakeInputActivity;
import com.ralnoto.wisdomtree.course.homework.activity.MakeIntelligentActivity1;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkMakeActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkVideoplayActivity;
import com.ralnoto.wisdomtree.course.homework.activity.TransactionHandlerActivity;
import com.ralnoto.wisdomtree.course.more.activity.MoreActivity;
import com.ralnoto.wisdomtree.course.note.CourseRun;
import com.ralnoto.wisdomtree.maincourse.CourseUi;
import com.ralnoto.wisdomtree.study.StudyRun;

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

    /**
     * Shared by every test in the class. `StudyRun.last(server, path)` reads the latest recorded
     * request for a path, and `server.posted(path)` lists all of them, so earlier tests' requests
     * are still present.
     */
    private static StubServer server;

    /**
     * Runs once before any test, so a single server serves the whole class.
     */
    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start();
    }

    /**
     * Runs before each test, so every test starts as the default logged-in student; tests that
     * need another account log out and in afterwards.
     */
    @Before
    public void login() throws Exception {
        StudyRun.login();
    }

    /** What the course card sends (StudyFragment, R.id.examLayout). */
    private static Activity examList(String recruitId) throws Exception {
        // Builds ExamActivity directly with the card's extras. Only the recruit id varies: for
        // example "2011" for the hand-in flow, "2012" for a redo and "2099" for the not-found
        // case.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExamActivity.class);
        intent.putExtra("recruitId", recruitId);
        intent.putExtra("courseId", "5001");
        intent.putExtra("courseState", 2);
        intent.putExtra("courseType", 1);
        // `setup()` takes the activity through create, start and resume, so its first list request
        // goes out here. The pump lets the looper handle the reply before callers read the screen.
        Activity exams = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        AppRun.pump(2000);
        return exams;
    }

    @Test
    public void cardListsPendingAndSubmittedWork() throws Exception {
        // Goes the long way, from the launched main screen through the course card, to check what
        // the card really sends.
        Activity main = AppRun.launch(8000);
        // The card appears only after the study tab loads, so the test polls for it first;
        // clicking straight away could hit a null view.
        assertTrue(AppRun.until(() -> StudyRun.view(main, R.id.examLayout) != null));
        StudyRun.view(main, R.id.examLayout).performClick();
        Activity exams = AppRun.follow(main, 2000);
        assertEquals(ExamActivity.class, exams.getClass());
        // Both titles must be present before the snapshot below is taken, so the assertions read a
        // finished pending list.
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第一章 单元作业") && AppRun.texts(exams).contains("期末考试")));
        List<String> texts = AppRun.texts(exams);
        AppRun.show(exams, "exam-list");
        assertTrue(texts.contains("第一章 单元作业"));
        assertTrue(texts.contains("期末考试"));
        // The handed-in homework must not appear among the pending work.
        assertTrue(!texts.contains("第二章 心得体会"));
        Map<String, String> asked = StudyRun.last(server, "/appstudent/appserver/exam/findAllExamInfo");
        // The list request must be scoped by the recruit of the tapped card.
        assertEquals("2001", asked.get("recruitId"));

        // The submitted tab loads its own rows, and the 申请重做 button appears only there.
        exams.findViewById(R.id.submitedBtn).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第二章 心得体会") && AppRun.texts(exams).contains("申请重做")));
        texts = AppRun.texts(exams);
        assertTrue(texts.contains("第二章 心得体会"));
        assertTrue(texts.contains("申请重做"));
    }

    @Test
    public void doSaveSubmitAndReviewHomework() throws Exception {
        Activity exams = examList("2011");
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第一章 单元作业")));
        ListView pending = (ListView) exams.findViewById(R.id.unsubmitListView);
        pending.performItemClick(null, 1, 1);
        assertTrue(AppRun.until(() -> StudyRun.dialogTexts().contains("温馨提示")));
        assertTrue(StudyRun.dialogTexts().contains("温馨提示"));
        // The prompt's confirm button is not usable at once; another test waits for it to become
        // clickable, and this one lets six seconds pass before tapping.
        AppRun.pump(6000);
        StudyRun.dialogView(R.id.positiveButton).performClick();
        Activity make = AppRun.follow(exams, 2000);
        assertEquals(HomeworkMakeActivity.class, make.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(make).contains("规律运动")));
        AppRun.show(make, "homework-make");
        assertTrue(AppRun.texts(make).contains("规律运动"));

        // choose an option, go on to question 2: the choice is saved, signed
        for (View option : StudyRun.views(make.getWindow().getDecorView(), R.id.optionLayout))
            if (AppRun.texts(make).contains("规律运动") && ((android.widget.TextView) option.findViewById(R.id.optionContent)).getText().toString().equals("规律运动"))
                option.performClick();
        // Tapping the second question number moves the page on, and moving on saves question 1.
        // The wait needs both the saved option id 91013 in the request and question 2's text on
        // screen.
        StudyRun.views(make.getWindow().getDecorView(), R.id.nubmer).get(1).performClick();
        assertTrue(AppRun.until(() -> StudyRun.last(server, "/appstudent/student/exam/saveExamAnswer").get("jsonStr").contains("\"answerIds\":[\"91013\"]")
                && StudyRun.shows(AppRun.texts(make), "听完录音，写下你的感受。")));
        Map<String, String> saved = StudyRun.last(server, "/appstudent/student/exam/saveExamAnswer");
        assertTrue(saved.get("jsonStr").contains("\"answerIds\":[\"91013\"]"));
        // Opening `secretStr` with `Keys.open` must give back exactly `jsonStr`, so both fields
        // carry the same answer payload.
        assertEquals(saved.get("jsonStr"), Keys.open(saved.get("secretStr")));
        assertTrue(StudyRun.shows(AppRun.texts(make), "听完录音，写下你的感受。"));

        // a text answer, then hand in
        ((EditText) StudyRun.view(make, R.id.queInput)).setText("先听再写，心情平静。");
        // The hand-in button opens a confirmation dialog whose sure button turns enabled only
        // after a while, hence the wait below.
        make.findViewById(R.id.commitExam).performClick();
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.sure).isEnabled()));
        List<String> asked = StudyRun.dialogTexts();   // the hand-in dialog: one 取消, none of the answer page's 相册/拍照
        assertTrue(java.util.Collections.frequency(asked, "取消") == 1 && !asked.contains("相册") && !asked.contains("拍照"));
        StudyRun.dialogView(R.id.sure).performClick();
        // Handing in finishes the page and posts `submitExamInfo` for student exam 50011; the wait
        // needs both.
        assertTrue(AppRun.until(() -> make.isFinishing() && StudyRun.last(server, "/appstudent/student/exam/submitExamInfo").get("jsonStr").contains("\"stuExamId\":\"50011\"")));
        Map<String, String> submitted = StudyRun.last(server, "/appstudent/student/exam/submitExamInfo");
        assertTrue(submitted.get("jsonStr").contains("\"stuExamId\":\"50011\""));
        assertEquals(submitted.get("jsonStr"), Keys.open(submitted.get("secretStr")));
        // The text answer typed just before handing in is also saved, so the latest
        // `saveExamAnswer` carries it.
        assertTrue(StudyRun.last(server, "/appstudent/student/exam/saveExamAnswer").get("jsonStr").contains("先听再写"));

        // back on the list the homework is handed in
        assertTrue(make.isFinishing());
        // `receiveResult` calls the list's `onActivityResult` with result code 4, as the finished
        // page's return would; the list then shows the homework among the handed-in work.
        shadowOf(exams).receiveResult(new Intent(exams, HomeworkMakeActivity.class), 4, null);
        exams.findViewById(R.id.submitedBtn).performClick();
        // The list's score shows once the handed-in list has loaded. Waiting for the exact "5"
        // avoids reading a stale row.
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第一章 单元作业") && "5".equals(((android.widget.TextView) StudyRun.view(exams, R.id.scoreTv)).getText().toString())));
        assertTrue(AppRun.texts(exams).contains("第一章 单元作业"));
        // objective work is scored at once: the choice was right (5 of 10), the text answer scores nothing
        assertEquals("5", ((android.widget.TextView) StudyRun.view(exams, R.id.scoreTv)).getText().toString());

        // review it: the saved answers come back, and a redo is offered
        ((ListView) exams.findViewById(R.id.submitedListView)).performItemClick(null, 1, 1);
        // The handed-in row opens the same page class, but in review mode.
        Activity review = AppRun.follow(exams, 2000);
        assertEquals(HomeworkMakeActivity.class, review.getClass());
        // `isShow` true is what separates review from answering in the intent.
        assertTrue(review.getIntent().getBooleanExtra("isShow", false));
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(review), "规律运动")
                && "申请重做".equals(((android.widget.TextView) review.findViewById(R.id.commitExam)).getText().toString())));
        AppRun.show(review, "homework-review");
        assertEquals("申请重做", ((android.widget.TextView) review.findViewById(R.id.commitExam)).getText().toString());
        assertTrue(StudyRun.shows(AppRun.texts(review), "规律运动"));

        // its answers looked at, the list read again offers no redo for it
        assertTrue(AppRun.texts(exams).contains("申请重做"));
        // Looking at the answers asks for a confirmation; after "确定", the page reports
        // `checkAnswerStatus` for 50011 and hides the button.
        review.findViewById(R.id.showAnswer).performClick();
        AppRun.pump(300);
        com.ralnoto.wisdomtree.maincourse.CourseUi.clickDialog("确定");
        assertTrue(AppRun.until(() -> "50011".equals(StudyRun.last(server, "/appstudent/appserver/exam/checkAnswerStatus").get("stuExamId"))
                && review.findViewById(R.id.showAnswer).getVisibility() == View.GONE));
        assertEquals("50011", StudyRun.last(server, "/appstudent/appserver/exam/checkAnswerStatus").get("stuExamId"));
        assertEquals(View.GONE, review.findViewById(R.id.showAnswer).getVisibility());
        // The review's own intent goes back with code 4, as the review page would return. The list
        // then reads again and no longer offers a redo, since the answers were seen.
        shadowOf(exams).receiveResult(review.getIntent(), 4, null);
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第一章 单元作业") && !AppRun.texts(exams).contains("申请重做")));
        assertTrue(AppRun.texts(exams).contains("第一章 单元作业"));
        assertTrue(!AppRun.texts(exams).contains("申请重做"));
    }

    /** The pictures that an option's text of a homework shows, by the width of each one loaded so far. */
    private static List<Integer> pictures(android.widget.TextView option) {
        // Collects the width of each ImageSpan whose drawable is a BitmapDrawable, in span order.
        // Spans still holding another drawable are skipped, so the list grows as pictures arrive.
        // The cast needs the option text to be Spanned.
        List<Integer> widths = new java.util.ArrayList<>();
        android.text.Spanned text = (android.text.Spanned) option.getText();
        for (android.text.style.ImageSpan span : text.getSpans(0, text.length(), android.text.style.ImageSpan.class))
            if (span.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
                widths.add(((android.graphics.drawable.BitmapDrawable) span.getDrawable()).getBitmap().getWidth());
        return widths;
    }

    @Test
    public void optionWithTwoPicturesShowsEach() throws Exception {
        // Set before the activity is built, so the page sees mounted external storage from its
        // first load.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity exams = examList("2015");
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第三章 看图作业")));
        ((ListView) exams.findViewById(R.id.unsubmitListView)).performItemClick(null, 1, 1);
        // This test waits until the confirm button is clickable, rather than pumping for a fixed
        // time.
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.positiveButton).isClickable()));
        StudyRun.dialogView(R.id.positiveButton).performClick();
        Activity make = AppRun.follow(exams, 2000);
        assertEquals(HomeworkMakeActivity.class, make.getClass());
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(make), "下面哪一项里有两张图？")));
        // the option with the pictures (the options may come in any order)
        android.widget.TextView option = (android.widget.TextView) StudyRun.views(make.getWindow().getDecorView(), R.id.optionContent).stream()
                .filter(v -> ((android.widget.TextView) v).getText().toString().contains("海报")).findFirst().get();
        // the poster is 180 wide and the portrait 96: once both have come, each shows its own
        assertTrue(AppRun.until(() -> pictures(option).size() == 2 && pictures(option).stream().allMatch(w -> w == 180 || w == 96)));
        // The wait above accepts any mix of 180 and 96, for example [180, 180]. The exact list
        // here needs both widths, the poster first.
        AppRun.show(make, "homework-option-pictures");
        assertEquals(java.util.Arrays.asList(180, 96), pictures(option));
    }

    @Test
    public void applyForRedo() throws Exception {
        // This recruit's handed-in list has a row whose redo button opens the application page.
        Activity exams = examList("2012");
        exams.findViewById(R.id.submitedBtn).performClick();
        // Redo buttons exist only after the submitted tab has loaded its rows.
        assertTrue(AppRun.until(() -> StudyRun.views(exams.getWindow().getDecorView(), R.id.btn).size() > 0));
        StudyRun.views(exams.getWindow().getDecorView(), R.id.btn).get(0).performClick();
        Activity apply = AppRun.follow(exams, 500);
        assertEquals(TransactionHandlerActivity.class, apply.getClass());

        // Counted before the empty attempt, because the server's record also holds requests from
        // earlier tests.
        int asked = server.posted("/appstudent/student/exam/appleyRedo").size();
        // With no reason typed, sending only shows a toast. After a pump the request count must
        // not have changed.
        apply.findViewById(R.id.rightText).performClick();
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        AppRun.pump(500);
        assertEquals(asked, server.posted("/appstudent/student/exam/appleyRedo").size());

        ((EditText) apply.findViewById(R.id.resonEditText)).setText("第二题理解有误，想重新作答");
        apply.findViewById(R.id.rightText).performClick();
        // A filled reason posts `appleyRedo` for 50012 and finishes the page; both must be true
        // before the fields are read.
        assertTrue(AppRun.until(() -> apply.isFinishing() && "50012".equals(StudyRun.last(server, "/appstudent/student/exam/appleyRedo").get("stuExamId"))));
        Map<String, String> sent = StudyRun.last(server, "/appstudent/student/exam/appleyRedo");
        assertEquals("50012", sent.get("stuExamId"));
        assertEquals("12", sent.get("courseTranType"));
        assertTrue(apply.isFinishing());
        // The application page returns result code 3, which is the code the list is given below.
        assertEquals(3, shadowOf(apply).getResultCode());

        // Hands the list code 3, as the finished application page would. The list then shows a
        // pending dialog and marks the row as 重做申请中.
        shadowOf(exams).receiveResult(new Intent(exams, TransactionHandlerActivity.class), 3, null);
        assertTrue(AppRun.until(() -> StudyRun.dialogTexts().contains("申请待审核") && StudyRun.shows(AppRun.texts(exams), "重做申请中")));
        assertTrue(StudyRun.dialogTexts().contains("申请待审核"));
        assertTrue(StudyRun.shows(AppRun.texts(exams), "重做申请中"));
        // both lists' refreshes answered (MyListView.state no longer REFRESHING), so no reply reaches the screen after the test
        for (int list : new int[] {R.id.unsubmitListView, R.id.submitedListView})
            assertTrue(AppRun.until(() -> (int) org.robolectric.util.ReflectionHelpers.getField(exams.findViewById(list), "state") != 3));
    }

    /** What ExamActivity.gotoNext sends for a pending homework or exam row. */
    private static Intent make(String examId, String stuExamId, String name, boolean isExam) {
        // Mirrors a pending row's intent: answering mode (`isShow` false), recruit 2011, course
        // 5001, 2 redos allowed. Callers choose the exam id, the student exam id, the title and
        // `isExam`.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeworkMakeActivity.class);
        intent.putExtra("isCheckAnswer", 0);
        intent.putExtra("examName", name);
        intent.putExtra("examId", examId);
        intent.putExtra("studentExamId", stuExamId);
        intent.putExtra("recruitId", "2011");
        intent.putExtra("courseId", "5001");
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
        // The connectivity service is made to report a connected Wi‑Fi network before the page and
        // the player open.
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity make = Robolectric.buildActivity(HomeworkMakeActivity.class,
                make("3001", "50011", "第一章 单元作业", false)).setup().get();
        assertTrue(AppRun.until(() -> StudyRun.views(make.getWindow().getDecorView(), R.id.nubmer).size() > 1));
        // Question 2 of this homework is the one with the listening attachment.
        StudyRun.views(make.getWindow().getDecorView(), R.id.nubmer).get(1).performClick();
        AppRun.pump(1000);
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(make), "听完录音，写下你的感受。")));
        // On this question, the attachment box opens the player instead of adding a picture.
        StudyRun.view(make, R.id.addImg).performClick();
        Activity player = AppRun.follow(make, 2000);
        assertEquals(HomeworkVideoplayActivity.class, player.getClass());
        // The player receives the attachment's address in its `videopath` extra.
        assertEquals("http://image.portal.example/homework/listen.mp3", player.getIntent().getStringExtra("videopath"));
        assertTrue(AppRun.until(() -> AppRun.texts(player).contains("高清线路")));
        // The player asks for its lines with video id 7701, and the line list then shows 高清线路.
        Map<String, String> asked = StudyRun.last(server, "/appstudent/student/live/getLineList");
        assertEquals("7701", asked.get("videoId"));
        AppRun.show(player, "homework-play");
        assertTrue(AppRun.texts(player).contains("高清线路"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void photoAttachmentGoesWithTheAnswer() throws Exception {
        // Granted up front so the page's storage and camera checks find them granted.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // 陈雨 answers his 第二章 心得体会 (70002), which 王老师 grades
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        // Switches to a second student, whose homework is graded later in this test by the teacher
        // account.
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000003", "abc12345");
        Activity make = Robolectric.buildActivity(HomeworkMakeActivity.class,
                make("3202", "70002", "第二章 心得体会", false)).setup().get();
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(make), "谈谈你对情绪管理的理解。")));
        assertTrue(StudyRun.shows(AppRun.texts(make), "谈谈你对情绪管理的理解。"));
        ((EditText) StudyRun.view(make, R.id.queInput)).setText("先觉察，再调节。");

        // two pictures, a phone photo (1600×1200) first: each time the answer's add-picture button (the last box,
        // this question has no files of its own), then the camera, which writes its picture where the app asked
        int uploads = server.posted("/appstudent/appserver/upload/addAttachment").size();
        // Round 0 writes a green 1600×1200 JPEG and round 1 a blue 400×300 one. Both are wider
        // than tall, which is how `loaded` tells them from the square placeholders.
        for (int n = 0; n < 2; n++) {
            List<View> boxes = StudyRun.views(make.getWindow().getDecorView(), R.id.addImg);
            // The last box is taken anew each round, because adding a picture re-lays the boxes.
            View add = boxes.get(boxes.size() - 1);
            assertTrue(AppRun.until(() -> AppRun.onScreen(add)));
            AppRun.show(make, "homework-add-picture-" + n);
            add.performClick();
            AppRun.pump(500);
            // The picker's camera entry starts an image-capture intent. Robolectric only records
            // the intent, so the test plays the camera itself.
            make.findViewById(R.id.cameraImg).performClick();
            Intent camera = shadowOf(make).getNextStartedActivity();
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // Writes straight to the path of the `EXTRA_OUTPUT` uri, so the page must hand the
            // camera a file uri.
            try (java.io.FileOutputStream photo = new java.io.FileOutputStream(out.getPath())) {
                android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(n == 0 ? 1600 : 400, n == 0 ? 1200 : 300, android.graphics.Bitmap.Config.ARGB_8888);
                picture.eraseColor(n == 0 ? 0xff4caf50 : 0xff2196f3);
                picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, photo);
            }
            // Data is null: the page reads the picture from the output location it chose, not from
            // the result.
            shadowOf(make).receiveResult(camera, Activity.RESULT_OK, null);
            AppRun.pump(500);
        }
        AppRun.show(make, "homework-two-pictures");

        make.findViewById(R.id.commitExam).performClick();
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.sure).isEnabled()));
        StudyRun.dialogView(R.id.sure).performClick();
        assertTrue(AppRun.until(() -> StudyRun.last(server, "/appstudent/student/exam/submitExamInfo").get("jsonStr").contains("\"stuExamId\":\"70002\"")
                && make.isFinishing()));
        // Exactly one upload per picture: two pictures give uploads + 2.
        assertEquals(uploads + 2, server.posted("/appstudent/appserver/upload/addAttachment").size());
        // The uploaded picture is registered by an address under `/upload/`.
        assertTrue(StudyRun.last(server, "/onlineSchool/app/addOnlineData").get("url").contains("/upload/"));
        String saved = StudyRun.last(server, "/appstudent/student/exam/saveExamAnswer").get("jsonStr");
        assertTrue(saved, saved.contains("先觉察，再调节。"));
        // The saved answer must list two data ids, quoted or not, for example
        // `"dataIds":["17","18"]`.
        assertTrue(saved, saved.matches(".*\"dataIds\":\\[\"?\\d+\"?,\"?\\d+\"?\\].*"));

        // his review of the handed-in work shows the two pictures
        Activity exams = examList("3201");
        exams.findViewById(R.id.submitedBtn).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第二章 心得体会")));
        ((ListView) exams.findViewById(R.id.submitedListView)).performItemClick(null, 1, 1);
        Activity review = AppRun.follow(exams, 2000);
        assertTrue(review.getIntent().getBooleanExtra("isShow", false));
        // Both of the student's pictures must have loaded in the review, not just their
        // placeholder boxes.
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(review), "先觉察，再调节。") && loaded(review.getWindow().getDecorView(), R.id.addImg) == 2));
        AppRun.show(review, "homework-review-pictures");
        assertEquals(2, loaded(review.getWindow().getDecorView(), R.id.addImg));

        // 王老师's 批阅: the first paper (王芳's), then 下一份, 陈雨's, with his two pictures
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        // Switches to the teacher account's workspace, which holds the papers to mark.
        com.ralnoto.wisdomtree.teacher.TeacherGroupFragment group = com.ralnoto.wisdomtree.login.AccountJobsTest.teacherWorkspace();
        // Cleared so that the next started activity found is the one the marking tap starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Selects the tab holding the marking entry.
        group.setChecked(2);
        assertTrue(AppRun.until(() -> StudyRun.view(group, R.id.toRead) != null && AppRun.onScreen(StudyRun.view(group, R.id.toRead))));
        StudyRun.view(group, R.id.toRead).performClick();
        // The marking page starts asynchronously, so the test waits until an activity has been
        // started before following it.
        assertTrue(AppRun.until(() -> shadowOf(group).peekNextStartedActivity() != null));
        Activity read = AppRun.follow(group, 1000);
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(read), "情绪需要被看见，也需要被调节。") && AppRun.onScreen(read.findViewById(R.id.next))));
        // 下一份 moves from the first paper to this student's paper, whose pictures sit under `pv2`.
        read.findViewById(R.id.next).performClick();
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(read), "先觉察，再调节。") && loaded(StudyRun.view(read, R.id.pv2), R.id.image) == 2));
        AppRun.show(read, "teacher-read-pictures");
        assertEquals(2, loaded(StudyRun.view(read, R.id.pv2), R.id.image));
    }

    /** How many of the image views id under v show a camera's picture (wider than tall; the placeholders are square). */
    private static int loaded(View v, int id) {
        // Counts image views under `v` with the given id whose drawable is wider than tall. A null
        // or square drawable counts 0, so one loaded 1600×1200 photo next to a square placeholder
        // gives 1.
        int n = 0;
        for (View image : StudyRun.views(v, id)) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
            n += d != null && d.getIntrinsicWidth() > d.getIntrinsicHeight() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void takeTimedExam() throws Exception {
        Activity exams = examList("2013");
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("期末考试")));
        ((ListView) exams.findViewById(R.id.unsubmitListView)).performItemClick(null, 1, 1);
        // The entry prompt shows the exam's 60 minutes after `canIntoExam` answers for user
        // 100001.
        assertTrue(AppRun.until(() -> StudyRun.shows(StudyRun.dialogTexts(), "60分钟")));
        assertEquals("100001", StudyRun.last(server, "/appstudent/student/exam/canIntoExam").get("userId"));
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "60分钟"));
        // the prompt's messages stand in its scroll area, not above an empty box
        android.graphics.Rect box = new android.graphics.Rect(), messages = new android.graphics.Rect();
        // The global visible rects exist only once the dialog is laid out, so the test polls until
        // both can be read.
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.scrollLayout).getGlobalVisibleRect(box)
                && StudyRun.dialogView(R.id.msgContainer).getGlobalVisibleRect(messages)));
        assertTrue(box + " " + messages, box.contains(messages));
        // The prompt's confirm button stays unusable for a while; eleven seconds pass before the
        // tap.
        AppRun.pump(11000);
        StudyRun.dialogView(R.id.positiveButton).performClick();
        Activity make = AppRun.follow(exams, 2500);
        assertEquals(HomeworkMakeActivity.class, make.getClass());
        assertTrue(make.getIntent().getBooleanExtra("isExam", false));
        // The clock may read the full hour in either form, 01:00:00 or 00:60:00, or any second of
        // its first minute, such as 00:59:41. The hand-in button reads 交试卷 for an exam.
        assertTrue(AppRun.until(() -> "50013".equals(StudyRun.last(server, "/appstudent/student/exam/examUpdateTime").get("stuExamId"))
                && ((android.widget.TextView) make.findViewById(R.id.examTime)).getText().toString().matches("00:(59:\\d\\d|60:00)|01:00:00")
                && "交试卷".equals(((android.widget.TextView) make.findViewById(R.id.commitExam)).getText().toString())));
        assertEquals("50013", StudyRun.last(server, "/appstudent/student/exam/examUpdateTime").get("stuExamId"));
        String clock = ((android.widget.TextView) make.findViewById(R.id.examTime)).getText().toString();
        assertTrue(clock, clock.matches("00:(59:\\d\\d|60:00)|01:00:00"));
        assertEquals("交试卷", ((android.widget.TextView) make.findViewById(R.id.commitExam)).getText().toString());

        // she leaves and comes back: the clock runs on from her first entry (in real time, as the stand-in's does)
        long firstSeen = System.nanoTime();
        // Counted before leaving, so the wait below can tell that re-entry asked for the time
        // again.
        int asked = server.posted("/appstudent/student/exam/examUpdateTime").size();
        make.findViewById(R.id.leftBtn).performClick();
        assertTrue(AppRun.until(make::isFinishing));
        ((ListView) exams.findViewById(R.id.unsubmitListView)).performItemClick(null, 1, 1);
        assertTrue(AppRun.until(() -> StudyRun.shows(StudyRun.dialogTexts(), "60分钟")));
        AppRun.pump(11000);
        StudyRun.dialogView(R.id.positiveButton).performClick();
        Activity again = AppRun.follow(exams, 2500);
        android.widget.TextView time = again.findViewById(R.id.examTime);
        // Waits for a fresh `examUpdateTime` request and a clock in hh:mm:ss form before
        // comparing.
        assertTrue(AppRun.until(() -> server.posted("/appstudent/student/exam/examUpdateTime").size() > asked && time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d")));
        int left = java.time.LocalTime.parse(time.getText()).toSecondOfDay(), shown = java.time.LocalTime.parse(clock).toSecondOfDay();
        long passed = (System.nanoTime() - firstSeen) / 1000000000L;
        // The remaining time must have dropped, but by no more than the elapsed seconds plus 2.
        // For example, if 3599 was shown and 15 s passed, `left` must lie between 3582 and 3598.
        assertTrue(clock + " then " + time.getText() + " after " + passed + " s", left < shown && left >= shown - passed - 2);

        again.findViewById(R.id.commitExam).performClick();
        // Only question 1 was answered, so the hand-in dialog reports one question undone.
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "还有 1 题未做"));
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.sure).isEnabled()));
        StudyRun.dialogView(R.id.sure).performClick();
        assertTrue(AppRun.until(() -> StudyRun.last(server, "/appstudent/student/exam/submitExamInfo").get("jsonStr").contains("\"stuExamId\":\"50013\"")
                && again.isFinishing()));
        Map<String, String> submitted = StudyRun.last(server, "/appstudent/student/exam/submitExamInfo");
        // Handing in an exam posts type "2".
        assertEquals("2", submitted.get("type"));
        assertTrue(submitted.get("jsonStr").contains("\"stuExamId\":\"50013\""));
    }

    /** The view that takes a tap for the option showing this text (the option row). */
    private static View option(Activity a, String text) {
        // Finds the `content` TextView (not an EditText) whose trimmed text equals the given text.
        // It then climbs to the nearest ancestor with a click listener, the row that takes the
        // tap. It returns null if no text matches, and the climb needs some ancestor to have a
        // listener.
        for (View v : StudyRun.views(a.getWindow().getDecorView(), R.id.content))
            if (v instanceof android.widget.TextView && !(v instanceof EditText)
                    && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
                while (!v.hasOnClickListeners())
                    v = (View) v.getParent();
                return v;
            }
        return null;
    }

    /** The texts each row of a list shows (the host's layout leaves the tab room for one row at a time). */
    private static List<String> rows(ListView list) {
        // Each row is built fresh from the adapter with a detached parent, so rows that don't fit
        // on screen are read too. The result holds every non-empty text of views without an id,
        // then the texts of `item_name`, `hint`, `score` and `state`, empty or not; a text may
        // appear twice.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(list.getContext());
        List<String> out = new java.util.ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            for (View t : StudyRun.views(row, View.NO_ID))
                if (t instanceof android.widget.TextView && ((android.widget.TextView) t).getText().length() > 0)
                    out.add(((android.widget.TextView) t).getText().toString());
            for (int id : new int[]{R.id.item_name, R.id.hint, R.id.score, R.id.state})
                for (View t : StudyRun.views(row, id))
                    out.add(((android.widget.TextView) t).getText().toString());
        }
        return out;
    }

    /** The homework tab of a course's older study screen, as the course manager opens it. */
    private static StudyGroupFragment olderCourse() throws Exception {
        // Opens the older course screen for recruit 3201 and course 5001. `setChecked(2)` selects
        // its homework tab, and the pumps let the screen and then the tab's list load.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StudyGroupFragment.class);
        intent.putExtra("recruitId", "3201");
        intent.putExtra("recruitType", "1");
        intent.putExtra("courseId", "5001");
        intent.putExtra("courseName", "大学生心理健康");
        StudyGroupFragment group = Robolectric.buildActivity(StudyGroupFragment.class, intent).setup().get();
        AppRun.pump(1000);
        group.setChecked(2);
        AppRun.pump(1500);
        return group;
    }

    /** The user does 第三章 课后练习 of the older tab (row 2: sorted by deadline, the test's 24 h come first) and hands it in as his exam stuExamId,
     *  after 保存 and reopening the paper when saveFirst. */
    private static Activity doAndHandIn(StudyGroupFragment group, String stuExamId, String plan, boolean saveFirst) throws Exception {
        // The guide dialog shows on a paper's first open and must be closed before the question
        // can be used.
        Activity make = openPaper(group);
        View close = StudyRun.dialogView(R.id.close);   // the guide shows on the first open; 关闭 closes it
        assertTrue(AppRun.until(() -> AppRun.onScreen(close)));
        close.performClick();
        // Once closed, looking up the guide's close button gives null.
        assertEquals(null, StudyRun.dialogView(R.id.close));
        AppRun.show(make, "old-homework-make");
        assertTrue(StudyRun.shows(AppRun.texts(make), "下列哪项属于有效的时间管理方法？"));
        option(make, "制定每周计划").performClick();
        // The down arrow moves to question 2 and saves question 1 with option id 71012.
        make.findViewById(R.id.down).performClick();
        assertTrue(AppRun.until(() -> StudyRun.last(server, "/app-web-service/appserver/exam/saveExamAnswer").get("json").contains("\"answerIds\":[\"71012\"]")
                && StudyRun.shows(AppRun.texts(make), "写出你本周的学习计划。")));
        assertTrue(StudyRun.last(server, "/app-web-service/appserver/exam/saveExamAnswer").get("json").contains("\"answerIds\":[\"71012\"]"));
        assertTrue(StudyRun.shows(AppRun.texts(make), "写出你本周的学习计划。"));
        // Every EditText under `content` must start empty, so the page shows no other student's
        // answer in this account's paper.
        for (View v : StudyRun.views(make.getWindow().getDecorView(), R.id.content))
            if (v instanceof EditText) {
                assertEquals("", ((EditText) v).getText().toString());   // the user's own exam: no answer of another student's
                ((EditText) v).setText(plan);
            }

        // With `saveFirst`, the paper is saved, closed and opened again before handing in, so the
        // hand-in goes through a reopened paper.
        Activity paper = saveFirst ? saveAndReopen(group, make, plan) : make;
        paper.findViewById(R.id.commit).performClick();
        // With both questions answered, the dialog reports the homework complete and mentions
        // nothing undone.
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "已完成本次作业"));
        assertTrue(!StudyRun.shows(StudyRun.dialogTexts(), "未做"));
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.sure).isEnabled()));
        StudyRun.dialogView(R.id.sure).performClick();
        // A hand-in finishes the paper with result code 100 and posts `submitStudentExamInfo` for
        // the given student exam.
        assertTrue(AppRun.until(() -> paper.isFinishing() && shadowOf(paper).getResultCode() == 100
                && StudyRun.last(server, "/app-web-service/appserver/exam/submitStudentExamInfo").get("json").contains("\"stuExamId\":\"" + stuExamId + "\"")));
        // Any recorded save may hold the plan text, not just the latest, since later saves can
        // carry other content.
        assertTrue(server.posted("/app-web-service/appserver/exam/saveExamAnswer").stream().anyMatch(f -> f.get("json").contains(plan)));
        Map<String, String> handedIn = StudyRun.last(server, "/app-web-service/appserver/exam/submitStudentExamInfo");
        assertTrue(handedIn.get("json").contains("\"stuExamId\":\"" + stuExamId + "\""));
        // `achieveCount` 2 records that both questions were answered.
        assertTrue(handedIn.get("json").contains("\"achieveCount\":\"2\""));
        assertTrue(paper.isFinishing());
        assertEquals(100, shadowOf(paper).getResultCode());
        return paper;
    }

    /** 保存 closes the paper with its answers; the user opens it again from the tab's row. */
    private static Activity saveAndReopen(StudyGroupFragment group, Activity make, String plan) throws Exception {
        // 保存 must be on screen to be tapped; it saves the typed plan and closes the paper.
        assertTrue(AppRun.onScreen(make.findViewById(R.id.save)));
        make.findViewById(R.id.save).performClick();
        assertTrue(AppRun.until(() -> make.isFinishing() && StudyRun.last(server, "/app-web-service/appserver/exam/saveExamAnswer").get("json").contains(plan)));
        // The reopened paper must show the hand-in button, which `doAndHandIn` then uses.
        Activity again = openPaper(group);
        assertTrue(AppRun.onScreen(again.findViewById(R.id.commit)));
        return again;
    }

    /** Opens 第三章 课后练习 from the tab's row 2 and waits for its first question. */
    private static Activity openPaper(StudyGroupFragment group) throws Exception {
        ((ListView) StudyRun.view(group, R.id.noList)).performItemClick(null, 2, 2);
        // Row 2 of the pending list is 第三章 课后练习 in this data, as the javadoc above explains.
        return opened(group, "下列哪项属于有效的时间管理方法？");
    }

    /** The paper the tab opened last, once it shows its first question. */
    private static Activity opened(StudyGroupFragment group, String question) throws Exception {
        // Follows the activity the tab started, within 2000, and requires it to be the paper page.
        Activity make = AppRun.follow(group, 2000);
        assertEquals(MakeIntelligentActivity1.class, make.getClass());
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(make), question)));
        return make;
    }

    @Test
    public void olderHomeworkTabDoAndHandIn() throws Exception {
        // Opened directly by intent, without going through the course manager.
        StudyGroupFragment group = olderCourse();
        assertTrue(AppRun.until(() -> rows((ListView) StudyRun.view(group, R.id.noList)).containsAll(java.util.Arrays.asList("第三章 课后练习", "单元测验"))));
        AppRun.show(group, "old-homework-list");
        List<String> texts = rows((ListView) StudyRun.view(group, R.id.noList));
        assertTrue(texts.contains("第三章 课后练习"));
        assertTrue(texts.contains("单元测验"));
        assertTrue(!texts.contains("第一章 读书报告"));
        // The older tab asks `examlist` for recruit 3201 with state "1".
        Map<String, String> asked = StudyRun.last(server, "/onlineExam/app/examlist");
        assertEquals("3201", asked.get("recruitId"));
        assertEquals("1", asked.get("state"));

        // The student exam ids in this test end in the user id of the account: 100001 for the
        // default student, 100003 for the second, which the `examlist` request below also carries.
        Activity make = doAndHandIn(group, "60001-100001", "每天复习一小时", false);

        // back on the tab: the homework leaves the list to do and waits for marking among the handed-in
        shadowOf(group).receiveResult(make.getIntent(), 100, shadowOf(make).getResultIntent());
        AppRun.pump(500);
        assertTrue(!rows((ListView) StudyRun.view(group, R.id.noList)).contains("第三章 课后练习"));
        // `right` switches the tab to its handed-in list, `yesList`.
        StudyRun.view(group, R.id.right).performClick();
        assertTrue(AppRun.until(() -> rows((ListView) StudyRun.view(group, R.id.yesList)).containsAll(java.util.Arrays.asList("第三章 课后练习", "待批阅"))));
        AppRun.show(group, "old-homework-handed-in");
        texts = rows((ListView) StudyRun.view(group, R.id.yesList));
        assertTrue(texts.contains("第三章 课后练习"));
        assertTrue(texts.contains("待批阅"));
        assertTrue(texts.contains("第一章 读书报告"));
        // "18" is the score shown for 第一章 读书报告 in the handed-in list.
        assertTrue(texts.contains("18"));

        // 陈雨, of the same recruit, logs in from the start: his own 第三章 课后练习 still waits for him, and he hands it in
        StudyGroupFragment his = olderCourseFromStart("13800000003");
        AppRun.show(his, "old-homework-list-other-student");
        assertEquals("100003", StudyRun.last(server, "/onlineExam/app/examlist").get("loginUserId"));
        doAndHandIn(his, "60001-100003", "每天背二十个单词", true);
        assertTrue(AppRun.onScreen(StudyRun.view(his, R.id.right)));
        StudyRun.view(his, R.id.right).performClick();
        assertTrue(AppRun.until(() -> rows((ListView) StudyRun.view(his, R.id.yesList)).containsAll(java.util.Arrays.asList("第三章 课后练习", "待批阅"))));
    }

    /** The student logs in at the older home from the start, then 课程管理 → 大学生心理健康 → its homework tab, which lists the recruit's work. */
    private static StudyGroupFragment olderCourseFromStart(String mobile) throws Exception {
        // Logs the given account in at the older home before walking down through 课程管理 to the
        // course and its homework tab.
        com.ralnoto.wisdomtree.login.AccountJobsTest.olderHomeLogIn(mobile);   // the older home reads the student's courses
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the log-in screen, done
        MoreActivity more = CourseRun.start(MoreActivity.class, null);
        CourseRun.clickRow((GridView) more.findViewById(R.id.course_e_gridview), 0);    // 课程管理
        Activity manager = CourseRun.open(CourseRun.next(more));
        ListView courses = manager.findViewById(R.id.listView);
        CourseRun.clickRow(courses, CourseRun.row(courses, "大学生心理健康"));
        Activity detail = CourseRun.open(CourseRun.next(manager));
        // The course data entry must be on screen before it is tapped.
        assertTrue(AppRun.onScreen(detail.findViewById(R.id.courseData)));
        detail.findViewById(R.id.courseData).performClick();
        StudyGroupFragment group = (StudyGroupFragment) CourseRun.open(CourseRun.next(detail));
        // The 作业 tab label is looked up by text; it must be visible before the click.
        assertTrue(AppRun.onScreen(CourseUi.find(group.getWindow().getDecorView(), "作业", 0)));
        CourseUi.click(group, "作业");
        assertTrue(AppRun.until(() -> rows((ListView) StudyRun.view(group, R.id.noList)).containsAll(java.util.Arrays.asList("第三章 课后练习", "单元测验"))));
        return group;
    }

    /** Opens 单元测验 from the tab's row 1: 下一步 on its 考试说明, 确认 once the countdown dialog allows it; waits for its question. */
    private static Activity openExam(StudyGroupFragment group) throws Exception {
        ((ListView) StudyRun.view(group, R.id.noList)).performItemClick(null, 1, 1);
        // Row 1 is 单元测验. Its 考试说明 dialog goes on with 下一步, then a confirm button that is enabled
        // only after a countdown.
        CourseUi.clickDialog("下一步");
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.sure).isEnabled()));
        StudyRun.dialogView(R.id.sure).performClick();
        return opened(group, "情绪管理的第一步是：");
    }

    /** The seconds an exam's 剩余时间 shows, read from its h:m:s. */
    private static int secondsLeft(Activity exam) {
        // Expects the clock as three colon-separated numbers. For example, "00:29:58" gives 0·3600
        // + 29·60 + 58 = 1798.
        String[] hms = ((android.widget.TextView) exam.findViewById(R.id.desTime)).getText().toString().split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    @Test
    public void olderExamTimeRunsOnAcrossReopening() throws Exception {
        // A third student account, whose exam id ends in 100021 below.
        StudyGroupFragment group = olderCourseFromStart("13800000021");   // 王芳
        Activity exam = openExam(group);
        View close = StudyRun.dialogView(R.id.close);   // the guide of the first open
        assertTrue(AppRun.until(() -> AppRun.onScreen(close)));
        close.performClick();
        assertTrue(AppRun.until(() -> secondsLeft(exam) <= 30 * 60 - 2));   // two seconds of the 30 minutes have run
        option(exam, "觉察情绪").performClick();
        // Read after answering, so the reopened clock must show less than this.
        int left = secondsLeft(exam);
        // The back key asks whether to leave; 存档退出 saves and closes, which the wait below checks
        // through the `saveExamAnswer` request for 60002-100021.
        exam.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        CourseUi.clickDialog("存档退出");
        assertTrue(AppRun.until(() -> exam.isFinishing()
                && StudyRun.last(server, "/app-web-service/appserver/exam/saveExamAnswer").get("json").contains("\"stuExamId\":\"60002-100021\"")));

        Activity again = openExam(group);
        assertTrue(AppRun.until(() -> secondsLeft(again) > 0));
        AppRun.show(again, "old-exam-reopened");
        assertTrue(secondsLeft(again) < left);   // the time runs on from the first opening, not from the full 30 minutes
    }

    @Test
    public void olderGradeDetailAndRedo() throws Exception {
        // Uses the directly opened older screen for the default student, whose handed-in list
        // holds the graded report.
        StudyGroupFragment group = olderCourse();
        StudyRun.view(group, R.id.right).performClick();
        assertTrue(AppRun.until(() -> rows((ListView) StudyRun.view(group, R.id.yesList)).contains("第一章 读书报告")));
        ListView handedIn = (ListView) StudyRun.view(group, R.id.yesList);
        // Starts at 1 and skips null items. It taps each row whose `ExamInfo` name matches, so a
        // repeated name would start more than one page.
        for (int i = 1; i < handedIn.getCount(); i++)
            if (handedIn.getItemAtPosition(i) != null && "第一章 读书报告".equals(((com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult.ExamInfo) handedIn.getItemAtPosition(i)).name))
                handedIn.performItemClick(null, i, i);
        Activity grade = AppRun.follow(group, 1500);
        assertEquals(HomeworkGradeActivity.class, grade.getClass());
        // The grade page shows the total score and the objective and subjective parts.
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(grade), "本次成绩：18分")));
        AppRun.show(grade, "old-homework-grade");
        assertTrue(StudyRun.shows(AppRun.texts(grade), "本次成绩：18分"));
        assertTrue(StudyRun.shows(AppRun.texts(grade), "客观题"));
        assertTrue(StudyRun.shows(AppRun.texts(grade), "主观题"));

        // a redo: the reason is required, then it waits for the teacher
        grade.findViewById(R.id.rightBtn1).performClick();
        // The grade page's right button opens the redo application.
        Activity redo = AppRun.follow(grade, 300);
        assertEquals(HomeworkApplyRedoActivity.class, redo.getClass());
        // An empty reason is refused with a toast before any request.
        redo.findViewById(R.id.rightBtn1).performClick();
        assertEquals("申请理由不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) redo.findViewById(R.id.description)).setText("简答题想重新组织");
        redo.findViewById(R.id.rightBtn1).performClick();
        // With a reason, sending asks for confirmation first.
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "确定申请重做吗？"));
        StudyRun.dialogView(R.id.positiveButton).performClick();
        // After confirming, `applyRedo` is posted with the field named `studenteExamId`, the toast
        // reads 申请待审核, and the page finishes.
        assertTrue(AppRun.until(() -> "申请待审核".equals(ShadowToast.getTextOfLatestToast()) && "60003-100001".equals(StudyRun.last(server, "/onlineExam/app/applyRedo").get("studenteExamId"))
                && redo.isFinishing()));
        Map<String, String> sent = StudyRun.last(server, "/onlineExam/app/applyRedo");
        assertEquals("60003-100001", sent.get("studenteExamId"));
        assertEquals("12", sent.get("courseTranType"));
        assertEquals("申请待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(redo.isFinishing());

        // the answers: seen once, no redo any more
        grade.findViewById(R.id.see_all).performClick();
        // Before the answers open, the page warns that seeing them rules out a redo or make-up.
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "查看答案后将不可申请重做或申请补考"));
        StudyRun.dialogView(R.id.positiveButton).performClick();
        Activity detail = AppRun.follow(grade, 1500);
        assertEquals(HomeworkGradeDetailActivity.class, detail.getClass());
        // Opening the answers reports `updateCheckAnswer` for 60003-100001, and the detail page
        // sets result code 100.
        assertTrue(AppRun.until(() -> "60003-100001".equals(StudyRun.last(server, "/app-web-service/appserver/exam/updateCheckAnswer").get("stuExamId"))
                && shadowOf(detail).getResultCode() == 100));
        AppRun.show(detail, "old-homework-detail");
        assertEquals("60003-100001", StudyRun.last(server, "/app-web-service/appserver/exam/updateCheckAnswer").get("stuExamId"));
        assertTrue(StudyRun.shows(AppRun.texts(detail), "读书报告应包括："));
        assertEquals(100, shadowOf(detail).getResultCode());
    }

    /**
     * Lists `v` and all its descendants, depth first, each parent before its children.
     */
    private static List<View> all(View v) {
        List<View> out = new java.util.ArrayList<>();
        out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void answerCardAndTextInputHomework() throws Exception {
        // the oldest two forms, which nothing starts: they get the row of the homework list as "data"
        com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult paper = new com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult();
        // `ExamInfo` is an inner class here, so it needs a `HomeworkResult` instance to create it.
        com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult.ExamInfo card = paper.new ExamInfo();
        card.examId = "60004";
        card.exam = "4004";
        card.recruitId = "3101";
        card.name = "沟通技巧 答题卡";
        card.type = "1";
        // The card page takes its whole homework row as the "data" extra instead of separate ids.
        Activity make = Robolectric.buildActivity(MakeCardActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                MakeCardActivity.class).putExtra("data", card)).setup().get();
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(make), "沟通的基本要素不包括")));
        AppRun.show(make, "answer-card");
        assertTrue(StudyRun.shows(AppRun.texts(make), "沟通的基本要素不包括"));
        assertTrue(StudyRun.shows(AppRun.texts(make), "单选题"));
        // Nothing is answered yet, so the completion rate reads 0.0%.
        assertEquals("0.0%", ((android.widget.TextView) make.findViewById(R.id.course_homework_answerFinishingRate)).getText().toString());
        // Clicks every radio button labelled C anywhere under the answer list.
        for (View b : all(make.findViewById(R.id.answerList)))
            if (b instanceof android.widget.RadioButton && "C".equals(((android.widget.RadioButton) b).getText().toString()))
                b.performClick();
        make.findViewById(R.id.course_homework_answerSubmit).performClick();
        assertTrue(AppRun.until(() -> "上交成功".equals(ShadowToast.getTextOfLatestToast()) && make.isFinishing()));
        Map<String, String> sent = StudyRun.last(server, "/onlineExam/app/saveExamInfo");
        // The hand-in data joins the row's exam value 4004, then 801, then the chosen letter C,
        // with "@T@" between them.
        assertEquals("4004@T@801@T@C", sent.get("data"));
        // Handing in sends `saveType` 3; saving and going back, below, sends 2.
        assertEquals("3", sent.get("saveType"));
        assertEquals("上交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(make.isFinishing());
        // The card page finishes with result code 1 after a successful hand-in.
        assertEquals(1, shadowOf(make).getResultCode());

        com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult.ExamInfo essay = paper.new ExamInfo();
        essay.examId = "60005";
        essay.exam = "4005";
        essay.recruitId = "3101";
        essay.name = "我的大学生活";
        essay.type = "1";
        // Kept so the same intent can open the page a second time below.
        Intent write = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MakeInputActivity.class).putExtra("data", essay);
        Activity input = Robolectric.buildActivity(MakeInputActivity.class, write).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(input).contains("请以“我的大学生活”为题写一篇短文。")));
        AppRun.show(input, "text-input");
        assertTrue(AppRun.texts(input).contains("请以“我的大学生活”为题写一篇短文。"));
        ((EditText) all(input.findViewById(R.id.answerList)).stream()
                .filter(v -> v instanceof EditText).findFirst().get()).setText("大学让我学会了独立。");
        // Saving and going back sends the typed text as the data, and the page finishes.
        input.findViewById(R.id.course_homework_answerSaveBack).performClick();
        assertTrue(AppRun.until(() -> input.isFinishing() && "大学让我学会了独立。".equals(StudyRun.last(server, "/onlineExam/app/saveExamInfo").get("data"))));
        sent = StudyRun.last(server, "/onlineExam/app/saveExamInfo");
        assertEquals("大学让我学会了独立。", sent.get("data"));
        assertEquals("2", sent.get("saveType"));
        assertTrue(input.isFinishing());
        // opened again, the saved answer is there
        Activity again = Robolectric.buildActivity(MakeInputActivity.class, write).setup().get();
        // A fresh page built from the same intent must show the text saved before.
        assertTrue(AppRun.until(() -> AppRun.texts(again).contains("大学让我学会了独立。")));
        assertTrue(AppRun.texts(again).contains("大学让我学会了独立。"));
    }

    @Test
    public void listRefreshIsRateLimited() throws Exception {
        // The rate limit counts from the first load made here.
        Activity exams = examList("2001");
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第一章 单元作业")));
        // Counted before the refresh, since this list path was also asked in earlier tests.
        int asked = server.posted("/appstudent/appserver/exam/findAllExamInfo").size();
        ((com.ralnoto.wisdomtree.widget.MyListView) exams.findViewById(R.id.unsubmitListView)).doRefresh();
        // The refresh is refused locally: the toast gives the wait, and no list request is sent.
        AppRun.pump(500);
        // the wait is 300 s from the first load, shown in whole minutes rounded up
        assertTrue(ShadowToast.getTextOfLatestToast().matches("您刷新过于频繁，请过[56]分钟后再试"));
        // An unchanged count shows the refused refresh never reached the server.
        assertEquals(asked, server.posted("/appstudent/appserver/exam/findAllExamInfo").size());
    }

    @Test
    public void examNotOpenYetAndRefusalsShowTheirMessage() throws Exception {
        // Recruit 2001's list includes 期中考试, which is not open yet.
        Activity exams = examList("2001");
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("期中考试")));
        int asked = server.posted("/appstudent/student/exam/canIntoExam").size();
        ((ListView) exams.findViewById(R.id.unsubmitListView)).performItemClick(null, 3, 3);
        // Tapping that row shows the not-yet-open message straight away, without asking
        // `canIntoExam`; the count below checks this.
        AppRun.pump(500);
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "别急，考试将于"));
        assertEquals(asked, server.posted("/appstudent/student/exam/canIntoExam").size());

        // A recruit the server does not know makes the list show the not-found toast instead of
        // rows.
        examList("2099");
        assertTrue(AppRun.until(() -> "没有找到该课程".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("没有找到该课程", ShadowToast.getTextOfLatestToast());
    }
}
