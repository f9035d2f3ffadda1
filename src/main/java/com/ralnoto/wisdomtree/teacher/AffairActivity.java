/*
 * Shows the teacher the course transaction requests for one recruit, which is passed in the
 * launching Intent, and lets them open the history screen from the title bar. onCreate calls init,
 * which builds the empty courseTranList and binds it to the list adapter, then calls getAffairs.
 * getAffairs fills the inherited hashMap and sends the request with what 1. handleMessage parses
 * the response under what 1 and feeds each entry through addCourseTran, which sets its display
 * label before appending it to the list the adapter shows.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AffairActivity extends BaseActivity implements View.OnClickListener {

	private final String AFFAIR = IP.ONLINE + "/onlineSchool/app/findCourseTranList";
	private final String DONE = IP.ONLINE + "/onlineSchool/app/agreedOrRefuse";
	private ArrayList<CourseTran> courseTranList;
	private MyListView mlv;
	private AffairHistoryAdapter adapter;
	private String teacherId;
	private String recruitId;
	private PageTop pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affair);
		init();
		// Initial load uses flag 1 and no tranTypes filter, so the tranTypes key is not sent at
		// all.
		getAffairs(1, null);
	}

	private void init() {
		courseTranList = new ArrayList<CourseTran>();
		teacherId = AbleApplication.userId;
		// recruitId comes only from the Intent extra and is sent unchanged with every request and
		// passed on to the history screen.
		recruitId = getIntent().getStringExtra("recruitId");

		pt = (PageTop) findViewById(R.id.title);
		pt.setRightBtn1(R.drawable.add_new, this);
		pt.setText("事务处理");

		mlv = (MyListView) findViewById(R.id.mlv);
		adapter = new AffairHistoryAdapter(courseTranList, this);
		mlv.setAdapter(adapter);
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
	 * Clearing the shared hashMap first keeps keys from an earlier request, such as tranTypes or
	 * the doAffair fields, out of this one.
	 */
	private void getAffairs(int flag, String tranTypes) {
		hashMap.clear();
		hashMap.put("teacherId", teacherId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("flag", flag + "");
		if (tranTypes != null) {
			hashMap.put("tranTypes", tranTypes);
		}
		ThreadPoolUtils.execute(handler, AFFAIR, hashMap, 1);
	}

	private String couserId;

	/**
	 * Builds the agree or refuse request from the row at index, converting the int tranType and
	 * flag to strings, and passes index with what 2 so the reply can be tied to that row.
	 */
	private void doAffair(int index, int flag) {
		pd.show();
		CourseTran ct = courseTranList.get(index);
		hashMap.clear();
		hashMap.put("id", ct.id);
		hashMap.put("tranType", ct.tranType + "");
		hashMap.put("courseType", ct.type);
		hashMap.put("recruitId", recruitId);
		hashMap.put("studentId", ct.studentId);
		hashMap.put("courseIds", couserId);
		hashMap.put("flag", flag + "");
		hashMap.put("createTimes", ct.createTime);
		hashMap.put("examIds", ct.examId);
		hashMap.put("examSubTime", "");
		ThreadPoolUtils.execute(handler, DONE, hashMap, 2, index);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			Json json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
			}.getType());
			// A null or empty list skips the append and refresh, but onLoadFinal still runs so the
			// list's loading state ends.
			if (json.courseTranList != null && json.courseTranList.size() != 0) {
				for (CourseTran ct : json.courseTranList) {
					addCourseTran(ct);
				}
				adapter.notifyDataSetChanged();
			}
			mlv.onLoadFinal();
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Holds thirteen labels indexed by tranType minus one, so tranType 3 reads index 2.
	 */
	public String[] tranTypeStrs = { "补交作业", "申请补考（机构）", "申请重修", "申请退课（个人）", "申请换班（个人）", "申请换专业", "申请退课（机构）",
			"申请换班（机构）", "申请退选（个人）", "申请退选（机构）", "申请补考（个人）", "作业重做", "请假" };

	/**
	 * Only tranType 1 to 13 indexes the label array; 0, a negative value or 14 and above get the
	 * fallback label instead of an out-of-range read.
	 */
	public void addCourseTran(CourseTran ct) {
		if (ct.tranType > 0 && ct.tranType < 14) {
			ct.tranTypeStr = tranTypeStrs[ct.tranType - 1];
		} else {
			ct.tranTypeStr = "未知申请类型";
		}
		courseTranList.add(ct);
	}

	/**
	 * Gson fills this private field by reflection from the response's courseTranList key.
	 */
	private class Json {
		private ArrayList<CourseTran> courseTranList;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's right button is handled; it opens the history screen for the same
		// recruit.
		switch (v.getId()) {
		case R.id.rightBtn1:
			Intent intent = new Intent(this, AffairHistoryActivity.class);
			intent.putExtra("recruitId", recruitId);
			startActivity(intent);
			break;
		}
	}

	public class CourseTran {
		public String id;
		public String type;
		public String realName;
		public String description;
		public String tranInfo;
		public String name;
		public String rname;
		public String schoolName;
		public String courseId;
		public String tranCourseState;
		public String applyResult;
		public String applyDate;
		public String createTime;
		public String studentId;
		public int tranType;
		public String tranTypeStr;
		public String examId;
	}
}
