/*
 * Draws one node of a vertical progress track: a stroke the full height of the view with a small
 * circle in its middle. For type 1 the track fills from the top down to the actual percent, the
 * percent is written in the circle and a short tick marks the planned percent; other types draw
 * the whole node in one colour with a book icon in the circle. drawPB must be called before the
 * first draw, because onDraw takes its height from the view given there. drawPB does not
 * invalidate.
 */
package com.ralnoto.wisdomtree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;

import java.text.DecimalFormat;

public class MyProgressBar extends View {
	/**
	 * left is the scaled horizontal offset in pixels; leftwide is the x of the track, recomputed
	 * on every draw.
	 */
	private float left = 0, leftwide;
	private View view;
	private int type = 2;
	/**
	 * Fractions of the height, 0 to 1, for actual and planned progress.
	 */
	private float percent, planpercent;
	private Paint paint;
	private boolean isPro = false;

	public MyProgressBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
	}

	@SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float wide = view.getHeight();
		leftwide = left + view.getHeight() * 2 / 10 + this.getResources().getDimension(R.dimen.seekbar_stroke_width);
		// The circle has radius wide/5 and is centred at (leftwide, wide/2), so it spans 0.3 to
		// 0.7 of the height; the percent thresholds below are its top, middle and bottom.
		RectF oval = new RectF(leftwide - 4 * wide / 20, 3 * wide / 10, leftwide + 4 * wide / 20, 7 * wide / 10);
		paint.setStrokeWidth(this.getResources().getDimension(R.dimen.seekbar_stroke_width));
		if (type == 1) {
			if (isPro) {
				paint.setColor(0xff17b592);
			} else {
				paint.setColor(0xfffd5f5e);
			}
			// Above the circle only the top line is partly filled; everything below is drawn in
			// the empty colour 0xffe5e5e5.
			if (percent <= 0.3f) {
				canvas.drawLine(leftwide, 0, leftwide, percent * wide, paint);
				paint.setColor(0xffe5e5e5);
				canvas.drawLine(leftwide, percent * wide, leftwide, 3 * wide / 10, paint);

				paint.setStyle(Style.STROKE);
				canvas.drawArc(oval, 270, 180, false, paint);
				canvas.drawArc(oval, 270, -180, false, paint);
				canvas.drawLine(leftwide, 7 * wide / 10, leftwide, wide, paint);
			} else if (percent > 0.3f && percent <= 0.5f) {
				canvas.drawLine(leftwide, 0, leftwide, 3 * wide / 10, paint);

				paint.setStyle(Style.STROKE);
				// Sweeps a degrees both ways from the top of the circle so the fill reaches height
				// percent on each side; (10p - 5)/2 is the offset from the centre in radii. For p
				// = 0.4: acos(0.5) = 60°. The rest of each half is then drawn in the empty colour.
				float a = (float) (Math.acos((5 - 10 * percent) / 2) * 180 / Math.PI);
				canvas.drawArc(oval, 270, a, false, paint);
				canvas.drawArc(oval, 270, -a, false, paint);
				paint.setColor(0xffe5e5e5);
				canvas.drawArc(oval, 270 + a, 180 - a, false, paint);
				canvas.drawArc(oval, 270 - a, a - 180, false, paint);
				canvas.drawLine(leftwide, 7 * wide / 10, leftwide, wide, paint);
			} else if (percent > 0.5f && percent <= 0.7f) {
				canvas.drawLine(leftwide, 0, leftwide, 3 * wide / 10, paint);

				paint.setStyle(Style.STROKE);
				// Past the middle the sweep exceeds 90°. For percent 0.6: 90 + asin(0.5) = 120°.
				float a = (float) (90 + Math.asin((10 * percent - 5) / 2) * 180 / Math.PI);
				canvas.drawArc(oval, 270, a, false, paint);
				canvas.drawArc(oval, 270, -a, false, paint);
				paint.setColor(0xffe5e5e5);
				canvas.drawArc(oval, 270 + a, 180 - a, false, paint);
				canvas.drawArc(oval, 270 - a, a - 180, false, paint);
				canvas.drawLine(leftwide, 7 * wide / 10, leftwide, wide, paint);
			} else if (percent > 0.7f && percent <= 1f) {
				// Above 0.7 the circle is full and the fill continues down the bottom line to
				// percent of the height.
				canvas.drawLine(leftwide, 0, leftwide, 3 * wide / 10, paint);

				paint.setStyle(Style.STROKE);
				canvas.drawArc(oval, 270, 180, false, paint);
				canvas.drawArc(oval, 270, -180, false, paint);
				canvas.drawLine(leftwide, 7 * wide / 10, leftwide, percent * wide, paint);
				paint.setColor(0xffe5e5e5);
				canvas.drawLine(leftwide, percent * wide, leftwide, wide, paint);
			}

			// The percent text is centred on the track and sits roughly in the middle of the
			// circle.
			paint.setColor(0xfffd5f5e);
			paint.setStrokeWidth(this.getResources().getDimension(R.dimen.dp1));
			paint.setStyle(Style.FILL);
			paint.setTextSize(this.getResources().getDimension(R.dimen.dp10));
			float h = paint.getTextSize();
			float t = paint.measureText(getPercent(percent) + "%");
			canvas.drawText(getPercent(percent) + "%", leftwide - t / 2, wide / 2 + h / 2, paint);

			paint.setColor(0xff17b592);
			paint.setStrokeWidth(this.getResources().getDimension(R.dimen.dp2));
			float x = this.getResources().getDimension(R.dimen.seekbar_stroke_width);
			// Inside the circle's range the plan mark is two ticks on the circle's left and right
			// edges at height planpercent. g is the half chord sqrt(r² - d²) with r = wide/5; for
			// wide 100 and plan 0.4, d = 10 and g = sqrt(400 - 100) ≈ 17.3.
			if (planpercent > 0.3f && planpercent < 0.7f) {
				float g;
				if (planpercent <= 0.5) {
					g = (float) Math.sqrt(wide * wide / 25f - (wide / 2 - planpercent * wide) * (wide / 2 - planpercent * wide));
				} else {
					g = (float) Math.sqrt(wide * wide / 25f - (planpercent * wide - wide / 2) * (planpercent * wide - wide / 2));
				}

				canvas.drawLine(leftwide - g - x, planpercent * wide, leftwide - g + x, planpercent * wide, paint);
				canvas.drawLine(leftwide + g - x, planpercent * wide, leftwide + g + x, planpercent * wide, paint);
			} else if (planpercent == 100) {
				canvas.drawLine(leftwide - x, planpercent * wide, leftwide + x, planpercent * wide, paint);
			} else {
				// Outside the circle's range the plan mark is one tick of half-length x centred on
				// the track.
				canvas.drawLine(leftwide - x, planpercent * wide, leftwide + x, planpercent * wide, paint);
			}
		} else {
			paint.setColor(0xff17b592);
			canvas.drawLine(leftwide, 0, leftwide, 3 * wide / 10, paint);
			canvas.drawArc(oval, 270, 180, false, paint);// 小弧形
			canvas.drawArc(oval, 270, -180, false, paint);// 小弧形
			canvas.drawLine(leftwide, 7 * wide / 10, leftwide, wide, paint);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.book);
			canvas.drawBitmap(bmp, leftwide - bmp.getWidth() / 2, wide / 2 - bmp.getHeight() / 2, paint);
		}
	}

	/**
	 * Stores the data for the next draw. left is scaled by AbleApplication.sWidth / 320, so 10
	 * becomes 20 when sWidth is 640. isPro picks the fill colour: actual progress at or above
	 * plan.
	 */
	public void drawPB(View view, float percent, float planpercent, int type, float left) {
		this.view = view;
		this.percent = percent;
		this.planpercent = planpercent;
		this.type = type;
		this.left = left * AbleApplication.sWidth / 320;
		if (percent >= planpercent) {
			isPro = true;
		} else {
			isPro = false;
		}
	}

	/**
	 * Formats a fraction as a percent with one decimal, e.g. 0.456 gives "45.6"; exactly 1 gives
	 * "100" with no decimal.
	 */
	private String getPercent(float percent) {
		DecimalFormat df = new DecimalFormat("##0.0");
		if (percent == 0)
			return "0.0";
		else if (percent == 1)
			return "100";
		else
			return df.format(percent * 100);
	}
}
