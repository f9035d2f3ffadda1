/*
 * Shows a paged list of votes for the user's classes. Pull-to-refresh reloads page 1, and the
 * footer loads the next page. handleMessage merges each page into votes and hands the list to
 * VoteListAdapter. A tap routes by status, role and vote state to VoteChooseActivity or
 * VoteResultActivity with request code 2, and a returned 100 marks that vote as voted locally.
 * Role 2 gets an add button that opens VoteCreatActivity with request code 1, and a returned 1
 * reloads page 1.
 */
package com.ralnoto.wisdomtree.vote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 投票列表
 * 
 */
public class VoteListActivity extends BaseActivity implements View.OnClickListener{

	private PageTop title;
	private MyListView myListView;
	private VoteListAdapter adapter;
	private ArrayList<VoteInfo> votes;
	private Type vlrType;
	private int role;
	private String VoteListUrl=IP.ONLINE+"/onlineSchool/app/stVoteList";
	private int curPage=1,pagesize=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		// role defaults to 1; only role 2 gets the add button.
		role=getIntent().getIntExtra("role", 1);
		init();
		// Without the course list there are no class ids to send, so no request is made and the
		// list stays empty.
		if (AbleApplication.ciList!=null) {
			pd.show();
			myListView.load();
			getVoteList();
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void init() {
		vlrType=new TypeToken<VoteListJson>(){}.getType();
		votes=new ArrayList<VoteInfo>();
		title=(PageTop) findViewById(R.id.title);
		title.setText("投票");
		if (role==2) {
			title.setRightBtn1(R.drawable.btn_add_white, this);
		}
		
		adapter=new VoteListAdapter(this);
		myListView=(MyListView) findViewById(R.id.mlist);
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The clicked position is one higher than the index in votes, so one is subtracted
				// before lookup.
				VoteInfo vm=votes.get(position-1);
				
				Intent it=new Intent();
				// A vote with status "0" is not opened. An ended vote ("2") opens results as type
				// "2" for roleflag "2", otherwise as type "1". An in-progress vote opens results
				// as type "2" for roleflag "2"; otherwise it opens the choose screen when isVote
				// is "0" and results as type "1" when not.
				if ("0".equals(vm.status)) {
					showToast("投票未开始");
					return;
				}else if ("2".equals(vm.status)) {
					if("2".equals(vm.roleflag)){//老师
						it.putExtra("type", "2");
					}else{
						it.putExtra("type", "1");
					}
					it.setClass(VoteListActivity.this, VoteResultActivity.class);
				}else{
					if("2".equals(vm.roleflag)){//老师
						it.setClass(VoteListActivity.this, VoteResultActivity.class);
						it.putExtra("type", "2");
					}else{
						if("0".equals(vm.isVote)){//未完成
							it.setClass(VoteListActivity.this, VoteChooseActivity.class);
						}else{
							it.setClass(VoteListActivity.this, VoteResultActivity.class);
							it.putExtra("type", "1");
						}
					}
				}
				
				// The whole record travels as a Serializable extra; a returned id is matched
				// against votes in onActivityResult.
				it.putExtra("VoteInfo", vm);
				startActivityForResult(it, 2);
			}
		});
		myListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
					// The page number is raised before the request, so handleMessage appends
					// rather than replaces.
					pd.show();curPage++;
					myListView.load();
					getVoteList();
			}
		});
		myListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
					// Resetting to page 1 makes handleMessage clear votes before adding the reply.
					pd.show();curPage=1;
					myListView.load();
					getVoteList();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "投票调查列表界面");
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "投票调查列表界面");
		StatService.onPause(this);
	}
	
	/**
	 * These strings persist across requests; getClassId only appends ids not already present, so
	 * repeated loads do not duplicate them.
	 */
	String stuClassIds="",teaClassIds="";
	private void getVoteList(){
		getClassId();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("stuClassIds", stuClassIds);
		hashMap.put("teaClassIds", teaClassIds);
		hashMap.put("curPage", curPage+"");
		hashMap.put("pagesize", pagesize+"");
		ThreadPoolUtils.execute(handler, VoteListUrl, hashMap, 1);
	}
	private void getClassId(){
		// Teacher classes come from courses with roleFlag 2 and courseState 2. Wrapping both
		// strings in commas stops partial matches; for example, with "12,3", the check for id 1
		// looks for ",1," in ",12,3," and finds nothing.
		for(MyCourse mc:AbleApplication.ciList){
			if(mc.roleFlag==2&&mc.courseState==2){
				for(MyCourse.MyClass mcl:mc.classes){
					if(!(","+teaClassIds+",").contains(","+mcl.classId+",")){
						if(teaClassIds.length()!=0){
							teaClassIds=teaClassIds+",";
						}
						teaClassIds=teaClassIds+mcl.classId;
					}
				}
			}
		}
		// The student pass skips classes already in the teacher list, so a class in both lists is
		// sent only as a teacher class.
		for(MyCourse mc:AbleApplication.ciList){
			if(mc.roleFlag==1&&mc.studyStatus==0){
				for(MyCourse.MyClass mcl:mc.classes){
					if(!(","+teaClassIds+",").contains(","+mcl.classId+",")&&!(","+stuClassIds+",").contains(","+mcl.classId+",")){
						if(stuClassIds.length()!=0){
							stuClassIds=stuClassIds+",";
						}
						stuClassIds=stuClassIds+mcl.classId;
					}
				}
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every reply ends the pull-to-refresh indicator, whatever its code.
		myListView.onRefreshComplete();
		int what=msg.what;
		if (what==1) {
			VoteListJson vlr=gson.fromJson((String)msg.obj, vlrType);
			// Page 1 replaces the list; later pages append to it.
			if (curPage==1) {votes.clear();}
			if (vlr!=null&&vlr.result!=null&&vlr.result.list.size()>0) {
				votes.addAll(vlr.result.list);
				// If more pages remain, the footer stays active; on the last page, or on an empty
				// or unparsable reply, the footer is set to final.
				if(curPage<vlr.result.totlePage){//还有
					myListView.onLoadComplete();
				}else{
					myListView.onLoadFinal();
				}
			}else {
				myListView.onLoadFinal();
			}
			// The adapter gets the same list object, so the isVote change in onActivityResult
			// shows after setData.
			adapter.setData(votes);
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.rightBtn1:
				it=new Intent(this,VoteCreatActivity.class);
				startActivityForResult(it, 1);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the result code 1 that VoteCreatActivity sets on success; the list reloads from
		// page 1.
		if (requestCode==1&&resultCode==1) {//创建
			pd.show();
			curPage=1;
			getVoteList();
		}
		else if (requestCode==2&&resultCode==100) {//投了票
			// The vote with the returned id is flipped to isVote "1", so the row shows completed
			// without a reload.
			String id=data.getStringExtra("id");
			for (int i = 0; i < votes.size(); i++) {
				if (id.equals(votes.get(i).id)) {
					votes.get(i).isVote="1";
					break;
				}
			}
			adapter.setData(votes);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Gson shape of the list reply: totlePage drives paging and list holds one page of votes.
	 */
	private class VoteListJson{
		public Result result;
	}
	private class Result{
		public int totlePage;
		public ArrayList<VoteInfo> list;
	}
	
}
