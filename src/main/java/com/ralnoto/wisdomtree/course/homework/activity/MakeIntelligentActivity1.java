/*
 * Runs one online homework or timed exam, one question at a time. Message 0 loads the question id
 * list, builds a numbered jump grid and starts the countdown for exams. Message 1 loads a single
 * question, flattens its sub-question tree into queInfos and draws it through HomeworkView. Edits
 * come back through the HomeworkView and picture callbacks, which keep doCount and isChange up to
 * date. Before any move, save or submit, pending local pictures are uploaded and registered one by
 * one (messages 4 and 3), then answers are saved (message 9), and the state field decides whether
 * to load a neighbour, jump, finish or submit (message 10).
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoNewActivity;
import com.ralnoto.wisdomtree.entity.QuestionInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CountDownUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title: MakeIntelligentActivity1<BR>
 * Description: 智能做题<BR>
 */

public class MakeIntelligentActivity1 extends BaseActivity implements View.OnClickListener, HomeworkView.OnContentListener, MyPictureView1.OnPictureListener {

    /**
     * Tile colors: a done tile is filled with select and lettered with unselect, an open tile uses
     * the reverse pair, so setQuestionColor and getQuestionsListView must agree on which is which.
     */
    private int select, unselect;

    // 内容
    private TextView save, desMess, desTime, commit;
    // 布局
    private LinearLayout qvoiceLayout, qtitleLayout, qoptionLayout;
    // 题目布局
    private LinearLayout questionsLayout;
    // 描述布局
    private RelativeLayout desLayout, numLayout;
    // 底布局
    private RelativeLayout bottomLayout;
    // 题目总数
    private int count;
    // 已做题数
    private int doCount;
    // 提交对话框
    private Dialog examDialog;
    /**
     * examTime is the countdown label of the automatic collection dialog; sure is the confirm
     * button of the submit dialog, whose text message 7 rewrites every second.
     */
    private TextView examTime, sure;
    // 退出作业对话框
    private MyAlertDialog exitDialog;
    // 显示图片对话框
    private Dialog showImageDialog;
    // 宽
    private int pwW;
    // 数字选择
    private TextView[] numbers;
    /**
     * curNum shows curIndex + 1 and totalNum "/count"; up and down stay disabled until the list
     * and the first question have loaded.
     */
    private TextView curNum, totalNum, up, down;

    // 当前选项
    private int curIndex;
    // 预点击索引
    private int preIndex;

    /**
     * Countdown used only when examInfo.type is not "1"; it is closed on the back key, on the exit
     * buttons and in onDestroy.
     */
    private CountDownUtil cdu;

    /**
     * Read from the "data" extra; type "1" gets the deadline label and save button, any other type
     * gets the countdown, and type is set to "3" only while the late application screen is open.
     */
    private HomeworkResult.ExamInfo examInfo;

    /**
     * Created lazily by showQuestions from questionsLayout and reused for every later show.
     */
    private PopupWindow pw;

    /**
     * Each reply is handled in handleMessage under the last code handed to
     * ThreadPoolUtils.execute: list 0, question 1, save 9, submit 10, file registration 3, file
     * delete 8.
     */
    private final String urlHomeworkList = IP.EXAM + "/onlineExam/app/examQuestionIdList";
    private final String urlHomeworkInfo = IP.EXAM + "/onlineExam/app/questionInfo";
    private final String urlSavaExamInfo = IP.HXAPP + "/app-web-service/appserver/exam/saveExamAnswer";
    private final String urlCommitExamInfo = IP.HXAPP + "/app-web-service/appserver/exam/submitStudentExamInfo";
    private final String urlNewNoteFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";
    private final String urlDelPic = IP.ONLINE + "/onlineSchool/app/deleteAnswerData";

    // 0：上一个，1：下一个，2：编号，-1：退出考试，-2：提交
    private volatile int state, second, picIndex, mpvIndex;
    /**
     * Position of the picture being uploaded: qmsNum indexes queInfos and ansNum that entry's
     * ansFile, so message 3 can store the returned id on the right file and resume the scan from
     * there.
     */
    int ansNum, qmsNum;
    /**
     * Gson type of the question reply, built once in init and reused by every message 1.
     */
    private Type qirType;
    // ===============================上传图片===============================
    // 上传的图片名称
    private String imgNameSuffix;
    // 上传的图片后缀
    private String imgSuffix;
    // 上传的图片路径
    private String imgUrl;
    // 上传成功后的图片地址
    private String uploadUrl;
    // ===============================上传图片===============================

    private String questionId, recruitType, queId;
    /**
     * isChange marks an edit that differs from the server copy and is cleared by messages 9 and
     * 10; isApply is set once a late application succeeds and makes later submits skip the confirm
     * dialog and the grade screen; isEnd is set when automatic collection starts, so an unexpected
     * message code afterwards offers the retry dialog.
     */
    private boolean isChange, isApply, isEnd;

    /**
     * Question list from message 0; its examList order defines curIndex and the tile numbers,
     * while queInfos holds only the question currently on screen, flattened.
     */
    private Exam exam;
    // 预答案集合
    private ArrayList<QuestionMess> queInfos;
    /**
     * Identity of the live ticker: assigning a new ExamThread ends the old one's loop on its next
     * check and makes its already queued messages be ignored, since both compare against this
     * field.
     */
    private volatile ExamThread examThread;
    // examInfo.type while the late application screen is open.
    private String typeBeforeLate;

    // 资源
    private Resources res;

    // 自定义view
    private HomeworkView hv;

