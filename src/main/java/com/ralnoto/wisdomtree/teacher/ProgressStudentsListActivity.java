/*
 * Lists students in one progress category chosen by the type extra: 1 all, 2 not studied, 3 behind
 * schedule, 4 ahead of schedule. The type sets the title and buttons and is passed, with
 * recruitId, to the adapter's load. For types 1 to 3 the first right button opens a reminder panel
 * with a prefilled message and a drop-down of four thresholds. The chosen threshold lives as a tag
 * on child_menu_tv, and done only logs it.
 */
package com.ralnoto.wisdomtree.teacher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * @description
 *              TODO(学习进度首页-全部班级-学习状态列表)
 */
public class ProgressStudentsListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ProgressStudentsAdapter adapter;
	private MyListView mlv;
	private PageTop pt;

	private Intent intent;

	private int type;
	private EditText input;

	private View childMenu;

	private TextView child_menu_tv;

	private View menu;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_student_list);
		intent = new Intent();
		// The type defaults to 0 when the extra is missing. No case matches 0, so str stays null
		// and no right button is added.
		type = getIntent().getIntExtra("type", 0);

		pt = (PageTop) findViewById(R.id.title);
		String str = null;
		switch (type) {
		case 1:
			str = "所有学生";
			addBut();
			break;
		case 2:
			str = "未学习";
			addBut();
			break;
		case 3:
			str = "落后进度";
			addBut();
			break;
		case 4:
			str = "高于进度";
			// Type 4 gets only a search button, in the first slot, so onClick guards rightBtn1 to
			// keep the panel closed for this type.
			pt.setRightBtn1(R.drawable.search_a, this);
			break;
		}
		pt.setText(str);

		mlv = (MyListView) findViewById(R.id.mlv);
		mlv.setOnItemClickListener(this);
		adapter = new ProgressStudentsAdapter(this);
		mlv.setAdapter(adapter);
		mlv.onLoadFinal();
		adapter.load(getIntent().getStringExtra("recruitId"), type);
		
		input = (EditText)findViewById(R.id.input);
		input.setText("你报名学习的课程《电路和电子学》已经落后于计划进度，请加紧学习，如果你的进度并未延后，请忽略该提醒！");
		
		childMenu = findViewById(R.id.child_menu);
		menu = findViewById(R.id.menu);
		
		findViewById(R.id.child_menu_btn).setOnClickListener(this);
		findViewById(R.id.child_menu_tv1).setOnClickListener(this);
		findViewById(R.id.child_menu_tv2).setOnClickListener(this);
		findViewById(R.id.child_menu_tv3).setOnClickListener(this);
		findViewById(R.id.child_menu_tv4).setOnClickListener(this);
		
		child_menu_tv = (TextView)findViewById(R.id.child_menu_tv);
		// -1 means no threshold chosen; the four child items set 0 to 3 in order.
		child_menu_tv.setTag(-1);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		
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

	private void addBut() {
		pt.setRightBtn1(R.drawable.py_press, this);
		pt.setRightBtn2(R.drawable.search_a, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			// The two ifs nest without braces. The panel opens only for types 1 to 3 and only
			// while it is hidden, and each opening resets the label and tag to the no-threshold
			// state.
			if(type != 4)
			if(menu.getVisibility() == View.GONE){
				menu.setVisibility(View.VISIBLE);
				child_menu_tv.setText("进度低于计划进度");
				child_menu_tv.setTag(-1);
			}
			break;
		case R.id.cancle:
			menu.setVisibility(View.GONE);
			childMenu.setVisibility(View.GONE);
			break;
		case R.id.done:
			menu.setVisibility(View.GONE);
			childMenu.setVisibility(View.GONE);
			// The tag is the only output of done, logged as text: -1 or 0 to 3.
			Log.v("DONE_PRESS", child_menu_tv.getTag()+"");
			break;
		case R.id.child_menu_btn:
			// Toggles the threshold drop-down without touching the outer panel.
			if(childMenu.getVisibility() == View.GONE)
				childMenu.setVisibility(View.VISIBLE);
			else
				childMenu.setVisibility(View.GONE);
			break;
		case R.id.child_menu_tv1:
			child_menu_tv.setText("进度低于计划进度20%");
			child_menu_tv.setTag(0);
			childMenu.setVisibility(View.GONE);
			break;
		case R.id.child_menu_tv2:
			child_menu_tv.setText("进度低于计划进度40%");
			child_menu_tv.setTag(1);
			childMenu.setVisibility(View.GONE);
			break;
		case R.id.child_menu_tv3:
			child_menu_tv.setText("进度低于计划进度60%");
			child_menu_tv.setTag(2);
			childMenu.setVisibility(View.GONE);
			break;
		case R.id.child_menu_tv4:
			child_menu_tv.setText("进度低于计划进度80%");
			child_menu_tv.setTag(3);
			childMenu.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(menu.getVisibility() == View.VISIBLE){
				menu.setVisibility(View.GONE);
				childMenu.setVisibility(View.GONE);
				// super is not called here, so this back press only hides both panels and the
				// activity stays open.
				handled = false;
				break;
			}
			// menu not shown: handle back as usual
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// No extras are ever put on this activity's intent, so every row starts
		// ProgressStudentActivity the same way.
		intent.setClass(this, ProgressStudentActivity.class);
		startActivity(intent);
	}
}
