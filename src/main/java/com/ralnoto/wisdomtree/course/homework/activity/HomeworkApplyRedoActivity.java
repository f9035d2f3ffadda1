/*
 * Shows a form where the user writes a reason and submits a redo, make-up or late-submission
 * request for the exam passed in the "data" extra. `onClick` checks that the reason is not empty
 * and opens a confirm dialog. Its positive button drops this listener from the right button and
 * shows `pd`, then `applyRedo` sends the request map through `ThreadPoolUtils`. `handleMessage`
 * registers the button again, parses a `RedoResponse`, shows a toast, may set result code 100, and
 * finishes the screen.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HomeworkApplyRedoActivity extends BaseActivity implements
		View.OnClickListener {
	private HomeworkResult.ExamInfo ei = null;
	private String description;
	private EditText et;
	private TextView tv;
	private PageTop pt;
	private MyAlertDialog redoDialog = null;
	/**
	 * Holds the latest text passed to `onTextChanged`; `afterTextChanged` reads it to check the
	 * length.
	 */
	private CharSequence temp;
	private String rdUrl = IP.EXAM + "/onlineExam/app/applyRedo";
	private Type redoType;
	/**
	 * This is a soft limit: reaching it only warns and turns the counter red, and the text is not
	 * cut.
	 */
	private final int NUM = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applyredo);
		init();
	}

	private void init() {
		// `ei.type` is read right away, so the launching intent must carry a non-null "data"
		// extra.
		ei = (HomeworkResult.ExamInfo) getIntent().getSerializableExtra("data");
		redoType = new TypeToken<RedoResponse>(){}.getType();
		et = (EditText) findViewById(R.id.description);
		pt = (PageTop) findViewById(R.id.pt);
		if ("1".equals(ei.type)) {
			pt.setText("申请重做");
		} else if ("2".equals(ei.type)) {
			pt.setText("申请补考");
		} else if ("3".equals(ei.type)) {
			pt.setText("申请补交");
		}
		pt.setRightBtn1(R.drawable.btn_sure, this);
		tv = (TextView) findViewById(R.id.text_num);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int num1 = s.length();
				tv.setText(String.valueOf(num1) + "/" + NUM);
				// At 140 or more characters a toast appears and the counter turns red, for example
				// "140/140"; at 139 the counter goes back to normal colour.
				if (temp.length() >= NUM) {
					showToast("字数超过限制");
					tv.setTextColor(getResources().getColor(R.color.red));
				} else {
					tv.setTextColor(getResources().getColor(R.color.course_text));
				}
			}
		});
	}

	private void showRedoDialog(String mess) {
		// The dialog is built only once, so it keeps the first message passed in; this works
		// because `ei.type`, and so the message, does not change while the screen is open.
		if (redoDialog == null) {
			redoDialog = new MyAlertDialog.Builder(this).setTitle("提示")
					.setMessage(mess) 
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The right button is registered again without this listener
									// while the request runs; `handleMessage` restores it when any
									// message comes back.
									pt.setRightBtn1(R.drawable.btn_sure, null);
									pd.show();
									applyRedo();
								}
							}).
					setNegativeButton("取消", null).create();
		}
		redoDialog.show();
	}

	private void applyRedo() {
		// `hashMap` belongs to the base class and is reused, so it is cleared to keep keys from an
		// earlier request out of this one.
		hashMap.clear();
		hashMap.put("studenteExamId", ei.examId);
		hashMap.put("loginUserId", AbleApplication.userId);

		// Exam type is mapped to `courseTranType`: "1" becomes "12", "2" becomes "2", and "3"
		// becomes "1" with `lateState` "2"; any other type sends neither key.
		if ("1".equals(ei.type)) {
			hashMap.put("courseTranType", "12");
		} else if ("2".equals(ei.type)) {
			hashMap.put("courseTranType", "2");
		} else if ("3".equals(ei.type)) {
			hashMap.put("courseTranType", "1");
			hashMap.put("lateState", "2");
		}

		hashMap.put("examName", ei.name);
		hashMap.put("description", description);

		ThreadPoolUtils.execute(handler, rdUrl, hashMap, 1, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		pt.setRightBtn1(R.drawable.btn_sure, this);
		switch (msg.what) {
		case 1:
			msg.arg1 = -1;
			RedoResponse redoR = gson.fromJson(msg.obj.toString(), redoType);
			// Response type 1 returns code 100 with the "examid" extra. Type 2 returns code 100
			// with no data, and only for late submission (exam type "3"). Type 0 sets no result.
			// Every case-1 message finishes the screen.
			if (redoR.type == 0) {
				showToast("申请已拒绝");
			} else if (redoR.type == 1) {
				showToast("申请已同意");
				Intent it = new Intent();
				it.putExtra("examid", ei.examId);
				setResult(100, it);
			} else if (redoR.type == 2) {
				showToast("申请待审核");
				if("3".equals(ei.type)) {
					setResult(100);
				}
			}
			finish();
			break;
		}

		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// `getText().toString()` is never null here, so in practice only the empty string is
		// rejected; whitespace-only text passes.
		description = et.getText().toString();
		if (description == null || description.equals("")) {
			showToast("申请理由不能为空");
			return;
		}
		String mess = "";
		if ("1".equals(ei.type)) {
			mess = "确定申请重做吗？";
		} else if ("2".equals(ei.type)) {
			mess = "确定申请补考吗？";
		} else if ("3".equals(ei.type)) {
			mess = "确定申请补交吗？";
		}
		showRedoDialog(mess);
	}

	public class RedoResponse {
		public int type; //  0: 不允许 1：允许 2：待审核
	}
}
