/*
 * Shows a carousel of recommended videos above a paged list of live sessions, and sends taps
 * either to a live player or to a toast. onCreate sends the carousel request with message code 1.
 * handleMessage then builds the pager views, attaches the adapter and requests the first list page
 * with code 2, and the list footer requests each later page. The shared hashMap is cleared before
 * each request's parameters are set, and the one intent field is reused for every launch. Both
 * click paths end in onItemClick(View), which reads the LiveInfo from the view's tag.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.VideoPlayerActivity;
import com.ralnoto.wisdomtree.base.VideoPlayerNewActivity;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.livecourse.adapter.LiveCourseAdapter;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.setting.VideoCacheResult;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PointViewPager;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class RecomActivity extends BaseActivity implements PointViewPager.OnVPItemClickListener,AdapterView.OnItemClickListener {
	private String recomUrl=IP.ADMIN+"/zhsmanage/json/vedioApp_listRecommendVedio.action";//首页推荐视频接口
	private PointViewPager pvp;
	private MyListView mlv;
	private LiveCourseAdapter adapter;
	/**
	 * pageNum counts pages already received; the request sends pageNum + 1 as curPage, so the
	 * first list request asks for page 1.
	 */
	private int pageNum=0,pageSize=20;
	private ArrayList<LiveInfo> rt;
	private String urlRecommenLive=IP.ADMIN+"/zhsmanage/json/vedioApp_listLiveVedio.action";
	private Intent intent;
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recom);
		intent=new Intent();
		this.mlv=(MyListView) findViewById(R.id.mlv);
		pvp=(PointViewPager) findViewById(R.id.pvp);
		emptyView=findViewById(R.id.empty);
		mlv.setFootBackground(Color.rgb(0x3e, 0x46, 0x51));
		mlv.setFootTextColor(Color.rgb(0x82, 0x8f, 0x9f));
		rt=new ArrayList<LiveInfo>();
		adapter=new LiveCourseAdapter(this, rt);
	    mlv.setOnItemClickListener(this);
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getRecommendLive();
			}
		});
		// The dialog is dismissed in handleMessage when the carousel response with code 1 arrives.
		pd.show();
		hashMap.clear();
		ThreadPoolUtils.execute(handler,recomUrl, hashMap, 1);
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

	private void getRecommendLive(){
		hashMap.clear();
		// liveTime is today's date from the device clock in yyyy-MM-dd form.
		String time=DateFormat.format("yyyy-MM-dd", new Date()).toString();
		hashMap.put("liveTime", time);
		hashMap.put("curPage", (pageNum+1)+"");
		hashMap.put("pageSize",pageSize+"");
        ThreadPoolUtils.execute(handler,urlRecommenLive, hashMap, 2);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Json info;
		switch (msg.what) {
		case 1: 
			pd.dismiss();
			info=gson.fromJson((String)msg.obj, new TypeToken<Json>(){}.getType());
			ArrayList<View> vs=new ArrayList<View>();
			
			if (info.rt!=null) for (LiveInfo rli: info.rt){
				LinearLayout ll=new LinearLayout(this);
				ImageView iv=new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				AbleApplication.iLoader.displayImage(rli.img.trim(), iv);
				ll.addView(iv);
				String liveName = null;
				// Names longer than 10 characters are cut to their first 10, then a tab and
				// characters 5 to 9 of liveTime are appended; a liveTime shorter than 10
				// characters throws here.
				if(rli.liveName.length()>10){
					liveName = rli.liveName.substring(0,10)+"\t"+rli.liveTime.substring(5,10);
				}else{
					liveName = rli.liveName+"\t"+rli.liveTime.substring(5,10);
				}
				ll.setContentDescription(liveName);
				// The tag carries the LiveInfo that onItemClick(View) reads when a pager item is
				// clicked.
				ll.setTag(rli);
				vs.add(ll);
			}
			pvp.setViews(vs, this);
			mlv.setAdapter(adapter);
			// The first list page is requested only after the carousel response, so the two
			// requests never run at the same time.
			getRecommendLive();
			break;
		case 2:
			// pageNum advances before parsing, so it also advances when a page comes back empty.
			pageNum++;
			Json rj=gson.fromJson((String)msg.obj, new TypeToken<Json>(){}.getType());
			String sDate = this.rt.isEmpty() ? "" : this.rt.get(this.rt.size()-1).showDate;
			if(rj.rt!=null && rj.rt.size()!=0){
				emptyView.setVisibility(View.GONE);
				for(int i = 0;i<rj.rt.size();i++){
					try{
					  // liveTime is split at its space: showTime takes the first five characters
					  // of the time part, showDate the date part from its sixth character on. An
					  // item that throws here is skipped and not added.
					  rj.rt.get(i).showTime = rj.rt.get(i).liveTime.split(" ")[1].substring(0, 5);
					  rj.rt.get(i).showDate = rj.rt.get(i).liveTime.split(" ")[0].substring(5);
					  // sDate starts from the date of the last item already loaded, so only the
					  // first item of each date gets the date header, across pages as well.
					  if(!sDate.equals(rj.rt.get(i).showDate)){
						sDate = rj.rt.get(i).showDate;
						rj.rt.get(i).isShowDate =true;
					  };
					  this.rt.add(rj.rt.get(i));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			}
			// With pageSize 20 and totalCount 45, page 2 gives 40 < 45, so the footer can still
			// load more; page 3 gives 60 >= 45, so loading ends.
			if(pageNum*pageSize>=rj.totalCount){
				mlv.onLoadFinal();
			}else{
				mlv.onLoadComplete();
			}
			break;
		case 3:
			try {
				JSONObject rt=new JSONObject(msg.obj.toString()).getJSONObject("rt");
				// The player class depends on FileUtil.versionCode(); the extras carry an empty
				// VideoCacheResult, type "2", zero history progress, and the address and name from
				// the rt object.
				if(FileUtil.versionCode()){
					intent.setClass(this,VideoPlayerActivity.class);
				}else{
					intent.setClass(this,VideoPlayerNewActivity.class);
				}
				VideoCacheResult vcr = new VideoCacheResult();
				intent.putExtra("data", vcr);
				intent.putExtra("type", "2");
				intent.putExtra("hisProgress", 0);
				intent.putExtra("videoPath", rt.getString("vedioAddress"));
				// 视频名称
				intent.putExtra("videoName", rt.getString("vedioName"));
				startActivityForResult(intent, 0);
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
			}
		default:
			break;
		}
		// Code 1 dismisses the dialog inside its case, code 3 in both of its branches, and code 2
		// only here.
		if (msg.what==2) {
			pd.dismiss();
		}
		return super.handleMessage(msg);
	}
	@Override
	public void onItemClick(View view) {
		LiveInfo rli = (LiveInfo) view.getTag();
 		 // Only status "1" opens VideoActivity with the LiveInfo; "0", "-1" and any other value
 		 // show a toast instead.
 		 if("0".equals(rli.status)){
	          //未开始
	    	 showToast("直播还未开始");
	     }else if("1".equals(rli.status)){
	    	 //进行中
	    	 intent.setClass(this, VideoActivity.class);
	    	 intent.putExtra("liveInfo", rli);
			 startActivity(intent);
	     }else if("-1".equals(rli.status)){
	    	 //已结束
	    	 showToast("直播已结束");
	     }else{
	    	 //error
	    	 showToast("视频播放失败");
	     }
	}
	@Override
	protected void onDestroy() {
		if (pvp!=null) {
			// The pager's thread is stopped before the activity is torn down.
			pvp.stopThread();
		}
		super.onDestroy();
	}
	/**
	 * Gson target for both responses: rt holds the items, and totalCount is the server total that
	 * decides when paging stops.
	 */
	private class Json{
		public ArrayList<LiveInfo> rt;
		private int totalCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// rt is indexed with position - 1, so list position 1 maps to the first loaded item; the
		// item goes on the tag so the shared onItemClick(View) path can read it.
		LiveInfo rli = rt.get(position-1);
		view.setTag(rli);
		onItemClick(view);
	}
}
