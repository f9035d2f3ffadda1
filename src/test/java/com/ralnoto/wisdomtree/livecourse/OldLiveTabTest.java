package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import android.support.v4.app.FragmentActivity;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.entity.VideoAddressResponse;
import com.ralnoto.wisdomtree.livecourse.activity.AllLivecourseListActivity;
import com.ralnoto.wisdomtree.livecourse.activity.AllLivecourseTypeActivity;
import com.ralnoto.wisdomtree.livecourse.activity.GroupFragment;
import com.ralnoto.wisdomtree.livecourse.activity.HuDongActivity;
import com.ralnoto.wisdomtree.livecourse.activity.LiveFragment;
import com.ralnoto.wisdomtree.livecourse.activity.LiveReplay;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivity;
import com.ralnoto.wisdomtree.livecourse.activity.MyLiveActivity;
import com.ralnoto.wisdomtree.livecourse.activity.PlayLeShiActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayActivity1;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RecomActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RecomFragment;
import com.ralnoto.wisdomtree.livecourse.activity.TalkListActivity;
import com.ralnoto.wisdomtree.livecourse.activity.VideoActivity;
import com.ralnoto.wisdomtree.livecourse.activity.VirtualClassRoom;
import com.ralnoto.wisdomtree.videocache.Surfaces;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import server.StubServer;

