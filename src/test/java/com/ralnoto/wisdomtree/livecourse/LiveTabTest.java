/*
 * Tests of the live tab and of the screens it opens, each run after a log-in has opened the tab
 * and its first replies are drawn. A test taps views, waits with AppRun.until for the reply to
 * render, and then checks the texts on screen. Where a tap sends data, the test also checks the
 * form StubServer recorded for that endpoint. Screens opened from the tab are taken from the tab's
 * started intent with AppRun.follow. The booking tests reopen the preview list to read counts the
 * server has updated, and one test pulls the list down with raw touch events to make it read its
 * rows again.
 */
package com.ralnoto.wisdomtree.livecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.view.LivePreviewListActivity;
import com.ralnoto.wisdomtree.liveChannels.view.PlayBackActivity;
import com.ralnoto.wisdomtree.liveChannels.view.SearchActivity;
import com.ralnoto.wisdomtree.liveChannels.view.TreeSalonActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** The live tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class LiveTabTest {

    /**
     * The path prefix of the live endpoints. posted(P + name) gives the forms sent there in order,
     * so the last entry is the newest request.
     */
    static final String P = "/appstudent/student/live/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * The main screen left by the log-in. openLiveTab sets it again before every test.
     */
    private Activity tab;

    /** The program's start, then the user logs in from 我的 and opens the tab "直播". */
    @Before
    public void openLiveTab() throws Exception {
        tab = LiveRun.login();
        LiveRun.click(tab, "直播");
        // Every test starts only after all five texts show, so each can rely on the tab's first
        // requests having been answered.
        assertTrue(AppRun.until(() -> AppRun.texts(tab).containsAll(java.util.Arrays.asList("场直播已经开始，赶快去占座！", "创业路演回顾", "走近人工智能", "6,457", "读书会"))));
    }

    @Test
    public void liveTabShowsCountHotPicksSalonAndReplays() throws Exception {
        AppRun.show(tab, "livetab");
        List<String> texts = AppRun.texts(tab);
        // one live on air (seed 501), so the count bar shows it
        assertTrue(texts.toString(), texts.contains("场直播已经开始，赶快去占座！"));
        assertTrue(texts.toString(), texts.contains("创业路演回顾"));     // hot picks: replays only
        assertTrue(texts.toString(), texts.contains("走近人工智能"));     // replay footer (ended)
        assertTrue(texts.toString(), texts.contains("6,457"));           // salon watchers: 88+4321+2048
        assertTrue(texts.toString(), texts.contains("读书会"));           // salon strip
        // 树下沙龙's channels show their recommended items (seed 504 in 读书会), each opening as its channel's kind
        assertTrue(tab.findViewById(R.id.adapter_tree_salon_item_rl_see).isShown());
        // clickIn climbs from the title to the nearest ancestor that holds the image id, so it
        // taps the picture of that same item.
        LiveRun.clickIn(tab, "诗词里的中国", R.id.adapter_tree_salon_item_image);
        // peek only waits for a start and leaves the intent for follow to open.
        assertTrue(AppRun.until(() -> org.robolectric.Shadows.shadowOf(tab).peekNextStartedActivity() != null));
        Activity opened = AppRun.follow(tab, 3000);
        assertTrue(AppRun.until(() -> AppRun.texts(opened).contains("诗词里的中国")));
        AppRun.show(opened, "livetab-salon-item");
        assertTrue(AppRun.texts(opened).toString(), AppRun.texts(opened).contains("诗词里的中国"));
    }

    /** A hot pick is a replay: tapping it opens the replay player. */
    @Test
    public void hotPickOpensItsReplay() throws Exception {
        LiveRun.clickIn(tab, "创业路演回顾", R.id.adapter_hot_recommend_item_image);
        assertTrue(AppRun.until(() -> org.robolectric.Shadows.shadowOf(tab).peekNextStartedActivity() != null));
        Activity replay = AppRun.follow(tab, 3000);
        // An exact class check, so a subclass of the replay player would fail it.
        assertEquals(com.ralnoto.wisdomtree.livecourse.activity.RePlayNewActivity.class, replay.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(replay).contains("创业路演回顾")));
        assertTrue(AppRun.texts(replay).toString(), AppRun.texts(replay).contains("创业路演回顾"));
    }

    /** The preview list opened from the tab's count bar. */
    private Activity previewList() throws Exception {
        // The count bar opens the preview list. Later calls make a new list from the same tab.
        tab.findViewById(R.id.live_list_count_noti_rl).performClick();
        Activity list = AppRun.follow(tab, 3000);
        // the rows and their counts of bookings come with the list's reply
        assertTrue(AppRun.until(() -> AppRun.texts(list).containsAll(java.util.Arrays.asList("直播中", "心理健康漫谈"))
                && AppRun.texts(list).stream().anyMatch(t -> t.endsWith("人预约"))));
        return list;
    }

    /** What the row of an upcoming live shows as its count of bookings ("356人预约"). */
    private static int bookings(Activity list, String liveName) {
        // Climbs from the title to the list row, the view whose parent is the AbsListView.
        android.view.View row = LiveRun.find(list.getWindow().getDecorView(), liveName);
        while (!(row.getParent() instanceof android.widget.AbsListView))
            row = (android.view.View) row.getParent();
        // The screen's texts are scanned, but a text counts only if it is also found inside this
        // row. For "356人预约" the length is 6, and substring(0, 3) gives 356.
        for (String t : AppRun.texts(list))
            if (t.endsWith("人预约") && LiveRun.find(row, t) != null)
                return Integer.parseInt(t.substring(0, t.length() - 3));
        // Reached when the row shows no text ending in the suffix.
        throw new AssertionError("no count of bookings in the row of " + liveName);
    }

    @Test
    public void upcomingLivesBookAndCancel() throws Exception {
        Activity list = previewList();
        assertEquals(LivePreviewListActivity.class, list.getClass());
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("直播中"));
        assertTrue(texts.toString(), texts.contains("心理健康漫谈"));
        assertFalse(texts.toString(), texts.contains("诗词里的中国"));   // ended lives are not listed
        int before = bookings(list, "心理健康漫谈");

        // click taps the first visible 预约, which the form check below ties to live 502.
        LiveRun.click(list, "预约");
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("取消")));
        // The liveId of the newest booking form shows which row was booked.
        List<Map<String, String>> booked = StubServer.start().posted(P + "reservationCount");
        assertEquals("502", booked.get(booked.size() - 1).get("liveId"));
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("取消"));
        // the list read again counts the booking
        assertEquals(before + 1, bookings(previewList(), "心理健康漫谈"));

        // The cancel is tapped on the first list, not on the one just opened.
        LiveRun.click(list, "取消");
        assertTrue(AppRun.until(() -> !AppRun.texts(list).contains("取消")));
        List<Map<String, String>> cancelled = StubServer.start().posted(P + "delReservationCount");
        assertEquals("502", cancelled.get(cancelled.size() - 1).get("liveId"));
        Activity again = previewList();
        // After the cancel the server's count is back to its starting value.
        assertEquals(before, bookings(again, "心理健康漫谈"));
        AppRun.show(again, "livepreview");
    }

    /** A booking cancelled in the list stays cancelled when the list is pulled down to read it again. */
    @Test
    public void cancelledBookingStaysCancelledAfterPull() throws Exception {
        Activity list = previewList();
        LiveRun.click(list, "预约");
        assertTrue(AppRun.until(() -> AppRun.texts(list).contains("取消")));
        LiveRun.click(list, "取消");
        assertTrue(AppRun.until(() -> !AppRun.texts(list).contains("取消")));
        StubServer server = StubServer.start();
        // The count of list requests before the pull lets the wait below see a new one.
        int asked = server.posted(P + "findLiveList").size();
        android.view.View pull = list.findViewById(R.id.activity_live_preview_list_refresh_view);
        float x = pull.getWidth() / 2f;
        // DOWN at y 10, then 15 moves from 60 to 760 in 50 px steps and an UP at 760, a drag of
        // 750 px down the refresh view.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 760; y += 50)
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 800, android.view.MotionEvent.ACTION_UP, x, 760, 0));
        // The new request alone is not enough: the progress dialog pd must also be hidden, meaning
        // the reply has been applied to the rows.
        assertTrue(AppRun.until(() -> server.posted(P + "findLiveList").size() > asked
                && !((com.ralnoto.wisdomtree.base.BaseActivity) list).pd.isShowing()));
        // isPreview true: the row offers 预约 again, not 取消
        android.widget.AbsListView rows = list.findViewById(R.id.activity_live_preview_list_content_view);
        // null means no row for 502 was found, which fails the check just as false does.
        Boolean offersBooking = null;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            // The adapter's items are read directly, and only the item with liveId "502" is
            // checked.
            if (row instanceof com.ralnoto.wisdomtree.liveChannels.bean.LivePreviewListBean
                    && "502".equals(((com.ralnoto.wisdomtree.liveChannels.bean.LivePreviewListBean) row).liveId))
                offersBooking = ((com.ralnoto.wisdomtree.liveChannels.bean.LivePreviewListBean) row).isPreview;
        }
        assertEquals(Boolean.TRUE, offersBooking);
    }

    /** The on-air live's picture shows in the list with a size, and a touch on it opens the player. */
    @Test
    public void onAirLiveOpensFromItsPicture() throws Exception {
        Activity list = previewList();
        android.view.View row = LiveRun.find(list.getWindow().getDecorView(), "大学生职业规划");
        // Climbs from the title until an ancestor holds the banner image, which is that row's
        // picture.
        while (row.findViewById(R.id.image_banner) == null)
            row = (android.view.View) row.getParent();
        android.widget.ImageView picture = row.findViewById(R.id.image_banner);
        int[] at = new int[2];
        android.view.View decor = list.getWindow().getDecorView();
        // The picture must have a drawable and be on screen before a tap on its centre can land on
        // it.
        java.util.function.BooleanSupplier onScreen = () -> picture.getDrawable() != null && AppRun.onScreen(picture);
        assertTrue(AppRun.until(onScreen));
        AppRun.show(list, "livepreview-onair");
        // getLocationInWindow fills at with the picture's x and y in the window.
        picture.getLocationInWindow(at);
        // The size and position go into the failure message.
        assertTrue("picture " + picture.getWidth() + "x" + picture.getHeight() + " at " + at[0] + "," + at[1], onScreen.getAsBoolean());
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        // Sent through the decor view, DOWN then UP at the same point reach the picture by
        // hit-testing, as a finger would, rather than through performClick.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // the attendance notice takes a tap once its count-down ends, then the player opens on this live
        assertTrue(AppRun.until(() -> LiveRun.dialogTexts().contains("我知道了")));
        LiveRun.clickDialog("我知道了");
        android.content.Intent player = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivityOld.class.getName(), player.getComponent().getClassName());
        // The player gets the on-air seed live 501.
        assertEquals(501, ((com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo) player.getSerializableExtra("liveInfo")).liveId);
    }

    @Test
    public void replaysSearchAndSalonChannels() throws Exception {
        tab.findViewById(R.id.live_list_see_all).performClick();
        Activity replays = AppRun.follow(tab, 3000);
        assertEquals(PlayBackActivity.class, replays.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(replays).containsAll(java.util.Arrays.asList("诗词里的中国", "走近人工智能"))));
        List<String> texts = AppRun.texts(replays);
        assertTrue(texts.toString(), texts.contains("诗词里的中国") && texts.contains("走近人工智能"));
        // A live that has not started does not appear among the replays.
        assertFalse(texts.toString(), texts.contains("心理健康漫谈"));

        tab.findViewById(R.id.live_banner_title_bar_search).performClick();
        Activity search = AppRun.follow(tab, 3000);
        assertEquals(SearchActivity.class, search.getClass());
        EditText box = search.findViewById(R.id.activity_search_filter_edit);
        box.setText("人工智能");
        // onEditorAction with the search action runs the box's editor-action handling, as the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.until(() -> AppRun.texts(search).contains("走近人工智能")));
        AppRun.show(search, "livesearch");
        texts = AppRun.texts(search);
        List<Map<String, String>> searched = StubServer.start().posted(P + "searchList");
        // The newest searchList form carries the typed text under info.
        assertEquals("人工智能", searched.get(searched.size() - 1).get("info"));
        assertTrue(texts.toString(), texts.contains("走近人工智能"));
        // A replay that does not match the text is left out of the results.
        assertFalse(texts.toString(), texts.contains("诗词里的中国"));

        // The tab is still usable after the other screens were opened, so the salon opens from it
        // too.
        tab.findViewById(R.id.live_list_tree_salon).performClick();
        Activity salon = AppRun.follow(tab, 3000);
        assertEquals(TreeSalonActivity.class, salon.getClass());
        assertTrue(AppRun.until(() -> AppRun.texts(salon).containsAll(java.util.Arrays.asList("树下沙龙", "诗词里的中国"))));
        AppRun.show(salon, "livesalon");
        texts = AppRun.texts(salon);
        assertTrue(texts.toString(), texts.contains("树下沙龙"));
        assertTrue(texts.toString(), texts.contains("诗词里的中国"));
    }

    /** Searching with an empty box sends nothing and shows the app's prompt. */
    @Test
    public void emptySearchPrompts() throws Exception {
        tab.findViewById(R.id.live_banner_title_bar_search).performClick();
        Activity search = AppRun.follow(tab, 2000);
        // The request count before the search lets the last check prove that nothing was sent.
        int before = StubServer.start().posted(P + "searchList").size();
        ((EditText) search.findViewById(R.id.activity_search_filter_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.pump(500);
        // The prompt is read from the toast's view tree with LiveRun.collect, which keeps
        // non-empty visible texts.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        List<String> shown = new java.util.ArrayList<>();
        LiveRun.collect(toast.getView(), shown);
        assertTrue(shown.toString(), shown.contains("请输入搜索内容"));
        // The same count means the empty search sent no request.
        assertEquals(before, StubServer.start().posted(P + "searchList").size());
    }
}
