/*
 * Lets the user switch sharing of a single note on or off and confirm the change with the header
 * button. Tapping the switch view only flips the local check field and its drawable. Confirming
 * sends a request through ThreadPoolUtils. The reply arrives in handleMessage as what 1, where
 * msg.arg1 is read as the flag now in effect; it updates isChecked, shows a toast and sets result
 * 1, which makes the calling rank list reload.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * 排行榜笔记设置分享
 * 
 *
 */
public class NoteShareSetListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Posted with noteId and shareFlag ("1" or "0").
	 */
	private String shareUrl = IP.ONLINE
			+ "/onlineSchool/app/noteApp/shareNote";
	private View Share;
	/**
	 * check is the state shown on the switch, and isChecked is the state last confirmed. Both start
	 * from the incoming flag.
	 */
	private boolean check = false;
	private String noteId;
	private int shareFlag;
	private boolean isChecked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_share_activity);
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText("设置笔记");
		pt.setRightBtn1(R.drawable.btn_sure, this);
		Share = findViewById(R.id.isShare);
		Share.setOnClickListener(this);

		noteId = getIntent().getStringExtra("noteId");
		// A missing extra defaults to 0, so the switch then starts closed.
		shareFlag = getIntent().getIntExtra("shareFlag", 0);
		if (shareFlag == 1) {
			Share.setBackgroundResource(R.drawable.switch_open);
			isChecked = true;
			check = true;
		} else {
			Share.setBackgroundResource(R.drawable.switch_close);
			isChecked = false;
			check = false;
		}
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
	 * 分享笔记
	 */
	private void shareNote(int type) {

		hashMap.clear();
		hashMap.put("noteId",noteId);
		hashMap.put("shareFlag","" + type);
		// The requested flag goes to execute as an extra argument; handleMessage reads the applied
		// flag back from msg.arg1.
		ThreadPoolUtils.execute(handler, shareUrl, hashMap, 1,type);
	}
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				isChecked = msg.arg1 == 1;
				 if (msg.arg1 == 1) {
					showToast("分享成功");
				} else if(msg.arg1 == 0){
					showToast("关闭分享");
				}
				// The screen stays open after a reply; result 1 only tells the caller to reload
				// when this screen is closed.
				setResult(1);
				break;

		}
		return super.handleMessage(msg);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.rightBtn1:
				// Confirm sends a request only when the switch differs from the last confirmed state.
				// isChecked is updated when the reply arrives.
				if(check != isChecked){
					if(check){
						shareNote(1);
					}else{
						shareNote(0);
					}
				}

				break;

			case R.id.isShare:
				if (check) {
					Share.setBackgroundResource(R.drawable.switch_close);
					check = false;
				} else {
					Share.setBackgroundResource(R.drawable.switch_open);
					check = true;
				}
				break;

			default:
				break;
		}
	}

}
