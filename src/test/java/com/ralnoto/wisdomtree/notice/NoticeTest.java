package com.ralnoto.wisdomtree.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.PartD;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** Part D, notices: the list with its cached first page, a notice's detail, deleting my notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() {
        PartD.login();
    }

    /** Job 11: the list (first page cached), a notice's detail, delete my own notice; it stays gone. */
    @Test
    public void job11_noticesListDetailAndDelete() throws Exception {
        NewTeachNoticeActivity list = PartD.start(NewTeachNoticeActivity.class, null);
        assertTrue(PartD.texts(list).toString(), PartD.texts(list).contains("期中考试安排") && PartD.texts(list).contains("学习小组分组"));
        assertTrue(AbleApplication.config.getNoticeInfo("cache_noticeInfo", "").contains("期中考试安排"));

        ListView lv = (ListView) list.findViewById(R.id.listView);
        PartD.clickRow(lv, PartD.row(lv, "期中考试安排"));
        NoticeCommentActivity other = (NoticeCommentActivity) PartD.open(PartD.next(list));
        assertTrue(PartD.texts(other).contains("期中考试定于第十周周三上午进行。"));

        PartD.clickRow(lv, PartD.row(lv, "学习小组分组"));
        Intent it = PartD.next(list);
        NoticeCommentActivity mine = (NoticeCommentActivity) PartD.open(it);
        mine.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        PartD.clickDialog("确定");
        assertEquals("8802", StubServer.start().posted("/onlineSchool/app/deleteNotice").get(0).get("noticeShareDto.id"));
        assertEquals(2002, shadowOf(mine).getResultCode());
        shadowOf(list).receiveResult(it, 2002, shadowOf(mine).getResultIntent());
        assertFalse(PartD.texts(list).contains("学习小组分组"));
        assertFalse(PartD.texts(PartD.start(NewTeachNoticeActivity.class, null)).contains("学习小组分组"));
    }
}
