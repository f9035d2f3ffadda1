/*
 * Sets up a login panel inside a view supplied by the caller: the login and register buttons
 * forward taps to the caller's listener, and getLoginView returns the panel itself. The progress
 * dialog, handler and Gson passed in are only kept as fields.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.Gson;

public class LoginUtil {
	private LinearLayout courseLogin;

	public MyProgressDialog pd;
	public Handler handler;
	protected Gson gson;

	private Context ctx;
	
	private TextView login;
	private TextView register;

	/**
	 * myView must contain courseLogin, login and register, because initView looks each of them up
	 * and calls methods on them immediately.
	 */
	public LoginUtil(Context ctx, View.OnClickListener onClickListener, View myView, MyProgressDialog pd, Handler handler, Gson gson) {
		this.pd = pd;
		this.handler = handler;
		this.gson = gson;
		this.ctx = ctx;
		initView(onClickListener, myView);
	}

	private void initView(View.OnClickListener onClickListener, View myView) {
		courseLogin = (LinearLayout) myView.findViewById(R.id.courseLogin);
		courseLogin.setOnClickListener(null);
		
		login = (TextView) myView.findViewById(R.id.login);
		login.setOnClickListener(onClickListener);
		
		register = (TextView) myView.findViewById(R.id.register);
		register.setOnClickListener(onClickListener);
	}

	public LinearLayout getLoginView(){
	    return courseLogin;
    }
	
}
