/*
 * Binds a list of CourseAnswerinfo rows into recycled answer_list views, filling in the avatar,
 * name, date, capped like count, accepted and teacher badges and formatted content. Each tappable
 * view carries its row position as its tag and a numeric action code as its content description.
 * onClick reads both back and forwards them to the registered AnswerListener. showSelected decides
 * whether the choose-answer button appears and how the like area is anchored.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.CourseAnswerinfo;
import com.ralnoto.wisdomtree.utils.StringToImg;

import java.util.ArrayList;

/**
 * list适配器
 */
public class AnswerAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<CourseAnswerinfo> answers;
	private AnswerListener listener;
	/**
	 * Receives the action code (1 for the like area, 3 for the choose-answer button in this
	 * adapter) and the row position.
	 */
	public interface AnswerListener {
		void answerClick(int type, int position);
	}
	
	/**
	 * Read on each getView call, so a change shows only on rows bound afterwards.
	 */
	private boolean showSelected;

	public AnswerAdapter(Context context,
			ArrayList<CourseAnswerinfo> answers) {
		this.context = context;
		this.answers = answers;
	}

	public void setListener(AnswerListener listener) {
		this.listener = listener;
	}
	
	public void setShowSelected(boolean showSelected) {
		this.showSelected = showSelected;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	// 返回指定的集合的某个对象
	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	// 返回row_id
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回指定的某行的所有数据的视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseAnswerinfo answer = answers.get(position);
		// Rows are recycled, so every view state below is set in both branches; otherwise a reused
		// row would keep the previous answer's badges or layout rules.
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.answer_list, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.frame_image_view);
		AbleApplication.iLoader.displayImage(answer.userAnswered.headPic, head);
		View accept = convertView.findViewById(R.id.accept);
		if (answer.accept) {
			accept.setVisibility(View.VISIBLE);
		} else {
			accept.setVisibility(View.GONE);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(answer.userAnswered.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		// Keeps the first ten characters of the creation time, so the string must be at least that
		// long or substring throws.
		time.setText(answer.createTimeSth.substring(0, 10));
		TextView praise = (TextView) convertView.findViewById(R.id.praise);
		// A count of 42 shows "42"; 999 and above show "999", e.g. 1500 shows "999".
		praise.setText(answer.approveCount < 999 ? answer.approveCount + "" : "999");
		View teacherImg = convertView.findViewById(R.id.teacherImg);
		View line = convertView.findViewById(R.id.line);
		if (answer.teacherAnswer) {
			line.setVisibility(View.VISIBLE);
			teacherImg.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.INVISIBLE);
			teacherImg.setVisibility(View.INVISIBLE);
		}
		LinearLayout praiseL = (LinearLayout) convertView.findViewById(R.id.praiseL);
		praiseL.setOnClickListener(this);
		// The content description doubles as the action code parsed in onClick; the tag is
		// rewritten because a recycled view may hold an older position.
		praiseL.setContentDescription("1");
		praiseL.setTag(position);
		View praiseImg=convertView.findViewById(R.id.praiseImg);
		if (answer.approveAndOppose==1) {
			praiseImg.setBackgroundResource(R.drawable.praise_icon_a);
		} else {
			praiseImg.setBackgroundResource(R.drawable.praise_icon_b);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.choose_answer);
		tv.setOnClickListener(this);
		tv.setContentDescription("3");
		tv.setTag(position);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) praiseL.getLayoutParams();
		
		if (showSelected) {
			tv.setVisibility(View.VISIBLE);
			// A rule verb given 0 removes that rule, so each branch clears the anchoring the other
			// branch may have left on a recycled row.
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.choose_answer);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		} else {
			tv.setVisibility(View.GONE);
			layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(StringToImg.formatString(answer.answerContent, context));
		return convertView;
	}

	/** 自动为Item项注册的事件监听器 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Relies on the description being an integer string and the tag an Integer, which
			// getView sets on both views it registers.
			int type = Integer.parseInt(v.getContentDescription().toString());
			int position = (Integer) v.getTag();
			listener.answerClick(type, position);
		}
	}

}
