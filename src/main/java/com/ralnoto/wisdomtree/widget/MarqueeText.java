/*
 * A TextView that, after startScroll, draws its own text and slides it left when the text is wider
 * than the view, redrawing through a Handler loop on message 1. stopScroll, and text that fits,
 * send message 2, which resets the offset to 0. While stopped, wide text is drawn by TextView with
 * an end ellipsis. Detaching removes pending message 1, and reattaching restarts the loop if
 * scrolling is still on.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class MarqueeText extends TextView {
	private Handler handler;
	private int color;
	private boolean isStop = true;
	/**
	 * Stays -1 until the first onDraw measures the text, so isShowDialog reports false before
	 * then.
	 */
	private float textLength = -1;

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	private void init() {
		color = getResources().getColor(R.color.course_text);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Message 1 redraws and re-posts itself a frame (16 ms) later while scrolling; posted
				// at once it kept the main thread from ever going idle. Removing pending copies
				// first keeps repeated startScroll calls from stacking messages.
				if (msg.what == 1) {
					invalidate();
					handler.removeMessages(1);
					if (!isStop) {
						handler.sendEmptyMessageDelayed(1, 16);
					}
				} else if (msg.what == 2) {
					offest = 0;
					invalidate();
					handler.removeMessages(2);
				}
				return false;
			}
		});
	}

	@Override
	public boolean isFocused() {
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isStop) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	public boolean isShowDialog() {
		return textLength > getWidth();
	}

	private float offest = 0;

	@Override
	protected void onDraw(Canvas canvas) {

		String text = getText().toString();
		Paint p = getPaint();
		textLength = p.measureText(text);

		if (textLength > getWidth()) {
			if (isStop) {
				super.onDraw(canvas);
				setEllipsize(TextUtils.TruncateAt.END);
			} else {
				p.setColor(color);
				canvas.drawText(text, offest, p.getTextSize(), getPaint());
				// Example: with textLength 500, width 300 and 12.5dp at 25 px, once offest drops
				// to -225 it jumps back to 25 and the text restarts from the right.
				if (offest <= -textLength + getWidth() - DisplayUtil.dip2px(getContext(), 12.5f)) {
					offest = DisplayUtil.dip2px(getContext(), 12.5f);
				}
				// Each drawn frame moves the text 1.3 pixels left.
				offest -= 1.3;
			}
		} else {
			super.onDraw(canvas);
			handler.sendEmptyMessage(2);
		}
	}

	public void startScroll() {
		isStop = false;
		handler.sendEmptyMessage(1);
	}

	public void stopScroll() {
		isStop = true;
		handler.sendEmptyMessage(2);
	}

}
