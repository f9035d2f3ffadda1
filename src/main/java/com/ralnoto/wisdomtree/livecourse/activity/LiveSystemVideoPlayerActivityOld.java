package com.ralnoto.wisdomtree.livecourse.activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.livecourse.utils.AskView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveListViewUtils;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ReportedData;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteDetailActivity;
import com.ralnoto.wisdomtree.vote.VoteDetailAdapter;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.GifView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.ralnoto.wisdomtree.widget.MyScrollview1;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.TIMUser;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * HandlerLeak is silenced for the Handler fields below, and SimpleDateFormat for formats built
 * without an explicit Locale.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    // One playback line. lineDefault is a boxed Boolean, so it can be null as well as true or
    // false.
    private class Line {
        private Boolean lineDefault;
        private String lineID;
        private String lineName;
        private String lineUrl;
    }

    // Counts watchDataTime down once per second while isHome is true and posts message 23 to
    // handler each time the counter drops below zero. The work for that message then runs on the
    // handler's looper, not on this thread.
    public class WatchThread implements Runnable {

        @Override
        public void run() {
            // Runs until stopThread is set. While isHome is false the counter is left as it is, so
            // the countdown pauses rather than resets.
            while (!stopThread) {
                if (isHome) {
                    watchDataTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The test is strictly below zero. After a reset to 60, the next message comes
                    // after 61 decrements, about 61 seconds later.
                    if (watchDataTime < 0) {
                        handler.sendEmptyMessage(23);
                        watchDataTime = 60;
                    }
                }
            }

        }

    }

    // Same countdown as WatchThread, but on sendDataTime, posting message 10.
    public class TimeRecord implements Runnable {

        @Override
        public void run() {
            while (!stopThread) {
                if (isHome) {
                    sendDataTime--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The test here is <= 0, unlike WatchThread's < 0. After a reset to 60, the
                    // next message comes after exactly 60 decrements, about 60 seconds. Changing
                    // either test shifts that interval by one second.
                    if (sendDataTime <= 0) {
                        handler.sendEmptyMessage(10);
                        sendDataTime = 60;
                    }
                }

            }

        }

    }

    // Final fields with no initializer, so every constructor must assign each one exactly once.
    private final int code1;
    private final int code2;
    private final int code3;
    private final int code4;
    private final int code5;
    private final int code6;
    private final int code7;
    private final int code8;
    private final int code9;
    private final int code10;
    private final int code11;
    private final int code12;
    private final int code13;
    private final int code14;
    private final int code15;
    private final int code16;
    private final int code17;
    private final int code18;
    private final int code19;
    private final int code20;
    private final int code21;
    private final int code22;
    private final int code23;
    private final int code24;


    private WifiBroadCastReceiver wifiReceiver;
    // Public constants, so other classes can use these values. Changing them changes behaviour
    // outside this activity.
    final public static int tagBarrage = 4;
    final public static int tagSendBarrage = 11;
    private boolean isStart;
    private int num = 0;

    private String identifier;
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wechatApi;
    private Tencent tencent;
    private IWeiboShareAPI sinaApi;

    private TIMUser user;

    private RelativeLayout layout_top;

    private TextView btn2;
    private Button scaleBtn, mSurveyBtn;

    private boolean isLandscape;

    private MyScrollview1 myScrollview1;

    private TextView tvStream;

    private LinearLayout svStreamUrl;

    private String ci;

    private String path;
    private String urlVideo;

    private LinearLayout rl;

    private LinearLayout llUnderLineNotice;

    private TextView underLineTv;

    private LinearLayout btn_send;

    private TextView tvLiveProgress, tvLiveTime, tvLiveContinue;

    private TextView text1, text2, text3, text4;

    GifView mGifBear;

    private ImageView shareBtn;

    private LinearLayout questionLayout;

    private ImageView pys;

    private String getSatisfactUrl;

    private String getLineUrl;


    private String initUrl;

    private String setLiveWatchHistoryUrl;

    private MyAlertDialog dialog;

    private boolean isShowStreamUrl;

    private boolean isBack;

    private Handler timeHandler;

    private String surveyPath;

    private boolean isSurvey;

    private Dialog surveyDialog;

    private View surveyView;

    private boolean isStartTime;

    private LinearLayout preView;


    private TextView centerTv1_stu, centerTv2_stu, centerTv1_re;

    private boolean isRefList;

    private LinearLayout leftBtn_re;
    private TextView number_re;
    private boolean isSigned;

    private boolean isClick;

    private boolean isMove;

    private boolean isY;

    private boolean isX;
    private String getStreamUrl;


    private RelativeLayout rlSinAbout;

    private LinearLayout rl_sign_stutas;
    private RadioButton right;
    private ImageView wes, wbs;
    private int from;
    private ImageButton rightBtn1_re, rightBtn1_stu, rightBtn2_re, rightBtn2_stu;
    private LinearLayout questionLayout_stu;
    private TextView testNormalOne, testNormalTwo, testInnerOne, testInnerTwo;

    public int isAttendance;

    private LinearLayout signedLl;

    public PopupWindow shareWindow;
    private LinearLayout leftBtn_stu;

    private RadioGroup radiogroup;

    private TextView normalOne, normalTwo, innerOne, innerTwo;

    private ImageButton leftBtn_de;

    private VoteMess vm_stu;

    private String mess;

    private CourseDirectoryBarrage videoBarrage;

    private RelativeLayout rl_notliving;

    private RelativeLayout rl_living;

    private RelativeLayout rl_bottom;

    private RelativeLayout videoLayout;

    private String APP_KEY;

    private String REDIRECT_URL;

    private String APP_ID_QQ;

    private int isTestAccount;

    private boolean showSatisfaction;

    private boolean isEidt;


    private ArrayList<Line> lines;


    private ReportedData rd;
    private long liveStartTime;
    private int liveBearShowTime;
    private long systemTime;
    private int curLight, curVioce;
    private float disVioce;
    private long clickTime;
    private int w, h;
    private String sendDataUrl,
            signUrl;


    private String shareUrl;

    boolean isProgress;
    private String type;

    private boolean isWatched;

    private InputMethodManager manager;

    private int videoTag;

    // SimpleDateFormat keeps mutable state and is not thread-safe. Use each instance from one
    // thread only, not from the TimeRecord or WatchThread loops.
    private SimpleDateFormat mFormat;

    private Integer isInnerSchool;

    private boolean isScroll;

    private LinearLayout normalStream;
    private LinearLayout normalStreamInner;
    private LinearLayout normalStreamTest;
    private LinearLayout normalStreamTestInner;

    private TextView tvProgressTop;

    private RelativeLayout vote_stu_layout;

    private MyListView vote_list_detail;
    private TextView vote_submit;
    private ArrayList<VoteMess> votes;
    private String ids[];

    private VoteView.OptionInfo optionInfo;
    private VoteView.OptionInfo optionInfo_stu;
    private LiveVoteListAdapter adapter;
    private VoteDetailAdapter adapter2;
    private ArrayList<VoteDetailActivity.AnswerInfo> ansInfo;
    private RelativeLayout voteResultLayout = null;
    private boolean isVoteResult;
    private String sdkAppID;
    private MyListView votelist;
    private MyListView danmulist;
    private MyListView asklist;
    private RelativeLayout votelayout;
    private RelativeLayout vote_detail_layout;
    private RelativeLayout topiclayout;
    private boolean isteavote;
    private boolean isVoteMake;
    private VoteView voteview;
    private boolean isValue;

    private ArrayList<VoteView.OptionInfo> ois;
    private String[] ids_stu;
    private int check_stu, uncheck_stu;
    private int check, uncheck, index, index_stu;
    private RelativeLayout vote;
    private boolean isVoteInfo;
    private TextView centerTv2_re;
    private TimeRecord tr;
    private WatchThread wt;
    // These two counters are written both by their worker threads and by those threads' resets to
    // 60. Any other code that sets them restarts the corresponding countdown.
    private int sendDataTime;
    private int watchDataTime;
    // Raw HashSet, so element types are not checked at compile time.
    private HashSet watchTimesSet;

    private String sendDanmuUrl;
    private String sendAskUrl;

    private int barrageTime;

    private boolean isOpenDanmu;
    private String uuid;
    private VlcMediaPlayerView mediaPlayerView;
    private String userSig;

    private String accountType;

    private ImageView qqs;

    private ArrayList<TalkUtils> talks, danmus;

    private LinearLayout questionPercent;

    private TextView percent1, percent2, percent3, percent4;

    private ImageView no_vote_live, no_danmu_list, no_quest_list;

    private String getWatchHistoryUrl;

    private View viewV, viewL;

    private float x, y;
    private LinearLayout mLeftAskLine, mRightLine, mLeftLine;

    private int oldLauncher;

    private int newLauncher;


    private MyDialog mWifiStatDialog;

    private AudioManager am;

    PowerManager.WakeLock m_wklk;

    @SuppressLint("HandlerLeak")
    private Handler handlerLocal;

    private long mCurrentTime;
    private long mLiveStartTime;
    private long mWatchedTime;

    private LinearLayout llSignProgress;

    private int mSurveyState;

    private boolean isShared, bannedType;


    private View vSigned, vSignProgress;


    private LinearLayout llCurrentStream;

    private int limitAskNum, limitDanmuNum;
    private int proState;

    private LinearLayout layout1, layout2, layout3, layout4;

    private RelativeLayout bottomLayout;

    private int doCount;

    private long courseContinueTime;

    private AskView askview;

    private boolean clickQQShare;
    private EditText barrageContent;
    private FrameLayout fl_examine;

    private ImageView barrageImg;

    private View barrageEdit;

    private LinearLayout barrageLayout;

    private LiveListViewUtils liveListViewUtils;

    // Two satisfaction codes. They must stay distinct, because whatever reads them can only tell
    // the answers apart by value.
    private static final int DISCONTENT = 2;
    private static final int SATISFILED = 1;
    // Built once when the class is initialised. If IP.HXAPP is not a compile-time constant, later
    // changes to it are not picked up here.
    private static final String logUrl = IP.HXAPP + "/appstudent/appserver/base/addLog";
    private float M;
    private Button backBtn;
    private ProgressBar barL;
    private ProgressBar barV;
    private Button btn_ask_send;
    private Context ctx;
    private CustomDialog customDialog;
    private LiveCourseSystemTalkAdapter danmuAdapter;
    private String danmuInfo;
    private EditText et_ask;
    private String groupId;
    private boolean isHave;
    private boolean isLight;
    private View line;
    private LiveReplayInfo liveinfo;
    private DivaideTime2 mDivaideTime2;
    private MyOrientoinListener myOrientoinListener;
    private Toast myToast;
    private MyProgressDialog pdVideo;
    private ProgressBar progressBar;
    private float py;
    private RelativeLayout.LayoutParams scrollviewParams;
    private SimpleDateFormat sdf;
    private TextView sendBarrage;
    private TalkUtils sendTU;
    private long shareTime;
    private LinearLayout showBarrageLayout;
    private RelativeLayout surfaceLayout;
    private LiveCourseSystemTalkAdapter talkAdapter;
    private long timeDX;
    private TextView tvProgress;
    private Type vlrType;
    int a;
    int b;
    // Loop flag for both TimeRecord and WatchThread. Setting it ends both loops, at the latest
    // after their current one-second sleep.
    private boolean stopThread;
    private int sId;
    private int eId;
    private Integer investigate;
    private int sendAskTime;
    // Array field, so it is null until assigned. Check for null before iterating over it.
    private String[] SensitiveVocabulary;
    private boolean StackFromBottomAsk;
    private boolean StackFromBottomDanmu;
    private int screenchange;
    private boolean screenchangestate;
    private boolean isEventBus;
    private boolean isflag;
    private boolean dialogIsShow;
    private Handler handlerWifi;
    private long t4;
    private long t5;
    private long t6;
    private Handler visiblehandler;
    private int streamIndex;
    private Type idsType;
    private Type proType;
    private boolean isChange;
    private int n;
    private boolean m;
    private int screen;
}
