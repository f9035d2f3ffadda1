/*
 * Shows a pager of quiz questions, one page per question, with a row of dots marking the current
 * page. Call initValue first to set the lesson and question ids and reset the pager. Then
 * getViewExamInfo runs the request on a worker, and handleMessage parses the JSON reply into
 * videoExamList and reports success or failure through the listener. notifyDateChanged must run
 * before pages are built, because it creates the answer maps that page building reads. Each page
 * renders as single or multiple choice and marks the chosen options right or wrong. Closing the
 * view hands the session answers, keyed by question id, to the listener.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.BaseUtil;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirInfo;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkLoadImgUtil;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page-change listener, to move the highlighted dot, and as the Handler.Callback
 * that receives the network reply.
 */
public class VideoExamView extends LinearLayout implements ViewPager.OnPageChangeListener,Handler.Callback{

	/**
	 * Receives close events and load results; handleMessage calls it without a null check, so set
	 * it before getViewExamInfo.
	 */
	private OnVideoExamListener listener;
	private ViewPager viewPager;

	/**
	 * Questions behind the pager; initValue empties it and handleMessage appends to it.
	 */
	private List<VideoExamDto> videoExamList;
	private ViewPagerAdapter viewPagerAdapter;
	private LinearLayout pointLayout;
	private View closeView;
	/**
	 * Dot views indexed by page; setPoint rebuilds them and onPageSelected recolours them.
	 */
	private View[] views;
	private Context context;
	/**
	 * answerMap holds answers picked in this session as comma-terminated option ids, e.g. "12,"
	 * for single choice or "3,7," for multiple choice. firstMap holds the stored server answers
	 * for multiple-choice questions, used until the user touches that question.
	 */
	private Map<String, String> answerMap,firstMap;
	private Handler handler;
	/**
	 * Message what-code tying the question request to its branch in handleMessage.
	 */
	private final int code1 =1;
	/**
	 * Colours resolved once in initData: number text when checked or unchecked, and the fill for a
	 * right or wrong pick.
	 */
	private int numCheck,uncheck,optionRChechk,optionWChechk;
	/**
	 * Option images keyed by option id (the content TextView's tag), filled by MyImageGetter and
	 * VideoExamLoadimg and read by long-press to show the full bitmap.
	 */
	private  HashMap<String, Drawable> drawables;
	private int lessonId;
	private int lessonVideoId;
    /**
     * Passed to the request unchanged as the questionIds parameter.
     */
    private  String questionIds;
    private  MyPictureView1.OnPictureListener onPictureListener;

