package com.ralnoto.wisdomtree.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.newforum.PartF;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StubServer;

/** Notices and messages, sign-in, class votes and the calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void inboxShowsNoticesOpensOneAndSwitchesToMessages() throws Exception {
        PartF.login("3001");
        // as login.MainGroupActivity opens it (no extras)
        Activity inbox = Robolectric.buildActivity(MessageNoticeActivity.class, new Intent()).setup().get();
        AppRun.pump(2000);
        AppRun.show(inbox, "inbox");
        ListView notices = (ListView) inbox.findViewById(R.id.noticeListView);
        List<String> texts = PartF.scroll(inbox, notices);
        assertTrue(texts.toString(), texts.contains("关于期末考试安排的通知"));
        assertTrue(texts.toString(), texts.contains("——教务处"));

        notices.performItemClick(null, 1, 0);
        Activity detail = AppRun.follow(inbox, 500);
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("关于期末考试安排的通知"));
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).toString().contains("期末考试将于1月5日开始"));

        ((RadioButton) inbox.findViewById(R.id.messageBtn)).setChecked(true);
        AppRun.pump(1500);
        texts = PartF.scroll(inbox, (ListView) inbox.findViewById(R.id.messageListView));
        // the bracketed tag is taken off the title
        assertTrue(texts.toString(), texts.contains("第三章作业已批改"));
    }
}
