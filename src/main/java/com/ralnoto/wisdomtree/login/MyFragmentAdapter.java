/*
 * Binds MyCourse entries to rows of one shared layout and picks which parts of a row to show from
 * the mode in from: 1 for courses being studied, 2 for finished ones, 3 for an empty list with a
 * prompt to choose a course, and any other value for a plain empty message. Each row's views are
 * cached in a Holder kept as the row's tag, and a per-row listener is kept under the more button's
 * id, so a recycled row keeps its listener and only its position changes. More-button taps go to
 * MyMoreInterface with the row position, and taps on the homework, forum, comment and
 * choose-course views reach OnInviteClickListener through this adapter's own onClick.
 * changeCourseInfo swaps the data and the mode together, then redraws.
 */
package com.ralnoto.wisdomtree.login;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MyCourse;

import java.util.ArrayList;

/**
 * MyFragment的Adapter
 */
public class MyFragmentAdapter extends BaseAdapter implements View.OnClickListener{
	private ArrayList<MyCourse> courses;
	private int from;
	/**
	 * Lighter grey (#999999) for the homework and forum labels in their greyed state; small_black
	 * (#666666) is the darker grey for their normal state.
	 */
	private int text_color9;
	private int small_black;
	/**
	 * Scratch fields that getView overwrites with the formatted exam dates of the row it is
	 * binding.
	 */
	private String startExamTime;
	private String endExamTime;
	public View proLayout;
	/**定义接口*/
	private OnInviteClickListener mListener;
	/**
	 * Receives more-button taps; it must be set through setMyMoreInterface before the first tap.
	 */
	MyMoreInterface myMoreInterface;

	public MyFragmentAdapter(ArrayList<MyCourse> courses, int from) {
		this.courses = courses;
		this.from = from;
		text_color9 = Color.parseColor("#999999");
		small_black = Color.parseColor("#666666");
	}