/** The older live screens (nothing starts them now; the test starts each as its callers do). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldLiveTabTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")   // each live's row shows its picture
    public void oldLiveTabListsLives() throws Exception {
        LiveRun.login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment(), "GroupFragment").commitNow();
        assertTrue(AppRun.until(() -> AppRun.texts(host).contains("大学生职业规划") && AppRun.texts(host).contains("心理健康漫谈")));
        AppRun.show(host, "oldlivetab");
        List<String> texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.contains("大学生职业规划"));
        assertTrue(texts.toString(), texts.contains("心理健康漫谈"));
        assertTrue(texts.toString(), !texts.contains("诗词里的中国"));

        // the other tab: replays
        LiveRun.click(host, "回放");
        assertTrue(AppRun.until(() -> AppRun.texts(host).contains("诗词里的中国")));
        texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.contains("诗词里的中国"));
    }

    /** The older live-channel tab (nothing starts it; the tab host adds it as it adds the newer one): its hot picks show with their lengths. */
    @Test
    public void olderChannelTabShowsHotPicks() throws Exception {
        LiveRun.login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.ralnoto.wisdomtree.liveChannels.base.GroupFragmentChannel(), "GroupFragment").commitNow();
        assertTrue(AppRun.until(() -> AppRun.texts(host).contains("大学生职业规划") && AppRun.texts(host).contains("01:00:00")));
        AppRun.show(host, "oldchanneltab");
        List<String> texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.contains("大学生职业规划") && texts.contains("01:00:00") && !texts.contains("列表"));
        // "更换" goes through the batches (seven lives: one batch) and back to the first
        for (int i = 0; i < 3; i++) {
            LiveRun.click(host, "更换");
            AppRun.pump(500);
        }
        texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.contains("大学生职业规划") && texts.contains("01:00:00"));
    }

    /** A live as the older admin portal lists it (its lists carry no liveFromCourseDto). */
    static LiveInfo portalLive() {
        return new com.google.gson.Gson().fromJson("{\"liveId\":501,\"liveName\":\"大学生职业规划\",\"status\":\"1\","
                + "\"liveTime\":\"2026-12-17 03:00:00\",\"livePlanEndTime\":\"2026-12-17 05:00:00\",\"recruitId\":\"8001\","
                + "\"livePath\":\"http://stream.example/live/501/line1.m3u8\",\"zoomId\":\"6610023\",\"isTestAccount\":0,\"isSchoolUrl\":0,"
                + "\"schoolCourseType\":0,\"liveUrlList\":[{\"url\":\"http://stream.example/live/501/line1.m3u8\",\"title\":\"高清线路\",\"kind\":\"b\"},"
                + "{\"url\":\"http://stream.example/live/501/line2.m3u8\",\"title\":\"流畅线路\",\"kind\":\"a\"}]}", LiveInfo.class);
    }

    /** The all-lives list of a category, opened from its own screen (nothing in the app starts it), once it has read the user's audit state of each live (a tap goes by it). */
    static Activity allLives(String category) {
        Activity types = Robolectric.buildActivity(AllLivecourseTypeActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(types).contains(category)));
        LiveRun.clickItem(types, category);
        Activity list = Robolectric.buildActivity(AllLivecourseListActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        List<LiveInfo> lives = org.robolectric.util.ReflectionHelpers.getField(list, "list");
        assertTrue(AppRun.until(() -> !lives.isEmpty() && lives.stream().allMatch(l -> l.map != null)));
        return list;
    }

    /** A student of the live's course in the older player: an empty box says 没有内容, a question goes to the server and shows. */
    static void asks(Activity player, String question) throws Exception {
        int before = StubServer.start().posted("/appstudent/student/live/addQuestion").size();
        LiveRun.click(player.findViewById(R.id.rl), "发送");
        assertEquals("没有内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) player.findViewById(R.id.et_ask)).setText(question);
        List<String> row = new java.util.ArrayList<>();
        LiveRun.collect(player.findViewById(R.id.rl), row);
        assertEquals(java.util.Arrays.asList(question, "发送"), row);   // one 发送 beside the question, and a tap on it asks
        LiveRun.click(player.findViewById(R.id.rl), "发送");
        assertTrue(AppRun.until(() -> "发送成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && question.equals(StubServer.last("/appstudent/student/live/addQuestion").get("content"))
                && AppRun.texts(player).contains(question)));
        List<java.util.Map<String, String>> asked = StubServer.start().posted("/appstudent/student/live/addQuestion");
        assertEquals(before + 1, asked.size());
        assertEquals("501", asked.get(asked.size() - 1).get("liveId"));
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains(question));
    }

    /** The controller of the older player opened last, which the system destroys once it finishes. */
    static org.robolectric.android.controller.ActivityController<LiveSystemVideoPlayerActivity> opened;

    /** Opens the older player with what a screen started, gives it its surface; the stream is known to the player stand-in. */
    static Activity olderPlayer(Intent it, String stream) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));   // on Wi-Fi
        opened = Robolectric.buildActivity(LiveSystemVideoPlayerActivity.class, it).setup();
        Activity player = opened.get();
        Surfaces.create(player);
        AppRun.pump(3000);
        return player;
    }

    /** The older player a list started on a live (once the list has read what it goes by); the live's 高清 line 1 is known to the player stand-in. */
    static Activity olderPlayerFrom(Activity screen) {
        assertTrue(AppRun.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveSystemVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        return olderPlayer(next, "http://stream.example/live/" + ((LiveInfo) next.getSerializableExtra("liveInfo")).liveId + "/line1.m3u8");
    }

    /** From the start the last user logs out and 林晓 logs in; the older player her tap on a live of the all-lives list of 职业生涯规划 opens. */
    static Activity olderPlayerOf(String live) throws Exception {
        AppRun.launch(3000);
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        LiveRun.login();
        Activity list = allLives("职业生涯规划");
        LiveRun.clickItem(list, live);
        return olderPlayerFrom(list);
    }

    /** The interactive/plain choice: "非互动" opens the older player on the live's stream (a user who does not study it: the grey 发送); "互动" joins its room. */
    @Test
    public void choiceOpensOlderPlayerOrRoom() throws Exception {
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000003", "abc12345");    // 陈雨 does not study 职业生涯规划
        Activity choice = Robolectric.buildActivity(HuDongActivity.class, new Intent().putExtra("liveInfo", portalLive())).setup().get();
        LiveRun.click(choice, "非互动");
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(LiveSystemVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(choice.isFinishing());

        Activity player = olderPlayer(next, "http://stream.example/live/501/line1.m3u8");
        assertTrue(AppRun.until(() -> AppRun.texts(player).containsAll(java.util.Arrays.asList("大学生职业规划", "高清线路"))
                && player.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        AppRun.show(player, "olderplayer");
        List<String> texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("大学生职业规划"));
        assertTrue(texts.toString(), texts.contains("高清线路"));           // the stream of kind b
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());   // the stream is playing
        assertTrue(!player.findViewById(R.id.btn_send).hasOnClickListeners());   // no role: 发送 is grey and asks nothing

        choice = Robolectric.buildActivity(HuDongActivity.class, new Intent().putExtra("liveInfo", portalLive())).setup().get();
        LiveRun.click(choice, "互动");
        assertTrue(AppRun.until(() -> us.zoom.sdk.ZoomSDK.getInstance().getMeetingService().getCurrentMeetingID() == 6610023L));
        assertEquals(6610023L, us.zoom.sdk.ZoomSDK.getInstance().getMeetingService().getCurrentMeetingID());
    }

    /** 大学生职业规划 lists its 流畅 line (kind a, not shown to a plain account) before its 高清 one: the 高清线路 shown is the one that plays. */
    @Test
    public void olderPlayerPlaysTheListedStream() throws Exception {
        Activity player = olderPlayerOf("大学生职业规划");
        assertTrue(AppRun.until(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains("高清线路"));
    }

    /** 互动答疑课 is held in its meeting room and lists no stream: the player opens and says so. No one has asked in it yet (its list of questions comes without one): her question is the one it shows. */
    @Test
    public void olderPlayerWithoutStreams() throws Exception {
        Activity player = olderPlayerOf("互动答疑课");
        assertEquals("直播流地址为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains("互动答疑课"));
        assertTrue(AppRun.until(() -> "506".equals(StubServer.last("/appstudent/student/live/getQuestionsById").get("liveId"))));
        ((android.widget.EditText) player.findViewById(R.id.et_ask)).setText("答疑课的房间号是多少？");
        LiveRun.click(player.findViewById(R.id.rl), "发送");
        assertTrue(AppRun.until(() -> "发送成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && AppRun.texts(player).contains("答疑课的房间号是多少？")));
        AppRun.show(player, "olderplayer-first-question");
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains("答疑课的房间号是多少？"));
    }

    /**
     * 简历写作指导, entered from the list seconds before its start (no course data, no planned end): at the start the survey prompt blinks,
     * and no thread fails. Its blink over, the prompt counts down to the next; back leaves, and the screen gone, that countdown ends.
     */
    @Test
    public void olderPlayerOpenedBeforeTheStart() throws Exception {
        List<Throwable> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));   // on a phone, what kills the app
        try {
            Activity player = olderPlayerOf("简历写作指导");
            assertEquals(View.GONE, player.findViewById(R.id.examine1_red).getVisibility());   // not begun yet
            assertTrue(AppRun.until(() -> player.findViewById(R.id.examine1_red).getVisibility() == View.VISIBLE));
            assertEquals("[]", failed.toString());

            // the countdown to the next blink runs (its runnable is set until it ends)
            assertTrue(AppRun.until(() -> org.robolectric.util.ReflectionHelpers.getField(player, "mDivaideTime1") != null));
            player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            assertTrue(player.isFinishing());
            opened.pause().stop().destroy();
            assertTrue(AppRun.until(() -> org.robolectric.util.ReflectionHelpers.getField(player, "mDivaideTime1") == null));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    /** A scanned live stream: the scanner opens the older player with livePath and from 3; it plays the stream, landscape only. */
    @Test
    public void scannedStreamPlaysInOlderPlayer() throws Exception {
        LiveRun.login();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        com.ralnoto.wisdomtree.scan.MipcaActivityCapture scanner = Robolectric.buildActivity(com.ralnoto.wisdomtree.scan.MipcaActivityCapture.class, new Intent()).setup().get();
        AppRun.pump(1000);
        scanner.handleDecode(new com.google.zxing.Result("http://user.portal.example/user/toAppDownLoadPage.do?rtmp=rtmp://live.example/app/room1",
                null, null, null), null);
        Intent it = shadowOf(scanner).getNextStartedActivity();
        assertEquals(LiveSystemVideoPlayerActivity.class.getName(), it.getComponent().getClassName());
        Activity player = olderPlayer(it, "rtmp://live.example/app/room1");
        assertTrue(AppRun.until(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // a code that carried no address
        Robolectric.buildActivity(LiveSystemVideoPlayerActivity.class, new Intent().putExtra("from", 3)).setup();
        assertEquals("直播地址为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Recommended lives (the portal's first tab, started with an empty intent): an on-air live opens the video screen, which signs in. */
    @Test
    public void recommendedLiveOpensVideo() throws Exception {
        LiveRun.login();
        Activity recom = Robolectric.buildActivity(RecomActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(recom).contains("大学生职业规划") && AppRun.texts(recom).contains("互动答疑课")));
        List<String> texts = AppRun.texts(recom);
        assertTrue(texts.toString(), texts.contains("大学生职业规划") && texts.contains("互动答疑课"));
        AppRun.show(recom, "recom-carousel");
        android.view.ViewGroup dots = recom.findViewById(R.id.point);     // the carousel's page dots stand in a row
        assertTrue(dots.getChildCount() > 1 && dots.getChildAt(1).getTop() == dots.getChildAt(0).getTop()
                && dots.getChildAt(1).getLeft() > dots.getChildAt(0).getLeft());
        LiveRun.clickItem(recom, "大学生职业规划");
        Intent next = shadowOf(recom).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        assertTrue(AppRun.until(() -> video.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && "501".equals(StubServer.last("/onlineSchool/userSignApp/saveOrUpdateSign").get("liveCourseId"))));
        assertEquals(View.GONE, video.findViewById(R.id.progressBar).getVisibility());   // the player reports the stream playing
        List<java.util.Map<String, String>> signs = StubServer.start().posted("/onlineSchool/userSignApp/saveOrUpdateSign");
        assertEquals("501", signs.get(signs.size() - 1).get("liveCourseId"));
    }

    /** All lives (the portal's second tab): a category lists its lives; an on-air live of a course one does not study is audited: apply, then it plays. */
    @Test
    public void allLivesByCategoryAuditALive() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000003", "abc12345");    // 陈雨 does not study 职业生涯规划
        Activity types = Robolectric.buildActivity(AllLivecourseTypeActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(types).contains("职业生涯规划") && AppRun.texts(types).contains("10")));
        List<String> texts = AppRun.texts(types);
        assertTrue(texts.toString(), texts.contains("全部") && texts.contains("10") && texts.contains("职业生涯规划") && texts.contains("4"));
        // 全部 lists the lives of every category
        LiveRun.clickItem(types, "全部");
        Activity all = Robolectric.buildActivity(AllLivecourseListActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(all).contains("大学生职业规划") && AppRun.texts(all).contains("心理健康漫谈")));
        texts = AppRun.texts(all);
        assertTrue(texts.toString(), texts.contains("大学生职业规划") && texts.contains("心理健康漫谈"));
        LiveRun.clickItem(types, "职业生涯规划");
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(AllLivecourseListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(AllLivecourseListActivity.class, next).setup().get();
        Activity firstList = list;
        // the list shows, then reads the user's audit state of each live, which a tap goes by
        List<LiveInfo> lives = org.robolectric.util.ReflectionHelpers.getField(list, "list");
        assertTrue(AppRun.until(() -> AppRun.texts(firstList).contains("大学生职业规划") && lives.stream().allMatch(l -> l.map != null)));
        texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("大学生职业规划") && !texts.contains("心理健康漫谈"));
        LiveRun.clickItem(list, "职业探索工作坊");   // ended: nothing opens
        assertEquals("直播已结束", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        LiveRun.clickItem(list, "大学生职业规划");
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("确认申请参与旁听?")));
        assertTrue(LiveRun.dialogTexts().toString(), LiveRun.dialogTexts().contains("确认申请参与旁听?"));
        LiveRun.clickDialog("确认");
        assertTrue(AppRun.until(() -> VideoActivity.class.getName().equals(shadowOf(firstList).peekNextStartedActivity().getComponent().getClassName())));
        List<java.util.Map<String, String>> applied = StubServer.start().posted("/onlineSchool/app/applyTaskAudit");
        assertEquals("6501", applied.get(applied.size() - 1).get("taskId"));
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(501, ((LiveInfo) play.getSerializableExtra("liveInfo")).liveId.intValue());

        // read again, the live knows the user as its auditor: a tap opens it without applying
        list = Robolectric.buildActivity(AllLivecourseListActivity.class, next).setup().get();
        Activity secondList = list;
        List<LiveInfo> livesAgain = org.robolectric.util.ReflectionHelpers.getField(list, "list");
        assertTrue(AppRun.until(() -> AppRun.texts(secondList).contains("大学生职业规划") && livesAgain.stream().allMatch(l -> l.map != null)));
        int applications = applied.size();
        LiveRun.clickItem(list, "大学生职业规划");
        assertTrue(AppRun.until(() -> VideoActivity.class.getName().equals(shadowOf(secondList).peekNextStartedActivity().getComponent().getClassName())));
        assertEquals(VideoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(applications, StubServer.start().posted("/onlineSchool/app/applyTaskAudit").size());
    }

    /** The virtual classroom (a row of the recommended-lives fragment opens room 1000008): its stream plays beside the whiteboard, "更换" swaps them, a page turned over MQTT loads. */
    @Test
    public void virtualClassroomPlaysAndSwaps() throws Exception {
        LiveRun.login();
        server.MqttBroker broker = mqttServiceConnected();
        Activity room = Robolectric.buildActivity(VirtualClassRoom.class, new Intent().putExtra("live_course_id", 1000008)).setup().get();
        assertTrue(AppRun.until(() -> "1000008".equals(StubServer.last("/liveteaching/getLiveCourseInfo").get("course_id"))
                && room.findViewById(R.id.surfaceViewSmall).getVisibility() == View.VISIBLE));
        List<java.util.Map<String, String>> asked = StubServer.start().posted("/liveteaching/getLiveCourseInfo");
        assertEquals("1000008", asked.get(asked.size() - 1).get("course_id"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.surfaceViewSmall).getVisibility());   // video small, whiteboard large
        assertEquals(View.VISIBLE, room.findViewById(R.id.imageViewLarger).getVisibility());
        LiveRun.click(room, "更换");
        AppRun.pump(2000);
        assertTrue(AppRun.until(() -> room.findViewById(R.id.surfaceViewLarger).getVisibility() == View.VISIBLE
                && room.findViewById(R.id.imageViewSmall).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, room.findViewById(R.id.surfaceViewLarger).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.imageViewSmall).getVisibility());

        // the teacher turns the whiteboard page: the room hears it over MQTT and loads the new page
        assertTrue(AppRun.until(() -> broker.subscribers("livecourseid_1000008") == 1));
        assertEquals(1, broker.subscribers("livecourseid_1000008"));
        org.eclipse.paho.client.mqttv3.MqttClient teacher = mqttClient("teacher");
        String page = StubServer.start().url() + "/whiteboard/1000008/page2.png";
        teacher.publish("livecourseid_1000008", ("{\"functionName\":\"changePaper\",\"image_url\":\"" + page + "\"}")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8), 1, false);
        assertTrue(AppRun.until(() -> StubServer.last("/whiteboard/1000008/page2.png") != null));
        teacher.disconnect();
        assertTrue(!StubServer.start().posted("/whiteboard/1000008/page2.png").isEmpty());
    }

    private static org.robolectric.android.controller.ServiceController<com.ralnoto.wisdomtree.service.IMBMqttService> mqttService;

    /** Stops the MQTT service a test started (its client leaves the broker, so the next test's client is the only one of the user). */
    @org.junit.After
    public void stopMqttService() {
        if (mqttService != null)
            mqttService.destroy();
        mqttService = null;
    }

    /** The MQTT service the host starts for a signed-in user, once it has connected (it subscribes to the user's topic). */
    static server.MqttBroker mqttServiceConnected() throws Exception {
        mqttService = Robolectric.buildService(com.ralnoto.wisdomtree.service.IMBMqttService.class).create().startCommand(0, 1);
        com.ralnoto.wisdomtree.service.IMBMqttService service = mqttService.get();
        // a first try that fails is made again by the service 2 minutes later
        assertTrue(AppRun.until(() -> connected(service)) || AppRun.until(() -> connected(service)) || AppRun.until(() -> connected(service)));
        return server.MqttBroker.start();
    }

    static boolean connected(Object service) {
        Object client = org.robolectric.util.ReflectionHelpers.getField(service, "client");
        return client != null && (Boolean) org.robolectric.util.ReflectionHelpers.callInstanceMethod(client, "isConnected");
    }

    /** A client of the app's MQTT broker stand-in, as the portal's side. */
    static org.eclipse.paho.client.mqttv3.MqttClient mqttClient(String id) throws Exception {
        org.eclipse.paho.client.mqttv3.MqttClient c = new org.eclipse.paho.client.mqttv3.MqttClient(com.ralnoto.wisdomtree.network.IP.MQTT_HOST,
                id, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        options.setUserName(com.ralnoto.wisdomtree.network.IP.MQTT_USER_NAME);
        options.setPassword(com.ralnoto.wisdomtree.network.IP.MQTT_PASSWORD.toCharArray());
        c.connect(options);
        return c;
    }

    static FragmentActivity host(android.support.v4.app.Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "x").commitNow();
        AppRun.pump(3000);
        return host;
    }

    /** The portal's twin fragments: the recommended lives (a row opens the virtual classroom) and the categories (search opens the all-lives list). */
    @Test
    public void portalFragments() throws Exception {
        LiveRun.login();
        com.ralnoto.wisdomtree.base.AbleApplication.netWorkFlag = true;   // on line, so the list loads
        FragmentActivity recom = host(new RecomFragment());
        assertTrue(AppRun.until(() -> AppRun.texts(recom).contains("大学生职业规划")));
        List<String> texts = AppRun.texts(recom);
        assertTrue(texts.toString(), texts.contains("大学生职业规划"));
        LiveRun.clickItem(recom, "大学生职业规划");
        Intent next = shadowOf(recom).getNextStartedActivity();
        assertEquals(VirtualClassRoom.class.getName(), next.getComponent().getClassName());
        assertEquals(1000008, next.getIntExtra("live_course_id", -1));

        FragmentActivity types = host(new LiveFragment());
        assertTrue(AppRun.until(() -> AppRun.texts(types).containsAll(java.util.Arrays.asList("全部", "中华诗词"))));
        texts = AppRun.texts(types);
        assertTrue(texts.toString(), texts.contains("全部") && texts.contains("中华诗词"));
        android.widget.EditText box = LiveRun.editText(types.getWindow().getDecorView());
        box.setText("人工智能");
        types.findViewById(R.id.searchBtn).performClick();
        next = shadowOf(types).getNextStartedActivity();
        assertEquals(AllLivecourseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("人工智能", next.getStringExtra("keyword"));
        Activity found = Robolectric.buildActivity(AllLivecourseListActivity.class, next).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(found).contains("走近人工智能")));
        texts = AppRun.texts(found);
        assertTrue(texts.toString(), texts.contains("走近人工智能") && !texts.contains("诗词里的中国"));
    }

    /** The recommended lives' carousel: a student of a live's course taps its page and asks in the older player; one who does not study it is told so. */
    @Test
    public void recommendedCarouselOpensOlderPlayer() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        LiveRun.login();
        FragmentActivity recom = host(new RecomFragment());
        tapPage(recom, "大学生职业规划");
        Activity player = olderPlayerFrom(recom);
        asks(player, "第二讲的讲义在哪里下载？");
        AppRun.show(player, "olderplayer-recom");

        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();   // she logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000003", "abc12345");    // 陈雨 does not study 职业生涯规划
        FragmentActivity other = host(new RecomFragment());
        tapPage(other, "大学生职业规划");
        assertTrue(AppRun.until(() -> "未报名该课程，无法收看！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    /** Waits until the carousel shows the page of the live named (it turns every few seconds), then taps it. */
    static void tapPage(Activity a, String name) {
        View[] shown = new View[1];
        assertTrue(AppRun.until(() -> (shown[0] = shownPage(a.getWindow().getDecorView(), name)) != null));
        shown[0].performClick();
    }

    static View shownPage(View v, String name) {
        android.graphics.Rect r = new android.graphics.Rect();
        if (v.getContentDescription() != null && v.getContentDescription().toString().startsWith(name + "\t")
                && v.getGlobalVisibleRect(r) && r.width() * 2 > v.getWidth())
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = shownPage(((android.view.ViewGroup) v).getChildAt(i), name);
                if (f != null)
                    return f;
            }
        return null;
    }

    static String playing() {
        org.videolan.libvlc.MediaList list = org.videolan.libvlc.LibVLC.getInstance().getMediaList();
        return list.get(list.size() - 1).getLocation();
    }

    /** The plain stream player (given a livePath): plays it, and its first choice switches to the fluent stream; the discussions page shows its title. */
    @Test
    public void plainStreamPlayerAndTalkList() throws Exception {
        LiveRun.login();
        Activity live = Robolectric.buildActivity(MyLiveActivity.class, new Intent().putExtra("livePath", "rtmp://live.example/app/room2")).setup().get();
        assertTrue(AppRun.until(() -> "rtmp://live.example/app/room2".equals(playing()) && live.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && "扫描到直播".equals(StubServer.last("/app-web-service/appserver/base/addLog").get("content"))));
        assertEquals("rtmp://live.example/app/room2", playing());
        assertEquals(View.GONE, live.findViewById(R.id.progressBar).getVisibility());
        List<java.util.Map<String, String>> logs = StubServer.start().posted("/app-web-service/appserver/base/addLog");
        assertEquals("扫描到直播", logs.get(logs.size() - 1).get("content"));
        live.findViewById(R.id.rb1).performClick();
        assertTrue(AppRun.until(() -> "rtmp://live.example/app/room2_100".equals(playing())));
        assertEquals("rtmp://live.example/app/room2_100", playing());

        Activity talks = Robolectric.buildActivity(TalkListActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.texts(talks).toString(), AppRun.texts(talks).contains("所有讨论"));
    }

    /** The window gives each SurfaceView of the screen a surface (one that can be drawn on). */
    static void withSurface(View v) {
        if (v instanceof android.view.SurfaceView) {
            final android.view.SurfaceHolder fake = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            final android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(false));
            android.view.SurfaceHolder holder = (android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(
                    android.view.SurfaceHolder.class.getClassLoader(), new Class<?>[]{android.view.SurfaceHolder.class},
                    (proxy, m, args) -> "getSurface".equals(m.getName()) ? surface : m.invoke(fake, args));
            for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks()))
                c.surfaceCreated(holder);
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                withSurface(((android.view.ViewGroup) v).getChildAt(i));
    }

    static android.widget.VideoView videoView(View v) {
        if (v instanceof android.widget.VideoView)
            return (android.widget.VideoView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.VideoView f = videoView(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null)
                    return f;
            }
        return null;
    }

    /** A replay of an ended live with attendance, one video of ten minutes (what the older replay list hands on). */
    static Intent replayExtras(String leTvStatus) {
        LiveReplay r = new LiveReplay();
        r.liveId = "504"; r.courseId = "7004"; r.recruitId = "8004"; r.taskId = 61; r.taskName = "诗词里的中国";
        r.isAttendance = 1; r.isDoAttendance = 0; r.ids = new String[]{"5041"};
        VideoAddressResponse.VideoInfo v = new VideoAddressResponse().new VideoInfo();
        v.videoId = 5041; v.videoName = "诗词里的中国-1"; v.videoDuration = 600; v.videoUrl = "http://stream.example/replay/5041.mp4";
        v.letvUnique = "10".equals(leTvStatus) ? "u5041" : null; v.leTvStatus = leTvStatus;
        android.os.Bundle data = new android.os.Bundle();
        data.putString("data", "u5041");
        return new Intent().putExtra("liveReplay", r).putExtra("VideoInfo", v).putExtra("length", 1).putExtra("data", data);
    }

    /** The LeCloud/Letv replays: the cloud player or the plain video view plays what each is given. */
    @Test
    public void leCloudReplays() throws Exception {
        LiveRun.login();
        RePlayActivity cloud = Robolectric.buildActivity(RePlayActivity.class, new Intent().putExtra("letvOrOther", 1)
                .putExtra("letvUnique", "u5041").putExtra("name", "诗词里的中国")).setup().get();
        assertTrue(AppRun.until(() -> cloud.getLeState() == com.lecloud.skin.PlayerStateCallback.PLAYER_VIDEO_PLAY));
        assertEquals(com.lecloud.skin.PlayerStateCallback.PLAYER_VIDEO_PLAY, cloud.getLeState());
        Activity plain = Robolectric.buildActivity(RePlayActivity.class, new Intent().putExtra("letvOrOther", 2)
                .putExtra("videoAddress", "http://stream.example/replay/5041.mp4")).setup().get();
        assertTrue(AppRun.until(() -> "http://stream.example/replay/5041.mp4".equals(shadowOf(videoView(plain.getWindow().getDecorView())).getVideoPath())));
        assertEquals("http://stream.example/replay/5041.mp4", shadowOf(videoView(plain.getWindow().getDecorView())).getVideoPath());

        // the older replay player, on a mobile network: the plain video plays its address at once
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Activity replay1 = Robolectric.buildActivity(RePlayActivity1.class, replayExtras("0")).setup().get();
        assertTrue(AppRun.until(() -> "http://stream.example/replay/5041.mp4".equals(shadowOf(videoView(replay1.getWindow().getDecorView())).getVideoPath())));
        assertEquals("http://stream.example/replay/5041.mp4", shadowOf(videoView(replay1.getWindow().getDecorView())).getVideoPath());

        // the Letv replay player: its player gets the surface and plays
        Activity leshi = Robolectric.buildActivity(PlayLeShiActivity.class, replayExtras("10")).setup().get();
        withSurface(leshi.getWindow().getDecorView());
        assertTrue(AppRun.until(() -> ((com.letv.universal.iplay.ISplayer) org.robolectric.util.ReflectionHelpers.getField(leshi, "player")).isPlaying()));
        assertTrue(((com.letv.universal.iplay.ISplayer) org.robolectric.util.ReflectionHelpers.getField(leshi, "player")).isPlaying());
    }

    /** The older player's questions, opened from the all-lives list by a student of the live's course (the list hands on her role): one asked goes to the server and shows; other students' comments come over MQTT (the service the host starts for a signed-in user). */
    @Test
    public void olderPlayerAsksAndHearsComments() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        LiveRun.login();
        mqttServiceConnected();
        Activity list = allLives("职业生涯规划");
        LiveRun.clickItem(list, "大学生职业规划");
        Activity player = olderPlayerFrom(list);
        asks(player, "课件会发到群里吗？");
        AppRun.show(player, "olderplayer-asked");

        org.eclipse.paho.client.mqttv3.MqttClient portal = mqttClient("portal");
        String comment = "{\"functionName\":\"live_comment\",\"dto\":{\"userId\":\"100002\",\"realName\":\"周舟\",\"content\":\"第二章会考吗？\",\"createTime\":\"2026-12-17 03:30:00\"}}";
        List<String> texts = AppRun.texts(player);
        for (int i = 0; i < 300 && !texts.contains("第二章会考吗？"); i++) {   // a busy machine may take long
            if (i % 10 == 0)   // again if the service was still (re)connecting
                portal.publish("user_100001", comment.getBytes(java.nio.charset.StandardCharsets.UTF_8), 1, false);
            AppRun.pump(200);
            texts = AppRun.texts(player);
        }
        portal.disconnect();
        assertTrue(texts.toString(), texts.contains("第二章会考吗？"));
    }

    /** The survey of the older player, opened from the all-lives list by a student of the live's course: 满意 is sent, and 满意度调查 then reads as answered. */
    @Test
    public void olderPlayerSurveyAnswered() throws Exception {
        AppRun.launch(3000);   // from the start the last user logs out (我的 → 设置 → 退出登录)
        com.ralnoto.wisdomtree.newforum.ForumRun.logOut();
        LiveRun.login();
        Activity list = allLives("职业生涯规划");
        LiveRun.clickItem(list, "大学生职业规划");
        Activity player = olderPlayerFrom(list);
        String question = "同学你好\n请问对本次直播质量满意吗？", answered = "你已经完成本次满意度调查，谢谢";
        assertTrue(AppRun.until(() -> LiveRun.find(player.getWindow().getDecorView(), "满意度调查") != null));
        LiveRun.click(player, "满意度调查");
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).containsAll(java.util.Arrays.asList(question, "满意", "不满意")));
        AppRun.show(player, "olderplayer-survey");
        LiveRun.click(player, "满意");
        String saved = "/app-web-service/appserver/online/saveLivecourseSatisfactionSurvey";
        assertTrue(AppRun.until(() -> "满意度调查提交成功，谢谢".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("1", StubServer.last(saved).get("quote"));
        assertEquals("501", StubServer.last(saved).get("liveId"));
        assertEquals("100001", StubServer.last(saved).get("userId"));
        assertTrue(AppRun.texts(player).toString(), !AppRun.texts(player).contains(question));

        // once the bars have hidden, a tap on the video shows them: 满意度调查 says it is answered, 确定 closes that
        assertTrue(AppRun.until(() -> !player.findViewById(R.id.layout_top).isShown()));
        View video = player.findViewById(R.id.videoView);
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        LiveRun.click(player, "满意度调查");
        List<String> texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains(answered) && !texts.contains(question));
        LiveRun.click(player, "确定");
        assertTrue(AppRun.texts(player).toString(), !AppRun.texts(player).contains(answered));
    }

    /** The portal's tab host (nothing starts it; it reads no extras): its first tab shows the recommended lives, its second all lives by category. */
    @Test
    @Config(qualifiers = "w360dp-h640dp", shadows = {com.ralnoto.wisdomtree.calendar.ShadowSdkSandboxActivityAuthority.class,
            com.ralnoto.wisdomtree.calendar.ShadowChildActivity.class})
    public void portalTabs() throws Exception {
        LiveRun.login();
        Activity group = Robolectric.buildActivity(com.ralnoto.wisdomtree.livecourse.activity.GroupActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("大学生职业规划") && AppRun.texts(group).contains("互动答疑课")));
        List<String> texts = AppRun.texts(group);
        assertTrue(texts.toString(), texts.contains("推荐直播") && texts.contains("大学生职业规划") && texts.contains("互动答疑课"));
        AppRun.show(group, "portal-tabs");
        View all = LiveRun.find(group.getWindow().getDecorView(), "所有直播");
        assertTrue(AppRun.onScreen(all));        // the tab bar stays on screen under the opened page
        LiveRun.click(group, "所有直播");
        assertTrue(AppRun.until(() -> AppRun.texts(group).contains("职业生涯规划")));
        texts = AppRun.texts(group);
        assertTrue(texts.toString(), texts.contains("全部") && texts.contains("职业生涯规划"));
    }

    /** The Letv replay, back from the background (its surface destroyed once the counting had stopped, then made again), counts on: the shown position moves. */
    @Test
    public void leShiReplayCountsAfterBackground() throws Exception {
        LiveRun.login();
        Activity leshi = Robolectric.buildActivity(PlayLeShiActivity.class, replayExtras("10")).setup().get();
        withSurface(leshi.getWindow().getDecorView());
        android.widget.TextView shown = leshi.findViewById(R.id.progress);
        assertTrue(AppRun.until(() -> !"0:00:00".equals(shown.getText().toString()) && shown.getText().length() > 0));
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) leshi.findViewById(R.id.sf)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(holder.getCallbacks()))
            c.surfaceDestroyed(holder);
        assertTrue(AppRun.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> java.util.Arrays.stream(trace)
                .anyMatch(f -> f.getClassName().startsWith(PlayLeShiActivity.class.getName() + "$")))));   // the counting thread has ended
        String before = shown.getText().toString();
        withSurface(leshi.getWindow().getDecorView());
        assertTrue(before, AppRun.until(() -> !before.equals(shown.getText().toString())));
    }
}
