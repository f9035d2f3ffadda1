/*
 * Fetches one exam result from the server and shows the total score plus a grid of question tiles
 * for each question group (objective first, then subjective). onCreate reads the intent extras,
 * binds the views and posts the request. The reply is handled in handleMessage, which sets the
 * score line and calls init. init groups the questions, builds each group's view and flattens
 * every question into list in display order. Grid taps, see_all and see_error all index into list
 * before opening HomeworkGradeDetailActivity. isCheckAnswer decides whether a confirmation dialog
 * comes first and whether a redo or makeup request may still be started.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.HomeWorkQuestionResult;
import com.ralnoto.wisdomtree.entity.QuestionInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 查看成绩
 */
public class HomeworkGradeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * One Que per question across all parts, filled in handleMessage; its size only decides
	 * whether init runs.
	 */
	private ArrayList<Que> ques;
	private LinearLayout container;
	private LayoutInflater inflater;
	/**
	 * True when the server score matches the numeric pattern in handleMessage; part headers show
	 * totals only then.
	 */
	private boolean isNum;
	private String urlExamResult = IP.EXAM + "/onlineExam/app/findExamResultById";
	/**
	 * Flattened results in display order: objective questions first, then subjective, as built by
	 * initList.
	 */
	private ArrayList<HomeWorkQuestionResult> list;
	private HomeworkResult.ExamInfo examInfo;
	private Type type;
	private TextView see_all, see_error;
	/**
	 * Count of objective questions, set while building the partType 1 view; subjective grid
	 * positions are offset by it to index into list, and it stays 0 when there is no objective
	 * part.
	 */
	private int cou;
	private TextView score;
	private String from;
	private TextView rightBtn1;
	/**
	 * "1" once answers have been viewed; set from the server reply and again when the detail
	 * screen returns 100.
	 */
	private String isCheckAnswer;
	private MyAlertDialog detailDialog;
	private TextView centerTv1;
	/**
	 * Running 1-based question number handed out by initList, incremented once per question.
	 */
	private int num = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_homework_grade2);

		// initData must run first because initView reads from and examInfo.
		initData();
		initView();
		pd.show();
		getExamResult();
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
		// Dismissed and cleared here so showDetailDialog builds a fresh dialog on its next call.
		if (detailDialog != null) {
			detailDialog.dismiss();
			detailDialog = null;
		}
		super.onStop();
	}

	private void initData() {
		ques = new ArrayList<>();
		list = new ArrayList<>();
		// Gson target type used to parse the server reply in handleMessage.
		type = new TypeToken<ExamResultResponse>() {
		}.getType();

		Intent it = getIntent();
		examInfo = (HomeworkResult.ExamInfo) it.getSerializableExtra("data");
		from = it.getStringExtra("from");
	}

	private void initView() {
		findViewById(R.id.leftBtn).setOnClickListener(this);
		rightBtn1 = (TextView) findViewById(R.id.rightBtn1);
		centerTv1 = (TextView) findViewById(R.id.centerTv1);
		rightBtn1.setOnClickListener(this);
		// from "2" titles the screen with the exam name, newlines and tabs removed; "1" or "3"
		// uses a fixed title; any other value leaves the layout's title.
		if (from != null && from.equals("2")) {
			centerTv1.setText((examInfo.name).replace("\n", "")
					.replace("\t", "").trim());
		} else if (from != null && (from.equals("1") || from.equals("3"))) {
			centerTv1.setText("评分");
		}
		// type "1" labels the button as a redo request and "2" as a makeup request; other values
		// keep the layout text.
		if ("1".equals(examInfo.type)) {
			rightBtn1.setText("申请重做");
		} else if ("2".equals(examInfo.type)) {
			rightBtn1.setText("申请补考");
		}

		see_all = (TextView) findViewById(R.id.see_all);
		see_error = (TextView) findViewById(R.id.see_error);
		see_all.setOnClickListener(this);
		see_error.setOnClickListener(this);

		score = (TextView) findViewById(R.id.score);

		inflater = LayoutInflater.from(this);
		container = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * 根据子项高度计算GridView的高度（每行4项）。
	 */
	private void setGridViewHeightBasedOnChildren(GridView gridview) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridview.getAdapter();
		// Returning on an empty adapter also avoids the division by getCount() below.
		if (listAdapter == null || listAdapter.getCount() == 0) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each item is inflated fresh and measured unconstrained, so only its natural height
			// counts.
			View listItem = listAdapter.getView(i, null, gridview);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();

		}
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		// Average item height times the number of 4-column rows, plus 20 px. Example: 10 items of
		// 60 px give 600/10 = 60, ceil(10/4) = 3 rows, so 60*3+20 = 200.
		params.height = (totalHeight / listAdapter.getCount())
				* (int) (Math.ceil(listAdapter.getCount() / 4d)) + 20;
		// 设置计算出的高度
		gridview.setLayoutParams(params);

	}

	/**
	 * Converts the grouped questions into HomeWorkQuestionResult entries in part order; an empty
	 * acquire or qscore becomes 0. Each question's qr must already be set, which init guarantees
	 * by grouping only parsed status "200" questions.
	 */
	private void initList(final ArrayList<PartType> parts) {
		for (PartType p : parts) {
			for (Question q : p.qu) {
				HomeWorkQuestionResult h = new HomeWorkQuestionResult();
				h.sort = q.sort;
				h.score = TextUtils.isEmpty(q.acquire) ? 0 : Float
						.parseFloat(q.acquire);
				h.total = TextUtils.isEmpty(q.qscore) ? 0 : Float
						.parseFloat(q.qscore);
				h.firsttype = q.qr.rt.firsttype;
				h.type = q.qr.rt.questionTypeName;
				h.content = "";
				h.realAnswer = q.qr.rt.realAnswer;
				h.userAnswer = q.qr.rt.userAnswer;
				h.remark = q.qr.rt.remark;
				h.comments = q.qr.rt.comments;
				h.article = q.qr.rt.firstname;
				h.optionList = q.qr.rt.optionList;
				h.fileList = q.qr.rt.firstFileList;
				h.dataList = q.qr.rt.dataList;
				h.childList = q.qr.rt.childList;
				h.num = num++ + "";
				list.add(h);
			}
		}
	}

	/**
	 * Parses each question's questionDetails JSON; only status "200" results are kept. firsttype
	 * "2" goes to pa1 (partType 1), anything else to pa2, and each group sums qscore into score
	 * and acquire into dscore. Example: objective qscore "5","5" with acquire "5","" gives score
	 * 10, dscore 5.
	 */
	private void init(ArrayList<Part> parts) {
		Parts ps = new Parts();
		ps.parts = new ArrayList<>();

		PartType pa1 = new PartType();
		PartType pa2 = new PartType();
		pa1.partType = 1;
		pa2.partType = 2;
		pa1.qu = new ArrayList<>();
		pa2.qu = new ArrayList<>();
		for (Part p : parts) {
			for (Question q : p.questionlist) {
				QuestionResult result = gson.fromJson(q.questionDetails,
						new TypeToken<QuestionResult>() {
						}.getType());
				if (result.status.equals("200")) {
					q.qr = result;
					if (result.rt.firsttype.equals("2")) {
						pa1.qu.add(q);
						if (!TextUtils.isEmpty(q.qscore)) {
							pa1.score += Float.parseFloat(q.qscore);
						}
						if (!TextUtils.isEmpty(q.acquire)) {
							pa1.dscore += Float.parseFloat(q.acquire);
						}
					} else {
						pa2.qu.add(q);
						if (!TextUtils.isEmpty(q.qscore)) {
							pa2.score += Float.parseFloat(q.qscore);
						}
						if (!TextUtils.isEmpty(q.acquire)) {
							pa2.dscore += Float.parseFloat(q.acquire);
						}
					}
				}
			}
		}
		// pa1 is added before pa2 so list starts with the objective questions, which the cou
		// offset in the grid click handler depends on.
		if (pa1.qu.size() != 0) {
			container.addView(initPartView(pa1));
			ps.parts.add(pa1);
		}
		if (pa2.qu.size() != 0) {
			container.addView(initPartView(pa2));
			ps.parts.add(pa2);
		}
		initList(ps.parts);
	}

	/**
	 * Inflates one group's header and grid. With from "2" it also counts answers where acquire
	 * equals qscore as text, so "5" and "5.0" are not counted as equal.
	 */
	private View initPartView(final PartType p) {
		View partView = null;
		if (from != null && from.equals("2")) {
			partView = inflater.inflate(
					R.layout.course_homework_grade_item122, null);
			TextView rightnum = (TextView) partView.findViewById(R.id.rightnum);
			int rightNum = 0;
			for (Question q : p.qu) {
				if (q.acquire.equals(q.qscore)) {
					rightNum++;
				}
			}
			rightnum.setText(rightNum + "");
			TextView totalnum = (TextView) partView.findViewById(R.id.totalnum);
			totalnum.setText("/共" + p.qu.size() + "题");
		} else {
			partView = inflater.inflate(R.layout.course_homework_grade_item12,
					null);
		}
		TextView partSort = (TextView) partView.findViewById(R.id.part);
		if (p.partType == 1) {
			partSort.setText("客观题");
			cou = p.qu.size();
		} else {
			partSort.setText("主观题");
		}
		TextView partScore = (TextView) partView.findViewById(R.id.score);
		// Whole-number sums drop the decimals: 10.0 prints as "10" while 7.5 stays "7.5".
		if (isNum) {
			int s = (int) p.dscore;
			int s_ = (int) p.score;
			partScore.setText("(总分"
					+ (p.score == s_ ? s_ + "" : p.score + "") + "分,得分"
					+ ((p.dscore == s) ? s + "" : (p.dscore + "")) + ")");
		} else {
			partScore.setVisibility(View.GONE);
		}

		GridView gridview = (GridView) partView.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Objective positions map straight into list; subjective ones add cou, e.g. cou 4
				// and position 2 gives list index 6.
				if (p.partType == 1) {
					if ("1".equals(isCheckAnswer)) {
						// 可以进入详情页
						goToDetail(list, position, 1);
					} else {
						showDetailDialog(list, position, 1);
					}
				} else {
					if ("1".equals(isCheckAnswer)) {
						goToDetail(list, cou + position, 1);
					} else {
						showDetailDialog(list, cou + position, 1);
					}
				}
			}
		});

		MyAdapter adapter = new MyAdapter(p.qu);
		gridview.setAdapter(adapter);
		// Height is computed after setAdapter because the measurement asks the adapter for each
		// item view.
		setGridViewHeightBasedOnChildren(gridview);
		return partView;
	}

	// 跳转详情界面
	private void goToDetail(ArrayList<HomeWorkQuestionResult> list, int index,
			int type) {
		// Request code 2 lets onActivityResult mark the answers as viewed; type is 1 for the full
		// list and 0 for the wrong-only list.
		Intent it = new Intent(this, HomeworkGradeDetailActivity.class);
		it.putExtra("list", list);
		it.putExtra("index", index);
		it.putExtra("type", type);
		it.putExtra("stuExamId", examInfo.examId);
		startActivityForResult(it, 2);
	}

	// 查看详情对话框
	private void showDetailDialog(final ArrayList<HomeWorkQuestionResult> list,
			final int index, final int type) {
		// No dialog is built once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// The dialog is rebuilt on each call so that it carries the current list and index.
		if (detailDialog != null) {
			detailDialog.dismiss();
			detailDialog = null;
		}
		if (detailDialog == null) {
			// Confirming dismisses the dialog and opens the detail screen with the captured list,
			// index and type; cancelling only closes it.
			detailDialog = new MyAlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("查看答案后将不可申请重做或申请补考")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							detailDialog.dismiss();
							goToDetail(list, index, type);
						}
					}).setNegativeButton("取消", null).create();
		}
		detailDialog.show();
	}

	/**
	 * Holds the caller's question list by reference; a null list becomes an empty one.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Question> quelist;

		public MyAdapter(ArrayList<Question> questionlist) {
			if (questionlist == null) {
				quelist = new ArrayList<>();
			} else {
				quelist = questionlist;
			}
		}

		@Override
		public int getCount() {
			return quelist.size();
		}

		@Override
		public Object getItem(int position) {
			return quelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Question q = quelist.get(position);
			if (convertView == null) {
				convertView = View.inflate(HomeworkGradeActivity.this,
						R.layout.course_homework_grade_item22, null);
			}
			TextView qSort = (TextView) convertView.findViewById(R.id.sort);
			// Tile numbers restart at 1 within each group.
			qSort.setText(position + 1 + "");
			View pointcolor = convertView.findViewById(R.id.pointcolor);
			TextView acquire = (TextView) convertView.findViewById(R.id.score);
			// An empty acquire shows "0分" with the error circle; full marks (acquire equal to
			// qscore as text, with qscore not "0") get the plain circle; everything else gets the
			// error circle.
			if (q.acquire.equals("")) {
				acquire.setText("0分");
				pointcolor.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_errer));
			} else {
				if (q.acquire.equals(q.qscore) && !q.qscore.equals("0")) {
					pointcolor.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.circle));
					acquire.setText(q.acquire + "分");
				} else {
					acquire.setText(q.acquire + "分");
					pointcolor.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.circle_errer));
				}
			}
			return convertView;
		}
	}

	private void getExamResult() {
		pd.show();
		hashMap.clear();
		hashMap.put("examId", examInfo.examId);
		hashMap.put("recruitId", examInfo.recruitId);
		hashMap.put("loginUserId", AbleApplication.userId);
		// Request parameters go in the shared hashMap; the reply is handled in handleMessage under
		// msg.what 1.
		ThreadPoolUtils.execute(handler, urlExamResult, hashMap, 1, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			ExamResultResponse json = gson.fromJson((String) msg.obj, type);
			isCheckAnswer = json.rt.isCheckAnswer;
			// Digits followed by digits or dots: "85" and "85.5" match, an empty or non-numeric
			// score does not.
			isNum = json.rt.score.matches("[0-9]+[.\\d]*");// 是数字
			if (isNum) {
				score.setText(Html.fromHtml("本次成绩：<font color=#e57d7d>"
						+ json.rt.score + "分</font>"));
			} else {
				score.setText(Html.fromHtml("本次成绩：<font color=#e57d7d>"
						+ (TextUtils.isEmpty(json.rt.score) ? "0" : json.rt.score)
						+ "</font>"));
			}
			for (int i = 0; i < json.rt.partList.size(); i++) {
				Part p = json.rt.partList.get(i);
				for (int j = 0; j < p.questionlist.size(); j++) {
					Question q = p.questionlist.get(j);
					if (isNum) {
						if (!TextUtils.isEmpty(q.qscore)) {
							p.score += Float.parseFloat(q.qscore);
						}
					}
					Que que = new Que();
					que.question = q;
					ques.add(que);
				}
			}
			// init runs only when the reply has at least one question.
			if (ques.size() != 0) {
				init(json.rt.partList);
			}
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.rightBtn1) {
			// Once answers have been viewed, a redo or makeup request is refused with a toast.
			if ("1".equals(isCheckAnswer)) {
				cancelToast(-1);
				showToast("已查看过答案，不可申请");
			} else {
				Intent it = new Intent();
				it.putExtra("data", examInfo);
				it.setClass(this, HomeworkApplyRedoActivity.class);
				// Request code 1; a result of 100 is passed back to this screen's caller and the
				// screen closes.
				startActivityForResult(it, 1);
			}

		} else if (v.getId() == R.id.see_all) {
			if (list.size() != 0) {
				if ("1".equals(isCheckAnswer)) {
					goToDetail(list, 0, 1);
				} else {
					showDetailDialog(list, 0, 1);
				}
			}

		} else if (v.getId() == R.id.see_error) {
			ArrayList<HomeWorkQuestionResult> listerrer = new ArrayList<HomeWorkQuestionResult>();
			for (HomeWorkQuestionResult hq : list) {
				// A question counts as wrong when its score differs from its total or is 0, so 3
				// of 5 and 0 of 0 are included but 5 of 5 is not.
				if (hq.score != hq.total || hq.score == 0) {
					listerrer.add(hq);
				}
			}
			if (listerrer.size() != 0) {
				if ("1".equals(isCheckAnswer)) {
					goToDetail(listerrer, 0, 0);
				} else {
					showDetailDialog(listerrer, 0, 0);
				}
			} else {
				showToast("没有错题");
			}
		}
	}

	/**
	 * Gson model of the server reply; rt carries the total score, the parts and the answer-viewed
	 * flag.
	 */
	private class ExamResultResponse {
		public Rt rt;
	}

	private class Rt {
		public String score;
		public ArrayList<Part> partList;
		public String isCheckAnswer;
	}

	public class Parts {
		public ArrayList<PartType> parts;
	}

	/**
	 * score is the sum of qscore and dscore is the sum of acquire over qu.
	 */
	public class PartType {
		public int partType;// 1.客观题 2.主观题
		public ArrayList<Question> qu;
		public float score;
		public float dscore;
	}

	public class Part {
		public String sort;
		public ArrayList<Question> questionlist;
		public float score;
	}

	public class Question {
		public String id;
		public String sort;
		public String comments;
		public String acquire;
		public String questionDetails;
		public String qscore;
		public QuestionResult qr;
	}

	public class Que {
		public Question question;
	}

	/**
	 * Parsed from a question's questionDetails JSON; only status "200" results are used.
	 */
	public class QuestionResult {
		public String status;
		public QuestionInfo rt;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the redo or makeup screen and 2 is the detail screen, each acting on
		// result 100.
		if (requestCode == 1 && resultCode == 100) {
			setResult(100, data);
			finish();
		} else if (requestCode == 2 && resultCode == 100) {
			isCheckAnswer = "1";
		}
	}

}
