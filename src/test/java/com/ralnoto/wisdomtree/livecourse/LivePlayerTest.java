package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.view.LivePreviewListActivity;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivityOld;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Watching a live meeting-course. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the first watch leaves its minutes and sign-in on the server
public class LivePlayerTest {

    static final String P = "/appstudent/student/live/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static org.robolectric.android.controller.ActivityController<? extends Activity> opened;

    /** Closes the player, which ends its watch threads. */
    @org.junit.After
    public void closePlayer() {
        if (opened != null)
            opened.pause().stop().destroy();
        opened = null;
    }

    /** From the upcoming-lives list: tap the on-air live, confirm the attendance notice. */
    static Activity openPlayer() throws Exception {
        LiveRun.login();
        android.provider.Settings.System.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        Activity list = tapLive();
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("观看本次直播,进度达到80%就可获得见面课得分")));
        AppRun.pump(6000);
        LiveRun.clickDialog("我知道了");
        return started(list);
    }

    /** The upcoming-lives list, its on-air live tapped. */
    static Activity tapLive() {
        Activity list = Robolectric.buildActivity(LivePreviewListActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> LiveRun.find(list.getWindow().getDecorView(), "大学生职业规划") != null));
        LiveRun.clickIn(list, "大学生职业规划", R.id.image_banner);
        return list;
    }

    /** The player the list started, opened. */
    static Activity started(Activity list) throws Exception {
        Intent next = shadowOf(list).getNextStartedActivity();
        opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        AppRun.pump(5000);
        return opened.get();
    }

    /** Another client of the live posts a question; the stand-in hands it on over IM. */
    static void otherStudentAsks(String text) throws Exception {
        String body = "userId=100002&courseId=501&realName=" + java.net.URLEncoder.encode("周舟", "UTF-8")
                + "&msgBody=" + java.net.URLEncoder.encode("[{\"MsgType\":\"TIMTextElem\",\"MsgContent\":{\"Text\":\"" + text + "\"}}]", "UTF-8");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.start().url() + P + "sendLiveQuestions").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The player takes one tap a second (its own guard against double taps). */
    static void tap(Activity player, int id) throws Exception {
        Thread.sleep(1100);
        player.findViewById(id).performClick();
    }

    @Test
    public void watchLive() throws Exception {
        Activity player = openPlayer();
        assertEquals(LiveSystemVideoPlayerActivityOld.class, player.getClass());
        // the bars hid while it played: a tap shows them; full screen shows the line, back returns
        tap(player, R.id.rl_videoLayout);
        AppRun.pump(600);
        tap(player, R.id.scaleBtn);
        AppRun.pump(600);
        assertTrue(AppRun.until(() -> AppRun.texts(player).contains("高清线路")
                && "501".equals(StubServer.last(P + "getLineList").get("liveId"))));
        List<String> texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("高清线路"));       // the default line
        AppRun.show(player, "liveplayer-full");
        tap(player, R.id.backBtn);
        AppRun.pump(600);
        List<java.util.Map<String, String>> lines = StubServer.start().posted(P + "getLineList");
        assertEquals("501", lines.get(lines.size() - 1).get("liveId"));

        // a question goes to the server and shows; another student's arrives over IM
        LiveRun.click(player, "提问");
        ((android.widget.EditText) player.findViewById(R.id.et_ask)).setText("老师，课件在哪里下载？");
        tap(player, R.id.btn_ask_send);
        assertTrue(AppRun.until(() -> StubServer.last(P + "sendLiveQuestions").get("msgBody").contains("老师，课件在哪里下载？")));
        assertTrue(StubServer.start().posted(P + "sendLiveQuestions").get(0).get("msgBody").contains("老师，课件在哪里下载？"));
        otherStudentAsks("第二章会考吗？");
        assertTrue(AppRun.until(() -> AppRun.texts(player).contains("78%") && AppRun.texts(player).contains("第二章会考吗？")));
        texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("78%"));   // 47 of 60 minutes watched
        assertTrue(texts.toString(), texts.contains("第二章会考吗？"));

        // this minute makes 48 of 60: 80 %, so the app signs in
        ((LiveSystemVideoPlayerActivityOld) player).handler.sendEmptyMessage(23);   // the watch thread's minute tick
        assertTrue(AppRun.until(() -> "501".equals(StubServer.last(P + "userMeetCourseSign").get("liveCourseId"))));
        int signs = 0;
        for (java.util.Map<String, String> f : StubServer.start().posted(P + "userMeetCourseSign"))
            if ("501".equals(f.get("liveCourseId")) && "1".equals(f.get("appLive")))
                signs++;
        assertEquals(1, signs);

        // satisfaction survey
        tap(player, R.id.examine_white);
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("满意度调查")));
        assertTrue(LiveRun.dialogTexts().toString(), LiveRun.dialogTexts().contains("满意度调查"));
        LiveRun.clickDialog("满意");
        assertTrue(AppRun.until(() -> "满意度调查提交成功，谢谢".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("501", StubServer.start().posted("/appstudent/appserver/online/saveLivecourseSatisfactionSurvey").get(0).get("liveId"));
        assertEquals("满意度调查提交成功，谢谢", ShadowToast.getTextOfLatestToast());
        AppRun.show(player, "liveplayer");

        // scan to sign: the scanner opens
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        tap(player, R.id.under_line_tv);
        Intent scan = shadowOf(player).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        assertEquals("live", scan.getStringExtra("from"));
        assertEquals(501, scan.getIntExtra("liveId", 0));
    }

    /** Reopened, the player's 提问 tab lists a question sent before (read back from the server; IM brings only new ones). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void watchLiveReopenedListsQuestions() throws Exception {
        Activity player = openPlayer();
        LiveRun.click(player, "提问");
        ((android.widget.EditText) player.findViewById(R.id.et_ask)).setText("第三章有作业吗？");
        tap(player, R.id.btn_ask_send);
        assertTrue(AppRun.until(() -> StubServer.last(P + "sendLiveQuestions").get("msgBody").contains("第三章有作业吗？")));
        closePlayer();   // she leaves and opens the live again (the notice shows only the first time)
        Activity list = tapLive();
        assertTrue(AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null));
        Activity again = started(list);
        LiveRun.click(again, "提问");
        android.widget.ListView asked = again.findViewById(R.id.asklist);   // earlier tests' questions come first
        assertTrue(AppRun.until(() -> com.ralnoto.wisdomtree.newforum.ForumRun.scroll(again, asked).contains("第三章有作业吗？")));
        asked.setSelection(asked.getCount() - 1);   // the newest, at the list's end
        assertTrue(AppRun.texts(again).toString(), AppRun.until(() -> AppRun.texts(again).contains("第三章有作业吗？")));
        AppRun.show(again, "liveplayer-asked-before");
    }

    /** Watched for more than two minutes: the heartbeat of each minute is kept by the stand-in, and no network toast shows. */
    @Test
    public void watchLiveHeartbeats() throws Exception {
        Activity player = openPlayer();
        long start = android.os.SystemClock.uptimeMillis();
        String beat = "/message/liveHeartbeat";
        StubServer server = StubServer.start();
        int before = server.posted(beat).size();
        // the heartbeat thread sleeps a real second 60 times a beat, as long as one wait: two waits for each beat
        for (int n = before + 1; n <= before + 2; n++) {
            int beats = n;
            boolean kept = AppRun.until(() -> server.posted(beat).size() >= beats) || AppRun.until(() -> server.posted(beat).size() >= beats);
            assertTrue(ShadowToast.getTextOfLatestToast(), kept);
        }
        assertTrue(android.os.SystemClock.uptimeMillis() - start > 120000);
        assertTrue(ShadowToast.getTextOfLatestToast(), !"当前没有网络！".equals(ShadowToast.getTextOfLatestToast()));
        List<java.util.Map<String, String>> kept = server.posted(beat);
        assertEquals("100001", kept.get(kept.size() - 1).get("userID"));
        assertEquals("501", kept.get(kept.size() - 1).get("liveID"));
        AppRun.show(player, "liveplayer-heartbeat");
    }

    /** A question that is only a sensitive word ("签到") is not sent; the notice says how sign-in works. */
    @Test
    public void watchLiveSensitiveQuestionIsNotSent() throws Exception {
        Activity player = openPlayer();
        int before = StubServer.start().posted(P + "sendLiveQuestions").size();
        LiveRun.click(player, "提问");
        ((android.widget.EditText) player.findViewById(R.id.et_ask)).setText("签到");
        tap(player, R.id.btn_ask_send);
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("观看本次直播或回放,进度达到80%就可获得见面课得分")));
        assertTrue(LiveRun.dialogTexts().toString(),
                LiveRun.dialogTexts().contains("观看本次直播或回放,进度达到80%就可获得见面课得分"));
        assertEquals(before, StubServer.start().posted(P + "sendLiveQuestions").size());
    }

    /** Votes (the live's vote is listed; the student answers, submits and sees the count), share, and scan-to-sign. */
    @Test
    public void watchLiveVoteShareAndScanSign() throws Exception {
        Activity player = openPlayer();
        player.findViewById(R.id.right).performClick();   // the tab "投票"
        assertTrue(AppRun.until(() -> AppRun.texts(player).contains("未完成")));
        List<String> texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("未完成") && texts.contains("第一次投票"));
        LiveRun.clickItem(player, "未完成");
        assertTrue(AppRun.until(() -> AppRun.texts(player).contains("1.本节课的节奏如何？（单选）")));
        texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("1.本节课的节奏如何？（单选）"));
        LiveRun.click(player, "正好");
        tap(player, R.id.vote_submit);
        assertTrue(LiveRun.dialogTexts().toString(), LiveRun.dialogTexts().contains("你已经完成本次投票，确认需要提交吗?"));
        LiveRun.clickDialog("确定");
        assertTrue(AppRun.until(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()) && AppRun.texts(player).contains("1票")));
        List<java.util.Map<String, String>> saved = StubServer.start().posted("/onlineSchool/app/saveSurveyAnswer");
        assertEquals("[{\"id\":\"9111\",\"answerId\":\"91112\"}]", saved.get(saved.size() - 1).get("jsonPath"));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.until(() -> AppRun.texts(player).contains("当前投票人数:\u00a0\u00a01\u00a0人")));
        AppRun.show(player, "livevote");
        texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("当前投票人数:\u00a0\u00a01\u00a0人"));
        assertTrue(texts.toString(), texts.contains("1票"));   // B, 正好

        // share to WeChat on a phone without WeChat
        tap(player, R.id.share_btn);
        android.widget.PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_wes).performClick();
        AppRun.pump(500);
        assertTrue(AppRun.until(() -> "微信客户端未安装".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());

        // scan to sign: the scanner the player opens reads the live's sign-in code
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        tap(player, R.id.under_line_tv);
        Intent scan = shadowOf(player).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        AppRun.pump(2000);
        String code = "http://user.portal.example/user/toAppDownLoadPage.do?funCode=7&apptype=1&lId=501&cT="
                + (System.currentTimeMillis() - 60000) + "&iT=" + (System.currentTimeMillis() + 600000) + "&rId=";
        // a course the user does not study (the studying list has 2001, 2002 and the live's 8001): refused on the phone
        assertTrue(AppRun.until(() -> org.robolectric.util.ReflectionHelpers.getField(scanner, "courseResponse") != null));
        ((MipcaActivityCapture) scanner).handleDecode(new com.google.zxing.Result(code + "8002", null, null, null), null);
        AppRun.pump(1000);
        assertTrue(AppRun.until(() -> { List<String> t = new java.util.ArrayList<>(); LiveRun.collect(ShadowToast.getLatestToast().getView(), t); return t.contains("未选当前课程"); }));
        List<String> shown = new java.util.ArrayList<>();
        LiveRun.collect(ShadowToast.getLatestToast().getView(), shown);
        assertTrue(shown.toString(), shown.contains("未选当前课程"));
        assertTrue(StubServer.start().posted(P + "userMeetCourseSignByQRCode").isEmpty());
        // the live's course, which the user studies: signed in for this live
        ((MipcaActivityCapture) scanner).handleDecode(new com.google.zxing.Result(code + "8001", null, null, null), null);
        assertTrue(AppRun.until(() -> "8001".equals(StubServer.last(P + "userMeetCourseSignByQRCode").get("recruitId")) && "1".equals(shadowOf(scanner).peekNextStartedActivity().getStringExtra("tag"))));
        List<java.util.Map<String, String>> signs = StubServer.start().posted(P + "userMeetCourseSignByQRCode");
        assertEquals("501", signs.get(signs.size() - 1).get("liveCourseId"));
        assertEquals("8001", signs.get(signs.size() - 1).get("recruitId"));
        Intent done = shadowOf(scanner).getNextStartedActivity();
        assertEquals("1", done.getStringExtra("tag"));   // the sign-in result screen, signed

        // the live's teacher (王明 teaches 职业生涯规划), in the player his course's live opens: 查看详情 lists who answered
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13900000002", "abc12345");
        Activity list = OldLiveTabTest.allLives("职业生涯规划");
        LiveRun.clickItem(list, "大学生职业规划");
        Activity teacher = OldLiveTabTest.olderPlayerFrom(list);
        teacher.findViewById(R.id.right).performClick();   // the tab "投票"
        assertTrue(AppRun.until(() -> AppRun.texts(teacher).contains("第一次投票")));
        LiveRun.clickItem(teacher, "第一次投票");
        assertTrue(AppRun.until(() -> AppRun.texts(teacher).contains("本节课的节奏如何？")));   // its results
        LiveRun.click(teacher, "查看详情");
        assertTrue(AppRun.until(() -> AppRun.texts(teacher).contains("林晓")));
        AppRun.show(teacher, "livevote-detail");
        texts = AppRun.texts(teacher);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("林晓", "Ｂ", "一班")));   // her answer 正好 and her class
    }
}
