/*
 * Login screen in the new-student check-in flow, with the account prefilled from the "account"
 * extra and the message chosen by the "type" extra. A login reply (what 2) stores the user data
 * and credentials. After that, type 2 goes straight to the main screen with a course-added
 * broadcast, while other types fetch the unchecked recruit list (what 3) and hand it to
 * CourseListActivity. Back asks before leaving to the main screen. Each request clears and refills
 * the base class's shared hashMap.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.ForgetPwdActivity;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.Quit;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class EnterLoginActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TextView nameEt;
	private EditText pwdEt;
	private String userInfoUrl = IP.HXAPP + "/appstudent/appserver/base/loginApp";
	private final String cUrl = IP.MYUNI + "/json/appInterface_listNoneCheckRecruitInfo.action";

	private String userName = "";
	private String password = "";
	/**
	 * 1 and 2 change the info text; 2 also skips the course fetch after login.
	 */
	private int type;
	private TextView forgetPwd;
	private MyAlertDialog dialog;
	public static final String PREFERENCESNAME = "preference_courselist";
	public static final String cacheKey = "mycourselistcache";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_login);
		Intent it = getIntent();
		userName = it.getStringExtra("account");
		type = it.getIntExtra("type", 0);
		Quit q = (Quit) findViewById(R.id.top);
		q.getText2().setOnClickListener(this);
		TextView info = (TextView) findViewById(R.id.info);
		if (type == 1) {// 注册过
			info.setText("系统检测到你已有智慧树账号\n请直接登录完成课程报到!");
		} else if (type == 2) {// 已添加课程
			info.setText("系统检测到你已完成课程报到，\n请直接登录，开始学习!");
		}
		intent = new Intent();
		nameEt = (TextView) findViewById(R.id.l_userName);
		nameEt.setText(userName);
		pwdEt = (EditText) findViewById(R.id.l_password);
		findViewById(R.id.loginBtn).setOnClickListener(this);
		forgetPwd = (TextView)findViewById(R.id.forgetPwd);
		forgetPwd.setOnClickListener(this);
		forgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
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

	private void login() {
		// sureStringNotNull also stores the trimmed password in the password field, so it must run
		// before the map is filled.
		if (sureStringNotNull()) {
			pd.show();
			hashMap.clear();
			hashMap.put("account", userName);
			hashMap.put("password", password);
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("mobileType", "1");// 客户端类型
			hashMap.put("mobileVersion", AbleApplication.versionName);// 客户端版本号
			hashMap.put("appType", "1");// app类型
			// Answered as what 2.
			ThreadPoolUtils.execute(handler, userInfoUrl, hashMap, 2);
		}
	}

	/**
	 * 获取未签到列表
	 */
	private void getSignCourse() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// Answered as what 3.
		ThreadPoolUtils.execute(handler, cUrl, hashMap, 3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
			// Back is always consumed here and only opens the exit dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = new MyAlertDialog.Builder(this).setGravity(Gravity.CENTER).setMessage("是否确认要退出报到流程？")
					.setPositiveButton("取消", null).setNegativeButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent intent = new Intent(EnterLoginActivity.this, MainGroupActivity.class);
							startActivity(intent);
							
							finish();
						}
					}).create();
		}
		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 重新发送登录请求
			// Resends whatever hashMap now holds, which is the login parameters only if no other
			// request has refilled it since.
			ThreadPoolUtils.execute(handler, userInfoUrl, hashMap, 2);
			break;
		case 2:
			showToast("登录成功");
			AbleApplication.config.setUser((String) msg.obj);
			// The saved password is the field's raw text, while the request sent the trimmed
			// value.
			AbleApplication.config.setPassword("password", pwdEt.getText().toString());
			AbleApplication.config.setAccount(nameEt.getText().toString());
			// userId must be refreshed from the stored user before getSignCourse, which sends it.
			AbleApplication.userId = AbleApplication.config.getUser("id");
			AppSystem.loginSuccess(this, (String) msg.obj, userName, password);
			if (type == 2) {
				Action.sendCourseAddSuccessBroadcast(this);
				startActivity(new Intent(this, MainGroupActivity.class));
				finish();
			} else {
				getSignCourse();
			}
			break;
		case 3:
			Json json = gson.fromJson((String) msg.obj, new TypeToken<Json>() {
			}.getType());
			// A null or empty list keeps the user on this screen with a toast.
			if (json.recruitStudentList == null || json.recruitStudentList.size() == 0) {
				showToast("您的入学数据出现问题，请联系在线客服！");
			} else {
				Intent it = new Intent(EnterLoginActivity.this, CourseListActivity.class);
				// No "from" extra is added, so CourseListActivity treats this start as not coming
				// from the launch page.
				it.putExtra("list", json.recruitStudentList);
				startActivity(it);
				finish();
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	public boolean sureStringNotNull() {
		// Empty after trimming counts as missing, so a password of only spaces is rejected.
		if ("".equals(password = pwdEt.getText().toString().trim())) {
			showToast("密码不能空");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.loginBtn:
			login();
			break;
		case R.id.forgetPwd:
			intent.setClass(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.leftBtn_quit:
			showDialog();
		default:
			break;
		}
	}

	/**
	 * Gson target for the what 3 reply; Gson fills the private field by reflection.
	 */
	private class Json {
		private ArrayList<RecruitList> recruitStudentList;
	}
}
