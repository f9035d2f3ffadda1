/*
 * Drives a course screen that shows the chapter directory, plays lesson videos from a stream or a
 * decrypted local download, and reports study progress. Network replies and a one-second tick all
 * arrive in handleMessage, keyed by the codeN values: success is handled on msg.what and failure
 * on msg.arg1. Selecting an item moves dirInfo into proDirInfo, then checkLocalVideo picks
 * playCacheVideo or toPlay. toPlay fetches subtitles, in-video questions and stream lines before
 * playback starts. Player callbacks in onVideoEvent drive history, subtitles, questions and
 * updateProgress, which falls back to saveProgress when offline or when a report fails.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.BaseUtil;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean2;
import com.ralnoto.wisdomtree.course.course.activity.widget.CustomSelectLineView;
import com.ralnoto.wisdomtree.course.course.activity.widget.CustomSelectRateView;
import com.ralnoto.wisdomtree.course.course.activity.widget.SensorOrientationChangeNotifier;
import com.ralnoto.wisdomtree.course.course.activity.widget.SpinnerLinePopupWindow;
import com.ralnoto.wisdomtree.course.course.activity.widget.SpinnerRatePopupWindow;
import com.ralnoto.wisdomtree.course.course.adapter.ChoseSubtitleAdapter;
import com.ralnoto.wisdomtree.course.homework.activity.ExamActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteAllListActivity;
import com.ralnoto.wisdomtree.course.note.activity.NoteCourseList;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.meetingclass.MeetingClassActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.NewForumCourseActivity;
import com.ralnoto.wisdomtree.newforum.utils.CompressPicUtil2;
import com.ralnoto.wisdomtree.playersubtitle.SubtiltleVtt;
import com.ralnoto.wisdomtree.playersubtitle.SubtitleTool;
import com.ralnoto.wisdomtree.study.CourseEntity;
import com.ralnoto.wisdomtree.study.StudyFragment;
import com.ralnoto.wisdomtree.utils.CollectionsUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.NetStateListener;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.videocache.CacheVideoPlayActivityNew;
import com.ralnoto.wisdomtree.videocache.VideoCacheResult;
import com.ralnoto.wisdomtree.vlc.VlcVideoPlayView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.NoScrollViewPager;
import com.ralnoto.wisdomtree.widget.VideoExamPictureView;
import com.ralnoto.wisdomtree.widget.VideoExamView;
import com.ralnoto.wisdomtree.xdownload.DownloadInfo;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;
import com.ralnoto.wisdomtree.xdownload.DownloadViewHolder;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CourseDirectoryVideoActivityNew extends BaseActivity implements View.OnClickListener, CourseDirectoryDirNew.OnCourseDirListener, CourseDirectoryDirAdapter.OnDirectoryDirListener, VlcVideoPlayView.OnVideoEventListener, VideoExamView.OnVideoExamListener, MyPictureView1.OnPictureListener, NetStateListener, SensorOrientationChangeNotifier.Listener {
    /**
     * Public codes for the two playback speeds. The rate field and changeRate use the same values,
     * 1 for 1.0x and 2 for 1.5x, but write them as literals.
     */
    public static final int RATE_ONE = 1;
    public static final int RATE_ONE_HALF = 2;
    private static final String ScoreUrl = IP.HXAPP + "/appstudent/student/home/findProcessAndScore";
    /**
     * Request codes. Each network call passes one of these as its message code, and handleMessage
     * matches it against msg.what for a parsed reply. A success branch that finishes sets msg.arg1
     * to -1 or returns early. Otherwise the trailing msg.arg1 checks run, and they act as the
     * failure handlers. code2 is never sent to the server: it is the one-second tick posted by
     * startTime.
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
    private final int code29 = 29;
    private final int code30 = 30;
    private final int code31 = 31;
    /**
     * Identifier passed to WXAPIFactory.createWXAPI and registerApp the first time initWeChat
     * builds the WeChat API object.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private MyAlertDialog cachePlayDialog;
    private View closePictureView;
    private CourseDirectoryDirNew courseDir;
    private MainCourseInfoJson.CourseList courseList;
    private NoteCourseList courseNote;
    /**
     * Index into dirInfoLineList of the chosen stream line. The click handlers set it as soon as a
     * change request is sent. They write it back into the pickers when a click is refused during
     * loading, and the code31 reply applies it to both pickers.
     */
    private int currentLinePosition;
    /**
     * Item being played or about to be played. Each switch first copies it into proDirInfo, so a
     * code13 progress reply updates the item just left. The failure paths in toPlay and
     * playCacheVideo restore the previous item from proDirInfo.
     */
    private CourseDirInfo dirInfo;
    /**
     * Single list instance shared by the portrait and landscape line pickers. The code30 reply
     * refills it in place, and a code30 failure empties it.
     */
    private ArrayList<StreamBean.StreamLine> dirInfoLineList;
    /**
     * Last parsed directory, set by the code21 reply from the network or by the code28 branch from
     * the cached string. The code1 branch turns it into directory rows.
     */
    private DirectoryResponse directoryR;
    private MyAlertDialog finishDialog;
    private RelativeLayout imgVideoExam;
    /**
     * Set by the code19 subtitle reply when the server returns at least one subtitle, and cleared
     * whenever a new item starts. resolveJson, showSubtitle and the subtitle chooser button all
     * test it.
     */
    private boolean isHaveSubtitle;
    /**
     * Keys are playback seconds as strings, taken from videoExamR. The value becomes true once the
     * question at that second has been shown, so videoExamAction fires each question once until
     * event type 15 resets every value to false.
     */
    private Map<String, Boolean> isShowViewExam;
    /**
     * Directory JSON returned by getCache4CourseInfo. The code28 branch parses it instead of a
     * network body.
     */
    private String mCache;
    private ChoseSubtitleAdapter mChoseSubtitleAdapter;
    private CourseEntity mCourseEntity;
    private DownloadManager mDownloadManager;
    private InputMethodManager mImm;
    private boolean mIsTarget;
    private CustomSelectLineView mLanscapeLineSelect;
    private CustomSelectRateView mLanscapeRateSelect;
    /**
     * Height in pixels of the portrait rate popup, computed once from 60 units by
     * TypedValue.applyDimension. It is subtracted from the anchor's y so the popup sits above the
     * button.
     */
    private int mRatePopupHeight;
    private VideoExamInfo mVideoExamInfo;
    private VideoExamPictureView mVideoExamPictureView;
    private VideoExamView mVideoExamView;
    private LinearLayout mVideoListLayout;
    private MyCourse myCourse;
    private MyAlertDialog netStateDialog;
    private MyAlertDialog noWifiDialog;
    /**
     * Item waiting for the user to confirm the no-WiFi download dialog. It is read by that
     * dialog's confirm button.
     */
    private CourseDirInfo noWifiDirInfo;
    /**
     * Note id from the directory reply. While it is still 0, the save listener refuses to create a
     * note.
     */
    private int noteId;
    /**
     * Switches the screen to sensor-driven orientation, but only while the player is visible and
     * system auto-rotate is on. It is posted with a delay by onOrientationChange and by event type
     * 10, and removed before every manual orientation change so a pending switch cannot override
     * it.
     */
    private Runnable orationRunnable;
    /**
     * URL of the subtitle file for the chosen language. It is also the key of the download task
     * and of the stored download time. toPlay and playCacheVideo set it to null for each new item.
     */
    private String pathUrl;
    private MyAlertDialog pcScanDialog;
    private CourseDirInfo proDirInfo;
    /**
     * Current speed code: 1 means 1.0x and 2 means 1.5x. It is passed to the rate pickers so they
     * highlight the active speed.
     */
    private int rate;
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    private ImageView showPiture;
    private SpinnerLinePopupWindow spinnerLineWindow;
    private SpinnerRatePopupWindow spinnerRateWindow;
    /**
     * Start position in seconds from the launching intent, or -1 when none is given. The 重播 button
     * and the first ready event reset it to -1.
     */
    private int timeProgress;
    private RelativeLayout topLayout;
    private MyAlertDialog videoDownDialog;
    private VideoExamResponse videoExamR;
    /**
     * Video id from the intent that initDataOver opens first. It is cleared to -1 after the first
     * ready event, so later items resume from the local history instead.
     */
    private int videoId;
    private int videoIndex;
    private VlcVideoPlayView videoPlayView;
    /**
     * Position formatted by FileUtil.formatTime at the last report. It is sent with the progress
     * request and written into the local record by saveProgress, and it starts at "00:00:00" for
     * each item.
     */
    private String videoTime;
    private NoScrollViewPager viewPager;
    private ArrayList<View> views;
    private PowerManager.WakeLock wakeLock;
    private int width;
    /**
     * Per-item study state from the lighter directory reply. It is non-null only on the
     * cached-directory path, where code1 passes it to initCourseDirInfo. The full code21 reply
     * resets it to null.
     */
    Map<String, DirectoryResponseLess.StudiedInfo> mStudiedInfoMap = null;
    private SharedPreferences mSharedPreferences = null;
    private final String urlNewNote = IP.ONLINE + "/onlineSchool/app/noteApp/saveNoteContent";
    private String GET_STREAM_URL = IP.HXAPP + "/appstudent/student/live/getLineList";
    private String Change_Line_Url = IP.HXAPP + "/appstudent/student/live/changeLine";
    private boolean isRun = false;
    private final long CACHE_SECOND = 86400;
    /**
     * Parsed subtitle cues. parseSubtitle writes this field from a pool thread, and showSubtitle
     * reads it on every playback tick.
     */
    private ArrayList<SubtiltleVtt> subtitleList = null;
    /**
     * Raw subtitle list from the code19 reply. subtitleInfoList is built from it plus the mInfo
     * "off" entry, and that list backs the chooser adapter.
     */
    private List<SubtiltleInfo> tempList = null;
    private List<SubtiltleInfo> subtitleInfoList = null;
    private Dialog imagedialog = null;
    private Dialog shareDialog = null;
    /**
     * False while the user has chosen the "off" entry. showSubtitle then clears any visible text
     * instead of looking up cues.
     */
    private boolean isShowSubtitle = true;
    /**
     * Language the user last chose. -1 follows the system language and -2 turns subtitles off.
     * Each new item's code19 reply calls resolveJson with this value, so the choice carries across
     * items.
     */
    private int subtitleType = -1;
    private PopupWindow window = null;
    /**
     * Sentinel chooser entry whose language is -2. It is appended after the server's subtitles,
     * and choosing it calls resolveJson(-2), which turns subtitles off.
     */
    private SubtiltleInfo mInfo = null;
    public ViewPropertyAnimatorListener mAnimatorShowListener = null;
    public ViewPropertyAnimatorListener mAnimatorGoneListener = null;
    private final long intervalTime = 86400000;
    private int scoreType = 0;
    /**
     * Control bars auto-hide after a countdown. Every interaction resets hideTime to hideNum, and
     * countTimeAction decrements it once per one-second tick while the video plays.
     */
    private int hideNum = 5;
    private int hideTime = this.hideNum;
    /**
     * Reused holder for the time and cache pair that setCache4CourseInfo writes as JSON.
     */
    private HashMap<String, String> mCacheMap = new HashMap<>();
    /**
     * Becomes true on the first tick that finds the video playing. onNetStateChange uses it to
     * tell a network loss mid-session from one before anything played.
     */
    private boolean isPlayed = false;
    /**
     * Seconds of playback counted since the last progress report, raised by one on each playing
     * type-23 event. updateProgress copies it into studyTotalTime_, and saveProgress adds that
     * copy to the locally stored total and then clears it.
     */
    private int studyTotalTime = 0;
    private int studyTotalTime_ = 0;
    /**
     * True while the current source is a local decrypted download. encryptPreVideo and
     * encryptNowVideo act only then, and onNetStateChange skips prompts and restarts for it.
     */
    private boolean isPlayCache = false;
    /**
     * Cleared only when initDataOver picks the item by index. Until then, each directory refresh
     * may choose dirInfo again.
     */
    private boolean isFirstRefresh = true;
    /**
     * False until the first ready event for the current source has run the one-time resume seek.
     * useNewStreamToPlay and playCacheVideo clear it for each new source, and an early stop clears
     * it again.
     */
    private boolean isPlay = false;
    /**
     * True between onStop and onResume. Ready and tick events arriving then pause the player
     * instead of acting.
     */
    private boolean isActivityStop = true;
    /**
     * Last known network type, compared with the value passed to onNetStateChange. checkWifiState
     * plays without asking only at 1. onNetStateChange treats -1 as no network and 2 as a state
     * that needs the non-WiFi prompt.
     */
    private int netState = 1;
    /**
     * Time of the last accepted directory tap, or -1 before the first. onDirectoryDirClick ignores
     * taps less than 1000 ms after it, and showPlayCacheDialog refreshes it.
     */
    private long limitTime = -1;
    /**
     * Marks that playback was paused because of a network change, so a return to state 1 resumes a
     * paused video.
     */
    private boolean isNetPause = false;
    /**
     * Chooses what the non-WiFi confirm button does. 1 restarts through checkLocalVideo; 2 only
     * dismisses the dialog.
     */
    private int playWay = 1;
    /**
     * Set when event type 25 finds the player paused. Closing a question view then restarts the
     * item through checkLocalVideo instead of calling play.
     */
    private boolean isPauseExit = false;
    /**
     * Height of the question view, captured once by event type 16 before the view is hidden.
     */
    private int mVideoExamViewHeight = -1;
    /**
     * Set by error event type 21. The next ready event seeks back to the saved history position
     * without showing the toast.
     */
    private boolean isError = false;
    /**
     * Set by event type 25 when it pauses a playing video. Event type 24 clears it and resumes
     * that video.
     */
    private boolean isAutoPlay = false;
    private String APP_ID_QQ = "YOUR_QQ_APP_ID";
    private String shareContent = "";
    private String shareUrl = "http://share.example/CreateCourse/course/newAppHome?";
    private Tencent tencent = null;
    private IWXAPI wxapi = null;
    /**
     * Becomes true once the user accepts the non-WiFi prompt in checkWifiState. After that the
     * prompt is not shown again for this activity instance.
     */
    private boolean hasMoney = false;
    private boolean isSensor = false;
    private boolean canSensor = false;
    /**
     * Random id with the dashes removed, made once per activity instance. Every monitoring message
     * from sendException carries it.
     */
    private String uuid = UUID.randomUUID().toString().replace("-", "");
    /**
     * Time of the last monitoring message. sendException drops calls that come less than 100 ms
     * later.
     */
    private long lastSendExceptionTime = 0;
    private HashMap<String, String> sendExceptionMsgMap = new HashMap<>();
    private String jianKongUrl = "http://monitor.example/sendMsgPost";
    /**
     * Holds the position and request code of a report deferred while a token is fetched with
     * code29. The token reply replays it. On token failure, the stored code picks whether dirInfo
     * (code3) or proDirInfo gets the local save.
     */
    private int[] updateProgressArgs = new int[2];
    /**
     * Callbacks for subtitle downloads started by resolveJson. Only a successful download has an
     * effect.
     */
    private DownloadViewHolder mDownloadViewHolder = new DownloadViewHolder() {
        @Override
        protected void onWaiting() {
        }

        @Override
        protected void onStopped() {
        }

        @Override
        protected void onSuccess() {
            // pathUrl is reset to null when a new item starts, so a download finishing after that
            // is ignored.
            if (CourseDirectoryVideoActivityNew.this.pathUrl == null) {
                return;
            }
            // The finish time is stored under the hash of the URL. resolveJson reuses the file for
            // 86400000 ms (one day) after this time before downloading it again.
            AbleApplication.config.setTimeLong("loadTimeKey" + CourseDirectoryVideoActivityNew.this.pathUrl.hashCode(), System.currentTimeMillis());
            CourseDirectoryVideoActivityNew.this.parseSubtitle();
        }

        @Override
        protected void onError() {
        }

        @Override
        protected void onNoneTask() {
        }

        @Override
        protected void onLoading(long total, long current) {
        }
    };

    class Json {
        public long currentTime;
        public Rt rt;
    }

    /**
     * Reply to a progress report. rt carries the study percentage as text such as "37.5%", and
     * token replaces the stored report token.
     */
    public class UpdateResponse {
        public String msg;
        public String rt;
        public String status;
        public String token;
    }

    public static class BarrageInfo {
        public String cOMMENT;
        public int iD;
        public String iSDELETED;
        public int pOSTSID;
        public String pOSTSTYPE;
        public int pageSize;
        public int time;
        public int uSERID;
        public String uSERNAME;
        public int vIDEOSIZE;
    }

    /**
     * One subtitle track from the server. resolveJson labels language 0 as 中文 and every other
     * value as 英文. The value -2 is kept for the "off" entry mInfo.
     */
    public static class SubtiltleInfo {
        public String checksum;
        public String createTime;
        public Integer createUser;
        public String deleteTime;
        public Integer deleteUser;
        public Long id;
        public Integer language;
        public String path;
        public String title;
        public Integer videoId;
    }

    /**
     * Reply to the code19 request. rt lists the subtitle tracks of one video and may be empty.
     */
    public class VideoSubtitleResponse {
        public String msg;
        public List<SubtiltleInfo> rt;
        public String status;
    }

    /**
     * Reply to the code8 request. rt maps a playback second, written as a string, to the question
     * shown at that second.
     */
    public class VideoExamResponse {
        public String msg;
        public Map<String, VideoExamInfo> rt;
        public String status;
    }

    /**
     * A question to show during playback. questionType 1 fills the interactive question view from
     * content; any other type treats content as an image address.
     */
    public class VideoExamInfo {
        public String content;
        public int questionType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init fills myCourse, initData builds the directory view from it, and
        // initView wires the player and pages on top of both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_directoryvideo_new);
        this.mImm = (InputMethodManager) getSystemService("input_method");
        // The "courseInfoCache" preferences hold one cached directory per user and course, written
        // by setCache4CourseInfo.
        this.mSharedPreferences = getSharedPreferences("courseInfoCache", 0);
        init();
        initData();
        initView();
        this.courseDir.setListRefresh();
        // isRun must be true before startTime, because the tick loop exits as soon as it reads
        // false.
        this.isRun = true;
        startTime();
    }

    /**
     * Builds myCourse from the first extra present: a MyCourse, then courseList, then studyCourse.
     * An intent with none of these yields an empty MyCourse. It then loads the directory from the
     * day-old cache or requests the full directory with code21.
     */
    private void init() {
        Intent it = getIntent();
        this.myCourse = (MyCourse) it.getSerializableExtra("MyCourse");
        if (this.myCourse == null) {
            this.myCourse = new MyCourse();
            this.courseList = (MainCourseInfoJson.CourseList) it.getSerializableExtra("courseList");
            if (this.courseList == null) {
                this.mCourseEntity = (CourseEntity) it.getSerializableExtra("studyCourse");
                this.mIsTarget = it.getBooleanExtra("isTarget", false);
                if (this.mCourseEntity != null) {
                    this.myCourse.courseId = this.mCourseEntity.courseId;
                    this.myCourse.recruitId = this.mCourseEntity.recruitId;
                    this.myCourse.courseName = this.mCourseEntity.courseName;
                    this.myCourse.courseImg = this.mCourseEntity.courseImg;
                    this.myCourse.courseState = this.mCourseEntity.courseState;
                    // Optional fields are copied only when set, so null values cannot overwrite
                    // MyCourse defaults. The directory reply later fills courseType and
                    // isJumpChapter only while they are null or -1.
                    if (this.mCourseEntity.isJumpChapter != null) {
                        this.myCourse.isJumpChapter = this.mCourseEntity.isJumpChapter;
                    }
                    if (this.mCourseEntity.courseType != null) {
                        this.myCourse.courseType = this.mCourseEntity.courseType;
                    }
                    if (this.mCourseEntity.linkCourseId != null) {
                        this.myCourse.linkCourseId = this.mCourseEntity.linkCourseId;
                    }
                }
            } else {
                // courseList carries numeric ids, which are stored as strings to match the
                // MyCourse fields.
                this.myCourse.courseId = String.valueOf(this.courseList.courseId);
                this.myCourse.recruitId = String.valueOf(this.courseList.recruitId);
                this.myCourse.courseName = this.courseList.courseName;
                this.myCourse.courseImg = this.courseList.coursePicUrl;
                this.myCourse.courseState = this.courseList.courseState;
            }
        }
        if (!isGetCourseCache()) {
            DirectoryUrl.init().getCourseDirectory(this.handler, code21, this.myCourse);
        }
    }

    private void initData() {
        try {
            // Posted with a delay from onOrientationChange and event type 10, and cancelled by
            // every manual orientation change.
            this.orationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (CourseDirectoryVideoActivityNew.this.getVideoLayoutState() == View.VISIBLE && CourseDirectoryVideoActivityNew.this.checkIsSystemOrientationEnabled()) {
                        CourseDirectoryVideoActivityNew.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        CourseDirectoryVideoActivityNew.this.isSensor = true;
                    }
                }
            };
            this.dirInfoLineList = new ArrayList<>();
            this.mInfo = new SubtiltleInfo();
            // -2 marks the "off" entry. resolveJson(-2) removes it from the list and turns
            // subtitles off.
            this.mInfo.language = -2;
            this.isShowViewExam = new HashMap<>();
            Intent it = getIntent();
            this.videoId = it.getIntExtra("videoId", -1);
            this.timeProgress = it.getIntExtra("timeProgress", -1);
            this.scoreType = it.getIntExtra("scoreType", 0);
            AbleApplication.config.clearVideoAddress();
            this.mDownloadManager = DownloadManager.getInstance();
            this.width = AbleApplication.sWidth;
            this.mVideoListLayout = (LinearLayout) findViewById(R.id.video_list_layout);
            // The directory view takes this activity both as its course listener and as its
            // directory listener. initDataOver, onListRefresh and onDirectoryDirClick come from
            // it.
            this.courseDir = new CourseDirectoryDirNew(this, this.mDownloadManager, this.myCourse, this, this.mVideoListLayout);
            this.courseDir.setOnCourseDirListener(this);
            this.courseDir.setOnDirectoryDirListener(this);
            this.courseNote = new NoteCourseList(this);
            // Must run after courseDir and courseNote exist, because it registers click and save
            // listeners on both.
            initListener();
            // Page 0 is the directory and page 1 the note editor. MyPagerAdapter serves these two
            // views by index.
            this.views = new ArrayList<>();
            this.views.add(this.courseDir.getView());
            this.views.add(this.courseNote.getView());
            // Registered here and unregistered first in onDestroy. The two calls must stay paired,
            // or the receiver leaks or unregistering throws.
            this.screenBroadcastReceiver = new ScreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            filter.addAction("android.intent.action.LOCALE_CHANGED");
            registerReceiver(this.screenBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            ImageView courseImage = (ImageView) findViewById(R.id.course_image);
            ViewGroup.LayoutParams param = courseImage.getLayoutParams();
            param.width = AbleApplication.sWidth;
            // The cover image takes a third of the screen height. The picture-question overlay and
            // changeScreenBySensor use the same ratio in portrait.
            param.height = AbleApplication.sHeight / 3;
            courseImage.setLayoutParams(param);
            Glide.with(this).load(this.myCourse.courseImg).into(courseImage);
            ImageView backImg = (ImageView) findViewById(R.id.backImg);
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the directory page, back finishes the activity. On the note page, it
                    // returns to the directory and hides the keyboard.
                    if (CourseDirectoryVideoActivityNew.this.viewPager.getCurrentItem() == 0) {
                        CourseDirectoryVideoActivityNew.this.destoryView();
                    } else {
                        CourseDirectoryVideoActivityNew.this.viewPager.setCurrentItem(0, false);
                        if (CourseDirectoryVideoActivityNew.this.getCurrentFocus() != null)
                            CourseDirectoryVideoActivityNew.this.mImm.hideSoftInputFromWindow(CourseDirectoryVideoActivityNew.this.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            });
            ImageView videoPlayImg = (ImageView) findViewById(R.id.videoPlayImg);
            videoPlayImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until initDataOver has chosen dirInfo.
                    if (CourseDirectoryVideoActivityNew.this.dirInfo != null) {
                        CourseDirectoryVideoActivityNew.this.checkLocalVideo();
                    }
                }
            });
            this.topLayout = (RelativeLayout) findViewById(R.id.topLayout);
            this.videoPlayView = (VlcVideoPlayView) findViewById(R.id.videoPlayView);
            this.videoPlayView.changerSurfaceView();
            this.videoPlayView.setOnVideoEventListener(this);
            // Starts at 1.0x. rate = 1 matches the encoding used by changeRate and the pickers.
            this.videoPlayView.setRateInfo("1.0x");
            this.videoPlayView.setRate(1.0f);
            this.rate = 1;
            // A tap on the player first serves the lock state: in locked landscape it only toggles
            // the unlock button. Otherwise it closes one open overlay, checking the video list,
            // then the line picker, then the rate picker. Only when none is open does it toggle
            // both control bars together.
            this.videoPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CourseDirectoryVideoActivityNew.this.videoPlayView.isLandscape() && CourseDirectoryVideoActivityNew.this.videoPlayView.isLocked()) {
                        if (CourseDirectoryVideoActivityNew.this.videoPlayView.getUnlockBtnVisibility() == View.VISIBLE) {
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setUnlockBtnVisibility(View.GONE);
                        } else {
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setUnlockBtnVisibility(View.VISIBLE);
                        }
                    } else if (CourseDirectoryVideoActivityNew.this.courseDir.getVideoListState() == View.VISIBLE) {
                        CourseDirectoryVideoActivityNew.this.setVideoListState(View.GONE);
                    } else if (CourseDirectoryVideoActivityNew.this.mLanscapeLineSelect != null && CourseDirectoryVideoActivityNew.this.mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
                        CourseDirectoryVideoActivityNew.this.showLandscapeLineWindow(View.GONE);
                    } else if (CourseDirectoryVideoActivityNew.this.mLanscapeRateSelect != null && CourseDirectoryVideoActivityNew.this.mLanscapeRateSelect.getVisibility() == View.VISIBLE) {
                        CourseDirectoryVideoActivityNew.this.showLandscapeRateWindow(View.GONE);
                    } else {
                        // The countdown restarts, so bars shown by this tap stay for another
                        // hideNum ticks.
                        CourseDirectoryVideoActivityNew.this.hideTime = CourseDirectoryVideoActivityNew.this.hideNum;
                        // The bars move as a pair: both visible hides both, and any other mix
                        // shows both.
                        if (CourseDirectoryVideoActivityNew.this.videoPlayView.getBottomLayoutVisibility() == View.VISIBLE && CourseDirectoryVideoActivityNew.this.videoPlayView.getTopLayoutVisibility() == View.VISIBLE) {
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setBottomLayoutVisibility(View.GONE);
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setTopLayoutVisibility(View.GONE);
                        } else {
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Opening the subtitle chooser restarts the countdown, so the bars do not hide while
            // the chooser opens.
            this.videoPlayView.getChoseTypeTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDirectoryVideoActivityNew.this.hideTime = CourseDirectoryVideoActivityNew.this.hideNum;
                    CourseDirectoryVideoActivityNew.this.showChoseSubtitle();
                }
            });
            this.viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
            this.mVideoExamView = (VideoExamView) findViewById(R.id.examLayout);
            this.mVideoExamView.setOnListener(this, this);
            this.mVideoExamPictureView = (VideoExamPictureView) findViewById(R.id.pictureExam);
            this.mVideoExamPictureView.setClickListener(this);
            this.imgVideoExam = (RelativeLayout) findViewById(R.id.imgVideoExam);
            // The picture-question overlay covers the portrait player area. changeScreen and
            // changeScreenBySensor switch it to full height in landscape.
            ViewGroup.LayoutParams imgVideoExamParams = this.imgVideoExam.getLayoutParams();
            imgVideoExamParams.height = AbleApplication.sHeight / 3;
            this.imgVideoExam.setLayoutParams(imgVideoExamParams);
            this.showPiture = (ImageView) findViewById(R.id.showPiture);
            this.closePictureView = findViewById(R.id.closePictureView);
            this.showPiture.setOnClickListener(this);
            this.closePictureView.setOnClickListener(this);
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
            this.viewPager.setAdapter(myPagerAdapter);
            this.viewPager.setOnPageChangeListener(new MyPageChangeListener());
            // The pickers are created last, because they look up their views and share
            // dirInfoLineList, which initData created.
            initSpinnerAndLandscapeLineWindow();
            initSpinnerAndLandscapeRateWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVideoListState(int visiable) {
        this.courseDir.setVideoListState(visiable);
    }

    /**
     * Called by the directory once its rows are built. On the first refresh with dIndex of 0 or
     * less, it picks the first video row. With a valid dIndex, it picks that row and ends the
     * first-refresh state. For example, rows [chapter header, video at 1] with dIndex 0 select row
     * 1. A video id from the intent then overrides the choice and starts playback.
     */
    @Override
    public void initDataOver(String lessonName, int dIndex) {
        try {
            // This branch leaves isFirstRefresh set, so a later refresh with dIndex of 0 or less
            // scans for the first video again.
            if (this.isFirstRefresh && dIndex <= 0) {
                if (this.courseDir.dirInfos.size() > 0) {
                    for (int i = 0; i < this.courseDir.dirInfos.size(); i++) {
                        if (this.courseDir.dirInfos.get(i).isVideo) {
                            this.dirInfo = this.courseDir.dirInfos.get(i);
                            this.courseDir.updateCurVideo(this.dirInfo.dIndex);
                            break;
                        }
                    }
                    if (this.dirInfo == null) {
                        return;
                    }
                } else {
                    return;
                }
            } else if (this.isFirstRefresh && dIndex <= this.courseDir.dirInfos.size() - 1) {
                this.dirInfo = this.courseDir.dirInfos.get(dIndex);
                if (this.dirInfo == null) {
                    return;
                }
                this.courseDir.updateCurVideo(dIndex);
                this.isFirstRefresh = false;
            } else if (this.dirInfo == null) {
                return;
            }
            // Only an intent that names a video starts playback here; otherwise the user taps
            // play. A start position above 0 asks whether to resume there, and anything else
            // starts at once.
            if (this.videoId > 0 && this.courseDir.dirInfos.size() > 0) {
                for (int i = 0; i < this.courseDir.dirInfos.size(); i++) {
                    CourseDirInfo temp = this.courseDir.dirInfos.get(i);
                    if (temp.isVideo && temp.videoId == this.videoId) {
                        this.dirInfo = temp;
                        if (this.timeProgress > 0) {
                            showPCDialog();
                            return;
                        } else {
                            checkLocalVideo();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume prompt for an intent start position. 继续 keeps timeProgress, so the first ready event
     * seeks to it. 重播 sets it to -1, so that event skips the seek and the video starts at 0. 取消
     * starts nothing.
     */
    private void showPCDialog() {
        try {
            if (this.pcScanDialog == null) {
                this.pcScanDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CourseDirectoryVideoActivityNew.this.checkLocalVideo();
                    }
                }).setNeutralButton("重播", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CourseDirectoryVideoActivityNew.this.timeProgress = -1;
                        CourseDirectoryVideoActivityNew.this.checkLocalVideo();
                    }
                }).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
            }
            this.pcScanDialog.setMessage("是否从&nbsp;<font color=#17B592>" + FileUtil.formatTime(this.timeProgress, true) + "</font>&nbsp;继续播放？");
            this.pcScanDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // The current network type is read again on each start, so onNetStateChange compares
        // changes against a fresh value. onStop removes the listener.
        super.onStart();
        AbleApplication.setNetStateLisenter(this);
        this.netState = FileUtil.getNetWork(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Each resume takes a fresh screen wake lock and returns to the directory page. It also
        // allows ready and tick events to act again and listens for sensor rotation. onPause
        // undoes the lock and the sensor listener.
        screenWakeLock(true);
        this.viewPager.setCurrentItem(0, false);
        this.isActivityStop = false;
        SensorOrientationChangeNotifier.getInstance(this).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        screenWakeLock(false);
        SensorOrientationChangeNotifier.getInstance(this).remove(this);
    }

    @SuppressLint({"Wakelock"})
    private void screenWakeLock(boolean isResume) {
        try {
            if (isResume) {
                if (this.wakeLock == null) {
                    this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(26, "Screen Lock");
                }
                this.wakeLock.acquire();
            } else if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
                this.wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached files decrypted for playback are encrypted again. Open dialogs are closed. When the
     * player is visible, the position is saved to history and reported with code3. Setting
     * isActivityStop makes later ready and tick events pause the player.
     */
    @Override
    public void onStop() {
        try {
            encryptPreVideo();
            encryptNowVideo();
            closeDialog(this.finishDialog);
            closeDialog(this.cachePlayDialog);
            closeDialog(this.videoDownDialog);
            closeDialog(this.pcScanDialog);
            closeDialog(this.netStateDialog);
            closeDialog(this.shareDialog);
            closeDialog(this.imagedialog);
            if (getVideoLayoutState() == View.VISIBLE) {
                this.courseDir.saveHistory(this.dirInfo, this.videoPlayView.getCurrentTime());
                updateProgress(this.videoPlayView.getCurrentTime(), code3);
            }
            this.isActivityStop = true;
            AbleApplication.setNetStateLisenter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver and download view holders are released first. Removing every handler
        // message then stops pending ticks and orientation switches from reaching this instance.
        unregisterReceiver(this.screenBroadcastReceiver);
        this.mDownloadManager.releaseAllViewHolder();
        this.mDownloadManager = null;
        this.handler.removeCallbacksAndMessages(null);
        // Stops the tick loop and destroys the player when destoryView did not already do so.
        if (this.isRun) {
            destroyPlayer();
        }
        if (this.videoPlayView != null) {
            this.videoPlayView.removeAllCallback();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeScreenBySensor();
        if (this.mVideoListLayout.getVisibility() == View.VISIBLE) {
            this.mVideoListLayout.setVisibility(View.GONE);
        }
        if (this.videoPlayView.isLandscape()) {
            if (this.spinnerLineWindow != null && this.spinnerLineWindow.isShowing()) {
                this.spinnerLineWindow.dismiss();
            }
            if (this.spinnerRateWindow != null && this.spinnerRateWindow.isShowing()) {
                this.spinnerRateWindow.dismiss();
                return;
            }
            return;
        }
        if (this.mLanscapeRateSelect != null && this.mLanscapeRateSelect.getVisibility() == View.VISIBLE) {
            this.mLanscapeRateSelect.setVisibility(View.GONE);
        }
        if (this.mLanscapeLineSelect != null && this.mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
            this.mLanscapeLineSelect.setVisibility(View.GONE);
        }
        if (this.window != null && this.window.isShowing()) {
            this.window.dismiss();
        }
        if (this.videoPlayView.isLocked()) {
            this.videoPlayView.setUnlock();
        }
    }

    /**
     * Builds the two animation listeners passed to the landscape pickers. While a picker slides
     * in, the control bars hide once it arrives. When a picker slides out, the bars return and the
     * countdown restarts. The view's translation and alpha are reset so the next show animation
     * starts from a neutral state.
     */
    private void initListener() {
        this.mAnimatorShowListener = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setDoingAnim(true);
                }
            }

            @Override
            public void onAnimationEnd(View view) {
                if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setDoingAnim(false);
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setTopLayoutVisibility(View.GONE);
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setBottomLayoutVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(View view) {
                if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setDoingAnim(false);
                }
            }
        };
        this.mAnimatorGoneListener = new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setDoingAnim(true);
                }
            }

            @Override
            public void onAnimationEnd(View view) {
                if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setDoingAnim(false);
                    CourseDirectoryVideoActivityNew.this.hideTime = CourseDirectoryVideoActivityNew.this.hideNum;
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                }
                // The view is hidden only after the exit animation ends, then reset. A cancelled
                // animation resets the view but leaves it visible.
                view.setVisibility(View.GONE);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(View view) {
                if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.setDoingAnim(false);
                }
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                view.setAlpha(1.0f);
            }
        };
        // The note button switches the pager to page 1, the note editor.
        this.courseDir.setOnNoteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDirectoryVideoActivityNew.this.viewPager.setCurrentItem(1, false);
            }
        });
        this.courseDir.setOnZiLiaoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseDirectoryVideoActivityNew.this.getApplicationContext(), CourseDocCategoryActivity.class);
                intent.putExtra("courseName", CourseDirectoryVideoActivityNew.this.myCourse.courseName);
                intent.putExtra("courseId", CourseDirectoryVideoActivityNew.this.myCourse.courseId);
                CourseDirectoryVideoActivityNew.this.startActivity(intent);
            }
        });
        this.courseDir.setOnJianMianKeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourseDirectoryVideoActivityNew.this.getApplicationContext(), MeetingClassActivity.class);
                intent.putExtra("recruitId", CourseDirectoryVideoActivityNew.this.myCourse.recruitId);
                intent.putExtra("courseId", CourseDirectoryVideoActivityNew.this.myCourse.courseId);
                intent.putExtra("courseName", CourseDirectoryVideoActivityNew.this.myCourse.courseName);
                intent.putExtra("classId", CourseDirectoryVideoActivityNew.this.myCourse.classId);
                intent.putExtra("className", CourseDirectoryVideoActivityNew.this.myCourse.className);
                intent.putExtra("endTime", CourseDirectoryVideoActivityNew.this.myCourse.courseEndTime);
                intent.putExtra("state", CourseDirectoryVideoActivityNew.this.myCourse.courseState);
                CourseDirectoryVideoActivityNew.this.startActivity(intent);
            }
        });
        this.courseNote.setToActivityListener(new NoteCourseList.toActivityListener() {
            @Override
            public void toActivity(View v) {
                switch (v.getId()) {
                    case R.id.allnote:
                        Intent it = new Intent(CourseDirectoryVideoActivityNew.this, NoteAllListActivity.class);
                        it.putExtra("courseId", CourseDirectoryVideoActivityNew.this.myCourse.courseId);
                        it.putExtra("courseName", CourseDirectoryVideoActivityNew.this.myCourse.courseName);
                        it.putExtra("recruitId", CourseDirectoryVideoActivityNew.this.myCourse.recruitId);
                        CourseDirectoryVideoActivityNew.this.startActivity(it);
                        return;
                    default:
                        return;
                }
            }
        });
        this.courseNote.setSaveListener(new NoteCourseList.SaveNoteListener() {
            @Override
            public void save(String content) {
                // A noteId of 0, the value before any directory reply sets it, blocks saving with
                // a failure toast.
                if (TextUtils.isEmpty(new StringBuilder().append(CourseDirectoryVideoActivityNew.this.noteId).append("").toString()) || "0".equals(String.valueOf(CourseDirectoryVideoActivityNew.this.noteId))) {
                    CourseDirectoryVideoActivityNew.this.showToast("笔记创建失败");
                } else if (!CourseDirectoryVideoActivityNew.this.isContentNull(content)) {
                    CourseDirectoryVideoActivityNew.this.pd.show();
                    CourseDirectoryVideoActivityNew.this.addNewNote(content);
                }
            }
        });
    }

    /**
     * Has side effects beyond the check: for empty content it dismisses the progress dialog and
     * switches to page 0.
     */
    private boolean isContentNull(String content) {
        if (TextUtils.isEmpty(content)) {
            this.pd.dismiss();
            this.viewPager.setCurrentItem(0, false);
            return true;
        }
        return false;
    }

    /**
     * Needs dirInfo set. It fills the shared hashMap after clearing it. lessonVideoId is sent only
     * for dType 3 rows and is null otherwise, and videoTime is always "00:00:00". The code20 reply
     * confirms the save.
     */
    private void addNewNote(String content) {
        this.hashMap.clear();
        this.hashMap.put("noteId", this.noteId + "");
        this.hashMap.put("lessonId", this.dirInfo.lessonId + "");
        this.hashMap.put("lessonVideoId", this.dirInfo.dType == 3 ? this.dirInfo.id + "" : null);
        this.hashMap.put("courseId", this.myCourse.courseId);
        this.hashMap.put("videoTime", "00:00:00");
        this.hashMap.put("userId", AbleApplication.userId);
        this.hashMap.put("content", content);
        this.hashMap.put("dataDtos", null);
        ThreadPoolUtils.execute(this.handler, this.urlNewNote, this.hashMap, code20);
    }

    /**
     * With a fresh cached directory, only the lighter studied-info directory is requested (code28)
     * and true is returned. The caller then skips the full code21 request.
     */
    private boolean isGetCourseCache() {
        this.mCache = getCache4CourseInfo();
        if (!TextUtils.isEmpty(this.mCache)) {
            DirectoryUrl.init().getCourseDirectoryLess(this.handler, code28, this.myCourse);
            return true;
        }
        return false;
    }

    /**
     * Reads the entry stored under userId_courseId, a JSON object with "time" in milliseconds and
     * "cache". The body is returned only within 86400000 ms of the time. For example, an entry
     * saved 23 hours ago is used, and one saved 25 hours ago returns null. A parse failure also
     * returns null.
     */
    private String getCache4CourseInfo() {
        String result = null;
        try {
            String cache = this.mSharedPreferences.getString(AbleApplication.userId + "_" + this.myCourse.courseId, "");
            if (!TextUtils.isEmpty(cache)) {
                HashMap<String, Object> map = GsonUtil.parseJsonToMap(cache);
                String time = (String) map.get("time");
                if (!TextUtils.isEmpty(time)) {
                    long mTime = Long.parseLong(time);
                    if (mTime + 86400000 > System.currentTimeMillis()) {
                        result = (String) map.get("cache");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A pool thread posts code2 once per second until isRun turns false. Those ticks drive only
     * the control auto-hide; playback progress comes from player event type 23.
     */
    private void startTime() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (CourseDirectoryVideoActivityNew.this.isRun) {
                    try {
                        CourseDirectoryVideoActivityNew.this.handler.sendEmptyMessage(code2);
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Pauses a playing video before asking. Confirming hides the player but keeps the activity
     * open, and cancelling leaves the video paused.
     */
    private void showFinishDialog() {
        try {
            if (!isFinishing()) {
                if (this.finishDialog == null) {
                    this.finishDialog = new MyAlertDialog.Builder(this).setTitle("退出提示").setMessage("是否确定退出课程播放界面？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CourseDirectoryVideoActivityNew.this.hideVideo();
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
                }
                if (checkVideoState(2)) {
                    this.videoPlayView.pause();
                }
                this.finishDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroyPlayer clears isRun, so onDestroy skips a second destroy.
     */
    private void destoryView() {
        destroyPlayer();
        finish();
    }

    /**
     * Clearing isRun ends the tick loop. The player is destroyed on a pool thread, so this call
     * returns without waiting for it.
     */
    private void destroyPlayer() {
        this.isRun = false;
        if (this.videoPlayView != null) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    CourseDirectoryVideoActivityNew.this.videoPlayView.destroy();
                }
            });
        }
    }

    /**
     * Pauses only when state 2 holds and hides the player area. The player itself stays alive for
     * the next item.
     */
    private void hideVideo() {
        if (this.videoPlayView != null) {
            if (checkVideoState(2)) {
                this.videoPlayView.pause();
            }
            setVideoLayoutState(View.GONE);
        }
        this.courseDir.notifyDataSetChanged();
    }

    private void stopVideo() {
        if (this.videoPlayView != null && checkVideoState(2)) {
            this.videoPlayView.pause();
        }
    }

    /**
     * Reuses one dialog but builds a new zoomable image each time. In landscape the screen width
     * and height are swapped so the image fills the rotated screen.
     */
    public void showImageDialog(Bitmap bm) {
        try {
            if (this.imagedialog == null) {
                this.imagedialog = new Dialog(this, R.style.dialogStyle);
            }
            ImageView image = new ImageView(this);
            image.setImageBitmap(bm);
            image.setBackgroundColor(Color.parseColor("#CC000000"));
            new PhotoViewAttacher(this, image);
            if (this.videoPlayView.isLandscape()) {
                this.imagedialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sHeight, AbleApplication.sWidth));
            } else {
                this.imagedialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
            }
            this.imagedialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs subtitleInfoList, which resolveJson builds. The popup is built once. Choosing an entry
     * calls resolveJson with that entry's language, clears the current line and closes the popup.
     * Showing the popup hides the control bars; dismissing it shows them again and restarts the
     * countdown.
     */
    private void showChoseSubtitle() {
        if (this.subtitleInfoList != null) {
            if (this.window == null) {
                this.window = new PopupWindow();
                this.window.setAnimationStyle(R.style.SubtitlePopipAnimation);
                this.window.setWidth(AbleApplication.sHeight / 3);
                this.window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                this.window.setFocusable(true);
                this.window.setTouchable(true);
                this.window.setOutsideTouchable(true);
                this.window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                            CourseDirectoryVideoActivityNew.this.hideTime = CourseDirectoryVideoActivityNew.this.hideNum;
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                            CourseDirectoryVideoActivityNew.this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                        }
                    }
                });
                View view = View.inflate(this, R.layout.view_subtitle_chose_course, null);
                ListView listView = (ListView) view.findViewById(R.id.listView);
                if (this.mChoseSubtitleAdapter == null) {
                    this.mChoseSubtitleAdapter = new ChoseSubtitleAdapter(this, this.subtitleInfoList);
                    // A new adapter highlights the first entry until resolveJson selects the
                    // active language.
                    this.mChoseSubtitleAdapter.setCurrentSelect(0);
                }
                listView.setAdapter(this.mChoseSubtitleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        CourseDirectoryVideoActivityNew.this.resolveJson(CourseDirectoryVideoActivityNew.this.subtitleInfoList.get(position).language.intValue());
                        CourseDirectoryVideoActivityNew.this.videoPlayView.setShowSubtitleContent("");
                        if (CourseDirectoryVideoActivityNew.this.window != null && CourseDirectoryVideoActivityNew.this.window.isShowing()) {
                            CourseDirectoryVideoActivityNew.this.window.dismiss();
                        }
                    }
                });
                this.window.setContentView(view);
            }
            // The chooser opens on the right edge of the window, and the bars hide so they do not
            // overlap it.
            this.window.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
            this.videoPlayView.setBottomLayoutVisibility(View.GONE);
            this.videoPlayView.setTopLayoutVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the chooser list as the server tracks plus the "off" entry, then applies type. -1
     * follows the system language. -2 turns subtitles off and drops the "off" entry from the list.
     * Any other value is a language code. It sets the label and the subtitle URL, selects the
     * matching entry, then parses the local file or downloads it. Example: tracks [0, 1] with type
     * -1 and system language 1 give label 英文, the second path and selection index 1.
     */
    private void resolveJson(int type) {
        // Nothing changes until a code19 reply has delivered at least one track.
        if (this.tempList != null && this.tempList.size() != 0 && this.isHaveSubtitle) {
            if (this.subtitleList != null) {
                this.subtitleList.clear();
            }
            if (this.subtitleInfoList == null) {
                this.subtitleInfoList = new ArrayList<>();
            } else {
                this.subtitleInfoList.clear();
            }
            this.subtitleInfoList.addAll(this.tempList);
            this.subtitleInfoList.add(this.mInfo);
            this.subtitleType = type;
            try {
                this.isShowSubtitle = true;
                int curLan = type;
                if (type == -1) {
                    curLan = FileUtil.getSysLanguage(this);
                } else if (type == -2) {
                    this.isShowSubtitle = false;
                    this.subtitleInfoList.remove(this.mInfo);
                    this.videoPlayView.setChoseTypeContent("字幕");
                    if (this.mChoseSubtitleAdapter != null) {
                        this.mChoseSubtitleAdapter.setCurrentSelect(-1);
                        return;
                    }
                    return;
                }
                // Only language 0 is labelled 中文; every other value is labelled 英文.
                if (curLan == 0) {
                    this.videoPlayView.setChoseTypeContent("中文");
                } else {
                    this.videoPlayView.setChoseTypeContent("英文");
                }
                int size = this.tempList.size();
                for (int i = 0; i < size; i++) {
                    SubtiltleInfo info = this.tempList.get(i);
                    if (info.language != null && curLan == info.language.intValue()) {
                        this.pathUrl = info.path;
                        break;
                    }
                }
                // The first track is used only while pathUrl is still empty, which holds right
                // after toPlay reset it. A later choice keeps the previous path when no track
                // matches.
                if (TextUtils.isEmpty(this.pathUrl) && !CollectionsUtil.isListEmpty(this.tempList)) {
                    SubtiltleInfo firstInfo = this.tempList.get(0);
                    if (firstInfo.language != null) {
                        curLan = firstInfo.language.intValue();
                        if (curLan == 0) {
                            this.videoPlayView.setChoseTypeContent("中文");
                        } else {
                            this.videoPlayView.setChoseTypeContent("英文");
                        }
                        this.pathUrl = firstInfo.path;
                    }
                }
                if (this.mChoseSubtitleAdapter == null) {
                    this.mChoseSubtitleAdapter = new ChoseSubtitleAdapter(this, this.subtitleInfoList);
                }
                this.mChoseSubtitleAdapter.setData(this.subtitleInfoList);
                // There is no break, so if several entries share the language, the last one stays
                // selected.
                for (int i = 0; i < this.subtitleInfoList.size(); i++) {
                    if (this.subtitleInfoList.get(i).language != null && this.subtitleInfoList.get(i).language.intValue() == curLan) {
                        this.mChoseSubtitleAdapter.setCurrentSelect(i);
                    }
                }
                if (!TextUtils.isEmpty(this.pathUrl)) {
                    String filePath = null;
                    DownloadInfo mDownloadInfo = null;
                    DownloadTask mDownLoadTask = DownloadManager.getInstance().getDownloadTask(this.pathUrl);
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
                    // Example: a file downloaded 20 hours ago and still present is parsed
                    // directly. After more than 86400000 ms, or if the file is missing, it is
                    // downloaded again, and the holder parses it on success.
                    long time = AbleApplication.config.getTimeLong("loadTimeKey" + this.pathUrl.hashCode(), 0L);
                    if (file != null && file.exists() && System.currentTimeMillis() - time <= 86400000) {
                        parseSubtitle();
                    } else {
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DownloadManager.getInstance().startDownload(CourseDirectoryVideoActivityNew.this.pathUrl, CourseDirectoryVideoActivityNew.this.mDownloadViewHolder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file path from the download task of pathUrl on a pool thread and replaces
     * subtitleList with the parsed cues. Without a known file, subtitleList is left as it was.
     */
    private void parseSubtitle() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String filePath = null;
                DownloadInfo mDownloadInfo = null;
                DownloadTask mDownLoadTask = DownloadManager.getInstance().getDownloadTask(CourseDirectoryVideoActivityNew.this.pathUrl);
                if (mDownLoadTask != null) {
                    mDownloadInfo = mDownLoadTask.getDownloadInfo();
                }
                if (mDownloadInfo != null) {
                    filePath = mDownloadInfo.getPath();
                }
                if (!TextUtils.isEmpty(filePath)) {
                    CourseDirectoryVideoActivityNew.this.subtitleList = SubtitleTool.parseSrt(filePath);
                }
            }
        });
    }

    /**
     * Starts the next item from courseDir, only while the network flag is set. When jumping
     * chapters is not allowed and the course state is not 3, every video row before the candidate
     * must be learned (learnState 1) or belong to the candidate's chapter. For example, candidate
     * row 7 in chapter B is refused when row 4 is a chapter-A video with learnState 2. Returns
     * true once a switch has started.
     */
    private boolean playNextVideo() {
        boolean result = false;
        if (AbleApplication.netWorkFlag) {
            CourseDirInfo info = this.courseDir.getContinueStudyInfo(this.dirInfo);
            if (info != null) {
                if ((this.myCourse.isJumpChapter == null ? 0 : this.myCourse.isJumpChapter.intValue()) == 1) {
                    int current = this.videoPlayView.getCurrentTime();
                    this.courseDir.saveHistory(this.dirInfo, current);
                    this.proDirInfo = this.dirInfo;
                    this.dirInfo = info;
                    checkLocalVideo();
                } else {
                    if (this.myCourse.courseState != 3) {
                        // The scan starts at the candidate itself, which always passes because it
                        // shares its own chapter.
                        int j = info.dIndex;
                        while (true) {
                            if (j <= -1) {
                                break;
                            }
                            CourseDirInfo tem = this.courseDir.dirInfos.get(j);
                            if (tem.chapterId == info.chapterId || tem.learnState == 1 || !tem.isVideo) {
                                j--;
                            } else {
                                cancelToast(-1);
                                showToast("请先完成上一章的学习");
                                return false;
                            }
                        }
                    }
                    int current = this.videoPlayView.getCurrentTime();
                    this.courseDir.saveHistory(this.dirInfo, current);
                    this.proDirInfo = this.dirInfo;
                    this.dirInfo = info;
                    checkLocalVideo();
                }
                result = true;
            } else {
                return false;
            }
        }
        return result;
    }

    /**
     * A row with downState 4 plays from the local download, and every other row streams through
     * toPlay.
     */
    private void checkLocalVideo() {
        if (this.courseDir.getVideoListState() == View.VISIBLE) {
            this.courseDir.setVideoListState(View.GONE);
        }
        if (this.dirInfo != null && this.dirInfo.downState == 4) {
            playCacheVideo();
        } else {
            toPlay(false);
        }
    }

    private void toPlay(boolean isChangeVideo) {
        encryptPreVideo();
        // Nothing starts until the network prompt is accepted; while it asks, dirInfo keeps the
        // item tapped for its 确定. Otherwise dirInfo goes back to proDirInfo.
        if (checkWifiState()) {
            setVideoLayoutState(View.VISIBLE);
            try {
                // Without a current item, the previous one comes back and nothing is started.
                if (this.dirInfo == null) {
                    if (this.proDirInfo != null) {
                        this.dirInfo = this.proDirInfo;
                    }
                } else if (!TextUtils.isEmpty(this.dirInfo.videoSize) && !"00:00:00".equals(this.dirInfo.videoSize)) {
                    if (!AbleApplication.netWorkFlag) {
                        // Offline, the warning appears only while the player is in states 0 to 3;
                        // the previous item is restored either way.
                        if (checkVideoState(0) || checkVideoState(1) || checkVideoState(2) || checkVideoState(3)) {
                            showToast("当前网络不佳,请稍后再试");
                        }
                        if (this.proDirInfo != null) {
                            this.dirInfo = this.proDirInfo;
                        }
                    } else {
                        // Every call shown passes false, so subtitles are always reset and
                        // requested again with code19 for the new video.
                        if (!isChangeVideo) {
                            this.isHaveSubtitle = false;
                            if (this.tempList != null) {
                                this.tempList.clear();
                            }
                            if (this.subtitleInfoList != null) {
                                this.subtitleInfoList.clear();
                            }
                            if (this.subtitleList != null) {
                                this.subtitleList.clear();
                            }
                            this.pathUrl = null;
                            if (this.videoPlayView != null) {
                                this.videoPlayView.setShowSubtitleContent("");
                            }
                            DirectoryUrl.init().getVideoSubtitle(this.handler, code19, this.dirInfo.videoId);
                        }
                        // Questions (code8) and stream lines (code30) are requested for every
                        // start. The seconds counter resets, so the new item starts its own count;
                        // callers report the old item beforehand with code13.
                        DirectoryUrl.init().getVideoExamIds(this.handler, code8, this.dirInfo);
                        this.studyTotalTime = 0;
                        this.videoTime = "00:00:00";
                        this.videoIndex = this.dirInfo.dIndex;
                        getVideoUrl(this.dirInfo);
                        this.courseDir.updateCurVideo(this.dirInfo.dIndex);
                    }
                } else {
                    cancelToast(-1);
                    showToast("视频时长加载失败，请尝试重新刷新视频列表！");
                    if (this.proDirInfo != null) {
                        this.dirInfo = this.proDirInfo;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.proDirInfo != null && (this.noWifiDialog == null || !this.noWifiDialog.isShowing())) {
            this.dirInfo = this.proDirInfo;
        }
    }

    /**
     * Asks once per activity when the network type is not 1 and the user has not yet accepted,
     * returning false while the dialog is open. Confirming sets hasMoney and runs toPlay again. A
     * finishing activity gets false, while an exception gets true so a failing dialog cannot block
     * playback.
     */
    private boolean checkWifiState() {
        boolean result = false;
        try {
            if (!isFinishing()) {
                if (!this.hasMoney && this.netState != 1) {
                    if (this.noWifiDialog == null) {
                        this.noWifiDialog = new MyAlertDialog.Builder(this).setMessage("当前网络为非wifi状态，是否继续观看视频？").setTitle("温馨提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CourseDirectoryVideoActivityNew.this.noWifiDialog.dismiss();
                                CourseDirectoryVideoActivityNew.this.hasMoney = true;
                                CourseDirectoryVideoActivityNew.this.toPlay(false);
                            }
                        }).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
                    }
                    this.noWifiDialog.show();
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return result;
    }

    /**
     * The progress dialog shows only when the video list overlay is closed; useNewStreamToPlay
     * dismisses it. The reply arrives as code30.
     */
    private void getVideoUrl(CourseDirInfo courseDirInfo) {
        if (this.courseDir.getVideoListState() != View.VISIBLE) {
            this.pd.show();
        }
        this.hashMap.clear();
        this.hashMap.put("userId", AbleApplication.userId);
        this.hashMap.put("videoId", courseDirInfo.videoId + "");
        ThreadPoolUtils.execute(this.handler, this.GET_STREAM_URL, this.hashMap, code30, code30);
    }

    /**
     * Needs the uuid that the code30 reply stored on dirInfo. The new URL arrives as code31.
     */
    private void getVideoLineUrl(StreamBean.StreamLine streamLine) {
        if (streamLine != null) {
            this.hashMap.clear();
            this.hashMap.put("userId", AbleApplication.userId);
            this.hashMap.put("videoId", this.dirInfo.videoId + "");
            this.hashMap.put("uuid", this.dirInfo.uuid);
            this.hashMap.put("lineId", streamLine.lineID);
            ThreadPoolUtils.execute(this.handler, this.Change_Line_Url, this.hashMap, code31, code31);
        }
    }

    /**
     * topLayout's visibility is the "player visible" state that getVideoLayoutState reports
     * everywhere. Showing it swaps the directory adapter to its in-player list. It then follows
     * the sensor if system auto-rotate is on, and stays in portrait otherwise. Hiding it always
     * returns to portrait. Both paths cancel a pending orientation switch first.
     */
    private void setVideoLayoutState(int state) {
        this.topLayout.setVisibility(state);
        if (state == View.VISIBLE) {
            this.courseDir.changeListviewIdOfAdapter(CourseDirectoryDirNew.videoListView_show);
            this.handler.removeCallbacks(this.orationRunnable);
            if (checkIsSystemOrientationEnabled()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                this.isSensor = true;
                return;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.isSensor = false;
            return;
        }
        this.courseDir.changeListviewIdOfAdapter(CourseDirectoryDirNew.dirList_show);
        this.handler.removeCallbacks(this.orationRunnable);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.isSensor = false;
    }

    /**
     * Reports GONE before initView has found topLayout.
     */
    private int getVideoLayoutState() {
        if (this.topLayout != null) {
            return this.topLayout.getVisibility();
        }
        return View.GONE;
    }

    /**
     * Plays the current item from its downloaded file. The line bar is hidden and the previous
     * cached file re-encrypted. The current task is decrypted, and if no path results, a toast is
     * shown and the previous item restored. Subtitle state is reset, but no subtitle or question
     * request is made for a cached item.
     */
    private void playCacheVideo() {
        this.videoPlayView.setLineLayoutVisiable(View.GONE);
        String videoPath = null;
        encryptPreVideo();
        if (this.dirInfo != null) {
            DownloadTask task = this.mDownloadManager.getDownloadTask(this.dirInfo.videoUrl);
            VideoCacheResult videoCacheResult = getNewCacheData(this.dirInfo.fileName + "", task);
            videoCacheResult.isDown = "1";
            if (this.mDownloadManager.decrypt(task)) {
                videoPath = task.getDownloadInfo().getPath();
            }
            if (videoPath == null) {
                cancelToast(-1);
                showToast("本地视频播放失败！");
                if (this.proDirInfo != null) {
                    this.dirInfo = this.proDirInfo;
                    return;
                }
                return;
            }
            setVideoLayoutState(View.VISIBLE);
            this.isHaveSubtitle = false;
            if (this.tempList != null) {
                this.tempList.clear();
            }
            if (this.subtitleInfoList != null) {
                this.subtitleInfoList.clear();
            }
            if (this.subtitleList != null) {
                this.subtitleList.clear();
            }
            this.pathUrl = null;
            if (this.videoPlayView != null) {
                this.videoPlayView.setShowSubtitleContent("");
            }
            try {
                this.studyTotalTime = 0;
                this.videoTime = "00:00:00";
                this.isPlay = false;
                this.videoIndex = this.dirInfo.dIndex;
                int videoSize = FileUtil.formatSize(videoCacheResult.videoSize);
                // The last argument is false here and true for streams in useNewStreamToPlay.
                // isPlayCache is set only after startPlay returns.
                this.videoPlayView.startPlay(videoPath, videoCacheResult.lessonName, videoSize, false);
                this.courseDir.updateCurVideo(this.dirInfo.dIndex);
                this.isPlayCache = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs while isPlayCache still describes the item being left. toPlay and playCacheVideo call
     * it before the new source changes the flag.
     */
    private void encryptPreVideo() {
        DownloadTask task;
        if (this.proDirInfo != null && this.isPlayCache && (task = this.mDownloadManager.getDownloadTask(this.proDirInfo.videoUrl)) != null) {
            this.mDownloadManager.encrypt(task);
        }
    }

    /**
     * Needs dirInfo set whenever isPlayCache is true; onStop calls it.
     */
    private void encryptNowVideo() {
        DownloadTask task;
        if (this.isPlayCache && (task = this.mDownloadManager.getDownloadTask(this.dirInfo.videoUrl)) != null) {
            this.mDownloadManager.encrypt(task);
        }
    }

    /**
     * Parses the task label as JSON. A non-empty "fileName" entry replaces name, and every other
     * field is read under name plus a DownloadInfo suffix. When the label's "x" entry parses above
     * 1, the fields are overwritten from dirInfo and myCourse. dType 2 rows then use lessonName
     * and an empty lessonVideoId, and others use name and their id. A label missing "fileName" or
     * "x" throws here.
     */
    private VideoCacheResult getNewCacheData(String name, DownloadTask task) {
        String label = task.getDownloadInfo().getLabel();
        HashMap<String, Object> map = GsonUtil.parseJsonToMap(label);
        VideoCacheResult vc = new VideoCacheResult();
        String fileName = ((String) map.get("fileName")).replaceAll("\"", "").trim();
        if (!TextUtils.isEmpty(fileName)) {
            name = fileName;
        }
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
            if (this.dirInfo.dType == 2) {
                vc.lessonName = this.dirInfo.lessonName;
                vc.lessonVideoId = "";
            } else {
                vc.lessonName = this.dirInfo.name;
                vc.lessonVideoId = this.dirInfo.id + "";
            }
            vc.uniqueID = this.dirInfo.id + "";
            vc.courseName = this.myCourse.courseName;
            vc.chapterName = this.dirInfo.chapterName;
            vc.videoId = this.dirInfo.videoId + "";
            vc.videoSize = this.dirInfo.videoSize;
            vc.recruitId = this.myCourse.recruitId;
            vc.courseId = this.myCourse.courseId;
            vc.pcourseId = this.myCourse.linkCourseId + "";
            vc.position = this.dirInfo.dIndex + "";
            vc.chapterId = this.dirInfo.chapterId + "";
            vc.lessonId = this.dirInfo.lessonId + "";
        }
        return vc;
    }

    /**
     * Manual toggle from the full-screen button and back actions. isLandscape still reports the
     * old state, so landscape requests portrait with a one-third-height overlay and no lock
     * button. Portrait requests landscape with a full-height overlay and the lock button. A
     * pending sensor switch is cancelled first so it cannot undo the request.
     */
    public void changeScreen() {
        try {
            this.hideTime = this.hideNum;
            if (this.videoPlayView.getTopLayoutVisibility() != View.VISIBLE || this.videoPlayView.getBottomLayoutVisibility() != View.VISIBLE) {
                this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
            }
            getWindow().getAttributes();
            ViewGroup.LayoutParams imgVideoExamParams = this.imgVideoExam.getLayoutParams();
            if (this.videoPlayView.isLandscape()) {
                this.handler.removeCallbacks(this.orationRunnable);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                imgVideoExamParams.height = AbleApplication.sHeight / 3;
                this.videoPlayView.setLockVisible(View.GONE);
            } else {
                this.handler.removeCallbacks(this.orationRunnable);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                imgVideoExamParams.height = AbleApplication.sHeight;
                this.videoPlayView.setLockVisible(View.VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.imgVideoExam.setLayoutParams(imgVideoExamParams);
            this.videoPlayView.refreshView(this.isHaveSubtitle);
            this.isSensor = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system auto-rotate setting; 1 means on, and a missing setting counts as off.
     */
    private boolean checkIsSystemOrientationEnabled() {
        try {
            int flag = Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
            return flag == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs after the rotation has already happened, so it only resizes views for the new state and
     * requests no orientation.
     */
    public void changeScreenBySensor() {
        try {
            this.hideTime = this.hideNum;
            if (this.videoPlayView.getTopLayoutVisibility() != View.VISIBLE || this.videoPlayView.getBottomLayoutVisibility() != View.VISIBLE) {
                this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams imgVideoExamParams = this.imgVideoExam.getLayoutParams();
            if (this.videoPlayView.isLandscape()) {
                imgVideoExamParams.height = AbleApplication.sHeight;
                this.videoPlayView.setLockVisible(View.VISIBLE);
            } else {
                imgVideoExamParams.height = AbleApplication.sHeight / 3;
                this.videoPlayView.setLockVisible(View.GONE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.imgVideoExam.setLayoutParams(imgVideoExamParams);
            // The player (topLayout) spans course_image: the same height, clipped to the window in landscape.
            findViewById(R.id.course_image).getLayoutParams().height = imgVideoExamParams.height;
            this.videoPlayView.refreshViewAfterSenser(this.isHaveSubtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates a query type into a player tag check: -1→0, 0→1, 1→2, 2→7 or 3, 3→4, 4→5, 5→5
     * with current equal to total, and 6→6. Callers pause only under type 2 and resume only under
     * type 3. A missing player or an unknown type gives false.
     */
    private boolean checkVideoState(int type) {
        boolean result = false;
        if (this.videoPlayView != null) {
            if (type == -1 && this.videoPlayView.getVideoTag() == 0) {
                result = true;
            } else if (type == 0 && this.videoPlayView.getVideoTag() == 1) {
                result = true;
            } else if (type == 1 && this.videoPlayView.getVideoTag() == 2) {
                result = true;
            } else if (type == 2 && (this.videoPlayView.getVideoTag() == 7 || this.videoPlayView.getVideoTag() == 3)) {
                result = true;
            } else if (type == 3 && this.videoPlayView.getVideoTag() == 4) {
                result = true;
            } else if (type == 4 && this.videoPlayView.getVideoTag() == 5) {
                result = true;
            } else if (type == 5 && this.videoPlayView.getVideoTag() == 5 && this.videoPlayView.getTotalTime() == this.videoPlayView.getCurrentTime()) {
                result = true;
            } else if (type == 6 && this.videoPlayView.getVideoTag() == 6) {
                result = true;
            }
        }
        return result;
    }

    /**
     * At most one message per 100 ms; extra calls are dropped. With isVideoInfo, it sends device,
     * app, course and user fields as msgType 0 under code26. Otherwise it sends msgType 3: no
     * params gives actionID 1 with the video URL, and params give actionID 2 with params[0] as the
     * log, under code27. Both replies are ignored.
     */
    private void sendException(boolean isVideoInfo, Object... params) {
        try {
            long nowSendExceptionTime = System.currentTimeMillis();
            if (nowSendExceptionTime - this.lastSendExceptionTime >= 100) {
                this.lastSendExceptionTime = nowSendExceptionTime;
                if (isVideoInfo) {
                    this.sendExceptionMsgMap.clear();
                    this.sendExceptionMsgMap.put("msgType", "0");
                    this.sendExceptionMsgMap.put("UUID", this.uuid);
                    this.sendExceptionMsgMap.put("appName", "ExampleApp_Student");
                    this.sendExceptionMsgMap.put("videoID", (this.dirInfo == null ? -1 : this.dirInfo.videoId) + "");
                    this.sendExceptionMsgMap.put("phoneVersion", Build.MODEL);
                    this.sendExceptionMsgMap.put("systemVersion", Build.VERSION.RELEASE);
                    this.sendExceptionMsgMap.put("appVersion", AbleApplication.versionName);
                    this.sendExceptionMsgMap.put("courseID", this.myCourse.courseId);
                    this.sendExceptionMsgMap.put("courseName", this.myCourse.courseName);
                    this.sendExceptionMsgMap.put("userID", AbleApplication.userId);
                    this.sendExceptionMsgMap.put("userName", AbleApplication.config.getUser("realName"));
                    this.sendExceptionMsgMap.put("schoolID", "0");
                    this.sendExceptionMsgMap.put("schoolName", "0");
                    this.hashMap.clear();
                    this.hashMap.put("queueName", "APPVideoPlayer");
                    this.hashMap.put("msg", GsonUtil.parseMapToJson(this.sendExceptionMsgMap));
                    ThreadPoolUtils.execute(this.handler, this.jianKongUrl, this.hashMap, code26);
                    return;
                }
                this.sendExceptionMsgMap.clear();
                if (params == null || params.length == 0) {
                    this.sendExceptionMsgMap.put("actionID", "1");
                    if (this.dirInfo != null) {
                        this.sendExceptionMsgMap.put("log", this.dirInfo.videoUrl);
                    } else {
                        this.sendExceptionMsgMap.put("log", "获取不到视频地址");
                    }
                } else {
                    this.sendExceptionMsgMap.put("actionID", "2");
                    this.sendExceptionMsgMap.put("log", (String) params[0]);
                }
                this.sendExceptionMsgMap.put("msgType", "3");
                this.sendExceptionMsgMap.put("UUID", this.uuid);
                this.hashMap.clear();
                this.hashMap.put("queueName", "APPVideoPlayer");
                this.hashMap.put("msg", GsonUtil.parseMapToJson(this.sendExceptionMsgMap));
                ThreadPoolUtils.execute(this.handler, this.jianKongUrl, this.hashMap, code27);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Closing the picture question hides both picture views. It restarts the item if a
            // type-25 event found it paused, and resumes playback otherwise.
            if (v.getId() == R.id.closePictureView || v.getId() == R.id.closePicture) {
                this.mVideoExamPictureView.setVisibility(View.GONE);
                this.imgVideoExam.setVisibility(View.GONE);
                if (this.isPauseExit) {
                    this.isPauseExit = false;
                    checkLocalVideo();
                } else {
                    this.videoPlayView.play();
                }
            } else if (v.getId() == R.id.showPiture) {
                // The zoomable view is keyed by the row name plus the current second, for example
                // "Lesson 1_125".
                if (!TextUtils.isEmpty(this.mVideoExamInfo.content)) {
                    this.mVideoExamPictureView.initValue(this.mVideoExamInfo.content, this.dirInfo.name + "_" + this.videoPlayView.getCurrentTime());
                    this.mVideoExamPictureView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pull-to-refresh makes the same cache-or-network choice as init.
     */
    @Override
    public void onListRefresh() {
        if (!isGetCourseCache()) {
            DirectoryUrl.init().getCourseDirectory(this.handler, code21, this.myCourse);
        }
    }

    @Override
    public void onTouchChapter(View v, MotionEvent e, String chapterName) {
    }

    /**
     * Taps within 1000 ms of the last accepted one are ignored. For example, taps at 0 s, 0.6 s
     * and 1.2 s give two accepted taps. State 2 or 3 opens a video, 4 or 5 the exam, and 6 the
     * material search; any other state does nothing.
     */
    @Override
    public void onDirectoryDirClick(CourseDirInfo info, int state) {
        try {
            if (this.limitTime == -1) {
                this.limitTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.limitTime < 1000) {
                return;
            } else {
                this.limitTime = System.currentTimeMillis();
            }
            if (state != 2 && state != 3) {
                if (state != 4 && state != 5) {
                    // Materials open only when the player is hidden or not in state 0, and the
                    // player is paused first.
                    if (state == 6 && (getVideoLayoutState() != View.VISIBLE || !checkVideoState(0))) {
                        this.videoPlayView.pause();
                        Intent intent = new Intent(this, CourseMaterialSearchActivity.class);
                        intent.putExtra("courseName", this.myCourse.courseName);
                        intent.putExtra("lessonId", info.id + "");
                        intent.putExtra("courseId", this.myCourse.courseId);
                        intent.putExtra("title", "课程资料");
                        intent.putExtra("flag", true);
                        startActivity(intent);
                    }
                } else if (this.myCourse != null && !checkVideoState(0)) {
                    this.videoPlayView.pause();
                    Intent it = new Intent(this, ExamActivity.class);
                    boolean hasAllVideoFinished = this.courseDir.getContinueStudyInfo(null) == null;
                    it.putExtra("hasAllVideoFinished", hasAllVideoFinished);
                    it.putExtra("schoolId", this.mCourseEntity == null ? (Serializable) Integer.valueOf(-1) : (Serializable) this.mCourseEntity.schoolId);
                    it.putExtra("recruitId", this.myCourse.recruitId);
                    it.putExtra("courseId", this.myCourse.courseId);
                    it.putExtra("courseOpener", this.myCourse.courseOpener);
                    it.putExtra("courseState", this.myCourse.courseState);
                    it.putExtra("courseType", this.myCourse.courseType == null ? 1 : this.myCourse.courseType.intValue());
                    startActivityForResult(it, 100);
                }
            } else if (getVideoLayoutState() == View.VISIBLE && this.dirInfo != null && info.dIndex == this.dirInfo.dIndex && (checkVideoState(1) || checkVideoState(2))) {
                cancelToast(-1);
                showToast("正在播放当前选中视频");
            } else if (info.downState != 4 && !AbleApplication.netWorkFlag) {
                cancelToast(-1);
                showToast("当前没有可用的网络！");
            } else if (!checkVideoState(0) && !checkVideoState(1)) {
                if ((this.myCourse.isJumpChapter == null ? 0 : this.myCourse.isJumpChapter.intValue()) == 1) {
                    int current = this.videoPlayView.getCurrentTime();
                    this.courseDir.saveHistory(this.dirInfo, current);
                    this.proDirInfo = this.dirInfo;
                    updateProgress(current, code13);
                    this.dirInfo = info;
                    checkLocalVideo();
                } else {
                    // The same chapter gate as playNextVideo: any earlier video row outside the
                    // tapped chapter must be learned, unless the course state is 3.
                    if (this.myCourse.courseState != 3) {
                        int j = info.dIndex;
                        while (true) {
                            if (j <= -1) {
                                break;
                            }
                            CourseDirInfo tem = this.courseDir.dirInfos.get(j);
                            if (tem.chapterId == info.chapterId || tem.learnState == 1 || !tem.isVideo) {
                                j--;
                            } else {
                                cancelToast(-1);
                                showToast("请先完成上一章的学习");
                                return;
                            }
                        }
                    }
                    int current = this.videoPlayView.getCurrentTime();
                    this.courseDir.saveHistory(this.dirInfo, current);
                    this.proDirInfo = this.dirInfo;
                    updateProgress(current, code13);
                    this.dirInfo = info;
                    checkLocalVideo();
                }
            } else {
                showToast("努力加载中...请稍后");
                if (getVideoLayoutState() != View.VISIBLE) {
                    setVideoLayoutState(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a known duration. It applies the chapter gate unless the course state is 3 or chapter
     * jumping is allowed. downState 2 stops the running download, and 4 plays the file. Otherwise
     * it checks network, storage, then WiFi: without WiFi it asks before starting, and with WiFi
     * it starts the download directly.
     */
    @Override
    public void onDownVideo(CourseDirInfo di) {
        try {
            if (!TextUtils.isEmpty(di.videoSize) && !"00:00:00".equals(di.videoSize)) {
                if (this.myCourse.courseState != 3 && (this.myCourse.isJumpChapter == null ? 0 : this.myCourse.isJumpChapter.intValue()) != 1) {
                    int j = di.dIndex;
                    while (true) {
                        if (j <= -1) {
                            break;
                        }
                        CourseDirInfo tem = this.courseDir.dirInfos.get(j);
                        if (tem.chapterId == di.chapterId || tem.learnState == 1 || !tem.isVideo) {
                            j--;
                        } else {
                            cancelToast(-1);
                            showToast("请先完成上一章的学习");
                            return;
                        }
                    }
                }
                checkStoragePermission();
                if (di.downState == 2) {
                    this.courseDir.stopLoader(di, 3);
                } else if (di.downState == 4) {
                    if (this.dirInfo != null && di.dIndex == this.dirInfo.dIndex && (checkVideoState(1) || checkVideoState(2) || checkVideoState(3))) {
                        if (this.isPlayCache) {
                            // The row's dType is passed as the click state, so video rows reach
                            // the play branch of onDirectoryDirClick.
                            onDirectoryDirClick(di, di.dType);
                        } else {
                            // The same item is streaming, so it is paused and the user asked
                            // whether to switch to the downloaded copy.
                            this.videoPlayView.pause();
                            showPlayCacheDialog();
                        }
                    } else {
                        onDirectoryDirClick(di, di.dType);
                    }
                } else if (!AbleApplication.netWorkFlag) {
                    cancelToast(-1);
                    showToast("当前没有可用的网络！");
                } else if (!FileUtil.isSDCard()) {
                    cancelToast(-1);
                    showToast("存储卡状态异常，无法下载文件");
                } else if (FileUtil.getNetWork(this) != 1) {
                    this.noWifiDirInfo = di;
                    showDownDialog();
                } else {
                    this.courseDir.startDown(di);
                }
            } else {
                cancelToast(-1);
                showToast("请尝试重新刷新视频列表!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast and returns false when write access is missing. On API level 23 and above it
     * also asks for it with request code 101.
     */
    private boolean checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            showToast("请开启手机存储权限!");
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
            }
            return false;
        }
        return true;
    }

    /**
     * Confirming downloads noWifiDirInfo; cancelling does nothing.
     */
    private void showDownDialog() {
        try {
            if (this.videoDownDialog == null) {
                this.videoDownDialog = new MyAlertDialog.Builder(this).setMessage("木有WiFi，确定要下载吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CourseDirectoryVideoActivityNew.this.courseDir.startDown(CourseDirectoryVideoActivityNew.this.noWifiDirInfo);
                    }
                }).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
            }
            this.videoDownDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming calls checkLocalVideo, which sees downState 4 and plays the file. The debounce
     * time is refreshed so a tap right after the dialog appears is ignored.
     */
    @SuppressLint({"ResourceAsColor"})
    private void showPlayCacheDialog() {
        try {
            if (this.cachePlayDialog == null) {
                this.cachePlayDialog = new MyAlertDialog.Builder(this).setButtonColor(R.color.common, -1, -1).setTitle("温馨提示").setMessage("是否播放缓存？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CourseDirectoryVideoActivityNew.this.checkLocalVideo();
                    }
                }).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
            }
            this.cachePlayDialog.show();
            this.limitTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches player events by number; most reset hideTime so the bars stay. Types 16, 17, 19,
     * 20, 21, 23, 24 and 25 manage playback, history and progress. Types 2, 6, 7, 8, 9, 10 and 13
     * manage overlays and orientation, and type 4 opens the forum.
     */
    @Override
    public void onVideoEvent(final int type, final Object... params) {
        try {
            if (type == 1) {
                this.hideTime = this.hideNum;
            } else if (type == 2) {
                this.hideTime = this.hideNum;
                if (this.mVideoExamView != null && this.mVideoExamView.getVisibility() == View.VISIBLE) {
                    this.mVideoExamView.setVisibility(View.GONE);
                    return;
                } else if (this.mVideoExamPictureView != null && this.mVideoExamPictureView.getVisibility() == View.VISIBLE) {
                    this.mVideoExamPictureView.setVisibility(View.GONE);
                    return;
                } else if (this.imgVideoExam != null && this.imgVideoExam.getVisibility() == View.VISIBLE) {
                    this.imgVideoExam.setVisibility(View.GONE);
                    return;
                } else if (this.courseDir.getVideoListState() == View.VISIBLE) {
                    setVideoListState(View.GONE);
                    return;
                } else if (this.mLanscapeLineSelect != null && this.mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
                    showLandscapeLineWindow(View.GONE);
                    return;
                } else if (this.mLanscapeRateSelect != null && this.mLanscapeRateSelect.getVisibility() == View.VISIBLE) {
                    showLandscapeRateWindow(View.GONE);
                    return;
                } else if (this.videoPlayView.isLandscape()) {
                    changeScreen();
                    return;
                } else {
                    if (getVideoLayoutState() == View.VISIBLE) {
                        int current = this.videoPlayView.getCurrentTime();
                        this.courseDir.saveHistory(this.dirInfo, current);
                        updateProgress(current, code3);
                        if (checkVideoState(2)) {
                            showFinishDialog();
                            return;
                        } else {
                            hideVideo();
                            return;
                        }
                    }
                    return;
                }
            } else if (type == 3) {
                return;
            } else {
                if (type == 4) {
                    this.hideTime = this.hideNum;
                    gotoForum();
                    return;
                } else if (type == 5) {
                    this.hideTime = this.hideNum;
                    return;
                } else if (type == 11) {
                    // Resumes only from state 3. If play throws, the item is started again from
                    // scratch.
                    try {
                        if (checkVideoState(3)) {
                            this.videoPlayView.play();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        checkLocalVideo();
                        return;
                    }
                } else if (type == 12) {
                    this.hideTime = this.hideNum;
                    return;
                } else if (type == 13) {
                    this.hideTime = this.hideNum;
                    changeScreen();
                    return;
                } else if (type == 14) {
                    this.hideTime = this.hideNum;
                    return;
                } else if (type == 15) {
                    // Every question becomes eligible to show again.
                    this.hideTime = this.hideNum;
                    if (this.isShowViewExam != null) {
                        for (Map.Entry<String, Boolean> map : this.isShowViewExam.entrySet()) {
                            map.setValue(false);
                        }
                        return;
                    }
                    return;
                } else if (type == 8) {
                    if (this.courseDir.getVideoListState() == View.VISIBLE) {
                        setVideoListState(View.GONE);
                        return;
                    } else {
                        setVideoListState(View.VISIBLE);
                        this.courseDir.notifyDataSetChanged();
                        return;
                    }
                } else if (type == 6) {
                    // In landscape the side picker slides in. In portrait the popup is placed
                    // using the window position of the view passed as params[0]. With no view,
                    // nothing opens.
                    if (this.videoPlayView.isLandscape()) {
                        showLandscapeRateWindow(View.VISIBLE);
                        return;
                    } else if (params != null && params.length != 0 && (params[0] instanceof View)) {
                        View rateLayout = (View) params[0];
                        int[] location = new int[2];
                        rateLayout.getLocationInWindow(location);
                        showPortraitSpinnerRateWindow(location);
                        return;
                    } else {
                        return;
                    }
                } else if (type == 7) {
                    if (this.videoPlayView.isLandscape()) {
                        showLandscapeLineWindow(View.VISIBLE);
                        return;
                    } else if (params != null && params.length != 0 && (params[0] instanceof View)) {
                        View lineLayout = (View) params[0];
                        int[] location = new int[2];
                        lineLayout.getLocationInWindow(location);
                        showPortraitSpinnerLineWindow(location);
                        return;
                    } else {
                        return;
                    }
                } else if (type == 9) {
                    // Resumes a paused or ended video in landscape, then locks the current
                    // orientation. Type 10 later posts the sensor switch again after 1500 ms.
                    if (this.videoPlayView.isLandscape() && (checkVideoState(3) || checkVideoState(4))) {
                        this.videoPlayView.clickPlay();
                    }
                    this.handler.removeCallbacks(this.orationRunnable);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    return;
                } else if (type == 10) {
                    if (this.videoPlayView.isLandscape()) {
                        this.hideTime = this.hideNum;
                    }
                    this.handler.postDelayed(this.orationRunnable, 1500L);
                    return;
                } else if (type == 24) {
                    if (getVideoLayoutState() == View.VISIBLE && this.isAutoPlay) {
                        this.isAutoPlay = false;
                        if (checkVideoState(3)) {
                            try {
                                this.videoPlayView.play();
                                return;
                            } catch (Exception e) {
                                checkLocalVideo();
                                System.out.println("isAutoPlay失败----重新初始化");
                                return;
                            }
                        }
                        checkLocalVideo();
                        return;
                    }
                    return;
                } else if (type == 25) {
                    if (getVideoLayoutState() == View.VISIBLE) {
                        if (checkVideoState(3)) {
                            this.isPauseExit = true;
                            return;
                        } else if (checkVideoState(2)) {
                            this.isAutoPlay = true;
                            this.videoPlayView.pause();
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                } else if (type == 16) {
                    if (getVideoLayoutState() == View.VISIBLE) {
                        // The height is captured before the first hide, while the view is still
                        // laid out.
                        if (this.mVideoExamViewHeight < 0) {
                            this.mVideoExamViewHeight = this.mVideoExamView.getHeight();
                        }
                        this.mVideoExamView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                } else if (type == 17) {
                    // Type 17 acts only while the player is visible and the activity running;
                    // otherwise it pauses. The first ready event per source runs the resume seek
                    // once. An intent start seeks only for the same video, then both intent values
                    // are cleared.
                    if (getVideoLayoutState() == View.VISIBLE && !this.isActivityStop) {
                        setResult(300);
                        this.hideTime = this.hideNum;
                        this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                        this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                        if (this.videoPlayView.isLandscape() && this.isHaveSubtitle) {
                            this.videoPlayView.setChoseTypeVisibility(View.VISIBLE);
                        } else {
                            this.videoPlayView.setChoseTypeVisibility(View.GONE);
                        }
                        if (!this.isPlay) {
                            this.isPlay = true;
                            if (this.videoId > 0) {
                                if (this.videoId == this.dirInfo.videoId && this.timeProgress > 0) {
                                    this.videoPlayView.seekTo(this.timeProgress);
                                }
                                this.timeProgress = -1;
                                this.videoId = -1;
                            } else {
                                // History seeks only when the stored row matches and the second
                                // lies strictly between 3 and total minus 3. With total 600, 120
                                // seeks and shows a toast, while 598 starts at 0.
                                int[] his = this.courseDir.getHistory();
                                if (his != null && this.dirInfo.dIndex == his[0] && his[1] > 3 && his[1] < this.videoPlayView.getTotalTime() - 3) {
                                    this.videoPlayView.seekTo(his[1]);
                                    showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>" + FileUtil.formatTime(his[1], false) + "</font>");
                                }
                            }
                            if (this.videoPlayView.isLandscape() && this.videoPlayView.isLocked()) {
                                this.videoPlayView.setUnlockBtnVisibility(View.VISIBLE);
                            }
                        } else if (this.isError) {
                            this.isError = false;
                            int[] his = this.courseDir.getHistory();
                            if (his != null && this.dirInfo.dIndex == his[0] && his[1] > 3 && his[1] < this.videoPlayView.getTotalTime() - 3) {
                                this.videoPlayView.seekTo(his[1]);
                                return;
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        stopVideo();
                        return;
                    }
                } else if (type == 19) {
                    if (getVideoLayoutState() == View.VISIBLE && this.videoPlayView.isLandscape() && this.videoPlayView.isLocked()) {
                        this.videoPlayView.setUnlockBtnVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                } else if (type == 23) {
                    // Type 23 is the per-tick playback event. Outside a visible running player it
                    // pauses instead.
                    if (getVideoLayoutState() == View.VISIBLE && !this.isActivityStop) {
                        videoTimeChangeAction();
                        return;
                    } else {
                        stopVideo();
                        return;
                    }
                } else if (type == 20) {
                    if (getVideoLayoutState() == View.VISIBLE) {
                        if (this.videoPlayView.isLandscape() && this.videoPlayView.isLocked()) {
                            this.videoPlayView.setUnlockBtnVisibility(View.VISIBLE);
                        }
                        this.hideTime = this.hideNum;
                        this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                        this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                        this.videoPlayView.getCurrentTime();
                        this.videoPlayView.getTotalTime();
                        // Within 3 units of the end counts as finished: history is cleared and the
                        // next item played. Code 13 reports the finished item before any switch.
                        if (this.videoPlayView.getCurrentTime() + 3 >= this.videoPlayView.getTotalTime() && this.videoPlayView.getTotalTime() != 0) {
                            this.videoPlayView.setShowSubtitleContent("");
                            this.videoPlayView.setChoseTypeVisibility(View.GONE);
                            this.courseDir.clearHistory(this.dirInfo);
                            this.proDirInfo = this.dirInfo;
                            updateProgress(0, code13);
                            playNextVideo();
                            return;
                        }
                        // Otherwise it stopped early. isPlay is cleared so the next ready event
                        // seeks again, the position is saved, and a code3 report is sent.
                        if (this.videoPlayView != null) {
                            this.videoPlayView.setShowSubtitleContent("");
                        }
                        if (this.videoPlayView.getCurrentTime() != 0 && this.dirInfo != null) {
                            this.isPlay = false;
                            this.courseDir.saveHistory(this.dirInfo, this.videoPlayView.getCurrentTime());
                        }
                        if (this.dirInfo.downState == 4 || this.dirInfo.downState == 5) {
                            showToastLong("缓存文件损坏,请尝试删除后重新下载!");
                        }
                        updateProgress(this.videoPlayView.getCurrentTime(), code3);
                        return;
                    }
                    return;
                } else if (type == 21) {
                    // On error the counters reset without a report. Downloaded rows get a
                    // corrupt-file toast, and streamed rows save their position.
                    if (getVideoLayoutState() == View.VISIBLE) {
                        this.isError = true;
                        this.studyTotalTime = 0;
                        this.videoTime = "00:00:00";
                        if (this.dirInfo.downState == 4 || this.dirInfo.downState == 5) {
                            showToastLong("缓存文件损坏,请尝试删除后重新下载!");
                        } else if (this.videoPlayView.getCurrentTime() != 0 && this.dirInfo != null) {
                            this.courseDir.saveHistory(this.dirInfo, this.videoPlayView.getCurrentTime());
                        }
                    }
                    return;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With auto-rotate off or the player locked, the orientation is locked and any pending switch
     * cancelled. Otherwise a switch is posted after 200 ms only when the device turns sideways (90
     * or 270) while the player is in portrait, or upright (0) while in landscape. 180 is ignored.
     */
    @Override
    public void onOrientationChange(int rotation) {
        try {
            if (!checkIsSystemOrientationEnabled() || this.videoPlayView.isLocked()) {
                this.handler.removeCallbacks(this.orationRunnable);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else if ((rotation == 90 || rotation == 270) && checkIsSystemOrientationEnabled() && !this.videoPlayView.isLandscape()) {
                this.handler.postDelayed(this.orationRunnable, 200L);
            } else if (rotation == 0 && checkIsSystemOrientationEnabled() && this.videoPlayView.isLandscape()) {
                this.handler.postDelayed(this.orationRunnable, 200L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses mCourseEntity when present. Otherwise it searches the saved course list for a matching
     * recruitId, and the last match wins. Lookup failures are silently dropped, and with neither
     * source set nothing opens.
     */
    private void gotoForum() {
        if (this.mCourseEntity != null) {
            Intent intent = new Intent();
            intent.setClass(this, NewForumCourseActivity.class);
            intent.putExtra("recruitId", this.mCourseEntity.recruitId);
            intent.putExtra("courseId", this.mCourseEntity.courseId);
            intent.putExtra("schoolId", this.mCourseEntity.schoolId + "");
            intent.putExtra("isTeacher", false);
            intent.putExtra("classId", this.mCourseEntity.classId + "");
            intent.putExtra("courseName", this.mCourseEntity.courseName);
            intent.putExtra("className", this.mCourseEntity.className);
            intent.putExtra("schoolName", this.mCourseEntity.schoolName);
            startActivityForResult(intent, 1001);
        } else if (this.courseList != null) {
            CourseEntity courseEntity = null;
            try {
                StudyFragment.CourseResponse courseJson = MyCourseUtils.saveMyCourseInfo(false, AbleApplication.config.getMyCourses());
                if (courseJson != null && courseJson.rt != null) {
                    for (CourseEntity entity : courseJson.rt) {
                        if (TextUtils.equals(this.courseList.recruitId + "", entity.recruitId)) {
                            courseEntity = entity;
                        }
                    }
                }
                if (courseEntity != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, NewForumCourseActivity.class);
                    intent.putExtra("recruitId", courseEntity.recruitId);
                    intent.putExtra("courseId", courseEntity.courseId);
                    intent.putExtra("schoolId", courseEntity.schoolId + "");
                    intent.putExtra("isTeacher", false);
                    intent.putExtra("classId", courseEntity.classId + "");
                    intent.putExtra("courseName", courseEntity.courseName);
                    intent.putExtra("className", courseEntity.className);
                    intent.putExtra("schoolName", courseEntity.schoolName);
                    startActivityForResult(intent, 1001);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 1 selects 1.0x and any other value 1.5x. The portrait popup always refreshes, while the
     * landscape picker slides out only when it is open in landscape.
     */
    private void changeRate(int clickRate) {
        if (clickRate == 1) {
            this.videoPlayView.setRate(1.0f);
            this.videoPlayView.setRateInfo("1.0x");
            this.rate = 1;
        } else {
            this.videoPlayView.setRate(1.5f);
            this.videoPlayView.setRateInfo("1.5x");
            this.rate = 2;
        }
        this.spinnerRateWindow.refreshView(clickRate);
        if (this.mLanscapeRateSelect.getVisibility() == View.VISIBLE && this.videoPlayView.isLandscape()) {
            this.mLanscapeRateSelect.setVisibilityWithAnimation(View.GONE, this.mAnimatorGoneListener);
        }
    }

    /**
     * Both line pickers share dirInfoLineList. A click during loading keeps the old selection with
     * a toast. A valid index saves the current position, requests the line with code31, and
     * records currentLinePosition before the reply arrives.
     */
    public void initSpinnerAndLandscapeLineWindow() {
        if (this.spinnerLineWindow == null) {
            this.spinnerLineWindow = new SpinnerLinePopupWindow(this);
            this.spinnerLineWindow.setLineList(this.dirInfoLineList);
            this.spinnerLineWindow.setOnItemClickListener(new SpinnerLinePopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The portrait popup blocks on state 1 even when the player is hidden. The
                    // landscape view below blocks on state 0 or 1 only while the player is
                    // visible.
                    if ((CourseDirectoryVideoActivityNew.this.getVideoLayoutState() == View.VISIBLE && CourseDirectoryVideoActivityNew.this.checkVideoState(0)) || CourseDirectoryVideoActivityNew.this.checkVideoState(1)) {
                        CourseDirectoryVideoActivityNew.this.showToast("努力加载中...请稍后");
                        CourseDirectoryVideoActivityNew.this.spinnerLineWindow.setCurrentPosition(CourseDirectoryVideoActivityNew.this.currentLinePosition);
                    } else if (!CollectionsUtil.isListEmpty(CourseDirectoryVideoActivityNew.this.dirInfoLineList) && position >= 0 && position < CourseDirectoryVideoActivityNew.this.dirInfoLineList.size()) {
                        CourseDirectoryVideoActivityNew.this.courseDir.saveHistory(CourseDirectoryVideoActivityNew.this.dirInfo, CourseDirectoryVideoActivityNew.this.videoPlayView.getCurrentTime());
                        CourseDirectoryVideoActivityNew.this.getVideoLineUrl(CourseDirectoryVideoActivityNew.this.dirInfoLineList.get(position));
                        CourseDirectoryVideoActivityNew.this.currentLinePosition = position;
                    }
                }
            });
        }
        if (this.mLanscapeLineSelect == null) {
            this.mLanscapeLineSelect = (CustomSelectLineView) findViewById(R.id.custom_select_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mLanscapeLineSelect.getLayoutParams();
            // The landscape picker starts two thirds of sHeight from the left edge of its parent.
            params.leftMargin = (AbleApplication.sHeight / 3) * 2;
            this.mLanscapeLineSelect.setLayoutParams(params);
            this.mLanscapeLineSelect.setLineList(this.dirInfoLineList);
            this.mLanscapeLineSelect.setOnItemClickListener(new CustomSelectLineView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if ((CourseDirectoryVideoActivityNew.this.getVideoLayoutState() == View.VISIBLE && (CourseDirectoryVideoActivityNew.this.checkVideoState(0) || CourseDirectoryVideoActivityNew.this.checkVideoState(1))) ? false : true) {
                        if (!CollectionsUtil.isListEmpty(CourseDirectoryVideoActivityNew.this.dirInfoLineList) && position >= 0 && position < CourseDirectoryVideoActivityNew.this.dirInfoLineList.size()) {
                            CourseDirectoryVideoActivityNew.this.courseDir.saveHistory(CourseDirectoryVideoActivityNew.this.dirInfo, CourseDirectoryVideoActivityNew.this.videoPlayView.getCurrentTime());
                            CourseDirectoryVideoActivityNew.this.getVideoLineUrl(CourseDirectoryVideoActivityNew.this.dirInfoLineList.get(position));
                            CourseDirectoryVideoActivityNew.this.currentLinePosition = position;
                        }
                        CourseDirectoryVideoActivityNew.this.mLanscapeLineSelect.setVisibilityWithAnimation(View.GONE, CourseDirectoryVideoActivityNew.this.mAnimatorGoneListener);
                        return;
                    }
                    CourseDirectoryVideoActivityNew.this.showToast("努力加载中...请稍后");
                    CourseDirectoryVideoActivityNew.this.mLanscapeLineSelect.setCurrentPosition(CourseDirectoryVideoActivityNew.this.currentLinePosition);
                }
            });
        }
    }

    /**
     * The popup is lifted by its own height above the anchor. For example, an anchor at y 900 with
     * a 240-pixel popup puts its top at 660.
     */
    private void showPortraitSpinnerLineWindow(int[] location) {
        this.spinnerLineWindow.setLineList(this.dirInfoLineList);
        this.spinnerLineWindow.showAtLocation(this.videoPlayView, Gravity.NO_GRAVITY, location[0], location[1] - this.spinnerLineWindow.getViewHeight());
    }

    public void showLandscapeLineWindow(int visiable) {
        if (visiable == View.VISIBLE) {
            this.mLanscapeLineSelect.setVisibilityWithAnimation(View.VISIBLE, this.mAnimatorShowListener);
            this.mLanscapeLineSelect.setLineList(this.dirInfoLineList);
            return;
        }
        this.mLanscapeLineSelect.setVisibilityWithAnimation(View.GONE, this.mAnimatorGoneListener);
    }

    /**
     * The landscape picker and the portrait popup both route to changeRate. Their codes match: 1
     * means 1.0x and anything else 1.5x.
     */
    public void initSpinnerAndLandscapeRateWindow() {
        if (this.mLanscapeRateSelect == null) {
            this.mLanscapeRateSelect = (CustomSelectRateView) findViewById(R.id.landscape_rate_select);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mLanscapeRateSelect.getLayoutParams();
            params.leftMargin = (AbleApplication.sHeight / 3) * 2;
            this.mLanscapeRateSelect.setLayoutParams(params);
            this.mLanscapeRateSelect.setOnRateChangeListener(new CustomSelectRateView.OnRateChangeListener() {
                @Override
                public void onRateChange(int clickRate) {
                    if (clickRate == 1) {
                        CourseDirectoryVideoActivityNew.this.changeRate(1);
                    } else {
                        CourseDirectoryVideoActivityNew.this.changeRate(2);
                    }
                }
            });
        }
        if (this.spinnerRateWindow == null) {
            this.spinnerRateWindow = new SpinnerRatePopupWindow(this);
            if (this.mRatePopupHeight == 0) {
                // Computed once. At a display density of 3, 60 gives 180 pixels, so an anchor at y
                // 900 puts the popup at 720.
                this.mRatePopupHeight = (int) TypedValue.applyDimension(1, 60.0f, getResources().getDisplayMetrics());
            }
            this.spinnerRateWindow.setRateClickListener(new SpinnerRatePopupWindow.SpinnerRatePopupClickListener() {
                @Override
                public void onOneRateClick(View view) {
                    CourseDirectoryVideoActivityNew.this.changeRate(1);
                }

                @Override
                public void onOneAndHalfRateClick(View view) {
                    CourseDirectoryVideoActivityNew.this.changeRate(2);
                }
            });
        }
    }

    public void showLandscapeRateWindow(int visiable) {
        if (visiable == View.VISIBLE) {
            this.mLanscapeRateSelect.setVisibilityWithAnimation(View.VISIBLE, this.mAnimatorShowListener);
            this.mLanscapeRateSelect.refreshView(this.rate);
            return;
        }
        this.mLanscapeRateSelect.setVisibilityWithAnimation(View.GONE, this.mAnimatorGoneListener);
    }

    private void showPortraitSpinnerRateWindow(int[] location) {
        this.spinnerRateWindow.refreshView(this.rate);
        this.spinnerRateWindow.showAtLocation(this.videoPlayView, Gravity.NO_GRAVITY, location[0], location[1] - this.mRatePopupHeight);
    }

    /**
     * Built once and reused. Each target dismisses the dialog before sharing, and taps on the
     * blank area go to onClick, which ignores them.
     */
    private void showShareDialog() {
        try {
            if (this.shareDialog == null) {
                this.shareDialog = new Dialog(this, R.style.dialogStyle);
                View v = View.inflate(this, R.layout.share_course_layout, null);
                v.findViewById(R.id.rl_null).setOnClickListener(this);
                View friendLayout = v.findViewById(R.id.friendLayout);
                View wechatLayout = v.findViewById(R.id.wechatLayout);
                View qqLayout = v.findViewById(R.id.qqLayout);
                View cancelLayout = v.findViewById(R.id.cancelLayout);
                cancelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!CourseDirectoryVideoActivityNew.this.isFinishing() && CourseDirectoryVideoActivityNew.this.shareDialog != null) {
                            CourseDirectoryVideoActivityNew.this.shareDialog.dismiss();
                        }
                    }
                });
                friendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CourseDirectoryVideoActivityNew.this.showToast("请稍等，正在进入分享...");
                            CourseDirectoryVideoActivityNew.this.shareDialog.dismiss();
                            CourseDirectoryVideoActivityNew.this.initWeChat(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                wechatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CourseDirectoryVideoActivityNew.this.showToast("请稍等，正在进入分享...");
                            CourseDirectoryVideoActivityNew.this.shareDialog.dismiss();
                            CourseDirectoryVideoActivityNew.this.initWeChat(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                qqLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CourseDirectoryVideoActivityNew.this.showToast("请稍等，正在进入分享...");
                            CourseDirectoryVideoActivityNew.this.shareDialog.dismiss();
                            CourseDirectoryVideoActivityNew.this.qqTencentShare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                this.shareDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            this.shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the QQ share instance lazily. It sends course name, share text, share URL and cover
     * image, and posts the share call to the main handler. Errors and cancels come back through
     * BaseUiListener as toasts.
     */
    private void qqTencentShare() throws Exception {
        if (this.tencent == null) {
            this.tencent = Tencent.createInstance(this.APP_ID_QQ, getApplicationContext());
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.myCourse.courseName);
        params.putString("summary", this.shareContent);
        params.putString("targetUrl", this.shareUrl);
        params.putString("imageUrl", this.myCourse.courseImg);
        params.putString("appName", "示例应用");
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (CourseDirectoryVideoActivityNew.this.tencent != null) {
                    CourseDirectoryVideoActivityNew.this.tencent.shareToQQ(CourseDirectoryVideoActivityNew.this, params, new BaseUiListener());
                }
            }
        });
    }

    /**
     * Registers the WeChat API on first use and shows a toast when the client is missing or too
     * old. The thumbnail is read from the cache directory under the hash of the cover image URL.
     * The share text serves as both title and description.
     */
    private void initWeChat(boolean isFriend) throws Exception {
        boolean isInstall = false;
        if (this.wxapi == null) {
            this.wxapi = WXAPIFactory.createWXAPI(this, APP_ID);
            this.wxapi.registerApp(APP_ID);
        }
        if (this.wxapi.isWXAppInstalled() && this.wxapi.isWXAppSupportAPI()) {
            isInstall = true;
        }
        if (!isInstall) {
            showToast("微信客户端未安装");
            return;
        }
        String pathImg = FileUtil.getPath4CacheImg() + this.myCourse.courseImg.hashCode();
        shareWebPage(pathImg, this, this.wxapi, this.shareUrl, isFriend, R.drawable.logo, this.shareContent, this.shareContent);
    }

    /**
     * Completion is ignored; errors show their code, message and detail, and cancel shows a toast.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onError(UiError uiError) {
            CourseDirectoryVideoActivityNew.this.showToast("code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            CourseDirectoryVideoActivityNew.this.showToast("onCancel");
        }
    }

    @SuppressLint({"NewApi"})
    public void shareWebPage(String path, Context ctx, IWXAPI wxApi, String shareUrl, boolean isToFriend, int iconRes, String title, String description) throws Exception {
        // The cached image is shrunk by CompressPicUtil2 before becoming the thumbnail bytes.
        Bitmap icon = CompressPicUtil2.getSmallBitmap(path, 75, 32);
        shareWebPage(wxApi, shareUrl, isToFriend, icon, title, description);
    }

    private void shareWebPage(IWXAPI wxApi, String httpUrl, boolean isToFriend, Bitmap icon, String title, String description) throws Exception {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = httpUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        byte[] thumb = CompressPicUtil2.bmpToByteArray(icon, true);
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each transaction string unique. req.scene is 1 when isToFriend is
        // true and 0 otherwise.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isToFriend ? 1 : 0;
        wxApi.sendReq(req);
    }

    @Override
    public void onUpdatePicture(int index, int type, boolean isNewPhp, String mPhotoId) {
    }

    /**
     * Null bitmaps are ignored.
     */
    @Override
    public void showPicture(Bitmap bm) {
        if (bm != null) {
            showImageDialog(bm);
        }
    }

    @Override
    public void onAudioClick(int flag, int position) {
    }

    /**
     * Hides the question view, then restarts or resumes depending on isPauseExit. Answers are
     * converted to a question id and option id list with one trailing comma dropped, so "12,15,"
     * becomes "12,15". They are then submitted with code16, whose reply is not inspected.
     */
    @Override
    public void onCloseView(Map<String, String> anwer) {
        if (this.mVideoExamView.getVisibility() == View.VISIBLE) {
            this.mVideoExamView.setVisibility(View.GONE);
        }
        if (this.isPauseExit) {
            this.isPauseExit = false;
            checkLocalVideo();
        } else {
            this.videoPlayView.play();
        }
        if (anwer != null && anwer.size() > 0) {
            List<SaveVideoExamInfo> infos = new ArrayList<>();
            for (Map.Entry<String, String> maps : anwer.entrySet()) {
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
            DirectoryUrl.init().commitVideoExam(this.handler, code16, this.dirInfo, BaseUtil.initGson().toJson(infos));
        }
    }

    /**
     * After question data loads, the view opens. If loading failed, playback resumes and the view
     * stays hidden.
     */
    @Override
    public void dataLoadStatus(boolean status) {
        if (this.pd != null && !isFinishing()) {
            this.pd.dismiss();
        }
        if (status) {
            this.mVideoExamView.setVisibility(View.VISIBLE);
            this.mVideoExamView.notifyDateChanged();
            return;
        }
        this.videoPlayView.play();
        this.mVideoExamView.setVisibility(View.GONE);
    }

    /**
     * Success branches keyed on msg.what run first. Each that finishes sets msg.arg1 to -1 or
     * returns. Any message left unhandled falls to the msg.arg1 checks, which act as failure
     * handlers. If parsing a code3 or code13 reply throws, the pending seconds are saved locally
     * and the token cleared.
     */
    @Override
    @SuppressLint({"NewApi"})
    public boolean handleMessage(Message msg) {
        try {
            // Builds the directory rows from directoryR. The studied-info map is passed only on
            // the cached path, and a null courseType becomes -1.
            if (msg.what == code1) {
                msg.arg1 = -1;
                this.courseDir.onRefreshComplete();
                if (this.directoryR != null && this.directoryR.rt != null && this.directoryR.rt.chapterList != null) {
                    this.noteId = this.directoryR.rt.noteId;
                    if (this.mStudiedInfoMap != null && this.mStudiedInfoMap.size() != 0) {
                        this.courseDir.initCourseDirInfo(this.directoryR, this.myCourse.courseType == null ? -1 : this.myCourse.courseType.intValue(), this.mStudiedInfoMap);
                    } else {
                        this.courseDir.initCourseDirInfo(this.directoryR, this.myCourse.courseType == null ? -1 : this.myCourse.courseType.intValue());
                    }
                    this.courseDir.notifyDataSetChanged();
                }
            } else if (msg.what == code21) {
                msg.arg1 = -1;
                this.directoryR = this.gson.fromJson(msg.obj.toString(), DirectoryResponse.class);
                if (this.directoryR != null && this.directoryR.rt != null) {
                    this.myCourse.isSchoolServer = this.directoryR.isInnerSchool;
                    if (this.directoryR.rt.linkCourseId != null && this.myCourse.linkCourseId == 0) {
                        this.myCourse.linkCourseId = this.directoryR.rt.linkCourseId;
                    }
                    if (this.myCourse.courseType == null || this.myCourse.courseType.intValue() == -1) {
                        this.myCourse.courseType = this.directoryR.rt.courseType;
                    }
                    if (this.myCourse.isJumpChapter == null || this.myCourse.isJumpChapter.intValue() == -1) {
                        this.myCourse.isJumpChapter = this.directoryR.rt.isJumpChapter;
                    }
                    if (isCache4CourseInfo()) {
                        setCache4CourseInfo(msg.obj.toString());
                    }
                    this.mStudiedInfoMap = null;
                    Message message = this.handler.obtainMessage();
                    message.what = code1;
                    message.arg1 = code1;
                    message.arg2 = code1;
                    this.handler.sendMessage(message);
                } else {
                    showToast("视频列表数据解析异常,请尝试重新刷新");
                    this.courseDir.onRefreshComplete();
                }
            } else if (msg.what == code28) {
                msg.arg1 = -1;
                this.directoryR = this.gson.fromJson(this.mCache, DirectoryResponse.class);
                if (this.directoryR != null && this.directoryR.rt != null) {
                    if (this.myCourse.linkCourseId == 0 && this.directoryR.rt.linkCourseId != null) {
                        this.myCourse.linkCourseId = this.directoryR.rt.linkCourseId;
                    }
                    if (this.myCourse.courseType == null || this.myCourse.courseType.intValue() == -1) {
                        this.myCourse.courseType = this.directoryR.rt.courseType;
                    }
                    if (this.myCourse.isJumpChapter == null || this.myCourse.isJumpChapter.intValue() == -1) {
                        this.myCourse.isJumpChapter = this.directoryR.rt.isJumpChapter;
                    }
                }
                DirectoryResponseLess directoryResponseLess = GsonUtil.parseJsonToBean(msg.obj.toString(), DirectoryResponseLess.class);
                if (directoryResponseLess != null && directoryResponseLess.rt != null) {
                    this.myCourse.isSchoolServer = directoryResponseLess.rt.isInnerSchool;
                    this.mStudiedInfoMap = directoryResponseLess.rt.studiedInfos;
                    Message message = this.handler.obtainMessage();
                    message.what = code1;
                    message.arg1 = code1;
                    message.arg2 = code1;
                    this.handler.sendMessage(message);
                } else {
                    showToast("视频列表数据解析异常,请尝试重新刷新");
                    this.courseDir.onRefreshComplete();
                }
            } else if (msg.what == code20) {
                this.pd.dismiss();
                showToast("添加笔记成功！");
                this.viewPager.setCurrentItem(0, false);
                ((EditText) findViewById(R.id.noteContent)).setText("");
            } else {
                // The tick returns false right away and skips the base handler.
                if (msg.what == code2) {
                    countTimeAction();
                    return false;
                }
                // The token has arrived, so the deferred report is sent again with its stored
                // position and code. An empty token falls through to the code29 failure handling.
                if (msg.what == code29) {
                    UpdateProgressHelper.Json json = GsonUtil.parseJsonToBean((String) msg.obj, UpdateProgressHelper.Json.class);
                    if (!TextUtils.isEmpty(json.rt)) {
                        UpdateProgressHelper.setToaken(this, json.rt);
                        updateProgress(this.updateProgressArgs[0], this.updateProgressArgs[1]);
                        return true;
                    }
                } else if (msg.what == code3) {
                    UpdateResponse ur = this.gson.fromJson(msg.obj.toString(), UpdateResponse.class);
                    if (ur != null && !TextUtils.isEmpty(ur.rt) && !TextUtils.isEmpty(ur.token)) {
                        msg.arg1 = -1;
                        float per = Float.parseFloat(ur.rt.replace("%", ""));
                        this.courseDir.dirInfos.get(this.dirInfo.dIndex).studyPer = per;
                        this.dirInfo.studyPer = per;
                        if (per > 0.0f && per < 50.0f && this.dirInfo.learnState != 2) {
                            this.courseDir.dirInfos.get(this.dirInfo.dIndex).learnState = 2;
                            this.dirInfo.learnState = 2;
                            this.courseDir.notifyDataSetChanged();
                        } else if (per > 50.0f && this.dirInfo.learnState != 1) {
                            this.courseDir.dirInfos.get(this.dirInfo.dIndex).learnState = 1;
                            this.dirInfo.learnState = 1;
                            this.courseDir.notifyDataSetChanged();
                        } else if (per == 0.0f && this.studyTotalTime_ > 0) {
                            saveProgress(this.dirInfo);
                        }
                        if (!TextUtils.isEmpty(ur.token)) {
                            UpdateProgressHelper.setToaken(this, ur.token);
                        }
                        System.out.println("更新进度====code3====" + per);
                        return true;
                    }
                } else if (msg.what == code13) {
                    UpdateResponse ur = this.gson.fromJson(msg.obj.toString(), UpdateResponse.class);
                    if (ur != null && !TextUtils.isEmpty(ur.rt) && !TextUtils.isEmpty(ur.token)) {
                        msg.arg1 = -1;
                        float per = Float.parseFloat(ur.rt.replace("%", ""));
                        this.courseDir.dirInfos.get(this.proDirInfo.dIndex).studyPer = per;
                        this.proDirInfo.studyPer = per;
                        if (per > 0.0f && per < 50.0f && this.proDirInfo.learnState != 2) {
                            this.courseDir.dirInfos.get(this.proDirInfo.dIndex).learnState = 2;
                            this.proDirInfo.learnState = 2;
                            this.courseDir.notifyDataSetChanged();
                        } else if (per > 50.0f && this.proDirInfo.learnState != 1) {
                            this.courseDir.dirInfos.get(this.proDirInfo.dIndex).learnState = 1;
                            this.proDirInfo.learnState = 1;
                            this.courseDir.notifyDataSetChanged();
                        } else if (per == 0.0f && this.studyTotalTime_ > 0) {
                            saveProgress(this.proDirInfo);
                        }
                        if (!TextUtils.isEmpty(ur.token)) {
                            UpdateProgressHelper.setToaken(this, ur.token);
                        }
                        System.out.println("更新进度====code13====" + per);
                        return true;
                    }
                } else if (msg.what == code8) {
                    msg.arg1 = -1;
                    this.videoExamR = this.gson.fromJson(msg.obj.toString(), VideoExamResponse.class);
                    if (this.videoExamR != null && this.videoExamR.rt != null) {
                        this.isShowViewExam.clear();
                        for (Map.Entry<String, VideoExamInfo> map : this.videoExamR.rt.entrySet()) {
                            this.isShowViewExam.put(map.getKey(), false);
                        }
                    }
                } else if (msg.what == code16) {
                    msg.arg1 = -1;
                } else if (msg.what == code12) {
                    msg.arg1 = -1;
                } else if (msg.what == code19) {
                    msg.arg1 = -1;
                    VideoSubtitleResponse subtitleInfo = this.gson.fromJson(msg.obj.toString(), VideoSubtitleResponse.class);
                    if (subtitleInfo != null && subtitleInfo.rt != null && subtitleInfo.rt.size() > 0) {
                        this.isHaveSubtitle = true;
                        this.tempList = subtitleInfo.rt;
                        resolveJson(this.subtitleType);
                    } else {
                        this.isHaveSubtitle = false;
                    }
                } else if (msg.what == code30) {
                    if (msg.obj != null) {
                        StreamBean streamBean = GsonUtil.parseJsonToBean((String) msg.obj, StreamBean.class);
                        if (streamBean != null && streamBean.rt != null && !CollectionsUtil.isListEmpty(streamBean.rt.lines)) {
                            this.dirInfoLineList.clear();
                            this.dirInfoLineList.addAll(streamBean.rt.lines);
                            this.dirInfo.uuid = streamBean.rt.uuid;
                            for (int i = 0; i < streamBean.rt.lines.size(); i++) {
                                StreamBean.StreamLine streamLine = streamBean.rt.lines.get(i);
                                if (streamLine.lineDefault && !TextUtils.isEmpty(streamLine.lineUrl)) {
                                    useNewStreamToPlay(streamLine.lineUrl);
                                    this.mLanscapeLineSelect.setLineList(this.dirInfoLineList);
                                    this.spinnerLineWindow.setLineList(this.dirInfoLineList);
                                    this.spinnerLineWindow.setCurrentPosition(i);
                                    this.mLanscapeLineSelect.setCurrentPosition(i);
                                    this.videoPlayView.setLineInfo(streamLine.lineName);
                                    return true;
                                }
                            }
                            useNewStreamToPlay(null);
                            return true;
                        }
                    }
                } else if (msg.what == code31 && msg.obj != null) {
                    StreamBean2 bean = GsonUtil.parseJsonToBean((String) msg.obj, StreamBean2.class);
                    if (bean != null && !TextUtils.isEmpty(bean.rt)) {
                        this.mLanscapeLineSelect.setCurrentPosition(this.currentLinePosition);
                        this.spinnerLineWindow.setCurrentPosition(this.currentLinePosition);
                        String currentLineName = "默认";
                        if (this.currentLinePosition >= 0 && this.currentLinePosition < this.dirInfoLineList.size()) {
                            StreamBean.StreamLine streamLine = this.dirInfoLineList.get(this.currentLinePosition);
                            if (streamLine != null) {
                                currentLineName = streamLine.lineName;
                            }
                        }
                        this.videoPlayView.setLineInfo(currentLineName);
                        useNewStreamToPlay(bean.rt);
                        return true;
                    }
                }
            }
            if (msg.arg1 == code1) {
                this.courseDir.onRefreshComplete();
            } else if (msg.arg1 == code21) {
                this.courseDir.onRefreshComplete();
            } else if (msg.arg1 == code28) {
                showToast("视频目录刷新失败!");
                this.courseDir.onRefreshComplete();
            } else {
                // A failed report keeps its pending seconds in local storage and clears the token,
                // so the next report fetches a fresh one.
                if (msg.arg1 == code3) {
                    if (this.studyTotalTime_ > 0) {
                        saveProgress(this.dirInfo);
                    }
                    UpdateProgressHelper.clearToaken(this);
                    return true;
                }
                if (msg.arg1 == code13) {
                    if (this.studyTotalTime_ > 0) {
                        saveProgress(this.proDirInfo);
                    }
                    UpdateProgressHelper.clearToaken(this);
                    return true;
                }
                // A failed token fetch saves locally for the item chosen by the deferred code.
                if (msg.arg1 == code29) {
                    if (this.studyTotalTime_ > 0) {
                        if (this.updateProgressArgs[1] == code3) {
                            saveProgress(this.dirInfo);
                        } else {
                            saveProgress(this.proDirInfo);
                        }
                    }
                    return true;
                }
                if (msg.arg1 == code8) {
                    return true;
                }
                if (msg.arg1 == code12) {
                    return true;
                }
                if (msg.arg1 == code16) {
                    return false;
                }
                if (msg.arg1 == code19) {
                    this.isHaveSubtitle = false;
                } else {
                    if (msg.arg1 == code26 || msg.arg1 == code27) {
                        return false;
                    }
                    // If fetching lines fails, the list is emptied and the row's own videoUrl
                    // plays.
                    if (msg.arg1 == code30) {
                        this.dirInfoLineList.clear();
                        useNewStreamToPlay(null);
                        return false;
                    }
                    if (msg.arg1 == code31) {
                        showToast("获取流地址失败");
                    }
                }
            }
        } catch (Exception e) {
            if (msg.arg1 == code3) {
                if (this.studyTotalTime_ > 0) {
                    saveProgress(this.dirInfo);
                }
                UpdateProgressHelper.clearToaken(this);
            } else if (msg.arg1 == code13) {
                if (this.studyTotalTime_ > 0) {
                    saveProgress(this.proDirInfo);
                }
                UpdateProgressHelper.clearToaken(this);
            }
            e.printStackTrace();
        }
        return super.handleMessage(msg);
    }

    // The directory is only cached when every lesson and section carries its video info.
    private boolean isCache4CourseInfo() {
        if (this.directoryR == null || this.directoryR.rt == null || this.directoryR.rt.chapterList == null) {
            return false;
        }
        for (DirectoryResponse.ChapterInfo chapterInfo : this.directoryR.rt.chapterList) {
            // A chapter with no lessons also blocks caching.
            if (chapterInfo.lessonList == null || chapterInfo.lessonList.size() == 0) {
                return false;
            }
            for (DirectoryResponse.LessonInfo lessonInfo : chapterInfo.lessonList) {
                if (lessonInfo == null) {
                    return false;
                }
                if (lessonInfo.sectionList == null || lessonInfo.sectionList.size() == 0) {
                    if (lessonInfo.videoDto == null) {
                        return false;
                    }
                } else {
                    for (DirectoryResponse.SectionInfo sectionInfo : lessonInfo.sectionList) {
                        if (sectionInfo == null || sectionInfo.videoDto == null) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Stores the body together with the current time under userId_courseId. getCache4CourseInfo
     * accepts it for one day.
     */
    private void setCache4CourseInfo(String cache) {
        this.mCacheMap.clear();
        this.mCacheMap.put("time", System.currentTimeMillis() + "");
        this.mCacheMap.put("cache", cache);
        String cacheMap2Str = GsonUtil.parseMapToJson(this.mCacheMap);
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString(AbleApplication.userId + "_" + this.myCourse.courseId, cacheMap2Str).commit();
    }

    /**
     * Finds the first cue whose begin and end strictly enclose the position. For example, a cue
     * from 1000 to 3000 shows at 2000 but not at exactly 1000. Its first and second lines are
     * joined without a separator, and an empty string is shown between cues. With subtitles turned
     * off, visible text is cleared.
     */
    private void showSubtitle(long currentPosition) {
        if (this.isHaveSubtitle && this.subtitleList != null && this.subtitleList.size() != 0) {
            if (this.isShowSubtitle) {
                SubtiltleVtt mSubtiltleVtt = null;
                for (int i = 0; i < this.subtitleList.size(); i++) {
                    SubtiltleVtt temp = this.subtitleList.get(i);
                    if (currentPosition > temp.getBeginTime() && currentPosition < temp.getEndTime()) {
                        mSubtiltleVtt = temp;
                        break;
                    }
                }
                if (mSubtiltleVtt != null) {
                    String content = null;
                    if (!TextUtils.isEmpty(mSubtiltleVtt.getFirstContent())) {
                        content = mSubtiltleVtt.getFirstContent();
                    }
                    if (!TextUtils.isEmpty(mSubtiltleVtt.getSecondContent())) {
                        content = (content == null ? "" : content) + mSubtiltleVtt.getSecondContent();
                    }
                    this.videoPlayView.setShowSubtitleContent(content);
                    return;
                }
                this.videoPlayView.setShowSubtitleContent("");
                return;
            }
            if (this.videoPlayView.getShowSubtitleTv() != null && this.videoPlayView.getShowSubtitleTv().getVisibility() == View.VISIBLE) {
                this.videoPlayView.setShowSubtitleContent("");
            }
        }
    }

    /**
     * Counts down only while the player is visible and playing and neither portrait popup is open.
     * hideTime is decremented after it is read, so starting from 5 the bars hide on the sixth
     * tick. hideTime then stays at 0 and the subtitle chooser closes.
     */
    private void countTimeAction() {
        try {
            if (this.videoPlayView != null && getVideoLayoutState() == View.VISIBLE && this.videoPlayView.isPlaying() && (this.spinnerLineWindow == null || !this.spinnerLineWindow.isShowing())) {
                if (this.spinnerRateWindow == null || !this.spinnerRateWindow.isShowing()) {
                    int i = this.hideTime;
                    this.hideTime = i - 1;
                    if (i <= 0) {
                        if (this.videoPlayView.getBottomLayoutVisibility() == View.VISIBLE || this.videoPlayView.getTopLayoutVisibility() == View.VISIBLE) {
                            this.videoPlayView.setTopLayoutVisibility(View.GONE);
                            this.videoPlayView.setBottomLayoutVisibility(View.GONE);
                        }
                        this.hideTime = 0;
                        if (this.window != null && this.window.isShowing()) {
                            this.window.dismiss();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-tick work while playing: the subtitle line is updated, the picture question overlay is
     * hidden, and the video pauses while a question view is open. Progress is reported after every
     * 300 counted ticks and once at half the length plus 3. For example, a 600-second video
     * reports at 303. The counter then advances and the question check runs.
     */
    public void videoTimeChangeAction() {
        try {
            if (this.videoPlayView != null && this.videoPlayView.isPlaying()) {
                int current = this.videoPlayView.getCurrentTime();
                long currentLong = this.videoPlayView.getCurrentTimeLong();
                showSubtitle(currentLong);
                this.isPlayed = true;
                if (this.imgVideoExam.getVisibility() == View.VISIBLE) {
                    this.imgVideoExam.setVisibility(View.GONE);
                }
                if (this.mVideoExamView.getVisibility() == View.VISIBLE || this.mVideoExamPictureView.getVisibility() == View.VISIBLE) {
                    this.videoPlayView.pause();
                }
                if (this.studyTotalTime != 0 && this.studyTotalTime % 300 == 0) {
                    updateProgress(current, code3);
                } else if (current != 0 && current == (this.videoPlayView.getTotalTime() / 2) + 3) {
                    updateProgress(current, code3);
                }
                this.studyTotalTime++;
                videoExamAction(current);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only when the course state is neither 3 nor 0, the item is under 100 %, at least one
     * second is counted, and the user id, recruit id and lesson id are all set. Offline, the
     * seconds are saved locally and the counter cleared. Without a token, one is fetched first
     * (code29) and the report deferred. Otherwise the report is sent and the counter reset.
     */
    private void updateProgress(int currentTime, int code) {
        try {
            if (this.myCourse != null && this.myCourse.courseState != 3 && this.myCourse.courseState != 0 && this.dirInfo != null && !(this.dirInfo.studyPer >= 100.0f) && this.studyTotalTime > 0 && !TextUtils.isEmpty(AbleApplication.userId) && !TextUtils.isEmpty(this.myCourse.recruitId) && this.dirInfo.lessonId > 0) {
                this.videoTime = FileUtil.formatTime(currentTime, true);
                this.studyTotalTime_ = this.studyTotalTime;
                if (!progressAction()) {
                    if (TextUtils.isEmpty(UpdateProgressHelper.getLocalToaken(this))) {
                        UpdateProgressHelper.getToakenByNet(this.handler, code29);
                        this.updateProgressArgs[0] = currentTime;
                        this.updateProgressArgs[1] = code;
                    } else {
                        DirectoryUrl.init().updateProgress(this.handler, code, this.dirInfo, this.videoTime, this.myCourse, this.studyTotalTime);
                        this.studyTotalTime = 0;
                    }
                } else if (this.studyTotalTime_ == 0) {
                    this.studyTotalTime = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline with pending seconds, saves them locally and returns true.
     */
    private boolean progressAction() {
        if (!AbleApplication.netWorkFlag && this.studyTotalTime_ > 0) {
            saveProgress(this.dirInfo);
            return true;
        }
        return false;
    }

    /**
     * Key fields are user, recruit, lesson and row index. The value joins user, recruit, lesson,
     * section id (dType 3 only, else 0) and seconds, then time, duration, linked course, chapter,
     * video and a checksum, all with "-". Field 4 accumulates: a stored 120 plus 30 pending
     * becomes 150.
     */
    private void saveProgress(CourseDirInfo cdi) {
        try {
            String key = AbleApplication.userId + "-" + this.myCourse.recruitId + "-" + cdi.lessonId + "-" + cdi.dIndex;
            String proMess = AbleApplication.config.getProMess(key, "");
            if (!TextUtils.isEmpty(AbleApplication.userId) && !TextUtils.isEmpty(this.myCourse.recruitId) && cdi.lessonId > 0) {
                String value = AbleApplication.userId;
                value = value + "-" + this.myCourse.recruitId;
                value = value + "-" + cdi.lessonId;
                value = value + "-" + (cdi.dType == 3 ? cdi.id : 0);
                if (TextUtils.isEmpty(proMess)) {
                    value = value + "-" + this.studyTotalTime_;
                } else {
                    // Reads field 4, the seconds already stored, by splitting the previous value
                    // on "-".
                    String pro = proMess.split("-")[4];
                    long studied = TextUtils.isEmpty(pro) ? 0L : Long.parseLong(pro);
                    value = value + "-" + (studied + this.studyTotalTime_);
                }
                value = value + "-" + this.videoTime;
                value = value + "-" + cdi.videoSize;
                value = value + "-" + this.myCourse.linkCourseId;
                value = value + "-" + cdi.chapterId;
                value = value + "-" + cdi.videoId;
                if (!TextUtils.isEmpty(CacheVideoPlayActivityNew.getEncryptOfProgress(value))) {
                    value = value + "-" + CacheVideoPlayActivityNew.getEncryptOfProgress(value);
                } else {
                    value = value + "-";
                }
                AbleApplication.config.setProMess(key, value);
                this.studyTotalTime_ = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires at most once per second of playback for a question not yet shown. It pauses and shows
     * progress. Type 1 loads the interactive view, which reports back through dataLoadStatus.
     * Other types load content as an image: success shows the overlay and failure resumes
     * playback. The second is then marked as shown.
     */
    private void videoExamAction(int current) throws Exception {
        if ((this.isShowViewExam == null || !this.isShowViewExam.containsKey(String.valueOf(current)) || !this.isShowViewExam.get(String.valueOf(current)).booleanValue()) && this.videoExamR != null && this.videoExamR.rt.containsKey(String.valueOf(current))) {
            this.mVideoExamInfo = this.videoExamR.rt.get(String.valueOf(current));
            if (this.mVideoExamInfo != null) {
                this.videoPlayView.pause();
                if (!isFinishing()) {
                    this.pd.show();
                }
                if (this.mVideoExamInfo.questionType == 1) {
                    this.mVideoExamView.initValue(this.dirInfo, this.mVideoExamInfo.content);
                    this.mVideoExamView.getViewExamInfo();
                } else if (TextUtils.isEmpty(this.mVideoExamInfo.content)) {
                    return;
                } else {
                    AbleApplication.iLoader.displayImage(this.mVideoExamInfo.content, this.showPiture, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (!CourseDirectoryVideoActivityNew.this.isFinishing()) {
                                CourseDirectoryVideoActivityNew.this.pd.dismiss();
                            }
                            CourseDirectoryVideoActivityNew.this.videoPlayView.play();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (!CourseDirectoryVideoActivityNew.this.isFinishing()) {
                                CourseDirectoryVideoActivityNew.this.pd.dismiss();
                            }
                            CourseDirectoryVideoActivityNew.this.imgVideoExam.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
                this.isShowViewExam.put(String.valueOf(current), true);
            }
        }
    }

    /**
     * Plays a stream URL, falling back to the row's videoUrl when the given one is empty. The line
     * bar shows only for a line URL. isPlay is cleared so the next ready event runs the resume
     * seek, and isPlayCache is cleared.
     */
    private void useNewStreamToPlay(String newStream) {
        if (this.pd.isShowing()) {
            this.pd.dismiss();
        }
        if (TextUtils.isEmpty(newStream)) {
            this.videoPlayView.setLineLayoutVisiable(View.GONE);
        } else {
            this.videoPlayView.setLineLayoutVisiable(View.VISIBLE);
        }
        this.isPlay = false;
        if (TextUtils.isEmpty(newStream)) {
            newStream = this.dirInfo.videoUrl;
        }
        try {
            int videoSize = FileUtil.formatSize(this.dirInfo.videoSize);
            if (TextUtils.isEmpty(newStream)) {
                showToast("视频播放路径获取失败，请尝试重新刷新视频列表！");
            }
            this.videoPlayView.startPlay(newStream, this.dirInfo.name, videoSize, true);
            this.isPlayCache = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while running or with the player visible, and only on a real change. A loss (-1)
     * saves the position and marks a network pause. A return to 1 resumes that pause, and restarts
     * an ended stream if something had already played. A change to 2 pauses a playing stream and
     * asks to continue.
     */
    @Override
    public void onNetStateChange(int netState) {
        if (!this.isActivityStop || getVideoLayoutState() == View.VISIBLE) {
            try {
                if (this.netState != netState) {
                    if (netState == -1) {
                        if (this.netStateDialog != null) {
                            this.netStateDialog.dismiss();
                        }
                        this.courseDir.saveHistory(this.dirInfo, this.videoPlayView.getCurrentTime());
                        if (checkVideoState(2) || checkVideoState(3) || checkVideoState(4)) {
                            cancelToast(-1);
                            showToast("当前没有可用的网络！");
                        }
                        this.isNetPause = true;
                        this.netState = netState;
                    } else if (netState == 1) {
                        if (this.netStateDialog != null) {
                            this.netStateDialog.dismiss();
                        }
                        if (checkVideoState(3) && this.isNetPause) {
                            this.videoPlayView.play();
                        }
                        if (this.netState == -1 && this.isPlayed && checkVideoState(4)) {
                            this.netState = netState;
                            if (!this.isPlayCache) {
                                toPlay(false);
                            }
                        }
                        this.isNetPause = false;
                        this.netState = netState;
                    } else if (netState == 2) {
                        if (checkVideoState(2)) {
                            this.playWay = 2;
                            this.isNetPause = true;
                            this.netState = netState;
                            if (!this.isPlayCache) {
                                this.videoPlayView.pause();
                                showNetStateDialog();
                            }
                        }
                        // Coming back from -1 to 2 after something played, an ended stream (state
                        // 4) asks with playWay 1, so confirming restarts it. A paused one (state
                        // 3) asks with playWay 2.
                        if (this.netState == -1 && this.isPlayed) {
                            if (checkVideoState(4)) {
                                this.playWay = 1;
                                this.netState = netState;
                                if (!this.isPlayCache) {
                                    showNetStateDialog();
                                }
                            } else if (checkVideoState(3)) {
                                this.playWay = 2;
                                this.netState = netState;
                                if (!this.isPlayCache) {
                                    showNetStateDialog();
                                }
                            }
                        }
                        this.netState = netState;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown only while the player is visible. With playWay 1, confirming restarts the item; with
     * playWay 2, it only closes the dialog and the video stays paused.
     */
    private void showNetStateDialog() {
        try {
            if (!isFinishing()) {
                if (this.netStateDialog == null) {
                    this.netStateDialog = new MyAlertDialog.Builder(this).setMessage("当前网络为非wifi状态，是否继续观看视频？").setTitle("温馨提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CourseDirectoryVideoActivityNew.this.netStateDialog.dismiss();
                            if (CourseDirectoryVideoActivityNew.this.playWay == 1) {
                                CourseDirectoryVideoActivityNew.this.checkLocalVideo();
                            } else if (CourseDirectoryVideoActivityNew.this.playWay == 2) {
                            }
                        }
                    }).setNegativeButton("取消", (DialogInterface.OnClickListener) null).create();
                }
                if (getVideoLayoutState() == View.VISIBLE) {
                    this.netStateDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 is View.VISIBLE and shows both bars; any other value hides them.
     */
    public void setVideoTopAndBottomState(int visibility) {
        if (this.videoPlayView != null) {
            if (visibility == 0) {
                this.videoPlayView.setTopLayoutVisibility(View.VISIBLE);
                this.videoPlayView.setBottomLayoutVisibility(View.VISIBLE);
                return;
            }
            this.videoPlayView.setTopLayoutVisibility(View.GONE);
            this.videoPlayView.setBottomLayoutVisibility(View.GONE);
        }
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
     * Back unwinds one layer per press in the same order as event type 2. It also shows the unlock
     * button in locked landscape before anything else closes. With the player hidden, it finishes
     * from the directory page or returns there from the note page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (this.mVideoExamView != null && this.mVideoExamView.getVisibility() == View.VISIBLE) {
                        this.mVideoExamView.setVisibility(View.GONE);
                        return true;
                    } else if (this.mVideoExamPictureView != null && this.mVideoExamPictureView.getVisibility() == View.VISIBLE) {
                        this.mVideoExamPictureView.setVisibility(View.GONE);
                        return true;
                    } else if (this.imgVideoExam != null && this.imgVideoExam.getVisibility() == View.VISIBLE) {
                        this.imgVideoExam.setVisibility(View.GONE);
                        return true;
                    } else if (this.videoPlayView.isLandscape() && this.videoPlayView.isLocked()) {
                        this.videoPlayView.setUnlockBtnVisibility(View.VISIBLE);
                        return true;
                    } else if (this.courseDir.getVideoListState() == View.VISIBLE) {
                        setVideoListState(View.GONE);
                        return true;
                    } else if (this.mLanscapeLineSelect != null && this.mLanscapeLineSelect.getVisibility() == View.VISIBLE) {
                        showLandscapeLineWindow(View.GONE);
                        return true;
                    } else if (this.mLanscapeRateSelect != null && this.mLanscapeRateSelect.getVisibility() == View.VISIBLE) {
                        showLandscapeRateWindow(View.GONE);
                        return true;
                    } else if (this.videoPlayView.isLandscape()) {
                        changeScreen();
                        return true;
                    } else if (getVideoLayoutState() == View.VISIBLE) {
                        int current = this.videoPlayView.getCurrentTime();
                        this.courseDir.saveHistory(this.dirInfo, current);
                        updateProgress(current, code3);
                        if (checkVideoState(2)) {
                            showFinishDialog();
                            return true;
                        }
                        hideVideo();
                        return true;
                    } else if (this.viewPager.getCurrentItem() == 0) {
                        destoryView();
                        return true;
                    } else {
                        this.viewPager.setCurrentItem(0, false);
                        if (getCurrentFocus() != null)
                            this.mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An exam started with request code 100 that returns 300 passes 300 on to this activity's
     * caller. Ready events set the same result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 300) {
            try {
                setResult(300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        @SuppressLint({"NewApi"})
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Each page change updates the note header with the current row's number and name.
         */
        @Override
        public void onPageSelected(int position) {
            if (CourseDirectoryVideoActivityNew.this.courseNote != null && CourseDirectoryVideoActivityNew.this.dirInfo != null) {
                CourseDirectoryVideoActivityNew.this.courseNote.setChapterName(CourseDirectoryVideoActivityNew.this.dirInfo.txtNum + "\t" + CourseDirectoryVideoActivityNew.this.dirInfo.name);
            }
        }
    }

    /**
     * Serves the two fixed pages by index, adding a view when it is instantiated and removing it
     * when destroyed.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return CourseDirectoryVideoActivityNew.this.views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(CourseDirectoryVideoActivityNew.this.views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(CourseDirectoryVideoActivityNew.this.views.get(position));
            return CourseDirectoryVideoActivityNew.this.views.get(position);
        }
    }

    /**
     * Screen off pauses the player. A locale change cancels any pending rotation and forces
     * portrait. Screen on and unlock do nothing.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    if (CourseDirectoryVideoActivityNew.this.videoPlayView != null) {
                        CourseDirectoryVideoActivityNew.this.videoPlayView.pause();
                    }
                } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                } else {
                    if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                        CourseDirectoryVideoActivityNew.this.handler.removeCallbacks(CourseDirectoryVideoActivityNew.this.orationRunnable);
                        CourseDirectoryVideoActivityNew.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        CourseDirectoryVideoActivityNew.this.isSensor = false;
                    }
                }
            }
        }
    }

    class Rt {
        public Double bbsScore;
        public Double examScore;
        public Double meetScore;
        public Double onlineProcess;
        public Double processScore;
        public Double totalScore;
        public Double workScore;
    }
}
