/*
 * Drives the sign-in screens under Robolectric against a stub server started once for the class,
 * checking both what each screen shows and the form fields it posts to the sign endpoint. Screens
 * are built one at a time with buildActivity. Where one screen starts another for a result, the
 * test takes the started intent, builds the target from it, and hands the target's result code and
 * intent back with receiveResult, because separately built activities are not linked. Helpers find
 * and tap a meeting row, read a row's texts, open the history query and set its date range.
 * lastSign reads the newest recorded sign post.
 */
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
import com.ralnoto.wisdomtree.newforum.CommunityTest;
import com.ralnoto.wisdomtree.newforum.ForumRun;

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

    /**
     * Runs once before the tests of this class, so every test posts to and reads from the same
     * stub server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The meeting list as the sign-in push opens it, for a user studying two courses. */
    private static Activity meetings(String taskId) throws Exception {
        ForumRun.login("13800000001");
        CommunityTest.square();   // the square keeps the courses studied
        // The taskId goes in as a string extra, as the sign-in push carries it.
        Activity meets = Robolectric.buildActivity(MeetSignActivity.class, new Intent().putExtra("taskId", taskId)).setup().get();
        // The assertion fails here if the expandable list never gets a row, rather than later
        // inside a tap.
        assertTrue(AppRun.until(() -> ((ExpandableListView) meets.findViewById(R.id.listView)).getCount() > 0));
        return meets;
    }

    /** Taps a meeting's row and returns the screen it asks for. */
    private static IntentForResult tap(Activity meets, String name) {
        // ForumRun.find gives the view holding the name, which may sit deep inside the row.
        // Climbing parents until the parent is the list itself yields the row view that
        // getPositionForView accepts.
        View row = ForumRun.find(meets, name);
        ExpandableListView list = (ExpandableListView) meets.findViewById(R.id.listView);
        while (row.getParent() != list)
            row = (View) row.getParent();
        // The id argument is passed as 0; the position from getPositionForView tells the list's
        // click handling which row was tapped.
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(meets).getNextStartedActivity();    // the same start, off the plain list too (a later follow would open it again)
        // Returns null when the tap started nothing for a result, and callers reading its intent
        // then fail.
        return shadowOf(meets).getNextStartedActivityForResult();
    }

    /** The texts of a meeting's row. */
    private static List<String> rowTexts(Activity meets, String name) {
        View row = ForumRun.find(meets, name);
        ExpandableListView list = (ExpandableListView) meets.findViewById(R.id.listView);
        while (row.getParent() != list)
            row = (View) row.getParent();
        List<String> out = new java.util.ArrayList<>();
        // Finds the row the same way tap does but only reads it, so nothing is started or taken
        // from the shadow's queue; texts come out in depth-first layout order.
        collect(row, out);
        return out;
    }

    /**
     * A view that is INVISIBLE or GONE is cut off together with all its children. Any TextView
     * subclass with non-empty text adds it, buttons and edit fields included.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** The sign-in history's search button, on screen, opens the query. */
    private static IntentForResult search(Activity history) {
        // Waits until the button counts as on screen, then clicks it and returns the start it made
        // for a result, or null if it made none.
        View search = history.findViewById(R.id.rightBtn1);
        assertTrue(AppRun.until(() -> AppRun.onScreen(search)));
        search.performClick();
        return shadowOf(history).getNextStartedActivityForResult();
    }

    /** Turns the query's date wheels to 2026-12-from … 2026-12-to, and its 确定, on screen, returns them. */
    private static Intent range(Activity query, int from, int to) {
        // The time field opens a popup window, not a dialog, so its content is reached through the
        // application shadow's latest popup.
        query.findViewById(R.id.checkTimeView).performClick();
        View dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // pick1 holds the start date and pick2 the end, and day pairs with them by index, so
        // range(q, 5, 12) sets the day wheels to items 4 and 11.
        int[] pick = {R.id.pick1, R.id.pick2}, day = {from, to};
        for (int i = 0; i < 2; i++) {
            // Each wheel is set by zero-based item index: the year at index 36 (the year minus
            // 1990), month item 11 for the twelfth month, and day minus 1.
            View p = dates.findViewById(pick[i]);
            ((com.ralnoto.wisdomtree.timepick.WheelView) p.findViewById(R.id.year)).setCurrentItem(2026 - 1990);
            ((com.ralnoto.wisdomtree.timepick.WheelView) p.findViewById(R.id.month)).setCurrentItem(11);
            ((com.ralnoto.wisdomtree.timepick.WheelView) p.findViewById(R.id.day)).setCurrentItem(day[i] - 1);
        }
        // The popup's own confirm copies the chosen range into the query screen. The title bar's
        // right button then sets the result read below.
        dates.findViewById(R.id.sure).performClick();
        View sure = query.findViewById(R.id.rightBtn1);
        assertTrue(AppRun.until(() -> AppRun.onScreen(sure)));
        sure.performClick();
        // The result intent is whatever the query set; it is null if nothing was set.
        return shadowOf(query).getResultIntent();
    }

    private static Map<String, String> lastSign() throws Exception {
        // posted gives every sign post the server recorded, in order, so the last entry is the
        // newest; with no posts at all, get(-1) throws.
        List<Map<String, String>> sent = StubServer.start().posted("/onlineSchool/userSignApp/saveOrUpdateSign");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void locationSignInSendsThePositionAndMarksTheMeeting() throws Exception {
        // The location property holds latitude then longitude; the assertions below expect the
        // second value as gpsJd and the first as gpsWd. Both properties are cleared in finally so
        // later tests in the same JVM get no fix.
        System.setProperty("stubs.location", "31.2304,121.4737");
        System.setProperty("stubs.location.address", "上海市黄浦区人民大道200号");
        try {
            Activity meets = meetings("303");
            AppRun.show(meets, "meetings-two-courses");
            assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).containsAll(java.util.Arrays.asList("第一次见面课（定位）", "未签到")));
            IntentForResult toMap = tap(meets, "第一次见面课（定位）");
            assertEquals(MeetMapActivity.class.getName(), toMap.intent.getComponent().getClassName());
            // The map is started for a result with request code 3, and the list's result handling
            // receives it back under that code.
            assertEquals(3, toMap.requestCode);
            Activity map = Robolectric.buildActivity(MeetMapActivity.class, toMap.intent).setup().get();
            assertTrue(AppRun.texts(map).contains("地图签到"));
            // it waits three seconds for the fix to settle, then signs with it
            assertTrue(AppRun.until(() -> map.isFinishing()));
            assertEquals("签到成功", ForumRun.toast());
            Map<String, String> sent = lastSign();
            assertEquals("303", sent.get("taskId"));
            assertEquals("1", sent.get("signType"));
            assertEquals("121.4737", sent.get("gpsJd"));
            assertEquals("31.2304", sent.get("gpsWd"));
            assertEquals("上海市黄浦区人民大道200号", sent.get("sceneAddress"));
            // The map's result reaches the list only through this call. The row then turns from
            // 未签到 to 已签到 once the list reacts, which the wait below allows for.
            shadowOf(meets).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            assertTrue(AppRun.until(() -> rowTexts(meets, "第一次见面课（定位）").contains("已签到")));
            assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).contains("已签到"));
            // the list read again shows the meeting signed
            assertTrue(rowTexts(meetings("303"), "第一次见面课（定位）").contains("已签到"));
        } finally {
            System.clearProperty("stubs.location");
            System.clearProperty("stubs.location.address");
        }
    }

    @Test
    public void locationSignInWithoutAFixIsRefusedAndShowsTheFailurePage() throws Exception {
        // No location properties are set here, so the map screen gets no fix. It still posts, with
        // gpsJd 0, and the refusal toast follows.
        Activity meets = meetings("306");
        IntentForResult toMap = tap(meets, "第四次见面课（定位）");
        Activity map = Robolectric.buildActivity(MeetMapActivity.class, toMap.intent).setup().get();
        assertTrue(AppRun.until(() -> map.isFinishing()));
        assertEquals("不在签到范围内", ForumRun.toast());
        assertEquals("0", lastSign().get("gpsJd"));
        // RESULT_FIRST_USER (1) marks the failure, distinct from RESULT_OK (-1) and
        // RESULT_CANCELED (0).
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(map).getResultCode());
        assertTrue(map.isFinishing());
        // The failure page is the next screen started by the map screen itself, not by the list.
        Activity failed = AppRun.follow(map, 300);
        assertEquals(SignFailedActivity.class, failed.getClass());
        AppRun.show(failed, "sign-failed");
        assertTrue(AppRun.texts(failed).containsAll(java.util.Arrays.asList("签到失败", "签到未成功，请回到签到列表重试")));
        // The signList button finishes the failure page, leaving the meeting list beneath it.
        failed.findViewById(R.id.signList).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void photoSignInUploadsThePictureAndQrSignInOpensTheScanner() throws Exception {
        // Reports external storage as mounted, so code that checks the storage state goes on to
        // write the photo file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity meets = meetings("304");
        IntentForResult camera = tap(meets, "第二次见面课（拍照）");
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // the camera writes its picture where it was asked to
        java.io.File pic = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra("output")).getPath());
        // The output Uri's directory may not exist in the test file system, so it is made before
        // the PNG is written.
        pic.getParentFile().mkdirs();
        // Any small bitmap serves; 80 by 60 keeps the file and the upload small while still
        // decoding as a real image.
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff669933);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so the app must read the picture from the path
        // it put in the output extra.
        shadowOf(meets).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Handling the camera result starts the picture screen for a result, taken from the
        // shadow's queue here.
        IntentForResult toPicture = shadowOf(meets).getNextStartedActivityForResult();
        assertEquals(MeetPictureActivity.class.getName(), toPicture.intent.getComponent().getClassName());
        Activity picture = Robolectric.buildActivity(MeetPictureActivity.class, toPicture.intent).setup().get();
        assertTrue(AppRun.texts(picture).contains("现场图片签到"));
        picture.findViewById(R.id.meetBtn).performClick();
        assertTrue(AppRun.until(() -> picture.isFinishing()));
        assertEquals("签到成功", ForumRun.toast());
        Map<String, String> sent = lastSign();
        assertEquals("304", sent.get("taskId"));
        assertEquals("2", sent.get("signType"));
        // scenePhotos holds the address the upload returned, which contains /upload/; the
        // assertion message prints it if not.
        assertTrue(sent.get("scenePhotos"), sent.get("scenePhotos").contains("/upload/"));
        shadowOf(meets).receiveResult(toPicture.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
        assertTrue(AppRun.until(() -> rowTexts(meets, "第二次见面课（拍照）").contains("已签到")));
        assertTrue(AppRun.texts(meets).toString(), AppRun.texts(meets).contains("已签到"));

        // a QR meeting opens the scanner with the meeting
        Activity again = meetings("305");
        // The scanner is expected to receive the meeting as a Serializable Meet together with a
        // tag naming the list screen.
        IntentForResult scan = tap(again, "第三次见面课（扫码）");
        assertEquals(com.ralnoto.wisdomtree.scan.MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("MeetSignActivity", scan.intent.getStringExtra("tag"));
        assertEquals("305", ((MeetSignActivity.Meet) scan.intent.getSerializableExtra("meet")).taskId);
    }

    @Test
    public void olderSignInLocatesPhotographsAndSignsAPickedTask() throws Exception {
        // This test logs in on its own because it does not go through meetings.
        ForumRun.login("13800000001");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The location must be present while SignActivity is created and pumped for a second. It
        // is cleared right after, so the photo and task steps run without it.
        System.setProperty("stubs.location", "31.2304,121.4737");
        System.setProperty("stubs.location.address", "上海市黄浦区人民大道200号");
        Activity sign;
        try {
            // nothing in the app opens it; it takes no extras
            sign = Robolectric.buildActivity(SignActivity.class, new Intent()).setup().get();
            AppRun.pump(1000);
        } finally {
            System.clearProperty("stubs.location");
            System.clearProperty("stubs.location.address");
        }
        AppRun.show(sign, "old-sign-in");
        assertTrue(AppRun.texts(sign).toString(), AppRun.texts(sign).contains("签到步骤一：定位所在地"));
        // located: the next step opens at once (the stand-in's fix comes before the countdown's first tick,
        // which then writes over the address line)
        sign.findViewById(R.id.btn).performClick();
        // The step-two heading and the camera button text confirm that one click moved the screen
        // on.
        assertTrue(AppRun.texts(sign).containsAll(java.util.Arrays.asList("签到步骤二：拍摄地点照片", "拍照")));
        sign.findViewById(R.id.btn).performClick();
        // The second click on the same button asks for a picture, with ACTION_IMAGE_CAPTURE and an
        // EXTRA_OUTPUT Uri.
        IntentForResult camera = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No mkdirs here: the PNG is written straight to the given path, so its directory has to
        // exist already.
        java.io.File pic = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(sign).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult toMake = null;
        // The task screen is started only after the photo is handled, not at once, so the queue's
        // head is peeked until it is SignMakeActivity.
        assertTrue(AppRun.until(() -> SignMakeActivity.class.getName().equals(shadowOf(sign).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
        toMake = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(SignMakeActivity.class.getName(), toMake.intent.getComponent().getClassName());

        // step three: the place and the picture are kept; pick the task
        Activity make = Robolectric.buildActivity(SignMakeActivity.class, toMake.intent).setup().get();
        // The intent carries the place and the picture, so step three shows the address line
        // without locating again.
        assertTrue(AppRun.texts(make).toString(), AppRun.texts(make).containsAll(java.util.Arrays.asList(
                "签到步骤三：选择签到任务", "当前签到地点：上海市黄浦区人民大道200号")));
        // Confirming before a task is picked is met with a toast asking for one.
        make.findViewById(R.id.rightBtn1).performClick();
        assertEquals("请选择一个签到任务！", ForumRun.toast());
        make.findViewById(R.id.taskView).performClick();
        // The task dialog fills once its request returns. Item 1 carries the (已签到) suffix as an
        // already signed task, while item 0, without it, is still open.
        assertTrue(AppRun.until(() -> "大学生心理健康-第四周课堂签到(已签到)".equals(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1))));
        android.app.AlertDialog tasks = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListView items = tasks.getListView();
        assertEquals("大学生心理健康-第四周课堂签到(已签到)", items.getAdapter().getItem(1));
        // Item 0 is picked, and the task field then shows its name without the suffix; the post
        // checked below sends it as task 311.
        shadowOf(tasks).clickOnItem(0);
        assertTrue(AppRun.texts(make).contains("大学生心理健康-第五周课堂签到"));
        make.findViewById(R.id.rightBtn1).performClick();
        // The success toast comes only after the upload and the sign post, hence the wait.
        assertTrue(AppRun.until(() -> "签到成功！".equals(ForumRun.toast())));
        assertEquals("签到成功！", ForumRun.toast());
        Map<String, String> sent = lastSign();
        assertEquals("311", sent.get("taskId"));
        assertEquals("121.4737", sent.get("gpsJd"));
        assertEquals("31.2304", sent.get("gpsWd"));
        assertEquals("上海市黄浦区人民大道200号", sent.get("sceneAddress"));
        assertTrue(sent.get("scenePhotos"), sent.get("scenePhotos").contains("/upload/"));
        // RESULT_OK from the task screen is handed back to the first screen, which then finishes,
        // closing the three-step flow.
        assertEquals(Activity.RESULT_OK, shadowOf(make).getResultCode());
        shadowOf(sign).receiveResult(toMake.intent, Activity.RESULT_OK, null);
        assertTrue(sign.isFinishing());
        // the tasks read again: this one is signed
        Activity makeAgain = Robolectric.buildActivity(SignMakeActivity.class, toMake.intent).setup().get();
        // Opening the dialog on a new task screen built from the same intent reads the tasks
        // again, so item 0 now carries the signed suffix.
        makeAgain.findViewById(R.id.taskView).performClick();
        assertTrue(AppRun.until(() -> "大学生心理健康-第五周课堂签到(已签到)".equals(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0))));
        assertEquals("大学生心理健康-第五周课堂签到(已签到)",
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void historyListsSignsTheQueryReturnsItsChoicesAndOneShowsOnTheMap() throws Exception {
        ForumRun.login("13800000001");
        // the history button of the sign-in screen
        Activity sign = Robolectric.buildActivity(SignActivity.class, new Intent()).setup().get();
        // The sign-in screen's right title button leads to the history. No location is set, since
        // only this button is used.
        sign.findViewById(R.id.rightBtn1).performClick();
        Activity history = AppRun.follow(sign, 1500);
        assertEquals(SignHisActivity.class, history.getClass());
        assertTrue(AppRun.until(() -> ForumRun.scroll(history, (android.widget.ListView) history.findViewById(R.id.lv)).containsAll(java.util.Arrays.asList(
                "大学生心理健康", "2026-12-09", "上海市黄浦区西藏中路100号", "无关联课程", "无签到位置"))));
        AppRun.show(history, "sign-history");
        List<String> texts = ForumRun.scroll(history, (android.widget.ListView) history.findViewById(R.id.lv));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("签到记录", "大学生心理健康", "2026-12-09",
                "上海市黄浦区西藏中路100号", "无关联课程", "无签到位置")));

        // the query: one of the courses the user studies, and a date range
        com.ralnoto.wisdomtree.entity.MyCourse studied = new com.ralnoto.wisdomtree.entity.MyCourse(),
                taught = new com.ralnoto.wisdomtree.entity.MyCourse();
        studied.courseName = "大学生心理健康";
        studied.courseId = "5001";
        studied.roleFlag = 1;
        studied.courseState = 2;
        taught.courseName = "教育心理学";
        taught.courseId = "1003";
        taught.roleFlag = 2;
        taught.courseState = 2;
        // ciList is the application-wide course list the query offers, given one course with
        // roleFlag 1 and one with roleFlag 2.
        com.ralnoto.wisdomtree.base.AbleApplication.ciList = new java.util.ArrayList<>(java.util.Arrays.asList(studied, taught));
        IntentForResult toQuery = search(history);
        Activity query = Robolectric.buildActivity(SignHisSelectActivity.class, toQuery.intent).setup().get();
        assertTrue(AppRun.texts(query).contains("签到查询"));
        query.findViewById(R.id.checkCourseView).performClick();
        android.app.AlertDialog courses = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Of the two courses set up, only the roleFlag 1 one is offered; its id 5001 comes back in
        // the result below.
        assertEquals(1, courses.getListView().getAdapter().getCount());
        shadowOf(courses).clickOnItem(0);
        // Days 5 and 12 become a begin at 00:00:00 and an end at 23:59:59, so both end days are
        // covered whole.
        Intent chosen = range(query, 5, 12);
        AppRun.show(query, "sign-history-query");
        assertEquals("2026-12-05\t至\t2026-12-12", ((android.widget.TextView) query.findViewById(R.id.checkTime)).getText().toString());
        // Result code 1 is the code handed back to the history with receiveResult below.
        assertEquals(1, shadowOf(query).getResultCode());
        assertEquals("5001", chosen.getStringExtra("courseId"));
        assertEquals("2026-12-05 00:00:00", chosen.getStringExtra("beginTime"));
        assertEquals("2026-12-12 23:59:59", chosen.getStringExtra("endTime"));
        // the history lists again what the query holds: 林晓's one sign of that course in that range, then none in one without
        android.widget.ListView lv = (android.widget.ListView) history.findViewById(R.id.lv);
        // The history searches again only on receiving this result, so it is delivered by hand
        // with code 1 and the query's intent.
        shadowOf(history).receiveResult(toQuery.intent, 1, chosen);
        // The record dated inside days 5 to 12 must stay, while the one outside drops out.
        assertTrue(AppRun.until(() -> ForumRun.scroll(history, lv).contains("2026-12-09") && !ForumRun.scroll(history, lv).contains("2026-12-02")));
        AppRun.show(history, "sign-history-queried");
        IntentForResult again = search(history);
        Activity none = Robolectric.buildActivity(SignHisSelectActivity.class, again.intent).setup().get();
        // The second range, days 3 to 8, covers neither record. The wait until pd no longer shows
        // comes before the list is read.
        shadowOf(history).receiveResult(again.intent, 1, range(none, 3, 8));
        assertTrue(AppRun.until(() -> !((SignHisActivity) history).pd.isShowing()));
        assertTrue(ForumRun.scroll(history, lv).toString(), java.util.Collections.disjoint(ForumRun.scroll(history, lv), java.util.Arrays.asList("2026-12-09", "2026-12-02")));

        // a sign's place on the map, as a host gives it
        Activity detail = Robolectric.buildActivity(SignHisDetailActivity.class, new Intent()
                .putExtra("addr", "上海市黄浦区西藏中路100号").putExtra("gpsWd", 31.2290).putExtra("gpsJd", 121.4720)).setup().get();
        // The detail screen is built from extras alone, with the coordinates as doubles under
        // gpsWd and gpsJd, and it shows the address given.
        assertTrue(AppRun.texts(detail).containsAll(java.util.Arrays.asList("签到详情", "上海市黄浦区西藏中路100号")));

        // the QR sign-in's older success page leads to the meeting list
        Activity done = Robolectric.buildActivity(SignSuccessActivity.class, new Intent()
                .putExtra("courseName", "大学生心理健康").putExtra("taskName", "第三次见面课").putExtra("taskId", "301")).setup().get();
        assertTrue(AppRun.texts(done).containsAll(java.util.Arrays.asList("二维码签到", "大学生心理健康", "第三次见面课")));
        // The button starts the meeting list with the same taskId, 301, and finishes the success
        // page.
        done.findViewById(R.id.signList).performClick();
        Intent list = shadowOf(done).getNextStartedActivity();
        assertEquals(MeetSignActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("301", list.getStringExtra("taskId"));
        assertTrue(done.isFinishing());
    }
}
