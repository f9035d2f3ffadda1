/*
 * Lists a student's sign-in meetings grouped by course and starts the matching sign-in flow for
 * the meeting tapped. init reads an optional taskId extra and wires the list to MeetSignAdapter
 * over the shared cs list. If the student has courses, it also posts the list request.
 * handleMessage turns the JSON reply into MeetCourse groups, marks each Meet signed or unsigned,
 * and expands and selects a target meeting. Tapping a row or its address stores the Meet in meet
 * and opens a map, camera, scanner or code screen. onActivityResult then calls changeStatus to
 * mark that meeting signed in cs and refresh the adapter.
 */
package com.ralnoto.wisdomtree.signin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MarqueeText;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 现场签到
 */
public class MeetSignActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Endpoint posted with the userId by getMeets; handleMessage parses what == 1 replies as
	 * MeetResponse JSON.
	 */
	private final String meetsUrl = IP.ONLINE
			+ "/onlineSchool/app/listTeachMeetingStuForApp";// 获取会议列表

	private PageTop title;
	private ExpandableListView listView;

	/**
	 * Meeting to preselect when the list loads; when it is empty, handleMessage preselects the
	 * ongoing unsigned meeting that started earliest instead.
	 */
	private String taskId;// 跳转传的会议ID
	/**
	 * File the camera is told to write to; the picture screen is started only after the camera
	 * returns RESULT_OK.
	 */
	private String path;// 拍照保存的SD路径
	private Type crType;
	/**
	 * Group list shared by reference with the adapter; it is cleared and refilled in place on each
	 * load, so the adapter and the click handlers index the same list.
	 */
	private ArrayList<MeetCourse> cs;
	private MeetSignAdapter adapter;

	/**
	 * Meeting whose sign-in flow was last launched; onActivityResult for the camera request
	 * forwards it to MeetPictureActivity.
	 */
	private Meet meet;// 签到数据
	/**
	 * Time of the last row tap that launched a flow; later row taps less than 2000 ms after it are
	 * ignored, e.g. a tap 1500 ms later is dropped while one 2000 ms later goes through.
	 */
	private long countTime = 0;// 防止快速点击
	private MyAlertDialog infoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_meet);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a shown dialog from outliving the activity's window.
		if (infoDialog != null) {
			infoDialog.dismiss();
			infoDialog = null;
		}
	}

	private void init() {
		if (getIntent() != null) {
			taskId = getIntent().getStringExtra("taskId");
		}
		path = FileUtil.getPath4Image() + "/meet_sign.png";
		// Gson needs a Type for the inner MeetResponse class to parse the reply into it.
		crType = new TypeToken<MeetResponse>() {
		}.getType();
		cs = new ArrayList<MeetCourse>();

		title = (PageTop) findViewById(R.id.title);
		title.setText("现场签到");
		title.setRightBtn1(R.drawable.btn_refresh_green, this);

		LinearLayout noCourseLayout = (LinearLayout) findViewById(R.id.noCourseLayout);
		Button noCourseBtn = (Button) findViewById(R.id.noCourseBtn);
		noCourseBtn.setOnClickListener(this);

		listView = (ExpandableListView) findViewById(R.id.listView);
		adapter = new MeetSignAdapter(this, cs, this);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Toggling isExpand drives the adapter's arrow and title scrolling; returning
				// false lets the list perform the actual expand or collapse.
				cs.get(groupPosition).isExpand = !cs.get(groupPosition).isExpand;
				adapter.notifyData(cs);
				return false;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The adapter tags each child row with its Meet, so the tapped meeting comes from
				// the view, not from the positions.
				meet = (Meet) v.getTag();
				// Only taskStatus "2" with attStatus "0" launches a flow; "1" shows a not-started
				// toast, and "3" or any other value does nothing.
				if ("1".equals(meet.taskStatus)) {
					cancelToast(-1);
					showToast("签到未开始");
				} else if ("2".equals(meet.taskStatus)) {
					if ("0".equals(meet.attStatus)) {
						if (System.currentTimeMillis() - countTime >= 2000) {
							countTime = System.currentTimeMillis();
							Intent it = new Intent();
							if ("1".equals(meet.signType)) {// 地点签到
								boolean isGps = false;
								PackageManager pm = getPackageManager();
								// The map flow opens only if this package holds fine-location
								// permission; checkPermission returns 0, PERMISSION_GRANTED, when
								// it does.
								isGps = (pm.checkPermission(
										"android.permission.ACCESS_FINE_LOCATION",
										"com.ralnoto.wisdomtree") == 0);
								if (!isGps) {
									showToast("未获取权限无法定位");
								} else {
									it.setClass(MeetSignActivity.this,
											MeetMapActivity.class);
									it.putExtra("meet", meet);
									startActivityForResult(it, 3);
								}
							} else if ("2".equals(meet.signType)) {
								if (!FileUtil.isSDCard()) {
									cancelToast(-1);
									showToast("SD卡不可用");
								} else {
									FileUtil.initImagePath(null);
									// The camera writes the full image to path through the output
									// extra; request 1 is then handled in onActivityResult.
									it.setAction("android.media.action.IMAGE_CAPTURE");
									it.putExtra("output",
											Uri.fromFile(new File(path)));
									startActivityForResult(it, 1);
								}
							} else if ("3".equals(meet.signType)) {// 二维码
								it.setClass(MeetSignActivity.this,
										MipcaActivityCapture.class);
								it.putExtra("meet", meet);
								it.putExtra("tag", "MeetSignActivity");
								startActivityForResult(it, 4);
							} else if ("4".equals(meet.signType)) {// 签到码
								it.setClass(MeetSignActivity.this,
										MeetCodeActivity.class);
								it.putExtra("meet", meet);
								startActivityForResult(it, 5);
							} else if ("5".equals(meet.signType)) {// 现场签到
								
							}
						}
					}
				} else if ("3".equals(meet.taskStatus)) {

				}
				// Returning true consumes the click, so the list does no default handling for
				// child rows.
				return true;
			}
		});

		// 是否已报名课程
		List<MyCourse> studyList = MyCourseUtils.getMyStudyList(this);
		// With no enrolled courses, the empty layout replaces the list and no request is sent.
		if (studyList == null || studyList.size() == 0) {
			listView.setVisibility(View.GONE);
			noCourseLayout.setVisibility(View.VISIBLE);
		} else {
			noCourseLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			pd.show();
			getMeets();
		}
	}

	/**
	 * 设置已签到状态
	 */
	@SuppressLint("NewApi")
	private void changeStatus(String taskId, String attId) {
		// Marks the first meeting whose taskId matches as signed with the returned attId, expands
		// its group and selects it, then refreshes. taskId must be non-null because equals is
		// called on it. An unmatched id changes nothing but still refreshes the adapter.
		boolean isMeet = false;
		for (int i = 0; i < cs.size(); i++) {
			MeetCourse mc = cs.get(i);
			for (int j = 0; mc.meets != null && j < mc.meets.size(); j++) {
				Meet temp = mc.meets.get(j);
				if (taskId.equals(temp.taskId)) {
					cs.get(i).meets.get(j).attStatus = "1";
					cs.get(i).meets.get(j).attId = attId;
					listView.expandGroup(i, true);
					listView.setSelectedChild(i, j, true);
					isMeet = true;
					break;
				}
			}
			if (isMeet) {
				break;
			}
		}
		adapter.notifyData(cs);
	}

	/**
	 * 显示信息提示框
	 */
	private void showInfoDialog(Meet meet) {
		// The dialog is created once and reused; each call inflates a fresh content view holding
		// this meeting's name and address.
		if (infoDialog == null) {
			infoDialog = new MyAlertDialog.Builder(this).create();
		}
		View v = View.inflate(this, R.layout.sign_meet_infodialog, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView address = (TextView) v.findViewById(R.id.address);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		name.setText(meet.taskName);
		address.setText(meet.taskAddr);
		infoDialog.setContentView(v);
		infoDialog.show();
	}

	/**
	 * 获取会议列表
	 */
	private void getMeets() {
		// Clearing first leaves userId as the only request parameter.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, meetsUrl, hashMap, 1, 1);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// msg.obj holds the JSON reply; a null or empty res shows the no-data toast and leaves
			// cs as it was.
			MeetResponse mr = gson.fromJson(msg.obj.toString(), crType);
			if (mr != null && mr.res != null && mr.res.size() > 0) {
				// Collects each new recruitId in first-seen order, separated by '-', so the groups
				// can be rebuilt in a fixed order from the HashMap.
				String keys = "";// 课程id
				// This local taskId shadows the field and holds the chosen current meeting; "-1"
				// means none has been chosen yet.
				String taskId = "-1";// 当前会议id
				long dis = -1;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd kk:mm:ss", Locale.CHINA);
				HashMap<String, MeetCourse> hm = new HashMap<String, MeetCourse>();
				// Walks the reply from last to first. For example, res [A0, B1, A2] keyed by
				// recruitId gives keys "A-B-" and course A's meets [A2, A0]. After the reversed
				// rebuild below, cs = [B, A].
				for (int i = mr.res.size() - 1; i > -1; i--) {
					Meet m = mr.res.get(i);
					if ("5".equals(m.taskType)) {// 此类型不显示
						continue;
					}
					// A positive numeric attId marks the meeting signed; any other value leaves it
					// unsigned.
					if (!TextUtils.isEmpty(m.attId)
							&& Integer.parseInt(m.attId) > 0) {// 已签到
						m.attStatus = "1";
					} else {// 未签到
						try {
							if ("2".equals(m.taskStatus)
									&& !TextUtils.isEmpty(m.startTime)) {
								// startTime is cut to 19 characters to fit the pattern. temp is
								// the time elapsed since it started, measured against the server's
								// curDate.
								m.startTime = m.startTime.length() > 19 ? m.startTime.substring(
										0, 19) : m.startTime;
								long temp = mr.curDate - sdf.parse(m.startTime).getTime();
								// Keeps the candidate with the largest elapsed time, with ties
								// going to the later one visited. For example, temps 3000 then
								// 5000 select the 5000 meeting, while 5000 then 3000 keep the
								// first.
								if (dis > temp && !"-1".equals(taskId)) {
									
								} else {
									dis = temp;
									taskId = m.taskId;
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						m.attStatus = "0";
					}
					if (hm.containsKey(m.recruitId)) {// 判断会议是否在同一个课程下
						hm.get(m.recruitId).meets.add(m);
					} else {
						keys += m.recruitId + "-";
						MeetCourse mc = new MeetCourse();
						mc.courseName = m.courseName;
						mc.meets = new ArrayList<Meet>();
						mc.meets.add(m);
						hm.put(m.recruitId, mc);
					}
				}
				cs.clear();
				// The trailing '-' is dropped before splitting, and an empty keys yields no
				// groups.
				String[] key = keys.length() == 0 ? new String[0] : keys
						.substring(0, keys.length() - 1).split("-");
				for (int i = key.length - 1; i > -1; i--) {
					cs.add(hm.get(key[i]));// 添加进列表
				}
				hm.clear();
				adapter.notifyData(cs);
				// A lone course is expanded whether or not a target meeting is found in it.
				if (cs.size() == 1) {// 只有一门课程
					cs.get(0).isExpand = true;
					listView.expandGroup(0, true);
					for (int i = 0; cs.get(0).meets != null
							&& i < cs.get(0).meets.size(); i++) {
						Meet m = cs.get(0).meets.get(i);
						// A non-empty intent taskId takes priority; the locally chosen current
						// meeting is used only when it is empty.
						if (!TextUtils.isEmpty(this.taskId)
								&& this.taskId.equals(m.taskId)) {
							listView.setSelectedChild(0, i, true);
							break;
						} else if (TextUtils.isEmpty(this.taskId)
								&& taskId.equals(m.taskId)) {
							listView.setSelectedChild(0, i, true);
							break;
						}
					}
				} else {// 多个课程
					// With several courses, only the group holding the first matching meeting is
					// expanded; if nothing matches, every group stays collapsed.
					boolean isMeet = false;
					for (int i = 0; i < cs.size(); i++) {
						MeetCourse mc = cs.get(i);
						for (int j = 0; mc.meets != null
								&& j < mc.meets.size(); j++) {
							Meet m = mc.meets.get(j);
							if (!TextUtils.isEmpty(this.taskId)
									&& this.taskId.equals(m.taskId)) {
								cs.get(i).isExpand = true;
								listView.expandGroup(i, true);
								listView.setSelectedChild(i, j, true);
								isMeet = true;
								break;
							} else if (TextUtils.isEmpty(this.taskId)
									&& taskId.equals(m.taskId)) {
								cs.get(i).isExpand = true;
								listView.expandGroup(i, true);
								listView.setSelectedChild(i, j, true);
								isMeet = true;
								break;
							}
						}
						if (isMeet) {
							break;
						}
					}
				}
			} else {
				showToast("暂无签到信息");
			}
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// Result code 203 is returned to the caller when the user leaves from the no-courses
		// screen.
		if (v.getId() == R.id.noCourseBtn) {
			setResult(203);
			finish();
		} else if (v.getId() == R.id.address) {
			MarqueeText mt = (MarqueeText) v;
			// The adapter tags each address view with "group-child" positions, which are parsed
			// here to find the meeting in cs.
			String[] index = mt.getTag().toString().split("-");
			Meet m = cs.get(Integer.parseInt(index[0])).meets.get(Integer
					.parseInt(index[1]));
			// Whenever the MarqueeText's isShowDialog() is true, the details dialog is shown
			// instead of a sign-in flow.
			if ("1".equals(m.taskStatus)) {// 未开始
				if (mt.isShowDialog()) {
					showInfoDialog(m);
				}
			} else if ("2".equals(m.taskStatus)) {// 进行中
				if ("1".equals(m.attStatus)) {// 已签到
					if (mt.isShowDialog()) {
						showInfoDialog(m);
					}
				} else if ("0".equals(m.attStatus)) {// 未签到
					if (mt.isShowDialog()) {
						showInfoDialog(m);
					} else {
						Intent it = new Intent();
						// meet is set so onActivityResult can forward it, then the flow matching
						// signType is launched.
						meet = m;
						if ("1".equals(m.signType)) {// 地点签到
							it.setClass(this, MeetMapActivity.class);
							it.putExtra("meet", m);
							startActivityForResult(it, 3);
						} else if ("2".equals(m.signType)) {// 照片签到
							if (!FileUtil.isSDCard()) {
								cancelToast(-1);
								showToast("SD卡不可用");
								return;
							}
							FileUtil.initImagePath(null);
							it.setAction("android.media.action.IMAGE_CAPTURE");
							it.putExtra("output", Uri.fromFile(new File(path)));
							startActivityForResult(it, 1);
						} else if (meet != null && "3".equals(meet.signType)) {// 二维码
							it.setClass(this, MipcaActivityCapture.class);
							it.putExtra("meet", meet);
							it.putExtra("tag", "MeetSignActivity");
							startActivityForResult(it, 4);
						}else if(meet != null && "4".equals(meet.signType)){// 签到码
							it.setClass(this, MeetCodeActivity.class);
							it.putExtra("meet", meet);
							startActivityForResult(it, 5);
						} else if(meet !=null && "5".equals(meet.signType)){// 现场签到
							
						}
					}
				}
			} else if ("3".equals(m.taskStatus)) {// 已结束
				if (mt.isShowDialog()) {
					showInfoDialog(m);
				}
			}
		} else if (v.getId() == R.id.rightBtn1) {
			// The refresh button reloads the whole list from the server.
			pd.show();
			getMeets();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1, the camera, chains into MeetPictureActivity as request 2. Requests 2 to 5
		// mark the meeting signed on RESULT_OK, using the taskId and attId extras of the returned
		// Intent.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Intent it = new Intent(this, MeetPictureActivity.class);
				it.putExtra("meet", meet);
				startActivityForResult(it, 2);
			} else if(resultCode == RESULT_CANCELED){
				cancelToast(-1);
				showToast("取消签到");
			}
		} else if (requestCode == 2) {
			// 照片签到完成
			if (resultCode == RESULT_OK) {
				changeStatus(data.getStringExtra("taskId"),
						data.getStringExtra("attId"));
			}
		} else if(requestCode == 3){
			if (resultCode == RESULT_OK) {
				changeStatus(data.getStringExtra("taskId"),
						data.getStringExtra("attId"));
			} else if (resultCode == RESULT_CANCELED) {
				cancelToast(-1);
				showToast("取消签到");
			}
		} else if(requestCode == 4){// 二维码
			if (resultCode == RESULT_OK) {
				changeStatus(data.getStringExtra("taskId"),
						data.getStringExtra("attId"));
			}
		} else if (requestCode == 5) {// 签到码
			if (resultCode == RESULT_OK) {
				changeStatus(data.getStringExtra("taskId"),
						data.getStringExtra("attId"));
			}
		}
	}

	// *************实体**************
	public class MeetResponse {
		/**
		 * Meetings in server order; handleMessage reads them from the end.
		 */
		public ArrayList<Meet> res;
		/**
		 * Server's current time in milliseconds, from which each parsed startTime is subtracted.
		 */
		public long curDate;
	}

	/**
	 * One list group: a course name, its meetings, and the expanded flag the adapter reads for the
	 * arrow and the scrolling.
	 */
	public class MeetCourse {
		public String courseName;
		public boolean isExpand;
		public ArrayList<Meet> meets;
	}

	/**
	 * Serializable so it can travel as the "meet" extra to the map, picture, scanner and code
	 * screens.
	 */
	public class Meet implements Serializable {

		private static final long serialVersionUID = 1L;

		public String attId;
		/**
		 * Set locally in handleMessage and changeStatus: "1" for signed, "0" for unsigned.
		 */
		public String attStatus;
		public String taskStatus;

		public String recruitId;
		public String signType;
		public String taskId;
		public String taskName;
		public String taskAddr;
		public String startTime;
		public String endTime;
		public String courseId;
		public String classId;

		public String taskType;
		public String videoId;
		public String liveCourseId;
		public String liveCourseUrl;
		public String signCode;// 签到码
		public String speakerJson;
		public String courseName;
	}
}
