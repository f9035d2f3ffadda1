/*
 * Confirming posts the user and recruit ids to the free enrolment endpoint through the thread
 * pool, and handleMessage finishes with result 99 once a message with what 0 arrives.
 */
package com.ralnoto.wisdomtree.pay.activity;

import android.os.Message;
import android.view.View;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

/**
 * 确认订单 (免费课程)
 * 免费课程没有支付：确认后以招生报名（申请即可加入）开通课程，返回 99。
 */
public class FreeChargeOrderActivity extends ConfirmOrderActivity {

	private String PER_URL = IP.ONLINE + "/CreateCourse/app/applyRecruitForNothing";

	@Override
	public void onClick(View v) {
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", recruitItem.recruitId);
		ThreadPoolUtils.execute(handler, PER_URL, hashMap, 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// 0 is the value passed as the last argument of execute in onClick; other messages get
		// only the parent's handling.
		if (msg.what == 0) {
			showToast("报名成功");
			Action.sendCourseAddSuccessBroadcast(this);
			setResult(99);
			finish();
		}
		return false;
	}
}
