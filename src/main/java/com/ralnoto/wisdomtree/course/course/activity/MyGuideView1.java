/*
 * Draws a translucent dark mask over the whole view, leaving a clear rectangle around playImg. It
 * places a hint bitmap just below that rectangle and resizes startPlay to cover the hole exactly.
 * setValue must be called before the first draw, because onDraw uses both views without null
 * checks.
 */
package com.ralnoto.wisdomtree.course.course.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;

public class MyGuideView1 extends View {

	private Paint paint;
	private View startPlay;
	private ImageView playImg;

	public MyGuideView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyGuideView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyGuideView1(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}
	
	public void setValue(ImageView playImg, View startPlay){
		this.playImg = playImg;
		this.startPlay = startPlay;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// playImg's screen coordinates are used directly as canvas coordinates, so the hole lines
		// up only if this view's top-left is at the screen origin.
		if (paint != null) {
			RectF rect = new RectF();
			int dis = 5;
			int[] screen = new int[2];
			playImg.getLocationOnScreen(screen);
			// Example: with playImg at screen (100,200) and size 40x30, l=95, t=185, r=145 and
			// b=200+15+10=225.
			int l = screen[0] - dis;
			int t = screen[1] - playImg.getHeight() / 2;
			int r = screen[0] + playImg.getWidth() + dis;
			int b = screen[1] + playImg.getHeight() / 2 + dis + dis;
			rect.set(l, t, r, b);
			canvas.drawRect(rect, paint);
			// SRC_OUT keeps the mask colour only where nothing was drawn yet, so the opaque
			// rectangle just drawn becomes the clear hole.
			canvas.drawColor(0x99000000, PorterDuff.Mode.SRC_OUT);
			Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.jc_xx);
			// This centres the bitmap under playImg; a 40-wide image and a 20-wide bitmap give an
			// offset of 10.
			int tmp = (playImg.getWidth() - bm.getWidth()) / 2;
			canvas.drawBitmap(bm, screen[0] + tmp, b, paint);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) startPlay.getLayoutParams();
			// Layout params are written only when they change, because each setLayoutParams asks
			// for a new layout and redraw; startPlay must sit in a RelativeLayout.
			if (param.width != r - l || param.height != b - t || param.leftMargin != l || param.topMargin != t) {
				param.width = r - l;
				param.height = b - t;
				param.leftMargin = l;
				param.topMargin = t;
				startPlay.setLayoutParams(param);
			}
		}
	}

}
