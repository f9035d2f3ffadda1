/*
 * Sign-up form for one recruitment batch, chosen by the intent's "index" extra from the passed
 * CourseInfo. Name and email are prefilled from stored user config and edited in text dialogs. Sex
 * is picked from a list dialog, which also sets the code sent to the server. The enroll button
 * checks for a non-blank name and a regex-valid email, then posts the form. On the what-0 reply, a
 * free batch finishes at once with result 1. A paid batch starts a CoursePayUtil payment, whose
 * paySuccess callback does the same.
 */
package com.ralnoto.wisdomtree.course.enroll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.alipay.CoursePayUtil;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课程详情-报名表
 * */
public class CourseDetailFormActivity extends BaseActivity implements View.OnClickListener, CoursePayUtil.PaySuccessListener {
	private PageTop title;
	private CourseInfo info;
	private CourseInfo.RecruitItem item;
	private int index;
	private String PER_URL = IP.ONLINE + "/CreateCourse/app/applyRecruitForSignUp";
	private Button enroll;
	private RelativeLayout layoutName, layoutSex, layoutEmail;
	private TextView name, sex, email;
	/**
	 * Defaults to "1" and is sent even if the sex dialog is never opened.
	 */
	private String sexType = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_form);
		init();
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
	
	private void init() {
		index = getIntent().getIntExtra("index", -1);
		info = (CourseInfo) getIntent().getSerializableExtra("info");
		// Expects the intent to carry a valid index into info.recruits.
		item = info.recruits.get(index); 	// 拿到选中的这个拓班
		title = (PageTop) findViewById(R.id.pt);
		layoutName = (RelativeLayout) findViewById(R.id.layoutName);
		layoutName.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		layoutSex = (RelativeLayout) findViewById(R.id.layoutSex);
		layoutSex.setOnClickListener(this);
		sex = (TextView) findViewById(R.id.sex);
		layoutEmail = (RelativeLayout) findViewById(R.id.layoutEmail);
		layoutEmail.setOnClickListener(this);
		email = (TextView) findViewById(R.id.email);
		enroll = (Button) findViewById(R.id.enroll);
		enroll.setOnClickListener(this);
		title.setText("报名表");
		title.setText2(info.courseName);
		// Prefills from stored user config; the user can still edit these before sending.
		name.setText(AbleApplication.config.getUser("realName"));
		email.setText(AbleApplication.config.getUser("email"));
	}
	
	// 弹出文本输入框
	public void dialogEditText(Context ctx, final TextView tx, String title) {
		final EditText editText = new EditText(ctx);
		editText.setText(tx.getText().toString());
		new AlertDialog.Builder(ctx).setTitle(title).setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tx.setText(editText.getText().toString());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	// 查看该拓班是否需要收费
	private CoursePayUtil cpu;
	/**
	 * Free when the charge is empty, "0", "0.0" or the free label.
	 */
	private boolean noPrice() {
		return TextUtils.isEmpty(item.courseCharge) || "0".equals(item.courseCharge) || 
				"免费".equals(item.courseCharge) || "0.0".equals(item.courseCharge);
	}
	
	// 报名
	private void makeEnroll() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", item.recruitId);
		// Values are read from the text views at send time, so the latest dialog edits are what
		// gets posted.
		hashMap.put("realName", name.getText().toString());
		hashMap.put("sex", sexType);
		hashMap.put("email", email.getText().toString());
		// The trailing 0 is the what code matched in handleMessage.
		ThreadPoolUtils.execute(handler, PER_URL, hashMap, 0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layoutName) {
			dialogEditText(this, name, "请输入真实姓名");
		} else if (v.getId() == R.id.layoutSex) {
			final String[] sexArray = getResources().getStringArray(R.array.sexArray);
			new AlertDialog.Builder(this).setTitle("请选性别")
				.setItems(sexArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The first array entry maps to "1" and any other to "0". The label shown
						// is the chosen array entry.
						if (which == 0)
							sexType = "1";
						else
							sexType = "0";
						sex.setText(sexArray[which]);
					}
				}).show();
		} else if (v.getId() == R.id.layoutEmail) {
			dialogEditText(this, email, "请输入Email地址");
		} else if (v.getId() == R.id.enroll) {
			// Spaces are stripped before the empty check, so a name of only spaces is rejected.
			// The checks run in order, and only the first failure shows a toast.
			if (TextUtils.isEmpty(name.getText().toString().replaceAll(" ", ""))) {
				showToast("请填写好姓名");
			} else if (!checkEmail(email.getText().toString())) {
				showToast("请填写好邮箱");
			} else {
				// Dismissed in handleMessage on the what-0 reply.
				pd.show();
				makeEnroll();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages go to cpu first. When it handles one, the method returns without reaching
		// super.
		if (cpu != null && cpu.handleMessage(msg))
			return false;
		else {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// Set before the free-or-paid check, so a paid batch is marked before payment
				// completes.
				AbleApplication.courseState = 2;	// 改课程状态为已报名/申请
				if (noPrice()) {
					showToast("申请成功");
					setResult(1);
					// Free batch: the screen closes right away with result 1.
					finish();
				} else {
					cpu = new CoursePayUtil(this, info);
					cpu.setListener(this);
					// Paid batch: the screen stays open until paySuccess finishes it.
					cpu.doCoursePay(null,index);
				}
				break;
			}
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public void paySuccess(CourseInfo.RecruitItem item) {
		showToast("申请成功");
		setResult(1);
		finish();
	}
	
	/**
	 * 验证Email
	 * @param email email地址，格式如：user@mail.example
	 * @return 验证成功返回true，验证失败返回false
	 */
	public boolean checkEmail(String email) {
		// The local part must start with a letter or digit, followed by at least one more letter
		// or digit, each optionally preceded by a single "-", "_", "|" or ".". So a one-character
		// local part, or two separators in a row, does not match. Domain labels are alphanumeric
		// with at most one hyphen group each, and the final label needs two or more letters.
		String regex = "^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern p = Pattern.compile(regex);
		// Surrounding whitespace is ignored for the check only.
		Matcher m = p.matcher(email.trim());
		return m.matches();
	}

}
