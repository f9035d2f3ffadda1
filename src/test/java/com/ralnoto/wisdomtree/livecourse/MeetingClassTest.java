package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** A course's meeting classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingClassTest {

    static final String P = "/appstudent/student/live/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The study tab's card of 职业生涯规划 (recruit 8001), its 见面课: the meeting classes as the user opens them. */
    public static Activity meetingClasses(com.ralnoto.wisdomtree.login.MainGroupActivity main) throws Exception {
        main.bottom.parent.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> ((android.support.v4.view.ViewPager) main.findViewById(com.ralnoto.wisdomtree.R.id.courseViewPager)).getAdapter().getCount() > 0));
        android.support.v4.view.ViewPager cards = (android.support.v4.view.ViewPager) main.findViewById(com.ralnoto.wisdomtree.R.id.courseViewPager);
        View live = null;
        for (int page = 0; live == null && page < cards.getAdapter().getCount(); page++) {
            cards.setCurrentItem(page, false);                            // a swipe to the next card
            AppRun.pump(1500);
            for (View v : com.ralnoto.wisdomtree.study.StudyRun.views(cards, com.ralnoto.wisdomtree.R.id.liveLayout))
                if ("职业生涯规划".equals(((com.ralnoto.wisdomtree.study.CourseEntity) v.getTag()).courseName)
                        && v.getGlobalVisibleRect(new android.graphics.Rect()))       // on the card in view
                    live = v;
        }
        live.performClick();
        Activity a = AppRun.follow(main, 3000);
        assertEquals(MeetingClassActivity.class, a.getClass());
        return a;
    }

    @Test
    public void meetingClassesOfACourse() throws Exception {
        // from the start: log in from 我的; on the study tab, the course 职业生涯规划 and its 见面课
        Activity a = meetingClasses(com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345"));
        assertTrue(AppRun.until(() -> AppRun.texts(a).containsAll(java.util.Arrays.asList("大学生职业规划", "职业探索工作坊"))
                && "507".equals(StubServer.last(P + "userMeetCourseSign").get("liveCourseId"))));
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
        assertTrue(AppRun.until(() -> AppRun.texts(a).contains("职业探索工作坊-1")));
        texts = AppRun.texts(a);
        assertTrue(texts.toString(), texts.contains("职业探索工作坊-1"));

        // read again, the class is signed: it shows so, and the app does not sign again
        int signed = signs.size();
        Activity again = org.robolectric.Robolectric.buildActivity(MeetingClassActivity.class, a.getIntent()).setup().get();
        assertTrue(AppRun.until(() -> LiveRun.find(again.getWindow().getDecorView(), "职业探索工作坊") != null));
        android.view.View row = LiveRun.find(again.getWindow().getDecorView(), "职业探索工作坊");
        while (row.findViewById(com.ralnoto.wisdomtree.R.id.tv_signed) == null)
            row = (android.view.View) row.getParent();
        assertTrue(LiveRun.find(row, "已签到") != null);
        assertEquals(signed, StubServer.start().posted(P + "userMeetCourseSign").size());
    }
}
