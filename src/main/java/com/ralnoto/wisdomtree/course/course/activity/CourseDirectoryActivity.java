/*
 * Runs a course player screen. It loads a course's catalog from the server, plays the chosen
 * lesson in an embedded player with a portrait and a landscape control overlay, and pages between
 * a catalog view and a note list. Each network call is queued through ThreadPoolUtils with an
 * integer request code, and every reply comes back to handleMessage. The current catalog entry,
 * cdi, is shared by nearly every method: it is chosen from the catalog, then passed through
 * checkLcalVideo, findVideoAddress and toPlay before playback begins. While a video plays,
 * timeCallback ticks once per unit of playback: it counts study time, reports it every 300 ticks,
 * pages in barrage comments and stops for in-video quiz questions. The lifecycle methods save the
 * watch position and report progress, so time already counted is not lost when the user leaves.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryDir.OnCourseDirListener;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryDirAdapter.OnDirectoryDirListener;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideo.OnCourseVideoListener;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryViewL.OnViewLListener;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryViewP.OnViewPListener;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkGradeActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult.ExamInfo;
import com.ralnoto.wisdomtree.course.homework.activity.MakeIntelligentActivity1;
import com.ralnoto.wisdomtree.course.homework.activity.QuestionInfo;
import com.ralnoto.wisdomtree.course.note.activity.Note;
import com.ralnoto.wisdomtree.course.note.activity.NoteAllListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.addNoteListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.onFootListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.onItemListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.onLookVideoListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.onRefreshListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.onScrollListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList.toActivityListener;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailLiveActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteNewActivity2;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.setting.VideoCacheActivity;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1.OnPictureListener;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.lecloud.common.cde.LeCloud;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the catalog helper, its adapter, the player helper, both control overlays and picture
 * views, so all their clicks and player events arrive in this one activity.
 */
public class CourseDirectoryActivity extends BaseActivity implements OnDirectoryDirListener, OnClickListener, OnCourseDirListener, OnCourseVideoListener, OnViewPListener, OnViewLListener, OnPictureListener {

	/**
	 * Catalog index of the entry last handed to toPlay; restored from history when an address
	 * request fails.
	 */
	private int videoIndex;
	/**
	 * Video id passed in the intent to open directly, or -1 for none. It is cleared after its
	 * one-time seek and when returning from the local player or the cache screen.
	 */
	private int videoId = -1;
	/**
	 * Start position from the intent, converted by FileUtil.formatSize; an empty value, "0" or
	 * "00:00:00" leave it at -1, so playback falls back to saved history.
	 */
	private int timeProgress = -1;
	
	private DirectoryResponse directoryR;
	private MyCourse myCourse;
    /**
     * cdi is the entry being played; cdi_ keeps the previous entry while its closing code13 report
     * is in flight, so the reply updates that row even after cdi has moved on.
     */
    private CourseDirInfo cdi,cdi_;
    private String courseName;
    private String recruitType;
    private String recruitId;
    private String courseId;
    private String isvisit;
    private boolean isTeacher;
    private String courseImg;
    
    /**
     * Gson target types, built once in initData and reused by handleMessage to parse each kind of
     * reply.
     */
    private Type dirType;
    private Type examType;
    private Type jnlType;
    private Type udType;
    private Type baType;
    private Type vprType;
    private Type quesInfoType;
    private Type videoType;
    
    private View moveLine;
    private ViewPager viewPager;
    /**
     * The two pager pages: the catalog view at index 0 and the note list at index 1. The page
     * listener and the adapter both rely on exactly these two.
     */
    private ArrayList<View> vs;
    private RelativeLayout.LayoutParams moveParam;

    //---外部接口--------------------------------------------
    
	//1.0获取课程目录
	private String urlDirectory2 = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog2";
    //2.0获取最新作业或考试信息
    private String urlFindExamId = IP.EXAM+"/onlineExam/app/findExamIdByRidAndCourseIdOrChapterId1";
    //3.0获取视频地址
    private String urlVideoAddress = IP.HXAPP + "/app-web-service/appserver/base/findVideoById";
    //4.0更新课程进度和播放时长
	private String urlUpdateCourse = IP.ONLINE+"/CreateCourse/app/saveLearningRecord";
	//--------------------------------------------------
	
    //1.0获取所有笔记列表
	private String nList = IP.ONLINE + "/onlineSchool/app/noteApp/noteList";
	//-----------------------------------------------
	
	//1.0获取视频弹幕
	private final String getBarrageUrl = IP.BARRAGE + "/able-barrage/app/getAppVideoComments";
	//2.0发送视频弹幕
	private final String sendBarrageUrl = IP.BARRAGE + "/able-barrage/app/saveAppVideoComment";
	//--------------------------------------------------
	
	//1.0视频习题
	private String urlVideoExam = IP.ONLINE + "/CreateCourse/app/findVideoTestQuestion";
	//2.0习题信息
	private final String urlExam = IP.EXAM + "/onlineExam/app/questionInfo";
	//3.0保存答案
	private final String urlSavaExamInfo = IP.HXAPP + "/app-web-service/appserver/exam/saveExamAnswer";
	//4.0交卷
	private final String urlCommitExamInfo = IP.HXAPP + "/app-web-service/appserver/exam/submitStudentExamInfo";
	//--------------------------------------------------
	 
    private TextView sure;
    /**
     * Acquired in onResume and released in onPause, so the screen is held on only while this
     * activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean isBarrage = false;
	
    //常量
	private final int code1 = 1;
	/**
	 * Request codes. Each request is queued with the same code as both msg.what and msg.arg1. A
	 * branch in handleMessage that takes the reply resets arg1 to -1, so the arg1 checks at its
	 * end do not also run for that message.
	 */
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
	private final int code14 = 14;
	private final int code15 = 15;
	private final int code16 = 16;
	
	/**
	 * Once set, clicks on an exam entry (dType 5) only show the submitted toast and no longer
	 * fetch the exam.
	 */
	private boolean isExamCommit = false;
	/**
	 * Cleared by the note list while the user scrolls it, so timeCallback stops moving the list to
	 * the playing position.
	 */
	private boolean isCanScroll = true;
	
	/**
	 * Time of the last accepted lesson click; clicks within 1000 ms of it are dropped. -1 until
	 * the first click.
	 */
	private long lastTime = -1;
	
	//----------------------------------------------------------------
	
	//画面
	private int width;
	/**
	 * Left margin that centres the underline, lineW wide, inside the left half of the screen;
	 * initData shows the numbers.
	 */
	private int stopDis;
	private int lineW = 0;
	//画面
	
	//颜色
	private int green;
	private int black6;
	//颜色
	
	//下载管理
	private DownLoadManger dlm;
	//下载管理
	
	//工具类
	private CourseDirectoryVideo videoUtil;
	private CourseDirectoryDir dirInfo;
	private CourseDirectoryBarrage cdb;
	private CourseDirectoryExam videoExam;
	private NoteCourseList ncl;
	//工具类
	
    private boolean  isPlay = false;
	
	//弹幕
    //记录视频的位置
    private int notevideoposition;
	/**
	 * Seconds left before another barrage comment may be sent. The thread started by
	 * startBarrageTime counts it down.
	 */
	private int barrageTime = 0;
	//弹幕
	
	//作业考试
	private int second = -1;
	/**
	 * Play position as text. It is sent as videoTime in each progress report and stored in the
	 * offline record.
	 */
	private String videoTime;
	/**
	 * Playback ticks counted since the last report was queued. It is cleared when updateProgress
	 * queues a report, when saveProgress stores locally, and when toPlay or an error starts over.
	 */
	private int studyTotalTime = 0;
	/**
	 * Units sent in the last queued report, kept for its failure branch.
	 */
	private int sentStudyTime = 0;
	/**
	 * Length of the current video. It comes from cdi.videoSize, or from the player on the first
	 * tick when that text is empty or zero.
	 */
	private long videoSize = 0;
	private String urlUpdateProgress = IP.ONLINE+"/CreateCourse/app/updateLastWatchTimeAndWatchCount";
	//作业考试
	
	private boolean isError = false;

	
	/**
	 * The order matters. LeCloud is initialised before initData builds the player helper, and
	 * initView attaches views created in initData. The catalog request goes last; its code1 reply
	 * dismisses the progress dialog shown here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_directory);
		LeCloud.init(this);
		initData();
		initView();
		pd.show();
		getCourseDirectory();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A video was loaded before the user left (player state not 0), so both overlays are shown
		// again and the auto-hide countdown restarts.
		if (videoUtil.getLeState() != 0) {
			cdvl.showView(true);
			cdvp.showView(true);
			hideTime = hideNum;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		if (wakeLock!=null) {
			wakeLock.acquire();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Balances the acquire in onResume. Wake locks are reference counted by default, so every
		// acquire needs one release.
		if(wakeLock != null){
			wakeLock.release();
		}
	}

	/**
	 * Dismisses and drops every dialog, so none stays tied to a stopped window; each one is
	 * rebuilt on its next use. The watch position is then saved to history and reported.
	 */
	@Override
	public void onStop() {
		if (examDialog != null) {
			examDialog.dismiss();
			examDialog = null;
		}
		if (finishDialog != null) {
			finishDialog.dismiss();
			finishDialog = null;
		}
		if (cacheDialog != null) {
			cacheDialog.dismiss();
			cacheDialog = null;
		}
		if (nextDialog != null) {
			nextDialog.dismiss();
			nextDialog = null;
		}
		if (changeVideoDialog != null) {
			changeVideoDialog.dismiss();
			changeVideoDialog = null;
		}
		if (videoDownDialog != null) {
			videoDownDialog.dismiss();
			videoDownDialog = null;
		}
		if (pcDialog != null) {
			pcDialog.dismiss();
			pcDialog = null;
		}
		if (desDialog != null) {
			desDialog.dismiss();
			desDialog = null;
		}
		if (imagedialog != null) {
			imagedialog.dismiss();
			imagedialog = null;
		}
		if (courseDialog != null) {
			courseDialog.dismiss();
			courseDialog = null;
		}
		// Landscape popups are closed, so they are not still open when the user returns.
		cdvl.showLessonLayout(false);
		cdvl.showRatePop(false);
		
		// History is saved before the report, so the position survives even when the report cannot
		// be sent. updateLastPoint then walks the whole catalog list.
		dirInfo.saveHistory(cdi,videoUtil.getCurrent());
		dirInfo.updateLastPoint(dirInfo.dirInfos);
		// Progress is reported only when something has been played; state 0 means no video was
		// loaded.
		if (videoUtil.getLeState() != 0) {
			videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
			updateProgress(code3);
		}
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes used here: 1 for homework and exam screens, 2 for the local player, 3 for
		// note screens, 4 for the cache screen. A finished homework or exam (result 1 or 100)
		// refreshes the catalog; for an exam entry it also marks the exam as submitted.
		if (requestCode == 1 && (resultCode == 1||resultCode == 100)) {
			if (cdi.dType == 5) {
				isExamCommit = true;
			}
			getCourseDirectory();
		}else if (requestCode == 2) {
			// Coming back from the local player drops the intent start position, so it is not
			// applied again, and pauses the embedded player.
			videoId = -1;
			timeProgress = -1;
			videoUtil.videoPause();
			// Result 1 closes this screen as well. Result 2 carries extras that say what changed
			// in the local player.
			if (resultCode == 1) {
				destoryView();
				finish();
			}else if (resultCode == 2) {
				int activityState = data.getIntExtra("activityState", 0);
				boolean isExam = data.getBooleanExtra("isExam", false);
				boolean isNote = data.getBooleanExtra("isNote", false);
				// activityState 1 needs only a redraw of the list. activityState 2 means the local
				// player moved to another entry: that entry is adopted and loaded after a catalog
				// refresh.
				if (activityState == 1) {
					dirInfo.notifyDataSetChanged();
				}else if (activityState == 2) {
					getCourseDirectory();
					cdi = (CourseDirInfo) data.getSerializableExtra("cdi");
					findVideoAddress();
				}
				if (isExam) {
					if (cdi.dType == 5) {
						isExamCommit = true;
					}
					getCourseDirectory();
				}
				if (isNote) {
					onRefList();
				}
			}
		}else if (requestCode == 3 && resultCode == 3){
			// Note screens resume a paused video (state 3) on return. Results 3 and 4 also reload
			// the first note page; result 5 does not.
			if (videoUtil.getLeState() == 3) {
        		videoUtil.videoResume();
			}
			onRefList();
			
		}else if (requestCode == 3 && resultCode == 4){
    		if (videoUtil.getLeState() == 3) {
    			videoUtil.videoResume();
			}
			onRefList();
			
		}else if (requestCode == 3 && resultCode == 5) {
			if (videoUtil.getLeState() == 3) {
				videoUtil.videoResume();
			}
			
		}else if (requestCode == 3 && resultCode == 7) {
			// Result 7 asks to jump to a note's time. The note list turns the text time into a
			// position; isRef defaults to true, which reloads the notes.
			String videoTime = data.getStringExtra("videoTime");
			boolean isRef = data.getBooleanExtra("isRef", true);
			videoUtil.videoSeekTo(ncl.getIntTime(videoTime));
			if (isRef) {
				onRefList();
			}
			
		}else if (requestCode == 4) {
			// Coming back from the cache screen clears the intent position; result 100 also
			// refreshes the catalog.
			videoId = -1;
			timeProgress = -1;
			if (resultCode == 100) {
				getCourseDirectory();
			}
		}
	}
	
