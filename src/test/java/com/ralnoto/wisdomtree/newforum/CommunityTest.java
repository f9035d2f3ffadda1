/*
 * Robolectric tests that drive the app's community screens: the square tab with its article list,
 * the tree-down web pages, the small-tree forum with its posts, comments and replies, a course's
 * discussion board, and the "my posts" page. Each test logs a user in through ForumRun.login, then
 * builds or follows activities and checks what they show against StubServer, whose posted(path)
 * lists the form fields of every request sent to a path. State is shared across steps: the main
 * screen kept in MainGroupActivity.activityInstance, the admin and ban flags on NewForumFragment,
 * and the server's record of requests. The private helpers find rows, answer dialogs, open a post
 * or its replies and make picture files, so the tests read as a user's path.
 */
package com.ralnoto.wisdomtree.newforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.widget.PageBottom;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** The square tab, the tree-down pages, the small-tree forum and "my posts". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    /**
     * Runs once before any test in the class, so every test below can reach the stub server's
     * endpoints from its first request.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The main screen the log-in left, then its tab "广场" (which keeps the courses studied, MyCourseUtils). */
    public static Activity square() throws Exception {
        // The main screen is taken from the static field the log-in leaves, so callers must log in
        // first or this is null; selecting bottom item 3 switches it to the square tab, and the
        // pump lets its requests be answered.
        Activity main = MainGroupActivity.activityInstance;
        ((PageBottom) main.findViewById(R.id.bottom)).setCheckedItem(3);
        AppRun.pump(3000);
        return main;
    }

    @Test
    public void squareShowsArticlesTreeDownStripAndSmallTreeBadge() throws Exception {
        // The square asks for this user's courses, articles and small-tree count; the first
        // condition waits for a course row and a non-empty badge on the small-tree entry.
        ForumRun.login("13800000015");
        Activity main = square();
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("中国传统文化")
                && ((android.widget.TextView) main.findViewById(R.id.small_tree_count)).getText().length() > 0));
        AppRun.show(main, "square");
        List<String> texts = AppRun.texts(main);
        // texts is reassigned further down, so this alias keeps the square's first read, which
        // holds the badge count compared with the forum's post count at the end of the test.
        List<String> badge = texts;
        // the courses studied (何苗: 中国传统文化) head the list, the strip follows them, the articles further down
        assertTrue(texts.toString(), texts.contains("中国传统文化"));
        // The studied courses and the tree-down strip sit above the articles, so the list is
        // scrolled to the strip and then to its end before the articles are looked for.
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.new_forum_listview);
        assertTrue(AppRun.until(() -> ForumRun.scrollTo(main, list, "树下讲文：读《论语》") != null));
        // Selecting the last position brings the articles at the bottom of the list into view, so
        // their titles can be read.
        list.setSelection(list.getCount() - 1);
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("冬日校园的第一场雪") && AppRun.texts(main).contains("期末考试时间安排公布")));
        texts = AppRun.texts(main);
        assertTrue(texts.toString(), texts.contains("冬日校园的第一场雪"));
        assertTrue(texts.toString(), texts.contains("期末考试时间安排公布"));
        // an article opens in the article page and counts as read
        android.view.View article = row(ForumRun.find(main, "冬日校园的第一场雪"));
        // The read count is taken before the article is opened; once the list is read again it
        // must show this value plus one, for example 20 before and 21 after.
        int read = Integer.parseInt(((android.widget.TextView) article.findViewById(R.id.see_num)).getText().toString());
        list.performItemClick(article, list.getPositionForView(article), 0);
        // The tap starts the article page for a result, so it is read from the shadow's
        // started-activity queue; the extras checked below say the page was opened from the square
        // ("4") with a web address.
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(com.ralnoto.wisdomtree.course.course.activity.OverseasActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("4", page.getStringExtra("from"));
        assertTrue(page.getStringExtra("xinxianshiUrl"), page.getStringExtra("xinxianshiUrl").startsWith("http"));
        // Opening counts as a read only once the stub server has a saveDailyArticleRead request,
        // checked both by the last request and by the recorded list.
        assertTrue(AppRun.until(() -> StubServer.last("/appstudent/student/bbs/saveDailyArticleRead") != null));
        assertTrue(!StubServer.start().posted("/appstudent/student/bbs/saveDailyArticleRead").isEmpty());
        // a like on the article page is kept: the list read again counts it, and the article opens liked
        // (the page gets its own copy of the article, as on a phone, where the intent is parcelled)
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the intent to a parcel and creating a new intent from it at position 0 gives the
        // article page a separate copy of its extras, so a like it records cannot reach the list's
        // own objects in memory.
        page.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity articlePage = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.OverseasActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        android.widget.TextView zan = (android.widget.TextView) articlePage.findViewById(R.id.zan_btn);
        // The page shows the article's like count from the server, 8 here; one tap must make it 9.
        assertEquals("8", zan.getText().toString());
        zan.performClick();
        assertTrue(AppRun.until(() -> "9".equals(zan.getText().toString())));
        ((com.ralnoto.wisdomtree.widget.MyListView) list).doRefresh();
        // The refreshed row must show 9 likes; the row is looked up again because a refresh can
        // bind the title to a different view.
        assertTrue(AppRun.until(() -> "9".equals(((android.widget.TextView) row(ForumRun.scrollTo(main, list, "冬日校园的第一场雪"))
                .findViewById(R.id.zan_num)).getText().toString())));
        // Rows are found again after the refresh, since a view kept from before may now show
        // another article.
        article = row(ForumRun.find(main, "冬日校园的第一场雪"));
        assertEquals(String.valueOf(read + 1), ((android.widget.TextView) article.findViewById(R.id.see_num)).getText().toString());   // the read kept
        AppRun.show(main, "square-article-read");
        // Opening the article a second time must start the page already liked, with the count of 9
        // and the highlighted colour checked below.
        list.performItemClick(article, list.getPositionForView(article), 0);
        articlePage = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.course.activity.OverseasActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        AppRun.show(articlePage, "article-liked");
        assertEquals("9", ((android.widget.TextView) articlePage.findViewById(R.id.zan_btn)).getText().toString());
        // shown liked: the button in the app's colour, not grey
        assertEquals(articlePage.getResources().getColor(R.color.common),
                ((android.widget.TextView) articlePage.findViewById(R.id.zan_btn)).getCurrentTextColor());
        // the small-tree entry opens the forum with the count of its posts, the count the square's badge showed
        main.findViewById(R.id.xiaoshulin).performClick();
        // The small-tree entry starts its forum for a result; the intent is then used to build
        // that activity so its list can be read.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmallTreeActivity.class.getName(), next.getComponent().getClassName());
        Activity forum = Robolectric.buildActivity(SmallTreeActivity.class, next).setup().get();
        android.widget.ListView posts = (android.widget.ListView) forum.findViewById(R.id.list_view);
        // The list has headers and footers, so it has posts only once its count is larger than
        // those two together.
        assertTrue(AppRun.until(() -> posts.getCount() > posts.getHeaderViewsCount() + posts.getFooterViewsCount()));
        // The number of posts is the list's count less its headers and footers, for example 14
        // rows with 1 header and 1 footer gives 12 posts, and the page's 共…条贴子 line must carry
        // that number.
        int count = posts.getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount();
        AppRun.show(forum, "small-tree-count");
        assertTrue(AppRun.texts(forum).toString(), AppRun.texts(forum).contains("共" + count + "条贴子"));
        // The badge read on the square before any scrolling must hold the same number as the
        // forum's own post count.
        assertTrue(badge.toString(), badge.contains(String.valueOf(count)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void treeDownPagesAndMyPosts() throws Exception {
        // The log-in returns the screen it lands on, the 我的 page, where the club's entry is looked
        // for.
        Activity me = ForumRun.login("13800000015");
        // 我的 → 树下活动: the club's page
        assertTrue(AppRun.until(() -> ForumRun.find(me, "树下活动") != null));
        android.view.View item = ForumRun.find(me, "树下活动");
        // The text found may sit inside a row that takes the tap, so parents are climbed until a
        // clickable view is reached; this depends on such a parent existing.
        while (!item.isClickable())
            item = (android.view.View) item.getParent();
        // The tap goes through a helper of the log-in tests, and follow returns the activity that
        // the tap started, checked here by its class.
        com.ralnoto.wisdomtree.login.AccountJobsTest.tap(item);
        Activity activities = AppRun.follow(me, 500);
        assertEquals(com.ralnoto.wisdomtree.login.ExclusiveActivity.class, activities.getClass());
        backStepsBackInThePage(activities);
        Activity main = square();
        // The strip is found by scrolling the square's list to the lecture title; its parent view
        // takes the click that opens the detail page.
        assertTrue(AppRun.until(() -> ForumRun.scrollTo(main, (android.widget.ListView) main.findViewById(R.id.new_forum_listview), "树下讲文：读《论语》") != null));
        ((android.view.View) ForumRun.scrollTo(main, (android.widget.ListView) main.findViewById(R.id.new_forum_listview), "树下讲文：读《论语》").getParent()).performClick();
        Activity detail = AppRun.follow(main, 500);
        assertEquals(TreeDownDetialActivity.class, detail.getClass());
        AppRun.show(detail, "tree-down-detail");
        // The loaded page shows its web view and no 刷新 (refresh) prompt over it, the state a
        // failed load would leave.
        assertTrue(AppRun.texts(detail).toString(), detail.findViewById(R.id.webview).isShown() && !AppRun.texts(detail).contains("刷新"));
        // The detail address carries the activity id, the user's id, the school id and
        // from=treeSpace, so a change to any of these parameters fails here.
        assertEquals("http://club.portal.example/activity/detail?id=11&userId=100015&schoolId=134&from=treeSpace",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        // the page's close button calls the app through its bridge
        Object bridge = shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("cardOrActiveAppWebView");
        java.lang.reflect.Method close = bridge.getClass().getDeclaredMethod("closeCardOrActiveView");
        // setAccessible is needed because reflection is used to invoke the bridge method, which
        // the test cannot call through a declared type; the detail page must then be finishing.
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(detail.isFinishing());

        // The strip's 查看 (view) link opens the club's activity list page, whose address must end
        // with the user, school and user type parameters.
        ForumRun.find(main, "查看").performClick();
        Activity more = AppRun.follow(main, 500);
        assertEquals(TreeDownMoreActivity.class, more.getClass());
        String url = shadowOf((android.webkit.WebView) more.findViewById(R.id.webView)).getLastLoadedUrl();
        // assertTrue with the address as message shows the whole URL if its ending differs.
        assertTrue(url, url.endsWith("/club/student/activity/toActivityList?userId=100015&schoolId=134&userType=5"));
        backStepsBackInThePage(more);

        // the message button opens "my posts" with its two pages
        main.findViewById(R.id.new_forum_msg).performClick();
        Activity mine = AppRun.follow(main, 500);
        assertEquals(MyForumActivity.class, mine.getClass());
        assertTrue(AppRun.texts(mine).toString(), AppRun.texts(mine).containsAll(java.util.Arrays.asList("我的贴子", "与我相关")));
    }

    /** A club page as loaded: no 刷新 over it; with an activity opened in the page, back goes back to the list. */
    private static void backStepsBackInThePage(Activity screen) throws Exception {
        // Both club pages give their web view the id webView, which lets this helper serve either
        // of them.
        android.webkit.WebView web = screen.findViewById(R.id.webView);
        AppRun.show(screen, "tree-down-" + screen.getClass().getSimpleName());
        assertTrue(AppRun.texts(screen).toString(), web.isShown() && !AppRun.texts(screen).contains("刷新"));
        // Two history entries, the loaded list and then an activity detail, let the web view step
        // back, so the back key must go back in the page rather than close the screen.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());     // the page's own steps: the list, an activity
        shadowOf(web).pushEntryToHistory("http://club.portal.example/activity/detail?id=11");
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Exactly one goBack call proves the key was used by the web view and not passed on to
        // finish the activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void smallTreeListsPostsAndSendsANewOne() throws Exception {
        ForumRun.login("13800000001");
        // The forum is built directly with a postCount extra of 12, as a launch from the square
        // would supply it, and then reads its list.
        Activity forum = Robolectric.buildActivity(SmallTreeActivity.class,
                new Intent().putExtra("postCount", 12)).setup().get();
        assertTrue(AppRun.until(() -> ForumRun.scroll(forum, (android.widget.ListView) forum.findViewById(R.id.list_view)).contains("图书馆三楼的自习室今晚开到几点？")));
        AppRun.show(forum, "small-tree");
        android.widget.ListView posts = (android.widget.ListView) forum.findViewById(R.id.list_view);
        assertTrue(ForumRun.scroll(forum, posts).contains("图书馆三楼的自习室今晚开到几点？"));

        // like a post: the count on its row goes up
        android.view.View row = row(ForumRun.scrollTo(forum, posts, "图书馆三楼的自习室今晚开到几点？"));
        // Tapping the like area sends praisePost; the row's count must then read 4.
        row.findViewById(R.id.zan_layout).performClick();
        assertTrue(AppRun.until(() -> "4".equals(((android.widget.TextView) row(ForumRun.find(forum, "图书馆三楼的自习室今晚开到几点？")).findViewById(R.id.zan)).getText().toString())));
        // The first recorded praisePost request must name post 501, the post whose row was tapped.
        assertEquals("501", StubServer.start().posted("/appstudent/student/bbs/praisePost").get(0).get("postId"));
        assertEquals("4", ((android.widget.TextView) row(ForumRun.find(forum, "图书馆三楼的自习室今晚开到几点？"))
                .findViewById(R.id.zan)).getText().toString());
        // the like is kept: the list read again counts it
        Activity reread = Robolectric.buildActivity(SmallTreeActivity.class, forum.getIntent()).setup().get();
        android.widget.ListView rows = (android.widget.ListView) reread.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> ForumRun.scroll(reread, rows).contains("图书馆三楼的自习室今晚开到几点？")));
        assertEquals("4", ((android.widget.TextView) row(ForumRun.scrollTo(reread, rows, "图书馆三楼的自习室今晚开到几点？"))
                .findViewById(R.id.zan)).getText().toString());

        // open it: its comments and their second-level replies show; a new comment joins them
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Following the forum returns the post page it started; the conditions below wait for
        // first-level comments and a second-level reply inside them.
        Activity post = AppRun.follow(forum, 2000);
        assertEquals(SmallTreeContentActivity.class, post.getClass());
        android.widget.ListView comments = (android.widget.ListView) post.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> ForumRun.scroll(post, comments).containsAll(java.util.Arrays.asList("好像是晚上十点", "考试周会延长到十一点"))
                && ForumRun.scroll(post, comments).toString().contains("谢谢！")));
        AppRun.show(post, "small-tree-post");
        List<String> texts = ForumRun.scroll(post, comments);
        assertTrue(texts.toString(), texts.contains("好像是晚上十点"));
        assertTrue(texts.toString(), texts.contains("考试周会延长到十一点"));
        assertTrue(texts.toString(), texts.toString().contains("谢谢！"));
        // The reply box is opened first; sending with nothing typed must be refused with a toast
        // and no request.
        post.findViewById(R.id.click2reply).performClick();
        post.findViewById(R.id.sendTz).performClick();
        assertEquals("您还未输入评论内容", ForumRun.toast());
        ((EditText) post.findViewById(R.id.edittext)).setText("我也想知道");
        // With text typed, the send must post saveFirstComment for post 501, and the new comment
        // must appear in the list.
        post.findViewById(R.id.sendTz).performClick();
        assertTrue(AppRun.until(() -> ForumRun.scroll(post, comments).contains("我也想知道")));
        assertEquals("501", StubServer.start().posted("/appstudent/student/bbs/saveFirstComment").get(0).get("postId"));
        assertTrue(ForumRun.scroll(post, comments).contains("我也想知道"));

        // a long press on one's own comment offers delete; the post opened again has it no more
        android.view.View mine = row(ForumRun.scrollTo(post, comments, "我也想知道"));
        // The long-click listener is called directly with the row and its position, which opens
        // the popup that offers delete for the user's own comment.
        comments.getOnItemLongClickListener().onItemLongClick(comments, mine, comments.getPositionForView(mine), 0);
        // The popup is the latest one the application shadow recorded; its delete view removes the
        // comment from the list.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete).performClick();
        assertTrue(AppRun.until(() -> !ForumRun.scroll(post, comments).contains("我也想知道")));
        // The row is looked up again in the forum, which was left open under the post page, before
        // the post is opened a second time.
        row = row(ForumRun.scrollTo(forum, posts, "图书馆三楼的自习室今晚开到几点？"));
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity again = AppRun.follow(forum, 2000);
        assertTrue(AppRun.until(() -> ForumRun.scroll(again, (android.widget.ListView) again.findViewById(R.id.list_view)).contains("好像是晚上十点")));
        texts = ForumRun.scroll(again, (android.widget.ListView) again.findViewById(R.id.list_view));
        // The post opened again reads its comments from the server, so the deleted comment must be
        // gone there while the other comment stays.
        assertTrue(texts.toString(), texts.contains("好像是晚上十点") && !texts.contains("我也想知道"));

        // back in the list: the editor shows only once 写帖 is tapped; write a post
        assertTrue(!AppRun.texts(forum).contains("发送"));
        forum.findViewById(R.id.click_tz).performClick();
        assertTrue(AppRun.texts(forum).contains("发送"));
        ((EditText) forum.findViewById(R.id.content_edt)).setText("");
        forum.findViewById(R.id.send).performClick();
        assertEquals("内容不可为空", ForumRun.toast());

        ((EditText) forum.findViewById(R.id.content_edt)).setText("明天一起去图书馆吗");
        forum.findViewById(R.id.send).performClick();
        // The wait ends only when the success toast and the new post in the list are both there,
        // since the list is read again after the send.
        assertTrue(AppRun.until(() -> "发送成功".equals(ForumRun.toast()) && ForumRun.scroll(forum, posts).contains("明天一起去图书馆吗")));
        assertEquals("发送成功", ForumRun.toast());
        List<Map<String, String>> saved = StubServer.start().posted("/appstudent/student/bbs/savePost");
        // The last savePost request is the one just sent; besides the content it must carry school
        // id 3001.
        Map<String, String> sent = saved.get(saved.size() - 1);
        assertEquals("明天一起去图书馆吗", sent.get("content"));
        assertEquals("3001", sent.get("schoolId"));
        assertTrue(ForumRun.scroll(forum, posts).contains("明天一起去图书馆吗"));
    }

    /** From the start: 王芳 likes 陈雨's comment on a small-tree post; the post opened again counts her like. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aCommentLikeIsKept() throws Exception {
        ForumRun.login("13800000011");
        // smallTreePost opens the forum from the square's entry and then the library post, with
        // its comments read.
        Activity post = smallTreePost(square());
        android.widget.ListView comments = (android.widget.ListView) post.findViewById(R.id.list_view);
        // The comment starts with 2 likes; tapping its like region must make 3 and send
        // praiseComment for comment 701.
        assertTrue(AppRun.until(() -> "2".equals(likes(post, comments))));
        row(ForumRun.scrollTo(post, comments, "好像是晚上十点")).findViewById(R.id.zan_click_region).performClick();
        assertTrue(AppRun.until(() -> "3".equals(likes(post, comments))));
        assertEquals("701", StubServer.last("/appstudent/student/bbs/praiseComment").get("commentId"));

        // the post opened again: the like is counted, hers
        post.finish();
        Activity again = smallTreePost(MainGroupActivity.activityInstance);
        android.widget.ListView reread = (android.widget.ListView) again.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> "3".equals(likes(again, reread))));
        AppRun.show(again, "comment-liked");
        assertEquals("3", likes(again, reread));
    }

    /** The small tree as a user opens it from the start: logged in from 我的, the square's small-tree entry. */
    private static Activity smallTree(String mobile) throws Exception {
        // The log-in comes first because the square and its small-tree entry are read from the
        // main screen it leaves.
        ForumRun.login(mobile);
        Activity main = square();
        main.findViewById(R.id.xiaoshulin).performClick();
        // The forum is the activity that the small-tree entry started, returned by follow.
        return AppRun.follow(main, 1500);
    }

    /** The like count on the row of 陈雨's comment 好像是晚上十点. */
    private static String likes(Activity post, android.widget.ListView comments) {
        // The row is found by the comment's text each time, since scrolling may bind the comment
        // to another view.
        return ((android.widget.TextView) row(ForumRun.scrollTo(post, comments, "好像是晚上十点")).findViewById(R.id.zan)).getText().toString();
    }

    @Test
    public void secondLevelRepliesAndReportingAPost() throws Exception {
        ForumRun.login("13800000001");
        // Gson builds the post and its first comment from JSON, in the form the forum passes them
        // in intents, so the reply page can be started directly.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.ralnoto.wisdomtree.newforum.bean.SmallTreeTopic topic = gson.fromJson(
                "{\"id\":501,\"userId\":100002,\"userName\":\"周航\",\"content\":\"图书馆三楼的自习室今晚开到几点？\",\"commentCount\":2}",
                com.ralnoto.wisdomtree.newforum.bean.SmallTreeTopic.class);
        com.ralnoto.wisdomtree.newforum.bean.SmallTreeFirstReply first = gson.fromJson(
                "{\"id\":701,\"postId\":501,\"userId\":100003,\"userName\":\"陈雨\",\"content\":\"好像是晚上十点\",\"secondCommentCount\":1}",
                com.ralnoto.wisdomtree.newforum.bean.SmallTreeFirstReply.class);
        // as SmallTreeContentAdapter opens a comment's replies
        Activity replies = Robolectric.buildActivity(SmallTreeReplyActivity.class, new Intent()
                .putExtra("replyNum", 0).putExtra("firstReply", first).putExtra("topic", topic)).setup().get();
        assertTrue(AppRun.until(() -> ForumRun.scroll(replies, (android.widget.ListView) replies.findViewById(R.id.list_view)).toString().contains("谢谢！")));
        android.widget.ListView list = (android.widget.ListView) replies.findViewById(R.id.list_view);
        List<String> seen = ForumRun.scroll(replies, list);
        assertTrue(seen.toString(), seen.toString().contains("谢谢！"));
        // The first findMoreSecondComment request must ask for comment 701, the id given in the
        // firstReply JSON.
        assertEquals("701", StubServer.start().posted("/appstudent/student/bbs/findMoreSecondComment").get(0).get("commentId"));
        // The reply box is opened, filled and sent; the new second-level reply must then appear in
        // the list.
        replies.findViewById(R.id.click2reply).performClick();
        ((EditText) replies.findViewById(R.id.edittext)).setText("不客气");
        replies.findViewById(R.id.sendTz).performClick();
        assertTrue(AppRun.until(() -> ForumRun.scroll(replies, list).toString().contains("不客气")));
        Map<String, String> sent = StubServer.start().posted("/appstudent/student/bbs/saveSecondComment").get(0);
        // A second-level reply names its parent comment (701) and the post it belongs to (501),
        // both taken from the beans given in the intent.
        assertEquals("701", sent.get("parentId"));
        assertEquals("501", sent.get("postId"));
        assertTrue(ForumRun.scroll(replies, list).toString().contains("不客气"));

        // report the post, as the list's menu opens the report screen
        Activity report = Robolectric.buildActivity(BBsReportActivity.class, new Intent()
                .putExtra("type", true).putExtra("topic", topic)).setup().get();
        AppRun.pump(300);
        // Pressing report before any reason is chosen must send nothing to informPost.
        report.findViewById(R.id.jubao_btn).performClick();
        assertTrue(StubServer.start().posted("/appstudent/student/bbs/informPost").isEmpty());
        ((android.view.View) ForumRun.find(report, "垃圾营销").getParent()).performClick();
        report.findViewById(R.id.jubao_btn).performClick();
        assertTrue(AppRun.until(() -> "谢谢您的举报!".equals(ForumRun.toast())));
        assertEquals("谢谢您的举报!", ForumRun.toast());
        // The report's content field carries the chosen reason's text.
        assertEquals("垃圾营销", StubServer.start().posted("/appstudent/student/bbs/informPost").get(0).get("content"));
    }

    @Test
    public void smallTreePostWithAPictureUploadsItFirst() throws Exception {
        ForumRun.login("13800000001");
        // The storage permission is granted up front so the forum's picture path runs without a
        // permission prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // picture writes a small one-colour JPEG into the app's cache folder; its absolute path is
        // given back as if the gallery had chosen it.
        java.io.File pic = picture("snow.jpg", 0xff3366cc);
        Activity forum = Robolectric.buildActivity(SmallTreeActivity.class,
                new Intent().putExtra("postCount", 12)).setup().get();
        AppRun.pump(2000);
        forum.findViewById(R.id.click_tz).performClick();
        forum.findViewById(R.id.add_pic).performClick();
        // The picture chooser is the latest dialog; its second option opens the gallery picker for
        // a result.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(com.ralnoto.wisdomtree.newforum.multi_image_selector.MultiImageSelectorActivity.class.getName(),
                pick.intent.getComponent().getClassName());
        // The picker is asked to allow at most 3 pictures, the limit the forum sets in the
        // max_select_count extra.
        assertEquals(3, pick.intent.getIntExtra("max_select_count", 0));
        // The chosen path is handed back under select_result, the key the picker's result uses, as
        // one entry in a string list.
        shadowOf(forum).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new java.util.ArrayList<>(java.util.Arrays.asList(pic.getAbsolutePath()))));

        ((EditText) forum.findViewById(R.id.content_edt)).setText("下雪了");
        forum.findViewById(R.id.send).performClick();
        assertTrue(AppRun.until(() -> "发送成功".equals(ForumRun.toast())));
        // A post with a picture uploads it first: one addAttachment upload, then an addOnlineData
        // record, and only then savePost.
        assertEquals(1, StubServer.start().posted("/appstudent/appserver/upload/addAttachment").size());
        Map<String, String> data = StubServer.start().posted("/onlineSchool/app/addOnlineData").get(0);
        // The record's name and suffix are split from the file name, so "snow.jpg" gives "snow"
        // and "jpg", and its url points into the server's upload folder.
        assertEquals("snow", data.get("name"));
        assertEquals("jpg", data.get("suffix"));
        assertTrue(data.get("url"), data.get("url").contains("/upload/"));
        assertEquals("发送成功", ForumRun.toast());
        List<Map<String, String>> posts = StubServer.start().posted("/appstudent/student/bbs/savePost");
        Map<String, String> sent = posts.get(posts.size() - 1);
        assertEquals("下雪了", sent.get("content"));
        // The post carries the uploaded picture in listDataJsonStr, found by the upload folder in
        // its text.
        assertTrue(sent.get("listDataJsonStr"), sent.get("listDataJsonStr").contains("/upload/"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void smallTreeChooserReadsAndItsFirstRowTakesAPhoto() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone has a camera app
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Take";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity forum = smallTree("13800000001");
        forum.findViewById(R.id.click_tz).performClick();
        forum.findViewById(R.id.add_pic).performClick();
        android.view.View chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The chooser must have all three rows (take photo, album, cancel) before the first is
        // tapped.
        for (String row : new String[]{"拍照", "相册", "取消"})
            assertNotNull(row, ForumRun.find(chooser, row));
        ForumRun.find(chooser, "拍照").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(forum).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera writes its photo where it was asked to
        android.net.Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picture("shot.jpg", 0xff66aa33).toPath(), new java.io.File(out.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The camera's result is OK with no data, since the photo is already at the given output
        // address; the forum must then count one picture.
        shadowOf(forum).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(AppRun.until(() -> "1".equals(((android.widget.TextView) forum.findViewById(R.id.add_pic_num)).getText().toString())));
        AppRun.show(forum, "small-tree-photo-taken");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void anAdminPinsBansAndDeletesAndAUserDeletesTheirOwnPost() throws Exception {
        // a small-tree admin, known as such once the square has asked
        Activity forum = smallTree("13800000010");
        android.widget.ListView posts = (android.widget.ListView) forum.findViewById(R.id.list_view);
        String text = "期末复习计划打卡第一天";
        // isAdmin is a static flag set from the square's reply; the posts' admin menu depends on
        // it, so the wait covers both the flag and the post showing.
        assertTrue(AppRun.until(() -> NewForumFragment.isAdmin && ForumRun.scrollTo(forum, posts, text) != null));    // the square's reply: an admin
        // For an admin the row's delete view opens an options dialog: first to pin, second to ban,
        // third to delete, as the steps below use them.
        row(ForumRun.scrollTo(forum, posts, text)).findViewById(R.id.delete).performClick();
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ForumRun.find(options.getWindow().getDecorView(), "置顶") != null);
        options.findViewById(R.id.first).performClick();
        // A pinned post's text gains the 置顶 prefix and moves to position 0 after the list's
        // headers.
        assertTrue(AppRun.until(() -> posts.getPositionForView(row(ForumRun.scrollTo(forum, posts, "置顶" + text))) - posts.getHeaderViewsCount() == 0));
        assertEquals("502", StubServer.start().posted("/appstudent/student/bbs/topPost").get(0).get("postId"));
        assertEquals(0, posts.getPositionForView(row(ForumRun.scrollTo(forum, posts, "置顶" + text))) - posts.getHeaderViewsCount());

        // ban its author for seven days: the list comes back with the ban shown
        row(ForumRun.scrollTo(forum, posts, "置顶" + text)).findViewById(R.id.delete).performClick();
        // The second option asks to confirm the ban; answering with the seven-day button sends
        // banUserTalking for the post's author with days 7.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
        answer("确定要禁言该同学吗", "禁言7天");
        // The list read back shows the ban on the row through its gag_state view.
        assertTrue(AppRun.until(() -> row(ForumRun.scrollTo(forum, posts, "置顶" + text)).findViewById(R.id.gag_state).getVisibility() == android.view.View.VISIBLE));
        Map<String, String> ban = StubServer.start().posted("/appstudent/student/bbs/banUserTalking").get(0);
        assertEquals("100003", ban.get("banUserId"));
        assertEquals("7", ban.get("days"));
        assertEquals(android.view.View.VISIBLE, row(ForumRun.scrollTo(forum, posts, "置顶" + text)).findViewById(R.id.gag_state).getVisibility());

        // delete it
        row(ForumRun.scrollTo(forum, posts, "置顶" + text)).findViewById(R.id.delete).performClick();
        // The third option asks to confirm deletion; the success toast and the post gone from the
        // list must follow.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.third).performClick();
        answer("确定要删除该帖子吗", "确定");
        assertTrue(AppRun.until(() -> "删除成功".equals(ForumRun.toast()) && !ForumRun.scroll(forum, posts).toString().contains(text)));
        assertEquals("删除成功", ForumRun.toast());
        assertTrue(!ForumRun.scroll(forum, posts).toString().contains(text));

        // a user deletes their own post; the server keeps others' posts from them
        ForumRun.login("13800000001");
        Activity mine = Robolectric.buildActivity(SmallTreeActivity.class, new Intent().putExtra("postCount", 12)).setup().get();
        AppRun.pump(1500);
        assertTrue(AppRun.until(() -> ForumRun.scrollTo(mine, (android.widget.ListView) mine.findViewById(R.id.list_view), "图书馆三楼的自习室今晚开到几点？") != null));
        mine.findViewById(R.id.click_tz).performClick();
        ((EditText) mine.findViewById(R.id.content_edt)).setText("发错了，马上删");
        mine.findViewById(R.id.send).performClick();
        assertTrue(AppRun.until(() -> ForumRun.scrollTo(mine, (android.widget.ListView) mine.findViewById(R.id.list_view), "发错了，马上删") != null));
        android.widget.ListView list = (android.widget.ListView) mine.findViewById(R.id.list_view);
        // GONE on another user's post shows the row's delete control is kept only for the user's
        // own posts.
        assertEquals(android.view.View.GONE, row(ForumRun.scrollTo(mine, list, "图书馆三楼的自习室今晚开到几点？")).findViewById(R.id.delete).getVisibility());
        row(ForumRun.scrollTo(mine, list, "发错了，马上删")).findViewById(R.id.delete).performClick();
        answer("确定要删除该帖子吗", "确定");
        assertTrue(AppRun.until(() -> "删除成功".equals(ForumRun.toast()) && !ForumRun.scroll(mine, list).contains("发错了，马上删")));
        assertEquals("删除成功", ForumRun.toast());
        assertTrue(!ForumRun.scroll(mine, list).contains("发错了，马上删"));
    }

    /** The dialog in front asks its question, and its button of this word, once on screen with a size, is tapped. */
    private static void answer(String question, String button) {
        // The latest dialog's root view is searched, so this must follow the tap that opened the
        // dialog.
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The wait covers both the question text and the button having a size on screen, because a
        // tap on a view not yet laid out may not reach it.
        assertTrue(AppRun.until(() -> ForumRun.find(dialog, question) != null && AppRun.onScreen(ForumRun.find(dialog, button))));
        ForumRun.find(dialog, button).performClick();
    }

    @Test
    public void courseBoardListsLikesAndPosts() throws Exception {
        ForumRun.login("13800000001");
        // as study.StudyFragment opens a course's board
        Activity board = Robolectric.buildActivity(NewForumCourseActivity.class, new Intent()
                .putExtra("recruitId", "2001").putExtra("courseId", "5001").putExtra("schoolId", "3001")
                .putExtra("isTeacher", false).putExtra("classId", "4001").putExtra("courseName", "大学生心理健康")
                .putExtra("className", "心理学1班").putExtra("schoolName", "东山大学")).setup().get();
        assertTrue(AppRun.until(() -> ForumRun.find(board, "周航") != null));
        AppRun.show(board, "course-board");
        // The posts list is found through a row's parent, since the row holds the author's name.
        android.widget.ListView posts = (android.widget.ListView) row(ForumRun.find(board, "周航")).getParent();
        List<String> texts = AppRun.texts(board);   // the list has the screen's height: both posts show
        assertTrue(texts.toString(), texts.contains("第三章的习题怎么做？"));
        assertTrue(texts.toString(), texts.contains("分享一份复习提纲"));
        // The board asks findBBSList2 with the recruit id 2001 from its intent.
        assertEquals("2001", StubServer.start().posted("/onlineSchool/app/findBBSList2").get(0).get("bbsDto.bbsShare.recruit.id"));

        android.view.View row = row(ForumRun.find(board, "周航"));
        // The first post's like sends setOrCancelPraise for board post 601 and shows 点赞成功.
        row.findViewById(R.id.zan_layout).performClick();
        assertTrue(AppRun.until(() -> "点赞成功".equals(ForumRun.toast())));
        assertEquals("点赞成功", ForumRun.toast());
        assertEquals("601", StubServer.start().posted("/onlineSchool/app/setOrCancelPraise").get(0).get("bbsPraise.bbs.id"));

        assertTrue(!AppRun.texts(board).contains("发送"));
        // The write box opens with sendTZ; a send with no title is refused with a toast and no
        // request.
        board.findViewById(R.id.sendTZ).performClick();
        assertTrue(AppRun.texts(board).contains("发送"));
        board.findViewById(R.id.send).performClick();
        assertEquals("贴子标题不能为空,请填写完整！", ForumRun.toast());
        ((EditText) board.findViewById(R.id.writeTZ).findViewById(R.id.title)).setText("周五答疑时间");
        ((EditText) board.findViewById(R.id.tzContent)).setText("老师说周五下午在三教答疑");
        // with a picture from the gallery
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File pic = picture("board.jpg", 0xff33aa66);
        android.widget.GridView add = (android.widget.GridView) board.findViewById(R.id.send_pic_gridview);
        // Item 0 of the picture grid is the add tile; a null view is passed because only the
        // position is used here.
        add.performItemClick(null, 0, 0);   // the add-picture tile
        // The gallery's result returns the one file path under select_result, as the picker would.
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                        new java.util.ArrayList<>(java.util.Arrays.asList(pic.getAbsolutePath()))));
        board.findViewById(R.id.send).performClick();
        // The toast for the first picture added, the saveOrUpdateBBS2 request and the new post in
        // the list must all be seen before going on.
        assertTrue(AppRun.until(() -> "添加第1张图片成功！".equals(ForumRun.toast()) && StubServer.last("/onlineSchool/app/saveOrUpdateBBS2") != null
                && row(ForumRun.scrollTo(board, posts, "周五答疑时间")) != null));
        assertEquals("添加第1张图片成功！", ForumRun.toast());   // the picture is uploaded first, then the post is sent
        Map<String, String> sent = StubServer.start().posted("/onlineSchool/app/saveOrUpdateBBS2").get(0);
        assertEquals("周五答疑时间", sent.get("bbsDto.title"));
        // The post is saved to the class from the intent, 4001.
        assertEquals("4001", sent.get("bbsDto.stuClass.id"));
        // the board read again: the new post with its picture, and the like counted
        AppRun.show(board, "course-board-after");
        android.view.View mine = row(ForumRun.scrollTo(board, posts, "周五答疑时间"));
        // The new post's row shows its picture grid, and the liked post now counts 3.
        assertEquals(android.view.View.VISIBLE, mine.findViewById(R.id.gridview).getVisibility());
        assertEquals("3", ((android.widget.TextView) row(ForumRun.scrollTo(board, posts, "第三章的习题怎么做？"))
                .findViewById(R.id.zan)).getText().toString());
        // the new post opens on its own replies: a reply given reads back there, and no other post's
        mine = row(ForumRun.scrollTo(board, posts, "周五答疑时间"));
        posts.performItemClick(mine, posts.getPositionForView(mine), 0);
        // The post's own replies page is started for a result; the same intent is reused to build
        // it twice.
        Intent open = shadowOf(board).getNextStartedActivityForResult().intent;
        Activity topic = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.forum.NEWBBSInfoActivity.class, open).setup().get();
        EditText reply = (EditText) topic.findViewById(R.id.et_reply);
        reply.requestFocus();
        // The reply field is given focus in the view and in the activity shadow before the send
        // button is tapped, so the page treats it as the active input.
        shadowOf(topic).setCurrentFocus(reply);
        reply.setText("我周五去");
        topic.findViewById(R.id.btn).performClick();
        StubServer server = StubServer.start();
        assertTrue(AppRun.until(() -> !server.posted("/onlineSchool/app/saveBBSReply").isEmpty()));
        // A second page built from the same intent reads the replies again; the reply must be
        // there and a reply of another post must not.
        Activity again = Robolectric.buildActivity(com.ralnoto.wisdomtree.course.forum.NEWBBSInfoActivity.class, open).setup().get();
        android.widget.ListView replies = (android.widget.ListView) again.findViewById(R.id.mlv);
        assertTrue(AppRun.until(() -> ForumRun.scroll(again, replies).contains("我周五去")));
        AppRun.show(again, "course-board-new-post");
        assertTrue(ForumRun.scroll(again, replies).toString(), !ForumRun.scroll(again, replies).contains("非惯性系要加惯性力"));
    }

    @Test
    public void courseBoardFiltersByClassAndBySchool() throws Exception {
        ForumRun.login("13800000001");
        Activity board = Robolectric.buildActivity(NewForumCourseActivity.class, new Intent()
                .putExtra("recruitId", "2001").putExtra("courseId", "5001").putExtra("schoolId", "3001")
                .putExtra("isTeacher", false).putExtra("classId", "4001").putExtra("courseName", "大学生心理健康")
                .putExtra("className", "心理学1班").putExtra("schoolName", "东山大学")).setup().get();
        assertTrue(AppRun.until(() -> ForumRun.find(board, "周航") != null));
        android.widget.ListView list = (android.widget.ListView) row(ForumRun.find(board, "周航")).getParent();
        List<String> texts = ForumRun.scroll(board, list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("第三章的习题怎么做？", "分享一份复习提纲", "外校同学的学习心得")));

        // my class
        board.findViewById(R.id.new_forum_top).findViewById(R.id.rightBtn).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.myclass_topic).performClick();
        assertTrue(AppRun.until(() -> ForumRun.scroll(board, list).contains("心理学1班") && !ForumRun.scroll(board, list).contains("分享一份复习提纲")));
        texts = ForumRun.scroll(board, list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("心理学1班", "第三章的习题怎么做？")));
        assertTrue(texts.toString(), !texts.contains("分享一份复习提纲") && !texts.contains("外校同学的学习心得"));
        List<Map<String, String>> asked = StubServer.start().posted("/onlineSchool/app/findBBSList2");
        // The last findBBSList2 request carries the class id 4001 in bbsDto.classIds.
        assertEquals("4001", asked.get(asked.size() - 1).get("bbsDto.classIds"));

        // my school: its classes first, then their posts
        board.findViewById(R.id.new_forum_top).findViewById(R.id.rightBtn).performClick();
        // myschool_topic first asks for the school's classes by school id, then asks for posts in
        // all of them.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.myschool_topic).performClick();
        assertTrue(AppRun.until(() -> ForumRun.scroll(board, list).contains("东山大学") && ForumRun.scroll(board, list).contains("分享一份复习提纲")));
        texts = ForumRun.scroll(board, list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("东山大学", "第三章的习题怎么做？", "分享一份复习提纲")));
        assertTrue(texts.toString(), !texts.contains("外校同学的学习心得"));
        List<Map<String, String>> classes = StubServer.start().posted("/onlineSchool/app/findClassListBySchoolId");
        assertEquals("3001", classes.get(classes.size() - 1).get("idsStr"));
        asked = StubServer.start().posted("/onlineSchool/app/findBBSList2");
        // The post request carries all the school's class ids, comma-joined; a post from another
        // school's class must not show.
        assertEquals("4001,4002,71,72,31", asked.get(asked.size() - 1).get("bbsDto.classIds"));
    }

    @Test
    public void aBannedUserIsRefusedByTheServerThenStoppedByTheApp() throws Exception {
        // This user is banned, but the forum was built directly, so the app has not yet been told;
        // the server's reply to the send is what refuses the post.
        ForumRun.login("13800000009");
        Activity forum = Robolectric.buildActivity(SmallTreeActivity.class,
                new Intent().putExtra("postCount", 12)).setup().get();
        AppRun.pump(1500);
        forum.findViewById(R.id.click_tz).performClick();
        ((EditText) forum.findViewById(R.id.content_edt)).setText("我想说话");
        forum.findViewById(R.id.send).performClick();
        // The refusal arrives as a toast carrying the server's message that posting is blocked.
        assertTrue(AppRun.until(() -> "你已被禁言，暂时不能发帖".equals(ForumRun.toast())));
        assertEquals("你已被禁言，暂时不能发帖", ForumRun.toast());

        // once the square has asked, the forum does not even open the editor
        Activity main = square();
        main.findViewById(R.id.xiaoshulin).performClick();
        AppRun.pump(1000);
        Activity forum2 = AppRun.follow(main, 1000);
        assertEquals(SmallTreeActivity.class, forum2.getClass());
        // banDay is static and is set from the reply to the square's ask; -1 marks a ban for good.
        assertTrue(AppRun.until(() -> NewForumFragment.banDay == -1));    // the reply to the entry's ask: banned for good
        // With banDay known, tapping write shows the permanent-ban toast and the editor is not
        // opened.
        forum2.findViewById(R.id.click_tz).performClick();
        assertEquals("你已经被永久禁言啦!哭吧>_<", ForumRun.toast());
        assertTrue(!AppRun.texts(forum2).contains("发送"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theCommentEditorShowsOnlyOnceTappedAndNeverForABannedUser() throws Exception {
        ForumRun.login("13800000001");
        Activity page = smallTreePost(square());
        editorOnTap(page, "small-tree-post");
        // shouqi closes the editor with nothing typed, leaving its region GONE.
        page.findViewById(R.id.shouqi).performClick();   // nothing typed
        assertEquals(android.view.View.GONE, page.findViewById(R.id.write_tz_region).getVisibility());

        // replies to a comment until the post, opened again, links to all of them (more than three)
        android.widget.ListView list = (android.widget.ListView) page.findViewById(R.id.list_view);
        StubServer server = StubServer.start();
        // At most four rounds: each counts the replies sent so far, taps the comment to reply,
        // sends, waits for one more saveSecondComment, then reopens the post so its link is read
        // from the server.
        for (int n = 0; n < 4 && more(page, list) == null; n++) {
            int sent = server.posted("/appstudent/student/bbs/saveSecondComment").size();
            android.view.View row = row(ForumRun.scrollTo(page, list, "好像是晚上十点"));
            list.performItemClick(row, list.getPositionForView(row), 0);
            ((EditText) page.findViewById(R.id.edittext)).setText("我也去" + n);
            page.findViewById(R.id.sendTz).performClick();
            assertTrue(AppRun.until(() -> server.posted("/appstudent/student/bbs/saveSecondComment").size() > sent));
            page.finish();
            page = smallTreePost(MainGroupActivity.activityInstance);
            list = (android.widget.ListView) page.findViewById(R.id.list_view);
        }
        // the link counts the replies past the three shown; the replies page lists and counts all of them
        android.widget.TextView link = (android.widget.TextView) more(page, list);
        String linked = link.getText().toString();
        AppRun.show(page, "small-tree-post-replies-link");
        link.performClick();
        Activity all = replies(page);
        // The wrapped adapter's count leaves out the list's headers and footers, so n is the
        // number of replies.
        int n = ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) all.findViewById(R.id.list_view)).getAdapter())
                .getWrappedAdapter().getCount();
        assertTrue(String.valueOf(n), n > 3);
        assertEquals("查看全部" + (n - 3) + "条评论", linked);
        assertTrue(AppRun.texts(all).toString(), AppRun.texts(all).contains("共" + n + "条回复"));
        // The replies page shows the same editor behaviour as the post page.
        editorOnTap(all, "small-tree-replies");
        all.findViewById(R.id.shouqi).performClick();   // nothing typed
        assertEquals(android.view.View.GONE, all.findViewById(R.id.write_tz_region).getVisibility());
        // Both pages are closed in two steps each: the first back closes the editor, the second
        // the page.
        leave(all);
        leave(page);

        // 孙浩, banned for good: neither page opens the editor
        ForumRun.login("13800000009");
        // The banned user's square reply sets banDay to -1; both the post page and its replies
        // page must then refuse the editor.
        Activity banned = smallTreePost(square());
        assertTrue(AppRun.until(() -> NewForumFragment.banDay == -1));    // the square's reply: banned for good
        editorRefused(banned, "small-tree-post-banned");
        more(banned, (android.widget.ListView) banned.findViewById(R.id.list_view)).performClick();
        editorRefused(replies(banned), "small-tree-replies-banned");
    }

    /** The page shows no editor until its 评论 / 回复 is tapped, then the editor (pictures name-closed, name-editor). */
    private static void editorOnTap(Activity page, String name) throws Exception {
        // The editor region starts hidden and no 发送 (send) text shows before the tap.
        android.view.View editor = page.findViewById(R.id.write_tz_region);
        assertEquals(android.view.View.GONE, editor.getVisibility());
        assertTrue(!AppRun.texts(page).contains("发送"));
        AppRun.show(page, name + "-closed");
        page.findViewById(R.id.click2reply).performClick();
        // The editor opens with an animation; a vertical scale of exactly 1 marks it fully shown.
        assertTrue(AppRun.until(() -> editor.getScaleY() == 1f && AppRun.texts(page).contains("发送")));
        AppRun.show(page, name + "-editor");
    }

    /** Nothing typed: ← closes the box 评论 / 回复 opened, a second ← closes the page. */
    private static void leave(Activity page) {
        // The reply box is opened first so the first back has an editor to close.
        page.findViewById(R.id.click2reply).performClick();
        page.findViewById(R.id.leftBtn).performClick();
        assertEquals(android.view.View.GONE, page.findViewById(R.id.write_tz_region).getVisibility());
        assertTrue(!page.isFinishing());
        page.findViewById(R.id.leftBtn).performClick();
        assertTrue(page.isFinishing());
    }

    /** A banned user taps the page's 评论 / 回复: told so, and no editor. */
    private static void editorRefused(Activity page, String name) throws Exception {
        // Toasts are cleared so the toast read next is the one this tap made, not an earlier one.
        ShadowToast.reset();
        page.findViewById(R.id.click2reply).performClick();
        assertEquals("你已经被永久禁言啦!哭吧>_<", ForumRun.toast());
        assertEquals(android.view.View.GONE, page.findViewById(R.id.write_tz_region).getVisibility());
        assertTrue(!AppRun.texts(page).contains("发送"));
        AppRun.show(page, name);
    }

    /** From the square: 小树林, then the post 图书馆三楼…, its comments read. */
    private static Activity smallTreePost(Activity main) throws Exception {
        // The forum started from the square's entry is followed, then the library post is opened
        // from it.
        main.findViewById(R.id.xiaoshulin).performClick();
        Activity forum = AppRun.follow(main, 1500);
        android.widget.ListView posts = (android.widget.ListView) forum.findViewById(R.id.list_view);
        assertTrue(AppRun.until(() -> ForumRun.scrollTo(forum, posts, "图书馆三楼的自习室今晚开到几点？") != null));
        android.view.View row = row(ForumRun.scrollTo(forum, posts, "图书馆三楼的自习室今晚开到几点？"));
        posts.performItemClick(row, posts.getPositionForView(row), 0);
        Activity post = AppRun.follow(forum, 500);
        assertEquals(SmallTreeContentActivity.class, post.getClass());
        // The post page reads a hot list and a newest list; both headers and the comment must be
        // there before the page is used.
        assertTrue(AppRun.until(() -> {    // both lists read: the hot one (热门评论) and the newest (最新评论)
            String seen = ForumRun.scroll(post, (android.widget.ListView) post.findViewById(R.id.list_view)).toString();
            return seen.contains("好像是晚上十点") && seen.contains("热门评论(") && seen.contains("最新评论(");
        }));
        return post;
    }

    /** The comment's link 查看全部…条评论 once scrolled to, or null. */
    private static android.view.View more(Activity a, android.widget.ListView list) {
        // The loop checks the screen's texts before each scroll, from position 0 up to the list's
        // count, returning the list view holding the first text that starts with 查看全部; without one
        // it ends with null.
        for (int i = 0; i <= list.getCount(); i++) {
            for (String t : AppRun.texts(a))
                if (t.startsWith("查看全部"))
                    return ForumRun.find(list, t);
            // setSelection moves the list one position each round and the pump lets it lay out
            // before the texts are read again.
            list.setSelection(i);
            AppRun.pump(100);
        }
        return null;
    }

    /** The replies page the link opened, its replies read. */
    private static Activity replies(Activity post) throws Exception {
        // follow returns the replies page the link started; its list must show a second-level
        // reply before it is returned.
        Activity replies = AppRun.follow(post, 500);
        assertEquals(SmallTreeReplyActivity.class, replies.getClass());
        assertTrue(AppRun.until(() -> ForumRun.scroll(replies, (android.widget.ListView) replies.findViewById(R.id.list_view)).toString().contains("谢谢！")));
        return replies;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void coursePostDetailShowsThePostAndTakesALike() throws Exception {
        ForumRun.login("13800000001");
        // The post is built from JSON with an HTML body, 2 likes, its group and its author, as a
        // host would pass it.
        com.ralnoto.wisdomtree.course.forum.NEWBBSTopic topic = new com.google.gson.Gson().fromJson(
                "{\"id\":601,\"title\":\"第三章的习题怎么做？\",\"content\":\"<p>第5题没思路，求指点。</p>\",\"praiseCount\":2,"
                        + "\"replayCount\":1,\"stuSchoolName\":\"东山大学\",\"createTimeLong\":1765850400000,\"isShare\":0,"
                        + "\"bbsGroup\":{\"id\":\"1\",\"name\":\"课程讨论\",\"type\":1},\"user\":{\"id\":\"100002\",\"realName\":\"周航\"}}",
                com.ralnoto.wisdomtree.course.forum.NEWBBSTopic.class);
        // nothing in the app opens it; a host gives it the post and the class
        Activity detail = Robolectric.buildActivity(NewForumCourseContentActivity.class, new Intent()
                .putExtra("NEWBBSTopic", topic).putExtra("classId", "4001")).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("第三章的习题怎么做？") && AppRun.texts(detail).contains("周航")));
        AppRun.show(detail, "course-post");
        List<String> texts = AppRun.texts(detail);
        assertTrue(texts.toString(), texts.contains("第三章的习题怎么做？"));
        assertTrue(texts.toString(), texts.contains("周航"));
        assertTrue(AppRun.onScreen(detail.findViewById(R.id.zan_layout)));
        detail.findViewById(R.id.zan_layout).performClick();
        // A like shows the success toast and raises the count from 2 to 3 on the page.
        assertTrue(AppRun.until(() -> "点赞成功".equals(ForumRun.toast()) && AppRun.texts(detail).contains("3")));
        assertEquals("点赞成功", ForumRun.toast());
        assertTrue(AppRun.texts(detail).contains("3"));
    }

    /** The list row that holds a view. */
    private static android.view.View row(android.view.View v) {
        // Parents are climbed until the parent is a ListView, so v must sit inside a list row; the
        // view returned is that row.
        while (!(v.getParent() instanceof android.widget.ListView))
            v = (android.view.View) v.getParent();
        return v;
    }

    /** A photo in the app's cache folder, as the camera or the gallery leaves one: a JPEG of one colour. */
    public static java.io.File picture(String name, int color) throws java.io.IOException {
        // The file lands in the app's cache folder under the given name, replacing any earlier
        // file of that name.
        java.io.File pic = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 60 by 40 bitmap filled with one colour is written as a JPEG at quality 90; the try
        // closes the stream once it is written.
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return pic;
    }
}
