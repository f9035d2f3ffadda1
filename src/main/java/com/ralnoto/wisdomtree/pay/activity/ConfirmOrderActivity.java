/*
 * Shows the price from the recruit item passed in the intent and a confirm button whose click only
 * shows a toast; subclasses override onClick and reuse the layout and recruitItem.
 */
package com.ralnoto.wisdomtree.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CourseInfo;

/**
 * 确认订单 (收费课程)
 * 没有接入支付渠道：确认后订单停在未支付，不返回 99，课程不开通。
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null when the intent carries no "RecruitItem" extra; the price then shows empty.
	 */
	protected CourseInfo.RecruitItem recruitItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recruitItem = (CourseInfo.RecruitItem) getIntent().getSerializableExtra("RecruitItem");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView priceView = new TextView(this);
		priceView.setText("课程价格：" + (recruitItem == null || recruitItem.courseCharge == null ? "" : recruitItem.courseCharge));
		layout.addView(priceView);
		Button confirm = new Button(this);
		confirm.setText("确认订单");
		confirm.setOnClickListener(this);
		layout.addView(confirm);
		setContentView(layout);
		// Set first so that leaving without a later setResult reports a cancel.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		showToast("支付未完成，课程未开通");
	}
}
