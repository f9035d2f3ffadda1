/*
 * Inflates a video-control overlay (seek bar, time labels, play, scale, switch and barrage
 * buttons, and a text box with a send button) and hands its events to one OnViewPListener. Every
 * click goes to onViewClickP, and every seek bar event goes to onSeekBarP with a drag-state code.
 * The owner drives the display through the setters. The scale and barrage toggles keep their
 * on/off state as the string tags "true"/"false" on their views, and isEdit follows the text box's
 * focus.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.FileUtil;

public class CourseDirectoryViewP implements View.OnClickListener {
	private LinearLayout progressLayout, sendLayout;
	private SeekBar seekBar;
	private TextView curTime, totalTime, sendBtn;
	private ImageView scaleView, videoChange, playBtn;
	private EditText sendContent;
	private View v, barrageBtn;
	private Context con;
	private OnViewPListener onViewPListener;
	private InputMethodManager imm;
	/**
	 * True while the text box has focus; updated only by its focus listener.
	 */
	private boolean isEdit = false;
	
	public interface OnViewPListener {
		public void onViewClickP(View v);
		
		/**
		 * dragState is 1 when a touch starts, 2 on every progress change and 3 when the touch
		 * ends.
		 */
		public void onSeekBarP(int pro, int dragState);
	}

	/**
	 * The listener must be non-null, because every click and seek bar callback calls it without a
	 * check.
	 */
	public CourseDirectoryViewP(Context con, OnViewPListener onViewPListener, String isLetvFlag) {
		this.con = con;
		this.onViewPListener = onViewPListener;
		imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
		v = View.inflate(con, R.layout.activity_course_directory_viewp, null);
		initView(isLetvFlag);
	}
	
	public View getView() {
		return v;
	}

	private void initView(String isLetvFlag) {
		progressLayout = (LinearLayout) v.findViewById(R.id.progressLayout);
		View leftBtn = v.findViewById(R.id.leftBtn);
		seekBar = (SeekBar) v.findViewById(R.id.seekBar);
		curTime = (TextView) v.findViewById(R.id.curTime);
		totalTime = (TextView) v.findViewById(R.id.totalTime);
		scaleView = (ImageView) v.findViewById(R.id.scaleView);
		videoChange = (ImageView) v.findViewById(R.id.videoChange);
		sendLayout = (LinearLayout) v.findViewById(R.id.sendLayout);
		playBtn = (ImageView) v.findViewById(R.id.playBtn);
		sendContent = (EditText) v.findViewById(R.id.sendContent);
		sendBtn = (TextView) v.findViewById(R.id.sendBtn);
		barrageBtn = v.findViewById(R.id.barrageBtn);

		// Until setVideoSize sets a real maximum, any progress is clamped to 0.
		seekBar.setMax(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				onViewPListener.onSeekBarP(seekBar.getProgress(), 3);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				onViewPListener.onSeekBarP(seekBar.getProgress(), 1);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Android also calls this for programmatic setProgress calls, and fromUser is
				// ignored here, so every setProgress call also reaches onSeekBarP with state 2.
				onViewPListener.onSeekBarP(seekBar.getProgress(), 2);
			}
		});

		progressLayout.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		scaleView.setOnClickListener(this);
		// The tag holds the scale toggle's state, read back through getScaleTag; it starts hidden
		// and "false".
		scaleView.setTag("false");
		scaleView.setVisibility(View.GONE);
		videoChange.setOnClickListener(this);
		// A null, empty or "0" flag hides the switch button; any other value leaves it visible.
		if(TextUtils.isEmpty(isLetvFlag) || "0".equals(isLetvFlag)){
			videoChange.setVisibility(View.GONE);
		}
		sendLayout.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		sendContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isEdit = hasFocus;
				// Losing focus also dismisses the soft keyboard, so clearFocus() hides it as well.
				if(!isEdit){
					imm.hideSoftInputFromWindow(sendContent.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		sendBtn.setOnClickListener(this);
		barrageBtn.setOnClickListener(this);
		
		// Barrage starts as "false" but keeps the layout's background until setBarrageState is
		// called.
		barrageBtn.setTag("false");
	}
	
	/**
	 * Greys out sending by disabling the text box and button and giving both the given colour.
	 */
	public void setNoBarrage(int argb) {
		sendContent.setEnabled(false);
		sendContent.setHintTextColor(argb);
		sendBtn.setEnabled(false);
		sendBtn.setTextColor(argb);
	}
	
	public boolean isEdit(){
		return isEdit;
	}
	
	public void showView(boolean isShow) {
		if (isShow) {
			sendLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			sendLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * max must use the same units as the values later given to setProgress and setSecondPro.
	 */
	public void setVideoSize(String vsString, int max) {
		totalTime.setText(vsString);
		seekBar.setMax(max);
	}

	public int getMax() {
		return seekBar.getMax();
	}
	
	/**
	 * Updates the bar and the current-time label together; the null checks let this run even if
	 * views are missing.
	 */
	public void setProgress(int pro){
		if(seekBar != null) {
			seekBar.setProgress(pro);
		}
		if(curTime != null) {
			curTime.setText(FileUtil.formatTime(pro, true));
		}
	}
	
	public int getProgressVi() {
		return progressLayout.getVisibility();
	}
	
	public void setSecondPro(int pro) {
		seekBar.setSecondaryProgress(pro);
	}
	
	public void setScaleImg(int res) {
		scaleView.setImageResource(res);
	}
	
	public void clearFocus() {
		sendContent.clearFocus();
	}
	
	public void setText(String text) {
		sendContent.setText(text);
	}
	
	public void setTextColor(int textColor) {
		sendBtn.setTextColor(textColor);
	}
	
	public String getText(){
		return sendContent.getText().toString();
	}
	
	/**
	 * Returns the tag string, "true" or "false", written by initView or setBarrageState.
	 */
	public String getBarrageState(){
		return barrageBtn.getTag().toString();
	}
	
	public void setBarrageState(boolean isOpen){
		if(isOpen){
			barrageBtn.setBackgroundResource(R.drawable.video_barrage_open);
			barrageBtn.setTag("true");
		} else {
			barrageBtn.setBackgroundResource(R.drawable.video_barrage_close);
			barrageBtn.setTag("false");
		}
	}

	/**
	 * Toggles the bar, so VISIBLE becomes GONE, while INVISIBLE or GONE becomes VISIBLE.
	 */
	public void hideProgress() {
		if (progressLayout.getVisibility() == View.VISIBLE) {
			progressLayout.setVisibility(View.GONE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setProgressVi(int vi) {
		progressLayout.setVisibility(vi);
	}
	
	public void setSendVi(int vi) {
		sendLayout.setVisibility(vi);
	}
	
	public int getScaleVi() {
		return scaleView.getVisibility();
	}
	
	public void setScaleVi(int vi){
		scaleView.setVisibility(vi);
	}

	/**
	 * Keeps the tag and the visibility in step; setScaleVi changes only the visibility.
	 */
	public void showScale(boolean isShow) {
		if (isShow) {
			scaleView.setTag("true");
			scaleView.setVisibility(View.VISIBLE);
		} else {
			scaleView.setTag("false");
			scaleView.setVisibility(View.GONE);
		}
	}

	public String getScaleTag() {
		return scaleView.getTag().toString();
	}

	public void setPlayBtnImg(int img) {
		playBtn.setImageResource(img);
	}

	/**
	 * Hides the send controls and the barrage button, but sendLayout and its click handling stay.
	 */
	public void hideLocal() {
		sendContent.setVisibility(View.GONE);
		sendBtn.setVisibility(View.GONE);
		barrageBtn.setVisibility(View.GONE);
	}
	
	/**
	 * All registered views share this handler, so the listener must tell them apart by id.
	 */
	@Override
	public void onClick(View v) {
		onViewPListener.onViewClickP(v);
	}
}
