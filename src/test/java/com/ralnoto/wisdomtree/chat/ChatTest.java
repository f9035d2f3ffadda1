/*
 * Robolectric tests of the chat screens, run against a stub server started once for the class.
 * They cover settings, class member lists, the conversation list with its classes tab, sending a
 * text, the profile page, student search, the blacklist, the location picker, and group messages
 * passed between two accounts in one class. Each test logs in through ForumRun, builds a screen
 * with the extras its opener would pass, and acts on its views. It then waits with AppRun.until,
 * because server replies and chat sign-in arrive asynchronously, and finally reads back the forms
 * the stub recorded.
 */
package com.ralnoto.wisdomtree.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoto.wisdomtree.AppRun;
import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.newforum.CommunityTest;
import com.ralnoto.wisdomtree.newforum.ForumRun;
import com.ralnoto.wisdomtree.setting.SetActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import server.StubServer;

/** Chat settings (do-not-disturb, blacklist). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    /**
     * Runs before any test so that every screen here talks to the same stub; later
     * StubServer.start() calls are used to reach its record of posted forms.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void settingsSwitchDoNotDisturbBothWaysAndOpenTheBlacklist() throws Exception {
        ForumRun.login("13800000001");
        Activity set = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        ListView lv = (ListView) set.findViewById(R.id.lv);
        // The first row of the settings list is taken as the chat settings entry, and follow opens
        // whatever activity it starts.
        lv.performItemClick(null, 0, 0);
        Activity chat = AppRun.follow(set, 300);
        assertEquals(SettingActivity.class, chat.getClass());
        assertTrue(AppRun.texts(chat).contains("设置"));

        // 1 is "remind", 2 "do not disturb"; each tap asks the server for the other one
        int before = AbleApplication.config.getUserHXS("USER_HX_STATE");
        // The expected values come from the state already stored, so the test works however an
        // earlier run left it: with 1 stored, the first tap should give 2 and the second 1.
        String first = before == 1 ? "2" : "1", second = before == 1 ? "1" : "2";
        chat.findViewById(R.id.disturbSwitch).performClick();
        // The stored state changes only after the server replies, so the check waits instead of
        // reading right after the click.
        assertTrue(AppRun.until(() -> AbleApplication.config.getUserHXS("USER_HX_STATE") == Integer.parseInt(first)));
        assertEquals(Integer.parseInt(first), AbleApplication.config.getUserHXS("USER_HX_STATE"));
        chat.findViewById(R.id.disturbSwitch).performClick();
        // The second wait also checks the stub's last request, so the stored value is known to
        // come from this tap's reply.
        assertTrue(AppRun.until(() -> second.equals(StubServer.last("/app-web-service/appserver/openapi/updateUserStatus").get("status"))
                && AbleApplication.config.getUserHXS("USER_HX_STATE") == Integer.parseInt(second)));
        // The stub keeps every form posted to this endpoint in order, so the last two are this
        // test's two taps, and the user id is the account ForumRun logged in.
        List<Map<String, String>> sent = StubServer.start().posted("/app-web-service/appserver/openapi/updateUserStatus");
        assertEquals(first, sent.get(sent.size() - 2).get("status"));
        assertEquals(second, sent.get(sent.size() - 1).get("status"));
        assertEquals("100001", sent.get(sent.size() - 1).get("userId"));
        assertEquals(Integer.parseInt(second), AbleApplication.config.getUserHXS("USER_HX_STATE"));

        chat.findViewById(R.id.blackmenu).performClick();
        assertEquals(ChatBlackActivity.class, AppRun.follow(chat, 500).getClass());
    }

    @Test
    public void classMembersListTeachersAndStudentsAndOpenAChat() throws Exception {
        ForumRun.login("13800000001");
        // Filled with the fields the assertions below depend on: the class id sent in the member
        // query and the group id passed on to the group chat.
        com.ralnoto.wisdomtree.entity.MyCourse course = new com.ralnoto.wisdomtree.entity.MyCourse();
        course.classId = "4001";
        course.className = "心理学1班";
        course.classCounts = 3;
        course.groupId = "hxg4001";
        // as ConversationListFragment opens a class's members
        Activity members = Robolectric.buildActivity(StudentsActivity.class, new Intent()
                .putExtra("MyCourse", course).putExtra("from", "1")).setup().get();
        // Waits for the reply to fill the list with more than one row before reading it.
        assertTrue(AppRun.until(() -> ((ListView) members.findViewById(R.id.studentslist)).getCount() > 1));
        AppRun.show(members, "class-members");
        ListView list = (ListView) members.findViewById(R.id.studentslist);
        assertTrue(AppRun.until(() -> ForumRun.scroll(members, list).contains("周航")));   // the students come with their own reply
        List<String> texts = ForumRun.scroll(members, list);
        // Teachers carry the teacher tag after their name, students appear bare, and the logged-in
        // account's own entry is left out.
        assertTrue(texts.toString(), texts.contains("王老师[老师]"));
        assertTrue(texts.toString(), texts.contains("周航"));
        assertTrue(texts.toString(), !texts.contains("林晓"));
        // The first member query the stub recorded carries the class id from the course.
        assertEquals("4001", StubServer.start().posted("/app-web-service/appserver/openapi/findStuInfoByClaId").get(0).get("claId"));

        // the class group row opens the group chat
        list.performItemClick(null, 1, 0);
        // The group chat is started for a result, so it is read from the for-result queue;
        // chatType 2 marks a group chat, and the id is the course's groupId.
        Intent group = org.robolectric.Shadows.shadowOf(members).getNextStartedActivityForResult().intent;
        assertEquals(ConversationActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2, group.getIntExtra("chatType", 0));
        assertEquals("hxg4001", group.getStringExtra("groupId"));

        // a student's row asks for the chat name first, then opens the private chat
        View row = ForumRun.find(members, "周航");
        // The loop climbs from the name's text view to the list's direct child, so
        // performItemClick gets the row and its real position.
        while (row.getParent() != list)
            row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // peek leaves the intent queued for the read below. A null peek while the lookup is still
        // pending throws, which until counts as not done yet.
        assertTrue(AppRun.until(() -> "100002".equals(StubServer.last("/app-web-service/appserver/openapi/getUserById").get("userId"))
                && shadowOf(members).peekNextStartedActivityForResult().intent.getIntExtra("chatType", 0) == 1));
        List<Map<String, String>> asked = StubServer.start().posted("/app-web-service/appserver/openapi/getUserById");
        assertEquals("100002", asked.get(asked.size() - 1).get("userId"));
        Intent chat = org.robolectric.Shadows.shadowOf(members).getNextStartedActivityForResult().intent;
        assertEquals(1, chat.getIntExtra("chatType", 0));
        // The private chat id is the user id with an hx prefix.
        assertEquals("hx100002", chat.getStringExtra("userId"));
        assertEquals("周航", chat.getStringExtra("toRealName"));
    }

    @Test
    public void conversationListLogsTheUserInToChatAndOpensAClassGroup() throws Exception {
        ForumRun.login("13800000001");
        CommunityTest.square();   // the square keeps the courses studied
        // nothing in the app hosts this page; a plain host adds it as a tab would
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(
                android.support.v4.app.FragmentActivity.class).setup().get();
        ConversationListFragment page = new ConversationListFragment();
        // commitNow attaches the fragment at once, so its views exist for the findViewById calls
        // that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The pump lets the fragment's startup messages run before doRefresh is called.
        AppRun.pump(500);
        ((com.ralnoto.wisdomtree.widget.MyListView1) host.findViewById(R.id.chatList)).doRefresh();
        // Sign-in is done when the stored chat login info reads CONNECTION_SUCCESS and the stub
        // has seen the user lookup for the logged-in account.
        assertTrue(AppRun.until(() -> "CONNECTION_SUCCESS".equals(AbleApplication.config.getHXLoginInfo())
                && "100001".equals(StubServer.last("/app-web-service/appserver/openapi/getUserById").get("userId"))));
        List<Map<String, String>> asked = StubServer.start().posted("/app-web-service/appserver/openapi/getUserById");
        assertEquals("100001", asked.get(asked.size() - 1).get("userId"));
        assertEquals("CONNECTION_SUCCESS", AbleApplication.config.getHXLoginInfo());
        // The chat SDK's current user is the app user id with the hx prefix.
        assertEquals("hx100001", com.easemob.chat.EMChatManager.getInstance().getCurrentUser());

        // the classes tab lists the classes studied; one joins its chat group and opens its members
        ((android.widget.RadioButton) host.findViewById(R.id.right)).setChecked(true);
        // The tab shows class names and course names once its reply arrives; the next line repeats
        // the check only so that a failure prints the texts.
        assertTrue(AppRun.until(() -> AppRun.texts(host).containsAll(java.util.Arrays.asList("心理学1班", "大学生心理健康"))));
        assertTrue(AppRun.texts(host).toString(), AppRun.texts(host).containsAll(java.util.Arrays.asList("心理学1班", "大学生心理健康")));
        ListView classes = (ListView) host.findViewById(R.id.classList);
        View row = ForumRun.find(host, "心理学1班");
        while (row.getParent() != classes)
            row = (View) row.getParent();
        classes.performItemClick(row, classes.getPositionForView(row), 0);
        Intent members = null;
        // No activity starts until the group lookup answers, and until treats the null peek's
        // exception as not done yet; peek keeps the intent for the get below.
        assertTrue(AppRun.until(() -> StudentsActivity.class.getName().equals(shadowOf(host).peekNextStartedActivity().getComponent().getClassName())));
        members = shadowOf(host).getNextStartedActivity();
        // The class row first asks the stub for its class's chat group, and the group id from that
        // reply is carried in the MyCourse extra.
        List<Map<String, String>> lookedUp = StubServer.start().posted("/app-web-service/appserver/chat/getGroupIdByClassId");
        assertEquals("4001", lookedUp.get(lookedUp.size() - 1).get("classIds"));
        assertEquals(StudentsActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("hxg4001", ((com.ralnoto.wisdomtree.entity.MyCourse) members.getSerializableExtra("MyCourse")).groupId);

        // another class opens its own group, and its members show its own teacher
        row = ForumRun.find(host, "传统文化二班");
        while (row.getParent() != classes)
            row = (View) row.getParent();
        classes.performItemClick(row, classes.getPositionForView(row), 0);
        // A one-element array lets the lambda keep the intent it takes, since
        // getNextStartedActivity removes it from the queue.
        Intent[] other = new Intent[1];
        assertTrue(AppRun.until(() -> (other[0] = shadowOf(host).getNextStartedActivity()) != null));
        assertEquals("hxg72", ((com.ralnoto.wisdomtree.entity.MyCourse) other[0].getSerializableExtra("MyCourse")).groupId);
        // Opening the second class's members checks that the list is built from that course: its
        // own teacher shows and the first class's teacher does not.
        Activity classmates = Robolectric.buildActivity(StudentsActivity.class, other[0]).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(classmates).contains("赵云[老师]")));
        AppRun.show(classmates, "class-members-other");
        assertTrue(AppRun.texts(classmates).toString(), !AppRun.texts(classmates).contains("王老师[老师]"));
    }

    @Test
    public void chatScreenSendsATextToThePersonChosen() throws Exception {
        ForumRun.login("13800000001");
        // as StudentsActivity opens a private chat
        Activity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("chatType", 1).putExtra("toRealName", "周航").putExtra("toUserId", "100002")
                .putExtra("toPic", "").putExtra("toUserType", 1).putExtra("USER_TYPE", 1)
                .putExtra("userId", "hx100002").putExtra("classId", "4001").putExtra("className", "心理学1班")).setup().get();
        // The extras match what the members screen passes for a private chat, and the peer's name
        // shows on screen.
        assertTrue(AppRun.texts(chat).contains("周航"));
        ForumRun.find(chat, "发送").performClick();
        // Sending with an empty input is refused with a toast.
        assertEquals("输入内容不能为空", ForumRun.toast());
        // The input is found as the first child of the send button's parent.
        android.widget.EditText input = (android.widget.EditText) ((android.view.ViewGroup) ForumRun.find(chat, "发送").getParent()).getChildAt(0);
        input.setText("明天一起复习吗？");
        ForumRun.find(chat, "发送").performClick();
        // Waits for the message to appear and for the result code 100 the screen sets after a
        // send.
        assertTrue(AppRun.until(() -> AppRun.texts(chat).contains("明天一起复习吗？") && shadowOf(chat).getResultCode() == 100));
        assertTrue(AppRun.texts(chat).toString(), AppRun.texts(chat).contains("明天一起复习吗？"));
        // The SDK's conversation for the peer's chat id holds the message, tagged with the
        // receiver's app user id.
        com.easemob.chat.EMConversation talk = com.easemob.chat.EMChatManager.getInstance().getConversation("hx100002");
        assertEquals("100002", talk.getLastMessage().getStringAttribute("toUserId", null));
        assertEquals(100, shadowOf(chat).getResultCode());
    }

    @Test
    public void profileOpensAChatButNotWithOneself() throws Exception {
        ForumRun.login("13800000001");
        CommunityTest.square();   // the square keeps the courses studied
        signInToChat();
        // nothing in the app opens it; a host gives it the peer as the chat screens pass one on
        Activity profile = Robolectric.buildActivity(ChatUserInfoActivity.class, new Intent()
                .putExtra("toRealName", "周航").putExtra("toPic", "").putExtra("toUserId", "100002")
                .putExtra("userId", "hx100002").putExtra("classId", "4001")).setup().get();
        // The page shows the profile title along with the peer's name, course and class.
        List<String> texts = AppRun.texts(profile);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("个人资料", "周航", "大学生心理健康", "心理学1班")));
        profile.findViewById(R.id.sendMsg).performClick();
        // Sending a message opens the conversation directly, not for a result, and passes on the
        // peer's chat id, user id and name.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("hx100002", chat.getStringExtra("userId"));
        assertEquals("100002", chat.getStringExtra("toUserId"));
        assertEquals("周航", chat.getStringExtra("toRealName"));

        // The same screen given the logged-in account's own id refuses with a toast and starts
        // nothing.
        Activity self = Robolectric.buildActivity(ChatUserInfoActivity.class, new Intent()
                .putExtra("toRealName", "林晓").putExtra("toPic", "").putExtra("toUserId", "100001")
                .putExtra("userId", "hx100001").putExtra("classId", "4001")).setup().get();
        self.findViewById(R.id.sendMsg).performClick();
        assertEquals("不能和自己聊天", ForumRun.toast());
        assertEquals(null, shadowOf(self).getNextStartedActivity());
    }

    @Test
    public void searchFindsClassmatesByNameButNotOneself() throws Exception {
        ForumRun.login("13800000001");
        // as StudentsActivity's search button opens it
        Activity search = Robolectric.buildActivity(SearchStudent.class, new Intent()
                .putExtra("classId", "4001").putExtra("className", "心理学1班").putExtra("currentType", 0)).setup().get();
        EditText field = (EditText) search.findViewById(R.id.searchEt);
        // An empty search field is refused with a toast.
        search.findViewById(R.id.searchBtn).performClick();
        assertEquals("输入内容不能为空", ForumRun.toast());
        field.setText("周");
        search.findViewById(R.id.searchBtn).performClick();
        // A one-character query lists the classmate it matches and leaves out a member whose name
        // does not match.
        assertTrue(AppRun.until(() -> AppRun.texts(search).contains("周航")));
        List<String> texts = AppRun.texts(search);
        assertTrue(texts.toString(), texts.contains("周航"));
        assertTrue(texts.toString(), !texts.contains("陈雨"));
        List<Map<String, String>> asked = StubServer.start().posted("/app-web-service/appserver/openapi/findStuInfoByClaId");
        assertEquals("周", asked.get(asked.size() - 1).get("stuName"));
        field.setText("林");
        search.findViewById(R.id.searchBtn).performClick();
        // Waiting for the earlier result to disappear shows that the new reply has replaced the
        // list; the logged-in user is not listed for their own name.
        assertTrue(AppRun.until(() -> !AppRun.texts(search).contains("周航")));
        assertTrue(AppRun.texts(search).toString(), !AppRun.texts(search).contains("林晓"));
        assertTrue(AppRun.texts(search).toString(), !AppRun.texts(search).contains("周航"));
    }

    @Test
    public void blacklistListsTheBlockedAndTakesOneOff() throws Exception {
        ForumRun.login("13800000001");
        signInToChat();
        // the user blocked 陈雨 in the chat service earlier
        com.easemob.chat.EMContactManager.getInstance().addUserToBlackList("hx100003", false);
        // The blacklist is set in the chat SDK directly; the screen turns its chat ids into names
        // by asking the stub, which the next lines check.
        Activity black = Robolectric.buildActivity(ChatBlackActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.until(() -> AppRun.texts(black).contains("陈雨")));
        AppRun.show(black, "chat-blacklist");
        List<Map<String, String>> asked = StubServer.start().posted("/app-web-service/appserver/openapi/getEasemobUsersByUserNames");
        assertEquals("hx100003", asked.get(asked.size() - 1).get("userName"));
        assertTrue(AppRun.texts(black).toString(), AppRun.texts(black).contains("陈雨"));
        View row = ForumRun.find(black, "陈雨");
        // The climb stops at the list's direct child, so the row's own cancel button is found.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        row.findViewById(R.id.cancelButton).performClick();
        // Removal is confirmed when the toast appears, the name leaves the list, and the SDK's
        // blacklist is empty.
        assertTrue(AppRun.until(() -> "移除黑名单成功".equals(ForumRun.toast()) && !AppRun.texts(black).contains("陈雨")));
        assertEquals("移除黑名单成功", ForumRun.toast());
        assertTrue(AppRun.texts(black).toString(), !AppRun.texts(black).contains("陈雨"));
        assertTrue(com.easemob.chat.EMContactManager.getInstance().getBlackListUsernames().isEmpty());
    }

    @Test
    public void locationPickerSendsTheFixAndTheViewerOnlyShows() throws Exception {
        ForumRun.login("13800000001");
        // These properties set the position and address the location stubs report; the finally
        // block clears them so later tests see no fixed position.
        System.setProperty("stubs.location", "31.2304,121.4737");
        System.setProperty("stubs.location.address", "上海市黄浦区人民大道200号");
        try {
            // without a point it picks the user's own position
            Activity pick = Robolectric.buildActivity(MapActivity.class, new Intent()).setup().get();
            // The pump gives the fix and the address time to arrive before the screen is read.
            AppRun.pump(1500);
            assertTrue(AppRun.texts(pick).toString(), AppRun.texts(pick).contains("位置信息"));
            ForumRun.find(pick, "发送").performClick();
            assertTrue(pick.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
            Intent fix = shadowOf(pick).getResultIntent();
            // The result carries the fix, compared within a tolerance of 1e-6, together with the
            // address.
            assertEquals(31.2304, fix.getDoubleExtra("latitude", 0), 1e-6);
            assertEquals(121.4737, fix.getDoubleExtra("longitude", 0), 1e-6);
            assertEquals("上海市黄浦区人民大道200号", fix.getStringExtra("address"));

            // with a point (a location message) it shows it and offers nothing to send
            Activity view = Robolectric.buildActivity(MapActivity.class, new Intent()
                    .putExtra("gpsWd", 31.2304).putExtra("gpsJd", 121.4737)).setup().get();
            // Opened with gpsWd and gpsJd, the screen only displays the point, and no send button
            // is found at all.
            AppRun.pump(500);
            assertEquals(null, ForumRun.find(view, "发送"));
        } finally {
            System.clearProperty("stubs.location");
            System.clearProperty("stubs.location.address");
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void groupMessagesArriveForTheOtherMemberAtHisSignIn() throws Exception {
        // The second account joins the class group first and closes its screen, so the group has a
        // member to receive the messages.
        classGroup("13800000002").finish();   // 周航 is in the class group
        // The baseline lets the check below count only the two new messages: with 1 already
        // waiting, the expected count is 3.
        int waiting = HXChatHelper.getInstance().getUnreadMsgCount();   // another test's private message may wait for him
        Activity lin = classGroup("13800000001");
        send(lin, "今晚自习室见");
        send(lin, "记得带讲义");
        // Logging the sender out lets the receiver log in next in the same app.
        ForumRun.logOut();

        ForumRun.login("13800000002");
        android.support.v4.app.FragmentActivity host = signInToChat();
        // the app's listener hands the main screen the unread count, one message after the other
        assertTrue(AppRun.until(() -> shownUnread() == waiting + 2));
        assertEquals(waiting + 2, shownUnread());
        // The fifth entry of the main screen's bottom bar shows its unread dot.
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) MainGroupActivity.activityInstance.bottom.parent.getChildAt(4))
                .findViewById(R.id.bottom_point).getVisibility());
        // the list reloads as he turns to it (班级, then 消息)
        ((android.widget.RadioButton) host.findViewById(R.id.right)).setChecked(true);
        ((android.widget.RadioButton) host.findViewById(R.id.left)).setChecked(true);
        // The list names the class group and shows the later of the two messages as its latest.
        assertTrue(AppRun.until(() -> AppRun.texts(host).containsAll(java.util.Arrays.asList("心理学1班", "记得带讲义"))));
        AppRun.show(host, "chat-list-received");
        assertTrue(AppRun.texts(host).toString(), !AppRun.texts(host).contains("聊天登录异常，下拉尝试重新登录！"));   // signed in
        com.ralnoto.wisdomtree.livecourse.LiveRun.clickItem(host, "心理学1班");
        // The group conversation is opened from the intent the class row started for a result.
        Activity group = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        AppRun.show(group, "chat-group-received");
        List<String> texts = AppRun.texts(group);
        // Each message follows a line that starts with the sender's name and two spaces, so around
        // the first message the texts run: sender line, first message, sender line, second
        // message.
        int i = texts.indexOf("今晚自习室见");
        assertTrue(texts.toString(), i > 0 && texts.get(i - 1).startsWith("林晓  ")
                && texts.get(i + 1).startsWith("林晓  ") && "记得带讲义".equals(texts.get(i + 2)));
    }

    @Test
    public void aBlockedSendersMessageDoesNotArrive() throws Exception {
        // The receiver joins the group before blocking the sender's chat id, so only the block can
        // keep the message away.
        classGroup("13800000002").finish();
        // 周航 blocked 林晓 in the chat service earlier
        com.easemob.chat.EMContactManager.getInstance().addUserToBlackList("hx100001", false);
        try {
            send(classGroup("13800000001"), "周末去图书馆吗？");
            Activity group = classGroup("13800000002");
            assertTrue(AppRun.texts(group).toString(), !AppRun.texts(group).contains("周末去图书馆吗？"));
        } finally {
            // Taking the sender off the list in finally keeps the block from affecting tests that
            // run later.
            com.easemob.chat.EMContactManager.getInstance().deleteUserFromBlackList("hx100001");
        }
    }

    /** The count the app's chat code last handed the main screen's 我的 tab (MainGroupActivity.refreshUI). */
    private static int shownUnread() {
        // Reads MainGroupActivity's private myFragmentMsgNum by reflection. A missing field throws
        // AssertionError, which until counts as not done yet, so a renamed field shows up as a
        // timed-out wait.
        try {
            java.lang.reflect.Field count = MainGroupActivity.class.getDeclaredField("myFragmentMsgNum");
            count.setAccessible(true);
            return count.getInt(MainGroupActivity.activityInstance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A user logs in, signs in to chat and opens 班级 → 心理学1班 → the class group (joining it). */
    private static Activity classGroup(String mobile) throws Exception {
        // Each call logs in again and builds fresh screens; the caller gets the conversation
        // activity and may finish it.
        ForumRun.login(mobile);
        CommunityTest.square();   // the square keeps the courses studied
        android.support.v4.app.FragmentActivity host = signInToChat();
        ((android.widget.RadioButton) host.findViewById(R.id.right)).setChecked(true);
        assertTrue(AppRun.until(() -> AppRun.texts(host).contains("心理学1班")));
        com.ralnoto.wisdomtree.livecourse.LiveRun.clickItem(host, "心理学1班");
        Intent[] next = new Intent[1];
        assertTrue(AppRun.until(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null));
        Activity members = Robolectric.buildActivity(StudentsActivity.class, next[0]).setup().get();
        // Row 1 of the members list is the class group row, as in
        // classMembersListTeachersAndStudentsAndOpenAChat.
        assertTrue(AppRun.until(() -> ((ListView) members.findViewById(R.id.studentslist)).getCount() > 1));
        ((ListView) members.findViewById(R.id.studentslist)).performItemClick(null, 1, 0);
        // peek keeps the intent queued so the get on the next line can take it.
        assertTrue(AppRun.until(() -> shadowOf(members).peekNextStartedActivityForResult() != null));
        return Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(members).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void send(Activity chat, String text) {
        ((EditText) ((android.view.ViewGroup) ForumRun.find(chat, "发送").getParent()).getChildAt(0)).setText(text);
        ForumRun.find(chat, "发送").performClick();
        // The text is checked right after the click, with no pumping, so the sent message must
        // show at once.
        assertTrue(AppRun.texts(chat).toString(), AppRun.texts(chat).contains(text));
    }

    /** The chat sign-in as the conversation list makes it (name "hx" + userId), hosted as in the test above. */
    private static android.support.v4.app.FragmentActivity signInToChat() throws Exception {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(
                android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConversationListFragment()).commitNow();
        AppRun.pump(500);
        ((com.ralnoto.wisdomtree.widget.MyListView1) host.findViewById(R.id.chatList)).doRefresh();
        // Sign-in counts as done once the stored chat login info reads CONNECTION_SUCCESS.
        assertTrue(AppRun.until(() -> "CONNECTION_SUCCESS".equals(AbleApplication.config.getHXLoginInfo())));
        assertEquals("CONNECTION_SUCCESS", AbleApplication.config.getHXLoginInfo());
        return host;
    }
}
