/*
 * Robolectric tests drive the app's notice, mail, study-message, vote, calendar and sign-in
 * screens from end to end against StubServer, which is started once for the class. Each flow logs
 * in as a mobile number with ForumRun.login and builds a screen with the Intent the app would
 * pass. It then polls with AppRun.until for the asynchronous reply, taps views, and asserts on
 * shown texts, toasts, started intents and the forms posted to server paths. The courses and
 * myCourses helpers fill AbleApplication.ciList, which the vote and calendar screens read. The
 * vote, toQuestion, letter and row helpers walk view trees up to the row a click needs. Several
 * checks rely on server state outliving one screen or one login, such as vote counts, read flags,
 * answered invitations and deletions.
 */
package com.ralnoto.wisdomtree.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.calendar.activity.CalendarNewActivity;
import com.ralnoto.wisdomtree.calendar.activity.CalenderTodayActivity;
import com.ralnoto.wisdomtree.entity.CalendarInfo;
import com.ralnoto.wisdomtree.vote.VoteChooseActivity;
import com.ralnoto.wisdomtree.vote.VoteListActivity;
import com.ralnoto.wisdomtree.vote.VoteResultActivity;
import com.ralnoto.wisdomtree.newforum.CommunityTest;
import com.ralnoto.wisdomtree.newforum.ForumRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Notices and messages, sign-in, class votes and the calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {

    /**
     * Runs once before any test, so the server is up before the first screen sends a request. The
     * tests call StubServer.start() again later only to reach its record of posted forms.
     */
    @BeforeClass
    public static void server() throws Exception {
        // Every test posts to paths on this server, so none of them can run without it.
        StubServer.start();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void inboxShowsNoticesOpensOneAndSwitchesToMessages() throws Exception {
        // The logged-in account decides which notices, votes and letters the server returns. Later
        // logins in the same test switch users against the same server state.
        ForumRun.login("13800000001");
        // as login.MainGroupActivity opens it (no extras)
        Activity inbox = Robolectric.buildActivity(MessageNoticeActivity.class, new Intent()).setup().get();
        // A freshly built screen fills its list only after the reply arrives, so the check is
        // polled until the notice title appears.
        assertTrue(AppRun.until(() -> ForumRun.scroll(inbox, (ListView) inbox.findViewById(R.id.noticeListView)).contains("关于期末考试安排的通知")));
        AppRun.show(inbox, "inbox");
        // AppRun.texts yields whole strings per view, so contains looks for a view whose entire
        // text is the button label. The notice screen must show no invitation answer buttons.
        assertTrue(AppRun.texts(inbox).toString(), !AppRun.texts(inbox).contains("同意") && !AppRun.texts(inbox).contains("拒绝"));
        // The list is looked up again here; the lambda above had its own lookup because it ran
        // before this variable existed.
        ListView notices = (ListView) inbox.findViewById(R.id.noticeListView);
        List<String> texts = ForumRun.scroll(inbox, notices);
        assertTrue(texts.toString(), texts.contains("关于期末考试安排的通知"));
        assertTrue(texts.toString(), texts.contains("——教务处"));

        // The item listener receives only position 1 (the view is null, the id 0). The next
        // asserts require that row to be the exam notice.
        notices.performItemClick(null, 1, 0);
        // follow returns the screen the inbox started after the click, already built and running.
        Activity detail = AppRun.follow(inbox, 500);
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("关于期末考试安排的通知"));
        // The body text is checked on the joined string because it sits inside a longer text, not
        // as a whole view text.
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).toString().contains("期末考试将于1月5日开始"));

        ((RadioButton) inbox.findViewById(R.id.messageBtn)).setChecked(true);
        // Checking the message radio button switches to the second list, which loads through its
        // own request, so this wait is separate from the notice wait.
        assertTrue(AppRun.until(() -> ForumRun.scroll(inbox, (ListView) inbox.findViewById(R.id.messageListView)).contains("第三章作业已批改")));
        // The list is scrolled again after the wait so that the asserts read the loaded rows, not
        // the texts seen during polling.
        texts = ForumRun.scroll(inbox, (ListView) inbox.findViewById(R.id.messageListView));
        // the bracketed tag is taken off the title
        assertTrue(texts.toString(), texts.contains("第三章作业已批改"));

        // another user's inbox holds none of these
        ForumRun.login("13800000002");
        // The second user's screen is built after the login switch, so its request carries that
        // user's identity.
        Activity other = Robolectric.buildActivity(MessageNoticeActivity.class, new Intent()).setup().get();
        // pump lets queued main-looper work and the request run before polling starts.
        AppRun.pump(2000);
        // An absence check passes trivially on an empty list. Waiting for the end-of-list footer
        // proves the reply was handled before the next assert.
        assertTrue(AppRun.until(() -> AppRun.texts(other).contains("已全部加载")));   // the list's reply has come
        texts = ForumRun.scroll(other, (ListView) other.findViewById(R.id.noticeListView));
        // Absence here shows that notices are filtered per user, not shared.
        assertTrue(texts.toString(), !texts.contains("关于期末考试安排的通知"));
    }

    /** The courses the app keeps in AbleApplication.ciList: one class the user studies in. */
    private static void courses() {
        // The ids must match StubServer's data. Class 4001 is expected as stuClassIds in the vote
        // list request, and recruitId 2001 is expected in the calendar's queryCalendar form.
        MyCourse c = new MyCourse();
        c.courseName = "大学生心理健康";
        c.recruitId = "2001";
        c.courseId = "5001";
        // These flags are read by the screens that consume ciList; the tests only rely on the
        // course being listed as studied.
        c.roleFlag = 1;
        c.studyStatus = 0;
        // The course needs a non-null class list, because its class id is what the vote list
        // posts.
        c.classes = new ArrayList<>();
        MyCourse.MyClass cl = new MyCourse.MyClass();
        cl.classId = "4001";
        cl.className = "心理学1班";
        c.classes.add(cl);
        // The list is replaced outright, dropping whatever an earlier test or login left there. It
        // stays a list whose element can be changed afterwards, as the month test does with
        // recruitName.
        AbleApplication.ciList = new ArrayList<>(Arrays.asList(c));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void votesListChooseAndSubmit() throws Exception {
        // The list screen reads ciList when it loads, so courses() must run after login and before
        // the build.
        ForumRun.login("13800000001");
        courses();
        Activity list = Robolectric.buildActivity(VoteListActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("班会时间投票")));
        AppRun.show(list, "votes");
        // posted returns one map of form fields per request to that path, and get(0) reads the
        // first. The class id comes from the single MyClass set in courses().
        assertEquals("4001", StubServer.start().posted("/onlineSchool/app/stVoteList").get(0).get("stuClassIds"));
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("班会时间投票"));
        // The two status texts show that an unfinished vote and a not-yet-started vote are both
        // listed.
        assertTrue(texts.toString(), texts.contains("未完成"));
        assertTrue(texts.toString(), texts.contains("未开始"));

        ListView votes = (ListView) list.findViewById(R.id.mlist);
        // Position 2 is the vote that has not started: tapping it only shows a toast.
        votes.performItemClick(null, 2, 0);
        assertEquals("投票未开始", ForumRun.toast());
        assertEquals(null, shadowOf(list).peekNextStartedActivity());   // it stays on the list
        // Position 1 is the unfinished vote, which opens the answer screen.
        votes.performItemClick(null, 1, 0);
        Activity choose = AppRun.follow(list, 1500);
        assertEquals(VoteChooseActivity.class, choose.getClass());
        // The options arrive with the question's reply, so option B is found only after polling.
        assertTrue(AppRun.until(() -> ForumRun.find(choose, "B") != null));   // the question comes with its reply
        // Submitting before choosing anything gives a toast and opens no dialog.
        choose.findViewById(R.id.submitLayout).performClick();
        assertEquals("请先做题再提交", ForumRun.toast());
        ((View) ForumRun.find(choose, "B").getParent()).performClick();
        // With an option chosen, submit opens a confirmation dialog instead of posting at once.
        choose.findViewById(R.id.submitLayout).performClick();
        // getLatestDialog returns the dialog just shown by the submit. The answer is posted only
        // after its confirm button is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ForumRun.find(confirm.getWindow().getDecorView(), "确定").performClick();
        // The success toast appears only once the save request has replied, hence the polling.
        assertTrue(AppRun.until(() -> "投票成功".equals(ForumRun.toast())));
        assertEquals("投票成功", ForumRun.toast());
        String answer = StubServer.start().posted("/onlineSchool/app/stSaveVoteAnswer").get(0).get("jsonPath");
        // The answer is sent as a JSON array in one form field, with one object per answered
        // question. Choosing B gives option id 92 with order 2.
        assertEquals("[{\"stVoteQuestionId\":\"81\",\"stVoteOptionId\":\"92\",\"order\":\"2\"}]", answer);
        // The answer screen opens the results with startActivityForResult, so the intent is read
        // from the for-result record.
        Intent toResult = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(VoteResultActivity.class.getName(), toResult.getComponent().getClassName());
        // the results count the new vote and show the user's answer
        Activity result = Robolectric.buildActivity(VoteResultActivity.class, toResult).setup().get();
        // The result screen separates label and value with non-breaking spaces. Replacing them
        // with plain spaces lets the expected string use two ordinary spaces.
        assertTrue(AppRun.until(() -> AppRun.texts(result).toString().replace('\u00a0', ' ').contains("我的答案是:  B")));
        View back = result.findViewById(R.id.leftBtn);   // 返回, under the pie, keeps its size and leaves
        // The button must be within the visible screen, not merely present, after the pie chart is
        // laid out.
        assertTrue(AppRun.until(() -> AppRun.onScreen(back)));
        AppRun.show(result, "vote-result");
        String shown = AppRun.texts(result).toString().replace('\u00a0', ' ');
        // The count reads voters over class size: one of the class's two students has voted so
        // far.
        assertTrue(shown, shown.contains("投票人数:  1 / 2"));
        assertTrue(shown, shown.contains("我的答案是:  B"));
        back.performClick();
        // The back button only finishes the result screen.
        assertTrue(result.isFinishing());
        // 周航, the class's other student, votes too: the whole class has
        shown = vote("13800000002", "班会时间投票", 1, "A");
        // A second account voting on the same vote raises the count to 2 / 2, so counts are kept
        // per vote on the server across users.
        assertTrue(shown, shown.contains("投票人数:  2 / 2"));
    }

    /** The courses the app keeps in AbleApplication.ciList as the older home loads them (findCourseByUserId). */
    private static void myCourses() {
        // Clearing the list first makes the wait below pass only once this load has finished, not
        // on a list left from before.
        AbleApplication.ciList = null;
        java.util.HashMap<String, String> form = new java.util.HashMap<>();
        // The request carries the logged-in user's id, which ForumRun.login has just set in
        // AbleApplication.
        form.put("userId", AbleApplication.userId);
        // ThreadPoolUtils.execute posts the form to the URL and delivers the body to this handler
        // on the main looper as a String in msg.obj.
        com.ralnoto.wisdomtree.utils.ThreadPoolUtils.execute(new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            // Gson parses the body into the home's response type, and CommonWisdom.getList pulls
            // the course list out of it.
            AbleApplication.ciList = com.ralnoto.wisdomtree.utils.CommonWisdom.getList(new com.google.gson.Gson().fromJson(
                    (String) msg.obj, com.ralnoto.wisdomtree.login.MyFragment.CourseListResponse.class));
            // Returning true tells the Handler the message was handled.
            return true;
        }), com.ralnoto.wisdomtree.network.IP.ONLINE + "/onlineSchool/app/findCourseByUserId", form, 5);
        // Later steps read ciList, so the helper returns only after the handler has stored the
        // list.
        assertTrue(AppRun.until(() -> AbleApplication.ciList != null));
    }

    /** The user, with their courses, answers option on question n (from 1) of the named vote, skipping those before; the result screen's texts there. */
    private static String vote(String mobile, String name, int n, String option) throws Exception {
        // Each call switches the account, so a test can have several users answer the same vote in
        // turn.
        ForumRun.login(mobile);
        myCourses();
        Activity list = Robolectric.buildActivity(VoteListActivity.class, new Intent()).setup().get();
        // The vote list is filled by its reply, so the row is looked up only after it appears.
        assertTrue(AppRun.until(() -> ForumRun.find(list, name) != null));
        ListView votes = (ListView) list.findViewById(R.id.mlist);
        // getPositionForView maps the found text view to its row position in the list, so the row
        // can be tapped by name rather than by a fixed index.
        votes.performItemClick(null, votes.getPositionForView(ForumRun.find(list, name)), 0);
        // the vote's screen (a screen the log-in starts, as 王芳's 课程确认, may come in after it)
        Intent toChoose;
        // started takes the next intent the list screen started. Intents for other screens started
        // by the login are skipped until the answer screen's intent comes up.
        do
            toChoose = com.ralnoto.wisdomtree.scan.ScanTest.started(list);
        while (!toChoose.getComponent().getClassName().equals(com.ralnoto.wisdomtree.vote.VoteChooseActivity.class.getName()));
        Activity choose = Robolectric.buildActivity(com.ralnoto.wisdomtree.vote.VoteChooseActivity.class, toChoose).setup().get();
        assertTrue(AppRun.until(() -> ForumRun.find(choose, option) != null));
        // The option is tapped only after moving to question n, so the answer goes to that
        // question.
        toQuestion(choose, n);
        ((View) ForumRun.find(choose, option).getParent()).performClick();
        choose.findViewById(R.id.submitLayout).performClick();
        // The confirm button of the submit's dialog posts the answer.
        ForumRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(AppRun.until(() -> "投票成功".equals(ForumRun.toast())));
        // The results open for result from the answer screen, as in votesListChooseAndSubmit.
        Activity result = Robolectric.buildActivity(VoteResultActivity.class, shadowOf(choose).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(result).toString().contains("我的答案是")));
        // The result screen pages questions with the same next button and counter, so toQuestion
        // works on it too.
        toQuestion(result, n);
        // On question n the shown answer must be the option just chosen.
        assertTrue(AppRun.until(() -> AppRun.texts(result).toString().replace('\u00a0', ' ').contains("我的答案是:  " + option)));
        // The list's texts come first, then the result's. Callers check the class name from the
        // list row and the count from the result in one string.
        return (AppRun.texts(list) + " " + AppRun.texts(result)).replace('\u00a0', ' ');     // the list's row, then the result
    }

    /** Taps a vote screen's next button until question n (from 1) shows. */
    private static void toQuestion(Activity vote, int n) {
        // Question 1 shows on opening, so the loop starts at 2. For n = 3 it taps next twice and
        // waits for "2 /" and then "3 /"; for n = 1 it taps nothing.
        for (int q = 2; q <= n; q++) {
            vote.findViewById(R.id.rightBtn1).performClick();
            String shown = q + " /";
            // Each tap is confirmed before the next one. The counter view holds only the current
            // number and a slash, so the match is exact.
            assertTrue(AppRun.until(() -> shown.equals(((android.widget.TextView) vote.findViewById(R.id.centerTv1)).getText().toString())));
        }
    }

    @Test
    public void calendarAddsChangesAndDeletesEntries() throws Exception {
        // The same account as the vote and notice tests; calendar entries are stored per user on
        // the server.
        ForumRun.login("13800000001");
        // as CalenderGroupActivity's add button opens it
        Activity add = Robolectric.buildActivity(CalendarNewActivity.class,
                new Intent().putExtra("from", "new")).setup().get();
        // With from set to new, the screen shows the new-entry title; from set to update gives the
        // details title below.
        assertTrue(AppRun.texts(add).contains("新建日程"));
        ((EditText) add.findViewById(R.id.content)).setText("复习第三章");
        // On this screen the left title button saves the entry.
        add.findViewById(R.id.leftBtn).performClick();
        // Result code 1 is set only after the add request succeeds, so the toast and the code are
        // waited for together.
        assertTrue(AppRun.until(() -> "新建成功".equals(ForumRun.toast()) && shadowOf(add).getResultCode() == 1));
        assertEquals("新建成功", ForumRun.toast());
        assertEquals(1, shadowOf(add).getResultCode());
        // The typed text is sent as the content field of the add request.
        assertEquals("复习第三章", StubServer.start().posted("/onlineSchool/app/addCalendar").get(0).get("content"));

        // today's list shows it, all day
        Activity today = Robolectric.buildActivity(CalenderTodayActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(today).contains("复习第三章")));
        AppRun.show(today, "calendar-today");
        assertTrue(AppRun.texts(today).toString(), AppRun.texts(today).contains("复习第三章"));
        // An entry saved with no times set is listed as all day.
        assertTrue(AppRun.texts(today).toString(), AppRun.texts(today).contains("全天"));

        // opened from a list row, it is changed, then deleted
        ListView rows = (ListView) ForumRun.find(today, "复习第三章").getParent().getParent();
        // The row's parent view carries the CalendarInfo as its tag, which is what the app passes
        // to the edit screen.
        CalendarInfo info = (CalendarInfo) ((View) ForumRun.find(today, "复习第三章").getParent()).getTag();
        Activity edit = Robolectric.buildActivity(CalendarNewActivity.class,
                new Intent().putExtra("from", "update").putExtra("CalendarInfo", info)).setup().get();
        // The same screen class shows a different title when from is update.
        assertTrue(AppRun.texts(edit).contains("日程详情"));
        ((EditText) edit.findViewById(R.id.content)).setText("复习第三、四章");
        edit.findViewById(R.id.leftBtn).performClick();
        assertTrue(AppRun.until(() -> "修改成功".equals(ForumRun.toast())));
        assertEquals("修改成功", ForumRun.toast());
        // An update sends the same id as the entry it was opened with.
        assertEquals(info.id, StubServer.start().posted("/onlineSchool/app/updateCalendar").get(0).get("id"));

        // A fresh instance opened for update is used for deleting, which shows the delete button.
        Activity del = Robolectric.buildActivity(CalendarNewActivity.class,
                new Intent().putExtra("from", "update").putExtra("CalendarInfo", info)).setup().get();
        del.findViewById(R.id.del).performClick();
        assertTrue(AppRun.until(() -> "删除成功".equals(ForumRun.toast())));
        assertEquals("删除成功", ForumRun.toast());
        // A new day screen is built so that its list comes from a fresh query after the delete.
        Activity after = Robolectric.buildActivity(CalenderTodayActivity.class, new Intent()).setup().get();
        AppRun.pump(1500);
        // The base screen's progress dialog closes when the day's reply is handled, so an empty
        // list after this means the entry is gone on the server.
        assertTrue(AppRun.until(() -> !((com.ralnoto.wisdomtree.base.BaseActivity) after).pd.isShowing()));   // the day's reply has come
        // The shared prefix matches both the first text and the edited one, so neither version may
        // remain.
        assertTrue(AppRun.texts(after).toString(), !AppRun.texts(after).toString().contains("复习第三"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {com.ralnoto.wisdomtree.calendar.ShadowSdkSandboxActivityAuthority.class,
            com.ralnoto.wisdomtree.calendar.ShadowChildActivity.class})
    public void calendarEntrySavesAChangeOfImportanceAlone() throws Exception {
        // The shadows in the Config annotation are needed to run the group screen and its child
        // screens.
        ForumRun.login("13800000001");
        // nothing in the app opens it; it takes no extras. Its add button and its entries open the entry screen.
        android.app.ActivityGroup group = Robolectric.buildActivity(
                com.ralnoto.wisdomtree.calendar.activity.CalenderGroupActivity.class, new Intent()).setup().get();
        // In the group screen the right title button is the add button.
        group.findViewById(R.id.rightBtn1).performClick();
        // The group starts the entry screen for result; the same intent is handed back in
        // receiveResult below.
        Intent toNew = shadowOf(group).getNextStartedActivityForResult().intent;
        Activity add = Robolectric.buildActivity(CalendarNewActivity.class, toNew).setup().get();
        ((EditText) add.findViewById(R.id.content)).setText("交实验报告");
        add.findViewById(R.id.leftBtn).performClick();
        assertTrue(AppRun.until(() -> "新建成功".equals(ForumRun.toast())));
        // Handing the entry screen's result to the group is what makes the group reload and show
        // the new entry.
        shadowOf(group).receiveResult(toNew, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("交实验报告")));
        View entry = ForumRun.find(group, "交实验报告");
        // The entry is clicked on the view whose tag is the CalendarInfo, so the walk goes up from
        // the text view until that tag is found.
        while (!(entry.getTag() instanceof CalendarInfo))
            entry = (View) entry.getParent();
        entry.performClick();
        Intent toEdit = shadowOf(group).getNextStartedActivityForResult().intent;

        // only the importance switch is turned on; the text stays as it was
        Activity edit = Robolectric.buildActivity(CalendarNewActivity.class, toEdit).setup().get();
        // Only the importance view is clicked; the content field is left as the entry screen
        // filled it.
        edit.findViewById(R.id.importantView).performClick();
        edit.findViewById(R.id.leftBtn).performClick();
        assertTrue(AppRun.until(() -> "修改成功".equals(ForumRun.toast())));
        // StubServer.last gives the most recent form posted to the path.
        Map<String, String> sent = StubServer.last("/onlineSchool/app/updateCalendar");
        assertEquals(((CalendarInfo) entry.getTag()).id, sent.get("id"));
        // Turning importance on sends isImportant as "1", together with the entry's own id.
        assertEquals("1", sent.get("isImportant"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {com.ralnoto.wisdomtree.calendar.ShadowSdkSandboxActivityAuthority.class,
            com.ralnoto.wisdomtree.calendar.ShadowChildActivity.class})
    public void calendarMonthShowsTheChosenDaysEntriesAndTheTimetableACoursesWeeks() throws Exception {
        ForumRun.login("13800000001");
        // The timetable tab lists courses from ciList, so it is filled before the group is built.
        courses();
        // The detail screen shows this recruit name as its heading, which the last assert checks.
        AbleApplication.ciList.get(0).recruitName = "大学生心理健康（秋季）";
        // nothing in the app opens it; it takes no extras
        android.app.ActivityGroup group = Robolectric.buildActivity(
                com.ralnoto.wisdomtree.calendar.activity.CalenderGroupActivity.class, new Intent()).setup().get();
        // The month child screen builds and queries only as the looper runs, so it is pumped
        // before the child is read.
        AppRun.pump(1500);
        // The month screen is a child of the group, found in its local activity manager by that
        // id.
        Activity month = group.getLocalActivityManager().getActivity("CalenderMonthActivity");
        String title = ((android.widget.TextView) month.findViewById(R.id.cal_title)).getText().toString();
        // The title must be four digits, the year sign, one or two digits and the month sign,
        // whatever month the test runs in.
        assertTrue(title, title.matches("\\d{4}年\\d{1,2}月"));
        // Day 15 and the weekday headers are in every month grid, so the check holds on any date.
        assertTrue(AppRun.texts(group).toString(), AppRun.texts(group).containsAll(Arrays.asList(title, "周日", "周六", "15")));

        // the add button: a new entry for today shows under today, the day chosen at the start
        group.findViewById(R.id.rightBtn1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toNew = shadowOf(group).getNextStartedActivityForResult();
        Activity add = Robolectric.buildActivity(CalendarNewActivity.class, toNew.intent).setup().get();
        ((EditText) add.findViewById(R.id.content)).setText("小组汇报准备");
        add.findViewById(R.id.leftBtn).performClick();
        assertTrue(AppRun.until(() -> "新建成功".equals(ForumRun.toast())));
        shadowOf(group).receiveResult(toNew.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The month grid starts on today, so a new entry for today shows at once with its all-day
        // label and the course task heading.
        assertTrue(AppRun.until(() -> AppRun.texts(group).containsAll(Arrays.asList("小组汇报准备", "全天", "课程任务"))));
        AppRun.show(group, "calendar-month");
        assertTrue(AppRun.texts(group).toString(), AppRun.texts(group).containsAll(Arrays.asList("小组汇报准备", "全天", "课程任务")));
        View entry = ForumRun.find(group, "小组汇报准备");
        while (!(entry.getTag() instanceof CalendarInfo))
            entry = (View) entry.getParent();
        entry.performClick();
        Intent open = shadowOf(group).getNextStartedActivityForResult().intent;
        // An entry opened from the month view goes to the same entry screen in update mode,
        // carrying its CalendarInfo.
        assertEquals("update", open.getStringExtra("from"));
        assertEquals("小组汇报准备", ((CalendarInfo) open.getSerializableExtra("CalendarInfo")).content);

        // the next month, then back to today
        List<Map<String, String>> asked = StubServer.start().posted("/onlineSchool/app/queryCalendar");
        String from = asked.get(asked.size() - 1).get("startTime");
        month.findViewById(R.id.next).performClick();
        // The next month's query must start later than the current one. The start times are
        // compared as strings.
        assertTrue(AppRun.until(() -> asked.get(asked.size() - 1).get("startTime").compareTo(from) > 0));
        assertTrue(!AppRun.texts(group).contains(title));
        // The new entry belongs to this month's today, so it is gone from the next month's view.
        assertTrue(!AppRun.texts(group).contains("小组汇报准备"));
        assertTrue(asked.get(asked.size() - 1).get("startTime").compareTo(from) > 0);
        // The second title button returns the grid to today's month, so the original title shows
        // again.
        group.findViewById(R.id.rightBtn2).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains(title)));
        assertTrue(AppRun.texts(group).contains(title));

        // the timetable tab lists the courses studied; one opens its weeks
        ((com.ralnoto.wisdomtree.widget.PageBottom) group.findViewById(R.id.pb)).setCheckedItem(1);
        // Checking item 1 of the bottom bar switches to the timetable child, which lists ciList's
        // course.
        assertTrue(AppRun.until(() -> AppRun.texts(group).containsAll(Arrays.asList("课程表", "大学生心理健康"))));
        assertTrue(AppRun.texts(group).toString(), AppRun.texts(group).containsAll(Arrays.asList("课程表", "大学生心理健康")));
        Activity timetable = group.getLocalActivityManager().getActivity("CalendarCourseListActivity");
        // The timetable child's content view has the course list as its first child.
        ListView courses = (ListView) ((android.view.ViewGroup) timetable.findViewById(android.R.id.content)).getChildAt(0);
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        // The course detail opens with a plain start, not for result, so getNextStartedActivity is
        // used.
        Intent weeks = shadowOf(group).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.calendar.activity.CalendarCourseDetailActivity.class.getName(), weeks.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(com.ralnoto.wisdomtree.calendar.activity.CalendarCourseDetailActivity.class, weeks).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(detail).containsAll(Arrays.asList("直播见面课：心理健康专题", "本周作业截止"))));
        AppRun.show(detail, "calendar-course");
        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大学生心理健康（秋季）", "直播见面课：心理健康专题", "19:00", "本周作业截止")));
        // The detail screen's query is the latest queryCalendar. It carries the course's recruitId
        // from courses() and user type "1".
        Map<String, String> sent = asked.get(asked.size() - 1);
        assertEquals("2001", sent.get("recruitId"));
        assertEquals("1", sent.get("userType"));
    }

    @Test
    public void mailListsInvitationsAndAcceptsOne() throws Exception {
        // The mail screen's list and letters are per user; a third account is used at the end of
        // this test.
        ForumRun.login("13800000001");
        // as the push notification opens it
        Activity mail = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        // The screen variable is reassigned below, so each lambda captures an effectively final
        // copy; the same holds for the other single-use copies in this test.
        Activity firstRead = mail;
        assertTrue(AppRun.until(() -> AppRun.texts(firstRead).contains("王老师邀请你加入《中国传统文化》")));
        AppRun.show(mail, "mail");
        // The message list request sends clientType "5".
        assertEquals("5", StubServer.start().posted("/app-web-service/appserver/base/findBaseMsgs").get(0).get("clientType"));
        assertTrue(AppRun.texts(mail).toString(), AppRun.texts(mail).contains("王老师邀请你加入《中国传统文化》"));

        Activity invite = letter(mail, "王老师邀请你加入《中国传统文化》");
        Activity opened = invite;
        assertTrue(AppRun.until(() -> AppRun.texts(opened).containsAll(java.util.Arrays.asList("王老师", "拒绝", "同意"))));
        assertTrue(AppRun.texts(invite).toString(), AppRun.texts(invite).containsAll(java.util.Arrays.asList("王老师", "拒绝", "同意")));
        // Opening a letter marks its group as read; the request carries the letter's group id.
        assertTrue(AppRun.until(() -> "g3".equals(StubServer.last("/app-web-service/appserver/base/changeIsRead").get("groupIds"))));
        assertEquals("g3", StubServer.last("/app-web-service/appserver/base/changeIsRead").get("groupIds"));

        // Agreeing opens a confirmation dialog; nothing is posted until its confirm button is
        // tapped.
        invite.findViewById(R.id.agree).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ForumRun.find(confirm.getWindow().getDecorView(), "确定").performClick();
        Activity answered = invite;
        // The letter finishes once the answer request has replied.
        assertTrue(AppRun.until(() -> answered.isFinishing()));
        List<Map<String, String>> answers = StubServer.start().posted("/onlineSchool/app/updateInviteStatus");
        Map<String, String> sent = answers.get(answers.size() - 1);
        // Agreeing posts result "1" with the invitation's uuId.
        assertEquals("1", sent.get("result"));
        assertEquals("inv-02", sent.get("uuId"));
        assertTrue(invite.isFinishing());
        // The letter's result intent reports the answer as isAgree 1.
        assertEquals(1, shadowOf(invite).getResultIntent().getIntExtra("isAgree", 0));

        // the mail read again: the invitation is answered; a message swiped away stays deleted
        mail = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        // A second mail screen reads the answered state back from the server, not from the first
        // screen.
        Activity secondRead = mail;
        invite = letter(mail, "王老师邀请你加入《中国传统文化》");
        Activity reopened = invite;
        assertTrue(AppRun.until(() -> AppRun.texts(reopened).contains("已同意")));
        assertTrue(AppRun.texts(invite).toString(), AppRun.texts(invite).contains("已同意"));
        // texts holds whole strings, so the answered label does not count as the agree button;
        // only the buttons themselves must be gone.
        assertTrue(AppRun.texts(invite).toString(), !AppRun.texts(invite).contains("同意") && !AppRun.texts(invite).contains("拒绝"));
        View graded = ForumRun.find(mail, "第三章作业已批改");
        // The delete button lives in the swiped row, so the walk goes up from the title until a
        // view holding it is found.
        while (graded.findViewById(R.id.msgDelete) == null)
            graded = (View) graded.getParent();
        graded.findViewById(R.id.msgDelete).performClick();
        AppRun.pump(1500);
        // Result code 100 is set when the delete's reply is handled.
        assertTrue(AppRun.until(() -> shadowOf(secondRead).getResultCode() == 100));   // the delete's reply takes the row off
        mail = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        Activity thirdRead = mail;
        // A third screen shows the deletion was saved on the server: the invitation stays and the
        // graded message does not.
        assertTrue(AppRun.until(() -> AppRun.texts(thirdRead).contains("王老师邀请你加入《中国传统文化》")));
        assertTrue(AppRun.texts(mail).toString(), !AppRun.texts(mail).contains("第三章作业已批改")
                && AppRun.texts(mail).contains("王老师邀请你加入《中国传统文化》"));

        // 陈雨's letter names its own sender, 李管理
        ForumRun.login("13800000003");
        // Letters opened by this account show their own sender, not the first account's.
        Activity reminder = letter(Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get(), "请按时完成第二章学习");
        assertTrue(AppRun.until(() -> AppRun.texts(reminder).contains("李管理")));
        AppRun.show(reminder, "letter-sender");
        assertTrue(AppRun.texts(reminder).toString(), AppRun.texts(reminder).contains("李管理") && !AppRun.texts(reminder).contains("王老师"));
    }

    @Test
    public void qrSignInResultShowsTheCourseOrOffersARetry() throws Exception {
        // The result screen takes all its data from extras and sends no request in these checks.
        ForumRun.login("13800000001");
        // as scan.MipcaActivityCapture reports a sign-in
        Activity ok = Robolectric.buildActivity(com.ralnoto.wisdomtree.signin.ZxSignSuccessActivity.class, new Intent()
                .putExtra("sign_type", "1").putExtra("recruitId", "2001").putExtra("courseName", "大学生心理健康")
                .putExtra("tag", "1")).setup().get();
        // With tag "1" the screen shows the course name and the confirm button, and hides retry.
        assertTrue(AppRun.texts(ok).toString(), AppRun.texts(ok).contains("大学生心理健康"));
        assertEquals(View.VISIBLE, ok.findViewById(R.id.activity_zx_sign_success_know).getVisibility());
        assertEquals(View.GONE, ok.findViewById(R.id.activity_zx_sign_success_retry).getVisibility());

        Activity failed = Robolectric.buildActivity(com.ralnoto.wisdomtree.signin.ZxSignSuccessActivity.class, new Intent()
                .putExtra("sign_type", "1").putExtra("recruitId", "2001").putExtra("courseName", "大学生心理健康")
                .putExtra("tag", "2")).setup().get();
        // With tag "2" the course name is not shown.
        assertTrue(!AppRun.texts(failed).contains("大学生心理健康"));
        // Retry opens the scanner with the sign type passed on as sign_in_type and finishes this
        // screen.
        failed.findViewById(R.id.activity_zx_sign_success_retry).performClick();
        Intent scan = shadowOf(failed).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.scan.MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        assertEquals("1", scan.getStringExtra("sign_in_type"));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void studyMessagesMoveFromUnreadToReadWhenAcknowledged() throws Exception {
        ForumRun.login("13800000001");
        // The isNewMessage extra makes the screen list unread study messages.
        Activity unread = Robolectric.buildActivity(NewMessageActivity.class,
                new Intent().putExtra("isNewMessage", true)).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(unread).toString().contains("本周还有2节视频未看")));
        AppRun.show(unread, "study-messages");
        List<String> texts = AppRun.texts(unread);
        assertTrue(texts.toString(), texts.toString().contains("本周还有2节视频未看"));
        // Already-read messages do not appear among the unread ones.
        assertTrue(texts.toString(), !texts.toString().contains("第二章作业已批改"));
        // Acknowledging a message posts changeIsRead for its id and takes it off the unread list.
        ForumRun.find(unread, "朕知道了").performClick();
        // Both the row removal and the request are waited for, because either can come first.
        assertTrue(AppRun.until(() -> !AppRun.texts(unread).toString().contains("本周还有2节视频未看") && "s1".equals(StubServer.last("/app-web-service/student/message/changeIsRead").get("id"))));
        assertEquals("s1", StubServer.start().posted("/app-web-service/student/message/changeIsRead").get(0).get("id"));
        assertTrue(!AppRun.texts(unread).toString().contains("本周还有2节视频未看"));

        // The read list then holds the acknowledged message next to the one that was already read.
        Activity read = Robolectric.buildActivity(EndMessageActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> ForumRun.scroll(read, (ListView) read.findViewById(R.id.messegeListView)).toString().contains("第二章作业已批改")));
        texts = ForumRun.scroll(read, (ListView) read.findViewById(R.id.messegeListView));
        assertTrue(texts.toString(), texts.toString().contains("本周还有2节视频未看"));
        assertTrue(texts.toString(), texts.toString().contains("第二章作业已批改"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aTeacherCreatesAVoteForTheClassesPicked() throws Exception {
        // A teacher account: with role 2 the vote list shows a create button.
        ForumRun.login("13900000001");
        myCourses();   // 王老师 teaches 大学生心理健康 (2026秋季) to 心理健康一班
        Activity list = Robolectric.buildActivity(VoteListActivity.class, new Intent().putExtra("role", 2)).setup().get();
        // The list loads before the create button is used.
        AppRun.pump(1000);
        list.findViewById(R.id.rightBtn1).performClick();
        Activity create = AppRun.follow(list, 300);
        assertEquals(com.ralnoto.wisdomtree.vote.VoteCreatActivity.class, create.getClass());
        AppRun.show(create, "vote-create");
        // the pickers start closed: 题目数量 opens its own, and 2 题 closes it
        assertTrue(AppRun.texts(create).toString(), !AppRun.texts(create).contains("1\t题"));
        // view0 opens the question count picker.
        create.findViewById(R.id.view0).performClick();
        AppRun.show(create, "vote-create-questions");
        ListView questions = (ListView) create.findViewById(R.id.vote_num);
        // Picking 2 both sets the count and closes the picker, as the next assert checks.
        questions.performItemClick(ForumRun.find(create, "2\t题"), questions.getPositionForView(ForumRun.find(create, "2\t题")), 0);
        assertTrue(AppRun.texts(create).toString(), !AppRun.texts(create).contains("2\t题"));
        // Creating before a recruit and class are chosen only gives a toast.
        create.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请选择招生和班级", ForumRun.toast());

        // pick the recruit, then all its classes
        create.findViewById(R.id.view1).performClick();
        // Choosing a recruit starts the recruit picker for result.
        org.robolectric.shadows.ShadowActivity.IntentForResult toRecruit = shadowOf(create).getNextStartedActivityForResult();
        Activity recruit = Robolectric.buildActivity(com.ralnoto.wisdomtree.vote.VoteOptionRecruitActivity.class, toRecruit.intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(recruit).contains("2026秋季")));
        assertTrue(AppRun.texts(recruit).toString(), AppRun.texts(recruit).contains("2026秋季"));
        ((ListView) recruit.findViewById(R.id.option_recruit)).performItemClick(null, 1, 0);
        // Tapping a recruit row starts the class picker for result in turn.
        org.robolectric.shadows.ShadowActivity.IntentForResult toClass = shadowOf(recruit).getNextStartedActivityForResult();
        Activity classes = Robolectric.buildActivity(com.ralnoto.wisdomtree.vote.VoteOptionClassActivity.class, toClass.intent).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(classes).contains("心理健康一班")));
        assertTrue(AppRun.texts(classes).toString(), AppRun.texts(classes).contains("心理健康一班"));
        // Confirming with no class chosen gives a toast and returns nothing.
        classes.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请先选择班级", ForumRun.toast());
        ((View) ForumRun.find(classes, "全部班级").getParent()).performClick();
        // With all classes chosen, confirming sets the class picker's result.
        classes.findViewById(R.id.rightBtn1).performClick();
        // Results are handed back innermost first: the class choice goes to the recruit picker,
        // and then the recruit picker's result goes to the create screen.
        shadowOf(recruit).receiveResult(toClass.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        shadowOf(create).receiveResult(toRecruit.intent, shadowOf(recruit).getResultCode(), shadowOf(recruit).getResultIntent());

        // With question count, recruit and classes set, the same button now creates the vote.
        create.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "创建成功！".equals(ForumRun.toast())));
        assertEquals("创建成功！", ForumRun.toast());
        Map<String, String> sent = StubServer.start().posted("/onlineSchool/app/stCreateVote").get(0);
        // The recruit's only class is sent as classIds "71" with recruitId "3201".
        assertEquals("71", sent.get("classIds"));
        assertEquals("3201", sent.get("recruitId"));
        Intent result = shadowOf(create).getNextStartedActivity();
        assertEquals(VoteResultActivity.class.getName(), result.getComponent().getClassName());
        // The create screen opens the new vote's results with its server-given id.
        assertTrue(!result.getStringExtra("voteId").isEmpty());
        // the list reloads on the screen's result and lists the new vote, for the one class picked
        shadowOf(list).receiveResult(new Intent(list, com.ralnoto.wisdomtree.vote.VoteCreatActivity.class),
                shadowOf(create).getResultCode(), null);
        // The list reloads when it receives the create screen's result, so the new vote shows
        // under its recruit name.
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("2026秋季")));
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2026秋季", "共有\t1\t个班级", "进行中")));
        // 陈雨, one of the class's two students, skips question 1 and answers question 2; then 王芳 answers question 1
        String shown = vote("13800000003", "2026秋季", 2, "A");
        // Only question 2 was answered, so question 2 shows one voter of the two students, and the
        // class name comes from the list row.
        assertTrue(shown, shown.contains("投票人数:  1 / 2") && shown.contains("心理健康一班"));
        // The second student answers question 1, so its count is also 1 / 2.
        shown = vote("13800000021", "2026秋季", 1, "B");
        assertTrue(shown, shown.contains("投票人数:  1 / 2"));
        // the answers to the question 王芳 answered (nothing in the app opens them; a host gives the question and the
        // recruit): hers, B, with her class; 陈雨 skipped it
        String question = com.google.gson.JsonParser.parseString(StubServer.last("/onlineSchool/app/stSaveVoteAnswer").get("jsonPath"))
                .getAsJsonArray().get(0).getAsJsonObject().get("stVoteQuestionId").getAsString();
        // The question id is taken from the latest saved answer, which is that student's answer to
        // question 1.
        Activity detail = Robolectric.buildActivity(com.ralnoto.wisdomtree.vote.VoteDetailActivity.class, new Intent()
                .putExtra("problemId", question).putExtra("recruitId", "3201").putExtra("stuCount", "2").putExtra("voteNum", "1")).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("王芳")));
        AppRun.show(detail, "vote-answers");
        texts = AppRun.texts(detail);
        // The answer letter is shown in full-width form. The student who skipped this question is
        // not listed.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("王芳", "Ｂ", "心理健康一班")) && !texts.contains("陈雨"));
    }

    @Test
    public void meetingSignInByCode() throws Exception {
        ForumRun.login("13800000001");
        // CommunityTest.square loads the courses the meeting list needs.
        CommunityTest.square();   // the square keeps the courses studied
        // as the sign-in push notification opens it
        Activity meets = Robolectric.buildActivity(com.ralnoto.wisdomtree.signin.MeetSignActivity.class,
                new Intent().putExtra("taskId", "301")).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(meets).contains("第四次见面课")));
        AppRun.show(meets, "meetings");
        // The list request carries the logged-in user's id.
        assertEquals("100001", StubServer.start().posted("/onlineSchool/app/listTeachMeetingStuForApp").get(0).get("userId"));
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) meets.findViewById(R.id.listView);
        assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).contains("第四次见面课"));

        View later = ForumRun.find(meets, "第四次见面课");
        // getPositionForView needs a direct child of the expandable list, so the walk goes up from
        // the title text until its parent is the list.
        while (later.getParent() != list)
            later = (View) later.getParent();
        list.performItemClick(later, list.getPositionForView(later), 0);
        // A meeting whose sign-in has not started only gives a toast.
        assertEquals("签到未开始", ForumRun.toast());

        View row = ForumRun.find(meets, "第三次见面课");
        while (row.getParent() != list)
            row = (View) row.getParent();
        // A meeting open for sign-in starts the code screen for result.
        list.performItemClick(row, list.getPositionForView(row), 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult toCode = shadowOf(meets).getNextStartedActivityForResult();
        Activity code = Robolectric.buildActivity(com.ralnoto.wisdomtree.signin.MeetCodeActivity.class, toCode.intent).setup().get();
        // An empty code only gives a toast; the inline error stays hidden.
        code.findViewById(R.id.meetBtn).performClick();
        assertEquals("请将验证码信息输入完整", ForumRun.toast());
        assertTrue(!AppRun.texts(code).contains("签到码错误，请重新输入"));
        String[] wrong = {"1", "1", "1", "1"}, right = {"2", "5", "8", "0"};
        int[] ids = {R.id.code1, R.id.code2, R.id.code3, R.id.code4};
        // Each of the four boxes takes one digit.
        for (int i = 0; i < 4; i++)
            ((EditText) code.findViewById(ids[i])).setText(wrong[i]);
        code.findViewById(R.id.meetBtn).performClick();
        // A wrong code shows the inline error, not a toast.
        assertTrue(AppRun.texts(code).contains("签到码错误，请重新输入"));
        for (int i = 0; i < 4; i++)
            ((EditText) code.findViewById(ids[i])).setText(right[i]);
        code.findViewById(R.id.meetBtn).performClick();
        // The correct code is checked by the server, so the success toast is awaited.
        assertTrue(AppRun.until(() -> "签到成功".equals(ForumRun.toast())));
        assertEquals("签到成功", ForumRun.toast());
        Map<String, String> sent = StubServer.start().posted("/onlineSchool/userSignApp/saveOrUpdateSign").get(0);
        assertEquals("301", sent.get("taskId"));
        // A code sign-in is saved with signType "4" for the task id the screen was opened with.
        assertEquals("4", sent.get("signType"));
        // Success returns RESULT_OK to the meeting list.
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void olderNoticeCentreAnswersAnInvitationOpensAReplyAndDeletes() throws Exception {
        // 王芳, invited to the same class, refuses hers: 林晓's invitation stays open
        ForumRun.login("13800000011");
        // The other account answers first, so the checks below show that one user's refusal leaves
        // another user's invitation open.
        Activity hers = Robolectric.buildActivity(MsgCenterActivity.class, new Intent()).setup().get();
        ListView herList = (ListView) hers.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> ForumRun.scroll(hers, herList).contains("拒绝")));
        // The answer buttons sit in the row, so the row is found from the scrolled-to title.
        row(ForumRun.scrollTo(hers, herList, "王老师邀请你加入《大学生心理健康》")).findViewById(R.id.refuse).performClick();
        ForumRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The refusal shows in that user's list once the server has replied.
        assertTrue(AppRun.until(() -> ForumRun.scroll(hers, herList).contains("已拒绝")));

        ForumRun.login("13800000001");
        // nothing in the app opens it; it takes no extras
        Activity centre = Robolectric.buildActivity(MsgCenterActivity.class, new Intent()).setup().get();
        // The list holds notices, a reply and an invitation; the invitation's title comes first
        // and its buttons come later.
        assertTrue(AppRun.until(() -> ForumRun.scroll(centre, (ListView) centre.findViewById(R.id.mlv)).contains("王老师邀请你加入《大学生心理健康》")));
        AppRun.show(centre, "notice-centre");
        ListView list = (ListView) centre.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> ForumRun.scroll(centre, list).containsAll(Arrays.asList("同意", "拒绝"))));   // the invitation's status comes with its own reply
        List<String> texts = ForumRun.scroll(centre, list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("消息中心", "王老师邀请你加入《大学生心理健康》",
                "周航回复了你的贴子：第三章的习题怎么做？", "下周一起开始期末考试，请按时参加", "同意", "拒绝")));
        // The invitation status request sends the recruit ids of the user's courses.
        assertEquals("2001", StubServer.start().posted("/onlineSchool/app/findStuInviteStatus").get(0).get("recruitIds"));

        // the open invitation comes first; agree to it
        View invite = row(ForumRun.scrollTo(centre, list, "王老师邀请你加入《大学生心理健康》"));
        // Position 1 holds the open invitation.
        assertEquals(1, list.getPositionForView(invite));
        invite.findViewById(R.id.agree).performClick();
        ForumRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Result code 202 and the answered label both come from the answer's reply, so they are
        // waited for together.
        assertTrue(AppRun.until(() -> shadowOf(centre).getResultCode() == 202 && ForumRun.scroll(centre, list).contains("已同意")));
        Map<String, String> sent = StubServer.last("/onlineSchool/app/updateInviteStatus");
        assertEquals("1", sent.get("result"));
        assertEquals("2001", sent.get("recruitId"));
        // The answer carries the recruit and class ids that the invitation was for.
        assertEquals("4001", sent.get("claId"));
        assertEquals(202, shadowOf(centre).getResultCode());
        assertTrue(ForumRun.scroll(centre, list).contains("已同意"));
        AppRun.show(centre, "notice-centre-agreed");

        // the letter of that invitation shows the answer and offers none
        Activity letter = letter(Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get(), "王老师邀请你加入《大学生心理健康》");
        // The letter for the same invitation reads the answer from the server.
        assertTrue(AppRun.until(() -> AppRun.texts(letter).contains("已同意")));
        AppRun.show(letter, "letter-agreed-in-centre");
        assertTrue(AppRun.texts(letter).toString(), !AppRun.texts(letter).contains("同意") && !AppRun.texts(letter).contains("拒绝"));

        // a reply to one's post opens that post
        View reply = row(ForumRun.scrollTo(centre, list, "周航回复了你的贴子：第三章的习题怎么做？"));
        // Tapping a reply row opens the post it replies to.
        list.performItemClick(reply, list.getPositionForView(reply), 0);
        Intent post = shadowOf(centre).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.course.forum.NEWBBSInfoActivity.class.getName(), post.getComponent().getClassName());
        // The post is opened by its id from the reply.
        assertEquals("601", post.getStringExtra("bbsId"));

        // edit: pick the exam notice and delete it
        centre.findViewById(R.id.rightBtn1).performClick();
        // The first tap on the title button turns on edit mode and lets the check boxes show.
        AppRun.pump(200);
        row(ForumRun.scrollTo(centre, list, "下周一起开始期末考试，请按时参加")).findViewById(R.id.checkImg).performClick();
        // In edit mode the same button deletes the checked rows after confirmation.
        centre.findViewById(R.id.rightBtn1).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation states how many rows are checked.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("确认删除这1条信息？"));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.until(() -> "成功删除1条消息".equals(ForumRun.toast()) && !ForumRun.scroll(centre, list).contains("下周一起开始期末考试，请按时参加")));
        assertEquals("成功删除1条消息", ForumRun.toast());
        // The delete posts the checked notice's id.
        assertEquals("11", StubServer.start().posted("/app/notification/updateDelNotics.do").get(0).get("ids"));
        assertTrue(!ForumRun.scroll(centre, list).contains("下周一起开始期末考试，请按时参加"));

        // a notice opened on its own page
        com.ralnoto.wisdomtree.entity.NotificationDto dto = new com.google.gson.Gson().fromJson(
                "{\"id\":11,\"type\":-102,\"realName\":\"教务处\",\"message\":\"下周一起开始<b>期末考试</b>\",\"createTime\":1765850400000}",
                com.ralnoto.wisdomtree.entity.NotificationDto.class);
        // The notice's HTML body is shown as rendered text, without tags, under the notice details
        // title.
        Activity info = Robolectric.buildActivity(MsgInfoActivity.class, new Intent().putExtra("info", dto)).setup().get();
        texts = AppRun.texts(info);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("通知详情", "教务处", "下周一起开始期末考试", "来自管理员")));
    }

    /** The letter with this title, opened by a tap on its row in the mail (the row's scroll view turns the touch into the adapter's click). */
    private static Activity letter(Activity mail, String title) throws Exception {
        // The mail list is filled by its reply, so the title is waited for first.
        assertTrue(AppRun.until(() -> ForumRun.find(mail, title) != null));
        View row = ForumRun.find(mail, title);
        // The adapter's click handler takes the row's horizontal scroll view, so the walk goes up
        // from the title until that view.
        while (!(row instanceof MyHorizontalScrollView))
            row = (View) row.getParent();
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter and the
        // message adapter is unwrapped from it.
        ListView list = (ListView) mail.findViewById(R.id.customListView);
        ((MessageAdapter1) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .onClick((MyHorizontalScrollView) row);
        // The letter opens from the adapter's click and is built by follow.
        Activity letter = AppRun.follow(mail, 1500);
        assertEquals(MessageContentActivity.class, letter.getClass());
        return letter;
    }

    /** The list row that holds a view. */
    private static View row(View v) {
        // The view must sit inside a ListView row. The walk stops at the child whose parent is the
        // list, which is what getPositionForView and the row lookups need.
        while (!(v.getParent() instanceof ListView))
            v = (View) v.getParent();
        return v;
    }
}
