/*
 * Lets a user answer the questions of one vote and submit them. The vote's question ids are
 * fetched first, then each question's options are fetched one at a time as the user moves forward.
 * Every network reply comes back through handleMessage, tagged 1 for ids, 2 for a question and 3
 * for a save. Selections are written to AbleApplication.config at once, so they survive navigation
 * and earlier visits; the progress count, the submit check and the saved JSON all read that store.
 * The field index points into both proIds and res, and res only ever grows in question order.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VoteChooseActivity extends BaseActivity implements OnClickListener {

	private TextView centerTv1, centerTv2, percent;
	private ImageButton rightBtn1, rightBtn2;
	private LinearLayout questionLayout, preView;

	/**
	 * Endpoints for the question ids, one question's options and saving the answers.
	 */
	private String urlIds = IP.ONLINE + "/onlineSchool/app/stFindQuestionItem";
	private String urlProblem = IP.ONLINE + "/onlineSchool/app/stFindQuestionTotalResult";
	private String urlSave = IP.ONLINE + "/onlineSchool/app/stSaveVoteAnswer";

	// 页面数据
	private VoteInfo vm;
	/**
	 * Minus one until the first question arrives; after that it is the position shown, in both
	 * proIds and res.
	 */
	private int index = -1;
	private ArrayList<Result> res;
	private ArrayList<VoteOptionDto> vods;
	private ArrayList<String> proIds;
	/**
	 * Number of questions that have a stored answer; it drives the percent label.
	 */
	private int doCount = 0;
	private int check, uncheck;
	/**
	 * True until the first question has loaded, so the stored answers are counted once only.
	 */
	private boolean isValue = true;

	/**
	 * Gson types for the id reply and the question reply.
	 */
	private Type idsType, proType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_votechoose2);

		init();
		pd.show();
		getIDs();
	}

	private void init() {
		// 页面变色
		check = getResources().getColor(R.color.course_text);
		uncheck = getResources().getColor(R.color.text_color9);
		vods = new ArrayList<VoteOptionDto>();
		res = new ArrayList<Result>();
		proIds = new ArrayList<String>();
		idsType = new TypeToken<IdsJson>() {
		}.getType();
		proType = new TypeToken<ProJson>() {
		}.getType();

		// The vote passed in; its id scopes requests and storage keys, and isMultiple chooses
		// single or multiple choice.
		vm = (VoteInfo) getIntent().getSerializableExtra("VoteInfo");

		centerTv1 = (TextView) findViewById(R.id.centerTv1);
		centerTv2 = (TextView) findViewById(R.id.centerTv2);
		rightBtn1 = (ImageButton) findViewById(R.id.rightBtn1);
		rightBtn2 = (ImageButton) findViewById(R.id.rightBtn2);
		questionLayout = (LinearLayout) findViewById(R.id.questionLayout);
		percent = (TextView) findViewById(R.id.percent);

		findViewById(R.id.leftBtn).setOnClickListener(this);
		rightBtn1.setOnClickListener(this);
		rightBtn2.setOnClickListener(this);
		findViewById(R.id.submitLayout).setOnClickListener(this);
		percent.setText("0%");
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onPageStart(this, "投票调查做题界面");
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPageEnd(this, "投票调查做题界面");
		StatService.onPause(this);
	}

	/*****************************************************
	 * 完善题目布局
	 */
	private void initQuestion() {
		// 初始化
		res.get(index).done = AbleApplication.config.getPicMess(getKey(proIds.get(index)), "");

		// The whole question area is rebuilt each time the shown question changes.
		questionLayout.removeAllViews();
		View v = View.inflate(this, R.layout.vote_question, null);
		TextView questionType = (TextView) v.findViewById(R.id.questionType);
		TextView questionName = (TextView) v.findViewById(R.id.questionName);
		questionName.setVisibility(View.GONE);
		// isMultiple "0" means single choice and "1" means multiple choice; any other value shows
		// the header with no option rows.
		if ("0".equals(vm.isMultiple)) {
			questionType.setText((index + 1) + ".单选题");
		} else if ("1".equals(vm.isMultiple)) {
			if (!TextUtils.isEmpty(res.get(index).done)) {
				// A leading comma is added so every entry in memory is comma-prefixed. Stored
				// "a_1,b_2" becomes ",a_1,b_2", which moreView can search for ",b_2,".
				res.get(index).done = "," + res.get(index).done;
			}
			questionType.setText((index + 1) + ".多选题");
		}
		questionLayout.addView(v);

		for (int i = 0; i < res.get(index).stVoteOptionDtos.size(); i++) {
			if ("0".equals(vm.isMultiple)) {
				questionLayout.addView(singleView(i));
			} else if ("1".equals(vm.isMultiple)) {
				questionLayout.addView(moreView(i));
			}
		}

		// The previous and next button images reflect the first and last question.
		if (index == 0) {
			rightBtn2.setImageResource(R.drawable.btn_last_no);
		} else {
			rightBtn2.setImageResource(R.drawable.btn_last_h);
		}

		if (index == proIds.size() - 1) {
			rightBtn1.setImageResource(R.drawable.btn_next_no);
		} else {
			rightBtn1.setImageResource(R.drawable.btn_next_h);
		}
	}

	/*****************************************************
	 * 单选题布局
	 */
	private LinearLayout singleView(int indexI) {
		final Result r = res.get(index);
		final VoteOptionDto o = r.stVoteOptionDtos.get(indexI);
		final LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
		final View option1 = ov.findViewById(R.id.option1);
		final TextView option2 = (TextView) ov.findViewById(R.id.option2);
		// 已选中的选项
		if (res.get(index).done.equals(o.id + "_" + o.order)) {
			// The stored single choice matches this option, so it starts highlighted.
			option1.setBackgroundResource(R.drawable.vote_check);
			option2.setTextColor(check);
			// preView is a field shared by all questions and remembers the highlighted row so a
			// later click can clear it.
			preView = ov;
		}

		// 显示A,B,C...
		char c = Character.toChars(65 + indexI)[0];
		// 65 + indexI gives 'A' for the first option, 'B' for the second, and so on.
		option2.setText(c + "");

		ov.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the row already selected does nothing.
				if (preView != ov) {
					if (preView != null) {
						View option1 = preView.findViewById(R.id.option1);
						TextView option2 = (TextView) preView.findViewById(R.id.option2);
						option1.setBackgroundResource(R.drawable.vote_uncheck);
						option2.setTextColor(uncheck);
					}
					option1.setBackgroundResource(R.drawable.vote_check);
					option2.setTextColor(check);
					preView = ov;

					// 首次作答, 完成数+1
					if (TextUtils.isEmpty(res.get(index).done)) {
						// The count only rises when this question had no answer before, so
						// changing a choice is not counted twice.
						doCount++;
						// Integer division: 1 answered of 3 shows "33%".
						percent.setText(doCount * 100 / proIds.size() + "%");
					}

					// 选中Id-order
					res.get(index).done = o.id + "_" + o.order;
					// Persisted at once; the submit count and getJsonPath read the stored value,
					// not res.
					AbleApplication.config.setPicMess(getKey(proIds.get(index)), res.get(index).done);
				}
			}
		});

		return ov;
	}

	/*****************************************************
	 * 多选题布局
	 */
	private LinearLayout moreView(int indexI) {
		final Result r = res.get(index);
		final VoteOptionDto o = r.stVoteOptionDtos.get(indexI);
		final LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
		final View option1 = ov.findViewById(R.id.option1);
		final TextView option2 = (TextView) ov.findViewById(R.id.option2);
		// The trailing comma lets the last entry match too. For ",a_1,b_2" and option b_2, the
		// search ",b_2," is found in ",a_1,b_2,".
		if ((res.get(index).done + ",").contains("," + o.id + "_" + o.order + ",")) {
			option1.setBackgroundResource(R.drawable.cb_check);
			option2.setTextColor(check);
		} else {
			option1.setBackgroundResource(R.drawable.cb_uncheck);
			option2.setTextColor(uncheck);
		}
		char c = Character.toChars(65 + indexI)[0];
		option2.setText(c + "");

		ov.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选中 - 变未选中, 未选中 - 变选中
				if ((res.get(index).done + ",").contains("," + o.id + "_" + o.order + ",")) {
					option1.setBackgroundResource(R.drawable.cb_uncheck);
					option2.setTextColor(uncheck);
					// Deselects by dropping ",id_order": ",a_1,b_2" minus b_2 leaves ",a_1".
					res.get(index).done = res.get(index).done.replace("," + o.id + "_" + o.order, "");
					if (TextUtils.isEmpty(res.get(index).done)) {
						// Clamped at zero so the count never goes negative.
						doCount = doCount == 0 ? 0 : doCount - 1;
						// With nothing left selected the stored key is removed, so the question
						// counts as unanswered again.
						AbleApplication.config.clearDelete(getKey(proIds.get(index)));
					} else {
						// substring(1) drops the leading comma, so the stored form is "a_1", which
						// initQuestion prefixes again on reload.
						AbleApplication.config.setPicMess(getKey(proIds.get(index)),
								res.get(index).done.substring(1, res.get(index).done.length()));
					}
				} else {
					option1.setBackgroundResource(R.drawable.cb_check);
					option2.setTextColor(check);
					// doCount + 1
					if (TextUtils.isEmpty(res.get(index).done)) {
						// Only the first selection on an empty question counts as newly answered.
						doCount++;
					}
					res.get(index).done += "," + o.id + "_" + o.order;
					AbleApplication.config.setPicMess(getKey(proIds.get(index)),
							res.get(index).done.substring(1, res.get(index).done.length()));
				}
				percent.setText(doCount * 100 / proIds.size() + "%");
			}
		});

		return ov;
	}

	/***************************************************
	 * 提交弹出框
	 */
	private void commitDialog(String mess) {
		// Confirming shows the progress dialog and starts the save request; cancelling only closes
		// the dialog.
		new MyAlertDialog.Builder(this).setTitle("提示").setMessage(mess)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						pd.show();
						saveVote();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/*****************************************************
	 * 路径
	 */
	private String getJsonPath() {
		// Builds the JSON array by string concatenation from the stored answers of every question
		// id, including questions not fetched in this session.
		String jp = "[";
		for (int i = 0; i < proIds.size(); i++) {
			String vote = AbleApplication.config.getPicMess(getKey(proIds.get(i)), "");
			if (!TextUtils.isEmpty(vote)) {
				// Puts a comma between the groups of different questions once the array has an
				// entry.
				if (jp.length() > 1) {
					jp += ",";
				}
				// 多选
				for (int j = 0; j < vote.split(",").length; j++) {
					// Multiple-choice values hold several "id_order" pairs, and each pair becomes
					// its own object.
					if (j != 0) {
						jp += ",";
					}
					// For question q1 stored as "a_1", this appends
					// {"stVoteQuestionId":"q1","stVoteOptionId":"a","order":"1"}.
					jp += "{\"stVoteQuestionId\":" + "\"" + proIds.get(i) + "\","
							+ "\"stVoteOptionId\":" + "\"" + vote.split(",")[j].split("_")[0] + "\","
							+ "\"order\":" + "\"" + vote.split(",")[j].split("_")[1] + "\"}";
				}
			}
		}
		return jp + "]";
	}

	private String getKey(String id) {
		// The key is scoped by user, vote and question: user u, vote v and question q give
		// "u_v_q_vote".
		return AbleApplication.userId + "_" + vm.id + "_" + id + "_" + "vote";
	}

	/**************************************************** 网络请求获取数据 ******************************************************/

	// 获取题目ids
	private void getIDs() {
		// hashMap is shared by all requests, so it is cleared before each one; the last argument
		// tags the reply that handleMessage receives.
		hashMap.clear();
		hashMap.put("voteId", vm.id);
		ThreadPoolUtils.execute(handler, urlIds, hashMap, 1);
	}

	// 获取题目内容
	private void getProblem(int i) {
		hashMap.clear();
		// The user id is sent with the question id for the question request.
		hashMap.put("questionId", proIds.get(i));
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlProblem, hashMap, 2);
	}

	// 保存
	private void saveVote() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// The answers go out as one JSON string built by getJsonPath.
		hashMap.put("jsonPath", getJsonPath());
		ThreadPoolUtils.execute(handler, urlSave, hashMap, 3);
	}

	/***************************************************
	 * 处理数据
	 */
	@Override
	public boolean handleMessage(Message msg) {

		// Reply to getIDs; the ids are kept in display order.
		if (msg.what == 1) {
			IdsJson ij = gson.fromJson(msg.obj.toString(), idsType);
			// With no result or an empty list, nothing more is fetched and the message falls
			// through to super.
			if (ij != null && ij.result != null && ij.result.questionItem.size() != 0) {
				proIds.clear();
				for (QuestionItem qi : ij.result.questionItem) {
					proIds.add(qi.id);
				}
				centerTv1.setText("1 /");
				centerTv2.setText(" " + ij.result.questionItem.size());
				// On success this returns false without calling super, and the first question is
				// fetched at once.
				getProblem(0);
				return false;
			}
		} else if (msg.what == 2) {
			// Every question request asks for position index + 1, or 0 at the start, so index
			// moves forward before the reply is parsed.
			if (index == -1) {
				index = 0;
			} else {
				index += 1;
			}

			ProJson pj = gson.fromJson(msg.obj.toString(), proType);
			if (pj != null && pj.result != null) {
				res.add(pj.result);
				vods.addAll(pj.result.stVoteOptionDtos);
				// done is reset here, and initQuestion then reloads it from the store.
				res.get(index).answers = new AnswerLetter();
				res.get(index).done = "";

				initQuestion();
				centerTv1.setText((index + 1) + " /");
			} else {
				// No result was parsed, so the advance above is undone and res and index stay in
				// step.
				index -= 1;
			}

			// 计算完成进度
			if (isValue) {
				for (int i = 0; i < proIds.size(); i++) {
					String vote = AbleApplication.config.getPicMess(getKey(proIds.get(i)), "");
					if (!TextUtils.isEmpty(vote)) {
						doCount++;
					}
				}
				percent.setText(doCount * 100 / proIds.size() + "%");
				isValue = false;
			}
		} else if (msg.what == 3) {
			// 清除保存
			for (int i = 0; i < proIds.size(); i++) {
				AbleApplication.config.clearDelete(getKey(proIds.get(i)));
			}

			// 跳转界面
			Intent it = new Intent(this, VoteResultActivity.class);
			it.putExtra("VoteInfo", vm);
			it.putExtra("type", "1");
			startActivityForResult(it, 3);
			showToast("投票成功");
			Intent i = new Intent();
			i.putExtra("id", vm.id);
			setResult(100, i);
			finish();
		}

		return super.handleMessage(msg);
	}

	/*****************************************************
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.rightBtn2) {
			// Going back only moves within questions already in res, so no request is needed.
			if (index > 0) {
				index -= 1;
				initQuestion();
				centerTv1.setText((index + 1) + "/");
			}
		} else if (v.getId() == R.id.rightBtn1) {
			// Forward is blocked on the last question. If the current question is the newest one
			// fetched, the next is requested and index moves when the reply arrives; otherwise the
			// cached question is shown.
			if (index != proIds.size() - 1) {
				if (index == res.size() - 1) {
					pd.show();
					getProblem(index + 1);
				} else {
					index += 1;
					initQuestion();
					centerTv1.setText((index + 1) + "/");
				}
			}
		} else if (v.getId() == R.id.submitLayout) {

			// Answered questions are counted from the store, so questions answered earlier but not
			// fetched now still count.
			int count = 0;
			for (int i = 0; i < proIds.size(); i++) {
				String vote = AbleApplication.config.getPicMess(getKey(proIds.get(i)), "");
				if (!TextUtils.isEmpty(vote)) {
					count++;
				}
			}

			// No answers blocks submission; a partial set asks the user to confirm with the number
			// left undone.
			if (count == 0) {
				showToast("请先做题再提交");
			} else if (count == proIds.size()) {
				commitDialog("是否确定提交?");
			} else {
				commitDialog("您还有 " + (proIds.size() - count) + " 题未做，是否确定提交?");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**************************************************** json bean ******************************************************/

	public class IdsJson {
		/**
		 * Gson target for the id reply; result.questionItem lists the question ids.
		 */
		public Problem result;
	}

	public class ProJson {
		/**
		 * Gson target for one question's reply.
		 */
		public Result result;
	}

	public class Problem {
		public String totalCount;
		public ArrayList<QuestionItem> questionItem;
	}

	public class QuestionItem {
		public String id;
		public String stVoteId;
	}

	public class Result {
		/**
		 * This question's options; an option's position gives its letter A, B and so on.
		 */
		public ArrayList<VoteOptionDto> stVoteOptionDtos;
		public ArrayList<Answer> userAnswer;
		public int voteUserCount;
		/**
		 * The selection in memory: "id_order" for single choice, ",id_order,id_order" with a
		 * leading comma for multiple choice; empty means unanswered.
		 */
		public String done = "";
		/**
		 * Set to a fresh AnswerLetter each time a question is loaded.
		 */
		public AnswerLetter answers;
	}

	public class VoteOptionDto {
		/**
		 * id and order together form the "id_order" token used in storage and in the saved JSON.
		 */
		public String id;
		public String order;
		public String stVoteQuestionId;
	}

	public class Answer {
		public String id;
		public String stVoteOptionId;
		public String order;
		public String userId;
		public String stVoteQuestionId;
	}
}
