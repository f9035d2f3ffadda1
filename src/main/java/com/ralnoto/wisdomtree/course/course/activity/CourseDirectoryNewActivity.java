/*
 * Plays a course's online videos in a top panel, while a two-page pager below shows the course
 * directory and the current lesson's notes. onCreate chooses between this screen and
 * CourseDirectoryLocalActivity, and if it stays it asks the directory helper for data, which comes
 * back through initDataOver and selects the current entry, dirInfo. Player events arrive in
 * onLeVideoState and a once-per-second timeCallback. Together they count study seconds, upload
 * progress, auto-hide the controls, scroll the note list, page barrage comments and pop up quiz
 * questions at set times. Each network request goes to a thread pool with a request code, and
 * handleMessage dispatches the reply by that code; dirInfo, studyTotalTime and the inherited
 * hashMap are the state these paths share.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.homework.activity.ExamActivity;
import com.ralnoto.wisdomtree.course.homework.activity.QuestionInfo;
import com.ralnoto.wisdomtree.course.note.activity.Note;
import com.ralnoto.wisdomtree.course.note.activity.NoteAllListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailLiveActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteNewActivity2;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.NetStateListener;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.videocache.VideoCacheActivity;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CourseDirectoryNewActivity
 * @Descrption: 课程目录 播放页面
 */