	@Override
	public int getCount() {
		// A null list still reports one row, because modes other than 1 and 2 draw a single
		// empty-state row without reading the list.
		return courses == null ? 1 : courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder h;

		onClick listener;
		if (v == null) {
			v = View.inflate(parent.getContext(), R.layout.adapter_my_new, null);
			h = new Holder();
			listener = new onClick();

			h.courselayout = (LinearLayout) v.findViewById(R.id.courselayout);
			h.btn_more = (ImageView) v.findViewById(R.id.btn_more);

			h.courseImage = (ImageView) v.findViewById(R.id.courseImage);
			h.xuefen = (TextView) v.findViewById(R.id.xuefen);
			h.courseName = (TextView) v.findViewById(R.id.courseName);
			h.className = (TextView) v.findViewById(R.id.className);
			h.invite_icon  = (ImageView) v.findViewById(R.id.invite_icon);
			h.time = (TextView) v.findViewById(R.id.time);
			h.identity = (TextView) v.findViewById(R.id.identity);
			h.pro_tv = (TextView) v.findViewById(R.id.pro_tv);
			h.pro_tvL = (RelativeLayout) v.findViewById(R.id.pro_tvL);
			h.stu_to_study = (LinearLayout) v.findViewById(R.id.stu_to_study);
			h.gobbslayout  = (LinearLayout) v.findViewById(R.id.gobbslayout);
			h.gobbs  = v.findViewById(R.id.gobbs);
			h.goBBSTv  = (TextView) v.findViewById(R.id.goBBSTv);
			h.gohomeworklayout  = (LinearLayout) v.findViewById(R.id.gohomeworklayout);
			h.gohomework  = v.findViewById(R.id.gohomework);
			h.homeworkNum = v.findViewById(R.id.homeworkNum);
			h.homeworkText  = (TextView) v.findViewById(R.id.homeworkText);
			h.faceview = v.findViewById(R.id.faceview);
			h.facecourselayout = (LinearLayout) v.findViewById(R.id.facecourselayout);
			h.wholeprogress = (LinearLayout) v.findViewById(R.id.wholeprogress);
			h.studyprogress = (ProgressBar) v.findViewById(R.id.studyprogress);

			h.studiedlayout = (LinearLayout) v.findViewById(R.id.studiedlayout);
			h.courseImage1 = (ImageView) v.findViewById(R.id.courseImage1);
			h.courseName1 = (TextView) v.findViewById(R.id.courseName1);
			h.comment1 = (TextView) v.findViewById(R.id.comment1);
			h.identity_studied = (TextView) v.findViewById(R.id.identity_studied);
			// The comment view in the finished layout starts hidden, and nothing later in getView
			// shows it.
			h.comment1.setVisibility(View.GONE);
			h.time1= (TextView) v.findViewById(R.id.time1);
			h.nocourse = (LinearLayout) v.findViewById(R.id.nocourse);
			h.nocourse_tv = (TextView) v.findViewById(R.id.nocourse_tv);
			h.go_select_course = (TextView) v.findViewById(R.id.go_select_course);
			h.btn_more.setOnClickListener(listener);
			// The listener is stored as a keyed tag under the button's id, and the Holder as the
			// plain tag, so both survive recycling.
			v.setTag(h.btn_more.getId(), listener);
            v.setTag(h);
		} else {
			h = (Holder) v.getTag();
			listener = (onClick) v.getTag(h.btn_more.getId());
		}
		// A recycled row must get its new position here, or its more button would report the row
		// it showed before.
		listener.setPosition(position);

		// Every section is hidden first so a recycled row keeps nothing from its previous mode;
		// each branch below then shows only its own sections.
		h.facecourselayout.setVisibility(View.GONE);
		h.faceview.setVisibility(View.GONE);
		h.studiedlayout.setVisibility(View.GONE);
		h.wholeprogress.setVisibility(View.GONE);
		h.nocourse.setVisibility(View.GONE);
		h.go_select_course.setVisibility(View.GONE);
		if (from == 1) { // 我的课程————正在学界面
			h.wholeprogress.setVisibility(View.VISIBLE);
			final MyCourse bean = courses.get(position);
			if (!TextUtils.isEmpty(bean.courseImg)){
				AbleApplication.iLoader.displayImage(bean.courseImg, h.courseImage);
			}

			h.className.setText(bean.className.trim());
			// For start and end values shaped yyyy-MM-dd..., characters 5 to 9 give MM-dd, which
			// becomes MM/dd, and the year is the end time's first four characters; a value of ten
			// characters or fewer leaves only the bare label.
			if (!TextUtils.isEmpty(bean.examStartTime) && !TextUtils.isEmpty(bean.examEndTime)) {//考试时间和结束时间有数据
				if (bean.examStartTime.length() > 10 && bean.examEndTime.length() > 10) {
					startExamTime = bean.examStartTime.substring(5, 10).replace("-", "/");
					endExamTime = bean.examEndTime.substring(5, 10).replace("-", "/");
					h.time.setText("考试时间"+startExamTime+"-"+endExamTime+"("+bean.examEndTime.substring(0, 4)+")");
				} else {
					h.time.setText("考试时间");
				}
			} else {
				h.time.setText("考试时间");
			}
			
			h.invite_icon.setVisibility(View.GONE);
			// The time line is hidden by default. The non-audit branch below shows it again,
			// keeping the exam text when courseOpener is "2" and otherwise replacing it with the
			// current progress.
			h.time.setVisibility(View.GONE);
			h.identity.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(bean.courseName))
				h.courseName.setText(bean.courseName.trim());
			h.studyprogress.setVisibility(View.VISIBLE);
			h.btn_more.setOnClickListener(listener);

			// Homework is greyed (unpress drawable, lighter text) only when courseState is 1 and
			// recruitType is 2. The non-audit branch below resets it to the pressed look unless
			// courseOpener is "2".
			if(bean.courseState == 1&&bean.recruitType==2){
				h.homeworkText.setTextColor(text_color9);
				h.gohomework.setBackgroundResource(R.drawable.home_work_unpress);
			}else{
				h.gohomework.setBackgroundResource(R.drawable.home_work_press);
				h.homeworkText.setTextColor(small_black);
				h.homeworkNum.setVisibility(View.INVISIBLE);
			}
			h.gohomeworklayout.setOnClickListener(this);
			// The bound course is stored as the tag of the forum and homework containers, so a
			// click receiver can read it back from the clicked view.
			h.gobbslayout.setTag(bean);
			h.pro_tvL.setVisibility(View.VISIBLE);
			h.stu_to_study.setVisibility(View.VISIBLE);
			
			h.gohomeworklayout.setTag(bean);
			// isAttend 1 marks an audit row: it gets the 旁听 badge, shows the current progress in
			// className, hides the progress-text block, and keeps the forum entry clickable.
			if(bean.isAttend == 1){
				h.gobbslayout.setOnClickListener(this);
				h.goBBSTv.setTextColor(small_black);
				h.gobbs.setBackgroundResource(R.drawable.forum_selected);
				h.xuefen.setVisibility(View.VISIBLE);
				h.xuefen.setText("旁听");
				h.time.setVisibility(View.GONE);
				h.pro_tvL.setVisibility(View.GONE);
				h.className.setText("当前进度"+bean.actualProgress);
				h.className.setVisibility(View.VISIBLE);
			}else {
				// courseOpener is compared as the string "2"; a null value falls through to the
				// else branch.
				if (bean.courseOpener != null && bean.courseOpener.equals("2") ) {
					h.xuefen.setText("学分");
					h.xuefen.setVisibility(View.GONE);
					
					h.pro_tvL.setVisibility(View.VISIBLE);
					h.time.setVisibility(View.VISIBLE);
				} else {
					h.gohomework.setBackgroundResource(R.drawable.home_work_press);
					h.homeworkText.setTextColor(small_black);
					h.homeworkNum.setVisibility(View.INVISIBLE);
				}
				h.gohomeworklayout.setOnClickListener(this);
				h.gobbslayout.setTag(bean);
				h.pro_tvL.setVisibility(View.VISIBLE);
				h.stu_to_study.setVisibility(View.VISIBLE);

				h.gohomeworklayout.setTag(bean);
				// Non-audit rows hide className and show their progress or exam text in time
				// instead.
				h.className.setVisibility(View.GONE);
				if (bean.isAttend == 1) {
					h.gobbslayout.setOnClickListener(null);
					h.goBBSTv.setTextColor(text_color9);
					h.gobbs.setBackgroundResource(R.drawable.forum_unselected);
			
					h.xuefen.setVisibility(View.VISIBLE);
					h.xuefen.setText("旁听");

					h.pro_tvL.setVisibility(View.GONE);
					h.time.setVisibility(View.VISIBLE);
					h.time.setText("当前进度" + bean.actualProgress);
				}else {
					if (bean.courseOpener != null && bean.courseOpener.equals("2")) {
						h.xuefen.setText("学分");
						h.xuefen.setVisibility(View.GONE);
						
						h.pro_tvL.setVisibility(View.VISIBLE);
						h.time.setVisibility(View.VISIBLE);
					}else {
						h.xuefen.setVisibility(View.GONE);//默认情况要隐藏的
						h.pro_tvL.setVisibility(View.GONE);
						h.time.setVisibility(View.VISIBLE);
						h.time.setText("当前进度" + bean.actualProgress);
					}
					
					h.gobbslayout.setOnClickListener(this);
					h.goBBSTv.setTextColor(small_black);
					h.gobbs.setBackgroundResource(R.drawable.forum_selected);
					
				}
				// Whatever the branch above chose, a non-audit row ends with the forum entry
				// clickable and showing the selected drawable.
				h.gobbslayout.setOnClickListener(this);
				h.goBBSTv.setTextColor(small_black);
				h.gobbs.setBackgroundResource(R.drawable.forum_selected);
			}

			// The joined text goes through Html.fromHtml, so any markup inside actualProgress or
			// planProgress is rendered rather than shown literally.
			h.pro_tv.setText(Html.fromHtml("当前进度" + bean.actualProgress
					+ "，计划进度" + bean.planProgress + "，请加油"));
			// The bar uses the integer actualPro, which is separate from the actualProgress text
			// shown above.
			h.studyprogress.setProgress(bean.actualPro);

		} else if (from == 2) { // 我的课程————已学界面
			h.studiedlayout.setVisibility(View.VISIBLE);
			final MyCourse bean1 = courses.get(position);
			if (!TextUtils.isEmpty(bean1.courseImg))
				AbleApplication.iLoader.displayImage(bean1.courseImg, h.courseImage1);
			
			// Only the first ten characters (the yyyy-MM-dd part) are kept, with dashes turned
			// into slashes; a null start time shows an empty string.
			h.time1.setText(bean1.courseStartTime == null ? "" : bean1.courseStartTime.substring(0, 10).replace("-", "/"));
			h.comment1.setOnClickListener(this);

			h.courseName1.setText(bean1.courseName.trim());
			h.identity_studied.setVisibility(View.GONE);
		} else if (from == 3) { // 我的课程————空页面
			h.nocourse.setVisibility(View.VISIBLE);
			h.nocourse_tv.setText("呃，没课程，赶快去选一门吧");
			h.go_select_course.setVisibility(View.VISIBLE);
			// The choose-course prompt goes through this adapter's onClick to
			// OnInviteClickListener, like the other in-row actions.
			h.go_select_course.setOnClickListener(this);
		} else {
			h.nocourse.setVisibility(View.VISIBLE);
			h.nocourse_tv.setText("没有内容");
			h.go_select_course.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Per-row listener for the more button; it holds the position it was last bound to, so the
	 * callback reports the course actually tapped.
	 */
	private class onClick implements View.OnClickListener {
		int position;
		public void setPosition(int p) {
			position = p;
		}
		@Override
		public void onClick(View v) {
			// Only btn_more is handled; any other id is ignored.
			switch (v.getId()) {
			case R.id.btn_more:
				 myMoreInterface.Onclick_More(v, position);
				break;
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public String getLastPoint(String recruitId) {
		// The key joins the signed-in user id, recruitId and a suffix, e.g. user 42 and recruit 7
		// give "42_7_lastPoint"; the method returns whatever the user config stores under that
		// key.
		String key = AbleApplication.userId + "_" + recruitId + "_lastPoint";
		return AbleApplication.config.getUser(key);
	}
	
	/**
	 * 切换课程状态并刷新
	 * @param courses 课程列表数据
	 * @param from 课程状态
	 */
	public void changeCourseInfo(ArrayList<MyCourse> courses, int from) {
		// Data and mode are replaced together before the refresh, so getView never pairs a new
		// list with an old mode.
		this.courses = courses;
		this.from = from;
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views. Fields for every mode live here because all modes share the
	 * same inflated layout.
	 */
	public class Holder {
		public LinearLayout courselayout;
		public ImageView btn_more;

		public ImageView courseImage;
		private TextView xuefen;
		public TextView courseName;
		private TextView identity;
		private ImageView invite_icon;//邀请函标记
		public TextView className;
		public TextView pro_tv;
		public RelativeLayout pro_tvL;
		public LinearLayout stu_to_study;
		public LinearLayout gobbslayout;
		public TextView goBBSTv;
		public View gobbs;
		public LinearLayout gohomeworklayout;
		private View gohomework;
		public View homeworkNum;
		public TextView homeworkText;
		private View faceview;
		private LinearLayout facecourselayout;
		private LinearLayout wholeprogress;  //正在学的总布局
		private ProgressBar studyprogress;

		private LinearLayout studiedlayout;
		private ImageView courseImage1;
		private TextView courseName1;
		private TextView time1;
		private TextView comment1;
		private TextView identity_studied;
		public TextView time;
		public ImageView Btn;
		private LinearLayout nocourse;//空布局抽取
		private TextView nocourse_tv;
		private TextView go_select_course;
	}

	/**
	 * 定义接口 邀请函点击回调
	 */
	public interface OnInviteClickListener {
		/**
		 * The clicked view is passed unchanged; for homework and forum clicks its tag holds the
		 * row's MyCourse.
		 */
		void onInviteClick(View v);
	}

	/**
	 * 接口方法
	 */
	@Override
	public void onClick(View v) {
		// Every in-row action except the more button lands here and is forwarded, so
		// setOnInviteClickListener must be called before any such click.
		mListener.onInviteClick(v);
	}

	/**
	 * 将上面自定义的接口开放给其他人
	 */
	public void setOnInviteClickListener(OnInviteClickListener listener) {
		mListener = listener;
	}

	/**
	 * 三个点
	 */
	public interface MyMoreInterface {
		/**
		 * position is the adapter position of the row whose more button was tapped.
		 */
		void Onclick_More(View v, int position);
	}
	public void setMyMoreInterface(MyMoreInterface myMoreInterface) {
		this.myMoreInterface = myMoreInterface;
	}
}
