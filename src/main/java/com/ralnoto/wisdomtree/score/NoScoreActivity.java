/*
 * Shows a placeholder page titled with the course name from the intent extra "courseName". It sets
 * result code 1 on every resume, so the caller receives that code when this activity finishes. A
 * back-key press finishes the activity directly and consumes the event.
 */
package com.ralnoto.wisdomtree.score;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;

/**
 * 成绩页面
 * 
 * 
 */
public class NoScoreActivity extends BaseActivity {

	private String course;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_noscore);
		init();
	}

	private void init() {
		course = getIntent().getStringExtra("courseName");
		PageTop title = (PageTop) findViewById(R.id.pt);
		title.setText(course);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setResult(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
