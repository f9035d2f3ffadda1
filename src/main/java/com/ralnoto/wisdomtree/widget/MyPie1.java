/*
 * Draws a pie chart of integer counts with a percentage label on each slice, or a grey disk with a
 * no-data caption when the counts sum to zero or less. setNumbers works out the sum, the nonzero
 * count and the label strings, and resets radius. The first onDraw after that sizes the circle
 * from the view width and calls getCoordinate, which fixes each slice's sweep and label point;
 * drawPie and drawInfo then read those arrays. In two- or three-slice charts each slice is kept at
 * least minAngle wide so its label fits. setColors must supply a colour for every index that holds
 * a nonzero number.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnoto.wisdomtree.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyPie1 extends View {

	private Paint paint;
	private RectF circleRectF;
	/**
	 * A radius of 0 means the geometry is not computed yet; count is the number of nonzero
	 * entries.
	 */
	private int radius = 0, count = 0; // 圆半径
	private int sum = 0;
	private String[] percents;
	/**
	 * Per slice: label x, label y, and a flag set to 1 when the slice was raised to minAngle,
	 * which moves its label toward the rim and draws it at textSizeMin.
	 */
	private float[][] coords;
	/**
	 * Sweep of each slice in degrees, despite the name; zero entries keep 0.
	 */
	private float[] radians;
	private Rect textRect;
	private int[] colors, numbers;
	private Resources res;
	/**
	 * textSize is for normal labels, textSize_ for the lone "100%" and the no-data caption, and
	 * textSizeMin for flagged slices; dis is the inset from the rim for flagged labels and the
	 * offset used to push crowded labels apart.
	 */
	private int textSize, textSize_, textSizeMin, dis;
	private float minAngle = 15;// 最小度数

	public MyPie1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyPie1(Context context) {
		super(context);
		init();
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	/**
	 * Resetting radius makes the next onDraw recompute the geometry; nothing here invalidates the
	 * view, so the caller must trigger the redraw.
	 */
	public void setNumbers(int[] numbers) {
		this.numbers = numbers;
		sum = 0;
		radius = 0;
		count = 0;
		percents = new String[numbers.length];
		coords = new float[numbers.length][3];
		radians = new float[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] != 0) {
				count++;
			}
			sum += numbers[i];
		}
		float total = 0;
		// Locale.US keeps '.' as the decimal separator so Float.parseFloat can read the formatted
		// text back.
		DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
		for (int i = 0; i < numbers.length; i++) {
			float result = 1f * numbers[i] / sum * 100;
			result = Float.parseFloat(df.format(result));
			// Whole values print without decimals: 25.00 becomes "25%", while 33.33 stays
			// "33.33%".
			int i_r = (int) result;
			if (i_r == result) {
				percents[i] = i_r + "%";
			} else {
				percents[i] = result + "%";
			}
			// The last label takes 100 minus the rounded labels before it, so the labels add up to
			// 100: for {1,1,1} the first two are 33.33 and the last is 100 - 66.66 = 33.34.
			if (i == numbers.length - 1) {
				result = Float.parseFloat(df.format(100 - total));
				i_r = (int) result;
				if (i_r == result) {
					percents[i] = i_r + "%";
				} else {
					percents[i] = result + "%";
				}
			}
			total += result;
		}
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextSize_(int textSize_) {
		this.textSize_ = textSize_;
	}

	public void setTextSizeMin(int textSizeMin) {
		this.textSizeMin = textSizeMin;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	public void setMinAngle(float minAngle) {
		this.minAngle = minAngle;
	}

	private void init() {
		res = getResources();
		radius = 0;
		count = 0;
		sum = 0;
		textSize = res.getDimensionPixelSize(R.dimen.vote_infoDis);
		textSize_ = res.getDimensionPixelSize(R.dimen.vote_textSize);
		textSizeMin = res.getDimensionPixelSize(R.dimen.vote_infoDis);
		dis = res.getDimensionPixelSize(R.dimen.vote_infoDis);

		textRect = new Rect();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		numbers = new int[0];
		percents = new String[0];
		coords = new float[0][3];
		radians = new float[0];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Geometry is computed once per data set, at the first draw after setNumbers, because it
		// needs the laid-out width; the circle is a square of that width anchored at the top-left.
		if (radius == 0) {
			radius = getWidth() / 2;
			circleRectF = new RectF(0, 0, radius * 2, radius * 2);
			getCoordinate();
		}
		if (sum > 0) {
			drawPie(canvas);
			drawInfo(canvas);
		} else {
			drawNoData(canvas);
		}
	}

	private void getCoordinate() {
		float value = 0;
		int[] idx = new int[3];
		int n = 0;
		// idx holds the indexes of the first three positive entries, n counts the positive entries
		// seen so far, and value is the angle already used.
		for (int i = 0; sum > 0 && i < numbers.length; i++) {
			if (numbers[i] > 0) {
				boolean isMin = false;
				if (n < idx.length) {
					idx[n] = i;
				}
				n++;
				// The last positive slice takes what is left of 360 so the pie closes; with three
				// slices, if the first two leave less than 2*minAngle, the second is cut back so
				// the last keeps minAngle.
				if (n == count) {
					if (count == 3) {
						if (radians[idx[1]] + radians[idx[0]] >= 360 - 2 * minAngle) {
							radians[idx[1]] = 360 - radians[idx[0]] - minAngle;
							radians[i] = minAngle;
							coords[i][2] = 1;
							isMin = true;
						} else {
							radians[i] = 360 - value;
						}
					} else {
						radians[i] = 360 - value;
					}
				} else {
					// Other slices get their share of 360, e.g. 1 of 4 gives 90°. With three
					// slices each is held between minAngle and 360 - 2*minAngle, with two slices
					// between minAngle and 360 - minAngle.
					radians[i] = 360f * numbers[i] / sum;
					if (count == 3) {
						if (radians[i] >= 360 - 2 * minAngle) {
							radians[i] = 360 - 2 * minAngle;
						} else if (radians[i] <= minAngle) {
							radians[i] = minAngle;
							coords[i][2] = 1;
							isMin = true;
						}
					} else if (count == 2) {
						if (radians[i] > 360 - minAngle) {
							radians[i] = 360 - minAngle;
						} else if (radians[i] <= minAngle) {
							radians[i] = minAngle;
							coords[i][2] = 1;
							isMin = true;
						}
					}
				}
				// The label sits on the slice's mid-angle, measured from 12 o'clock like drawArc.
				// Sine and cosine are rounded to one decimal and scaled to two thirds of the
				// radius, or to radius - dis when flagged. For a first 90° slice with radius 150:
				// angle -45, cos 0.7, sin -0.7, so the label is at (220, 80).
				float angle = (-90 + value + radians[i] / 2);
				float y = new BigDecimal(
						Math.sin(angle * Math.PI / 180))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
						* (isMin ? radius - dis : radius * 2 / 3f);
				float x = new BigDecimal(
						Math.cos(angle * Math.PI / 180))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
						* (isMin ? radius - dis : radius * 2 / 3f);
				coords[i][0] = radius + x;
				coords[i][1] = radius + y;
				// After the third slice is placed, two flagged slices would have labels near each
				// other at the rim, so one of them is moved down by dis/2 or dis.
				if (count == 3 && n == 3) {
					if (coords[idx[0]][2] == 1 && coords[idx[1]][2] == 1) {
						coords[idx[1]][1] = coords[idx[1]][1] + dis / 2;
					} else if (coords[idx[0]][2] == 1 && coords[idx[2]][2] == 1) {
						coords[idx[0]][1] = coords[idx[0]][1] + dis;
					} else if (coords[idx[1]][2] == 1 && coords[idx[2]][2] == 1) {
						coords[idx[1]][1] = coords[idx[1]][1] + dis / 2;
					}
				}
				value = value + radians[i];
			}
		}
	}

	/**
	 * Slices go clockwise from 12 o'clock in index order, the same order getCoordinate added up
	 * angles in, so each label falls inside its own wedge.
	 */
	private void drawPie(Canvas canvas) {
		float start = 0;
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] != 0) {
				paint.setStrokeMiter(1.0f);
				paint.setColor(colors[i]);
				canvas.drawArc(circleRectF, -90 + start, radians[i], true, paint);
				start += radians[i];
			}
		}
	}

	private void drawInfo(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		// A single nonzero slice always shows "100%" centred in the disk and ignores percents.
		if (count == 1) {
			paint.setTextSize(textSize_);
			paint.getTextBounds("100%", 0, ("100%").length(), textRect);
			float l = radius - textRect.width() / 2;
			float b = radius + textRect.height() / 2;
			canvas.drawText("100%", l, b, paint);
		} else {
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i] != 0) {
					paint.setTextSize(textSize);
					if (coords[i][2] == 1) {
						paint.setTextSize(textSizeMin);
					}
					paint.getTextBounds(percents[i], 0,
							(percents[i]).length(), textRect);
					// Centres the text on the point: the left edge sits half the text width to the
					// left, and the baseline half the text height below.
					float l = coords[i][0] - textRect.width() / 2;
					float b = coords[i][1] + textRect.height() / 2;
					canvas.drawText(percents[i], l, b, paint);
				}
			}
		}
	}

	/**
	 * Used when sum is not positive: a full grey disk with a centred caption at textSize_.
	 */
	private void drawNoData(Canvas canvas) {
		paint.setStrokeMiter(1.0f);
		paint.setColor(Color.parseColor("#999999"));
		canvas.drawArc(circleRectF, 0 - 90, 360, true, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1f);
		paint.setTextSize(textSize_);
		paint.getTextBounds("暂无数据", 0, ("暂无数据").length(), textRect);
		float l = radius - textRect.width() / 2;
		float b = radius + textRect.height() / 2;
		canvas.drawText("暂无数据", l, b, paint);
	}
}
