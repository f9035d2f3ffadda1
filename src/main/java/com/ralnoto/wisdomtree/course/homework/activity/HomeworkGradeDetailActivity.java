/*
 * Shows one graded homework question at a time from a result list passed in by the launching
 * screen, with previous/next buttons in the top bar to step through it. setView rebuilds the whole
 * content area for the current index: score message, stem, options, reference and user answers,
 * sub-questions and teacher remarks, using addView, addWebView and addOptions. Option images load
 * through MyImageGetter and MyHomeworkLoadimg, which share three parallel lists keyed by each
 * option TextView's tag. On creation the screen also posts the student exam id to a server
 * endpoint, and a reply with rt equal to 1 sets result code 100 for the caller.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.HomeWorkQuestionResult;
import com.ralnoto.wisdomtree.entity.QuestionInfo;
import com.ralnoto.wisdomtree.entity.QuestionInfo.FileData;
import com.ralnoto.wisdomtree.entity.QuestionInfo.Option;
import com.ralnoto.wisdomtree.entity.QuestionInfo.ThirdChild;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.HomeworkLoadimg;
import com.ralnoto.wisdomtree.utils.HomeworkLoadimg.HomewokLoadimgListener;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the picture-view listener so that tapping a thumbnail in any MyPictureView1 opens it
 * full screen through showPicture.
 */
