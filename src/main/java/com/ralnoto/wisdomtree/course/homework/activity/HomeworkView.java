/*
 * Builds the answer views for one homework question, covering the title, a listening player,
 * single-choice options, multiple-choice options and a text-plus-picture answer, and reports each
 * answer through OnContentListener.updateContent. Call initValue first, because the click handlers
 * read ei to decide whether the homework is locked, and set the content listener before building
 * options, because preselected answers are reported during construction. The option views share
 * the drawables, textViews and contents maps, keyed by a per-option tag that MyImageGetter
 * registers, so images loaded later can re-render the right TextView. Several paths cast context
 * to MakeIntelligentActivity1, so the context must be that activity.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.HomeworkLoadimg;
import com.ralnoto.wisdomtree.utils.VoicePlayUtil1;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PhotoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeworkView implements View.OnClickListener {
	private VoicePlayUtil1 vpUtil;
	private View vpause;
	// listenerUrl:听力训练的路径；
	// qcontent:选择题的答案内容，例：1.1-A
	private String qcontent = "", listenerUrl = "";
	public HomeworkResult.ExamInfo ei;
	private Context context;

	private TextView qnum;

	// drawable：选择题选项点击时长按的图片；
	// textView：选择题选项加载图片需要的textView；
	// content：加载图片需要的原始数据；
	private HashMap<Integer, Drawable> drawables;
	private HashMap<Integer, TextView> textViews;
	private HashMap<Integer, String> contents;
	// checkview:选择题或章节测试状态--对钩布局集合；
	private HashMap<Integer, LinearLayout> checkLayouts;

	// 图片地址对话框
	private PhotoDialog photoDialog;
	/**
	 * Text colours resolved once in the constructor: check for selected options and uncheck for
	 * unselected ones.
	 */
	private int uncheck, check;

	/**
	 * count is the next index into mpvs for an answer picture view. mpvIndex is the picture view
	 * chosen by the last add-image click, which addPicture uses.
	 */
	protected int count, mpvIndex;

	private OnContentListener ocListener;
	private MyPictureView1.OnPictureListener opListener;
	protected ArrayList<MyPictureView1> mpvs;

	/**
	 * Current answer string of each multiple-choice question with queType 2, keyed by indexO.
	 * indexO rises by one per such question and is not reset by clearValue.
	 */
	private HashMap<Integer, String> options;
	private int indexO;

	public HomeworkView(Context context) {
		this.context = context;

		drawables = new HashMap<Integer, Drawable>();
		textViews = new HashMap<Integer, TextView>();
		contents = new HashMap<Integer, String>();
		checkLayouts = new HashMap<Integer, LinearLayout>();
		mpvs = new ArrayList<MyPictureView1>();

		photoDialog = new PhotoDialog(context);

		options = new HashMap<Integer, String>();

		Resources res = context.getResources();
		check = res.getColor(R.color.course_text);
		uncheck = res.getColor(R.color.text_color3);
	}

	public void setOoListener(OnContentListener ocListener) {
		this.ocListener = ocListener;
	}

	public void setOpListener(MyPictureView1.OnPictureListener opListener) {
		this.opListener = opListener;
	}

	public void initValue(HomeworkResult.ExamInfo ei) {
		checkLayouts.clear();
		drawables.clear();
		textViews.clear();
		contents.clear();
		this.ei = ei;
	}

	public void initVoiceLyaout(LinearLayout qvoiceLayout) {
		// Reuses an existing player so that repeated calls keep a single player instance.
		// vpUtilRelease nulls the field, so the next call creates a fresh one.
		vpUtil = vpUtil == null ? new VoicePlayUtil1() : vpUtil;

		View voiceView = View.inflate(context,
				R.layout.course_homework_intellligent_voice, null);
		vpause = voiceView.findViewById(R.id.pause);
		vpause.setOnClickListener(this);
		final TextView vcurTime = (TextView) voiceView
				.findViewById(R.id.current);
		final SeekBar vseekBar = (SeekBar) voiceView
				.findViewById(R.id.seekBar);
		final TextView vtotalTime = (TextView) voiceView.findViewById(R.id.total);
		vpUtil.setVPListener(new VoicePlayUtil1.OnVoicePlayListener() {
			@Override
			public void onVoicePlay(int state, int time) {
				// State 2 dismisses the progress dialog that onClick shows before preparing, and
				// switches the button to the pause icon. State 3 resets progress to zero. States 1
				// and 4 deliver the total and current time.
				if (state == 1) {
					vseekBar.setMax(time);
					vtotalTime.setText(FileUtil.formatTime(time,false));
				} else if (state == 2) {
					((MakeIntelligentActivity1)context).pd.dismiss();
					vpause.setBackgroundResource(R.drawable.video_pause_press);
				} else if (state == 3) {
					vseekBar.setProgress(0);
					vcurTime.setText("00:00");
					vpause.setBackgroundResource(R.drawable.video_play_press);
				} else if (state == 4) {
					vseekBar.setProgress(time);
					vcurTime.setText(FileUtil.formatTime(time,false));
				}
			}
		});

		qvoiceLayout.addView(voiceView);
	}

	public void initTitleLayout(LinearLayout qtitleLayout, QuestionMess qm) {
		View tv = View.inflate(context,
				R.layout.course_homework_intellligent_title, null);
		qnum = (TextView) tv.findViewById(R.id.qnum);
		final TextView qname = (TextView) tv.findViewById(R.id.qname);
		TextView qscore = (TextView) tv.findViewById(R.id.qscore);
		final TextView content = (TextView) tv.findViewById(R.id.content);
		MyPictureView1 mpv1 = (MyPictureView1) tv.findViewById(R.id.pv1);
		mpv1.setOnPictureListener(opListener);

		qscore.setText("(" + qm.score + "分)");
		// queType 1 also stores listenUrl, which the pause button later plays. For queType 2 a
		// type other than "2" or "3" leaves qname with its layout default.
		if (qm.queType == 1) {
			qname.setText(qm.queTypeName);
			listenerUrl = qm.listenUrl;
		} else if (qm.queType == 2) {
			if (!TextUtils.isEmpty(qm.type) && !"3".equals(qm.type)) {
				if ("2".equals(qm.type)) {
					if ("radio".equals(qm.chooseType)) {
						qname.setText("单选");
					} else {
						qname.setText("多选");
					}
				}
			} else {
				qname.setText("填空");
			}
		} else {
			qname.setText("填空");
		}

		// Pictures come from two sources: img sources embedded in the question HTML, and attached
		// queFile entries. Either one makes the picture view visible.
		String[] files = HtmlView.getImgSrcs(qm.name);
		if (files != null && files.length > 0) {
			mpv1.setVisibility(View.VISIBLE);
			for (int i = 0; i < files.length; i++) {
				mpv1.addNetPicture(files[i]);
			}
		}
		String strCotnent = HtmlView.getTextFromHtml(qm.name);
		// The text is hidden for a listening question of type "4", or when the HTML has no text
		// left after the images are removed.
		if ("听力训练".equals(qm.queTypeName) && "4".equals(qm.type)
				|| TextUtils.isEmpty(strCotnent)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(Html.fromHtml(strCotnent));
		}

		if (qm.queFile != null && qm.queFile.size() > 0) {
			mpv1.setVisibility(View.VISIBLE);
			for (int i = 0; i < qm.queFile.size(); i++) {
				QuestionMess.FileData fd = qm.queFile.get(i);
				mpv1.setName(fd.name, fd.suffix);
				mpv1.addNetPicture(fd.url);
			}
		}

		qtitleLayout.addView(tv);
	}

	public void initSingleLayout(LinearLayout qoptionLayout,
			final QuestionMess qm) {
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Each single-choice group gets the next checkLayouts index as its tag. The null
		// placeholder raises the map size so the next group gets a different index. The map value
		// is the option view that is currently selected.
		layout.setTag(checkLayouts.size());
		checkLayouts.put(checkLayouts.size(), null);
		for (int i = 0; i < qm.os.size(); i++) {
			final QuestionMess.Option op = qm.os.get(i);
			final LinearLayout sV = (LinearLayout) View.inflate(context,
					R.layout.course_homework_intellligent_option, null);
			final View sel = sV.findViewById(R.id.select);
			sel.setBackgroundResource(R.drawable.vote_uncheck);

			// <选项>
			final TextView num = (TextView) sV
					.findViewById(R.id.option);
			char c = Character.toChars(65 + i)[0];// A=65
			num.setText(String.valueOf(c));

			final TextView con = (TextView) sV
					.findViewById(R.id.content);
			// The tag is the current textViews size. The MyImageGetter built in the next statement
			// registers the view under that tag, so each option view gets a distinct, increasing
			// key.
			con.setTag(textViews.size());
			op.content = op.content.replace("</p>", "").replace("<p>", "")
					.replace("<\\/p>", "");
			con.setText(Html.fromHtml(op.content, new MyImageGetter(con,
					op.content), null));
			// </选项>

			if (op.id.equals(qm.userAnswer)) {
				sel.setBackgroundResource(R.drawable.vote_check);
				num.setTextColor(check);
				con.setTextColor(check);
				// A preselected option becomes the group's current selection, so the first click
				// elsewhere can unselect it.
				int indexLayout = Integer.parseInt(layout.getTag().toString());
				checkLayouts.put(indexLayout, sV);
			} else {
				sel.setBackgroundResource(R.drawable.vote_uncheck);
				num.setTextColor(uncheck);
				con.setTextColor(uncheck);
			}
			if (i == qm.os.size() - 1) {
				sV.findViewById(R.id.line).setVisibility(View.GONE);
			}

			sV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A homework with type "1" and state "3" counts as submitted, so selection is
					// refused.
					if ("1".equals(ei.type) && "3".equals(ei.state)) {
						((MakeIntelligentActivity1)context).showToast("作业已经提交，不可修改选择题答案");
						return;
					}
					// 切换选项
					int indexLayout = Integer.parseInt(layout.getTag()
							.toString());
					LinearLayout checkLayout = checkLayouts.get(indexLayout);
					// Clicking the option that is already selected does nothing, so a
					// single-choice answer can be changed but not cleared. The listener receives
					// the bare option id.
					if (checkLayouts.get(indexLayout) != sV) {
						if (checkLayout != null) {
							checkLayout.findViewById(R.id.select)
									.setBackgroundResource(R.drawable.vote_uncheck);
							TextView num = (TextView) checkLayout
									.findViewById(R.id.option);
							num.setTextColor(uncheck);
							TextView con = (TextView) checkLayout
									.findViewById(R.id.content);
							con.setTextColor(uncheck);
						}

						sel.setBackgroundResource(R.drawable.vote_check);
						num.setTextColor(check);
						con.setTextColor(check);
						checkLayouts.put(indexLayout, sV);
						ocListener.updateContent(op.id, qm.id);
					}
				}
			});
			// <选项图片>
			sV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean result = false;
					int tag = Integer.parseInt(con.getTag().toString());
					// Every registered tag has an entry in drawables, possibly null, so the size
					// check passes for any registered option. The dialog is shown only once an
					// image has actually been stored.
					if (drawables.size() > tag && tag >= 0) {
						Drawable draw = drawables.get(tag);
						if (draw != null) {
							Bitmap bm = ((BitmapDrawable) draw).getBitmap();
							((MakeIntelligentActivity1)context).showImageDialog(bm);
							result = true;
						}
					}
					return result;
				}
			});
			// </选项图片>
			layout.addView(sV);
		}
		qoptionLayout.addView(layout);
	}

	public void initMoreLayout(LinearLayout qoptionLayout,
			final QuestionMess qm) {
		// qcontent holds the answer for queType 1 and is reset for each new question. content
		// collects the preselected answer of a queType 2 question.
		qcontent = "";
		String content = "";
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (qm.queType == 2) {
			// Seeds this question's slot with the raw user answer prefixed by a comma. The slot is
			// overwritten by content as soon as an option matches.
			if (TextUtils.isEmpty(qm.userAnswer)) {
				options.put(indexO, "");
			} else {
				options.put(indexO, "," + qm.userAnswer);
			}
		}
		for (int i = 0; i < qm.os.size(); i++) {
			final QuestionMess.Option op = qm.os.get(i);
			LinearLayout mV = (LinearLayout) View.inflate(context,
					R.layout.course_homework_intellligent_option, null);
			final View sel = mV.findViewById(R.id.select);
			sel.setBackgroundResource(R.drawable.cb_uncheck);
			if (qm.queType == 2) {
				// The select view carries this question's options key, so the click handler finds
				// the right answer string.
				sel.setTag(indexO);
			}

			final TextView num = (TextView) mV
					.findViewById(R.id.option);
			// Letter from the index: 0 gives 'A', 2 gives 'C'.
			char c = Character.toChars('A' + i)[0];
			num.setText(String.valueOf(c));

			final TextView con = (TextView) mV
					.findViewById(R.id.content);
			con.setTag(textViews.size());
			op.content = op.content.replace("</p>", "").replace("<p>", "")
					.replace("<\\/p>", "");
			con.setText(Html.fromHtml(op.content, new MyImageGetter(con,
					op.content), null));

			// Wrapping both sides in commas makes the match exact: userAnswer "12,15" becomes
			// ",12,15,", which contains ",15," but not ",1,".
			if (!TextUtils.isEmpty(qm.userAnswer)
					&& ("," + qm.userAnswer + ",").indexOf("," + op.id + ",") != -1) {
				sel.setBackgroundResource(R.drawable.cb_check);
				num.setTextColor(check);
				con.setTextColor(check);
				qcontent += "," + op.id + "-" + op.sort;
				// 加入答案
				if (qm.queType == 2) {
					content += "," + op.id + "-" + op.sort;
					int answer = Integer.parseInt(sel.getTag().toString());
					// Stores the preselected set built so far in content as the answer string.
					options.put(answer, content);
				}
			} else {
				sel.setBackgroundResource(R.drawable.cb_uncheck);
				num.setTextColor(uncheck);
				con.setTextColor(uncheck);
			}
			if (i == qm.os.size() - 1) {
				mV.findViewById(R.id.line).setVisibility(View.GONE);
			}

			mV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(ei.type) && "3".equals(ei.state)) {
						((MakeIntelligentActivity1)context).showToast("作业已经提交，不可修改选择题答案");
						return;
					}
					if (qm.queType == 1) {
						// The membership test uses the ",id-" prefix, and removal uses the full
						// ",id-sort". For example, clicking option 15 with sort 3 when qcontent is
						// ",12-1,15-3" leaves ",12-1".
						if (qcontent.indexOf("," + op.id + "-") != -1) {
							sel.setBackgroundResource(R.drawable.cb_uncheck);
							num.setTextColor(uncheck);
							con.setTextColor(uncheck);
							qcontent = qcontent.replace("," + op.id + "-"
									+ op.sort, "");
						} else {
							sel.setBackgroundResource(R.drawable.cb_check);
							num.setTextColor(check);
							con.setTextColor(check);
							qcontent += "," + op.id + "-" + op.sort;
						}
						ocListener.updateContent(qcontent, qm.id);
					} else if (qm.queType == 2) {
						int answer = Integer.parseInt(sel.getTag().toString());
						String oid = op.id;
						// Membership, removal and addition all use ",id-sort".
						if (options.get(answer).indexOf("," + oid + "-" + op.sort) != -1) {
							sel.setBackgroundResource(R.drawable.cb_uncheck);
							num.setTextColor(uncheck);
							con.setTextColor(uncheck);
							options.put(answer, options.get(answer).replace(
									"," + oid + "-" + op.sort, ""));
						} else {
							sel.setBackgroundResource(R.drawable.cb_check);
							num.setTextColor(check);
							con.setTextColor(check);
							options.put(answer, options.get(answer) + ","
									+ oid + "-" + op.sort);
						}
						ocListener.updateContent(options.get(answer), qm.id);
					}
				}
			});
			// <选项图片>
			mV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean result = false;
					int tag = Integer.parseInt(con.getTag().toString());
					if (drawables.size() > tag && tag >= 0) {
						Drawable draw = drawables.get(tag);
						if (draw != null) {
							Bitmap bm = ((BitmapDrawable) draw).getBitmap();
							((MakeIntelligentActivity1)context).showImageDialog(bm);
							result = true;
						}
					}
					return result;
				}
			});
			// </选项图片>
			layout.addView(mV);
		}

		boolean isop = true;
		// Preselected answers are reported once after the options are built, unless the homework
		// is submitted (type "1", state "3").
		if ("1".equals(ei.type) && "3".equals(ei.state)) {
			isop = false;
		}
		if (qm.queType == 1 && !TextUtils.isEmpty(qcontent) && isop) {
			ocListener.updateContent(qcontent, qm.id);
		} else if (qm.queType == 2 && !TextUtils.isEmpty(content) && isop) {
			ocListener.updateContent(content, qm.id);
		}
		qoptionLayout.addView(layout);
		// The increment happens after the layout is built, so every option of this question used
		// the same key.
		if (qm.queType == 2) {
			indexO++;
		}
	}

	public void initInputLayout(LinearLayout qoptionLayout,
			final QuestionMess qm) {
		LinearLayout iV = (LinearLayout) View.inflate(context,
				R.layout.course_homework_intellligent_question, null);

		final EditText etv = (EditText) iV.findViewById(R.id.content);
		// An answer made only of spaces is treated as empty.
		if (!TextUtils.isEmpty(qm.userAnswer)
				&& !TextUtils.isEmpty(qm.userAnswer.replaceAll(" ", ""))) {
			// Removes HTML tags and entities of 1 to 10 letters (such as &nbsp;) so the EditText
			// shows plain text.
			String regex = "</?[?a-zA-Z]+[^><]*>|&[a-zA-Z]{1,10};";
			etv.setText(qm.userAnswer.replaceAll(regex, ""));
			etv.setSelection(etv.getText().toString().length());
		}
		etv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reports the full text as the answer. The caret is kept at the end of
				// the text.
				ocListener.updateContent(s.toString(), qm.id);
				etv.setSelection(s.toString().length());
			}
		});

		View show = iV.findViewById(R.id.imageDialog);
		// The add-image button is tagged with count, which onClick turns into mpvIndex, the index
		// this picture view is expected to hold in mpvs.
		show.setTag(count);
		show.setOnClickListener(this);

		MyPictureView1 mpv1 = (MyPictureView1) iV.findViewById(R.id.pv1);
		mpv1.setOnPictureListener(opListener);
		mpv1.setHaveDel(true);
		mpv1.setIsDel(true);
		mpv1.setFlag(count);
		mpv1.setId(qm.id);
		// qm.ansFile must be non-null. Each stored answer file is added as a network picture.
		for (int i = 0; i < qm.ansFile.size(); i++) {
			QuestionMess.FileData fd = qm.ansFile.get(i);
			mpv1.setName(fd.name, fd.suffix);
			mpv1.addNetPicture(fd.url);
		}
		mpvs.add(mpv1);
		count++;

		// Once the homework has type "1" and state "3" and has a score, the text is disabled and
		// pictures can no longer be deleted.
		if ("1".equals(ei.type) && "3".equals(ei.state)
				&& !TextUtils.isEmpty(ei.score)) {
			etv.setEnabled(false);
			mpv1.setIsDel(false);
		}

		qoptionLayout.addView(iV);
	}

	public void closeDialog() {
		if (photoDialog != null) {
			photoDialog.closeDialog();
		}
	}

	public void vpUtilPause() {
		if (vpUtil != null) {
			vpUtil.playPause();
			// vpause is set in the same call that creates vpUtil, so it is non-null here.
			vpause.setBackgroundResource(R.drawable.video_play_press);
		}
	}

	public void vpUtilRelease() {
		if (vpUtil != null) {
			vpUtil.playPause();
			vpUtil.playStop();
			vpUtil.playRelease();
		}
		// The field is cleared even when no player existed, so the next initVoiceLyaout builds a
		// new one.
		vpUtil = null;
	}

	public void setCurQueIndex(String curIndex) {
		// Requires initTitleLayout to have run, because qnum is assigned there.
		qnum.setText(curIndex);
	}

	/**
	 * Clears option and image state and resets count. checkLayouts, mpvs and indexO are not
	 * touched here.
	 */
	public void clearValue() {
		options.clear();
		drawables.clear();
		textViews.clear();
		count = 0;
	}

	public void addPicture(String path){
		// Adds the picture to the view selected by the most recent add-image click.
		mpvs.get(mpvIndex).addLocalPicture(path);
	}
	
	public void delPicture(int picIndex,int mpvIndex){
		mpvs.get(mpvIndex).deletePicture(picIndex);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pause) {
			// Play control works as a state machine. Idle prepares the stored URL only if it ends
			// in ".mp3" (in any case). Preparing ignores the tap. Playing pauses. Paused resumes.
			// Stopped prepares again without a URL. The progress dialog shown while preparing is
			// dismissed by state 2 of the play listener.
			if (vpUtil.getState() == VoicePlayUtil1.STATE_IDLE) {
				if (listenerUrl != null
						&& listenerUrl.toLowerCase().endsWith(".mp3")) {
					((MakeIntelligentActivity1)context).pd.show();
					vpUtil.playPrepared(listenerUrl);
				} else {
					((MakeIntelligentActivity1)context).showToast("听力播放失败");
				}
			} else if (vpUtil.getState() == VoicePlayUtil1.STATE_PREPARING) {
			} else if (vpUtil.getState() == VoicePlayUtil1.STATE_PLAYING) {
				vpUtil.playPause();
				vpause.setBackgroundResource(R.drawable.video_play_press);
			} else if (vpUtil.getState() == VoicePlayUtil1.STATE_PAUSED) {
				vpUtil.playStart();
				vpause.setBackgroundResource(R.drawable.video_pause_press);
			} else if (vpUtil.getState() == VoicePlayUtil1.STATE_STOPPED) {
				((MakeIntelligentActivity1)context).pd.show();
				vpUtil.playPrepare();
			}
		} else if (v.getId() == R.id.imageDialog) {
			if ("1".equals(ei.type) && "3".equals(ei.state)
					&& !TextUtils.isEmpty(ei.score)) {
				((MakeIntelligentActivity1)context).showToast("作业已经批阅，不可修改答案");
			} else {
				// At most 3 added pictures per answer. Below that limit, the photo dialog opens
				// for the view recorded in mpvIndex.
				mpvIndex = Integer.parseInt(v.getTag().toString());
				if (mpvs.get(mpvIndex).getAddCount() >= 3) {
					((MakeIntelligentActivity1)context)
							.showToast("最多只能添加&nbsp;<font color='#17B592'>3</font>&nbsp;张图片哦!<font color='#17B592'>\\(^ω^)/</font>");
				} else {
					photoDialog.showDialog();
				}
			}
		}
	}

	// 加载图片
	protected class MyHomeworkLoadimg implements HomeworkLoadimg.HomewokLoadimgListener {

		@Override
		public void loadimgError() {
			((MakeIntelligentActivity1)context).showToast("图片加载失败");
		}

		@Override
		public void loadimgComplete(Drawable drawable, Object tag) {
			// The tag is the option key passed to HomeworkLoadimg. Storing the drawable first lets
			// the new MyImageGetter built for the re-render return it when there is no SD card.
			int mtag = Integer.parseInt(tag.toString());
			drawables.put(mtag, drawable);
			TextView curTextView = textViews.get(mtag);
			String content = contents.get(mtag).replace("</p>", "")
					.replace("<p>", "").replace("<\\/p>", "");
			curTextView.setText(Html.fromHtml(content, new MyImageGetter(
					curTextView, content), null));
		}
	}

	// 获取选择题选项中图片
	protected class MyImageGetter implements Html.ImageGetter {
		/**
		 * The option key shared by all images in one TextView. Only one drawable is kept per key,
		 * so the last image decoded replaces earlier ones.
		 */
		private int tag;

		/**
		 * Registers the view and its content under the view's tag and a null drawable if none is
		 * stored yet.
		 */
		public MyImageGetter(TextView tv, String content) {
			tag = Integer.parseInt(tv.getTag().toString());
			textViews.put(tag, tv);
			if (!drawables.containsKey(tag)) {
				drawables.put(tag, null);
			}
			contents.put(tag, content);
		}

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;

			try {
				if (FileUtil.isSDCard()) {
					// Cached images are looked up by the hash code of the source URL. If the file
					// is missing, a load is started and null is returned, so the image is absent
					// until loadimgComplete re-renders the text.
					String path = FileUtil.getPath4HomeworkImg()
							+ source.hashCode();
					File f = new File(path);
					if (f.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path);

						int w = bm.getWidth();
						int h = bm.getHeight();

						d = new BitmapDrawable(bm);
						drawables.put(tag, d);

						// Wide images are scaled to half the screen width with the aspect ratio
						// kept. For example, sWidth 1080 with an 800x600 bitmap gives bounds of
						// 540 by 1080*600/2/800 = 405.
						if (w > AbleApplication.sWidth / 2) {
							d.setBounds(0, 0, AbleApplication.sWidth / 2,
									AbleApplication.sWidth * h / 2 / w);
						} else {
							d.setBounds(0, 0, w, h);
						}
					} else {
						new HomeworkLoadimg(new MyHomeworkLoadimg(), source,
								tag);
					}
				} else {
					// Without an SD card, a download starts only while no drawable is stored for
					// this key. After that, the stored drawable is reused.
					if (drawables.get(tag) == null) {
						new HomeworkLoadimg(new MyHomeworkLoadimg(), source,
								tag);
					} else {
						d = drawables.get(tag);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return d;
		}
	}

	/**
	 * Receives each answer with the question id. The content is the option id for single choice, a
	 * ",id-sort" list for multiple choice, and the raw text for input answers.
	 */
	public interface OnContentListener {
		void updateContent(String content, String id);

		void initContent();
	}
}
