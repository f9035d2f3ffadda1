/*
 * Lists a teacher's already handled applications for one recruit, fetched from the same endpoint
 * as AffairFragment but with flag 2, and shows them through AffairHistoryAdapter. While rows load
 * it builds a comma list of their ids and sets it as result code 100, which AffairFragment uses to
 * drop matching rows from its pending list.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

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

public class AffairHistoryActivity extends BaseActivity {
	
	private AffairHistoryAdapter adapter;
	private ArrayList<AffairActivity.CourseTran> courseTranList;
	private MyListView mlv;
	private PageTop pt;
	/**
	 * ids starts empty so the first append gives "id,", and it grows by one entry per received
	 * row.
	 */
	private String ids="",recruitId;
	private final String AFFAIR = IP.ONLINE + "/onlineSchool/app/findCourseTranList";
	
	public String[] tranTypeStrs = { "补交作业", "申请补考（机构）", "申请重修", "申请退课（个人）",
			"申请换班（个人）", "申请换专业", "申请退课（机构）", "申请换班（机构）", "申请退选（个人）",
			"申请退选（机构）", "申请补考（个人）", "作业重做", "请假" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affair);
		courseTranList = new ArrayList<AffairActivity.CourseTran>();
		recruitId = getIntent().getStringExtra("recruitId");
		
		pt = (PageTop)findViewById(R.id.title);
		pt.setText("事务处理历史记录");
		mlv = (MyListView)findViewById(R.id.mlv);
		adapter = new AffairHistoryAdapter(courseTranList, this);
		mlv.setAdapter(adapter);
		
		// Flag 2 selects the history rows; the reply comes back as message 1.
		getAffairs(2, null);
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
	 * 获取事务
	 */
	private void getAffairs(int flag, String tranTypes) {
		hashMap.clear();
		hashMap.put("teacherId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("flag", flag + "");
		
		if(tranTypes!=null){
			hashMap.put("tranTypes", tranTypes);
		}
		
		ThreadPoolUtils.execute(handler, AFFAIR, hashMap, 1);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==1){
			Json json = gson.fromJson(msg.obj.toString(),
					new TypeToken<Json>() {
					}.getType());
			if (json.courseTranList != null && json.courseTranList.size() != 0) {
				for (AffairActivity.CourseTran ct : json.courseTranList) {
					// Each id is followed by a comma, so rows a and b give "a,b,". The result is
					// set again on every row, so the last call carries all ids.
					this.ids+=ct.id+",";
					Intent it = new Intent();
					it.putExtra("ids", this.ids);
					setResult(100, it);
					addCourseTran(ct);
				}
				adapter.notifyDataSetChanged();
			}
			mlv.onLoadFinal();
		}else{
			// Any message other than 1 ends the list's loading with onLoadComplete instead.
			mlv.onLoadComplete();
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back finishes with whatever result was last set, so the ids reach AffairFragment.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void addCourseTran(AffairActivity.CourseTran ct) {
		// Same mapping as AffairFragment.addCourseTran: tranType 1 to 13 picks a label and any
		// other value gets the unknown label.
		if (ct.tranType > 0 && ct.tranType < 14) {
			ct.tranTypeStr = tranTypeStrs[ct.tranType - 1];
		} else {
			ct.tranTypeStr = "未知申请类型";
		}
		courseTranList.add(ct);
	}
	
	private class Json {
		private ArrayList<AffairActivity.CourseTran> courseTranList;
	}
}