public class HomeworkGradeDetailActivity extends BaseActivity implements
		MyPictureView1.OnPictureListener {

	private PageTop title;
	private TextView msg;
	private LinearLayout container;

	/**
	 * index is the position in list being shown and changes only by one step per button press;
	 * imgW is the thumbnail width handed to each picture view; type selects how the title counter
	 * is numbered.
	 */
	private int index, imgW,type;
	private String stuExamId;
	/**
	 * Comes from the "list" intent extra and is read by position, so it must hold at least index +
	 * 1 entries.
	 */
	private ArrayList<HomeWorkQuestionResult> list;
	private ImageButton lastBtn, nextBtn;
	private Dialog imagedialog;

	/**
	 * ds, tvs and ss are parallel lists: one slot per option TextView, indexed by the integer tag
	 * set in addOptions, holding the downloaded drawable (or null), the view and the HTML text it
	 * shows.
	 */
	private ArrayList<Drawable> ds;
	protected ArrayList<TextView> tvs;
	protected ArrayList<String> ss;

	/**
	 * Posted to once per screen opening by updateState, with only stuExamId as a parameter.
	 */
	private String urlUpdateState = IP.HXAPP+"/app-web-service/appserver/exam/updateCheckAnswer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_homework_grade_detail2);
		// initData must run before initView, because initView calls setView, which reads list,
		// index and imgW.
		initData();
		initView();
		updateState();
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
		super.onStop();
		// Dismissing here keeps the image dialog from outliving the visible activity; clearing the
		// field makes showImage build a new one next time.
		if (imagedialog != null) {
			imagedialog.dismiss();
			imagedialog = null;
		}
	}

	private void initData() {
		ds = new ArrayList<Drawable>();
		tvs = new ArrayList<TextView>();
		ss = new ArrayList<String>();
		// Width left after four 10dp gaps, split three ways; e.g. with a 1080px screen and 10dp
		// equal to 30px, (1080 - 120) / 3 gives 320px per thumbnail.
		imgW = (AbleApplication.sWidth - AbleApplication.disUtil.dip2px(10) * 4) / 3;
		Intent it = getIntent();
		list = (ArrayList<HomeWorkQuestionResult>) it
				.getSerializableExtra("list");
		// Defaults to -1 if the extra is absent, so the caller must always supply a valid
		// position.
		index = it.getIntExtra("index", -1);
		type = it.getIntExtra("type", 1);
		stuExamId = it.getStringExtra("stuExamId");
		 // Built once here so handleMessage can hand the reply type to Gson when deserializing
		 // UpdateStateResponse.
		 updateStateType = new TypeToken<UpdateStateResponse>() {
			}.getType();
	}

	private void initView() {

		title = (PageTop) findViewById(R.id.pt);

		msg = (TextView) findViewById(R.id.msg);
		container = (LinearLayout) findViewById(R.id.container);

		// Both listeners only move index by one and redraw; setView disables the button at either
		// end so index stays inside the list.
		View.OnClickListener nextListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index++;
				setView();
			}};
		View.OnClickListener lastListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index--;
				setView();
			}};
		// Button 1 moves forward and button 2 moves back; the references are kept so setView can
		// swap their icons and clickability.
		title.setRightBtn1(R.drawable.task_topic_next_b, nextListener);
		nextBtn = title.getRightBtn1();
		title.setRightBtn2(R.drawable.task_topic_previous_b, lastListener);
		lastBtn = title.getRightBtn2();

		setView();              
	}

	@SuppressWarnings("unchecked")
	private void setView() {
		HomeWorkQuestionResult result = list.get(index);
		// Type 0 shows the 1-based position, e.g. index 2 of 10 reads "3/10"; any other type shows
		// the question's own num over the list size.
		if(type==0){
			this.title.setText((index + 1) + "/" + list.size());
		}else{
			this.title.setText(result.num + "/" + list.size());
		}
		
		// A single question disables both buttons; otherwise only the button pointing past the
		// first or last entry is greyed and made unclickable.
		if (list.size() == 1) {
			lastBtn.setImageResource(R.drawable.task_topic_previous_b);
			lastBtn.setClickable(false);
			nextBtn.setImageResource(R.drawable.task_topic_next_b);
			nextBtn.setClickable(false);
		} else {
			if (index == 0) {
				lastBtn.setImageResource(R.drawable.task_topic_previous_b);
				lastBtn.setClickable(false);
				nextBtn.setImageResource(R.drawable.task_topic_next);
				nextBtn.setClickable(true);
			} else if (index == list.size() - 1) {
				lastBtn.setImageResource(R.drawable.task_topic_previous);
				lastBtn.setClickable(true);
				nextBtn.setImageResource(R.drawable.task_topic_next_b);
				nextBtn.setClickable(false);
			} else {
				lastBtn.setImageResource(R.drawable.task_topic_previous);
				lastBtn.setClickable(true);
				nextBtn.setImageResource(R.drawable.task_topic_next);
				nextBtn.setClickable(true);
			}
		}

		// A total of -1 marks a question with no scoring and -2 marks a score the server did not
		// return; only other totals print the earned score.
		if (result.total==-1) {
			msg.setText("这道题是非得分制");
		}else if (result.total==-2) {
			msg.setText("接口未返回分数");
		}else{
			// Comparing score with its int cast drops a trailing ".0": a score of 5.0 prints "5"
			// while 4.5 prints "4.5".
			int s=(int)result.score;
			// A zero total or any score short of the total gets the encouragement line; only a
			// full score on a non-zero total gets the congratulation line.
			if (result.total==0||result.score!=result.total) {
				msg.setText(Html.fromHtml("本题得分:<font color=#e57d7d>"
						+ (result.score==s?String.valueOf(s):String.valueOf(result.score)) + "分</font><font color=#666666>，请再接再厉！</font>"));
			}else{
				msg.setText(Html.fromHtml("本题得分:<font color=#e57d7d>"
						+ (result.score==s?String.valueOf(s):String.valueOf(result.score)) + "分</font><font color=#666666>，恭喜，回答正确！</font>"));
			}
		}
		
		container.removeAllViews();
		CharSequence str_title;
		// The question's own point value is appended in green unless it is unscored, using the
		// same whole-number formatting as the score.
		if (result.total==-1) {
			str_title=result.num+"."+result.type;
		}else{
			int s=(int)result.total;
			str_title=result.num+"."+result.type+"<font color=#17B592>("
					+ (result.total==s?String.valueOf(s):String.valueOf(result.total)) + "分)</font>";
		}
		Spanned title=Html.fromHtml(str_title.toString());
		
		// A listening question (firsttype "4" with that type name) passes flag -1 so its text stem
		// is hidden while its images still show.
		boolean isListening = result.firsttype.equals("4")
				&& result.type.equals("听力训练");
		String stem = result.article;
		boolean hasChild = result.childList != null;
		if (isListening) {
			addWebView(result.fileList, title, stem, -1);
		} else {
			addWebView(result.fileList, title, stem, 0);
		}

		// Composite questions render each child and then return early, so the top-level options
		// and answers below are never shown for them.
		if (hasChild) {
			// This local counter shadows the field index and numbers the sub-questions as [1], [2]
			// and so on.
			int index = 1;
			for (QuestionInfo.Child c : result.childList) {

				if (c.thirdchild == null) {
					
					if(c.qTypeName==null){
						c.qTypeName = "";
					}
					Spanned title2;
					// A non-empty jihua value is shown as the child's point value in brackets
					// after its type name.
					if (c.jihua != null && !c.jihua.equals("")) {
						title2 = Html.fromHtml("["
								+ (index++)
								+ "]"
								+ c.qTypeName
								+ "<font color=#17B592>【"
								+ c.jihua + "分】</font>");
					}else{
						title2 = Html.fromHtml("[" + (index++) + "]"
								+ c.qTypeName);
					}
					String stem2 = c.name;
					addWebView(c.secFileList, title2, stem2,0);

					if (c.optionList!=null) {
						addOptions(c.optionList);
					}

					// Each reference-answer option id is matched to its option and turned into a
					// letter from its sort number, so a reference of two ids with sorts 1 and 3
					// shows "A\tC\t".
					if (c.optionList!=null) {
						StringBuffer buffer=new StringBuffer();
						String[] arr=c.realAnswer.split(",");
						for (String s : arr) {
							for (Option opt : c.optionList) {
								if (s.equals(opt.optionid)) {
									int i=Integer.parseInt(opt.sort);
									// Sort numbers are 1-based, so adding 64 maps 1 to 'A', 2 to
									// 'B' and so on.
									buffer.append((char)(i+64)+"\t");
								}
							}
						}
						addView(null, "参考答案", buffer.toString(),0);
						StringBuffer buffer_a=new StringBuffer();
						// Each user-answer id is tagged with its option's sort as "id_sort" so the
						// answers can be ordered and lettered below.
						String[] arr_a=c.userAnswer.split(",");
						int i;int j;
						for(i=0;i<arr_a.length;i++){
							for(Option opt:c.optionList){
								if(arr_a[i].equals(opt.optionid)){
									arr_a[i]=arr_a[i]+"_"+opt.sort;
								}
							}
						}
						// For each i the inner pass swaps whenever entry i sorts lower than entry
						// j; over all i this leaves the entries in ascending sort order, e.g.
						// sorts 3,1,2 end as 1,2,3. Both loops are skipped when the user gave no
						// answer.
						for(i=0;!TextUtils.isEmpty(c.userAnswer)&&i<arr_a.length;i++){
							for(j=0;j<arr_a.length;j++){
								int iSort=Integer.parseInt(arr_a[i].substring(arr_a[i].indexOf("_")+1));
								int jSort=Integer.parseInt(arr_a[j].substring(arr_a[j].indexOf("_")+1));
								if(iSort<jSort){
									String tem=arr_a[i];
									arr_a[i]=arr_a[j];
									arr_a[j]=tem;
								}
							}
						}
						// Turns each sorted entry back into a letter from the digits after "_", so
						// the user's choices always print in option order regardless of the order
						// they were submitted.
						for(i=0;!TextUtils.isEmpty(c.userAnswer)&&i<arr_a.length;i++){
							buffer_a.append((char)(Integer.parseInt(arr_a[i].substring(arr_a[i].indexOf("_")+1))+64));
						}
						addView(null, "我的答案", buffer_a.toString(),0);
					}else{
						// Without options the answers are shown as HTML, and the user's answer
						// also carries any attached files from dataList.
						addView(null, "参考答案", c.realAnswer,0);
						addView(c.dataList, "我的答案", c.userAnswer,0);	
					}
				} else {
					// Third-level items are numbered "[parent-child]" using the current
					// sub-question counter and each gets its own stem, reference answer and user
					// answer.
					if (c.thirdchild != null) {
						int thirdindex = 1;
						String smallType = "";
						for (ThirdChild cc : c.thirdchild) {
							Spanned title2;
							if (cc.jihua != null && !cc.jihua.equals("")) {
								title2 = Html.fromHtml("[" + index + "-"
										+ (thirdindex++) + "]" + smallType + "<font color=#17B592>【"
										+ cc.jihua + "分】</font>");
							} else {
								title2 = Html.fromHtml("[" + index + "-"
										+ (thirdindex++) + "]" + smallType);
							}
							String stem2 = cc.name;
							addWebView(null, title2, stem2, 0);
							addView(null, "参考答案", cc.realAnswer, 0);
							addView(cc.dataList, "我的答案", cc.userAnswer, 0);
						}
					}
				}

				// Each sub-question's teacher remark follows its answers, and the whole question's
				// remark comes after all of them.
				if (c.remark != null && !c.remark.isEmpty()) {
					addView(null, "小题教师点评", c.remark, 0);
				}

			}

			if (result.remark != null && !result.remark.isEmpty()) {
				addView(null, "教师点评", result.remark, 0);
			}

			// Stops here so the single-question rendering below is not appended after the
			// children.
			return;
		}

		if (result.optionList!=null) {
			addOptions(result.optionList);
		}

		if (result.optionList!=null) {
			StringBuffer buffer=new StringBuffer();
			String[] arr=result.realAnswer.split(",");
			for (String s : arr) {
				for (Option opt : result.optionList) {
					if (s.equals(opt.optionid)) {
						int i=Integer.parseInt(opt.sort);
						buffer.append((char)(i+64));
					}
				}
			}
			addView(null, "参考答案", buffer.toString(),0);
			StringBuffer buffer_a=new StringBuffer();
			String[] arr_a=result.userAnswer.split(",");
			int i;int j;
			// Same tagging as the child branch, except the loop stops at the first option whose id
			// matches.
			for(i=0;i<arr_a.length;i++){
				for(Option opt:result.optionList){
					if(arr_a[i].equals(opt.optionid)){
						arr_a[i]=arr_a[i]+"_"+opt.sort;
						break;
					}
				}
			}
			for(i=0;!TextUtils.isEmpty(result.userAnswer)&&i<arr_a.length;i++){
				for(j=0;j<arr_a.length;j++){
					int iSort=Integer.parseInt(arr_a[i].substring(arr_a[i].indexOf("_")+1));
					int jSort=Integer.parseInt(arr_a[j].substring(arr_a[j].indexOf("_")+1));
					if(iSort<jSort){
						String tem=arr_a[i];
						arr_a[i]=arr_a[j];
						arr_a[j]=tem;
					}
				}
			}
			for(i=0;!TextUtils.isEmpty(result.userAnswer)&&i<arr_a.length;i++){
				buffer_a.append((char)(Integer.parseInt(arr_a[i].substring(arr_a[i].indexOf("_")+1))+64));
			}
			addView(null, "我的答案", buffer_a.toString(),0);
		}else{
			// Free-form answers are shown as HTML, with the user's uploaded files shown as
			// thumbnails under "my answer".
			addView(null, "参考答案", result.realAnswer,0);
			addView(result.dataList, "我的答案", result.userAnswer,0);
		}
		

		if (result.remark != null && !result.remark.isEmpty()) {
			addView(null, "教师点评", result.remark, 0);
		}

	}

	/**
	 * Adds one titled block whose content is rendered as HTML in a WebView, plus optional file
	 * thumbnails; flag -1 or empty content hides the WebView and its divider.
	 */
	@SuppressLint("NewApi")
	private void addView(List<FileData> fileList, CharSequence title,
			String content, int flag) {
		View view = View.inflate(this, R.layout.course_homework_grade_detail_item2, null);
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		WebView wqcontent = (WebView) view.findViewById(R.id.wcontent);
		MyPictureView1 mpv1 = (MyPictureView1) view.findViewById(R.id.mpv1);
		View line = view.findViewById(R.id.line);
		titleTv.setText(title);
		wqcontent.setBackgroundColor(Color.TRANSPARENT);
		// Above API 15 the background is also replaced with a fully transparent drawable so the
		// WebView blends into the list.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			wqcontent.setBackground(new BitmapDrawable());
			wqcontent.getBackground().setAlpha(0);
		}
		wqcontent.getSettings().setDefaultTextEncodingName("utf-8");
		wqcontent.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.SINGLE_COLUMN);
		wqcontent.getSettings().setLoadWithOverviewMode(true);
		if (flag != -1 && !TextUtils.isEmpty(content)) {
			wqcontent.setVisibility(View.VISIBLE);
			// Inline sizes of 100px are rewritten to 20px before loading, so text styled that way
			// fits the screen.
			content = content.replace("style='font-size:100px'",
					"style='font-size:20px'");
			wqcontent.loadData(content, "text/html; charset=UTF-8", "UTF-8");
		} else {
			wqcontent.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// Each file's name and suffix are set just before its URL is added, pairing the label with
		// that picture.
		if (null != fileList && fileList.size() > 0) {
			mpv1.setOnPictureListener(this);
			mpv1.setUserW(imgW);
			mpv1.setVisibility(View.VISIBLE);
			for (int i = 0; i < fileList.size(); i++) {
				FileData qds = fileList.get(i);
				mpv1.setName(qds.name, qds.suffix);
				mpv1.addNetPicture(qds.url);
			}
		}
		container.addView(view);
	}

	/**
	 * Like addView but for stems: image sources are pulled out of the HTML into thumbnails and the
	 * remaining text is rendered in a plain TextView.
	 */
	@SuppressLint("NewApi")
	private void addWebView(List<FileData> fileList, CharSequence title,
			String content, int flag) {
		View view = View.inflate(this, R.layout.course_homework_grade_detail_item12, null);
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		TextView textcontent = (TextView) view.findViewById(R.id.content);
		MyPictureView1 mpv1 = (MyPictureView1) view.findViewById(R.id.mpv1);
		View line = view.findViewById(R.id.line);
		titleTv.setText(title);
		// Embedded images go to the picture view first, so they show even when flag -1 hides the
		// text.
		String [] files=HtmlView.getImgSrcs(content);
		if (null != files && files.length>0) {
			mpv1.setOnPictureListener(this);
			mpv1.setUserW(imgW);
			mpv1.setVisibility(View.VISIBLE);
			for (int i = 0; i < files.length; i++) {
				mpv1.addNetPicture(files[i]);
			}
		}
		String strContent=HtmlView.getTextFromHtml(content);
		// Text is hidden when flag is -1 or when the stem holds nothing but images.
		if (flag != -1 && !TextUtils.isEmpty(strContent)) {
			textcontent.setVisibility(View.VISIBLE);
			textcontent.setText(Html.fromHtml(strContent));
		} else {
			textcontent.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		if (null != fileList && fileList.size() > 0) {
			mpv1.setOnPictureListener(this);
			mpv1.setUserW(imgW);
			mpv1.setVisibility(View.VISIBLE);
			for (int i = 0; i < fileList.size(); i++) {
				FileData qds = fileList.get(i);
				mpv1.setName(qds.name, qds.suffix);
				mpv1.addNetPicture(qds.url);
			}
		}
		container.addView(view);
	}

	/**
	 * Adds one TextView per option, labelled with its letter, followed by a one-pixel grey divider
	 * that closes the option block.
	 */
	private void addOptions(List<Option> options) {
		int margin = AbleApplication.disUtil.dip2px(10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int px=AbleApplication.disUtil.dip2px(16f);
		int sp=AbleApplication.disUtil.px2sp(px);
		for (Option opt : options) {
			TextView tv = new TextView(this);
			tv.setPadding(margin, margin, margin, margin);
			// The tag is the next free slot in tvs, so MyImageGetter appends a new entry for this
			// view in ds, tvs and ss.
			tv.setTag(tvs.size());
			tv.setTextColor(0xff666666);
			tv.setTextSize(sp);
			tv.setLayoutParams(params);
			int sort=Integer.parseInt(opt.sort);
			// Same sort-to-letter mapping as the answers: sort 2 gives 'B'.
			char index=(char)(sort+64);
			tv.setText(Html.fromHtml(index
					+ "&nbsp;&nbsp;&nbsp;" + opt.content, new MyImageGetter(
					tv, index
					+ "&nbsp;&nbsp;&nbsp;" + opt.content), null));
			container.addView(tv);
		}
		View line=new View(this);
		line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(0xffbebebe);
		container.addView(line);
	}

	// 自定义图片处理类
	protected class MyImageGetter implements ImageGetter {
		/**
		 * tag is this view's slot in the parallel lists and tv is the view whose text is rebuilt
		 * once an image arrives.
		 */
		private int tag;
		private TextView tv;

		/**
		 * The second argument is the option's HTML text, not an image address; it is stored so the
		 * text can be rendered again after a download. An existing slot is overwritten, a new one
		 * is appended with a null drawable.
		 */
		public MyImageGetter(TextView tv, String url) {
			this.tv = tv;
			tag = Integer.parseInt(tv.getTag().toString());
			if (tag < tvs.size()) {
				tvs.set(tag, tv);
				ss.set(tag, url);
			} else {
				tvs.add(tag, tv);
				ds.add(tag, null);
				ss.add(tag, url);
			}
		}

		/**
		 * Called by Html.fromHtml for each image tag; returns null when the picture is not yet
		 * available and starts a download whose callback re-renders the text.
		 */
		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = null;
			// 如果SDCard不存在，直接请求网络图片
			if (FileUtil.isSDCard()) {
				// Cached images are stored under the source string's hash code in the homework
				// image folder.
				String path = FileUtil.getPath4HomeworkImg() + source.hashCode();
				File f = new File(path);
				if (f.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decoding bounds only reads the image size without loading pixels, so the
					// scaled bounds can be computed before the drawable is used.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					drawable = Drawable.createFromPath(path);
					if (drawable == null)
						return null;
					// Wide images are capped at half the screen with height kept in proportion: on
					// a 1080px screen an 800x400 image becomes 540x270.
					if (opts.outWidth > AbleApplication.sWidth / 2) {
						drawable.setBounds(
								0,
								0,
								AbleApplication.sWidth / 2,
								opts.outHeight * AbleApplication.sWidth / 2
										/ opts.outWidth);
					} else {
						drawable.setBounds(0, 0, opts.outWidth,
								opts.outHeight);
					}
				} else {
					// The view's tag goes with the request so the callback can find the matching
					// slot.
					new HomeworkLoadimg(new MyHomeworkLoadimg(), source, tv.getTag());
				}
			} else {
				// Without external storage, downloaded drawables are kept in memory in ds, keyed
				// by slot.
				if (ds.get(tag) == null) {
					new HomeworkLoadimg(new MyHomeworkLoadimg(), source, tv.getTag());
				} else {
					drawable = ds.get(tag);
				}
			}

			return drawable;

		}
	}

	/**
	 * Receives download results for option images and writes them into the shared slot lists.
	 */
	protected class MyHomeworkLoadimg implements HomewokLoadimgListener {
		@Override
		public void loadimgError() {
			showToast("图片加载失败");
		}

		@Override
		public void loadimgComplete(Drawable drawable, Object tag) {
			// Storing the drawable before resetting the text matters: the new MyImageGetter's
			// getDrawable reads it back from ds.
			int mtag = Integer.parseInt(tag.toString());
			ds.set(mtag, drawable);
			tvs.get(mtag).setText(
					Html.fromHtml(ss.get(mtag), new MyImageGetter(
							tvs.get(mtag), ss.get(mtag)), null));
		}
	}

	/**
	 * Thumbnail editing callback; nothing is done here because this screen is read-only.
	 */
	@Override
	public void onUpdatePicture(int index, int pictureIndex, boolean isDel,
			String url) {

	}

	/**
	 * A message with what 1 carries the JSON reply to the updateState request; rt equal to 1 makes
	 * the activity return result code 100 to its caller.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			UpdateStateResponse updateStateR=gson.fromJson(msg.obj.toString(), updateStateType);
			if (updateStateR.rt == 1) {
				setResult(100);
			}
		} 
		return super.handleMessage(msg);
	}
	/**
	 * Set in initData and used only in handleMessage for Gson deserialization.
	 */
	private Type updateStateType;

	/**
	 * Only the rt status field is read from the reply.
	 */
	private class UpdateStateResponse {

		public int rt;

	}

	/**
	 * A null bitmap is ignored, so no empty dialog is shown.
	 */
	@Override
	public void showPicture(Bitmap bm) {
		if (bm != null) {
			showImage(bm);
		}
	}

	@Override
	public void onAudioClick(int index, int pictureIndex) {

	}

	/**
	 * Back finishes the activity, but the event is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog is reused between taps while it exists; each call replaces its content with a new
	 * full-screen image view with a dark translucent background.
	 */
	private void showImage(Bitmap bm) {
		if (imagedialog == null)
			imagedialog = new Dialog(this, R.style.dialogStyle);
		ImageView image = new ImageView(this);
		image.setImageBitmap(bm);
		image.setBackgroundColor(Color.parseColor("#CC000000"));
		new PhotoViewAttacher(this, image);
		imagedialog.setContentView(image,
				new LayoutParams(AbleApplication.sWidth,
						AbleApplication.sHeight));
		imagedialog.show();
	}

	/**
	 * The shared parameter map is cleared first so no values from an earlier request are sent
	 * along with stuExamId.
	 */
	private void updateState() {
		hashMap.clear();
		hashMap.put("stuExamId", stuExamId);
		ThreadPoolUtils.execute(handler, urlUpdateState, hashMap, 1, 1);
	}

}
