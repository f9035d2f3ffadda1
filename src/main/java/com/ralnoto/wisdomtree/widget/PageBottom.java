/*
 * Bottom tab bar built from a list of BottomItem entries. init adds a hidden 1 px divider as child
 * 0 and the tab row as child 1, and later calls find the row by that position. Each tab view
 * carries its BottomItem as tag and its index as a string content description, which is parsed
 * back into the position given to OnCheckedChangeListener. At most one tab is drawn with checked
 * resources at a time, tracked in checkedView.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.BottomItem;

import java.util.ArrayList;

public class PageBottom extends LinearLayout implements View.OnClickListener {

	public static final int STUDY_PAGE = 0;
	public static final int LIVE_PAGE = 1;
	public static final int FIND_PAGE = 2;
	public static final int SQUARE_PAGE = 3;
	public static final int MY_PAGE = 4;

	private ArrayList<BottomItem> items;
	private View checkedView;
	public LinearLayout parent;
	private boolean isMain = false;

	private OnCheckedChangeListener listener;

	public PageBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageBottom(Context context) {
		super(context);
	}

	/**
	 * Must run before setUnreadMsgCount or setCheckedItem, since both read items. An index outside
	 * the list leaves every tab unchecked and fires no callback.
	 */
	public void init(ArrayList<BottomItem> items,
			OnCheckedChangeListener listener, int bgColor, int index) {
		this.items = items;
		this.listener = listener;
		setOrientation(VERTICAL);

		View line = new View(getContext());
		line.setBackgroundColor(0xffbebebe);
		line.setVisibility(View.GONE);
		// The line spans the width and is 1px high.
		addView(line, LayoutParams.MATCH_PARENT, 1);

		parent = new LinearLayout(getContext());
		parent.setBackgroundColor(bgColor);
		parent.setOrientation(HORIZONTAL);
		addView(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// All tabs share this one params object; equal weights split the row width evenly between
		// them.
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		for (int i = 0; i < items.size(); i++) {

			BottomItem item = items.get(i);
			View view = View.inflate(getContext(), R.layout.bottom_item, null);
			view.setOnClickListener(this);
			view.setTag(item);
			view.setContentDescription(String.valueOf(i));
			View img = view.findViewById(R.id.bottom_img);
			view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.bottom_tv);
			tv.setText(item.text);
			if (i == index) {
				img.setBackgroundResource(item.checkImgResId);// 被选中的图片
				tv.setTextColor(item.checkTextColor);
				// The listener already hears about the initial tab here, during init.
				if (listener != null) {
					listener.onCheckedChange(Integer.parseInt(view
							.getContentDescription().toString()));
				}
				checkedView = view;
			} else {
				img.setBackgroundResource(item.uncheckImgResId);// 未被选中的图片
				tv.setTextColor(item.uncheckTextColor);
			}
			parent.addView(view, params);
		}
	}

	public void setUnreadMsgCount(int position, int number) {
		// Out-of-range positions are ignored. Only whether number is zero matters: the badge is
		// shown or hidden, and its text is not set here.
		if (position > -1 && position < items.size()) {
			LinearLayout parent = (LinearLayout) getChildAt(1);
			TextView tv = (TextView) parent.getChildAt(position).findViewById(
					R.id.bottom_point);
			if (number == 0) {
				tv.setVisibility(View.GONE);
			}else {
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Goes through onClick, so the visuals and callback match a tap, and choosing the tab already
	 * checked does nothing.
	 */
	public void setCheckedItem(int index){
		if (index > -1 && index < items.size()) {
			LinearLayout parent = (LinearLayout) getChildAt(1);
			onClick(parent.getChildAt(index));
		}
	}

	public void onClick(View v) {
		// A repeat tap on the checked tab is ignored, so the listener fires only on a real change.
		if (v != checkedView) {
			if (checkedView != null) {
				BottomItem item = (BottomItem) checkedView.getTag();
				View img = checkedView.findViewById(R.id.bottom_img);
				TextView tv = (TextView) checkedView.findViewById(R.id.bottom_tv);
				checkedView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
				img.setBackgroundResource(item.uncheckImgResId);// 未被选中的图片
				tv.setTextColor(item.uncheckTextColor);
			}
			BottomItem item = (BottomItem) v.getTag();
			View img = v.findViewById(R.id.bottom_img);
			TextView tv = (TextView) v.findViewById(R.id.bottom_tv);
			// The underline under the checked tab is shown only when isMain is true.
			if (isMain) {
				v.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
			}
			img.setBackgroundResource(item.checkImgResId);// 被选中的图片
			tv.setTextColor(item.checkTextColor);
			checkedView = v;

			if (listener != null) {
				listener.onCheckedChange(Integer.parseInt(v
						.getContentDescription().toString()));
			}
		}
	}

	public static interface OnCheckedChangeListener {
		void onCheckedChange(int position);
	}
}