public class CourseDirectoryNewActivity extends BaseActivity implements
		CourseDirectoryDirAdapter.OnDirectoryDirListener, View.OnClickListener,
		CourseDirectoryDir.OnCourseDirListener,
		CourseDirectoryVideoNew.OnVideoListener,
		CourseDirectoryViewP.OnViewPListener,
		CourseDirectoryViewL.OnViewLListener,
		MyPictureView1.OnPictureListener, NetStateListener {
	// 笔记列表参数
	private String nList = IP.ONLINE + "/onlineSchool/app/noteApp/noteList";
	/**
	 * Course directory endpoint; getCourseDirectory calls it and handleMessage reads the reply
	 * under code1.
	 */
	private String urlDirInfo = IP.HXAPP + "/app-web-service/appserver/student/getCourseInfo";
	private String urlUpdateCourse = IP.HXAPP + "/app-web-service/student/tutorial/saveLearningRecord";// 保存学习记录
	//弹幕接口
	private final String getBarrageUrl=IP.BARRAGE+"/able-barrage/app/getAppVideoComments";// 查询视频弹幕信息
	private final String sendBarrageUrl=IP.BARRAGE+"/able-barrage/app/saveAppVideoComment";// 添加弹幕信息
	// 获取课程试题
	private String urlVideoExam = IP.ONLINE + "/CreateCourse/app/findVideoTestQuestion";
	/**
	 * Fetches one quiz question of the current exam; the reply is handled under code9.
	 */
	private final String urlExam = IP.EXAM+"/onlineExam/app/questionInfo";
	/**
	 * Saves the answers of the current question set as a JSON array; the code15 reply then starts
	 * commitExamInfo.
	 */
	private final String urlSavaExamInfo= IP.HXAPP+"/app-web-service/appserver/exam/saveExamAnswer";
	/**
	 * Submits the student exam after a save has completed; the reply is handled under code16.
	 */
	private final String urlCommitExamInfo= IP.HXAPP+"/app-web-service/appserver/exam/submitStudentExamInfo";

	/**
	 * Request codes. Each request passes its code twice to ThreadPoolUtils.execute, and
	 * handleMessage matches replies on msg.what. Branches that use a reply set arg1 to -1, so the
	 * arg1 checks at the end of handleMessage skip them. Code 11 is also posted directly by the
	 * barrage cooldown thread.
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
	private final int code11 = 11;
	private final int code12 = 12;
	private final int code13 = 13;
	private final int code14= 14;
	private final int code15= 15;
	private final int code16= 16;
	
	
	// 提示信息相关控件
	private RelativeLayout topLayout;
	/**
	 * Holds the player view; toPlay clears it and adds the view returned by
	 * videoUtil.getView(true).
	 */
	private LinearLayout videoLayout;
	private LinearLayout viewLayout;
	/**
	 * Shows the barrage comments; it starts INVISIBLE and follows the barrage toggle of whichever
	 * overlay is active.
	 */
	private LinearLayout barrageLayout;
	private ImageView bgImg;
	/**
	 * Center play button. It is hidden when playback starts or a playback error arrives, and shown
	 * again when the video completes.
	 */
	private ImageView playImg;
	/**
	 * Carries curPoint, the "start/continue learning" label set in initDataOver and after
	 * completion.
	 */
	private LinearLayout pointLayout;
	private TextView curPoint;
	/**
	 * Loading indicator, shown on player states 4004 and 5 and hidden on start, pause, stop,
	 * buffer end, completion and errors.
	 */
	private LinearLayout cacheLayout;
	private TextView curCache;
	// 导航相关
	private RelativeLayout btnLayout;
	private TextView dirBtn;
	private TextView noteBtn;
	/**
	 * Underline under the directory/notes tabs; showDirOrNote moves it by changing
	 * moveParam.leftMargin.
	 */
	private View moveLine;
	private ViewPager viewPager;
	private RelativeLayout.LayoutParams moveParam;
	private LinearLayout examLayout;

	// 工具类
	private NoteCourseList courseNote;
	private CourseDirectoryDir courseDir;
	private DownLoadManger downManger;
	/**
	 * Player wrapper. It reports state changes to onLeVideoState and per-second ticks to
	 * timeCallback.
	 */
	private CourseDirectoryVideoNew videoUtil;
	private CourseDirectoryBarrage videoBarrage;//弹幕
	private CourseDirectoryExam videoExam;
	/**
	 * Portrait and landscape control overlays; showVideoLorP keeps only one of them attached to
	 * viewLayout at a time.
	 */
	private CourseDirectoryViewP videoViewP;
	private CourseDirectoryViewL videoViewL;
	/**
	 * Pager pages in order: index 0 is the directory view and index 1 is the note view, matching
	 * the tab buttons and onPageSelected.
	 */
	private ArrayList<View> views;

	/**
	 * Dialogs are built lazily on first use and then reused; onStop dismisses all of them through
	 * closeDialog.
	 */
	private MyAlertDialog finishDialog;
	private MyAlertDialog cacheDialog;
	private MyAlertDialog cachePlayDialog;
	private MyAlertDialog changeVideoDialog;
	private MyAlertDialog videoDownDialog;
	private MyAlertDialog pcScanDialog;
	private MyAlertDialog netStateDialog;
	private Dialog imagedialog;
	private Dialog courseDialog;

	private MyCourse myCourse;
	private int videoId;// PC扫码视频ID
	private int timeProgress;// PC扫码进度
	/**
	 * Latest directory reply; it is forwarded to the local player in goToLocalPlay and
	 * changeToLocalVideo.
	 */
	private DirectoryResponse directoryR;
	/**
	 * Directory entry currently loaded in the player; most request builders read lessonId, videoId
	 * and dType from it.
	 */
	private CourseDirInfo dirInfo;
	/**
	 * Entry that was playing before a directory click switched lessons. Its progress upload uses
	 * code13, so the reply updates this entry even though dirInfo already points at the new one.
	 */
	private CourseDirInfo proDirInfo;
	/**
	 * Entry held while the non-WiFi download prompt is open; the dialog's download button starts
	 * it.
	 */
	private CourseDirInfo noWifiDirInfo;
	/**
	 * Formatted play position sent as learnTime by updateProgress and stored by saveProgress.
	 */
	private String videoTime;
	/**
	 * Note id from the directory reply; it is sent with note list requests and passed to the
	 * new-note screen.
	 */
	private int noteId;
	
	private CourseDirectoryLocalActivity.VideoExamResponse videoExamR;// 当前视频的试题
	/**
	 * dIndex of the entry started by toPlay; state 202 marks it as current in the directory.
	 */
	private int videoIndex;
	/**
	 * Index in the note list of the latest note time reached; timeCallback only moves it forward.
	 */
	private int notevideoposition;
	private int createNoteTime; // 笔记的时间节点
	/**
	 * Guide launch counter read and stored by checkGuide.
	 */
	private int num;

	/**
	 * Tab text colors: green for the selected tab, black6 for the other.
	 */
	private int green, black6;

	/**
	 * Screen width in pixels, used for the portrait top panel and for the underline positions.
	 */
	private int width;
	/**
	 * Width of the tab underline.
	 */
	private int lineW;
	/**
	 * Left margin that centers the underline in the left half of the screen. Example: width 1080
	 * and lineW 300 give (540 - 300) / 2 = 120; for the notes tab showDirOrNote uses 1080 - 120 -
	 * 300 = 660, which centers it in the right half.
	 */
	private int stopDis;
	/**
	 * Set when a barrage segment is ready, either from the network or from local storage; the next
	 * playback start (state 202) consumes it and prepares that segment.
	 */
	private boolean isBarrage=false;
	/**
	 * Reported by the note list's scroll callback; timeCallback auto-scrolls notes only while it
	 * is true.
	 */
	private boolean isCanScroll=true;
	/**
	 * Timestamp for the one-second click debounce; -1 until the first click, and the cache dialogs
	 * also reset it when shown.
	 */
	private long limitTime = -1;
	/**
	 * Total video length in seconds; 0 means unknown, in which case timeCallback fills it in from
	 * the player.
	 */
	private int videoSize = 0;
	/**
	 * Barrage segment index, one segment per 300 seconds of video: position 754 gives 754 / 300 +
	 * 1 = 3.
	 */
	private int barragePart=1;// 弹幕索引
	/**
	 * Number of timer ticks the overlays stay visible; hideTime is the running countdown and is
	 * reset to hideNum on user interaction.
	 */
	private int hideNum = 6;
	private int hideTime = hideNum;
	/**
	 * Note page to request; page 1 replaces the list and later pages are appended.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Seconds counted since the last progress upload; timeCallback adds one each tick, and
	 * updateProgress resets it after posting.
	 */
	private int studyTotalTime = 0;
	/**
	 * Copy of studyTotalTime taken when an upload starts; saveProgress adds it to the local record
	 * and clears it.
	 */
	private int studyTotalTime_ = 0;
	/**
	 * False until the current video first reaches state 202; the first start uploads progress and
	 * seeks to the saved position.
	 */
	private boolean isPlay = false;
	/**
	 * Set by a playback error so the next start re-seeks to the saved position.
	 */
	private boolean isError = false;
	private String questionIds; // 试题集合
	private int barrageTime = 0;// 在线视频弹幕发送时间

	// 是否显示引导对话框
	public boolean isShowDialog = true;
	// 屏幕锁
	private PowerManager.WakeLock wakeLock;

	/**
	 * Network state: -1 none, 1 WiFi, 2 other; onNetStateChange compares each new state against
	 * it.
	 */
	private int netState = 1;
	/**
	 * Action of the non-WiFi dialog's confirm button: 1 restarts the video through toPlay, 2 only
	 * resumes it.
	 */
	private int playWay = 1;
	/**
	 * Set by the first timer tick; onNetStateChange restarts playback after an outage only when it
	 * is true.
	 */
	private boolean isPlayed = false;
	private boolean isActivityStop = true;// 页面停止
	private boolean isNetPause = false;// 网络暂停
	/**
	 * Makes checkGuide run only once per activity instance.
	 */
	private boolean isViewGroupStart = true;
	private  boolean isAuto = false;// 自动播放

	/**
	 * Uses initData to read the extras and build the helpers, then either builds the online views
	 * or hands off to the local player.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_directory);
		initData(); // 初始化数据
		// With no version info, or an empty or "0" flag, the local player replaces this screen,
		// which finishes. Courses with isSchoolServer 1 also open the local player, but this
		// activity stays open to receive its result.
		if (StartActivity.version != null) {
			// 乐视转码开启时在线播放，关闭时使用本地播放
			if (!TextUtils.isEmpty(StartActivity.version.isLetvFlag)
					&& !"0".equals(StartActivity.version.isLetvFlag)) {
				// 是否是学习中心播放
				if (myCourse.isSchoolServer  != null && myCourse.isSchoolServer .intValue() == 1) {
					goToLocalPlay(false);
				} else {
					initView(); // 初始化View，在线视频
					// The views exist now but no entry is chosen yet; the directory data arrives
					// later and ends in initDataOver.
					courseDir.doRefresh();
				}
			} else {
				goToLocalPlay(true);
			}
		} else {
			goToLocalPlay(true);
		}
	}
	// 跳转本地播放
	private void goToLocalPlay(boolean isFinish) {
		// Opens the local player with request code 1. onActivityResult treats its result 1 as
		// close and 2 as build the online views; when isFinish is true this screen is gone before
		// any result comes back.
		Intent it = new Intent(CourseDirectoryNewActivity.this,
				CourseDirectoryLocalActivity.class);
		it.putExtra("DirectoryResponse", directoryR);
		it.putExtra("CourseDirInfo", dirInfo);
		it.putExtra("MyCourse", myCourse);
		it.putExtra("isPlayError", false);
		it.putExtra("videoId", videoId);
		// timeProgress is -1 when the intent had no scan progress, so any value of 0 or less is
		// sent as 0.
		if (timeProgress > 0) {
			it.putExtra("curPlayTime", timeProgress);
		} else {
			it.putExtra("curPlayTime", 0);
		}
		startActivityForResult(it, 1);
		if (isFinish) {
			finish();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Overlays are shown again and the hide countdown restarts unless the player is in state
		// -1.
		if (!checkStatus(-1)) {
			videoViewL.showView(true);
			videoViewP.showView(true);
			hideTime = hideNum;
		}
	}
	/**
	 * Registers this activity as the app's network listener and reads the current network, so
	 * onNetStateChange compares against a fresh value.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isActivityStop = false;
		AbleApplication.setNetStateLisenter(this);
		netState = FileUtil.getNetWork(this);
		checkGuide();
	}
	/**
	 * Keeps the screen awake while the activity is in the foreground; onPause releases the lock.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		screenWakeLock(true);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		screenWakeLock(false);
	}
	/**
	 * Closes all dialogs and landscape popups, stops playback, saves history and last point, then
	 * uploads progress if seconds were counted.
	 */
	@Override
	public void onStop() {
		closeDialog(finishDialog);
		closeDialog(cacheDialog);
		closeDialog(cachePlayDialog);
		closeDialog(changeVideoDialog);
		closeDialog(videoDownDialog);
		closeDialog(pcScanDialog);
		closeDialog(netStateDialog);
		closeDialog(imagedialog);
		closeDialog(courseDialog);
		videoViewL.showLessonLayout(false);
		videoViewL.showRatePop(false);
		if (checkStatus(2) || checkStatus(3)) { // 还在播放或暂停：先停下，止点才是看到的位置
			videoUtil.videoStop();
		}
		courseDir.saveHistory(dirInfo, videoUtil.getCurrentByStopKey());
		courseDir.updateLastPoint(courseDir.dirInfos);
		// Only uploads when seconds were counted since the last upload; updateProgress also
		// refuses a zero count for dType 2 and 3 entries.
		if (studyTotalTime > 0) {
			videoTime = FileUtil.formatTime(videoUtil.getCurrentByStopKey(),true);
			updateProgress(code3);
		}
		isActivityStop = true;
		super.onStop();
	}
	// 初始化数据
	private void initData() {
		// Reads the launch extras and builds the helpers that onCreate and initView rely on; it
		// runs on both the online and the local path.
		Intent it = getIntent();
		myCourse = (MyCourse) it.getSerializableExtra("MyCourse");
		System.out.println("myCourse2==="+myCourse);
		// -1 for videoId and timeProgress means the screen was not opened from a PC scan.
		videoId = it.getIntExtra("videoId", -1);
		timeProgress = it.getIntExtra("timeProgress", -1);
		AbleApplication.config.clearVideoAddress(); // 清空地址

		downManger = new DownLoadManger(this);// 下载工具类
		 
		green = getResources().getColor(R.color.course_text);
		black6 = getResources().getColor(R.color.text_color6);
		width = AbleApplication.sWidth;// 屏幕宽
		lineW = getResources().getDimensionPixelSize(R.dimen.dp100);
		// Computes stopDis from the screen width and underline width; see the example on the
		// field.
		stopDis = (width / 2 - lineW) / 2;
		// Listeners are registered right away so directory callbacks can reach this activity
		// before any refresh runs.
		courseDir = new CourseDirectoryDir(this, downManger, DownloadManager.getInstance(), myCourse, 0, 0, null);
		courseDir.setOnCourseDirListener(this);
		courseDir.setOnDirectoryDirListener(this);
		videoUtil = new CourseDirectoryVideoNew(this, this);// 视频控制工具类
		videoBarrage = new CourseDirectoryBarrage(this);//弹幕
		courseNote = new NoteCourseList(this);// 课程笔记

		initListener(); // 初始化监听器
		
		
		videoViewP = new CourseDirectoryViewP(this, this, "1");// 视频竖屏
		videoViewL = new CourseDirectoryViewL(this, this);// 视频横屏
		videoExam = new CourseDirectoryExam(this, this, this);
		// Page order here must match the pager positions used by dirBtn, noteBtn and
		// onPageSelected.
		views = new ArrayList<>();
		views.add(courseDir.getView());
		views.add(courseNote.getView());
		
		//是否有自动播放
		isAuto =AbleApplication.config.getNotice("AUTO_PLAY", false);
	}
	//初始化view
	private void initView() {
		// Only runs on the online path, either from onCreate or after the local player returns
		// result 2; until then the widget fields stay null.
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
		barrageLayout = (LinearLayout) findViewById(R.id.barrageLayout);
		bgImg = (ImageView) findViewById(R.id.bgImg);
		playImg = (ImageView) findViewById(R.id.playImg);
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		curPoint = (TextView) findViewById(R.id.curPoint);
		viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
		cacheLayout = (LinearLayout) findViewById(R.id.cacheLayout);
		curCache = (TextView) findViewById(R.id.curCache);
		btnLayout = (RelativeLayout) findViewById(R.id.btnLayout);
		dirBtn = (TextView) findViewById(R.id.dirBtn);
		noteBtn = (TextView) findViewById(R.id.noteBtn);
		moveLine = findViewById(R.id.moveLine);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		examLayout = (LinearLayout) findViewById(R.id.examLayout);

		// In portrait the top panel is one third of the screen height and the full width;
		// changeScreen restores the same values.
		ViewGroup.LayoutParams param = topLayout.getLayoutParams();
		param.height = AbleApplication.sHeight / 3;
		param.width = width;
		topLayout.setLayoutParams(param);
		// Clicks on the player view toggle the overlays (see the getView(false) branch at the end
		// of onClick).
		videoLayout.addView(videoUtil.getView(false));
		videoUtil.getView(false).setOnClickListener(this);
		
		barrageLayout.addView(videoBarrage.getView());//弹幕
		barrageLayout.setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(myCourse.courseImg)) {
			AbleApplication.iLoader.displayImage(myCourse.courseImg, bgImg);
		}
		bgImg.setOnClickListener(this);
		playImg.setOnClickListener(this);
		//屏蔽弹幕
		if (myCourse.isAttend == 1) {
			// Courses with isAttend 1 get the barrage buttons of both overlays set to the black6
			// color.
			videoViewL.setNoBarrage(black6);
			videoViewP.setNoBarrage(black6);
		}
		videoViewL.setCourseName(myCourse.courseName);
		//弹幕初始化设置
		videoViewP.setBarrageState(false);
		// The screen starts in portrait, so only the portrait overlay is attached.
		viewLayout.addView(videoViewP.getView());

		dirBtn.setOnClickListener(this);
		noteBtn.setOnClickListener(this);
		// Puts the underline under the directory tab, which is the pager's first page.
		moveParam = (RelativeLayout.LayoutParams) moveLine.getLayoutParams();
		moveParam.leftMargin = stopDis;
		moveLine.setLayoutParams(moveParam);

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		examLayout.addView(videoExam.getExamView());
		examLayout.setOnClickListener(this);
	}
	// 获取当前播放器状态
	public boolean checkStatus(int type) {
		// Returns true only when type is one of -1 to 6 and equals the player's current state; any
		// other type, or a null player, gives false. The existing comments elsewhere treat state 2
		// as playing and state 3 as paused.
		return videoUtil != null
				&& (type == 0 && videoUtil.getLeState() == 0
						|| type == 1 && videoUtil.getLeState() == 1
						|| type == 2 && videoUtil.getLeState() == 2
						|| type == 3 && videoUtil.getLeState() == 3
						|| type == 4 && videoUtil.getLeState() == 4
						|| type == 5 && videoUtil.getLeState() == 5 
						|| type == 6 && videoUtil.getLeState() == 6
						|| type == -1 && videoUtil.getLeState() == -1);
	}
	/**
	 * 屏幕锁
	 * 
	 */
	@SuppressLint("Wakelock")
	private void screenWakeLock(boolean isResume) {
		// Creates a full wake lock lazily on resume and releases it on pause. The reference is
		// dropped after release so the next resume builds a new lock, and any exception is only
		// printed.
		try {
			if (isResume) {
				if (wakeLock == null) {
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
				}
				wakeLock.acquire();
			} else {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
					wakeLock = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 初始化监听
	private void initListener() {
		// Each note action that leaves this screen first pauses playback and saves the directory
		// history, then starts a note screen with request code 3, whose results onActivityResult
		// handles.
		courseNote.setAddNoteListener(new NoteCourseList.addNoteListener() {
			@Override
			public void addNote() {
				videoUtil.videoPause();
				courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
				Intent it = new Intent(CourseDirectoryNewActivity.this,
						NoteNewActivity2.class);
				// noteId is 0 until a directory reply arrives, in which case "0" is sent.
				it.putExtra("noteId", noteId + "");
				it.putExtra("lessonId", dirInfo.lessonId + "");
				// A lesson video id is passed only for dType 3 entries; other entries send null.
				it.putExtra("lessonVideoId",
						dirInfo.dType == 3 ? dirInfo.id + "" : null);
				it.putExtra("courseId", myCourse.courseId);
				it.putExtra("videoTime",
						courseNote.getTime(createNoteTime));
				startActivityForResult(it, 3);

			}
		});

		// 笔记按钮
		courseNote.setOnLookVideoListener(new NoteCourseList.onLookVideoListener() {
					@Override
					public void onLookVideo(View v) {
						// Jumps to the time stored in the note; when the player is not playing it
						// starts playback before seeking.
						Note n = (Note) v.getTag();
						// 播放视频
						if (checkStatus(2)) {
							videoUtil.videoSeekTo(courseNote.getIntTime(n.videoTime));
						} else {
							videoUtil.videoPlay();
							videoUtil.videoSeekTo(courseNote.getIntTime(n.videoTime));
						}
						// Records the note's time and its list index so timeCallback resumes
						// scrolling forward from there.
						createNoteTime = courseNote
								.getIntTime(n.videoTime);
						notevideoposition = courseNote
								.getVideoTimePostion(createNoteTime);

					}
				});

		// 笔记Item
		courseNote.setOnItemListener(new NoteCourseList.onItemListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row 0 is ignored; any other row opens the note detail screen.
						if (position != 0) {
							videoUtil.videoPause();
							courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
							Note note = (Note) view.getTag(R.id.tag_1);
							Intent it = new Intent(
									CourseDirectoryNewActivity.this,
									NoteDetailLiveActivity.class);
							it.putExtra("Note", note);
							startActivityForResult(it, 3);
						}
					}
				});

		// 页面跳转
		courseNote.setToActivityListener(new NoteCourseList.toActivityListener() {
					@Override
					public void toActivity(View v) {
						switch (v.getId()) {
						case R.id.allnote://笔记列表
							videoUtil.videoPause();
							courseDir.saveHistory(dirInfo,videoUtil.getCurrent());
							Intent it = new Intent(
									CourseDirectoryNewActivity.this,
									NoteAllListActivity.class);
							it.putExtra("courseId", myCourse.courseId);
							it.putExtra("courseName", myCourse.courseName);
							it.putExtra("recruitId", myCourse.recruitId);
							startActivityForResult(it, 3);
							break;
						default:
							break;
						}
					}
				});

		// 滚动到尾部
		courseNote.setOnFootListener(new NoteCourseList.onFootListener() {
			@Override
			public void onFoot() {
				// pageIndex is incremented before the request, so a list on page 1 asks for page
				// 2.
				getNoteList(++pageIndex);
			}
		});

		// 下拉刷新
		courseNote.setOnRefreshListener(new NoteCourseList.onRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				getNoteList(pageIndex);
			}
		});

		// 滚动到顶部
		courseNote.setOnScrollListener(new NoteCourseList.onScrollListener() {
			@Override
			public void onScroll(boolean isScroll) {
				// Tracks whether the note list may auto-scroll; timeCallback checks it.
				isCanScroll = isScroll;
			}
		});

	}
	// 欢迎界面缓存值；
	private void checkGuide() {
		// Reads a counter stored as a string under "con" in the "bd" preferences, at most once per
		// activity instance.
		if (isViewGroupStart) {
			isViewGroupStart = false;
			SharedPreferences bdPreferences = getSharedPreferences("bd",
					Context.MODE_PRIVATE);
			String con = bdPreferences.getString("con", "");

			// A missing value counts as 0. A 0 is never written back, so the guide only appears
			// once a nonzero value is stored.
			if ("".equals(con)) {
				num = 0;
			} else {
				num = Integer.valueOf(con);
			}

			// Each nonzero value is incremented and saved, and the guide shows only when it reads
			// 1: a stored 1 shows the guide and writes 2, and a 2 writes 3 without showing it.
			if (num != 0) {
				if (num == 1) {
					showGuideDialog();
				}
				num++;
				con = String.valueOf(num);
				SharedPreferences.Editor sEditor = bdPreferences.edit();
				sEditor.putString("con", con.toString());
				sEditor.commit();
			}

		}
	}
	private void showGuideDialog() {
		// Shows the full-screen guide once. isShowDialog is cleared after the first show, and
		// nothing happens while the activity is finishing.
		if (!this.isFinishing() && isShowDialog) {
			if (courseDialog == null) {
				courseDialog = new Dialog(this, R.style.dialogStyle);
			}
			View v = View.inflate(this, R.layout.view_guide_dialog1, null);
			MyGuideView1 mgv = (MyGuideView1) v.findViewById(R.id.mgv);
			final View startPlay = v.findViewById(R.id.startplay);
			// The guide view highlights playImg; its start button dismisses the guide and starts
			// playback.
			mgv.setValue(playImg, startPlay);
			startPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The click only plays while the start button is visible.
					if (startPlay.getVisibility() == View.VISIBLE) {
						courseDialog.dismiss();
						toPlay(false);
					}
				}
			});
			courseDialog.setContentView(v, new ViewGroup.LayoutParams(
					AbleApplication.sWidth, AbleApplication.sHeight));
			courseDialog.show();
			isShowDialog = false;
		}
	}
	// 目录 笔记 切换
	private void showDirOrNote(boolean isDir) {
		// Moves the underline and recolors the two tabs; it does not change the pager page.
		if (isDir) {
			moveParam.leftMargin = stopDis;
			dirBtn.setTextColor(green);
			noteBtn.setTextColor(black6);
		} else {
			// Right tab margin mirrors stopDis from the right edge; see the example on stopDis.
			moveParam.leftMargin = width - stopDis - lineW;
			dirBtn.setTextColor(black6);
			noteBtn.setTextColor(green);
		}
		moveLine.setLayoutParams(moveParam);
	}
	// 点击播放
	private void toPlay(boolean isLocalBack) {
		// Starts the current entry, or explains why it cannot. isLocalBack is true when the entry
		// came back from the local player, so transcoding problems do not send the user back
		// there.
		if (dirInfo != null) {
			// An empty or "00:00:00" length counts as still transcoding, so only a toast is shown.
			if (TextUtils.isEmpty(dirInfo.videoSize)
					|| "00:00:00".equals(dirInfo.videoSize)) {
				cancelToast(-1);
				showToast("视频正在转码中，换个时间再来看看吧！");
			} else {
				// An empty letvState and the values "20" and "30" each show the transcoding
				// message in their toast and hand over to the local player as a play error; any
				// other value plays online.
				if (TextUtils.isEmpty(dirInfo.letvState)) {
					cancelToast(-1);
					showToast("视频转码中");
					if (!isLocalBack) {
						changeToLocalVideo(true);
					}
				} else if ("20".equals(dirInfo.letvState)) {
					cancelToast(-1);
					showToast("视频转码失败，请联系客服解决");
					if (!isLocalBack) {
						changeToLocalVideo(true);
					}
				} else if ("30".equals(dirInfo.letvState)) {
					cancelToast(-1);
					showToast("视频转码中");
					if (!isLocalBack) {
						changeToLocalVideo(true);
					}
				} else {
					// Resets per-video data: barrage comments, quiz answers, study counters and
					// the displayed length.
					videoBarrage.clearBarrage();//清空弹幕
					// Barrage loading restarts at segment 1; timeCallback moves to later segments
					// as the position advances.
					barragePart = 1;
					getBarrage();//获取弹幕
					videoExam.clearMap();// 清除已做过的试题
					getVideoExamIds();// 获取视频试题ID

					bgImg.setVisibility(View.GONE);
					playImg.setVisibility(View.GONE);
					pointLayout.setVisibility(View.GONE);
					videoViewP.setSendVi(View.GONE);
					// Seconds from the previous video must not count toward this one.
					studyTotalTime = 0;
					videoSize = 0;
					videoTime = "00:00:00";
					// Only a real length is converted; otherwise videoSize stays 0 and
					// timeCallback reads the total from the player.
					if (!TextUtils.isEmpty(dirInfo.videoSize)
							&& !"0".equals(dirInfo.videoSize)
							&& !"00:00:00".equals(dirInfo.videoSize)) {
						videoSize = FileUtil.formatSize(dirInfo.videoSize);
					}
					videoViewP.setVideoSize(dirInfo.videoSize, videoSize);
					videoViewL.setVideoSize(dirInfo.videoSize, videoSize);
					videoLayout.removeAllViews();
					videoLayout.addView(videoUtil.getView(true));
					videoUtil.getView(false).setOnClickListener(this);
					
					// Clearing isPlay makes the next state 202 run the first-start logic: a
					// progress upload and a seek to the history position or the scan position.
					isPlay = false;
					// Remembered so state 202 marks this entry as current in the directory list.
					videoIndex = dirInfo.dIndex;
					// 播放手机视频
					videoUtil.setVodParams("", dirInfo.letvUnique, "",
							"", dirInfo.name, false);
					// Prepares the stream identified by letvUnique; playback state then arrives
					// through onLeVideoState.
					videoUtil.videoPrepare(true);
					videoViewL.setLessonName(dirInfo.txtNum
							+ (dirInfo.dType == 2 ? "节" : "小节"));
					videoViewL.updateLessonName(dirInfo.dIndex);
				}
			}
		}
	}

	// 切换屏幕
	private void changeScreen() {
		// Switches between portrait and landscape. isLandscape reads the configuration at call
		// time, so it describes the orientation before the request.
		ViewGroup.LayoutParams param = topLayout.getLayoutParams();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Leaving landscape restores the tabs, pager and one-third panel; entering landscape hides
		// them and sizes the panel to the swapped screen dimensions.
		if (isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showVideoLorP(false);
			btnLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			param.height = AbleApplication.sHeight / 3;
			param.width = width;
			// & binds tighter than |, so this clears FLAG_FULLSCREEN and then adds
			// FLAG_FORCE_NOT_FULLSCREEN.
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			showVideoLorP(true);
			btnLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			param.height = AbleApplication.sWidth;
			param.width = AbleApplication.sHeight;
			// The reverse of the portrait branch: clears FLAG_FORCE_NOT_FULLSCREEN and sets
			// FLAG_FULLSCREEN.
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		topLayout.setLayoutParams(param);
		// 设置全屏
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		videoViewP.clearFocus();
		hideTime = hideNum;
		// 通知播放器屏幕方向变化
		videoUtil.onConfigurationChanged(isLandscape());
	}
	private boolean isLandscape() {
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}
	private int getOrientation() {
		return getResources().getConfiguration().orientation;
	}
	private void showVideoLorP(boolean isLandscape) {
		// Keeps one overlay attached. It copies the unsent barrage text and the barrage toggle, a
		// "true"/other string, from the overlay being left, so switching orientation keeps both.
		viewLayout.removeAllViews();
		if (isLandscape) {
			// dirInfo must be set here, since the lesson label is read from it.
			videoViewL.setLessonName(dirInfo.txtNum
					+ (dirInfo.dType == 2 ? "节" : "小节"));
			viewLayout.addView(videoViewL.getView());
			videoViewL.showView(true);
			videoViewL.showRatePop(false);
			videoViewL.showLessonLayout(false);
			String content = videoViewP.getText();
			if (!TextUtils.isEmpty(content)) {
				videoViewL.setText(content);//弹幕文本信息
			}
			//弹幕开关
			if ("true".equals(videoViewP.getBarrageState())) {
				videoViewL.setBarrageState(true);//横屏弹幕开
			} else {
				videoViewL.setBarrageState(false);//横屏弹幕关
			}
		} else {
			viewLayout.addView(videoViewP.getView());
			videoViewP.showView(true);
			String content = videoViewL.getText();
			if (!TextUtils.isEmpty(content)) {
				videoViewP.setText(content);
			}
			//弹幕开关
			if ("true".equals(videoViewL.getBarrageState())) {
				videoViewP.setBarrageState(true);//设置竖屏弹幕开
			} else {
				videoViewP.setBarrageState(false);//设置弹幕关
			}
		}
		hideTime = hideNum;
	}
	// 保存进度 本地视频
	// 本地视频没有网络调用该接口
	private boolean progressAction() {
		// Offline fallback for progress: with no network and pending seconds, the record is
		// written locally by saveProgress and true is returned, so updateProgress skips the
		// request.
		boolean isSave = false;
		if (!AbleApplication.netWorkFlag && studyTotalTime_ > 0) {
			saveProgress(dirInfo);
			// saveProgress clears studyTotalTime_ only when it stored a record, so studyTotalTime
			// is cleared in step with it.
			if (studyTotalTime_ == 0)
				studyTotalTime = 0;
			isSave = true;
		}
		return isSave;
	}
	// 本地视频保存学习进度
	private void saveProgress(CourseDirInfo cdi) {
		// The key identifies the record by user, recruit, lesson and directory index, so each
		// entry has its own stored progress.
		String key = AbleApplication.userId + "-" + myCourse.recruitId + "-"
				+ cdi.lessonId + "-" + cdi.dIndex;
		// An empty string means no earlier record exists.
		String proMess = AbleApplication.config.getProMess(key, "");
		if (!TextUtils.isEmpty(AbleApplication.userId)
				&& !TextUtils.isEmpty(myCourse.recruitId)
				&& cdi.lessonId > 0) {
			// Nothing is stored without a user, a recruit id, a positive lessonId and a positive
			// formatted length; studyTotalTime_ is then kept for a later try.
			int size = FileUtil.formatSize(cdi.videoSize);
			if (size > 0) {
				String value = AbleApplication.userId;
				value += "-" + myCourse.recruitId;
				value += "-" + cdi.lessonId;
				value += "-" + (cdi.dType == 3 ? cdi.id : 0);// 微课 小节id，视频id
				// Record fields, dash-joined: user, recruit, lesson, video id (dType 3, else 0),
				// accumulated seconds, videoTime, videoSize, linkCourseId, chapterId, videoId.
				if (TextUtils.isEmpty(proMess)) {
					value += "-" + studyTotalTime_;
				} else {
					// Field index 4 holds the seconds stored so far, which are added to the new
					// ones: with 40 stored and 20 pending, 60 is written.
					String pro = proMess.split("-")[4];
					value += "-"
							+ (studyTotalTime_ + (TextUtils.isEmpty(pro) ? 0
									: Long.parseLong(pro)));
				}

				value += "-" + videoTime;
				value += "-" + cdi.videoSize;
				value += "-" + myCourse.linkCourseId;
				value += "-" + cdi.chapterId;
				value += "-" + cdi.videoId;
				// 保存在本地
				AbleApplication.config.setProMess(key, value);
				studyTotalTime_ = 0;
			}
		}
	}

	// 销毁视频
	private void destoryView() {
		// Stops the player's timer, releases the player, downloads and barrage, then finishes.
		// Progress is saved by onStop, which runs as the activity stops.
		videoUtil.setIsRun(false);
		videoUtil.videoDestroy();
		courseDir.closeDown();
		videoBarrage.onDestroy();
		finish();
	}
	//检查问题是否改变
	private void checkQuestionChange() {
		// Runs when the quiz panel closes. It resumes paused playback, then checks whether any
		// answered question in the current set differs from its stored answer.
		if (checkStatus(code3)) {
			videoUtil.videoPlay();
		}
		// Nothing to compare until a question set is open and both answer maps have entries.
		if (questionIds == null || videoExam.qiMap.size() <= 0
				|| videoExam.optionMap.size() <= 0) {
			return;
		}
		Object[] ids = videoExam.qiMap.keySet().toArray();// 获取所有答过题的QuestionId
		// 试题集合
		for (int m = 0; ids != null && m < ids.length; m++) {
			// Wrapping both sides in commas matches whole ids only: ",12," is found in ",3,12,"
			// but not in ",112,".
			if (("," + questionIds + ",").contains("," + ids[m].toString() + ",")) {
				QuestionInfo temp = videoExam.qiMap.get(ids[m]);
				String answer = videoExam.optionMap.get(ids[m]);
				// A null stored answer becomes "" so the equals calls below do not fail.
				if (TextUtils.isEmpty(temp.userAnswer)) {
					temp.userAnswer = "";
				}
				// The first difference found calls saveExamInfo, which saves every answered
				// question of the set, so the method can return right away.
				if (TextUtils.isEmpty(temp.userAnswer)
						&& !TextUtils.isEmpty(answer)
						|| !TextUtils.isEmpty(temp.userAnswer)
						&& TextUtils.isEmpty(answer)) {
					saveExamInfo();// 提交答案
					return;
				} else if (!temp.userAnswer.equals(answer)) {
					// 单选
					if ("radio".equals(temp.inputtype)) {
						if (!temp.userAnswer.equals(answer)) {
							saveExamInfo();// 提交答案
							return;
						}
					} else if ("checkbox".equals(temp.inputtype)) {// 多选
						// Multiple choice counts as unchanged only when every stored option occurs
						// in the new answer and both lists have the same size. For example, "a,b"
						// against "b,a" gives count 2 with lengths 2 and 2, so nothing is saved.
						int count = 0;
						String[] uas = temp.userAnswer.split(",");
						for (int i = 0; uas != null && i < uas.length; i++) {
							if (answer.contains(uas[i])) {
								count++;
							}
						}
						String[] answers = answer.split(",");
						if (count == uas.length
								&& answers.length == count) {
						} else {
							saveExamInfo();// 提交答案
							return;
						}
					}
				}
			}
		}
	}
	//切换到本地播放
	private void changeToLocalVideo(boolean isNoId) {
		// Opens the local player with request code 2.
		if (changeVideoDialog != null) {
			changeVideoDialog.dismiss();
		}
		// isNoId true means the online stream could not be used. In that case no progress is saved
		// and local playback starts at 0; otherwise history and progress are saved and the current
		// position is passed on.
		if (!isNoId) {
			courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
			videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
			updateProgress(code3);
		}
		courseDir.closeDown();
		Intent it = new Intent(this, CourseDirectoryLocalActivity.class);
		it.putExtra("DirectoryResponse", directoryR);
		it.putExtra("CourseDirInfo", dirInfo);
		it.putExtra("MyCourse", myCourse);
		it.putExtra("isPlayError", isNoId);
		// A pending scan position takes precedence over the current position.
		if (timeProgress > 0) {
			it.putExtra("curPlayTime", timeProgress);
		} else {
			it.putExtra("curPlayTime", isNoId ? 0 : videoUtil.getCurrent());
		}
		startActivityForResult(it, 2);
		overridePendingTransition(R.anim.down_to_up, R.anim.down_to_up1);
	}
	// 显示完成提示对话框
	private void showFinishDialog() {
		// Confirm destroys the screen. Playback is paused while the prompt is up, and nothing is
		// shown while finishing.
		if (!this.isFinishing()) {
			if (finishDialog == null) {
				finishDialog = new MyAlertDialog.Builder(this)
						.setTitle("退出提示")
						.setMessage("是否确定退出课程播放界面？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										destoryView();
									}
								})
						.setNegativeButton("取消", null).create();
			}
			if (checkStatus(2)) {
				videoUtil.videoPause();
			}
			finishDialog.show();
		}
	}
	
	// 显示缓存界面对话框
	@SuppressLint("ResourceAsColor")
	private void showCacheDialog() {
		// Offers the cached copy (request code 4), online playback through toPlay, or cancel.
		if (cacheDialog == null) {
			cacheDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setButtonColor(Color.WHITE, R.color.common, Color.WHITE)
					.setMessage("该视频已经缓存过，是否进入缓存界面播放？")
					.setPositiveButton("缓存", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									courseDir.saveHistory(dirInfo,
											videoUtil.getCurrent());
									courseDir.closeDown();
									Intent it = new Intent(CourseDirectoryNewActivity.this,VideoCacheActivity.class);
									startActivityForResult(it, 4);
								}
							})
					.setNeutralButton("在线", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									toPlay(false);
								}
							}).setNegativeButton("取消", null).create();
		}
		cacheDialog.show();
		// Showing the dialog also restarts the one-second click debounce, so a click right after
		// it is ignored.
		limitTime = System.currentTimeMillis();
	}
	// 显示缓存播放界面对话框
	@SuppressLint("ResourceAsColor")
	private void showPlayCacheDialog() {
		if (cachePlayDialog == null) {
			cachePlayDialog = new MyAlertDialog.Builder(this)
					.setButtonColor(R.color.common, Color.WHITE, Color.WHITE)
					.setTitle("温馨提示")
					.setMessage("是否进入缓存界面播放？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									courseDir.saveHistory(dirInfo,
											videoUtil.getCurrent());
									courseDir.closeDown();
									Intent it = new Intent(
											CourseDirectoryNewActivity.this,
											VideoCacheActivity.class);
									startActivityForResult(it, 4);
								}
							}).setNegativeButton("取消", null).create();
		}
		cachePlayDialog.show();
		limitTime = System.currentTimeMillis();
	}
	// 显示切换播放器对话框
	private void showChangeVideoDialog(final boolean isNoId) {
		// Built once; only the message is updated on later calls.
		if (changeVideoDialog == null) {
			changeVideoDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setPositiveButton("切换播放器",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									changeToLocalVideo(isNoId);
								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling after a bad address goes back to the entry saved
									// in the directory history, if there is one.
									if (isNoId) {
										int[] pro = courseDir.getHistory();
										if (pro != null) {
											videoIndex = pro[0];
											dirInfo = courseDir.dirInfos.get(videoIndex);
										}
									}
								}
							}).create();
		}
		// The message depends on whether the video address was unusable or the user simply asked
		// to switch players.
		changeVideoDialog.setMessage(isNoId ? "视频地址有误，请联系客服解决！" : "是否切换播放器？");
		changeVideoDialog.show();
	}
	//显示扫码续播对话框
	private void showPCDialog() {
		// "Continue" plays, and state 202 then seeks to timeProgress; "replay" sets it to -1
		// first, so playback starts from history or from 0.
		if (pcScanDialog == null) {
			pcScanDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									toPlay(false);
								}
							})
					.setNeutralButton("重播", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									timeProgress = -1;
									toPlay(false);
								}
							}).setNegativeButton("取消", null).create();
		}
		// The message is HTML; the saved scan position is shown formatted.
		pcScanDialog.setMessage("是否从&nbsp;<font color=#17B592>"
				+ FileUtil.formatTime(timeProgress, true)
				+ "</font>&nbsp;继续播放？");
		pcScanDialog.show();
	}
	//显示下载对话框
	private void showDownDialog() {
		if (videoDownDialog == null) {
			// Asks before downloading on a non-WiFi network; confirming downloads noWifiDirInfo.
			videoDownDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("当前不是WIFI网络环境，是否继续下载视频？").setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									courseDir.startDown(noWifiDirInfo);
								}
							}).setNegativeButton("取消", null).create();
		}
		videoDownDialog.show();
	}
	// 显示放大图片
	public void showImageDialog(final Bitmap bm) {
		// The dialog is reused, but a new ImageView is built on each call.
		if (imagedialog == null) {
			imagedialog = new Dialog(this, R.style.dialogStyle);
		}
		ImageView image = new ImageView(this);
		image.setImageBitmap(bm);
		image.setBackgroundColor(Color.parseColor("#CC000000"));
		// Adds zoom gestures to the enlarged image.
		new PhotoViewAttacher(this, image);
		// The dialog is sized to the current orientation, using the screen dimensions swapped in
		// landscape.
		if (isLandscape()) {
			imagedialog.setContentView(image, new ViewGroup.LayoutParams(
					AbleApplication.sHeight, AbleApplication.sWidth));
		} else {
			imagedialog.setContentView(image, new ViewGroup.LayoutParams(
					AbleApplication.sWidth, AbleApplication.sHeight));
		}
		imagedialog.show();
	}
	//切换网络状态提示
	private void showNetStateDialog() {
		if (!this.isFinishing()) {
			// Confirming either restarts the video (playWay 1) or resumes it (playWay 2);
			// onNetStateChange sets playWay before showing the dialog.
			if (netStateDialog == null) {
				netStateDialog = new MyAlertDialog.Builder(this)
						.setMessage("当前网络为非wifi状态，是否继续观看视频？")
						.setTitle("温馨提示")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										netStateDialog.dismiss();
										if (playWay == 1) {
											toPlay(false);
										} else if (playWay == 2) {
											videoUtil.videoPlay();
										}
									}
								}).setNegativeButton("取消", null).create();
			}
			netStateDialog.show();
		}
	}
	//开启弹幕定时
	private void startBarrageTime(){
		// Five-second send cooldown. Both send fields turn grey, a pool thread decrements
		// barrageTime once a second and posts message 11, and handleMessage turns them white again
		// at 0.
		barrageTime = 5;
		videoViewP.setTextColor(getResources().getColor(R.color.grey));
		videoViewL.setTextColor(getResources().getColor(R.color.grey));		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// onClick refuses new comments while barrageTime is above 0.
				while (barrageTime > 0) {
					try {
						Thread.sleep(1000);
						--barrageTime;
						handler.sendEmptyMessage(11);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	// 获取笔记列表
	private void onRefList() {
		// Without a current entry there is no lesson to list notes for.
		if (dirInfo != null) {
			pageIndex = 1;
			getNoteList(pageIndex);
		}
	}
	// 获取课程章节数据 BaseActivity
	private void getCourseDirectory() {
		// The inherited hashMap is shared by several requests, so it is cleared before filling it.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", myCourse.courseId);
		hashMap.put("recruitId", myCourse.recruitId);
		ThreadPoolUtils.execute(handler, urlDirInfo, hashMap, code1, code1);
	}
	// 检查本地视频是否存在
	private void checkLocalVideo() {
		// Pauses, then offers the cached copy when the entry is fully downloaded (downState 4);
		// otherwise it plays online.
		videoUtil.videoPause();
		if (dirInfo.downState == 4) {
			showCacheDialog();
		} else {
			toPlay(false);
		}
	}
	// 更新学习进度 在线视频
	private void updateProgress(int what){
		// Uploads the study record for dirInfo. what is code3 for the current entry or code13 for
		// the previous one kept in proDirInfo, and handleMessage uses it to pick the entry to
		// update.
		try{
			// No upload for courseState 3 or without a current entry.
			if (myCourse.courseState == 3 || dirInfo == null) {
				return;
			}
			
			//已完成的课程   或者没有学习时间的  或者课程和微课没有更新进度
			if ((dirInfo.studyPer >= 100f || studyTotalTime <= 0) && (dirInfo.dType == 2 || dirInfo.dType == 3)) {
				return;
			}
			
			if (!TextUtils.isEmpty(AbleApplication.userId)
					&& !TextUtils.isEmpty(myCourse.recruitId)
					&& dirInfo.lessonId > 0) {
				
				// A local map, so this request does not disturb the shared hashMap used by other
				// requests.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				
				if (TextUtils.isEmpty(dirInfo.videoSize) ||"0".equals(dirInfo.videoSize) || "00:00:00".equals(dirInfo.videoSize)) {
					// 获取视频总时间
					int total = videoUtil.getTotal();
					// Fills in a missing length from the player. getTotal is already in seconds,
					// so 754 is formatted as "00:12:34". Both the list entry
					// and dirInfo get the value.
					String size = FileUtil.formatTime(total, true);
					courseDir.dirInfos.get(dirInfo.dIndex).videoSize = size;
					dirInfo.videoSize = size;
				}
				// The pending seconds are copied for saveProgress, which runs offline here or
				// after the server reply (arg1 3 or 13).
				studyTotalTime_ = studyTotalTime;

				JSONObject jsonValue = null;
				// Offline, progressAction stores the record locally and no request is sent.
				if (!progressAction()) {
					// 学习记录
					hashMap.put("userId", AbleApplication.userId);
					int linkCourseId = myCourse.linkCourseId;
					int chapterId = dirInfo.chapterId;
					int size = FileUtil.formatSize(dirInfo.videoSize);
					// Entries whose length still formats to 0 are not uploaded.
					if (size > 0) {
						jsonValue = new JSONObject();
						jsonValue.put("lessonId", dirInfo.lessonId); // 小节Id
						if(dirInfo.dType == 3){
							jsonValue.put("lessonVideoId", dirInfo.id); 
						}
						if (!TextUtils.isEmpty(videoTime)) {
							jsonValue.put("learnTime",videoTime); // 播放时间
						}
						jsonValue.put("userId", Long.parseLong(AbleApplication.userId)); // 用户ID
						jsonValue.put("personalCourseId",myCourse.linkCourseId);//个人课程ID
						jsonValue.put("recruitId",Integer.parseInt(myCourse.recruitId)); // 招生计划ID
						jsonValue.put("chapterId", dirInfo.chapterId); // 章节ID
						jsonValue.put("sourseType", 3); // 课程来源
						jsonValue.put("playTimes", studyTotalTime); //播放次数
						jsonValue.put("videoId", dirInfo.videoId); //视频ID
						hashMap.put("jsonStr", jsonValue.toString());
						// secretStr carries the same JSON encrypted with LocalRSAHelper, next to
						// the plain jsonStr.
						hashMap.put("secretStr", LocalRSAHelper.encrypt(jsonValue.toString()));
						hashMap.put("versionKey","1");
						ThreadPoolUtils.execute(handler, urlUpdateCourse,hashMap, what, what);
						// The count restarts once the request is posted, so timeCallback counts
						// the next period from 0.
						studyTotalTime = 0;
						
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	// 获取笔记列表
	private void getNoteList(int pageIndex) {
		// Uses the shared hashMap, so it is cleared first.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("lessonId", dirInfo.lessonId + "");
		// The lesson video id is sent only for dType 3 entries.
		hashMap.put("lessonVideoId", dirInfo.dType == 3 ? dirInfo.id + "" : "");
		hashMap.put("pageIndex", pageIndex + "");
		hashMap.put("pageSize", pageSize + "");
		hashMap.put("noteContentKind", "1");
		hashMap.put("noteId", noteId + "");
		ThreadPoolUtils.execute(handler, nList, hashMap, code5, code5);
	}
	//发送弹幕
	private void sendBarrage(String comment, long duration) {
		// Sends the comment with the current play position as its duration; the reply (code6)
		// shows a toast.
		HashMap<String,String> map=new HashMap<>();
		map.put("postType", "602");
		map.put("postId", dirInfo.videoId+"");
		map.put("userId", AbleApplication.userId);
		map.put("userName", AbleApplication.config.getUser("realName"));
		map.put("comment", comment);
		// The position from getCurrent is sent unchanged.
		map.put("duration", duration+"");
		ThreadPoolUtils.execute(handler, sendBarrageUrl, map, code6, code6);
	}

	//获取所有弹幕信息
	private void getBarrage() {
		// Fetches up to 200 comments of segment barragePart for the current video; the reply is
		// handled under code7.
		HashMap<String,String> map=new HashMap<>();
		map.put("postId", dirInfo.videoId+"");
		map.put("timeType", barragePart+"");
		map.put("postType", "602");
		map.put("pageSize", "200");
		ThreadPoolUtils.execute(handler, getBarrageUrl, map, code7, code7);
	}
	//获取所有试题ID
	private void getVideoExamIds() {
		//需要招生计划ID
		if (!TextUtils.isEmpty(myCourse.recruitId)) {
			// Requests the quiz schedule for the lesson, including the lesson video id for dType 3
			// entries; the reply (code8) builds examTimes.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("lessonId",dirInfo.lessonId + "");
			if (dirInfo.dType == 3) {
				map.put("lessonVideoId", dirInfo.id + "");
			}
			map.put("userId", AbleApplication.userId);
			map.put("recruitId", myCourse.recruitId);
			ThreadPoolUtils.execute(handler, urlVideoExam, map, code8, code8);
		}
	}
	//获取单个试题
	private void getVideoExam(String id) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Needs videoExamR from the code8 reply for the student exam id.
		hashMap.put("examId", videoExamR.studentExamId);
		hashMap.put("questionId", id);
		hashMap.put("loginUserId", AbleApplication.userId);
		hashMap.put("recruitId", myCourse.recruitId);
		ThreadPoolUtils.execute(handler, urlExam, hashMap, code9, code9);
	}
	//保存试题信息
	private void saveExamInfo() {
		try {
			// Builds one JSON entry per answered question that belongs to the current set in
			// questionIds.
			Object[] ids=videoExam.qiMap.keySet().toArray();//获取所有答过题的QuestionId

			JSONArray	queJsons = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				if (("," + questionIds + ",").contains("," + ids[i].toString() + ",")) {
					JSONObject queJson = new JSONObject();
					QuestionInfo qi = videoExam.qiMap.get(ids[i]);
					queJson.put("deviceType", "1");
					queJson.put("examId", videoExamR.examId);
					queJson.put("userId", AbleApplication.userId);
					queJson.put("stuExamId", videoExamR.studentExamId);
					queJson.put("questionId", qi.firstid);
					queJson.put("recruitId", myCourse.recruitId);
					JSONArray answers = new JSONArray();
					// An answer from optionMap wins: an empty string gives [""], radio gives the
					// single id, and checkbox gives one entry per comma-separated id. Without one,
					// the stored userAnswer, or "", is sent.
					if (videoExam.optionMap.containsKey(ids[i])) { // 有作答
						
						if(TextUtils.isEmpty(videoExam.optionMap.get(ids[i]))){
							answers.put("");
							
						}else{
							// 单选
							if ("radio".equals(qi.inputtype)) {
								answers.put(videoExam.optionMap.get(ids[i]));
							} else if ("checkbox".equals(qi.inputtype)) {// 多选
								String[] opts = videoExam.optionMap.get(ids[i]).split(",");
								for (String id : opts) {
									answers.put(id);
								}
							}
						}
						
					} else {  // 没作答
						if (TextUtils.isEmpty(qi.userAnswer)) {
							answers.put("");
						} else {
							answers.put(qi.userAnswer);
						}
					}
					
					queJson.put("answerIds", answers);
					queJson.put("dataIds", new JSONArray());
					queJsons.put(queJson);
				}
			}
					// Posts the array through the shared hashMap; the code15 reply then submits
					// the exam.
					hashMap.clear();
					hashMap.put("json", queJsons.toString());
					ThreadPoolUtils.execute(handler, urlSavaExamInfo, hashMap,code15,code15);
					
				}catch (Exception e) {
					e.printStackTrace();
				}
	}
	//提交试题信息
	private void commitExamInfo() {
		try {
			// Submits with remaining time and achieve count both "0"; the reply is code16.
			JSONObject queJson = new JSONObject();
			queJson.put("deviceType", "1");
			queJson.put("userId", AbleApplication.userId);
			queJson.put("stuExamId", videoExamR.studentExamId);
			queJson.put("remainingTime","0");
			queJson.put("achieveCount","0");
			hashMap.clear();
			hashMap.put("json", queJson.toString());
			ThreadPoolUtils.execute(handler, urlCommitExamInfo, hashMap,code16,code16);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 处理网络请求及计时消息
	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches by msg.what. Consuming branches set arg1 to -1, some return directly, and
		// whatever remains is matched by arg1 below or passed to BaseActivity.
		if (msg.what == code1) {
			// Rebuilds the directory from the reply and takes its noteId; a reply without a
			// chapter list only ends the refresh animation.
			msg.arg1 = -1;
			courseDir.onRefreshComplete(); // 刷新完成
			directoryR = gson.fromJson(msg.obj.toString(), DirectoryResponse.class);
			if (directoryR != null && directoryR.rt != null&& directoryR.rt.chapterList != null) {
				noteId = directoryR.rt.noteId;
				courseDir.initCourseDirInfo(directoryR, myCourse.courseType);
				courseDir.notifyDataSetChanged(); // 更新列表
			}
		} else if (msg.what == code2) {
		} else if (msg.what == code3) {
			// 获取学习 进度
			msg.arg1 = -1;
			CourseDirectoryLocalActivity.UpdateResponse ur = gson.fromJson(msg.obj.toString(),
					CourseDirectoryLocalActivity.UpdateResponse.class);
			// The percentage arrives as text such as "45%", which becomes 45.0.
			float per = Float.parseFloat(ur.studyPercenter.replace("%", ""));


			courseDir.dirInfos.get(dirInfo.dIndex).studyPer = per; 
			dirInfo.studyPer = per;
			// Percentages between 0 and 50 set learnState 2, and above 50 set learnState 1 and
			// mark the course as being studied. Exactly 50, or a state that is already set,
			// changes nothing.
			if (per > 0 && per < 50 && dirInfo.learnState != 2) {
				courseDir.dirInfos.get(dirInfo.dIndex).learnState = 2;
				dirInfo.learnState = 2;
				courseDir.notifyDataSetChanged();
			} else if (per > 50 && dirInfo.learnState != 1) {
				AbleApplication.courseState = 4; // 正在学习
				courseDir.dirInfos.get(dirInfo.dIndex).learnState = 1;
				dirInfo.learnState = 1;
				courseDir.notifyDataSetChanged();
				// 滚动小节父布局
				videoViewL.updateLessonState(dirInfo.dIndex);
			}
			return true;
		} else if (msg.what == code13) {
			msg.arg1 = -1;
			CourseDirectoryLocalActivity.UpdateResponse ur = gson.fromJson(msg.obj.toString(),
					CourseDirectoryLocalActivity.UpdateResponse.class);
			float per = Float.parseFloat(ur.studyPercenter.replace("%", ""));
			// Same update as code3, but applied to proDirInfo, the entry left by a directory
			// click.
			courseDir.dirInfos.get(proDirInfo.dIndex).studyPer = per;
			proDirInfo.studyPer = per;
			if (per > 0 && per < 50 && proDirInfo.learnState != 2) {
				courseDir.dirInfos.get(proDirInfo.dIndex).learnState = 2;
				proDirInfo.learnState = 2;
				courseDir.notifyDataSetChanged();
			} else if (per > 50 && proDirInfo.learnState != 1) {
				AbleApplication.courseState = 4; // 正在学习
				courseDir.dirInfos.get(proDirInfo.dIndex).learnState = 1;
				proDirInfo.learnState = 1;
				courseDir.notifyDataSetChanged();
				// 滚动小节父布局
				videoViewL.updateLessonState(proDirInfo.dIndex);
			}
			return true;
		} else if (msg.what == code4) {
		} else if (msg.what == code5) {
			msg.arg1 = -1;
			courseNote.onRefreshComplete(); // 刷新完成
			CourseDirectoryLocalActivity.JsonNoteList jnl = gson.fromJson(msg.obj.toString(),CourseDirectoryLocalActivity.JsonNoteList.class);
			// Page 1 replaces the notes and later pages append them. A page shorter than pageSize
			// (20) tells the list there is no more to load.
			if (pageIndex == 1) {
				courseNote.setNotes(jnl.result, 0, -1);
			} else {
				courseNote.setNotes(jnl.result, 1, -1);
			}
			courseNote.setChapterName(dirInfo.txtNum + "\t" + dirInfo.name+ "(" + jnl.count + "条)");
			courseNote.notifyDataSetChanged(jnl.result.size() < pageSize ? 0: 1); // 更新列表
		}else if (msg.what == code6) {
			msg.arg1 = -1;
			cancelToast(-1);
			showToast("冒泡成功！！！");
			// Playback paused for typing resumes after a successful send.
			if (checkStatus(3)) {
				videoUtil.videoPlay();
			}
		}
		else if (msg.what == code7) {//弹幕
			try {
				// The replaces below unwrap objects that arrive as quoted strings ("{...}"), so
				// gson can read them as objects.
				msg.arg1 = -1;
				//替换异常字符
				String json = msg.obj.toString().replace("\"{", "{").replace(
						"}\"", "}");
				CourseDirectoryLocalActivity.BarrageResponse br= gson.fromJson(json, CourseDirectoryLocalActivity.BarrageResponse.class);
				if (br != null && br.comments != null && br.comments.size()>0) {
					//弹幕信息保存
					videoBarrage.initBarrageInfo(br.comments, barragePart);
					isBarrage=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == code8) {
			msg.arg1 = -1;
			videoExamR = gson.fromJson(msg.obj.toString(),
					CourseDirectoryLocalActivity.VideoExamResponse.class);
			// examTimes becomes a comma-terminated list of question times, for example
			// "00:01:00,00:05:30,"; timeCallback searches it each second.
			if (videoExamR.videoTestQuestion != null) {
				videoExamR.examTimes = "";
				for (int i = 0; i < videoExamR.videoTestQuestion.size(); i++) {
					videoExamR.videoTestQuestion.get(i).getIDs();
					videoExamR.examTimes = videoExamR.examTimes
							+ videoExamR.videoTestQuestion.get(i).time + ",";
				}
			}
		} else if (msg.what == code9) {
			msg.arg1 = -1;
			CourseDirectoryLocalActivity.QuestionInfoResponse qir = gson.fromJson(msg.obj.toString(), CourseDirectoryLocalActivity.QuestionInfoResponse.class);
			// Shows the fetched question in the quiz panel.
			videoExam.setQuestionInfo(qir.rt);
			videoExam.initQuestionView();

		}else if (msg.what == code11) {
			// Restores the send text color once the cooldown has reached 0.
			if (barrageTime <= 0) {
				videoViewP.setTextColor(getResources().getColor(R.color.white));
				videoViewL.setTextColor(getResources().getColor(R.color.white));
			}
		} else if (msg.what == code12) {
			msg.arg1 = -1;
		} else if (msg.what == code15) {
			msg.arg1 = -1;//保存
			// A completed save immediately submits the exam.
			commitExamInfo();
			return false;
		} else if (msg.what == code16) {
			msg.arg1 = -1;//完成交卷
		}
		// Reached only by messages that no branch above consumed while arg1 still holds a request
		// code.
		if (msg.arg1 == 1) {
			courseDir.onRefreshComplete(); // 刷新完成
		} else if (msg.arg1 == 3) {// 更新小节
			// For a progress request, pending seconds are stored locally for the matching entry.
			if (studyTotalTime_ > 0) {
				saveProgress(dirInfo);
			}
			return true;
		} else if (msg.arg1 == 13) {// 更新小节
			if (studyTotalTime_ > 0) {
				saveProgress(proDirInfo);
			}
			return true;
		} else if (msg.arg1 == 5) {
			courseNote.onRefreshComplete(); // 刷新完成
		} else if (msg.arg1 == 7) {
			return true;
		} else if (msg.arg1 == 8) {
			return true;
		} else if (msg.arg1 == 12) {
			return true;
		}else if (msg.arg1 == 15) {
			return false;
		}else if (msg.arg1 == 16) {
			return false;
		}
		// Anything unhandled here goes to BaseActivity.
		return super.handleMessage(msg);
	}
	/**
	 * @Descrption: 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Taps on the quiz panel do nothing; its click listener keeps them from reaching the views
		// below.
		if (v.getId() == R.id.examLayout) {
		} else if (v.getId() == R.id.leftArror) { // 上一题
			// loadQuestion moves videoExam.queIndex; a question not fetched yet is requested, and
			// the panel is filled when code9 arrives.
			if (videoExam.loadQuestion(false)) { // 加载上一题
				videoExam.clearView(); // 清空题目面板
				if (videoExam.getQuestionInfo() == null) {// 上一题的试题不存在
					pd.show();
					getVideoExam(videoExam.vtq.ids[videoExam.queIndex]);
				} else {
					videoExam.initQuestionView();
				}
			}
		} else if (v.getId() == R.id.rightArror) {// 下一题 
			
			if (videoExam.loadQuestion(true)) { // 加载下一题
				videoExam.clearView(); // 清空题目面板
				if (videoExam.getQuestionInfo() == null) {// 下一题的试题不存在
					pd.show();
					getVideoExam(videoExam.vtq.ids[videoExam.queIndex]);
				} else {
					videoExam.initQuestionView();
				}
			}
		} else if (v.getId() == R.id.close) { // 关闭试题界面
			checkQuestionChange();
			examLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.leftBtn) { // 退出当前课程播放界面
			// The exit prompt appears only while playing; otherwise the screen closes at once.
			if (checkStatus(2)) {
				showFinishDialog();
			} else {
				destoryView();
			}
		} else if (v.getId() == R.id.leftBtnL) { // 横屏 竖屏
			changeScreen();
		} else if (v.getId() == R.id.bgImg) { // 点击图片
			videoViewP.hideProgress();
		} else if (v.getId() == R.id.playImg) { // 播放按钮
			toPlay(false);
		} else if (v.getId() == R.id.bottomLayoutL
				|| v.getId() == R.id.topLayoutL
				|| v.getId() == R.id.progressLayout
				|| v.getId() == R.id.sendLayout) {

			hideTime = hideNum;
		} else if (v.getId() == R.id.playBtn || v.getId() == R.id.playBtnL) { // 播放按钮
			// Without network the play button only shows a toast.
			if (netState == -1) {
				cancelToast(-1);
				showToast("当前没有可用的网络！");
			} else {
				hideTime = hideNum;
				if (checkStatus(2)) { // 播放状态
					videoUtil.videoPause(); // 暂停播放
				cacheLayout.setVisibility(View.GONE);
				} else if (checkStatus(3)) { // 暂停状态
					videoUtil.videoPlay();   // 开始播放
				} else if (checkStatus(6) || checkStatus(4)|| checkStatus(-1)) {
					toPlay(false); // 播放视频
				}
			}
		} else if (v.getId() == R.id.nextBtnL) {
			videoUtil.videoPause(); // 暂停播放
		} else if (v.getId() == R.id.sendBtn || v.getId() == R.id.sendBtnL) { // 发送 弹幕
			hideTime = hideNum;
			if (dirInfo != null) {
				if (barrageTime <= 0) {// 5秒之后才能再次发送弹幕
					if (checkStatus(2) || checkStatus(3)) {
				
						String con = "";
						if (v.getId() == R.id.sendBtn) {
							con = videoViewP.getText();
						} else if (v.getId() == R.id.sendBtnL) {
							con = videoViewL.getText();
						}
						// Spaces are removed before the emptiness check, so an input of only
						// spaces is rejected.
						if (TextUtils.isEmpty(con.replace(" ", ""))) {
							cancelToast(-1);
							showToast("请输入冒泡信息！");
						} else {
							startBarrageTime();
							// 弹幕接口
							sendBarrage(con, videoUtil.getCurrent());//发送弹幕  进入播放框--输入弹幕信息--发送
							// 更新界面
							videoBarrage.addBarrage(con);
							videoViewP.setText("");
							videoViewL.setText("");
						}
					}
				}
			}
		} else if (v.getId() == R.id.barrageBtn) { // 弹幕开关
			hideTime = hideNum;
			//弹幕是否开启
			if ("true".equals(videoViewP.getBarrageState())) {
				barrageLayout.setVisibility(View.INVISIBLE);
				videoViewP.setBarrageState(false);
			} else {
				barrageLayout.setVisibility(View.VISIBLE);
				videoViewP.setBarrageState(true);
			}
		} else if (v.getId() == R.id.barrageBtnL) { // 弹幕开关 横屏
			hideTime = hideNum;
			if ("true".equals(videoViewL.getBarrageState())) {
				barrageLayout.setVisibility(View.INVISIBLE);
				videoViewL.setBarrageState(false);
			} else {
				barrageLayout.setVisibility(View.VISIBLE);
				videoViewL.setBarrageState(true);
			}
		} else if (v.getId() == R.id.rateL) { // 码率
			hideTime = hideNum;
			videoViewL.showLessonLayout(false);
			// Opening the rate popup closes the lesson popup, and the rate popup's visibility is
			// toggled.
			videoViewL.initRateLayout(dirInfo.dIndex); 
			if (videoViewL.getRateLayout() == View.VISIBLE) {
				videoViewL.showRatePop(false);
			} else {
				videoViewL.showRatePop(true);
			}
		} else if (v.getId() == R.id.curNameL) { // 小节列表
			hideTime = hideNum;
			videoViewL.showRatePop(false);
			videoViewL.setCurNameLEnable(false);
			videoViewL.initLessonLayout();
			if (videoViewL.getLessonLayout() == View.VISIBLE) {
				videoViewL.showLessonLayout(false);
			} else {
				videoViewL.showLessonLayout(true);
			}
			videoViewL.setCurNameLEnable(true);
		} else if (v.getId() == R.id.scaleView || v.getId() == R.id.scaleViewL) { // 切换屏幕
			changeScreen();
		} else if (v.getId() == R.id.videoChange) { // 切换播放器
			videoUtil.videoPause();
			showChangeVideoDialog(false);
		} else if (v.getId() == R.id.dirBtn) { // 目录
			showDirOrNote(true);
			viewPager.setCurrentItem(0, true);
		} else if (v.getId() == R.id.noteBtn) { // 笔记列表
			showDirOrNote(false);
			viewPager.setCurrentItem(1, true);
		} else if (v == videoUtil.getView(false)) {
			if (isLandscape()) {
				if (videoViewL.isShowView()) {
					videoViewL.showView(false);
					hideTime = 0;
				} else {
					videoViewL.showView(true);
					hideTime = hideNum;
				}
			} else {
				// In portrait the send bar and scale button appear only after playback has started
				// (isPlay).
				if (videoViewP.getProgressVi() == View.VISIBLE) {
					videoViewP.showView(false);
					videoViewP.clearFocus(); 
					hideTime = 0;
				} else {
					if (isPlay) {// 视频开始播放之后再显示
						videoViewP.setSendVi(View.VISIBLE);
						if (videoViewP.getScaleVi() != View.VISIBLE)
							videoViewP.setScaleVi(View.VISIBLE);
						hideTime = hideNum;
					}
					videoViewP.setProgressVi(View.VISIBLE);
				}
			}
		}

	}
	// 获取课程目录的时候 最近观看的课程章节， 初始课程第一节
	@Override
	public void initDataOver(String hisPoint, int hisIndex) {
		
		// Chooses the starting entry. hisIndex 0 or less picks the first video entry, a valid
		// history index resumes there, and an out-of-range index leaves dirInfo as it was.
		if (hisIndex <= 0) {
			// 初始化第一节数据
			for (int i = 0; i < courseDir.dirInfos.size(); i++) {
				if (courseDir.dirInfos.get(i).isVideo) {
					dirInfo = courseDir.dirInfos.get(i);
					courseDir.updateCurVideo(dirInfo.dIndex);
					break;
				}
			}
			if (dirInfo == null) {
				return;
			} else {
				curPoint.setText("开始学习 " + dirInfo.orderText);
			}
		} else {
			// Only an index inside the list is used.
			if (hisIndex <= courseDir.dirInfos.size() - 1) {
				dirInfo = courseDir.dirInfos.get(hisIndex);
				if (dirInfo == null) {
					return;
				} else {
					courseDir.updateCurVideo(hisIndex);
					curPoint.setText("继续学习 " + hisPoint);
				}
			}
			if (dirInfo == null) {
				return;
			}
		}
		// Both landscape popups are built for the chosen entry.
		videoViewL.setRateLayoutTag(dirInfo.dIndex);
		videoViewL.initLessonLayout(courseDir.dirInfos, dirInfo.dIndex);

		// 扫码跳转进来的
		if (videoId > 0) {
			// After a scan launch, the entry with the scanned videoId becomes current. With a scan
			// position the user is asked whether to continue; otherwise checkLocalVideo runs.
			CourseDirInfo temp = null;
			for (int i = 0; i < courseDir.dirInfos.size(); i++) {
				temp = courseDir.dirInfos.get(i);
				if (temp.isVideo && temp.videoId == videoId){
					dirInfo = temp;
					if (timeProgress > 0) {
						showPCDialog();
					} else {
						checkLocalVideo();
					}
					break;
				}
			}
		} else {
			//开启自动播放
			if (isAuto&&dirInfo != null && netState == 1) {
				// Auto-play needs the setting, a chosen entry and WiFi (netState 1).
				toPlay(false);
			}
		}
	}
  //下拉刷新
	@Override
	public void onListRefresh() {
		getCourseDirectory();
	}
	//点击课程章节目录
	@Override
	public void onDirectoryDirClick(CourseDirInfo info, int type) {
		// Debounce: a click within 1000 ms of limitTime is dropped. For example, clicks at 0 and
		// 600 ms keep only the first, while one at 1500 ms is accepted and moves the stamp.
		if (limitTime == -1) {
			limitTime = System.currentTimeMillis();
		} else {
			long timeOut = System.currentTimeMillis() - limitTime;
			if (timeOut < 1000) {
				return;
			} else {
				limitTime = System.currentTimeMillis();
			}
		}
		// Types 2 and 3 are playable entries, 4 and 5 open the exam screen, and 6 opens the course
		// files search.
		if (type == 2 || type == 3) {
			courseNote.clearData();
			// Clicking the entry that is loading, playing or paused only shows a toast.
			if (dirInfo != null && info.dIndex == dirInfo.dIndex && (checkStatus(1) || checkStatus(2)||checkStatus(3))) {
				cancelToast(-1);
				showToast("正在播放当前选中视频");
			} else {
				// 跳跃式播放
				if (myCourse.isJumpChapter != 1) {
					// Unless chapter jumping is allowed (isJumpChapter 1), it walks back from the
					// clicked index to 0. Any video entry in another chapter that is not
					// learnState 1 blocks the switch.
					for (int i = info.dIndex; i > -1; i--) {
						CourseDirInfo tem = courseDir.dirInfos.get(i);
						// 前一章是否完成
						if (tem.chapterId != info.chapterId && tem.learnState != 1 && tem.isVideo) {
							cancelToast(-1);
							showToast("请先完成上一章的学习");
							return;
						}
					}
					courseDir.saveHistory(dirInfo,videoUtil.getCurrent());
					videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
					// The old entry is kept in proDirInfo before dirInfo changes, so the code13
					// reply updates the lesson that was just left.
					proDirInfo = dirInfo;
					updateProgress(code13);
					dirInfo = info;
					checkLocalVideo();
				} else {
					courseDir.saveHistory(dirInfo,videoUtil.getCurrent());
					videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
					proDirInfo = dirInfo;
					updateProgress(code13);
					dirInfo = info;
					checkLocalVideo();
				}
			}
		} else if (type == 4 || type == 5) {
			// Pauses before opening the exam, since this screen stays underneath.
			videoUtil.videoPause();
			Intent it = new Intent(this, ExamActivity.class);
			it.putExtra("recruitId", myCourse.recruitId);
			it.putExtra("courseId", myCourse.courseId);
			it.putExtra("courseOpener", myCourse.courseOpener);
			startActivity(it);
		} else if (type == 6) { // 课程文件
			// Saves the position before leaving for the course files.
			courseDir.saveHistory(dirInfo,videoUtil.getCurrent()); // 保存止点
			videoUtil.videoPause();
			Intent intent = new Intent(this,CourseMaterialSearchActivity.class);
			intent.putExtra("courseName", myCourse.courseName);
			intent.putExtra("lessonId", info.id + "");// 小节ID
			intent.putExtra("title", "课程资料");
			intent.putExtra("flag", true);
			startActivity(intent);
		}
	}
	//课程目录手势点击
	@Override
	public void onTouchChapter(View v, MotionEvent ev, String string) {
		courseDir.onTouchChapter(v, ev, string);
	}
	//点击下载课程
	@Override
	public void onDownVideo(CourseDirInfo di) {
		// Applies the same transcoding and previous-chapter checks as playback before any download
		// action.
		if (TextUtils.isEmpty(di.videoSize)
				|| "00:00:00".equals(di.videoSize)) {
			cancelToast(-1);
			showToast("视频正在转码中");
		} else {
			// Walks back from the entry to index 0; an unfinished video in another chapter blocks
			// the download.
			for (int i = di.dIndex; i > -1; i--) {
				CourseDirInfo tem = courseDir.dirInfos.get(i);
				// 前一章是否完成
				if (tem.chapterId != di.chapterId && tem.learnState != 1&& tem.isVideo) {
					cancelToast(-1);
					showToast("请先完成上一章的学习");
					return;
				}
			}
			// downState 2 is paused with stopLoader(di, 3). downState 4 offers the cached copy,
			// pausing first if that entry is active. Any other state starts a download.
			if (di.downState == 2) { // 下载中 下载暂停
				courseDir.stopLoader(di, 3);
			} else if (di.downState == 4) { // 已下载  播放
				if (dirInfo != null && di.dIndex == dirInfo.dIndex
						&& (checkStatus(1) || checkStatus(2) || checkStatus(3))) {
					videoUtil.videoPause();
					showPlayCacheDialog();
				} else {
					showCacheDialog();
				}
			} else { // 未下载
				// A new download needs network and a usable storage card, and on a non-WiFi
				// network it asks first.
				if (!AbleApplication.netWorkFlag) {
					cancelToast(-1);
					showToast("当前没有可用的网络！");
				} else if (!FileUtil.isSDCard()) {
					cancelToast(-1);
					showToast("存储卡状态异常，无法下载文件");
				} else {
					if (FileUtil.getNetWork(this) != 1) {
						noWifiDirInfo = di;
						showDownDialog();
					} else {
						courseDir.startDown(di);
					}
				}
			}
		}
	}
	// 是否打印播放器状态日志
	private boolean isShowLog;

	/**
	 * Logs player events only when the latest event's first argument was true.
	 */
	private void showLog(String msg) {
		if (isShowLog) {
			Log.d("CourseDirectoryNew", msg);
		}
	}

	//播放器状态
	@Override
	public void onLeVideoState(int state, Object... objs) {
		// objs[0] must be a Boolean on every event; it switches logging on or off.
		isShowLog = (Boolean) objs[0];
		// -100 carries the secondary (buffered) progress in objs[1].
		if (state == -100) {
			int secondPro = (Integer) objs[1];
			if (secondPro > 0) {
				videoViewP.setSecondPro(secondPro);
				videoViewL.setSecondPro(secondPro);
			}
		} else if (state == 4004) {
			showLog("===获取视频信息");
			// States 4004 and 5 show the loading label built from the entry's number and unit.
			cacheLayout.setVisibility(View.VISIBLE);
			curCache.setText("正在加载 " + dirInfo.txtNum
					+ (dirInfo.dType == 2 ? "节" : "小节"));
		} else if (state == 4000) {
			showLog("===获取码率");
			// When the player reports its rates, the landscape rate popup is rebuilt for the
			// current entry.
			Map<Integer, String> rateMaps = videoUtil.getRates();
			if (rateMaps != null && rateMaps.keySet() != null) {
				videoViewL.setRateLayoutTag(dirInfo.dIndex);
				videoViewL.initRateView(rateMaps); // 初始化码率
			}
		} else if (state == 200) {
			showLog("===准备");
		} else if (state == 4) {
			showLog("===播放器准备完成，此刻调用start()就可以进行播放了");
		} else if (state == 202) {
			showLog("===开始播放");
			// State 202 (start) hides the start UI and shows pause icons; the rest runs only on
			// the first start of each video.
			cacheLayout.setVisibility(View.GONE);
			playImg.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			videoViewP.setPlayBtnImg(R.drawable.video_pause_small);
			videoViewL.setPlayBtnImg(R.drawable.video_pause_small);
			// The scale button is shown if its tag reads "false".
			if ("false".equals(videoViewP.getScaleTag())) {
				videoViewP.showScale(true);
			}
			// The first start counts at least one second so updateProgress does not skip the
			// upload.
			if (!isPlay) {
				isPlay = true;
				if (videoViewP.getProgressVi() == View.VISIBLE) {
					videoViewP.setSendVi(View.VISIBLE);
					hideTime = hideNum;
				}
				if (studyTotalTime == 0) {
					studyTotalTime = 1;
				}
				videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
				updateProgress(code3);

				// A scan launch for this same video seeks once to the scanned position, then
				// clears the scan ids so later starts use history.
				if (videoId > 0&&videoId == dirInfo.videoId) { // 手机扫码跳转   同一节视频的时候
					if (timeProgress > 0) {
						videoUtil.videoSeekTo(timeProgress);
					}
					videoId = -1;
					timeProgress = -1;
				} else {
					
					// Seeks to the saved position only when it belongs to this entry and lies more
					// than 3 seconds from both ends. With a total of 600, a saved 598 is not below
					// 597, so playback starts at 0.
					int[] his = courseDir.getHistory();
					if (his != null && dirInfo.dIndex == his[0]
							&& his[1] > 3
							&& his[1] < videoUtil.getTotal() - 3) {
						videoUtil.videoSeekTo(his[1]);
						showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
								+ FileUtil.formatTime(his[1], true)
								+ "</font>");
					}
				}
			}
			// After an error, the saved position is restored and saved again once playback
			// restarts.
			if (isError) {
				isError = false;
				int[] his = courseDir.getHistory();
				if (his != null && dirInfo.dIndex == his[0] && his[1] > 3
						&& his[1] < videoUtil.getTotal() - 3) {
					videoUtil.videoSeekTo(his[1]);
				}
				courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
			}
			// Marks videoIndex as the current item in the directory.
			courseDir.updateCurVideo(videoIndex);
			
			//开始弹幕设置
			if (isBarrage) {
				isBarrage = false;
				videoBarrage.prepareBarrage(barragePart,0);
			}

			// The position is passed to the barrage in milliseconds: 754 seconds becomes 754000.
			videoBarrage.onSeekTo(videoUtil.getCurrent()*1000);

		} else if (state == 206) {
			showLog("===拖动进度");
		} else if (state == 3) {
			showLog("===拖动完成");
		} else if (state == 203) {
			showLog("===暂停");
			cacheLayout.setVisibility(View.GONE);
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);
			videoViewP.showView(true);
			videoViewL.showView(true);
			videoBarrage.onPause();//弹幕暂停
		} else if (state == 201) {
			showLog("===停止");
			cacheLayout.setVisibility(View.GONE);
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);
			// Stop uploads progress at the stop position.
			videoTime = FileUtil.formatTime(videoUtil.getCurrentByStopKey(),true);
			updateProgress(code3);
		} else if (state == 1) {
			showLog("===视频播放完成");
			cacheLayout.setVisibility(View.GONE);
			playImg.setVisibility(View.VISIBLE);
			pointLayout.setVisibility(View.VISIBLE);
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);
			if (videoViewP != null) {
				videoViewP.setSendVi(View.GONE);
			}
			// 清除播放记录
			courseDir.clearHistory(dirInfo);
			// After history is cleared, the label shows the entry that history now points to, if
			// any.
			int[] pro = courseDir.getHistory();
			if (pro != null) {
				String point = courseDir.dirInfos.get(pro[0]).orderText;
				curPoint.setText("继续学习 " + point);
			}
			videoViewP.setProgress(0);
			videoViewL.setProgress(0);

			// A finished video uploads with learnTime "00:00:00".
			videoTime = "00:00:00";
			updateProgress(code3);// 保存当前课程节目录
		} else if (state == 204) {
			showLog("===释放");
		} else if (state == 2) {
			showLog("===视频第一帧数据绘制");
		} else if (state == 5) {
			showLog("===开始缓冲");
			cacheLayout.setVisibility(View.VISIBLE);
			curCache.setText("正在加载 " + dirInfo.txtNum
					+ (dirInfo.dType == 2 ? "节" : "小节"));
		} else if (state == 6) {
			showLog("===缓冲结束");
			cacheLayout.setVisibility(View.GONE);
			playImg.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			videoViewP.setPlayBtnImg(R.drawable.video_pause_small);
			videoViewL.setPlayBtnImg(R.drawable.video_pause_small);
		} else if (state == 400
				|| state == 101 || state == 100) {
			showLog("===播放代理错误|| 解码错误|| 连接媒体服务器错误或者超时");
			cacheLayout.setVisibility(View.GONE);
			// Errors set isError, so the next start re-seeks, and reset the counters and the
			// displayed length as toPlay does.
			isError = true;
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);
			bgImg.setVisibility(View.GONE);
			playImg.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			studyTotalTime = 0;
			videoSize = 0;
			videoTime = "00:00:00";
			if (dirInfo != null) {
				if (!TextUtils.isEmpty(dirInfo.videoSize)
						&& !"0".equals(dirInfo.videoSize)
						&& !"00:00:00".equals(dirInfo.videoSize)) {
					videoSize = FileUtil.formatSize(dirInfo.videoSize);
				}
			}
			videoViewP.setVideoSize(dirInfo.videoSize, videoSize);
			videoViewL.setVideoSize(dirInfo.videoSize, videoSize);
		} else {
			showLog("===state===" + state);
		}
	}
	//开启每一秒一次的计时器的回调
	@Override
	public void timeCallback(int time) {
		// Runs once per second while the timer is active and drives counting, uploads, control
		// hiding, note scrolling, barrage paging and quizzes.
		isPlayed = true;
		AbleApplication.isLook = true;
		// While the quiz panel is open, playback is paused again on every tick.
		if (examLayout.getVisibility() == View.VISIBLE) {
			videoUtil.videoPause(); // 暂停播放
		}
		int pro = videoUtil.getCurrent();
		studyTotalTime++;
		// Progress is uploaded every 300 ticks, at ticks 300, 600 and so on; tick 0 is skipped.
		if(time != 0 && time % 300 == 0){//每5分钟更新一次学习进度
			videoTime = FileUtil.formatTime(pro,true);
			updateProgress(code3);
		}
		// Fills in an unknown length from the player and shows it on both overlays.
		if (videoSize <= 0) {
			videoSize = videoUtil.getTotal();
			videoViewP.setVideoSize(FileUtil.formatTime(videoSize, true),videoSize);
			videoViewL.setVideoSize(FileUtil.formatTime(videoSize, true),videoSize);
		}
		videoViewP.setProgress(pro);
		videoViewL.setProgress(pro);
		
		
		// Auto-hide runs only while nothing is being typed and, in landscape, no popup is open.
		if ((!isLandscape() && !videoViewP.isEdit())
				|| (isLandscape() && (!videoViewL.isEdit()
						&& videoViewL.getLessonLayout() == View.GONE && videoViewL.getRateLayout() == View.GONE))) {
			if (checkStatus(2)) {
				// The post-decrement hides the overlays one tick after hideTime reaches 0:
				// starting from 6, they hide on the seventh playing tick.
				if (hideTime-- <= 0) {
					videoViewP.showView(false);
					videoViewL.showView(false);
					hideTime = 0;
				}
			}
		}
		//笔记timeCallback
		createNoteTime = pro;
		if(isCanScroll && courseNote != null){
			// The note list only scrolls forward, and only while playing.
			if(notevideoposition < courseNote.getVideoTimePostion(createNoteTime)){
				if(checkStatus(2)){
					notevideoposition = courseNote.getVideoTimePostion(createNoteTime);
					courseNote.setSelection(notevideoposition);
				}
			}
		}
		
		// 弹幕position   滚动弹幕信息
		if (barragePart != pro / 300 + 1) {
			// Entering a new 300-second segment (299 is segment 1, 300 is segment 2) uses the
			// locally kept comments or fetches them.
			barragePart = pro / 300 + 1;
			// 加载新的弹幕信息
			String mess = videoBarrage.hasLocal(barragePart);
			//本地是否有弹幕信息
			if (mess == null) {//本地没有弹幕信息
				//网络获取弹幕信息
				getBarrage();
			} else {//弹幕信息保存在本地
				isBarrage=true;
			}

		}
		
		// 试题
		if (videoExamR == null || videoExamR.videoTestQuestion == null) {
			return;
		}
		// Quizzes need a schedule with an exam id, a student exam id and at least one question
		// time.
		if (TextUtils.isEmpty(videoExamR.examId)
				|| TextUtils.isEmpty(videoExamR.studentExamId)) {
			return;
		}
		if (videoExamR.videoTestQuestion.size() <= 0 || isFinishing()) {
			return;
		}
		// 判断是否需要弹出试题
		String curTime = FileUtil.formatTime(pro, true);
		// A question pops up when the quiz helper reports this second as due (mode 2) and the
		// formatted time occurs in examTimes.
		if (videoExam.isExamState(curTime, 2)) {
			if (videoExamR.examTimes.contains(curTime)) {
				videoUtil.videoPause(); // 暂停播放
				videoExam.clearView(); // 清空题目面板
				examLayout.setVisibility(View.VISIBLE);
				hideTime = hideNum;
				for (int i = 0; i < videoExamR.videoTestQuestion.size(); i++) {
					CourseDirectoryLocalActivity.VideoTestQuestion vtq = videoExamR.videoTestQuestion.get(i);
					// The matching group's comma-separated ids become questionIds, which
					// checkQuestionChange and saveExamInfo use.
					if (vtq.time.equals(curTime)) {
						questionIds=vtq.testIds;
						videoExam.setVideoTestQuestion(curTime, vtq);
						if (videoExam.getQuestionInfo() == null) {// 试题不存在
							if (!isFinishing()) {
								pd.show();
							}
							// Fetches the question at queIndex when it is not cached; the code9
							// reply fills the panel.
							getVideoExam(vtq.ids[videoExam.queIndex]);
						} else {
							videoExam.initQuestionView();
						}
						break;
					}
				}
			}
		}
	}
	//竖屏 滑动进度条
	@Override
	public void onSeekBarP(int pro, int state) {
		// State 1 only restarts the hide countdown. State 3 seeks, moves the note position to the
		// new time and calls the quiz helper with mode 1.
		if (state == 1) {
			hideTime = hideNum;
		} else if (state == 3) {
			videoUtil.videoSeekTo(pro);
			// 更改笔记进度时间
			createNoteTime = pro;
			notevideoposition = courseNote.getVideoTimePostion(createNoteTime);

			// 手动拖动进度条 当前时间没有试题
			videoExam.isExamState(videoExam.curTime, 1);
		}
	}
	//竖屏 控件监听
	@Override
	public void onViewClickP(View v) {
		onClick(v);
	}
	// 横屏 滑动进度条
	@Override
	public void onSeekBarL(int pro, int state) {
		if (state == 1) {
			hideTime = hideNum;
		} else if (state == 3) {
			videoUtil.videoSeekTo(pro);
			// 更改笔记进度时间
			createNoteTime = pro;
			notevideoposition = courseNote.getVideoTimePostion(createNoteTime);
			// 手动拖动进度条 当前时间没有试题
			videoExam.isExamState(videoExam.curTime, 1);
		}
	}
	//横屏 控件
	@Override
	public void onViewClickL(View v) {
		onClick(v);
	}
	//横屏  设置码率
	@Override
	public void onSetRateL(String rateType) {
		// rateType must be a numeric string; a non-numeric value throws.
		videoUtil.setRate(Integer.parseInt(rateType));
	}
	// 横屏 课程章节回调
	@Override
	public void onLessonclickL(CourseDirInfo info) {
		// Same debounce and chapter check as onDirectoryDirClick, but it saves only the history,
		// sends no progress upload, and plays through toPlay without the cached-copy prompt.
		if (limitTime == -1) {
			limitTime = System.currentTimeMillis();
		} else {
			long timeOut = System.currentTimeMillis() - limitTime;
			if (timeOut < 1000) {
				return;
			} else {
				limitTime = System.currentTimeMillis();
			}
		}
		courseNote.clearData();
		if (dirInfo != null && info.dIndex == dirInfo.dIndex
				&& (checkStatus(1) || checkStatus(2)|| checkStatus(3))) {
			cancelToast(-1);
			showToast("正在播放当前选中视频");
		} else {
			if(myCourse.isJumpChapter !=1){//跳转更改进度
				for (int i = info.dIndex; i > -1; i--) {
					CourseDirInfo tem = courseDir.dirInfos.get(i);
					if (tem.chapterId != info.chapterId
							&& tem.learnState != 1&&tem.isVideo) {
						cancelToast(-1);
						showToast("请先完成上一章的学习");
						return;
					}
				}
				
				// The current position is saved under the old entry before switching.
				courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
				dirInfo = info;
				toPlay(false);
			}else{//直接切换
				courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
				dirInfo = info;
				toPlay(false);	
			}
		}
	}

	//点击图片回调
	@Override
	public void showPicture(Bitmap bm) {
		if (bm != null) {
			showImageDialog(bm);
		}
	}

	// 录音点击回调
	@Override
	public void onAudioClick(int index, int id) {
	}
	// 选择图片的回调
	@Override
	public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel,
			String id) {
	}

	/*
	 * @state -1 无网络 1 WiFi 2 非WiFi网络
	 */
	@Override
	public void onNetStateChange(int state) {
		// Ignored while stopped or when the state has not changed; -1 means no network, 1 WiFi and
		// 2 another network.
		if (!isActivityStop && netState != state) {
			// Losing the network saves the position and marks the pause as network-caused.
			if (state == -1) {
				if (netStateDialog != null) {
					netStateDialog.dismiss();
				}
				courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
				if (checkStatus(2) || checkStatus(3) || checkStatus(4)) {
					cancelToast(-1);
					showToast("当前没有可用的网络！");
				}
				isNetPause = true;
				netState = state;
			} else if (state == 1) {
				// On WiFi, a network-caused pause resumes. After an outage, a player in state 4
				// that had already played is restarted.
				if (netStateDialog != null) {
					netStateDialog.dismiss();
				}
				if (checkStatus(3) && isNetPause) {
					videoUtil.videoPlay();
				}
				// netState is updated before toPlay runs.
				if (netState == -1 && isPlayed&& checkStatus(4)) { // 当前没有网络播放中途断网
					netState = state;
					toPlay(false);
				}
				isNetPause = false;
				netState = state;
			} else if (state == 2) {
				// On a non-WiFi network, playback pauses and the dialog asks before continuing,
				// with playWay 2 meaning resume.
				if (checkStatus(2)) {
					playWay = 2;
					isNetPause = true;
					videoUtil.videoPause();
					netState = state;
					showNetStateDialog();
				}
				// Coming back from no network: state 4 is offered a restart (playWay 1), and
				// paused playback is offered a resume (playWay 2).
				if (netState == -1 && isPlayed) { // 切换网络播放失败
					if (checkStatus(4)) {
						playWay = 1;
						netState = state;
						showNetStateDialog();
					} else if (checkStatus(3)) {
						playWay = 2;
						netState = state;
						showNetStateDialog();
					}
				}
				netState = state;
			}
		}
	}
	/**
	 * Back goes through these steps in order: close the quiz panel, close landscape popups, leave
	 * landscape, return from the notes page, then exit (asking first while playing). Other keys go
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Closing the quiz panel also saves any changed answers.
			if (examLayout.getVisibility() == View.VISIBLE) {
				checkQuestionChange();
				examLayout.setVisibility(View.GONE);
			} else {
				if (isLandscape()) {
					if (videoViewL.getRateLayout() == View.VISIBLE
							|| videoViewL.getLessonLayout() == View.VISIBLE) {
						videoViewL.showRatePop(false);
						videoViewL.showLessonLayout(false);
					} else {
						changeScreen();
					}
				} else {
					// From the notes page, back returns to the directory page instead of exiting.
					if (viewPager.getCurrentItem() == 0) {
						if (checkStatus(2)) {
							showFinishDialog();
						} else {
							destoryView();
						}
					} else {
						viewPager.setCurrentItem(0, true);
					}
				}
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Handles returns from the local player (requests 1 and 2), the note screens (3) and the cache
	 * screen (4).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 本地视频横屏播放返回
		if (requestCode == 1 && (resultCode == 2||resultCode == 1)) {
			if (resultCode == 1) {
				destoryView();
			} else if (resultCode == 2) {
				// 获取课程目录
				initView();
				// Result 2 from the first hand-off builds the online views and uses the returned
				// directory when it has chapters; otherwise it refreshes.
				if (data != null) {
					DirectoryResponse directoryR = (DirectoryResponse) data
							.getSerializableExtra("DirectoryResponse");
					if (directoryR != null && directoryR.rt != null && directoryR.rt.chapterList != null) {
						noteId = directoryR.rt.noteId;
						courseDir.initCourseDirInfo(directoryR,
								myCourse.courseType);
						courseDir.notifyDataSetChanged();
					} else {
						courseDir.doRefresh();
					}
				} else {
					courseDir.doRefresh();
				}
			}

		} else if(requestCode == 2){//本地进来
			// After returning from the local player the scan launch is finished, so its ids are
			// cleared.
			videoId = -1;
			timeProgress = -1;
			// 活动横屏播放返回
			if (resultCode == 1) {
				destoryView();
			} else if (resultCode == 2) {
				// 章节学习状态
				if (data == null) {
					if (courseDir != null) {
						courseDir.notifyDataSetChanged();
					}
					getCourseDirectory();
				} else {
					// activityState 1 only redraws the list. activityState 2 means another entry
					// was chosen there; it is played here with isLocalBack true, so transcoding
					// problems do not send the user back.
					int activityState = data.getIntExtra("activityState", 0);
					boolean isExam = data.getBooleanExtra("isExam", false);
					boolean isNote = data.getBooleanExtra("isNote", false);
					if (activityState == 1) {
						// 当前位置学习状态更新
						if (courseDir != null) {
							courseDir.notifyDataSetChanged();
						}
					} else if (activityState == 2) {// 点击了其他章节视频
						// The directory is reloaded only when there is a network.
						if (videoViewP != null) {
							videoViewP.setSendVi(View.GONE);
						}
						netState = FileUtil.getNetWork(this);
						if (netState != -1) {
							getCourseDirectory();
						}
						dirInfo = (CourseDirInfo) data.getSerializableExtra("cdi");
						// The chosen entry comes from the "cdi" extra.
						toPlay(true);
					}
					// 考试
					if (isExam) {
						if (dirInfo != null) {
							int dType = dirInfo.dType;
						}
						getCourseDirectory();
					}
					if (isNote) {
						onRefList();
					}
				}
			}

		}
		// 课程笔记返回
		else if (requestCode == 3 && resultCode == 3) {
			// After a note screen, a video in state 6 or 4 is restarted; results 3 and 4 also
			// reload the notes.
			if (checkStatus(6) || checkStatus(4)) {
				toPlay(false);
			}
			onRefList();
		} else if (requestCode == 3 && resultCode == 4) {
			if (checkStatus(6) || checkStatus(4)) {
				toPlay(false);
			}
			onRefList();
		} else if (requestCode == 3 && resultCode == 5) {
			if (checkStatus(6) || checkStatus(4)) {
				toPlay(false);
			}

		} else if (requestCode == 3 && resultCode == 7) {
			// Result 7 seeks to the note's time and reloads the notes unless isRef is false.
			String videoTime = data.getStringExtra("videoTime");
			boolean isRef = data.getBooleanExtra("isRef", true);
			if (videoUtil != null) {
				videoUtil.videoSeekTo(courseNote.getIntTime(videoTime));
			}
			if (isRef) {
				onRefList();
			}
		} else if (requestCode == 4) {
			// Returning from the cache screen clears the scan ids; result 100 refreshes the
			// directory.
			videoId = -1;
			timeProgress = -1;
			if (resultCode == 100) {
				courseDir.notifyDataSetChanged();
				getCourseDirectory();
			}
		}
	}
	// viewPager页面切换
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Cross-fades the two pages while swiping and syncs the tabs with the selected page.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Assumes exactly two pages. At offset 0.3 the page at position gets alpha 0.7 and the
			// other page 0.3.
			if (Build.VERSION.SDK_INT > 14) {
				views.get(position).setAlpha(1 - positionOffset);
				views.get(1 - position).setAlpha(positionOffset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {// 课程目录

				showDirOrNote(true);

			} else if (position == 1) {// 课程笔记

				showDirOrNote(false);
				// 刷新页面
				if (courseDir.dirInfos.size() > 0 && dirInfo != null) {
					courseNote.getView().setVisibility(View.VISIBLE);
					courseNote.setChapterName(dirInfo.txtNum + "\t"
							+ dirInfo.name);
					// 先判断数据 为空的时候才刷新
					if (courseNote.nis.size() == 0) {
						// Notes are fetched only when the list is empty; later refreshes come from
						// pull-to-refresh or note results.
						pageIndex = 1;
						getNoteList(pageIndex);
					}
				} else {
					courseNote.getView().setVisibility(View.GONE);
				}
			}
		}
	}
	
	// PagerAdapter
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Serves the two fixed views from views; pages are added and removed, never recreated.
		 */
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object is the view itself, so an identity check is enough.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same view instance is added back each time; destroyItem removes it first.
			container.addView(views.get(position));
			return views.get(position);
		}
	}

}
