/*
 * Shows the calendar entries of one course, from today to one year ahead, grouped under sorted day
 * keys. onCreate reads the course name, recruit id and role flag from the launching intent, builds
 * the start and end dates, and calls getJson. getJson fills the inherited request map and hands it
 * to the thread pool. handleMessage parses the reply and merges it into data, then rebuilds the
 * container with one block per non-empty key, each filled with rows by getView.
 */
package com.ralnoto.wisdomtree.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CalendarInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class CalendarCourseDetailActivity extends BaseActivity {
	private PageTop pt;
	private Intent intent;
	private LinearLayout container;
	private LayoutInflater inflater;
	
	private int roleFlag;
	private String recruitId;
	private String url = IP.ONLINE + "/onlineSchool/app/queryCalendar";
	/**
	 * Replies are merged in with putAll, so a key from an earlier reply stays unless a later reply
	 * replaces it.
	 */
	private HashMap<String, ArrayList<CalendarInfo>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_course_detail);
		
		intent = getIntent();
		data = new HashMap<String, ArrayList<CalendarInfo>>();
		inflater = LayoutInflater.from(this);
		
		pt = (PageTop) findViewById(R.id.pt);
		container = (LinearLayout) findViewById(R.id.container);
		
		String courseName = intent.getStringExtra("courseName");
		recruitId = intent.getStringExtra("recruitId");
		// The role defaults to -1 when the extra is absent, and getJson then sends no userType.
		roleFlag = intent.getIntExtra("roleFlag", -1);
		
		pt.setText(courseName);
		
		Calendar inDate = Calendar.getInstance();
		String startTime = DateFormat.format("yyyy-MM-dd", inDate).toString();
		
		// The start string is already formatted before the same Calendar is moved forward, so it
		// is unaffected and the end date is one year past it.
		inDate.add(Calendar.YEAR, 1);
		String endTime = DateFormat.format("yyyy-MM-dd", inDate).toString();
		
		getJson(startTime, endTime);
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
	
	private void getJson(String startTime, String endTime){
		pd.show();
		// hashMap is shared request state, so it is cleared before each request and old parameters
		// do not leak in.
		hashMap.clear();
		hashMap.put("usersId", AbleApplication.userId);
		// Role 1 sends userType "1" and role 2 sends "0". Any other role leaves userType out.
		if(roleFlag == 1){//学员
			hashMap.put("userType", "1");
		}else if(roleFlag == 2){//教员
			hashMap.put("userType", "0");
		}
		hashMap.put("recruitId", recruitId);
		hashMap.put("startTime", startTime);
		hashMap.put("endTime", endTime);
		// The 1 passed here is the code that case 1 of handleMessage matches.
		ThreadPoolUtils.execute(handler, url, hashMap, 1);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			// type is the TypeToken for Json, so Gson reads the reply's rt field as a map from day
			// key to entry list.
			Json json = gson.fromJson((String)msg.obj, type);
			data.putAll(json.rt);
			container.removeAllViews();
			
			//添加布局
			Set<String> keySet = data.keySet();
			ArrayList<String> keys = new ArrayList<String>();
			for (String key : keySet) {
				keys.add(key);
			}
			// The keys are sorted as strings, which matches chronological order for zero-padded
			// keys such as yyyy-MM-dd.
			Collections.sort(keys);
			for (String key : keys) {
				ArrayList<CalendarInfo> list = data.get(key);
				// Null or empty lists are skipped, so a day header never appears without rows.
				if(list != null && list.size() != 0){
					container.addView(getView(key, list));
				}
			}
			break;
		}
		return super.handleMessage(msg);
	}
	
	private View getView(String time, ArrayList<CalendarInfo> list){
		LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.calendar_course_detail_item, null);
		
		TextView timeTv = (TextView) parent.findViewById(R.id.date_week);
		timeTv.setText(time);
		
		LinearLayout itemCon = (LinearLayout) parent.findViewById(R.id.item_con);
		
		for (CalendarInfo info : list) {
			LinearLayout parentItem = (LinearLayout) inflater.inflate(R.layout.calendar_course_detail_item_item, null);
			TextView timeTv2 = (TextView) parentItem.findViewById(R.id.item_time);
			// Characters 11 to 16 hold HH:mm in a value shaped like yyyy-MM-ddTHH:mm. A shorter
			// string makes substring throw.
			String time2 = info.calendarDate.substring(11, 16);
			// "00:00" is what an untimed entry is saved with, so the time label is hidden for it.
			// Otherwise the time is shown, in red when isImportant is 1.
			if("00:00".equals(time2)){
				timeTv2.setVisibility(View.GONE);
			}else{
				timeTv2.setText(time2);
				if(info.isImportant == 1){
					timeTv2.setTextColor(0xffdf5d5d);
				}
			}
			
			TextView content = (TextView) parentItem.findViewById(R.id.content);
			content.setText(info.content);
			
			itemCon.addView(parentItem);
		}
		return parent;
	}
	
	/**
	 * Gson target for the reply, whose rt maps each day key to that day's entries.
	 */
	public class Json{
		public HashMap<String, ArrayList<CalendarInfo>> rt;
	}

	private Type type = new TypeToken<Json>(){}.getType();
}
