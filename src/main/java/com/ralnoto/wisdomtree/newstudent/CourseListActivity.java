/*
 * Shows the courses a new student must confirm and submits that confirmation. The list comes from
 * the "list" intent extra, or, when that is absent and on each pull-to-refresh, from a request
 * whose reply (what 4) keeps only courses whose examStartTime is more than one second ahead.
 * Pressing confirm posts every shown course as a JSON array (what 1). A result of 0 hands the
 * button back and offers online service; any other result fires a registration request and starts
 * a five-second countdown driven by what 5 messages, after which a course-added broadcast is sent
 * and the page closes. Every reply arrives in handleMessage, which shares hashMap, handler and the
 * time counter with the request methods.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.login.OnlineServiceActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity implements View.OnClickListener {

	private PageTop title;
	private MyListView lv;
	private ArrayList<RecruitList> list;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, never replaced, because
	 * the adapter holds this same reference.
	 */
	private ArrayList<RecruitList> noEndList = new ArrayList<RecruitList>();
	private CourseListAdapter adapter;
	private Button confirmBtn;
	private MyAlertDialog dialog;
	private LinearLayout layout1;
	private final String url = IP.ONLINE + "/onlineSchool/app/addStuForShareRecruit";
	private final String urlReg = IP.USER + "/openapi/mobileCourseReg.do";
	private final String cUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";
	/**
	 * Seconds left in the post-confirm countdown; it stays 5 until the first what 5 message, which
	 * is how onKeyDown tells whether the countdown has begun.
	 */
	private int time = 5;
	/**
	 * Read from the "from" extra with default 0; only -1 makes closing or the countdown end open
	 * MainGroupActivity, while other values set result 403 on the countdown path.
	 */
	private int fromStart;// 从启动页来的-1,或者从别的主界面来的
	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static CourseListActivity courseListActivity;
	private MyAlertDialog onlineServiceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		courseListActivity = this;
		title = (PageTop) findViewById(R.id.title);
		title.setText("课程确认");
		title.setLeftBtn(R.drawable.btn_close1, this);

		LinearLayout headView = (LinearLayout) View.inflate(this, R.layout.confirm_course_headview, null);
		headView.findViewById(R.id.tv1);

		LinearLayout footView = (LinearLayout) View.inflate(this, R.layout.confirm_course_footview, null);
		confirmBtn = (Button) footView.findViewById(R.id.confirm_course);
		confirmBtn.setOnClickListener(this);
		footView.findViewById(R.id.btn1).setOnClickListener(this);
		footView.findViewById(R.id.tv2).setOnClickListener(this);
		layout1 = (LinearLayout) footView.findViewById(R.id.layout1);
		layout1.setVisibility(View.INVISIBLE);

		lv = (MyListView) findViewById(R.id.lv);
		lv.addHeaderView(headView, null, true);
		lv.addFooterView(footView, null, true);

		// A list from the intent is shown as is, without the examStartTime filter that fetched
		// replies go through.
		list = (ArrayList<RecruitList>) getIntent().getSerializableExtra("list");
		fromStart = getIntent().getIntExtra("from", 0);
		adapter = new CourseListAdapter(this, noEndList);
		lv.setAdapter(adapter);

		if (list != null) {
			noEndList.addAll(list);
		} else {
			getSignCourse(AbleApplication.userId);
		}

		lv.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getSignCourse(AbleApplication.userId);
			}
		});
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

	/**
	 * 确认到课
	 */
	private void doClass() throws JSONException {
		hashMap.clear();
		// The reply comes back as what 1; a JSONException from building the payload propagates to
		// onClick.
		hashMap.put("checkInJsonInfo", getValueJson());
		ThreadPoolUtils.execute(handler, url, hashMap, 1, 1);
	}

	/**
	 * 课程注册
	 */
	private void reg() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// Answered as what 2, which handleMessage does not branch on; the countdown runs whatever
		// this reply is.
		ThreadPoolUtils.execute(handler, urlReg, hashMap, 2);
	}

	/**
	 * 获取未签到列表
	 */
	private void getSignCourse(String userId) {
		hashMap.clear();
		// The global user id takes priority; the argument is used only when the global is empty.
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			hashMap.put("userId", AbleApplication.userId);
		} else {
			hashMap.put("userId", userId);
		}
		hashMap.put("appType", "1");
		// Answered as what 4, which rebuilds noEndList.
		ThreadPoolUtils.execute(handler, cUrl, hashMap, 4, 4);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Setting arg1 to -1 keeps the arg1 == 1 reset block at the end from running for this
			// reply, unless the reply cannot be parsed.
			msg.arg1 = -1;
			pd.dismiss();
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				int result = jo.getInt("result");
				switch (result) {
				// Result 0 gives the button back and shows the online-service dialog instead of
				// moving on.
				case 0:
					confirmBtn.setOnClickListener(this);
					confirmBtn.setText("确认");
					showOnlineServiceDialog();
					break;

				// Any other result starts registration and the countdown; the confirm button keeps
				// no listener, so it cannot be pressed again.
				default:
					reg();
					confirmBtn.setText("确认中 5s");
					handler.sendEmptyMessageDelayed(5, 1000);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.arg1 = 1;
			}
			break;
		case 4:
			msg.arg1 = -1;
			// Clearing first means an empty reply leaves the list empty, so pressing confirm then
			// only shows the toast.
			noEndList.clear();
			DoClassCourseJson json = gson.fromJson(msg.obj.toString(), DoClassCourseJson.class);
			if (json.rt != null && json.rt.size() > 0) {
				for (int i = 0; i < json.rt.size(); i++) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Entries whose examStartTime is empty or fails to parse are left out.
					if (!TextUtils.isEmpty(json.rt.get(i).examStartTime)) {
						Date d1 = null;
						try {
							d1 = sdf.parse(json.rt.get(i).examStartTime);
							// Formatting now and parsing it back drops the milliseconds, so both
							// sides compare at whole seconds. Example: a start at 10:00:02 with
							// now at 10:00:00.700 gives 2000 ms and the course is kept; a start at
							// 10:00:01 gives exactly 1000 ms and is dropped, as is any past start.
							String s2 = sdf.format(new Date(System.currentTimeMillis()));// 当前时间
							Date d2 = sdf.parse(s2);
							if (d1.getTime() > d2.getTime()) {
								if (d1.getTime() - d2.getTime() > 1000) {// 距离开始时间超过1s
									noEndList.add(json.rt.get(i));
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				showToast("您的入学数据出现问题，请联系在线客服！");
			}
			adapter.notifyDataSetChanged();
			break;
		case 5:
			// The text starts at 5s and each message takes a second off, showing 4s, 3s, 2s and
			// 1s; the fifth message brings time to 0 and ends the page.
			time--;
			if (time > 0) {
				confirmBtn.setText("确认中 " + time + "s");
				handler.sendEmptyMessageDelayed(5, 1000);
				break;
			}
			// Drops any other queued what 5 message so the close path runs once.
			handler.removeMessages(5);
			Action.sendCourseAddSuccessBroadcast(this);
			if (fromStart == -1) {
				Intent it = new Intent(CourseListActivity.this, MainGroupActivity.class);
				startActivity(it);
			} else {
				// The caller receives result code 403 on this path.
				setResult(403);
			}
			finish();
			break;
		default:
			break;
		}
		// Runs for every message, so the pull-to-refresh header is always reset.
		lv.onRefreshComplete();
		// A message arriving with arg1 == 1, including a what 1 reply that failed to parse, gives
		// back the title close button and the confirm button.
		if (msg.arg1 == 1) {
			title.setLeftBtn(this);
			confirmBtn.setText("确认");
			confirmBtn.setOnClickListener(this);
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			showDialog();
			break;
		case R.id.confirm_course:
			// At least one course is needed. While the request runs, the confirm listener and the
			// title left button are removed so it cannot be sent twice or closed midway.
			if (noEndList != null && !noEndList.isEmpty()) {
				pd.show();
				confirmBtn.setText("确认中...");
				confirmBtn.setOnClickListener(null);
				title.setLeftBtn(null);
				try {
					doClass();
				} catch (JSONException e) {
					// Building the payload failed before anything was sent, so the button is
					// restored at once.
					e.printStackTrace();
					confirmBtn.setText("确认");
					confirmBtn.setOnClickListener(this);
				}
			} else {
				cancelToast(-1);
				showToast("您的入学数据出现问题，请联系在线客服！");
			}
			break;
		case R.id.tv2:
			// Toggles the footer block that onCreate starts as INVISIBLE.
			if (layout1.getVisibility() == View.INVISIBLE) {
				layout1.setVisibility(View.VISIBLE);
			} else {
				layout1.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btn1:
			Intent intent = new Intent(this, OnlineServiceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back opens the close dialog only before the countdown starts; returning false
			// without calling super leaves the event unhandled here.
			if (time == 5) {
				showDialog();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("ResourceAsColor")
	private void showDialog() {
		// Built once and reused; the positive 取消 button has no listener.
		if (dialog == null) {
			dialog = new MyAlertDialog.Builder(this)
					.setGravity(Gravity.CENTER)
					.setMessage(
							"关闭本页，课程不会添加到学习列表，\n" + "下次登录时还需再次确认哦!")
					.setButtonColor(0xffffffff, 0xffffffff, R.color.common).setPositiveButton("取消", null)
					.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Coming from the launch page, closing still opens the main screen;
							// otherwise it just finishes back to the caller.
							if (fromStart == -1) {
								Intent it = new Intent(CourseListActivity.this, MainGroupActivity.class);
								startActivity(it);
							}
							finish();
						}
					}).create();
		}
		// No dialog is shown once the activity is finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 提示入学信息有误，联系在线客服
	 */
	private void showOnlineServiceDialog() {
		// Built lazily once, like the close dialog.
		if (onlineServiceDialog == null) {
			onlineServiceDialog = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER)
					.setMessage("很抱歉！你的入学信息有误，\n请联系在线客服！").setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CourseListActivity.this, OnlineServiceActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create();
		}
		if (!isFinishing()) {
			onlineServiceDialog.show();
		}
	}

	/**
	 * Gson target for the what 4 reply; only rt is read.
	 */
	public class DoClassCourseJson {
		public long currentTime;
		public String msg;
		public String status;
		public ArrayList<RecruitList> rt;
	}

	/**
	 * Turns each course in noEndList into one object. classId goes out as claId and
	 * schoolNameForStudent as schoolName, and every entry carries the global user id. An empty
	 * list yields "[]", though onClick refuses to submit in that case.
	 */
	private String getValueJson() throws JSONException {
		JSONArray json = new JSONArray();
		JSONObject jo = null;
		for (RecruitList rl : noEndList) {
			jo = new JSONObject();
			jo.put("recruitId", rl.recruitId);
			jo.put("claId", rl.classId);
			jo.put("schoolId", rl.schoolId);
			jo.put("schoolName", rl.schoolNameForStudent);
			jo.put("code", rl.code);
			jo.put("userId", AbleApplication.userId);
			json.put(jo);
		}
		return json.toString();
	}

}
