/*
 * Screen with a titled header whose left back button closes it, and which reports resume and pause
 * to StatService. Nothing else is filled in.
 */
package com.ralnoto.wisdomtree.teacher;

import android.os.Bundle;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * @description
 *              TODO(学习进度-单个学生的学习进度)
 */
public class ProgressStudentActivity extends BaseActivity implements View.OnClickListener {

	private PageTop pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_student);
		pt = (PageTop) findViewById(R.id.title);
		pt.setLeftBtn(R.drawable.btn_back, this);
		pt.setText("学生学习进度");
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

	@Override
	public void onClick(View v) {
		// Only the header's left button is registered with this listener, through setLeftBtn.
		if (v.getId() == R.id.leftBtn) {
			finish();
		}
	}
}
