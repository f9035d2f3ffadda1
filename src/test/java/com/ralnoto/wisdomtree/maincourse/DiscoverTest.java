package com.ralnoto.wisdomtree.maincourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.login.MainGroupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StubServer;

/** The Discover tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class DiscoverTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void startShowsTheDiscoverTab() throws Exception {
        Activity front = AppRun.launch(10000);
        assertEquals(MainGroupActivity.class, front.getClass());
        AppRun.show(front, "discover");
        List<String> texts = AppRun.texts(front);
        System.out.println("POSTED " + StubServer.start().posted("/appstudent/student/home/findNewHomeData"));
        android.widget.ListView lv = (android.widget.ListView) front.findViewById(com.ralnoto.wisdomtree.R.id.lv_course);
        System.out.println("LV " + lv + " " + (lv==null?0:lv.getCount()+" "+lv.getChildCount()+" "+lv.getHeight()));
        assertTrue(texts.toString(), texts.contains("精选微课"));
        assertTrue(texts.toString(), texts.contains("大学生心理健康"));
        assertTrue(texts.toString(), texts.contains("职场直通车"));
    }
}
