/*
 * Shows a course's exams and homework in two paged, pull-to-refresh lists: not yet submitted and
 * submitted, switched by a radio group. List pages are requested with examType 1 or 2.
 * handleMessage parses each reply, records the server clock and refills the matching list. A tap
 * passes through time, video-progress and server-side entry checks and confirmation dialogs, then
 * opens HomeworkMakeActivity. Redo requests go either through a direct apply call answered in
 * handleMessage (code4) or through TransactionHandlerActivity answered in onActivityResult. Both
 * paths reload the lists and call setResult(300). Refreshes share one 300-second cooldown that a
 * background countdown decrements each second.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试列表页面
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		ExamAdapter.OnButtonClickListener {
	/**考试列表Url*/
	private String urlExamList = IP.HXAPP + "/appstudent/appserver/exam/findAllExamInfo";
	/**是否可以进入考试Url*/
	private String urlIsGoExam = IP.HXAPP + "/appstudent/student/exam/canIntoExam";
	/**进入考试的请求码*/
	private final int code3 = 3;
	/**申请重做的请求码*/
	private final int code4 = 4;
	/**未交、已交列表分页码，从0开始*/
	private int pageUnsubmit = 0, pageSubmited = 0;
	/**每一页请求的数量*/
	private final int pageSize = 20;
	
	/**
	 * Notice shown as the last line of the homework tap dialog, the exam start dialog and nowhere
	 * else.
	 */
	private final String msg5 = "选择题选项顺序为随机排列，若要核对答案，请以选项内容为准";
	/**招生表ID*/
	private String recruitId;
	/**课程ID*/
	private String courseId;
	/**课程状态*/
	private int courseState;
	/**课程类型*/
	private int courseType;
	private RadioGroup radioGroup;
	private MyListView unsubmitListView, submitedListView;
	/**未提交作业页面数据列表*/
	private ArrayList<Exam> unsubmitExams;
	/**已提及作业页面数据列表*/
	private ArrayList<Exam> submitedExams;
	/**未提交作业页面适配器*/
	private ExamAdapter unsubmitAdapter;
	/**已提交作业页面适配器*/
	private ExamAdapter submitedAdapter;
	/**
	 * Becomes true the first time the submitted tab is selected; until then the submitted list is
	 * neither loaded nor throttled, and updateDataAndView skips it.
	 */
	private boolean isExcute;
	private TransactionSetting transactionSetting;
	private CustomDialog customDialog;
	/**
	 * Exam whose entry check is in flight; a reply opens the start dialog only if the exam at the
	 * replied index is still this one, and it is cleared once the dialog is shown or the
	 * congestion dialog is acknowledged.
	 */
	private Exam clickExam;
	/**上次点击列表项的时间*/
	private long clickExamTime;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Set by a homework tap so the next showDialog call passes 5 instead of 10 to setShowTime;
	 * showDialog resets it.
	 */
	private boolean isHomeWork;
	/**
	 * Gates online exams of courseType 2: without it the tap only shows a toast asking to finish
	 * the videos.
	 */
	private boolean hasAllVideoFinished;
	
	/**入口目标类型*/
	private int isDoExam;
	@Override
	public void onCreate(Bundle outState) {
		super.onCreate(outState);
		setContentView(R.layout.activity_exam);
		init();
		// First load of the unsubmitted list; refreshTime starts at -1, so the cooldown check in
		// its listener passes.
		unsubmitListView.doRefresh();
	}
	
	private void init(){
		transactionSetting = new TransactionSetting();
		unsubmitExams = new ArrayList<>();
		submitedExams = new ArrayList<>();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss",
				Locale.CHINA);
		recruitId = getIntent().getStringExtra("recruitId");
		courseId = getIntent().getStringExtra("courseId");
		// Missing extras default to courseState 2, courseType 0 and target 0.
		courseState = getIntent().getIntExtra("courseState", 2);
		courseType = getIntent().getIntExtra("courseType", 0);
		isDoExam =  getIntent().getIntExtra("target", 0);
		// Entry targets 2, 3 and 4 skip the video-completion requirement; any other target reads
		// it from the intent, defaulting to false.
		if(isDoExam==2||isDoExam==3||isDoExam==4){
			hasAllVideoFinished=true;
		}else{
			hasAllVideoFinished = getIntent().getBooleanExtra("hasAllVideoFinished", false);
		}
		findViewById(R.id.backBtn).setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		unsubmitListView = (MyListView) findViewById(R.id.unsubmitListView);
		unsubmitListView.setVisibility(View.VISIBLE);
		unsubmitAdapter = new ExamAdapter(this, unsubmitExams, true, this, courseState);
		unsubmitListView.setAdapter(unsubmitAdapter);
		unsubmitListView.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The countdown thread is started on the first refresh only; isRun keeps
						// later refreshes from starting a second one.
						if(!isRun){
							isRun=true;
							ThreadPoolUtils.execute(examRunnable);
						}
						// refreshTime below zero means the cooldown has run out; a refresh then
						// restarts it at 300 seconds and reloads from the first page.
						if (refreshTime<0) {
							setRefreshTime(300);
							pageUnsubmit=0;
							getExamList(1);
						}else{
							// Whole minutes left, rounded up by one: 125 seconds gives 125/60 = 2,
							// so the toast asks to wait 3 minutes.
							int time=refreshTime/60;
							cancelToast(-1);
							showToast("您刷新过于频繁，请过"+(time+1)+"分钟后再试");
							unsubmitListView.onRefreshComplete();
						}
					}
				});
		unsubmitListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getExamList(1);
			}
		});
		unsubmitListView.setOnItemClickListener(this);
		submitedListView = (MyListView) findViewById(R.id.submitedListView);
		submitedListView.setVisibility(View.GONE);
		submitedAdapter = new ExamAdapter(this, submitedExams, false, this, courseState);
		submitedListView.setAdapter(submitedAdapter);
		submitedListView.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Uses the same refreshTime as the unsubmitted list, so a refresh of
						// either tab starts the cooldown for both. The check is skipped while
						// isExcute is false. This listener does not start the countdown thread.
						if (refreshTime>=0&&isExcute) {
							int time=refreshTime/60;
							cancelToast(-1);
							showToast("您刷新过于频繁，请过"+(time+1)+"分钟后再试");
							submitedListView.onRefreshComplete();
						}else{
							setRefreshTime(300);
							pageSubmited=0;
							getExamList(2);
						}
					}
				});
		submitedListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getExamList(2);
			}
		});
		submitedListView.setOnItemClickListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps less than 1000 ms after the last accepted tap are dropped, which stops a double tap
		// from opening two dialogs or screens.
		if (System.currentTimeMillis() - clickExamTime >= 1000) {
			clickExamTime = System.currentTimeMillis();
		}else{
			return;
		}
		// Position 0 is not an exam row; data rows are offset by one, so position 3 maps to index
		// 2.
		if (!(position == 0)) {
			if (parent == unsubmitListView) {
				if(position-1<unsubmitExams.size()){
					Exam exam=unsubmitExams.get(position-1);
					// Homework (type 1) first shows a confirmation with action 2 and the raw
					// position as tag. Its positive button re-enters onClickUnsubmitListViewItem,
					// which then opens the homework.
					if(exam.examInfoDto.type == 1){
						isHomeWork=true;
						if(exam.stuCorrectInfoDto!=null){
							String msg2=getResources().getString(R.string.course_homework_info2);
							String msg1=null;
							if(exam.stuCorrectInfoDto.endTime!=null){
								msg1=getResources().getString(R.string.course_homework_info1,exam.stuCorrectInfoDto.endTime);
							}else{
								msg1=getResources().getString(R.string.course_homework_info1,"");
							}
							// Peer-reviewed homework gets the two review notices before the
							// ordering notice; the deadline is filled with an empty string when
							// absent.
							showDialog("温馨提示", 2, position, true,msg1,msg2,msg5);
						}else{
							showDialog("温馨提示", 2, position, true,msg5);
						}
					}else{
						onClickUnsubmitListViewItem(position);
					}
				}
			} else if (parent == submitedListView) {
				onClicksubmitedListViewItem(position);
			}
		}
	}
	
	private void onClickUnsubmitListViewItem(int position){
		if (position - 1 < unsubmitExams.size()) {
			Exam exam = unsubmitExams.get(position - 1);
			// Recomputed on each tap with the current clock rather than kept from load time, since
			// the list may have been loaded long before.
			exam.studentExamInfoDto.isTimeOverEndTime = isTimeOverEndTime(exam);
			if (exam.examInfoDto.type == 1) {
				gotoDo(exam,false);
			}else if (exam.examInfoDto.type == 2) {
				if (exam.studentExamInfoDto.examType == 1) {
					// Checks run in this order: video progress, then start time, then end time,
					// then the server entry check. An ended exam triggers a reload, so its row
					// reflects the new state.
					if (courseType == 2&&!hasAllVideoFinished) {
						cancelToast(-1);
						showToast("请先完成视频学习");	
					}else{
						// Only online exams (examType 1) go through these checks; other exam types
						// only get an information dialog about room and time.
						exam.studentExamInfoDto.isTimeToStartTime = isTimeToStartTime(exam);
						if (exam.studentExamInfoDto.isTimeToStartTime) {
							if (exam.studentExamInfoDto.isTimeOverEndTime) {
								showDialog("重要提示", "考试已结束，无法继续进行考试！");
								updateDataAndView();
							} else {
								// clickExam must be set before the request, because handleMessage
								// compares the reply's exam against it.
								clickExam = exam;
								getIsGoExam(position - 1);
							}
						} else {
							showDialog("温馨提示", "别急，考试将于"+ exam.studentExamInfoDto.startTime + "开放");
						}
					}
				} else {
					if (exam.studentExamInfoDto.roomName==null) {
						showDialog("温馨提示", "你尚未选择上机考试的时间和地点，请去智慧树pc端选择，以免错过考试哦！");
					}else{
						showDialog("温馨提示", "你选择的上机考试时间是："+exam.studentExamInfoDto.startTime+"，地点是："+exam.studentExamInfoDto.roomName+"，请注意不要错过了考试哦！");
					}
				}
			}
		}
	}
	
	private void showGotoExamDialog(Exam exam){
		String msg1="点击【确定】按钮后，考试开始计时，时长为"
				+ "<font color=red><b>" + exam.examInfoDto.limitTime + "分钟</b></font>，"
				+ "(中途若退出考试，"
				+ "<font color=red>计时仍将继续，时间截止系统自动收卷，</font>请确认网络畅通，手机电量充足)";
		String msg2=null;
		String msg3=null;
		String msg4=null;
		if (!TextUtils.isEmpty(exam.examInfoDto.explain)) {
			msg2=exam.examInfoDto.explain;
		}
		// Peer-reviewed exams get a deadline and review-count notice; either part is left out when
		// the server sends null.
		if(exam.stuCorrectInfoDto!=null){//互评考试
			msg4="这是一个互评考试，提交试卷后你需要在";
			if(exam.stuCorrectInfoDto.endTime!=null){
				// Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss loses
				// its seconds.
				if(exam.stuCorrectInfoDto.endTime.length()>16){
					msg4+=exam.stuCorrectInfoDto.endTime.substring(0, 16);
				}else{
					msg4+=exam.stuCorrectInfoDto.endTime;
				}
			}
			msg4+="前，评阅";
			if(exam.stuCorrectInfoDto.toCorrectCountTotal!=null){
				msg4+=exam.stuCorrectInfoDto.toCorrectCountTotal; 
			}
			msg4+="份其他同学的试卷后本次考试才算完成！";
		}
		// Action 1 with the exam as tag; the positive button in onClick then calls gotoExam. The
		// first message is HTML, so the limit time and warning render in red.
		showDialog("温馨提示", 1, exam, true, Html.fromHtml(msg1),msg2,msg3,msg4, msg5);
	}
	
	
	
	private void onClicksubmitedListViewItem(int position){
		if (position - 1 < submitedExams.size()) {
			Exam exam = submitedExams.get(position - 1);
			if (exam.examInfoDto.type == 1) {
				// Only homework rows (type 1) open; tapping a submitted exam does nothing. For
				// state 4 the redo flag comes from canRedoAdapter. Answers are shown unless a
				// type-1 transaction has result 1.
				if (exam.studentExamInfoDto.state == 4) {
					showExam(exam, canRedoAdapter(exam),
							exam.transactionInfoDto!=null&&exam.transactionInfoDto.transactionType==1&&exam.transactionInfoDto.transactionResult==1?false:true);
				} else {
					showExam(exam, false, false);
				}
			}
		}
	}
	
	/**
	 * 去做作业
	 * @param exam
	 * @param isShow 是否是看作业，false显示做作业页面
	 * @param isExam 是否是考试
	 * @param isSubmit 是否是提交
	 * @param isApplyReDo 是否是重做申请
	 * @param isShowCorrentAnswer 是否显示正确答案
	 */
	private void gotoNext(Exam exam, boolean isShow, boolean isExam,boolean isSubmit, boolean isApplyReDo,boolean isShowCorrentAnswer) {
		// Opens the homework/exam screen; showExam, gotoDo and gotoExam differ only in the view
		// and exam flags passed here.
		Intent intent = new Intent(this, HomeworkMakeActivity.class);
		int total=0;
		// Peer-review extras are added only for peer-reviewed items; a null review total is sent
		// as 0.
		if (exam.stuCorrectInfoDto!=null) {
			intent.putExtra("assessmentEndTime", exam.stuCorrectInfoDto.endTime);
			intent.putExtra("isAssessment", exam.stuCorrectInfoDto!=null);
			intent.putExtra("toCorrectCountTotal", exam.stuCorrectInfoDto.toCorrectCountTotal!=null?exam.stuCorrectInfoDto.toCorrectCountTotal:total);
		}
		intent.putExtra("isCheckAnswer", exam.studentExamInfoDto.isCheckAnswer);// 是否允许答案解析
		intent.putExtra("examName", exam.examInfoDto.name);// 作业名称
		intent.putExtra("examId", exam.examInfoDto.examId+"");// 查看题目时的id
		intent.putExtra("studentExamId", exam.studentExamInfoDto.id+"");// 学生做该作业的id
		intent.putExtra("recruitId", recruitId);// 招生表ID
		intent.putExtra("courseId", courseId);// 课程ID
		intent.putExtra("isShow", isShow);// 是否可以查看
		intent.putExtra("isExam", isExam);// 是否是考试
		intent.putExtra("courseState", courseState);// 课程状态
		intent.putExtra("remainingTime", exam.studentExamInfoDto.remainingTime); // 剩余时间
		intent.putExtra("isApplyReDo", isApplyReDo);
		intent.putExtra("isShowCorrentAnswer", isShowCorrentAnswer);
		intent.putExtra("isRetest", exam.studentExamInfoDto.parentId);// 是否是重测的卷子
		intent.putExtra("isObject", exam.examInfoDto.isObject);// 是否为只有客观题
		// Redos left = backNum minus isMarking, e.g. backNum 3 and isMarking 1 give 2.
		intent.putExtra("redoCount", exam.studentExamInfoDto.backNum-exam.studentExamInfoDto.isMarking);
		// Results return to onActivityResult under code3, where result codes 1 to 4 trigger a
		// reload.
		startActivityForResult(intent, code3);
	}
	/**
	 * 去做作业
	 * @param exam
	 * @param isSubmit 是否是提交
	 */
	private void gotoDo(Exam exam,boolean isSubmit) {
		gotoNext(exam, false, false, isSubmit, false,false);
	}
	/**
	 * 考试
	 * @param exam
	 */
	private void gotoExam(Exam exam) {
		gotoNext(exam, false, true, false, false,false);
	}
	/**
	 * 查看作业
	 * @param exam
	 * @param isApplyReDo 是否允许申请作业的重做
	 * @param isShowCorrentAnswer  作业是否允许在申请解封后，显示答案
	 */
	private void showExam(Exam exam, boolean isApplyReDo,boolean isShowCorrentAnswer) {
		gotoNext(exam, true, false, false, isApplyReDo, isShowCorrentAnswer);
	}
	
	/**
	 * 考试列表访问服务器
	 * @param examType
	 */
	private void getExamList(int examType) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("examType", examType+"");//1:未交作业或者未考试，2:已交作业或者已考试
		hashMap.put("courseId", courseId);//课程id
		hashMap.put("userId", AbleApplication.userId);//学员的id
		hashMap.put("recruitId", recruitId);//招生表id
		// The server counts pages from 1 while the counters start at 0: counter 0 requests page 1,
		// and each successful page advances the counter.
		int page=examType==1?pageUnsubmit:pageSubmited;
		hashMap.put("page", (page+1)+"");
		hashMap.put("pageSize", pageSize+"");
		hashMap.put("mobileType", "2");
		// examType is passed as both request codes; they match the what and arg1 values 1 and 2
		// that handleMessage and handlerFail branch on.
		ThreadPoolUtils.execute(handler, urlExamList, hashMap,
				examType, examType);
	}
	
	/**
	 * 是否可以进入考试
	 * @param position
	 */
	private void getIsGoExam(int position) {
		if( pd!=null && !pd.isShowing()){
			pd.show();
		}
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// The list index is sent along and read back as msg.arg2 to find the tapped exam in the
		// reply.
		ThreadPoolUtils.execute(handler, urlIsGoExam, hashMap,
				code3, code3,position);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.unsubmitBtn) {
			unsubmitListView.setVisibility(View.VISIBLE);
			submitedListView.setVisibility(View.GONE);
		} else if (checkedId == R.id.submitedBtn) {
			// Lazy first load of the submitted list on the first switch to that tab. The flag is
			// set after doRefresh, so that refresh skips the cooldown check.
			if (!isExcute) {
				submitedListView.doRefresh();
				isExcute = true;
			}
			unsubmitListView.setVisibility(View.GONE);
			submitedListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what==1||msg.what==2) {
			// arg1 is cleared before parsing and set back to the list code only if parsing throws.
			// A bad or incomplete reply, including a null currentTime or rt, therefore reaches
			// handlerFail below.
			msg.arg1=-1;
			try {
				handleJson(msg);
			} catch (Exception e) {
				msg.arg1=msg.what;
				e.printStackTrace();
			}
		}else if(msg.what==code3){//是否可以进入考试
			msg.arg1=-1;
			// An rt of 0 means entry is refused, and the congestion dialog is shown instead. Any
			// other value, or a body that parses to null, continues to the start dialog.
			ExamStatus examStatus=gson.fromJson(msg.obj.toString(), ExamStatus.class);
			if (examStatus!=null&&examStatus.rt==0) {
				showNotDoExamDialog();
			}else{
				// The index and identity checks guard against the list having been reloaded or a
				// different exam tapped while the check was in flight.
				if(msg.arg2<unsubmitExams.size()){
					Exam exam = unsubmitExams.get(msg.arg2);//正在点击的考试
					if(exam!=null&&exam.equals(clickExam)){
						showGotoExamDialog(exam);
						clickExam=null;
					}
				}
			}
		}else if(msg.what==code4){
			try {
				JSONObject jsonObject=new JSONObject(msg.obj.toString());
				int type=jsonObject.getInt("type");
				// Reply type 0, 1 and 2 mean rejected, approved and pending. They are handled like
				// result codes 1, 2 and 3 in onActivityResult.
				if (type==0) {//申请被拒绝
					showDialog("申请被拒绝", "你提交的重做申请被拒绝！");
					updateDataAndView();
					setResult(300);
				}else if (type==1) {//申请通过
					showDialog("申请已通过", "你提交的重做申请已通过，请及时完成作业！");
					updateDataAndView();
					setResult(300);
					radioGroup.check(R.id.unsubmitBtn);
				}else if (type==2) {//待审核
					showDialog("申请待审核", "你提交的重做申请需要老师审核，请耐心等待！");
					updateDataAndView();
					setResult(300);
				}
			} catch (JSONException e) {
				showToast("返回数据异常！");
				e.printStackTrace();
			}
		}
		// Runs after the branches above: arg1 still 1 or 2 means the list request failed. A
		// message whose arg1 is 3 takes the same path as an allowed exam entry.
		if (msg.arg1==1||msg.arg1==2) {
			handlerFail(msg);
		}else if(msg.arg1==3){
			if(msg.arg2<unsubmitExams.size()){
				Exam exam = unsubmitExams.get(msg.arg2);//正在点击的考试
				if(exam!=null&&exam.equals(clickExam)){
					showGotoExamDialog(exam);
					clickExam=null;
				}
			}
		}
		return super.handleMessage(msg);
	}
	private void handleJson(Message msg){
		Json json=gson.fromJson(msg.obj.toString(), Json.class);
		// Stores the server time with the local elapsed-since-boot clock at arrival, so later
		// checks can estimate server time without trusting the device clock.
		serverTime=json.currentTime;
		systemTime=SystemClock.elapsedRealtime();
		// A null setting from the server keeps the previous TransactionSetting.
		setTransactionSetting(json.rt.transactionSettingDto);
		handlerSuccess(msg,json);
		unsubmitAdapter.notifyDataSetChanged();
		submitedAdapter.notifyDataSetChanged();
		// The grey background is applied only when a list has rows, and removed when it is empty.
		if (unsubmitExams.size()!=0) {
			unsubmitListView.setBackgroundResource(R.color.exam_grey);
		}else{
			unsubmitListView.setBackgroundDrawable(null);
		}
		if (submitedExams.size()!=0) {
			submitedListView.setBackgroundResource(R.color.exam_grey);
		}else{
			submitedListView.setBackgroundDrawable(null);
		}
	}
	/**
	 * 成功处理数据
	 * @param msg
	 * @param json
	 */
	private void handlerSuccess(Message msg,Json json) {
		if (msg.what==1) {
			// Page counter 0 means this reply is a fresh refresh, so old rows are dropped and the
			// pull-to-refresh indicator ends.
			if (pageUnsubmit==0) {
				unsubmitExams.clear();
				unsubmitListView.onRefreshComplete();
			}
			if (json.rt.stuExamDtoList==null) {
				unsubmitListView.onLoadFinal();
			}else{
				// A full page of 20 keeps the footer loading more. A shorter page, e.g. 7 rows,
				// marks the end, as does a null list.
				if(json.rt.stuExamDtoList.size()==pageSize){
					unsubmitListView.onLoadComplete();
				}else{
					unsubmitListView.onLoadFinal();
				}
				for (Exam exam : json.rt.stuExamDtoList) {
					// Entries missing the exam, student record, type or state are skipped, since
					// the click and redo logic read these without null checks.
					if(exam!=null&&exam.examInfoDto!=null&&exam.studentExamInfoDto!=null&&exam.examInfoDto.type!=null&&exam.studentExamInfoDto.state!=null){
						exam.studentExamInfoDto.isTimeOverEndTime = isTimeOverEndTime(exam);
						exam.studentExamInfoDto.isTimeToStartTime = isTimeToStartTime(exam);
						unsubmitExams.add(exam);
					}
				}
				// Advances even when some entries were skipped, so a 20-row page with 3 dropped
				// still moves on to the next page. A null list leaves the counter unchanged.
				pageUnsubmit++;
			}
		}else if(msg.what==2){
			if (pageSubmited==0) {
				submitedExams.clear();
				submitedListView.onRefreshComplete();
			}
			if (json.rt.stuExamDtoList==null) {
				submitedListView.onLoadFinal();
			}else{
				if(json.rt.stuExamDtoList.size()==pageSize){
					submitedListView.onLoadComplete();
				}else{
					submitedListView.onLoadFinal();
				}
				for (Exam exam : json.rt.stuExamDtoList) {
					if(exam!=null&&exam.examInfoDto!=null&&exam.studentExamInfoDto!=null&&exam.examInfoDto.type!=null&&exam.studentExamInfoDto.state!=null){
						exam.studentExamInfoDto.isTimeOverEndTime = isTimeOverEndTime(exam);
						exam.studentExamInfoDto.isTimeToStartTime = isTimeToStartTime(exam);
						submitedExams.add(exam);
					}
				}
				pageSubmited++;
			}
		}
	}
	
	/**
	 * 失败处理数据
	 * @param msg
	 */
	private void handlerFail(Message msg) {
		// Ends the pull indicator only for first-page loads, and always stops the footer from
		// offering more.
		if (msg.arg1==1) {
			if (pageUnsubmit==0) {
				unsubmitListView.onRefreshComplete();
			}
			unsubmitListView.onLoadFinal();
		}else if(msg.arg1==2){
			if (pageSubmited==0) {
				submitedListView.onRefreshComplete();
			}
			submitedListView.onLoadFinal();
		}
	}
	
	/**
	 * 判断考试时间是否到开始时间
	 * @param exam
	 */
	private boolean isTimeToStartTime(Exam exam) {
		if (exam.studentExamInfoDto.startTime!=null) {
			// Estimated server time: serverTime 1,000,000 ms received at elapsed 5,000 ms, checked
			// at elapsed 65,000 ms, gives 1,060,000 ms.
			long time=serverTime+(SystemClock.elapsedRealtime()-systemTime);
			try {
				// Parsed with pattern yyyy-MM-dd kk:mm:ss in the device's default time zone. The
				// exam opens only when the start is strictly before the estimate. A missing or
				// unparseable start keeps it closed.
				if (simpleDateFormat.parse(exam.studentExamInfoDto.startTime).getTime()<time) {
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 判断时间是否超过结束时间，无结束时间或解析失败时视为已超过
	 * @param exam
	 */
	private boolean isTimeOverEndTime(Exam exam) {
		if (exam.studentExamInfoDto.endDate!=null) {
			long time=serverTime+(SystemClock.elapsedRealtime()-systemTime);
			try {
				// Compares endDate rather than endTime; an end equal to the estimated time still
				// counts as not over.
				if (simpleDateFormat.parse(exam.studentExamInfoDto.endDate).getTime()>=time) {
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * 获取作业申请相关配置
	 * @return
	 */
	public TransactionSetting getTransactionSetting() {
		return transactionSetting;
	}
	
	/**
	 * 作业是否可以重做
	 * @return
	 */
	private boolean canRedo(Exam exam){
		// Every condition must hold: homework, redoSetting not 1, no type-1 transaction with
		// result 1, isCheckAnswer 0 and course state not 3. The homework must also have
		// non-objective questions or at least one redo left (backNum minus isMarking).
		return exam.examInfoDto.type == 1
		&&transactionSetting.redoSetting!=1
				&&!(exam.transactionInfoDto!=null
						&&exam.transactionInfoDto.transactionType==1
						&&exam.transactionInfoDto.transactionResult==1)
						&&exam.studentExamInfoDto.isCheckAnswer==0
						&&courseState!=3
						&&(exam.examInfoDto.isObject==0||exam.studentExamInfoDto.backNum-exam.studentExamInfoDto.isMarking>0);
	}

	/**
	 * Adds two requirements to canRedo: state 4 and no peer review.
	 */
	public boolean canRedoAdapter(Exam exam) {
		return exam.studentExamInfoDto.state == 4
				&&exam.stuCorrectInfoDto==null
				&&canRedo(exam);
	}
	
	/**
	 * Ignores null so a reply without settings keeps the previous settings.
	 */
	private void setTransactionSetting(TransactionSetting transactionSetting) {
		if (transactionSetting!=null) {
			this.transactionSetting = transactionSetting;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 (TransactionHandlerActivity) and code3 (homework screen) share result codes: 1
		// rejected, 2 approved, 3 pending. Each shows the matching dialog, reloads and reports 300
		// to the caller.
		if ((requestCode == code3 || requestCode == 1 )&& resultCode == 1) {
			showDialog("申请被拒绝","你提交的重做申请被拒绝！");
			updateDataAndView();
			setResult(300);
		}else if ((requestCode == code3 || requestCode == 1)&& resultCode == 2) {
			showDialog("申请已通过","你提交的重做申请已通过，请及时完成作业！");
			updateDataAndView();
			setResult(300);
			// An approved redo moves the item back to unsubmitted, so that tab is selected.
			radioGroup.check(R.id.unsubmitBtn);
		}else if ((requestCode == code3 || requestCode == 1)&& resultCode == 3) {
			showDialog("申请待审核","你提交的重做申请需要老师审核，请耐心等待！");
			updateDataAndView();
			setResult(300);
		}else if(requestCode == code3&& resultCode == 4){
			updateDataAndView();
			setResult(300);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**刷新数据*/
	private void updateDataAndView(){
		// Clearing the cooldown lets both refresh listeners reload at once. The submitted list is
		// reloaded only once it has been opened.
		setRefreshTime(-1);
		unsubmitListView.doRefresh();
		if (isExcute) {
			setRefreshTime(-1);
			submitedListView.doRefresh();
		}
	}
	
	/**
	 * 是否可以进入考试的返回结果
	 */
	public class ExamStatus {
		/**为0时不能进入考试*/
		public int rt;
	}
	/**解析模型*/
	public class Json{
		/**
		 * Reply model for the list request: rt holds the exam list and transaction settings, and
		 * currentTime the server clock used by the start and end checks.
		 */
		public ExamDto rt;
		public Long currentTime;
	}
	/**服务器时间*/
	private long serverTime = 0;
	/**获取服务器时间时的本地开机时长*/
	private long systemTime = 0;
	/**
	 * Seconds left in the shared refresh cooldown. It is set to 300 on refresh, -1 to force a
	 * reload, and decremented each second by examRunnable. Values below 0 mean refreshing is
	 * allowed.
	 */
	private volatile int refreshTime=-1;
	/**
	 * Keeps the countdown loop alive; set on first refresh and cleared in onDestroy.
	 */
	private volatile boolean isRun;
	/**
	 * Synchronized on the activity, the same lock the countdown holds while decrementing, so a
	 * reset and a tick do not interleave.
	 */
	private synchronized void setRefreshTime(int time) {
		refreshTime = time;
	}
	/**
	 * Created on first use and reused for later refusals.
	 */
	private Dialog notDoExamDialog;
	private void showNotDoExamDialog() {
		if (notDoExamDialog == null) {
			notDoExamDialog = new Dialog(this, R.style.dialogStyle);
			View v = View.inflate(this, R.layout.live_and_backwatch_dialog, null);
			TextView mess = (TextView) v.findViewById(R.id.mess_live);
			TextView sure = (TextView) v.findViewById(R.id.sure_live);
			sure.setTextColor(Color.parseColor("#00C896"));
			sure.setText("朕已知晓");
			sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(notDoExamDialog!=null){
					notDoExamDialog.dismiss();
					// Clearing clickExam means a late reply for the same tap cannot open the start
					// dialog.
					clickExam=null;
					}
				}
			});
			mess.setText("当前考试通道拥堵，换个时间再来，或用电脑考试（放心，当前考试并未计时）");
			notDoExamDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
		}
		notDoExamDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}else if (v.getId() == R.id.positiveButton) {
			// Only dialogs shown with a tag act on the positive button; plain information dialogs
			// have a null tag and do nothing here.
			if (customDialog.getTag()!=null) {
				if (customDialog.getAction()==1) {
					Exam exam=(Exam) customDialog.getTag();
					gotoExam(exam);
				}else if(customDialog.getAction()==2){
					// The tag here is the raw list position, which is passed straight back to the
					// tap handler.
					onClickUnsubmitListViewItem((Integer) customDialog.getTag());
				}else if(customDialog.getAction()==3){
					Exam exam=(Exam) customDialog.getTag();
					pd.show();
					// Action 3 sends the redo request for objective-only homework; the reply comes
					// back with code4 and is handled in handleMessage.
					ExamUtils.applyRedo(handler, "12", "申请重做", exam.examInfoDto.examId+"", recruitId, exam.studentExamInfoDto.id+"", code4);
				}
			}
		}
	}
	
	private void showDialog(String title,int action,Object tag,boolean isStartTime,CharSequence... msg){
		if (!isFinishing()) {
			// The single CustomDialog is reused for every message. Its positive button routes to
			// onClick, which reads the current action and tag.
			if(customDialog==null){
				customDialog = new CustomDialog(this)
					.setBackgroundColor(getResources().getColor(android.R.color.white)).setOnPositiveButtonClickListener(this);
				customDialog.setCancelable(false);
			}
			
			// The 5 for homework applies to one call only, because the flag is reset here; every
			// other dialog passes 10.
			if (isHomeWork) {
				customDialog.setShowTime(5);
				isHomeWork=false;
			}else{
				customDialog.setShowTime(10);
			}
			customDialog.show(title,action,tag,isStartTime, msg);
		}
	}
	
	/**
	 * Information-only dialog: action 0 and a null tag, so the positive button triggers nothing.
	 */
	private void showDialog(String title,CharSequence... msg) { 
		showDialog(title, 0,null,false,msg);
	}
	
	@Override
	public void onClickDetailsButton(String detailMsg) {
		// A null detail message shows no dialog.
		if (detailMsg!=null) {
			showDialog("温馨提示", detailMsg);
		}
	}
	
	@Override
	public void onClickRedoButton(Exam exam) {
		// Same redo count as sent to the homework screen, backNum minus isMarking.
		int count = exam.studentExamInfoDto.backNum-exam.studentExamInfoDto.isMarking;
		// Objective-only homework is redone through a confirmation dialog, and only while redos
		// remain. Other homework goes to TransactionHandlerActivity, whose result arrives with
		// request code 1.
		if (exam.examInfoDto.isObject==1) {
			if (count>0) {
				String msg=getResources().getString(R.string.course_do_exam_count,count+"");
				showDialog("温馨提示", 3, exam, false, msg);
			}
		}else{
			Intent intent = new Intent(this,TransactionHandlerActivity.class);
			intent.putExtra("tranType", 1);
			intent.putExtra("studentExamId", exam.studentExamInfoDto.id+"");
			intent.putExtra("examId", exam.examInfoDto.examId+"");
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("isMarking", exam.studentExamInfoDto.isMarking);
			intent.putExtra("backNum", exam.studentExamInfoDto.backNum);
			startActivityForResult(intent, 1);
		}
	}

	/**刷新冷却倒计时，每秒减一*/
	Runnable examRunnable=new Runnable() {
		@Override
		public void run() {
			// Ticks once per second while isRun holds and keeps counting below zero. onDestroy
			// stops it, but only after the current sleep finishes.
			while (isRun) {
				try {
					Thread.sleep(1000);
					synchronized (ExamActivity.this) {
						refreshTime--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**页面统计*/
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	/**页面统计*/
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown loop so the pooled thread does not keep running after the activity is
		// gone.
		isRun=false;
		super.onDestroy();
	}
}
