/*
 * Displays a course's score card: the user's avatar, name, current time, course name, the score
 * and a picture chosen by score band. Score data comes from the launching intent, and network
 * replies come back through handleMessage, which branches on code1 to code4. The share button
 * writes the share_image layout to the PNG named by the shared path field, and every share
 * callback reads that file back. The certificate button depends on a sequence of steps: a
 * has-certificate check, then an order-detail lookup, then a certificate-image request on first
 * tap.
 */
package com.ralnoto.wisdomtree.score;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.study.TestCertificateActivity;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ShareUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 课程成绩
 */
public class CourseScoreActivity extends BaseActivity implements View.OnClickListener, ShareUtils.ShareListener {
	public static String APP_ID = "YOUR_WECHAT_APP_ID";// 微信appkey
	private CourseEntity myCourse;
	private ImageView headPic, trophyPic, leftBtn, scoreShare;
	private TextView userName, endTime, courseName, myScore, lookScore;
	private ShareUtils shareUtils;
	private String path, certifyUrl;
	private LinearLayout share_image;
	/**
	 * All three endpoints take userId and recruitId; replies fill certifyUrl, the has-certificate
	 * flag and orderInfo respectively.
	 */
	private final String urlCertify = IP.ONLINE + "/onlineSchool/app/getCertifyImg";
	private final String urlIsHaveCertify = IP.HXAPP + "/app-web-service/student/StuResultManage/getIfHasCertifyImg";
	private final String urlOrderDetail = IP.HXAPP + "/app-web-service/student/StuResultManage/findCertificateOrderDetail";
	private double stuScore;
	/**
	 * Codes matched in handleMessage; each equals the number the matching request passes to
	 * ThreadPoolUtils.execute or sendEmptyMessage.
	 */
	private final int code1 = 0x01,code2 = 0x02,code3 = 0x03,code4 = 0x04;
	/**
	 * Stays null until an order-detail reply with a non-null rt arrives; until then goNext falls
	 * back to TestCertificateActivity.
	 */
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_score);

		initDate();
		init();
	}

	/**
	 * Runs before init, which reads myCourse and would skip all score logic if it stayed null.
	 */
	private void initDate() {
		myCourse = (CourseEntity) getIntent().getSerializableExtra("myCourse");
		// MyScoreActivity and SurveyReportActivity send recruitId, courseName and the list row's score (stuResult).
		if (myCourse == null && getIntent().hasExtra("recruitId")) {
			myCourse = new CourseEntity();
			myCourse.recruitId = getIntent().getStringExtra("recruitId");
			myCourse.courseName = getIntent().getStringExtra("courseName");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("stuResult"))) {
				myCourse.courseStudy = new CourseEntity.CourseStudyDto();
				myCourse.courseStudy.score = new CourseEntity.ScoreDto();
				// A stuResult of "92.5" becomes 92.5; text that is not a number makes
				// Double.valueOf throw during onCreate.
				myCourse.courseStudy.score.finalScore = Double.valueOf(getIntent().getStringExtra("stuResult"));
			}
		}
	}

	/**
	 * Binds views and listeners, fills the header from the stored user config, then derives
	 * stuScore from the course's score data.
	 */
	private void init() {
		shareUtils = new ShareUtils(this, this, true);
		share_image = (LinearLayout) findViewById(R.id.share_image);
		leftBtn = (ImageView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		scoreShare = (ImageView) findViewById(R.id.score_share);
		scoreShare.setOnClickListener(this);

		courseName = (TextView) findViewById(R.id.course_name);
		headPic = (ImageView) findViewById(R.id.head_pic);

		Glide.with(this).load(AbleApplication.config.getUser("headPic"))
				.placeholder(R.drawable.unlogin_head)
				.error(R.drawable.unlogin_head).into(headPic);
		userName = (TextView) findViewById(R.id.name);
		userName.setText(AbleApplication.config.getUser("realName"));
		endTime = (TextView) findViewById(R.id.end_time);
		endTime.setText(TimeHelper.getStringTime());
		trophyPic = (ImageView) findViewById(R.id.cup_pic);
		myScore = (TextView) findViewById(R.id.my_score);
		lookScore = (TextView) findViewById(R.id.lookScore);
		lookScore.setOnClickListener(this);
		if (myCourse != null) {
			courseName.setText(myCourse.courseName);
			// The file name is per course and user, e.g. course_score_R1_U9.png, so cards for
			// different courses do not overwrite each other.
			path = FileUtil.getPath4Image() + "course_score_" + myCourse.recruitId + "_" + AbleApplication.userId + ".png";

			if (myCourse.courseStudy != null && myCourse.courseStudy.score != null) {
				if (myCourse.courseType != null && myCourse.courseType == 2) {
					stuScore = myCourse.courseStudy.score.finalResult;
				} else if (myCourse.courseStudy.score.finalScore != null) {
					stuScore = myCourse.courseStudy.score.finalScore;
				} else {
					stuScore = myCourse.courseStudy.score.totalScore;
				}

				// Three bands: 80 and above, below 60, and 60 up to under 80; e.g. 79.5 gets the
				// middle picture.
				if (stuScore >= 80) {
					trophyPic.setImageResource(R.drawable.pic_cup_score);
				} else if (stuScore < 60) {
					trophyPic.setImageResource(R.drawable.pic_bear_score);
				} else {
					trophyPic.setImageResource(R.drawable.pic_medal_score);
				}
				// Whole scores drop the trailing ".0", so 85.0 shows as 85, while 72.5 is shown
				// unchanged.
				if (("" + stuScore).endsWith(".0")) {
					String scoreText = "" + stuScore;
					myScore.setText(scoreText.substring(0, scoreText.length() - 2));
				} else {
					myScore.setText("" + stuScore);
				}
			}
			// This sits outside the score block, so a course with no score keeps the default 0 and
			// never asks about a certificate.
			if (stuScore >= 60) {
				getIsHaveCertify();
			}
		}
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

	//请求证书图片
	private void getCertify() {
		if (!isFinishing()) {
			pd.show();
		}
		// hashMap is inherited and reused by all three requests, so it is cleared and refilled
		// with userId and recruitId each time.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", myCourse.recruitId);
		ThreadPoolUtils.execute(handler, urlCertify, hashMap, 1, 1);
	}

	//是否有证书图片
	private void getIsHaveCertify() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", myCourse.recruitId);
		ThreadPoolUtils.execute(handler, urlIsHaveCertify, hashMap, 4, 4);
	}

	//请求订单信息
	private void getOrderDetail() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", myCourse.recruitId);
		ThreadPoolUtils.execute(handler, urlOrderDetail, hashMap, 2, 2);
	}

	//截屏
	private void initBitmap(final View v) {
		final File file = new File(path);
		pd.show();
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					v.setDrawingCacheEnabled(true);
					Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
					v.setDrawingCacheEnabled(false);
					// The parent directory goes to FileUtil.makeFile before the stream opens,
					// because FileOutputStream throws when the parent directory does not exist.
					FileUtil.makeFile(file.getParent());
					FileOutputStream fos = new FileOutputStream(file);
					// A null bitmap still leaves an empty file and still sends code3.
					if (bmp != null) {
						bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}
					fos.flush();
					fos.close();
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					pd.dismiss();
					showToast("\u56fe\u7247\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == code1) {
			// Restores the listener removed in onClick whatever the reply holds, so the user can
			// tap again.
			lookScore.setOnClickListener(this);
			msg.arg1 = -1;
			CertifyResponse certifyResponse = gson.fromJson(msg.obj.toString(), CertifyResponse.class);
			if (certifyResponse != null && !TextUtils.isEmpty(certifyResponse.rt)) {
				certifyUrl = certifyResponse.rt;
				goNext();
			}
		} else if (msg.what == code2) {
			msg.arg1 = -1;
			OrderResponse orderResponse = gson.fromJson(msg.obj.toString(), OrderResponse.class);
			if (orderResponse != null && orderResponse.rt != null) {
				orderInfo = orderResponse.rt;
			}
		} else if (msg.what == code3) {
			shareUtils.showShareView();
		} else if (msg.what == code4) {
			CertifyResponse certifyResponse = gson.fromJson(msg.obj.toString(), CertifyResponse.class);
			// An rt of "1" starts the order lookup and shows the button; any other value, or a
			// null parse result, hides it.
			if (certifyResponse != null && "1".equals(certifyResponse.rt)) {
				getOrderDetail();
				lookScore.setVisibility(View.VISIBLE);
			} else {
				lookScore.setVisibility(View.GONE);
			}
		}
		// Other messages carrying arg1 1 also restore the listener; the code1 and code2 branches
		// set arg1 to -1 first, so this check skips them.
		if (msg.arg1 == 1) {
			lookScore.setOnClickListener(this);
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.score_share) {
			initBitmap(share_image);
		} else if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.lookScore) {
			// With no certificate URL yet, the listener is removed so repeated taps cannot start
			// parallel requests until the code1 branch restores it.
			if (TextUtils.isEmpty(certifyUrl)) {
				lookScore.setOnClickListener(null);
				getCertify();
			} else {
				goNext();
			}
		}
	}

	/**
	 * Passes course identifiers and, when an order is known, its contact and courier fields.
	 * Status "9" or "10" opens AlreadyBuyActivity; any other status, or no order, opens
	 * TestCertificateActivity. Every case uses request code 200, which onActivityResult checks.
	 */
	private void goNext() {
		Intent intent = new Intent();
		intent.putExtra("certifyUrl", certifyUrl);
		intent.putExtra("recruitId", myCourse.recruitId);
		intent.putExtra("courseId", myCourse.courseId);
		intent.putExtra("courseName", myCourse.courseName);
		if (orderInfo != null) {
			intent.putExtra("stuName", orderInfo.STUNAME);
			intent.putExtra("stuPhone", orderInfo.PHONEON);
			intent.putExtra("stuAddress", orderInfo.ADDRESS);
			intent.putExtra("order_no", orderInfo.ORDER_NO);
			intent.putExtra("courierName", orderInfo.SERVICE_NAME);
			intent.putExtra("courierNum", orderInfo.SERVICE_NO);
			if ("1".equals(orderInfo.ORDER_STATUS)) {
				intent.setClass(this, TestCertificateActivity.class);
			} else if ("9".equals(orderInfo.ORDER_STATUS) || "10".equals(orderInfo.ORDER_STATUS)) {
				intent.setClass(this, AlreadyBuyActivity.class);
			} else {
				intent.setClass(this, TestCertificateActivity.class);
			}
		} else {
			intent.setClass(this, TestCertificateActivity.class);
		}
		startActivityForResult(intent, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (resultCode == 100 || resultCode == 300) {
				setResult(resultCode);
				getOrderDetail();
			} else if (resultCode == 200) {
				setResult(200);
				finish();
			}
		}
	}

	@Override
	public void onShareToQQ() {
		try {
			shareUtils.shareToQQ(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShareToSina() {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			shareUtils.shareToSina(true, bm, "", "闪耀一下朕的成绩单");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShareToWeChatFriend() {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			shareUtils.shareToWeChat(true, bm, false, "", "", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShareToWeChatFriends() {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			shareUtils.shareToWeChat(true, bm, true, "", "", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson fills these wrappers by reflection, so field names must match the JSON keys; rt holds a
	 * URL for the image request and a flag string for the existence check.
	 */
	public class CertifyResponse {
		private String rt;
	}

	public class OrderResponse {
		private OrderInfo rt;
	}

	/**
	 * Order reply fields copied into goNext's intent; ORDER_STATUS picks the next screen.
	 */
	public class OrderInfo {
		private String ADDRESS;
		private String COURSE_ID;
		private String ORDER_NO;
		private String ORDER_STATUS;
		private String PHONEON;
		private String SERVICE_NAME;
		private String SERVICE_NO;
		private String STUNAME;
		private String TOTAL_FEE;
		private String orderId;
	}
}
