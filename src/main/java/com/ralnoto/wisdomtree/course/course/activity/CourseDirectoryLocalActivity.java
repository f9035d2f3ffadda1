/*
 * Runs a course playback screen with a video player on top and, below it, a two-page pager holding
 * the course directory and that lesson's notes. Directory, note and player-control callbacks
 * choose the current entry (dirInfo) and prepare it through the video helper. Study seconds are
 * counted on each timer tick and sent to the server, or stored locally when there is no network.
 * Replies and local events come back through handleMessage, keyed by request codes, and update
 * study percentages, learn states and note pages. Connectivity changes, screen rotation and back
 * navigation also pause, resume or restart playback, and closing returns a result code to the
 * caller.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.ralnoto.wisdomtree.videocache.VideoCacheActivity;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.baidu.mobstat.StatService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CourseDirectoryLocalActivity extends BaseActivity implements
		CourseDirectoryDirAdapter.OnDirectoryDirListener, View.OnClickListener,
		CourseDirectoryDir.OnCourseDirListener, CourseDirectoryVideoLocal.OnCourseVideoListener,
		CourseDirectoryViewP.OnViewPListener, CourseDirectoryViewL.OnViewLListener, NetStateListener {
	/**
	 * Note list endpoint used by getNoteList; its replies arrive under code5.
	 */
	private String nList = IP.ONLINE + "/onlineSchool/app/noteApp/noteList";

	/**
	 * Course directory endpoint used by getCourseDirectory; its reply is handled under code1.
	 */
	private String urlDirInfo = IP.HXAPP + "/app-web-service/appserver/student/getCourseInfo";
	/**
	 * Learning-record endpoint that updateProgress posts study time to.
	 */
	private String urlUpdateCourse = IP.HXAPP + "/app-web-service/student/tutorial/saveLearningRecord";

	private RelativeLayout topLayout;
	private ImageView bgImg, playImg;
	private LinearLayout videoLayout, pointLayout, cacheLayout, viewLayout;
	private TextView curPoint, curCache;
	private RelativeLayout btnLayout;
	private TextView dirBtn, noteBtn;
	private View moveLine;
	/**
	 * Layout params of the tab underline; showDirOrNote moves it by changing leftMargin.
	 */
	private RelativeLayout.LayoutParams moveParam;

	private ViewPager viewPager;

	private MyCourse myCourse;
	private PowerManager.WakeLock wakeLock;

	private CourseDirectoryDir courseDir;
	private int green, black6;
	private DownLoadManger downManger;
	private CourseDirectoryVideoLocal videoUtil;

	private CourseDirectoryViewP videoViewP;
	private CourseDirectoryViewL videoViewL;

	private ArrayList<View> views;
	private NoteCourseList courseNote;
	private DirectoryResponse directoryR;
	/**
	 * dirInfo is the entry being played or last selected. proDirInfo keeps the previous entry
	 * while its progress is reported under code8, so the reply updates that entry and not the new
	 * one.
	 */
	private CourseDirInfo dirInfo, proDirInfo;

	/**
	 * Request and message codes: 1 directory load, 3 progress for dirInfo, 5 note page, 6 confirm
	 * countdown, 7 first load on resume, 8 progress for proDirInfo, 10 directory redraw. Each is
	 * used as a message's what and as its arg1.
	 */
	private final int code1 = 1, code2 = 2, code3 = 3, code4 = 4, code5 = 5, code6 = 6, code7 = 7, code8 = 8,
			code9 = 9, code10 = 10;
	/**
	 * Set by the note list's scroll listener; while false, timeCallback does not move the note
	 * list to the note matching the playback time.
	 */
	private boolean isCanScroll = true;

	/**
	 * Time of the last accepted directory or lesson click, -1 before the first one. Clicks within
	 * 1000 ms of it are dropped. Showing a cache dialog also sets it.
	 */
	private long limitTime = -1;

	/**
	 * videoSize is the total length in seconds. hideTime counts down the ticks left before the
	 * control bars hide and is reset to hideNum on user activity. second drives the code6
	 * countdown label. pageIndex and pageSize page the note list.
	 */
	private int videoSize = 0, hideNum = 6, hideTime = hideNum, second = -1, pageIndex = 1, pageSize = 20;

	/**
	 * stopDis centres the underline under the left half of the screen. For example, sWidth 1080
	 * and lineW 300 give (540 - 300) / 2 = 120.
	 */
	private int lineW = 0, stopDis;

	/**
	 * studyTotalTime counts seconds played since the last report. studyTotalTime_ is the copy
	 * handed to offline storage and is set back to 0 once it is stored. noteId comes from the
	 * directory response.
	 */
	private int studyTotalTime = 0, studyTotalTime_ = 0, noteId;

	private boolean isPlay = false;
	/**
	 * activityState becomes 1 after a download starts, unless it is already 2, and 2 once playback
	 * starts. It is returned to the caller when the user switches players.
	 */
	private int activityState = -1, videoIndex;

	/**
	 * Formatted playback position, sent as learnTime and stored offline.
	 */
	private String videoTime;

	/**
	 * curPlayTime is the resume position in seconds from the intent, set to -1 once used or when
	 * replay is chosen. videoId is the video to open from the intent, set to -1 after the first
	 * start.
	 */
	private int curPlayTime = 0, videoId;
	/**
	 * Makes onResume post code7 only on the first resume.
	 */
	private boolean isfirst = true;

	/**
	 * Confirmation button whose label the code6 message counts down and then enables.
	 */
	private TextView sure;

	/**
	 * isNote and isExam are passed back when the user switches players. isNote is set after
	 * returning from a note screen.
	 */
	private boolean isNote = false;
	private boolean isExam = false;
	/**
	 * Entry waiting in the non-Wi-Fi download dialog until the user confirms.
	 */
	private CourseDirInfo noWifiDirInfo;
	/**
	 * Note list position last scrolled to. timeCallback only moves forward from it, and seeks
	 * re-sync it.
	 */
	private int notevideoposition;
	/**
	 * Current playback second, used as the time of a new note and to find the matching note row.
	 */
	private int createTime;
	/**
	 * When set from the intent, code7 plays the passed entry at once, and onViewVideoState skips
	 * the history seek.
	 */
	private boolean isPlayError = false;
	private Dialog examDialog;

	/**
	 * Last known network state. In this file 1 is handled as Wi-Fi (auto-play, download without
	 * asking), 2 as a non-Wi-Fi network (confirmation dialogs) and -1 as no network.
	 */
	private int netState = 1;
	/**
	 * What confirming the network dialog does: 1 prepares the entry again through toPlay, 2
	 * resumes the paused player.
	 */
	private int playWay = 1;

	/**
	 * Becomes true on the first timer tick. onNetStateChange uses it so that it only restarts
	 * playback that had actually begun.
	 */
	private boolean isPlayed = false;

	/**
	 * onNetStateChange ignores events while this is true, between onStop and the next onStart.
	 */
	private boolean isActivityStop = true;

	/**
	 * Dialogs are built on first use and reused, and onStop closes every one of them.
	 */
	private MyAlertDialog finishDialog, cacheDialog, cachePlayDialog, changeVideoDialog, vidoDownDialog,
			netStateDialog, pcScanDialog;

	/**
	 * Marks a pause caused by losing the network. Only then does a return to Wi-Fi resume the
	 * paused player.
	 */
	private boolean isNetPause = false;

	/**
	 * Auto-play preference; initDataOver uses it to start the first entry on Wi-Fi.
	 */
	private boolean isAuto = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because initView uses myCourse, videoUtil and both
		// control layers, which initData creates.
		setContentView(R.layout.activity_course_directory);
		initData();
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user comes back with a prepared player (state other than -1), playback stays
		// paused with the controls shown, so it does not resume unseen.
		if (videoUtil.getPlayState() != -1) {
			videoUtil.videoPause();
			videoViewL.showView(true);
			videoViewP.showView(true);
			hideTime = hideNum;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is registered again and the state re-read, because changes that arrived
		// while stopped were ignored.
		isActivityStop = false;
		AbleApplication.setNetStateLisenter(this);
		netState = FileUtil.getNetWork(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume posts code7, which builds the directory from the intent's response or
		// fetches it from the server.
		if (isfirst) {
			isfirst = false;
			handler.sendEmptyMessage(code7);
		}
		StatService.onResume(this);
		// Keeps the screen on while visible; onPause releases the lock.
		screenWakeLock(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		screenWakeLock(false);
	}

	@Override
	public void onStop() {
		// Every dialog is closed so none outlives the stopped activity.
		closeDialog(finishDialog);
		closeDialog(cacheDialog);
		closeDialog(cachePlayDialog);
		closeDialog(changeVideoDialog);
		closeDialog(vidoDownDialog);
		closeDialog(netStateDialog);
		closeDialog(pcScanDialog);
		closeDialog(examDialog);
		videoViewL.showLessonLayout(false);
		// History and last position are saved before videoStop, because both read the player's
		// current position.
		courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
		courseDir.updateLastPoint(courseDir.dirInfos);
		isActivityStop = true;
		if (videoUtil != null) {
			videoUtil.videoStop();
		}
		super.onStop();
	}

	/**
	 * Reads the intent extras and builds the helpers that initView and the listeners depend on:
	 * the directory, the video helper, the note list and the portrait and landscape control
	 * layers.
	 */
	private void initData() {
		Intent it = getIntent();
		directoryR = (DirectoryResponse) it.getSerializableExtra("DirectoryResponse");
		myCourse = (MyCourse) it.getSerializableExtra("MyCourse");
		isPlayError = it.getBooleanExtra("isPlayError", false);
		curPlayTime = it.getIntExtra("curPlayTime", 0);
		videoId = it.getIntExtra("videoId", -1);
		downManger = new DownLoadManger(this);
		green = getResources().getColor(R.color.course_text);
		black6 = getResources().getColor(R.color.text_color6);
		lineW = getResources().getDimensionPixelSize(R.dimen.dp100);
		// Worked example: sWidth 720 and lineW 200 give (360 - 200) / 2 = 80 px of left margin.
		stopDis = (AbleApplication.sWidth / 2 - lineW) / 2;
		// The directory gets both download managers; the two zeros and null passed here are given
		// as they stand.
		courseDir = new CourseDirectoryDir(this, downManger, DownloadManager.getInstance(), myCourse, 0, 0, null);
		courseDir.setOnCourseDirListener(this);
		courseDir.setOnDirectoryDirListener(this);
		videoUtil = new CourseDirectoryVideoLocal(this);
		videoUtil.setOnCourseVideoListener(this);
		courseNote = new NoteCourseList(this);
		initListener();

		// The version flag is passed only when StartActivity.version is set; otherwise null is
		// passed.
		if (StartActivity.version != null) {
			videoViewP = new CourseDirectoryViewP(this, this, StartActivity.version.isLetvFlag);
		} else {
			videoViewP = new CourseDirectoryViewP(this, this, null);
		}
		videoViewL = new CourseDirectoryViewL(this, this);

		// Page 0 is the directory and page 1 the notes. onPageScrolled relies on this two-page
		// order when it uses 1 - position for the other page.
		views = new ArrayList<View>();
		views.add(courseDir.getView());
		views.add(courseNote.getView());

		AbleApplication.setNetStateLisenter(this);
		netState = FileUtil.getNetWork(this);
		// The auto-play preference defaults to false when no value is stored.
		isAuto = AbleApplication.config.getNotice("AUTO_PLAY", false);
	}

	private void initView() {
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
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

		// In portrait the video area is the full width and a third of the screen height.
		// changeScreen restores these numbers when leaving landscape.
		ViewGroup.LayoutParams param = topLayout.getLayoutParams();
		param.height = AbleApplication.sHeight / 3;
		param.width = AbleApplication.sWidth;
		topLayout.setLayoutParams(param);
		videoLayout.addView(videoUtil.getView());

		videoUtil.getView().setOnClickListener(this);
		if (!TextUtils.isEmpty(myCourse.courseImg)) {
			AbleApplication.iLoader.displayImage(myCourse.courseImg, bgImg);
		}
		bgImg.setOnClickListener(this);
		playImg.setOnClickListener(this);
		viewLayout.addView(videoViewP.getView());
		// Both control layers are told to hide their local parts; only the portrait layer is
		// attached at first.
		videoViewP.hideLocal();
		videoViewL.hideLocal();
		videoViewL.setCourseName(myCourse.courseName);

		dirBtn.setOnClickListener(this);
		noteBtn.setOnClickListener(this);

		// The underline starts under the directory tab, matching page 0.
		moveParam = (RelativeLayout.LayoutParams) moveLine.getLayoutParams();
		moveParam.leftMargin = stopDis;
		moveLine.setLayoutParams(moveParam);

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * On resume it creates a full wake lock once and acquires it. On pause it releases the lock
	 * and drops it, so the next resume builds a new one. Any exception is only printed.
	 */
	@SuppressLint("Wakelock")
	private void screenWakeLock(boolean isResume) {
		try {
			if (isResume) {
				if (wakeLock == null) {
					PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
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

	/**
	 * Wires the note list callbacks. Before opening a note screen the player is paused and its
	 * position saved. Those screens use request code 3, so onActivityResult can resume playback
	 * and reload the notes.
	 */
	private void initListener() {

		courseNote.setAddNoteListener(new NoteCourseList.addNoteListener() {

			@Override
			public void addNote() {
				if (videoUtil.getPlayState() != -1) {
					videoUtil.videoPause();
					courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
				}
				Intent it = new Intent(CourseDirectoryLocalActivity.this, NoteNewActivity2.class);
				// lessonVideoId is filled only for dType 3 entries and left empty otherwise;
				// videoTime is the current createTime formatted by the note list.
				it.putExtra("noteId", noteId + "");
				it.putExtra("lessonId", dirInfo.lessonId + "");
				it.putExtra("lessonVideoId", dirInfo.dType == 3 ? dirInfo.id + "" : "");
				it.putExtra("courseId", myCourse.courseId);
				it.putExtra("videoTime", courseNote.getTime(createTime));
				startActivityForResult(it, 3);
			}
		});
		courseNote.setOnLookVideoListener(new NoteCourseList.onLookVideoListener() {

			@Override
			public void onLookVideo(View v) {
				// The seek runs only if a video has been prepared (state not -1). createTime and
				// the list position follow the note's time either way.
				Note n = (Note) v.getTag();
				if (videoUtil.getPlayState() != -1) {
					videoUtil.videoPlay();

					// getIntTime gives seconds and the player seeks in milliseconds, hence the
					// factor of 1000.
					videoUtil.videoSeekTo(courseNote.getIntTime(n.videoTime) * 1000);
				}
				createTime = courseNote.getIntTime(n.videoTime);
				notevideoposition = courseNote.getVideoTimePostion(createTime);
			}
		});
		courseNote.setOnItemListener(new NoteCourseList.onItemListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is ignored; any other row opens its note in the detail screen.
				if (position != 0) {
					if (videoUtil.getPlayState() != -1) {
						videoUtil.videoPause();
						courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
					}
					Note note = (Note) view.getTag(R.id.tag_1);
					Intent it = new Intent(CourseDirectoryLocalActivity.this, NoteDetailLiveActivity.class);

					it.putExtra("Note", note);

					startActivityForResult(it, 3);
				}
			}
		});
		courseNote.setToActivityListener(new NoteCourseList.toActivityListener() {

			@Override
			public void toActivity(View v) {
				switch (v.getId()) {
				case R.id.allnote:
					if (videoUtil.getPlayState() != -1) {
						videoUtil.videoPause();
						courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
					}
					Intent it = new Intent(CourseDirectoryLocalActivity.this, NoteAllListActivity.class);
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

		courseNote.setOnFootListener(new NoteCourseList.onFootListener() {

			@Override
			public void onFoot() {
				// The footer loads the next page and appends it; refresh starts over at page 1,
				// which replaces the list in the code5 handler.
				pageIndex++;
				getNoteList(pageIndex);
			}
		});
		courseNote.setOnRefreshListener(new NoteCourseList.onRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				getNoteList(pageIndex);
			}
		});
		courseNote.setOnScrollListener(new NoteCourseList.onScrollListener() {

			@Override
			public void onScroll(boolean isScroll) {
				isCanScroll = isScroll;
			}
		});
	}

	/**
	 * Cross-fades the two pages while dragging and syncs the tabs when a page settles.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// With only two pages, 1 - position is always the other page. For example, position 0
			// with offset 0.25 gives the directory alpha 0.75 and the notes 0.25.
			if (Build.VERSION.SDK_INT > 14) {
				views.get(position).setAlpha(1 - positionOffset);
				views.get(1 - position).setAlpha(positionOffset);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The notes page shows its list only once the directory is loaded and an entry is
			// current; it fetches page 1 if nothing is loaded yet.
			if (position == 0) {
				showDirOrNote(true);
			} else if (position == 1) {
				showDirOrNote(false);
				if (courseDir.dirInfos.size() > 0 && dirInfo != null) {
					courseNote.getView().setVisibility(View.VISIBLE);
					courseNote.setChapterName(dirInfo.txtNum + "\t" + dirInfo.name);
					if (courseNote.nis.size() == 0) {
						pageIndex = 1;
						getNoteList(pageIndex);
					}
				} else {
					courseNote.getView().setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Moves the underline and swaps the tab colours. The note position mirrors the directory one:
	 * with sWidth 1080, stopDis 120 and lineW 300 the margin is 1080 - 120 - 300 = 660.
	 */
	private void showDirOrNote(boolean isDir) {
		if (isDir) {
			moveParam.leftMargin = stopDis;
			dirBtn.setTextColor(green);
			noteBtn.setTextColor(black6);
		} else {
			moveParam.leftMargin = AbleApplication.sWidth - stopDis - lineW;
			dirBtn.setTextColor(black6);
			noteBtn.setTextColor(green);
		}
		moveLine.setLayoutParams(moveParam);
	}

	/**
	 * Reuses the two prebuilt views: instantiateItem adds the stored view and destroyItem only
	 * removes it, so list state survives page changes.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

	}

	/**
	 * Pauses first, then chooses: an entry with downState 4 offers the cache dialog, an empty URL
	 * offers a player switch as an error, and anything else plays online. dirInfo must already be
	 * set.
	 */
	private void checkLocalVideo() {
		videoUtil.videoPause();
		if (dirInfo.downState == 4) {
			showCacheDialog();
		} else if (TextUtils.isEmpty(dirInfo.videoUrl)) {
			showChangeVideoDialog(true);
		} else {
			toPlay();
		}
	}

	/**
	 * Starts online playback of dirInfo after checking that it has a duration and a URL. It resets
	 * the per-entry counters and the loading UI, then stops the player and prepares the new URL.
	 * If dirInfo is null it does nothing.
	 */
	private void toPlay() {
		if (dirInfo != null) {
			String temp = dirInfo.videoSize;
			// An empty duration or "00:00:00" is treated as not yet ready, and a toast replaces
			// any toast already showing.
			if (TextUtils.isEmpty(temp) || "00:00:00".equals(temp)) {
				cancelToast(-1);
				showToast("视频正在转码中，换个时间再来看看吧！");
			} else if (TextUtils.isEmpty(dirInfo.videoUrl)) {
				cancelToast(-1);
				showToast("视频地址异常，请联系客服解决");
			} else {
				bgImg.setVisibility(View.GONE);
				playImg.setVisibility(View.GONE);
				pointLayout.setVisibility(View.GONE);
				cacheLayout.setVisibility(View.VISIBLE);
				curCache.setText("正在加载 " + dirInfo.txtNum + (dirInfo.dType == 2 ? "节" : "小节"));
				// Counters are reset so study time from the previous entry is not reported against
				// this one.
				studyTotalTime = 0;
				videoSize = 0;
				videoTime = "00:00:00";
				// "0" is skipped as well; in that case videoSize stays 0 and timeCallback fills it
				// from the player's total.
				if (!TextUtils.isEmpty(dirInfo.videoSize) && !"0".equals(dirInfo.videoSize)
						&& !"00:00:00".equals(dirInfo.videoSize)) {
					videoSize = FileUtil.formatSize(dirInfo.videoSize);
				}
				videoViewP.setVideoSize(dirInfo.videoSize, videoSize);
				videoViewL.setVideoSize(dirInfo.videoSize, videoSize);
				isPlay = false;
				// Remembered so that onViewVideoState marks this entry as current once it starts
				// playing.
				videoIndex = dirInfo.dIndex;
				if (videoUtil != null) {
					// The player is stopped before preparing, so the previous stream is closed
					// first.
					videoUtil.videoStop();
					videoUtil.videPrepare(dirInfo.videoUrl);
				}
				videoViewL.setLessonName(dirInfo.txtNum + (dirInfo.dType == 2 ? "节" : "小节"));
				videoViewL.updateLessonName(dirInfo.dIndex);
			}
		}
	}

	/**
	 * Toggles orientation based on the current configuration. Leaving landscape clears fullscreen,
	 * asks for portrait, sizes the video area back to a third of the height and shows the tabs and
	 * pager. Entering landscape sets fullscreen, swaps sWidth and sHeight so the area fills the
	 * rotated screen, and hides the tabs.
	 */
	private void changeScreen() {
		if (isLandscape()) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			ViewGroup.LayoutParams param = topLayout.getLayoutParams();
			param.width = AbleApplication.sWidth;
			param.height = AbleApplication.sHeight / 3;
			topLayout.setLayoutParams(param);
			videoUtil.chageSize(AbleApplication.sWidth, AbleApplication.sHeight / 3);
			showVideoLorP(false);
			btnLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			ViewGroup.LayoutParams param = topLayout.getLayoutParams();
			param.height = AbleApplication.sWidth;
			param.width = AbleApplication.sHeight;
			topLayout.setLayoutParams(param);

			videoUtil.chageSize(AbleApplication.sHeight, AbleApplication.sWidth);

			showVideoLorP(true);
			btnLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
		// A rotation counts as activity, so the controls stay visible for hideNum more ticks.
		hideTime = hideNum;
	}

	private boolean isLandscape() {
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	private int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Keeps exactly one control layer in viewLayout. The landscape layer also gets the lesson
	 * label and starts with its lesson panel closed.
	 */
	private void showVideoLorP(boolean isLandscape) {
		viewLayout.removeAllViews();
		if (isLandscape) {
			videoViewL.setLessonName(dirInfo.txtNum + (dirInfo.dType == 2 ? "节" : "小节"));
			viewLayout.addView(videoViewL.getView());
			videoViewL.showView(true);
			videoViewL.showLessonLayout(false);
		} else {
			viewLayout.addView(videoViewP.getView());
			videoViewP.showView(true);
		}
		hideTime = hideNum;
	}

	/**
	 * Returns true only when there is no network and there are seconds to keep. Those seconds are
	 * then saved locally, and studyTotalTime is cleared only if saveProgress actually stored them
	 * (studyTotalTime_ back to 0).
	 */
	private boolean progressAction() {
		boolean isAc = false;
		if (!AbleApplication.netWorkFlag) {
			if (studyTotalTime_ > 0) {
				saveProgress(dirInfo);
				if (studyTotalTime_ == 0)
					studyTotalTime = 0;
				isAc = true;
			}
		}
		return isAc;
	}

	/**
	 * Stores study time locally under the key user-recruit-lesson-index. The value joins user,
	 * recruit, lesson, video id (or 0), total seconds, videoTime, duration, linkCourseId,
	 * chapterId and videoId with dashes. Nothing is stored, and studyTotalTime_ keeps its value,
	 * when the user or recruit id is empty, lessonId is 0 or less, or the duration is not
	 * positive.
	 */
	private void saveProgress(CourseDirInfo cdi) {
		String key = AbleApplication.userId + "-" + myCourse.recruitId + "-" + cdi.lessonId + "-" + cdi.dIndex;
		String proMess = AbleApplication.config.getProMess(key, "");
		if (!TextUtils.isEmpty(AbleApplication.userId) && !TextUtils.isEmpty(myCourse.recruitId) && cdi.lessonId > 0) {
			int size = FileUtil.formatSize(cdi.videoSize);
			if (size > 0) {
				String value = AbleApplication.userId;
				value += "-" + myCourse.recruitId;
				value += "-" + cdi.lessonId;
				value += "-" + (cdi.dType == 3 ? cdi.id : 0);
				if (TextUtils.isEmpty(proMess))
					value += "-" + studyTotalTime_;
				else {
					// accumulate with the study time already stored offline
					String pro = proMess.split("-")[4];
					// Field 4 is the stored seconds. For example, 120 stored plus 45 new writes
					// 165.
					value += "-" + (studyTotalTime_ + (TextUtils.isEmpty(pro) ? 0l : Long.parseLong(pro)));
				}

				value += "-" + videoTime;

				value += "-" + cdi.videoSize;

				value += "-" + myCourse.linkCourseId;// 用户课程id
				value += "-" + cdi.chapterId;// 教学环节id
				value += "-" + cdi.videoId;// 当前播放视频id

				AbleApplication.config.setProMess(key, value);
				studyTotalTime_ = 0;
			}
		}
	}

	/**
	 * Saves history and reports progress while the player still holds its position, then stops the
	 * player and downloads before the screen closes.
	 */
	private void destoryView() {
		courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
		videoTime = FileUtil.formatTime(videoUtil.getCurrent(), true);
		updateProgress(code3);
		videoUtil.setIsRun(false);
		videoUtil.videoStop();
		courseDir.closeDown();
	}

	/**
	 * Asks before leaving while a video is loading or playing, and pauses it meanwhile. Confirming
	 * runs destoryView and finishes with result 1.
	 */
	private void showFinishDialog() {
		if (!isFinishing()) {
			if (finishDialog == null) {
				finishDialog = new MyAlertDialog.Builder(this)
						.setTitle("退出提示")
						.setMessage("是否确定退出课程播放界面？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishDialog.dismiss();
								destoryView();
								setResult(1);
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishDialog.dismiss();
							}
						}).create();
			}
			videoUtil.videoPause();
			finishDialog.show();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void showCacheDialog() {
		if (cacheDialog == null) {
			cacheDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
					.setButtonColor(-1, R.color.common, -1)
					.setMessage("该视频已经缓存过，是否进入缓存界面播放？")
					.setPositiveButton("缓存", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
							courseDir.closeDown();
							Intent it = new Intent(CourseDirectoryLocalActivity.this, VideoCacheActivity.class);
							startActivityForResult(it, 4);
						}
					}).setNeutralButton("在线", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							toPlay();
						}
					}).setNegativeButton("取消", null).create();
		}
		cacheDialog.show();
		limitTime = System.currentTimeMillis();
	}

	@SuppressLint("ResourceAsColor")
	private void showPlayCacheDialog() {
		if (cachePlayDialog == null) {
			cachePlayDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
					.setButtonColor(R.color.common, -1, -1)
					.setMessage("是否进入缓存界面播放？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
							courseDir.closeDown();
							Intent it = new Intent(CourseDirectoryLocalActivity.this, VideoCacheActivity.class);
							startActivityForResult(it, 4);
						}
					}).setNegativeButton("取消", null).create();
		}
		cachePlayDialog.show();
		limitTime = System.currentTimeMillis();
	}

	/**
	 * Offers another player. The dialog is reused, so its message is set on each call. Confirming
	 * reports progress, stops everything and finishes with result 2, carrying the state the caller
	 * needs to continue with another player.
	 */
	private void showChangeVideoDialog(boolean isError) {
		if (!isFinishing()) {
			if (changeVideoDialog == null) {
				changeVideoDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
						.setPositiveButton("切换播放器", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
								videoTime = FileUtil.formatTime(videoUtil.getCurrent(), true);
								updateProgress(code3);
								courseDir.closeDown();
								videoUtil.videoPause();
								videoUtil.videoStop();
								destoryView();
								Intent it = new Intent();
								it.putExtra("activityState", activityState);
								it.putExtra("cdi", dirInfo);
								it.putExtra("DirectoryResponse", directoryR);
								it.putExtra("isExam", isExam);
								it.putExtra("isNote", isNote);
								setResult(2, it);
								finish();
								overridePendingTransition(R.anim.up_to_down1, R.anim.up_to_down);
							}
						}).setNegativeButton("取消", null).create();
			}
			changeVideoDialog.setMessage(isError ? "视频播放失败，可以尝试切换播放器播放！" : "是否切换播放器？");
			changeVideoDialog.show();
		}
	}

	/**
	 * Confirms a download on a non-Wi-Fi network; it uses noWifiDirInfo, which onDownVideo sets
	 * before showing the dialog.
	 */
	private void showDownDialog() {
		if (vidoDownDialog == null) {
			vidoDownDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("当前不是WIFI网络环境，是否继续下载视频？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (TextUtils.isEmpty(noWifiDirInfo.videoUrl)) {
								cancelToast(-1);
								showToast("下载地址异常，请联系客服解决");
							} else {
								courseDir.startDown(noWifiDirInfo);
							}
						}
					}).setNegativeButton("取消", null).create();
		}
		vidoDownDialog.show();
	}

	/**
	 * Asks whether to resume from curPlayTime. Continue seeks there once the video starts. Replay
	 * sets curPlayTime to -1; because videoId is still set, the history seek is skipped too, and
	 * playback starts at the beginning.
	 */
	private void showPCDialog() {
		if (pcScanDialog == null) {
			pcScanDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					toPlay();
				}
			}).setNeutralButton("重播", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					curPlayTime = -1;
					toPlay();
				}
			}).setNegativeButton("取消", null).create();
		}
		pcScanDialog.setMessage("是否从&nbsp;<font color=#17B592>" + FileUtil.formatTime(curPlayTime, true)
				+ "</font>&nbsp;继续播放？");
		pcScanDialog.show();
	}

	/**
	 * Asks before playing on a non-Wi-Fi network; playWay decides whether confirming prepares the
	 * entry again or only resumes.
	 */
	private void showNetStateDialog() {
		if (!isFinishing()) {
			if (netStateDialog == null)
				netStateDialog = new MyAlertDialog.Builder(this).setMessage("当前网络为非wifi状态，是否继续观看视频？").setTitle("温馨提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								netStateDialog.dismiss();
								if (playWay == 1)
									toPlay();
								else if (playWay == 2)
									videoUtil.videoPlay();
							}
						}).setNegativeButton("取消", null).create();
			netStateDialog.show();
		}
	}

	/**
	 * Reloads the first note page, but only when an entry is current, since getNoteList reads
	 * dirInfo.
	 */
	private void onRefList() {
		if (dirInfo != null) {
			pageIndex = 1;
			getNoteList(pageIndex);
		}
	}

	/**
	 * Fills the shared request map and queues the directory request; its reply is handled under
	 * code1 and arg1 1.
	 */
	private void getCourseDirectory() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", myCourse.courseId);
		hashMap.put("recruitId", myCourse.recruitId);
		ThreadPoolUtils.execute(handler, urlDirInfo, hashMap, 1, 1);
	}

	/**
	 * Reports study time for dirInfo. It applies only while courseState is not 3, with a user, a
	 * recruit and a lessonId above 0, and either an unfinished entry with counted seconds or an
	 * entry whose dType is neither 2 nor 3. Offline, progressAction stores the seconds locally.
	 * Online, it posts JSON plus an encrypted copy with code as both what and arg1. For example,
	 * dType 2, studyPer 40 and 300 counted seconds post playTimes 300.
	 */
	private void updateProgress(int code) {
		try {
			if (myCourse.courseState != 3) {
				if (dirInfo != null) {
					if ((!(dirInfo.studyPer >= 100) && studyTotalTime > 0 || dirInfo.dType != 2 && dirInfo.dType != 3)
							&& !TextUtils.isEmpty(AbleApplication.userId) && !TextUtils.isEmpty(myCourse.recruitId)
							&& dirInfo.lessonId > 0) {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						String temp = dirInfo.videoSize;
						// A missing duration is taken from the player and written into both the
						// list and dirInfo, so later reports and saveProgress see it.
						if (TextUtils.isEmpty(temp) || "0".equals(temp) || "00:00:00".equals(temp)) {
							temp = FileUtil.formatTime(videoUtil.getTotal(), true);
							courseDir.dirInfos.get(dirInfo.dIndex).videoSize = temp;
							dirInfo.videoSize = temp;
						}

						// The copy keeps these seconds so they can be stored offline if the
						// request comes back through the arg1 path.
						studyTotalTime_ = studyTotalTime;
						if (!progressAction()) {

							int linkCourseId = myCourse.linkCourseId;

							int chapterId = dirInfo.chapterId;

							// A dType 3 entry needs a positive id before its progress is sent.
							if (dirInfo.dType != 3 || dirInfo.id > 0)
								if (FileUtil.formatSize(dirInfo.videoSize) > 0) {
									JSONObject jsonValue = new JSONObject();
									jsonValue.put("lessonId", dirInfo.lessonId);
									if (dirInfo.dType == 3)
										jsonValue.put("lessonVideoId", dirInfo.id);
									if (!TextUtils.isEmpty(videoTime)) {
										jsonValue.put("learnTime", videoTime);
									}
									jsonValue.put("userId", Long.parseLong(AbleApplication.userId));
									jsonValue.put("personalCourseId", myCourse.linkCourseId);
									jsonValue.put("recruitId", Integer.parseInt(myCourse.recruitId));
									jsonValue.put("chapterId", dirInfo.chapterId);
									jsonValue.put("sourseType", 3);
									jsonValue.put("playTimes", studyTotalTime);
									jsonValue.put("videoId", dirInfo.videoId);
									hashMap.put("jsonStr", jsonValue.toString());

									hashMap.put("secretStr", LocalRSAHelper.encrypt(jsonValue.toString()));
									hashMap.put("versionKey", "1");
									ThreadPoolUtils.execute(handler, urlUpdateCourse, hashMap, code, code);
									// Reset only once a request is queued. The offline path resets
									// studyTotalTime once its seconds are stored.
									studyTotalTime = 0;
								}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the shared request map, so it must not overlap another request being built.
	 * lessonVideoId is null unless the entry is dType 3. The reply arrives as code5.
	 */
	private void getNoteList(int pageIndex) {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("lessonId", dirInfo.lessonId + "");
		hashMap.put("lessonVideoId", dirInfo.dType == 3 ? dirInfo.id + "" : null);
		hashMap.put("pageIndex", pageIndex + "");
		hashMap.put("pageSize", pageSize + "");
		hashMap.put("noteContentKind", "1");
		hashMap.put("noteId", noteId + "");
		ThreadPoolUtils.execute(handler, nList, hashMap, code5, code5);
	}

	/**
	 * Successful handlers set arg1 to -1 so the arg1 checks below skip them. Messages that match
	 * no what code but carry a request code in arg1 close refresh spinners or store unsent seconds
	 * offline. Codes 3 and 8 return early, code 10 returns false, and everything else reaches the
	 * base handler.
	 */
	@Override
	public boolean handleMessage(android.os.Message msg) {
		boolean flag = true;
		if (msg.what == code1) {
			msg.arg1 = -1;
			courseDir.onRefreshComplete();
			pd.dismiss();
			// Replaces the directory response; the list is rebuilt only when it has a chapter
			// list.
			directoryR = gson.fromJson(msg.obj.toString(), DirectoryResponse.class);
			if (directoryR != null && directoryR.rt != null && directoryR.rt.chapterList != null) {
				noteId = directoryR.rt.noteId;
				courseDir.initCourseDirInfo(directoryR, myCourse.courseType);
				courseDir.notifyDataSetChanged();
			}
		} else if (msg.what == code3) {
			msg.arg1 = -1;
			// The percentage text has its '%' removed, so "62.5%" gives 62.5. Above 50 marks the
			// entry learned (1), above 0 and below 50 marks it in progress (2), and exactly 0 or
			// 50 changes nothing.
			UpdateResponse ur = gson.fromJson(msg.obj.toString(), UpdateResponse.class);
			float per = Float.parseFloat(ur.studyPercenter.replace("%", ""));
			courseDir.dirInfos.get(dirInfo.dIndex).studyPer = per;
			dirInfo.studyPer = per;
			if (per > 0 && per < 50 && dirInfo.learnState != 2) {
				courseDir.dirInfos.get(dirInfo.dIndex).learnState = 2;
				dirInfo.learnState = 2;
				courseDir.notifyDataSetChanged();
			} else if (per > 50 && dirInfo.learnState != 1) {
				AbleApplication.courseState = 4;
				courseDir.dirInfos.get(dirInfo.dIndex).learnState = 1;
				dirInfo.learnState = 1;
				courseDir.notifyDataSetChanged();
				videoViewL.updateLessonState(dirInfo.dIndex);
			}
			return flag;
		} else if (msg.what == code8) {
			msg.arg1 = -1;
			UpdateResponse ur = gson.fromJson(msg.obj.toString(), UpdateResponse.class);
			float per = Float.parseFloat(ur.studyPercenter.replace("%", ""));
			courseDir.dirInfos.get(proDirInfo.dIndex).studyPer = per;
			proDirInfo.studyPer = per;
			if (per > 0 && per < 50 && proDirInfo.learnState != 2) {
				courseDir.dirInfos.get(proDirInfo.dIndex).learnState = 2;
				proDirInfo.learnState = 2;
				courseDir.notifyDataSetChanged();
			} else if (per > 50 && proDirInfo.learnState != 1) {
				AbleApplication.courseState = 4;
				courseDir.dirInfos.get(proDirInfo.dIndex).learnState = 1;
				proDirInfo.learnState = 1;
				courseDir.notifyDataSetChanged();
				videoViewL.updateLessonState(proDirInfo.dIndex);
			}
			return flag;
		} else if (msg.what == code5) {
			msg.arg1 = -1;
			courseNote.onRefreshComplete();
			JsonNoteList jnl = gson.fromJson(msg.obj.toString(), JsonNoteList.class);

			// Page 1 replaces the list (mode 0), later pages append (mode 1). A full page, for
			// example 20 of 20, keeps the load-more footer active.
			if (pageIndex == 1)
				courseNote.setNotes(jnl.result, 0, -1);
			else
				courseNote.setNotes(jnl.result, 1, -1);
			courseNote.setChapterName(dirInfo.txtNum + "\t" + dirInfo.name + "(" + jnl.count + "条)");
			courseNote.notifyDataSetChanged(jnl.result.size() >= pageSize ? 1 : 0);
		} else if (msg.what == code6) {
			if (second > -1) {
				sure.setText("确认(" + second + "s)");
				if (second == 0) {
					sure.setTextColor(green);
					sure.setEnabled(true);
					sure.setText("确认");
				}
			}
		} else if (msg.what == code7) {
			if (!isFinishing()) {
				if (directoryR != null && directoryR.rt != null && directoryR.rt.chapterList != null) {
					noteId = directoryR.rt.noteId;
					courseDir.initCourseDirInfo(directoryR, myCourse.courseType);
					courseDir.notifyDataSetChanged();
					if (curPlayTime > 0 || isPlayError) {
						dirInfo = (CourseDirInfo) getIntent().getSerializableExtra("CourseDirInfo");
						checkLocalVideo();
					}
				} else
					courseDir.doRefresh();
			}
		} else if (msg.what == code10) {
			courseDir.notifyDataSetChanged();
			return false;
		}

		// Unmatched messages: 1 and 5 close refresh spinners, 3 and 8 store the unsent seconds for
		// the matching entry.
		if (msg.arg1 == 1) {
			courseDir.onRefreshComplete();
		} else if (msg.arg1 == 3) {
			if (studyTotalTime_ > 0) {
				saveProgress(dirInfo);
			}
			return flag;
		} else if (msg.arg1 == 8) {
			if (studyTotalTime_ > 0) {
				saveProgress(proDirInfo);
			}
			return flag;
		} else if (msg.arg1 == 5) {
			courseNote.onRefreshComplete();
		}
		flag = super.handleMessage(msg);

		return flag;
	}

	/**
	 * Handles clicks from this screen and those forwarded by both control layers, so ids of either
	 * layer are routed here.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			// Play states 0 and 1 ask for confirmation before leaving; any other state leaves at
			// once.
			if (videoUtil != null && (videoUtil.getPlayState() == 0 || videoUtil.getPlayState() == 1)) {
				showFinishDialog();
			} else {
				destoryView();
				setResult(1);
				finish();
			}
		} else if (v.getId() == R.id.leftBtnL) {
			changeScreen();
		} else if (v.getId() == R.id.bgImg) {
			videoViewP.hideProgress();
		} else if (v.getId() == R.id.playImg) {
			toPlay();
		} else if (v.getId() == R.id.bottomLayoutL || v.getId() == R.id.topLayoutL || v.getId() == R.id.progressLayout
				|| v.getId() == R.id.sendLayout) {
			hideTime = hideNum;
		} else if (v.getId() == R.id.playBtn || v.getId() == R.id.playBtnL) {
			hideTime = hideNum;
			// State 1 pauses and state 2 resumes; states -2, 3 and 5 prepare the entry again
			// through toPlay.
			if (videoUtil.getPlayState() == 1) {
				videoUtil.videoPause();
			} else if (videoUtil.getPlayState() == 2) {
				videoUtil.videoPlay();
				videoViewP.setPlayBtnImg(R.drawable.video_pause_small);
				videoViewL.setPlayBtnImg(R.drawable.video_pause_small);
			} else if (videoUtil.getPlayState() == -2 || videoUtil.getPlayState() == 3
					|| videoUtil.getPlayState() == 5) {
				toPlay();
			}
		} else if (v.getId() == R.id.nextBtnL) {
			videoUtil.videoPause();
		} else if (v.getId() == R.id.sendBtn || v.getId() == R.id.sendBtnL || v.getId() == R.id.barrageBtn
				|| v.getId() == R.id.barrageBtnL || v.getId() == R.id.rateL) {
		} else if (v.getId() == R.id.curNameL) {
			// The button is disabled while the lesson panel is rebuilt and toggled, so repeated
			// taps cannot act on it midway.
			hideTime = hideNum;
			videoViewL.setCurNameLEnable(false);
			videoViewL.initLessonLayout();
			if (videoViewL.getLessonLayout() == 0)
				videoViewL.showLessonLayout(false);
			else
				videoViewL.showLessonLayout(true);
			videoViewL.setCurNameLEnable(true);
		} else if (v.getId() == R.id.scaleView || v.getId() == R.id.scaleViewL) {
			changeScreen();
		} else if (v.getId() == R.id.videoChange) {
			videoUtil.videoPause();
			showChangeVideoDialog(false);
		} else if (v.getId() == R.id.dirBtn) {
			showDirOrNote(true);
			viewPager.setCurrentItem(0, true);
		} else if (v.getId() == R.id.noteBtn) {
			showDirOrNote(false);
			viewPager.setCurrentItem(1, true);
		} else if (v == videoUtil.getView()) {
			if (isLandscape()) {
				if (videoViewL.isShowView()) {
					videoViewL.showView(false);
					hideTime = 0;
				} else {
					videoViewL.showView(true);
					hideTime = hideNum;
				}
			} else {
				// Visibility values compare with View.VISIBLE (0), so a visible progress bar means
				// the controls are hidden by this tap.
				if (videoViewP.getProgressVi() == 0) {
					videoViewP.showView(false);
					hideTime = 0;
				} else {
					if (videoUtil.getPlayState() != -1) {
						if (videoUtil.getPlayState() != 0)
							videoViewP.setSendVi(0);
						if (videoViewP.getScaleVi() != 0)
							videoViewP.setScaleVi(0);
						if (videoUtil.getPlayState() == 0 ||

						videoUtil.getPlayState() == 1)
							hideTime = hideNum;
					}
					videoViewP.setProgressVi(0);
				}
			}
		}
	}

	/**
	 * Called when the directory is built. It picks the start entry: the first video entry when
	 * there is no history index, otherwise the history entry if the index is in range. It then
	 * fills the landscape lesson list, opens the intent's video (asking to resume when curPlayTime
	 * is set) or auto-plays on Wi-Fi.
	 */
	@Override
	public void initDataOver(String hisPoint, int hisIndex) {
		if (hisIndex <= 0) {
			for (int i = 0; i < courseDir.dirInfos.size(); i++) {
				if (courseDir.dirInfos.get(i).isVideo) {
					dirInfo = courseDir.dirInfos.get(i);
					courseDir.updateCurVideo(dirInfo.dIndex);
					break;
				}
			}
			if (dirInfo == null)
				return;
			curPoint.setText("开始学习 " + dirInfo.orderText);
		} else {
			// An index past the end leaves dirInfo as it was, and the method returns if that is
			// still null.
			if (hisIndex <= courseDir.dirInfos.size() - 1) {
				dirInfo = courseDir.dirInfos.get(hisIndex);
				if (dirInfo == null)
					return;
				courseDir.updateCurVideo(hisIndex);
				curPoint.setText("继续学习 " + hisPoint);
			}
			if (dirInfo == null)
				return;
		}
		videoViewL.setRateLayoutTag(dirInfo.dIndex);
		videoViewL.initLessonLayout(courseDir.dirInfos, dirInfo.dIndex);
		if (videoId > 0) {
			// Matches the intent's video id against video entries only; if none matches, nothing
			// starts.
			for (int i = 0; i < courseDir.dirInfos.size(); i++) {
				CourseDirInfo temp = courseDir.dirInfos.get(i);
				if (temp.isVideo && temp.videoId == videoId) {
					dirInfo = temp;
					if (curPlayTime > 0) {
						showPCDialog();
					} else {
						checkLocalVideo();
					}
					break;
				}
			}
		} else if (isAuto && dirInfo != null) {
			if (netState == 1)
				toPlay();
		}
	}

	@Override
	public void onListRefresh() {
		getCourseDirectory();
	}

	/**
	 * Debounce: a click at 1000 ms is accepted, one at 1500 ms is dropped without moving
	 * limitTime, and one at 2100 ms is accepted.
	 */
	@Override
	public void onDirectoryDirClick(CourseDirInfo info, int type) {
		if (limitTime == -1) {
			limitTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - limitTime < 1000) {
				return;
			}
			limitTime = System.currentTimeMillis();
		}
		// Types 2 and 3 are video entries. Selecting the entry already loaded (states 0, 1 or 2)
		// only shows a toast and leaves playback as it is.
		if (type == 2 || type == 3) {
			courseNote.clearData();
			if (dirInfo != null && info.dIndex == dirInfo.dIndex
					&& (videoUtil.getPlayState() == 0 || videoUtil.getPlayState() == 1
							|| videoUtil.getPlayState() == 2)) {
				cancelToast(-1);
				showToast("正在播放当前选中视频");
			} else {
				if (myCourse.isJumpChapter == 1) {
				} else {
					// Unless chapters may be skipped, it scans back from the clicked index to 0.
					// Any video entry of another chapter that is not learned (learnState 1) blocks
					// the switch.
					for (int i = info.dIndex; i > -1; i--) {
						CourseDirInfo tem = courseDir.dirInfos.get(i);
						if (tem.chapterId != info.chapterId && tem.learnState != 1 && tem.isVideo) {
							cancelToast(-1);
							showToast("请先完成上一章的学习");
							return;
						}
					}
				}
				// The old entry's position and progress are saved under code8 through proDirInfo
				// before dirInfo is replaced.
				courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
				videoTime = FileUtil.formatTime(videoUtil.getCurrent(), true);
				proDirInfo = dirInfo;
				updateProgress(code8);
				dirInfo = info;
				checkLocalVideo();
			}
		} else if (type == 4 || type == 5) {
			videoUtil.videoPause();
			Intent it = new Intent(CourseDirectoryLocalActivity.this, ExamActivity.class);
			it.putExtra("recruitId", myCourse.recruitId);
			it.putExtra("courseId", myCourse.courseId);
			it.putExtra("courseOpener", myCourse.courseOpener);
			startActivity(it);
		} else if (type == 6) {
			courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
			videoUtil.videoPause();
			Intent intent = new Intent(this, CourseMaterialSearchActivity.class);
			intent.putExtra("courseName", myCourse.courseName);
			intent.putExtra("lessonId", info.id + "");
			intent.putExtra("title", "课程资料");
			intent.putExtra("flag", true);
			startActivity(intent);
		}
	}

	@Override
	public void onTouchChapter(View v, MotionEvent e, String content) {
		courseDir.onTouchChapter(v, e, content);
	}

	/**
	 * Handles the download button of an entry. A missing duration and an unfinished earlier
	 * chapter both block it. A running download (downState 2) is stopped, and a cached one (4)
	 * offers cache playback. Otherwise the network, storage and Wi-Fi are checked before the
	 * download starts.
	 */
	@Override
	public void onDownVideo(CourseDirInfo di) {
		String temp = di.videoSize;
		if (TextUtils.isEmpty(temp) || "00:00:00".equals(temp)) {
			cancelToast(-1);
			showToast("视频正在转码中");
			return;
		}
		for (int i = di.dIndex; i > -1; i--) {
			CourseDirInfo tem = courseDir.dirInfos.get(i);
			if (tem.chapterId != di.chapterId && tem.learnState != 1 && tem.isVideo) {
				cancelToast(-1);
				showToast("请先完成上一章的学习");
				return;
			}
		}
		if (di.downState == 2) {
			courseDir.stopLoader(di, 3);
		} else {
			if (di.downState == 4) {
				// Cached playback goes through the plain cache dialog unless this same entry is
				// loaded (states 0, 1 or 2), in which case it pauses and asks directly.
				if (dirInfo == null || di.dIndex != dirInfo.dIndex
						|| videoUtil.getPlayState() != 0
						&& videoUtil.getPlayState() != 1
						&& videoUtil.getPlayState() != 2)
					showCacheDialog();
				else {
					videoUtil.videoPause();
					showPlayCacheDialog();
				}
			} else if (!AbleApplication.netWorkFlag) {
				cancelToast(-1);
				showToast("当前没有可用的网络！");
			} else if (!FileUtil.isSDCard()) {
				cancelToast(-1);
				showToast("存储卡状态异常，无法下载文件");
			} else if (FileUtil.getNetWork(CourseDirectoryLocalActivity.this) != 1) {
				noWifiDirInfo = di;
				showDownDialog();
			} else {
				if (TextUtils.isEmpty(di.videoUrl)) {
					cancelToast(-1);
					showToast("下载地址异常，请联系客服解决");
				} else {
					courseDir.startDown(di);
					if (activityState != 2)
						activityState = 1;
				}
			}
		}
	}

	/**
	 * Called by the video helper once per tick. A negative time shows the loading label. Otherwise
	 * each tick adds one second of study time, fills the total length if it is unknown, moves both
	 * progress bars, counts down the control auto-hide and keeps the note list on the note for the
	 * current time.
	 */
	@Override
	public void timeCallback(int time) {
		isPlayed = true;
		AbleApplication.isLook = true;
		if (time < 0) {
			cacheLayout.setVisibility(View.VISIBLE);
			curCache.setText("正在加载 " + dirInfo.txtNum + (dirInfo.dType == 2 ? "节" : "小节"));
		} else {
			cacheLayout.setVisibility(View.GONE);
			curCache.setText("");
			int pro = videoUtil.getCurrent();
			studyTotalTime++;
			// report progress every 300 ticks
			if (time != 0 && time % 300 == 0) {
				// For example, ticks 300 and 600 report, while tick 0 never does.
				videoTime = FileUtil.formatTime(pro, true);
				updateProgress(code3);
			}
			if (videoSize <= 0) {
				videoSize = videoUtil.getTotal();
				videoViewP.setVideoSize(FileUtil.formatTime(videoSize, true), videoSize);
				videoViewL.setVideoSize(FileUtil.formatTime(videoSize, true), videoSize);
			}
			videoViewP.setProgress(pro);
			videoViewL.setProgress(pro);

			// The countdown runs in portrait, or in landscape only while the lesson panel is gone
			// (8).
			if (!isLandscape() || isLandscape() && videoViewL.getLessonLayout() == 8) {
				// Post-decrement: with hideNum 6 the controls hide on the seventh tick, and
				// hideTime then stays at 0.
				if (hideTime-- <= 0) {
					videoViewP.showView(false);
					videoViewL.showView(false);
					hideTime = 0;
				}
			}

			createTime = pro;
			// The list only moves forward on its own, and not while the user has scrolling turned
			// off.
			if (isCanScroll && courseNote != null && notevideoposition < courseNote.getVideoTimePostion(createTime)) {
				notevideoposition = courseNote.getVideoTimePostion(createTime);
				courseNote.setSelection(notevideoposition);
			}
		}
	}

	/**
	 * Reacts to player states: 1 started, 2 paused, 3 and 5 end play (5 also clears history), 6
	 * buffer percent, 7 loading and -2 failure. Each updates the play button images on both
	 * layers.
	 */
	@Override
	public void onViewVideoState(int state, Object... args) {
		if (state == 1) {
			if ("false".equals(videoViewP.getScaleTag())) {
				videoViewP.showScale(true);
			}
			// The first start of an entry reports progress at once. studyTotalTime is forced to 1
			// so updateProgress's counted-seconds check passes.
			if (!isPlay) {
				activityState = 2;
				isPlay = true;
				if (videoViewP.getProgressVi() == 0) {
					videoViewP.setSendVi(0);
					hideTime = hideNum;
				}

				if (studyTotalTime == 0)
					studyTotalTime = 1;
				videoTime = FileUtil.formatTime(videoUtil.getCurrent(), true);
				updateProgress(code3);
				// Seek order: the intent's resume time first, used only once, then the saved
				// history, but only for a normal launch with no intent video id.
				if (curPlayTime > 0) {
					videoUtil.videoSeekTo(curPlayTime * 1000);
					curPlayTime = -1;
				} else if (!isPlayError) {
					if (videoId < 0) {
						isPlayError = false;
						int[] his = courseDir.getHistory();
						if (his != null && dirInfo != null && dirInfo.dIndex == his[0]) {
							// The history point is used only more than 3 s from either end. With a
							// 600 s video, 200 resumes, while 2 or 598 start from the beginning.
							if (his[1] > 3 && his[1] < videoUtil.getTotal() - 3) {
								videoUtil.videoSeekTo(his[1] * 1000);
								showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
										+ FileUtil.formatTime(his[1], true) + "</font>");
							}
						}
					}
				}
				videoId = -1;
			}
			courseDir.updateCurVideo(videoIndex);
			cacheLayout.setVisibility(View.GONE);
			curCache.setText("");
			playImg.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			videoViewP.setPlayBtnImg(R.drawable.video_pause_small);
			videoViewL.setPlayBtnImg(R.drawable.video_pause_small);
		} else if (state == 2) {
			cacheLayout.setVisibility(View.GONE);
			curCache.setText("");
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);

			videoViewP.showView(true);
			videoViewL.showView(true);
		} else if (state == 3) {
			isPlay = false;
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);
			videoTime = FileUtil.formatTime(videoUtil.getCurrent(), true);
			updateProgress(code3);
		} else if (state == 5) {
			playImg.setVisibility(View.VISIBLE);
			pointLayout.setVisibility(View.VISIBLE);
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);
			// The finished entry's history is cleared, and the start label points to whatever
			// history remains.
			courseDir.clearHistory(dirInfo);

			int[] his = courseDir.getHistory();
			if (his != null) {
				String point = courseDir.dirInfos.get(his[0]).orderText;
				curPoint.setText("继续学习 " + point);
			}
			videoViewP.setProgress(0);
			videoViewL.setProgress(0);

			videoTime = FileUtil.formatTime(videoUtil.getCurrent(), true);
			updateProgress(code3);
		} else if (state == 6) {
			// Buffer percent becomes a secondary progress value; for example, max 600 at 40% gives
			// 240.
			int percent = Integer.parseInt(args[0].toString());
			videoViewP.setSecondPro(videoViewP.getMax() * percent / 100);
			videoViewL.setSecondPro(videoViewL.getMax() * percent / 100);
		} else if (state == 7) {
			cacheLayout.setVisibility(View.VISIBLE);
			curCache.setText("正在加载 " + dirInfo.txtNum + (dirInfo.dType == 2 ? "节" : "小节"));
		} else if (state == -2) {
			if (dirInfo != null && !TextUtils.isEmpty(dirInfo.videoUrl))
				reportVideoData(dirInfo.videoUrl);
			if (isLandscape())
				changeScreen();
			cacheLayout.setVisibility(View.GONE);
			curCache.setText("");
			bgImg.setVisibility(View.GONE);
			playImg.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			videoViewP.setPlayBtnImg(R.drawable.video_play_small);
			videoViewL.setPlayBtnImg(R.drawable.video_play_small);

			int[] his = courseDir.getHistory();
			if (his != null) {
				String point = courseDir.dirInfos.get(his[0]).orderText;
				curPoint.setText("继续学习 " + point);
			}
			videoViewP.setProgress(0);
			videoViewL.setProgress(0);
			if (netState == -1)
				showToast("当前没有可用的网络！");
			else {
				showToastLong("视频播放失败，可以尝试切换播放器播放");
			}
		}
	}

	private void reportVideoData(String videoUrl) {
	}

	/**
	 * State 1 means the user is touching the bar, which keeps the controls up. State 3 seeks to
	 * pro seconds and resyncs the note position to that time.
	 */
	@Override
	public void onSeekBarP(int pro, int state) {
		if (state == 1) {
			hideTime = hideNum;
		} else if (state == 3) {
			videoUtil.videoSeekTo(pro * 1000);
			createTime = pro;
			notevideoposition = courseNote.getVideoTimePostion(createTime);
		}
	}

	@Override
	public void onViewClickP(View v) {
		onClick(v);
	}

	/**
	 * Same handling as onSeekBarP for the landscape bar.
	 */
	@Override
	public void onSeekBarL(int pro, int state) {
		if (state == 1) {
			hideTime = hideNum;
		} else if (state == 3) {
			videoUtil.videoSeekTo(pro * 1000);
			createTime = pro;
			notevideoposition = courseNote.getVideoTimePostion(createTime);
		}
	}

	@Override
	public void onViewClickL(View v) {
		onClick(v);
	}

	@Override
	public void onSetRateL(String rateType) {
	}

	/**
	 * Lesson pick from the landscape panel, with the same one-second debounce and chapter check as
	 * the directory. It saves the old entry's history and plays the new one online without the
	 * cache check or a code8 report. Any prepared player (state not -1) counts as already playing.
	 */
	@Override
	public void onLessonclickL(CourseDirInfo info) {
		if (limitTime == -1) {
			limitTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - limitTime < 1000) {
				return;
			}
			limitTime = System.currentTimeMillis();
		}
		courseNote.clearData();
		if (dirInfo != null && info.dIndex == dirInfo.dIndex && videoUtil.getPlayState() != -1) {
			cancelToast(-1);
			showToast("正在播放当前选中视频");
		} else {
			if (myCourse.isJumpChapter == 1) {
			} else {
				for (int i = info.dIndex; i > -1; i--) {
					CourseDirInfo tem = courseDir.dirInfos.get(i);
					if (tem.chapterId != info.chapterId && tem.learnState != 1 && tem.isVideo) {
						cancelToast(-1);
						showToast("请先完成上一章的学习");
						return;
					}
				}
			}
			courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
			dirInfo = info;
			toPlay();
		}
	}

	/**
	 * Only real changes while started are handled. Losing the network saves the position and
	 * pauses. Back on Wi-Fi it resumes a network-caused pause, restarts a stopped entry (state 3),
	 * or retries after a failure if the video had played. On a non-Wi-Fi network it stops playback
	 * and asks first, with playWay chosen from the player state.
	 */
	@Override
	public void onNetStateChange(int state) {
		if (!isActivityStop) {
			if (netState != state) {
				if (state == -1) {
					if (netStateDialog != null)
						netStateDialog.dismiss();
					courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
					if (videoUtil.getPlayState() == 1 || videoUtil.getPlayState() == 2) {
						videoUtil.videoPause();
						cancelToast(-1);
						showToast("当前没有可用的网络！");
					}
					if (videoUtil.getPlayState() == 3 && netState == 2) {
						cancelToast(-1);
						showToast("当前没有可用的网络！");
					}
					isNetPause = true;
					netState = state;
				} else if (state == 1) {
					if (netStateDialog != null)
						netStateDialog.dismiss();
					if (videoUtil.getPlayState() == 2 && isNetPause) {
						videoUtil.videoPlay();
					} else if (videoUtil.getPlayState() == 3) {
						netState = state;
						toPlay();
					}

					// Restarts a failed playback (-2) only when the previous state was offline and
					// a video had already played.
					if (netState == -1 && isPlayed && videoUtil.getPlayState() == -2) {
						netState = state;
						toPlay();
					}
					isNetPause = false;
					netState = state;
				} else if (state == 2) {
					if (videoUtil.getPlayState() == 1 || videoUtil.getPlayState() == 2) {
						playWay = 1;
						courseDir.saveHistory(dirInfo, videoUtil.getCurrent());
						videoUtil.videoStop();
						netState = state;
						showNetStateDialog();
					}
					// After an offline period, a failed or stopped player is prepared again, while
					// a paused one (2) is only resumed once confirmed.
					if (netState == -1 && isPlayed) {
						if (videoUtil.getPlayState() == -2 || videoUtil.getPlayState() == 3) {
							playWay = 1;
							netState = state;
							showNetStateDialog();
						} else if (videoUtil.getPlayState() == 2) {
							playWay = 2;
							netState = state;
							showNetStateDialog();
						}
					}
					netState = state;
				}
			}
		}
	}

	/**
	 * Back in landscape closes the lesson panel if it is visible, otherwise it returns to
	 * portrait. In portrait it returns from the notes page to the directory, and from the
	 * directory it leaves, confirming in states 0 and 1. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isLandscape()) {
				if (videoViewL.getLessonLayout() == 0) {
					videoViewL.showLessonLayout(false);
				} else {
					changeScreen();
				}
			} else {
				if (viewPager.getCurrentItem() == 0) {
					if (videoUtil != null && (videoUtil.getPlayState() == 0 || videoUtil.getPlayState() == 1)) {
						showFinishDialog();
					} else {
						destoryView();
						setResult(1);
						finish();
					}
				} else {
					viewPager.setCurrentItem(0, true);
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Request 3 comes from the note screens. Results 3 and 4 resume a paused player and reload the
	 * notes, 5 only resumes, and 7 seeks to the returned note time and reloads unless isRef is
	 * false. Request 4 with result 100 comes back from the cache screen and reloads the directory.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && (resultCode == 1 || resultCode == 100)) {
		} else if (requestCode == 3 && resultCode == 3) {
			if (videoUtil != null && videoUtil.getPlayState() == 2) {
				videoUtil.videoPlay();
			}
			onRefList();
			isNote = true;
		} else if (requestCode == 3 && resultCode == 4) {
			if (videoUtil != null && videoUtil.getPlayState() == 2) {
				videoUtil.videoPlay();
			}
			onRefList();
			isNote = true;
		} else if (requestCode == 3 && resultCode == 5) {
			if (videoUtil != null && videoUtil.getPlayState() == 2) {
				videoUtil.videoPlay();
			}
		} else if (requestCode == 3 && resultCode == 7) {
			if (data != null) {
				String videoTime = data.getStringExtra("videoTime");
				boolean isRef = data.getBooleanExtra("isRef", true);
				videoUtil.videoSeekTo(courseNote.getIntTime(videoTime) * 1000);
				if (isRef)
					onRefList();
			}
		} else if (requestCode == 4 && resultCode == 100) {
			courseDir.notifyDataSetChanged();
			getCourseDirectory();
		}
	}

	public class BarrageResponse {
		public ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> comments;
	}

	public class BarrageInfo {
		public String cOMMENT;
		public int pageSize;
		public int iD;
		public int uSERID;
		public String uSERNAME;
		public String iSDELETED;
		public int pOSTSID;
		public String pOSTSTYPE;
		public int time;
		public int vIDEOSIZE;
	}

	public class IDResponse {
		public String code;
		public String desc;
		public String letvUnique;
		public String videoStatus;
		public String letvId;
		public String videoId;
	}

	/**
	 * Progress reply; studyPercenter is a percentage with a trailing '%', parsed by the code3 and
	 * code8 handlers.
	 */
	public class UpdateResponse {
		public String studyPercenter;
	}

	public class DirectoryResponse_ implements Serializable {
		private static final long serialVersionUID = 1L;
		public int lastLearnId;
		public int lastLearnLessonType;
		public CourseDirResult rt;
		public int courseType;
	}

	/**
	 * One note page: result holds its notes, and count is the total shown after the chapter name.
	 */
	public class JsonNoteList {
		public ArrayList<Note> result;
		public int pageIndex;
		public int count;
	}

	public class QuestionInfoResponse {
		public QuestionInfo rt;
	}

	public class VideoExamResponse {
		public String status;
		public String msg;
		public String examId;
		public String studentExamId;
		public String examTimes = "";
		public ArrayList<VideoTestQuestion> videoTestQuestion;
	}

	public class VideoTestQuestion {
		public String testIds;
		public String[] ids;
		public String time;

		/**
		 * Splits testIds on commas on the first call and keeps the result, so later calls do
		 * nothing.
		 */
		public void getIDs() {
			if (ids == null) {
				ids = testIds.split(",");
			}
		}
	}

}
