/*
 * Runs the homework or exam answering screen: it loads the question id list, then the question
 * details, then the student's saved answers and, for an editable exam, the remaining time, each
 * step started from handleMessage when the previous request returns. Questions live in maps keyed
 * by 1-based position, and the listener callbacks initContent and updateContent record a baseline
 * answer and a live answer on the matching first, second or third level entry, which
 * checkAnswerChange and checkDataChange then compare. Leaving a question, exiting or submitting
 * first uploads new local attachments one at a time, then saves the current question's answers,
 * then switches question, finishes or submits according to clickQuestionId and the isExit and
 * isCommit flags. All requests share the inherited hashMap and handler and come back as messages
 * whose what or arg1 equals one of the code constants.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业做题界面
 * 
 */
public class HomeworkMakeActivity extends BaseActivity implements View.OnClickListener, BaseUtil.OnContentChangeListener, VoicePlayUtil.OnVoicePlayListener,
        CountDownUtil.OnTimeStateListener {
    /**
     * The helpers get this activity as their listener; the activity calls numberUtil for the
     * horizontal and vertical number bars and questionUtil to build and change the question view,
     * so both must be created before initView hands them their layouts.
     */
    private NumberViewUtil numberUtil;// 题目序号
    private QuestionViewUtil questionUtil;// 题目
    private AddImgViewUtil addImgUtil;// 添加图片
    private CountDownUtil timeDownUtil;// 计时
    private VoicePlayUtil voicePlayUtil;// 语音

    // 点击题目跳转功能用到的数据
    private HashMap<Integer, QuestionId> ids;// 存放当前固定的位置的题目信息(固定位置要全面题目信息更新不影响)
    /**
     * Uses the same 1-based positions as ids, which handQuestionIdJson assigns from the order of
     * the server list; a position gets an entry here only once its detail has been placed, so
     * lookups by position can return null.
     */
    private HashMap<Integer, QuestionInfo> questionInfos;// 存放所有做过答案的题目答案信息(位置可变)
    /**
     * Reverse index from question id to position, used to place each detail entry and each saved
     * answer on its position; a detail whose id is missing here is not placed in questionInfos.
     */
    private HashMap<String, Integer> positons;// 存放所有做过答案的题目在当前做题界面中的位置信息(位置可变)

    // 接口参数
    private String courseId;
    /**
     * Defaults to 2 when the intent has no value; the value 3 hides the commit button in
     * setViewInfo and drops the no-redo warning in showShowAnswerDialog.
     */
    private int courseState;
    private String recruitId;
    private String studentExamId;
    private String examId;

    private String examName;// 实训名称
    private int isObject;// 实训类型

    // 3个接口路径
    private final String urlQuestionIds = IP.HXAPP + "/appstudent/student/exam/getExamQuestionId";
    /**
     * The three loading requests run strictly in this order: ids, then details for every id, then
     * saved answers for every first-level and leaf id gathered from the details.
     */
    private final String urlQuestionInfos = IP.HXAPP + "/appstudent/student/exam/getQuestionDetailInfo";
    private final String urlUserAnswer = IP.HXAPP + "/appstudent/student/exam/getUserAnswer";

    /**
     * Save sends only the current question's answers and is answered as code3; submit closes the
     * whole attempt, is answered as code6, and is sent only after any pending upload and save have
     * finished.
     */
    private final String urlSavaExamInfo = IP.HXAPP + "/appstudent/student/exam/saveExamAnswer";
    private final String urlCommitExamInfo = IP.HXAPP + "/appstudent/student/exam/submitExamInfo";
    
    /**
     * Registering an uploaded file yields the data id that later goes into dataIds of the saved
     * answer; the delete endpoint removes a stored attachment by that id.
     */
    private final String urlAddOnlineData = IP.ONLINE + "/onlineSchool/app/addOnlineData";
    private final String urlDeleteData = IP.ONLINE + "/onlineSchool/app/deleteAnswerData";
    
    /**
     * Called once the user confirms showing answers; a response whose rt is 1 switches the screen
     * to answer display in the code10 branch.
     */
    private String urlUpdateLockAnswerState = IP.HXAPP + "/appstudent/appserver/exam/checkAnswerStatus";
    
    /**
     * Returns remainingTime for the attempt, which the code11 branch passes to the countdown or
     * treats as the end of the exam when 0 or less.
     */
    private String urlUpdateTime = IP.HXAPP + "/appstudent/student/exam/examUpdateTime";
    
    // 请求码
    private final int code1 = 1;
    /**
     * handleMessage compares msg.what with these codes for results and msg.arg1 with the same
     * numbers for failures; the what values 4 and 5 are left to the upload helper's messages.
     */
    private final int code2 = 2;
    private final int code3 = 3;
    private final int code6 = 6;
    private final int code7 = 7;
    private final int code8 = 8;
    private final int code9 = 9;
    private final int code10 = 10;
    private final int code11 = 11;

    /**
     * code9 drives the one-second steps of the commit dialog's confirm button, code15 answers the
     * redo request and code16 answers the saved-answer request; its failure also reaches the arg1
     * chain as code16.
     */
    private final int code12 = 12;
    private final int code13 = 13;
    private final int code14 = 14;
    private final int code15 = 15;
    private final int code16 = 16;

    // 缓存(存题目id和题目详情)
    private final String questionIdTime = "question_Id_Time";
    /**
     * Each cache key is joined with recruitId, examId and studentExamId so every attempt has its
     * own entry; the time keys hold the save moment in milliseconds and the string keys hold the
     * raw response JSON.
     */
    private final String questionIdString = "question_Id_String";
    private final String questionInfoTime = "question_Info_Time";
    private final String questionInfoString = "question_Info_String";

    /**
     * 86,400,000 ms is 24 hours; a cached response is reused only while the current time minus its
     * save time is below this, and a missing time reads as 0, which always fails the check and
     * forces a request.
     */
    private final long cacheTime = 86400000;

    private InputMethodManager manager;

    // 单前题目
    private QuestionId questionId;
    // 点击题目
    private QuestionId clickQuestionId;

    // 控件
    private ScrollView viewScrollView;
    private LinearLayout viewLayout;
    private TextView examTime;
    private TextView examSure;

    private TextView commitExam;// 提交试卷和显示重做
    private TextView showAnswer;// 显示答案
    private MyAlertDialog deleteDataDialog;// 删除图片Dialog
    private MyAlertDialog redoExamDialog;// 显示重做Dialog
    private Dialog commitExamDialog;// 提交试卷Dialog
    private MyAlertDialog exitWithChangeDialog;// 退出保存Dialog
    private MyAlertDialog showAnswerDialog;// 显示答案Dailog
    private CustomDialog endTimeCommitDialog;
    private MyAlertDialog timeEndCommitFailDialog;
    private MyAlertDialog assessmentEndTimeDialog;

    /**
     * Recounted from the done flags in ids each time the commit button is pressed, then sent as
     * achieveCount after commitExamInfo clamps it to the range 0 to questionInfos.size().
     */
    private int doCount;// 做过题数

    /**
     * Seconds left before the commit dialog's confirm button enables; showCommitExamDialog sets it
     * to 6 and every cancel, dismiss or cancel-button path sets it to -1 after removing pending
     * code9 steps.
     */
    private int commitTime;// 试卷/显示提交时间(防止重复提交)

    /**
     * Set by commitAction so the save result goes on to submit, and checked in onClick so a second
     * press cannot start another submit; cleared after a successful submit and after save, upload
     * or submit failures.
     */
    private boolean isCommit;// 提交时是否收到答案要求保存

    /*
     * 判断做题状态
     */
    private String assessmentEndTime;
    /**
     * Together with isExam decides whether commitAfter shows the peer-review reminder instead of
     * finishing at once.
     */
    private boolean isAssessment;// 是否互评
    private int toCorrectCountTotal; // 要批改的人数
    // 结束时间处理
    private boolean isTimeEnd;
    /**
     * With isShowCorrentAnswer set, 1 shows correct answers and right or wrong numbering and 0
     * offers the show-answer button; the code10 branch changes it to 1.
     */
    private int isCheckAnswer; // 0俓无答案；1有答案；2答题卡
    private boolean isShow;// 是否查看
    private boolean isExam;// 是否考试
    private boolean isApplyReDo;// 是否申请重做
    private boolean isShowCorrentAnswer; // 是否显示正确答案和得分
    // 点击对比数据显示重置(推出且有数据改变界面没有走到切换位置界面
    private boolean isExit;
    /**
     * Set by updateNumberIsRight after it has marked at least one number.
     */
    private boolean isRequestAnswer;
    // 实训重置数
    private int redoCount;
    /**
     * Identify the attachment being uploaded: dataQuestionId is the id of its first, second or
     * third level owner and dataIndex its index in that owner's dataList, so setDataId can store
     * the server id on it; dataIndex is -1 before the first upload.
     */
    private int dataIndex = -1;
    private String dataQuestionId;

    // 删除数据时需要删除的id
    private String deleteDataId;

    // 保存上传图片名称后缀
    private String nameWithSuffix;
    /**
     * questionIdList is sent as questionIds of the detail request; answerList gathers each
     * first-level id and every leaf id from the details and is sent to the saved-answer request.
     */
    private ArrayList<String> questionIdList;
    private ArrayList<String> answerList;
    
    // 判断是否左右滑动切换题目
    private int startX;
    /**
     * Touch-down coordinates and the question scroll view's top on screen, read on release by
     * dispatchTouchEvent to detect a horizontal swipe; locationY is measured only on the first
     * touch.
     */
    private int startY;
    private int locationY;
    private boolean isGetLocation;
    // 序号栏是否已设置padding
    private boolean isSetWith;

    /**
     * Created on first use and reused; each showImageDialog call gives it a new ImageView as
     * content.
     */
    private Dialog showImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView because initView passes layouts to the helpers
        // initData creates. The id list comes from the cache when it was saved less than cacheTime
        // ago and otherwise from the server; both paths continue in handQuestionIdJson with the
        // progress dialog already showing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_make);
        initData();
        initView();
        pd.show();
        long time = AbleApplication.config.getExamTime(questionIdTime + recruitId + examId + studentExamId, 0);
        String json = AbleApplication.config.getExamJsonString(questionIdString + recruitId + examId + studentExamId, null);
        if (System.currentTimeMillis() - time < cacheTime && !TextUtils.isEmpty(json)) {
            handQuestionIdJson(json, false);
        } else {
            getQuestionIds();
        }
    }

    @Override
    protected void onResume() {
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
        // Closes the dialogs that may be open and releases the audio player so playback stops
        // whenever the screen is no longer visible; endTimeCommitDialog is not closed here.
        closeDialog(showImageDialog);
        closeDialog(deleteDataDialog);
        closeDialog(redoExamDialog);
        closeDialog(commitExamDialog);
        closeDialog(showAnswerDialog);
        closeDialog(exitWithChangeDialog);
        closeDialog(timeEndCommitFailDialog);
        closeDialog(assessmentEndTimeDialog);
        voicePlayUtil.playRelease();
        super.onStop();
    }

    /**
     * Reads every launch option from the intent, using 2 for courseState, 0 for the numbers and
     * false for the flags when an extra is absent, then builds the helpers with this activity as
     * listener; questionUtil gets isShow as its action limit so viewing mode cannot edit. The maps
     * and lists start empty and are filled by the loading steps.
     */
    private void initData() {
        Intent intent = getIntent();
        
        assessmentEndTime = intent.getStringExtra("assessmentEndTime");
        isAssessment = intent.getBooleanExtra("isAssessment", false);
        toCorrectCountTotal = intent.getIntExtra("toCorrectCountTotal", 0);
        isCheckAnswer = intent.getIntExtra("isCheckAnswer", 0);
        examName = intent.getStringExtra("examName");
        examId = intent.getStringExtra("examId");
        studentExamId = intent.getStringExtra("studentExamId");
        recruitId = intent.getStringExtra("recruitId");
        courseId = intent.getStringExtra("courseId");
        courseState = intent.getIntExtra("courseState", 2);
        isObject = intent.getIntExtra("isObject", 0);
        isShow = intent.getBooleanExtra("isShow", false);
        isExam = intent.getBooleanExtra("isExam", false);
        isApplyReDo = intent.getBooleanExtra("isApplyReDo", false);
        isShowCorrentAnswer = intent.getBooleanExtra("isShowCorrentAnswer", false);
        redoCount = intent.getIntExtra("redoCount", 0);

        numberUtil = new NumberViewUtil(this, this);
        questionUtil = new QuestionViewUtil(this, this, this);
        questionUtil.setActionLimit(isShow);
        addImgUtil = new AddImgViewUtil(this, this);
        timeDownUtil = new CountDownUtil(this);
        voicePlayUtil = new VoicePlayUtil();

        voicePlayUtil.setOnVoicePlayListener(this);

        ids = new HashMap<Integer, QuestionId>();
        questionInfos = new HashMap<Integer, QuestionInfo>();
        positons = new HashMap<String, Integer>();
        questionIdList = new ArrayList<String>();
        answerList = new ArrayList<String>();

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the keyboard only when some view has focus and a window token, so calls made with
     * nothing focused do nothing.
     */
    private void hideSoftKeyBoard() {
        if (manager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * leftBtn, commitExam and showAnswer report to onClick; numberUtil and addImgUtil look up
     * their own views inside the content layout and the add-image layout.
     */
    private void initView() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);

        examTime = (TextView) findViewById(R.id.examTime);
        commitExam = (TextView) findViewById(R.id.commitExam);
        commitExam.setOnClickListener(this);
        numberUtil.initView(findViewById(R.id.contentLayout));

        viewScrollView = (ScrollView) findViewById(R.id.viewScrollView);
        viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        showAnswer = (TextView) findViewById(R.id.showAnswer);
        showAnswer.setOnClickListener(this);

        addImgUtil.initView(findViewById(R.id.addImgLayout));
    }

    /**
     * 判断最新答案与之前对比是否改变
     * 
     * @return true 有改变
     */
    private boolean checkAnswerChange() {
        // Compares the live answer of the current question with the baseline from initContent and
        // returns at the first difference. Text leaves compare hash strings and then their
        // attachments, single choice compares the strings directly and multiple choice goes
        // through checkMoreChoose. An empty live answer is replaced by an empty string first, so
        // the comparisons below never see null on that side.
        boolean isChange = false;
        if (questionInfos != null && questionId != null) {
            QuestionInfo queInfo = questionInfos.get(questionId.position);
            if (queInfo != null) {
                if (queInfo.childList != null && queInfo.childList.size() > 0) {// childList不为空
                    // 小问题遍历
                    for (int i = 0; i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        if (child.thirdchild != null && child.thirdchild.size() > 0) {// thirdChild不为空
                            // 空填写题遍历
                            for (int m = 0; m < child.thirdchild.size(); m++) {
                                QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                if (TextUtils.isEmpty(third.userAnswer)) {
                                    third.userAnswer = "";
                                }
                                // Text baselines keep only the decimal hash of the original text,
                                // so an edit shows up as a different hash string; the live text is
                                // hashed the same way here.
                                String s = "" + third.userAnswer.hashCode();
                                if (!s.equals(third.userAnswer_)) {
                                    isChange = true;
                                    return isChange;
                                } else {
                                    // Attachments are compared only when the text is unchanged: a
                                    // count different from the saved userDateSize, or any entry
                                    // still marked local, counts as a change.
                                    if (third.dataList != null) {// 数据长度不一致直接返回true
                                        if (third.userDateSize != third.dataList.size()) {
                                            isChange = true;
                                            return isChange;
                                        } else {
                                            for (int n = 0; n < third.dataList.size(); n++) {
                                                QuestionInfo.FileData data = third.dataList.get(n);
                                                // 添加的新数据直接返回true
                                                if (data.isLocalImg) {
                                                    isChange = true;
                                                    return isChange;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(child.userAnswer)) {
                                child.userAnswer = "";
                            }
                            // 判断答案
                            if ("2".equals(child.sectype)) {// 题型是选择题
                                if ("radio".equals(child.inputtype)) {// 选择题(单选题)
                                    if (!child.userAnswer.equals(child.userAnswer_)) {
                                        isChange = true;
                                        return isChange;
                                    }
                                } else if ("checkbox".equals(child.inputtype)) {// 选择题(多选题)
                                    if (checkMoreChoose(child.userAnswer, child.userAnswer_)) {
                                        isChange = true;
                                        return isChange;
                                    }
                                }
                            } else {
                                String s = child.userAnswer.hashCode() + "";
                                if (!s.equals(child.userAnswer_)) {
                                    isChange = true;
                                    return isChange;
                                } else {
                                    // 非选择题部分对比数据
                                    if (child.dataList != null) {// 数据长度不一致直接返回true
                                        if (child.dataList.size() != child.userDateSize) {
                                            isChange = true;
                                            return isChange;
                                        } else {
                                            for (int n = 0; n < child.dataList.size(); n++) {
                                                QuestionInfo.FileData data = child.dataList.get(n);
                                                if (data.isLocalImg) {
                                                    isChange = true;
                                                    return isChange;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {// childList为空(大问题下只有FileData)
                    if (TextUtils.isEmpty(queInfo.userAnswer)) {
                        queInfo.userAnswer = "";
                    }
                    // Top-level types 2 and 14 are compared as choices. These top-level branches
                    // set isChange and fall through to the final return, except the
                    // local-attachment loop, which returns at once.
                    if ("2".equals(queInfo.firsttype) || "14".equals(queInfo.firsttype)) {
                        if ("radio".equals(queInfo.inputtype)) {// 单选题
                            if (!queInfo.userAnswer.equals(queInfo.userAnswer_)) {
                                isChange = true;
                            }
                        } else if ("checkbox".equals(queInfo.inputtype)) {// 多选题
                            if (checkMoreChoose(queInfo.userAnswer, queInfo.userAnswer_)) {
                                isChange = true;
                            }
                        }
                    } else {
                        String s = queInfo.userAnswer.hashCode() + "";
                        if (!s.equals(queInfo.userAnswer_)) {
                            isChange = true;
                        } else {
                            if (queInfo.dataList != null) {// 数据长度不一致直接返回true
                                if (queInfo.dataList.size() != queInfo.userDateSize) {
                                    isChange = true;
                                } else {
                                    for (int n = 0; n < queInfo.dataList.size(); n++) {
                                        QuestionInfo.FileData data = queInfo.dataList.get(n);
                                        if (data.isLocalImg) {
                                            isChange = true;
                                            return isChange;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * 判断数据是否改变(进行图片上传)
     * 
     * @param isUploadImage 是否上传图片
     * @return true 改变并图片进行上传 false 未改变或不上传图片
     */
    private boolean checkDataChange(boolean isUploadImage) {
        // With isUploadImage false, returns true as soon as any attachment of the current question
        // is still marked local. With true, it finds the first attachment without a server id,
        // records its owner id and index, starts its upload and returns true; the code7 result
        // calls it again after storing the id, so attachments upload one per round trip until
        // false comes back. Owners are visited in child order, with a child's third-level blanks
        // before the next child.
        boolean isChange = false;
        if (questionInfos != null && questionId != null) {
            QuestionInfo queInfo = questionInfos.get(questionId.position);
            if (queInfo != null) {
                if (queInfo.childList != null && queInfo.childList.size() > 0) {// childList不为空
                    // 一级遍历
                    for (int i = 0; i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        if (child.thirdchild != null && child.thirdchild.size() > 0) {// thirdChild不为空
                            // 空填写题遍历
                            for (int m = 0; m < child.thirdchild.size(); m++) {
                                QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                // 非选择题部分对比数据
                                for (int n = 0; third.dataList != null && n < third.dataList.size(); n++) {
                                    QuestionInfo.FileData data = third.dataList.get(n);
                                    // 添加的新数据以本地为准
                                    if (isUploadImage) {
                                        if (TextUtils.isEmpty(data.id)) {
                                            dataQuestionId = third.thirdid;
                                            dataIndex = n;
                                            // The upload name is the last path segment, for
                                            // example /sdcard/pic/a.jpg gives a.jpg, which
                                            // addOnlineData later splits into name and suffix.
                                            int index = data.url.lastIndexOf("/");
                                            String suffix = data.url.substring(index + 1);
                                            if (!isFinishing()) {
                                                pd.show();
                                            }
                                            uploadImage(data.url, suffix);
                                            isChange = true;
                                            return isChange;
                                        }
                                    } else if (data.isLocalImg) {
                                        isChange = true;
                                        return isChange;
                                    }
                                }
                            }
                        } else {// thirdchild是空
                            // 非选择题部分对比数据
                            for (int n = 0; child.dataList != null && n < child.dataList.size(); n++) {
                                QuestionInfo.FileData data = child.dataList.get(n);
                                // 添加的新数据以本地为准
                                if (isUploadImage) {
                                    if (TextUtils.isEmpty(data.id)) {
                                        dataQuestionId = child.secid;
                                        dataIndex = n;
                                        int index = data.url.lastIndexOf("/");
                                        String suffix = data.url.substring(index + 1);
                                        if (!isFinishing()) {
                                            pd.show();
                                        }
                                        uploadImage(data.url, suffix);
                                        isChange = true;
                                        return isChange;
                                    }
                                } else if (data.isLocalImg) {
                                    isChange = true;
                                    return isChange;
                                }
                            }
                        }
                    }
                } else {// childList为空(大问题下只有FileData)
                    for (int n = 0; queInfo.dataList != null && n < queInfo.dataList.size(); n++) {
                        QuestionInfo.FileData data = queInfo.dataList.get(n);
                        // 添加的新数据以本地为准
                        if (isUploadImage) {
                            if (TextUtils.isEmpty(data.id)) {
                                dataQuestionId = queInfo.firstid;
                                dataIndex = n;
                                int index = data.url.lastIndexOf("/");
                                String suffix = data.url.substring(index + 1);
                                if (!isFinishing()) {
                                    pd.show();
                                }
                                uploadImage(data.url, suffix);
                                isChange = true;
                                return isChange;
                            }
                        } else if (data.isLocalImg) {
                            isChange = true;
                            return isChange;
                        }
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * 保存完毕进行数据改变
     */
    private void changeInfo() {
        // Runs after a successful save: each owner's attachment count becomes its userDateSize and
        // every attachment loses its local mark, so checkDataChange(false) and the attachment part
        // of checkAnswerChange see the saved state. The text and choice baselines in userAnswer_
        // are not changed here.
        if (questionInfos != null && questionId != null) {
            QuestionInfo queInfo = questionInfos.get(questionId.position);
            if (queInfo != null) {
                if (queInfo.childList != null && queInfo.childList.size() > 0) {// childList不为空
                    // 一级遍历
                    for (int i = 0; i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        if (child.thirdchild != null && child.thirdchild.size() > 0) {// thirdChild不为空
                            // 空填写题遍历
                            for (int m = 0; m < child.thirdchild.size(); m++) {
                                QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                // 非选择题部分对比数据
                                if (third.dataList != null) {
                                    third.userDateSize = third.dataList.size();
                                    for (int n = 0; n < third.dataList.size(); n++) {
                                        QuestionInfo.FileData data = third.dataList.get(n);
                                        data.isLocalImg = false;
                                    }
                                }
                            }
                        } else {// thirdchild是空
                            // 非选择题部分对比数据
                            if (child.dataList != null) {
                                child.userDateSize = child.dataList.size();
                                for (int n = 0; n < child.dataList.size(); n++) {
                                    QuestionInfo.FileData data = child.dataList.get(n);
                                    data.isLocalImg = false;
                                }
                            }
                        }
                    }
                } else {// childList为空(大问题下只有FileData)
                    if (queInfo.dataList != null) {
                        queInfo.userDateSize = queInfo.dataList.size();
                        for (int n = 0; n < queInfo.dataList.size(); n++) {
                            QuestionInfo.FileData data = queInfo.dataList.get(n);
                            data.isLocalImg = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * 数据保存完设置id
     * 
     * @param dataId 保存完数据返回的id
     */
    private void setDataId(String dataId) {
        // Stores the server id from the latest upload on the attachment checkDataChange recorded,
        // matching dataQuestionId against first, second and third level ids and using dataIndex as
        // the list index. A non-empty id is what keeps the next checkDataChange(true) from
        // uploading the same file again.
        QuestionInfo queInfo = questionInfos.get(questionId.position);
        if (queInfo.childList != null && queInfo.childList.size() > 0) {// childList不为空
            // 一级遍历
            for (int i = 0; i < queInfo.childList.size(); i++) {
                QuestionInfo.Child child = queInfo.childList.get(i);
                if (child.thirdchild != null && child.thirdchild.size() > 0) {// thirdChild不为空
                    // 空填写题遍历
                    for (int m = 0; m < child.thirdchild.size(); m++) {
                        QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                        // 数据以本地为准
                        if (dataQuestionId.equals(third.thirdid)) {
                            third.dataList.get(dataIndex).id = dataId;
                        }
                    }
                } else {// thirdchild是空
                    // 数据以本地为准
                    if (dataQuestionId.equals(child.secid)) {
                        child.dataList.get(dataIndex).id = dataId;
                    }
                }
            }
        } else {// childList为空(大问题下只有FileData)
            // 数据以本地为准
            if (dataQuestionId.equals(queInfo.firstid)) {
                queInfo.dataList.get(dataIndex).id = dataId;
            }
        }
    }

    /**
     * 判断多选题改变状态
     * 
     * @param userAnswer 实时答案
     * @param userAnswer_ 历史答案
     * @return 是否改变 true 改变 false 未改变(处理()多选题判断)
     */
    private boolean checkMoreChoose(String userAnswer, String userAnswer_) {
        // The live answer carries a leading comma and the baseline does not, so only the live one
        // is cut with substring(1). Equal lengths where every live option matches a stored one
        // count as unchanged: a live value of ,1,3 against a baseline of 3,1 gives [1,3] and
        // [3,1], two matches for length two, so false. One side empty and the other not is a
        // change; both empty is not.
        boolean isChange = false;
        if (TextUtils.isEmpty(userAnswer)) {
            if (!TextUtils.isEmpty(userAnswer_)) {
                isChange = true;
            }
        } else if (TextUtils.isEmpty(userAnswer_)) {
            isChange = true;
        } else {
            // 数字
            String[] answers = userAnswer.substring(1).split(",");
            // 历史答案
            String[] answers_ = userAnswer_.split(",");

            if (answers.length != answers_.length) {
                isChange = true;
            } else {
                int count = 0;
                for (String answer : answers) {
                    for (String answer_ : answers_) {
                        if (answer.equals(answer_)) {
                            count++;
                        }
                    }
                }

                if (count != answers.length) {
                    isChange = true;
                }
            }
        }
        return isChange;
    }

    /**
     * 判断下一题时如果新数据是否大于3个
     * 
     * @param qid 点击题目id
     * @param position 位置
     * @return true 大于三个 false
     */
    private boolean checkNewData(String qid, int position) {
        // Counts the still-local attachments on the owner whose id is qid inside the question at
        // position, checking firstid, then each child's secid, then its third-level thirdid.
        // onClick refuses to open the add-image panel when this returns true, so at most three new
        // images wait for each save.
        int count = 0;
        QuestionInfo queInfo = questionInfos.get(position);

        // 数据以本地为准
        if (qid.equals(queInfo.firstid)) {
            // 非选择题部分对比数据
            for (int i = 0; queInfo.dataList != null && i < queInfo.dataList.size(); i++) {
                if (queInfo.dataList.get(i).isLocalImg) {
                    count++;
                }
            }
        } else {
            // 一级遍历
            for (int i = 0; queInfo.childList != null && i < queInfo.childList.size(); i++) {
                QuestionInfo.Child child = queInfo.childList.get(i);
                // 数据以本地为准
                if (qid.equals(child.secid)) {
                    // 非选择题部分对比数据
                    for (int n = 0; child.dataList != null && n < child.dataList.size(); n++) {
                        if (child.dataList.get(n).isLocalImg) {
                            count++;
                        }
                    }
                } else {
                    // 空填写题遍历
                    for (int m = 0; child.thirdchild != null && m < child.thirdchild.size(); m++) {
                        QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                        if (qid.equals(third.thirdid)) {
                            // 非选择题部分对比数据
                            for (int n = 0; third.dataList != null && n < third.dataList.size(); n++) {
                                if (third.dataList.get(n).isLocalImg) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return count >= 3;
    }

    /**
     * 检查是否提交
     */
    private void checkCommitExam() {
        // Builds the confirmation text from doCount and the number of ids; for example 10
        // questions with 7 done shows a red 3 in the unfinished message, while equal counts give
        // the finished wording for an exam or homework. State 0 makes showCommitExamDialog delay
        // the confirm button.
        String mess;
        if (doCount == ids.size()) {
            mess = "已完成本次" + (isExam ? "考试" : "作业") + "，是否确定提交?";
        } else {
            mess = "还有 <font color=#fd5f5e>" + (ids.size() - doCount) + "</font> 题未做，是否确定提交?";
        }
        showCommitExamDialog(mess, 0);
    }

    /**
     * 提交试卷方法
     */
    private void commitAction() {
        // Submitting uses the same pipeline as leaving a question: isCommit makes the code3 save
        // handler go on to commitExamInfo, and clickQuestionId points at the current question.
        // Pending uploads run first; otherwise a changed answer is saved, and an unchanged one is
        // submitted at once.
        isCommit = true;
        // 判断有无文件修改并上传
        if (checkDataChange(true)) {
            // 数据改变
            clickQuestionId = questionId;
        } else {
            // 数据没改变判断答案是否改变
            if (checkAnswerChange()) {
                clickQuestionId = questionId;
                if (!isFinishing()) {
                    pd.show();
                }
                saveExamInfo();
            } else {// 答案未改变直接提交成绩
                if (!isFinishing()) {
                    pd.show();
                }
                commitExamInfo();
            }
        }
    }

    /**
     * 判断是否做过题改变
     * 
     * @param isCheck 是否需要判断改变了
     * @return true 改变 false 未改变
     */
    private boolean checkExitChange(boolean isCheck) {
        // With isCheck on an editable attempt, a pending change opens the save-before-exit dialog
        // and returns true without finishing. In every other case the countdown stops,
        // questionUtil is cleared and the activity finishes, and false is returned.
        boolean isChange = false;
        if (isCheck && !isShow) {
            if (checkDataChange(false) || checkAnswerChange()) {
                showExitWithChangeDialog();
                isChange = true;
            } else {
                timeDownUtil.closeTimer();
                questionUtil.clearData();
                finish();
            }
        } else {
            timeDownUtil.closeTimer();
            questionUtil.clearData();
            finish();
        }
        return isChange;
    }

    /**
     * 显示图片功能方法
     * 
     * @param path 图片显示地址
     */
    private void showImageAction(String path) {
        // Loads the path through the shared image loader into a throwaway ImageView and opens the
        // viewer only when a bitmap arrives; failure and cancel show nothing.
        AbleApplication.iLoader.displayImage(path, new ImageView(this), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    showImageDialog(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * 显示图片Dialog
     * 
     * @param bm 显示bitmap
     */
    public void showImageDialog(Bitmap bm) {
        // The viewer fills the screen size kept in AbleApplication on a translucent black
        // background, and a tap on the photo closes it; nothing is shown once the activity is
        // finishing.
        if (!isFinishing()) {
            if (showImageDialog == null) {
                showImageDialog = new Dialog(this, R.style.dialogStyle);
            }
            ImageView image = new ImageView(this);
            image.setImageBitmap(bm);
            image.setBackgroundColor(Color.parseColor("#CC000000"));
            // Attach a PhotoViewAttacher, which takes care of all of the zooming functionality.
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(this, image);
            photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (!isFinishing() && showImageDialog != null) {
                        showImageDialog.dismiss();
                    }
                }
            });
            showImageDialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
            showImageDialog.show();
        }
    }

    /**
     * 删除图片Dialog
     */
    private void showDeleteDataDialog() {
        // Built once; confirming shows progress and sends deleteDataId, which onClick set just
        // before, to the delete endpoint, and the code8 result then removes the attachment from
        // the view.
        if (!isFinishing()) {
            if (deleteDataDialog == null) {
                deleteDataDialog = new MyAlertDialog.Builder(this).setTitle("删除提示").setMessage("确认删除附件?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (!isFinishing()) {
                            pd.show();
                        }
                        // 删除图片
                        deleteData();
                    }
                }).setNegativeButton("取消", null).create();
            }
            deleteDataDialog.show();
        }
    }

    /**
     * 显示重做Dialog
     */
    private void showRedoExamDialog() {
        // The message embeds redoCount as it was when the dialog was first built. Confirming asks
        // ExamUtils to apply for a redo, and the code15 result closes the screen with a result
        // code derived from the server's type.
        if (!isFinishing()) {
            if (redoExamDialog == null) {
                String msg = getResources().getString(R.string.course_do_exam_count, "" + redoCount);
                redoExamDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (!isFinishing()) {
                            pd.show();
                        }
                        ExamUtils.applyRedo(handler, "12", "申请重做", examId, recruitId, studentExamId, code15);
                    }
                }).setNegativeButton("取消", null).create();
            }
            redoExamDialog.show();
        }
    }

    /**
     * 显示提交试卷Dialog
     */
    private void showCommitExamDialog(String info, int state) {
        // A new dialog is built on every call and examSure is rebound to its confirm button, which
        // the code9 steps update. For any state other than 4 the button starts disabled with
        // commitTime 6, so it shows 6s, then 5s and so on once a second and enables at 0; state 4
        // enables it at once.
        if (!isFinishing()) {
            commitExamDialog = new Dialog(this, R.style.dialogStyle);
            View v = View.inflate(this, R.layout.course_homework_dialog, null);
            TextView time = (TextView) v.findViewById(R.id.time);
            TextView time1 = (TextView) v.findViewById(R.id.time1);
            TextView time2 = (TextView) v.findViewById(R.id.time2);
            TextView limit = (TextView) v.findViewById(R.id.limit);
            TextView flag = (TextView) v.findViewById(R.id.flag);
            TextView mess = (TextView) v.findViewById(R.id.mess);
            TextView cancel = (TextView) v.findViewById(R.id.cancel);
            examSure = (TextView) v.findViewById(R.id.sure);

            time.setVisibility(View.GONE);
            time1.setVisibility(View.GONE);
            time2.setVisibility(View.GONE);
            limit.setVisibility(View.GONE);
            flag.setVisibility(View.GONE);

            mess.setText(Html.fromHtml(info));
            cancel.setTextColor(Color.parseColor("#529BF3"));
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeDialog(commitExamDialog);
                    handler.removeMessages(code9);
                    commitTime = -1;
                }
            });
            examSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeDialog(commitExamDialog);
                    commitAction();
                }
            });
            commitExamDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
            commitExamDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeMessages(code9);
                    commitTime = -1;
                }
            });
            commitExamDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.removeMessages(code9);
                    commitTime = -1;
                }
            });
            commitExamDialog.show();

            if (state != 4) {
                examSure.setEnabled(false);
                commitTime = 6;
                handler.sendEmptyMessage(code9);
            } else {
                examSure.setTextColor(Color.parseColor("#529BF3"));
                examSure.setEnabled(true);
                examSure.setText("确认");
            }
        }
    }

    /**
     * 显示答案Dialog
     */
    @SuppressLint("ResourceAsColor")
    private void showShowAnswerDialog() {
        // The warning that viewing answers blocks a redo is included unless courseState is 3 or
        // the task has isObject 1 with no redo pending. Because the dialog is cached, the text
        // chosen on the first call is kept for later calls. Confirming calls
        // updateLockAnswerState, whose code10 result switches to answer display.
        if (!isFinishing()) {
            String info;
            if (courseState != 3) {
                if (isObject == 1 && !isApplyReDo) {
                    info = "1、选择题选项顺序为随机排列，若要核对答案，请以选项内容为准";
                } else {
                    info = "1、查看答案后不可重做哦，确定吗<br><br>2、选择题选项顺序为随机排列，若要核对答案，请以选项内容为准";
                }
            } else {
                info = "1、选择题选项顺序为随机排列，若要核对答案，请以选项内容为准";
            }
            if (showAnswerDialog == null) {
                showAnswerDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setGravity(Gravity.LEFT).setButtonColor(Color.WHITE, Color.WHITE, R.color.green_color).setMessage(info)
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeDialog(showAnswerDialog);
                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeDialog(showAnswerDialog);
                                if (!isFinishing()) {
                                    pd.show();
                                }
                                updateLockAnswerState();
                            }
                        }).create();
            }
            showAnswerDialog.show();
        }
    }

    /**
     * 退出时题目有改变
     */
    private void showExitWithChangeDialog() {
        // Saving sets isExit so the code3 result exits; when attachments still need uploading the
        // code7 chain ends in a save and then the exit. The exit button finishes without saving.
        if (!isFinishing()) {
            if (exitWithChangeDialog == null) {
                exitWithChangeDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否退出前保存答案？").setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isExit must be set before the upload or save starts, because the result
                        // handlers read it when the request returns.
                        isExit = true;
                        if (checkDataChange(true)) {
                            return;
                        } else {
                            if (checkAnswerChange()) {
                                if (!isFinishing()) {
                                    pd.show();
                                }
                                saveExamInfo();
                            }
                        }
                    }

                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkExitChange(false);
                    }
                }).create();
            }
            exitWithChangeDialog.show();
        }
    }

    /**
     * 无问题时废弃界面
     */
    private void showNoQuestionDialog() {
        // Not cancelable, but back and the button both dismiss it and finish the activity without
        // checking for changes.
        if (!isFinishing()) {
            MyAlertDialog noQuestionDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("试卷没有题目可做").setPositiveButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    checkExitChange(false);
                }
            }).setCancelable(false).show();
            noQuestionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        checkExitChange(false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 考试界面废弃
     */
    private void showNoTimeDialog() {
        // Shown when the server reports no time left or the time request fails; back and the
        // button both finish without saving.
        if (!isFinishing()) {
            MyAlertDialog noTimeDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("考试已结束，不可进入做题").setCancelable(false).setPositiveButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    checkExitChange(false);
                }
            }).show();
            noTimeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        checkExitChange(false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 提交试卷失败
     */
    private void showTimeEndCommitFailDialog() {
        // Shown after the countdown reached zero and a save, upload or submit failed; back is
        // swallowed so the user must retry the submit or leave. The dialog is built once, while
        // the key listener is set again on each call.
        if (!isFinishing()) {
            if (timeEndCommitFailDialog == null) {
                timeEndCommitFailDialog = new MyAlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示").setMessage("试卷提交失败，请重新提交").setPositiveButton("提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeDialog(timeEndCommitFailDialog);
                        commitAction();
                    }

                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeDialog(timeEndCommitFailDialog);
                        checkExitChange(false);
                    }
                }).create();
            }
            timeEndCommitFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    return false;
                }
            });
            timeEndCommitFailDialog.show();
        }
    }

    /**
     * 结束时间交卷提醒
     */
    private void showEndTimeCommitDialog() {
        // Shown by timeListener at zero and not cancelable, and onKeyDown ignores back while it is
        // up; the listener given is this activity, whose onClick branch for positiveButton runs
        // commitAction.
        if (!isFinishing()) {
            if (endTimeCommitDialog == null) {
                endTimeCommitDialog = new CustomDialog(this).setBackgroundColor(getResources().getColor(android.R.color.white)).setOnPositiveButtonClickListener(this);
                endTimeCommitDialog.setCancelable(false);
            }
            endTimeCommitDialog.show("温馨提示", "考试时间结束啦，必须交卷咯…");
        }
    }
    
    /**
     * Shown after a peer-reviewed exam is submitted; a deadline string longer than 9 characters is
     * cut to its first 10, and the review count comes from toCorrectCountTotal. The text is fixed
     * when the dialog is first built, and back is swallowed so the button, which finishes the
     * activity, is the only way out.
     */
    private void showAssessmentEndTimeDialog(){
    	if (!isFinishing()){
    		if(!TextUtils.isEmpty(assessmentEndTime) && assessmentEndTime.length() > 9){
    			assessmentEndTime = assessmentEndTime.substring(0,10);
    		}
        	if(assessmentEndTimeDialog == null) {
        		assessmentEndTimeDialog = new MyAlertDialog.Builder(this).setCancelable(false).setTitle("重要提示")
                        .setMessage("这是一个互评考试，提交试卷后你需要在 "+assessmentEndTime+" 日前，评阅"+toCorrectCountTotal+"份其他同学的试卷后本次考试才算完成！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeDialog(assessmentEndTimeDialog);
                                checkExitChange(false);
                            }
                        }).create();
        	}
        	assessmentEndTimeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    return false;
				}
			});
            assessmentEndTimeDialog.show();
    	}
    }

    /**
     * One dispatcher for every clickable view of the screen and of its helpers, told apart by view
     * id; helper views carry their data in the tag, such as a QuestionId, an AddImgObject, an
     * OptionLayoutObject or the audio url.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftBtn) {
            // In an editable exam the back button saves any change and exits when the save returns
            // through isExit, uploading attachments first when needed; homework and viewing go
            // straight to checkExitChange, which may ask before leaving.
            if (isExam) {
                if (!isShow) {
                    if (checkDataChange(false) || checkAnswerChange()) {
                        isExit = true;
                        if (checkDataChange(true)) {
                            return;
                        } else {
                            if (checkAnswerChange()) {
                                if (!isFinishing()) {
                                    pd.show();
                                }
                                saveExamInfo();
                                return;
                            }
                        }
                    }
                }
            }
            checkExitChange(true);
        } else if (v.getId() == R.id.commitExam) {
            // Ignored while a submit runs. In viewing mode the button is the redo request:
            // homework with isObject 1 asks the server directly, other homework opens
            // TransactionHandlerActivity for result 1002, and exams do nothing here.
            if (!isCommit) {
                if (isShow) {
                    if (isApplyReDo) {
                        Intent it = new Intent(this, TransactionHandlerActivity.class);
                        if (!isExam) {
                            if (isObject == 1) {
                                showRedoExamDialog();
                            } else {
                                it.putExtra("tranType", 1);
                                it.putExtra("studentExamId", studentExamId);
                                it.putExtra("examId", examId);
                                it.putExtra("recruitId", recruitId);
                                startActivityForResult(it, 1002);
                            }
                        }
                    }
                } else {
                    // doCount counts positions 1 to ids.size() whose done flag is 1; the positions
                    // are contiguous from 1 because handQuestionIdJson numbers them that way.
                    doCount = 0;
                    for (int i = 0; i < ids.size(); i++) {
                        if ("1".equals(ids.get(i + 1).done)) {
                            doCount++;
                        }
                    }
                    checkCommitExam();
                }
            }
        } else if (v.getId() == R.id.arrowLayout) {
            // The arrow toggles between the expanded number grid and the collapsed bar.
            if (numberUtil.getVView().getVisibility() == View.VISIBLE) {
                numberUtil.updateShowState(View.VISIBLE, View.GONE);
            } else {
                numberUtil.updateShowState(View.INVISIBLE, View.VISIBLE);
            }
        } else if (v.getId() == R.id.vnumberLayout) {
            numberUtil.updateShowState(View.VISIBLE, View.GONE);
        } else if (v.getId() == R.id.nubmer || v.getId() == R.id.nubmer_) {
            // Number buttons carry their QuestionId in the tag, and isNext 0 jumps to that
            // question.
            if (v.getTag() != null && v.getTag() instanceof QuestionId) {
                QuestionId id = (QuestionId) v.getTag();
                isNextOrBackItem(0, id);
            }
        } else if (v.getId() == R.id.addImg) {// 添加图片按钮
            hideSoftKeyBoard();
            if (v.getTag() != null && v.getTag() instanceof BaseUtil.AddImgObject) {
                BaseUtil.AddImgObject obj = (BaseUtil.AddImgObject) v.getTag();
                // The add placeholder opens the image source panel unless viewing or three new
                // images are pending; any other tag is an existing attachment, opened in the video
                // player when its path ends in mp3, wma, avi, mkv, mov, wmv or mp4 and in the
                // image viewer otherwise.
                if (obj.isAdd) {
                    if (!isShow) {
                        questionUtil.setCurrentAddImgObj(obj);
                        if (checkNewData(obj.qid, obj.position)) {
                            cancelToast(-1);
                            showToast("每次最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;张图片哦!");
                        } else {
                            addImgUtil.showAddImgView();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(obj.imgPath)) {
                         // 音视频文件跳转播放，其他按图片显示
                         if (!obj.imgPath.toLowerCase().endsWith("mp3") &&
                         !obj.imgPath.toLowerCase().endsWith("wma") &&
                         !obj.imgPath.toLowerCase().endsWith("avi") &&
                         !obj.imgPath.toLowerCase().endsWith("mkv") &&
                         !obj.imgPath.toLowerCase().endsWith("mov") &&
                         !obj.imgPath.toLowerCase().endsWith("wmv") && !obj.imgPath.toLowerCase().endsWith("mp4")) {
                         showImageAction(obj.imgPath);
                         } else {
                        	 Intent it = new Intent();
                             it.setClass(this, HomeworkVideoplayActivity.class);
                             it.putExtra("videopath", obj.imgPath);
                             it.putExtra("interfaceDataId", obj.interfaceDataId);
                             startActivity(it);
                         }
                    } else {
                        showImageAction(obj.imgPath);
                    }
                }
            }
        } else if (v.getId() == R.id.deleteImg) {// 删除图片按钮
            if (!isShow) {
                if (v.getTag() != null && v.getTag() instanceof BaseUtil.AddImgObject) {
                    BaseUtil.AddImgObject obj = (BaseUtil.AddImgObject) v.getTag();
                    questionUtil.setCurrentAddImgObj(obj);
                    // An attachment without a server id exists only locally and is removed from
                    // the view at once; one with an id is deleted on the server after
                    // confirmation.
                    if (TextUtils.isEmpty(obj.dataId)) {// 不存在id
                        deleteDataId = "";
                        questionUtil.deleteDataImg();
                    } else {// 存在id需要删除
                        deleteDataId = obj.dataId;
                        showDeleteDataDialog();
                    }
                }
            }
        } else if (v.getId() == R.id.cancelImg) {
            addImgUtil.toCancelImg();
        } else if (v.getId() == R.id.photoImg) {
            // The gallery needs storage permission and the camera also needs camera permission;
            // this screen only checks and reports, it does not request them.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                addImgUtil.toPhotoImg();
            } else {
                cancelToast(-1);
                showToast("请检查存储权限");
            }
        } else if (v.getId() == R.id.cameraImg) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    addImgUtil.toCameraImg();
                } else {
                    cancelToast(-1);
                    showToast("请检查相机权限");
                }
            } else {
                cancelToast(-1);
                showToast("请检查存储权限");
            }
        } else if (v.getId() == R.id.optionLayout) {
            if (!isShow) {
                if (v.getTag() != null && v.getTag() instanceof BaseUtil.OptionLayoutObject) {
                    BaseUtil.OptionLayoutObject obj = (BaseUtil.OptionLayoutObject) v.getTag();
                    // Option taps go to the single or multiple choice update on questionUtil by
                    // input type; viewing mode changes nothing.
                    if ("radio".equals(obj.type)) {
                        questionUtil.updateSingleOption(obj, false);
                    } else if ("checkbox".equals(obj.type)) {
                        questionUtil.updateMoreOption(obj, false);
                    }
                }
            }
        } else if (v.getId() == R.id.pause) { // 听力
            if (v.getTag() == null) {
                cancelToast(-1);
                showToast("听力地址异常，请联系客服解决");
            } else {
                String listenerUrl = v.getTag().toString();
                // The player state picks the action: released prepares the url, accepting only
                // .mp3, playing pauses, paused resumes, and stopped prepares again; the progress
                // dialog shown while preparing is dismissed by onVoicePlay state 2.
                if (voicePlayUtil.getState() == voicePlayUtil.state_release) {
                    if (!listenerUrl.toLowerCase().endsWith(".mp3")) {
                        cancelToast(-1);
                        showToast("听力文件格式有误");
                    } else {
                        if (!isFinishing()) {
                            pd.show();
                        }
                        voicePlayUtil.playPrepared(listenerUrl, this);
                    }
                } else if (voicePlayUtil.getState() == voicePlayUtil.state_play) {
                    voicePlayUtil.playPause();
                    v.setBackgroundResource(R.drawable.video_play_press);
                } else if (voicePlayUtil.getState() == voicePlayUtil.state_pause) {
                    voicePlayUtil.playStart();
                    v.setBackgroundResource(R.drawable.video_pause_press);
                } else if (voicePlayUtil.getState() == voicePlayUtil.state_stop) {
                    if (!isFinishing()) {
                        pd.show();
                    }
                    voicePlayUtil.playPrepare();
                }
            }
        } else if (v.getId() == R.id.showAnswer) {
            showShowAnswerDialog();
        } else if (v.getId() == R.id.positiveButton) {
            // positiveButton is the id this branch uses for the end-time dialog's button, which
            // submits.
            commitAction();
        }
    }

    /**
     * Records the baseline for the owner whose id is qid inside the question at position, checking
     * firstid, then each child's secid, then each third-level thirdid. Input stores the hash
     * string of the content, radio the content itself, and checkbox sets the live answer with a
     * leading comma and the baseline without one, so content 1,3 gives a live ,1,3 and a baseline
     * 1,3. Data only numbers the attachments 0 to n-1 so deleteData can find them; empty content
     * counts as an empty string.
     */
    @Override
    public void initContent(String qid, String qcontent, String qtype, int position) {
        if (TextUtils.isEmpty(qcontent)) {
            qcontent = "";
        }
        QuestionInfo queInfo = questionInfos.get(position);
        if (qid != null && queInfo != null) {
            if (qid.equals(queInfo.firstid)) {
                if (qtype.equals("data")) {
                    // 非选择题部分对比数据
                    for (int d = 0; queInfo.dataList != null && d < queInfo.dataList.size(); d++) {
                        queInfo.dataList.get(d).position = d;
                    }
                } else if (qtype.equals("input")) {// 填空题
                    queInfo.userAnswer_ = qcontent.hashCode() + "";
                } else if (qtype.equals("checkbox")) {// 多选题
                    if (!TextUtils.isEmpty(qcontent)) {
                        if (qcontent.startsWith(",")) {
                            queInfo.userAnswer = qcontent;
                        } else {
                            queInfo.userAnswer = "," + qcontent;
                        }
                    }
                    if (qcontent.startsWith(",")) {
                        queInfo.userAnswer_ = qcontent.substring(1);
                    } else {
                        queInfo.userAnswer_ = qcontent;
                    }
                } else if (qtype.equals("radio")) {// 单选题
                    queInfo.userAnswer_ = qcontent;
                }
            } else {
                // 一级遍历
                if (queInfo.childList != null && queInfo.childList.size() > 0) {
                    for (int i = 0; i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        // 数据以本地为准
                        if (qid.equals(child.secid)) {
                            if (qtype.equals("data")) {
                                // 非选择题部分对比数据
                                for (int d = 0; child.dataList != null && d < child.dataList.size(); d++) {
                                    child.dataList.get(d).position = d;
                                }
                            } else if (qtype.equals("input")) {// 填空题
                                child.userAnswer_ = qcontent.hashCode() + "";
                            } else if (qtype.equals("checkbox")) {// 多选题
                                if (!TextUtils.isEmpty(qcontent)) {
                                    if (qcontent.startsWith(",")) {
                                        child.userAnswer = qcontent;
                                    } else {
                                        child.userAnswer = "," + qcontent;
                                    }
                                }
                                if (qcontent.startsWith(",")) {
                                    child.userAnswer_ = qcontent.substring(1);
                                } else {
                                    child.userAnswer_ = qcontent;
                                }
                            } else if (qtype.equals("radio")) {// 单选题
                                child.userAnswer_ = qcontent;
                            }
                        } else {
                            // 空填写题遍历
                            if (child.thirdchild != null && child.thirdchild.size() > 0) {
                                for (int m = 0; m < child.thirdchild.size(); m++) {
                                    QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                    // 数据以本地为准
                                    if (qid.equals(third.thirdid)) {
                                        if (qtype.equals("data")) {
                                            // 非选择题部分对比数据
                                            for (int d = 0; third.dataList != null && d < third.dataList.size(); d++) {
                                                third.dataList.get(d).position = d;
                                            }
                                        } else if (qtype.equals("input")) {// 填空题
                                            third.userAnswer_ = qcontent.hashCode() + "";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies one edit from the question view to the live answer and refreshes the done flag in
     * ids and on the number bar. Radio replaces the answer and always marks done, checkbox toggles
     * one option, input stores the trimmed text and data appends a local attachment and always
     * marks done. For checkbox and input edits on sub-questions, done is true when any leaf of the
     * question has text or attachments.
     */
    @Override
    public void updateContent(String qid, String qcontent, String qtype, int position) {
        QuestionInfo queInfo = questionInfos.get(position);
        if (qid != null && queInfo != null) {
            if (qtype.equals("radio")) {
                // 数据以本地为准
                if (qid.equals(queInfo.firstid)) {
                    queInfo.userAnswer = qcontent;
                } else {
                    // 一级遍历
                    for (int i = 0; queInfo.childList != null && i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        if (qid.equals(child.secid)) {
                            child.userAnswer = qcontent;
                            break;
                        }
                    }
                }
                ids.get(position).done = "1";
                numberUtil.updateNumberIsDone(position, true, isShowCorrentAnswer, isCheckAnswer);
            } else if (qtype.equals("checkbox")) {
                boolean isDone = false;
                // 数据以本地为准
                if (qid.equals(queInfo.firstid)) {
                    // Options are toggled by padding with commas: with ,1,3 and option 3, the
                    // string ,1,3, contains ,3, so it becomes ,1, and the trailing comma is
                    // stripped to ,1; option 2 is not found and is appended as ,1,3,2; removing
                    // the only option leaves an empty string, which clears done.
                    if (TextUtils.isEmpty(queInfo.userAnswer)) {
                        queInfo.userAnswer = "," + qcontent;
                    } else if ((queInfo.userAnswer + ",").contains("," + qcontent + ",")) {
                        queInfo.userAnswer = (queInfo.userAnswer + ",").replace("," + qcontent + ",", ",").replaceAll(",$", "");
                    } else if (!(queInfo.userAnswer + ",").contains("," + qcontent + ",")) {
                        queInfo.userAnswer += "," + qcontent;
                    }

                    if (!TextUtils.isEmpty(queInfo.userAnswer)) {
                        isDone = true;
                    } else {
                        isDone = false;
                    }
                } else {
                    // 一级遍历
                    for (int i = 0; queInfo.childList != null && i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        // 空填写题遍历
                        if (child.thirdchild != null && child.thirdchild.size() > 0) {
                            for (int m = 0; m < child.thirdchild.size(); m++) {
                                QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                if (!TextUtils.isEmpty(third.userAnswer)) {
                                    isDone = true;
                                } else if (third.dataList != null && third.dataList.size() > 0) {
                                    isDone = true;
                                }
                            }
                        } else {
                            // 数据以本地为准
                            if (qid.equals(child.secid)) {
                                if (TextUtils.isEmpty(child.userAnswer)) {
                                    child.userAnswer = "," + qcontent;
                                } else if ((child.userAnswer + ",").contains("," + qcontent + ",")) {
                                    child.userAnswer = (child.userAnswer + ",").replace("," + qcontent + ",", ",").replaceAll(",$", "");
                                } else if (!(child.userAnswer + ",").contains("," + qcontent + ",")) {
                                    child.userAnswer += "," + qcontent;
                                }
                            }

                            if (!TextUtils.isEmpty(child.userAnswer)) {
                                isDone = true;
                            } else if (child.dataList != null && child.dataList.size() > 0) {
                                isDone = true;
                            }
                        }
                    }
                }
                ids.get(position).done = isDone ? "1" : "0";
                numberUtil.updateNumberIsDone(position, isDone, isShowCorrentAnswer, isCheckAnswer);
            } else if (qtype.equals("input")) {
                boolean isDone = false;
                // The text is trimmed before it is stored, so an answer of only spaces counts as
                // not done.
                String s = qcontent.trim();
                // 数据以本地为准
                if (qid.equals(queInfo.firstid)) {
                    queInfo.userAnswer = s;

                    // 判断做题状态
                    if (!TextUtils.isEmpty(queInfo.userAnswer)) {
                        isDone = true;
                    } else {
                        if (queInfo.dataList != null && queInfo.dataList.size() > 0) {
                            isDone = true;
                        } else {
                            isDone = false;
                        }
                    }
                } else {
                    // 一级遍历
                    for (int i = 0; queInfo.childList != null && i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        // 空填写题遍历
                        if (child.thirdchild != null && child.thirdchild.size() > 0) {
                            for (int m = 0; m < child.thirdchild.size(); m++) {
                                QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                // 数据以本地为准
                                if (qid.equals(third.thirdid)) {
                                    third.userAnswer = s;
                                }
                                // 判断做题状态
                                if (!TextUtils.isEmpty(third.userAnswer)) {
                                    isDone = true;
                                } else if (third.dataList != null && third.dataList.size() > 0) {
                                    isDone = true;
                                }
                            }
                        } else {
                            // 数据以本地为准
                            if (qid.equals(child.secid)) {
                                child.userAnswer = s;
                            }
                            // 判断做题状态
                            if (!TextUtils.isEmpty(child.userAnswer)) {
                                isDone = true;
                                continue;
                            } else if (child.dataList != null && child.dataList.size() > 0) {
                                isDone = true;
                                continue;
                            }
                        }
                    }
                }
                ids.get(position).done = isDone ? "1" : "0";
                numberUtil.updateNumberIsDone(position, isDone, isShowCorrentAnswer, isCheckAnswer);
            } else if (qtype.equals("data")) {
                // 数据以本地为准
                if (qid.equals(queInfo.firstid)) {
                    if (queInfo.dataList == null) {
                        queInfo.dataList = new ArrayList<QuestionInfo.FileData>();
                    }
                    // A new attachment has no server id and is marked local, so checkDataChange
                    // uploads it and checkNewData counts it; its position is the list size before
                    // adding, continuing the numbering from initContent.
                    QuestionInfo.FileData data = new QuestionInfo().new FileData();
                    data.isLocalImg = true;
                    data.url = qcontent;
                    data.position = queInfo.dataList.size();
                    queInfo.dataList.add(data);
                } else {
                    // 一级遍历
                    for (int i = 0; queInfo.childList != null && i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        // 空填写题遍历
                        if (child.thirdchild != null && child.thirdchild.size() > 0) {
                            for (int m = 0; m < child.thirdchild.size(); m++) {
                                QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                // 数据以本地为准
                                if (qid.equals(third.thirdid)) {
                                    if (third.dataList == null) {
                                        third.dataList = new ArrayList<QuestionInfo.FileData>();
                                    }
                                    QuestionInfo.FileData data = new QuestionInfo().new FileData();
                                    data.isLocalImg = true;
                                    data.url = qcontent;
                                    data.position = third.dataList.size();
                                    third.dataList.add(data);
                                }
                            }
                        } else {
                            // 数据以本地为准
                            if (qid.equals(child.secid)) {
                                if (child.dataList == null) {
                                    child.dataList = new ArrayList<QuestionInfo.FileData>();
                                }
                                QuestionInfo.FileData data = new QuestionInfo().new FileData();
                                data.isLocalImg = true;
                                data.url = qcontent;
                                data.position = child.dataList.size();
                                child.dataList.add(data);
                            }
                        }
                    }
                }
                ids.get(position).done = "1";
                numberUtil.updateNumberIsDone(position, true, isShowCorrentAnswer, isCheckAnswer);
            }
        }
    }

    /**
     * Removes, from the owner named by qid, the attachment whose position field equals index
     * rather than the one at that list slot, since positions stay fixed after earlier removals.
     * Then recomputes done over all leaves of the question and updates ids and the number bar.
     */
    @Override
    public void deleteData(String qid, String dataId, int index, int position) {
        boolean isDone = false;
        QuestionInfo queInfo = questionInfos.get(position);
        if (queInfo.childList != null && queInfo.childList.size() > 0) {
            // 一级遍历
            for (int i = 0; i < queInfo.childList.size(); i++) {
                QuestionInfo.Child child = queInfo.childList.get(i);
                // 空填写题遍历
                if (child.thirdchild != null && child.thirdchild.size() > 0) {
                    for (int m = 0; m < child.thirdchild.size(); m++) {
                        QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                        ArrayList<QuestionInfo.FileData> datas = third.dataList;
                        // 数据以本地为准
                        if (qid.equals(third.thirdid) && datas != null) {
                            for (int n = 0; n < datas.size(); n++) {
                                if (datas.get(n).position == index) {
                                    datas.remove(n);
                                    break;
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(third.userAnswer)) {
                            isDone = true;
                        } else if (datas != null && datas.size() > 0) {
                            isDone = true;
                        }
                    }
                } else {
                    ArrayList<QuestionInfo.FileData> datas = child.dataList;
                    // 数据以本地为准
                    if (qid.equals(child.secid) && datas != null) {
                        for (int n = 0; datas != null && n < datas.size(); n++) {
                            if (datas.get(n).position == index) {
                                datas.remove(n);
                                break;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(child.userAnswer)) {
                        isDone = true;
                    } else if (datas != null && datas.size() > 0) {
                        isDone = true;
                    }
                }
            }
        } else {
            ArrayList<QuestionInfo.FileData> datas = queInfo.dataList;
            // 数据以本地为准
            if (qid.equals(queInfo.firstid) && datas != null) {
                for (int i = 0; datas != null && i < datas.size(); i++) {
                    if (datas.get(i).position == index) {
                        datas.remove(i);
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(queInfo.userAnswer)) {
                isDone = true;
            } else if (datas != null && datas.size() > 0) {
                isDone = true;
            }
        }
        ids.get(position).done = isDone ? "1" : "0";
        numberUtil.updateNumberIsDone(position, isDone, isShowCorrentAnswer, isCheckAnswer);
    }

    /**
     * 获取题目ids
     */
    private void getQuestionIds() {
        // Every request clears and refills the shared hashMap before handing it to
        // ThreadPoolUtils, so each must be built completely before the next one starts; this one
        // answers as code1.
        hashMap.clear();
        hashMap.put("stuExamId", studentExamId);
        hashMap.put("recruitId", recruitId);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("examId", examId);
        ThreadPoolUtils.execute(handler, urlQuestionIds, hashMap, code1, code1);
    }

    /**
     * 获取所有题目
     */
    private void getQuestionInfos() {
        // Without the three ids no request is sent and only the progress dialog closes; the id
        // list is sent as a JSON array and the answer arrives as code2.
        if (TextUtils.isEmpty(studentExamId) || TextUtils.isEmpty(examId) || TextUtils.isEmpty(recruitId)) {
            if (!isFinishing()) {
                pd.dismiss();
            }
        } else {
            hashMap.clear();
            hashMap.put("stuExamId", studentExamId);
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("recruitId", recruitId);
            hashMap.put("examId", examId);
            hashMap.put("questionIds", gson.toJson(questionIdList));
            ThreadPoolUtils.execute(handler, urlQuestionInfos, hashMap, code2, code2);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String imgPath, String nameWithSuffix) {
        // Keeps the name for addOnlineData, which runs when the upload reports what 4; a
        // compressed copy bounded by 480 by 800 is sent when FileUtil returns a path, otherwise
        // the original file.
        this.nameWithSuffix = nameWithSuffix;
        HashMap<String, File> files = new HashMap<String, File>();
        String name = FileUtil.getCompressImagePath(imgPath, 480, 800);
        files.put(nameWithSuffix, TextUtils.isEmpty(name) ? new File(imgPath) : new File(name));
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }
    
    /**
     * 上传图片后添加接口
     */
    private void addOnlineData(String uploadUrl){
    	int index = nameWithSuffix.lastIndexOf(".");
    	hashMap.clear();
        hashMap.put("name", nameWithSuffix);
        hashMap.put("suffix", nameWithSuffix.substring(index+1));//后缀
        hashMap.put("url", !uploadUrl.startsWith("http://") ? IP.BASE_IMG + uploadUrl:uploadUrl);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("dataType", "2");
        ThreadPoolUtils.execute(handler, urlAddOnlineData, hashMap, code7);
    }

    /**
     * 组装提交答案json
     * 
     * @param flag 是否是单选(1)或者多选(2)
     * @param qid 题目id
     * @param userAnswer 用户答案
     * @param datas 图片数组
     */
    private JSONObject getAnswerJson(int flag, String qid, String userAnswer, ArrayList<QuestionInfo.FileData> datas) {
        // Builds one answer entry. answerIds holds one value for single choice, the comma list
        // split into separate values for multiple choice, so ,1,3 becomes [1,3], and the text for
        // other kinds, with an empty string when there is no answer. dataIds lists the owner's
        // attachment ids in order; each call site reaches saveExamInfo only after
        // checkDataChange(true) has returned false.
        JSONObject queJson = new JSONObject();
        try {
            queJson.put("deviceType", "1");
            queJson.put("examId", examId);
            queJson.put("userId", AbleApplication.userId);
            queJson.put("stuExamId", studentExamId);
            queJson.put("questionId", qid);
            queJson.put("recruitId", recruitId);

            JSONArray answers = new JSONArray();
            if (flag == 1) {// 单选
                answers.put(userAnswer);
            } else if (flag == 2) {// 多选
                if (TextUtils.isEmpty(userAnswer)) {
                    answers.put("");
                } else {
                    String[] ids;
                    if (userAnswer.startsWith(",")) {
                        ids = userAnswer.substring(1).split(",");
                    } else {
                        ids = userAnswer.split(",");
                    }
                    for (String id : ids) {
                        answers.put(id);
                    }
                }
            } else {// 填空题
                if (TextUtils.isEmpty(userAnswer)) {
                    answers.put("");
                } else {
                    answers.put(userAnswer);
                }
            }
            queJson.put("answerIds", answers);

            JSONArray dataIds = new JSONArray();
            for (int d = 0; datas != null && d < datas.size(); d++) {
                dataIds.put(datas.get(d).id);
            }
            queJson.put("dataIds", dataIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queJson;
    }

    /**
     * 保存答案
     */
    private void saveExamInfo() {
        // Saves only the question at questionId's position, and the code3 result then decides
        // through isExit, isCommit and clickQuestionId what happens next. Choice children of a
        // non-choice question are sent with flag 1 or 2, and other leaves with flag 3 together
        // with their attachments.
        try {
            JSONArray queJsons = new JSONArray();
            QuestionInfo queInfo = questionInfos.get(questionId.position);
            // A top-level question of type 2 or 14 is sent as one choice answer. Otherwise each child
            // becomes one entry, and a child with third-level blanks sends one entry per blank.
            if ("2".equals(queInfo.firsttype) || "14".equals(queInfo.firsttype)) {// 题型是选择题
                if ("radio".equals(queInfo.inputtype)) {// 单选题
                    queJsons.put(getAnswerJson(1, queInfo.firstid, queInfo.userAnswer, null));
                } else if ("checkbox".equals(queInfo.inputtype)) {// 多选题
                    queJsons.put(getAnswerJson(2, queInfo.firstid, queInfo.userAnswer, null));
                }
            } else {
                // 一级遍历
                if (queInfo.childList != null && queInfo.childList.size() > 0) {
                    for (int i = 0; i < queInfo.childList.size(); i++) {
                        QuestionInfo.Child child = queInfo.childList.get(i);
                        // 题的类型为选择题
                        if ("2".equals(child.sectype)) {
                            if ("radio".equals(child.inputtype)) {// 单选
                                queJsons.put(getAnswerJson(1, child.secid, child.userAnswer, null));
                            } else if ("checkbox".equals(child.inputtype)) {// 多选
                                queJsons.put(getAnswerJson(2, child.secid, child.userAnswer, null));
                            }
                        } else {
                            // 空填写题遍历
                            if (child.thirdchild != null && child.thirdchild.size() > 0) {
                                for (int m = 0; m < child.thirdchild.size(); m++) {
                                    QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                    queJsons.put(getAnswerJson(3, third.thirdid, third.userAnswer, third.dataList));
                                }
                            } else {
                                queJsons.put(getAnswerJson(3, child.secid, child.userAnswer, child.dataList));
                            }
                        }
                    }
                } else {
                    queJsons.put(getAnswerJson(3, queInfo.firstid, queInfo.userAnswer, queInfo.dataList));
                }
            }
            // The same JSON is sent twice: readable in jsonStr, and passed through
            // LocalRSAHelper.encrypt in secretStr.
            hashMap.clear();
            hashMap.put("jsonStr", queJsons.toString());
            hashMap.put("mobileType", "2");
            hashMap.put("versionKey", "1");
            hashMap.put("secretStr", LocalRSAHelper.encrypt(queJsons.toString()));

            ThreadPoolUtils.execute(handler, urlSavaExamInfo, hashMap, code3, code3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交做题答案
     */
    private void commitExamInfo() {
        // Submits the whole attempt, and the result arrives as code6. remainingTime is the
        // countdown's value for an exam and 0 for homework, and questionIds lists every leaf, or
        // first-level question without children, that has text or attachments across all loaded
        // questions.
        try {
            JSONObject queJson = new JSONObject();
            queJson.put("deviceType", "1");
            queJson.put("userId", AbleApplication.userId);
            queJson.put("stuExamId", studentExamId);
            queJson.put("recruitId", recruitId);
            queJson.put("examId", examId);
            if (!isExam) {
                queJson.put("remainingTime", "0");
            } else {
                queJson.put("remainingTime", timeDownUtil.getTime() + "");
            }
            if (doCount < 0) {
                doCount = 0;
            }
            // Clamping keeps achieveCount within the loaded questions, for example a count of 12
            // with 10 loaded is sent as 10.
            if (doCount > questionInfos.size()) {
                doCount = questionInfos.size();
            }
            queJson.put("achieveCount", doCount + "");
            JSONArray idArray = new JSONArray();
            if (questionInfos != null && !questionInfos.isEmpty()) {
                for (Map.Entry<Integer, QuestionInfo> map : questionInfos.entrySet()) {
                    QuestionInfo queInfo = map.getValue();
                    if (queInfo != null) {
                        // 一级遍历
                        if (queInfo.childList != null && queInfo.childList.size() > 0) {
                            for (int i = 0; i < queInfo.childList.size(); i++) {
                                QuestionInfo.Child child = queInfo.childList.get(i);
                                // 空填写题遍历
                                if (child.thirdchild != null && child.thirdchild.size() > 0) {
                                    for (int m = 0; m < child.thirdchild.size(); m++) {
                                        QuestionInfo.ThirdChild third = child.thirdchild.get(m);
                                        if (!TextUtils.isEmpty(third.userAnswer)) {
                                            idArray.put(third.thirdid);
                                        } else if (third.dataList != null && !third.dataList.isEmpty()) {
                                            idArray.put(third.thirdid);
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(child.userAnswer)) {
                                        idArray.put(child.secid);
                                    } else if (child.dataList != null && !child.dataList.isEmpty()) {
                                        idArray.put(child.secid);
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(queInfo.userAnswer)) {
                                idArray.put(queInfo.firstid);
                            } else if (queInfo.dataList != null && !queInfo.dataList.isEmpty()) {
                                idArray.put(queInfo.firstid);
                            }
                        }
                    }
                }
            }
            queJson.put("questionIds", idArray);
            hashMap.clear();
            hashMap.put("mobileType", "2");
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("jsonStr", queJson.toString());
            hashMap.put("secretStr", LocalRSAHelper.encrypt(queJson.toString()));
            hashMap.put("versionKey", "1");
            hashMap.put("recruitId", recruitId);
            hashMap.put("examId", examId);
            hashMap.put("type", isExam ? "2" : "1");
            ThreadPoolUtils.execute(handler, urlCommitExamInfo, hashMap, code6, code6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除图片
     */
    private void deleteData() {
        // deleteDataId is the server id chosen in onClick; a code8 result removes the attachment
        // from the view and clears the id.
        hashMap.clear();
        hashMap.put("dataId", deleteDataId);
        ThreadPoolUtils.execute(handler, urlDeleteData, hashMap, code8, code8);
    }
    
    /**
     * 更新获取答案状态
     */
    private void updateLockAnswerState(){
    	// The answer arrives as code10; rt 1 switches the screen to showing answers.
    	hashMap.clear();
    	hashMap.put("mobileType", "2");
    	hashMap.put("userId", AbleApplication.userId);
    	hashMap.put("stuExamId", studentExamId);
    	ThreadPoolUtils.execute(handler, urlUpdateLockAnswerState, hashMap, code10, code10);
    }

    /**
     * Called after saved answers load for an editable exam; the code11 result starts the countdown
     * or, with no time left, blocks the attempt.
     */
    private void updateTime() {
        hashMap.clear();
        hashMap.put("stuExamId", studentExamId);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("examId", examId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, urlUpdateTime, hashMap, code11, code11);
    }
    
    /**
     * Common end of a successful submit: closes the end-time dialog and the progress dialog,
     * clears isCommit, sets result 4 for the caller, then shows the peer-review reminder for a
     * peer-reviewed exam or finishes.
     */
    private void commitAfter(){
        if (endTimeCommitDialog != null && endTimeCommitDialog.isShowing()) {
            closeDialog(endTimeCommitDialog);
        }
        if (!isFinishing() && pd.isShowing()) {
            pd.dismiss();
        }
        isCommit = false;
        setResult(4);
        if(isAssessment && isExam){
        	showAssessmentEndTimeDialog();
        }else{
        	checkExitChange(false);
        }
    }

    /**
     * 获取学生答案
     */
    private void getUserAnswer() {
        // Requests saved answers for every id in answerList; the code16 branch merges them into
        // the details and continues loading.
        hashMap.clear();
        hashMap.put("stuExamId", studentExamId);
        hashMap.put("examId", examId);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("recruitId", recruitId);
        hashMap.put("questionIds", gson.toJson(answerList));
        ThreadPoolUtils.execute(handler, urlUserAnswer, hashMap, code16, code16);
    }

    /**
     * 设置ViewInfo
     */
    private void setViewInfo(QuestionInfo qestionInfo) {
        // Rebuilds the question area from the top; nothing is drawn when the question is null, has
        // no type, or is type 2 or 14 without an input type. questionUtil.initView receives
        // questionId, so the caller sets the current question before calling here. The rest sets
        // the commit button for exam, homework and viewing modes and, when correct answers may be
        // shown, marks the numbers or offers the show-answer button.
        viewScrollView.scrollTo(0, 0);
        viewLayout.removeAllViews();
        if (qestionInfo == null || TextUtils.isEmpty(qestionInfo.firsttype) || (("2".equals(qestionInfo.firsttype) || "14".equals(qestionInfo.firsttype)) && TextUtils.isEmpty(qestionInfo.inputtype))) {
            return;
        }

        if (!TextUtils.isEmpty(qestionInfo.listent)) {
            viewLayout.addView(questionUtil.initVoiceLyaout(voicePlayUtil, qestionInfo.listent));
        }
        try {
            viewLayout.addView(questionUtil.initView(qestionInfo, questionId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isShowCorrentAnswer && isCheckAnswer == 1) {
            questionUtil.showAnswerView(View.VISIBLE, "");
        }

        if (isExam) {
            // An exam's submit button is visible only while editable; homework shows its submit
            // label while editable and the redo label when viewing, and courseState 3 hides the
            // button for homework.
            if (isShow) {
                commitExam.setVisibility(View.GONE);
            } else {
                commitExam.setText("交试卷");
                commitExam.setVisibility(View.VISIBLE);
            }
        } else {
            examTime.setText(examName);
            if (isShow) {
                if (courseState != 3) {
                    commitExam.setText("申请重做");
                    if (!isApplyReDo) {
                        commitExam.setVisibility(View.GONE);
                    } else if (isCheckAnswer == 0) {
                        commitExam.setVisibility(View.VISIBLE);
                    }
                } else {
                    commitExam.setVisibility(View.GONE);
                }
            } else {
                if (courseState != 3) {
                    commitExam.setText("交作业");
                    commitExam.setVisibility(View.VISIBLE);
                } else {
                    commitExam.setVisibility(View.GONE);
                }
            }
        }

        if (isShowCorrentAnswer) {
            if (isCheckAnswer == 1) {
                updateNumberIsRight();
            } else if (isCheckAnswer == 0) {
                showAnswer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 下一题或者点击(0)
     * 
     * @param isNext 是否是下一题(1 下一题 2上一题 其他点击题目)
     * @param id 点击时的id对象
     */
    private void isNextOrBackItem(int isNext, QuestionId id) {
        // isNext 1 and 2 take the neighbour of the current position from ids, which is null past
        // either end and then does nothing; any other value uses the given id. Moving away first
        // uploads new attachments or saves changed answers, and the switch then happens in the
        // code3 handler through clickQuestionId; only an unchanged question switches here
        // directly.
        if (questionId != null) {
            if (isNext == 1) {
                if (questionId != null) {
                    id = ids.get(questionId.position + 1);
                }
            } else if (isNext == 2) {
                if (questionId != null) {
                    id = ids.get(questionId.position - 1);
                }
            }
            if (id != null) {
                try {
                    if (numberUtil.getHScrollView() != null) {
                        // The number bar scrolls by 38 dp per position before the target, so
                        // position 5 lands at 152 dp.
                        numberUtil.getHScrollView().smoothScrollTo(DisplayUtil.dip2px(HomeworkMakeActivity.this, 38 * (id.position - 1)), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Choosing the current question only shows a toast and saves nothing.
                if (questionId.questionId.equals(id.questionId)) {
                    cancelToast(-1);
                    showToast("已在当前题目");
                } else {
                    hideSoftKeyBoard();
                    clickQuestionId = id;
                    // Any audio of the question being left is released before the switch.
                    voicePlayUtil.playRelease();
                    numberUtil.updateShowState(View.VISIBLE, View.GONE);
                    // 判断有无文件修改并上传
                    if (checkDataChange(true)) {
                        return;
                    } else {
                        // 数据没改变判断答案是否改变
                        if (checkAnswerChange()) {
                            if (!isFinishing()) {
                                pd.show();
                            }
                            saveExamInfo();
                        } else {// 答案未改变直接获取下一题
                            QuestionInfo queInfo = questionInfos.get(id.position);
                            if (queInfo != null) {
                                if (clickQuestionId != null) {
                                    // 设置当前选择题目
                                    questionId = clickQuestionId;
                                }
                                setViewInfo(queInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理所有题目ids
     * 
     * @param json
     * @param isSave 是否保存数据
     */
    private void handQuestionIdJson(String json, boolean isSave) {
        // Positions are assigned 1, 2, 3 and so on in the order of examList, and position 1
        // becomes the current question. Only a fresh server response is cached, with the current
        // time, so a cached list keeps aging from its original fetch. An empty list shows the
        // no-question dialog, and an unparseable response stops loading here.
        QuestionIdsResponse idsResponse = gson.fromJson(json, QuestionIdsResponse.class);
        if (idsResponse != null && idsResponse.rt != null && idsResponse.rt.examList != null) {// 数据正确
            if (isSave) {
                AbleApplication.config.setExamTime(questionIdTime + recruitId + examId + studentExamId, System.currentTimeMillis());
                AbleApplication.config.setExamJsonString(questionIdString + recruitId + examId + studentExamId, json);
            }
            for (int i = 0; i < idsResponse.rt.examList.size(); i++) {
                QuestionId id = idsResponse.rt.examList.get(i);
                id.position = i + 1;
                ids.put(id.position, id);
                positons.put(id.questionId, id.position);
                questionIdList.add(id.questionId);
            }
            if (ids.size() == 0) {
                if (!isFinishing()) {
                    pd.dismiss();
                }
                showNoQuestionDialog();
            } else {
                numberUtil.getHView().setVisibility(View.VISIBLE);
                // 添加顶部序号
                numberUtil.addHNumberView(ids);
                // 添加所有内容
                numberUtil.addVNumberView(ids);
                // 默认显示第一条
                questionId = ids.get(1);
                // 获取所有题目信息
                long time = AbleApplication.config.getExamTime(questionInfoTime + recruitId + examId + studentExamId, 0);
                String info = AbleApplication.config.getExamJsonString(questionInfoString + recruitId + examId + studentExamId, null);
                // Details use the same cache rule as the ids: reused when saved less than
                // cacheTime ago, otherwise requested.
                if (System.currentTimeMillis() - time < cacheTime && !TextUtils.isEmpty(info)) {
                    handQuestionInfoJson(info, false);
                } else {
                    getQuestionInfos();
                }
            }
        }
    }

    /**
     * 处理所有题目内容
     * 
     * @param json
     * @param isSave 是否保存数据
     */
    private void handQuestionInfoJson(String json, boolean isSave) {
        // Places each detail on the position positons gives for its key, collects the first-level
        // id and every leaf id into answerList, then requests saved answers. A detail whose key
        // has no position is not placed, but its ids are still requested. If clickQuestionId is
        // set it becomes the current question first.
        if (clickQuestionId != null) {
            // 设置当前选择题目
            questionId = clickQuestionId;
        }
        QuestionInfoResponse questionInfoResponse = gson.fromJson(json, QuestionInfoResponse.class);
        if (questionInfoResponse != null && questionInfoResponse.rt != null && questionInfoResponse.rt.size() > 0) {
            if (isSave) {
                AbleApplication.config.setExamTime(questionInfoTime + recruitId + examId + studentExamId, System.currentTimeMillis());
                AbleApplication.config.setExamJsonString(questionInfoString + recruitId + examId + studentExamId, json);
            }
            if (positons != null && positons.size() > 0) {
                for (Map.Entry<String, QuestionInfo> map : questionInfoResponse.rt.entrySet()) {
                    if (map != null) {
                        Integer position = positons.get(map.getKey());
                        QuestionInfo info = map.getValue();
                        if (info != null) {
                            answerList.add(info.firstid);
                            if (position != null) {
                                questionInfos.put(position, info);
                            }
                            // 一级遍历
                            if (info.childList != null && !info.childList.isEmpty()) {
                                for (QuestionInfo.Child second : info.childList) {
                                    if (second != null) {
                                        // 空填写题遍历
                                        if (second.thirdchild != null && !second.thirdchild.isEmpty()) {
                                            for (QuestionInfo.ThirdChild third : second.thirdchild) {
                                                if (third != null) {
                                                    answerList.add(third.thirdid);
                                                }
                                            }
                                        } else {
                                            answerList.add(second.secid);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            getUserAnswer();
        }
    }

    /**
     * 更新数字正确状态
     */
    private void updateNumberIsRight() {
        // Marks each number right when the acquired score equals the full score. qscore is parsed
        // only when it is a plain decimal such as 5 or 2.5 and otherwise stays 0; a missing detail
        // leaves both values at 0, which compare equal.
        if (ids != null && !ids.isEmpty()) {
            for (Map.Entry<Integer, QuestionId> map : ids.entrySet()) {
                QuestionId id = map.getValue();
                double qscore = 0;
                double acquire = 0;
                if (id != null) {
                    QuestionInfo questionInfo = questionInfos.get(id.position);
                    if (questionInfo != null) {
                        if (!TextUtils.isEmpty(questionInfo.qscore) && questionInfo.qscore.matches("^\\d+(\\.\\d+)?$")) {
                            try {
                                qscore = Double.valueOf(questionInfo.qscore);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        acquire = questionInfo.acquire;
                    }
                }
                numberUtil.updateNumberIsRight(id.position, acquire == qscore);
                isRequestAnswer = true;
            }
        }
    }

    /**
     * Central dispatcher for network results and the confirm countdown. The first chain tests
     * msg.what; successful branches set arg1 to -1 so the failure chain at the end, which tests
     * arg1 against the same codes, does not also fire. Branches that return false skip the base
     * class handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Fresh id list: parsed, cached, and followed by the detail load.
        if (msg.what == code1) {
            msg.arg1 = -1;
            handQuestionIdJson(msg.obj.toString(), true);
            return false;
        } else if (msg.what == code2) {// 获取题目
            msg.arg1 = -1;
            handQuestionInfoJson(msg.obj.toString(), true);
            return false;
        } else if (msg.what == code3) {// 保存答案
            // After a save the attachments are marked as saved, then the screen exits if isExit is
            // set, submits if isCommit is set, and otherwise shows the question held in
            // clickQuestionId.
            msg.arg1 = -1;
            // 保存完毕更新本地数据状态
            changeInfo();
            if (isExit) {
                if (!isFinishing()) {
                    pd.dismiss();
                }
                checkExitChange(false);
                return false;
            }
            if (isCommit) {
                commitExamInfo();
                return false;
            }
            QuestionInfo queInfo = questionInfos.get(clickQuestionId.position);
            if (queInfo != null) {
                if (clickQuestionId != null) {
                    // 设置当前选择题目
                    questionId = clickQuestionId;
                }
                setViewInfo(queInfo);
            }
        } else if (msg.what == 4) {// 图片上传完成
        	// what 4 carries the uploaded file's url from the upload helper; registering it as
        	// online data returns the id in code7.
        	String uploadUrl = msg.obj.toString();
        	addOnlineData(uploadUrl);
            return false;
        } else if (msg.what == 5) {
            // After the exam time ran out this opens the retry dialog; otherwise the message is
            // shown and a pending submit or exit is dropped so the user can try again.
            if (isTimeEnd) {
                if (!isFinishing()) {
                    pd.dismiss();
                }
                showTimeEndCommitFailDialog();
                return false;
            }
            isCommit = false;
            isExit = false;
            showToast(msg.obj.toString());
        } else if (msg.what == code6) {// 提交答案
            // A successful submit stops the exam countdown and leaves through commitAfter.
            msg.arg1 = -1;
            if (isExam) {
                timeDownUtil.closeTimer();
            }
            commitAfter();
            return false;
        } else if (msg.what == code7) {// 添加在线资料
            // The new data id is stored on the attachment, then the next attachment without an id
            // starts uploading; when none is left the answers are saved and the code3 result
            // continues as isExit, isCommit or clickQuestionId require.
            msg.arg1 = -1;
            // 保存图片后id设置
        	OnlineDataResponse onlineDataResponse = gson.fromJson(msg.obj.toString(), OnlineDataResponse.class);
            try{
            	setDataId(onlineDataResponse.rt);
        	} catch (Exception e) {
                e.printStackTrace();
            }
            if (checkDataChange(true)) {
                return false;
            }

            // 所有图片已更新
            if (!isFinishing()) {
                pd.show();
            }
            saveExamInfo();
            return false;
        } else if (msg.what == code8) {// 删除图片
            msg.arg1 = -1;
            deleteDataId = "";
            questionUtil.deleteDataImg();
        } else if (msg.what == code9) {// 提交确认倒计时
            // One countdown step shows the remaining seconds, enables the button at 0 and
            // otherwise schedules the next step a second later; closing the dialog removes pending
            // steps and sets commitTime to -1.
            examSure.setText("确认(" + commitTime + "s)");
            if (commitTime == 0) {
                examSure.setTextColor(Color.parseColor("#529BF3"));
                examSure.setEnabled(true);
                examSure.setText("确认");
            }
            if (commitTime > 0) {
                commitTime--;
                handler.sendEmptyMessageDelayed(code9, 1000);
            }
        } else if(msg.what == code10) {//更新答案状态
            // rt 1 switches to answer display: isCheckAnswer becomes 1, a redo is no longer
            // offered, the show-answer and commit buttons hide and the numbers are marked; result
            // 4 is set in every case.
            msg.arg1 = -1;
            UpdateLockAnswerStateResponse updateStateResponse = gson.fromJson(msg.obj.toString(), UpdateLockAnswerStateResponse.class);
            if(updateStateResponse.rt == 1){
            	isCheckAnswer = 1;
            	isApplyReDo = false;
            	showAnswer.setVisibility(View.GONE);
            	commitExam.setVisibility(View.GONE);
            	questionUtil.showAnswerView(View.VISIBLE, "");
            	updateNumberIsRight();
            }
            setResult(4);
        } else if(msg.what == code11){
            // remainingTime of 0 or less blocks the attempt; otherwise the countdown starts with
            // it, result 4 is set and the current question is drawn. A response without the field
            // draws nothing.
            msg.arg1 = -1;
            TimeResponse timeJson = gson.fromJson(msg.obj.toString(), TimeResponse.class);
            if (timeJson != null && timeJson.rt != null) {
                Integer time = timeJson.rt.get("remainingTime");
                if (time != null) {
                    if (time <= 0) {
                        if(!isFinishing()) {
                            pd.dismiss();
                        }
                        showNoTimeDialog();
                        return false;
                    } else {
                        timeDownUtil.startTime(time);
                        setResult(4);
                        if (questionInfos != null && questionId != null) {
                            setViewInfo(questionInfos.get(questionId.position));
                        }
                    }
                }
            }
        } else if (msg.what == code15) {// 申请重做
            // The server's type plus 1 is returned to the caller as the result code, so type 1
            // gives result 2.
            try {
                JSONObject json = new JSONObject(msg.obj.toString());
                int type = json.getInt("type");
                setResult(type + 1);
                finish();
            } catch (JSONException e) {
                showToast("返回数据异常！");
                e.printStackTrace();
            }
        }else if(msg.what == code16){
            // Once the number bar has a width, right padding of that width minus one 38 dp item
            // lets the last number scroll to the left edge; for example a 1080 px bar with 114 px
            // items gets 966 px of padding. isSetWith limits this to one time.
            if (!isSetWith) {
                if (numberUtil.getHScrollView() != null) {
                    if (numberUtil.getHScrollView() != null && numberUtil.getHScrollView().getWidth() > 0) {
                        isSetWith = true;
                        // 获取整个scrollview的宽度
                        int scrollViewWidth = numberUtil.getHScrollView().getWidth();
                        // 计算每一Item的宽度
                        int itemWith = DisplayUtil.dip2px(HomeworkMakeActivity.this, 38);
                        // 设置Linear的padding，正好是宽度减去每个item的宽度
                        numberUtil.getLinearView().setPadding(0, 0, scrollViewWidth - itemWith, 0);
                    }
                }
            }
            msg.arg1 = -1;
            // Saved answers are copied onto each leaf by id: text, remark and, when present,
            // attachments with userDateSize set to their count, and the score when it is a plain
            // decimal. A question counts as done when any of its leaves reports done 1, which
            // updates the number bar and ids.
            StudentAnswerResponse answerResponse = gson.fromJson(msg.obj.toString(), StudentAnswerResponse.class);
            if(answerResponse != null && answerResponse.rt != null && answerResponse.rt.size() > 0){
            	if(questionInfos == null || questionInfos.size() == 0){
            		return false;
            	}
            	for(Map.Entry<Integer, QuestionInfo> map : questionInfos.entrySet()){
            	    boolean isDo = false;
            		QuestionInfo info = map.getValue();
            		Integer position = positons.get(info.firstid);
            		if(info != null){
            			StudentAnswerDto firstDto = answerResponse.rt.get(info.firstid);
            			if(firstDto != null){
            			    if (!TextUtils.isEmpty(firstDto.acquire) && firstDto.acquire.matches("^\\d+(\\.\\d+)?$")) {
								try {
									info.acquire = Double.valueOf(firstDto.acquire);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
            			}
            			// 一级遍历
                        if (info.childList != null && !info.childList.isEmpty()) {
                            for (QuestionInfo.Child second : info.childList) {
                                if (second != null) {
                                    // 空填写题遍历
                                    if (second.thirdchild != null && !second.thirdchild.isEmpty()) {
                                        for (QuestionInfo.ThirdChild third : second.thirdchild) {
                                            if (third != null) {
                                            	StudentAnswerDto thirdDto = answerResponse.rt.get(third.thirdid);
                                            	if(thirdDto != null){
                                            		third.userAnswer = thirdDto.userAnswer;
                                            		third.remark = thirdDto.remark;
                                            		if(thirdDto.dataList != null && !thirdDto.dataList.isEmpty()){
                                            			third.dataList = thirdDto.dataList;
                                            			third.userDateSize = third.dataList.size();
                                            		}
                                            		if(thirdDto.done != null && thirdDto.done == 1) {
                                            		    isDo = true;
                                            		}
                                            	}
                                            }
                                        }
                                    } else {
                                    	StudentAnswerDto secondDto = answerResponse.rt.get(second.secid);
                                    	if(secondDto != null){
                                    		second.userAnswer = secondDto.userAnswer;
                                    		second.remark = secondDto.remark;
                                    		if(secondDto.dataList != null && !secondDto.dataList.isEmpty()){
                                    			second.dataList = secondDto.dataList;
                                    			second.userDateSize = secondDto.dataList.size();
                                    		}
                                    		if(secondDto.done != null && secondDto.done == 1) {
                                    		    isDo = true;
                                    		}
                                    	}
                                    }
                                }
                            }
                        } else {
                            if(firstDto != null){
                            	info.userAnswer = firstDto.userAnswer;
                            	info.remark = firstDto.remark;
                            	if(firstDto.dataList != null && !firstDto.dataList.isEmpty()){
                            		info.dataList = firstDto.dataList;
                            		info.userDateSize = firstDto.dataList.size();
                            	}
                            	if(firstDto.done != null && firstDto.done == 1) {
                            	    isDo = true;
                            	}
                            	
                            	 if (!TextUtils.isEmpty(firstDto.acquire) && firstDto.acquire.matches("^\\d+(\\.\\d+)?$")) {
									try {
										info.acquire = Double.valueOf(firstDto.acquire);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
                            }
                        }
            		}
            		if(position != null && isDo) {
            		    numberUtil.updateNumberIsDone(position, isDo, isShowCorrentAnswer, isCheckAnswer);
            		    QuestionId id = ids.get(position);
            		    if(id != null) {
            		        id.done = "1";
            		    }
            		}
            	}
            }
            // Editable exams fetch the remaining time next and draw the question from the code11
            // branch; other modes draw the current question now.
            if(isExam && !isShow){
                updateTime();
            } else{
                if (questionInfos != null && questionId != null) {
                    setViewInfo(questionInfos.get(questionId.position));
                }
            }
        }

        // Failure chain keyed by arg1: load failures show the server text, while save, upload or
        // submit failures after the time ran out open the retry dialog and otherwise reset
        // isCommit and isExit so the screen can be used again.
        if (msg.arg1 == 1) {// 获取题目失败
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
        } else if (msg.arg1 == 2) {// 获取题目信息失败
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
        } else if (msg.arg1 == 3) {// 保存答案失败
            if (isTimeEnd) {
                if (!isFinishing()) {
                    pd.dismiss();
                }
                showTimeEndCommitFailDialog();
                return false;
            }
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
            isCommit = false;
            isExit = false;
        } else if (msg.arg1 == 6) {// 提交答案失败
            isCommit = false;
            if (isTimeEnd) {
                if (!isFinishing()) {
                    pd.dismiss();
                }
                showTimeEndCommitFailDialog();
                return false;
            }
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
            isCommit = false;
        } else if (msg.arg1 == 7) {// 添加在线资料失败
            if (isTimeEnd) {
                if (!isFinishing()) {
                    pd.dismiss();
                }
                showTimeEndCommitFailDialog();
                return false;
            }
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
            isCommit = false;
            isExit = false;
        } else if (msg.arg1 == 8) {// 删除图片
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
        } else if (msg.arg1 == 10) {// 更新答案状态
            if (msg.obj != null) {
                showToast(msg.obj.toString());
            }
        } else if (msg.arg1 == 11) {
            // A failed time request is handled like an exam with no time left.
            showNoTimeDialog();
            return false;
        } else if (msg.arg1 == code16){
            // A failed saved-answer request clears the current question, which makes
            // isNextOrBackItem do nothing afterwards.
            questionId = null;
        }
        return super.handleMessage(msg);
    }

    /**
     * The objects come from the voice view: index 0 is the play button, 1 the elapsed-time text, 2
     * the SeekBar and 3 the total-time text. State 1 sets the length, 2 shows the pause icon and
     * closes the progress dialog, 3 resets to the start with the play icon, and 4 moves the
     * progress.
     */
    @Override
    public void onVoicePlay(int stateId, int time, Object... objects) {
        if (stateId == 1) {
            ((SeekBar) objects[2]).setMax(time);
            ((TextView) objects[3]).setText(FileUtil.formatTime(time, false));
        } else if (stateId == 2) {
            if (!isFinishing()) {
                pd.dismiss();
            }
            ((View) objects[0]).setBackgroundResource(R.drawable.video_pause_press);
        } else if (stateId == 3) {
            ((SeekBar) objects[2]).setProgress(0);
            ((TextView) objects[1]).setText("00:00");
            ((View) objects[0]).setBackgroundResource(R.drawable.video_play_press);
        } else if (stateId == 4) {
            ((SeekBar) objects[2]).setProgress(time);
            ((TextView) objects[1]).setText(FileUtil.formatTime(time, false));
        }
    }

    /**
     * Receives the countdown's remaining time in seconds, as the 600, 300 and 60 thresholds match
     * the 10, 5 and 1 minute warnings. At 0 it sets isTimeEnd, which turns later save, upload or
     * submit failures into the retry dialog, and opens the forced submit dialog.
     */
    @Override
    public void timeListener(int time) {
        examTime.setText(FileUtil.formatTime(time));
        if (time == 60 * 10) {
            cancelToast(-1);
            showToast("距离考试结束还有10分钟!");
        } else if (time == 60 * 5) {
            cancelToast(-1);
            showToast("距离考试结束还有5分钟!");
        } else if (time == 60) {
            cancelToast(-1);
            showToast("距离考试结束还有1分钟!");
        } else if (time == 5) {
            showToast("考试即将结束!");
        } else if (time == 0) {
            isTimeEnd = true;
            showEndTimeCommitDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // 1000 is the camera. The photo path is read from the stored imagePath rather than
                // from the result intent.
                if (resultCode == RESULT_OK) {// 表示拍照保存后完毕
                    String path = AbleApplication.config.getPicMess("imagePath", "");
                    if (TextUtils.isEmpty(path)) {
                        cancelToast(-1);
                        showToast("图片读取失败");
                    } else {
                        questionUtil.addDataImg(path);
                    }
                }
                break;
            case 1001:
                // A gallery pick resolves its path from the returned data, and any failure ends in
                // the read-failed toast.
                if (resultCode == RESULT_OK) {
                    String path = null;
                    try {
                        path = FileUtil.queryPicture(this, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(path)) {
                        cancelToast(-1);
                        showToast("图片读取失败");
                    } else {
                        questionUtil.addDataImg(path);
                    }
                }
                break;
            case 1002:
                // A positive result from TransactionHandlerActivity is passed on to this screen's
                // caller and the screen closes.
                if (resultCode > 0) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed in this order: an expanded number grid collapses, an open add-image panel
     * closes, an editable exam with changes is saved and exits as in onClick's back button, and an
     * open end-time dialog blocks it; otherwise checkExitChange(true) decides. The save path
     * returns false while the request runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(numberUtil.getVView().getVisibility() == View.VISIBLE) {
                numberUtil.updateShowState(View.VISIBLE, View.GONE);
                return true;
            }
            if (addImgUtil.toCancelImg()) {
                return true;
            }
            if (isExam) {
                if (!isShow) {
                    if (checkDataChange(false) || checkAnswerChange()) {
                        isExit = true;
                        if (checkDataChange(true)) {
                            return false;
                        } else {
                            if (checkAnswerChange()) {
                                if (!isFinishing()) {
                                    pd.show();
                                }
                                saveExamInfo();
                                return false;
                            }
                        }
                    }
                }
            }
            if (endTimeCommitDialog != null && endTimeCommitDialog.isShowing()) {
                return true;
            }
            checkExitChange(true);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * rt maps field names to integers, and only remainingTime is read.
     */
    private class TimeResponse {
        private HashMap<String, Integer> rt;
    }

    /**
     * Sees every touch before the children. A release whose press started below the question
     * scroll view's top, with the number grid hidden, moved less than 100 px vertically and more
     * than 150 px horizontally switches question and consumes the event; for example x 500 to 300
     * with 40 px drift goes to the next question and 300 to 500 goes back. All other events pass
     * on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 获取X坐标
            startX = (int) ev.getX();
            // 获取Y坐标
            startY = (int) ev.getY();
            if (!isGetLocation) {
                isGetLocation = true;
                int[] location = new int[2];
                viewScrollView.getLocationOnScreen(location);
                locationY = location[1];
            }
            break;
        case MotionEvent.ACTION_UP:
            // 获取X坐标
            int endX = (int) ev.getX();
            // 获取Y坐标
            int endY = (int) ev.getY();
            if (locationY < startY && (numberUtil.getVView() == null || numberUtil.getVView().getVisibility() == View.GONE)) {// 在题目显示区域,并且数字没有显示
                // 纵向偏移较小才视为左右滑动
                if (startY - endY < 100 && startY - endY > -100) {
                    if (startX - endX > 150) {
                        // 左滑
                        isNextOrBackItem(1, null);
                        return true;
                    } else if (startX - endX < -150) {
                        // 右滑
                        isNextOrBackItem(2, null);
                        return true;
                    }
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    private class QuestionIdsResponse {
        public QuestionIdsResult rt;
    }

    public class QuestionIdsResult {
        public ArrayList<QuestionId> examList;
    }

    /**
     * position is set by handQuestionIdJson starting at 1 and stays -1 until then; done holds 1
     * once answered and is updated from saved answers, updateContent and deleteData.
     */
    public class QuestionId {
        public String questionId;
        public String type;
        //是否完成作答
        public String done;
        public int position = -1;
    }

    /**
     * rt keys are question ids, matched to positions through positons.
     */
    public class QuestionInfoResponse {
        public Map<String, QuestionInfo> rt;
    }
    
    public class StudentAnswerResponse{
    	private HashMap<String, StudentAnswerDto> rt;
    }
    
    /**
     * One saved answer per id; done 1 marks it answered, and acquire is used as the score only
     * when it is a plain decimal.
     */
    public class StudentAnswerDto{
    	public String userAnswer;
    	public String remark;
    	public Integer done;
    	public ArrayList<QuestionInfo.FileData> dataList;
    	public String acquire;
    }
    
    /**
     * rt 1 means answers may now be shown; other values leave the screen as it is.
     */
    private class UpdateLockAnswerStateResponse {
		public int rt;
	}
    
    /**
     * rt is the data id assigned to an uploaded file, stored by setDataId.
     */
    public class OnlineDataResponse{
    	public String rt;
    }
}
