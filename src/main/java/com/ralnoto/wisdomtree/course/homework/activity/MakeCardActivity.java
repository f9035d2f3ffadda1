/*
 * Runs a timed online exam screen: it loads the exam paper for the exam passed in the intent,
 * builds one answer view per question on a sliding answer sheet, and counts down the remaining
 * time. onCreate calls init before getHomework because the request needs the exam data that init
 * reads from the intent. Server replies come back through handleMessage keyed by message code: 1
 * builds the paper, 2 closes after a save, 3 returns the exam to the caller after hand-in. submit
 * is reached from the buttons, the back-key dialog and the countdown's end callback, and it sends
 * whatever getData collects from the views in answerList.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.AnswerInfo;
import com.ralnoto.wisdomtree.entity.FileInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CountDownUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.CustomValue;
import com.ralnoto.wisdomtree.widget.HomeworkQuestionView1;
import com.ralnoto.wisdomtree.widget.MultipleChoice;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.ShortAnswer;
import com.ralnoto.wisdomtree.widget.SingleChoice;
import com.ralnoto.wisdomtree.widget.SlidingLayout;
import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//答题卡
public class MakeCardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Endpoint for loading the paper; its reply is dispatched as message code 1.
     */
    private String urlHomework = IP.EXAM + "/onlineExam/app/paperSec";
    /**
     * Endpoint for both saving and handing in; the saveType parameter tells them apart.
     */
    private String saveExamInfo = IP.EXAM + "/onlineExam/app/saveExamInfo";
    private CountDownUtil cdu;
    private TextView paperContent;
    private SlidingLayout slidingLayout = null;
    private LinearLayout answerList = null;
    private TextView achieveView = null;
    private HomeworkResult.ExamInfo ei;
    private ArrayList<AnswerInfo> answerInfos;
    /**
     * Number of answered questions: set from the server's achieve value on load, recomputed by
     * calcuAchieve, and sent as achieveCount by submit.
     */
    private int count = 0;
    /**
     * Receives the picture chosen in onActivityResult; it is created here but never added to the
     * layout in this class.
     */
    private HomeworkQuestionView1 view = null;
    private LinearLayout submit = null;
    private LinearLayout save = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_homework_card);
        init();
        getHomework();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);// 百度统计手动代码
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);// 百度统计手动代码
	}

    private void init() {
        cdu = new CountDownUtil(this);
        // Must come before getHomework, which reads examId and recruitId from this object.
        ei = (HomeworkResult.ExamInfo) getIntent().getSerializableExtra("data");
        answerInfos = new ArrayList<AnswerInfo>();
        PageTop pt1 = (PageTop) findViewById(R.id.pt1);
        PageTop pt2 = (PageTop) findViewById(R.id.pt2);
        answerList = (LinearLayout) findViewById(R.id.answerList);
        slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
        submit = (LinearLayout) findViewById(R.id.course_homework_answerSubmit);
        save = (LinearLayout) findViewById(R.id.course_homework_answerSaveBack);
        achieveView = (TextView) findViewById(R.id.course_homework_answerFinishingRate);
        paperContent = (TextView) findViewById(R.id.paper_content);
        cdu.setTextView((TextView) findViewById(R.id.course_homework_answerTime));
        pt1.setText("题目");
        pt2.setText("答题卡");


        submit.setOnClickListener(this);
        save.setOnClickListener(this);

        pt1.setRightBtn1(R.drawable.course_c_up, this);


        view = new HomeworkQuestionView1(this);
        // Each time the left panel is shown the completion rate is recomputed, so it reflects
        // answers changed on the other panel.
        slidingLayout.setSlidingListener(new SlidingLayout.SlidingListener() {
            @Override
            public void showAtRight() {

            }

            @Override
            public void showAtLeft() {
                calcuAchieve();
            }
        });
    }

    private void getHomework() {
        pd.show();
        hashMap.clear();
        hashMap.put("examId", ei.examId);
        hashMap.put("recruitId", ei.recruitId);
        hashMap.put("loginUserId", AbleApplication.userId);
        // The final argument 1 becomes the reply's message code, selecting the paper-building
        // branch of handleMessage.
        ThreadPoolUtils.execute(handler, urlHomework, hashMap, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.course_homework_answerSubmit) {
            // The number passed is both the saveType sent to the server and the message code of
            // the reply: 3 hands in, 2 saves.
            submit(3);
        } else if (v.getId() == R.id.course_homework_answerSaveBack) {
            submit(2);
        } else if (v.getId() == R.id.rightBtn1) {
            // The top-right button toggles between the two panels of the sliding layout.
            if (slidingLayout.isLeftLayoutVisible()) {
                slidingLayout.scrollToRightLayout();
            } else {
                slidingLayout.scrollToLeftLayout();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request codes 1 and 2 are handled identically, except that only code 2 checks for a
            // null intent; in both the image is scaled to fit an 80 dp box and is only applied
            // when AbleApplication.stype is 1.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                if (FileUtil.isSDCard()) {
                    if (AbleApplication.stype == 1) {
                        view.setImage(FileUtil.getBitmap(FileUtil.queryPicture(this, data), AbleApplication.disUtil.dip2px(80f), AbleApplication.disUtil.dip2px(80f)));
                    }
                } else {
                    showToast("SD卡不可用");
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
                if (FileUtil.isSDCard()) {
                    if (AbleApplication.stype == 1) {
                        view.setImage(FileUtil.getBitmap(FileUtil.queryPicture(this, data), AbleApplication.disUtil.dip2px(80f), AbleApplication.disUtil.dip2px(80f)));
                    }
                } else {
                    showToast("SD卡不可用");
                }
            }
        } catch (Exception e) {
            // A failure while reading or scaling the picture is only logged; the screen stays as
            // it was.
            e.printStackTrace();
        }


    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == 1) {
                JSONObject rtJSONObject = new JSONObject((String) msg.obj).getJSONObject("rt");
                paperContent.setText(rtJSONObject.getString("paperContent"));
                // remainingTime arrives as a string and is parsed as an int; a non-numeric value
                // throws and lands in the load-failure toast below.
                cdu.setTime(Integer.parseInt(rtJSONObject.getString("remainingTime")));
                // An expired exam shows a non-cancelable dialog and returns early, so neither the
                // countdown listener nor the answer views are set up.
                if (cdu.getTime() <= 0) {
                    new AlertDialog.Builder(this).setCancelable(false)
                            .setTitle("考试已经过期")
                            .setMessage("考试过期，请按确定按钮返回")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                    return super.handleMessage(msg);
                    //考试时间结束
                }

                // The listener is assigned before startTime so the end callback is in place for
                // the whole countdown; on expiry the paper is handed in automatically with code 3.
                cdu.timeOverListener = new CountDownUtil.TimeOverListener() {
                    @Override
                    public void nearlyEndListener(String mess) {
                        showToastLong(mess);
                    }

                    @Override
                    public void endListener() {
                        pd.show();
                        submit(3);
                        //倒计时结束,提交
                    }
                };
                //设置时间倒计时结束监听
                cdu.startTime();
                JSONArray rtArray = rtJSONObject.getJSONArray("sheetList");
                for (int i = 0; i < rtArray.length(); i++) {
                    JSONObject rt = rtArray.getJSONObject(i);
                    AnswerInfo answerInfo = new AnswerInfo();
                    answerInfo.exam = ei.exam;
                    answerInfo.answer = rt.getString("answer");
                    answerInfo.answers = rt.getString("answers");
                    answerInfo.sheetId = rt.getString("sheetId");
                    answerInfo.optionNumber = rt.getString("optionNumber");
                    answerInfo.realAnswer = rt.getString("realAnswer");
                    answerInfo.score = rt.getString("score");
                    answerInfo.qid = rt.getString("qid");
                    answerInfo.yourScore = rt.getString("yourScore");
                    answerInfo.type = rt.getString("type");
                    // Every sheet entry must carry a dataList array, even an empty one; a missing
                    // key throws and aborts the whole load.
                    JSONArray dataArray = rt.getJSONArray("dataList");
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject fileObject = dataArray.getJSONObject(j);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = fileObject.getString("id");
                        fileInfo.name = fileObject.getString("name");
                        fileInfo.suffix = fileObject.getString("suffix");
                        fileInfo.url = fileObject.getString("url");
                        answerInfo.fileInfos.add(fileInfo);
                    }
                    // The entry is added to answerInfos even when its type matches none of the
                    // branches below, in which case it gets no view and is left out of getData and
                    // calcuAchieve.
                    answerInfos.add(answerInfo);
                    if ("1".equals(answerInfo.type)) {
                        SingleChoice single = new SingleChoice(this, answerInfo);
                        answerList.addView(single);
                    } else if ("2".equals(answerInfo.type)) {
                        MultipleChoice multiple = new MultipleChoice(this, answerInfo);
                        answerList.addView(multiple);
                    } else if ("3".equals(answerInfo.type)) {
                        ShortAnswer shortAnswer = new ShortAnswer(this, answerInfo);
                        answerList.addView(shortAnswer);
                    } else if ("4".equals(answerInfo.type)) {
                        ShortAnswer shortAnswer = new ShortAnswer(this, answerInfo);
                        answerList.addView(shortAnswer);
                    } else if ("5".equals(answerInfo.type)) {
                        ShortAnswer shortAnswer = new ShortAnswer(this, answerInfo);
                        answerList.addView(shortAnswer);
                    }
                }
                count = rtJSONObject.getInt("achieve");
                // Uses the number of parsed entries as the divisor; for example achieve 3 of 8
                // gives 0.375, shown as 37.5%.
                double par = (double) Integer.valueOf(count) / answerInfos.size();
                DecimalFormat df = new DecimalFormat("0.0");
                achieveView.setText(df.format(100 * par) + "%");
                pd.dismiss();
            } else if (msg.what == 2) {
                pd.dismiss();
                showToast("存档成功");
                finish();
            } else if (msg.what == 3) {
                pd.dismiss();
                showToast("上交成功");
                Intent in = new Intent();
                // The caller receives the exam object and its id with result code 1.
                in.putExtra("data", ei);
                in.putExtra("examid", ei.examId);
                setResult(1, in);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            showToast("数据加载失败");
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps the countdown from firing its end callback, and with it
        // submit(3), after the screen is gone.
        cdu.closeTimer();
    }

    public void submit(int saveState) {
        pd.show();
        hashMap.clear();
        hashMap.put("data", getData());
        hashMap.put("paperType", "2");
        hashMap.put("loginUserId", AbleApplication.userId);
        hashMap.put("examId", ei.examId);
        // The time left on the countdown at the moment of sending is reported, so a saved exam can
        // resume from it.
        hashMap.put("remainingTime", String.valueOf(cdu.getTime()));
        hashMap.put("saveType", String.valueOf(saveState));
        hashMap.put("achieveCount", String.valueOf(count));
        hashMap.put("from", "1");
        ThreadPoolUtils.execute(handler, saveExamInfo, hashMap, saveState);
    }

    /**
     * Joins the value of every answer view with the separator T@T in display order. Each child of
     * answerList must be a CustomValue or the cast throws ClassCastException. The first child's
     * value is taken even if empty, while later empty values are skipped: values A, empty, B give
     * AT@TB, but empty, B gives T@TB. A null first value leaves str null, so the next child starts
     * the string instead; with no children the result is null.
     */
    public String getData() {
        String str = null;
        int i = answerList.getChildCount();
        for (int j = 0; j < i; j++) {
            CustomValue value = (CustomValue) answerList.getChildAt(j);
            if (str == null) {
                str = value.getValue();
            } else {
                String buf = value.getValue();
                if (!TextUtils.isEmpty(buf)) {
                    str = str + "T@T" + value.getValue();
                }
            }
        }
        return str;
    }

    /**
     * Counts views with a non-empty value and divides by the number of views, not by
     * answerInfos.size(); for example 2 of 3 gives 66.666…, formatted with one decimal as 66.7%.
     * With no views the double division yields NaN instead of throwing.
     */
    public void calcuAchieve() {
        count = 0;
        int i = answerList.getChildCount();
        for (int j = 0; j < i; j++) {
            CustomValue value = (CustomValue) answerList.getChildAt(j);
            String buf = value.getValue();
            if (!TextUtils.isEmpty(buf)) {
                count++;
            }
        }
        double par = (double) count / i;
        DecimalFormat df = new DecimalFormat("0.0");
        achieveView.setText(df.format(100 * par) + "%");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back opens a choice between handing in (code 3) and leaving without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("退出考试").setMessage("您正在考试,确定要退出吗?")
                    .setPositiveButton("上交退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submit(3);
                        }
                    }).setNeutralButton("强行退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
        // Returning true for every key marks all key-up events as handled, not only Back.
        return true;
    }
}
