/*
 * Runs two Robolectric tests on live-course pages against a local stub server that records each
 * form posted to it. Tapping a not-started live in the preview list opens NotlivingActivity; the
 * test checks its texts and the WeChat share toast, and a single back must finish it. Tapping a
 * replay opens RePlayNewActivity. There the test picks the second video, rotates to landscape and
 * opens the line picker, which back closes first. It then chooses another line and compares the
 * player's stream path and the posted getLineList and changeLine forms with the video ids. Every
 * step waits with AppRun.until, because pages load asynchronously.
 */
package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.view.LivePreviewListActivity;
import com.ralnoto.wisdomtree.liveChannels.view.PlayBackActivity;
import com.ralnoto.wisdomtree.livecourse.activity.NotlivingActivity;
import com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StubServer;

/** The not-started page with share, and a meeting-course replay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LivePagesTest {

    /**
     * Prefix of the live endpoints whose posted forms the tests read back from StubServer.
     */
    static final String P = "/appstudent/student/live/";
    /**
     * The introduction must appear exactly once while its full view is closed.
     */
    static final String INTRO = "一起聊聊大学生常见的心理困扰与调适方法。";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void notStartedPageAndShare() throws Exception {
        Activity list = LiveRun.open(LivePreviewListActivity.class);
        assertTrue(AppRun.until(() -> LiveRun.find(list.getWindow().getDecorView(), "心理健康漫谈") != null));
        LiveRun.clickIn(list, "心理健康漫谈", R.id.adapter_live_preview_list_item_rl_content);
        // The next intent is only peeked here, so it is left for AppRun.follow to pick up.
        assertTrue(AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null));
        Activity page = AppRun.follow(list, 3000);
        // The class check shows which screen the tapped list item opened.
        assertEquals(NotlivingActivity.class, page.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(page).contains(INTRO)));
        AppRun.show(page, "notliving");
        List<String> texts = AppRun.texts(page);
        assertTrue(texts.toString(), texts.contains("心理健康漫谈"));
        assertTrue(texts.toString(), texts.contains("主讲人：李华"));
        assertTrue(texts.toString(), texts.contains("05月20日 19:00"));
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, INTRO));   // its full view starts closed

        // share to WeChat on a phone without WeChat
        page.findViewById(R.id.share_btn).performClick();
        // The share button returns no popup, so the popup is read as the application shadow's
        // latest popup window.
        PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_wes).performClick();
        // The toast shows asynchronously, so the test first waits for it, then asserts so that a
        // mismatch reports the actual text.
        assertTrue(AppRun.until(() -> "微信客户端未安装".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());

        // the full introduction is closed (全部 opens it, back closes it first): the first back leaves
        back(page);
        // Finishing on the first back shows that no open introduction view consumed the key.
        assertTrue(page.isFinishing());
    }

    /** The back key pressed and let go. */
    static void back(Activity a) {
        // Both a down and an up event are sent, so handlers that act on either phase of the key
        // see it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Overrides the class's 1400dp height with a phone-sized screen, so rotating to landscape
     * later swaps the longer side.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void meetingCourseReplay() throws Exception {
        Activity list = LiveRun.open(PlayBackActivity.class);
        assertTrue(AppRun.until(() -> LiveRun.find(list.getWindow().getDecorView(), "诗词里的中国") != null));
        LiveRun.clickIn(list, "诗词里的中国", R.id.adapter_hot_recommend_item_image);
        assertTrue(AppRun.until(() -> shadowOf(list).peekNextStartedActivity() != null));
        Activity replay = AppRun.follow(list, 4000);
        assertEquals(RePlayNewActivity.class, replay.getClass());
        // Waits for both the texts and the getLineList form with videoId 5041, because the line
        // request and the screen update arrive separately.
        assertTrue(AppRun.until(() -> AppRun.texts(replay).containsAll(java.util.Arrays.asList("诗词里的中国", "90:00", "高清线路"))
                && "5041".equals(StubServer.last(P + "getLineList").get("videoId"))));
        AppRun.show(replay, "replay");
        List<String> texts = AppRun.texts(replay);
        assertTrue(texts.toString(), texts.contains("诗词里的中国"));
        assertTrue(texts.toString(), texts.contains("90:00"));       // the replay's length
        assertTrue(texts.toString(), texts.contains("高清线路"));     // its default line
        // StubServer.start() serves here to reach the running server; posted keeps the forms in
        // order, so the last entry is the newest request.
        List<java.util.Map<String, String>> lines = StubServer.start().posted(P + "getLineList");
        assertEquals("5041", lines.get(lines.size() - 1).get("videoId"));

        // its second video: 选择 → 第二节视频 plays it (the list the screen opens at start has closed)
        assertTrue(AppRun.until(() -> replay.findViewById(R.id.custom_select_video_view).getVisibility() == View.GONE));
        replay.findViewById(R.id.choose_video_tv).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(replay).contains("第二节视频")));
        AppRun.show(replay, "replay-videos");
        LiveRun.click(replay, "第二节视频");
        // Picking 第二节视频 must request lines for video 5042 and show its 30:00 length.
        assertTrue(AppRun.until(() -> "5042".equals(StubServer.last(P + "getLineList").get("videoId"))
                && AppRun.texts(replay).contains("30:00")));       // its stream asked for, its length shown
        // turned as the screen asks (landscape), 线路 opens its picker over the player, inside the window
        RuntimeEnvironment.setQualifiers("+land");
        AppRun.controller.configurationChange();     // the host turns the same screen
        View window = replay.getWindow().getDecorView();
        // Width exceeding height confirms the window was laid out again in landscape.
        assertTrue(AppRun.until(() -> window.getWidth() > window.getHeight()));
        replay.findViewById(R.id.lineLayout).performClick();
        View picker = replay.findViewById(R.id.custom_select_view);
        // A translationX of 0 means the picker's slide-in has ended.
        assertTrue(AppRun.until(() -> AppRun.texts(replay).contains("流畅线路") && picker.getTranslationX() == 0));   // slid in
        Rect r = new Rect();
        // getGlobalVisibleRect returns false for a hidden view, so this checks that the picker is
        // visible and that its bounds fit inside the landscape window.
        assertTrue(r.toString(), picker.getGlobalVisibleRect(r) && r.bottom <= window.getHeight() && r.right <= window.getWidth());
        AppRun.show(replay, "replay-lines");
        back(replay);   // back closes the line picker first
        assertTrue(AppRun.until(() -> picker.getVisibility() == View.GONE));
        // The back only closed the picker, so the activity must still be running.
        assertTrue(!replay.isFinishing());
        // 流畅线路 hands the player this video's stream on that line
        replay.findViewById(R.id.lineLayout).performClick();
        // The picker is reopened, and the test waits until it is visible and fully slid in before
        // tapping a line.
        assertTrue(AppRun.until(() -> picker.getVisibility() == View.VISIBLE && picker.getTranslationX() == 0));
        LiveRun.click(picker, "流畅线路");
        View player = replay.findViewById(R.id.mediaplayerView);
        // The player view's private "path" field is read by reflection to confirm the line2 stream
        // of video 5042, and the picker must have closed.
        assertTrue(AppRun.until(() -> "http://stream.example/live/back5042/line2.m3u8".equals(ReflectionHelpers.getField(player, "path"))
                && picker.getVisibility() == View.GONE));
        // The changeLine request must name the current video 5042, not the first video 5041.
        assertEquals("5042", StubServer.last(P + "changeLine").get("videoId"));
        assertEquals("http://stream.example/live/back5042/line2.m3u8", ReflectionHelpers.getField(player, "path"));
        AppRun.show(replay, "replay-line2");
        back(replay);   // no line picker is open: the first back leaves
        assertTrue(replay.isFinishing());
    }
}
