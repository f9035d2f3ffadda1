/*
 * Lists the people of one class for chat: an optional class group row, then teachers, then pages
 * of students. Tapping a row opens a one-to-one or group conversation. onCreate requests the
 * teachers first, and their reply adds teacher header rows and records their ids. Only after that
 * does initStuView attach the adapter and request the first student page, so people already shown
 * as teachers are left out of the student rows. Every request goes through the shared thread pool,
 * clears the base activity's hashMap first, and returns to handleMessage keyed by what 1 to 4.
 */
package com.ralnoto.wisdomtree.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class StudentsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Ids of everyone in the teacher reply, the current user included; student pages are filtered
	 * against this list.
	 */
	private List<String> teacherIdList;
	private List<ChatUser> teacherList, studentList;
	/**
	 * When from is "1" this holds the class course as its single group entry, so list position 1
	 * maps to index 0.
	 */
	private List<MyCourse> studyList;
	private StudentAdapter studentAdapter;
	private MyListView stuListView;
	private MyCourse myCourse;
	private String myStudentsUrl = IP.HXAPP + "/app-web-service/appserver/openapi/findStuInfoByClaId";
	private String myTeaInfoUrl = IP.HXAPP + "/app-web-service/appserver/openapi/findTeaInfoByClaId";
	private String hxInfoUrl = IP.HXAPP + "/app-web-service/appserver/openapi/getUserById";
	/**
	 * page is the zero-based student page. userType becomes 1 when the current user appears among
	 * the teachers and 0 when among the students.
	 */
	private int page = 0, pageSize = 20, userType = 0;
	private TextView chatName, studentNum;
	private String from,classId, className, classPic, groupId;
	private List<String> blackList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_list);
		// The black list is taken from the chat SDK only when logged in. Any failure falls back to
		// an empty list, so the adapter always has a list to scan.
		try {
			if (HXChatHelper.getInstance().isLogined()) {
				blackList = EMContactManager.getInstance().getBlackListUsernames();
			} else {
				blackList = new ArrayList<String>();
			}
		} catch (Exception e) {
			blackList = new ArrayList<String>();
		}
		initView();
		init();
		pd.show();
		// With from "1", a group row and a divider are added as headers before any teacher rows,
		// which shifts every position in goToChat by two.
		if ("1".equals(from)) {
			getClassConversation();
			stuListView.addHeaderView(getHeader());
		}
		// Teachers are always fetched first; the student request follows from the teacher reply.
		getTeachers(myCourse.classId);
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.settingBtn).setOnClickListener(this);
		chatName = (TextView) findViewById(R.id.chatName);
		studentNum = (TextView) findViewById(R.id.studentNum);
	}

	private void getClassConversation() {
		stuListView.addHeaderView(addGroupView());
		studyList.add(myCourse);
	}

	private void init() {
		studentList = new ArrayList<ChatUser>();
		teacherList = new ArrayList<ChatUser>();
		studyList = new ArrayList<MyCourse>();
		teacherIdList = new ArrayList<String>();
		Intent intent = this.getIntent();
		myCourse = (MyCourse) intent.getSerializableExtra("MyCourse");
		groupId = intent.getStringExtra("groupId");
		classId = intent.getStringExtra("classId");
		className = intent.getStringExtra("className");
		classPic = intent.getStringExtra("classPic");
		// Without a serialized course, one is built from the separate extras, so later code can
		// always read myCourse.
		if (myCourse == null) {
			myCourse = new MyCourse();
			myCourse.classId = classId;
			myCourse.className = className;
			myCourse.courseImg = classPic;
			myCourse.groupId = groupId;
		}
		from = intent.getStringExtra("from");
		chatName.setText(myCourse.className);
		// A missing or zero class count hides the count label.
		if (myCourse.classCounts == null || myCourse.classCounts == 0) {
			studentNum.setVisibility(View.GONE);
		} else {
			studentNum.setText("(" + myCourse.classCounts + ")");
		}
		stuListView = (MyListView) this.findViewById(R.id.studentslist);
		// The adapter shares studentList, so refilling that list and calling notifyDataSetChanged
		// redraws the rows.
		studentAdapter = new StudentAdapter(this, studentList, blackList);
	}

	private View getHeader() {
		LinearLayout layout = new LinearLayout(this);
		View view = new View(this);
		view.setBackgroundResource(R.color.line);
		// The divider row is a 20-pixel strip in the line colour.
		layout.addView(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				20);
		return layout;
	}

	private void initStuView() {
		// A divider separates teachers from students only when there is at least one teacher row,
		// and the offsets in goToChat depend on the same rule.
		if (teacherList != null && teacherList.size() > 0) {
			stuListView.addHeaderView(getHeader());
		}
		stuListView.setAdapter(studentAdapter);
		stuListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 0, which makes the reply replace the list. The
				// footer asks for the next page, and that reply appends to the list.
				page = 0;
				getStudents(myCourse.classId);
			}
		});
		stuListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				page++;
				getStudents(myCourse.classId);
			}
		});
		stuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 never opens a chat.
				if (position != 0) {
					goToChat(position);
				}
			}
		});
		getStudents(myCourse.classId);
	}

	public final String hxGroup = IP.HXAPP + "/app-web-service/appserver/chat/getGroupIdByClassId";

	/**
	 * Asks for the group id of this class; the what 4 reply joins the first group returned and
	 * opens it.
	 */
	private void getClassGroup() {
		hashMap.clear();
		hashMap.put("classIds", myCourse.classId);
		hashMap.put("classNames", myCourse.className);
		ThreadPoolUtils.execute(handler, hxGroup, hashMap, 4);
	}

	/**
	 * Maps a list position to a chat target. With from "1", position 1 is the group row, 2 is a
	 * divider, teachers start at 3, then come one divider and the students. For example, with two
	 * teachers, positions 3 and 4 are teachers, 5 is the divider, and 6 is studentList index
	 * 6-2-4=0. Without from "1" the same layout starts at 1 and the divider sits at size+1. A
	 * divider row selects nobody.
	 */
	private void goToChat(int position) {
		ChatUser user = null;
		if ("1".equals(from)) {
			if (position == 1) {
				MyCourse course = studyList.get(position - 1);
				// A course without a group id starts a group lookup instead; in that case the chat
				// opens later from joinGroup.
				if (course.groupId == null) {
					getClassGroup();
					return;
				}
				Intent intent = new Intent(StudentsActivity.this,
						ConversationActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", course.groupId);
				intent.putExtra("className", myCourse.className);
				intent.putExtra("classId", myCourse.classId);
				intent.putExtra("classPic", myCourse.courseImg);
				intent.putExtra("classNumber",myCourse.classCounts == null ? 0 : myCourse.classCounts+"");
				startActivityForResult(intent, 100);
				return;
			}
			if (position == 2) {
				return;
			}
			if (position > 2){
				// With no teachers there is no second divider, so students begin right at position
				// 3.
				if (teacherList != null && teacherList.size() == 0) {
					user = studentList.get(position - 3);
				} else {
					if (position < teacherList.size() + 3) {
						user = teacherList.get(position - 3);
					} else if (position == teacherList.size() + 3) {
						// divider between teachers and students
					} else {
						user = studentList.get(position - teacherList.size() - 4);
					}
				}
			}
		} else {
			if (teacherList != null && teacherList.size() == 0) {
				user = studentList.get(position - 1);
			} else {
				if (position < teacherList.size() + 1) {
					user = teacherList.get(position - 1);
				} else if (position == teacherList.size() + 1) {
					// divider between teachers and students
				} else {
					user = studentList.get(position - teacherList.size() - 2);
				}
			}
		}
		// A user without a chat username first has it fetched by user id. The what 3 reply stores
		// the username and calls goToChat again with the same position.
		if (user != null) {
			if(user.getUsername() != null){
				Intent intent = new Intent(StudentsActivity.this,
						ConversationActivity.class);
				intent.putExtra("chatType", 1);
				intent.putExtra("toRealName", user.getNick());
				intent.putExtra("toUserId", String.valueOf(user.userId));
				intent.putExtra("toPic", user.headPicUrl);
				intent.putExtra("toUserType", user.type);
				intent.putExtra("USER_TYPE", userType);
				intent.putExtra("userId", user.getUsername());
				intent.putExtra("classId", myCourse.classId);
				intent.putExtra("className", myCourse.className);
				startActivityForResult(intent, 100);
			}else{
				findHXInfoByUserID(String.valueOf(user.userId), position);
			}
		}
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the rows on return to this screen so the badges show the data the adapter
		// currently holds.
		changeStatus();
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

	private void changeStatus(){
		if(studentAdapter != null){
			studentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The position is sent as the last argument and read back from msg.arg1 in the what 3 case to
	 * find the same row.
	 */
	private void findHXInfoByUserID(String userID,int position) {
		pd.show();
		hashMap.clear();
		hashMap.put("userId", userID);
		ThreadPoolUtils.execute(handler, hxInfoUrl, hashMap, 3, position);
	}
	
	/**
	 * Builds a teacher header row. The name gets a red teacher tag through HTML, and status 2
	 * shows the not-disturb badge.
	 */
	@SuppressLint("NewApi")
	private View addView(ChatUser chatUser) {
		View view = View.inflate(this, R.layout.student_item, null);
		TextView tx = (TextView) view.findViewById(R.id.realname);
		ImageView phoneImg = (ImageView) view.findViewById(R.id.iv_userhead);
		ImageView stateView = (ImageView) view.findViewById(R.id.state);
		if(chatUser.status == 2){
			stateView.setBackgroundResource(R.drawable.not_disturb);
		} else {
			if (Build.VERSION.SDK_INT >= 16) {
				stateView.setBackground(null);
			} else {
				stateView.setBackgroundDrawable(null);
			}
		}
		String text = chatUser.getNick().toString() + "<font color=#fd5f5e>[老师]</font>";
		tx.setText(Html.fromHtml(text));
		AbleApplication.iLoader.displayImage(chatUser.headPicUrl,phoneImg);
		return view;
	}

	/**
	 * Builds the class group header row with the state badge hidden, the class name and course
	 * image filled in, and the bj label shown.
	 */
	@SuppressLint("NewApi")
	private View addGroupView() {
		View view = View.inflate(this, R.layout.student_item, null);
		TextView tx = (TextView) view.findViewById(R.id.realname);
		TextView bj = (TextView) view.findViewById(R.id.bj);
		ImageView phoneImg = (ImageView) view.findViewById(R.id.iv_userhead);
		ImageView stateView = (ImageView) view.findViewById(R.id.state);
		stateView.setVisibility(View.GONE);
		tx.setText(myCourse.className);
		AbleApplication.iLoader.displayImage(myCourse.courseImg,phoneImg);
		bj.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a child started with request 100 finishes with result 100, this screen closes too
		// and passes 100 further up.
		if (requestCode == 100 && resultCode == 100) {
			setResult(100);
			finish();
		}
	}

	/**
	 * Gson targets; Student is used for both student and teacher entries.
	 */
	public class StuJson {
		public List<Student> rt;
	}

	public class Student {
		public String userId;
		public String realName;
		public String headPicUrl;
		public String username;
        public int status;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			StuJson stuJson = gson.fromJson(msg.obj.toString(),
					new TypeToken<StuJson>() {
					}.getType());
			// A null or empty page leaves the list as it is.
			if (stuJson.rt != null && stuJson.rt.size() > 0) {
				// Page 0 replaces the list, and later pages append to it.
				if (page == 0) {
					studentList.clear();
				}
				for (Student student : stuJson.rt) {
					// Skips anyone already shown as a teacher. The current user is left out of the
					// rows and sets userType to 0.
					if (student != null && !teacherIdList.contains(student.userId)) {
						if (String.valueOf(student.userId).equals(AbleApplication.userId)) {
							userType = 0;
						} else {
							ChatUser chatUser = new ChatUser();
							chatUser.classid = myCourse.classId;
							chatUser.headPicUrl = "";
							if(student.headPicUrl != null){
								// Absolute http or https avatar URLs are kept as they are. Any
								// other value is treated as relative and prefixed with
								// IP.BASE_IMG, and a null URL stays empty.
								chatUser.headPicUrl = (student.headPicUrl.startsWith("http://") || student.headPicUrl.startsWith("https://")) ? student.headPicUrl 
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
				}
			}
			// A page shorter than pageSize ends loading; with pageSize 20, a reply of 7 entries
			// calls onLoadFinal. A null list takes the onLoadComplete branch.
			if (stuJson.rt != null && stuJson.rt.size() < pageSize) {
				stuListView.onLoadFinal();
			} else {
				stuListView.onLoadComplete();
			}
			stuListView.onRefreshComplete();
			studentAdapter.notifyDataSetChanged();
			break;
		case 2:
			// keeps the generic arg1 == 2 check below from building the list a second time
			msg.arg1 = -1;
			TeacherJson teacherJson = gson.fromJson(msg.obj.toString(),
					new TypeToken<TeacherJson>() {
					}.getType());
			// Earlier teacher ids and rows are cleared only when the reply holds at least one
			// teacher.
			if (teacherJson.rt.assistants != null
					&& teacherJson.rt.assistants.size() > 0) {
				if(teacherIdList != null && teacherIdList.size() > 0){
					teacherIdList.clear();
				}
				if(teacherList != null && teacherList.size() > 0){
					teacherList.clear();
				}
				for (Student student : teacherJson.rt.assistants) {
					if (student != null) {
						// Every teacher id is recorded before the self check, so the current
						// user's id is recorded as well.
						teacherIdList.add(student.userId);
						if (String.valueOf(student.userId).equals(AbleApplication.userId)) {
							userType = 1;
						} else {
							ChatUser chatUser = new ChatUser();
							chatUser.classid = myCourse.classId;
							chatUser.headPicUrl = "";
							if(student.headPicUrl != null){
								chatUser.headPicUrl = (student.headPicUrl.startsWith("http://") || student.headPicUrl.startsWith("https://")) ? student.headPicUrl : IP.BASE_IMG + student.headPicUrl;
							}
							chatUser.userId = student.userId;
							chatUser.status = student.status;
							chatUser.setNick(student.realName);
							chatUser.setUsername(student.username);
							chatUser.type = 1;
							// Each teacher becomes a list header, so teachers sit above the
							// adapter rows in reply order.
							stuListView.addHeaderView(addView(chatUser));
							teacherList.add(chatUser);
						}
					}
				}
			}
			// Runs after every teacher reply, even an empty one, so the student list is always set
			// up.
			initStuView();
			break;
		case 3:
			LoginActivity.HXResponse json = gson.fromJson(msg.obj.toString(), LoginActivity.HXResponse.class);
			if (json.rt != null && json.rt.username != null) {
				ChatUser user = null;
				// Finds the row again from the position in msg.arg1, using the offsets from
				// goToChat. It stores the fetched username on that user and reruns goToChat, which
				// can now open the conversation.
				if ("1".equals(from)) {
					if (teacherList != null && teacherList.size() == 0) {
						user = studentList.get(msg.arg1 - 3);
					} else {
						if (msg.arg1 < teacherList.size() + 3 && msg.arg1 >= 3) {
							user = teacherList.get(msg.arg1 - 3);
						} else {
							user = studentList.get(msg.arg1 - teacherList.size() - 4);
						}
					}
				} else {
					if (teacherList != null && teacherList.size() == 0) {
						user = studentList.get(msg.arg1 - 1);
					} else {
						if (msg.arg1 < teacherList.size() + 1) {
							user = teacherList.get(msg.arg1 - 1);
						} else {
							user = studentList.get(msg.arg1 - teacherList.size() - 2);
						}
					}
				}
				user.setUsername(json.rt.username);
				goToChat(msg.arg1);
			}
			break;
		case 4:
			LoginActivity.GroupJson chatGroup = gson.fromJson(msg.obj.toString(),
					new TypeToken<LoginActivity.GroupJson>() {
					}.getType());
			// Only the first group in the reply is joined.
			if (chatGroup != null && chatGroup.rt.size() > 0) {
				joinGroup(chatGroup.rt.get(0).groupId);
			}
			break;
		default:
			break;
		}
		// Any message that still carries arg1 2 at this point sets up the student list.
		if (msg.arg1 == 2) {
			initStuView();
		}
		return super.handleMessage(msg);
	}

	
	/**
	 * 申请加群
	 * @param groupId
	 **/
	private void joinGroup(final String groupId) {
		// The join runs on the thread pool, off the main thread. A refused join throws
		// EaseMobException, which is only logged, so no conversation opens.
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				try {
					// 如果群聊被禁止加入，此方法会抛出异常
					EMGroupManager.getInstance().joinGroup(groupId); 
					Intent intent = new Intent(StudentsActivity.this,ConversationActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", groupId);
					intent.putExtra("className", myCourse.className);
					intent.putExtra("classId", myCourse.classId);
					intent.putExtra("classPic", myCourse.courseImg);
					startActivityForResult(intent, 100);
					Log.e("conversation", "加群成功");
				} catch (EaseMobException e) {
					Log.e("conversation", "加群失败");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * stuName is sent empty, which asks for the class page without a name filter; what 1 routes
	 * the reply.
	 */
	private void getStudents(String classId) {
		hashMap.clear();
		hashMap.put("claId", classId);
		hashMap.put("pageNow", String.valueOf(page));
		hashMap.put("pageSize", String.valueOf(pageSize));
		hashMap.put("stuName", "");
		ThreadPoolUtils.execute(handler, myStudentsUrl, hashMap, 1);
	}

	private void getTeachers(String classId) {
		hashMap.clear();
		hashMap.put("claId", classId);
		// what 2 routes the reply, and arg1 2 tags the request for the check at the end of
		// handleMessage.
		ThreadPoolUtils.execute(handler, myTeaInfoUrl, hashMap, 2, 2);
	}

	/**
	 * Shape of the teacher reply, where rt wraps the assistants list.
	 */
	private class TeacherJson {
		private TeacherType rt;
	}

	private class TeacherType {
		private List<Student> assistants;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.settingBtn:
			// The search screen receives the class and the current user's userType.
			intent = new Intent(StudentsActivity.this, SearchStudent.class);
			intent.putExtra("classId", myCourse.classId);
			intent.putExtra("className", myCourse.className);
			intent.putExtra("currentType", userType);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}
}
