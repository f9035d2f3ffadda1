package com.ralnoto.wisdomtree.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.newforum.PartF;
import com.ralnoto.wisdomtree.setting.SetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** Chat settings (do-not-disturb, blacklist). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void settingsSwitchDoNotDisturbBothWaysAndOpenTheBlacklist() throws Exception {
        PartF.login("3001");
        Activity set = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        ListView lv = (ListView) set.findViewById(R.id.lv);
        lv.performItemClick(null, 0, 0);
        Activity chat = AppRun.follow(set, 300);
        assertEquals(SettingActivity.class, chat.getClass());
        assertTrue(AppRun.texts(chat).contains("设置"));

        chat.findViewById(R.id.disturbSwitch).performClick();
        AppRun.pump(1000);
        chat.findViewById(R.id.disturbSwitch).performClick();
        AppRun.pump(1000);
        List<Map<String, String>> sent = StubServer.start().posted("/app-web-service/appserver/openapi/updateUserStatus");
        assertEquals("1", sent.get(0).get("status"));
        assertEquals("2", sent.get(1).get("status"));
        assertEquals("100001", sent.get(1).get("userId"));
        assertEquals(2, AbleApplication.config.getUserHXS("USER_HX_STATE"));

        chat.findViewById(R.id.blackmenu).performClick();
        assertEquals(ChatBlackActivity.class, AppRun.follow(chat, 500).getClass());
    }
}
