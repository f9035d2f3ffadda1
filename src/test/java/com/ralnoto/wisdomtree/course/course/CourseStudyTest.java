package com.ralnoto.wisdomtree.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import org.robolectric.RuntimeEnvironment;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity;
import com.ralnoto.wisdomtree.maincourse.CourseUi;
import com.ralnoto.wisdomtree.pay.activity.ConfirmOrderActivity;
import com.ralnoto.wisdomtree.pay.activity.FreeChargeOrderActivity;
import com.ralnoto.wisdomtree.videocache.OfflineVideoTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static server.StubServer.last;

/** Course detail, preview and join; studying a course. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class CourseStudyTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedOut() {
        AbleApplication.userId = null;
    }

    private static List<Map<String, String>> posted(String path) throws Exception {
        return StubServer.start().posted(path);
    }

    @Test
    public void courseDetailShowsIntroChaptersCommentsAndJoins() throws Exception {
        com.ralnoto.wisdomtree.login.MainGroupActivity main = CourseUi.logIn();
        // The study tab, looked at first, lists the user's three courses.
        main.bottom.parent.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("1/3")));
        main.bottom.parent.getChildAt(2).performClick();
        assertTrue(AppRun.until(() -> !AppRun.texts(main).contains("1/3")));
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "大学生心理健康", 0) != null));
        CourseUi.click(main, "大学生心理健康");
        Activity detail = AppRun.follow(main, 3000);
        assertEquals(CourseInfoNewActivity.class, detail.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("王明") && AppRun.texts(detail).contains("免费")));
        AppRun.show(detail, "course-detail");
        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("王明") && texts.contains("免费"));
        detail.findViewById(R.id.rb_chapter_section).performClick();
        AppRun.pump(2000);
        AppRun.show(detail, "course-chapters");
        detail.findViewById(R.id.rb_comment).performClick();
        AppRun.pump(2000);
        AppRun.show(detail, "course-comments");

        detail.findViewById(R.id.tv_join_course).performClick();
        Activity order = AppRun.follow(detail, 1000);
        assertEquals(FreeChargeOrderActivity.class, order.getClass());
        // A free course has no billing: confirming enrols in its recruit and answers 99, which closes the detail too.
        AppRun.show(order, "free-order");
        CourseUi.click(order, "确认订单");
        assertTrue(AppRun.until(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()) && order.isFinishing()));
        Map<String, String> enrol = last("/CreateCourse/app/applyRecruitForNothing");
        assertEquals("6001", enrol.get("recruitId"));
        assertEquals("100001", enrol.get("userId"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals(99, shadowOf(order).getResultCode());
        shadowOf(detail).receiveResult(order.getIntent(), 99, null);
        assertTrue(detail.isFinishing());
        assertEquals(99, shadowOf(detail).getResultCode());
        assertTrue(myRecruits().contains("6001"));
        // The join's 99 reaches Discover, which reads its courses again (keeping the reply with its time) and shows the
        // study tab, with the joined course's card added; back on Discover, the course joined opens on 去学习.
        Long read = com.ralnoto.wisdomtree.utils.SharedPreferenceUtil.getLong("newAllCourseListTime", 0L, main);
        shadowOf(main).receiveResult(detail.getIntent(), 99, null);
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("1/4")));
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.utils.SharedPreferenceUtil.getLong("newAllCourseListTime", 0L, main) > read));
        main.bottom.parent.getChildAt(2).performClick();
        assertTrue(AppRun.until(() -> !AppRun.texts(main).contains("1/4")));
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "精选微课", 0) != null));
        CourseUi.click(main, "大学生心理健康");
        Activity joined = AppRun.follow(main, 2000);
        assertTrue(AppRun.until(() -> joined.findViewById(R.id.tv_go2study).isShown() && !joined.findViewById(R.id.tv_join_course).isShown()));
        AppRun.show(joined, "course-detail-joined");
        assertTrue(joined.findViewById(R.id.tv_go2study).isShown() && !joined.findViewById(R.id.tv_join_course).isShown());
        // 精选微课 reads its courses too: the course joined says 已加入.
        CourseUi.click(main, "更多", 1);
        Activity fine = AppRun.follow(main, 500);
        assertTrue(AppRun.until(() -> AppRun.texts(fine).contains("已加入")));
        AppRun.show(fine, "featured-joined");

        // A paid course goes to the order; the payment stand-in answers unpaid, so the course stays closed.
        CourseUi.click(main, "数据分析入门");
        Activity paid = AppRun.follow(main, 3000);
        assertTrue(AppRun.until(() -> AppRun.texts(paid).contains("用表格和图表读懂数据，掌握数据分析的基本方法。\n")));
        assertTrue(AppRun.texts(paid).contains("用表格和图表读懂数据，掌握数据分析的基本方法。\n"));
        paid.findViewById(R.id.tv_join_course).performClick();
        Activity confirm = AppRun.follow(paid, 1000);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        assertTrue(AppRun.texts(confirm).contains("课程价格：99.0"));
        CourseUi.click(confirm, "确认订单");
        AppRun.pump(300);
        assertEquals("支付未完成，课程未开通", ShadowToast.getTextOfLatestToast());
        assertTrue(!paid.isFinishing());
    }

    /** The user's courses as the app reads them next (the recruit screens' findCourseByUserId): their recruit ids. */
    private static List<String> myRecruits() throws Exception {
        final List<String> ids = new java.util.ArrayList<>();
        java.util.HashMap<String, String> form = new java.util.HashMap<>();
        form.put("userId", AbleApplication.userId);
        com.ralnoto.wisdomtree.utils.ThreadPoolUtils.execute(new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            com.ralnoto.wisdomtree.login.MyFragment.CourseListResponse reply = new com.google.gson.Gson().fromJson(
                    (String) msg.obj, com.ralnoto.wisdomtree.login.MyFragment.CourseListResponse.class);
            for (com.ralnoto.wisdomtree.entity.MyCourse c : reply.rt)
                ids.add(String.valueOf(c.recruitId));
            return true;
        }), com.ralnoto.wisdomtree.network.IP.ONLINE + "/onlineSchool/app/findCourseByUserId", form, 2);
        AppRun.until(() -> !ids.isEmpty());
        return ids;
    }

    /** Discover's 精选微课 offers recruit 6003 (中国传统文化): joined, the study tab lists it, and its 去学习 opens the study screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void joiningAFeaturedCourseListsItInTheStudyTab() throws Exception {
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000003", "abc12345");
        main.bottom.parent.getChildAt(2).performClick();
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "精选微课", 0) != null));
        CourseUi.click(main, "更多", 1);                  // 精选微课
        Activity fine = AppRun.follow(main, 2000);
        assertTrue(AppRun.until(() -> AppRun.texts(fine).contains("中国传统文化")));
        CourseUi.click(fine, "中国传统文化");
        Activity detail = AppRun.follow(fine, 3000);
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("赵云")));     // the detail's reply: its recruit
        detail.findViewById(R.id.tv_join_course).performClick();
        Activity order = AppRun.follow(detail, 1000);
        assertEquals(FreeChargeOrderActivity.class, order.getClass());
        CourseUi.click(order, "确认订单");
        assertTrue(AppRun.until(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("6003", last("/CreateCourse/app/applyRecruitForNothing").get("recruitId"));
        main.bottom.parent.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("中国传统文化")));
        AppRun.show(main, "study-tab-joined");
        // Back on 精选微课, the course joined (its recruit runs now) opens the study screen on 去学习.
        main.bottom.parent.getChildAt(2).performClick();
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "精选微课", 0) != null));
        CourseUi.click(main, "更多", 1);
        Activity again = AppRun.follow(main, 500);
        assertTrue(AppRun.until(() -> AppRun.texts(again).contains("已加入")));
        CourseUi.click(again, "中国传统文化");
        Activity joined = AppRun.follow(again, 500);
        assertTrue(AppRun.until(() -> joined.findViewById(R.id.tv_go2study).isShown()));
        AppRun.show(joined, "featured-joined-detail");
        joined.findViewById(R.id.tv_go2study).performClick();
        Activity study = AppRun.follow(joined, 500);
        assertEquals(CourseDirectoryVideoActivityNew.class, study.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(study).toString().contains("唐诗的气象")));
        AppRun.show(study, "featured-go-to-study");
    }

    @Test
    public void joiningNeedsALogIn() throws Exception {
        Activity main = AppRun.launch(10000);
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "大学生心理健康", 0) != null));
        CourseUi.click(main, "大学生心理健康");
        Activity detail = AppRun.follow(main, 3000);
        detail.findViewById(R.id.tv_join_course).performClick();
        AppRun.pump(300);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void studyALessonSwitchLineAndSpeedAndDownload() throws Exception {
        String server = StubServer.start().url();
        CourseUi.videoLength(server + "/line1/9001.mp4", 300000);
        CourseUi.videoLength(server + "/line2/9001.mp4", 300000);
        Activity study = openStudy();
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("第一章 认识心理健康") && texts.contains("1.1 什么是心理健康") && texts.contains("2.1 倾听与表达"));

        // Play a lesson: not on Wi-Fi, the screen asks first.
        CourseUi.click(study, "1.1 什么是心理健康");
        AppRun.pump(500);
        CourseUi.clickDialog("确定");
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("什么是心理健康") && AppRun.texts(study).contains("线路一")));
        texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("什么是心理健康") && texts.contains("线路一"));
        assertEquals("9001", last("/appstudent/student/live/getLineList").get("videoId"));
        assertTrue(AppRun.until(() -> "8001".equals(last("/appstudent/student/tutorial/getQuestionTimeAndIds").get("lessonId")) && last("/subtitle/9001.srt") != null));
        assertEquals("8001", last("/appstudent/student/tutorial/getQuestionTimeAndIds").get("lessonId"));
        assertTrue(posted("/subtitle/9001.srt").size() >= 1);

        // Switch the line.
        CourseUi.click(study, "线路一");
        AppRun.pump(300);
        CourseUi.clickPopup("线路二");
        assertTrue(AppRun.until(() -> "2".equals(last("/appstudent/student/live/changeLine").get("lineId")) && AppRun.texts(study).contains("线路二")));
        Map<String, String> change = last("/appstudent/student/live/changeLine");
        assertEquals("2", change.get("lineId"));
        assertTrue(AppRun.texts(study).contains("线路二"));

        // Speed 1.5x.
        CourseUi.click(study, "1.0x");
        AppRun.pump(300);
        CourseUi.clickPopup("1.5x");
        AppRun.pump(300);
        assertTrue(AppRun.texts(study).toString(), AppRun.texts(study).contains("1.5x"));
        AppRun.show(study, "study-play");

        // Download the next lesson (a device with a storage card, not on Wi-Fi: asked first); the file comes from the server.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CourseUi.click(study, "章节");
        AppRun.pump(500);
        android.view.View row = CourseUi.find(study.getWindow().getDecorView(), "1.2 情绪与压力", 0);
        while (row.findViewById(R.id.logodown2) == null)
            row = (android.view.View) row.getParent();
        row.findViewById(R.id.logodown2).performClick();
        AppRun.pump(500);
        CourseUi.clickDialog("确定");
        assertTrue(AppRun.until(() -> StubServer.last("/video/9002.mp4") != null));
        assertTrue(posted("/video/9002.mp4").size() >= 1);
    }

    @Test
    public void studyingShowsSubtitlesAsksTheQuestionAndSavesTheRecord() throws Exception {
        String server = StubServer.start().url();
        CourseUi.videoLength(server + "/line1/9001.mp4", 300000);
        CourseUi.videoLength(server + "/line1/9002.mp4", 420000);
        Activity study = openStudy();
        CourseUi.click(study, "1.1 什么是心理健康");
        AppRun.pump(500);
        CourseUi.clickDialog("确定");
        // the subtitles come two requests after the play starts: read with the clock held, so that it does not run past 00:04 first
        for (long end = System.nanoTime() + 60_000_000_000L; subtitles(study) == 0 && System.nanoTime() < end; Thread.sleep(20))
            shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("同学们好，欢迎来到心理健康课")));
        assertTrue(AppRun.texts(study).contains("同学们好，欢迎来到心理健康课"));     // subtitle at 00:01-00:04

        // At 00:30 the lesson stops for its pop-up question; answer B and close.
        AppRun.pump(30000);
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("心理健康包括哪些方面？") && AppRun.texts(study).contains("身体、心理和社会适应")));
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("心理健康包括哪些方面？") && texts.contains("身体、心理和社会适应"));
        CourseUi.click(study, "身体、心理和社会适应");
        study.findViewById(R.id.closeView).performClick();
        assertTrue(AppRun.until(() -> "8001".equals(last("/appstudent/student/tutorial/savePopupQuestionAnswer").get("lessonId")) && !AppRun.texts(study).contains("心理健康包括哪些方面？")));
        Map<String, String> answer = last("/appstudent/student/tutorial/savePopupQuestionAnswer");
        assertEquals("8001", answer.get("lessonId"));
        assertTrue(answer.get("jsonString"), answer.get("jsonString").contains("40012"));
        assertTrue(!AppRun.texts(study).contains("心理健康包括哪些方面？"));

        // Past half the lesson (300 s: at 153 s) the learning record is saved, signed, with a token asked for first.
        AppRun.pump(125000);
        assertTrue(AppRun.until(() -> last("/appstudent/student/tutorial/saveLearningRecordByToken").get("jsonStr").contains("00:02:33")));
        assertTrue(posted("/appstudent/student/tutorial/getSaveLearningRecordToken").size() >= 1);
        Map<String, String> record = last("/appstudent/student/tutorial/saveLearningRecordByToken");
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(record.get("jsonStr")).getAsJsonObject();
        assertEquals(8001, json.get("lessonId").getAsInt());
        assertEquals("00:02:33", json.get("learnTime").getAsString());
        assertTrue(record.get("secretStr") != null && json.get("token").getAsString().length() > 0);
        AppRun.pump(1000);
        study.findViewById(R.id.videoPlayView).performClick();     // the bars hid while it played; a tap shows them (they slide in)
        assertEquals(0, ((com.ralnoto.wisdomtree.vlc.VlcVideoPlayView) study.findViewById(R.id.videoPlayView)).getTopLayoutVisibility());
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("什么是心理健康")));
    }

    /** Lesson 1.1 played past half, then opened again and left early: the study screen, opened again, still has it learnt. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aShorterPlayKeepsTheTimeALessonReached() throws Exception {
        Activity study = playLessonOne();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("心理健康包括哪些方面？")));
        study.findViewById(R.id.closeView).performClick();
        AppRun.pump(125000);
        assertTrue(AppRun.until(() -> learnt("00:02:3").size() > 0 && OfflineVideoTest.status(study, "1.1 什么是心理健康") == R.drawable.course_directory_learned));
        play(study, "2.1 倾听与表达", false);
        AppRun.pump(5000);
        play(study, "1.1 什么是心理健康", false);         // from the start: the place kept is 2.1's
        AppRun.pump(8000);
        play(study, "2.1 倾听与表达", false);
        assertTrue(AppRun.until(() -> learnt("00:00:0").size() > 0));
        assertEquals(R.drawable.course_directory_learned, OfflineVideoTest.status(study, "1.1 什么是心理健康"));
        AppRun.show(study, "study-lesson-replayed");
        // back on 1.1: this screen stays open, and the download manager reports 1.1's subtitle to every screen open
        play(study, "1.1 什么是心理健康", false);

        Activity again = openStudy();
        assertTrue(AppRun.until(() -> OfflineVideoTest.status(again, "1.1 什么是心理健康") == R.drawable.course_directory_learned));
        AppRun.show(again, "study-lesson-kept");
    }

    /** The quiz at 0:30 of lesson 1.1, answered, shows the answer chosen when the lesson is played again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aQuizAnswerShowsWhenMetAgain() throws Exception {
        Activity study = playLessonOne();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("只有身体健康")));
        CourseUi.click(study, "只有身体健康");
        study.findViewById(R.id.closeView).performClick();
        assertTrue(AppRun.until(() -> "[{\"questionId\":\"4001\",\"optionIds\":\"40011\"}]".equals(last("/appstudent/student/tutorial/savePopupQuestionAnswer").get("jsonString"))));
        AppRun.pump(5000);
        play(study, "2.1 倾听与表达", false);
        AppRun.pump(5000);
        play(study, "1.1 什么是心理健康", false);         // from the start: the place kept is 2.1's
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("只有身体健康")));
        AppRun.show(study, "study-quiz-again");
        assertEquals(R.drawable.btn_sel_wrong, option(study, "只有身体健康"));
        assertEquals(0, option(study, "身体、心理和社会适应"));
    }

    /** The directory shows once, without the playlist over it; opened again with 2.1's place kept, a tap on 1.1 plays 1.1. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theDirectoryShowsOnceAndATappedLessonPlaysOverAKeptPlace() throws Exception {
        String server = StubServer.start().url();
        CourseUi.videoLength(server + "/line1/9001.mp4", 300000);
        CourseUi.videoLength(server + "/line1/9003.mp4", 360000);
        Activity study = openStudy();
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("第二章 人际交往")));
        AppRun.show(study, "study-directory");
        assertTrue(!study.findViewById(R.id.video_list_layout).isShown() && !AppRun.texts(study).contains("关闭"));
        play(study, "2.1 倾听与表达", true);
        AppRun.pump(13000);
        // back asks before it closes the player, keeping its place
        study.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        CourseUi.clickDialog("确定");
        Activity again = openStudy();
        play(again, "1.1 什么是心理健康", true);
        AppRun.show(again, "study-kept-place-tapped");
        assertTrue(again.findViewById(R.id.videoPlayView).isShown());
        assertTrue(AppRun.until(() -> subtitles(again) > 0));    // 1.1's subtitles read: no download of them left running
    }

    /** From the start, the study screen playing lesson 1.1 (whose quiz comes at 0:30); 2.1 is the lesson played between. */
    private static Activity playLessonOne() throws Exception {
        String server = StubServer.start().url();
        CourseUi.videoLength(server + "/line1/9001.mp4", 300000);
        CourseUi.videoLength(server + "/line1/9003.mp4", 360000);
        Activity study = openStudy();
        play(study, "1.1 什么是心理健康", true);
        return study;
    }

    private static long tapped;

    /**
     * Taps a lesson in the study screen's directory and waits for it to play: the screen's first play asks first (not on
     * Wi-Fi), and the directory takes a tap only a second after the one before (real time), as a user's next tap comes.
     */
    private static void play(Activity study, String lesson, boolean asks) throws Exception {
        if (CourseUi.find(study.getWindow().getDecorView(), "章节", 0) != null)
            CourseUi.click(study, "章节");      // the directory's tab, once a lesson plays
        Thread.sleep(Math.max(0, tapped + 1000 - System.currentTimeMillis()));
        CourseUi.click(study, lesson);
        tapped = System.currentTimeMillis();
        AppRun.pump(500);
        if (asks)
            CourseUi.clickDialog("确定");
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains(lesson.substring(4)) && AppRun.texts(study).contains("线路一")));
    }

    /** The learning records of lesson 8001 sent with a learnTime starting so. */
    private static List<Map<String, String>> learnt(String time) {
        List<Map<String, String>> out = new java.util.ArrayList<>();
        List<Map<String, String>> sent;
        try {
            sent = posted("/appstudent/student/tutorial/saveLearningRecordByToken");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (Map<String, String> f : sent)
            if (f.get("jsonStr").contains("\"lessonId\":8001,\"learnTime\":\"" + time))
                out.add(f);
        return out;
    }

    /** How many subtitles the study screen has read for the lesson playing. */
    private static int subtitles(Activity study) {
        List<?> read = org.robolectric.util.ReflectionHelpers.getField(study, "subtitleList");
        return read == null ? 0 : read.size();
    }

    /** The background of the letter of a quiz option (0: none, as an option not chosen). */
    private static int option(Activity study, String text) {
        android.view.View row = CourseUi.find(study.getWindow().getDecorView(), text, 0);
        while (!(row instanceof com.ralnoto.wisdomtree.widget.CustomExamOptionView))
            row = (android.view.View) row.getParent();
        android.graphics.drawable.Drawable letter = row.findViewById(R.id.option).getBackground();
        return letter == null ? 0 : shadowOf(letter).getCreatedFromResId();
    }

    /** At a phone's size the study screen shows the lesson's title and the player's controls within the window. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void studyScreenShowsItsControlsOnAPhone() throws Exception {
        CourseUi.videoLength(StubServer.start().url() + "/line1/9001.mp4", 300000);
        Activity study = openStudy();
        CourseUi.click(study, "1.1 什么是心理健康");
        AppRun.pump(500);
        CourseUi.clickDialog("确定");
        assertTrue(AppRun.until(() -> AppRun.texts(study).containsAll(java.util.Arrays.asList("什么是心理健康", "线路一"))));
        AppRun.show(study, "study-screen");
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("什么是心理健康", "1.0x", "线路一", "章节")));
    }

    /**
     * The size button asks for landscape and the host turns the phone: the same screen plays the lesson on, its video
     * now filling the window, no lessons below it; turned back, the player is the top third again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fullScreenTurnsTheSameScreenAndPlaysOn() throws Exception {
        CourseUi.videoLength(StubServer.start().url() + "/line1/9001.mp4", 300000);
        Activity study = openStudy();
        play(study, "1.1 什么是心理健康", true);
        study.findViewById(R.id.zoomImg).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, study.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        AppRun.controller.configurationChange();
        assertSame(study, AppRun.controller.get());
        com.ralnoto.wisdomtree.vlc.VlcVideoPlayView player = study.findViewById(R.id.videoPlayView);
        android.view.View video = player.findViewById(R.id.videoLayout);
        android.view.View window = study.getWindow().getDecorView();
        assertTrue(AppRun.until(() -> video.getWidth() == window.getWidth() && video.getHeight() == window.getHeight() && window.getWidth() > window.getHeight()));
        AppRun.show(study, "study-full-screen");
        assertTrue(player.isPlaying());
        List<String> texts = AppRun.texts(study);
        assertTrue(texts.toString(), texts.contains("什么是心理健康") && !texts.contains("1.2 情绪与压力"));
        // Back (the size button hides in landscape) turns it back: the player is the top third again, the lessons below it.
        study.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, study.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        AppRun.controller.configurationChange();
        assertTrue(AppRun.until(() -> window.getWidth() < window.getHeight() && player.getWidth() == window.getWidth()
                && Math.abs(player.getHeight() - window.getHeight() / 3) <= 1 && AppRun.texts(study).contains("1.2 情绪与压力")));
        AppRun.show(study, "study-full-screen-back");
        assertTrue(player.isPlaying());
    }

    /** From the start: log in from 我的, then the study tab's first course (大学生心理健康), its 继续学习. */
    public static Activity openStudy() throws Exception {
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345");
        main.bottom.parent.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> CourseUi.find(main.getWindow().getDecorView(), "继续学习", 0) != null));
        CourseUi.click(main, "继续学习");
        Activity study = AppRun.follow(main, 3000);
        assertEquals(CourseDirectoryVideoActivityNew.class, study.getClass());
        assertTrue(AppRun.until(() -> CourseUi.find(study.getWindow().getDecorView(), "1.1 什么是心理健康", 0) != null));
        return study;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void courseMaterialsBrowseAndOpen() throws Exception {
        Activity study = openStudy();
        AppRun.show(study, "study-screen");
        // The directory's bar: its toggle shows, and opens 笔记, 资料 and 见面课 in the bar; 资料 lists the materials by kind.
        android.view.View bar = study.findViewById(R.id.note_icon);
        android.widget.ImageView toggle = bar.findViewById(R.id.select);
        assertTrue(inBar(toggle, bar));
        assertTrue("no picture", toggle.getDrawable() != null && toggle.getDrawable().getIntrinsicWidth() > 0);
        toggle.performClick();
        for (int id : new int[] {R.id.biji, R.id.ziliao, R.id.jianminake})
            assertTrue(AppRun.until(() -> inBar(bar.findViewById(id), bar)));
        AppRun.show(study, "study-screen-toggle-open");
        bar.findViewById(R.id.ziliao).performClick();
        Activity category = AppRun.follow(study, 1500);
        AppRun.show(category, "materials");
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.CourseDocCategoryActivity.class, category.getClass());
        category.findViewById(R.id.course_lib_img).performClick();
        Activity images = AppRun.follow(category, 1500);
        assertTrue(AppRun.until(() -> AppRun.texts(images).contains("情绪调节示意图")));
        AppRun.show(images, "materials-images");
        List<String> texts = AppRun.texts(images);
        assertTrue(texts.toString(), texts.contains("情绪调节示意图") && !texts.contains("心理健康自测表"));
        assertEquals("2", last("/appstudent/student/tutorial/findDataByCourseId").get("type"));
        CourseUi.click(images, "情绪调节示意图");
        AppRun.pump(300);
        CourseUi.clickDialog("确定");                        // not on Wi-Fi: asked first
        AppRun.pump(300);
        Intent picture = shadowOf(images).getNextStartedActivity();
        assertEquals(StubServer.start().url() + "/data/3102.png", picture.getStringExtra("IMG_URL"));
    }

    /** The toggle's 笔记 opens the note page; its ← or the back key with nothing typed (no view has focus) shows the directory again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void notePageLeavesOnBackWithNothingTyped() throws Exception {
        Activity study = openStudy();
        android.view.View bar = study.findViewById(R.id.note_icon);
        bar.findViewById(R.id.select).performClick();
        assertTrue(AppRun.until(() -> inBar(bar.findViewById(R.id.biji), bar)));
        bar.findViewById(R.id.biji).performClick();
        android.view.View note = study.findViewById(R.id.noteContent), back = study.findViewById(R.id.backImg);
        assertTrue(AppRun.until(() -> AppRun.onScreen(note) && AppRun.onScreen(back)));
        AppRun.show(study, "study-note-page");
        back.performClick();
        assertTrue(AppRun.until(() -> !AppRun.onScreen(note) && AppRun.texts(study).contains("第一章 认识心理健康")));
        AppRun.show(study, "study-note-page-back");
        assertTrue(AppRun.until(() -> inBar(bar.findViewById(R.id.biji), bar)));
        bar.findViewById(R.id.biji).performClick();
        assertTrue(AppRun.until(() -> AppRun.onScreen(note)));
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP})
            study.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.until(() -> !AppRun.onScreen(note) && AppRun.texts(study).contains("第一章 认识心理健康")));
        AppRun.show(study, "study-note-page-back-key");
        assertTrue("the study screen closed", !study.isFinishing());
    }

    /** Whether v shows whole, with a size, within the bar, which lies within the window. */
    private static boolean inBar(android.view.View v, android.view.View bar) {
        int[] at = new int[2], b = new int[2];
        v.getLocationOnScreen(at);
        bar.getLocationOnScreen(b);
        android.graphics.Rect r = new android.graphics.Rect(), window = new android.graphics.Rect();
        bar.getRootView().getGlobalVisibleRect(window);
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && r.width() == v.getWidth()
                && r.height() == v.getHeight() && at[0] >= b[0] && at[1] >= b[1] && at[0] + r.width() <= b[0] + bar.getWidth()
                && at[1] + r.height() <= b[1] + bar.getHeight() && window.contains(b[0], b[1], b[0] + bar.getWidth(), b[1] + bar.getHeight());
    }

    /** A lesson with materials (1.1) shows its materials button in the directory, and a tap lists them all. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aLessonsMaterialsButtonShowsAndListsThem() throws Exception {
        Activity study = openStudy();
        android.view.View row = CourseUi.find(study.getWindow().getDecorView(), "1.1 什么是心理健康", 0);
        while (row.findViewById(R.id.logonote) == null)
            row = (android.view.View) row.getParent();
        android.widget.ImageView button = row.findViewById(R.id.logonote);
        AppRun.show(study, "study-lesson-materials-button");
        assertTrue(button.getWidth() + "x" + button.getHeight(), button.isShown() && button.getGlobalVisibleRect(new android.graphics.Rect()) && button.getWidth() > 0 && button.getHeight() > 0);
        assertTrue("no picture", button.getDrawable() != null && button.getDrawable().getIntrinsicWidth() > 0);
        button.performClick();
        Activity all = AppRun.follow(study, 1500);
        assertTrue(AppRun.until(() -> AppRun.texts(all).contains("心理健康自测表") && AppRun.texts(all).contains("放松训练示范")));
        AppRun.show(all, "materials-lesson");
        List<String> texts = AppRun.texts(all);
        assertTrue(texts.toString(), texts.contains("课程资料") && texts.contains("心理健康自测表") && texts.contains("放松训练示范"));
    }
}
