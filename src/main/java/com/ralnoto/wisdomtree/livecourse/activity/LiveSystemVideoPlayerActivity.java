/*
 * Plays a live-course stream and surrounds it with the course's question, push and vote panels, an
 * attendance timer and a satisfaction-survey prompt. A MediaPlayer draws onto a SurfaceView once
 * the surface exists. The launch extra from picks the mode: 2 is the portrait course view with
 * chat and votes, 3 plays a bare scanned livePath, and other values go straight to landscape.
 * Requests go out through ThreadPoolUtils with a request code, and their replies come back to
 * handleMessage, which switches on that code. Pool runnables share fields with the main thread and
 * post their work back through timeHandler or the inherited handler.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.jpush.JpushUtil;
import com.ralnoto.wisdomtree.livecourse.utils.AskView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveListViewUtils;
import com.ralnoto.wisdomtree.livecourse.utils.ReportedData;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.Option;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.OptionInfo;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.Problem;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.frame.Action;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vote.VoteDetailActivity;
import com.ralnoto.wisdomtree.vote.VoteDetailActivity.AnswerInfo;
import com.ralnoto.wisdomtree.vote.VoteDetailAdapter;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyPie;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.ralnoto.wisdomtree.widget.MyScrollview1;
import com.ralnoto.wisdomtree.widget.MyScrollview1.OnRefreshListener1;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播-系统播放-视频播放
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
        MyListView.OnRefreshListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener {
    // setDiscontent passes 2 and setSatisfied passes 1 to setSurveyState, the same values these
    // constants hold.
    private static final int DISCONTENT = 2;
    private static final int SATISFILED = 1;
    // Log endpoint used by sendErroiMessagge (module 14) and signPostSave (module 22). Both post
    // with a new Handler, so their replies never reach handleMessage.
    private static final String logUrl = IP.HXAPP + "/app-web-service/appserver/base/addLog";
    // Keeps the pre-start waiting loop in init running. It is cleared when the live start time
    // passes, or in onDestroy.
    private boolean isStartTime = true;
    private String usertype;
    // Message sequence counter. getSendDataJsonPath increments it before use and sends it as field
    // m, so the first report carries 1.
    private int num = 0;
    // talks backs the question list and is capped at 5000 entries wherever items are prepended.
    // New entries go to the front, so the cap drops the oldest.
    private ArrayList<TalkUtils> talks = new ArrayList<TalkUtils>();
    // Holds live comments that arrived while the question list was scrolled away from its first
    // row. The scroll listener merges them into talks later.
    private ArrayList<TalkUtils> talktemp = new ArrayList<TalkUtils>();
    // Backs the pushed-message list; case 3 of handleMessage fills it page by page.
    private ArrayList<TalkUtils> pushs = new ArrayList<TalkUtils>();
    private LiveCourseSystemTalkAdapter talkAdapter;
    private MyPie myCircle;
    // x and y are the touch-down point. py is the last y at which a brightness or volume step was
    // applied during the current drag.
    private float x, y, py;
    private String type;
    private LinearLayout leftBtn_stu;
    private TextView lookinfo;
    private ArrayList<VoteDetailActivity.AnswerInfo> ansInfo;
    private VoteDetailAdapter adapter2;
    private LinearLayout preView, rl, btn_send;
    private RelativeLayout vote_detail_layout, vote_stu_layout;
    int firstFlag = 0;
    int secondFlag = 1;
    // Positions sampled by PlayTimeThread once a second. Because old starts at -1 and last at -2,
    // they differ, so the first stalled sample is already reported as buffering: position 0 read
    // twice sends what 20 and sets last to 0.
    private int new_playTime = -1;
    private int old_playTime = -1;
    private int last_playTime = -2;
    private LinearLayout svStreamUrl;
    private LiveCourseSystemTalkAdapter pushAdapter;
    // isHave marks talktemp as holding unshown comments. isScroll is set by any scroll-state
    // change. Both must be true, with the first row visible, before talktemp is merged.
    private boolean isHave, isScroll;
    // roleflag 1 and 2 may send questions and submit votes, and only 2 sees the push tab. A course
    // role of 2 is folded into 1 in init. check and uncheck colour options in the result view;
    // check_stu and uncheck_stu colour them in the answering view.
    private int roleflag, check, uncheck, check_stu, uncheck_stu;
    private TextView tv0, tv3, ban;
    private LinearLayout questionLayout, questionLayout_stu;
    private boolean isteavote = false;
    // Text of the problem count and option count last picked in the create-vote lists, kept at -1
    // until a pick is made.
    private String numPro = "-1";
    private String maxOption = "-1";
    // Problems of the vote being answered, in the order they were fetched. index_stu points into
    // this list, and stepping forward past its end fetches the next problem.
    private ArrayList<VoteView.OptionInfo> ois;
    private VoteView.OptionInfo optionInfo_stu;
    private CheckBox cb;
    private TextView cancel_create, sure_create, centerTv1_stu, centerTv2_stu, vote_create, vote_submit;
    private ImageButton rightBtn1_stu, rightBtn2_stu;
    private View view0, view3, view4, line_create;
    private String ci;
    private String[] ids_stu;
    private LiveListViewUtils liveListViewUtils;
    // Mark which vote layer is open: list refresh needed, create form, answering view, result view
    // or answer details. onKeyDown reads them to decide what back closes.
    private boolean isRefList = false, isVoteCreate = false, isVoteMake = false, isVoteResult = false,
            isVoteInfo = false;
    // Stream addresses for the test radio buttons when from is 3. standardPath is taken from the
    // livePath extra.
    private String fluencyPath;
    private String standardPath;
    private ImageView ivIconTangle;
    // Built by setScrollViewLayout for the stream list; its height depends on how many streams
    // there are.
    private RelativeLayout.LayoutParams scrollviewParams;
    private LinearLayout llStreamUrl, llCurrentStream;
    private TextView tvStream;
    // These rotate the stream-list arrow to -90 degrees when the list opens and back to 0 when it
    // closes, each over 200 ms, and keep the end angle.
    private RotateAnimation startAnimation, reverseAnimation;
    // True while the stream list is open, so the next touch on the video rotates the arrow back.
    private boolean isShowStreamUrl;
    private ArrayList<LiveInfo.LiveUrlList> liveUrlList;
    // True once attendance needs no more tracking: the user is already signed, is not a student,
    // or the course is a test or type-10 course.
    private boolean isWatched;
    private View line_push;
    private RadioButton right_push;
    private Context ctx;
    // Screen height and width from the application. For the landscape layout the code passes h as
    // the width and w as the height, as changeLauncher shows.
    private int h, w;
    private int from;
    private LiveInfo liveinfo;
    private AskView askview;
    private VoteView voteview;
    private MyListView asklist, pushlist, topiclist, votelist, vote_list_detail;
    private RelativeLayout topiclayout, vote, votelayout;
    private View line;
    private RadioGroup radiogroup;
    private EditText et_ask;
    private Button backBtn, scaleBtn;
    private RelativeLayout bottomLayout, surfaceLayout, layout_top;
    private SurfaceView mSurfaceView;
    private ProgressBar progressBar;
    private MediaPlayer mMediaPlayer;
    // The address videoPlay hands to the player. It is set from the chosen stream or from
    // livePath, and is also sent as field d of each heartbeat.
    private String urlVideo;
    private MqttReceiver receiver;
    private String jpushTags;
    private Button mSurveyBtn, mSurveyBtnRed;
    private RelativeLayout mSurveyDialog;
    private LinearLayout mAlreadySurveyDialog;
    private SimpleDateFormat mFormat;
    // Epoch milliseconds parsed from liveTime. courseContinueTime is the planned length from
    // liveTime to livePlanEndTime, and stays 0 when no end time is given.
    private long mLiveStartTime;
    private long courseContinueTime;
    // The survey answer: 1 for satisfied, 2 for discontent. It is read from the course DTO at
    // start and set by setSurveyState.
    private int mSurveyState;
    private long mCurrentTime;
    // Time since the live started, measured when the screen opened. A negative value means the
    // live has not begun, and the timers then wait for it.
    private long timeDX;
    // Attendance watch time in ms. It is restored from preferences under userId + liveId +
    // WatchedTime and grows by one slice per DivaideTime2 run.
    private long mWatchedTime;
    // One countdown runnable and one slice runnable at a time, handed out by getInstance1 and
    // getInstance2. Each reference is cleared when its chain ends.
    private DivaideTime1 mDivaideTime1;
    private DivaideTime2 mDivaideTime2;
    private RadioGroup rg_test;
    private RadioButton rb_hls_test, rb_hls;
    private WifiBroadCastReceiver wifiReceiver;
    // Seconds until TimeRecord posts the next periodic heartbeat (what 19). It restarts at 60
    // after each post.
    private int sendDataTime;
    private TextView centerTv1_re, centerTv2_re, number_re;
    private ImageButton rightBtn1_re, rightBtn2_re, leftBtn_de;
    private LinearLayout leftBtn_re;
    private MyScrollview1 myScrollview1;
    // Problem ids of the vote shown in the result view, in order. index is the position of the
    // problem on screen.
    private String[] ids;
    private VoteView.OptionInfo optionInfo;
    private RelativeLayout voteResultLayout, votenew_layout;
    private VoteMess vm_stu;
    // The long-press menu for a talk. onClick and onKeyDown dismiss it.
    private PopupWindow popup;
    // Score of the talk chosen for deletion. Case 12 removes the entry with this score from talks
    // or pushs.
    private String cmdId;
    private String msi;
    // One toast, reused for both the brightness and the volume feedback.
    private Toast myToast;
    // curLight is the brightness in 0 to 255. curVioce is the music stream volume. disVioce is the
    // drag distance since the last volume step.
    private int curLight, curVioce;
    private float disVioce;
    // Which gesture the toast last showed. Switching between brightness and volume cancels the old
    // toast first.
    private boolean isLight;
    private View viewL, viewV;
    private ProgressBar barL, barV;
    private boolean isLandscape;
    private int currentP;
    // Parses vote start and end times; kk gives hours 1 to 24.
    private SimpleDateFormat sdf;
    // Sign-in, heartbeat, client IP and survey endpoints. Their replies return with request codes
    // 23, 18, 17 and 22.
    private String signUrl = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";
    private String sendDataUrl = IP.MONITOR + "/sendMsgPost";
    private String clientIpUrl = IP.HXAPP + "/app-web-service/appserver/base/getAddress";
    private String surveyPath = IP.HXAPP + "/app-web-service/appserver/online/saveLivecourseSatisfactionSurvey";
    // Ends the PlayTimeThread and TimeRecord loops. Only onDestroy sets it.
    private boolean stopThread = false;
    // Milliseconds the survey button has blinked in the current cycle. It is compared against
    // blinkDuration.
    private long blinkTime = 0;
    private long blinkDuration = 10000;
    // Milliseconds left before the survey button starts blinking. init sets it from the course
    // length, and DivaideTime1 counts it down in steps of 1000.
    private long surveyCountdown = 120000;
    // Milliseconds left in the running attendance slice. DivaideTime2 counts it down.
    private long sliceTimeLeft = 30000;
    private long sliceWatchedTime = 0;
    private long timeSinceSave = 0;
    // Set by leaving through back or by onDestroy. The running slice then becomes the last one.
    private boolean isBack = false;
    // isMove turns a vertical drag into a brightness or volume change. isY and isX lock the
    // gesture to whichever axis first moves more than 10 px.
    private boolean isMove = false;
    private boolean isY = true;
    private boolean isX = true;
    // Position of the problem shown in the answering view, -1 before the first one loads.
    private int index_stu = -1;
    // Number of answered problems in the vote being answered, used for the completion percentage.
    private int doCount = 0;
    // Lets the first problem load of a vote count the answers already saved in preferences, once.
    private boolean isValue = true;
    // Position of the problem shown in the result view, -1 before any load.
    private int index = -1;
    // True once the survey is answered, is known to be answered, or is not offered. It stops the
    // blinking.
    private boolean isSurvey = false;
    // Number of rows added to the stream list since the last rebuild. It decides whether a divider
    // goes before the next row.
    private int viewTag = 0;
    // Index in liveUrlList of the stream that is chosen or playing.
    private int streamPosition = 0;

    // Main-thread handler for the two timers. What 1 advances the survey-button blink by one step,
    // and what 2 starts the next attendance slice.
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pd.dismiss();
                    // Each step toggles the red button, so the 400 ms cadence makes it blink.
                    showRedRect();
                    // Each blink step lasts 400 ms. With blinkDuration at 10000 the button toggles 25 times
                    // (10 s) before the cycle stops.
                    blinkTime += 400;
                    // The next step is posted before the end check, so the stop branch below has
                    // to remove it again.
                    timeHandler.sendEmptyMessageDelayed(1, 400);
                    if (blinkTime >= blinkDuration) {
                        // Removing all messages ends the self-rescheduled blink. surveyCountdown is refilled so
                        // the prompt returns after another 120000 ms (2 minutes) unless the survey
                        // gets answered.
                        timeHandler.removeCallbacksAndMessages(null);
                        surveyCountdown = 120000;
                        blinkTime = 0;
                        // The countdown runnable clears its own reference when it finishes, so
                        // getInstance1 normally builds a fresh one for the next two-minute wait.
                        ThreadPoolUtils.execute(getInstance1());
                        setWhiteRect();
                    }
                    break;
                case 2:
                    // Every DivaideTime2 run uses up sliceTimeLeft, so it is refilled to 30000 ms before the
                    // next slice; watched time grows in 30-second steps.
                    sliceTimeLeft = 30000;
                    // getInstance2 reuses the stored slice runnable. It is cleared only on back,
                    // on sign-in, or in the isBack branch.
                    ThreadPoolUtils.execute(getInstance2());
                    break;
            }
        }
    };

    // Hides the player overlay five seconds after it was shown: the top bar, stream list, survey
    // buttons and test stream group. Every path that shows the overlay clears pending messages and
    // reposts what 2 with a 5000 ms delay.
    private Handler visiblehandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // setBackground exists from API 16 (Jelly Bean); older devices use the
                        // deprecated setter.
                        ivIconTangle.setBackground(getResources().getDrawable(R.drawable.icon_tangle));
                    } else {
                        ivIconTangle.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_tangle));
                    }
                    layout_top.setVisibility(View.GONE);
                    svStreamUrl.setVisibility(View.GONE);
                    // The survey buttons are looked up only when from is not 3, and rg_test only
                    // for a test account with a course, so both are guarded here.
                    if (from != 3) {
                        if (mSurveyBtn.getVisibility() == View.VISIBLE) {
                            mSurveyBtn.setVisibility(View.GONE);
                            mSurveyBtnRed.setVisibility(View.GONE);
                        }
                        if (liveinfo.liveFromCourseDto != null && liveinfo.isTestAccount == 1
                                && rg_test.getVisibility() == View.VISIBLE) {
                            rg_test.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.livecourse_systemvideo_activity);
        ctx = this;
        if (pdVideo == null) {
            pdVideo = new MyProgressDialog(this, R.style.MyProgressDialog);
        }
        pdVideo.setMessage("正在加载！");
        // Back pressed on the loading dialog goes to onKey, which closes the screen.
        pdVideo.setOnKeyListener(this);
        rd = new ReportedData();
        // A random UUID string without its four dashes is 32 hex characters; it identifies this
        // viewing session in every heartbeat.
        rd.clientId = UUID.randomUUID().toString().replace("-", "");
        // The reply (what 17) fills ci, which each heartbeat sends as field b.
        getClientIp();
        // tr and ptt must exist before init hands them to the pool through startTime and
        // getPlayTime.
        tr = new TimeRecord();
        ptt = new PlayTimeThread();
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        h = AbleApplication.sHeight;
        w = AbleApplication.sWidth;
        // Both helpers get the inherited handler, the shared request map and the progress dialog.
        // handleMessage parses the question, vote and problem replies that reach that handler.
        askview = new AskView(this, handler, hashMap, pd);
        voteview = new VoteView(this, handler, hashMap, pd);
        liveListViewUtils = new LiveListViewUtils();
        // from defaults to 2. Only that mode shows the loading dialog here, and only mode 3 logs
        // the scan.
        from = getIntent().getIntExtra("from", 2);
        if (from == 2) {
            pdVideo.show();
        } else {
            pdVideo.dismiss();
        }
        if (3 == from) {
            sendErroiMessagge();
        }
        check = getResources().getColor(R.color.course_text);
        uncheck = getResources().getColor(R.color.text_color9);
        mWifiStatDialog = new MyDialog(this);
        if (from != 3) {
            liveinfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
            // The role from the extra is replaced by the course DTO's role when there is one, and
            // role 2 is then treated as 1.
            roleflag = getIntent().getIntExtra("roleflag", 0);
            if (liveinfo.liveFromCourseDto != null) {
                roleflag = liveinfo.liveFromCourseDto.role;
                if (roleflag == 2) {
                    roleflag = 1;
                }
            }
            // Live comment pushes are wanted only for a logged-in user in the course view. An MQTT
            // receiver is registered, and the user's push tags are rebuilt with live_comment_ plus
            // the live id in mode 1; onDestroy rebuilds them in mode 2.
            if (AbleApplication.userId != null) {
                if (from == 2) {
                    receiver = new MqttReceiver();
                    Action.setOnMqttMessageReceiver(this, receiver);
                    jpushTags = AbleApplication.config.getUser(AbleApplication.userId + "JPUSH_TAGS");
                    jpushTags = JpushUtil.getJpushString(jpushTags, "live_comment_" + liveinfo.liveId, 1);
                    JpushUtil.getInstance().addTagsAndAlias(this, null, jpushTags, 2);
                }
            }
        } else {
            // A scanned live (from 3) brings only its livePath: no name and no stream list.
            liveinfo = new LiveInfo();
            liveinfo.liveUrlList = new ArrayList<LiveInfo.LiveUrlList>();
        }

        // The same list object as liveinfo.liveUrlList, so either name reaches the same streams.
        liveUrlList = liveinfo.liveUrlList;
        TextView livecoursename = (TextView) findViewById(R.id.coursename_livecourse);
        livecoursename.setText(liveinfo.liveName);
        tvStream = (TextView) findViewById(R.id.tv_stream);
        svStreamUrl = (LinearLayout) findViewById(R.id.sv_stream_url);
        svStreamUrl.setVisibility(View.GONE);
        ivIconTangle = (ImageView) findViewById(R.id.iv_icon_tangle);
        // More than four streams get a list fixed at 126 dp tall, so it scrolls. Four or fewer
        // simply wrap their rows.
        if (liveUrlList.size() > 4) {
            setScrollViewLayout(DisplayUtil.dip2px(ctx, 126));
            svStreamUrl.setLayoutParams(scrollviewParams);
        } else {
            setScrollViewLayout(LayoutParams.WRAP_CONTENT);
            svStreamUrl.setLayoutParams(scrollviewParams);
        }
        startAnimation = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        startAnimation.setInterpolator(new LinearInterpolator());
        startAnimation.setDuration(200);
        startAnimation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        llStreamUrl = (LinearLayout) findViewById(R.id.ll_stream_url);
        llCurrentStream = (LinearLayout) findViewById(R.id.ll_current_stream);
        llCurrentStream.setOnClickListener(this);
        // In the course view the stream picker shows only in landscape; changeLauncher switches
        // it. The other modes always show it.
        if (from == 2) {
            llCurrentStream.setVisibility(View.GONE);
        } else {
            llCurrentStream.setVisibility(View.VISIBLE);
        }
        // Besides building the rows, this sets streamPosition to the stream of the account's
        // preferred kind, which picks the first stream to play further down.
        changeStreamUrl();
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
        surfaceLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
        // surfaceCreated runs once the surface is ready; it creates the player and starts the
        // stream.
        mSurfaceView.getHolder().addCallback(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scaleBtn = (Button) findViewById(R.id.scaleBtn);
        scaleBtn.setOnClickListener(this);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        vote = (RelativeLayout) findViewById(R.id.vote);
        votelist = (MyListView) findViewById(R.id.votelist);
        votelist.moveFootView();
        if (2 == from) {
            initTopic();
        }
        mSurfaceView.setOnTouchListener(this);
        progressBar.setVisibility(View.VISIBLE);
        if (from != 3) {
            mSurveyBtn = (Button) findViewById(R.id.examine_white);
            mSurveyBtnRed = (Button) findViewById(R.id.examine1_red);
            mSurveyBtnRed.setVisibility(View.GONE);
            mSurveyBtn.setOnClickListener(this);
            mSurveyBtnRed.setOnClickListener(this);
            mSurveyDialog = (RelativeLayout) findViewById(R.id.my_dialog);
            mAlreadySurveyDialog = (LinearLayout) findViewById(R.id.already_dialog);
            // Survey and attendance setup happens only with a course. A ParseException on liveTime
            // skips everything in this block.
            try {
                mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                mLiveStartTime = mFormat.parse(liveinfo.liveTime).getTime();
                if (!TextUtils.isEmpty(liveinfo.livePlanEndTime)) {
                    courseContinueTime = mFormat.parse(liveinfo.livePlanEndTime).getTime() - mLiveStartTime;
                }
                if (liveinfo.liveFromCourseDto != null) {
                    mSurveyState = liveinfo.liveFromCourseDto.isInvestigate;
                }
                // A server answer of 1 or 2 is saved to preferences, and the value read back from
                // preferences then wins. A survey answered earlier on this device therefore also
                // counts.
                if (mSurveyState == 1 || mSurveyState == 2) {
                    isSurvey = true;
                    SharedPreferenceUtil.putBoolean(AbleApplication.userId + liveinfo.liveId + "isSurvey", isSurvey, this);
                } else {
                    isSurvey = false;
                }
                isSurvey = SharedPreferenceUtil.getBoolean(AbleApplication.userId + liveinfo.liveId + "isSurvey",
                        false, this);
                // From the DTO, 0 means attendance still needs tracking and 1 means already
                // signed. Non-students, test accounts and type-10 courses skip both tracking and
                // the survey, and these courses also hide the survey frame.
                if (liveinfo.liveFromCourseDto != null) {
                    if (liveinfo.liveFromCourseDto.isDoAttendance == 0) {
                        isWatched = false;
                    } else if (liveinfo.liveFromCourseDto.isDoAttendance == 1) {
                        isWatched = true;
                    }
                }
                if (roleflag != 1) {
                    isWatched = true;
                }
                if (liveinfo.isTestAccount == 1 || liveinfo.schoolCourseType == 10) {
                    isWatched = true;
                    isSurvey = true;
                    ((FrameLayout) findViewById(R.id.fl_examine)).setVisibility(View.GONE);
                }
                mCurrentTime = new Date().getTime();
                timeDX = mCurrentTime - mLiveStartTime;
                // Attendance needs a planned length. M is the saved watch share in percent. For
                // example, 2880000 ms saved of a 3600000 ms live gives 80, so the sign-in posts at
                // once and the saved time resets. Below 80, a slice starts if the live has begun.
                if (liveinfo.liveFromCourseDto != null && liveinfo.liveFromCourseDto.isAttendance == 1 && !isWatched) {
                    if (courseContinueTime > 0) {
                        mWatchedTime = SharedPreferenceUtil.getLong(AbleApplication.userId + liveinfo.liveId
                                + "WatchedTime", 0L, this);
                        M = ((float) mWatchedTime / courseContinueTime) * 100;
                        if (liveinfo.liveFromCourseDto != null && M >= 80
                                && liveinfo.liveFromCourseDto.isAttendance == 1) {
                            signPost(liveinfo.liveId + "");
                            mWatchedTime = 0;
                            SharedPreferenceUtil.putLong(AbleApplication.userId + liveinfo.liveId + "WatchedTime", mWatchedTime, this);
                            M = 0;
                            isWatched = true;
                            liveinfo.liveFromCourseDto.isDoAttendance = 1;
                        } else {
                            if (timeDX >= 0) {
                                ThreadPoolUtils.execute(getInstance2());
                            }
                        }
                    }
                }
                if (timeDX < 0) {
                    // wait for the live start time before starting the survey and attendance timers
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Polls the clock once a second until the start time passes. It then
                            // starts the survey countdown and, for an unsigned course with a
                            // planned length, the first attendance slice.
                            while (isStartTime) {
                                if (System.currentTimeMillis() >= mLiveStartTime) {
                                    isStartTime = false;
                                    ThreadPoolUtils.execute(getInstance1());
                                    if (liveinfo.liveFromCourseDto != null && liveinfo.liveFromCourseDto.isAttendance == 1
                                            && liveinfo.liveFromCourseDto.isDoAttendance == 0 && courseContinueTime > 0) {
                                        ThreadPoolUtils.execute(getInstance2());
                                    }
                                }

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {

                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // N is the share of the planned duration already elapsed, in percent. Past 75 the
                // prompt starts at once; otherwise surveyCountdown becomes the time left until the 75% point.
                // Example: a 60-minute live (3600000 ms) entered after 15 minutes gives N = 25,
                // then 50, so surveyCountdown = 1800000 ms. Without a planned end time courseContinueTime stays
                // 0, N stays 0 and surveyCountdown becomes 0, so the countdown ends at once.
                if (!isSurvey) {
                    if (!(courseContinueTime == 0)) {
                        if (timeDX > 0) {
                            N = ((float) timeDX / courseContinueTime) * 100;
                        }
                    }
                    if (N > 75) {
                        timeHandler.sendEmptyMessage(1);
                    } else {
                        N = 75 - N;
                        surveyCountdown = (long) ((N * courseContinueTime) / 100);
                        // Before the start the waiting loop launches the countdown instead, so it
                        // is not started twice.
                        if (timeDX >= 0) {
                            ThreadPoolUtils.execute(getInstance1());
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The course view starts in portrait. Every other mode starts in landscape with no scale
        // button.
        if (2 == from) {
            pdVideo.dismiss();
            isLandscape = false;
        } else {
            isLandscape = true;
            scaleBtn.setVisibility(View.GONE);
        }
        changeLauncher();
        // Choosing the first stream: mode 3 uses the livePath extra, test accounts wait for a
        // radio button, and everyone else takes the stream at streamPosition.
        if (3 == from) {
            standardPath = getIntent().getStringExtra("livePath");
            if (!TextUtils.isEmpty(standardPath)) {
                urlVideo = standardPath;
            } else {
                showToast("直播地址为空！");
            }
        } else if (liveinfo.liveFromCourseDto != null && liveinfo.isTestAccount == 1) {
            // Test accounts get a radio group of HLS streams on the overlay. Taps reach
            // onCheckedChanged and onClick.
            rg_test = (RadioGroup) findViewById(R.id.rg_test);
            rg_test.setOnCheckedChangeListener(this);
            rg_test.setVisibility(View.VISIBLE);
            rb_hls_test = (RadioButton) findViewById(R.id.rb_hls_test);
            rb_hls_test.setOnClickListener(this);
            rb_hls_test.setVisibility(View.VISIBLE);
            rb_hls = (RadioButton) findViewById(R.id.rb_hls);
            rb_hls.setVisibility(View.VISIBLE);
            rb_hls.setOnClickListener(this);
        } else {
            // Plays the stream changeStreamUrl chose as streamPosition, or index 0 if none
            // matched; an empty list only says the address is empty.
            if (!liveUrlList.isEmpty() && liveinfo.liveUrlList.get(streamPosition) != null) {
                if (liveinfo.liveUrlList.get(streamPosition).url != null) {
                    urlVideo = liveUrlList.get(streamPosition).url;
                } else {
                    showToast("直播流地址为空");
                }
            } else {
                showToast("直播流地址为空");
            }
        }
        // Starts the five-second hide timer for the overlay shown at launch.
        visiblehandler.removeCallbacksAndMessages(null);
        visiblehandler.sendEmptyMessageDelayed(2, 5000);
        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        // Heartbeats read fields from the course DTO, so they run only when it exists. Modes 0 and
        // 1 are sent now, TimeRecord repeats mode 3, and PlayTimeThread sends 2 on a stall and 1
        // when play resumes.
        if (from != 3) {
            mSurveyBtn.setVisibility(View.VISIBLE);
            mSurveyBtnRed.setVisibility(View.GONE);
            if (liveinfo.liveFromCourseDto != null) {
                sendData(0);
                sendData(1);
                startTime();
                getPlayTime();
            }
        }
        // Connectivity changes now reach handlerWifi until onDestroy unregisters the receiver.
        resgistWifiReceiver();
    }

    // The list is 128 dp wide, placed 180 dp in from the right edge of a landscape screen (h wide)
    // and 44 dp from the top. On a 1920 px height at 3x density, the left margin is 1920 - 540 =
    // 1380 px.
    private void setScrollViewLayout(int hight) {
        scrollviewParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(ctx, 128), hight);
        scrollviewParams.setMargins(h - DisplayUtil.dip2px(ctx, 180), DisplayUtil.dip2px(ctx, 44), 0, 20);
    }

    // Rebuilds the rows for the streams whose kind fits the account. Test accounts with a school
    // URL list every stream and prefer kind ca; other test accounts list b and cb and prefer cb.
    // Other accounts with a school URL list a and b and prefer a; the rest list only b. The
    // preferred rows are highlighted, and the last one becomes streamPosition.
    private void changeStreamUrl() {
        llStreamUrl.removeAllViews();
        for (int i = 0; i < liveUrlList.size(); i++) {
            String kind = liveUrlList.get(i).kind;
            if (liveinfo.isTestAccount == 1) {
                if (liveinfo.isSchoolUrl == 1) {
                    addViewToScrollView(i, "ca");
                } else {
                    if (kind != null && ("b".equals(kind) || "cb".equals(kind))) {
                        addViewToScrollView(i, "cb");
                    }
                }
            } else {
                if (liveinfo.isSchoolUrl == 1) {
                    if (kind != null && ("b".equals(kind) || "a".equals(kind))) {
                        addViewToScrollView(i, "a");
                    }
                } else {
                    if (kind != null && "b".equals(kind)) {
                        addViewToScrollView(i, "b");
                    }
                }
            }
        }
    }

    // Each row's tag is its stream's index in liveUrlList. viewTag counts the rows added; it must
    // be 0 before a rebuild, which the click handler sets before calling setRealUrlListView. A
    // divider goes before every row except the first.
    private void addViewToScrollView(int i, String kind) {
        TextView tvUrl = new TextView(this);
        tvUrl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvUrl.setPadding(2, 10, 2, 10);
        tvUrl.setGravity(Gravity.CENTER_HORIZONTAL);
        tvUrl.setTextSize(16);
        tvUrl.setTag(i);
        // A row whose kind equals the preferred kind is highlighted. It also moves streamPosition
        // and the current-stream label to itself.
        if (kind.equals(liveUrlList.get(i).kind)) {
            streamPosition = i;
            tvStream.setText(liveUrlList.get(i).title);
            tvUrl.setTextColor(getResources().getColor(R.color.green_color));
        } else {
            tvUrl.setTextColor(getResources().getColor(R.color.stream));
        }
        tvUrl.setText(liveUrlList.get(i).title);
        tvUrl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap closes the list. Picking a different stream rebuilds the rows around it,
                // updates the report fields and restarts playback; tapping the current stream only
                // closes the list.
                String text = tvUrl.getText().toString();
                currentP = (Integer) tvUrl.getTag();
                tvStream.setText(text);
                svStreamUrl.setVisibility(View.GONE);
                setViewAnimation(reverseAnimation);
                if (streamPosition != currentP) {
                    viewTag = 0;
                    streamPosition = currentP;
                    // viewTag is zeroed just above, so the rebuilt list gets no divider before its
                    // first row.
                    setRealUrlListView();
                    progressBar.setVisibility(View.VISIBLE);
                    LiveInfo.LiveUrlList liveUrl = liveUrlList.get(streamPosition);
                    if (liveUrl.url != null) {
                        urlVideo = liveUrl.url;
                        // Later heartbeats report the newly chosen stream's title and kind.
                        rd.streamName = liveUrl.title;
                        rd.streamType = liveUrl.kind;
                        if (urlVideo != null) {
                            videoPlay();
                        }
                    } else {
                        showToast("流地址为空");
                    }
                    // The overlay stays visible for another five seconds after the switch.
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                }
            }
        });
        if (viewTag > 0) {
            View v = new View(this);
            v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            v.setBackgroundColor(getResources().getColor(R.color.view_bg));
            llStreamUrl.addView(v);
        }
        viewTag++;
        llStreamUrl.addView(tvUrl);
    }

    // Lists every stream, not only the account's kinds, and highlights each row that shares the
    // clicked stream's kind. streamPosition ends on the last such row.
    private void setRealUrlListView() {
        llStreamUrl.removeAllViews();
        String kindClick = liveUrlList.get(streamPosition).kind;
        for (int i = 0; i < liveUrlList.size(); i++) {
            addViewToScrollView(i, kindClick);
        }
    }

    private void setViewAnimation(Animation animation) {
        // Clearing first makes the new rotation start from its own start angle, not from wherever
        // the last one stopped.
        ivIconTangle.clearAnimation();
        ivIconTangle.startAnimation(animation);

    }

    // Logs to the log endpoint, under module 14, that a live was opened by scan.
    private void sendErroiMessagge() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("project", "android");
        if (AbleApplication.userId != null) {
            map.put("userId", AbleApplication.userId);
        }
        map.put("module", "14");
        map.put("content", "扫描到直播");
        map.put("errorInfo", "扫描到直播");
        ThreadPoolUtils.execute(new Handler(), logUrl, map, 1);
    }

    // Marks the report as stream hls, type 4. It plays when FileUtil reports network type 1 and
    // pauses otherwise; with no address set, nothing starts.
    private void isWifi() {
        rd.streamName = "hls";
        rd.streamType = "4";
        if (1 == FileUtil.getNetWork(this)) {
            if (urlVideo != null) {
                videoPlay();
            }
        } else {
            mediaPlayerPause();
        }
    }

    // The receiver gets handlerWifi and posts its network states there.
    public void resgistWifiReceiver() {
        wifiReceiver = new WifiBroadCastReceiver(handlerWifi);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    // Pauses only a player that is playing, and shows the spinner. A null or idle player is left
    // alone.
    private void mediaPlayerPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                progressBar.setVisibility(View.VISIBLE);
                mMediaPlayer.pause();
            }
        }
    }

    private void getPlayTime() {
        // The position sampler runs on the pool until stopThread is set.
        ThreadPoolUtils.execute(ptt);
    }

    // The first periodic heartbeat comes about 60 seconds after start.
    public void startTime() {
        sendDataTime = 60;
        ThreadPoolUtils.execute(tr);
    }

    // Creates the countdown runnable once under a class lock and returns the same one until
    // DivaideTime1 or setSurveyState clears the field.
    public DivaideTime1 getInstance1() {
        if (mDivaideTime1 == null) {
            synchronized (DivaideTime1.class) {
                if (mDivaideTime1 == null) {
                    mDivaideTime1 = new DivaideTime1();
                }
            }
        }
        return mDivaideTime1;
    }

    // Same pattern for the slice runnable. It is cleared on back, on sign-in, or when the chain
    // ends in the isBack branch.
    public DivaideTime2 getInstance2() {
        if (mDivaideTime2 == null) {
            synchronized (DivaideTime2.class) {
                if (mDivaideTime2 == null) {
                    mDivaideTime2 = new DivaideTime2();
                }
            }
        }
        return mDivaideTime2;
    }


    // The white button stays visible and the red one is toggled over it on every step.
    public void showRedRect() {
        mSurveyBtn.setVisibility(View.VISIBLE);
        if (mSurveyBtnRed.getVisibility() == View.VISIBLE) {
            mSurveyBtnRed.setVisibility(View.GONE);
        } else {
            mSurveyBtnRed.setVisibility(View.VISIBLE);
        }
    }

    // Hides both survey buttons; the blink stop and a recorded answer end here.
    public void setWhiteRect() {
        mSurveyBtnRed.setVisibility(View.GONE);
        mSurveyBtn.setVisibility(View.GONE);
    }

    // Posts mSurveyState as quote; setSurveyState stores the answer there just before calling. The
    // reply comes back as case 22.
    public void sendSurveyData(int surveyState) {
        hashMap.clear();
        hashMap.put("quote", mSurveyState + "");
        hashMap.put("liveId", liveinfo.liveId + "");
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, surveyPath, hashMap, 22);
    }

    // Records the answer and hides the button. It saves isSurvey so later visits skip the prompt,
    // stops any blink, drops the countdown runnable and posts the answer.
    private void setSurveyState(int surveyState) {
        mSurveyBtn.setVisibility(View.GONE);
        mSurveyBtnRed.setVisibility(View.GONE);
        mSurveyState = surveyState;
        isSurvey = true;
        SharedPreferenceUtil.putBoolean(AbleApplication.userId + liveinfo.liveId + "isSurvey", isSurvey, this);
        timeHandler.removeCallbacksAndMessages(null);
        mDivaideTime1 = null;
        setWhiteRect();
        sendSurveyData(mSurveyState);

    }

    // Builds the question and push panel for the course view. The question tab opens first with a
    // 100-character limit; the tab listener later sets 300.
    private void initTopic() {
        topiclayout = (RelativeLayout) findViewById(R.id.topiclayout);
        topiclayout.setVisibility(View.VISIBLE);
        topiclist = (MyListView) findViewById(R.id.topiclist);
        asklist = (MyListView) findViewById(R.id.asklist);
        pushlist = (MyListView) findViewById(R.id.pushlist);
        topiclist.setFootVisibility(View.GONE);
        asklist.setFootVisibility(View.GONE);
        pushlist.setFootVisibility(View.GONE);
        asklist.setonRefreshListener(this);
        pushlist.setonRefreshListener(this);
        // Comments parked in talktemp are merged at the top once the user scrolls back to the
        // first row.
        asklist.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScroll = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && isHave && isScroll) {
                    talks.addAll(0, talktemp);
                    // New items are prepended, so cutting at 5000 drops the oldest.
                    if (talks.size() > 5000) {
                        talks.removeAll(talks.subList(5000, talks.size()));
                    }
                    talktemp.clear();
                    talkAdapter.notifyDataSetChanged();
                    isHave = false;
                    isScroll = false;
                }
            }
        });
        rl = (LinearLayout) findViewById(R.id.rl);
        line = findViewById(R.id.line);
        talkAdapter = new LiveCourseSystemTalkAdapter(this, talks, 1, roleflag);
        pushAdapter = new LiveCourseSystemTalkAdapter(this, pushs, 2, roleflag);
        asklist.setAdapter(talkAdapter);
        pushlist.setAdapter(pushAdapter);
        talkAdapter.setOnLiveClickListener(this);
        pushAdapter.setOnLiveClickListener(this);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setOnCheckedChangeListener(this);
        line_push = findViewById(R.id.line_push);
        right_push = (RadioButton) findViewById(R.id.right_push);
        et_ask = (EditText) findViewById(R.id.et_ask);
        btn_send = (LinearLayout) findViewById(R.id.btn_send);
        // Only roles 1 and 2 get a click listener; others see a grey button that does nothing.
        if (roleflag == 1 || roleflag == 2) {
            btn_send.setOnClickListener(this);
        } else {
            btn_send.setBackgroundResource(R.drawable.btn_grey_checked);
        }
        et_ask.setHint("发表提问(限8至100字)");
        et_ask.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        topiclist.setVisibility(View.GONE);
        asklist.setVisibility(View.VISIBLE);
        pushlist.setVisibility(View.GONE);
        vote.setVisibility(View.GONE);
        rl.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        if (roleflag == 2) {
            line_push.setVisibility(View.VISIBLE);
            right_push.setVisibility(View.VISIBLE);
        } else {
            line_push.setVisibility(View.GONE);
            right_push.setVisibility(View.GONE);
        }
        // This replaces the mode-1 adapter made above; the mode-3 adapter is the one the list
        // shows.
        talkAdapter = new LiveCourseSystemTalkAdapter(this, talks, 3, roleflag);
        talkAdapter.setOnLiveClickListener(this);
        asklist.setAdapter(talkAdapter);
        // Loads the first page of questions with type 0; type 1 loads the push list.
        askview.getAskList("0", liveinfo);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (2 == from) {
            votelist.onRefreshComplete();
            asklist.onRefreshComplete();
            pushlist.onRefreshComplete();
            if (myScrollview1 != null) {
                myScrollview1.onRefreshComplete();
            }
        }
        switch (msg.what) {
            case 1:
                // The vote list is rebuilt and requested again.
                isRefList = true;
                initVoteList();
                break;
            case 2:
                pd.dismiss();
                JsonTalk jt = gson.fromJson(msg.obj.toString(), JsonTalk.class);
                // An arg2 of 0 replaces the list; other pages append. Each page is reversed before
                // it is appended.
                if (msg.arg2 == 0) {
                    talks.clear();
                }
                if (jt.rt != null) {
                    if (jt.rt.size() > 0) {
                        Collections.reverse(jt.rt);
                    }
                    talks.addAll(jt.rt);
                }
                talkAdapter.notifyDataSetChanged();
                break;
            case 3:
                pd.dismiss();
                JsonTalk jk = gson.fromJson(msg.obj.toString(), JsonTalk.class);
                // Pushes keep the server's order, unlike questions.
                if (msg.arg2 == 0) {
                    pushs.clear();
                }
                if (jk.rt != null) {
                    pushs.addAll(jk.rt);
                }
                pushAdapter.notifyDataSetChanged();
                // A page of fewer than 20 items, or a reply without the list, ends the push list.
                if (jk.rt == null || jk.rt.size() < 20) {
                    pushlist.onLoadFinal();
                } else {
                    pushlist.onLoadComplete();
                }
                if (msg.arg2 == 0) {
                    pushlist.setSelection(pushlist.getTop());
                }
                break;
            case 4:
                pd.dismiss();
                // Only votes of type 1 are kept. The reply's systemTime becomes the clock for the
                // start and end checks, so the device clock is not used.
                votes.clear();
                VoteListResponse vlr = gson.fromJson((String) msg.obj, vlrType);
                if (vlr != null && vlr.voteList != null && vlr.voteList.size() > 0) {
                    for (VoteMess v : vlr.voteList) {
                        if ("1".equals(v.type)) {
                            votes.add(v);
                        }
                    }
                    systemTime = vlr.systemTime;
                    adapter.setData(votes, vlr.systemTime);
                }
                votelist.onLoadFinal();
                break;
            case 5:
                pd.dismiss();
                IdsResponse ir = gson.fromJson(msg.obj.toString(), idsType);
                // Problem ids arrive comma separated; for example "11,12,13" shows a count of 3
                // and loads 11. Returning false skips the follow-up below while the problem
                // request runs.
                if (ir != null && ir.problems != null && !TextUtils.isEmpty(ir.problems.problemIds)) {
                    ids = ir.problems.problemIds.split(",");
                    centerTv1_re.setText("1 /");
                    centerTv2_re.setText(" " + ids.length);
                    voteview.getProblem(ids[0]);
                    return false;
                }
                break;
            case 6:
                pd.dismiss();
                // index moves only once the new problem arrives: proState 2 steps forward, 1 steps
                // back, and isChange marks a navigation. The first load sets index to 0.
                if (index == -1) {
                    index = 0;
                } else {
                    if (isChange) {
                        if (proState == 1) {
                            index--;// 做加减时提前赋值
                        } else if (proState == 2) {
                            index++;
                        }

                    }
                }
                ProblemResponse pr = gson.fromJson(msg.obj.toString(), proType);
                if (pr != null && pr.optionList != null) {
                    optionInfo = pr.optionList;
                    // done holds the user's own answer, or is empty. The result rows tick it only
                    // for voters (type 1).
                    optionInfo.done = "";
                    if (pr.optionList.answers != null) {
                        if (!TextUtils.isEmpty(pr.optionList.answers.userAnswer)) {
                            optionInfo.done = pr.optionList.answers.userAnswer;
                        }
                    }
                    initResult(msg.obj.toString());
                    initQuestion();
                    centerTv1_re.setText((index + 1) + " /");
                }
                isChange = false;
                break;
            case 7:
                // Reorders each comma answer by first character, then rebuilds it with spaces. For
                // example, "C,A,B" ends the swaps as C,B,A and is rebuilt back to front as "A B
                // C".
                JsonDetail detail = gson.fromJson(msg.obj.toString(), JsonDetail.class);
                if (detail.answerInfo != null) {
                    ansInfo.clear();
                    for (int i = 0; i < detail.answerInfo.size(); i++) {
                        String answer = detail.answerInfo.get(i).answer;
                        if (answer.contains(",")) {
                            String[] s = answer.split(",");
                            for (int m = 0; m < s.length; m++) {
                                for (int n = 0; n < s.length; n++) {
                                    char cm = s[m].charAt(0);
                                    char cn = s[n].charAt(0);
                                    if (cm > cn) {
                                        String tem = s[m];
                                        s[m] = s[n];
                                        s[n] = tem;
                                    }
                                }
                            }
                            answer = "";
                            for (int m = s.length - 1; m >= 0; m--) {
                                answer = answer + s[m];
                                if (m != 0) {
                                    answer = answer + " ";
                                }
                            }
                            detail.answerInfo.get(i).answer = answer;
                        }
                        ansInfo.add(detail.answerInfo.get(i));
                    }
                    adapter2.notifyDataSetChanged();
                }
                vote_list_detail.onLoadFinal();
                break;
            case 8:
                pd.dismiss();
                isRefList = true;
                doCount = 0;
                JsonSubmit submit = gson.fromJson(msg.obj.toString(), JsonSubmit.class);
                // A false type means the vote has closed. Otherwise the saved answers are cleared,
                // the result view replaces the answering view, and its problem ids are fetched.
                if (!submit.type) {
                    showToast("投票已关闭");
                    break;
                } else {
                    for (int i = 0; i < ids_stu.length; i++) {
                        AbleApplication.config.clearDelete(getKey(ids_stu[i]));
                    }
                    vote_stu_layout.setVisibility(View.GONE);
                    initVoteResult();
                    initResultInfo(vm_stu.stuOrTea);
                    voteResultLayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;
                    isVoteResult = true;
                    showToast("投票成功");
                    voteview.getIDs(vm_stu.teachSurveyid, liveinfo);
                }
                break;
            case 9:
                pd.dismiss();
                if (index_stu == -1) {
                    index_stu = 0;
                } else {
                    // Each fetched problem is appended to ois, so index_stu advances by one per
                    // load and matches the new last entry.
                    index_stu++;
                }
                ProblemResponse pr1 = gson.fromJson(msg.obj.toString(), proType);
                if (pr1 != null && pr1.optionList != null) {
                    optionInfo_stu = pr1.optionList;
                    optionInfo_stu.done = "";
                    ois.add(optionInfo_stu);
                    initQuestionChoose();
                    centerTv1_stu.setText((index_stu + 1) + " /");
                }
                // On the first load, counts problems already answered in preferences. For example,
                // 2 of 4 saved shows 50 percent.
                if (isValue) {
                    for (int i = 0; i < ids_stu.length; i++) {
                        String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                        if (!TextUtils.isEmpty(vote)) {
                            doCount++;
                        }
                    }
                    vote_submit.setText("提交(完成度" + doCount * 100 / ids_stu.length + "%)");
                    isValue = false;
                }
                break;
            case 10:
                pd.dismiss();
                showToast("投票创建成功");
                JsonCreate jc = gson.fromJson(msg.obj.toString(), JsonCreate.class);
                votenew_layout.setVisibility(View.GONE);
                // A newly created vote opens in the result view as its owner ("0").
                initVoteResult();
                initResultInfo("0");
                voteResultLayout.setVisibility(View.VISIBLE);
                isVoteCreate = false;
                isVoteResult = true;
                voteview.getIDs(jc.teachSurveyId, liveinfo);
                break;
            case 11:
                IdsResponse ir1 = gson.fromJson(msg.obj.toString(), idsType);
                if (ir1 != null && ir1.problems != null && !TextUtils.isEmpty(ir1.problems.problemIds)) {
                    // Ids for the answering view; getProblemChoose(0, ...) loads the first
                    // problem, and case 9 handles it.
                    ids_stu = ir1.problems.problemIds.split(",");
                    centerTv1_stu.setText("1 /");
                    centerTv2_stu.setText(" " + ids_stu.length);
                    voteview.getProblemChoose(0, ids_stu);
                    return false;
                }
                break;
            case 12:
                try {
                    JSONObject deleteJson = new JSONObject(msg.obj.toString());
                    // An rt of 0 means deleted. arg1 carries the tab the delete came from, and the
                    // entry whose score equals cmdId is removed from that tab's list.
                    if (deleteJson.getInt("rt") == 0) {
                        if (msg.arg1 == R.id.left_ask) {
                            if (cmdId != null) {
                                TalkUtils delTalk = null;
                                for (TalkUtils talk : talks) {
                                    if (cmdId.equals(talk.score)) {
                                        delTalk = talk;
                                    }
                                }
                                if (delTalk != null) {
                                    talks.remove(delTalk);
                                    showToast("删除成功");
                                }
                            }
                            talkAdapter.notifyDataSetChanged();
                        } else if (msg.arg1 == R.id.right_push) {
                            if (cmdId != null) {
                                TalkUtils delTalk = null;
                                for (TalkUtils talk : pushs) {
                                    if (cmdId.equals(talk.score)) {
                                        delTalk = talk;
                                    }
                                }
                                if (delTalk != null) {
                                    pushs.remove(delTalk);
                                    showToast("删除成功");
                                }
                            }
                            pushAdapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast("无权限操作");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 13:
                pd.dismiss();
                msg.arg1 = -1;
                AddQuestionResponse addQuestionResponse = gson.fromJson(msg.obj.toString(), AddQuestionResponse.class);
                if (addQuestionResponse != null) {
                    // An rt of 1 means the user is muted. Otherwise the new question goes to the
                    // top, capped at 5000, and the field is cleared; the send button comes back
                    // either way.
                    if (addQuestionResponse.rt == 1) {
                        showToast("你已经被禁言");
                    } else {
                        showToast("发送成功");
                        if (addQuestionResponse.liveProblomDto != null) {
                            if (talks != null) {
                                talks.add(0, addQuestionResponse.liveProblomDto);
                                if (talks.size() > 5000) {
                                    talks.removeAll(talks.subList(5000, talks.size()));
                                }
                                if (talkAdapter != null) {
                                    talkAdapter.notifyDataSetChanged();
                                }
                                asklist.setSelection(asklist.getTop());
                            }
                            et_ask.setText("");
                        }
                    }
                }
                btn_send.setClickable(true);
                btn_send.setBackgroundResource(R.drawable.btn_selector);

                break;
            case 14:
                try {
                    JSONObject banJson = new JSONObject(msg.obj.toString());
                    int jy = banJson.getInt("rt");
                    // An rt of 0 toggles the menu label and reloads the questions. 1 means no
                    // permission; any other code refuses muting a teacher.
                    if (jy == 0) {
                        showToast("操作成功");
                        askview.getAskList("0", liveinfo);
                        if (TextUtils.equals(ban.getText(), "禁言")) {
                            ban.setText("解禁");
                        } else {
                            ban.setText("禁言");
                        }
                    } else if (jy == 1) {
                        showToast("无权限操作");
                    } else {
                        showToast("不能对其他老师禁言（包括自己）");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 15:
                try {
                    JSONObject pushJson = new JSONObject(msg.obj.toString());
                    if (pushJson.getInt("rt") == 0) {
                        showToast("推送成功");
                    } else {
                        showToast("无权限操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 16:
                // Same as case 6, but for the result view's pull-to-refresh, which ends here.
                myScrollview1.onRefreshComplete();
                if (index == -1) {
                    index = 0;
                } else {
                    if (isChange) {
                        if (proState == 1) {
                            index--;// 做加减时提前赋值
                        } else if (proState == 2) {
                            index++;
                        }
                    }
                }
                ProblemResponse pr2 = gson.fromJson(msg.obj.toString(), proType);
                if (pr2 != null && pr2.optionList != null) {
                    optionInfo = pr2.optionList;
                    optionInfo.done = "";
                    if (pr2.optionList.answers != null) {
                        if (!TextUtils.isEmpty(pr2.optionList.answers.userAnswer)) {
                            optionInfo.done = pr2.optionList.answers.userAnswer;
                        }
                    }
                    initResult(msg.obj.toString());
                    initQuestion();
                    centerTv1_re.setText((index + 1) + " /");
                }
                isChange = false;
                break;
            case 17:
                try {
                    JSONObject clientIpJson = new JSONObject(msg.obj.toString());
                    // The client address is sent as field b of later heartbeats.
                    ci = clientIpJson.getString("rt");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                // Heartbeat replies need no handling.
                msg.arg1 = -1;
                break;
            case 19:
                // TimeRecord's tick sends the periodic heartbeat, mode 3.
                sendData(3);
                break;
            case 20:/* 视频缓冲 */
                // On a stall the spinner shows and mode 2 is reported. Returning true skips the
                // follow-up, so the loading dialog is left as it is.
                progressBar.setVisibility(View.VISIBLE);
                sendData(2);
                return true;
            case 21:
                // Playback moved again: the spinner hides and mode 1 is reported.
                progressBar.setVisibility(View.GONE);
                sendData(1);
                return true;
            case 22:// 提交满意度调查
                showToast("满意度调查提交成功，谢谢");
                isSurvey = true;
                break;
            case 23:
                msg.arg1 = -1;
                // A reply containing 200 counts as signed in. Otherwise arg1 23 makes the code
                // below log the attempt.
                if (msg.obj.toString().contains("200")) {
                    showToast("成功签到");
                    isWatched = true;
                } else {
                    msg.arg1 = 23;
                }
                break;
            default:
                break;
        }
        if (msg.arg1 == 18) {
            return true;
        } else {
            if (msg.arg1 == 13) {
                btn_send.setClickable(true);
                btn_send.setBackgroundResource(R.drawable.btn_selector);
            } else if (msg.arg1 == 23) {
                signPostSave(liveinfo.liveId + "");

            }
            pdVideo.dismiss();
            return super.handleMessage(msg);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        progressBar.setVisibility(View.VISIBLE);
        isWifi();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // stopThread ends the heartbeat and position loops; isStartTime ends the waiting loop.
        stopThread = true;
        isStartTime = false;
        // The running attendance slice and survey countdown end now and, as after back and an answered survey,
        // ask timeHandler for nothing more; a queued blink step or next slice is dropped.
        sliceTimeLeft = 0;
        surveyCountdown = 0;
        isBack = true;
        isSurvey = true;
        timeHandler.removeCallbacksAndMessages(null);
        // The player is stopped and released here and nowhere else.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Mirrors the MQTT and push-tag setup in init: only the course modes with a logged-in user
        // registered it.
        if (from != 3) {
            if (AbleApplication.userId != null) {
                if (receiver != null) {
                    unregisterReceiver(receiver);
                }
                jpushTags = AbleApplication.config.getUser(AbleApplication.userId + "JPUSH_TAGS");
                jpushTags = JpushUtil.getJpushString(jpushTags, "live_comment_" + liveinfo.liveId, 2);
                JpushUtil.getInstance().addTagsAndAlias(this, null, jpushTags, 2);
            }
        }
        // Unregistered unconditionally, since init always registers it.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    // Applies isLandscape for the course view. Landscape fills the screen (h by w), hides the chat
    // panel and shows the stream picker; portrait takes the full width and a third of the height.
    // Other modes are always landscape.
    private void changeLauncher() {
        if (from == 2) {
            if (isLandscape) {
                llCurrentStream.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setButLayoutParams(h, w);
                scaleBtn.setBackgroundResource(R.drawable.scale_small);
            } else {
                llCurrentStream.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setButLayoutParams(w, h / 3);
                scaleBtn.setBackgroundResource(R.drawable.scale_big);
            }
        } else if (from == 1) {
            bottomLayout.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            setButLayoutParams(h, w);
            scaleBtn.setBackgroundResource(R.drawable.scale_small);
        } else {
            bottomLayout.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setButLayoutParams(h, w);
            scaleBtn.setBackgroundResource(R.drawable.scale_small);
        }
    }

    // The parameter names swap the fields' meanings: the first argument is the width. Portrait
    // passes (w, h / 3), so a 1080 by 1920 screen gets a 1080 by 640 player.
    private void setButLayoutParams(int w, int h) {
        ViewGroup.LayoutParams param = mSurfaceView.getLayoutParams();
        param.height = h;
        param.width = w;
        mSurfaceView.setLayoutParams(param);
        param = surfaceLayout.getLayoutParams();
        if (param != null) {
            param.height = h;
            param.width = w;
        }
        surfaceLayout.setLayoutParams(param);
    }

    // Builds the brightness and volume toast views on first use, reading the system brightness and
    // the music volume only then. Later calls just clamp and apply curLight or curVioce.
    private void changeValue(boolean isLight) {
        try {
            if (this.isLight != isLight) {
                if (myToast != null) {
                    myToast.cancel();
                }
                this.isLight = isLight;
            }
            if (myToast == null) {
                myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                curLight = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                viewL = View.inflate(this, R.layout.livecourse_video_toast, null);
                TextView nameL = (TextView) viewL.findViewById(R.id.value);
                barL = (ProgressBar) viewL.findViewById(R.id.progressBar);
                ViewGroup.LayoutParams pL = barL.getLayoutParams();
                pL.width = w * 3 / 5;
                barL.setLayoutParams(pL);
                nameL.setText("当前亮度");
                barL.setMax(255);

                am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int maxV = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                curVioce = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                viewV = View.inflate(this, R.layout.livecourse_video_toast, null);
                TextView nameV = (TextView) viewV.findViewById(R.id.value);
                barV = (ProgressBar) viewV.findViewById(R.id.progressBar);
                ViewGroup.LayoutParams pV = barV.getLayoutParams();
                pV.width = w * 3 / 5;
                barV.setLayoutParams(pV);
                nameV.setText("当前音量");
                barV.setMax(maxV);
            }
            if (isLight) {
                myToast.setView(viewL);
                // Brightness is held in 20 to 255 and set on this window only: 255 gives 1.0, and
                // 20 gives about 0.078.
                curLight = curLight > 255 ? 255 : (curLight < 20 ? 20 : curLight);
                barL.setProgress(curLight);
                WindowManager.LayoutParams param = getWindow().getAttributes();
                param.screenBrightness = curLight / (float) 255;
                getWindow().setAttributes(param);
            } else {
                myToast.setView(viewV);
                // Volume is clamped to 0 through the stream maximum, then applied with a click
                // sound.
                curVioce = curVioce > barV.getMax() ? barV.getMax() : (curVioce < 0 ? 0 : curVioce);
                barV.setProgress(curVioce);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, curVioce, AudioManager.FLAG_PLAY_SOUND);

            }
            myToast.show();
        } catch (Settings.SettingNotFoundException e) {

            e.printStackTrace();
        }
    }

    // isClick stays true while the touch moves no more than 10 px, which makes the release a tap.
    private boolean isClick = false;
    // M is the watched share of the course in percent. N is the elapsed share used for the survey
    // timing.
    private float M, N;

    @SuppressLint("NewApi")
    public boolean onTouch(View v, MotionEvent m) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ivIconTangle.setBackground(getResources().getDrawable(R.drawable.icon_tangle));
        } else {
            ivIconTangle.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_tangle));
        }
        if (isShowStreamUrl) {
            isShowStreamUrl = false;
            setViewAnimation(reverseAnimation);
        }
        if (m.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            isMove = false;
            x = m.getX();
            py = y = m.getY();
        } else if (m.getAction() == MotionEvent.ACTION_UP) {
            if (isClick) {
                if (layout_top.isShown()) {
                    layout_top.setVisibility(View.GONE);
                    svStreamUrl.setVisibility(View.GONE);
                    if (from != 3) {
                        mSurveyBtn.setVisibility(View.GONE);
                        mSurveyBtnRed.setVisibility(View.GONE);
                        if (liveinfo.liveFromCourseDto != null && liveinfo.isTestAccount == 1) {
                            rg_test.setVisibility(View.GONE);
                        }
                    }
                } else {
                    layout_top.setVisibility(View.VISIBLE);
                    if (from != 3) {
                        mSurveyBtn.setVisibility(View.VISIBLE);
                        mSurveyBtnRed.setVisibility(View.GONE);
                        if (liveinfo.liveFromCourseDto != null && liveinfo.isTestAccount == 1) {
                            rg_test.setVisibility(View.VISIBLE);
                        }
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                }
            }
        } else if (m.getAction() == MotionEvent.ACTION_MOVE) {
            // Whichever axis first moves more than 10 px locks out the other.
            if (isY && Math.abs(y - m.getY()) > 10) {
                isX = false;
            }
            if (isX && Math.abs(x - m.getX()) > 10) {
                isY = false;
            }
            if (Math.abs(x - m.getX()) > 10 || Math.abs(y - m.getY()) > 10) {
                isClick = false;
            }
            if (isLandscape) {
                // Brightness moves one step per move event, upward raising it. Volume moves only
                // after 30 px of travel, so a steady 95 px upward drag raises it by 3 as py resets
                // at each step.
                if (x > 0 && x < (h / 3)) {
                    if (!isMove && Math.abs(y - m.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if ((py - m.getY()) > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        py = m.getY();
                        changeValue(true);
                    }
                } else if (x > (h * 2 / 3) && x < h) {
                    if (!isMove && Math.abs(y - m.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if ((py - m.getY()) > 0) {
                            disVioce = py - m.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                py = m.getY();
                            }
                        } else {
                            disVioce = m.getY() - py;
                            if (disVioce >= 30) {
                                curVioce--;
                                py = m.getY();
                            }
                        }
                        changeValue(false);
                    }
                }
            } else {
                if (x > 0 && x < (w / 3)) {
                    if (!isMove && Math.abs(y - m.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if ((py - m.getY()) > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        py = m.getY();
                        changeValue(true);
                    }
                } else if (x > (w * 2 / 3) && x < w) {
                    if (!isMove && Math.abs(y - m.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if ((py - m.getY()) > 0) {
                            disVioce = py - m.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                py = m.getY();
                            }
                        } else {
                            disVioce = m.getY() - py;
                            if (disVioce >= 30) {
                                curVioce--;
                                py = m.getY();
                            }
                        }
                        changeValue(false);
                    }
                }
            }

        }
        // Returning true keeps the move and up events coming to this listener.
        return true;
    }

    // Shared by the panel tabs and the test stream group. The vote tab rebuilds its list only
    // until a result view has been built once (isteavote).
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.right:
                if (!isteavote) {
                    initVoteList();
                }
                vote.setVisibility(View.VISIBLE);
                pushlist.setVisibility(View.GONE);
                asklist.setVisibility(View.GONE);
                topiclist.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                break;
            case R.id.rb_hls_test:
                progressBar.setVisibility(View.VISIBLE);
                // The test stream buttons switch streams only when from is 3.
                if (3 == from) {
                    if (fluencyPath != null) {
                        urlVideo = fluencyPath;
                        rd.streamName = "流畅流";
                        rd.streamType = "4";
                        if (urlVideo != null) {
                            pdVideo.show();
                            videoPlay();
                        }
                    } else {
                        showToast("流地址为空");
                    }
                }
                break;
            case R.id.rb_hls:
                progressBar.setVisibility(View.VISIBLE);
                if (3 == from) {
                    if (standardPath != null) {
                        urlVideo = standardPath;
                        rd.streamName = "标清流";
                        rd.streamType = "4";
                        if (urlVideo != null) {
                            pdVideo.show();
                            videoPlay();
                        }
                    } else {
                        showToast("流地址为空");
                    }
                }
                break;
            case R.id.left_ask:
                asklist.setVisibility(View.VISIBLE);
                topiclist.setVisibility(View.GONE);
                pushlist.setVisibility(View.GONE);
                vote.setVisibility(View.GONE);
                rl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                // The question tab allows 300 characters, while initTopic started it at 100.
                et_ask.setHint("发表提问(限8至300字)");
                et_ask.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
                askview.getAskList("0", liveinfo);
                break;
            case R.id.right_push:
                pushlist.setVisibility(View.VISIBLE);
                asklist.setVisibility(View.GONE);
                topiclist.setVisibility(View.GONE);
                vote.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                askview.getAskList("1", liveinfo);
                break;
        }
    }

    // Restarts the player on a new thread: stop, reset, set urlVideo and prepare asynchronously;
    // onPrepared then starts playback. A failed setDataSource is only logged.
    private void videoPlay() {
        new Thread() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                if (mMediaPlayer == null) {
                    // No surface yet: surfaceCreated makes the player and starts urlVideo.
                    return;
                }
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                try {
                    mMediaPlayer.setDataSource(urlVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // In the course view, back in landscape returns to portrait instead of closing the
                // screen.
                if (2 == from) {
                    if (isLandscape) {
                        // The ternary flips isLandscape, here from true to false.
                        isLandscape = !isLandscape ? true : false;
                        changeLauncher();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_send:
                // An empty result from askClick sends nothing. After sending, the button stays
                // grey and disabled until case 13 answers.
                String ask = askview.askClick(et_ask);
                if (!TextUtils.isEmpty(ask)) {
                    askview.addQuestion(ask, liveinfo);
                    btn_send.setClickable(false);
                    btn_send.setBackgroundResource(R.drawable.btn_grey_checked);
                }
                break;
            case R.id.delete:
                popup.dismiss();
                TalkUtils tk = (TalkUtils) v.getTag();
                // cmdId remembers the talk so the reply can remove it; the checked tab goes with
                // the request.
                cmdId = tk.score;
                askview.delTalk(tk.score, radiogroup.getCheckedRadioButtonId(), liveinfo);
                break;
            case R.id.ban:
                popup.dismiss();
                TalkUtils t = (TalkUtils) v.getTag();
                // An isShutupTmp of 1 sends mode 1 and anything else mode 0. handMenu labels the
                // button by the same test.
                if ("1".equals(t.isShutupTmp)) {
                    askview.banTalk(t, 1, radiogroup.getCheckedRadioButtonId(), liveinfo);
                } else {
                    askview.banTalk(t, 0, radiogroup.getCheckedRadioButtonId(), liveinfo);
                }

                break;
            case R.id.push:
                popup.dismiss();
                askview.pushTalk((TalkUtils) v.getTag(), liveinfo);
                break;
            case R.id.examine_white:
                // The dialog opens only after the live start time: the survey if it is unanswered,
                // otherwise the already-answered note.
                if (System.currentTimeMillis() - mLiveStartTime >= 0) {
                    if (!isSurvey) {
                        mSurveyDialog.setVisibility(View.VISIBLE);
                    } else {
                        mAlreadySurveyDialog.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.examine1_red:
                if (System.currentTimeMillis() - mLiveStartTime >= 0) {
                    if (!isSurvey) {
                        mSurveyDialog.setVisibility(View.VISIBLE);
                    } else {
                        mAlreadySurveyDialog.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.ll_current_stream:

                // Opening the list cancels the hide timer so the overlay stays while choosing;
                // closing restarts it.
                if (svStreamUrl.getVisibility() == View.GONE) {
                    visiblehandler.removeCallbacksAndMessages(null);
                    svStreamUrl.setVisibility(View.VISIBLE);
                    setViewAnimation(startAnimation);
                    isShowStreamUrl = true;
                } else {
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    svStreamUrl.setVisibility(View.GONE);
                    setViewAnimation(reverseAnimation);
                    isShowStreamUrl = false;
                }
                break;
            case R.id.scaleBtn:
                isLandscape = !isLandscape ? true : false;
                changeLauncher();
                break;
            case R.id.leftBtn_de:
                vote_detail_layout.setVisibility(View.GONE);
                voteResultLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.leftBtn_stu:
                // Leaving the answering view discards this vote's saved answers and resets the
                // count.
                vote_stu_layout.setVisibility(View.GONE);
                votelayout.setVisibility(View.VISIBLE);
                isVoteMake = false;
                for (int i = 0; ids_stu != null && i < ids_stu.length; i++) {
                    AbleApplication.config.clearDelete(getKey((ids_stu[i])));
                }
                doCount = 0;
                index_stu = -1;

                break;
            case R.id.rightBtn1_stu:
                // Forward: at the last fetched problem this fetches the next one (case 9 advances
                // index_stu); otherwise it steps into ois. At the last id it does nothing.
                if (ids_stu != null && index_stu != ids_stu.length - 1) {
                    if (index_stu == ois.size() - 1) {
                        pd.show();
                        voteview.getProblemChoose(index_stu + 1, ids_stu);
                    } else {
                        index_stu++;
                        optionInfo_stu = ois.get(index_stu);
                        initQuestionChoose();
                        centerTv1_stu.setText((index_stu + 1) + "/");
                    }
                }
                break;
            case R.id.rightBtn2_stu:
                if (index_stu > 0) {
                    index_stu--;
                    optionInfo_stu = ois.get(index_stu);
                    initQuestionChoose();
                    centerTv1_stu.setText((index_stu + 1) + "/");
                }
                break;
            case R.id.vote_submit:
                // Counts the answered problems from preferences. None gives a warning; otherwise a
                // confirmation names how many remain, so 3 of 5 answered leaves 2.
                int count = 0;
                if (ids_stu != null) {
                    for (int i = 0; i < ids_stu.length; i++) {
                        String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                        if (!TextUtils.isEmpty(vote)) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        showToast("请先投票再提交");
                    } else if (count == ids_stu.length) {
                        commitDialog("你已经完成本次投票，确认需要提交吗?");
                    } else {
                        commitDialog("你还有 " + (ids_stu.length - count) + " 题没有完成，确认需要提交吗?");
                    }
                }
                break;
            case R.id.leftBtn_re:
                // Back to the vote list, which is rebuilt and requested again.
                voteResultLayout.setVisibility(View.GONE);
                votelayout.setVisibility(View.VISIBLE);
                isVoteResult = false;
                index_stu = -1;
                initVoteList();
                break;
            case R.id.rightBtn1_re:
                // proState and isChange tell case 6 which way index moves once the problem
                // arrives.
                if (index != ids.length - 1) {
                    proState = 2;
                    isChange = true;
                    pd.show();
                    voteview.getProblem(ids[index + 1]);
                }
                break;
            case R.id.rightBtn2_re:
                if (index != 0) {
                    proState = 1;
                    isChange = true;
                    pd.show();
                    voteview.getProblem(ids[index - 1]);
                }
                break;
        }
    }

    // View-parameter handler for the survey dialog's satisfied choice. It records answer 1 and
    // closes the dialog.
    public void setSatisfied(View view) {
        setSurveyState(1);
        mSurveyDialog.setVisibility(View.GONE);
    }

    // Records answer 2 and closes the dialog.
    public void setDiscontent(View view) {
        setSurveyState(2);
        mSurveyDialog.setVisibility(View.GONE);
    }

    public void closeDialog(View view) {
        mSurveyDialog.setVisibility(View.GONE);
    }

    public void closeDialog1(View view) {
        mAlreadySurveyDialog.setVisibility(View.GONE);
    }

    // Confirming posts the answers built from preferences for vm_stu; the reply lands in case 8.
    private void commitDialog(String mess) {
        new MyAlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(mess)//
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pd.show();
                        voteview.saveVote(getJsonPath(), vm_stu);
                    }
                })//
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in portrait that leaves the screen (no vote screen open to pop) adds sliceWatchedTime, the part of
        // the running slice not yet counted (so the slice's end doesn't add it again), and saves the total. isBack
        // then ends the slice chain at the end of the current slice.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isLandscape && !isVoteMake && !isVoteResult && !isVoteCreate && !isVoteInfo) {
            mWatchedTime = mWatchedTime + sliceWatchedTime;
            sliceWatchedTime = 0;
            SharedPreferenceUtil.putLong(AbleApplication.userId + liveinfo.liveId + "WatchedTime", mWatchedTime, this);
            mDivaideTime2 = null;
            isBack = true;
        }
        // Back in the course view leaves the innermost layer first: landscape, then the answering,
        // result, create or detail view. Only with none open does the screen close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (2 == from) {
                if (isLandscape) {
                    isLandscape = !isLandscape ? true : false;
                    changeLauncher();
                    return false;
                } else {
                    if (isVoteMake) {
                        vote_stu_layout.setVisibility(View.GONE);
                        votelayout.setVisibility(View.VISIBLE);
                        isVoteMake = false;
                        for (int i = 0; ids_stu != null && i < ids_stu.length; i++) {
                            AbleApplication.config.clearDelete(getKey((ids_stu[i])));
                        }
                        doCount = 0;
                        index_stu = -1;
                        // isRefList, set by an earlier vote reply, makes leaving reload the vote
                        // list.
                        if (isRefList) {
                            initVoteList();
                            voteview.getVoteList(liveinfo);
                        }
                        return false;
                    } else if (isVoteResult) {
                        voteResultLayout.setVisibility(View.GONE);
                        voteResultLayout.setVisibility(View.GONE);
                        votelayout.setVisibility(View.VISIBLE);
                        isVoteResult = false;
                        index_stu = -1;
                        if (isRefList) {
                            initVoteList();
                            voteview.getVoteList(liveinfo);
                        }
                        return false;
                    } else if (isVoteCreate) {
                        votenew_layout.setVisibility(View.GONE);
                        votelayout.setVisibility(View.VISIBLE);
                        isVoteCreate = false;
                        index_stu = -1;
                        return false;
                    } else if (isVoteInfo) {
                        vote_detail_layout.setVisibility(View.GONE);
                        voteResultLayout.setVisibility(View.VISIBLE);
                        isVoteInfo = false;
                        isVoteResult = true;
                        return false;
                    } else {
                        if (popup != null && popup.isShowing()) popup.dismiss();
                        finish();
                    }
                }
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Talk rows report a click here, which opens the action menu for that talk.
    public void OnLiveClick(TalkUtils tk, View v) {
        handMenu(tk, v);
    }

    // Action menu for a talk. Each button carries the talk as its tag for onClick, and the push
    // tab shows only delete.
    @SuppressLint("NewApi")
    private void handMenu(TalkUtils tk, View v) {
        ViewGroup hand = (ViewGroup) View.inflate(this, R.layout.item_livecourse_handmenu, null);
        hand.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout handmenu = (LinearLayout) hand.findViewById(R.id.handmenu);
        TextView delete = (TextView) hand.findViewById(R.id.delete);
        ban = (TextView) hand.findViewById(R.id.ban);
        TextView push = (TextView) hand.findViewById(R.id.push);
        View line_one = hand.findViewById(R.id.line_one);
        View line_two = hand.findViewById(R.id.line_two);
        delete.setOnClickListener(this);
        ban.setOnClickListener(this);
        push.setOnClickListener(this);
        delete.setTag(tk);
        ban.setTag(tk);
        push.setTag(tk);
        if ("1".equals(tk.isShutupTmp)) {
            ban.setText("解禁");
        } else {
            ban.setText("禁言");
        }
        handmenu.setVisibility(View.VISIBLE);
        if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
            push.setVisibility(View.VISIBLE);
            ban.setVisibility(View.VISIBLE);
            line_one.setVisibility(View.VISIBLE);
            line_two.setVisibility(View.VISIBLE);
        } else if (radiogroup.getCheckedRadioButtonId() == R.id.right_push) {
            push.setVisibility(View.GONE);
            ban.setVisibility(View.GONE);
            line_one.setVisibility(View.GONE);
            line_two.setVisibility(View.GONE);
        }
        popup = new PopupWindow(this);
        popup.setWidth(LayoutParams.WRAP_CONTENT);
        popup.setHeight(DisplayUtil.dip2px(this, 30));
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popup.setContentView(hand);
        popup.setTouchable(true); // 设置浮层可触摸
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Measuring unconstrained gives the width used in the offset. The menu's right edge sits 7
        // dp right of the view's left edge, and its top is level with the view's top.
        popup.getContentView().measure(0, 0);
        popup.showAsDropDown(v, -popup.getContentView().getMeasuredWidth() + DisplayUtil.dip2px(this, 7), -v.getHeight());
    }

    // Rebuilds the vote panel's lists and listeners, hides the create entry, and requests the vote
    // list (case 4).
    private void initVoteList() {
        voteResultLayout = (RelativeLayout) findViewById(R.id.vote_result_Layout);
        vote_stu_layout = (RelativeLayout) findViewById(R.id.vote_stu_layout);
        votelayout = (RelativeLayout) findViewById(R.id.votelayout);
        votenew_layout = (RelativeLayout) findViewById(R.id.votenew_layout);
        vote_create = (TextView) findViewById(R.id.vote_create);
        line_create = findViewById(R.id.line_create);
        if (line_create != null && vote_create != null) {
            vote_create.setVisibility(View.GONE);
            line_create.setVisibility(View.GONE);
        }

        sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        vlrType = new TypeToken<VoteListResponse>() {
        }.getType();
        votes = new ArrayList<VoteMess>();
        adapter = new LiveVoteListAdapter(this);
        votelist.setAdapter(adapter);
        votelist.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                VoteMess vote = (VoteMess) view.getTag();
                if (vote != null) {
                    try {
                        // Only a vote with stuOrTea "0", the owner's case in initResultInfo, can
                        // be closed, and only before its end time.
                        if ("0".equals(vote.stuOrTea) && sdf.parse(vote.endTime).getTime() > systemTime) {
                            closeVoteDialog(vote.teachSurveyid);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        votelist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = 0;
                // The list's positions are one ahead of votes, so row 1 is votes[0].
                VoteMess vm = votes.get(position - 1);
                // End times are cut to 19 characters, the length of yyyy-MM-dd kk:mm:ss, so
                // anything after the seconds is dropped.
                if (vm.endTime.length() > 19) {
                    vm.endTime = vm.endTime.substring(0, 19);
                }
                try {
                    // Order of checks: an ended vote shows results, the owner always sees results,
                    // a vote not yet started shows a toast, an unanswered vote opens answering,
                    // and an answered vote shows results.
                    if (sdf.parse(vm.endTime).getTime() < systemTime) {
                        initVoteResult();
                        initResultInfo(vm.stuOrTea);
                        voteview.getIDs(vm.teachSurveyid, liveinfo);
                        votelayout.setVisibility(View.GONE);
                        voteResultLayout.setVisibility(View.VISIBLE);
                        isVoteResult = true;
                        voteview.getIDs(vm.teachSurveyid, liveinfo);
                    } else if ("0".equals(vm.stuOrTea)) {
                        initVoteResult();
                        initResultInfo(vm.stuOrTea);
                        voteview.getIDs(vm.teachSurveyid, liveinfo);
                        votelayout.setVisibility(View.GONE);
                        voteResultLayout.setVisibility(View.VISIBLE);
                        isVoteResult = true;
                    } else if (sdf.parse(vm.startTime).getTime() > systemTime) {
                        showToast("暂未开始！");
                    } else if ("0".equals(vm.isVote)) {
                        initChoose(vm);
                        votelayout.setVisibility(View.GONE);
                        vote_stu_layout.setVisibility(View.VISIBLE);
                        isVoteMake = true;
                    } else {
                        initVoteResult();
                        initResultInfo(vm.stuOrTea);
                        voteview.getIDs(vm.teachSurveyid, liveinfo);
                        votelayout.setVisibility(View.GONE);
                        voteResultLayout.setVisibility(View.VISIBLE);
                        isVoteResult = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        votelist.setFootVisibility(View.GONE);
        votelist.setonRefreshListener(this);
        vote_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                votelayout.setVisibility(View.GONE);
                votenew_layout.setVisibility(View.VISIBLE);
                isVoteCreate = true;
                initCreateVote();
            }
        });
        votelayout.setVisibility(View.VISIBLE);
        if (!this.isFinishing()) {
            pd.show();
        }
        voteview.getVoteList(liveinfo);
    }

    private void closeVoteDialog(final String id) {
        new MyAlertDialog.Builder(this).setTitle("提示").setMessage("确定关闭投票?")//
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        voteview.closeVote(id);
                    }
                })//
                .setNegativeButton("取消", null).show();
    }


    // Inflates a fresh answering view for this vote, resets ois, and asks for its problem ids
    // (case 11).
    private void initChoose(VoteMess vote) {
        vm_stu = vote;
        vote_stu_layout.removeAllViews();
        View v = View.inflate(this, R.layout.vote_stu_layout, null);
        leftBtn_stu = (LinearLayout) v.findViewById(R.id.leftBtn_stu);
        leftBtn_stu.setOnClickListener(this);
        check_stu = getResources().getColor(R.color.course_text);
        uncheck_stu = getResources().getColor(R.color.text_color9);
        ois = new ArrayList<VoteView.OptionInfo>();
        vote_submit = (TextView) v.findViewById(R.id.vote_submit);
        centerTv1_stu = (TextView) v.findViewById(R.id.centerTv1_stu);
        centerTv2_stu = (TextView) v.findViewById(R.id.centerTv2_stu);
        rightBtn1_stu = (ImageButton) v.findViewById(R.id.rightBtn1_stu);
        rightBtn2_stu = (ImageButton) v.findViewById(R.id.rightBtn2_stu);
        questionLayout_stu = (LinearLayout) v.findViewById(R.id.questionLayout_stu);
        v.findViewById(R.id.leftBtn_stu).setOnClickListener(this);
        rightBtn1_stu.setOnClickListener(this);
        rightBtn2_stu.setOnClickListener(this);
        if (roleflag == 1 || roleflag == 2) {
            vote_submit.setOnClickListener(this);
        } else {
            vote_submit.setBackgroundResource(R.drawable.btn_grey_checked);
        }
        vote_stu_layout.addView(v);
        voteview.getIDsChoose(vm_stu);
    }

    // Draws problem index_stu and restores its saved answer from preferences. For multi-choice
    // (type 3), done gets a leading comma, so a saved "7,9" becomes ",7,9", the form the option
    // taps edit.
    private void initQuestionChoose() {
        if (index_stu <= ois.size() - 1) {
            ois.get(index_stu).done = AbleApplication.config.getPicMess(getKey(ids_stu[index_stu]), "");
            questionLayout_stu.removeAllViews();
            View v = View.inflate(this, R.layout.vote_question, null);
            TextView questionType = (TextView) v.findViewById(R.id.questionType);
            TextView questionName = (TextView) v.findViewById(R.id.questionName);
            if ("2".equals(optionInfo_stu.problemType)) {
                questionType.setText((index_stu + 1) + ".单选题");
            } else if ("3".equals(optionInfo_stu.problemType)) {
                if (!TextUtils.isEmpty(ois.get(index_stu).done)) {
                    ois.get(index_stu).done = "," + ois.get(index_stu).done;
                }
                questionType.setText((index_stu + 1) + ".多选题");
            }
            if (!TextUtils.isEmpty(optionInfo_stu.problemTitle)) {
                questionName.setText(Html.fromHtml(optionInfo_stu.problemTitle));
            } else {
                questionName.setVisibility(View.GONE);
            }
            questionLayout_stu.addView(v);
            // Type 2 draws single-choice rows and type 3 check rows; other types draw no options.
            for (int i = 0; i < optionInfo_stu.optionInfo.size(); i++) {
                if ("2".equals(optionInfo_stu.problemType)) {
                    questionLayout_stu.addView(singleViewChoose(i));
                } else if ("3".equals(optionInfo_stu.problemType)) {
                    questionLayout_stu.addView(moreViewChoose(i));
                }
            }
            // The previous and next arrows use their greyed images at the first and last problem.
            if (index_stu == 0) {
                rightBtn2_stu.setImageResource(R.drawable.task_topic_previous_b);
            } else {
                rightBtn2_stu.setImageResource(R.drawable.task_topic_previous);
            }
            if (index_stu == ids_stu.length - 1) {
                rightBtn1_stu.setImageResource(R.drawable.task_topic_next_b);
            } else {
                rightBtn1_stu.setImageResource(R.drawable.task_topic_next);
            }
        }
    }

    // Single choice: preView tracks the picked row, so tapping another unticks it. The first pick
    // on a problem raises doCount, and the choice is saved at once.
    private LinearLayout singleViewChoose(final int indexI) {
        final Option o = optionInfo_stu.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);

        final View option1 = ov.findViewById(R.id.option1);
        final TextView option2 = (TextView) ov.findViewById(R.id.option2);
        if (ois.get(index_stu).done.contains(o.optionId)) {
            option1.setBackgroundResource(R.drawable.vote_check);
            option2.setTextColor(check_stu);
            preView = ov;
        }
        // Code point 65 plus the option index labels the options A, B, C and so on.
        char c = Character.toChars(indexI + 65)[0];
        option2.setText(Html.fromHtml(c + ":" + "\t" + o.content));
        ov.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preView != ov) {
                    if (preView != null) {
                        View option1 = preView.findViewById(R.id.option1);
                        TextView option2 = (TextView) preView.findViewById(R.id.option2);
                        option1.setBackgroundResource(R.drawable.vote_uncheck);
                        option2.setTextColor(uncheck_stu);
                    }
                    option1.setBackgroundResource(R.drawable.vote_check);
                    option2.setTextColor(check_stu);
                    preView = ov;
                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount++;
                        vote_submit.setText("提交(完成度" + doCount * 100 / ids_stu.length + "%)");
                    }
                    ois.get(index_stu).done = o.optionId;
                    AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), o.optionId);
                }
            }
        });
        return ov;
    }

    // Multi-choice toggle. Unticking removes ",id", and if nothing is left doCount drops (not
    // below 0) and the saved key is deleted. Ticking appends ",id": ",7" plus 9 gives ",7,9",
    // saved as "7,9".
    private LinearLayout moreViewChoose(final int indexI) {
        final Option o = optionInfo_stu.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        final View option1 = ov.findViewById(R.id.option1);
        final TextView option2 = (TextView) ov.findViewById(R.id.option2);
        if (ois.get(index_stu).done.contains(o.optionId)) {
            option1.setBackgroundResource(R.drawable.cb_check);
            option2.setTextColor(check_stu);
        } else {
            option1.setBackgroundResource(R.drawable.cb_uncheck);
            option2.setTextColor(uncheck_stu);
        }
        char c = Character.toChars(indexI + 65)[0];
        option2.setText(Html.fromHtml(c + ":" + "\t" + o.content));
        ov.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ois.get(index_stu).done.contains(o.optionId)) {
                    option1.setBackgroundResource(R.drawable.cb_uncheck);
                    option2.setTextColor(uncheck_stu);
                    ois.get(index_stu).done = ois.get(index_stu).done.replace("," + o.optionId, "");
                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount = doCount == 0 ? 0 : doCount - 1;
                        AbleApplication.config.clearDelete(getKey(ids_stu[index_stu]));
                    } else {
                        AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), ois.get(index_stu).done.substring(1, ois.get(index_stu).done.length()));
                    }
                } else {
                    option1.setBackgroundResource(R.drawable.cb_check);
                    option2.setTextColor(check_stu);
                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount++;
                    }
                    ois.get(index_stu).done += "," + o.optionId;
                    AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), ois.get(index_stu).done.substring(1, ois.get(index_stu).done.length()));
                }
                vote_submit.setText("提交(完成度" + doCount * 100 / ids_stu.length + "%)");
            }
        });
        return ov;
    }

    // Builds a JSON array of {"id", "answerId"} for every problem. Unanswered problems send an
    // empty answerId.
    private String getJsonPath() {
        String jp = "[";
        for (int i = 0; i < ids_stu.length; i++) {
            if (i != 0) {
                jp = jp + ",";
            }
            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
            jp = jp + "{\"id\":\"" + ids_stu[i] + "\",\"answerId\":\"" + vote + "\"}";
        }
        return jp + "]";
    }

    // Key pattern userId_surveyId_problemId_vote. vm_stu must already be set by initChoose.
    private String getKey(String id) {
        return AbleApplication.userId + "_" + vm_stu.teachSurveyid + "_" + id + "_" + "vote";
    }

    // Inflates the result view with pull-to-refresh wired to refreshResult and a voter count of 0
    // until data arrives. It sets isteavote so the vote tab no longer rebuilds the list.
    private void initVoteResult() {
        voteResultLayout.removeAllViews();
        View v = View.inflate(this, R.layout.voteresult_layout, null);
        View v1 = View.inflate(this, R.layout.voteresult_layout_child, null);
        leftBtn_re = (LinearLayout) v.findViewById(R.id.leftBtn_re);
        leftBtn_re.setOnClickListener(this);
        centerTv1_re = (TextView) v.findViewById(R.id.centerTv1_re);
        centerTv2_re = (TextView) v.findViewById(R.id.centerTv2_re);
        rightBtn1_re = (ImageButton) v.findViewById(R.id.rightBtn1_re);
        rightBtn1_re.setOnClickListener(this);
        rightBtn2_re = (ImageButton) v.findViewById(R.id.rightBtn2_re);
        rightBtn2_re.setOnClickListener(this);
        number_re = (TextView) v1.findViewById(R.id.number_re);
        v.findViewById(R.id.leftBtn_re).setOnClickListener(this);
        myScrollview1 = (MyScrollview1) v.findViewById(R.id.myscrollview1);
        myCircle = (MyPie) v1.findViewById(R.id.myCircle);
        questionLayout = (LinearLayout) v1.findViewById(R.id.questionLayout);
        myScrollview1.addChild(v1, 1);
        myScrollview1.setOnRefreshListener(new OnRefreshListener1() {

            @Override
            public void onRefresh() {
                refreshResult();
            }
        });
        number_re.setText(Html.fromHtml("投票人数:&nbsp;&nbsp;<font color='#008573'>0&nbsp;人</font>"));
        lookinfo = (TextView) v1.findViewById(R.id.lookinfo);
        voteResultLayout.addView(v);
        isteavote = true;
    }

    private void initResultInfo(String isTeacher) {
        // "0" shows the details link and sets type 2. Other values set type 1, which ticks the
        // user's own answer.
        if ("0".equals(isTeacher)) {
            lookinfo.setVisibility(View.VISIBLE);
            lookinfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    voteResultLayout.setVisibility(View.GONE);
                    initVoteDetail();
                    vote_detail_layout.setVisibility(View.VISIBLE);
                    isVoteResult = false;
                    isVoteInfo = true;
                    // Asks for the answers of the problem at index; case 7 fills the detail list.
                    voteview.getProblemInfo(index, liveinfo, ids);
                }
            });
        } else {
            lookinfo.setVisibility(View.GONE);
        }
        type = "0".equals(isTeacher) ? "2" : "1";
    }

    // Needs loaded ids and a shown problem. The getProblemLocal reply comes back as case 16;
    // otherwise the refresh ends with a failure toast.
    private void refreshResult() {

        if (ids != null && ids.length > 0 && index != -1) {
            voteview.getProblemLocal(index, ids);
        } else {
            myScrollview1.onRefreshComplete();
            showToast("获取数据失败");
        }
    }

    // isChange marks a navigation in flight for cases 6 and 16 and is also handed to the pie
    // chart. proState 1 means back and 2 means forward.
    private boolean isChange = true;
    private int proState = 0;

    @SuppressLint("HandlerLeak")
    private Handler handlerLocal = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    ProblemResponse pr = gson.fromJson(msg.obj.toString(), proType);
                    if (pr != null && pr.optionList != null) {
                        optionInfo = pr.optionList;
                        initResult(msg.obj.toString());
                    }
                    break;

            }
        }
    };

    // Each answers key other than userAnswer is matched against the option ids, and its count is
    // stored at that option's order. The pie then gets the counts and letters for the option
    // count; with no answers the voter count reads 0.
    private void initResult(String obj) {
        try {
            JSONObject ol = new JSONObject(obj).getJSONObject("optionList");
            if (!ol.isNull("answers")) {
                number_re
                        .setText(Html.fromHtml("投票人数:&nbsp;&nbsp;<font color='#008573'>" + optionInfo.voteNum + "&nbsp;人</font>"));
                JSONObject answers = ol.getJSONObject("answers");
                Iterator it = answers.keys();
                optionInfo.answers.clearValue();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String myAnswer = answers.get(key).toString();
                    for (int j = 0; j < optionInfo.optionInfo.size(); j++) {
                        VoteView.Option o = optionInfo.optionInfo.get(j);
                        if (!"userAnswer".equals(key) && key.contains(o.optionId)) {
                            optionInfo.answers.setValue(Integer.parseInt(o.optionsOrder), myAnswer);
                            break;
                        }
                    }
                }
                myCircle.setVaule(optionInfo.answers.getValue(), optionInfo.answers.getLetterValue(optionInfo.optionInfo.size()), isChange);
            } else {
                number_re
                        .setText(Html.fromHtml("投票人数:&nbsp;&nbsp;<font color='#008573'>0&nbsp;人</font>"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Result view: the problem title and its options, ticked only for a voter's own answer, with
    // greyed arrows at either end.
    private void initQuestion() {
        questionLayout.removeAllViews();
        View v = View.inflate(this, R.layout.vote_question, null);
        TextView questionName = (TextView) v.findViewById(R.id.questionName);
        v.findViewById(R.id.questionType).setVisibility(View.GONE);
        v.findViewById(R.id.line).setVisibility(View.GONE);
        questionName.setText(Html.fromHtml(optionInfo.problemTitle));
        questionLayout.addView(v);
        for (int i = 0; i < optionInfo.optionInfo.size(); i++) {
            if ("2".equals(optionInfo.problemType)) {
                questionLayout.addView(singleView(i));
            } else if ("3".equals(optionInfo.problemType)) {
                questionLayout.addView(moreView(i));
            }
        }
        if (index == 0) {
            rightBtn2_re.setImageResource(R.drawable.task_topic_previous_b);
        } else {
            rightBtn2_re.setImageResource(R.drawable.task_topic_previous);
        }
        if (index == ids.length - 1) {
            rightBtn1_re.setImageResource(R.drawable.task_topic_next_b);
        } else {
            rightBtn1_re.setImageResource(R.drawable.task_topic_next);
        }
    }

    // Read-only row for the result view. A single-choice row is ticked only for the user's own
    // answer when type is 1.
    private LinearLayout singleView(int indexI) {
        Option o = optionInfo.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        View option1 = ov.findViewById(R.id.option1);
        TextView option2 = (TextView) ov.findViewById(R.id.option2);
        if (optionInfo.done.contains(o.optionId) && "1".equals(type)) {
            option1.setBackgroundResource(R.drawable.vote_check);
            option2.setTextColor(check);
        }
        char c = Character.toChars(indexI + 65)[0];
        option2.setText(Html.fromHtml(c + ":" + "\t" + o.content));
        return ov;
    }

    // Same for multi-choice, with an explicit unticked state for every other row.
    private LinearLayout moreView(int indexI) {
        Option o = optionInfo.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        View option1 = ov.findViewById(R.id.option1);
        TextView option2 = (TextView) ov.findViewById(R.id.option2);
        if (optionInfo.done.contains(o.optionId) && "1".equals(type)) {
            option1.setBackgroundResource(R.drawable.cb_check);
            option2.setTextColor(check);
        } else {
            option1.setBackgroundResource(R.drawable.cb_uncheck);
            option2.setTextColor(uncheck);
        }
        char c = Character.toChars(indexI + 65)[0];
        option2.setText(Html.fromHtml(c + ":" + "\t" + o.content));
        return ov;
    }

    // Binds the answer-detail list to a new adapter; case 7 fills ansInfo.
    private void initVoteDetail() {
        ansInfo = new ArrayList<VoteDetailActivity.AnswerInfo>();
        adapter2 = new VoteDetailAdapter(this, ansInfo);
        vote_list_detail = (MyListView) findViewById(R.id.vote_list_detail);
        vote_list_detail.setAdapter(adapter2);

        vote_detail_layout = (RelativeLayout) findViewById(R.id.vote_detail_layout);
        leftBtn_de = (ImageButton) findViewById(R.id.leftBtn_de);
        leftBtn_de.setOnClickListener(this);
    }

    // Create form: 1 to 3 problems, 2 to 6 options, and the checkbox for multi-choice (type 3,
    // else 2). Tags on view0 and view3 hold the picks; untouched they default to 1 and 2.
    private void initCreateVote() {
        cb = (CheckBox) findViewById(R.id.f4);
        cancel_create = (TextView) findViewById(R.id.cancel_create);
        cancel_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                votelayout.setVisibility(View.VISIBLE);
                votenew_layout.setVisibility(View.GONE);
                isVoteCreate = false;
            }
        });
        sure_create = (TextView) findViewById(R.id.sure_create);
        sure_create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyAlertDialog.Builder(LiveSystemVideoPlayerActivity.this).setTitle("提示").setMessage("创建新投票?")//
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The reply to creatVote comes back as case 10.
                                int num;
                                if (view0.getTag() != null) {
                                    num = (Integer) view0.getTag();
                                } else {
                                    num = 1;
                                }
                                int optionnum;
                                if (view3.getTag() != null) {
                                    optionnum = (Integer) view3.getTag();
                                } else {
                                    optionnum = 2;
                                }
                                int i;
                                if (cb.isChecked()) {
                                    i = 3;
                                } else {
                                    i = 2;
                                }
                                voteview.creatVote(num, optionnum, i, getCreateVoteJsonPath(num, optionnum, i));
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        view0 = findViewById(R.id.view0);
        tv0 = (TextView) findViewById(R.id.vote_tv0);
        view0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (vote_num.getVisibility() == View.VISIBLE) {
                    vote_num.setVisibility(View.GONE);
                } else {
                    vote_num.setVisibility(View.VISIBLE);
                }

            }
        });
        view3 = findViewById(R.id.view3);
        tv3 = (TextView) findViewById(R.id.vote_tv3);
        view3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (option_num.getVisibility() == View.VISIBLE) {
                    option_num.setVisibility(View.GONE);
                } else {
                    option_num.setVisibility(View.VISIBLE);
                }

            }
        });
        view4 = findViewById(R.id.view4);
        view4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.setChecked(!cb.isChecked());
            }
        });
        String str0 = "<font color=red>1</font>&nbsp;&nbsp;题";
        tv0.setText(Html.fromHtml(str0));
        String str3 = "<font color=red>2</font>&nbsp;&nbsp;个选项";
        tv3.setText(Html.fromHtml(str3));
        vote_num = (ListView) findViewById(R.id.vote_num);
        String[] optsnum = new String[3];
        // Three entries: position p picks p + 1 problems.
        for (int i = 0; i < optsnum.length; i++) {
            optsnum[i] = (i + 1) + "题";
        }
        ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(this, R.layout.vote_create_adapter_opts_num, R.id.tv, optsnum);
        vote_num.setAdapter(adapter0);
        liveListViewUtils.setListViewHeightBasedOnChildren(vote_num);
        vote_num.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                view0.setTag(p + 1);
                numPro = (p + 1) + "";
                tv0.setText(Html.fromHtml("<font color=red>" + numPro + "</font>&nbsp;&nbsp;题"));
                vote_num.setVisibility(View.GONE);
            }
        });
        option_num = (ListView) findViewById(R.id.option_num);
        // Five entries: position p picks p + 2 options, so 0 gives 2 and 4 gives 6.
        String[] opts = new String[5];
        for (int i = 0; i < opts.length; i++) {
            opts[i] = (i + 2) + "个选项";
        }
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.vote_create_adapter_opts_num, R.id.tv, opts);
        option_num.setAdapter(adapter3);
        liveListViewUtils.setListViewHeightBasedOnChildren(option_num);
        option_num.setOnItemClickListener(new OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                view3.setTag(p + 2);
                maxOption = (p + 2) + "";
                tv3.setText(Html.fromHtml("<font color=red>" + maxOption + "</font>&nbsp;&nbsp;个选项"));
                option_num.setVisibility(View.GONE);
            }
        });
    }

    private ArrayList<VoteMess> votes;

    /** 终端上报 */
    private ReportedData rd;
    private MyProgressDialog pdVideo;
    private AudioManager am;

    // The request goes out with an empty map; case 17 stores the reply.
    private void getClientIp() {
        hashMap.clear();
        ThreadPoolUtils.execute(handler, clientIpUrl, hashMap, 17);
    }

    // Posts one heartbeat to the monitor queue with the given mode: 0 and 1 at start, 2 on a
    // stall, 1 when playback resumes, and 3 every minute.
    private void sendData(int flag) {
        hashMap.clear();
        hashMap.put("queueName", rd.queueName);
        hashMap.put("msg", getSendDataJsonPath(flag));
        ThreadPoolUtils.execute(handler, sendDataUrl, hashMap, 18, 18);
    }

    private String getSendDataJsonPath(int flag) {
        String phoneVersion = android.os.Build.VERSION.RELEASE;
        num++;
        msi = String.valueOf(num);
        // The client type follows the OS release's major version: 4.x gives 13 and 5.x gives 14,
        // while 6 and later fall through to 15.
        if (phoneVersion.startsWith("2.")) {
            rd.clientType = "11";
        } else if (phoneVersion.startsWith("3.")) {
            rd.clientType = "12";
        } else if (phoneVersion.startsWith("4.")) {
            rd.clientType = "13";
        } else if (phoneVersion.startsWith("5.")) {
            rd.clientType = "14";
        } else {
            rd.clientType = "15";
        }
        // roleflag 1 reports user type 1, 2 reports 2, and anything else 3.
        if (roleflag == 1) {
            usertype = "1";
        } else if (roleflag == 2) {
            usertype = "2";
        } else {
            usertype = "3";
        }
        rd.messageMode = String.valueOf(flag);
        // Fields a to p are concatenated by hand, and o is fixed at 2.0. The course DTO fields
        // here are why callers check liveFromCourseDto first.
        return "{\"a\":\"" + rd.clientType + "\",\"b\":\"" + ci + "\",\"c\":\"" + rd.clientId
                + "\",\"d\":\"" + urlVideo + "\",\"e\":\"" + rd.streamName
                + "\",\"f\":\"" + rd.streamType + "\",\"g\":\"" + AbleApplication.userId + "\",\"h\":\""
                + liveinfo.liveFromCourseDto.schoolId + "\",\"i\":\"" + liveinfo.liveFromCourseDto.schoolName
                + "\",\"j\":\"" + liveinfo.liveFromCourseDto.classId + "\",\"k\":\""
                + liveinfo.liveFromCourseDto.className + "\",\"l\":\"" + liveinfo.liveId + "\",\"m\":\"" + msi
                + "\",\"n\":\"" + rd.messageMode + "\",\"o\":\"2.0\",\"p\":\"" + usertype + "\"}";

    }

    private String getCreateVoteJsonPath(int numberProblem, int voteOption, int problemType) {
        // startDate is the device's current time in yyyy-MM-dd HH:mm:ss.
        String startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return "{\"numberProblem\":" + numberProblem + ",\"recruitId\":" + liveinfo.recruitId
                + ",\"liveCourseId\":" + liveinfo.liveId + ",\"voteOption\":" + voteOption + ",\"problemType\":"
                + problemType + ",\"startDate\":\"" + startDate + "\",\"userId\":" + AbleApplication.userId + "}";
    }

    // The reply comes back as case 23 with arg1 23.
    public void signPost(String liveCourseId) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("appLive", "1");
        hashMap.put("liveCourseId", liveCourseId);
        ThreadPoolUtils.execute(handler, signUrl, hashMap, 23, 23);
    }

    // Logs the sign-in attempt under module 22 after a reply without 200.
    private void signPostSave(String liveCourseId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("project", "android");
        if (AbleApplication.userId != null) {
            map.put("userId", AbleApplication.userId);
        }
        map.put("module", "22");
        map.put("content", "直播签到:liveCourseId=" + liveCourseId);
        map.put("errorInfo", "直播签到");
        ThreadPoolUtils.execute(new Handler(), logUrl, map, -100);
    }

    @Override
    public void onRefresh() {
        switch (radiogroup.getCheckedRadioButtonId()) {
            case R.id.right:
                votelist.load();
                voteview.getVoteList(liveinfo);
                break;
            case R.id.left_ask:
                askview.getAskList("0", liveinfo);
                break;
            case R.id.right_push:
                askview.getAskList("1", liveinfo);
                break;
        }
    }

    // The player and its listeners are created once the surface exists, and each new surface (as
    // when the user comes back to the app) is handed to it; isWifi then starts the stream.
    @SuppressLint("NewApi")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
        mMediaPlayer.setSurface(holder.getSurface());
        isWifi();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mSurfaceView.isFocused()) {
            mSurfaceView.requestFocus();
        }
        mp.start();
        if (pdVideo.isShowing()) {
            pdVideo.dismiss();
        }
        progressBar.setVisibility(View.GONE);
    }

    // Reply to adding a question: an rt of 1 means muted, and liveProblomDto is the new question.
    public class AddQuestionResponse {
        public int rt;
        public TalkUtils liveProblomDto;
    }

    // Reply holding the comma-separated problem ids of a vote.
    public class IdsResponse {
        public Problem problems;
    }

    // Reply holding one problem with its options and answers.
    public class ProblemResponse {
        public OptionInfo optionList;
    }

    // Reply to creating a vote; its id opens the result view.
    private class JsonCreate {
        public String teachSurveyId;
    }

    // Reply to submitting answers; false means the vote has closed.
    private class JsonSubmit {
        public boolean type;
    }

    // A page of questions or pushes.
    private class JsonTalk {
        public ArrayList<TalkUtils> rt;
    }

    // Vote list reply; systemTime is the server clock used for start and end checks.
    public class VoteListResponse {
        public ArrayList<VoteMess> voteList;
        public long systemTime;
    }

    // Per-user answers of a problem for the detail list.
    private class JsonDetail {
        public ArrayList<AnswerInfo> answerInfo;
    }


    private Type vlrType;
    private long systemTime;
    private LiveVoteListAdapter adapter;
    private ListView vote_num;
    private ListView option_num;
    private Type idsType = new TypeToken<IdsResponse>() {
    }.getType();
    private Type proType = new TypeToken<ProblemResponse>() {
    }.getType();


    // Gson shape of a timestamp, split into its parts plus epoch time.
    public class CreateTime {
        public int day;
        public int timezoneOffset;
        public int seconds;
        public int month;
        public int minutes;
        public long time;
        public int date;
        public int hours;
        public int year;
        public int nanos;
    }

    public class Datas {
        ArrayList<ArrayList<DataInfo>> diss;
    }

    public class DataInfo {
        public int ID;
        public int DURATION;
        public String photoUrl;
        public int TARGETUSERID;
        public String APPROVALRESULTSTATUS;
        public int COMMENTUSERID;
        public String commentRealName;
        public String COMMENT;
        public int OPTCOUNTER;
        public String APPROVALQUERYSTATUS;
        public ArrayList<ListReplyCommentDto> listReplyCommentDto;
        public boolean mine;
        public int POSTSID;
        public int POSTSUSERID;
        public String COMMENTTYPE;
        public CreateTime UPDATETIME;
        public CreateTime APPROVALRESULTTIME;
        public String POSTSTYPE;
        public CreateTime CREATETIME;
        public String ISDELETED;
    }

    public class ListReplyCommentDto {
    }

    // Gson shape of a comment-history reply with nested lists of comment rows.
    public class LiveTalkResponse {// 历史评论response
        public String code;
        public String message;
        public String msg;
        public Datas datas;
    }

    // functionName names the push kind; only live_comment is handled.
    private class LiveMsgJson {
        public String functionName;// 表示收到什么消息
        public TalkUtils dto;
    }

    // Adds other users' comments, straight to the top when the list shows its first row, or else
    // parked in talktemp. The user's own comments are skipped, since case 13 already added them.
    private class MqttReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("MSG_CONTENT");
            LiveMsgJson lmj = gson.fromJson(message, LiveMsgJson.class);
            if ("live_comment".equals(lmj.functionName)) {
                if (!lmj.dto.userId.equals(AbleApplication.userId)) {
                    if (asklist != null && asklist.getFirstVisiblePosition() == 0) {
                        talks.add(0, lmj.dto);
                        if (talks.size() > 5000) {
                            talks.removeAll(talks.subList(5000, talks.size()));
                        }
                        talkAdapter.notifyDataSetChanged();
                    } else {
                        talktemp.add(0, lmj.dto);
                        isHave = true;
                    }

                }
            }
        }
    }

    private class PlayTimeThread implements Runnable {
        @Override
        public void run() {
            // Samples the position once a second and posts what 20 or 21 when the player stalls or
            // moves again.
            while (!stopThread) {
                if (mMediaPlayer != null) {
                    new_playTime = mMediaPlayer.getCurrentPosition();
                    // a position that stops moving means buffering, one that moves again means playback resumed
                    if (new_playTime == old_playTime) {
                        if (old_playTime != last_playTime) {
                            handler.sendEmptyMessage(20);
                            last_playTime = new_playTime;
                        }
                    } else {
                        if (old_playTime == last_playTime) {
                            handler.sendEmptyMessage(21);
                        }
                        old_playTime = new_playTime;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private PlayTimeThread ptt;

    // Counts sendDataTime down once a second and posts 19 once it drops below 0. Starting at 60,
    // that is the 61st tick, and then it starts over.
    public class TimeRecord implements Runnable {

        @Override
        public void run() {
            while (!stopThread) {
                sendDataTime--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sendDataTime < 0) {
                    handler.sendEmptyMessage(19);
                    sendDataTime = 60;
                }
            }
        }
    }

    private TimeRecord tr;

    private MyDialog mWifiStatDialog;

    // Counts surveyCountdown down in one-second steps on a pool thread, then asks timeHandler to start blinking
    // the survey button unless the survey is already done. Clearing mDivaideTime1 at the end lets
    // getInstance1 create a fresh runnable for the next cycle.
    public class DivaideTime1 implements Runnable {
        @Override
        public void run() {
            // Clearing timeHandler at the start stops any blink still running from the previous
            // cycle.
            timeHandler.removeCallbacksAndMessages(null);
            // With surveyCountdown at 0 the loop is skipped, and blinking starts after 200 ms.
            while (surveyCountdown > 0) {
                surveyCountdown -= 1000;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isSurvey) {
                timeHandler.sendEmptyMessageDelayed(1, 200);// 弹出小红帆
            } else {
                Thread.interrupted();
            }
            mDivaideTime1 = null;
        }
    }

    // Runs one 30-second slice. sliceWatchedTime is the time watched in this slice; timeSinceSave is the time since watched
    // time was last written to preferences.
    public class DivaideTime2 implements Runnable {

        @Override
        public void run() {
            while (sliceTimeLeft > 0) {
                sliceTimeLeft -= 1000;
                sliceWatchedTime += 1000;
                timeSinceSave += 1000;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mWatchedTime = mWatchedTime + sliceWatchedTime;
            sliceWatchedTime = 0;
            // Preferences are written only once timeSinceSave passes 300000 ms. With 30-second slices that is
            // the 11th slice (330000 ms); in between, the total lives only in mWatchedTime.
            if (timeSinceSave > 60 * 5 * 1000) {// 当线程开启5分钟更新一次时间
                timeSinceSave = 0;
                SharedPreferenceUtil.putLong(AbleApplication.userId + liveinfo.liveId + "WatchedTime", mWatchedTime, LiveSystemVideoPlayerActivity.this);
            }
            // M is in whole percent: 2160000 of 3600000 ms gives 60.
            M = (int) (mWatchedTime * 100 / courseContinueTime);
            // Once back has been pressed or the screen destroyed the chain of slices ends here. Otherwise the
            // slice either signs in at 80% or asks timeHandler for the next slice.
            if (isBack) {
                Thread.interrupted();
                mDivaideTime2 = null;
            } else if (liveinfo.liveFromCourseDto != null && M >= 80 && liveinfo.liveFromCourseDto.isAttendance == 1 && !isWatched) {
                signPost(liveinfo.liveId + "");
                Thread.interrupted();
                mDivaideTime2 = null;
                mWatchedTime = 0;
                SharedPreferenceUtil.putLong(AbleApplication.userId + liveinfo.liveId + "WatchedTime", mWatchedTime, LiveSystemVideoPlayerActivity.this);
                M = 0;
                isWatched = true;
                liveinfo.liveFromCourseDto.isDoAttendance = 1;
            } else {
                timeHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            pd.dismiss();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // True while the network dialog from what 0 is up, so what 1 knows to close it.
    private boolean dialogIsShow = false;

    // Network and dialog states: 0 shows the dialog and pauses, 1 replays and closes it, 22 and 24
    // pause, 23 replays, and 25 shows the spinner and sets the application's isFirstShowToast
    // flag.
    private Handler handlerWifi = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    mWifiStatDialog.showWifiStatDialog(handlerWifi);
                    mediaPlayerPause();
                    dialogIsShow = true;
                    break;
                case 1:
                    if (urlVideo != null) {
                        videoPlay();
                    }
                    if (dialogIsShow) {
                        mWifiStatDialog.dismiss();
                    }
                    break;
                case 22:
                    mediaPlayerPause();
                    break;
                case 23:
                    if (urlVideo != null) {
                        videoPlay();
                    }
                    dialogIsShow = false;
                    break;
                case 24:
                    mediaPlayerPause();
                    dialogIsShow = false;
                    break;
                case 25:
                    progressBar.setVisibility(View.VISIBLE);
                    AbleApplication.isFirstShowToast = true;
                    break;
            }

        }
    };
}
