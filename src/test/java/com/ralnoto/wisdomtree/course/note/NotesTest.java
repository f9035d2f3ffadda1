/*
 * Exercises the note screens end to end under Robolectric against StubServer, with a user logged
 * in before each test. The tests open a screen, either directly with extras or by tapping through
 * from the main screen, then act on its views and wait for its replies. They then check the toast,
 * the activity result, the fields last() reports for an endpoint, and what the screen shows when
 * opened again. The server starts once for the whole class, so later tests see earlier writes, and
 * name order fixes the sequence: lesson 1.1 counts two notes in job1 and one after job2 deletes
 * one. Helpers at the end identify a shown picture by a sampled pixel colour or by its content
 * description.
 */
package com.ralnoto.wisdomtree.course.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.activity.MyNotesActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteAllListActivity;
import com.ralnoto.wisdomtree.course.note.activity.ChooseNotebookActivity;
import com.ralnoto.wisdomtree.course.note.activity.CreateNotebookActivity;
import com.ralnoto.wisdomtree.course.note.activity.Note;
import com.ralnoto.wisdomtree.course.note.activity.NoteListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NotebookListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailActivity2;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailLiveActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailUpdateActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteListActivity2;
import com.ralnoto.wisdomtree.course.note.activity.NoteNewActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteNewActivity2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import static server.StubServer.last;

