package com.ralnoto.wisdomtree.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.decoding.RGBLuminanceSource;
import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.login.AccountJobsTest;
import com.ralnoto.wisdomtree.livecourse.LiveRun;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.maincourse.CourseUi;
import com.ralnoto.wisdomtree.vlc.VlcVideoPlayView;
import com.ralnoto.wisdomtree.videocache.Surfaces;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** The QR scanner: codes seen by the camera stand-in or picked as a picture, routed by their prefix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    static final String STR = "http://user.portal.example/user/toAppDownLoadPage.do";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private MainGroupActivity main;

    /** The user logs in from 我的 and opens the square, which keeps the courses studied (2001 大学生心理健康, course 5001). */
    @Before
    public void loggedInWithACourse() throws Exception {
        main = AccountJobsTest.logIn("13800000001", "abc12345");
        main.bottom.setCheckedItem(3);
        AppRun.pump(3000);
        System.clearProperty("stubs.camera.image");
    }

    /** 我的 → 扫一扫: the scanner as the "Mine" tab opens it. */
    Intent scanFromMine() {
        main.bottom.setCheckedItem(4);
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("扫一扫")));
        CourseUi.click(main, "扫一扫", 0);
        return shadowOf(main).getNextStartedActivity();   // taken off the started list, so started() waits for the next
    }

    static File qr(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        File f = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * The scanner opened last. Its camera is the app's one camera (CameraManager), so, as the system does, the
     * scanner is paused when another scanner comes in front and when the test ends; else it goes on reading the
     * next code and closes the camera under the new one.
     */
    static org.robolectric.android.controller.ActivityController<MipcaActivityCapture> scanner;

    static Activity openScanner(Intent extras) {
        pauseScanner();
        scanner = Robolectric.buildActivity(MipcaActivityCapture.class, extras).setup();
        return scanner.get();
    }

    static void pauseScanner() {
        if (scanner != null)
            scanner.pause();
        scanner = null;
    }

    @After
    public void scannerPausedAtTheEnd() {
        pauseScanner();
    }

    /** Opens the scanner with the code before its camera and lets it decode. */
    static Activity cameraSees(String text, Intent extras) throws Exception {
        System.setProperty("stubs.camera.image", qr(text).getPath());
        Activity a = openScanner(extras);
        Surfaces.create(a);
        AppRun.pump(1500);
        return a;
    }

    /** The screen a starts once the code's route (a decoded frame, a reply) has started one. */
    public static Intent started(Activity a) {
        assertTrue(AppRun.until(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static List<Map<String, String>> posted(String path) throws Exception {
        return StubServer.start().posted(path);
    }

    @Test
    public void codesGoWhereTheirPrefixSays() throws Exception {
        // a live stream opens the live player (a course video: aPcVideoCodeGoesOnFromItsTime)
        Activity a = cameraSees(STR + "?rtmp=rtmp://live.example/app/room1", new Intent());
        Intent next = started(a);
        assertEquals("com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivity", next.getComponent().getClassName());
        assertEquals("rtmp://live.example/app/room1", next.getStringExtra("livePath"));

        // a link of the portal opens in the browser
        a = cameraSees("http://www.portal.example/news/1.html", new Intent());
        next = started(a);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://www.portal.example/news/1.html", next.getDataString());

        // any other text goes to the result screen
        a = cameraSees("心理健康周活动签到表", new Intent());
        next = started(a);
        assertEquals(ScanResultHandleActivity.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(ScanResultHandleActivity.class, next).setup().get();
        assertTrue(AppRun.texts(result).toString(), AppRun.texts(result).contains("心理健康周活动签到表"));
    }

    /** 我的 → 扫一扫 on a live's code: the Wi-Fi comes back before the player has its picture, and once it has, the live plays. */
    @Test
    public void aScannedLivePlaysWhenWifiReturnsBeforeItsPicture() throws Exception {
        Intent next = started(cameraSees(STR + "?rtmp=rtmp://live.example/app/room1", scanFromMine()));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("rtmp://live.example/app/room1"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Activity player = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));   // on Wi-Fi again
        AppRun.pump(1000);
        Surfaces.create(player);
        assertTrue(AppRun.until(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE));   // the stream is playing
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
    }

    /** 我的 → 扫一扫 with the PC's code of 2.1 at 00:02:10, no place kept on the phone: 2.1 opens, asks to go on from there, and plays from 130 s. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aPcVideoCodeGoesOnFromItsTime() throws Exception {
        CourseUi.videoLength(StubServer.start().url() + "/line1/9003.mp4", 360000);
        Intent next = started(cameraSees("video={\"u\":\"100001\",\"c\":\"5001\",\"v\":\"9003\",\"r\":\"2001\",\"p\":\"00:02:10\"}", scanFromMine()));
        assertEquals(CourseDirectoryVideoActivityNew.class.getName(), next.getComponent().getClassName());
        Activity study = Robolectric.buildActivity(CourseDirectoryVideoActivityNew.class, next).setup().get();
        assertTrue(AppRun.until(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否从\u00a000:02:10\u00a0继续播放？") != null));
        CourseUi.clickDialog("继续");
        assertTrue(AppRun.until(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null));
        CourseUi.clickDialog("确定");      // not on Wi-Fi: asked first
        assertTrue(AppRun.until(() -> AppRun.texts(study).contains("倾听与表达") && AppRun.texts(study).contains("线路一")));
        VlcVideoPlayView player = org.robolectric.util.ReflectionHelpers.getField(study, "videoPlayView");
        assertTrue(AppRun.until(() -> player.getCurrentTime() > 0));
        assertTrue(String.valueOf(player.getCurrentTime()), player.getCurrentTime() >= 130 && player.getCurrentTime() < 140);     // from 00:02:10, not 0
        AppRun.show(study, "scan-pc-video");
    }

    @Test
    public void aPicturePickedFromTheAlbumIsScanned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity a = Robolectric.buildActivity(MipcaActivityCapture.class, scanFromMine()).setup().get();
        AppRun.pump(500);
        // the preview fills the window, the album, flash and close buttons lie on it
        for (int id : new int[]{R.id.preview_view, R.id.album, R.id.flashlight, R.id.close})
            assertTrue(a.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        a.findViewById(R.id.album).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr(STR + "?rtmp=rtmp://live.example/app/room2"))));
        assertTrue(AppRun.until(() -> "rtmp://live.example/app/room2".equals(shadowOf(a).peekNextStartedActivity().getStringExtra("livePath"))));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("rtmp://live.example/app/room2", next.getStringExtra("livePath"));
    }

    @Test
    public void scanLoginClassroomAndSignInReachTheServer() throws Exception {
        // scan-login: the user confirms, the key and the account are sent
        Activity a = cameraSees(STR + "?key=K77", new Intent());
        assertTrue(AppRun.until(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认登录") != null));
        Dialog d = ShadowDialog.getLatestDialog();
        withText(d.getWindow().getDecorView(), "确认登录").performClick();
        assertTrue(AppRun.until(() -> "授权成功！".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> sent = posted("/openapi/addLetvTattedCode.do").get(posted("/openapi/addLetvTattedCode.do").size() - 1);
        assertEquals("K77", sent.get("key"));
        assertEquals("13800000001", sent.get("value"));
        assertEquals("授权成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // the PC's key is taken now: the same code again is refused
        cameraSees(STR + "?key=K77", new Intent());
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != d && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认登录") != null));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认登录").performClick();
        assertTrue(AppRun.until(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());

        // classroom: the room code is checked with the server
        cameraSees(STR + "?funCode=5&classRoomCode=R8801", new Intent());
        assertTrue(AppRun.until(() -> "登录信息发送成功".equals(ShadowToast.getTextOfLatestToast())));
        cameraSees(STR + "?funCode=5&classRoomCode=R0000", new Intent());
        assertTrue(AppRun.until(() -> "教室不存在".equals(ShadowToast.getTextOfLatestToast())));

        // a sign-in code of my course, scanned from the sign-in screen
        cameraSees(STR + "?signScan={\"r\":\"2001\",\"t\":\"55\",\"n\":\"见面课签到\",\"e\":0}",
                new Intent().putExtra("tag", "MeetSignActivity"));
        assertTrue(AppRun.until(() -> StubServer.last("/onlineSchool/userSignApp/saveOrUpdateSign") != null));
        sent = posted("/onlineSchool/userSignApp/saveOrUpdateSign").get(0);
        assertEquals("55", sent.get("taskId"));
        assertEquals("2001", sent.get("recruitId"));
        assertEquals("3", sent.get("signType"));
        // a task the PC site never set is refused
        cameraSees(STR + "?signScan={\"r\":\"2001\",\"t\":\"56\",\"n\":\"见面课签到\",\"e\":0}",
                new Intent().putExtra("tag", "MeetSignActivity"));
        assertTrue(AppRun.until(() -> "签到任务不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void liveCodeOpensTheBarrageScreenThatSendsAndDrawsTheCode() throws Exception {
        String code = STR + "?funCode=6&liveId=2001";
        Activity a = cameraSees(code, scanFromMine());
        Intent next = started(a);
        assertEquals(BarrageSiteActivity.class.getName(), next.getComponent().getClassName());
        Activity b = Robolectric.buildActivity(BarrageSiteActivity.class, next).setup().get();
        List<String> texts = AppRun.texts(b);
        assertTrue(texts.toString(), texts.contains("大学生心理健康直播课".substring(0, 10)));
        assertTrue(texts.contains("扫码发弹幕，和老师互动！"));

        // the drawn QR code reads back as the scanned code
        Bitmap drawn = ((BitmapDrawable) ((ImageView) b.findViewById(R.id.mImage_scan)).getDrawable()).getBitmap();
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(drawn)))).getText());

        // nothing typed, nothing focused: 显示 hides the code's panel, the right button brings it back, 全部 hides it
        View panel = b.findViewById(R.id.mRel_scan);
        b.findViewById(R.id.mTv_show).performClick();       // 显示
        assertEquals(View.GONE, panel.getVisibility());
        b.findViewById(R.id.mImage_rightBtn).performClick();
        assertTrue(AppRun.until(() -> panel.getVisibility() == View.VISIBLE));
        b.findViewById(R.id.mRel_all).performClick();       // 全部
        assertEquals(View.GONE, panel.getVisibility());

        // an empty barrage is refused on the spot, a typed one is sent and listed
        b.findViewById(R.id.mImage_send).performClick();
        assertEquals("发表内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.mEt_sendmessage)).setText("老师讲得真好");
        b.findViewById(R.id.mImage_send).performClick();
        assertTrue(AppRun.until(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = posted("/appstudent/appserver/livecourse/sendLiveMsg").get(0);
        assertEquals("2001", sent.get("liveId"));
        assertEquals("老师讲得真好", sent.get("msgBody"));
        assertEquals("100001", sent.get("userId"));
        assertTrue(AppRun.until(() -> AppRun.texts(b).contains("老师讲得真好")));

        // a second barrage joins the list below the first
        ((EditText) b.findViewById(R.id.mEt_sendmessage)).setText("请再讲一遍例题");
        b.findViewById(R.id.mImage_send).performClick();
        EditText box = b.findViewById(R.id.mEt_sendmessage);
        assertTrue(AppRun.until(() -> box.length() == 0 && AppRun.texts(b).contains("请再讲一遍例题")));   // listed, the box emptied
        AppRun.show(b, "scan-barrage");
        texts = AppRun.texts(b);
        assertTrue(texts.toString(), texts.indexOf("老师讲得真好") >= 0 && texts.indexOf("老师讲得真好") < texts.indexOf("请再讲一遍例题"));
    }

    @Test
    public void badCodesAskToScanAgain() throws Exception {
        // a live the server does not know
        Activity a = cameraSees(STR + "?funCode=6&liveId=9999", new Intent());
        // "请重新扫描", then the server's own message in the same toast
        assertTrue(AppRun.until(() -> "直播不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());
        // a course video of a course I do not study
        a = cameraSees("video={\"u\":\"100001\",\"c\":\"602\",\"v\":\"402\",\"r\":\"7999\",\"p\":\"0\"}", new Intent());
        assertTrue(AppRun.until(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "课程信息有误，请选择正在学习的课程播放") != null));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "课程信息有误，请选择正在学习的课程播放"));
    }

    @Test
    public void meetingSignInCodeSignsMeInForMyCourseOnly() throws Exception {
        long now = System.currentTimeMillis();
        // from "my functions": the scanner is opened for any meeting class
        Intent fromMenu = new Intent().putExtra("tag", "MainFragment").putExtra("sign_in_type", "1");
        Activity a = afterCourseList(STR + "?funCode=7&rId=2001&lId=3001&cT=" + (now - 60000) + "&iT=" + (now + 600000), fromMenu);
        Intent next = started(a);
        assertEquals("com.ralnoto.wisdomtree.signin.ZxSignSuccessActivity", next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tag"));
        assertEquals("2001", next.getStringExtra("recruitId"));
        assertEquals("大学生心理健康", next.getStringExtra("courseName"));
        Map<String, String> sent = StubServer.last("/appstudent/student/live/userMeetCourseSignByQRCode");
        assertEquals("100001", sent.get("userId"));
        assertEquals("3001", sent.get("liveCourseId"));

        // a code whose time is up
        a = afterCourseList(STR + "?funCode=7&rId=2001&lId=3001&cT=" + (now - 900000) + "&iT=" + (now - 300000), fromMenu);
        assertTrue(AppRun.until(() -> "二维码已过期".equals(signToast())));
        assertEquals("二维码已过期", signToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // a course I do not study: nothing is sent
        int before = posted("/appstudent/student/live/userMeetCourseSignByQRCode").size();
        a = afterCourseList(STR + "?funCode=7&rId=7999&lId=3001&cT=" + now + "&iT=" + (now + 600000), fromMenu);
        assertTrue(AppRun.until(() -> "未选当前课程".equals(signToast())));
        assertEquals("未选当前课程", signToast());
        assertEquals(before, posted("/appstudent/student/live/userMeetCourseSignByQRCode").size());
    }

    /** 我的 → 扫一扫 with live 501's sign-in code (职业生涯规划, recruit 8001): the live, opened from her meeting classes, shows her signed. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aMeetingClassCodeSignsTheLiveHerMeetingClassesOpen() throws Exception {
        long now = System.currentTimeMillis();
        Activity a = afterCourseList(STR + "?funCode=7&apptype=1&rId=8001&lId=501&cT=" + (now - 60000) + "&iT=" + (now + 600000), scanFromMine());
        assertEquals("1", started(a).getStringExtra("tag"));      // the sign-in result screen, signed
        Activity classes = com.ralnoto.wisdomtree.livecourse.MeetingClassTest.meetingClasses(main);
        assertTrue(AppRun.until(() -> AppRun.texts(classes).contains("大学生职业规划")));
        LiveRun.clickItem(classes, "大学生职业规划");
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("观看本次直播,进度达到80%就可获得见面课得分")));
        AppRun.pump(6000);
        LiveRun.clickDialog("我知道了");
        Intent next = started(classes);
        org.robolectric.android.controller.ActivityController<? extends Activity> live = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        try {
            // the sign panel's mark, where the share she has watched (78 %) shows while she is not signed
            AppRun.until(() -> live.get().findViewById(R.id.v_signed).getVisibility() == View.VISIBLE && AppRun.texts(live.get()).contains("签到说明"));
            AppRun.show(live.get(), "scan-meeting-signed");
            assertEquals(View.VISIBLE, live.get().findViewById(R.id.v_signed).getVisibility());
            assertTrue(AppRun.texts(live.get()).toString(), AppRun.texts(live.get()).contains("已签到") && !AppRun.texts(live.get()).contains("78%"));
        } finally {
            live.pause().stop().destroy();      // ends its watch threads
        }
    }

    /** The text of the sign-in screens' own toast. */
    static String signToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** Opens the scanner, lets its course list arrive, then shows the camera the code. */
    static Activity afterCourseList(String text, Intent extras) throws Exception {
        System.setProperty("stubs.camera.image", qr(text).getPath());
        Activity a = openScanner(extras);
        AppRun.pump(1000);
        assertTrue(AppRun.until(() -> org.robolectric.util.ReflectionHelpers.getField(a, "courseResponse") != null));   // the list has arrived
        Surfaces.create(a);
        AppRun.pump(1500);
        return a;
    }

    /** A live the server does not know asks to scan again: the camera goes on and reads the next code held before it. */
    @Test
    public void afterAnUnknownLiveTheNextCodeIsRead() throws Exception {
        Activity a = cameraSees(STR + "?funCode=6&liveId=9999", new Intent());
        assertTrue(AppRun.until(() -> "直播不存在".equals(ShadowToast.getTextOfLatestToast())));
        System.setProperty("stubs.camera.image", qr(STR + "?rtmp=rtmp://live.example/app/room3").getPath());
        assertEquals("rtmp://live.example/app/room3", started(a).getStringExtra("livePath"));
    }
}
