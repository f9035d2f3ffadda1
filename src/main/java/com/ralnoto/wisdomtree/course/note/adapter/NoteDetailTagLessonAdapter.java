/*
 * Lets the user tick any number of lessons. The selection is held in two places: `lessonIds`, a
 * string of ids each preceded by "-", and `isCheck`, one flag per position. Binding reads
 * membership from the string and sets the flag. A tap flips the flag, edits the string, repaints
 * the checkbox directly and tells the listener the new state. Rows are built in code, and a Holder
 * caches their two children. update() swaps in a new list and id string and clears all flags.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;

import java.util.ArrayList;

public class NoteDetailTagLessonAdapter extends BaseAdapter {
	
	private Context context;
	
	private LessonItemListener listener;
	
	public interface LessonItemListener {
		public void lessonClick(CourseDirResult.LessonInfo lla, boolean isCheck);
	}
	
	public void setListener(LessonItemListener listener) {
		this.listener = listener;
	}
	
	public NoteDetailTagLessonAdapter(Context context, String lessonIds, ArrayList<CourseDirResult.LessonInfo> llas) {
		this.context = context;
		this.lessonIds = lessonIds;
		this.llas = llas;
		// The flags array is sized to the list, so it has to be reallocated whenever the list
		// changes, as update does.
		isCheck = new boolean[llas.size()];
	}

	private ArrayList<CourseDirResult.LessonInfo> llas;
	private String lessonIds;
	/**
	 * isCheck[i] records whether lesson i is ticked; the click handler reads it to decide which
	 * way to toggle.
	 */
	private boolean[] isCheck;
	
	@Override
	public int getCount() {
		return llas.size();
	}

	@Override
	public Object getItem(int position) {
		return llas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View v = view;
		Holder holder;
		if (v == null) {
			v = getLessonItemView();
			holder = new Holder();
			// These child indexes depend on the order getLessonItemView adds views in: the
			// checkbox view first, then the text.
			holder.Check = ((LinearLayout) v).getChildAt(0);
			holder.text = (TextView) ((LinearLayout) v).getChildAt(1);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		
		final CourseDirResult.LessonInfo li = llas.get(position);
		
		// Selected when "-" + id is a whole entry of `lessonIds`. Binding only ever sets `isCheck` to true.
		// It is cleared only by a click or by `update()`.
		if ((lessonIds + "-").indexOf("-" + li.lessonId + "-") != -1) {
			holder.Check.setBackgroundResource(R.drawable.cb_checked);
			isCheck[position] = true;
		} else {
			holder.Check.setBackgroundResource(R.drawable.cb_unchecked);
		}
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// `v` here is the tapped row, and its tag is the Holder set when that row was
				// created.
				Holder h = (Holder) v.getTag();
				if (isCheck[position]) {
					h.Check.setBackgroundResource(R.drawable.cb_unchecked);
					listener.lessonClick(li, false);
					isCheck[position] = false;
					// Appending "-" lets the last id match too. For example, removing 7 from
					// "-3-7" gives "-3-7-", then "-3-", and trimming the trailing character leaves
					// "-3". Adding 7 to "-3" gives "-3-7".
					String ids = (lessonIds + "-").replace("-" + li.lessonId + "-", "-");
					lessonIds = ids.substring(0, ids.length() - 1);
				} else {
					h.Check.setBackgroundResource(R.drawable.cb_checked);
					listener.lessonClick(li, true);
					isCheck[position] = true;
					lessonIds += "-" + li.lessonId;
				}
			}
		});
		
		holder.text.setText(li.txtNum);
		
		return v;
	}
	
	private class Holder {
		private View Check;
		private TextView text;
	}
	
	/**
	 * Scratch layout params, replaced for each child while a row is built.
	 */
	private LinearLayout.LayoutParams param;
	
	private LinearLayout getLessonItemView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setBackgroundColor(Color.parseColor("#FFFFFBEE"));
		
		View Check = new View(context);
		Check.setBackgroundResource(R.drawable.cb_unchecked);
		// The checkbox is 29.5 dp square and the margins are in dp, each passed through dip2px.
		param = new LinearLayout.LayoutParams(AbleApplication.disUtil.dip2px(29.5f), AbleApplication.disUtil.dip2px(29.5f));
		param.setMargins(AbleApplication.disUtil.dip2px(10.0f), AbleApplication.disUtil.dip2px(5.0f), 0, AbleApplication.disUtil.dip2px(5.0f));
		ll.addView(Check, param);
		
		TextView text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(18.0f);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(AbleApplication.disUtil.dip2px(5.0f), 0, 0, 0);
		ll.addView(text, param);
		
		return ll;
	}

	/**
	 * The fresh flags array starts all false; rebinding sets true for every lesson whose id is in
	 * the new string.
	 */
	public void update(ArrayList<CourseDirResult.LessonInfo> llas, String lessonIds) {
		this.llas = llas;
		this.lessonIds = lessonIds;
		isCheck = new boolean[llas.size()];
		this.notifyDataSetChanged();
	}
	
}
