/*
 * Runs a chat tab that shows one of three states: a sign-in prompt, a list of recent chat
 * conversations, or a list of the user's study classes, switched by a two-button radio group.
 * refresh() decides which views are visible from the signed-in user id, the stored chat-login
 * state and isRightRadio, and it runs on resume, on unhide, on tab change, on returning results
 * and on new messages. Network calls go through ThreadPoolUtils with the shared handler, and their
 * responses come back to handleMessage keyed by code1 (chat account lookup, then login) or code3
 * (class group lookup, then join). conversationList is refilled in place for the adapter, and
 * search narrows it through searcherList. isClick blocks repeated opens until onResume clears it.
 */
package com.ralnoto.wisdomtree.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.ChatGroupId;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.login.RegisterActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyListView1;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 会话列表
 */
public class ConversationListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Class rows arrive at the item click listener offset by one, so position - 1 indexes
	 * studyList.
	 */
	private MyListView classListView;
	private RadioGroup rg;
	private RelativeLayout hintView, nochathintView;
	private TextView statusHint;
	/**
	 * Pull-to-refresh on this list is enabled only in the failed-chat-login state, where a pull
	 * fetches the chat account again.
	 */
	private MyListView1 hisList;
	private SearchBar searchBar;
	// 会话列表适配器
	private ConversationListAdapter adapter;
	private ClassAdapter classAdapter;
	// 用来存储黑名单用户
	private List<String> blackList;

	/**
	 * After the adapter is built, this list is only cleared and refilled, never reassigned, so the
	 * adapter keeps showing this same list object.
	 */
	private List<EMConversation> conversationList;
	/**
	 * Collects the matches for one search; the search button clears it before each call to
	 * getChatLog.
	 */
	private List<EMConversation> searcherList;
	// 学习的课程班级
	private List<MyCourse> studyList;
	/**
	 * 是否隐藏
	 */
	private boolean hidden;
	private View loginView;
	private View noCourseView;
	private View newmsg;
	private int userType;
	/**
	 * Message codes for handleMessage: code1 is the chat account response, code2 is a new message
	 * (onNewMessageReceiver sends the literal 2), code3 is the class group response.
	 */
	private final int code1 = 1, code2 = 2, code3 = 3;
	//环信账号信息
	private String hxInfoUrl = IP.HXAPP
			+ "/app-web-service/appserver/openapi/getUserById";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
	 * fragment's.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Endpoint that maps a class id and name to chat group ids; getClassGroupId posts to it and
	 * the reply is handled as code3.
	 */
	public static final String hxGroup = IP.HXAPP
			+ "/app-web-service/appserver/chat/getGroupIdByClassId";
	/**
	 * True while the class tab is selected; refresh reads it to choose between the class list and
	 * the conversation list.
	 */
	private boolean isRightRadio = false;
	/**
	 * Cached chat-login state, read again at the start of each refresh; the values compared are
	 * CONNECTION_SUCCESS, CONNECTION_CONFLICT, USER_REMOVED and HXLOGIN_FAIL.
	 */
	private String hxLoginInfo = null;
	/**
	 * Set when a conversation is opened so that further taps are ignored; onResume clears it, and
	 * so does clickItem when the tapped conversation is the user's own account.
	 */
	private boolean isClick = false;
	/**
	 * Each login-status broadcast runs changeLoginInfo, which updates the views for the new
	 * sign-in state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hxLoginInfo = AbleApplication.config.getHXLoginInfo();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changeLoginInfo();
			}
		};
		Action.setLoginStatusChangeReceiver(ctx, receiver);
	}

	/**
	 * Binds the views and listeners. A pull on the conversation list starts a chat account lookup
	 * when signed in; otherwise it ends the pull at once so the refresh indicator does not stay
	 * shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.conversationlist, container, false);
		nochathintView = (RelativeLayout) view.findViewById(R.id.nochathintView);
		hintView = (RelativeLayout) view.findViewById(R.id.hintView);
		statusHint = (TextView) view.findViewById(R.id.statusHint);
		newmsg = view.findViewById(R.id.newmsg);
		rg = (RadioGroup) view.findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(this);
		hisList = (MyListView1) view.findViewById(R.id.chatList);
		hisList.moveFootView();
		hisList.setonRefreshListener(new MyListView1.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (AbleApplication.userId != null) {
					findHXInfoByUserID();
				} else {
					if (hisList != null) {
						hisList.onRefreshComplete();
					}
				}
			}
		});
		classListView = (MyListView) view.findViewById(R.id.classList);
		loginView = view.findViewById(R.id.loginView);
		noCourseView = view.findViewById(R.id.no_course);
		loginView.findViewById(R.id.loginBtn).setOnClickListener(this);
		loginView.findViewById(R.id.regBtn).setOnClickListener(this);
		noCourseView.findViewById(R.id.go_select_course)
				.setOnClickListener(this);
		searchBar = (SearchBar) view.findViewById(R.id.search_bar);
		searchBar.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {

			@Override
			public void onClick(EditText editText) {
				String stuName = editText.getText().toString();
				// Input made only of whitespace counts as empty and gives a toast instead of a
				// search.
				if (!TextUtils.isEmpty(stuName.trim())) {
					searcherList.clear();
					getChatLog(stuName);
				} else {
					showToast("输入内容不能为空");
				}
			}
		});
		searchBar.setOnDelImageViewClickListener(new SearchBar.OnDelImageViewClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing the search box restores the full conversation list through refresh.
				refresh();
			}
		});
		// On first creation studyList is still null here, so for a signed-in user whose stored
		// course list is non-null, changeLoginInfo returns before it hides loginView; the lists
		// are created in onActivityCreated.
		changeLoginInfo();
		return view;
	}

	/**
	 * Creates the data lists and both adapters, and fills the conversation list once before the
	 * first refresh.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hxLoginInfo = AbleApplication.config.getHXLoginInfo();
		blackList = new ArrayList<String>();
		conversationList = new ArrayList<EMConversation>();
		searcherList = new ArrayList<EMConversation>();
		studyList = new ArrayList<MyCourse>();
		// loadConversationsWithRecentChat clears and fills blackList, so blackList must already
		// exist, as it does from the line above.
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter = new ConversationListAdapter(getActivity(),
				1, conversationList);
		adapter.setOnClickListener(this);
		hisList.setAdapter(adapter);
		hisList.setOnItemClickListener(this);
		hisList.setMessageListener(adapter.getMessageListener());
		classAdapter = new ClassAdapter();
		classListView.setAdapter(classAdapter);
		classListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getClassObjects();
			}
		});
		if (classListView != null) {
			classListView.moveFootView();
		}
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: a tap on the first class row arrives as position 1, giving p = 0. A
				// course with no groupId first looks up its group (getClassGroupId, then code3,
				// then joinHXGroup, then goToStudentList); a course with a groupId opens the
				// student list directly.
				int p = position - 1;
				if (p >= 0 && p <= studyList.size()-1) {
					MyCourse myCourse = studyList.get(p);
					if (myCourse.groupId == null) {
						getClassGroupId(myCourse.classId,myCourse.className,p);
					} else {
						goToStudentList(myCourse);
					}
				}
			}
		});
	}

	/**
	 * 百度统计
	 */
	public void onResume() {
		// Refreshes only while the fragment is visible; clearing isClick lets the user open a
		// conversation again after returning from one.
		super.onResume();
		StatService.onPageStart(ctx, "首页面-同学");
		if (!hidden) {
			refresh();
		}
		if (isClick) {
			isClick = false;
		}
	}

	/**
	 * 百度统计
	 */
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(ctx, "首页面-同学");
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Id 100 is handled as a conversation row tapped inside the adapter: the tag holds a
		// ViewHolder whose position is already an adapter index, so no offset is taken off, unlike
		// onItemClick.
		case 100:
			if (!isClick) {
				isClick = true;
				ConversationListAdapter.ViewHolder h = (ConversationListAdapter.ViewHolder) v.getTag();
				clickItem(h.position);
			}
			break;
		case R.id.hintView:
			intent.setClass(ctx, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.msgDelete:
			// The delete button carries its conversation as its tag. Its messages and unread count
			// are cleared and the host's unread badge is updated; the list here is not reloaded.
			EMConversation conversation = (EMConversation) v.getTag();
			EMChatManager.getInstance().clearConversation(conversation.getUserName());
			conversation.resetUnreadMsgCount();
			if(MainGroupActivity.activityInstance != null){
				MainGroupActivity.activityInstance.refreshUI(HXChatHelper.getInstance().getUnreadMsgCount());
			}
			break;
		case R.id.go_select_course:
			// Assumes the host activity is MainGroupActivity and switches it to its first tab.
			MainGroupActivity act = (MainGroupActivity) getActivity();
			act.setChecked(0);
			break;
		case R.id.loginBtn:
			if (AbleApplication.userId == null) {
				intent.setClass(ctx, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.regBtn:
			intent.setClass(ctx, RegisterActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the hidden flag for onResume and refreshes when the fragment is shown again.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 新消息
	 */
	public void onNewMessageReceiver() {
		// Handled as code2 in handleMessage, which ends any pull refresh and then calls refresh.
		handler.sendEmptyMessage(2);
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is not a conversation row; other positions are shifted down by one to give an
		// adapter index.
		if (!isClick && position != 0) {
			isClick = true;
			if (position != 0)
				clickItem(position-1);
		}
	}

	/**
	 * A user id plus CONNECTION_SUCCESS shows the lists, a user id plus a null or failure state
	 * shows a retry hint, and no user id shows only the sign-in prompt. Any other stored state
	 * hides loginView and leaves the other views as they were.
	 */
	public void refresh() {
		hxLoginInfo = AbleApplication.config.getHXLoginInfo();
		if (AbleApplication.userId != null) {
			loginView.setVisibility(View.GONE);
			if (hxLoginInfo != null && hxLoginInfo.equals("CONNECTION_SUCCESS")) {
				if (hisList != null)
					hisList.setRefreshable(false);
				// On each successful refresh this sends the login-success broadcast, reloads the
				// courses, and reloads the conversations sorted by recency.
				Action.sendHxLoginSuccess(ctx);
				getClassObjects();
				conversationList.clear();
				conversationList.addAll(loadConversationsWithRecentChat());
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				if(isRightRadio){
					newmsg.setVisibility(View.GONE);
					searchBar.setVisibility(View.GONE);
					classListView.setVisibility(View.VISIBLE);
					hisList.setVisibility(View.GONE);
					nochathintView.setVisibility(View.GONE);
					hintView.setVisibility(View.GONE);
				}else {
					if (HXChatHelper.getInstance().getUnreadMsgCount() > 0) {
						// The new-message marker reflects the total unread count across all chats.
						newmsg.setVisibility(View.VISIBLE);
					} else {
						newmsg.setVisibility(View.GONE);
					}
					searchBar.setVisibility(View.VISIBLE);
					classListView.setVisibility(View.GONE);
					hisList.setVisibility(View.VISIBLE);
					if (AbleApplication.config.getUserHXS("USER_HX_STATE")== 2) {//不打扰模式
						// In this mode the hint is clickable and opens SettingActivity through
						// onClick.
						hintView.setVisibility(View.VISIBLE);
						statusHint.setText("您开启了免打扰模式，新消息暂不提醒！点击设置");
						hintView.setOnClickListener(this);
					}else{
						hintView.setVisibility(View.GONE);
					}
					// Example of choosing the empty state: with 0 conversations and 2 courses the
					// no-chat hint shows; with 0 of each the no-course view shows. studyList was
					// reloaded by getClassObjects a few lines above.
					if(conversationList != null&&conversationList.size()>0){//消息
						noCourseView.setVisibility(View.GONE);
						nochathintView.setVisibility(View.GONE);
					}else {//无消息
						if(studyList != null&&studyList.size()>0){//有课程、无消息
							noCourseView.setVisibility(View.GONE);
							nochathintView.setVisibility(View.VISIBLE);
						}else{//无课程
							nochathintView.setVisibility(View.GONE);
							noCourseView.setVisibility(View.VISIBLE);
						}
					}
				}
				// Item clicks are turned back on here because the failure branch sets the listener
				// to null.
				hisList.setOnItemClickListener(this);
			}else if (hxLoginInfo == null || hxLoginInfo.equals("CONNECTION_CONFLICT") || hxLoginInfo.equals("USER_REMOVED") || hxLoginInfo.equals("HXLOGIN_FAIL")) {
				// In the failure state rows cannot be opened; a pull on the list calls
				// findHXInfoByUserID to retry the chat login.
				hisList.setOnItemClickListener(null);
				if (hisList != null){
					hisList.setRefreshable(true);
					hisList.setVisibility(View.VISIBLE);
				}
				conversationList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				classListView.setVisibility(View.GONE);
				searchBar.setVisibility(View.GONE);
				hintView.setVisibility(View.VISIBLE);
				statusHint.setText("聊天登录异常，下拉尝试重新登录！");
				hintView.setOnClickListener(null);
				newmsg.setVisibility(View.GONE);
				noCourseView.setVisibility(View.GONE);
				nochathintView.setVisibility(View.GONE);
			}
		} else {
			loginView.setVisibility(View.VISIBLE);
			hisList.setVisibility(View.GONE);
			noCourseView.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			searchBar.setVisibility(View.GONE);
			classListView.setVisibility(View.GONE);
			newmsg.setVisibility(View.GONE);
			nochathintView.setVisibility(View.GONE);
		}
	}

	/**
	 * The isAdded check is needed because this also runs from a runnable posted after a group
	 * join, by which time the fragment may be detached. Request code 100 is checked in
	 * onActivityResult.
	 */
	private void goToStudentList(MyCourse myCourse) {
		if (!isAdded()) {
			return;
		}
		Intent intent = new Intent(ctx, StudentsActivity.class);
		intent.putExtra("MyCourse", myCourse);
		intent.putExtra("from", "1");
		startActivityForResult(intent, 100);

	}

	/**
	 * Reloads every conversation and then keeps those whose last message matches by substring,
	 * case-sensitive. A one-to-one chat matches on the other person's real name, taken from
	 * toRealName when the user sent the last message and from fromRealName otherwise; a group
	 * matches on className. Example: the search "Li" matches a last message with fromRealName "Li
	 * Hua". If nothing matches, the list is emptied and a toast is shown.
	 */
	private void getChatLog(String name){
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		for(EMConversation conversation : conversationList){
			EMMessage lastMessage = conversation.getLastMessage();
			if(!conversation.isGroup()){
				String toRealName;
				if(lastMessage.direct==EMMessage.Direct.SEND){
					toRealName = lastMessage.getStringAttribute("toRealName",null);
				} else {
					toRealName = lastMessage.getStringAttribute("fromRealName",null);
				}
				if(toRealName != null && toRealName.contains(name)){
					searcherList.add(conversation);
				}
			}else{
				String className = lastMessage.getStringAttribute("className",null);
				if(className != null && className.contains(name)){
					searcherList.add(conversation);
				}
			}
		}
		if(searcherList != null && searcherList.size() > 0) {
			conversationList.clear();
			conversationList.addAll(searcherList);
			adapter.notifyDataSetChanged();
		} else {
			conversationList.clear();
			adapter.notifyDataSetChanged();
			showToast("聊天记录不存在");
		}
	}

	/**
	 * Posts the signed-in user's id; the reply comes back to handleMessage as code1, which logs in
	 * to chat with the returned credentials.
	 */
	private void findHXInfoByUserID() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, hxInfoUrl, hashMap, code1, code1);
	}

	/**
	 * 聊天登陆信息
	 */
	private void changeLoginInfo() {
		// When signed out, it shows the sign-in prompt and empties the class list. When signed in,
		// it reloads the courses, shows the no-course view if the list is null or empty, and shows
		// a non-clickable hint when the chat SDK reports no login.
		if (AbleApplication.userId == null) {
			loginView.setVisibility(View.VISIBLE);
			hisList.setVisibility(View.GONE);
			noCourseView.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			searchBar.setVisibility(View.GONE);
			classListView.setVisibility(View.GONE);
			newmsg.setVisibility(View.GONE);
			if (studyList != null) {
				studyList.clear();
			}
			if (classAdapter != null) {
				classAdapter.notifyDataSetChanged();
			}
		} else {
			List<MyCourse> list = MyCourseUtils.getMyStudyList(ctx);
			if (list != null) {
				if (studyList == null) {
					return;
				}
				studyList.clear();
				studyList.addAll(list);
				if(studyList.size()>0){
					noCourseView.setVisibility(View.GONE);
				}else {
					noCourseView.setVisibility(View.VISIBLE);
				}
			}else{
				noCourseView.setVisibility(View.VISIBLE);
			}
			loginView.setVisibility(View.GONE);
			if (!HXChatHelper.getInstance().isLogined()) {
				searchBar.setVisibility(View.GONE);
				hintView.setVisibility(View.VISIBLE);
				statusHint.setText("聊天功能不可用，重新登录！");
				hintView.setOnClickListener(null);
			}
		}
	}

	/**
	 * Builds the recent-chat list. It keeps only conversations that have at least one message,
	 * pairs each with its last message time, sorts newest first, and drops blacklisted accounts.
	 * The table's lock is held while its values are iterated.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉消息数为0的会话
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}

		try {
			// 按照最后一条消息的时间排序
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			// A failure while sorting is only printed, and the list is used in whatever order it
			// has.
			e.printStackTrace();
		}
		// Rebuilt on every load so no stale entries remain. When the chat SDK is not logged in,
		// the list stays empty and nobody is filtered out.
		blackList.clear();
		try {
			if (HXChatHelper.getInstance().isLogined()) {
				// 把黑名单的人也过滤掉
				blackList.addAll(EMContactManager.getInstance()
						.getBlackListUsernames());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<EMConversation> list = new ArrayList<EMConversation>();
		// 遍历排序后的消息，取去黑名单后的数据
		for (Pair<Long, EMConversation> sortItem : sortList) {
			String username = sortItem.second.getUserName();
			// 把黑名单的人过滤掉
			if (!isBlackMan(username)) {
				list.add(sortItem.second);
			}
		}
		return list;
	}

	/**
	 * Linear scan with equals; a null account never matches, because equals(null) is false.
	 */
	private boolean isBlackMan(String hxaccount) {
		boolean temp = false;
		for (int i = 0; i < blackList.size(); i++) {
			String account = blackList.get(i);
			if (account.equals(hxaccount)) {
				temp = true;
				break;
			}
		}
		return temp;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Descending by time. Example: for times 1000 and 2000, compare(1000, 2000) returns 1, so
		// the 2000 conversation comes first. Equality uses equals because == on Long objects
		// compares references.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.equals(con2.first)) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}
				});
	}

	/**
	 * Reloads courses from MyCourseUtils, treating a null result as no courses, then updates the
	 * class list and ends its pull refresh.
	 */
	private void getClassObjects() {
		studyList.clear();
		List<MyCourse> list = MyCourseUtils.getMyStudyList(ctx);
		if (list != null) {
			studyList.addAll(list);
		}
		if (classAdapter != null) {
			classAdapter.notifyDataSetChanged();
		}
		if (classListView != null) {
			classListView.onRefreshComplete();
		}
	}

	/**
	 * Takes an adapter index. Group chats open ConversationActivity with chatType 2 and the
	 * conversation's user name as the group id, under request code 200; one-to-one chats open it
	 * with chatType 1 and no result request.
	 */
	private void clickItem(int position) {
		EMConversation conversation = adapter.getItem(position);
		String username = conversation.getUserName();
		String currentAcount = EMChatManager.getInstance().getCurrentUser();
		if (username.equals(currentAcount)) {
			isClick = false;
			Toast.makeText(getActivity(),
					"不能和自己聊天", Toast.LENGTH_SHORT).show();
		} else {
			// 进入聊天页面
			Intent intent = new Intent(ctx,
					ConversationActivity.class);
			String toUserName = null;
			String className = null;
			String classId = null;
			String classPic = null;
			EMMessage lastMessage = conversation.getLastMessage();
			// Class details are read from the last message with empty-string defaults, for both
			// chat types.
			className = lastMessage.getStringAttribute("className", "");
			classPic = lastMessage.getStringAttribute("classPic", "");
			classId = lastMessage.getStringAttribute("classId", "");
			if (conversation.isGroup()) {
				String classCount = lastMessage.getStringAttribute(
						"classNumber", "");
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", username);
				intent.putExtra("classNumber", classCount);
				intent.putExtra("className", className);
				intent.putExtra("classPic", classPic);
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 200);
			} else {
				String toUserId;
				String headPic;
				int toUserType;
				// If the last message was addressed to the counterpart, the user sent it, so the
				// to-attributes describe the counterpart and fromUserType is the user's own type;
				// otherwise the roles are swapped.
				if (lastMessage.getTo().equals(username)) {
					toUserId = lastMessage.getStringAttribute(
							"toUserId", null);
					toUserName = lastMessage.getStringAttribute(
							"toRealName", null);
					headPic = lastMessage.getStringAttribute(
							"toPic", null);
					try {
						// A type may be stored as an int or as a string; when reading it as an int
						// throws, the string form is parsed, so "3" gives 3.
						toUserType = lastMessage.getIntAttribute("toUserType", 0);
					} catch (Exception e) {
						String string = lastMessage.getStringAttribute("toUserType",null);
						toUserType = Integer.valueOf(string);
					}
					try {
						userType = lastMessage.getIntAttribute("fromUserType", 0);
					} catch (Exception e) {
						String string = lastMessage.getStringAttribute("fromUserType",null);
						userType = Integer.valueOf(string);
					}
				} else {
					toUserId = lastMessage.getStringAttribute(
							"fromUserId", null);
					toUserName = lastMessage.getStringAttribute(
							"fromRealName", null);
					headPic = lastMessage.getStringAttribute(
							"fromPic", null);
					try {
						toUserType = lastMessage.getIntAttribute("fromUserType", 0);
					} catch (Exception e) {
						String string = lastMessage.getStringAttribute("fromUserType",null);
						toUserType = Integer.valueOf(string);
					}
					try {
						userType = lastMessage.getIntAttribute("toUserType", 0);
					} catch (Exception e) {
						String string = lastMessage.getStringAttribute("toUserType",null);
						userType = Integer.valueOf(string);
					}
				}
				intent.putExtra("userId", username);
				intent.putExtra("chatType", 1);
				intent.putExtra("toRealName", toUserName);
				intent.putExtra("toPic", headPic);
				intent.putExtra("toUserType", toUserType);
				intent.putExtra("toUserId", toUserId);
				intent.putExtra("className", className);
				intent.putExtra("classId", classId);
				intent.putExtra("USER_TYPE", userType);
				startActivity(intent);
			}
		}
	}

	/**
	 * Rows mirror studyList. getItem returns null, so the click listener reads studyList directly
	 * by index.
	 */
	public class ClassAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return studyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassHolder holder;
			// New rows are inflated once and keep their child views in a ClassHolder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				convertView = View.inflate(ctx,
						R.layout.student_contact_class_popuwindow_item, null);
				holder = new ClassHolder();
				holder.tx1 = (TextView) convertView.findViewById(R.id.pop_className);
				holder.tx2 = (TextView) convertView.findViewById(R.id.pop_courseName);
				holder.classImg = (ImageView) convertView.findViewById(R.id.classImg);
				convertView.setTag(holder);
			} else {
				holder = (ClassHolder) convertView.getTag();
			}
			MyCourse myCourse = studyList.get(position);

			if (myCourse.courseImg != null) {
				if (myCourse.courseImg.startsWith("http://") || myCourse.courseImg.startsWith("https://")) {
					AbleApplication.iLoader.displayImage(
							myCourse.courseImg, holder.classImg);
				} else {
					AbleApplication.iLoader.displayImage(
							IP.BASE_IMG + myCourse.courseImg,
							holder.classImg);
				}
			}
			holder.tx1.setText(myCourse.className);
			holder.tx2.setText(myCourse.courseName);
			return convertView;
		}

		private class ClassHolder {
			private TextView tx1;
			private TextView tx2;
			private ImageView classImg;
		}
	}
	/**
	 * Acts only when the response lists exactly one group and its id is non-null. If the join
	 * throws, the exception is printed and the student list is not opened. The host's unread badge
	 * is refreshed after every attempt.
	 */
	private void joinHXGroup(final List<ChatGroupId> list,final int position) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The join runs on a pool thread; the course is then picked on the main thread,
				// where studyList may have been reloaded since the request, hence the bounds check
				// before indexing.
				if (list.size() == 1) {
					if (list.get(0).groupId != null) {
						try {
							EMGroupManager.getInstance().joinGroup(
									list.get(0).groupId);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Example: with 3 courses, position 2 passes because 3 <= 3,
									// and position 3 is skipped.
									if (studyList.size() > 0&& (position+1) <= studyList.size()) {
										MyCourse myCourse = studyList.get(position);
										// The group id is stored on the course, so the next tap
										// takes the direct path in the class click listener and
										// makes no lookup.
										myCourse.groupId = list.get(0).groupId;
										goToStudentList(myCourse);
									}
								}
							});
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}
				if(MainGroupActivity.activityInstance != null){
					MainGroupActivity.activityInstance.refreshUI(HXChatHelper.getInstance().getUnreadMsgCount());
				}
			}
		});
	}
	/**
	 * The tapped row index is passed through the request and returns in msg.arg2 with the code3
	 * reply, where joinHXGroup uses it.
	 */
	private void getClassGroupId(String claID,String claName,int postion){
		dialog.show();
		hashMap.clear();
		hashMap.put("classIds", claID);
		hashMap.put("classNames", claName);
		ThreadPoolUtils.execute(handler, hxGroup, hashMap, code3, code3,postion);
	}
	/**
	 * The left button shows conversations and the right button shows classes; either change
	 * redraws through refresh.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.left:
			isRightRadio = false;
			refresh();
			break;

		case R.id.right:
			isRightRadio = true;
			refresh();
     		break;
		}
		
	}
	
	/**
	 * Redraws whenever the host reports that this page is shown, and always returns false.
	 */
	@Override
	public boolean changeStateListener(boolean isShow) {
		if (isShow) {
			refresh();
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		ctx.unregisterReceiver(receiver);
	}

	/**
	 * code1 parses the chat account, stores its status as USER_HX_STATE (2 is read as
	 * do-not-disturb in refresh) and logs in when both username and password are present. The
	 * callbacks store CONNECTION_SUCCESS or HXLOGIN_FAIL for the next refresh. code3 joins the
	 * returned group for the row in arg2.
	 */
	@Override
	public boolean handleMessage(Message msg) {
	   switch (msg.what) {
	   case code1:
		   msg.arg1 = -1;
		   LoginActivity.HXResponse hxJson = gson.fromJson(msg.obj.toString(), LoginActivity.HXResponse.class);  
		   AbleApplication.config.setUserHXState("USER_HX_STATE",hxJson.rt.status);
		   if (hxJson.rt.username != null && hxJson.rt.password != null) {
			   HXChatHelper.getInstance().loginHX(hxJson.rt.username, hxJson.rt.password, new HXChatHelper.LoginCallback() {
				@Override
				public void onSuccess() {
					AbleApplication.config.setHXLoginInfo("CONNECTION_SUCCESS");
					if(MainGroupActivity.activityInstance != null){
						MainGroupActivity.activityInstance.refreshUI(HXChatHelper.getInstance().getUnreadMsgCount());
					}
				}
				@Override
				public void onError(int errorCode, String message) {
					AbleApplication.config.setHXLoginInfo("HXLOGIN_FAIL");
					if(MainGroupActivity.activityInstance != null){
						MainGroupActivity.activityInstance.refreshUI(HXChatHelper.getInstance().getUnreadMsgCount());
					}
				}
			   });
		   }
		break;
	   case code2://有新消息进入
		   if (hisList != null) {
			   hisList.onRefreshComplete();
		   }
		   refresh();
		break;
	   case code3:
		   LoginActivity.GroupJson groupJson = (LoginActivity.GroupJson) gson.fromJson(msg.obj.toString(), new TypeToken<LoginActivity.GroupJson>() {}.getType());
		   if (groupJson != null ) {
			   if(groupJson.rt.size() > 0)
			   joinHXGroup(groupJson.rt,msg.arg2);
		   }
		   // The code1 and code3 branches set arg1 to -1, so the checks after the switch act only
		   // on messages that arrive with another what but with arg1 still equal to code3 or
		   // code1.
		   msg.arg1 = -1;
		break;
	default:
		break;
	}
	   if(msg.arg1 == code3){
		   showToast("数据加载失败");
	   }else if (msg.arg1 == code1) {
           if(MainGroupActivity.activityInstance != null){
			   MainGroupActivity.activityInstance.refreshUI(HXChatHelper.getInstance().getUnreadMsgCount());
		   }
	   }
		return super.handleMessage(msg);
	}
	/**
	 * Returning from the student list (100/100) or a group chat (200/200) selects the conversation
	 * tab. The flag is set directly because setChecked fires no change event when the left button
	 * is already checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 100) {
			RadioButton rb = (RadioButton) rg.getChildAt(0);
			isRightRadio = false;
			rb.setChecked(true);
		}else if (requestCode == 200 && resultCode == 200) {
			RadioButton rb = (RadioButton) rg.getChildAt(0);
			isRightRadio = false;
			rb.setChecked(true);
		}
	}
}
