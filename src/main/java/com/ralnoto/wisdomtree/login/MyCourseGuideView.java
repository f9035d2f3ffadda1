/*
 * Draws a dimmed overlay with a clear rectangular hole around a target view, places a hint image
 * under that hole, and resizes a second view so it exactly covers the hole. setValue must supply
 * both views before the first draw, because onDraw reads their screen position, size and layout
 * params.
 */
package com.ralnoto.wisdomtree.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

/**
 * "我的"页面中带蒙版引导的视图
 */
public class MyCourseGuideView extends View{

	private Paint paint;
	private View proLayout;
	private View studyText;
	
	public MyCourseGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyCourseGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCourseGuideView(Context context) {
		super(context);
		init();
	}

	/**
	 * 设置画笔
	 */
	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}
	
	public void setValue(View proLayout, View studyText){
		this.proLayout = proLayout;
		this.studyText = studyText;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint != null) {
			int[] location = new int[2];
			proLayout.getLocationOnScreen(location);
			// The hole extends 10 dp left and right of the target, starts one target height above
			// its top edge, and ends 15 dp below that top edge; e.g. a target at (100, 500), 200
			// wide and 40 tall, at density 3 (10 dp = 30 px, 15 dp = 45 px) gives the rect (70,
			// 460, 330, 545).
			int lproLayout = location[0] - DisplayUtil.dip2px(getContext(), 10);
			int tproLayout = location[1] - proLayout.getHeight();
			int rproLayout = location[0] + proLayout.getWidth() + DisplayUtil.dip2px(getContext(), 10);
			int bproLayout = location[1] + DisplayUtil.dip2px(getContext(), 15);
		    Rect rect = new Rect(lproLayout,tproLayout,rproLayout,bproLayout);
		    // The rect is painted first so that SRC_OUT keeps the translucent black only where
		    // nothing is drawn yet, which leaves the rect area clear.
		    canvas.drawRect(rect, paint); 
		    canvas.drawColor(0x99000000, PorterDuff.Mode.SRC_OUT); 
		    
			Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.bd_wz);
			// Centres the image against the target's width, measured from the hole's left edge,
			// and sets its top on the hole's bottom edge.
			int l = (proLayout.getWidth() - bm.getWidth())/2;
			canvas.drawBitmap(bm, lproLayout + l, bproLayout, paint);
			
			// The cast requires studyText's parent to be a RelativeLayout, and screen coordinates
			// are used as margins, so the view lines up with the hole only when that parent starts
			// at the screen origin.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) studyText.getLayoutParams();
			param.width = rproLayout - lproLayout;
			param.height = bproLayout - tproLayout;
			param.leftMargin = lproLayout;
			param.topMargin = tproLayout;
			studyText.setLayoutParams(param);
		}
	}
}
