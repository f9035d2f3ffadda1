/*
 * Lists the exams for one recruitId with their marking counts, loading them on creation and again
 * when a child screen returns result 1. A pie tap opens ReadStuListActivity. A button tap with
 * unread papers clears the cache, then fetches the first paper and starts ReadOverActivity with
 * it. Each step is an asynchronous request whose reply arrives in handleMessage by tag, and the
 * chosen exam waits in tei between steps.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReadOverListFragment extends BaseFragment
		implements View.OnClickListener, ReadOverListAdapter.OnReadListener {
	//获得阅卷列表
 	private String urlExamList=IP.ONLINE+"/onlineSchool/app/examListTeach";
 	//获得试卷
 	private String urlExam=IP.ONLINE+"/onlineSchool/app/consult";
 	
 	private String urlClearCache=IP.ONLINE+"/onlineSchool/app/clearStuExamIdsCache";

	private PageTop pt;

	private MyListView mlv;
	private ReadOverListAdapter adapter;
	private String recruitId;
	private ArrayList<TeachExamInfo> teis;
	private Type elType,examType;
	/**
	 * The exam chosen in onRead; the tag 2 and tag 3 replies read it later.
	 */
	private TeachExamInfo tei;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recruitId=getActivity().getIntent().getStringExtra("recruitId");
		teis=new ArrayList<TeachExamInfo>();
		elType=new TypeToken<ExamList>(){}.getType();
		examType=new TypeToken<ReadExam>(){}.getType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_read_list, null);
		init(v);
		getDialog().show();
		getExamList();
		return v;
	}

	private void init(View v) {
		pt = (PageTop) v.findViewById(R.id.title);
		pt.setText("批阅");
		mlv = (MyListView) v.findViewById(R.id.mlv);
		adapter = new ReadOverListAdapter(getCtx(), teis);
		adapter.setListener(this);
		mlv.setAdapter(adapter);
		mlv.onLoadFinal();
	}
	/**
	 * 获得考试列表
	 */
	private void getExamList(){
		hashMap.clear();
		hashMap.put("recruitId", recruitId);
		hashMap.put("teacherId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlExamList, hashMap,1);
	}
	/**
	 * 获得试卷
	 */
	private void getExam(String examId){
		hashMap.clear();
		hashMap.put("examId", examId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("stuExamId", null);
		hashMap.put("teacherId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlExam, hashMap,2);
	}
	
	private void clearCache(String examId){
		hashMap.clear();
		hashMap.put("recruitId", recruitId);
		hashMap.put("examId", examId);
		hashMap.put("teacherId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlClearCache, hashMap,3);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==1){//考试列表
			// Clearing before adding makes a reload replace the list; a reply with no rt leaves it
			// empty.
			teis.clear();
			ExamList el=gson.fromJson(msg.obj.toString(), elType);
			if(el.rt!=null && el.rt.size()>0){
				teis.addAll(el.rt);
			}
			adapter.notifyDataSetChanged();
		}else if(msg.what==2){
			ReadExam re=gson.fromJson(msg.obj.toString(), examType);
			if(re==null){
				return super.handleMessage(msg);
			}
			// Results "2" and "3" both refuse access; any other result opens the marking screen.
			if("3".equals(re.result)){
				showToast("没有批阅权限");
			}else if("2".equals(re.result)){
				showToast("没有批阅权限");
			}else{				
				Intent intent=new Intent(ctx,ReadOverActivity.class);
				intent.putExtra("examId", tei.id+"");
				intent.putExtra("recruitId", recruitId);
				// The unread count becomes the total that ReadOverActivity uses for its title and
				// for choosing between next and save.
				intent.putExtra("count", tei.disConsultNum);
				intent.putExtra("ReadExam", re);
				// "exam" rather than "stu" keeps the count passed above.
				intent.putExtra("from", "exam");
				startActivityForResult(intent,1);
			}
		}else if(msg.what==3){
			// Once the cache is cleared, the first paper is fetched; this branch returns without
			// calling the base handler.
			getExam(tei.id+"");
			return false;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRead(TeachExamInfo tei, boolean isRead) {
		this.tei=tei;
		if (isRead) {
			// 去阅卷
			Intent intent=new Intent(getCtx(),ReadStuListActivity.class);
			intent.putExtra("examId", tei.id+"");
			intent.putExtra("recruitId", recruitId);
			startActivityForResult(intent,1);
		} else {
			// 去批阅
			if(tei.disConsultNum<=0){
				showToast("暂无待批改作业");
			}else{				
				getDialog().show();
				clearCache(tei.id+"");
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens use request code 1; ReadOverActivity returns result 1 after a save or
		// a send-back.
		if(requestCode==1 && resultCode==1){
			getDialog().show();
			getExamList();
		}
	}
	//服务器数据Bean类
	public class ExamList{
		public ArrayList<TeachExamInfo> rt;
	}
	public class TeachExamInfo{
		public int id;//考试主键ID
		public String name;//考试名称
		public int noSubNum;//未交个数
		public int consNum;//已阅个数
		public int disConsultNum;//未阅个数
		/**
		 * Filled by the adapter at first bind when it is null.
		 */
		public int [] numbers;
	}
}
