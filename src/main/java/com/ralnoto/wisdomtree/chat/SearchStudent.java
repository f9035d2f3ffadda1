/*
 * Lets the user search a class's students by name and open a chat with one of them. A non-blank
 * search posts the class id, the name and a page size of 100 on the thread pool; `handleMessage`
 * case 1 turns the reply into `ChatUser` rows, skipping the current user. Tapping a row opens
 * `ConversationActivity` at once when the student has a chat username. Otherwise the username is
 * requested by user id, and case 3 stores it and re-runs `goToChat` if that row is still
 * `pendingUser`. A result code of 100 from the chat screen is passed on and closes this screen.
 */
package com.ralnoto.wisdomtree.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;
import com.easemob.chat.EMContactManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索学生界面
 * 
 */
public class SearchStudent extends BaseActivity {

	private SearchBar searchBar;

	private List<ChatUser> studentList;

	private ListView listView;

	private StudentAdapter studentAdapter;

	private String classId;

	private String className;

	/**
	 * Read once in `onCreate` and handed to the adapter; `onRestart` only redraws with this same
	 * list.
	 */
	private List<String> blackList;

	private String myStudentsUrl = IP.HXAPP + "/app-web-service/appserver/openapi/findStuInfoByClaId";

	private String hxInfoUrl = IP.HXAPP + "/app-web-service/appserver/openapi/getUserById";

	private int currentType;

	/**
	 * Row last tapped; case 3 compares by identity, so a username reply for a row replaced by a
	 * newer search is dropped.
	 */
	private ChatUser pendingUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_search);
		blackList = EMContactManager.getInstance().getBlackListUsernames();

		initView();
		initStuView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		studentList = new ArrayList<ChatUser>();
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		currentType = getIntent().getIntExtra("currentType", 0);
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText(className);

		searchBar = (SearchBar) findViewById(R.id.search_bar);

		listView = (ListView) findViewById(R.id.list_view);

		searchBar.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {

			@Override
			public void onClick(EditText editText) {
				String stuName = editText.getText().toString();

				// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
				if (!TextUtils.isEmpty(stuName.trim())) {
					pd.show();
					getStudents(stuName);
				} else {
					showToast("输入内容不能为空");
				}

			}
		});
	}

	/**
	 * 模糊查询学生列表
	 * 
	 * @param stuName
	 */
	private void getStudents(String stuName) {
		// The shared map is cleared so a `userId` key left by a username lookup is not sent with
		// the search. Only the first page, at most 100 matches, is requested.
		hashMap.clear();
		hashMap.put("claId", classId);
		hashMap.put("pageNow", "0");
		hashMap.put("pageSize", "100");
		hashMap.put("stuName", stuName);
		ThreadPoolUtils.execute(handler, myStudentsUrl, hashMap, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (studentAdapter != null)
			studentAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("serial")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			StudentsActivity.StuJson stuJson = gson.fromJson(msg.obj.toString(),
					new TypeToken<StudentsActivity.StuJson>() {
					}.getType());
			// Old results are dropped before new ones are added, so each search replaces the list
			// rather than appending to it.
			if (studentList.size() > 0 && studentList != null)
				studentList.clear();

			if (stuJson.rt != null && stuJson.rt.size() > 0) {

				for (StudentsActivity.Student student : stuJson.rt) {
					// Ids are compared as strings against the logged-in user's id, so the user
					// never appears in their own results.
					if (student != null && !String.valueOf(student.userId).equals(AbleApplication.userId)) {
						ChatUser chatUser = new ChatUser();
						chatUser.classid = classId;
						chatUser.headPicUrl = "";
						if (student.headPicUrl != null) {
							// Absolute http/https URLs are kept as they are; a relative path such
							// as `/a.jpg` becomes `IP.BASE_IMG + "/a.jpg"`; a null path leaves the
							// empty string.
							chatUser.headPicUrl = (student.headPicUrl.startsWith("http://")
									|| student.headPicUrl.startsWith("https://")) ? student.headPicUrl
									: IP.BASE_IMG + student.headPicUrl;
						}

						chatUser.userId = student.userId;
						chatUser.status = student.status;
						chatUser.setNick(student.realName);
						chatUser.setUsername(student.username);
						chatUser.type = 0;
						studentList.add(chatUser);
					}
				}
			} else
				showToast("搜索结果为空");
			// Runs even on an empty result, so the cleared list is redrawn as empty.
			studentAdapter.notifyDataSetChanged();
			break;
		}
		case 3: {
			LoginActivity.HXResponse response = gson.fromJson(msg.obj.toString(), LoginActivity.HXResponse.class);
			// `arg1` carries the tapped position; the bounds check and identity check skip a reply
			// that no longer matches the list. After `setUsername`, `goToChat` sees a non-null
			// username and starts the chat.
			if (response != null && response.rt != null && response.rt.username != null
					&& msg.arg1 < studentList.size() && studentList.get(msg.arg1) == pendingUser) {
				studentList.get(msg.arg1).setUsername(response.rt.username);
				goToChat(msg.arg1);
			}
			break;
		}
		}
		// Every message code, handled here or not, is also passed to the base handler.
		return super.handleMessage(msg);
	}

	/**
	 * 初始化学生列表
	 */
	private void initStuView() {
		studentAdapter = new StudentAdapter(this, studentList, blackList);
		listView.setAdapter(studentAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goToChat(position);
			}
		});
	}

	/**
	 * 跳转到聊天界面
	 * 
	 * 1.判断是否有UserName，有就直接跳转， 2.没有就去服务器请求
	 * 
	 * @param position
	 */
	private void goToChat(int position) {
		ChatUser user = studentList.get(position);
		// Recorded before any lookup so that case 3 can recognise the reply for this row.
		pendingUser = user;
		Intent intent = new Intent(this, ConversationActivity.class);
		intent.putExtra("toRealName", user.getNick());
		intent.putExtra("toUserId", String.valueOf(user.userId));
		intent.putExtra("toPic", user.headPicUrl);
		intent.putExtra("toUserType", user.type);
		intent.putExtra("USER_TYPE", 0);
		intent.putExtra("classId", classId);
		intent.putExtra("className", className);
		// The chat username goes in `userId`, while the numeric id goes in `toUserId`.
		intent.putExtra("userId", user.getUsername());

		// Without a username, the chat is not opened yet; it opens when the lookup reply re-enters
		// `goToChat` with the same position.
		if (currentType == 0) {
			if (user.getUsername() != null)
				startActivityForResult(intent, 100);
			else
				findHXInfoByUserID(String.valueOf(user.userId), position);
		} else {
			if (user.getUsername() != null)
				startActivityForResult(intent, 100);
			else
				findHXInfoByUserID(String.valueOf(user.userId), position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the chat request is passed on to this screen's caller, which
		// also closes this screen.
		if (requestCode == 100 && resultCode == 100) {
			setResult(100);
			finish();
		}
	}

	/**
	 * 通过用户ID获取环信后台的信息
	 * 
	 * @param userID
	 * @param position
	 */
	private void findHXInfoByUserID(String userID, int position) {
		hashMap.clear();
		hashMap.put("userId", userID);
		// `handleMessage` case 3 reads `msg.arg1` as this position.
		ThreadPoolUtils.execute(handler, hxInfoUrl, hashMap, 3, position);
	}

}
