/*
 * Draws an animated course score summary. A translucent pie and a thin ring sweep clockwise from
 * the top, and the total score counts up in the centre above a caption. Five white dots sit 72
 * degrees apart on the ring, each labelled with an item name and its score. setDefaultScore stores
 * the full-mark and actual-score arrays, parses entry 5 as the total, builds dot positions and
 * labels through measurePositon, and starts a two-second BarAnimation. The animation writes the
 * sweep angles and the shown total and requests redraws; onDraw recomputes the geometry from the
 * current size, and drawAllScore adds each dot only once the ring has passed its angle.
 */
package com.ralnoto.wisdomtree.study;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.math.BigDecimal;

/**
 * 自己画的饼状图和饼外的小圆圈
 * 
 */
public class CirclePieView extends View {

	// 饼图和圆环的笔刷
	private Paint otherPaint;
	// 中心饼图的外接矩形
	private RectF circleRect;
	// 圆环的外接矩形
	private RectF ringRect;

	// 饼图半径、圆环半径、小圆圈半径，以及饼图和圆环外接矩形左上角的坐标
	private float circleRadius = 0, ringRadius = 0, radius = 0, circleRadiusX = 0, circleRadiusY = 0, ringRadiusX = 0,
			ringRadiusY = 0;

	/**
	 * Divisor of the shorter side: the ring radius is one third of it, and the pie radius is
	 * interval pixels smaller.
	 */
	private int grade = 3;

	// 动画
	private BarAnimation anim;
	// 产生动画的数字
	private double mText;
	// 需要显示的数字
	private double mCount;
	// 圆环当前扫过的角度
	private float mAnglePer;
	// 中心饼图当前扫过的角度
	private float mCirclePer;

	// 整体得分
	private Paint allScorePaint;
	// 中心的说明文本
	private Paint infoPaint;

	// 除中心之外的小圆圈文本
	private Paint otherInfoPaint;

	private Paint scorePaint;

	private Rect scoreRect;

	private Rect infoRect;

	// 说明文本的字体大小，总分的字体大小，饼图与圆环之间的距离
	private int infoSize, scoreSize, interval;

	// 每个小圆圈对应的文字，[0]为项目名称，[1]为实际分数
	private String[][] infoString;

	// 小圆圈的坐标，[0]为x坐标，[1]为y坐标
	private float[][] inta;

	/**
	 * Value 2 selects the fixed label set in measurePositon, in which only the final exam shows a
	 * score.
	 */
	private int courseType;//课程类型

	private double[] defaultScore;

	/**
	 * Actual scores as text: entries 0 to 4 belong to the dots, and entry 5 is the total.
	 */
	private String[] actualScore;

	public CirclePieView(Context context) {
		super(context);
		init();
	}

