/*
 * Shows a pull-to-refresh list of public courses under a grid of category labels. Two background
 * requests go through ThreadPoolUtils, and handleMessage handles their replies as what 1 (the
 * course list) and what 2 (the category names). The complete course list is kept in list. The
 * filtered typeList is the same object the adapter was given, and freshenListView rebuilds it in
 * place from currentLable. Label rows are built once from the comma-separated category string, and
 * vertical swipes on the list slide the labels and list up or down by the label height. Taps open
 * course detail or directory screens, whose results may refresh or close this screen.
 */
package com.ralnoto.wisdomtree.login;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoNewActivity;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseStatusUtil;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.TypeCourseAdapter;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.CourseList;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyListView.OnRefreshListener;
import com.ralnoto.wisdomtree.widget.PageTop;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 分类课程
 * 
 */
public class TypeCourseActivity extends BaseActivity implements
		OnTouchListener, OnClickListener {
	private final String personalCourseUrl = IP.HXAPP
			+ "/appstudent/appserver/student/getPersonalCourse";
	private final String commonCourseUrl = IP.HXAPP
			+ "/appstudent/student/home/getPublicCourse";
	private final String getCourseTypes = IP.HXAPP
			+ "/appstudent/student/home/getCourseTypes";
	/**
	 * The requests pass 1 or 2 as their last two arguments, matching the what cases handled in
	 * handleMessage.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final long time = 800L;
	/**
	 * Starts at 10, but onCreate replaces it with eight times the system touch slop.
	 */
	private int touchSlop = 10;
	float lastY = 0;
	float currentY = 0;
	private MyListView courseList;
	private Intent intent;
	/** 总课程集合 */
	private List<MainCourseInfoJson.CourseList> list;
	/** 展示的课程集合 */
	private List<MainCourseInfoJson.CourseList> typeList;
	private TypeCourseAdapter adapter;
	private int lastDirection = 0;
	private int currentDirection = 0;
	/**
	 * Holds the animation's start and end translations: up is {0, -hight} and down is {-hight, 0},
	 * completed once addCourseType knows the label height.
	 */
	private float[] up;
	private float[] down;
	private PageTop pt;
	/**
	 * Total label area height in pixels, 40dp for each row of four labels.
	 */
	private int hight = 0;
	int padding5 = DensityUtil.dip2px(5);
	int padding1 = DensityUtil.dip2px(1);
	private boolean isClick = false;
	private boolean isFirstDown;
	/** 当前选中标签位置 */
	private int currentLable = 0;
	private TextView selectedTv;
	private boolean isDown = false;
	private boolean isUp = false;
	private List<TextView> tvList;
	private Drawable bgDrawable;
	private int unselectedColor;
	private int selectedColor;
	private boolean isLoadTypeSuccess = false;
	/** 布局区头 **/
	private LinearLayout labelView;
	private LinearLayout ll_type;
	/** 全部类型的位置值 */
	private int allPosition = -1;
	/** 精品课的位置值 */
	private int supperPosition = -1;
	/** 是否登录 **/
	private boolean isLogin = false;
	private int typeWidth;

	/** 课程类型的Json数据 */
	class CourseType {
		/** 所有的课程类型 */
		private String rt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_type);
		// Multiplying by 8 means only a long deliberate drag counts as a swipe that moves the
		// labels.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop() * 8;
		// Each label takes a quarter of the screen width, so four fit in one row.
		typeWidth = AbleApplication.sWidth / 4;
		// initData must run first because initView hands typeList to the adapter.
		initData();
		initView();
	}

	private void setMarginTop(int page) {
		LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The negative bottom margin matches the top margin, so the list keeps the parent's full
		// height while pushed below the labels.
		layoutParam.setMargins(0, page, 0, -page);
		courseList.setLayoutParams(layoutParam);
		courseList.postInvalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		courseList = (MyListView) findViewById(R.id.courseList);
		adapter = new TypeCourseAdapter(this, this, typeList);
		courseList.setAdapter(adapter);
		courseList.moveFootView();
		courseList.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The category request is repeated on refresh only until one reply has been
				// handled; the course list is always reloaded.
				if (!isLoadTypeSuccess) {
					hashMap.clear();
					ThreadPoolUtils.execute(handler, getCourseTypes, hashMap,
							2, 2);
				}
				hashMap.clear();
				if (AbleApplication.userId != null) {
					hashMap.put("userId", AbleApplication.userId);
				}
				ThreadPoolUtils.execute(handler, commonCourseUrl, hashMap, 1, 1);
			}
		});
		courseList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item positions are one ahead of typeList indexes; position 0 and positions past
				// the end are ignored.
				if ((position - 1) < 0 || (position - 1) > typeList.size() - 1) {
					return;
				}
				MainCourseInfoJson.CourseList info = typeList.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(TypeCourseActivity.this,
						CourseInfoNewActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("reportType", info.reportType);
				bundle.putSerializable("CourseDetInfo", info);
				intent.putExtras(bundle);
				// Request code 101 is matched in onActivityResult.
				startActivityForResult(intent, 101);
			}
		});
		labelView = (LinearLayout) findViewById(R.id.labelView);

		pt = (PageTop) findViewById(R.id.title);
		pt.setText("公开课");
		courseList.setOnTouchListener(this);
		labelView.setVisibility(View.VISIBLE);
		getUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isClick blocks repeated price taps while another screen is opening; returning here
		// re-enables them.
		if (isClick) {
			isClick = false;
		}
	}

	/***
	 * 
	 * <p>
	 * 请求课程类型和公开课列表
	 * </p>
	 */
	private void getUrl() {
		// hashMap is shared, so it is cleared before each request; the category request carries no
		// parameters.
		hashMap.clear();
		ThreadPoolUtils
				.execute(handler, getCourseTypes, hashMap, code2, code2);
		hashMap.clear();
		if (AbleApplication.userId != null) {
			hashMap.put("userId", AbleApplication.userId);
		}
		ThreadPoolUtils.execute(handler, commonCourseUrl, hashMap, 1, 1);
	}

	private void initData() {
		intent = getIntent();
		list = new ArrayList<MainCourseInfoJson.CourseList>();
		typeList = new ArrayList<MainCourseInfoJson.CourseList>();
		tvList = new ArrayList<TextView>();
		bgDrawable = getResources().getDrawable(R.drawable.lable_bg);
		unselectedColor = getResources().getColor(R.color.gray_color);
		selectedColor = getResources().getColor(R.color.green);
		up = new float[2];
		down = new float[2];
		up[0] = 0;
		down[1] = 0;
		// Records the login state at start so onActivityResult can detect a later login.
		if (AbleApplication.userId != null) {
			isLogin = true;
		}
	}

	/** 返回的Json数据 */
	private class ResponseJson {
		/** 课程列表 */
		public ArrayList<MainCourseInfoJson.CourseList> rt;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// A null or empty rt keeps the previous courses. Until the labels exist,
			// freshenListView leaves typeList empty, so courses appear once addCourseType runs.
			ResponseJson rj = gson.fromJson(msg.obj.toString(),
					ResponseJson.class);
			if (rj != null) {
				if (rj.rt != null && rj.rt.size() > 0) {
					list.clear();
					typeList.clear();
					list.addAll(rj.rt);
					typeList.addAll(rj.rt);
				}
			}
			currentLable = allPosition;
			freshenListView();
			break;
		case 2:
			isLoadTypeSuccess = true;
			// Overwriting arg1 here keeps the check after the switch from clearing the flag just
			// set.
			msg.arg1 = -1;
			CourseType type = gson
					.fromJson(msg.obj.toString(), CourseType.class);
			if (null != type) {
				if (!TextUtils.isEmpty(type.rt)) {
					String[] types = type.rt.split(",");
					// The tvList.isEmpty check ensures labels are built only once, even when a
					// refresh reloads the categories.
					if (types.length > 0 && tvList.isEmpty()) {
						addCourseType(types);
					}
				}
			}
			break;
		default:
			break;
		}
		// Every reply ends the pull-to-refresh state, whether or not it parsed.
		courseList.onRefreshComplete();
		if (msg.arg1 == 2) {
			isLoadTypeSuccess = false;
		}
		return super.handleMessage(msg);
	}

	/**
	 * <p>
	 * 添加课程类型标签
	 * </p>
	 * 
	 * @param types
	 */
	private void addCourseType(String[] types) {
		/** 内层父布局行 */
		LinearLayout.LayoutParams paramsRl = new LinearLayout.LayoutParams(
				typeWidth, LayoutParams.MATCH_PARENT);
		/** 内容布局参数 */
		LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
				typeWidth, LayoutParams.MATCH_PARENT);
		/** 外层父布局行 */
		ViewGroup.LayoutParams paramsLl = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(40));
		for (int i = 0; i < types.length; i++) {
			// A new row starts every fourth label. For example, 6 categories give 2 rows, and
			// hight becomes twice the 40dp value.
			if (i % 4 == 0) {
				ll_type = new LinearLayout(this);
				ll_type.setLayoutParams(paramsLl);
				ll_type.setOrientation(LinearLayout.HORIZONTAL);
				ll_type.setGravity(Gravity.CENTER_VERTICAL);
				ll_type.removeAllViews();
				labelView.addView(ll_type);
				hight += DensityUtil.dip2px(40);
			}
			RelativeLayout rlLable = new RelativeLayout(this);
			rlLable.setGravity(Gravity.CENTER);
			rlLable.setLayoutParams(paramsRl);
			TextView textView = new TextView(this);
			rlLable.setTag(i);
			rlLable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the label's index in types, which is also its index in tvList.
					int cl = (Integer) v.getTag();
					currentLable = cl;
					freshenListView();
				}
			});
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(15);
			// If several names match, the last one wins. That label gets narrower side padding.
			if (types[i].contains("超级精品")) {
				supperPosition = i;
				rlLable.setPadding(padding1, padding5, padding1, padding5);
			} else {
				rlLable.setPadding(padding5, padding5, padding5, padding5);
			}
			textView.setLayoutParams(paramsTv);
			textView.setTextColor(unselectedColor);
			textView.setText(types[i]);
			// The label containing this text selects the unfiltered list; allPosition stays -1 if
			// no name matches.
			if (types[i].contains("全部")) {
				this.allPosition = i;
			}
			rlLable.addView(textView);
			ll_type.addView(rlLable);
			tvList.add(textView);
		}
		LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, hight);
		labelView.setLayoutParams(layoutParam);
		// With 2 rows, the list is pushed down by hight, and the up animation moves both views
		// from 0 to -hight.
		setMarginTop(hight);
		up[1] = -hight;
		down[0] = -hight;
		// Once the labels are built, the "all" label is selected and the list is filled.
		currentLable = allPosition;
		freshenListView();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			currentY = event.getY();
			// A new touch resets direction tracking; lastY stays fixed for the whole gesture, so
			// movement is measured from the touch-down point.
			currentDirection = 0;
			lastDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float _currentY = event.getY();
			// 小于阈值，肯定属于误操作
			if (Math.abs(_currentY - lastY) > touchSlop) {
				currentY = _currentY;
				currentDirection = (int) (currentY - lastY);
				if (lastDirection != currentDirection) {
					if (currentDirection < 0) { // 向上
						isDown = false;
						// isUp stops the up animation from repeating during the same drag, and
						// isFirstDown allows the down animation only after an up has run.
						if (!isUp && !isDown) {
							isFirstDown = true;
							animator(labelView, up);
							animator(courseList, up);
							isUp = true;
						}
					} else { // 向下
						isUp = false;
						if (!isDown && isFirstDown) {
							isFirstDown = true;
							animator(labelView, down);
							animator(courseList, down);
							isDown = true;
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the list keep handling its own scrolling and item clicks.
		return false;
	}

	private void animator(Object target, float[] values) {
		// Animating translationY shifts where the views are drawn without changing their layout
		// margins.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(target,
				"translationY", values);
		animator1.setDuration(time);
		animator1.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.priceTv:
			if (!isClick) {
				// The price view's tag must be the course it belongs to.
				courseDet = (CourseList) v.getTag();
				if (courseDet != null) {
					// For enrolled courses, the state is recalculated against the current time,
					// and a state of 1 stops the tap with a toast.
					if (courseDet.isMy != null && courseDet.isMy == 1) {
						// 更新课程状态
						CourseStatusUtil.handleStudyState(courseDet,
								System.currentTimeMillis());
						if (courseDet.courseState == 1) {
							showToast("请等待课程开课！");
							return;
						}
					}
				}
				onClickPrice(courseDet);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set by onClick and read by onClickPrice, which passes this field rather than its parameter
	 * to the directory screen.
	 */
	private CourseList courseDet;

	@SuppressLint("NewApi")
	private void freshenListView() {
		// typeList is cleared and refilled in place because the adapter holds this same list.
		typeList.clear();
		if (tvList != null && tvList.size() > 0) {
			for (int i = 0; i < tvList.size(); i++) {
				selectedTv = tvList.get(i);
				if (currentLable == i) {
					if (currentLable == allPosition) {// 选中的是全部
						typeList.addAll(list);
					} else if (currentLable == supperPosition) {// 选中的是超级精品
						if (list != null) {
							if (list.size() > 0) {
								for (CourseList dto : list) {
									if (dto != null) {
										if (dto.isSupperCourse == 1) {
											typeList.add(dto);
										}
									}
								}
							}
						}
					} else {
						// Other labels match on substring: label text "X" keeps a course whose
						// lessType is "X,Y".
						for (CourseList dto : list) {
							if (dto != null
									&& !TextUtils.isEmpty(dto.lessType)
									&& !TextUtils.isEmpty((selectedTv.getText()
											.toString()))) {
								if (dto.lessType.contains(selectedTv.getText()
										.toString())) {
									typeList.add(dto);
								}
							}
						}
					}
					selectedTv.setTextColor(selectedColor);
					// 设置背景
					if (Build.VERSION.SDK_INT >= 16) {
						selectedTv.setBackground(bgDrawable);
					} else {
						selectedTv.setBackgroundDrawable(bgDrawable);
					}
				} else {
					// selectedTv is tvList.get(i) here too, so each unselected label loses its
					// color and background.
					tvList.get(i).setTextColor(unselectedColor);
					if (Build.VERSION.SDK_INT >= 16) {
						selectedTv.setBackground(null);
					} else {
						selectedTv.setBackgroundDrawable(null);
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * <p>
	 * 已加入的课程进入课程目录，否则进入课程详情界面
	 * </p>
	 * 
	 */
	private void onClickPrice(MainCourseInfoJson.CourseList info) {
		isClick = true;
		// Enrolled courses open the directory screen directly; others open the detail screen and
		// report back under request 101.
		if (null != info.isMy && info.isMy == 1) {
			Intent intent = new Intent(TypeCourseActivity.this,
					CourseDirectoryVideoActivityNew.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("courseList", courseDet);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(TypeCourseActivity.this,
					CourseInfoNewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("CourseDetInfo", info);
			intent.putExtra("reportType", info.reportType);
			intent.putExtras(bundle);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// isLogin is set in initData and after this reload. If the user logged in on another page
		// since then, the public courses are reloaded once with the userId.
		if (!isLogin && AbleApplication.userId != null) {
			hashMap.clear();
			if (AbleApplication.userId != null) {
				hashMap.put("userId", AbleApplication.userId);
			}
			ThreadPoolUtils.execute(handler, commonCourseUrl, hashMap, 1, 1); // 刷新公开课
			isLogin = true;
		}
		if (requestCode == 101) {
			// Result 99 refreshes, passes 99 to the caller and closes this screen. Result -100
			// refreshes and sets result 2 but stays open.
			if (resultCode == 99 || resultCode == -100) {
				freshenListView();
				if (resultCode == 99) {
					setResult(99);
					finish();
				} else {
					setResult(2);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
