/*
 * Shows a paged list of live courses for one category or search keyword, and decides what happens
 * when the user taps one. Page requests go out through getAllLiveCourse, and every server reply
 * comes back to handleMessage, which tells them apart by msg.what: 1 for a list page, 4 for the
 * user's course list, 6 for audit states and 7 for an apply result. A list page triggers an
 * audit-state request for every loaded course, and those states later drive clickState. A tap
 * stores the course in li and goes through playLiveVideo, startVideo and isMy. If the user's
 * course list is not cached yet, the decision waits for the reply with what 4 and then runs again.
 * All requests share the inherited hashMap, which is cleared before each one.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.VideoPlayerActivity;
import com.ralnoto.wisdomtree.base.VideoPlayerNewActivity;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.livecourse.adapter.LiveCourseAdapter;
import com.ralnoto.wisdomtree.login.MyFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.setting.VideoCacheResult;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类型课程列表
 * 
 */
public class AllLivecourseListActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyListView.OnRefreshListener, MyListView.OnFootClickListener, View.OnClickListener {

	private MyListView mlv;
	private SearchBar sb;
	private LiveCourseAdapter adapter;
	/**
	 * Backing list shared with the adapter; handleMessage changes it in place and then notifies
	 * the adapter.
	 */
	private ArrayList<LiveInfo> list;
	/**
	 * The launching Intent is reused to start every later screen, so extras such as keyword,
	 * typeName and liveType travel along with it.
	 */
	private Intent intent;
	private String typeName, liveType, keyword, endTime, startTime;
	private MyAlertDialog appDialog;

	/**
	 * type and rjType are both token types for Json: one parses list pages, the other parses apply
	 * results, where only res is read.
	 */
	private Type type;
	private String urlAllLiveCourse = IP.ADMIN + "/zhsmanage/json/vedioApp_findHistoryLiveVideo.action";
	private String myCourseUrl = IP.ONLINE + "/onlineSchool/app/findCourseByUserId";
	private String urlRecommentState = IP.ONLINE + "/onlineSchool/app/findTaskAudit"; // 获取review、接口
	private Type csType;
	private String urlApply = IP.ONLINE + "/onlineSchool/app/applyTaskAudit"; // 申请、接口
	private Type rjType;

