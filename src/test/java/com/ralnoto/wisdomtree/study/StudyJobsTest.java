package com.ralnoto.wisdomtree.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.base.AbleApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** The study tab and the screens it leads to, for the seed user logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void login() {
        PartC.login();
    }

    @Test
    public void studyTabShowsCourseCards() throws Exception {
        Activity main = AppRun.launch(8000);
        AppRun.show(main, "study-tab");
        assertTrue(AppRun.texts(main).contains("大学生心理健康"));
    }
}
