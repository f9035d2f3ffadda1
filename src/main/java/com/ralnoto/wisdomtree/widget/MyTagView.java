/*
 * Lays out tags in rows that wrap: a vertical stack of horizontal rows, where setData adds each
 * tag to the current row or starts a new row once the estimated row width would pass maxW. maxW
 * comes from setMaxW, and every measure pass replaces it with the measured width. clearView
 * removes all rows, starts an empty one and resets the width count.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class MyTagView extends LinearLayout {
	/**
	 * usedW is the estimated width of the current row; imgW is the fixed width added to each tag's
	 * text, two px7 plus two dp5.
	 */
	private float maxW, usedW, imgW;
	private Context context;
	private LinearLayout viewlayout;
	private LayoutParams layoutP, viewP;

	public MyTagView(Context context) {
		this(context, null);
	}

	public MyTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			setOrientation(LinearLayout.VERTICAL);
			imgW = context.getResources().getDimension(R.dimen.px7) * 2 + context.getResources().getDimension(R.dimen.dp5) * 2;

			viewP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			viewP.setMargins(0, 0, DisplayUtil.dip2px(context, 3), 0);
			layoutP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutP.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 3));

			viewlayout = new LinearLayout(context);
			viewlayout.setOrientation(LinearLayout.HORIZONTAL);
			addView(viewlayout, layoutP);
		}
	}

	public void setMaxW(float left, float right) {
		this.maxW = AbleApplication.sWidth - left - right;
	}

	public void setData(String str, boolean isContent) {
		if (str != null) {
			TagItemView item = new TagItemView(getContext(), str, isContent, 14);
			TextPaint conPaint = item.conView.getPaint();
			float conWidth = conPaint.measureText(str);
			// Text longer than 14 characters is measured as its first 14 characters plus "...".
			if (str.length() > 14) {
				conWidth = conPaint.measureText(str.substring(0, 14) + "...");
			}
			// Each tag adds the fixed part, its text and a 4dp gap; on overflow the tag opens a
			// new row, and that row's count starts from this tag alone.
			usedW += imgW + conWidth + DisplayUtil.dip2px(context, 4);
			if (usedW > this.maxW) {
				viewlayout = new LinearLayout(context);
				viewlayout.setOrientation(LinearLayout.HORIZONTAL);
				addView(viewlayout, layoutP);
				usedW = imgW + conWidth;
			}
			viewlayout.addView(item, viewP);
		}
	}

	public void clearView() {
		usedW = 0;
		removeAllViews();
		viewlayout = new LinearLayout(context);
		viewlayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(viewlayout, layoutP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured width replaces any value from setMaxW, so later setData calls wrap to the
		// actual width.
		maxW = (float) MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