/** Notes: the note jobs from the note picker on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotesTest {

    /**
     * Runs once before any test of the class, so all tests share one StubServer and its data,
     * including what earlier tests in name order saved, edited or deleted.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void user() throws Exception {
        // Logs in before each test, so every screen starts from the same signed-in user unless a
        // test logs in as someone else.
        CourseRun.login();
    }

    /** Pick a course, then its chapters with note counts; a lesson opens on its notes. */
    @Test
    public void job1_pickCourseAndBrowseNotesByChapter() throws Exception {
        // Null extras: the course picker is given nothing and loads its courses on its own.
        MyNotesActivity pick = CourseRun.start(MyNotesActivity.class, null);
        // The wait's result is asserted, and the same condition is then checked again on a fresh
        // read; later checks of this kind pass the collected texts as the message, so a failure
        // prints what the screen showed.
        assertTrue(AppRun.until(() -> CourseRun.texts(pick).containsAll(Arrays.asList("大学物理", "中国近代史纲要"))));
        assertTrue(CourseRun.texts(pick).containsAll(Arrays.asList("大学物理", "中国近代史纲要")));
        // Row 0 is the first course in the list; the intent the tap starts must carry course id
        // "2001".
        CourseRun.clickRow((ListView) pick.findViewById(R.id.mlv), 0);
        // next() yields the intent the picker started, whose component and extras are asserted
        // here, and open() then builds the activity for it, so each hop is checked before it is
        // entered.
        Intent it = CourseRun.next(pick);
        assertEquals(NoteAllListActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("2001", it.getStringExtra("courseId"));
        Activity all = CourseRun.open(it);
        // Chapter rows read as number, a tab, then title; lesson rows add a note count as "(n条)".
        // Lesson 1.1 expects 2 here, before job2 deletes one of its notes, and 1.2.1 shows that a
        // lesson with no notes is still listed with 0.
        assertTrue(AppRun.until(() -> CourseRun.texts(all).containsAll(Arrays.asList("第一章\t力学基础", "1.1\t质点运动学(2条)",
                "1.2.1\t第一定律(0条)", "第二章\t热学"))));
        List<String> texts = CourseRun.texts(all);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("第一章\t力学基础", "1.1\t质点运动学(2条)",
                "1.2.1\t第一定律(0条)", "第二章\t热学")));
        // Expanding group 1, the row of lesson 1.1 here, loads that lesson's notes, which the wait
        // below looks for.
        CourseRun.clickGroup((ExpandableListView) all.findViewById(R.id.home_expandableListView), 1);
        assertTrue(AppRun.until(() -> CourseRun.texts(all).contains("位移是矢量，路程是标量。") && CourseRun.texts(all).contains("速度是位移对时间的导数。")));
        texts = CourseRun.texts(all);
        assertTrue(texts.toString(), texts.contains("位移是矢量，路程是标量。") && texts.contains("速度是位移对时间的导数。"));
    }

    /** From the start: 我的 → 我的笔记 → 中国近代史纲要 opens on that course's own chapters and ranking. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job1_eachCourseOpensOnItsOwnChapters() throws Exception {
        // Starts on the main screen rather than launching the picker directly, so the route
        // through the "我的笔记" entry is covered too.
        com.ralnoto.wisdomtree.login.MainGroupActivity main = CourseRun.fromStart();
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(main, "我的笔记", 0);
        // follow returns the activity the main screen went on to; its class is asserted before it
        // is used.
        Activity pick = AppRun.follow(main, 1500);
        assertEquals(MyNotesActivity.class, pick.getClass());
        ListView courses = (ListView) pick.findViewById(R.id.mlv);
        // The course row is looked up by its text, not by position; row gives a negative number
        // while no row shows that text.
        assertTrue(AppRun.until(() -> CourseRun.row(courses, "中国近代史纲要") >= 0));
        CourseRun.clickRow(courses, CourseRun.row(courses, "中国近代史纲要"));
        Activity chapters = CourseRun.open(CourseRun.next(pick));
        assertTrue(AppRun.until(() -> CourseRun.texts(chapters).containsAll(Arrays.asList("第一章\t进入近代后中华民族的磨难与抗争",
                "1.1\t鸦片战争(0条)", "第二章\t辛亥革命"))));
        List<String> texts = CourseRun.texts(chapters);
        // The extra check that the physics chapter heading is absent shows the chapters were
        // loaded for the chosen course and not left over from another.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("第一章\t进入近代后中华民族的磨难与抗争",
                "1.1\t鸦片战争(0条)", "第二章\t辛亥革命")) && !texts.contains("第一章\t力学基础"));
        // its ranking: the authors of this course's notes (周航), not those of 大学物理's only (林晓)
        chapters.findViewById(R.id.rightBtn1).performClick();
        // rightBtn1 on the chapter screen opens the ranking for the course that screen shows.
        Activity rank = CourseRun.open(CourseRun.next(chapters));
        assertTrue(AppRun.until(() -> CourseRun.texts(rank).contains("周航")));
        AppRun.show(rank, "note-rank-course-2002");
        // The ranking request must carry the course id of the chapter screen it came from, "2002".
        assertEquals("2002", last("/onlineSchool/app/noteApp/findNoteRank").get("courseId"));
        assertTrue(CourseRun.texts(rank).toString(), !CourseRun.texts(rank).contains("林晓"));
    }

    /** 陈雨 (class 71), from the start: 我的 → 我的笔记 lists her own course, none of 大学物理's students' courses. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job1_eachUserPicksHerOwnCourses() throws Exception {
        // ForumRun.login signs in another user for this test only, overriding the login done in
        // user().
        com.ralnoto.wisdomtree.login.MainGroupActivity main = com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003");
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(main, "我的笔记", 0);
        Activity pick = AppRun.follow(main, 1500);
        assertEquals(MyNotesActivity.class, pick.getClass());
        assertTrue(AppRun.until(() -> CourseRun.texts(pick).contains("大学生心理健康")));
        AppRun.show(pick, "my-notes-courses-chenyu");
        // Absence is checked only after the wait has seen this user's own course, so an empty list
        // that is still loading cannot pass the negative check.
        assertTrue(CourseRun.texts(pick).toString(), !CourseRun.texts(pick).contains("大学物理") && !CourseRun.texts(pick).contains("中国近代史纲要"));
    }

    /** A note of mine: read it with its comment, comment, praise, then delete it. */
    @Test
    public void job2_readCommentPraiseAndDeleteANote() throws Exception {
        // The chapter screen is started directly with the course's ids and name, instead of going
        // through the picker.
        Activity all = CourseRun.start(NoteAllListActivity.class, new Intent()
                .putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("courseName", "大学物理"));
        ExpandableListView lv = (ExpandableListView) all.findViewById(R.id.home_expandableListView);
        // Matched by prefix, since the count in this row changes as tests add or delete notes.
        assertTrue(AppRun.until(() -> CourseRun.texts(all).stream().anyMatch(t -> t.startsWith("1.1\t质点运动学"))));
        CourseRun.clickGroup(lv, 1);
        assertTrue(AppRun.until(() -> CourseRun.texts(all).contains("位移是矢量，路程是标量。")));
        // Child 0 of group 1 is the first note of lesson 1.1; its detail must offer "编辑" along
        // with the note's text and its existing comment.
        CourseRun.clickChild(lv, 1, 0);
        NoteDetailActivity2 detail = (NoteDetailActivity2) CourseRun.open(CourseRun.next(all));
        assertTrue(AppRun.until(() -> CourseRun.texts(detail).containsAll(Arrays.asList("笔记详情", "编辑", "位移是矢量，路程是标量。", "总结得很清楚"))));
        List<String> texts = CourseRun.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("笔记详情", "编辑", "位移是矢量，路程是标量。", "总结得很清楚")));

        EditText et = (EditText) detail.findViewById(R.id.et);
        CourseRun.focus(detail, et);
        et.setText("受教了");
        detail.findViewById(R.id.btn).performClick();
        // Waits for both the toast and the request; the typed text must arrive as the "content"
        // field of commentNoteContent.
        assertTrue(AppRun.until(() -> "评论成功！".equals(CourseRun.toast()) && "受教了".equals(last("/onlineSchool/app/noteApp/commentNoteContent").get("content"))));
        assertEquals("评论成功！", CourseRun.toast());
        assertEquals("受教了", last("/onlineSchool/app/noteApp/commentNoteContent").get("content"));
        detail.findViewById(R.id.dopraise).performClick();
        // The praise goes out through noteContentOpera with operaType "3".
        assertTrue(AppRun.until(() -> "3".equals(last("/onlineSchool/app/noteApp/noteContentOpera").get("operaType"))));
        assertEquals("3", last("/onlineSchool/app/noteApp/noteContentOpera").get("operaType"));
        // read back: the note now has the comment and the praise
        NoteDetailActivity2 again = (NoteDetailActivity2) CourseRun.open(new Intent(detail.getIntent()));
        assertTrue(AppRun.until(() -> CourseRun.texts(again).contains("受教了") && CourseRun.texts(again).contains("3")));
        texts = CourseRun.texts(again);
        assertTrue(texts.toString(), texts.contains("受教了") && texts.contains("3"));

        again.findViewById(R.id.rightBtn1).performClick();
        // The title menu is the PopupWindow held in the activity's field named popup; its content
        // view holds the delete entry.
        PopupWindow menu = CourseRun.field(again, "popup");
        menu.getContentView().findViewById(R.id.deletenote).performClick();
        // The delete is confirmed in a dialog before the toast and finish below can appear.
        CourseRun.clickDialog("确认");
        assertTrue(AppRun.until(() -> "删除成功！".equals(CourseRun.toast()) && again.isFinishing()));
        assertEquals("删除成功！", CourseRun.toast());
        assertTrue(again.isFinishing());
        // Result code 5 is what the detail screen sets after a successful delete.
        assertEquals(5, shadowOf(again).getResultCode());
        // Restarting with the chapter screen's original intent reloads the counts, so lesson 1.1
        // now shows one note where job1 saw two.
        Activity after = CourseRun.start(NoteAllListActivity.class, all.getIntent());
        assertTrue(AppRun.until(() -> CourseRun.texts(after).contains("1.1\t质点运动学(1条)")));
        assertTrue(CourseRun.texts(after).contains("1.1\t质点运动学(1条)"));
    }

    /** The video-note detail: the note with its video time; comment on it; the time leads back to the video. */
    @Test
    public void job2_videoNoteDetail() throws Exception {
        // The Note is built by hand with the fields the video-note detail reads and passed whole
        // as the "Note" extra, so no list screen is needed to reach it.
        Note note = new Note();
        note.noteContentId = "7003"; note.noteId = "500002"; note.userId = "100002"; note.userName = "周航";
        note.content = "惯性是物体保持原有运动状态的性质。"; note.createTime = "2026-12-03 08:15:00"; note.videoTime = "00:02:40";
        note.noteContentCommentCount = 0;
        NoteDetailLiveActivity live = CourseRun.start(NoteDetailLiveActivity.class, new Intent().putExtra("Note", note));
        List<String> texts = CourseRun.texts(live);
        // This screen offers "删除" and shows the video time exactly as it was given.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("笔记详情", "删除", "00:02:40", "惯性是物体保持原有运动状态的性质。")));
        EditText et = (EditText) live.findViewById(R.id.et);
        CourseRun.focus(live, et);
        et.setText("看视频时记的吧");
        live.findViewById(R.id.btn).performClick();
        // The comment request must name this note by its noteContentId, "7003".
        assertTrue(AppRun.until(() -> "7003".equals(last("/onlineSchool/app/noteApp/commentNoteContent").get("noteContentId"))));
        assertEquals("看视频时记的吧", last("/onlineSchool/app/noteApp/commentNoteContent").get("content"));
        assertEquals("7003", last("/onlineSchool/app/noteApp/commentNoteContent").get("noteContentId"));
        // Waits until the activity's list field, read by reflection, holds at least one entry
        // before the video time is tapped.
        assertTrue(AppRun.until(() -> !((List<?>) org.robolectric.util.ReflectionHelpers.getField(live, "list")).isEmpty()));
        live.findViewById(R.id.video_time).performClick();
        // Tapping the time finishes the screen with result code 7 and returns the note's time
        // under "videoTime".
        assertEquals(7, shadowOf(live).getResultCode());
        assertEquals("00:02:40", shadowOf(live).getResultIntent().getStringExtra("videoTime"));
    }

    /** Edit my note: new text and a picture from the camera; the detail shows the change. */
    @Test
    public void job3_editANoteWithAPicture() throws Exception {
        Note note = new Note();
        note.noteContentId = "7002"; note.noteId = "500001"; note.userId = "100001"; note.userName = "林晓";
        note.content = "速度是位移对时间的导数。"; note.createTime = "2026-12-02 10:00:00"; note.videoTime = "";
        // Besides the Note, the extras give its notebook id, its list positions and isMy = 1; the
        // editor is reached through the detail's menu, as editOf does it.
        NoteDetailActivity2 detail = CourseRun.start(NoteDetailActivity2.class, new Intent().putExtra("Note", note)
                .putExtra("noteId", "500001").putExtra("groupPosition", 1).putExtra("childPosition", 1).putExtra("isMy", 1));
        Intent it = editOf(detail);
        assertEquals(NoteDetailUpdateActivity.class.getName(), it.getComponent().getClassName());
        NoteDetailUpdateActivity edit = (NoteDetailUpdateActivity) CourseRun.open(it);
        assertTrue(CourseRun.texts(edit).contains("修改笔记"));
        ((EditText) edit.findViewById(R.id.content)).setText("速度是位移对时间的一阶导数。");
        // takePicture adds a camera picture, so the save must send an upload address in dataDtos.
        CourseRun.takePicture(edit, R.id.camera);
        edit.findViewById(R.id.rightBtn1).performClick();
        // UPDATESUCCESS is the editor's result code for a successful save.
        assertTrue(AppRun.until(() -> "修改成功！".equals(CourseRun.toast()) && shadowOf(edit).getResultCode() == NoteDetailUpdateActivity.UPDATESUCCESS));
        assertEquals("修改成功！", CourseRun.toast());
        assertEquals(NoteDetailUpdateActivity.UPDATESUCCESS, shadowOf(edit).getResultCode());
        Map<String, String> sent = last("/onlineSchool/app/noteApp/updateNoteContent");
        assertEquals("速度是位移对时间的一阶导数。", sent.get("content"));
        // The message argument prints dataDtos if it lacks "/upload/".
        assertTrue(sent.get("dataDtos"), sent.get("dataDtos").contains("/upload/"));
        // read back
        NoteDetailActivity2 again = CourseRun.start(NoteDetailActivity2.class, detail.getIntent());
        // The restarted detail uses the first detail's intent, which still carries the Note with
        // its old text, so the new text it must show can only come from the server's reply.
        assertTrue(AppRun.until(() -> CourseRun.texts(again).contains("速度是位移对时间的一阶导数。")));
        assertTrue(CourseRun.texts(again).contains("速度是位移对时间的一阶导数。"));
        // the picture loads from the address the note keeps
        assertTrue(AppRun.until(() -> photo(again.findViewById(R.id.note_datas))));
        AppRun.show(again, "note-detail-picture");
    }

    /** Edit a note that holds a picture and a recording: only the recording has a play button, and it keeps it once the picture is deleted. */
    @Test
    public void job3_deleteThePictureBeforeARecording() throws Exception {
        Note note = new Note();
        note.noteContentId = "7001"; note.noteId = "500001"; note.userId = "100001"; note.userName = "林晓";
        note.content = "位移是矢量，路程是标量。"; note.videoTime = "";
        // Two attachments, a picture and then a recording; the editor shows one tile per entry in
        // this order.
        note.appDtos = new ArrayList<>();
        for (String file : new String[] {"3102.png", "7001.mp3"}) {
            // DataAppDto is an inner class of Note, so each instance has to be created through an
            // existing Note with note.new.
            Note.DataAppDto dto = note.new DataAppDto();
            // substring(5) skips a four-character stem and its dot, so "3102.png" gives "png" and
            // "7001.mp3" gives "mp3"; each URL points at the server's /data/ path.
            dto.qDataId = file; dto.qDataName = file; dto.qDataSuffix = file.substring(5); dto.qDataUrl = StubServer.start().url() + "/data/" + file;
            note.appDtos.add(dto);
        }
        NoteDetailUpdateActivity edit = CourseRun.start(NoteDetailUpdateActivity.class, new Intent().putExtra("note", note));
        android.view.ViewGroup tiles = edit.findViewById(R.id.note_datas);
        // The picture tile has no play button, while the recording tile has one.
        assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.playImg).getVisibility());
        assertEquals(View.VISIBLE, tiles.getChildAt(1).findViewById(R.id.playImg).getVisibility());
        // Deleting tile 0 shifts the recording to index 0, and it must keep its own name and its
        // play button rather than take on the removed tile's state.
        tiles.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, tiles.getChildCount());
        assertEquals("7001.mp3", ((TextView) tiles.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.playImg).getVisibility());
        AppRun.show(edit, "note-edit-recording-left");
    }

    /** Whether the first picture of a picture row shows the photo taken (CourseRun.PHOTO), not a placeholder. */
    private static boolean photo(View pictures) {
        // The null check lets a missing view count as no photo instead of throwing.
        return pictures != null && shown(pictures, CourseRun.PHOTO) != null;
    }

    /** Which of the photos (their colours) the first picture in the view shows, or null if none (a placeholder). */
    private static Integer shown(View pictures, int... photos) {
        // findViewById returns the first view with id image inside pictures, so only that picture
        // is sampled.
        android.widget.ImageView image = (android.widget.ImageView) pictures.findViewById(R.id.image);
        // A drawable that is not a bitmap, or no drawable yet, counts as a placeholder.
        if (image == null || !(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable))
            return null;
        // Only the top-left pixel is read, so each test photo is treated as one solid colour.
        int p = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
        // Candidates are tried in argument order, and the first one close enough wins. Close means
        // the summed per-channel difference is under 24: pixel 0xff2a44cc against blue 0xff2244cc
        // differs by 8 in red and matches, while a pixel 30 off in green does not.
        for (int c : photos)
            if (Math.abs(android.graphics.Color.red(p) - android.graphics.Color.red(c))
                    + Math.abs(android.graphics.Color.green(p) - android.graphics.Color.green(c))
                    + Math.abs(android.graphics.Color.blue(p) - android.graphics.Color.blue(c)) < 24)
                return c;
        // No candidate was close enough, so the picture counts as a placeholder.
        return null;
    }

    /**
     * From the start, my note in 1.1 gets three photos (blue, green, purple); back on it, on a slow network, I edit it
     * again, delete the first picture while the others still load and take a new photo: each picture then shows on
     * the tile it moved to, and the new photo on its own.
     */
    @Test
    public void job3_editANoteWithPicturesStillLoading() throws Exception {
        // Three distinct opaque colours, so each picture can be told apart after it moves to
        // another tile.
        int blue = 0xff2244cc, green = 0xff22aa44, purple = 0xffaa22aa;
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(CourseRun.fromStart(), "我的笔记", 0);
        Activity pick = AppRun.follow(CourseRun.fromStart(), 1500);
        ListView courses = (ListView) pick.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> CourseRun.row(courses, "大学物理") >= 0));
        CourseRun.clickRow(courses, CourseRun.row(courses, "大学物理"));
        Activity all = CourseRun.open(CourseRun.next(pick));
        ExpandableListView lv = (ExpandableListView) all.findViewById(R.id.home_expandableListView);
        assertTrue(AppRun.until(() -> CourseRun.texts(all).stream().anyMatch(t -> t.startsWith("1.1\t质点运动学"))));
        CourseRun.clickGroup(lv, 1);
        // Matched by prefix because job3_editANoteWithAPicture, which runs earlier in name order,
        // changed this note's text to end in "一阶导数。".
        assertTrue(AppRun.until(() -> CourseRun.texts(all).stream().anyMatch(t -> t.startsWith("速度是位移对时间的"))));
        CourseRun.clickRow(lv, CourseRun.row(lv, CourseRun.texts(all).stream().filter(t -> t.startsWith("速度是位移对时间的")).findFirst().get()));
        NoteDetailActivity2 detail = (NoteDetailActivity2) CourseRun.open(CourseRun.next(all));
        Intent it = editOf(detail);
        Activity edit = CourseRun.open(it);
        // Three photos are taken in the order blue, green, purple, each added as a new tile.
        for (int colour : new int[] {blue, green, purple})
            CourseRun.takePicture(edit, R.id.camera, colour);
        edit.findViewById(R.id.rightBtn1).performClick();
        // Waits for the save's success code before the uploads are slowed down.
        assertTrue(AppRun.until(() -> shadowOf(edit).getResultCode() == NoteDetailUpdateActivity.UPDATESUCCESS));

        // the pictures now come from the server (their note's last three), and they come slowly
        StubServer.start().hold("/upload/");
        // hold("/upload/") is set just before this, so the editor reopens with its pictures still
        // loading, as the check further on requires; these variables are declared outside the try
        // so they stay in scope after it.
        Activity again;
        int before;
        try {
            // Hands the editor's result to the detail screen, as returning from it would, before
            // the detail's menu opens a second editor.
            shadowOf(detail).receiveResult(it, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            again = CourseRun.open(editOf(detail));
            android.view.ViewGroup tiles = again.findViewById(R.id.note_datas);
            // before records the tile count, so the final list can be checked to have the same
            // length: one tile removed, one added.
            before = tiles.getChildCount();
            // At least three tiles, since the note holds the three new pictures, and the last one
            // must still show none of their colours.
            assertTrue(before >= 3 && shown(tiles.getChildAt(before - 1), blue, green, purple) == null);   // still loading
            // Tile 0 is deleted while the downloads are held, and then a new photo in
            // CourseRun.PHOTO is taken.
            tiles.getChildAt(0).findViewById(R.id.delete).performClick();
            CourseRun.takePicture(again, R.id.camera);
        } finally {
            // The finally releases the hold even if an assertion above fails, so later tests on
            // the shared server do not find uploads held.
            StubServer.start().release("/upload/");
        }
        android.view.ViewGroup tiles = again.findViewById(R.id.note_datas);
        // The wait's result is not asserted: it only waits until every tile shows a known colour,
        // and the comparison below decides the test, naming any tile still blank "placeholder".
        AppRun.until(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++)
                if (shown(tiles.getChildAt(i), CourseRun.PHOTO, blue, green, purple) == null)
                    return false;
            return true;
        });
        AppRun.show(again, "note-edit-pictures-loaded-late");
        List<String> got = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Integer photo = shown(tiles.getChildAt(i), CourseRun.PHOTO, blue, green, purple);
            // Integer.toHexString gives eight digits for an opaque colour, so 0xff22aa44 becomes
            // "ff22aa44" and the lists compare as readable strings.
            got.add(photo == null ? "placeholder" : Integer.toHexString(photo));
        }
        // With exactly three tiles, [blue, green, purple] loses tile 0 and gains the new photo,
        // giving [green, purple, PHOTO]. With an older tile x in front, [x, blue, green, purple]
        // becomes [blue, green, purple, PHOTO]. Either way the last three are green, purple,
        // PHOTO, which is all this check reads.
        assertEquals(before, got.size());
        assertEquals(Arrays.asList(Integer.toHexString(green), Integer.toHexString(purple), Integer.toHexString(CourseRun.PHOTO)),
                got.subList(got.size() - 3, got.size()));
    }

    /** The note screen's menu → 编辑: the edit screen it starts. */
    private static Intent editOf(NoteDetailActivity2 detail) {
        // Opens the detail's title menu and taps its edit entry, then returns the started intent
        // without opening it, so the caller can assert it or hand a result back for it.
        detail.findViewById(R.id.rightBtn1).performClick();
        PopupWindow menu = CourseRun.field(detail, "popup");
        menu.getContentView().findViewById(R.id.updatenote).performClick();
        return CourseRun.next(detail);
    }

    /** A new note with a picture for a lesson, as the chapter list's add button opens it; then a video-time note. */
    @Test
    public void job4_writeNewNotes() throws Exception {
        Activity chapters = CourseRun.start(NoteAllListActivity.class, new Intent()
                .putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("courseName", "大学物理"));
        ExpandableListView lv = (ExpandableListView) chapters.findViewById(R.id.home_expandableListView);
        // Waits for the 2.1 row, which must be loaded before its header can be used.
        assertTrue(AppRun.until(() -> CourseRun.texts(chapters).stream().anyMatch(t -> t.startsWith("2.1\t温度与热量"))));
        // Group 6 is the row for lesson 2.1 here; tapPinnedAdd taps the add button on its pinned
        // header, whose intent must carry lessonId "121".
        CourseRun.clickGroup(lv, 6);
        CourseRun.tapPinnedAdd(lv, 6);
        Intent it = CourseRun.next(chapters);
        assertEquals(NoteNewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("121", it.getStringExtra("lessonId"));
        NoteNewActivity add = (NoteNewActivity) CourseRun.open(it);
        // Saving with nothing entered is refused with a toast.
        add.findViewById(R.id.rightBtn1).performClick();
        assertEquals("笔记未添加任何内容", CourseRun.toast());
        ((EditText) add.findViewById(R.id.noteContent)).setText("热量是过程量。");
        CourseRun.takePicture(add, R.id.camera);
        add.findViewById(R.id.rightBtn1).performClick();
        // The result code for a successful add is 1.
        assertTrue(AppRun.until(() -> "添加笔记成功！".equals(CourseRun.toast()) && shadowOf(add).getResultCode() == 1));
        assertEquals("添加笔记成功！", CourseRun.toast());
        assertEquals(1, shadowOf(add).getResultCode());
        // The picture was uploaded, and its address appears in the save's dataDtos.
        assertTrue(last("/onlineSchool/app/noteApp/saveNoteContent").get("dataDtos").contains("/upload/"));
        // read back in the chapter list
        Activity all = CourseRun.start(NoteAllListActivity.class, new Intent()
                .putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("courseName", "大学物理"));
        // The reopened chapter list counts one note for 2.1, the one just saved.
        assertTrue(AppRun.until(() -> CourseRun.texts(all).contains("2.1\t温度与热量(1条)")));
        assertTrue(CourseRun.texts(all).toString(), CourseRun.texts(all).contains("2.1\t温度与热量(1条)"));
        CourseRun.clickGroup((ExpandableListView) all.findViewById(R.id.home_expandableListView), 6);
        assertTrue(AppRun.until(() -> CourseRun.texts(all).contains("热量是过程量。")));
        assertTrue(CourseRun.texts(all).contains("热量是过程量。"));

        // The timed note screen is given noteId, courseId, lessonId and the video time, and the
        // time must reach saveNoteContent unchanged.
        NoteNewActivity2 timed = CourseRun.start(NoteNewActivity2.class, new Intent().putExtra("noteId", "500001")
                .putExtra("courseId", "2001").putExtra("lessonId", "111").putExtra("videoTime", "00:03:15"));
        ((EditText) timed.findViewById(R.id.noteContent)).setText("注意参考系的选择");
        timed.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "添加笔记成功！".equals(CourseRun.toast()) && "00:03:15".equals(last("/onlineSchool/app/noteApp/saveNoteContent").get("videoTime"))));
        assertEquals("添加笔记成功！", CourseRun.toast());
        assertEquals("00:03:15", last("/onlineSchool/app/noteApp/saveNoteContent").get("videoTime"));
        // With noteId "0" and no other extras, the screen refuses to save and shows its error
        // toast.
        NoteNewActivity2 broken = CourseRun.start(NoteNewActivity2.class, new Intent().putExtra("noteId", "0"));
        broken.findViewById(R.id.rightBtn1).performClick();
        assertEquals("数据有问题，创建失败", CourseRun.toast());
    }

    /** The ranking; another user's shared notes (and collecting one); my share setting, read back. */
    @Test
    public void job5_rankingSharedNotesAndShareSetting() throws Exception {
        Activity all = CourseRun.start(NoteAllListActivity.class, new Intent()
                .putExtra("courseId", "2001").putExtra("recruitId", "3001").putExtra("courseName", "大学物理"));
        // rightBtn1 on the chapter screen opens the ranking, which must list both authors.
        all.findViewById(R.id.rightBtn1).performClick();
        Activity rank = CourseRun.open(CourseRun.next(all));
        assertTrue(AppRun.until(() -> CourseRun.texts(rank).contains("林晓") && CourseRun.texts(rank).contains("周航")));
        List<String> texts = CourseRun.texts(rank);
        assertTrue(texts.toString(), texts.contains("排行榜") && texts.contains("林晓") && texts.contains("周航"));
        ListView lv = (ListView) rank.findViewById(R.id.mlv_note_rank);
        // The other user's row is found by name, and tapping it opens that user's shared notes.
        int other = CourseRun.row(lv, "周航");
        CourseRun.clickRow(lv, other);
        NoteListActivity2 shared = (NoteListActivity2) CourseRun.open(CourseRun.next(rank));
        ExpandableListView groups = (ExpandableListView) shared.findViewById(R.id.home_expandableListView);
        // The shared list counts that user's one note in 1.2.1, and group 3 is that row.
        assertTrue(AppRun.until(() -> CourseRun.texts(shared).contains("1.2.1\t第一定律(1条)")));
        assertTrue(CourseRun.texts(shared).toString(), CourseRun.texts(shared).contains("1.2.1\t第一定律(1条)"));
        CourseRun.clickGroup(groups, 3);
        assertTrue(AppRun.until(() -> CourseRun.texts(shared).contains("惯性是物体保持原有运动状态的性质。")));
        assertTrue(CourseRun.texts(shared).contains("惯性是物体保持原有运动状态的性质。"));
        CourseRun.clickChild(groups, 3, 0);
        NoteDetailActivity2 detail = (NoteDetailActivity2) CourseRun.open(CourseRun.next(shared));
        // Another user's note offers "收藏". After the tap, a fresh detail started with the same
        // intent shows "已收藏", which can only come from the server.
        assertTrue(AppRun.until(() -> CourseRun.texts(detail).contains("收藏")));
        assertTrue(CourseRun.texts(detail).contains("收藏"));
        detail.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "收藏成功".equals(CourseRun.toast())));
        assertEquals("收藏成功", CourseRun.toast());
        NoteDetailActivity2 collected = CourseRun.start(NoteDetailActivity2.class, detail.getIntent());
        assertTrue(AppRun.until(() -> CourseRun.texts(collected).contains("已收藏")));
        assertTrue(CourseRun.texts(collected).contains("已收藏"));

        // 林晓 has not shared: the share setting turns it on
        rank.findViewById(R.id.rightBtn1).performClick();
        // The share setting opens from rightBtn1 on the ranking; the wait is for that start to be
        // recorded.
        assertTrue(AppRun.until(() -> shadowOf(rank).peekNextStartedActivity() != null));
        Activity set = CourseRun.open(CourseRun.next(rank));
        // Toggling isShare and then saving must send shareFlag "1".
        set.findViewById(R.id.isShare).performClick();
        set.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "分享成功".equals(CourseRun.toast()) && "1".equals(last("/onlineSchool/app/noteApp/shareNote").get("shareFlag"))));
        assertEquals("分享成功", CourseRun.toast());
        assertEquals("1", last("/onlineSchool/app/noteApp/shareNote").get("shareFlag"));
        // Once the setting has been saved, the ranking starts the setting with shareFlag 1 in its
        // intent.
        rank.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> shadowOf(rank).peekNextStartedActivity().getIntExtra("shareFlag", 0) == 1));
        assertEquals(1, CourseRun.next(rank).getIntExtra("shareFlag", 0));
    }

    /** The notes panel of the video player: the lesson's notes with their video times; jump to one; save a new one. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job6_notesPanelInThePlayer() throws Exception {
        // The player panel is a plain object with its own view, so a bare Activity hosts that view
        // as its content.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NoteCourseList panel = new NoteCourseList(host);
        host.setContentView(panel.getView());
        ArrayList<Note> got = new ArrayList<>();
        for (String[] n : new String[][]{{"7101", "00:01:05", "匀速直线运动的图像"}, {"7102", "00:03:15", "注意参考系的选择"}}) {
            Note note = new Note();
            note.noteContentId = n[0]; note.videoTime = n[1]; note.content = n[2]; note.userId = "100001";
            note.createTime = "2026-12-05 20:00:00";
            got.add(note);
        }
        // The two notes are handed to the panel, and notifyDataSetChanged(0) makes their times and
        // text show.
        panel.setNotes(got, 0, -1);
        panel.notifyDataSetChanged(0);
        panel.setChapterName("1.1 质点运动学");
        List<String> texts = CourseRun.texts(host);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1.1 质点运动学", "00:01:05", "00:03:15", "注意参考系的选择")));
        // getIntTime turns hh:mm:ss into seconds: 0·3600 + 3·60 + 15 = 195.
        assertEquals(195, panel.getIntTime("00:03:15"));
        // 100 s lies between the notes' times, 65 s and 195 s, and the expected position is 1, the
        // second note.
        assertEquals(1, panel.getVideoTimePostion(100));
        // An array lets the listener lambdas record values, since locals that a lambda captures
        // must be effectively final.
        final String[] seen = new String[2];
        // The clicked view's tag is its Note, and the listener records that note's time.
        panel.setOnLookVideoListener(v -> seen[0] = ((Note) v.getTag()).videoTime);
        panel.setSaveListener(content -> seen[1] = content);
        CourseRun.find(host.getWindow().getDecorView(), "00:03:15").performClick();
        assertEquals("00:03:15", seen[0]);
        ((EditText) host.findViewById(R.id.noteContent)).setText("加速度是矢量");
        // save_and_close passes the typed text to the save listener.
        host.findViewById(R.id.save_and_close).performClick();
        assertEquals("加速度是矢量", seen[1]);

        // on the study screen, from the start: a note on the lesson chosen is kept, and the course's notes show it
        Activity study = com.ralnoto.wisdomtree.course.course.CourseStudyTest.openStudy();
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(study, "1.1 什么是心理健康");
        AppRun.pump(500);
        com.ralnoto.wisdomtree.maincourse.CourseUi.clickDialog("确定");
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(study, "笔记");
        ((EditText) study.findViewById(R.id.noteContent)).setText("情绪本身没有好坏之分");
        study.findViewById(R.id.save_and_close).performClick();
        // This save reaches the server: the chapter list opened from the panel then counts one
        // note for the lesson.
        assertTrue(AppRun.until(() -> "添加笔记成功！".equals(CourseRun.toast())));
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(study, "笔记");
        AppRun.show(study, "study-notes-panel");
        study.findViewById(R.id.allnote).performClick();
        Activity all = CourseRun.open(CourseRun.next(study));
        assertTrue(AppRun.until(() -> CourseRun.texts(all).contains("1.1\t什么是心理健康(1条)")));
        assertTrue(CourseRun.texts(all).toString(), CourseRun.texts(all).contains("1.1\t什么是心理健康(1条)"));
        CourseRun.clickGroup((ExpandableListView) all.findViewById(R.id.home_expandableListView), 1);
        assertTrue(AppRun.until(() -> CourseRun.texts(all).contains("情绪本身没有好坏之分")));
        AppRun.show(all, "study-notes-all");
        assertTrue(CourseRun.texts(all).toString(), CourseRun.texts(all).contains("情绪本身没有好坏之分"));
        // the older study screen (as the enrolment screen's 去学习 opens it): its note page lists the note, with room
        Activity older = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity.class, new Intent(study, com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity.class)
                .putExtra("courseImg", "").putExtra("courseId", "5001").putExtra("courseName", "大学生心理健康").putExtra("recruitType", "1").putExtra("recruitId", "6005")).setup().get();
        assertTrue(AppRun.until(() -> CourseRun.texts(older).contains("1.1 什么是心理健康")));
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(older, "1.1 什么是心理健康");
        // Waits until the note button is on screen before tapping it.
        assertTrue(AppRun.until(() -> AppRun.onScreen(older.findViewById(R.id.noteBtn))));
        older.findViewById(R.id.noteBtn).performClick();
        assertTrue(AppRun.until(() -> {
            older.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888)));   // a frame: the pages scroll on
            View row = CourseRun.find(older.findViewById(R.id.noteList), "情绪本身没有好坏之分");
            return row != null && AppRun.onScreen(row);
        }));
        AppRun.show(older, "study-old-note-page");
        // The note page's chapter title carries the same "(1条)" count as the chapter list.
        assertEquals("1.1\t什么是心理健康(1条)", ((android.widget.TextView) older.findViewById(R.id.chaptername)).getText().toString());
    }

    /** The older notebooks: my notebooks, create one (a name is required), open one on its notes. */
    @Test
    public void job7_notebooks() throws Exception {
        // The notebook list takes no extras.
        NotebookListActivity books = CourseRun.start(NotebookListActivity.class, null);
        assertTrue(AppRun.until(() -> CourseRun.texts(books).contains("物理错题本")));
        assertTrue(CourseRun.texts(books).toString(), CourseRun.texts(books).contains("物理错题本"));
        books.findViewById(R.id.rightBtn1).performClick();
        Intent it = CourseRun.next(books);
        CreateNotebookActivity create = (CreateNotebookActivity) CourseRun.open(it);
        create.findViewById(R.id.rightBtn1).performClick();
        // An empty notebook name is refused.
        assertEquals("请填写笔记本名称", CourseRun.toast());
        ((TextView) create.findViewById(R.id.course_note_editbook_nametext)).setText("热学笔记");
        create.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "创建成功".equals(CourseRun.toast()) && "热学笔记".equals(last("/onlineSchool/app/addNote").get("name"))));
        assertEquals("创建成功", CourseRun.toast());
        assertEquals("热学笔记", last("/onlineSchool/app/addNote").get("name"));
        // Handing the create screen's result back makes the open list show the new notebook, and a
        // fresh list then confirms that the server kept it.
        shadowOf(books).receiveResult(it, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(CourseRun.texts(books).contains("热学笔记"));
        NotebookListActivity read = CourseRun.start(NotebookListActivity.class, null);
        assertTrue(AppRun.until(() -> CourseRun.texts(read).contains("热学笔记")));
        assertTrue(CourseRun.texts(read).contains("热学笔记"));

        // a notebook's settings (a long press on it): one made in the app keeps its name; stop sharing it
        android.widget.AbsListView grid = CourseRun.field(books, "mGv");
        // Lays out the screen so the grid has child views to pass to the long-click listener.
        CourseRun.layout(books.getWindow().getDecorView());
        int mine = CourseRun.row(grid, "物理错题本");
        // getChildAt takes an index among visible children, so the adapter position is offset by
        // the first visible one: position 3 with first visible position 1 is child 2.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(mine - grid.getFirstVisiblePosition()), mine, mine);
        CourseRun.clickDialog("设置");
        Intent set = CourseRun.next(books);
        Activity settings = CourseRun.open(set);
        assertTrue(CourseRun.texts(settings).toString(), CourseRun.texts(settings).containsAll(java.util.Arrays.asList("笔记本设置", "物理错题本", "大学物理")));
        // The name field is disabled for this notebook, so its name cannot be changed here.
        assertTrue(!settings.findViewById(R.id.course_note_editbook_nametext).isEnabled());
        // The switch is sent a raw ACTION_UP at (5, 5), and its toast "关" shows it is now off.
        settings.findViewById(R.id.course_note_editbook_sharebookSlipswitch)
                .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("关", CourseRun.toast());
        settings.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "修改成功".equals(CourseRun.toast()) && "0".equals(last("/onlineSchool/app/modifyNoteName").get("isShare"))));
        assertEquals("修改成功", CourseRun.toast());
        // The save names notebook "600001", the same id job7_notebookPages sees for this notebook.
        assertEquals("600001", last("/onlineSchool/app/modifyNoteName").get("noteId"));
        assertEquals("0", last("/onlineSchool/app/modifyNoteName").get("isShare"));
        // The result is handed back to the list, which still shows the notebook.
        shadowOf(books).receiveResult(set, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(CourseRun.texts(books).contains("物理错题本"));

        CourseRun.clickRow(grid, CourseRun.row(grid, "物理错题本"));
        Activity notes = CourseRun.open(CourseRun.next(books));
        assertEquals(NoteListActivity.class, notes.getClass());
        assertTrue(AppRun.until(() -> CourseRun.texts(notes).contains("矢量加法满足平行四边形法则")));
        assertTrue(CourseRun.texts(notes).toString(), CourseRun.texts(notes).contains("矢量加法满足平行四边形法则"));

        // write a note into this notebook (text required)
        notes.findViewById(R.id.pt).findViewById(R.id.rightBtn1).performClick();
        Intent write = CourseRun.next(notes);
        Activity edit = CourseRun.open(write);
        // Searching under R.id.title, like R.id.pt for the notebook's add button, limits the
        // lookup to that subtree, so the button found there is the one meant and not another view
        // with the id rightBtn1.
        edit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertEquals("笔记未添加任何内容", CourseRun.toast());
        ((EditText) edit.findViewById(R.id.noteContent)).setText("力的合成与分解");
        // a custom tag (an empty one is refused)
        edit.findViewById(R.id.custom).performClick();
        // The tag screen's intent is kept so its result can be handed back to the editor.
        Intent tagIntent = CourseRun.next(edit);
        Activity tags = CourseRun.open(tagIntent);
        assertTrue(CourseRun.texts(tags).contains("自定义标签"));
        // An empty tag is refused; the typed tag is then added and the tag screen is closed.
        tags.findViewById(R.id.addTag).performClick();
        assertEquals("标签内容不能为空", CourseRun.toast());
        ((EditText) tags.findViewById(R.id.editTag)).setText("受力分析");
        tags.findViewById(R.id.addTag).performClick();
        tags.findViewById(R.id.rightBtn1).performClick();
        // Once the result arrives, the editor lists the tag, and its text is sent with the note as
        // noteTagIdList.
        shadowOf(edit).receiveResult(tagIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertTrue(CourseRun.texts(edit).toString(), CourseRun.texts(edit).contains("受力分析"));
        edit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "添加笔记成功！".equals(CourseRun.toast()) && "受力分析".equals(last("/onlineSchool/app/addContent").get("noteTagIdList"))));
        assertEquals("添加笔记成功！", CourseRun.toast());
        assertEquals("600001", last("/onlineSchool/app/addContent").get("noteId"));
        assertEquals("受力分析", last("/onlineSchool/app/addContent").get("noteTagIdList"));
        shadowOf(notes).receiveResult(write, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(CourseRun.texts(notes).toString(), CourseRun.texts(notes).contains("力的合成与分解"));
        // Reopened with the same NotebookInfo, the list must show the note with its tag as loaded
        // from the server.
        Activity again = CourseRun.start(NoteListActivity.class, new Intent()
                .putExtra("NotebookInfo", notes.getIntent().getSerializableExtra("NotebookInfo")));
        assertTrue(AppRun.until(() -> CourseRun.texts(again).contains("力的合成与分解") && CourseRun.texts(again).contains("受力分析")));
        assertTrue(CourseRun.texts(again).toString(), CourseRun.texts(again).contains("力的合成与分解") && CourseRun.texts(again).contains("受力分析"));

        // tap it (as loaded, its tag has an id): it opens for editing (笔记详情); drop its tag, change the text, save; the row changes in place
        android.widget.AbsListView list = (android.widget.AbsListView) again.findViewById(R.id.mlv);
        CourseRun.clickRow(list, CourseRun.row(list, "力的合成与分解"));
        Intent tap = CourseRun.next(again);
        edit = CourseRun.open(tap);
        assertTrue(CourseRun.texts(edit).toString(), CourseRun.texts(edit).containsAll(Arrays.asList("笔记详情", "大学物理", "力的合成与分解", "受力分析")));
        edit.findViewById(R.id.custom).performClick();
        tagIntent = CourseRun.next(edit);
        tags = CourseRun.open(tagIntent);
        ((View) CourseRun.find(tags.getWindow().getDecorView(), "受力分析").getParent()).findViewById(R.id.del).performClick();
        // The tag's delete button was reached through its text view's parent, since the button
        // sits beside the text.
        tags.findViewById(R.id.rightBtn1).performClick();
        shadowOf(edit).receiveResult(tagIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        ((EditText) edit.findViewById(R.id.noteContent)).setText("力的合成遵循平行四边形法则");
        edit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        // Saving an edit asks for confirmation first.
        CourseRun.clickDialog("确定");
        // edit is reassigned above, so a final copy is made for the lambda to capture.
        Activity edited = edit;
        assertTrue(AppRun.until(() -> edited.isFinishing() && "力的合成遵循平行四边形法则".equals(last("/onlineSchool/app/updateNoteContent").get("content"))));
        assertEquals("力的合成遵循平行四边形法则", last("/onlineSchool/app/updateNoteContent").get("content"));
        // The result updates the open list in place: the old text is gone and the new text shows.
        shadowOf(again).receiveResult(tap, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        List<String> rows = CourseRun.texts(again);
        assertTrue(rows.toString(), rows.contains("力的合成遵循平行四边形法则") && !rows.contains("力的合成与分解"));
        Activity reread = CourseRun.start(NoteListActivity.class, new Intent()
                .putExtra("NotebookInfo", notes.getIntent().getSerializableExtra("NotebookInfo")));
        assertTrue(AppRun.until(() -> CourseRun.texts(reread).contains("力的合成遵循平行四边形法则")));
        rows = CourseRun.texts(reread);
        // A fresh read shows the new text and no tag, since the tag was deleted before saving.
        assertTrue(rows.toString(), rows.contains("力的合成遵循平行四边形法则") && !rows.contains("受力分析"));

        // move the first note to the new notebook (the move screen: flag REMOVE with the notebook and the note)
        com.ralnoto.wisdomtree.entity.NoteInfo moved = new com.ralnoto.wisdomtree.entity.NoteInfo();
        // Only noteContentId is set; the move screen takes it together with REMOVE and the source
        // notebook.
        moved.noteContentId = "7501";
        Activity choose = CourseRun.start(ChooseNotebookActivity.class, new Intent().putExtra("flag", ChooseNotebookActivity.REMOVE)
                .putExtra("NotebookInfo", notes.getIntent().getSerializableExtra("NotebookInfo")).putExtra("NoteInfo", moved));
        android.widget.AbsListView books2 = (android.widget.AbsListView) choose.findViewById(R.id.gridChoose);
        // Waits for at least two notebooks, since child 1 is tapped as the target.
        assertTrue(AppRun.until(() -> books2.getCount() > 1));
        CourseRun.layout(choose.getWindow().getDecorView());
        books2.getChildAt(1).performClick();
        choose.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "移动笔记成功！".equals(CourseRun.toast())));
        assertEquals("移动笔记成功！", CourseRun.toast());
        // The move sends the note's id; afterwards the source notebook lacks the moved note but
        // keeps the edited one.
        assertEquals("7501", last("/onlineSchool/app/moveNote").get("noteContentId"));
        Activity left = CourseRun.start(NoteListActivity.class, new Intent()
                .putExtra("NotebookInfo", notes.getIntent().getSerializableExtra("NotebookInfo")));
        assertTrue(AppRun.until(() -> CourseRun.texts(left).contains("力的合成遵循平行四边形法则")));     // its notes read
        assertTrue(!CourseRun.texts(left).contains("矢量加法满足平行四边形法则"));
    }

    /** A notebook note with a photo: the notebook's next read shows the picture kept; an edit of the text keeps it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void job7_notebookNoteWithAPicture() throws Exception {
        NotebookListActivity books = CourseRun.start(NotebookListActivity.class, null);
        android.widget.AbsListView grid = CourseRun.field(books, "mGv");
        assertTrue(AppRun.until(() -> CourseRun.row(grid, "物理错题本") >= 0));
        CourseRun.clickRow(grid, CourseRun.row(grid, "物理错题本"));
        // The notebook intent is kept so that each later read opens the same notebook from a copy
        // of it.
        Intent book = CourseRun.next(books);
        Activity notes = CourseRun.open(book);
        notes.findViewById(R.id.pt).findViewById(R.id.rightBtn1).performClick();
        Activity write = CourseRun.open(CourseRun.next(notes));
        ((EditText) write.findViewById(R.id.noteContent)).setText("受力图");
        CourseRun.takePicture(write, R.id.camera);
        write.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "添加笔记成功！".equals(CourseRun.toast())));
        assertEquals("添加笔记成功！", CourseRun.toast());
        Activity again = CourseRun.start(NoteListActivity.class, new Intent(book));
        assertTrue(AppRun.until(() -> CourseRun.row((android.widget.AbsListView) again.findViewById(R.id.mlv), "受力图") >= 0));
        AppRun.show(again, "notebook-note-picture");
        // The first picture's address in the row must lie on the server's /upload/ path.
        String picture = picture(again, "受力图");
        assertTrue(picture, picture.startsWith(StubServer.start().url() + "/upload/"));

        android.widget.AbsListView list = (android.widget.AbsListView) again.findViewById(R.id.mlv);
        CourseRun.clickRow(list, CourseRun.row(list, "受力图"));
        Activity edit = CourseRun.open(CourseRun.next(again));
        AppRun.show(edit, "notebook-note-edit-picture");
        ((EditText) edit.findViewById(R.id.noteContent)).setText("受力图：重力与支持力");
        edit.findViewById(R.id.title).findViewById(R.id.rightBtn1).performClick();
        CourseRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> edit.isFinishing()));     // the update's reply
        Activity read = CourseRun.start(NoteListActivity.class, new Intent(book));
        assertTrue(AppRun.until(() -> CourseRun.row((android.widget.AbsListView) read.findViewById(R.id.mlv), "受力图：重力与支持力") >= 0));
        // After an edit that changed only the text, the picture address is unchanged.
        assertEquals(picture, picture(read, "受力图：重力与支持力"));
    }

    /** The address of the first picture in the list row that shows the text (NoteImageView names each by its url). */
    private static String picture(Activity a, String text) {
        // row gives an adapter position, and subtracting the first visible position turns it into
        // a child index.
        android.widget.AbsListView list = (android.widget.AbsListView) a.findViewById(R.id.mlv);
        View row = list.getChildAt(CourseRun.row(list, text) - list.getFirstVisiblePosition());
        return described((android.view.ViewGroup) row.findViewById(R.id.niView));
    }

    /**
     * Depth-first search in child order: a view's own description wins over its children's, and
     * null means none exists in the subtree.
     */
    private static String described(View v) {
        if (v.getContentDescription() != null)
            return v.getContentDescription().toString();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String d = described(((android.view.ViewGroup) v).getChildAt(i));
                if (d != null)
                    return d;
            }
        return null;
    }

    /**
     * The course's "笔记" tab of the study pages (as course management opens them): chapters with
     * note counts, a lesson's notes; the pinned lesson header's add button opens a new note for it.
     */
    @Test
    public void job7_courseNotesTab() throws Exception {
        com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment study = CourseRun.start(
                com.ralnoto.wisdomtree.course.course.activity.StudyGroupFragment.class, new Intent()
                        .putExtra("courseId", "2001").putExtra("courseName", "大学物理").putExtra("recruitId", "3001"));
        // setChecked(3) switches to the page whose chapter list is checked below.
        study.setChecked(3);
        assertTrue(AppRun.until(() -> CourseRun.texts(study).contains("第二章\t热学")));
        List<String> texts = CourseRun.texts(study);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("第一章\t力学基础", "1.1\t质点运动学(0条)",
                "1.2.1\t第一定律(0条)", "第二章\t热学", "2.1\t温度与热量(0条)")));
        ExpandableListView lv = (ExpandableListView) study.findViewById(R.id.home_expandableListView);
        CourseRun.clickGroup(lv, 1);
        // Waits for both the end-of-list marker and a note of lesson 1.1, matched by prefix
        // because an earlier test edited its text.
        assertTrue(AppRun.until(() -> CourseRun.texts(study).contains("无更多笔记") && CourseRun.texts(study).stream().anyMatch(t -> t.startsWith("速度是位移对时间的"))));
        texts = CourseRun.texts(study);
        // the lesson's notes (other tests of this class edit and delete some of them) and the list's end
        assertTrue(texts.toString(), texts.contains("无更多笔记") && texts.stream().anyMatch(t -> t.startsWith("速度是位移对时间的")));
        // the list scrolled so that lesson 1.1 is pinned on top; its header's add button
        CourseRun.tapPinnedAdd(lv, 1);
        Intent it = CourseRun.next(study);
        assertEquals(NoteNewActivity.class.getName(), it.getComponent().getClassName());
        // The pinned header's add button carries lessonId "111" for lesson 1.1.
        assertEquals("111", it.getStringExtra("lessonId"));
        NoteNewActivity write = (NoteNewActivity) CourseRun.open(it);
        ((EditText) write.findViewById(R.id.noteContent)).setText("加速度是速度对时间的导数。");
        write.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "添加笔记成功！".equals(CourseRun.toast())));
        assertEquals("添加笔记成功！", CourseRun.toast());
        // Handing back the result makes the tab show the new note.
        shadowOf(study).receiveResult(it, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        assertTrue(AppRun.until(() -> CourseRun.texts(study).contains("加速度是速度对时间的导数。")));
        assertTrue(CourseRun.texts(study).toString(), CourseRun.texts(study).contains("加速度是速度对时间的导数。"));
    }

    /** The notebook pages as fragments (nothing in the app hosts them; hosted here as a page is, with the course the host is opened for). */
    @Test
    public void job7_notebookPages() throws Exception {
        // The fragment takes the course from its host's intent, so the host is built with the
        // course's extras.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class,
                new Intent().putExtra("courseId", "2001").putExtra("courseName", "大学物理")).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.ralnoto.wisdomtree.course.note.activity.NoteBookListFragment()).commitNow();
        assertTrue(AppRun.until(() -> CourseRun.texts(host).contains("物理错题本") && CourseRun.texts(host).contains("浏览4")));
        assertTrue(CourseRun.texts(host).toString(), CourseRun.texts(host).containsAll(Arrays.asList("笔记", "物理错题本", "浏览4")));
        // get(0) is the one fragment added, and its grid is read from the field named mGv.
        android.widget.AbsListView grid = CourseRun.field(host.getSupportFragmentManager().getFragments().get(0), "mGv");
        CourseRun.clickRow(grid, CourseRun.row(grid, "物理错题本"));
        Intent open = CourseRun.next(host);
        assertEquals(NoteListActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the notebook as a serializable NotebookInfo with id "600001".
        assertEquals("600001", ((com.ralnoto.wisdomtree.entity.NotebookInfo) open.getSerializableExtra("NotebookInfo")).id);

        // the course's notebook page: its notes with their tags; the add button writes into that notebook
        android.support.v4.app.FragmentActivity host2 = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class,
                new Intent().putExtra("courseId", "2001").putExtra("courseName", "大学物理")).setup().get();
        host2.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.ralnoto.wisdomtree.course.note.activity.NoteListFragement()).commitNow();
        assertTrue(AppRun.until(() -> CourseRun.texts(host2).contains("矢量加法满足平行四边形法则") && CourseRun.texts(host2).contains("第一章-第一节")));
        List<String> texts = CourseRun.texts(host2);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大学物理", "矢量加法满足平行四边形法则", "重点", "第一章-第一节")));
        host2.findViewById(R.id.rightBtn1).performClick();
        Intent write = CourseRun.next(host2);
        assertEquals(com.ralnoto.wisdomtree.course.note.activity.NoteDetailEditActivity.class.getName(), write.getComponent().getClassName());
        // The add button writes into that notebook, passing its id as notebookId.
        assertEquals("600001", write.getStringExtra("notebookId"));
        assertTrue(CourseRun.texts(CourseRun.open(write)).contains("新建笔记"));
        // a note of it opens for editing with its text and tags
        android.widget.AbsListView list = CourseRun.field(host2.getSupportFragmentManager().getFragments().get(0), "mlv");
        CourseRun.clickRow(list, CourseRun.row(list, "矢量加法满足平行四边形法则"));
        texts = CourseRun.texts(CourseRun.open(CourseRun.next(host2)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("笔记详情", "矢量加法满足平行四边形法则", "重点")));
    }

    /** The settings of a notebook linked to no course are saved too. */
    @Test
    public void job7_settingsOfANotebookWithNoCourse() throws Exception {
        // the user logged in from the start (user()); the notebook list: nothing in the app opens it (nor hosts
        // NoteBookListFragment, the other caller of the settings), and it takes no extras, so its notebooks have no course
        NotebookListActivity books = CourseRun.start(NotebookListActivity.class, null);
        assertTrue(AppRun.until(() -> CourseRun.texts(books).contains("物理错题本")));
        // Creates a notebook from this list, so it has no course, then saves its settings
        // unchanged.
        books.findViewById(R.id.rightBtn1).performClick();
        Intent it = CourseRun.next(books);
        CreateNotebookActivity create = (CreateNotebookActivity) CourseRun.open(it);
        ((TextView) create.findViewById(R.id.course_note_editbook_nametext)).setText("光学笔记");
        create.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "创建成功".equals(CourseRun.toast())));
        shadowOf(books).receiveResult(it, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        android.widget.AbsListView grid = CourseRun.field(books, "mGv");
        CourseRun.layout(books.getWindow().getDecorView());
        int mine = CourseRun.row(grid, "光学笔记");
        // Same index offset as in job7_notebooks: adapter position minus first visible position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(mine - grid.getFirstVisiblePosition()), mine, mine);
        CourseRun.clickDialog("设置");
        Activity settings = CourseRun.open(CourseRun.next(books));
        settings.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "修改成功".equals(CourseRun.toast())));
        // The saved noteId must equal the id in the NotebookInfo the settings screen received.
        assertEquals(((com.ralnoto.wisdomtree.entity.NotebookInfo) settings.getIntent().getSerializableExtra("NotebookInfo")).id,
                last("/onlineSchool/app/modifyNoteName").get("noteId"));
    }

    /** Rule: a refusal of the server (a note deleted meanwhile) shows the server's message. */
    @Test
    public void rule_refusalShowsTheServersMessage() throws Exception {
        Note gone = new Note();
        gone.noteContentId = "6999"; gone.noteId = "500001"; gone.userId = "100001";
        gone.content = "旧笔记"; gone.createTime = "2026-11-01 08:00:00";
        // The note "6999" is not on the server, so loading it is refused and the server's message
        // is shown as a toast.
        CourseRun.start(NoteDetailActivity2.class, new Intent().putExtra("Note", gone).putExtra("noteId", "500001").putExtra("isMy", 1));
        assertTrue(AppRun.until(() -> "笔记不存在".equals(CourseRun.toast())));
        assertEquals("笔记不存在", CourseRun.toast());
    }
}