	public CirclePieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// 初始化数据
	private void init() {
		// In the layout editor nothing is set up, so the paints, rects and animation stay null.
		if (!isInEditMode()) {
			infoSize = DisplayUtil.dip2px(getContext(), 12);
			scoreSize = DisplayUtil.dip2px(getContext(), 35);
			interval = DisplayUtil.dip2px(getContext(), 10);
			// Dot radius in raw pixels, unlike the dp-based sizes above.
			radius = 15;
			scoreRect = new Rect();
			infoRect = new Rect();
			allScorePaint = new Paint();
			infoPaint = new Paint();
			otherPaint = new Paint();
			otherInfoPaint = new Paint();
			scorePaint = new Paint();

			infoPaint.setStyle(Paint.Style.FILL);
			infoPaint.setColor(0x90ffffff);
			infoPaint.setStrokeWidth(1f);
			infoPaint.setTextSize(infoSize);

			otherInfoPaint.setStyle(Paint.Style.FILL);
			otherInfoPaint.setColor(0x90ffffff);
			otherInfoPaint.setStrokeWidth(1f);
			otherInfoPaint.setTextSize(infoSize);

			scorePaint.setStyle(Paint.Style.FILL);
			scorePaint.setColor(0xffffffff);
			scorePaint.setStrokeWidth(1f);
			scorePaint.setTextSize(infoSize);

			allScorePaint.setStyle(Paint.Style.FILL);
			allScorePaint.setColor(0xffffffff);
			allScorePaint.setStrokeWidth(1f);
			allScorePaint.setTextSize(scoreSize);

			allScorePaint.setAntiAlias(true);
			infoPaint.setAntiAlias(true);
			otherPaint.setAntiAlias(true);
			anim = new BarAnimation();
			anim.setDuration(2000);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		int h = this.getHeight();

		// 按宽高中较小的一边计算饼图和圆环的半径
		if (w > h) {
			// Integer division: for a landscape view 500 px tall, 500 / 3 = 166, so the ring
			// radius is 166 and the pie radius is 166 minus interval.
			circleRadius = h / grade - interval;
			ringRadius = h / grade;

		} else {
			circleRadius = w / grade - interval;
			ringRadius = w / grade;
		}

		// 外接矩形左上角的坐标
		circleRadiusX = (w - circleRadius * 2) / 2;
		circleRadiusY = (h - circleRadius * 2) / 2;
		ringRadiusX = (w - ringRadius * 2) / 2;
		ringRadiusY = (h - ringRadius * 2) / 2;

		circleRect = new RectF(circleRadiusX, circleRadiusY, circleRadius * 2 + circleRadiusX, circleRadius * 2
				+ circleRadiusY);

		ringRect = new RectF(ringRadiusX, ringRadiusY, ringRadius * 2 + ringRadiusX, ringRadius * 2 + ringRadiusY);
		if (inta != null) {
			// inta stays null until setDefaultScore has run, so dots are positioned only after
			// data arrives.
			measurePositon();
		}
		drawAllScore(canvas);
	}

	// 设置各项满分、实际得分（下标5为总分）和课程类型，并开始动画
	public void setDefaultScore(double[] defaultScore, String[] actualScore,int courseType) {
		this.courseType = courseType;
		this.defaultScore = defaultScore;
		this.actualScore = actualScore;
		// A non-null actualScore needs at least six entries, and entry 5 must parse as a number or
		// parseDouble throws.
		if (actualScore != null && actualScore[5] != null) {
			mText = Double.parseDouble(actualScore[5]);
			if (mText == 0) {
				
				this.mText = 0;
			}
		}else{
			mText = 0;
		}
		// Dot positions are computed again on every onDraw from the current ring fields.
		// measurePositon also indexes actualScore, and it indexes defaultScore too
		// unless courseType is 2.
		measurePositon();
		startAnimation(anim);
	}

	// 计算五个小圆圈的坐标以及对应显示的文字
	private void measurePositon() {
		inta = new float[5][2];
		infoString = new String[5][2];
		for (int i = 0; i < 5; i++) {
			// 从正上方开始，每隔72度一个圆点
			float goalAngle = i * 72 - 90;
			// Sine and cosine are rounded half-up to two decimals. For i = 1, cos(-18°) ≈ 0.951
			// becomes 0.95 and sin ≈ -0.309 becomes -0.31, so the dot lies at the ring centre plus
			// 0.95 and -0.31 times the radius.
			float sin = new BigDecimal(Math.sin(goalAngle * Math.PI / 180)).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			float cos = new BigDecimal(Math.cos(goalAngle * Math.PI / 180)).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			inta[i][0] = ringRadiusX + ringRadius + (ringRadius) * cos;
			inta[i][1] = ringRadiusY + ringRadius + (ringRadius) * sin;
			
			// Course type 2 uses fixed names and continues before the generic branch, so
			// defaultScore is never read for it.
			if(courseType == 2){
				if (i == 0) {
					infoString[i][0] = "论坛（不计分）";
					infoString[i][1] = "";
				}else if (i == 1) {
					infoString[i][0] = "章测试（无）";
					infoString[i][1] = "";
				}else if (i == 2) {
					infoString[i][0] = "期末考试（100分）";
					// The two status words are shown as they are; any other value gets the 分
					// suffix.
					if("未开始".equals(actualScore[i])||"未出分".equals(actualScore[i])){
						infoString[i][1] = actualScore[i] ;
					}else{
						infoString[i][1] = actualScore[i] + "分";
					}
				}else if (i == 3) {
					infoString[i][0] = "视频学习（不计分）";
					infoString[i][1] = "";
				}else if (i == 4) {
					infoString[i][0] = "见面课（无）";
					infoString[i][1] = "";
				}
				continue;
			}
			if (i == 0) {
				// defaultScore holds doubles, so full marks print with a decimal, such as 10.0.
				infoString[i][0] = "论坛（" + defaultScore[i] + "分）";
				// TextUtils.isEmpty is true for both null and empty strings, and both are shown as
				// 0分.
				if(TextUtils.isEmpty(actualScore[i])){
					infoString[i][1] = "0分";
				}else{
					infoString[i][1] = actualScore[i] + "分";
				}
			} else if (i == 1) {
				infoString[i][0] = "章测试（" + defaultScore[i] + "分）";
				if(TextUtils.isEmpty(actualScore[i])){
					infoString[i][1] = "0分";
				}else{
					infoString[i][1] = actualScore[i] + "分";
				}
			} else if (i == 2) {
				infoString[i][0] = "期末考试（" + defaultScore[i] + "分）";
				if("未出分".equals(actualScore[i]) || "未开始".equals(actualScore[i])){
					infoString[i][1] = actualScore[i];
				}else if (TextUtils.isEmpty(actualScore[i])) {
					infoString[i][1] = "0分";
				} else {
					infoString[i][1] = actualScore[i] + "分";
				}
			} else if (i == 3) {
				infoString[i][0] = "学习进度（" + defaultScore[i] + "分）";
				if(TextUtils.isEmpty(actualScore[i])){
					infoString[i][1] = "0分";
				}else{
					infoString[i][1] = actualScore[i] + "分";
				}
			} else if (i == 4) {
				infoString[i][0] = "见面课（" + defaultScore[i] + "分）";
				if(TextUtils.isEmpty(actualScore[i])){
					infoString[i][1] = "0分";
				}else{
					infoString[i][1] = actualScore[i] + "分";
				}
			}
		}
	}

	// 画最中心圆的属性以及五个相关的圆
	private void drawAllScore(Canvas canvas) {
		// 绘制中心饼图
		otherPaint.setStyle(Paint.Style.FILL);
		// otherPaint is shared by the pie, ring and dots, so its style, colour and stroke are set
		// again before each use.
		otherPaint.setColor(Color.parseColor("#20ffffff"));
		// With useCenter set to true the arc is filled as a wedge; mCirclePer reaches 360 halfway
		// through the animation, so the pie fills before the ring closes.
		canvas.drawArc(circleRect, -90, mCirclePer, true, otherPaint);
		// 在圆外画圆环
		otherPaint.setStrokeWidth(2f);
		otherPaint.setStyle(Paint.Style.STROKE);
		otherPaint.setColor(Color.parseColor("#30ffffff"));
		canvas.drawArc(ringRect, -90, mAnglePer, false, otherPaint);

		// 绘制总成绩
		String scoreString = "0";
		// mCount is a double, so the total reads like 37.0 during the animation.
		if (mCount > 0) {
			scoreString = mCount + "";
		}
		// 当前成绩显示
		allScorePaint.getTextBounds(scoreString, 0, scoreString.length(), scoreRect);

		infoPaint.getTextBounds("当前成绩", 0, "当前成绩".length(), infoRect);

		// The score is centred horizontally on the pie, and its baseline is half the caption's
		// height below the centre.
		float textX = circleRadiusX + circleRadius - (scoreRect.width() / 2), textY = circleRadiusY + circleRadius
				+ (infoRect.height() / 2);
		canvas.drawText(scoreString, textX, textY, allScorePaint);

		// The caption is centred as well, with its baseline one caption height plus half the score
		// height below the centre, under the number.
		float textL1 = circleRadiusX + circleRadius - (infoRect.width() / 2), textB1 = circleRadiusY + circleRadius
				+ infoRect.height() + (scoreRect.height() / 2);

		canvas.drawText("当前成绩", textL1, textB1, infoPaint);
		
		// Dot i is drawn once the ring has swept past i * 72 degrees. At mAnglePer 100, 100 / 72 ≈
		// 1.39, so dots 0 and 1 appear; at 0, none do.
		for (int i = 0; i < mAnglePer / 72.0f; i++) {
			drawCircle(canvas, i);
		}

	}

	// 绘制第type个小圆圈及其文字
	private void drawCircle(Canvas canvas, int type) {

		// 画圆点
		otherPaint.setStyle(Paint.Style.FILL);
		otherPaint.setColor(0xffffffff);
		otherPaint.setStrokeWidth(1f);
		// Reads inta and infoString from measurePositon; mAnglePer only rises through
		// BarAnimation, which is started only by setDefaultScore after filling them.
		canvas.drawCircle(inta[type][0], inta[type][1], radius, otherPaint);

		// 画对应点后面的文字
		Rect rect = new Rect();
		Rect scoreRect = new Rect();
		String info = infoString[type][0];
		String score = infoString[type][1];
		
		float x = inta[type][0], y = inta[type][1];

		// Each position places its text away from the ring: above the top dot, to the right for
		// dots 1 and 2, and to the left for dots 3 and 4.
		if (type == 0) {

			otherInfoPaint.getTextBounds(info, 0, info.length(), rect);
			scorePaint.getTextBounds(score, 0, score.length(), scoreRect);
			// The name and score form one line centred over the dot: the name starts half the
			// combined width left of x, and the score starts where the name ends.
			canvas.drawText(info, x - (rect.width() + scoreRect.width()) / 2, y - radius - rect.height() / 2,
					otherInfoPaint);

			canvas.drawText(score, x + rect.width() / 2, y - radius - rect.height() / 2, scorePaint);

		}else if (type == 1) {

			otherInfoPaint.getTextBounds(info, 0, info.length(), rect);
			scorePaint.getTextBounds(score, 0, score.length(), scoreRect);
			canvas.drawText(info, x + radius * 2, y + rect.height() / 2, otherInfoPaint);
			canvas.drawText(score, x + radius * 2 , y + rect.height() + scoreRect.height(),
					scorePaint);
		} else if (type == 2) {

			otherInfoPaint.getTextBounds(info, 0, info.length(), rect);
			scorePaint.getTextBounds(score, 0, score.length(), scoreRect);
			canvas.drawText(info, x + radius * 4, y + rect.height() / 2, otherInfoPaint);
			canvas.drawText(score, x + radius * 2 , y + rect.height() + scoreRect.height(),
					scorePaint);
		} else if (type == 3) {

			otherInfoPaint.getTextBounds(info, 0, info.length(), rect);
			scorePaint.getTextBounds(score, 0, score.length(), scoreRect);
			// Left-side text is shifted by its own measured width so that it ends short of the
			// dot.
			canvas.drawText(info, x - radius * 4 - rect.width(), y + rect.height() / 2, otherInfoPaint);
			canvas.drawText(score, x - radius * 2 - scoreRect.width() , y + rect.height()
					+ scoreRect.height(), scorePaint);
		} else if (type == 4) {

			otherInfoPaint.getTextBounds(info, 0, info.length(), rect);
			scorePaint.getTextBounds(score, 0, score.length(), scoreRect);
			canvas.drawText(info, x - radius * 2 - rect.width(), y + rect.height() / 2, otherInfoPaint);
			canvas.drawText(score, x - radius * 3 - scoreRect.width() , y
					+ rect.height() + rect.height(), scorePaint);
		}
	}

	// 设置动画
	public class BarAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// In the first half the pie sweeps at twice the ring's rate. At time 0.25 the ring is
			// at 90 degrees and the pie at 180, and with mText 88 the total shown is 22.
			if (interpolatedTime <= 0.5f) {
				mAnglePer = 360 * interpolatedTime;
				mCirclePer = 360 * 2 * interpolatedTime;
				mCount = (int) (interpolatedTime * mText);

			} else if (interpolatedTime > 0.5f && interpolatedTime < 1) {
				mAnglePer = 360 * interpolatedTime;
				mCirclePer = 360f;
				mCount = (int) (interpolatedTime * mText);
			} else {
				mCirclePer = 360f;
				mAnglePer = 360f;
				mCount = mText;
			}

			postInvalidate();
		}
	}

}
