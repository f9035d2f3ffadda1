/*
 * Lists a course's teaching notices in pages. The list reloads on pull-to-refresh, on an incoming
 * "notify" push message, and when the fragment is first shown with a logged-in user. getNotice
 * fills the shared hashMap and posts a tag 1 request, and handleMessage parses the reply, appends
 * notices to infos and updates the list footer. Tapping a notice opens NoticeCommentActivity.
 * onActivityResult merges results under request code 2001 by result code: 2001 is a changed
 * notice, 2002 a deleted id, 2003 a new notice and -100 a login result.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.more.adapter.TeachNoticeAdapter;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.login.RegisterActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyListView.OnFootClickListener;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情-课程通知页面<br/>
 */
public class TeachNoticeFragment extends BaseFragment implements OnItemClickListener,OnClickListener {
	private TeachNoticeAdapter adapter;
	private ArrayList<TeachNoticeInfo> infos;
	private String url = IP.ONLINE + "/onlineSchool/app/findTeachingNoticeShares";
	/**
	 * One-shot guard, so changeStateListener loads notices only the first time the fragment is
	 * shown with a user id.
	 */
	private boolean flag = true;
	private MyListView listView;
	private int page=0,pageSize = 20;
	private View loginView;
	private Type type = new TypeToken<Json>(){}.getType();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infos = new ArrayList<TeachNoticeInfo>();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_more_teachnotice, container, false);
		PageTop pt = (PageTop) view.findViewById(R.id.pt);
		pt.getLeftBtn().setVisibility(View.GONE);
		pt.setText("通知");
		loginView = view.findViewById(R.id.loginView);
		// The add button appears when any course has roleFlag 2 and courseState 2; the loop stops
		// at the first such course.
		if(AbleApplication.ciList!=null && AbleApplication.ciList.size()!=0){
			boolean isTeacher = false;
			for(MyCourse mc : AbleApplication.ciList){
				if(mc.roleFlag==2&&mc.courseState==2){
					isTeacher = true;
					break;
				}
			}
			if(isTeacher)
				pt.setRightBtn1(R.drawable.btn_add_white, this);
		}
			
		listView = (MyListView) view.findViewById(R.id.mlv);
		adapter = new TeachNoticeAdapter(ctx, infos,null);
		listView.setAdapter(adapter);
		// Pull-to-refresh restarts from page 0 and empties the list before fetching, so old rows
		// are not mixed with the new first page.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page = 0;
				infos.clear();
				adapter.notifyDataSetChanged();
				getNotice();
			}
		});
		listView.setOnFootClickListener(new OnFootClickListener() {
			
			@Override
			public void onClick() {
				page++;
				getNotice();
			}
		});
		listView.setOnItemClickListener(this);
		// Without a user id the login and register buttons stay active, and no request is sent
		// until a -100 result or a later visible state.
		if(AbleApplication.userId==null){
			loginView.findViewById(R.id.loginBtn).setOnClickListener(this);
			loginView.findViewById(R.id.regBtn).setOnClickListener(this);
		}else{
			loginView.setVisibility(View.GONE);
			getNotice();
		}
		return view;
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	};

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	};
	
	@Override
	public boolean changeStateListener(boolean isShow) {
		if(isShow){
			if(!TextUtils.isEmpty(AbleApplication.userId)&&flag){
				loginView.setVisibility(View.GONE);
				getNotice();
				flag = false;
			}
		}
		return false;
	}

	private class Json {
		public ArrayList<TeachNoticeInfo> noticeShareDtos;
	}

	public void getNotice() {
		hashMap.clear();
		// noticeType "0" is sent as a fixed filter on every page request.
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("pageInfo.pageNo", String.valueOf(page));
		hashMap.put("pageInfo.maxResults", String.valueOf(pageSize));
		hashMap.put("noticeShareDto.noticeType", "0");
		ThreadPoolUtils.execute(handler, url,hashMap,1);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The loading and refresh indicators are reset on every reply; case 1 then decides between
		// last page and more pages.
		listView.onLoadFinal();
		listView.onRefreshComplete();
		switch (msg.what) {
		case 1:
			Json json = gson.fromJson((String)msg.obj, type);
			for(TeachNoticeInfo info : json.noticeShareDtos){
				// Each notice's HTML content is split into image sources and plain text before it
				// is appended.
				info.imgs = HtmlView.getImgSrcs(info.content);
				info.text = HtmlView.getTextFromHtml(info.content);
				infos.add(info);
			}
			// With pageSize 20, a reply of 12 notices marks the end, while 20 notices leave the
			// footer active for another page.
			if(json.noticeShareDtos.size()<pageSize)
				listView.onLoadFinal();
			else
				listView.onLoadComplete();
			listView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public boolean onMqttMessageReceived(String topicName, String message) {
		try {
			JSONObject object = new JSONObject(message);
			String functionName = object.getString("functionName");
			// Only a "notify" push reloads, emptying the list and restarting from page 0. A
			// message without valid JSON or without functionName is caught and printed.
			if("notify".equals(functionName)){
				page=0;
				infos.clear();
				getNotice();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onMqttMessageReceived(topicName, message);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row position is reduced by one to index infos, so row 1 maps to infos.get(0).
		TeachNoticeInfo info = infos.get(arg2-1);
		Intent intent = new Intent(ctx,NoticeCommentActivity.class);
		intent.putExtra("TeachNoticeInfo", info);
		startActivityForResult(intent, 2001);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2001 carries an updated notice, which replaces the first entry with the same id.
		if(requestCode==2001&&resultCode==2001){
			TeachNoticeInfo info = (TeachNoticeInfo) data.getSerializableExtra("TeachNoticeInfo");
			for(int i=0;i<infos.size();i++){
				if(info.id.equals(infos.get(i).id)){
					infos.set(i, info);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		// Result 2002 carries only the id of a removed notice; the first entry with that id is
		// dropped.
		if(requestCode==2001&&resultCode==2002){
			String id = data.getStringExtra("id");
			for(int i=0;i<infos.size();i++){
				if(id.equals(infos.get(i).id)){
					infos.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		// Result 2003 adds a notice at the top. A missing photo is filled with the user's stored
		// head picture, and its text and images are prepared like fetched notices.
		if(requestCode==2001&&resultCode==2003){
			TeachNoticeInfo info = (TeachNoticeInfo) data.getSerializableExtra("TeachNoticeInfo");
			if(TextUtils.isEmpty(info.photoUrl))
				info.photoUrl=AbleApplication.config.getUser("headPic");
			info.imgs = HtmlView.getImgSrcs(info.content);
			info.text = HtmlView.getTextFromHtml(info.content);
			infos.add(0, info);
			adapter.notifyDataSetChanged();
		}
		// -100 is handled for any request code; it hides the login prompt and loads notices.
		if(resultCode==-100){
			loginView.setVisibility(View.GONE);
			getNotice();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Every screen launched here uses request code 2001, so onActivityResult tells them apart
		// by result code alone.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rightBtn1:
			intent.setClass(ctx, NewNoticeActivity.class);
			startActivityForResult(intent, 2001);
			break;
		case R.id.loginBtn:
			intent.setClass(ctx, LoginActivity.class);
			startActivityForResult(intent, 2001);
			break;
		case R.id.regBtn:
			intent.setClass(ctx, RegisterActivity.class);
			startActivityForResult(intent, 2001);
			break;
		}
	}
}
