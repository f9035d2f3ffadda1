/*
 * Shows the recruitment rounds of one course passed in the intent and lets the user pick a round
 * from a drop-down dialog. The bottom button becomes enroll, manage, study, wait or ended,
 * depending on whether the cached course list in AbleApplication.ciList links the user to the
 * shown round. Enrolling branches by the round's enroll way: a free direct join posts to the
 * server, a paid one goes through CoursePayUtil, and code or form rounds open other screens with
 * request 101. Server replies reach handleMessage, where msg.what matches the code passed to
 * ThreadPoolUtils.execute. A refreshed course list is re-matched to the rounds before the button
 * is recomputed, and changes are reported to the caller with setResult(1).
 */
package com.ralnoto.wisdomtree.course.enroll;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.alipay.CoursePayUtil;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryActivity;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.login.MyFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.teacher.TeacherGroupFragment;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseRecruitList1Activity extends BaseActivity implements
		CoursePayUtil.PaySuccessListener, View.OnClickListener {

	private PageTop title;
	private LinearLayout recruitLayout;
	private TextView recruitName;
	private View recruitArrow;
	private TextView recruitEnd;
	private TextView recruitType;
	private TextView recruitCount;
	private TextView recruitNum;
	private TextView recruitStudy;
	private TextView recruitWay;
	private TextView recruitReport;
	private TextView recruitPrice;
	private LinearLayout meetLayout;
	private TextView surePay;

	/**
	 * Course read from the "CourseInfo" extra; its recruits list is indexed by position.
	 */
	private CourseInfo info;
	/**
	 * Date-only pattern used by canEnroll, so any time of day in an end time is dropped.
	 */
	private SimpleDateFormat df;
	private String PER_URL = IP.ONLINE + "/CreateCourse/app/applyRecruitForNothing";
	private String myCourseUrl = IP.ONLINE + "/onlineSchool/app/findCourseByUserId";
	private Dialog recruitDialog;
	/**
	 * Index of the shown round in info.recruits; it starts at 0, so the list must not be empty.
	 */
	private int position;
	/**
	 * Round currently rendered; it starts null, which forces the first updateRecruitInfo to draw
	 * everything.
	 */
	private CourseInfo.RecruitItem ri;
	private CoursePayUtil payUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_recruit_list1);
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
	
	@Override
	protected void onStop() {
		// Dismissing and nulling the dialog means the next open rebuilds it and recomputes its
		// margins from the current layout.
		closeRecuirDialog();
		super.onStop();
	}


	@SuppressLint("SimpleDateFormat")
	private void init() {
		// info must be present and must have at least one recruit, because updateRecruitInfo reads
		// index 0 below.
		info = (CourseInfo) getIntent().getSerializableExtra("CourseInfo");
		payUtil = new CoursePayUtil(this, info);
		payUtil.setListener(this);
		df = new SimpleDateFormat("yyyy-MM-dd");
		title = (PageTop) findViewById(R.id.title);
		recruitLayout = (LinearLayout) findViewById(R.id.recruitLayout);
		recruitName = (TextView) findViewById(R.id.recruitName);
		recruitArrow = findViewById(R.id.recruitArrow);
		recruitEnd = (TextView) findViewById(R.id.recruitEnd);
		recruitType = (TextView) findViewById(R.id.recruitType);
		recruitCount = (TextView) findViewById(R.id.recruitCount);
		recruitNum = (TextView) findViewById(R.id.recruitNum);
		recruitStudy = (TextView) findViewById(R.id.recruitStudy);
		recruitWay = (TextView) findViewById(R.id.recruitWay);
		recruitReport = (TextView) findViewById(R.id.recruitReport);
		recruitPrice = (TextView) findViewById(R.id.recruitPrice);
		meetLayout = (LinearLayout) findViewById(R.id.meetLayout);
		TextView butContent = (TextView) findViewById(R.id.butContent);
		surePay = (TextView) findViewById(R.id.surePay);

		title.setText(info.courseName);
		if (info.courseOpener == 1) {
			title.setText2(info.teacherName);
		} else {
			title.setText2(info.schoolName);
		}

		recruitLayout.setOnClickListener(this);
		recruitArrow.setBackgroundDrawable(new BitmapDrawable(FileUtil
				.getBitmapScale(CourseRecruitList1Activity.this,
						R.drawable.option_sanjiao, 1, 1, 180)));
		butContent.setOnClickListener(this);
		butContent
				.setText(Html.fromHtml("<u>智慧树《课程报名协议》</u>"));
		surePay.setOnClickListener(this);

		// checkCourse must run before updateRecruitInfo so each round's mc link is set when
		// checkState chooses the button label.
		checkCourse();
		initMeet();
		updateRecruitInfo();
	}

	/**
	 * Adds two item views to meetLayout: the first shows its two meet sections and the second its
	 * cert section; only visibility is changed here.
	 */
	private void initMeet() {
		for (int i = 0; i < 2; i++) {
			View v = View.inflate(this,
					R.layout.activity_course_recruit_list1_item, null);
			if (i != 1) {
				LinearLayout meetLayout1 = (LinearLayout) v
						.findViewById(R.id.meetLayout1);
				View meetCheck = v.findViewById(R.id.meetCheck);
				TextView meetName = (TextView) v.findViewById(R.id.meetName);
				TextView meetDate = (TextView) v.findViewById(R.id.meetDate);
				TextView meetTime = (TextView) v.findViewById(R.id.meetTime);
				LinearLayout meetLayout2 = (LinearLayout) v
						.findViewById(R.id.meetLayout2);
				TextView meetPrice = (TextView) v.findViewById(R.id.meetPrice);
				TextView meetTeacher = (TextView) v
						.findViewById(R.id.meetTeacher);
				TextView meetAddress = (TextView) v
						.findViewById(R.id.meetAddress);

				meetLayout1.setVisibility(View.VISIBLE);
				meetLayout2.setVisibility(View.VISIBLE);
			} else {
				LinearLayout certLayout = (LinearLayout) v
						.findViewById(R.id.certLayout);
				View certCheck = v.findViewById(R.id.certCheck);
				TextView certPrice = (TextView) v.findViewById(R.id.certPrice);
				TextView certName = (TextView) v.findViewById(R.id.certName);

				certLayout.setVisibility(View.VISIBLE);
			}
			meetLayout.addView(v);
		}
	}

	private void updateRecruitInfo() {
		// Reference comparison: choosing the same round again skips all updates, including
		// checkState.
		if (ri != info.recruits.get(position)) {
			ri = info.recruits.get(position);
			recruitName.setText("招生" + FileUtil.getText4Num(position));
			// An empty stop time shows as unlimited; a longer value such as "yyyy-MM-dd HH:mm:ss"
			// is cut to its first 10 characters.
			if (TextUtils.isEmpty(ri.recruitStopTime)) {
				recruitEnd.setText("不限");
			} else if (ri.recruitStopTime.length() > 10) {
				recruitEnd.setText(ri.recruitStopTime.substring(0, 10));
			} else {
				recruitEnd.setText(ri.recruitStopTime);
			}
			recruitType.setText(ri.enrollWay);
			// A recruit number of 0 means there is no cap.
			if (ri.recruitNumber == 0) {
				recruitCount.setText("不限");
			} else {
				recruitCount.setText(ri.recruitNumber + "人");
			}
			recruitNum.setText(ri.alreadyEnroll + "人");
			if (ri.courseStartTime != null && ri.courseStartTime.length() > 10) {
				recruitStudy.setText(ri.courseStartTime.substring(0, 10));
			} else {
				recruitStudy.setText(ri.courseStartTime);
			}
			// A teachingMethods value of "1" means join at any time; any other value, null
			// included, means a unified start.
			recruitWay.setText("1".equals(ri.teachingMethods) ? "随时加入" : "统一开课");
			recruitReport.setText(ri.applyNUmber + "人");
			if (noPrice()) {
				recruitPrice.setText("免费");
			} else {
				recruitPrice.setText("￥" + ri.courseCharge);
			}
			checkState();
		}
	}

	/**
	 * Treats the round as free only for an empty charge, "0", "0.0" or the literal 免费; "0.00", for
	 * example, counts as paid and goes to payment.
	 */
	private boolean noPrice() {
		return TextUtils.isEmpty(ri.courseCharge)
				|| "0".equals(ri.courseCharge) || "免费".equals(ri.courseCharge)
				|| "0.0".equals(ri.courseCharge);
	}

	/**
	 * Links cached courses to rounds: courseId is compared as a string, then recruitId, and the
	 * first matching round gets mc. Existing links are never cleared, so a link survives later
	 * refreshes.
	 */
	private void checkCourse() {
		if (AbleApplication.ciList == null || AbleApplication.ciList.size() <= 0) {
			return;
		}
		for (MyCourse mc : AbleApplication.ciList) {
			if (mc.courseId.equals(info.courseId + "")) {
				for (int i = 0; i < info.recruits.size(); i++) {
					CourseInfo.RecruitItem item = info.recruits.get(i);
					if (mc.recruitId.equals(item.recruitId)) {
						item.mc = mc;
						break;
					}
				}
			}
		}
	}

	/**
	 * An expired end time takes priority over membership. With no link, the button offers
	 * enrollment; roleFlag 2 offers management; roleFlag 1 waits while courseState is 1 and offers
	 * study when it is 2. Any other combination leaves the button's previous text and enabled
	 * state unchanged.
	 */
	private boolean checkState() {
		if (!TextUtils.isEmpty(ri.courseEndTime)
				&& !canEnroll(ri.courseEndTime)) {
			surePay.setText("招生任务已终止");
			surePay.setEnabled(false);
			return false;
		} else {
			if (ri.mc == null) {
				surePay.setText("确定");
				surePay.setEnabled(true);
				return true;
			}
			if (ri.mc != null) {
				if (ri.mc.roleFlag == 2) {
					surePay.setText("去管理");
					surePay.setEnabled(true);
					return true;
				} else if (ri.mc.roleFlag == 1) {
					if (ri.mc.courseState == 1) {// 未开课
						surePay.setText("请等待开课");
						surePay.setEnabled(false);
						return false;
					} else if (ri.mc.courseState == 2) {
						surePay.setText("去学习");
						surePay.setEnabled(true);
						return true;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Without a link, the enrollment flow starts. Otherwise an intent is launched only for a
	 * teacher or for a student whose course has started; in every other case its component stays
	 * null and nothing happens.
	 */
	private void checkEnroll() {
		if (ri.mc == null) {
			enrollType(ri);
		} else {
			Intent it = new Intent();
			it.putExtra("courseId", info.courseId + "");
			it.putExtra("courseName", info.courseName);
			it.putExtra("classes", ri.mc.classes);
			it.putExtra("recruitId", ri.recruitId);
			if (ri.mc.roleFlag == 2) {// 老师
				it.putExtra("isTeacher", true);
				it.setClass(this, TeacherGroupFragment.class);
			} else if (ri.mc.roleFlag == 1 && ri.mc.courseState == 2) {
				// 学生 已开课
				it.putExtra("isTeacher", false);
				it.setClass(this, CourseDirectoryActivity.class);
				it.putExtra("courseImg", info.courseImg);
				it.putExtra("recruitType", ri.teachingMethods);
			}
			if (it.getComponent() != null) {
				startActivity(it);
				setResult(1);
			}
		}
	}

	/**
	 * The end time is parsed as midnight at the start of that day, so a round counts as ended once
	 * its end day begins. parse ignores trailing text such as a time of day, and a parse failure
	 * returns false, which shows as ended.
	 */
	private boolean canEnroll(String time) {
		try {
			Date endDate = df.parse(time);
			Date now = new Date();
			if (endDate.getTime() >= now.getTime()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 报名方式：申请即可加入、加验证码、加报名表
	 * 
	 * @param item
	 */
	private void enrollType(CourseInfo.RecruitItem item) {
		// Opener 3 cannot enroll at all, and opener 2 cannot use the form path below.
		if (info.courseOpener == 3) { // 企业暂时不支持报名
			showToast("暂不支持企业课程报名");
		} else {
			Intent it = new Intent();
			if ("申请即可加入".equals(item.enrollWay)) {
				showEnrollDialog();
			} else if ("加验证码".equals(item.enrollWay)) {
				it.setClass(this, CourseDetailEnrollActivity.class);
				it.putExtra("info", info);
				it.putExtra("index", position);
				it.putExtra("type", "0");
				// Request 101 is shared with login; onActivityResult tells the outcomes apart by
				// result code.
				startActivityForResult(it, 101);
			} else if ("加报名表".equals(item.enrollWay)) {
				if (info.courseOpener == 2) {
					showToast("手机端暂不支持的报名方式");
				} else {
					it.setClass(this, CourseDetailFormActivity.class);
					it.putExtra("info", info);
					it.putExtra("index", position);
					startActivityForResult(it, 101);
				}
			} else {
				// 以上均不是就不能报名
				showToast("手机端暂不支持的报名方式，你可以在网站上完成操作！");
			}
		}
	}

	private void showEnrollDialog() {
		new AlertDialog.Builder(this)
				.setTitle("确定要报名？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A free round posts directly, while a paid one hands the position to
						// payUtil, whose success callback is paySuccess.
						if (noPrice()) {// 免费
							getEnroll();
						} else {
							payUtil.doCoursePay(null, position);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * The dialog is built once. Its list starts just below the selector row: for example, title
	 * height 48, parent top 0, row top 10 and row height 40 give a top margin of 98. The bottom
	 * margin is a third of the screen height.
	 */
	private void showRecruitListDialog() {
		if (recruitDialog == null) {
			recruitDialog = new Dialog(this, R.style.dialogStyle);
			recruitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					recruitArrow
							.setBackgroundDrawable(new BitmapDrawable(FileUtil
									.getBitmapScale(
											CourseRecruitList1Activity.this,
											R.drawable.option_sanjiao, 1, 1,
											180)));
				}
			});
			View layout = View.inflate(this,
					R.layout.activity_course_recruit_list_dialog, null);

			final ScrollView scrollLayout = (ScrollView) layout
					.findViewById(R.id.scrollLayout);
			LinearLayout listLayout = (LinearLayout) layout
					.findViewById(R.id.listLayout);
			for (int i = 0; i < info.recruits.size(); i++) {
				final int indexI = i;
				View v = View
						.inflate(this,
								R.layout.activity_course_recruit_list_dialog_item,
								null);
				TextView dateChoose = (TextView) v
						.findViewById(R.id.dateChoose);
				dateChoose.setText("招生" + FileUtil.getText4Num(indexI));
				dateChoose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing first lets the dismiss listener restore the arrow image
						// before the new round is rendered.
						recruitDialog.dismiss();
						position = indexI;
						updateRecruitInfo();
					}
				});
				listLayout.addView(v, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// A tap on the dialog area outside the list closes the dialog.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recruitDialog.dismiss();
				}
			});

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollLayout
					.getLayoutParams();
			int ptop = ((View) recruitLayout.getParent()).getTop();
			lp.topMargin = title.getHeight() + ptop + recruitLayout.getTop()
					+ recruitLayout.getHeight();
			lp.bottomMargin = AbleApplication.sHeight / 3;
			scrollLayout.setLayoutParams(lp);
			recruitDialog.setContentView(layout, new ViewGroup.LayoutParams(
					AbleApplication.sWidth, AbleApplication.sHeight));
		}
		recruitDialog.show();
	}

	private void closeRecuirDialog() {
		if (recruitDialog != null) {
			recruitDialog.dismiss();
			recruitDialog = null;
		}
	}

	/**
	 * Follows the same sequence as a finished free enrollment in handleMessage: mark course state
	 * 2, refresh the course list, then open the enrollment result screen with type "1".
	 */
	@Override
	public void paySuccess(CourseInfo.RecruitItem item) {
		AbleApplication.courseState = 2;
		showToast("报名成功");
		getCourseList(2);
		Intent it = new Intent(this, CourseDetailEnrollActivity.class);
		it.putExtra("info", info);
		it.putExtra("index", position);
		it.putExtra("type", "1");
		startActivity(it);
		setResult(1);
	}

	private void getEnroll() {
		// The progress dialog is dismissed in the msg.what 0 branch; the shared hashMap is cleared
		// because getCourseList reuses it.
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", ri.recruitId);
		ThreadPoolUtils.execute(handler, PER_URL, hashMap, 0);
	}

	private void getCourseList(int type) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, myCourseUrl, hashMap, 2, type);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Pay messages are offered to payUtil first, and only messages it does not claim are
		// checked here.
		if (payUtil.handleMessage(msg)) {
			return true;
		} else if (msg.what == 0) {
			pd.dismiss();
			AbleApplication.courseState = 2;
			showToast("报名成功");
			getCourseList(2);
			Intent it = new Intent(this, CourseDetailEnrollActivity.class);
			it.putExtra("info", info);
			it.putExtra("index", position);
			it.putExtra("type", "1");
			startActivity(it);
			setResult(1);
		} else if (msg.what == 2) {
			// Replaces the cached course list and server time, then re-links rounds to the new
			// data.
			AbleApplication.courseState = 0;
			MyFragment.CourseListResponse json = gson.fromJson((String) msg.obj,
					new TypeToken<MyFragment.CourseListResponse>() {
					}.getType());
			AbleApplication.ciList = CommonWisdom.getList(json);
			AbleApplication.curTime = json.curTime;
			checkCourse();
			updateRecruitInfo();
			// Called directly because updateRecruitInfo skips checkState when the same round is
			// still shown.
			checkState();
			// arg1 1 comes from a return from login (result -100), so enrollment continues with
			// fresh membership data; arg1 2 only refreshes.
			if (msg.arg1 == 1) {// 报名
				checkEnroll();
			} else if (msg.arg1 == 2) {// 更新
			}
		}
		// Even a handled message is passed on to the base class.
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recruitLayout) {// 选择招生
			recruitArrow.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeResource(getResources(), R.drawable.option_sanjiao)));
			showRecruitListDialog();
		} else if (v.getId() == R.id.butContent) {// 课程报名协议

		} else if (v.getId() == R.id.surePay) {// 确定
			// A user without an id must log in first; the login result comes back through request
			// 101.
			if (TextUtils.isEmpty(AbleApplication.userId)) {
				Intent it = new Intent(this, LoginActivity.class);
				startActivityForResult(it, 101);
			} else {
				checkEnroll();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from an enrollment screen is passed on to the caller and the list is refreshed;
		// result -100 refreshes and then resumes enrollment through arg1 1.
		if (requestCode == 101 && resultCode == 1) {
			setResult(1);
			pd.show();
			getCourseList(2);
		} else if (requestCode == 101 && resultCode == 2) {

		} else if (requestCode == 101 && resultCode == -100) {
			pd.show();
			getCourseList(1);
		}
	}

}
