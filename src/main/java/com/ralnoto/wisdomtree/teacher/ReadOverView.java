/*
 * Builds the screens a teacher uses to review and grade one student's exam, plus a summary card
 * for an exam. initExamView inflates the page, renders the objective questions (types "1" and "2")
 * with their marked options, and then renders every other question except type "0" with the
 * student's answer, the reference answer, a score bar and a comment box. Both passes share the
 * qindex counter to number questions, so the objective pass must run first. Grades entered on
 * screen are written into the ReadExam question objects (qRScore, qRScores, qRComment, qRComments)
 * and saved through ConfigUtil under keys built from stuExamId.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.teacher.ReadExam.QChildren;
import com.ralnoto.wisdomtree.teacher.ReadExam.QDatasStr;
import com.ralnoto.wisdomtree.teacher.ReadExam.QOption;
import com.ralnoto.wisdomtree.teacher.ReadExam.Questions;
import com.ralnoto.wisdomtree.teacher.ReadExamInfo.ExamDtoInfo;
import com.ralnoto.wisdomtree.teacher.ReadExamInfo.InfoQuestions;
import com.ralnoto.wisdomtree.widget.MyPictureView1;

/**
 * Holds the context and settings shared by every view it builds. One instance can build several
 * exam pages, because initExamView resets the numbering each time.
 */
public class ReadOverView {
	private Context con;
	/**
	 * Handed to every picture strip built here so picture events from each strip reach the caller;
	 * it stays null until setOPListener is called.
	 */
	private MyPictureView1.OnPictureListener oplistener;
	/**
	 * Exam currently being rendered; its question objects also hold the grades the teacher enters
	 * on screen.
	 */
	private ReadExam re;
	/**
	 * First part of every saved grade key. Set it before the teacher moves a bar or edits a
	 * comment, or the keys begin with the text null from string concatenation.
	 */
	private String stuExamId;
	/**
	 * Number shown for the next top-level question. Both passes advance it once per card they add,
	 * and childrenView reads it to label children such as 3.1.
	 */
	private int qindex = 1;
	private int imgW;

	public ReadOverView(Context con) {
		this.con = con;
		// Splits the screen width into three columns after four gaps of 10 dp. For example, a 1080
		// px screen where dip2px(10.0F) returns 30 gives (1080 - 120) / 3 = 320.
		imgW = (AbleApplication.sWidth - AbleApplication.disUtil.dip2px(10.0F) * 4) / 3;
	}

	public void setOPListener(MyPictureView1.OnPictureListener oplistener) {
		this.oplistener = oplistener;
	}

	public void setStuExamId(String stuExamId) {
		this.stuExamId = stuExamId;
	}

	public View initExamView(final ReadExam re) {
		this.re = re;
		// Restarts numbering so a second exam page also begins at 1.
		qindex = 1;
		final View v = View.inflate(con, R.layout.activity_read_exam, null);
		// The objective pass must come before handRead, which continues numbering from where this
		// pass leaves qindex.
		autoRead(v);
		handRead(v);
		return v;
	}

