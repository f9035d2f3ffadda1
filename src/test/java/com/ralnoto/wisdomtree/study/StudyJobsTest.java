/*
 * Exercises the study tab and the screens reached from it under Robolectric. One stub server is
 * kept in a static field for the whole class, and the seed user is logged in before each test.
 * Tests launch the app or build single activities, click views, then wait with AppRun.until for
 * screen texts and server posts, usually asserting each part again afterwards so that a failure
 * points to one condition. Posts are read back from the server's records by path, with
 * StudyRun.last giving the fields of the newest one. Some tests set shared application state, such
 * as AbleApplication.userId, isLogin and config, before the screens read it.
 */
package com.ralnoto.wisdomtree.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.certificate.PurchaseInfoActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;
import com.ralnoto.wisdomtree.newforum.NewForumCourseActivity;
import com.ralnoto.wisdomtree.score.CourseScoreActivity;
import com.ralnoto.wisdomtree.score.MyScoreActivity;
import com.ralnoto.wisdomtree.score.MyScoreInfoActivity;
import com.ralnoto.wisdomtree.score.NoScoreActivity;
import com.ralnoto.wisdomtree.score.SurveyReportActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Keys;
import server.StubServer;

/** The study tab and the screens it leads to, for the seed user logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyJobsTest {

    /**
     * Kept from start so each test can count and read the posts made to a given path.
     */
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start();
    }

    @Before
    public void login() throws Exception {
        // Every test starts logged in as the seed user; a test needing another user changes the
        // login state after this.
        StudyRun.login();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void studyTabShowsCourseCardsAndUploadsOfflineProgress() throws Exception {
        // a video watched offline: userId-recruitId-lessonId-lessonVideoId-playTimes-learnTime-size-pcourseId-chapterId-videoId-sign
        // (lesson 2.1 of 大学生心理健康, 300 of its 360 s)
        AbleApplication.config.setProMess("100001-2001-8003", "100001-2001-8003-0-120-300-2048-5001-8200-9003-x");
        // The offline record is stored before launch, so the study tab finds it on start and
        // offers to upload it.
        Activity main = AppRun.launch(8000);
        // One combined wait covers the card's progress line, its 1/3 count and 继续学习 button, the
        // progress request for recruit 2001 and the upload prompt. The separate assertions after
        // it repeat each part.
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("当前进度" + progress(main) + "%   标准进度40%") && AppRun.texts(main).containsAll(java.util.Arrays.asList("大学生心理健康", "1/3", "继续学习"))
                && "2001".equals(StudyRun.last(server, "/appstudent/student/tutorial/getOnlineProcess").get("recruitId"))
                && StudyRun.dialogTexts().containsAll(java.util.Arrays.asList("您有1个视频进度可以更新，是否现在更新进度?", "确定"))));
        AppRun.show(main, "study-tab");
        assertTrue(AppRun.texts(main).contains("大学生心理健康"));
        // before holds the card's progress now, to compare once the record is uploaded.
        int before = progress(main);
        assertTrue(AppRun.texts(main).contains("当前进度" + before + "%   标准进度40%"));
        assertTrue(AppRun.texts(main).contains("1/3"));
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("继续学习"));
        assertEquals("2001", StudyRun.last(server, "/appstudent/student/tutorial/getOnlineProcess").get("recruitId"));

        assertTrue(StudyRun.dialogTexts().containsAll(java.util.Arrays.asList("您有1个视频进度可以更新，是否现在更新进度?", "确定")));
        // Counting course-list posts before the upload lets the test prove the list is requested
        // again afterwards.
        int listed = server.posted("/appstudent/student/tutorial/getStudyingCourseList").size();
        // Confirming the prompt uploads the stored record, empties the stored records and reloads
        // the course list, all of which the wait checks.
        StudyRun.dialogView(R.id.positiveButton).performClick();
        assertTrue(AppRun.until(() -> StudyRun.last(server, "/appstudent/student/tutorial/saveLearningRecordByToken").get("jsonStr").contains("\"lessonId\":8003")
                && AbleApplication.config.getAllProMess().isEmpty() && server.posted("/appstudent/student/tutorial/getStudyingCourseList").size() > listed
                && progress(main) > before));
        Map<String, String> sent = StudyRun.last(server, "/appstudent/student/tutorial/saveLearningRecordByToken");
        assertTrue(sent.get("jsonStr").contains("\"lessonId\":8003"));
        // secretStr must open with Keys.open to exactly the jsonStr sent beside it.
        assertEquals(sent.get("jsonStr"), Keys.open(sent.get("secretStr")));
        assertTrue(AbleApplication.config.getAllProMess().isEmpty());
        assertTrue(server.posted("/appstudent/student/tutorial/getStudyingCourseList").size() > listed);
        // the course's progress, read again, counts the record uploaded
        assertTrue(progress(main) > before);

        // after a log-in the tab checks once for courses still waiting for their exam: none here
        int checked = server.posted("/appstudent/appserver/studentRegister/listNoneCheckCourseInfo").size();
        // isLogin true marks a fresh log-in. The tab's check runs when the broadcast arrives and
        // sets the flag back to false, which the wait watches for.
        AbleApplication.isLogin = true;
        com.ralnoto.wisdomtree.receiver.Action.sendNoneCheckCourseBroadcast(main);
        assertTrue(AppRun.until(() -> !AbleApplication.isLogin && server.posted("/appstudent/appserver/studentRegister/listNoneCheckCourseInfo").size() > checked));
        assertFalse(AbleApplication.isLogin);
        assertTrue(server.posted("/appstudent/appserver/studentRegister/listNoneCheckCourseInfo").size() > checked);
        assertEquals("1", StudyRun.last(server, "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo").get("appType"));
    }

    /** The progress the first course card shows. */
    public static int progress(Activity main) {
        // Takes the first text starting with 当前进度 and parses what lies between its fourth
        // character and the first %: for 当前进度35%   标准进度40% that is 35. A non-integer there throws
        // NumberFormatException, and no such text throws AssertionError.
        for (String t : AppRun.texts(main))
            if (t.startsWith("当前进度"))
                return Integer.parseInt(t.substring(4, t.indexOf('%')));
        throw new AssertionError("no progress shown");
    }

    @Test
    public void newStudentSeesAdvertAndCourseWaitingForConfirmation() throws Exception {
        // a student of the seed school whose school assigned her a course she has not confirmed yet
        AbleApplication.userId = "100021";
        // The user id is set both on the application and in the stored config, along with the
        // account, name and student code, so screens reading either source see the same user.
        AbleApplication.config.setUser("id", "100021");
        AbleApplication.config.setAccount("13800000021");
        AbleApplication.config.setUser("realName", "王芳");
        AbleApplication.config.setUser("code", "2019003");
        Activity first = AppRun.launch(8000);
        // the tab's check for courses waiting opens the list to confirm from its reply
        assertTrue(AppRun.until(() -> first instanceof com.ralnoto.wisdomtree.newstudent.CourseListActivity || shadowOf(first).peekNextStartedActivity() != null));
        // The confirmation list reached here must show the assigned course that is not yet
        // confirmed.
        Activity confirm = AppRun.follow(first, 100);
        assertEquals(com.ralnoto.wisdomtree.newstudent.CourseListActivity.class, confirm.getClass());
        assertTrue(AppRun.texts(confirm).contains("创新创业基础"));
        // The main screen is taken from its static instance, since first may be the list screen
        // instead.
        Activity main = com.ralnoto.wisdomtree.login.MainGroupActivity.activityInstance;

        // the study tab's advert: its picture loads, then the pop-up opens; a tap opens its page
        assertTrue(AppRun.until(() -> "100021".equals(StudyRun.last(server, "/appstudent/student/home/getStudentAdvertisement").get("userId"))
                && ((android.widget.ImageView) StudyRun.dialogView(R.id.ad_marketing_pic)).getDrawable() != null));
        assertEquals("100021", StudyRun.last(server, "/appstudent/student/home/getStudentAdvertisement").get("userId"));
        android.widget.ImageView picture = (android.widget.ImageView) StudyRun.dialogView(R.id.ad_marketing_pic);
        assertNotNull(picture);
        assertNotNull(picture.getDrawable());
        // Tapping the advert starts a page with its address in serviceUrl and closes the pop-up,
        // so adLayout can no longer be found.
        StudyRun.dialogView(R.id.adLayout).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.OverseasActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.portal.example/activity/freshman", page.getStringExtra("serviceUrl"));
        assertNull(StudyRun.dialogView(R.id.adLayout));

        // after a log-in the tab checks for courses still waiting: the new course opens the list to confirm
        AbleApplication.isLogin = true;
        com.ralnoto.wisdomtree.receiver.Action.sendNoneCheckCourseBroadcast(main);
        // The check's reply holds one waiting course, recruit 8803, sent to the list screen as a
        // Serializable list extra.
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.newstudent.CourseListActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName())));
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.newstudent.CourseListActivity.class.getName(), list.getComponent().getClassName());
        java.util.List<?> courses = (java.util.List<?>) list.getSerializableExtra("list");
        assertEquals(1, courses.size());
        assertEquals("8803", ((com.ralnoto.wisdomtree.entity.RecruitList) courses.get(0)).recruitId);
    }

    @Test
    public void cardButtonsOpenTheirScreens() throws Exception {
        Activity main = AppRun.launch(8000);
        // The card's buttons exist only once the course list has loaded, so the wait checks for
        // goStudy.
        assertTrue(AppRun.until(() -> StudyRun.view(main, R.id.goStudy) != null));
        StudyRun.view(main, R.id.goStudy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDirectoryVideoActivityNew.class.getName(), next.getComponent().getClassName());
        // The card passes its CourseEntity whole under studyCourse.
        assertEquals("2001", ((CourseEntity) next.getSerializableExtra("studyCourse")).recruitId);
        Thread.sleep(1100); // the card ignores taps within a second of the last
        StudyRun.view(main, R.id.forumLayout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewForumCourseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("心理学1班", next.getStringExtra("className"));
        Thread.sleep(1100);
        StudyRun.view(main, R.id.liveLayout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeetingClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4001", next.getStringExtra("classId"));
        // A tap right after the previous one starts nothing, so no intent is queued.
        StudyRun.view(main, R.id.liveLayout).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutStudyTabAsksToLogIn() throws Exception {
        // With no user id the tab must not request the course list, which the unchanged post count
        // checks.
        AbleApplication.userId = null;
        int listed = server.posted("/appstudent/student/tutorial/getStudyingCourseList").size();
        Activity main = AppRun.launch(8000);
        ((com.ralnoto.wisdomtree.login.MainGroupActivity) main).setChecked(0);
        // The half-second pump after selecting tab 0 lets the tab draw before its texts are read.
        AppRun.pump(500);
        AppRun.show(main, "study-tab-logged-out");
        assertTrue(AppRun.texts(main).contains("登录后查看你正在学习的课程"));
        assertFalse(AppRun.texts(main).contains("大学生心理健康"));
        assertEquals(listed, server.posted("/appstudent/student/tutorial/getStudyingCourseList").size());
        StudyRun.view(main, R.id.goLoginTv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studyAnalysisAndScoreRules() throws Exception {
        Activity main = AppRun.launch(8000);
        // courseRe appears with the first course card; its click opens the analysis for that
        // course, recruit 2001.
        assertTrue(AppRun.until(() -> StudyRun.view(main, R.id.courseRe) != null));
        StudyRun.view(main, R.id.courseRe).performClick();
        Activity analysis = AppRun.follow(main, 2000);
        assertEquals(StudyAnalysisActivity.class, analysis.getClass());
        assertTrue(AppRun.until(() -> "2001".equals(StudyRun.last(server, "/appstudent/student/tutorial/getStudentScore").get("recruitId"))
                && ((android.widget.TextView) analysis.findViewById(R.id.exam_time)).getText().toString().matches("\\d{4}/\\d{2}/\\d{2} - \\d{4}/\\d{2}/\\d{2}")));
        AppRun.show(analysis, "study-analysis");
        assertEquals("2001", StudyRun.last(server, "/appstudent/student/tutorial/getStudentScore").get("recruitId"));
        // A course still running shows no certificate link.
        assertFalse(analysis.findViewById(R.id.look_certificate).isShown());
        String examTime = ((android.widget.TextView) analysis.findViewById(R.id.exam_time)).getText().toString();
        // The exam window must read as two year/month/day dates joined by a dash.
        assertTrue(examTime, examTime.matches("\\d{4}/\\d{2}/\\d{2} - \\d{4}/\\d{2}/\\d{2}"));

        analysis.findViewById(R.id.scoreRule).performClick();
        Activity rules = AppRun.follow(analysis, 500);
        assertEquals(ScoreRuleActivity.class, rules.getClass());
        AppRun.show(rules, "score-rules");
        assertTrue(StudyRun.shows(AppRun.texts(rules), "40"));
    }

    /** 学习分析's circle draws its ring, total and part scores in white: they stand on the view's own colour. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void studyAnalysisShowsTheScores() throws Exception {
        Activity main = AppRun.launch(8000);
        assertTrue(AppRun.until(() -> StudyRun.view(main, R.id.courseRe) != null));
        StudyRun.view(main, R.id.courseRe).performClick();
        Activity analysis = AppRun.follow(main, 500);
        View circle = analysis.findViewById(R.id.mCirclePieView);
        // More than 300 white pixels inside the circle means text is drawn there. whites gives 0
        // on a white ground, so the wait fails rather than count the ground.
        assertTrue(AppRun.until(() -> whites(analysis, circle) > 300));     // the total and part scores, drawn in white
        AppRun.show(analysis, "study-analysis-scores");
    }

    /** The white pixels the screen shows within the view; 0 when the view stands on white, where nothing white reads. */
    private static int whites(Activity a, View v) {
        AppRun.texts(a);        // laid out as the next frame is
        View decor = a.getWindow().getDecorView();
        // The whole window is drawn into a bitmap the size of the decor view, and the view is
        // found by its window coordinates.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The probe is the view's bottom-left pixel. If it is pure white, ground and text could
        // not be told apart, so 0 is returned instead.
        if (shot.getPixel(at[0], at[1] + v.getHeight() - 1) == android.graphics.Color.WHITE)      // the view's ground
            return 0;
        int n = 0;
        // Every pixel of the view's rectangle is scanned, 4000 for a 100 by 40 view, and only
        // pixels exactly equal to opaque white are counted, so blended edge pixels are not.
        for (int x = at[0]; x < at[0] + v.getWidth(); x++)
            for (int y = at[1]; y < at[1] + v.getHeight(); y++)
                if (shot.getPixel(x, y) == android.graphics.Color.WHITE)
                    n++;
        return n;
    }

    /** The card of a course whose study time is over, as the study tab sends it. */
    private static CourseEntity endedCourse() {
        // recruitId 1990 links this card to the final score, survey and certificate replies
        // checked below.
        CourseEntity c = new CourseEntity();
        c.recruitId = "1990";
        c.courseId = "5002";
        c.courseName = "数据分析入门";
        c.courseType = 1;
        c.courseState = 3;
        c.startTime = "2026-05-01 08:00:00";
        c.endTime = "2026-10-18 23:59:59";
        return c;
    }

    @Test
    public void finalScoreAsksForTheSurveyOnce() throws Exception {
        // The ended course goes in as the myCourse extra, so the analysis shows its final score
        // and the survey prompt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyAnalysisActivity.class);
        intent.putExtra("myCourse", endedCourse());
        Activity analysis = Robolectric.buildActivity(StudyAnalysisActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(analysis), "本课程最终成绩 88 分") && analysis.findViewById(R.id.dialog_layout).getVisibility() == View.VISIBLE
                && analysis.findViewById(R.id.look_certificate).isShown()));
        AppRun.show(analysis, "study-analysis-final");
        assertTrue(StudyRun.shows(AppRun.texts(analysis), "本课程最终成绩 88 分"));
        assertTrue(analysis.findViewById(R.id.look_certificate).isShown());
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.dialog_layout).getVisibility());

        // Agreeing to the survey opens the survey screen for this course.
        analysis.findViewById(R.id.sure_dialog).performClick();
        Activity survey = AppRun.follow(analysis, 1500);
        assertEquals(DoSurveyActivity.class, survey.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(survey).contains("你对本课程有什么建议？")));
        // Handing in with the question unanswered is refused with a prompt naming what is left,
        // which cancel closes.
        survey.findViewById(R.id.rightText).performClick();
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "题未做"));
        StudyRun.dialogView(R.id.cancel).performClick();
        // a written answer may hold quotes and line breaks (the box takes six lines)
        String advice = "多安排一些案例分析，比如\"定价\"\n和\"选址\"";
        ((EditText) survey.findViewById(R.id.input)).setText(advice);
        // Handing in now asks for confirmation, and sure sends the answers.
        survey.findViewById(R.id.rightText).performClick();
        StudyRun.dialogView(R.id.sure).performClick();
        assertTrue(AppRun.until(() -> "61".equals(StudyRun.last(server, "/onlineSchool/teachSurveyApp/saveSurveyAnswer").get("teachSurveyId")) && survey.isFinishing()));
        Map<String, String> saved = StudyRun.last(server, "/onlineSchool/teachSurveyApp/saveSurveyAnswer");
        assertEquals("61", saved.get("teachSurveyId"));
        assertTrue(saved.get("answerJsonObj").contains("多安排一些案例分析"));
        // Parsing the JSON and reading the first answer's content back proves the quotes and the
        // line break survive escaping unchanged.
        assertEquals(advice, com.google.gson.JsonParser.parseString(saved.get("answerJsonObj")).getAsJsonObject()
                .getAsJsonArray("answerArrayJson").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(survey.isFinishing());

        // the next analysis of this course asks the server, which now knows the survey is done
        AbleApplication.config.setTimeLong("doSurveyTime" + AbleApplication.userId + "1990", 0);
        // With the stored survey time for this user and recruit 1990 set to 0 just above, the new
        // analysis must not show the survey prompt again.
        Activity again = Robolectric.buildActivity(StudyAnalysisActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(again), "本课程最终成绩 88 分")));
        assertFalse(again.findViewById(R.id.dialog_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void finishedCoursesCertificatePreviewBuyAndShare() throws Exception {
        Activity ended = Robolectric.buildActivity(EndCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EndCourseActivity.class)).setup().get();
        // The ended-courses list loads from the server, and the ended course's card shows score
        // 88.
        assertTrue(AppRun.until(() -> AppRun.texts(ended).contains("数据分析入门") && AppRun.texts(ended).contains("88")));
        AppRun.show(ended, "end-courses");
        assertTrue(AppRun.texts(ended).contains("数据分析入门"));
        assertTrue(AppRun.texts(ended).contains("88"));

        StudyRun.view(ended, R.id.courseInfo).performClick();
        assertTrue(AppRun.until(() -> shadowOf(ended).peekNextStartedActivity() != null));    // after the certificate and order replies
        Activity cert = AppRun.follow(ended, 1500);
        assertEquals(TestCertificateActivity.class, cert.getClass());
        // The certificate URL joins recruit 1990 and user 100001 under the server's /certificate
        // path.
        assertEquals(server.url() + "/certificate/1990-100001.png", cert.getIntent().getStringExtra("certifyUrl"));
        AppRun.show(cert, "certificate");

        cert.findViewById(R.id.buy_btn).performClick();
        Activity buy = AppRun.follow(cert, 500);
        assertEquals(PurchaseInfoActivity.class, buy.getClass());
        // Buying with empty fields is refused with a toast, and the screen stays open.
        buy.findViewById(R.id.buy_btn).performClick();
        assertEquals("请填写完整的收件信息", ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.stuName)).setText("林晓");
        ((EditText) buy.findViewById(R.id.stuPhone)).setText("13800000001");
        ((EditText) buy.findViewById(R.id.stuAddress)).setText("东山大学北区5号楼");
        // With the fields filled, the purchase goes ahead but payment does not complete here, so
        // the screen finishes with code 300.
        buy.findViewById(R.id.buy_btn).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isFinishing());
        assertEquals(300, shadowOf(buy).getResultCode());

        // Code 300 handed back leaves the certificate screen open, and the next purchase start
        // carries the address entered before.
        shadowOf(cert).receiveResult(new Intent(cert, PurchaseInfoActivity.class), 300, shadowOf(buy).getResultIntent());
        assertFalse(cert.isFinishing());
        cert.findViewById(R.id.buy_btn).performClick();
        Intent again = shadowOf(cert).getNextStartedActivity();
        assertEquals("东山大学北区5号楼", again.getStringExtra("stuAddress"));

        // share: the choice of apps, and WeChat is not on this device
        cert.findViewById(R.id.shareLayout).performClick();
        // The share dialog gets 300 ms to appear before its option is tapped, and another 300 ms
        // before the toast is read.
        AppRun.pump(300);
        assertNotNull(StudyRun.dialogView(R.id.share_wes));
        StudyRun.dialogView(R.id.share_wes).performClick();
        AppRun.pump(300);
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myScoresSurveyFirstThenScoreCardWithShare() throws Exception {
        // The same open intent is reused at the end to read the list again after the survey.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyScoreActivity.class);
        Activity scores = Robolectric.buildActivity(MyScoreActivity.class, open).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(scores).contains("创业管理")));
        AppRun.show(scores, "my-scores");
        // The results request names the logged-in user as loginUserId.
        assertEquals("100001", StudyRun.last(server, "/onlineSchool/app/stuResult/resultList").get("loginUserId"));
        java.util.List<String> texts = AppRun.texts(scores);
        assertTrue(texts.contains("创业管理"));
        assertTrue(texts.contains("结束时间  2026.07.10"));
        assertTrue(texts.contains("查看成绩"));
        assertTrue(texts.contains("92分"));
        ListView list = (ListView) scores.findViewById(R.id.myListView);
        // Items are clicked by position with no row view, and each position is a different case: 3
        // a score still being counted, 2 a plain score card, 5 a card with a certificate, 4 a
        // detail page and 1 a score waiting for its survey.
        list.performItemClick(null, 3, 3);
        assertEquals("成绩统计中,请耐心等待", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 2, 2);
        Intent card = shadowOf(scores).getNextStartedActivity();
        assertEquals(CourseScoreActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1970", card.getStringExtra("recruitId"));
        // The card built from the started intent shows the 92 listed for it.
        assertTrue(AppRun.texts(Robolectric.buildActivity(CourseScoreActivity.class, card).setup().get()).contains("92"));
        // a course with a certificate: its score card offers it
        list.performItemClick(null, 5, 5);
        Activity certified = Robolectric.buildActivity(CourseScoreActivity.class, shadowOf(scores).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(certified).contains("查看证书")));
        // The certificate check is made for recruit 1990.
        assertEquals("1990", StudyRun.last(server, "/app-web-service/student/StuResultManage/getIfHasCertifyImg").get("recruitId"));
        AppRun.show(certified, "course-score-certified");
        list.performItemClick(null, 4, 4);
        Activity info = AppRun.follow(scores, 300);
        assertEquals(MyScoreInfoActivity.class, info.getClass());
        assertTrue(AppRun.texts(info).contains("书法鉴赏"));

        // the score of a course waits for its survey: a question left out is pointed out, then it is handed in
        list.performItemClick(null, 1, 1);
        // Position 1 asks for the survey first, and sure opens the survey screen.
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "你需要完成一份调查报告"));
        StudyRun.dialogView(R.id.sure).performClick();
        Activity survey = AppRun.follow(scores, 1500);
        assertEquals(SurveyReportActivity.class, survey.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(survey).contains("你常用哪些学习资料？")));    // the survey's reply
        AppRun.show(survey, "survey-report");
        // options holds the current question's rows; the same group is read again after down moves
        // to the next question.
        android.view.ViewGroup options = (android.view.ViewGroup) survey.findViewById(R.id.optionLayout);
        ((EditText) options.getChildAt(options.getChildCount() - 1).findViewById(R.id.input)).setText("同学的笔记");    // "other" alone
        survey.findViewById(R.id.down).performClick();
        assertTrue(AppRun.texts(survey).contains("你对本课程的总体评价是？"));
        // The loop clicks the row whose option text is 满意.
        for (int i = 0; i < options.getChildCount(); i++)
            if (AppRun.texts(survey).contains("满意") && "满意".equals(((android.widget.TextView) options.getChildAt(i).findViewById(R.id.option)).getText().toString()))
                options.getChildAt(i).performClick();
        // Handing in while the third question is still blank is refused, and cancel returns to it.
        survey.findViewById(R.id.rightText).performClick();
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "题未做"));
        StudyRun.dialogView(R.id.cancel).performClick();
        survey.findViewById(R.id.down).performClick();
        assertTrue(AppRun.texts(survey).contains("你最喜欢哪一章？"));
        ((EditText) StudyRun.view(survey, R.id.input)).setText("第三章 商业模式");
        survey.findViewById(R.id.rightText).performClick();
        assertTrue(StudyRun.shows(StudyRun.dialogTexts(), "你已完成了本次调查"));
        StudyRun.dialogView(R.id.sure).performClick();
        // After confirmation the answers are posted for survey 62 and the success toast shows. The
        // expected JSON fixes the order of the answers and flags the written one with
        // isExtraOptions 1.
        assertTrue(AppRun.until(() -> "62".equals(StudyRun.last(server, "/onlineSchool/teachSurveyApp/saveSurveyAnswer").get("teachSurveyId")) && "交卷成功".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> saved = StudyRun.last(server, "/onlineSchool/teachSurveyApp/saveSurveyAnswer");
        assertEquals("62", saved.get("teachSurveyId"));
        assertTrue(saved.get("answerJsonObj").contains("\"answerArrayJson\":[{\"problemId\":\"10\",\"content\":\"同学的笔记\",\"isExtraOptions\":\"1\"},{\"problemId\":\"11\",\"content\":\"112\""));
        assertTrue(saved.get("answerJsonObj").contains("第三章 商业模式"));
        assertEquals("交卷成功", ShadowToast.getTextOfLatestToast());

        // the score card, and its share: a picture of the card, then the choice of apps
        Activity scoreCard = AppRun.follow(survey, 1000);
        assertEquals(CourseScoreActivity.class, scoreCard.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(scoreCard).containsAll(java.util.Arrays.asList("创业管理", "林晓", "85"))));
        AppRun.show(scoreCard, "course-score");
        assertTrue(AppRun.texts(scoreCard).contains("创业管理"));
        assertTrue(AppRun.texts(scoreCard).contains("林晓"));
        assertTrue(AppRun.texts(scoreCard).contains("85"));
        scoreCard.findViewById(R.id.score_share).performClick();
        // Sharing first writes a picture of the card, so the app choice is waited for after a
        // pump.
        AppRun.pump(1000);
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.share_wes) != null));    // once the card's picture is written
        assertNotNull(StudyRun.dialogView(R.id.share_wes));

        // the list again: the survey is done, the score shows
        Activity again = Robolectric.buildActivity(MyScoreActivity.class, open).setup().get();
        // A new list built from the same intent now shows the score 85 for that course.
        assertTrue(AppRun.until(() -> AppRun.texts(again).contains("85分")));
        assertTrue(AppRun.texts(again).contains("85分"));

        // the no-score page, which nothing starts: the course name as its title
        Activity none = Robolectric.buildActivity(NoScoreActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NoScoreActivity.class).putExtra("courseName", "数据结构")).setup().get();
        assertTrue(AppRun.texts(none).contains("数据结构"));
        // The page holds result code 1 right after setup, with no user action.
        assertEquals(1, shadowOf(none).getResultCode());
    }

    /** 我的成绩 is the user's own: 周航 reads his result only, and his card of the course whose certificate is 林晓's offers none. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void myScoresOfAnotherUser() throws Exception {
        // Logs in as a second account by password, replacing the seed login made before the test.
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000002", "abc12345");
        Activity scores = Robolectric.buildActivity(MyScoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyScoreActivity.class)).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(scores).contains("72分")));
        AppRun.show(scores, "my-scores-other-user");
        assertTrue(AppRun.texts(scores).contains("数据分析入门"));
        // This user's list holds only their own course, not the seed user's.
        assertFalse(AppRun.texts(scores).toString(), AppRun.texts(scores).contains("创业管理"));
        ((ListView) scores.findViewById(R.id.myListView)).performItemClick(null, 1, 1);
        Activity card = com.ralnoto.wisdomtree.course.note.CourseRun.open(shadowOf(scores).getNextStartedActivity());
        // The certificate check is sent with this user's id, 100002, and the card then offers no
        // certificate link.
        assertTrue(AppRun.until(() -> "100002".equals(StudyRun.last(server, "/app-web-service/student/StuResultManage/getIfHasCertifyImg").get("userId"))));
        AppRun.show(card, "course-score-other-user");
        assertFalse(AppRun.texts(card).contains("查看证书"));
    }

    @Test
    public void dailyRanking() throws Exception {
        // Only the fields the ranking reads are set: the recruit, the name and studentCount, which
        // shows as the learner count.
        CourseEntity course = new CourseEntity();
        course.recruitId = "2001";
        course.courseName = "大学生心理健康";
        course.studentCount = 326;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyOverlordActivity.class);
        intent.putExtra("myCourse", course);
        Activity rank = Robolectric.buildActivity(StudyOverlordActivity.class, intent).setup().get();
        // The wait covers the learner count, a ranked user and the user's own place, written with
        // two spaces on each side of the number.
        assertTrue(AppRun.until(() -> AppRun.texts(rank).contains("共有326人学习") && AppRun.texts(rank).contains("周航") && StudyRun.shows(AppRun.texts(rank), "第  2  名")));
        AppRun.show(rank, "daily-rank");
        assertTrue(AppRun.texts(rank).contains("共有326人学习"));
        assertTrue(AppRun.texts(rank).contains("周航"));
        assertTrue(StudyRun.shows(AppRun.texts(rank), "第  2  名"));
    }

    @Test
    public void accountAndStudentNumberLoginView() throws Exception {
        // A bare Activity hosts the view, so only the view's own code runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewLoginView view = new NewLoginView(host, null);
        host.setContentView(view);
        final java.util.List<android.os.Message> replies = new java.util.ArrayList<>();
        // The handler keeps a copy of each message made with Message.obtain, because the looper
        // recycles the original after dispatch, clearing its what and obj.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            replies.add(android.os.Message.obtain(msg));
            return true;
        });

        // the account of the last log-in is filled in; the password is not
        assertEquals("13800000001", ((EditText) view.findViewById(R.id.account)).getText().toString());
        // checkContentIsOk returns the first problem as text, or an empty string when the fields
        // are complete.
        assertEquals("密码不能空", view.checkContentIsOk());
        ((EditText) view.findViewById(R.id.inputPassword)).setText("abc12345");
        assertEquals("", view.checkContentIsOk());
        // The reply arrives through the handler with the given what, 7, and an obj holding user id
        // 100001.
        view.loginAction(handler, 7, null, 1);
        assertTrue(AppRun.until(() -> replies.size() > 0));
        assertEquals(7, replies.get(0).what);
        assertTrue(replies.get(0).obj.toString().contains("100001"));

        // The right-hand switch turns the view to student-number login, whose button then reads
        // 下一步.
        view.findViewById(R.id.right).performClick();
        assertTrue(view.getLoginType());
        assertEquals("下一步", ((android.widget.Button) view.findViewById(R.id.login)).getText().toString());
        assertEquals("学号不能空", view.codeCheckContentIsOk());
        ((EditText) view.findViewById(R.id.intputCode)).setText("2019001");
        ((EditText) view.findViewById(R.id.codePassword)).setText("wrong");
        // A wrong password comes back as the error text in obj, in the second message.
        view.codeLoginAction("3001", handler, 8);
        assertTrue(AppRun.until(() -> replies.size() > 1));
        assertEquals("学号或密码错误", replies.get(1).obj);
        ((EditText) view.findViewById(R.id.codePassword)).setText("abc12345");
        view.codeLoginAction("3001", handler, 8);
        assertTrue(AppRun.until(() -> replies.size() > 2));
        assertEquals(8, replies.get(2).what);
        // The successful code login posts the student code to the student-code login path.
        assertEquals("2019001", StudyRun.last(server, "/app-web-service/appserver/studentRegister/loginByStudentCode").get("studentCode"));
    }
}
