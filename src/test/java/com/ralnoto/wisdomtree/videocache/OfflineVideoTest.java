/*
 * Tests offline video end to end against the StubServer. It covers a DownloadManager download
 * whose stored head is scrambled, the cache list, the two cache players saving learning records,
 * the record kept on the device when offline, and the storage choice. It also covers the older
 * DownLoadManger and Downloader engine with its two players. Before each test, the DownloadManager
 * singleton and the cached video path are reset by reflection, leftover tasks are removed, and the
 * seed user logs in. The players count study time on threads that tick each real second, so the
 * tests pair real sleeps with looper idling.
 */
package com.ralnoto.wisdomtree.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.AESHelper;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.xdownload.DownloadInfo;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadState;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Keys;
import server.StubServer;

/** Offline videos: download a lesson's video, list the cache and play it, choose the storage. */
@RunWith(RobolectricTestRunner.class)
// one sandbox for all: each test logs in, and the log-in loads the native-lib stand-in, which one class loader only can
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class OfflineVideoTest {

    /**
     * Server path of the lesson video; the same URL keys the download task and the server's stored
     * bytes.
     */
    static final String VIDEO = "/media/video/lesson1.mp4";
    static final String USER = "100001";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedIn() throws Exception {
        // Download folders are under external storage, which has to report as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test's application gets its own download manager and download folder
        java.lang.reflect.Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance() build a fresh manager.
        instance.set(null, null);
        // Cleared so the video download path is computed again for this test.
        com.ralnoto.wisdomtree.utils.FileUtil.pathDownVideo = null;
        // The task list is copied first, since removeDownload changes the list being iterated.
        for (DownloadTask old : new java.util.ArrayList<DownloadTask>(DownloadManager.getInstance().getTaskList()))
            DownloadManager.getInstance().removeDownload(old);
        // the program's start, then the seed user USER logs in from 我的
        com.ralnoto.wisdomtree.login.AccountJobsTest.logIn("13800000001", "abc12345");
    }

    /** The label a course directory gives a lesson's download (CourseDirectoryDirNew.startLoader). */
    static String label(String fileName) {
        // With no overrides, the label is the default lesson 301 of recruit 7001.
        return label(fileName, new String[0][]);
    }

    /** As label(fileName), for another lesson: its values by DownloadInfo key. */
    static String label(String fileName, String[][] lesson) {
        // Per-lesson values are stored under the file name plus a DownloadInfo key suffix, next to
        // a few plain top-level entries.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("x", "1");
        map.put("unique", "11");
        map.put("fileName", fileName);
        map.put("userID", USER);
        map.put("name", "1.1 心理健康概述");
        map.put(fileName + DownloadInfo.CN, "大学生心理健康");
        map.put(fileName + DownloadInfo.CPN, "第一章 绪论");
        map.put(fileName + DownloadInfo.LI, "301");
        map.put(fileName + DownloadInfo.LN, "1.1 心理健康概述");
        map.put(fileName + DownloadInfo.LVI, "");
        map.put(fileName + DownloadInfo.VS, "00:00:08");
        // The folder name is the file name followed by the user id, so file "1001" is stored under
        // "1001100001/1001".
        map.put(fileName + DownloadInfo.DIR, fileName + USER);
        map.put(fileName + DownloadInfo.RI, "7001");
        map.put(fileName + DownloadInfo.CI, "601");
        map.put(fileName + DownloadInfo.PO, "0");
        map.put(fileName + DownloadInfo.PID, "801");
        map.put(fileName + DownloadInfo.CID, "201");
        map.put(fileName + DownloadInfo.VI, "401");
        map.put(fileName + DownloadInfo.VU, IP.HXAPP + VIDEO);
        map.put(fileName + DownloadInfo.COURSE_STATE, "1");
        // An override reuses the same prefixed key, so it replaces the default value.
        for (String[] kv : lesson)
            map.put(fileName + kv[0], kv[1]);
        return GsonUtil.parseMapToJson(map);
    }

    /** Starts the download as the course directory does and lets it finish. */
    static DownloadTask download() throws Exception {
        // Downloads lesson file "1001" with the default values.
        return download(label("1001"));
    }

    static DownloadTask download(String label) throws Exception {
        DownloadManager dm = DownloadManager.getInstance();
        String url = IP.HXAPP + VIDEO;
        // A new task is started only when none exists for the URL, so the manager never holds two
        // tasks for the same video.
        if (dm.getDownloadTask(url) == null)
            dm.startDownload(url, null, label);
        DownloadTask task = dm.getDownloadTask(url);
        // Blocks until the task reports SUCCESS; a failed download makes this assertion fail.
        assertTrue(AppRun.until(() -> task.getDownloadInfo().getState() == DownloadState.SUCCESS));
        return task;
    }

    static byte[] original() throws Exception {
        // The server keeps the video content as a string under its path in its "files" data; the
        // UTF-8 bytes are the expected plain file.
        return StubServer.start().data("files").getAsJsonObject().get(VIDEO).getAsString().getBytes(
                java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    public void downloadShowsProgressAndItsScrambledHeaderRoundTrips() throws Exception {
        DownloadTask task = download();
        assertEquals(DownloadState.SUCCESS, task.getDownloadInfo().getState());
        byte[] plain = original();
        // The total the task reports is the full length of the server's content.
        assertEquals(plain.length, task.getDownloadInfo().getTotal());

        // the notification shows the finished download, and a toast names the lesson
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Notification id 4 carries a RemoteViews layout, which is inflated here to read its title
        // text.
        assertTrue(AppRun.until(() -> "下载完成".equals(((TextView) shadowOf(nm).getNotification(4).contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(android.R.id.title)).getText().toString())));
        Notification n = shadowOf(nm).getNotification(4);
        assertNotNull(n);
        View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("下载完成", ((TextView) shown.findViewById(android.R.id.title)).getText().toString());

        // on disk the head is scrambled, the true head kept beside it in ".pwd"
        File file = new File(task.getDownloadInfo().getPath());
        // The folder comes from label's DIR value: "1001" plus the user id, with the file named
        // "1001" inside it.
        assertTrue(file.getPath().contains("/video/1001" + USER + "/1001"));
        // Scrambling keeps the file length unchanged.
        byte[] stored = Files.readAllBytes(file.toPath());
        assertEquals(plain.length, stored.length);
        byte[] head = new byte[AESHelper.PWD.length];
        System.arraycopy(stored, 0, head, 0, head.length);
        // The start of the stored file is exactly AESHelper.PWD.
        assertArrayEquals(AESHelper.PWD, head);
        assertFalse(java.util.Arrays.equals(plain, stored));

        // the player's decrypt gives back the downloaded bytes, encrypt scrambles them again
        assertTrue(DownloadManager.getInstance().decrypt(task));
        assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
        assertTrue(DownloadManager.getInstance().encrypt(task));
        assertArrayEquals(stored, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cachedVideoIsListedPlayedAndItsLearningRecordSaved() throws Exception {
        DownloadTask task = download();
        Activity list = Robolectric.buildActivity(VideoCacheActivity.class, new Intent()).setup().get();
        // Rows fill in asynchronously, so the test waits for the lesson's name.
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("1.1 心理健康概述")));
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("1.1 心理健康概述"));
        assertTrue(texts.contains("大学生心理健康"));

        // a tap on the downloaded lesson undoes the scrambling and opens the player
        LinearLayout yes = (LinearLayout) list.findViewById(R.id.itemLayoutYes);
        // The first row of the downloaded section is the lesson just downloaded.
        yes.getChildAt(0).performClick();
        // Tapping the row already restores the plain file, before any player starts.
        assertArrayEquals(original(), Files.readAllBytes(new File(task.getDownloadInfo().getPath()).toPath()));
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(CacheVideoPlayActivityNew.class.getName(), play.getComponent().getClassName());
        // The player receives the file path in the "videoPath" extra.
        assertEquals(task.getDownloadInfo().getPath(), play.getStringExtra("videoPath"));

        watch(play);
        // Waits for a record that names lesson 301, since earlier tests may have left other
        // records on the server.
        assertTrue(AppRun.until(() -> StubServer.last("/appstudent/student/tutorial/saveLearningRecordByToken").get("jsonStr").contains("\"lessonId\":301")));
        List<Map<String, String>> saved = StubServer.start().posted("/appstudent/student/tutorial/saveLearningRecordByToken");
        assertFalse(saved.isEmpty());
        JSONObject record = new JSONObject(saved.get(saved.size() - 1).get("jsonStr"));
        assertEquals(301, record.getInt("lessonId"));
        assertEquals(7001, record.getInt("recruitId"));
        // A sourseType of 3 is what the record carries when the lesson is played from the cache.
        assertEquals(3, record.getInt("sourseType"));
        assertTrue(record.getInt("playTimes") > 0);
    }

    /** The player plays the lesson for a few seconds, then the user leaves it. */
    static void watch(Intent play) {
        // setup() takes the player through create, start and resume.
        org.robolectric.android.controller.ActivityController<CacheVideoPlayActivityNew> player =
                Robolectric.buildActivity(CacheVideoPlayActivityNew.class, play).setup();
        Surfaces.create(player.get());
        // the player counts study time on a thread that ticks each real second
        AppRun.pump(15000);
        // Leaving the player is what triggers the record; the extra pump lets the save request go
        // out.
        player.pause().stop();
        AppRun.pump(3000);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void olderCachePlayerPlaysTheCachedLessonAndSavesASignedRecord() throws Exception {
        DownloadTask task = download();
        Activity list = Robolectric.buildActivity(VideoCacheActivity.class, new Intent()).setup().get();
        // Waits until the downloaded section has at least one row.
        assertTrue(AppRun.until(() -> ((LinearLayout) list.findViewById(R.id.itemLayoutYes)).getChildCount() > 0));
        AppRun.show(list, "video-cache");
        ((LinearLayout) list.findViewById(R.id.itemLayoutYes)).getChildAt(0).performClick();
        // the host starts the older player with the extras the list gives the newer one
        Intent play = shadowOf(list).getNextStartedActivity().setClass(list, CacheVideoPlayActivity.class);
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; this one
        // gets 8000 ms and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                RuntimeEnvironment.getApplication(), android.net.Uri.parse(task.getDownloadInfo().getPath())),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0));
        Activity player = Robolectric.buildActivity(CacheVideoPlayActivity.class, play).setup().get();
        Surfaces.create(player);
        // Each round sleeps just over one real second for the ticking thread, then moves the main
        // looper on by one second.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1050);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // The duration label shows the 8000 ms as "00:08".
        assertTrue(AppRun.until(() -> AppRun.texts(player).containsAll(java.util.Arrays.asList("1.1 心理健康概述", "00:08"))));
        AppRun.show(player, "cache-player-old");
        List<String> texts = AppRun.texts(player);
        assertTrue(texts.toString(), texts.contains("1.1 心理健康概述") && texts.contains("00:08"));
        // The count of records before leaving, so the test can expect exactly one new one.
        int sent = StubServer.start().posted("/app-web-service/student/tutorial/saveLearningRecord").size();
        player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        StubServer stub = StubServer.start();
        // Back should both finish the player and send one signed record.
        assertTrue(AppRun.until(() -> player.isFinishing() && stub.posted("/app-web-service/student/tutorial/saveLearningRecord").size() == sent + 1));
        assertTrue(player.isFinishing());
        List<Map<String, String>> saved = StubServer.start().posted("/app-web-service/student/tutorial/saveLearningRecord");
        assertEquals(sent + 1, saved.size());
        Map<String, String> last = saved.get(saved.size() - 1);
        // The secretStr field, opened with Keys, must equal jsonStr exactly.
        assertEquals(Keys.open(last.get("secretStr")), last.get("jsonStr"));
        JSONObject record = new JSONObject(last.get("jsonStr"));
        assertEquals(301, record.getInt("lessonId"));
        assertEquals(7001, record.getInt("recruitId"));
        assertEquals(801, record.getInt("personalCourseId"));
        assertEquals(3, record.getInt("sourseType"));
        assertTrue(record.toString(), record.getInt("playTimes") > 0);
        // where the user left off is kept for the next time
        assertTrue(AbleApplication.config.getVideo(USER + "-601-file").startsWith("0-"));
    }

    @Test
    public void olderCachePlayerPastHalfTheLessonMarksItLearnt() throws Exception {
        // the app has started (its version answer decides how the study screen plays) and the user logged in: loggedIn
        // a lesson of the stand-in's course 5001 (1.1, five minutes), downloaded as its directory does
        DownloadTask task = download(label("1002", new String[][]{{DownloadInfo.LI, "8001"}, {DownloadInfo.LN, "1.1 什么是心理健康"},
                {DownloadInfo.VS, "00:05:00"}, {DownloadInfo.RI, "6001"}, {DownloadInfo.CI, "5001"}, {DownloadInfo.PID, "5001"},
                {DownloadInfo.CID, "8100"}, {DownloadInfo.VI, "9001"}}));
        Activity list = Robolectric.buildActivity(VideoCacheActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> ((LinearLayout) list.findViewById(R.id.itemLayoutYes)).getChildCount() > 0));
        ((LinearLayout) list.findViewById(R.id.itemLayoutYes)).getChildAt(0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity().setClass(list, CacheVideoPlayActivity.class);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                RuntimeEnvironment.getApplication(), android.net.Uri.parse(task.getDownloadInfo().getPath())),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300000, 0));
        // Reset to 0 so the later check for 4 shows that the player itself set the value.
        AbleApplication.courseState = 0;
        Activity player = Robolectric.buildActivity(CacheVideoPlayActivity.class, play).setup().get();
        Surfaces.create(player);
        // three minutes of the five watched
        for (int i = 0; i < 3; i++) {
            // Each round moves the looper on 60 seconds after one real second; three rounds give
            // three of the five minutes.
            Thread.sleep(1050);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        }
        player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        // Polls for the record for lesson 8001 and for courseState 4; the state can change after
        // the post.
        assertTrue(AppRun.until(() -> StubServer.last("/app-web-service/student/tutorial/saveLearningRecord").get("jsonStr").contains("8001") && AbleApplication.courseState == 4));
        Map<String, String> sent = StubServer.last("/app-web-service/student/tutorial/saveLearningRecord");
        JSONObject record = new JSONObject(sent.get("jsonStr"));
        assertEquals(8001, record.getInt("lessonId"));
        // Half of "00:05:00" is "00:02:30"; a string comparison works here because both are
        // zero-padded HH:MM:SS.
        assertTrue(record.toString(), record.getString("learnTime").compareTo("00:02:30") > 0);
        // the reply's share is above half: the player counts the lesson learnt
        assertEquals(4, AbleApplication.courseState);

        // the study screen, as the course intro's "去学习" opens it, reads the lesson back as learnt
        com.ralnoto.wisdomtree.entity.MyCourse mine = com.ralnoto.wisdomtree.maincourse.CourseUi.enrolledCourse();
        // Opens the study screen with the enrolled course, the way the course intro does.
        Activity study = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity.class,
                new Intent().putExtra("MyCourse", mine)).setup().get();
        // The directory loads asynchronously, so the test waits for the learnt icon to appear.
        assertTrue(AppRun.until(() -> status(study, "1.1 什么是心理健康") == R.drawable.course_directory_learned));
        AppRun.show(study, "study-older-learnt");
        assertEquals(R.drawable.course_directory_learned, status(study, "1.1 什么是心理健康"));
        // 2.1: the seed's record has two of its six minutes, under half, seen but not learnt
        assertEquals(R.drawable.course_directory_no_see, status(study, "2.1 倾听与表达"));
    }

    /** The drawable of the learning-state icon beside a lesson of the study screen's directory. */
    public static int status(Activity study, String lesson) {
        // Finds the view that shows the lesson's text, then walks up its parents until one
        // contains the status icon.
        View row = com.ralnoto.wisdomtree.maincourse.CourseUi.find(study.getWindow().getDecorView(), lesson, 0);
        while (row.findViewById(R.id.status2) == null)
            row = (View) row.getParent();
        // Reports which drawable resource the icon's background was created from.
        return shadowOf(row.findViewById(R.id.status2).getBackground()).getCreatedFromResId();
    }

    @Test
    public void offlineTheLearningRecordIsKeptOnTheDevice() throws Exception {
        download();
        Activity list = Robolectric.buildActivity(VideoCacheActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> ((LinearLayout) list.findViewById(R.id.itemLayoutYes)).getChildCount() > 0));
        // the network goes away
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The connectivity broadcast is what makes the app update netWorkFlag.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.pump(300);
        assertFalse(AbleApplication.netWorkFlag);
        // The count before playing, so the test can show that nothing new was sent.
        int sent = StubServer.start().posted("/appstudent/student/tutorial/saveLearningRecordByToken").size();

        ((LinearLayout) list.findViewById(R.id.itemLayoutYes)).getChildAt(0).performClick();
        watch(shadowOf(list).getNextStartedActivity());
        // No record went to the server while offline.
        assertEquals(sent, StubServer.start().posted("/appstudent/student/tutorial/saveLearningRecordByToken").size());
        // The record is kept under "<user>-<recruit>-<lesson>-0", here "100001-7001-301-0", and
        // its value starts with "<user>-<recruit>-<lesson>--".
        assertTrue(AppRun.until(() -> AbleApplication.config.getProMess(USER + "-7001-301-0", "").startsWith(USER + "-7001-301--")));
        String kept = AbleApplication.config.getProMess(USER + "-7001-301-0", "");
        assertTrue(kept, kept.startsWith(USER + "-7001-301--"));
    }

    @Test
    public void choosingTheStorageMovesWhereVideosAreCached() throws Exception {
        // Resets the saved storage choice before the screen opens.
        AbleApplication.config.setPath4DownVideo("");
        Activity set = Robolectric.buildActivity(CacheSetActivity.class, new Intent()).setup().get();
        List<String> texts = AppRun.texts(set);
        assertTrue(texts.toString(), texts.contains("内置存储"));
        ViewGroup items = (ViewGroup) set.findViewById(R.id.itemLayout);
        // The first item is internal storage.
        items.getChildAt(0).performClick();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, AbleApplication.config.getPath4DownVideo(""));
        // The download folder becomes the chosen root plus "/WisdomTree/Download/".
        assertEquals(root + "/WisdomTree/Download/", DownloadManager.getInstance().downloadDir);
    }

    /** What the course directory's adapter does for a lesson's download button (the older engine), until it is done: the file. */
    static File olderDownload() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String url = IP.HXAPP + VIDEO;
        // hc, the URL's hash code as text, names the stored file. urlHash, the hash of the user id
        // joined with hc, names its folder.
        String hc = String.valueOf(url.hashCode());
        int urlHash = (USER + hc).hashCode();
        String dir = com.ralnoto.wisdomtree.utils.FileUtil.getPath4DownVideo() + urlHash;
        com.ralnoto.wisdomtree.download.DownLoadManger dlm = new com.ralnoto.wisdomtree.download.DownLoadManger(app);
        // lesson 1.1 of the user's 大学生心理健康 (recruit 2001)
        String[][] info = {{CN, "大学生心理健康"}, {CPN, "第一章 认识心理健康"}, {LI, "8001"}, {LN, "1.1 什么是心理健康"}, {LVI, ""},
                {VS, "00:00:08"}, {DIR, String.valueOf(urlHash)}, {RI, "2001"}, {CI, "5001"}, {PO, "0"}, {PID, "5001"},
                {CID, "8100"}, {VI, "9001"}};
        // Each lesson value is stored under hc plus a DownLoadManger key suffix.
        for (String[] kv : info)
            dlm.setVideoInfo(hc + kv[0], kv[1]);
        final List<Object> told = new java.util.ArrayList<Object>();
        // The tag "0" is what the listeners report back.
        com.ralnoto.wisdomtree.download.Downloader loader = new com.ralnoto.wisdomtree.download.Downloader(app, url, dir, "0");
        loader.setOnCompeletedListener(tag -> told.add(tag));
        loader.setNetListener(tag -> told.add("error " + tag));
        // Completion adds the tag, and a network error adds "error" plus the tag.
        loader.startDownload();
        assertTrue(AppRun.until(() -> !told.isEmpty()));
        // "[0]" means one completion with tag 0 and no error.
        assertEquals("[0]", told.toString());
        return new File(dir + "/" + hc);
    }

    @Test
    public void olderEngineDownloadsALessonThatTheOlderPlayersPlay() throws Exception {
        File file = olderDownload();
        // the head is scrambled with the marker, the true head kept in ".pwd"; the bar shows 100 %
        byte[] plain = original(), stored = Files.readAllBytes(file.toPath());
        // The older engine overwrites the first 10 bytes with "wisdomtree".
        assertEquals("wisdomtree", new String(stored, 0, 10, "UTF-8"));
        // The true first 10 bytes are stored in a ".pwd" file beside the video.
        assertArrayEquals(java.util.Arrays.copyOf(plain, 10), Files.readAllBytes(new File(file.getPath() + ".pwd").toPath()));
        // Every byte after the first 10 is unchanged.
        assertArrayEquals(java.util.Arrays.copyOfRange(plain, 10, plain.length), java.util.Arrays.copyOfRange(stored, 10, stored.length));
        // getLocalLength reports progress as a percentage, so a complete file gives 100.
        assertEquals(100, new com.ralnoto.wisdomtree.download.DownLoadManger(RuntimeEnvironment.getApplication()).getLocalLength(IP.HXAPP + VIDEO, file.getPath()));

        // the course directory's offline list shows it; a tap restores the head and opens the player
        Activity list = Robolectric.buildActivity(com.ralnoto.wisdomtree.setting.VideoCacheActivity.class, new Intent()).setup().get();
        // This is the settings package's offline list, not the one in this test's package.
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("1.1 什么是心理健康")));
        ((ViewGroup) list.findViewById(R.id.itemLayout)).getChildAt(0).performClick();
        // The tap writes the true head back into the file.
        assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.base.VideoPlayerNewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("videoPath"));

        // this device's player saves the record as plain fields; the study tab, read again, counts its seconds
        int before = progress();
        // Thirteen seconds of play, so the reported study time can pass 11 seconds.
        Activity player = playFor(com.ralnoto.wisdomtree.base.VideoPlayerNewActivity.class, play, 13);
        assertTrue(player.isFinishing());
        // Polls until this player's plain-field record for lesson 8001 arrives.
        assertTrue(AppRun.until(() -> "8001".equals(StubServer.last("/CreateCourse/app/saveLearningRecord").get("lessonId"))));
        List<Map<String, String>> saved = StubServer.start().posted("/CreateCourse/app/saveLearningRecord");
        Map<String, String> record = saved.get(saved.size() - 1);
        assertEquals(USER, record.get("userId"));
        assertEquals("2001", record.get("recruitId"));
        assertEquals("8001", record.get("lessonId"));
        assertTrue(record.get("studyTotalTime"), Integer.parseInt(record.get("studyTotalTime")) > 11);
        // The study tab, after the program starts again, shows more progress than before this
        // play.
        assertTrue(progress() > before);

        // the player of devices before Lollipop, started with the same extras, sends it signed
        playFor(com.ralnoto.wisdomtree.base.VideoPlayerActivity.class, play, 3);
        // Waits for a signed record for lesson 8001 from the other player.
        assertTrue(AppRun.until(() -> StubServer.last("/app-web-service/student/tutorial/saveLearningRecord").get("jsonStr").contains("\"lessonId\":8001")));
        saved = StubServer.start().posted("/app-web-service/student/tutorial/saveLearningRecord");
        JSONObject signed = new JSONObject(saved.get(saved.size() - 1).get("jsonStr"));
        // As with the newer cache player, jsonStr must equal the opened secretStr.
        assertEquals(Keys.open(saved.get(saved.size() - 1).get("secretStr")), saved.get(saved.size() - 1).get("jsonStr"));
        assertEquals(8001, signed.getInt("lessonId"));
        assertEquals(2001, signed.getInt("recruitId"));
        assertEquals(5001, signed.getInt("personalCourseId"));
        assertTrue(signed.getInt("playTimes") > 0);
    }

    /** The user plays a cached lesson from the offline list and leaves the older player while its controls show (it pauses as it stops): their countdown ends with the screen. */
    @Test
    public void olderPlayerLeftWhileItsControlsShow() throws Exception {
        // Only the file and the lesson values the older engine stored are needed here.
        olderDownload();
        Activity list = Robolectric.buildActivity(com.ralnoto.wisdomtree.setting.VideoCacheActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("1.1 什么是心理健康")));
        ((ViewGroup) list.findViewById(R.id.itemLayout)).getChildAt(0).performClick();
        org.robolectric.android.controller.ActivityController<com.ralnoto.wisdomtree.base.VideoPlayerNewActivity> player =
                Robolectric.buildActivity(com.ralnoto.wisdomtree.base.VideoPlayerNewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        android.widget.VideoView vv = (android.widget.VideoView) player.get().findViewById(R.id.videoView);
        // The shadow VideoView does not prepare by itself, so the test sets a duration and fires
        // the prepared callback manually.
        shadowOf(vv).setDuration(8000);
        shadowOf(vv).getOnPreparedListener().onPrepared(null);
        View controls = player.get().findViewById(R.id.videoBottom);
        // Once prepared, the bottom controls are showing.
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Takes the player through pause, stop and destroy, as leaving the screen does.
        player.pause().stop().destroy();
        // The controls' countdown must still hide them after the screen is gone.
        assertTrue(AppRun.until(() -> controls.getVisibility() == View.GONE));
    }

    /**
     * Short aliases for DownLoadManger's lesson key suffixes, used in olderDownload's table.
     */
    static final String CN = com.ralnoto.wisdomtree.download.DownLoadManger.CN, CPN = com.ralnoto.wisdomtree.download.DownLoadManger.CPN,
            LI = com.ralnoto.wisdomtree.download.DownLoadManger.LI, LN = com.ralnoto.wisdomtree.download.DownLoadManger.LN,
            LVI = com.ralnoto.wisdomtree.download.DownLoadManger.LVI, VS = com.ralnoto.wisdomtree.download.DownLoadManger.VS,
            DIR = com.ralnoto.wisdomtree.download.DownLoadManger.DIR, RI = com.ralnoto.wisdomtree.download.DownLoadManger.RI,
            CI = com.ralnoto.wisdomtree.download.DownLoadManger.CI, PO = com.ralnoto.wisdomtree.download.DownLoadManger.PO,
            PID = com.ralnoto.wisdomtree.download.DownLoadManger.PID, CID = com.ralnoto.wisdomtree.download.DownLoadManger.CID,
            VI = com.ralnoto.wisdomtree.download.DownLoadManger.VI;

    /** The progress the study tab's first course card shows once the program has started again. */
    private static int progress() throws Exception {
        // Starts the program again with a 3000 ms allowance, so the study tab reloads from the
        // server.
        Activity main = AppRun.launch(3000);
        // The first course card shows a "当前进度" text once its data has arrived.
        assertTrue(AppRun.until(() -> AppRun.texts(main).stream().anyMatch(t -> t.startsWith("当前进度"))));
        AppRun.show(main, "study-tab-progress");
        return com.ralnoto.wisdomtree.study.StudyJobsTest.progress(main);
    }

    /** The older players' VideoView reports prepared and plays for some seconds, then the user presses back. */
    static Activity playFor(Class<? extends Activity> cls, Intent play, int seconds) throws Exception {
        Activity player = Robolectric.buildActivity(cls, play).setup().get();
        android.widget.VideoView vv = (android.widget.VideoView) player.findViewById(R.id.videoView);
        // The duration is at least 8000 ms, and longer when the play time asks for it.
        shadowOf(vv).setDuration(Math.max(8000, seconds * 1000));
        shadowOf(vv).getOnPreparedListener().onPrepared(null);
        for (int i = 1; i <= seconds; i++) {
            // Each step seeks to the next second, sleeps over one real second for the player's
            // ticking thread, then runs the main looper's pending work.
            vv.seekTo(i * 1000);
            Thread.sleep(1050);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Back ends the play, which is what triggers the record.
        player.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        // Lets the save request and the finish run before the caller checks them.
        AppRun.pump(1000);
        return player;
    }
}
