/*
 * Shows a teacher's pending student applications for one recruit, lets the teacher agree or refuse
 * each, and posts the decision to the server. onCreateView fetches the list as message 1, which
 * handleMessage turns into rows through addCourseTran; a row's agree or refuse button calls
 * onClick(int, boolean). Most decisions are posted at once by doAffair as message 2, but agreeing
 * to an exam type first picks an exam and then times, and agreeing to a homework type first picks
 * a deadline in the time panel. The fields position and isAgree carry the chosen row and decision
 * across these steps, so the removal after message 2 hits the decided row.
 */
package com.ralnoto.wisdomtree.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.timepick.TimePicker;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AffairFragment extends BaseFragment implements
		View.OnClickListener,AffairAdapter.OnRefuseOrAgreeClickListener,TeacherGroupFragment.OnKeyDownListener {
	private final String AFFAIR = IP.ONLINE + "/onlineSchool/app/findCourseTranList";
	private final String DONE = IP.ONLINE + "/onlineSchool/app/agreedOrRefuse";
	private MyListView mlv;
	private PageTop pt;
	private boolean isAgree;
	private String recruitId;
	private AffairAdapter adapter;
	private ArrayList<CourseTran> cts;
	/**
	 * Index into cts of the row last clicked; set in onClick and read again by the sure button and
	 * by the message-2 handler, which removes that row.
	 */
	private int position;
	/**
	 * Exam chosen in AffairExamListActivity; sent instead of the row's own exam id for tranType 2
	 * and 11.
	 */
	private String examid;
	private ImageView noAffair;
	private TimePicker pick1, pick2;
	private LinearLayout time1Layout;
	private TextView examName;
	/**
	 * Built by the sure button as zero-padded date-time strings; they stay null until it is
	 * pressed, and doAffair sends them with every decision.
	 */
	private String startTime, endTime;
	private SimpleDateFormat sdf;
	/**
	 * Copied from each list response; rows are added only when it is "1".
	 */
	private String auto="0";
	/**
	 * Labels indexed by tranType minus one, so the 13 entries cover tranType 1 to 13.
	 */
	public String[] tranTypeStrs = { "补交作业", "申请补考（机构）", "申请重修", "申请退课（个人）",
			"申请换班（个人）", "申请换专业", "申请退课（机构）", "申请换班（机构）", "申请退选（个人）",
			"申请退选（机构）", "申请补考（个人）", "作业重做", "请假" };

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cts = new ArrayList<CourseTran>();
		// The host activity must be a TeacherGroupFragment, or this cast and the one in
		// changeStateListener throw; registering lets back presses reach onKeyListener.
		recruitId = getActivity().getIntent().getStringExtra("recruitId");
		((TeacherGroupFragment)getActivity()).setListener(this);
		// kk means hour 1 to 24; this parser is only used to compare the start and end times in
		// the sure handler.
		sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_affair, null);
		init(v);
		// The loading dialog is dismissed in handleMessage case 1 when the list arrives.
		getDialog().show();
		// Flag 1 asks the list endpoint for the rows to handle; AffairHistoryActivity calls the
		// same URL with flag 2.
		getAffairs(1, null);
		return v;
	}

	private void init(View v) {
		pt = (PageTop) v.findViewById(R.id.title);
		pt.setRightBtn1(R.drawable.btn_history, this);
		pt.setText("事务处理");

		mlv = (MyListView) v.findViewById(R.id.mlv);
		adapter = new AffairAdapter(cts, getCtx());
		adapter.setOnRefuseOrAgreeClickListener(this);
		mlv.setAdapter(adapter);
		noAffair = (ImageView) v.findViewById(R.id.noAffair);

		initBack(v);
	}

	private void initBack(View v) {
		time1Layout = (LinearLayout) v.findViewById(R.id.time1Layout);
		examName = (TextView) v.findViewById(R.id.examName);
		pick1 = (TimePicker) v.findViewById(R.id.pick1);
		pick2 = (TimePicker) v.findViewById(R.id.pick2);
		Button sure = (Button) v.findViewById(R.id.sure);
		Button cancel = (Button) v.findViewById(R.id.cancel);

		time1Layout.setOnClickListener(this);
		pick1.init(getCtx(), true, true);
		pick1.setTitleText("设置开始时间");
		pick1.setTextSize((int) getResources().getDimension(R.dimen.px28));

		pick2.init(getCtx(), true, true);
		pick2.setTitleText("设置截止时间");
		pick2.setTextSize((int) getResources().getDimension(R.dimen.px28));

		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * 获取事务
	 */
	private void getAffairs(int flag, String tranTypes) {
		// hashMap is shared with doAffair, so it is cleared first to drop keys left by an earlier
		// request.
		hashMap.clear();
		hashMap.put("teacherId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("flag", flag + "");
		
		if(tranTypes!=null){
			hashMap.put("tranTypes", tranTypes);
		}
		
		// The reply arrives in handleMessage with what 1.
		ThreadPoolUtils.execute(handler, AFFAIR, hashMap, 1);
	}

	/**
	 * Posts the decision for row position, flag "0" for agree and "1" for refuse; the reply comes
	 * back with what 2 and the position.
	 */
	private void doAffair(int position, String flag) {
		dialog.show();
		CourseTran ct = cts.get(position);

		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("id", ct.id);
		hashMap.put("tranType", ct.tranType + "");
		hashMap.put("courseType", ct.type);
		hashMap.put("recruitId", recruitId);
		hashMap.put("studentId", ct.studentId);
		hashMap.put("courseIds", ct.courseId);
		hashMap.put("flag", flag);
		hashMap.put("createTimes", ct.createTime);
		hashMap.put("userName", AbleApplication.config.getUser("realName"));

		// Exam types send the exam the teacher just picked rather than the one stored on the row.
		if (ct.tranType == 2 || ct.tranType == 11) {
			hashMap.put("examIds", examid);
		} else {
			hashMap.put("examIds", ct.examId);
		}

		hashMap.put("startTime", startTime);
		hashMap.put("examSubTime", endTime);
		hashMap.put("targetId", ct.targetId);

		ThreadPoolUtils.execute(handler, DONE, hashMap, 2, position);
	}

	@Override
	public void onClick(int position, boolean isAgree) {
		this.position = position;
		this.isAgree = isAgree;
		CourseTran ct = cts.get(position);
		// Because && binds tighter than ||, a row counts as expired when courseState is 3, or when
		// it is pending (applyResult "5") with courseState 1 and tranType not 4, 5, 7 or 8. For
		// example courseState 1, applyResult "5", tranType 3 is expired, while the same row with
		// tranType 7 reaches the next branch.
		if ((ct.courseState!=2&&"5".equals(ct.applyResult)&&ct.tranType!=7&&ct.tranType!=8&&ct.tranType!=5&&ct.tranType!=4)&&ct.courseState==1 && "5".equals(ct.applyResult) || ct.courseState == 3) {
			showToast("此事务已过期");
		}else if("5".equals(ct.applyResult)&&ct.tranType==7){
			showToast("等待机构审核");
		} else {
			// Agreeing to an exam type opens the exam list; the decision is sent only after
			// onActivityResult and the sure button.
			if (ct.tranType == 2 || ct.tranType == 11) {
				if (isAgree) {
					Intent it = new Intent(getCtx(), AffairExamListActivity.class);
					it.putExtra("examId", ct.examId);
					startActivityForResult(it, 1);
				}else{
					dialog.show();
					doAffair(position, isAgree ? "0" : "1");
				}
			} else if(ct.tranType == 1||ct.tranType == 12) {//补交作业和作业重做
				// Opens the panel with only the deadline picker; the sure button then sends the
				// decision.
				if (isAgree) {
					examName.setVisibility(View.GONE);
					pick1.setVisibility(View.GONE);
					time1Layout.setVisibility(View.VISIBLE);
				}else{
					dialog.show();
					doAffair(position, isAgree ? "0" : "1");
				}
			} else {
				dialog.show();
				doAffair(position, isAgree ? "0" : "1");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			dialog.dismiss();
			Json json = gson.fromJson(msg.obj.toString(),
					new TypeToken<Json>() {
					}.getType());
			auto = json.auto;
			// Any other value leaves the list unchanged but still ends the loading state below.
			if("1".equals(auto)){
				if (json.courseTranList != null&& json.courseTranList.size() != 0) {
					for (CourseTran ct : json.courseTranList) {
						addCourseTran(ct);
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			mlv.onLoadFinal();
			// The empty image is shown when no rows remain after loading.
			if(cts.size()==0){
				noAffair.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			dialog.dismiss();
			if(isAgree){
				showToast("申请已同意");
			}else{
				showToast("申请已拒绝");
			}
			// Removes the row saved in position when the decision was started, so the posted
			// application leaves the pending list.
			cts.remove(position);
			adapter.notifyDataSetChanged();
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightBtn1) {
			Intent intent = new Intent(getCtx(), AffairHistoryActivity.class);
			intent.putExtra("recruitId", recruitId);
			startActivityForResult(intent, 2);
		} else if (v.getId() == R.id.sure) {
			// Each picker returns six parts, year to second; parts shorter than two characters get
			// a leading zero, so parts "3", "5", "9", "7", "0" after the year become -03-05
			// 09:07:00.
			String[] ts1 = pick1.getTime();

			startTime = ts1[0]
					+ "-"
					+ (ts1[1].length() > 1 ? ts1[1] : "0" + ts1[1])
					+ "-"
					+ (ts1[2].length() > 1 ? ts1[2] : "0" + ts1[2])
					+ " "
					+ (ts1[3].length() > 1 ? ts1[3] : "0" + ts1[3])
					+ ":"
					+ (ts1[4].length() > 1 ? ts1[4] : "0" + ts1[4])
					+ ":"
					+ (ts1[5].length() > 1 ? ts1[5] : "0" + ts1[5]);
			String[] ts2 = pick2.getTime();
			endTime = ts2[0]
					+ "-"
					+ (ts2[1].length() > 1 ? ts2[1] : "0" + ts2[1])
					+ "-"
					+ (ts2[2].length() > 1 ? ts2[2] : "0" + ts2[2])
					+ " "
					+ (ts2[3].length() > 1 ? ts2[3] : "0" + ts2[3])
					+ ":"
					+ (ts2[4].length() > 1 ? ts2[4] : "0" + ts2[4])
					+ ":"
					+ (ts2[5].length() > 1 ? ts2[5] : "0" + ts2[5]);

			CourseTran ct = cts.get(position);
			// Only exam types check the order: a start equal to or after the end is rejected, and
			// a parse failure returns quietly, both leaving the panel open.
			if (ct.tranType == 2 || ct.tranType == 11) {
				try {
					long st = sdf.parse(startTime).getTime();
					long et = sdf.parse(endTime).getTime();
					
					if(st>=et){
						showToast("时间设置有误");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
			}
			// Sends the decision with the times just built, then closes the panel.
			dialog.show();
			doAffair(position, isAgree ? "0" : "1");
			
			examName.setVisibility(View.GONE);
			pick1.setVisibility(View.GONE);
			time1Layout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.cancel) {
			// Closes the panel without sending, so the row stays pending.
			examName.setVisibility(View.GONE);
			pick1.setVisibility(View.GONE);
			time1Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shape of the list response that gson fills by field name.
	 */
	private class Json {
		private String auto;
		private ArrayList<CourseTran> courseTranList;
	}

	/**
	 * One application row as parsed from the server; tranTypeStr is filled locally by
	 * addCourseTran.
	 */
	public class CourseTran {
		public String id, description, tranTypeStr;
		public String examId;// 考试的id
		public String type;
		public int tranType;// 请假,申请换班,换专业,退课,补考,重修,补交作业,作业重做
		public String createTime, tranCourseState, applyResult;
		public String rname, realName, name;
		public String tranInfo, courseId, applyDate, targetId;
		public String studentId, schoolName;
		public int courseState;// 课程状态
	}

	@Override
	public boolean onKeyListener() {
		boolean flag = false;
		if(time1Layout.getVisibility()==View.VISIBLE){
			examName.setVisibility(View.GONE);
			pick1.setVisibility(View.GONE);
			time1Layout.setVisibility(View.GONE);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean changeStateListener(boolean isShow) {
		// When shown, the fragment takes back presses again; when hidden, it closes the panel and
		// unregisters.
		if(isShow){
			((TeacherGroupFragment)getActivity()).setListener(this);
		}else{
			examName.setVisibility(View.GONE);
			pick1.setVisibility(View.GONE);
			time1Layout.setVisibility(View.GONE);
			((TeacherGroupFragment)getActivity()).setListener(null);
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the exam picker: result code 1 carries the exam id and name and opens the
		// panel with both pickers; any other code leaves no exam chosen.
		if (requestCode == 1) {
			if (resultCode == 1) {
				examid = data.getStringExtra("examId");
				String name = data.getStringExtra("examName");
				examName.setText("试卷：" + name);
				
				examName.setVisibility(View.VISIBLE);
				time1Layout.setVisibility(View.VISIBLE);
				pick1.setVisibility(View.VISIBLE);
			} else {
				showToast("未选择试卷");
			}
		}else if(requestCode==2){
			// Request 2 is the history screen, which returns result 100 with the ids of the rows
			// it showed.
			if(resultCode==100&&data!=null){
				String ids = data.getStringExtra("ids");
				for(CourseTran ct:cts){
					// Wrapping in commas matches whole ids only: ids "a,b," becomes ",a,b,,",
					// which contains ",b," but not ",ab,".
					if((","+ids+",").indexOf(","+ct.id+",")!=-1){
						// Returning right after the removal stops the for-each once the list has
						// changed, so one matching row is dropped per result.
						cts.remove(ct);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	public void addCourseTran(CourseTran ct) {
		// tranType 1 to 13 maps to index 0 to 12; for example 13 gives the last label, while 0 or
		// 14 get the unknown label.
		if (ct.tranType > 0 && ct.tranType < 14) {
			ct.tranTypeStr = tranTypeStrs[ct.tranType - 1];
		} else {
			ct.tranTypeStr = "未知申请类型";
		}
		cts.add(ct);
	}
}
