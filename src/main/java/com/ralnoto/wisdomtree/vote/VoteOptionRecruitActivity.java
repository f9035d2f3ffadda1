/*
 * Lists the recruits whose courses the user holds with roleFlag 2, built from
 * AbleApplication.ciList, and relays a class choice back to its caller. Loading is queued through
 * the handler at startup; handleMessage then shows the progress dialog and calls getRecruit, which
 * fills the adapter's list. Picking a recruit opens VoteOptionClassActivity with request code 2.
 * When that screen returns result code 2, its four extras are copied into a new result with code
 * 1, and this screen finishes too.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class VoteOptionRecruitActivity extends BaseActivity {
	
	private PageTop title;
	private MyListView option_recruit;
	
	private RecruitAdapter reAdapter;
	private ArrayList<RecInfo> ris;
	
	/**
	 * Request code for the class picker; onActivityResult matches on it.
	 */
	private static final int ToOptionClass = 2;
	
	/**
	 * One Intent is reused for every row click, and its "RecInfo" extra is overwritten each time.
	 */
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_option_recruit);
		intent = new Intent();
		init();
	}
	
	private void init(){
		ris = new ArrayList<RecInfo>();
		reAdapter = new RecruitAdapter(VoteOptionRecruitActivity.this, ris);
		title = (PageTop) findViewById(R.id.title);
		title.setText("选择招生");
		
		option_recruit = (MyListView) findViewById(R.id.option_recruit);
		option_recruit.setFootVisibility(View.GONE);
		option_recruit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Data rows start at position 1, so position 1 maps to ris.get(0).
				RecInfo ri = ris.get(position-1);
				// Only getRecruit fills ris, and it skips courses without classes, so every listed
				// recruit has at least one class.
				if(ri.classes==null||ri.classes.size()==0){
					showToast("此招生下没有班级");
				}else{
					intent.setClass(VoteOptionRecruitActivity.this, VoteOptionClassActivity.class);
					intent.putExtra("RecInfo", ri);
					startActivityForResult(intent, ToOptionClass);
				}
			}
		});

		option_recruit.setAdapter(reAdapter);
		
		handler.sendEmptyMessage(1);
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
	public boolean handleMessage(Message msg) {
		if (msg.what==1) {
			pd.show();
			getRecruit();
		}
		return super.handleMessage(msg);
	}
	
	private void getRecruit(){
		// Courses with no classes are skipped, and only those with roleFlag 2 are kept. When
		// several courses share a recruitId, only the first one met becomes a RecInfo, and the
		// classes of later courses are not merged in.
		if(AbleApplication.ciList!=null){
			for(MyCourse mc:AbleApplication.ciList){
				if(mc.classes==null||mc.classes.size()==0){
					continue;
				}
				if(mc.roleFlag==2){
					boolean isAllow = true;
					// skip recruits that were already added
					for(int i=0;i<ris.size();i++){
						if(mc.recruitId.equals(ris.get(i).recruitId)){
							isAllow = false;
							break;
						}
					}
					if(isAllow){
						RecInfo ri = new RecInfo();
						ri.recruitId = mc.recruitId;
						ri.recruitName = mc.recruitName;
						ri.classes = new ArrayList<RecInfo.RecClass>();
						
						for(MyCourse.MyClass m:mc.classes){
							// RecClass is an inner class, so each instance is created through its
							// owning RecInfo.
							RecInfo.RecClass rc = ri.new RecClass();
							rc.classId = m.classId;
							rc.className = m.className;
							ri.classes.add(rc);
						}
						
						ris.add(ri);
					}
				}
			}
		}
		// The refresh state is ended and the dialog dismissed even when nothing was found; an
		// empty result only shows a toast.
		option_recruit.onRefreshComplete();
		pd.dismiss();
		if(ris.size()==0){
			showToast("没有招生");
		}else{
			reAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed class choice (result code 2) is passed on. Leaving the class picker any
		// other way keeps this screen open.
		if(requestCode==ToOptionClass&&resultCode==2){
			int count = data.getIntExtra("count", 0);
			String classList = data.getStringExtra("classList");
			String recruitId = data.getStringExtra("recruitId");
			String recruitName = data.getStringExtra("recruitName");
			
			Intent it = new Intent();
			it.putExtra("count", count);
			it.putExtra("classList", classList);
			it.putExtra("recruitId", recruitId);
			it.putExtra("recruitName", recruitName);
			setResult(1, it);
			
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
