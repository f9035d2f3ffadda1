/*
 * Collects a student's name, student number, enrollment year and, when the school has colleges, a
 * college, then checks them against the chosen school through a chain of server requests. Each
 * request goes through AuthenticateUtil with one of the code1 to code10 tags, and handleMessage
 * branches on msg.what to parse the reply and then shows a prompt dialog, fires the next request
 * or opens the next screen. The year and college pickers share one bottom panel, and isData
 * records which one is open so the confirm button knows which field to fill. On successful
 * verification the identity fields are written to AbleApplication.config and the activity finishes
 * with result 100, which it also passes on when a screen it started returns 100.
 */
package com.ralnoto.wisdomtree.authenticate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseChooseActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.login.CreditCourseActivity;
import com.ralnoto.wisdomtree.login.OnlineServiceActivity;
import com.ralnoto.wisdomtree.maincourse.MainCourseFragment;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenticateActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener {
	private ImageView schoolPic;
	private TextView school_name;
	private EditText input_name;
	private EditText input_number_code;
	private EditText input_date;
	private EditText input_college;
	private TextView next_step;
	private LinearLayout pickerLayout;
	private NumberPicker datePicker;
	private NumberPicker collegePicker;
	/**
	 * Year bounds for datePicker, set in initData from the current time string; both stay 0 if
	 * that string is not all digits.
	 */
	private int minValue;
	private int maxValue;
	private SchoolActivity.SchoolInfo schoolInfo;
	/**
	 * True while the year picker is the one shown in pickerLayout, false for the college picker;
	 * sureBtn reads it to decide which field receives the selection.
	 */
	private boolean isData;
	private VerificationCodeInfo verificationCodeInfo;
	/**
	 * Divider height in pixels for both pickers, 0.5dp converted by DisplayUtil.
	 */
	private int result;
	private String studentName;
	private String studentCode;
	private String studentYear;
	private CollegeInfo collegeInfo;
	/**
	 * When true the college list is fetched from the server in initData instead of arriving in the
	 * intent.
	 */
	private boolean isExclusive;
	private ArrayList<CollegeInfo> collegeInfoList;
	private InputMethodManager imm;
	/**
	 * Index of the selected college; it starts at 0 to match collegePicker.setValue(0), so
	 * confirming without scrolling picks the first college.
	 */
	private int collegeValue;

	/**
	 * Selected year; initData seeds it with maxValue, matching the picker's starting value.
	 */
	private int yearValue;

	private TextView sureBtn;

	private String[] collegeNames;

	private Dialog promptDialog;
	private TextView infoContent;
	private TextView manualAction;
	private TextView goNext;
	/**
	 * Last result from the server, set by the code3 and code5 replies; it selects the prompt text
	 * and what the dialog buttons do.
	 */
	private int status;

	private TextView infoTextView;

	/**
	 * Tags passed with each AuthenticateUtil request; handleMessage matches msg.what against them
	 * to tell which reply arrived.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final int code3 = 3;
	private final int code4 = 4;
	private final int code5 = 5;
	private final int code6 = 6;
	private final int code7 = 7;
	private final int code8 = 8;
	private final int code9 = 9;
	private final int code10 = 10;
	private MainCourseInfoJson.Share share;
	private int typeShare = 0;
	private int typeInner = 0;
	private MainCourseInfoJson.Inner inner;
	/**
	 * Course category from the code8 reply: 1 when both inner and share counts are non-zero, 2 for
	 * only inner, 3 for only share, 4 for neither.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authenticate);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initData must run before initView, which reads minValue, maxValue, result, schoolInfo
		// and collegeInfoList when setting up the pickers.
		initData();
		initView();
	}

	private void initView() {
		schoolPic = (ImageView) findViewById(R.id.schoolPic);
		school_name = (TextView) findViewById(R.id.school_name);
		input_name = (EditText) findViewById(R.id.input_name);
		input_name.setOnClickListener(this);
		input_name.setOnFocusChangeListener(this);

		input_number_code = (EditText) findViewById(R.id.input_number_code);
		input_number_code.setOnClickListener(this);
		input_number_code.setOnFocusChangeListener(this);

		input_college = (EditText) findViewById(R.id.input_college);
		input_college.setOnClickListener(this);
		input_college.setOnFocusChangeListener(this);
		// Hidden by default; it is shown below only when a college list is present, or later by
		// the code2 reply for exclusive schools.
		input_college.setVisibility(View.GONE);

		input_date = (EditText) findViewById(R.id.input_date);
		input_date.setOnClickListener(this);
		input_date.setOnFocusChangeListener(this);

		next_step = (TextView) findViewById(R.id.next_step);
		next_step.setOnClickListener(this);

		findViewById(R.id.close_btn).setOnClickListener(this);

		findViewById(R.id.second_layout).setVisibility(View.GONE);
		findViewById(R.id.first_layout).setVisibility(View.VISIBLE);

		sureBtn = (TextView) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(this);
		infoTextView = (TextView) findViewById(R.id.infoTextView);

		pickerLayout = (LinearLayout) findViewById(R.id.pickerLayout);

		datePicker = (NumberPicker) findViewById(R.id.datePicker);
		collegePicker = (NumberPicker) findViewById(R.id.collegePicker);
		datePicker.setMinValue(minValue);
		datePicker.setMaxValue(maxValue);
		// Starting at maxValue with wrapping off means the wheel opens on the latest year and
		// cannot roll past either end.
		datePicker.setValue(maxValue);
		datePicker.setWrapSelectorWheel(false);

		// Recolor and resize the pickers' selection dividers through their private fields
		try {
			// mSelectionDivider and mSelectionDividerHeight are private NumberPicker fields; if
			// one is missing, getDeclaredField throws, the remaining assignments in the block are
			// skipped and the catch lets setup continue with the default dividers.
			Field field1 = datePicker.getClass().getDeclaredField(
					"mSelectionDivider");
			field1.setAccessible(true);
			field1.set(datePicker, new ColorDrawable(getResources().getColor(
					R.color.list_divider)));

			Field field2 = datePicker.getClass().getDeclaredField(
					"mSelectionDividerHeight");
			field2.setAccessible(true);
			field2.set(datePicker, result);
			Field field3 = collegePicker.getClass().getDeclaredField(
					"mSelectionDivider");
			field3.setAccessible(true);
			field3.set(collegePicker, new ColorDrawable(getResources()
					.getColor(R.color.list_divider)));

			Field field4 = collegePicker.getClass().getDeclaredField(
					"mSelectionDividerHeight");
			field4.setAccessible(true);
			field4.set(collegePicker, result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		collegePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Stored on every scroll so sureBtn can look up the matching entry in
						// collegeInfoList.
						collegeValue = newVal;
					}
				});

		datePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						yearValue = picker.getValue();
					}
				});

		// Blocking descendant focus keeps the pickers' inner text field from taking focus and
		// raising the keyboard, so values change only by scrolling.
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		collegePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (schoolInfo != null) {
			Glide.with(this)
					.load(schoolInfo.image)
					.placeholder(R.drawable.pic_school_default)
					.error(R.drawable.pic_school_default)
					.into(schoolPic);
			school_name.setText(schoolInfo.name);

		}
		// For exclusive schools the list is not ready yet; the code2 reply runs the same
		// show-and-fill step once it arrives.
		if (!isExclusive) {
			if (collegeInfoList != null && collegeInfoList.size() != 0) {
				input_college.setVisibility(View.VISIBLE);

				setCollegePickerInfo();
			} else {
				input_college.setVisibility(View.GONE);
			}
		}

		input_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
										int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				if (!TextUtils.isEmpty(s.toString().trim())) {
					flag = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				// flag ends true only when the text is blank after trimming, which routes
				// whitespace-only input to the space-stripping branch.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					flag = false;
				} else {
					flag = true;
				}

				if (flag) {
					// Example: two spaces trim to an empty string, so flag is true; splitting on a
					// space then yields no pieces, name stays empty and setText clears the field.
					// setText re-enters this watcher with the new text, and the re-entry stops
					// once nothing is left to strip.
					if (s.toString().contains(" ")) {
						showDialog();
						String str[] = s.toString().split(" ");
						String name = "";
						for (int i = 0; i < str.length; i++) {
							name += str[i];
						}
						input_name.setText(name);
					}
				} else {
					// Non-blank text that AuthenticationUtil.HasDigit flags is replaced with
					// clearString's result and the warning dialog is shown.
					if (AuthenticationUtil.HasDigit(s.toString().trim())) {
						input_name.setText(AuthenticationUtil.clearString(s
								.toString().trim()));
						showDialog();
					}
				}

				// Repeats the replacement and then moves the cursor to the end of the new text,
				// because setText puts it back at the start; the length check skips setSelection
				// when the cleaned text is empty.
				if (AuthenticationUtil.HasDigit(s.toString().trim())) {
					input_name.setText(AuthenticationUtil.clearString(s
							.toString().trim()));
					if (AuthenticationUtil.clearString(s.toString().trim())
							.length() > 0) {
						input_name.setSelection(AuthenticationUtil.clearString(
								s.toString().trim()).length());
					}

				}
			}
		});
	}

	/**
	 * Builds the result dialog once and reuses it, refreshing its message and buttons from status
	 * on each call. Status 0 offers a retry of checkMyuniStudent and status 2 a phone call,
	 * statuses 3, 7 and 8 also show an online-service button, and for the other handled values the
	 * main button only closes the dialog.
	 */
	public void showPromptDialog() {
		if (promptDialog == null) {
			promptDialog = new Dialog(this, R.style.MyProgressDialog);
			View view = View.inflate(this, R.layout.view_authenticate_dialog,
					null);
			infoContent = (TextView) view.findViewById(R.id.infoContent);
			manualAction = (TextView) view.findViewById(R.id.manualAction);
			manualAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promptDialog != null) {
						promptDialog.dismiss();
					}
					// Only the statuses whose layout shows this button lead to the online-service
					// screen.
					if (status == code7 || status == code8 || status == code3) {
						// 跳在线客服
						Intent intent = new Intent(AuthenticateActivity.this,
								OnlineServiceActivity.class);
						startActivity(intent);
					}
				}
			});
			goNext = (TextView) view.findViewById(R.id.goNext);
			goNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (promptDialog != null) {
						promptDialog.dismiss();
					}
					if (status == 0) {
						// 重新链接
						checkMyuniStudent();
					} else if (status == 2) {
						// 拨打电话
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("tel:4000000000"));
						startActivity(intent);
					}
				}
			});
			promptDialog.setContentView(view);
		}
		// A status outside 0, 2, 3, 5, 6, 7 and 8 keeps the text from the previous call, or the
		// layout's text on first use.
		if (status == 0) {
			infoContent.setText("链接本校数据中心失败,请稍后再次尝试");
			goNext.setText("重新链接");
			manualAction.setVisibility(View.GONE);
		} else if (status == 2) {
			infoContent.setText("您输入的身份已被验证，请找客服反馈");
			goNext.setText("400-000-0000");
			manualAction.setVisibility(View.GONE);
		} else if (status == 3) {
			infoContent.setText("您输入的学号或姓名有误,请核对后重新输入");
			goNext.setText("重新输入");
			manualAction.setText("在线客服");
			manualAction.setVisibility(View.VISIBLE);
		} else if (status == 5) {
			infoContent.setText("您输入的信息和数据中心不匹配,请核对后重新输入");
			goNext.setText("重新输入");
			manualAction.setVisibility(View.GONE);
		} else if (status == 6) {
			infoContent.setText("您输入的学号为教工号,请用智慧树教师APP登录");
			goNext.setText("我知道了");
			manualAction.setVisibility(View.GONE);
		} else if (status == 7) {
			infoContent.setText("老师正在配置你的身份信息及课程,可过几天再来认证或联系在线客服");
			goNext.setText("我知道了");
			manualAction.setText("在线客服");
			manualAction.setVisibility(View.VISIBLE);
		} else if (status == 8) {
			infoContent.setText("系统暂时无法认证你的身份信息,你可以通过学校教务处指定的选课链接进行注册、选课后即可直接登录智慧树学习!");
			goNext.setText("我知道了");
			manualAction.setText("在线客服");
			manualAction.setVisibility(View.VISIBLE);
		}
		// Avoids showing the dialog over an activity that is already closing.
		if (!this.isFinishing()) {
			promptDialog.show();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// Extras read here: isExclusive, a Serializable SchoolActivity.SchoolInfo and an optional
		// Serializable list of colleges.
		isExclusive = intent.getBooleanExtra("isExclusive", false);
		schoolInfo = (SchoolActivity.SchoolInfo) intent.getSerializableExtra("schoolInfo");
		collegeInfoList = (ArrayList<CollegeInfo>) intent
				.getSerializableExtra("collegeInfoList");
		result = DisplayUtil.dip2px(AuthenticateActivity.this, 0.5f);
		String date = TimeHelper.getStringTime();
		// Only an all-digit time string sets the year range; for example 50 gives a range of 41 to
		// 50, ten values with the latest selected first.
		if (date.matches("^[0-9]*$")) {
			maxValue = Integer.valueOf(date);
			minValue = maxValue - 9;
			yearValue = maxValue;
		}

		// schoolInfo must be present here because its schoolId is read directly; the reply is
		// handled in the code2 branch of handleMessage.
		if (isExclusive) {
			AuthenticateUtil.getCollege(handler, hashMap,
					schoolInfo.schoolId, code2);
		}
	}

	/**
	 * Copies college names into collegeNames in list order, so picker index i maps to
	 * collegeInfoList.get(i); the maximum is set before setDisplayedValues, whose array must cover
	 * the whole min-to-max range.
	 */
	private void setCollegePickerInfo() {
		if (collegeInfoList != null && collegeInfoList.size() != 0) {
			collegeNames = new String[collegeInfoList.size()];
			for (int i = 0; i < collegeInfoList.size(); i++) {
				collegeNames[i] = collegeInfoList.get(i).name;
			}
			collegePicker.setMaxValue(collegeNames.length - 1);
			collegePicker.setMinValue(0);
			collegePicker.setDisplayedValues(collegeNames);
			collegePicker.setValue(0);
			collegePicker.setWrapSelectorWheel(false);
		}
	}

	/**
	 * Shows one picker at a time in the shared panel and sets its heading; callers set isData to
	 * match.
	 */
	private void setPickerInfo(boolean isDate) {
		if (isDate) {
			datePicker.setVisibility(View.VISIBLE);
			collegePicker.setVisibility(View.GONE);
			infoTextView.setText("入学年份");
		} else {
			datePicker.setVisibility(View.GONE);
			collegePicker.setVisibility(View.VISIBLE);
			infoTextView.setText("学院");
		}
		pickerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the picker panel when the user moves to a text field.
	 */
	private void setPickerVisible() {
		if (pickerLayout != null) {
			if (pickerLayout.getVisibility() == View.VISIBLE) {
				pickerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the entered details and the confirmed college, which may still be null, for
	 * verification under code6.
	 */
	private void goAuthenticate() {
		AuthenticateUtil.goAuthenticate(handler, hashMap,
				schoolInfo.schoolId, studentCode, studentName, studentYear,
				collegeInfo, code6);
	}

	/**
	 * Shows the progress dialog and asks the server whether these details match a student; the
	 * reply is handled under code3.
	 */
	private void checkMyuniStudent() {
		if (!this.isFinishing()) {
			pd.show();
		}
		AuthenticateUtil.checkMyuniStudent(handler, hashMap,
				schoolInfo.schoolId, studentCode, studentName, code3);
	}

	/**
	 * Reads and trims the fields, then checks in order: emoji in name or number, empty name, empty
	 * number, empty college only when a college list exists, and empty year. The first failure
	 * shows a toast and stops, so only fully filled input reaches checkMyuniStudent.
	 */
	private void doIsCorrect() {
		studentName = input_name.getText().toString().trim();
		studentCode = input_number_code.getText().toString().trim();
		studentYear = input_date.getText().toString().trim();

		if (isEmoji(studentName) || isEmoji(studentCode)) {
			cancelToast(-1);
			showToast("不支持表情符号,重新输入");
		} else {
			if (TextUtils.isEmpty(studentName)) {
				cancelToast(-1);
				showToast("请输入姓名");
			} else if (TextUtils.isEmpty(studentCode)) {
				cancelToast(-1);
				showToast("请输入学号");
			} else {
				if (collegeInfoList != null && collegeInfoList.size() > 0) {
					String collegeName = input_college.getText().toString()
							.trim();
					if (TextUtils.isEmpty(collegeName)) {
						showToast("请选择学院");
						return;
					}

				}

				if (TextUtils.isEmpty(studentYear)) {
					cancelToast(-1);
					showToast("请选择入学年份");
				} else {
					checkMyuniStudent();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_step) {// 下一步
			doIsCorrect();
		} else if (v.getId() == R.id.close_btn) {// 关闭
			this.finish();
		} else if (v.getId() == R.id.sureBtn) {// 确定
			// The panel closes before the field is filled; isData tells whether the year or the
			// college picker was open.
			pickerLayout.setVisibility(View.GONE);
			if (!isData) {
				// Bounds checks keep collegeValue from indexing past the list or the name array,
				// and the name comparison fills the field only when the entry and the displayed
				// name at that index agree.
				if (collegeInfoList != null && collegeInfoList.size() > 0
						&& collegeValue < collegeInfoList.size()) {
					collegeInfo = collegeInfoList.get(collegeValue);

					if (collegeNames != null && collegeNames.length > 0
							&& collegeValue < collegeNames.length) {
						if (collegeInfo.name.equals(collegeNames[collegeValue])) {
							input_college.setText(collegeInfo.name);
						}
					}
				}
			} else {
				input_date.setText(yearValue + "");
			}
		} else if (v.getId() == R.id.input_college) {
			// Hides the keyboard so it does not cover the picker panel.
			imm.hideSoftInputFromWindow(input_college.getWindowToken(), 0);
			isData = false;
			setPickerInfo(false);
		} else if (v.getId() == R.id.input_date) {
			imm.hideSoftInputFromWindow(input_date.getWindowToken(), 0);
			isData = true;
			setPickerInfo(true);
		} else if (v.getId() == R.id.input_name
				|| v.getId() == R.id.input_number_code) {
			setPickerVisible();
		}
	}

	/**
	 * Dispatches server replies by msg.what; each handled branch sets msg.arg1 to -1, so the tail
	 * below passes the message to super.handleMessage instead of its own arg1 cases. Branches that
	 * return false right after firing the next request skip that tail.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == code1) {
			msg.arg1 = -1;
			VerificationCodeResponse vc = gson.fromJson(msg.obj.toString(),
					VerificationCodeResponse.class);
		} else if (msg.what == code2) {
			SchoolActivity.CollegeResponse cr = gson.fromJson(msg.obj.toString(),
					SchoolActivity.CollegeResponse.class);
			msg.arg1 = -1;
			// Entries that are null or have an empty id or name are dropped, so every picker entry
			// has both; if the reply does not parse, the earlier list is kept.
			if (cr != null && cr.rt != null) {
				collegeInfoList = new ArrayList<CollegeInfo>();
				for (CollegeInfo college : cr.rt) {
					if (college != null
							&& !TextUtils.isEmpty(college.id)
							&& !TextUtils.isEmpty(college.name)) {
						collegeInfoList.add(college);
					}
				}
			}

			if (collegeInfoList != null && collegeInfoList.size() != 0) {
				input_college.setVisibility(View.VISIBLE);

				setCollegePickerInfo();
			} else {
				input_college.setVisibility(View.GONE);
			}
		} else if (msg.what == code3) {
			msg.arg1 = -1;
			IntegerResponse ir = gson.fromJson(msg.obj.toString(),
					IntegerResponse.class);
			if (ir != null) {
				// status keeps the raw result for showPromptDialog: 0, 2, 3, 5 and 6 end in a
				// dialog, 1 goes on to goAuthenticate, and 4 asks for the course mode under code5.
				status = ir.rt;
				if (ir.rt == 0 || ir.rt == 2 || ir.rt == code3 || ir.rt == 5
						|| ir.rt == code6) {
					if (!this.isFinishing() && pd.isShowing()) {
						pd.dismiss();
					}
					showPromptDialog();
				} else if (ir.rt == 1) {
					goAuthenticate();
					return false;
				} else if (ir.rt == 4) {
					AuthenticateUtil.getCourseMode(handler, hashMap, schoolInfo.schoolId, code5);
					return false;
				}
			}
		} else if (msg.what == code4) {
			msg.arg1 = -1;
			IntegerResponse ir = gson.fromJson(msg.obj.toString(),
					IntegerResponse.class);
			if (ir != null) {
				// rt 1 requests a verification code under code1; rt 0 asks for the course mode, as
				// the code3 branch does.
				if (ir.rt == 1) {
					AuthenticateUtil.getVerificationCode(handler, hashMap,
							schoolInfo.schoolId, code1);
					return false;
				} else if (ir.rt == 0) {
					AuthenticateUtil.getCourseMode(handler, hashMap, schoolInfo.schoolId, code5);
					return false;
				}
			}
		} else if (msg.what == code5) {
			msg.arg1 = -1;
			IntegerResponse ir = gson.fromJson(msg.obj.toString(), IntegerResponse.class);
			if (ir != null) {
				// Course mode 1 maps to status 7 and any other value to status 8; both dialogs
				// offer online service.
				if (ir.rt == 1) {
					status = 7;
					showPromptDialog();
				} else {
					status = 8;
					showPromptDialog();
				}
			}
		} else if (msg.what == code6) {
			msg.arg1 = -1;
			IntegerResponse ir = gson.fromJson(msg.obj.toString(),
					IntegerResponse.class);
			// Only rt 1 counts as success; the saved values are the trimmed inputs from
			// doIsCorrect, with the school fields saved only when schoolInfo exists and collegeId
			// only when a college was confirmed.
			if (ir != null && ir.rt == 1) {
				AbleApplication.config.setUser("isAuth", "1");
				AbleApplication.config.setUser("realName", studentName);
				if (schoolInfo != null) {
					AbleApplication.config
							.setUser("schoolId", schoolInfo.schoolId);
					AbleApplication.config.setUser("schoolIdName",
							schoolInfo.name);

					AbleApplication.config.setUser("schoolIdImage",
							schoolInfo.image);
				}

				AbleApplication.config.setUser("enrollmentYear",
						studentYear);
				if (collegeInfo != null) {
					AbleApplication.config
							.setUser("collegeId", collegeInfo.id);
				}

				AbleApplication.config.setUser("code",
						studentCode);

				// 发送广播修改我界面数据
				Action.changeMyUiBroadcast(this);

				// 认证成功 请求我的课程
				AuthenticateUtil.getSignCourse(handler,
						hashMap, code7);
			} else {
				cancelToast(-1);
				showToast("认证失败");
			}
		} else if (msg.what == code7) {
			msg.arg1 = -1;
			// A non-empty course list opens CourseListActivity and this activity finishes with 100
			// right away; a null or empty list falls back to fetching user info under code8.
			ArrayList<RecruitList> list = AuthenticateUtil.getCourseList(gson,
					msg.obj.toString());
			if (list != null && list.size() > 0) {
				Intent intent = new Intent(this, CourseListActivity.class);
				intent.putExtra("list", list);
				startActivityForResult(intent, 200);
				setResult(100);
				finish();
			} else {
				AuthenticateUtil.getUserInfo(handler, hashMap, schoolInfo.schoolId, code8);
			}
		} else if (msg.what == code8) {
			msg.arg1 = -1;
			ShareAndInner mcij = gson.fromJson(msg.obj.toString(), ShareAndInner.class);
			if (mcij != null && mcij.rt != null) {
				if (mcij.rt.inner != null) {
					inner = mcij.rt.inner;
				}
				if (mcij.rt.share != null) {
					share = mcij.rt.share;
				}

				// A count is present only when it is non-null and not the string 0. Example: inner
				// count 3 and share count 0 give typeInner 1 and typeShare 0, so type becomes 2.
				if ((mcij.rt.inner != null && mcij.rt.inner.count != null && !"0".equals(mcij.rt.inner.count))) {
					typeInner = 1;
				}else{
					typeInner = 0;
				}
				if ((mcij.rt.share != null && mcij.rt.share.count != null && !"0".equals(mcij.rt.share.count))) {
					typeShare = 1;
				}else{
					typeShare = 0;
				}
				if (typeInner == 1) {
					if (typeShare == 1) {
						type = 1;
					} else {
						type = 2;
					}
				} else {
					if (typeShare == 1) {
						type = 3;
					} else {
						type = 4;
					}
				}
				// Type 1 opens CourseChooseActivity with both course groups, types 2 and 3 request
				// a token under code9, and type 4 opens nothing.
				if (type != 4) {
					if (type == 3 || type == 2) {
						AuthenticateUtil.getToken(handler, hashMap, code9);
					} else {
						Intent it = new Intent(this, CourseChooseActivity.class);
						it.putExtra("type", type);
						Bundle bundle = new Bundle();
						bundle.putSerializable("share", share);
						bundle.putSerializable("inner", inner);
						it.putExtra("from", "-1");
						it.putExtras(bundle);
						startActivityForResult(it, 100);
					}
				}
			}

			// Runs whether or not the reply parsed, so this activity closes with 100 after any
			// code8 reply.
			setResult(100);
			finish();
		} else if (msg.what == code9) {
			//能走到这里，说明不是type==1的情况
			msg.arg1 = -1;
			// The token goes to CreditCourseActivity together with type; this activity then
			// finishes with 100 even if parsing failed.
			MainCourseFragment.TokenJson tj = gson.fromJson(msg.obj.toString(), MainCourseFragment.TokenJson.class);
			if (tj != null) {
				String token = tj.result;
				Intent intent = new Intent(this, CreditCourseActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("position", 0);
				intent.putExtra("type", type);
				intent.putExtra("from", "-1");
				startActivityForResult(intent, 100);
			}

			setResult(100);
			finish();
		} else if (msg.what == code10) {
			msg.arg1 = -1;
			MainCourseFragment.UuidJson uj = gson.fromJson(msg.obj.toString(), MainCourseFragment.UuidJson.class);
			if (uj != null) {
				String uuid = uj.rt;
				// The stored value joins the uuid and the current time in milliseconds with a
				// hyphen, for example abc-1000 when the clock reads 1000.
				AbleApplication.config.setCourseUuid(
						AbleApplication.userId, uuid + "-" + System.currentTimeMillis());
				Intent intent = new Intent(this, CreditCourseActivity.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("position", 0);
				intent.putExtra("type", type);
				intent.putExtra("from", "-1");
				startActivity(intent);
			}

			setResult(100);
			finish();
		}
		boolean isFinish;
		// A message with arg1 1 only closes the progress dialog and is not passed on. Otherwise
		// arg1 equal to code6 retries authentication and returns, code7 to code10 finish with 100,
		// and every case except code6 then goes to super.handleMessage.
		if (msg.arg1 == 1) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			isFinish = false;
		} else {
			if (msg.arg1 == code6) {
				goAuthenticate();
				return false;
			} else if (msg.arg1 == code7) {
				setResult(100);
				finish();
			} else if (msg.arg1 == code8) {
				setResult(100);
				finish();
			} else if (msg.arg1 == code9 || msg.arg1 == code10) {
				setResult(100);
				finish();
			}
			isFinish = super.handleMessage(msg);
		}

		return isFinish;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open picker panel without calling super, so the activity stays
		// open; only a second press reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (pickerLayout != null) {
				if (pickerLayout.getVisibility() == View.VISIBLE) {
					pickerLayout.setVisibility(View.GONE);
					return false;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Mirrors onClick, because the first tap on an unfocused field gives it focus instead of a
		// click; handling focus here lets the pickers appear on that first tap.
		if ((v.getId() == R.id.input_name || v.getId() == R.id.input_number_code)
				&& hasFocus) {
			setPickerVisible();
		} else {
			if (v.getId() == R.id.input_college && hasFocus) {
				imm.hideSoftInputFromWindow(input_college.getWindowToken(), 0);
				isData = false;
				setPickerInfo(false);
			} else if (v.getId() == R.id.input_date && hasFocus) {
				imm.hideSoftInputFromWindow(input_date.getWindowToken(), 0);
				isData = true;
				setPickerInfo(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child started with request 200, 100 or 300 that returns 100 makes this activity finish
		// with 100 as well, passing the result up the chain.
		if (requestCode == 200) {
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		} else if (requestCode == 100) {
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		} else if (requestCode == 300) {
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Matches code points U+1F000 to U+1F7FF, written as surrogate pairs, and U+2600 to U+27FF;
	 * find returns true if any one of them occurs anywhere in the string. The pattern is compiled
	 * on every call.
	 */
	public static boolean isEmoji(String string) {
		Pattern p = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]"
				,Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(string);
		return m.find();
	}


	/**
	 * True when the name field is blank after trimming; set by the name watcher.
	 */
	boolean flag = true;
	/**
	 * Shows the warning used by the name watcher whenever it strips characters from the name.
	 */
	private void showDialog(){
		new CenterAlertDialog(this).builder().setMsg("不准许特殊符号，请输入正确的中文或英文姓名")
				.setCancelable(true).setTitle("温馨提示").show();
	}

	/**
	 * Shapes for Gson to fill from reply JSON; each reply wraps its payload in rt.
	 */
	public class VerificationCodeResponse {
		public VerificationCodeInfo rt;
	}

	public class VerificationCodeInfo {
		public String uuid;
		public String captchaUrl;
	}

	/**
	 * Serializable so lists of it can travel as intent extras, as initData reads from
	 * collegeInfoList.
	 */
	public class CollegeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;

		public String schoolId;

	}

	public class ShareAndInner {
		public MainCourseInfoJson.AuthSchoolCourse rt;
	}

	/**
	 * rt carries the numeric result of the code3 to code6 replies.
	 */
	public class IntegerResponse {
		public int rt;
	}
}
