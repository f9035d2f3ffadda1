/*
 * Draws a circular progress indicator: a filled inner disc, a grey full ring with a coloured arc
 * starting at the top, and a centred number with a caption under it. setSweepAngle turns a
 * percentage into a target sweep and a target value, then starts BarAnimation. On each frame,
 * applyTransformation moves mSweepAnglePer and mCount from 0 toward those targets over one second
 * and requests a redraw, and onDraw paints the current values. setCircleColor picks the disc
 * colour and whether the number reads as a study-progress percentage or a score, and only redraws.
 */
package com.ralnoto.wisdomtree.study;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class CircleBar extends View {
	
	/**
	 * Runs on the view through startAnimation; each frame scales the targets stored by
	 * setSweepAngle by the interpolated time.
	 */
	public class BarAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				mSweepAnglePer = mSweepAngle * interpolatedTime;
				// The int cast truncates, so values during the animation are whole numbers: with
				// mText 75 at time 0.5, mCount is 37.
				mCount = (int) (mText * interpolatedTime);
			} else {
				// The last frame assigns the exact targets, so a fractional value such as 87.5 is
				// shown at the end instead of a truncated 87.
				mSweepAnglePer = mSweepAngle;
				mCount = mText;
			}
			postInvalidate();
		}
	}

	// 画内部填充圆的笔
	private Paint circlePaint;
	// 中间分数文字的笔
	private Paint scorePaint;
	// 控制背景圆外环和进行条所在圆的笔(默认为灰色)
	private Paint mDefaultWheelPaint;
	// 控制进行条所在圆弧的笔
	private Paint mColorWheelPaint;
	// 圆环所在的矩形
	private RectF mColorWheelRectangle = new RectF();
	// 进行条所在圆的半径
	private float mRadius;
	private float circleStrokeWidth;// 画线圆环的粗细
	private int mCircleBackColor;
	private Paint infoPaint;
	private Rect bounds;
	private BarAnimation anim;
	private float mSweepAngle;// 进行条滑动度数
	private float mText;// 正常关系最后显示的数字count
	private float mSweepAnglePer;// 基于以上两个动态改变
	/**
	 * Number currently shown in the centre; it is written only by BarAnimation.
	 */
	private float mCount;
	private int mTextSize;
	private int mInfoSize;
	private int isScore;// 2 为学习进度，其余为得分
	private int percentSize;
	private Paint percentPaint;
	private Rect scoreBounds;
	private Rect percentBounds;
	/**
	 * Divisor for the ring radius: with 4, the ring's diameter is about half the view's shorter
	 * side.
	 */
	private int grade = 4;
	public CircleBar(Context context) {
		super(context);
		init(null, 0);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CircleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	// 第一个参数为父类传下的画笔属性，第二个参数预留
	private void init(AttributeSet attrs, int defStyle) {
		circleStrokeWidth =DisplayUtil.dip2px(getContext(), 4);
		mTextSize = DisplayUtil.dip2px(getContext(), 40);
		mInfoSize = DisplayUtil.dip2px(getContext(), 12);
		percentSize = DisplayUtil.dip2px(getContext(), 15);

		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setColor(0xff00c896);
		mColorWheelPaint.setStyle(Paint.Style.STROKE); // 空心
		mColorWheelPaint.setStrokeWidth(circleStrokeWidth);
		mColorWheelPaint.setStrokeCap(Paint.Cap.ROUND);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setStrokeWidth(circleStrokeWidth);

		mDefaultWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDefaultWheelPaint.setColor(0xffc9d9d3);
		mDefaultWheelPaint.setStyle(Paint.Style.STROKE); // 空心
		mDefaultWheelPaint.setStrokeWidth(circleStrokeWidth);

		scorePaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		scorePaint.setColor(0xffffffff);
		scorePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		scorePaint.setTextAlign(Paint.Align.LEFT);// 靠左显示
		scorePaint.setTextSize(mTextSize);

		percentPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		percentPaint.setColor(0xffffffff);
		percentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		percentPaint.setTextAlign(Paint.Align.LEFT);// 靠左显示
		percentPaint.setTextSize(percentSize);
		
		infoPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		infoPaint.setColor(0xffffffff);
		infoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		infoPaint.setTextAlign(Paint.Align.LEFT);// 靠左显示
		infoPaint.setTextSize(mInfoSize);

		scoreBounds = new Rect();
		percentBounds = new Rect();
		bounds = new Rect();
		// One animation instance is reused; each setSweepAngle or startCustomAnimation call
		// restarts it from zero.
		anim = new BarAnimation();
		anim.setDuration(1000); // 可以设置动画时间

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getHeight();
		int w = getWidth();

		int min = Math.min(w, h);
		// The radius is recomputed on every draw from the current size. For a 400 by 600 view with
		// an 8 px stroke it is (400 - 16) / 4 = 96, and the two offsets below centre the square
		// that holds the ring.
		mRadius = (min - circleStrokeWidth * 2) / grade;
		// 矩形左上角点的x坐标
		float circleLeft = (w - mRadius * 2) / 2;
		// 矩形左上角点的y坐标
		float circleTop = (h - mRadius * 2) / 2;

		// 将圆的左上角点的坐标等参数设置
		mColorWheelRectangle.set(circleLeft, circleTop,
				circleLeft + mRadius * 2, circleTop + mRadius * 2);
		// 画一個小一点的圆. It is filled before the score and caption are drawn, so it cannot cover them.
		circlePaint.setColor(mCircleBackColor);

		// The disc radius is mRadius minus half the stroke, so the disc reaches the inner edge of
		// the ring stroke, which is centred on mRadius.
		canvas.drawCircle(mColorWheelRectangle.centerX(),
				mColorWheelRectangle.centerY(), mRadius - circleStrokeWidth / 2,
				circlePaint);

		String count = "0";
		if (mCount > 0) {
			// mCount is a float, so this gives text like "37.0". The next check strips a trailing
			// ".0", while a value such as "87.5" keeps its decimal.
			count = mCount + "";
		}
		// 去掉整数后面的 ".0"
		if(count.endsWith(".0")){
			count = count.substring(0, count.length() - 2);
		}
		scorePaint.getTextBounds(count, 0, count.length(), scoreBounds);
		String info = "当前得分";
		// Mode 2 adds a smaller % sign and the progress caption; any other value shows a plain
		// score.
		if(isScore == 2){
			info = "学习进度";
			percentPaint.getTextBounds("%", 0, "%".length(), percentBounds);
			// The number and the % are laid out as one run centred on the disc: the number starts
			// half the combined width left of centre, and the % starts where the number ends.
			canvas.drawText(count + "", mColorWheelRectangle.centerX() - scorePaint.measureText(count) / 2 - percentPaint.measureText("%") / 2,
					mColorWheelRectangle.centerY() + bounds.height() / 3, scorePaint);
			canvas.drawText("%", mColorWheelRectangle.centerX() + scorePaint.measureText(count) / 2 - percentPaint.measureText("%") / 2,
					mColorWheelRectangle.centerY() + bounds.height() / 3, percentPaint);
		}else {
			canvas.drawText(count + "", mColorWheelRectangle.centerX() - scorePaint.measureText(count) / 2,
					mColorWheelRectangle.centerY() + bounds.height() / 3, scorePaint);
		}

		// 画一个灰色的圆圈
		/**
		 * drawArc(RectF oval, float startAngle, float sweepAngle,
		 * boolean useCenter, Paint paint)
		 * startAngle-扇形起始角度（对应Math中的圆坐标系)
		 * sweepAngle-扇形的弧度数,按顺时针顺序计算跨越的弧度数
		 * useCenter-如果为True时，在绘制圆弧时将圆心包括在内，通常用来绘制扇形
		 * **/
		canvas.drawArc(mColorWheelRectangle, -90, 360, false,
				mDefaultWheelPaint);
		// 画进度圆弧
		canvas.drawArc(mColorWheelRectangle, -90,
				mSweepAnglePer, false, mColorWheelPaint);

		/**
		 * 写当前学习成绩文字
		 * drawText(String text, float x, float y, Paint paint)
		 * text-绘制的文本
		 * x-对齐的起始点的x坐标
		 * y-baseline（基准线，按下屏幕，文字可书写的参考线,该坐标位英文字母的最底部，不含字母拖尾）的y坐标
		 * paint-画笔
		 * **/
		infoPaint.getTextBounds(info, 0, info.length(), bounds);

		// The caption baseline sits half the score's height plus the caption's own height below
		// the centre, which places it under the number.
		canvas.drawText(info,
				mColorWheelRectangle.centerX() - infoPaint.measureText(info) / 2,
				mColorWheelRectangle.centerY()+ scoreBounds.height() / 2 + bounds.height() , infoPaint);
	}

	/**
	 * Replays the animation using the targets from the last setSweepAngle call; before any such
	 * call both targets are 0.
	 */
	public void startCustomAnimation() {
		startAnimation(anim);
	}

	public void setSweepAngle(float percent) {
		if (percent < 0) {
			percent = 0;
		}
		// Negative input is raised to 0. An input of 75 gives a sweep of 75 / 100 * 360 = 270
		// degrees and a final shown value of 75.
		mSweepAngle = percent / 100 * 360;
		mText = percent;
		startAnimation(anim);
	}

	/**
	 * Stores the disc colour and display mode for the next onDraw without restarting the
	 * animation.
	 */
	public void setCircleColor(int color,int isScore) {
		mCircleBackColor = color;
		this.isScore = isScore;
		postInvalidate();
	}

}
