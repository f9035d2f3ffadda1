/*
 * Shows a course detail screen with a video player on top, a three-page pager for intro, chapter
 * list and comments driven by a radio group with a sliding indicator line, and join or study
 * buttons at the bottom. onCreate builds the views, then reads the course from the intent and
 * creates the three fragments, which call back through LoadNetInfoInter to set the cover picture,
 * play lessons or trailers and report first loads. Once a video plays, a pool thread posts message
 * 1 each second, and handleMessage hides the controls after a few ticks and, for a course not yet
 * joined, seeks back to the 10% mark and shows the join dialog. Portrait and full-screen landscape
 * layouts are switched by the back key, player events and an OrientationEventListener, which
 * coordinate through the shared fields flag, screen, m and flagTag.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.course.adapter.CourseViewPagerAdapter;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.pay.activity.ConfirmOrderActivity;
import com.ralnoto.wisdomtree.pay.activity.FreeChargeOrderActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.NetStateListener;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.MainCourseVlcVideoPlayView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;

import java.util.ArrayList;

/**
 * 课程详情界面，使用vlc播放器。
 */
public class CourseInfoNewActivity extends FragmentActivity implements
		View.OnClickListener, LoadNetInfoInter, MainCourseVlcVideoPlayView.OnVideoEventListener, Handler.Callback, NetStateListener {
 
	/**
	 * Player that most callbacks here drive; it reports its own events back through onVideoEvent.
	 */
	private MainCourseVlcVideoPlayView mVideoPlayView;
	
	private ViewPager mViewPager;

	/**
	 * Holds the fragments in the order intro, chapter, comment, so a list index equals both the
	 * pager position and radioIndex.
	 */
	private ArrayList<BaseFragment> mPagers;
	private TextView tvJoinCourse, tvGo2Study;
	// 简介，目录
	private CourseIntroFragment courseIntroF;
	private CourseChapterSectionFragment courseChapterSectionF;
	// 评论
	private CourseCommentoFragment courseCommentoF;

	// fragment 转换指示
	private int width, padLeft, max;
	/**
	 * Tab underline, moved to padLeft plus a third of the screen width for each tab index.
	 */
	private View indicateLine;

	private RadioGroup mRadioGroup;
	// 三个选项，简介，目录，评论
	private RadioButton rbIntro, rbChapterSection, rbComment;
	/**
	 * Selected tab index, 0 to 2, used for the pager page and the indicator offset.
	 */
	private int radioIndex;
	/**
	 * Read from the intent; joinCourse opens an order screen only when it is non-null.
	 */
	private String reportType;
	private final int code1 = 1;
	
	/**
	 * 是否需要首次加载目录
	 */
	private boolean isLoadChapter = true;
	/**
	 * Cleared by firstLoadNetInfo(2) after the comment fragment has done its first load.
	 */
	private boolean isLoadComment = true; // 是否需要首次加载评论
	/**
	 * Set by handleMessage once isMy is null or 0 and never reset, which turns on the 10% preview
	 * limit for lessons.
	 */
	private boolean is10 = false;

	private String REMIND = "加入该课程观看全部内容!";
	private String courseName="";
	private boolean isBanner;
	private MainCourseInfoJson.CourseList courseDet;
	private String coursePicUrl;
	/**
	 * Keeps the one-second tick loop from startTime running; playVideo sets it once and onDestroy
	 * clears it to end the loop.
	 */
	private boolean isRun=false;
	private Toast toast;
	
	/**
	 * Ticks since the controls were last shown; video events reset it to 0 and handleMessage hides
	 * the controls once it passes 5.
	 */
	private int isHiddeView=0;
	
	/**
	 * Stored by onPause; player event 24 resumes playback only when this is true.
	 */
	private boolean isPlay; //暂停前是否正在播放
	
	private CustomDialog customDialog;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver isLoginReceiver; //登录后刷新课程接受广播
	
	/**
	 * True after the sensor last reported a landscape angle; the back key and close event then use
	 * changeLauncherAuto(1) rather than changeScreen.
	 */
	private boolean flag = false;
	
	/**
	 * True after a portrait sensor reading; landscape readings re-layout only while it is true, so
	 * after leaving landscape by back or close the sensor does not switch back until portrait is
	 * seen again.
	 */
	private boolean screen = true;
	
	private MyAlertDialog loginDialog; //未登录提示对话框
	private MyAlertDialog joinCourseDialog; //加入课程对话框
	
	private TextView tvNorecruit; //未招生
	
	/**
	 * Set by norecruitNotice; on return to portrait it chooses between showing tvNorecruit (false)
	 * and rlBottomScreen (true).
	 */
	private boolean isHideNoRecruit;
	
	private MyOrientoinListener myOrientoinListener;
	
	/**
	 * True only until the first orientation callback finishes.
	 */
	private boolean flagTag = true;
	/**
	 * Copies flag at construction, so it starts false; while false, portrait sensor readings do
	 * not call changeLauncherAuto(1).
	 */
	private boolean m = flag; //转回竖屏时是否需要恢复竖屏布局
	private RelativeLayout rlBottomScreen;
	private MyAlertDialog noWifiDialog;
	
	

	/**
	 * Empties any saved bundle before super.onCreate, so nothing saved earlier is restored and the
	 * pager fragments are only the ones initDate creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedInstanceState.clear();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_course_info);

		// Only switches to the study button when isMy is 1; it never brings the join button back.
		isLoginReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (courseDet.isMy!=null && courseDet.isMy==1) {
					tvJoinCourse.setVisibility(View.GONE);
					tvGo2Study.setVisibility(View.VISIBLE);
				}
			}
		};
		Action.setOnCourseRefreshSuccessReceiver(this,isLoginReceiver);
		initView();
		initDate();
		
		// Enabled after initView, because orientation callbacks touch tvNorecruit and
		// rlBottomScreen.
		myOrientoinListener = new MyOrientoinListener(this);
		myOrientoinListener.enable();
	}

	
	/**
	 * Remembers whether playback was running before pausing, so player event 24 can resume it
	 * later.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoPlayView!=null) {
			if (mVideoPlayView.isPlaying()) {
				isPlay = true;
			}else {
				isPlay = false;
			}
			mVideoPlayView.pause();
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		tvGo2Study = (TextView) findViewById(R.id.tv_go2study);
		tvGo2Study.setOnClickListener(this);
		tvJoinCourse = (TextView) findViewById(R.id.tv_join_course);
		tvNorecruit = (TextView) findViewById(R.id.tv_norecruit);
		tvNorecruit.setVisibility(View.VISIBLE);
		tvJoinCourse.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_fragment_intro);
		// A limit of 3 keeps all three fragments alive, so a fragment keeps its loaded data when
		// the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_fragment_sel);
		rbIntro = (RadioButton) findViewById(R.id.rb_intro);
		rbChapterSection = (RadioButton) findViewById(R.id.rb_chapter_section);
		rbComment = (RadioButton) findViewById(R.id.rb_comment);
		
		rlBottomScreen = (RelativeLayout) findViewById(R.id.rl_bottom_screen);
		
		width = AbleApplication.sWidth;
		// Centres the indicator in the first third, less DisplayUtil.dip2px(this, 33); for
		// example, with width 1080 and a dip2px value of 99, padLeft is 1080/3/2 - 99 = 81.
		padLeft = width / 3 / 2 - DisplayUtil.dip2px(this, 33);
		indicateLine = findViewById(R.id.v_indicate_line);
		indicateLine.animate().translationX(padLeft);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The first time the chapter or comment tab is chosen, it starts that
						// fragment's network load; the flag is cleared only when the fragment
						// reports back through firstLoadNetInfo.
						switch (checkedId) {
						case R.id.rb_intro:
							radioIndex = 0;
							break;
						case R.id.rb_chapter_section:
							radioIndex = 1;
							if (isLoadChapter) {
								courseChapterSectionF.firstLoadInfoFromNet();// 第一次加载才初始化
							}
							break;
						case R.id.rb_comment:
							radioIndex = 2;
							if (isLoadComment) {
								courseCommentoF.firstLoadInfoFromNet();
							}
							break;
						default:
							break;
						}
						
						// With width 1080 and padLeft 81, the comment tab (index 2) moves the line
						// to 81 + 360*2 = 801.
						int transX = padLeft + (width / 3 * radioIndex);
						indicateLine.animate().translationX(transX);
						mViewPager.setCurrentItem(radioIndex);
					}
				});

		// Swiping checks the matching radio button, and that runs onCheckedChanged, so swipes and
		// taps share one path for loading, the indicator and the page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				rbIntro.setChecked(position == 0);
				rbChapterSection.setChecked(position == 1);
				rbComment.setChecked(position == 2);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mVideoPlayView = (MainCourseVlcVideoPlayView) findViewById(R.id.videoPlayView);
		mVideoPlayView.setOnVideoEventListener(this);
		mVideoPlayView.setTopShareVisibility(View.GONE);
		mVideoPlayView.setTotalTime(0);

		// In portrait the player takes the full screen width and a third of the screen height,
		// matching what changeScreen and changeLauncherAuto restore.
		ViewGroup.LayoutParams param = mVideoPlayView.getLayoutParams();
		param.height = AbleApplication.sHeight / 3;
		param.width = AbleApplication.sWidth;
		mVideoPlayView.setLayoutParams(param);
		
	}
	
	@SuppressLint("ShowToast")
	private void initDate() {
		// The handler is built on the main thread with this as its callback, so the ticks from
		// startTime are handled on the UI thread by handleMessage.
		handler = new Handler(CourseInfoNewActivity.this);
		Intent intent = getIntent();
		video = new Video();
		// 初始化课程基本信息
		courseDet = (MainCourseInfoJson.CourseList) intent.getSerializableExtra("CourseDetInfo");
		reportType = intent.getStringExtra("reportType");
		courseName = courseDet.courseName;;
		isBanner = intent.getBooleanExtra("isBanner", false);
		toast = Toast.makeText(CourseInfoNewActivity.this, "", Toast.LENGTH_SHORT);
		// An isMy of 1 shows the study button in place of the join button.
		if (courseDet.isMy !=null && courseDet.isMy==1) {
			tvJoinCourse.setVisibility(View.GONE);
			tvGo2Study.setVisibility(View.VISIBLE);
		} else {
			tvJoinCourse.setVisibility(View.VISIBLE);
			tvGo2Study.setVisibility(View.GONE);
		}
		
		// The add order below must stay intro, chapter, comment to match radioIndex and
		// onPageSelected.
		mPagers = new ArrayList<BaseFragment>();
		courseIntroF = new CourseIntroFragment();
		courseIntroF.init(courseDet, this, this,isBanner);
		courseChapterSectionF = new CourseChapterSectionFragment();
		courseChapterSectionF.init(courseDet, this, this,this);
		courseCommentoF = new CourseCommentoFragment();
		courseCommentoF.init(courseDet, this, this);

		mPagers.add(courseIntroF);
		mPagers.add(courseChapterSectionF);
		mPagers.add(courseCommentoF);

		CourseViewPagerAdapter vpAdapter = new CourseViewPagerAdapter(
				getSupportFragmentManager(), mPagers);

		mViewPager.setAdapter(vpAdapter);
		mViewPager.setCurrentItem(radioIndex);
		
	}


	public int getTag() {
		return mVideoPlayView.getVideoTag();
	}
	
	/**
	 * Runs on a pool thread and posts message 1 every second until isRun turns false; playVideo
	 * checks isRun first, so only one loop is started.
	 */
	private void startTime() {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					try {
						handler.sendEmptyMessage(1);
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//已结束的课程
	private void showEndCourseDialog(MainCourseInfoJson.CourseList dto) {
		initDialog();
		customDialog.show("温馨提示", 2, dto, false,"已结束的课程不记录学习进度和成绩哦！");
	}
	/**
	 * Builds the shared dialog once; its buttons come back through onClick as positiveButton and
	 * negativeButton.
	 */
	private void initDialog() {
		if (customDialog == null) {
			customDialog = new CustomDialog(this)
					.setBackgroundColor(getResources().getColor(
							android.R.color.white))
					.setOnPositiveButtonClickListener(this)
					.setOnNegativeButtonClickListener(this);
			customDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * 显示未登录对话框提示
	 */
	private void showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new MyAlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("登录后才能选课哦，请到我的界面登录")
			.setButtonColor(R.color.common,-1,-1)
			.setPositiveButton("确定", null)
			.create();
		}	
		loginDialog.show();
	}

	/**
	 * 加入课程,直接支付
	 */
	private void joinCourse() {
		// A null userId means not logged in, so a prompt is shown and nothing else happens.
		if (AbleApplication.userId == null ) {
			showLoginDialog();
			return;
		}
		//招生
		if (courseIntroF.cinfo != null && courseIntroF.cinfo.recruitInfo != null) {
			if (reportType != null) {
				CourseInfo.RecruitItem ri = new CourseInfo.RecruitItem();
				ri.courseCharge = courseDet.coursePrice;
				ri.recruitId = courseIntroF.cinfo.recruitInfo.recruitId;

				Intent intent = new Intent();
				if (PriceUtil.noPrice(ri.courseCharge)) {
					intent.setClass(CourseInfoNewActivity.this,FreeChargeOrderActivity.class);
				} else {
					intent.setClass(CourseInfoNewActivity.this,ConfirmOrderActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("RecruitItem", ri);
				bundle.putSerializable("CourseInfo",courseIntroF.cinfo.courseInfo);
				bundle.putSerializable("CourseDet", courseDet);
				intent.putExtras(bundle);
				intent.putExtra("reportType", reportType);
				// Request code 101 is checked in onActivityResult.
				startActivityForResult(intent, 101);

			} else {
				showToast("暂不能入班");
			}
		}else {
			showToast("暂无招生");
		}
	}
	
	/**
	 * 显示加入课程提示框
	 */
	private void showJionCourseDialog() {
		if (joinCourseDialog == null) {
			joinCourseDialog = new MyAlertDialog.Builder(this)
			.setTitle("温馨提示").setMessage(REMIND).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					joinCourse();
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
		}
		// 暂停播放并显示控制栏
		if (mVideoPlayView != null && mVideoPlayView.isPlaying()) {
			mVideoPlayView.pause();
			mVideoPlayView.setBottomLayoutVisibility(View.VISIBLE);
			mVideoPlayView.setTopLayoutVisibility(View.VISIBLE);
		}
		joinCourseDialog.show();
	}
	
	/**
	 * 从购买界面传回的结果，关闭当前界面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 99 for request 101, or a result of 1 or 2 from any request, closes this
		// screen and passes 99 to its caller.
		if ((requestCode == 101 && resultCode == 99)|| resultCode == 1 || resultCode == 2) {
			setResult(99);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRun ends the tick loop; the player is then destroyed on a pool thread instead
		// of the UI thread.
		isRun = false;
		if (mVideoPlayView != null) {
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					mVideoPlayView.destroy();
				}
			});
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
		if (isLoginReceiver!= null) {
			unregisterReceiver(isLoginReceiver);
		}
		if (myOrientoinListener != null) {
			myOrientoinListener.disable();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_join_course:
			joinCourse();
			break;
		case R.id.tv_go2study:
			// courseState is updated from the current time first: 3 shows the ended-course dialog,
			// 1 asks the user to wait, and any other value opens the directory.
			CourseStatusUtil.handleStudyState(courseDet, System.currentTimeMillis());
			if (courseDet.courseState == 3) {
				showEndCourseDialog(courseDet);
			}else if (courseDet.courseState == 1) {
				showToast("请等待课程开课！");
			}else{
				mVideoPlayView.pause();
				Intent intent = new Intent();
				intent.setClass(CourseInfoNewActivity.this,CourseDirectoryVideoActivityNew.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("courseList", courseDet);
				intent.putExtras(bundle);
				startActivity(intent);
			
			}
			break;
		// Cancel on the shared dialog calls startPlayVideo, which has an empty body in this class.
		case R.id.negativeButton://点击取消
			startPlayVideo();
			break;
		// Confirm on the ended-course dialog still opens the course directory.
		case R.id.positiveButton:
			mVideoPlayView.pause();
			Intent intent = new Intent(this,CourseDirectoryVideoActivityNew.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("courseList", courseDet);
			intent.putExtras(bundle);
			startActivity(intent);			
			break;
		}
	}

	@Override
	public void firstLoadNetInfo(int isfirstLoad) {
		// Code 1 marks the chapter list as loaded and code 2 the comments; other codes are
		// ignored.
		switch (isfirstLoad) {
		case 1:
			isLoadChapter = false;
			break;
		case 2:
			isLoadComment = false;
			break;
		}
	}

	/**
	 * Time of the last back press that left landscape, used to ignore a second quick press.
	 */
	private long keyBacktime; //按返回键的时间
	/**
	 * 重载按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// In landscape, back only returns to portrait: via changeLauncherAuto(1) when
					// the sensor put the screen there, otherwise via changeScreen.
					if (mVideoPlayView.isLandscape()) {
						keyBacktime = System.currentTimeMillis();
						m = true;
						if (flag) {
							screen = false;
							changeLauncherAuto(1);
						}else {
							mVideoPlayView.refreshView();
							changeScreen();
						}
						return flags;
					}
					// A back press within one second of leaving landscape is swallowed; for
					// example, a press 0.5 s later does nothing, while one 1.2 s later destroys
					// the player and closes.
					if (System.currentTimeMillis() - keyBacktime > 1 * 1000) {
						mVideoPlayView.destroy();
						finish();
					}
					return flags;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		flags = super.onKeyDown(keyCode, event);
		return flags;
	}


	private boolean isTrailers; //是否播放预告片
	@Override
	public void playVideoByObject(CourseChapterSectionFragment.LessonInfos lessonListApps, int courseType) {
		mVideoPlayView.stop();
		isHiddeView = 0;
		mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
		isTrailers = false;
		video.videoPath = lessonListApps.videoUrl;
		video.videoSize = lessonListApps.videoSecs;
		video.videoName = lessonListApps.name;
		playVideo();
	}
	
	
	/**
	 * Reuses the single toast so a new message replaces the one on screen; the text is passed
	 * through Html.fromHtml.
	 */
	public void showToast(String text) {
		if (toast != null) {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(Html.fromHtml(text));
			toast.show();
		}
	}
	@SuppressLint("ShowToast")
	public void cancelToast(int gravity) {
		toast.cancel();
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
	}
	
	@Override
	public void startPlayVideo() {
	}
	
	@Override
	public void autoPlayVideo() {
		mVideoPlayView.stop();
		isHiddeView = 0;
		mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
		isTrailers = true;
		//设置预告片信息
		if (courseIntroF.cinfo!=null && courseIntroF.cinfo.courseVideo!=null && courseIntroF.cinfo.courseVideo.storage!=null) {
			video.videoPath = courseIntroF.cinfo.courseVideo.storage;
			video.videoSize = courseIntroF.cinfo.courseVideo.duration;
			video.videoName = courseName;
		}
	}

	//未招生
	@Override
	public void norecruitNotice() {
		// Hides the notice bar while no orientation callback has run yet, then shows the bottom
		// bar whenever the player is not in landscape.
		isHideNoRecruit = true;
		if (flagTag) {
			tvNorecruit.setVisibility(View.GONE);
			rlBottomScreen.setVisibility(View.GONE);
		}
		if (!mVideoPlayView.isLandscape()) {
			rlBottomScreen.setVisibility(View.VISIBLE);
			tvNorecruit.setVisibility(View.GONE);
		}
	}


	@Override
	public void loadCoursePic(String picUrl) {
		// An empty URL falls back to the picture from the intent's course data.
		if (!TextUtils.isEmpty(picUrl)) {
			coursePicUrl = picUrl;
		} else {
			coursePicUrl = courseDet.coursePicUrl;
		}
		mVideoPlayView.setVideoBg(coursePicUrl);
	}
	
	@Override
	public void showShareBtn(int visibility) {
		
	}
	
	@Override
	public void onVideoEvent(int type, Object... obj) {
		try {

			if (type == 2) {
				if (flag) {
					screen = false;
					if (mVideoPlayView.isLandscape()) {
						changeLauncherAuto(1);
					}else {
						mVideoPlayView.destroy();
						finish();
					}
				}else {
					if(mVideoPlayView.isLandscape()){
						mVideoPlayView.refreshView();
						changeScreen();
					}else {
						mVideoPlayView.destroy();
						finish();
					}
				}
				// After a close event, m is true so portrait readings re-layout, and flag is
				// cleared.
				m = true;
				flag = false;
				
			} else if (type == 13) {
				// m is cleared here, so portrait sensor readings after a manual toggle do not
				// force changeLauncherAuto(1) until a landscape reading sets it again.
				m = false;
				isHiddeView = 0;
				changeScreen();
			} else if (type == 5) {
				isHiddeView = 0;
				playVideo();
			} else if (type == 3) {
				isHiddeView = 0;
			} else if (type == 20) {
				isHiddeView = 0;
				mVideoPlayView.setCurrentTime(0, "00:00");
				mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
			} else if (type == 26) {
				isHiddeView = 0;
			} else if (type == 18) {
				isHiddeView = 0;
			} else if (type == 24) {
				if (isPlay) {
					mVideoPlayView.clickPlay();
					isHiddeView = 0;
					mVideoPlayView.setTopAndBottomVisible(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Video video;
	private Handler handler;
	
	private void playVideo() {
		// An empty path only shows a toast; otherwise the tick loop is started once and the player
		// is started.
		if (TextUtils.isEmpty(video.videoPath)) {
			showToast("视频地址为空");
		} else {
			if (!isRun) {
				isRun =true;
				startTime();
			}
			if (!isTrailers) {
				// Lessons pass the size through FileUtil.formatSize and keep it in max for the 10%
				// check; trailers leave max unchanged.
				mVideoPlayView.startPlay(video.videoPath, video.videoName,FileUtil.formatSize(video.videoSize),true);
				max = FileUtil.formatSize(video.videoSize);
			} else {
				mVideoPlayView.startPlay(video.videoPath, video.videoName,Integer.valueOf(video.videoSize), true);
			}
		}
	}
	
	/**
	 * Switches between the player's current state and the other one: from landscape to portrait at
	 * a third of the height, with the notice or bottom bar restored, or to full-screen landscape.
	 */
	public void changeScreen() {
		try {
			mVideoPlayView.refreshView();
			ViewGroup.LayoutParams param = mVideoPlayView.getLayoutParams();
			WindowManager.LayoutParams attrs = getWindow().getAttributes();

			if (mVideoPlayView.isLandscape()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// & binds tighter than |, so FLAG_FULLSCREEN is cleared first and
				// FLAG_FORCE_NOT_FULLSCREEN is then set.
				attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
				param.height = AbleApplication.sHeight / 3;
				param.width =  ViewGroup.LayoutParams.MATCH_PARENT;
				
				if (!isHideNoRecruit) {//显示
					tvNorecruit.setVisibility(View.VISIBLE);
				}else {
					rlBottomScreen.setVisibility(View.VISIBLE);
				}
			} else {
				param.height = ViewGroup.LayoutParams.MATCH_PARENT;
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
				tvNorecruit.setVisibility(View.GONE);
				rlBottomScreen.setVisibility(View.GONE);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().setAttributes(attrs);
			mVideoPlayView.setLayoutParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			if (mVideoPlayView != null && mVideoPlayView.isPlaying()) {
				// Post-increment: the check sees 0 to 5 without hiding, so the controls hide on
				// the seventh tick after a reset, about seven seconds later.
				if (isHiddeView++ > 5) {
					mVideoPlayView.setTopAndBottomVisible(View.GONE);
				}
				int current = mVideoPlayView.getCurrentTime();
				if (courseDet.isMy==null || courseDet.isMy == 0) {
					is10 = true;
				}
				// For example, with max 600 and current 60, 60*100/600 = 10 reaches the limit, so
				// playback seeks to 60 and the join dialog is shown.
				if (is10 && !isTrailers && max > 0 && current * 100 / max >= 10) {
					current = max/10;
					showJionCourseDialog();
					mVideoPlayView.seekTo(current);
					String time = FileUtil.formatTime(current, false);
					mVideoPlayView.setCurrentTime(current, time);
				}
			}
		}
		return false;
	}

	@Override
	public void onNetStateChange(int netState) {
		int type = NetWorkUtils.getNetworkInfoType(this);
		// Acts only when the reported state equals the current network type and both are 0, which
		// the dialog text treats as a non-Wi-Fi connection.
		if (netState == type && type == 0) {
			if (mVideoPlayView.isPlaying()) {
				mVideoPlayView.pause();
			}
			showWifiStatDialog();
		}
		
	}
	/**
	 * 显示流量提示框
	 */
	public void showWifiStatDialog() {
		// The dialog is built once; confirm resumes with play() and falls back to playVideo if
		// that throws.
		if (noWifiDialog == null) {
			noWifiDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									noWifiDialog.dismiss();
									try {
										mVideoPlayView.play();
									} catch (Exception e) {
										playVideo();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									noWifiDialog.dismiss();
								}
							}).create();
		}
		noWifiDialog.setMessage("当前网络为非wifi状态，是否继续观看视频？");
		noWifiDialog.show();
	}
	
	/**
	 * 根据方向重置组件
	 * 
	 * @param requestedOrientation
	 */
	private void changeLauncherAuto(int requestedOrientation) {
		ViewGroup.LayoutParams param = mVideoPlayView.getLayoutParams();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (screen) {
			mVideoPlayView.refreshView1();
		} else {
			mVideoPlayView.refreshView();
		}
		if (1 == requestedOrientation) {
			// 竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			param.height = AbleApplication.sHeight / 3;
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			if (!isHideNoRecruit) {//显示
				tvNorecruit.setVisibility(View.VISIBLE);
			}else {
				rlBottomScreen.setVisibility(View.VISIBLE);
			}
		} else if (2 == requestedOrientation) {
			// 横屏向右旋转
			param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			param.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			tvNorecruit.setVisibility(View.GONE);
			rlBottomScreen.setVisibility(View.GONE);
		} else if (3 == requestedOrientation) {
			// 横屏向左旋转
			param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			param.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			tvNorecruit.setVisibility(View.GONE);
			rlBottomScreen.setVisibility(View.GONE);
		}
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mVideoPlayView.setLayoutParams(param);
	}
	
	/**
	 * 监听屏幕方向改变
	 *
	 */
	class MyOrientoinListener extends OrientationEventListener {

		public MyOrientoinListener(Context context) {
			super(context);
		}
		@Override
		public void onOrientationChanged(int rotation) {
			
			// Angles 0 to 44 or above 315 count as portrait, 226 to 314 as landscape and 46 to 134
			// as reverse landscape; 45, 135 to 225, 315 and negative values match no branch and
			// only clear flagTag.
			if (((rotation >= 0) && (rotation < 45)) || (rotation > 315)) { //设置竖屏
				screen = true;
				flag = false;
				// Portrait re-layout happens only when m is set, that is after landscape was
				// entered or left by back or close.
				if (m) {
					changeLauncherAuto(1);
				}
			} else if ((rotation > 225) && (rotation < 315)) { //设置横屏
				if(flagTag){
					tvNorecruit.setVisibility(View.GONE);
					rlBottomScreen.setVisibility(View.GONE);
				}
				m = true;
				flag = true;
				// Full-screen layout is applied only when screen is true, so a manual return to
				// portrait stays until a portrait reading arrives.
				if (screen) {
					tvNorecruit.setVisibility(View.GONE);
					rlBottomScreen.setVisibility(View.GONE);
					changeLauncherAuto(2);
				}
			} else if ((rotation > 45) && (rotation < 135)) {// 设置反向横屏
				if(flagTag){
					tvNorecruit.setVisibility(View.GONE);
					rlBottomScreen.setVisibility(View.GONE);
				}
				m = true;
				flag = true;
				if (screen) {
					tvNorecruit.setVisibility(View.GONE);
					rlBottomScreen.setVisibility(View.GONE);
					
					changeLauncherAuto(3);
				}
			}

			// From now on, norecruitNotice and the landscape branches no longer hide the bars
			// because of flagTag.
			flagTag = false;

		}
	}
	
}
