package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.livecourse.activity.GroupFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StubServer;

/** Job 9 of part E: the older live tab (nothing starts it now; a host activity shows it here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class OldLiveTabTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void oldLiveTabListsLives() throws Exception {
        LiveRun.login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment(), "GroupFragment").commitNow();
        AppRun.pump(3000);
        AppRun.show(host, "oldlivetab");
        List<String> texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.contains("大学生职业规划"));
        assertTrue(texts.toString(), texts.contains("心理健康漫谈"));
        assertTrue(texts.toString(), !texts.contains("诗词里的中国"));

        // the other tab: replays
        LiveRun.click(host, "回放");
        AppRun.pump(3000);
        texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.contains("诗词里的中国"));
    }
}
