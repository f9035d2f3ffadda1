/*
 * Tests shared app jobs with Robolectric against the StubServer: sharing from the certificate
 * screen, file uploads, video logs, the in-video quiz and the touch image viewer. The server is
 * started once for the class. Before each test, external storage is marked mounted, the seed
 * account logs in through AccountJobsTest.logIn, and the share-result property is cleared. Each
 * test drives views with clicks or touch events. Because network work reports back later through
 * handlers, it then advances the main looper with AppRun.pump or polls with AppRun.until. Results
 * are checked against the requests StubServer recorded, the latest toast, and view state.
 */
package com.ralnoto.wisdomtree.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity;
import com.ralnoto.wisdomtree.network.UploadFileThread;
import com.ralnoto.wisdomtree.score.AccessTokenKeeper;
import com.ralnoto.wisdomtree.utils.img.TouchImageViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Jobs of the shared code without screens of their own: share, upload, video logs, the image viewer. */
@RunWith(RobolectricTestRunner.class)
// one sandbox for all: each test logs in, and the log-in loads the native-lib stand-in, which one class loader only can
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SharedJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; the tests later call StubServer.start() again to reach
        // the server whose recorded posts they query.
        StubServer.start();
    }

    @Before
    public void loggedIn() throws Exception {
        // Code that writes under the external storage directory, such as the video log folder,
        // needs a mounted state to take that path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the program's start, then the seed user 100001 logs in from 我的
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345");
        // The share test sets this property to "cancel" partway through, so it is cleared here to
        // give every test the default share answer.
        System.clearProperty("stubs.share.result");
    }

    @Test
    public void shareGoesToWeiboAndTellsWhenWeChatIsMissing() throws Exception {
        // The certificate screen for recruit 7001, run through create, start and resume by
        // setup().
        Activity a = Robolectric.buildActivity(AlreadyBuyActivity.class,
                new Intent().putExtra("recruitId", "7001").putExtra("certifyUrl", "")).setup().get();
        a.findViewById(R.id.shareLayout).performClick();
        // The share choices open as a dialog, so the newest dialog is the one just shown.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        // no WeChat on this device
        share.findViewById(R.id.share_wes).performClick();
        // The toast is posted to the main looper, so it only exists after pumping.
        AppRun.pump(300);
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
        // Picking a target dismisses the dialog even when that target cannot be used.
        assertFalse(share.isShowing());

        // Weibo answers with a token, which is kept for the next share
        a.findViewById(R.id.shareLayout).performClick();
        // The click goes through the dialog captured at the first share.
        share.findViewById(R.id.share_wbs).performClick();
        AppRun.pump(300);
        // The Weibo answer arrives asynchronously, so the test polls until AccessTokenKeeper holds
        // a non-empty token.
        assertTrue(AppRun.until(() -> AccessTokenKeeper.readAccessToken(a).getToken().length() > 0));

        // a share the user cancels in Weibo says so
        System.setProperty("stubs.share.result", "cancel");
        a.findViewById(R.id.shareLayout).performClick();
        share.findViewById(R.id.share_wbs).performClick();
        AppRun.pump(300);
        // Waits for the cancel toast, because the previous latest toast may still be showing at
        // this point.
        assertTrue(AppRun.until(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadsAnswerWithTheStoredPathOrTheFailure() throws Exception {
        // A small temporary file with fixed bytes stands as the user's picture; only its presence
        // and upload matter here.
        File pic = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        }
        // A one-element array lets the handler lambda store the message for the test thread.
        final Message[] got = new Message[1];
        Handler h = new Handler(Looper.getMainLooper(), msg -> {
            // Message.obtain(msg) copies the message, because Android recycles the original once
            // the callback returns.
            got[0] = Message.obtain(msg);
            return true;
        });
        HashMap<String, File> files = new HashMap<String, File>();
        files.put("avatar", pic);
        // Passes 0 and 9 as the caller's arguments; the 9 must come back as arg2 of the reply.
        UpLoadUtils.upLoadHeader(RuntimeEnvironment.getApplication(), h, files, 0, 9);
        assertTrue(AppRun.until(() -> got[0] != null));
        assertEquals(UploadFileThread.SUCCESS, got[0].what);
        // On success obj carries the path the server stored the file under, so it contains
        // "/upload/".
        assertTrue(got[0].obj.toString(), got[0].obj.toString().contains("/upload/"));
        assertEquals(9, got[0].arg2);

        // a server that cannot be reached: what=5 with the failure text, the caller's args kept
        got[0] = null;
        // Saved so the test can show that a failed upload leaves the server's setting as it was.
        String saved = System.getProperty(StubServer.SETTING);
        // Runs UploadFileThread directly through the pool against loopback port 9, with caller
        // args 3 and 4.
        ThreadPoolUtils.execute(new UploadFileThread("http://127.0.0.1:9/appstudent/appserver/upload/addAttachment", h,
                new HashMap<String, String>(), files, "attachment", 3, 4));
        assertTrue(AppRun.until(() -> got[0] != null));
        assertEquals(UploadFileThread.FAIL, got[0].what);
        assertEquals(3, got[0].arg1);
        assertEquals(4, got[0].arg2);
        // The failed attempt must not touch the server's setting property.
        assertEquals(saved, System.getProperty(StubServer.SETTING));
    }

    @Test
    public void videoLogIsWrittenThenSentAndDeleted() throws Exception {
        // Turns on the video log mode for video 401 with an address and system text, all of which
        // reappear in the sent content.
        LogUtil.init().initMod(LogUtil.logVideo, true, "401", "10.0.0.2", "Android 15");
        // Records one entry of type 3; its text shows up in the content followed by "|".
        LogUtil.init().setVideoLog(3, "1700000000000qt");
        // Sends the pending log; after a successful send, the log file is deleted.
        LogUtil.init().checkVideoLog();
        // Waits for both effects: the post reached the server and the user's log folder is empty.
        // The folder's name is "." followed by the hash code of the user id string.
        assertTrue(AppRun.until(() -> StubServer.last("/able-videolog/appvideolog/videolog") != null
                && new File(Environment.getExternalStorageDirectory(), "WisdomTree/CacheLog/VideoLog/." + "100001".hashCode()).listFiles().length == 0));
        List<Map<String, String>> sent = StubServer.start().posted("/able-videolog/appvideolog/videolog");
        Map<String, String> log = sent.get(sent.size() - 1);
        // The f field ends with "_<user>_<video>", here "_100001_401".
        assertTrue(log.get("f").endsWith("_100001_401"));
        // The c field joins video, user and address with "+" signs.
        assertTrue(log.get("c").contains("+401+100001+10.0.0.2+"));
        assertTrue(log.get("c").contains("Android 15"));
        assertTrue(log.get("c").contains("1700000000000qt|"));
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomTree/CacheLog/VideoLog/." + "100001".hashCode());
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void inVideoQuizLoadsItsQuestionsAndKeepsTheAnswer() throws Exception {
        // A bare activity hosts the quiz view, so no screen logic of the app runs around it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final com.ralnoto.wisdomtree.widget.VideoExamView exam = new com.ralnoto.wisdomtree.widget.VideoExamView(host, null);
        host.setContentView(exam);
        // Arrays hold the values reported by the listener callbacks so the test can read them.
        final Boolean[] loaded = new Boolean[1];
        final Map<?, ?>[] closed = new Map<?, ?>[1];
        exam.setOnListener(new com.ralnoto.wisdomtree.widget.VideoExamView.OnVideoExamListener() {
            @Override
            public void onCloseView(Map<String, String> answerMap) {
                closed[0] = answerMap;
            }

            @Override
            public void dataLoadStatus(boolean isloadOk) {
                loaded[0] = isloadOk;
                // As host, the test asks the view to redraw only after a successful load, which is
                // what makes the questions appear.
                if (isloadOk)
                    exam.notifyDateChanged();
            }
        }, null);
        // Lesson 8001 of type 2, asked for question "4001"; both values must reach the request
        // unchanged.
        com.ralnoto.wisdomtree.course.course.activity.CourseDirInfo lesson = new com.ralnoto.wisdomtree.course.course.activity.CourseDirInfo();
        lesson.lessonId = 8001;
        lesson.dType = 2;
        exam.initValue(lesson, "4001");
        // Fires the request; the result arrives later through dataLoadStatus.
        exam.getViewExamInfo();
        assertTrue(AppRun.until(() -> loaded[0] != null));
        assertTrue(loaded[0]);
        // The server's last recorded request for this path shows which lesson and question ids
        // were sent.
        List<Map<String, String>> all = StubServer.start().posted("/appstudent/student/tutorial/findQuestionsByIds");
        Map<String, String> asked = all.get(all.size() - 1);
        assertEquals("8001", asked.get("lessonId"));
        assertEquals("4001", asked.get("questionIds"));
        // The question type label is the last thing drawn, so it is the signal that the question
        // is rendered.
        assertTrue(AppRun.until(() -> AppRun.texts(host).contains("单选题")));
        List<String> texts = AppRun.texts(host);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals("心理健康包括哪些方面？")));
        assertTrue(texts.contains("单选题"));
        assertTrue(texts.toString(), texts.contains("身体、心理和社会适应"));

        // the chosen option is the answer the quiz hands back when it closes
        android.view.View option = ((android.view.ViewGroup) host.findViewById(R.id.optionLayout)).getChildAt(1);
        // The second option is chosen. Closing hands back a map from question id to the chosen
        // option's value followed by a comma, here "4001" to "40012,".
        option.performClick();
        host.findViewById(R.id.closeView).performClick();
        assertEquals("40012,", closed[0].get("4001"));
    }

    @Test
    public void imageViewerShowsAPictureAndZoomsOnDoubleTap() throws Exception {
        // The bitmap is encoded to a real 40 by 30 PNG file; this relies on the class's native
        // graphics mode to produce real pixels.
        File pic = File.createTempFile("note", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // A local picture is passed by its file path in the IMG_PATH extra.
        Activity a = Robolectric.buildActivity(TouchImageViewActivity.class,
                new Intent().putExtra("IMG_PATH", pic.getPath())).setup().get();
        // The viewer puts its image view straight into the content frame as the first child.
        ImageView iv = (ImageView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(iv.getDrawable());
        // The viewer uses MATRIX scaling, which is how it applies its own zoom and pan.
        assertEquals(ImageView.ScaleType.MATRIX, iv.getScaleType());

        // as the course materials open a picture: by its address on the server
        a = Robolectric.buildActivity(TouchImageViewActivity.class, new Intent().putExtra("IMG_URL",
                com.ralnoto.wisdomtree.network.IP.HXAPP + "/media/img/material1.wbmp")).setup().get();
        iv = (ImageView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Copied into an effectively final variable so the lambda below can read it.
        ImageView shown = iv;
        // Loading by URL is asynchronous, and the view switches to MATRIX only once the picture
        // has arrived.
        assertTrue(AppRun.until(() -> shown.getScaleType() == ImageView.ScaleType.MATRIX));
        assertEquals(32, iv.getDrawable().getIntrinsicWidth());
        assertEquals(ImageView.ScaleType.MATRIX, iv.getScaleType());
        // a double tap zooms in
        float[] before = new float[9], after = new float[9];
        // A snapshot of the matrix before the taps, kept apart from the live one the view keeps
        // changing.
        new android.graphics.Matrix(iv.getImageMatrix()).getValues(before);
        long t = android.os.SystemClock.uptimeMillis();
        // Two taps at the same point, each a down then an up 50 ms later, spaced 150 ms apart so
        // they count as a double tap.
        for (int tap = 0; tap < 2; tap++) {
            iv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
            iv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
            t += 150;
        }
        // Gives the zoom animation time to run to its end.
        AppRun.pump(1000);
        iv.getImageMatrix().getValues(after);
        // The horizontal scale must grow by more than half, for example from 1.0 to over 1.5.
        assertTrue(after[android.graphics.Matrix.MSCALE_X] + " > " + before[android.graphics.Matrix.MSCALE_X],
                after[android.graphics.Matrix.MSCALE_X] > before[android.graphics.Matrix.MSCALE_X] * 1.5f);
    }
}
