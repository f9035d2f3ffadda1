/*
 * Runs a course survey screen: it loads the questions for a recruitId from the server, shows them
 * one at a time, records the answers and submits them all as one JSON string. The reply is handled
 * in handleMessage, which appends a built-in comment entry as the last element of qss. index
 * selects the entry on screen, and initInfo redraws the screen for it. initInfo hands the choice
 * and comment areas to SurveyReportView, which reports back through updateContent, updateOther and
 * changeState. doCount tracks answered real questions, and the submit confirmation appears only
 * when it equals qss.size() - 1. A popup grid of numbered cells lets the user jump to any entry
 * and highlights answered ones. After a successful save it opens a score screen chosen by
 * courseType.
 */
package com.ralnoto.wisdomtree.score;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.score.SurveyReportView.OnSurveyContentListener;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SurveyReportActivity extends BaseActivity implements OnClickListener, OnSurveyContentListener {

	private String recruitId;
	private EditText input;
	private TextView totalNum, curNum, up, down, content, type, sure, mess;
	private LinearLayout optionLayout, questionsLayout;
	private RelativeLayout bottomLayout;
	/**
	 * index is the position in qss of the entry on screen. pwW accumulates the pixel height of the
	 * question-grid popup in getQuestionsListView and is used to place that popup above
	 * bottomLayout.
	 */
	private int green, pwW, black3, white, index = 0, black9;
	private Dialog surveyDialog;
	private PopupWindow pw;
	private TextView[] questions;
	private String urlQuestion = IP.ONLINE + "/onlineSchool/teachSurveyApp/findSurveyDetails", urlSave = IP.ONLINE
			+ "/onlineSchool/teachSurveyApp/saveSurveyAnswer";
	/**
	 * qs is the entry on screen; after initInfo it is the same object as qss.get(index).
	 */
	private QuestionSurery qs;
	private ArrayList<QuestionSurery> qss;
	private SurveyReportView srv;
	private Type qlrType, srType;
	/**
	 * Selects what the shared dialog's confirm button does: 1 submits, 2 jumps to the first
	 * unanswered question, 3 leaves the screen. It must be set before showSurveyDialog, which also
	 * reads it for the button label.
	 */
	private int typeDialog;
	/**
	 * Counts real questions whose answer is non-empty; it is raised or lowered only through
	 * changeState.
	 */
	private int doCount;
	private String courseType, courseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surveyreport);
		init();
		// The progress dialog is shown before the request; the reply is handled as msg.what 1 in
		// handleMessage.
		pd.show();
		getQuestionList();
	}

	private void init() {
		qlrType = new TypeToken<QuestionListResponse>() {
		}.getType();
		srType = new TypeToken<SaveResponse>() {
		}.getType();
		qss = new ArrayList<QuestionSurery>();
		green = getResources().getColor(R.color.course_text);
		black3 = getResources().getColor(R.color.text_color3);
		black9 = getResources().getColor(R.color.text_color9);
		white = getResources().getColor(R.color.white);
		recruitId = getIntent().getStringExtra("recruitId");
		courseName = getIntent().getStringExtra("courseName");
		courseType = getIntent().getStringExtra("courseType");
		srv = new SurveyReportView(this);
		srv.setOSCListener(this);
		PageTop title = (PageTop) findViewById(R.id.title);
		title.setLeftBtn(R.drawable.btn_back, this);
		title.setText("调查报告");
		title.setRightText("交卷", this);
		type = (TextView) findViewById(R.id.type);
		content = (TextView) findViewById(R.id.content);
		optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
		input = (EditText) findViewById(R.id.input);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		findViewById(R.id.numLayout).setOnClickListener(this);
		curNum = (TextView) findViewById(R.id.curNum);
		totalNum = (TextView) findViewById(R.id.totalNum);
		up = (TextView) findViewById(R.id.up);
		down = (TextView) findViewById(R.id.down);
		// Both arrows stay disabled until initInfo enables them according to the position.
		up.setEnabled(false);
		up.setOnClickListener(this);
		down.setEnabled(false);
		down.setOnClickListener(this);
		input.setLines(6);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (qs != null) {
					String mess = s.toString().trim();
					if (TextUtils.isEmpty(qs.answer)) {
						if (!TextUtils.isEmpty(mess)) {
							changeState(true);
							qs.answer = s.toString();
						} else
							qs.answer = "";
					} else {
						if (TextUtils.isEmpty(mess)) {
							changeState(false);
							qs.answer = "";
						} else
							qs.answer = s.toString();
					}
					// updateContent stores into qss.get(index), which is the same object as qs
					// here.
					updateContent(qs.answer);
					input.setSelection(s.toString().length()); // 将光标移至文字末尾
					input.setCursorVisible(true);
				}
			}
		});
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
		closeDialog(surveyDialog);
		super.onStop();
	}

	/**
	 * Builds the dialog once and reuses it; later calls only replace the message, parsed as HTML
	 * for its br and font tags, and the confirm label.
	 */
	private void showSurveyDialog(String msg) {
		if (surveyDialog == null) {
			surveyDialog = new Dialog(this, R.style.dialogStyle);
			View v = View.inflate(this, R.layout.activity_myscore_dialog, null);
			mess = (TextView) v.findViewById(R.id.mess);
			sure = (TextView) v.findViewById(R.id.sure);
			v.findViewById(R.id.cancel).setOnClickListener(this);
			sure.setTextColor(green);
			sure.setOnClickListener(this);
			surveyDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
		}
		mess.setText(Html.fromHtml(msg));
		sure.setText(typeDialog == 2 ? "去做题" : "确认");
		surveyDialog.show();
	}

	/**
	 * Entries 0 to size-2 become answerArrayJson items, and the last entry, the comment, becomes
	 * gradeJsonObj with its answer as grade and its other text as remark. Free text goes through
	 * JSONObject.quote, so quotes and newlines are escaped, while option ids are inserted as they
	 * are. Example: text "ok" for problem 7 gives
	 * {"problemId":"7","content":"ok","isExtraOptions":"0"}.
	 */
	private String getAnswerArrayJson() {
		String json = "";
		for (int i = 0; i < qss.size() - 1; i++) {
			QuestionSurery qs = qss.get(i);
			// A missing flag defaults to "0"; text questions send it as it stands.
			if (TextUtils.isEmpty(qs.isExtraOptions))
				qs.isExtraOptions = "0";
			if (i != 0)
				json += ",";
			if (qs.problemType == 1) {
				json += "{\"problemId\":\"" + qs.problemId + "\",\"content\":" + JSONObject.quote(qs.answer) + ",\"isExtraOptions\":\"" + qs.isExtraOptions + "\"}";
			} else if (qs.problemType == 2) {
				if (!TextUtils.isEmpty(qs.answer))
					json += "{\"problemId\":\"" + qs.problemId + "\",\"content\":\"" + qs.answer + "\",\"isExtraOptions\":\"0\"}";
				else
					json += "{\"problemId\":\"" + qs.problemId + "\",\"content\":" + JSONObject.quote(qs.other) + ",\"isExtraOptions\":\"1\"}";
			} else if (qs.problemType == 3) {
				if (!TextUtils.isEmpty(qs.answer)) {
					// The multi-choice answer is stored with a trailing separator, e.g. "3,5,"
					// becomes "3,5" and yields two entries. qs.answer keeps its separator, so a
					// second submission sends the same entries.
					String[] as = qs.answer.substring(0, qs.answer.length() - 1).split(",");
					for (int j = 0; j < as.length; j++) {
						if (j != 0)
							json += ",";
						json += "{\"problemId\":\"" + qs.problemId + "\",\"content\":\"" + as[j] + "\",\"isExtraOptions\":\"0\"}";
					}
				}
				if (!TextUtils.isEmpty(qs.other)) {
					// Separates the free-text entry from the option entries written just before
					// it, if any.
					if (json.length() > 0 && !json.endsWith(","))
						json += ",";
					json += "{\"problemId\":\"" + qs.problemId + "\",\"content\":" + JSONObject.quote(qs.other) + ",\"isExtraOptions\":\"1\"}";
				}
			}
		}
		// The comment entry is last because handleMessage appends it after the server's questions.
		QuestionSurery qs = qss.get(qss.size() - 1);
		return "{\"answerArrayJson\":[" + json + "],\"gradeJsonObj\":{\"remark\":" + JSONObject.quote(qs.other) + ",\"recruitId\":\"" + recruitId + "\",\"grade\":\"" + qs.answer + "\"}}";
	}

	/**
	 * Arrows are disabled at either end, and the answer area is chosen by problemType: the text
	 * box for 1, option views built by SurveyReportView for 2 and 3, and the comment view for 4,
	 * which also hides the title. Example: with 10 entries and index 9, up is enabled, down is
	 * disabled and the counter reads "10/".
	 */
	private void initInfo() {
		if (index >= 0) {
			qs = qss.get(index);
			if (index == 0) {
				up.setTextColor(black9);
				up.setEnabled(false);
			} else {
				up.setTextColor(green);
				up.setEnabled(true);
			}
			if (index == qss.size() - 1) {
				down.setTextColor(black9);
				down.setEnabled(false);
			} else {
				down.setTextColor(green);
				down.setEnabled(true);
			}
			curNum.setText((index + 1) + "/");
			content.setText(qs.problemTitle);
			content.setVisibility(View.VISIBLE);
			if (qs.problemType == 1) {
				type.setText((index + 1) + ". 简答题");
				optionLayout.setVisibility(View.GONE);
				input.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(qs.answer))
					input.setText("");
				else
					input.setText(qs.answer);
			} else if (qs.problemType == 2) {
				type.setText((index + 1) + ". 单选题");
				// Clears the previous entry's option views before SurveyReportView adds the new
				// ones.
				optionLayout.removeAllViews();
				optionLayout.setVisibility(View.VISIBLE);
				input.setVisibility(View.GONE);
				srv.initSingle(qs, optionLayout);
			} else if (qs.problemType == 3) {
				type.setText((index + 1) + ". 多选题");
				optionLayout.removeAllViews();
				optionLayout.setVisibility(View.VISIBLE);
				input.setVisibility(View.GONE);
				srv.initMore(qs, optionLayout);
			} else if (qs.problemType == 4) {
				content.setVisibility(View.GONE);
				type.setText("课程评论");
				optionLayout.removeAllViews();
				optionLayout.setVisibility(View.VISIBLE);
				input.setVisibility(View.GONE);
				srv.initComment(qs, optionLayout);
			}
		}
	}

	/**
	 * Builds the popup content: a grey panel of square cells, nine per row, followed by an arrow
	 * image. pwW adds up the panel's height as rows are placed. Example with 20 entries: rows
	 * start at cells 0, 9 and 18, so pwW grows by 2*spad + 3*w + 2*spad + 8dp.
	 */
	private void getQuestionsListView() {
		questions = new TextView[qss.size()];
		// Cells get ids from 1001 upward, so layout rules can refer to the previous cell (id - 1)
		// and the cell above (id - 9).
		int position = 1001, spad = DisplayUtil.dip2px(this, 4);
		questionsLayout = new LinearLayout(this);
		questionsLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout numberLayout = new RelativeLayout(this);
		numberLayout.setBackgroundColor(Color.parseColor("#FF999999"));
		numberLayout.setPadding(spad, spad, spad, spad);
		pwW += spad * 2;
		questionsLayout.addView(numberLayout);
		for (int i = 0; i < qss.size(); i++) {
			final int indexI = i;
			TextView num = new TextView(this);
			num.setId(position);
			if (indexI == qss.size() - 1) {
				num.setText("评论");
				num.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp5));
			} else
				num.setText(String.valueOf(indexI + 1));
			num.setGravity(Gravity.CENTER);
			num.setBackgroundColor(white);
			num.setTextColor(black3);
			num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					index = indexI;
					pw.dismiss();
					initInfo();
				}
			});
			// Nine cells, eight gaps and the two side paddings fill the width, so 9w + 10*spad is
			// about sWidth. Example: sWidth 1080 and spad 12 give w = 960 / 9 = 106 after integer
			// division.
			int w = (AbleApplication.sWidth - spad * 10) / 9;
			LayoutParams param = new LayoutParams(w, w);
			// Cells after the first in a row sit right of the previous one; each row's first cell
			// adds one row height to pwW.
			if (i % 9 != 0) {
				param.addRule(RelativeLayout.RIGHT_OF, position - 1);
				param.leftMargin = spad;
			} else
				pwW += w;
			// Cells from the second row on sit below the cell nine ids earlier, and each such row
			// also adds its top margin to pwW.
			if (i > 8) {
				param.addRule(RelativeLayout.BELOW, position - 9);
				param.topMargin = spad;
				if (i % 9 == 0)
					pwW += spad;
			}
			// questions is indexed like qss, so setQuestionColor can recolour the cell for index.
			questions[indexI] = num;
			numberLayout.addView(num, param);
			position++;
		}
		ImageView arrow = new ImageView(this);
		Bitmap bm = FileUtil.getBitmapScale(this, R.drawable.homework_arrow_up, -1, 1, 180);
		arrow.setImageBitmap(bm);
		LinearLayout.LayoutParams arrowP = new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 16), DisplayUtil.dip2px(this, 8));
		arrowP.leftMargin = 40;
		questionsLayout.addView(arrow, arrowP);
		pwW += DisplayUtil.dip2px(this, 8);
	}

	/**
	 * Relies on getQuestionsListView having filled questions, and acts on the cell at the current
	 * index.
	 */
	private void setQuestionColor(boolean isChoose) {
		if (isChoose) {
			questions[index].setBackgroundColor(green);
			questions[index].setTextColor(white);
		} else {
			questions[index].setBackgroundColor(white);
			questions[index].setTextColor(black3);
		}
	}

	/** 显示题目列表视图 */
	private void showQuestions() {
		// The popup is created once; the background drawable lets touches outside it dismiss it.
		if (pw == null) {
			pw = new PopupWindow(questionsLayout, AbleApplication.sWidth, LayoutParams.WRAP_CONTENT);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
		}
		int[] screen;
		screen = new int[2];
		bottomLayout.getLocationOnScreen(screen);
		// y = top of bottomLayout - pwW + 8dp, so the popup ends 8dp below the bar's top edge and
		// the 8dp arrow overlaps the bar.
		pw.showAtLocation(bottomLayout, Gravity.NO_GRAVITY, 0, screen[1] - pwW + DisplayUtil.dip2px(this, 8));
	}

	/** 跳转到未作答题目 */
	private void checkUndo() {
		// Skips the last entry, the comment, whose grade is preset. If every question has an
		// answer, nothing changes.
		for (int i = 0; i < qss.size() - 1; i++) {
			QuestionSurery qs = qss.get(i);
			if (TextUtils.isEmpty(qs.answer)) {
				index = i;
				initInfo();
				break;
			}
		}
	}

	private void getQuestionList() {
		hashMap.clear();
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlQuestion, hashMap, 1);
	}

	private void saveQuestion() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// teachSurveyId is read from the entry currently on screen.
		hashMap.put("teachSurveyId", qs.teachSurveyId + "");
		hashMap.put("answerJsonObj", getAnswerArrayJson());
		ThreadPoolUtils.execute(handler, urlSave, hashMap, 2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each server question has its answer and other text reset to "", which matches doCount
		// starting at 0. The comment entry is then appended with grade "1" preset, so it needs no
		// input before submitting. An empty or missing list leaves qss empty; submit then does
		// nothing, and back leaves at once.
		if (msg.what == 1) {
			QuestionListResponse qlr = gson.fromJson(msg.obj.toString(), qlrType);
			if (qlr.rt != null && qlr.rt.size() > 0) {
				for (QuestionSurery qs : qlr.rt) {
					qs.answer = "";
					qs.other = "";
					qss.add(qs);
				}
				QuestionSurery qs = new QuestionSurery();
				qs.problemType = 4;
				ArrayList<ProblemOption> pos = new ArrayList<SurveyReportActivity.ProblemOption>();
				pos.add(new ProblemOption("1", "好评"));
				pos.add(new ProblemOption("0", "中评"));
				pos.add(new ProblemOption("-1", "差评"));
				qs.problemOptionsList = pos;
				// The list is known to be non-empty here, so the first question exists.
				qs.teachSurveyId = qss.get(0).teachSurveyId;
				qs.answer = "1";
				qs.other = "";
				qs.isExtraOptions = "1";
				qss.add(qs);
				totalNum.setText("" + qss.size());
				initInfo();
				getQuestionsListView();
			}
		} else if (msg.what == 2) {
			SaveResponse sr = gson.fromJson(msg.obj.toString(), srType);
			// Only courseType "0" or "1" opens a score screen. Both use request code 1, which
			// onActivityResult checks.
			if (sr.rt) {
				showToast("交卷成功");
				if ("0".equals(courseType)) {
					Intent it = new Intent(this, MyScoreInfoActivity.class);
					it.putExtra("courseName", courseName);
					startActivityForResult(it, 1);
				} else if ("1".equals(courseType)) {
					Intent it = new Intent(this, CourseScoreActivity.class);
					it.putExtra("recruitId", recruitId);
					it.putExtra("courseName", courseName);
					it.putExtra("stuResult", getIntent().getStringExtra("stuResult"));
					startActivityForResult(it, 1);
				}
			}
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightText) {
			if (qss.size() != 0) {
				// The comment entry is left out of the count, so every real question must be
				// answered. Example: 10 entries with doCount 6 report 3 questions remaining.
				if (doCount == qss.size() - 1) {
					typeDialog = 1;
					showSurveyDialog("你已完成了本次调查<br/>确认交卷吗？");
				} else {
					typeDialog = 2;
					showSurveyDialog("你当前还有&nbsp;<font color='#fd5f5e'>" + (qss.size() - doCount - 1) + "</font>&nbsp;题未做,<br/>需要全部完成才能交卷");
				}
			}
		} else if (v.getId() == R.id.leftBtn) {
			if (qss.size() == 0)
				finish();
			else {
				typeDialog = 3;
				showSurveyDialog("退出本次调查报告<br/>您将无法查看成绩<br/>确认退出吗？");
			}
		} else if (v.getId() == R.id.numLayout) {
			showQuestions();
		} else if (v.getId() == R.id.up) {
			// up is disabled at index 0 and down at the last index, so these steps stay within
			// qss.
			index--;
			initInfo();
		} else if (v.getId() == R.id.down) {
			index++;
			initInfo();
		} else if (v.getId() == R.id.cancel) {
			surveyDialog.dismiss();
		} else if (v.getId() == R.id.sure) {
			surveyDialog.dismiss();
			if (typeDialog == 1) {
				pd.show();
				saveQuestion();
			} else if (typeDialog == 2) {
				// Jumps to the first question with an empty answer.
				checkUndo();
			} else if (typeDialog == 3) {
				finish();
			}
		}
	}

	private class QuestionListResponse {
		private ArrayList<QuestionSurery> rt;
	}

	public class QuestionSurery {
		public int teachSurveyId;
		public int problemId;
		public int problemType;
		public String problemTitle;
		public String answer = "";
		public String other = "";
		public String isExtraOptions;
		public ArrayList<ProblemOption> problemOptionsList;
	}

	public class ProblemOption {
		public String optionId;
		public String content;

		public ProblemOption(String optionId, String content) {
			this.optionId = optionId;
			this.content = content;
		}
	}

	public class SaveResponse {
		public boolean rt;
	}

	@Override
	public void updateContent(String content) {
		// Called by SurveyReportView; it writes into the entry at index, which is the one initInfo
		// handed to the view.
		qss.get(index).answer = content;
	}

	@Override
	public void updateOther(String content) {
		qss.get(index).other = content;
	}

	@Override
	public void changeState(boolean isAdd) {
		if (isAdd) {
			doCount++;
			setQuestionColor(true);
		} else {
			doCount--;
			setQuestionColor(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back on ACTION_DOWN is consumed and handled like the title back button; a back event
		// with another action falls through to the default branch.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (qss.size() == 0)
					finish();
				else {
					typeDialog = 3;
					showSurveyDialog("退出本次调查报告<br/>您将无法查看成绩<br/>确认退出吗？");
				}
				result = true;
				break;
			}

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the score screen returns result 1, this passes result 1 on to this activity's
		// caller and closes the survey.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
