/*
 * Shows a pager of course-selection cards built from the intent's "share", "inner" and "type"
 * extras. Tapping a card's background requests a token for AbleApplication.userId and opens
 * CreditCourseActivity with that token, the card's position and the type. Results come back under
 * request code 101: a child result of 99 only marks that a selection succeeded, while 100 closes
 * this screen at once with 100. Leaving by the back key or the back view reports 100 or 99, chosen
 * by the "from" extra, and only after such a success.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.Inner;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.Share;
import com.ralnoto.wisdomtree.login.CreditCourseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.ArrayList;

/**
 * 选课首页
 */
public class CourseChooseActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {
	private ViewPager courseViewPager;
	private ArrayList<Share> info;
	/**
	 * Page currently selected, updated by onPageSelected; it is still 0 when initView applies it,
	 * so the pager opens on the first card.
	 */
	private int index;//标识类型 共享和班内 在哪个位置

	private CourseChooseAdapter adapter;
	private String tokenUrl = IP.USER + "/zhsuser/restapi/authorize/token";

	private Inner inner;
	private Share share;
	/**
	 * Tag of the last tapped card background, carried to CreditCourseActivity; null until the
	 * first tap.
	 */
	private Integer position;
	private int type;
	private String from;
	private final int code1 = 1;
	private final int code2 = 2;
	/**
	 * Set once any CreditCourseActivity returns 99 and never cleared, so every later exit reports
	 * a result.
	 */
	private boolean chooseSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_choose);
		Intent it = getIntent();
		this.share = (Share) it.getSerializableExtra("share");
		this.inner = (Inner) it.getSerializableExtra("inner");
		type = it.getIntExtra("type", 0);
		from = it.getStringExtra("from");
		initData();
		initView();
	}

	/**
	 * Type 1 yields two cards, share first and then a fresh Share holding only inner.count; type 2
	 * yields that count card alone; type 3 yields share alone. Any other type, including the
	 * default 0, leaves the list empty and the pager shows no pages. inner must be non-null for
	 * types 1 and 2.
	 */
	private void initData() {
		info = new ArrayList<>();
		Share s = new Share();
		if (type == 1) {//全部
			info.add(share);
			s.count = inner.count;
			info.add(s);
		} else if (type == 2) {//班内
			s.count = inner.count;
			info.add(s);
		} else if (type == 3) {//共享
			info.add(share);
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		courseViewPager = (ViewPager) findViewById(R.id.courseViewPager);
		// A negative margin of 60 dp, converted to pixels, makes neighbouring pages overlap the
		// current one.
		courseViewPager.setPageMargin(DisplayUtil.dip2px(this, -60.0F));
		courseViewPager.setOnPageChangeListener(this);
		// Passing this as the click listener routes taps on each card background to onClick, where
		// the view's tag gives the card position.
		adapter = new CourseChooseAdapter(this, info, type, this);
		courseViewPager.setAdapter(adapter);
		courseViewPager.setCurrentItem(index);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		index = arg0;

	}

	private void getToken() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, tokenUrl, hashMap, code1, code1, -1000);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case code1://获取token
				msg.arg1 = -1;
				TokenJson tj = gson.fromJson(msg.obj.toString(), TokenJson.class);
				if (tj != null) {
					String token = tj.result;
					toActivity(token, null);
				}
				break;
			case code2://获取uuid
				msg.arg1 = -1;
				UuidJson uuidJson = gson.fromJson(msg.obj.toString(), UuidJson.class);
				if (uuidJson != null) {
					String uuid = uuidJson.rt;
					// The uuid is stored with the current epoch milliseconds appended, e.g. "abc"
					// becomes "abc-12345" when currentTimeMillis returns 12345.
					AbleApplication.config.setCourseUuid(AbleApplication.userId, uuid + "-" + System
							.currentTimeMillis());
					toActivity(null, uuid);
				}
				break;
			default:
				break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 判断完毕跳转至下一页
	 */
	private void toActivity(String token, String uuid) {
		Intent intent = new Intent(this, CreditCourseActivity.class);
		// Exactly one of the two extras is sent: a null or empty uuid selects the token path.
		if (TextUtils.isEmpty(uuid)) {
			intent.putExtra("token", token);
		} else {
			intent.putExtra("uuid", uuid);
		}
		intent.putExtra("position", position);
		intent.putExtra("type", type);
		startActivityForResult(intent, 101);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// Without a prior success no result is set, so the caller receives the default
				// RESULT_CANCELED.
				if (chooseSuccess) {
					if ("-1".equals(from)) {
						setResult(100);
					} else {
						setResult(99);
					}
				}
				finish();
				break;
			case R.id.background:
				position = (Integer) v.getTag();
				getToken();
				break;
		}
	}

	/**
	 * 选课成功过一次后返回时，跳转至我的课程；一次都没有成功时不返回我的课程
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 99 keeps this screen open for further choices, while 100 is forwarded
		// straight to the caller.
		if (requestCode == 101 && resultCode == 99) {
			chooseSuccess = true;
		} else if (requestCode == 101 && resultCode == 100) {
			setResult(100);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chooseSuccess) {
				if ("-1".equals(from)) {
					setResult(100);
				} else {
					setResult(99);
				}
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class TokenJson {
		public String result;
	}

	private class UuidJson {
		private String rt;
	}
}
