/*
 * Draws sum lettered circles (A, B, C and on) in rows and lets the user select them by tapping.
 * setSum must be called before the first draw, since init sizes everything from the screen width
 * and allocates coor, which onDraw fills with circle centres for clickAction to hit-test. The
 * selection is kept in index as letters each followed by "-", such as "A-C-"; onDraw colours
 * chosen circles from it, and the listener receives it after each change.
 */
package com.ralnoto.wisdomtree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;

public class MyCircleChoose extends View {
	private Paint p;
	private float[][] coor;
	private int sum = 4, dx, dy, ct, be, wh;
	private float dis = 40f, spad = 40f, // dis=圆间距;spad=x轴间距基数
			radius = 0; // radius=圆半径
	private int num = 2;
	private ChooseListener listener;
	private String index = "";
	private boolean isRefresh = false;
	private boolean isMultiple = false;
	private boolean isMove = false;

	public MyCircleChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCircleChoose(Context context) {
		super(context);
	}

	public void setListener(ChooseListener listener) {
		this.listener = listener;
	}

	public void setMultiple(boolean isMultiple) {
		this.isMultiple = isMultiple;
	}

	public void setSum(int sum) {
		this.sum = sum;
		init();
	}

	/**
	 * Splits the screen width so that a row of num circles with gaps and side margins fills it.
	 * Example, width 720 and sum 6: num 3, radius 90, dis 45, spad (720-540-90)/2 = 45, and
	 * 45+630+45 = 720. With sum 4: radius 120, dis 60, spad 90, and 90+540+90 = 720.
	 */
	private void init() {
		if (sum > 4) {
			num = 3;
			radius = AbleApplication.sWidth / 8;
			dis = radius / 2;
			spad = (AbleApplication.sWidth - 6 * radius - dis * 2) / 2;
		} else {
			num = 2;
			radius = AbleApplication.sWidth / 6;
			dis = radius / 2;
			spad = (AbleApplication.sWidth - 4 * radius - dis) / 2;
		}
		p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(5f);
		coor = new float[sum][2];
		ct = getResources().getColor(R.color.course_text);
		be = getResources().getColor(R.color.bebebe);
		wh = getResources().getColor(R.color.white);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 每次最多画num个，超过num换行
		int x = 0, y = 0;
		for (int i = 0; i < sum; i++) {
			String text = String.valueOf((char) (65 + i));
			// Starts a new row after every num circles, so with num 3 and sum 5, D and E land on
			// row 1.
			if (i % num == 0 && i != 0) {
				x = 0;
				y++;
			}
			float a = spad + x * (radius * 2 + dis) + radius;
			float b = spad / 2 + y * (radius * 2 + dis) + radius;
			coor[i][0] = a;
			coor[i][1] = b;
			p.setStyle(Style.FILL);
			if (index.contains(text))
				p.setColor(ct);
			else
				p.setColor(be);
			canvas.drawCircle(a, b, radius, p);
			p.setStyle(Style.STROKE);
			p.setColor(ct);
			canvas.drawCircle(a, b, radius, p);
			p.setTextSize(50);
			p.setStyle(Style.FILL);
			if (index.contains(text))
				p.setColor(wh);
			else
				p.setColor(ct);
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			canvas.drawText(text, a - bounds.width() / 2, b + bounds.height()
					/ 2, p);
			x++;
		}
		// Runs on the first draw only and needs a LinearLayout parent for the cast. y is the last
		// row index, so for sum 4 at width 720 the height is 90+300+240+90 = 720.
		if (!isRefresh) {
			isRefresh = true;
			LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
			p.height = (int) (spad + y * (radius * 2 + dis) + radius + radius + spad);
			setLayoutParams(p);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dx = (int) event.getX();
			dy = (int) event.getY();
			isMove = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!isMove)
				clickAction(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A drift of more than 10 px on either axis marks the gesture as a move, so the
			// ACTION_UP that follows selects nothing.
			if (Math.abs(dx - event.getX()) > 10
					|| Math.abs(dy - event.getY()) > 10) {
				isMove = true;
				handled = super.onTouchEvent(event);
			}
		} else
			handled = super.onTouchEvent(event);
		return handled;
	}

	private void clickAction(float x, float y) {
		for (int i = 0; i < coor.length; i++) {
			// A tap hits when its squared distance to a centre is at most radius squared; the loop
			// stops at the first hit.
			if ((coor[i][0] - x) * (coor[i][0] - x) + (coor[i][1] - y)
					* (coor[i][1] - y) <= radius * radius) {
				String text = String.valueOf((char) (65 + i));
				if (isMultiple) {
					if (index.contains(text)) {
						index = index.replace(text + "-", "");
					} else {
						index += text + "-";
					}
					postInvalidate();
					listener.onChoose(MyCircleChoose.this, index);
				} else {
					// In single mode, tapping the letter already chosen changes nothing and fires
					// no callback.
					if (!index.contains(text)) {
						index = text + "-";
						postInvalidate();
						listener.onChoose(MyCircleChoose.this, index);
					}
				}
				break;
			}
		}
	}

	public interface ChooseListener {
		void onChoose(MyCircleChoose x, String x_index);
	}
}
