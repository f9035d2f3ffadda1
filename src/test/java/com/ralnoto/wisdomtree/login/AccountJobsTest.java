/*
 * Drives the app's start, login, registration, password, profile, settings, check-in, invitation
 * and older-home screens under Robolectric, reaching each screen the way a user would and checking
 * both what it shows and the requests that the shared StubServer recorded. The StubServer is
 * started once before any test; its last(path) and posted(path) reads let tests assert request
 * parameters and counts, and its data(...) sections are read, and in the two update tests changed
 * and then restored in finally. logIn drives the Mine tab's login and olderHomeLogIn drives the
 * older home's login; many tests begin with one of them. Small helpers find views by id or text
 * and turn recorded intents into live activities, so each next screen can be driven in turn.
 * Screens that ignore a tap within a second of the previous one are handled by sleeping in real
 * time between taps.
 */
package com.ralnoto.wisdomtree.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.authenticate.AuthenticateActivity;
import com.ralnoto.wisdomtree.authenticate.SchoolActivity;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.maincourse.CourseUi;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.setting.NewFriendMeSetInfoActivity;
import com.ralnoto.wisdomtree.setting.NewSetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import server.StubServer;

import static server.StubServer.last;

/** The start, account and settings jobs, each from the screen the app opens it from, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test's first launch, so every helper that reads last, posted or data has
        // a server to query from the start.
        server = StubServer.start();
    }

    /** Logs in from the "Mine" tab of the main screen, as a user does: its login button, phone, password. */
    public static MainGroupActivity logIn(String mobile, String password) throws Exception {
        // The login button lives on the Mine tab, so mine() first opens the main screen and
        // switches to that tab.
        MainGroupActivity main = mine();
        // Under Robolectric the login screen is not started for real; the shadow only records the
        // intent, which the next lines take and open by hand.
        main.findViewById(R.id.login).performClick();
        // Time of the login tap, kept for the sleep before returning, which keeps the caller's
        // next tap on the Mine page more than a second away from this one.
        long tapped = System.currentTimeMillis();
        // getNextStartedActivityForResult removes the intent from the recorded queue. The same
        // intent object is kept so receiveResult below can match it to the main screen's pending
        // request.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        // open builds the login activity from the intent's component class and takes it through
        // setup, so its views exist and can be typed into.
        Activity login = open(toLogin);
        type(login, R.id.phoneNumber, mobile);
        type(login, R.id.userPassword, password);
        login.findViewById(R.id.next_btn).performClick();
        // The wait ends either when the login screen finishes or when the latest dialog belongs to
        // this login screen and holds a sure_live view. Comparing the dialog context's base
        // context with the login activity keeps a dialog left over from an earlier screen from
        // ending the wait.
        assertTrue(AppRun.until(() -> login.isFinishing()
                || ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == login && ShadowDialog.getLatestDialog().findViewById(R.id.sure_live) != null));
        // Confirms that the server saw the typed mobile under the "m" parameter, so the login
        // request really carried this account.
        assertEquals(mobile, last("/api/login").get("m"));
        // Hands the login screen's result code back to the main screen, as the system would on
        // return; no result data is passed.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // AppRun.pump is given 1100, just over the one-second gap the Mine page wants between
        // taps.
        AppRun.pump(1100);
        // Drops whatever the main screen started while reacting to the login, so a caller's next
        // getNextStartedActivity sees only what its own tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the Mine page takes a tap only more than a second after the one before (real time), as a user's next tap comes
        Thread.sleep(Math.max(0, tapped + 1001 - System.currentTimeMillis()));
        // The same main activity, still on the Mine tab and now logged in, so callers can go on to
        // its menu items.
        return main;
    }

    /** The code the stand-in last "sent" to a mobile, as its message reads. */
    static String sentCode(String mobile) {
        // Reads the "smsCodes" data section as a JSON object keyed by mobile. Gson's get returns
        // null for a mobile with no code, so calling this before a code was asked for ends in a
        // NullPointerException.
        return server.data("smsCodes").getAsJsonObject().get(mobile).getAsString();
    }

    /** Asks for a code to the mobile by the button's word: the countdown starts once it is sent. */
    static void askCode(Activity a, String mobile) {
        // The number is typed before the button is clicked, because the button sends whatever the
        // phoneNumber field holds at that moment.
        type(a, R.id.phoneNumber, mobile);
        // The button is found by its label text through CourseUi.click rather than by id.
        CourseUi.click(a, "获取验证码");
        // getCode is the button just clicked. The wait ends once its label carries the countdown
        // suffix, after which sentCode can read the code for this mobile.
        assertTrue(AppRun.until(() -> ((TextView) a.findViewById(R.id.getCode)).getText().toString().endsWith("秒获取")));
    }

    /**
     * setText writes straight into the field, with no key events. A wrong id gives a
     * NullPointerException, and a view that is not an EditText gives a ClassCastException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Turns a recorded intent into a live activity. The class comes from the intent's explicit
     * component, and Robolectric's setup takes it through create, start and resume so its views
     * are laid out.
     */
    static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity. An
            // intent with no component, such as an implicit one, fails with a NullPointerException
            // before that.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that does not load fails the test as an assertion instead of a checked
            // exception every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the main screen on its Mine tab, whether or not a user is logged in.
     */
    static MainGroupActivity mine() throws Exception {
        // Clears earlier recorded starts so the caller's next getNextStartedActivity comes from
        // its own tap on this tab.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // AppRun.launch returns the screen in front after a start; the cast assumes the main
        // screen, and any other screen in front fails with ClassCastException.
        MainGroupActivity main = (MainGroupActivity) AppRun.launch(3000);
        // Index 4 is the fifth tab. In the tab order that mainScreen_tabsBadgeRoutesAndDoubleBack
        // checks, the fifth label is 我的.
        main.bottom.parent.getChildAt(4).performClick();
        // Given 1500 so the tab's content has time to fill in before callers look for its buttons.
        AppRun.pump(1500);
        return main;
    }

    static List<String> texts(Activity a) {
        // Collects the visible texts of the activity through AppRun.texts; the tests compare
        // against exact strings, so a label must match in full.
        return AppRun.texts(a);
    }

    @Test
    public void start_deviceIdTicketVersionCheckAndSilentLogin() throws Exception {
        // Logging in runs the whole start path first, so the device id, ticket and version-check
        // requests below all happen on the way.
        logIn("13800000001", "abc12345");
        // The device id stored under "imei" is expected to carry the "student-" prefix; the
        // message shows the actual value on failure.
        String imei = AbleApplication.config.getIMEI("imei");
        assertTrue(imei, imei.startsWith("student-"));
        // Ties the ticket request to the device: its appkey must be the MD5 of the stored device
        // id, computed here with the app's own FileUtil.getMD5.
        assertEquals(com.ralnoto.wisdomtree.utils.FileUtil.getMD5(imei), last("/api/ticket").get("appkey"));
        // Waits until the version check with appType "3" has been posted, since it may arrive
        // after login finishes.
        assertTrue(AppRun.until(() -> "3".equals(last("/appstudent/appserver/admin/findNewVersion").get("appType"))));
        assertEquals("3", last("/appstudent/appserver/admin/findNewVersion").get("appType"));

        // The stored secret is gone: the next start logs in again with the stored account, unseen.
        AbleApplication.config.setUser("secret", "");
        // The count before the relaunch, so the check below can demand exactly one more login, not
        // just some login.
        int logins = server.posted("/api/login").size();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A fresh launch from the start screen, given 3000, with no login screen typed into.
        Activity front = AppRun.launch(3000);
        assertEquals(MainGroupActivity.class, front.getClass());
        // Both must hold together: exactly one new login was posted, and a new non-empty secret
        // was stored from its answer.
        assertTrue(AppRun.until(() -> server.posted("/api/login").size() == logins + 1 && !AbleApplication.config.getUser("secret").isEmpty()));
        assertEquals(logins + 1, server.posted("/api/login").size());
        // The silent login sends the MD5 of the plain password as "p", the same form as the typed
        // login.
        assertEquals(com.ralnoto.wisdomtree.utils.FileUtil.getMD5("abc12345"), last("/api/login").get("p"));
        assertFalse(AbleApplication.config.getUser("secret").isEmpty());
    }

    @Test
    public void mainScreen_tabsBadgeRoutesAndDoubleBack() throws Exception {
        // A first launch, checked before logIn, to see the tabs and the default fragment tagged
        // "MainFragment".
        MainGroupActivity guest = (MainGroupActivity) AppRun.launch(3000);
        // containsAll ignores order and extra texts: all five tab labels must be present, anything
        // else may be too.
        assertTrue(texts(guest).containsAll(java.util.Arrays.asList("学习", "直播", "发现", "广场", "我的")));
        assertNotNull(guest.getSupportFragmentManager().findFragmentByTag("MainFragment"));

        logIn("13800000001", "abc12345");
        // Relaunching after login makes the badge come from a fresh start's unread-count request,
        // not from the login screen's return.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity main = (MainGroupActivity) AppRun.launch(3000);
        // bottom.getChildAt(1) is the row of tabs; its child 4 is the 我的 tab, and bottom_point is
        // that tab's dot.
        View badge = ((android.view.ViewGroup) main.bottom.getChildAt(1)).getChildAt(4).findViewById(R.id.bottom_point);
        // Waits for the unread-count request made for the logged-in user 100001 and for the dot it
        // turns on; either may lag behind the other.
        assertTrue(AppRun.until(() -> "100001".equals(last("/appstudent/student/message/getStudyUnreadMessageCount").get("userId"))
                && badge.getVisibility() == View.VISIBLE));
        assertEquals("100001", last("/appstudent/student/message/getStudyUnreadMessageCount").get("userId"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        AppRun.show(main, "tab-unread-dot");
        // The Mine tab and the first tab (index 0), compared below so that showing the dot does
        // not change the tab's size or icon position.
        View mine = ((android.view.ViewGroup) main.bottom.getChildAt(1)).getChildAt(4), study = ((android.view.ViewGroup) main.bottom.getChildAt(1)).getChildAt(0);
        // getLocationInWindow fills [x, y]; only index 1, the vertical position, is compared.
        int[] mineIcon = new int[2], studyIcon = new int[2];
        mine.findViewById(R.id.bottom_img).getLocationInWindow(mineIcon);
        study.findViewById(R.id.bottom_img).getLocationInWindow(studyIcon);
        assertTrue(mine.getHeight() == study.getHeight() && mineIcon[1] == studyIcon[1]);     // the dot leaves the bar's height and 我的's icon as the other tabs'
        // Indices 0 to 3 are the other four tabs; only the Mine tab may show the dot.
        for (int i = 0; i < 4; i++)
            assertEquals(View.GONE, ((android.view.ViewGroup) main.bottom.getChildAt(1)).getChildAt(i).findViewById(R.id.bottom_point).getVisibility());

        // fromType "16" with a serviceUrl is the route that opens a web page; the URL must arrive
        // unchanged on the started screen.
        Intent toMessage = new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class).putExtra("fromType", "16")
                .putExtra("serviceUrl", "http://127.0.0.1/ad");
        // The recorded starts are one shared queue, so it is cleared first to make the next read
        // return the start that this route made.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Built directly with the route intent instead of through launch, so onCreate sees the
        // extras as a push would deliver them.
        MainGroupActivity routed = Robolectric.buildActivity(MainGroupActivity.class, toMessage).setup().get();
        Intent next = shadowOf(routed).getNextStartedActivity();
        assertEquals("com.ralnoto.wisdomtree.course.course.activity.OverseasActivity", next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", next.getStringExtra("serviceUrl"));

        // One ACTION_DOWN event of the back key, sent twice in a row below.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint toast and leaves the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press, coming right after the first, finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void minePage_profileCountsAndMenuEntries() throws Exception {
        // Opened with no logIn first, so the page is expected to offer 登录 and the register button.
        MainGroupActivity guest = mine();
        assertTrue(texts(guest).contains("登录"));
        guest.findViewById(R.id.register).performClick();
        // Register is started for a result; the flag extra "mycourse" is what the register screen
        // gets from this entry.
        ShadowActivity.IntentForResult reg = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
        assertEquals("mycourse", reg.intent.getStringExtra("flag"));

        MainGroupActivity main = logIn("13800000001", "abc12345");
        // Waits for the profile figures: name, school, student number and the two course counts,
        // all from the server's answers after login.
        assertTrue(AppRun.until(() -> texts(main).containsAll(java.util.Arrays.asList("林晓", "东山大学", "学号 2019001", "2门", "1门"))));
        List<String> t = texts(main);
        assertFalse(t.toString(), t.contains("登录"));
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("林晓", "东山大学", "学号 2019001", "2门", "1门")));
        // This account's school is not 134, so the tree-activities entry must be absent.
        assertFalse("树下活动 is for school 134 only", t.contains("树下活动"));
        // Pairs of menu label and the simple class name that entry must start; the loop below
        // checks each in turn.
        String[][] menu = {{"设置", "NewSetActivity"}, {"在线客服", "OnlineServiceActivity"},
                {"我的消息", "MessageNoticeActivity"}, {"我的笔记", "MyNotesActivity"}, {"已学课程", "EndCourseActivity"}};
        for (String[] entry : menu) {
            // clickItem uses tap, which always sleeps a full second first, so the page's guard
            // should normally let the tap through.
            clickItem(main, entry[0]);
            // tap waits exactly 1000 ms, while the page wants more than a second, so a tap can
            // fall on the boundary and be ignored. If nothing was started, the tap is made again.
            if (shadowOf(main).peekNextStartedActivityForResult() == null)   // a tap the page's 1 s guard ignored: the user taps again
                clickItem(main, entry[0]);
            // Taking the intent here removes it from the queue, so the next entry's peek sees only
            // its own start.
            String opened = shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName();
            assertTrue(entry[0] + " opened " + opened, opened.endsWith("." + entry[1]));
        }
        // The last menu tap was just made; this pump plus tap's own sleep puts the profile tap
        // well past the guard.
        AppRun.pump(1100);
        // user_layout is the profile header; tapping it starts the profile edit screen for a
        // result.
        tap(main.findViewById(R.id.user_layout));
        assertEquals(NewFriendMeSetInfoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void minePage_aStudentOfSchool134SeesTheTreeActivities() throws Exception {
        // An account of school 134, for which the Mine page adds the tree-activities and card-pack
        // entries.
        MainGroupActivity main = logIn("13800000015", "abc12345");
        // Waits because the entries appear only once the profile answer with the school has come
        // back.
        assertTrue(AppRun.until(() -> texts(main).containsAll(java.util.Arrays.asList("何苗", "北林大学", "树下活动", "卡包"))));
        List<String> t = texts(main);
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("何苗", "北林大学", "树下活动", "卡包")));
        AppRun.show(main, "mine-school-134");
    }

    @Test
    public void minePage_readingTheMessagesLowersTheUnreadCount() throws Exception {
        MainGroupActivity main = logIn("13800000015", "abc12345");
        // The Mine tab's dot in the tab row, read again below after the messages are read.
        View tab = ((android.view.ViewGroup) main.bottom.getChildAt(1)).getChildAt(4).findViewById(R.id.bottom_point);
        // Four things must hold at once: the tab dot shows, exactly one tree_down_dot exists under
        // itemLayout, that dot is visible, and the unread count was asked for user 100015.
        // StudyRun.views is given itemLayout and the dot id, and its size counts the dots.
        assertTrue(AppRun.until(() -> tab.getVisibility() == View.VISIBLE
                && com.ralnoto.wisdomtree.study.StudyRun.views(main.findViewById(R.id.itemLayout), R.id.tree_down_dot).size() == 1
                && main.findViewById(R.id.tree_down_dot).getVisibility() == View.VISIBLE
                && "100015".equals(last("/appstudent/student/message/getStudyUnreadMessageCount").get("userId"))));
        assertEquals(View.VISIBLE, tab.getVisibility());
        // the dot shows on 我的消息 only
        assertEquals(1, com.ralnoto.wisdomtree.study.StudyRun.views(main.findViewById(R.id.itemLayout), R.id.tree_down_dot).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tree_down_dot).getVisibility());
        // The parameters of the latest unread-count request, which must name the logged-in user.
        Map<String, String> asked = last("/appstudent/student/message/getStudyUnreadMessageCount");
        assertEquals("100015", asked.get("userId"));

        // 我的消息: the notices show and are read; then the messages tab, read too
        clickItem(main, "我的消息");
        // Kept so the inbox's result can be handed back to the main screen below.
        Intent toInbox = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity inbox = open(toInbox);
        // Opening the inbox on its notices marks them read on the server for this user.
        assertTrue(AppRun.until(() -> "100015".equals(last("/appstudent/student/message/updateRedisNoticeUserRead").get("userId"))));
        assertEquals("100015", last("/appstudent/student/message/updateRedisNoticeUserRead").get("userId"));
        ((android.widget.RadioButton) inbox.findViewById(R.id.messageBtn)).setChecked(true);
        // Result code 999 is set once the messages are marked read; the wait needs both that and
        // the request.
        assertTrue(AppRun.until(() -> "100015".equals(last("/appstudent/student/message/updateMessageInfoByUserId").get("userId")) && shadowOf(inbox).getResultCode() == 999));
        assertEquals("100015", last("/appstudent/student/message/updateMessageInfoByUserId").get("userId"));
        assertEquals(999, shadowOf(inbox).getResultCode());

        // back on 我的, the count is asked again and nothing is unread
        int counts = server.posted("/appstudent/student/message/getStudyUnreadMessageCount").size();
        // Handing back 999 is what makes the Mine page ask for the count again.
        shadowOf(main).receiveResult(toInbox, 999, null);
        // Waits for the new count request and for both dots to go away, since the answer arrives
        // after the request.
        assertTrue(AppRun.until(() -> server.posted("/appstudent/student/message/getStudyUnreadMessageCount").size() == counts + 1
                && tab.getVisibility() == View.GONE && main.findViewById(R.id.tree_down_dot).getVisibility() == View.GONE));
        assertEquals(counts + 1, server.posted("/appstudent/student/message/getStudyUnreadMessageCount").size());
        assertEquals(View.GONE, tab.getVisibility());
        // isEmpty means no dot view exists under itemLayout at all, not merely that it is hidden.
        assertTrue(com.ralnoto.wisdomtree.study.StudyRun.views(main.findViewById(R.id.itemLayout), R.id.tree_down_dot).isEmpty());
        AppRun.show(main, "tab-read-no-dot");
    }

    /** A tap on the Mine page: it ignores taps within a second of the one before (real time). */
    public static void tap(View v) throws InterruptedException {
        // Always waits the full second, however long ago the last tap was, so each tap costs at
        // least one second of real time.
        Thread.sleep(1000);
        v.performClick();
    }

    /**
     * Finds the Mine page's menu entry whose itemTv text equals name and taps it through tap, so
     * the one-second guard is respected.
     */
    static void clickItem(Activity a, String name) throws InterruptedException {
        // Every child of itemLayout is expected to hold an itemTv; a child without one ends in a
        // NullPointerException.
        android.view.ViewGroup items = a.findViewById(R.id.itemLayout);
        for (int i = 0; i < items.getChildCount(); i++)
            if (name.equals(((TextView) items.getChildAt(i).findViewById(R.id.itemTv)).getText().toString())) {
                // The first entry with an exact text match is tapped; later duplicates are never
                // reached.
                tap(items.getChildAt(i));
                return;
            }
        // No entry with that label fails the test and names the missing label.
        throw new AssertionError("no item " + name);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void register_bySmsCode_thenLoggedIn() throws Exception {
        MainGroupActivity main = mine();
        main.findViewById(R.id.register).performClick();
        // The register screen opened from the Mine page's register button, as a guest reaches it.
        Activity reg = open(shadowOf(main).getNextStartedActivityForResult().intent);
        AppRun.show(reg, "register");
        assertEquals("验证码", ((EditText) reg.findViewById(R.id.registerCode)).getHint().toString());
        type(reg, R.id.phoneNumber, "13800000001");
        // The get-code button sends the typed number; a number that already has an account is
        // refused.
        CourseUi.click(reg, "获取验证码");
        // The refusal comes from the server, so its toast is waited for instead of being read at
        // once.
        assertTrue(AppRun.until(() -> "手机号已存在，请更换".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("手机号已存在，请更换", ShadowToast.getTextOfLatestToast());

        // A new number with no account, so the code is sent and the countdown starts.
        askCode(reg, "13900000009");
        // The sendCode request carried the typed mobile.
        assertEquals("13900000009", last("/appstudent/student/user/sendCode").get("mobile"));
        assertTrue(((TextView) reg.findViewById(R.id.getCode)).getText().toString().endsWith("秒获取"));

        type(reg, R.id.userPassword, "new12345");
        // With no code typed, the form refuses before any request, so the toast is read at once
        // without waiting.
        reg.findViewById(R.id.registerBtn).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // A code that is not the one sent to this mobile, so the server answers with the
        // wrong-code toast.
        type(reg, R.id.registerCode, "000000");
        reg.findViewById(R.id.registerBtn).performClick();
        assertTrue(AppRun.until(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());

        // The code actually sent to this mobile, read from the server's data.
        type(reg, R.id.registerCode, sentCode("13900000009"));
        reg.findViewById(R.id.registerBtn).performClick();
        // Waits for the success screen to be started for a result; peek leaves the intent in the
        // queue for the next lines.
        assertTrue(AppRun.until(() -> RegisterSuccessActivity.class.getName().equals(shadowOf(reg).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
        // The real name sent on creation is the masked mobile: 13900000009 keeps its first three
        // and last four digits, giving 139****0009.
        assertEquals("139****0009", last("/appstudent/student/user/createUser").get("realname"));
        Intent done = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(RegisterSuccessActivity.class.getName(), done.getComponent().getClassName());
        // Registration logs the new user in: a user id is set and the masked name is stored.
        assertNotNull(AbleApplication.userId);
        assertEquals("139****0009", AbleApplication.config.getUser("realName"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void forgottenPasswordResetBySms_thenChangedBack() throws Exception {
        MainGroupActivity guest = mine();
        guest.findViewById(R.id.login).performClick();
        // The login screen opened from the Mine page's login button, as a guest reaches it.
        Activity login = open(shadowOf(guest).getNextStartedActivityForResult().intent);
        login.findViewById(R.id.forget_password).performClick();
        // forget_password starts its screen without a result, so getNextStartedActivity is used
        // here.
        Activity forget = open(shadowOf(login).getNextStartedActivity());
        AppRun.show(forget, "forgotten-password");
        assertEquals("新密码", ((EditText) forget.findViewById(R.id.newPassword)).getHint().toString());
        type(forget, R.id.phoneNumber, "13700000000");
        // An unknown number is refused by the server; the toast is waited for below.
        CourseUi.click(forget, "获取验证码");
        assertTrue(AppRun.until(() -> "手机号不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("手机号不存在", ShadowToast.getTextOfLatestToast());

        askCode(forget, "13800000003");
        // The first code sent to this mobile, reused later to show that a newer code replaces it.
        String first = sentCode("13800000003");
        type(forget, R.id.passwordCode, first);
        type(forget, R.id.newPassword, "reset2026");
        // The code and the new password are sent together; on success the screen finishes with its
        // toast.
        forget.findViewById(R.id.savePassword).performClick();
        assertTrue(AppRun.until(() -> forget.isFinishing()));
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        // Logging in with the new password proves the reset took effect for this account.
        MainGroupActivity main = logIn("13800000003", "reset2026");
        assertEquals("100003", AbleApplication.userId);
        // The settings menu entry of the Mine page, through clickItem and its guarded tap.
        clickItem(main, "设置");
        Activity set = open(shadowOf(main).getNextStartedActivityForResult().intent);
        // left by 关闭 with nothing typed, the page closes
        set.findViewById(R.id.changepsw).performClick();
        // Built through a controller instead of open, so it can be taken down by pause, stop and
        // destroy once its close button has finished it.
        org.robolectric.android.controller.ActivityController<ChangePasswordActivity> left =
                Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(set).getNextStartedActivity()).setup();
        left.get().findViewById(R.id.close_btn).performClick();
        assertTrue(left.get().isFinishing());
        // The closed page is taken through its remaining lifecycle before the same button opens a
        // second one.
        left.pause().stop().destroy();
        set.findViewById(R.id.changepsw).performClick();
        Activity change = open(shadowOf(set).getNextStartedActivity());
        AppRun.show(change, "change-password");
        assertEquals("新密码", ((EditText) change.findViewById(R.id.newPsd)).getHint().toString());
        assertTrue(texts(change).contains("忘记密码"));
        // usePhone leads to the code-based reset screen, started with changePassword "1".
        change.findViewById(R.id.usePhone).performClick();
        Intent byPhone = shadowOf(change).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), byPhone.getComponent().getClassName());
        assertEquals("1", byPhone.getStringExtra("changePassword"));
        // there the signed-in user asks for a code by its word too
        Activity reset = open(byPhone);
        AppRun.show(reset, "forgotten-password-from-change");
        // A second code for the same mobile, asked from this screen while logged in.
        askCode(reset, "13800000003");
        // this second code replaced the first, and it is 陈雨's phone's only: the first is refused here, this one for 何苗's phone
        login.findViewById(R.id.forget_password).performClick();
        Activity other = open(shadowOf(login).getNextStartedActivity());
        askCode(other, "13800000015");
        // Each screen gets a code that must be refused: the reset screen the replaced first code,
        // the other screen a code that was sent to a different mobile.
        for (Activity a : new Activity[]{reset, other}) {
            // Cleared each time so the wait below cannot pass on the previous round's toast.
            ShadowToast.reset();
            type(a, R.id.passwordCode, a == reset ? first : sentCode("13800000003"));
            type(a, R.id.newPassword, "taken2026");
            a.findViewById(R.id.savePassword).performClick();
            assertTrue(AppRun.until(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast())));
            // A refused code leaves the screen open.
            assertFalse(a.isFinishing());
        }
        // The old password typed is no longer current after the reset, so the change is refused
        // with the login-password error.
        type(change, R.id.oldPsd, "abc12345");
        type(change, R.id.newPsd, "abc12345");
        change.findViewById(R.id.savePsw).performClick();
        assertTrue(AppRun.until(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        // Only the old password is retyped; the new password field still holds the value typed
        // before.
        type(change, R.id.oldPsd, "reset2026");
        change.findViewById(R.id.savePsw).performClick();
        assertTrue(AppRun.until(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        // The password change was posted for the logged-in user 100003.
        assertEquals("100003", last("/appstudent/student/user/updateUserPassword").get("userId"));
        // After this login the account's password is abc12345 again, the one the other tests log
        // this account in with.
        logIn("13800000003", "abc12345");
        assertEquals("100003", AbleApplication.userId);
    }

    @Test
    public void authentication_thenAssignedCoursesConfirmed() throws Exception {
        // An account that has not been authenticated; after login it is prompted to authenticate.
        MainGroupActivity main = logIn("13800000002", "abc12345");
        // Waits for the prompt's two buttons, go-authenticate and later, to be in the latest
        // dialog.
        assertTrue(AppRun.until(() -> dialogTexts().contains("去认证") && dialogTexts().contains("一会再说")));
        List<String> prompt0 = dialogTexts();
        assertTrue("the login screen prompts an unauthenticated user: " + prompt0, prompt0.contains("去认证") && prompt0.contains("一会再说"));
        // Dismissing the prompt leaves the go-authenticate entry on the Mine page, which is tapped
        // instead.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppRun.until(() -> texts(main).contains("去认证")));
        assertTrue(texts(main).contains("去认证"));
        // Tapped through tap, because the Mine page guards against quick taps.
        tap(main.findViewById(R.id.go_auth));
        // The school list is started without a result, so getNextStartedActivity is used.
        Activity school = open(shadowOf(main).getNextStartedActivity());
        assertTrue(AppRun.until(() -> texts(school).contains("西湖学院")));
        assertTrue(texts(school).toString(), texts(school).contains("西湖学院"));
        // clickRow finds the row by its text in any list on the screen, then clicks it by its
        // adapter position.
        clickRow(school, "西湖学院");
        // Choosing the school starts the authentication form for a result once the school's data
        // has come back.
        assertTrue(AppRun.until(() -> AuthenticateActivity.class.getName().equals(shadowOf(school).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
        Activity auth = open(shadowOf(school).getNextStartedActivityForResult().intent);
        assertEquals(AuthenticateActivity.class, auth.getClass());

        // With no name typed, the form refuses before any request.
        auth.findViewById(R.id.next_step).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.input_name, "周小宁");
        type(auth, R.id.input_number_code, "2020101");
        // the year picker stays closed until the year field asks for it, and 确定 closes it with the year
        assertFalse(auth.findViewById(R.id.datePicker).isShown());
        auth.findViewById(R.id.input_date).performClick();
        assertTrue(texts(auth).contains("入学年份"));
        // Confirming without moving the picker fills the field with TimeHelper.getStringTime(),
        // the current year string.
        auth.findViewById(R.id.sureBtn).performClick();
        assertFalse(auth.findViewById(R.id.datePicker).isShown());
        assertEquals(com.ralnoto.wisdomtree.utils.TimeHelper.getStringTime(), ((EditText) auth.findViewById(R.id.input_date)).getText().toString());
        auth.findViewById(R.id.next_step).performClick();
        // A name that does not match the student number is refused by the server in a dialog whose
        // infoContent holds the message.
        assertTrue(AppRun.until(() -> "您输入的学号或姓名有误,请核对后重新输入".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.infoContent)).getText().toString())));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("您输入的学号或姓名有误,请核对后重新输入", ((TextView) prompt.findViewById(R.id.infoContent)).getText().toString());
        prompt.dismiss();

        // Only the name changes; the number and year stay as typed.
        type(auth, R.id.input_name, "周航");
        auth.findViewById(R.id.next_step).performClick();
        // A matching name leads to the assigned course list, started for a result.
        assertTrue(AppRun.until(() -> CourseListActivity.class.getName().equals(shadowOf(auth).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
        // The authentication is stored: isAuth becomes "1" and the chosen school's name is kept.
        assertEquals("1", AbleApplication.config.getUser("isAuth"));
        assertEquals("西湖学院", AbleApplication.config.getUser("schoolIdName"));
        Intent courses = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(CourseListActivity.class.getName(), courses.getComponent().getClassName());

        Activity confirm = open(courses);
        // Waits for the assigned course to be listed before confirming.
        assertTrue(AppRun.until(() -> texts(confirm).contains("大学生心理健康")));
        assertTrue(texts(confirm).toString(), texts(confirm).contains("大学生心理健康"));
        // Confirming posts the check-in and the course registration, then finishes with result
        // 403.
        confirm.findViewById(R.id.confirm_course).performClick();
        assertTrue(AppRun.until(() -> confirm.isFinishing()));
        // checkInJsonInfo is a JSON string; the check only needs the recruit id 8801 to appear in
        // it.
        assertTrue(last("/onlineSchool/app/addStuForShareRecruit").get("checkInJsonInfo").contains("\"recruitId\":\"8801\""));
        assertEquals("100002", last("/openapi/mobileCourseReg.do").get("userId"));
        assertTrue(confirm.isFinishing());
        assertEquals(403, shadowOf(confirm).getResultCode());
    }

    /**
     * Clicks the list row that shows this exact text, in whatever ListView on the screen holds it.
     * Only rows that are currently laid out are searched.
     */
    static void clickRow(Activity a, String text) {
        List<View> found = new java.util.ArrayList<>();
        // Starts at the decor view so lists inside fragments and headers are found too.
        findLists(a.getWindow().getDecorView(), found);
        for (View v : found) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getChildCount(); i++) {
                List<String> rowTexts = new java.util.ArrayList<>();
                // Gathers every text in the row, so a row matches if any of its TextViews holds
                // the text exactly.
                collect(lv.getChildAt(i), rowTexts);
                if (rowTexts.contains(text)) {
                    // Child index counts from the first visible row; for example, with the first
                    // visible position at 3, child 2 is adapter position 5.
                    int pos = lv.getFirstVisiblePosition() + i;
                    // performItemClick runs the list's item click listener with the row view, its
                    // adapter position and its item id.
                    lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
                    return;
                }
            }
        }
        // No laid-out row shows the text, and the message names it.
        throw new AssertionError("no row " + text);
    }

    /**
     * A depth-first walk of the view tree; a ListView is itself a ViewGroup, so lists nested
     * inside rows are collected as well.
     */
    private static void findLists(View v, List<View> out) {
        if (v instanceof ListView)
            out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                findLists(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Gathers texts in depth-first order; EditText and Button are TextViews, so typed text and
     * button labels are included.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void editProfile_withAvatarUpload() throws Exception {
        MainGroupActivity main = logIn("13800000003", "abc12345");
        // The profile edit screen, started for a result and kept so its result can be handed back
        // below.
        tap(main.findViewById(R.id.user_layout));
        ShadowActivity.IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
        // A device with its storage card in place (the picture is re-encoded into the app's image folder).
        java.io.File card = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity edit = open(toEdit.intent);
        // The user allows reading the pictures (the manifest does not ask for it: see the report).
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.requestedPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        info.requestedPermissionsFlags = new int[]{android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // The avatar row opens a popup menu whose first button picks from the gallery.
        edit.findViewById(R.id.friend_me_setAlbum).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_btn1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The gallery is asked through ACTION_PICK, started for a result; the result is handed
        // back by hand below.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // A 40 by 40 picture of one colour, so any pixel of the served copy can be checked against
        // that colour.
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the colour survives encoding exactly; the file name ends in .jpg
            // but holds PNG data.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload count before the pick, so exactly one upload can be demanded after saving.
        int uploads = server.posted("/appstudent/appserver/upload/imgUpload").size();
        // The picked file's URI comes back as the result data, as a gallery would answer.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(edit, R.id.friend_me_setNameText, "陈默默");
        // The profile starts with 男, so the change below is a real change.
        assertEquals("男", ((TextView) edit.findViewById(R.id.friend_me_setSexText)).getText().toString());
        edit.findViewById(R.id.friend_me_setSexText).performClick();
        // Item 1 of the sex dialog; the saved request then carries sex "0", and the profile read
        // again shows 女.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // rightText saves the profile: the picture is uploaded and the profile update posted.
        edit.findViewById(R.id.rightText).performClick();
        assertTrue(AppRun.until(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(uploads + 1, server.posted("/appstudent/appserver/upload/imgUpload").size());
        Map<String, String> update = last("/appstudent/student/user/updateUser");
        assertEquals("陈默默", update.get("realName"));
        // The saved headPic is the address the upload answered with; the message shows it on
        // failure.
        assertTrue(update.get("headPic"), update.get("headPic").contains("/upload/"));
        assertEquals(update.get("headPic"), AbleApplication.config.getUser("headPic"));
        // the picture is kept and served at that address
        try (java.io.InputStream in = new java.net.URL(update.get("headPic")).openStream()) {
            Bitmap served = android.graphics.BitmapFactory.decodeStream(in);
            // The centre pixel of a 40 by 40 picture is (20, 20); it must keep the fill colour.
            assertEquals(0xff3366cc, served.getPixel(served.getWidth() / 2, served.getHeight() / 2));
        }
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Result 201 tells the Mine page that the profile changed.
        assertEquals(201, shadowOf(edit).getResultCode());

        shadowOf(main).receiveResult(toEdit.intent, 201, null);
        // A final copy for the lambda below, because main is assigned again later and Java lambdas
        // need effectively final locals.
        MainGroupActivity mine = main;
        assertTrue(AppRun.until(() -> texts(mine).contains("陈默默")));
        assertEquals("0", update.get("sex"));
        // logged in again, the profile reads the sex kept as it shows it
        main = com.ralnoto.wisdomtree.newforum.ForumRun.login("13800000003");
        tap(main.findViewById(R.id.user_layout));
        edit = open(shadowOf(main).getNextStartedActivityForResult().intent);
        AppRun.show(edit, "profile-sex");
        assertEquals("女", ((TextView) edit.findViewById(R.id.friend_me_setSexText)).getText().toString());
    }

    @Test
    public void settings_versionCheckAndLogOut() throws Exception {
        MainGroupActivity main = logIn("13800000001", "abc12345");
        clickItem(main, "设置");
        // The settings screen opened from the Mine page's menu entry.
        Activity set = open(shadowOf(main).getNextStartedActivityForResult().intent);
        // With the server's version at 1.0 the check answers with the up-to-date toast.
        set.findViewById(R.id.versionupdate).performClick();
        assertTrue(AppRun.until(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());

        // The feedback screen is started without a result.
        set.findViewById(R.id.feedback).performClick();
        Activity write = open(shadowOf(set).getNextStartedActivity());
        // rightText sends the feedback; with nothing typed it is refused before any request.
        write.findViewById(R.id.rightText).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        type(write, R.id.et, "视频能不能倍速播放");
        write.findViewById(R.id.rightText).performClick();
        assertTrue(AppRun.until(() -> write.isFinishing()));
        assertEquals("吐槽成功，你的吐槽是对我们莫大的帮助！", ShadowToast.getTextOfLatestToast());
        // The feedback text arrives unchanged as adviseContent.
        assertEquals("视频能不能倍速播放", last("/appstudent/student/user/addUserAdvise").get("adviseContent"));
        assertTrue(write.isFinishing());

        // Logging out clears the user id and starts the main screen again.
        set.findViewById(R.id.exitlayout).performClick();
        assertTrue(AppRun.until(() -> AbleApplication.userId == null && shadowOf(set).peekNextStartedActivity() != null));
        assertEquals(null, AbleApplication.userId);
        assertEquals(MainGroupActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // A fresh Mine tab offers login again.
        assertTrue(texts(mine()).contains("登录"));
    }

    @Test
    public void mainScreen_updatePromptDownloadsTheNewVersionAndOffersInstall() throws Exception {
        // The "version" data section that the server answers version checks from; these fields are
        // changed only for this test.
        com.google.gson.JsonObject version = server.data("version").getAsJsonObject();
        version.addProperty("verCode", 2);
        version.addProperty("verName", "1.1");
        version.addProperty("updateContent", "1.新增离线缓存设置");
        // The fields are put back in finally even when an assertion fails, because other tests
        // expect version 1.0 with nothing new.
        try {
            // The user allows storage (the prompt asks for it); the service the start starts runs.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Creates the download service that the update's download runs in.
            Robolectric.buildService(com.ralnoto.wisdomtree.service.DownLoadService.class).create();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            MainGroupActivity main = (MainGroupActivity) AppRun.launch(3000);
            // The prompt is the latest popup window; its size line gets its text only after the
            // size of the package is known.
            assertTrue(AppRun.until(() -> ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.update_size)).getText().toString().startsWith("本次更新约")));
            View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("1.新增离线缓存设置", ((TextView) prompt.findViewById(R.id.umeng_update_content)).getText().toString());
            // The close button of the prompt is visible.
            assertEquals(View.VISIBLE, prompt.findViewById(R.id.umeng_update_id_close).getVisibility());
            String size = ((TextView) prompt.findViewById(R.id.update_size)).getText().toString();
            // The message adds the posted downloads, to show on failure whether the package was
            // fetched.
            assertTrue(size + " " + server.posted("/download/wisdomtree.apk"), size.startsWith("本次更新约"));

            // Accepting starts the download; progress_num counts up and then offers installation.
            prompt.findViewById(R.id.umeng_update_id_ok).performClick();
            TextView progress = prompt.findViewById(R.id.progress_num);
            // Waits until the download is complete and the progress text reads 去安装.
            assertTrue(AppRun.until(() -> "去安装".equals(progress.getText().toString())));
            assertEquals("去安装", progress.getText().toString());
            assertFalse(server.posted("/download/wisdomtree.apk").isEmpty());
            // Tapping the finished progress text starts the installer intent.
            progress.performClick();
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file name is built from the version name: 1.1 gives WisdomTree Version_1.1.apk.
            assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("WisdomTree Version_1.1.apk"));
            assertEquals("content", install.getData().getScheme());
        } finally {
            // Restores the values other tests expect; updateContent goes back to empty.
            version.addProperty("verCode", 1);
            version.addProperty("verName", "1.0");
            version.addProperty("updateContent", "");
        }
    }

    @Test
    public void settings_updateDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        // As in the main-screen update test, only version code and name are changed, and restored
        // in finally.
        com.google.gson.JsonObject version = server.data("version").getAsJsonObject();
        version.addProperty("verCode", 2);
        version.addProperty("verName", "1.1");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The download service is created before login so it exists when the prompt starts the
            // download.
            Robolectric.buildService(com.ralnoto.wisdomtree.service.DownLoadService.class).create();
            MainGroupActivity main = logIn("13800000001", "abc12345");
            clickItem(main, "设置");
            Activity set = open(shadowOf(main).getNextStartedActivityForResult().intent);
            set.findViewById(R.id.versionupdate).performClick();
            // Waits until the prompt's ok button is enabled, which shows the prompt is ready for
            // the tap.
            assertTrue(AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.umeng_update_id_ok).isEnabled()));
            View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            prompt.findViewById(R.id.umeng_update_id_ok).performClick();
            TextView progress = prompt.findViewById(R.id.progress_num);
            assertTrue(AppRun.until(() -> "去安装".equals(progress.getText().toString())));
            progress.performClick();
            // the installer gets the package through the app's provider, as Android 7 and later require
            Intent install = shadowOf(set).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            // The installer may read the content URI only if the read grant flag is set.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // DownLoadService.filePath is joined to the name with no separator, so that path must
            // already end in one.
            File apk = new File(com.ralnoto.wisdomtree.service.DownLoadService.filePath + "WisdomTree Version_1.1.apk");
            try (java.io.InputStream in = set.getContentResolver().openInputStream(install.getData())) {
                // The bytes read through the content resolver must equal the downloaded file's
                // bytes; both are compared as UTF-8 strings.
                assertEquals(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            version.addProperty("verCode", 1);
            version.addProperty("verName", "1.0");
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void settings_cacheAutoplayAboutAndPhone() throws Exception {
        MainGroupActivity main = logIn("13800000011", "abc12345");
        // A file in the app's cache folder that the settings screen counts as cache.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 4096 bytes, which the screen shows as 4096 / 1024 = 4.00KB.
            out.write(new byte[4096]);
        }
        clickItem(main, "设置");
        Activity set = open(shadowOf(main).getNextStartedActivityForResult().intent);
        AppRun.show(set, "settings");
        // The size is measured when the settings screen opens, so the file must be written before
        // clickItem.
        assertEquals("4.00KB", ((TextView) set.findViewById(R.id.cacheNum)).getText().toString());
        // Clearing deletes the cache file and resets the shown size to 0.0KB.
        set.findViewById(R.id.clearcache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("0.0KB", ((TextView) set.findViewById(R.id.cacheNum)).getText().toString());
        // A second clear with nothing left gives the no-cache toast instead.
        set.findViewById(R.id.clearcache).performClick();
        assertEquals("无缓存", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.autoplay).performClick();
        // Each default is the opposite of the expected value, so the assert can pass only if the
        // stored value is what the toggle set.
        assertFalse(AbleApplication.config.getNotice("AUTO_PLAY", true));
        set.findViewById(R.id.autoplay).performClick();
        assertTrue(AbleApplication.config.getNotice("AUTO_PLAY", false));

        set.findViewById(R.id.cacheSetLayout).performClick();
        // The offline cache settings screen is opened and its title checked.
        assertTrue(texts(open(shadowOf(set).getNextStartedActivity())).contains("离线缓存设置"));
        // The invite-students entry stays hidden for this account.
        assertEquals(View.GONE, set.findViewById(R.id.invite_students).getVisibility());

        // About, its version history and the service phone.
        set.findViewById(R.id.about).performClick();
        Activity about = open(shadowOf(set).getNextStartedActivity());
        // The version line joins label and number with two tab characters.
        assertTrue(texts(about).toString(), texts(about).contains("version\t\t1.0"));
        about.findViewById(R.id.goPhone).performClick();
        // The service phone button starts a tel: intent with the number.
        assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getData().toString());
        about.findViewById(R.id.updateInfo).performClick();
        Activity history = open(shadowOf(about).getNextStartedActivity());
        assertEquals("com.ralnoto.wisdomtree.setting.HistoryUpdateActivity", history.getClass().getName());
        // The history list's first item is the 1.0 entry.
        assertTrue(((String) ((android.widget.ListView) history.findViewById(R.id.mListView)).getAdapter().getItem(0)).startsWith("V1.0"));

        // The bound phone: the login stored it; change it to a number nobody holds.
        assertEquals("13800000011", ((TextView) set.findViewById(R.id.phone_num)).getText().toString());
        set.findViewById(R.id.change_phone_num).performClick();
        Activity bound = open(shadowOf(set).getNextStartedActivity());
        // The bound-phone screen shows the number masked: 13800000011 becomes 138****0011.
        assertTrue(texts(bound).toString(), texts(bound).contains("138****0011"));
        bound.findViewById(R.id.change_btn).performClick();
        Activity change = open(shadowOf(bound).getNextStartedActivity());
        AppRun.show(change, "change-phone");
        // A number already bound to another account is refused by the server.
        type(change, R.id.phone, "13800000002");
        CourseUi.click(change, "发送验证码");
        assertTrue(AppRun.until(() -> "手机号已绑定，请更换".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("手机号已绑定，请更换", ShadowToast.getTextOfLatestToast());
        // A number no account holds, for which a code is sent.
        type(change, R.id.phone, "13900000077");
        CourseUi.click(change, "发送验证码");
        assertTrue(AppRun.until(() -> "13900000077".equals(last("/appstudent/student/user/sendCode").get("mobile"))));
        assertEquals("13900000077", last("/appstudent/student/user/sendCode").get("mobile"));
        type(change, R.id.code, sentCode("13900000077"));
        // change_btn on this screen sends the new number with its code.
        change.findViewById(R.id.change_btn).performClick();
        assertTrue(AppRun.until(() -> "更换手机号成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
        // On success the stored phone is replaced with the new number.
        assertEquals("13900000077", AbleApplication.config.getUser("phone"));
        // The screen started after the change shows the new number masked.
        Activity rebound = open(shadowOf(change).getNextStartedActivity());
        assertTrue(texts(rebound).contains("139****0077"));
        // Logging in with the new number gives the same user id, 100011, proving the account kept
        // its id.
        logIn("13900000077", "abc12345");
        assertEquals("100011", AbleApplication.userId);
    }

    @Test
    public void changePhone_olderFirstStepChecksThePassword() throws Exception {
        logIn("13800000003", "abc12345");
        // The older first step is built directly, with the user logged in by logIn.
        Activity first = Robolectric.buildActivity(com.ralnoto.wisdomtree.setting.ChangePhoneNumFirstActivity.class).setup().get();
        // Three characters are too few, so the length rule refuses before any request.
        type(first, R.id.password, "abc");
        first.findViewById(R.id.next).performClick();
        assertEquals("密码由6-16个字符组成", ShadowToast.getTextOfLatestToast());
        // Eight characters pass the length rule, so the wrong password reaches the server and is
        // refused there.
        type(first, R.id.password, "wrong000");
        first.findViewById(R.id.next).performClick();
        assertTrue(AppRun.until(() -> "登录密码错误，请确认".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("登录密码错误，请确认", ShadowToast.getTextOfLatestToast());
        type(first, R.id.password, "abc12345");
        first.findViewById(R.id.next).performClick();
        // The correct password leads to the second step, started without a result.
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.setting.ChangePhoneNumSecondActivity.class.getName().equals(shadowOf(first).peekNextStartedActivity().getComponent().getClassName())));
        assertEquals(com.ralnoto.wisdomtree.setting.ChangePhoneNumSecondActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineService_opensTheChatWithTheUserAndClosesOnBack() throws Exception {
        MainGroupActivity main = logIn("13800000001", "abc12345");
        clickItem(main, "在线客服");
        // The chat screen opened from the Mine page's menu entry.
        Activity chat = open(shadowOf(main).getNextStartedActivityForResult().intent);
        assertTrue(texts(chat).contains("在线客服"));
        // The web view's last loaded URL is the chat page built for this user.
        String url = shadowOf((android.webkit.WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl();
        // The info value is URL-encoded as a whole, so its = and & signs and its non-ASCII name
        // are escaped before being appended after &info=.
        assertTrue(url, url.endsWith("&info=" + java.net.URLEncoder.encode("userId=100001&name=林晓&memo=未开发其它信息", "UTF-8")));
        // Back does not simply close: it first loads a javascript: call that closes the chat, then
        // finishes.
        chat.onBackPressed();
        assertEquals("javascript:Live800AppConnector.closeChat()",
                shadowOf((android.webkit.WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void authentication_manualFormChecksItsFields() throws Exception {
        // Gson builds the school and college objects from JSON, so only the fields in these
        // strings are set.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Intent form = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.authenticate.ConfirmInfoActivity.class)
                .putExtra("studentCode", "2019009")
                .putExtra("schoolInfo", gson.fromJson("{\"schoolId\":\"3001\",\"name\":\"东山大学\"}", SchoolActivity.SchoolInfo.class))
                .putExtra("collegeInfoList", new java.util.ArrayList<>(java.util.Arrays.asList(
                        gson.fromJson("{\"id\":\"41\",\"name\":\"文学院\"}", AuthenticateActivity.CollegeInfo.class),
                        gson.fromJson("{\"id\":\"42\",\"name\":\"理学院\"}", AuthenticateActivity.CollegeInfo.class))));
        // The manual form is built directly with the student number, school and two colleges.
        Activity manual = Robolectric.buildActivity(com.ralnoto.wisdomtree.authenticate.ConfirmInfoActivity.class, form).setup().get();
        assertEquals("东山大学", ((TextView) manual.findViewById(R.id.schoolContent)).getText().toString());
        // goManual checks the name first, so with nothing typed the name toast comes before any
        // other check.
        manual.findViewById(R.id.goManual).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(manual, R.id.nameContent, "王芳");
        // With a name typed, the next check is the entrance year.
        manual.findViewById(R.id.goManual).performClick();
        assertEquals("请选择入学年份", ShadowToast.getTextOfLatestToast());
        manual.findViewById(R.id.collegeContent).performClick();
        ((android.widget.NumberPicker) manual.findViewById(R.id.collegePicker)).setValue(1);
        manual.findViewById(R.id.sureBtn).performClick();
        assertEquals("文学院", ((TextView) manual.findViewById(R.id.collegeContent)).getText().toString());
        manual.findViewById(R.id.timeContent).performClick();
        // Confirming the year picker without moving it fills the current year from
        // TimeHelper.getStringTime().
        manual.findViewById(R.id.sureBtn).performClick();
        assertEquals(com.ralnoto.wisdomtree.utils.TimeHelper.getStringTime(), ((TextView) manual.findViewById(R.id.timeContent)).getText().toString());
    }

    @Test
    public void bannerPage_fromThePushRoute_loadsAndOffersShare() throws Exception {
        // The banner object a push carries, with a title and the page address on the server.
        com.ralnoto.wisdomtree.entity.MainCourseInfoJson.Banner banner = new com.ralnoto.wisdomtree.entity.MainCourseInfoJson.Banner();
        banner.title = "开学季活动";
        banner.htmlFive = server.url() + "/h5/opening.html";
        // fromType "15" with a banner as vpInfo is the route to the banner's page.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class).putExtra("fromType", "15").putExtra("vpInfo", banner);
        MainGroupActivity main = Robolectric.buildActivity(MainGroupActivity.class, push).setup().get();
        // The main screen starts the banner page during setup, so it is read straight from the
        // queue.
        Activity page = open(shadowOf(main).getNextStartedActivity());
        assertEquals(CourseDetailFromViewPagerActivity.class, page.getClass());
        assertTrue(texts(page).contains("开学季活动"));
        // The page's web view loads the banner's address unchanged.
        assertEquals(banner.htmlFive, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        page.findViewById(R.id.share).performClick();
        // The share menu is the page's popup window, reached through its window field.
        View menu = ((CourseDetailFromViewPagerActivity) page).window.getContentView();
        menu.findViewById(R.id.share_wes).performClick();
        // Sharing to that target fails with the toast saying its client is not installed, since no
        // such app exists here.
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificate_showsCourierAndShares() throws Exception {
        logIn("13800000001", "abc12345");
        // The intent a bought certificate opens with: its picture address, recruit, course name
        // and the courier's name and number.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity.class)
                .putExtra("certifyUrl", server.url() + "/cert/8801.png").putExtra("recruitId", "8801")
                .putExtra("courseName", "大学生心理健康").putExtra("courierName", "顺丰").putExtra("courierNum", "SF1002003");
        Activity cert = Robolectric.buildActivity(com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity.class, show).setup().get();
        // Courier name and number are shown joined with no space between them.
        assertTrue(texts(cert).toString(), texts(cert).contains("顺丰SF1002003"));
        cert.findViewById(R.id.shareLayout).performClick();
        // The share sheet is a dialog here, unlike the banner page's popup window.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wes).performClick();
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
        cert.findViewById(R.id.closeTest).performClick();
        // closeTest closes the screen with result 100.
        assertEquals(100, shadowOf(cert).getResultCode());

        // A copy of the intent without the courier extras, for a certificate not yet posted.
        Intent pending = new Intent(show);
        pending.removeExtra("courierName");
        pending.removeExtra("courierNum");
        Activity waiting = Robolectric.buildActivity(com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity.class, pending).setup().get();
        // With no courier data the screen shows that the order is still being made.
        assertTrue(texts(waiting).contains("订单生成中"));
    }

    @Test
    public void inviteObserverTeacher_bySms() throws Exception {
        logIn("13800000001", "abc12345");
        // The course being invited to, with only its recruit id and name set.
        com.ralnoto.wisdomtree.entity.MyCourse course = new com.ralnoto.wisdomtree.entity.MyCourse();
        course.recruitId = "8801";
        course.courseName = "大学生心理健康";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.invite.InviteFriendActivity.class).putExtra("MyCourse", course);
        Activity invite = Robolectric.buildActivity(com.ralnoto.wisdomtree.invite.InviteFriendActivity.class, start).setup().get();
        // The course name appears in the invitation's heading.
        assertTrue(texts(invite).contains("您将邀请好友加入《大学生心理健康》课程观摩班!"));
        // Five digits are not a mobile number, so the screen refuses before any request.
        type(invite, R.id.phone, "12345");
        invite.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());

        type(invite, R.id.phone, "13800000002");
        type(invite, R.id.realName, "周老师");
        invite.findViewById(R.id.nextBtn).performClick();
        // The next button opens a dialog whose sms entry sends the invitation.
        ShadowDialog.getLatestDialog().findViewById(R.id.smsLayout).performClick();
        // A number that already has an account is refused by the server.
        assertTrue(AppRun.until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());

        // The number is cleaned before sending: +86 139-0000-0088 loses its country code, spaces
        // and dashes, giving 13900000088.
        type(invite, R.id.phone, "+86 139-0000-0088");
        invite.findViewById(R.id.nextBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.smsLayout).performClick();
        assertTrue(AppRun.until(() -> invite.isFinishing()));
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        // The invitation request carries the cleaned number, the teacher's name and the inviting
        // user's name.
        Map<String, String> sms = last("/onlineSchool/app/inviteObserveTeacherSMS");
        assertEquals("13900000088", sms.get("phoneNum"));
        assertEquals("周老师", sms.get("teacherName"));
        assertEquals("林晓", sms.get("userName"));
        assertTrue(invite.isFinishing());
        // Today's date as yyyy/MM/dd, the form the per-user invite count is stored in.
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
        // The count is stored as date, colon and number, so one invitation today gives today +
        // ":1".
        assertEquals(today + ":1", AbleApplication.config.getInviteCount("100001"));

        // Past five invitations a day, the picture check comes first; passing it sends the invitation.
        AbleApplication.config.setInviteCount("100001", today + ":5");
        // A new invite screen for the same course, after the count was set to five for today.
        Activity again = Robolectric.buildActivity(com.ralnoto.wisdomtree.invite.InviteFriendActivity.class, start).setup().get();
        type(again, R.id.phone, "13900000089");
        type(again, R.id.realName, "吴老师");
        again.findViewById(R.id.nextBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.smsLayout).performClick();
        // The picture check is started for a result instead of the invitation being sent.
        ShadowActivity.IntentForResult check = shadowOf(again).getNextStartedActivityForResult();
        Activity code = open(check.intent);
        assertTrue(texts(code).contains("邀请验证"));
        // Sending with nothing entered fails the check and leaves it open.
        code.findViewById(R.id.sendBtn).performClick();
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
        // Handing back result 8 stands for a passed check; the invitation is then sent and the
        // count goes from 5 to 6.
        shadowOf(again).receiveResult(check.intent, 8, null);
        assertTrue(AppRun.until(() -> "13900000089".equals(last("/onlineSchool/app/inviteObserveTeacherSMS").get("phoneNum"))
                && (today + ":6").equals(AbleApplication.config.getInviteCount("100001"))));
        assertEquals("13900000089", last("/onlineSchool/app/inviteObserveTeacherSMS").get("phoneNum"));
        assertEquals(today + ":6", AbleApplication.config.getInviteCount("100001"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newStudentCheckIn_findsTheAccountToLogInWith() throws Exception {
        // No user is logged in when the check-in begins.
        AbleApplication.userId = null;
        // a student who changes her mind leaves the check-in by its 退出, and confirms, for the main screen
        Activity entrance = Robolectric.buildActivity(com.ralnoto.wisdomtree.newstudent.EntranceActivity.class).setup().get();
        // tapOnScreen waits until the text is fully on screen before tapping, since the entrance
        // lays out its buttons first.
        tapOnScreen(entrance.getWindow().getDecorView(), "报到");
        Activity leaving = open(shadowOf(entrance).getNextStartedActivity());
        // The notice dialog shown on entering is closed by its button.
        tapOnScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        AppRun.show(leaving, "new-student-info");
        tapOnScreen(leaving.getWindow().getDecorView(), "退出");
        // Leaving the check-in asks for confirmation in a dialog.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("是否确认要退出报到流程？"));
        tapOnScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        assertTrue(leaving.isFinishing());
        // AppRun.follow is given the leaving screen and 3000; what it returns must be the main
        // screen.
        Activity main = AppRun.follow(leaving, 3000);
        assertEquals(MainGroupActivity.class, main.getClass());
        // 陈雨's number under another name is asked for again; a number not on the roster has no registration
        Activity info = checkInAs(0, "东山大学", "张小北", "2019002");
        assertTrue(AppRun.until(() -> dialogTexts().contains("姓名与选课名单不一致，请重新输入")));
        // A number not on the roster, sent with the same name and school.
        type(info, R.id.studentId, "2019999");
        info.findViewById(R.id.nextBtn).performClick();
        assertTrue(AppRun.until(() -> dialogTexts().contains("未检测到报名信息")));
        // A number with no registration keeps the page open.
        assertFalse(info.isFinishing());
        // 陈雨 has no course left to confirm: the check-in logs her in and goes to the main screen
        Activity done = checkIn(0, "东山大学", "陈雨", "2019002", "13800000003");
        // The text keeps its line break, so the whole message is matched including \n.
        assertTrue(texts(done).toString(), texts(done).contains("系统检测到你已完成课程报到，\n请直接登录，开始学习!"));
        type(done, R.id.l_password, "abc12345");
        done.findViewById(R.id.loginBtn).performClick();
        // With no course left to confirm, login goes straight to the main screen.
        assertTrue(AppRun.until(() -> MainGroupActivity.class.getName().equals(shadowOf(done).peekNextStartedActivity().getComponent().getClassName())));
        assertEquals("100003", AbleApplication.userId);
        // The main screen is opened so the app is in it before the next check-in logs this user
        // out.
        open(shadowOf(done).getNextStartedActivity());
        // 吴桐 has a course to confirm: she logs in to her list of them
        Activity login = checkIn(1, "西湖学院", "吴桐", "2020102", "13800000014");
        type(login, R.id.l_password, "abc12345");
        login.findViewById(R.id.loginBtn).performClick();
        // Login goes to the list of courses to confirm instead of the main screen.
        assertTrue(AppRun.until(() -> CourseListActivity.class.getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName())));
        assertEquals("100014", AbleApplication.userId);
        Activity courses = open(shadowOf(login).getNextStartedActivity());
        assertEquals(CourseListActivity.class, courses.getClass());
        // Waits for the course to be listed from the server's answer.
        assertTrue(AppRun.until(() -> texts(courses).contains("数据科学导论")));
        assertTrue(texts(courses).toString(), texts(courses).contains("数据科学导论"));
    }

    /** The check-in from its entrance: the school (its row in the list), name and student number; the log-in it opens for the account. */
    private static Activity checkIn(int row, String school, String name, String code, String account) throws Exception {
        // checkInAs returns right after sending, so the wait below covers the server's answer.
        Activity info = checkInAs(row, school, name, code);
        // The wait ends when the started login screen's "account" extra is the expected mobile,
        // which shows the student was matched to that account.
        assertTrue(AppRun.until(() -> account.equals(shadowOf(info).peekNextStartedActivityForResult().intent.getStringExtra("account"))));
        // The same intent is then taken from the queue and opened.
        Activity login = open(shadowOf(info).getNextStartedActivityForResult().intent);
        // The login screen shows the account it was given.
        assertTrue(texts(login).toString(), texts(login).contains(account));
        return login;
    }

    /** The check-in's page of student details, filled in and sent by 下一步. */
    private static Activity checkInAs(int row, String school, String name, String code) throws Exception {
        // Earlier starts are cleared, so the next read returns what the entrance starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A new entrance screen each time, independent of any entrance from earlier calls.
        Activity entrance = Robolectric.buildActivity(com.ralnoto.wisdomtree.newstudent.EntranceActivity.class).setup().get();
        // iv3 opens the check-in's details page.
        entrance.findViewById(R.id.iv3).performClick();
        // When a user is logged in, the entrance first asks to log out, and that dialog is
        // confirmed.
        if (AbleApplication.userId != null) // the user logged in on the phone logs out first
            CourseUi.clickDialog("确定");
        Activity info = open(shadowOf(entrance).getNextStartedActivity());
        // With no school chosen, 下一步 refuses with a toast before any request.
        info.findViewById(R.id.nextBtn).performClick();
        assertEquals("请选择学校！", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.rl).performClick();
        // The school list is a popup window opened by the rl row; the wait covers its showing.
        assertTrue(AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        ListView schools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        // row is both the position and the id passed to the click; the chosen school is then shown
        // on the page.
        schools.performItemClick(null, row, row);
        assertTrue(texts(info).contains(school));
        type(info, R.id.name, name);
        type(info, R.id.studentId, code);
        // Sends the details; the caller checks what follows.
        info.findViewById(R.id.nextBtn).performClick();
        return info;
    }

    /** Taps the view under root that shows text, once it lies whole within its window with a size. */
    private static void tapOnScreen(View root, String text) {
        // CourseUi.find is given the root, the text and 0.
        View v = CourseUi.find(root, text, 0);
        // AppRun.onScreen is checked on the found view until it reports true.
        assertTrue(text + " on screen with a size", AppRun.until(() -> AppRun.onScreen(v)));
        View tapped = v;
        // The text view itself may have no click listener, so the walk goes up to the nearest
        // parent that has one and taps that.
        while (!tapped.hasOnClickListeners())
            tapped = (View) tapped.getParent();
        tapped.performClick();
    }

    private static List<String> dialogTexts() {
        List<String> out = new java.util.ArrayList<>();
        // Only the latest dialog is read; if no dialog was ever shown, getLatestDialog gives null
        // and the call fails.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newStudentCheck_asksForTheCodeByItsWord() throws Exception {
        // nothing in the app opens it; it reads the school, the student number and the real name
        Activity check = open(new Intent(RuntimeEnvironment.getApplication(), com.ralnoto.wisdomtree.newstudent.CheckStudentAccountActivity.class)
                .putExtra("schoolId", "134").putExtra("code", "2021016").putExtra("realName", "冯雪"));
        // Only part of the real name is typed.
        type(check, R.id.real_name_et, "冯");
        type(check, R.id.phoneNumber, "13800000061");
        CourseUi.click(check, "获取验证码");
        // The server answers the code request with the sent-code toast.
        assertTrue(AppRun.until(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast())));
        // The code actually sent to this mobile.
        type(check, R.id.registerCode, sentCode("13800000061"));
        AppRun.show(check, "new-student-check");
        CourseUi.click(check, "注册");
        // Registering opens the account page for a result.
        Activity account = open(shadowOf(check).getNextStartedActivityForResult().intent);
        type(account, R.id.phonepsw, "feng1234");
        AppRun.show(account, "new-student-account");
        // the password stands hidden, the number's three parts in one row
        assertTrue(((EditText) account.findViewById(R.id.phonepsw)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        // Equal tops for the first and third parts of the number put them in one row.
        assertEquals(account.findViewById(R.id.phoneNum1).getTop(), account.findViewById(R.id.phoneNum3).getTop());
        CourseUi.click(account, "注册");
        // Registering leads to the completed check-in screen, started without a result.
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.newstudent.CoursConfirmCompletedActivity.class.getName().equals(shadowOf(account).peekNextStartedActivity().getComponent().getClassName())));
        // the account made for the mobile carries the student: its log-in reads it authenticated
        assertEquals("13800000061", AbleApplication.config.getUser("phone"));
        assertEquals("1", AbleApplication.config.getUser("isAuth"));
    }

    @Test
    public void olderSettings_passwordRemindersVersionAndSchoolChoice() throws Exception {
        logIn("13800000012", "abc12345");
        // The older settings screen built directly; its entries are rows of one ListView clicked
        // by position.
        Activity set = Robolectric.buildActivity(com.ralnoto.wisdomtree.setting.SetActivity.class).setup().get();
        ListView items = set.findViewById(R.id.lv);
        // Row 5 is the version check, posted to the older endpoint with appType "3".
        items.performItemClick(null, 5, 5);
        assertTrue(AppRun.until(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", last("/app-web-service/appserver/admin/findNewVersion").get("appType"));

        // Row 2 opens the notice settings.
        items.performItemClick(null, 2, 2);
        Activity notice = open(shadowOf(set).getNextStartedActivity());
        notice.findViewById(R.id.voiceImg).performClick();
        // Turning the sound off is stored under "voice" and mirrored in DownLoadService.isVoice.
        assertFalse(AbleApplication.config.getNotice("voice", true));
        assertFalse(com.ralnoto.wisdomtree.service.DownLoadService.isVoice);
        // A second tap turns it on again, leaving the setting as other tests expect.
        notice.findViewById(R.id.voiceImg).performClick();
        assertTrue(AbleApplication.config.getNotice("voice", false));

        // Row 1 opens the older password change.
        items.performItemClick(null, 1, 1);
        Activity pwd = open(shadowOf(set).getNextStartedActivity());
        type(pwd, R.id.oldPwdEt, "abc12345");
        type(pwd, R.id.newPwdEt, "older999");
        // The two new passwords differ in the last digit, so the screen refuses before any
        // request.
        type(pwd, R.id.confirmPwdEt, "older998");
        pwd.findViewById(R.id.rightText).performClick();
        assertEquals("二次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.confirmPwdEt, "older999");
        // With matching passwords the change is posted and the screen finishes.
        pwd.findViewById(R.id.rightText).performClick();
        assertTrue(AppRun.until(() -> pwd.isFinishing()));
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isFinishing());
        // Logging in with the new password proves the change; the account keeps this password
        // afterwards.
        logIn("13800000012", "older999");
        assertEquals("100012", AbleApplication.userId);

        Activity choose = Robolectric.buildActivity(ChooseSchoolActivity.class,
                new Intent().putExtra("codeNums", "2019005").putExtra("psws", "older999")).setup().get();
        // v_clean_ev is clicked before the school list is read.
        choose.findViewById(R.id.v_clean_ev).performClick();
        assertTrue(AppRun.until(() -> texts(choose).contains("西湖学院")));
        assertTrue(texts(choose).toString(), texts(choose).contains("西湖学院"));
        clickRow(choose, "西湖学院");
        // sure returns result 100 with the chosen school's id and the student number it was given.
        choose.findViewById(R.id.sure).performClick();
        Intent chosen = shadowOf(choose).getResultIntent();
        assertEquals(100, shadowOf(choose).getResultCode());
        // The chosen school's id, 3002, comes from the list row.
        assertEquals("3002", chosen.getStringExtra("schoolId"));
        assertEquals("2019005", chosen.getStringExtra("codeNums"));
    }

    @Test
    public void olderScreens_featureGuideAndSmsRegistration() throws Exception {
        // Creating the guide records the current version name under "version_guide", so it is
        // checked right away.
        Activity guide = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
        assertEquals(AbleApplication.versionName, AbleApplication.config.getMessage("version_guide", ""));
        android.support.v4.view.ViewPager pages = guide.findViewById(R.id.viewPager);
        // Three pages, of which the last holds the button to go on.
        assertEquals(3, pages.getAdapter().getCount());
        // Moves to the last page; pump 500 then lets the pager lay it out.
        pages.setCurrentItem(2);
        AppRun.pump(500);
        // The pager keeps only some pages as children, so each child's background image is tried,
        // and only those with a click listener are clicked.
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).findViewById(R.id.backgroundImg).hasOnClickListeners())
                pages.getChildAt(i).findViewById(R.id.backgroundImg).performClick();
        // Going on from the guide starts the main screen.
        assertEquals(MainGroupActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        Intent sms = new Intent(RuntimeEnvironment.getApplication(), ConfirmCodeActivity.class).putExtra("phoneNum", "13900000066")
                .putExtra("realName", "孙悦").putExtra("pwd", "sun12345").putExtra("code", "000000");
        Activity confirm = Robolectric.buildActivity(ConfirmCodeActivity.class, sms).setup().get();
        // The text keeps its line break between the number and the rest of the message.
        assertTrue(texts(confirm).contains("您的手机13900000066\n会收到一条含有6位数字验证码的短信！"));
        // A code that is not the one sent, refused before any request with the mismatch toast.
        type(confirm, R.id.codeEt, "135790");
        confirm.findViewById(R.id.finish).performClick();
        assertEquals("验证码不一致！", ShadowToast.getTextOfLatestToast());
        // Resending asks the server for a code to the same number.
        confirm.findViewById(R.id.reSend).performClick();
        assertTrue(AppRun.until(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
        // The code actually sent to this mobile after the resend.
        type(confirm, R.id.codeEt, sentCode("13900000066"));
        confirm.findViewById(R.id.finish).performClick();
        assertTrue(AppRun.until(() -> "注册成功，请登录！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());
        // Result 1 marks a finished registration.
        assertEquals(1, shadowOf(confirm).getResultCode());
        // Logging in with the password from the extras proves the account was made with it.
        logIn("13900000066", "sun12345");
        assertEquals("孙悦", AbleApplication.config.getUser("realName"));
    }

    @Test
    public void olderProfile_homePlaceChosenAndSaved() throws Exception {
        logIn("13800000013", "abc12345");
        // The older profile screen built directly for the logged-in account.
        Activity edit = Robolectric.buildActivity(com.ralnoto.wisdomtree.setting.FriendMeSetInfoActivity.class).setup().get();
        assertTrue(texts(edit).contains("钱多"));
        edit.findViewById(R.id.friend_me_setLocationText).performClick();
        // Kept so the province screen's result can be handed back to the profile below.
        ShadowActivity.IntentForResult toProvinces = shadowOf(edit).getNextStartedActivityForResult();
        Activity provinces = open(toProvinces.intent);
        assertTrue(AppRun.until(() -> texts(provinces).contains("广东省")));
        // The province list has its title and at least these two provinces.
        assertTrue(texts(provinces).toString(), texts(provinces).containsAll(java.util.Arrays.asList("选择省市", "浙江省", "广东省")));
        clickRow(provinces, "浙江省");
        // Choosing a province starts the city list for a result.
        ShadowActivity.IntentForResult toDistricts = shadowOf(provinces).getNextStartedActivityForResult();
        Activity districts = open(toDistricts.intent);
        assertTrue(AppRun.until(() -> texts(districts).contains("宁波市")));
        assertTrue(texts(districts).toString(), texts(districts).contains("宁波市"));
        clickRow(districts, "宁波市");
        // The city's result code and data are handed to the province screen by hand, as the system
        // would on return.
        shadowOf(provinces).receiveResult(toDistricts.intent, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
        // With a city chosen, the province screen sets result 200.
        assertEquals(200, shadowOf(provinces).getResultCode());
        // The province screen's result is handed on to the profile, which takes the chosen place.
        shadowOf(edit).receiveResult(toProvinces.intent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());

        type(edit, R.id.friend_me_setStateText, "爱旅行");
        // rightBtn1 saves the older profile, posting to the older update endpoint.
        edit.findViewById(R.id.rightBtn1).performClick();
        assertTrue(AppRun.until(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = last("/openapi/updateUser.do");
        // Province 33 and city 3302: the city id starts with its province's id.
        assertEquals("33", saved.get("locationId"));
        assertEquals("3302", saved.get("hometownId"));
        assertEquals("爱旅行", AbleApplication.config.getUser("introduction"));
        // The stored location joins province and city with a tab.
        assertEquals("浙江省\t宁波市", AbleApplication.config.getUser("location"));
        // Result 201 marks a changed profile.
        assertEquals(201, shadowOf(edit).getResultCode());
    }

    @Test
    public void olderHome_publicCoursesByTypeAndTheNoticeTab() throws Exception {
        // The public-course screen built directly, with no user logged in.
        Activity types = Robolectric.buildActivity(TypeCourseActivity.class).setup().get();
        assertTrue(AppRun.until(() -> texts(types).containsAll(java.util.Arrays.asList("超级精品", "唐诗宋词鉴赏"))));
        List<String> t = texts(types);
        // Prices are shown with two spaces after the currency sign, so the string is matched as
        // shown.
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("公开课", "全部", "超级精品", "唐诗宋词鉴赏", "生活中的物理", "限时免费", "￥  29.9")));
        // label taps a type filter; the listed courses change at once.
        label(types, "理学");
        assertFalse(texts(types).contains("唐诗宋词鉴赏"));
        assertTrue(texts(types).contains("生活中的物理"));
        label(types, "超级精品");
        assertTrue(texts(types).contains("唐诗宋词鉴赏"));
        assertFalse(texts(types).contains("生活中的物理"));
        // Tapping a course row starts its detail screen for a result.
        clickRow(types, "唐诗宋词鉴赏");
        Intent detail = shadowOf(types).getNextStartedActivityForResult().intent;
        assertEquals("com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity", detail.getComponent().getClassName());
        // The course object passed to the detail is the tapped course.
        assertEquals("唐诗宋词鉴赏", ((com.ralnoto.wisdomtree.entity.MainCourseInfoJson.CourseList) detail.getSerializableExtra("CourseDetInfo")).courseName);

        logIn("13800000001", "abc12345");
        // NoticeTest.noticeTab returns the host activity of the notice tab after this login.
        android.support.v4.app.FragmentActivity host = com.ralnoto.wisdomtree.notice.NoticeTest.noticeTab();
        assertTrue(AppRun.until(() -> texts(host).contains("期中考试安排")));
        assertTrue(texts(host).toString(), texts(host).contains("期中考试安排"));
        // The notices are asked for the logged-in user 100001.
        assertEquals("100001", last("/onlineSchool/app/findTeachingNoticeShares").get("userId"));
        clickRow(host, "期中考试安排");
        // A notice row starts its comment screen for a result.
        Intent comments = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.ralnoto.wisdomtree.course.more.activity.NoticeCommentActivity", comments.getComponent().getClassName());
    }

    /**
     * 陈雨 logs in at the older home and joins 唐诗宋词鉴赏 from 公开课 (its page, 加入, 确认订单); 公开课 then says 已加入 on it,
     * 生活中的物理 keeps its price, and 已加入 opens the course's study screen with its chapters.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderHome_publicCourseJoinsAndOpens() throws Exception {
        // Logs in through the older home, so the public-course screen below sees this user.
        olderHomeLogIn("13800000003");
        Activity types = Robolectric.buildActivity(TypeCourseActivity.class).setup().get();
        assertTrue(AppRun.until(() -> texts(types).contains("唐诗宋词鉴赏")));
        clickRow(types, "唐诗宋词鉴赏");
        Activity page = open(shadowOf(types).getNextStartedActivityForResult().intent);
        assertTrue(AppRun.until(() -> texts(page).containsAll(java.util.Arrays.asList("李教授", "加入"))));
        AppRun.show(page, "public-course-page");
        // The course page must not say the course is not recruiting, which would block joining.
        assertFalse(texts(page).toString(), texts(page).contains("未招生"));
        CourseUi.click(page, "加入");
        // Joining starts the order screen for a result.
        Activity order = open(shadowOf(page).getNextStartedActivityForResult().intent);
        CourseUi.click(order, "确认订单");
        // Confirming the free order posts recruit 9101 and finishes the order screen.
        assertTrue(AppRun.until(() -> "9101".equals(last("/CreateCourse/app/applyRecruitForNothing").get("recruitId")) && order.isFinishing()));

        // A new public-course screen reads the course lists again, now with the joined course.
        Activity again = Robolectric.buildActivity(TypeCourseActivity.class).setup().get();
        assertTrue(AppRun.until(() -> texts(again).contains("已加入")));
        List<String> t = texts(again);
        // The joined course shows 已加入, the other course keeps its price, and the free label is
        // gone.
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("唐诗宋词鉴赏", "已加入", "￥  29.9")) && !t.contains("限时免费"));
        CourseUi.click(again, "已加入");
        // The toast asking to wait for the course to start must not be the latest one.
        assertFalse("请等待课程开课！".equals(ShadowToast.getTextOfLatestToast()));
        // The joined course opens its study screen, started without a result.
        Activity study = open(shadowOf(again).getNextStartedActivity());
        assertTrue(AppRun.until(() -> texts(study).contains("1.1 李白与杜甫")));
        AppRun.show(study, "public-course-opened");
    }

    /** After the older home's log-in (its course list read), the notice tab's notice opens its 通知回复 page, which takes and lists a reply. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderHome_noticeCommentsOpenAfterTheOlderHomeLogIn() throws Exception {
        // The host is the main screen in which olderHomeLogIn placed the older home.
        MainGroupActivity host = (MainGroupActivity) olderHomeLogIn("13800000001").getActivity();
        // commitNow swaps in the notice fragment at once, so its view exists when the wait starts.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.parent, new TeachNoticeFragment()).commitNow();
        assertTrue(AppRun.until(() -> texts(host).contains("期中考试安排")));
        clickRow(host, "期中考试安排");
        Activity comments = open(shadowOf(host).getNextStartedActivityForResult().intent);
        // A notice with no replies shows 0条评论.
        assertTrue(AppRun.until(() -> texts(comments).containsAll(java.util.Arrays.asList("通知回复", "期中考试安排", "0条评论"))));
        type(comments, R.id.et, "考试范围是前八章吗");
        // btn sends the typed reply; the list then holds it and the count becomes one.
        comments.findViewById(R.id.btn).performClick();
        assertTrue(AppRun.until(() -> texts(comments).containsAll(java.util.Arrays.asList("考试范围是前八章吗", "1条评论"))));
        AppRun.show(comments, "notice-comments-older-home");
    }

    /** Taps the type label with this text on the public-course screen. */
    private static void label(Activity a, String text) {
        // The labels are laid out as rows of cells, each cell a ViewGroup whose first child is the
        // TextView with the label.
        android.view.ViewGroup labels = a.findViewById(R.id.labelView);
        for (int r = 0; r < labels.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) labels.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                android.view.ViewGroup cell = (android.view.ViewGroup) row.getChildAt(i);
                // Any row or cell that is not a ViewGroup, or a cell whose first child is not a
                // TextView, ends in a ClassCastException.
                if (text.equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                    cell.performClick();
                    // pump 300 after the click gives the list time to change before the caller
                    // checks it.
                    AppRun.pump(300);
                    return;
                }
            }
        }
        // No label with this text fails the test and names it.
        throw new AssertionError("no label " + text);
    }

    @Test
    public void mainScreen_pushRoutesToCoursesArticleAndMessages() throws Exception {
        logIn("13800000014", "abc12345");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // fromType "14" routes a logged-in user to the list of courses to confirm.
        MainGroupActivity courses = Robolectric.buildActivity(MainGroupActivity.class,
                new Intent(app, MainGroupActivity.class).putExtra("fromType", "14")).setup().get();
        // Waits until the next recorded start is that list; peek leaves it in the queue for
        // started below.
        assertTrue(AppRun.until(() -> CourseListActivity.class.getName().equals(shadowOf(courses).peekNextStartedActivity().getComponent().getClassName())));
        // started drains the queue and keeps the last start of this screen.
        Intent toCourses = started(courses, CourseListActivity.class.getName());
        assertNotNull(toCourses);
        // The list extra carries the user's recruits; its first course name is checked.
        assertEquals("数据科学导论", ((java.util.ArrayList<com.ralnoto.wisdomtree.entity.RecruitList>) toCourses.getSerializableExtra("list")).get(0).courseName);

        // An article object with only its id and link set.
        com.ralnoto.wisdomtree.newforum.NewForumFragment.ArticleDailyDto article = new com.google.gson.Gson()
                .fromJson("{\"id\":5,\"articleLink\":\"http://127.0.0.1/daily/5\"}", com.ralnoto.wisdomtree.newforum.NewForumFragment.ArticleDailyDto.class);
        MainGroupActivity daily = Robolectric.buildActivity(MainGroupActivity.class,
                new Intent(app, MainGroupActivity.class).putExtra("articleDailyDto", article)).setup().get();
        // An article extra routes to the web screen with the link as xinxianshiUrl and from "4".
        Intent toArticle = started(daily, "com.ralnoto.wisdomtree.course.course.activity.OverseasActivity");
        assertNotNull(toArticle);
        assertEquals("http://127.0.0.1/daily/5", toArticle.getStringExtra("xinxianshiUrl"));
        assertEquals("4", toArticle.getStringExtra("from"));

        MainGroupActivity message = Robolectric.buildActivity(MainGroupActivity.class,
                new Intent(app, MainGroupActivity.class).putExtra("isToMessage", true)).setup().get();
        // The message route is given pump 300 before the queue is read.
        AppRun.pump(300);
        assertNotNull(started(message, com.ralnoto.wisdomtree.message.MessageNoticeActivity.class.getName()));
    }

    /** The last start of this screen among all started so far (the earlier screens' replies may start others meanwhile). */
    private static Intent started(Activity a, String screen) {
        // Reads every recorded start until the queue is empty, so a later call sees only starts
        // made after this one.
        Intent found = null;
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && screen.equals(i.getComponent().getClassName()))
                found = i;
        // Null when no start of this screen was recorded.
        return found;
    }

    @Test
    public void olderHomeTab_recommendsCoursesAndLeadsAGuestToTheCheckIn() throws Exception {
        // Both the user id and the stored id are cleared, so the start treats the app as having no
        // user.
        AbleApplication.userId = null;
        AbleApplication.config.setUser("id", "");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity host = (MainGroupActivity) AppRun.launch(3000);
        // The start screen's flag is checked as true after this launch.
        assertTrue(StartActivity.isShowEntraceNet);
        // The older home tab, in the main screen's tab frame as it once was.
        MainFragment home = new MainFragment();
        // commitNow adds the fragment at once under the tag "OldHome".
        host.getSupportFragmentManager().beginTransaction().add(R.id.parent, home, "OldHome").commitNow();
        // The fragment's own view is searched, not the whole host, so the match comes from the
        // older home.
        assertTrue(AppRun.until(() -> { List<String> s = new java.util.ArrayList<>(); collect(home.getView(), s); return s.contains("报名"); }));
        List<String> t = new java.util.ArrayList<>();
        collect(home.getView(), t);
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("唐诗宋词鉴赏", "李教授", "东山大学", "报名")));
        // A guest's entrance button starts the check-in's details page for a result.
        home.getView().findViewById(R.id.entrance).performClick();
        Intent checkIn = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(com.ralnoto.wisdomtree.newstudent.StudentInfoActivity.class.getName(), checkIn.getComponent().getClassName());
        // The default of 0 tells a missing extra apart from the -2 this entrance passes.
        assertEquals(-2, checkIn.getIntExtra("from", 0));
    }

    /**
     * From the start the last user logs out (我的 → 设置 → 退出登录), then the older home (in the main screen's tab
     * frame as it once was): a guest's 报名 asks to log in there, and the user logs in; the older home then reads the
     * user's courses.
     */
    public static MainFragment olderHomeLogIn(String mobile) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Launched so the main screen is in front before ForumRun.logOut runs.
        MainGroupActivity host = (MainGroupActivity) AppRun.launch(3000);
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        // Cleared again so the next read returns only the start made by the older home.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainFragment home = new MainFragment();
        // replace, not add, so an older home left from an earlier call is removed from the frame.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.parent, home, "OldHome").commitNow();
        assertTrue(AppRun.until(() -> AppRun.texts(host).contains("报名")));
        // A guest's 报名 asks in a dialog whether to log in, and that dialog is confirmed.
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(host, "报名");
        com.ralnoto.wisdomtree.maincourse.CourseUi.clickDialog("确定");
        // The login screen is started for a result and kept for receiveResult below.
        Intent toLogin = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity login = open(toLogin);
        type(login, R.id.phoneNumber, mobile);
        // Every account used with this helper has the password abc12345.
        type(login, R.id.userPassword, "abc12345");
        login.findViewById(R.id.next_btn).performClick();
        assertTrue(AppRun.until(login::isFinishing));
        // The login's result code goes back to the host as the system would on return.
        shadowOf(host).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // AbleApplication.ciList stays null until the course list has been read after login.
        assertTrue(AppRun.until(() -> AbleApplication.ciList != null));
        // The course list was asked for the user who just logged in.
        assertEquals(AbleApplication.userId, last("/onlineSchool/app/findCourseByUserId").get("userId"));
        return home;
    }

    /**
     * The seed teacher (王老师) logs in at the older home, then goes from its 校内选课 to the course he teaches,
     * its recruit list and the recruit's workspace (opened and returned).
     */
    public static com.ralnoto.wisdomtree.teacher.TeacherGroupFragment teacherWorkspace() throws Exception {
        // The teacher's account, logged in through the older home.
        MainFragment home = olderHomeLogIn("13900000001");
        MainGroupActivity host = (MainGroupActivity) home.getActivity();
        // right opens the school's course list; the teacher sees a manage entry on his course.
        home.getView().findViewById(R.id.right).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(host).containsAll(java.util.Arrays.asList("大学生心理健康", "去管理"))));
        AppRun.show(host, "older-home-teacher");
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(host, "大学生心理健康");
        // AppRun.follow is given the host and 1500; what it returns must be the course detail
        // screen.
        Activity detail = AppRun.follow(host, 1500);
        assertEquals(CourseDetailActivity.class, detail.getClass());
        // The enrol button's label is waited for before it is tapped.
        assertTrue(AppRun.until(() -> "报名".equals(((TextView) detail.findViewById(R.id.enroll)).getText().toString())));
        detail.findViewById(R.id.enroll).performClick();
        // Enrolling starts the recruit list for a result.
        Activity recruits = open(shadowOf(detail).getNextStartedActivityForResult().intent);
        recruits.findViewById(R.id.recruitLayout).performClick();
        AppRun.pump(200);
        // recruitLayout opens a dialog of recruits, and the one with this label is chosen.
        com.ralnoto.wisdomtree.maincourse.CourseUi.clickDialog("招生五");
        AppRun.show(recruits, "older-recruits-teacher");
        // For the course's teacher the pay button reads 去管理 instead of a payment.
        assertEquals("去管理", ((TextView) recruits.findViewById(R.id.surePay)).getText().toString());
        recruits.findViewById(R.id.surePay).performClick();
        Intent toWorkspace = shadowOf(recruits).getNextStartedActivity();
        // Managing starts the workspace for recruit 3201.
        assertEquals("3201", toWorkspace.getStringExtra("recruitId"));
        // The activity opened from the workspace intent is returned to the caller.
        return (com.ralnoto.wisdomtree.teacher.TeacherGroupFragment) open(toWorkspace);
    }

    /** 校内选课 lists the recruiting courses of the user's school, those the user studies marked from their courses. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderHome_schoolCoursesMarkTheCoursesTheStudentStudies() throws Exception {
        MainFragment home = olderHomeLogIn("13800000001");
        MainGroupActivity host = (MainGroupActivity) home.getActivity();
        home.getView().findViewById(R.id.right).performClick();
        // Waits for the course, the study button, the teacher and the school to be listed from the
        // server's answer.
        assertTrue(AppRun.until(() -> AppRun.texts(host).containsAll(java.util.Arrays.asList("大学生心理健康", "去学习", "王明", "东山大学"))));
        AppRun.show(host, "older-home-school-courses");
        // The recruiting courses are asked for the logged-in user 100001.
        assertEquals("100001", last("/onlineSchool/app/findRecruitsInfo").get("userId"));
        // 去学习 opens the course she studies: recruit 2001, her class 心理学1班
        com.ralnoto.wisdomtree.maincourse.CourseUi.click(host, "去学习");
        // 去学习 starts the study screen with the user's own course object as the MyCourse extra.
        com.ralnoto.wisdomtree.entity.MyCourse mine = (com.ralnoto.wisdomtree.entity.MyCourse) shadowOf(host).getNextStartedActivity().getSerializableExtra("MyCourse");
        assertEquals("2001", mine.recruitId);
        // roleFlag 1 and the class name come from the user's own course data.
        assertEquals(1, mine.roleFlag);
        assertEquals("心理学1班", mine.classes.get(0).className);
    }

    /** 王老师 logs in at the older home, whose 校内选课 offers him 去管理 on his course, and logs out; 陈雨, next, studies it: 去学习 only. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderHome_afterALogOutTheNextUserIsOfferedOnlyHisOwnCourses() throws Exception {
        // First the teacher, whose list offers 去管理 on the course.
        MainFragment home = olderHomeLogIn("13900000001");
        home.getView().findViewById(R.id.right).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(home.getActivity()).containsAll(java.util.Arrays.asList("大学生心理健康", "去管理"))));
        // The second login through the older home logs the teacher out first.
        MainFragment next = olderHomeLogIn("13800000003");
        next.getView().findViewById(R.id.right).performClick();
        // Waits until the recruiting courses were asked for the second user, so the list shown is
        // his.
        assertTrue(AppRun.until(() -> "100003".equals(last("/onlineSchool/app/findRecruitsInfo").get("userId"))
                && AppRun.texts(next.getActivity()).contains("大学生心理健康")));
        AppRun.show(next.getActivity(), "older-home-next-user");
        List<String> t = AppRun.texts(next.getActivity());
        // The second user sees only the study entry; no manage entry is left from the teacher.
        assertTrue(t.toString(), t.contains("去学习") && !t.contains("去管理"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void olderHome_teacherLogsInAndReachesTheWorkspaceOfTheCourseHeTeaches() throws Exception {
        com.ralnoto.wisdomtree.teacher.TeacherGroupFragment workspace = teacherWorkspace();
        // setChecked(2) switches the workspace to its third tab, where the exams are listed.
        workspace.setChecked(2);
        assertTrue(AppRun.until(() -> AppRun.texts(workspace).contains("第二章 心得体会")));
        AppRun.show(workspace, "teacher-workspace");
        // The exam list is asked for the recruit the workspace was opened with.
        assertEquals("3201", last("/onlineSchool/app/examListTeach").get("recruitId"));
    }

    @Test
    public void olderCourseDetail_showsTheCourseItsDirectoryAndEnrols() throws Exception {
        logIn("13800000001", "abc12345");
        // As the course search's catalogue starts it for a tapped course.
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("courseId", "5002").putExtra("teaHeadUrl", ""));
        // The teacher's name and school are one text with a line break.
        assertTrue(AppRun.until(() -> texts(detail).containsAll(java.util.Arrays.asList("李华\n西岭学院", "第一章 数据从哪里来", "暂无评论"))));
        List<String> t = texts(detail);
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("李华\n西岭学院", "开课时间：\t2026-09-01", "学习周期：90天",
                "零基础也能学会用表格和图表读懂数据", "第一章 数据从哪里来", "1.1 收集与整理", "暂无评论", "报名")));
        // The catalogue is asked for recruit 6002 of course 5002.
        assertEquals("6002", last("/CreateCourse/app/findPCourseCatalog2").get("recruitId"));
        detail.findViewById(R.id.enroll).performClick();
        // Enrolling starts the recruit list for a result.
        Intent recruits = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(com.ralnoto.wisdomtree.course.enroll.CourseRecruitList1Activity.class.getName(), recruits.getComponent().getClassName());
        com.ralnoto.wisdomtree.entity.CourseInfo info = (com.ralnoto.wisdomtree.entity.CourseInfo) recruits.getSerializableExtra("CourseInfo");
        assertEquals("数据分析入门", info.courseName);
        // courseId is an Integer, so it is compared with a boxed 5002.
        assertEquals(Integer.valueOf(5002), info.courseId);
    }

    /** 我的 → profile → 拍照: a camera that writes the shot and answers with an empty intent gives the new avatar, which is uploaded. */
    @Test
    public void editProfile_aPhotoTakenWithTheCameraBecomesTheAvatar() throws Exception {
        MainGroupActivity main = logIn("13800000002", "abc12345");
        // The profile edit screen is started for a result through the Mine page's guarded tap.
        tap(main.findViewById(R.id.user_layout));
        // A fresh temporary folder stands as the mounted storage card.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Files.createTempDirectory("sdcard"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity edit = open(shadowOf(main).getNextStartedActivityForResult().intent);
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The package's requested permissions are set so the camera counts as asked for and
        // granted.
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.requestedPermissionsFlags = new int[]{android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED};
        edit.findViewById(R.id.friend_me_setAlbum).performClick();
        // The second button of the avatar popup opens the camera.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_btn2).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is the URI where the camera is expected to write the shot.
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff33aa66);
        // The folder of that path may not exist yet, so it is made before writing.
        new File(output.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 40 by 40 PNG written at the output path, as a camera would write its shot.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload count before the camera's answer, so exactly one upload can be demanded after
        // saving.
        int uploads = server.posted("/appstudent/appserver/upload/imgUpload").size();
        // The camera answers with an empty intent and no data, so the screen must read the shot
        // from the output path.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // rightText saves the profile, uploading the new avatar.
        edit.findViewById(R.id.rightText).performClick();
        assertTrue(AppRun.until(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(uploads + 1, server.posted("/appstudent/appserver/upload/imgUpload").size());
    }
}