	/**
	 * Fills the objective section with one card per question of type "1" or "2": header, HTML
	 * stem, pictures and options. It also adds up full and earned marks for the section header.
	 * Scores that are empty or the text "null" are skipped, while any other non-numeric text makes
	 * parseInt throw NumberFormatException.
	 */
	private void autoRead(final View v) {
		TextView examName = (TextView) v.findViewById(R.id.examName);
		TextView readYes = (TextView) v.findViewById(R.id.readYes);
		TextView totalScore = (TextView) v.findViewById(R.id.totalScore);
		TextView myScore = (TextView) v.findViewById(R.id.myScore);
		RelativeLayout arrorLayout = (RelativeLayout) v
				.findViewById(R.id.arrorLayout);
		final View arror = v.findViewById(R.id.arror);
		final LinearLayout questionLayout = (LinearLayout) v
				.findViewById(R.id.questionLayout);
		int mtotalScore = 0;
		int mmyScore = 0;
		examName.setText(re.examDto.name);
		for (int n = 0; re.examDto != null && re.examDto.questions != null
				&& n < re.examDto.questions.size(); n++) {
			final Questions q = re.examDto.questions.get(n);
			if ("1".equals(q.qTypeId) || "2".equals(q.qTypeId)) {
				if (!TextUtils.isEmpty(q.qScore) && !"null".equals(q.qScore)) {
					mtotalScore += Integer.parseInt(q.qScore);
				}
				if (!TextUtils.isEmpty(q.qStuScore)
						&& !"null".equals(q.qStuScore)) {
					mmyScore += Integer.parseInt(q.qStuScore);
				}
				// Reuses the shared question layout; only the header, stem, picture and option
				// parts are made visible here.
				View iv = View.inflate(con, R.layout.activity_read_exam_optioninfo, null);
				LinearLayout typeLayout = (LinearLayout) iv
						.findViewById(R.id.typeLayout);
				TextView type = (TextView) iv.findViewById(R.id.type);
				TextView score = (TextView) iv.findViewById(R.id.score);
				View typeLine = iv.findViewById(R.id.typeLine);
				WebView title = (WebView) iv.findViewById(R.id.title);
				MyPictureView1 mpv1 = (MyPictureView1) iv.findViewById(R.id.pv1);
				View titleLine = iv.findViewById(R.id.titleLine);
				LinearLayout optionLayout = (LinearLayout) iv
						.findViewById(R.id.optionLayout);
				typeLayout.setVisibility(View.VISIBLE);
				// Numbered with the shared counter, so the third objective card reads "3 "
				// followed by the type name.
				type.setText(qindex + " " + q.qTypeName);
				score.setText("(" + q.qScore + "分)");
				typeLine.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(q.qName)) {
					// The stem is HTML, so it goes to a WebView laid out as a single column to fit
					// the card width.
					title.getSettings().setLayoutAlgorithm(
							LayoutAlgorithm.SINGLE_COLUMN);
					title.getSettings().setLoadWithOverviewMode(true);
					title.getSettings().setDefaultTextEncodingName("utf-8");
					title.loadData(q.qName, "text/html; charset=UTF-8", "UTF-8");
					title.setVisibility(View.VISIBLE);
					titleLine.setVisibility(View.VISIBLE);
				}
				// All attachments go into one strip, and setName is called right before each
				// addNetPicture with that attachment's name and suffix.
				if (q.qDatasStr != null && q.qDatasStr.size() > 0) {
					mpv1.setOnPictureListener(oplistener);
					mpv1.setUserW(imgW);
					for (int d = 0; d < q.qDatasStr.size(); d++) {
						QDatasStr qds = q.qDatasStr.get(d);
						mpv1.setName(qds.qDataName, qds.qDataSuffix);
						mpv1.addNetPicture(qds.qDataUrl);
					}
					mpv1.setVisibility(View.VISIBLE);
					titleLine.setVisibility(View.VISIBLE);
				}
				optionLayout.setVisibility(View.VISIBLE);
				optionView(q, optionLayout);
				questionLayout.addView(iv);
				qindex++;
			}
		}
		totalScore.setText("总分 " + mtotalScore);
		myScore.setText("得分 " + mmyScore);
		// Because the counter starts at 1, qindex - 1 is the number of objective cards added. For
		// example, four cards leave qindex at 5 and the header shows 4.
		readYes.setText(Html.fromHtml("已阅<font color='#17B592'>" + (qindex - 1)
				+ "</font>题"));
		// Tapping the header collapses or expands the whole objective section and swaps the arrow
		// icon to match.
		arrorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questionLayout.getVisibility() == View.VISIBLE) {
					questionLayout.setVisibility(View.GONE);
					arror.setBackgroundResource(R.drawable.task_topic_next);
				} else {
					questionLayout.setVisibility(View.VISIBLE);
					arror.setBackgroundResource(R.drawable.task_topic_previous);
				}
			}
		});
	}

	/**
	 * Adds one row per option, lettered from A. The student's picks get a radio icon for type "1"
	 * and a check icon for other types, and picks are shown in the course text colour while other
	 * options are greyed.
	 */
	private void optionView(Questions q, LinearLayout optionLayout) {
		for (int i = 0; q.qOptions != null && i < q.qOptions.size(); i++) {
			QOption qo = q.qOptions.get(i);
			View ov = View.inflate(con, R.layout.activity_read_exam_option, null);
			View myChoose = ov.findViewById(R.id.myChoose);
			TextView content = (TextView) ov.findViewById(R.id.content);
			View yesChoose = ov.findViewById(R.id.yesChoose);
			// This is a substring test on stuResult, so an opid that is contained in a longer one
			// also matches.
			if (q.stuResult != null && q.stuResult.contains(qo.opid)) {
				if ("1".equals(q.qTypeId)) {
					myChoose
							.setBackgroundResource(R.drawable.icon_read_redio);
				} else {
					myChoose
							.setBackgroundResource(R.drawable.icon_read_check);
				}
				myChoose.setVisibility(View.VISIBLE);
				content.setTextColor(con.getResources().getColor(
						R.color.course_text));
			} else {
				content.setTextColor(con.getResources().getColor(
						R.color.text_color9));
				myChoose.setVisibility(View.INVISIBLE);
			}
			// option letter from the index: 0 = 'A'
			char c = (char) ('A' + i);
			content.setText(c + " " + qo.opContent);
			// Any value other than "0", including null, shows the correct-answer mark.
			if ("0".equals(qo.opIsRight)) {
				yesChoose.setVisibility(View.INVISIBLE);
			} else {
				yesChoose.setVisibility(View.VISIBLE);
			}
			optionLayout.addView(ov);
		}
	}

	/**
	 * Builds the subjective section from every question whose type is not "0", "1" or "2", and
	 * gives each one a collapsible card. Type "12" shows only its stem and pictures. Types "4",
	 * "6" and "13" show the student's and reference answers with a freely draggable score bar. All
	 * other types are treated as composite questions whose bar total comes from their children
	 * through childrenView.
	 */
	private void handRead(final View v) {
		final LinearLayout question2Layout = (LinearLayout) v
				.findViewById(R.id.question2Layout);
		for (int n = 0; re.examDto != null && re.examDto.questions != null
				&& n < re.examDto.questions.size(); n++) {
			// Captured by the listeners so that they update the question at this position in
			// re.examDto.questions.
			final int indexN = n;
			final Questions q = re.examDto.questions.get(n);
			if (!"1".equals(q.qTypeId) && !"2".equals(q.qTypeId)
					&& !"0".equals(q.qTypeId)) {
				View qv = View.inflate(con, R.layout.activity_read_exam_questioninfo, null);
				TextView type = (TextView) qv.findViewById(R.id.type);
				TextView score = (TextView) qv.findViewById(R.id.score);
				RelativeLayout arrorLayout = (RelativeLayout) qv
						.findViewById(R.id.arrorLayout);
				final View arror = qv.findViewById(R.id.arror);
				final LinearLayout hideLayout = (LinearLayout) qv
						.findViewById(R.id.hideLayout);
				type.setText(qindex + " " + q.qTypeName);
				score.setText("(" + q.qScore + "分)");
				// Cards start expanded, using the up-arrow icon that the click handler also uses
				// for the expanded state.
				hideLayout.setVisibility(View.VISIBLE);
				arror.setBackgroundResource(R.drawable.task_topic_previous);
				arrorLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hideLayout.getVisibility() == View.VISIBLE) {
							hideLayout.setVisibility(View.GONE);
							arror
									.setBackgroundResource(R.drawable.task_topic_next);
						} else {
							hideLayout.setVisibility(View.VISIBLE);
							arror
									.setBackgroundResource(R.drawable.task_topic_previous);
						}
					}
				});
				View ov = View.inflate(con, R.layout.activity_read_exam_optioninfo, null);
				WebView title = (WebView) ov.findViewById(R.id.title);
				MyPictureView1 mpv1 = (MyPictureView1) ov.findViewById(R.id.pv1);
				View titleLine = ov.findViewById(R.id.titleLine);
				TextView content = (TextView) ov.findViewById(R.id.content);
				MyPictureView1 mpv2 = (MyPictureView1) ov.findViewById(R.id.pv2);
				View contentLine = ov.findViewById(R.id.contentLine);
				TextView result = (TextView) ov.findViewById(R.id.result);
				View resultLine = ov.findViewById(R.id.resultLine);
				LinearLayout optionLayout = (LinearLayout) ov
						.findViewById(R.id.optionLayout);
				// Separate layout for the grading panel, holding the total label, comment box,
				// score label, edit button and score bar.
				View sv = View.inflate(con, R.layout.activity_read_exam_question_score, null);
				TextView overall = (TextView) sv.findViewById(R.id.overall);
				final EditText comment = (EditText) sv
						.findViewById(R.id.comment);
				final View commentLine = sv.findViewById(R.id.commentLine);
				final TextView myScore = (TextView) sv.findViewById(R.id.myScore);
				View edit = sv.findViewById(R.id.edit);
				final SeekBar editScore = (SeekBar) sv
						.findViewById(R.id.editScore);
				if (!TextUtils.isEmpty(q.qName)) {
					title.getSettings().setLayoutAlgorithm(
							LayoutAlgorithm.SINGLE_COLUMN);
					title.getSettings().setLoadWithOverviewMode(true);
					title.getSettings().setDefaultTextEncodingName("utf-8");
					title.loadData(q.qName, "text/html; charset=UTF-8", "UTF-8");
					title.setVisibility(View.VISIBLE);
					titleLine.setVisibility(View.VISIBLE);
				}
				if (q.qDatasStr != null && q.qDatasStr.size() > 0) {
					mpv1.setOnPictureListener(oplistener);
					mpv1.setUserW(imgW);
					for (int d = 0; d < q.qDatasStr.size(); d++) {
						QDatasStr qds = q.qDatasStr.get(d);
						mpv1.setName(qds.qDataName, qds.qDataSuffix);
						mpv1.addNetPicture(qds.qDataUrl);
					}
					titleLine.setVisibility(View.VISIBLE);
					mpv1.setVisibility(View.VISIBLE);
				}
				optionLayout.setVisibility(View.VISIBLE);
				// The inner card is attached before any type branching, so a type "12" question
				// still shows its stem and pictures.
				hideLayout.addView(ov);
				// Type "12" skips the whole grading panel, so it has no score bar, no comment box
				// and never saves a grade.
				if (!"12".equals(q.qTypeId)) {
					if ("4".equals(q.qTypeId) || "6".equals(q.qTypeId)
							|| "13".equals(q.qTypeId)) {
						content.setVisibility(View.VISIBLE);
						contentLine.setVisibility(View.VISIBLE);
						// With no text answer, a grey "student did not answer" note is shown; if
						// pictures were uploaded, the block below replaces it with just the answer
						// label.
						if (TextUtils.isEmpty(q.stuResult)) {
							content.setText(Html
									.fromHtml("<font color='#999999'>学生未回答</font>"));
							content.setTextColor(con.getResources().getColor(
									R.color.text_color9));
						} else {
							content
									.setText(Html
											.fromHtml("<font color='#999999'>学生回答：</font>"
													+ q.stuResult));
						}
						if (q.qstuDatas != null && q.qstuDatas.size() > 0) {
							if (TextUtils.isEmpty(q.stuResult)) {
								content
										.setText(Html
												.fromHtml("<font color='#999999'>学生回答：</font>"));
							}
							mpv2.setOnPictureListener(oplistener);
							mpv2.setUserW(imgW);
							for (int d = 0; d < q.qstuDatas.size(); d++) {
								QDatasStr qds = q.qstuDatas.get(d);
								mpv2.setName(qds.qDataName, qds.qDataSuffix);
								mpv2.addNetPicture(qds.qDataUrl);
							}
							mpv2.setVisibility(View.VISIBLE);
						}
						result.setVisibility(View.VISIBLE);
						resultLine.setVisibility(View.VISIBLE);
						// With no reference answer, a grey "no reference answer" note is shown
						// instead.
						if (TextUtils.isEmpty(q.qResult)) {
							result.setText(Html
									.fromHtml("<font color='#999999'>无参考答案</font>"));
						} else {
							result
									.setText(Html
											.fromHtml("<font color='#999999'>参考答案：</font>"
													+ q.qResult));
						}
					} else {
						// total score is summed from the children; block dragging
						editScore
								.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										return true;
									}
								});
						// One slot per child question. A value of -1 marks a child with no score
						// yet and counts as 0 in every sum; qRComments starts as nulls, which are
						// saved as empty comments.
						re.examDto.questions.get(indexN).qRScores = new int[q.qChildren
								.size()];
						for (int i = 0; i < re.examDto.questions.get(indexN).qRScores.length; i++) {
							re.examDto.questions.get(indexN).qRScores[i] = -1;
						}
						re.examDto.questions.get(indexN).qRComments = new String[q.qChildren
								.size()];
						// Runs before this bar gets its maximum and listener, so the children's
						// starting sum is placed in qRScore and saved directly by childrenView
						// instead of through the bar's listener.
						childrenView(q, indexN, editScore, myScore, optionLayout);
					}
					// Total-comment label for this question, using the current number, for example
					// 第3题总评： for question 3.
					overall.setText("第" + qindex + "题总评：");
					overall.setVisibility(View.VISIBLE);
					// Missing or "null" full marks give a bar with maximum 0.
					if (!TextUtils.isEmpty(q.qScore)
							&& !"null".equals(q.qScore)) {
						editScore.setMax(Integer.parseInt(q.qScore));
					} else {
						editScore.setMax(0);
					}
					// A stored score of "0" is treated like no score. The label then shows
					// qRScore, which for a composite question already holds the children's sum;
					// for example, children scored 3 and 2 show 5.
					if (!TextUtils.isEmpty(q.qStuScore)
							&& !"null".equals(q.qStuScore)
							&& !"0".equals(q.qStuScore)) {
						myScore.setText(q.qStuScore);
						re.examDto.questions.get(indexN).qRScore = Integer
								.parseInt(q.qStuScore);
						editScore.setProgress(Integer.parseInt(q.qStuScore));
					} else {
						myScore
								.setText(re.examDto.questions.get(indexN).qRScore
										+ "");
					}
					// Each edit after the first stores the comment and saves it together with the
					// current qRScore, so every saved grade carries both parts.
					comment.addTextChangedListener(new TextWatcher() {
						// skips the first change caused by filling in the stored comment
						boolean isEdit = true;

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (isEdit) {
								isEdit = false;
								return;
							}
							String com = s.toString();
							re.examDto.questions.get(indexN).qRComment = com;
							setValueQ(q, com,
									re.examDto.questions.get(indexN).qRScore);
						}
					});
					// The comment box is shown only when a stored comment exists; otherwise the
					// edit button is the way to open it.
					if (!TextUtils.isEmpty(q.discuss)) {
						comment.setVisibility(View.VISIBLE);
						commentLine.setVisibility(View.VISIBLE);
						comment.setText(q.discuss);
						comment.setSelection(q.discuss.length());
					} else {
						comment.setText("");
						comment.setVisibility(View.GONE);
						commentLine.setVisibility(View.GONE);
					}
					// Toggles the comment box and, when opening it, moves focus into it so the
					// teacher can type right away.
					edit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (comment.getVisibility() == View.VISIBLE) {
								comment.setVisibility(View.GONE);
								commentLine.setVisibility(View.GONE);
							} else {
								comment.setVisibility(View.VISIBLE);
								commentLine.setVisibility(View.VISIBLE);
								comment.setFocusable(true);
								comment.setFocusableInTouchMode(true);
								comment.requestFocus();
							}
						}
					});
					// Attached after the starting setProgress, so building the page saves nothing
					// through this listener. After that, every change, including sums pushed from
					// child bars, stores the new score and saves it with the current comment.
					editScore
							.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									myScore.setText(progress + "");
									re.examDto.questions.get(indexN).qRScore = progress;
									setValueQ(q,
											re.examDto.questions.get(indexN).qRComment,
											progress);
								}
							});
					// The grading panel goes below the question body, inside the collapsible area.
					optionLayout.addView(sv);
				}
				question2Layout.addView(qv);
				qindex++;
			}
		}
	}

	/**
	 * Adds one card per child of a composite question. Objective children show their options and
	 * fixed scores, and other children get their own score bar and comment box. Each child's score
	 * goes into qRScores at the child's position, and the parent's qRScore, bar and label are kept
	 * at the sum of those slots.
	 */
	private void childrenView(Questions q, int indexN, SeekBar editScore,
			TextView myScore, LinearLayout optionLayout) {
		for (int i = 0; q.qChildren != null && i < q.qChildren.size(); i++) {
			final int indexI = i;
			QChildren qc = q.qChildren.get(i);
			View iv = View.inflate(con, R.layout.activity_read_exam_optioninfo, null);
			LinearLayout qtypeLayout = (LinearLayout) iv
					.findViewById(R.id.typeLayout);
			TextView qtype = (TextView) iv.findViewById(R.id.type);
			TextView qscore = (TextView) iv.findViewById(R.id.score);
			View qtypeLine = iv.findViewById(R.id.typeLine);
			WebView qtitle = (WebView) iv.findViewById(R.id.title);
			View qtitleLine = iv.findViewById(R.id.titleLine);
			TextView qcontent = (TextView) iv.findViewById(R.id.content);
			MyPictureView1 qmpv2 = (MyPictureView1) iv.findViewById(R.id.pv2);
			View qcontentLine = iv.findViewById(R.id.contentLine);
			TextView qresult = (TextView) iv.findViewById(R.id.result);
			View qresultLine = iv.findViewById(R.id.resultLine);
			final LinearLayout qoptionLayout = (LinearLayout) iv
					.findViewById(R.id.optionLayout);
			View optionLine = iv.findViewById(R.id.optionLine);
			// A child of type "-1" carries only an answer: it shows the student's and reference
			// answers and has no score bar of its own.
			if ("-1".equals(qc.qTypeId)) {
				qcontent.setVisibility(View.VISIBLE);
				qcontentLine.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(qc.stuResult)) {
					qcontent.setText(Html
							.fromHtml("<font color='#999999'>学生未回答</font>"));
					qcontent.setTextColor(con.getResources().getColor(
							R.color.text_color9));
				} else {
					qcontent.setText(Html
							.fromHtml("<font color='#999999'>学生回答：</font>"
									+ qc.stuResult));
				}
				if (qc.qstuDatas != null && qc.qstuDatas.size() > 0) {
					if (TextUtils.isEmpty(qc.stuResult)) {
						qcontent
								.setText(Html
										.fromHtml("<font color='#999999'>学生回答：</font>"));
					}
					qmpv2.setOnPictureListener(oplistener);
					qmpv2.setUserW(imgW);
					for (int d = 0; d < qc.qstuDatas.size(); d++) {
						QDatasStr qds = qc.qstuDatas.get(d);
						qmpv2.setName(qds.qDataName, qds.qDataSuffix);
						qmpv2.addNetPicture(qds.qDataUrl);
					}
					qmpv2.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(qc.qResult)) {
					qresult.setText(Html
							.fromHtml("<font color='#999999'>参考答案：</font>"
									+ qc.qResult));
					qresult.setVisibility(View.VISIBLE);
					qresultLine.setVisibility(View.VISIBLE);
				}
				// Replaces the parent's blocking touch listener with one that lets touches
				// through, so the parent bar becomes draggable when such a child is present.
				editScore.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			} else {
				if (!TextUtils.isEmpty(qc.qTypeName)) {
					// Children are labelled with the parent number and then the child number; for
					// example, the second child of question 3 reads "3.2".
					qtype.setText(Html.fromHtml("<font color='#666666'>" + qindex
							+ "." + (i + 1) + "</font> " + qc.qTypeName));
					if ("1".equals(qc.qTypeId) || "2".equals(qc.qTypeId)) {
						// Objective children show both full and earned marks in the header, and an
						// empty earned score is shown as 0.
						qscore.setText(Html.fromHtml("(" + qc.qScore
								+ "分, 得<font color='#fd5f5e'>"
								+ (TextUtils.isEmpty(qc.qStuScore) ? "0"
										: qc.qStuScore) + "</font>分)"));
					} else {
						qscore.setText(Html.fromHtml("(" + qc.qScore + "分)"));
					}
					qtypeLayout.setVisibility(View.VISIBLE);
					qtypeLine.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(qc.qName)) {
					qtitle.getSettings().setLayoutAlgorithm(
							LayoutAlgorithm.SINGLE_COLUMN);
					qtitle.getSettings().setLoadWithOverviewMode(true);
					qtitle.getSettings().setDefaultTextEncodingName("utf-8");
					qtitle
							.loadData(qc.qName, "text/html; charset=UTF-8",
									"UTF-8");
					qtitle.setVisibility(View.VISIBLE);
					qtitleLine.setVisibility(View.VISIBLE);
				}
				if ("1".equals(qc.qTypeId) || "2".equals(qc.qTypeId)) {
					optionView1(qc, qoptionLayout);
					if (!TextUtils.isEmpty(qc.qStuScore)
							&& !"null".equals(qc.qStuScore)) {
						// Records an existing objective child score in its slot and saves it right
						// away with that child's current comment.
						re.examDto.questions.get(indexN).qRScores[indexI] = Integer
								.parseInt(qc.qStuScore);
						setValueQC(qc,
								re.examDto.questions.get(indexN).qRComments[indexI],
								Integer.parseInt(qc.qStuScore));
					}
					// The parent total is recomputed after each objective child so it includes
					// every slot filled so far. For example, slots [3, -1, 2] give 5, because -1
					// counts as 0.
					int sc = 0;
					for (int j : re.examDto.questions.get(indexN).qRScores) {
						if (j == -1) {
							j = 0;
						}
						sc += j;
					}
					re.examDto.questions.get(indexN).qRScore = sc;
					editScore.setProgress(sc);
					setValueQ(q,
							re.examDto.questions.get(indexN).qRComment,
							sc);
					myScore.setText(sc + "");
					optionLine.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(qc.qStuScore)
							&& !"null".equals(qc.qStuScore)) {
						re.examDto.questions.get(indexN).qRScores[indexI] = Integer
								.parseInt(qc.qStuScore);
						setValueQC(qc,
								re.examDto.questions.get(indexN).qRComments[indexI],
								Integer.parseInt(qc.qStuScore));
					}
					// The answer and reference text for this child come only from its first nested
					// child.
					if (qc.qChildren != null && qc.qChildren.size() > 0) {
						qcontent.setVisibility(View.VISIBLE);
						qcontentLine.setVisibility(View.VISIBLE);
						if (TextUtils.isEmpty(qc.qChildren.get(0).stuResult)) {
							qcontent.setText(Html
									.fromHtml("<font color='#999999'>学生未回答</font>"));
							qcontent.setTextColor(con.getResources().getColor(
									R.color.text_color9));
						} else {
							qcontent
									.setText(Html
											.fromHtml("<font color='#999999'>学生回答：</font>"
													+ qc.qChildren.get(0).stuResult));
						}
	
						if (qc.qChildren.get(0).qstuDatas != null
								&& qc.qChildren.get(0).qstuDatas.size() > 0) {
							if (TextUtils
									.isEmpty(qc.qChildren.get(0).stuResult)) {
								qcontent
										.setText(Html
												.fromHtml("<font color='#999999'>学生回答：</font>"));
							}
							qmpv2.setOnPictureListener(oplistener);
							qmpv2.setUserW(imgW);
							for (int d = 0; d < qc.qChildren.get(0).qstuDatas.size(); d++) {
								QDatasStr qds = qc.qChildren.get(0).qstuDatas.get(d);
								qmpv2.setName(qds.qDataName, qds.qDataSuffix);
								qmpv2.addNetPicture(qds.qDataUrl);
							}
							qmpv2.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(qc.qChildren.get(0).qResult)) {
							qresult
									.setText(Html
											.fromHtml("<font color='#999999'>参考答案：</font>"
													+ qc.qChildren.get(0).qResult));
							qresult.setVisibility(View.VISIBLE);
							qresultLine.setVisibility(View.VISIBLE);
						}
					}
					// Each non-objective child gets its own grading panel with a bar, score label
					// and comment box, laid out like the parent's panel.
					View qsv = View.inflate(con, R.layout.activity_read_exam_question_score,
							null);
					final EditText qcomment = (EditText) qsv
							.findViewById(R.id.comment);
					final View qcommentLine = qsv.findViewById(R.id.commentLine);
					final TextView qmyScore = (TextView) qsv
							.findViewById(R.id.myScore);
					View qedit = qsv.findViewById(R.id.edit);
					final SeekBar qeditScore = (SeekBar) qsv
							.findViewById(R.id.editScore);
					// An empty full score gives a child bar with maximum 0.
					if (TextUtils.isEmpty(qc.qScore)) {
						qeditScore.setMax(0);
					} else {
						qeditScore.setMax(Integer.parseInt(qc.qScore));
					}
					if (!TextUtils.isEmpty(qc.qStuScore)
							&& !"null".equals(qc.qStuScore)) {
						qmyScore.setText(qc.qStuScore);
						qeditScore.setProgress(Integer.parseInt(qc.qStuScore));
					} else {
						qmyScore.setText("0");
					}
					// Each edit after the first saves the child's comment with its slot score, and
					// an unscored slot of -1 is written as 0.
					qcomment.addTextChangedListener(new TextWatcher() {
						// skips the first change caused by filling in the stored comment
						boolean isEdit = true;

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (isEdit) {
								isEdit = false;
								return;
							}
							String com = s.toString();
							re.examDto.questions.get(indexN).qRComments[indexI] = com;
							setValueQC(qc, com,
									re.examDto.questions.get(indexN).qRScores[indexI]);
						}
					});
					if (!TextUtils.isEmpty(qc.discuss)) {
						qcommentLine.setVisibility(View.VISIBLE);
						qcomment.setVisibility(View.VISIBLE);
						qcomment.setText(qc.discuss);
						qcomment.setSelection(qc.discuss.length());
					} else {
						qcomment.setText("");
						qcomment.setVisibility(View.GONE);
						qcommentLine.setVisibility(View.GONE);
					}
					qedit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (qcomment.getVisibility() == View.VISIBLE) {
								qcomment.setVisibility(View.GONE);
								qcommentLine.setVisibility(View.GONE);
							} else {
								qcommentLine.setVisibility(View.VISIBLE);
								qcomment.setVisibility(View.VISIBLE);
								qcomment.setFocusable(true);
								qcomment.setFocusableInTouchMode(true);
								qcomment.requestFocus();
							}
						}
					});
					// Attached after the starting progress, so setup saves nothing. Each drag
					// stores the child's score in its slot, recomputes the parent sum, moves the
					// parent bar and label, and saves both the parent's and the child's grade.
					// Moving the parent bar also fires the parent's own listener whenever the sum
					// changes.
					qeditScore
							.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}
	
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}
	
								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									qmyScore.setText(progress + "");
									re.examDto.questions.get(indexN).qRScores[indexI] = progress;
									int sc = 0;
									for (int j : re.examDto.questions.get(indexN).qRScores) {
										if (j == -1) {
											j = 0;
										}
										sc += j;
									}
									re.examDto.questions.get(indexN).qRScore = sc;
									editScore.setProgress(sc);
									setValueQ(
											q,
											re.examDto.questions.get(indexN).qRComment,
											sc);
									myScore.setText(sc + "");
									setValueQC(
											qc,
											re.examDto.questions.get(indexN).qRComments[indexI],
											progress);
								}
							});
					qoptionLayout.addView(qsv);
				}	
				qoptionLayout.setVisibility(View.VISIBLE);
			}	
			// The child's card is added even for type "-1", which only shows answers.
			optionLayout.addView(iv);
		}
	}

	/**
	 * Renders a child question's options the way optionView renders a top-level question's
	 * options, reading the picks and the question type from the child.
	 */
	private void optionView1(QChildren q, LinearLayout optionLayout) {
		for (int i = 0; q.qOptions != null && i < q.qOptions.size(); i++) {
			QOption qo = q.qOptions.get(i);
			View ov = View.inflate(con, R.layout.activity_read_exam_option, null);
			View myChoose = ov.findViewById(R.id.myChoose);
			TextView content = (TextView) ov.findViewById(R.id.content);
			View yesChoose = ov.findViewById(R.id.yesChoose);

			if (q.stuResult != null && q.stuResult.contains(qo.opid)) {
				if ("1".equals(q.qTypeId)) {
					myChoose
							.setBackgroundResource(R.drawable.icon_read_redio);
				} else {
					myChoose
							.setBackgroundResource(R.drawable.icon_read_check);
				}
				myChoose.setVisibility(View.VISIBLE);
				content.setTextColor(con.getResources().getColor(
						R.color.course_text));
			} else {
				content.setTextColor(con.getResources().getColor(
						R.color.text_color9));
				myChoose.setVisibility(View.INVISIBLE);
			}
			// option letter from the index: 0 = 'A'
			char c = (char) ('A' + i);
			content.setText(c + " " + qo.opContent);
			// Any value other than "0", including null, shows the correct-answer mark.
			if ("0".equals(qo.opIsRight)) {
				yesChoose.setVisibility(View.INVISIBLE);
			} else {
				yesChoose.setVisibility(View.VISIBLE);
			}
			optionLayout.addView(ov);
		}
	}

	/**
	 * Builds a summary card from an ExamDtoInfo: student picture, name, class, total score, and
	 * separate full and earned totals for objective types "1" and "2" versus all other types. For
	 * example, a type 1 question scored 5 of 5 and a type 4 question scored 6 of 10 show part1 as
	 * 5 of 5 and part2 as 6 of 10.
	 */
	public View initInfoView(ExamDtoInfo edi) {
		View v = View.inflate(con, R.layout.activity_read_info, null);
		TextView examName = (TextView) v.findViewById(R.id.examName);
		ImageView head = (ImageView) v.findViewById(R.id.iv);
		TextView name = (TextView) v.findViewById(R.id.stu_name);
		TextView claName = (TextView) v.findViewById(R.id.stu_class);
		TextView chapter = (TextView) v.findViewById(R.id.chapter);
		TextView score = (TextView) v.findViewById(R.id.score);
		TextView part1 = (TextView) v.findViewById(R.id.part1);
		TextView part2 = (TextView) v.findViewById(R.id.part2);
		TextView state = (TextView) v.findViewById(R.id.state);
		// An empty picture URL falls back to the default head image; otherwise the application's
		// shared image loader displays the URL.
		if (TextUtils.isEmpty(edi.stuSmallPicUrl)) {
			head.setImageResource(R.drawable.head_default);
		} else {
			AbleApplication.iLoader.displayImage(edi.stuSmallPicUrl, head);
		}
		// An empty name or class name is shown as 未知 ("unknown").
		if (TextUtils.isEmpty(edi.stuRealName)) {
			name.setText("未知");
		} else {
			name.setText(edi.stuRealName);
		}
		if (TextUtils.isEmpty(edi.stuClassName)) {
			claName.setText("未知");
		} else {
			claName.setText(edi.stuClassName);
		}
		examName.setText(edi.name);
		chapter.setText(edi.name);
		score.setText(edi.totalScore + "分");
		// Full and earned marks are summed separately, so a question with full marks but no
		// student score still adds to the full total.
		int score1 = 0, tscore1 = 0, score2 = 0, tscore2 = 0;
		for (int i = 0; edi.questions != null && i < edi.questions.size(); i++) {
			InfoQuestions iq = edi.questions.get(i);
			if (!TextUtils.isEmpty(iq.qStuScore)
					&& !"null".equals(iq.qStuScore)) {
				if ("1".equals(iq.qTypeId) || "2".equals(iq.qTypeId)) {
					score1 += Integer.parseInt(iq.qStuScore);
				} else {
					score2 += Integer.parseInt(iq.qStuScore);
				}
			}
			if (!TextUtils.isEmpty(iq.qScore) && !"null".equals(iq.qScore)) {
				if ("1".equals(iq.qTypeId) || "2".equals(iq.qTypeId)) {
					tscore1 += Integer.parseInt(iq.qScore);
				} else {
					tscore2 += Integer.parseInt(iq.qScore);
				}
			}
		}
		part1.setText(Html.fromHtml("共 <font color='#fd5f5e'>" + tscore1
				+ "</font> 分，得分" + "<font color='#17B592'>" + score1
				+ "</font>分"));
		part2.setText(Html.fromHtml("共 <font color='#fd5f5e'>" + tscore2
				+ "</font> 分，得分" + "<font color='#17B592'>" + score2
				+ "</font>分"));
		// State codes 1 to 5 map to not started, saved for later, submitted, graded and sent back
		// for redo. Any other value leaves the layout's own text in place.
		if ("1".equals(edi.stuState)) {
			state.setText("注：未开始");
		} else if ("2".equals(edi.stuState)) {
			state.setText("注：暂存中");
		} else if ("3".equals(edi.stuState)) {
			state.setText("注：已提交");
		} else if ("4".equals(edi.stuState)) {
			state.setText("注：已批阅");
		} else if ("5".equals(edi.stuState)) {
			state.setText("注：退回重做");
		}
		return v;
	}

	/**
	 * Saves one child's grade under the key stuExamId_qid_ followed by ConfigUtil.SCORE, with the
	 * value qid@discussId#comment@answerId#score. For example, qid q7, discussId d1, comment good,
	 * answerId a3 and score 4 give "q7@d1#good@a3#4". A null or empty comment leaves nothing
	 * between # and @, and a score of -1 is saved as 0.
	 */
	private void setValueQC(QChildren qc, String com, int score) {
		String key = stuExamId + "_" + qc.qid + "_" + ConfigUtil.SCORE;
		String value = qc.qid
				+ "@"
				+ qc.discussId
				+ "#"
				+ (TextUtils.isEmpty(com) ? "" : com)
				+ "@"
				+ qc.answerId
				+ "#"
				+ (score == -1 ? "0" : score);
		ConfigUtil.setValue(con, key, value);
	}

	/**
	 * Uses the same key and value format as setValueQC, but for a top-level question. The key
	 * pairs the student exam with the question id, so every save for that pair uses the same key.
	 */
	private void setValueQ(Questions q, String com, int score) {
		String key = stuExamId + "_" + q.qid + "_" + ConfigUtil.SCORE;
		String value = q.qid
				+ "@"
				+ q.discussId
				+ "#"
				+ (TextUtils.isEmpty(com) ? "" : com)
				+ "@"
				+ q.answerId
				+ "#"
				+ (score == -1 ? "0" : score);
		ConfigUtil.setValue(con, key, value);
	}
}
