package com.ralnoto.wisdomtree.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.newforum.PartF;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** Meeting sign-in by location, photo and QR code, and the older sign-in with its history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The meeting list as the sign-in push opens it, for a user studying two courses. */
    private static Activity meetings(String taskId) {
        PartF.login("3001");
        com.ralnoto.wisdomtree.login.MyCourseUtils.saveMyCourseJson(RuntimeEnvironment.getApplication(),
                "{\"rt\":{\"studyList\":[{\"courseName\":\"大学生心理健康\",\"recruitId\":\"2001\",\"courseId\":\"1001\",\"classId\":\"4001\",\"actualProgress\":\"30%\",\"planProgress\":\"40%\"},"
                        + "{\"courseName\":\"中国近代史纲要\",\"recruitId\":\"2002\",\"courseId\":\"1002\",\"classId\":\"4002\",\"actualProgress\":\"10%\",\"planProgress\":\"20%\"}]}}");
        Activity meets = Robolectric.buildActivity(MeetSignActivity.class, new Intent().putExtra("taskId", taskId)).setup().get();
        AppRun.pump(1500);
        return meets;
    }

    /** Taps a meeting's row and returns the screen it asks for. */
    private static IntentForResult tap(Activity meets, String name) {
        View row = PartF.find(meets, name);
        ExpandableListView list = (ExpandableListView) meets.findViewById(R.id.listView);
        while (row.getParent() != list)
            row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        return shadowOf(meets).getNextStartedActivityForResult();
    }

    private static Map<String, String> lastSign() throws Exception {
        List<Map<String, String>> sent = StubServer.start().posted("/onlineSchool/userSignApp/saveOrUpdateSign");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void locationSignInSendsThePositionAndMarksTheMeeting() throws Exception {
        System.setProperty("stubs.location", "31.2304,121.4737");
        System.setProperty("stubs.location.address", "上海市黄浦区人民大道200号");
        try {
            Activity meets = meetings("303");
            AppRun.show(meets, "meetings-two-courses");
            assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).containsAll(java.util.Arrays.asList("第一次见面课（定位）", "未签到")));
            IntentForResult toMap = tap(meets, "第一次见面课（定位）");
            assertEquals(MeetMapActivity.class.getName(), toMap.intent.getComponent().getClassName());
            assertEquals(3, toMap.requestCode);
            Activity map = Robolectric.buildActivity(MeetMapActivity.class, toMap.intent).setup().get();
            assertTrue(AppRun.texts(map).contains("地图签到"));
            // it waits three seconds for the fix to settle, then signs with it
            for (int i = 0; i < 80 && !map.isFinishing(); i++)
                AppRun.pump(500);
            assertEquals("签到成功", PartF.toast());
            Map<String, String> sent = lastSign();
            assertEquals("303", sent.get("taskId"));
            assertEquals("1", sent.get("signType"));
            assertEquals("121.4737", sent.get("gpsJd"));
            assertEquals("31.2304", sent.get("gpsWd"));
            assertEquals("上海市黄浦区人民大道200号", sent.get("sceneAddress"));
            shadowOf(meets).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            AppRun.pump(300);
            assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).contains("已签到"));
        } finally {
            System.clearProperty("stubs.location");
            System.clearProperty("stubs.location.address");
        }
    }

    @Test
    public void locationSignInWithoutAFixIsRefusedAndShowsTheFailurePage() throws Exception {
        Activity meets = meetings("303");
        IntentForResult toMap = tap(meets, "第一次见面课（定位）");
        Activity map = Robolectric.buildActivity(MeetMapActivity.class, toMap.intent).setup().get();
        AppRun.pump(1500);
        assertEquals("不在签到范围内", PartF.toast());
        assertEquals("0", lastSign().get("gpsJd"));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(map).getResultCode());
        assertTrue(map.isFinishing());
        Activity failed = AppRun.follow(map, 300);
        assertEquals(SignFailedActivity.class, failed.getClass());
        AppRun.show(failed, "sign-failed");
        assertTrue(AppRun.texts(failed).containsAll(java.util.Arrays.asList("签到失败", "签到未成功，请回到签到列表重试")));
        failed.findViewById(R.id.signList).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void photoSignInUploadsThePictureAndQrSignInOpensTheScanner() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity meets = meetings("304");
        IntentForResult camera = tap(meets, "第二次见面课（拍照）");
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // the camera writes its picture where it was asked to
        java.io.File pic = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra("output")).getPath());
        pic.getParentFile().mkdirs();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff669933);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(meets).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult toPicture = shadowOf(meets).getNextStartedActivityForResult();
        assertEquals(MeetPictureActivity.class.getName(), toPicture.intent.getComponent().getClassName());
        Activity picture = Robolectric.buildActivity(MeetPictureActivity.class, toPicture.intent).setup().get();
        assertTrue(AppRun.texts(picture).contains("现场图片签到"));
        picture.findViewById(R.id.meetBtn).performClick();
        for (int i = 0; i < 20 && !picture.isFinishing(); i++)
            AppRun.pump(500);
        assertEquals("签到成功", PartF.toast());
        Map<String, String> sent = lastSign();
        assertEquals("304", sent.get("taskId"));
        assertEquals("2", sent.get("signType"));
        assertTrue(sent.get("scenePhotos"), sent.get("scenePhotos").contains("/upload/"));
        shadowOf(meets).receiveResult(toPicture.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
        AppRun.pump(300);
        assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).contains("已签到"));

        // a QR meeting opens the scanner with the meeting
        Activity again = meetings("305");
        IntentForResult scan = tap(again, "第三次见面课（扫码）");
        assertEquals(com.ralnoto.wisdomtree.scan.MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("MeetSignActivity", scan.intent.getStringExtra("tag"));
        assertEquals("305", ((MeetSignActivity.Meet) scan.intent.getSerializableExtra("meet")).taskId);
    }
}
