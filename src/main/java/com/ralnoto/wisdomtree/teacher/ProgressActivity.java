/*
 * Shows the learning-progress home for all classes as a standalone activity: a title bar, a pie
 * chart and four clickable panels. Every click lands in onClick. The four panels open the student
 * list with type 1 to 4, set_dc opens the supervise settings screen, and the title's center shows
 * a toast. StatService is told of each resume and pause.
 */
package com.ralnoto.wisdomtree.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.MyPie1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * @description
 *              TODO(学习进度首页-全部班级-学习状态列表)
 */
public class ProgressActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv1, tv2, tv3, tv4;
	private MyPie1 mp;

	/**
	 * This one Intent is shared by every launch from the screen. Extras set by goTo stay on it, so
	 * a later settings launch also carries the last type.
	 */
	private Intent intent;

	private PageTop pt;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_progress);
		intent = new Intent();

		pt = (PageTop) findViewById(R.id.title);
		pt.setRightBtn1(R.drawable.search_a, this);
		pt.setText("全部班级");
		pt.setOnCenterClickListener(this);
		findViewById(R.id.set_dc).setOnClickListener(this);

		findViewById(R.id.view1).setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tv1);
		findViewById(R.id.view2).setOnClickListener(this);
		tv2 = (TextView) findViewById(R.id.tv2);
		findViewById(R.id.view3).setOnClickListener(this);
		tv3 = (TextView) findViewById(R.id.tv3);
		findViewById(R.id.view4).setOnClickListener(this);
		tv4 = (TextView) findViewById(R.id.tv4);

		mp = (MyPie1) findViewById(R.id.mp);
		int[] colors = { getResources().getColor(R.color.course_text),
				getResources().getColor(R.color.yello) };
		// The two colors pair with the two fixed slice values set next.
		mp.setColors(colors);
		mp.setNumbers(new int[] { 5, 8 });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Kept paired with StatService.onPause so each visit to this screen is reported.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view1:
			goTo(1);
			break;
		case R.id.view2:
			goTo(2);
			break;
		case R.id.view3:
			goTo(3);
			break;
		case R.id.view4:
			goTo(4);
			break;
		case R.id.set_dc:
			intent.setClass(ProgressActivity.this, SuperviseSettingActivity.class);
			ProgressActivity.this.startActivity(intent);
			break;
		case R.id.center:
			selectClass();
			break;
		}
	}

	/**
	 * The type becomes the extra that ProgressStudentsListActivity reads to choose its title and
	 * buttons.
	 */
	public void goTo(int type) {
		intent.setClass(this, ProgressStudentsListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	public void selectClass() {
		ProgressActivity.this.showToast("press");
	}
}
