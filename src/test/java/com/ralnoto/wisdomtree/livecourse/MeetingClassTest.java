package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** Job 7 of part E: a course's meeting classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class MeetingClassTest {

    static final String P = "/appstudent/student/live/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void meetingClassesOfACourse() throws Exception {
        LiveRun.login();
        // the extras the study tab (StudyFragment) sends
        Intent it = new Intent().putExtra("recruitId", "8001").putExtra("courseId", "7001")
                .putExtra("courseName", "职业生涯规划").putExtra("classId", "31").putExtra("className", "一班")
                .putExtra("state", 1);
        Activity a = Robolectric.buildActivity(MeetingClassActivity.class, it).setup().get();
        AppRun.pump(3000);
        AppRun.show(a, "meetingclass");
        List<String> texts = AppRun.texts(a);
        assertTrue(texts.toString(), texts.contains("大学生职业规划"));
        assertTrue(texts.toString(), texts.contains("职业探索工作坊"));
        assertTrue(texts.toString(), !texts.contains("诗词里的中国"));   // another course's live
        // the replay of 507 was watched 40 of 50 minutes: the app signs in for it
        List<Map<String, String>> signs = StubServer.start().posted(P + "userMeetCourseSign");
        assertEquals("507", signs.get(signs.size() - 1).get("liveCourseId"));
        assertEquals("0", signs.get(signs.size() - 1).get("appLive"));

        // tapping the ended class opens its replay videos
        LiveRun.clickItem(a, "职业探索工作坊");
        AppRun.pump(500);
        texts = AppRun.texts(a);
        assertTrue(texts.toString(), texts.contains("职业探索工作坊-1"));

        // read again, the class is signed: it shows so, and the app does not sign again
        int signed = signs.size();
        Activity again = Robolectric.buildActivity(MeetingClassActivity.class, it).setup().get();
        AppRun.pump(3000);
        android.view.View row = LiveRun.find(again.getWindow().getDecorView(), "职业探索工作坊");
        while (row.findViewById(com.ralnoto.wisdomtree.R.id.tv_signed) == null)
            row = (android.view.View) row.getParent();
        assertEquals(android.view.View.VISIBLE, row.findViewById(com.ralnoto.wisdomtree.R.id.tv_signed).getVisibility());
        assertEquals(signed, StubServer.start().posted(P + "userMeetCourseSign").size());
    }
}
