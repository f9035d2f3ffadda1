/*
 * Shows the home course tab: a list whose header holds a banner pager and a school course card,
 * followed by course rows from CourseFragmentAdapter. getBannerAndCourse posts a request with the
 * user and school ids. handleMessage receives the reply, caches a successful JSON string under
 * cacheKey and falls back to that cache when the request fails. Either way it passes the parsed
 * data to goHandle, which fills the banner, the adapter and the header card. goHandle also sets
 * isAuth, type, inner and share, which clickCreditView reads when the card is tapped; login and
 * logout broadcasts and pull-to-refresh reload the data.
 */
package com.ralnoto.wisdomtree.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivity;
import com.ralnoto.wisdomtree.course.course.activity.OverseasActivity;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseChooseActivity;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseFragmentAdapter;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseInfoActivity;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseStatusUtil;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoInitUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PointViewPager;

import java.util.ArrayList;

public class CourseFragment extends BaseFragment implements View.OnClickListener {

	private BroadcastReceiver isLoginReceiver;
	private CustomDialog customDialog;
	private MyListView courseListView;
	private PointViewPager mViewPager;
	/**
	 * Course last chosen from a price button or row; the end-course dialog's positive button opens
	 * this course's directory.
	 */
	private MainCourseInfoJson.CourseList courseDet;
	/**
	 * Set by onClickPrice so repeated taps start only one screen; onResume clears it when the user
	 * comes back.
	 */
	private boolean isClick;
	
	public  String vpCache;
	private String courseUrl = IP.HXAPP + "/app-web-service/student/home/getHomeData";

	private final int code1 = 0x1;
	private final int code2 = 0x2;
	/**
	 * Preference key under which the last successful home response JSON is kept, so the list can
	 * be shown when a request fails.
	 */
	private final String cacheKey = "allCourseList1";
	private RelativeLayout rl_heard;
	private View heardViewPager;


	private CourseFragmentAdapter mCoursedapter;

	/**
	 * Null or 0 makes clickCreditView show the info dialog instead of opening the course chooser.
	 */
	private Integer isAuth;
	private String overseasUrl;
	private MainCourseInfoJson.Inner inner;

	/**
	 * The same list instance is handed to the pager in setViews and refilled in handleJsonString1,
	 * so pager click positions index into it.
	 */
	private ArrayList<MainCourseInfoJson.Banner> vpList;

	private TextView creditTv;

	private TextView creditInfo;
	private TextView creditTag;

	private ImageView img;

