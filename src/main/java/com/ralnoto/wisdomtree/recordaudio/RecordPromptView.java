/*
 * Builds a recording prompt as a view tree in code. One call to createContentView builds a
 * LinearLayout root that holds two RelativeLayout panels. The volume panel shows a recording icon,
 * a VolumeViewer aligned to it, and a hint about sliding up to cancel. The exit panel shows a
 * cancel icon with a release-to-cancel hint and starts hidden. The panels and the viewer stay
 * reachable through public fields, so callers can switch which panel is visible and drive the
 * volume display.
 */
package com.ralnoto.wisdomtree.recordaudio;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class RecordPromptView {

	/**
	 * View id given to the recording icon so the VolumeViewer's RelativeLayout rules can position
	 * it against that icon.
	 */
	private static final int RECORD_PHONE_IMG = 1;

	private Context context;

	/**
	 * Panel shown while recording, holding the icon, the volume viewer and the slide-up hint.
	 */
	public RelativeLayout mVolumeLay;

	public VolumeViewer mVolumeViewer;

	/**
	 * Cancel panel; createContentView sets it to GONE, so only the volume panel shows at first.
	 */
	public RelativeLayout mExitLay;

	public RecordPromptView(Context context) {
		this.context = context;
		// init ignores the root returned by createContentView, so after construction only the
		// public fields reference the built views.
		init();
	}

	/**
	 * Each call builds a fresh tree and reassigns mVolumeLay, mVolumeViewer and mExitLay to the
	 * new views.
	 */
	public void init() {
		createContentView();
	}

	/**
	 * 创建录音提示布局
	 *
	 * @return
	 */
	public View createContentView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundResource(R.drawable.record_audio_backgroud);
		// 25 dp converted to pixels for the current screen density, used as top and bottom padding
		// of the volume panel.
		int padding = DisplayUtil.dip2px(context, 25);

		mVolumeLay = new RelativeLayout(context);
		ll.addView(mVolumeLay);
		mVolumeLay.setPadding(0, padding, 0, padding);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = DisplayUtil.dip2px(context, 10);
		// 10 dp of margin on the left, right and bottom of the icon; the top margin is zero.
		layoutParams.setMargins(margin, 0, margin, margin);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.audio_recording);
		iv.setId(RECORD_PHONE_IMG);
		mVolumeLay.addView(iv, layoutParams);

		mVolumeViewer = new VolumeViewer(context);
		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, RECORD_PHONE_IMG);
		// The viewer sits to the right of the icon, with the two bottom edges lined up.
		layoutParams2.addRule(RelativeLayout.RIGHT_OF, RECORD_PHONE_IMG);
		layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, 5);
		mVolumeLay.addView(mVolumeViewer, layoutParams2);

		TextView tv1 = new TextView(context);
		tv1.setTextColor(Color.WHITE);
		tv1.setText("手指上划，取消发送");
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);
		tv1.setTextSize(14f);
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Hint pinned to the bottom centre of the volume panel, with 25 dp of margin above it.
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams1.setMargins(0, DisplayUtil.dip2px(context, 25), 0, 0);
		mVolumeLay.addView(tv1, layoutParams1);

		mExitLay = new RelativeLayout(context);
		ll.addView(mExitLay, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both panels are children of the same root, so switching prompts means swapping
		// visibility between this panel and mVolumeLay.
		mExitLay.setVisibility(View.GONE);
		padding = DisplayUtil.dip2px(context, 25);
		mExitLay.setPadding(padding, padding, padding, padding);
		ImageView iv1 = new ImageView(context);
		iv1.setImageResource(R.drawable.audio_cancel);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mExitLay.addView(iv1, layoutParams);

		TextView tv2 = new TextView(context);
		tv2.setText("松开手指，取消发送");
		tv2.setTextColor(Color.WHITE);
		tv2.setGravity(Gravity.CENTER);
		tv2.setTextSize(14f);
		layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mExitLay.addView(tv2, layoutParams2);
		// The caller must attach this root itself; nothing here adds it to a window.
		return ll;
	}

}
