package com.ralnoto.wisdomtree.course.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity;
import com.ralnoto.wisdomtree.maincourse.CourseUi;
import com.ralnoto.wisdomtree.pay.activity.ConfirmOrderActivity;
import com.ralnoto.wisdomtree.pay.activity.FreeChargeOrderActivity;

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
        Activity main = AppRun.launch(10000);
        CourseUi.logIn();
        CourseUi.click(main, "大学生心理健康");
        Activity detail = AppRun.follow(main, 3000);
        assertEquals(CourseInfoNewActivity.class, detail.getClass());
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

        // A paid course goes to the order; the payment stand-in answers unpaid, so the course stays closed.
        CourseUi.click(main, "数据分析入门");
        Activity paid = AppRun.follow(main, 3000);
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

    @Test
    public void joiningNeedsALogIn() throws Exception {
        Activity main = AppRun.launch(10000);
        CourseUi.click(main, "大学生心理健康");
        Activity detail = AppRun.follow(main, 3000);
        detail.findViewById(R.id.tv_join_course).performClick();
        AppRun.pump(300);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void studyACourse() throws Exception {
        AppRun.launch(10000);
        CourseUi.logIn();
        MainCourseInfoJson.CourseList course = new MainCourseInfoJson.CourseList();
        course.courseId = 5001;
        course.recruitId = 6001;
        course.courseName = "大学生心理健康";
        course.coursePicUrl = "";
        course.isMy = 1;
        course.courseState = 2;
        Bundle bundle = new Bundle();
        bundle.putSerializable("courseList", course);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDirectoryVideoActivityNew.class).putExtras(bundle);
        Activity study = Robolectric.buildActivity(CourseDirectoryVideoActivityNew.class, intent).setup().get();
        AppRun.pump(3000);
        AppRun.show(study, "study");
    }
}
