/*
 * Plays a course's videos above a two-page pager that holds the course directory and the note
 * list, and keeps progress, score and history up to date. The directory comes from a full code21
 * request, or from a cache under thirty minutes old plus a lighter code28 request; both post
 * code1, and courseDir's initDataOver callback then picks the starting entry. checkLocalVideo
 * either plays a decrypted download or streams through toPlay. A worker posts code2 each second so
 * countTimeAction can count study time and drive subtitles, barrage, questions and uploads.
 * handleMessage dispatches every reply, and dirInfo and proDirInfo hold the current and previous
 * entries.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.BaseUtil;
import com.ralnoto.wisdomtree.course.course.adapter.ChoseSubtitleAdapter;
import com.ralnoto.wisdomtree.course.homework.activity.ExamActivity;
import com.ralnoto.wisdomtree.course.note.activity.Note;
import com.ralnoto.wisdomtree.course.note.activity.NoteAllListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList;
import com.ralnoto.wisdomtree.course.note.activity.NoteDetailLiveActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteNewActivity2;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.livecourse.activity.LiveAndVirtualListFragment;
import com.ralnoto.wisdomtree.livecourse.utils.ZhumuUtils;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.playersubtitle.SubtiltleVtt;
import com.ralnoto.wisdomtree.playersubtitle.SubtitleTool;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.NetStateListener;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.videocache.CacheVideoPlayActivity;
import com.ralnoto.wisdomtree.videocache.VideoCacheResult;
import com.ralnoto.wisdomtree.widget.CourseScrollView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.NoScrollViewPager;
import com.ralnoto.wisdomtree.widget.VideoExamPictureView;
import com.ralnoto.wisdomtree.widget.VideoExamView;
import com.ralnoto.wisdomtree.widget.VideoPlayView;
import com.ralnoto.wisdomtree.xdownload.DownloadInfo;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;
import com.ralnoto.wisdomtree.xdownload.DownloadViewHolder;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 课程目录视频播放
 */
