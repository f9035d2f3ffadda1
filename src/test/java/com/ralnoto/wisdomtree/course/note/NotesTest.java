package com.ralnoto.wisdomtree.course.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.activity.MyNotesActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteAllListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailActivity2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** Part D, notes: the jobs of issue 8 from the note picker on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotesTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() {
        PartD.login();
    }

    /** Job 1: pick a course, then its chapters with note counts; a lesson opens on its notes. */
    @Test
    public void job1_pickCourseAndBrowseNotesByChapter() throws Exception {
        MyNotesActivity pick = PartD.start(MyNotesActivity.class, null);
        assertTrue(PartD.texts(pick).containsAll(Arrays.asList("大学物理", "中国近代史纲要")));
        PartD.clickRow((ListView) pick.findViewById(R.id.mlv), 0);
        Intent it = PartD.next(pick);
        assertEquals(NoteAllListActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("2001", it.getStringExtra("courseId"));
        Activity all = PartD.open(it);
        List<String> texts = PartD.texts(all);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("第一章\t力学基础", "1.1\t质点运动学(2条)",
                "1.2.1\t第一定律(0条)", "第二章\t热学")));
        PartD.clickGroup((ExpandableListView) all.findViewById(R.id.home_expandableListView), 1);
        texts = PartD.texts(all);
        assertTrue(texts.toString(), texts.contains("位移是矢量，路程是标量。") && texts.contains("速度是位移对时间的导数。"));
    }

    /** Job 2: a note of mine: read it with its comment, comment, praise, then delete it. */
    @Test
    public void job2_readCommentPraiseAndDeleteANote() throws Exception {
        Activity all = PartD.start(NoteAllListActivity.class, new Intent()
                .putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("courseName", "大学物理"));
        ExpandableListView lv = (ExpandableListView) all.findViewById(R.id.home_expandableListView);
        PartD.clickGroup(lv, 1);
        PartD.clickChild(lv, 1, 0);
        NoteDetailActivity2 detail = (NoteDetailActivity2) PartD.open(PartD.next(all));
        List<String> texts = PartD.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("笔记详情", "编辑", "位移是矢量，路程是标量。", "总结得很清楚")));

        EditText et = (EditText) detail.findViewById(R.id.et);
        PartD.focus(detail, et);
        et.setText("受教了");
        detail.findViewById(R.id.btn).performClick();
        AppRun.pump(1500);
        assertEquals("评论成功！", PartD.toast());
        assertEquals("受教了", last("/onlineSchool/app/noteApp/commentNoteContent").get("content"));
        detail.findViewById(R.id.dopraise).performClick();
        AppRun.pump(1500);
        assertEquals("3", last("/onlineSchool/app/noteApp/noteContentOpera").get("operaType"));
        // read back: the note now has the comment and the praise
        NoteDetailActivity2 again = (NoteDetailActivity2) PartD.open(new Intent(detail.getIntent()));
        texts = PartD.texts(again);
        assertTrue(texts.toString(), texts.contains("受教了") && texts.contains("3"));

        again.findViewById(R.id.rightBtn1).performClick();
        PopupWindow menu = PartD.field(again, "popup");
        menu.getContentView().findViewById(R.id.deletenote).performClick();
        PartD.clickDialog("确认");
        assertEquals("删除成功！", PartD.toast());
        assertTrue(again.isFinishing());
        assertEquals(5, shadowOf(again).getResultCode());
        Activity after = PartD.start(NoteAllListActivity.class, all.getIntent());
        assertTrue(PartD.texts(after).contains("1.1\t质点运动学(1条)"));
    }

    static Map<String, String> last(String path) throws Exception {
        List<Map<String, String>> l = StubServer.start().posted(path);
        return l.get(l.size() - 1);
    }
}