	/**
	 * In the layout editor it returns before inflating, so child views and fields stay unset
	 * there.
	 */
	public VideoExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if(isInEditMode()){
			return;
		}
		View.inflate(getContext(), R.layout.view_video_exam, this);
		initData();
		initView();

	}
	/**
	 * lessonVideoId is kept only for dType 3; otherwise 0 leaves it out of the request. A fresh
	 * adapter over the emptied list drops any pages from an earlier load.
	 */
	public void initValue(CourseDirInfo dDto,String questionIds){
		lessonId = dDto.lessonId;
		if(dDto.dType ==3){
			lessonVideoId =dDto.id;
		}else{
			lessonVideoId =0;
		}
		this.questionIds= questionIds;
		videoExamList.clear();
		viewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);

	}
	public void setOnListener(OnVideoExamListener listener,MyPictureView1.OnPictureListener onPictureListener) {
		this.listener = listener;
		this.onPictureListener=onPictureListener;
	}
	private void initData() {
		videoExamList = new ArrayList<VideoExamDto>();
		handler = new Handler(this);
		numCheck = context.getResources().getColor(R.color.white);
		uncheck = context.getResources().getColor(R.color.text_color6);
		optionRChechk = context.getResources().getColor(R.color.green);
		optionWChechk = context.getResources().getColor(R.color.orange_color);
		drawables = new HashMap<>();
	}

	/**
	 * The close click passes answerMap, which stays null until notifyDateChanged has run at least
	 * once.
	 */
	private void initView() {
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		closeView = findViewById(R.id.closeView);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCloseView(answerMap);
				}
			}
		});
		viewPager = (ViewPager) findViewById(R.id.examViewPager);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Maps are reset before notifying the adapter, since instantiateItem reads them. The pager
	 * then returns to page 0 and the dots are rebuilt with the first one selected.
	 */
	public void notifyDateChanged() {
		isHaveMap();
		viewPagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);
		setPoint(videoExamList.size());
	}

	/**
	 * Each dot is 9dp square with a 9dp right margin, so three questions give three dots. With
	 * size 0 the old dots stay in pointLayout, while views becomes an empty array.
	 */
	private void setPoint(int size) {

		int width = DisplayUtil.dip2px(getContext(), 9);
		views=new View[videoExamList.size()];
		if (size != 0) {
			pointLayout.removeAllViews();

			for (int i = 0; i < size; i++) {
				views[i] = new View(context);
				views[i].setLayoutParams(new LayoutParams(width, width));
				LayoutParams params = (LayoutParams) views[i].getLayoutParams();
				params.setMargins(0, 0, width, 0);// 设置小圆点间距
				views[i].setBackgroundResource(R.drawable.shape_videoexam_circle_default);
				pointLayout.addView(views[i]);
			}
			views[0].setBackgroundResource(R.drawable.shape_videoexam_circle_selected);
		}
	}

	/**
	 * Creates the maps on first use and clears all three, so answers and images from an earlier
	 * load are forgotten.
	 */
	private void isHaveMap() {
		if (answerMap == null) {
			answerMap = new HashMap<String, String>();
		}
		if (firstMap == null) {
			firstMap = new HashMap<String, String>();
		}
		answerMap.clear();
		firstMap.clear();
		if (drawables == null) {
			drawables = new HashMap<>();
		}
		drawables.clear();
	}

	/**
	 * Builds one row per option. Clicking a row stores that option as the only answer and restyles
	 * every row: the picked one turns green or orange by its result, and the rest go back to
	 * plain.
	 */
	private void initSingle(final LinearLayout optionLayout, final VideoExamDto videoDto, final ImageView answerState) {

		optionLayout.removeAllViews();
		for (int i = 0; i < videoDto.questionOptions.size(); i++) {
			final QuestionOption questionOption = videoDto.questionOptions.get(i);
			CustomExamOptionView layout = new CustomExamOptionView(context);
			layout.setTextContent(i);
			TextView content = layout.getContentTv();
			content.setTag(questionOption.id);
			// Overwrites the stored content, so a page rebuilt later gets text that already has
			// its paragraph tags removed.
			questionOption.content = questionOption.content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "");
			content.setText(Html.fromHtml(questionOption.content, new MyImageGetter(content, questionOption.content), null));
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's tag is its QuestionOption, set before the row is added. The
					// content TextView's tag is the option id, which is the key into drawables.
					QuestionOption questionOption = (QuestionOption) v.getTag();
					answerMap.put(videoDto.questionId, questionOption.id + ",");

					for (int i = 0; i < videoDto.questionOptions.size(); i++) {
						CustomExamOptionView tempLayout = (CustomExamOptionView) optionLayout.getChildAt(i);

						if (questionOption.id.equals(videoDto.questionOptions.get(i).id)) {
							if ("1".equals(questionOption.result)) {
								answerState.setBackgroundResource(R.drawable.icon_right);
								tempLayout.setSelectedStyle(numCheck, R.drawable.btn_sel_right, optionRChechk);

							} else {
								answerState.setBackgroundResource(R.drawable.icon_wrong);
								tempLayout.setSelectedStyle(numCheck, R.drawable.btn_sel_wrong, optionWChechk);
							}
						} else {
							tempLayout.setSelectedStyle(uncheck, R.drawable.btn_option, uncheck);
						}
					}
				}
			});
			layout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Shows an image only when one is cached for this option. The cast assumes the
					// view lives in a CourseDirectoryVideoActivityNew.
					if (drawables != null && drawables.size() > 0) {
						CustomExamOptionView tempLayout = (CustomExamOptionView)v;
						TextView content = tempLayout.getContentTv();
						Drawable draw = drawables.get(content.getTag());
						if (draw == null) {
							return false;
						}
						Bitmap bm = ((BitmapDrawable) draw).getBitmap();
						((CourseDirectoryVideoActivityNew)context).showImageDialog(bm);
						return true;
					}
					return false;
				}
			});
			// A session answer takes precedence over the stored one. Example: answerMap "12,"
			// marks option 12. With no session entry, userAnswerIds must equal the option id
			// exactly, with no trailing comma.
			if (answerMap.containsKey(videoDto.questionId) ? answerMap.get(videoDto.questionId).equals(questionOption.id + ",") : (!TextUtils.isEmpty(videoDto.userAnswerIds)&&videoDto.userAnswerIds.equals(questionOption.id))) {
				if ("1".equals(questionOption.result)) {
					answerState.setBackgroundResource(R.drawable.icon_right);
					layout.setSelectedStyle(numCheck, R.drawable.btn_sel_right, optionRChechk);

				} else {
					answerState.setBackgroundResource(R.drawable.icon_wrong);
					layout.setSelectedStyle(numCheck, R.drawable.btn_sel_wrong, optionWChechk);
				}
			}
			layout.setTag(questionOption);
			optionLayout.addView(layout);
		}
	}

	/**
	 * realAnswerIds is rebuilt here from the options whose result is "1", and sortContent uses it
	 * to judge the page.
	 */
	private void initMore(final LinearLayout optionLayout, final VideoExamDto videoDto, final ImageView answerState) {
		videoDto.realAnswerIds = new ArrayList<String>();

		optionLayout.removeAllViews();
		if (!TextUtils.isEmpty(videoDto.userAnswerIds)) {
			// Drops "<null>" entries from the stored answers, e.g. "<null>,5,7" becomes "5,7",
			// which goes into firstMap as "5,7,".
			if(videoDto.userAnswerIds.contains("<null>")){
				if(!videoDto.userAnswerIds.endsWith("<null>")) {
					videoDto.userAnswerIds =videoDto.userAnswerIds.replace("<null>,", "");
				}else{
					videoDto.userAnswerIds =videoDto.userAnswerIds.replace("<null>", "");
				}
			}
			firstMap.put(videoDto.questionId, videoDto.userAnswerIds + ",");
		}

		for (int i = 0; i < videoDto.questionOptions.size(); i++) {
			final QuestionOption questionOption = videoDto.questionOptions.get(i);
			final CustomExamOptionView layout = new CustomExamOptionView(context);
			layout.setTextContent(i);
			TextView content = layout.getContentTv();
			content.setTag(questionOption.id);
			questionOption.content = questionOption.content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "");
			content.setText(Html.fromHtml(questionOption.content, new MyImageGetter(content, questionOption.content), null));

			if ("1".equals(questionOption.result)) {
				videoDto.realAnswerIds.add(questionOption.id);
			}
			if (answerMap.containsKey(videoDto.questionId)) {
				// Both sides are wrapped in commas so id 1 does not match 11: ",3,11," contains
				// ",11," but not ",1,".
				if (("," + answerMap.get(videoDto.questionId)).contains("," + questionOption.id + ",")) {
					if ("1".equals(questionOption.result)) {
						layout.setSelectedStyle(numCheck, R.drawable.btn_sel_right, optionRChechk);

					} else {
						layout.setSelectedStyle(numCheck, R.drawable.btn_sel_wrong, optionWChechk);
					}
				}
			} else {

				if (!TextUtils.isEmpty(videoDto.userAnswerIds)&&("," + videoDto.userAnswerIds + ",").contains("," + questionOption.id + ",")) {
					if ("1".equals(questionOption.result)) {
						layout.setSelectedStyle(numCheck, R.drawable.btn_sel_right, optionRChechk);

					} else {
						layout.setSelectedStyle(numCheck, R.drawable.btn_sel_wrong, optionWChechk);
					}

				}
			}
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					QuestionOption questionOption = (QuestionOption) v.getTag();
					CustomExamOptionView tempLayout = (CustomExamOptionView) v;

					// The first click seeds the session answer from the stored one, so toggling
					// starts from what the server recorded.
					if (!answerMap.containsKey(videoDto.questionId)) {
						if(!TextUtils.isEmpty(videoDto.userAnswerIds)) {
							answerMap.put(videoDto.questionId, videoDto.userAnswerIds + ",");
						}else{
							answerMap.put(videoDto.questionId, "");
						}
					}
					if (("," + answerMap.get(videoDto.questionId)).contains("," + questionOption.id + ",")) {
						// Deselect example: ",3,11," with ",11," replaced by "," gives ",3,", and
						// substring(1) restores "3,".
						answerMap.put(videoDto.questionId, ("," + answerMap.get(videoDto.questionId)).replace("," + questionOption.id + ",", ",").substring(1));
						tempLayout.setSelectedStyle(uncheck, R.drawable.btn_option, uncheck);

					} else {
						// Select appends, e.g. "3," plus option 7 gives "3,7,".
						answerMap.put(videoDto.questionId, answerMap.get(videoDto.questionId) + questionOption.id + ",");

						if ("1".equals(questionOption.result)) {
							tempLayout.setSelectedStyle(numCheck, R.drawable.btn_sel_right, optionRChechk);

						} else {
							tempLayout.setSelectedStyle(numCheck, R.drawable.btn_sel_wrong, optionWChechk);
						}

					}
					sortContent(videoDto, answerState);
				}
			});
			layout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (drawables != null && drawables.size() > 0) {
						CustomExamOptionView tempLayout = (CustomExamOptionView) v;
						TextView content =  tempLayout.getContentTv();
						Drawable draw = drawables.get(content.getTag());
						if (draw != null) {
							Bitmap bm = ((BitmapDrawable) draw).getBitmap();
							((CourseDirectoryVideoActivityNew)context).showImageDialog(bm);
						}
						// Consumes the long press whenever any image is cached, even when this
						// option has none.
						return true;
					}
					return false;
				}
			});
			layout.setTag(questionOption);
			optionLayout.addView(layout);
		}
		sortContent(videoDto, answerState);

	}

	/**
	 * Uses the session answer if there is one, otherwise the stored one, and hides the mark when
	 * that is empty. The page counts as right only when every correct id was picked and nothing
	 * else was. Example: correct [3,7] with "3,7," gives count 2 and 2 picks, so right; "3,5,7,"
	 * gives count 2 but 3 picks, so wrong.
	 */
	private void sortContent(VideoExamDto videoDto, ImageView answerState) {
		String userAnswer;
		if (!answerMap.containsKey(videoDto.questionId)) {
			userAnswer = firstMap.get(videoDto.questionId);
		} else {
			userAnswer = answerMap.get(videoDto.questionId);
		}
		if (TextUtils.isEmpty(userAnswer)) {
			answerState.setVisibility(View.GONE);
		} else {
			int count = 0;
			for (int i = 0; i < videoDto.realAnswerIds.size(); i++) {
				if (("," + userAnswer).contains("," + videoDto.realAnswerIds.get(i) + ",")) {
					count++;
				}
			}
			String[] user = userAnswer.substring(0, userAnswer.length() - 1).split(",");
			if (count ==videoDto.realAnswerIds.size() && user.length == count) {
				answerState.setVisibility(View.VISIBLE);
				answerState.setBackgroundResource(R.drawable.icon_right);
			} else {
				answerState.setVisibility(View.VISIBLE);
				answerState.setBackgroundResource(R.drawable.icon_wrong);
			}
		}
	}

	/**
	 * Builds pages on demand without caching them. The inherited getItemPosition reports
	 * POSITION_UNCHANGED, so notifyDataSetChanged leaves pages that already exist as they are.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return videoExamList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = View.inflate(context, R.layout.item_view_video_exam, null);
			TextView type = (TextView) view.findViewById(R.id.type);
			VideoExamDto videoExamInfo = videoExamList.get(position);
			TextView name = (TextView) view.findViewById(R.id.name);
			MyPictureView1 mpv1 = (MyPictureView1) view.findViewById(R.id.mpv1);
			mpv1.setVisibility(View.GONE);
			ImageView answerState = (ImageView) view.findViewById(R.id.answerState);
			LinearLayout optionLayout = (LinearLayout) view.findViewById(R.id.optionLayout);
			// Lower-cases the image tag so getImgSrcs finds it, and writes the result back into
			// the question. Images go to mpv1 and the remaining text goes to name.
			videoExamInfo.name = videoExamInfo.name.replace("<IMG", "<img").replace("border=0", "");
			String[] paths = HtmlView.getImgSrcs(videoExamInfo.name);
			name.setText(Html.fromHtml(HtmlView.getTextFromHtml(videoExamInfo.name)));
			if (paths != null&&paths.length>0) {
				mpv1.clearView();
				mpv1.setVisibility(View.VISIBLE);
				mpv1.setOnPictureListener(onPictureListener);
					for (int i = 0; i < paths.length; i++) {
						mpv1.addNetPicture(paths[i]);
					}
			}
			// inputType 2 means multiple choice and shows the server's type name when present.
			// Single choice shows the server name only for type id 14 and otherwise uses the
			// default label.
			if (videoExamInfo.inputType == 2) {

				if (videoExamInfo.questionType != null && !TextUtils.isEmpty(videoExamInfo.questionType.name)) {
					type.setText(videoExamInfo.questionType.name);
				} else {
					type.setText("多选题");
				}
				initMore(optionLayout, videoExamInfo, answerState);
			} else {

				if (videoExamInfo.questionType != null && videoExamInfo.questionType.id == 14 && !TextUtils.isEmpty(videoExamInfo.questionType.name)) {
					type.setText(videoExamInfo.questionType.name);
				} else {
					type.setText("单选题");
				}
				initSingle(optionLayout, videoExamInfo, answerState);
			}
			container.addView(view);
			return view;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Assumes views has one entry per question, as setPoint built it.
	 */
	@Override
	public void onPageSelected(int position) {

		for (int i = 0; i < videoExamList.size(); i++) {
			if (i != position) {
				views[i].setBackgroundResource(R.drawable.shape_videoexam_circle_default);
			} else {
				views[position].setBackgroundResource(R.drawable.shape_videoexam_circle_selected);
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case code1:
				ExamRequest examRequest = BaseUtil.initGson().fromJson(msg.obj.toString(), ExamRequest.class);
				if(examRequest!=null&&examRequest.rt!=null&&examRequest.rt.size()>0){
					msg.arg1 =-1;
					if(videoExamList!=null) {
						videoExamList.addAll(examRequest.rt);
					}
					listener.dataLoadStatus(true);
				}
				break;
		}
		if(msg.arg1==1){
			listener.dataLoadStatus(false);
		}
		return false;
	}
	/**
	 * lessonVideoId is sent only when positive; the reply comes back to handler under code1.
	 */
	public void getViewExamInfo(){
		HashMap<String, String> map = new HashMap<>();
		map.put("lessonId",""+lessonId);
		map.put("appType", "1");
		if(lessonVideoId>0){
			map.put("lessonVideoId",""+lessonVideoId);
		}
		map.put("userId", AbleApplication.userId);
		map.put("questionIds",questionIds);
		ThreadPoolUtils.execute(handler, url, map, code1, 1);
	}
	public interface OnVideoExamListener {
		void onCloseView(Map<String, String> answerMap);
		void dataLoadStatus(boolean isloadOk);
	}

	private final String url= IP.HXAPP + "/appstudent/student/tutorial/findQuestionsByIds";
	/**
	 * Gson target for the reply; only rt is read.
	 */
	public class ExamRequest {

		public List<VideoExamDto> rt;
		public String status;
		public String msg;

	}
	/**
	 * inputType 2 selects multiple choice. userAnswerIds holds the stored answer ids separated by
	 * commas.
	 */
	public class VideoExamDto
	{
		public int inputType;
		public String name;
		public QuestionType questionType;
		public String questionId;
		public String userAnswerIds;
		public List<QuestionOption> questionOptions;
		private List<String> realAnswerIds;

	}
	public class QuestionType
	{
		public String name;
		public int id;
		public String inputType;
	}

	/**
	 * result "1" marks a correct option.
	 */
	public class QuestionOption
	{
		public String content;
		public String result;
		public String id;
		public int sort;
	}
	/**
	 * Captures the TextView's tag (the option id) at construction, so the tag must already be set
	 * before Html.fromHtml runs.
	 */
	protected class MyImageGetter implements Html.ImageGetter{
		private String tag;
		private TextView tv;
		private String content;

		public MyImageGetter(TextView tv,String content)
		{
			tag=(String) tv.getTag();
			this.tv=tv;
			this.content =content;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			Drawable d=null;
			try{
				if(FileUtil.isSDCard()){
					int hashCode = source.hashCode();
					String path =FileUtil.getPath4HomeworkImg()+hashCode;
					File f=new File(path);
					if(f.exists()){
						Bitmap bm =BitmapFactory.decodeFile(path);
						int w = bm.getWidth();
						int h = bm.getHeight();
						d=new BitmapDrawable(bm);
						drawables.put(tag, d);
						if (w > AbleApplication.sWidth / 2) {
							d.setBounds(0, 0, AbleApplication.sWidth / 2, AbleApplication.sWidth * h / 2 / w);
						} else {
							d.setBounds(0, 0, w, h);
						}
					}else{
						new HomeworkLoadImgUtil(new VideoExamLoadimg(), source, tv,content);
					}
				}else{
					if(drawables.get(tag)==null){
						new HomeworkLoadImgUtil(new VideoExamLoadimg(), source, tv, content);
					}else{
						d = drawables.get(tag);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return d;		}
	}
	/**
	 * Receives async image results. tag[0] is the option's TextView and tag[1] is its HTML
	 * content.
	 */
	protected class VideoExamLoadimg implements HomeworkLoadImgUtil.HomeworkLoadImgListener {

		@Override
		public void loadError() {
			((BaseActivity) context).showToast("图片加载失败");
		}
		@Override
		public void loadComplete(Drawable drawable, Object... tag) {
			// Caches the drawable under the option id and re-renders the text, so getDrawable runs
			// again and can pick up the cached image.
			TextView curTextView = (TextView) tag[0];
			drawables.put((String) curTextView.getTag(), drawable);
			String content = (String) tag[1];
			content =content.replace("</p>","").replace("<p>","").replace("<\\/p>","");
			curTextView.setText(Html.fromHtml(content, new MyImageGetter(curTextView, content), null));

		}
	}
}
