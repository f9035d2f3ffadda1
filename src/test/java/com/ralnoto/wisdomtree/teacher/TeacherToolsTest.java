/*
 * Drives the teacher's course workspace end to end under Robolectric against one StubServer shared
 * by every test in the class. Each test logs the teacher in through workspace(), switches the
 * TeacherGroupFragment's tabs with setChecked, and opens the follow-on activities with
 * AppRun.follow. It then checks both the visible texts and the last form each server path
 * received. Rows are built through the list adapters, because only part of a list fits on screen.
 * Tests switch between student and teacher logins, so each decision the teacher makes is also
 * checked from the student's side.
 */
package com.ralnoto.wisdomtree.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.study.StudyRun;
import com.ralnoto.wisdomtree.timepick.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** A teacher's course workspace: class progress, grading submissions, students' requests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherToolsTest {

    /**
     * Static and started once for the class, so forms posted by earlier tests stay recorded;
     * assertions read the newest post for a path through StudyRun.last, never a count.
     */
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Runs before any test, so every login and request below reaches this server.
        server = StubServer.start();
    }

    /** From the start, the seed teacher logs in and opens the workspace of the recruit he teaches (3201); a student logs out first. */
    private static TeacherGroupFragment workspace() throws Exception {
        // Tests only the shared static userId, not which role is logged in, so a teacher left
        // logged in by an earlier test is logged out here as well.
        if (com.ralnoto.wisdomtree.base.AbleApplication.userId != null)
            com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        TeacherGroupFragment group = com.ralnoto.wisdomtree.login.AccountJobsTest.teacherWorkspace();
        // Empties the queue of started activities, so a later AppRun.follow can only pick up
        // activities started after the workspace is open.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return group;
    }

    /** Row i of a list as its adapter makes it (the tab leaves room for about one row on screen). */
    private static View row(ListView list, int i) {
        // With a header present the adapter counts headers first, so list row i is adapter
        // position i + headers; for example, with one header, row 0 is position 1.
        ListAdapter adapter = list.getAdapter();
        int headers = list.getHeaderViewsCount();
        // A null convertView makes the adapter build a fresh view, and the throwaway FrameLayout
        // gives inflation a parent to take layout params from without attaching the row to the
        // list.
        View row = adapter.getView(i + headers, null, new android.widget.FrameLayout(list.getContext()));
        // A fixed 480-pixel width with unbounded height, followed by layout, gives the row and its
        // children real sizes even though the row is never placed on screen.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return row;
    }

    /**
     * Walks depth first, parent before children, so texts come out in view order; an INVISIBLE or
     * GONE view hides its whole subtree, and empty TextViews are skipped.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views; for example, four requests plus
        // one header and one footer give a count of 6 and 4 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A student of the course, logged in from 我的, opens her course card's homework list from the study tab. */
    private static Activity studentsWork(String mobile) throws Exception {
        // Logs in under the given mobile; the password is the same for every seeded student.
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn(mobile, "abc12345");
        AppRun.launch(8000);
        // the main screen, under the list of courses to confirm that the login opens for 王芳, who has one
        Activity main = com.ralnoto.wisdomtree.login.MainGroupActivity.activityInstance;
        // StudyRun.view only finds VISIBLE views, so this waits until the course card's homework
        // entry has been laid out and shown.
        assertTrue(AppRun.until(() -> StudyRun.view(main, R.id.examLayout) != null));
        // Clearing the queue before the click means the follow below returns the activity this
        // click starts, not one queued by the login.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StudyRun.view(main, R.id.examLayout).performClick();
        Activity exams = AppRun.follow(main, 300);
        assertEquals(com.ralnoto.wisdomtree.course.homework.activity.ExamActivity.class, exams.getClass());
        return exams;
    }

    @Test
    public void forumAndClassProgress() throws Exception {
        // the workspace opens on the course board of its recruit
        TeacherGroupFragment group = workspace();
        // Waits for a seeded post title, which only appears once the board request has come back.
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(group), "情绪日记怎么写？")));
        // The board request must carry the workspace's recruit id in its nested form field.
        assertEquals("3201", StudyRun.last(server, "/onlineSchool/app/findBBSList2").get("bbsDto.bbsShare.recruit.id"));
        AppRun.show(group, "teacher-forum");
        // the filter tabs lie in a row over the list; 班级 shows the class's posts in its own list
        assertTrue(group.findViewById(R.id.mlv_allforum).isShown() && !group.findViewById(R.id.mlv_myclass).isShown());
        // rb3 is the 班级 filter; after the click the class list replaces the all-posts list, which
        // the next assertions check from both sides.
        StudyRun.view(group, R.id.rb3).performClick();
        assertTrue(AppRun.until(() -> group.findViewById(R.id.mlv_myclass).isShown() && StudyRun.shows(AppRun.texts(group), "情绪日记怎么写？")));
        assertTrue(!group.findViewById(R.id.mlv_allforum).isShown());
        AppRun.show(group, "teacher-forum-class");

        // the students behind the plan (40%) and ahead of it, by the videos they studied
        group.setChecked(1);
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("全部班级")));
        AppRun.show(group, "teacher-progress");
        assertTrue(AppRun.texts(group).contains("全部班级"));
        // view4 opens the students ahead of plan.
        StudyRun.view(group, R.id.view4).performClick();
        Activity ahead = AppRun.follow(group, 300);
        ListView aheadList = (ListView) ahead.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> rows(aheadList) == 1));
        // endsWith skips the leading student name and checks only the class and the rounded
        // percentage.
        assertTrue(texts(row(aheadList, 0)).get(0).endsWith("心理健康一班    67%"));     // 陈雨: 12 of 18 minutes
        // view3 opens the students behind the plan, in the same list activity as the ahead view.
        StudyRun.view(group, R.id.view3).performClick();
        Activity behind = AppRun.follow(group, 300);
        assertEquals(ProgressStudentsListActivity.class, behind.getClass());
        assertTrue(AppRun.texts(behind).contains("落后进度"));
        ListView behindList = (ListView) behind.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> rows(behindList) == 1));
        assertEquals("王芳    心理健康一班    0%", texts(row(behindList, 0)).get(0));      // none yet
        AppRun.show(behind, "teacher-progress-behind");
        // In the behind list, rightBtn1 opens the reminder panel; in the ahead list it opens
        // search.
        behind.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.texts(behind).contains("进度低于计划进度"));
        behind.findViewById(R.id.child_menu_btn).performClick();
        // The second menu entry sets the threshold, which is then appended to the panel text as
        // 40%.
        behind.findViewById(R.id.child_menu_tv2).performClick();
        assertTrue(AppRun.texts(behind).contains("进度低于计划进度40%"));
        // done closes the panel, setting the menu to GONE.
        behind.findViewById(R.id.done).performClick();
        assertEquals(View.GONE, behind.findViewById(R.id.menu).getVisibility());
        // set_dc leads to the supervision settings screen.
        StudyRun.view(group, R.id.set_dc).performClick();
        Activity supervise = AppRun.follow(group, 300);
        assertEquals(SuperviseSettingActivity.class, supervise.getClass());
    }

    @Test
    public void studentsRequests() throws Exception {
        // a student asks to redo graded work that waits for the teacher (not objective-only work)
        Activity exams = studentsWork("13800000003");
        // Switches the homework list to work already handed in, where the request buttons live.
        exams.findViewById(R.id.submitedBtn).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(exams).contains("第三章 情绪日记")));
        // Takes the first visible request button in view order, which belongs to the graded
        // chapter-three diary.
        StudyRun.views(exams.getWindow().getDecorView(), R.id.btn).get(0).performClick();
        Activity apply = AppRun.follow(exams, 300);
        ((android.widget.EditText) apply.findViewById(R.id.resonEditText)).setText("日记写得太短，想补充");
        // Sending the reason finishes the request screen once the server replies, so the wait on
        // isFinishing also waits for the post.
        apply.findViewById(R.id.rightText).performClick();
        assertTrue(AppRun.until(apply::isFinishing));

        // the teacher's requests: the student's redo agreed with its new deadline, a leave refused, a redo agreed
        TeacherGroupFragment group = workspace();
        // Tab 3 holds students' requests, loaded from findCourseTranList.
        group.setChecked(3);
        assertTrue(AppRun.until(() -> rows((ListView) StudyRun.view(group, R.id.mlv)) > 0));
        AppRun.show(group, "teacher-requests");
        Map<String, String> asked = StudyRun.last(server, "/onlineSchool/app/findCourseTranList");
        assertEquals("3201", asked.get("recruitId"));
        // flag 1 asks for pending requests; the history screen later asks with flag 2.
        assertEquals("1", asked.get("flag"));
        ListView list = (ListView) StudyRun.view(group, R.id.mlv);
        // Three seeded requests plus the one just sent; the new redo request is the last row,
        // index 3.
        assertEquals(4, rows(list));
        List<String> redo = texts(row(list, 3));
        assertTrue(redo.containsAll(java.util.Arrays.asList("第三章 情绪日记", "日记写得太短，想补充")));
        // The class name is shown with a leading tab, and shows matches substrings, so trailing
        // line breaks do not matter.
        assertTrue(StudyRun.shows(redo, "\t心理健康一班"));
        // Agreeing to a redo does not post straight away; it first opens a deadline picker whose
        // 确定 button is sure.
        row(list, 3).findViewById(R.id.agree).performClick();
        View sure = StudyRun.view(group, R.id.sure);
        assertTrue(AppRun.until(() -> AppRun.onScreen(sure)));      // the deadline's wheels leave 确定 within the window
        sure.performClick();
        assertTrue(AppRun.until(() -> rows(list) == 3));
        // flag 0 means agreed; the refusal below posts flag 1 together with the 申请已拒绝 toast.
        assertEquals("0", StudyRun.last(server, "/onlineSchool/app/agreedOrRefuse").get("flag"));
        assertTrue(texts(row(list, 0)).contains("作业重做"));
        assertTrue(texts(row(list, 0)).contains("第二题理解有误，想重新作答"));
        assertTrue(texts(row(list, 1)).contains("请假"));
        row(list, 1).findViewById(R.id.refuse).performClick();
        // Both the toast and the shorter list follow from the server's reply, so the wait checks
        // them together.
        assertTrue(AppRun.until(() -> "申请已拒绝".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 2));
        Map<String, String> done = StudyRun.last(server, "/onlineSchool/app/agreedOrRefuse");
        assertEquals("902", done.get("id"));
        assertEquals("1", done.get("flag"));
        assertEquals("申请已拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list));

        row(list, 0).findViewById(R.id.agree).performClick();
        // A plain redo shows time1Layout, the single deadline picker.
        assertEquals(View.VISIBLE, StudyRun.view(group, R.id.time1Layout).getVisibility());
        StudyRun.view(group, R.id.sure).performClick();
        assertTrue(AppRun.until(() -> "申请已同意".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1));
        done = StudyRun.last(server, "/onlineSchool/app/agreedOrRefuse");
        assertEquals("901", done.get("id"));
        assertEquals("0", done.get("flag"));
        // The chosen deadline is posted as a full date and time down to seconds.
        assertTrue(done.get("examSubTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("申请已同意", ShadowToast.getTextOfLatestToast());

        // a make-up exam: pick its paper, then a window that must end after it starts
        row(list, 0).findViewById(R.id.agree).performClick();
        Activity papers = AppRun.follow(group, 1000);
        assertEquals(AffairExamListActivity.class, papers.getClass());
        assertEquals("3003", papers.getIntent().getStringExtra("examId"));
        ListView paperList = (ListView) papers.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> texts(row(paperList, 0)).contains("期末考试（补考卷）")));
        // The first paper row sits just after any header views, so its position equals the header
        // count.
        paperList.performItemClick(null, paperList.getHeaderViewsCount(), 0);
        // Picking a paper finishes the list with result code 1.
        assertEquals(1, shadowOf(papers).getResultCode());
        // Hands the paper list's result intent back to the fragment, as the system would on
        // return.
        shadowOf(group).receiveResult(papers.getIntent(), 1, shadowOf(papers).getResultIntent());
        AppRun.pump(300);
        assertTrue(AppRun.texts(group).contains("试卷：期末考试（补考卷）"));
        assertTrue(AppRun.until(() -> AppRun.onScreen(sure)));                     // under both pickers too
        View from = StudyRun.view(group, R.id.pick1), to = StudyRun.view(group, R.id.pick2);
        // Copies each wheel of the start picker onto the end picker, so the window ends exactly
        // when it starts.
        for (int id : new int[]{R.id.year, R.id.month, R.id.day, R.id.hour, R.id.mins, R.id.secs})
            ((WheelView) to.findViewById(id)).setCurrentItem(((WheelView) from.findViewById(id)).getCurrentItem());
        StudyRun.view(group, R.id.sure).performClick();
        // An end equal to the start is refused with 时间设置有误 and nothing is posted; the window must
        // end strictly after it starts.
        assertEquals("时间设置有误", ShadowToast.getTextOfLatestToast());
        WheelView year = (WheelView) to.findViewById(R.id.year);
        // Moving the end one year later makes the window valid.
        year.setCurrentItem(year.getCurrentItem() + 1);
        StudyRun.view(group, R.id.sure).performClick();
        assertTrue(AppRun.until(() -> "903".equals(StudyRun.last(server, "/onlineSchool/app/agreedOrRefuse").get("id")) && rows(list) == 0));
        done = StudyRun.last(server, "/onlineSchool/app/agreedOrRefuse");
        assertEquals("903", done.get("id"));
        // examIds carries the id of the picked paper, not the request's examId extra of 3003.
        assertEquals("3013", done.get("examIds"));
        assertEquals(0, rows(list));

        // the history lists what was handled
        StudyRun.view(group, R.id.rightBtn1).performClick();
        Activity history = AppRun.follow(group, 1000);
        assertEquals(AffairHistoryActivity.class, history.getClass());
        // Opening the history issues a new findCourseTranList query with flag 2 for handled
        // requests.
        assertTrue(AppRun.until(() -> "2".equals(StudyRun.last(server, "/onlineSchool/app/findCourseTranList").get("flag"))));
        assertEquals("2", StudyRun.last(server, "/onlineSchool/app/findCourseTranList").get("flag"));
        ListView handled = (ListView) history.findViewById(R.id.mlv);
        // All four requests handled in this test, newest first: the redo agreed, then the leave
        // refused.
        assertTrue(AppRun.until(() -> rows(handled) == 4));
        assertEquals(4, rows(handled));
        assertTrue(texts(row(handled, 0)).contains("老师已同意"));           // the redo agreed
        assertTrue(texts(row(handled, 1)).contains("请假"));
        assertTrue(texts(row(handled, 1)).contains("老师已拒绝"));           // the leave refused
        // The history screen sets result code 100.
        assertEquals(100, shadowOf(history).getResultCode());

        // the student's work is to do again
        Activity again = studentsWork("13800000003");
        assertTrue(AppRun.until(() -> AppRun.texts(again).contains("第三章 情绪日记")));
        AppRun.show(again, "student-redo-agreed");

        // she does it again with a photo from her gallery, named in capitals as a camera names it, and hands it in
        ((ListView) again.findViewById(R.id.unsubmitListView)).performItemClick(null, 1, 1);
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.positiveButton).isEnabled()));
        StudyRun.dialogView(R.id.positiveButton).performClick();
        Activity make = AppRun.follow(again, 2000);
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(make), "记录一次情绪的变化")));
        // Granted before the photo button is pressed, so picking from the gallery goes on without
        // a permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StudyRun.view(make, R.id.addImg).performClick();
        make.findViewById(R.id.photoImg).performClick();
        // Color 0xff3366cc has red 0x33 and blue 0xcc, so it passes the check below (blue above
        // 0xb0, red below 0x60) with room for JPEG loss.
        java.io.File photo = com.ralnoto.wisdomtree.newforum.CommunityTest.picture("IMG_0001.JPG", 0xff3366cc);
        // Answers the gallery request the make screen started with the photo file's URI, as a
        // picker would.
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        make.findViewById(R.id.commitExam).performClick();
        // Handing in asks for confirmation in a dialog, and its sure button is enabled only once
        // ready.
        assertTrue(AppRun.until(() -> StudyRun.dialogView(R.id.sure).isEnabled()));
        StudyRun.dialogView(R.id.sure).performClick();
        assertTrue(AppRun.until(() -> make.isFinishing()));

        // grading it, the teacher sees her photo, not a document tile
        TeacherGroupFragment grading = workspace();
        // Tab 2 is grading; row 1 is the diary exam, which now has one unread hand-in.
        grading.setChecked(2);
        assertTrue(AppRun.until(() -> texts(row((ListView) StudyRun.view(grading, R.id.mlv), 1)).contains("未阅: 1")));
        row((ListView) StudyRun.view(grading, R.id.mlv), 1).findViewById(R.id.toRead).performClick();
        Activity read = AppRun.follow(grading, 1000);
        assertTrue(AppRun.until(() -> StudyRun.view(read, R.id.pv2) != null));
        // The image view inside the pv2 attachment tile.
        android.widget.ImageView tile = ((View) StudyRun.view(read, R.id.pv2)).findViewById(R.id.image);
        // the tile shows her blue photo (as the JPEG keeps it), where a document tile shows an icon over the file's name
        assertTrue(AppRun.until(() -> {
            // Samples the tile's top-left pixel; a document tile would show an icon instead.
            int px = ((android.graphics.drawable.BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(0, 0);
            return android.graphics.Color.blue(px) > 0xb0 && android.graphics.Color.red(px) < 0x60;
        }));
        // A photo tile shows no file name, unlike a document tile.
        assertTrue(!AppRun.texts(read).contains("IMG_0001.JPG"));
        AppRun.show(read, "teacher-read-photo");
    }

    @Test
    public void gradeSubmissionsOneAfterAnother() throws Exception {
        TeacherGroupFragment group = workspace();
        group.setChecked(2);
        // Row 0 is the chapter-two reflection exam, with two unread papers and none read.
        assertTrue(AppRun.until(() -> texts(row((ListView) StudyRun.view(group, R.id.mlv), 0)).contains("第二章 心得体会")));
        AppRun.show(group, "teacher-grading");
        ListView list = (ListView) StudyRun.view(group, R.id.mlv);
        List<String> exam = texts(row(list, 0));
        assertTrue(exam.contains("第二章 心得体会"));
        assertTrue(exam.contains("未阅: 2"));
        assertTrue(exam.contains("已阅: 0"));

        row(list, 0).findViewById(R.id.toRead).performClick();
        // Opening a paper first clears the server's cache of student exam ids and starts
        // ReadOverActivity only after that, so the wait checks the started intent before following
        // it.
        assertTrue(AppRun.until(() -> ReadOverActivity.class.getName().equals(shadowOf(group).peekNextStartedActivity().getComponent().getClassName())));
        assertEquals("3202", StudyRun.last(server, "/onlineSchool/app/clearStuExamIdsCache").get("examId"));
        Activity read = AppRun.follow(group, 1000);
        assertEquals(ReadOverActivity.class, read.getClass());
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(read), "情绪需要被看见，也需要被调节。") && AppRun.texts(read).contains("下一份")));
        AppRun.show(read, "teacher-read");
        assertTrue(StudyRun.shows(AppRun.texts(read), "情绪需要被看见，也需要被调节。"));
        assertTrue(AppRun.texts(read).contains("下一份"));
        ((SeekBar) StudyRun.view(read, R.id.editScore)).setProgress(16);
        // 下一份 saves this paper and loads the next one, so one post names both the saved paper
        // (70001) and the paper shown next (70002).
        read.findViewById(R.id.next).performClick();
        assertTrue(AppRun.until(() -> "70001".equals(StudyRun.last(server, "/onlineSchool/app/saveConsult").get("stuExamId")) && StudyRun.shows(AppRun.texts(read), "先深呼吸，再想办法。")));
        Map<String, String> saved = StudyRun.last(server, "/onlineSchool/app/saveConsult");
        assertEquals("70001", saved.get("stuExamId"));
        assertEquals("70002", saved.get("viewStuExamId"));
        assertEquals("16", saved.get("totalScore"));
        assertTrue(saved.get("itemParams").contains("9201@0#@80001#16"));
        assertTrue(StudyRun.shows(AppRun.texts(read), "先深呼吸，再想办法。"));

        // the student's details, and sending the work back for a redo with a new deadline
        read.findViewById(R.id.rightBtn2).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(read).contains("陈雨")));
        assertTrue(AppRun.texts(read).contains("陈雨"));
        assertTrue(AppRun.texts(read).contains("注：已提交"));
        // rightBtn1 sends the current paper back; its deadline picker must be confirmed with sure.
        read.findViewById(R.id.rightBtn1).performClick();
        View sure = read.findViewById(R.id.sure);
        assertTrue(AppRun.until(() -> AppRun.onScreen(sure)));      // the deadline's wheels leave 确定 within the window
        sure.performClick();
        assertTrue(AppRun.until(() -> "已成功退回".equals(ShadowToast.getTextOfLatestToast()) && AppRun.texts(read).contains("注：退回重做")));
        Map<String, String> back = StudyRun.last(server, "/onlineSchool/app/redoExam");
        // The paper sent back is the one now shown, 70002.
        assertEquals("70002", back.get("stuExamId"));
        assertTrue(back.get("endDate").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("已成功退回", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.texts(read).contains("注：退回重做"));
        read.findViewById(R.id.leftBtn).performClick();
        ((SeekBar) StudyRun.view(read, R.id.editScore)).setProgress(12);
        read.findViewById(R.id.next).performClick();
        // Saving the last paper sets result code 1 instead of loading another.
        assertTrue(AppRun.until(() -> "70002".equals(StudyRun.last(server, "/onlineSchool/app/saveConsult").get("stuExamId")) && shadowOf(read).getResultCode() == 1));
        saved = StudyRun.last(server, "/onlineSchool/app/saveConsult");
        assertEquals("70002", saved.get("stuExamId"));
        assertEquals("12", saved.get("totalScore"));
        assertEquals(1, shadowOf(read).getResultCode());

        // back on the list the exam is graded; its student list shows the scores
        shadowOf(group).receiveResult(read.getIntent(), 1, null);
        assertTrue(AppRun.until(() -> texts(row(list, 0)).contains("已阅: 2")));
        exam = texts(row(list, 0));
        assertTrue(exam.contains("未阅: 0"));
        assertTrue(exam.contains("已阅: 2"));
        // findViewById on the list returns the first matching view, which is the first row's pie.
        View pie = list.findViewById(R.id.mp);                     // the first row's pie, the one way to 去阅卷
        assertTrue(AppRun.until(() -> AppRun.onScreen(pie)));
        pie.performClick();
        Activity students = AppRun.follow(group, 1500);
        assertEquals(ReadStuListActivity.class, students.getClass());
        assertTrue(AppRun.until(() -> StudyRun.shows(AppRun.texts(students), "陈雨")));

        // opened again, a paper shows the grade it was given
        ((ListView) students.findViewById(R.id.mlv)).performItemClick(null, 1, 1);
        assertTrue(AppRun.until(() -> ReadOverActivity.class.getName().equals(shadowOf(students).peekNextStartedActivity().getComponent().getClassName())));    // the paper's reply opens it
        Activity again = AppRun.follow(students, 1500);
        assertEquals(ReadOverActivity.class, again.getClass());
        // A reopened paper restores the saved score, 16, on the SeekBar.
        assertTrue(AppRun.until(() -> ((SeekBar) StudyRun.view(again, R.id.editScore)).getProgress() == 16));
        AppRun.show(again, "teacher-read-again");
        assertEquals(16, ((SeekBar) StudyRun.view(again, R.id.editScore)).getProgress());

        // 王芳's paper sent back with a deadline picked on the wheels
        again.findViewById(R.id.rightBtn1).performClick();
        View sureAgain = again.findViewById(R.id.sure);
        assertTrue(AppRun.until(() -> AppRun.onScreen(sureAgain)));
        WheelView year = (WheelView) again.findViewById(R.id.year);
        // One year ahead keeps the deadline in the future.
        year.setCurrentItem(year.getCurrentItem() + 1);
        // The earlier send-back already left 已成功退回 as the latest toast, so without the reset the
        // wait below would pass before this request finishes.
        ShadowToast.reset();
        sureAgain.performClick();
        assertTrue(AppRun.until(() -> "已成功退回".equals(ShadowToast.getTextOfLatestToast())));
        // The first 16 characters keep the date, hours and minutes and drop the seconds, matching
        // how the student's list shows the deadline after 截止时间.
        String deadline = "截止时间" + StudyRun.last(server, "/onlineSchool/app/redoExam").get("endDate").substring(0, 16);

        // the student sees her hand-in graded
        Activity work = studentsWork("13800000003");
        work.findViewById(R.id.submitedBtn).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(work).contains("第二章 心得体会")));
        AppRun.show(work, "student-graded");
        // The score shown to the student is the 12 saved for her paper.
        assertEquals("12", ((android.widget.TextView) StudyRun.view(work, R.id.scoreTv)).getText().toString());

        // 王芳's work to do again shows the deadline the teacher picked
        Activity redo = studentsWork("13800000021");
        assertTrue(AppRun.until(() -> AppRun.texts(redo).contains(deadline)));
        AppRun.show(redo, "student-sent-back");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp", shadows = {com.ralnoto.wisdomtree.calendar.ShadowSdkSandboxActivityAuthority.class,
            com.ralnoto.wisdomtree.calendar.ShadowChildActivity.class})
    public void olderWorkspaceShowsEachTabsScreen() throws Exception {
        // nothing in the app starts it and it reads no extras, so its tabs get none
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, new Intent()).setup().get();
        // The tab buttons are the second child of the pb container; child i is tab i, counting
        // from 0.
        android.widget.LinearLayout tabs = (android.widget.LinearLayout) ((android.view.ViewGroup) group.findViewById(R.id.pb)).getChildAt(1);
        assertTrue(AppRun.texts(group).containsAll(java.util.Arrays.asList("论坛", "学习进度", "批阅", "事务处理")));

        tabs.getChildAt(1).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("全部班级")));
        AppRun.show(group, "teacher-group-progress");
        assertTrue(AppRun.texts(group).contains("全部班级"));
        // The progress page runs as a child activity, so its views are reached through the
        // LocalActivityManager.
        group.getLocalActivityManager().getActivity("ProgressActivity").findViewById(R.id.view4).performClick();
        Activity ahead = AppRun.follow(group, 300);
        assertEquals(ProgressStudentsListActivity.class, ahead.getClass());
        assertTrue(AppRun.texts(ahead).contains("高于进度"));
        // for "ahead of plan" the right button is the search, so the reminder panel stays shut
        ahead.findViewById(R.id.rightBtn1).performClick();
        assertEquals(View.GONE, ahead.findViewById(R.id.menu).getVisibility());

        // grading and requests: the group hands its tabs no course, so the stand-in finds none
        assertTrue(AppRun.onScreen(tabs.getChildAt(2)));     // the tab bar stays on screen under the opened page
        tabs.getChildAt(2).performClick();
        // With no course the grading tab shows 没有找到该课程 and an empty list that reads 已全部加载.
        assertTrue(AppRun.until(() -> "没有找到该课程".equals(ShadowToast.getTextOfLatestToast()) && AppRun.texts(group).contains("已全部加载")));
        assertEquals(ReadOverListActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
        assertTrue(AppRun.texts(group).contains("已全部加载"));
        // An empty recruitId confirms that no course reached the grading request.
        assertEquals("", StudyRun.last(server, "/onlineSchool/app/examListTeach").get("recruitId"));
        assertEquals("没有找到该课程", ShadowToast.getTextOfLatestToast());
        tabs.getChildAt(3).performClick();
        // The requests tab adds a second toast, so the count reaching 2 shows its request has also
        // come back.
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("加载更多") && ShadowToast.shownToastCount() == 2));
        assertEquals(AffairActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
        assertTrue(AppRun.texts(group).contains("加载更多"));
        Map<String, String> asked = StudyRun.last(server, "/onlineSchool/app/findCourseTranList");
        assertEquals("", asked.get("recruitId"));    // no course handed on, as to the grading tab
        // Objects.toString turns a null userId into "", so the check also holds when no one is
        // logged in.
        assertEquals(java.util.Objects.toString(com.ralnoto.wisdomtree.base.AbleApplication.userId, ""), asked.get("teacherId"));    // the user's own id
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
