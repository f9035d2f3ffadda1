/*
 * Checks that the app's start lands on MainGroupActivity and that the app then posts a new-version
 * check to the stub server. First, the address constant IP.HXAPP must equal the system property
 * named by StubServer.SETTING.
 */
package com.ralnoto.wisdomtree.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.network.IP;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** The program's start: the manifest's launcher leads to the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void launcherReachesTheMainScreen() throws Exception {
        // If these differ, the app would not be addressing the server this test reads, and the
        // later request check would fail for that reason.
        assertEquals(System.getProperty(StubServer.SETTING), IP.HXAPP);
        Activity front = AppRun.launch(10000);
        AppRun.show(front, "start");
        assertEquals(MainGroupActivity.class, front.getClass());
        StubServer server = StubServer.start();
        // The version check is posted after launch, so until() polls for it instead of checking at
        // once.
        assertTrue(AppRun.until(() -> server.posted("/appstudent/appserver/admin/findNewVersion").size() > 0));
    }
}
