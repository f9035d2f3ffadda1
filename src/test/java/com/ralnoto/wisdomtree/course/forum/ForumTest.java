package com.ralnoto.wisdomtree.course.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.PartD;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** Part D, the course forum's topic detail as the course forum list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() {
        PartD.login();
    }

    /** The extras newforum.NewForumCourseActivity sends with a topic of the list. */
    static Intent open(int index) throws Exception {
        NEWBBSTopic topic = new Gson().fromJson(StubServer.start().data("bbsTopics").getAsJsonArray().get(index), NEWBBSTopic.class);
        return new Intent().putExtra("classId", "801").putExtra("isTeacher", "1").putExtra("NEWBBSTopic", topic)
                .putExtra("assType", "4").putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("bbsId", topic.id + "");
    }

    /** Job 8: read a topic with its replies, reply (an empty reply is refused), praise; the reply reads back. */
    @Test
    public void job8_readReplyAndPraiseATopic() throws Exception {
        NEWBBSInfoActivity info = PartD.start(NEWBBSInfoActivity.class, open(0));
        List<String> texts = PartD.texts(info);
        assertTrue(texts.toString(), texts.contains("帖子正文") && texts.contains("非惯性系要加惯性力"));
        info.findViewById(R.id.btn).performClick();
        assertEquals("请输入回复内容", PartD.toast());
        EditText et = (EditText) info.findViewById(R.id.et_reply);
        PartD.focus(info, et);
        et.setText("谢谢老师");
        info.findViewById(R.id.btn).performClick();
        AppRun.pump(1500);
        assertEquals(101, shadowOf(info).getResultCode());
        assertEquals("谢谢老师", last("/onlineSchool/app/saveBBSReply").get("bbsDto.content"));
        assertTrue(PartD.texts(info).contains("谢谢老师"));
        info.findViewById(R.id.praise).performClick();
        AppRun.pump(1500);
        assertEquals("100001", last("/onlineSchool/app/setOrCancelPraise").get("bbsPraise.userId"));
        NEWBBSInfoActivity again = PartD.start(NEWBBSInfoActivity.class, open(0));
        assertTrue(PartD.texts(again).contains("谢谢老师"));
    }

    /** Job 8: my own topic offers delete; confirming deletes it and closes the screen. */
    @Test
    public void job8_deleteMyTopic() throws Exception {
        NEWBBSInfoActivity info = PartD.start(NEWBBSInfoActivity.class, open(1));
        assertTrue(PartD.texts(info).toString(), PartD.texts(info).contains("删除"));
        info.findViewById(R.id.rightText).performClick();
        AppRun.pump(500);
        PartD.clickDialog("确定");
        assertEquals("9002", last("/onlineSchool/app/deleteBBSOrReply2").get("bbsDto.id"));
        assertTrue(info.isFinishing());
        assertEquals(100, shadowOf(info).getResultCode());
    }

    static Map<String, String> last(String path) throws Exception {
        List<Map<String, String>> l = StubServer.start().posted(path);
        return l.get(l.size() - 1);
    }
}