    /**
     * init must run before getHomeworkList, which reads examInfo; the progress dialog stays up
     * until message 1, noQuestion or dontExam dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_homework_intellligent1);
        init();
        pd.show();
        getHomeworkList();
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

    /**
     * Dismissing and dropping both reusable dialogs makes the next showExitDialog or
     * showImageDialog build a fresh one.
     */
    @Override
    protected void onStop() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (showImageDialog != null) {
            showImageDialog.dismiss();
            showImageDialog = null;
        }
        super.onStop();
    }

    /**
     * Reads the extras, binds the views and wires the HomeworkView callbacks; save, commit, the
     * number bar and both arrows start disabled and are enabled by messages 0 and 1 once data
     * exists.
     */
    private void init() {
        res = getResources();
        cdu = new CountDownUtil(this);
        select = Color.parseColor("#FF17B592");
        unselect = Color.parseColor("#FFFFFFFF");
        queInfos = new ArrayList<>();
        qirType = new TypeToken<CourseDirectoryVideoNewActivity.QuestionInfoResponse>() {
        }.getType();
        Intent it = getIntent();
        examInfo = (HomeworkResult.ExamInfo) it.getSerializableExtra("data");
        recruitType = it.getStringExtra("recruitType");

        hv = new HomeworkView(this);
        hv.setOpListener(this);
        hv.setOoListener(this);

        save = (TextView) findViewById(R.id.save);
        desMess = (TextView) findViewById(R.id.desMess);
        desTime = (TextView) findViewById(R.id.desTime);
        commit = (TextView) findViewById(R.id.commit);
        qvoiceLayout = (LinearLayout) findViewById(R.id.qvoiceLayout);
        qtitleLayout = (LinearLayout) findViewById(R.id.qtitleLayout);
        qoptionLayout = (LinearLayout) findViewById(R.id.qoptionLayout);
        desLayout = (RelativeLayout) findViewById(R.id.desLayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        numLayout = (RelativeLayout) findViewById(R.id.numLayout);
        curNum = (TextView) findViewById(R.id.curNum);
        totalNum = (TextView) findViewById(R.id.totalNum);
        up = (TextView) findViewById(R.id.up);
        down = (TextView) findViewById(R.id.down);
        save.setEnabled(false);
        commit.setEnabled(false);

        // Homework shows its end time cut to 16 characters, which for the yyyy-MM-dd kk:mm:ss
        // layout parsed in commitAction drops the seconds; exams instead hand desTime to the
        // countdown.
        if ("1".equals(examInfo.type)) {
            save.setVisibility(View.VISIBLE);
            save.setOnClickListener(this);
            desTime.setText(examInfo == null ? "" : (examInfo.endTime.length() > 16 ? examInfo.endTime.substring(0, 16) : examInfo.endTime));
            desMess.setText("截止日期");
        } else {
            save.setVisibility(View.GONE);
            cdu.setTextView(desTime);
            desMess.setText("剩余时间");
        }
        commit.setOnClickListener(this);
        numLayout.setOnClickListener(this);
        numLayout.setEnabled(false);
        down.setOnClickListener(this);
        down.setEnabled(false);
        up.setOnClickListener(this);
        up.setEnabled(false);
    }

    private boolean isNull(String mess) {
        return TextUtils.isEmpty(mess);
    }

    /**
     * Null and empty both count as no attached files, so entries built without server files still
     * compare as empty.
     */
    private boolean isNullL(ArrayList<QuestionMess.FileData> ls) {
        return ls == null || ls.size() == 0;
    }

    // 获取PopupWindow内部布局
    private void getQuestionsListView() {
        // Builds the jump grid once, ten tiles per row; tile i gets id 1001 + i so it can be
        // placed RIGHT_OF the previous id and BELOW the id ten earlier. It also adds each done
        // question to doCount and accumulates pwW, the popup height used by showQuestions, so
        // count and exam must already be set, as message 0 does.
        numbers = new TextView[count];
        int index = 1001;
        int spad = AbleApplication.disUtil.dip2px(4);
        // 最背景布局为线性
        questionsLayout = new LinearLayout(this);
        questionsLayout.setOrientation(LinearLayout.VERTICAL);
        // 中间为相对
        RelativeLayout numberLayout = new RelativeLayout(this);
        numberLayout.setBackgroundColor(Color.parseColor("#FF999999"));
        numberLayout.setPadding(spad, spad, spad, spad);
        // Top and bottom padding of the grid both count toward the popup height.
        pwW += spad * 2;
        questionsLayout.addView(numberLayout);

        for (int i = 0; i < exam.examList.size(); i++) {
            final int indexI = i;
            TextView number = new TextView(this);
            number.setId(index);
            number.setText(String.valueOf(indexI + 1));
            number.setGravity(Gravity.CENTER);
            if ("1".equals(exam.examList.get(indexI).done)) {
                doCount++;
                number.setTextColor(unselect);
                number.setBackgroundColor(select);
            } else {
                number.setTextColor(select);
                number.setBackgroundColor(unselect);
            }
            // The same tile only toasts; another tile sets state 2 and preIndex, and when
            // haveChange starts an upload or save the load waits for message 9 instead of
            // happening here.
            number.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    if (curIndex == indexI) {
                        showToast("已在当前题目");
                    } else {
                        pd.show();
                        state = 2;
                        preIndex = indexI;
                        if (!haveChange()) {
                            questionId = exam.examList.get(preIndex).questionId;
                            getHomeworkInfo();
                        }
                    }
                }
            });
            // Ten tiles plus eleven gaps span the screen width; for example width 1080 with spad
            // 12 gives (1080 - 132) / 10 = 94 pixels per square tile.
            int w = (AbleApplication.sWidth - spad * 11) / 10;
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, w);
            // The first tile of each row adds one tile height to pwW and every row after the first
            // adds a gap; for example 25 questions make three rows, so pwW reaches 4 spad + 3 w
            // before the arrow's 8dp is added.
            if (i % 10 != 0) {
                param.addRule(RelativeLayout.RIGHT_OF, index - 1);
                param.leftMargin = spad;
            } else {
                pwW += w;
            }
            if (i > 9) {
                param.addRule(RelativeLayout.BELOW, index - 10);
                param.topMargin = spad;
                if (i % 10 == 0) {
                    pwW += spad;
                }
            }
            numbers[indexI] = number;
            numberLayout.addView(number, param);
            index++;
        }

        // 右下角添加一个小箭头
        ImageView arrow = new ImageView(this);
        Bitmap bm = FileUtil.getBitmapScale(this, R.drawable.homework_arrow_up, -1, 1, 180);
        arrow.setImageBitmap(bm);
        LinearLayout.LayoutParams arrowP = new LinearLayout.LayoutParams(
                AbleApplication.disUtil.dip2px(16), AbleApplication.disUtil
                .dip2px(8));
        arrowP.leftMargin = 40;
        questionsLayout.addView(arrow, arrowP);
        pwW += AbleApplication.disUtil.dip2px(8);
    }

    /**
     * Places the popup's top at bottomLayout's screen top minus pwW, so the accumulated grid
     * height ends where the bottom bar begins; the popup is created only on the first call.
     */
    @SuppressWarnings("deprecation")
    private void showQuestions() {
        if (pw == null) {
            pw = new PopupWindow(questionsLayout, AbleApplication.sWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setFocusable(true);
            pw.setTouchable(true);
            pw.setOutsideTouchable(true);
            pw.setBackgroundDrawable(new BitmapDrawable());
        }
        int[] screen = new int[2];
        bottomLayout.getLocationOnScreen(screen);
        pw.showAtLocation(bottomLayout, Gravity.NO_GRAVITY, 0, screen[1]
                - pwW);
    }

    /**
     * 多选题答案排序
     *
     * @param userAnswer 答案
     * @return String
     */
    private String sortOption(String userAnswer) {
        // Each comma-separated item must read id-number; items are ordered by the number after the
        // dash, largest first, and only the ids are kept, so "a-1,b-3,c-2" becomes "b,c,a". An
        // item without a dash or without an integer after it throws.
        String answer = "";
        String[] ua = userAnswer.split(",");
        for (int a = 0; a < ua.length; a++) {
            // Every ordered pair is compared and swapped when the earlier-index number is larger,
            // which leaves the array in descending order of number.
            for (int b = 0; b < ua.length; b++) {
                int ua1 = Integer.parseInt(ua[a].substring(ua[a].indexOf("-") + 1));
                int ua2 = Integer.parseInt(ua[b].substring(ua[b].indexOf("-") + 1));
                if (ua1 > ua2) {
                    String tem = ua[a];
                    ua[a] = ua[b];
                    ua[b] = tem;
                }
            }
        }

        for (int a = 0; a < ua.length; a++) {
            if (a != 0) {
                answer += ",";
            }
            answer += ua[a].substring(0, ua[a].indexOf("-"));
        }
        return answer;
    }

    /**
     * 设置题目完成颜色
     */
    private void setQuestionColor(boolean isChoose) {
        // Recolors only the tile at curIndex, so callers must adjust doCount for the question that
        // is on screen.
        if (isChoose) {
            numbers[curIndex].setBackgroundColor(select);
            numbers[curIndex].setTextColor(unselect);
        } else {
            numbers[curIndex].setBackgroundColor(unselect);
            numbers[curIndex].setTextColor(select);
        }
    }

    /**
     * 获取列表
     */
    private void getHomeworkList() {
        // Each request method clears and refills the shared hashMap before handing it to the pool;
        // this list request is answered as message 0.
        hashMap.clear();
        hashMap.put("examId", examInfo.examId);
        ThreadPoolUtils.execute(handler, urlHomeworkList, hashMap, 0);
    }

    /**
     * 获取试题
     */
    private void getHomeworkInfo() {
        // Callers set questionId from exam.examList first; the reply becomes message 1, which
        // rebuilds the screen.
        hashMap.clear();
        hashMap.put("examId", examInfo.examId);
        hashMap.put("questionId", questionId);
        hashMap.put("loginUserId", AbleApplication.userId);
        hashMap.put("recruitId", examInfo.recruitId);
        ThreadPoolUtils.execute(handler, urlHomeworkInfo, hashMap, 1);
    }

    /**
     * 上传照片
     */
    private void uploadImage() {
        // Compresses the file at imgUrl to fit 480x800 and sends the compressed copy, or the
        // original when no compressed path comes back; the file is keyed by imgNameSuffix, and
        // message 4 continues with the stored address.
        HashMap<String, File> files = new HashMap<>();
        String name = FileUtil.getCompressImagePath(imgUrl, 480, 800);
        files.put(imgNameSuffix, TextUtils.isEmpty(name) ? new File(imgUrl) : new File(
                name));
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }

    /**
     * 新增到个人云盘
     */
    private void addNewNoteFile() {
        hashMap.clear();
        hashMap.put("name", imgNameSuffix);
        hashMap.put("suffix", imgSuffix.replace(".", ""));
        hashMap.put("url", uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG
                + uploadUrl);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("dataType", "2");
        ThreadPoolUtils.execute(handler, urlNewNoteFile, hashMap, 3);
    }

    /**
     * 保存
     */
    private void saveExamInfo() {
        // Sends one JSON object per leaf entry of queInfos, skipping parents with haveChild, so
        // the on-screen question and all its sub-questions are saved together; the reply is
        // message 9.
        try {
            JSONArray queJsons = new JSONArray();
            for (int i = 0; i < queInfos.size(); i++) {
                QuestionMess qm = queInfos.get(i);
                if (!qm.haveChild) {
                    JSONObject queJson = new JSONObject();
                    queJson.put("deviceType", "1");
                    queJson.put("examId", examInfo.exam);
                    queJson.put("userId", AbleApplication.userId);
                    queJson.put("stuExamId", examInfo.examId);
                    queJson.put("questionId", qm.id);
                    queJson.put("recruitId", examInfo.recruitId);
                    JSONArray answers = new JSONArray();
                    // An empty answer is still sent as a one-element array holding "" rather than
                    // an empty array.
                    if (TextUtils.isEmpty(qm.userAnswer)) {
                        answers.put("");
                    } else {
                        // For type "2" a comma list such as "b,c,a" is split into separate ids;
                        // every other type sends its text whole, commas included.
                        if ("2".equals(qm.type)) {
                            if (qm.userAnswer.contains(",")) {
                                String[] ids = qm.userAnswer.split(",");
                                for (String id : ids) {
                                    answers.put(id);
                                }
                            } else {
                                answers.put(qm.userAnswer);
                            }
                        } else {
                            answers.put(qm.userAnswer);
                        }
                    }
                    queJson.put("answerIds", answers);
                    JSONArray dataIds = new JSONArray();
                    // Only files flagged isLocal, the ones added on this screen, are listed; files
                    // that came with the question are not resent.
                    for (int d = 0; d < qm.ansFile.size(); d++) {
                        if (qm.ansFile.get(d).isLocal) {
                            dataIds.put(qm.ansFile.get(d).id);
                        }
                    }
                    queJson.put("dataIds", dataIds);
                    queJsons.put(queJson);
                }
            }
            hashMap.clear();
            hashMap.put("json", queJsons.toString());
            ThreadPoolUtils.execute(handler, urlSavaExamInfo, hashMap, 9, 9);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交
     */
    private void commitExamInfo() {
        // Runs after the final save (message 9 with state -2) and reports the countdown's
        // remaining time for exams, "0" for homework; the reply is message 10.
        try {
            JSONObject queJson = new JSONObject();
            queJson.put("deviceType", "1");
            queJson.put("userId", AbleApplication.userId);
            queJson.put("stuExamId", examInfo.examId);
            if ("1".equals(examInfo.type)) {//作业
                queJson.put("remainingTime", "0");
            } else {//考试
                queJson.put("remainingTime", cdu.getTime() + "");
            }
            // 保护
            if (doCount < 0) {
                doCount = 0;
            }
            if (doCount > count) {
                doCount = count;
            }
            queJson.put("achieveCount", doCount + "");
            hashMap.clear();
            hashMap.put("json", queJson.toString());
            ThreadPoolUtils.execute(handler, urlCommitExamInfo, hashMap, 10, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除照片
     */
    private void delNetPicture(String dataId) {
        // Deletes an attachment that already has a server id; message 8 then removes it from the
        // view and, through checkCount, from queInfos.
        hashMap.clear();
        hashMap.put("dataId", dataId);
        ThreadPoolUtils.execute(handler, urlDelPic, hashMap, 8);
    }

    /**
     * 删除照片
     *
     * @param fd 照片地址
     */
    private void delPictureDialog(final QuestionMess.FileData fd) {
        // Only files with a server id reach this dialog; confirming shows progress until message 8
        // and cancelling changes nothing.
        new MyAlertDialog.Builder(MakeIntelligentActivity1.this)
                .setTitle("删除提示")
                .setMessage("是否确认删除附件 " + fd.name + " ?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pd.show();
                        delNetPicture(fd.id);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Finishes a confirmed delete: removes ansFile[picIndex] from entry queId, both stored by
     * onUpdatePicture, and if that entry now has neither files nor text while no other entry holds
     * content, the question returns to undone with doCount lowered and the tile uncolored. It
     * never marks a question done.
     */
    private void checkCount() {
        int curQue = 0;
        int otherQue = 2;
        boolean isCur = false;
        // The scan stops once the current entry is handled and another entry is known to hold
        // content, since the outcome can no longer change.
        for (int i = 0; (!isCur || otherQue == 2) && i < queInfos.size(); i++) {
            QuestionMess qm = queInfos.get(i);
            if (qm.id.equals(queId)) {
                isCur = true;
                queInfos.get(i).ansFile.remove(picIndex);

                qm = queInfos.get(i);

                if (isNullL(qm.ansFile) && isNull(qm.userAnswer)) {
                    curQue = 2;
                }
            } else {
                // Choice entries (type "2") count as answered by their answer alone, other entries
                // by text or at least one file; once otherQue is 1 it stays 1.
                if ("2".equals(qm.type)) {
                    if (isNull(qm.userAnswer)) {
                        if (otherQue == 1) {
                            otherQue = 1;
                        } else {
                            otherQue = 2;
                        }
                    } else {
                        otherQue = 1;
                    }
                } else {
                    if (isNull(qm.userAnswer) && isNullL(qm.ansFile)) {
                        if (otherQue == 1) {
                            otherQue = 1;
                        } else {
                            otherQue = 2;
                        }
                    } else {
                        otherQue = 1;
                    }
                }
            }
        }
        // Example: with one other sub-question still empty, removing the last file from an entry
        // without text gives curQue 2 and otherQue 2, so doCount drops by one.
        if (curQue == 1 && otherQue == 2) {
            doCount++;
            setQuestionColor(true);
        } else if (curQue == 2 && otherQue == 2) {
            doCount--;
            setQuestionColor(false);
        }
    }

    @Override
    public void initContent() {

    }

    /**
     * Called with the raw answer and entry id. curQue becomes 1 when the entry goes from empty to
     * answered, 2 when it goes from answered to empty, else 0; otherQue stays 2 while no other
     * entry holds content. The question's done state changes only when both agree, so filling a
     * second sub-question never counts twice. isChange compares with uanswer, the server's answer.
     */
    @Override
    public void updateContent(String answer, String id) {
        // An answer made only of spaces leaves temp empty and counts as no answer; any other
        // answer keeps its spaces in temp.
        String temp = answer.replaceAll(" ", "");
        // 用户作答
        if (!TextUtils.isEmpty(temp)) {
            temp = answer;
        }
        int curQue = 0;
        // 其他题目做题情况
        int otherQue = 2;
        boolean isCur = false;
        for (int i = 0; (!isCur || otherQue == 2) && i < queInfos.size(); i++) {
            QuestionMess qm = queInfos.get(i);
            if (qm.id.equals(id)) {
                isCur = true;
                if ("2".equals(qm.type)) {
                    // Radio without a server answer is always a change and counts as newly
                    // answered when nothing was stored; with a server answer the change is a plain
                    // compare and the done count never moves.
                    if ("radio".equals(qm.chooseType)) {
                        if (isNull(qm.uanswer)) {
                            if (isNull(qm.userAnswer)) {
                                curQue = 1;
                            }
                            isChange = true;
                        } else {
                            if (!temp.equals(qm.uanswer)) {
                                isChange = true;
                            } else {
                                isChange = false;
                            }
                            curQue = 0;
                        }
                        queInfos.get(i).userAnswer = answer;
                    } else if ("checkbox".equals(qm.chooseType)) {
                        if (!isNull(temp)) {
                            temp = sortOption(temp.substring(1));
                            if (isNull(qm.userAnswer)) {
                                curQue = 1;
                            } else {
                                curQue = 0;
                            }
                            if (isNull(qm.uanswer)) {
                                isChange = true;
                            } else {
                                if (!temp.equals(qm.uanswer)) {
                                    isChange = true;
                                } else {
                                    isChange = false;
                                }
                            }
                        } else {
                            if (isNull(qm.uanswer)) {
                                isChange = false;
                            } else {
                                isChange = true;
                            }
                            if (!isNull(qm.userAnswer)) {
                                curQue = 2;
                            } else {
                                curQue = 0;
                            }
                        }
                        queInfos.get(i).userAnswer = temp;
                    }
                } else {
                    // Without files, the text alone decides the done state; with files the entry
                    // is already answered, so curQue stays 0 and only isChange is decided.
                    if (isNullL(qm.ansFile)) {
                        if (!isNull(temp)) {
                            if (isNull(qm.userAnswer)) {
                                curQue = 1;
                            } else {
                                curQue = 0;
                            }
                            if (isNull(qm.uanswer)) {
                                isChange = true;
                            } else {
                                // Text is compared with the server answer.
                                if (qm.uanswer.equals(temp)) {
                                    isChange = false;
                                } else {
                                    isChange = true;
                                }
                            }
                        } else {
                            if (isNull(qm.uanswer)) {
                                isChange = false;
                            } else {
                                isChange = true;
                            }
                            if (!isNull(qm.userAnswer)) {
                                curQue = 2;
                            } else {
                                curQue = 0;
                            }
                        }
                    } else {
                        if (isNull(temp)) {
                            if (isNull(qm.uanswer)) {
                                isChange = false;
                            } else {
                                isChange = true;
                            }
                        } else {
                            if (isNull(qm.uanswer)) {
                                isChange = true;
                            } else {
                                if (temp.equals(qm.uanswer)) {
                                    isChange = false;
                                } else {
                                    isChange = true;
                                }
                            }
                        }
                        curQue = 0;
                    }
                    // Text entries store the raw answer rather than temp, so surrounding spaces
                    // are kept and saved.
                    queInfos.get(i).userAnswer = answer;
                }
            } else {
                // Same per-entry rule as in checkCount for every entry other than the edited one.
                if ("2".equals(qm.type)) {
                    if (isNull(qm.userAnswer)) {
                        if (otherQue == 1) {
                            otherQue = 1;
                        } else {
                            otherQue = 2;
                        }
                    } else {
                        otherQue = 1;
                    }
                } else {
                    if (isNull(qm.userAnswer) && isNullL(qm.ansFile)) {
                        if (otherQue == 1) {
                            otherQue = 1;
                        } else {
                            otherQue = 2;
                        }
                    } else {
                        otherQue = 1;
                    }
                }
            }
        }
        // Example: a question with one empty text entry; typing "x" gives curQue 1 and otherQue 2,
        // so doCount rises by one and the tile turns select.
        if (curQue == 1 && otherQue == 2) {
            doCount++;
            setQuestionColor(true);
        } else if (curQue == 2 && otherQue == 2) {
            doCount--;
            setQuestionColor(false);
        }
    }

    /**
     * Null bitmaps are ignored, so no empty dialog opens.
     */
    @Override
    public void showPicture(Bitmap bm) {
        if (bm != null) {
            showImageDialog(bm);
        }
    }

    @Override
    public void onAudioClick(int index, int id) {

    }

    /**
     * picIndex and mpvIndex are kept in fields because a server-side delete finishes later in
     * message 8 and checkCount. Deleting a file with a server id only opens the confirm dialog; a
     * local file is removed from queInfos and the view at once. Adding builds a local FileData
     * from the picture info stored in config with an empty id, which queues it for upload.
     */
    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
        this.picIndex = picIndex;
        this.mpvIndex = mpvIndex;
        queId = id;
        int curQue = 0;
        int otherQue = 2;
        boolean isCur = false;
        for (int i = 0; (!isCur || otherQue == 2) && i < queInfos.size(); i++) {
            QuestionMess qm = queInfos.get(i);
            if (qm.id.equals(id)) {
                isCur = true;
                if (isDel) {
                    // 这里需要删除数据
                    QuestionMess.FileData fd = qm.ansFile.get(picIndex);
                    // A stored file must be deleted on the server first; break leaves curQue at 0,
                    // so nothing is counted until message 8.
                    if (!isNull(fd.id)) {
                        delPictureDialog(fd);
                        break;
                    }
                    queInfos.get(i).ansFile.remove(picIndex);
                    hv.delPicture(picIndex, mpvIndex);
                    qm = queInfos.get(i);
                    // After removing a local file, the entry becomes empty only with no text and
                    // no files left; otherwise isChange follows whether the last remaining file
                    // still lacks an id.
                    if (isNull(qm.userAnswer)) {
                        if (isNullL(qm.ansFile)) {
                            curQue = 2;
                            isChange = false;
                        } else {
                            if (isNull(qm.ansFile.get(qm.ansFile.size() - 1).id)) {
                                isChange = true;
                            } else {
                                isChange = false;
                            }
                            curQue = 0;
                        }
                    } else {
                        curQue = 0;
                        if (isNullL(qm.ansFile)) {
                            isChange = false;
                        } else {
                            if (isNull(qm.ansFile.get(qm.ansFile.size() - 1).id)) {
                                isChange = true;
                            } else {
                                isChange = false;
                            }
                        }
                    }
                } else {
                    QuestionMess.FileData fd = qm.new FileData("", AbleApplication.config.getPicMess("imageNameSuffix", ""), AbleApplication.config.getPicMess("imageSuffix", ""), AbleApplication.config.getPicMess("imagePath", ""));
                    // The empty id makes haveChange upload the file, and isLocal puts its id into
                    // dataIds on save.
                    fd.isLocal = true;
                    queInfos.get(i).ansFile.add(fd);
                    qm = queInfos.get(i);
                    if (isNull(qm.userAnswer)) {
                        // The first file on an entry without text marks it newly answered; later
                        // files leave the count alone.
                        if (qm.ansFile.size() == 1) {
                            curQue = 1;
                        } else {
                            curQue = 0;
                        }
                    } else {
                        curQue = 0;
                    }
                    isChange = true;
                }
            } else {
                if ("2".equals(qm.type)) {
                    if (isNull(qm.userAnswer)) {
                        if (otherQue == 1) {
                            otherQue = 1;
                        } else {
                            otherQue = 2;
                        }
                    } else {
                        otherQue = 1;
                    }
                } else {
                    if (isNull(qm.userAnswer) && isNullL(qm.ansFile)) {
                        if (otherQue == 1) {
                            otherQue = 1;
                        } else {
                            otherQue = 2;
                        }
                    } else {
                        otherQue = 1;
                    }
                }
            }
        }

        if (curQue == 1 && otherQue == 2) {
            doCount++;
            setQuestionColor(true);
        } else if (curQue == 2 && otherQue == 2) {
            doCount--;
            setQuestionColor(false);
        }
    }

    /**
     * Starts at most one request: the upload of the first file still lacking an id, otherwise the
     * save when isChange is set. It returns true when a request started, so callers wait for
     * message 9 and its state instead of loading now. The upload fields it fills are read again by
     * messages 4 and 3.
     */
    private boolean haveChange() {
        for (int i = 0; i < queInfos.size(); i++) {
            QuestionMess qm = queInfos.get(i);
            if (qm.ansFile.size() > 0) {
                for (int a = 0; a < qm.ansFile.size(); a++) {
                    QuestionMess.FileData fd = qm.ansFile.get(a);
                    if (isNull(fd.id)) {
                        qmsNum = i;
                        ansNum = a;
                        imgUrl = fd.url;
                        imgNameSuffix = fd.name;
                        imgSuffix = fd.suffix;
                        uploadImage();
                        return true;
                    }
                }
            }
        }
        if (isChange) {
            saveExamInfo();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as haveChange, but nothing is sent; used by the back key for homework.
     */
    private boolean checkChange4Exit() {
        for (int i = 0; i < queInfos.size(); i++) {
            QuestionMess qm = queInfos.get(i);
            if (qm.ansFile.size() > 0) {
                for (int a = 0; a < qm.ansFile.size(); a++) {
                    QuestionMess.FileData fd = qm.ansFile.get(a);
                    if (isNull(fd.id)) {
                        return true;
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * Built once and kept until onStop; the save button sets state -1 so the upload and save chain
     * ends in finish at message 9.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MyAlertDialog.Builder(this)
                    .setMessage("退出前是否保存答案？")
                    .setButtonColor(Color.WHITE, Color.WHITE, Color.WHITE)
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            state = -1;
                            if (MakeIntelligentActivity1.this.haveChange()) {
                                pd.show();
                            }
                        }
                    })
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        exitDialog.show();
    }

    /**
     * Up and down set state 0 or 1 and either load the neighbour now or, when haveChange started a
     * request, let message 9 load it after the save.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.numLayout) {
            if (questionsLayout != null) {
                showQuestions();
            }
        } else if (v.getId() == R.id.up) {
            state = 0;
            pd.show();
            if (!haveChange()) {
                questionId = exam.examList.get(curIndex - 1).questionId;
                getHomeworkInfo();
            }
        } else if (v.getId() == R.id.down) {
            state = 1;
            pd.show();
            if (!haveChange()) {
                questionId = exam.examList.get(curIndex + 1).questionId;
                getHomeworkInfo();
            }
        } else if (v.getId() == R.id.save) {
            // A graded homework (type "1", state "3", score present) can be neither saved nor
            // submitted.
            if ("1".equals(examInfo.type) && "3".equals(examInfo.state) && !TextUtils.isEmpty(examInfo.score)) {
                showToast("作业已经批阅，不可进行操作");
            } else {
                // With nothing pending, save simply closes the screen.
                state = -1;
                if (haveChange()) {
                    pd.show();
                } else {
                    finish();
                }
            }
        } else if (v.getId() == R.id.commit) {
            if ("1".equals(examInfo.type) && "3".equals(examInfo.state) && !TextUtils.isEmpty(examInfo.score)) {
                showToast("作业已经批阅，不可进行操作");
            } else {
                // After an approved late application the confirm dialog is skipped and the submit
                // chain starts at once.
                if (isApply) {
                    pd.show();
                    state = -2;
                    commit();
                } else {
                    String mess;
                    // Example: 10 questions with doCount 7 report 3 undone in red; with all done
                    // the text names homework or exam by type.
                    if (exam.examList.size() != doCount) {
                        mess = "还有 <font color=#fd5f5e>" + (exam.examList.size() - doCount) + "</font> 题未做，";
                    } else {
                        mess = "已完成本次" + ("1".equals(examInfo.type) ? "作业，" : "考试，");
                    }
                    if (examInfo != null) {
                        commitAction(mess);
                    } else {
                        showExamDialog(mess + "是否确定提交?", false);
                    }
                }
            }
        }
    }

    /**
     * The dialog is reused but gets a new ImageView each time, with a translucent dark background
     * and a PhotoViewAttacher, sized to the full screen.
     */
    public void showImageDialog(Bitmap bm) {
        if (showImageDialog == null) {
            showImageDialog = new Dialog(this, R.style.dialogStyle);
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(bm);
        image.setBackgroundColor(Color.parseColor("#CC000000"));
        new PhotoViewAttacher(this, image);
        showImageDialog
                .setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        showImageDialog.show();
    }


    /**
     * 显示引导
     */
    private void showGuideDialog() {
        // MyGuideView receives the views it points at together with examInfo.type; nothing shows
        // while the activity is finishing.
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this, R.style.dialogStyle);
            View v = View.inflate(this, R.layout.view_guide_dialog, null);
            MyGuideView mgv = (MyGuideView) v.findViewById(R.id.mgv);
            mgv.setValue(desLayout, commit, save, numLayout, up, down, examInfo.type);
            TextView closeBtn = (TextView) v.findViewById(R.id.close);
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
            dialog.show();
        }
    }

    /**
     * 提交处理
     *
     * @param mess
     */
    @SuppressLint("SimpleDateFormat")
    private void commitAction(String mess) {
        // Picks the confirm text from the late rules: state "3" or no end time gives a plain
        // confirm. A passed deadline checks lateSetting: "1" warns of the lateScore percentage
        // cut, "2" demands a late application unless lateState is "2", "3" refuses with a toast,
        // any other value shows nothing. An unparsable endTime only prints the exception and opens
        // no dialog.
        try {
            if ("3".equals(examInfo.state)) {
                showExamDialog(mess + "是否确定提交?", false);
            } else {
                if (TextUtils.isEmpty(examInfo.endTime)) {
                    showExamDialog(mess + "是否确定提交?", false);
                } else {
                    // kk is SimpleDateFormat's 1-24 hour field; endTime must match this layout to
                    // parse.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                    Date date = sdf.parse(examInfo.endTime);
                    if (date.getTime() < System.currentTimeMillis()) {
                        if ("1".equals(examInfo.lateSetting)) {
                            if (!TextUtils.isEmpty(examInfo.lateScore) && !"0".equals(examInfo.lateScore)) {
                                showExamDialog(mess + "提交时间超过截止日期，将会扣除" + examInfo.lateScore + "%的总分，是否确定提交?", false);
                            } else {
                                showExamDialog(mess + "是否确定提交?", false);
                            }
                        } else if ("2".equals(examInfo.lateSetting)) {
                            if (!TextUtils.isEmpty(examInfo.lateState) && "2".equals(examInfo.lateState)) {
                                showExamDialog(mess + "是否确定提交?", false);
                            } else {
                                showExamDialog(mess + "提交时间超过截止日期，需要填写补交申请", true);
                            }
                        } else if ("3".equals(examInfo.lateSetting)) {
                            showToast("提交时间超过截止日期，不能进行提交操作");
                        }
                    } else {
                        showExamDialog(mess + "是否确定提交?", false);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交
     */
    private void commit() {
        // Uploads pending pictures first, one per round trip through messages 4 and 3, and saves
        // only when none is left; with state -2, message 9 turns that save into the final submit.
        for (int i = 0; i < queInfos.size(); i++) {
            QuestionMess qm = queInfos.get(i);
            if (qm.ansFile.size() > 0) {
                for (int a = 0; a < qm.ansFile.size(); a++) {
                    QuestionMess.FileData fd = qm.ansFile.get(a);
                    if (isNull(fd.id)) {
                        qmsNum = i;
                        ansNum = a;
                        imgUrl = fd.url;
                        imgNameSuffix = fd.name;
                        imgSuffix = fd.suffix;
                        uploadImage();
                        return;
                    }
                }
            }
        }
        saveExamInfo();
    }

    /**
     * 试卷提示
     */
    private void dontExam() {
        // Shown when an exam has no time left; both OK and back finish the screen.
        new AlertDialog.Builder(this)
                .setTitle("试卷提示")
                .setMessage("不可进入考试")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        }).show();
    }

    /**
     * 提交失败
     */
    private void commitFail() {
        // Back is swallowed here, so the user must retry, which reruns the whole upload, save and
        // submit chain with state -2, or leave with the timer stopped.
        new AlertDialog.Builder(this)
                .setMessage("提交失败")
                .setCancelable(false)
                .setTitle("提示")
                .setPositiveButton("重新提交", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        state = -2;
                        pd.show();
                        commit();
                    }
                })
                .setNegativeButton("退出考试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cdu.closeTimer();
                        finish();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        }).show();
    }

    /**
     * 没有试卷
     */
    private void noQuestion() {
        // Shown when the list is empty; both OK and back finish the screen.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前试卷没有可做题目")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        }).show();
    }

    /**
     * Runs when the countdown ends: a dialog that cannot be cancelled counts down from 5 through
     * messages 6 and submits by itself at zero.
     */
    private void endExamDialog() {
        examDialog = new Dialog(this, R.style.dialogStyle);
        View v = View.inflate(this, R.layout.course_homework_make_dialog, null);
        examTime = (TextView) v.findViewById(R.id.time);
        examDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        examDialog.setCancelable(false);
        examDialog.setCanceledOnTouchOutside(false);
        examDialog.show();
        second = 5;
        examThread = new ExamThread(6);
        ThreadPoolUtils.execute(examThread);
    }

    /**
     * For a normal submit the confirm button stays disabled while messages 7 count down from 6; a
     * late dialog enables it at once and opens the application screen instead. Closing the dialog
     * in any way sets second to -1, which stops the ticker and makes pending ticks be ignored.
     */
    private void showExamDialog(String info, final boolean islate) {
        examDialog = new Dialog(this, R.style.dialogStyle);
        View v = View.inflate(this, R.layout.course_homework_dialog, null);
        TextView time = (TextView) v.findViewById(R.id.time);
        TextView time1 = (TextView) v.findViewById(R.id.time1);
        TextView time2 = (TextView) v.findViewById(R.id.time2);
        TextView limit = (TextView) v.findViewById(R.id.limit);
        TextView flag = (TextView) v.findViewById(R.id.flag);
        TextView mess = (TextView) v.findViewById(R.id.mess);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        sure = (TextView) v.findViewById(R.id.sure);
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
                examDialog.dismiss();
                examDialog = null;
                // 停止倒计时
                second = -1;
            }
        });
        if (islate) {
            sure.setTextColor(Color.parseColor("#529BF3"));
            sure.setEnabled(true);
            sure.setText("确认");
        } else {
            sure.setEnabled(false);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examDialog.dismiss();
                examDialog = null;
                // 延迟提交申请
                if (islate) {
                    Intent it = new Intent(MakeIntelligentActivity1.this, HomeworkApplyRedoActivity.class);
                    // The application screen receives type "3"; onActivityResult gives this screen
                    // its own type back.
                    typeBeforeLate = examInfo.type;
                    examInfo.type = "3";
                    it.putExtra("data", examInfo);
                    startActivityForResult(it, 3);
                } else {
                    state = -2;
                    pd.show();
                    commit();
                }
            }
        });
        examDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        examDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                second = -1;
            }
        });
        examDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                second = -1;
            }
        });
        examDialog.show();
        if (!islate) {
            // Replacing examThread also stops any ticker left from an earlier dialog on its next
            // check.
            second = 6;
            examThread = new ExamThread(7);
            ThreadPoolUtils.execute(examThread);
        }
    }

    /**
     * Exam exit: the positive button sets state -1 and runs the same upload-then-save chain as
     * commit, ending in finish at message 9; the negative button stops the timer and leaves
     * without saving.
     */
    private void exitCheck() {
        new AlertDialog.Builder(this)
                .setMessage("退出前是否进行存档？")
                .setTitle("退出提示")
                .setPositiveButton("存档退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pd.show();
                        state = -1;

                        for (int i = 0; i < queInfos.size(); i++) {
                            QuestionMess qm = queInfos.get(i);
                            if (qm.ansFile.size() > 0) {
                                for (int a = 0; a < qm.ansFile.size(); a++) {
                                    QuestionMess.FileData fd = qm.ansFile.get(a);
                                    if (isNull(fd.id)) {
                                        qmsNum = i;
                                        ansNum = a;
                                        imgUrl = fd.url;
                                        imgNameSuffix = fd.name;
                                        imgSuffix = fd.suffix;
                                        uploadImage();
                                        return;
                                    }
                                }
                            }
                        }
                        saveExamInfo();
                    }
                })
                .setNegativeButton("直接退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cdu.closeTimer();
                        finish();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                }).show();
    }

    /**
     * 检查引导
     */
    private void checkGuide() {
        // Called on every message 1, but shows the guide only until the stored value for this user
        // equals userId + "_1".
        String mess = AbleApplication.config.getMessage(AbleApplication.userId + "_homework_guide", "0");
        if (!(AbleApplication.userId + "_1").equals(mess)) {
            showGuideDialog();
            // 存储引导
            AbleApplication.config.setMessage(AbleApplication.userId + "_homework_guide", AbleApplication.userId + "_1");
        }
    }

    /**
     * 初始化试题
     *
     * @param qi 返回的问题
     */
    private void initQuestion(QuestionInfo qi) {
        // Flattens the reply depth first: the top question (queType 1), then each child (queType
        // 2) directly followed by its own children (queType 3). Entries with children get
        // haveChild true and are skipped on save. queInfos.get(0) is therefore always the top
        // question, and only it carries queFile and listenUrl.
        QuestionMess qm = new QuestionMess();
        qm.queType = 1;
        qm.id = qi.firstid;
        qm.name = qi.firstname;
        qm.type = qi.firsttype;
        qm.queTypeName = qi.questionTypeName;
        qm.score = qi.qscore;
        qm.stuScore = qi.acquire;
        qm.listenUrl = qi.listent;
        qm.realAnswer = qi.realAnswer;
        // uanswer keeps the server answer as the baseline for isChange while userAnswer follows
        // the edits.
        qm.uanswer = qi.userAnswer;
        qm.userAnswer = qi.userAnswer;
        qm.chooseType = qi.inputtype;
        qm.queFile = new ArrayList<>();
        if (qi.firstFileList != null && qi.firstFileList.size() > 0) {
            for (int i = 0; i < qi.firstFileList.size(); i++) {
                QuestionInfo.FileData fs = qi.firstFileList.get(i);
                qm.queFile.add(qm.new FileData(fs.id, fs.name, fs.suffix, fs.url));
            }
        }
        qm.ansFile = new ArrayList<>();
        if (qi.dataList != null && qi.dataList.size() > 0) {
            for (int i = 0; i < qi.dataList.size(); i++) {
                QuestionInfo.FileData fs = qi.dataList.get(i);
                qm.ansFile.add(qm.new FileData(fs.id, fs.name, fs.suffix, fs.url));
            }
        }
        qm.os = new ArrayList<>();
        if (qi.optionList != null && qi.optionList.size() > 0) {
            for (int i = 0; i < qi.optionList.size(); i++) {
                QuestionInfo.Option o = qi.optionList.get(i);
                qm.os.add(qm.new Option(o.optionid, o.content, o.sort));
            }
        }
        if (qi.childList != null && qi.childList.size() > 0) {
            qm.haveChild = true;
            queInfos.add(qm);
            for (int i = 0; i < qi.childList.size(); i++) {
                QuestionInfo.Child ch = qi.childList.get(i);
                qm = new QuestionMess();
                qm.queType = 2;
                qm.id = ch.secid;
                qm.name = ch.name;
                qm.type = ch.sectype;
                qm.queTypeName = ch.qTypeName;
                qm.score = ch.jihua;
                qm.stuScore = ch.shiji;
                qm.realAnswer = ch.realAnswer;
                qm.uanswer = ch.userAnswer;
                qm.userAnswer = ch.userAnswer;
                qm.chooseType = ch.inputtype;
                qm.queFile = new ArrayList<>();
                qm.ansFile = new ArrayList<>();
                if (ch.dataList != null && ch.dataList.size() > 0) {
                    for (int a = 0; a < ch.dataList.size(); a++) {
                        QuestionInfo.FileData fs = ch.dataList.get(a);
                        qm.ansFile.add(qm.new FileData(fs.id, fs.name, fs.suffix, fs.url));
                    }
                }
                qm.os = new ArrayList<>();
                if (ch.optionList != null && ch.optionList.size() > 0) {
                    for (int a = 0; a < ch.optionList.size(); a++) {
                        QuestionInfo.Option o = ch.optionList.get(a);
                        qm.os.add(qm.new Option(o.optionid, o.content, o.sort));
                    }
                }
                if (ch.thirdchild != null && ch.thirdchild.size() > 0) {
                    qm.haveChild = true;
                    queInfos.add(qm);
                    for (int a = 0; a < ch.thirdchild.size(); a++) {
                        QuestionInfo.ThirdChild tc = ch.thirdchild.get(a);
                        qm = new QuestionMess();
                        // Third-level entries get no type, chooseType or options, so message 1
                        // draws them as input fields.
                        qm.queType = 3;
                        qm.id = tc.thirdid;
                        qm.name = tc.name;
                        qm.queTypeName = tc.qTypeName;
                        qm.score = tc.jihua;
                        qm.stuScore = tc.shiji;
                        qm.realAnswer = tc.realAnswer;
                        qm.uanswer = tc.userAnswer;
                        qm.userAnswer = tc.userAnswer;
                        qm.queFile = new ArrayList<>();
                        qm.ansFile = new ArrayList<>();
                        if (tc.dataList != null && tc.dataList.size() > 0) {
                            for (int b = 0; b < tc.dataList.size(); b++) {
                                QuestionInfo.FileData fs = tc.dataList.get(b);
                                qm.ansFile.add(qm.new FileData(fs.id, fs.name, fs.suffix, fs.url));
                            }
                        }
                        qm.haveChild = false;
                        queInfos.add(qm);
                    }
                } else {
                    qm.haveChild = false;
                    queInfos.add(qm);
                }
            }
        } else {
            qm.haveChild = false;
            queInfos.add(qm);
        }
    }

    /**
     * Dispatches every reply by message code; several branches return false directly, the rest end
     * in the superclass call.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            exam = ((Json) gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
            }.getType())).rt;
            // Two or more questions enable down; an empty list opens noQuestion and stops here.
            if (exam.examList.size() > 1) {
                down.setTextColor(res.getColor(R.color.course_text));
                down.setEnabled(true);
            } else if (exam.examList.size() == 0) {
                pd.dismiss();
                noQuestion();
                return super.handleMessage(msg);
            }
            count = exam.examList.size();
            totalNum.setText("/" + count);
            curNum.setText(curIndex + 1 + "");
            numLayout.setEnabled(true);
            // curIndex is still 0 on this first load, so the first question is fetched.
            questionId = exam.examList.get(curIndex).questionId;
            if ("1".equals(examInfo.type)) {
                if (TextUtils.isEmpty(examInfo == null ? "" : examInfo.endTime)) {
                    desTime.setText(exam.endDate.length() > 16 ? exam.endDate.substring(0, 16) : exam.endDate);
                } else {
                    desTime.setText(exam.endDate.length() > 16 ? exam.endDate.substring(0, 16) : exam.endDate);
                }
                desMess.setText("截止日期");
            } else {
                desMess.setText("剩余时间");
                // A remaining time of zero or less refuses entry; otherwise the countdown starts,
                // toasts its near-end message and opens endExamDialog when it runs out.
                cdu.setTime(Integer.parseInt(exam.remainingTime));
                if (cdu.getTime() <= 0) {
                    pd.dismiss();
                    dontExam();
                    return super.handleMessage(msg);
                }
                cdu.timeOverListener = new CountDownUtil.TimeOverListener() {

                    @Override
                    public void nearlyEndListener(String mess) {
                        showToastLong(mess);
                    }

                    @Override
                    public void endListener() {
                        endExamDialog();
                    }
                };
                cdu.startTime();
            }
            // 获取列表
            getQuestionsListView();
            // 保护
            if (doCount < 0) {
                doCount = 0;
            }
            if (doCount > count) {
                doCount = count;
            }
            // state 2 with preIndex still 0 makes message 1 settle curIndex on the first question.
            state = 2;
            getHomeworkInfo();
            return false;
        } else if (msg.what == 1) {
            // Replaces queInfos with the new question and clears the three layouts before
            // HomeworkView refills them.
            pd.dismiss();
            checkGuide();
            queInfos.clear();
            CourseDirectoryVideoNewActivity.QuestionInfoResponse qir = gson.fromJson(msg.obj.toString(), qirType);
            initQuestion(qir.rt);
            save.setEnabled(true);
            commit.setEnabled(true);
            qvoiceLayout.removeAllViews();
            qtitleLayout.removeAllViews();
            qoptionLayout.removeAllViews();
            hv.initValue(examInfo);
            hv.vpUtilRelease();
            if (!TextUtils.isEmpty(queInfos.get(0).listenUrl)) {
                hv.initVoiceLyaout(qvoiceLayout);
            }
            hv.initTitleLayout(qtitleLayout, queInfos.get(0));

            // The label uses the old curIndex and then updates it: moving down from 3 shows "5"
            // and sets curIndex 4, moving up from 3 shows "3" and sets 2, so both show the new
            // index + 1.
            if (state == 1) {
                hv.setCurQueIndex(curIndex++ + 2 + "");
            } else if (state == 0) {
                hv.setCurQueIndex(curIndex-- + "");
            } else if (state == 2) {
                curIndex = preIndex;
                hv.setCurQueIndex(curIndex + 1 + "");
            }

            state = 2;
            curNum.setText(curIndex + 1 + "");
            // down is disabled on the last question and up on the first, so the neighbours read in
            // onClick and message 9 always exist.
            if (curIndex + 1 >= count) {
                down.setTextColor(res.getColor(R.color.text_color9));
                down.setEnabled(false);
            } else {
                down.setTextColor(res.getColor(R.color.course_text));
                down.setEnabled(true);
            }
            if (curIndex <= 0) {
                up.setTextColor(res.getColor(R.color.text_color9));
                up.setEnabled(false);
            } else {
                up.setTextColor(res.getColor(R.color.course_text));
                up.setEnabled(true);
            }

            // count1 numbers second-level entries and resets count2, which numbers third-level
            // ones; for example the first grandchild of the second child of question 4 reads
            // "4.2.1".
            int count1 = 0;
            int count2 = 0;
            for (int i = 0; i < queInfos.size(); i++) {
                QuestionMess qm = queInfos.get(i);
                if (qm.queType == 1) {
                    if ("2".equals(qm.type)) {
                        if ("radio".equals(qm.chooseType)) {
                            hv.initSingleLayout(qoptionLayout, qm);
                        } else if ("checkbox".equals(qm.chooseType)) {
                            hv.initMoreLayout(qoptionLayout, qm);
                        }
                    } else if (!qm.haveChild) {
                        hv.initInputLayout(qoptionLayout, qm);
                    }
                } else if (qm.queType == 2) {
                    count1++;
                    count2 = 0;
                    hv.initTitleLayout(qoptionLayout, qm);
                    hv.setCurQueIndex(curIndex + 1 + "." + count1);
                    if ("2".equals(qm.type)) {
                        if ("radio".equals(qm.chooseType)) {
                            hv.initSingleLayout(qoptionLayout, qm);
                        } else if ("checkbox".equals(qm.chooseType)) {
                            hv.initMoreLayout(qoptionLayout, qm);
                        }
                    } else {
                        if (!qm.haveChild) {
                            hv.initInputLayout(qoptionLayout, qm);
                        }
                    }
                    // A divider follows every entry except the last; a second-level entry with
                    // children gets none, since its own children follow it.
                    if (queInfos.size() - 1 != i) {
                        if (!qm.haveChild) {
                            View line = new View(this);
                            line.setBackgroundColor(res.getColor(R.color.bebebe));
                            qoptionLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        }
                    }
                } else if (qm.queType == 3) {
                    count2++;
                    hv.initTitleLayout(qoptionLayout, qm);
                    hv.setCurQueIndex(curIndex + 1 + "." + count1 + "." + count2);// 试题序号
                    hv.initInputLayout(qoptionLayout, qm);
                    if (queInfos.size() - 1 != i) {
                        View line = new View(this);
                        line.setBackgroundColor(res.getColor(R.color.bebebe));
                        qoptionLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }
                }
            }
        } else if (msg.what == 3) {
            // Stores the registered id on the file at qmsNum/ansNum, then looks for the next file
            // still lacking an id and uploads it, returning early; only when none is left does it
            // save.
            JsonLine jsonLine = gson.fromJson(msg.obj.toString(), new TypeToken<JsonLine>() {
            }.getType());
            for (int i = 0; i < queInfos.size(); i++) {
                QuestionMess qm = queInfos.get(i);
                if (qm.ansFile.size() > 0) {
                    for (int a = 0; a < qm.ansFile.size(); a++) {
                        if (qmsNum == i && ansNum == a) {
                            queInfos.get(i).ansFile.get(a).id = jsonLine.rt;
                            qm = queInfos.get(i);
                        }
                        QuestionMess.FileData fd = qm.ansFile.get(a);
                        if (isNull(fd.id)) {
                            qmsNum = i;
                            ansNum = a;
                            imgUrl = fd.url;
                            imgNameSuffix = fd.name;
                            imgSuffix = fd.suffix;
                            uploadImage();
                            return false;
                        }
                    }
                }
            }
            saveExamInfo();
            return false;
        } else if (msg.what == 4) {
            // The uploaded address goes into uploadUrl and is registered through addNewNoteFile.
            uploadUrl = (String) msg.obj;
            addNewNoteFile();
            return false;
        } else if (msg.what == 5) {
            showToast((String) msg.obj);
        } else if (msg.what == 6) {
            // Ticks of the automatic collection; at zero isEnd is set and the full submit chain
            // starts.
            if (msg.obj == examThread && second > -1) {
                examTime.setText(Html.fromHtml("<font color='#fd5f5e'>" + second + "<font>s&nbsp;后系统将自动收卷"));
                if (second == 0) {
                    examTime.setText(Html.fromHtml("<font color='#fd5f5e'>正在提交试卷<font>"));
                    isEnd = true;
                    state = -2;
                    pd.show();
                    commit();
                }
                second--;
            }
        } else if (msg.what == 7) {
            // Ticks of the confirm button; starting at 6 it reads 6s down to 1s and becomes plain
            // and enabled at 0.
            if (msg.obj == examThread && second > -1) {
                sure.setText("确认(" + second + "s)");
                if (second == 0) {
                    sure.setTextColor(Color.parseColor("#529BF3"));
                    sure.setEnabled(true);
                    sure.setText("确认");
                }
                second--;
            }
        } else if (msg.what == 8) {
            // The server delete succeeded: the picture leaves the view first, then checkCount
            // removes it from queInfos and updates the count.
            showToast("图片删除成功");
            hv.delPicture(picIndex, mpvIndex);
            checkCount();
        } else if (msg.what == 9) {
            // The save is done, so isChange clears and the state chosen before the save picks the
            // next step: load a neighbour, load preIndex, finish, or submit.
            isChange = false;
            if (state == 0) {
                questionId = exam.examList.get(curIndex - 1).questionId;
                getHomeworkInfo();
            } else if (state == 1) {
                questionId = exam.examList.get(curIndex + 1).questionId;
                getHomeworkInfo();
            } else if (state == 2) {
                questionId = exam.examList.get(preIndex).questionId;
                getHomeworkInfo();
            } else if (state == -1) {
                finish();
            } else if (state == -2) {
                commitExamInfo();
                return false;
            }
        } else if (msg.what == 10) {
            isChange = false;
            // For late, state "5" or non-zero parentId tasks, the stored uncommitted counter for
            // this class and user drops by one, never below zero.
            if ("1".equals(examInfo.lateState) || "5".equals(examInfo.state) || (!TextUtils.isEmpty(examInfo.parentId) && !"0".equals(examInfo.parentId))) {
                int count = Integer.parseInt(AbleApplication.config.getMessage("message_affairUncommitCount_" + examInfo.recruitId + "_" + AbleApplication.userId, "0"));
                if (count > 0) {
                    AbleApplication.config.setMessage("message_affairUncommitCount_" + examInfo.recruitId + "_" + AbleApplication.userId, (count - 1) + "");
                }
            }
            AbleApplication.config.setMessage("message_isHomeworkCommit_" + AbleApplication.userId, "1");
            CommitResponse cr = gson.fromJson(msg.obj.toString(), new TypeToken<CommitResponse>() {
            }.getType());
            // A status "3005" reply carries its details as JSON in errorInfo; lateState "3"
            // returns result 1 to the caller, anything else 100, and a graded result opens the
            // grade screen unless this was a late application. The screen finishes in every case.
            if (cr != null && cr.rt != null && !TextUtils.isEmpty(cr.rt.errorInfo) && "3005".equals(cr.rt.status)) {
                CommitResultInfo comInfo = gson.fromJson(cr.rt.errorInfo, new TypeToken<CommitResultInfo>() {
                }.getType());
                Intent it = new Intent();
                it.putExtra("examid", examInfo.examId);
                if ("3".equals(comInfo.lateState)) {
                    setResult(1, it);
                } else {
                    setResult(100, it);
                }
                if (("1".equals(recruitType) && !TextUtils.isEmpty(comInfo.score)) || "4".equals(comInfo.state)) {
                    if (!isApply) {
                        Intent in = new Intent(this, HomeworkGradeActivity.class);
                        in.putExtra("data", examInfo);
                        in.putExtra("from", "2");
                        startActivity(in);
                    }
                }
            }
            finish();
        } else if (msg.what != 2 && isEnd) {
            examDialog.dismiss();
            commitFail();
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the jump popup. Exams ask about saving only with an unsaved edit and
        // at least one done question; homework asks whenever a picture is pending or isChange is
        // set. Otherwise back stops the timer and falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (pw != null && pw.isShowing()) {
                pw.dismiss();
                return true;
            } else {
                if ("2".equals(examInfo.type)) {
                    if (isChange && doCount > 0) {
                        exitCheck();
                        return true;
                    }
                } else {
                    if (checkChange4Exit()) {
                        showExitDialog();
                        return true;
                    }
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cdu.closeTimer();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // typeBeforeLate is restored for any result of request 3, approved or not. Request 1 adds
        // the picture whose path is stored in config, request 2 the one resolved from the returned
        // data, and request 3 with result 100 starts the submit.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 3 && typeBeforeLate != null) {
                examInfo.type = typeBeforeLate;
            }
            if (requestCode == 1 && resultCode == RESULT_OK) {
                hv.addPicture(AbleApplication.config.getPicMess("imagePath", ""));
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                if (data != null) {
                    hv.addPicture(FileUtil.queryPicture(this, data));
                }
            } else if (requestCode == 3 && resultCode == 100) {
                // 延迟申请成功
                isApply = true;
                state = -2;
                pd.show();
                commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases HomeworkView's resources and stops the countdown in case no exit path did.
        if (hv != null) {
            hv.vpUtilRelease();
        }
        if (cdu != null) {
            cdu.closeTimer();
        }
        super.onDestroy();
    }

    /**
     * Ticks the shared second counter from a pool thread. Each pass posts message what, which
     * shows and then decrements second on the main thread, then sleeps one second. Only the
     * current examThread's messages count. The loop ends once second drops below 0, so a start value of 5
     * yields six ticks (5..0) over about six seconds. Setting second to -1 from elsewhere stops it
     * after the current sleep.
     */
    private class ExamThread implements Runnable {
        /**
         * Code posted on each pass: 6 for the collection countdown, 7 for the confirm button.
         */
        int what = 6;

        public ExamThread(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            while (examThread == this && second > -1) {
                try {
                    handler.obtainMessage(what, this).sendToTarget();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gson target for message 0; rt holds the question list.
     */
    public class Json {
        public Exam rt;
    }

    public class Exam {
        public String achieve;
        public String endDate;
        public String remainingTime;
        // 题目列表
        public List<Question> examList;
    }

    public class Question {
        public String type;
        /**
         * done "1" counts toward doCount and colors the tile when the grid is built.
         */
        public String done;
        public String questionId;
    }

    public class JsonLine {
        /**
         * Id of a registered file, read by message 3.
         */
        public String rt;
    }

    public class QuestionResponse {
        public QuestionInfo rt;
    }

    //==========================提交内容============================
    /**
     * 提交返回
     */
    public class CommitResponse {
        public String msg;
        public String status;
        public CommitResult rt;
    }

    public class CommitResult {
        /**
         * Status "3005" together with a non-empty errorInfo marks a result that message 10 acts
         * on.
         */
        public String status;
        // errorInfo是json
        public String errorInfo;
        public String messages;
    }

    /**
     * 再次回传的信息
     */
    public class CommitResultInfo {
        /**
         * Parsed from errorInfo; lateState "3" selects result code 1, and a score or state "4" can
         * open the grade screen.
         */
        public String state;
        // 成绩
        public String score;
        // 延期申请状态
        public String lateState;
    }
    //==========================提交内容============================

    /**
     * 保存返回
     */
    public class SaveExamResponse {
        public String msg;
        public String status;
        public SaveResult rt;
    }

    public class SaveResult {
        public String status;
        public String errorInfo;
        public String messages;
    }
}
