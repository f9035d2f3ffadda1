/*
 * Drives the course-materials host under Robolectric against a local stub server. It logs in, has
 * the square load the studied courses, starts GroupActivity and waits until its texts list both
 * courses. Tapping a course row in the embedded "lib" activity must start
 * CourseDocCategoryActivity carrying that course's recruitId. Tapping the "我的资料" tab must then
 * show material kinds in place of the course list, and its embedded activity must carry the user's
 * id.
 */
package com.ralnoto.wisdomtree.knowledgelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.CourseRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StubServer;

/** The course-materials host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = com.ralnoto.wisdomtree.calendar.ShadowSdkSandboxActivityAuthority.class)
public class KnowledgeLibTest {

    /**
     * Runs once before any test, so every request the activities send during the test finds the
     * server running.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The first tab lists my study courses (kept by the course list); a course opens its materials. */
    @Test
    public void courseMaterialsHost() throws Exception {
        CourseRun.login();
        com.ralnoto.wisdomtree.newforum.CommunityTest.square();          // the square keeps the courses studied
        // the host embeds the tabs through its LocalActivityManager (see ShadowSdkSandboxActivityAuthority)
        GroupActivity group = CourseRun.start(GroupActivity.class, new Intent());
        // Courses load asynchronously, so this polls until all three texts appear before the
        // snapshot below is taken.
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(group).containsAll(java.util.Arrays.asList("资料", "大学生心理健康", "中国传统文化"))));
        List<String> texts = CourseRun.texts(group);
        assertTrue(texts.toString(), texts.contains("资料") && texts.contains("大学生心理健康") && texts.contains("中国传统文化"));
        // The host's LocalActivityManager keeps the first tab's activity under the id "lib"; the
        // cast fails if that id holds another type.
        CourseLibActivity lib = (CourseLibActivity) group.getLocalActivityManager().getActivity("lib");
        ListView lv = (ListView) lib.findViewById(R.id.mlv);
        CourseRun.clickRow(lv, CourseRun.row(lv, "中国传统文化"));
        Intent it = CourseRun.next(lib);
        assertTrue(it.getComponent().getClassName().endsWith(".CourseDocCategoryActivity"));
        // The tapped row's recruitId must be 2002.
        assertEquals("2002", it.getStringExtra("recruitId"));
        // the second tab, "我的资料": the user's own materials by kind
        android.view.View tab = CourseRun.find(group.findViewById(R.id.pb), "我的资料");
        // The match for "我的资料" is the label view, so this climbs its parents to the first one with
        // a content description, which is the tab to click.
        while (tab.getContentDescription() == null)
            tab = (android.view.View) tab.getParent();
        tab.performClick();
        assertTrue(com.ralnoto.wisdomtree.AppRun.until(() -> CourseRun.texts(group).contains("视频") && CourseRun.texts(group).contains("文档")));
        texts = CourseRun.texts(group);
        // The course name must be absent, which proves the second tab replaced the course list
        // rather than being added beside it.
        assertTrue(texts.toString(), texts.contains("视频") && texts.contains("文档") && !texts.contains("大学生心理健康"));
        // The second tab's embedded activity is kept as "courseLib" and must be started with user
        // 100001.
        assertEquals("100001", group.getLocalActivityManager().getActivity("courseLib").getIntent().getStringExtra("userId"));
    }
}
