/*
 * Drives a home screen with two switchable course lists, recommended courses and in-school
 * courses, chosen by a radio group. Each list is filled by a request posted through
 * ThreadPoolUtils with the shared hashMap as parameters. Replies come back to handleMessage, where
 * msg.what picks the parser and arg1 picks which list ends its refresh. The raw recommended-course
 * reply is cached in SharedPreferences and reused on later starts, and every parsed course is
 * flagged against the global enrolled list AbleApplication.ciList. Login changes arrive through a
 * broadcast receiver, and activity results with request codes 101 and 102 trigger reloads or a tab
 * switch.
 */
package com.ralnoto.wisdomtree.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.enroll.CourseRecruitList1Activity;
import com.ralnoto.wisdomtree.course.search.activity.CourseTypeListActivity;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.frame.Action;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newstudent.StudentInfoActivity;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as its own listener for button clicks, row clicks, enroll buttons and tab changes, and for
 * the recommended list's footer and pull-to-refresh; the in-school list gets a separate refresh
 * listener in init.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MainFragmentAdapter.ClickListener, RadioGroup.OnCheckedChangeListener,
		MyListView.OnFootClickListener, MyListView.OnRefreshListener {

	private View view;
	private TextView entrance;
	private LinearLayout no_cou;
	/**
	 * Size of AbleApplication.ciList when last seen, or -1 before any list was seen. onResume and
	 * changeStateListener compare it with the current size to redraw the adapters after the
	 * enrolled set changes.
	 */
	private int courseCount = -1;
	
	//推荐课程
	private RadioGroup rg;
	private MyListView allcourse;
	private MyListView choosecourse;
	private MainFragmentAdapter allAdapter;
	private MainFragmentAdapter choAdapter;
	private ArrayList<RecomCou> recomCous;
	private ArrayList<RecomCou> schCous;
	private String allCourseUrl = IP.HXAPP+"/app-web-service/appserver/admin/getRecommendCourses";
	/**
	 * Key under which handleMessage case 1 stores the last raw recommended-course reply; init and
	 * changeStateListener read it back.
	 */
	private final String cacheKey = "courselistAllCourse";
	/**
	 * Set once a network reply for that list has been parsed. changeStateListener fetches only
	 * while the flag is false, and changeLoginInfo resets allState on logout.
	 */
	private boolean allState = false;
	private boolean schState = false;
	private SharedPreferenceUtil spu;
	
	/**
	 * Course whose enroll button was pressed last. handleMessage case 2 reads its courseId, so it
	 * must be set before findPCourseDetail runs.
	 */
	private RecomCou rc;
	private CourseInfo cinfo;
	
	//课程报名
	private String courseDetailUrl = IP.ONLINE+"/CreateCourse/app/findPCourseDetail";
	private String myCourseUrl = IP.ONLINE+"/onlineSchool/app/findCourseByUserId";
	
	//校内选课
	private TextView text;
	private String schCouUrl = IP.ONLINE+"/onlineSchool/app/findRecruitsInfo";
	
	private MainGroupActivity parentActivity;
	private MyAlertDialog exitDialog;
	private Intent intent; 
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives for the fragment's whole
	 * lifetime.
	 */
	private BroadcastReceiver loginOrLoginoutReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences file is named after this class, so the cache is private to this fragment.
		spu = new SharedPreferenceUtil(ctx, getClass().getName(),
				Context.MODE_PRIVATE);
		parentActivity = (MainGroupActivity) getActivity();
		intent = new Intent();
		recomCous = new ArrayList<MainFragment.RecomCou>();
		schCous = new ArrayList<MainFragment.RecomCou>();
		// Seeds courseCount only when the enrolled list already exists; otherwise it stays -1 and
		// no size comparison runs until case 5 or changeStateListener records a size.
		if (AbleApplication.ciList != null) {
			courseCount = AbleApplication.ciList.size();
		}

		loginOrLoginoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changeLoginInfo();
			}
		};
		Action.setLoginStatusChangeReceiver(ctx, loginOrLoginoutReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must run first because changeLoginInfo uses allAdapter and allcourse, which are
		// built there.
		init();
		changeLoginInfo();
		return view;
	}

	private void init() {
		view = View.inflate(ctx, R.layout.activity_main2, null);

		entrance = (TextView) view.findViewById(R.id.entrance);
		entrance.setOnClickListener(this);
		if (StartActivity.isShowEntraceNet) {
			entrance.setVisibility(View.VISIBLE);
		}else {
			entrance.setVisibility(View.GONE);
		}
		
		no_cou = (LinearLayout) view.findViewById(R.id.no_cou);
		no_cou.setVisibility(View.GONE);

		// //////////推荐课程
		rg = (RadioGroup) view.findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(this);
		text = (TextView) view.findViewById(R.id.text);

		view.findViewById(R.id.rightBtn1).setVisibility(View.GONE);
		view.findViewById(R.id.rightBtn2).setOnClickListener(this);
		
		allcourse = (MyListView) view.findViewById(R.id.allcourse);
		allcourse.setFootVisibility(View.GONE);
		allcourse.setOnItemClickListener(this);
		allcourse.setonRefreshListener(this);
		allAdapter = new MainFragmentAdapter(ctx, recomCous);
		allcourse.setAdapter(allAdapter);
		allAdapter.addOnClickListener(this);
		allcourse.setVisibility(View.VISIBLE);

		choosecourse = (MyListView) view.findViewById(R.id.choosecourse);
		choosecourse.setFootVisibility(View.GONE);
		choosecourse.setOnItemClickListener(this);
		// The in-school list refreshes through getSchCourse directly, because this fragment's own
		// onRefresh always reloads recommended courses.
		choosecourse.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getSchCourse();
			}
		});
		choAdapter = new MainFragmentAdapter(ctx, schCous);
		choosecourse.setAdapter(choAdapter);
		choAdapter.addOnClickListener(this);
		
		// A cached reply wins over a network request. The empty middle branch leaves an already
		// filled list untouched when the view is rebuilt. A cache hit does not set allState.
		String cacheString = spu.getJsonContent(cacheKey, null);
		if (!TextUtils.isEmpty(cacheString)) {
			handleJsonString(cacheString);
		} else if (recomCous != null && recomCous.size() != 0) {
		} else {
			getAllCourse();
		}
	}

	private void changeLoginInfo() {
		// On logout the recommended list is emptied and allState reset, so the next
		// changeStateListener call loads again. On login the list is asked to refresh.
		if (AbleApplication.userId == null) {
			recomCous.clear();
			allState = false;
			allAdapter.notifyDataSetChanged();
			return;
		}
		allcourse.doRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws only the visible list. The in-school list is redrawn only while a user id is
		// present.
		if (AbleApplication.ciList != null && courseCount != -1) {
			if (courseCount != AbleApplication.ciList.size()) {//用户状态改变
				if (allcourse.getVisibility() == View.VISIBLE) {
					allAdapter.notifyDataSetChanged();
				} else if (!TextUtils.isEmpty(AbleApplication.userId)) {
					choAdapter.notifyDataSetChanged();
				}
				courseCount = AbleApplication.ciList.size();
			}
		}
	}

	private void getAllCourse() {
		// hashMap is shared by every request method and is cleared first so parameters from the
		// previous request do not carry over. The trailing 1, 1 match handleMessage case 1 and the
		// arg1 == 1 branch.
		hashMap.clear();
		ThreadPoolUtils.execute(handler, allCourseUrl, hashMap, 1, 1);
	}

	public void getSchCourse() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// The codes 4, 2 match handleMessage case 4 and the arg1 == 2 branch of the in-school
		// list.
		ThreadPoolUtils.execute(handler, schCouUrl, hashMap, 4, 2);
	}

	public void findPCourseDetail(String courseId) {// 课程详情
		hashMap.clear();
		hashMap.put("courseId", courseId);
		// Code 2 routes the reply to handleMessage case 2, which opens the recruit list.
		ThreadPoolUtils.execute(handler, courseDetailUrl, hashMap, 2);
	}

	private void toStudentInfoActivity() {
		// Without a user id this opens StudentInfoActivity with from set to -2. Otherwise the exit
		// dialog's confirming button logs out and calls this method again.
		if (AbleApplication.userId == null) { // 没登陆去登陆
			Intent intent = new Intent(ctx, StudentInfoActivity.class);
			intent.putExtra("from", -2);
			startActivityForResult(intent, 0);
		} else {// 注销
			showeExitDialog();
		}
	}

	private void showeExitDialog() {
		// Built on first use and reused on every later call.
		if (exitDialog == null) {
			exitDialog = new MyAlertDialog.Builder(ctx)
					.setMessage("你需要退出当前账号\n才能继续完成跨校共享课程报到")
					.setPositiveButton("取消", null)
					.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppSystem.loginOut(ctx);
									toStudentInfoActivity(); // 跳转登陆
								}
							}).create();
		}
		exitDialog.show();
	}

	private void handleJsonString(String jsonStr) {
		JSON json = gson.fromJson(jsonStr, new TypeToken<JSON>() {
		}.getType());
		recomCous.clear();
		// For each course, the scan of ciList stops at the first matching courseId, setting
		// myCourse true and copying roleFlag; each mismatch before it sets false. With ciList ids
		// "7","9" and course "9", the flag goes false, then true. With a null or empty ciList the
		// flag keeps its parsed value.
		for (RecomCou r : json.rt) {
			if (AbleApplication.ciList != null) {
				for (MyCourse mc : AbleApplication.ciList) {
					if (mc.courseId.equals(r.courseId)) {
						r.myCourse = true;
						r.roleFlag = mc.roleFlag;
						break;
					} else {
						r.myCourse = false;
					}
				}
			}
			recomCous.add(r);
		}
		allcourse.onLoadFinal();
		allAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Parses the same way as handleJsonString, but also dismisses the dialog, sets allState,
		// caches the raw reply for the next start and hides the footer.
		case 1:
			dialog.dismiss();
			allState = true;
			spu.setJsonContent(cacheKey, msg.obj.toString());
			JSON json = gson.fromJson((String) msg.obj,
					new TypeToken<JSON>() {
					}.getType());
			recomCous.clear();
			for (RecomCou r : json.rt) {
				if (AbleApplication.ciList != null) {
					for (MyCourse mc : AbleApplication.ciList) {
						if (mc.courseId.equals(r.courseId)) {
							r.myCourse = true;
							r.roleFlag = mc.roleFlag;
							break;
						} else {
							r.myCourse = false;
						}
					}
				}
				recomCous.add(r);
			}
			allcourse.onLoadFinal();
			allcourse.setFootVisibility(View.GONE);
			allAdapter.notifyDataSetChanged();
			break;
		case 2:
			dialog.dismiss();
			Json1 json1 = gson.fromJson((String) msg.obj,
					new TypeToken<Json1>() {
					}.getType());
			cinfo = json1.rt;
			if (cinfo != null) {
				// Copies rc's id into the detail as an int, so rc.courseId must parse as a decimal
				// integer.
				cinfo.courseId = Integer.parseInt(rc.courseId);
			}
			if (json1.rt == null|| json1.rt.recruits == null|| json1.rt.recruits.size() == 0) {
				showToast("暂无招生");
			} else {
				ArrayList<CourseInfo.RecruitItem> ris = new ArrayList<CourseInfo.RecruitItem>();
				// Opener 1 keeps recruits whose recruitId is non-empty and not "0". Opener 2 also
				// requires recruitFor == 1. Any other opener keeps none. For ids "12", "0", ""
				// under opener 1, only "12" survives.
				for (int i = 0; i < cinfo.recruits.size(); i++) {
					CourseInfo.RecruitItem ri = cinfo.recruits.get(i);
					if (cinfo.courseOpener == 1) {
						if (!TextUtils.isEmpty(ri.recruitId) && !"0".equals(ri.recruitId)) {
							ris.add(ri);
						}
					}else if (cinfo.courseOpener == 2) {
						if (!TextUtils.isEmpty(ri.recruitId) && !"0".equals(ri.recruitId)&& ri.recruitFor == 1) {
							ris.add(ri);
						}
					}
				}
				if (ris.size() == 0) {
					showToast("暂无招生");
				} else {
					cinfo.recruits = ris;
					if (cinfo.courseOpener == 1|| cinfo.courseOpener == 2) {
						intent.setClass(ctx,CourseRecruitList1Activity.class);
						intent.putExtra("CourseInfo", cinfo);
						// Launched through parentActivity with request code 101; the filtered list
						// replaces the original recruits.
						parentActivity.startActivityForResult(intent, 101);
					} else {
						showToast("暂无招生");
					}
				}
			}
			break;
		case 4:
			// An empty reply shows the no_cou placeholder and leaves schCous as it was.
			schState = true;
			JSON json2 = gson.fromJson((String) msg.obj,
					new TypeToken<JSON>() {
					}.getType());
			if (json2.InternalRecruitDtoApps == null|| json2.InternalRecruitDtoApps.size() == 0) {
				choosecourse.onLoadFinal();
				no_cou.setVisibility(View.VISIBLE);
			} else {
				no_cou.setVisibility(View.GONE);
				schCous.clear();
				// Each SchoolCou is copied field by field into a RecomCou so both lists can share
				// MainFragmentAdapter. Fields with no counterpart, such as recruitId, are dropped.
				for (SchoolCou sc : json2.InternalRecruitDtoApps) {
					RecomCou rc = new RecomCou();
					rc.courseFee = sc.payMoney;
					rc.courseId = sc.courseId;
					rc.courseLable = sc.courseTag;
					rc.courseName = sc.courseName;
					rc.img = sc.coursePic;
					rc.schoolName = sc.schoolName;
					rc.studentCounts = sc.studyCount;
					rc.teacherHeadPic = sc.teacherPic;
					rc.teacherName = sc.teacherName;
					if (AbleApplication.ciList != null) {
						for (MyCourse mc : AbleApplication.ciList) {
							if (mc.courseId.equals(rc.courseId)) {
								rc.myCourse = true;
								rc.roleFlag = mc.roleFlag;
								break;
							} else {
								rc.myCourse = false;
							}
						}
					}
					schCous.add(rc);
				}
				choosecourse.onLoadFinal();
				choAdapter.notifyDataSetChanged();
			}
			break;
		case 5:
			// Replaces the global enrolled list only when courseState is nonzero or no list exists
			// yet. It then records the size, so later comparisons start from this list.
			if (AbleApplication.courseState != 0|| AbleApplication.ciList == null) {
				MyFragment.CourseListResponse json3 = gson.fromJson((String) msg.obj,new TypeToken<MyFragment.CourseListResponse>(){
				}.getType());
				if (json3 != null) {
					AbleApplication.ciList = CommonWisdom.getList(json3);
					AbleApplication.curTime = json3.curTime;
				}
			}
			courseCount = AbleApplication.ciList.size();
			break;
		case -3:
			// Ends the refresh state of both lists and hides the recommended footer.
			choosecourse.onRefreshComplete();
			allcourse.onRefreshComplete();
			allcourse.setFootVisibility(View.GONE);
			break;
		}
		// Runs after every case; arg1 names the list whose pull-to-refresh should end.
		if (msg.arg1 == 1) {
			allcourse.onRefreshComplete();
		} else if (msg.arg1 == 2) {
			choosecourse.onRefreshComplete();
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rightBtn2:
			intent.setClass(ctx, MipcaActivityCapture.class);
			// The tag extra tells the scan activity which screen opened it.
			intent.putExtra("tag", "MainFragment");
			ctx.startActivity(intent);
			break;
		case R.id.rightBtn1:
			intent.setClass(ctx, CourseTypeListActivity.class);
			ctx.startActivity(intent);
			break;
		case R.id.entrance:
			toStudentInfoActivity();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Position 0 is ignored. Other rows carry their RecomCou as the view tag.
		if (position == 0) {
			return;
		} else {
			RecomCou recomCou = (RecomCou) view.getTag();
			intent.setClass(ctx, CourseDetailActivity.class);
			intent.putExtra("courseId", recomCou.courseId);
			intent.putExtra("img", recomCou.img);
			intent.putExtra("courseName", recomCou.courseName);
			intent.putExtra("teaHeadUrl", recomCou.teacherHeadPic);
			// Request 101 lets a result of 1 or 2 reload the recommended courses in
			// onActivityResult.
			startActivityForResult(intent, 101);
		}
	}

	@Override
	public void onDestroy() {
		ctx.unregisterReceiver(loginOrLoginoutReceiver);
		super.onDestroy();
	}

	@Override
	public void onEnrollClick(View v) {
		// Enrolled courses open directly through the matching MyCourse. Other courses first fetch
		// their detail, which is answered in handleMessage case 2.
		rc = (RecomCou) v.getTag();
		if (AbleApplication.userId != null) {
			if (rc.myCourse) {
				for (MyCourse mc : AbleApplication.ciList) {
					if (mc.courseId.equals(rc.courseId)) {
						CommonWisdom.toActivity(this, null, mc);
						break;
					}
				}
			} else {
				dialog.show();
				findPCourseDetail(rc.courseId);
			}
		} else {
			showLogin();
		}
	}

	private void showLogin() {
		new MyAlertDialog.Builder(ctx)
				.setMessage("你还未登陆，是否现在去登陆?")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								intent.setClass(parentActivity,
										LoginActivity.class);
								// Request 101 means a result of 99 reloads the enrolled list
								// through getCourseList and case 5.
								startActivityForResult(intent, 101);
							}
						}).setNegativeButton("取消", null).create().show();
	}

	private void getCourseList() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// Code 5 routes the reply to handleMessage case 5, which replaces AbleApplication.ciList.
		ThreadPoolUtils.execute(handler, myCourseUrl, hashMap, 5);
	}

	// 切换推荐课程与校内选课
	@Override
	public void onCheckedChanged(final RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.left:
			text.setText("推荐课程");
			no_cou.setVisibility(View.GONE);
			choosecourse.setVisibility(View.GONE);
			allcourse.setVisibility(View.VISIBLE);
			// Switching back fetches only when the recommended list is empty.
			if (recomCous == null || recomCous.size() == 0) {
				getAllCourse();
			}
			break;
		case R.id.right:
			// Both dialog buttons check the left tab again, so the in-school tab never shows
			// without a user. The confirming button also starts login with request 102, which
			// onActivityResult uses to reopen the in-school tab.
			if (AbleApplication.userId == null) {// 没登陆
				new MyAlertDialog.Builder(ctx)
						.setMessage("你还未登陆，是否现在去登陆?")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										intent.setClass(parentActivity,
												LoginActivity.class);
										startActivityForResult(intent, 102);
										((RadioButton) group.findViewById(R.id.left)).setChecked(true);
									}
								})
						.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((RadioButton) group.findViewById(R.id.left)).setChecked(true);
									}
								}).create().show();
			} else {
				text.setText("校内选课");
				allcourse.setVisibility(View.GONE);
				choosecourse.setVisibility(View.VISIBLE);
				if (schCous == null || schCous.size() == 0) {
					dialog.show();
					getSchCourse();
				}
			}
			break;
		}
	}

	@Override
	public boolean changeStateListener(boolean isShow) {
		if (isShow) {
			if (allcourse.getVisibility() == View.VISIBLE) {
				// Loads only when the network flag is set and no network reply has been parsed;
				// the cache still wins over a request.
				if (AbleApplication.netWorkFlag && !allState) {
					String cacheString = spu.getJsonContent(cacheKey, null);
					if (!TextUtils.isEmpty(cacheString)) {
						handleJsonString(cacheString);
					} else {
						getAllCourse();
					}
				}
				if (AbleApplication.ciList != null) {
					if (courseCount != -1) {
						if (courseCount != AbleApplication.ciList.size()) {// 用户状态改变
							allAdapter.notifyDataSetChanged();
						}
					}
					courseCount = AbleApplication.ciList.size();
				}
			} else if (!TextUtils.isEmpty(AbleApplication.userId)) {
				if (!schState && AbleApplication.netWorkFlag) {
					getDialog().show();
					getSchCourse();
				}
				if (AbleApplication.ciList != null) {
					if (!TextUtils.isEmpty(AbleApplication.userId)) {
						if (courseCount != -1) {
							if (courseCount != AbleApplication.ciList.size()) {
								choAdapter.notifyDataSetChanged();
							}
						}
					}
					courseCount = AbleApplication.ciList.size();
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 reloads recommended courses for any request code, and so does 101 with result
		// 1. 101 with 99 reloads the enrolled list. 102 with 99 selects the in-school tab and
		// loads it if empty.
		if ((requestCode == 101 && resultCode == 1)|| resultCode == 2) {
			getAllCourse();
		} else if (requestCode == 101&& resultCode == 99) {
			getCourseList();
		} else if (requestCode == 102&& resultCode == 99) {
			RadioButton right = (RadioButton) rg.findViewById(R.id.right);
			right.setChecked(true);
			text.setText("校内选课");
			allcourse.setVisibility(View.GONE);
			choosecourse.setVisibility(View.VISIBLE);
			if (schCous == null || schCous.size() == 0) {
				dialog.show();
				getSchCourse();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * One reply shape for two requests: rt for recommended courses and InternalRecruitDtoApps for
	 * in-school courses. Gson leaves the absent field null.
	 */
	private class JSON{
		public ArrayList<RecomCou> rt;
		public ArrayList<SchoolCou> InternalRecruitDtoApps;
	}
	
	private class Json1{
		public CourseInfo rt;
	}
	
	/**
	 * Row model for both lists. myCourse and roleFlag are set from ciList after parsing.
	 */
	public class RecomCou implements Serializable{
		private static final long serialVersionUID = 1L;

		public String courseId;
		public int roleFlag;
		public String courseName;
		public String img;
		public String teacherName;
		public String teacherHeadPic;
		public String type;
		public String courseFee;
		public String studentCounts;
		public String courseLable;
		public String schoolName;
		public boolean myCourse;
	}
	
	public class SchoolCou implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String courseId;
		public String schoolId;
		public String coursePic;
		public String studyCount;
		public String teacherName;
		public String teacherPic;
		public String teacherId;
		public String courseTag;
		public String courseName;
		public String payMoney;
		public String recruitName;
		public String schoolName;
		public String recruitId;
	}

	/**
	 * A footer click on the recommended list reloads it from the network.
	 */
	@Override
	public void onClick() {
		getAllCourse();
	}

	/**
	 * Pull-to-refresh on the recommended list reloads it.
	 */
	@Override
	public void onRefresh() {
		getAllCourse();
	}
}
