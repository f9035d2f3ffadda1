/*
 * Hosts two child activities as tabs in one screen: a month calendar and the course list.
 * onCheckedChange starts each child once through the LocalActivityManager, keeps its window view
 * in v2 or v3, and swaps that view into the container on each switch. It also sets the title and
 * the right-hand buttons for that tab. The add button opens CalendarNewActivity in "new" mode for
 * a result, and onActivityResult passes the result on to the month child when it has been started.
 */
package com.ralnoto.wisdomtree.calendar.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.BottomItem;
import com.ralnoto.wisdomtree.widget.PageBottom;
import com.ralnoto.wisdomtree.widget.PageTop;

import java.util.ArrayList;

public class CalenderGroupActivity extends ActivityGroup implements View.OnClickListener ,PageBottom.OnCheckedChangeListener{
	
	public PageTop pt;
	private PageBottom pb;
	private LinearLayout container;
	private View v1,v2,v3;
	private Intent intent;
	private LocalActivityManager manager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_group);
		
		intent = new Intent();
		manager = getLocalActivityManager();
		
		pt = (PageTop) findViewById(R.id.pt);
		pb = (PageBottom) findViewById(R.id.pb);
		container = (LinearLayout) findViewById(R.id.container);
		
		pt.setRightBtn1(R.drawable.btn_add_white, this);
		pt.setText("日期选择");
		
		//初始化tab栏
		ArrayList<BottomItem> res = new ArrayList<BottomItem>();
		res.add(new BottomItem(R.drawable.calendar_group_cal, R.drawable.calendar_group_cal_press, "日期选择"));
		res.add(new BottomItem(R.drawable.calendar_group_list, R.drawable.calendar_group_list_press, "课程表"));
		pb.init(res, this,-1,0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1://添加
			intent.setClass(this, CalendarNewActivity.class);
			intent.putExtra("from", "new");
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The id "CalenderMonthActivity" must match the one used in onCheckedChange. The lookup
		// gives null until the calendar tab has been opened once.
		CalenderMonthActivity activityMonth = (CalenderMonthActivity) manager.getActivity("CalenderMonthActivity");
		
		if(activityMonth != null){
			activityMonth.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//切换页面
	@Override
	public void onCheckedChange(int index) {
		// The container is cleared first, so only one child view is attached at a time.
		container.removeAllViews();
		switch (index) {
		case 0://日历
			// The view is cached, so each child is started only once and keeps its state across
			// tab switches.
			if(v2 == null){
				intent.setClass(this, CalenderMonthActivity.class);
				v2 = manager.startActivity("CalenderMonthActivity", intent).getDecorView();
			}
			pt.setText("");
			// The calendar tab shows both right-hand buttons. The course list hides them, so
			// adding an entry is only offered from the calendar.
			pt.getRightBtn1().setVisibility(View.VISIBLE);
			pt.getRightBtn2().setVisibility(View.VISIBLE);
			container.addView(v2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			break;
		case 1://课程表
			if(v3 == null){
				intent.setClass(this, CalendarCourseListActivity.class);
				v3 = manager.startActivity("CalendarCourseListActivity", intent).getDecorView();
			}
			pt.setText("课程表");
			pt.getRightBtn1().setVisibility(View.GONE);
			pt.getRightBtn2().setVisibility(View.GONE);
			container.addView(v3, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			break;
		}
	}
	
	public interface OnTodayBtnClick{
		void onClick(View v);
	}
	
	public OnTodayBtnClick clickToday;
	public OnTodayBtnClick clickMonth;
}
