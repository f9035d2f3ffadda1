/*
 * Draws a guide overlay for an exam screen. It dims the whole view with a translucent black and
 * leaves elliptical clear windows over the submit button, the save button when type is "1", the
 * time area, the progress area and the pair of question-switch buttons, then places a hint picture
 * next to each. setValue must supply the views before the first draw, because onDraw reads their
 * positions and sizes. Positions come from getLocationOnScreen and are drawn directly on this
 * view's canvas.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class MyGuideView extends View {

	private Paint paint;

	private RelativeLayout desLayout;
	private TextView commit;
	private TextView save;
	private RelativeLayout numLayout;
	private TextView up;
	private TextView down;
	private String type;

	public MyGuideView(Context context) {
		super(context);
		init();
	}

	public MyGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}


	public void setValue(RelativeLayout desLayout, TextView commit, TextView save,RelativeLayout numLayout,
			TextView up, TextView down, String type) {
		this.desLayout = desLayout;
		this.commit = commit;
		this.save = save;
		this.numLayout = numLayout;
		this.up = up;
		this.down = down;
		this.type = type;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint != null) {
			RectF rect = new RectF();
			int dis = 0;
			//*************提交**************************//
			int[] location = new int[2];
			commit.getLocationOnScreen(location);
			int lcommit = location[0];
			// Each ellipse spans the target's width and is centred vertically on its top edge,
			// running from the top minus half the height to the top plus half the height.
			int tcommit = location[1] - commit.getHeight() / 2;
			int rcommit = location[0] + commit.getWidth();
			int bcommit = location[1] + commit.getHeight() / 2;
			
			// If the submit ellipse would start above the canvas, it is pushed down by that
			// overflow. For example, a top of 10 and a height of 40 give -10, so dis is 10 and the
			// ellipse spans 0 to 40; the same dis shifts every later shape.
			if (tcommit<0) {
				dis = Math.abs(tcommit);
				tcommit = tcommit+dis;
				bcommit = bcommit+dis;
			}
			
			rect.set(lcommit, tcommit, rcommit, bcommit);
			// A full 360-degree arc drawn with its centre fills the whole ellipse in opaque paint,
			// marking the area to keep clear.
			canvas.drawArc(rect, 0, 360, true, paint);

			//************2.保存****************//
			int bsave = 0;
			if ("1".equals(type)) {
				save.getLocationOnScreen(location);
				int lsave = location[0];
				int tsave = location[1] - save.getHeight() / 2+dis;
				int rsave = location[0] + save.getWidth();
				bsave = location[1] + save.getHeight() / 2+dis;
				
				rect.set(lsave, tsave, rsave, bsave);
				canvas.drawArc(rect, 0, 360, true, paint);
			}

			
			//************3.剩余时间****************//
			location = new int[2];
			desLayout.getLocationOnScreen(location);
			int ltime = location[0];
			int ttime = location[1] - desLayout.getHeight() / 2+dis;
			int rtime = location[0] + desLayout.getWidth();
			int btime = location[1] + desLayout.getHeight() / 2+dis;

			rect.set(ltime, ttime, rtime, btime);
			canvas.drawArc(rect, 0, 360, true, paint);

			//*************4.题目进度**************************//
			location = new int[2];
			numLayout.getLocationOnScreen(location);
			int lnum = location[0];
			int tnum = location[1] - numLayout.getHeight() / 2+dis;
			int rnum = location[0] + numLayout.getWidth();
			int bnum = location[1] + numLayout.getHeight() / 2+dis;
			
			rect.set(lnum, tnum, rnum, bnum);
			canvas.drawArc(rect, 0, 360, true, paint);

			//**************5.题目切换**************************//
			location = new int[2];
			up.getLocationOnScreen(location);
			int lque = location[0];
			int tque = location[1] - up.getHeight() / 2+dis;
			// The window starts at up's left edge and is widened by down's width, so down is
			// expected to sit right after up.
			int rque = location[0] + up.getWidth()+down.getWidth();
			int bque = location[1] + up.getHeight() / 2+dis;

			rect.set(lque, tque, rque, bque);
			canvas.drawArc(rect, 0, 360, true, paint);

			// SRC_OUT keeps the tint only where nothing was drawn yet, so the ellipses become
			// transparent windows and everything else is darkened.
			canvas.drawColor(0x90000000, PorterDuff.Mode.SRC_OUT);

			Bitmap bitmap;
			Bitmap bm1;
			if("1".equals(type)){
				//************显示保存*****************//  
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_save);
				canvas.drawBitmap(bitmap, 0, bsave, paint);
			}
			//*************显示剩余时间（img）**************************//
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_time);
			// Centres the time hint under its area; for example, an area 200 wide and a picture
			// 120 wide give an offset of 40.
			int offset = (desLayout.getWidth() -bitmap.getWidth())/2;
			canvas.drawBitmap(bitmap, ltime+offset, btime, paint);
			//*************显示提交（img）**************************//
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_commit);
			// Right-aligned with the submit button and placed just under its ellipse.
			canvas.drawBitmap(bitmap, rcommit - bitmap.getWidth(), bcommit, paint);
			//*************显示题目进度（img）**************************//
			bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_num);
			// Drawn above the progress ellipse, starting a third of that area's width from the
			// canvas's left edge.
			canvas.drawBitmap(bm1, numLayout.getWidth()/3, tnum - bm1.getHeight(), paint);
			//**************显示题目切换（img）**************************//
			bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_que);
			// Right-aligned with the end of the switch window and placed above it.
			canvas.drawBitmap(bm1, rque - bm1.getWidth(), tque - bm1.getHeight(), paint);
			

		}
	}

}
