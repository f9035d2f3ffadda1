/*
 * Title bar inflated from view_top, with a left back control, a centre title area, up to two right
 * buttons or a right text, and a bottom line. init looks up the child views; each setter swaps an
 * icon or text and a click listener, then makes that control visible if it isn't shown. Both left
 * controls finish the hosting Activity through onClick until a setLeftBtn overload replaces the
 * button's listener.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class PageTop extends LinearLayout implements View.OnClickListener{

	private TextView leftTv,rightText,tv1,tv2;
	private ImageButton leftBtn,rightBtn1,rightBtn2;
	private View mBottomLine;
	
	private boolean isHtml = true;
	private View center,centerBtn;

	public PageTop(Context context) {
		super(context);
		init(context);
	}
	
	public PageTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_top, this);
		
		// In the layout preview only the inflated layout appears and the fields stay null.
		if (isInEditMode()) {
			return;
		}
		// 左侧
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftTv = (TextView)findViewById(R.id.leftTv);
		
		leftBtn.setOnClickListener(this);
		leftTv.setOnClickListener(this);

		// 右侧
		rightBtn1 = (ImageButton)findViewById(R.id.rightBtn1);
		rightBtn2 = (ImageButton)findViewById(R.id.rightBtn2);
		rightText = (TextView)findViewById(R.id.rightText);
		// 中间
		tv1 = (TextView)findViewById(R.id.centerTv1);
		tv2 = (TextView)findViewById(R.id.centerTv2);
		center = findViewById(R.id.center);
		centerBtn = findViewById(R.id.centerBtn);
		
		mBottomLine = findViewById(R.id.green_line);
	}
	
	public View getCenter() {
		return center;
	}

	public ImageButton getRightBtn1() {
		return rightBtn1;
	}

	public TextView getRightText() {
		return rightText;
	}

	public ImageButton getRightBtn2() {
		return rightBtn2;
	}

	public TextView getLeftTv() {
		return leftTv;
	}

	public void setText(String text){
		// Text is parsed as HTML unless isHtml(false) was called first, since the flag is read on
		// each call.
		tv1.setText(isHtml?Html.fromHtml(text):text);
		// isShown is also false when an ancestor is hidden, in which case the title is still
		// marked visible itself.
		if (!tv1.isShown()) {
			tv1.setVisibility(VISIBLE);
		}
	}
	
	public void isHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	public ImageButton getLeftBtn() {
		return leftBtn;
	}
	
	public void setText2(String text){
		tv2.setText(text);
		if (!tv2.isShown()) {
			tv2.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Replaces the button's listener, so it no longer finishes the Activity through onClick, and
	 * hides the left text.
	 */
	public void setLeftBtn(int resId,OnClickListener listener){
		leftBtn.setImageResource(resId);
		leftBtn.setOnClickListener(listener);
		if(!leftBtn.isShown())
		leftBtn.setVisibility(VISIBLE);
		leftTv.setVisibility(GONE);
	}
	public void setLeftBtn(OnClickListener listener){
		leftBtn.setOnClickListener(listener);
		if(!leftBtn.isShown())
		leftBtn.setVisibility(VISIBLE);
	}
	
	public void setRightBtn1(int resId,OnClickListener listener){
		rightBtn1.setImageResource(resId);
		rightBtn1.setOnClickListener(listener);
		if (!rightBtn1.isShown()) {
			rightBtn1.setVisibility(VISIBLE);
		}
	}
	
	public void setRightBtn2(int resId,OnClickListener listener){
		rightBtn2.setImageResource(resId);
		rightBtn2.setOnClickListener(listener);
		if (!rightBtn2.isShown()) {
			rightBtn2.setVisibility(VISIBLE);
		}
	}
	
	public void setRightText(String text,OnClickListener listener){
		rightText.setText(text);
		rightText.setOnClickListener(listener);
		if (!rightText.isShown()) {
			rightText.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * The listener goes on the whole centre area, while centerBtn is only revealed.
	 */
	public void setOnCenterClickListener(OnClickListener listener){
		center.setOnClickListener(listener);
		if (!centerBtn.isShown()) {
			centerBtn.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both left controls close the hosting Activity, so getContext() must be an Activity.
		case R.id.leftBtn:
			((Activity)getContext()).finish();
			break;
		case R.id.leftTv:
			((Activity)getContext()).finish();
			break;
		}
	}
	
	public void changeLineColor(){
        mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 1 dp to whole pixels, rounded to nearest; at density 3.0 that is (int) 3.5 = 3
        // px. Setting the params again makes the view apply the new height.
        mBottomLine.getLayoutParams().height = (int) (1*scale+0.5);
        mBottomLine.setLayoutParams(mBottomLine.getLayoutParams());
    }
}