	private PhotoInitUtils piu;
	private int typeShare = 0;
	private int typeInner = 0;
	private MainCourseInfoJson.Share share;
	/**
	 * Header card mode set in goHandle: 1 both inner and share courses, 2 inner only, 3 share
	 * only, 4 neither; sent to CourseChooseActivity.
	 */
	private int type;
	private MainCourseInfoJson.CourseList dto;
	/**
	 * Refreshed on each request and read again by goHandle to choose between stored school data
	 * and the response.
	 */
	private String schoolid;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// 添加监听登录成功的操作
		isLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getBannerAndCourse();
			}
		};
		// One receiver is registered for both login-status and logout broadcasts, so either event
		// reloads; onDestroy unregisters it once.
		Action.setLoginStatusChangeReceiver(ctx, isLoginReceiver);
		Action.setOutLoginReceiver(ctx, isLoginReceiver);
	}

	private void initData() {
		mCoursedapter = new CourseFragmentAdapter(ctx, this);
		piu = new PhotoInitUtils(ctx);
	}

	public void onResume() {
		super.onResume();
		// Clearing the guard lets a price tap open a screen again after the user returns.
		if (isClick) {
			isClick = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(ctx, R.layout.fragment_course_layout, null);
		rl_heard = (RelativeLayout) view.findViewById(R.id.rl_heard);
		// The header bar background starts fully transparent.
		rl_heard.getBackground().setAlpha(0);
		//ViewPager
		heardViewPager = View.inflate(ctx, R.layout.listview_heard_viewpager, null);
		mViewPager = (PointViewPager) heardViewPager.findViewById(R.id.pvp_listview_heard);
		heardViewPager.findViewById(R.id.openCourse).setOnClickListener(this);
		heardViewPager.findViewById(R.id.creditCourse).setOnClickListener(this);
		img = (ImageView) heardViewPager.findViewById(R.id.img);
		creditTv = (TextView) heardViewPager.findViewById(R.id.creditTv);
		creditInfo = (TextView) heardViewPager.findViewById(R.id.creditInfo);
		creditTag = (TextView) heardViewPager.findViewById(R.id.creditTag);
		//重新定义控件宽高
		float width = AbleApplication.sWidth;
		// Pager height keeps a fixed ratio to screen width; for example width 1080 gives 1080 /
		// 1.8029 ≈ 599 px after the int cast.
		float height = (float) (width/1.8028846153846154);
		mViewPager.setLayoutParams(new FrameLayout.LayoutParams((int)width,(int)height));

		courseListView = (MyListView) view.findViewById(R.id.lv_course);
		courseListView.addHeaderView(heardViewPager);
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below 2 are not course rows, so position 2 maps to adapter item 0.
				if (position -2 >= 0) {
					MainCourseInfoJson.CourseList info = mCoursedapter.getItemContent(position - 2);
					if (info != null) {
						Intent intent = new Intent();
						intent.setClass(ctx, CourseInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("CourseDetInfo", info);
						intent.putExtra("reportType", info.reportType);
						intent.putExtras(bundle);
                        // startActivityForResult on a fragment that is not attached would throw,
                        // so the launch is skipped then.
                        if (isAdded()){
                            startActivityForResult(intent, 101);
                        }
					}
				}
			}
		});

		MyListView.OnRefreshListener onRefreshListener = new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh is ignored when the host activity is gone or finishing.
				if (getActivity()==null||getActivity().isFinishing()){
					return;
				}
                if (isAdded()){
                    getBannerAndCourse();
                }
			}
		};

		courseListView.setonRefreshListener(onRefreshListener);
		courseListView.setFootVisibility(View.VISIBLE);
		vpList = new ArrayList<MainCourseInfoJson.Banner>();
		// Passes 6dp, converted to pixels for this screen, to the pager.
		mViewPager.setWidth(DisplayUtil.dip2px(getContext(),6));
		mViewPager.setViews(vpList, new PointViewPager.OnVPItemClickListener() {
			@Override
			public void onItemClick(View itemView) {
				// Each pager item carries its index into vpList as its tag.
				int position = (Integer) itemView.getTag();
				MainCourseInfoJson.Banner liveInfo = vpList.get(position);
				Intent intent = new Intent();

				// Type 1 opens course info built from the banner fields, with courseId and
				// recruitId parsed from strings to int. Type 2 opens the web detail. Any other
				// type, including the placeholder's 3, does nothing.
				if (liveInfo.type == 1) {
					MainCourseInfoJson.CourseList info = new MainCourseInfoJson.CourseList();
					info.courseId = Integer.parseInt(liveInfo.courseId);
					info.coursePicUrl = liveInfo.img;
					info.courseName = liveInfo.courseName;
					info.recruitId = Integer.parseInt(liveInfo.recruitId);
					info.coursePrice = liveInfo.price;

					intent.setClass(ctx, CourseInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("CourseDetInfo", info);
					intent.putExtra("reportType", liveInfo.reportType);
					intent.putExtra("isBanner", true);
					intent.putExtras(bundle);
                    if (isAdded()){
                        startActivityForResult(intent, 101);
                    }
				} else if (liveInfo.type == 2) {
					if (liveInfo !=null && !TextUtils.isEmpty(liveInfo.htmlFive)){
						// Banners whose htmlFive contains the fixed address checked here are not
						// opened.
						if (!liveInfo.htmlFive.contains("http://abc.com")){
							if (liveInfo !=null && liveInfo.htmlFive !=null){
								Bundle bundle = new Bundle();
								bundle.putSerializable("vpInfo", liveInfo);
								intent.putExtras(bundle);
								intent.setClass(ctx, CourseDetailFromViewPagerActivity.class);
								ctx.startActivity(intent);
							}
						}
					}
				}
			}
		});
		mViewPager.setPointPosition();
		courseListView.setAdapter(mCoursedapter);
		courseListView.moveFootView();

		// The first load runs every time the view is created.
		getBannerAndCourse();
		return view;
	}

	/**
	 * Builds the request parameters in the inherited hashMap and posts them with code2. Clearing
	 * the map first stops a logged-out user from sending the old userId. schoolId is left out when
	 * it is empty or the literal "null" string. The schoolid field set here is what goHandle reads
	 * when the reply arrives.
	 */
	private void getBannerAndCourse() {
        hashMap.clear();
		if (AbleApplication.userId != null){
            hashMap.put("userId",AbleApplication.userId);
		}
		schoolid = AbleApplication.config.getUser("schoolId");
		if (!TextUtils.isEmpty(schoolid) && !"null".equals(schoolid)) {
			hashMap.put("schoolId", schoolid);
		}
		ThreadPoolUtils.execute(handler, courseUrl, hashMap, code2,code2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isLoginReceiver != null) {
			ctx.unregisterReceiver(isLoginReceiver);
		}
		if (mViewPager != null) {
			// Drops queued pager messages so none run after the fragment is destroyed.
			mViewPager.handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

			case code2:
				// Resetting arg1 keeps the trailing block, which shows the dialog, from running
				// after a success.
				msg.arg1 = -1;
				courseListView.onLoadFinal();
				courseListView.onRefreshComplete();
				MainCourseInfoJson json = gson.fromJson(msg.obj.toString(), MainCourseInfoJson.class);
				// Only status "200" is cached and shown; any other reply leaves the list as it
				// was.
				if (json != null && json.status != null && "200".equals(json.status)) {
					SharedPreferenceUtil.putString(cacheKey, msg.obj.toString(), ctx);
					if (json.rt != null) {
						goHandle(json);
					}
				}

				break;
			case -1:
				if (msg.arg1 == code2) {
					// On failure the last cached success is parsed and shown, if one exists.
					String cache = SharedPreferenceUtil.getString(cacheKey, null, ctx);
					if (!TextUtils.isEmpty(cache)) {
						MainCourseInfoJson cacheJson = gson.fromJson(cache, MainCourseInfoJson.class);
						if (cacheJson != null && cacheJson.rt != null) {
							goHandle(cacheJson);
						}
					}
				}
				break;
			default:
				break;
		}
		// Reached only on the failure path. Shows getDialog() when the activity is alive and ends
		// the list's load and refresh states.
		if (msg.arg1 == code2) {
			if (getActivity()!=null && !getActivity().isFinishing() && getDialog() != null) {
				getDialog().show();
			}
			courseListView.onLoadFinal();
			courseListView.onRefreshComplete();
		}
		return super.handleMessage(msg);
	}

	/**
	 * Applies a parsed response to the banner, the course list and the header card. With a stored
	 * schoolId, the card uses the stored school name and image. Otherwise it reads authInfo from
	 * the response, and when isAuth is 1 it stores those fields, so the next load takes the stored
	 * branch. Without a user, or when not authorized, the card shows the default picture and text.
	 */
	private void goHandle(MainCourseInfoJson json) {
		if (!TextUtils.isEmpty(schoolid) && !"null".equals(schoolid)) {
			// With a stored school, isAuth comes from stored config, and an empty stored value
			// gives null; otherwise it comes from the response.
			if (!TextUtils.isEmpty(AbleApplication.config.getUser("isAuth"))) {
				isAuth = Integer.parseInt(AbleApplication.config.getUser("isAuth"));
			} else {
				isAuth = null;
			}
		} else {
			isAuth = json.rt.isAuth;
		}
		overseasUrl = json.rt.overseasUrl;
		handleJsonString1(json.rt.banner, json.rt.course);
		mCoursedapter.divideType(json.rt.course);
		mCoursedapter.notifyDataSetChanged();
		if (AbleApplication.userId != null) {
			if (!TextUtils.isEmpty(schoolid) && !"null".equals(schoolid)) {
				piu.initPhoto(img, AbleApplication.config.getUser("schoolIdImage"));
				String schoolname = AbleApplication.config.getUser("schoolIdName");
				creditTv.setText(schoolname);
				if (schoolname != null) {
					// Longer names get smaller text: up to 8 chars 18dip, 9–10 chars 16dip, 11 or
					// more 14dip; a 9-character name gets 16dip.
					if (schoolname.length() <= 8) {
						creditTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					} else if (schoolname.length() > 8 && schoolname.length() <= 10) {
						creditTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					} else if (schoolname.length() > 10) {
						creditTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}
				}
				if (json.rt.authSchoolCourse != null) {
					if (json.rt.authSchoolCourse.inner != null) {
						inner = json.rt.authSchoolCourse.inner;
					}
					if (json.rt.authSchoolCourse.share != null) {
						share = json.rt.authSchoolCourse.share;
					}
					// A count only counts when it is non-null and not "0". For example, inner "5"
					// with share "0" gives typeInner 1, typeShare 0 and type 2.
					if (json.rt.authSchoolCourse.inner != null && json.rt.authSchoolCourse.inner.count != null && !"0".equals(json.rt.authSchoolCourse.inner.count)) {
						typeInner = 1;
					} else {
						typeInner = 0;
					}
					if (json.rt.authSchoolCourse.share != null && json.rt.authSchoolCourse.share.count != null && !"0".equals(json.rt.authSchoolCourse.share.count)) {
						typeShare = 1;
					} else {
						typeShare = 0;
					}

					// The tag stays hidden except in the share-only case 3.
					creditTag.setVisibility(View.GONE);
					if (typeInner == 1) {
						creditInfo.setText("课程中心");
						if (typeShare == 1) {
							type = 1;
						} else {
							type = 2;
						}
					} else if (typeShare == 1) {
						type = 3;
						creditInfo.setText("学分课");
						creditTag.setVisibility(View.VISIBLE);
					} else {
						creditInfo.setText("该学校还没有选课哦");
						type = 4;
					}
				}
			} else {
				if (json.rt.authInfo != null && AbleApplication.userId != null) {
					if (json.rt.isAuth == 1) {
						piu.initPhoto(img, json.rt.authInfo.image);
						if (!TextUtils.isEmpty(json.rt.authInfo.image)) {
							// Saving these values gives the next load a stored schoolId, so it
							// follows the stored-school branch above.
							AbleApplication.config.setUser("schoolIdImage", json.rt.authInfo.image);
						}
						creditTv.setText(json.rt.authInfo.name);
						if (!TextUtils.isEmpty(json.rt.authInfo.name)) {
							AbleApplication.config.setUser("schoolIdName", json.rt.authInfo.name);
						}
						if (json.rt.authInfo.enrollmentYear != null) {
							AbleApplication.config.setUser("enrollmentYear", String.valueOf(json.rt.authInfo.enrollmentYear));
						}
						if (json.rt.authInfo.id != null) {
							AbleApplication.config.setUser("schoolId", String.valueOf(json.rt.authInfo.id));
						}

						if (json.rt.authInfo.collegeId != null) {
							AbleApplication.config.setUser("collegeId", String.valueOf(json.rt.authInfo.collegeId));
						}
						if (json.rt.authInfo.name != null) {
							if (json.rt.authInfo.name.length() <= 8) {
								creditTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							} else if (json.rt.authInfo.name.length() > 8 && json.rt.authInfo.name.length() <= 10) {
								creditTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
							} else if (json.rt.authInfo.name.length() > 10) {
								creditTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							}
						}

						if (json.rt.authSchoolCourse != null) {
							if (json.rt.authSchoolCourse.inner != null) {
								inner = json.rt.authSchoolCourse.inner;
							}
							if (json.rt.authSchoolCourse.share != null) {
								share = json.rt.authSchoolCourse.share;
							}
							if (json.rt.authSchoolCourse.inner != null && json.rt.authSchoolCourse.inner.count != null && !"0".equals(json.rt.authSchoolCourse.inner.count)) {
								typeInner = 1;
							} else {
								typeInner = 0;
							}
							if (json.rt.authSchoolCourse.share != null && json.rt.authSchoolCourse.share.count != null && !"0".equals(json.rt.authSchoolCourse.share.count)) {
								typeShare = 1;
							} else {
								typeShare = 0;
							}

							creditTag.setVisibility(View.GONE);
							if (typeInner == 1) {
								creditInfo.setText("课程中心");
								if (typeShare == 1) {
									type = 1;
								} else {
									type = 2;
								}
							} else if (typeShare == 1) {
								type = 3;
								creditInfo.setText("学分课");
								creditTag.setVisibility(View.VISIBLE);
							} else {
								creditInfo.setText("该学校还没有选课哦");
								type = 4;
							}
						}
                    } else {
                        // The default card is shown when the user is not authorized.
                        img.setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.pic_xuefenke, 0, "#ffffffff"));
                        creditTv.setText("大学课程");
                        creditTag.setVisibility(View.VISIBLE);
                        creditInfo.setText("仅对在学林云选课的在校大学生开放");
                    }
				} else {
					img.setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.pic_xuefenke, 0, "#ffffffff"));
					creditTv.setText("大学课程");
					creditTag.setVisibility(View.VISIBLE);
					creditInfo.setText("仅对在学林云选课的在校大学生开放");
				}
			}
		} else {
			img.setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.pic_xuefenke, 0, "#ffffffff"));
			creditTv.setText("大学课程");
			creditTag.setVisibility(View.VISIBLE);
			creditInfo.setText("仅对在学林云选课的在校大学生开放");
		}
	}


	private void handleJsonString1(ArrayList<MainCourseInfoJson.Banner> banner, ArrayList<MainCourseInfoJson.Course> list) {
		// Clearing first keeps old banners from piling up across reloads.
		vpList.clear();
		// 查看是否设置banner
		if ((banner == null || banner.size() <= 0)) {
			MainCourseInfoJson.Banner bn = new MainCourseInfoJson.Banner();
			bn.img = "http://image.coursehost.example/demo/201611/default_banner.jpg";
			bn.type = 3;
			vpList.add(bn);
		} else {
			for (int m = 0; m < banner.size(); m++) {
				MainCourseInfoJson.Banner bn = banner.get(m);
				vpList.add(bn);
			}
		}
		mViewPager.updateData(vpList);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			// Positive button of the end-course dialog, which has this fragment as its listener:
			// opens the directory for the courseDet saved when the dialog was shown.
			case R.id.positiveButton:
				Intent intent1 = new Intent(ctx,
						CourseDirectoryVideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("courseList", courseDet);
				intent1.putExtras(bundle);
				startActivity(intent1);
				break;
			case R.id.priceTv:
				// Price views carry their CourseList as the tag.
				dto = (MainCourseInfoJson.CourseList) v.getTag();
				if (dto.isMy != null && dto.isMy == 1) {
					//计算课程状态
					CourseStatusUtil.handleStudyState(dto,System.currentTimeMillis());
					if(dto.courseState == 3){
						courseDet = dto;
						showEndCourseDialog(dto);
					}else if(dto.courseState == 1){
						//未开课
						showToast("请等待课程开课！");
					}else{
						onClickPrice(dto);
					}
				} else {
					onClickPrice(dto);
				}
				break;

			case R.id.creditCourse:
				clickCreditView();
				break;
			case R.id.openCourse:
				intent.setClass(ctx, OverseasActivity.class);
				intent.putExtra("from", "1");
				intent.putExtra("overseasUrl", overseasUrl);
				// Opens the overseas page with the URL from the last handled response; the value
				// is null before any response.
				startActivityForResult(intent, 101);
				break;
		}
	}

	private void clickCreditView() {
		// Not logged in switches to login. An authorized user opens the chooser. Anyone else sees
		// the info dialog.
		if (AbleApplication.userId == null) {
			change2Login();
		} else if (isAuth != null && isAuth != 0) {
			// Type 4 means the school has no courses, so the tap does nothing.
			if (type != 4) {
				Intent it = new Intent(ctx, CourseChooseActivity.class);
				it.putExtra("type", type);
				Bundle bundle = new Bundle();
				bundle.putSerializable("share", share);
				bundle.putSerializable("inner", inner);
				it.putExtras(bundle);
				startActivityForResult(it, 101);
			}
		} else {
			showMessge();
		}
	}


	private void showEndCourseDialog(MainCourseInfoJson.CourseList dto) {
		initDialog();
		customDialog.show("温馨提示", 2,dto, false,"已结束的课程不记录学习进度和成绩哦！");
	}

	private void initDialog() {
        // Created lazily, only once, and only while attached, since getResources needs a host
        // activity.
        if(customDialog == null && isAdded()){
			customDialog = new CustomDialog(ctx)
					.setBackgroundColor(getResources().getColor(android.R.color.white))
					.setOnPositiveButtonClickListener(this);
			customDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void onClickPrice(MainCourseInfoJson.CourseList info) {
		// 已选课程进入目录，否则进入课程详情
		courseDet = info;
		// Only the first tap launches a screen until onResume clears isClick.
		if (!isClick) {
			isClick = true;
			// Owned courses open the directory. Others open course info with request code 101.
			if (courseDet.isMy != null && courseDet.isMy == 1) {
				Intent intent = new Intent(ctx,
						CourseDirectoryVideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("courseList", courseDet);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(ctx, CourseInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CourseDetInfo", info);
				intent.putExtra("reportType", info.reportType);
				intent.putExtras(bundle);
                if (isAdded()){
                    startActivityForResult(intent, 101);
                }
			}
		}

	}


	private void showMessge() {
		new MyAlertDialog.Builder(ctx).setMessage("仅对在学校选过学林云共享课的<br>在校大学生开放。").setNegativeButton("确定", null).create().show();
	}

	private void change2Login() {
		// Casts the host to MainGroupActivity, flags isGoMainCourse and switches both the page and
		// the bottom bar to item 2.
		MainGroupActivity mainActivity = (MainGroupActivity) getActivity();
		mainActivity.isGoMainCourse = true;
		mainActivity.onCheckedChange(2);
		mainActivity.bottom.setCheckedItem(2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 with result 1 or 2 is ignored. Result 99 refreshes the list and goes to
		// login. Result 100 from any request goes to login.
		if (requestCode == 101 && (resultCode == 1 || resultCode == 2)) {
			// 结果码1或2不做处理
		} else if (requestCode == 101 && resultCode == 99) {
			courseListView.doRefresh();
			change2Login();
		} else if (resultCode == 100) {
			change2Login();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
