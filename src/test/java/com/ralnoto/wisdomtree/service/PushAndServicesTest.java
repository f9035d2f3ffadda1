/*
 * Runs the app's background receivers and services end to end under Robolectric, against a local
 * HTTP server and an MQTT broker. It covers push broadcasts that become notifications and route on
 * tap, the update download and patch install, the daily account check, the MQTT message service,
 * download-complete handling, network-change reporting and JPush tag bookkeeping. Each test sends
 * a broadcast or builds a service, then lets work run with AppRun.pump and AppRun.until. It reads
 * results from the shadowed notification manager and the application's queue of started
 * activities. The tests share static fields in AbleApplication, StartActivity and
 * MainGroupActivity, so each one sets the fields it depends on before it acts.
 */
package com.ralnoto.wisdomtree.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.entity.Version;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import server.MqttBroker;
import server.StubServer;

/** Pushes that become notifications and route on tap, the update download, the daily account check. */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server must be up before IP.initURL(3) so the base URLs point at it. Later tests
        // call StubServer.start() again and read posted requests and served data from what it
        // returns.
        StubServer.start();
        // Robolectric makes the manifest's receivers before the application's onCreate points the
        // base URLs at the stand-in; on a device each broadcast gets a receiver made after the start
        IP.initURL(3);
    }

    /**
     * Fetched again before every test. Its shadow holds the posted notifications and the queue of
     * started activities that the assertions read.
     */
    Application app;

    @Before
    public void app() {
        // Tests share this application object, so anything one test leaves in its shadow queues
        // can show up in the next.
        app = RuntimeEnvironment.getApplication();
        MainGroupActivity.activityInstance = null; // a fresh process has no main screen (a static an earlier test left)
    }

    /** The program's start, then the seed user of this mobile logs in from 我的. */
    static MainGroupActivity logIn(String mobile) throws Exception {
        // Every seed user used here shares this password. The returned main screen is null-checked
        // by callers that need it.
        return com.ralnoto.wisdomtree.login.AccountJobsTest.logIn(mobile, "abc12345");
    }

    /** The posted notification that shows this text. */
    Notification shown(String text) {
        // Scans every notification posted so far and compares the EXTRA_TEXT as a string.
        // Notifications without text are skipped rather than dereferenced.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications())
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT) != null
                    && text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()))
                return n;
        // Null means nothing matching is posted yet. Callers poll this inside AppRun.until rather
        // than expecting it at once.
        return null;
    }

    /** What the Getui SDK hands the app: its broadcast with the pass-through payload. */
    void getui(String payload) {
        // setPackage keeps the broadcast inside this app. The action code and the payload go in as
        // extras, with the payload as UTF-8 bytes the way the SDK delivers it.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.wisdomtree").setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        // Lets the receiver run before the caller starts polling for its notification.
        AppRun.pump(300);
    }

    /**
     * Fires the notification's content PendingIntent as a user tap would.
     */
    Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        // The long pump leaves room for taps whose target activity is started only after a network
        // reply.
        AppRun.pump(5000);
        assertTrue(AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null));   // some taps start it from a reply
        // getNextStartedActivity removes the intent from the queue, so the next tap in the same
        // test sees only its own result.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The first push arrives while activityInstance is null, as cleared in setup; the second
     * arrives after a login has opened the main screen. The two states take different routes.
     */
    @Test
    public void pushesBecomeNotificationsThatOpenTheirScreen() throws Exception {
        // a banner push while the app is closed: the tap opens the main screen with the banner
        getui("{\"functionName\":\"push\",\"content\":\"新课上线：大学生心理健康\",\"param\":{\"fromType\":\"15\",\"url\":\"http://www.portal.example/banner/1.html\"}}");
        // The lookup is repeated after the wait because the lambda's result is not kept.
        assertTrue(AppRun.until(() -> shown("新课上线：大学生心理健康") != null));
        Notification n = shown("新课上线：大学生心理健康");
        Intent next = tap(n);
        assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
        // The push's param.fromType is carried through into the started intent as a string extra.
        assertEquals("15", next.getStringExtra("fromType"));

        // a school's course push while the main screen is open: its pending courses are fetched and listed
        assertNotNull(logIn("13800000014")); // a student whose school has pending courses for her
        // The login must leave the static main-screen reference set so the course push takes the
        // open-app route.
        assertNotNull(MainGroupActivity.activityInstance);
        getui("{\"functionName\":\"push\",\"content\":\"你有新的待确认课程\",\"param\":{\"fromType\":\"14\"}}");
        assertTrue(AppRun.until(() -> shown("你有新的待确认课程") != null));
        n = shown("你有新的待确认课程");
        next = tap(n);
        // The last posted request to this endpoint is the one the tap triggered. Its userId must
        // be the logged-in student's.
        List<Map<String, String>> asked = StubServer.start().posted("/appstudent/appserver/studentRegister/listNoneCheckCourseInfo");
        assertEquals("100014", asked.get(asked.size() - 1).get("userId"));
        assertEquals(CourseListActivity.class.getName(), next.getComponent().getClassName());
        // The course screen receives the fetched courses as a serialized ArrayList of RecruitList.
        // The first entry is the server's first pending course.
        @SuppressWarnings("unchecked")
        ArrayList<RecruitList> list = (ArrayList<RecruitList>) next.getSerializableExtra("list");
        assertEquals("数据科学导论", list.get(0).courseName);

        // a JPush message posts the in-site letter notification that opens the main screen
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"functionName\":\"message\",\"content\":\"你的作业已批改\"}"));
        AppRun.pump(300);
        assertTrue(AppRun.until(() -> shown("你的作业已批改") != null));
        n = shown("你的作业已批改");
        // The letter notification uses a fixed site-letter title, while its text is the message
        // content.
        assertEquals("智慧树-站内信", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        next = tap(n);
        assertEquals(MainGroupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateDownloadReportsProgressAndTheLoadedApk() throws Exception {
        // The download service takes its target from this static field, so it must be set before
        // the service starts. The expected file name later ends with this verName, 2.0.
        StartActivity.version = new Gson().fromJson("{\"verCode\":2,\"verName\":\"2.0\",\"apkUrl\":\"" + IP.HXAPP
                + "/media/apk/wisdomtree-2.0.apk\"}", Version.class);
        // Collects every UPDATE_FILTER broadcast in arrival order. The last two are checked: final
        // progress, then file name.
        final List<Intent> reports = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter(DownLoadService.UPDATE_FILTER));
        // The service is created and started before the order broadcast, so something is listening
        // for DOWNLOAD_RECE when it is sent.
        Robolectric.buildService(DownLoadService.class).create().startCommand(0, 1);
        // what the main screen's update button sends
        app.sendBroadcast(new Intent("DOWNLOAD_RECE").putExtra("ORDER_CODE", 3));
        // Waits until the newest report carries apkName, which marks the end of the download.
        assertTrue(AppRun.until(() -> !reports.isEmpty() && reports.get(reports.size() - 1).getStringExtra("apkName") != null));
        // The report just before the name report must show 100 percent, so the final progress
        // broadcast comes before the completion one.
        assertEquals(100, reports.get(reports.size() - 2).getIntExtra("progress", 0));
        String apk = reports.get(reports.size() - 1).getStringExtra("apkName");
        assertTrue(apk.endsWith("WisdomTree Version_2.0.apk"));
        // The server's configured body for this path is compared byte for byte, as UTF-8, with the
        // saved file.
        String body = StubServer.start().data("files").getAsJsonObject().get("/media/apk/wisdomtree-2.0.apk").getAsString();
        assertEquals(body, new String(Files.readAllBytes(new File(apk).toPath()), StandardCharsets.UTF_8));
        // The static flag must be cleared after completion, or a later update order could be
        // treated as a download still running.
        assertTrue(!DownLoadService.isDownLoad);
    }

    @Test
    public void dailyAccountCheckKeepsAValidAccountAndLogsOutAnUnknownOne() throws Exception {
        logIn("13800000001");
        SharedPreferences share = app.getSharedPreferences("check_time", Context.MODE_PRIVATE);
        // 25 hours back is 90,000,000 ms before now, more than a day, so the service treats the
        // check as due.
        long dayAgo = System.currentTimeMillis() - 25L * 3600 * 1000;
        share.edit().putLong("last_check_time", dayAgo).commit();
        // Only onCreate is driven; the check has to start from creation alone.
        Robolectric.buildService(CheckAccountService.class).create();
        // Waits for two results: a request naming the account, and the stored check time moving
        // past the backdated value.
        assertTrue(AppRun.until(() -> "13800000001".equals(StubServer.last("/openapi/userinfo.do").get("account")) && share.getLong("last_check_time", 0) > dayAgo));
        List<Map<String, String>> asked = StubServer.start().posted("/openapi/userinfo.do");
        assertEquals("13800000001", asked.get(asked.size() - 1).get("account"));
        assertTrue(share.getLong("last_check_time", 0) > dayAgo);
        // A known account leaves the signed-in user id in place.
        assertEquals("100001", AbleApplication.userId);

        // an account the server no longer knows is logged out and the app starts over
        AbleApplication.config.setAccount("13900000009");
        // The check time is backdated again; otherwise the first run's fresh timestamp would make
        // the second service skip the check.
        share.edit().putLong("last_check_time", dayAgo).commit();
        Robolectric.buildService(CheckAccountService.class).create();
        // Waits for both effects of an unknown account: the user id cleared and StartActivity
        // queued.
        assertTrue(AppRun.until(() -> AbleApplication.userId == null && StartActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())));
        assertNull(AbleApplication.userId);
        // The stored user record is cleared as well as the in-memory id.
        assertNull(AbleApplication.config.getUser("id"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void messageServiceTurnsABrokerMessageIntoANotificationAndSendsWhatTheScreensSay() throws Exception {
        logIn("13800000001");
        // Set before the message arrives, because the test expects a notification from the
        // service.
        AbleApplication.sendNotify = true;
        // A thread-safe list, because the test thread reads it while broadcasts are delivered
        // elsewhere.
        final List<Intent> heard = new java.util.concurrent.CopyOnWriteArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(IMBMqttService.MQTT_SEND));
        // the host starts the service for a signed-in user: it connects and subscribes to the user's topic
        Robolectric.buildService(IMBMqttService.class).create().startCommand(0, 1);
        // The service connects and subscribes asynchronously, so the test does not assume the
        // subscription exists yet.
        MqttBroker broker = MqttBroker.start();
        // a first try the broker drops is made again by the service 2 minutes later
        assertTrue(AppRun.until(() -> broker.subscribers("user_100001") != 0) || AppRun.until(() -> broker.subscribers("user_100001") != 0)
                || AppRun.until(() -> broker.subscribers("user_100001") != 0));
        // Exactly one subscriber on the user's topic, so retries have not left duplicate
        // subscriptions.
        assertEquals(1, broker.subscribers("user_100001"));

        // the portal publishes an in-site letter to the user
        org.eclipse.paho.client.mqttv3.MqttClient portal = new org.eclipse.paho.client.mqttv3.MqttClient(IP.MQTT_HOST,
                "portal", new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        // The portal client logs in with the same user name and password the app uses.
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        options.setUserName(IP.MQTT_USER_NAME);
        options.setPassword(IP.MQTT_PASSWORD.toCharArray());
        portal.connect(options);
        String letter = "{\"functionName\":\"message\",\"content\":\"你的作业已批改\"}";
        // Published at QoS 1 and not retained, so only the live subscription receives it.
        portal.publish("user_100001", letter.getBytes(StandardCharsets.UTF_8), 1, false);
        // Three things must settle together: the notification with the service's fixed text rather
        // than the letter content, the relay on MQTT_SEND, and the unread counter for message at
        // 1.
        assertTrue(AppRun.until(() -> shown("你有新的站内信！") != null && !heard.isEmpty()
                && com.ralnoto.wisdomtree.utils.MQTTSharedPreferences.getInstance().getUnreadMsgCount("message") == 1));
        Notification n = shown("你有新的站内信！");
        assertEquals("智慧树-站内信", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The relay carries the topic and the raw payload unchanged.
        assertEquals("user_100001", heard.get(0).getStringExtra(IMBMqttService.MSG_TOPIC));
        assertEquals(letter, heard.get(0).getStringExtra(IMBMqttService.MSG_CONTENT));
        assertEquals(1, com.ralnoto.wisdomtree.utils.MQTTSharedPreferences.getInstance().getUnreadMsgCount("message"));
        // The notification is tapped directly here, not through tap, and must open the message
        // screen.
        n.contentIntent.send();
        AppRun.pump(300);
        assertTrue(AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(com.ralnoto.wisdomtree.message.MessageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a live comment a screen hands the service goes out to the live's topic
        final List<String> live = new java.util.concurrent.CopyOnWriteArrayList<String>();
        portal.subscribe("live_2001", (topic, message) -> live.add(message.toString()));
        // Screens hand the service an outgoing message through MQTT_RECE. ORDER_SEND_MSG tells it
        // to publish MSG_CONTENT on MSG_TOPIC.
        app.sendBroadcast(new Intent(IMBMqttService.MQTT_RECE).putExtra(IMBMqttService.ORDER_CODE, IMBMqttService.ORDER_SEND_MSG)
                .putExtra(IMBMqttService.MSG_TOPIC, "live_2001").putExtra(IMBMqttService.MSG_CONTENT, "老师讲得真好"));
        assertTrue(AppRun.until(() -> !live.isEmpty()));
        // Exactly one publish arrives, with its text unchanged.
        assertEquals("[老师讲得真好]", live.toString());
        // Disconnects the portal client so it does not stay connected to the broker into later
        // tests.
        portal.disconnect();
    }

    @Test
    public void messageServiceAppliesAnUpdatePatchOrFallsBackToTheWholePackage() throws Exception {
        String apk = StubServer.start().data("files").getAsJsonObject().get("/media/apk/wisdomtree-2.0.apk").getAsString();
        // apkMD5 is the digest of a temporary file holding the expected new package. This lets a
        // patched or downloaded result be checked against it.
        StartActivity.version = new Gson().fromJson("{\"verCode\":2,\"verName\":\"2.0\",\"apkUrl\":\"" + IP.HXAPP
                + "/media/apk/wisdomtree-2.0.apk\",\"patchUrl\":\"" + IP.HXAPP + "/media/apk/wisdomtree-1-2.patch\",\"apkMD5\":\""
                + com.ralnoto.wisdomtree.utils.ApkUtils.md5sum(write(File.createTempFile("wisdomtree-2", ".apk"), apk.getBytes(StandardCharsets.UTF_8)).getPath())
                + "\"}", Version.class);
        // External storage is marked mounted; the service writes its files under filePath.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // With no user signed in, creating the service should not open an MQTT connection that
        // would interfere with the download checks.
        AbleApplication.userId = null; // not signed in yet: the service only downloads
        Robolectric.buildService(IMBMqttService.class).create();
        // The patched result's name is built from the installed versionCode and the target verCode
        // 2.
        String installed = IMBMqttService.filePath + "WisdomTree Version_" + AbleApplication.versionCode + "-2.apk";

        // a patch downloaded before is applied to the installed package and the result installed
        byte[] old = Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath());
        java.io.ByteArrayOutputStream patch = new java.io.ByteArrayOutputStream();
        io.sigpipe.jbsdiff.Diff.diff(old, apk.getBytes(StandardCharsets.UTF_8), patch);
        new File(IMBMqttService.filePath).mkdirs();
        // The patch is placed under the name the service looks for, diff + versionCode + -2.patch,
        // so it counts as already downloaded.
        write(new File(IMBMqttService.filePath + "diff" + AbleApplication.versionCode + "-2.patch"), patch.toByteArray());
        app.sendBroadcast(new Intent(IMBMqttService.MQTT_RECE).putExtra(IMBMqttService.ORDER_CODE, IMBMqttService.PATCH_UPDATE));
        Intent install = null;
        assertTrue(AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        install = shadowOf(app).getNextStartedActivity();
        // The install starts as ACTION_VIEW on a content URI, not a file URI.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // the installer reads the package through the app's provider
        assertEquals("content", install.getData().getScheme());
        assertEquals(new File(installed).getName(), install.getData().getLastPathSegment());
        // The patched file on disk must equal the server's package body exactly.
        assertEquals(apk, new String(Files.readAllBytes(new File(installed).toPath()), StandardCharsets.UTF_8));

        // a patch the server serves broken: the whole new package is downloaded and installed instead
        new File(IMBMqttService.filePath + "diff" + AbleApplication.versionCode + "-2.patch").delete();
        new File(installed).delete();
        app.sendBroadcast(new Intent(IMBMqttService.MQTT_RECE).putExtra(IMBMqttService.ORDER_CODE, IMBMqttService.PATCH_UPDATE));
        install = null;
        assertTrue(AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        install = shadowOf(app).getNextStartedActivity();
        // The fallback file is named from verName, not from versionCode.
        assertEquals("WisdomTree Version_2.0.apk", install.getData().getLastPathSegment());
        // Reading through the content resolver checks that the app's provider actually serves the
        // installed file.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(apk, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFinishedSystemDownloadTheAppRecordedOpensOnce() throws Exception {
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Writes the file that the completed download is supposed to have produced, inside the
        // app's external files directory.
        File pdf = write(new File(app.getExternalFilesDir(null), "课程大纲.pdf"), "%PDF-1.4 大纲".getBytes(StandardCharsets.UTF_8));
        long id = dm.enqueue(new android.app.DownloadManager.Request(android.net.Uri.parse(IP.HXAPP + "/media/doc/outline.pdf"))
                .setDestinationUri(android.net.Uri.fromFile(pdf)));
        // The shadowed download is marked successful so the receiver's status query sees it as
        // finished.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        // Records the id with the receiver's own store. The later repeat broadcast checks that the
        // id is consumed.
        com.ralnoto.wisdomtree.receiver.DownLoadCompleteReceiver.addDownLoadId(app, id);
        // this device knows PDFs and has a reader for them
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        android.content.pm.ResolveInfo reader = new android.content.pm.ResolveInfo();
        reader.activityInfo = new android.content.pm.ActivityInfo();
        reader.activityInfo.packageName = "com.example.reader";
        reader.activityInfo.name = "com.example.reader.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(pdf), "application/pdf"), reader);

        // The system broadcast carries only the download id; everything else comes from the
        // DownloadManager and the app's record.
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.pump(300);
        assertTrue(AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer is opened on the downloaded file's own path with the mapped type.
        assertEquals(pdf.getPath(), open.getData().getPath());
        assertEquals("application/pdf", open.getType());

        // the id is dropped once handled: the same broadcast again opens nothing
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.pump(300);
        // A second completion for the same id starts nothing, because the first one removed the
        // record.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkChangesAreToldToThePlayerScreens() throws Exception {
        final List<Integer> told = new ArrayList<Integer>();
        // Stands in for a player screen's handler, recording each msg.what in order. Returning
        // true marks the message handled.
        android.os.Handler screen = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
            told.add(msg.what);
            return true;
        });
        // The receiver reports to whatever handler it is constructed with, so the player screens
        // receive the codes directly.
        app.registerReceiver(new com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver(screen),
                new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        android.net.NetworkInfo mobile = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED);
        android.net.NetworkInfo wifiOff = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, false, android.net.NetworkInfo.State.DISCONNECTED);
        android.net.NetworkInfo mobileOff = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, false, android.net.NetworkInfo.State.DISCONNECTED);

        // on wifi: 1; wifi lost, on mobile data: 0 (the screens ask before playing on mobile data)
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        // Both the per-type info and the active network are set, since the receiver may consult
        // either.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.pump(100);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifiOff);
        // Wifi is switched off and mobile on in the same step, so the second broadcast yields 0
        // rather than a no-network code.
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.pump(100);
        // One code per broadcast: wifi gives 1 and mobile data gives 0.
        assertEquals("[1, 0]", told.toString());

        // no network at all: 22 and one toast
        AbleApplication.isFirstShowToast = true;
        // With no active network and both types disconnected, the receiver sends 22.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifiOff);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobileOff);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.pump(100);
        assertEquals("[1, 0, 22]", told.toString());
        // The first-toast flag set just above lets the no-network toast be shown.
        assertEquals("当前没有可用的网络！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jpushTagsFollowTheLiveBeingWatched() throws Exception {
        logIn("13800000001");
        // what the live player does when a live starts and when the user leaves it
        String tags = com.ralnoto.wisdomtree.jpush.JpushUtil.getJpushString(null, "live_comment_2001", 1);
        // Mode 1 appends a tag to the existing string. The string is then sent with mode 2 on each
        // change.
        com.ralnoto.wisdomtree.jpush.JpushUtil.getInstance().addTagsAndAlias(app, null, tags, 2);
        tags = com.ralnoto.wisdomtree.jpush.JpushUtil.getJpushString(tags, "live_comment_2002", 1);
        com.ralnoto.wisdomtree.jpush.JpushUtil.getInstance().addTagsAndAlias(app, null, tags, 2);
        AppRun.pump(200);
        // The JPush SDK in this build records its tags in this preferences file, so the test can
        // read back what was set.
        SharedPreferences sdk = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("live_comment_2001", "live_comment_2002")),
                sdk.getStringSet("tags", null));
        // The tag string is stored per user under the user id plus JPUSH_TAGS, each tag followed
        // by a semicolon, in the order added.
        assertEquals("live_comment_2001;live_comment_2002;", AbleApplication.config.getUser("100001JPUSH_TAGS"));
        // Mode 2 removes a tag, so leaving live 2001 leaves only 2002 set on the SDK.
        tags = com.ralnoto.wisdomtree.jpush.JpushUtil.getJpushString(tags, "live_comment_2001", 2);
        com.ralnoto.wisdomtree.jpush.JpushUtil.getInstance().addTagsAndAlias(app, null, tags, 2);
        AppRun.pump(200);
        assertEquals(java.util.Collections.singleton("live_comment_2002"), sdk.getStringSet("tags", null));
    }

    /**
     * Writes the bytes and returns the same File so callers can chain into paths and digests.
     */
    static File write(File f, byte[] bytes) throws Exception {
        Files.write(f.toPath(), bytes);
        return f;
    }
}