	private void initData() {
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 // FULL_WAKE_LOCK keeps the screen lit at full brightness while it is held.
		 wakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Screen Lock");
		Intent it = getIntent();
		courseImg = it.getStringExtra("courseImg");
		recruitId = it.getStringExtra("recruitId");
		courseId = it.getStringExtra("courseId");
		courseName = it.getStringExtra("courseName");
		recruitType = it.getStringExtra("recruitType");
		isvisit = it.getStringExtra("isvisit");
		isTeacher = it.getBooleanExtra("isTeacher", false);
		String video = it.getStringExtra("videoId");
		// A non-empty videoId extra must be numeric, because Integer.parseInt is applied to it.
		if (!TextUtils.isEmpty(video)) 
			videoId = Integer.parseInt(video);
		String time = it.getStringExtra("timeProgress");
		if (!TextUtils.isEmpty(time) && !"0".equals(time) && !"00:00:00".equals(time)) 
			timeProgress = FileUtil.formatSize(time);
		AbleApplication.config.clearVideoAddress();
		// One ButThread instance is reused for every exam countdown; butToken stops earlier runs.
		butThread = new ButThread();
		dirType = new TypeToken<DirectoryResponse>(){}.getType();
		examType = new TypeToken<ExamInfo>(){}.getType();
		jnlType = new TypeToken<JsonNoteList>(){}.getType();
		udType = new TypeToken<UpdateResponse>(){}.getType();
		baType = new TypeToken<BarrageResponse>(){}.getType();
		vprType = new TypeToken<VideoExamResponse>(){}.getType();
		quesInfoType = new TypeToken<QuestionInfoResponse>(){}.getType();
		videoType = new TypeToken<VideoAddressResponse>(){}.getType();
		
		dlm = new DownLoadManger(this);
		Resources res = getResources();
		green = res.getColor(R.color.course_text);
		black6 = res.getColor(R.color.text_color6);
		
		// Worked example: a width of 1080 and a lineW of 300 give stopDis = (540 - 300) / 2 = 120.
		// The line then spans 120 to 420, centred in the left half, 0 to 540.
		width = AbleApplication.sWidth;
		lineW = res.getDimensionPixelSize(R.dimen.dp100);
		stopDis = (width / 2 - lineW) / 2;
		// The directory takes the course as a MyCourse built from the intent's ids.
		myCourse = new MyCourse();
		myCourse.recruitId = recruitId;
		myCourse.courseId = courseId;
		myCourse.courseName = courseName;
		// This activity is the catalog helper's click listener and directory listener. Its
		// dirInfos list is read directly throughout this class, indexed by each entry's dIndex.
		dirInfo = new CourseDirectoryDir(this, dlm, DownloadManager.getInstance(), myCourse, 0, 0, this);
		dirInfo.setOnCourseDirListener(this);
		dirInfo.setOnDirectoryDirListener(this);
		
		videoUtil = new CourseDirectoryVideo(this);
		videoUtil.setOnCourseVideoListener(this);
		
		cdb = new CourseDirectoryBarrage(this);
		ncl = new NoteCourseList(this);
		
		initListener();
		// The portrait overlay receives isLetvFlag only when StartActivity.version is set, and
		// null otherwise.
		cdvp = new CourseDirectoryViewP(this, this, StartActivity.version != null ? StartActivity.version.isLetvFlag : null);
		cdvl = new CourseDirectoryViewL(this, this);
		videoExam = new CourseDirectoryExam(this,this,this);
		// The catalog view is added first because pager position 0 is the catalog and position 1
		// is the notes.
		vs = new ArrayList<View>();
		View v1 = dirInfo.getView();
		vs.add(v1);
		vs.add(ncl.getView());
		
	}
	
	private void initView() {
		
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
		barrageLayout = (LinearLayout) findViewById(R.id.barrageLayout);
		bgImg = (ImageView) findViewById(R.id.bgImg);
		playImg = (ImageView) findViewById(R.id.playImg);
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		curPoint = (TextView) findViewById(R.id.curPoint);
		viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
		btnLayout = (RelativeLayout) findViewById(R.id.btnLayout);
		dirBtn = (TextView) findViewById(R.id.dirBtn);
		noteBtn = (TextView) findViewById(R.id.noteBtn);
		moveLine = findViewById(R.id.moveLine);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		examLayout = (LinearLayout) findViewById(R.id.examLayout);

		ViewGroup.LayoutParams param = topLayout.getLayoutParams();
		// In portrait the video area takes the full width and a third of the screen height;
		// changeScreen switches between this size and full screen.
		param.height = AbleApplication.sHeight / 3;
		param.width = width;
		topLayout.setLayoutParams(param);
		
		videoLayout.addView(videoUtil.getView(false,true));
		// The player's click target goes to onClick, where a tap on the video toggles the overlay.
		videoUtil.getView(false, false).setOnClickListener(this);
		barrageLayout.addView(cdb.getView());
		// Barrage comments start hidden; the barrage buttons show and hide them.
		barrageLayout.setVisibility(View.INVISIBLE);
		
		if (!TextUtils.isEmpty(courseImg)) {
			AbleApplication.iLoader.displayImage(courseImg, bgImg);
		}
		
		bgImg.setOnClickListener(this);
		playImg.setOnClickListener(this);
		
		// For visitors (isvisit "1"), both overlays use the no-barrage style with the grey text
		// colour.
		if ("1".equals(isvisit)) {
			cdvl.setNoBarrage(black6);
			cdvp.setNoBarrage(black6);
		}
		
		cdvl.setCourseName(courseName);
		
		cdvp.setBarrageState(false);
		viewLayout.addView(cdvp.getView());
		
		dirBtn.setOnClickListener(this);
		noteBtn.setOnClickListener(this);
		
		moveParam = (RelativeLayout.LayoutParams) moveLine.getLayoutParams();
		moveParam.leftMargin = stopDis;
		moveLine.setLayoutParams(moveParam);
		
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        
        examLayout.addView(videoExam.getExamView());
        examLayout.setOnClickListener(this);
        
		// A counter under "con" in the "bd" preferences controls a one-time guide. An empty value
		// or 0 does nothing. Any other value is incremented and stored, and the guide opens only
		// when the value was 1. Example: a stored "1" shows the guide and stores "2"; a stored "2"
		// stores "3" and shows nothing.
		String con = getSharedPreferences("bd", Context.MODE_PRIVATE).getString("con", "");
		if ("".equals(con)) {
			num = 0;
		}else {
			num = Integer.valueOf(con);
		}
		if (num != 0) {
			//显示引导页
			if (num == 1) 
				showGuideDialog();
			//修改引导页的结果
			num++;
			con = String.valueOf(num);
			SharedPreferences.Editor sEditor = getSharedPreferences("bd", Context.MODE_PRIVATE).edit();
			sEditor.putString("con", con.toString());
			sEditor.commit();
		}
	}
	