	/**
	 * 下拉(历史)页码、上拉页码、每页条数
	 */
	private int upPage = -1, downPage = -1, pageSize = 20;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livecourse_alllive_list);

		type = new TypeToken<Json>() {
		}.getType();
		csType = new TypeToken<LiveInfo.CourseState>() {
		}.getType();
		rjType = new TypeToken<Json>() {
		}.getType();

		intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		typeName = intent.getStringExtra("typeName");
		liveType = intent.getStringExtra("liveType");

		// endTime is today and startTime is yesterday, both as yyyy-MM-dd; a history request is
		// bounded by endTime and a forward request by startTime.
		Calendar calendar = Calendar.getInstance();
		endTime = DateFormat.format("yyyy-MM-dd", calendar).toString();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		startTime = DateFormat.format("yyyy-MM-dd", calendar).toString();

		list = new ArrayList<LiveInfo>();

		View leftImg = findViewById(R.id.leftImg);
		leftImg.setOnClickListener(this);
		((TextView)findViewById(R.id.tv)).setText(typeName);
		sb = (SearchBar)findViewById(R.id.sb);
		sb.setHint("在" + typeName + "中搜索");
		sb.setFocusableInTouchMode(true);
		if (keyword != null)
			sb.setText(keyword);
		sb.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {

			@Override
			public void onClick(EditText et) {
				// A new search discards loaded rows and resets both counters, so paging starts
				// again from curPage 0 with the new keyword.
				String k = et.getText().toString().trim();
				if (!TextUtils.isEmpty(k)) {
					pd.show();
					list.clear();
					keyword = k;
					upPage = -1;
					downPage = -1;
					getAllLiveCourse(1);
				} else {
					showToast("请输入搜索内容");
				}
			}
		});

		mlv = (MyListView)findViewById(R.id.lv);
		mlv.setSelector(R.color.transparent);
		mlv.setDividerHeight(0);
		mlv.setOnItemClickListener(this);

		// 自定义刷新提示文字
		mlv.dropRefresh = "下拉加载更多";
		mlv.loosenRefresh = "松开加载更多";
		mlv.refreshing = "正在加载……";
		mlv.nearestUpdate = "最近加载：";

		adapter = new LiveCourseAdapter(this, list);
		mlv.setAdapter(adapter);
		mlv.setOnFootClickListener(this);

		getAllLiveCourse(1);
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
	 * 分页请求
	 * 
	 * @param flag
	 *            0表示下拉请求历史,1表示上拉请求以后的
	 */
	private void getAllLiveCourse(int flag) {
		// Flag 0 uses upPage and flag 1 uses downPage. For example, with downPage at -1 a flag 1
		// request sends curPage "0", and after that page arrives downPage becomes 0, so the next
		// one sends "1".
		hashMap.clear();
		switch (flag) {
		case 0:
			hashMap.put("startLiveTime", null);
			hashMap.put("endLiveTime", endTime);
			hashMap.put("curPage", (upPage + 1) + "");
			break;
		case 1:
			hashMap.put("startLiveTime", startTime);
			hashMap.put("endLiveTime", null);
			hashMap.put("curPage", (downPage + 1) + "");
			break;
		}
		hashMap.put("keyword", keyword);
		hashMap.put("liveType", liveType);
		hashMap.put("pageSize", pageSize + "");
		ThreadPoolUtils.execute(handler, urlAllLiveCourse, hashMap, 1, flag);
	}
	
	/**
	 * The reply arrives as what 4, which caches the courses in AbleApplication and retries
	 * startVideo for the stored li.
	 */
	private void getCourseList() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, myCourseUrl, hashMap, 4);
	}

	
	/**
	 * 直播课程review状态
	 * @param courseIds 多个ID以，隔开
	 */
	private void getRecommentStateList(String courseIds) {
		// The reply arrives as what 6 and fills each course's map with its audit state.
		hashMap.clear();
		hashMap.put("liveCourseIds", courseIds);
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlRecommentState, hashMap, 6);
	}

	/**
	 * 申请旁听
	 * 
	 * @param taskId
	 */
	private void apply(int taskId,int liveCourseId) {
		// liveCourseId goes along as the message argument; the reply arrives as what 7.
		hashMap.clear();
		hashMap.put("taskId", taskId + "");
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlApply, hashMap, 7, liveCourseId);
	}

	private class Json {
		private ArrayList<LiveInfo> rt;
		public int res;
	}

	private String courseIds = "";

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply, of any kind, ends the refresh animation and closes the progress dialog.
		mlv.onRefreshComplete();
		if (pd.isShowing())
			pd.dismiss();
		switch (msg.what) {
		case 1: // 历史课程列表
			Json json = gson.fromJson(msg.obj.toString(), type);
			if (json.rt != null) {
				switch (msg.arg1) {
				case 0: // 下拉更新历史记录
					// History pages are inserted at the front and later pages are appended. A
					// forward page shorter than pageSize (for example 12 of 20) calls onLoadFinal
					// instead of onLoadComplete.
					list.addAll(0, json.rt);
					upPage++;
					break;
				case 1: // 上拉更新、加载出新历史记录
					list.addAll(list.size(), json.rt);
					if (json.rt.size() < pageSize)
						mlv.onLoadFinal();
					else
						mlv.onLoadComplete();
					downPage++;
					break;
				}
				// Rebuilds the id list from all loaded rows, for example "5,8,13". The audit
				// request is skipped when the list is empty or no user is logged in.
				courseIds = "";
				for (int i = 0; i < list.size(); i++) {
					if (i != 0)
						courseIds += ",";
					courseIds += list.get(i).liveId;
				}
				Log.i("111", courseIds);
				if (!TextUtils.isEmpty(courseIds) && !TextUtils.isEmpty(AbleApplication.userId))
					getRecommentStateList(courseIds); // 内部刷新adapter
				
				praseInfos(); // 时间日期解析
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			try {
				JSONObject rt = new JSONObject(msg.obj.toString()).getJSONObject("rt");
				if (FileUtil.versionCode()) {
					intent.setClass(this, VideoPlayerActivity.class);
				} else {
					intent.setClass(this, VideoPlayerNewActivity.class);
				}
				VideoCacheResult vcr = new VideoCacheResult();
				intent.putExtra("data", vcr);
				intent.putExtra("type", "2");
				intent.putExtra("hisProgress", 0);
				intent.putExtra("videoPath", rt.getString("vedioAddress"));
				intent.putExtra("videoName", rt.getString("vedioName"));
				startActivityForResult(intent, 0);
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
			}
			break;
		case 4:
			// If dataj is null the cache is left unchanged, and startVideo still runs for the
			// stored li.
			MyFragment.CourseListResponse dataj = gson.fromJson((String)msg.obj, new TypeToken<MyFragment.CourseListResponse>() {
			}.getType());

			if (dataj != null) {
				AbleApplication.ciList = CommonWisdom.getList(dataj);
				AbleApplication.curTime = dataj.curTime;
			}
			startVideo(li);
			break;
		case 6:
			Log.i("111", msg.obj.toString());
			try {
				JSONObject jobj = new JSONObject(msg.obj.toString());
				// Courses with no entry in the reply get a CourseState whose taskId is -1, which
				// clickState treats as not enrolled.
				if (!jobj.isNull("map")) {
					JSONObject map = jobj.getJSONObject("map");
					for (int j = 0; j < list.size(); j++) {
						LiveInfo li = list.get(j);
						if (map.has(li.liveId + "")) {
							String tem = map.getString(li.liveId + "");
							li.map = gson.fromJson(tem, csType);
						} else {
							li.map = new LiveInfo.CourseState();
							li.map.taskId = -1;
						}
						list.set(j, li);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 7:
			Json aj = gson.fromJson(msg.obj.toString(), rjType);
			String message = "";
			// Code 1 leaves message empty when the live has already started and opens the video
			// page instead; the empty message is not toasted.
			switch (aj.res) {
			case 1:// 申请成功
				if("0".equals(li.status)){//未开始进入
					message = "申请成功，等待直播开始";
				}else{
					toVideoActivity(li);
				}
				break;
			case 2:// 申请成功，待定
				message = "申请成功，待审核";
				break;
			case 3:// 旁听人数满
				message = "旁听人数已满";
				break;
			case 4:// 未开启旁听
				message = "未开启旁听";
				break;
			case 5:// 已经申请过旁听
				message = "已经申请过旁听";
				break;
			default:
				message = "申请异常";
				break;
			}
			// Audit states are fetched again after any result so the stored states reflect the new
			// application.
			getRecommentStateList(courseIds);//刷新申请状态
			if(!TextUtils.isEmpty(message))
				showToast(message);
			break;
		}
		return super.handleMessage(msg);
	}

	//触发进入视频效验条件
	private void startVideo(LiveInfo li) {
		// When isMy finds no cached course list for a real recruitId, it has already requested
		// one, and this returns until the what 4 reply calls startVideo again. An empty recruitId
		// or "0" never waits.
		boolean my = isMy(li.recruitId);
		if (!my && AbleApplication.ciList == null && !TextUtils.isEmpty(li.recruitId) && !"0".equals(li.recruitId))
			return; // 等待课程列表返回后重新判断
		if (my) { // 课程类型 recruitId为0，为公共课程
			if ("0".equals(li.status)) {
				showToast("直播未开始");
			} else {
				// Own courses open the live player with the roleflag that isMy just set.
				intent.setClass(this, LiveSystemVideoPlayerActivity.class);
				intent.putExtra("liveInfo", li);
				intent.putExtra("roleflag", roleflag);
				startActivity(intent);
			}
		} else {
			// Live type "3" or the "2000" account skips the audit checks; every other course that
			// is not the user's own goes through clickState.
			if ("3".equals(li.liveType) || "2000".equals(AbleApplication.config.getAccount())) { // 3为公共课程(不是我的课程)
				if ("0".equals(li.status)) {
					showToast("直播未开始");
				} else {
					toVideoActivity(li);
				}
			} else {
				clickState(li);
			}
		}
	}

	private LiveInfo li;
	//跳转视频详情页
	private void toVideoActivity(LiveInfo li) {
		intent.setClass(this, VideoActivity.class);
		intent.putExtra("liveInfo", li);
		startActivity(intent);
	}

	/**
	 * Turns the audit state into an action. allowJoin "1" with allowType "1" needs teacher
	 * approval, so applyStatus "1" means waiting and "2" means entry is allowed. Without approval,
	 * applyStatus "2" allows entry, and otherwise applying is offered only while applyAgreeNum is
	 * below allowNum. An allowJoin value other than "0" or "1" does nothing.
	 */
	private void clickState(LiveInfo enity) {
		if (enity.map != null) { // !=null 时,map里的每个内容基本都存在 已报名课程
			if (enity.map.taskId == -1 || TextUtils.isEmpty(enity.map.allowJoin))
				// 未报名课程
				showToast("未报名该课程，无法收看！");
			else if ("0".equals(enity.map.allowJoin)) // 课程限制约束
				showToast("未报名该课程，无法收看！");
			else if ("1".equals(enity.map.allowJoin)) {
				if ("1".equals(enity.map.allowType))
					// 需要审核
					if ("1".equals(enity.map.applyStatus)) { // 已报名待审核
						showToast("等待老师审核中");
					} else if ("2".equals(enity.map.applyStatus)) { // 审核通过,进入直播
						if("0".equals(enity.status)){//未开始进入
							showToast("直播未开始");
						}else{
							toVideoActivity(enity);
						}
					} else // 申请旁听
						showStateDialog(enity); //需要审核
				// 不需要审核
				else {
					if ("2".equals(enity.map.applyStatus)) {
						if("0".equals(enity.status)){//未开始进入
							showToast("直播未开始");
						}else{
							toVideoActivity(enity);
						}
					}
					else if (enity.map.applyAgreeNum < enity.map.allowNum) {
						showStateDialog(enity);
					} else {
						showToast("旁听人数已满");
					}
				}
			}
		} else {
			showToast("未报名该课程，无法收看！");
		}
	}

	private void showStateDialog(final LiveInfo li) {
		// Confirming sends apply with this course's taskId and liveId.
		appDialog = new MyAlertDialog.Builder(this).setMessage("\n确认申请参与旁听?").setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				appDialog.dismiss();
				apply(li.map.taskId, li.liveId);
			}
		}).create();
		appDialog.show();
	}

	private int roleflag = 0;

	/**
	 * Sets roleflag as a side effect and resets it to 0 on each call. A matching course with
	 * roleFlag 2 and courseState 2 wins and gives 2; otherwise any course with roleFlag 1 and the
	 * same recruitId gives 1. When no course list is cached, it requests one and returns false.
	 */
	private boolean isMy(String liveRecruitId) {
		roleflag = 0;

		if (TextUtils.isEmpty(liveRecruitId) || "0".equals(liveRecruitId))
			return false;
		else {
			if (AbleApplication.ciList != null) {
				for (MyCourse mc : AbleApplication.ciList) {
					if (mc.roleFlag == 2 && mc.courseState == 2 && mc.recruitId.equals(liveRecruitId)) {
						roleflag = 2;
						break;
					}
				}
				if(roleflag!=2){
					for (MyCourse mc : AbleApplication.ciList) {
						if (mc.roleFlag == 1 && mc.recruitId.equals(liveRecruitId)) {
							roleflag = 1;
							break;
						}
					}
				}
				if (roleflag == 2 || roleflag == 1)
					return true;
				else
					return false;
			} else {
				getCourseList();
			}
		}
		return false;
	}

	/**
	 * Keeps the tapped course in li, because the what 4 and what 7 replies act on it later. Status
	 * "0" still goes through startVideo, which shows the not-started message only after the
	 * ownership checks; statuses other than "0", "-1" and "1" do nothing.
	 */
	private void playLiveVideo(int index) {
		li = list.get(index);

		if (AbleApplication.userId == null) {
			showToast("请先登录");
		} else if ("0".equals(li.status)) {
			startVideo(li);
		} else if ("-1".equals(li.status)) {
			showToast("直播已结束");
		} else if ("1".equals(li.status)) {
			if ("20000".equals(AbleApplication.config.getUser("account"))) {
				intent.setClass(this, VideoActivity.class);
				intent.putExtra("liveInfo", li);
				startActivity(intent);
			} else {
				startVideo(li);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted down by one before indexing list, so position 1 maps to list index
		// 0.
		playLiveVideo(position - 1);
	}

	/**
	 * 时间日期解析
	 */
	private void praseInfos() {
		// Expects liveTime as "yyyy-MM-dd HH:mm:ss": showTime keeps the first five characters of
		// the time part (HH:mm) and showDate drops the first five of the date part (MM-dd).
		// isShowDate is true for the first row and wherever the date changes from the row above,
		// so each day's date is shown once.
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) { // 第一个
				LiveInfo li = list.get(i);
				li.isShowDate = true;
				li.showTime = li.liveTime.split(" ")[1].substring(0, 5);
				li.showDate = li.liveTime.split(" ")[0].substring(5);
			} else {
				LiveInfo liPrevious = list.get(i - 1);
				LiveInfo liCurrent = list.get(i);
				liCurrent.showTime = liCurrent.liveTime.split(" ")[1].substring(0, 5);
				liCurrent.showDate = liCurrent.liveTime.split(" ")[0].substring(5);
				liCurrent.isShowDate = !liPrevious.showDate.equals(liCurrent.showDate);
			}
		}
	}

	@Override
	public void onClick() {
		// The footer click loads later courses (flag 1), while a pull-down refresh loads history
		// (flag 0).
		getAllLiveCourse(1);
	}

	@Override
	public void onRefresh() {
		getAllLiveCourse(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImg:
			finish();
			break;
		}
	}

}
