/*
 * Compound view that switches between account login and student-number login through a radio
 * group, and sends the login request for either mode. onCheckedChanged sets isCodeLogin and swaps
 * which form, underline and button text are shown. The check methods read and trim the edit texts
 * into the string fields, and the request methods build their parameters from those fields.
 * loginAction therefore needs checkContentIsOk to have run first, while codeLoginAction runs its
 * own check. Replies go to the Handler the caller passes in.
 */
package com.ralnoto.wisdomtree.study;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

public class NewLoginView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup selectLoginType;
	private LinearLayout codeLogin, accountLogin;
	private Button register, login;
	private TextView forgetPassword;

	private EditText accountET, accountPwdET;
	private EditText intputCode;// 输入学号
	private EditText codePassPwdET;

	private View accountLine;

	private View codeLine;

	private Context context;

	/**
	 * true 代表学号登录
	 */
	private boolean isCodeLogin;

	/**
	 * Trimmed inputs cached by the check methods; they stay null until one of those methods has
	 * run.
	 */
	private String inputAccount, accountPwd, inputCode, codePwd;

	private String urlLogin = IP.HXAPP + "/app-web-service/appserver/base/loginApp";
	private final String codeLoginUrl = IP.HXAPP + "/app-web-service/appserver/studentRegister/loginByStudentCode";
	private final String courseCountUrl = IP.HXAPP + "/app-web-service/appserver/studentRegister/findCourseCount";

	public interface LoginListener {
		public void codeLoginSuccess();

		public void codeLoginError();
	}

	public NewLoginView(Context context) {
		super(context);
		// In edit mode nothing is inflated, so every child view field stays null.
		if (!isInEditMode()) {
			View.inflate(getContext(), R.layout.view_new_login, this);
			initView();
		}
	}

	public NewLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context=context;
			View.inflate(getContext(), R.layout.view_new_login, this);
			initView();
		}
	}

	private void initView() {
		codeLogin = (LinearLayout) findViewById(R.id.codeLogin);
		accountLogin = (LinearLayout) findViewById(R.id.accountLogin);

		selectLoginType = (RadioGroup) findViewById(R.id.selectLoginType);
		selectLoginType.setOnCheckedChangeListener(this);

		register = (Button) findViewById(R.id.register);
		login = (Button) findViewById(R.id.login);

		accountLine = findViewById(R.id.accountLine);
		codeLine = findViewById(R.id.codeLine);
		// Starts hidden to match the account form shown by default; onCheckedChanged later swaps
		// it with accountLine.
		codeLine.setVisibility(INVISIBLE);

		accountET = (EditText) findViewById(R.id.account);
		accountPwdET = (EditText) findViewById(R.id.inputPassword);
		intputCode = (EditText) findViewById(R.id.intputCode);
		codePassPwdET = (EditText) findViewById(R.id.codePassword);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);

		autoWriteAccount();
	}

	public void autoWriteAccount() {
		// A saved non-empty account is filled in with the cursor at its end; otherwise the field
		// is emptied.
		String account = AbleApplication.config.getAccount();
		if (!TextUtils.isEmpty(account)) {
			accountET.setText(account);
			accountET.setSelection(account.length());
		} else {
			accountET.setText("");
			accountET.setText("");
		}
	}

	/**
	 * 得到当前登录方式  true 学号方式   false  普通方式
	 * @return
	 */
	public boolean getLoginType(){
		return isCodeLogin;
	}

	/**
	 * 获取普通账号登录密码
	 * @return
	 */
	public String getAccountPwd(){
		return accountPwd;
	}

	/**
	 * 获取普通账号登录账号
	 * @return
	 */
	public String getAccount(){
		return inputAccount;
	}

	/**
	 * One listener serves register, login and forget-password, so it has to tell them apart by the
	 * clicked view.
	 */
	public void setClickListener(OnClickListener clickListener) {
		register.setOnClickListener(clickListener);
		login.setOnClickListener(clickListener);
		forgetPassword.setOnClickListener(clickListener);
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Any id other than left or right leaves the mode and views as they are.
		switch (checkedId) {
			case R.id.left:// 账号登录
				isCodeLogin = false;
				accountLogin.setVisibility(View.VISIBLE);
				codeLogin.setVisibility(View.GONE);
				register.setVisibility(View.VISIBLE);
				login.setText("立即登录");
				accountLine.setVisibility(View.VISIBLE);
				codeLine.setVisibility(INVISIBLE);
				break;
			case R.id.right:// 学号登录
				isCodeLogin = true;
				accountLogin.setVisibility(View.GONE);
				codeLogin.setVisibility(View.VISIBLE);
				register.setVisibility(View.GONE);
				login.setText("下一步");

				codeLine.setVisibility(View.VISIBLE);
				accountLine.setVisibility(INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the first error text, or "" when both trimmed fields are filled, e.g. an account of
	 * " abc " with an empty password stores "abc" and returns the password message.
	 */
	public String checkContentIsOk() {
		inputAccount = accountET.getText().toString().trim();
		accountPwd = accountPwdET.getText().toString().trim();
		if (TextUtils.isEmpty(inputAccount)) {
			return "用户名不能空";
		} else if (TextUtils.isEmpty(accountPwd)) {
			return "密码不能空";
		}
		return "";
	}

	/**
	 * Same rule as checkContentIsOk, applied to the student-number fields, with inputCode checked
	 * before codePwd.
	 */
	public String codeCheckContentIsOk() {
		inputCode = intputCode.getText().toString().trim();
		codePwd = codePassPwdET.getText().toString().trim();
		if (TextUtils.isEmpty(inputCode)) {
			return "学号不能空";
		} else if (TextUtils.isEmpty(codePwd)) {
			return "密码不能空";
		}
		return "";
	}
	/**
	 * Refreshes codePwd and returns an error text unless it equals a fixed value; "" means it
	 * matched.
	 */
	public String passwordContentIsOk(){
		codePwd = codePassPwdET.getText().toString().trim();
		if (!codePwd.equals("123456")) {
			return "密码输入错误";
		}
		return "";
	}



	/**
	 * 学号登录方式
	 */
	public void codeLoginAction(String schoolId,Handler handler,int code) {
		// The return value is ignored; the call only reloads inputCode and codePwd, so the request
		// carries the current text even when a field is empty.
		codeCheckContentIsOk();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("schoolId", schoolId);
		hashMap.put("password", codePwd);
		hashMap.put("studentCode", inputCode);
		ThreadPoolUtils.execute(handler, codeLoginUrl, hashMap, code,code);
	}

	public void loginAction(Handler handler, int code,String account,int loginOrOther) {
		HashMap<String, String> hashMap = new HashMap<>();
		// 1 sends the account typed in and cached by checkContentIsOk, 2 sends the account
		// argument, and any other value sends no account key; the password always comes from the
		// cached accountPwd.
		if(loginOrOther == 1){
			hashMap.put("account", inputAccount);
		}else if(loginOrOther == 2){
			hashMap.put("account", account);
		}
		hashMap.put("password", accountPwd);
		hashMap.put("mobileType", "1");
		hashMap.put("mobileVersion", AbleApplication.versionName);
		hashMap.put("appType", "1");
		ThreadPoolUtils.execute(handler, urlLogin, hashMap, code,code);
	}
}
