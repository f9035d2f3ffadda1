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
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.setting.NewFriendMeSetInfoActivity;
import com.ralnoto.wisdomtree.setting.NewSetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** The jobs of part A (start, account, settings), each from the screen the app opens it from, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StubServer.start();
    }

    /** Logs in from the "Mine" tab of the main screen, as a user does: its login button, phone, password. */
    static MainGroupActivity logIn(String mobile, String password) throws Exception {
        MainGroupActivity main = mine();
        main.findViewById(R.id.login).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity login = open(toLogin);
        type(login, R.id.phoneNumber, mobile);
        type(login, R.id.userPassword, password);
        login.findViewById(R.id.next_btn).performClick();
        AppRun.pump(2000);
        assertEquals(mobile, last("/api/login").get("m"));
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        AppRun.pump(1100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static MainGroupActivity mine() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity main = (MainGroupActivity) AppRun.launch(3000);
        main.bottom.parent.getChildAt(4).performClick();
        AppRun.pump(1500);
        return main;
    }

    static Map<String, String> last(String path) {
        List<Map<String, String>> forms = server.posted(path);
        assertFalse(path + " was not called", forms.isEmpty());
        return forms.get(forms.size() - 1);
    }

    static List<String> texts(Activity a) {
        return AppRun.texts(a);
    }

    @Test
    public void start_deviceIdTicketVersionCheckAndSilentLogin() throws Exception {
        logIn("13800000001", "abc12345");
        String imei = AbleApplication.config.getIMEI("imei");
        assertTrue(imei, imei.startsWith("student-"));
        assertEquals(com.ralnoto.wisdomtree.utils.FileUtil.getMD5(imei), last("/api/ticket").get("appkey"));
        assertEquals("3", last("/appstudent/appserver/admin/findNewVersion").get("appType"));

        // The stored secret is gone: the next start logs in again with the stored account, unseen.
        AbleApplication.config.setUser("secret", "");
        int logins = server.posted("/api/login").size();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity front = AppRun.launch(3000);
        assertEquals(MainGroupActivity.class, front.getClass());
        assertEquals(logins + 1, server.posted("/api/login").size());
        assertEquals(com.ralnoto.wisdomtree.utils.FileUtil.getMD5("abc12345"), last("/api/login").get("p"));
        assertFalse(AbleApplication.config.getUser("secret").isEmpty());
    }

    @Test
    public void mainScreen_tabsBadgeRoutesAndDoubleBack() throws Exception {
        MainGroupActivity guest = (MainGroupActivity) AppRun.launch(3000);
        assertTrue(texts(guest).containsAll(java.util.Arrays.asList("学习", "直播", "发现", "广场", "我的")));
        assertNotNull(guest.getSupportFragmentManager().findFragmentByTag("MainFragment"));

        logIn("13800000001", "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity main = (MainGroupActivity) AppRun.launch(3000);
        assertEquals("100001", last("/appstudent/student/message/getStudyUnreadMessageCount").get("userId"));
        View badge = ((android.view.ViewGroup) main.bottom.getChildAt(1)).getChildAt(4).findViewById(R.id.bottom_point);
        assertEquals(View.VISIBLE, badge.getVisibility());

        Intent toMessage = new Intent(RuntimeEnvironment.getApplication(), MainGroupActivity.class).putExtra("fromType", "16")
                .putExtra("serviceUrl", "http://127.0.0.1/ad");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainGroupActivity routed = Robolectric.buildActivity(MainGroupActivity.class, toMessage).setup().get();
        Intent next = shadowOf(routed).getNextStartedActivity();
        assertEquals("com.ralnoto.wisdomtree.course.course.activity.OverseasActivity", next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", next.getStringExtra("serviceUrl"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void minePage_profileCountsAndMenuEntries() throws Exception {
        MainGroupActivity guest = mine();
        assertTrue(texts(guest).contains("登录"));
        guest.findViewById(R.id.register).performClick();
        ShadowActivity.IntentForResult reg = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
        assertEquals("mycourse", reg.intent.getStringExtra("flag"));

        MainGroupActivity main = logIn("13800000001", "abc12345");
        List<String> t = texts(main);
        assertFalse(t.toString(), t.contains("登录"));
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("林晓", "东山大学", "学号 2019001", "2门", "1门")));
        assertFalse("树下活动 is for school 134 only", t.contains("树下活动"));
        clickItem(main, "设置");
        assertEquals(NewSetActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        clickItem(main, "在线客服");
        assertEquals(OnlineServiceActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AppRun.pump(1100);
        tap(main.findViewById(R.id.user_layout));
        assertEquals(NewFriendMeSetInfoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A tap on the Mine page: it ignores taps within a second of the one before (real time). */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(1000);
        v.performClick();
    }

    static void clickItem(Activity a, String name) throws InterruptedException {
        android.view.ViewGroup items = a.findViewById(R.id.itemLayout);
        for (int i = 0; i < items.getChildCount(); i++)
            if (name.equals(((TextView) items.getChildAt(i).findViewById(R.id.itemTv)).getText().toString())) {
                tap(items.getChildAt(i));
                return;
            }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void register_bySmsCode_thenLoggedIn() throws Exception {
        MainGroupActivity main = mine();
        main.findViewById(R.id.register).performClick();
        Activity reg = open(shadowOf(main).getNextStartedActivityForResult().intent);
        type(reg, R.id.phoneNumber, "13800000001");
        reg.findViewById(R.id.getCode).performClick();
        AppRun.pump(1500);
        assertEquals("手机号已存在，请更换", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.phoneNumber, "13900000009");
        reg.findViewById(R.id.getCode).performClick();
        AppRun.pump(1500);
        assertEquals("13900000009", last("/appstudent/student/user/sendCode").get("mobile"));
        assertTrue(((TextView) reg.findViewById(R.id.getCode)).getText().toString().endsWith("秒获取"));

        type(reg, R.id.userPassword, "new12345");
        reg.findViewById(R.id.registerBtn).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.registerCode, "000000");
        reg.findViewById(R.id.registerBtn).performClick();
        AppRun.pump(1500);
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.registerCode, "246810");
        reg.findViewById(R.id.registerBtn).performClick();
        AppRun.pump(3000);
        assertEquals("139****0009", last("/appstudent/student/user/createUser").get("realname"));
        Intent done = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(RegisterSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertNotNull(AbleApplication.userId);
        assertEquals("139****0009", AbleApplication.config.getUser("realName"));
    }

    @Test
    public void forgottenPasswordResetBySms_thenChangedBack() throws Exception {
        MainGroupActivity guest = mine();
        guest.findViewById(R.id.login).performClick();
        Activity login = open(shadowOf(guest).getNextStartedActivityForResult().intent);
        login.findViewById(R.id.forget_password).performClick();
        Activity forget = open(shadowOf(login).getNextStartedActivity());
        type(forget, R.id.phoneNumber, "13700000000");
        forget.findViewById(R.id.getCode).performClick();
        AppRun.pump(1500);
        assertEquals("手机号不存在", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.phoneNumber, "13800000003");
        forget.findViewById(R.id.getCode).performClick();
        AppRun.pump(1500);
        type(forget, R.id.passwordCode, "246810");
        type(forget, R.id.newPassword, "reset2026");
        forget.findViewById(R.id.savePassword).performClick();
        AppRun.pump(2000);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        MainGroupActivity main = logIn("13800000003", "reset2026");
        assertEquals("100003", AbleApplication.userId);
        clickItem(main, "设置");
        Activity set = open(shadowOf(main).getNextStartedActivityForResult().intent);
        set.findViewById(R.id.changepsw).performClick();
        Activity change = open(shadowOf(set).getNextStartedActivity());
        type(change, R.id.oldPsd, "abc12345");
        type(change, R.id.newPsd, "abc12345");
        change.findViewById(R.id.savePsw).performClick();
        AppRun.pump(1500);
        assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
        type(change, R.id.oldPsd, "reset2026");
        change.findViewById(R.id.savePsw).performClick();
        AppRun.pump(2000);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("100003", last("/appstudent/student/user/updateUserPassword").get("userId"));
        logIn("13800000003", "abc12345");
        assertEquals("100003", AbleApplication.userId);
    }

    @Test
    public void authentication_thenAssignedCoursesConfirmed() throws Exception {
        MainGroupActivity main = logIn("13800000002", "abc12345");
        List<String> prompt0 = new java.util.ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prompt0);
        assertTrue("the login screen prompts an unauthenticated user: " + prompt0, prompt0.contains("去认证") && prompt0.contains("一会再说"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(texts(main).contains("去认证"));
        tap(main.findViewById(R.id.go_auth));
        Activity school = open(shadowOf(main).getNextStartedActivity());
        AppRun.pump(1500);
        assertTrue(texts(school).toString(), texts(school).contains("西湖学院"));
        clickRow(school, "西湖学院");
        AppRun.pump(1500);
        Activity auth = open(shadowOf(school).getNextStartedActivityForResult().intent);
        assertEquals(AuthenticateActivity.class, auth.getClass());

        auth.findViewById(R.id.next_step).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.input_name, "周小宁");
        type(auth, R.id.input_number_code, "2020101");
        ((EditText) auth.findViewById(R.id.input_date)).setText("2020");
        auth.findViewById(R.id.next_step).performClick();
        AppRun.pump(1500);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("您输入的学号或姓名有误,请核对后重新输入", ((TextView) prompt.findViewById(R.id.infoContent)).getText().toString());
        prompt.dismiss();

        type(auth, R.id.input_name, "周宁");
        auth.findViewById(R.id.next_step).performClick();
        AppRun.pump(3000);
        assertEquals("1", AbleApplication.config.getUser("isAuth"));
        assertEquals("西湖学院", AbleApplication.config.getUser("schoolIdName"));
        Intent courses = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(CourseListActivity.class.getName(), courses.getComponent().getClassName());

        Activity confirm = open(courses);
        assertTrue(texts(confirm).toString(), texts(confirm).contains("大学生心理健康"));
        confirm.findViewById(R.id.confirm_course).performClick();
        AppRun.pump(7000);
        assertTrue(last("/onlineSchool/app/addStuForShareRecruit").get("checkInJsonInfo").contains("\"recruitId\":\"8801\""));
        assertEquals("100002", last("/openapi/mobileCourseReg.do").get("userId"));
        assertTrue(confirm.isFinishing());
        assertEquals(403, shadowOf(confirm).getResultCode());
    }

    static void clickRow(Activity a, String text) {
        List<View> found = new java.util.ArrayList<>();
        findLists(a.getWindow().getDecorView(), found);
        for (View v : found) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getChildCount(); i++) {
                List<String> rowTexts = new java.util.ArrayList<>();
                collect(lv.getChildAt(i), rowTexts);
                if (rowTexts.contains(text)) {
                    int pos = lv.getFirstVisiblePosition() + i;
                    lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void findLists(View v, List<View> out) {
        if (v instanceof ListView)
            out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                findLists(((android.view.ViewGroup) v).getChildAt(i), out);
    }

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
        edit.findViewById(R.id.friend_me_setAlbum).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_btn1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int uploads = server.posted("/appstudent/appserver/upload/imgUpload").size();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(edit, R.id.friend_me_setNameText, "陈默默");
        edit.findViewById(R.id.rightText).performClick();
        AppRun.pump(3000);
        assertEquals(uploads + 1, server.posted("/appstudent/appserver/upload/imgUpload").size());
        Map<String, String> update = last("/appstudent/student/user/updateUser");
        assertEquals("陈默默", update.get("realName"));
        assertTrue(update.get("headPic"), update.get("headPic").contains("/upload/"));
        assertEquals(update.get("headPic"), AbleApplication.config.getUser("headPic"));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(201, shadowOf(edit).getResultCode());

        shadowOf(main).receiveResult(toEdit.intent, 201, null);
        assertTrue(texts(main).contains("陈默默"));
    }

    @Test
    public void settings_versionCheckAndLogOut() throws Exception {
        MainGroupActivity main = logIn("13800000001", "abc12345");
        clickItem(main, "设置");
        Activity set = open(shadowOf(main).getNextStartedActivityForResult().intent);
        set.findViewById(R.id.versionupdate).performClick();
        AppRun.pump(1500);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.feedback).performClick();
        Activity write = open(shadowOf(set).getNextStartedActivity());
        write.findViewById(R.id.rightText).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        type(write, R.id.et, "视频能不能倍速播放");
        write.findViewById(R.id.rightText).performClick();
        AppRun.pump(1500);
        assertEquals("吐槽成功，你的吐槽是对我们莫大的帮助！", ShadowToast.getTextOfLatestToast());
        assertEquals("视频能不能倍速播放", last("/appstudent/student/user/addUserAdvise").get("adviseContent"));
        assertTrue(write.isFinishing());

        set.findViewById(R.id.exitlayout).performClick();
        AppRun.pump(1500);
        assertEquals(null, AbleApplication.userId);
        assertEquals(MainGroupActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(texts(mine()).contains("登录"));
    }
}