	private int num;
	private void showGuideDialog(){
		// The guide opens at most once per activity instance (isShowDialog) and never while the
		// activity is finishing.
		if (isFinishing()) {
			return;
		}
		if (isShowDialog) {
			if (courseDialog == null) {
				courseDialog = new Dialog(this,R.style.dialogStyle);
			}
			View v = View.inflate(this, R.layout.view_guide_dialog1, null);
			MyGuideView1 mgv = (MyGuideView1) v.findViewById(R.id.mgv);
			
			final View startPlay = v.findViewById(R.id.startplay);
			
			
			mgv.setValue(playImg, startPlay);
			 
			startPlay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click counts only while the start button is visible. It closes the guide
					// and starts loading the current entry's video, if one has been chosen.
					if (startPlay.getVisibility() == View.VISIBLE) {
						courseDialog.dismiss();
						if (cdi != null) 
							findVideoAddress();
					}
				}
			});
			courseDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
			courseDialog.show();
			isShowDialog = false;
		}
	}
	
	private void initListener() {
		// Every note action that leaves this screen first pauses the video and saves history. It
		// then starts the next screen with request 3, so onActivityResult can resume playback and
		// refresh the notes.
		ncl.setAddNoteListener(new addNoteListener() {
			
			@Override
			public void addNote() {
				videoUtil.videoPause();
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
				Intent it = new Intent(CourseDirectoryActivity.this, NoteNewActivity2.class);
				it.putExtra("noteId", cdi.noteId+"");
				it.putExtra("lessonId", cdi.lessonId+"");
				// lessonVideoId is sent only for dType 3 entries; other entries send null.
				it.putExtra("lessonVideoId", cdi.dType == 3?cdi.id+"":null);
				it.putExtra("courseId", cdi.courseId+"");
				// createTime is the last position seen by timeCallback or by a seek, so the new
				// note is stamped with the current video time.
				it.putExtra("videoTime", ncl.getTime(createTime));
				startActivityForResult(it, 3);
			}
		});
		ncl.setOnLookVideoListener(new onLookVideoListener() {
			
			@Override
			public void onLookVideo(View v) {
				Note n = (Note) v.getTag();
				// While playing (state 2) it only seeks; in any other state it resumes first and
				// then seeks. The list position is synced again so auto-scroll continues from the
				// note's time.
				if (videoUtil.getLeState() == 2) {
					videoUtil.videoSeekTo(ncl.getIntTime(n.videoTime));
				}else {
		        	videoUtil.videoResume();
					videoUtil.videoSeekTo(ncl.getIntTime(n.videoTime));
				}
				createTime = ncl.getIntTime(n.videoTime);
				notevideoposition = ncl.getVideoTimePostion(createTime);
			}
		});
		ncl.setOnItemListener(new onItemListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				videoUtil.videoPause();
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
				Note note = (Note) view.getTag(R.id.tag_1);
				Intent it = new Intent(CourseDirectoryActivity.this, NoteDetailLiveActivity.class);
				it.putExtra("Note",note);
				startActivityForResult(it, 3);
			}
		});
		//跳转笔记
		ncl.setToActivityListener(new toActivityListener() {
			
			@Override
			public void toActivity(View v) {
				switch (v.getId()) {
				case R.id.allnote:
					videoUtil.videoPause();
					dirInfo.saveHistory(cdi,videoUtil.getCurrent());
					Intent it = new Intent(CourseDirectoryActivity.this, NoteAllListActivity.class);
					it.putExtra("courseId", cdi.courseId+"");
					it.putExtra("courseName", cdi.courseName);
					startActivityForResult(it, 3);
					break;
				default:
					break;
				}
			}
		});
		
		ncl.setOnFootListener(new onFootListener() {
			
			@Override
			public void onFoot() {
				// The footer loads the next page and refresh restarts at page 1. The code5 reply
				// replaces or appends the notes depending on pageIndex.
				pageIndex++;
				getNoteList(pageIndex);
			}
		});
		ncl.setOnRefreshListener(new onRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageIndex = 1;
				getNoteList(pageIndex);
			}
		});
		ncl.setOnScrollListener(new onScrollListener() {
			
			@Override
			public void onScroll(boolean isScroll) {
				isCanScroll = isScroll;
			}
		});
	}
	private Dialog courseDialog;
	private void showDirOrNote(boolean isDir){
		// For the notes tab, leftMargin = width - stopDis - lineW. With 1080, 120 and 300 that is
		// 660, which is 540 + 120: the catalog position mirrored into the right half.
		if (isDir) {
			moveParam.leftMargin = stopDis;
			dirBtn.setTextColor(green);
			noteBtn.setTextColor(black6);
		}else {
			moveParam.leftMargin = width - stopDis - lineW;
			dirBtn.setTextColor(black6);
			noteBtn.setTextColor(green);
		}
		moveLine.setLayoutParams(moveParam);
	}
	
	/**
	 * Starts playing cdi once letvUnique is known. It resets per-video state: barrage part 1, quiz
	 * data, study counters and size. It also clears isPlay, so the next state-2 event runs the
	 * first-play steps (seek, first report, history).
	 */
	private void toPlay(){
		cdb.clearBarrage();
		barragePart = 1;
		getBarrage();
		
		videoExam.clearMap();
		getVideoExamIds();
		
		bgImg.setVisibility(View.GONE);
		playImg.setVisibility(View.GONE);
		pointLayout.setVisibility(View.GONE);
		studyTotalTime = 0;
		videoSize = 0;
		videoTime = "00:00:00";
		// videoSize stays 0 for an empty, "0" or "00:00:00" size; timeCallback then fills it in
		// from the player.
		if (!TextUtils.isEmpty(cdi.videoSize) && !"0".equals(cdi.videoSize) && !"00:00:00".equals(cdi.videoSize)) {
			videoSize = FileUtil.formatSize(cdi.videoSize);
		}
		cdvp.setVideoSize(cdi.videoSize, (int) videoSize);
		cdvl.setVideoSize(cdi.videoSize, (int) videoSize);
		
		// A player that has been used before (state not 0) has its view re-added and rewired
		// before the new video starts.
		if (videoUtil.getLeState() != 0) {
			videoLayout.removeAllViews();
			videoLayout.addView(videoUtil.getView(false,true));
			videoUtil.getView(false, false).setOnClickListener(this);
		}
		isPlay = false;
		videoIndex = cdi.dIndex;
		videoUtil.videoPlay(cdi.letvUnique,cdi.name);
		// The lesson label appends "节" for dType 2 entries and "小节" for all other types.
		cdvl.setLessonName(cdi.txtNum + (cdi.dType == 2?"节":"小节"));
		cdvl.updateLessonName(cdi.dIndex);
	}
	
	private MyAlertDialog finishDialog;
	private MyAlertDialog cacheDialog;
	
	//是否横屏
	private boolean isLandscape(){
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}
	//获取设备的旋转方向
	private int getOrientation(){
		Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
		return mConfiguration.orientation; //获取屏幕方向
	}
	
	/**
	 * Switches to the opposite orientation; landscape goes to portrait. Portrait brings back the
	 * tabs and pager at a third of the height. Landscape swaps sWidth and sHeight to fill the
	 * screen and hides the tabs and pager.
	 */
	private void changeScreen() {
		videoUtil.changeOrientation(getOrientation());
		ViewGroup.LayoutParams param = topLayout.getLayoutParams();
		WindowManager.LayoutParams attrs = getWindow().getAttributes();//获得窗口属性
		if (isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showVideoLorP(false);
			btnLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			param.height = AbleApplication.sHeight / 3;
			param.width = width;
			// Because & binds tighter than |, this clears FLAG_FULLSCREEN and then sets
			// FLAG_FORCE_NOT_FULLSCREEN; the landscape branch does the reverse.
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;//强制非全屏
			

		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			showVideoLorP(true);
			btnLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			param.height = AbleApplication.sWidth;
			param.width = AbleApplication.sHeight;
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;//全屏显示
		}
		topLayout.setLayoutParams(param);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		cdvp.clearFocus();
		// Switching orientation shows the controls, so their hide countdown restarts.
		hideTime = hideNum;
	}
	private void showVideoLorP(boolean isLandscape){
		// Swaps in the overlay for the new orientation. It carries over the typed barrage text and
		// the on/off state read from the old overlay, so switching keeps what the user had.
		viewLayout.removeAllViews();
		if (isLandscape) {
			cdvl.setLessonName(cdi.txtNum + (cdi.dType == 2?"节":"小节"));
			viewLayout.addView(cdvl.getView());
			cdvl.showView(true);
			cdvl.showRatePop(false);
			cdvl.showLessonLayout(false);
			
			String content = cdvp.getText();
			if (!TextUtils.isEmpty(content)) {
				cdvl.setText(content);
			}
			if ("true".equals(cdvp.getBarrageState())) {
				cdvl.setBarrageState(true);
			}else {
				cdvl.setBarrageState(false);
			}
		}else {
			viewLayout.addView(cdvp.getView());
			cdvp.showView(true);
			
			String content = cdvl.getText();
			if (!TextUtils.isEmpty(content)) {
				cdvp.setText(content);
			}
			if ("true".equals(cdvl.getBarrageState())) {
				cdvp.setBarrageState(true);
			}else {
				cdvp.setBarrageState(false);
			}
		}
		hideTime = hideNum;
	}
	private boolean progressAction(){
		// Offline with counted time: progress is stored locally and true is returned, so
		// updateProgress sends no request.
		if (!AbleApplication.netWorkFlag && studyTotalTime > 0) {
			saveProgress(cdi);
			return true;
		}
		return false;
	}
	private void saveProgress(CourseDirInfo cdi){
		// Offline records are keyed by user, recruit, lesson and catalog index. The value holds
		// ten hyphen-joined fields: user, recruit, lesson, lesson video id (or 0), accumulated
		// time, videoTime, videoSize, pcourseId, chapterId and videoId.
		String key = AbleApplication.userId +"-"+ recruitId +"-"+ cdi.lessonId+"-"+cdi.dIndex;
		String proMess = AbleApplication.config.getProMess(key,"");
		
		// Nothing is stored without a user, a recruit id, a positive lessonId and a positive
		// parsed size; in those cases studyTotalTime is kept as it is.
		if (!TextUtils.isEmpty(AbleApplication.userId) && !TextUtils.isEmpty(recruitId) && cdi.lessonId > 0) {
			int size = FileUtil.formatSize(cdi.videoSize);
			if (size > 0) {
				String value = AbleApplication.userId;
				value +="-"+ recruitId;
				value +="-"+ cdi.lessonId;
				value +="-"+ (cdi.dType == 3?cdi.id:0);
				if (TextUtils.isEmpty(proMess)) 
					value +="-"+ studyTotalTime;
				else{
					// Example: a stored record with 120 in field 4 and studyTotalTime 30 give 150
					// in the new record. Field 4 holds the total as long as the first four fields
					// contain no hyphen.
					String pro = proMess.split("-")[4];
					value += "-"+ (studyTotalTime+(TextUtils.isEmpty(pro)?0:Long.parseLong(pro)));
				}
				value +="-"+ videoTime;
				value +="-"+ cdi.videoSize;
				value +="-"+ cdi.pcourseId;
				value +="-"+ cdi.chapterId;
				value +="-"+ cdi.videoId;
				AbleApplication.config.setProMess(key, value);
				studyTotalTime = 0;
			}
		}
	}
	
	private void destoryView(){
		// History is saved first, because the position is read from the player before it is torn
		// down. Downloads, barrage and LeCloud are then released.
		dirInfo.saveHistory(cdi,videoUtil.getCurrent());
		videoUtil.setIsRun(false);
		videoUtil.videoDestory();
		dirInfo.closeDown();
		cdb.onDestroy();
		LeCloud.destory();
	}
	
	@Override
	public void onLeVideoState(int state,Object...args) {
		if (state == 2) {
			
			if ("false".equals(cdvp.getScaleTag())) {
				cdvp.showScale(true);
			}
			// Runs once after each toPlay: the first progress report, then a seek to the intent
			// position or to saved history.
			if (!isPlay) {
				isPlay = true;
				if (cdvp.getProgressVi() == View.VISIBLE) {
					cdvp.setSendVi(View.VISIBLE);
					hideTime = hideNum;
				}
				
				videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
				updateProgress(code3);
				// The intent position applies only to the video the intent named; it is used once
				// and then cleared.
				if (videoId > 0 && videoId == cdi.videoId) {
					if (timeProgress > 0) {
						videoUtil.videoSeekTo(timeProgress);
					}
					videoId = -1;
					timeProgress = -1;
				}else {
					int[] his = dirInfo.getHistory();
					// The history seek is skipped for teachers and when the saved point is within
					// 3 of either end. Example: with a total of 600, a history point of 598 plays
					// from the start.
					if (!isTeacher && his != null && cdi.dIndex == his[0] && his[1] > 3 && his[1] < videoUtil.getTotal() - 3) {
						videoUtil.videoSeekTo(his[1]);
						showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>" + FileUtil.formatTime(his[1],true)+"</font>");
					}
				}
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
			}
			// After an error (state -1), the next play event restores the history position again.
			if (isError) {
				isError = false;
				int[] his = dirInfo.getHistory();
				if (!isTeacher && his != null && cdi.dIndex == his[0] && his[1] > 3 && his[1] < videoUtil.getTotal() - 3) {
					videoUtil.videoSeekTo(his[1]);
				}
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
			}
			dirInfo.updateCurVideo(videoIndex);
			
			// A barrage part that was loaded while waiting is prepared here. onSeekTo receives the
			// position times 1000.
			if (isBarrage) {
				isBarrage = false;
				cdb.prepareBarrage(barragePart,0); 
			}
			cdb.onSeekTo((videoUtil.getCurrent() * 1000));
			
			playImg.setVisibility(View.GONE);
        	pointLayout.setVisibility(View.GONE);
        	cdvp.setPlayBtnImg(R.drawable.video_pause_small);
        	cdvl.setPlayBtnImg(R.drawable.video_pause_small);
        	
        	// Rates are read from the player once per entry and cached on both cdi and its copy in
        	// dirInfo.dirInfos. rateL only opens the picker when this cache is non-empty.
        	if (cdvl.getRateLayoutTag() != cdi.dIndex || cdi.rates == null) {
				Object[] rates = videoUtil.getRate();
				cdi.rates = rates;
				dirInfo.dirInfos.get(cdi.dIndex).rates = cdi.rates;
				cdvl.initRateView(rates);
				cdvl.setRateLayoutTag(cdi.dIndex);
			}
		}else if (state == 7) {
			playImg.setVisibility(View.GONE);
	    	pointLayout.setVisibility(View.GONE);
	    	cdvp.setPlayBtnImg(R.drawable.video_pause_small);
    		cdvl.setPlayBtnImg(R.drawable.video_pause_small);
    		cdb.onResume();
		}else if (state == 3) {
    		cdvp.setPlayBtnImg(R.drawable.video_play_small);
    		cdvl.setPlayBtnImg(R.drawable.video_play_small);
    		cdvp.showView(true);
    		cdvl.showView(true);
    		cdb.onPause();
		}else if (state == 6) {
			cdvp.setPlayBtnImg(R.drawable.video_play_small);
    		cdvl.setPlayBtnImg(R.drawable.video_play_small);
    		videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
    		updateProgress(code3);
		}else if (state == 5) {
			playImg.setVisibility(View.VISIBLE);
        	pointLayout.setVisibility(View.VISIBLE);
			cdvp.setPlayBtnImg(R.drawable.video_play_small);
    		cdvl.setPlayBtnImg(R.drawable.video_play_small);
    		dirInfo.saveHistory(cdi,videoUtil.getCurrent());
			int[] pro = dirInfo.getHistory();
			if (pro != null) {
				String point = dirInfo.dirInfos.get(pro[0]).orderText;
				curPoint.setText("继续学习 " + point);
			}
			cdvp.setProgress(0);
    		cdvl.setProgress(0);
    		
    		videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
			updateProgress(code3);
		}else if (state == -1) {
			// Marks the error and resets the counters the way toPlay does, so a retry starts
			// clean.
			isError = true;
			cdvp.setPlayBtnImg(R.drawable.video_play_small);
    		cdvl.setPlayBtnImg(R.drawable.video_play_small);
			bgImg.setVisibility(View.GONE);
			playImg.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			studyTotalTime = 0;
			videoSize = 0;
			videoTime = "00:00:00";
			if (!TextUtils.isEmpty(cdi.videoSize) && !"0".equals(cdi.videoSize) && !"00:00:00".equals(cdi.videoSize)) {
				videoSize = FileUtil.formatSize(cdi.videoSize);
			}
			cdvp.setVideoSize(cdi.videoSize, (int) videoSize);
			cdvl.setVideoSize(cdi.videoSize, (int) videoSize);
		}
	}
	
	@Override
	public void timeCallback(int time) {
		AbleApplication.isLook = true;
		// While a quiz is on screen, each tick pauses the video again.
		if (examLayout.getVisibility() == View.VISIBLE) 
			videoUtil.videoPause();
		
		int pro = videoUtil.getCurrent();
		
		// Each tick adds one to the counter. A report goes out on every 300th tick: time 600 sends
		// one, and time 0 never does.
		studyTotalTime++;
		if (time != 0 && time % 300 == 0) {
			videoTime = FileUtil.formatTime(pro, true);
			updateProgress(code3);
		}
		// The first tick of a video with no known size reads the length from the player.
		if (videoSize <= 0) {
			videoSize = videoUtil.getTotal();
			cdvp.setVideoSize(FileUtil.formatTime(videoSize,true), (int) videoSize);
			cdvl.setVideoSize(FileUtil.formatTime(videoSize,true), (int) videoSize);
		}
		
		cdvp.setProgress(pro);
    	cdvl.setProgress(pro);
    	// Auto-hide runs only while no text is being edited and, in landscape, neither popup is
    	// open. hideTime drops by one each tick during playback.
    	if ((!isLandscape() && !cdvp.isEdit()) ||
    			(isLandscape() && !cdvl.isEdit() && cdvl.getLessonLayout() == View.GONE && cdvl.getRateLayout() == View.GONE)) {
    		if (videoUtil.getLeState() == 2) {
        		// After a reset to 6, the checks see 6, 5, …, 0, so the controls hide on the
        		// seventh tick.
        		if (hideTime-- <= 0) {
        			cdvp.showView(false);
        			cdvl.showView(false);
        			hideTime = 0;
    			}
			}
		}
    	createTime = pro;
    	//笔记列表跟随播放进度滚动
    	if (isCanScroll) {
    		if (ncl != null && notevideoposition < ncl.getVideoTimePostion(createTime)&&videoUtil.getLeState() == 2) {
    			notevideoposition=ncl.getVideoTimePostion(createTime);
				ncl.setSelection(notevideoposition);
			}
		}
    	// Barrage comes in parts of 300 units: a position of 650 gives part 650 / 300 + 1 = 3. A
    	// part not cached locally is requested; a cached one is prepared at the next state-2
    	// event.
    	if (barragePart != pro / 300 + 1) {
    		barragePart = pro / 300  + 1;
    		String mess = cdb.hasLocal(barragePart);
    		if (mess == null) {
    			getBarrage();
			}else {
				isBarrage = true;
			}
		}
    	// The quiz check needs a complete quiz reply: both exam ids and at least one question.
    	if (videoExamR != null && videoExamR.videoTestQuestion != null &&
    			!TextUtils.isEmpty(videoExamR.examId) && 
    			!TextUtils.isEmpty(videoExamR.studentExamId) && videoExamR.videoTestQuestion.size() > 0) {
    		String curTime = FileUtil.formatTime(pro, true);
    		// examTimes is the comma-joined list built by code8. A match pauses the video and
    		// opens that time's questions, fetching the current question when its info is not yet
    		// held.
    		if (videoExam.isExamState(curTime, 2) && videoExamR.examTimes.contains(curTime)) {
    			videoUtil.videoPause();
    			videoExam.clearView();
    			examLayout.setVisibility(View.VISIBLE);
    			hideTime = hideNum;
    			for (int i = 0; i < videoExamR.videoTestQuestion.size(); i++) {
    				CourseDirectoryLocalActivity.VideoTestQuestion vtq = videoExamR.videoTestQuestion.get(i);
    				if (vtq.time.equals(curTime)) {
    					questionIds = vtq.testIds;
    					videoExam.setVideoTestQuestion(curTime, vtq);
    					if (videoExam.getQuestionInfo() == null) {
    						pd.show();
    						getVideoExam(vtq.ids[videoExam.queIndex]);
						}else {
	        				videoExam.initQuestionView();
						}
						break;
					}
				}
    			
			}
		}
	}

	@Override
	public void onSeekBarP(int pro, int state) {
		// State 1 restarts the hide countdown. State 3 seeks, then resyncs the note list position
		// and the quiz state to the new time.
		if (state == 1) {
			hideTime = hideNum;
		}else if (state == 3) {
			videoUtil.videoSeekTo(pro);
			createTime = pro;
			notevideoposition = ncl.getVideoTimePostion(createTime);
			videoExam.isExamState(videoExam.curTime, 1);
		}
	}

	@Override
	public void onViewClickP(View v) {
		onClick(v);
	}

	@Override
	public void onSeekBarL(int pro, int state) {
		// Same handling as onSeekBarP, for the landscape overlay.
		if (state == 1) {
			hideTime = hideNum;
		}else if (state == 3) {
			videoUtil.videoSeekTo(pro);
			createTime = pro;
			notevideoposition = ncl.getVideoTimePostion(createTime);
			videoExam.isExamState(videoExam.curTime, 1);
		}
	}

	@Override
	public void onViewClickL(View v) {
		onClick(v);
	}

	@Override
	public void onSetRateL(String rateType) {
		videoUtil.setRate(rateType);
	}

	@Override
	public void onLessonclickL(CourseDirInfo info) {
		// Shares the 1000 ms guard and the chapter rule with onDirectoryDirClick. It goes straight
		// to findVideoAddress, though, without reporting the old entry or offering the cached
		// copy.
		if(lastTime == -1){
			lastTime = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis() - lastTime < 1000){
				return;
			}
			lastTime = System.currentTimeMillis();
		}
		ncl.clearData();
		int state = videoUtil.getLeState();
		// Picking the entry that is already loaded, while its state is not 0, 5 or 6, only shows a
		// toast.
		if (cdi != null && info.dIndex == cdi.dIndex &&
				(state != 0 && state != 5 && state != 6)) {
			showToast("正在播放当前选中视频");
		}else {
			if (info.isJump == 1) {
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
				cdi = info;
				findVideoAddress();
			}else {
				// Chapter rule: walking back from the chosen index to 0, any video entry in
				// another chapter that is not learned (learnState 1) blocks the choice. Every
				// earlier chapter counts, not only the previous one. A downloaded file for the
				// chosen entry is passed to dlm.dencode before returning.
				for (int i = info.dIndex; i > -1; i--) {
					CourseDirInfo tem = dirInfo.dirInfos.get(i);
					if (tem.chapterId != info.chapterId && tem.learnState != 1 && tem.isVideo) {
						showToast("请先完成上一章的学习");
						if (!TextUtils.isEmpty(info.localUrl) && new File(info.localUrl).exists()) {
							dlm.dencode(info.localUrl);
						}
						return;
					}
				}
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
				cdi = info;
				findVideoAddress();
			}
		}
	}

	@Override
	public void showPicture(Bitmap bm) {
		if (bm != null) {
			showImageDialog(bm);
		}
	}

	@Override
	public void initDataOver(String hisPoint,int hisIndex) {
		// Called by the catalog helper once dirInfos is built. A hisIndex of 0 or less counts as
		// no history: the first video entry becomes current with a start label. Otherwise the
		// history entry becomes current with a continue label.
		if (hisIndex <= 0) {
			for (int i = 0; i < dirInfo.dirInfos.size(); i++) {
				if (dirInfo.dirInfos.get(i).isVideo) {
					cdi = dirInfo.dirInfos.get(i);
					dirInfo.updateCurVideo(cdi.dIndex);
					break;
				}
			}
			curPoint.setText("开始学习 " + cdi.orderText);
		}else {
			cdi = dirInfo.dirInfos.get(hisIndex);
			dirInfo.updateCurVideo(hisIndex);
			curPoint.setText("继续学习 " + hisPoint);
		}
		// The landscape rate and lesson panels are keyed to the current index, which
		// onLeVideoState compares to decide when to reload rates.
		cdvl.setRateLayoutTag(cdi.dIndex);
		cdvl.initLessonLayout(dirInfo.dirInfos,cdi.dIndex);
		
	}
	
	@Override
	public void onListRefresh() {
		getCourseDirectory();
	}
	
	@Override
	public void onDirectoryDirClick(CourseDirInfo info,int dType) {
		if(lastTime == -1){
			lastTime = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis() - lastTime < 1000){
				return;
			}
			lastTime = System.currentTimeMillis();
		}
		// Entry types: 2 and 3 are videos, 4 is a test, 5 an exam, 6 course materials. Teachers
		// are kept out of tests and exams.
		if (dType ==2||dType==3) {
			ncl.clearData();
			int state = videoUtil.getLeState();
			if (cdi != null && info.dIndex == cdi.dIndex &&
					(state != 0 && state != 5 && state != 6)) {
				showToast("正在播放当前选中视频");
			}else {
				// Before switching, history is saved and the old entry's counted time is reported
				// as code13, with cdi_ still pointing at it. The new entry then goes through the
				// cached-copy check.
				if (info.isJump == 1) {
					dirInfo.saveHistory(cdi,videoUtil.getCurrent());
					videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
					cdi_ = cdi;
					updateProgress(code13);
					cdi = info;
					checkLcalVideo();
				}else {
					for (int i = info.dIndex; i > -1; i--) {
						CourseDirInfo tem = dirInfo.dirInfos.get(i);
						if (tem.chapterId != info.chapterId && tem.learnState != 1 && tem.isVideo) {
							showToast("请先完成上一章的学习");
							return;
						}
					}
					dirInfo.saveHistory(cdi,videoUtil.getCurrent());
					videoTime = FileUtil.formatTime(videoUtil.getCurrent(),true);
					cdi_ = cdi;
					updateProgress(code13);
					cdi = info;
					checkLcalVideo();
				}
			}
			
		}else if (dType == 4) {
			if (isTeacher) {
				showToast("您的身份是老师，不可进入测试");
			}else {
				pd.show();
				findExamID(info.dIndex);
			}
		}else if (dType == 5) {
			if (isTeacher) {
				showToast("您的身份是老师，不可进入考试");
				
			}else{
				// Exam checks run in this order: not started (isExamStart 0), submitted with a
				// score, submitted or committed this session, and otherwise fetch the exam id.
				if (info.isExamStart == 0) {
					showToast("考试时间未到，请等待开考");
				}else {
					if (info.examState == 3 && !TextUtils.isEmpty(info.examScore)) {
						showToast("请等待成绩公布");
					}else if (info.examState == 3 || isExamCommit) {
						showToast("试卷已提交，请等待老师批阅");
					}else {
						pd.show();
						findExamID(info.dIndex);
					}
				}
			}
		}else if (dType == 6) {
			// Course materials open in their own screen; history is saved and the video paused
			// first.
			dirInfo.saveHistory(cdi,videoUtil.getCurrent());
			videoUtil.videoPause();
			Intent intent = new Intent(this, CourseMaterialSearchActivity.class);
			intent.putExtra("courseName", courseName);
			intent.putExtra("lessonId", info.id+"");
			intent.putExtra("title", "课程资料");
			intent.putExtra("flag", true);
			startActivity(intent);
		}
		
	}

	@Override
	public void onTouchChapter(View v, MotionEvent e, String content) {
		dirInfo.onTouchChapter(v, e, content);
	}
	
	@Override
	public void onDownVideo(CourseDirInfo di) {
		// The same chapter rule as playback guards downloads.
		for (int i = di.dIndex; i > -1; i--) {
			CourseDirInfo tem = dirInfo.dirInfos.get(i);
			if (tem.chapterId != di.chapterId && tem.learnState != 1 && tem.isVideo) {
				showToast("请先完成上一章的学习");
				return;
			}
		}
		
		// downState 2 pauses through stopLoader; 1, 3 and 5 start a download once network and
		// storage checks pass; 4 offers the cached copy.
		if (di.downState == 2) {//点击暂停
			dirInfo.stopLoader(di,3);
		}else if(di.downState == 1 || di.downState == 3 || di.downState == 5){//点击下载
			if (!AbleApplication.netWorkFlag) {
				showToast("网络状态异常，请检查网络状况");
			}else if (!FileUtil.isSDCard()) {
				showToast("存储卡状态异常，无法下载文件");
			}else{
				// Any network type other than 1 asks for confirmation first, with a dialog that
				// warns about a non-Wi-Fi connection.
				if (FileUtil.getNetWork(this) != 1) {
					showDownDialog(di);
				}else {
					dirInfo.startDown(di);
				}
			}
		}else if (di.downState == 4) {//查看
			int state = videoUtil.getLeState();
			if (cdi != null && di.dIndex == cdi.dIndex &&
					(state != 0 && state != 5 && state != 6)) {
				showToast("正在播放当前选中视频");
			}else {
				showCacheDialog();
			}
		}
		
	}

	@Override
	public void onAudioClick(int index, int id) {
		//暂无此功能
	}

	@Override
	public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Catalog reply. A catalog is built only when rt.chapterWebApps is present; otherwise only
		// the refresh indicator and progress dialog close.
		if (msg.what == code1) {
			msg.arg1 = -1;
			dirInfo.onRefreshComplete();
			pd.dismiss();
			directoryR = gson.fromJson(msg.obj.toString(), dirType);
			if (directoryR != null && directoryR.rt != null && 
					directoryR.rt.chapterWebApps != null) {
				dirInfo.initCourseDirInfo(directoryR,isTeacher);
				dirInfo.notifyDataSetChanged();
				// An intent videoId is opened once the catalog has loaded. The chapter rule
				// applies, and a blocked choice ends with a toast.
				if (videoId > 0) {
					CourseDirInfo temp;
					for (int i = 0; i < dirInfo.dirInfos.size(); i++) {
						temp = dirInfo.dirInfos.get(i);
						if (temp.isVideo && temp.videoId == videoId) {
							if (temp.isJump == 1) {
								dirInfo.saveHistory(cdi,videoUtil.getCurrent());
								cdi = temp;
								checkLcalVideo();
								break;
							}else{
								CourseDirInfo tem;
								for (int j = temp.dIndex; j > -1; j--) {
									tem = dirInfo.dirInfos.get(j);
									if (tem.chapterId != temp.chapterId && tem.learnState != 1 && tem.isVideo) {
										showToast("请先完成上一章的学习");
										return false;
									}
								}
								dirInfo.saveHistory(cdi,videoUtil.getCurrent());
								cdi = temp;
								checkLcalVideo();
								break;
							}
						}
					}
				}
			}
		}else if (msg.what == code2) {
		}else if (msg.what == code3) {
			// Progress reply for cdi. "37.5%" becomes 37.5. Above 0 and below 50 marks the entry
			// in progress (2); above 50 marks it learned (1) and sets courseState to 4; exactly 50
			// changes neither. Returning true skips the arg1 checks.
			msg.arg1 = -1;
			UpdateResponse ur = gson.fromJson(msg.obj.toString(), udType);
			float per = Float.parseFloat(ur.studyPercenter.replace("%", ""));
			dirInfo.dirInfos.get(cdi.dIndex).studyPer = per;
			cdi.studyPer = per;
			if (per > 0 && per < 50 && cdi.learnState != 2) {
				dirInfo.dirInfos.get(cdi.dIndex).learnState = 2;
				cdi.learnState = 2;
				dirInfo.notifyDataSetChanged();
			}else if (per > 50 && cdi.learnState != 1) {
				AbleApplication.courseState = 4;
				dirInfo.dirInfos.get(cdi.dIndex).learnState = 1;
				cdi.learnState = 1;
				dirInfo.notifyDataSetChanged();
				//更新左侧视图的课程状态
				cdvl.updateLessonState(cdi.dIndex);
			}
			return true;
		}else if (msg.what == code13) {
			// Same as the code3 reply, but applied to cdi_, the entry left by onDirectoryDirClick.
			msg.arg1 = -1;
			UpdateResponse ur = gson.fromJson(msg.obj.toString(), udType);
			float per = Float.parseFloat(ur.studyPercenter.replace("%", ""));
			dirInfo.dirInfos.get(cdi_.dIndex).studyPer = per;
			cdi_.studyPer = per;
			if (per > 0 && per < 50 && cdi_.learnState != 2) {
				dirInfo.dirInfos.get(cdi_.dIndex).learnState = 2;
				cdi_.learnState = 2;
				dirInfo.notifyDataSetChanged();
			}else if (per > 50 && cdi_.learnState != 1) {
				AbleApplication.courseState = 4;
				dirInfo.dirInfos.get(cdi_.dIndex).learnState = 1;
				cdi_.learnState = 1;
				dirInfo.notifyDataSetChanged();
				//更新左侧视图的课程状态
				cdvl.updateLessonState(cdi_.dIndex);
			}
			return true;
		}else if (msg.what == code4) {
			// Exam lookup reply. make "1" means not available yet, and lateState "2" means a late
			// request is pending; both stop with a toast.
			msg.arg1 = -1;
			pd.dismiss();
			ExamInfo ei = gson.fromJson(msg.obj.toString(), examType);
			if ("1".equals(ei.make)) {
				if ( ei.type.equals("1")) {
					showToast("作业暂不可做");
				}else if ( ei.type.equals("2")) {
					showToast("请等待开考");
					
				}
				return false;
			}else if ("2".equals(ei.lateState)) {
				showToast("迟交申请审核中");
				return false;
			}else {
				Intent it = new Intent();
				it.putExtra("data", ei);
				it.putExtra("sysTime", Long.parseLong(ei.nowTime));
				it.putExtra("recruitType",recruitType);
				it.putExtra("from", "3");
				// Homework (type 1): state 4 opens grades. State 3 opens grades only for
				// recruitType "1" with a score, and otherwise the answer screen. Any other state
				// opens the answer screen. A non-empty explain goes through the explanation dialog
				// first.
				if("1".equals(ei.type)){
					if ("4".equals(ei.state)) {
						it.setClass(this, HomeworkGradeActivity.class);
						startActivityForResult(it, 1);
					}else if ("3".equals(ei.state)) {
						if ("1".equals(recruitType) && !TextUtils.isEmpty(ei.score)) {
							it.setClass(this, HomeworkGradeActivity.class);
							startActivityForResult(it, 1);
						}else {
							it.setClass(this, MakeIntelligentActivity1.class);
							if (TextUtils.isEmpty(ei.explain)) {
								startActivityForResult(it, 1);
							}else {
								showDesDialog(code1, ei, it);
							}
						}
					}else {
						it.setClass(this, MakeIntelligentActivity1.class);
						if (TextUtils.isEmpty(ei.explain)) {
							startActivityForResult(it, 1);
						}else {
							showDesDialog(code1, ei, it);
						}
					}
				}else if("2".equals(ei.type)){
					if ("4".equals(ei.state)) {
						it.setClass(this, HomeworkGradeActivity.class);
						startActivityForResult(it, 1);
					}else if ("3".equals(ei.state)) {
						if (TextUtils.isEmpty(ei.score)) {
							showToast("试卷已提交，请等待老师批阅");
						}else {
							showToast("请等待成绩公布");
						}
					}else if ("1".equals(ei.state)) {
						it.setClass(this, MakeIntelligentActivity1.class);
						if (TextUtils.isEmpty(ei.explain)) {
							showExamDialog(it, ei);
						}else {
							showDesDialog(code3, ei, it);
						}
					}else{
						it.setClass(this, MakeIntelligentActivity1.class);
						if (TextUtils.isEmpty(ei.explain)) {
							startActivityForResult(it, 1);
						}else {
							showDesDialog(code2, ei, it);
						}
					}
				}
			}
		}else if (msg.what == code5) {
			// Page 1 replaces the list (mode 0) and later pages append (mode 1). A page with fewer
			// results than pageSize passes 0 instead of 1: 13 results out of 20 gives 0.
			msg.arg1 = -1;
			ncl.onRefreshComplete();
			JsonNoteList jnl = gson.fromJson(msg.obj.toString(), jnlType);
			if (pageIndex == 1) {
				ncl.setNotes(jnl.result, 0,-1);
			}else {
				ncl.setNotes(jnl.result, 1,-1);
			}
			ncl.setChapterName(cdi.txtNum + "\t" + cdi.name + "("+ jnl.count +"条)");
			ncl.notifyDataSetChanged(jnl.result.size() < pageSize ? 0 : 1);
			
		}else if (msg.what == code6) {
			// Barrage sent; a video paused for typing (state 3) resumes.
			msg.arg1 = -1;
			showToast("冒泡成功！！！");
			if (videoUtil.getLeState() == 3) {
				videoUtil.videoResume();
			}
		}else if (msg.what == code7) {
			msg.arg1 = -1;
			// An empty or missing comment list leaves the part unprepared and isBarrage unchanged.
			BarrageResponse br = gson.fromJson(msg.obj.toString(), baType);
			if (br != null && br.comments != null && br.comments.size() > 0) {
				cdb.initBarrageInfo(br.comments,barragePart);
				isBarrage = true;
			}
		}else if (msg.what == code8) {
			msg.arg1 = -1;
			// Builds examTimes such as "00:01:30,00:04:00," and splits each question's testIds
			// once through getIDs.
			videoExamR = gson.fromJson(msg.obj.toString(), vprType);
			if (videoExamR.videoTestQuestion != null) {
				videoExamR.examTimes = "";
				for (int i = 0; i < videoExamR.videoTestQuestion.size(); i++) {
					videoExamR.videoTestQuestion.get(i).getIDs();
					videoExamR.examTimes += videoExamR.videoTestQuestion.get(i).time +",";
				}
			}
		}else if (msg.what == code9) {
			msg.arg1 = -1;
			QuestionInfoResponse qir = gson.fromJson(msg.obj.toString(), quesInfoType);
			videoExam.setQuestionInfo(qir.rt);
			videoExam.initQuestionView();
		}else if (msg.what == code10) {
			// Countdown label: second 9 shows "确认(9s)". At 0 the button turns green, becomes
			// enabled and drops the count.
			if (second > -1) {
				sure.setText("确认(" + second +"s)");
				if (second == 0) {
					sure.setTextColor(green);
					sure.setEnabled(true);
					sure.setText("确认");
				}
			}
		}else if (msg.what == code11) {
			// The send text turns white again once the cooldown reaches 0.
			if (barrageTime <= 0) {
				cdvp.setTextColor(getResources().getColor(R.color.white));
				cdvl.setTextColor(getResources().getColor(R.color.white));
			}
		}else if (msg.what == code12) {
			msg.arg1 = -1;

		}else if (msg.what == code14) {
			// Address reply. An empty letvUnique hands the entry to the local player; leTvStatus
			// "20" or "30" stop with a toast and nothing is cached.
			msg.arg1 = -1;
			pd.dismiss();
			VideoAddressResponse videoAddressR = gson.fromJson(msg.obj.toString(), videoType);
			if (videoAddressR != null && videoAddressR.rt != null) {
				if (TextUtils.isEmpty(videoAddressR.rt.letvUnique)) {
					changeToLocalVideo(true);
				}else {
					if ("20".equals(videoAddressR.rt.leTvStatus)) {
						showToast("视频转码失败，请联系客服解决");
						return false;
					}else if ("30".equals(videoAddressR.rt.leTvStatus)) {
						showToast("视频转码中");
						return false;
					}
					
					// The whole reply JSON is cached under userId_recruitId_videoId, so
					// findVideoAddress can skip the request next time.
					String key = AbleApplication.userId +"_"+ recruitId +"_"+ cdi.videoId;
					AbleApplication.config.setVideoAddress(key, msg.obj.toString());
					cdi.letvUnique = videoAddressR.rt.letvUnique;
					dirInfo.dirInfos.set(cdi.dIndex, cdi);
					// When the intent's position targets this video, the user is asked whether to
					// continue from it; otherwise playback starts.
					if (timeProgress > 0 && videoId == cdi.videoId) {
						showPCDialog();
					}else {
						toPlay();
					}
				}
			}else {
				// A reply without rt opens the player-switch dialog in its no-address form.
				showChangeVideoDialog(true);
			}
			return super.handleMessage(msg);
		}else if (msg.what == code15) {
			// Answers saved; the quiz is now committed.
			msg.arg1 = -1;
			commitExamInfo();
			return false;
		}else if (msg.what == code16) {
			msg.arg1 = -1;
		}
		// Only messages whose arg1 still holds a request code get here. A failed catalog request
		// ends the pull-to-refresh.
		if (msg.arg1 == code1) {
			dirInfo.onRefreshComplete();
		}else if (msg.arg1 == code2 || msg.arg1 == code14) {
			// A failed address request sets cdi and videoIndex back from history, undoing the
			// switch.
			int[] pro = dirInfo.getHistory();
			if (pro != null) {
				videoIndex = pro[0];
				cdi = dirInfo.dirInfos.get(videoIndex);
			}
		}else if (msg.arg1 == code3) {
			// A failed code3 report adds the sent time back and stores it offline. Example: 300
			// sent and 12 since gives 312 saved.
			studyTotalTime += sentStudyTime;
			sentStudyTime = 0;
			if (studyTotalTime > 0) {
				saveProgress(cdi);
			}
			return true;
		}else if (msg.arg1 == code13) {
			// A failed code13 report is stored for cdi_ alone. The counter is swapped, so 40 sent
			// units are saved for the old entry while the new entry's 5 survive.
			int curTotal = studyTotalTime;
			studyTotalTime = sentStudyTime;
			sentStudyTime = 0;
			if (studyTotalTime > 0) {
				saveProgress(cdi_);
			}
			studyTotalTime = curTotal;
			return true;
		}else if (msg.arg1 == code5) {
			ncl.onRefreshComplete();
		}else if (msg.arg1 == code7) {
			return true;
		}
		else if (msg.arg1 == code8) {
			return true;
		}else if (msg.arg1 == code12) {
			return true;
		}else if (msg.arg1 == code15) {
			return false;
		}else if (msg.arg1 == code16) {
			return false;
		}
		return super.handleMessage(msg);
	}
	
	private void showFinishDialog(){
		// Built once. The video pauses while it shows; confirming tears down the player and
		// finishes.
		if (finishDialog == null) {
			finishDialog = new MyAlertDialog.Builder(this)
					.setTitle("退出提示")
					.setMessage("是否确定退出课程播放界面？")
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishDialog.dismiss();
							destoryView();
							finish();
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishDialog.dismiss();
						}
					}).create();
		}
		
		videoUtil.videoPause();
		finishDialog.show();
	}
	
	private Dialog examDialog;
	private void showExamDialog(final Intent it, final ExamInfo ei){
		// Shows the exam times and limit. Confirm stays disabled for a 9-second countdown. Dismiss
		// and cancel set second to -1, which ends the ButThread loop.
		examDialog = new Dialog(this,R.style.dialogStyle);
		View v = View.inflate(this, R.layout.course_homework_dialog, null);
		TextView time1 = (TextView) v.findViewById(R.id.time1);
		TextView time2 = (TextView) v.findViewById(R.id.time2);
		TextView limit = (TextView) v.findViewById(R.id.limit);
		TextView mess = (TextView) v.findViewById(R.id.mess);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		sure = (TextView) v.findViewById(R.id.sure);
		time1.setText(ei.beginTime);
		time2.setText(ei.endTime);
		limit.setText(Html.fromHtml("限时&nbsp;&nbsp;&nbsp;<font color=#fd5f5e>(" + ei.limitTime + "分钟)</font>"));
		mess.setText(Html.fromHtml("结束后系统将<font color=#fd5f5e>自动收卷</font>"));
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				examDialog.dismiss();
				examDialog = null;
				second = -1;
			}
		});
		// Enabled by the code10 handler when second reaches 0.
		sure.setEnabled(false);
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				examDialog.dismiss();
				examDialog = null;
				dirInfo.saveHistory(cdi,videoUtil.getCurrent());
				startActivityForResult(it, 1);
			}
		});
		examDialog.setContentView(v, new ViewGroup.LayoutParams(width, AbleApplication.sHeight));
		examDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				second = -1;
			}
		});
		examDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				second = -1;
			}
		});
		examDialog.show();
		// second is set after show. butToken is incremented before the run starts, so any older
		// countdown stops rather than sharing the counter.
		second = 9;
		butToken++;
		ThreadPoolUtils.execute(butThread);
	}
	private MyAlertDialog nextDialog;
	private void showCacheDialog(){
		// Offers the cache screen (request 4, with the intent id and time), online play, or
		// cancel. Setting lastTime makes the 1000 ms guard drop a click right after.
		if (cacheDialog == null) {
			cacheDialog = new MyAlertDialog.Builder(CourseDirectoryActivity.this)
					.setTitle("温馨提示")
					.setButtonColor(Color.WHITE,getResources().getColor(R.color.common),Color.WHITE)
					.setMessage("该视频已经缓存过，是否进入缓存界面播放？")
					.setPositiveButton("缓存", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cacheDialog.dismiss();
							dirInfo.saveHistory(cdi,videoUtil.getCurrent());
							dirInfo.closeDown();
							Intent it = new Intent(CourseDirectoryActivity.this, VideoCacheActivity.class);
							it.putExtra("videoId", videoId);
							it.putExtra("timeProgress", timeProgress);
							startActivityForResult(it, 4);
						}
					}).setNeutralButton("在线", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cacheDialog.dismiss();
							findVideoAddress();
							
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cacheDialog.dismiss();
						}
					}).create();
		}
		cacheDialog.show();
		lastTime = System.currentTimeMillis();
	}
	//显示是否播放下一个视频的dialog
	private void showNextDialog(){
		if (nextDialog == null) {
			nextDialog = new MyAlertDialog.Builder(CourseDirectoryActivity.this)
				.setTitle("温馨提示")
				.setMessage("是否播放下一个视频")
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		}
		nextDialog.show();
		
	}
	//切换到本地播放器
	private MyAlertDialog changeVideoDialog;
	
	private void showChangeVideoDialog(final boolean isNoId){
		// Built once; its message is set on each call. The no-address form's cancel restores cdi
		// from history.
		if (changeVideoDialog == null) {
			changeVideoDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setPositiveButton("切换播放器", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeToLocalVideo(isNoId);
						}
					})
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							changeVideoDialog.dismiss();
							if (isNoId) {
								int[] pro = dirInfo.getHistory();
								if (pro != null) {
									videoIndex = pro[0];
									cdi = dirInfo.dirInfos.get(videoIndex);
								}
							}
						}
					}).create();
		}
		changeVideoDialog.setMessage(isNoId?"视频地址有误，请联系客服解决！":"是否切换播放器？");
		changeVideoDialog.show();
	}
	
	/**
	 * Hands the entry to the local player with request 2. Its start time is the intent position if
	 * set, otherwise 0 for a missing address, otherwise the current position. The embedded player
	 * is stopped only on a voluntary switch.
	 */
	private void changeToLocalVideo(boolean isNoId){
		if (changeVideoDialog != null) {
			changeVideoDialog.dismiss();
		}
		if (!isNoId) {
			dirInfo.saveHistory(cdi,videoUtil.getCurrent());
		}
		dirInfo.closeDown();
		Intent it = new Intent(CourseDirectoryActivity.this, CourseDirectoryLocalActivity.class);
		it.putExtra("MyCourse", myCourse);
		it.putExtra("CourseDirInfo", cdi);
		it.putExtra("recruitType", recruitType);
		it.putExtra("courseId", courseId);
		it.putExtra("recruitId", recruitId);
		it.putExtra("courseName", courseName);
		it.putExtra("courseImg", courseImg);
		it.putExtra("isTeacher", isTeacher);
		it.putExtra("isPlayError", isNoId);
		if (timeProgress > 0) {
			it.putExtra("curPlayTime", timeProgress);
		}else {
			it.putExtra("curPlayTime", isNoId?0:videoUtil.getCurrent());
		}
		if (!isNoId) {
			videoUtil.videoStop();
		}
		startActivityForResult(it,2);
		overridePendingTransition(R.anim.down_to_up, R.anim.down_to_up1);
	}
	
	private MyAlertDialog pcDialog;
	
	private void showPCDialog(){
		// Continue keeps timeProgress, so the first state-2 event seeks there. Replay clears it
		// first. The message is HTML with the formatted time.
		if (pcDialog == null) {
			pcDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setPositiveButton("继续", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							toPlay();
						}
					}).setNeutralButton("重播", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							timeProgress = -1;
							toPlay();
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pcDialog.dismiss();
						}
					}).create();
		}
		pcDialog.setIsHtml(true);
		pcDialog.setMessage("是否从&nbsp;<font color=#17B592>" + FileUtil.formatTime(timeProgress, true) + "</font>&nbsp;继续播放？");
		pcDialog.show();
	}
	
	private MyAlertDialog videoDownDialog;
	private void showDownDialog(final CourseDirInfo di){
		// Asks before downloading over a connection that the network check in onDownVideo did not
		// report as type 1.
		if (videoDownDialog == null) {
			videoDownDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("当前不是WIFI网络环境，是否继续下载视频？")
					.setPositiveButton("下载", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dirInfo.startDown(di);
						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							videoDownDialog.dismiss();
						}
					}).create();
		}
		videoDownDialog.show();
	}
	
	private MyAlertDialog desDialog;
	
	private void showDesDialog(final int type,final ExamInfo ei,final Intent it){
		// A homework explanation (code1) or an exam explanation. The left button only closes. The
		// right button opens the answer screen for code1 and code2, and for code3 opens the
		// countdown dialog.
		if (desDialog == null) {
			desDialog = new MyAlertDialog.Builder(this).create();
		}
		View v = View.inflate(this, R.layout.myalertdialog, null);
		LinearLayout head = (LinearLayout) v.findViewById(R.id.head);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView message = (TextView) v.findViewById(R.id.message);
		TextView positiveButton = (TextView) v.findViewById(R.id.positiveButton);
		TextView negativeButton = (TextView) v.findViewById(R.id.negativeButton);
		if (type == code1) {
			title.setText("作业说明");
		}else {
			title.setText("考试说明");
		}
		title.setVisibility(View.VISIBLE);
		head.setVisibility(View.VISIBLE);
		message.setText(ei.explain);
		message.setMaxLines(10);
		message.setMovementMethod(ScrollingMovementMethod.getInstance());
		positiveButton.setText("取消");
		positiveButton.setTextColor(getResources().getColor(R.color.small_black));
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				desDialog.dismiss();
			}
		});
		
		if (type == code3) {
			negativeButton.setText("下一步");
		}else {
			negativeButton.setText("确定");
		}
		negativeButton.setTextColor(getResources().getColor(R.color.common));
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				desDialog.dismiss();
				if (type == code1) {
					startActivityForResult(it, 1);
				}else if (type == code2) {
					startActivityForResult(it, 1);
				}else if (type == code3) {
					showExamDialog(it, ei);
				}
			}
		});
		desDialog.setContentView(v);
		desDialog.show();
	}

	@Override
	public void onClick(View v) {
		// A click on the quiz panel itself does nothing.
		if (v.getId() == R.id.examLayout) {
		}else if (v.getId() == R.id.leftArror) {
			// When loadQuestion accepts the move, the view is cleared and the question is shown,
			// fetched from the server when its info is not held.
			if (videoExam.loadQuestion(false)) {
				videoExam.clearView();
				if (videoExam.getQuestionInfo() == null) {
					pd.show();
					getVideoExam(videoExam.vtq.ids[videoExam.queIndex]);
				}else {
					videoExam.initQuestionView();
				}
			}
		}else if (v.getId() == R.id.rightArror) {
			if (videoExam.loadQuestion(true)) {
				videoExam.clearView();
				if (videoExam.getQuestionInfo() == null) {
					pd.show();
					getVideoExam(videoExam.vtq.ids[videoExam.queIndex]);
				}else {
					videoExam.initQuestionView();
				}
			}
		}else if (v.getId() == R.id.close) {
			// Closing the quiz saves changed answers and resumes a paused video.
			checkQuestionChange();
			examLayout.setVisibility(View.GONE);
		}else if (v.getId() == R.id.leftBtn) {
			showFinishDialog();
		}else if (v.getId() == R.id.leftBtnL) {
				changeScreen();
		}else if (v.getId() == R.id.bgImg) {
			cdvp.hideProgress();
		}else if (v.getId() == R.id.playImg) {
			if (cdi != null) {
				findVideoAddress();
			}
		}else if (v.getId() == R.id.bottomLayoutL) {
			hideTime = hideNum;
		}else if (v.getId() == R.id.topLayoutL) {
			hideTime = hideNum;			
		}else if (v.getId() == R.id.progressLayout) {
			hideTime = hideNum;			
		}else if (v.getId() == R.id.sendLayout) {
			hideTime = hideNum;			
		}else if (v.getId() == R.id.playBtn || v.getId() == R.id.playBtnL) {
			hideTime = hideNum;			
			// Toggles between playing (2) and paused (3); any other state is left as it is.
			if (videoUtil.getLeState() == 2) {
				videoUtil.videoPause();
			}else if (videoUtil.getLeState() == 3) {
				videoUtil.videoResume();
			}
		}
		else if (v.getId() == R.id.nextBtnL) {
			videoUtil.videoPause();
			showNextDialog();
		}
		else if (v.getId() == R.id.sendBtn || v.getId() == R.id.sendBtnL) {
			hideTime = hideNum;
			// Sending needs a current entry, no cooldown, and state 2 or 3. Text of only spaces is
			// rejected. The comment is added locally at once and both inputs are cleared.
			if (cdi != null && barrageTime <= 0 && (videoUtil.getLeState() == 2 || videoUtil.getLeState() == 3)) {
				String con = "";
				if (v.getId() == R.id.sendBtn) 
					con = cdvp.getText();
				else if (v.getId() == R.id.sendBtnL) 
					con = cdvl.getText();
				
				if (TextUtils.isEmpty(con.replace(" ", ""))) {
					showToast("请输入冒泡信息！");
				}else {
					startBarrageTime();
					sendBarrage(con,videoUtil.getCurrent());
					cdb.addBarrage(con);
					cdvp.setText("");
					cdvl.setText("");
				}
			}
		}else if (v.getId() == R.id.barrageBtn) {
			hideTime = hideNum;
			// Each overlay toggles its own barrage state along with the shared barrage layer.
			if ("true".equals(cdvp.getBarrageState())) {
				barrageLayout.setVisibility(View.INVISIBLE);
				cdvp.setBarrageState(false);
			}else{
				barrageLayout.setVisibility(View.VISIBLE);
				cdvp.setBarrageState(true);
			}
			
		}else if (v.getId() == R.id.barrageBtnL) {
			hideTime = hideNum;
			if ("true".equals(cdvl.getBarrageState())) {
				barrageLayout.setVisibility(View.INVISIBLE);
				cdvl.setBarrageState(false);
			}else{
				barrageLayout.setVisibility(View.VISIBLE);
				cdvl.setBarrageState(true);
			}
		}else if (v.getId() == R.id.rateL) {
			hideTime = hideNum;
			// The rate popup opens only when rates were read for this entry.
			if (cdi.rates != null && cdi.rates.length > 0) {
				cdvl.showLessonLayout(false);
				cdvl.initRateLayout(cdi.dIndex);
				if (cdvl.getRateLayout() == View.VISIBLE) {
					cdvl.showRatePop(false);
				}else {
					cdvl.showRatePop(true);
				}
			}
		}else if (v.getId() == R.id.curNameL) {
			hideTime = hideNum;
			
			cdvl.showRatePop(false);
			// The name button is disabled while the lesson list is rebuilt, then enabled again.
			cdvl.setCurNameLEnable(false);
			cdvl.initLessonLayout();
			if (cdvl.getLessonLayout() == View.VISIBLE) {
				cdvl.showLessonLayout(false);
			}else {
				cdvl.showLessonLayout(true);
			}
			cdvl.setCurNameLEnable(true);
			
		}else if (v.getId() == R.id.scaleView || v.getId() == R.id.scaleViewL) {
			changeScreen();
		}else if (v.getId() == R.id.videoChange) {
			videoUtil.videoPause();
			showChangeVideoDialog(false);
		}else if (v.getId() == R.id.dirBtn) {
			showDirOrNote(true);
			viewPager.setCurrentItem(0, true);
		}else if (v.getId() == R.id.noteBtn) {
			showDirOrNote(false);
			viewPager.setCurrentItem(1, true);
		}else if (v == videoUtil.getView(false, false)) {
			// A tap on the video toggles the overlay. In portrait, the send and scale buttons
			// appear only once playback has started (isPlay).
			if (isLandscape()) {
				if (cdvl.isShowView()) {
					cdvl.showView(false);
					hideTime = 0;
				}else {
					cdvl.showView(true);
					hideTime = hideNum;
				}
			}else {
				if (cdvp.getProgressVi() == View.VISIBLE) {
					cdvp.showView(false);
					cdvp.clearFocus();
					hideTime = 0;
				}else {
					if (isPlay) {
						cdvp.setSendVi(View.VISIBLE);
						if (cdvp.getScaleVi() != View.VISIBLE) {
							cdvp.setScaleVi(View.VISIBLE);
						}
						hideTime = hideNum;
					}
					cdvp.setProgressVi(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the quiz, saving changes, before anything else. In landscape it closes open
		// popups, or returns to portrait when none is open. On the notes page it goes to the
		// catalog, and on the catalog it asks before exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (examLayout.getVisibility() ==View.VISIBLE) {
				checkQuestionChange();
				examLayout.setVisibility(View.GONE);
			}else if (isLandscape()) {
				if (cdvl.getRateLayout() != View.VISIBLE && cdvl.getLessonLayout() != View.VISIBLE) {
					changeScreen();
				}else {
					cdvl.showRatePop(false);
					cdvl.showLessonLayout(false);
				}
			}else {
				if (viewPager.getCurrentItem() == 0) {
					showFinishDialog();
				}else {
					viewPager.setCurrentItem(0, true);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onRefList(){
		pageIndex = 1;
		getNoteList(pageIndex);
	}
	
	private void getCourseDirectory() {
		// The shared hashMap is cleared and refilled before each request, so a request's map must
		// be queued before the next one is built.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlDirectory2, hashMap, code1, code1);
	}
	
	private void checkLcalVideo(){
		videoUtil.videoPause();
			// A downloaded entry (downState 4) offers the cached copy; anything else plays online.
			if (cdi.downState == 4) {
				showCacheDialog();
			}else {
				findVideoAddress();
			}
	}
	
	private void findVideoAddress(){
		// A known letvUnique plays at once. Otherwise a cached address reply is tried, and only
		// then is the server asked, with code14.
		if (TextUtils.isEmpty(cdi.letvUnique)) {
			String key = AbleApplication.userId +"_"+ recruitId +"_"+ cdi.videoId;
			String value = AbleApplication.config.getVideoAddress(key, "");
			if (TextUtils.isEmpty(value)) {
				pd.show();
				hashMap.clear();
				hashMap.put("videoId", cdi.videoId+"");
				ThreadPoolUtils.execute(handler, urlVideoAddress, hashMap, code14, code14);
			}else {
				VideoAddressResponse videoAddressR = gson.fromJson(value, videoType);
				cdi.letvUnique = videoAddressR.rt.letvUnique;
				dirInfo.dirInfos.set(cdi.dIndex, cdi);
				toPlay();
			}
		}else {
			toPlay();
		}
	}
	
	private void updateProgress(int what){
		
		// Reports when the entry is below 100 percent and has counted time, or whenever the entry
		// is not a video type (not 2 or 3). It needs a user, a recruit id and a positive lessonId.
		if ((!(cdi.studyPer >= 100) && studyTotalTime > 0) || (cdi.dType != 2 && cdi.dType != 3)) {
			if (TextUtils.isEmpty(AbleApplication.userId) || TextUtils.isEmpty(recruitId) || cdi.lessonId <= 0) 
				return;
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// With no known size, it is derived from the player total / 1000 and written to both
			// cdi and its catalog row, and the videoId is sent along.
			if (TextUtils.isEmpty(cdi.videoSize) || "0".equals(cdi.videoSize) || "00:00:00".equals(cdi.videoSize)) {
				String size = FileUtil.formatTime(videoUtil.getTotal() / 1000, true);
				dirInfo.dirInfos.get(cdi.dIndex).videoSize = size;
				cdi.videoSize = size;
				hashMap.put("videoId",cdi.videoId + "");
			}
			// Teachers never report. Offline, progressAction has already stored the time locally.
			if (isTeacher || progressAction()) 
				return;
			
			hashMap.put("userId", AbleApplication.userId);
			if (cdi.pcourseId > 0) {
				hashMap.put("PcourseId", cdi.pcourseId + "");
			}
			if (cdi.chapterId > 0) {
				hashMap.put("chapterId", cdi.chapterId + "");
			}
			hashMap.put("recruitId", recruitId);
			hashMap.put("lessonId", cdi.lessonId + "");
			// A dType 3 entry needs a positive id; otherwise nothing is sent and the counter is
			// kept.
			if (cdi.dType == 3) {
				if (cdi.id <= 0) 
					return;
				hashMap.put("lessonVideoId", cdi.id + "");
			}
			hashMap.put("studyTotalTime", studyTotalTime + "");
			hashMap.put("videoTime", videoTime);
			// The size must parse to a positive number, or the report is dropped and the counter
			// is kept.
			int size = FileUtil.formatSize(cdi.videoSize);
			if (size > 0) {
				hashMap.put("videoSize", size + "");
			}else {
				return;
			}
			hashMap.put("sourseType", "3");
			ThreadPoolUtils.execute(handler, urlUpdateCourse, hashMap, what, what);
			// The counter is cleared as soon as the request is queued, so seconds played while it
			// is in flight count toward the next report. The sent amount is kept for a failure.
			sentStudyTime = studyTotalTime;
			studyTotalTime = 0;
		}
		
	}
	
	private void findExamID(int index) {
		// Entries marked isOver look the exam up by course; all others by chapter.
		videoUtil.videoPause();
		hashMap.clear();
		if (dirInfo.dirInfos.get(index).isOver) {
			hashMap.put("courseId", courseId);
		}else {
			hashMap.put("chapterId", dirInfo.dirInfos.get(index).chapterId + "");
		}
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlFindExamId, hashMap, code4, code4);
	}
	
	/**
	 * 获取笔记
	 * */
	private void getNoteList(int pageIndex){
		// Fetches one page of notes for cdi's lesson, and for dType 3 its video, pageSize notes
		// per page.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("lessonId",cdi.lessonId+"");
		hashMap.put("lessonVideoId", cdi.dType == 3?cdi.id+"":null);
		hashMap.put("pageIndex",pageIndex +"");
		hashMap.put("pageSize",pageSize +"");
		hashMap.put("noteContentKind",1+"");
		hashMap.put("noteId", cdi.noteId+"");
		ThreadPoolUtils.execute(handler, nList, hashMap, code5, code5);
	}
	
	private void sendBarrage(String comment,int duration){
		// Sends a barrage comment tied to cdi's video. duration is the current play position.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("postType", "602");
		map.put("postId", cdi.videoId + "");
		map.put("userId", AbleApplication.userId);
		map.put("userName", AbleApplication.config.getUser("realName"));
		map.put("comment", comment);
		map.put("duration", duration + "");
		ThreadPoolUtils.execute(handler, sendBarrageUrl, map, code6, code6);
	}
	
	private void getBarrage(){
		// Requests one barrage part (barragePart), up to 200 comments.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("postId", cdi.videoId + "");
		map.put("timeType", barragePart + "");
		map.put("postType", "602");
		map.put("pageSize", 200 + "");
		ThreadPoolUtils.execute(handler, getBarrageUrl, map, code7, code7);
	}
	
	private VideoExamResponse videoExamR;
	private String questionIds;
	
	private void getVideoExamIds() {
		// Teachers and courses with no recruit id get no quiz.
		if (isTeacher || TextUtils.isEmpty(recruitId)) 
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lessonId", cdi.lessonId + "");
		if (cdi.dType == 3) {
			map.put("lessonVideoId", cdi.id + "");
		}
		map.put("userId", AbleApplication.userId);
		map.put("recruitId", recruitId + "");
		ThreadPoolUtils.execute(handler, urlVideoExam, map, code8, code8);
	}
	
	private void getVideoExam(String id){
		// Fetches one question, using the student exam id from the code8 reply.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("examId", videoExamR.studentExamId);
		hashMap.put("questionId", id);
		hashMap.put("loginUserId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlExam, hashMap, code9, code9);
	}
	//保存答案
	private void saveExamInfo(){
		// Collects answers for every held question that belongs to the current set and saves them;
		// the code15 reply then commits the quiz.
		try {
			Object[] ids = videoExam.qiMap.keySet().toArray();
			JSONArray queJsons = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				// Comma wrapping stops partial id matches: with questionIds "5,12", ",5,12,"
				// contains ",12," but not ",1,".
				if (("," + questionIds + ",").contains("," + ids[i].toString() + ",")) {
					JSONObject queJson = new JSONObject();
					QuestionInfo qi = videoExam.qiMap.get(ids[i]);
					queJson.put("deviceType", "1");
					queJson.put("examId", videoExamR.examId);
					queJson.put("userId", AbleApplication.userId);
					queJson.put("stuExamId", videoExamR.studentExamId);
					queJson.put("questionId", qi.firstid);
					queJson.put("recruitId", recruitId);
					JSONArray answers = new JSONArray();
					// A fresh choice in optionMap wins: one id for radio, and comma-split ids for
					// checkbox. Without one, the stored userAnswer is sent. An empty answer sends
					// a single "".
					if (videoExam.optionMap.containsKey(ids[i])) {
						if (TextUtils.isEmpty(videoExam.optionMap.get(ids[i]))) {
							answers.put("");
						}else {
							if ("radio".equals(qi.inputtype)) {
								answers.put(videoExam.optionMap.get(ids[i]));
							}else if ("checkbox".equals(qi.inputtype)) {
								String[] opts = videoExam.optionMap.get(ids[i]).split(",");
								for (String id : opts) {
									answers.put(id);
								}
							}
						}
					}else {
						if (TextUtils.isEmpty(qi.userAnswer)) {
							answers.put("");
						}else {
							answers.put(qi.userAnswer);
						}
					}
					queJson.put("answerIds", answers);
					queJson.put("dataIds", new JSONArray());
					queJsons.put(queJson);
				}
			}
			hashMap.clear();
			hashMap.put("json", queJsons.toString());
			ThreadPoolUtils.execute(handler, urlSavaExamInfo, hashMap, code15, code15);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void commitExamInfo(){
		// Commits the quiz with no remaining time and no achieve count.
		try {
			JSONObject queJson = new JSONObject();
			queJson.put("deviceType", "1");
			queJson.put("userId", AbleApplication.userId);
			queJson.put("stuExamId", videoExamR.studentExamId);
			queJson.put("remainingTime", "0");
			queJson.put("achieveCount", "0");
			hashMap.clear();
			hashMap.put("json", queJson.toString());
			ThreadPoolUtils.execute(handler, urlCommitExamInfo, hashMap, code16, code16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkQuestionChange(){
		// Resumes a paused video, then compares each held question's stored answer with the
		// current choice. The first difference saves all answers once and returns.
		if (videoUtil.getLeState() == 3) {
			videoUtil.videoResume();
		}
		if (videoExam.qiMap.size() > 0 && videoExam.optionMap.size() > 0) {
			Object[] ids = videoExam.qiMap.keySet().toArray();
			for (int m = 0; m < ids.length; m++) {
				if (("," + questionIds + ",").contains("," + ids[m].toString() + ",")) {
					QuestionInfo temp = videoExam.qiMap.get(ids[m]);
					String answer = videoExam.optionMap.get(ids[m]);
					if (TextUtils.isEmpty(temp.userAnswer)) {
						temp.userAnswer = "";
					}
					
					if ((TextUtils.isEmpty(temp.userAnswer) && !TextUtils.isEmpty(answer)) ||
							(!TextUtils.isEmpty(temp.userAnswer) && TextUtils.isEmpty(answer))) {
						saveExamInfo();
						return;
					}else if (temp.userAnswer.equals(answer)) {
						continue;
					}else {
						if ("radio".equals(temp.inputtype)) {
							if (!temp.userAnswer.equals(answer)) {
								saveExamInfo();
								return;
							}
						}else if ("checkbox".equals(temp.inputtype)) {
							// Checkbox answers match in any order. Stored "A,B" against a choice
							// of "B,A" counts 2, and both lengths are 2, so nothing is saved.
							int count = 0;
							String[] uas = temp.userAnswer.split(",");
							for (int i = 0; i < uas.length; i++) {
								if (answer.contains(uas[i])) 
									count++;
							}
							String[] answers = answer.split(",");
							if (count != uas.length || answers.length != count) {
								saveExamInfo();
								return;
							}
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Catalog reply. Only rt is read here, and the catalog is built only when rt.chapterWebApps is
	 * present.
	 */
	public class DirectoryResponse implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public int courseType;
		public int lastLearnId;
		public int lastLearnLessonType;
		public CourseDirResult rt;
	}
	
	//----------------------------课程笔记-----------------------------------------------------
	
	public class JsonNoteList{
		/**
		 * One page of notes. count is the lesson's total, shown next to the chapter name.
		 */
		public ArrayList<Note> result;
		public int pageIndex;
		
		public int count;
	}
	
	//---------------------------------------------------------------------------------------
	
	//---------------------------------答题页面-------------------------------------------------
	
	public class VideoExamResponse {
		public String status;
		public String msg;
		public String examId;
		public String studentExamId;
		public ArrayList<CourseDirectoryLocalActivity.VideoTestQuestion> videoTestQuestion;
		/**
		 * Rebuilt by the code8 handler from the question times; timeCallback searches it for the
		 * current time.
		 */
		public String examTimes = "";
	}
	public class VideoTestQuestion{
		public String time;
		public String testIds;
		public String[] ids;
		/**
		 * Splits testIds on commas on the first call only, so repeat calls keep the same array.
		 */
		public void getIDs(){
			if (ids == null) 
				ids = testIds.split(",");
		}
	}
	
	public class QuestionInfoResponse {
		public QuestionInfo rt;
	}

	public class UpdateResponse{
		/**
		 * Percent text such as "37.5%"; the handlers strip the % before parsing.
		 */
		public String studyPercenter;
		
	}
	//---------------------------------------------------------------------------------------------
	
	//---弹幕----------------------------------------------------------------------------
	public class BarrageResponse {
		public ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> comments;
	}
	public class BarrageInfo{
		public int iD;
		public int pOSTSID;
		public String pOSTSTYPE;
		public int uSERID;
		public String uSERNAME;
		public String cOMMENT;
		public int time;
		public int vIDEOSIZE;
		public String iSDELETED;
		public int pageSize;
	}
	
	//===【获取地址工具类】========================================================
	public class VideoAddressResponse{
		public String status;
		public String msg;
		public VideoInfo rt;
	}
	public class VideoInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public int videoId;
		public String videoUrl;
		public int videoDuration;
		public String videoName;
		public String videoImg;
		public String convertUrl;
		public String leTvStatus;//20转码失败/30转码中
		public String letvUnique;
	}
	//==================================================================================================================================
	
	private RelativeLayout topLayout,btnLayout;
	private LinearLayout barrageLayout,viewLayout,examLayout;
	private ImageView bgImg,playImg;
	private LinearLayout pointLayout;
	/**
	 * Index of the barrage part for the current position, starting at 1; see timeCallback for the
	 * numbers.
	 */
	private int barragePart = 1;
	private CourseDirectoryViewP cdvp;
	private CourseDirectoryViewL cdvl;
	private TextView dirBtn,noteBtn,curPoint;
	//冒泡发送倒计时
	private void startBarrageTime(){
		// Starts a 5-second send cooldown. Both inputs turn grey, and a pooled thread decrements
		// the count each second and posts code11.
		barrageTime = 5;
		cdvp.setTextColor(getResources().getColor(R.color.grey));
		cdvl.setTextColor(getResources().getColor(R.color.grey));
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				while(barrageTime>0){
					try {
						Thread.sleep(1000);
						barrageTime--;
						handler.sendEmptyMessage(code11);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void showImageDialog(Bitmap bm){
		// Shows the bitmap full screen on a translucent black background, with zoom handled by
		// PhotoViewAttacher.
		if (imagedialog == null) {
			imagedialog = new Dialog(this,R.style.dialogStyle);
		}
		ImageView image = new ImageView(this);
		image.setImageBitmap(bm);
		image.setBackgroundColor(Color.parseColor("#CC000000"));
		new PhotoViewAttacher(this, image);
		
		imagedialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
		imagedialog.show();
	}
	private Dialog imagedialog; 
	
	/**
	 * Shared by the note listeners and the code5 handler, which reads it to decide between
	 * replacing and appending.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	
	private LinearLayout videoLayout;
	
	private ButThread butThread;
	/**
	 * volatile because the countdown thread reads it while the UI thread increments it.
	 */
	private volatile int butToken = 0;
	/**
	 * Ticks left before the overlays auto-hide. Most interactions reset it to hideNum, and 0 means
	 * hidden.
	 */
	private int hideTime = 6;
	private int hideNum = 6;
	/**
	 * Last known play position, used to stamp new notes and to place the note list.
	 */
	private int createTime;
	/**
	 * Lets the guide show only once per activity instance.
	 */
	public boolean isShowDialog = true;
	
	//===============================================================
	
	private class ButThread implements Runnable{
		@Override
		public void run() {
			// The token is captured at the start. A later showExamDialog increments butToken,
			// which ends this run's loop.
			int token = butToken;
			while (second > -1 && token == butToken) {
				try {
					handler.sendEmptyMessage(code10);
					Thread.sleep(1000);
					// A run that has gone stale during its sleep does not decrement, so the new
					// countdown keeps its full count.
					if (token == butToken) 
						second--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class MyPageChangeListener implements OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }

        @SuppressLint("NewApi")
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	// Cross-fades the two pages: position 0 with offset 0.3 gives the catalog alpha 0.7
        	// and the notes alpha 0.3.
        	if (Build.VERSION.SDK_INT > 14) {
        		vs.get(position).setAlpha(1 - positionOffset);
            	vs.get(1 - position).setAlpha(positionOffset);
			}
        }

        public void onPageSelected(int position) {
        	if (position == 0) {
        		showDirOrNote(true);
			}else if (position == 1) {
        		// With an empty catalog the notes page hides. Otherwise the first page of notes
        		// loads the first time the page is opened.
        		if (dirInfo.dirInfos.size()>0) 
        		{
        			showDirOrNote(false);
        			ncl.getView().setVisibility(View.VISIBLE);
					ncl.setChapterName(cdi.txtNum + "\t" + cdi.name);
	        		if (ncl.nis.size() == 0) {
						pageIndex = 1;
						getNoteList(pageIndex);
					}
				}else {
					showDirOrNote(false);
					ncl.getView().setVisibility(View.GONE);
				}
			}
        }
   }
	/**
	 * Serves the two fixed views from vs and adds or removes them from the pager as it asks.
	 */
	private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return vs.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(vs.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int position) {
            vg.addView(vs.get(position));  
            return vs.get(position);  
        }
    }
	/**
	 * Gson-style holder with a video's ids and status as text fields.
	 */
	public class IDResponse {
		public String letvId;
		public String letvUnique;
		public String videoId;
		public String code;
		public String desc;
		public String videoStatus;
	}
}
