/*
 * Shows a short countdown after a course confirmation, then leaves. It opens MainGroupActivity
 * when the "doclass" extra is 0 or missing, and otherwise finishes with result 403. The pool
 * thread drives the countdown by posting what 1 each second. handleMessage updates the label and
 * leaves when time drops below zero. A back press takes the same exit at once.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

public class CoursConfirmCompletedActivity extends BaseActivity{
	private TextView countdown;
	private int doclass;
	private int time=4;
	/**
	 * Cleared in onDestroy so the countdown loop stops posting once the activity is gone.
	 */
	private boolean loginSuccess=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_confirm_completed);
		doclass = getIntent().getIntExtra("doclass", 0);
		initView();
		startTimeDown();
	}
	
	private void initView(){
		countdown=(TextView) findViewById(R.id.countDown);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginSuccess = false;
	}

	private void startTimeDown() {
		time = 4;
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Starting from 4, the loop posts after time becomes 3, 2, 1, 0 and -1, so the
					// label shows 3 to 0 and the fifth tick navigates.
					while (loginSuccess && time >= 0) {
						time--;
						handler.sendEmptyMessage(1);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {

		if(msg.what==1){
			// The label shows the shared value as read when the message is handled.
			if(time>=0){
				countdown.setText(""+time);
			}else{
				if (doclass == 0) {
					Intent intent = new Intent(CoursConfirmCompletedActivity.this, MainGroupActivity.class);
					startActivity(intent);
				} else {
					setResult(403);
				}

				finish();
			}

		}

		return super.handleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys and held-down repeats of back go to the default handling; only the first back
		// press navigates.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() > 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (doclass == 0) {
			Intent intent = new Intent(CoursConfirmCompletedActivity.this, MainGroupActivity.class);
			startActivity(intent);
		} else {
			setResult(403);
		}

		finish();
		return super.onKeyDown(keyCode, event);
	}
}
