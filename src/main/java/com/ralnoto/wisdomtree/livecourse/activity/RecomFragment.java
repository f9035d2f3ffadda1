/*
 * Shows a carousel of recommended live sessions above a paged list of live sessions, and routes a
 * tap on either one toward a player screen or an audit-request check. On view creation, cached
 * JSON saved in SharedPreferenceUtil is drawn first. Server replies then come back through
 * handleMessage: message 1 for the carousel and message 2 for the list, and each reply is cached
 * again. Each carousel reply starts one background loop that reloads list page 1 every 30 seconds
 * while isRefresh is set. A tap goes through playLiveVideo, startVideo, isMy and clickState, and
 * these share the fields li, flagType and roleflag across asynchronous replies.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.frame.Action;
import com.ralnoto.wisdomtree.livecourse.adapter.LiveCourseAdapter;
import com.ralnoto.wisdomtree.login.MyFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PointViewPager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:直播课程
 *
 */
public class RecomFragment extends BaseFragment implements
		PointViewPager.OnVPItemClickListener,
		AdapterView.OnItemClickListener {

	private PointViewPager pvp;
	private ArrayList<View> views;
	private MyListView mlv;
	private LiveCourseAdapter adapter;
	private ArrayList<LiveInfo> list1;
	private ArrayList<LiveInfo> list2;
	/**
	 * Carousel requests go to this URL with message code 1, so their replies are handled in case
	 * 1.
	 */
	private String recomUrl = IP.ADMIN + "/zhsmanage/json/vedioApp_listRecommendVedio.action";//轮播图列表
	private String urlRecommenLive = IP.ADMIN + "/zhsmanage/json/vedioApp_listLiveVedio.action";//列表
	private final String VCRLU = IP.ONLINE + "/onlineSchool/userSignApp/findVirtualCourseForApp";
	/**
	 * Counts the pages already loaded. Requests send page+1 as the 1-based curPage, and resetting
	 * it to 0 makes the next reply replace list2 instead of appending to it.
	 */
	private int page = 0;
	private int pageSize = 20;
	private RefreshThread refreshThread;
	/**
	 * isRunning keeps the refresh loop alive, while isRefresh decides whether a given 30-second
	 * tick actually reloads.
	 */
	private boolean isRunning = false;
	private boolean isRefresh = false;
	/**
	 * Set by isMy to 2 for a lead role, 1 for a member and 0 otherwise, then passed to the system
	 * player as an extra.
	 */
	private int roleflag = 1;//参与直播的角色
	private String courseIds = "";
	private String courseIds1 = "";
	private Intent intent;
	private int flagType;
	private MyAlertDialog appDialog;
	/**
	 * The item chosen by the last playLiveVideo call, kept so that the later replies in case 4 and
	 * case 7 can still act on it.
	 */
	private LiveInfo li;
	private final String cacheKey1 = "RecommentStateVP";
	private final String cacheKey2 = "RecommentStateList";
	private Type rjType;
	private Type csType;
	private SharedPreferenceUtil spu;
	private BroadcastReceiver loginOrLoginoutReceiver;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spu = new SharedPreferenceUtil(ctx, getClass().getName(), Context.MODE_PRIVATE);
		// The TypeTokens are built once here and reused for every Gson parse in this class.
		rjType = new TypeToken<Json>(){}.getType();
		csType = new TypeToken<LiveInfo.CourseState>(){}.getType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_recom, container,false);
		intent = new Intent();
		mlv = (MyListView) view.findViewById(R.id.mlv);
		pvp = (PointViewPager) view.findViewById(R.id.pvp);
		emptyView = view.findViewById(R.id.empty);
		list1 = new ArrayList<>();
		list2 = new ArrayList<>();
		views = new ArrayList<>();
		// The pager gets the same views list instance that is later cleared, refilled and passed
		// to updateData.
		pvp.setViews(views, this);
		adapter = new LiveCourseAdapter(getCtx(),list2);
		mlv.setOnItemClickListener(this);
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getRecommendLive();
			}
		});
		mlv.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh resets page so that the next list reply clears list2 and starts
				// again from curPage 1.
				page = 0;
				getRecommendLive();
			}
		});
		mlv.setAdapter(adapter);


		// A cached carousel is drawn at once. handleJsonString1 itself calls getRecomVP, so a
		// network fetch follows in both branches.
		String cacheString1 = spu.getJsonContent(cacheKey1, null);
		if(!TextUtils.isEmpty(cacheString1)){
			handleJsonString1(cacheString1);
		}else {
			//如果列表没有数据用户自己刷新
			dialog.show();
			getRecomVP();
		}
		// Drawing the cached list raises page to 1, so until a refresh resets it, the next footer
		// load asks for curPage 2.
		String cacheString2 = spu.getJsonContent(cacheKey2, null);
		if(!TextUtils.isEmpty(cacheString2)){
			handleJsonString2(cacheString2);
		}

		// Unregisters the receiver from a previous view creation before a new one is registered,
		// so at most one stays registered per fragment.
		if (loginOrLoginoutReceiver != null) {
			ctx.unregisterReceiver(loginOrLoginoutReceiver);
		}
		loginOrLoginoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!TextUtils.isEmpty(courseIds)) {
					if (!TextUtils.isEmpty(AbleApplication.userId)) {
					}
		        }
				if (!TextUtils.isEmpty(courseIds1)) {
					if (!TextUtils.isEmpty(AbleApplication.userId)) {
					}
		        }
			}
		};
		Action.setLoginStatusChangeReceiver(ctx, loginOrLoginoutReceiver);
		return view;
	}
	private void getVirtualClassRoomList(){
		if (AbleApplication.userId!=null) {
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			ThreadPoolUtils.execute(handler, recomUrl, hashMap, 1);
		}
	}

	private void getRecomVP(){
		hashMap.clear();
		ThreadPoolUtils.execute(handler, recomUrl, hashMap, 1);
	}

	/**
	 @see 解析轮播图缓存json
	 */
	private void handleJsonString1(String jsonStr){
		// Rebuilds list1 and the carousel views from one JSON string, keeping both lists in the
		// same order so that an index into list1 matches a page in the pager.
		Json info = gson.fromJson(jsonStr, rjType);
		list1.clear();
		views.clear();
		for (int m = 0; info != null && info.rt != null && m < info.rt.size(); m++) {
			LiveInfo li = info.rt.get(m);
			list1.add(li);
			LinearLayout ll = new LinearLayout(ctx);
			ImageView iv = new ImageView(ctx);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			AbleApplication.iLoader.displayImage(li.img.trim(), iv);
			ll.addView(iv);
			String liveName;
			// Caption is the first 10 characters of the name, a tab, then liveTime characters 5 to
			// 9. For a liveTime shaped like yyyy-MM-dd HH:mm, that is the MM-dd part.
			if (li.liveName.length() > 10) {
				liveName=li.liveName.substring(0, 10)+"\t"+li.liveTime.substring(5, 10);
			}else{
				liveName = li.liveName+"\t"+li.liveTime.substring(5, 10);
			}
			ll.setContentDescription(liveName);
			// The LiveInfo is stored as the view's tag so that onItemClick can find its index in
			// list1 and case 5 can update its state.
			ll.setTag(li);
			views.add(ll);
		}
		pvp.updateData(views);
		getRecomVP();
	}

	/**
	 *@see 解析缓存json2
	 *
	 */
	private void handleJsonString2(String jsonStr){
		// Applies a cached list reply the same way case 2 applies a live one, but it neither
		// re-caches the reply nor builds courseIds.
		dialog.dismiss();
		if (page == 0) {
			list2.clear();
		}
		page++;
		Json rj = gson.fromJson(jsonStr, rjType);
		// Seeded from the last item already listed, so paging keeps the date-header logic running
		// continuously across pages.
		String sDate = list2.isEmpty() ? "" : list2.get(list2.size() - 1).showDate;
		if (rj.rt != null && rj.rt.size() != 0) {
			emptyView.setVisibility(View.GONE);
			for (int i = 0; i < rj.rt.size(); i++) {
				try {
					// Splits liveTime at the space. For "yyyy-MM-dd HH:mm:ss", showTime becomes
					// "HH:mm" and showDate becomes "MM-dd". An item whose liveTime lacks these
					// parts throws, is logged, and is left out of the list.
					rj.rt.get(i).showTime = rj.rt.get(i).liveTime.split(" ")[1].substring(0, 5);
					rj.rt.get(i).showDate =rj.rt.get(i).liveTime.split(" ")[0].substring(5);
					// Marks only the first item of each date run. sDate starts from the last item
					// already listed, so a page that opens on that date gets no second header.
					if (!sDate.equals(rj.rt.get(i).showDate)) {
						sDate = rj.rt.get(i).showDate;
						rj.rt.get(i).isShowDate = true;
					}
					list2.add(rj.rt.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
		// With pageSize 20 and totalCount 45, after page 2 the check is 40<45 and more can load.
		// After page 3 it is 60≥45, so the footer is marked final and its text made transparent.
		if (page*pageSize<rj.totalCount) {
			mlv.onLoadComplete();
		}else{
			mlv.onLoadFinal();
			mlv.setFootTextColor(ctx.getResources().getColor(R.color.transparent));
		}
	}

	//获取推荐直播
	private void getRecommendLive(){
		// Sends today's date as yyyy-MM-dd together with the 1-based page number. The reply comes
		// back as message 2.
		String nowTime= DateFormat.format("yyyy-MM-dd", new Date()).toString();
		hashMap.clear();
		hashMap.put("liveTime",nowTime);
		hashMap.put("curPage",(page+1)+"");
		hashMap.put("pageSize",pageSize+"");
		ThreadPoolUtils.execute(handler, urlRecommenLive, hashMap, 2);
	}

	/**
	 * The Runnable is created once, and the isRunning guard keeps repeated carousel replies from
	 * starting a second loop. onDestroy clears isRunning, which ends the loop after its current
	 * sleep.
	 */
	private void startRefresh(){
		if (refreshThread == null) {
			refreshThread = new RefreshThread();
		}
		if (!isRefresh) {
			isRefresh = true;
		}
		if (!isRunning) {
			isRunning = true;
			ThreadPoolUtils.execute(refreshThread);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -3:
			mlv.onRefreshComplete();
			mlv.setFootVisibility(View.GONE);
			break;

		case 1:
			// The raw reply is cached before parsing, so the next onCreateView can draw it without
			// waiting for the network.
			spu.setJsonContent(cacheKey1, msg.obj.toString());
			Json info = gson.fromJson((String)msg.obj, rjType);
			courseIds1 = "";
			list1.clear();
			views.clear();
			for (int m = 0; info != null && info.rt != null && m < info.rt.size(); m++) {
				LiveInfo li = info.rt.get(m);
				list1.add(li);
				LinearLayout ll = new LinearLayout(ctx);
				ImageView iv = new ImageView(ctx);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				AbleApplication.iLoader.displayImage(li.img.trim(), iv);
				ll.addView(iv);
				String liveName;
				if (li.liveName.length() > 10) {
					liveName=li.liveName.substring(0, 10)+"\t"+li.liveTime.substring(5, 10);
				}else{
					liveName = li.liveName+"\t"+li.liveTime.substring(5, 10);
				}
				// Builds a comma-separated list of liveIds, for example "11,12,13", with no comma
				// before the first one.
				if(m!=0){
					courseIds1 += ",";
				}
				courseIds1 += info.rt.get(m).liveId;
				ll.setContentDescription(liveName);
				ll.setTag(li);
				views.add(ll);
			}
			if (!TextUtils.isEmpty(courseIds1)) {
				if (!TextUtils.isEmpty(AbleApplication.userId)) {
				}
			}
			pvp.updateData(views);
			// Called after every carousel reply. Only the first call after isRunning is cleared
			// actually starts the loop.
			startRefresh();
			break;

		case 2://取得直播
			dialog.dismiss();
			if (page == 0) {
				list2.clear();
			}
			page++;
			// The raw page reply overwrites the cache, so the cache always holds only the most
			// recent page, not the whole list.
			spu.setJsonContent(cacheKey2, msg.obj.toString());
			Json rj = gson.fromJson((String)msg.obj, rjType);
			String sDate = list2.isEmpty() ? "" : list2.get(list2.size() - 1).showDate;
			courseIds = "";
			if (rj.rt != null && rj.rt.size() != 0) {
				emptyView.setVisibility(View.GONE);
				for (int i = 0; i < rj.rt.size(); i++) {
					try {
						rj.rt.get(i).showTime = rj.rt.get(i).liveTime.split(" ")[1].substring(0, 5);
						rj.rt.get(i).showDate =rj.rt.get(i).liveTime.split(" ")[0].substring(5);
						if (!sDate.equals(rj.rt.get(i).showDate)) {
							sDate = rj.rt.get(i).showDate;
							rj.rt.get(i).isShowDate = true;
						}
						if(i!=0){
							courseIds += ",";
						}
						courseIds += rj.rt.get(i).liveId;
						list2.add(rj.rt.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The footer is shown only when the page contained items. Case -3 hides it.
				mlv.setFootVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
			if (page*pageSize<rj.totalCount) {
				mlv.onLoadComplete();
			}else{
				mlv.onLoadFinal();
				mlv.setFootTextColor(ctx.getResources().getColor(R.color.transparent));
			}
			break;

			case 4:
				dialog.dismiss();
				// Reply to the course-list request sent by startVideo. Once the list is stored,
				// startVideo runs again with the remembered li, and since ciList is now non-null
				// it continues instead of fetching again.
				MyFragment.CourseListResponse json = gson.fromJson((String) msg.obj,
						new TypeToken<MyFragment.CourseListResponse>() {
						}.getType());
				if (json != null) {
					AbleApplication.ciList = CommonWisdom.getList(json);
					AbleApplication.curTime = json.curTime;
				}
				if (AbleApplication.ciList != null) {
					startVideo(li);
				}
				break;
			case 5:
                try {
					JSONObject jobj = new JSONObject(msg.obj.toString());
					if(!jobj.isNull("map")){
						JSONObject map = jobj.getJSONObject("map");
						// The map is keyed by liveId as a string. Only carousel items found in it
						// get new state, and the others keep their old map.
						for (int i = 0; i < views.size(); i++) {
							LiveInfo li = (LiveInfo) views.get(i).getTag();
							if(map.has(""+li.liveId)){
								String tem = map.getString(""+li.liveId);
								li.map = gson.fromJson(tem, csType);
								views.get(i).setTag(li);
							}
						}
						pvp.updateData(views);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			case 6:
				try {
					JSONObject jobj = new JSONObject(msg.obj.toString());
					if(!jobj.isNull("map")){
						JSONObject map = jobj.getJSONObject("map");
						// Any item missing from the reply gets an empty state with taskId -1,
						// which clickState treats as not enrolled.
						for (int i = 0; i < list2.size(); i++) {
							LiveInfo li = list2.get(i);
							if(map.has(""+li.liveId)){
								String tem = map.getString(""+li.liveId);
								li.map = gson.fromJson(tem, csType);
							}else{
								li.map = new LiveInfo.CourseState();
								li.map.taskId = -1;
							}
							list2.set(i, li);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7://获取报名状态
				Json aj = gson.fromJson(msg.obj.toString(), rjType);
				String message = "";
				// res 1 with status "0" only confirms the request. res 1 with any other status
				// opens the player straight away and shows no toast.
				switch (aj.res) {
				case 1:
					if ("0".equals(li.status)) {
						message = "申请成功，等待直播开始";
					}else{
						toVideoActivity(li);
					}
					break;
				case 2:
					message = "申请成功，待审核";
					break;
				case 3:
					message = "旁听人数已满";
					break;
				case 4:
					message = "未开启旁听";
					break;
				case 5:
					message = "已经申请过旁听";
					break;

				default:
					message = "申请异常";
					break;
				}
				if (flagType != 1) {
				}
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				break;
		}
		// Runs after every message code, so the pull-to-refresh indicator always stops, whichever
		// reply arrived.
		mlv.onRefreshComplete();
		return super.handleMessage(msg);
	}
	/**
	 @see 直播开启判断
	 */
	private void startVideo(LiveInfo li) {
		// If the user's courses are not loaded yet, they are requested and this call ends. Case 4
		// calls startVideo again when the reply arrives.
		if (AbleApplication.ciList == null) {
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			ThreadPoolUtils.execute(handler, IP.ONLINE + "/onlineSchool/app/findCourseByUserId", hashMap, 4);
			return;
		}
		//判断是否为本课程
		if (isMy(li.recruitId)) {
			if ("0".equals(li.status)) {
				showToast("直播未开始");
			}else {
				intent.setClass(ctx, LiveSystemVideoPlayerActivity.class);
				intent.putExtra("liveInfo",li);
				intent.putExtra("roleflag",roleflag);
				startActivity(intent);
				isRefresh = false;
			}
		}else {
			// A liveType of "3", or the account value "2000", opens VideoActivity directly and
			// skips the audit checks in clickState.
			if ("3".equals(li.liveType) || "2000".equals(AbleApplication.config.getAccount())) {
				if ("0".equals(li.status)) {
					showToast("直播未开始");
				}else {
					toVideoActivity(li);
				}
			}else {
				//旁听状态;申请流程
				clickState(li);
			}
		}
	}

	/**直接打开视频
	 * @param li
	 */
	private void toVideoActivity(LiveInfo li){
		intent.setClass(ctx, VideoActivity.class);
		intent.putExtra("liveInfo", li);
		startActivity(intent);
		isRefresh = false;
	}

	/**
	 * Decides what happens for a session the user is not part of, based on the audit state in map.
	 * A null map, a taskId of -1 or an empty allowJoin all give the not-enrolled toast.
	 */
	private void clickState(LiveInfo i) {
		if (i.map!=null) {
			if (i.map.taskId!=-1&&!TextUtils.isEmpty(i.map.allowJoin)) {
				if ("0".equals(i.map.allowJoin)) {//0：不接入旁听
					showToast("未报名该课程，无法收看！");
				}else if("1".equals(i.map.allowJoin)){//1：接入旁听 
					if ("1".equals(i.map.allowType)) {//1：审核，2：无需审核
						if ("1".equals(i.map.applyStatus)) {//1：申请；2：已审核
							showToast("等待老师审核中");
						}else if("2".equals(i.map.applyStatus)){
							if ("0".equals(i.status)) {
								showToast("直播未开始");
							}else {
								toVideoActivity(i);
							}
						}
					}else {
						if ("2".equals(i.map.applyStatus)) {
							if ("0".equals(i.status)) {
								showToast("直播未开始");
							}else {
								toVideoActivity(i);
							}
						}else {
							// The audit is full when the approved count has reached the allowed
							// number, for example 30 approved out of 30 allowed.
							if (i.map.applyAgreeNum>=i.map.allowNum) {
								showToast("旁听人数已满");
							}
						}
					}
				}
			}else {
				showToast("未报名该课程，无法收看！");
			}
		}else {
			showToast("未报名该课程，无法收看！");
		}
	}

	/**
	 * Resets roleflag, then first looks for a lead-role course (roleFlag 2) that has courseState 2
	 * and the same recruitId. Only if none matches does it accept a member-role course (roleFlag
	 * 1) with the same recruitId. An empty or "0" recruitId returns false and leaves roleflag at
	 * 0.
	 */
	private boolean isMy(String liveRecruitId) {
		roleflag = 0;
		if (TextUtils.isEmpty(liveRecruitId)  || "0".equals(liveRecruitId)) {
			return false;
		}
		for (MyCourse mc : AbleApplication.ciList) {
			if (mc.roleFlag == 2) {//主讲人判断
				if (mc.courseState==2 && mc.recruitId.equals(liveRecruitId)) {//课程招募 2审核通过
					roleflag = 2;
					break;
				}
			}
		}
		if (roleflag!=2) {
			for (MyCourse mc : AbleApplication.ciList) {
				if (mc.roleFlag == 1) {
					if (mc.recruitId.equals(liveRecruitId)) {
						roleflag = 1;
						break;
					}
				}
			}
		}
		if (roleflag==2 || roleflag==1) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * flag 1 selects from list1 (carousel) and flag 2 from list2. The chosen item and the flag are
	 * stored for the replies handled later in cases 4 and 7.
	 */
	private void playLiveVideo(int flag, int pos){
		if (flag == 1) {
			li = list1.get(pos);
		}else if(flag==2){
			li = list2.get(pos);
		}else {
			return;
		}
		flagType = flag;
		if (AbleApplication.userId== null){
			showToast("请先登录");
		}else if ("0".equals(li.status)) { //0:预告 1:正在进行 -1：结束
			startVideo(li);
		}else if ("-1".equals(li.status)) {
			showToast("直播已结束");
		}else if ("1".equals(li.status)) {
			// For a session that is in progress, the account value "20000" opens VideoActivity
			// directly. Every other account goes through the role checks in startVideo.
			if ("20000".equals(AbleApplication.config.getUser("account"))) {
				intent.setClass(ctx, VideoActivity.class);
				intent.putExtra("liveInfo", li);
				startActivity(intent);
				isRefresh = false;
			}else {
				startVideo(li);
			}
		}
	}

	@Override
	public void onItemClick(View view) {
		// Maps the clicked carousel view back to its position through the LiveInfo stored in its
		// tag.
		playLiveVideo(1, list1.indexOf(view.getTag()));
	}

	@Override
	public void onResume() {
		// Turns the refresh loop's reloads back on, since opening a player screen had turned them
		// off.
		isRefresh = true;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (pvp != null) {
			pvp.stopThread();
		}
		// Clearing isRunning ends the refresh loop. The receiver is unregistered here because it
		// was registered in onCreateView.
		isRunning = false;
		ctx.unregisterReceiver(loginOrLoginoutReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every row opens VirtualClassRoom with the same live_course_id value.
			intent.setClass(ctx, VirtualClassRoom.class);
			intent.putExtra("live_course_id", 1000008);
			startActivity(intent);
			isRefresh = false;
	}

	/**
	 * Shape of the server replies: res is the result code read in case 7, rt holds the items, and
	 * totalCount drives paging. Gson fills the private field by reflection.
	 */
	private class Json{
		public int res;
		public ArrayList<LiveInfo> rt;
		private int totalCount;
	}

	private class VirtualJson{

	}

	/**
	 * Each pass sleeps 30 seconds, whether or not it reloaded. The loop skips a tick when the
	 * fragment is detached and getActivity returns null.
	 */
	private class RefreshThread implements Runnable {

		@Override
		public void run() {
			while (true && isRunning) {
				if(isRefresh && AbleApplication.netWorkFlag){
					Log.v("RecomFragment", "正在刷新直播列表");
					final Activity act = getActivity();
					if (act != null) {
						// The reset and reload are posted to the UI thread because page, list2 and
						// hashMap are also changed from handleMessage there.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								page = 0;
								getRecommendLive();
							}
						});
					}
          		}
          		try {
    				Thread.sleep(30000);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
			}
		}
	}

	@Override
	public boolean changeStateListener(boolean b) {
		if(b){
			isRefresh = true;
		}else {
			isRefresh = false;
		}
		return super.changeStateListener(b);
	}
}