public class CourseDirectoryVideoActivity extends BaseActivity implements CourseDirectoryDirAdapter.OnDirectoryDirListener,
        View.OnClickListener, CourseDirectoryDir.OnCourseDirListener, MyPictureView1.OnPictureListener, NetStateListener,
        VideoPlayView.OnVideoEventListener, VideoExamView.OnVideoExamListener {
    /**
     * Message codes shared by the network helpers, the timer thread and handleMessage, each equal
     * to its own suffix. For example, code2 is the one-second tick, code3 and code13 carry the
     * progress uploads for the current and the previous entry, code21 and code28 carry the full
     * and the lighter directory reply, and code22 and code23 carry the score request with and
     * without a baseline.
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
    private final int code14 = 14;
    private final int code15 = 15;
    private final int code16 = 16;
    private final int code17 = 17;
    private final int code18 = 18;
    private final int code19 = 19;
    private final int code20 = 20;
    private final int code21 = 21;
    private final int code22 = 22;
    private final int code23 = 23;
    private final int code24 = 24;
    private final int code25 = 25;
    private final int code26 = 26;
    private final int code27 = 27;
    private final int code28 = 28;
    /**
     * Worked out, 24 × 60 × 60 × 1000 = 86,400,000 ms. resolveJson compares it against the
     * download time that mDownloadViewHolder stores on success, and downloads the subtitle file
     * again once that time is older.
     */
    private final long intervalTime = 24 * 60 * 60 * 1000; // 字幕加载间隔1天加载一次
    //数据
    private MyCourse myCourse;
    private MainCourseInfoJson.CourseList courseList;
    private DirectoryResponse directoryR;
    /**
     * dirInfo is the entry being played or about to be played. proDirInfo is the entry just left,
     * used for the code13 upload and for re-encrypting its cached file. noWifiDirInfo holds the
     * entry waiting on the no-WiFi download prompt.
     */
    private CourseDirInfo dirInfo, proDirInfo, noWifiDirInfo;
    private Integer courseId;
    /**
     * Keyed by the second, as a string, at which an in-video question appears; false means not yet
     * shown. code8 rebuilds it with every key false, and a seek (event 14) resets all values, so
     * questions can appear again after seeking.
     */
    private Map<String, Boolean> isShowViewExam;
    private VideoExamInfo mVideoExamInfo;
    private VideoExamResponse videoExamR;
    /**
     * Per-entry study info from the lighter code28 reply. It is set to null after a full code21
     * reply, so that code1 calls the initCourseDirInfo overload without it.
     */
    Map<String, DirectoryResponseLess.StudiedInfo> mStudiedInfoMap;
    //控件
    private RelativeLayout topLayout;
    private RelativeLayout btnLayout;
    private TextView dirBtn, noteBtn;
    private View moveLine;
    private RelativeLayout.LayoutParams moveParam;
    private NoScrollViewPager viewPager;
    private LinearLayout pointLayout;
    private TextView curPoint;
    private VideoExamView mVideoExamView;
    private VideoExamPictureView mVideoExamPictureView;
    private ImageView showPiture;
    private RelativeLayout imgVideoExam;
    private VideoPlayView videoPlayView;
    private CourseScrollView mRootLayout;
    private View barrageEdit, closePictureView;
    private CourseDirectoryDir courseDir;
    private NoteCourseList courseNote;
    private CourseDirectoryBarrage videoBarrage;
    private PowerManager.WakeLock wakeLock;
    private ZhumuUtils zhumuUtils;
    private TextView mContinueStudy, mContinueStudyLasp, mDaojishi, mDaojishiLasp;
    private int videoId, videoIndex;
    /**
     * Time of the last accepted directory click, -1 until the first one. onDirectoryDirClick
     * ignores clicks within 1000 ms of it, and showPlayCacheDialog also stamps it.
     */
    private long limitTime = -1;
    private int noteId, createNoteTime;
    /**
     * hideNum is the number of ticks the controls stay visible after an interaction. hideTime
     * counts down from it in countTimeAction, and almost every player event resets it.
     */
    private int hideNum = 5;
    /**
     * stopDis is the indicator line's left margin under the directory tab, computed in initData.
     * notevideoposition is the index of the last note the list auto-scrolled to.
     */
    private int width, hideTime = hideNum, notevideoposition, stopDis;
    private Dialog imagedialog;
    private String noteVideoTime, mCache, videoTime;
    private InputMethodManager mImm;
    /**
     * Index of the 300-second barrage block already handled for the current position. Since
     * current / 300 + 1 is never 0, the initial 0 makes the first tick of a video always load
     * block 1.
     */
    private int timeProgress, barragePart = 0;
    private int pageIndex = 1, pageSize = 20;
    /**
     * studyTotalTime counts played seconds since the last upload. studyTotalTime_ is the snapshot
     * handed to an upload, so a failed or offline upload can still be saved locally. barrageTime
     * is the send cooldown in ticks. netState is the last network value seen (-1, 1 or 2). playWay
     * tells the non-WiFi dialog whether confirming restarts playback (1) or only closes (2).
     */
    private int studyTotalTime = 0, studyTotalTime_ = 0, barrageTime = 0, netState = 1,
            playWay = 1, scoreType = 0, scoreSchoolId = 0, changeProgress = 0;
    /**
     * isPlay stays false until event 19 applies the starting seek for the current load. isError
     * makes the next event 19 restore history after a load failure. isActivityStop blocks
     * onNetStateChange between onStop and onStart. isNetPause records a pause caused by the
     * network. isRun keeps the timer loop alive, and isLetv selects the initValue branch in
     * toPlay.
     */
    private boolean isBarrage = false, isCanScroll = true, isPlay = false,
            isError = false, isPlayed = false, isActivityStop = true,
            isNetPause = false, isAuto = false, isRun = false, isLetv = false;
    private PopupWindow window;
    private ArrayList<View> views;
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    private AbsoluteSizeSpan mSizeSpan;
    //对话框
    private MyAlertDialog finishDialog, cacheDialog, cachePlayDialog, videoDownDialog,
            pcScanDialog, netStateDialog;
    private DownLoadManger downManger;
    private DownloadManager mDownloadManager;
    private String pathUrl;

    // 在 init() 方法中初始化
    private View mPopupView, mPopupViewLasp;
    private PopupWindow mPopupWindow;
    private TextView mPopupFenshu, mPopupFenshuLasp, mPopupJindu, mPopupJinduLasp;
    /**
     * Width in pixels of the tab indicator line, read from the dp100 dimension and used for both
     * tab positions.
     */
    private int lineW = 0;
    //分享
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxapi;
    private static final String ScoreUrl = IP.HXAPP + "/app-web-service/student/home/findProcessAndScore";
    private Tencent tencent;
    private String APP_ID_QQ = "YOUR_QQ_APP_ID";
    private Dialog shareDialog;
    /**
     * Base address to which initData appends the courseId and rid query values. shareContent is
     * also filled there from the course name, so both depend on myCourse being resolved first.
     */
    private String shareContent = "", shareUrl = "http://online.example/CreateCourse/course/newAppHome?";
    private CourseEntity mCourseEntity;
    private boolean isAutoPlay = false, isBarrageSeekTo = false, isPauseExit = false;
    /**
     * Colours are resolved once in initData. mVideoExamViewHeight caches the question view's
     * portrait height; it stays -1 until event 18 first measures it, and changeScreen uses it to
     * restore the view.
     */
    private int black6, green, grey, white, mVideoExamViewHeight = -1;
    /**
     * Sentinel chooser entry whose language is set to -2 in initData; resolveJson treats -2 as
     * turning subtitles off.
     */
    private CourseDirectoryVideoActivityNew.SubtiltleInfo mInfo;

    /**
     * subtitleInfoList is the chooser's list: every fetched subtitle plus the sentinel, minus the
     * one in use. tempList keeps the raw list from the code19 reply.
     */
    private List<CourseDirectoryVideoActivityNew.SubtiltleInfo> subtitleInfoList;
    private boolean isHaveSubtitle;
    private List<CourseDirectoryVideoActivityNew.SubtiltleInfo> tempList;
    /**
     * Parsed cues of the active subtitle file. parseSubtitle replaces it from a pooled thread, and
     * showSubtitle reads it on every tick.
     */
    private ArrayList<SubtiltleVtt> subtitleList = null;
    private boolean isShowSubtitle = true;
    /**
     * Last language passed to resolveJson. -1 means follow the system language and -2 means off;
     * toPlay keeps this value across videos.
     */
    private int subtitleType = -1;
    /**
     * True while a decrypted local file is playing. encryptPreVideo and encryptNowVideo re-encrypt
     * only in this state, and toPlay clears it once a stream is loaded.
     */
    private boolean isPlayCache = false;
    /**
     * When set, initDataOver first tries to open the entry described by mStudyInfoDto, then clears
     * the flag so that later refreshes skip the target.
     */
    private boolean mIsTarget = false;
    private CourseEntity.StudyInfoDto mStudyInfoDto;
    SharedPreferences mSharedPreferences;

    /**
     * When true, the next code3 or code13 reply calls getCurrentScore once and then clears the
     * flag.
     */
    private boolean isGetCurrentScore = false;
    /**
     * Current and baseline values of the process score and the online progress. Baselines of -1
     * mean none fetched yet, which makes getCurrentScore request with code23 so the reply becomes
     * the baseline.
     */
    private double processScore, onlineProcess, preProcessScore = -1, preOnlineProcess = -1;

    /**
     * hasNextVideoToStudy decides whether continue_study plays the next entry or opens
     * ExamActivity. isFirstRefresh lets only the first initDataOver apply the history entry.
     * isGettingScore stops a second score request from starting while one is pending.
     */
    private boolean hasNextVideoToStudy = true;
    private boolean isFirstRefresh = true, isGettingScore = false;


    /**
     * Order matters. init resolves myCourse and starts the directory request. initData reads
     * myCourse and builds courseDir and courseNote, which initView and setRootLayoutListener then
     * wire to views. isRun is set before startTime because the loop exits as soon as it reads
     * false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralnoto.wisdomtree.R.layout.activity_course_directoryvideo);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A 25 dip size, applied by handleScoreAndProcess to the number in the progress line of
        // the score popup.
        mSizeSpan = new AbsoluteSizeSpan(25, true);
        // Holds cached directory JSON per user and course. getCache4CourseInfo reads it and
        // setCache4CourseInfo writes it.
        mSharedPreferences = getSharedPreferences("courseInfoCache", 0);
        init();
        initData();
        initView();
        setRootLayoutListener();
        courseDir.setListRefresh();
        isRun = true;
        startTime();
    }

    /**
     * Tells the note list whether to show its save region whenever the root view changes size. A
     * smaller new height passes false and any other change passes true. The call is posted to the
     * handler so it runs after the size-change callback has returned.
     */
    private void setRootLayoutListener() {
        mRootLayout = (CourseScrollView) findViewById(R.id.root_layout);
        mRootLayout.setOnsizeChangedListener(new CourseScrollView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            courseNote.changeSaveRegionState(false);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            courseNote.changeSaveRegionState(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds myCourse from the launch intent, trying a MyCourse extra, then a courseList extra,
     * then a studyCourse CourseEntity; if none is present, myCourse stays an empty MyCourse. It
     * then starts the directory load, inflates the portrait and landscape score popups, and
     * fetches the score baseline.
     */
    private void init() {
        Intent it = getIntent();
        myCourse = (MyCourse) it.getSerializableExtra("MyCourse");
        if (myCourse == null) {
            myCourse = new MyCourse();
            courseList = (MainCourseInfoJson.CourseList) it.getSerializableExtra("courseList");
            if (courseList == null) {
                mCourseEntity = (CourseEntity) it.getSerializableExtra("studyCourse");
                mIsTarget = it.getBooleanExtra("isTarget", false);
                if (mCourseEntity != null) {
                    myCourse.courseId = mCourseEntity.courseId;
                    myCourse.recruitId = mCourseEntity.recruitId;
                    myCourse.courseName = mCourseEntity.courseName;
                    myCourse.courseImg = mCourseEntity.courseImg;
                    myCourse.courseState = mCourseEntity.courseState;
                    // Nullable fields are copied only when set, so MyCourse keeps its own values
                    // for the others.
                    if (mCourseEntity.isJumpChapter != null) {
                        myCourse.isJumpChapter = mCourseEntity.isJumpChapter;
                    }
                    if (mCourseEntity.courseType != null) {
                        myCourse.courseType = mCourseEntity.courseType;
                    }
                    if (mCourseEntity.linkCourseId != null) {
                        myCourse.linkCourseId = mCourseEntity.linkCourseId;
                    }
                    // The study target is kept only when the caller passed isTarget as true and
                    // the entity has study data.
                    if (mIsTarget && mCourseEntity.courseStudy != null) {
                        mStudyInfoDto = mCourseEntity.courseStudy.studyInfo;
                    }
                }
            } else {
                myCourse.courseId = String.valueOf(courseList.courseId);
                myCourse.recruitId = String.valueOf(courseList.recruitId);
                myCourse.courseName = courseList.courseName;
                myCourse.courseImg = courseList.coursePicUrl;
                myCourse.courseState = courseList.courseState;
            }
        }
        // When the cache is fresh, isGetCourseCache sends the lighter code28 request itself;
        // otherwise the full directory is requested with code21.
        if (!isGetCourseCache()) {
            DirectoryUrl.init().getCourseDirectory(handler, code21, myCourse);
        }
        mPopupView = LayoutInflater.from(this).inflate(R.layout.popuwindow_course, null, false);
        mPopupViewLasp = LayoutInflater.from(this).inflate(R.layout.popuwindow_course_lasp, null, false);
        initPopupViewLayout(mPopupView);
        initLaspPopupViewLayout(mPopupViewLasp);

        // A single full-screen, focusable window, created with the portrait content.
        // handleScoreAndProcess swaps in the landscape view when the player is landscape.
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        getCurrentScore();
    }

    /**
     * Wires the landscape popup; only its close button and continue view get the click listener.
     */
    private void initLaspPopupViewLayout(View popupViewLasp) {
        ImageButton closePopup = (ImageButton) popupViewLasp.findViewById(R.id.close);
        mPopupFenshuLasp = (TextView) popupViewLasp.findViewById(R.id.fenshu);
        mPopupJinduLasp = (TextView) popupViewLasp.findViewById(R.id.jindu);
        mContinueStudyLasp = (TextView) popupViewLasp.findViewById(R.id.continue_study);
        mDaojishiLasp = (TextView) popupViewLasp.findViewById(R.id.daojishi);

        closePopup.setOnClickListener(this);
        mContinueStudyLasp.setOnClickListener(this);
    }

    /**
     * Wires the portrait popup; all four views send their clicks to this activity's onClick.
     */
    private void initPopupViewLayout(View popupView) {
        ImageButton closePopup = (ImageButton) popupView.findViewById(R.id.close);
        mPopupFenshu = (TextView) popupView.findViewById(R.id.fenshu);
        mPopupJindu = (TextView) popupView.findViewById(R.id.jindu);
        mContinueStudy = (TextView) popupView.findViewById(R.id.continue_study);
        mDaojishi = (TextView) popupView.findViewById(R.id.daojishi);

        closePopup.setOnClickListener(this);
        mPopupFenshu.setOnClickListener(this);
        mPopupJindu.setOnClickListener(this);
        mContinueStudy.setOnClickListener(this);
    }

    /**
     * Requests the process score and online progress, but only for courseState 2 with a known user
     * and recruit id. While the baselines are still -1 the request uses code23 and its reply
     * becomes the baseline; afterwards code22 stores current values for handleScoreAndProcess to
     * compare. isGettingScore drops calls while a request is pending, and handleMessage clears it
     * on score replies and on failed progress uploads.
     */
    private void getCurrentScore() {
        if (myCourse != null && myCourse.courseState == 2
                && !TextUtils.isEmpty(AbleApplication.userId)
                && !TextUtils.isEmpty(myCourse.recruitId)) {
            // The shared hashMap is cleared first, because the other requests in this class also
            // build their parameters in it.
            hashMap.clear();
            hashMap.put("recruitId", myCourse.recruitId);
            hashMap.put("userId", AbleApplication.userId);

            if (!isGettingScore) {
                isGettingScore = true;
                if (preOnlineProcess != -1 && preProcessScore != -1) {
                    ThreadPoolUtils.execute(handler, ScoreUrl, hashMap, code22, code22);
                } else {
                    ThreadPoolUtils.execute(handler, ScoreUrl, hashMap, code23, code23);
                }
            }
        }
    }

    /**
     * Registers for network callbacks and records the current network as the value
     * onNetStateChange compares against. Clearing isActivityStop lets those callbacks act again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityStop = false;
        AbleApplication.setNetStateLisenter(this);
        netState = FileUtil.getNetWork(this);
    }

    /**
     * Keeps the screen on while the activity is visible, and returns the pager to the directory
     * page on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        screenWakeLock(true);
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        screenWakeLock(false);
    }

    /**
     * Before stopping, re-encrypts any decrypted cached file, closes every dialog so none outlives
     * the window, saves list and playback history, uploads the current progress and detaches the
     * network listener. Everything is in one try, so super.onStop runs even if a step throws.
     */
    @Override
    public void onStop() {
        try {
            encryptPreVideo();
            encryptNowVideo();
            closeDialog(finishDialog);
            closeDialog(cacheDialog);
            closeDialog(cachePlayDialog);
            closeDialog(videoDownDialog);
            closeDialog(pcScanDialog);
            closeDialog(netStateDialog);
            closeDialog(shareDialog);
            closeDialog(imagedialog);
            courseDir.updateLastPoint(courseDir.dirInfos);
            courseDir.saveHistory(dirInfo, videoPlayView.getLastPosition());
            updateProgress(videoPlayView.getCurrentTime(), code3);
            isActivityStop = true;
            AbleApplication.setNetStateLisenter(null);
            // Stops the player, instead of leaving it paused, when it is in state 3 and the isLetv
            // branch is in use.
            if (checkVideoState(3) && isLetv) {
                videoPlayView.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Clearing isRun ends the one-second loop. The receiver registered in initData is unregistered
     * here, and the download view holders are released before the manager reference is dropped.
     */
    @Override
    protected void onDestroy() {
        isRun = false;
        unregisterReceiver(screenBroadcastReceiver);
        mDownloadManager.releaseAllViewHolder();
        mDownloadManager = null;
        super.onDestroy();
    }

    /**
     * Reads the remaining intent extras, sets the first isLetv value, builds the directory and
     * note pages, and registers the screen receiver. isLetv starts true only when the start-up
     * version flag is non-empty and not "0" and the course is not marked as a school server. A
     * later code21 or code28 reply resets it from isInnerSchool.
     */
    private void initData() {
        try {
            mInfo = new CourseDirectoryVideoActivityNew.SubtiltleInfo();
            mInfo.language = -2;
            isShowViewExam = new HashMap<>();
            Intent it = getIntent();
            videoId = it.getIntExtra("videoId", -1);
            timeProgress = it.getIntExtra("timeProgress", -1);// pc传来的播放进度
            scoreType = it.getIntExtra("scoreType", 0);
            shareContent = "我在#学习园#发现一门好课《" + myCourse.courseName + "》,快来和我一起学习吧！更多精品课程尽在学习园";
            shareUrl = shareUrl + "courseId=" + myCourse.courseId + "&rid=" + myCourse.recruitId;
            if (StartActivity.version != null) {
                if (TextUtils.isEmpty(StartActivity.version.isLetvFlag)
                        || "0".equals(StartActivity.version.isLetvFlag)) {
                    isLetv = false;
                } else {
                    if (myCourse.isSchoolServer != null
                            && myCourse.isSchoolServer == 1) {
                        isLetv = false;
                    } else {
                        isLetv = true;
                    }
                }
            } else {
                isLetv = false;
            }
            AbleApplication.config.clearVideoAddress();
            mDownloadManager = DownloadManager.getInstance();
            downManger = new DownLoadManger(this);
            Resources res = getResources();
            green = res.getColor(R.color.course_text);
            black6 = res.getColor(R.color.text_color6);
            grey = res.getColor(R.color.grey);
            white = res.getColor(R.color.white);
            width = AbleApplication.sWidth;
            lineW = getResources().getDimensionPixelSize(R.dimen.dp100);
            // Centres the indicator under the left half. For example, with width 1080 and lineW
            // 300, ((1080 / 2) - 300) / 2 = 120. showDirOrNote mirrors this for the right half.
            stopDis = ((width / 2) - lineW) / 2;
            courseDir = new CourseDirectoryDir(this, downManger, mDownloadManager, myCourse, 0, scoreSchoolId, this);
            // 设置最后播放视频监听
            courseDir.setOnCourseDirListener(this);
            // 设置课程点击监听
            courseDir.setOnDirectoryDirListener(this);
            videoBarrage = new CourseDirectoryBarrage(this);
            courseNote = new NoteCourseList(this);
            initListener();
            // Page 0 is the directory and page 1 the notes. MyPagerAdapter and
            // MyPageChangeListener both rely on exactly these two pages in this order.
            views = new ArrayList<>();
            views.add(courseDir.getView());
            views.add(courseNote.getView());

            // AUTO_PLAY defaults to true; initDataOver reads it to start the target entry without
            // a tap.
            isAuto = AbleApplication.config.getNotice("AUTO_PLAY", true);
            screenBroadcastReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(screenBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the player area to full width and one third of the screen height (1920 pixels high
     * gives 640), hooks up player events, and puts the barrage edit toggle in its off state. It
     * also wires the question views, the image-question overlay, the tab buttons and the pager
     * with its adapter and listener.
     */
    private void initView() {
        try {
            topLayout = (RelativeLayout) findViewById(com.ralnoto.wisdomtree.R.id.topLayout);
            ViewGroup.LayoutParams param = topLayout.getLayoutParams();
            param.width = AbleApplication.sWidth;
            param.height = AbleApplication.sHeight / 3;
            topLayout.setLayoutParams(param);
            videoPlayView = (VideoPlayView) findViewById(com.ralnoto.wisdomtree.R.id.videoPlayView);
            videoPlayView.setOnVideoEventListener(this);
            videoPlayView.addBarrageView(videoBarrage.getView());
            videoPlayView.setVideoBg(myCourse.courseImg);
            barrageEdit = findViewById(com.ralnoto.wisdomtree.R.id.barrageEdit);
            barrageEdit.setOnClickListener(this);
            // The tag holds the toggle state as the string "true" or "false". onClick flips it and
            // shows or hides the barrage view to match.
            barrageEdit.setTag("false");
            videoPlayView.showBarrageView(false);

            // Opening the subtitle chooser resets hideTime, so the controls stay visible while the
            // user picks.
            videoPlayView.getChoseTypeTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideTime = hideNum;
                    showChoseSubtitle();
                }
            });


            pointLayout = (LinearLayout) findViewById(com.ralnoto.wisdomtree.R.id.pointLayout);
            curPoint = (TextView) findViewById(com.ralnoto.wisdomtree.R.id.curPoint);
            btnLayout = (RelativeLayout) findViewById(com.ralnoto.wisdomtree.R.id.btnLayout);
            dirBtn = (TextView) findViewById(com.ralnoto.wisdomtree.R.id.dirBtn);
            noteBtn = (TextView) findViewById(com.ralnoto.wisdomtree.R.id.noteBtn);
            moveLine = findViewById(com.ralnoto.wisdomtree.R.id.moveLine);
            viewPager = (NoScrollViewPager) findViewById(com.ralnoto.wisdomtree.R.id.viewPager);
            mVideoExamView = (VideoExamView) findViewById(R.id.examLayout);
            mVideoExamView.setOnListener(this, this);
            mVideoExamPictureView = (VideoExamPictureView) findViewById(R.id.pictureExam);
            mVideoExamPictureView.setClickListener(this);

            imgVideoExam = (RelativeLayout) findViewById(R.id.imgVideoExam);
            showPiture = (ImageView) findViewById(R.id.showPiture);
            closePictureView = findViewById(R.id.closePictureView);
            showPiture.setOnClickListener(this);
            closePictureView.setOnClickListener(this);

            dirBtn.setOnClickListener(this);
            noteBtn.setOnClickListener(this);
            moveParam = (RelativeLayout.LayoutParams) moveLine.getLayoutParams();
            moveParam.leftMargin = stopDis;
            moveLine.setLayoutParams(moveParam);
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(myPagerAdapter);
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between portrait and landscape based on the player's current mode. Landscape sizes
     * the player and question views to sHeight by sWidth, goes full screen, hides the keyboard and
     * the pager. Portrait gives the player one third of the screen and restores the question view
     * height cached by event 18, or the full screen height if none is cached. refreshView then
     * receives isHaveSubtitle.
     */
    public void changeScreen() {
        try {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            ViewGroup.LayoutParams param = topLayout.getLayoutParams();
            ViewGroup.LayoutParams examParam = mVideoExamView.getLayoutParams();
            if (videoPlayView.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                param.width = AbleApplication.sWidth;
                param.height = AbleApplication.sHeight / 3;
                examParam.width = AbleApplication.sWidth;
                if (mVideoExamViewHeight < 0) {
                    examParam.height = AbleApplication.sHeight;
                } else {
                    examParam.height = mVideoExamViewHeight;
                }
                // Clears FLAG_FULLSCREEN and sets FLAG_FORCE_NOT_FULLSCREEN; the landscape branch
                // does the reverse, so after each call exactly one of the two flags is set.
                attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                btnLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                param.width = AbleApplication.sHeight;
                param.height = AbleApplication.sWidth;
                examParam.width = AbleApplication.sHeight;
                examParam.height = AbleApplication.sWidth;
                attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mImm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                btnLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topLayout.setLayoutParams(param);
            mVideoExamView.setLayoutParams(examParam);
            mVideoExamPictureView.setLayoutParams(examParam);
            videoPlayView.refreshView(isHaveSubtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a caller's state number to the player's video tag: -1→0, 0→1, 1→2, 2→5, 3→7, 4→8, 5→9,
     * 6→11. Any other type, or a null player, gives false. For example, checkVideoState(2) is true
     * only while getVideoTag() returns 5.
     */
    private boolean checkVideoState(int type) {
        boolean matches = false;
        if (videoPlayView != null) {
            if (type == -1 && videoPlayView.getVideoTag() == 0) {
                matches = true;
            } else if (type == 0 && videoPlayView.getVideoTag() == 1) {
                matches = true;
            } else if (type == 1 && videoPlayView.getVideoTag() == 2) {
                matches = true;
            } else if (type == 2 && videoPlayView.getVideoTag() == 5) {
                matches = true;
            } else if (type == 3 && videoPlayView.getVideoTag() == 7) {
                matches = true;
            } else if (type == 4 && videoPlayView.getVideoTag() == 8) {
                matches = true;
            } else if (type == 5 && videoPlayView.getVideoTag() == 9) {
                matches = true;
            } else if (type == 6 && videoPlayView.getVideoTag() == 11) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Posts code2 every second from a pooled thread for as long as isRun is true; onDestroy and
     * destoryView clear it to end the loop. An exception during sleep is only printed, so the loop
     * carries on.
     */
    private void startTime() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        handler.sendEmptyMessage(code2);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs once per code2 tick on the handler's thread. While the player is playing, it shows
     * subtitles, hides the image question, pauses again if a question view is open, updates the
     * time label and counts one study second. It also schedules uploads, hides idle controls, and
     * drives barrage, note scrolling and questions for the current second.
     */
    private void countTimeAction() {
        try {
            if (videoPlayView != null) {
                // barrageTime drops every tick and the old value is compared. After a send sets it
                // to 5, sending is allowed again once it reaches 0, and the button turns white on
                // the sixth tick, when it goes from 0 to -1.
                if (barrageTime-- == 0) {
                    videoPlayView.setSendTextColor(white);
                }
                if (videoPlayView.isPlaying()) {
                    int current = videoPlayView.getCurrentTime();
                    long currentLong = videoPlayView.getCurrentTimeLong();
                    showSubtitle(currentLong);
                    isPlayed = true;
                    if (imgVideoExam.getVisibility() == View.VISIBLE) {
                        imgVideoExam.setVisibility(View.GONE);
                    }
                    if (mVideoExamView.getVisibility() == View.VISIBLE
                            || mVideoExamPictureView.getVisibility() == View.VISIBLE) {
                        videoPlayView.pause();
                    }
                    String time = FileUtil.formatTime(current, false);
                    videoPlayView.setCurrentTime(current, time);
                    // Uploads every 300 counted seconds, since a successful upload resets
                    // studyTotalTime to 0. It also uploads once as playback passes the middle:
                    // with a total of 600 s, that is second 303. The midpoint upload clears
                    // isGetCurrentScore, so its reply does not fetch the score.
                    if (studyTotalTime != 0 && studyTotalTime % 300 == 0) {
                        updateProgress(current, code3);
                    } else if (current != 0 && current == videoPlayView.getTotalTime() / 2 + 3) {
                        isGetCurrentScore = false;
                        updateProgress(current, code3);
                    }
                    // Counted after the upload check, so the check first sees 300 only after 300
                    // playing ticks.
                    studyTotalTime += 1;
                    // hideTime reads 5, 4, 3, 2, 1 without hiding and hides on the tick that reads
                    // 0, so the controls disappear on the sixth tick after the last reset. It is
                    // then pinned at 0. While the player is in edit mode, the countdown is skipped
                    // and the controls stay up.
                    if (!videoPlayView.isEdit() && hideTime-- <= 0) {
                        videoPlayView.setTopLayoutVisibility(View.GONE);
                        videoPlayView.setBottomLayoutVisibility(View.GONE);
                        barrageEdit.setVisibility(View.GONE);
                        hideTime = 0;
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                    }
                    videoBarrageAction(current);
                    createNoteTime = current;
                    // Moves the note list forward only, to the note that matches the current time.
                    // This happens only while the user is not scrolling the list and the player
                    // tag is 5.
                    if (isCanScroll && courseNote != null && notevideoposition < courseNote.getVideoTimePostion(createNoteTime)
                            && videoPlayView.getVideoTag() == 5) {
                        notevideoposition = courseNote.getVideoTimePostion(createNoteTime);
                        courseNote.setSelection(notevideoposition);
                    }
                    videoExamAction(current);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Barrage is loaded in 300-second blocks: seconds 0–299 are block 1, 300–599 block 2, and so
     * on. On entering a new block, a local copy is used if present; otherwise code7 fetches it,
     * and that reply sets isBarrage so the next tick prepares the block. Times are passed to the
     * barrage view in milliseconds.
     */
    private void videoBarrageAction(int current) throws Exception {
        // 拉取弹幕
        if (barragePart != (current / 300 + 1)) {
            barragePart = (current / 300 + 1);
            String mess = videoBarrage.hasLocal(barragePart);
            if (mess == null) {
                DirectoryUrl.init().getBarrage(handler, code7, dirInfo, barragePart);
            } else {
                isBarrage = true;
            }
        }
        // 弹幕播放
        if (isBarrage) {
            isBarrage = false;
            videoBarrage.prepareBarrage(barragePart, current * 1000);
        }
        // Event 20 sets isBarrageSeekTo after a seek, so the barrage view realigns to the new time
        // on the next tick.
        if (isBarrageSeekTo) {
            isBarrageSeekTo = false;
            videoBarrage.onSeekTo(current * 1000);
        }
    }

    /**
     * Shows the question scheduled for this exact second, unless its flag in isShowViewExam is
     * already true. Type 1 content goes to VideoExamView, which later calls dataLoadStatus with
     * the outcome. Any other type is loaded as an image address into showPiture; playback resumes
     * if loading fails, and the overlay appears when it succeeds.
     */
    private void videoExamAction(int current) throws Exception {
        // 视频问卷弹出
        if (isShowViewExam == null || !isShowViewExam.containsKey(String.valueOf(current))
                || !isShowViewExam.get(String.valueOf(current))) {
            if (videoExamR != null && videoExamR.rt.containsKey(String.valueOf(current))) {
                mVideoExamInfo = videoExamR.rt.get(String.valueOf(current));
                if (mVideoExamInfo != null) {
                    videoPlayView.pause();
                    if (!isFinishing()) {
                        pd.show();
                    }
                    if (mVideoExamInfo.questionType == 1) {
                        mVideoExamView.initValue(dirInfo, mVideoExamInfo.content);
                        mVideoExamView.getViewExamInfo();
                    } else {
                        // An empty image address returns here, before the key is marked as shown.
                        if (TextUtils.isEmpty(mVideoExamInfo.content)) {
                            return;
                        }
                        AbleApplication.iLoader.displayImage(mVideoExamInfo.content, showPiture,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        if (!isFinishing()) {
                                            pd.dismiss();
                                        }
                                        videoPlayView.play();
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        if (!isFinishing()) {
                                            pd.dismiss();
                                        }
                                        imgVideoExam.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                    }
                                });
                    }
                    // Marked after dispatch, so later ticks at the same second skip it until code8
                    // or a seek resets the flags.
                    isShowViewExam.put(String.valueOf(current), true);
                }
            }
        }
    }

    /**
     * Builds the share sheet once and reuses it. friendLayout shares to the WeChat timeline,
     * wechatLayout to a WeChat chat and qqLayout through QQ. Each entry first closes the sheet,
     * and any failure only goes to the log.
     */
    private void showShareDialog() {
        try {
            if (shareDialog == null) {
                shareDialog = new Dialog(this, R.style.dialogStyle);
                View v = View.inflate(this, R.layout.share_course_layout, null);
                v.findViewById(R.id.rl_null).setOnClickListener(this);
                View friendLayout = v.findViewById(R.id.friendLayout);
                View wechatLayout = v.findViewById(R.id.wechatLayout);
                View qqLayout = v.findViewById(R.id.qqLayout);
                View cancelLayout = v.findViewById(R.id.cancelLayout);
                cancelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing() && shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                });
                friendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showToast("请稍等，正在进入分享...");
                            shareDialog.dismiss();
                            initWeChat(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                wechatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showToast("请稍等，正在进入分享...");
                            shareDialog.dismiss();
                            initWeChat(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                qqLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showToast("请稍等，正在进入分享...");
                            shareDialog.dismiss();
                            qqTencentShare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                shareDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and registers the WeChat API object on first use. Sharing needs both an installed
     * client and a supported API. The thumbnail is read from the image cache path named by the
     * hash code of the course image address.
     */
    private void initWeChat(boolean isFriend) throws Exception {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, APP_ID);//创建请求接口
            wxapi.registerApp(APP_ID);
        }
        boolean isInstall = wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI() ? true : false;
        if (!isInstall) {
            showToast("微信客户端未安装");
        } else {
            String pathImg = FileUtil.getPath4CacheImg() + myCourse.courseImg.hashCode();
            shareWebPage(pathImg, this, wxapi, shareUrl, isFriend, R.drawable.logo, shareContent, shareContent);
        }
    }

    /**
     * Decodes the cached thumbnail down toward 75 × 32, then passes it to the private overload
     * that builds and sends the request.
     */
    @SuppressLint("NewApi")
    public void shareWebPage(String path, Context ctx, IWXAPI wxApi, String shareUrl, boolean isToFriend, int iconRes, String title, String description) throws Exception {
        Bitmap icon = null;
        icon = getSmallBitmap(path, 75, 32);
        shareWebPage(wxApi, shareUrl, isToFriend, icon, title, description);
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so the decoded image stays near or
     * above the requested size on both sides. For a 600 × 200 image with 75 × 32 requested,
     * widthRatio = round(8.0) = 8 and heightRatio = round(6.25) = 6, so 6 is returned. An image
     * already within both bounds keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) throws Exception {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Two passes: the first reads only the dimensions into options, and the second decodes with
     * the sample size computed from them.
     */
    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Wraps the share address in a web-page message with the thumbnail as PNG bytes; the thumbnail
     * bitmap is recycled once converted. The transaction string only has to differ between
     * requests, so the current time is appended.
     */
    private void shareWebPage(IWXAPI wxApi, String httpUrl, boolean isToFriend, Bitmap icon, String title, String description) throws Exception {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = httpUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = description;
        Bitmap bitmap = icon;
        msg.thumbData = bmpToByteArray(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // 分享到朋友圈为 1，分享给微信好友为 0
        req.scene = isToFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * QQ分享
     */
    private void qqTencentShare() throws Exception {
        // Creates the QQ instance once, with the application context. The share call is posted to
        // the SDK's main handler, and params is final so the posted runnable can read it.
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID_QQ, this.getApplicationContext());
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", myCourse.courseName);// 标题
        params.putString("summary", shareContent);// 摘要
        params.putString("targetUrl", shareUrl);// 内容地址
        params.putString("imageUrl", myCourse.courseImg);// 网络图片地址
        params.putString("appName", "学习园"); // 应用名称
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ(CourseDirectoryVideoActivity.this, params, new BaseUiListener());
                }
            }
        });
    }

    /**
     * QQ回调
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
        }

        /**
         * Errors are shown only as a toast with the code, message and detail; completion does
         * nothing.
         */
        @Override
        public void onError(UiError e) {
            showToast(
                    "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            showToast("onCancel");
        }

    }

    /**
     * Compresses to PNG in memory. When needRecycle is true the bitmap is recycled right
     * afterwards, so the caller must not use it again. A failure to close the stream is only
     * logged, because the bytes have already been copied out.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * On resume, acquires a FULL_WAKE_LOCK, creating it on first use. On pause, releases it and
     * drops the reference, so the next resume creates a new one. Only a lock that is held gets
     * released.
     */
    @SuppressLint("Wakelock")
    private void screenWakeLock(boolean isResume) {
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

    /**
     * On empty content, calls pd.dismiss(), returns the pager to the directory page and reports
     * true, so the caller skips the save.
     */
    private boolean isContentNull(String content) {
        boolean isNull = false;
        if (TextUtils.isEmpty(content)) {
            pd.dismiss();
            viewPager.setCurrentItem(0, false);
            isNull = true;
        }
        return isNull;
    }

    private final String urlNewNote = IP.ONLINE + "/onlineSchool/app/noteApp/saveNoteContent";

    /**
     * Sends the note through the shared hashMap with code20. lessonVideoId is sent only for
     * entries with dType 3, and noteVideoTime is the time captured when the notes page was opened.
     */
    private void addNewNote(String content) {
        hashMap.clear();
        hashMap.put("noteId", "" + noteId);
        hashMap.put("lessonId", "" + dirInfo.lessonId);
        hashMap.put("lessonVideoId", dirInfo.dType == 3 ? ("" + dirInfo.id) : null);
        hashMap.put("courseId", myCourse.courseId);
        hashMap.put("videoTime", noteVideoTime);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("content", content);
        hashMap.put("dataDtos", null);
        ThreadPoolUtils.execute(handler, urlNewNote, hashMap, code20);
    }

    /**
     * Connects the directory and note pages to the player. Actions that leave this screen first
     * save playback history when the player is in state 2 or 3, so the user can come back to the
     * same point. Note editing and note details open with request code 3, which onActivityResult
     * handles.
     */
    private void initListener() {
        // 点击笔记按钮
        courseDir.setOnNoteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
                videoPlayView.pause();
            }
        });
        // 进入课程资料
        courseDir.setOnZiLiaoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the player is in state 0, course material and meeting classes do not open.
                if (!checkVideoState(0)) {
                    if (checkVideoState(2) || checkVideoState(3)) {
                        courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                    }
                    Intent intent = new Intent(getApplicationContext(), CourseDocCategoryActivity.class);
                    intent.putExtra("courseName", myCourse.courseName);
                    intent.putExtra("courseId", myCourse.courseId);
                    startActivity(intent);
                }
            }
        });
        // 进入见面课
        courseDir.setOnJianMianKeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkVideoState(0)) {
                    if (checkVideoState(2) || checkVideoState(3)) {
                        courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                    }
                    Intent intent = new Intent(getApplicationContext(), MeetingClassActivity.class);
                    intent.putExtra("recruitId", myCourse.recruitId);
                    startActivity(intent);
                }
            }
        });
        // 保存新建笔记
        courseNote.setSaveListener(new NoteCourseList.SaveNoteListener() {
            @Override
            public void save(String content) {
                // noteId comes from the directory reply in code1; 0 means it has not arrived yet,
                // so creating a note is refused.
                if (TextUtils.isEmpty("" + noteId) || "0".equals("" + noteId)) {
                    showToast("数据有问题，创建失败");
                } else {
                    if (!isContentNull(content)) {
                        pd.show();
                        addNewNote(content);
                    }
                }
            }
        });
        // 快速添加新建笔记
        courseNote.setAddNoteListener(new NoteCourseList.addNoteListener() {
            @Override
            public void addNote() {
                if (checkVideoState(2) || checkVideoState(3)) {
                    courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                }
                Intent it = new Intent(CourseDirectoryVideoActivity.this, NoteNewActivity2.class);
                it.putExtra("noteId", "" + noteId);
                it.putExtra("lessonId", "" + dirInfo.lessonId);
                it.putExtra("lessonVideoId", dirInfo.dType == 3 ? ("" + dirInfo.id) : null);
                it.putExtra("courseId", myCourse.courseId);
                it.putExtra("videoTime", courseNote.getTime(createNoteTime));
                startActivityForResult(it, 3);
            }
        });
        // 笔记去看视频
        courseNote.setOnLookVideoListener(new NoteCourseList.onLookVideoListener() {
            @Override
            public void onLookVideo(View v) {
                // Jumps to the note's time, starting the player first unless it is in state 2.
                // createNoteTime and notevideoposition are updated so the auto-scroll in
                // countTimeAction continues from this note.
                Note n = (Note) v.getTag();
                if (checkVideoState(2)) {
                    videoPlayView.seekTo(courseNote.getIntTime(n.videoTime));
                } else {
                    videoPlayView.play();
                    videoPlayView.seekTo(courseNote.getIntTime(n.videoTime));
                }
                createNoteTime = courseNote.getIntTime(n.videoTime);
                notevideoposition = courseNote.getVideoTimePostion(createNoteTime);
            }
        });
        // 点击笔记内容
        courseNote.setOnItemListener(new NoteCourseList.onItemListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped; every other row carries its Note under tag_1.
                if (position != 0) {
                    if (checkVideoState(2) || checkVideoState(3)) {
                        courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                    }
                    Note note = (Note) view.getTag(R.id.tag_1);
                    Intent it = new Intent(CourseDirectoryVideoActivity.this, NoteDetailLiveActivity.class);
                    it.putExtra("Note", note);
                    startActivityForResult(it, 3);
                }
            }
        });
        // 笔记跳转
        courseNote.setToActivityListener(new NoteCourseList.toActivityListener() {
            @Override
            public void toActivity(View v) {
                switch (v.getId()) {
                    case R.id.allnote:
                        if (checkVideoState(2) || checkVideoState(3)) {
                            courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                        }
                        Intent it = new Intent(CourseDirectoryVideoActivity.this, NoteAllListActivity.class);
                        it.putExtra("courseId", myCourse.courseId);
                        it.putExtra("courseName", myCourse.courseName);
                        it.putExtra("recruitId", myCourse.recruitId);
                        startActivity(it);
                        break;
                    default:
                        break;
                }
            }
        });
        courseNote.setOnFootListener(new NoteCourseList.onFootListener() {
            @Override
            public void onFoot() {
            }
        });
        // 刷新
        courseNote.setOnRefreshListener(new NoteCourseList.onRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts paging from the first page.
                pageIndex = 1;
            }
        });
        // 滑动
        courseNote.setOnScrollListener(new NoteCourseList.onScrollListener() {
            @Override
            public void onScroll(boolean isScroll) {
                // While the user scrolls, isCanScroll turns off the auto-scroll in
                // countTimeAction.
                isCanScroll = isScroll;
            }
        });
    }

    /**
     * Moves the tab indicator and swaps the highlight colours. The note position mirrors the
     * directory one: with width 1080, lineW 300 and stopDis 120, the left margin becomes 1080 −
     * 120 − 300 = 660, which centres the line in the right half.
     */
    private void showDirOrNote(boolean isDir) {
        try {
            if (isDir) {
                moveParam.leftMargin = stopDis;
                dirBtn.setTextColor(green);
                noteBtn.setTextColor(black6);
            } else {
                moveParam.leftMargin = width - stopDis - lineW;
                dirBtn.setTextColor(black6);
                noteBtn.setTextColor(green);
            }
            moveLine.setLayoutParams(moveParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放视频
    private void toPlay(boolean isChangeVideo) {
        // Streams dirInfo after re-encrypting any previously decrypted file. isChangeVideo is true
        // only when event 5 switches player for the same entry, and then the subtitle state is
        // kept; otherwise subtitles are cleared and requested again with code19. Question ids are
        // always refetched with code8. The study counter, time and isPlay are reset so event 19
        // applies the start position again.
        encryptPreVideo();
        videoPlayView.setTopBarrageVisibility(View.VISIBLE);
        videoPlayView.setTopChangeVideoVisibility(View.VISIBLE);
        try {
            if (dirInfo == null)
                return;
            // An entry without a known duration is not played; the user is asked to refresh the
            // list.
            if (TextUtils.isEmpty(dirInfo.videoSize) || "00:00:00".equals(dirInfo.videoSize)) {
                cancelToast(-1);
                showToast("视频时长加载失败，请尝试重新刷新视频列表！");
                return;
            }

            // When offline, a player in states 0 to 3 is stopped and nothing new is loaded.
            if (!AbleApplication.netWorkFlag) {
                if (checkVideoState(0) || checkVideoState(1) || checkVideoState(2) || checkVideoState(3)) {
                    videoPlayView.stop();
                }
                return;
            }
            // Resetting barragePart makes the first tick of the new video request block 1 again.
            videoBarrage.clearBarrage();
            barragePart = 0;
            if (!isChangeVideo) {
                isHaveSubtitle = false;
                if (tempList != null) tempList.clear();
                if (subtitleInfoList != null) subtitleInfoList.clear();
                if (subtitleList != null) subtitleList.clear();
                pathUrl = null;
                if (videoPlayView != null) {
                    videoPlayView.setShowSubtitleContent("");
                }
                DirectoryUrl.init().getVideoSubtitle(handler, code19, dirInfo.videoId);//获取字幕
            }
            DirectoryUrl.init().getVideoExamIds(handler, code8, dirInfo);
            studyTotalTime = 0;
            videoTime = "00:00:00";
            isPlay = false;
            videoIndex = dirInfo.dIndex;

            // The fallback applies only to a fresh load; a player switch (isChangeVideo) keeps the
            // branch the user chose.
            if (isLetv) {
                // 乐视状态无效时改用IJK播放
                boolean hasNoLivingInfo = TextUtils.isEmpty(dirInfo.letvState) || "20".equals(dirInfo.letvState) || "30".equals(dirInfo.letvState);
                if (!isChangeVideo && hasNoLivingInfo) {
                    isLetv = false;
                }
            }

            // FileUtil.formatSize converts the entry's size text into the number passed to
            // initValue.
            int videoSize = FileUtil.formatSize(dirInfo.videoSize);
            if (isLetv) {
                // A cached file may still be loaded in the player, so it is stopped before the
                // isLetv branch loads the stream.
                if (isPlayCache && (checkVideoState(0) || checkVideoState(1) || checkVideoState(2) || checkVideoState(3))) {
                    videoPlayView.stop();
                }
                System.out.println("===乐视");
                videoPlayView.initValue(false, dirInfo.letvUnique, dirInfo.videoUrl, dirInfo.name, videoSize);
            } else {
                System.out.println("===IJK");
                videoPlayView.initValue(false, "", dirInfo.videoUrl, dirInfo.name, videoSize);
            }
            // The load is still attempted after the warning about an empty address.
            if (TextUtils.isEmpty(dirInfo.videoUrl)) {
                showToast("视频播放路径获取失败，请尝试重新刷新视频列表！");
            }
            videoPlayView.toPlay();
            // Cleared because a stream is now loaded; encryptPreVideo already ran above while the
            // flag was still true.
            isPlayCache = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline with a pending snapshot, saves it locally and returns true, so updateProgress
     * skips the upload. When online, or with nothing pending, it returns false.
     */
    private boolean progressAction() {
        boolean savedLocally = false;
        if (!AbleApplication.netWorkFlag && studyTotalTime_ > 0) {
            saveProgress(dirInfo);
            savedLocally = true;
        }
        return savedLocally;
    }

    /**
     * Stores offline progress under the key "user-recruit-lesson-dIndex". The value joins these
     * fields with hyphens: user, recruit, lesson, section id (the entry id for dType 3, else 0),
     * accumulated seconds, video time, size, link course, chapter and video id. The string
     * getEncryptOfProgress returns for all of these comes last. Seconds add to an existing record:
     * a stored 120 plus a snapshot of 45 writes 165.
     */
    private void saveProgress(CourseDirInfo cdi) {
        try {
            String key = AbleApplication.userId + "-" + myCourse.recruitId + "-" + cdi.lessonId + "-" + cdi.dIndex;
            String proMess = AbleApplication.config.getProMess(key, "");
            // Nothing is saved without a user, a recruit id, a positive lesson id and a positive
            // size.
            if (!TextUtils.isEmpty(AbleApplication.userId)
                    && !TextUtils.isEmpty(myCourse.recruitId)
                    && cdi.lessonId > 0
                    && FileUtil.formatSize(cdi.videoSize) > 0) {
                String value = AbleApplication.userId;
                value += "-" + myCourse.recruitId;
                value += "-" + cdi.lessonId;
                value += "-" + (cdi.dType == 3 ? cdi.id : 0);
                if (TextUtils.isEmpty(proMess)) {
                    value += "-" + studyTotalTime_;
                } else {
                    // Index 4 is the seconds field only as long as none of the earlier values
                    // contains a hyphen.
                    String pro = proMess.split("-")[4];
                    value += "-" + ((TextUtils.isEmpty(pro) ? 0 : Long.parseLong(pro)) + studyTotalTime_);
                }
                value += "-" + videoTime;
                value += "-" + cdi.videoSize;
                value += "-" + myCourse.linkCourseId;
                value += "-" + cdi.chapterId;
                value += "-" + cdi.videoId;
                if (!TextUtils.isEmpty(CacheVideoPlayActivity.getEncryptOfProgress(value))) {
                    value += "-" + CacheVideoPlayActivity.getEncryptOfProgress(value);
                } else {
                    value += "-";
                }
                AbleApplication.config.setProMess(key, value);
                // Cleared only after a save, which lets updateProgress see whether the snapshot
                // was used.
                studyTotalTime_ = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the timer loop, releases the player, downloads and barrage, then finishes the activity.
     */
    private void destoryView() {
        isRun = false;
        if (videoPlayView != null) {
            videoPlayView.destroy();
        }
        if (courseDir != null) {
            courseDir.closeDown();
        }
        if (videoBarrage != null) {
            videoBarrage.onDestroy();
        }
        finish();
    }

    /**
     * Confirmation before leaving while the player is in state 2, which it pauses. Setting
     * isGetCurrentScore makes the next progress reply fetch the score.
     */
    private void showFinishDialog() {
        try {
            if (!isFinishing()) {
                if (finishDialog == null) {
                    finishDialog = new MyAlertDialog.Builder(this).setTitle("退出提示").setMessage("是否确定退出课程播放界面？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    destoryView();
                                }
                            }).setNegativeButton("取消", null).create();
                }
                if (checkVideoState(2)) {
                    videoPlayView.pause();
                }
                finishDialog.show();

                isGetCurrentScore = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放缓存的文件
     */
    private void playCacheVideo() {
        // Plays the downloaded file for dirInfo. The task is decrypted first, and a null path
        // afterwards counts as failure. On success, isPlayCache is set so the file is encrypted
        // again when playback moves on, and isLetv is forced false. The barrage and player-switch
        // buttons stay hidden for local playback.
        encryptPreVideo();
        videoPlayView.setTopBarrageVisibility(View.GONE);
        videoPlayView.setTopChangeVideoVisibility(View.GONE);
        if (dirInfo != null) {
            DownloadTask task = mDownloadManager.getDownloadTask(dirInfo.videoUrl);
            VideoCacheResult videoCacheResult = getNewCacheData(dirInfo.fileName + "", task);
            videoCacheResult.isDown = "1";
            String videoPath = null;
            if (mDownloadManager.decrypt(task)) {
                videoPath = task.getDownloadInfo().getPath();
            }
            if (videoPath == null) {
                cancelToast(-1);
                showToast("本地视频播放失败！");
            } else {
                try {
                    studyTotalTime = 0;
                    videoTime = "00:00:00";
                    isPlay = false;
                    videoIndex = dirInfo.dIndex;
                    // The duration comes from the size stored in the download label rather than
                    // from dirInfo.
                    int videoSize = FileUtil.formatSize(videoCacheResult.videoSize);
                    videoPlayView.initValue(false, "", videoPath, videoCacheResult.lessonName, videoSize);
                    videoPlayView.toPlay();
                    isPlayCache = true;
                    isLetv = false;
                    courseDir.updateCurVideo(dirInfo.dIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加密上一个视频
     */
    private void encryptPreVideo() {
        // Runs before each new load, so a file that was decrypted for playback is encrypted again
        // once playback moves to another entry.
        if (proDirInfo != null && isPlayCache) {
            DownloadTask task = mDownloadManager.getDownloadTask(proDirInfo.videoUrl);
            if (task != null) {
                mDownloadManager.encrypt(task);
            }
        }
    }

    /**
     * 加密当前视频
     */
    private void encryptNowVideo() {
        // Called from onStop together with encryptPreVideo, so a decrypted current file is not
        // left as it is when the screen stops.
        if (isPlayCache) {
            DownloadTask task = mDownloadManager.getDownloadTask(dirInfo.videoUrl);
            if (task != null) {
                mDownloadManager.encrypt(task);
            }
        }
    }

    /**
     * Rebuilds cache metadata from the download label, a JSON map whose keys are the file name
     * followed by a DownloadInfo suffix. When the label's "x" value is above 1, the names and
     * unique id are taken from dirInfo and myCourse instead; dType 2 entries use lessonName, the
     * others name.
     */
    private VideoCacheResult getNewCacheData(String name, DownloadTask task) {
        String label = task.getDownloadInfo().getLabel();
        HashMap<String, Object> map = GsonUtil.parseJsonToMap(label);
        VideoCacheResult vc = new VideoCacheResult();
        vc.fileName = name;
        vc.dir = name + AbleApplication.userId;
        vc.courseName = (String) map.get(name + DownloadInfo.CN);
        vc.chapterName = (String) map.get(name + DownloadInfo.CPN);
        vc.lessonName = (String) map.get(name + DownloadInfo.LN);
        vc.videoSize = (String) map.get(name + DownloadInfo.VS);
        vc.videoId = (String) map.get(name + DownloadInfo.VI);
        vc.recruitId = (String) map.get(name + DownloadInfo.RI);
        vc.lessonId = (String) map.get(name + DownloadInfo.LI);
        vc.lessonVideoId = (String) map.get(name + DownloadInfo.LVI);
        vc.courseId = (String) map.get(name + DownloadInfo.CI);
        vc.position = (String) map.get(name + DownloadInfo.PO);
        vc.pcourseId = (String) map.get(name + DownloadInfo.PID);
        vc.chapterId = (String) map.get(name + DownloadInfo.CID);
        vc.videoUrl = (String) map.get(name + DownloadInfo.VU);
        if (Integer.parseInt((String) map.get("x")) > 1) {
            if (dirInfo.dType == 2) {
                vc.lessonName = dirInfo.lessonName;
            } else {
                vc.lessonName = dirInfo.name;
            }
            vc.uniqueID = dirInfo.id + "";
            vc.courseName = myCourse.courseName;
            vc.chapterName = dirInfo.chapterName;
        }
        return vc;
    }

    @SuppressLint("ResourceAsColor")
    private void showPlayCacheDialog() {
        try {
            if (cachePlayDialog == null) {
                // Confirming closes running downloads, then plays the cached file.
                cachePlayDialog = new MyAlertDialog.Builder(this).setButtonColor(R.color.common, -1, -1).setTitle("温馨提示")
                        .setMessage("是否播放缓存？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                courseDir.closeDown();
                                playCacheVideo();
                            }
                        }).setNegativeButton("取消", null).create();
            }
            cachePlayDialog.show();
            // Stamping limitTime makes onDirectoryDirClick ignore taps during the second after
            // this prompt opens.
            limitTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to resume at the position passed in the intent. "Continue" keeps timeProgress, so
     * event 19 seeks there. "Replay" sets it to -1 first, so event 19 skips that seek and clears
     * the request.
     */
    private void showPCDialog() {
        try {
            if (pcScanDialog == null) {
                pcScanDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
                        .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toPlay(false);
                            }
                        }).setNeutralButton("重播", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                timeProgress = -1;
                                toPlay(false);
                            }
                        }).setNegativeButton("取消", null).create();
            }
            // The message is rebuilt on every show because timeProgress can change between shows.
            pcScanDialog.setMessage("是否从&nbsp;<font color=#17B592>"
                    + FileUtil.formatTime(timeProgress, true) + "</font>&nbsp;继续播放？");
            pcScanDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * noWifiDirInfo must be set before this is shown; the dialog is built once and then reused.
     */
    private void showDownDialog() {
        try {
            if (videoDownDialog == null) {
                videoDownDialog = new MyAlertDialog.Builder(this).setMessage("木有WiFi，确定要下载吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                courseDir.startDown(noWifiDirInfo);
                            }
                        }).setNegativeButton("取消", null).create();
            }
            videoDownDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bitmap with pinch zoom through PhotoViewAttacher. The dialog is reused, but it gets
     * a new ImageView each time, with width and height swapped while the player is landscape.
     */
    public void showImageDialog(Bitmap bm) {
        try {
            if (imagedialog == null) {
                imagedialog = new Dialog(this, R.style.dialogStyle);
            }
            ImageView image = new ImageView(this);
            image.setImageBitmap(bm);
            image.setBackgroundColor(Color.parseColor("#CC000000"));
            new PhotoViewAttacher(this, image);
            if (videoPlayView.isLandscape()) {
                imagedialog.setContentView(image, new ViewGroup.LayoutParams(
                        AbleApplication.sHeight,
                        AbleApplication.sWidth));
            } else {
                imagedialog.setContentView(image, new ViewGroup.LayoutParams(
                        AbleApplication.sWidth,
                        AbleApplication.sHeight));
            }
            imagedialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNetStateDialog() {
        try {
            if (!isFinishing()) {
                if (netStateDialog == null) {
                    netStateDialog = new MyAlertDialog.Builder(this).setMessage("当前网络为非wifi状态，是否继续观看视频？")
                            .setTitle("温馨提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    netStateDialog.dismiss();
                                    // With playWay 1, confirming restarts the stream; with playWay
                                    // 2, it only closes the dialog.
                                    if (playWay == 1) {
                                        toPlay(false);
                                    } else if (playWay == 2) {
                                    }
                                }
                            }).setNegativeButton("取消", null).create();
                }
                netStateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRefList() {
    }

    /**
     * downState 4 is the state in which the entry plays from its downloaded file; any other state
     * streams it. An isLetv player in states 0 to 3 is stopped before switching to the file.
     */
    private void checkLocalVideo() {
        if (dirInfo != null && dirInfo.downState == 4) {
            if (isLetv && (checkVideoState(0) || checkVideoState(1)
                    || checkVideoState(2) || checkVideoState(3))) {
                videoPlayView.stop();
            }
            playCacheVideo();
        } else {
            toPlay(false);
        }
    }

    /**
     * Used for automatic starts. Like checkLocalVideo, but it asks first when netState is 2.
     */
    private void checkLocalVideoByNet() {
        if (dirInfo != null && dirInfo.downState == 4) {
            playCacheVideo();
        } else if (netState == 2) {
            showNetStateDialog();
        } else {
            toPlay(false);
        }
    }

    /**
     * Uploads progress only when the course state is neither 0 nor 3, the entry is below 100
     * percent, at least one second was counted, and the user, recruit and lesson are known. The
     * count is first copied into studyTotalTime_. When online it is uploaded with the given code
     * and the counter reset; when offline, progressAction saves it, and the counter resets once
     * the snapshot is used.
     */
    private void updateProgress(int currentTime, int code) {
        try {
            if (myCourse != null
                    && myCourse.courseState != 3
                    && myCourse.courseState != 0
                    && dirInfo != null
                    && !(dirInfo.studyPer >= 100f)
                    && studyTotalTime > 0
                    && !TextUtils.isEmpty(AbleApplication.userId)
                    && !TextUtils.isEmpty(myCourse.recruitId)
                    && dirInfo.lessonId > 0) {
                videoTime = FileUtil.formatTime(currentTime, true);
                studyTotalTime_ = studyTotalTime;
                if (!progressAction()) {
                    DirectoryUrl.init().updateProgress(handler, code, dirInfo, videoTime, myCourse, studyTotalTime);
                    studyTotalTime = 0;
                } else if (studyTotalTime_ == 0) {
                    studyTotalTime = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches ticks and replies in two chains. The first, by msg.what, handles success and
     * mostly sets arg1 to -1. The second, by arg1, then reacts only to messages whose code is
     * still in arg1, such as failed requests. Branches that return true or false stop before
     * super.handleMessage.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        // Any reply carrying a score code ends the pending score request, whichever chain handles
        // it.
        if (msg.arg1 == code22 || msg.arg1 == code23) {
            isGettingScore = false;
        }

        try {
            // Fills the directory, passing the studied map only when the lighter code28 path
            // supplied one. A null courseType is passed as -1.
            if (msg.what == code1) {
                msg.arg1 = -1;
                courseDir.onRefreshComplete();
                if (directoryR != null && directoryR.rt != null
                        && directoryR.rt.chapterList != null) {
                    noteId = directoryR.rt.noteId;
                    if (mStudiedInfoMap != null && mStudiedInfoMap.size() != 0) {
                        courseDir.initCourseDirInfo(directoryR, myCourse.courseType == null ? -1 : myCourse.courseType, mStudiedInfoMap);
                    } else {
                        courseDir.initCourseDirInfo(directoryR, myCourse.courseType == null ? -1 : myCourse.courseType);
                    }
                    courseDir.notifyDataSetChanged();
                }
            } else if (msg.what == code21) {
                // Full directory reply. It takes isInnerSchool, and the link course, course type
                // and jump rule where myCourse lacks them. The JSON is cached only when every
                // lesson has video data, and then code1 is posted.
                msg.arg1 = -1;
                directoryR = gson.fromJson(msg.obj.toString(),
                        DirectoryResponse.class);
                myCourse.isSchoolServer = directoryR.isInnerSchool;
                // Any isInnerSchool value other than 1, including null, selects isLetv.
                if (myCourse.isSchoolServer == null ||
                        myCourse.isSchoolServer != 1) {
                    isLetv = true;
                } else {
                    isLetv = false;
                }
                if (directoryR.rt.linkCourseId != null && myCourse.linkCourseId == 0) {
                    myCourse.linkCourseId = directoryR.rt.linkCourseId;
                }

                if (myCourse.courseType == null || myCourse.courseType == -1) {
                    myCourse.courseType = directoryR.rt.courseType;
                }

                if (myCourse.isJumpChapter == null || myCourse.isJumpChapter == -1) {
                    myCourse.isJumpChapter = directoryR.rt.isJumpChapter;
                }

                if (isCache4CourseInfo()) {
                    setCache4CourseInfo(msg.obj.toString());
                }
                // The full reply already carries study progress, so the separate map is dropped.
                mStudiedInfoMap = null;
                Message message = handler.obtainMessage();
                message.what = code1;
                message.arg1 = code1;
                message.arg2 = code1;
                handler.sendMessage(message);
            } else if (msg.what == code28) {
                // Cached path: the directory comes from mCache and only study progress from the
                // lighter reply. If parsing fails, the list stays as it was and the user is asked
                // to refresh.
                msg.arg1 = -1;
                directoryR = gson.fromJson(mCache, DirectoryResponse.class);

                if (myCourse.linkCourseId == 0 && directoryR.rt.linkCourseId != null) {
                    myCourse.linkCourseId = directoryR.rt.linkCourseId;
                }
                if (myCourse.courseType == null || myCourse.courseType == -1) {
                    myCourse.courseType = directoryR.rt.courseType;
                }

                if (myCourse.isJumpChapter == null || myCourse.isJumpChapter == -1) {
                    myCourse.isJumpChapter = directoryR.rt.isJumpChapter;
                }

                DirectoryResponseLess directoryResponseLess = GsonUtil.parseJsonToBean(msg.obj.toString(), DirectoryResponseLess.class);
                if (directoryResponseLess != null && directoryResponseLess.rt != null) {
                    myCourse.isSchoolServer = directoryResponseLess.rt.isInnerSchool;

                    if (myCourse.isSchoolServer == null || myCourse.isSchoolServer != 1) {
                        isLetv = true;
                    } else {
                        isLetv = false;
                    }
                    mStudiedInfoMap = directoryResponseLess.rt.studiedInfos;
                    Message message = handler.obtainMessage();
                    message.what = code1;
                    message.arg1 = code1;
                    message.arg2 = code1;
                    handler.sendMessage(message);
                } else {
                    showToast("视频列表数据解析异常,请尝试重新刷新");
                    courseDir.onRefreshComplete();
                }

            } else if (msg.what == code20) {
                pd.dismiss();
                showToast("添加笔记成功！");
                viewPager.setCurrentItem(0, false);
                ((EditText) findViewById(R.id.noteContent)).setText("");
            } else if (msg.what == code2) { // 计算视频播放时长
                countTimeAction();
                return false;
            } else if (msg.what == code3) { // 提交当前视频学习进度
                if (isGetCurrentScore) {
                    getCurrentScore();
                    isGetCurrentScore = false;
                }
                msg.arg1 = -1;
                UpdateResponse ur = gson.fromJson(msg.obj.toString(),
                        UpdateResponse.class);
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
                }
                return true;
            } else if (msg.what == code13) { // 提交上一个视频学习进度
                if (isGetCurrentScore) {
                    getCurrentScore();
                    isGetCurrentScore = false;
                }

                msg.arg1 = -1;
                UpdateResponse ur = gson.fromJson(msg.obj.toString(),
                        UpdateResponse.class);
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
                }
                return true;
            } else if (msg.what == code4) {

            } else if (msg.what == code5) {

            } else if (msg.what == code6) { // 发送弹幕
                msg.arg1 = -1;
                cancelToast(-1);
                showToast("发送成功！！！");
            } else if (msg.what == code7) { // 视频弹幕数据列表
                msg.arg1 = -1;
                // Quotes around embedded objects are removed before parsing, so a value written as
                // a quoted object string parses as an object.
                String json = msg.obj.toString().replace("\"{", "{").replace("}\"", "}");
                BarrageResponse br = gson.fromJson(json, BarrageResponse.class);
                // isBarrage makes the next tick prepare this block.
                if (br != null && br.comments != null && br.comments.size() > 0) {
                    videoBarrage.initBarrageInfo(br.comments, barragePart);
                    isBarrage = true;
                }
            } else if (msg.what == code8) { // 视频播放问卷ID列表
                // New question list: every second key starts as not shown.
                msg.arg1 = -1;
                videoExamR = gson.fromJson(msg.obj.toString(), VideoExamResponse.class);
                if (videoExamR != null && videoExamR.rt != null) {
                    isShowViewExam.clear();
                    for (Map.Entry<String, VideoExamInfo> map : videoExamR.rt.entrySet()) {
                        isShowViewExam.put(map.getKey(), false);
                    }
                }
            } else if (msg.what == code16) { // 视频问卷提交
                msg.arg1 = -1;
            } else if (msg.what == code11) {
            } else if (msg.what == code12) {
                msg.arg1 = -1;
            } else if (msg.what == code17) {
                msg.arg1 = -1;
                // schoolId is kept only when rt is not 2; courseDir receives the score type either
                // way.
                ImportScoreModelResponse ism = gson.fromJson(msg.obj.toString(), ImportScoreModelResponse.class);
                if (ism != null) {
                    scoreType = ism.rt;
                    if (ism.rt != 2) {
                        scoreSchoolId = ism.schoolId;
                    }
                }
                courseDir.setscoreType(scoreType);
            } else if (msg.what == code18) {
            } else if (msg.what == code19) {
                // With at least one subtitle, resolveJson applies the last chosen language, which
                // starts as the system language.
                msg.arg1 = -1;
                VideoSubtitleResponse subtitleInfo = gson.fromJson(msg.obj.toString(), VideoSubtitleResponse.class);
                if (subtitleInfo != null && subtitleInfo.rt != null && subtitleInfo.rt.size() > 0) {
                    isHaveSubtitle = true;
                    tempList = subtitleInfo.rt;
                    resolveJson(subtitleType);
                } else {
                    isHaveSubtitle = false;
                }
            } else if (msg.what == code22) {
                // Current score: values are taken only when both are present, then compared with
                // the baseline. Returning false skips the arg1 chain.
                if (msg.obj != null) {
                    Json json = GsonUtil.parseJsonToBean(msg.obj.toString(), Json.class);
                    if (json != null && json.rt != null
                            && json.rt.processScore != null
                            && json.rt.onlineProcess != null) {
                        processScore = json.rt.processScore;
                        onlineProcess = json.rt.onlineProcess;
                    }
                }
                handleScoreAndProcess();
                return false;
            } else if (msg.what == code23) {
                // Baseline: the reply to the first request stores preOnlineProcess and
                // preProcessScore.
                if (msg.obj != null) {
                    Json json = GsonUtil.parseJsonToBean(msg.obj.toString(), Json.class);
                    if (json != null && json.rt != null
                            && json.rt.processScore != null
                            && json.rt.onlineProcess != null) {
                        preOnlineProcess = json.rt.onlineProcess;
                        preProcessScore = json.rt.processScore;
                    }
                }
            } else if (msg.what == code24) {
                // Live-session reply. isEnter 1 joins at once. If currentCount is below
                // totalCount, a notice appears whose 我知道了 button signs in and joins. Otherwise, or
                // when data is missing, the live page opens through toActivity.
                msg.arg1 = -1;
                LiveAndVirtualListFragment.ZoomResponse zr = gson.fromJson(msg.obj
                        .toString(), LiveAndVirtualListFragment.ZoomResponse.class);
                Intent intent = new Intent();
                if (zr != null && zr.rt != null) {
                    if (zr.rt.isEnter != null) {
                        int isEnter = zr.rt.isEnter;
                        final String meetingId = zr.rt.meetingId;
                        if (isEnter == 1) {
                            zhumuUtils.joinZhuMuMeeting(meetingId);
                        } else if (zr.rt.currentCount != null && zr.rt.totalCount != null && zr.rt.currentCount < zr.rt.totalCount) {
                            new MyAlertDialog.Builder(this)
                                    .setTitle("温馨提示")
                                    .setMessage("欢迎进入直播互动区，你可以与老师近距离视频语音互动，还可以举手提问题哦")
                                    .setButtonColor(R.color.small_black,
                                            -1, R.color.common)
                                    .setGravity(Gravity.LEFT)
                                    .setPositiveButton("取消", null)
                                    .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            signPost(String.valueOf(mCourseEntity.courseStudy.liveInfo.live.liveId));
                                            zhumuUtils
                                                    .joinZhuMuMeeting(meetingId);
                                        }
                                    }).show();
                        } else {
                            toActivity(intent);
                            startActivity(intent);
                        }
                    } else {
                        toActivity(intent);
                        startActivity(intent);
                    }
                } else {
                    toActivity(intent);
                    startActivity(intent);
                }
            } else if (msg.what == code25) {
                msg.arg1 = -1;
            }

            // arg1 chain, reached by messages that no branch above reset. All three directory
            // codes end the refresh, and code28 also warns the user.
            if (msg.arg1 == code1) { // 视频目录刷新
                courseDir.onRefreshComplete();
            } else if (msg.arg1 == code21) {
                courseDir.onRefreshComplete();
            } else if (msg.arg1 == code28) {
                showToast("视频目录刷新失败!");
                courseDir.onRefreshComplete();
            } else if (msg.arg1 == code3) {
                isGettingScore = false;
                if (studyTotalTime_ > 0) {
                    saveProgress(dirInfo);
                }
                return true;
            } else if (msg.arg1 == code13) {
                isGettingScore = false;
                if (studyTotalTime_ > 0) {
                    saveProgress(proDirInfo);
                }
                return true;
            } else if (msg.arg1 == code5) { // 刷新笔记
                courseNote.onRefreshComplete();
            } else if (msg.arg1 == code7) {
                return true;
            } else if (msg.arg1 == code8) {
                return true;
            } else if (msg.arg1 == code12) {
                return true;
            } else if (msg.arg1 == code16) {
                return false;
            } else if (msg.arg1 == code17) {
                courseDir.setscoreType(scoreType);
                return false;
            } else if (msg.arg1 == code19) {
                isHaveSubtitle = false;
            } else if (msg.arg1 == code22) {
                return false;
            } else if (msg.arg1 == code23) {
                return false;
            } else if (msg.arg1 == code24) {
                // A failed live-session request opens the live page for a result.
                Intent intent = new Intent();
                toActivity(intent);
                startActivityForResult(intent, 200);
            } else if (msg.arg1 == code26 || msg.arg1 == code27) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleMessage(msg);
    }


    /**
     * Directory cache, valid for CACHE_SECOND = 1800 s, which is compared as 1,800,000 ms.
     */
    HashMap<String, String> mCacheMap = new HashMap<>();
    private final long CACHE_SECOND = 30 * 60;

    /**
     * Stores {"time": now, "cache": json} under "userId_courseId"; commit writes it synchronously.
     */
    private void setCache4CourseInfo(String cache) {
        mCacheMap.clear();
        mCacheMap.put("time", System.currentTimeMillis() + "");
        mCacheMap.put("cache", cache);
        String cacheMap2Str = GsonUtil.parseMapToJson(mCacheMap);
        mSharedPreferences.edit().putString(AbleApplication.userId + "_" + myCourse.courseId, cacheMap2Str).commit();
    }

    /**
     * Returns the cached JSON only while now is earlier than time + 1,800,000 ms. A missing time
     * or any parse error gives null.
     */
    private String getCache4CourseInfo() {
        String result = null;
        try {
            String cache = mSharedPreferences.getString(AbleApplication.userId + "_" + myCourse.courseId, "");
            if (!TextUtils.isEmpty(cache)) {
                Map<String, Object> map = GsonUtil.parseJsonToMap(cache);
                String time = (String) map.get("time");
                if (!TextUtils.isEmpty(time) && Long.parseLong(time) + CACHE_SECOND * 1000 > System.currentTimeMillis()) {
                    result = (String) map.get("cache");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Loads mCache and, when it is present, requests only the lighter code28 reply. Returns
     * whether the cache path was taken.
     */
    private boolean isGetCourseCache() {
        boolean hasCache = false;
        mCache = getCache4CourseInfo();
        if (!TextUtils.isEmpty(mCache)) {
            DirectoryUrl.init().getCourseDirectoryLess(handler, code28, myCourse);
            hasCache = true;
        }

        return hasCache;
    }

    /**
     * A directory counts as complete only if every chapter has lessons and every lesson has video
     * data, either its own or in every one of its sections. The first gap returns false, and a
     * missing chapter list also gives false.
     */
    private boolean isCache4CourseInfo() {
        boolean complete = false;
        if (directoryR != null && directoryR.rt != null && directoryR.rt.chapterList != null) {
            for (DirectoryResponse.ChapterInfo chapterInfo : directoryR.rt.chapterList) {
                if (chapterInfo.lessonList == null || chapterInfo.lessonList.size() == 0) {
                    return complete;
                }
                for (DirectoryResponse.LessonInfo lessonInfo : chapterInfo.lessonList) {
                    if (lessonInfo == null) {
                        return complete;
                    }
                    if (lessonInfo.sectionList == null || lessonInfo.sectionList.size() == 0) {
                        if (lessonInfo.videoDto == null) {
                            return complete;
                        }
                    } else {
                        for (DirectoryResponse.SectionInfo sectionInfo : lessonInfo.sectionList) {
                            if (sectionInfo == null) {
                                return complete;
                            }
                            if (sectionInfo.videoDto == null) {
                                return complete;
                            }
                        }
                    }
                }
            }
            complete = true;
        }
        return complete;
    }

    /**
     * Shape of the score reply that code22 and code23 parse.
     */
    class Json {
        public Rt rt;
        public long currentTime;
    }

    class Rt {
        public Double workScore;
        public Double meetScore;
        public Double examScore;
        public Double onlineProcess;
        public Double bbsScore;
        public Double totalScore;
        public Double processScore;
    }

    /**
     * One decimal place with no forced leading zero: 12.34 formats as "12.3".
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#.0");

    /**
     * Shows what was gained since the baseline when either the process value or the score grew;
     * negative parts are clamped to 0. With a baseline of 10.0/20.0 and now 12.5/23.0, the score
     * shows "2.5" and the progress "3.0". Baselines move to the current values only when the popup
     * was not already open.
     */
    private void handleScoreAndProcess() {
        double diffScore = processScore - preProcessScore;
        double diffProcess = onlineProcess - preOnlineProcess;
        if (diffProcess > 0 || diffScore > 0) {
            if ((diffProcess >= 0)) {
            } else {
                diffProcess = 0;
            }

            if (diffScore >= 0) {
            } else {
                diffScore = 0;
            }

            SpannableString spannableString = new SpannableString("本次消灭进度" + "\t\t" + mDecimalFormat.format(diffProcess) + "%");
            // The span starts at index 8, after the six-character label and two tabs, and ends
            // before "%", so only the number is enlarged.
            spannableString.setSpan(mSizeSpan, 8, spannableString.length() - 1, 0);
            if (!mPopupWindow.isShowing()) {
                mPopupFenshu.setText("" + (diffScore == 0 ? 0 : mDecimalFormat.format(diffScore)) + "");
                mPopupFenshuLasp.setText("" + (diffScore == 0 ? 0 : mDecimalFormat.format(diffScore)) + "");
                mPopupJindu.setText(spannableString);
                mPopupJinduLasp.setText(spannableString);

                // In state 2 the video pauses under the popup. In state 5, continue_study is
                // relabelled depending on whether a next entry exists.
                if (checkVideoState(2)) {
                    videoPlayView.pause();
                } else if (checkVideoState(5)) {
                    if (courseDir != null) {
                        CourseDirInfo next = courseDir.getContinueStudyInfo(dirInfo);
                        if (next == null) {
                            hasNextVideoToStudy = false;
                            mContinueStudy.setText("查看作业完成情况");
                            mContinueStudyLasp.setText("查看作业完成情况");
                        } else {
                            hasNextVideoToStudy = true;
                            mContinueStudy.setText("继续学习");
                            mContinueStudyLasp.setText("继续学习");
                        }
                    }
                } else {
                    hasNextVideoToStudy = true;
                }
                // The popup is skipped while the exit confirmation is open, but the baselines
                // still advance below.
                if (finishDialog == null || !finishDialog.isShowing()) {
                    if (videoPlayView.isLandscape()) {
                        mPopupWindow.setContentView(mPopupViewLasp);
                        if (!isFinishing()) {
                            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                        startPopupWindowDaojishi(mPopupViewLasp);
                    } else {
                        mPopupWindow.setContentView(mPopupView);
                        if (!isFinishing()) {
                            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                        startPopupWindowDaojishi(mPopupView);
                    }
                }

                preProcessScore = processScore;
                preOnlineProcess = onlineProcess;
            }
        }
    }

    /**
     * Seconds left in the popup countdown; reset to 5 when it ends or the popup closes.
     */
    private int mCurrentDaojishi = 5;

    /**
     * Counts down on a pooled thread and updates both popups' text each second. If the popup is
     * closed, the count resets and the loop stops. Reaching 0 with the popup still open triggers a
     * continue_study click on the UI thread.
     */
    private void startPopupWindowDaojishi(final View popupView) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (mCurrentDaojishi > 0) {
                    if (!mPopupWindow.isShowing()) {
                        mCurrentDaojishi = 5;
                        break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDaojishi.setText(mCurrentDaojishi + "s后自动进入下一目标");
                            mDaojishiLasp.setText(mCurrentDaojishi + "s后自动进入下一目标");
                        }
                    });
                    SystemClock.sleep(1000);
                    mCurrentDaojishi--;
                    if (mCurrentDaojishi == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPopupWindow.isShowing()) {
                                    onClick(popupView.findViewById(R.id.continue_study));
                                    mCurrentDaojishi = 5;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Handles player events by type, and most of them reset hideTime. 2 is back, 3 share, 4 the
     * barrage bar, 5 a player switch, 6 showing or hiding controls, 10 rotation, 11 sending
     * barrage and 14 a seek. 19 applies the starting seek, 22 uploads the last position, 23 resets
     * history and uploads, and 24 and 25 report failures.
     */
    @Override
    public void onVideoEvent(int type, Object... obj) {
        try {
            if (type == 1) {
                hideTime = hideNum;
            } else if (type == 2) { //===================退出当前界面
                hideTime = hideNum;
                // In landscape, back only rotates. In portrait it saves history and progress, then
                // leaves from the directory page (asking first in state 2) or returns to that page
                // from the notes.
                if (videoPlayView.isLandscape()) {
                    changeScreen();
                } else {
                    int current = videoPlayView.getCurrentTime();
                    courseDir.saveHistory(dirInfo, current);
                    updateProgress(current, code3);
                    if (viewPager.getCurrentItem() == 0) {
                        if (checkVideoState(2)) {
                            showFinishDialog();
                        } else {
                            destoryView();
                        }
                    } else {
                        viewPager.setCurrentItem(0, false);
                        mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            } else if (type == 3) { //===================点击分享视频课程
                hideTime = hideNum;
                if (videoPlayView.isLandscape()) {
                    changeScreen();
                }
                videoPlayView.pause();
                showShareDialog();
            } else if (type == 4) { //===================弹幕发送栏
                hideTime = hideNum;
                String tag = obj[0].toString();
                if ("true".equals(tag)) {
                    barrageEdit.setVisibility(View.VISIBLE);
                    videoPlayView.setShowBarrageLayout(View.VISIBLE);
                } else {
                    videoPlayView.setShowBarrageLayout(View.INVISIBLE);
                    barrageEdit.setVisibility(View.GONE);
                    barrageEdit.setTag("false");
                    videoPlayView.showBarrageView(false);
                }
            } else if (type == 5) { //===================切换播放器
                hideTime = hideNum;
                // Flips isLetv and reloads the same entry with toPlay(true), keeping the position
                // in changeProgress so event 19 seeks back to it.
                isLetv = !isLetv;
                if (checkVideoState(0) || checkVideoState(1)
                        || checkVideoState(2) || checkVideoState(3)) {
                    changeProgress = videoPlayView.getCurrentTime();
                    videoPlayView.stop();
                    toPlay(true);
                }
            } else if (type == 6) {
                if (mImm.isActive() && viewPager.getCurrentItem() == 1) {
                    mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                hideTime = hideNum;
                // The payload is a View visibility value. Hiding always hides the barrage editor;
                // showing it needs an open barrage and a state other than -1, 5 or 6.
                int state = Integer.parseInt(obj[0].toString());
                if (state == View.GONE) {
                    barrageEdit.setVisibility(state);
                } else if (videoPlayView.isBarrageOpen()
                        && !checkVideoState(-1)
                        && !checkVideoState(5)
                        && !checkVideoState(6)) {
                    barrageEdit.setVisibility(View.VISIBLE);
                }
                if (!checkVideoState(-1)
                        && !checkVideoState(5)
                        && !checkVideoState(6)) {
                    videoPlayView.setBottomLayoutVisibility(state);
                }
            } else if (type == 7) {
                hideTime = hideNum;
                checkLocalVideo();
            } else if (type == 8) {
                // Reloads an entry that event 17 left while in state 3.
                if (isPauseExit) {
                    isPauseExit = false;
                    checkLocalVideo();
                }
            } else if (type == 9) {
                hideTime = hideNum;
            } else if (type == 10) { //===================播放器横竖屏切换
                hideTime = hideNum;
                changeScreen();
            } else if (type == 11) { //==================发送弹幕
                hideTime = hideNum;
                // Sending needs the cooldown to have ended and a player in state 2 or 3; text made
                // only of spaces is rejected. Each send restarts the 5-tick cooldown and greys the
                // button.
                if (barrageTime <= 0 && (checkVideoState(2) || checkVideoState(3))) {
                    String content = obj[0].toString();
                    if (TextUtils.isEmpty(content.replace(" ", ""))) {
                        cancelToast(-1);
                        showToast("请输入发送信息！");
                    } else {
                        barrageTime = 5;
                        DirectoryUrl.init().sendBarrage(handler, code6, dirInfo, content, videoPlayView.getCurrentTime());
                        videoBarrage.addBarrage(content);
                        videoPlayView.clearBarrageContent();
                        videoPlayView.setSendTextColor(grey);
                    }
                }
            } else if (type == 12) {
                hideTime = hideNum;
            } else if (type == 14) { //==================进度改变
                hideTime = hideNum;
                if (checkVideoState(2) || checkVideoState(3)) {
                    int progress = Integer.parseInt(obj[0].toString());
                    videoPlayView.seekTo(progress);
                    videoPlayView.play();
                }
                // After a seek, every question counts as not shown again.
                if (isShowViewExam != null) {
                    for (Map.Entry<String, Boolean> map : isShowViewExam.entrySet()) {
                        map.setValue(false);
                    }
                }
            } else if (type == 15) {
                // Paired with event 17: the pause there set isAutoPlay, and this event reloads
                // through checkLocalVideo.
                if (isAutoPlay) {
                    isAutoPlay = false;
                    checkLocalVideo();
                }
            } else if (type == 17) {
                // In state 3, the entry is reloaded later by event 8. Otherwise, outside states
                // -1, 4, 5 and 6, it is paused and marked for event 15.
                if (checkVideoState(3)) {
                    isPauseExit = true;
                } else if (!checkVideoState(-1) && !checkVideoState(4) && !checkVideoState(5) && !checkVideoState(6)) {
                    isAutoPlay = true;
                    videoPlayView.pause();
                }
            } else if (type == 18) {
                // The question view's height is cached once, before hiding, for changeScreen.
                pointLayout.setVisibility(View.GONE);
                if (mVideoExamViewHeight < 0) {
                    mVideoExamViewHeight = mVideoExamView.getHeight();
                }
                mVideoExamView.setVisibility(View.GONE);
                sendException(true);
            } else if (type == 19) {
                // Result 300 is passed back to the caller, and if the score popup is open the
                // player is paused again straight away.
                setResult(300);
                if (mPopupWindow.isShowing()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayView.pause();
                        }
                    }, 0);
                }
                videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                if (isPlayCache) {
                    videoPlayView.setTopBarrageVisibility(View.GONE);
                } else {
                    videoPlayView.setTopBarrageVisibility(View.VISIBLE);
                }

                if (videoPlayView.isLandscape() && isHaveSubtitle) {
                    videoPlayView.setChoseTypeVisibility(View.VISIBLE);
                }

                if (videoPlayView.isBarrageOpen()) {
                    barrageEdit.setVisibility(View.VISIBLE);
                }
                if (isPlayCache) {
                    videoPlayView.setTopChangeVideoVisibility(View.GONE);
                } else {
                    videoPlayView.setTopChangeVideoVisibility(View.VISIBLE);
                }
                // Applies the starting position once per load, in this order: the PC progress from
                // the intent when its videoId matches; else changeProgress from a player switch;
                // else the saved history. History is used only when it points at this entry and
                // lies more than 3 s from either end; for a 600 s video that means 4 to 596.
                if (!isPlay) {
                    isPlay = true;
                    if (videoId > 0) {
                        if ((videoId == dirInfo.videoId) && (timeProgress > 0)) {
                            videoPlayView.seekTo(timeProgress);
                        }
                        timeProgress = -1;
                        videoId = -1;
                    } else if (changeProgress > 0) {
                        videoPlayView.seekTo(changeProgress);
                        changeProgress = 0;
                    } else {
                        int[] his = courseDir.getHistory();
                        if (his != null && dirInfo.dIndex == his[0]
                                && his[1] > 3
                                && his[1] < (videoPlayView.getTotalTime() - 3)) {
                            videoPlayView.seekTo(his[1]);
                            showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
                                    + FileUtil.formatTime(his[1], false) + "</font>");

                        }
                    }
                }
                // After a load error, the history position is applied again and then saved.
                if (isError) {
                    isError = false;
                    int[] his = courseDir.getHistory();
                    if (his != null && dirInfo.dIndex == his[0] && his[1] > 3
                            && his[1] < (videoPlayView.getTotalTime() - 3)) {
                        videoPlayView.seekTo(his[1]);
                    }
                    courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                }
                courseDir.updateCurVideo(videoIndex);
                videoBarrage.onResume();
            } else if (type == 20) { //==================视频跳转
                isBarrageSeekTo = true;
            } else if (type == 21) {
                videoBarrage.onPause();
            } else if (type == 22) {
                videoBarrage.onPause();
                if (videoPlayView != null) {
                    videoPlayView.setShowSubtitleContent("");
                }
                // Uploads with the player's last position, since the current time may no longer be
                // valid.
                updateProgress(videoPlayView.getLastPosition(), code3);
            } else if (type == 23) {
                // Hides the controls, labels the history entry with "继续学习", clears this entry's
                // history and uploads with a score refresh.
                pointLayout.setVisibility(View.GONE);
                videoPlayView.setBottomLayoutVisibility(View.GONE);
                videoPlayView.setTopChangeVideoVisibility(View.GONE);
                videoPlayView.setTopBarrageVisibility(View.GONE);
                barrageEdit.setVisibility(View.GONE);

                int[] pro = courseDir.getHistory();
                if (pro != null) {
                    String point = courseDir.dirInfos.get(pro[0]).orderText;
                    curPoint.setText("继续学习 " + point);
                }
                videoPlayView.setShowSubtitleContent("");
                videoPlayView.setChoseTypeVisibility(View.GONE);
                courseDir.clearHistory(dirInfo);
                isGetCurrentScore = true;
                updateProgress(0, code3);
            } else if (type == 24) { // 视频加载失败
                // Load failure: counted seconds are discarded, a hint is shown for damaged cached
                // files (downState 4 or 5), and the failure is reported.
                isError = true;
                studyTotalTime = 0;
                videoTime = "00:00:00";
                if (dirInfo.downState == 4 || dirInfo.downState == 5) {
                    showToastLong("缓存文件损坏,请尝试删除后重新下载!");
                }
                sendException(false);
            } else if (type == 25) {
                sendException(false, String.valueOf(obj[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * uuid tags every report from this activity instance, and lastSendExceptionTime throttles
     * reports.
     */
    private String jianKongUrl = "http://jiankong.example/sendMsgPost";
    private String uuid = UUID.randomUUID().toString().replace("-", "");
    private long lastSendExceptionTime = 0;
    private HashMap<String, String> sendExceptionMsgMap = new HashMap<String, String>();

    /**
     * 视频播放异常上报
     */
    private void sendException(boolean b, Object... obj) {
        // Reports are dropped when the previous one was under 100 ms ago. b true sends msgType 0
        // with device, app, course and user details. b false sends msgType 3 with actionID 1 and
        // the video address, or actionID 2 and the given log text. Both use the shared hashMap.
        try {
            long nowSendExceptionTime = System.currentTimeMillis();
            if ((nowSendExceptionTime - lastSendExceptionTime) < 100) {
                return;
            }
            lastSendExceptionTime = nowSendExceptionTime;

            if (b) {
                sendExceptionMsgMap.clear();
                sendExceptionMsgMap.put("msgType", "0");
                sendExceptionMsgMap.put("UUID", uuid);
                sendExceptionMsgMap.put("appName", "StudyGarden_Student");
                sendExceptionMsgMap.put("videoID", dirInfo == null ? "-1" : dirInfo.videoId + "");
                sendExceptionMsgMap.put("phoneVersion", Build.MODEL);
                sendExceptionMsgMap.put("systemVersion",
                        android.os.Build.VERSION.RELEASE);
                sendExceptionMsgMap.put("appVersion", AbleApplication.versionName);
                sendExceptionMsgMap.put("courseID", myCourse.courseId);
                sendExceptionMsgMap.put("courseName", myCourse.courseName);
                sendExceptionMsgMap.put("userID", AbleApplication.userId);
                sendExceptionMsgMap.put("userName",
                        AbleApplication.config.getUser("realName"));
                // 学校信息
                sendExceptionMsgMap.put("schoolID", "0");
                sendExceptionMsgMap.put("schoolName", "0");
                hashMap.clear();
                hashMap.put("queueName", "APPVideoPlayer");
                hashMap.put("msg", GsonUtil.parseMapToJson(sendExceptionMsgMap)); //将HashMap转换为JSON串发送
                ThreadPoolUtils.execute(handler, jianKongUrl, hashMap, code26);
            } else {
                sendExceptionMsgMap.clear();
                if (obj == null || obj.length == 0) {
                    sendExceptionMsgMap.put("actionID", "1");
                    if (dirInfo != null) {
                        sendExceptionMsgMap.put("log", dirInfo.videoUrl);
                    } else {
                        sendExceptionMsgMap.put("log", "获取不到视频地址");
                    }
                } else {
                    String log = (String) obj[0];
                    sendExceptionMsgMap.put("actionID", "2");
                    sendExceptionMsgMap.put("log", log);
                }
                sendExceptionMsgMap.put("msgType", "3");
                sendExceptionMsgMap.put("UUID", uuid);
                hashMap.clear();
                hashMap.put("queueName", "APPVideoPlayer");
                hashMap.put("msg", GsonUtil.parseMapToJson(sendExceptionMsgMap));
                ThreadPoolUtils.execute(handler, jianKongUrl, hashMap, code27);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Closing an image question resumes playback, or reloads the entry when event 17 set
            // isPauseExit.
            if (v.getId() == R.id.closePictureView
                    || v.getId() == R.id.closePicture) {
                mVideoExamPictureView.setVisibility(View.GONE);
                imgVideoExam.setVisibility(View.GONE);
                if (isPauseExit) {
                    isPauseExit = false;
                    toPlay(false);
                } else {
                    videoPlayView.play();
                }
            } else if (v.getId() == R.id.showPiture) {
                // Opens the image question full size, named from the entry name and the current
                // second.
                if (TextUtils.isEmpty(mVideoExamInfo.content)) {
                    return;
                }
                mVideoExamPictureView.initValue(mVideoExamInfo.content,
                        dirInfo.name + "_" + videoPlayView.getCurrentTime());
                mVideoExamPictureView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.dirBtn) {
                showDirOrNote(true);
                viewPager.setCurrentItem(0, true);
            } else if (v.getId() == R.id.noteBtn) {
                showDirOrNote(false);
                viewPager.setCurrentItem(1, true);
            } else if (v.getId() == R.id.barrageEdit) {
                if (videoPlayView != null) {
                    String tag = barrageEdit.getTag().toString();
                    if ("false".equals(tag)) {
                        barrageEdit.setTag("true");
                        videoPlayView.showBarrageView(true);
                    } else {
                        barrageEdit.setTag("false");
                        videoPlayView.showBarrageView(false);
                    }
                }
            } else if (v.getId() == R.id.close) {
                mPopupWindow.dismiss();
            } else if (v.getId() == R.id.continue_study) {
                mPopupWindow.dismiss();
                mCurrentDaojishi = 5;

                if (checkVideoState(3)) {
                    videoPlayView.play();
                }

                if (checkVideoState(5)) {
                    playNextVideo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates zhumuUtils, which toActivity needs. When live info exists, it either requests
     * session details with code24 (liveType "1") or opens the live page directly.
     */
    private void goToJianMianKe() {
        zhumuUtils = new ZhumuUtils(this, handler, hashMap);
        if (mCourseEntity != null
                && mCourseEntity.courseStudy != null
                && mCourseEntity.courseStudy.liveInfo != null) {
            if ("1".equals(mCourseEntity.courseStudy.liveInfo.live.liveType)) {
                zhumuUtils.getZoomInfo(
                        mCourseEntity.courseStudy.liveInfo.live.liveId, code24,
                        mCourseEntity.courseStudy.liveInfo.live.studentInfo.classId);
            } else {
                Intent intent = new Intent();
                toActivity(intent);
                startActivity(intent);
            }
        }
    }

    /**
     * Chooses the last argument for zhumuUtils.toActivity: 0 when isCourseEnd is 1, 1 when
     * isDoAttendance is 1, 0 when isWatchOnline and isAgreeLeave are both 0, and 1 otherwise.
     * zhumuUtils must already exist. Nothing happens when any part of the live info is missing.
     */
    private void toActivity(Intent it) {
        if (mCourseEntity != null
                && mCourseEntity.courseStudy != null
                && mCourseEntity.courseStudy.liveInfo != null
                && mCourseEntity.courseStudy.liveInfo.live != null
                && mCourseEntity.courseStudy.liveInfo.live.studentInfo != null) {
            if (mCourseEntity.courseStudy.liveInfo.live.studentInfo.isCourseEnd == 1) {
                zhumuUtils.toActivity(it,
                        0,
                        mCourseEntity.courseStudy.liveInfo.live,
                        0);
            } else if (mCourseEntity.courseStudy.liveInfo.live.studentInfo.isDoAttendance == 1) {
                zhumuUtils.toActivity(it,
                        0,
                        mCourseEntity.courseStudy.liveInfo.live,
                        1);
            } else if (mCourseEntity.courseStudy.liveInfo.live.studentInfo.isWatchOnline == 0
                    && mCourseEntity.courseStudy.liveInfo.live.studentInfo.isAgreeLeave == 0) {

                zhumuUtils.toActivity(it,
                        0,
                        mCourseEntity.courseStudy.liveInfo.live,
                        0);
            } else {
                zhumuUtils.toActivity(it,
                        0,
                        mCourseEntity.courseStudy.liveInfo.live,
                        1);
            }
        }
    }

    // 签到接口
    private String signUrl = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";

    /**
     * Sends a sign-in for the live course with code25; handleMessage only resets that reply.
     */
    public void signPost(String liveCourseId) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("appLive", "1");
        hashMap.put("liveCourseId", liveCourseId);
        ThreadPoolUtils.execute(handler, signUrl, hashMap, code25, code25);
    }

    /**
     * Moves to the entry that getContinueStudyInfo returns. When chapter jumping is off and the
     * course state is not 3, it walks back from that entry's index to 0 and refuses if a video
     * entry in another chapter has learnState other than 1. With nothing left to study, outside
     * states 0 and 1, it opens ExamActivity with hasAllVideoFinished set.
     */
    private void playNextVideo() {
        if (hasNextVideoToStudy || checkVideoState(0) || checkVideoState(1)) {
            CourseDirInfo info = courseDir.getContinueStudyInfo(dirInfo);
            if (info != null) {
                changeProgress = 0;
                courseNote.clearData();
                // A null isJumpChapter counts as 0, which means jumping is off.
                boolean isJumpChapter = (myCourse.isJumpChapter != null ? myCourse.isJumpChapter : 0) == 1;
                if (isJumpChapter) {
                    int current = videoPlayView.getCurrentTime();
                    courseDir.saveHistory(dirInfo, current);
                    proDirInfo = dirInfo;
                    dirInfo = info;
                    checkLocalVideo();
                } else {
                    if (myCourse.courseState != 3) {
                        for (int index = info.dIndex; index > -1; index--) {
                            CourseDirInfo tem = courseDir.dirInfos.get(index);
                            if (tem.chapterId != info.chapterId) {
                                if (tem.learnState != 1) {
                                    if (tem.isVideo) {
                                        cancelToast(-1);
                                        showToast("请先完成上一章的学习");
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    int current = videoPlayView.getCurrentTime();
                    courseDir.saveHistory(dirInfo, current);
                    proDirInfo = dirInfo;
                    dirInfo = info;
                    checkLocalVideo();
                }
            }
        } else {
            if (myCourse != null) {
                if (checkVideoState(2)) {
                    videoPlayView.pause();
                }
                Intent it = new Intent(CourseDirectoryVideoActivity.this,
                        ExamActivity.class);
                it.putExtra("hasAllVideoFinished", true);
                it.putExtra("schoolId", mCourseEntity == null ? -1 : mCourseEntity.schoolId);
                it.putExtra("recruitId", myCourse.recruitId);
                it.putExtra("courseId", myCourse.courseId);
                it.putExtra("courseOpener", myCourse.courseOpener);
                it.putExtra("courseState", myCourse.courseState);
                it.putExtra("courseType", myCourse.courseType == null ? 1 : myCourse.courseType);
                if (mCourseEntity != null && mCourseEntity.courseStudy != null) {
                    it.putExtra("target", mCourseEntity.courseStudy.target);
                } else {
                    it.putExtra("target", 0);
                }
                startActivityForResult(it, 100);
            }
        }
    }

    /**
     * Chooses the starting entry after the directory is filled. A study target matches chapter and
     * lesson ids, and the section id when one is given, after removing ".0", so "12.0" matches 12.
     * Otherwise the first refresh takes the history index, or the first video entry when there is
     * none. A videoId from the intent then overrides this and starts playback, asking first when a
     * PC position came with it.
     */
    @Override
    public void initDataOver(String hisPoint, int hisIndex) {
        if (mIsTarget && mStudyInfoDto != null) {
            for (int i = 0; i < courseDir.dirInfos.size(); i++) {
                CourseDirInfo info = courseDir.dirInfos.get(i);
                if (info.isVideo) {
                    if (TextUtils.equals(mStudyInfoDto.chapterId.replace(".0", ""), info.chapterId + "")
                            && TextUtils.equals(mStudyInfoDto.lessonId.replace(".0", ""), info.lessonId + "")) {
                        if (TextUtils.isEmpty(mStudyInfoDto.sectionId)) {
                            dirInfo = courseDir.dirInfos.get(i);
                            curPoint.setText("继续学习 " + dirInfo.orderText);
                            courseDir.updateCurVideo(dirInfo.dIndex);
                            if (isAuto) {
                                checkLocalVideoByNet();
                            }
                            mIsTarget = false;
                            return;
                        } else {
                            if (TextUtils.equals(mStudyInfoDto.sectionId.replace(".0", ""), info.id + "")) {
                                dirInfo = courseDir.dirInfos.get(i);
                                curPoint.setText("继续学习 " + dirInfo.orderText);
                                courseDir.updateCurVideo(dirInfo.dIndex);
                                if (isAuto) {
                                    checkLocalVideoByNet();
                                }
                                mIsTarget = false;
                                return;
                            }
                        }
                    }
                }
            }
        }
        try {
            // A hisIndex of 0 or below counts as no history.
            if (isFirstRefresh && hisIndex <= 0) {
                for (int i = 0; i < courseDir.dirInfos.size(); i++) {
                    if (courseDir.dirInfos.get(i).isVideo) {
                        dirInfo = courseDir.dirInfos.get(i);
                        courseDir.updateCurVideo(dirInfo.dIndex);
                        break;
                    }
                }
                if (dirInfo == null) {
                    return;
                }
                curPoint.setText("开始学习 " + dirInfo.orderText);
            } else {
                // Later refreshes leave dirInfo unchanged.
                if (isFirstRefresh && hisIndex <= (courseDir.dirInfos.size() - 1)) {
                    dirInfo = courseDir.dirInfos.get(hisIndex);
                    if (dirInfo == null) {
                        return;
                    }
                    courseDir.updateCurVideo(hisIndex);
                    curPoint.setText("继续学习 " + hisPoint);
                    isFirstRefresh = false;
                }
                if (dirInfo == null) {
                    return;
                }
            }
            if (videoId > 0) {
                for (int i = 0; i < courseDir.dirInfos.size(); i++) {
                    CourseDirInfo temp = courseDir.dirInfos.get(i);
                    if (temp.isVideo && (temp.videoId == videoId)) {
                        dirInfo = temp;
                        if (timeProgress > 0) {
                            showPCDialog();
                        } else {
                            checkLocalVideo();
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same cache-or-full choice as init.
     */
    @Override
    public void onListRefresh() {
        if (!isGetCourseCache()) {
            DirectoryUrl.init().getCourseDirectory(handler, code21, myCourse);
        }
    }

    /**
     * Accepts at most one click per second. Types 2 and 3 are playable entries: tapping the one
     * already playing only shows a toast. Otherwise, if the entry is cached or the device is
     * online, it saves history, uploads the old entry with code13 and a score refresh, checks
     * chapter order unless jumping is allowed, and plays the new entry. Types 4 and 5 open
     * homework, and type 6 opens material.
     */
    @Override
    public void onDirectoryDirClick(CourseDirInfo info, int type) {
        try {
            if (limitTime == -1) {
                limitTime = System.currentTimeMillis();
            } else {
                long curTime = System.currentTimeMillis();
                if (curTime - limitTime < 1000) {
                    return;
                }
                limitTime = System.currentTimeMillis();
            }
            if (type == 2 || type == 3) {
                if (dirInfo != null && info.dIndex == dirInfo.dIndex && (checkVideoState(1) || checkVideoState(2))) {
                    cancelToast(-1);
                    showToast("正在播放当前选中视频");
                } else {
                    if (info.downState == 4 || AbleApplication.netWorkFlag) {
                        changeProgress = 0;
                        courseNote.clearData();
                        if ((myCourse.isJumpChapter == null ? 0 : myCourse.isJumpChapter) == 1) {
                            int current = videoPlayView.getCurrentTime();
                            courseDir.saveHistory(dirInfo, current);
                            proDirInfo = dirInfo;
                            isGetCurrentScore = true;
                            updateProgress(current, code13);
                            dirInfo = info;
                            checkLocalVideo();
                        } else {
                            if (myCourse.courseState != 3) {
                                // Chapter check example: choosing index 12 in chapter 3 fails if
                                // any video entry from index 12 down to 0 that belongs to another
                                // chapter has learnState other than 1.
                                for (int i = info.dIndex; i > -1; i--) {
                                    CourseDirInfo tem = courseDir.dirInfos.get(i);
                                    if (tem.chapterId != info.chapterId) {
                                        if (tem.learnState != 1) {
                                            if (tem.isVideo) {
                                                cancelToast(-1);
                                                showToast("请先完成上一章的学习");
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            int current = videoPlayView.getCurrentTime();
                            courseDir.saveHistory(dirInfo, current);
                            proDirInfo = dirInfo;
                            isGetCurrentScore = true;
                            updateProgress(current, code13);
                            dirInfo = info;
                            checkLocalVideo();
                        }
                    } else {
                        cancelToast(-1);
                        showToast("当前没有可用的网络！");
                    }
                }
            } else if (type == 4 || type == 5) { //查看作业
                if (myCourse != null && !checkVideoState(0)) {
                    videoPlayView.pause();
                    Intent it = new Intent(this, ExamActivity.class);
                    // hasAllVideoFinished is true when getContinueStudyInfo finds nothing starting
                    // from the beginning.
                    it.putExtra("hasAllVideoFinished", courseDir.getContinueStudyInfo(null) == null);
                    it.putExtra("schoolId", mCourseEntity == null ? -1 : mCourseEntity.schoolId);
                    it.putExtra("recruitId", myCourse.recruitId);
                    it.putExtra("courseId", myCourse.courseId);
                    it.putExtra("courseOpener", myCourse.courseOpener);
                    it.putExtra("courseState", myCourse.courseState);
                    it.putExtra("courseType", myCourse.courseType == null ? 1 : myCourse.courseType);
                    if (mCourseEntity != null && mCourseEntity.courseStudy != null) {
                        it.putExtra("target", mCourseEntity.courseStudy.target);
                    } else {
                        it.putExtra("target", 0);
                    }
                    startActivityForResult(it, 100);
                }
            } else if (type == 6) {
                if (!checkVideoState(0)) {
                    int current = videoPlayView.getCurrentTime();
                    courseDir.saveHistory(dirInfo, current);
                    videoPlayView.pause();
                    Intent intent = new Intent(this, CourseMaterialSearchActivity.class);
                    intent.putExtra("courseName", myCourse.courseName);
                    intent.putExtra("lessonId", info.id + "");
                    intent.putExtra("courseId", myCourse.courseId);
                    intent.putExtra("title", "课程资料");
                    intent.putExtra("flag", true);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchChapter(View v, MotionEvent e, String content) {
        if (courseDir != null) {
            courseDir.onTouchChapter(v, e, content);
        }
    }

    /**
     * Download button for an entry. It needs a duration and passes the same chapter check. Then,
     * by downState: 2 calls stopLoader with 3; 4 plays the file, asking first when the same entry
     * is streaming; any other state needs network and storage, and asks on any network value other
     * than 1 before startDown.
     */
    @Override
    public void onDownVideo(CourseDirInfo di) {
        try {
            if (TextUtils.isEmpty(di.videoSize)
                    || "00:00:00".equals(di.videoSize)) {
                cancelToast(-1);
                showToast("请尝试重新刷新视频列表!");
            } else {
                if (myCourse.courseState != 3) {
                    for (int index = di.dIndex; index > -1; index--) {
                        CourseDirInfo tem = courseDir.dirInfos.get(index);
                        if (tem.chapterId != di.chapterId) {
                            if (tem.learnState != 1) {
                                if (tem.isVideo) {
                                    cancelToast(-1);
                                    showToast("请先完成上一章的学习");
                                    return;
                                }
                            }
                        }
                    }
                }
                if (di.downState == 2) {
                    courseDir.stopLoader(di, 3);
                } else {
                    if (di.downState == 4) {
                        if (dirInfo != null
                                && (di.dIndex == dirInfo.dIndex)
                                && (checkVideoState(1) || checkVideoState(2) || checkVideoState(3))) {
                            if (isPlayCache) {
                                onDirectoryDirClick(di, di.dType);
                            } else {
                                videoPlayView.pause();
                                showPlayCacheDialog();
                            }
                        } else {
                            onDirectoryDirClick(di, di.dType);
                        }
                    } else if (!AbleApplication.netWorkFlag) {
                        cancelToast(-1);
                        showToast("当前没有可用的网络！");
                    } else {
                        if (!FileUtil.isSDCard()) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPicture(Bitmap bm) {
        if (bm != null) {
            showImageDialog(bm);
        }
    }

    @Override
    public void onAudioClick(int index, int id) {

    }

    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
    }

    /**
     * Acts only between onStart and onStop, and only when the value differs from netState. -1
     * saves history and sets isNetPause. 1 resumes a network pause, and reloads a stream that
     * reached state 4 after playback had started. 2 pauses a playing stream and asks, with playWay
     * telling the dialog whether to reload.
     */
    @Override
    public void onNetStateChange(int state) {
        if (!isActivityStop) {
            try {
                if (netState != state) {
                    if (state == -1) {
                        if (netStateDialog != null) {
                            netStateDialog.dismiss();
                        }
                        courseDir.saveHistory(dirInfo, videoPlayView.getCurrentTime());
                        if (checkVideoState(2) || checkVideoState(3) || checkVideoState(4)) {
                            cancelToast(-1);
                            showToast("当前没有可用的网络！");
                        }
                        isNetPause = true;
                        netState = state;
                    } else if (state == 1) {
                        if (netStateDialog != null) {
                            netStateDialog.dismiss();
                        }
                        if (checkVideoState(3) && isNetPause) {
                            videoPlayView.play();
                        }
                        if (netState == -1 && isPlayed && checkVideoState(4)) {
                            netState = state;
                            if (!isPlayCache) {
                                toPlay(false);
                            }
                        }
                        isNetPause = false;
                        netState = state;
                    } else if (state == 2) {
                        if (checkVideoState(2)) {
                            playWay = 2;
                            isNetPause = true;
                            netState = state;
                            if (!isPlayCache) {
                                videoPlayView.pause();
                                showNetStateDialog();
                            }
                        }
                        if (netState == -1 && isPlayed) {
                            if (checkVideoState(4)) {
                                playWay = 1;
                                netState = state;
                                if (!isPlayCache) {
                                    showNetStateDialog();
                                }
                            } else if (checkVideoState(3)) {
                                playWay = 2;
                                netState = state;
                                if (!isPlayCache) {
                                    showNetStateDialog();
                                }
                            }
                        }
                        netState = state;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back closes the question view, then the picture question, then the image question, then
     * leaves landscape; in portrait it acts like player event 2. Only ACTION_DOWN of back is
     * consumed, and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mVideoExamView.getVisibility() == View.VISIBLE) {
                        mVideoExamView.setVisibility(View.GONE);
                    } else if (mVideoExamPictureView.getVisibility() == View.VISIBLE) {
                        mVideoExamPictureView.setVisibility(View.GONE);
                    } else if (imgVideoExam.getVisibility() == View.VISIBLE) {
                        imgVideoExam.setVisibility(View.GONE);
                    } else {
                        if (videoPlayView.isLandscape()) {
                            changeScreen();
                        } else {
                            int current = videoPlayView.getCurrentTime();
                            courseDir.saveHistory(dirInfo, current);
                            updateProgress(current, code3);
                            if (viewPager.getCurrentItem() == 0) {
                                if (checkVideoState(2)) {
                                    showFinishDialog();
                                } else {
                                    destoryView();
                                }
                            } else {
                                viewPager.setCurrentItem(0, false);
                            }
                        }
                    }
                    handled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Request 3 is the note screens, and result 7 seeks to the returned note time. Request 4
     * clears the PC start values and, on result 100, reloads the directory. Request 100 passes
     * result 300 on to this activity's caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 3) {// 笔记操作返回
                if (resultCode == 3 || resultCode == 4) {
                    onRefList();
                } else if (resultCode == 7) {
                    String videoTime = data.getStringExtra("videoTime");
                    boolean isRef = data.getBooleanExtra("isRef", true);
                    if (videoPlayView != null) {
                        videoPlayView.seekTo(courseNote.getIntTime(videoTime));
                    }
                    if (isRef) {
                        onRefList();
                    }
                }
            } else if (requestCode == 4) {
                videoId = -1;
                timeProgress = -1;
                if (resultCode == 100) {
                    courseDir.notifyDataSetChanged();
                    if (!isGetCourseCache()) {
                        DirectoryUrl.init().getCourseDirectory(handler, code21, myCourse);
                    }
                }
            } else if (requestCode == 100) {
                if (resultCode == 300) {
                    setResult(300);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the player when the screen turns off, and forces portrait when the locale changes.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                //开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                //锁屏
                if (videoPlayView != null) {
                    videoPlayView.pause();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                //解锁
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * The question view closed: playback resumes or reloads, then the answers are submitted with
     * code16. Each value lists option ids with a trailing comma, which is removed first: "3,5,"
     * becomes "3,5".
     */
    @Override
    public void onCloseView(Map<String, String> map) {
        if (mVideoExamView.getVisibility() == View.VISIBLE) {
            mVideoExamView.setVisibility(View.GONE);
        }
        if (isPauseExit) {
            isPauseExit = false;
            toPlay(false);
        } else {
            videoPlayView.play();
        }
        if (map != null && map.size() > 0) {
            List<SaveVideoExamInfo> infos = new ArrayList<>();
            for (Map.Entry<String, String> maps : map.entrySet()) {
                if (maps != null) {
                    SaveVideoExamInfo info = new SaveVideoExamInfo();
                    info.questionId = maps.getKey();
                    if (maps.getValue().endsWith(",")) {
                        info.optionIds = maps.getValue().substring(0, maps.getValue().length() - 1);
                    } else {
                        info.optionIds = maps.getValue();
                    }
                    infos.add(info);
                }
            }
            DirectoryUrl.init().commitVideoExam(handler, code16, dirInfo, BaseUtil.initGson().toJson(infos));
        }
    }

    /**
     * Called by VideoExamView after loading: on success the question is shown, otherwise playback
     * resumes and the view stays hidden.
     */
    @Override
    public void dataLoadStatus(boolean isSuccess) {
        if (pd != null && !isFinishing()) {
            pd.dismiss();
        }
        if (isSuccess) {
            mVideoExamView.setVisibility(View.VISIBLE);
            mVideoExamView.notifyDateChanged();
        } else {
            videoPlayView.play();
            mVideoExamView.setVisibility(View.GONE);
        }
    }

    /**
     * 视频字幕数据
     */
    public class VideoSubtitleResponse {

        public String status;

        public String msg;

        public List<CourseDirectoryVideoActivityNew.SubtiltleInfo> rt;
    }

    public class SubtiltleInfo {
        //创建人
        public Integer createUser;
        //创建时间
        public String createTime;
        //删除人
        public Integer deleteUser;
        //删除时间
        public String deleteTime;
        //主键ID
        public Long id;
        //视频ID
        public Integer videoId;
        //语种
        public Integer language;
        //字幕标题
        public String title;
        //字幕路径
        public String path;
        //校验信息
        public String checksum;
    }

    public class ScoreRuleResponse {
        public String status;
        public ScoreContent rt;
    }

    public class ScoreContent {
        public String finalExamScoreShare;
        public String totalScore;
        public String meetCourseScoreShare;
        public Integer courseId;
        public String bbsScore;
        public String onlineScoreShare;
    }

    public class ImportScoreModelResponse {
        public String status;
        public int rt;
        public int schoolId;
    }

    /**
     * Progress reply; code3 and code13 strip the percent sign from studyPercenter before parsing.
     */
    public class UpdateResponse {
        public String studyPercenter;
    }

    public class IDResponse {
        public String code;
        public String desc;
        public String letvId;
        public String letvUnique;
        public String videoId;
        public String videoStatus;
    }

    /**
     * Questions keyed by the second, as a string, at which they appear; videoExamAction looks up
     * the current second here.
     */
    public class VideoExamResponse {
        public String status;
        public String msg;
        public Map<String, VideoExamInfo> rt;
    }

    public class VideoExamInfo {
        public String content; // 问卷内容
        public int questionType; // 问卷类型 1：网页，其他：图片
    }

    public class DirectoryResponse_ implements Serializable {
        private static final long serialVersionUID = 1L;
        public int lastLearnId;
        public int lastLearnLessonType;
        public int courseType;
        public CourseDirResult rt;
    }

    public class JsonNoteList {
        public int pageIndex;
        public int count;
        public ArrayList<Note> result;
    }

    public static class BarrageInfo {
        public String cOMMENT;
        public String iSDELETED;
        public int pageSize;
        public int vIDEOSIZE;
        public int pOSTSID;
        public int uSERID;
        public int iD;
        public String pOSTSTYPE;
        public int time;
        public String uSERNAME;
    }

    public class BarrageResponse {
        public ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> comments;
    }

    /**
     * Fixed adapter over the two views, which are added and removed directly, so each view can sit
     * at only one position.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public void destroyItem(ViewGroup viewpager, int position, Object object) {
            viewpager.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup viewpager, int position) {
            viewpager.addView(views.get(position));
            return views.get(position);
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * Cross-fades the two pages: an offset of 0.3 leaves the page at position at alpha 0.7 and
         * the other at 0.3. 1 - position selects the other page, which works only with two pages.
         */
        @Override
        @SuppressLint("NewApi")
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (Build.VERSION.SDK_INT > 14) {
                views.get(position).setAlpha(1 - positionOffset);
                views.get(1 - position).setAlpha(positionOffset);
            }
        }

        /**
         * Page 1 shows the notes only when the directory has entries and one is selected. It
         * captures the current time label and noteVideoTime for a new note.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                showDirOrNote(true);
            } else if (position == 1) {
                showDirOrNote(false);
                if (courseDir.dirInfos.size() > 0 && dirInfo != null) {
                    courseNote.getView().setVisibility(View.VISIBLE);
                    courseNote.setChapterName(dirInfo.txtNum + "\t" + dirInfo.name);
                    courseNote.setTime(courseNote.getTime(videoPlayView.getCurrentTime()));
                    noteVideoTime = courseNote.getTime(createNoteTime);
                    if (courseNote.nis.size() == 0) {
                        pageIndex = 1;
                    }
                } else {
                    courseNote.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Parses the downloaded subtitle file for pathUrl on a pooled thread; subtitleList is replaced
     * only when a file path is found.
     */
    private void parseSubtitle() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String filePath = null;
                DownloadInfo mDownloadInfo = null;
                DownloadTask mDownLoadTask = DownloadManager
                        .getInstance().getDownloadTask(
                                pathUrl);
                if (mDownLoadTask != null) {
                    mDownloadInfo = mDownLoadTask.getDownloadInfo();
                }
                if (mDownloadInfo != null) {
                    filePath = mDownloadInfo.getPath();
                }
                if (!TextUtils.isEmpty(filePath)) {
                    subtitleList = SubtitleTool.parseSrt(filePath);
                }
            }
        });
    }

    /**
     * Called on each tick with the position in milliseconds. It finds the first cue with begin <
     * position < end, so the exact boundaries show nothing: a cue from 1000 to 3500 shows at 2000
     * but not at 1000. Both lines of the cue are joined; with no cue, or with subtitles turned
     * off, the text is cleared.
     */
    private void showSubtitle(long currentPosition) {
        if (!isHaveSubtitle || subtitleList == null || subtitleList.size() == 0)
            return;
        if (isShowSubtitle) {
            SubtiltleVtt mSubtiltleVtt = null;
            for (int i = 0; i < subtitleList.size(); i++) {
                SubtiltleVtt temp = subtitleList.get(i);
                if (currentPosition > temp.getBeginTime()
                        && currentPosition < temp.getEndTime()) {
                    mSubtiltleVtt = temp;
                    break;
                }
            }

            if (mSubtiltleVtt != null) {
                String string = null;
                if (!TextUtils.isEmpty(mSubtiltleVtt.getFirstContent())) {
                    string = mSubtiltleVtt.getFirstContent();
                }
                if (!TextUtils.isEmpty(mSubtiltleVtt.getSecondContent())) {
                    string = (string == null ? "" : string) + mSubtiltleVtt.getSecondContent();
                }
                videoPlayView.setShowSubtitleContent(string);
            } else {
                videoPlayView.setShowSubtitleContent("");
            }
        } else {
            if (videoPlayView.getShowSubtitleTv() != null
                    && videoPlayView.getShowSubtitleTv().getVisibility() == View.VISIBLE) {
                videoPlayView.setShowSubtitleContent("");
            }
        }

    }

    /**
     * Applies a subtitle choice: -1 follows the system language, -2 turns subtitles off, and any
     * other value selects a language. Language 0 labels the chooser 中文, anything else 英文. The file
     * at pathUrl is downloaded when missing or older than intervalTime, and parsed directly
     * otherwise.
     */
    private void resolveJson(int type) {
        if (tempList == null || tempList.size() == 0 || !isHaveSubtitle) {
            return;
        }
        if (subtitleList != null) {
            subtitleList.clear();
        }

        if (subtitleInfoList == null) {
            subtitleInfoList = new ArrayList<CourseDirectoryVideoActivityNew.SubtiltleInfo>();
        } else {
            subtitleInfoList.clear();
        }
        subtitleInfoList.addAll(tempList);
        subtitleInfoList.add(mInfo);
        subtitleType = type;
        try {
            int language = 0;
            isShowSubtitle = true;
            if (type == -1) {
                language = FileUtil.getSysLanguage(this);
            } else if (type == -2) {
                isShowSubtitle = false;
                subtitleInfoList.remove(mInfo);
                videoPlayView.setChoseTypeContent("无");
                return;
            } else {
                language = type;
            }

            if (language == 0) {
                videoPlayView.setChoseTypeContent("中文");
            } else {
                videoPlayView.setChoseTypeContent("英文");
            }
            CourseDirectoryVideoActivityNew.SubtiltleInfo mSubtiltleInfo = null;
            for (CourseDirectoryVideoActivityNew.SubtiltleInfo subtiltleInfo : tempList) {
                if (subtiltleInfo.language != null) {
                    if (language == subtiltleInfo.language) {
                        pathUrl = subtiltleInfo.path;
                        mSubtiltleInfo = subtiltleInfo;
                        break;
                    }
                }
            }
            // The chooser lists only the other options, so the active one is removed; the sentinel
            // stays unless subtitles are off.
            subtitleInfoList.remove(mSubtiltleInfo);

            if (!TextUtils.isEmpty(pathUrl)) {
                String filePath = null;
                DownloadInfo mDownloadInfo = null;
                DownloadTask mDownLoadTask = DownloadManager
                        .getInstance().getDownloadTask(
                                pathUrl);
                if (mDownLoadTask != null) {
                    mDownloadInfo = mDownLoadTask.getDownloadInfo();
                }
                if (mDownloadInfo != null) {
                    filePath = mDownloadInfo.getPath();
                }
                File file = null;
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }

                // Stored under "loadTimeKey" plus the hash code of pathUrl. It is 0 when nothing
                // is stored, which always counts as older than a day.
                long time = AbleApplication.config.getTimeLong("loadTimeKey" + pathUrl.hashCode(), 0);
                if (file == null || !file.exists() || (System.currentTimeMillis() - time) > intervalTime) {
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DownloadManager.getInstance().startDownload(
                                        pathUrl, mDownloadViewHolder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    parseSubtitle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only success does anything: it stamps the download time that resolveJson checks, then parses
     * the file.
     */
    private DownloadViewHolder mDownloadViewHolder = new DownloadViewHolder() {
        @Override
        protected void onLoading(long total, long current) {
        }

        @Override
        protected void onWaiting() {
        }

        @Override
        protected void onSuccess() {
            AbleApplication.config.setTimeLong("loadTimeKey" + pathUrl.hashCode(), System.currentTimeMillis());
            parseSubtitle();
        }

        @Override
        protected void onStopped() {
        }

        @Override
        protected void onNoneTask() {
        }

        @Override
        protected void onError() {
        }

    };

    /**
     * Shows a chooser 81 dp wide under the subtitle button, rebuilt with a fresh list each time.
     * Picking an entry applies its language and clears the current line. Nothing appears until
     * resolveJson has run once.
     */
    private void showChoseSubtitle() {
        if (subtitleInfoList == null) {
            return;
        }
        if (window == null) {
            window = new PopupWindow();
            window.setWidth(DisplayUtil.dip2px(this, 81));
            window.setBackgroundDrawable(new ColorDrawable(
                    android.R.color.transparent));
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
        }
        View view = View.inflate(this, R.layout.view_subtitle_chose_course,
                null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ChoseSubtitleAdapter adapter = new ChoseSubtitleAdapter(this, subtitleInfoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                resolveJson(subtitleInfoList.get(position).language);
                videoPlayView.setShowSubtitleContent("");
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        window.setContentView(view);
        window.showAsDropDown(videoPlayView.getChoseTypeTv());
    }
}
