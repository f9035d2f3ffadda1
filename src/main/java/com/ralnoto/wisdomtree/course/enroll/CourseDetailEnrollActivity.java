/*
 * Last enrollment step for one recruitment batch, picked from the intent's CourseInfo by the
 * "index" extra. The "type" extra chooses the mode. With "0", the user types an auth code, which
 * is compared with the batch's code on the device and sent to the server only on a match. Any
 * other type shows the success views at once. On the server's what-0 reply, a free batch switches
 * straight to the success views. A paid batch starts a CoursePayUtil payment, whose paySuccess
 * callback makes the same switch. Both paths set result 1. From the success views, the study
 * button opens the course directory and closes this screen.
 */
package com.ralnoto.wisdomtree.course.enroll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.alipay.CoursePayUtil;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/** 
 * 课程详情-报名Activity
 * */
public class CourseDetailEnrollActivity extends BaseActivity implements View.OnClickListener, CoursePayUtil.PaySuccessListener {
	private CourseInfo info;
	private CourseInfo.RecruitItem item;
	/**
	 * Position of the chosen batch in info.recruits, or -1 when the intent carries none.
	 */
	private int index;
	/**
	 * Assigned in onClick just before getEnroll reads it.
	 */
	private String url;
	private String PER_URL = IP.ONLINE + "/CreateCourse/app/applyRecruitForAuthCode";
	private PageTop title;
	private Button startStudy;
	private EditText editText;
	private LinearLayout successLayout;
	private InputMethodManager imm;
	// 进入方式，"0"时需输入验证码报名，其他直接显示报名成功
	private String typeWay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_enroll);
		
		Intent intent = getIntent();
		typeWay = intent.getStringExtra("type");
		info = (CourseInfo) intent.getSerializableExtra("info");
		index = intent.getIntExtra("index", -1);
		if (index != -1)
			item = info.recruits.get(index); 	// 拿到选中的这个拓班
		// Kept so the soft keyboard can be hidden on success and in finish.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findComponent();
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

	private void findComponent() {
		title = (PageTop) findViewById(R.id.pt);
		editText = (EditText) findViewById(R.id.editText);
		successLayout = (LinearLayout) findViewById(R.id.successLayout);
		startStudy = (Button) findViewById(R.id.startStudy);
		startStudy.setOnClickListener(this);
		title.setText(info.courseName);
		
		// 去学习按钮："1"可点击，"2"需等待开课、不可点击
		if ("1".equals(item.teachingMethods)) {
			startStudy.setText("去学习");
			startStudy.setEnabled(true);
		} else if ("2".equals(item.teachingMethods)) {
			startStudy.setText("请等待开课");
			startStudy.setEnabled(false);
		}

		// 从哪儿来的
		if ("0".equals(typeWay)) {
			editText.setVisibility(View.VISIBLE);
			title.setRightBtn1(R.drawable.btn_sure, this);
		} else {
			successLayout.setVisibility(View.VISIBLE);
			startStudy.setVisibility(View.VISIBLE);
		}
	}
	
	// 查看该拓班是否需要收费
	private CoursePayUtil cpu;
	/**
	 * Free when the charge is empty, "0", "0.0" or the free label itself.
	 */
	private boolean noPrice() {
		return TextUtils.isEmpty(item.courseCharge) || "0".equals(item.courseCharge) || 
				"免费".equals(item.courseCharge) || "0.0".equals(item.courseCharge);
	}

	// 用验证码报名
	private void getEnroll(String auth) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", item.recruitId);
		hashMap.put("authCode", auth);
		// The trailing 0 is the what code that handleMessage treats as this request's reply.
		ThreadPoolUtils.execute(handler, url, hashMap, 0);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightBtn1) {
			url = PER_URL;
			String auth = editText.getText().toString();
			// A wrong code shows a toast without any network call. The server is asked only when
			// the code matches the one already in item.
			if (auth.equals(item.authCode)) {
				// The progress dialog is dismissed in handleMessage when the what-0 reply arrives.
				pd.show();
				getEnroll(auth);
			} else {
				showToast("请输入正确的验证码!");
			}
		} else if (v.getId() == R.id.startStudy) {
			Intent it = new Intent(this, CourseDirectoryActivity.class);
			it.putExtra("courseImg", info.courseImg);
			it.putExtra("courseId", "" + info.courseId);
			it.putExtra("courseName", info.courseName);
			it.putExtra("recruitType", item.teachingMethods);
			it.putExtra("recruitId", item.recruitId);
			startActivity(it);
			// Closing after the launch means back from the directory does not return here. finish
			// also hides the keyboard.
			finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Payment messages are consumed by cpu first. When it handles one, true is returned and
		// super is skipped.
		if (cpu != null && cpu.handleMessage(msg))
			return true;
		else if (msg.what == 0) {
			pd.dismiss();
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Set before the free-or-paid check, so a paid batch is marked even before payment
			// completes.
			AbleApplication.courseState = 2;	// 改课程状态为已报名(没有区分是否因免费还是进行了收费)
			if (noPrice()) {
				showToast("报名成功");
				setResult(1);
				editText.setVisibility(View.GONE);
				successLayout.setVisibility(View.VISIBLE);
				// The confirm button is hidden so the code cannot be sent again.
				title.findViewById(R.id.rightBtn1).setVisibility(View.GONE);
				startStudy.setVisibility(View.VISIBLE);
			} else {
				// Created afresh on each paid success reply. index tells it which batch to charge.
				cpu = new CoursePayUtil(this, info);
				cpu.setListener(this);
				cpu.doCoursePay(null,index);
			}
		}
		
		return super.handleMessage(msg);
	}
	
	@Override
	public void paySuccess(CourseInfo.RecruitItem item) {
		showToast("报名成功");
		this.setResult(1);
		editText.setVisibility(View.GONE);
		successLayout.setVisibility(View.VISIBLE);
		title.findViewById(R.id.rightBtn1).setVisibility(View.GONE);
		startStudy.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finish so the keyboard is hidden; the event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// The keyboard is hidden before the window goes away, while its token is still valid.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.finish();
	}
	
}
