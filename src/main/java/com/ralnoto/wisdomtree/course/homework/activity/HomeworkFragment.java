/*
 * Shows a course's pending and completed homework and exams as two paged, pull-to-refresh lists
 * behind a two-tab radio group, and routes a tapped item to an answer screen, a grade screen or a
 * toast depending on its state, type and late state. Network results come back through
 * handleMessage, which parses them with Gson, appends pages and decides whether more can be
 * loaded. Pending pages are regrouped and ordered by end time in sortExam before display. Starting
 * a timed exam can pass through an explanation dialog and a nine-second countdown dialog, whose
 * worker thread and the UI share the second and countdownRun fields.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HomeworkFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Gson target type for the exam list response, built once in onCreate and used for both list
     * responses.
     */
    private Type hType;
    private HomeworkAdapter noAdapter, yesAdapter;
    private MyListView noListView, yesListView;
    private String urlExamlist = IP.EXAM + "/onlineExam/app/examlist";
    private SimpleDateFormat sdf;
    private ArrayList<HomeworkResult.ExamInfo> noExams, yesExams;
    private HomeworkResult.ExamInfo ei;
    private View yesView;
    private String recruitId = "";
    /**
     * pageNo and pageYes count pages already loaded, so each request asks for the count plus one;
     * pageYes starts at -1 to mark the completed list as never loaded. second is the countdown
     * value, and -1 means no countdown is running.
     */
    private int pageNo = 0, pageYes = -1, pageSize = 20, second = -1;
    /**
     * Incremented for each countdown dialog so that an older countdown thread can detect that a
     * newer one has replaced it and stop.
     */
    private int countdownRun;
    private Dialog examDialog;
    private TextView sure;
    private String recruitType;
    private MyAlertDialog desDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noExams = new ArrayList<HomeworkResult.ExamInfo>();
        yesExams = new ArrayList<HomeworkResult.ExamInfo>();
        // The recruit id and type come from the hosting activity's intent; the id is sent with
        // every list request and is part of the unread-count key.
        Intent intent = getActivity().getIntent();
        recruitId = intent.getStringExtra("recruitId");
        recruitType = intent.getStringExtra("recruitType");
        hType = new TypeToken<HomeworkResponse>() {}.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.course_homework, null);
        init(v);
        // The pending list loads at once through its refresh callback; the completed list waits
        // until its tab is first shown.
        noListView.doRefresh();
        noListView.onLoadFinal();
        noListView.setFooterDividersEnabled(false);
        return v;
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

    @Override
    public void onStop() {
        // Dismissing the exam dialog fires its dismiss listener, which sets second to -1 and ends
        // the countdown loop.
        if (null != examDialog) {
            examDialog.dismiss();
            examDialog = null;
        }
        if (null != desDialog) {
            desDialog.dismiss();
            desDialog = null;
        }
        super.onStop();
    }

    /**
     * Wires up both tabs: each list has its own adapter over its own backing list, a refresh
     * callback that restarts from page one and a footer click that loads the next page.
     */
    private void init(View v) {
        yesView = v.findViewById(R.id.yesView);
        View leftBtn = v.findViewById(R.id.leftBtn);
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.rg);
        RadioButton rb = (RadioButton) rg.getChildAt(0);
        noListView = (MyListView) v.findViewById(R.id.noList);
        yesListView = (MyListView) v.findViewById(R.id.yesList);
        leftBtn.setOnClickListener(this);
        rg.setOnCheckedChangeListener(this);
        // Checking the first tab fires onCheckedChanged, which makes the pending list visible and
        // hides the completed one.
        rb.setChecked(true);
        noAdapter = new HomeworkAdapter(getActivity(), noExams);
        noListView.setAdapter(noAdapter);
        noListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                getExamList(1);
            }
        });
        noListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                getExamList(1);
            }
        });
        noListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not an exam row, so rows map to index position - 1 in the backing
                // list; for example, position 3 reads noExams.get(2).
                if (position != 0) {
                    ei = noExams.get(position - 1);
                    // make "1" means the item cannot be opened yet; type "1" is homework and type
                    // "2" is an exam, and each gets its own toast.
                    if ("1".equals(ei.make)) {
                        if (ei.type.equals("1")) {
                            showToast("作业暂不可做");
                        } else if (ei.type.equals("2")) {
                            showToast("请等待开考");
                        }
                    } else {
                        // Only a late state of "2" blocks opening, with the "application under
                        // review" toast.
                        if (!"3".equals(ei.lateState) && "2".equals(ei.lateState)) {
                            showToast("申请审核中");
                            return;
                        }
                        Intent it = new Intent();
                        it.putExtra("data", ei);
                        it.putExtra("recruitType", recruitType);
                        it.setClass(ctx, MakeIntelligentActivity1.class);

                        // Homework opens the answer screen with request code 1, first going
                        // through the explanation dialog when there is an explanation.
                        if ("1".equals(ei.type)) {
                            if (TextUtils.isEmpty(ei.explain)) {
                                startActivityForResult(it, 1);
                            } else {
                                showDesDialog(1, ei.explain, it);
                            }
                        } else if ("2".equals(ei.type)) {
                            // An exam whose state is "1" goes through the countdown dialog before
                            // it opens, after the explanation dialog when there is one. Any other
                            // exam opens directly with request code 2.
                            if ("1".equals(ei.state)) {
                                if (TextUtils.isEmpty(ei.explain)) {
                                    showExamDialog(it);
                                } else {
                                    showDesDialog(3, ei.explain, it);
                                }
                            } else {
                                if (TextUtils.isEmpty(ei.explain)) {
                                    startActivityForResult(it, 2);
                                } else {
                                    showDesDialog(2, ei.explain, it);
                                }
                            }
                        }
                    }
                }
            }
        });

        yesAdapter = new HomeworkAdapter(getActivity(), yesExams);
        yesListView.setAdapter(yesAdapter);
        yesListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageYes = 0;
                getExamList(4);
            }
        });
        yesListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
            @Override
            public void onClick() {
                getExamList(4);
            }
        });
        yesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    ei = yesExams.get(position - 1);
                    if (!"3".equals(ei.lateState) && "2".equals(ei.lateState)) {
                        showToast("申请审核中");
                        return;
                    }
                    // On the completed tab, state "3" homework can be reopened or graded. An exam
                    // in state "3" only gets a toast, and every other state opens the grade
                    // screen.
                    if ("3".equals(ei.state)) {
                        if ("1".equals(ei.type)) {
                            Intent it = new Intent();
                            it.putExtra("data", ei);
                            it.putExtra("recruitType", recruitType);
                            if ("1".equals(recruitType) && !TextUtils.isEmpty(ei.score)) {// 如果老师已经批阅,则跳转成绩公布页面
                                it.setClass(ctx, HomeworkGradeActivity.class);
                                it.putExtra("from", "1");
                                startActivityForResult(it, 3);
                            } else {
                                it.setClass(ctx, MakeIntelligentActivity1.class);

                                if (TextUtils.isEmpty(ei.explain)) {
                                    startActivityForResult(it, 1);
                                } else {
                                    showDesDialog(1, ei.explain, it);
                                }
                            }
                        } else {
                            // An empty score means the paper still waits for marking; otherwise
                            // the toast tells the user to wait for the results to be published.
                            if (TextUtils.isEmpty(ei.score)) {
                                showToast("试卷已提交，请等待老师批阅");
                            } else {
                                showToast("请等待成绩公布");
                            }
                        }
                    } else {
                        Intent it = new Intent(ctx, HomeworkGradeActivity.class);
                        it.putExtra("data", ei);
                        it.putExtra("from", "1");
                        startActivityForResult(it, 3);
                    }
                }
            }
        });
    }

    /**
     * 对数据进行排序
     */
    private void sortExam(ArrayList<HomeworkResult.ExamInfo> eis) {
        // Splits one page into two groups: items with an end time that are in state "5", have a
        // non-zero parent id, or have late state "1" go first, and the rest follow. Both groups
        // are appended to noExams, so earlier pages stay in place.
        ArrayList<HomeworkResult.ExamInfo> affairExam = new ArrayList<HomeworkResult.ExamInfo>();
        ArrayList<HomeworkResult.ExamInfo> normalExam = new ArrayList<HomeworkResult.ExamInfo>();

        int i;
        for (i = 0; i < eis.size(); i++) {
            HomeworkResult.ExamInfo examInfo = eis.get(i);
            if (!TextUtils.isEmpty(examInfo.endTime) && ("5".equals(examInfo.state) || (!TextUtils.isEmpty(examInfo.parentId) && !"0".equals(examInfo.parentId)) || "1".equals(examInfo.lateState))) {
                affairExam.add(examInfo);
            } else {
                normalExam.add(examInfo);
            }
        }
        try {
            if (null == sdf)
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The nested loop swaps a[i] and a[j] whenever a[j] is later, which leaves the list
            // ascending by end time. Trace with end times 3,1,2: at i=1, 3 and 1 swap to give
            // 1,3,2; at i=2, 3 and 2 swap to give 1,2,3.
            if (affairExam.size() > 1) {// 按结束时间排序
                for (i = 0; i < affairExam.size(); i++) {
                    for (int j = 0; j < affairExam.size(); j++) {
                        HomeworkResult.ExamInfo tempi = affairExam.get(i);
                        HomeworkResult.ExamInfo tempj = affairExam.get(j);
                        long ti = sdf.parse(tempi.endTime).getTime();
                        long tj = sdf.parse(tempj.endTime).getTime();
                        if (tj > ti) {
                            affairExam.set(i, tempj);
                            affairExam.set(j, tempi);
                        }
                    }
                }
            }
            if (normalExam.size() > 1) {
                for (i = 0; i < normalExam.size(); i++) {
                    for (int j = 0; j < normalExam.size(); j++) {
                        HomeworkResult.ExamInfo tempi = normalExam.get(i);
                        HomeworkResult.ExamInfo tempj = normalExam.get(j);
                        // An item with no end time counts as Long.MAX_VALUE, so it sorts to the
                        // end of the normal group.
                        long ti = TextUtils.isEmpty(tempi.endTime) ? Long.MAX_VALUE : sdf.parse(tempi.endTime).getTime();
                        long tj = TextUtils.isEmpty(tempj.endTime) ? Long.MAX_VALUE : sdf.parse(tempj.endTime).getTime();
                        if (tj > ti) {
                            normalExam.set(i, tempj);
                            normalExam.set(j, tempi);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        noExams.addAll(affairExam);
        noExams.addAll(normalExam);
    }

    /**
     * 显示考试倒计时
     */
    private void showExamDialog(final Intent it) {
        // Builds a full-screen dialog showing the exam window and time limit. Its confirm button
        // stays disabled until the countdown reaches zero, and only then can it launch the exam
        // with request code 2.
        examDialog = new Dialog(getCtx(), R.style.dialogStyle);
        View v = View.inflate(getActivity(), R.layout.course_homework_dialog, null);
        TextView time1 = (TextView) v.findViewById(R.id.time1);
        TextView time2 = (TextView) v.findViewById(R.id.time2);
        TextView limit = (TextView) v.findViewById(R.id.limit);
        TextView mess = (TextView) v.findViewById(R.id.mess);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        sure = (TextView) v.findViewById(R.id.sure);
        time1.setText(ei.beginTime);
        time2.setText(ei.endTime);
        limit.setText(Html.fromHtml("限时&nbsp;&nbsp;&nbsp;<font color=#fd5f5e>("
                + ei.limitTime + "分钟)</font>"));
        mess.setText(Html.fromHtml("结束后系统将<font color=#fd5f5e>自动收卷</font>"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examDialog.dismiss();
                examDialog = null;
                // Resetting second to -1 ends the worker loop and makes later countdown messages
                // do nothing.
                second = -1;
            }
        });
        sure.setEnabled(false);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examDialog.dismiss();
                examDialog = null;
                startActivityForResult(it, 2);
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
        // The increment and reset happen under the fragment lock that the worker also takes, so a
        // new dialog invalidates the previous worker's run id before the new worker starts.
        synchronized (this) {
            countdownRun++;
            second = 9;
        }
        // The worker is created after the increment, so its runId captures this dialog's run
        // number.
        ThreadPoolUtils.execute(new ButThread());
    }

    /**
     * 显示作业说明
     */
    private void showDesDialog(final int type, String des, final Intent it) {
        // The alert dialog is created once and reused; each call swaps in a new content view. type
        // 1 is homework, type 2 an exam opened directly, and type 3 an exam that still needs the
        // countdown.
        if (null == desDialog)
            desDialog = new MyAlertDialog.Builder(ctx).create();
        View v = View.inflate(ctx, R.layout.myalertdialog, null);
        LinearLayout head = (LinearLayout) v.findViewById(R.id.head);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView message = (TextView) v.findViewById(R.id.message);
        TextView positiveButton = (TextView) v.findViewById(R.id.positiveButton);
        TextView negativeButton = (TextView) v.findViewById(R.id.negativeButton);
        if (type == 1) {
            title.setText("作业说明");
        } else {
            title.setText("考试说明");
        }
        title.setVisibility(View.VISIBLE);
        head.setVisibility(View.VISIBLE);
        message.setText(des);
        message.setMaxLines(10);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        positiveButton.setText("取消");
        positiveButton.setTextColor(getResources().getColor(R.color.small_black));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                desDialog.dismiss();
            }
        });
        // For type 3 the confirm button leads to the countdown dialog instead of the exam, so it
        // reads "next step".
        if (type == 3) {
            negativeButton.setText("下一步");
        } else {
            negativeButton.setText("确定");
        }
        negativeButton.setTextColor(getResources().getColor(R.color.common));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                desDialog.dismiss();
                if (type == 1) {
                    startActivityForResult(it, 1);
                } else if (type == 2) {// 看想做的是否是考试
                    startActivityForResult(it, 2);
                } else if (type == 3) {
                    showExamDialog(it);
                }
            }
        });
        desDialog.setContentView(v);
        desDialog.show();
    }

    /**
     * Preference key for the last seen completed-count, scoped to both the user and the course.
     */
    private String getKey() {
        return AbleApplication.userId + "_" + recruitId + "_" + "readCount";
    }

    /**
     * state 1 requests the pending list and state 4 the completed list. The first two ints given
     * to the executor here match the message codes that handleMessage treats as pending and
     * completed results.
     */
    private void getExamList(int state) {
        hashMap.clear();
        hashMap.put("loginUserId", AbleApplication.userId);
        hashMap.put("recruitId", recruitId);
        hashMap.put("size", pageSize + "");
        hashMap.put("state", state + "");
        // hashMap is shared and cleared on each call, so only the parameters for this request are
        // sent.
        if (state == 1) {
            hashMap.put("pageNo", (pageNo + 1) + "");
            ThreadPoolUtils.execute(handler, urlExamlist, hashMap, 1, 1);
        } else {
            hashMap.put("pageNo", (pageYes + 1) + "");
            ThreadPoolUtils.execute(handler, urlExamlist, hashMap, 2, 2);
        }
    }

    /**
     * Hiding a list ends any refresh animation it still shows; opening the completed tab also
     * hides the red dot.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.left) {
            noListView.setVisibility(View.VISIBLE);
            yesListView.setVisibility(View.GONE);
            yesListView.onRefreshComplete();
        } else if (checkedId == R.id.right) {
            yesView.setVisibility(View.GONE);
            yesListView.setVisibility(View.VISIBLE);
            noListView.setVisibility(View.GONE);
            noListView.onRefreshComplete();
            // pageYes is -1 before the first load, and it is set back to -1 when an item finishes,
            // so the completed list reloads the next time its tab is shown.
            if (pageYes == -1) {
                yesListView.doRefresh();
                yesListView.onLoadFinal();
                yesListView.setFooterDividersEnabled(false);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 3 comes from the countdown worker. It is ignored once second is -1, so a
        // dismissed dialog's button is not updated.
        if (3 == msg.what && second > -1) {
            sure.setText("确认(" + second + "s)");
            if (0 == second) {
                sure.setTextColor(getResources().getColor(R.color.course_text));
                sure.setEnabled(true);
                sure.setText("确认");
            }
        } else {
            if (msg.what == 1) {
                // Resetting arg1 keeps the generic recovery block at the end from running again
                // for a handled pending result.
                msg.arg1 = -1;
                noListView.setFooterDividersEnabled(true);
                noListView.onRefreshComplete();
                noListView.setFootVisibility(View.VISIBLE);
                HomeworkResponse hr = gson.fromJson(msg.obj.toString(), hType);
                if (null != hr) {
                    if (null != hr.rt) {
                        // An empty first page clears the list, so a refresh that returns nothing
                        // removes stale rows.
                        if (pageNo == 0 && null != hr.rt.examList && hr.rt.examList.isEmpty()) {
                            noExams.clear();
                            noAdapter.setList(noExams, recruitType);
                        }
                        // The first page replaces the list and later pages append. pageNo advances
                        // only when rows arrive, so an empty page is requested again on the next
                        // footer click.
                        if (null != hr.rt.examList && hr.rt.examList.size() > 0) {
                            if (pageNo == 0)
                                noExams.clear();
                            pageNo++;
                            sortExam(hr.rt.examList);
                            noAdapter.setList(noExams, recruitType);
                        }
                        // Paging stops once the loaded row count equals examCount, or when
                        // examCount is missing; for example, 20 loaded of 35 allows another load.
                        if (TextUtils.isEmpty(hr.rt.examCount) || noExams.size() == Integer.parseInt(hr.rt.examCount)) {
                            noListView.onLoadFinal();
                        } else {
                            noListView.onLoadComplete();
                        }
                    }
                    // count is compared with the value stored last time. The red dot shows only
                    // when a stored value exists and the new count is larger, and the new count is
                    // always saved, so the first response never shows the dot.
                    if (!TextUtils.isEmpty(hr.count)) {// 如果数量比上次记录的多,则显示红色的小点
                        String readCount = AbleApplication.config.getPicMess(getKey(), "");
                        if (!TextUtils.isEmpty(readCount)) {
                            int rc = Integer.parseInt(readCount);
                            int c = Integer.parseInt(hr.count);
                            if (c > rc)
                                yesView.setVisibility(View.VISIBLE);
                        }
                        AbleApplication.config.setPicMess(getKey(), hr.count);
                    }
                }
            } else if (msg.what == 2) {
                msg.arg1 = -1;
                yesListView.setFooterDividersEnabled(true);
                yesListView.onRefreshComplete();
                yesListView.setFootVisibility(View.VISIBLE);
                HomeworkResponse hr = gson.fromJson(msg.obj.toString(), hType);
                if (null != hr && null != hr.rt) {
                    if (null != hr.rt.examList && hr.rt.examList.size() > 0) {
                        if (pageYes == 0)
                            yesExams.clear();
                        pageYes++;
                        for (int i = 0; i < hr.rt.examList.size(); i++) {
                            HomeworkResult.ExamInfo ei = hr.rt.examList.get(i);
                            // Scores that are empty or the literal text "null" are stored as
                            // empty, which the completed-list click handler treats as not yet
                            // marked.
                            if (TextUtils.isEmpty(ei.score) || "null".equals(ei.score)) {
                                ei.score = "";
                            }
                            yesExams.add(ei);
                        }
                        yesAdapter.setList(yesExams, recruitType);
                    }

                    if (TextUtils.isEmpty(hr.rt.examCount) || yesExams.size() == Integer.parseInt(hr.rt.examCount)) {// 如果该分类下已经没有考试了,则禁止加载新数据
                        yesListView.onLoadFinal();
                    } else {
                        yesListView.onLoadComplete();
                    }
                }
            }

            // This block runs only for messages that kept arg1 1 or 2, meaning no parsed list
            // result was handled above. It stops the refresh and re-enables loading on the list
            // concerned.
            if (msg.arg1 == 1) {
                noListView.setFooterDividersEnabled(true);
                noListView.onRefreshComplete();
                noListView.onLoadComplete();
                noListView.setFootVisibility(View.VISIBLE);
            } else if (msg.arg1 == 2) {
                yesListView.setFooterDividersEnabled(true);
                yesListView.onRefreshComplete();
                yesListView.onLoadComplete();
                yesListView.setFootVisibility(View.VISIBLE);
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftBtn) {
            getActivity().finish();
        }
    }

    /**
     * Request codes 1 and 2 come from the answer screen and code 3 from the grade screen. Result
     * code 100 means finished and 1 means submitted late.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1 || requestCode == 2) && null != data) {
            String examId = data.getStringExtra("examid");
            if (resultCode == 100) {// 作业一完成就将该作业移入已完成中
                for (int i = 0; i < noExams.size(); i++) {
                    if (noExams.get(i).examId.equals(examId)) {
                        // A finished item leaves the pending list, and the completed list is
                        // marked as needing a reload.
                        pageYes = -1;
                        noExams.remove(i);
                        noAdapter.setList(noExams, recruitType);
                        break;
                    }
                }
            } else if (resultCode == 1) {// 补交后状态变为3补交状态
                for (int i = 0; i < noExams.size(); i++) {
                    if (noExams.get(i).examId.equals(examId)) {
                        // A late submission keeps the item pending but sets its late state to "3",
                        // which does not block opening again.
                        noExams.get(i).lateState = "3";
                        noAdapter.setList(noExams, recruitType);
                        break;
                    }
                }
            }
        } else if (requestCode == 3 && resultCode == 100) {// 已完成作业批改后直接将该作业删除
            // The finished item is removed from the completed list, and the pending list is
            // reloaded from the first page.
            String examId = data.getStringExtra("examid");
            for (int i = 0; i < yesExams.size(); i++) {
                HomeworkResult.ExamInfo examInfo = yesExams.get(i);
                if (examId.equals(examInfo.examId)) {
                    yesExams.remove(i);
                    break;
                }
            }
            yesAdapter.setList(yesExams, recruitType);
            pageNo = 0;
            getExamList(1);
        }
    }

    /**
     * Countdown worker: it posts a tick, waits one second and then decrements second, so the
     * dialog counts down from 9 to 0 over about nine seconds.
     */
    private class ButThread implements Runnable {
        /**
         * Read when the worker is constructed, just after showExamDialog increments countdownRun.
         */
        private final int runId = countdownRun;

        @Override
        public void run() {
            // second is read here without the lock; the loop ends once a dismiss or cancel sets it
            // to -1, or once the worker's own decrement takes it below 0.
            while (second > -1) {
                try {
                    handler.sendEmptyMessage(3);
                    Thread.sleep(1000);
                    // A mismatched runId means a newer dialog took over, so this worker stops
                    // without touching the newer countdown.
                    synchronized (HomeworkFragment.this) {
                        if (runId != countdownRun)
                            break;
                        second--;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Top-level JSON shape: rt holds the exam list and its total, and count feeds the red-dot
     * check.
     */
    public class HomeworkResponse {
        public String nowTime, count;
        public HomeworkResult rt;
    }
}
