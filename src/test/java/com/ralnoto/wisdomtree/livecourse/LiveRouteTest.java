/*
 * Robolectric tests that open the live preview list and the replay list after a log-in, tap rows
 * and check what each tap leads to. The rows, live ids, meeting number and access code come from
 * the data StubServer serves. Each check reads the dialog shown last or the list activity's queue
 * of started intents. getNextStartedActivity takes the intent off that queue, while
 * peekNextStartedActivity leaves it there, so a later get still returns it. A code entered wrongly
 * must show a toast and start nothing, and a second try with the accepted code opens the replay
 * player.
 */
package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.view.LivePreviewListActivity;
import com.ralnoto.wisdomtree.liveChannels.view.PlayBackActivity;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivityOld;
import com.ralnoto.wisdomtree.livecourse.activity.NotlivingActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;
import us.zoom.sdk.ZoomSDK;

/** LiveJumpUtil routes a tapped live or replay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LiveRouteTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, because every screen the tests open asks this
        // server for its rows.
        StubServer.start();
    }

    @Test
    public void liveRoutes() throws Exception {
        Activity list = LiveRun.open(LivePreviewListActivity.class);
        // AppRun.until polls the condition; find matches only visible TextViews whose whole text
        // equals the title, so this waits for the list's reply to be drawn.
        assertTrue(AppRun.until(() -> LiveRun.find(list.getWindow().getDecorView(), "大学生职业规划") != null));

        // a meeting-course student on an on-air live: the attendance notice, then the player
        LiveRun.clickIn(list, "大学生职业规划", R.id.image_banner);
        // dialogTexts is empty while no dialog is showing, so this keeps waiting until the notice
        // is up.
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("观看本次直播,进度达到80%就可获得见面课得分")));
        List<String> notice = LiveRun.dialogTexts();
        // The list's contents in the message show what the dialog held if the notice is missing.
        assertTrue(notice.toString(), notice.contains("观看本次直播,进度达到80%就可获得见面课得分"));
        AppRun.pump(5000);   // the button counts down before it takes a tap
        LiveRun.clickDialog("我知道了");
        // Taking the intent here also clears it from the queue, so the later routes only see the
        // starts they cause.
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveSystemVideoPlayerActivityOld.class.getName(), player.getComponent().getClassName());
        // 501 is the seed live that is on air.
        assertEquals(501, ((LiveReplayInfo) player.getSerializableExtra("liveInfo")).liveId);

        // an interactive (one-to-one) live: the room's notice, then the meeting is joined
        LiveRun.clickIn(list, "互动答疑课", R.id.image_banner);
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("欢迎进入直播互动区，你可以与老师近距离视频语音互动，还可以举手提问题哦")));
        assertTrue(LiveRun.dialogTexts().toString(), LiveRun.dialogTexts().contains("欢迎进入直播互动区，你可以与老师近距离视频语音互动，还可以举手提问题哦"));
        LiveRun.clickDialog("我知道了");
        // Joining goes through the Zoom SDK rather than an activity start, so the test waits on
        // the meeting service's current meeting number instead.
        assertTrue(AppRun.until(() -> ZoomSDK.getInstance().getMeetingService().getCurrentMeetingID() == 6610023L));
        assertEquals(6610023L, ZoomSDK.getInstance().getMeetingService().getCurrentMeetingID());

        // a live that has not started: the not-started page
        LiveRun.clickIn(list, "心理健康漫谈", R.id.adapter_live_preview_list_item_rl_content);
        // peek leaves the intent queued, so the next get returns this same intent.
        assertTrue(AppRun.until(() -> NotlivingActivity.class.getName().equals(shadowOf(list).peekNextStartedActivity().getComponent().getClassName())));
        Intent later = shadowOf(list).getNextStartedActivity();
        assertEquals(NotlivingActivity.class.getName(), later.getComponent().getClassName());
        // The not-started page gets the id as a String extra, while the player reads an int from
        // the serialized LiveReplayInfo.
        assertEquals("502", later.getStringExtra("liveId"));
    }

    @Test
    public void replayWithAccessCode() throws Exception {
        Activity list = LiveRun.open(PlayBackActivity.class);
        assertTrue(AppRun.until(() -> LiveRun.find(list.getWindow().getDecorView(), "走近人工智能") != null));
        LiveRun.clickIn(list, "走近人工智能", R.id.adapter_hot_recommend_item_image);
        // The access-code dialog is recognised by its confirm button.
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("确定")));
        assertTrue(LiveRun.dialogTexts().toString(), LiveRun.dialogTexts().contains("确定"));
        // The first EditText in the latest dialog's view tree is the code box.
        EditText code = LiveRun.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        code.setText("1234");
        LiveRun.clickDialog("确定");
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that the rejected code opened nothing.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        LiveRun.clickIn(list, "走近人工智能", R.id.adapter_hot_recommend_item_image);
        // The pump gives the first dialog time to be replaced before the wait below.
        AppRun.pump(1000);
        // Checking isShowing stops clickDialog from acting on a dialog that was already dismissed.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog().isShowing() && LiveRun.dialogTexts().contains("确定")));
        LiveRun.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("8888");
        LiveRun.clickDialog("确定");
        Intent replay = shadowOf(list).getNextStartedActivity();
        assertEquals(RePlayNewActivity.class.getName(), replay.getComponent().getClassName());
    }
}
