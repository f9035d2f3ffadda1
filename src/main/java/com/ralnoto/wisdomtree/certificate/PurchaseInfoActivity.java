/*
 * Shows the certificate image from the certifyUrl extra, uses the course name as the title, and
 * prefills the name, phone and address from the stuName, stuPhone and stuAddress extras. The buy
 * button checks all three fields and then ends the screen with the unpaid result.
 */
package com.ralnoto.wisdomtree.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;

/**
 * 购买证书：填写收件人姓名、电话、地址后支付。
 * No payment service is available to this build, so a purchase never completes: the screen
 * answers unpaid with result 300 and hands back the contact details (address, name, phoneNumber)
 * for the next attempt. It never returns 100 or 200, which would mean a paid order.
 */
public class PurchaseInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEt, phoneEt, addressEt;
	private String certifyUrl, courseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_info);
		Intent intent = getIntent();
		certifyUrl = intent.getStringExtra("certifyUrl");
		courseName = intent.getStringExtra("courseName");

		PageTop pt = (PageTop) findViewById(R.id.title);
		pt.setLeftBtn(R.drawable.btn_back, this);
		pt.setText(courseName);
		nameEt = (EditText) findViewById(R.id.stuName);
		phoneEt = (EditText) findViewById(R.id.stuPhone);
		addressEt = (EditText) findViewById(R.id.stuAddress);
		nameEt.setText(intent.getStringExtra("stuName"));
		phoneEt.setText(intent.getStringExtra("stuPhone"));
		addressEt.setText(intent.getStringExtra("stuAddress"));
		findViewById(R.id.buy_btn).setOnClickListener(this);
		// Glide loads the image asynchronously and ties the request to this activity's lifecycle.
		Glide.with(this).load(certifyUrl).into((ImageView) findViewById(R.id.showCertificatePic));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService page tracking needs onResume and onPause to be called in pairs.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			// The back arrow ends without setting a result, so the caller receives
			// RESULT_CANCELED.
			finish();
		} else if (v.getId() == R.id.buy_btn) {
			String name = nameEt.getText().toString().trim();
			String phone = phoneEt.getText().toString().trim();
			String address = addressEt.getText().toString().trim();
			// Fields are trimmed first, so a field of only spaces counts as empty and nothing is
			// returned.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
				showToast("请填写完整的收件信息");
				return;
			}
			// 支付未完成：只带回收件信息，不生成订单
			showToast("支付未完成");
			Intent data = new Intent();
			data.putExtra("address", address);
			data.putExtra("name", name);
			data.putExtra("phoneNumber", phone);
			// setResult must come before finish for the caller to receive these extras.
			setResult(300, data);
			finish();
		}
	}
}
