/*
 * Shows one course's score breakdown as a pie chart, plus exam times, score notes, a certificate
 * link and a survey prompt. intView sends the score-rule request (or reads a cache) and the
 * student-score request, and handleMessage receives each reply by its what code. Two flags let
 * setViewDate run only once both replies are in, whichever arrives first. For courseType 2,
 * setMinCourseInfo takes over once the score arrives. The certificate button runs a chain: code6
 * gets the certificate URL, code5 gets the order, then goNext opens the matching screen.
 */
package com.ralnoto.wisdomtree.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.certificate.AlreadyBuyActivity;
import com.ralnoto.wisdomtree.score.CertificateUtil;
import com.ralnoto.wisdomtree.study.model.OrderInfoBean;
import com.ralnoto.wisdomtree.study.model.StudentScore;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.baidu.mobstat.StatService;

import java.math.BigDecimal;

/**
 * 课程详情, 课程成绩饼图
 *
 */
public class StudyAnalysisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in intDate; when null, intView sends no request and the page stays
     * empty.
     */
    private CourseEntity myCourse;

    private CirclePieView mCirclePieView;
    private ScoreRuleBean scoreRuleBean;
    private StudentScore studentScore;
    /**
     * Rule shares by slot: 0 forum, 1 chapter exam, 2 final exam, 3 progress, 4 meet course, 5
     * total; all zero until a rule is parsed, so courseType 2 pages draw with zero shares.
     */
    private double[] defaultSore;
    /**
     * Student values as display text in the same six slots as defaultSore; slot 2 may hold a
     * status word instead of a number.
     */
    private String[] actualScore;

    private TextView make_up_score, score_describe, studyTime, examTime;
    private TextView look_certificate;
    private LinearLayout exam_layout;
    private LinearLayout aboutScore;
    /**
     * Set once the rule reply has been handled, even if it failed to parse, so the page still
     * renders without shares.
     */
    private boolean isGetScoreRule;
    private boolean isGetScore;

    private final int code1 = 1; // 成绩规则
    private final int code2 = 2; // 学员成绩
    private final int code3 = 3; // 刷新分数
    private final int code4 = 4; // 是否领取证书
    private final int code5 = 5; // 订单详情
    private final int code6 = 6; // 获取证书
    private final int code7 = 7; // 是否做过调查

    /**
     * Cache key prefixes; userId and recruitId are appended so each user and course keeps its own
     * cached rule and fetch time.
     */
    private final String SCORERULESTRING = "SCORE_RULE_STRING";
    private final String SCORERULETIME = "SCORE_RULE_TIME";
    private String scoreDescribe = "";
    private TextView scoreRule;
    private RelativeLayout dialog_layout;
    private String certifyUrl;
    private OrderInfoBean orderInfo;
    private TextView analysis_about_course_explain, analysis_about_score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        // Must run first: intView reads myCourse and writes into the arrays created here.
        intDate();
        intView();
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


    private void intView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        scoreRule = (TextView) findViewById(R.id.scoreRule);
        scoreRule.setOnClickListener(this);
        mCirclePieView = (CirclePieView) findViewById(R.id.mCirclePieView);

        aboutScore = (LinearLayout) findViewById(R.id.aboutScore);
        aboutScore.setVisibility(View.GONE);
        make_up_score = (TextView) findViewById(R.id.make_up_score);
        score_describe = (TextView) findViewById(R.id.score_describe);
        look_certificate = (TextView) findViewById(R.id.look_certificate);
        dialog_layout = (RelativeLayout) findViewById(R.id.dialog_layout);
        findViewById(R.id.sure_dialog).setOnClickListener(this);
        findViewById(R.id.cancel_dialog).setOnClickListener(this);
        dialog_layout.setVisibility(View.GONE);

        look_certificate.setOnClickListener(this);

        studyTime = (TextView) findViewById(R.id.study_time);
        examTime = (TextView) findViewById(R.id.exam_time);
        exam_layout = (LinearLayout) findViewById(R.id.exam_layout);
        analysis_about_course_explain = (TextView) findViewById(R.id.analysis_about_course_explain);
        analysis_about_score = (TextView) findViewById(R.id.analysis_about_score);
        if (myCourse != null) {
            pd.show();
            // A null courseType counts as type 1, the full course with a score rule; other types
            // skip the rule and hide the exam block.
            if (myCourse.courseType==null||myCourse.courseType == 1) {
                scoreRule.setVisibility(View.VISIBLE);
                if (myCourse != null) {
                    studyTime.setText(TimeHelper.timeString(myCourse.startTime, myCourse.endTime));
                    if (myCourse.turnType == 1) {
                        analysis_about_score.setVisibility(View.GONE);
                        analysis_about_course_explain.setText("此课程为本校校内课程,最终成绩规则、考试时间以老师公布的为准。");
                    }else{
                        analysis_about_course_explain.setText("超过学习时间，学习不记进度、作业停止提交、见面课回放不记签到、论坛停止计分");
                        analysis_about_score.setText("学分课，请认真对待哦");
                    }
                }
                String rule = AbleApplication.config.getUser(SCORERULESTRING + AbleApplication.userId + myCourse.recruitId);
                long time = AbleApplication.config.getTime(SCORERULETIME + AbleApplication.userId + myCourse.recruitId, 0);
                // Uses the cached rule only while it is under 3 hours old, i.e. 3*60*60*1000 =
                // 10,800,000 ms since it was saved; otherwise asks the server.
                if (!TextUtils.isEmpty(rule) && System.currentTimeMillis() - time <= 3 * 60 * 60 * 1000) {
                    // false keeps the saved timestamp as is, so the cache still expires 3 hours
                    // after the fetch, not after the last read.
                    handleScoreRule(rule, false);
                } else {
                    StudyUtil.getScoreDetail(handler, hashMap, myCourse.recruitId, myCourse.courseId, code1);
                }

            } else {
                exam_layout.setVisibility(View.GONE);
                analysis_about_score.setVisibility(View.GONE);
            }
            // Sent for every course type; its reply decides between setMinCourseInfo and
            // setViewDate.
            StudyUtil.getStudentScore(handler, hashMap, myCourse.recruitId, code2);
        }
    }

    private void intDate() {
        myCourse = (CourseEntity) getIntent().getSerializableExtra("myCourse");
        // Sized 6 to match the six pie slots.
        defaultSore = new double[6];
        actualScore = new String[6];
    }

    /**
     * 小课程
     */
    private void setMinCourseInfo() {
        // Replaces the exam slot that handleMessage just set: these courses show the final score
        // there, or the not-yet-scored text.
        if (studentScore != null && studentScore.finalScore != null) {
            actualScore[2] = studentScore.finalScore + "";
        } else {
            actualScore[2] = "未出分";
        }
        studyTime.setText(TimeHelper.timeString(myCourse.startTime, myCourse.endTime));
        String lastTime;
        // Keeps only the first 10 characters when endTime is longer, e.g. a 19-character timestamp
        // is cut to its date part; shorter or empty values pass through.
        if (!TextUtils.isEmpty(myCourse.endTime) && myCourse.endTime.length() > 10) {
            lastTime = myCourse.endTime.substring(0, 10);
        } else {
            lastTime = myCourse.endTime;
        }
        analysis_about_course_explain.setText("完成所有的视频学习就可以参加考试,最晚截止交卷时间为" + lastTime + "。\n\n课程最终成绩以考试成绩为准！");
        // Redraws the pie in mode 2 after 500 ms, through the code3 branch of handleMessage.
        handler.sendEmptyMessageDelayed(code3, 500);
        scoreRule.setVisibility(View.GONE);
        aboutScore.setVisibility(View.GONE);
        look_certificate.setVisibility(View.GONE);
    }

    /**
     * 设置饼图展示
     */
    private void setViewDate() {
        // Runs only after both replies are in; scoreRuleBean is still null here if the rule failed
        // to parse.
        if (scoreRuleBean != null) {
            exam_layout.setVisibility(View.VISIBLE);
            examTime.setText(TimeHelper.timeString(scoreRuleBean.examStartTime, scoreRuleBean.examEndTime));
        }
        // A scoreRole of 2 or a turnType of 1 shows only the reference notice and never offers the
        // certificate, whatever score exists.
        if ((scoreRuleBean != null && scoreRuleBean.scoreRole == 2) || myCourse.turnType == 1) {
            scoreDescribe = "<font color=#333333>以下成绩仅作参考,各项成绩占比将由学校制定、核算,最终成绩可在课程结束后咨询学校相关老师!</font>";
            make_up_score.setVisibility(View.GONE);
            aboutScore.setVisibility(View.VISIBLE);
            score_describe.setVisibility(View.VISIBLE);
            score_describe.setText(Html.fromHtml(scoreDescribe));
            look_certificate.setVisibility(View.GONE);
        } else if (studentScore != null && studentScore.finalScore != null) {
            aboutScore.setVisibility(View.VISIBLE);
            make_up_score.setVisibility(View.VISIBLE);

            if (studentScore.finalScore==0) {
                make_up_score.setText("本课程最终成绩 0 分");
            } else {
                make_up_score.setText("本课程最终成绩 " + studentScore.finalScore + " 分");
            }
            // With no make-up score, the note appears only when finalScore differs from
            // totalScore.
            if (TextUtils.isEmpty(studentScore.makeExamScore)) {
                if (studentScore.finalScore != studentScore.totalScore) {
                    score_describe.setVisibility(View.VISIBLE);
                    score_describe.setText(Html.fromHtml("老师调整了你的总成绩"));
                } else {
                    score_describe.setVisibility(View.GONE);
                }
            } else {
                scoreDescribe = "你的补考成绩为" + studentScore.makeExamScore + "分;<br>" +
                        "补考成绩≥60分,课程最终成绩取60分;<br>补考成绩＜60分,与补考前总成绩对比,最终成绩取高分";
                score_describe.setVisibility(View.VISIBLE);
                score_describe.setText(Html.fromHtml(scoreDescribe));
            }
            // A final score of 60 or more asks the server whether a certificate exists; the code4
            // reply shows or hides the button.
            if (studentScore.finalScore>=60) {
                CertificateUtil.getIsHaveCertify(handler, hashMap, myCourse.recruitId, AbleApplication.userId, code4);
            } else {
                look_certificate.setVisibility(View.GONE);
            }

        } else {
            aboutScore.setVisibility(View.GONE);
            look_certificate.setVisibility(View.GONE);
        }
        mCirclePieView.setDefaultScore(defaultSore, actualScore, 1);
        // The survey check needs a final score and no stored flag saying this user already did
        // this course's survey.
        if ((studentScore != null && studentScore.finalScore != null) && !AbleApplication.config.getNotice("doSurveyString" + AbleApplication.userId + myCourse.recruitId, false)) {
            long time = AbleApplication.config.getTimeLong("doSurveyTime" + AbleApplication.userId + myCourse.recruitId, 0);
            // Asks the server at most once per 30,000 ms; inside that window the dialog is shown
            // without a request, since the last answer was no (a yes would have set the flag).
            if (System.currentTimeMillis() - time > 30 * 1000) {
                if (!isFinishing() && !pd.isShowing()) {
                    pd.show();
                }
                StudyUtil.getIsFinishedSurvey(handler, hashMap, myCourse.recruitId, code7);
            } else {
                if (dialog_layout != null) {
                    dialog_layout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        } else if (view.getId() == R.id.scoreRule) {
            Intent intent = new Intent(this, ScoreRuleActivity.class);
            intent.putExtra("scoreRuleBean", scoreRuleBean);
            intent.putExtra("myCourse", myCourse);
            startActivity(intent);
        } else if (view.getId() == R.id.look_certificate) {
            pd.show();
            // Starts the certificate chain; the button stays unclickable until the chain ends in
            // goNext or fails.
            CertificateUtil.getCertify(handler, hashMap, myCourse.recruitId, AbleApplication.userId, code6);
            look_certificate.setClickable(false);
        } else if (view.getId() == R.id.cancel_dialog) {
            if (dialog_layout != null) {
                dialog_layout.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.sure_dialog) {
            if (dialog_layout != null) {
                dialog_layout.setVisibility(View.GONE);
            }
            Intent intent=new Intent(this,DoSurveyActivity.class);
            intent.putExtra("doSurveyCourse",myCourse);
            startActivity(intent);
        }
    }


    /**
     * Parses rule JSON from the server or the cache, and fills scoreRuleBean and defaultSore when
     * rt is present.
     */
    private void handleScoreRule(String toString, boolean isSaveString) {
        ScoreRuleResponse resultBean = gson.fromJson(toString, ScoreRuleResponse.class);
        if (resultBean != null && resultBean.rt != null) {
            // Only fresh server replies are cached, together with the current time that the 3-hour
            // check reads.
            if (isSaveString) {
                AbleApplication.config.setTime(SCORERULETIME + AbleApplication.userId + myCourse.recruitId, System.currentTimeMillis());
                AbleApplication.config.setUser(SCORERULESTRING + AbleApplication.userId + myCourse.recruitId, toString);
            }
            scoreRuleBean = resultBean.rt;
            // Each share is rounded to one decimal, half up, e.g. 7.25 becomes 7.3 and 7.24
            // becomes 7.2.
            defaultSore[0] = new BigDecimal(resultBean.rt.bbsScore).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            defaultSore[1] = new BigDecimal(resultBean.rt.chapterExamScoreShare).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            defaultSore[2] = new BigDecimal(resultBean.rt.finalExamScoreShare).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            defaultSore[3] = new BigDecimal(resultBean.rt.progressScoreShare).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            defaultSore[4] = new BigDecimal(resultBean.rt.meetCourseScoreShare).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            defaultSore[5] = new BigDecimal(resultBean.rt.totalScore).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        // Set even when parsing fails, so a bad reply cannot keep the page from rendering once the
        // score has arrived.
        isGetScoreRule = true;
        if (isGetScoreRule && isGetScore) {
            setViewDate();
        }
    }

    /**
     * 跳转到领证页面
     */
    private void goNext() {
        // The target class is chosen below; only order status 9 or 10 leads to AlreadyBuyActivity,
        // and every other case, including no order, leads to TestCertificateActivity.
        Intent intent = new Intent();
        intent.putExtra("certifyUrl", certifyUrl);// 证书地址
        intent.putExtra("recruitId", myCourse.recruitId);
        intent.putExtra("courseId", myCourse.courseId);
        intent.putExtra("courseName", myCourse.courseName);
        if (orderInfo != null) {
            intent.putExtra("stuName", orderInfo.STUNAME);// 姓名
            intent.putExtra("stuPhone", orderInfo.PHONEON);// 电话
            intent.putExtra("stuAddress", orderInfo.ADDRESS); // 地址
            intent.putExtra("order_no", orderInfo.ORDER_NO); // 订单编号
            intent.putExtra("courierName", orderInfo.SERVICE_NAME); // 快递公司
            intent.putExtra("courierNum", orderInfo.SERVICE_NO);// 快递单号
            if ("1".equals(orderInfo.ORDER_STATUS)) {
                intent.setClass(this, TestCertificateActivity.class);
            } else if ("9".equals(orderInfo.ORDER_STATUS) || "10".equals(orderInfo.ORDER_STATUS)) {
                intent.setClass(this, AlreadyBuyActivity.class);
            } else {
                intent.setClass(this, TestCertificateActivity.class);
            }
        } else {
            intent.setClass(this, TestCertificateActivity.class);
        }
        // Request code 200 is matched in onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {
            // Setting arg1 to -1 on a handled reply keeps the arg1 block at the end of this method
            // from also acting on it.
            msg.arg1 = -1;
            handleScoreRule(msg.obj.toString(), true);
        } else if (msg.what == code2) {
            msg.arg1 = -1;
            StudentScoreResponse resultBean = gson.fromJson(msg.obj.toString(), StudentScoreResponse.class);
            if (resultBean != null && resultBean.rt != null) {
                studentScore = resultBean.rt;
                if (studentScore != null) {
                    actualScore[0] = studentScore.bbsScore + "";
                    actualScore[1] = studentScore.workScore + "";
                    actualScore[3] = studentScore.processScore + "";
                    // 考试成绩
                    if (myCourse != null && myCourse.courseState != 3) {
                        actualScore[2] = "未开始";
                    } else if (studentScore.finalScore != null) {
                        actualScore[2] = studentScore.examScore + "";
                    } else if (studentScore.examScore > 0) {
                        actualScore[2] = studentScore.examScore + "";
                    } else {
                        actualScore[2] = "未出分";
                    }
                    actualScore[4] = studentScore.meetScore + "";
                    actualScore[5] = studentScore.totalScore + "";
                }
            }

            isGetScore = true;
            // courseType 2 draws right away without waiting for a rule, since none was requested
            // for it.
            if (myCourse.courseType!=null&&myCourse.courseType==2) {
                setMinCourseInfo();
            }else{
                if (isGetScoreRule && isGetScore) {
                    setViewDate();
                }
            }

        } else if (msg.what == code3) {
            mCirclePieView.setDefaultScore(defaultSore, actualScore, 2);
        } else if (msg.what == code4) {
            msg.arg1 = -1;
            CertifyResponse bean = gson.fromJson(msg.obj.toString(), CertifyResponse.class);
            // An rt of "1" shows the button and returns false before reaching super.handleMessage;
            // any other reply hides it.
            if (bean != null && "1".equals(bean.rt)) {
                look_certificate.setVisibility(View.VISIBLE);
                return false;
            } else {
                look_certificate.setVisibility(View.GONE);
            }
        } else if (msg.what == code5) {
            msg.arg1 = -1;
            OrderResponse resultBean = gson.fromJson(msg.obj.toString(), OrderResponse.class);
            if (resultBean != null) {
                if (resultBean.rt != null) {
                    // Order info stays null if the reply had none; goNext then falls back to
                    // TestCertificateActivity.
                    orderInfo = resultBean.rt;
                }
            }
            look_certificate.setClickable(true);
            goNext();

        } else if (msg.what == code6) {
            msg.arg1 = -1;
            CertifyResponse bean = gson.fromJson(msg.obj.toString(), CertifyResponse.class);
            if (bean != null) {
                // A non-empty URL moves the chain on to the order request and returns early; an
                // empty one restores the button and shows a failure toast.
                if (!TextUtils.isEmpty(bean.rt)) {
                    certifyUrl = bean.rt;
                    CertificateUtil.getOrderDetail(handler, hashMap, myCourse.recruitId, AbleApplication.userId, code5);
                    return false;
                } else {
                    look_certificate.setClickable(true);
                    cancelToast(-1);
                    showToast("证书获取失败");
                }
            }
        } else if (msg.what == code7) {
            msg.arg1 = -1;
            // The check time is stored before parsing, so the 30-second window in setViewDate
            // starts even if the reply cannot be read.
            AbleApplication.config.setTimeLong("doSurveyTime" + AbleApplication.userId + myCourse.recruitId, System.currentTimeMillis());
            SurveyResponse surveyResponse = GsonUtil.parseJsonToBean(msg.obj.toString(), SurveyResponse.class);
            if (surveyResponse != null && surveyResponse.rt != null) {
                // true stores a flag that stops all later checks; false shows the dialog; a null
                // rt does neither.
                if (surveyResponse.rt) { // 已做过调查
                    AbleApplication.config.setNotice("doSurveyString" + AbleApplication.userId + myCourse.recruitId, true);
                } else {
                    if (dialog_layout != null) {
                        dialog_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Reacts to arg1 values left on messages not reset above: 1 and 2 mark the rule or the
        // score as received so the page can still render, and 4, 5 or 6 hide the certificate
        // button or make it clickable again.
        if (msg.arg1 == 1) {
            isGetScoreRule = true;
            if (isGetScoreRule && isGetScore) {
                setViewDate();
            }
        } else if (msg.arg1 == 2) {
            isGetScore = true;
            if (isGetScoreRule && isGetScore) {
                setViewDate();
            }
        } else if (msg.arg1 == code4) {
            look_certificate.setVisibility(View.GONE);
        } else if (msg.arg1 == code5) {
            look_certificate.setClickable(true);
        } else if (msg.arg1 == code6) {
            look_certificate.setClickable(true);
        }
        return super.handleMessage(msg);
    }

    /**
     * 成绩规则
     */
    public class ScoreRuleResponse {
        /**
         * Gson fills rt from the reply's rt field; the other response classes below work the same
         * way.
         */
        public ScoreRuleBean rt;
    }

    /**
     * 学员成绩
     */
    public class StudentScoreResponse {
        public StudentScore rt;
    }

    /**
     * 证书信息
     */
    public class CertifyResponse {
        public String rt;
    }

    /**
     * 订单详情
     */
    public class OrderResponse {
        public OrderInfoBean rt;
    }

    /**
     * 是否做过调查
     */
    private class SurveyResponse {
        /**
         * Boxed Boolean, so a missing rt stays null and the survey branch does nothing.
         */
        private Boolean rt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 100 and 300 are passed back to this page's caller; 200 is passed back and
        // this page also closes. Any other result leaves this page's result unchanged.
        if (requestCode == 200) {
            if (resultCode == 100 || resultCode == 300) {
                setResult(resultCode);
            } else if (resultCode == 200) {
                setResult(200);
                finish();
            }
        }
    }
}
