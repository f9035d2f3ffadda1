/*
 * Plays the course directory's lesson and knowledge videos, lets the learner step between them,
 * tracks watch time, and pops up quiz questions at set points in a video. videoState builds a new
 * player for the item at position, using a finished local download when one exists, and asks the
 * server for that video's question times. handleMessage receives every network reply and timer
 * signal, keyed by msg.what. A background loop started in init ticks about once a second: it
 * counts played seconds, triggers a progress report at 300, auto-hides the quiz controls and posts
 * message 4 when playback reaches a question time. Question points live in questionTimes as
 * entries like "00:01:30-1," whose last digit moves from 1 (pending) to 2 (shown) to 3 (done), and
 * progress is reported online or saved to local config when offline.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.VideoPlayer;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.QuestionInfo;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.LogUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 目录视频播放
 */
public class CourseDirectoryVideoNewActivity extends BaseActivity implements
        View.OnClickListener, CourseDirectoryVideoView.CourseDirectoryVideoListener {
    private String courseId;
    private String recruitId;
    /**
     * Directory items passed in by the caller; position indexes into this list and info always
     * holds infos.get(position).
     */
    private ArrayList<MyCourseInfo> infos;
    private MyCourseInfo info;
    /**
     * Course details; only price is read here, to decide between the pay dialog and returning
     * result 5.
     */
    private CourseInfo ci;
    /**
     * Null when the learner is not enrolled, which disables progress reporting and question
     * loading and limits preview playback to 10%.
     */
    private MyCourse mc;
    /**
     * When this is "1" and mc is null, seeking and playback are capped at 10% of the video.
     */
    private String cType;
    /**
     * Teachers never get quiz questions and never report progress.
     */
    private boolean isTeacher;

    /**
     * Replaced by the "position" extra in init; the -1 default is never used as an index.
     */
    private int position = -1;
    private VideoPlayer vp;
    /**
     * Endpoint for learning-record reports sent by updatePro with request tag 1.
     */
    private String urlUpdateCourse = IP.ONLINE
            + "/CreateCourse/app/saveLearningRecord";
    /**
     * Endpoint for fetching a video's question times; the reply comes back as message 3.
     */
    private String urlVideoExam = IP.ONLINE
            + "/CreateCourse/app/findVideoTestQuestion";
    private final String urlHomeworkInfo = IP.EXAM
            + "/onlineExam/app/questionInfo";
    private final String saveHomeworkInfo = IP.EXAM
            + "/onlineExam/app/saveExamInfo";
    /**
     * Count of distinct played seconds since the last report; it only rises while the formatted
     * play position changes, so paused time is not counted.
     */
    private long studyTotalTime = 0;
    /**
     * Forces the next updatePro to report even when fewer than six seconds have been counted; it
     * is set again each time a video is prepared.
     */
    private boolean isFirst = true;
    /**
     * Formatted current play position, compared as a string against the entries in questionTimes.
     */
    private String videoTime = "00:00:00";
    /**
     * Last position seen by the timer loop, so each new second is counted once.
     */
    private String previousTime = videoTime;
    /**
     * Set once the progress listener fires; updateAction reports progress only when it is true,
     * and it is cleared after each report or video switch.
     */
    private boolean isStart = false;
    /**
     * Keeps the timer thread's loop alive; clearing it ends the thread on its next check.
     */
    private boolean isRun = false;
    /**
     * Set by the progress listener and cleared in videoState, so questions are not triggered
     * before the new video has actually played.
     */
    private boolean isPlay = false;
    /**
     * Index of the question being shown within the ids for questionTime.
     */
    private int vtqIndex = 0;

    public DownLoadManger dlm;
    /**
     * Maps a question time string such as "00:01:30" to the question ids shown at that point.
     */
    private HashMap<String, String[]> vtqs;
    /**
     * Local file in use for the current video, or empty when streaming; dencode is applied to it
     * before it changes.
     */
    private String path;

    // 题目相关
    private String questionTimes = "";
    /**
     * Time point of the question set now open; questionTimes, the unnumbered field above, holds
     * every point as "time-state," entries.
     */
    private String questionTime = "";
    /**
     * Filled from studentExamId in the question-times reply and sent as examId in question and
     * answer requests.
     */
    private String examId;
    /**
     * Filled from the reply's examId and used only as the first part of the saved answer string.
     */
    private String exam;
    private QuestionInfo qi;
    /**
     * "type@realAnswer@score" summary sent as the add parameter with each answer save.
     */
    private String qInfo;
    /**
     * "2" when saving before moving to another question, "3" when submitting and closing the
     * question panel.
     */
    private String saveType = "2";
    /**
     * Number of questions the learner has answered in this session, sent as achieveCount.
     */
    private int doCount = 0;
    /**
     * Ticks left before the timer thread hides the question controls; showView resets it to 3.
     */
    private int hideTime = 3;
    /**
     * Set once the controls are hidden so the countdown does not fire again until showView.
     */
    private boolean isHide = false;

    // 状态相关
    private long curProgress;
    /**
     * isLastTimeV and isLastTimeQ mark that the video is prepared and that question times have
     * arrived; lastTimeAction needs both, because it needs the duration and the list.
     */
    private boolean isLastTimeV = false;
    private boolean isLastTimeQ = false;
    /**
     * Chooses what the reply to an answer save (message 7) does: 1 closes the panel, 2 goes to the
     * previous question, 3 to the next.
     */
    private int saveState = 1;
    /**
     * Allows resuming from the saved position once per start; initProgress clears it and onStop
     * sets it again.
     */
    private boolean isHistory = true;
    /**
     * Directory index and raw player position read in onStart from the saved "index-position"
     * record for this user and course.
     */
    private int historyIndex = -1;
    private int progress;

    private LinearLayout videoLayout;
    private LinearLayout optionLayout;
    private TextView questionName;
    private LinearLayout scrollLayout;
    private RelativeLayout questionLayout;
    private MyPictureView1 pictureView;
    private View leftArror;
    private View rightArror;
    private RelativeLayout numLayout;
    private TextView curQuestion;
    private TextView totalQuestion;
    private View close;
    /**
     * Gson target types for the question-times reply and the question-detail reply.
     */
    private Type vprType;
    private Type qiType;
    /**
     * Marker shown after answering, with a correct or wrong background.
     */
    private View state;

    /**
     * Separator used inside qInfo.
     */
    private String qflag = "@";
    /**
     * Kept so finishAction can dismiss it when the screen closes.
     */
    private Dialog payDialog;

    /**
     * Set when updatePro fills in a missing video size from the player, so the next report also
     * sends videoId; cleared when a report succeeds.
     */
    private boolean isVideoId = false;
    private AudioManager am;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_course_details_directory_video);
        init();
    }

    /**
     * Reads the intent extras, binds views and listeners, and starts the one-second timer thread;
     * playback itself starts in onStart.
     */
    @SuppressLint("NewApi")
    private void init() {
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vtqs = new HashMap<String, String[]>();
        vprType = new TypeToken<VideoQuestionResponse>() {
        }.getType();
        qiType = new TypeToken<QuestionInfoResponse>() {
        }.getType();
        dlm = new DownLoadManger(this);
        Intent it = getIntent();
        courseId = it.getStringExtra("courseId");
        recruitId = it.getStringExtra("recruitId");
        // The "infos" extra must be present and position must be inside it, or the next line
        // fails.
        infos = (ArrayList<MyCourseInfo>) it.getSerializableExtra("infos");
        ci = (CourseInfo) it.getSerializableExtra("ci");
        mc = (MyCourse) it.getSerializableExtra("mc");
        cType = it.getStringExtra("cType");
        isTeacher = it.getBooleanExtra("isTeacher", false);
        position = it.getIntExtra("position", 0);
        info = infos.get(position);

        videoLayout = (LinearLayout) findViewById(R.id.videoLayout);
        questionLayout = (RelativeLayout) findViewById(R.id.questionLayout);
        scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
        questionName = (TextView) findViewById(R.id.questionName);
        pictureView = (MyPictureView1) findViewById(R.id.pictureView);
        optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
        leftArror = findViewById(R.id.leftArror);
        rightArror = findViewById(R.id.rightArror);
        numLayout = (RelativeLayout) findViewById(R.id.numLayout);
        curQuestion = (TextView) findViewById(R.id.curQuestion);
        totalQuestion = (TextView) findViewById(R.id.totalQuestion);
        close = findViewById(R.id.close);
        state = findViewById(R.id.state);

        scrollLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);

        // Question images are shown three per row with no delete control and no limit on count.
        pictureView.setLineNum(3);
        pictureView.setMaxCount(-1);
        pictureView.setUserW(getResources().getDimensionPixelSize(R.dimen.px200));
        pictureView.setHaveDel(false);

        leftArror.setOnClickListener(this);
        rightArror.setOnClickListener(this);
        close.setOnClickListener(this);

        // Builds the answer options inside optionLayout and reports choices back through
        // onOptionListener.
        cdvv = new CourseDirectoryVideoView(this, optionLayout);
        cdvv.setCourseDirectoryVideoListener(this);

        // isRun must be true before startTime or the loop would exit at once.
        isRun = true;
        startTime();
    }

    /**
     * Restores the resume point and (re)starts the current video every time the screen becomes
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Ringer-mode changes are logged only while started; onStop unregisters this receiver.
        registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // The stored value has the form "index-position", written by saveProgressAction; e.g.
        // "4-125000" gives historyIndex 4 and progress 125000.
        String cinfo = AbleApplication.config.getVideo(AbleApplication.userId + "-" + courseId + "-file");
        if (!TextUtils.isEmpty(cinfo)) {
            historyIndex = Integer.parseInt(cinfo.split("-")[0]);
            progress = Integer.parseInt(cinfo.split("-")[1]);
        }
        // A type 2 item with mvideo 1 is a lesson video using the b_ fields; anything else is
        // played from the c_ fields as a knowledge video.
        if (info.mtype == 2 && info.mvideo == 1) {
            videoState(info.b_lessonName, info.b_videoUrl, true);
        } else {
            videoState(info.c_name, info.c_videoUrl, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Marks the next prepare as allowed to resume, stores the current position, then pauses the
     * player before unregistering the receiver.
     */
    @Override
    protected void onStop() {
        isHistory = true;
        saveProgressAction();
        if (vp != null && vp.isPlaying()) {
            vp.playerPause();
        }
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * Writes one video-log entry per ringer change, with a different suffix for silent mode than
     * for any other mode.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "ot");
                } else {
                    LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "of");
                }
            }
        }
    };

    private CourseDirectoryVideoView cdvv;

    /**
     * Resets the per-video state, requests the video's questions, then builds a new player and
     * plays either a completed local download or the remote url.
     */
    private void videoState(String name, String url, boolean isLesson) {
        LogUtil.init().initMod(1, true, info.videoId + "", FileUtil.getIP(this),
                FileUtil.getPhoneInfo(this));
        // Each call starts a new video log keyed by the item's videoId.
        LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "qt");
        isLastTimeV = false;
        isLastTimeQ = false;
        questionTimes = "";
        // Runs on the previous video's path before path is cleared below, so the file that was
        // just played is handled first.
        dencode();
        // The reply fills questionTimes and vtqs again, which is why both are cleared here.
        getVideoExam(isLesson);
        isPlay = false;
        studyTotalTime = 0;
        // A fresh player view is inflated for every video so no listener or state from the
        // previous one remains.
        videoLayout.removeAllViews();
        View v = View.inflate(this, R.layout.view_course_details_directory_video_new_, null);
        vp = (VideoPlayer) v.findViewById(R.id.videoPlayer);
        path = "";
        // The download check runs once per item: afterwards local_videoUrl holds either the file
        // path or "", so it is no longer null.
        if (FileUtil.isSDCard() && info.local_videoUrl == null) {
            int hc;
            if (isLesson) {
                hc = info.b_videoUrl.hashCode();
            } else {
                hc = info.c_videoUrl.hashCode();
            }
            // The folder name is the hash of the user id text followed by the url hash, and the
            // file inside it is named by the url hash.
            String dir = FileUtil.getPath4DownVideo() + (AbleApplication.userId + hc).hashCode();
            File f = new File(dir + "/" + hc);
            if (f.exists()) {
                long l = dlm.getCache(hc + "", -1);
                // The file is used only when a positive expected length is cached and the file has
                // reached it, so partial downloads are streamed instead.
                if (l > 0 && f.length() >= l) {
                    if (dlm.encode(hc + "", dir)) {
                        path = dir + "/" + hc;
                    }
                }
            }
            // Stores the result in both the list entry and info so later calls and the caller's
            // list agree.
            infos.get(position).local_videoUrl = path;
            info.local_videoUrl = path;
        }
        Video video = new Video();
        video.progress = 0;
        video.videoName = name;
        if (TextUtils.isEmpty(info.local_videoUrl)) {
            video.videoPath = url;
        } else {
            path = info.local_videoUrl;
            video.videoPath = path;
        }

        videoLayout.addView(v);
        vp.playVideo(video);
        // Listeners are attached after playVideo, on the new player created above.
        videoAction();

    }

    /**
     * Background loop, about once a second, that drives the quiz auto-hide, watch-time counting,
     * periodic reporting and question triggers; UI work is passed to the handler as messages.
     */
    private void startTime() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    try {
                        if (!isHide && questionLayout.getVisibility() == View.VISIBLE) {
                            // Counts down while the panel is visible: from 3 it checks 3, 2, 1 and
                            // 0 before hiding, so message 6 is sent on the fourth tick.
                            if (hideTime-- <= 0) {
                                isHide = true;
                                handler.sendEmptyMessage(6);
                            }
                        }
                        if (vp != null && vp.isPlaying()) {
                            // The player position is divided by 1000 and formatted, so a position
                            // of 90500 becomes the same string as 90000 and is counted once.
                            videoTime = FileUtil.formatTime(
                                    vp.getProgress() / 1000, true);
                            if (!previousTime.equals(videoTime)) {
                                studyTotalTime++;
                                previousTime = videoTime;
                            }
                            // At 300 counted seconds message 2 sends a progress report, which
                            // resets the counter in updatePro.
                            if (studyTotalTime == 300) {
                                handler.sendEmptyMessage(2);
                            }
                            curProgress = vp.getProgress();
                        }
                        Thread.sleep(1000);
                        // The check follows the sleep, so videoTime may lag the player by up to a
                        // second; isPlay stops a new video from matching its start time before
                        // playback.
                        if (questionTimes.indexOf(videoTime) != -1 && isPlay) {
                            if (!isTeacher) {
                                questionTime = videoTime;
                                // A time point already marked done ("-3") is skipped; message 4
                                // itself only opens points still marked "-1".
                                if (!getFlag().endsWith("-3")) {
                                    // 进行题目请求
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Fills in a missing video duration from the player, then either saves the watch time locally
     * (offline) or sends a learning record to the server.
     */
    private void updatePro() {
        if (info.mvideo == 1 && info.mtype == 2) {
            if (TextUtils.isEmpty(info.b_lessonVideoSize)
                    || "0".equals(info.b_lessonVideoSize)
                    || "00:00:00".equals(info.b_lessonVideoSize)) {
                // A size that is empty, "0" or "00:00:00" counts as unknown; it is replaced by the
                // player's duration and videoId is then included in the report.
                isVideoId = true;
                String size = FileUtil
                        .formatTime(vp.getMax() / 1000, true);
                infos.get(position).b_lessonVideoSize = size;
                info.b_lessonVideoSize = size;
            }
        } else if (info.mvideo == 1 && info.mtype == 3) {
            if (TextUtils.isEmpty(info.c_lessonVideoSize)
                    || "0".equals(info.c_lessonVideoSize)
                    || "00:00:00".equals(info.c_lessonVideoSize)) {
                isVideoId = true;
                String size = FileUtil
                        .formatTime(vp.getMax() / 1000, true);
                infos.get(position).c_lessonVideoSize = size;
                info.c_lessonVideoSize = size;
            }
        }
        if (!isTeacher) {
            // Reports only after more than five counted seconds, unless this is the first report
            // since the video was prepared.
            if (studyTotalTime > 5 || isFirst) {
                // updateProgress returns true only when it saved locally, so the server request
                // below runs only when it did not.
                if (!updateProgress()) {
                    AbleApplication.courseState = 4;
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("userId", AbleApplication.userId);
                    // Course and chapter ids are sent only when non-zero; the empty-string test on
                    // their text form never fails.
                    if (!TextUtils.isEmpty(info.pcourseId + "")
                            && info.pcourseId != 0) {
                        hashMap.put("PcourseId", info.pcourseId + "");
                    }
                    if (!TextUtils.isEmpty(info.a_chapterId + "")
                            && info.a_chapterId != 0) {
                        hashMap.put("chapterId", info.a_chapterId + "");
                    }
                    if (!TextUtils.isEmpty(recruitId)) {
                        hashMap.put("recruitId", recruitId);
                    }
                    hashMap.put("lessonId", info.b_lessonId + "");
                    if (info.mtype == 3) {
                        hashMap.put("lessonVideoId", info.c_id + "");
                    }
                    hashMap.put("studyTotalTime", studyTotalTime + "");
                    hashMap.put("videoTime", videoTime);
                    if (info.mtype == 2) {
                        hashMap.put("videoSize", FileUtil.formatSize(info.b_lessonVideoSize)
                                + "");
                    } else {
                        hashMap.put("videoSize", FileUtil.formatSize(info.c_lessonVideoSize)
                                + "");
                    }
                    if (isVideoId) {
                        hashMap.put("videoId", info.videoId + "");
                    }
                    hashMap.put("sourseType", "3");
                    // Reply arrives as message 1, which marks the result as updated.
                    ThreadPoolUtils.execute(handler, urlUpdateCourse, hashMap, 1, 1);
                    // Resets the counters so the next report covers only new watch time.
                    studyTotalTime = 0;
                    isFirst = false;
                    videoTime = "00:00:00";
                }
            }
        }
    }

    /**
     * Enrolled students only: asks for the question times of the current video, adding
     * lessonVideoId for knowledge videos.
     */
    private void getVideoExam(boolean isLesson) {
        if (!isTeacher && mc != null) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("lessonId", info.b_lessonId + "");
            if (!isLesson) {
                hashMap.put("lessonVideoId", info.c_id + "");
            }
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("recruitId", recruitId);
            ThreadPoolUtils.execute(handler, urlVideoExam, hashMap, 3);
        }
    }

    /**
     * Requests the question at vtqIndex within the set for questionTime; the reply is message 5.
     */
    private void getHomeworkInfo() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("examId", examId);
        // vtqs must hold an entry for questionTime, which message 3 guarantees for every time in
        // questionTimes.
        hashMap.put("questionId", vtqs.get(questionTime)[vtqIndex]);
        hashMap.put("loginUserId", AbleApplication.userId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, urlHomeworkInfo, hashMap, 5);
    }

    /**
     * Sends the learner's answer for the current question; the reply (message 7) then closes the
     * panel or moves to another question according to saveState.
     */
    private void saveHomeworkInfo() {
        // Answer string joins the exam value, question id and answer with "@T@".
        String answer = exam + "@T@" + qi.firstid + "@T@" + qi.userAnswer;
        if ("radio".equals(qi.inputtype)) {// 单选
            // Example: a radio question with realAnswer "A" and empty qscore gives "1@A@0"; other
            // input types keep the previous qInfo.
            qInfo = "1" + qflag + qi.realAnswer + qflag
                    + (TextUtils.isEmpty(qi.qscore) ? "0" : qi.qscore);
        } else if ("checkbox".equals(qi.inputtype)) {// 多选
            qInfo = "2" + qflag + qi.realAnswer + qflag
                    + (TextUtils.isEmpty(qi.qscore) ? "0" : qi.qscore);
        }

        // The map is cleared first so keys from an earlier request are not sent again.
        hashMap.clear();
        hashMap.put("data", answer);
        hashMap.put("paperType", "0");
        hashMap.put("loginUserId", AbleApplication.userId);
        hashMap.put("examId", examId);
        hashMap.put("remainingTime", "0");
        hashMap.put("lateState", "1");
        hashMap.put("saveType", saveType);
        // doCount is sent as the number of questions answered so far.
        hashMap.put("achieveCount", doCount + "");
        hashMap.put("from", "1");
        hashMap.put("add", qInfo);
        ThreadPoolUtils.execute(handler, saveHomeworkInfo, hashMap, 7);
    }

    /**
     * Shows the question text with its images and builds single- or multiple-choice options for
     * qi.
     */
    private void initQuestionView() {
        String[] paths = HtmlView.getImgSrcs(qi.firstname);
        questionName.setText(Html.fromHtml(HtmlView.getTextFromHtml(qi.firstname)));
        for (int i = 0; paths != null && i < paths.length; i++) {
            pictureView.addNetPicture(paths[i]);
        }
        // The options view needs qi before it builds its rows.
        cdvv.setQuestionInfo(qi);
        if ("radio".equals(qi.inputtype)) {// 单选
            cdvv.getViewSingle();
        } else if ("checkbox".equals(qi.inputtype)) {// 多选
            cdvv.getViewMore();
        }
    }

    /**
     * Returns the questionTimes entry for questionTime without its comma; with questionTime
     * "00:01:30" and entry "00:01:30-1," it returns "00:01:30-1".
     */
    private String getFlag() {
        int i = questionTimes.indexOf(questionTime);
        return questionTimes.substring(i, i + questionTime.length() + 2);
    }

    /**
     * Replaces the entry's last digit; setFlag(3) turns "00:01:30-2" into "00:01:30-3" inside
     * questionTimes.
     */
    private void setFlag(int f) {
        int i = questionTimes.indexOf(questionTime);
        String flag = questionTimes.substring(i, i + questionTime.length() + 2);
        String flag_ = flag.substring(0, flag.length() - 1) + f;
        questionTimes = questionTimes.replace(flag, flag_);
    }

    /**
     * Shows the question controls and restarts the three-tick countdown after which the timer
     * thread hides them.
     */
    private void showView() {
        hideTime = 3;
        isHide = false;
        leftArror.setVisibility(View.VISIBLE);
        rightArror.setVisibility(View.VISIBLE);
        numLayout.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
    }

    /**
     * Moves a last question time that falls at or after the end of the video to three seconds
     * before the end, so it can still trigger.
     */
    private void lastTimeAction() {
        if (isLastTimeQ && isLastTimeV && !TextUtils.isEmpty(questionTimes)) {
            long max = vp.getMax() / 1000;
            String[] times = questionTimes.split(",");
            int i = times.length - 1;
            if (times != null && times.length > 0) {
                if (!TextUtils.isEmpty(times[i])) {
                    // Each entry ends in a two-character flag: "00:10:00-1" splits into the time
                    // "00:10:00" and the flag "-1".
                    String t = times[i].substring(0, times[i].length() - 2);
                    String flag = times[i].substring(times[i].length() - 2);
                    String[] ts = t.split(":");
                    long time = Integer.parseInt(ts[0]) * 60 * 60
                            + Integer.parseInt(ts[1]) * 60 + Integer.parseInt(ts[2]);
                    // Example: for a 600-second video, a last time of 600 s becomes the formatted
                    // time of 597 s, and the vtqs entry is moved to that new key.
                    if (time >= max) {
                        String newTime = FileUtil.formatTime(max - 3, true);
                        questionTimes = questionTimes.replace(times[i], newTime + flag);
                        String[] vs = vtqs.get(t);
                        vtqs.remove(t);
                        vtqs.put(newTime, vs);
                    }
                }
            }
        }
    }

    /**
     * Saves locally and returns true only when the network check returns -1 and there is watch
     * time to save; otherwise returns false.
     */
    private boolean updateProgress() {
        boolean isLocal = false;
        if (FileUtil.getNetWork(this) == -1 && studyTotalTime != 0) {
            savePro();
            isLocal = true;
        }
        return isLocal;
    }

    /**
     * Stores a dash-joined offline record for the current item, adding onto any watch time already
     * saved under the same key.
     */
    private void savePro() {
        String value = AbleApplication.userId;
        value += "-" + recruitId;
        value += "-" + info.b_lessonId;
        value += "-" + info.c_id;
        // The key is user, recruit, lesson and item index, so repeated offline saves for one item
        // overwrite a single record.
        String key = AbleApplication.userId + "-" + recruitId + "-" + info.b_lessonId + "-" + info.mindex;
        String proMess = AbleApplication.config.getProMess(key, "");
        if (TextUtils.isEmpty(proMess)) {
            value += "-" + studyTotalTime;
        } else {
            // Field 4 is the stored watch time: with 120 saved and 30 new seconds the record holds
            // 150.
            String pro = proMess.split("-")[4];
            if (!TextUtils.isEmpty(pro)) {
                value += "-" + (studyTotalTime + Long.parseLong(pro));
            } else {
                value += "-" + studyTotalTime;
            }
        }
        // videoTime uses colons, not dashes, so it stays a single field of the record.
        value += "-" + videoTime;
        if (info.mtype == 2) {// 课程视频
            value += "-" + info.b_lessonVideoSize;
        } else {// 知识视频
            value += "-" + info.c_lessonVideoSize;
        }
        value += "-" + info.pcourseId;
        value += "-" + info.a_chapterId;
        value += "-" + info.videoId;
        AbleApplication.config.setProMess(key, value);
        studyTotalTime = 0;
    }

    /**
     * Attaches the player callbacks that resume history, report progress, handle completion,
     * previous/next navigation, seeking and the preview limit.
     */
    private void videoAction() {
        vp.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(Video video) {
                // Resumes only on the item saved in onStart, and only once per start.
                if (historyIndex == position && isHistory) {
                    // Example: saved 120000 on a 600000 video passes both checks, shows "00:02:00"
                    // and seeks there; saved 4000 or within 3000 of the end starts from the
                    // beginning.
                    if (progress > 5000 && (progress + 3000) < vp.getMax()) {
                        showToastLong("上次已看到&nbsp;&nbsp;<font color=#17B592>"
                                + FileUtil.formatTime(progress / 1000, true) + "</font>");
                        initProgress();
                    }
                }
                // The duration is known now, so the last question time can be clamped if the
                // question list has already arrived.
                isLastTimeV = true;
                lastTimeAction();
                // isFirst forces an initial report as soon as the video is ready.
                isFirst = true;
                updateAction(true);
            }
        });

        vp.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(Video video) {
                // Stores position 0 so a later start of this item does not offer to resume at the
                // end.
                curProgress = 0;
                saveProgressAction();
                // Reports using the current isStart before it is cleared.
                updateAction(isStart);
                isStart = false;
                completionDialog();
            }
        });

        // Previous: saves the position and reports on the current item before switching.
        vp.setOnLastClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProgressAction();
                isStart = false;
                // Scans backwards from the previous item down to index 0 for a video; if none is
                // found, position is restored.
                position--;
                for (int i = position; i >= 0; i--) {
                    if (infos.get(i).mtype == 2 && infos.get(i).mvideo == 1) {//视频
                        updateAction(isStart);
                        info = infos.get(i);
                        position = i;
                        videoState(info.b_lessonName,
                                info.b_videoUrl, true);
                        return;
                    } else if (infos.get(i).mtype == 3) {// 知识视频
                        updateAction(isStart);
                        info = infos.get(i);
                        position = i;
                        videoState(info.c_name,
                                info.c_videoUrl, false);
                        return;
                    }
                }
                // No earlier video was found, so position is set back to the item that is still
                // playing.
                position++;
                showToast("已到第一个视频");
            }
        });
        // Next: scans forward for the next video; an exam item may end the screen or show a dialog
        // instead.
        vp.setOnNextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProgressAction();
                isStart = false;
                position++;
                for (int j = position; j < infos.size(); j++) {
                    if (infos.get(j).mtype == 2 && infos.get(j).mvideo == 1) {// 视频
                        updateAction(isStart);
                        info = infos.get(j);
                        position = j;
                        videoState(info.b_lessonName,
                                info.b_videoUrl, true);
                        return;
                    } else if (infos.get(j).mtype == 3) {// 知识视频
                        updateAction(isStart);
                        info = infos.get(j);
                        position = j;
                        videoState(info.c_name,
                                info.c_videoUrl, false);
                        return;
                    } else if (infos.get(j).mtype == 4) {// 考试
                        updateAction(isStart);
                        info = infos.get(j);
                        position = j;
                        // Not enrolled: returns result 5 with a message and closes.
                        if (mc == null) {
                            Intent it = new Intent();
                            it.putExtra("info", info);
                            it.putExtra("mess", "您还未报名，不能进入本章测试");
                            setResult(5, it);
                            finish();
                            return;
                        } else {
                            if (info.misJumpChapter == 0) {
                                // No exam score yet offers to take the test; otherwise only exit
                                // or continue learning are offered.
                                if (TextUtils.isEmpty(info.a_examScore)) {
                                    vp.playerPause();
                                    nextTest();
                                } else {
                                    nextTest1();
                                }
                                return;
                            }
                        }
                    }
                }
                // No later item qualified, so position moves back by one from where the scan left
                // it.
                position--;
                showToast("已到最后一个视频");
            }
        });

        // Blocks seeks past 10% for unenrolled learners in cType "1"; e.g. seeking to 90000 of
        // 600000 is 15% and is refused with a toast.
        vp.setOnSeekListener(new VideoPlayer.OnSeekListener() {

            @Override
            public void onSeek(int pro, int max) {
                if ("1".equals(cType) && mc == null) {
                    if (pro * 1.0f / max > 0.1) {
                        showToast("暂未报名，不能观看完整视频");
                    } else {
                        vp.setProgress(pro);
                    }
                } else {
                    vp.setProgress(pro);
                }
            }
        });

        // Fires while playing; marks the video as started and enforces the 10% preview limit using
        // the position read by the timer thread.
        vp.setOnProgressListener(new VideoPlayer.OnProgressListener() {

            @Override
            public void onProgress(SeekBar seekBar) {
                isPlay = true;
                isStart = true;
                if ("1".equals(cType) && mc == null) {
                    if (curProgress * 1.0f / seekBar.getMax() > 0.1) {
                        // Paid courses show the pay dialog; free ones return result 5 with a
                        // message and close.
                        if (ci.price > 0) {
                            showPayDialog(ci.price);
                            vp.playerStop();
                        } else {
                            vp.playerStop();
                            Intent it = new Intent();
                            it.putExtra("mess", "您还未报名，不能观看完整视频");
                            it.putExtra("info", info);
                            setResult(5, it);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Seeks to the saved position on a pool thread, then clears isHistory so later prepares in
     * this start do not seek again.
     */
    private void initProgress() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                vp.playerPause();
                vp.setProgress(progress);
                vp.playerStart();
                isHistory = false;
            }
        });
    }

    /**
     * Returns the stored learn time of the current item converted with FileUtil.formatSize, or 0
     * when it is empty or has no colon.
     */
    @SuppressWarnings("unused")
    private int getPro() {
        if (infos.get(position).mtype == 2) {
            if (!TextUtils.isEmpty(infos.get(position).b_learnTime)) {
                if (infos.get(position).b_learnTime.contains(":")) {
                    return FileUtil
                            .formatSize(infos.get(position).b_learnTime);
                }
            }
        } else if (infos.get(position).mtype == 3) {
            if (!TextUtils.isEmpty(infos.get(position).c_learnTime)) {
                if (infos.get(position).c_learnTime.contains(":")) {
                    return FileUtil
                            .formatSize(infos.get(position).c_learnTime);
                }
            }
        }
        return 0;
    }

    /**
     * Shown when a video ends: replay the same item, go to the next video, or exit.
     */
    private void completionDialog() {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("当前视频已经播放完成")
                .setCancelable(false)
                .setPositiveButton("重新播放", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Replay rebuilds the player for the same item through videoState.
                        if (info.mtype == 2 && info.mvideo == 1) {//视频
                            videoState(info.b_lessonName,
                                    info.b_videoUrl, true);
                        } else if (info.mtype == 3) {//知识视频
                            videoState(info.c_name,
                                    info.c_videoUrl, false);
                        }
                    }
                })
                .setNeutralButton("下个视频", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same forward scan as the next button, except exam items use testDialog
                        // and no progress report is sent here.
                        position++;
                        for (int i = position; i < infos.size(); i++) {
                            if (infos.get(i).mtype == 2 && infos.get(i).mvideo == 1) {// 视频
                                dialog.dismiss();
                                info = infos.get(i);
                                position = i;
                                videoState(info.b_lessonName,
                                        info.b_videoUrl, true);
                                return;
                            } else if (infos.get(i).mtype == 3) {// 知识视频
                                dialog.dismiss();
                                info = infos.get(i);
                                position = i;
                                videoState(info.c_name,
                                        info.c_videoUrl, false);
                                return;
                            } else if (infos.get(i).mtype == 4) {// 考试
                                position = i;
                                info = infos.get(i);
                                if (mc == null) {
                                    dialog.dismiss();
                                    Intent it = new Intent();
                                    it.putExtra("mess", "您还未报名，请先报名再进行操作");
                                    it.putExtra("info", info);
                                    setResult(5, it);
                                    finish();
                                    return;
                                } else {
                                    if (info.misJumpChapter == 0) {
                                        if (TextUtils
                                                .isEmpty(info.a_examScore)) {
                                            dialog.dismiss();
                                            testDialog();
                                        } else {
                                            dialog.dismiss();
                                            testDialog1();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        // Nothing after the current item qualified, so position moves back and a
                        // toast is shown.
                        position--;
                        showToast("已到最后一个视频");
                    }
                })
                .setNegativeButton("退出视频", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finishAction runs before the timer loop is stopped and the screen
                        // closes.
                        finishAction();
                        isRun = false;
                        finish();
                    }
                }).show();
    }

    /**
     * Exam prompt after a completed video: enter the test (result 2 with the exam item) or exit.
     */
    private void testDialog() {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("是否进入本章测试？")
                .setCancelable(false)
                .setPositiveButton("进入测试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent it = new Intent();
                        it.putExtra("info", info);
                        setResult(2, it);
                        finish();
                    }
                })
                .setNegativeButton("退出视频", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAction();
                        isRun = false;
                        finish();
                    }
                }).show();
    }

    /**
     * Prompt with only an exit choice, used when the exam already has a score.
     */
    private void testDialog1() {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("是否退出视频？")
                .setCancelable(false)
                .setNegativeButton("退出视频", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAction();
                        isRun = false;
                        finish();
                    }
                }).show();
    }

    /**
     * Exam prompt from the next button, with an extra choice to continue learning.
     */
    private void nextTest() {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("是否进入本章测试？")
                .setCancelable(false)
                .setPositiveButton("进入测试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent it = new Intent();
                        it.putExtra("info", info);
                        setResult(2, it);
                        finish();
                    }
                })
                .setNeutralButton("继续学习", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Continue learning walks back from the exam item to the nearest video and
                        // restores info and position to it.
                        for (int i = position; i >= 0; i--) {
                            // && binds tighter than ||, so this matches a type 2 video with mvideo
                            // 1 or any type 3 item.
                            if (infos.get(i).mtype == 2
                                    && infos.get(i).mvideo == 1 || infos.get(i).mtype == 3) {// 知识视频
                                info = infos.get(i);
                                position = i;
                                break;
                            }
                        }
                        // The player was paused before this dialog, so playback resumes on the
                        // video still loaded.
                        vp.playerStart();
                    }
                })
                .setNegativeButton("退出视频", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAction();
                        isRun = false;
                        finish();
                    }
                }).show();
    }

    /**
     * Same as nextTest without the enter-test choice.
     */
    private void nextTest1() {
        new AlertDialog.Builder(this).setTitle("提示信息").setMessage("是否退出视频？")
                .setCancelable(false)
                .setNeutralButton("继续学习", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        for (int i = position; i >= 0; i--) {
                            if (infos.get(i).mtype == 2
                                    && infos.get(i).mvideo == 1 || infos.get(i).mtype == 3) {
                                info = infos.get(i);
                                position = i;
                                break;
                            }
                        }
                        vp.playerStart();
                    }
                })
                .setNegativeButton("退出视频", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAction();
                        isRun = false;
                        finish();
                    }
                }).show();
    }

    /**
     * Reports progress only for enrolled learners once playback has started, and only for video
     * items (type 2 with mvideo 1, or type 3).
     */
    private void updateAction(boolean isStart) {
        if (mc != null && isStart) {
            if (info.mtype == 2 && info.mvideo == 1) {
                updatePro();
            } else if (info.mtype == 3) {
                updatePro();
            }
        }
    }

    /**
     * Passes the current local file to dlm.dencode when a path is set and the file exists.
     */
    private void dencode() {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            if (dlm != null) {
                dlm.dencode(path);
            }
        }
    }

    /**
     * Handles the local file and dismisses the pay dialog; called on every exit path and in
     * onDestroy.
     */
    private void finishAction() {
        dencode();
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * Saves "mindex-curProgress" under the per-user, per-course key that onStart reads back.
     */
    private void saveProgressAction() {
        if (info != null) {
            if ((info.mtype == 2 && info.mvideo == 1) || info.mtype == 3) {
                AbleApplication.config.setVideo(AbleApplication.userId
                        + "-" + courseId + "-file", info.mindex + "-"
                        + curProgress);
            }
        }
    }

    /**
     * Shows the price and two buttons; cancel closes with result 3 and pay with result 4, each
     * carrying the current item.
     */
    private void showPayDialog(float price) {
        View v = LayoutInflater.from(this).inflate(R.layout.course_detail_dir_paydialog, null);
        if (payDialog == null) {
            payDialog = new Dialog(this, R.style.dialogStyle);
            payDialog.setContentView(v);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setCancelable(false);
        }
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
        TextView priceView = (TextView) v.findViewById(R.id.priceView);
        LinearLayout cancelLayout = (LinearLayout) v.findViewById(R.id.cancelLayout);
        LinearLayout payLayout = (LinearLayout) v.findViewById(R.id.payLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Dialog width is half of AbleApplication.sHeight.
        params.width = AbleApplication.sHeight / 2;
        layout.setLayoutParams(params);
        // Price is shown with two decimals, e.g. 9.5 becomes "￥9.50".
        priceView.setText("￥" + String.format("%.2f", price));
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                Intent it = new Intent();
                it.putExtra("info", info);
                setResult(3, it);
                finish();
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                Intent it = new Intent();
                it.putExtra("info", info);
                setResult(4, it);
                finish();
            }
        });
        payDialog.show();
    }

    /**
     * Handles network replies and timer signals by msg.what: 1 report done, 2 periodic report, 3
     * question times, 4 open questions, 5 question detail, 6 hide controls, 7 answer saved.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Clearing arg1 keeps the check at the end of this method from also saving this
            // reply's progress locally.
            msg.arg1 = 0;
            isVideoId = false;
            Intent it = new Intent();
            // Result 1 tells the caller progress was reported; isVideoId is cleared because the
            // server now has the video id.
            setResult(1, it);
        } else if (msg.what == 2) {
            updateAction(isStart);
        } else if (msg.what == 3) {
            VideoQuestionResponse vqr = gson.fromJson(msg.obj.toString(), vprType);
            if (vqr.videoTestQuestion != null) {
                // Each question time becomes a vtqs entry and a pending "-1" entry in
                // questionTimes.
                for (VideoTestQuestion vtq : vqr.videoTestQuestion) {
                    vtq.getIDs();
                    vtqs.put(vtq.time, vtq.ids);
                    questionTimes += vtq.time + "-1,";
                }
            }
            // Questions are in; clamp the last time now if the video is already prepared.
            isLastTimeQ = true;
            lastTimeAction();
            // The reply's examId goes to exam and its studentExamId to examId.
            exam = vqr.examId;
            examId = vqr.studentExamId;
        } else if (msg.what == 4) {
            if (!TextUtils.isEmpty(examId)) {
                // Only a pending point opens, so each time point shows at most once.
                if (getFlag().endsWith("-1")) {
                    vtqIndex = 0;
                    vp.playerPause();
                    curQuestion.setText((vtqIndex + 1) + "");
                    // Total shown is the number of question ids at this time point.
                    totalQuestion.setText("/" + vtqs.get(questionTime).length);
                    questionLayout.setVisibility(View.VISIBLE);
                    showView();// 开始延时
                    // Also schedules message 6 directly after 3000 ms as the first hide.
                    handler.sendEmptyMessageDelayed(6, 3000);
                    // Marking the point as shown before the request means later ticks at the same
                    // second do nothing.
                    setFlag(2);
                    pd.show();
                    getHomeworkInfo();
                }
            }
        } else if (msg.what == 5) {
            QuestionInfoResponse qir = gson.fromJson(msg.obj.toString(), qiType);
            qi = qir.rt;
            initQuestionView();
            // Returns after calling super, so the arg1 check below is skipped for this message.
            return super.handleMessage(msg);
        } else if (msg.what == 6) {
            rightArror.setVisibility(View.INVISIBLE);
            leftArror.setVisibility(View.INVISIBLE);
            numLayout.setVisibility(View.INVISIBLE);
            close.setVisibility(View.INVISIBLE);
        } else if (msg.what == 7) {// 答题
            // Submit finished: clear the panel and mark the point done so it never triggers again.
            if (saveState == 1) {// 保存
                optionLayout.removeAllViews();
                pictureView.clearView();
                questionName.setText("");
                questionLayout.setVisibility(View.GONE);
                state.setVisibility(View.GONE);
                setFlag(3);
                isHide = false;
                return super.handleMessage(msg);
            } else if (saveState == 2) {// 上一题
                // Moves to the previous question only after its answer has been saved.
                vtqIndex--;
                curQuestion.setText((vtqIndex + 1) + "");
                state.setVisibility(View.GONE);
                pd.show();
                getHomeworkInfo();
            } else if (saveState == 3) {// 下一题
                // Moves to the next question only after its answer has been saved.
                vtqIndex++;
                curQuestion.setText((vtqIndex + 1) + "");
                state.setVisibility(View.GONE);
                pd.show();
                getHomeworkInfo();
            }
        }
        // Any other message carrying arg1 of 1 saves the current watch time locally.
        if (msg.arg1 == 1) {
            savePro();
        }

        return false;
    }

    /**
     * videoExam
     */
    public class VideoQuestionResponse {
        /**
         * Gson fills these fields from the question-times reply.
         */
        public String msg;
        public String status;
        public ArrayList<VideoTestQuestion> videoTestQuestion;
        public String examId;
        public String studentExamId;
    }

    /**
     * One question time point: a time string and its comma-separated question ids.
     */
    public class VideoTestQuestion {
        public String testIds;
        public String time;
        public String[] ids;

        /**
         * Splits testIds once; later calls keep the existing array.
         */
        public void getIDs() {
            if (ids == null) {
                ids = testIds.split(",");
            }
        }
    }

    /**
     * Stops the timer loop and handles the local file and dialog on destroy.
     */
    @Override
    protected void onDestroy() {
        isRun = false;
        finishAction();
        super.onDestroy();
    }

    /**
     * Back with the quiz panel open asks to close it without submitting; otherwise saves, reports
     * and stops the loop before normal back handling. Volume keys log the new volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The closing confirmation marks the point done just like a submit, but sends no
            // answer.
            if (questionLayout.getVisibility() == View.VISIBLE) {
                new MyAlertDialog.Builder(this).setTitle("提示").setMessage("是否确定关闭?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                optionLayout.removeAllViews();
                                pictureView.clearView();
                                questionName.setText("");
                                questionLayout.setVisibility(View.GONE);
                                state.setVisibility(View.GONE);
                                setFlag(3);
                                isHide = false;
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Returns true so the back press does not also close the screen.
                return true;
            } else {
                // Position is saved and progress reported before super handles back and closes the
                // screen.
                saveProgressAction();
                finishAction();
                updateAction(isStart);
                isRun = false;
                isStart = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Logs the media volume with each volume key press.
            LogUtil.init().setVideoLog(3, FileUtil.getLogTime() + "p" + am.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gson target for the question-detail reply; rt is the question.
     */
    public class QuestionInfoResponse {
        public QuestionInfo rt;
    }

    /**
     * 视频答题功能
     */
    @Override
    public void onOptionListener(boolean isInit, String option) {
        // Answer callback from the options view: keeps doCount, stores the answer in qi and shows
        // whether it matches realAnswer. When isInit is set, a non-empty option only adds to
        // doCount; otherwise it adds when a question goes from unanswered to answered and
        // subtracts when it goes back to empty.
        showView();
        if (isInit) {
            if (!TextUtils.isEmpty(option)) {
                doCount++;
            }
        } else {
            if (TextUtils.isEmpty(qi.userAnswer)) {
                if (!TextUtils.isEmpty(option)) {
                    doCount++;
                }
            } else {
                if (TextUtils.isEmpty(option)) {
                    doCount--;
                }
            }
        }

        // Radio answers are stored as given; checkbox options arrive as "value-order" pairs joined
        // by commas.
        if ("radio".equals(qi.inputtype)) {
            qi.userAnswer = option;
        } else if ("checkbox".equals(qi.inputtype)) {
            String answer = "";
            // One pair keeps the text before its dash; an empty string leaves the answer empty.
            String[] ua = option.split(",");
            if (ua.length == 1) {
                if (!TextUtils.isEmpty(ua[0])) {
                    answer = ua[0].substring(0, ua[0].indexOf("-"));
                }
            } else if (ua.length > 1) {
                // The double loop swaps whenever the outer item's order is lower, which sorts by
                // order: ["C-2","A-0"] becomes ["A-0","C-2"] and the answer "A,C".
                int id = 0;
                int id2 = 0;
                String tem = "";
                for (int i = 0; i < ua.length; i++) {
                    id = Integer.parseInt(ua[i].substring(ua[i].indexOf("-")
                            + 1));
                    for (int j = 0; j < ua.length; j++) {
                        id2 = Integer.parseInt(ua[j].substring(ua[j]
                                .indexOf("-")
                                + 1));
                        if (id < id2) {
                            tem = ua[i];
                            ua[i] = ua[j];
                            ua[j] = tem;
                        }
                    }
                }
                // Joins the values before each dash with commas, in sorted order.
                for (int i = 0; i < ua.length; i++) {
                    if (i != 0) {
                        answer += ",";
                    }
                    answer += ua[i].substring(0, ua[i].indexOf("-"));
                }
            }
            qi.userAnswer = answer;
        }

        // An empty answer hides the marker; otherwise it shows the correct or wrong image after
        // comparing with realAnswer.
        if (TextUtils.isEmpty(qi.userAnswer)) {
            state.setVisibility(View.GONE);
        } else {
            state.setVisibility(View.VISIBLE);
            if (qi.realAnswer.equals(qi.userAnswer)) {
                state.setBackgroundResource(R.drawable.videoque_yes);
            } else {
                state.setBackgroundResource(R.drawable.videoque_no);
            }
        }
    }

    /**
     * Taps on the panel show its controls; close asks before submitting; the arrows save the
     * current answer before moving.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.questionLayout || v.getId() == R.id.scrollLayout) {
            showView();
        } else if (v.getId() == R.id.close) {
            // Submit uses saveState 1 and saveType "3", so the reply closes the panel.
            new MyAlertDialog.Builder(this).setTitle("提示").setMessage("是否确定提交?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveState = 1;
                            saveType = "3";
                            pd.show();
                            saveHomeworkInfo();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

        } else if (v.getId() == R.id.leftArror) {
            showView();
            // At the first question only a toast is shown; otherwise the answer is saved and
            // message 7 moves back.
            if (vtqIndex != 0) {
                saveState = 2;
                saveType = "2";
                pd.show();
                saveHomeworkInfo();
            } else {
                showToast("当前题目为第一题");
            }
        } else if (v.getId() == R.id.rightArror) {
            showView();
            // At the last id of this time point only a toast is shown; otherwise the answer is
            // saved and message 7 moves forward.
            if (vtqIndex != vtqs.get(questionTime).length - 1) {
                saveState = 3;
                saveType = "2";
                pd.show();
                saveHomeworkInfo();
            } else {
                showToast("当前题目为最后一题");
            }
        }
    }
}
